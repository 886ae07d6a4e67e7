/*
 * Registers the Vitros 350 interface. It builds a Vitros350 bound to the parent frame and supplies
 * its display name and help page path. It returns null for request send and return, and 0 as
 * communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros350;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {



	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		
		return new Vitros350(parent);
	}

	public String getNomeInterfaceamento() {
		
		return "Vitros 350";
	}

	public String getEnvioRequisicao() {
		
		return null;
	}

	public String getRetornoRequisicao() {
		
		return null;
	}

	public String getSerialInfo() {
		
		return "/evtevex/laboratorio/interfaceamento/ajuda/vitros350.html";
	}

	public int getTipoComunicacao() {
		
		return 0;
	}

}
