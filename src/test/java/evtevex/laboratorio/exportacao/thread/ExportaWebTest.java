package evtevex.laboratorio.exportacao.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * O exame conferido chega à base web local (rol_1, com as tabelas de web.sql) pelo comando que a ThreadCriaHtmlWeb
 * grava em exportaweb, com a situação do exame duas vezes. Tudo na transação da conexão, desfeita no fim.
 */
class ExportaWebTest {

    @Test
    void exameConferidoChegaNaBaseWeb() throws Exception {
        try (Connection web = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/rol_1", "thread", "")) {
            web.setAutoCommit(false);
            try {
                web.createStatement().executeUpdate("insert into requisicaoexame (cfg_codigo, req_codigo, exa_codigo, mco_codigo, exr_contadorpagina, exr_situacao) "
                    + "values ('TESTE', '9191', 'GLI', 1, 0, '')");

                ExportaWeb.executaOperacao(web, "<requisicaoexame><codigoRequisicao>9191</codigoRequisicao><codigoBase>TESTE</codigoBase>"
                    + "<codigoExameRequisicao>GLI</codigoExameRequisicao><materialExameRequisicao>1</materialExameRequisicao>"
                    + "<situacaoExameRequisicao>C</situacaoExameRequisicao><situacaoExameRequisicao>C</situacaoExameRequisicao>"
                    + "<nomeAssinaturaExameRequisicao>ANA</nomeAssinaturaExameRequisicao><dataEnvioExameRequisicao>current_timestamp</dataEnvioExameRequisicao>"
                    + "<paginaExameRequisicao>0</paginaExameRequisicao><ordemExameRequisicao>1</ordemExameRequisicao>"
                    + "<contadorPaginaExameRequisicao>0</contadorPaginaExameRequisicao></requisicaoexame>", "A");

                ResultSet rs = web.createStatement().executeQuery("select exr_situacao, usr_nomeassina, exr_ordem, exr_dataenvio from requisicaoexame "
                    + "where cfg_codigo = 'TESTE' and req_codigo = '9191'");
                assertTrue(rs.next());
                assertEquals("C", rs.getString("exr_situacao"));
                assertEquals("ANA", rs.getString("usr_nomeassina"));
                assertEquals(1, rs.getInt("exr_ordem"));
                assertTrue(rs.getTimestamp("exr_dataenvio") != null);
            } finally {
                web.rollback();
            }
        }
    }
}
