/*
 * Drives convênio billing end to end against the shared database. The fixture builds a sector, a
 * material, exams GLT and URT, a price table, convênio 9201, a physician, a patient and two March
 * requisitions. Three tests run the billing screen's search on a bare JPanel and read back the
 * LinhasTabela model and JTable through FuncoesGerais. The fourth writes a fatura for those
 * requisitions and turns it into a TISS XML file. Setup changes filial 1, the default filial and a
 * static ParametrosGerais field, and the AfterEach restores all three around deleting the inserted
 * rows.
 */
package evtevex.laboratorio.util.faturamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.laboratorio.util.faturamento.eletronico.ArquivoFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.Tiss;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Faturamento de convênio: as requisições do mês de um convênio viram as linhas da fatura (tela Faturamento de
 * exames), uma por requisição com o total dos seus exames; a fatura vira o arquivo TISS do convênio. O arquivo
 * arquiva a transação: o que o teste gravou é apagado no fim.
 */
class FaturamentoConvenioTest {

    /**
     * Holds the default filial as it was before the test; setup switches it to 1 and the AfterEach
     * puts this value back.
     */
    private final String filial = Variaveis.filialPadrao;
    // a filial 1 como estava e a ordem do comprovante dos parâmetros gerais, refeitas no fim
    private String[] desfazer;
    private Object ordemComprovante;

    /**
     * Order matters here. The restore statement for filial 1 is read before the update overwrites
     * those columns, and the default filial is switched only after every row is in.
     */
    @BeforeEach
    void cadastros() throws Exception {
        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        // quote_nullable returns each value as a quoted SQL literal or the word NULL. The restore
        // update built below can therefore write a null CNES back as null rather than as text.
        ResultSet rs = st.executeQuery("select quote_nullable(fil_razaosocial), quote_nullable(fil_cnpj), quote_nullable(fil_cnes) from filial where fil_codigo = 1");
        rs.next();
        desfazer = new String[] { "update filial set fil_razaosocial = " + rs.getString(1) + ", fil_cnpj = " + rs.getString(2) + ", fil_cnes = "
            + rs.getString(3) + " where fil_codigo = 1" };
        Conexao.fecharStatement(st);
        // a ordem do comprovante, como a configuração geral grava e carrega (só ela: os demais parâmetros ficam como estão)
        ordemComprovante = campoOrdemComprovante().get(null);
        // The field is private and static, so get and set take null as the instance; the previous
        // value is kept for the AfterEach.
        campoOrdemComprovante().set(null, "C");
        // Prices in table 92 are GLT 10 and URT 8. Requisition 9201, with both exams, therefore
        // totals 18, and 9202, with only GLT, totals 10.
        BancoLocal.executar("update filial set fil_razaosocial = 'LABORATORIO TESTE', fil_cnpj = '11222333000181', fil_cnes = '1234567' where fil_codigo = 1",
            "insert into setores (fil_codigo, set_codigo, set_descricao, set_sigla) values (1, 92, 'BIOQUIMICA', 'BIO')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 92, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'GLT', 'GLICOSE', 'A'), (1, 'URT', 'UREIA', 'A')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 92, 'AUTOMATIZADO')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default, met_codigo) values (1, 'GLT', 92, true, 92), (1, 'URT', 92, true, 92)",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default) values (1, 'GLT', 92, true), (1, 'URT', 92, true)",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_valorch, tpe_tipocbhpm, tpe_tabelaans) values (1, 92, 'TABELA', 1, false, '22')",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido, dtp_codamb) "
                + "values (1, 92, 'GLT', 92, 10, false, '40302040'), (1, 92, 'URT', 92, 8, false, '40302580')",
            // o convênio como a tela de convênios o grava: CH multiplicado, titular, fatura pela tabela
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo, con_valorch, con_tpcalcch, con_titdep, con_tpcalcfatu, con_cobrexame, con_proibido) "
                + "values (1, 9201, 'UNIMED', 'UNIMED', 92, 1, 'M', 'T', 'T', false, false)",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome, med_cpf) values (1, 'CRM', '9201', 'PR', 'MEDICO TESTE', '39053344705')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo, pac_datanasc, con_codigo) values (1, 9201, 'MARIA TESTE', 'F', '1980-05-10', 9201)",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, med_conselho, med_crm, med_uf, req_data, req_hora, req_datarequisicao, req_dtfatura, req_horafatura, req_guia, req_dataguia, req_matricula, req_excluida) "
                + "values (1, 9201, 9201, 9201, 'CRM', '9201', 'PR', '2024-03-04', '08:00', '2024-03-04', '2024-03-04', '08:00', '7001', '2024-03-04', '00123', false), "
                + "(1, 9202, 9201, 9201, 'CRM', '9201', 'PR', '2024-03-20', '09:00', '2024-03-20', '2024-03-20', '09:00', '7002', '2024-03-20', '00123', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, exr_naofaturar, exr_vlrexame, exr_vlrch, exr_vlrmaterial, exr_data, exr_guia, exr_dataguia, met_codigo) "
                + "values (1, 9201, 'GLT', 92, 'A', false, false, 10, 10, 0, '2024-03-04 08:00', '7001', '2024-03-04', 92), (1, 9201, 'URT', 92, 'A', false, false, 8, 8, 0, '2024-03-04 08:00', '7001', '2024-03-04', 92), "
                + "(1, 9202, 'GLT', 92, 'A', false, false, 10, 10, 0, '2024-03-20 09:00', '7002', '2024-03-20', 92)");
        Variaveis.filialPadrao = "1";
    }

    /**
     * Looked up by reflection on every call because the field is private; setAccessible must run
     * before get or set.
     */
    private static Field campoOrdemComprovante() throws NoSuchFieldException {
        Field campo = ParametrosGerais.class.getDeclaredField("ordemComprovante");
        campo.setAccessible(true);
        return campo;
    }

    @AfterEach
    void apaga() throws Exception {
        Variaveis.filialPadrao = filial;
        campoOrdemComprovante().set(null, ordemComprovante);
        // The deletes and the restore of filial 1 are bracketed by anulaSQL here and arquivaSQL at
        // the end. The deletes run children first, mirroring the insert order in reverse: fatura
        // items, fatura rows and the fatura, then exam requests before their requisitions.
        Conexao.anulaSQL();
        BancoLocal.executar("delete from faturaexamerequisicao where fat_codigo = 9201", "delete from faturarequisicao where fat_codigo = 9201",
            "delete from fatura where fat_codigo = 9201", "delete from examerequisicao where req_codigo in (9201, 9202)",
            "delete from requisicao where req_codigo in (9201, 9202)", "delete from paciente where pac_codigo = 9201",
            "delete from medico where med_crm = '9201'", "delete from convenios where con_codigo = 9201",
            "delete from detalhetabelapreco where tpe_codigo = 92", "delete from tabelaprecoexames where tpe_codigo = 92",
            "delete from examesetor where set_codigo = 92", "delete from examematcoleta where mco_codigo = 92",
            "delete from metodologia where met_codigo = 92", "delete from exames where exa_codigo in ('GLT', 'URT')",
            "delete from materialcoleta where mco_codigo = 92", "delete from setores where set_codigo = 92");
        BancoLocal.executar(desfazer);
        Conexao.arquivaSQL();
    }

    @Test
    void duasRequisicoesDoConvenioNoPeriodoViramDuasLinhasEOTotal() throws Exception {
        // Expects three rows: requisition 9201 at 10 + 8 = 18, requisition 9202 at 10, and a
        // closing DadosTotalGeral row.
        JPanel panel = buscar(false);

        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panel);
        assertNotNull(linhas);
        assertEquals(3, linhas.getRowCount());
        DadosFaturamento primeira = (DadosFaturamento) linhas.getValueAt(0, 0);
        DadosFaturamento segunda = (DadosFaturamento) linhas.getValueAt(1, 0);
        assertEquals(9201, primeira.getRequisicao());
        assertEquals(18d, primeira.getValorTotalExames().doubleValue());
        assertEquals(9202, segunda.getRequisicao());
        assertEquals(10d, segunda.getValorTotalExames().doubleValue());
        assertTrue(linhas.getValueAt(2, 0) instanceof DadosTotalGeral);
        // a tela de faturamento desenha as linhas na sua tabela
        JTable tabela = FuncoesGerais.pegaTabela(panel);
        for (int i = 0; i < linhas.getRowCount(); i++) {
            // prepareRenderer is called for every model row, the total row included, so a renderer
            // that cannot draw one of the row types throws here.
            assertNotNull(tabela.prepareRenderer(tabela.getCellRenderer(i, 0), i, 0));
        }
    }

    @Test
    void linhaAdicionadaComATabelaOrdenadaApareceNaTabela() throws Exception {
        JPanel panel = buscar(false);
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panel);
        JTable tabela = FuncoesGerais.pegaTabela(panel);
        // A sorter on column 0 makes view and model indexes differ. The row added next must
        // therefore reach the table through a model event, not only through the model's own list.
        TableRowSorter<LinhasTabela> ordem = new TableRowSorter<LinhasTabela>(linhas);
        tabela.setRowSorter(ordem);
        ordem.setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));

        linhas.adicionaLinha(new DadosFaturamento());

        // Three rows from the search plus the one just added.
        assertEquals(4, tabela.getRowCount());
    }

    @Test
    void apenasComResultadoListaSoARequisicaoComOsExamesProntos() throws Exception {
        // Requisition 9201's exams get situation C and 9202's get null. With apenasComResultado,
        // only 9201 is expected, which makes 2 rows counting the total row.
        BancoLocal.executar("update examerequisicao set exr_situacao = 'C' where req_codigo = 9201",
            "update examerequisicao set exr_situacao = null where req_codigo = 9202");

        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(buscar(true));
        assertEquals(2, linhas.getRowCount());
        assertEquals(9201, ((DadosFaturamento) linhas.getValueAt(0, 0)).getRequisicao());
    }

    /** A busca da tela de faturamento: as requisições de março do convênio, desenhadas no painel. */
    private static JPanel buscar(boolean apenasComResultado) throws Exception {
        JPanel panel = new JPanel();
        BuscaRequisicoes busca = new BuscaRequisicoes(null, panel, new JButton(), true, false, false);
        busca.setFiltroConvenio("9201");
        // The 01/03 to 31/03/2024 window covers both requisitions, which are dated on the 4th and
        // the 20th.
        busca.setDataInicio("01/03/2024");
        busca.setDataFim("31/03/2024");
        busca.setHoraInicio("");
        busca.setHoraFim("");
        busca.setApenasComResultado(apenasComResultado);
        // BuscaRequisicoes runs as a thread and is joined. The empty invokeAndWait then lets any
        // work already queued on the event dispatch thread finish before the panel is read.
        busca.start();
        busca.join();
        SwingUtilities.invokeAndWait(() -> { });
        return panel;
    }

    @Test
    void faturaViraArquivoTissComUmaGuiaPorRequisicaoTotaisEHash() throws Exception {
        // The TISS layout is read from a test resource next to this class and stored in the
        // convênio's con_faturaeletronica.
        String config = new String(getClass().getResourceAsStream("tiss-4.01.00.xml").readAllBytes(), StandardCharsets.UTF_8);
        // Single quotes are doubled so the XML fits inside the SQL string literal.
        BancoLocal.executar("update convenios set con_faturaeletronica = '" + config.replace("'", "''") + "' where fil_codigo = 1 and con_codigo = 9201",
            // a fatura como a tela de faturamento a salva
            "insert into fatura (fil_codigo, fat_codigo, con_codigo, fat_dtvenc, fat_totalexames, fat_dtemis, fat_dtinicio, fat_dtfim, fat_qtdeexames, fat_qtderequisicao) "
                + "values (1, 9201, 9201, '2024-04-10', 28, '2024-04-01', '2024-03-01', '2024-03-31', 3, 2)",
            "insert into faturarequisicao (fil_codigo, fat_codigo, fil_kodigo, req_codigo, con_codigo, fre_totalexames, fre_total) values (1, 9201, 1, 9201, 9201, 18, 18), (1, 9201, 1, 9202, 9201, 10, 10)",
            "insert into faturaexamerequisicao (fil_codigo, fat_codigo, fil_kodigo, req_codigo, exa_codigo, mco_codigo, exa_codfilho, mco_codfilho, fer_totalch, fer_total, fer_valorch, met_codigo) "
                + "values (1, 9201, 1, 9201, 'GLT', 92, 'GLT', 92, 10, 10, 1, 92), (1, 9201, 1, 9201, 'URT', 92, 'URT', 92, 8, 8, 1, 92), (1, 9201, 1, 9202, 'GLT', 92, 'GLT', 92, 10, 10, 1, 92)");

        // Builds the file for fatura 9201, written above with total 28 = 18 + 10 over 3 exams and
        // 2 requisitions; exactly one file is expected.
        ArrayList<ArquivoFaturamentoEletronico> arquivos = new Tiss().criarArquivo(null, 9201, "9201", "");

        assertEquals(1, arquivos.size());
        // The XML is turned back into bytes as ISO-8859-1, the same charset the hash below is
        // computed over.
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(arquivos.get(0).getXML().getBytes(StandardCharsets.ISO_8859_1)));
        NodeList guias = xml.getElementsByTagName("ans:guiaSP-SADT");
        // Expects one guiaSP-SADT per requisition. 7001 is 9201's guide number, and procedure
        // index 1 in document order is URT's code 40302580, the second exam of the first guide.
        assertEquals(2, guias.getLength());
        assertEquals("7001", texto(xml, "ans:numeroGuiaPrestador", 0));
        assertEquals("40302580", texto(xml, "ans:codigoProcedimento", 1));
        assertEquals("18.00", texto(xml, "ans:valorTotalGeral", 0));
        assertEquals("10.00", texto(xml, "ans:valorTotalGeral", 1));
        // o hash do epílogo: MD5 dos valores do arquivo, na ordem, sem o próprio hash
        StringBuilder valores = new StringBuilder();
        // Matching the tag name * walks every element in document order, which is the order in
        // which the hash takes its values.
        NodeList todos = xml.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++) {
            Node n = todos.item(i);
            // Only leaf elements holding a single text node contribute their trimmed text. The
            // hash element itself is skipped, since its value cannot be part of its own input.
            if (n.getChildNodes().getLength() == 1 && n.getFirstChild().getNodeType() == Node.TEXT_NODE && !"ans:hash".equals(n.getNodeName())) {
                valores.append(n.getTextContent().trim());
            }
        }
        // Signum 1 keeps the digest positive. The %032x format puts back leading zeros that a
        // plain hex conversion would drop, giving the 32 hex digits of an MD5.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(valores.toString().getBytes(StandardCharsets.ISO_8859_1))));
        assertEquals(md5, texto(xml, "ans:hash", 0));
    }

    /**
     * item returns null past the end of the list, so a missing tag ends in a NullPointerException
     * instead of an assertion failure.
     */
    private static String texto(Document xml, String tag, int indice) {
        return xml.getElementsByTagName(tag).item(indice).getTextContent();
    }
}
