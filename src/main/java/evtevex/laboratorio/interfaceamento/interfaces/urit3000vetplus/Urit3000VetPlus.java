/*
 * Device implementation that supplies the interfacing screen's tabs and behaviour flags to
 * AbstractInterfaceamento. The not-sent, pending and ready tabs are created the first time they
 * are requested and cached in inherited fields, so repeated calls return the same panel. The
 * exceptions tab is built anew on every call. Every flag getter returns false, which turns off
 * automatic sending, search of exams with exceptions and both counters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit3000vetplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import javax.swing.JFrame;

public class Urit3000VetPlus extends AbstractInterfaceamento {

    /**
     * Creates a new instance of Urit3000VetPlus
     */
    public Urit3000VetPlus(JFrame parent) {
        super(parent);

    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The panel is created only on the first call and stored in the inherited field, so later
        // calls and the base class see the same instance.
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
            this.examesProntos = new AbaDefaultProntos(parent, this);
        }
        return this.examesProntos;
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, nothing is cached here, so each call yields a separate panel.
        return (new AbaExcecoes(this.parent, this));
    }

    @Override
    public String getName() {
        return "Urit 5500";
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
}
