/*
 * Single-field bean carrying the provider's code at the operator as text, with a plain getter and
 * setter and no validation.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioIdentificacaoCancelamentoProcedimentoIPSM 
{
	private String codigoPrestadorNaOperadora;

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	
}
