package evtevex.laboratorio.financeiro;

/**
 * Exame de uma requisicao mostrado na contrassenha: codigo, descricao e material.
 */
public class Exame {

	private final String codigo;
	private final String descricao;
	private final String material;

	public Exame(String codigo, String descricao, String material) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.material = material;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getMaterial() {
		return material;
	}
}
