/*
 * Sets up the screen tabs and behaviour flags for the Thermo Scientific MSQ PLUS/ITQ 700
 * interface. The not-sent, pending and ready tabs are created once and kept in inherited fields.
 * The pending and ready tabs have their buttons reset on every call, and the exceptions tab is
 * rebuilt each time. The flags turn on automatic sending and turn off exception search and both
 * counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.thermoscientific;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ThermoScientific extends AbstractInterfaceamento {

    public ThermoScientific(JFrame parent) {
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
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(true);
        ((AbaDefaultPendentes) examesPendentes).setBotaoReenviarDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        ArrayList exames = null;
        if (examesProntos != null) {
            // The current exam list is read here and passed back below, so reconfiguring the tab
            // keeps its rows; on first creation null is passed.
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // "Quali" goes at Exame+1 and "Quanti" at Exame+2. The index is then read again to
            // give them widths of 50 and 100.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 100);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Not cached: a new exceptions panel is created on each call.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Thermo Scientific MSQ PLUS/ITQ 700";
    }

    @Override
    public boolean isAutoEnvio() {
        // Returns true, so this interface has automatic sending enabled.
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
        return false;
    }
}
