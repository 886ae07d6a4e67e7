/*
 * Registers the Urit BH-5390, hyphenated, with its display name, help page path and communication
 * type. It returns null for both requisition strings and creates a new UritBH5390 bound to the
 * given frame on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uritbh5390;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new UritBH5390(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Urit BH-5390";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/uritbh5390.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
