/*
 * Configures the interface for this analyzer by supplying its four exam tabs and answering the
 * base class's feature switches. The not-sent and pending tabs are created once and cached in
 * inherited fields. The ready and exception tabs are built anew on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus3;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class HumalytePlus3 extends AbstractInterfaceamento {

    public HumalytePlus3(JFrame parent) {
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
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Five result columns are inserted right after Exame in the order K, Na, CL, CA, pH. The
        // pre-increment places each column after the previous one, so with Exame at 3 they land at
        // 4 to 8.
        AbaDefaultProntos aba = new AbaProntos(parent, this);
        int index;

        index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "K", "K", true);
        aba.addColVisivel(++index, "Na", "Na", true);
        aba.addColVisivel(++index, "CL", "CL", true);
        aba.addColVisivel(++index, "CA", "CA", true);
        aba.addColVisivel(++index, "pH", "pH", true);
        
        // The index is reset to Exame so that the same five positions each get a fixed width of
        // 50.
        index = aba.getColIndice("Exame");
        
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "HumalytePlus3";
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
    /**
     * Flags are shown for this analyzer, while auto-send, exception search and both counters are
     * off.
     */
    @Override
    public boolean mostraFlags() {
        return true;
    }

}
