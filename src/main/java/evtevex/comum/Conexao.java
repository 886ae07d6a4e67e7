package evtevex.comum;

import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe de acesso ao banco de dados por meio de métodos estáticos.
 */
public class Conexao {

    public static final String PASSWORD = "CHANGE_ME";
    public static final String USER = "thread";
    private static boolean isConnected = false;
    private static Connection connection;
    private static final boolean OFF_LINE = false;
    private static String comandoErro = "";
    // atributos para a configuração da sessão
    public static boolean sessaoConexao = false;
    /**
     * Maps a class name to that class's session objects. Lookups in getObjetoDeSessao ignore case.
     */
    private static Map<String, HashMap<Object, Object>> hashMapSessao = new HashMap<String, HashMap<Object, Object>>();
    // indica que há uma transação em andamento, ainda não arquivada nem anulada
    private static boolean isExecutandoTransacao = false;
    // indica se deve ser feito rollback após as consultas executadas fora de
    // uma transação
    private static boolean isExecutarRollbackQuery = false;
    // atributo utilizado para não entrar em loop infinito na execução do 
    // processo de reconexão
    private static boolean tentouConectar = false;
    // atributo utilizado para saber se deve ser feita alguma pausa depois da
    // criação dos savepoints antes de fazer o SELECT ou update
    private static boolean isExecutarSleepAposSavepoint = false;
    // atributo utilizado para saber o tempo de pausa depois da criação dos 
    // savepoints antes de fazer o SELECT ou update
    private static int tempoSleepAposSavepoint = 100;
    // indica se deve ser criado um savepoint antes de cada comando
    private static boolean isUtilizarSavepoints = false;
    // versão mínima do postgresql que permite o "application_name"
    private static final int VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME = 90000;

    static {
        // Connects when the class is loaded. A failure is not thrown; it only leaves isConnected
        // false and the message in getUltimoErro.
        conectar();
    }

    /**
     * Conecta no banco de dados. Altera na variável isConnected
     */
    private static synchronized void conectar() {
        try {
            // autoReconnect is passed to the driver. Autocommit is turned off, so every statement
            // stays in one open transaction until arquivaSQL or anulaSQL runs.
            connection = DriverManager.getConnection(Variaveis.caminhoBanco + "?" + "autoReconnect=true", USER, PASSWORD);
            connection.setAutoCommit(false);
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            isConnected = true;
            Statement st = connection.createStatement();
            Savepoint savepoint = null;
            if (isUtilizarSavepoints) {
                savepoint = st.getConnection().setSavepoint();
                try {
                    if (isExecutarSleepAposSavepoint) {
                        Thread.sleep(tempoSleepAposSavepoint);
                    }
                } catch (InterruptedException e) {
                }
            }
            try {
                ResultSet rsVersao = null;
                try {
                    // application_name is only set when server_version_num reaches
                    // VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME. It is committed at once because
                    // autocommit is off.
                    rsVersao = st.executeQuery("SELECT setting as versao FROM pg_settings WHERE name = 'server_version_num' ");
                    if (rsVersao.next()) {
                        if (rsVersao.getInt("versao") >= VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME) {
                            st.execute(" SET application_name TO 'Evtevex " + ConstantesGerais.NRVERSAO + "'");
                            st.getConnection().commit();
                        }
                    }
                } finally {
                    if (rsVersao != null) {
                        rsVersao.close();
                    }
                }
            } catch (Exception e) {
                if (isUtilizarSavepoints) {
                    st.getConnection().rollback(savepoint);
                }
            } finally {
                Conexao.fecharStatement(st);
            }
        } catch (SQLException sqlex) {
            // 3D000 means the named database does not exist, and 08001 means the client could not
            // open the connection. Both get a short user message with the IP. Any other state is
            // also emailed.
            String erro = sqlex.getSQLState();
            if (erro.equals("3D000")) {
                Conexao.setComandoErro("\nBanco de dados não localizado no IP " + Variaveis.ipBanco + ".");
            } else if (erro.equals("08001")) {
                Conexao.setComandoErro("\nN\u00e2o foi possível conectar no IP " + Variaveis.ipBanco + ".");
            } else {
                enviarEmailException("", sqlex);
                Conexao.setComandoErro(sqlex.toString());
            }
            isConnected = false;
        }
    }

    /**
     * Construtor padrão que força o usuário a utilizar métodos estáticos
     */
    private Conexao() {
    }

    /**
     * Retorna o valor do campo private static boolean isConnected. Se
     * isConnected vale "true", a conexão está ok, se vale "false" não foi
     * possível estabelecer a conexão com o banco de dados.
     */
    public static boolean getConnected() {
        return isConnected;
    }

    /**
     * Retorna o objeto connection, a fim de montar Statements.
     */
    public static Connection getConnection() {
        return connection;
    }

    /**
     * Desligamento do banco de dados
     */
    public static boolean shutdown() {
        if (connection != null) {
            try {
                connection.close();
                // The field is only nulled after a successful close, so the next getStatement
                // reconnects. If close fails, the old connection is kept.
                connection = null;
                return true;
            } catch (SQLException ex) {
                Conexao.setComandoErro(ex.toString());
                return false;
            }
        } else {
            // An already-dropped connection counts as a successful shutdown.
            return true;
        }
    }

    /**
     * Método responsável pela criação de um Statement aberto no banco de dados.
     * É utilizado quando houver necessidade de se criar uma transação.
     */
    public static Statement getStatement() {
        try {
            if (connection == null) {
                conectar();
            }
            if (connection == null) {
                return null;
            }
            return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            // Unlike getStatementTratandoShutdown, this reconnects once when the connection is
            // found closed and retries creating the statement. It returns null if that also fails.
            try {
                if (connection != null && connection.isClosed()) {
                    conectar();
                }
                if (connection != null && !connection.isClosed()) {
                    return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                }
            } catch (SQLException e) {
                Conexao.setComandoErro(ex.toString());
            }
            Conexao.setComandoErro(ex.toString());
            return null;
        }
    }

    /**
     * Método responsável pela criação de um Statement aberto no banco de dados.
     * É utilizado para o caso de Shutdown e de querys que não façam parte de
     * uma transação.
     */
    public static Statement getStatementTratandoShutdown() {
        // There is no retry on failure. It returns null and the caller must check. Reconnection
        // uses this right after dropping the connection, so the null check leads to conectar.
        try {
            if (connection == null) {
                conectar();
            }
            if (connection == null) {
                return null;
            }
            return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            Conexao.setComandoErro(ex.toString());
            return null;
        }
    }

    /**
     * Método que arquiva (commit) a transação em andamento.
     */
    public static void arquivaSQL() throws SQLException {
        connection.commit();
        // Clearing the flag lets later queries outside a transaction roll back again when
        // isExecutarRollbackQuery is set.
        isExecutandoTransacao = false;
    }

    /**
     * Método que anula (rollback) a transação em andamento.
     */
    public static void anulaSQL() throws SQLException {
        // A missing or closed connection skips the rollback, but the transaction flag is still
        // cleared.
        if (connection != null && !connection.isClosed()) {
            connection.rollback();
        }
        isExecutandoTransacao = false;
    }

    /**
     * Método responsável pelo fechamento de Statements na memória.
     */
    public static void fecharStatement(Statement... st) {
        try {
            // A null array or null elements are skipped. A close error is stored as the last error
            // instead of being thrown.
            if (st != null) {
                for (Statement s : st) {
                    if (s != null) {
                        s.close();
                    }
                }
            }
        } catch (SQLException ex) {
            Conexao.setComandoErro(ex.toString());
        }
    }

    /**
     * Método responsável pelo fechamento de PreparedStatements na memória
     */
    public static void fecharStatement(PreparedStatement... st) {
        try {
            if (st != null) {
                for (PreparedStatement s : st) {
                    if (s != null) {
                        s.close();
                    }
                }
            }
        } catch (SQLException ex) {
            Conexao.setComandoErro(ex.toString());
        }
    }

    /**
     * Método que executa a consulta, tentando reconectar caso a conexão tenha
     * caído.
     */
    public static synchronized ResultSet executeQuery(Statement st, StringBuilder sql) throws SQLException {
        return executeQuery(st, sql.toString());
    }

    /**
     * Método que executa a consulta, tentando reconectar caso a conexão tenha
     * caído.
     */
    public static synchronized ResultSet executeQuery(Statement st, String sql) throws SQLException {
        // The inactivity timer is paused while the SQL runs. It is restarted below only if it was
        // counting on entry.
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        ResultSet res = null;
        Savepoint savepoint = null;
        try {
            if (isUtilizarSavepoints) {
                savepoint = st.getConnection().setSavepoint();
                try {
                    if (isExecutarSleepAposSavepoint) {
                        Thread.sleep(tempoSleepAposSavepoint);
                    }
                } catch (InterruptedException e) {
                }
            }
            res = st.executeQuery(sql);
            // The statement already succeeded, so a failure to release the savepoint is ignored
            // rather than treated as a query error.
            try {
                if (isUtilizarSavepoints) {
                    st.getConnection().releaseSavepoint(savepoint);
                }
            } catch (Exception e) {

            }
            // With autocommit off, even a SELECT opens a transaction. When no write is pending and
            // isExecutarRollbackQuery is set, that transaction is ended here.
            // isExecutandoTransacao guards this step so uncommitted writes are never rolled back
            // by a read.
            if (!isExecutandoTransacao && isExecutarRollbackQuery) {
                st.getConnection().rollback();
            }
        } catch (SQLException e) {
            // caso a conexão tenha caído, tenta fazer reconexão
            Conexao.setComandoErro(sql);
            try {
                return iniciarProcessoReconexaoQuery(e, savepoint, res, st, sql, null);
            } finally {
                if (contando) {
                    ControlaTempoInativo.iniciar();
                }
            }
        }
        // zera o contador de tentativa do processo de reconexão
        tentouConectar = false;
        // libera o timer
        if (contando) {
            ControlaTempoInativo.iniciar();
        }
        return res;
    }

    /**
     * Método que executa a consulta diretamente no statement, sem o processo
     * de reconexão e de rollback
     */
    public static ResultSet executeQueryPerformance(Statement st, StringBuilder sql) throws SQLException {
        // No savepoint, reconnection, timer pause or rollback happens here. Errors reach the
        // caller directly.
        st.setPoolable(true);
        return st.executeQuery(sql.toString());
    }

    /**
     * Método que executa a consulta diretamente no statement, sem o processo
     * de reconexão e de rollback
     */
    public static ResultSet executeQueryPerformance(Statement st, String sql) throws SQLException {
        st.setPoolable(true);
        return st.executeQuery(sql);
    }

    /**
     * Método que executa a consulta, tentando reconectar caso a conexão tenha
     * caído.
     */
    public static synchronized ResultSet executeQuery(PreparedStatement pst) throws SQLException {
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        ResultSet res = null;
        Savepoint savepoint = null;
        try {
            if (isUtilizarSavepoints) {
                savepoint = pst.getConnection().setSavepoint();
                try {
                    if (isExecutarSleepAposSavepoint) {
                        Thread.sleep(tempoSleepAposSavepoint);
                    }
                } catch (InterruptedException e) {
                }
            }
            res = pst.executeQuery();
            try {
                if (isUtilizarSavepoints) {
                    pst.getConnection().releaseSavepoint(savepoint);
                }
            } catch (Exception e) {

            }
            if (!isExecutandoTransacao && isExecutarRollbackQuery) {
                pst.getConnection().rollback();
            }
        } catch (SQLException e) {
            // caso a conexão tenha caído, tenta fazer reconexão
            Conexao.setComandoErro(pst.toString());
            try {
                return iniciarProcessoReconexaoQuery(e, savepoint, res, null, null, pst);
            } finally {
                if (contando) {
                    ControlaTempoInativo.iniciar();
                }
            }
        }
        // zera o contador de tentativa do processo de reconexão
        tentouConectar = false;
        // libera o timer
        if (contando) {
            ControlaTempoInativo.iniciar();
        }
        return res;
    }

    /**
     * Método que executa a consulta diretamente no statement, sem o processo
     * de reconexão e de rollback
     */
    public static ResultSet executeQueryPerformance(PreparedStatement pst) throws SQLException {
        pst.setPoolable(true);
        return pst.executeQuery();
    }

    /**
     * Método que faz um execute, tentando reconectar caso a conexão tenha
     * caído.
     */
    @Deprecated
    public static synchronized boolean execute(Statement st, StringBuilder sql) throws SQLException {
        return execute(st, sql.toString());
    }

    /**
     * Método que faz um execute, tentando reconectar caso a conexão tenha
     * caído.
     */
    public static synchronized boolean execute(String filial, Statement st, StringBuilder sql) throws SQLException {
        return execute(filial, st, sql.toString(), false);
    }

    /**
     * Método que faz um execute, tentando reconectar caso a conexão tenha
     * caído.
     */
    @Deprecated
    public static synchronized boolean execute(Statement st, String sql) throws SQLException {
        // Deprecated overloads always act on Variaveis.filialPadrao for the integration log.
        return execute(Variaveis.filialPadrao, st, sql, false);
    }

    /**
     * Método que faz um execute, tentando reconectar caso a conexão tenha
     * caído.
     */
    public static synchronized boolean execute(String filial, Statement st, String sql) throws SQLException {
        return execute(filial, st, sql, false);
    }

    /**
     * Método que faz um execute, tentando reconectar caso a conexão tenha
     * caído.
     */
    @Deprecated
    public static synchronized boolean execute(Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        return execute(Variaveis.filialPadrao, st, sql, ignorarIntegracao);
    }

    /**
     * Método que faz um execute, tentando reconectar caso a conexão tenha
     * caído.
     */
    public static synchronized boolean execute(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        boolean res = false;
        Savepoint savepoint = null;
        try {
            if (isUtilizarSavepoints) {
                savepoint = st.getConnection().setSavepoint();
                try {
                    if (isExecutarSleepAposSavepoint) {
                        Thread.sleep(tempoSleepAposSavepoint);
                    }
                } catch (InterruptedException e) {
                }
            }
            res = st.execute(sql);
            try {
                if (isUtilizarSavepoints) {
                    st.getConnection().releaseSavepoint(savepoint);
                }
            } catch (Exception e) {

            }
            // Marks a write as pending. Queries made after this point skip the rollback until
            // arquivaSQL or anulaSQL clears the flag.
            isExecutandoTransacao = true;
        } catch (SQLException e) {
            // caso a conexão tenha caído, tenta fazer reconexão
            Conexao.setComandoErro(sql);
            try {
                iniciarProcessoReconexaoUpdate(filial, savepoint, e, st, sql, ignorarIntegracao);
                return res;
            } finally {
                if (contando) {
                    ControlaTempoInativo.iniciar();
                }
            }
        }
        // zera o contador de tentativa do processo de reconexão
        tentouConectar = false;
        // After the write, the SQL text is recorded for integration through the same statement,
        // but only when the branch is configured for it and ignorarIntegracao is false.
        try {
            if (!ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
                IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
            }
        } finally {
            // libera o timer
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
        return res;
    }

    /**
     * Método que faz um execute diretamente no statement, sem o processo de
     * reconexão.
     */
    public static boolean executePerformance(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        // Skips the timer, savepoints, reconnection and the isExecutandoTransacao flag. A write
        // made here therefore does not stop later executeQuery calls from rolling back.
        boolean retorno = st.execute(sql);
        if (!ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
            IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
        }
        return retorno;
    }

    /**
     * Reads the row selected by "where" before and after running sqlCompleto. It returns true as
     * soon as any column not listed in excecoes differs. The where text is appended as-is after
     * the table name, so it must start with its own leading space and WHERE. Only the first row is
     * compared.
     */
    public static synchronized boolean updateVerificandoAlteracao(String filial, String tabela, String where, Statement stPrincipal, String sqlCompleto, String[] excecoes) throws SQLException {
        Registro regAux = null;
        StringBuilder buf = new StringBuilder();
        buf.append(" select * ");
        buf.append("   from ").append(tabela);
        buf.append(where);
        ResultSet rsAux = null;
        try {
            rsAux = stPrincipal.executeQuery(buf.toString());
            if (rsAux.next()) {
                regAux = new Registro(rsAux);
            }
        } finally {
            if (rsAux != null) {
                rsAux.close();
            }
        }
        Conexao.execute(filial, stPrincipal, sqlCompleto, false);
        try {
            rsAux = stPrincipal.executeQuery(buf.toString());
            // When no row existed before or none exists after, the result is false.
            if (rsAux.next() && regAux != null) {
                for (int i = 0; i < regAux.getQtdeColunas(); i++) {
                    boolean isExcecao = false;
                    for (int j = 0; j < excecoes.length; j++) {
                        // Exception names are matched against column names ignoring case.
                        if (excecoes[j].equalsIgnoreCase(regAux.getNomeColuna(i))) {
                            isExcecao = true;
                            break;
                        }
                    }
                    if (!isExcecao) {
                        Object valorAnt = regAux.getValor(regAux.getNomeColuna(i));
                        Object valorNovo = rsAux.getObject(regAux.getNomeColuna(i));
                        // Date, Time and Timestamp values are compared as text with every '-'
                        // turned into '/'. The value held in regAux only compares equal if it uses
                        // that same form.
                        if ((valorNovo instanceof Date) || (valorNovo instanceof Time) || (valorNovo instanceof Timestamp)) {
                            valorNovo = valorNovo.toString().replace('-', '/');
                        }
                        // Both null counts as unchanged. Exactly one null, or two values that are
                        // not equal per valorAnt.equals, counts as changed.
                        if ((valorAnt != null || valorNovo != null)
                                && ((valorAnt == null && valorNovo != null)
                                || (valorAnt != null && valorNovo == null)
                                || (valorAnt != null && !(valorAnt.equals(valorNovo))))) {
                            return true;
                        }
                    }
                }
            }
        } finally {
            if (rsAux != null) {
                rsAux.close();
            }
        }
        return false;
    }

    /**
     * Método que faz um executeUPDATE, tentando reconectar caso a conexão
     * tenha caído.
     */
    @Deprecated
    public static synchronized int executeUpdate(Statement st, StringBuilder sql) throws SQLException {
        return executeUpdate(st, sql.toString());
    }

    /**
     * Método que faz um executeUPDATE, tentando reconectar caso a conexão
     * tenha caído.
     */
    public static synchronized int executeUpdate(String filial, Statement st, StringBuilder sql) throws SQLException {
        return executeUpdate(filial, st, sql.toString());
    }

    /**
     * Método que faz um executeUPDATE, tentando reconectar caso a conexão
     * tenha caído.
     */
    @Deprecated
    public static synchronized int executeUpdate(Statement st, String sql) throws SQLException {
        return executeUpdate(Variaveis.filialPadrao, st, sql, false);
    }

    /**
     * Método que faz um executeUPDATE, tentando reconectar caso a conexão
     * tenha caído.
     */
    public static synchronized int executeUpdate(String filial, Statement st, String sql) throws SQLException {
        return executeUpdate(filial, st, sql, false);
    }

    /**
     * Método que faz um executeUpdate diretamente no statement, sem o processo
     * de reconexão.
     */
    public static int executeUpdatePerformance(String filial, Statement st, String sql) throws SQLException {
        return executeUpdatePerformance(filial, st, sql, false);
    }

    /**
     * Método que faz um executeUPDATE, tentando reconectar caso a conexão
     * tenha caído.
     */
    @Deprecated
    public static synchronized int executeUpdate(Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        return executeUpdate(Variaveis.filialPadrao, st, sql, ignorarIntegracao);
    }

    /**
     * Método que faz um executeUPDATE, tentando reconectar caso a conexão
     * tenha caído.
     */
    public static synchronized int executeUpdate(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        int res = 0;
        Savepoint savepoint = null;
        try {
            if (isUtilizarSavepoints) {
                savepoint = st.getConnection().setSavepoint();
                try {
                    if (isExecutarSleepAposSavepoint) {
                        Thread.sleep(tempoSleepAposSavepoint);
                    }
                } catch (InterruptedException e) {
                }
            }
            res = st.executeUpdate(sql);
            try {
                if (isUtilizarSavepoints) {
                    st.getConnection().releaseSavepoint(savepoint);
                }
            } catch (Exception e) {

            }
            // Same rule as in execute: a successful update marks a pending transaction, which
            // stops queries from rolling it back.
            isExecutandoTransacao = true;
        } catch (SQLException e) {
            // caso a conexão tenha caído, tenta fazer reconexão
            Conexao.setComandoErro(sql);
            try {
                return iniciarProcessoReconexaoUpdate(filial, savepoint, e, st, sql, ignorarIntegracao);
            } finally {
                if (contando) {
                    ControlaTempoInativo.iniciar();
                }
            }
        }
        // zera o contador de tentativa do processo de reconexão
        tentouConectar = false;
        try {
            if (!ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
                IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
            }
        } finally {
            // libera o timer
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
        return res;
    }

    /**
     * Método que faz um executeUPDATE diretamente no statement, sem o processo
     * de reconexão.
     */
    public static int executeUpdatePerformance(String filial, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        // Like executePerformance, this does not set isExecutandoTransacao, so a later
        // executeQuery may roll this update back when isExecutarRollbackQuery is on.
        int retorno = st.executeUpdate(sql);
        if (!ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
            IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
        }
        return retorno;
    }

    /**
     * Método que envia por email a mensagem do erro (exception) e o SQL
     * informado
     */
    private static void enviarEmailException(String sql, SQLException e) {
        StringBuilder msg = new StringBuilder();
        msg.append("\n").append(e.toString()).append("\n");
        msg.append(sql);
        // Blocks the caller for one second after sending.
        ErrorLogger.enviaEmailErro(msg.toString(), "<logconexao>");
        try {
            Thread.sleep(1000);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Método responsável pela criação de um PreparedStatement aberto no banco
     * de dados. É utilizado quando houver necessidade de se criar uma
     * transação.
     */
    public static PreparedStatement getPreparedStatement(String sql) {
        try {
            if (connection == null) {
                conectar();
            }
            if (connection == null) {
                return null;
            }
            // There is no retry. On failure the SQL text, not the exception, becomes the last
            // error and null is returned.
            return connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            Conexao.setComandoErro(sql);
            return null;
        }
    }

    /**
     * O PreparedStatement do sql com os valores dos seus ?, na ordem.
     */
    public static PreparedStatement getPreparedStatement(String sql, Object... valores) throws SQLException {
        PreparedStatement pst = getPreparedStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            pst.setObject(i + 1, valores[i]);
        }
        return pst;
    }

    /**
     * Retorna o último erro de SQL
     */
    public static final String getUltimoErro() {
        return comandoErro;
    }

    /**
     * Seta o último erro de SQL
     */
    private static void setComandoErro(String comandoErro) {
        Conexao.comandoErro = comandoErro;
    }

    /**
     * Retorna o hashMap com os objetos de sessão, agrupados pelo nome da
     * classe.
     */
    public static Map<String, HashMap<Object, Object>> getHashMapSessao() {
        return hashMapSessao;
    }

    /**
     * Retorna o Objeto de Sessão de uma classe específica pela chave "key".
     */
    public static Object getObjetoDeSessao(String nomeClass, Object key) {
        // Both the class name and key.toString() are matched ignoring case, and the first match
        // wins. key must not be null. When nothing matches, null is returned.
        for (String keySet : hashMapSessao.keySet()) {
            if (keySet.equalsIgnoreCase(nomeClass)) {
                HashMap<Object, Object> objetos = hashMapSessao.get(keySet);
                for (Object k : objetos.keySet()) {
                    if (k.toString().equalsIgnoreCase(key.toString())) {
                        return objetos.get(k);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ativa ou desativa a sessão da conexão; ao desativar, limpa os objetos de
     * sessão.
     */
    public static void setSessaoConexao(boolean ativar) {
        sessaoConexao = ativar;
        if(!ativar){
            // Turning the session off discards every stored session object.
            hashMapSessao.clear();
        }
    }

    public static boolean getSessaoConexao() {
        return sessaoConexao;
    }

    /**
     * Trata o erro da consulta, tentando reconectar uma única vez em caso de
     * falha de E/S.
     */
    private static ResultSet iniciarProcessoReconexaoQuery(SQLException e, Savepoint savepoint, ResultSet res, Statement st, String sql, PreparedStatement pst) throws SQLException {
        // The savepoint is rolled back before anything else. When there is no savepoint, because
        // isUtilizarSavepoints is off, the original exception is rethrown unchanged and no
        // reconnection is tried.
        if (st != null && savepoint != null) {
            try {
                st.getConnection().rollback(savepoint);
            } catch (Exception e1) {
            }
        } else if (pst != null && savepoint != null) {
            try {
                pst.getConnection().rollback(savepoint);
            } catch (Exception e1) {
            }
        } else {
            throw e;
        }
        // Reconnection is keyed on the message text only: "E/S" or "I/O" anywhere in it. On the
        // first such failure the statement is closed and the shared connection is dropped. The SQL
        // then runs once more on a fresh statement. A second consecutive I/O failure ends the
        // process. Any other error is rethrown to the caller.
        if ((!tentouConectar && e.getMessage().contains("E/S"))
                || (!tentouConectar && e.getMessage().contains("I/O"))) {
            Conexao.fecharStatement(st);
            tentouConectar = true;
            // Nulling the connection makes getStatementTratandoShutdown call conectar, so the
            // retry runs on a brand-new connection.
            connection = null;
            isConnected = false;
            if (!Funcoes.textoVazio(sql)) {
                return Conexao.executeQuery(Conexao.getStatementTratandoShutdown(), sql);
            } else {
                return pst.executeQuery();
            }
        } else if (e.getMessage().contains("E/S") || e.getMessage().contains("I/O")) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor.\nO sistema será fechado.\nReinicie o computador e abra o Evtevex novamente.", Funcoes.MENSAGEM_AVISO);
            System.exit(0);
        } else {
            throw e;
        }
        tentouConectar = false;
        return null;
    }

    /**
     * Trata o erro do comando, tentando reconectar uma única vez em caso de
     * falha de E/S.
     */
    private static int iniciarProcessoReconexaoUpdate(String filial, Savepoint savepoint, SQLException e, Statement st, String sql, boolean ignorarIntegracao) throws SQLException {
        // As in the query path, reconnection only runs when a savepoint was taken. Otherwise the
        // caller gets the original exception.
        if (st != null && savepoint != null) {
            st.getConnection().rollback(savepoint);
        } else {
            throw e;
        }
        if ((!tentouConectar && e.getMessage().contains("E/S"))
                || (!tentouConectar && e.getMessage().contains("I/O"))) {
            Conexao.fecharStatement(st);
            tentouConectar = true;
            connection = null;
            isConnected = false;
            // When the SQL is empty, or no new statement could be created, control falls through
            // to the reset below. The method then returns 0 rows without rethrowing.
            if (!Funcoes.textoVazio(sql)) {
                Statement stmt = Conexao.getStatementTratandoShutdown();
                if (stmt != null) {
                    return Conexao.executeUpdate(filial, stmt, sql, ignorarIntegracao);
                }
            }
        } else if (e.getMessage().contains("E/S") || e.getMessage().contains("I/O")) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor.\nO sistema será fechado.\nReinicie o computador e abra o Evtevex novamente.", Funcoes.MENSAGEM_AVISO);
            System.exit(0);
        } else {
            throw e;
        }
        tentouConectar = false;
        return 0;
    }

    public static void fecharResultSet(ResultSet rs) {
        try {
            // null is accepted. A close error is stored as the last error instead of being thrown.
            if (null != rs) {
                rs.close();
            }
        } catch (SQLException ex) {
            Conexao.setComandoErro(ex.toString());
        }
    }
}
