/*
 * Describes the Dirui H-300 to the interfacing framework by building its tab panels and answering
 * its fixed capability flags. getAbaPendentes and getAbaProntos switch off the result button on
 * the pending and ready tabs, and the ready tab also loses its repetition button. isAutoEnvio
 * returns true. isPesquisaExamesComExcecao, isContadorCelula and isContadorEnvio return false.
 * Each getter creates a new panel on every call, passing the inherited parent frame and this
 * instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.h300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Classe de definição do equipamento DIRUI H-300.
 */
public class H300 extends AbstractInterfaceamento {

    public H300(JFrame parent) {
        super(parent);
    }
    
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // A new panel is built on each call, so callers never share a tab instance.
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        // Only the result button is turned off here; other buttons keep the panel's own defaults.
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        // Both buttons are turned off, leaving the ready tab without repetition or result actions.
        aba.setBotaoRepeticaoDisponivel(false);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }
    
    @Override
    public String getName() {
        return "Dirui H-300";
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
    public boolean isContadorCelula() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

}
