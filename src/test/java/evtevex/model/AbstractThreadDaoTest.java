package evtevex.model;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.service.cadastro.TaxaService;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ORM genérico: o where de uma classe com ligação entre tabelas mantém os textos entre aspas como digitados, e um valor
 * numérico nulo no banco chega nulo ao bean.
 */
class AbstractThreadDaoTest {

    @BeforeAll
    static void conecta() {
        BancoLocal.conectar();
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void textoEntreAspasNoWhereComLigacaoFicaComoDigitado() throws Exception {
        String sql = AbstractThreadDao.getSql(RequisicaoEstoqueVO.class, " where ree_observacao = 'caixa, frasco (ree_situacao)'");
        assertTrue(sql.contains("requisicaoestoque.ree_observacao ='caixa, frasco (ree_situacao)'"), sql);
    }

    @Test
    void valorNuloDaTaxaCarregaNulo() throws Exception {
        BancoLocal.executar("insert into taxa (fil_codigo, tax_codigo, tax_descricao, tax_valor) values (1, 9801, 'COLETA DOMICILIAR', null)");
        assertNull(((TaxaBean) new TaxaService().get("1", "9801")).getValor());
    }
}
