/*
 * Assembles the XS1000i bidirectional interface from the default exception, not-sent, pending and
 * ready tabs, passing the parent window and itself to each. The ready tab gains WBC, RBC and PLT
 * columns. Fixed flags turn on auto-send, flags and the cell counter. The XS800i class inherits
 * all of this.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SysmexXS1000iBi extends AbstractInterfaceamento {
    public SysmexXS1000iBi(JFrame parent) {
        super(parent);
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(this.parent, this);
    }

    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(this.parent, this);
        // Results on this tab are not marked available by hand.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(this.parent, this);
        // The three counts go directly after "Exame" in order. For example, with Exame at index 4,
        // WBC goes to 5, RBC to 6 and PLT to 7.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "WBC", "leucocitos", true);
        index++;
        aba.addColVisivel(index, "RBC", "hemacias", true);
        index++;
        aba.addColVisivel(index, "PLT", "plaquetas", true);
        // The widths start again after Exame. With Exame at 4, indexes 5 to 8 receive 65, 65, 55
        // and 62, so index 8 is the column that follows PLT.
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
        return "Sysmex XS1000i - Bidirecional";
    }

    public boolean isAutoEnvio() {
        return true;
    }

    public boolean mostraFlags() {
        return true;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    public boolean isContadorEnvio() {
        return false;
    }

    /**
     * Cell counting stays on while the send counter stays off.
     */
    public boolean isContadorCelula() {
        return true;
    }
}
