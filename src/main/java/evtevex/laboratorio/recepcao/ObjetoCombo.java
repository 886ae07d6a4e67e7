package evtevex.laboratorio.recepcao;

/**
 * Item de combo com codigo e descricao. Dois itens sao iguais pelo codigo, para que
 * setSelectedItem ache o item da lista.
 */
public class ObjetoCombo {

	private final String codigo;
	private final String descricao;

	public ObjetoCombo(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ObjetoCombo))
			return false;
		String outro = ((ObjetoCombo) obj).codigo;
		return codigo == null ? outro == null : codigo.equals(outro);
	}

	@Override
	public int hashCode() {
		return codigo == null ? 0 : codigo.hashCode();
	}

	@Override
	public String toString() {
		return descricao;
	}
}
