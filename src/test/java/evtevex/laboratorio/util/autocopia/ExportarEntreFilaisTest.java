/*
 * Exercises copying between filials in two steps. ExportaFiliais.gravaRequisicao queues an
 * operation for the destination filial 92 in exportafiliais. The test then reads that queued text
 * back, turns it into SQL with ExportarEntreFilais and runs it against the copy 92/7. Each test
 * builds its own rows and the AfterEach undoes them, so both tests can reuse the keys 91, 92, 501
 * and 7.
 */
package evtevex.laboratorio.util.autocopia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Cópia entre filiais: a alteração de uma requisição, posta na fila pela filial de origem (ExportaFiliais), é
 * aplicada na cópia da filial de destino pelo comando que ExportarEntreFilais monta.
 */
class ExportarEntreFilaisTest {

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void alteracaoDaRequisicaoChegaNaCopiaDaOutraFilial() throws Exception {
        // The destination filial's exportafiliais sequence is created before anything is queued
        // for 92.
        BancoLocal.sequencia("exportafiliais_92_sequence", "");
        // The GLI export rule from 91 to 92 is what lets the origin change reach 92. The copy 92/7
        // points back to 91/501 through fil_codcopia and req_codcopia.
        BancoLocal.executar("insert into filiaisexamesexportar (fil_codigo, fil_coddestino, exa_codigo) values (91, 92, 'GLI')",
            "insert into requisicao (fil_codigo, req_codigo, req_data, req_excluida, med_crm) values (91, 501, current_date, false, '55501')",
            "insert into requisicao (fil_codigo, req_codigo, req_data, req_excluida, fil_codcopia, req_codcopia) values (92, 7, current_date, false, 91, 501)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (91, 501, 'GLI', 1, false)");
        Statement st = Conexao.getStatement();
        try {
            ExportaFiliais.gravaRequisicao(91, 501, "GLI", 1, "U", "U", st);
            // Only the queued row for the destination whose operation text starts with the
            // requisicao tag is wanted here.
            ResultSet rs = st.executeQuery("select efi_operacao from exportafiliais where fil_codigo = 92 and efi_operacao like '<requisicao>%'");
            assertTrue(rs.next());
            // The queued text is rewritten for filial 92 and requisition 7. Afterwards med_crm
            // 55501 must come from the origin, while the copy links 91 and 501 stay as they were.
            st.execute(ExportarEntreFilais.geraUpdate(rs.getString(1), "92", "7"));
            rs = st.executeQuery("select med_crm, fil_codcopia, req_codcopia from requisicao where fil_codigo = 92 and req_codigo = 7");
            assertTrue(rs.next());
            assertEquals("55501 91 501", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    @Test
    void exclusaoDeExameJaApagadoApagaOExameDaCopia() throws Exception {
        BancoLocal.sequencia("exportafiliais_92_sequence", "");
        // The exam exists only in the copy 92/7 and not in the origin 91/501, so the delete is
        // queued for an exam already gone at the source.
        BancoLocal.executar("insert into filiaisexamesexportar (fil_codigo, fil_coddestino, exa_codigo) values (91, 92, 'GLI')",
            "insert into requisicao (fil_codigo, req_codigo, req_data, req_excluida) values (91, 501, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (92, 7, 'GLI', 1, false)");
        Statement st = Conexao.getStatement();
        try {
            ExportaFiliais.gravaRequisicao(91, 501, "GLI", 1, "U", "D", st);
            // Filtering on operation type D and the examerequisicao tag picks the exam removal out
            // of the queued rows.
            ResultSet rs = st.executeQuery("select efi_operacao from exportafiliais where fil_codigo = 92 and efi_tipooperacao = 'D' "
                + "and efi_operacao like '<examerequisicao>%'");
            assertTrue(rs.next());
            st.execute(ExportarEntreFilais.geraDelete(rs.getString(1), "92", "7"));
            rs = st.executeQuery("select count(*) from examerequisicao where fil_codigo = 92 and req_codigo = 7");
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
