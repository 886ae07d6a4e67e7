/*
 * Holds one requested procedure line: table code, procedure code and name, requested quantity and
 * order. All values are set once in the constructor and only read afterwards.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

public class DadosSolicitacoesExameBaixaMogianaDTO {

	private final String codigoTabela;
	private final String codigoProcedimento;
	private final String nomeProcedimento;
	private final Integer quantidadeSolicitada;
	private final Integer ordem;

	/**
	 * In Builder.exames, the quantity is the number of exams that share the procedure code, and
	 * the name and order come from the first of those exams.
	 */
	public DadosSolicitacoesExameBaixaMogianaDTO(String codigoTabela, String codigoProcedimento, String nomeProcedimento, Integer quantidadeSolicitada, Integer ordem) {

		this.codigoTabela = codigoTabela;
		this.codigoProcedimento = codigoProcedimento;
		this.nomeProcedimento = nomeProcedimento;
		this.quantidadeSolicitada = quantidadeSolicitada;
		this.ordem = ordem;
	}

	public String getCodigoTabela() {
		return codigoTabela;
	}

	public String getCodigoProcedimento() {
		return codigoProcedimento;
	}

	public String getNomeProcedimento() {
		return nomeProcedimento;
	}

	public Integer getQuantidadeSolicitada() {
		return quantidadeSolicitada;
	}

	public Integer getOrdem() {
		return ordem;
	}

}
