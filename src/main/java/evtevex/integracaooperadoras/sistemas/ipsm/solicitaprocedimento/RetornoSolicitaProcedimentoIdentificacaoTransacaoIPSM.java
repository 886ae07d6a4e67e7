/*
 * Identifies a transaction in a response header by registration date, registration time, sequence
 * and type. All four are kept as strings, so nothing here parses, orders or validates them.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class RetornoSolicitaProcedimentoIdentificacaoTransacaoIPSM {

	private String dataRegistroTransacao;
	/**
	 * Text rather than a number, so any leading zeros in the sequence are kept exactly as
	 * received.
	 */
	private String sequencialTransacao;
	private String horaRegistroTransacao;
	private String tipoTransacao;

	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}

	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	public String getSequencialTransacao() {
		return sequencialTransacao;
	}

	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}

	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}

	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	public String getTipoTransacao() {
		return tipoTransacao;
	}

	public void setTipoTransacao(String tipoTransacao) {
		this.tipoTransacao = tipoTransacao;
	}

}
