/*
 * Integration for the Maxcell 500D that plugs the default tab panels into the
 * AbstractInterfaceamento base and fixes its optional behaviours. Each tab getter builds a panel
 * from the base class's parent window and this instance. All feature checks return false except
 * mostraFlags, which returns true.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500d;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Maxcell500D extends AbstractInterfaceamento {

    public Maxcell500D(JFrame parent) {
        super(parent);
    }

    /**
     * A new panel is created on every call; nothing is cached, so two calls return two distinct
     * panels.
     */
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        return new AbaDefaultPendentes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        return new AbaDefaultProntos(parent, this);
    }

    /**
     * Protected, unlike the three public tab getters, so only the base class, subclasses and this
     * package can reach the exceptions tab.
     */
    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Maxcell 500D";
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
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

    /**
     * The one behaviour switched on for this device.
     */
    @Override
    public boolean mostraFlags() {
        return true;
    }
}
