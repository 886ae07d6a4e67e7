package evtevex.comum;

import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Each instance owns one connection, opened once in the constructor and never reopened. Unlike the
 * static classes, nothing here is synchronized and no savepoints or integration logging are used.
 */
public class ConexaoIntegracao {

    private String ultimoErro = "";
    private boolean isConnected = false;
    private Connection connection;

    /**
     * Abre uma conexão com o banco de dados do endereço informado.
     *
     * @param ip endereço do servidor de banco de dados
     * @param mostrarErrosConsole se verdadeiro imprime os erros de conexão no console
     */
    public ConexaoIntegracao(String ip, boolean mostrarErrosConsole) {
        try {
            connection = DriverManager.getConnection("jdbc:postgresql://" + ip + "/evtevex", "thread", "SENHA_BANCO_PLACEHOLDER");
            // With auto-commit off, commands stay pending until arquivaSQL or anulaSQL.
            connection.setAutoCommit(false);
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            isConnected = true;
        } catch (SQLException sqlex) {
            // On failure connection stays null. Every method that uses it needs getConnected() to
            // be true.
            isConnected = false;
            ultimoErro = sqlex.toString();
            if (mostrarErrosConsole) {
                sqlex.printStackTrace();
            }
        }
    }

    /**
     * Retorna mensagem de erro da ultima tentativa de conexão com erro.
     *
     * @return String mensagem de erro.
     */
    public String getUltimoErro() {
        return ultimoErro;
    }

    /**
     * Retorna se a aplicação está conectada com a base de dados.
     *
     * @return boolean conectado.
     */
    public boolean getConnected() {
        return isConnected;
    }

    /**
     * Retorna a instancia da conexão atual.
     *
     * @return Connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Fecha a conexao atual.
     *
     * @return boolean conseguiu fechar a conexao.
     */
    public boolean shutdown() {
        // connection is not cleared, so getConnection() still returns the closed connection
        // afterwards.
        if (connection != null) {
            try {
                connection.close();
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
    public Statement getStatement() {
        Statement result = null;
        try {
            // Precondition: the constructor connected. Otherwise connection is null.
            result = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
        }

        return result;
    }

    /**
     * Re-grava as alterações realizadas durante a execução de uma serie de comandos SQL em uma conexão.
     */
    public void arquivaSQL() throws SQLException {
        // Commits everything run on statements from this instance's connection.
        connection.commit();
    }

    /**
     * Anula as alterações realizadas durante a execução de uma serie de comandos SQL.
     *
     * @throws SQLException capaz de capturar algum erro de conexão.
     */
    public void anulaSQL() throws SQLException {
        connection.rollback();
    }

    /**
     * Fecha o statement informado.
     *
     * @param st statement a ser fechado
     */
    public void fecharStatement(Statement st) {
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
    public ResultSet executeQuery(Statement st, StringBuilder query) throws SQLException {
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
    public ResultSet executeQuery(Statement st, String query) throws SQLException {
        // The inactivity counter is paused for the call. It is resumed only if it had been
        // running.
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        try {
            return st.executeQuery(query);
        } finally {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
    }

    /**
     * For a PreparedStatement whose parameters are already bound.
     */
    public ResultSet executeQuery(PreparedStatement pst) throws SQLException {
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        try {
            return pst.executeQuery();
        } finally {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
    }

    /**
     * Função de delegação para o método conexão.execute(query.toString())
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public boolean execute(Statement st, StringBuilder query) throws SQLException {
        return execute(st, query.toString());
    }

    /**
     * Função de delegação para o método conexão.execute()
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public boolean execute(Statement st, String query) throws SQLException {
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        try {
            return st.execute(query);
        } finally {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
    }

    /**
     * Função de delegação para o método conexão.executeUpdate(query)
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public int executeUpdate(Statement st, StringBuilder query) throws SQLException {
        return executeUpdate(st, query.toString());
    }

    /**
     * Função de delegação para o método conexão.executeUpdate()
     *
     * @param st
     * @param query
     *
     * @throws SQLException captura possíveis erros de comunicação com o banco
     */
    public int executeUpdate(Statement st, String query) throws SQLException {
        boolean contando = ControlaTempoInativo.contando();
        if (contando) {
            ControlaTempoInativo.parar();
        }
        try {
            return st.executeUpdate(query);
        } finally {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
    }

    public PreparedStatement getPreparedStatement(String sql) {
        PreparedStatement result = null;
        try {
            result = connection.prepareStatement(sql,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            ultimoErro = ex.toString();
        }

        return result;
    }

    private boolean isFilialParaIntegrar(Statement st, String filial) throws SQLException {
        // A blank filial returns false without querying.
        if(st == null || filial.trim().length() == 0){
            return false;
        }
        StringBuilder buf = new StringBuilder("select fil_integrar from filiais_postocoleta where fil_codigo = ");
        buf.append(filial);
        
        ResultSet rs = null;
        boolean result = false;
        try{
            rs = st.executeQuery(buf.toString());
            
            // A missing row counts as not integrable. A SQL NULL in fil_integrar also reads as
            // false through getBoolean.
            result = rs.next() && rs.getBoolean("fil_integrar");
        }
        finally{
            // Closed even when next or getBoolean throws.
            if(rs != null){
                rs.close();
            }
        }
        return result;
    }

    /**
     * Insere o comando informado na tabela LOGOFFLINE.
     */
    private void insereComandoLog(Statement st, String filial, String sql) throws Exception {
        // off_codigo comes from DBUtil.getSequencia for logoffline and this filial.
        String sequencia = DBUtil.getSequencia(st, "logoffline", filial);
        // CDATA markers are stripped before the text is escaped into an SQL literal.
        sql = StringUtil.limpaCdata(sql);
        StringBuilder
                buf = new StringBuilder("insert into logoffline")
                .append("(fil_codigo, fil_coddestino, off_operacao, off_codigo) values (")
                .append(Variaveis.filialPadrao).append(", ") //fil_codigo
                .append(filial).append(", ") //fil_Coddestino
                .append(StringUtil.textoDBEscape(sql)).append(", ") //off_operacao
                .append(sequencia).append(") "); //off_codigo
        // If st belongs to this instance, the insert joins its open transaction and persists only
        // after arquivaSQL.
        st.execute(buf.toString());
    }
}
