/*
 * Manages a single static PostgreSQL connection for the hospital integration. configuraConexao
 * reads the address, database and credentials from the xmlHospital local parameter and opens the
 * connection with autocommit off, so it must run before the statement helpers. Statements are
 * scroll-insensitive and read-only, and each executeQuery rolls back after running so that every
 * read ends its transaction. Failures are mostly recorded in ultimoErro instead of being thrown.
 */
package evtevex.integracaohospitais.conexao;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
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

public class ConexaoIntegracaoHospitalCliente {

    /**
     * Overwritten by each recorded failure and never cleared, so it may describe an older error.
     */
    private static String ultimoErro = "";
    private static Connection connection;

    static {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException cnfex) {
            ultimoErro = cnfex.toString();
            cnfex.printStackTrace();
        }
    }

    public static boolean configuraConexao() {
        // Returns early whenever a reference is held, without checking whether that connection is
        // still open.
        if (getConnected()) {
            return true;
        }
        try {
            // Installs a JVM-wide default Authenticator. When a proxy asks for credentials, it
            // shows a username and password dialog over the Laboratorio window; Cancel returns
            // null.
            Authenticator.setDefault(new Authenticator() {

                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    TTextField textUsuario = new TTextField(30, TTextField.TEXTO);
                    JPasswordField passSenha = new JPasswordField();
                    if (JOptionPane.showConfirmDialog(Laboratorio.getInstancia(), new Object[]{
                        textUsuario, passSenha
                    }, "Autenticação de proxy:", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                        return new PasswordAuthentication(textUsuario.getText(), passSenha.getPassword());
                    }
                    return null;
                }
            });

            // A missing or empty parameter returns false without updating ultimoErro.
            String xml = ParametrosLocais.getParametro("xmlHospital");
            if (xml == null || Funcoes.textoVazio(xml)) {
                return false;
            }
            String ip = StringUtil.getValor(xml, "IpBD");
            String porta = StringUtil.getValor(xml, "PortaBD");
            String db = StringUtil.getValor(xml, "NomeBD");
            String user = StringUtil.getValor(xml, "UsuarioConexao");
            String password = StringUtil.getValor(xml, "SenhaConexao");
            // Each of the five tags must be present and non-empty; otherwise the method returns
            // false before connecting.
            if (ip == null || porta == null || db == null || user == null || password == null) {
                return false;
            }
            if (Funcoes.textoVazio(ip) || Funcoes.textoVazio(porta) || Funcoes.textoVazio(db) || Funcoes.textoVazio(user) || Funcoes.textoVazio(password)) {
                return false;
            }
            connection = DriverManager.getConnection("jdbc:postgresql://" + ip + ":" + porta + "/" + db, user, password);
            // With autocommit off, even a read opens a transaction. The executeQuery helpers end
            // it with rollback.
            connection.setAutoCommit(false);
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            return connection != null;
        } catch (Exception e) {
            ultimoErro = e.toString();
            System.out.println(e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null or any number other than 1 gives false, and "1" gives true. Non-numeric text throws
     * NumberFormatException.
     */
    public static boolean numericToBoolean(String s) {
        if (s == null) {
            return false;
        }
        return (Integer.parseInt(s) == 1);
    }

    public static String getUltimoErro() {
        return ultimoErro;
    }

    /**
     * Only tests whether a reference is held.
     */
    public static boolean getConnected() {
        return (connection != null);
    }

    public static Connection getConnection() {
        return connection;
    }

    /**
     * Returns true when there is nothing to close. If close fails, the reference is kept and false
     * is returned.
     */
    public static boolean shutdown() {
        if (connection != null) {
            try {
                connection.close();
                connection = null;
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
            return ConexaoIntegracaoHospitalCliente.connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (Exception ex) {
            ultimoErro = ex.toString();
            return null;
        }
    }

    /**
     * Closing stops at the first SQLException, so statements after it in the arguments stay open.
     */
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
        return executeQuery(st, sql.toString());
    }

    public static ResultSet executeQuery(Statement st, String sql) throws SQLException {
        if (st == null) {
            throw new SQLException("Statement NULL.");
        }
        if (Funcoes.textoVazio(sql)) {
            throw new SQLException("SQL vazio ou NULL.");
        }
        if (st != null) {
            // The query runs first and then the transaction it opened is rolled back; the
            // ResultSet is returned as the driver leaves it.
            ResultSet res = st.executeQuery(sql);
            st.getConnection().rollback();
            return res;
        }
        return null;
    }

    public static ResultSet executeQuery(PreparedStatement pst) throws SQLException {
        if (pst == null) {
            throw new SQLException("PreparedStatement NULL.");
        }
        if (pst != null) {
            ResultSet res = pst.executeQuery();
            pst.getConnection().rollback();
            return res;
        }
        return null;
    }

    /**
     * Needs configuraConexao to have set connection first. Only an SQLException is turned into
     * null and ultimoErro.
     */
    public static PreparedStatement getPreparedStatement(String sql) {
        try {
            return ConexaoIntegracaoHospitalCliente.connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
            return null;
        }
    }
}
