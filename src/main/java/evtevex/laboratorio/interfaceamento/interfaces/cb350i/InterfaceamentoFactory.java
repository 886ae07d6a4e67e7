/*
 * Lets the interfacing framework build a CB350i instance and describe it by name, help page and
 * communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
		return new CB350i(jFrame);
	}

	public String getNomeInterfaceamento() {
		return "CB350i";
	}

	public String getEnvioRequisicao() {
		//formato não definido
		return "";
	}

	public String getRetornoRequisicao() {
		//formato não definido
		return "";
	}

	/**
	 * Returns a classpath path to an HTML help page, not actual serial settings.
	 */
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/cb350i.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}

}
