/*
 * Seeds an external batch on branch 1 that carries a requisition from branch 2, then reads
 * RelatorioSituacaoLote.getModeloDados through a Conexao statement and checks the one row's
 * etiquetaExternaExame. In the batch tables fil_codigo stays 1 while fil_kodigo holds 2, the
 * requisition's branch. The batch container row points at rec_codigo 7, and
 * examerequisicaorecipiente is keyed by branch 2 and rec_kodigo 7. BancoLocal.desfazer runs after
 * the test.
 */
package evtevex.laboratorio.relatorios.apoio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.ModeloGridTable;

import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Situação de lote enviado: o lote da filial 1 leva a requisição de um posto (filial 2), e a etiqueta externa do tubo
 * sai do recipiente gravado na filial da requisição.
 */
class RelatorioSituacaoLoteTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void etiquetaExternaDaRequisicaoDeOutraFilial() throws Exception {
        // The batch rows are stored under fil_codigo 1, the branch set here.
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into loteexterno (fil_codigo, lex_codigo, lae_codigo) values (1, 9501, 9501)",
            "insert into loteexternorequisicao (fil_codigo, lex_codigo, req_codigo, lae_codigo, fil_kodigo) values (1, 9501, 9501, 9501, 2)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome) values (2, 9501, 'MARIA POSTO')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data) values (2, 9501, 9501, current_date)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo) values (2, 9501, 'GLI95', 1)",
            "insert into loteexternoexamerequisicao (fil_codigo, lex_codigo, lae_codigo, req_codigo, exa_codigo, mco_codigo, fil_kodigo)"
                + " values (1, 9501, 9501, 9501, 'GLI95', 1, 2)",
            "insert into loteexternoexamerequisicaorecip (fil_codigo, fil_kodigo, req_codigo, lex_codigo, lae_codigo, exa_codigo, mco_codigo, rec_codigo)"
                + " values (1, 2, 9501, 9501, 9501, 'GLI95', 1, 7)",
            "insert into examerequisicaorecipiente (fil_codigo, exa_codigo, mco_codigo, req_codigo, rec_kodigo, ere_codigoapoiado)"
                + " values (2, 'GLI95', 1, 9501, 7, 'APOIO9501')");

        Statement st = Conexao.getStatement();
        try {
            // Batch, lae_codigo and requisition all use code 9501, so both single-element filter
            // arrays name the seeded rows.
            ModeloGridTable m = new RelatorioSituacaoLote().getModeloDados(st, new String[] {"9501"}, new String[] {"9501"}, -1, null, 1, 6, 2);
            // One row: the batch holds one requisition with one exam, GLI95.
            assertEquals(1, m.getRowCount());
            // findColumn looks the column up by name, so the check does not depend on its
            // position. APOIO9501 exists only on the branch-2 container row, so reading it proves
            // the lookup used the requisition's branch.
            assertEquals("APOIO9501", m.getValueAt(0, m.findColumn("etiquetaExternaExame")));
        } finally {
            // Closed in the finally so a failing assert does not leave the statement open.
            Conexao.fecharStatement(st);
        }
    }
}
