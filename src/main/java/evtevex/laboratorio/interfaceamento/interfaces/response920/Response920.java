/*
 * Sets up an analyzer interface whose results are not sent automatically but which runs as an auto
 * importer, with no counters and no exam search by exception. The not-sent tab is created once
 * with default columns, and the pending tab is kept but has its result button switched off on
 * every call. The ready tab is rebuilt each call with four read-only columns after Exame, for
 * qualitative and quantitative results and their repetitions, each sized 50, and it carries over
 * the rows of the previous tab.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Response920 extends AbstractInterfaceamento {

    public Response920(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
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
    public boolean isAutoImportador() {
        return true;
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

        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        // The old tab's list is saved first because a new tab replaces it below; on the first call
        // null is passed to setExames.
        ArrayList exames = null;
        if (this.examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        examesProntos = new AbaDefaultProntos(parent, this);

        int index = examesProntos.getColIndice("Exame");

        //        false quer dizer que não é edição
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        // Each ++ moves one column right: with Exame at index 2, Quali, R.Quali, Quanti and
        // R.Quanti take 3 to 6. The quantitative keys are the ones RecordParser fills, depending
        // on the exam's situation.
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);

        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

        // Exame's index is read again so the widths land on those four columns.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);

        (((AbaDefaultProntos) examesProntos)).setBotaoResultadoDisponivel(false);

        (((AbaDefaultProntos) examesProntos)).setExames(exames);

        return examesProntos;
    }

    @Override
    public String getName() {
        return "Response 920";
    }

}
