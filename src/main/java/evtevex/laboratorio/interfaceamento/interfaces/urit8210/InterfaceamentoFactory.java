/*
 * Registers the Urit 8210 under the display name "Urit 8210" and points to its HTML help page. It
 * returns null for both requisition strings and builds a new Urit8210 bound to the given frame on
 * each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8210;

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
	   return new Urit8210(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Urit 8210";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/urit8210.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
