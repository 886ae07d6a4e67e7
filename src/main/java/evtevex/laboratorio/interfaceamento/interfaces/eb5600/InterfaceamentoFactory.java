/*
 * Builds the EB5600 interfacing for a given parent window and describes it to callers. It gives
 * the display name EB5600, the help page at the eb5600.html resource path and communication type
 * 3. Both the request-send and the request-return values are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new EB5600(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "EB5600";
	}

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/eb5600.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}
}
