/*
 * Computes the total for a CBHPM-type exam from text inputs and a size-class value, rounded by the
 * general parameters.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.cadastro.PorteTabelaCBHPM;
import evtevex.util.Funcoes;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TabelaPrecoUtil {

	/**
	 * Strings that Funcoes.isNumeric rejects count as 0, and porte must not be null. The result is
	 * percentual × porte value + custo × uco. For example, 2 × 10.5 + 3 × 1.2 = 24.6.
	 */
	public static Double calculaTotalExameTipoCBHPM(String percentual, String custo, String uco, PorteTabelaCBHPM porte) {		
		
		double valorPercentual = 0;
		double valorCusto = 0;
		double valorPorte = 0;
		double valorUco = 0;
		
		
		if(Funcoes.isNumeric(percentual)) {
			valorPercentual = Double.parseDouble(Funcoes.limpaDecimal(percentual));
		}

		if(Funcoes.isNumeric(custo)) {
			valorCusto =  Double.parseDouble(Funcoes.limpaDecimal(custo));
		}
		
		if(Funcoes.isNumeric(uco)) {
			valorUco =  Double.parseDouble(Funcoes.limpaDecimal(uco));
		}

		valorPorte = porte.getValor();
		
		int casasDecimais = ParametrosGerais.getCasasPrecoExame();
		final RoundingMode arredondamento = ParametrosGerais.getArredondamentoPrecoExame();
		
		Double calculo = (valorPercentual * valorPorte) + (valorCusto * valorUco);
		
		// new BigDecimal(double) keeps the exact binary value. The configured decimal places and
		// rounding mode act on that value, not on the decimal the double prints as.
		BigDecimal resultadoArredondado = new BigDecimal(calculo.doubleValue()).setScale(casasDecimais, arredondamento);
		
		return resultadoArredondado.doubleValue(); 
	}
}
