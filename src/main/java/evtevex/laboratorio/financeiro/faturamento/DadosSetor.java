/*
 * Holds one sector's code, description and billed total; only the total can change after
 * construction.
 */
package evtevex.laboratorio.financeiro.faturamento;

/**
 * Total faturado de um setor no resumo do faturamento.
 */
public class DadosSetor {

	private final Integer codigo;
	private final String descricao;
	private Double valor;

	/**
	 * codigo arrives as a primitive int, so the boxed value from getCodigo is never null, while
	 * valor may be null.
	 */
	public DadosSetor(int codigo, String descricao, Double valor) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.valor = valor;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}
}
