/*
 * Factory that creates BC5150 screens under the name "BC 5150", with communication type 4, both
 * request strings null and a help page under the evtevex ajuda folder.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5150;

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
		return new BC5150(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "BC 5150";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/bc5150.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 4;
	}

	/**
	 * Always true, the same answer BC5150.mostraFlags gives.
	 */
	public boolean mostraFlags() {
		return true;
	}

}
