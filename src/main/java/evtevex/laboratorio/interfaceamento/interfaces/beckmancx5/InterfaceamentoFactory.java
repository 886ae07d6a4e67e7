/*
 * Produces BeckmanCx5 interfacing instances bound to a parent window, along with the display name,
 * the classpath location of the help page and fixed values for the request and communication
 * settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BeckmanCx5(parent);
	}

	public String getNomeInterfaceamento() {
		return "Beckman CX5";
	}

	public String getEnvioRequisicao() {
		return null;
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/beckmancx.html";
	}
	
	public int getTipoComunicacao() {
		return 0;
	}

}
