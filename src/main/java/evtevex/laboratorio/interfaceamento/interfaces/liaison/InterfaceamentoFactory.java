/*
 * Registers this interface with the framework: it builds a Liasion window for the given parent
 * frame and supplies its display name. It returns null for the request and serial descriptors and
 * 0 as the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.liaison;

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
		return (AbstractInterfaceamento)new Liasion(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "DiaSorin SismexXS1000i";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return null;
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

}
