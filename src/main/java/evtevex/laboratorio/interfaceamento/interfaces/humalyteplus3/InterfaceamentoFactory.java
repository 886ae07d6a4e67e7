/*
 * Registers the HumalytePlus3 interface under the name HumalytePlus3: it creates the HumalytePlus3
 * equipment object for a parent window, points to the bundled HTML help page, returns null from
 * both requisition getters and reports communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus3;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	protected static final String NOME_INTERFACE = "HumalytePlus3";
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new HumalytePlus3(parent);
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/humalyteplus3.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

}
