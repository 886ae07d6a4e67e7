/*
 * Configures the BM 200 device screen, reusing the not-sent and pending tabs from the bs400
 * package and building a ready-exams tab with qualitative and quantitative result columns. The
 * not-sent and pending panels are created once and cached in the inherited fields, while the ready
 * panel is rebuilt on each call but keeps the exams of the previous one. Every feature flag here
 * returns false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bm200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class BM200 extends AbstractInterfaceamento {

    public BM200(JFrame parent) {
        super(parent);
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
        // Raw list taken from the previous ready panel, if any, so rebuilding does not drop exams
        // already listed; it stays null on the first call.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        // Replaces the cached panel on every call, so the columns are always set up on a fresh
        // panel rather than added twice to an old one.
        examesProntos = new AbaDefaultProntos(parent, this);
        // Four columns are inserted after Exame, all passed false; with Exame at index 2, Quali,
        // R.Quali, Quanti and R.Quant land at 3 to 6.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

        // Re-read after the inserts so the widths 65, 65, 55 and 62 go to those same four new
        // columns, in that order.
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
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "BM 200";
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }
}
