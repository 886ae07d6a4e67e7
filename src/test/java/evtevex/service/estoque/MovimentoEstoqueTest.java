/*
 * Checks warehouse moves in branch 1. dados makes new cell 9301 the only default cell. It seeds a
 * lot-controlled material, a supplier and user ANA, updates the stock parameters and reloads
 * ParametrosGerais. The main test saves an entry invoice for 5 units that carries two lots (3 +
 * 2). It checks that both lots link to the invoice's stock line, that the cell balance is 5 and
 * that the lots read back with their users. It then saves a count of 4 through
 * ConferenciaEstoqueService and expects a 1-unit exit, with both the cell and the material balance
 * at 4. The second test adds an inactive default cell and expects getCelulaPadraoVO to keep
 * returning 9301.
 */
package evtevex.service.estoque;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.bean.estoque.ConferenciaEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueMaterialBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.dao.estoque.MaterialLoteDao;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.financeiro.NotaFiscalService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Movimentos do almoxarifado na filial 1: a nota fiscal de entrada põe o material no estoque com os seus lotes, e a
 * conferência ajusta o saldo da célula à quantidade contada; os saldos seguem os lançamentos.
 */
class MovimentoEstoqueTest {

    @BeforeAll
    static void dados() throws Exception {
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        // Clearing cel_padrao on every existing branch-1 cell first leaves 9301 as the only
        // default, which both the invoice and the second test depend on.
        BancoLocal.executar("update celulaestoque set cel_padrao = false where fil_codigo = 1",
            "insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao, cel_padrao) values (1, 9301, 'ALMOXARIFADO TESTE', true)",
            "insert into material (fil_codigo, mat_codigo, mat_descricao, mat_solicitarlote) values (1, 9301, 'REAGENTE TESTE', true)",
            "insert into entidade (fil_codigo, ent_codigo, ent_fantasia, ent_tipo) values (1, 9301, 'FORNECEDOR TESTE', 'F')",
            "insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('ANA', 'ANA', 1)",
            "update parametros set par_movimentarestoque = 'N'",
            "update filiais_postocoleta set usr_codestoque = 'ANA' where fil_codigo = 1");
        // Reloaded after the updates so the services read the changed parametros rows instead of
        // the values loaded earlier.
        ParametrosGerais.carregaParametros();
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
        ParametrosGerais.carregaParametros();
    }

    @Test
    void notaDeEntradaGuardaOsLotesEConferenciaAjustaOSaldo() throws Exception {
        // The material comes from the service so that the lots attached to it travel with the
        // invoice through setMateriaisAlterados.
        MaterialBean material = (MaterialBean) new MaterialService().getTodos("1", "9301", null, null);
        ArrayList<MaterialLoteBean> lotes = new ArrayList<MaterialLoteBean>();
        lotes.add(lote("LT-A", 3.0));
        lotes.add(lote("LT-B", 2.0));
        // The lot quantities 3.0 + 2.0 add up to the invoice item's 5.0.
        material.setLotes(lotes);
        ArrayList<MaterialBean> alterados = new ArrayList<MaterialBean>();
        alterados.add(material);
        NotaFiscalBean nota = nota(5.0);
        nota.setMateriaisAlterados(alterados);
        new NotaFiscalService().insert(nota, null, "1", null);

        // Both lots must point at the single stock line written for the invoice. If that line were
        // 123, the expected text would be "LT-A 3.0 123, LT-B 2.0 123", and string_agg orders by
        // lot name so LT-A comes first.
        assertEquals("LT-A 3.0 " + lancamento(nota) + ", LT-B 2.0 " + lancamento(nota), valor(
            "select string_agg(m.mll_lote || ' ' || m.mll_quantidade || ' ' || l.lce_codigo, ', ' order by mll_lote) from materiallote m"
            + " join materiallotelanctoestoque l on l.fil_codigo = m.fil_codigo and l.mll_codigo = m.mll_codigo where m.fil_codigo = 1 and m.mat_codigo = 9301"));
        // The invoice names no cell, so the 5 units are expected in 9301, the default cell set up
        // in dados.
        assertEquals("5.0", saldoCelula());
        // lidos para um movimento, os lotes guardam quem os criou e não se dão por fechados
        for (MaterialLoteBean lote : new MaterialLoteDao().buscaMaterialLote(1, 9301, false)) {
            // getUsuarioFechamento must return an object even for an open lot, or reading its code
            // would throw NullPointerException.
            assertEquals("ANA", lote.getUsuarioCriacao().getCodigo());
            assertEquals(null, lote.getUsuarioFechamento().getCodigo());
        }

        // contados 4: sai 1 da célula, e o saldo é o contado
        ConferenciaEstoqueBean conferencia = new ConferenciaEstoqueBean();
        conferencia.setFilial(filial());
        conferencia.setDataHora(new Date());
        conferencia.setUsuario(usuario());
        conferencia.setCelulaEstoque(celula());
        ConferenciaEstoqueMaterialBean contado = new ConferenciaEstoqueMaterialBean();
        contado.setFilial(filial());
        contado.setMaterial(materialVO());
        // The current quantity is the stored cell balance (5.0), parsed from its text form, so the
        // count starts from what the invoice left.
        contado.setQuantidadeAtual(Double.valueOf(saldoCelula()));
        contado.setQuantidadeNova(4.0);
        ArrayList<ConferenciaEstoqueMaterialBean> materiais = new ArrayList<ConferenciaEstoqueMaterialBean>();
        materiais.add(contado);
        conferencia.setMateriais(materiais);
        new ConferenciaEstoqueService().gravaAutoCopiaSemCommit(conferencia, 0, "1", null);

        // Filtering on origin 'O' separates the count's line from the invoice's entry line. The
        // count of 4 against 5 must give one exit ('S') of 1.0.
        assertEquals("S 1.0", valor("select lce_tipo || ' ' || lce_quantidade from lanctoestoque where fil_codigo = 1 and lce_tipoorigem = 'O' and mat_codigo = 9301"));
        assertEquals("4.0", saldoCelula());
        // saldoestoque holds the material's total across cells. It equals the cell balance here
        // because only cell 9301 has moves of 9301.
        assertEquals("4.0", valor("select sde_saldo from saldoestoque where fil_codigo = 1 and mat_codigo = 9301"));
    }

    @Test
    void celulaPadraoInativaNaoTiraAPadraoAtiva() throws Exception {
        // Cell 9302 is flagged as default but inactive. The row stays until desfaz runs after all
        // tests.
        BancoLocal.executar("insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao, cel_padrao, cel_inativa) values (1, 9302, 'ALMOXARIFADO ANTIGO', true, true)");
        assertEquals(9301, new CelulaEstoqueService().getCelulaPadraoVO("1").getCodigo().intValue());
    }

    /**
     * Builds an entry invoice ('E', situation 'A') from supplier 9301 with one item at 10.0 each.
     * Both the invoice value and the item total are quantity × 10, so 5.0 gives 50.0.
     */
    private static NotaFiscalBean nota(double quantidade) {
        EntidadeVO fornecedor = new EntidadeVO();
        fornecedor.setCodigo(9301);
        SeriesVO serie = new SeriesVO();
        serie.setCodigo("1");
        NotaFiscalBean nota = new NotaFiscalBean();
        nota.setFilial(filial());
        nota.setSerie(serie);
        nota.setUsuario(usuario());
        nota.setEntidade(fornecedor);
        nota.setTipoCadastro("F");
        nota.setTipo("E");
        nota.setSituacao("A");
        nota.setNumero(4711L);
        nota.setDataHora(new Date());
        nota.setDataEmissao(new Date());
        nota.setValor(quantidade * 10);
        NotaFiscalMaterialBean item = new NotaFiscalMaterialBean();
        item.setMaterial(materialVO());
        item.setQuantidade(quantidade);
        item.setValorUnitario(10.0);
        item.setValorTotal(quantidade * 10);
        ArrayList<NotaFiscalMaterialBean> itens = new ArrayList<NotaFiscalMaterialBean>();
        itens.add(item);
        nota.setMateriais(itens);
        return nota;
    }

    /**
     * Builds a new lot with nothing consumed, created by ANA now, flagged for insert and not
     * removed.
     */
    private static MaterialLoteBean lote(String lote, double quantidade) {
        MaterialLoteBean bean = new MaterialLoteBean();
        bean.setFilial(filial());
        bean.setMaterial(materialVO());
        bean.setLote(lote);
        bean.setDataLote(new Date());
        bean.setQuantidade(quantidade);
        bean.setQuantidadeConsumida(0.0);
        bean.setUsuarioCriacao(usuario());
        bean.setDataHoraCriacao(new Date());
        bean.setRemovido(false);
        bean.setInserir(true);
        return bean;
    }

    private static String lancamento(NotaFiscalBean nota) throws SQLException {
        // Expects one stock line per invoice and returns the first one found.
        return valor("select lce_codigo from notafiscallanctoestoque where fil_codigo = 1 and nfi_codigo = " + nota.getCodigo());
    }

    private static String saldoCelula() throws SQLException {
        return valor("select ces_saldo from saldoestoquecelula where fil_codigo = 1 and mat_codigo = 9301 and cel_codigo = 9301");
    }

    private static FilialVO filial() {
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        return filial;
    }

    private static UsuarioVO usuario() {
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo("ANA");
        return usuario;
    }

    private static MaterialVO materialVO() {
        MaterialVO material = new MaterialVO();
        material.setFilial(filial());
        material.setCodigo(9301);
        // Matches mat_solicitarlote = true seeded for 9301, so the value objects agree with the
        // stored material.
        material.setSolicitarLote(true);
        return material;
    }

    private static CelulaEstoqueVO celula() {
        CelulaEstoqueVO celula = new CelulaEstoqueVO();
        celula.setCodigo(9301);
        return celula;
    }

    /**
     * Returns the first column of the first row as text, or null when no row matches.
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
