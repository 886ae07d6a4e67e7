/*
 * Registers the analyzer under the name "Humastar 300" and creates a Humastar300 for a given
 * frame. It reports no request or return text, an empty serial info string and communication type
 * 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	public String getEnvioRequisicao() {
		return null;
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame frame) {
		return new Humastar300(frame);
	}

	public String getNomeInterfaceamento() {
		return "Humastar 300";
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		return "";
	}

	public int getTipoComunicacao() {
		return 0;
	}
	
}
