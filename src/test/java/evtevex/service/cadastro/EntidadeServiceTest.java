package evtevex.service.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.BancoLocal;
import evtevex.model.bean.cadastro.EntidadeBean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Fornecedor, funcionário e os demais tipos de entidade: o CNPJ repetido que a tela acusa é procurado no mesmo tipo de
 * cadastro.
 */
class EntidadeServiceTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void cnpjRepetidoSoNoMesmoTipo() throws Exception {
        BancoLocal.executar("insert into entidade (fil_codigo, ent_codigo, ent_tipo, ent_razaosocial, ent_fantasia, ent_cpfcnpj)"
                + " values (1, 901, 'F', 'FORN UM LTDA', 'FORN UM', '90.901.901/0001-90')");
        EntidadeService service = new EntidadeService();

        EntidadeBean fornecedor = service.localizarPeloDocumento("1", "90.901.901/0001-90", "F");
        assertEquals(901, fornecedor.getCodigo());
        assertEquals("FORN UM", fornecedor.getFantasia());
        assertNull(service.localizarPeloDocumento("1", "90.901.901/0001-90", "E"));
    }
}
