/*
 * Registers the Bactec interface under that display name and creates a Bactec instance bound to
 * the given parent window.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bactec;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public String getEnvioRequisicao() {
		// No request send or return value is defined for this interface.
		return "";
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Bactec(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Bactec";
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		// Resource path of the Bactec help page, returned as the serial info.
		return "/evtevex/laboratorio/interfaceamento/ajuda/bactec.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

}
