/*
 * Adds one setting, the date format (default dd/MM/yyyy), to the base equipment configuration. It
 * is written as an extra variavel entry appended after the base XML, read back from the same XML,
 * and then the full XML is passed on to the superclass.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx140;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	private String formatoData = "dd/MM/yyyy";
	private String FORMATO_DATA = "formatoData";
	
	public String getXmlVariaveis() {
		String xmlBase = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
				xml.escrever("nome",FORMATO_DATA);
				xml.escrever("valor", getFormatoData());
				xml.escrever("tipo", EDIT);
			xml.fechar("variavel");
			// Base variables come first, followed by the date-format entry of type EDIT.
			return xmlBase + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		return xmlBase;
	}
	
	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml,"variavel");
		for (String s : variaveis) {
			String nome  = StringUtil.getValor(s,"nome");
			StringUtil.getValor(s, "valor");
			// Variable names are compared case-insensitively; entries with other names are left to
			// the superclass.
			if (nome.equalsIgnoreCase(FORMATO_DATA)) {
				setFormatoData(StringUtil.getValor(s, "valor"));
			}
		}
		super.setXmlVariaveis(xml);
	}
	
	@Override
	public String getNomeVariavel(String variavel) {
		// Display label for the date-format variable; other names fall through to the superclass.
		if (variavel.equalsIgnoreCase(FORMATO_DATA))
			return "Formato Data";
		return super.getNomeVariavel(variavel);
	}
	
	
	public String getFormatoData() {
		return formatoData;
	}

	public void setFormatoData(String formatoData) {
		this.formatoData = formatoData;
	}
	
	
}
