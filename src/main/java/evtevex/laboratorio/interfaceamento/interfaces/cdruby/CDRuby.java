/*
 * Configures the ASTM-based interfacing for this analyzer, mainly by choosing and shaping its tabs
 * and by answering fixed behaviour switches. Each tab getter returns the stored tab field when it
 * is set. Otherwise it builds a new tab, and that new tab is not stored here.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdruby;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.JFrame;

public class CDRuby extends AbstractASTMInterfaceamento {

    public CDRuby(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            return new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
            // The pending tab is built with its result-available button turned off.
            aba.setBotaoResultadoDisponivel(false);
            return aba;
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Three result columns are placed right after Exame. With Exame at 4, they are added at 5,
        // 6 and 7. The four width calls then fix 65, 65, 55 and 62 on indices 5 through 8, and F
        // and Código get fixed widths of their own.
        if (examesProntos == null) {
            AbaProntos aba = new AbaProntos(parent, this);
            int index = aba.getColIndice("Exame");
            index++;
            aba.addColVisivel(index, "WBC", "leucocitos", true);
            index++;
            aba.addColVisivel(index, "RBC", "hemacias", true);
            index++;
            aba.addColVisivel(index, "PLT", "plaquetas", true);
            // The index is looked up again rather than carried over, so the width pass starts from
            // Exame's current position.
            index = aba.getColIndice("Exame");
            index++;
            aba.forceColSize(index, 65);
            index++;
            aba.forceColSize(index, 65);
            index++;
            aba.forceColSize(index, 55);
            index++;
            aba.forceColSize(index, 62);
            index = aba.getColIndice("F");
            aba.forceColSize(index, 20);
            index = aba.getColIndice("Código");
            aba.forceColSize(index, 100);
            aba.setBotaoResultadoDisponivel(false);
           
            return aba;
        }
        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Unlike the other getters, this one always returns a new exceptions tab.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Cell-Dyn Ruby";
    }

    /**
     * The fixed switches: automatic sending and cell counting are on, send counting is off, flags
     * are shown, and searching exams with exceptions is off.
     */
    @Override
    public boolean isAutoEnvio() {
        return true;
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
    public boolean mostraFlags() {
        return true;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
