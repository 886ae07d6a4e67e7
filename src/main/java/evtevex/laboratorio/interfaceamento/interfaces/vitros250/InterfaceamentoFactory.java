/*
 * Registers the Vitros 250 interface. It builds a Vitros250 bound to the parent frame and supplies
 * its display name and help page path. It returns null for request send and return, and 0 as
 * communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros250;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {



	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		
		return new Vitros250(parent);
	}

	public String getNomeInterfaceamento() {
		
		return "Vitros 250";
	}

	public String getEnvioRequisicao() {
		
		return null;
	}

	public String getRetornoRequisicao() {
		
		return null;
	}

	public String getSerialInfo() {
		
		return "/evtevex/laboratorio/interfaceamento/ajuda/vitros250.html";
	}

	public int getTipoComunicacao() {
		
		return 0;
	}

}
