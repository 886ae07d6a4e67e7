/*
 * Adds one boolean option, gravarRack, to the inherited interface configuration and carries it
 * through the variable XML. getXmlVariaveis appends a variavel element to the base XML with nome,
 * valor "1" or "0", tipo CHECK and a tooltip. setXmlVariaveis reads that element back before
 * passing the whole text to the parent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc3000;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	/**
	 * Stays false until a loaded XML or a setter call turns it on.
	 */
	private boolean gravarRack = false;

	/**
	 * Key matched case-insensitively when reading the XML and when naming variables.
	 */
	private String GRAVAR_RACK = "gravarRack";
	
	@Override
	public String getXmlVariaveis() {
		String xmlBase = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", GRAVAR_RACK);
			xml.escrever("valor", getGravarRack() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.escrever("toolTipText", "Grava o código da rack utilizando a configuração da etiqueta com o tamanho de dígitos da filial + 8 da requisição");
			xml.fechar("variavel");
			
			return (xmlBase + xml.getXML());
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
			return xmlBase;
		}
	}
	
	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String variavel : variaveis) {
			String nome = StringUtil.getValor(variavel, "nome");
			StringUtil.getValor(variavel, "valor");
			if (nome.equalsIgnoreCase(GRAVAR_RACK)) {
				// Any valor other than "1" turns the option off.
				setGravarRack(StringUtil.getValor(variavel, "valor").equalsIgnoreCase("1"));
			}
		}
		super.setXmlVariaveis(xml);
	}
	
	@Override
	public String getNomeVariavel(String variavel) {
		if (variavel.equalsIgnoreCase(GRAVAR_RACK)) {
			return "Gravar rack no auto-envio" ;
		}
		return super.getNomeVariavel(variavel);
	}

	public boolean getGravarRack() {
		return gravarRack;
	}

	public void setGravarRack(boolean gravarRack) {
		this.gravarRack = gravarRack;
	}
}
