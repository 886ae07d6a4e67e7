/*
 * Registers the Targa BT 3000 driver. On each call it returns a new Targa3000 bound to the owner
 * frame, and it also supplies the display name, the help page resource and the communication type,
 * with empty request send and return strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame owner) {
		return new Targa3000(owner);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Targa BT 3000";
	}

	@Override
	public String getEnvioRequisicao() {
		return "";
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/targa3000.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
