package evtevex.laboratorio.cadastro;

/**
 * Item do combo de tipo de filial: o código gravado (C, V ou A) e a descrição exibida.
 */
class TipoFilial {
	public String codigo;
	public String descricao;

	public TipoFilial(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
