// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Identificacao {

	private TipoTransacao tipoTransacao;
	private String sequencialTransacao;
	private String dataRegistroTransacao;
	private String horaRegistroTransacao;

	public Identificacao() {
	}

	public Identificacao(TipoTransacao tipoTransacao, String sequencialTransacao, String dataRegistroTransacao, String horaRegistroTransacao) {
		this.tipoTransacao = tipoTransacao;
		this.sequencialTransacao = sequencialTransacao;
		this.dataRegistroTransacao = dataRegistroTransacao;
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	public TipoTransacao getTipoTransacao() {
		return tipoTransacao;
	}

	public void setTipoTransacao(TipoTransacao tipoTransacao) {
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
