/*
 * Supplies the tabs and feature flags of the Mykov 360 interface to AbstractInterfaceamento. The
 * pending and not-sent tabs are the bs400 package's classes, created on first request and cached
 * in inherited fields. The ready tab is rebuilt on every call, and the exceptions tab is new each
 * time. Send and cell counters, auto-send and exception search are all reported off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov360;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Interfaceamento do equipamento Mykov 360
 */
public class Mykov360 extends AbstractInterfaceamento {

    public Mykov360(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes(parent, this);
        }
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // The previous ready tab's exam list is carried into the new tab, so rebuilding does not
        // drop listed results. On the first call, null is passed to setExames.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaDefaultProntos(parent, this);
        // Pre-incrementing places the four result columns right after Exame, in order. With Exame
        // at index 2, they land at 3, 4, 5 and 6.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        
        // The Exame index is read again so the widths 65, 65, 55 and 62 go to the same four new
        // columns.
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
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }
    
    @Override
    public boolean isContadorEnvio() {
        return false;
    }
    
    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public String getName() {
        return "Mykov 360";
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
