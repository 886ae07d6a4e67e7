package evtevex.service.cadastro.exame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.model.bean.cadastro.Cid10Bean;
import evtevex.model.bean.cadastro.exame.SetorBean;
import evtevex.model.dao.cadastro.exame.SetorDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Código de um setor novo: próximo valor da sequência da filial (setores_N_sequence), por getProximoCodigo. A da
 * filial 1 vem do esquema; as das filiais 2 e 3 o teste cria.
 */
class SetorServiceTest {

    private final SetorService service = new SetorService();

    @BeforeAll
    static void criaSequencias() throws SQLException {
        BancoLocal.sequencia("setores_2_sequence", "start 7");
        BancoLocal.sequencia("setores_3_sequence", "minvalue 0 start 0");
    }

    @AfterAll
    static void apagaSequencias() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void setorNovoRecebeOProximoCodigoDaSuaFilial() throws Exception {
        SetorBean primeiro = setor(1);
        SetorBean segundo = setor(1);
        SetorBean outraFilial = setor(2);
        service.insert(primeiro, null, "1", null);
        service.insert(outraFilial, null, "2", null);
        service.insert(segundo, null, "1", null);

        // setores_1_sequence e a do esquema: os dois setores da filial 1 levam dois valores seguidos dela
        assertEquals(primeiro.getCodigo() + 1, segundo.getCodigo());
        assertEquals(7, outraFilial.getCodigo());
    }

    @Test
    void semCodigoValidoOuSemFilialNaoHaCodigo() {
        Exception e = assertThrows(Exception.class, () -> service.insert(setor(3), null, "3", null));
        assertTrue(e.getMessage().startsWith("Não foi possível gerar o código"), e.getMessage());
        // Tabela sem o campo filial não tem sequência por filial
        assertThrows(ThreadDaoException.class, () -> new SetorDao().getProximoCodigo(new Cid10Bean()));
    }

    private static SetorBean setor(int codigoFilial) {
        FilialVO filial = new FilialVO();
        filial.setCodigo(codigoFilial);
        SetorBean setor = new SetorBean();
        setor.setFilial(filial);
        setor.setDescricao("Bioquímica");
        return setor;
    }
}
