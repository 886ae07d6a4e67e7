/*
 * Checks, against the local database, that an exam which the insurer marks with eco_tipo 'C' stays
 * out of a requisition until a countersign exists. It also checks that the password written by
 * RequisitarContrassenhaUtil.gravarContrassenha is the one the ContrassenhaExames screen finds.
 * The test inserts and archives its own patient, insurer, price table, exam, material and
 * methodology rows. It drives both screens directly and reaches their private fields by
 * reflection. The Variaveis globals it changes are captured when the instance is built and
 * restored in apaga, which also deletes every row keyed by the test codes.
 */
package evtevex.laboratorio.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RequisitarContrassenhaUtil;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.tabela.Registro;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Exame que o convênio só aceita com contrassenha: a requisição pede a contrassenha (a janela, que aqui sem tela não
 * abre) e não lança o exame sem ela; a senha que a janela grava é a que a tela de contrassenha da recepção acha.
 */
class ContrassenhaExamesTest {

    /**
     * Captured when JUnit builds the test instance, before the test overwrites the globals, so
     * apaga can put the shared values back for tests that run later.
     */
    private final String filial = Variaveis.filialPadrao;
    private final String login = Variaveis.login;

    /**
     * Runs after the test even when it fails. anulaSQL first drops any work the test left pending,
     * and the deletes then go from the countersign tables down to the patient before arquivaSQL
     * keeps them. The anulaSQL in finally drops the deletes if one of them throws first.
     */
    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Variaveis.login = login;
        Conexao.anulaSQL();
        try {
            BancoLocal.executar("delete from contrassenharequisicaoexame where fil_codigo = 1 and exa_codigo = 'C93'",
                "delete from contrassenharequisicao where fil_codigo = 1 and pac_codigo = 9301",
                "delete from examesmatconvenio where fil_codigo = 1 and con_codigo = 9301",
                "delete from detalhetabelapreco where fil_codigo = 1 and tpe_codigo = 93",
                "delete from tabelaprecoexames where fil_codigo = 1 and tpe_codigo = 93",
                "delete from examematcoleta where fil_codigo = 1 and mco_codigo = 93",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 93",
                "delete from metodologia where fil_codigo = 1 and met_codigo = 93",
                "delete from exames where fil_codigo = 1 and exa_codigo = 'C93'",
                "delete from convenios where fil_codigo = 1 and con_codigo = 9301",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9301");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void exameComContrassenhaSoEntraComElaEASenhaGravadaEAchadaNaRecepcao() throws Exception {
        // Every row uses branch 1 and the test codes 9301, 93 or 'C93', which are the keys apaga
        // deletes by. The insurer points at price table 93, whose detail prices exam C93 with
        // material 93 at 80.
        BancoLocal.executar("insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo, pac_datanasc) values (1, 9301, 'ROSA CONTRASSENHA', 'F', '1975-02-01')",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_cobrexame, con_proibido, con_tpcalcch, con_valorch, tpe_codigo) "
                + "values (1, 9301, 'PLANO', 'PLANO', true, false, 'V', 1, 93)",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_tipocbhpm) values (1, 93, 'TABELA TESTE', false)",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'C93', 'CARIOTIPO')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 93, 'SANGUE', 'SAN')",
            "insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 93, 'CULTURA')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default, met_codigo) values (1, 'C93', 93, true, 93)",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido) values (1, 93, 'C93', 93, 80, false)",
            // 'C': o convênio exige contrassenha para o exame
            "insert into examesmatconvenio (fil_codigo, exa_codigo, mco_codigo, con_codigo, eco_tipo) values (1, 'C93', 93, 9301, 'C')");
        // The setup is archived before the screens run, so work the screens archive or drop on
        // their own cannot take these rows with it.
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";

        // Filled as the reception does: patient and insurer by code, then C93 typed and added. The
        // insurer rule asks for a countersign, and the dialog cannot open headless, so the exam
        // list must remain empty.
        Requisicao tela = new Requisicao("C");
        tela.novo();
        tela.setPacienteOrcamento("9301");
        tela.setConvenioOrcamento("9301");
        tela.getTxtCodExame().setText("C93");
        tela.adicionarExamePreAgendamento();
        assertTrue(tela.getListaExames().isEmpty());

        // A senha como a janela da contrassenha (RequisitarContrassenha.executaInserts) a grava
        Registro exame = new Registro();
        // The single exam record, C93 with material 93, handed to gravarContrassenha in the same
        // shape the countersign dialog uses.
        exame.setValor("exa_codigo", "C93");
        exame.setValor("mco_codigo", 93);
        ArrayList<Registro> exames = new ArrayList<Registro>();
        exames.add(exame);
        String senha;
        // One statement serves both to generate the password and to write it. It is closed in
        // finally even if either call throws, and arquivaSQL afterwards keeps the rows for the
        // reception screen to read.
        Statement st = Conexao.getStatement();
        try {
            senha = ContrassenhaExames.gerarSenha(st);
            RequisitarContrassenhaUtil.gravarContrassenha(false, 9301, 9301, "CRM", "9301", "SP", exames, 0d, st, senha);
        } finally {
            Conexao.fecharStatement(st);
        }
        Conexao.arquivaSQL();

        // The password goes into the screen's private text field, and the OK action is fired
        // straight on actionPerformed with buttonOk as source, without showing a window. The exams
        // model must then hold exactly one row, whose first column is C93's description CARIOTIPO.
        ContrassenhaExames recepcao = new ContrassenhaExames();
        ((TTextField) campo(recepcao, "textSenha")).setText(senha);
        recepcao.actionPerformed(new ActionEvent(campo(recepcao, "buttonOk"), 0, ""));
        ModeloGridTable examesSenha = (ModeloGridTable) campo(recepcao, "modelExames");
        assertEquals(1, examesSenha.getRowCount());
        assertEquals("CARIOTIPO", examesSenha.getValueAt(0, 0));
    }

    /**
     * getDeclaredField only looks at the screen's own class, so a field moved to a superclass
     * would throw NoSuchFieldException instead of being found.
     */
    private static Object campo(Object tela, String nome) throws Exception {
        Field f = tela.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }
}
