/*
 * Defines the BioSystems A25 equipment: it builds the four tabs and reports fixed false for
 * automatic sending, cell counting, send counting and exception search. Only the ready tab is
 * customized; it gets four result columns next to Exame and loses its result button.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BioSystemsA25 extends AbstractInterfaceamento {
    public BioSystemsA25(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaPendente(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // The columns are inserted one after another, so they appear in order Quali, R.Quali,
        // Quanti, R.Quanti; if Exame is at index 3 they take indexes 4 to 7.
        AbaProntos aba = new AbaProntos(parent, this);
        int index = aba.getColIndice("Exame");

        // colunas de resultado logo apos a coluna "Exame"
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quanti", "repeticao_quantitativo", false);

        // The index is read again from Exame so the same four new positions get a forced width of
        // 50.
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

    @Override
    public String getName() {
        return "BioSystems A25";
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
}
