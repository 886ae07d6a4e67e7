/*
 * Creates BF6900 instances for a parent frame and reports the device name from the same constant.
 * It also returns null for both request strings, a classpath help page, and communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bf6900;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BF6900(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return BF6900.BF_6900;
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/bf6900.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}
}
