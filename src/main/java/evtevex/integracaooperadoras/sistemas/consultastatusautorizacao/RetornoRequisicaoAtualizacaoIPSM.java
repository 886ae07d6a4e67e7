/*
 * Carries the result of a requisition update: guia, senha, the authorization date and the senha
 * validity date, all as strings, plus a list of DadosGuiaPorExame entries. Every field except the
 * list has a plain getter and setter.
 */
package evtevex.integracaooperadoras.sistemas.consultastatusautorizacao;

import evtevex.laboratorio.recepcao.util.DadosGuiaPorExame;

import java.util.ArrayList;
import java.util.List;

public class RetornoRequisicaoAtualizacaoIPSM
{
	private String guia;
	/**
	 * Created empty and has no setter; callers add entries to the list returned by getExames,
	 * which is this live list and not a copy.
	 */
	private List<DadosGuiaPorExame> exames = new ArrayList<>();
	private String senha;
	private String dataAutorizacao;
	private String dataValidadeSenha;
	
	public List<DadosGuiaPorExame> getExames()
	{
		return exames;
	}

	public String getGuia()
	{
		return guia;
	}

	public void setGuia(String guia)
	{
		this.guia = guia;
	}

	public String getSenha()
	{
		return senha;
	}

	public void setSenha(String senha)
	{
		this.senha = senha;
	}

	public String getDataAutorizacao()
	{
		return dataAutorizacao;
	}

	public String getDataValidadeSenha()
	{
		return dataValidadeSenha;
	}

	public void setDataAutorizacao(String dataAutorizacao)
	{
		this.dataAutorizacao = dataAutorizacao;
	}

	public void setDataValidadeSenha(String dataValidadeSenha)
	{
		this.dataValidadeSenha = dataValidadeSenha;
	}
}
