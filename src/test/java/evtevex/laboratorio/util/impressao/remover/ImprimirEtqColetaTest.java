/*
 * Checks that printing a collection label for a layout of type D, which this print does not send,
 * leaves the exam without a collection-label date. The test commits every row the print reads:
 * exam, material, sector, container, layout, insurer and requisition 8302. It then calls the print
 * and reads exr_dataetqcoleta back.
 */
package evtevex.laboratorio.util.impressao.remover;

import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Etiqueta de coleta da requisição 8302 (filial 1), gravada antes: a impressão desfaz o que não imprimiu.
 */
class ImprimirEtqColetaTest {

    @AfterEach
    void apaga() throws SQLException {
        Conexao.anulaSQL();
        // Rows that point to others are deleted before the rows they point to. The test never
        // inserts examerequisicaorecipiente, so that delete clears any rows the print wrote for
        // requisition 8302.
        BancoLocal.executar("delete from examerequisicaorecipiente where fil_codigo = 1 and req_codigo = 8302",
            "delete from examerequisicao where fil_codigo = 1 and req_codigo = 8302",
            "delete from requisicao where fil_codigo = 1 and req_codigo = 8302",
            "delete from convenios where fil_codigo = 1 and con_codigo = 8302",
            "delete from layout where fil_codigo = 1 and lay_codigo = 84",
            "delete from examesetor where fil_codigo = 1 and exa_codigo = 'E83'",
            "delete from recipcoleta where fil_codigo = 1 and exa_codigo = 'E83'",
            "delete from recipientes where fil_codigo = 1 and rec_codigo = 83",
            "delete from setores where fil_codigo = 1 and set_codigo = 83",
            "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 84",
            "delete from exames where fil_codigo = 1 and exa_codigo = 'E83'");
        // Commits the deletes, since the test's own rows were committed before the print and would
        // otherwise remain.
        Conexao.arquivaSQL();
    }

    @Test
    void modeloQueNaoImprimeNaoMarcaOExameComoImpresso() throws Exception {
        // ese_printetqcoleta true marks E83 for collection labels in sector 83, so the empty date
        // cannot come from the exam being left out of printing.
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'E83', 'HEMOGRAMA')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao) values (1, 84, 'SANGUE')",
            "insert into setores (fil_codigo, set_codigo, set_descricao) values (1, 83, 'HEMATOLOGIA')",
            "insert into recipientes (fil_codigo, rec_codigo, rec_descricao) values (1, 83, 'Tubo roxo')",
            "insert into recipcoleta (fil_codigo, exa_codigo, mco_codigo, rec_codigo, rco_qtde) values (1, 'E83', 84, 83, 1)",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_printetqcoleta) values (1, 'E83', 83, true)",
            // modelo matricial (D), que esta impressão não envia
            "insert into layout (fil_codigo, lay_codigo, lay_etqcol, lay_tipoetqcol) values (1, 84, '[codigoTubo]', 'D')",
            "insert into convenios (fil_codigo, con_codigo, con_razao, lay_codigo) values (1, 8302, 'PARTICULAR', 84)",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, des_codigo, req_excluida) values (1, 8302, 8302, 'C83', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, exr_situacao) values (1, 8302, 'E83', 84, false, 'T')");
        // Commits the rows first, so the print finds them already recorded.
        Conexao.arquivaSQL();

        ImprimirEtqColeta.imprimir("1", "8302", false);

        // A null date means the exam was not marked as printed.
        assertNull(BancoLocal.valor("select exr_dataetqcoleta from examerequisicao where fil_codigo = 1 and req_codigo = 8302"));
    }
}
