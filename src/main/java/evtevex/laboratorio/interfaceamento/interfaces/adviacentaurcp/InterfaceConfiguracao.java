/*
 * Extends the inherited interface configuration with one checkbox setting: whether INDX counts for
 * the quantitative result. getXmlVariaveis appends a "variavel" block after the parent's XML.
 * setXmlVariaveis reads the flag from matching blocks, then passes the whole XML on to the parent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaurcp;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{
	private final String INDX_QUANTITATIVO = "indxQuantitativo";
	private boolean indxQuantitativo = false;
	
	@Override
	public String[] getConstantes()
	{
		return new String[] {  };
	}
	
	@Override
	public String getXmlVariaveis()
	{
		String str = super.getXmlVariaveis();

		try
		{
			XMLStringBuilder xml = new XMLStringBuilder();

			xml.abrir( "variavel" );
			xml.escrever( "nome", INDX_QUANTITATIVO );
			// Stored as "1" or "0". On reading, only "1" gives true, so a missing value turns the
			// flag off.
			xml.escrever( "valor", ( isIndxQuantitativo() ? "1" : "0" ) );
			xml.escrever( "tipo", CHECK );
			xml.fechar( "variavel" );

			return str + xml.getXML();
		}
		catch( XMLStringBuilderException e )
		{
			// If the builder fails, only the parent's XML is returned and the flag is not saved.
			e.printStackTrace();
		}

		return str;
	}

	@Override
	public void setXmlVariaveis(String xml)
	{		
		String[] variaveis = StringUtil.getValores( xml, "variavel" );
		
		for( String s: variaveis )
		{
			String nome = StringUtil.getValor( s, "nome" );
			String valor = StringUtil.getValor( s, "valor" );
			
			// The name match ignores case; if several blocks match, the last one sets the flag.
			if( nome.equalsIgnoreCase( INDX_QUANTITATIVO ) )
			{
				setIndxQuantitativo( valor != null && valor.equalsIgnoreCase( "1" ) );
			}
		}

		super.setXmlVariaveis( xml );
	}

	@Override
	public String getNomeVariavel(String variavel)
	{
		// Gives the readable label for this variable; any other name falls through to the parent.
		if( variavel.equalsIgnoreCase( INDX_QUANTITATIVO ) )
		{
			return "Considerar INDX para o resultado quantitativo";
		}

		return super.getNomeVariavel( variavel );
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
