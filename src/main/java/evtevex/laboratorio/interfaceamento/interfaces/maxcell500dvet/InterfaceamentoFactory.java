/*
 * Registers the Maxcell 500D Vet interface with the interfacing framework. It builds a
 * Maxcell500Dvet for the given parent window and reports the shared name constant, a help page
 * resource path and a fixed communication type. Both request-format strings are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dvet;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Maxcell500Dvet(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return Maxcell500Dvet.MAXCELL_500D_VET;
	}

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/maxcell500Dvet.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
