package evtevex.laboratorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;

import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Requisições de uma multiguia (função verificamultiguiasevtevex do esquema): a mãe 10 com as filhas 11 e 12 (a 12
 * excluída) e a requisição 13 fora de multiguia, na filial 1.
 */
class RecepcaoUtilTest {

    @BeforeAll
    static void gravaMultiguia() throws SQLException {
        BancoLocal.executar(
            "insert into requisicao (fil_codigo, req_codigo, req_excluida) values (1, 10, false), (1, 11, false), (1, 12, true), "
                + "(1, 13, false)",
            "insert into requisicaorequisicao (fil_codigo, req_codigo, req_kodigo) values (1, 10, 11), (1, 10, 12)");
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void multiguiaDaMaeOuDaFilhaSemAsExcluidasSalvoSePedidas() throws Exception {
        assertArrayEquals(new Integer[] { 10, 11 }, guias("10", true, false));
        assertArrayEquals(new Integer[] { 10 }, guias("11", false, false));
        assertArrayEquals(new Integer[] { 10, 11, 12 }, guias("11", true, true));
        // Fora de multiguia: só ela mesma, quando pedida (as etiquetas e a triagem contam com ela)
        assertArrayEquals(new Integer[] { 13 }, guias("13", true, true));
        assertNull(guias("13", false, false));
    }

    private static Integer[] guias(String requisicao, boolean adicionarAtual, boolean excluidas) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            return RecepcaoUtil.verificaMultiGuias(st, "1", requisicao, adicionarAtual, excluidas);
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
