/*
 * Identification block of an IPSM cancellation request. It holds the transaction type, sequence
 * number, record date and record time, all as text. Nothing here validates, formats or defaults
 * any of them.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

/**
 * Identificação da transação do cancelamento (tipo CANCELA_GUIA).
 */
public class EnvioIdentificacaoTransacaoCancelamentoProcedimentoIPSM {

	private String tipoTransacao;
	private String sequencialTransacao;
	/**
	 * Date and time are separate text fields; callers format each one before setting it, and
	 * nothing checks that both are present.
	 */
	private String dataRegistroTransacao;
	private String horaRegistroTransacao;

	public String getTipoTransacao() {
		return tipoTransacao;
	}

	public void setTipoTransacao(String tipoTransacao) {
		this.tipoTransacao = tipoTransacao;
	}

	public String getSequencialTransacao() {
		return sequencialTransacao;
	}

	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}

	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}

	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}

	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

}
