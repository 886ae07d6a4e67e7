/*
 * Checks the dated and per-cell balances of material 9501 in branch 1. dados seeds cells 9501 and
 * 9502 with four lines: an entry of 10, an exit of 3, an entry of 5 and a pending entry of 50. The
 * test reads the current total, the balance at the end of the first day and the current per-cell
 * balances. It then cancels the exit directly in the database and reads them again.
 */
package evtevex.service.estoque;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Saldos que a verificação de estoque e o histórico do material consultam: um registro por data de movimento, com
 * os lançamentos conciliados e não cancelados até a data, no total e em cada célula.
 */
class SaldoEstoqueTest {

    @BeforeAll
    static void dados() throws SQLException {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao) values (1, 9501, 'ALMOX TESTE'), (1, 9502, 'HEMATO TESTE')",
            "insert into lanctoestoque (fil_codigo, lce_codigo, cel_codigo, mat_codigo, lce_datahora, lce_conciliacao, lce_tipo, lce_situacao, lce_quantidade) values"
            + " (1, 99501, 9501, 9501, '2026-03-01 08:00', '2026-03-01 08:00', 'E', 'O', 10),"
            + " (1, 99502, 9501, 9501, '2026-03-02 09:00', '2026-03-02 09:00', 'S', 'O', 3),"
            + " (1, 99503, 9502, 9501, '2026-03-02 10:00', null, 'E', 'O', 5),"
            // pendente: não entra no saldo
            + " (1, 99504, 9502, 9501, '2026-03-02 11:00', null, 'E', 'P', 50)");
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void saldoPorDataEPorCelulaSegueOsLancamentos() throws Exception {
        SaldoEstoqueService saldos = new SaldoEstoqueService();
        // 10 − 3 + 5 = 12. The 5-unit entry counts even though its lce_conciliacao is null, while
        // the pending 50 is left out.
        assertEquals(12.0, ((SaldoEstoqueBean) saldos.getSaldoAtualEstoqueMaterial("1", "9501")).getSaldo());
        // At the end of the first day only the 10-unit entry exists, because the exit and the
        // other entries come on the next day.
        assertEquals(10.0, ((SaldoEstoqueBean) saldos.getSaldoEstoqueMaterial("1", "9501", new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-01"))).getSaldo());
        assertEquals("9501=7.0 9502=5.0", celulas());

        // A saída cancelada deixa de contar na sua data e nas seguintes
        BancoLocal.executar("update lanctoestoque set lce_datahoracancelamento = now() where fil_codigo = 1 and lce_codigo = 99502");
        // With the exit cancelled, the total becomes 10 + 5 = 15.
        assertEquals(15.0, ((SaldoEstoqueBean) saldos.getSaldoAtualEstoqueMaterial("1", "9501")).getSaldo());
        assertEquals("9501=10.0 9502=5.0", celulas());
    }

    /**
     * Joins "cell=balance" pairs in the order the service returns them, so the asserts also
     * require cell 9501 before 9502.
     */
    private static String celulas() throws Exception {
        ArrayList<SaldoEstoqueCelulaBean> lista = new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterial("1", "9501");
        StringBuilder buf = new StringBuilder();
        for (SaldoEstoqueCelulaBean saldo : lista) {
            buf.append(buf.length() > 0 ? " " : "").append(saldo.getCelula().getCodigo()).append("=").append(saldo.getSaldo());
        }
        return buf.toString();
    }
}
