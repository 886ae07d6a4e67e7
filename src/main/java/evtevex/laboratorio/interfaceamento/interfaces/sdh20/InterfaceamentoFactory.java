/*
 * Builds the SDH-20 equipment interface for a parent window and supplies its fixed metadata:
 * display name, help page resource path and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sdh20;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {		
		return new Sdh20(parent);
	}

	public String getNomeInterfaceamento() {		
		return "SDH-20";
	}

	/**
	 * Returns null here, while the reply getter returns an empty string, so callers must handle
	 * both.
	 */
	public String getEnvioRequisicao() {
		return null;
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {		
		return "/evtevex/laboratorio/interfaceamento/ajuda/sdh20.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}

}
