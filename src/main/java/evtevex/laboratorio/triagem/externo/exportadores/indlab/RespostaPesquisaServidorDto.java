/*
 * Holds the IndLab server's JSON reply to a result search: a numeric code, a message and the list
 * of files found.
 */
package evtevex.laboratorio.triagem.externo.exportadores.indlab;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Resposta do servidor IndLab à pesquisa de resultados por período: os arquivos encontrados.
 * Código 0 indica sucesso.
 */
public class RespostaPesquisaServidorDto {

	private int codigo;
	private String mensagem;
	private List<String> arquivos = new ArrayList<>();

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

	public List<String> getArquivos() {
		return arquivos;
	}

	/**
	 * Turns null into an empty list, so getArquivos never returns null, whether the value comes
	 * from JSON or from a caller.
	 */
	public void setArquivos(List<String> arquivos) {
		this.arquivos = arquivos == null ? new ArrayList<>() : arquivos;
	}

	/**
	 * Parses json into a new object and ignores unknown fields; this instance is not changed.
	 */
	public RespostaPesquisaServidorDto fromJson(String json) throws Exception {
		return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.readValue(json, RespostaPesquisaServidorDto.class);
	}
}
