package evtevex.laboratorio.interfaceamento.interfaces.bc5150bd;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	
	private String caminhoBanco;
	
	/**
	 * Appends the editable caminhoBanco variable after the inherited ones. If building it fails,
	 * only the inherited XML is returned.
	 */
	public String getXmlVariaveis() {
		String str = super.getXmlVariaveis();
		
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			
			xml.abrir("variavel");
			xml.escrever("nome","caminhoBanco");
			xml.escrever("valor",caminhoBanco);
			xml.escrever("tipo",EDIT);
			xml.fechar("variavel");
			
			return str + xml.getXML();
		}
		catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * Recebe o codigo XML retornado por uma chamada do metodo getXmlVariaveis
	 * Devera extrair os valores do XML e aplicar eles nos atributos correspondentes
	 * @param xml
	 */
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml,"variavel");
		for( String s : variaveis ) {
			String nome = StringUtil.getValor(s,"nome");
			StringUtil.getValor(s,"valor");
			
			// Names match ignoring case. The inherited setter runs afterwards and reads its own
			// variables from the same XML.
			if( nome.equalsIgnoreCase("caminhoBanco") ) this.caminhoBanco = StringUtil.getValor(s,"valor");
		}
		
		super.setXmlVariaveis(xml);
	}
	
}
