/*
 * Defines the Counter 31 AL interfacing: each tab getter builds a fresh default panel bound to the
 * parent frame and this instance, and the boolean overrides disable automatic sending, send
 * counting and exception-based exam lookup while enabling cell counting and flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.counter31al;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Counter31AL extends AbstractInterfaceamento {

    /**
     * Also read by the factory, so both report the same name.
     */
    protected final static String COUNTER_31_AL = "Counter 31 AL";

    public Counter31AL(JFrame parent) {
        super(parent);        
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaDefaultPendentes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Inserts WBC, RBC and PLT right after Exame, in that order; with Exame at 2 they land at
        // 3, 4 and 5.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "WBC", "leucocitos", true);
        index++;
        aba.addColVisivel(index, "RBC", "hemacias", true);
        index++;
        aba.addColVisivel(index, "PLT", "plaquetas", true);

        // Exame's index is read again before sizing; the four columns after it, the three added
        // ones and the one that follows them, get widths 65, 65, 55 and 62.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 65);
        index++;
        aba.forceColSize(index, 55);
        index++;
        aba.forceColSize(index, 62);

        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }        

    @Override
    public String getName() {
        return COUNTER_31_AL;
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
