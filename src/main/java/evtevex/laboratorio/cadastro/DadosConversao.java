/*
 * Read-only row of a unit conversion (code, description, operation, factor);
 * Conversao.getConversao creates these from table rows and setConversao turns them back into rows.
 */
package evtevex.laboratorio.cadastro;

/**
 * <p>Description: DadosConversao</p>
 *
 */

class DadosConversao {
	private String codigo;
	private String descricao;
	private String operacao;
	private double fator;

	public DadosConversao(String codigo, String descricao, String operacao, double fator) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.operacao = operacao;
		this.fator = fator;
	}

	public String getCodigo() {
		return this.codigo;
	}

	public String getDescricao() {
		return this.descricao;
	}

	public String getOperacao() {
		return this.operacao;
	}

	public double getFator() {
		return this.fator;
	}


}
