package evtevex.laboratorio.configuracao;

/**
 * Item do combo do evento gerador da integração Sigh: o código gravado (M ou R) e a descrição
 * exibida.
 */
class ObjetoEventoGeradorSigh {
	private String codigo;
	private String descricao;

	public ObjetoEventoGeradorSigh(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
