/*
 * Hands out HemabioIIIVet modules with their fixed metadata: the Vet display name, the classpath
 * path of the hemabioiiivet.html help page and communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemabioiiivet;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	/**
	 * Both request strings are null for this module.
	 */
	@Override
	public String getEnvioRequisicao() {
		return null;
	}
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new HemabioIIIVet(parent);
	}
	
	@Override
	public String getNomeInterfaceamento() {
		return HemabioIIIVet.HEMABIO_III_VET;
	}
	
	@Override
	public String getRetornoRequisicao() {
		return null;
	}
	
	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/hemabioiiivet.html";
	}
	
	@Override
	public int getTipoComunicacao() {
		return 3;
	}
}
