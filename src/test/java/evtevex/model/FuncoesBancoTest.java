/*
 * Calls schema functions through BancoLocal.valor and compares their text output. Each test writes
 * its own rows or parameters, and desfaz rolls them back after every test, so the tests share no
 * state.
 */
package evtevex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Funções do esquema que o SQL do programa chama: o arredondamento pelo modo dos parâmetros, os exames prontos da
 * requisição (faturamento "apenas com resultado") e os exames do orçamento (pesquisa de orçamentos da filial de apoio).
 */
class FuncoesBancoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void roundArredondaComoORoundingModeDoOrdinal() throws Exception {
        // The values cover third-decimal ties, negatives, non-ties and a value with one decimal.
        // UNNECESSARY is left out because setScale throws on 2.341. For example, 2.345 gives 2.34
        // in HALF_EVEN and 2.35 in HALF_UP, and 2.3 must come back as "2.30".
        for (String valor : new String[] { "2.345", "2.355", "-2.345", "2.341", "-2.341", "2.3" }) {
            for (RoundingMode modo : RoundingMode.values()) {
                if (modo != RoundingMode.UNNECESSARY) {
                    assertEquals(new BigDecimal(valor).setScale(2, modo).toPlainString(),
                        BancoLocal.valor("select round(" + valor + ", 2, " + modo.ordinal() + ")"), valor + " " + modo);
                }
            }
        }
    }

    @Test
    void examesProntosSaoOsConferidosImpressosEntreguesELancadosSemConferencia() throws Exception {
        // Sets up three requisitions: 9891 with C, I, E, A and one excluded row, 9892 with C and
        // L, and 9893 with C and a null situation. It also turns on conference.
        BancoLocal.executar("insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, exr_situacao, exr_excluido) values"
            + " (1, 9891, 'A1', 'C', false), (1, 9891, 'A2', 'I', false), (1, 9891, 'A3', 'E', false), (1, 9891, 'A4', 'A', false),"
            + " (1, 9891, 'A5', null, true), (1, 9892, 'A1', 'C', false), (1, 9892, 'A2', 'L', false),"
            + " (1, 9893, 'A1', 'C', false), (1, 9893, 'A2', null, false)",
            "update parametros set par_needconferencia = true");
        // With conference required, only 9891 is ready. The excluded null row does not count,
        // while L in 9892 and null in 9893 block their requisitions.
        assertEquals("true false false", BancoLocal.valor("select todosexamesprontos(1, 9891) || ' ' || todosexamesprontos(1, 9892) || ' ' || todosexamesprontos(1, 9893)"));
        BancoLocal.executar("update parametros set par_needconferencia = false");
        // Without conference, the L exam in 9892 counts as ready.
        assertEquals("true", BancoLocal.valor("select todosexamesprontos(1, 9892)::text"));
    }

    @Test
    void examesDoOrcamentoUmaVezPorCodigo() throws Exception {
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI98', 'GLICOSE'), (1, 'URE98', 'UREIA')",
            "insert into orcamentoconvenioexame (fil_codigo, orc_codigo, con_codigo, exa_codigo) values"
                + " (1, 9891, 1, 'URE98'), (1, 9891, 1, 'GLI98'), (1, 9891, 2, 'URE98')");
        // 9891 lists URE98 under two agreements. Each code must appear once, sorted, with
        // descriptions in the same order.
        assertEquals("GLI98, URE98 | GLICOSE, UREIA", BancoLocal.valor("select pegacodigoexameorcamento(1, 9891) || ' | ' || pegadescricaoexameorcamento(1, 9891)"));
    }
}
