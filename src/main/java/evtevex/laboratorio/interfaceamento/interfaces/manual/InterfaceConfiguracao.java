/*
 * Extends the base equipment configuration with six boolean options, each stored as an XML
 * "variavel" entry holding a name, a value of "1" or "0" and the CHECK type. getXmlVariaveis
 * appends these entries after the base class's XML. setXmlVariaveis picks out its own names and
 * then hands the whole string to the superclass, so base variables load from the same input.
 * getNomeVariavel gives a display label for each key and defers to the base class for other keys.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{

	/**
	 * These keys are written as "nome" and matched when loading, so changing one stops saved
	 * settings under the old key from loading.
	 */
	private String ENVIO_POR_RACK = "envioPorRack";
	private String IMPRIMIR_MAPA = "imprimirMapa";
	private String IMPRIMIR_ETIQUETA_COLETA = "imprimirEtiquetaColeta";
	private String IMPRIMIR_ETIQUETA_COLETA_AUTOMATICA = "imprimirEtiquetaColetaAutomatica";
	private String DIGITAR_DADOS_BRUTOS = "digitarDadosBrutos";
	private String ATIVAR_CONTADOR_CELULAS = "ativarContadorCelulas";

	private boolean envioPorRack;
	private boolean imprimirMapa;
	private boolean imprimirEtiquetaColeta;
	private boolean imprimirEtiquetaColetaAutomatica;
	/**
	 * All six flags start false; an option missing from the loaded XML keeps that default.
	 */
	private boolean digitarDadosBrutos = false;
	private boolean ativarContadorCelulas;

	@ Override
	public String getXmlVariaveis()
	{
		// The base XML is built first; if the builder throws, only the base part is returned and
		// the six options are left out of the result.
		String xmlBase = super.getXmlVariaveis();
		
		try
		{
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
				xml.escrever("nome", this.ENVIO_POR_RACK);
				xml.escrever( "valor", this.isEnvioPorRack() ? "1" : "0" );
				xml.escrever("tipo", this.CHECK);
			xml.fechar("variavel");

			xml.abrir("variavel");
				xml.escrever("nome", this.IMPRIMIR_MAPA);
				xml.escrever( "valor", this.isImprimirMapa() ? "1" : "0" );
				xml.escrever("tipo", this.CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
				xml.escrever("nome", this.IMPRIMIR_ETIQUETA_COLETA);
				xml.escrever( "valor", this.isImprimirEtiquetaColeta() ? "1" : "0" );
				xml.escrever("tipo", this.CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
				xml.escrever("nome", this.IMPRIMIR_ETIQUETA_COLETA_AUTOMATICA);
				xml.escrever( "valor", this.isImprimirEtiquetaColetaAutomatica() ? "1" : "0" );
				xml.escrever("tipo", this.CHECK);
			xml.fechar("variavel");

			xml.abrir("variavel");
				xml.escrever("nome", this.DIGITAR_DADOS_BRUTOS);
				xml.escrever( "valor", this.isDigitarDadosBrutos() ? "1" : "0" );
				xml.escrever("tipo", this.CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
				xml.escrever("nome", this.ATIVAR_CONTADOR_CELULAS);
				xml.escrever( "valor", this.isAtivarContadorCelulas() ? "1" : "0" );
				xml.escrever("tipo", this.CHECK);
			xml.fechar("variavel");

			return xmlBase + xml.getXML();
		}
		catch( XMLStringBuilderException e )
		{
			e.printStackTrace();
			return xmlBase;
		}
	}

	@ Override
	public void setXmlVariaveis( String xml )
	{
		// Each "variavel" fragment is checked by name; any value other than "1" becomes false, and
		// names that match no key here are left to the superclass.
		String[] variaveis = StringUtil.getValores(xml, "variavel"); 
		for ( String s : variaveis )
		{
			String nome = StringUtil.getValor(s, "nome");
			// This result is discarded; each branch reads the value again.
			StringUtil.getValor(s, "valor");
			
			if ( nome.equalsIgnoreCase( this.ENVIO_POR_RACK ) )
			{
				this.setEnvioPorRack( StringUtil.getValor(s, "valor").equalsIgnoreCase("1") );
			}
			else
			if ( nome.equalsIgnoreCase( this.IMPRIMIR_MAPA ) )
			{
				this.setImprimirMapa( StringUtil.getValor(s, "valor").equalsIgnoreCase("1") );
			}
			else
			if ( nome.equalsIgnoreCase( this.IMPRIMIR_ETIQUETA_COLETA ) )
			{
				this.setImprimirEtiquetaColeta( StringUtil.getValor(s, "valor").equalsIgnoreCase("1") );
			}
			else
			if ( nome.equalsIgnoreCase( this.IMPRIMIR_ETIQUETA_COLETA_AUTOMATICA ) )
			{
				this.setImprimirEtiquetaColetaAutomatica( StringUtil.getValor(s, "valor").equalsIgnoreCase("1") );
			}
			else
			if ( nome.equalsIgnoreCase( this.DIGITAR_DADOS_BRUTOS ) )
			{
				this.setDigitarDadosBrutos( StringUtil.getValor(s, "valor").equalsIgnoreCase("1") );
			}
			else
			if ( nome.equalsIgnoreCase( this.ATIVAR_CONTADOR_CELULAS ) )
			{
				this.setAtivarContadorCelulas( StringUtil.getValor(s, "valor").equalsIgnoreCase("1") );
			}
		}
		// The superclass gets the full string, including these entries, to load its own variables.
		super.setXmlVariaveis(xml);
	}

	@ Override
	public String getNomeVariavel( String variavel )
	{
		if ( variavel.equalsIgnoreCase( IMPRIMIR_MAPA ) )
		{
			return "Imprimir mapa";
		}
		else
		if ( variavel.equalsIgnoreCase( IMPRIMIR_ETIQUETA_COLETA ) )
		{
			return "Imprimir etiqueta de coleta";
		}
		else
		if ( variavel.equalsIgnoreCase( IMPRIMIR_ETIQUETA_COLETA_AUTOMATICA ) )
		{
			return "Imprimir etiqueta de coleta automática";
		}
		else
		if ( variavel.equalsIgnoreCase( ENVIO_POR_RACK ) )
		{
			return "Utilizar envio por rack";
		}
		else
		if ( variavel.equalsIgnoreCase( DIGITAR_DADOS_BRUTOS ) )
		{
			return "Digitar dados brutos";
		}
		else
		if ( variavel.equals( this.ATIVAR_CONTADOR_CELULAS) )
		{
			return "Habilitar contador de células";
		}
		return super.getNomeVariavel( variavel );
	}

	public boolean isEnvioPorRack() {
		return envioPorRack;
	}

	public void setEnvioPorRack(boolean envioPorRack) {
		this.envioPorRack = envioPorRack;
	}

	public boolean isDigitarDadosBrutos()
	{
		return digitarDadosBrutos;
	}

	public boolean isAtivarContadorCelulas() {
		return ativarContadorCelulas;
	}

	public void setDigitarDadosBrutos( boolean digitarDadosBrutos )
	{
		this.digitarDadosBrutos = digitarDadosBrutos;
	}

	/**
	 * Takes a Boolean, so unboxing it into the primitive field throws NullPointerException on
	 * null; setXmlVariaveis always passes a non-null value.
	 */
	public void setAtivarContadorCelulas( Boolean ativarContadorCelulas )
	{
		this.ativarContadorCelulas = ativarContadorCelulas;
	}

	public boolean isImprimirMapa()
	{
		return imprimirMapa;
	}

	public boolean isImprimirEtiquetaColeta()
	{
		return imprimirEtiquetaColeta;
	}

	public boolean isImprimirEtiquetaColetaAutomatica()
	{
		return imprimirEtiquetaColetaAutomatica;
	}

	public void setImprimirEtiquetaColeta(boolean valor)
	{
		this.imprimirEtiquetaColeta = valor;
	}

	public void setImprimirMapa(boolean valor)
	{
		this.imprimirMapa = valor;
	}

	public void setImprimirEtiquetaColetaAutomatica(boolean valor)
	{
		this.imprimirEtiquetaColetaAutomatica = valor;
	}

}
