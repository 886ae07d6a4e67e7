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

/**
 * Has its own static connection and state, separate from ConexaoAplicativo. Commits and rollbacks
 * here never touch that class's transaction. On servers from 9.0 on, its sessions are tagged
 * (E-MAIL) in application_name.
 */
public class ConexaoEmail {

    private ConexaoEmail() {
    }
    private static String ultimoErro = "";
    private static boolean isConnected = false;
    private static String ultimoComando = "";
    private static Connection connection;
    /**
     * Set true by execute and executeUpdate after success, and cleared by arquivaSQL and anulaSQL.
     * executeQuery reads it before any rollback.
     */
    private static boolean isExecutandoTransacao = false;
    /**
     * When true, executeQuery rolls back after a read, but only while no writes are pending.
     */
    private static boolean isExecutarRollbackQuery = false;
    private static boolean isExecutarSleepAposSavepoint = false;
    /**
     * Milliseconds to pause after a savepoint, used only when both savepoint flags are on.
     */
    private static int tempoSleepAposSavepoint = 100; // em milissegundos.
    private static boolean isUtilizarSavepoints = false;
    /**
     * Uses the server_version_num format. For example, 90000 is 9.0.0 and 130004 is 13.4; anything
     * below 90000 skips the application name.
     */
    private static final int VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME = 90000;

    /**
     * Função responsavel por gerar uma nova conexão com o banco de dados.
     *
     * @return Instancia de conexão
     */
    private static synchronized Connection getInstancia() {
        // Each call opens a new physical connection. The copy of the field is overwritten below,
        // and the field is never assigned in this method.
        Connection c = null;
        if (connection != null) {
            c = connection;
        }
        try {
            c = DriverManager.getConnection(Variaveis.caminhoBanco, "thread", "SENHA_BANCO_PLACEHOLDER");
            // Auto-commit is off, so commands accumulate in an open transaction until a commit or
            // rollback.
            c.setAutoCommit(false);
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            isConnected = true;
            /**
             * Inicia o Applicaton Name da conexão em banco apenas a partir da versao 9.0.0
             *
             */
            Statement st = c.createStatement();
            Savepoint savepoint = null;
            // A failed query leaves a PostgreSQL transaction aborted. Rolling back to this
            // savepoint makes the connection usable again.
            if (isUtilizarSavepoints) {
                savepoint = st.getConnection().setSavepoint();

                try {
                    if (isExecutarSleepAposSavepoint) {
                        Thread.sleep(tempoSleepAposSavepoint);
                    }
                } catch (InterruptedException ex) {
                    // segue.
                }
            }
            try {
                ResultSet rsVersao = null;
                try {
                    rsVersao = st.executeQuery(" SELECT setting as versao FROM pg_settings WHERE name = 'server_version_num' ");
                    if (rsVersao.next() && rsVersao.getInt("versao") >= VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME) {
                        st.execute(" SET application_name TO 'Evtevex " + ConstantesGerais.NRVERSAO + " (E-MAIL)' ");
                        // SET is transactional in PostgreSQL. Committing makes the name persist
                        // for the session even if a later rollback happens.
                        st.getConnection().commit();
                    }
                } finally {
                    if (rsVersao != null) {
                        rsVersao.close();
                    }
                }
            } catch (Exception e) {
                // Failure here is swallowed. The connection is still returned, just without the
                // application name.
                if (isUtilizarSavepoints) {
                    st.getConnection().rollback(savepoint);
                }
            } finally {
                fecharStatement(st);
            }
            return c;
        } catch (SQLException sqlex) {
            // If DriverManager had already returned, c is the new connection; otherwise it is the
            // prior field value, possibly null.
            isConnected = false;
            ultimoErro = sqlex.toString();
        }

        return c;
    }

    /**
     * Retorna mensagem de erro da ultima tentativa de conexão com erro.
     *
     * @return String mensagem de erro.
     */
    public static String getUltimoErro() {
        return ultimoErro;
    }

    /**
     * Retorna se a aplicação está conectada com a base de dados.
     *
     * @return boolean conectado.
     */
    public static boolean getConnected() {
        return isConnected;
    }

    /**
     * Cria uma nova conexão com o banco de dados.
     *
     * @return Connection
     */
    public static Connection getConnection() {
        // Returns a connection separate from the shared one. The caller must close it, and
        // arquivaSQL and anulaSQL do not reach it.
        return getInstancia();
    }

    /**
     * Fecha a conexao atual.
     *
     * @return boolean conseguiu fechar a conexao.
     */
    public static boolean shutdown() {
        // The field is cleared only after a successful close. On failure it is kept and false is
        // returned.
        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (SQLException ex) {
                ultimoErro = ex.toString();
                return false;
            }
        }

        return true;
    }

    /**
     * Função de delegacao para o método conexão.createStatement() configurando-a como ResultSet.TYPE_SCROLL_INSENSITIVE e ResultSet.CONCUR_READ_ONLY
     *
     * @return Statement
     */
    public static Statement getStatement() {
        Statement result = null;
        try {
            // Opens the shared connection on first use. Returns null when that fails, with
            // ultimoErro set.
            if (connection == null) {
                connection = getInstancia();
            }
            if (connection != null) {
                // Scroll-insensitive and read-only, so results can be repositioned but not
                // updated.
                result = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
        }

        return result;
    }

    /**
     * Re-grava as alterações realizadas durante a execução de uma serie de comandos SQL em uma conexão.
     */
    public static void arquivaSQL() throws SQLException {
        if (connection == null) {
            connection = getInstancia();
        }
        // Commits all pending commands on the shared connection, from any caller.
        connection.commit();
        isExecutandoTransacao = false;
    }

    /**
     * Anula as alterações realizadas durante a execução de uma serie de comandos SQL.
     *
     * @throws SQLException capaz de capturar algum erro de conexão.
     */
    public static void anulaSQL() throws SQLException {
        if (connection == null) {
            connection = getInstancia();
        }
        connection.rollback();
        isExecutandoTransacao = false;
    }

    /**
     * Fecha o statement informado.
     *
     * @param st statement a ser fechado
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

    /**
     * Função de delegação para o método conexão.executeQuery(query.toString())
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static ResultSet executeQuery(Statement st, StringBuilder query) throws SQLException {
        // The String overload records it again under the class lock.
        setUltimoComando(query.toString());
        return executeQuery(st, query.toString());
    }

    /**
     * Função de delegação para o método conexão.executeQuery()
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static synchronized ResultSet executeQuery(Statement st, String query) throws SQLException {
        ResultSet res = null;
        // The ControlaTempoInativo counter is stopped for the database call and restarted only if
        // it was running.
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }

        Savepoint savepoint = null;
        if (isUtilizarSavepoints) {
            // Limits a failure to this statement. On SQLException it rolls back to here, keeps
            // earlier uncommitted work, then rethrows.
            savepoint = st.getConnection().setSavepoint();

            try {
                if (isExecutarSleepAposSavepoint) {
                    Thread.sleep(tempoSleepAposSavepoint);
                }
            } catch (InterruptedException ex) {
                // segue.
            }
        }
        try {
            setUltimoComando(query);
            res = st.executeQuery(query);
            if (isUtilizarSavepoints) {
                // Released after success so savepoints do not accumulate.
                st.getConnection().releaseSavepoint(savepoint);
            }
            // Ends the read transaction only when there are no pending writes to lose.
            if (!isExecutandoTransacao && isExecutarRollbackQuery) {
                st.getConnection().rollback();
            }
        } catch (SQLException e) {
            if (isUtilizarSavepoints) {
                st.getConnection().rollback(savepoint);
            }
            throw e;
        } finally {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
        return res;
    }

    /**
     * Função de delegação para o método conexão.execute(query.toString())
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static boolean execute(Statement st, StringBuilder query) throws SQLException {
        // These overloads default to Variaveis.filialPadrao with integration logging enabled.
        return execute(Variaveis.filialPadrao, st, query.toString(), false);
    }

    /**
     * Função de delegação para o método conexão.execute()
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static boolean execute(Statement st, String query) throws SQLException {
        return execute(Variaveis.filialPadrao, st, query, false);
    }

    /**
     * Função de delegação para o método conexão.execute(query.toString())
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static boolean execute(String filial, Statement st, StringBuilder query) throws SQLException {
        return execute(filial, st, query.toString(), false);
    }

    /**
     * Função de delegação para o método conexão.execute()
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static synchronized boolean execute(String filial, Statement st, String query, boolean ignorarIntegracao) throws SQLException {
        boolean res = false;
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        Savepoint savepoint = null;
        if (isUtilizarSavepoints) {
            savepoint = st.getConnection().setSavepoint();

            try {
                if (isExecutarSleepAposSavepoint) {
                    Thread.sleep(tempoSleepAposSavepoint);
                }
            } catch (InterruptedException ex) {
                // segue.
            }
        }
        try {
            setUltimoComando(query);
            res = st.execute(query);
            if (isUtilizarSavepoints) {
                st.getConnection().releaseSavepoint(savepoint);
            }
            // Records pending writes so executeQuery will not roll them back.
            isExecutandoTransacao = true;
        } catch (SQLException e) {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
            if (isUtilizarSavepoints) {
                st.getConnection().rollback(savepoint);
            }
            throw e;
        }
        // Runs after the savepoint is released. A failure in IntegracaoUtil is thrown without
        // undoing the command.
        try {
            if (!res && st.getUpdateCount() > 0 && !ignorarIntegracao) {
                if (IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
                    IntegracaoUtil.insereComandoLog(st, filial, filial, query);
                }
            }
        } finally {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
        return res;
    }

    /**
     * Função de delegação para o método conexão.executeUpdate(query)
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static int executeUpdate(Statement st, StringBuilder query) throws SQLException {
        return executeUpdate(Variaveis.filialPadrao, st, query.toString(), false);
    }

    /**
     * Função de delegação para o método conexão.executeUpdate()
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static int executeUpdate(String filial, Statement st, StringBuilder query) throws SQLException {
        return executeUpdate(filial, st, query.toString(), false);
    }

    /**
     * Função de delegação para o método conexão.executeUpdate()
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static synchronized int executeUpdate(String filial, Statement st, String query, boolean ignorarIntegracao) throws SQLException {
        int res = 0;
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        Savepoint savepoint = null;
        if (isUtilizarSavepoints) {
            savepoint = st.getConnection().setSavepoint();

            try {
                if (isExecutarSleepAposSavepoint) {
                    Thread.sleep(tempoSleepAposSavepoint);
                }
            } catch (InterruptedException ex) {
                // segue.
            }
        }
        try {
            setUltimoComando(query);
            res = st.executeUpdate(query);
            if (isUtilizarSavepoints) {
                st.getConnection().releaseSavepoint(savepoint);
            }
            isExecutandoTransacao = true;
        } catch (SQLException e) {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
            if (isUtilizarSavepoints) {
                st.getConnection().rollback(savepoint);
            }
            throw e;
        }
        // Logs only when at least one row changed; zero-row updates are not logged.
        try {
            if (res > 0 && !ignorarIntegracao) {
                if (IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
                    IntegracaoUtil.insereComandoLog(st, filial, filial, query);
                }
            }
        } finally {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
        return res;
    }

    public static PreparedStatement getPreparedStatement(String sql) {
        PreparedStatement result = null;
        try {
            if (connection == null) {
                connection = getInstancia();
            }
            // Recorded before preparing, so it shows the SQL even when preparation fails and null
            // is returned.
            setUltimoComando(sql);
            result = connection == null ? null : connection.prepareStatement(sql,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
        }

        return result;
    }

    public static boolean conectado() {
        return isConnected;
    }

    /**
     * The last SQL sent through this class, kept whether it succeeded or not.
     */
    public static final String getUltimoComando() {
        return ultimoComando;
    }

    private static void setUltimoComando(String ultimoComando) {
        ConexaoEmail.ultimoComando = ultimoComando;
    }

    /**
     * A call with exactly one Statement resolves to fecharStatement(Statement), which stores
     * errors in ultimoErro. This varargs form prints the stack trace instead. st is null only when
     * an explicit null array is passed.
     */
    public static void fecharStatement(Statement... st) {
        if (st != null) {
            try {
                for (Statement s : st) {
                    if(s != null)
                        s.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Null entries are skipped. Close errors are printed, not rethrown and not stored in
     * ultimoErro.
     */
    public static void fecharPreparedStatement(PreparedStatement... st) {
        if (st != null) {
            try {
                for (PreparedStatement s : st) {
                    if (s != null) {
                        s.close();
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * A null result set is ignored. A close failure is printed, not rethrown.
     */
    public static void fecharResultSet(ResultSet rs) {
        if (null != rs) {
            try {
                rs.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }
}
