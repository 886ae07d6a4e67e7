/*
 * Registers the interface: builds an Abl80Flex bound to the given parent frame and reports its
 * display name and fixed communication settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.abl80flex;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Abl80Flex(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "ABL80 Flex";
	}

	/**
	 * The request-sending text is null here, while the return text and serial info are empty
	 * strings.
	 */
	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		return "";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
