/*
 * Registers the XI-921 interface. It creates the XI921 for a parent frame, reports the name
 * "XI-921" and the classpath path of an HTML page as serial info, and returns null for both
 * request-message texts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xi921;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	protected static final String NOME_INTERFACE = "XI-921";
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new XI921(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return NOME_INTERFACE;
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/xi921.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
