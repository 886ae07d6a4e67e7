/*
 * Opens one PostgreSQL connection per instance, with autocommit off, to a web database host and
 * wraps query, execute and update calls with timer pausing, email reports of failures and one
 * reconnect-and-retry on I/O errors. Writes stay pending until arquivaSQL commits or anulaSQL
 * rolls back, and queries roll back whenever no write is pending. A reconnect while writes are
 * pending rethrows instead of retrying, because the new connection does not carry them.
 */
package evtevex.comum;

import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Classe que controla todas as conexões de consultas, insert, update e delete
 * com o banco de dados. Utilizada em todo o sistema para realizar este tipo de
 * comunicação.
 *
 */
public class ConexaoWeb {

	/**
	 * Each instance owns its connection, error text and isExecutandoTransacao. tentouConectar
	 * is static and shared by all instances.
	 */
	private String comandoErro = "";
	private boolean isConnected = false;
	private boolean isExecutandoTransacao = false;
	private static boolean tentouConectar = false;
	private Connection connection;
	/**
	 * Default host used when the local parameter ipBancoWeb is blank.
	 */
	public static final String IP = "pgadmin.banco.example";

	/**
	 * Any connection failure is reported by email. The return value mirrors isConnected.
	 * The host is the local setting ipBancoWeb, or IP without it.
	 */
	private boolean conectar() {

		try {
			String ip = ParametrosLocais.getParametro(ParametrosLocais.IP_BANCO_WEB);
			// A blank ipBancoWeb falls back to IP; otherwise the value is trimmed and the database
			// rol_1 on that host is used.
			String path = "jdbc:postgresql://"+(Funcoes.textoVazio(ip) ? IP : ip.trim())+"/rol_1";
			connection = DriverManager.getConnection(path, "DB_USER", "DB_PASSWORD");
			connection.setAutoCommit(false);
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			isConnected = true;

		} catch (SQLException sqlex) {
			isConnected = false;
			comandoErro = sqlex.toString();
			enviarEmailException(comandoErro, sqlex);
		}

		return isConnected;
	}

	/**
	 * A failed connection does not throw; callers check getConnected or getUltimoErro.
	 */
	public ConexaoWeb() {
		conectar();
	}

	public String getUltimoErro() {
		return comandoErro;
	}

	public boolean getConnected() {
		return isConnected;
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean shutdown() {

		if (connection != null) {
			try {
				connection.close();
				connection = null;
				isConnected = false;
				return true;
			} catch (SQLException ex) {
				comandoErro = ex.toString();
				enviarEmailException(comandoErro, ex);
				return false;
			}
		}

		return true;
	}

	/**
	 * Uses the current connection as is, with no reconnect; getStatementTratandoShutdown reopens
	 * it when it is null.
	 */
	public Statement getStatement() {
		try {
			return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException ex) {
			comandoErro = ex.toString();
			enviarEmailException(comandoErro, ex);
			return null;
		}
	}

	/**
	 * Clears the transaction flag of this instance.
	 */
	public void arquivaSQL() throws SQLException {
		connection.commit();
		isExecutandoTransacao = false;
	}

	public void anulaSQL() throws SQLException {
		connection.rollback();
		isExecutandoTransacao = false;
	}

	public void fecharStatement(final Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (final SQLException ex) {
				comandoErro = ex.toString();
				enviarEmailException(comandoErro, ex);
			}
		}
	}

	/**
	 * Executa a consulta no banco de dados através de uma QUERY.
	 *
	 */
	public ResultSet executeQuery(final Statement st, final String sql) throws SQLException {

		final boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		ResultSet res = null;
		try {
			res = st.executeQuery(sql);
			// With no pending write, each query ends with a rollback so no read transaction stays
			// open.
			if (!isExecutandoTransacao) {
				st.getConnection().rollback();
			}
		} catch (SQLException e) {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
			// On command failures comandoErro holds the SQL text rather than the exception text.
			comandoErro = sql;
			enviarEmailException(sql, e);
			return iniciarProcessoReconexaoQuery(e, res, st, sql, null);
		}

		tentouConectar = false;

		if (contando) {
			ControlaTempoInativo.iniciar();
		}

		return res;
	}

	/**
	 * Executa a consulta no banco de dados diferente de um update. Neste método
	 * o comando INSERT será executado.
	 *
	 */
	public boolean execute(final Statement st, final String sql) throws SQLException {

		final boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		boolean res = false;
		try {
			res = st.execute(sql);
			isExecutandoTransacao = true;
		} catch (SQLException e) {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
			comandoErro = sql;
			enviarEmailException(sql, e);
			iniciarProcessoReconexaoUpdate(e, st, sql);
		}

		tentouConectar = false;

		if (contando) {
			ControlaTempoInativo.iniciar();
		}

		return res;
	}

	private int iniciarProcessoReconexaoUpdate(SQLException e, Statement st, String sql) throws SQLException {
		// && binds tighter than ||, so this reads as not tentouConectar and the message containing
		// "E/S" or "I/O".
		if (!tentouConectar && e.getMessage().contains("E/S") || !tentouConectar && e.getMessage().contains("I/O")) {
			fecharStatement(st);
			tentouConectar = true;
			connection = null;
			isConnected = false;
			if (!conectar()) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor.\nO sistema será fechado.", Funcoes.MENSAGEM_AVISO);
				System.exit(0);
			}
			// Writes made before the failure stayed on the dropped connection, so the original
			// error is rethrown and the flag cleared instead of retrying.
			if (isExecutandoTransacao) {
				isExecutandoTransacao = false;
				throw e;
			}
			if (!Funcoes.textoVazio(sql)) {
				// A failed execute is retried through executeUpdate on the connection
				// opened above.
				return executeUpdate(getStatementTratandoShutdown(), sql);
			}
		} else if (e.getMessage().contains("E/S") || e.getMessage().contains("I/O")) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor.\nO sistema será fechado.", Funcoes.MENSAGEM_AVISO);
			System.exit(0);
		} else {
			enviarEmailException(sql, e);
			throw e;
		}
		// Reached after a reconnect with empty SQL; reports 0 rows.
		tentouConectar = false;
		return 0;
	}

	public int executeUpdate(final Statement st, final String sql) throws SQLException {

		final boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		int res = 0;
		try {
			res = st.executeUpdate(sql);
			isExecutandoTransacao = true;
		} catch (SQLException e) {
			if (contando) {
				ControlaTempoInativo.iniciar();
			}
			comandoErro = sql;
			enviarEmailException(sql, e);
			return iniciarProcessoReconexaoUpdate(e, st, sql);
		}

		tentouConectar = false;

		if (contando) {
			ControlaTempoInativo.iniciar();
		}

		return res;
	}

	private void enviarEmailException(String sql, SQLException e) {
		StringBuilder msg = new StringBuilder();
		msg.append("\n").append(e.toString()).append("\n");
		msg.append(sql);
		ErrorLogger.enviaEmailErro(msg.toString(), "<logconexaoweb>");
		// Each report pauses the calling thread for a second, so every failure path is delayed by
		// at least that much.
		try{Thread.sleep(1000);}catch (Exception e1) {}
	}

	/**
	 * Follows the same steps as the update handler but returns a ResultSet; empty SQL reruns the
	 * given prepared statement.
	 */
	private ResultSet iniciarProcessoReconexaoQuery(SQLException e, ResultSet res, final Statement st, final String sql, PreparedStatement pst) throws SQLException {

		if (!tentouConectar && e.getMessage().contains("E/S") || !tentouConectar && e.getMessage().contains("I/O")) {
			fecharStatement(st);
			tentouConectar = true;
			connection = null;
			isConnected = false;
			if (!conectar()) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor.\nO sistema será fechado.", Funcoes.MENSAGEM_AVISO);
				System.exit(0);
			}
			if (isExecutandoTransacao) {
				isExecutandoTransacao = false;
				throw e;
			}
			if (!Funcoes.textoVazio(sql)) {
				return executeQuery(getStatementTratandoShutdown(), sql);
			} else {
				return pst.executeQuery();
			}
		} else if (e.getMessage().contains("E/S") || e.getMessage().contains("I/O")) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor.\nO sistema será fechado.", Funcoes.MENSAGEM_AVISO);
			System.exit(0);
			tentouConectar = false;
			return null;
		} else {
			enviarEmailException(sql, e);
			throw e;
		}
	}

	public Statement getStatementTratandoShutdown() {
		try {
			// Reconnects when the connection is null, as after shutdown, and returns null if that
			// fails.
			if (connection == null && !conectar()) {
				return null;
			}

			return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException ex) {
			comandoErro = ex.toString();
			enviarEmailException(comandoErro, ex);
		}

		return null;
	}

}
