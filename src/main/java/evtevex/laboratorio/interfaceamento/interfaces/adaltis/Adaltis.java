/*
 * Sets up the Personal Lab Adaltis instrument on the shared ASTM interfacing base. It names the
 * device, builds the not-sent, pending, ready and exceptions tabs, and answers the feature flags:
 * automatic sending on, cell and send counters off, and exception-based exam search off. The
 * pending and ready tabs both have setBotaoResultadoDisponivel(false) called on them. The ready
 * tab also gets qualitative and quantitative result and repeat columns placed after Exame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adaltis;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.JFrame;

public class Adaltis extends AbstractASTMInterfaceamento {

    public Adaltis(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // Unlike the ACS: 180 setups, the pending tab here is also created with
        // setBotaoResultadoDisponivel(false).
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }


    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // The four columns are inserted one after another, following Exame. For example, Exame at
        // 2 puts them at 3 through 6.
        int index = aba.getColIndice("Exame");
        aba.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        aba.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        aba.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        aba.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

        // The index is read again because the inserts advanced it. The widths 65, 65, 55 and 62
        // match the columns in insertion order.
        index = aba.getColIndice("Exame");
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 65);
        aba.forceColSize(++index, 55);
        aba.forceColSize(++index, 62);

        aba.setBotaoResultadoDisponivel(false);

        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Personal Lab Adaltis";
    }


    @Override
    public boolean isAutoEnvio() {
        return true;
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
