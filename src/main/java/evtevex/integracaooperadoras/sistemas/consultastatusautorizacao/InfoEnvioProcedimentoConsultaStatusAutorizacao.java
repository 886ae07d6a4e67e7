/*
 * Mutable bean that gathers the data sent with a procedure in a status-of-authorization query:
 * conselho, crm, uf, convenio, matricula, cartao, patient name, clinical data and a newborn flag.
 * Every String field starts null and isRecemNascido starts false. Each getter and setter reads or
 * writes one field with no checks.
 */
package evtevex.integracaooperadoras.sistemas.consultastatusautorizacao;

public class InfoEnvioProcedimentoConsultaStatusAutorizacao
{
	private String conselho;
	private String crm;
	private String uf;
	private String convenio;
	/**
	 * Boolean field with an is prefix; its accessors are isRecemNascido and setRecemNascido, the
	 * JavaBean form for a boolean property named recemNascido.
	 */
	private boolean isRecemNascido;
	private String matricula;
	private String dadosClinicos;
	private String nomePaciente;
	private String cartao;

	public String getConselho()
	{
		return conselho;
	}

	public void setConselho(String conselho)
	{
		this.conselho = conselho;
	}

	public String getCrm()
	{
		return crm;
	}

	public void setCrm(String crm)
	{
		this.crm = crm;
	}

	public String getUf()
	{
		return uf;
	}

	public void setUf(String uf)
	{
		this.uf = uf;
	}

	public String getConvenio()
	{
		return convenio;
	}

	public void setConvenio(String convenio)
	{
		this.convenio = convenio;
	}

	public boolean isRecemNascido()
	{
		return isRecemNascido;
	}

	public void setRecemNascido(boolean isRecemNascido)
	{
		this.isRecemNascido = isRecemNascido;
	}

	public String getMatricula()
	{
		return matricula;
	}

	public void setMatricula(String matricula)
	{
		this.matricula = matricula;
	}

	public String getDadosClinicos()
	{
		return dadosClinicos;
	}

	public void setDadosClinicos(String dadosClinicos)
	{
		this.dadosClinicos = dadosClinicos;
	}

	public String getNomePaciente()
	{
		return nomePaciente;
	}

	public void setNomePaciente(String nomePaciente)
	{
		this.nomePaciente = nomePaciente;
	}

	public String getCartao()
	{
		return cartao;
	}

	public void setCartao(String cartao)
	{
		this.cartao = cartao;
	}
}
