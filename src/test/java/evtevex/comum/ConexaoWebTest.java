package evtevex.comum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Conexão com o banco dos resultados na web (ConexaoWeb, banco rol_1 desta máquina): cada conexão guarda a sua
 * transação; o que uma gravou e ainda não arquivou não se perde quando outra arquiva ou anula a sua.
 */
class ConexaoWebTest {

    @Test
    void gravacaoPendenteSobreviveAoArquivoDeOutraConexao() throws Exception {
        ParametrosLocais.setParametro(ParametrosLocais.IP_BANCO_WEB, "127.0.0.1");
        ConexaoWeb gravando = new ConexaoWeb();
        ConexaoWeb outra = new ConexaoWeb();
        assertTrue(gravando.getConnected() && outra.getConnected(), gravando.getUltimoErro());
        Statement st = gravando.getStatement();
        try {
            gravando.executeUpdate(st, "insert into configuracao (cfg_codigo) values ('TESTECONEXAOWEB')");
            outra.anulaSQL();
            gravando.executeQuery(st, "select 1");
            ResultSet rs = gravando.executeQuery(st, "select count(*) from configuracao where cfg_codigo = 'TESTECONEXAOWEB'");
            rs.next();
            assertEquals(1, rs.getInt(1));
        } finally {
            gravando.anulaSQL();
            gravando.fecharStatement(st);
            gravando.shutdown();
            outra.shutdown();
        }
    }
}
