/*
 * Tests IntegracaoOperadoraSLine against a local SOAP server started from
 * substitutos.OperadoraSLine. Each test seeds exam GLS on material 96, price table 96 and
 * agreement 9511 carrying the SLine configuration. It queues the requisitions through
 * SLineService.inserirIntegracaoOperadora, commits, runs integrarOperadora and reads the
 * exportaintegracaooperadora rows back. The second test turns on par_precometodologia and keeps
 * the earlier value in a field, so apaga can restore it and reload ParametrosGerais.
 */
package evtevex.integracaooperadoras.sistemas.sline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaooperadoras.sistemas.sline.model.SLineService;
import evtevex.integracaooperadoras.sistemas.sline.model.SLineVO;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Envio de resultados à operadora (protocolo SLine, SOAP) contra o substituto do serviço nesta máquina: os exames
 * conferidos entram na fila do convênio; o documento com guia e exame liberado é validado (identificação e código de
 * acesso) e o laudo vai em PDF no envio; o documento sem exame liberado é recusado na validação e a recusa fica gravada
 * na fila com a resposta. A integração usa sua própria conexão: os dados são arquivados e apagados no fim.
 */
class IntegracaoOperadoraSLineTest {

    /**
     * Used both as the agreement's stored configuration and as the constructor argument. The
     * second test swaps port 8197 for 8187, so each test talks to the server it started itself.
     */
    private static final String CONFIGURACAO = "<integracaooperadora><protocolo>SLine</protocolo><estacao>1001</estacao><senha>segredo</senha><chave>LAB77</chave>"
        + "<endereco>http://127.0.0.1:8197/sline</endereco><numeroRegistro>300012</numeroRegistro><tituloDocumento>nomePacienteDataNasc</tituloDocumento></integracaooperadora>";

    // valor do parâmetro geral de preço por metodologia antes do teste que o liga
    private String precoMetodologia;

    /**
     * Both price detail tables are cleared because each test fills a different one.
     */
    @AfterEach
    void apaga() throws Exception {
        Conexao.anulaSQL();
        BancoLocal.executar("delete from exportaintegracaooperadora where con_codigo = 9511", "delete from examerequisicao where req_codigo in (9511, 9512)",
            "delete from requisicao where req_codigo in (9511, 9512)", "delete from paciente where pac_codigo = 9511", "delete from convenios where con_codigo = 9511",
            "delete from detalhetabelapreco where tpe_codigo = 96", "delete from detalhetabelaprecometodologia where tpe_codigo = 96", "delete from tabelaprecoexames where tpe_codigo = 96", "delete from examematcoleta where mco_codigo = 96", "delete from materialcoleta where mco_codigo = 96",
            "delete from exames where exa_codigo = 'GLS'");
        // The value is restored only when the second test saved one; null means the parameter was
        // never touched. The saved text is 'true', 'false' or the word null produced by coalesce,
        // so it goes into the update unquoted. The field is reset before the reload so a later
        // test does not restore it again.
        if (precoMetodologia != null) {
            BancoLocal.executar("update parametros set par_precometodologia = " + precoMetodologia);
            precoMetodologia = null;
            // Reloaded so the parameters in memory follow the restored row.
            ParametrosGerais.carregaParametros();
        }
        Conexao.arquivaSQL();
    }

    @Test
    void laudoEnviadoEmPdfESemExameLiberadoRecusado() throws Exception {
        // Both requisitions have a guia and a dataassina. Requisition 9511's exam is in situation
        // 'C', and 9512's is in 'D', which is the case the validation refuses.
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLS', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 96, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GLS', 96, true)",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao) values (1, 96, 'AMB')",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_codamb) values (1, 96, 'GLS', 96, 10, '4030.204-0')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, tpe_codigo, con_tipointegracaooperadora, con_integracaooperadora) values (1, 9511, 'SLINE', 96, 'L', '" + CONFIGURACAO + "')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_datanasc) values (1, 9511, 'MARIA TESTE', '1980-05-06')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_matricula, req_guia, req_datarequisicao, req_excluida) "
                + "values (1, 9511, 9511, 9511, '00123456', '7001', '2024-03-04', false), (1, 9512, 9511, 9511, '00123456', '7002', '2024-03-05', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_dataassina, exr_excluido, exr_naofaturar) "
                + "values (1, 9511, 'GLS', 96, 'C', '2024-03-05 10:00', false, false), (1, 9512, 'GLS', 96, 'D', '2024-03-05 11:00', false, false)");
        // The server must be up on port 8197 before the integration calls the configured endereco.
        substitutos.OperadoraSLine.main(new String[] { "8197" });
        Statement st = Conexao.getStatement();
        // One queue row per requisition, built the same way the result conference builds it, with
        // exam GLS and material 96.
        for (String requisicao : new String[] { "9511", "9512" }) {
            // a conferência do resultado põe o exame na fila do convênio (DigitacaoConferenciaService)
            new SLineService().inserirIntegracaoOperadora(st, new SLineVO.SlineVoBuilder().filial("1").requisicao(requisicao).convenio("9511")
                .paciente("9511").exame("GLS").material("96").build());
        }
        // Committed so the integration's own connection sees the queue rows.
        Conexao.arquivaSQL();
        // Exactly one error is expected: the refusal of 9512.
        assertEquals(1, new IntegracaoOperadoraSLine(CONFIGURACAO, 9511).integrarOperadora().errosEnvioResultado.size());

        ResultSet rs = st.executeQuery("select req_codigo, eio_situacao, eio_exportado, eio_retorno from exportaintegracaooperadora where con_codigo = 9511 order by req_codigo");
        assertTrue(rs.next());
        assertEquals("E", rs.getString(2));
        assertTrue(rs.getBoolean(3));
        // The document id 9511-00123456 joins the requisition code and req_matricula with a
        // hyphen. The reply continues after 'PDF de', so only the prefix is checked.
        assertTrue(rs.getString(4).startsWith("<SUCESSO>Documento 9511-00123456 recebido: PDF de "), rs.getString(4));
        assertTrue(rs.next());
        assertEquals("R", rs.getString(2));
        assertFalse(rs.getBoolean(3));
        // The refusal is stored whole, with the ERRO tag the server replied with.
        assertEquals("<ERRO>Documento 9512 sem guia com exame liberado</ERRO>", rs.getString(4));
        assertFalse(rs.next());
        Conexao.fecharStatement(st);
    }

    @Test
    void laudoEnviadoComPrecoPorMetodologia() throws Exception {
        // o laboratório com preço por metodologia tem o código AMB na tabela de preço por metodologia
        String configuracao = CONFIGURACAO.replace(":8197/", ":8187/");
        // Read as text, with coalesce turning SQL null into the word null, so apaga can write it
        // back unchanged.
        precoMetodologia = BancoLocal.valor("select coalesce(par_precometodologia::text, 'null') from parametros");
        // With the parameter on, the price and its code come from detalhetabelaprecometodologia
        // for methodology 1. detalhetabelapreco gets no row here.
        BancoLocal.executar("update parametros set par_precometodologia = true",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLS', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 96, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GLS', 96, true)",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao) values (1, 96, 'AMB')",
            "insert into detalhetabelaprecometodologia (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, met_codigo, dtm_valor, dtm_codamb) values (1, 96, 'GLS', 96, 1, 10, '4030.204-0')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, tpe_codigo, con_tipointegracaooperadora, con_integracaooperadora) values (1, 9511, 'SLINE', 96, 'L', '" + configuracao + "')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_datanasc) values (1, 9511, 'MARIA TESTE', '1980-05-06')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_matricula, req_guia, req_datarequisicao, req_excluida) "
                + "values (1, 9511, 9511, 9511, '00123456', '7001', '2024-03-04', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_dataassina, exr_excluido, exr_naofaturar) "
                + "values (1, 9511, 'GLS', 96, 'C', '2024-03-05 10:00', false, false)");
        // Asserted true so the integration runs with the parameter already active in memory.
        assertTrue(ParametrosGerais.carregaParametros());
        substitutos.OperadoraSLine.main(new String[] { "8187" });
        Statement st = Conexao.getStatement();
        new SLineService().inserirIntegracaoOperadora(st, new SLineVO.SlineVoBuilder().filial("1").requisicao("9511").convenio("9511")
            .paciente("9511").exame("GLS").material("96").build());
        Conexao.arquivaSQL();
        // Only requisition 9511, with its exam in 'C', is queued, so no errors are expected.
        assertEquals(0, new IntegracaoOperadoraSLine(configuracao, 9511).integrarOperadora().errosEnvioResultado.size());

        ResultSet rs = st.executeQuery("select eio_situacao, eio_exportado, eio_retorno from exportaintegracaooperadora where con_codigo = 9511");
        assertTrue(rs.next());
        // If the situation is not 'E', the stored reply becomes the failure message.
        assertEquals("E", rs.getString(1), rs.getString(3));
        assertTrue(rs.getBoolean(2));
        assertFalse(rs.next());
        Conexao.fecharStatement(st);
    }
}
