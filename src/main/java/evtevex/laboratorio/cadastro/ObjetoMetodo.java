package evtevex.laboratorio.cadastro;

/**
 * Metodologia exibida nas tabelas de interfaceamento e de laboratório externo: código e
 * descrição.
 */
class ObjetoMetodo {
	private int codigo;
	private String descricao;

	public ObjetoMetodo(int codigo, String descricao) {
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
