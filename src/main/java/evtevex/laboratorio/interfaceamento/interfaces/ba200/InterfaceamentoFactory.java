/*
 * Creates the BA200 screen for a parent frame and reports this instrument's name, the resource
 * path of its HTML help page and its communication type. Both request-query getters return null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ba200;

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
		return new BA200(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "BA 200";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/ba200.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
