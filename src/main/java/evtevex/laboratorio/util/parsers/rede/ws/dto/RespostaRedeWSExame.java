/*
 * Data holder for one exam in a network web-service response, with its description, material,
 * release data and a list of RespostaRedeWSResultado results. Setting codigoLISOrigem also fills
 * exaCodigo and mcoCodigo when that code holds a pipe, so callers who set it get both parts
 * without splitting it themselves. The toString joins description and material for display.
 */
package evtevex.laboratorio.util.parsers.rede.ws.dto;

import java.util.List;

public class RespostaRedeWSExame
{
	/**
	 * Raw source code as received; when it contains a pipe, setCodigoLISOrigem derives exaCodigo
	 * and mcoCodigo from it.
	 */
	private String codigoApoio;
	private String codigoLISOrigem;
	private String descricao;
	private String descMaterial;
	private String liberacaoData;
	private String liberacaoHora;
	private String liberacaoNomeResponsavel;
	private String exaCodigo;
	private String mcoCodigo;
	private String xmlLabExterno;
	private List<RespostaRedeWSResultado> resultados;

	public String getCodigoApoio()
	{
		return codigoApoio;
	}

	public void setCodigoApoio(String codigoApoio)
	{
		this.codigoApoio = codigoApoio;
	}

	public String getCodigoLISOrigem()
	{
		return codigoLISOrigem;
	}

	public void setCodigoLISOrigem(String codigoLISOrigem)
	{
		this.codigoLISOrigem = codigoLISOrigem;
		// The argument must not be null, because contains is called on it before any other check.
		// Without a pipe, exaCodigo and mcoCodigo keep whatever values they had before.
		if (codigoLISOrigem.contains("|"))
		{
			// The regex escapes the pipe so it is taken literally. For example, "1234|56" gives
			// exaCodigo "1234" and mcoCodigo "56", and "A|B|C" keeps only "A" and "B". There must
			// be text after the first pipe: split drops trailing empty strings, so "A|" would
			// leave no second element to read.
			String[] exameMaterial = codigoLISOrigem.split("\\|");
			this.exaCodigo = exameMaterial[0];
			this.mcoCodigo = exameMaterial[1];			
		}
	}

	public String getDescricao()
	{
		return descricao;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	public List<RespostaRedeWSResultado> getResultados()
	{
		return resultados;
	}

	public void setResultados(List<RespostaRedeWSResultado> resultados)
	{
		this.resultados = resultados;
	}

	public String getExaCodigo()
	{
		return exaCodigo;
	}

	public void setExaCodigo(String exaCodigo)
	{
		this.exaCodigo = exaCodigo;
	}

	public String getMcoCodigo()
	{
		return mcoCodigo;
	}

	public void setMcoCodigo(String mcoCodigo)
	{
		this.mcoCodigo = mcoCodigo;
	}

	public String getXmlLabExterno()
	{
		return xmlLabExterno;
	}

	public void setXmlLabExterno(String xmlLabExterno)
	{
		this.xmlLabExterno = xmlLabExterno;
	}

	public String getDescMaterial()
	{
		return descMaterial;
	}

	public void setDescMaterial(String descMaterial)
	{
		this.descMaterial = descMaterial;
	}

	public String getLiberacaoData()
	{
		return liberacaoData;
	}

	public void setLiberacaoData(String liberacaoData)
	{
		this.liberacaoData = liberacaoData;
	}

	public String getLiberacaoHora()
	{
		return liberacaoHora;
	}

	public void setLiberacaoHora(String liberacaoHora)
	{
		this.liberacaoHora = liberacaoHora;
	}

	public String getLiberacaoNomeResponsavel()
	{
		return liberacaoNomeResponsavel;
	}

	public void setLiberacaoNomeResponsavel(String liberacaoNomeResponsavel)
	{
		this.liberacaoNomeResponsavel = liberacaoNomeResponsavel;
	}

	@Override
	public String toString()
	{
		// Both descricao and descMaterial must be set, since concat dereferences each one; for
		// example, "Glicose" and "Soro" give "Glicose - Soro".
		return descricao.concat(" - ").concat(descMaterial);
	}
}
