/*
 * Adds two editable settings, equipment identification and timeout, to the base interface
 * configuration and keeps them as strings. getXmlVariaveis appends one "variavel" element per
 * setting after the base class XML. setXmlVariaveis reads those elements back by case-insensitive
 * name and then hands the whole XML to the base class. getNomeVariavel gives each setting its
 * display label and defers other names to the base class.
 */
package evtevex.laboratorio.interfaceamento.interfaces.test1;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	/**
	 * Each constant is written as the XML "nome" value and is also the lookup key when reading
	 * back, where case is ignored.
	 */
	private static final String IDENTIFICACAO_EQUIPAMENTO = "identificacaoEquipamento";
	private static final String TIME_OUT = "timeOut";

	private String identificacaoEquipamento;
	private String timeOut;
	
	public String getXmlVariaveis() {
		String str = super.getXmlVariaveis();
		
		try {
			XMLStringBuilder xml = new XMLStringBuilder();

			//identificação do equipamento
			xml.abrir( "variavel" );
			xml.escrever( "nome" , IDENTIFICACAO_EQUIPAMENTO );
			xml.escrever( "valor" , getIdentificacaoEquipamento() );
			xml.escrever( "tipo" , EDIT );
			xml.fechar( "variavel" );
			
			// timeout
			xml.abrir( "variavel" );
			xml.escrever( "nome" , TIME_OUT );
			xml.escrever( "valor" , getTimeOut() );
			xml.escrever( "tipo" , EDIT );
			xml.fechar( "variavel" );
			
			// The base variables come first and the two added here follow; if the builder throws,
			// the catch falls through and only the base XML is returned.
			return str + xml.getXML();
			
		} catch ( XMLStringBuilderException e ) {
			e.printStackTrace();
		}
		return str;
	}

	public void setXmlVariaveis( String xml ) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		
		// An element whose name matches neither constant is skipped here and left to the base
		// class, which receives the full XML.
		for( String s : variaveis ) {
			String nome = StringUtil.getValor( s , "nome" );
			String valor = StringUtil.getValor( s , "valor" );

			if( nome.equalsIgnoreCase( IDENTIFICACAO_EQUIPAMENTO )  )
				setIdentificacaoEquipamento( StringUtil.getValor( s, "valor" ) );
			else if ( nome.equalsIgnoreCase( TIME_OUT ) )
				setTimeOut( StringUtil.getValor( s , "valor" ) );
		}
		super.setXmlVariaveis(xml);
	}
	
	public String getNomeVariavel(String variavel) {
		if( variavel.equalsIgnoreCase( IDENTIFICACAO_EQUIPAMENTO ) )
			return "Identificação do equipamento";
		
		if( variavel.equalsIgnoreCase( TIME_OUT ) )
			return "Tempo de espera do equipamento";
		
		return super.getNomeVariavel(variavel);
	}
	
	public String getIdentificacaoEquipamento() {
		return identificacaoEquipamento;
	}

	public void setIdentificacaoEquipamento( String identificacaoEquipamento ) {
		this.identificacaoEquipamento = identificacaoEquipamento;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut( String timeOut ) {
		this.timeOut = timeOut;
	}
}
