/*
 * Represents one generated ticket with its id, creation and call times, identifier and queue
 * description, built from a JSON object by parse. isVazia tells an empty ticket apart using only
 * the identifier.
 */
package evtevex.integracao.painelsenhas.dto;

import evtevex.util.Funcoes;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SenhaGeradaDTO {

	private Integer id;
	private Date dataHora;
	private Date dataHoraChamada;
	private String identificador;
	private String descricaoFila;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public Date getDataHoraChamada() {
		return dataHoraChamada;
	}

	public void setDataHoraChamada(Date dataHoraChamada) {
		this.dataHoraChamada = dataHoraChamada;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public String getDescricaoFila() {
		return descricaoFila;
	}

	public void setDescricaoFila(String descricao) {
		this.descricaoFila = descricao;
	}

	
	/**
	 * Always returns an object. Fields are set in order, so a JSONException such as a missing key
	 * leaves the fields already read set and the later ones null. Only the exception's stack trace
	 * is printed.
	 */
	public static SenhaGeradaDTO parse(JSONObject json) {
		SenhaGeradaDTO senha = new SenhaGeradaDTO();
		
		try {
			senha.setId(json.getInt("id"));
			// Both timestamps use the pattern year-month-day, a literal T, then
			// hours:minutes:seconds, with no fraction or zone.
			Date dataChamada = Funcoes.stringToDate("yyyy-MM-dd'T'HH:mm:ss", json.getString("dataHoraChamada"));
			senha.setDataHoraChamada(dataChamada);
			senha.setDataHora(Funcoes.stringToDate("yyyy-MM-dd'T'HH:mm:ss", json.getString("dataHora")));
			senha.setIdentificador(json.getString("identificador"));
			senha.setDescricaoFila(json.getString("descricaofila"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return senha;
	}

	public boolean isVazia() {
		return Funcoes.textoVazio(identificador);
	}
}
