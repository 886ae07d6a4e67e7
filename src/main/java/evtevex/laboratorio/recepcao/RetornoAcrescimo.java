package evtevex.laboratorio.recepcao;

import evtevex.util.Funcoes;

import java.math.BigDecimal;

/**
 * Resultado do calculo de acrescimo do orcamento. Fica guardado na celula da linha "Acréscimo",
 * que mostra o valor.
 */
public class RetornoAcrescimo {

	private BigDecimal percentual;
	private BigDecimal valor;

	public BigDecimal getPercentual() {
		return percentual;
	}

	public void setPercentual(BigDecimal percentual) {
		this.percentual = percentual;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * O valor formatado; sem valor devolve "" (nao numerico).
	 */
	@Override
	public String toString() {
		return valor == null ? "" : Funcoes.formataDecimal(valor.doubleValue());
	}
}
