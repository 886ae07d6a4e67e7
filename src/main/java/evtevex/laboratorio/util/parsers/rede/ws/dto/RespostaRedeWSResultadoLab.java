/*
 * Data holder for one lab order in a network web-service response, pairing the order number with
 * the support lab's order number and the exams (RespostaRedeWSExame) it contains. The support
 * order number is stored without hyphens, and toString shows the order number.
 */
package evtevex.laboratorio.util.parsers.rede.ws.dto;

import java.util.List;

public class RespostaRedeWSResultadoLab
{
	private String ordemServico;
	private String ordemServicoApoio;
	private List<RespostaRedeWSExame> exames;

	public String getOrdemServico()
	{
		return ordemServico;
	}

	public void setOrdemServico(String ordemServico)
	{
		this.ordemServico = ordemServico;
	}

	public String getOrdemServicoApoio()
	{
		return ordemServicoApoio;
	}

	public void setOrdemServicoApoio(String ordemServicoApoio)
	{
		// Every hyphen is removed, so "123-45-6" is stored as "123456". A null argument fails on
		// replace.
		this.ordemServicoApoio = ordemServicoApoio.replace("-", "");
	}

	public List<RespostaRedeWSExame> getExames()
	{
		return exames;
	}

	public void setExames(List<RespostaRedeWSExame> exames)
	{
		this.exames = exames;
	}

	@Override
	public String toString()
	{
		return ordemServico;
	}
}
