/*
 * Keeps one static JDBC connection shared by the whole program and wraps query, execute and update
 * calls made on statements from it. getStatement, getPreparedStatement, arquivaSQL and anulaSQL
 * open that connection lazily through getInstancia with autocommit off, so writes stay pending
 * until arquivaSQL commits or anulaSQL rolls back; isExecutandoTransacao marks that pending state.
 * Each wrapper pauses the ControlaTempoInativo timer, can bracket the command in a savepoint,
 * records ultimoComando, and on SQLException passes control to a reconnect handler that may drop
 * the connection and retry once. Successful writes for integrated branches are also copied to the
 * integration log through IntegracaoUtil.
 */
package evtevex.comum;

import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.Funcoes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * Classe que controla todas as conexões de consultas, insert, update e delete
 * com o banco de dados. Utilizada em todo o sistema para realizar este tipo de
 * comunicação.
 *
 */
public class ConexaoTemporaria {

	/**
	 * Holds the toString of the last SQLException that was caught and not rethrown; a later
	 * success does not clear it.
	 */
	private static String ultimoErro = "";
	private static boolean isConnected = false;
	private static String ultimoComando = "";
	private static Connection connection = null;
	/**
	 * Set true after a successful execute or executeUpdate and reset only by arquivaSQL or
	 * anulaSQL; while it is true, queries skip their optional rollback so pending writes survive.
	 */
	private static boolean isExecutandoTransacao = false;
	private static boolean isExecutarRollbackQuery = false;
	/**
	 * True from the first "E/S" reconnect until the next successful command; a second "E/S"
	 * failure while it is true closes the program instead of retrying again.
	 */
	private static boolean tentouConectar = false;

	/**
	 * When isUtilizarSavepoints is on, every command sets a savepoint first and may sleep
	 * tempoSleepAposSavepoint milliseconds (100); the reconnect handlers only act when such a
	 * savepoint exists.
	 */
	private static boolean isExecutarSleepAposSavepoint = false;
	private static int tempoSleepAposSavepoint = 100;
	private static boolean isUtilizarSavepoints = false;

	private static final int VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME = 90000;

	private ConexaoTemporaria() {
	}

	/**
	 * Opens a new connection through DriverManager on every call, with autocommit off and
	 * READ_COMMITTED, then tries to tag the session with the program version and the calling
	 * method.
	 */
	private synchronized static Connection getInstancia() {

		Connection c = null;

		if (connection != null) {
			c = connection;
		}

		try {
			c = DriverManager.getConnection(Variaveis.caminhoBanco + "?autoReconnect=true", "DB_USER", "DB_PASSWORD");
			c.setAutoCommit(false);
			c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			isConnected = true;

			Statement st = c.createStatement();
			Savepoint savepoint = null;
			// The savepoint lets a failure while naming the session be undone without losing the
			// connection.
			if(isUtilizarSavepoints) {
				savepoint = st.getConnection().setSavepoint();
				try {
					if(isExecutarSleepAposSavepoint)
						Thread.sleep(tempoSleepAposSavepoint);
				}catch (InterruptedException exceptionTempo) {}
			}

			// Any failure in this block is swallowed, so the connection is still returned even if
			// the session name was not set.
			try {
				ResultSet rsVersao = null;
				try {
					rsVersao = st.executeQuery(" SELECT setting as versao FROM pg_settings WHERE name = 'server_version_num' ");
					// A reported server_version_num of 90000 or more sets application_name and
					// commits; a lower value leaves the session unnamed.
					if (rsVersao.next() && rsVersao.getInt("versao") >= VERSAO_MINIMA_POSTGRESQL_APPLICATION_NAME) {
						st.execute(" SET application_name TO 'Evtevex " + ConstantesGerais.NRVERSAO + " (TEMP.) " + pegaOrigem() + "'");
						st.getConnection().commit();
					}
				} finally {
					if (rsVersao != null) {
						rsVersao.close();
					}
				}
			} catch (Exception e) {
				if(isUtilizarSavepoints) {
					st.getConnection().rollback(savepoint);
				}
			} finally {
				fecharStatement(st);
			}

		} catch (SQLException sqlex) {
			// On failure the method returns c, which is null unless the static connection already
			// existed, in which case that older connection comes back.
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
	 * Calls getInstancia directly, so each call yields a new connection that is not stored in the
	 * static field; commits on it do not touch the shared connection.
	 */
	public static Connection getConnection() {
		return getInstancia();
	}

	public static boolean shutdown() {

		// The field is nulled only after a successful close, so the next getStatement reopens; if
		// close fails the old connection stays and false is returned.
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

	// a conexão única é aberta sob trava (também em getPreparedStatement, arquivaSQL e anulaSQL): linhas que começavam
	// juntas abriam uma cada, e o que uma já gravara ficava na conexão substituída, que ninguém arquiva
	public synchronized static Statement getStatement() {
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

	public synchronized static void arquivaSQL() throws SQLException {
		if (connection == null) {
			connection = getInstancia();
		}
		// If the connection had to be opened here, the commit has nothing pending; writes are only
		// committed on the connection they ran on.
		connection.commit();
		isExecutandoTransacao = false;
	}

	public synchronized static void anulaSQL() throws SQLException {
		if (connection == null) {
			connection = getInstancia();
		}
		connection.rollback();
		isExecutandoTransacao = false;
	}

	public static void fecharStatement(final Statement... sts) {
		// A null array is accepted and does nothing.
		if (sts != null) {
			for (final Statement st : sts) {
				try {
					st.close();
				} catch (final SQLException ex) {
					ultimoErro = ex.toString();
				}
			}
		}
	}

	/**
	 * Executa a consulta no banco de dados através de uma QUERY.
	 *
	 */
	public static ResultSet executeQuery(final Statement st, final StringBuilder sql) throws SQLException {
		setUltimoComando(sql.toString());
		return executeQuery(st, sql.toString());
	}

	/**
	 * @see #executeQuery(Statement, StringBuilder)
	 */
	public static ResultSet executeQuery(final Statement st, final String sql) throws SQLException {

		// The timer state is captured first so it is restarted only if it was running before the
		// command.
		final boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		ResultSet res = null;
		Savepoint savepoint = null;

		try {
			if(isUtilizarSavepoints) {
				savepoint = st.getConnection().setSavepoint();
				try {
					if(isExecutarSleepAposSavepoint)
						Thread.sleep(tempoSleepAposSavepoint);
				}catch (InterruptedException exceptionTempo) {}
			}
			setUltimoComando(sql);
			res = st.executeQuery(sql);

			try {
				if(isUtilizarSavepoints) {
					st.getConnection().releaseSavepoint(savepoint);
				}
			} catch(Exception e) {}

			// With no pending write and the rollback flag on, the read transaction opened by the
			// query is ended right away.
			if (!isExecutandoTransacao && isExecutarRollbackQuery) {
				st.getConnection().rollback();
			}

		} catch (SQLException e) {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
			// Returns the retried result from the handler, or the handler rethrows the error.
			return iniciarProcessoReconexaoQuery(e, savepoint, res, st, sql, null);
		}

		// A success resets the retry flag, so the next "E/S" failure again gets one reconnect
		// attempt.
		tentouConectar = false;

		if (contando) {
			ControlaTempoInativo.iniciar();
		}

		return res;
	}

	/**
	 * Runs the query with none of the wrappers' steps: no timer pause, savepoint, ultimoComando,
	 * rollback or reconnect.
	 */
	public static ResultSet executeQueryPerfomance(final Statement st, final String sql) throws SQLException {
		return st.executeQuery(sql);
	}

	/**
	 * Executa a consulta no banco de dados diferente de um update. Neste método
	 * o comando INSERT será executado.
	 *
	 */
	public static boolean execute(final Statement st, final StringBuilder sql) throws SQLException {
		return execute(Variaveis.filialPadrao, st, sql.toString(), false);
	}

	/**
	 * @see #execute(Statement, StringBuilder)
	 */
	public static boolean execute(final Statement st, final String sql) throws SQLException {
		return execute(Variaveis.filialPadrao, st, sql, false);
	}

	/**
	 * @see #execute(Statement, StringBuilder)
	 */
	public static boolean execute(final String filial, final Statement st, final StringBuilder sql) throws SQLException {
		return execute(filial, st, sql.toString(), false);
	}

	public static boolean execute(final String filial, final Statement st, final String sql, final boolean ignorarIntegracao) throws SQLException {

		final boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		boolean res = false;
		boolean executou = false;
		Savepoint savepoint = null;
		
		// Here setSavepoint runs outside the try, so its own SQLException goes straight to the
		// caller without reconnect or timer restart.
		if(isUtilizarSavepoints) {
			savepoint = st.getConnection().setSavepoint();

			try {
				if(isExecutarSleepAposSavepoint)
					Thread.sleep(tempoSleepAposSavepoint);
			}catch (InterruptedException exceptionTempo) {
				
			}
		}
		
		try {
			setUltimoComando(sql);
			res = st.execute(sql);
			executou = true;

			try {
				if(isUtilizarSavepoints) 
					st.getConnection().releaseSavepoint(savepoint);
			} catch(Exception e) {}

			isExecutandoTransacao = true;

		} catch (SQLException e) {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
			// The handler's result is dropped: if it swallows the error, res and executou stay
			// false, so false is returned and nothing is logged.
			iniciarProcessoReconexaoUpdate(filial, savepoint, e, st, sql, ignorarIntegracao);
		}

		tentouConectar = false;

		// Statement.execute returns true only when the first result is a ResultSet. Only commands
		// that ran here without returning one reach the integration log.
		try {
			if (executou && !res && !ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
				IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
			}
		} finally {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
		}

		return res;
	}

	public static int executeUpdate(final Statement st, final StringBuilder sql) throws SQLException {
		return executeUpdate(Variaveis.filialPadrao, st, sql.toString(), false);
	}

	public static int executeUpdate(final String filial, final Statement st, final StringBuilder sql) throws SQLException {
		return executeUpdate(filial, st, sql.toString(), false);
	}

	public static int executeUpdate(final String filial, final Statement st, final String sql, final boolean ignorarIntegracao) throws SQLException {

		final boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		int res = 0;
		Savepoint savepoint = null;

		try {
			if(isUtilizarSavepoints) {
				savepoint = st.getConnection().setSavepoint();

				try {
					if(isExecutarSleepAposSavepoint)
						Thread.sleep(tempoSleepAposSavepoint);
				}catch (InterruptedException exceptionTempo) {}
			}

			setUltimoComando(sql);
			res = st.executeUpdate(sql);

			try {
				if(isUtilizarSavepoints) 
					st.getConnection().releaseSavepoint(savepoint);
			} catch(Exception e) {}

			isExecutandoTransacao = true;
		} catch (SQLException e) {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
			// On retry the handler calls executeUpdate again, which logs the command itself when
			// rows change.
			return iniciarProcessoReconexaoUpdate(filial, savepoint, e, st, sql, ignorarIntegracao);
		}

		tentouConectar = false;

		try {
			// Only updates that change rows are logged; an UPDATE matching 0 rows returns 0 and
			// skips the integration log.
			if (res>0 && !ignorarIntegracao && IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
				IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
			}
		} finally {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
		}

		return res;
	}

	/**
	 * Records the SQL as ultimoComando at prepare time, because executeQuery(PreparedStatement)
	 * does not record it.
	 */
	public synchronized static PreparedStatement getPreparedStatement(final String sql) {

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
		return isConnected;
	}

	/**
	 * @return the ultimoComando
	 */
	public final static String getUltimoComando() {
		return ultimoComando;
	}

	/**
	 * @param ultimoComando
	 *            the ultimoComando to set
	 */
	private static void setUltimoComando(final String ultimoComando) {
		ConexaoTemporaria.ultimoComando = ultimoComando;
	}

	private static ResultSet iniciarProcessoReconexaoQuery(SQLException e, Savepoint savepoint, ResultSet res, final Statement st, final String sql, PreparedStatement pst) throws SQLException {
		
		// Without a savepoint the original error is rethrown unchanged, so with savepoints off no
		// reconnect happens.
		if(st != null && savepoint != null) {
			st.getConnection().rollback(savepoint);
		} else if(pst != null && savepoint != null) {
			pst.getConnection().rollback(savepoint);
		} else {
			throw e;
		}
		// Example: first "E/S" failure sets tentouConectar and reruns the SQL on a statement from
		// a reopened connection; if that rerun also fails with "E/S", the next branch shows the
		// message and exits.
		if (!tentouConectar && e.getMessage().contains("E/S")) { //Erro de E/S do driver entre a estacao e o servidor
			fecharStatement(st);
			tentouConectar = true;
			connection = null;
			isConnected = false;
			
			if(!Funcoes.textoVazio(sql)) {
				return executeQuery(getStatement(), sql);
			} else {
				// With no SQL text (the PreparedStatement path) the same prepared statement is run
				// again.
				return pst.executeQuery();
			}
		} else if (e.getMessage().contains("E/S")) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor.\nO sistema será fechado.\nReinicie o computador e abra o Evtevex novamente.", Funcoes.MENSAGEM_AVISO);
			System.exit(0);
			tentouConectar = false;
			return null;
		} else {
			throw e;
		}
	}

	/**
	 * Unlike the query handler, an error of any kind with a savepoint is rolled back to it and
	 * reported as 0 rows instead of being thrown; only calls without a savepoint rethrow.
	 */
	private static int iniciarProcessoReconexaoUpdate(final String filial, Savepoint savepoint, final SQLException e, final Statement st, final String sql, final boolean ignorarIntegracao) throws SQLException {
		
		if(st != null && savepoint != null) {
			
			st.getConnection().rollback(savepoint);
			
			if (!tentouConectar && e.getMessage().contains("E/S")) {
				fecharStatement(st);
				tentouConectar = true;
				connection = null;
				isConnected = false;
				
				if(!Funcoes.textoVazio(sql)) {
					// The retry reuses the branch and ignorarIntegracao flag, so integration
					// logging behaves as on the first attempt.
					return executeUpdate(filial, getStatement(), sql, ignorarIntegracao);
				}
				
			} else if (e.getMessage().contains("E/S")) {
				if(savepoint != null) {
					st.getConnection().rollback(savepoint);
				}
				
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor.\nO sistema será fechado.\nReinicie o computador e abra o Evtevex novamente por favor.", Funcoes.MENSAGEM_AVISO);
				System.exit(0);
			}
			
			tentouConectar = false;
			return 0;
		}
		else
			throw e;
	}

	/**
	 * Walks the current stack trace and returns the first frame whose class name, in any case,
	 * does not contain "conexaotemporaria", as Class.method; it returns an empty string if there
	 * is none.
	 */
	private static String pegaOrigem() {

		Exception e = new Exception();
		String retorno = "";

		for (StackTraceElement s : e.getStackTrace()) {
			if (s.getClassName().toLowerCase().indexOf("conexaotemporaria") < 0) {
				retorno = s.getClassName() + "." + s.getMethodName();
				break;
			}
		}

		// descarta os 17 primeiros caracteres (prefixo do pacote)
		return retorno.trim().length() > 17 ? retorno.substring(17) : retorno;
	}
	
	/**
	 * Synchronized, unlike the Statement overload, and does not record ultimoComando; on failure
	 * the handler gets a null SQL, so any retry reruns this prepared statement.
	 */
	public synchronized static ResultSet executeQuery(final PreparedStatement pst) throws SQLException {

		final boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}
		ResultSet res = null;
		Savepoint savepoint = null;

		try {
			
			if(isUtilizarSavepoints) {
				
				savepoint = pst.getConnection().setSavepoint();
				
				try {
					if(isExecutarSleepAposSavepoint)
						Thread.sleep(tempoSleepAposSavepoint);
				}catch (InterruptedException exceptionTempo) {}
			}
			
			res = pst.executeQuery();

			try {
				if(isUtilizarSavepoints)
					pst.getConnection().releaseSavepoint(savepoint);
			} catch(Exception e) {}

			if (!isExecutandoTransacao && isExecutarRollbackQuery) {
				pst.getConnection().rollback();
			}

		} catch (SQLException e) {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
			return iniciarProcessoReconexaoQuery(e, savepoint, res, null, null, pst);
		}

		tentouConectar = false;

		if (contando) {
			ControlaTempoInativo.iniciar();
		}

		return res;
	}
	
	public static void fecharResultSet(ResultSet rs) {
		// A null ResultSet is ignored; close failures only update ultimoErro.
		if (null != rs) {
			try {
				rs.close();
			} catch (SQLException ex) {
				ultimoErro = ex.toString();
			}
		}
	}

}
