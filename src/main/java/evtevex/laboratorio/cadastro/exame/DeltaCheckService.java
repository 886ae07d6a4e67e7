package evtevex.laboratorio.cadastro.exame;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Reference change value calculations with Z = 1.96 (95%) or 2.58 (99%). Every result is rounded
 * to 2 decimals with HALF_EVEN.
 */
public class DeltaCheckService {
    private static final int AO_QUADRADO = 2;
    private static final double SIGNIFICANCIA_99 = 2.58;
    private static final double SIGNIFICANCIA_95 = 1.96;
    // Dois elevado a 0.5 raiz de dois
    public static final BigDecimal VALOR_DOIS_ELEVADO_ZERO_CINCO = BigDecimal.valueOf(Math.sqrt(AO_QUADRADO));

    /**
     * Squares and the root go through double. For example, CVa 3 and CVi 4 give sqrt(9 + 16) = 5,
     * then 1.41421356 × 1.96 × 5 = 13.859..., which rounds to 13.86. A null argument throws
     * NullPointerException.
     */
    public static BigDecimal calculaZ196RCVI(final BigDecimal coeficienteVarAnalitica, final BigDecimal coeficienteVarBiologico) {
        BigDecimal valoresCoeficiente = BigDecimal.valueOf(Math.pow(coeficienteVarAnalitica.doubleValue(), 2));
        valoresCoeficiente = valoresCoeficiente.add(BigDecimal.valueOf(Math.pow(coeficienteVarBiologico.doubleValue(), 2)));
        valoresCoeficiente = BigDecimal.valueOf(Math.sqrt(valoresCoeficiente.doubleValue()));
        //RCV(I)= Z(%)X Dois elevado a 0.5 X Raiz Quadrada de (CVa² + CVi²)
        final BigDecimal resultado = VALOR_DOIS_ELEVADO_ZERO_CINCO.multiply(BigDecimal.valueOf(SIGNIFICANCIA_95)).multiply(valoresCoeficiente);
        return resultado.setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * Cálculo do valor crítico de mudança.
     *
     * @param coeficienteBioIntra - coeficiente de variação biológica intraindividual.
     * @param coeficienteBioInter - coeficiente de variação biológica interindividual.
     * @return RCV(II), ou zero se algum coeficiente for zero
     *
     * RCV(II) = (Z(%) + CVi/CVe) X Dois elevado a 0.5 X CVi
     */
    public static BigDecimal calculaZ196RCVII(final BigDecimal coeficienteBioIntra, final BigDecimal coeficienteBioInter) {
        // A zero inter coefficient would make divide throw ArithmeticException, so either zero
        // returns zero.
        if (coeficienteBioInter.compareTo(BigDecimal.ZERO) == 0 || coeficienteBioIntra.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // The ratio is rounded to 4 places before use. For example, intra 4 and inter 8 give
        // 0.5000, then (1.96 + 0.5) × 1.41421356 × 4 = 13.915..., which rounds to 13.92.
        final BigDecimal divisaoCoeficientes = coeficienteBioIntra.divide(coeficienteBioInter, 4, RoundingMode.HALF_EVEN);
        return BigDecimal.valueOf(SIGNIFICANCIA_95).add(divisaoCoeficientes)
                .multiply(VALOR_DOIS_ELEVADO_ZERO_CINCO)
                .multiply(coeficienteBioIntra).setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * Cálculo do valor crítico de mudança.
     *
     * @param coeficienteVarAnalitica - coeficiente de variação analítica
     * @param coeficienteVarBiologico - coeficiente de variação biológica
     * @return RCV(I)
     *
     * Z(%) x Dois elevado a 0.5 x Raiz Quadrada de (CVa² + CVi²)
     */
    public static BigDecimal calculaZ258RCVI(final BigDecimal coeficienteVarAnalitica, final BigDecimal coeficienteVarBiologico) {
        // Same as the 95% version with Z = 2.58. For example, CVa 3 and CVi 4 give 1.41421356 ×
        // 2.58 × 5 = 18.243..., which rounds to 18.24.
        BigDecimal valoresCoeficiente = BigDecimal.valueOf(Math.pow(coeficienteVarAnalitica.doubleValue(), 2));
        valoresCoeficiente = valoresCoeficiente.add(BigDecimal.valueOf(Math.pow(coeficienteVarBiologico.doubleValue(), 2)));
        //Raiz quadrada de (CVa² + CVi²)
        valoresCoeficiente = BigDecimal.valueOf(Math.sqrt(valoresCoeficiente.doubleValue()));
        //RCV(I) = Z(%) x Dois elevado a 0.5 x Raiz Quadrada de (CVa² + CVi²)
        final BigDecimal resultado = VALOR_DOIS_ELEVADO_ZERO_CINCO.multiply(BigDecimal.valueOf(SIGNIFICANCIA_99)).multiply(valoresCoeficiente);
        return resultado.setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * Cálculo do valor crítico de mudança.
     * @param coeficienteBioIntra - coeficiente de variação biológica intraindividual.
     * @param coeficienteBioInter - coeficiente de variação biológica interindividual.
     * @return RCV(II), ou zero se algum coeficiente for zero
     *
     * RCV(II) = (Z(%) + CVi/CVe) X Dois elevado a 0.5 X CVi
     */
    public static BigDecimal calculaZ258RCVII(final BigDecimal coeficienteBioIntra, final BigDecimal coeficienteBioInter) {
        if (coeficienteBioIntra.compareTo(BigDecimal.ZERO) == 0 || coeficienteBioInter.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        final BigDecimal divisaoCoeficientes = coeficienteBioIntra.divide(coeficienteBioInter, 4, RoundingMode.HALF_EVEN);
        final BigDecimal resultado = BigDecimal.valueOf(SIGNIFICANCIA_99).add(divisaoCoeficientes)
                .multiply(VALOR_DOIS_ELEVADO_ZERO_CINCO)
                .multiply(coeficienteBioIntra);
        return resultado.setScale(2, RoundingMode.HALF_EVEN);
    }
}
