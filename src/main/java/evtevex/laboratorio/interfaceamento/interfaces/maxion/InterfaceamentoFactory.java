/*
 * Registers the MaxIon interface with the interfacing framework. It builds a MaxIon for the parent
 * window and reports the name constant, empty request-format strings, a help page resource path
 * and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxion;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	public final static String NOME_INTERFACEAMENTO = "MaxBio Touch";
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new MaxIon(parent);
	}

	@Override
	public String getNomeInterfaceamento() {
		return NOME_INTERFACEAMENTO;
	}

	@Override
	public String getEnvioRequisicao() {
		// Both request-format strings are empty rather than null.
		return "";
	}

	@Override
	public String getRetornoRequisicao() {
		return "";
	}

	@Override
	public String getSerialInfo() {
		return "/evtevex/laboratorio/interfaceamento/ajuda/maglumi2000.html";
	}

	@Override
	public int getTipoComunicacao() {
		return 0;
	}

}
