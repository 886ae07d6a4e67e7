/*
 * Lets the interfacing framework create a TosohHlc723RP for a parent window and report its display
 * name, help page path and communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.tosohhlc723RP;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new TosohHlc723RP(parent);
	}

	public String getNomeInterfaceamento() {
		return "Tosoh HLC-723RP";
	}

	public String getEnvioRequisicao() {
		// Returns null for both requisition formats.
		return null;
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/tosohhlc723RP.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}
}
