/*
 * An ASTM-based instrument interface that configures the tabs and behaviour switches its parent
 * class asks for. It builds default tabs for not-sent items, pending items and exceptions, plus a
 * ready tab with four narrow result columns added after "Exame". It turns automatic sending on and
 * the send counter, cell counter and exception-search options off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.access2;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Access2
        extends AbstractASTMInterfaceamento {

    public Access2(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        // Hides the result-available button on the pending tab.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        abaProntos aba = new abaProntos(parent, this);
        // Each column is inserted at the next index, so the order after Exame is Quali, R.Quali,
        // Quanti, R.Quanti. For example, Exame at 3 gives inserts at 4, 5, 6 and 7.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quanti", "repeticao_quantitativo", false);
        // The index starts again from Exame so that the 50-pixel widths land on the same four new
        // columns.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        // No logo is supplied for this instrument.
        return null;
    }

    public String getName() {
        return "Beckman UniCel DxI";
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
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
