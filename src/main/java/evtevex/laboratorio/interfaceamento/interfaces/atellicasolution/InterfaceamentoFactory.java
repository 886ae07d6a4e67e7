/*
 * Factory for this interface: it reports the display name, communication type, empty request
 * strings and a classpath help page, and builds an AtellicaSolution for a given parent frame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.atellicasolution;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Atellica Solution Siemens
 * 
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public String getNomeInterfaceamento() {
		return "Atellica Solution";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

	@Override
	public String getEnvioRequisicao() {
		return "";
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/miura.html";
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		// Each call gives a separate instance whose tab fields start unset.
		return new AtellicaSolution(parent);
	}
}
