package evtevex.comum;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.laboratorio.ControlaTempoInativo;

import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A conexão do sistema (Conexao) para o controle de tempo inativo durante cada comando: o logout por inatividade
 * volta a contar depois, também quando o comando dá erro.
 */
class ConexaoTest {

    @Test
    void comandoComErroNaoParaOControleDeTempoInativo() throws Exception {
        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        ControlaTempoInativo.iniciar();
        try {
            assertThrows(SQLException.class, () -> Conexao.executeQuery(st, "select * from tabela_que_nao_existe"));
            assertTrue(ControlaTempoInativo.contando());
            Conexao.anulaSQL();
            assertThrows(SQLException.class, () -> Conexao.executeUpdate("1", st, "update tabela_que_nao_existe set x = 1", true));
            assertTrue(ControlaTempoInativo.contando());
        } finally {
            ControlaTempoInativo.parar();
            Conexao.fecharStatement(st);
            BancoLocal.desfazer();
        }
    }
}
