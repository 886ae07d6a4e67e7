/*
 * Supplies the Mek - 9200 entry to the interfacing framework: a new Mek9200 window bound to the
 * given parent frame, its display name, a fixed communication type code and the classpath location
 * of its help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek9200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Mek9200(parent);
	}

	public String getNomeInterfaceamento() {
		return "Mek - 9200";
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/" +
				"mek9200.html";
	}

	public int getTipoComunicacao() {
		return 9;
	}
	
	public String getEnvioRequisicao() {
		return null;
	}


}
