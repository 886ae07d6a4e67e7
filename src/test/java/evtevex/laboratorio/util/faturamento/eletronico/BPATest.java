/*
 * Runs BPA.preencheValoresTabelas on a requisition whose convênio groups by AMB. It checks that
 * the procedures table gets filled with the same two exams, in the same order. The configuration
 * window is never constructed; only its static procedimentos table is set up by hand.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;

import java.awt.Checkbox;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * A janela de configuração do faturamento BPA (sem a janela: os testes não têm tela): a tabela dos procedimentos
 * que ela mostra e devolve à requisição.
 */
class BPATest {

    @Test
    void convenioQueAgrupaAmbMostraOsExamesDaRequisicaoNaTabela() throws Exception {
        // allocateInstance creates the window object without running any constructor, so no screen
        // is needed. The object only serves as the outer instance that the inner CampoTable
        // requires.
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        JanelaConfiguracaoFaturamentoBPA janela = (JanelaConfiguracaoFaturamentoBPA) ((sun.misc.Unsafe) f.get(null))
            .allocateInstance(JanelaConfiguracaoFaturamentoBPA.class);
        // Builds a five-column table with Checkbox classes for Individualizado and Consolidado.
        // Because the table is static, preencheValoresTabelas can reach it without a window
        // reference.
        JanelaConfiguracaoFaturamentoBPA.procedimentos = janela.new CampoTable(new String[] { "Procedimento", "Descrição", "Individualizado", "Consolidado", "" },
            new int[] { 100, 0, 100, 100, 1 }, new Class[] { String.class, String.class, Checkbox.class, Checkbox.class, Object.class }, new int[] { 2, 3 },
            JanelaConfiguracaoFaturamentoBPA.SOLICITADOS_TABELA, 2);
        DadosFaturamento requisicao = new DadosFaturamento();
        requisicao.setAgruparAmb(true);
        ArrayList<DadosExameFaturamento> exames = new ArrayList<DadosExameFaturamento>();
        for (String codigo : new String[] { "GLI", "GLP" }) {
            DadosExameFaturamento exame = new DadosExameFaturamento(codigo);
            // Both exams carry the same AMB code.
            exame.setCodigoAMB("0202010473");
            exame.setNomeExame("GLICOSE " + codigo);
            exame.setValorTotalExame(new BigDecimal("10"));
            exames.add(exame);
        }
        requisicao.setExames(exames);

        new BPA().preencheValoresTabelas(requisicao, null);

        assertEquals(exames, JanelaConfiguracaoFaturamentoBPA.procedimentos.getListaExames());
    }
}
