/*
 * Configures the EB5500 analyzer integration on top of AbstractInterfaceamento. Each tab getter
 * builds a new default panel bound to the parent window and to this interface. The boolean
 * overrides turn on flag display and cell counting, and turn off auto-send, exam search with
 * exceptions and send counting.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class EB5500 extends AbstractInterfaceamento {

    public EB5500(JFrame parent) {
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
        final AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // New columns go right after Exame, and the pre-increment puts WBC, RBC and PLT in that
        // order; for example, with Exame at 2 they take positions 3, 4 and 5.
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "WBC", "leucocitos", true);
        aba.addColVisivel(++index, "RBC", "hemacias", true);
        aba.addColVisivel(++index, "PLT", "plaquetas", true);
        // index restarts at Exame so that the four forced widths 65, 65, 55 and 62 land on the
        // next four positions, which are 3 to 6 when Exame is at 2; the last of these is the
        // position after PLT.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public boolean mostraFlags() {
        return true;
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
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public String getName() {
        return "EB5500";
    }
}
