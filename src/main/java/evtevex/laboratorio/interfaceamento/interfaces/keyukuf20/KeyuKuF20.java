/*
 * Sets up the tabs and behaviour flags of one instrument interfacing on top of
 * AbstractInterfaceamento. The exceptions tab is built fresh on every call. The not-sent and
 * pending tabs are created once and cached in inherited fields. The ready tab is rebuilt on every
 * call but keeps its exam list from the previous instance. All four flags (auto send, exception
 * search, send counter, cell counter) return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.keyukuf20;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class KeyuKuF20 extends AbstractInterfaceamento {

    public KeyuKuF20(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Created lazily: later calls return the same tab, so its state survives between calls.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaPendentes(parent, this);
        }

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Rebuilding the tab would lose its rows, so they are read from the old instance first; on
        // the first call exames stays null and that null is passed to setExames.
        ArrayList exames = null;
        if(examesProntos != null){
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaDefaultProntos(parent, this);
        // The four result columns are inserted right after the Exame column, in order; if Exame
        // sits at index 2 they land at 3, 4, 5 and 6.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // The index is read again because the inserts above moved it past the new columns; widths
        // 65, 65, 55 and 62 then go to those same four positions.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 62);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public String getName() {
        return "Keyu Ku F20";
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
}
