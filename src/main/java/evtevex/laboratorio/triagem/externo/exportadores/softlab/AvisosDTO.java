package evtevex.laboratorio.triagem.externo.exportadores.softlab;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Aviso devolvido pelo SoftLab ao recusar um pedido. Além da mensagem, guarda os demais campos do
 * aviso para exibi-lo completo.
 */
public class AvisosDTO {

	private String message;

	private Map<String, Object> outros = new LinkedHashMap<String, Object>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@JsonAnyGetter
	public Map<String, Object> getOutros() {
		return outros;
	}

	@JsonAnySetter
	public void setOutro(String campo, Object valor) {
		outros.put(campo, valor);
	}

	public String toJson() throws JsonProcessingException {
		return new ObjectMapper().writeValueAsString(this);
	}
}
