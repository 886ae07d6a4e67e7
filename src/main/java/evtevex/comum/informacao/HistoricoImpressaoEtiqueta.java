/*
 * Holds the user, date and type of a label print, all set once in the constructor.
 */
package evtevex.comum.informacao;

import evtevex.util.Funcoes;

import java.util.Date;

public class HistoricoImpressaoEtiqueta {

	private String usuario;
	private Date data;
	private String tipo;

	public HistoricoImpressaoEtiqueta(String usuario, Date data, String tipo) {
		this.usuario = usuario;
		this.data = data;
		this.tipo = tipo;
	}

	public String getUsuario() {
		return usuario;
	}

	public Date getData() {
		return data;
	}
	
	public String getTipo(){
		return tipo;
	}

	/**
	 * Gives the date and time, then " por " and the user; the type is left out.
	 */
	@Override
	public String toString() {
		return Funcoes.formataData("dd/MM/yyyy kk:mm", data) + " por " + usuario;
	}
}
