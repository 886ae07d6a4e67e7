/*
 * Supplies the tabs and feature switches for the Urit 8060 connection. The not-sent, pending and
 * ready tabs are each created on first request and then reused from inherited fields. The
 * exceptions tab is new on each call. The ready tab gets four extra result columns with fixed
 * widths, set only when it is first built. Every boolean override returns false, so automatic
 * sending, the exception search and both counters are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8060;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import javax.swing.JFrame;

public class Urit8060 extends AbstractInterfaceamento {

    public Urit8060(JFrame parent) {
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
        // The ready tab is built and configured only once. Later calls return the same tab with
        // its columns and exams intact, so the column inserts never repeat.
        if (Funcoes.objectIsNull(examesProntos)) {
            examesProntos = new AbaDefaultProntos(parent, this);
            // The result columns follow "Exame". With "Exame" at index 1, they take positions 2 to
            // 5.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
            // The index is reset because the inserts moved it four places. This way the widths 65,
            // 65, 55 and 62 go to the same columns in the same order.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 65);
            examesProntos.forceColSize(++index, 65);
            examesProntos.forceColSize(++index, 55);
            examesProntos.forceColSize(++index, 62);
        }
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Urit 8060";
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
