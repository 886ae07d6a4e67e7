package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Par chave/valor das mensagens de erro devolvidas pelo servidor do laboratório; só o valor é
 * mostrado ao usuário.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ChaveValorJSON {

	private String chave;

	private String valor;

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
