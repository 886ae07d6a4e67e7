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
 * Holds one static connection shared by getStatement, getPreparedStatement, arquivaSQL and
 * anulaSQL. Every caller in the process therefore shares the same open transaction on it.
 * getConnection is the exception: it hands out a separate connection on each call.
 */
public class ConexaoAplicativo {

    private ConexaoAplicativo() {
    }
    private static String ultimoErro = "";
    private static boolean isConnected = false;
    private static String ultimoComando = "";
    private static Connection connection;
    /**
     * Set true by execute and executeUpdate after a successful command, and cleared by arquivaSQL
     * and anulaSQL. It marks uncommitted writes on the shared connection.
     */
    private static boolean isExecutandoTransacao = false;
    /**
     * When true, executeQuery rolls back after each read, but only while isExecutandoTransacao is
     * false, so pending writes are never discarded by a query.
     */
    private static boolean isExecutarRollbackQuery = false;
    private static boolean isExecutarSleepAposSavepoint = false;
    /**
     * Pause in milliseconds after each savepoint; it applies only when both isUtilizarSavepoints
     * and isExecutarSleepAposSavepoint are true.
     */
    private static int tempoSleepAposSavepoint = 100; // em milissegundos.
    private static boolean isUtilizarSavepoints = false;
    /**
     * Uses the server_version_num format. For example, 90000 is 9.0.0, 90624 is 9.6.24 and 120005
     * is 12.5, so any server from 9.0 on gets application_name.
     */
    private static final int VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME = 90000;

    /**
     * Função responsavel por gerar uma nova conexão com o banco de dados.
     *
     * @return Instancia de conexão
     */
    private static synchronized Connection getInstancia() {
        // Opens a new physical connection on every call. The value copied from the field is
        // replaced at once, and the field itself is never assigned here; callers decide whether to
        // keep the result.
        Connection c = null;
        if (connection != null) {
            c = connection;
        }
        try {
            c = DriverManager.getConnection(Variaveis.caminhoBanco, "thread", "SENHA_BANCO_PLACEHOLDER");
            // With auto-commit off, every command joins a transaction that stays open until a
            // commit or rollback on this connection.
            c.setAutoCommit(false);
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            // Reflects only the last connection attempt; shutdown does not clear it.
            isConnected = true;
            /**
             * Inicia o Applicaton Name da conexão em banco apenas a partir da
             * versao 9.0.0
             */
            Statement st = c.createStatement();
            Savepoint savepoint = null;
            // On PostgreSQL an error aborts the whole open transaction. Rolling back to this
            // savepoint keeps the connection usable if the version query fails.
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
                        st.execute(" SET application_name TO 'Evtevex " + ConstantesGerais.NRVERSAO + " (APLICATIVO)' ");
                        // SET is transactional in PostgreSQL. Committing right away keeps a later
                        // rollback on this connection from reverting the application name.
                        st.getConnection().commit();
                    }
                } finally {
                    if (rsVersao != null) {
                        rsVersao.close();
                    }
                }
            } catch (Exception e) {
                // Any failure in the version step is swallowed. The connection is still returned,
                // only without an application name.
                if (isUtilizarSavepoints) {
                    st.getConnection().rollback(savepoint);
                }
            } finally {
                // The helper statement is always closed before the connection is handed out.
                fecharStatement(st);
            }
            return c;
        } catch (SQLException sqlex) {
            // If DriverManager already returned, c is that new connection; otherwise it still
            // holds the shared field's value, which may be null. ultimoErro keeps the message.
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
        // Not the shared connection. The caller owns it and must close it, and arquivaSQL and
        // anulaSQL do not touch it.
        return getInstancia();
    }

    /**
     * Fecha a conexao atual.
     *
     * @return boolean conseguiu fechar a conexao.
     */
    public static boolean shutdown() {
        // connection is cleared only when close succeeds. After a failure the reference is kept,
        // false is returned, and isConnected is left unchanged.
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
     * Função de delegacao para o método conexão.createStatement() configurando-a como
     * ResultSet.TYPE_SCROLL_INSENSITIVE e ResultSet.CONCUR_READ_ONLY
     *
     * @return Statement
     */
    public static Statement getStatement() {
        Statement result = null;
        try {
            // Opens the shared connection lazily. If that fails, null is returned and ultimoErro
            // explains why.
            if (connection == null) {
                connection = getInstancia();
            }
            if (connection == null) {
                result = null;
            } else {
                // Scroll-insensitive and read-only, so results can be navigated freely (first,
                // last, absolute) but not updated.
                result = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }

        } catch (SQLException ex) {
            ultimoErro = ex.toString();
        }

        return result;
    }

    /**
     * Re-grava as alterações realizadas durante a execução de uma serie de
     * comandos SQL em uma conexão.
     */
    public static void arquivaSQL() throws SQLException {
        if (connection == null) {
            connection = getInstancia();
        }
        // Commits every pending command on the shared connection, whichever caller issued it.
        connection.commit();
        isExecutandoTransacao = false;
    }

    /**
     * Anula as alterações realizadas durante a execução de uma serie de
     * comandos SQL.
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
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static ResultSet executeQuery(Statement st, StringBuilder query) throws SQLException {
        // The String overload sets ultimoComando again, inside the class lock.
        setUltimoComando(query.toString());
        return executeQuery(st, query.toString());
    }

    /**
     * Função de delegação para o método conexão.executeQuery()
     *
     * @param st
     * @param query
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static synchronized ResultSet executeQuery(Statement st, String query) throws SQLException {
        // The ControlaTempoInativo counter is paused during the database call. It is resumed
        // afterwards only if it was running before.
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        ResultSet res = null;
        Savepoint savepoint = null;
        // The savepoint isolates this one statement. On SQLException the transaction rolls back
        // only to here, so earlier uncommitted commands survive, and the exception is then
        // rethrown.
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
            res = st.executeQuery(query);
            if (isUtilizarSavepoints) {
                // Released on success so savepoints do not pile up in a long transaction.
                st.getConnection().releaseSavepoint(savepoint);
            }
            // With no pending writes, the read transaction is ended at once.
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
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static boolean execute(Statement st, StringBuilder query) throws SQLException {
        // The short overloads target Variaveis.filialPadrao and always allow integration logging.
        return execute(Variaveis.filialPadrao, st, query.toString(), false);
    }

    /**
     * Função de delegação para o método conexão.execute()
     *
     * @param st
     * @param query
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
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static synchronized boolean execute(String filial, Statement st, String query, boolean ignorarIntegracao) throws SQLException {
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        boolean res = false;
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
            try {
                setUltimoComando(query);
                res = st.execute(query);
                if (isUtilizarSavepoints) {
                    st.getConnection().releaseSavepoint(savepoint);
                }
                // Marks pending writes, so a later executeQuery will not roll them back.
                isExecutandoTransacao = true;
            } catch (SQLException e) {
                if (isUtilizarSavepoints) {
                    st.getConnection().rollback(savepoint);
                }
                throw e;
            }
            // This runs after the savepoint is released. An exception from IntegracaoUtil propagates
            // without undoing the command.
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
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public static synchronized int executeUpdate(String filial, Statement st, String query, boolean ignorarIntegracao) throws SQLException {
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        int res = 0;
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
        // Only commands that changed at least one row are logged for integration; a zero-row
        // update is not.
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
            // Set before preparing, so after a failure it names the SQL that failed. On failure
            // null is returned and ultimoErro is set.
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
     * The last SQL passed through this class, kept even when that SQL failed.
     */
    public static final String getUltimoComando() {
        return ultimoComando;
    }

    private static void setUltimoComando(String ultimoComando) {
        ConexaoAplicativo.ultimoComando = ultimoComando;
    }
}
