package evtevex.laboratorio.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.util.ModeloGridTable;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Recebimento de material da recepção: a requisição digitada é carregada uma vez (o foco que o campo perde quando a
 * carga o desabilita não a carrega de novo) e "Receber todos" recebe os exames com falta de material. A gravação
 * arquiva a transação ela mesma: tudo é apagado no fim.
 */
class ReceberMaterialTest {

    /**
     * Captured before the tests overwrite them, so apaga can restore the shared branch and login
     * for later tests.
     */
    private final String filial = Variaveis.filialPadrao;
    private final String login = Variaveis.login;

    /**
     * anulaSQL drops whatever the test left pending, the deletes run from the requisition's exam
     * rows down to the cash account, and arquivaSQL keeps them. The anulaSQL in finally drops the
     * deletes if one of them throws first.
     */
    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Variaveis.login = login;
        Conexao.anulaSQL();
        try {
            BancoLocal.executar("delete from examerequisicao where fil_codigo = 1 and req_codigo = 9601",
                "delete from requisicao where fil_codigo = 1 and req_codigo = 9601",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9601",
                "delete from convenios where fil_codigo = 1 and con_codigo = 9601",
                "delete from examematcoleta where fil_codigo = 1 and mco_codigo = 96",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 96",
                "delete from exames where fil_codigo = 1 and exa_codigo in ('G96', 'U96')",
                "delete from contacorrente where fil_codigo = 1 and cco_reduzido = 96");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void requisicaoDigitadaCarregaUmaVezEReceberTodosRecebeOsExames() throws Exception {
        // Both exams start with situation 'F', not excluded, and with zero exam and material
        // values. The cash account 96 is inserted with them and removed in apaga.
        BancoLocal.executar("insert into contacorrente (fil_codigo, cco_reduzido, cco_conta, cco_tipo, cco_inativa) values (1, 96, 'CAIXA', 'X', false)",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 96, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'G96', 'GLICOSE'), (1, 'U96', 'UREIA')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'G96', 96, true), (1, 'U96', 96, true)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_proibido) values (1, 9601, 'PARTICULAR', 'PARTICULAR', false)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9601, 'LUZIA RECEBE', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data, req_excluida) values (1, 9601, 9601, 9601, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, exr_vlrexame, exr_vlrmaterial) "
                + "values (1, 9601, 'G96', 96, 'F', false, 0, 0), (1, 9601, 'U96', 96, 'F', false, 0, 0)");
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        // Loaded only after the branch and login globals change, and the test stops here if
        // loading reports false.
        assertTrue(ParametrosGerais.carregaParametros());

        // invokeAndWait with an empty task returns only after the events already queued have run,
        // including the screen's own invokeLater preparation, so New is pressed on a ready screen.
        ReceberMaterial tela = new ReceberMaterial();
        // a tela prepara o novo cadastro depois de montada (invokeLater): o usuário só digita depois disso
        SwingUtilities.invokeAndWait(() -> { });
        ((AbstractButton) campo(tela, "buttonNovo")).doClick();
        // The first focus loss loads requisition 9601. The second replays the focus loss that the
        // load causes by disabling the field, and the multi-guide model must still hold one row,
        // not a second copy.
        Component requisicao = (Component) campo(tela, "txtCodRequisicao");
        ((javax.swing.text.JTextComponent) requisicao).setText("9601");
        sair(requisicao);
        // a carga desabilita o campo, que então perde o foco
        sair(requisicao);
        assertEquals(1, ((ModeloGridTable) campo(tela, "modeloMultiguia")).getRowCount());

        ((AbstractButton) campo(tela, "buttonReceberTodos")).doClick();
        // linhas joins exam code, situation and material user with single spaces, so "G96   ANA"
        // is G96, a situation of one space, and user ANA. Both exams must come out that way.
        assertEquals(List.of("G96   ANA", "U96   ANA"), linhas("select exa_codigo, exr_situacao, usr_codmaterial from examerequisicao "
            + "where fil_codigo = 1 and req_codigo = 9601 order by exa_codigo"));
    }

    @Test
    void receberTodosGravaARespostaGuardadaComAspaSemEscreverNull() throws Exception {
        BancoLocal.executar("insert into contacorrente (fil_codigo, cco_reduzido, cco_conta, cco_tipo, cco_inativa) values (1, 96, 'CAIXA', 'X', false)",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 96, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'G96', 'GLICOSE'), (1, 'U96', 'UREIA')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'G96', 96, true), (1, 'U96', 96, true)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_proibido) values (1, 9601, 'PARTICULAR', 'PARTICULAR', false)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9601, 'LUZIA RECEBE', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data, req_excluida) values (1, 9601, 9601, 9601, current_date, false)",
            // a resposta guardada da glicose tem aspa; a da ureia não foi dada
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, exr_vlrexame, exr_vlrmaterial, exr_resposta) "
                + "values (1, 9601, 'G96', 96, 'F', false, 0, 0, 'COPO D''AGUA'), (1, 9601, 'U96', 96, 'F', false, 0, 0, null)");
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        assertTrue(ParametrosGerais.carregaParametros());

        ReceberMaterial tela = new ReceberMaterial();
        // Same event flush, New click and double focus loss as the first test, so the requisition
        // is loaded once before receiving.
        SwingUtilities.invokeAndWait(() -> { });
        ((AbstractButton) campo(tela, "buttonNovo")).doClick();
        Component requisicao = (Component) campo(tela, "txtCodRequisicao");
        ((javax.swing.text.JTextComponent) requisicao).setText("9601");
        sair(requisicao);
        sair(requisicao);

        ((AbstractButton) campo(tela, "buttonReceberTodos")).doClick();
        // coalesce turns a NULL answer into an empty string, so "U96   " ends right after the
        // situation. A literal text null stored by the save would show up and fail the test.
        assertEquals(List.of("G96   COPO D'AGUA", "U96   "), linhas("select exa_codigo, exr_situacao, coalesce(exr_resposta, '') from examerequisicao "
            + "where fil_codigo = 1 and req_codigo = 9601 order by exa_codigo"));
    }

    /**
     * Fires each registered focus listener directly with a FOCUS_LOST event, because a headless
     * test has no real focus to lose.
     */
    private static void sair(Component campo) {
        for (FocusListener l : campo.getFocusListeners()) {
            l.focusLost(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Reads a private field declared on the screen's own class; getDeclaredField does not search
     * superclasses.
     */
    private static Object campo(Object tela, String nome) throws Exception {
        Field f = tela.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }

    /**
     * Runs the query on a fresh statement, closed in finally, and joins the first three columns
     * with single spaces. A NULL column shows as the text null, because getString returns null and
     * string concatenation prints it.
     */
    private static List<String> linhas(String sql) throws SQLException {
        List<String> linhas = new ArrayList<String>();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                linhas.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        return linhas;
    }
}
