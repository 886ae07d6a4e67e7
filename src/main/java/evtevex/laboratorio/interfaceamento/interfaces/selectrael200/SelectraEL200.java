/*
 * Configures the Selectra EL 200 analyzer on top of the shared ASTM interface: it sets up its tabs
 * and the flags that control sending and counting. The not-sent, pending and ready tabs are
 * created on the first request and reused afterward, while the exceptions tab is created new on
 * each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrael200;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;
import evtevex.util.Funcoes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class SelectraEL200 extends AbstractASTMInterfaceamento {

    public SelectraEL200(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Created on the first call and returned as is after that.
        if (Funcoes.objectIsNull(examesNaoEnviados)) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (Funcoes.objectIsNull(examesPendentes)) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // On later calls, the current exam list is read from the tab and given back to it; on the
        // first call the list is null.
        ArrayList exames = null;
        if (!Funcoes.objectIsNull(examesProntos)) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // Adds four hidden columns right after "Exame" and sets each to width 50; if "Exame"
            // is at index 2, they go to indices 3 through 6.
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

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Not cached, so each call returns a new exceptions tab.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Selectra EL 200";
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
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
        return true;
    }
}
