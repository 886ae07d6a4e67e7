/*
 * Supplies the Miura 200 interfacing: it builds a Miura200 for the given window and reports the
 * display name "Miura", a help page resource, communication type 3, and empty request send and
 * return settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public String getEnvioRequisicao() {
		return "";
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Miura200(parent);
	}

	public String getNomeInterfaceamento() {
		return "Miura";
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
	    return "/evtevex/laboratorio/interfaceamento/ajuda/miura200.html"; 
	}

	public int getTipoComunicacao() {
		return 3;
	}

}
