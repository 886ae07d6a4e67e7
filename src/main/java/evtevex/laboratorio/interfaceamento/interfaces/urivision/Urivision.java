/*
 * Configures the tabs of the Urivision interface on top of the shared base class. The tabs come
 * from default implementations, with the result button turned off for pending and ready items and
 * the repeat button also turned off for ready ones. Results are sent automatically, and
 * exception-based exam search and both counters are disabled.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urivision;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Urivision extends AbstractInterfaceamento {

    public Urivision(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // The column after Exame gets a forced width of 50, since its index is found from the
        // Exame column and then incremented.
        int index = aba.getColIndice("Exame");
        index = aba.getColIndice("Exame");
        // ajusta a largura da coluna seguinte a de exame
        index++;
        aba.forceColSize(index, 50);

        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public String getName() {
        return "Urivision";
    }

    /**
     * Returning true marks the results of this interface for automatic sending.
     */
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
