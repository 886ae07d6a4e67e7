/*
 * Configures the BK-6310 device screen on top of AbstractInterfaceamento by choosing the tab
 * panels and feature flags that the base class queries. The tab getters hand out default panels,
 * and the ready-exams panel gets extra columns for cell counts. Cell counting and flags are turned
 * on; automatic sending, send counting and exception search are turned off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bk6310;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BK6310 extends AbstractInterfaceamento {

    public BK6310(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The new panel is returned but not stored in the field, so every call while the field is
        // null builds another instance, unlike BM200, which caches it.
        if (examesNaoEnviados == null) {
            return new AbaDefaultNaoEnviados(parent, this);
        } else {
            return examesNaoEnviados;
        }
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            return new AbaDefaultPendentes(parent, this);
        } else {
            return examesPendentes;
        }
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        if (examesProntos == null) {
            AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
            // Extra columns go right after the Exame column: with Exame at index 2 they land at 3,
            // 4 and 5, each given a title and a key.
            int index = aba.getColIndice("Exame");
            aba.addColVisivel(++index, "WBC", "leucocitos", true);
            aba.addColVisivel(++index, "RBC", "hemacias", true);
            aba.addColVisivel(++index, "PLT", "plaquetas", true);

            // The index is read again because the inserts above advanced it; widths are then
            // forced on the positions following Exame, in order.
            index = aba.getColIndice("Exame");
            aba.forceColSize(++index, 65);
            aba.forceColSize(++index, 65);
            aba.forceColSize(++index, 55);
            aba.forceColSize(++index, 62);

            aba.setBotaoResultadoDisponivel(false);

            return aba;
        } else {
            return examesProntos;
        }
    }

    @Override
    public String getName() {
        return "BK-6310";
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
