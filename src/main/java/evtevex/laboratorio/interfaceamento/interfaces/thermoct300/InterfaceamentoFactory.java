/*
 * Factory for the "Thermo CT 300" interface: it creates a ThermoCT300 bound to the parent window
 * and supplies the display name, the help page resource path and communication type code 3, with a
 * null request send string and an empty return string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.thermoct300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new ThermoCT300( parent );
	}

	public String getNomeInterfaceamento() {
		return "Thermo CT 300";
	}

	public String getEnvioRequisicao() {
		return null;
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/thermoct300.html";
	}

	public int getTipoComunicacao() {
		return 3;
	}
}
