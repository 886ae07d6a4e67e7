/*
 * Inserts a fee, an insurer and the row linking them, then reads the link through TaxaConvenioDao
 * by branch and insurer code and checks that it points to fee 9811.
 */
package evtevex.model.dao.cadastro.auxiliares;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.model.vo.cadastro.TaxaConvenioVO;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Taxa de um convênio da filial 1 lida como VO pela filial e o código do convênio.
 */
class TaxaConvenioDaoTest {

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void taxaDoConvenioPelaFilialECodigo() throws Exception {
        // Rows go in reference order: the conveniostaxa row names both the fee and the insurer
        // inserted before it.
        BancoLocal.executar("insert into taxa (fil_codigo, tax_codigo, tax_descricao, tax_valor) values (1, 9811, 'TAXA DE COLETA', 5)",
            "insert into convenios (fil_codigo, con_codigo) values (1, 9812)",
            "insert into conveniostaxa (fil_codigo, tax_codigo, con_codigo, tco_automatica) values (1, 9811, 9812, true)");

        TaxaConvenioVO taxa = (TaxaConvenioVO) new TaxaConvenioDao().getVO("1", "9812");
        assertEquals(9811, taxa.getTaxa().getCodigo().intValue());
    }
}
