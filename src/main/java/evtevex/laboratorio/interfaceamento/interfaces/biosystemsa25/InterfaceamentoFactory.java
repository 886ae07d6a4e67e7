/*
 * Registers the BioSystems A25 file interface: it gives the display name, the help page resource
 * and communication type 1, creates BioSystemsA25 for a parent window, and returns empty request
 * send and return strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	@Override
	public String getEnvioRequisicao() {
		return "";
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {

		return new BioSystemsA25(parent);
	}

	@Override
	public String getNomeInterfaceamento() {

		return "BioSystems A25";
	}

	@Override
	public String getRetornoRequisicao() {

		return "";
	}

	@Override
	public String getSerialInfo() {

		return "/evtevex/laboratorio/interfaceamento/ajuda/biosystemsa25.html";
	}

	@Override
	public int getTipoComunicacao() {

		return 1;

	}
}
