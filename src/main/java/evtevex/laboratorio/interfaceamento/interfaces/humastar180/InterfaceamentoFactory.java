/*
 * Registers the Humastar 180: it creates Humastar180 screens and names the interface. It returns
 * communication type 0, empty serial info, and null for both request settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar180;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Humastar180(parent);
	}

	public String getNomeInterfaceamento() {
		return "Humastar 180";
	}

	public String getEnvioRequisicao() {
		return null;
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		return "";
	}

	public int getTipoComunicacao() {
		return 0;
	}
}
