/*
 * Plugs the analyzer into the ASTM-based interfacing framework by supplying its tabs and a set of
 * fixed capability answers. Only the ready tab is customised: it uses AbaProntos, gets three count
 * columns inserted after Exame and has some column widths fixed. The not-sent, pending and
 * exceptions tabs are the default ones, and the result-available button is turned off on both the
 * pending and ready tabs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh500;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.JFrame;

public class Dxh500 extends AbstractASTMInterfaceamento {

    public Dxh500(JFrame parent) {
        super(parent);

    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Columns go in one after another after Exame: if Exame is at 4, then WBC is at 5, RBC at
        // 6 and PLT at 7. Their field names are the XML keys read when the ready list is loaded.
        AbaProntos aba = new AbaProntos(parent, this);

        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "WBC", "leucocitos", true);
        index++;
        aba.addColVisivel(index, "RBC", "hemacias", true);
        index++;
        aba.addColVisivel(index, "PLT", "plaquetas", true);

        // Widths restart from Exame, so the four columns right after it get 65, 65, 55 and 62: the
        // three count columns and the one that follows them.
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

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    /**
     * Same text the factory reports as the interface name.
     */
    @Override
    public String getName() {
        return "Beckman Coulter DxH500";
    }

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
