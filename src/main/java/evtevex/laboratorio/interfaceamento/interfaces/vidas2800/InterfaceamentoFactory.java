/*
 * Registers the Vida S2800 option: it builds a VidaS2800 tied to the given parent frame and
 * supplies its display name, the classpath location of its help page, and a communication type
 * code of 3. Both request getters return null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas2800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new VidaS2800(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Vida S2800";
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
		return "/evtevex/laboratorio/interfaceamento/ajuda/vidas2800.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}
}
