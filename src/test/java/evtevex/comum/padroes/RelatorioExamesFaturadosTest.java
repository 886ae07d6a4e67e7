/*
 * Seeds a covenant, an exam, a requisition and an invoice that bills that exam, then prints the
 * billed-exams report by covenant grouped by the A.M.B code. It reads the first preview page by
 * reflection and looks for the exam's description. No price-table row is inserted for the
 * covenant's table 9711, which is the case under test. The @AfterEach method rolls back the seeded
 * rows through BancoLocal.desfazer, so the 97xx codes do not reach other tests.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.financeiro.faturamento.RelatorioExamesFaturados;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Exames faturados por convênio, agrupados pelo código A.M.B: o exame faturado que não tem linha na tabela de preço
 * do convênio (sem código A.M.B) sai na prévia, com o valor dividido pela quantidade dos exames faturados.
 */
class RelatorioExamesFaturadosTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void agrupadoPorAmbComExameSemTabelaDePreco() throws Exception {
        // Set to "1" to match the fil_codigo of every seeded row.
        Variaveis.filialPadrao = "1";
        // tpe_codigo 9711 names a price table that gets no rows, so GLI97 has no A.M.B code.
        // fer_total 30 is the billed value of the single billed exam.
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo) values (1, 9711, 'CONVENIO AMB', 'CONVENIO AMB', 9711)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI97', 'GLICOSE AMB')",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, req_data, req_excluida) values (1, 9711, 9711, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9711, 'GLI97', 1, false)",
            "insert into fatura (fil_codigo, fat_codigo, con_codigo, fat_dtemis, fat_dtvenc) values (1, 9711, 9711, current_date, current_date)",
            "insert into faturarequisicao (fil_codigo, fat_codigo, fil_kodigo, req_codigo, con_codigo) values (1, 9711, 1, 9711, 9711)",
            "insert into faturaexamerequisicao (fil_codigo, fat_codigo, fil_kodigo, req_codigo, exa_codigo, mco_codigo, exa_codfilho, mco_codfilho,"
                + " fer_total, fer_totalch, fer_totalmateriais) values (1, 9711, 1, 9711, 'GLI97', 1, 'GLI97', 1, 30, 0, 0)");
        // TIPO_CONVENIO builds the by-covenant variant of the screen.
        RelatorioExamesFaturados tela = new RelatorioExamesFaturados(RelatorioExamesFaturados.TIPO_CONVENIO);
        // The combo option is chosen by its visible text, so this string must match the option
        // exactly.
        tela.setFiltroCombo("filtroAgrupamento", "Código A.M.B");
        // Takes the same path as the Print button; when the report builds, a single preview is put
        // in panelCentro.
        tela.imprimirPressionado();

        // Any count other than 1 means no preview was added, so the report did not build.
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não foi gerado");
        // The Relatorio held by PreVisualizacao is private, so it is read by reflection; renaming
        // that field breaks the test.
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // Each item is cast to Rotulo, so any other item type on the first page fails with
        // ClassCastException.
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // The description appears only if the exam without an A.M.B code is kept in the grouping.
        assertTrue(textos.contains("GLICOSE AMB"), textos.toString());
    }
}
