package evtevex.comum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * Conexão das linhas de fundo (ConexaoTemporaria): linhas que começam juntas, como a integração com o hospital e a de
 * uma operadora ao abrir o sistema, trabalham na mesma conexão, a que o arquivaSQL de cada ciclo arquiva.
 */
class ConexaoTemporariaTest {

    @Test
    void linhasQueComecamJuntasTrabalhamNaMesmaConexao() throws Exception {
        BancoLocal.conectar();
        CountDownLatch largada = new CountDownLatch(1);
        ExecutorService linhas = Executors.newFixedThreadPool(8);
        List<Future<Connection>> conexoes = new ArrayList<Future<Connection>>();
        for (int i = 0; i < 8; i++) {
            conexoes.add(linhas.submit(() -> {
                largada.await();
                return ConexaoTemporaria.getStatement().getConnection();
            }));
        }
        largada.countDown();
        Set<Connection> distintas = new HashSet<Connection>();
        for (Future<Connection> conexao : conexoes) {
            distintas.add(conexao.get());
        }
        linhas.shutdown();
        assertEquals(1, distintas.size());
    }
}
