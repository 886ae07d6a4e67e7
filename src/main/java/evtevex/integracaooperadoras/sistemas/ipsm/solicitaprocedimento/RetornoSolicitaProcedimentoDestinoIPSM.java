/*
 * Wraps the provider identification for the destination of a response in one field, which stays
 * null until it is set or filled by deserialization.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class RetornoSolicitaProcedimentoDestinoIPSM {

	private RetornoSolicitaProcedimentoIdentificacaoPrestadorIPSM identificacaoPrestador;

	public RetornoSolicitaProcedimentoIdentificacaoPrestadorIPSM getIdentificacaoPrestador() {
		return identificacaoPrestador;
	}

	public void setIdentificacaoPrestador(RetornoSolicitaProcedimentoIdentificacaoPrestadorIPSM identificacaoPrestador) {
		this.identificacaoPrestador = identificacaoPrestador;
	}

}
