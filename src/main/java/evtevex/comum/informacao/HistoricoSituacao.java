/*
 * Holds a user, a date and a situation string, set once by the constructor and read through
 * getters only.
 */
package evtevex.comum.informacao;

import java.util.Date;

class HistoricoSituacao {
	private String usuario;
	private Date data;
	private String situacao;

	public HistoricoSituacao(String usuario, Date data, String situacao) {
		this.usuario = usuario;
		this.data = data;
		this.situacao = situacao;
	}

	public String getUsuario() {
		return usuario;
	}

	public Date getData() {
		return data;
	}

	public String getSituacao() {
		return situacao;
	}
}
