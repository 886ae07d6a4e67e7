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

    @Test
    void requisicaoEnviadaRecebeOPdfDoResultado() throws Exception {
        try (Connection web = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/rol_1", "thread", "")) {
            web.setAutoCommit(false);
            try {
                // como a exportação da requisição grava: paciente e requisição com o cabeçalho e os dados do produto
                ExportaWeb.executaOperacao(web, "<paciente><codigoBase>TESTE</codigoBase><codigoPaciente>9191</codigoPaciente>"
                    + "<nomePaciente>ANA</nomePaciente><cpfPaciente>12345678909</cpfPaciente></paciente>", "I");
                ExportaWeb.executaOperacao(web, "<requisicao><codigoBase>TESTE</codigoBase><codigoRequisicao>9191</codigoRequisicao>"
                    + "<codigoPacienteRequisicao>9191</codigoPacienteRequisicao><dadosCabecalhoRequisicao>$nomepaciente=\"ANA\";</dadosCabecalhoRequisicao>"
                    + "<descricaoProdutoRequisicao></descricaoProdutoRequisicao><lacreProdutoRequisicao></lacreProdutoRequisicao></requisicao>", "I");
                ExportaWeb.executaOperacao(web, "<requisicaoexame><codigoBase>TESTE</codigoBase><codigoRequisicao>9191</codigoRequisicao>"
                    + "<codigoExameRequisicao>GLI</codigoExameRequisicao><materialExameRequisicao>1</materialExameRequisicao></requisicaoexame>", "I");
                // e o PDF que a ThreadCriaPdfWeb grava depois da conferência
                ExportaWeb.executaOperacao(web, "<requisicaoexame><codigoBase>TESTE</codigoBase><codigoRequisicao>9191</codigoRequisicao>"
                    + "<codigoExameRequisicao>GLI</codigoExameRequisicao><materialExameRequisicao>1</materialExameRequisicao>"
                    + "<resultadoPdfExameRequisicao>JVBERi0=</resultadoPdfExameRequisicao></requisicaoexame>", "A");

                ResultSet rs = web.createStatement().executeQuery("select p.pac_nome, r.pac_codigo, e.exr_resultadopdf from paciente p "
                    + "join requisicao r on r.cfg_codigo = p.cfg_codigo and r.pac_codigo = p.pac_codigo "
                    + "join requisicaoexame e on e.cfg_codigo = r.cfg_codigo and e.req_codigo = r.req_codigo where p.cfg_codigo = 'TESTE'");
                assertTrue(rs.next());
                assertEquals("ANA", rs.getString("pac_nome"));
                assertEquals("JVBERi0=", rs.getString("exr_resultadopdf"));
            } finally {
                web.rollback();
            }
        }
    }
}
