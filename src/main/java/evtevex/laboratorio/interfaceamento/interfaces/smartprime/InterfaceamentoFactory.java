package evtevex.laboratorio.interfaceamento.interfaces.smartprime;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Registers the Smart Prime interface (ASTM over the serial port). It has no request send or
 * return text, and its help page is smartprime.html.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new SmartPrime(parent);
	}

	public String getNomeInterfaceamento() {
		return "Smart Prime";
	}

	public String getEnvioRequisicao() {
		return "";
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/smartprime.html";
	}

	public int getTipoComunicacao() {
		return TIPO_SERIAL;
	}
}
