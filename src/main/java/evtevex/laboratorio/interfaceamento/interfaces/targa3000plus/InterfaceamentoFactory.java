/*
 * Plugs this equipment into the interfacing framework by creating a Targa3000Plus bound to the
 * given window. It also supplies the display name, the help page path and the communication type,
 * and returns empty request send and return instructions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000plus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
		return new Targa3000Plus(jFrame);
	}

	public String getNomeInterfaceamento() {
		return "Targa BT 3000 Plus";
	}

	/**
	 * @return instruções de envio da requisição
	 */
	public String getEnvioRequisicao() {
		return "";
	}

	/**
	 * @return instruções de retorno da requisição
	 */
	public String getRetornoRequisicao() {
		return "";
	}			

	public String getSerialInfo() {
		// Resource-style absolute path of the HTML help page for this equipment.
		return "/evtevex/laboratorio/interfaceamento/ajuda/targa3000plus.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}
}
