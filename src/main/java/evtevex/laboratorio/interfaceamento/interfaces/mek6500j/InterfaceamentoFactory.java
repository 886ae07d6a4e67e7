/*
 * Factory for the Mek - 6500J interface. It builds a Mek6500J bound to the parent frame, gives its
 * display name and help page resource path, returns null for request send and return, and reports
 * communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek6500j;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Mek6500J(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Mek - 6500J";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/mek6500J.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

}
