/*
 * Configures the interfacing screen for the BF-6900 device. Each tab getter builds a new default
 * panel, tied to the parent frame and to this instance, every time it is called. The boolean
 * settings turn off automatic sending, searching exams with exceptions, and the send and cell
 * counters, and turn on the display of result flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bf6900;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class BF6900 extends AbstractInterfaceamento  {
	
	/**
	 * Serves both as the display name here and as the name the factory reports, so the two always
	 * match.
	 */
	protected static final String BF_6900 = "BF-6900";

	public BF6900(JFrame parent) {
		super(parent);
	}
	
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

	@Override
	public String getName() {
		return BF_6900;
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
