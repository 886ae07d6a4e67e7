/*
 * Saves a stock count for cell 9401 through the ConferenciaEstoque screen and checks the resulting
 * cell balances and lot movement. The test seeds a default cell, a unit, a reagent that requires
 * lots and a glove that does not, a user, and an entry of 40 reagents tied to lot L-9401. It
 * commits the seed, sets the screen's private fields by reflection as a user would, and calls
 * salvar. Because both the seed and the save are committed, apaga removes every row by deleting it
 * instead of rolling back.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.bean.estoque.ConferenciaEstoqueMaterialBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.MaterialService;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Conferência de estoque da célula 9401, salva pela tela (que arquiva a transação: o teste apaga o que gravou), num
 * banco novo, com os parâmetros do esquema: 40 do reagente com lote contados 38 saem do lote, e 5 luvas sem lote
 * contadas onde não havia nenhuma entram sem perguntar o valor.
 */
class ConferenciaEstoqueTest {

    /**
     * An SQL list literal holding both material codes, used in the IN clauses of the cleanup.
     */
    private static final String MATERIAIS = "(9401, 9402)";

    @AfterEach
    void apaga() throws SQLException {
        Conexao.anulaSQL();
        try {
            // The deletes run with link rows before the rows they refer to: lot links and history
            // before lots, count details before counts, and entries and balances before materials.
            // Each filter limits the delete to branch 1 and the test's codes.
            BancoLocal.executar("delete from materiallotelanctoestoque where fil_codigo = 1 and mll_codigo in (select mll_codigo from materiallote where fil_codigo = 1 and mat_codigo in " + MATERIAIS + ")",
                "delete from materiallotehistorico where fil_codigo = 1 and mll_codigo in (select mll_codigo from materiallote where fil_codigo = 1 and mat_codigo in " + MATERIAIS + ")",
                "delete from materiallote where fil_codigo = 1 and mat_codigo in " + MATERIAIS,
                "delete from conferenciaestoquelanctoestoque where fil_codigo = 1 and ces_codigo in (select ces_codigo from conferenciaestoque where fil_codigo = 1 and cel_codigo = 9401)",
                "delete from conferenciaestoquematerial where fil_codigo = 1 and ces_codigo in (select ces_codigo from conferenciaestoque where fil_codigo = 1 and cel_codigo = 9401)",
                "delete from conferenciaestoque where fil_codigo = 1 and cel_codigo = 9401",
                "delete from lanctoestoque where fil_codigo = 1 and mat_codigo in " + MATERIAIS,
                "delete from saldoestoquecelula where fil_codigo = 1 and mat_codigo in " + MATERIAIS,
                "delete from saldoestoque where fil_codigo = 1 and mat_codigo in " + MATERIAIS,
                "delete from material where fil_codigo = 1 and mat_codigo in " + MATERIAIS,
                "delete from celulaestoque where fil_codigo = 1 and cel_codigo = 9401",
                "delete from unidademedida where fil_codigo = 1 and unm_codigo = 'UN94'",
                "update filiais_postocoleta set usr_codestoque = null where fil_codigo = 1 and usr_codestoque = 'CONFERE'",
                "delete from usuario where usr_codigo = 'CONFERE'");
            // Commits the deletes. The finally clause then calls anulaSQL whether or not a
            // statement failed.
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void contagemAjustaOSaldoEOsLotesDaCelula() throws Exception {
        // The reagent has mat_solicitarlote set to true and the glove does not. That is why only
        // the reagent's count goes through a lot.
        BancoLocal.executar("insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao, cel_padrao) values (1, 9401, 'ALMOXARIFADO TESTE', true)",
            "insert into unidademedida (fil_codigo, unm_codigo, unm_descricao) values (1, 'UN94', 'UNIDADE')",
            "insert into material (fil_codigo, mat_codigo, mat_descricao, unm_codigo, mat_solicitarlote) values"
                + " (1, 9401, 'REAGENTE TESTE', 'UN94', true), (1, 9402, 'LUVA TESTE', 'UN94', false)",
            "insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('CONFERE', 'CONFERE', 1)",
            "update filiais_postocoleta set usr_codestoque = 'CONFERE' where fil_codigo = 1",
            // 40 do reagente na célula, todos no lote L-9401
            "insert into lanctoestoque (fil_codigo, lce_codigo, cel_codigo, mat_codigo, lce_datahora, lce_tipoorigem, lce_quantidade, lce_tipo, lce_situacao, lce_conciliacao, usr_codigo)"
                + " values (1, 99401, 9401, 9401, now() - interval '1 day', 'M', 40, 'E', 'O', now() - interval '1 day', 'CONFERE')",
            "insert into materiallote (fil_codigo, mll_codigo, mat_codigo, mll_lote, mll_datalote, mll_validadelote, mll_quantidade, mll_quantidadeconsumida, usr_codigo, mll_datahora)"
                + " values (1, 99401, 9401, 'L-9401', current_date, current_date + 365, 40, 0, 'CONFERE', now())",
            "insert into materiallotelanctoestoque (fil_codigo, mll_codigo, lce_codigo, mll_quantidade) values (1, 99401, 99401, 40)");
        // The seed is committed here, which is why cleanup cannot simply roll back.
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        // The login CONFERE matches the usr_codestoque set on branch 1 in the seed.
        Variaveis.login = "CONFERE";
        ParametrosGerais.carregaParametros();

        ConferenciaEstoque tela = new ConferenciaEstoque();
        tela.novo();
        JComboBox celulas = (JComboBox) campo(tela, "comboCelula");
        // Selects cell 9401 by code among the combo's items. If no item matches, the selection
        // stays as novo() left it.
        for (int i = 0; i < celulas.getItemCount(); i++) {
            if (((CelulaEstoqueVO) celulas.getItemAt(i)).getCodigo() == 9401) {
                celulas.setSelectedIndex(i);
            }
        }
        // luvas: contadas 5 onde o saldo é 0, como o usuário digita
        metodo("setMaterial", MaterialBean.class).invoke(tela, new MaterialService().getAtivo("1", "9402", null, null, false, false));
        ((TTextField) campo(tela, "textQuantidade")).setText("5");
        metodo("adicionaMaterial").invoke(tela);
        // reagente: contados 38, e o diálogo dos lotes (que aqui não abre) tira 2 do L-9401
        MaterialBean reagente = (MaterialBean) new MaterialService().getAtivo("1", "9401", null, null, false, false);
        MaterialService.carregarLotesMaterial(reagente, false);
        MaterialLoteBean lote = reagente.getLotes().get(0);
        // The lot starts with 40 units and 0 consumed. Raising consumption by 2 leaves 40 - 2 = 38
        // on the lot, matching the count.
        lote.setQuantidadeConsumida(lote.getQuantidadeConsumidaOriginal() + 2);
        lote.setAlterar(true);
        lote.setRemovido(false);
        ((ModeloGridTable) campo(tela, "modeloMaterial")).addLine(new Object[] { 9401, "REAGENTE TESTE", "UN94", "40,00", "38,00", "-2,00", contado(reagente, 40, 38), reagente });
        tela.salvar();

        // After saving, today's cell balances must be 38 for the reagent, taken from the count,
        // and 5 for the glove, counted where none existed.
        assertEquals("9401 38.0, 9402 5.0", valor("select string_agg(mat_codigo || ' ' || ces_saldo, ', ' order by mat_codigo) from saldoestoquecelula where fil_codigo = 1 and cel_codigo = 9401 and ces_data = current_date"));
        // o lote fica com os 38 da célula, e a saída do ajuste ligada a ele
        assertEquals("38.0", valor("select mll_quantidade - mll_quantidadeconsumida from materiallote where fil_codigo = 1 and mll_codigo = 99401"));
        // The link between lot 99401 and the adjustment entry (origin 'O') must carry type 'S'
        // with a quantity of 2.
        assertEquals("S 2.0", valor("select l.lce_tipo || ' ' || m.mll_quantidade from materiallotelanctoestoque m join lanctoestoque l on l.fil_codigo = m.fil_codigo and l.lce_codigo = m.lce_codigo"
            + " where m.fil_codigo = 1 and m.mll_codigo = 99401 and l.lce_tipoorigem = 'O'"));
    }

    /**
     * Builds the per-material count bean for branch 1, holding the quantity before and after the
     * count.
     */
    private static ConferenciaEstoqueMaterialBean contado(MaterialBean material, double atual, double nova) {
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        ConferenciaEstoqueMaterialBean bean = new ConferenciaEstoqueMaterialBean();
        bean.setFilial(filial);
        bean.setMaterial((MaterialVO) material.toVO());
        bean.setQuantidadeAtual(atual);
        bean.setQuantidadeNova(nova);
        return bean;
    }

    /**
     * Fetches a private screen method. The parameter types must match its declaration exactly.
     */
    private static Method metodo(String nome, Class<?>... tipos) throws Exception {
        Method m = ConferenciaEstoque.class.getDeclaredMethod(nome, tipos);
        m.setAccessible(true);
        return m;
    }

    private static Object campo(ConferenciaEstoque tela, String nome) throws Exception {
        Field f = ConferenciaEstoque.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }

    /**
     * Returns the first column of the first row, or null when the query returns no rows. The
     * statement is closed in the finally clause.
     */
    private static String valor(String sql) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
