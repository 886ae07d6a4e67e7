/*
 * Describes the Petrifilm reader screen for the AbstractInterfaceamento base, supplying its tab
 * panels and feature flags. The not-sent, pending and ready tabs are built on first request and
 * cached in the inherited fields, so later calls return the same panel. The pending tab is an
 * AbaArquivoPendente with its results button enabled.
 */
package evtevex.laboratorio.interfaceamento.interfaces.leitorapetrifilm;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.chemwell.AbaArquivoPendente;

import javax.swing.JFrame;

public class LeitoraPetrifilm extends AbstractInterfaceamento {

   
    public LeitoraPetrifilm(JFrame parent) {
        super(parent);
    }

    public PanelAbaAbstrata getAbaNaoEnviados(){
        if (examesNaoEnviados == null)
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        return examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes(){
        if (examesPendentes == null)
            examesPendentes = new AbaArquivoPendente(parent, this);
        ((AbaDefaultPendentes)examesPendentes).setBotaoResultadoDisponivel(true);
        return examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos(){
        if (examesProntos == null)
            examesProntos = new AbaDefaultProntos(parent, this);
        return examesProntos;
    }

    /**
     * Unlike the other tabs, a new exceptions panel is built on every call.
     */
    protected AbaExcecoes getAbaExcecoes(){
        return new AbaExcecoes(parent, this);
    }

    public String getName() {
        return "Leitora Petrifilm";
    }

    /**
     * All four feature flags of this reader answer false.
     */
    public boolean isAutoEnvio() {
        return false;
    }
    
    @Override
    public boolean isPesquisaExamesComExcecao(){
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    public boolean isContadorCelula() {
        return false;
    }
}
