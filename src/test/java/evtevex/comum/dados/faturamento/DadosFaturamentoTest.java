package evtevex.comum.dados.faturamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * A cópia da requisição de faturamento (a que a Guia virtual edita e que depois toma o lugar da original na lista
 * da fatura, e a que o Faturamento em lote fatura) leva os totais, o período e o CNES da fatura, o rateio e, em
 * cada exame, a ordem de adição, a marca de não faturar e os valores nas casas e no arredondamento do exame, mesmo
 * com o valor total ainda sem valor.
 */
class DadosFaturamentoTest {

    @Test
    void copiaDaRequisicaoLevaOsDadosDaFaturaEOsDosExames() {
        DadosTotalGeral total = new DadosTotalGeral();
        DadosFaturamento requisicao = new DadosFaturamento();
        requisicao.setDadosTotalGeral(total);
        requisicao.setDataInicioFatura(Date.valueOf("2024-03-01"));
        requisicao.setDataFinalFatura(Date.valueOf("2024-03-31"));
        requisicao.setCodigoCNES("2077485");
        requisicao.setTipoRateio("A");
        requisicao.setRateio(true);
        DadosExameFaturamento exame = new DadosExameFaturamento("GLI");
        exame.setCodigoMaterial(1);
        exame.setOrdemAdicao(3);
        exame.setMarcadoNaoFaturar(false);
        exame.setCasasDecimais(4);
        exame.setTipoArredondamento(RoundingMode.DOWN);
        exame.setValorExame(new BigDecimal("12.3456"));
        requisicao.adicionaExame(exame);

        DadosFaturamento copia = requisicao.clone();

        assertSame(total, copia.getDadosTotalGeral());
        assertEquals("2024-03-01 2024-03-31 2077485 A", copia.getDataInicioFatura() + " " + copia.getDataFinalFatura() + " "
                + copia.getCodigoCNES() + " " + copia.getTipoRateio());
        assertTrue(copia.isRateio());
        DadosExameFaturamento exameCopia = copia.getExame(0);
        assertEquals(3, exameCopia.getOrdemAdicao().intValue());
        assertFalse(exameCopia.isMarcadoNaoFaturar());
        assertEquals(new BigDecimal("12.3456"), exameCopia.getValorExame());
        assertEquals(RoundingMode.DOWN, exameCopia.getTipoArredondamento());
    }
}
