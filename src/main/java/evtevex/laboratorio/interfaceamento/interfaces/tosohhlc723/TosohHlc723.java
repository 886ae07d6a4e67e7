/*
 * Builds the screen tabs for this analyser using the fields inherited from
 * AbstractInterfaceamento. Each of the not-sent, pending and ready tabs is created once and handed
 * back on later calls. The ready-results tab gets four extra percentage columns the first time it
 * is built. The exceptions tab is built anew on each call, and every boolean flag returns false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.tosohhlc723;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class TosohHlc723 extends AbstractInterfaceamento {
    public TosohHlc723(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (this.examesNaoEnviados == null) {
            this.examesNaoEnviados = new AbaDefaultNaoEnviados(this.parent, this);
        }
        return this.examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes() {
        if (this.examesPendentes == null) {
            this.examesPendentes = new AbaDefaultPendentes(this.parent, this);
        }
        return this.examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos() {
        // Stays null when the tab is first created; otherwise it holds the tab's current exam list
        // so the list can be set back before returning.
        ArrayList exames = null;
        if (this.examesProntos != null) {
            exames = ((AbaDefaultProntos) this.examesProntos).getExames();
        } else {
            this.examesProntos = new AbaDefaultProntos(this.parent, this);
            // New columns go right after Exame: if Exame is at index 3, the pre-increment places
            // A1a%, A1b%, F% and A0% at 4, 5, 6 and 7.
            int index = this.examesProntos.getColIndice("Exame");
            this.examesProntos.addColVisivel(++index, "A1a%", "variant2_area_A1a", false);
            this.examesProntos.addColVisivel(++index, "A1b%", "variant2_area_A1b", false);
            this.examesProntos.addColVisivel(++index, "F%", "variant2_area_F", false);
            this.examesProntos.addColVisivel(++index, "A0%", "variant2_area_A0", false);

            // The index is reset to Exame so the four width calls hit the same four columns just
            // added, each fixed at 50.
            index = this.examesProntos.getColIndice("Exame");
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);

        ((AbaDefaultProntos) this.examesProntos).setExames(exames);
        // Before this return the result button has been switched off and the exam list reapplied,
        // on first creation as well as on reuse.
        return this.examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, no instance is kept here, so each call builds a new AbaExcecoes.
        return new AbaExcecoes(this.parent, this);
    }

    public String getName() {
        return "Tosoh Hlc-723";
    }

    public boolean isAutoEnvio() {
        return false;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        return false;
    }
}
