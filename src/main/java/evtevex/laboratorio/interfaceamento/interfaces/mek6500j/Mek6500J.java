/*
 * Equipment controller for the Mek - 6500J. It supplies the default tabs for not-sent, pending,
 * ready and exception results, each built with the parent frame and this controller, and returns
 * the same display name as the factory. Its boolean answers turn off auto send, exam search with
 * exceptions and the send counter, and turn on the cell counter and flag display. Flag display
 * matches the flag entry that InterfaceListener stores with each result.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek6500j;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

/**
 * Controle interface equipamento Mek - 6500J
 */
public class Mek6500J extends AbstractInterfaceamento {

	public Mek6500J(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados(){
		return new AbaDefaultNaoEnviados(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes(){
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
		return "Mek - 6500J";
	}

	@Override
	public boolean isAutoEnvio() {
		return false;
	}

	@Override
	public boolean isPesquisaExamesComExcecao(){
		return false;
	}

	@Override
	public boolean isContadorEnvio(){
		return false;
	}

	@Override
	public boolean isContadorCelula(){
		return true;
	}

	@Override
	public boolean mostraFlags(){
		return true;
	}
}
