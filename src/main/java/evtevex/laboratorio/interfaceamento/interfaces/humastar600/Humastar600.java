/*
 * Adapts the generic ASTM interfacing base to one instrument by supplying its tabs and feature
 * flags. The not-sent and pending tabs are built once and then reused from fields of the base
 * class; the result button on the pending tab is switched off on every call. The ready tab is
 * rebuilt on each call and gains four result columns after Exame, while keeping the exam list the
 * previous tab held. Automatic sending and automatic import are on. The send counter, the cell
 * counter and the exception-based exam search are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar600;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Classe que encapsula os métodos necessários para implementação 
 * do interfaceamento virtual do equipamento Humastar 600.
 */
public class Humastar600 extends AbstractASTMInterfaceamento {

    public Humastar600(JFrame parent) {
        super(parent);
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
        // Created only on the first call; later calls return the same tab, and the button setting
        // below is reapplied each time.
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Saves the current exam list before the tab is replaced, so a rebuild keeps its rows. On
        // the first call the new tab receives null.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        examesProntos = new AbaDefaultProntos(parent, this);

        // Inserts the four columns directly after Exame: with Exame at index 3 they land at 4, 5,
        // 6 and 7.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);

        // The index is read again from Exame so the widths apply to the same four columns just
        // added.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);

        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);

        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // A new exceptions tab is returned on every call; nothing is cached.
        return new AbaExcecoes(parent, this);
    }

    public ImageIcon getLogoEquipamento() {
        return null;
    }

    @Override
    public String getName() {
        return "Humastar 600";
    }
    
    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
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
}
