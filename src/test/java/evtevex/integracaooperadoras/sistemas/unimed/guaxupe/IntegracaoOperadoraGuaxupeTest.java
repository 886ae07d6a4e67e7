/*
 * Checks IntegracaoOperadoraGuaxupe against a local REST server started from
 * substitutos.OperadoraUnimedGuaxupe with a login, a password and one known guia. The
 * configuration stored on agreement 9541 is the XML that consultarToken returns, so the token is
 * fetched from that server before any rows exist. One requisition carries three exams: GXA with
 * guia 5001, GXB with no guia, and GXC with guia 5002. Each exam is queued by a direct insert, and
 * integrarOperadora must send only GXA.
 */
package evtevex.integracaooperadoras.sistemas.unimed.guaxupe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.unimed.guaxupe.model.UnimedGuaxupeService;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Envio dos laudos à Unimed Guaxupé (API REST) contra o substituto da operadora nesta máquina: de uma requisição com três
 * exames na fila, o da guia autorizada vai em PDF e fica enviado; o exame sem guia e o da guia que a operadora não conhece
 * ficam na fila, cada um com o seu retorno. A integração usa sua própria conexão: os dados são arquivados e apagados no fim.
 */
class IntegracaoOperadoraGuaxupeTest {

    /**
     * Removes queue rows, requisition, patient, agreement, doctor, layout, methodology, material
     * and the three exams.
     */
    @AfterEach
    void apaga() throws Exception {
        Conexao.anulaSQL();
        BancoLocal.executar("delete from exportaintegracaooperadora where con_codigo = 9541", "delete from examerequisicao where req_codigo = 9541",
            "delete from requisicao where req_codigo = 9541", "delete from paciente where pac_codigo = 9541", "delete from convenios where con_codigo = 9541",
            "delete from medico where med_crm = 'G9541'", "delete from examelayoutmetodo where lay_codigo = 89", "delete from examelayout where lay_codigo = 89",
            "delete from metodologia where met_codigo = 89", "delete from examematcoleta where mco_codigo = 89", "delete from materialcoleta where mco_codigo = 89",
            "delete from exames where exa_codigo in ('GXA', 'GXB', 'GXC')");
        Conexao.arquivaSQL();
        // o envio grava o PDF de cada exame na pasta corrente
        for (File pdf : new File(".").listFiles((pasta, nome) -> nome.matches("GX[ABC]-.*\\.pdf"))) {
            pdf.delete();
        }
    }

    @Test
    void soOExameEnviadoSaiDaFila() throws Exception {
        Variaveis.filialPadrao = "1";
        // The arguments are port 8184, the login, the password and a guia-to-code pair. Only guia
        // 5001 is listed, so 5002 is unknown to the server.
        substitutos.OperadoraUnimedGuaxupe.main(new String[] { "8184", "lab", "segredo", "5001:40302040" });
        // o token é o que a operadora deu ao laboratório
        String configuracao = new UnimedGuaxupeService().consultarToken(
            "<integracaooperadora><endereco>http://127.0.0.1:8184</endereco><login>lab</login><senha>segredo</senha><token></token></integracaooperadora>");
        // The guia is set per request exam in exr_guia, not on the requisition. Each exam also has
        // a default layout and method 89, and the requisition names doctor G9541.
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GXA', 'GLICOSE'), (1, 'GXB', 'UREIA'), (1, 'GXC', 'SODIO')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 89, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GXA', 89, true), (1, 'GXB', 89, true), (1, 'GXC', 89, true)",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 89, 'ENZIMATICO')",
            "insert into examelayout (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_padrao) values (1, 'GXA', 89, 89, true), (1, 'GXB', 89, 89, true), (1, 'GXC', 89, 89, true)",
            "insert into examelayoutmetodo (fil_codigo, exa_codigo, lay_codigo, mco_codigo, met_codigo) values (1, 'GXA', 89, 89, 89), (1, 'GXB', 89, 89, 89), (1, 'GXC', 89, 89, 89)",
            "insert into medico (fil_codigo, med_crm, med_nome, med_uf, med_conselho) values (1, 'G9541', 'DR TESTE', 'SP', 'CRM')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_nr1via, con_nr2via, con_integracaooperadora) values (1, 9541, 'GUAXUPE', 1, 1, '" + configuracao + "')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome) values (1, 9541, 'MARIA TESTE')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, med_crm, med_uf, med_conselho, req_matricula, req_datarequisicao, req_data, req_excluida) "
                + "values (1, 9541, 9541, 9541, 'G9541', 'SP', 'CRM', '00123456', '2024-03-04', '2024-03-04', false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, met_codigo, exr_guia, exr_situacao, exr_datadigita, exr_dataassina, exr_excluido, exr_naofaturar) values "
                + "(1, 9541, 'GXA', 89, 89, '5001', 'C', '2024-03-05 10:00', '2024-03-05 10:00', false, false), (1, 9541, 'GXB', 89, 89, null, 'C', '2024-03-05 10:00', '2024-03-05 10:00', false, false), "
                + "(1, 9541, 'GXC', 89, 89, '5002', 'C', '2024-03-05 10:00', '2024-03-05 10:00', false, false)");
        // a conferência dos resultados põe os exames na fila, nesta ordem
        for (String exame : new String[] { "GXB", "GXA", "GXC" }) {
            // Each row takes a code from the filial 1 sequence and carries the queue XML inline.
            // GXB, which fails, is queued before GXA, so GXA being sent shows that one failure
            // does not stop the rest of the queue.
            BancoLocal.executar("insert into exportaintegracaooperadora (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) "
                + "values (1, 9541, nextval('exportaintegracaooperadora_1_sequence'), current_timestamp, '<integracaooperadora><nomeintegracaooperadora>Unimed Guaxupe</nomeintegracaooperadora>"
                + "<filial>1</filial><codreq>9541</codreq><codexa>" + exame + "</codexa><codmat>89</codmat></integracaooperadora>', 'ENVIO_RESULTADO', false, 9541, 9541, '" + exame + "', 89)");
        }
        // Committed so the integration's own connection sees the queue rows.
        Conexao.arquivaSQL();

        // Two errors are expected, one for GXB and one for GXC.
        assertEquals(2, new IntegracaoOperadoraGuaxupe(configuracao, 9541).integrarOperadora().errosEnvioResultado.size());

        Statement st = Conexao.getStatement();
        // Ordered by exam code, so the rows come as GXA, GXB, GXC.
        ResultSet rs = st.executeQuery("select exa_codigo, eio_situacao, eio_exportado, eio_retorno from exportaintegracaooperadora where con_codigo = 9541 order by exa_codigo");
        assertTrue(rs.next());
        assertEquals("E", rs.getString(2));
        assertTrue(rs.getBoolean(3));
        assertTrue(rs.next());
        assertFalse(rs.getBoolean(3), rs.getString(4));
        // The expected prefix keeps two spaces before GXB, matching the stored message exactly.
        assertTrue(rs.getString(4).startsWith("Guia do exame  GXB"), rs.getString(4));
        assertTrue(rs.next());
        assertFalse(rs.getBoolean(3), rs.getString(4));
        // GXC has a guia, but the server does not know 5002, so its row stays unsent with this
        // reply.
        assertEquals("Transação da guia 5002 não encontrada na operadora.", rs.getString(4));
        assertFalse(rs.next());
        // Sending GXA also writes the operator's ids onto the request exam. The transaction id
        // starts with T followed by guia 5001, and the other id starts with L.
        rs = st.executeQuery("select exr_transacaoidunimed, exr_idunimed from examerequisicao where req_codigo = 9541 and exa_codigo = 'GXA'");
        assertTrue(rs.next());
        assertTrue((rs.getString(1) + " " + rs.getString(2)).startsWith("T5001 L"), rs.getString(1) + " " + rs.getString(2));
        Conexao.fecharStatement(st);
    }
}
