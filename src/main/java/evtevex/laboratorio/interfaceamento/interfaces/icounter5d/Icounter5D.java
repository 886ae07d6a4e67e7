/*
 * Supplies the Icounter5D instrument's tab panels and behaviour switches to the
 * AbstractInterfaceamento framework. The not-sent, pending and ready tabs are created on first
 * request and then cached in inherited fields, while the exceptions tab is built anew on each
 * call. The boolean overrides turn cell counting and flag display on, and turn automatic sending,
 * exception search and sending counters off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icounter5d;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import javax.swing.JFrame;

public class Icounter5D extends AbstractInterfaceamento {
    public Icounter5D(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The panel is created on the first call and kept in the inherited field, so later calls
        // return the same instance.
        if (Funcoes.objectIsNull(this.examesNaoEnviados)) {
            this.examesNaoEnviados = new AbaDefaultNaoEnviados(this.parent, this);
        }
        return this.examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (Funcoes.objectIsNull(this.examesPendentes)) {
            this.examesPendentes = new AbaDefaultPendentes(this.parent, this);
        }
        return this.examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        if (Funcoes.objectIsNull(this.examesProntos)) {
            this.examesProntos = new AbaDefaultProntos(this.parent,this);
        }
        return this.examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, nothing is cached here, so each call returns a new panel.
        return new AbaExcecoes(this.parent, this);
    }

    @Override
    public String getName() {
        return "Icounter5D";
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
        return true;
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }

}
