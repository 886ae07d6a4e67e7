package evtevex.laboratorio.configuracao;

/**
 * Filial das listas e combos da configuração geral. Duas instâncias com o mesmo código são
 * iguais, para que o combo e as listas localizem a filial pelo código.
 */
class DadosFilial {
	private int codigo;
	private String descricao;

	public DadosFilial(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof DadosFilial) && ((DadosFilial) o).codigo == codigo;
	}

	@Override
	public int hashCode() {
		return codigo;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
