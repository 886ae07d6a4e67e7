/*
 * Supplies the Start Max integration: it creates the StartMax interface for a parent frame and
 * reports its display name, help resource and communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.startmax;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

	@Override
	public String getEnvioRequisicao() {
		// Both request methods return an empty string.
		return "";
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new StartMax(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Start Max";
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		// Classpath location of the HTML help page.
		return "/evtevex/laboratorio/interfaceamento/ajuda/startmax.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
