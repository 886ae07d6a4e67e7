/*
 * Wraps one JDBC connection opened with auto-commit off and READ_COMMITTED isolation. Callers take
 * statements from it, run SQL, and end the transaction with arquivaSQL (commit) or anulaSQL
 * (rollback), then call shutdown. The execute and executeUpdate variants also record each run
 * command through IntegracaoUtil when the branch is marked for integration. The log insert goes
 * through the same statement, so it joins the same transaction.
 */
package evtevex.apoio.servidorws;

import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Conexao {

  private boolean isConnected = false;
  private Connection connection;

  public Conexao(String caminhoBanco) {
    try {
      // User comes from the system property usuarioBanco (default "thread") and password from
      // senhaBanco.
      connection = DriverManager.getConnection(caminhoBanco, System.getProperty("usuarioBanco", "thread"), System.getProperty("senhaBanco"));

      // With auto-commit off, nothing is persisted until arquivaSQL is called.
      connection.setAutoCommit(false);
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      isConnected = true;
    }
    catch (SQLException sqlex) {
      // On failure the connection stays null; callers should check getConnected before using this
      // object.
      isConnected = false;
      sqlex.printStackTrace();
    }
  }

  public boolean getConnected() {
    return isConnected;
  }

  public Connection getConnection() {
    return connection;
  }

  /**
   * Nulling the field makes a second call return true without touching the driver; false means
   * close itself failed.
   */
  public boolean shutdown() {
    if (connection != null) {
      try {
        connection.close();
        connection = null;
        return true;
      }
      catch (SQLException ex) {
        return false;
      }
    }
    else {
      return true;
    }
  }

  public Statement getStatement() {
    try {
      // Scrollable and read-only, so result sets can be repositioned but not updated. Returns null
      // if creation fails.
      return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }
    catch (SQLException ex) {
      return null;
    }
  }

  public void arquivaSQL() throws SQLException {
    connection.commit();
  }

  public void anulaSQL() throws SQLException {
    connection.rollback();
  }

  public void fecharStatement(Statement st) {
    try {
      if (st != null) {
        st.close();
      }
    }
    catch (SQLException e) {
    }
  }

  public ResultSet executeQuery(Statement st, StringBuilder sql) throws SQLException {
    return executeQuery(st, sql.toString());
  }


  public ResultSet executeQuery(Statement st, String sql) throws SQLException {
    return st.executeQuery(sql);
  }

  public ResultSet executeQuery(PreparedStatement pst) throws SQLException {
    return pst.executeQuery();
  }

  public boolean execute(String codigoFilial, Statement st, StringBuilder sql) throws SQLException {
    return execute(codigoFilial, st, sql.toString());
  }

  public boolean execute(int codigoFilial, Statement st, StringBuilder sql) throws SQLException {
    return execute(codigoFilial, st, sql.toString());
  }

  public boolean execute(String codigoFilial, Statement st, String sql) throws SQLException {
    return execute(codigoFilial, st, sql, false);
  }

  /**
   * int branch codes are turned into text before the shared path runs.
   */
  public boolean execute(int codigoFilial, Statement st, String sql) throws SQLException {
    return execute(String.valueOf(codigoFilial), st, sql, false);
  }

  /**
   * The command always runs first. It is logged only when ignorarIntegracao is false and the
   * branch qualifies, whatever execute returns.
   */
  public boolean execute(String codigoFilial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
    boolean res = st.execute(sql);
    if (!ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, codigoFilial)) {
      IntegracaoUtil.insereComandoLog(st, codigoFilial, codigoFilial, sql);
    }
    return res;
  }

  public int executeUpdate(String filial, Statement st, StringBuilder sql) throws SQLException {
    return executeUpdate(filial, st, sql.toString());
  }

  public int executeUpdate(String filial, Statement st, String sql) throws SQLException {
    return executeUpdate(filial, st, sql, false);
  }

  public int executeUpdate(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
    int res = st.executeUpdate(sql);
    // Unlike execute, logging also requires at least one affected row. An UPDATE matching nothing
    // is never recorded.
    if (res > 0 && !ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
      IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
    }
    return res;
  }

  public PreparedStatement getPreparedStatement(String sql) {
    try {
      // Same scroll and read-only settings as getStatement; returns null on failure.
      return connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }
    catch (SQLException ex) {
      return null;
    }
  }
}
