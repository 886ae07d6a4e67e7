/*
 * Drives ThreadDados.atualizaRequisicoes by hand, twice, to check that a refresh keeps the exams
 * of the requisition that stays selected. The test seeds a convênio, patient, material, exam and
 * requisitions 9372 and 9373, with G93 only on 9373, and archives them. It then builds the thread
 * over two empty list models and loads the lists once. After 9373 and the first row of the shared
 * static ColetarMaterial.tableExame are selected, it inserts 9371 at an earlier hour and refreshes
 * with the previously selected indexes. apaga restores the global branch and the static exam
 * table, and deletes the rows.
 */
package evtevex.laboratorio.recepcao.coletar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;

import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Atualização periódica da lista de coleta: com uma requisição e um exame selecionados, os exames recarregados
 * são os da requisição que continua selecionada, mesmo quando outra requisição entra antes dela na lista. Os
 * cadastros são arquivados e tudo é apagado no fim.
 */
class ThreadDadosTest {

    /**
     * Read when the test instance is built, before the test overwrites it, so apaga can put the
     * default branch back for later tests.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        // ColetarMaterial.tableExame is static and shared, so the exam row selected by the test
        // would otherwise carry over into other tests.
        ColetarMaterial.tableExame.clearSelection();
        // anulaSQL runs before the deletes and again in the finally, so the connection is handled
        // the same way even when one of the deletes throws.
        Conexao.anulaSQL();
        try {
            // Requisition 9371, inserted midway through the test, is included here. Exams of a
            // requisition and requisitions go first, then the patient, convênio, material and exam
            // they refer to.
            BancoLocal.executar("delete from examerequisicao where fil_codigo = 1 and req_codigo in (9371, 9372, 9373)",
                "delete from requisicao where fil_codigo = 1 and req_codigo in (9371, 9372, 9373)",
                "delete from paciente where fil_codigo = 1 and pac_codigo = 9371",
                "delete from convenios where fil_codigo = 1 and con_codigo = 9371",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 93",
                "delete from exames where fil_codigo = 1 and exa_codigo = 'G93'");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void requisicaoQueEntraAntesDaSelecionadaNaoTrocaOsExamesRecarregados() throws Exception {
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_proibido) values (1, 9371, 'PARTICULAR', 'PARTICULAR', false)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9371, 'JOANA COLETA', 'F')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 93, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'G93', 'GLICOSE')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data, req_hora, req_anomes) "
                + "values (1, 9372, 9371, 9371, current_date, '08:00', 'A'), (1, 9373, 9371, 9371, current_date, '09:00', 'A')",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido) values (1, 9373, 'G93', 93, 'F', false)");
        // The rows are archived rather than left for BancoLocal.desfazer, which is why apaga must
        // delete them by key.
        Conexao.arquivaSQL();
        // All seeded rows use fil_codigo 1; the branch goes through this global, which apaga
        // restores.
        Variaveis.filialPadrao = "1";

        JList urgente = new JList(new DefaultListModel()), normal = new JList(new DefaultListModel());
        // The thread object is only used to call atualizaRequisicoes and is never started here, so
        // the test decides when each refresh runs.
        ThreadDados thread = new ThreadDados(null, urgente, normal, true, "", "", false, "", "");
        // -1, -1 stands for no row selected in either list, the same value JList.getSelectedIndex
        // returns when nothing is selected.
        thread.atualizaRequisicoes(-1, -1);
        // o coletor seleciona a 9373 e um dos seus exames
        normal.setSelectedIndex(posicao(normal, 9373));
        // An exam row is selected so that the refresh runs with both a requisition and an exam
        // selected, the case under test.
        ColetarMaterial.tableExame.getSelectionModel().setSelectionInterval(0, 0);

        // chega a 9371, que entra na lista antes das outras duas
        BancoLocal.executar("insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data, req_hora, req_anomes) "
            + "values (1, 9371, 9371, 9371, current_date, '07:00', 'A')");
        Conexao.arquivaSQL();
        // como o laço da thread: as linhas selecionadas antes da atualização
        thread.atualizaRequisicoes(normal.getSelectedIndex(), urgente.getSelectedIndex());

        // Worked case: 9373 was inserted after 9372, and in the list 9373 sits one row after 9372.
        // Once 9371 enters ahead of both, the old index points at 9372, so reselecting by index
        // alone would fail both asserts below.
        DadosRequisicao selecionada = (DadosRequisicao) normal.getSelectedValue();
        assertEquals(9373, selecionada.getCodigo());
        // Only 9373 has an exam (G93), so an empty string means 9372's exams were loaded, or none
        // were.
        assertEquals("G93", exames(selecionada));
    }

    /**
     * Searches the model itself, not the list's current selection, and returns -1 when no
     * requisition has the code.
     */
    private static int posicao(JList lista, int codigo) {
        for (int i = 0; i < lista.getModel().getSize(); i++) {
            if (((DadosRequisicao) lista.getModel().getElementAt(i)).getCodigo() == codigo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins exam codes with no separator; a requisition whose exam list is null gives an empty
     * string instead of throwing.
     */
    private static String exames(DadosRequisicao requisicao) {
        StringBuilder codigos = new StringBuilder();
        if (requisicao.getExames() != null) {
            for (Object exame : requisicao.getExames()) {
                codigos.append(((DadosExameRequisicao) exame).getExame().getCodigo());
            }
        }
        return codigos.toString();
    }
}
