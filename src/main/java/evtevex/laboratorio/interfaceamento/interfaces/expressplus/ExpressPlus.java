/*
 * Defines the Express Plus screen: its tabs and the flags that turn on automatic sending and
 * automatic import. The not-sent and pending tabs are created once and reused. The ready tab is
 * rebuilt on every call, with four hidden result columns inserted after "Exame", and it keeps the
 * exam list of the tab it replaces. The exceptions tab is new on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.expressplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ExpressPlus extends AbstractInterfaceamento {

    public ExpressPlus(JFrame parent) {
        super(parent);        
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Created on the first call; later calls return the same panel.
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
        // The previous tab's exam list is saved before the tab is replaced. On the first call
        // nothing is saved and null is restored below.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaDefaultProntos(parent, this);
        // Each new column goes one position after the last. If "Exame" is at index 3, the four
        // columns land at 4, 5, 6 and 7, all created hidden.
        int index = examesProntos.getColIndice("Exame");
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
        // Inserting after "Exame" leaves its own index unchanged, so re-reading it targets the
        // same four columns for the 50-pixel widths.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        examesProntos.forceColSize(++index, 50);
        ((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(true);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);        
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // A new exceptions panel is built on every call.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Express Plus";
    }

    @Override
    public boolean isAutoEnvio() {
        // Automatic sending is on for this equipment.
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

    @Override
    public boolean isAutoImportador() {
        // Automatic import is on; exception-based exam search and the send and cell counters are
        // off.
        return true;
    }
}
