/*
 * Screen for the analyser built on AbstractInterfaceamento. It supplies the default not-sent,
 * pending and ready tabs plus an exceptions tab, turns off automatic sending, exception search and
 * both counters, and turns on flag display.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uritbh70p;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import javax.swing.JFrame;

public class UritBH70P extends AbstractInterfaceamento {

	protected static final String URIT_BH_70P = "Urit BH-70P";

	public UritBH70P(JFrame parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return URIT_BH_70P;
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		// Built on the first call and kept in the inherited field, so later calls return the same
		// panel.
		if (Funcoes.objectIsNull(examesNaoEnviados)) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		// Same lazy creation as the not-sent tab: built on the first call and reused after that.
		if (Funcoes.objectIsNull(examesPendentes)) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		// Same lazy creation as the other default tabs: built on the first call and reused after
		// that.
		if (Funcoes.objectIsNull(examesProntos)) {
			examesProntos = new AbaDefaultProntos(parent, this);
		}
		return examesProntos;
	}
	
	@Override
	protected AbaExcecoes getAbaExcecoes() {
		// Unlike the other tabs, a new exceptions panel is built on every call.
		return new AbaExcecoes(parent, this);
	}

	@Override
	public boolean isAutoEnvio() {
		// Results are not sent on their own; sending is left to the user.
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
