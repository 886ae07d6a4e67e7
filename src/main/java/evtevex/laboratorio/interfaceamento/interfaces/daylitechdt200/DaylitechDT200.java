/*
 * Describes the Daylitech DT 200 analyser to the framework, using the non-sent and pending tab
 * classes from the bs400 package and the default ready tab. The non-sent and pending tabs are
 * built once and cached in inherited fields. The ready tab is rebuilt on each call: it keeps the
 * previous exam list and inserts four qualitative and quantitative result columns after "Exame".
 * All four feature switches return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.daylitechdt200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class DaylitechDT200 extends AbstractInterfaceamento {

    public DaylitechDT200(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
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

        // On the first call there is no previous tab, so null is handed to setExames.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        examesProntos = new AbaDefaultProntos(parent, this);

        // The columns are inserted right after "Exame"; with "Exame" at index 1 they become
        // columns 2 to 5.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

        // The index is reset so the forced widths 65, 65, 55 and 62 apply to the four new columns
        // in insertion order.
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
        return "Daylitech DT 200";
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
