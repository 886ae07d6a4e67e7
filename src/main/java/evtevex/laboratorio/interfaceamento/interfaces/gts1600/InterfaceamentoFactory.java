/*
 * Registers GTS 1600 with the interfacing framework. It builds a GTS1600 bound to the given parent
 * frame and names it. It returns null for both request strings and 3 as communication type, and
 * points serial help to a bundled HTML resource path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gts1600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new GTS1600(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "GTS 1600";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/gts1600.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
