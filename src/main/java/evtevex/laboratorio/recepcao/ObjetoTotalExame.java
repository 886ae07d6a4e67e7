/*
 * Holds an exam price with an optional discount or surcharge and a flag that blocks the price, and
 * yields the resulting value both as formatted text (toString) and as BigDecimal
 * (getValorCalculado). Decimal places and rounding mode are read from ParametrosGerais when each
 * instance is built; the setters for them change only what toString uses, since getValorCalculado
 * reads ParametrosGerais again on every call.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.ParametrosGerais;
import evtevex.util.Funcoes;

import java.math.BigDecimal;
import java.math.RoundingMode;

class ObjetoTotalExame {

	private BigDecimal valorTotal = new BigDecimal(0);
	private boolean naoPermitido = false;
	private BigDecimal valorDesconto = new BigDecimal(0);
	private BigDecimal valorAcrescimo = new BigDecimal(0);
	/**
	 * Per-instance copy of the configured decimal places, used by toString and changeable through
	 * setCasasPrecoExame.
	 */
	private int CASAS = ParametrosGerais.getCasasPrecoExame();
	private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

	public ObjetoTotalExame(BigDecimal valorTotal) {
		setValorTotal(valorTotal);
	}

	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public void setNaoPermitido(boolean naoPermitido) {
		this.naoPermitido = naoPermitido;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public void setValorAcrescimo(BigDecimal valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
	}

	public void setCasasPrecoExame(int CASAS) {
		this.CASAS = CASAS;
	}

	public void setArredondamentoPrecoExame(RoundingMode ROUND) {
		this.ROUND = ROUND;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	public boolean getNaoPermitido() {
		return naoPermitido;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public BigDecimal getValorAcrescimo() {
		return valorAcrescimo;
	}

	public RoundingMode getArredondamentoPrecoExame() {
		return ROUND;
	}

	public int getCasasDecimais() {
		return CASAS;
	}

	@Override
	public String toString() {
		// Cria a mascara usada nos valores
		String mascara = "0." + Funcoes.preencheZero("0", CASAS);
		
		// Verifica se o valor não é permitido
		if (this.naoPermitido) {
			mascara = "";
			return "Não permitido";
		}
		// Calcula o valor com o desconto
		else if (this.valorDesconto.compareTo(new BigDecimal(0)) > 0) {
			// Only the discount is rounded to CASAS places before subtracting; a discount bigger
			// than the total gives a negative value that is shown as 0.
			Double aux = this.valorTotal.subtract(this.valorDesconto.setScale(CASAS, ROUND)).doubleValue();

			return Funcoes.formataDecimal(mascara, aux.doubleValue() < 0 ? 0 : aux.doubleValue());
		}
		// Calcula o valor com o acréscimo
		else if (this.valorAcrescimo.compareTo(new BigDecimal(0)) > 0 && this.valorTotal.compareTo(BigDecimal.ZERO) > 0) {
			Double aux = this.valorTotal.add(this.valorAcrescimo.setScale(CASAS, ROUND)).doubleValue();

			return Funcoes.formataDecimal(mascara, aux.doubleValue() < 0 ? 0 : aux.doubleValue());
		}
		
		return Funcoes.formataDecimal(mascara, this.valorTotal.setScale(CASAS, ROUND).doubleValue());
	}

	public BigDecimal getValorCalculado() {
		if (this.naoPermitido)
			return BigDecimal.ZERO;
		
		// Example with 2 places and HALF_UP: total 100 and discount 10.555 round the discount to
		// 10.56 and return 89.44; a discount of 120 gives -20, returned as 0.
		if (this.valorDesconto.compareTo(new BigDecimal(0)) > 0) {
			BigDecimal aux = this.valorTotal.subtract(this.valorDesconto.setScale(ParametrosGerais.getCasasPrecoExame(),
					ParametrosGerais.getArredondamentoPrecoExame()));

			return (aux.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : aux);
		} else if (this.valorAcrescimo.compareTo(new BigDecimal(0)) > 0 && this.valorTotal.compareTo(BigDecimal.ZERO) > 0) {
			BigDecimal aux = this.valorTotal.add(
					this.valorAcrescimo.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));

			return (aux.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : aux);
		}
		
		return this.valorTotal.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
	}
}
