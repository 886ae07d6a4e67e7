// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

/**
 * Unlike Axis WSDL2Java beans, this stub has no field-based equals or hashCode and no type
 * metadata.
 */
public class CabecalhoTransacaoIdentificacaoTransacao {

	private Dm_tipoTransacao tipoTransacao;
	private String sequencialTransacao;
	private String dataRegistroTransacao;
	private String horaRegistroTransacao;

	public CabecalhoTransacaoIdentificacaoTransacao() {
	}

	public Dm_tipoTransacao getTipoTransacao() {
		return tipoTransacao;
	}

	public void setTipoTransacao(Dm_tipoTransacao tipoTransacao) {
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
