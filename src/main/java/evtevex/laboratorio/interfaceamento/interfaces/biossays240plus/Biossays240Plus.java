/*
 * Adapts the shared ASTM interfacing base to one analyzer: it supplies the display name, turns off
 * automatic sending, exception search and both counters, and builds the tabs shown for its exams.
 * The pending, not-sent and ready tab getters create their panel on first use and reuse it
 * afterwards, while the exceptions tab is built new on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biossays240plus;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Biossays240Plus extends AbstractASTMInterfaceamento {

    public Biossays240Plus(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    /**
     * The result button is turned off on every call, not only when the panel is first created.
     */
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    /**
     * On later calls the current exam list is read before the button is reset and is then written
     * back, while on the first call the list passed is null. A new panel gets Quanti and R.Quanti
     * columns right after Exame, bound to the same field names the record parser fills, and the
     * four columns following Exame are fixed at width 50.
     */
    public PanelAbaAbstrata getAbaProntos() {
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public String getName() {
        return "Biossays 240 Plus";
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
