/*
 * Factory that plugs this interface into the interfacing framework: getInterfaceamento builds a
 * DT200 bound to the open window, and the other methods return fixed settings: communication type
 * 3, a display name, a classpath help page for serial setup, and null for both request values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dt200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame janelaAberta) {
		return new DT200(janelaAberta);
	}

	@Override
	public int getTipoComunicacao() {
		return 3;
	}

	@Override
	public String getEnvioRequisicao() {
		return null;
	}

	@Override
	public String getNomeInterfaceamento() {
		return "DT 200";
	}

	@Override
	public String getRetornoRequisicao() {
		return null;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/dt200.html";
	}
}
