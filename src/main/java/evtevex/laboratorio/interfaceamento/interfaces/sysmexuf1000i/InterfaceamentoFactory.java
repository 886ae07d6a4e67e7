/*
 * Factory that the interfacing framework uses to create and describe the Sysmex UF1000i
 * integration: display name, help page path, communication type and the SysmexUF1000i instance.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexuf1000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public String getEnvioRequisicao() {
		// Returns null, so no request-sending text is supplied for this analyser.
		return null;
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new SysmexUF1000i(parent);
	}

	public String getNomeInterfaceamento() {
		return "Sysmex UF1000i";
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		// Classpath location of the help page shown for this integration.
		return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexuf1000i.html";
	}

	public int getTipoComunicacao() {
		return 3;
	}

}
