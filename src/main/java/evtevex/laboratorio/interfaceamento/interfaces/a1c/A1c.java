/*
 * Builds the tab panels for the A1c 2.2 Plus interface and reports its fixed behaviour flags. The
 * non-sent and exception tabs are the stock ones. The pending and ready tabs turn buttons off, and
 * the ready tab gains seven result columns whose keys match those the listener in this package
 * stores results under.
 */
package evtevex.laboratorio.interfaceamento.interfaces.a1c;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class A1c extends AbstractInterfaceamento {

    public A1c(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        // Pending rows get no result button on this interface.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // New columns are placed relative to Exame: with Exame at index 3, the seven additions
        // land at 4 through 10 in the order written, A1a first and Total A1 last.
        int index = aba.getColIndice("Exame");

        index++;
        aba.addColVisivel(index, "A1a", "a1c_a1a", true);
        index++;
        aba.addColVisivel(index, "A1b", "a1c_a1b", true);
        index++;
        aba.addColVisivel(index, "F", "a1c_f", true);
        index++;
        aba.addColVisivel(index, "LA1C+", "a1c_la1c_plus", true);
        index++;
        aba.addColVisivel(index, "sA1C", "a1c_sa1c", true);
        index++;
        aba.addColVisivel(index, "AO", "a1c_ao", true);
        index++;
        aba.addColVisivel(index, "Total A1", "a1c_total_a1", true);

        // Re-reading the Exame position restarts the walk from there. The eight width calls below
        // then set 50 on indices Exame+1 to Exame+8, so with Exame at 3 that is 4 through 11.
        index = aba.getColIndice("Exame");

        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);

        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "A1c 2.2 Plus";
    }

    /**
     * Flags read by the shared interfacing base: automatic sending is on, the send and cell
     * counters are off, and there is no exception-based exam search.
     */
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
