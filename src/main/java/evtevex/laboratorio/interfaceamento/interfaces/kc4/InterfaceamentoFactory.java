/*
 * Supplies the Kc4 interface: getInterfaceamento builds a Kc4 on the given parent window, and the
 * other getters give its display name, null request send and return strings, communication type 0
 * and its help page path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.kc4;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Kc4(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "KC4";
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
	public int getTipoComunicacao() {
		return 0;
	}
	
	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/kc4.html";
	}
}
