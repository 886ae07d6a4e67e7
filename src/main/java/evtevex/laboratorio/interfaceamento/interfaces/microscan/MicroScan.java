/*
 * Sets up a lab instrument interface whose three main tabs are created once and then reused. The
 * not-sent and pending tabs are built on first request, while the ready tab also widens the three
 * columns after "Exame" when first built. Each call to the pending or ready getter turns their
 * buttons off again, and the ready getter keeps the current exam list across that reset. Auto
 * sending is on; cell counting, send counting and exception searching are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.microscan;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Analisador de colonias
 */
public class MicroScan extends AbstractInterfaceamento {

    public MicroScan(JFrame parent) {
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
        // On later calls this holds the tab's current exams so they can be put back after the
        // button flags are set. On the first call it stays null and null is passed to setExames.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // The index starts at the "Exame" column, and the widths below apply from the column
            // after it.
            int index = examesProntos.getColIndice("Exame");
            index = examesProntos.getColIndice("Exame");
            // The pre-increment moves to the next column before sizing. For example, with "Exame"
            // at 2, columns 3, 4 and 5 each get width 50.
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // The exceptions tab is built fresh on each call and is not cached like the other tabs.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "MicroScan";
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
        return false;
    }

}
