package evtevex.comum.changelog;

/**
 * Tipo de um item do changelog; a descrição é o título do grupo na apresentação da versão.
 */
public enum TipoAlteracao {
	NOVIDADE("Novidades"),
	ALTERACAO("Alterações"),
	CORRECAO("Correções");

	private final String descricao;

	TipoAlteracao(final String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return this.descricao;
	}
}
