/*
 * Provider identification read from an IPSM cancellation response. Because of the class
 * annotation, Jackson skips unknown JSON properties instead of failing, so only the operator code
 * and CNPJ are bound.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Identificação do prestador na resposta do cancelamento.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoIdentificacaoPrestadorCancelamentoProcedimentoIPSM {

	/**
	 * Either field stays null when the response omits it.
	 */
	private String codigoPrestadorNaOperadora;
	private String cnpj;

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

}
