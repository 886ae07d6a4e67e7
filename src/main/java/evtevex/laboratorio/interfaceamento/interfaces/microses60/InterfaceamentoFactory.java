/*
 * Factory that builds a MicrosES60 interface for a given parent window and names it "Micros ES60".
 * The request send and return values and the serial info are null, and the communication type is
 * 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.microses60;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame pai) {
		return new MicrosES60(pai);
	}

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Micros ES60";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

	@Override
	public String getSerialInfo() {
		return null;
	}
	
}
