/*
 * Describes one analyser to the interfacing framework by supplying its four tab panels, a display
 * name and four feature switches that all return false. The non-sent and pending tabs are built
 * once and cached in inherited fields. The ready tab is rebuilt on every call: it carries over the
 * exam list held by the previous instance and adds four result columns after the "Exame" column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cst240plus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Cst240Plus extends AbstractInterfaceamento {

    /**
     * Shared with the factory in this package, so the factory's listed name and getName always
     * match.
     */
    protected static final String CST_240_PLUS = "Cst 250 Plus";

    public Cst240Plus(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        // Stays null on the first call, so the new tab then receives a null list.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        // A new panel is built on each call, and the exams captured above are restored at the end
        // so that rebuilding does not lose rows.
        examesProntos = new AbaDefaultProntos(parent, this);

        // The new columns go right after "Exame": if it sits at index 2, they land at 3, 4, 5 and
        // 6.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

        // The index is re-read from "Exame" so the widths below apply to the same four columns, in
        // the order they were added.
        index = examesProntos.getColIndice("Exame");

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
        return CST_240_PLUS;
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
