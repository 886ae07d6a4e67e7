/*
 * Builds the tabs and capability flags for the UroCheck 200 analyzer on top of
 * AbstractInterfaceamento. The not-sent, pending and ready tabs are created lazily in inherited
 * fields and reused on later calls, while their button settings are reapplied each time. The flags
 * turn on automatic sending and turn off send counting, cell counting and exception-filtered exam
 * search.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urocheck200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Classe principal para o interfaceamento do Analisador UroCheck200.
 */
public class UroCheck200 extends AbstractInterfaceamento {

    public UroCheck200(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (this.examesNaoEnviados == null) {
            this.examesNaoEnviados = new AbaDefaultNaoEnviados(this.parent, this);
        }

        return this.examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // Created only on first use; the result button is disabled on every call, including for a
        // tab built earlier.
        if (this.examesPendentes == null) {
            this.examesPendentes = new AbaDefaultPendentes(this.parent, this);
        }
        ((AbaDefaultPendentes) this.examesPendentes).setBotaoResultadoDisponivel(false);

        return this.examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        ArrayList exames = null;
        if (this.examesProntos != null) {
            exames = ((AbaDefaultProntos) this.examesProntos).getExames();
        }
        // The tab is built on first use and then reused, so its exams survive; the column width
        // and disabled buttons are reapplied each time.
        if (this.examesProntos == null) {
            this.examesProntos = new AbaDefaultProntos(this.parent, this);
        }
        int index = this.examesProntos.getColIndice("Exame");
        // The pre-increment targets the column right after "Exame": if "Exame" sits at index 2,
        // column 3 is forced to width 50.
        this.examesProntos.forceColSize(++index, 50);

        ((AbaDefaultProntos) this.examesProntos).setBotaoRepeticaoDisponivel(false);
        ((AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);

        return this.examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a new exceptions panel is built on every call, so nothing carries
        // over between calls.
        return new AbaExcecoes(this.parent, this);
    }

    @Override
    public String getName() {
        return "UroCheck 200";
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
