package evtevex.integracaooperadoras.sistemas.unimed.uberaba.models;

/**
 * Resposta do envio de um exame à Unimed Uberaba: identificador devolvido ou mensagem de erro.
 */
public class RetornoUberabaVO {

	private String identificador;
	private String mensagem;
	private ExamesUberabaVO exame;

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public ExamesUberabaVO getExame() {
		return exame;
	}

	public void setExame(ExamesUberabaVO exame) {
		this.exame = exame;
	}

}
