package evtevex.laboratorio.util;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Static helpers that derive interest and tax percentages from the amounts already stored on a
 * financial title. They write the results back onto the same bean they receive and return it.
 */
public class FinanceiroUtil {
    /**
     * A null title, a title without a due date, or a null reconciliation date comes back
     * unchanged. Otherwise the same instance is returned after being modified.
     */
    private static AbstractThreadBean calculaPercentualJuro(LancamentoBean titulo, Date dataConciliacao) {
        double percJuros = 0.00;

        if (titulo != null && titulo.getDataVencimento() != null && dataConciliacao != null) {
            double valor = 0.00;
            // A missing value counts as 0.
            valor += titulo.getValor() == null ? 0.00 : titulo.getValor().doubleValue();

            double valorMulta = 0.00;
            valorMulta += titulo.getValorMulta() == null ? 0.00 : titulo.getValorMulta().doubleValue();

            double valorJuros = 0.00;
            valorJuros += titulo.getValorJuro() == null ? 0.00 : titulo.getValorJuro().doubleValue();

            String tipoJuro = "";
            tipoJuro = titulo.getTipoJuro() == null ? "" : titulo.getTipoJuro();

            // Type "V" is matched case-insensitively and gets a zero percentage with no rate
            // calculation. The title's total is still updated below.
            if (tipoJuro.equalsIgnoreCase("V")) {
                titulo.setPercentualJuro(0.00);
            } else {
                // Before the due date the stored interest value is zeroed and the method returns
                // at once, so atualizaTotal is not reached on this path.
                if (dataConciliacao.before(titulo.getDataVencimento())) {
                    titulo.setValorJuro(0.00);
                    return titulo;
                }

                if (titulo.getUsarValorMulta() != null && titulo.getUsarValorMulta()) {
                    // When the title is flagged to use the fine, the fine is added to the base,
                    // which lowers the resulting rate. valor is the only variable that gets this
                    // addition.
                    valor += titulo.getValorMulta() == null ? 0.00 : titulo.getValorMulta().doubleValue();
                }

                Double periodo = getPeriodoCalculoJuro(titulo, dataConciliacao);
                // taxa composta por periodo equivalente ao juro acumulado
                percJuros = 100 * (Math.pow(((valorJuros / valor) + 1), (1 / periodo)) - 1);

                // The rate is stored after being formatted with the "0.00" pattern and parsed
                // back, so only two decimals survive.
                titulo.setPercentualJuro(Double
                        .parseDouble(Funcoes.limpaDecimal(Funcoes.formataDecimal("0.00", percJuros))));
            }

            // This runs only on the "V" path and on the past-due path.
            atualizaTotal(titulo);
            return titulo;
        } else {
            return titulo;
        }
    }

	public static ReceberPagarBean calculaPercentualImpostoSemNota(ReceberPagarBean titulo) {
		try {
			// The parameter is already typed as ReceberPagarBean, so this test fails only for
			// null. A null title is reported through ErrorLogger and the method returns null.
			if (!(titulo instanceof ReceberPagarBean)) {
				throw new IncompatibleClassException(titulo, ReceberPagarBean.class);
			}
		} catch (IncompatibleClassException ice) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ice.getMessage(), ice.getStackTrace(), "FinanceiroUtil:calculaPercentualImpostoSemNota");
			return null;
		}

		// Each amount is built with new BigDecimal(double), which carries the full binary
		// expansion of the double. The scale of the quotient below therefore comes from those
		// digits, and the setScale(4) step is what brings every rate back to four places.
		BigDecimal total = new BigDecimal(0).setScale(4);
		//valor total
		total = total.add(new BigDecimal((titulo.getValor() == null ? 0.00 : titulo.getValor().doubleValue())));

		//valores dos impostos
		BigDecimal valorIrrf = new BigDecimal(0).setScale(4);
		valorIrrf = valorIrrf.add(new BigDecimal((titulo.getIrrfValor() == null ? 0.00 : titulo.getIrrfValor().doubleValue())));

		BigDecimal valorIss = new BigDecimal(0).setScale(4);
		valorIss = valorIss.add(new BigDecimal((titulo.getIssValor() == null ? 0.00 : titulo.getIssValor().doubleValue())));

		BigDecimal valorIssRetido = new BigDecimal(0).setScale(4);
		valorIssRetido = valorIssRetido.add(new BigDecimal((titulo.getIssRetidoValor() == null ? 0.00 : titulo.getIssRetidoValor().doubleValue())));

		BigDecimal valorPis = new BigDecimal(0).setScale(4);
		valorPis = valorPis.add(new BigDecimal((titulo.getPisValor() == null ? 0.00 : titulo.getPisValor().doubleValue())));

		BigDecimal valorCsll = new BigDecimal(0).setScale(4);
		valorCsll = valorCsll.add(new BigDecimal((titulo.getCsllValor() == null ? 0.00 : titulo.getCsllValor().doubleValue())));

		BigDecimal valorCofins = new BigDecimal(0).setScale(4);
		valorCofins = valorCofins.add(new BigDecimal((titulo.getCofinsValor() == null ? 0.00 : titulo.getCofinsValor().doubleValue())));

		BigDecimal valorInss = new BigDecimal(0).setScale(4);
		valorInss = valorInss.add(new BigDecimal((titulo.getInssValor() == null ? 0.00 : titulo.getInssValor().doubleValue())));

		BigDecimal valorIpi = new BigDecimal(0).setScale(4);
		valorIpi = valorIpi.add(new BigDecimal((titulo.getValorIpi() == null ? 0.00 : titulo.getValorIpi().doubleValue())));

		BigDecimal valorIcms = new BigDecimal(0).setScale(4);
		valorIcms = valorIcms.add(new BigDecimal((titulo.getValorIcms() == null ? 0.00 : titulo.getValorIcms().doubleValue())));

		BigDecimal valorInssRetido = new BigDecimal(0).setScale(4);
		valorInssRetido = valorInssRetido.add(new BigDecimal((titulo.getInssRetidoValor() == null ? 0.00 : titulo.getInssRetidoValor().doubleValue())));

		BigDecimal valorCofinsRetido = new BigDecimal(0).setScale(4);
		valorCofinsRetido = valorCofinsRetido.add(new BigDecimal((titulo.getCofinsRetidoValor() == null ? 0.00 : titulo.getCofinsRetidoValor().doubleValue())));

		BigDecimal valorCsllRetido = new BigDecimal(0).setScale(4);
		valorCsllRetido = valorCsllRetido.add(new BigDecimal((titulo.getCsllRetidoValor() == null ? 0.00 : titulo.getCsllRetidoValor().doubleValue())));

		BigDecimal valorIrrfRetido = new BigDecimal(0).setScale(4);
		valorIrrfRetido = valorIrrfRetido.add(new BigDecimal((titulo.getIrrfRetidoValor() == null ? 0.00 : titulo.getIrrfRetidoValor().doubleValue())));

		BigDecimal valorPisRetido = new BigDecimal(0).setScale(4);
		valorPisRetido = valorPisRetido.add(new BigDecimal((titulo.getPisRetidoValor() == null ? 0.00 : titulo.getPisRetidoValor().doubleValue())));

		BigDecimal totalIrrf = new BigDecimal(0);
		BigDecimal totalIss = new BigDecimal(0);
		BigDecimal totalIssRetido = new BigDecimal(0);
		BigDecimal totalPis = new BigDecimal(0);
		BigDecimal totalCsll = new BigDecimal(0);
		BigDecimal totalCofins = new BigDecimal(0);
		BigDecimal totalInss = new BigDecimal(0);
		BigDecimal totalIpi = new BigDecimal(0);
		BigDecimal totalIcms = new BigDecimal(0);
		BigDecimal totalInssRetido = new BigDecimal(0);
		BigDecimal totalCofinsRetido = new BigDecimal(0);
		BigDecimal totalCsllRetido = new BigDecimal(0);
		BigDecimal totalIrrfRetido = new BigDecimal(0);
		BigDecimal totalPisRetido = new BigDecimal(0);

		// Every rate is computed only for a positive base. With a zero or negative value, every
		// percentage is stored as 0.
		if (total.doubleValue() > 0) {
			// IRRF is divided by the title's own value, not by total. In this method both hold the
			// same amount.
			totalIrrf = (valorIrrf.multiply(new BigDecimal(100).setScale(4))).divide(new BigDecimal(titulo.getValor() == null ? 0.00 : titulo.getValor().doubleValue()), RoundingMode.HALF_UP);
			totalIss = (valorIss.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalIssRetido = (valorIssRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalPis = (valorPis.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalCsll = (valorCsll.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalCofins = (valorCofins.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalInss = (valorInss.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalIpi = (valorIpi.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalIcms = (valorIcms.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalInssRetido = (valorInssRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalCofinsRetido = (valorCofinsRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalCsllRetido = (valorCsllRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalIrrfRetido = (valorIrrfRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);
			totalPisRetido = (valorPisRetido.multiply(new BigDecimal(100).setScale(4))).divide(total, RoundingMode.HALF_UP);

			// Each rate is rounded HALF_UP to four decimals. For example, ISS 1 over a value of 3
			// gives 33.3333.
			totalIrrf = totalIrrf.setScale(4, RoundingMode.HALF_UP);
			totalIss = totalIss.setScale(4, RoundingMode.HALF_UP);
			totalIssRetido = totalIssRetido.setScale(4, RoundingMode.HALF_UP);
			totalPis = totalPis.setScale(4, RoundingMode.HALF_UP);
			totalCsll = totalCsll.setScale(4, RoundingMode.HALF_UP);
			totalCofins = totalCofins.setScale(4, RoundingMode.HALF_UP);
			totalInss = totalInss.setScale(4, RoundingMode.HALF_UP);
			totalIcms = totalIcms.setScale(4, RoundingMode.HALF_UP);
			totalIpi = totalIpi.setScale(4, RoundingMode.HALF_UP);
			totalInssRetido = totalInssRetido.setScale(4, RoundingMode.HALF_UP);
			totalCofinsRetido = totalCofinsRetido.setScale(4, RoundingMode.HALF_UP);
			totalCsllRetido = totalCsllRetido.setScale(4, RoundingMode.HALF_UP);
			totalIrrfRetido = totalIrrfRetido.setScale(4, RoundingMode.HALF_UP);
			totalPisRetido = totalPisRetido.setScale(4, RoundingMode.HALF_UP);
		}

		// Every percentage field is overwritten, including with zero when there was no base.
		titulo.setIrrfPercentual(totalIrrf.doubleValue());
		titulo.setIssPercentual(totalIss.doubleValue());
		titulo.setIssRetidoPercentual(totalIssRetido.doubleValue());
		titulo.setPisPercentual(totalPis.doubleValue());
		titulo.setCsllPercentual(totalCsll.doubleValue());
		titulo.setCofinsPercentual(totalCofins.doubleValue());
		titulo.setInssPercentual(totalInss.doubleValue());
		titulo.setPercentualIpi(totalIpi.doubleValue());
		titulo.setPercentualIcms(totalIcms.doubleValue());

		titulo.setInssRetidoPercentual(totalInssRetido.doubleValue());
		titulo.setCofinsRetidoPercentual(totalCofinsRetido.doubleValue());
		titulo.setCsllRetidoPercentual(totalCsllRetido.doubleValue());
		titulo.setIrrfRetidoPercentual(totalIrrfRetido.doubleValue());
		titulo.setPisRetidoPercentual(totalPisRetido.doubleValue());
		return titulo;
	}

	/**
	 * The rate base depends on whether a nota fiscal is attached. Amounts are read through
	 * toString(), so their decimal digits enter the calculation exactly.
	 */
	public static ReceberPagarBean calculaPercentualImposto(ReceberPagarBean titulo) {
		ParametrosGerais.getCasasPrecoExame();
		// All intermediate values and the final rates use this fixed scale of 4.
		int CASAS_MAIOR = 4;
		// This rounding mode from the general parameters governs both the divisions and the final
		// setScale calls.
		RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
		try {
			// Only a null title fails this test. It is logged and the method returns null.
			if (!(titulo instanceof ReceberPagarBean)) {
				throw new IncompatibleClassException(titulo, ReceberPagarBean.class);
			}
		} catch (IncompatibleClassException ice) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ice.getMessage(), ice.getStackTrace());
			return null;
		}
		//a variavel total sera a base para o calculo dos impostos
		BigDecimal total = new BigDecimal("0").setScale(CASAS_MAIOR);
		if (titulo.getNotaFiscal()!=null) {	//quando existe nota, a base e o imposto acumulado da nota
			NotaFiscalVO voNota = titulo.getNotaFiscal();
			// This base is read without a null guard on the accumulated tax.
			total = total.add(new BigDecimal(voNota.getImpostoAcumulado().toString()));
		} else {	//senao, o total sera o valor do receber pagar
			total = total.add(new BigDecimal((titulo.getValor() == null ? "0" : titulo.getValor().toString())));
		}

		//valor individual de cada imposto
		BigDecimal valorIrrf = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIrrf = valorIrrf.add(new BigDecimal((titulo.getIrrfValor() == null ? "0" : titulo.getIrrfValor().toString())));

		BigDecimal valorIss = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIss = valorIss.add(new BigDecimal((titulo.getIssValor() == null ? "0" : titulo.getIssValor().toString())));

		BigDecimal valorPis = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorPis = valorPis.add(new BigDecimal((titulo.getPisValor() == null ? "0" : titulo.getPisValor().toString())));

		BigDecimal valorCsll = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorCsll = valorCsll.add(new BigDecimal((titulo.getCsllValor() == null ? "0" : titulo.getCsllValor().toString())));

		BigDecimal valorCofins = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorCofins = valorCofins.add(new BigDecimal((titulo.getCofinsValor() == null ? "0" : titulo.getCofinsValor().toString())));

		BigDecimal valorInss = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorInss = valorInss.add(new BigDecimal((titulo.getInssValor() == null ? "0" : titulo.getInssValor().toString())));

		BigDecimal valorIpi = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIpi = valorIpi.add(new BigDecimal((titulo.getValorIpi() == null ? "0" : titulo.getValorIpi().toString())));

		BigDecimal valorIcms = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIcms = valorIcms.add(new BigDecimal((titulo.getValorIcms() == null ? "0" : titulo.getValorIcms().toString())));

		BigDecimal valorIssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIssRetido = valorIssRetido.add(new BigDecimal((titulo.getIssRetidoValor() == null ? "0" : titulo.getIssRetidoValor().toString())));

		BigDecimal valorInssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorInssRetido = valorInssRetido.add(new BigDecimal((titulo.getInssRetidoValor() == null ? "0" : titulo.getInssRetidoValor().toString())));

		BigDecimal valorCofinsRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorCofinsRetido = valorCofinsRetido.add(new BigDecimal((titulo.getCofinsRetidoValor() == null ? "0" : titulo.getCofinsRetidoValor().toString())));

		BigDecimal valorCsllRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorCsllRetido = valorCsllRetido.add(new BigDecimal((titulo.getCsllRetidoValor() == null ? "0" : titulo.getCsllRetidoValor().toString())));

		BigDecimal valorIrrfRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorIrrfRetido = valorIrrfRetido.add(new BigDecimal((titulo.getIrrfRetidoValor() == null ? "0" : titulo.getIrrfRetidoValor().toString())));

		BigDecimal valorPisRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
		valorPisRetido = valorPisRetido.add(new BigDecimal((titulo.getPisRetidoValor() == null ? "0" : titulo.getPisRetidoValor().toString())));

		//variaveis que vao guardar o valor do percentual calculado
		BigDecimal totalIrrf = new BigDecimal("0");
		BigDecimal totalIss = new BigDecimal("0");
		BigDecimal totalPis = new BigDecimal("0");
		BigDecimal totalCsll = new BigDecimal("0");
		BigDecimal totalCofins = new BigDecimal("0");
		BigDecimal totalInss = new BigDecimal("0");
		BigDecimal totalIpi = new BigDecimal("0");
		BigDecimal totalIcms = new BigDecimal("0");
		BigDecimal totalIssRetido = new BigDecimal("0");
		BigDecimal totalInssRetido = new BigDecimal("0");
		BigDecimal totalCofinsRetido = new BigDecimal("0");
		BigDecimal totalCsllRetido = new BigDecimal("0");
		BigDecimal totalIrrfRetido = new BigDecimal("0");
		BigDecimal totalPisRetido = new BigDecimal("0");
		BigDecimal totalOutrasRetencoes = new BigDecimal("0");

		// Rates are computed only when the base is positive, otherwise they stay 0. For example,
		// ISS 5 on a base of 100: 5.0000 * 100.0000 = 500.00000000, divided by 100.0000 gives
		// 5.00000000, which is set to 5.0000.
		if (total.doubleValue() > 0) {
			// Unlike the other taxes, IRRF is taken over the title's own value even when the base
			// came from the nota fiscal.
			totalIrrf = (valorIrrf.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()), ROUND);
			totalIss = (valorIss.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalPis = (valorPis.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalCsll = (valorCsll.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalCofins = (valorCofins.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalInss = (valorInss.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalIpi = (valorIpi.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalIcms = (valorIcms.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalIssRetido = (valorIssRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalInssRetido = (valorInssRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalCofinsRetido = (valorCofinsRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalCsllRetido = (valorCsllRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalIrrfRetido = (valorIrrfRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);
			totalPisRetido = (valorPisRetido.multiply(new BigDecimal("100").setScale(CASAS_MAIOR))).divide(total, ROUND);

			// The quotient keeps the dividend's scale of 8 (4 from the amount plus 4 from the
			// 100), so it is cut back to CASAS_MAIOR here.
			totalIrrf = totalIrrf.setScale(CASAS_MAIOR, ROUND);
			totalIss = totalIss.setScale(CASAS_MAIOR, ROUND);
			totalPis = totalPis.setScale(CASAS_MAIOR, ROUND);
			totalCsll = totalCsll.setScale(CASAS_MAIOR, ROUND);
			totalCofins = totalCofins.setScale(CASAS_MAIOR, ROUND);
			totalInss = totalInss.setScale(CASAS_MAIOR, ROUND);
			totalIcms = totalIcms.setScale(CASAS_MAIOR, ROUND);
			totalIpi = totalIpi.setScale(CASAS_MAIOR, ROUND);
			totalIssRetido = totalIssRetido.setScale(CASAS_MAIOR, ROUND);
			totalInssRetido = totalInssRetido.setScale(CASAS_MAIOR, ROUND);
			totalCofinsRetido = totalCofinsRetido.setScale(CASAS_MAIOR, ROUND);
			totalCsllRetido = totalCsllRetido.setScale(CASAS_MAIOR, ROUND);
			totalIrrfRetido = totalIrrfRetido.setScale(CASAS_MAIOR, ROUND);
			totalPisRetido = totalPisRetido.setScale(CASAS_MAIOR, ROUND);
			totalOutrasRetencoes = totalOutrasRetencoes.setScale(CASAS_MAIOR, ROUND);
		}

		// All fourteen percentage fields are replaced on every call.
		titulo.setIrrfPercentual(totalIrrf.doubleValue());
		titulo.setIssPercentual(totalIss.doubleValue());
		titulo.setPisPercentual(totalPis.doubleValue());
		titulo.setCsllPercentual(totalCsll.doubleValue());
		titulo.setCofinsPercentual(totalCofins.doubleValue());
		titulo.setInssPercentual(totalInss.doubleValue());
		titulo.setPercentualIpi(totalIpi.doubleValue());
		titulo.setPercentualIcms(totalIcms.doubleValue());
		titulo.setIssRetidoPercentual(totalIssRetido.doubleValue());
		titulo.setInssRetidoPercentual(totalInssRetido.doubleValue());
		titulo.setCofinsRetidoPercentual(totalCofinsRetido.doubleValue());
		titulo.setCsllRetidoPercentual(totalCsllRetido.doubleValue());
		titulo.setIrrfRetidoPercentual(totalIrrfRetido.doubleValue());
		titulo.setPisRetidoPercentual(totalPisRetido.doubleValue());
		return titulo;
	}
}
