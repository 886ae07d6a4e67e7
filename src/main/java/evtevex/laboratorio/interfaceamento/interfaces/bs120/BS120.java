/*
 * Supplies the tab panels, display name and behavior flags of one interfacing variant on top of
 * AbstractInterfaceamento. The exceptions, unsent and pending tabs are the default panel classes,
 * built fresh on every call from the parent frame and this object. The ready tab is the default
 * panel with four result columns added right after the Exame column and given fixed widths. All
 * four flags return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs120;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BS120 extends AbstractInterfaceamento {
    public BS120(JFrame parent) {
        super(parent);
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaDefaultPendentes(parent, this);
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Each pre-increment places the next column just after the previous one. If Exame sits at
        // index 3, the columns land at 4, 5, 6 and 7 in the order written.
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        aba.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        aba.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // The index is reset to Exame so the four widths apply to the columns just added.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public String getName() {
        return "BS 120";
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        return false;
    }

    public boolean isAutoEnvio() {
        return false;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
