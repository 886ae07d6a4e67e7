/*
 * Registers the socket variant of the XS1000i interface: it reports communication type 3, a help
 * page path and a display name, and builds a new SysmexXS1000iSocket for the given window on each
 * call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000iSocket;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	public int getTipoComunicacao() {
		// This differs from the 0 returned by the sysmexxs1000ibi factory.
		return 3;
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxs1000iSocket.html";
	}

	public String getEnvioRequisicao() {
		// No request send or return text is supplied; both getters return null.
		return null;
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getNomeInterfaceamento() {
		return "Sysmex XS1000i Sockect Bidirecional";
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new SysmexXS1000iSocket(parent);
	}
}
