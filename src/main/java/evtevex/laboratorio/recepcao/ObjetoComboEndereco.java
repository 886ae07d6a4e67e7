package evtevex.laboratorio.recepcao;

/**
 * Tipo de endereco do contato: codigo (O, P, C) e a descricao mostrada no combo.
 */
public class ObjetoComboEndereco {

	private final String codigo;
	private final String descricao;

	public ObjetoComboEndereco(String codigo, String descricao) {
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
