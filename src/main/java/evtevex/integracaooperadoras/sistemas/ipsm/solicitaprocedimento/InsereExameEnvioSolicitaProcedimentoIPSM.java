/*
 * One exam to request. criaEnvioSolicitaProcedimento turns its description, code, table and
 * quantity into one requested-procedure entry, stripping '-' and '.' from codigoProcedimento,
 * which must not be null. The exames list starts empty and has only a getter, so entries are added
 * to the returned list itself.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class InsereExameEnvioSolicitaProcedimentoIPSM
{
	private String descricaoProcedimento;
	private String codigoProcedimento;
	private BigInteger codigoTabela;
	private BigInteger quantidadeSolicitada;

	/**
	 * Final contents depend on callers adding to the list from getExames, since there is no
	 * setter.
	 */
	private List<ExameEnvioSolicitaProcedimentoIpsmDTO> exames = new ArrayList<>();

	public String getDescricaoProcedimento()
	{
		return descricaoProcedimento;
	}

	public void setDescricaoProcedimento(String descricaoProcedimento)
	{
		this.descricaoProcedimento = descricaoProcedimento;
	}

	public String getCodigoProcedimento()
	{
		return codigoProcedimento;
	}

	public void setCodigoProcedimento(String codigoProcedimento)
	{
		this.codigoProcedimento = codigoProcedimento;
	}

	public BigInteger getCodigoTabela()
	{
		return codigoTabela;
	}

	public void setCodigoTabela(BigInteger codigoTabela)
	{
		this.codigoTabela = codigoTabela;
	}

	public BigInteger getQuantidadeSolicitada()
	{
		return quantidadeSolicitada;
	}

	public void setQuantidadeSolicitada(BigInteger quantidadeSolicitada)
	{
		this.quantidadeSolicitada = quantidadeSolicitada;
	}

	public List<ExameEnvioSolicitaProcedimentoIpsmDTO> getExames()
	{
		return exames;
	}

}
