/*
 * Builds the opeRA interfacing for a parent window and reports its display name, the classpath
 * location of its serial help page and a fixed communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.opera;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * 
 * Fábrica para o interfaceamento do opera
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

	public String getEnvioRequisicao() {
		return null;
	}

	/**
	 * Each call creates a new Opera object; no instance is kept or reused.
	 */
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Opera(parent);
	}

	public String getNomeInterfaceamento() {
		return "opeRA Bayer";
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/opera.html";
	}

	public int getTipoComunicacao() {
		return 0;
	}

}
