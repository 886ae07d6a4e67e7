/*
 * Covers two budget cases. On a support branch (tipoFilialPadrao 'A'), adding an exam that has a
 * grouping for the insurer yields the grouped exams in place of the exam. The approved-budget
 * proposal prints a grouped exam whose total is not divided evenly by its quantity. The first test
 * writes rows through BancoLocal and calls a private Orcamento method by reflection, and desfaz
 * restores the two Variaveis globals and calls BancoLocal.desfazer without deleting rows itself.
 * The second test uses only objects built in memory.
 */
package evtevex.laboratorio.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.recepcao.util.DadosGuiaPorExame;
import evtevex.model.bean.recepcao.OrcamentoConvenioExameBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Exame do orçamento numa filial de apoio (tipo 'A'): o agrupamento do exame no convênio entra no lugar dele.
 */
class OrcamentoTest {

    /**
     * Both captured before the test changes them, so desfaz can restore the shared globals for
     * later tests.
     */
    private final String filial = Variaveis.filialPadrao;
    private final String tipoFilial = Variaveis.tipoFilialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        Variaveis.tipoFilialPadrao = tipoFilial;
        BancoLocal.desfazer();
    }

    @Test
    @SuppressWarnings("unchecked")
    void exameDeFilialDeApoioTrazOsExamesDoAgrupamento() throws Exception {
        // GLI93 is grouped for insurer 93 with type 'R' and aec_ignorarconvenio true. Its group
        // rows list GLI93 itself and ALB93, both with material 93, and these two exams are what
        // the call must return.
        BancoLocal.executar("insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 93, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI93', 'GLICOSE'), (1, 'ALB93', 'ALBUMINA')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GLI93', 93, true), (1, 'ALB93', 93, true)",
            "insert into agrupaexameconvenio (fil_codigo, exa_codigo, mco_codigo, con_codigo, aec_tipo, aec_ignorarconvenio) values (1, 'GLI93', 93, 93, 'R', true)",
            "insert into exameagrupaexameconvenio (fil_codigo, con_codigo, exa_codigo, mco_codigo, exa_kodigo, mco_kodigo, aec_tipo) values"
                + " (1, 93, 'GLI93', 93, 'GLI93', 93, 'R'), (1, 93, 'GLI93', 93, 'ALB93', 93, 'R')");
        Variaveis.filialPadrao = "1";
        Variaveis.tipoFilialPadrao = "A";

        // o que o OK do exame (adicionarExame) chama com o exame e o material informados
        Method adicionar = Orcamento.class.getDeclaredMethod("adicionarExamesAgrupamentoOrcamento", String.class, Integer.class, String.class,
            ArrayList.class, StringBuilder.class, MetodologiaVO.class, BigDecimal.class, BigDecimal.class);
        adicionar.setAccessible(true);
        // Arguments are exam GLI93, material 93, material description SORO and an empty guide
        // list. The StringBuilder, the methodology and both BigDecimal values are passed as null.
        ArrayList<DadosExames> exames = (ArrayList<DadosExames>) adicionar.invoke(new Orcamento(), "GLI93", 93, "SORO",
            new ArrayList<DadosGuiaPorExame>(), null, null, null, null);

        ArrayList<String> codigos = new ArrayList<String>();
        for (DadosExames exame : exames) {
            codigos.add(exame.getCodigo());
        }
        // Codes are compared through the list's toString, so both the content and the order GLI93
        // then ALB93 must match.
        assertEquals("[GLI93, ALB93]", codigos.toString());
    }

    @Test
    void propostaDoOrcamentoAprovadoComQuantidadeQueNaoDivideOTotalDoExame() {
        // Only the branch code is set on the parent exam. The child carries 10.00 as both its
        // value and its total.
        ExameMatColetaVO pai = new ExameMatColetaVO();
        pai.setFilial(new FilialVO());
        pai.getFilial().setCodigo(1);
        DadosExames filho = new DadosExames("ALB93", "ALBUMINA");
        filho.setValor(new BigDecimal("10.00"));
        filho.setValorTotal(new BigDecimal("10.00"));
        OrcamentoConvenioExameBean linha = new OrcamentoConvenioExameBean();
        linha.setQuantidadeExame(3);

        // 10,00 em 3 unidades: o valor unitário é arredondado, a impressão da proposta não cai
        new OrcamentoAprovado().new DadosProposta().adicionaExameAgrupado(pai, new ArrayList<DadosExames>(Arrays.asList(filho)), null, linha);
        // Dividing 10.00 over 3 units gives a rounded unit price, for example 3.33, and 3.33 × 3 =
        // 9.99 lies within the 0.05 tolerance of 10. The test also fails if the call throws or
        // leaves the unit value null.
        assertEquals(10.0, filho.getValorUnitarioExame().doubleValue() * 3, 0.05);
    }
}
