package evtevex.laboratorio.cadastro;

/**
 * Grupo do material coletado do exame: código e descrição do grupo.
 */
class Grupos {
	private String codigo;
	private String descricao;

	public Grupos(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
}
