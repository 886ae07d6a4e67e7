/*
 * Extends the interface configuration with one checkbox setting, indxQuantitativo, and declares no
 * constants. The flag round-trips through the base class's XML variables. getXmlVariaveis appends
 * a variavel element holding 1 or 0, and setXmlVariaveis reads it before the base class parses the
 * same XML. getNomeVariavel gives the flag its label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaur;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{
	private final String INDX_QUANTITATIVO = "indxQuantitativo";	

	// Este atributo determina se utilizaremos o campo INDX, para resultado quantitativo, ao montar o resultado enviado
	private boolean indxQuantitativo = false;
	
	@Override
	public String[] getConstantes()
	{
		// Overrides the base constants with an empty array rather than null.
		return new String[0];
	}	
	
	@Override
	public String getXmlVariaveis() 
	{
		String str = super.getXmlVariaveis();
		try
		{
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", INDX_QUANTITATIVO);
			xml.escrever("valor", isIndxQuantitativo() ? "1" : "0");
			xml.escrever("tipo", CHECK);		
			xml.fechar("variavel");
			// On an XML building error, only the base variables are returned.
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
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");
			 
			if (nome.equalsIgnoreCase(INDX_QUANTITATIVO)) 
			{
				// A null value, or anything but "1", sets the flag false; the flag changes only
				// when the name matches, so an XML without this entry keeps the current value.
				setIndxQuantitativo(valor != null && valor.equalsIgnoreCase("1"));
			}
		}
		
		super.setXmlVariaveis(xml);
	}
	
	@Override
	public String getNomeVariavel(String variavel)
	{
		if (variavel.equalsIgnoreCase(INDX_QUANTITATIVO)) return "Considerar INDX para o resultado quantitativo";
		return super.getNomeVariavel(variavel);
	}
	
	public boolean isIndxQuantitativo()
	{
		return indxQuantitativo;
	}

	public void setIndxQuantitativo(boolean indxQuantitativo)
	{
		this.indxQuantitativo = indxQuantitativo;
	}	
}
