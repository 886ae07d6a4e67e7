/*
 * Factory that tells the framework how to build and describe the Sebia Electrophoresis interface.
 * It creates Sebia instances, gives the interface name and a classpath help page, and returns
 * empty request and return strings with communication type 1.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sebia;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{
	
	public InterfaceamentoFactory(){}

	@Override
	public String getEnvioRequisicao() {
		return "";
	}

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Sebia(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Sebia Electrophoresis";
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		// Classpath location of the HTML help page for this interface.
		return "/evtevex/laboratorio/interfaceamento/ajuda/sebia/sebia.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 1;
	}

}
