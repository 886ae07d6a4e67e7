/*
 * Carries the authorization data of a response: the password, the authorization date and the
 * password's expiry date, all held as strings.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class RetornoSolicitaProcedimentoDadosAutorizacaoIPSM {

	private String senha;

	/**
	 * Dates are plain text, so any date layout passes through unchanged; parsing, validating or
	 * comparing them is left to whoever reads them.
	 */
	private String dataAutorizacao;

	@JsonIgnoreProperties(ignoreUnknown = true)
	private String dataValidadeSenha;

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(String dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}

	public String getDataValidadeSenha() {
		return dataValidadeSenha;
	}

	public void setDataValidadeSenha(String dataValidadeSenha) {
		this.dataValidadeSenha = dataValidadeSenha;
	}

}
