/*
 * Registers the Audmax Evolution interface. getInterfaceamento builds an AudmaxEvolution bound to
 * the given window, under the same name that AudmaxEvolution.getName returns. It also gives a help
 * page path and communication type 0, and returns null for both request strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmaxevolution;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new evtevex.laboratorio.interfaceamento.interfaces.audmaxevolution.AudmaxEvolution(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Audmax Evolution";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/audmaxevolution.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

}
