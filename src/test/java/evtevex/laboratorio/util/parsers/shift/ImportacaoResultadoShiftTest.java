/*
 * Builds one requisition, 9391, whose single exam SHGLI sits in lot 93 of external laboratory 93,
 * and starts a separate JVM that answers the laboratory's SOAP address on a free local port. The
 * first test drives the import's private query and processing steps through reflection and then
 * reads examerequisicao back. The second test calls the DAO update directly. Both tests share the
 * child process in apoio, the branch held in Variaveis.filialPadrao and the rows keyed by 93 and
 * 9391. cadastros must commit every row before the code under test runs, and apaga deletes child
 * tables before their parents.
 */
package evtevex.laboratorio.util.parsers.shift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.vo.consultas.ConfiguracaoExameShiftVO;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Importação de resultados do Lab. Apoio Shift (SOAP ExportaResultados) para a requisição 9391, cujo exame está no
 * lote enviado ao apoio, contra o substituto do serviço (substitutos.ApoioShift) no endereço da configuração do
 * laboratório: o valor do apelido do apoio vai ao campo do layout cujo campo de importação o nomeia e o exame fica
 * lançado. A importação arquiva a transação: os cadastros são arquivados antes e tudo é apagado no fim.
 */
class ImportacaoResultadoShiftTest {

    /**
     * Defines the single layout field, named SHGLI, whose campoImportacao sets protocol Shift and
     * campo "~1|SHGLI", so the import can match the returned value to this field. Its
     * valorResultado starts out blank, so the CDATA assertion on 98 in the first test passes only
     * if the import wrote the value.
     */
    private static final String CAMPO = "<componente><tipo>evtevex.laboratorio.configurador.componente.Campo</tipo><atributos><local>-1</local><altura>15</altura><esquerda>0</esquerda><largura>75</largura><topo>10</topo><nome>SHGLI</nome><resultadoAnterior>false</resultadoAnterior><imprimir>true</imprimir><ligacoes></ligacoes><valorPadrao><![CDATA[]]></valorPadrao><alinhamentoHorizontal>4</alinhamentoHorizontal><alinhamentoVertical>0</alinhamentoVertical><salvoValor>false</salvoValor><removerVazio>false</removerVazio><valorResultado><![CDATA[  ]]></valorResultado><contadorPagina>1</contadorPagina><campoInterfaceamento></campoInterfaceamento><simularAumentoDeFonte>false</simularAumentoDeFonte><colorirReferencia>false</colorirReferencia><corDeReferencia>false</corDeReferencia><expressaoDeCor>null</expressaoDeCor>"
        + "<campoImportacao><protocolo>Shift</protocolo><campo>~1|SHGLI</campo></campoImportacao><corDaFonte>-16777216</corDaFonte><fonte><nome>Dialog</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><limite>0</limite><mascara>###</mascara><tipoCampo>1</tipoCampo><valorAlterado>false</valorAlterado><bloquearFoco>false</bloquearFoco><conferenciaResultadoAutomatico>não</conferenciaResultadoAutomatico><valoresDeReferencia><mascara>###</mascara><tipo>1</tipo><minAbs></minAbs><minNor></minNor><maxNor></maxNor><maxAbs></maxAbs></valoresDeReferencia><itensCampo></itensCampo><itemVazio></itemVazio></atributos></componente>";

    /**
     * Keeps the branch that was in place before the test, so that apaga can put it back after
     * cadastros sets it to "1".
     */
    private final String filial = Variaveis.filialPadrao;
    /**
     * The child JVM started in cadastros. apaga destroys it after each test.
     */
    private Process apoio;

    @BeforeEach
    void cadastros() throws Exception {
        // Asks the OS for a free port by binding port 0. The socket closes at the end of the try,
        // so the child process can bind the same port.
        int porta;
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        // Runs ApoioShift with the test's own java binary and classpath. Port, laboratory id 12
        // and password "segredo" must match the idLaboratorio and senha written to labexterno
        // below. The last argument carries the exam code and the value 98 that the first test
        // expects.
        apoio = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "substitutos.ApoioShift",
            String.valueOf(porta), "12", "segredo", "SHGLI|93=98").redirectErrorStream(true).start();
        // Blocks until the child writes its first byte, so the import does not connect before the
        // server is listening. If the child dies, read returns -1 and setup goes on.
        apoio.getInputStream().read();
        Variaveis.filialPadrao = "1";
        // Parents are inserted before children: layout, agreement, patient, requisition, exam,
        // material and method first, then the links. The requisition's exam starts with an empty
        // exr_situacao, so the change to L can be seen. Its material description SORO appears in
        // both the external mapping and examesshift, and lot 93 holds requisition 9391 and its
        // exam.
        BancoLocal.executar("insert into layout (fil_codigo, lay_codigo, lay_descricao) values (1, 93, 'LAUDO APOIO')",
            "insert into convenios (fil_codigo, con_codigo, con_razao, con_fantasia, lay_codigo, con_nr1via, con_nr2via) values (1, 93, 'PARTICULAR', 'PARTICULAR', 93, 1, 1)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9391, 'PACIENTE DO APOIO', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_idade, req_anomes, req_data, req_excluida) values (1, 9391, 9391, 93, 40, 'A', current_date, false)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'SHGLI', 'GLICOSE APOIO')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 93, 'SORO', 'SOR')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 93, 'APOIO')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, met_codigo, emc_default) values (1, 'SHGLI', 93, 93, true)",
            "insert into examelayout (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, ela_padrao) "
                + "values (1, 'SHGLI', 93, 93, 0, 0, 'A', 'A', true)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, met_codigo, exr_situacao, exr_excluido, exr_data, exr_datamaterial) "
                + "values (1, 9391, 'SHGLI', 93, 93, '', false, now(), now())",
            "insert into examematcoletalabexterno (fil_codigo, exa_codigo, mco_codigo, lae_codigo, met_codigo, ele_xmllabexterno, ele_padrao) "
                + "values (1, 'SHGLI', 93, 93, 93, '<exame><codigo>SHGLI</codigo><desc_material>SORO</desc_material></exame>', true)",
            "insert into examesshift (shi_codexame, shi_descricaomaterial, fil_codigo, lae_codigo) values ('SHGLI', 'SORO', 1, 93)",
            "insert into loteexterno (fil_codigo, lex_codigo, lae_codigo, lex_dataenvio) values (1, 93, 93, now())",
            "insert into loteexternorequisicao (fil_codigo, lex_codigo, req_codigo, lae_codigo, fil_kodigo) values (1, 93, 9391, 93, 1)",
            "insert into loteexternoexamerequisicao (fil_codigo, lex_codigo, lae_codigo, req_codigo, exa_codigo, mco_codigo, fil_kodigo) values (1, 93, 93, 9391, 'SHGLI', 93, 1)");
        // Uses a prepared statement because the configuration holds a URL that depends on the port
        // chosen at run time. The protocol 'Shift' is the same one named in the field's
        // campoImportacao.
        PreparedStatement ps = Conexao.getStatement().getConnection().prepareStatement("insert into labexterno (fil_codigo, lae_codigo, lae_descricao, lae_protocolo, lae_inativo, met_codigo, lae_configuracao) values (1, 93, 'LAB SHIFT', 'Shift', false, 93, ?)");
        ps.setString(1, "<idLaboratorio>12</idLaboratorio><senha>segredo</senha><enderecoWebService>http://127.0.0.1:" + porta + "/</enderecoWebService>");
        ps.executeUpdate();
        // Ties exam SHGLI, material 93 and layout 93 to a layout format whose body is CAMPO, which
        // gives the import a field to write into.
        ps = ps.getConnection().prepareStatement("insert into examelayoutmetodo (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, met_codigo, elm_formato) "
            + "values (1, 'SHGLI', 93, 93, 0, 0, 'A', 'A', 93, ?)");
        ps.setString(1, "<exame><versao>3.0</versao><versaoExameLabExterno>0</versaoExameLabExterno><tipo>configuracao</tipo><parametros></parametros><pagina><itens><corpo>" + CAMPO + "</corpo></itens></pagina></exame>");
        ps.executeUpdate();
        // Commits the fixtures before the import runs, because the import commits or rolls back
        // the transaction on its own. Parameters are loaded only after the rows are in place.
        Conexao.arquivaSQL();
        ParametrosGerais.carregaParametros();
    }

    @AfterEach
    void apaga() throws SQLException {
        // Stops the child first, so the port is released even if a delete below fails.
        apoio.destroy();
        Variaveis.filialPadrao = filial;
        // Discards whatever a failed test left open, so the deletes run in a fresh transaction.
        Conexao.anulaSQL();
        try {
            // Deletes child rows before their parents. It also clears requisicaolabexterno,
            // examescontrole and examerequisicaosituacoes, which the fixtures never insert.
            BancoLocal.executar("delete from loteexternoexamerequisicao where lae_codigo = 93", "delete from loteexternorequisicao where lae_codigo = 93",
                "delete from loteexterno where lae_codigo = 93", "delete from examesshift where lae_codigo = 93",
                "delete from examematcoletalabexterno where lae_codigo = 93", "delete from labexterno where lae_codigo = 93",
                "delete from requisicaolabexterno where lae_codigo = 93",
                "delete from examescontrole where fil_codigo = 1 and req_codigo = 9391", "delete from examerequisicaosituacoes where fil_codigo = 1 and req_codigo = 9391",
                "delete from examerequisicao where fil_codigo = 1 and req_codigo = 9391", "delete from requisicao where fil_codigo = 1 and req_codigo = 9391",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9391",
                "delete from examelayoutmetodo where fil_codigo = 1 and lay_codigo = 93", "delete from examelayout where fil_codigo = 1 and lay_codigo = 93",
                "delete from examematcoleta where fil_codigo = 1 and mco_codigo = 93", "delete from metodologia where fil_codigo = 1 and met_codigo = 93",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 93", "delete from exames where fil_codigo = 1 and exa_codigo = 'SHGLI'",
                "delete from convenios where fil_codigo = 1 and con_codigo = 93", "delete from layout where fil_codigo = 1 and lay_codigo = 93");
            Conexao.arquivaSQL();
        } finally {
            // Runs even when a delete throws, so the next test does not inherit a half-done
            // transaction.
            Conexao.anulaSQL();
        }
    }

    @Test
    void valorDoApoioVaiAoCampoDoLayoutPeloApelido() throws Exception {
        ImportacaoResultadoShift importacao = new ImportacaoResultadoShift(93);
        // sem o diálogo do período, o botão Importar Webservice só lê a configuração do laboratório
        importacao.importarResultadoWs();
        // o que a importação por requisição chama: a consulta do pedido ao apoio e o processamento da resposta
        Method consultar = ImportacaoResultadoShift.class.getDeclaredMethod("retornoValido", String.class, String.class, String.class, String.class, String.class);
        // retornoValido is private, so it can only be reached through reflection. The five String
        // parameters must match its signature exactly, or getDeclaredMethod throws
        // NoSuchMethodException.
        consultar.setAccessible(true);
        // Passes four empty strings and the order code 0100009391. A true result means the answer
        // from the child process was accepted.
        assertTrue((Boolean) consultar.invoke(importacao, "", "", "", "", "0100009391"));
        Method processar = ImportacaoResultadoShift.class.getDeclaredMethod("processaResultados");
        processar.setAccessible(true);
        // Writes the response held by the previous call into examerequisicao. It must follow
        // retornoValido on the same instance.
        processar.invoke(importacao);

        // Requisition 9391 has a single exam, so one row is expected.
        ResultSet rs = Conexao.getStatement().executeQuery("select exr_situacao, exr_resultado from examerequisicao where fil_codigo = 1 and req_codigo = 9391");
        assertTrue(rs.next());
        assertEquals("L", rs.getString("exr_situacao"));
        // In the regex, (?s) lets the dot span the newlines of the stored XML, and the spaces on
        // either side of 98 allow padding. The whole stored result is the failure message.
        assertTrue(rs.getString("exr_resultado").matches("(?s).*CDATA\\[ *98 *\\]\\].*"), rs.getString("exr_resultado"));
    }

    @Test
    void pdfSemConferenciaAutomaticaLiberaOExameMesmoComUsuarioConferente() throws Exception {
        // This test reuses the fixture requisition but never contacts the child process. The VO
        // carries branch, requisition, exam and material as strings.
        ConfiguracaoExameShiftVO exame = new ConfiguracaoExameShiftVO();
        exame.setCodigoFilial("1");
        exame.setCodigoRequisicao("9391");
        exame.setCodigoExame("SHGLI");
        exame.setCodigoMaterial("93");
        // conferência automática desligada, mas com o usuário conferente ainda configurado
        new ImportacaoResultadoShiftDao().atualizarExameRequisicao(exame, false, "CONFERENTE");

        ResultSet rs = Conexao.getStatement().executeQuery("select exr_situacao from examerequisicao where fil_codigo = 1 and req_codigo = 9391");
        assertTrue(rs.next());
        // With automatic conference off, the exam must end up L even though a conferring user is
        // passed.
        assertEquals("L", rs.getString("exr_situacao"));
    }
}
