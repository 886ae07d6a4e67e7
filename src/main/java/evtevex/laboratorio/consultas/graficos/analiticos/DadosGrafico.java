/*
 * Holds one month and year of chart data: exam and requisition counts start at zero, and five
 * monetary totals start at BigDecimal.ZERO.
 */
package evtevex.laboratorio.consultas.graficos.analiticos;

import java.math.BigDecimal;

class DadosGrafico {
	int mes;
	int ano;
	int quantidadeExames = 0;
	int quantidadeRequisicoes = 0;
	BigDecimal valorTotalExame = BigDecimal.ZERO;
	BigDecimal valorLiquidoTotalExame = BigDecimal.ZERO;
	BigDecimal valorLiquidoTotalExameComMaterial = BigDecimal.ZERO;
	BigDecimal valorCustoSimplesExameHistorico = BigDecimal.ZERO;
	BigDecimal valorCustoSimplesExameAtual = BigDecimal.ZERO;
}
