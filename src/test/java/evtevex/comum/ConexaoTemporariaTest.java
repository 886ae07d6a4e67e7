package evtevex.comum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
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

    /**
     * O insert que uma linha de fundo grava por execute (a contrassenha de ContrasSenhaRequisicaoDao) vai para o log
     * da integração da filial que integra, como o update que depois o altera pela Conexao.
     */
    @Test
    void insertPorExecuteVaiParaOLogDaIntegracao() throws Exception {
        BancoLocal.conectar();
        Statement st = ConexaoTemporaria.getStatement();
        try {
            st.executeUpdate("update filiais_postocoleta set fil_integrar = true where fil_codigo = 1");
            String comando = "insert into contrassenharequisicao (fil_codigo, cse_codigo, usr_codigo) values (1, 987654, 'admin')";
            ConexaoTemporaria.execute("1", st, comando, false);
            ResultSet rs = st.executeQuery("select count(*) from logoffline where fil_coddestino = 1 and off_operacao like '%987654%'");
            rs.next();
            assertEquals(1, rs.getInt(1));
        } finally {
            ConexaoTemporaria.anulaSQL();
            ConexaoTemporaria.fecharStatement(st);
        }
    }
}
