/*
 * Holds the IndLab server's JSON reply to a batch submission: a numeric code, a success flag and a
 * message.
 */
package evtevex.laboratorio.triagem.externo.exportadores.indlab;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Resposta do servidor IndLab ao envio de um lote.
 */
public class RespostaEnvioServidorDto {

	private int codigo;
	private boolean sucesso;
	private String mensagem;

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public boolean isSucesso() {
		return sucesso;
	}

	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	/**
	 * Returns a new object parsed from json and leaves this one untouched; JSON fields with no
	 * matching property are ignored, while malformed JSON throws a Jackson exception.
	 */
	public RespostaEnvioServidorDto fromJson(String json) throws Exception {
		return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.readValue(json, RespostaEnvioServidorDto.class);
	}
}
