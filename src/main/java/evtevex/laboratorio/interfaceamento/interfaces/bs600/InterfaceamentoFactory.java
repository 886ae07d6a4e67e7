/*
 * Supplies the BS-600 interface to the generic loader: the screen, its display name, communication
 * type and help page path, with null for the request send and return values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		// A new screen is built on every call.
		return new BS600(parent);
	}
	
	@Override
	public String getNomeInterfaceamento() {
		return "BS 600";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/bs600.html";
	}

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

}
