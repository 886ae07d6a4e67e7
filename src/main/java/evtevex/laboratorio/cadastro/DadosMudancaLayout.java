package evtevex.laboratorio.cadastro;

/**
 * Opção de mudança do modelo do paciente apoio: o código gravado (N, M ou R) e a descrição
 * exibida.
 */
public class DadosMudancaLayout {
	private String codigo;
	private String descricao;

	public DadosMudancaLayout(String codigo, String descricao) {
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
