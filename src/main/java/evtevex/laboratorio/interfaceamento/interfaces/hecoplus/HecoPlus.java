/*
 * Sets up the Sysmex XS1000i hematology interface that runs through Heco Plus, as a Swing-based
 * instrument interface. Each tab getter builds a new panel bound to the parent frame and to this
 * interface, and each call returns a fresh instance. The ready tab shows WBC, RBC and PLT columns
 * whose keys match the field names RecordParser writes. The boolean getters set fixed behaviour
 * flags for the interface.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hecoplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * XS1000i via Heco plus
 */
public class HecoPlus extends AbstractInterfaceamento {
    public HecoPlus(JFrame parent) {
        super(parent);
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        // Turns off the result-available button so this tab does not offer that action.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        
        // Adds the three columns at consecutive positions right after "Exame". If Exame is at
        // index 2, then WBC goes to 3, RBC to 4 and PLT to 5.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "WBC", "leucocitos", true);
        index++;
        aba.addColVisivel(index, "RBC", "hemacias", true);
        index++;
        aba.addColVisivel(index, "PLT", "plaquetas", true);
        
        // Starts again from "Exame" and fixes the widths of the four columns after it: 65, 65 and
        // 55 for the three new ones, and 62 for the column that now follows PLT.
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

    public String getName() {
        return "Sysmex XS1000i";
    }

    public boolean isAutoEnvio() {
        return true;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    public boolean isContadorCelula() {
        return true;
    }

    public boolean isContadorEnvio() {
        return false;
    }
}
