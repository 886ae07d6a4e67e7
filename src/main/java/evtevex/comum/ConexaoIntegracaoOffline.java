/*
 * Opens PostgreSQL connections for a given branch (filial) with auto-commit off and READ COMMITTED
 * isolation, labels each session through application_name, and runs queries and updates on a
 * cached per-instance connection. getStatement and getPreparedStatement open that cached
 * connection on first use. executeUpdate marks a transaction as pending, and arquivaSQL or
 * anulaSQL commit or roll it back and clear the mark; executeQuery checks the mark before its
 * optional rollback. The last error text and the connected flag are static, so every instance
 * shares them.
 */
package evtevex.comum;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

public class ConexaoIntegracaoOffline {

    /**
     * Holds the toString of the latest SQLException caught by any instance; it is only ever
     * overwritten, never cleared on success, so it may describe an older failure.
     */
    private static String ultimoErro = "";
    /**
     * Static, so one instance failing to connect changes what getConnected and conectado report
     * for every other instance.
     */
    private static boolean isConnected = false;
    private Connection connection;
    private String filial = "";
    /**
     * True from a successful executeUpdate until arquivaSQL or anulaSQL; while it is true,
     * executeQuery skips its rollback so pending changes survive.
     */
    private boolean isExecutandoTransacao = false;
    /**
     * Switches read by getInstancia, executeQuery and executeUpdate: with isUtilizarSavepoints on,
     * each statement runs after a savepoint that is released on success and rolled back to on
     * failure, optionally after a pause of tempoSleepAposSavepoint milliseconds.
     */
    private static boolean isExecutarRollbackQuery = false;
    private static boolean isExecutarSleepAposSavepoint = false;
    private static int tempoSleepAposSavepoint = 100; // 100 milissegundos
    private static boolean isUtilizarSavepoints = false;
    // Versao minima do PostgreSQL (9.0) para executar o comando SET application_name
    private static final int VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME = 90000;

    public ConexaoIntegracaoOffline(String filial) {
        connection = null;
        this.filial = filial;
    }

    /**
     * Opens a new connection on every call and does not reuse the cached field; on SQLException
     * the error is recorded and isConnected becomes false, and c is still returned if
     * DriverManager had already opened it.
     */
    private synchronized Connection getInstancia() {
        Connection c = null;
        try {
            c = DriverManager.getConnection(Variaveis.caminhoBanco, "thread", "<DB_PASSWORD>");
            c.setAutoCommit(false);
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            isConnected = true;
            Statement st = c.createStatement();
            
            // ===== IDENTIFICA A CONEXAO NO BANCO (application_name); ERROS SAO IGNORADOS =====
            {
                Savepoint savepoint = null;
                if (isUtilizarSavepoints) {
                    savepoint = st.getConnection().setSavepoint();
                    try { if (isExecutarSleepAposSavepoint) Thread.sleep(tempoSleepAposSavepoint); } catch (InterruptedException ex) { }
                }
                try {
                    // server_version_num is an integer such as 90600 for 9.6, which passes the
                    // 90000 test; a server reporting 80400 skips the SET.
                    ResultSet rsVersao = st.executeQuery(" SELECT setting as versao FROM pg_settings WHERE name = 'server_version_num' ");
                    if (rsVersao.next()) {
                        if (rsVersao.getInt("versao") >= VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME) {
                            // Single quotes in the branch are doubled so the literal stays intact,
                            // e.g. a'b becomes a''b; a null branch is written as the text null.
                            st.execute(" SET application_name TO 'Evtevex " + ConstantesGerais.NRVERSAO + " (INT. OFF. - Filial:" + String.valueOf(filial).replace("'", "''") + ")' ");
                            // Committed because the rollback inside fecharStatement would
                            // otherwise undo the SET along with the open transaction.
                            st.getConnection().commit();
                        }
                    }
                } catch (Exception e) {
                    // Any failure of the labelling step is swallowed so the connection is still
                    // returned; the savepoint rollback happens only when savepoints are enabled.
                    if (isUtilizarSavepoints) st.getConnection().rollback(savepoint);
                } finally {
                    // fecharStatement also rolls back the connection, so the new connection comes
                    // back with no open transaction.
                    fecharStatement(st);
                }                                                
            }            
        } catch (SQLException sqlex) {
            isConnected = false;
            ultimoErro = sqlex.toString();
        }
        return c;
    }

    public String getUltimoErro() {
        return ultimoErro;
    }

    public boolean getConnected() {
        return isConnected;
    }

    /**
     * Returns a fresh connection on each call, not the cached one, so shutdown never closes it.
     */
    public Connection getConnection() {
        return getInstancia();
    }

    /**
     * Closes and clears only the cached connection; it also returns true when there was nothing to
     * close.
     */
    public boolean shutdown() {
        if (connection != null) {
            try {
                connection.close();
                connection = null;
                return true;
            } catch (SQLException ex) {
                ultimoErro = ex.toString();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Opens and caches the connection lazily; when opening or creating the scrollable read-only
     * statement fails, the error goes to ultimoErro and null is returned.
     */
    public Statement getStatement() {
        try {
            if (connection == null) {
                connection = getInstancia();
            }
            return connection == null ? null : connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
        }
        return null;

    }

    /**
     * Clears the pending mark even when st is null; if the commit throws, the mark stays set.
     */
    public void arquivaSQL(Statement st) throws SQLException {
        if (st != null) {
            if (st.getConnection() != null) {
                st.getConnection().commit();
            }
        }
        isExecutandoTransacao = false;
    }

    /**
     * Same flow as arquivaSQL but with a rollback; a rollback that throws leaves the pending mark
     * set.
     */
    public void anulaSQL(Statement st) throws SQLException {
        if (st != null) {
            if (st.getConnection() != null) {
                st.getConnection().rollback();
            }
        }
        isExecutandoTransacao = false;
    }

    /**
     * Rolls back any uncommitted work on the statement's connection before closing, so callers
     * must call arquivaSQL first to keep their changes; failures are recorded in ultimoErro, not
     * thrown.
     */
    public static void fecharStatement(Statement st) {

        if (st != null) {
            try {
                st.getConnection().rollback();
                st.close();
            } catch (SQLException ex) {
                ultimoErro = ex.toString();
            }
        }
    }

    public ResultSet executeQuery(Statement st, StringBuilder sql) throws SQLException {
        return executeQuery(st, sql.toString());
    }

    /**
     * Synchronized per instance. When isExecutarRollbackQuery is on and no update is pending, the
     * read transaction is rolled back right after the query.
     */
    public synchronized ResultSet executeQuery(Statement st, String sql) throws SQLException {

        ResultSet res = null;
        Savepoint savepoint = null;
        if (isUtilizarSavepoints) {
            savepoint = st.getConnection().setSavepoint();
            try { if (isExecutarSleepAposSavepoint) Thread.sleep(tempoSleepAposSavepoint); } catch (InterruptedException ex) { }
        }
        try {
            res = st.executeQuery(sql);
            if (isUtilizarSavepoints) st.getConnection().releaseSavepoint(savepoint);
            if (!isExecutandoTransacao && isExecutarRollbackQuery) {
                st.getConnection().rollback();
            }
        } catch (SQLException e) {
            // Rolling back to the savepoint undoes only this statement and keeps earlier work in
            // the transaction before the exception is rethrown.
            if (isUtilizarSavepoints) st.getConnection().rollback(savepoint);
            throw e;
        }
        return res;
    }

    public int executeUpdate(Statement st, StringBuilder sql) throws SQLException {
        return executeUpdate(Variaveis.filialPadrao, st, sql.toString(), false);
    }

    public int executeUpdate(String filial, Statement st, StringBuilder sql) throws SQLException {
        return executeUpdate(filial, st, sql.toString(), false);
    }

    /**
     * Same savepoint handling as executeQuery; on success the transaction is marked pending so
     * later queries do not roll the change back before arquivaSQL.
     */
    public synchronized int executeUpdate(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {

        int res = 0;
        Savepoint savepoint = null;
        if (isUtilizarSavepoints) {
            savepoint = st.getConnection().setSavepoint();
            try { if (isExecutarSleepAposSavepoint) Thread.sleep(tempoSleepAposSavepoint); } catch (InterruptedException ex) { }
        }
        try {
            res = st.executeUpdate(sql);
            if (isUtilizarSavepoints) st.getConnection().releaseSavepoint(savepoint);
            isExecutandoTransacao = true;
        } catch (SQLException e) {
            if (isUtilizarSavepoints) st.getConnection().rollback(savepoint);
            throw e;
        }
        return res;
    }

    /**
     * Same lazy connection caching and error handling as getStatement, but it returns a
     * precompiled statement.
     */
    public PreparedStatement getPreparedStatement(String sql) {
        try {
            if (connection == null) {
                connection = getInstancia();
            }
            return connection == null ? null : connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
        }
        return null;
    }

    public static boolean conectado() {
        return isConnected;
    }
}
