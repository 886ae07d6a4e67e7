/*
 * Holds the provider's code at the operator as a string, the one field used by both the origin and
 * the destination parts of a response.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class RetornoSolicitaProcedimentoIdentificacaoPrestadorIPSM {

	private String codigoPrestadorNaOperadora;

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

}
