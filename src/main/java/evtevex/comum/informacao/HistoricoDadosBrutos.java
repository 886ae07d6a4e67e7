/*
 * Holds a user and a date, with getters only; the text returned by getHora is computed once in the
 * constructor from that date.
 */
package evtevex.comum.informacao;

import evtevex.util.Funcoes;

import java.util.Date;

class HistoricoDadosBrutos {
	private String usuario;
	private Date data;
	private String hora;

	public HistoricoDadosBrutos(String usuario, Date data) {
		this.usuario = usuario;
		this.data = data;
		this.hora = Funcoes.formataHora(data, true);
	}

	public String getUsuario() {
		return usuario;
	}

	public Date getData() {
		return data;
	}

	public String getHora() {
		return hora;
	}
}
