/*
 * Registers the analyser interface. It creates the UritBH70P screen for a parent window, gives the
 * display name and help page path, returns null for both request getters and a fixed communication
 * type code of 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uritbh70p;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new UritBH70P(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Urit BH-70P";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/uritbh70p.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

}
