package evtevex.laboratorio.interfaceamento.interfaces.bc5000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Builds BC5000 screens. Both request strings are null, and the help page path starts at the root
 * of the evtevex package tree.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BC5000(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "BC 5000";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/bc5000.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 4;
	}

}
