package evtevex.laboratorio.interfaceamento.interfaces.aa7000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Registers this equipment: builds AA7000 panels, names it, and points to its help page.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public String getEnvioRequisicao() {
		return "";
	}

	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new AA7000(parent);
	}

	public String getNomeInterfaceamento() {
		return "Shimadzu AA-7000";
	}

	public String getRetornoRequisicao() {
		return "";
	}

	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/aa7000.html";
	}
	
	public int getTipoComunicacao(){
		// The communication type is fixed at 1.
		return 1;
	}	
	
}
