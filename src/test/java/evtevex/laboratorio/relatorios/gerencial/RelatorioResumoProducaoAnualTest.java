/*
 * Stores one payable title of 40, due in January 2025 and settled through two baixa rows. It
 * checks that the annual production summary, with its year filter set to 2025, reports 40 rather
 * than 40 for each settlement.
 */
package evtevex.laboratorio.relatorios.gerencial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Resumo de produção anual: o título pago em duas baixas entra uma vez no pago de fato do mês.
 */
class RelatorioResumoProducaoAnualTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void tituloPagoEmDuasBaixas() throws Exception {
        Variaveis.filialPadrao = "1";
        // Both baixas link to the same title 9871, so summing the title total once per link row
        // would give 80.
        BancoLocal.executar("insert into receberpagar (fil_codigo, rpg_codigo, rpg_tipo, rpg_vencimento, rpg_valortotal, rpg_situacao) values (1, 9871, 'P', '2025-01-20', 40, 'Q')",
            "insert into baixa (fil_codigo, bxa_codigo, bxa_situacao) values (1, 9871, 'Q'), (1, 9872, 'Q')",
            "insert into baixareceberpagar (fil_codigo, rpg_codigo, bxa_codigo) values (1, 9871, 9871), (1, 9871, 9872)");
        RelatorioResumoProducaoAnual tela = new RelatorioResumoProducaoAnual();
        Method texto = FrmRelPadrao.class.getDeclaredMethod("setFiltroTexto", String.class, String.class);
        texto.setAccessible(true);
        // The year filter is set as plain text through the inherited setter found by reflection.
        texto.invoke(tela, "filtroData", "2025");

        // BigDecimal.equals also compares scale, so a result of 40.00 would not equal 40 here.
        assertEquals(new BigDecimal("40"), tela.getValorRealRecebidoPago(1, "P"));
    }
}
