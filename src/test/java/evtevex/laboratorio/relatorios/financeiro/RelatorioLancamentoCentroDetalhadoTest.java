/*
 * Seeds a cost centre, a cash entry and the row that links them, all under code 9741 in branch 1.
 * It then opens the detailed cost-centre entry report and presses print. One component in the
 * private preview panel of FrmRelPadrao, read by reflection, means the report query ran. After
 * each test the default branch is put back and the rows are removed with explicit deletes placed
 * between Conexao.anulaSQL and Conexao.arquivaSQL, not with BancoLocal.desfazer.
 */
package evtevex.laboratorio.relatorios.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioLancamentoCentroDetalhado;

import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relatório de lançamentos por centro de custo detalhado: o lançamento de um centro sai na prévia, com a consulta
 * rodando no banco carregado do esquema. As linhas do teste são apagadas no fim.
 */
class RelatorioLancamentoCentroDetalhadoTest {

    /**
     * JUnit builds a new instance for each test method, so this holds the default branch as it
     * stood before the test sets it to 1.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Conexao.anulaSQL();
        try {
            // The link rows go first, since each one names both the entry and the centre by code;
            // the entry and then the centre follow.
            BancoLocal.executar("delete from lanctocaixacentrocusto where fil_codigo = 1 and lcx_codigo = 9741",
                "delete from lanctocaixa where fil_codigo = 1 and lcx_codigo = 9741",
                "delete from centrocusto where fil_codigo = 1 and ccu_reduzido = 9741");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void lancamentoDoCentroSaiNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into centrocusto (fil_codigo, ccu_reduzido, ccu_descricao, ccu_conta, ccu_pai, ccu_operacao, ccu_nivel)"
                + " values (1, 9741, 'CENTRO 9741', '9', 0, 'A', 1)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, lcx_tipo, lcx_tipopagamento, lcx_valor, lcx_valortotal,"
                + " lcx_datahora, lcx_situacao) values (1, 9741, 1, 'C', 'D', 50, 50, now(), 'A')",
            "insert into lanctocaixacentrocusto (fil_codigo, lcx_codigo, est_codigo, ccu_reduzido, lcc_valor, opc_codigo)"
                + " values (1, 9741, 1, 9741, 50, 'L')");
        RelatorioLancamentoCentroDetalhado tela = new RelatorioLancamentoCentroDetalhado();
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        assertEquals(1, ((JPanel) painel.get(tela)).getComponentCount(), "sem prévia: a consulta do relatório falhou");
    }
}
