/*
 * Registers this analyser: it builds an ErbaXL200 for a parent frame and reports the display name,
 * communication type 3 and the classpath path of its serial help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.erbaxl200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new ErbaXL200(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "Erba XL 200";
	}
	
	/**
	 * Both request getters return null, so this factory supplies no send or return request path.
	 */
	@Override
	public String getEnvioRequisicao(){
		return null;
	}
	
	@Override
	public String getRetornoRequisicao(){
		return null;
	}
	
	@Override
	public int getTipoComunicacao() {
		return 3;
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/erbaxl200.html";
	}
}
