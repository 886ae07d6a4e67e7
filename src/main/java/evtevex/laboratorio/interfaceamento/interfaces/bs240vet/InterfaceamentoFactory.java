/*
 * Registers the analyzer for the interfacing screen. It creates a BS240Vet for the given window
 * under the same name that BS240Vet.getName returns, points to a bundled help page and gives no
 * requisition send or return text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs240vet;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BS240Vet(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "BS-240VET";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/bs240vet.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}
}
