/*
 * Destination-side provider block of an IPSM procedure request, holding only the provider's code
 * at the operator.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

/**
 * Identificação do prestador no destino da solicitação de procedimento.
 */
public class SolicitaProcedimentoDestinoIdentificadorPrestadorIPSM {

	private String codigoPrestadorNaOperadora;

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

}
