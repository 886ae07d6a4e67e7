package evtevex.laboratorio.configuracao;

/**
 * Item dos combos de tipo de arredondamento: o código gravado e a descrição exibida.
 */
class ObjetoComboArredonda {
	private int codigo;
	private String descricao;

	public ObjetoComboArredonda(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
