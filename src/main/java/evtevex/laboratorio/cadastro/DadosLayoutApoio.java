package evtevex.laboratorio.cadastro;

/**
 * Modelo de layout do paciente apoio; o código -1 é o padrão do convênio.
 */
public class DadosLayoutApoio {
	private int codigo;
	private String descricao;

	public DadosLayoutApoio(int codigo, String descricao) {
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
