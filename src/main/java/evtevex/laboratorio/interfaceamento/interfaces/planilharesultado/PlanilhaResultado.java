/*
 * Configures a result-sheet interface by supplying the tabs for not-sent, pending, ready and
 * exception exams, plus fixed behaviour flags read by the base class. The not-sent, pending and
 * ready tabs are created on first request and then reused. The exceptions tab is built anew on
 * each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.planilharesultado;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.chemwell.AbaArquivoPendente;

import javax.swing.JFrame;

public class PlanilhaResultado extends AbstractInterfaceamento {

    public PlanilhaResultado(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaArquivoPendente(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(true);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        if (examesProntos == null) {
            examesProntos = new AbaDefaultProntos(parent, this);
        }
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Planilha de Resultados";
    }

    /**
     * Fixed flags: automatic sending is on, and exception search and both counters are off.
     */
    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }
}
