/*
 * Exposes the BS-200 to the interfacing framework by constructing a BS200 for a given frame and
 * reporting the same "BS-200" name it uses, with no request strings, no serial info and
 * communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs200.remover;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public String getEnvioRequisicao() {
		return null;
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BS200(parent);
	}

	public String getNomeInterfaceamento() {
		return "BS-200";
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		return null;

	}

	public int getTipoComunicacao() {
		return 3;
	}

}
