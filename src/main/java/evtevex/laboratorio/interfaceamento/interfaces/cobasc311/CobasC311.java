/*
 * Defines the analyzer's interface window on top of the generic ASTM interfacing class, supplying
 * its tabs and its behaviour switches. The not-sent, pending and ready tabs are created on first
 * request and reused after that. The exceptions tab is built new on every call. The switches turn
 * on automatic sending, automatic import and flag display, and turn off the send and cell counters
 * and the search for exams with exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasc311;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class CobasC311 extends AbstractASTMInterfaceamento {

    public CobasC311(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos() {

        // When the tab already exists its current exam list is read so it can be set again after
        // the button change. On first creation null is passed.
        ArrayList exames = null;
        
        if (examesProntos != null) {

            exames = ((AbaDefaultProntos) examesProntos).getExames();

        } else {

            examesProntos = new AbaDefaultProntos(parent, this);

            // Four result and repeat columns, qualitative and quantitative, are inserted right
            // after the "Exame" column. The index is then read again to fix each of them at width
            // 50.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }

        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        
        return examesProntos;
    }

    public AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs this one is not cached, so each call returns a fresh panel.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Selectra Flexor";
    }

    public boolean isAutoEnvio() {
        return true;
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        return false;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    public boolean isAutoImportador() {
        return true;
    }

    public boolean mostraFlags() {
        return true;
    }

}
