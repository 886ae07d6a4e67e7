package evtevex.laboratorio.configuracao;

/**
 * Item do combo de filiais do cadastro de usuário: código e descrição exibida.
 */
class Filial {
	private int codigo;
	private String descricao;

	public Filial(int codigo, String descricao) {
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
