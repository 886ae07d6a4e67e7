/*
 * Checks how stock entries are saved for branch 1. Each test builds an entry with lancamento(),
 * saves it through gravaAutoCopiaSemCommit, then reads lanctoestoque directly through coluna. A
 * conciliated entry ('E', 'O') into a cell flagged for automatic write-off must link, through
 * lce_kodigo, to an exit at the next code that copies the entry's situation, quantity, cell and
 * material with origin 'A'. Updating that entry must not create a second exit, and every other
 * combination must store only the entry. BancoLocal.conectar runs once before all tests and
 * BancoLocal.desfazer once after them.
 */
package evtevex.service.estoque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lançamento de estoque na filial 1: entrada conciliada numa célula de baixa automática gera a saída espelho.
 */
class LancamentoEstoqueServiceTest {

    private final LancamentoEstoqueService service = new LancamentoEstoqueService();

    @BeforeAll
    static void conecta() {
        BancoLocal.conectar();
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void entradaNaCelulaDeBaixaAutomaticaGeraASaida() throws Exception {
        LancamentoEstoqueBean entrada = lancamento("E", "O", celula(true));
        service.gravaAutoCopiaSemCommit(entrada, 0, "1", false, null);

        // lce_kodigo on the entry holds the generated exit's code, read back as text and parsed.
        // The exit must take the code right after the entry: an entry saved as 40 expects an exit
        // at 41.
        int baixa = Integer.parseInt(coluna(entrada.getCodigo(), "lce_kodigo"));
        assertEquals(entrada.getCodigo() + 1, baixa);
        assertEquals("S", coluna(baixa, "lce_tipo"));
        assertEquals("A", coluna(baixa, "lce_tipoorigem"));
        assertEquals("O", coluna(baixa, "lce_situacao"));
        // 2.5 is the quantity set by lancamento(), so the exit must copy it unchanged. getString
        // returns the column's text form.
        assertEquals("2.5", coluna(baixa, "lce_quantidade"));
        // Cell 3 and material 77 are the fixed values from lancamento(), so these two lines check
        // that the exit copies the entry's cell and material.
        assertEquals("3", coluna(baixa, "cel_codigo"));
        assertEquals("77", coluna(baixa, "mat_codigo"));
    }

    @Test
    void alterarEntradaJaBaixadaNaoGeraOutraSaida() throws Exception {
        LancamentoEstoqueBean entrada = lancamento("E", "O", celula(true));
        service.gravaAutoCopiaSemCommit(entrada, 0, "1", false, null);
        String baixa = coluna(entrada.getCodigo(), "lce_kodigo");

        // The bean passed to update is the one already saved, which already has its code and its
        // exit. A second write-off would be created on this call.
        service.update(entrada, null, "1");

        assertEquals(baixa, coluna(entrada.getCodigo(), "lce_kodigo"));
        // The first exit already holds code + 1, so a second exit with the next code would show up
        // at code + 2.
        assertNull(coluna(entrada.getCodigo() + 2, "lce_tipo"));
    }

    @Test
    void semBaixaAutomaticaGravaSoOLancamento() throws Exception {
        // Célula sem baixa automática, entrada ainda não conciliada e saída
        LancamentoEstoqueBean[] lancamentos = { lancamento("E", "O", celula(false)), lancamento("E", "O", new CelulaEstoqueVO()),
            lancamento("E", "P", celula(true)), lancamento("S", "O", celula(true)) };
        // Each case is saved and checked on its own. The stored type must match the bean,
        // lce_kodigo must stay null, and the code right after it must hold no row. The second case
        // uses a cell whose automatic flag was never set.
        for (LancamentoEstoqueBean lancamento : lancamentos) {
            service.gravaAutoCopiaSemCommit(lancamento, 0, "1", false, null);
            assertEquals(lancamento.getTipo(), coluna(lancamento.getCodigo(), "lce_tipo"));
            assertNull(coluna(lancamento.getCodigo(), "lce_kodigo"));
            assertNull(coluna(lancamento.getCodigo() + 1, "lce_tipo"), "saída gerada para " + lancamento.getCodigo());
        }
    }

    private static LancamentoEstoqueBean lancamento(String tipo, String situacao, CelulaEstoqueVO celula) {
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        // The cell object passed in is modified: every lancamento ends up in cell 3 whatever the
        // caller built, which is the value the exit asserts expect.
        celula.setCodigo(3);
        MaterialVO material = new MaterialVO();
        material.setCodigo(77);
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo("ANA");
        LancamentoEstoqueBean lancamento = new LancamentoEstoqueBean();
        lancamento.setFilial(filial);
        lancamento.setTipo(tipo);
        lancamento.setTipoOrigem("M");
        lancamento.setSituacao(situacao);
        lancamento.setDataHora(new Date());
        lancamento.setQuantidade(2.5);
        lancamento.setCelulaEstoque(celula);
        lancamento.setMaterial(material);
        lancamento.setUsuario(usuario);
        return lancamento;
    }

    private static CelulaEstoqueVO celula(boolean baixarAutomatico) {
        CelulaEstoqueVO celula = new CelulaEstoqueVO();
        celula.setBaixarAutomatico(baixarAutomatico);
        return celula;
    }

    // Valor gravado no lançamento da filial 1, ou null sem o lançamento
    private static String coluna(int codigo, String coluna) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            // The column name is spliced into the select, so it must be a real column of
            // lanctoestoque. A missing row and a NULL column both come back as null, and the
            // assertNull checks depend on that.
            ResultSet rs = st.executeQuery("select " + coluna + " from lanctoestoque where fil_codigo = 1 and lce_codigo = " + codigo);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            // The statement is closed in finally, so it is released even when the query throws.
            Conexao.fecharStatement(st);
        }
    }
}
