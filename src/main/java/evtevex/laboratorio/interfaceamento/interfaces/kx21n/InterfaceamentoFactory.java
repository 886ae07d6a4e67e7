/*
 * Supplies the KX-21N entry for the interfacing framework: it builds a Kx21N bound to the given
 * parent frame, names it, points to a bundled HTML help page for the serial settings, and returns
 * null for both request-send and request-return settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.kx21n;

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
		return new Kx21N(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "KX-21N";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {		
		return "/evtevex/laboratorio/interfaceamento/ajuda/kx21n.html";
	}

	@Override
	public int getTipoComunicacao() {	
		return 0;
	}
	
}
