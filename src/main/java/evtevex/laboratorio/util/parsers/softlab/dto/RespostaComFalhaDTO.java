package evtevex.laboratorio.util.parsers.softlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Item da lista de falhas devolvida pelo SoftLab: a chave (campo) e a mensagem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RespostaComFalhaDTO {
	private String key;
	private String message;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
