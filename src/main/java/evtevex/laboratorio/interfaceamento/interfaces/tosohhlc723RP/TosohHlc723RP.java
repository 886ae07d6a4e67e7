/*
 * Builds the screen tabs for this analyser through fields inherited from AbstractInterfaceamento.
 * The not-sent, pending and ready tabs are each created once and returned on later calls. On first
 * build, the ready-results tab gains five percentage columns bound to variant2_percentual result
 * keys. The exceptions tab is built anew on every call, and all boolean flags return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.tosohhlc723RP;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class TosohHlc723RP extends AbstractInterfaceamento {
    public TosohHlc723RP(JFrame parent) {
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
        // Null when the tab is built on this call; otherwise it holds the existing exam list so
        // the list can be reapplied before returning.
        ArrayList exames = null;
        if (this.examesProntos != null) {
            exames = ((AbaDefaultProntos) this.examesProntos).getExames();
        } else {
            this.examesProntos = new AbaDefaultProntos(this.parent, this);
            // Columns are inserted after Exame: with Exame at index 3, the pre-increment places
            // A1a%, A1b%, F%, A0% and SA1c% at 4 through 8.
            int index = this.examesProntos.getColIndice("Exame");
            this.examesProntos.addColVisivel(++index, "A1a%", "variant2_percentual_A1a", false);
            this.examesProntos.addColVisivel(++index, "A1b%", "variant2_percentual_A1b", false);
            this.examesProntos.addColVisivel(++index, "F%", "variant2_percentual_F", false);
            this.examesProntos.addColVisivel(++index, "A0%", "variant2_percentual_A0", false);
            this.examesProntos.addColVisivel(++index, "SA1c%", "variant2_percentual_SA1cIFCC", false);
            

            // The index is reset to Exame, so the four width calls fix columns A1a% through A0% at
            // 50 and leave SA1c% at its default width.
            index = this.examesProntos.getColIndice("Exame");
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
            this.examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);

        ((AbaDefaultProntos) this.examesProntos).setExames(exames);
        // Before this return the result button has been switched off and the exam list set back,
        // on both first creation and reuse.
        return this.examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // No instance is cached here, unlike the other tabs, so a new AbaExcecoes is built each
        // time.
        return new AbaExcecoes(this.parent, this);
    }

    public String getName() {
        return "Tosoh Hlc-723RP";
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
