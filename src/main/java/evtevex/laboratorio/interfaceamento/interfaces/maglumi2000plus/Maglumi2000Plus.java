/*
 * Adapts the generic ASTM interfacing base to the Maglumi 2000Plus analyzer. It builds the
 * not-sent, pending, ready and exceptions tabs for this analyzer. It turns off auto send, exam
 * search with exceptions, and the send and cell counters, and it turns on flag display. The
 * not-sent, pending and ready tabs are created lazily and kept in inherited fields, so later calls
 * reuse the same panel; the exceptions tab is built anew on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumi2000plus;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

/**
 * Classe de interfaceamento com o aparelho Maglumi 2000Plus
 */
public class Maglumi2000Plus extends AbstractASTMInterfaceamento {

    protected final static String MAGLUMI_2000_PLUS = "Maglumi 2000Plus";

    /**
     * Cria uma nova instancia da classe de interfaceamento com o
     * aparelho Maglumi 2000Plus.
     * @param f janela pai.
     */
    public Maglumi2000Plus(javax.swing.JFrame f) {
        super(f);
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
        // The tab is created only once, but its result-available button is disabled on every call,
        // not only when the tab is created.
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // For an existing tab, its exam rows are kept so they can be set back after the button is
        // reset below. On first creation the variable stays null, and null is passed to setExames.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // Inserts the two quantitative columns right after the Exame column. If Exame is at
            // index 3, Quanti goes to 4 and R.Quanti to 5. Their fields resultado_quantitativo and
            // repeticao_quantitativo are the ones RecordParser fills.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            // Reads the Exame index again and fixes the four columns after it at width 50. These
            // are the two new quantitative columns and the next two.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a new exceptions panel is made on each call and is not stored.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return MAGLUMI_2000_PLUS;
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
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

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
