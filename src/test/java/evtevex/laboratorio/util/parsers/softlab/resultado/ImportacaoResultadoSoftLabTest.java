/*
 * Builds requisition 9291 with two exams, SLGLI and SLURE, both in lot 92 of external laboratory
 * 92. It starts a separate JVM on a free local port that holds a result for SLGLI only. The test
 * calls the import's private per-requisition method through reflection, then reads both rows in
 * code order. SLGLI must become L with its laudo in the result, and SLURE must keep its blank
 * situation. The inherited textInformacoes area is read only to make a failed assertion easier to
 * diagnose. As in the other import tests, the fixtures are committed before the run and deleted
 * child-first afterwards.
 */
package evtevex.laboratorio.util.parsers.softlab.resultado;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Importação de resultados do Lab. Apoio SoftLab (API REST) para a requisição 9291, cujos exames estão no lote enviado
 * ao apoio, contra o substituto da API (substitutos.LaudosSoftLab) no endereço da configuração do laboratório: o laudo
 * RTF de cada exame vai ao campo RTF do layout e o exame fica lançado; o exame que o apoio ainda não liberou fica como
 * estava. A importação arquiva a transação: os cadastros são arquivados antes e tudo é apagado no fim.
 */
class ImportacaoResultadoSoftLabTest {

    /**
     * The one RTF component, named LAUDO, used for both exams. Its campoImportacao with protocol
     * SoftLab and campo "laudo" is where the import places each exam's report.
     */
    private static final String RTF = "<componente><tipo>evtevex.laboratorio.configurador.componente.Rtf</tipo><atributos><local>-1</local><altura>60</altura><esquerda>0</esquerda><largura>400</largura><topo>10</topo><nome>LAUDO</nome><resultadoAnterior>false</resultadoAnterior><imprimir>true</imprimir><ligacoes></ligacoes><valorPadrao><![CDATA[]]></valorPadrao><alinhamentoHorizontal>2</alinhamentoHorizontal><alinhamentoVertical>0</alinhamentoVertical><salvoValor>false</salvoValor><removerVazio>false</removerVazio><valorResultado><![CDATA[  ]]></valorResultado><contadorPagina>1</contadorPagina><campoInterfaceamento></campoInterfaceamento><simularAumentoDeFonte>false</simularAumentoDeFonte><colorirReferencia>false</colorirReferencia><corDeReferencia>false</corDeReferencia><expressaoDeCor>null</expressaoDeCor>"
        + "<campoImportacao><protocolo>SoftLab</protocolo><campo>laudo</campo></campoImportacao><corDaFonte>-16777216</corDaFonte><corDeFundo>-1</corDeFundo><fonte><nome>Dialog</nome><estilo>0</estilo><tamanho>10</tamanho></fonte><opaco>false</opaco><expressao><![CDATA[]]></expressao><redimensionar>true</redimensionar></atributos></componente>";

    /**
     * Holds the previous default branch, which apaga restores.
     */
    private final String filial = Variaveis.filialPadrao;
    private Process apoio;

    @BeforeEach
    void cadastros() throws Exception {
        int porta;
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        // Runs LaudosSoftLab with the test's java binary and classpath. Port, login "apoio" and
        // password "segredo" match the configuration written on the labexterno insert. The last
        // argument lists only SLGLI with 98, so SLURE has nothing to import.
        apoio = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "substitutos.LaudosSoftLab", String.valueOf(porta),
            "apoio", "segredo", "SLGLI=98").redirectErrorStream(true).start();
        // Waits for the child's first output byte as a sign that it is ready. If the child exits,
        // read returns -1 and setup goes on.
        apoio.getInputStream().read();
        Variaveis.filialPadrao = "1";
        // Each exam gets the same chain of rows: exam, default material, layout, requisition exam
        // with an empty situation, and a SoftLab entry with an empty JSON object. The
        // lot-requisition link also sets leq_sequencialrequisicao to 0.
        BancoLocal.executar("insert into layout (fil_codigo, lay_codigo, lay_descricao) values (1, 92, 'LAUDO APOIO')",
            "insert into convenios (fil_codigo, con_codigo, con_razao, con_fantasia, lay_codigo, con_nr1via, con_nr2via) values (1, 92, 'PARTICULAR', 'PARTICULAR', 92, 1, 1)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9291, 'PACIENTE DO APOIO', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_idade, req_anomes, req_data, req_excluida) values (1, 9291, 9291, 92, 40, 'A', current_date, false)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'SLGLI', 'GLICOSE APOIO'), (1, 'SLURE', 'UREIA APOIO')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 92, 'SORO', 'SOR')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 92, 'APOIO')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, met_codigo, emc_default) values (1, 'SLGLI', 92, 92, true), (1, 'SLURE', 92, 92, true)",
            "insert into examelayout (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, ela_padrao) "
                + "values (1, 'SLGLI', 92, 92, 0, 0, 'A', 'A', true), (1, 'SLURE', 92, 92, 0, 0, 'A', 'A', true)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, met_codigo, exr_situacao, exr_excluido, exr_data, exr_datamaterial) "
                + "values (1, 9291, 'SLGLI', 92, 92, '', false, now(), now()), (1, 9291, 'SLURE', 92, 92, '', false, now(), now())",
            "insert into examessoftlab (sft_json, fil_codigo, lae_codigo, sft_codexame) values ('{}', 1, 92, 'SLGLI'), ('{}', 1, 92, 'SLURE')",
            "insert into loteexterno (fil_codigo, lex_codigo, lae_codigo, lex_dataenvio) values (1, 92, 92, now())",
            "insert into loteexternorequisicao (fil_codigo, lex_codigo, req_codigo, lae_codigo, fil_kodigo, leq_sequencialrequisicao) values (1, 92, 9291, 92, 1, 0)",
            "insert into loteexternoexamerequisicao (fil_codigo, lex_codigo, lae_codigo, req_codigo, exa_codigo, mco_codigo, fil_kodigo) values (1, 92, 92, 9291, 'SLGLI', 92, 1), (1, 92, 92, 9291, 'SLURE', 92, 1)");
        // The configuration carries the API address with the run-time port, so it is bound as a
        // parameter.
        PreparedStatement ps = Conexao.getStatement().getConnection().prepareStatement("insert into labexterno (fil_codigo, lae_codigo, lae_descricao, lae_protocolo, lae_inativo, met_codigo, lae_configuracao) values (1, 92, 'LAB SOFTLAB', 'SoftLab', false, 92, ?)");
        ps.setString(1, "<enderecoAPI>http://127.0.0.1:" + porta + "/</enderecoAPI><login>apoio</login><senha>segredo</senha>");
        ps.executeUpdate();
        // Reuses one prepared statement for both exams. The second parameter is a JSON object
        // naming the exam code.
        ps = ps.getConnection().prepareStatement("insert into examematcoletalabexterno (fil_codigo, exa_codigo, mco_codigo, lae_codigo, met_codigo, ele_xmllabexterno, ele_padrao) values (1, ?, 92, 92, 92, ?, true)");
        for (String exame : new String[] {"SLGLI", "SLURE"}) {
            ps.setString(1, exame);
            ps.setString(2, "{\"codigo\":\"" + exame + "\"}");
            ps.executeUpdate();
        }
        // Every exam gets the same format with the RTF component. Without this row there would be
        // no field for the laudo.
        ps = ps.getConnection().prepareStatement("insert into examelayoutmetodo (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, met_codigo, elm_formato) "
            + "values (1, ?, 92, 92, 0, 0, 'A', 'A', 92, ?)");
        for (String exame : new String[] {"SLGLI", "SLURE"}) {
            ps.setString(1, exame);
            ps.setString(2, "<exame><versao>3.0</versao><tipo>configuracao</tipo><parametros></parametros><pagina><itens><corpo>" + RTF + "</corpo></itens></pagina></exame>");
            ps.executeUpdate();
        }
        // Commits the fixtures before the import commits or rolls back its own transaction.
        // Parameters load afterwards.
        Conexao.arquivaSQL();
        ParametrosGerais.carregaParametros();
    }

    @AfterEach
    void apaga() throws SQLException {
        // Killing the child first frees its port even if cleanup fails later.
        apoio.destroy();
        Variaveis.filialPadrao = filial;
        Conexao.anulaSQL();
        try {
            // Lot links go before lots, and requisition exams before the requisition and patient.
            // examescontrole, examerequisicaosituacoes and requisicaolabexterno are never inserted
            // by the fixtures but are cleared too.
            BancoLocal.executar("delete from loteexternoexamerequisicao where lae_codigo = 92", "delete from loteexternorequisicao where lae_codigo = 92",
                "delete from loteexterno where lae_codigo = 92", "delete from requisicaolabexterno where lae_codigo = 92",
                "delete from examessoftlab where lae_codigo = 92",
                "delete from examematcoletalabexterno where lae_codigo = 92", "delete from labexterno where lae_codigo = 92",
                "delete from examescontrole where fil_codigo = 1 and req_codigo = 9291", "delete from examerequisicaosituacoes where fil_codigo = 1 and req_codigo = 9291",
                "delete from examerequisicao where fil_codigo = 1 and req_codigo = 9291", "delete from requisicao where fil_codigo = 1 and req_codigo = 9291",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9291",
                "delete from examelayoutmetodo where fil_codigo = 1 and lay_codigo = 92", "delete from examelayout where fil_codigo = 1 and lay_codigo = 92",
                "delete from examematcoleta where fil_codigo = 1 and mco_codigo = 92", "delete from metodologia where fil_codigo = 1 and met_codigo = 92",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 92", "delete from exames where fil_codigo = 1 and exa_codigo in ('SLGLI', 'SLURE')",
                "delete from convenios where fil_codigo = 1 and con_codigo = 92", "delete from layout where fil_codigo = 1 and lay_codigo = 92");
            Conexao.arquivaSQL();
        } finally {
            // Ends any transaction left open, even when a delete throws.
            Conexao.anulaSQL();
        }
    }

    @Test
    void laudoDoApoioVaiAoCampoRtfDoExameLiberado() throws Exception {
        ImportacaoResultadoSoftLab importacao = new ImportacaoResultadoSoftLab(92);
        // o que a importação por requisição do diálogo do botão Importar Webservice chama
        Method importar = ImportacaoResultadoSoftLab.class.getDeclaredMethod("importarRequisicao", String.class, String.class, Integer[].class);
        // importarRequisicao is private. The call passes branch "1", requisition "9291" and null
        // for the Integer[] parameter.
        importar.setAccessible(true);
        importar.invoke(importacao, "1", "9291", null);

        // Ordering by exa_codigo puts SLGLI on the first row and SLURE on the second.
        ResultSet rs = Conexao.getStatement().executeQuery("select exa_codigo, exr_situacao, exr_resultado from examerequisicao where fil_codigo = 1 and req_codigo = 9291 order by 1");
        assertTrue(rs.next());
        // textInformacoes is declared on AbstractImportadorResultadoLabExterno, so
        // getDeclaredField has to be called on that class, not the subclass. Its text is the
        // failure message when the situation is wrong.
        Field informacoes = AbstractImportadorResultadoLabExterno.class.getDeclaredField("textInformacoes");
        informacoes.setAccessible(true);
        assertEquals("L", rs.getString("exr_situacao"), ((JTextArea) informacoes.get(importacao)).getText());
        // The laudo for SLGLI must carry the order line with the value 98 from the child process.
        assertTrue(rs.getString("exr_resultado").contains("Pedido 0100009291 - SLGLI: 98"), rs.getString("exr_resultado"));
        assertTrue(rs.next());
        // trim makes padded and empty situations compare alike. SLURE was not released by the
        // child, so it stays as inserted.
        assertEquals("", rs.getString("exr_situacao").trim());
    }
}
