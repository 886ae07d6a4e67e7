package evtevex.laboratorio.recepcao;

/**
 * Modelo de layout do paciente apoio; codigo -1 e o padrao do convenio.
 */
public class DadosLayoutApoio {

	private final int codigo;
	private final String descricao;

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
