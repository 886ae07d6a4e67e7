/*
 * Creates the CA430A interface bound to a parent frame and describes it with a display name, a
 * help page resource path and communication type 3; both the request send and return strings are
 * null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ca430a;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new CA430A(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "CA 430A";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/ca430a.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
