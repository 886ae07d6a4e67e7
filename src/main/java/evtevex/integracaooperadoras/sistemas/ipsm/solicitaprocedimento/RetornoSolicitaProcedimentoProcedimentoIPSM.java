/*
 * One procedure from an item of the IPSM procedure request response. It holds the table code,
 * procedure code and description as text, and Jackson ignores any other properties in that part of
 * the JSON.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Procedimento de um item da resposta da solicitação.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoSolicitaProcedimentoProcedimentoIPSM {

	/**
	 * Table and procedure codes are kept as strings, so leading zeros survive.
	 */
	private String codigoTabela;
	private String codigoProcedimento;
	private String descricaoProcedimento;

	public String getCodigoTabela() {
		return codigoTabela;
	}

	public void setCodigoTabela(String codigoTabela) {
		this.codigoTabela = codigoTabela;
	}

	public String getCodigoProcedimento() {
		return codigoProcedimento;
	}

	public void setCodigoProcedimento(String codigoProcedimento) {
		this.codigoProcedimento = codigoProcedimento;
	}

	public String getDescricaoProcedimento() {
		return descricaoProcedimento;
	}

	public void setDescricaoProcedimento(String descricaoProcedimento) {
		this.descricaoProcedimento = descricaoProcedimento;
	}

}
