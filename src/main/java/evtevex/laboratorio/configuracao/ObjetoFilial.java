package evtevex.laboratorio.configuracao;

/**
 * Item do combo de filiais da alteração de estação: código e descrição exibida.
 */
class ObjetoFilial {
	private String codigo;
	private String descricao;

	public ObjetoFilial(String codigo, String descricao) {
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
