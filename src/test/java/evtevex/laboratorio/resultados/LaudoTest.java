/*
 * Shared fixture and three tests around result printing for requisition 9191. cadastros builds a
 * page whose header holds a data field bound to nomePaciente, and a result layout with a numeric
 * GLI field holding 98. It seeds the rows through BancoLocal and two prepared statements, then
 * ends with Conexao.arquivaSQL. The tests print to a PDF in a temporary folder and read it back,
 * queue a result e-mail carrying that PDF, and merge the imported PDFs of two extra exams. apaga
 * restores the branch, deletes every row the fixture and tests insert, dependent rows first, and
 * switches the branch's e-mail flags off again.
 */
package evtevex.laboratorio.resultados;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Dados;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.util.EmailUtil;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Laudo da requisição 9191 (glicose conferida, 98) no layout 91, cujo cabeçalho traz o nome do paciente: o PDF que a
 * impressão gera e o e-mail que a tela de envio deixa na fila. A impressão e o log do e-mail arquivam a transação: os
 * cadastros são arquivados antes e tudo é apagado no fim.
 */
class LaudoTest {

    /**
     * JUnit creates a fresh folder for each test and removes it afterwards, so each laudo.pdf
     * stands alone.
     */
    @TempDir
    File pasta;

    /**
     * Read at instance creation, once per test, before cadastros overwrites the static.
     */
    private final String filial = Variaveis.filialPadrao;

    @BeforeEach
    void cadastros() throws Exception {
        Variaveis.filialPadrao = "1";
        Font fonte = new Font("Dialog", Font.PLAIN, 10);
        Pagina pagina = new Pagina();
        pagina.setTipoConfiguracao(Pagina.CABECALHO_RODAPE);
        // 595 by 842 points is A4 at 72 points per inch.
        pagina.setTamanho(595, 842);
        Dados paciente = new Dados();
        // Bound by name to nomePaciente, the same key the e-mail phrase below uses in brackets. It
        // sits in the header region, 300 by 15 points.
        paciente.setCampoDoBanco("nomePaciente");
        paciente.setLocal(Pagina.CABECALHO);
        paciente.setLargura(300);
        paciente.setAltura(15);
        paciente.setFonte(fonte);
        pagina.addComponente(paciente);
        // Cabeçalho de 40 pontos, sem sumário
        String cabecalho = "<exame><versao>3.0</versao><tipo>configuracao</tipo><pagina>" + pagina.getAtributos()
            .replace("<alturaCabecalho>0</alturaCabecalho>", "<alturaCabecalho>40</alturaCabecalho>")
            .replace("<exibirSumario>true</exibirSumario>", "<exibirSumario>false</exibirSumario>") + "</pagina></exame>";

        Campo glicose = new Campo();
        glicose.setNome("GLI");
        glicose.setTopo(10);
        glicose.setTipo(Campo.NUMERO);
        glicose.setMascara("###");
        glicose.setFonte(fonte);
        Digitacao digi = new Digitacao();
        // This two-argument carregarCampos takes the XML and an empty map; componente wraps the
        // field in the same envelope the page uses.
        digi.carregarCampos("<exame><versao>3.0</versao><tipo>configuracao</tipo><parametros></parametros><pagina><itens><corpo>"
            + componente(glicose) + "</corpo></itens></pagina></exame>", new HashMap<String, Object>());
        ((CampoDigitacao) digi.getResultadoObj().getComponentes().get(0)).setValor("98");

        // The convenio row points at layout 91, whose header is filled in below. The branch update
        // turns on e-mail and PDF result e-mail and sets the phrase containing [nomePaciente].
        BancoLocal.executar("insert into layout (fil_codigo, lay_codigo, lay_descricao) values (1, 91, 'LAUDO TESTE')",
            "insert into convenios (fil_codigo, con_codigo, con_razao, con_fantasia, lay_codigo, con_nr1via, con_nr2via) values (1, 91, 'PARTICULAR', 'PARTICULAR', 91, 1, 1)",
            "insert into destino (fil_codigo, des_codigo, des_descricao) values (1, 'T', 'TESTE')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo, pac_email) values (1, 9191, 'PACIENTE DO LAUDO', 'F', 'paciente@exemplo.local')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, des_codigo, req_data, req_excluida) values (1, 9191, 9191, 91, 'T', current_date, false)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLT', 'GLICOSE TESTE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 91, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GLT', 91, true)",
            "update filiais_postocoleta set fil_enviaremail = true, fil_emailresultadopdf = true, fil_fraseemailresultadopdf = 'Resultado de [nomePaciente]' where fil_codigo = 1");
        // The header XML is bound as a parameter rather than spliced into SQL, so its quotes and
        // angle brackets need no escaping. The connection is the one behind Conexao.getStatement.
        PreparedStatement ps = Conexao.getStatement().getConnection().prepareStatement("update layout set lay_cabec = ? where fil_codigo = 1 and lay_codigo = 91");
        ps.setString(1, cabecalho);
        ps.executeUpdate();
        // Inserted as 'C' with both entry and signing timestamps set to now(). The result column
        // receives the serialized GLI field holding 98.
        ps = ps.getConnection().prepareStatement("insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, "
            + "exr_resultado, exr_datadigita, exr_dataassina) values (1, 9191, 'GLT', 91, 'C', false, ?, now(), now())");
        ps.setString(1, digi.getResultado());
        ps.executeUpdate();
        // The fixture's own inserts and updates are closed here, so each test starts from stored
        // cadastros.
        Conexao.arquivaSQL();
    }

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        // anulaSQL brackets the cleanup: it runs before the deletes and again in finally, whether
        // the deletes succeed or throw.
        Conexao.anulaSQL();
        try {
            // lo_unlink, a PostgreSQL large-object function, drops the attachments referenced by
            // logemail before those rows go. Rows are then deleted dependents first, for example
            // examerequisicao before requisicao. The PDA and PDB deletes simply match nothing when
            // the third test did not run.
            BancoLocal.executar("select lo_unlink(ema_anexo) from logemail where fil_codigo = 1 and req_codigo = 9191 and ema_anexo is not null",
                "delete from logemail where fil_codigo = 1 and req_codigo = 9191",
                "delete from examerequisicao where fil_codigo = 1 and req_codigo = 9191",
                "delete from examerequisicaoresultado where fil_codigo = 1 and req_codigo = 9191",
                "delete from examematcoleta where fil_codigo = 1 and exa_codigo in ('PDA', 'PDB')",
                "delete from exames where fil_codigo = 1 and exa_codigo in ('PDA', 'PDB')",
                "delete from requisicao where fil_codigo = 1 and req_codigo = 9191",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9191",
                "delete from examematcoleta where fil_codigo = 1 and exa_codigo = 'GLT'",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 91",
                "delete from exames where fil_codigo = 1 and exa_codigo = 'GLT'",
                "delete from destino where fil_codigo = 1 and des_codigo = 'T'",
                "delete from convenios where fil_codigo = 1 and con_codigo = 91",
                "delete from layout where fil_codigo = 1 and lay_codigo = 91",
                "update filiais_postocoleta set fil_enviaremail = false, fil_emailresultadopdf = false, fil_fraseemailresultadopdf = null where fil_codigo = 1");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void laudoConferidoSaiEmPdfComOCabecalhoPreenchido() throws Exception {
        File arquivo = new File(pasta, "laudo.pdf");
        // Prints branch 1, requisition 9191 straight to the temporary file; PDFBox's text
        // extraction then reads it back.
        ImpressaoResultados.imprimirExamesPdf("1", "9191", arquivo.getPath(), false, "", false);

        try (PDDocument pdf = PDDocument.load(arquivo)) {
            String texto = new PDFTextStripper().getText(pdf);
            assertTrue(texto.contains("PACIENTE DO LAUDO"), texto);
            // o campo numérico sai com o espaço da máscara entre os dígitos
            assertTrue(texto.replace(" ", "").contains("98"), texto);
        }
    }

    @Test
    void emailDoResultadoEntraNaFilaComOPdfAnexado() throws Exception {
        File arquivo = new File(pasta, "laudo.pdf");
        // The attachment is the exact file this print produced, so the byte comparison below is
        // against it.
        ImpressaoResultados.imprimirExamesPdf("1", "9191", arquivo.getPath(), false, "", false);
        byte[] anexo = Files.readAllBytes(arquivo.toPath());

        Statement st = Conexao.getStatement();
        try {
            // Uses the open statement st, closed in finally. It must return true because the
            // fixture enabled PDF result e-mail for branch 1, which is not the case in the
            // EnviarEmailResultadoTest setup.
            assertTrue(EmailUtil.criaLogEmailResultadoPDF("1", "9191", "SORO", Arrays.asList("paciente@exemplo.local"), null, anexo,
                EmailUtil.TipoEmail.RESULTADO_PDF, st, "N", "tentativa", null, 2, 8));
            // A fila guarda o anexo como objeto grande, que a thread de envio lê pelo oid
            ResultSet rs = st.executeQuery("select ema_situacao, ema_email, ema_mensagem, lo_get(ema_anexo) as anexo from logemail "
                + "where fil_codigo = 1 and req_codigo = 9191");
            assertTrue(rs.next());
            assertEquals("E", rs.getString("ema_situacao"));
            assertEquals("paciente@exemplo.local", rs.getString("ema_email"));
            // Finding the patient's name shows the [nomePaciente] placeholder in the branch phrase
            // was replaced.
            assertTrue(rs.getString("ema_mensagem").contains("PACIENTE DO LAUDO"), rs.getString("ema_mensagem"));
            // lo_get reads the large object back, and the bytes must match the printed file
            // exactly.
            assertArrayEquals(anexo, rs.getBytes("anexo"));
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    @Test
    void pdfWebTrazOsPdfsImportadosDeTodosOsExames() throws Exception {
        // Two extra exams flagged exr_resultadoempdf, with their PDFs stored as Base64 text
        // produced by pdf(). The Base64 alphabet has no quote character, so splicing it into the
        // SQL literal keeps the statement well formed.
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'PDA', 'ANEXO A'), (1, 'PDB', 'ANEXO B')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo) values (1, 'PDA', 91), (1, 'PDB', 91)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, exr_resultadoempdf, "
                + "exr_datadigita, exr_dataassina) values (1, 9191, 'PDA', 91, 'C', false, true, now(), now()), (1, 9191, 'PDB', 91, 'C', false, true, now(), now())",
            "insert into examerequisicaoresultado (fil_codigo, req_codigo, exa_codigo, mco_codigo, ert_resultadopdf) values (1, 9191, 'PDA', 91, '"
                + pdf("RESULTADO IMPORTADO UM") + "'), (1, 9191, 'PDB', 91, '" + pdf("RESULTADO IMPORTADO DOIS") + "')");

        // Returns the merged document in memory through getResultadoPdfWeb instead of writing a
        // file.
        RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExamesPdfWeb("1", "9191", false);

        try (PDDocument pdf = PDDocument.load(retorno.getResultadoPdfWeb())) {
            String texto = new PDFTextStripper().getText(pdf);
            // Both texts must be present, so each imported PDF is included, not only the first.
            assertTrue(texto.contains("RESULTADO IMPORTADO UM"), texto);
            assertTrue(texto.contains("RESULTADO IMPORTADO DOIS"), texto);
        }
    }

    /**
     * Um PDF de uma página com o texto, em Base64, como a importação o guarda.
     */
    private static String pdf(String texto) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDPage pagina = new PDPage();
            doc.addPage(pagina);
            // The content stream is closed before save, so the text drawn at 50,700 in Helvetica
            // 12 is part of the page.
            try (PDPageContentStream conteudo = new PDPageContentStream(doc, pagina)) {
                conteudo.beginText();
                conteudo.setFont(PDType1Font.HELVETICA, 12);
                conteudo.newLineAtOffset(50, 700);
                conteudo.showText(texto);
                conteudo.endText();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            doc.save(bytes);
            // The standard encoder emits one line with no breaks.
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        }
    }

    /**
     * tipo carries the component's fully qualified runtime class name, the same form
     * DigitacaoIncertezaTest builds from Campo.class.getName().
     */
    private static String componente(Componente c) {
        return "<componente><tipo>" + c.getClass().getName() + "</tipo><atributos>" + c.getAtributos() + "</atributos></componente>";
    }
}
