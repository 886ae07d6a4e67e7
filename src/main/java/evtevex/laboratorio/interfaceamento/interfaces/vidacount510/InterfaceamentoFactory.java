/*
 * Supplies the VIDACOUNT510 interface to the application. getInterfaceamento builds a new
 * Vidacount510 on the given frame at each call, and the other methods return fixed metadata: a
 * display name, a help page resource path and a communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount510;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {

		return new Vidacount510(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "VIDACOUNT510";
	}

	/**
	 * Neither requisicao method supplies text; both return null.
	 */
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

		return "/evtevex/laboratorio/interfaceamento/ajuda/VIDACOUNT510.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
