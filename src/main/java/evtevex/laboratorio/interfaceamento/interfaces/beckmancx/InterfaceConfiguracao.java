/*
 * Configuration for the Beckman CX that adds two editable values to the base class's XML variable
 * list: the number of racks (default "30") and the cuvettes per rack (default "10").
 * getXmlVariaveis writes them after the parent's variables, setXmlVariaveis reads them back before
 * handing the XML to the parent, and getNomeVariavel gives their display labels.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{
	private String qtdeRack = "30";
	private String qtdeCubetasPorRack = "10";

	/**
	 * The same key names are written to the XML and compared, ignoring case, when reading and
	 * labelling.
	 */
	private String QTDE_RACK = "qtdeRack";
	private String QTDE_CUBETAS_POR_RACK = "qtdeCubetasPorRack";
	
	public String getXmlVariaveis() 
	{ 
		String str = super.getXmlVariaveis();
		
		try 
		{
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
			
			// The two entries are appended after the parent's XML; if the builder fails, only the
			// parent's XML is returned.
			return str+xml.getXML();
			
		}
		catch (XMLStringBuilderException e) { e.printStackTrace(); }
		
		return str;
	}

	public void setXmlVariaveis(String xml) 
	{
		// Each "variavel" element is checked by name, and names other than the two keys are
		// ignored here.
		String[] variaveis = StringUtil.getValores(xml, "variavel");
	 	
	 	for (String v: variaveis)
		{
	 		String nome  = StringUtil.getValor(v, "nome");
	 		String valor = StringUtil.getValor(v, "valor");

	 		if (nome.equalsIgnoreCase(this.QTDE_RACK))
	 			setQtdeRack(StringUtil.getValor(v, "valor"));
	 		else if (nome.equalsIgnoreCase(this.QTDE_CUBETAS_POR_RACK))
	 			setQtdeCubetasPorRack(StringUtil.getValor(v, "valor"));
		}

		// The whole XML is passed on so the parent can read its own variables.
		super.setXmlVariaveis(xml);
	}
	 
	 public String getNomeVariavel(String variavel)
	 {
		 if (variavel.equalsIgnoreCase(QTDE_RACK))
			 return "Quantidade de Rack";
		 
		 if (variavel.equalsIgnoreCase(QTDE_CUBETAS_POR_RACK))
			 return "Qtde. de Cubetas por Rack";
		 
		 // Names that are not one of the two keys fall back to the parent's labels.
		 return super.getNomeVariavel(variavel);
	 }


	/**
	 * The value is kept as the raw string, with no numeric check.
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
