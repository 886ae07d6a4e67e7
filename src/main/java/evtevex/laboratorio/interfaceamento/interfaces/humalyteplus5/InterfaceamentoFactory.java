/*
 * Factory that creates the HumalytePlus5 interfacing for a parent frame. It gives the interface
 * name and the classpath help page shown for serial setup. It returns null for requisition send
 * and return formats and 0 as the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus5;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new HumalytePlus5(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return NOME_INTERFACE;
	}
	/**
	 * Matches the name that HumalytePlus5.getName returns.
	 */
	protected final static String NOME_INTERFACE = "HumalytePlus5";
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
		return  "/evtevex/laboratorio/interfaceamento/ajuda/HumalytePlus5.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

}
