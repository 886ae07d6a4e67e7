/*
 * Configures this instrument's interfacing screen with the same tab layout and flags as the cd1600
 * package. The pending tab hides its result button. The ready tab shows white cell, red cell and
 * platelet columns after the exam column and hides its repeat and result buttons. Automatic
 * sending and cell counting are on; the send counter and the exception-exam search are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd1700;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class CD1700 extends AbstractInterfaceamento {

    public CD1700(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // The three count columns are inserted one after another right after "Exame"; if it sits
        // at 3, they land at 4, 5 and 6.
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "WBC", "leucocitos", true);
        aba.addColVisivel(++index, "RBC", "hemacias", true);
        aba.addColVisivel(++index, "PLT", "plaquetas", true);
        // The index is read again because it was left on the last inserted column, so sizing
        // restarts at the first of the three.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        aba.forceColSize(++index, 50);
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public String getName() {
        return "Cell-Dyn 1700";
    }

    public boolean isAutoEnvio() {
        return true;
    }

    public boolean isContadorCelula() {
        return true;
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
