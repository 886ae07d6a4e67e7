/*
 * Transaction identification from the reply header: registration date, time, sequence and
 * transaction type. All four are plain strings copied as received, so no date or time parsing
 * happens here and the formats are the ones the reply sends.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class RetornoIdentificacaoTransacaoCancelamentoProcedimentoIPSM 
{
	private String dataRegistroTransacao;
	private String sequencialTransacao;
	private String horaRegistroTransacao;
	private String tipoTransacao;
	
	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}
	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}
	public String getSequencialTransacao() {
		return sequencialTransacao;
	}
	public String getTipoTransacao() {
		return tipoTransacao;
	}
	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}
	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}
	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}
	public void setTipoTransacao(String tipoTransacao) {
		this.tipoTransacao = tipoTransacao;
	}
	
}
