/*
 * Plain mutable holder for one result line of a Unilab exam configuration, plus the value filled
 * in during import, with getters and setters and no logic of its own. Values are stored exactly as
 * given, with no validation or copying.
 */
package evtevex.laboratorio.util.parsers.unilab;

import java.util.List;

/**
 * Uma linha de resultado da configuração de um exame Unilab (variável, unidade, referência,
 * tipo "N"umérico ou texto) e, na importação, o valor do resultado.
 */
public class LinhaResultado {

	private String variavel;

	private String descricao;

	private String unidade;

	private String valorReferencia;

	private String obrigatorio;

	private String tipo;

	private String impresso;

	/**
	 * Null until the import sets it.
	 */
	private String valorResultado;

	/**
	 * The list given to setLimites is stored as the same reference, so later changes to it are
	 * visible here.
	 */
	private List<Limite> limites;

	public String getVariavel() {
		return variavel;
	}

	public void setVariavel(String variavel) {
		this.variavel = variavel;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getValorReferencia() {
		return valorReferencia;
	}

	public void setValorReferencia(String valorReferencia) {
		this.valorReferencia = valorReferencia;
	}

	public String getObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(String obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setImpresso(String impresso) {
		this.impresso = impresso;
	}

	public String getValorResultado() {
		return valorResultado;
	}

	public void setValorResultado(String valorResultado) {
		this.valorResultado = valorResultado;
	}

	/**
	 * Assigns the reference directly; passing null leaves the field null.
	 */
	public void setLimites(List<Limite> limites) {
		this.limites = limites;
	}
}
