/*
 * Holds one JDBC connection for the messages package. It is opened to the configured database path
 * under a fixed user, with auto-commit off and read-committed isolation. Callers connect, take
 * statements, run updates through executar, then commit or roll back, and finally close.
 */
package evtevex.mensagens;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

class ConexaoBanco {
   private static final String PASSWORD = "<DB_PASSWORD>";

   private Connection connection = null;

   public ConexaoBanco() {
      super();
   }

   public void conectar() throws SQLException {
      connection =
         DriverManager.getConnection(Variaveis.caminhoBanco +
                                     "?applicationName=verificamensagens", "thread",
                                     PASSWORD);
      // With auto-commit off, nothing is persisted until arquivaSQL commits it.
      connection.setAutoCommit(false);
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
   }

   public Statement getStatement() throws SQLException {
      return connection.createStatement();
   }

   public void arquivaSQL() throws SQLException {
      // Commit and rollback do nothing when there is no connection or it is closed.
      if ( (connection != null) && !connection.isClosed()) {
         connection.commit();
      }
   }

   public void anulaSQL() throws SQLException {
      if ( (connection != null) && !connection.isClosed()) {
         connection.rollback();
      }
   }

   /**
    * Returns the executeUpdate row count. Unless ignorarIntegracao is set, the SQL text is also
    * logged for integration, through the same statement and so in the same transaction, when the
    * branch is marked for integration.
    */
   public int executar(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
      int retorno = st.executeUpdate(sql);
      if (ignorarIntegracao)
        return retorno;
      if (IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
        IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
      }
      return retorno;
   }

   public void fechar() {
      if (connection != null) {
         try {
            connection.close();
            // The field is cleared only when close succeeds.
            connection = null;
         }
         catch (SQLException ex) {
            ex.printStackTrace();
         }
      }
   }
}
