/*
 * Sets up the Elecsys 2010 analyzer interface by giving the host its tabs and fixed settings. The
 * pending, unsent and exception tabs are the shared defaults. The ready tab is the local
 * abaProntos, with four extra result columns placed after "Exame" and given fixed widths. No
 * automatic sending and no counters are used, and flags are shown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elecsys2010;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Elecsys2010 extends AbstractInterfaceamento {

    public Elecsys2010(JFrame parent) {
        super(parent);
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
        // The ready tab is this package's abaProntos, whose loadExames builds the rows with its
        // own query.
        abaProntos aba = new abaProntos(parent, this);

        int index = aba.getColIndice("Exame");
        // Each insert goes one position after the previous one, so the order becomes Exame, Quali,
        // R.Quali, Quanti, R.Quant; with "Exame" at 4 the new columns land at 5 to 8.
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quant ", "repeticao_quantitativo", false);

        /**
         * Atualiza a visualização na lista
         */
        index = aba.getColIndice("Exame");
        // The index is read again from "Exame" so the widths 65, 65, 55 and 62 go to the same four
        // columns just inserted.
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
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Elecsys 2010";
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

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
