/*
 * Describes the Urisys 1800 instrument to the interfacing base class. It builds the tabs lazily
 * and caches them in the inherited fields, except the exceptions tab, and returns fixed capability
 * flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Implementação do Interfaceamento para o equipamento Urisys 1800.
 */
public class Urisys1800 extends AbstractInterfaceamento {

    public Urisys1800(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {

        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // The result button is disabled on every call, including when the cached tab is returned.
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);

        }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        // If the tab already exists, its current exam list is read and handed back through
        // setExames below. On the first call exames stays null.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        } else {
            examesProntos = new AbaDefaultProntos(parent, this);
            // Forces the column just after "Exame" to a width of 50.
            examesProntos.forceColSize(examesProntos.getColIndice("Exame") + 1, 50);
        }
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);
        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Unlike the other tabs, a new exceptions tab is built on every call.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Urisys 1800";
    }

    @Override
    public boolean isAutoEnvio() {
        // Automatic sending is on, both counters are off and flags are shown.
        return true;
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
