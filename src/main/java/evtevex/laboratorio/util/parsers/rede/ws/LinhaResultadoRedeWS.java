/*
 * Holds one result line from the web-service import: a date, an hour and a responsible person,
 * each with a matching description string, plus the list of field entries that belong to the line.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import java.util.ArrayList;

public class LinhaResultadoRedeWS {

	private String data;
	private String descricaoData;
	private String hora;
	private String descricaoHora;
	private String responsavel;
	private String descricaoResponsavel;
	/**
	 * Starts as an empty list, so the getters return null only after setLinhasCampos is given
	 * null.
	 */
	private ArrayList<CamposRedeWS> campos = new ArrayList<CamposRedeWS>();

	public ArrayList<CamposRedeWS> getCampos() {
		return campos;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDescricaoData() {
		return descricaoData;
	}

	public void setDescricaoData(String descricaoData) {
		this.descricaoData = descricaoData;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getDescricaoHora() {
		return descricaoHora;
	}

	public void setDescricaoHora(String descricaoHora) {
		this.descricaoHora = descricaoHora;
	}

	public String getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(String responsavel) {
		this.responsavel = responsavel;
	}

	public String getDescricaoResponsavel() {
		return descricaoResponsavel;
	}

	public void setDescricaoResponsavel(String descricaoResponsavel) {
		this.descricaoResponsavel = descricaoResponsavel;
	}

	/**
	 * Returns the same list as getCampos, not a copy. Adding through either getter changes the
	 * line, and setLinhasCampos replaces the list that both return.
	 */
	public ArrayList<CamposRedeWS> getLinhasCampos() {
		return campos;
	}

	public void setLinhasCampos(ArrayList<CamposRedeWS> campos) {
		this.campos = campos;
	}
}
