/*
 * A factory that creates an Advia1200 on the given frame and reports its name; the request and
 * serial strings it returns are empty and the communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Advia1200(parent);
	}

	public String getNomeInterfaceamento() {
		return "Advia 1200";
	}

	public String getEnvioRequisicao() {
		return "";
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
		return "";
	}

	public int getTipoComunicacao() {
		return 0;
	}

}
