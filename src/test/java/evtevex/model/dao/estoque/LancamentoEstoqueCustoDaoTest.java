package evtevex.model.dao.estoque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.BancoLocal;
import evtevex.model.FabricaDao;
import evtevex.model.vo.estoque.LancamentoEstoquePepsVO;
import evtevex.model.vo.estoque.LancamentoEstoqueUepsVO;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Custo PEPS e UEPS de uma entrada da filial 1 lido como o mapeamento lê uma chave estrangeira: pelo DAO que a
 * FabricaDao dá para a tabela, com a filial e o código.
 */
class LancamentoEstoqueCustoDaoTest {

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void custoDaEntradaPelaFilialECodigo() throws Exception {
        BancoLocal.executar("insert into lanctoestoque (fil_codigo, lce_codigo, lce_tipo, lce_situacao, lce_quantidade) values (1, 910, 'E', 'O', 4)",
            "insert into lanctoestoquepeps (fil_codigo, pep_codigo, lce_codigo, pep_quantidade, pep_saldorestante) values (1, 31, 910, 4, 4)",
            "insert into lanctoestoqueueps (fil_codigo, uep_codigo, lce_codigo, uep_quantidade, uep_saldorestante) values (1, 32, 910, 4, 4)");

        LancamentoEstoquePepsVO peps = (LancamentoEstoquePepsVO) FabricaDao.criarDao(new LancamentoEstoquePepsVO()).getVO("1", "31");
        LancamentoEstoqueUepsVO ueps = (LancamentoEstoqueUepsVO) FabricaDao.criarDao(new LancamentoEstoqueUepsVO()).getVO("1", "32");
        assertEquals(910, peps.getLancamento().getCodigo().intValue());
        assertEquals(910, ueps.getLancamento().getCodigo().intValue());
        // Outro código da mesma filial não traz a linha
        assertNull(FabricaDao.criarDao(new LancamentoEstoquePepsVO()).getVO("1", "32"));
    }
}
