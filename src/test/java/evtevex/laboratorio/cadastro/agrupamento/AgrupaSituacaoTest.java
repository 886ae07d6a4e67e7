/*
 * Writes a situation grouping straight through SalvaDados and DBUtil.gravaAutoCopia, in the order
 * the helpers set out, and counts the exam rows left behind. gravar deletes the agrupasituacao row
 * for branch 1, situation 97, agreement 1, inserts it again and then inserts one
 * exameagrupasituacao row per exam. agrupamento builds that key for any operation, so the same
 * three fields are used for delete, insert and the final exclusion. One Statement is shared by
 * every write and count and is closed in finally.
 */
package evtevex.laboratorio.cadastro.agrupamento;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.sql.SalvaDados;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Agrupamento por situação como a tela o grava: a linha de agrupasituacao é apagada e gravada de novo com os
 * exames da grade; a exclusão apaga só ela. Os exames tirados da grade e os do agrupamento excluído não ficam.
 */
class AgrupaSituacaoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void edicaoEExclusaoLevamOsExames() throws Exception {
        // Clears situation 97 first so the first DELETE in gravar starts from a known state.
        BancoLocal.executar("delete from agrupasituacao where fil_codigo = 1 and sit_codigo = 97");
        Variaveis.filialPadrao = "1";
        Statement st = Conexao.getStatement();
        try {
            // First save with GLI and URE, then a second with GLI only.
            gravar(st, "GLI", "URE");
            gravar(st, "GLI");
            // gravar never deletes from exameagrupasituacao itself, so a count of 1 requires that
            // deleting the agrupasituacao row also removed the earlier GLI and URE rows.
            assertEquals(1, exames(st));
            SalvaDados excluir = agrupamento(SalvaDados.DELETE);
            // Only the grouping row is deleted here; the expected count of 0 means its exams went
            // with it.
            DBUtil.gravaAutoCopia(st, excluir, "fil_codigo", null);
            assertEquals(0, exames(st));
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    private static void gravar(Statement st, String... exames) throws Exception {
        // DELETE comes before INSERT so the insert does not hit an existing row with the same key.
        DBUtil.gravaAutoCopia(st, agrupamento(SalvaDados.DELETE), "fil_codigo", null);
        DBUtil.gravaAutoCopia(st, agrupamento(SalvaDados.INSERT), "fil_codigo", null);
        for (String exame : exames) {
            SalvaDados salvar = new SalvaDados("exameagrupasituacao", SalvaDados.INSERT);
            salvar.adicionaCampo("fil_codigo", 2, false, true, "1");
            salvar.adicionaCampo("sit_codigo", 2, false, true, "97");
            salvar.adicionaCampo("con_codigo", 2, false, true, "1");
            // Text values are passed with their quotes already added ('GLI'), while numeric codes
            // are passed bare.
            salvar.adicionaCampo("exa_codigo", 0, false, true, "'" + exame + "'");
            // mco_codigo is passed as the int 1, unlike the other fields, which are strings.
            salvar.adicionaCampo("mco_codigo", 2, false, true, 1);
            DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", null);
        }
    }

    private static SalvaDados agrupamento(int operacao) {
        // Branch 1, situation 97 and agreement 1 form the key that both gravar and the exclusion
        // use.
        SalvaDados salvar = new SalvaDados("agrupasituacao", operacao);
        salvar.adicionaCampo("fil_codigo", 2, false, true, "1");
        salvar.adicionaCampo("sit_codigo", 2, false, true, "97");
        salvar.adicionaCampo("con_codigo", 2, false, true, "1");
        return salvar;
    }

    private static int exames(Statement st) throws Exception {
        ResultSet rs = st.executeQuery("select count(*) from exameagrupasituacao where fil_codigo = 1 and sit_codigo = 97");
        rs.next();
        int n = rs.getInt(1);
        // Only the ResultSet is closed; the Statement belongs to the caller.
        rs.close();
        return n;
    }
}
