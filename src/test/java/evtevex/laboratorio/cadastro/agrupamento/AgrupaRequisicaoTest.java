/*
 * Saves an exam grouping through AgrupaRequisicao.salvar twice and reads the result back with
 * plain SQL. preencher sets the parent exam 'ZZP', a material in the combo and the agreement code
 * 97, then adds one grid row per exam code it gets. consultar returns the agreement code and the
 * number of exam rows for 'ZZP' as one string, which lets both saves be checked with a single
 * comparison. After the test, the rows for 'ZZP' in agrupaexameconvenio are deleted and
 * Conexao.arquivaSQL is called.
 */
package evtevex.laboratorio.cadastro.agrupamento;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Agrupamento de exames na requisição salvo pela tela (que arquiva): o convênio digitado vai para a chave e, ao
 * salvar de novo sem um exame, só os exames da grade ficam. A limpeza apaga o que a tela arquivou.
 */
class AgrupaRequisicaoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
        // Runs after BancoLocal.desfazer and is limited to branch 1 and exam 'ZZP', the only key
        // the test writes.
        BancoLocal.executar("delete from agrupaexameconvenio where fil_codigo = 1 and exa_codigo = 'ZZP'");
        Conexao.arquivaSQL();
    }

    @Test
    void salvarGravaConvenioEExamesDaGrade() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        AgrupaRequisicao tela = new AgrupaRequisicao();
        // Two exams, ZZ1 and ZZ2, on the first save.
        preencher(tela, "ZZ1", "ZZ2");
        tela.salvar();
        // "97 2" means agreement 97 was stored in the key row and two exam rows exist.
        assertEquals("97 2", consultar());
        // The second fill passes only ZZ2, so the expected count falls from 2 to 1.
        preencher(tela, "ZZ2");
        tela.salvar();
        assertEquals("97 1", consultar());
    }

    /**
     * The combo is cast to JComboBox<Object> so a DadosMaterial can be added, which needs the
     * unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static void preencher(AgrupaRequisicao tela, String... exames) throws Exception {
        ((TTextField) campo(tela, "txtCodExamePai")).setText("ZZP");
        ((JComboBox<Object>) campo(tela, "comboExamePai")).addItem(new DadosMaterial(1, "SORO", false, false));
        ((TTextField) campo(tela, "txtCodConvenio")).setText("97");
        for (String exame : exames) {
            ((ModeloGridTable) campo(tela, "modelo")).addLine(new Object[] {exame, new DadosMaterial(1, "SORO", false, false), exame, null});
        }
    }

    private static Object campo(Object dono, String nome) throws Exception {
        // The field is always looked up on AgrupaRequisicao, whatever object is passed as dono.
        Field f = AgrupaRequisicao.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(dono);
    }

    private static String consultar() throws Exception {
        Statement st = Conexao.getStatement();
        try {
            // The count is a subquery of its own, so it counts every exam row of 'ZZP' in branch
            // 1, whatever the outer row is.
            ResultSet rs = st.executeQuery("select a.con_codigo, (select count(*) from exameagrupaexameconvenio e where e.fil_codigo = 1 "
                + "and e.exa_codigo = 'ZZP') from agrupaexameconvenio a where a.fil_codigo = 1 and a.exa_codigo = 'ZZP'");
            // With no grouping row the result is "nenhum" and not an exception, so a failed save
            // shows up as a readable mismatch.
            return rs.next() ? rs.getInt(1) + " " + rs.getInt(2) : "nenhum";
        } finally {
            // Closed in finally so a failing query does not leave the statement open.
            Conexao.fecharStatement(st);
        }
    }
}
