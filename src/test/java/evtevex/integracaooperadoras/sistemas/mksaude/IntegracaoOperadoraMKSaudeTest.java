/*
 * Drives IntegracaoOperadoraMKSaude through result sending. The test seeds one exam with its
 * price, agreement 9501 carrying the MK configuration, a patient, and two requisitions: 9501 with
 * guia 7001 and 9502 with no guia. It starts the local REST server on port 8199. For each
 * requisition it queues an ENVIO_RESULTADO row, commits it and runs integrarOperadora. It then
 * reads exportaintegracaooperadora back to check each row's situation, exported flag and the
 * server's reply.
 */
package evtevex.integracaooperadoras.sistemas.mksaude;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Envio de resultados à operadora (protocolo MK Saúde, REST) contra o substituto da operadora nesta máquina: o
 * exame liberado entra na fila do convênio e é enviado; a requisição sem guia é recusada com o motivo. A integração
 * usa sua própria conexão: os dados são arquivados e apagados no fim.
 */
class IntegracaoOperadoraMKSaudeTest {

    /**
     * Stored in con_integracaooperadora and also passed to the constructor. webService points at
     * the port the test starts the server on, and enviarSemGuiaOperadora is true.
     */
    private static final String CONFIGURACAO = "<operadoraOrigem>0032</operadoraOrigem><prestadorOrigem>55501</prestadorOrigem><usuario>lab</usuario>"
        + "<senha>segredo</senha><webService>http://127.0.0.1:8199/resultados</webService><estacao>1001</estacao><enviarSemGuiaOperadora>true</enviarSemGuiaOperadora>";

    /**
     * anulaSQL comes first because the test loop leaves the main connection's transaction
     * annulled. The deletes then clear the queue, requisitions, patient, agreement, price rows and
     * exam GLM.
     */
    @AfterEach
    void apaga() throws Exception {
        Conexao.anulaSQL();
        BancoLocal.executar("delete from exportaintegracaooperadora where con_codigo = 9501", "delete from examerequisicao where req_codigo in (9501, 9502)",
            "delete from requisicao where req_codigo in (9501, 9502)", "delete from paciente where pac_codigo = 9501", "delete from convenios where con_codigo = 9501",
            "delete from detalhetabelapreco where tpe_codigo = 95", "delete from tabelaprecoexames where tpe_codigo = 95", "delete from examematcoleta where mco_codigo = 95", "delete from exames where exa_codigo = 'GLM'");
        Conexao.arquivaSQL();
    }

    @Test
    void resultadoLiberadoEnviadoEGuiaAusenteRecusada() throws Exception {
        // Both request exams are in situation 'C' on material 95. The only difference between the
        // two requisitions is req_guia, '7001' against null.
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLM', 'GLICOSE')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GLM', 95, true)",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao) values (1, 95, 'AMB')",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_codamb) values (1, 95, 'GLM', 95, 10, '4030.204-0')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, tpe_codigo, con_tipointegracaooperadora, con_integracaooperadora) values (1, 9501, 'MK', 95, 'M', '" + CONFIGURACAO + "')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome) values (1, 9501, 'MARIA TESTE')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_matricula, req_guia, req_datarequisicao, req_excluida) "
                + "values (1, 9501, 9501, 9501, '00123456', '7001', '2024-03-04', false), (1, 9502, 9501, 9501, '00123456', null, '2024-03-05', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, exr_naofaturar) "
                + "values (1, 9501, 'GLM', 95, 'C', false, false), (1, 9502, 'GLM', 95, 'C', false, false)");
        substitutos.OperadoraMKSaude.main(new String[] { "8199" });
        Statement st = Conexao.getStatement();
        // Each requisition gets its own pass: queue the row, commit it for the integration's own
        // connection, integrate, then discard the failed transaction before the next pass.
        for (String requisicao : new String[] { "9501", "9502" }) {
            // a liberação do resultado põe o exame na fila do convênio (DigitacaoConferenciaService)
            IntegracaoOperadoraMKSaude.insereIntegracaoOperadora(st, ProtocoloIntegracaoOperadora.MK, "1", "9501", requisicao, "9501", "GLM", "95",
                TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO.toString(), "filial", "1", "codreq", requisicao, "codexa", "GLM", "codmat", "95", "codGuia", "");
            Conexao.arquivaSQL();
            new IntegracaoOperadoraMKSaude(CONFIGURACAO, 9501).integrarOperadora();
            // o laudo em PDF do anexo sai da impressão de resultados, que aqui falha (recipcoleta com material vazio) e
            // deixa a transação da conexão principal anulada
            Conexao.anulaSQL();
        }

        // Ordered by req_codigo, so the first row is 9501 and the second is 9502.
        ResultSet rs = st.executeQuery("select req_codigo, eio_situacao, eio_exportado, eio_retorno from exportaintegracaooperadora where con_codigo = 9501 order by req_codigo");
        assertTrue(rs.next());
        assertEquals("E", rs.getString(2));
        assertTrue(rs.getBoolean(3));
        // The reply quotes guia 7001 and card 123456. req_matricula holds '00123456', so its
        // leading zeros do not appear in the reply.
        assertTrue(rs.getString(4).startsWith("Resultado recebido: 1 exame(s) da guia 7001 do cartão 123456"), rs.getString(4));
        assertTrue(rs.next());
        // 9502, whose guia is null, ends as 'R' with the refusal text. Its exported flag is not
        // checked.
        assertEquals("R", rs.getString(2));
        assertTrue(rs.getString(4).startsWith("Registro recusado: guia não informada"), rs.getString(4));
        // The queue must hold exactly one row per requisition.
        assertFalse(rs.next());
        Conexao.fecharStatement(st);
    }
}
