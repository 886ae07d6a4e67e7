package evtevex.laboratorio.interfaceamento.interfaces.bc20s;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Classe responsavel por instanciar a classe que ira fazer a comunicacao
 * com o instrumento para realizar todo o processo de interfaceamento
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	/**
	 * Each call builds a new BC20S tied to the given parent window.
	 */
	public AbstractInterfaceamento getInterfaceamento(JFrame parent){
		return new BC20S(parent);
	}

	public String getNomeInterfaceamento() {
		return "BC-20S";
	}

	/**
	 * Null for both requisition sending and result return.
	 */
	public String getEnvioRequisicao() {
		return null;
	}

	public String getRetornoRequisicao() {
		return null;
	}

	public String getSerialInfo() {
		// Classpath resource of this instrument's help page.
		return "/evtevex/laboratorio/interfaceamento/ajuda/bc20s.html";
	}
	
	public int getTipoComunicacao() {
	    return 3;
	}
}
