/*
 * Creates BC5150BD screens under the same name "BC 5150" as the serial factory, but with
 * communication type 6 and its own help page; both request strings are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5150bd;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BC5150BD(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "BC 5150";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/bc5150bd.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 6;
	}

}
