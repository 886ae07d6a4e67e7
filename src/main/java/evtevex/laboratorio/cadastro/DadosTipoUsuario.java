package evtevex.laboratorio.cadastro;

/**
 * Tipo de usuário do convênio: código e descrição exibida.
 */
class DadosTipoUsuario {
	private String codigo;
	private String descricao;

	public DadosTipoUsuario(String codigo, String descricao) {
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
