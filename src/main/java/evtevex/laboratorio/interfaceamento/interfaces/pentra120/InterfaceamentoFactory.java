/*
 * Factory that builds a Pentra120 for the given parent frame and supplies its display name, help
 * resource path and communication type. It has no sample request (null) and returns an empty
 * return text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra120;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Pentra120(parent);
	}
	
	@Override
	public String getNomeInterfaceamento() {
		return "Horiba Pentra 120";
	}
	
	@Override
	public String getEnvioRequisicao() {
		return null;
	}
	
	@Override
	public String getRetornoRequisicao() {
		return "";
	}
	
	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/pentra120.html";
	}
	
	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
