/*
 * Supplies the Vitros 3600 interfacing to the shared framework: it builds a Vitros3600 screen
 * bound to the given frame and reports its display name, its help page path and communication type
 * 3, with a null request-sending string and an empty return string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros3600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Fabrica de interfaceamento modelos Vitros
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Vitros3600(parent);
	}

	public String getNomeInterfaceamento() {
		return "Vitros 3600";
	}

	public String getEnvioRequisicao() {
		return null;
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/vitros3600.html";
	}

	public int getTipoComunicacao() {
		return 3;
	}
}
