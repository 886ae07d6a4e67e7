/*
 * Carries a branch code and an error message and serializes itself to JSON.
 */
package evtevex.integracao.apijalisintegracao.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Erro de integração de uma filial, enviado à API de integração.
 */
public class NotificaErroDTO {

	private Integer codFilial;
	private String mensagem;

	public NotificaErroDTO() {
	}

	public NotificaErroDTO(Integer codFilial, String mensagem) {
		this.codFilial = codFilial;
		this.mensagem = mensagem;
	}

	public Integer getCodFilial() {
		return codFilial;
	}

	public void setCodFilial(Integer codFilial) {
		this.codFilial = codFilial;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	/**
	 * Jackson builds the JSON from the getters, giving an object such as
	 * {"codFilial":3,"mensagem":"..."}. A new ObjectMapper is created on every call.
	 */
	public String toJson() throws JsonProcessingException {
		return new ObjectMapper().writeValueAsString(this);
	}

}
