/*
 * Uses the same ready-tab layout as the other variant, but creates the unsent and pending panels
 * once, on first request, from the bs400 package classes and keeps them in inherited fields. The
 * ready tab is rebuilt on every call. The exam list held by the previous ready panel is read first
 * and handed to the new one, so rebuilding keeps its exams. The display name is a fixed string and
 * every flag returns false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BS200 extends AbstractInterfaceamento {

    public BS200(JFrame parent) {
        super(parent);
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Lazy creation means later calls return the same panel and its state rather than a new
        // one.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaPendentes(parent, this);
        }
        return examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos() {
        // This stays null on the first call, so the new panel then receives a null list.
        ArrayList exames = null;
        if (examesProntos != null) {
            // The cast relies on the field holding an AbaDefaultProntos, which is what this method
            // stores in it.
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        // The field is replaced before configuration, and the previous panel's exams were captured
        // above.
        examesProntos = new AbaDefaultProntos(parent, this);
        // Columns go in one by one after Exame through pre-increment. The index is then reset so
        // the same four columns get widths of 65, 65, 55 and 62.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 62);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    public String getName() {
        return "BS 200";
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        return false;
    }

    public boolean isAutoEnvio() {
        return false;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
