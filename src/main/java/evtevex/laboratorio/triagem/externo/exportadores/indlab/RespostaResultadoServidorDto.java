/*
 * Holds the IndLab server's JSON reply for one result file: a numeric code, a message and the
 * result XML as text.
 */
package evtevex.laboratorio.triagem.externo.exportadores.indlab;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Resposta do servidor IndLab com o xml de resultado de um arquivo. Código 0 indica sucesso.
 */
public class RespostaResultadoServidorDto {

	private int codigo;
	private String mensagem;
	/**
	 * Kept as raw text, since the XML is not parsed here; it stays null if the reply omits it.
	 */
	private String resultado;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	/**
	 * Parses json into a new object and skips fields it does not know; malformed JSON throws, and
	 * this instance stays unchanged.
	 */
	public RespostaResultadoServidorDto fromJson(String json) throws Exception {
		return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.readValue(json, RespostaResultadoServidorDto.class);
	}
}
