/*
 * Builds the batch printing screen with both dates blank and only the ready-exams box ticked, and
 * takes the filter text from its private getFiltro. It then builds the full query with
 * ImpressaoResultados.getSelectRequisicaoExame and runs it. The test passes as long as the
 * database accepts and executes the SQL; the rows returned are not checked. The default branch is
 * switched to "1" and restored after each test.
 */
package evtevex.laboratorio.resultados;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.TTextField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Statement;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Impressão de laudos por lote: a consulta com "Todos os exames prontos" marcado e sem datas nem outro filtro.
 */
class FrmImpressaoLoteTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void soTodosOsExamesProntosMontaUmaConsultaValida() throws Exception {
        Variaveis.filialPadrao = "1";
        // No rows are seeded; the database is needed only to parse and run the generated query.
        BancoLocal.conectar();
        FrmImpressaoLote tela = new FrmImpressaoLote(0);
        ((TTextField) campo(tela, "textDataIni")).setText("");
        ((TTextField) campo(tela, "textDataFin")).setText("");
        ((JCheckBox) campo(tela, "checkExamesProntos")).setSelected(true);

        Method getFiltro = FrmImpressaoLote.class.getDeclaredMethod("getFiltro");
        getFiltro.setAccessible(true);
        // The filter from getFiltro goes in as the second argument, alongside branch "1", a null
        // and true.
        String sql = ImpressaoResultados.getSelectRequisicaoExame("1", (String) getFiltro.invoke(tela), null, true);
        Statement st = Conexao.getStatement();
        try {
            st.executeQuery(sql);
        } finally {
            // Runs in finally, so the statement is released even when executeQuery throws, which
            // is the outcome this test guards against.
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Reads a declared field of the screen's own class, opening private access first.
     */
    private static Object campo(Object alvo, String nome) throws Exception {
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(alvo);
    }
}
