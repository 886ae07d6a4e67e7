/*
 * Drives the Requisicao screen headless to save requisitions for branch 1, then checks what it
 * wrote through small SQL helpers. The first test makes one save fail on the history table and
 * saves again. It then checks exam situations, CH values, and the doctor, collection and
 * destination joins. The second test loads a stored requisition, saves it, and checks that its
 * totals are unchanged. Setup rows are archived before the screen runs, and apaga deletes
 * everything tied to patient 9101 and the test codes and restores the two Variaveis globals.
 */
package evtevex.laboratorio.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.vo.cadastro.MedicoVO;

import java.awt.HeadlessException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Requisição da filial 1 com glicose e ureia, salva pela tela como a recepção salva. A tela arquiva ou anula a
 * transação ela mesma: os cadastros do teste são arquivados antes e tudo é apagado no fim.
 */
class RequisicaoTest {

    /**
     * Captured before the tests overwrite them, so apaga can restore the shared branch and login.
     */
    private final String filial = Variaveis.filialPadrao;
    private final String login = Variaveis.login;

    /**
     * Requisitions are found through patient 9101, since saving gives new ones codes the test does
     * not know in advance. The blocking history row has req_codigo 0, so it is matched by its
     * rlo_xml 'teste'. anulaSQL before and in finally drops pending work, and arquivaSQL keeps the
     * deletes.
     */
    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Variaveis.login = login;
        Conexao.anulaSQL();
        try {
            BancoLocal.executar("delete from examerequisicao where fil_codigo = 1 and req_codigo in (select req_codigo from requisicao where fil_codigo = 1 and pac_codigo = 9101)",
                "delete from requisicaolog where fil_codigo = 1 and (req_codigo in (select req_codigo from requisicao where fil_codigo = 1 and pac_codigo = 9101) or rlo_xml = 'teste')",
                "delete from requisicao where fil_codigo = 1 and pac_codigo = 9101",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9101",
                "delete from convenios where fil_codigo = 1 and con_codigo = 9101",
                "delete from medico where fil_codigo = 1 and med_crm = '9101'",
                "delete from usuario where usr_codigo = 'ANA91'",
                "delete from coletas where fil_codigo = 1 and col_codigo = 'C91'",
                "delete from destino where fil_codigo = 1 and des_codigo = 'D91'",
                "delete from detalhetabelapreco where fil_codigo = 1 and tpe_codigo = 91",
                "delete from tabelaprecoexames where fil_codigo = 1 and tpe_codigo = 91",
                "delete from examematcoleta where fil_codigo = 1 and mco_codigo = 91",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 91",
                "delete from exames where fil_codigo = 1 and exa_codigo in ('GLI', 'URE')");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void salvarDepoisDeUmaGravacaoAnuladaGuardaTodosOsExames() throws Exception {
        // The insurer uses price table 91, collection C91, destination D91 and a CH value of 1,
        // and prices GLI at 12.5 and URE at 8 with material 91. For the history row, if nextval
        // returns n, the row takes n + 1, which is the next value the sequence gives the save.
        BancoLocal.executar("insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo, pac_datanasc) values (1, 9101, 'MARIA TESTE', 'F', '1980-05-10')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_cobrexame, con_proibido, con_tpcalcch, con_valorch, tpe_codigo, col_codigo, des_codigo) "
                + "values (1, 9101, 'PARTICULAR', 'PARTICULAR', true, false, 'V', 1, 91, 'C91', 'D91')",
            "insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('ANA91', 'ANA', 1)",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9101', 'SP', 'DR TESTE')",
            "insert into coletas (fil_codigo, col_codigo, col_descricao) values (1, 'C91', 'POSTO TESTE')",
            "insert into destino (fil_codigo, des_codigo, des_descricao) values (1, 'D91', 'BALCAO TESTE')",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_tipocbhpm) values (1, 91, 'TABELA TESTE', false)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI', 'GLICOSE'), (1, 'URE', 'UREIA')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 91, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GLI', 91, true), (1, 'URE', 91, true)",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido) "
                + "values (1, 91, 'GLI', 91, 12.5, false), (1, 91, 'URE', 91, 8, false)",
            // O próximo código do histórico já está gravado: a primeira gravação falha no histórico, depois dos exames
            "insert into requisicaolog (fil_codigo, rlo_codigo, req_codigo, rlo_xml) values (1, nextval('requisicaolog_1_sequence') + 1, 0, 'teste')");
        // Archived before the screen runs, so the screen's own archive or drop of a failed save
        // cannot remove the setup.
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA91";

        // Filled as the reception does: new, patient and insurer by code, then each exam code
        // typed and added through adicionarExamePreAgendamento.
        Requisicao tela = new Requisicao("C");
        tela.novo();
        tela.setPacienteOrcamento("9101");
        tela.setConvenioOrcamento("9101");
        for (String exame : new String[] { "GLI", "URE" }) {
            tela.getTxtCodExame().setText(exame);
            tela.adicionarExamePreAgendamento();
        }
        // Sem médico a requisição não é salva: as listas do lote, da digitação e da consulta não a achariam
        assertThrows(HeadlessException.class, tela::salvar);
        // The save without a doctor throws HeadlessException when the screen tries to warn, and
        // the requisition must stay unsaved.
        assertFalse(tela.isRequisicaoSalva());
        MedicoVO medico = new MedicoVO();
        medico.setConselho("CRM");
        medico.setCrm("9101");
        medico.setUf("SP");
        tela.setMedico(medico);
        // With the doctor set, this save writes the exams and then collides on the history code
        // already taken. It returns without a dialog and still leaves the requisition unsaved.
        tela.salvar();
        assertFalse(tela.isRequisicaoSalva());
        // Salva, a tela avisa numa janela, que aqui (sem tela) não abre
        assertThrows(HeadlessException.class, tela::salvar);
        // The third save succeeds and throws only from its success notice. Both exams must then be
        // present and not excluded, each with situation F.
        assertTrue(tela.isRequisicaoSalva());
        // Sem o parâmetro marcarAColetar da estação os exames novos ficam com falta de material
        assertEquals("GLI:F URE:F", exames(tela.getRetornoParaPesquisa()));
        // O CH do exame na tabela e o valor do CH do convênio, que o preço da requisição multiplica (como o faturamento os grava)
        assertEquals("GLI:12.5x1.0 URE:8.0x1.0", valoresCh(tela.getRetornoParaPesquisa()));
        // Com o médico, a coleta e o destino do convênio, como a consulta de requisições os liga
        assertEquals("DR TESTE POSTO TESTE BALCAO TESTE", ligacoes(tela.getRetornoParaPesquisa()));
    }

    @Test
    void salvarRequisicaoCarregadaMantemMateriaisETaxasGravados() throws Exception {
        BancoLocal.executar("insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo, pac_datanasc) values (1, 9101, 'MARIA TESTE', 'F', '1980-05-10')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_cobrexame, con_proibido, con_tpcalcch, con_valorch, tpe_codigo, col_codigo, des_codigo) "
                + "values (1, 9101, 'PARTICULAR', 'PARTICULAR', true, false, 'V', 1, 91, 'C91', 'D91')",
            "insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('ANA91', 'ANA', 1)",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9101', 'SP', 'DR TESTE')",
            "insert into coletas (fil_codigo, col_codigo, col_descricao) values (1, 'C91', 'POSTO TESTE')",
            "insert into destino (fil_codigo, des_codigo, des_descricao) values (1, 'D91', 'BALCAO TESTE')",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_tipocbhpm) values (1, 91, 'TABELA TESTE', false)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI', 'GLICOSE')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 91, 'SORO', 'SOR')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'GLI', 91, true)",
            // gravada com 10 de exame, 5 de material e 3 de taxas do orçamento
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, med_conselho, med_crm, med_uf, col_codigo, des_codigo, usr_codigo, req_data, req_hora, "
                + "req_excluida, req_vlrexames, req_vlrmateriais, req_totaltaxa, req_total) "
                + "values (1, 910100, 9101, 9101, 'CRM', '9101', 'SP', 'C91', 'D91', 'ANA91', current_date, current_timestamp, false, 10, 5, 3, 18)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, exr_vlrexame, exr_vlrmaterial) "
                + "values (1, 910100, 'GLI', 91, 'F', false, 10, 5)");
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA91";

        Requisicao tela = new Requisicao("C");
        // Loads stored requisition 910100 into the screen and saves it without changes, so the
        // save recomputes from what it loaded.
        tela.buscaDadosRequisicao("1", "910100", true);
        // Salva, a tela avisa numa janela, que aqui (sem tela) não abre
        assertThrows(HeadlessException.class, tela::salvar);
        // Totals must stay 10 for exams, 5 for materials, 3 for fees and 18 overall (10 + 5 + 3).
        // Each value keeps its column's own text form, which is why the fee prints as 3 and the
        // others with .0.
        assertEquals("10.0 5.0 3 18.0", totais("910100"));
    }

    /**
     * Returns the four totals joined by spaces, or null when no row matches. parseInt throws on a
     * non-numeric code before that code reaches the SQL text.
     */
    private static String totais(String requisicao) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select req_vlrexames || ' ' || req_vlrmateriais || ' ' || req_totaltaxa || ' ' || req_total from requisicao "
                + "where fil_codigo = 1 and req_codigo = " + Integer.parseInt(requisicao));
            return rs.next() ? rs.getString(1) : null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Uses inner joins to doctor, user, destination and collection, so a requisition missing any
     * of those links yields no row and the method returns null.
     */
    private static String ligacoes(String requisicao) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select medico.med_nome || ' ' || coleta.col_descricao || ' ' || destino.des_descricao from requisicao a "
                + "join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf "
                + "join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo "
                + "join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo "
                + "join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo "
                + "where a.fil_codigo = 1 and a.req_codigo = " + Integer.parseInt(requisicao));
            return rs.next() ? rs.getString(1) : null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Joins each exam as code:CH-value x CH-factor, sorted by exam code, for example GLI:12.5x1.0.
     * Excluded exams are not filtered out here, and with no rows string_agg gives NULL, so the
     * method returns null.
     */
    private static String valoresCh(String requisicao) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select string_agg(exa_codigo || ':' || exr_vlrchexame || 'x' || exr_vlrch, ' ' order by exa_codigo) from examerequisicao "
                + "where fil_codigo = 1 and req_codigo = " + Integer.parseInt(requisicao));
            rs.next();
            return rs.getString(1);
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Same aggregation as valoresCh over code and situation, but skipping excluded exams. The
     * result is, for example, "GLI:F URE:F", or null when no exam is left.
     */
    private static String exames(String requisicao) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select string_agg(exa_codigo || ':' || exr_situacao, ' ' order by exa_codigo) from examerequisicao "
                + "where fil_codigo = 1 and req_codigo = " + Integer.parseInt(requisicao) + " and not exr_excluido");
            rs.next();
            return rs.getString(1);
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
