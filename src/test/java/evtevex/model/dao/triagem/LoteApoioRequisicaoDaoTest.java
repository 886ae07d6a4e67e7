/*
 * Inserts a requisition and one support-lot row for it, then reads that row through
 * LoteApoioRequisicaoDao with a map of three key columns. It checks both the lot id and the
 * requisition the row points to.
 */
package evtevex.model.dao.triagem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.model.vo.triagem.LoteApoioRequisicaoVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Requisição de um lote de apoio lida pelas chaves (filial, requisição e lote), como o mapeamento lê uma chave
 * estrangeira de várias colunas.
 */
class LoteApoioRequisicaoDaoTest {

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void requisicaoDoLotePelasChaves() throws Exception {
        BancoLocal.executar("insert into requisicao (fil_codigo, req_codigo) values (1, 97801)",
            "insert into loteapoiorequisicao (fil_codigo, req_codigo, lot_id, con_codigo, lot_codigo) values (1, 97801, 97802, 1, 5)");
        // Keys are column names; con_codigo and lot_codigo are inserted but take no part in the
        // lookup.
        Map<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", 1);
        chaves.put("req_codigo", 97801);
        chaves.put("lot_id", 97802);

        LoteApoioRequisicaoVO vo = (LoteApoioRequisicaoVO) new LoteApoioRequisicaoDao().getVO(chaves);
        // lot_id 97802 comes back as the VO code, while req_codigo 97801 comes back inside the
        // nested requisition.
        assertEquals(97802, vo.getCodigo().intValue());
        assertEquals(97801, vo.getRequisicao().getCodigo().intValue());
    }
}
