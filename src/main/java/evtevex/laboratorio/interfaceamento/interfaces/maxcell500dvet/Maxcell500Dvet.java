/*
 * Configures the Maxcell 500D Vet interface on top of AbstractInterfaceamento. It wires the
 * framework's default tab panels to this instance and fixes its behaviour switches: no automatic
 * sending, no exception-based exam search, no send or cell counters, and flags shown.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dvet;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Maxcell500Dvet extends AbstractInterfaceamento {

	public final static String MAXCELL_500D_VET = "Maxcell 500D Vet";
	
	public Maxcell500Dvet(JFrame parent) {
		super(parent);
	}

	/**
	 * Each tab getter builds a new panel bound to the inherited parent frame and to this
	 * interface, so repeated calls return separate instances.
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

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	/**
	 * Returns the same constant that the factory reports as its name.
	 */
	@Override
	public String getName() {
		return MAXCELL_500D_VET;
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

	@Override
	public boolean mostraFlags() {
		return true;
	}

}
