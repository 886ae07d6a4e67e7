/*
 * Lets the framework create the Dxh560 interface and read its name. Each call builds a new Dxh560,
 * the name comes from the same constant, and it returns null request strings, empty serial info
 * and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh560;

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
		return new Dxh560(parent);
	}
	@Override
	public String getNomeInterfaceamento() {
		return Dxh560.DXH_560;
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}
	@Override
	public String getSerialInfo() {
		return "";
	}
	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
