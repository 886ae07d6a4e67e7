/*
 * Immutable pair of a change type and its description text, one line of a version's changelog.
 */
package evtevex.comum.changelog;

public class ItemAlterado {
	private final TipoAlteracao tipo;
	private final String descricao;

	public ItemAlterado(final TipoAlteracao tipo, final String descricao) {
		this.tipo = tipo;
		this.descricao = descricao;
	}

	public TipoAlteracao getTipo() {
		return this.tipo;
	}

	public String getDescricao() {
		return this.descricao;
	}
}
