/*
 * Checks reconciliation, open-entry lookup and reversal of cash entries in branch 1. Each test
 * seeds its stations, history 93, account 93 with an opening balance of 1000, and lanctocaixa
 * rows, then calls LancamentoService. Each test changes the static Variaveis. The fields keep the
 * values found when the test instance was created, and desfaz restores them after each test before
 * undoing the database.
 */
package evtevex.service.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.bean.financeiro.LancamentoBean;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Conciliação de lançamentos (tela Conciliação): o lançamento aberto fica conciliado na data, e o saldo da conta em
 * cada data de conciliação é o saldo inicial mais os créditos e menos os débitos conciliados até ela.
 */
class LancamentoServiceTest {

    /**
     * JUnit creates a new instance for each test method by default, so these fields capture the
     * values as they stand before every test.
     */
    private final String filial = Variaveis.filialPadrao;

    private final String estacao = Variaveis.codigoEstacao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        Variaveis.codigoEstacao = estacao;
        BancoLocal.desfazer();
    }

    @Test
    void conciliaLancamentosEOSaldoDaContaSegueAsDatas() throws Exception {
        BancoLocal.executar("insert into estacoes (est_codigo, est_descricao) values (9301, 'CAIXA TESTE')",
            "insert into historicopadrao (fil_codigo, hpa_codigo, hpa_descricao) values (1, 93, 'PAGAMENTO')",
            "insert into contacorrente (fil_codigo, cco_reduzido, cco_conta, cco_tipo, cco_inativa, cco_sldinicial, cco_dtsldinicial, hpa_codigo) "
                + "values (1, 93, 'BANCO', 'C', false, 1000, '2024-01-01', 93)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, cco_reduzido, lcx_vencimento, lcx_valor, lcx_valortotal, lcx_tipo, lcx_tipopagamento, lcx_situacao, hpa_codigo, lcx_datahora) "
                + "values (1, 9301, 9301, 93, '2024-03-05', 500, 500, 'C', 'D', 'A', 93, now()), (1, 9302, 9301, 93, '2024-03-06', 350, 350, 'D', 'D', 'A', 93, now()), "
                + "(1, 9303, 9301, 93, '2024-03-07', 80, 80, 'D', 'D', 'C', 93, now())");
        Variaveis.filialPadrao = "1";
        LancamentoService service = new LancamentoService();

        LancamentoBean credito = (LancamentoBean) service.getLancamentoAberto("1", "9301", "9301");
        LancamentoBean debito = (LancamentoBean) service.getLancamentoAberto("1", "9302", "9301");
        // GregorianCalendar months start at zero, so month 2 is the third month, the same month as
        // the entries' due dates.
        assertTrue(service.conciliarLancamentoConta(credito, credito.getContaCorrente(), new GregorianCalendar(2024, 2, 10).getTime()));
        assertTrue(service.conciliarLancamentoConta(debito, debito.getContaCorrente(), new GregorianCalendar(2024, 2, 12).getTime()));
        // o cancelado não é aberto: não se concilia
        assertFalse(service.conciliarLancamentoConta((LancamentoBean) service.getLancamentoAberto("1", "9303", "9301"), credito.getContaCorrente(), null));

        Statement st = Conexao.getStatement();
        // The select filters only on lcx_codigo, relying on no other branch holding code 9302.
        ResultSet rs = st.executeQuery("select lcx_situacao, lcx_conciliacao from lanctocaixa where lcx_codigo = 9302");
        rs.next();
        assertEquals("O", rs.getString(1));
        // The reconciliation column must read back as a bare date with no time part.
        assertEquals("2024-03-12", rs.getString(2));
        rs = st.executeQuery("select to_char(sld_data, 'YYYY-MM-DD'), sld_saldo from saldocontas where cco_reduzido = 93 order by sld_data");
        rs.next();
        assertEquals("2024-03-10", rs.getString(1));
        // Opening balance 1000 plus the 500 credit reconciled on the tenth gives 1500.
        assertEquals(1500d, rs.getDouble(2));
        rs.next();
        assertEquals("2024-03-12", rs.getString(1));
        // 1500 minus the 350 debit reconciled on the twelfth gives 1150.
        assertEquals(1150d, rs.getDouble(2));
        // Exactly one balance row per reconciliation date: the refused cancelled line adds none.
        assertFalse(rs.next());
        Conexao.fecharStatement(st);
    }

    @Test
    void lancamentoAbertoEODaEstacaoInformada() throws Exception {
        BancoLocal.executar("insert into estacoes (est_codigo, est_descricao) values (9301, 'CAIXA TESTE'), (9302, 'CAIXA DOIS')",
            "insert into historicopadrao (fil_codigo, hpa_codigo, hpa_descricao) values (1, 93, 'PAGAMENTO')",
            "insert into contacorrente (fil_codigo, cco_reduzido, cco_conta, cco_tipo, cco_inativa, cco_sldinicial, cco_dtsldinicial, hpa_codigo) "
                + "values (1, 93, 'BANCO', 'C', false, 1000, '2024-01-01', 93)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, cco_reduzido, lcx_vencimento, lcx_valor, lcx_valortotal, lcx_tipo, lcx_tipopagamento, lcx_situacao, hpa_codigo, lcx_datahora) "
                + "values (1, 9301, 9301, 93, '2024-03-05', 500, 500, 'C', 'D', 'A', 93, now()), (1, 9301, 9302, 93, '2024-03-06', 350, 350, 'D', 'D', 'A', 93, now())");
        Variaveis.filialPadrao = "1";

        // Both rows have code 9301 and differ only by station. The third argument, station 9302,
        // must select the 350 debit rather than the 500 credit.
        LancamentoBean lancamento = (LancamentoBean) new LancamentoService().getLancamentoAberto("1", "9301", "9302");
        assertEquals(350d, lancamento.getValor());
    }

    @Test
    void estornoFeitoEmOutraEstacaoApontaOLancamentoOriginal() throws Exception {
        BancoLocal.executar("insert into estacoes (est_codigo, est_descricao) values (9301, 'CAIXA TESTE'), (9302, 'RECEPCAO TESTE')",
            "insert into historicopadrao (fil_codigo, hpa_codigo, hpa_descricao) values (1, 93, 'PAGAMENTO')",
            "insert into contacorrente (fil_codigo, cco_reduzido, cco_conta, cco_tipo, cco_inativa, cco_sldinicial, cco_dtsldinicial, hpa_codigo) "
                + "values (1, 93, 'BANCO', 'C', false, 1000, '2024-01-01', 93)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, cco_reduzido, lcx_vencimento, lcx_valor, lcx_valortotal, lcx_tipo, lcx_tipopagamento, lcx_situacao, hpa_codigo, lcx_datahora) "
                + "values (1, 9301, 9301, 93, '2024-03-05', 500, 500, 'C', 'D', 'A', 93, now())");
        Variaveis.filialPadrao = "1";
        // The reversal runs from station 9302, while the original entry belongs to station 9301.
        Variaveis.codigoEstacao = "9302";
        LancamentoService service = new LancamentoService();
        assertTrue(service.estornoCancelamento((LancamentoBean) service.getLancamentoAberto("1", "9301", "9301"), "X", false, null));

        Statement st = Conexao.getStatement();
        // The reversal is found through lcx_kodigo pointing at original 9301. It must carry the
        // current station 9302 in est_codigo and the original's station 9301 in est_kodigo.
        ResultSet rs = st.executeQuery("select est_codigo, est_kodigo from lanctocaixa where fil_codigo = 1 and lcx_kodigo = 9301");
        assertTrue(rs.next());
        assertEquals(9302, rs.getInt(1));
        assertEquals(9301, rs.getInt(2));
        Conexao.fecharStatement(st);
    }
}
