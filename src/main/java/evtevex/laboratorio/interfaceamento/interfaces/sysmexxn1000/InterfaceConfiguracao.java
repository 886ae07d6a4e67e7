/*
 * Adds two settings to the inherited interfacing configuration, a flag to show only abnormality
 * flags and a histogram import path, and carries them through the same XML as the parent.
 * getXmlVariaveis appends one variavel element per setting after the parent's XML. setXmlVariaveis
 * picks the two settings out by name before passing the whole XML to the parent. getNomeVariavel
 * gives their display labels.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn1000;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{
	private String caminhoHistogramaImportacao = "";
	
	private static final String EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE = "exibirSomenteFlagsDeAnormalidade";
	
	/**
	 * Defaults to true until an XML value sets it.
	 */
	private boolean exibirSomenteFlagsDeAnormalidade = true;
	
	private static final String CAMINHO_HISTOGRAMA_IMPORTACAO = "caminhoHistogramaImportacao";
	
	@Override
	public String getXmlVariaveis()
	{
		String xmlSuper = super.getXmlVariaveis();
		try
		{
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE);
			// Stored as "1" or "0", matching the read side in setXmlVariaveis.
			xml.escrever("valor", (getExibirSomenteFlagsDeAnormalidade() ? "1" : "0"));
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome", CAMINHO_HISTOGRAMA_IMPORTACAO);
			xml.escrever("valor", getCaminhoHistogramaImportacao());
			xml.escrever("tipo", EDIT);
			xml.fechar("variavel");

			// If building fails the parent's XML is returned alone, dropping both settings from
			// the output.
			return xmlSuper + xml.getXML();
		}
		catch (XMLStringBuilderException e)
		{
			e.printStackTrace();
			
			return xmlSuper;
		}
	}
	
	@Override
	public void setXmlVariaveis(String xml)
	{
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		String nome;
		// Names are matched ignoring case; a variavel with any other name is skipped here, and the
		// whole XML still goes to the parent afterwards.
		for (String s : variaveis)
		{
			nome = StringUtil.getValor(s, "nome");
			StringUtil.getValor(s, "valor");
			
			if (nome.equalsIgnoreCase(CAMINHO_HISTOGRAMA_IMPORTACAO))
				setCaminhoHistogramaImportacao(StringUtil.getValor(s, "valor"));

			// Any value other than "1" (in any case) turns the flag off.
			if (nome.equalsIgnoreCase(EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE))
				setExibirSomenteFlagsDeAnormalidade(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
		}
		
		super.setXmlVariaveis(xml);
	}
	
	public void setExibirSomenteFlagsDeAnormalidade(boolean exibirSomenteFlagsDeAnormalidade)
	{
		this.exibirSomenteFlagsDeAnormalidade = exibirSomenteFlagsDeAnormalidade;
	}
	
	public boolean getExibirSomenteFlagsDeAnormalidade()
	{
		return exibirSomenteFlagsDeAnormalidade;
	}
	
	@Override
	public String getNomeVariavel(String variavel)
	{
		if (variavel.equalsIgnoreCase(CAMINHO_HISTOGRAMA_IMPORTACAO))
		{
			return "Caminho para importação de histograma";
		}
		
		if (variavel.equalsIgnoreCase(EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE))
		{
			return "Exibir somente flags de anormalidade";
		}
		
		return super.getNomeVariavel(variavel);
	}
	
	public String getCaminhoHistogramaImportacao()
	{
		return caminhoHistogramaImportacao;
	}
	
	public void setCaminhoHistogramaImportacao(String tamanhoDoCodigoBarrasAparelho)
	{
		this.caminhoHistogramaImportacao = tamanhoDoCodigoBarrasAparelho;
	}
}
