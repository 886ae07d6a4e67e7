/*
 * Holds one exam entry: an exam code string, a BigInteger material code and an int linha. linha
 * defaults to 0 when never set, while the other two default to null.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;

public class ExameEnvioSolicitaProcedimentoIpsmDTO
{
	private String codigoExame;
	private BigInteger codigoMaterial;
	private int linha;

	public String getCodigoExame()
	{
		return codigoExame;
	}

	public BigInteger getCodigoMaterial()
	{
		return codigoMaterial;
	}

	public void setCodigoExame(String codigoExame)
	{
		this.codigoExame = codigoExame;
	}

	public void setCodigoMaterial(BigInteger codigoMaterial)
	{
		this.codigoMaterial = codigoMaterial;
	}

	public int getLinha()
	{
		return linha;
	}

	public void setLinha(int linha)
	{
		this.linha = linha;
	}

}
