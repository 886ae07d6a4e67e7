/*
 * Seeds a cash account and one cash entry with no requisition, calls RelatorioCaixa.gerarRelatorio
 * filtered on account 9731, and reads the preview by reflection. panelCentro must hold a single
 * PreVisualizacao whose Relatorio shows a label reading 9731 on page 0. The test data cannot be
 * removed by an undo, so apaga restores the global branch and login and deletes the entry, the
 * account and the CAIXA97 user parameters by key.
 */
package evtevex.laboratorio.relatorios.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.financeiro.caixa.RelatorioCaixa;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relatório de caixa com convênios excluídos: o lançamento que não tem requisição (sem convênio) continua no
 * relatório. A impressão grava os filtros do usuário e arquiva a transação ela mesma: tudo é apagado no fim.
 */
class RelatorioCaixaTest {

    /**
     * Both globals are read when the test instance is built, before the test overwrites them, and
     * apaga writes them back.
     */
    private final String filial = Variaveis.filialPadrao;
    private final String login = Variaveis.login;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Variaveis.login = login;
        // anulaSQL runs before the deletes and in the finally, so the connection is handled the
        // same way even if a delete throws.
        Conexao.anulaSQL();
        try {
            // The usuarioparametro rows are removed by the login set in the test, since the report
            // saves the user's filters under that login.
            BancoLocal.executar("delete from lanctocaixa where fil_codigo = 1 and lcx_codigo = 9731",
                "delete from contacorrente where fil_codigo = 1 and cco_reduzido = 9731",
                "delete from usuarioparametro where usr_codigo = 'CAIXA97'");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void lancamentoSemRequisicaoFicaComConvenioExcluido() throws Exception {
        Variaveis.filialPadrao = "1";
        // A login used only by this test, so the saved filter rows can be deleted by user without
        // touching other users' parameters.
        Variaveis.login = "CAIXA97";
        // The entry sets no requisition and belongs to account 9731, the account the report is
        // filtered on below.
        BancoLocal.executar("insert into contacorrente (fil_codigo, cco_reduzido, cco_conta, cco_tipo, cco_inativa) values (1, 9731, 'CAIXA', 'X', false)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, cco_reduzido, lcx_tipo, lcx_tipopagamento, lcx_valor, lcx_valortotal,"
                + " lcx_datahora, usr_codigo) values (1, 9731, 1, 9731, 'C', 'D', 50, 50, now(), 'admin')");
        RelatorioCaixa tela = new RelatorioCaixa();
        Statement st = Conexao.getStatement();
        try {
            // The single-element array {"9731"} is the account filter that selects the seeded
            // entry. The statement is closed in the finally even if generation throws.
            tela.gerarRelatorio(false, false, st, false, "", "", "", "", "1", null, null, null, null, new String[] {"9731"}, "Todos",
                false, false, "Código", false, false, 2, RoundingMode.HALF_UP);
        } finally {
            Conexao.fecharStatement(st);
        }

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        // Checked before getComponent(0) below, so a report that built no preview fails with this
        // message instead of an index error.
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: o lançamento ficou de fora");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // Each page item is cast to Rotulo as in the other report tests. The labels are the
        // failure message, so a failure shows what page 0 did contain.
        assertTrue(textos.contains("9731"), textos.toString());
    }
}
