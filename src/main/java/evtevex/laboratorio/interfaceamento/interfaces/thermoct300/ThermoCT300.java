/*
 * Sets up the screen tabs and behaviour flags for the Thermo CT 300 interface, which builds on the
 * shared ASTM interface code. The not-sent, pending and ready tabs are created on first request
 * and kept in inherited fields, so later calls reuse the same panels. The pending and ready tabs
 * have their result button turned off on every call. The ready tab gets two extra columns after
 * "Exame" when it is first built. The exceptions tab is rebuilt on each call, and the flags turn
 * off automatic sending and the counters but turn on flag display.
 */
package evtevex.laboratorio.interfaceamento.interfaces.thermoct300;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ThermoCT300 extends AbstractASTMInterfaceamento {

    public ThermoCT300(JFrame parent) {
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
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // Holds the exams already on the tab so they can be put back below; on first creation this
        // stays null, and null is what setExames receives.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // New columns go right after "Exame", using a pre-increment, so "Quanti" lands at
            // Exame+1 and "R.Quanti" at Exame+2.
            int index = examesProntos.getColIndice("Exame");
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
            // The index is read again because the insertions above moved it past the new columns;
            // the four columns after "Exame", including both new ones, are then fixed at width 50.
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
    public AbaExcecoes getAbaExcecoes() {
        // Not cached: each call returns a new exceptions panel.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Thermo CT 300";
    }

    @Override
    public boolean isAutoEnvio() {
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

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
