/*
 * Factory for DimensionXpanPlus that keeps the instance it last created and reads the display name
 * from it. The request strings are null, the communication type is 0, and the help page is a fixed
 * resource path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dimensionxpanplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

	/**
	 * Null until getInterfaceamento runs; getNomeInterfaceamento reads the name from it, so it
	 * must come after.
	 */
	private DimensionXpanPlus dimension;
	
	public InterfaceamentoFactory() {}
	
	/**
	 * Each call replaces the stored instance, so the name comes from the latest one.
	 */
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		dimension = new DimensionXpanPlus(parent);
		return dimension;
	}

	public String getNomeInterfaceamento() {
		return dimension.getName();
	}

	public String getEnvioRequisicao() {
		return null; 
	}

	public String getRetornoRequisicao() {
		return null; 
	}

	public String getSerialInfo() {
		return("/evtevex/laboratorio/interfaceamento/ajuda/dimensionxpanplus.html"); 
	}
	
	public int getTipoComunicacao() {
		return 0; 
	}
}
