/*
 * Defines the Urit BH 5100 analyser screen using the stock tabs, with every feature flag off. The
 * not-sent, pending and ready tabs are created on first request, when Funcoes.objectIsNull reports
 * the field empty, and the same instance is returned after that. The exceptions tab is instead
 * built anew on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uritbh5100;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import javax.swing.JFrame;

public class UritBH5100 extends AbstractInterfaceamento {

	/**
	 * Returned by getName; it matches the name the factory in this package shows.
	 */
	protected static final String URIT_BH_5100 = "Urit BH 5100";

	public UritBH5100(JFrame parent) {
		super(parent);
	}

	@Override
	public PanelAbaAbstrata getAbaNaoEnviados() {
		if (Funcoes.objectIsNull(examesNaoEnviados)) {
			examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
		}
		return examesNaoEnviados;
	}

	@Override
	public PanelAbaAbstrata getAbaPendentes() {
		if (Funcoes.objectIsNull(examesPendentes)) {
			examesPendentes = new AbaDefaultPendentes(parent, this);
		}
		return examesPendentes;
	}

	@Override
	public PanelAbaAbstrata getAbaProntos() {
		if (Funcoes.objectIsNull(examesProntos)) {
			examesProntos = new AbaDefaultProntos(parent, this);
		}
		return examesProntos;
	}

	@Override
	protected AbaExcecoes getAbaExcecoes() {
		return new AbaExcecoes(parent, this);
	}

	@Override
	public String getName() {
		return URIT_BH_5100;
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
