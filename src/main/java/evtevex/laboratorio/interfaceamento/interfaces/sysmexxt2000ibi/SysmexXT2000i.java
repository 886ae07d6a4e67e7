/*
 * Configures the Sysmex XT2000i interface for the shared interfacing base: it supplies the tabs
 * and gives fixed answers to behaviour queries such as automatic sending, cell counting and
 * showing flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SysmexXT2000i extends AbstractInterfaceamento {

    public SysmexXT2000i(JFrame p) {
        super(p);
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
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Inserts WBC, RBC and PLT columns right after Exame, bound to the LIS fields leucocitos,
        // hemacias and plaquetas that the parser fills.
        AbaProntos aba = new AbaProntos(parent, this);

        int index = aba.getColIndice("Exame");

        index++;

        aba.addColVisivel(index, "WBC", "leucocitos", true);

        index++;

        aba.addColVisivel(index, "RBC", "hemacias", true);

        index++;

        aba.addColVisivel(index, "PLT", "plaquetas", true);

        // Starts again from Exame to fix the widths of the four columns after it: the three new
        // ones at 65, 65 and 55, and the column that first followed Exame at 62.
        index = aba.getColIndice("Exame");
        index++;

        aba.forceColSize(index, 65);

        index++;

        aba.forceColSize(index, 65);

        index++;

        aba.forceColSize(index, 55);

        index++;

        aba.forceColSize(index, 62);

        // As on the pending tab, the result button is disabled.
        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    @Override
    public String getName() {
        return "Sysmex XT2000i";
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
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
