/*
 * Adds one checkbox setting, novoFormato, to the interface configuration that the base class keeps
 * as XML variables. getXmlVariaveis appends one variavel element holding 1 or 0 after the base
 * XML. setXmlVariaveis reads that element back before handing the whole XML to the base class, and
 * getNomeVariavel supplies its label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800v1;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{
	private String NOVO_FORMATO = "novoFormato";
	
	private boolean novoFormato;

	@Override
	public String getXmlVariaveis() 
	{
		String str = super.getXmlVariaveis();
		try
		{
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", NOVO_FORMATO);
			xml.escrever("valor", getNovoFormato() ? "1" : "0");
			xml.escrever("tipo", CHECK);		
			xml.fechar("variavel");
			// If building the XML fails, only the base XML is returned, so the flag is simply not
			// written.
			return str + xml.getXML();
		} 
		catch (XMLStringBuilderException e)
		{
			e.printStackTrace();
		}
			
		return str;
	}
	
	@Override
	public void setXmlVariaveis(String xml) 
	{
		// aqui definimos os valores
		String[] variaveis = StringUtil.getValores(xml, "variavel");		
		for (String s : variaveis)
		{
			String nome  = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");
			
			// Names match ignoring case, and any value other than "1" turns the flag off; an XML
			// lacking this variavel leaves the flag as it was.
			if (nome.equalsIgnoreCase(NOVO_FORMATO)) setNovoFormato(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
		}
		
		// The base class then parses the same string for its own variables.
		super.setXmlVariaveis(xml);
	}
	
	@Override
	public String getNomeVariavel(String variavel)
	{
		if (variavel.equalsIgnoreCase(NOVO_FORMATO)) return "Novo Formato";
		return super.getNomeVariavel(variavel);
	}

	public boolean getNovoFormato()
	{
		return novoFormato;
	}

	public void setNovoFormato(boolean novoFormato)
	{
		this.novoFormato = novoFormato;
	}	
}
