/*
 * Interfacing window for the Sysmex XS1000i. It reuses the default tabs, hides the result button
 * on the pending and ready tabs, and adds hemogram columns to the ready tab. Its boolean settings
 * turn on automatic sending and cell counting and turn off the send counter and the search for
 * exams with exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class SysmexXS1000i extends AbstractInterfaceamento {

    public SysmexXS1000i(JFrame parent) {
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
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);

        // The new columns go right after "Exame", in the order WBC, RBC, PLT, keyed by the names
        // that RecordParser stores.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "WBC", "leucocitos", true);
        index++;
        aba.addColVisivel(index, "RBC", "hemacias", true);
        index++;
        aba.addColVisivel(index, "PLT", "plaquetas", true);

        // Sizing reads the index again and covers the four columns after "Exame": the three just
        // added and the next one. For example, with Exame at 2, columns 3 to 6 get 65, 65, 55 and
        // 62, so this step must stay after the additions.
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

    @Override
    public String getName() {
        return "Sysmex XS1000i";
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
}
