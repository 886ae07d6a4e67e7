/*
 * Adds one editable setting, parametroAnalise with a default of 999, to the configuration XML that
 * the parent class writes and reads back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexca500;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao{
	
	private final String 
		PARAMETRO_ANALISE = "parametroAnalise";
	
	private String 
		parametroAnalise = "999";

	
	/**
	 * Appends a variavel element with the name, the current value and the EDIT type after the
	 * parent's XML; if the builder throws, the stack trace is printed and only the parent's XML is
	 * returned, so the setting is dropped from the output.
	 */
	public String getXmlVariaveis(){
		String xmlBase = super.getXmlVariaveis();
		try{
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", PARAMETRO_ANALISE);
			xml.escrever("valor", getParametroAnalise());
			xml.escrever("tipo", EDIT);
			xml.fechar("variavel");
			return xmlBase + xml.getXML();
		}catch(XMLStringBuilderException e){
			e.printStackTrace();
			return xmlBase;
		}
	}
	
	/**
	 * Picks this setting out of the variavel entries by a case-insensitive name match, then lets
	 * the parent read the same XML; if no entry matches, the current value is kept.
	 */
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String s : variaveis) {
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");
			if(nome.equalsIgnoreCase(PARAMETRO_ANALISE)) setParametroAnalise(valor);
		}
		super.setXmlVariaveis(xml);
	}

	public void setParametroAnalise(String parametroAnalise) {
		this.parametroAnalise = parametroAnalise;
	}

	public String getParametroAnalise() {
		return parametroAnalise;
	}
	
	public String getNomeVariavel(String variavel) {
		if(variavel.equalsIgnoreCase(PARAMETRO_ANALISE)) return "Parâmetro de análise";
		return super.getNomeVariavel(variavel);
	}
}
