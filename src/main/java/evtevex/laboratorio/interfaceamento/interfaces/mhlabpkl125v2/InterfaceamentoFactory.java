/*
 * Registers the MH-Lab PKL125 interface with fixed answers: its display name, an HTML page path,
 * communication type 3, and null for both request texts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125v2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		// Builds a new MhlabPkl125V2 on every call, so no instance is shared through the factory.
		return new MhlabPkl125V2(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return "MH-Lab PKL125";
	}

	@Override
	public String getEnvioRequisicao() {
		return null;
	}       

	@Override
	public String getRetornoRequisicao() {
		return null;
	}
	  
	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/mhlabpkl125.html";
	}
	
	@Override
	public int getTipoComunicacao(){
		return 3;
	}
}
