/*
 * Defines the Sysmex UN 3000 interface. It supplies the display name and the tabs for not-sent,
 * pending, ready and exception exams, plus feature switches that turn off automatic sending and
 * both counters and turn on flag display.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexun3000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class SysmexUn3000 extends AbstractInterfaceamento {
    
    public static final String SYSMEX_UN_3000 = "Sysmex UN 3000";

    public SysmexUn3000(JFrame parent) {
        super(parent);
    }

    /**
     * The tab is created on the first request and reused afterwards.
     */
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if(examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }
    
    public PanelAbaAbstrata getAbaPendentes() {
        if(examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }
        ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }
    
    public PanelAbaAbstrata getAbaProntos() {
        // When the tab already exists, its current exam list is captured here and set back after
        // the buttons are configured; on first creation, null is passed instead.
        ArrayList exames = null;
        if(examesProntos != null) {
            exames = ((AbaDefaultProntos)examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            int index = examesProntos.getColIndice("Exame");
            // Widens the column just after Exame to 50.
            examesProntos.forceColSize(++index, 50);
        }
        ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos)examesProntos).setBotaoRepeticaoDisponivel(true);
        ((AbaDefaultProntos)examesProntos).setExames(exames);
        return examesProntos;
    }
    
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, the exceptions tab is built anew on each call.
        return new AbaExcecoes(parent, this);
    }
    
    public String getName() {
        return SYSMEX_UN_3000;
    }

    public boolean isAutoEnvio() {
        return false;
    }

    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        return false;
    }

    public boolean mostraFlags() {
        return true;
    }
}
