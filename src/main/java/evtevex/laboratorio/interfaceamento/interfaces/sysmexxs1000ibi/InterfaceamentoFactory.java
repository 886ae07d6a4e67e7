/*
 * Registers the XS1000i bidirectional interface: it reports communication type 0, a help page and
 * a display name, and creates a new SysmexXS1000iBi tied to the given window on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	public int getTipoComunicacao() {
		return 0;
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxs1000ibi.html";
	}

	public String getEnvioRequisicao() {
		return null;
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getNomeInterfaceamento() {
		return "Sysmex XS1000i Bidirecional";
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new SysmexXS1000iBi(parent);
	}
}
