/*
 * Defines the BTLyzer 150 screen: which tab panels it builds and which inherited flags it turns
 * off. The not-sent tab is the bt150 AbaNaoEnviados, whose batch action sends through this
 * package's InterfaceListener. The pending and ready tabs call setBotaoResultadoDisponivel(false).
 * The ready tab gains two extra columns after "Exame".
 */
package evtevex.laboratorio.interfaceamento.interfaces.bt150;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BT150 extends AbstractInterfaceamento {

    public BT150(JFrame owner) {
        super(owner);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaNaoEnviados(parent, this);
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    /**
     * Inserts "Quanti" (resultado_quantitativo) and then "R.Quant " (repeticao_quantitativo) right
     * after "Exame", then fixes their widths. For example, with "Exame" at 3, the new columns sit
     * at 4 and 5 with widths 55 and 62.
     */
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);
        // The index is read again from "Exame" because the previous steps moved it past the
        // inserted columns.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 55);
        index++;
        aba.forceColSize(index, 62);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public String getName() {
        return "BTLyzer 150";
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }
}
