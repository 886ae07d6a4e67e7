package evtevex.laboratorio.util;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static helpers that compute tax values onto a ReceberPagarBean and route account-plan and
 * cost-centre validation by bean type. The calculation methods change the title they receive and
 * hand the same object back.
 */
public class FinanceiroUtil {

    /**
     * Fills every tax value on the title from its own valor and the rates it carries, ignoring any
     * nota fiscal. Each value is valor × rate / 100, rounded to 4 places with the configured mode,
     * and a negative result is stored as 0. Returns the same title it was given, or null when
     * titulo is null.
     */
    public static ReceberPagarBean calculaValorImpostoSemNota(ReceberPagarBean titulo) {
        ParametrosGerais.getCasasPrecoExame();
        // Tax values always end with 4 decimal places whatever the configuration says; only the
        // rounding mode is read from ParametrosGerais.
        final int CASAS_MAIOR = 4;
        final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
        try {
            // The parameter is already typed ReceberPagarBean, so this test fails only for null. A
            // null title is reported to the user and the method returns null without touching
            // anything.
            if (!(titulo instanceof evtevex.model.bean.financeiro.ReceberPagarBean)) {
                throw new IncompatibleClassException(titulo, evtevex.model.bean.financeiro.ReceberPagarBean.class);
            }
        } catch (IncompatibleClassException ice) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ice.getMessage(), ice.getStackTrace(),
                    "FinanceiroUtil:calculaValorImpostoSemNota");
            return null;
        }
        // Starting from zero at scale 4 makes the base carry at least 4 decimal places, because
        // add keeps the larger scale. For example, 1000.0 becomes 1000.0000. A null valor leaves
        // the base at 0, and every tax except IRRF then comes out 0.
        BigDecimal valor = new BigDecimal("0").setScale(CASAS_MAIOR);
        // The number is parsed from its printed form, so a value printed as 0.1 enters as exactly
        // 0.1. Text that BigDecimal cannot parse throws NumberFormatException, which is not caught
        // here.
        valor = valor.add(new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()));
        // Rates are percentages, so 5 means 5%. A null rate counts as 0 and produces a tax value
        // of 0.
        BigDecimal percentualIrrf = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIrrf = percentualIrrf.add(new BigDecimal(titulo.getIrrfPercentual() == null ? "0"
                : titulo.getIrrfPercentual().toString()));
        BigDecimal percentualIss = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIss = percentualIss.add(new BigDecimal(titulo.getIssPercentual() == null ? "0"
                : titulo.getIssPercentual().toString()));
        BigDecimal percentualIssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIssRetido = percentualIssRetido.add(new BigDecimal(titulo.getIssRetidoPercentual() == null ? "0"
                : titulo.getIssRetidoPercentual().toString()));
        BigDecimal percentualPis = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualPis = percentualPis.add(new BigDecimal(titulo.getPisPercentual() == null ? "0" : titulo
                .getPisPercentual().toString()));
        BigDecimal percentualCsll = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCsll = percentualCsll.add(new BigDecimal(titulo.getCsllPercentual() == null ? "0" : titulo
                .getCsllPercentual().toString()));
        BigDecimal percentualCofins = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCofins = percentualCofins.add(new BigDecimal(titulo.getCofinsPercentual() == null ? "0" : titulo
                .getCofinsPercentual().toString()));
        BigDecimal percentualInss = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualInss = percentualInss.add(new BigDecimal(titulo.getInssPercentual() == null ? "0" : titulo
                .getInssPercentual().toString()));
        BigDecimal percentualIcms = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIcms = percentualIcms.add(new BigDecimal(titulo.getPercentualIcms() == null ? "0" : titulo
                .getPercentualIcms().toString()));
        BigDecimal percentualIpi = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIpi = percentualIpi.add(new BigDecimal(titulo.getPercentualIpi() == null ? "0" : titulo
                .getPercentualIpi().toString()));
        BigDecimal percentualInssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualInssRetido = percentualInssRetido.add(new BigDecimal(titulo.getInssRetidoPercentual() == null ? "0"
                : titulo.getInssRetidoPercentual().toString()));
        BigDecimal percentualCofinsRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCofinsRetido = percentualCofinsRetido.add(new BigDecimal(titulo.getCofinsRetidoPercentual() == null ? "0"
                : titulo.getCofinsRetidoPercentual().toString()));
        BigDecimal percentualCsllRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCsllRetido = percentualCsllRetido.add(new BigDecimal(titulo.getCsllRetidoPercentual() == null ? "0"
                : titulo.getCsllRetidoPercentual().toString()));
        BigDecimal percentualIrrfRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIrrfRetido = percentualIrrfRetido.add(new BigDecimal(titulo.getIrrfRetidoPercentual() == null ? "0"
                : titulo.getIrrfRetidoPercentual().toString()));
        BigDecimal percentualPisRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualPisRetido = percentualPisRetido.add(new BigDecimal(titulo.getPisRetidoPercentual() == null ? "0"
                : titulo.getPisRetidoPercentual().toString()));
        // agora que já temos os percentuais, vamos calcular os valores
        percentualIrrf = new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()).setScale(
                CASAS_MAIOR, ROUND).multiply(percentualIrrf).divide(new BigDecimal("100"), ROUND);
        // Each tax is base × rate / 100. The product's scale is the sum of both scales, and divide
        // keeps that scale. For example, 123.4500 × 1.5000 = 185.17500000, and dividing by 100
        // gives 1.85175000.
        percentualIss = valor.multiply(percentualIss).divide(new BigDecimal("100"), ROUND);
        percentualIssRetido = valor.multiply(percentualIssRetido).divide(new BigDecimal("100"), ROUND);
        percentualPis = valor.multiply(percentualPis).divide(new BigDecimal("100"), ROUND);
        percentualCsll = valor.multiply(percentualCsll).divide(new BigDecimal("100"), ROUND);
        percentualCofins = valor.multiply(percentualCofins).divide(new BigDecimal("100"), ROUND);
        percentualInss = valor.multiply(percentualInss).divide(new BigDecimal("100"), ROUND);
        percentualIpi = valor.multiply(percentualIpi).divide(new BigDecimal("100"), ROUND);
        percentualIcms = valor.multiply(percentualIcms).divide(new BigDecimal("100"), ROUND);
        percentualInssRetido = valor.multiply(percentualInssRetido).divide(new BigDecimal("100"), ROUND);
        percentualCofinsRetido = valor.multiply(percentualCofinsRetido).divide(new BigDecimal("100"), ROUND);
        percentualCsllRetido = valor.multiply(percentualCsllRetido).divide(new BigDecimal("100"), ROUND);
        percentualIrrfRetido = valor.multiply(percentualIrrfRetido).divide(new BigDecimal("100"), ROUND);
        percentualPisRetido = valor.multiply(percentualPisRetido).divide(new BigDecimal("100"), ROUND);
        
        // This final rounding is where the configured mode takes effect. For example, 1.85175000
        // becomes 1.8518 under HALF_UP. The values then reach the title through doubleValue(), so
        // each stored figure is the double nearest to this 4-place decimal.
        percentualIrrf = percentualIrrf.setScale(CASAS_MAIOR, ROUND);
        percentualIss = percentualIss.setScale(CASAS_MAIOR, ROUND);
        percentualIssRetido = percentualIssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualPis = percentualPis.setScale(CASAS_MAIOR, ROUND);
        percentualCsll = percentualCsll.setScale(CASAS_MAIOR, ROUND);
        percentualCofins = percentualCofins.setScale(CASAS_MAIOR, ROUND);
        percentualInss = percentualInss.setScale(CASAS_MAIOR, ROUND);
        percentualIpi = percentualIpi.setScale(CASAS_MAIOR, ROUND);
        percentualIcms = percentualIcms.setScale(CASAS_MAIOR, ROUND);
        percentualIssRetido = percentualIssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualInssRetido = percentualInssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualCofinsRetido = percentualCofinsRetido.setScale(CASAS_MAIOR, ROUND);
        percentualCsllRetido = percentualCsllRetido.setScale(CASAS_MAIOR, ROUND);
        percentualIrrfRetido = percentualIrrfRetido.setScale(CASAS_MAIOR, ROUND);
        percentualPisRetido = percentualPisRetido.setScale(CASAS_MAIOR, ROUND);
        // agora que os valores estão calculados, vamos colocá-los no título
        // Esses mínimos servem para nunca colocarmos um valor negativo em algum valor de imposto.
        if (percentualIrrf.doubleValue() < 0) {
            // A negative value can only arise from a negative base or a negative rate, because
            // rounding a positive product never makes it negative. Zero is stored in its place.
            titulo.setIrrfValor(0d);
        } else
            titulo.setIrrfValor(percentualIrrf.doubleValue());
        if (percentualIss.doubleValue() < 0) {
            titulo.setIssValor(0d);
        } else
            titulo.setIssValor(percentualIss.doubleValue());
        if (percentualIssRetido.doubleValue() < 0) {
            titulo.setIssRetidoValor(0d);
        } else
            titulo.setIssRetidoValor(percentualIssRetido.doubleValue());
        if (percentualPis.doubleValue() < 0) {
            titulo.setPisValor(0d);
        } else
            titulo.setPisValor(percentualPis.doubleValue());
        if (percentualCsll.doubleValue() < 0) {
            titulo.setCsllValor(0d);
        } else
            titulo.setCsllValor(percentualCsll.doubleValue());
        if (percentualCofins.doubleValue() < 0) {
            titulo.setCofinsValor(0d);
        } else
            titulo.setCofinsValor(percentualCofins.doubleValue());
        if (percentualInss.doubleValue() < 0) {
            titulo.setInssValor(0d);
        } else
            titulo.setInssValor(percentualInss.doubleValue());
        if (percentualIpi.doubleValue() < 0) {
            titulo.setValorIpi(0d);
        } else
            titulo.setValorIpi(percentualIpi.doubleValue());
        if (percentualIcms.doubleValue() < 0) {
            titulo.setValorIcms(0d);
        } else
            titulo.setValorIcms(percentualIcms.doubleValue());
        if (percentualIssRetido.doubleValue() < 0) {
            titulo.setIssRetidoValor(0d);
        } else
            titulo.setIssRetidoValor(percentualIssRetido.doubleValue());
        if (percentualInssRetido.doubleValue() < 0) {
            titulo.setInssRetidoValor(0d);
        } else
            titulo.setInssRetidoValor(percentualInssRetido.doubleValue());
        if (percentualCofinsRetido.doubleValue() < 0) {
            titulo.setCofinsRetidoValor(0d);
        } else
            titulo.setCofinsRetidoValor(percentualCofinsRetido.doubleValue());
        if (percentualCsllRetido.doubleValue() < 0) {
            titulo.setCsllRetidoValor(0d);
        } else
            titulo.setCsllRetidoValor(percentualCsllRetido.doubleValue());
        if (percentualIrrfRetido.doubleValue() < 0) {
            titulo.setIrrfRetidoValor(0d);
        } else
            titulo.setIrrfRetidoValor(percentualIrrfRetido.doubleValue());
        if (percentualPisRetido.doubleValue() < 0) {
            titulo.setPisRetidoValor(0d);
        } else
            titulo.setPisRetidoValor(percentualPisRetido.doubleValue());
        return titulo;
    }

    /**
     * Same calculation as calculaValorImpostoSemNota, except that the base for every tax but IRRF
     * is the nota fiscal's impostoAcumulado when the title has a nota. IRRF is always computed
     * from the title's own valor, rescaled to 4 places with ROUND, so it ignores the nota even
     * when one is present. Returns the same title, or null when titulo is null.
     */
    public static ReceberPagarBean calculaValorImposto(ReceberPagarBean titulo) {
        ParametrosGerais.getCasasPrecoExame();
        // Tax values always end with 4 decimal places; only the rounding mode comes from
        // ParametrosGerais.
        final int CASAS_MAIOR = 4;
        final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
        try {
            // The parameter is already typed ReceberPagarBean, so this fails only when titulo is
            // null. In that case the error is shown and null is returned.
            if (!(titulo instanceof evtevex.model.bean.financeiro.ReceberPagarBean)) {
                throw new IncompatibleClassException(titulo, evtevex.model.bean.financeiro.ReceberPagarBean.class);
            }
        } catch (IncompatibleClassException ice) {
            // This message carries no location tag, unlike the one in calculaValorImpostoSemNota.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ice.getMessage(), ice.getStackTrace());
            return null;
        }
        // A null valor, or a null impostoAcumulado, leaves the base at 0.0000.
        BigDecimal valor = new BigDecimal("0").setScale(CASAS_MAIOR);
        // When a nota is present, its impostoAcumulado fully replaces the title's valor as the
        // base. A nota whose impostoAcumulado is null gives a base of 0, and then every tax except
        // IRRF comes out 0; the title's valor is not used as a fallback.
        if (titulo.getNotaFiscal() != null) {
            NotaFiscalVO voNota = titulo.getNotaFiscal();
            valor = valor.add(new BigDecimal(voNota.getImpostoAcumulado() == null ? "0"
                    : voNota.getImpostoAcumulado().toString()));
        } else {
            valor = valor.add(new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()));
        }
        BigDecimal percentualIrrf = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIrrf = percentualIrrf.add(new BigDecimal(titulo.getIrrfPercentual() == null ? "0"
                : titulo.getIrrfPercentual().toString()));
        BigDecimal percentualIss = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIss = percentualIss.add(new BigDecimal(titulo.getIssPercentual() == null ? "0"
                : titulo.getIssPercentual().toString()));
        BigDecimal percentualPis = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualPis = percentualPis.add(new BigDecimal(titulo.getPisPercentual() == null ? "0" : titulo
                .getPisPercentual().toString()));
        BigDecimal percentualCsll = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCsll = percentualCsll.add(new BigDecimal(titulo.getCsllPercentual() == null ? "0" : titulo
                .getCsllPercentual().toString()));
        BigDecimal percentualCofins = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCofins = percentualCofins.add(new BigDecimal(titulo.getCofinsPercentual() == null ? "0" : titulo
                .getCofinsPercentual().toString()));
        BigDecimal percentualInss = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualInss = percentualInss.add(new BigDecimal(titulo.getInssPercentual() == null ? "0" : titulo
                .getInssPercentual().toString()));
        BigDecimal percentualIcms = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIcms = percentualIcms.add(new BigDecimal(titulo.getPercentualIcms() == null ? "0" : titulo
                .getPercentualIcms().toString()));
        BigDecimal percentualIpi = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIpi = percentualIpi.add(new BigDecimal(titulo.getPercentualIpi() == null ? "0" : titulo
                .getPercentualIpi().toString()));
        BigDecimal percentualIssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIssRetido = percentualIssRetido.add(new BigDecimal(titulo.getIssRetidoPercentual() == null ? "0"
                : titulo.getIssRetidoPercentual().toString()));
        BigDecimal percentualInssRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualInssRetido = percentualInssRetido.add(new BigDecimal(titulo.getInssRetidoPercentual() == null ? "0"
                : titulo.getInssRetidoPercentual().toString()));
        BigDecimal percentualCofinsRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCofinsRetido = percentualCofinsRetido.add(new BigDecimal(titulo.getCofinsRetidoPercentual() == null ? "0"
                : titulo.getCofinsRetidoPercentual().toString()));
        BigDecimal percentualCsllRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualCsllRetido = percentualCsllRetido.add(new BigDecimal(titulo.getCsllRetidoPercentual() == null ? "0"
                : titulo.getCsllRetidoPercentual().toString()));
        BigDecimal percentualIrrfRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualIrrfRetido = percentualIrrfRetido.add(new BigDecimal(titulo.getIrrfRetidoPercentual() == null ? "0"
                : titulo.getIrrfRetidoPercentual().toString()));
        BigDecimal percentualPisRetido = new BigDecimal("0").setScale(CASAS_MAIOR);
        percentualPisRetido = percentualPisRetido.add(new BigDecimal(titulo.getPisRetidoPercentual() == null ? "0"
                : titulo.getPisRetidoPercentual().toString()));
        // agora que já temos os percentuais, vamos calcular os valores
        percentualIrrf = new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()).setScale(
                CASAS_MAIOR, ROUND).multiply(percentualIrrf).divide(new BigDecimal("100"), ROUND);
        // Same formula as for the other taxes, but the base here may be the nota's
        // impostoAcumulado. For example, 200.0000 × 2.0000 / 100 = 4.00000000, which becomes
        // 4.0000 after the final rounding.
        percentualIss = valor.multiply(percentualIss).divide(new BigDecimal("100"), ROUND);
        percentualPis = valor.multiply(percentualPis).divide(new BigDecimal("100"), ROUND);
        percentualCsll = valor.multiply(percentualCsll).divide(new BigDecimal("100"), ROUND);
        percentualCofins = valor.multiply(percentualCofins).divide(new BigDecimal("100"), ROUND);
        percentualInss = valor.multiply(percentualInss).divide(new BigDecimal("100"), ROUND);
        percentualIpi = valor.multiply(percentualIpi).divide(new BigDecimal("100"), ROUND);
        percentualIcms = valor.multiply(percentualIcms).divide(new BigDecimal("100"), ROUND);
        percentualIssRetido = valor.multiply(percentualIssRetido).divide(new BigDecimal("100"), ROUND);
        percentualInssRetido = valor.multiply(percentualInssRetido).divide(new BigDecimal("100"), ROUND);
        percentualCofinsRetido = valor.multiply(percentualCofinsRetido).divide(new BigDecimal("100"), ROUND);
        percentualCsllRetido = valor.multiply(percentualCsllRetido).divide(new BigDecimal("100"), ROUND);
        percentualIrrfRetido = valor.multiply(percentualIrrfRetido).divide(new BigDecimal("100"), ROUND);
        percentualPisRetido = valor.multiply(percentualPisRetido).divide(new BigDecimal("100"), ROUND);

        // Rounds every value to 4 places with the configured mode before the values are written to
        // the title.
        percentualIrrf = percentualIrrf.setScale(CASAS_MAIOR, ROUND);
        percentualIss = percentualIss.setScale(CASAS_MAIOR, ROUND);
        percentualPis = percentualPis.setScale(CASAS_MAIOR, ROUND);
        percentualCsll = percentualCsll.setScale(CASAS_MAIOR, ROUND);
        percentualCofins = percentualCofins.setScale(CASAS_MAIOR, ROUND);
        percentualInss = percentualInss.setScale(CASAS_MAIOR, ROUND);
        percentualIpi = percentualIpi.setScale(CASAS_MAIOR, ROUND);
        percentualIcms = percentualIcms.setScale(CASAS_MAIOR, ROUND);
        percentualIssRetido = percentualIssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualInssRetido = percentualInssRetido.setScale(CASAS_MAIOR, ROUND);
        percentualCofinsRetido = percentualCofinsRetido.setScale(CASAS_MAIOR, ROUND);
        percentualCsllRetido = percentualCsllRetido.setScale(CASAS_MAIOR, ROUND);
        percentualIrrfRetido = percentualIrrfRetido.setScale(CASAS_MAIOR, ROUND);
        percentualPisRetido = percentualPisRetido.setScale(CASAS_MAIOR, ROUND);
        // agora que os valores estão calculados, vamos colocá-los no título
        // Esses mínimos servem para nunca colocarmos um valor negativo em
        // algum valor de imposto.
        if (percentualIrrf.doubleValue() < 0)
            titulo.setIrrfValor(0d);
        else
            titulo.setIrrfValor(percentualIrrf.doubleValue());
        // Like the other setters below, ISS is clamped at 0 so no tax value on the title is ever
        // negative.
        if (percentualIss.doubleValue() < 0)
            titulo.setIssValor(0d);
        else
            titulo.setIssValor(percentualIss.doubleValue());
        if (percentualPis.doubleValue() < 0)
            titulo.setPisValor(0d);
        else
            titulo.setPisValor(percentualPis.doubleValue());
        if (percentualCsll.doubleValue() < 0)
            titulo.setCsllValor(0d);
        else
            titulo.setCsllValor(percentualCsll.doubleValue());
        if (percentualCofins.doubleValue() < 0)
            titulo.setCofinsValor(0d);
        else
            titulo.setCofinsValor(percentualCofins.doubleValue());
        if (percentualInss.doubleValue() < 0)
            titulo.setInssValor(0d);
        else
            titulo.setInssValor(percentualInss.doubleValue());
        if (percentualIpi.doubleValue() < 0)
            titulo.setValorIpi(0d);
        else
            titulo.setValorIpi(percentualIpi.doubleValue());
        if (percentualIcms.doubleValue() < 0)
            titulo.setValorIcms(0d);
        else
            titulo.setValorIcms(percentualIcms.doubleValue());
        // ISS retido follows the same nota-or-valor base as the other withheld taxes.
        if (percentualIssRetido.doubleValue() < 0)
            titulo.setIssRetidoValor(0d);
        else
            titulo.setIssRetidoValor(percentualIssRetido.doubleValue());
        if (percentualInssRetido.doubleValue() < 0)
            titulo.setInssRetidoValor(0d);
        else
            titulo.setInssRetidoValor(percentualInssRetido.doubleValue());
        if (percentualCofinsRetido.doubleValue() < 0)
            titulo.setCofinsRetidoValor(0d);
        else
            titulo.setCofinsRetidoValor(percentualCofinsRetido.doubleValue());
        if (percentualCsllRetido.doubleValue() < 0)
            titulo.setCsllRetidoValor(0d);
        else
            titulo.setCsllRetidoValor(percentualCsllRetido.doubleValue());
        if (percentualIrrfRetido.doubleValue() < 0)
            titulo.setIrrfRetidoValor(0d);
        else
            titulo.setIrrfRetidoValor(percentualIrrfRetido.doubleValue());
        if (percentualPisRetido.doubleValue() < 0)
            titulo.setPisRetidoValor(0d);
        else
            titulo.setPisRetidoValor(percentualPisRetido.doubleValue());
        return titulo;
    }

    /**
     * Picks the overload from the bean's runtime type. Anything that is not a ReceberPagarBean,
     * including null, is passed to the LancamentoBean overload. A bean of any other
     * AbstractThreadBean subtype throws ClassCastException at the cast.
     */
    public static boolean validarPlanosContasCentrosCusto(AbstractThreadBean bean) {
        if (bean instanceof ReceberPagarBean) {
            return validarPlanosContasCentrosCusto((ReceberPagarBean) bean);
        } else
            return validarPlanosContasCentrosCusto((LancamentoBean) bean);
    }

}
