/*
 * Supplies this instrument's interface window, bound to the given frame, along with its display
 * name and help page. Both requisition texts are null and the communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab248;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new RapidLab248(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "RapidLib 248";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/rapidlab248.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
