/*
 * Configures the analyzer's interfacing screen. Each tab getter for not-sent, pending and ready
 * exams creates its panel on the first call, keeps it in an inherited field and returns that same
 * instance on later calls. The ready tab is also given five extra result columns on creation. The
 * remaining methods return fixed answers to the capability queries declared by
 * AbstractInterfaceamento.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gempremier3500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class GemPremier3500 extends AbstractInterfaceamento {

    public GemPremier3500(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a new exceptions panel is built on every call instead of being
        // cached.
        return new AbaExcecoes(parent, this);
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
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Stays null on the first call, so a freshly built panel receives setExames(null). On
        // later calls the panel's current list is read first and set back after the button update.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            int index;

            // The five analyte columns are inserted right after "Exame". Because the index is
            // pre-incremented, if "Exame" is at column 2 the new columns land at 3 to 7.
            index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Sódio", "gasometria_na", true);
            examesProntos.addColVisivel(++index, "Potássio", "gasometria_k", true);
            examesProntos.addColVisivel(++index, "Cálcio I.", "gasometria_ca", true);
            examesProntos.addColVisivel(++index, "Ph", "gasometria_ph", true);
            examesProntos.addColVisivel(++index, "PO2", "gasometria_po2", true);

            // The index is read again so the same five columns that were just inserted are each
            // forced to width 50.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public String getName() {
        return "Gem Premier 3500";
    }

    /**
     * Fixed capability answers for this analyzer: cell counter yes, send counter no, auto send
     * yes, exception search no.
     */
    @Override
    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

}
