/*
 * Configures the tabs and behaviour flags for the Sysmex XT2000i socket interface. Each tab getter
 * builds a new panel bound to the parent frame and this interface. The ready tab reuses the
 * sysmexxt2000ibi AbaProntos and inserts blood-count columns right after the "Exame" column.
 * Boolean overrides switch on cell counting, automatic sending and flag display, and switch off
 * send counting and exception search.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000isocket;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.AbaProntos;

import javax.swing.JFrame;

public class SysmexXT2000iSocket extends AbstractInterfaceamento {
    /**
     * Set once in the static block and returned by getName.
     */
    private static final String NOME_EQUIPAMENO;

    static {
        NOME_EQUIPAMENO = "Sysmex XT2000i";
    }

    public SysmexXT2000iSocket(final JFrame pai) {
        super(pai);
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
        // Turns off the result-available button on the pending tab.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        AbaProntos aba = new AbaProntos(parent, this);

        // LEUCOCITOS
        int index = aba.getColIndice("Exame");
        // Columns are inserted after "Exame", so insertion starts one past its index.
        index++;
        aba.addColVisivel(index++, "WBC", "leucocitos", true);
        // HEMACIAS
        aba.addColVisivel(index++, "RBC", "hemacias", true);
        // PLAQUETAS
        aba.addColVisivel(index++, "PLT", "plaquetas", true);

        // The index is looked up again so that the widths below start from the first inserted
        // column.
        index = aba.getColIndice("Exame");
        index++;

        // LARGURA DAS COLUNAS APOS "Exame"
        aba.forceColSize(index++, 65);
        // Four widths are forced but only three columns were inserted. For example, with "Exame"
        // at 2, WBC, RBC and PLT sit at 3 to 5 and get 65, 65 and 55, while index 6, the column
        // that first followed "Exame", gets 62.
        aba.forceColSize(index++, 65);
        aba.forceColSize(index++, 55);
        aba.forceColSize(index++, 62);

        // As on the pending tab, the result-available button is off here too.
        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    @Override
    public boolean isContadorCelula() {
        return true;
    }

    @Override
    public boolean isAutoEnvio() {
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

    @Override
    public String getName() {
        return NOME_EQUIPAMENO;
    }
}
