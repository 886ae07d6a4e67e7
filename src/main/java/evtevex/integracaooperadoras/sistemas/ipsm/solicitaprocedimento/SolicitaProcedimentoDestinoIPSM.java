/*
 * Wraps the destination provider identification of an outgoing request in a single field, which
 * stays null until the caller sets it.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoDestinoIPSM {

	private SolicitaProcedimentoDestinoIdentificadorPrestadorIPSM identificacaoPrestador;

	public SolicitaProcedimentoDestinoIdentificadorPrestadorIPSM getIdentificacaoPrestador() {
		return identificacaoPrestador;
	}

	public void setIdentificacaoPrestador(
			SolicitaProcedimentoDestinoIdentificadorPrestadorIPSM identificacaoPrestador) {
		this.identificacaoPrestador = identificacaoPrestador;
	}

}
