package evtevex;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Banco local dos testes (scripts/banco-local.sh), com as tabelas do esquema. Tudo roda na transação aberta da
 * Conexao, sem arquivar: desfazer() anula o que o teste criou e gravou.
 */
public final class BancoLocal {

    // "sequence nome", na ordem de criação
    private static final List<String> criados = new ArrayList<String>();

    private BancoLocal() {
    }

    /**
     * Aponta a Conexao para o banco local, com as tabelas do esquema evtevex.sql.
     */
    public static void conectar() {
        Variaveis.caminhoBanco = "jdbc:postgresql://127.0.0.1/evtevex";
    }

    public static void sequencia(String nome, String opcoes) throws SQLException {
        executar("create sequence " + nome + " " + opcoes);
        criados.add("sequence " + nome);
    }

    public static void executar(String... comandos) throws SQLException {
        conectar();
        Statement st = Conexao.getStatement();
        if (st == null) {
            throw new SQLException("Sem conexão com o banco local: " + Conexao.getUltimoErro());
        }
        try {
            for (String comando : comandos) {
                st.execute(comando);
            }
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * A primeira coluna da primeira linha da consulta, como texto.
     */
    public static String valor(String sql) throws SQLException {
        conectar();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            rs.next();
            return rs.getString(1);
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Anula a transação; apaga o que ainda reste dos objetos criados (só estes) e arquiva.
     */
    public static void desfazer() throws SQLException {
        Conexao.anulaSQL();
        for (int i = criados.size() - 1; i >= 0; i--) {
            String[] objeto = criados.get(i).split(" ");
            executar("drop " + objeto[0] + " if exists " + objeto[1]);
        }
        criados.clear();
        Conexao.arquivaSQL();
    }
}
