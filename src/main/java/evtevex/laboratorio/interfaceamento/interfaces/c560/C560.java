/*
 * Defines the C560 equipment for AbstractInterfaceamento by supplying its tabs and fixed behaviour
 * answers. The Pendentes and NaoEnviados tabs are created on first request and then reused. The
 * Prontos tab is rebuilt on every call with four extra result columns after Exame, and it carries
 * the previous tab's exam rows over. The answers turn off automatic sending, both counters and the
 * exception-situation search, and turn flags on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.c560;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class C560 extends AbstractInterfaceamento {

    /**
     * This constant is the name reported by getName.
     */
    public static final String C560 = "C560";

    public C560(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // A new exceptions tab is built on every call; nothing is cached.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Lazy creation means later calls return the same tab and its loaded rows.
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
        // The old tab's rows are saved before it is replaced and set on the new tab at the end, so
        // a rebuild does not empty the table.
        ArrayList exames = null; //Dados dos exames não devem ser perdidos...
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaProntos(parent, this);
        // Each ++index inserts the next column one place further right, giving Quali, R.Quali,
        // Quanti and R.Quant right after Exame.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // Ajustar o tamanho das colunas
        index = examesProntos.getColIndice("Exame");
        // The index restarts at Exame, so the widths 65, 65, 55 and 62 apply to the four new
        // columns in the same order.
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 62);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public String getName() {
        return C560;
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

    /**
     * Returning false keeps situation 6 out of AbaProntos's query.
     */
    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
