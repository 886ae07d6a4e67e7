/*
 * Factory that names the BA 400 integration, creates BA400 screens for a given frame and reports
 * its help resource and communication settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ba400;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements
		AbstractInterfaceamentoFactory {

	/**
	 * Returns null for both the request and the return strings.
	 */
	public String getEnvioRequisicao() {
		return null;
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new BA400(parent);
	}

	public String getNomeInterfaceamento() {
		return "BA 400";
	}

	public String getRetornoRequisicao() {
		return null;
	}

	/**
	 * Classpath path of the help HTML page for this analyzer.
	 */
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/ba400.html";
	}

	public int getTipoComunicacao() {
		return 3;
	}

}
