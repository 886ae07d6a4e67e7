/*
 * Factory for the "Test 1" interface: it creates a Test1 bound to the parent window and supplies
 * the display name, the help page resource path, communication type code 0 and empty strings for
 * both request strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.test1;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Test1( parent );
	}

	public String getNomeInterfaceamento() {
		return "Test 1";
	}

	public String getEnvioRequisicao() {
		return "";
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/test1.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}
}
