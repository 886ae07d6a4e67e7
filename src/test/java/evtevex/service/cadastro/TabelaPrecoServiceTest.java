/*
 * Checks that the exam list loaded for branch "1" carries each exam's collection material. The
 * test seeds one material, one exam and the link between them, then calls carregarListaExamesJDBC.
 * It expects the TPGLI entry to hold code 901, description "SORO" and abbreviation "SR".
 * BancoLocal.desfazer runs after each test to undo the inserted rows.
 */
package evtevex.service.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * "Atualizar exames" da tela de preços: a lista traz cada exame com o material de coleta do cadastro de materiais.
 */
class TabelaPrecoServiceTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void listaDeExamesTrazOMaterialDeColeta() throws Exception {
        BancoLocal.executar(
                "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 901, 'SORO', 'SR')",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'TPGLI', 'GLICOSE')",
                "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo) values (1, 'TPGLI', 901)");

        ArrayList<ExameMatColetaVO> lista = new TabelaPrecoService().carregarListaExamesJDBC("1");

        // findFirst().get() throws NoSuchElementException if TPGLI is missing from the list, so
        // the test fails here before any of the material asserts run.
        ExameMatColetaVO glicose = lista.stream().filter(e -> e.getExame().getCodigo().equals("TPGLI")).findFirst().get();
        assertEquals(901, glicose.getMaterial().getCodigo());
        assertEquals("SORO", glicose.getMaterial().getDescricao());
        assertEquals("SR", glicose.getMaterial().getAbreviatura());
    }
}
