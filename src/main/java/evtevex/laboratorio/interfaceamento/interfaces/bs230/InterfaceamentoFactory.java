/*
 * Exposes the BS 230 to the interfacing framework by constructing a BS230 for the given frame and
 * reporting the same "BS 230" name it uses, with no request strings and communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs230;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public InterfaceamentoFactory() {
	}

	public String getEnvioRequisicao() {
		return null;
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BS230(parent);
	}

	public String getNomeInterfaceamento() {
		return "BS 230";
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		// Classpath path of an HTML help page, where the BS-200 factory returns null instead.
		return "/evtevex/laboratorio/interfaceamento/ajuda/bs230.html";
	}

	public int getTipoComunicacao() {
		return 3;
	}
}
