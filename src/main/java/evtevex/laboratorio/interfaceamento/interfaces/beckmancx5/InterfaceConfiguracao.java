/*
 * Adds two settings, qtdeRack and qtdeCubetasPorRack, to the inherited configuration.
 * getXmlVariaveis writes them as variavel entries after the superclass XML. setXmlVariaveis reads
 * them back from that format, then hands the whole text to the superclass. getNomeVariavel gives
 * their display labels.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	
	/*
	 * Valores Padroes de Algumas Variaveis
	 */
	private String qtdeRack = "30";
	private String qtdeCubetasPorRack = "10";
	
	/**
	 * Entry names for the two settings; compared case-insensitively when read back or labelled.
	 */
	private String QTDE_RACK = "qtdeRack";
	private String QTDE_CUBETAS_POR_RACK = "qtdeCubetasPorRack";
	
	public String getXmlVariaveis() {
		
		String xmlVariaveisBase = super.getXmlVariaveis();
		
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			
			xml.abrir("variavel");
			xml.escrever("nome", QTDE_RACK);
			xml.escrever("valor", getQtdeRack());
			xml.escrever("tipo", EDIT);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome", QTDE_CUBETAS_POR_RACK);
			xml.escrever("valor", getQtdeCubetasPorRack());
			xml.escrever("tipo", EDIT);
			xml.fechar("variavel");
			
			return xmlVariaveisBase + xml.getXML();
			
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		
		// Reached only when building fails, so both settings are left out and the base XML is
		// returned alone.
		return xmlVariaveisBase;
		
	}
	
	public void setXmlVariaveis(String xml) {
		
		String variaveis[] = StringUtil.getValores(xml, "variavel");
		
		for (String s : variaveis) {
			
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");
			
			// Other names are skipped here; the superclass still receives the full text below.
			if (nome.equalsIgnoreCase( QTDE_RACK )) {
				setQtdeRack( StringUtil.getValor(s, "valor") );
			} else if (nome.equalsIgnoreCase( QTDE_CUBETAS_POR_RACK )) {
				setQtdeCubetasPorRack( StringUtil.getValor(s, "valor") );
			}
			
		}
		
		super.setXmlVariaveis(xml);
		
	}
	
	public String getNomeVariavel(String variavel) {
		
		if (variavel.equalsIgnoreCase( QTDE_RACK )) {
			return "Quantidade de Rack";
		} else if (variavel.equalsIgnoreCase( QTDE_CUBETAS_POR_RACK )) {
			return "Qtde. de Cubetas por Rack";
		}
		
		// Unknown names fall back to the superclass labels.
		return super.getNomeVariavel(variavel);
		
	}
	
	/*
	 * Get-Sets
	 */
	public String getQtdeRack() {
		return qtdeRack;
	}

	public void setQtdeRack(String qtdeRack) {
		this.qtdeRack = qtdeRack;
	}

	public String getQtdeCubetasPorRack() {
		return qtdeCubetasPorRack;
	}

	public void setQtdeCubetasPorRack(String qtdeCubetasPorRack) {
		this.qtdeCubetasPorRack = qtdeCubetasPorRack;
	}	

}
