/*
 * Factory that returns a new DimensionRxL for a parent frame and gives its display name and help
 * page resource path; both request strings are null and the communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dimensionrxl;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	public String getEnvioRequisicao() {
		return null;
	}

	/**
	 * Nothing is stored, so each call yields an independent instance.
	 */
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new DimensionRxL(parent);
	}

	public String getNomeInterfaceamento() {
		return "Dimension RxL";
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/dimensionrxl.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}

}
