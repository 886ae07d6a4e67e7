package evtevex.laboratorio.recepcao;

import evtevex.util.Funcoes;

import java.math.BigDecimal;

/**
 * Resultado do calculo de desconto do orcamento. O retorno do construtor diz como o calculo terminou
 * (1 cancelado, 2 contrassenha aceita, 4 normal, 5 senha recusada, 6 negativo, 7 sem desconto);
 * nada o le, por isso nao e mantido. Fica guardado na celula da linha "Desconto", que mostra o valor.
 */
public class RetornoDesconto {

	private BigDecimal percentual;
	private BigDecimal valor;

	public RetornoDesconto(int retorno) {
	}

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
