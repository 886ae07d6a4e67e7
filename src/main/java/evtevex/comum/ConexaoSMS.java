/*
 * Keeps one PostgreSQL connection for the SMS side, held entirely in static members, and runs
 * queries, commands and updates on statements created from it. Each execution pauses the idle-time
 * control while it runs, records its SQL as the last command, and can wrap the statement in a
 * savepoint. execute and executeUpdate mark a transaction as pending and, when rows changed, log
 * the SQL for integration through IntegracaoUtil on the same statement. arquivaSQL and anulaSQL
 * commit or roll back the cached connection and clear the pending mark. The execution methods are
 * synchronized on the class, so calls from different threads run one at a time.
 */
package evtevex.comum;

import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

public class ConexaoSMS {

    /**
     * Text of the latest SQLException caught here; it is only overwritten, never cleared, so it
     * may describe an older failure.
     */
    private static String ultimoErro = "";
    private static boolean isConnected = false;
    /**
     * Set before each execution, so after a failure getUltimoComando returns the SQL that failed.
     */
    private static String ultimoComando = "";
    /**
     * The single cached connection shared by every caller; getStatement, getPreparedStatement,
     * arquivaSQL and anulaSQL open it lazily, and only a successful shutdown clears it.
     */
    private static Connection connection;
    /**
     * Static and shared: any execute or executeUpdate sets it, and arquivaSQL or anulaSQL clears
     * it; while it is true, executeQuery skips its optional rollback.
     */
    private static boolean isExecutandoTransacao = false;
    /**
     * With isUtilizarSavepoints on, each execution sets a savepoint first, releases it on success
     * and rolls back to it on SQLException; isExecutarSleepAposSavepoint adds a pause of
     * tempoSleepAposSavepoint milliseconds after the savepoint is set.
     */
    private static boolean isExecutarRollbackQuery = false;
    private static boolean isExecutarSleepAposSavepoint = false;
    private static int tempoSleepAposSavepoint = 100; // 100 milissegundos
    private static boolean isUtilizarSavepoints = false;
    // Versao minima do PostgreSQL (9.0) para executar o comando SET application_name
    private static final int VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME = 90000;

    private ConexaoSMS() {
    }

    /**
     * Opens and configures a new connection on every call, with auto-commit off and READ COMMITTED
     * isolation; on SQLException the error is recorded and isConnected becomes false.
     */
    private static synchronized Connection getInstancia() {
        Connection c = null;

        if (connection != null) {
            c = connection;
        }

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
                    // A server reporting e.g. 90600 passes the 90000 test and gets the label; an
                    // older server skips the SET.
                    ResultSet rsVersao = st.executeQuery(" SELECT setting as versao FROM pg_settings WHERE name = 'server_version_num' ");
                    if (rsVersao.next()) {
                        if (rsVersao.getInt("versao") >= VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME) {
                            st.execute(" SET application_name TO 'Evtevex " + ConstantesGerais.NRVERSAO + " (SMS)' ");
                            // The commit keeps the label and ends the transaction opened by the
                            // version query.
                            st.getConnection().commit();
                        }
                    }
                } catch (Exception e) {
                    // Failures of the labelling step are swallowed, so the connection is still
                    // returned.
                    if (isUtilizarSavepoints) st.getConnection().rollback(savepoint);
                } finally {
                    fecharStatement(st);
                }
            }
        } catch (SQLException sqlex) {
            isConnected = false;
            ultimoErro = sqlex.toString();
        }
        return c;
    }

    public static String getUltimoErro() {
        return ultimoErro;
    }

    public static boolean getConnected() {
        return isConnected;
    }

    /**
     * Each call opens a separate connection that is not cached, so shutdown, arquivaSQL and
     * anulaSQL never act on it.
     */
    public static Connection getConnection() {
        return getInstancia();
    }

    /**
     * Closes and clears only the cached connection; it returns true when there was nothing to
     * close.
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
        } else {
            return true;
        }
    }

    /**
     * Opens the cached connection on first use; on failure the error goes to ultimoErro and null
     * is returned, and because the field stays null the next call tries again.
     */
    public static Statement getStatement() {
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
     * Commits the shared connection no matter which statement did the work, so changes from every
     * caller are committed together.
     */
    public static void arquivaSQL() throws SQLException {
        if (connection == null) {
            connection = getInstancia();
        }
        connection.commit();
        isExecutandoTransacao = false;
    }

    /**
     * Rolls back all uncommitted work on the shared connection, including other callers' work, and
     * clears the pending mark; if the rollback throws, the mark stays set.
     */
    public static void anulaSQL() throws SQLException {
        if (connection == null) {
            connection = getInstancia();
        }
        connection.rollback();
        isExecutandoTransacao = false;
    }

    /**
     * Closes only the statement; unlike the offline class, it leaves uncommitted work on the
     * connection pending. A close failure is recorded, not thrown.
     */
    public static void fecharStatement(Statement st) {
        if (st != null) {
            try {
                st.close();
            } catch (SQLException ex) {
                ultimoErro = ex.toString();
            }
        }
    }

    public static ResultSet executeQuery(Statement st, StringBuilder sql) throws SQLException {
        // Also recorded by the String overload with the same text, so the value ends up unchanged.
        setUltimoComando(sql.toString());
        return executeQuery(st, sql.toString());
    }

    /**
     * Executa a consulta pausando o controle de tempo inativo e, se habilitado,
     * protegendo a execucao com um savepoint.
     * 
     * @param st
     * @param sql
     * @return
     * @throws SQLException 
     */
    public static synchronized ResultSet executeQuery(Statement st, String sql) throws SQLException {
        // =====[ INICIALIZACOES ] =====================================================================================
        // -----[01.01] Controla Tempo Inativo >>>------------------------------------------------------------------
        final boolean contando = ControlaTempoInativo.contando();
        // contando is captured first so the control is restarted only if it was running; the
        // SQLException handler and the normal end both restart it.
        if (contando) ControlaTempoInativo.parar();
        // <<<-----------------------------------------------------------------------------------------------------
        // =============================================================================================================
        ResultSet res = null;
        Savepoint savepoint = null;
        if (isUtilizarSavepoints) {
            savepoint = st.getConnection().setSavepoint();
            try { if (isExecutarSleepAposSavepoint) Thread.sleep(tempoSleepAposSavepoint); } catch (InterruptedException ex) { }
        }
        try {
            setUltimoComando(sql);
            res = st.executeQuery(sql);
            if (isUtilizarSavepoints) st.getConnection().releaseSavepoint(savepoint);
            // With isExecutarRollbackQuery on and no pending change, the query's read transaction
            // ends at once; pending changes from execute or executeUpdate are left alone.
            if (!isExecutandoTransacao && isExecutarRollbackQuery) {
                st.getConnection().rollback();
            }
        } catch (SQLException e) {
            // Restarted before the savepoint rollback, so a rollback that throws cannot leave the
            // control stopped.
            if (contando) ControlaTempoInativo.iniciar();
            if (isUtilizarSavepoints) st.getConnection().rollback(savepoint);
            throw e;
        }
        // =====[ POSICIONAMENTOS ] ====================================================================================        
        // -----[01] Controla Tempo Inativo >>>--------------------------------------------------------------------------
        if (contando) ControlaTempoInativo.iniciar();
        // <<<-----------------------------------------------------------------------------------------------------
        // =============================================================================================================
        return res;
    }

    /**
     * These convenience overloads use Variaveis.filialPadrao when no branch is given and never
     * skip the integration log.
     */
    public static boolean execute(Statement st, StringBuilder sql) throws SQLException {
        return execute(Variaveis.filialPadrao, st, sql.toString(), false);
    }

    public static boolean execute(Statement st, String sql) throws SQLException {
        return execute(Variaveis.filialPadrao, st, sql, false);
    }

    public static boolean execute(String filial, Statement st, StringBuilder sql) throws SQLException {
        return execute(filial, st, sql.toString(), false);
    }

    /**
     * Runs any SQL and marks the transaction pending even when the SQL only read data; commands
     * that changed rows are then logged for integration.
     */
    public static synchronized boolean execute(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        // =====[ INICIALIZACOES ] =====================================================================================
        // -----[01.01] Controla Tempo Inativo >>>------------------------------------------------------------------
        final boolean contando = ControlaTempoInativo.contando();
        if (contando) ControlaTempoInativo.parar();
        // <<<-----------------------------------------------------------------------------------------------------
        // =============================================================================================================        
        boolean res = false;
        Savepoint savepoint = null;
        if (isUtilizarSavepoints) {
            savepoint = st.getConnection().setSavepoint();
            try { if (isExecutarSleepAposSavepoint) Thread.sleep(tempoSleepAposSavepoint); } catch (InterruptedException ex) { }
        }
        try {
            setUltimoComando(sql);
            res = st.execute(sql);
            if (isUtilizarSavepoints) st.getConnection().releaseSavepoint(savepoint);
            // Set after any successful execute, including a SELECT, which holds off executeQuery's
            // optional rollback until a commit or rollback.
            isExecutandoTransacao = true;
        } catch (SQLException e) {
            if (contando) ControlaTempoInativo.iniciar();
            if (isUtilizarSavepoints) st.getConnection().rollback(savepoint);
            throw e;
        }
        // st.execute returns false for a command that changed rows, so such a command is logged
        // for integration when it changed any. The log call receives the same statement, and
        // passing ignorarIntegracao as true skips it.
        try {
            if (!res && st.getUpdateCount() > 0 && !ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
                IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
            }
        } catch (SQLException e) {
            // At this point the command is already applied, with no savepoint to undo it, so the
            // caller decides with arquivaSQL or anulaSQL whether to keep it.
            if (contando) ControlaTempoInativo.iniciar();
            throw e;
        }
        // =====[ POSICIONAMENTOS ] ====================================================================================        
        // -----[01] Controla Tempo Inativo >>>--------------------------------------------------------------------------
        if (contando) ControlaTempoInativo.iniciar();
        // <<<-----------------------------------------------------------------------------------------------------
        // =============================================================================================================
        return res;
    }

    /**
     * These convenience overloads use Variaveis.filialPadrao when no branch is given and never
     * skip the integration log.
     */
    public static int executeUpdate(Statement st, StringBuilder sql) throws SQLException {
        return executeUpdate(Variaveis.filialPadrao, st, sql.toString(), false);
    }

    public static int executeUpdate(String filial, Statement st, StringBuilder sql) throws SQLException {
        return executeUpdate(filial, st, sql.toString(), false);
    }

    /**
     * Executa a atualizacao pausando o controle de tempo inativo e, se habilitado,
     * protegendo a execucao com um savepoint. Registra o comando para integracao
     * quando alguma linha foi afetada.
     * 
     * @param filial
     * @param st
     * @param sql
     * @return
     * @throws SQLException 
     */
    public static synchronized int executeUpdate(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        // =====[ INICIALIZACOES ] =====================================================================================
        // -----[01.01] Controla Tempo Inativo >>>------------------------------------------------------------------
        final boolean contando = ControlaTempoInativo.contando();
        if (contando) ControlaTempoInativo.parar();
        // <<<-----------------------------------------------------------------------------------------------------
        // =============================================================================================================                
        int res = 0;
        Savepoint savepoint = null;
        if (isUtilizarSavepoints) {
            savepoint = st.getConnection().setSavepoint();
            try { if (isExecutarSleepAposSavepoint) Thread.sleep(tempoSleepAposSavepoint); } catch (InterruptedException ex) { }
        }
        try {
            setUltimoComando(sql);
            res = st.executeUpdate(sql);
            if (isUtilizarSavepoints) st.getConnection().releaseSavepoint(savepoint);
            // Set before logging, so a failed log write still leaves the change marked pending.
            isExecutandoTransacao = true;
        } catch (SQLException e) {
            if (contando) ControlaTempoInativo.iniciar();
            if (isUtilizarSavepoints) st.getConnection().rollback(savepoint);
            throw e;
        }
        // =====[ POSICIONAMENTOS ] ====================================================================================
        try {
            // res is the row count: an UPDATE that changes 3 rows gives 3 and is logged when the
            // branch integrates and ignorarIntegracao is false; 0 rows, or a statement that
            // returns nothing, gives 0 and is not logged.
            if (res > 0 && !ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
                // The branch is passed twice, and the log insert runs on the same statement that
                // made the change.
                IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
            }
        } catch (SQLException e) {
            if (contando) ControlaTempoInativo.iniciar();
            throw e;
        }
        // -----[01] Controla Tempo Inativo >>>--------------------------------------------------------------------------
        if (contando) ControlaTempoInativo.iniciar();
        // <<<-----------------------------------------------------------------------------------------------------
        // =============================================================================================================
        return res;
    }

    /**
     * The SQL is recorded as the last command before preparing, even when preparing fails or no
     * connection can be opened; in those cases null is returned and the error is kept in
     * ultimoErro.
     */
    public static PreparedStatement getPreparedStatement(String sql) {
        try {
            if (connection == null) {
                connection = getInstancia();
            }
            setUltimoComando(sql);
            return connection == null ? null : connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
        }
        return null;
    }

    public static boolean conectado() {
        // Same flag as getConnected; it reflects only the latest connection attempt, not whether
        // the cached connection is still open.
        return isConnected;
    }

    /**
     * @return the ultimoComando
     */
    public static final String getUltimoComando() {
        return ultimoComando;
    }

    /**
     * @param ultimoComando the ultimoComando to set
     */
    private static void setUltimoComando(String ultimoComando) {
        ConexaoSMS.ultimoComando = ultimoComando;
    }
}
