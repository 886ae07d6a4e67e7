package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.util.DBUtil;

import java.lang.reflect.Method;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Filial nova: as sequências que a tela cria ao salvar são as que a exclusão apaga (a do histórico também, que o
 * cadastro de históricos usa por filial).
 */
class FilialTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void filialCriadaPelaTelaPodeSerExcluida() throws Exception {
        BancoLocal.conectar();
        Filial tela = new Filial();
        Statement st = Conexao.getStatement();
        try {
            metodo("criaSequencias").invoke(tela, st, "98");
            assertEquals("1", DBUtil.getSequencia(st, "historicos", "98"));
            metodo("removeSequencias").invoke(tela, st, "98");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    private static Method metodo(String nome) throws Exception {
        Method m = Filial.class.getDeclaredMethod(nome, Statement.class, String.class);
        m.setAccessible(true);
        return m;
    }
}
