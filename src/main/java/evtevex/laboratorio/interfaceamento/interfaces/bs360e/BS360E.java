/*
 * Adapts the BS 360e analyzer to AbstractInterfaceamento, reusing the BS400 pending and not-sent
 * tabs. Those tabs are created lazily and kept in inherited fields, while the exceptions tab is
 * built anew per call. The ready tab is rebuilt on every call with four extra result columns after
 * "Exame", and its previous exam list is carried over.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs360e;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BS360E extends AbstractInterfaceamento {

    public BS360E(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the pending and not-sent tabs, this one is not cached, so each call returns a new
        // instance.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The field is inherited, so after the first call every caller shares the same tab
        // instance.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Guardamos os exames para preservar os valores depois de remontar a tabela
        ArrayList exames = null;
        // On the first call there is no earlier tab, so exames stays null and null is passed to
        // setExames.
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaDefaultProntos(parent,this);
        // The pre-increment places the columns right after "Exame": if "Exame" is column 3, Quali,
        // R.Quali, Quanti and R.Quant land at 4, 5, 6 and 7.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // Re-reading the index resets the counter the four increments above advanced, so widths
        // 65, 65, 55 and 62 match the same four columns in order.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 62);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        // Neste ponto preservamos a lista anterior dos exames prontos (como se nunca tivesse mudado
        // a forma de exibicao deles)
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public String getName() {
        return "BS 360e";
    }

    @Override
    public boolean isAutoEnvio() {
        // This flag and the three below it are constant false for this analyzer.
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
