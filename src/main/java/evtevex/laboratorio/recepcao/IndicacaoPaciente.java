package evtevex.laboratorio.recepcao;

/**
 * Item do combo de indicacao do paciente (tabela indicacaopaciente). Codigo nulo e o item vazio.
 */
public class IndicacaoPaciente {

	private final Integer codigo;
	private final String descricao;

	public IndicacaoPaciente(Integer codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public Integer getCodigo() {
		return codigo;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
