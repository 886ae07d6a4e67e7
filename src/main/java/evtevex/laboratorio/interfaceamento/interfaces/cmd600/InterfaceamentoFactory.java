/*
 * Plugs this analyzer into the generic interfacing framework: it builds a CMD600 for the given
 * parent frame, supplies its name, help page path and communication type 3, and returns null for
 * both request strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cmd600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento (JFrame parent) {
		return new CMD600(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "CMD 600";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/cmd600.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
