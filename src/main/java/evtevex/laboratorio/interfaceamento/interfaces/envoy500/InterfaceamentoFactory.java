package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
		return new Envoy500(jFrame);
	}

	public String getNomeInterfaceamento() {
		return "Envoy 500";
	}

	/**
	 * @return instruções de envio da requisição
	 */
	public String getEnvioRequisicao() {
		// Both instruction texts are empty for this equipment.
		return "";
	}

	/**
	 * @return instruções de retorno da requisição
	 */
	public String getRetornoRequisicao() {
		return "";
	}			

	public String getSerialInfo() {
		// Classpath location of the help page for this interface.
		return "/evtevex/laboratorio/interfaceamento/ajuda/envoy500.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}
}
