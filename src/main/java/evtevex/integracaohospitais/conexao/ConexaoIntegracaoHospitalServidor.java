/*
 * Manages a single static Oracle connection that the caller configures with a full JDBC URL, with
 * autocommit off. transacaoAberta controls what happens after reads: executeUpdate and
 * abrirTransacao set it, and while it is set the executeQuery helpers leave the transaction alone.
 * While it is clear, they roll back after each read. arquivaSQL commits and anulaSQL rolls back,
 * and both clear the flag, so the expected order is updates, then reads, then one of those two.
 * Failures outside the transaction calls are recorded in ultimoErro.
 */
package evtevex.integracaohospitais.conexao;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Provê conectividade com o banco de dados
 */
public class ConexaoIntegracaoHospitalServidor {

    private static String ultimoErro = "";
    /**
     * Set only by a successful configuration and cleared by a failed one or by shutdown.
     */
    private static boolean isConnected = false;
    /**
     * While true, queries do not roll back, so uncommitted updates remain visible to later reads
     * on this connection until arquivaSQL or anulaSQL runs.
     */
    private static boolean transacaoAberta = false;
    private static Connection connection;

    static {
        try {
            Class.forName("oracle.jdbc.OracleDriver");
        } catch (ClassNotFoundException cnfex) {
            isConnected = false;
            ultimoErro = cnfex.toString();
            cnfex.printStackTrace();
        }
    }

    /**
     * Failures are not thrown; they leave isConnected false and record ultimoErro. The proxy
     * dialog has no parent window.
     */
    public static void configuraConexaoIntegracaoHospitalServidor(String url, String user, String password) {
        try {
            Authenticator.setDefault(new Authenticator() {

                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    TTextField textUsuario = new TTextField(30, TTextField.TEXTO);
                    JPasswordField passSenha = new JPasswordField();
                    if (JOptionPane.showConfirmDialog(null, new Object[]{
                        textUsuario, passSenha
                    }, "Autenticação de proxy:", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                        return new PasswordAuthentication(textUsuario.getText(), passSenha.getPassword());
                    }
                    return null;
                }
            });

            // autocommit off means every executeUpdate stays pending until arquivaSQL.
            connection = DriverManager.getConnection(url, user, password);
            connection.setAutoCommit(false);
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            isConnected = true;
        } catch (Exception e) {
            isConnected = false;
            ultimoErro = e.toString();
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    public static String getUltimoErro() {
        return ultimoErro;
    }

    public static boolean getConnected() {
        return isConnected;
    }

    public static Connection getConnection() {
        return connection;
    }

    public static boolean shutdown() {
        if (connection != null) {
            try {
                connection.close();
                connection = null;
                isConnected = false;
                return true;
            } catch (SQLException ex) {
                ultimoErro = ex.toString();
                return false;
            }
        }
        return true;
    }

    public static Statement getStatement() {
        try {
            if (connection == null) {
                throw new Exception("Conexão não estabelecida");
            }
            return ConexaoIntegracaoHospitalServidor.connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (Exception ex) {
            ultimoErro = ex.toString();
            return null;
        }
    }

    /**
     * Ends the pending transaction and lets later queries go back to rolling back after each read.
     */
    public static void arquivaSQL() throws SQLException {
        connection.commit();
        transacaoAberta = false;
    }

    /**
     * Discards every update since the last commit or rollback.
     */
    public static void anulaSQL() throws SQLException {
        connection.rollback();
        transacaoAberta = false;
    }

    public static void fecharStatement(Statement... st) {
        if (st != null) {
            try {
                for (Statement s : st) {
                    s.close();
                }
            } catch (SQLException ex) {
                ultimoErro = ex.toString();
            }
        }
    }

    public static void fecharStatement(PreparedStatement... st) {
        if (st != null) {
            try {
                for (PreparedStatement s : st) {
                    s.close();
                }
            } catch (SQLException ex) {
                ultimoErro = ex.toString();
            }
        }
    }

    public static ResultSet executeQuery(Statement st, StringBuilder sql) throws SQLException {
        // When no transaction is open, the String overload has already rolled back, so the
        // rollback here runs a second time on a connection with nothing pending.
        ResultSet rs = executeQuery(st, sql.toString());
        if (!transacaoAberta) {
            anulaSQL();
        }
        return rs;
    }

    public static ResultSet executeQuery(Statement st, String sql) throws SQLException {
        if (st == null) {
            throw new SQLException("Statement NULL.");
        }
        if (Funcoes.textoVazio(sql)) {
            throw new SQLException("SQL vazio ou NULL.");
        }
        if (st != null) {
            ResultSet res = st.executeQuery(sql);
            // For example, executeUpdate followed by executeQuery keeps the update pending. A
            // query with no earlier update is followed by rollback.
            if (!transacaoAberta) {
                anulaSQL();
            }
            return res;
        }
        return null;
    }

    public static ResultSet executeQuery(PreparedStatement pst) throws SQLException {
        // A null pst throws NullPointerException here, because there is no explicit check.
        ResultSet res = pst.executeQuery();
        if (!transacaoAberta) {
            anulaSQL();
        }
        return res;
    }

    public static int executeUpdate(Statement st, StringBuilder sql) throws SQLException {
        // The flag is set only after the update succeeds; if executeUpdate throws, transacaoAberta
        // keeps its previous value.
        int qtde = st.executeUpdate(sql.toString());
        abrirTransacao();
        return qtde;
    }

    public static int executeUpdate(Statement st, String sql) throws SQLException {
        int qtde = st.executeUpdate(sql);
        abrirTransacao();
        return qtde;
    }

    public static PreparedStatement getPreparedStatement(String sql) {
        try {
            return ConexaoIntegracaoHospitalServidor.connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
            return null;
        }
    }

    /**
     * Can be called before a series of reads to stop them from rolling back, but only arquivaSQL
     * or anulaSQL clears the flag again.
     */
    public static void abrirTransacao() {
        ConexaoIntegracaoHospitalServidor.transacaoAberta = true;
    }
}
