/*
 * Queues five exportaweb operations for filial 1 through DBUtil.insereExportaWeb: the patient, the
 * requisition, the exam insert, the exam update and the result PDF. It also inserts one raw row
 * for filial 2. It then runs ExportaWeb once, not in automatic mode, and waits up to 60 s. It
 * checks that the joined patient, requisition and exam rows reached rol_1 with the updated fields,
 * that nothing from the other filial arrived, and that only the filial 1 queue is flagged
 * exported. The finally block deletes what the run wrote in both databases.
 */
package evtevex.laboratorio.exportacao.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A linha da exportação para a web, como o botão Exportar da tela de exportação a roda (sem o automático), leva à base web local (rol_1, com as tabelas de web.sql) o
 * que a fila exportaweb guarda da filial da estação: a requisição enviada (paciente, requisição e exame), o exame
 * conferido (a situação duas vezes, como a ThreadCriaHtmlWeb a grava) e o PDF do resultado. O log de outra filial fica
 * na fila. O que a linha grava nas duas bases é apagado no fim.
 */
class ExportaWebTest {

    @Test
    void filaDaFilialChegaNaBaseWeb() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        // This points ExportaWeb at the web database on the local host, the same host the test
        // connects to directly below.
        ParametrosLocais.setParametro(ParametrosLocais.IP_BANCO_WEB, "127.0.0.1");
        // This one statement writes the queue, reads the exported flags and cleans up at the end.
        Statement st = ConexaoTemporaria.getStatement();
        try (Connection web = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/rol_1", "thread", "")) {
            try {
                // Each array alternates tag name and value; codigoBase "TESTE" becomes cfg_codigo
                // in the web database and is what every later query filters on.
                DBUtil.insereExportaWeb("1", st, "paciente", "I", new String[] {"codigoBase", "TESTE", "codigoPaciente", "9191",
                    "nomePaciente", "ANA", "cpfPaciente", "12345678909"});
                DBUtil.insereExportaWeb("1", st, "requisicao", "I", new String[] {"codigoBase", "TESTE", "codigoRequisicao", "9191",
                    "codigoPacienteRequisicao", "9191", "dadosCabecalhoRequisicao", "$nomepaciente=\"ANA\";"});
                DBUtil.insereExportaWeb("1", st, "requisicaoexame", "I", new String[] {"codigoBase", "TESTE", "codigoRequisicao", "9191",
                    "codigoExameRequisicao", "GLI", "materialExameRequisicao", "1"});
                // situacaoExameRequisicao is given twice, and "current_timestamp" is passed as a
                // value; the assertion at exr_dataenvio expects it to become a non-null timestamp.
                DBUtil.insereExportaWeb("1", st, "requisicaoexame", "A", new String[] {"codigoRequisicao", "9191", "codigoBase", "TESTE",
                    "codigoExameRequisicao", "GLI", "materialExameRequisicao", "1", "situacaoExameRequisicao", "C", "situacaoExameRequisicao", "C",
                    "nomeAssinaturaExameRequisicao", "ANA", "dataEnvioExameRequisicao", "current_timestamp", "ordemExameRequisicao", "1"});
                // A separate update carries only the PDF; the same text is expected back unchanged
                // in exr_resultadopdf.
                DBUtil.insereExportaWeb("1", st, "requisicaoexame", "A", new String[] {"codigoBase", "TESTE", "codigoRequisicao", "9191",
                    "codigoExameRequisicao", "GLI", "materialExameRequisicao", "1", "resultadoPdfExameRequisicao", "JVBERi0="});
                // This row is written by hand for filial 2 with ewe_exportado false; it must stay
                // unexported and must not reach the web database.
                st.executeUpdate("insert into exportaweb (fil_codigo, ewe_codigo, ewe_datahora, ewe_exportado, ewe_operacao, ewe_tipooperacao) values "
                    + "(2, 9191, current_timestamp, false, '<paciente><codigoBase>OUTRA</codigoBase><codigoPaciente>9191</codigoPaciente></paciente>', 'I')");
                // The queue is archived before the thread starts, so every row already exists when
                // ExportaWeb reads the queue.
                ConexaoTemporaria.arquivaSQL();

                ExportaWeb exporta = new ExportaWeb();
                exporta.setMostrarIcones(false);
                // With automatic off the thread makes one pass and ends, which is what makes the
                // join below meaningful.
                exporta.setAutomatico(false);
                exporta.start();
                // join returns after at most 60 s even if the thread is still running; the
                // assertions then run against whatever was exported by then.
                exporta.join(60000);

                // The join follows cfg_codigo and the patient and requisition codes, so a row
                // appears only if all three tables received their parts.
                ResultSet rs = web.createStatement().executeQuery("select p.pac_nome, e.exr_situacao, e.usr_nomeassina, e.exr_ordem, e.exr_dataenvio,"
                    + " e.exr_resultadopdf from paciente p join requisicao r on r.cfg_codigo = p.cfg_codigo and r.pac_codigo = p.pac_codigo"
                    + " join requisicaoexame e on e.cfg_codigo = r.cfg_codigo and e.req_codigo = r.req_codigo where p.cfg_codigo = 'TESTE'");
                assertTrue(rs.next());
                assertEquals("ANA", rs.getString("pac_nome"));
                assertEquals("C", rs.getString("exr_situacao"));
                assertEquals("ANA", rs.getString("usr_nomeassina"));
                assertEquals(1, rs.getInt("exr_ordem"));
                assertTrue(rs.getTimestamp("exr_dataenvio") != null);
                assertEquals("JVBERi0=", rs.getString("exr_resultadopdf"));
                assertFalse(web.createStatement().executeQuery("select 1 from paciente where cfg_codigo = 'OUTRA'").next());
                // Grouping by filial and ordering ascending puts filial 1 first and filial 2
                // second; bool_and is true only when every row of that filial is exported.
                rs = st.executeQuery("select fil_codigo, bool_and(ewe_exportado) as exportados from exportaweb where fil_codigo in (1, 2)"
                    + " group by fil_codigo order by fil_codigo");
                assertTrue(rs.next() && rs.getBoolean("exportados"));
                assertTrue(rs.next() && !rs.getBoolean("exportados"));
            } finally {
                // Exam rows are deleted before requisitions, and requisitions before patients, in
                // the reverse order of the join above.
                for (String tabela : new String[] {"requisicaoexame", "requisicao", "paciente"}) {
                    web.createStatement().executeUpdate("delete from " + tabela + " where cfg_codigo in ('TESTE', 'OUTRA')");
                }
                // This removes every exportaweb row of filiais 1 and 2, not only the ones this
                // test created.
                st.executeUpdate("delete from exportaweb where fil_codigo in (1, 2)");
                ConexaoTemporaria.arquivaSQL();
                ConexaoTemporaria.fecharStatement(st);
            }
        }
    }
}
