/*
 * Configures the Mek - 9200 interfacing window on top of AbstractInterfaceamento by answering its
 * feature switches with fixed values and by building its tab panels from the framework's default
 * tab classes. Each panel is tied to the parent frame held by the base class and to this instance,
 * so the tabs can call back into this interfacing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek9200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import javax.swing.JFrame;

public class Mek9200 extends AbstractInterfaceamento {

	public Mek9200(JFrame parent) {
		super(parent);
	}

	public boolean isAutoEnvio() {
		return false;
	}

	public boolean isContadorEnvio() {
		return false;
	}

	/**
	 * Of the switches here, only the cell counter and the flag display are on; automatic sending,
	 * the send counter and exception-aware exam search stay off.
	 */
	public boolean isContadorCelula() {
		return true;
	}

	public boolean mostraFlags() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#isPesquisaExamesComExcecao()
	 */
	public boolean isPesquisaExamesComExcecao() {
		return false;
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Each call builds a new panel rather than returning a cached one.
		AbaDefaultNaoEnviados aba = new AbaDefaultNaoEnviados(parent, this);
		return aba;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		return new AbaDefaultPendentes(parent, this);
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		return new AbaDefaultProntos(parent, this);
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamento#getAbaExcecoes()
	 */
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	public String getName() {
		return "Mek - 9200";
	}
	
	
}
