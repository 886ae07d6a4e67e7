/*
 * Exposes the BS-240 PRO to the interfacing framework by constructing a BS240 for the given frame
 * and reporting the same name it uses, with communication type 3 and no request strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs240pro;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public InterfaceamentoFactory() {
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BS240(parent);
	}

	public String getNomeInterfaceamento() {
		return "BS-240 PRO";
	}

	public String getEnvioRequisicao() {
		return null;
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		// Classpath path of this analyzer's HTML help page.
		return "/evtevex/laboratorio/interfaceamento/ajuda/bs240pro.html";
	}

	public int getTipoComunicacao() {
		return 3;
	}
}
