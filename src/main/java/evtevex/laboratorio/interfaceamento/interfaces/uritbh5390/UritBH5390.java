/*
 * Defines the Urit BH-5390 analyser screen using the stock tabs, with every feature flag off. The
 * not-sent, pending and ready tabs are built only when Funcoes.objectIsNull reports the field
 * empty, then reused on later calls. The exceptions tab is recreated on every call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uritbh5390;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import javax.swing.JFrame;

public class UritBH5390 extends AbstractInterfaceamento {

	public UritBH5390(JFrame parent) {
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
		// The name is a literal here and equals the factory's display name, so the two must be
		// changed together.
		return "Urit BH-5390";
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
