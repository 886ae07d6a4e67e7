/*
 * Registers the Mykov 240 interface: builds a Mykov240 window on the given parent frame, names it
 * with the shared constant and points to its help page resource.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov240;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Mykov240(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return Mykov240.MYKOV_240;
	}

	@Override
	public String getEnvioRequisicao() {
		// No request send or return text is defined for this device, so both getters return null.
		return null;
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/mykov240.html";
	}
	
	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
