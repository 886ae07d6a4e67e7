/*
 * Holds two BigDecimal amounts and an exam count, each starting at zero.
 */
package evtevex.laboratorio.relatorios.gerencial;

import java.math.BigDecimal;

class ValorLabExterno {

    BigDecimal valorExameMaterialLaboratorioExterno = BigDecimal.ZERO;
    BigDecimal valorTotalEnviadoLaboratorioExterno = BigDecimal.ZERO;
    Integer totalExamesLaboratorioApoio = 0;
}
