/*
 * Answers, one query per integration type, whether the database holds at least one convênio of
 * that type that also has a row in exportaintegracaooperadora. Every method follows the same path:
 * take a Statement from Conexao, build a select that inner-joins convenios with
 * exportaintegracaooperadora on fil_codigo and con_codigo, filter by con_tipointegracaooperadora,
 * and return whether the first rs.next() finds a row. No state is kept between calls, so they can
 * be called in any order. A SQLException is rethrown as an IntegracaoException with code 0 and the
 * driver message.
 */
package evtevex.laboratorio.exportacao.operadora;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class ConfiguracaoOperadoraDao {
	/**
	 * Checks the type code 'V'; because of the inner join, a convênio of that type with no export
	 * log row does not count, and the result is then false.
	 */
	public boolean isVtrp() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();
			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = 'V'");

			rs = Conexao.executeQuery(st, buf.toString());
			// Only the existence of a first row matters; the selected con_codigo is never read, so
			// one matching row or many give the same true.
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	/**
	 * Same check as isVtrp with the code 'U'; an empty join returns false rather than throwing.
	 */
	public boolean isUpy() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = 'U'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}

	/**
	 * Same existence check for the code 'M', returning true as soon as one convênio of that type
	 * has a joined log row.
	 */
	public boolean isMk() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = 'M'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	/**
	 * Same existence check for the literal code 'B'; the code is written into the SQL text, not
	 * bound as a parameter.
	 */
	public boolean isUberaba() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = 'B'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	/**
	 * Same existence check for the code 'P'; a SQLException raised while running the query ends as
	 * an IntegracaoException, never as a false result.
	 */
	public boolean isIPMSaude() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = 'P'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	/**
	 * From here on the type code comes from the SIMUS entry of
	 * FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora, so changing that entry's
	 * getCodigo() value changes what this query matches.
	 */
	public boolean isSIMUS() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			// The code is wrapped in single quotes so the comparison is against a text literal.
			buf.append(" where con.con_tipointegracaooperadora = '").append(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SIMUS.getCodigo()).append("'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	/**
	 * Existence check for the UNIMEDPR protocol code, built the same way as isSIMUS.
	 */
	public boolean isUnimedPR() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = '").append(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDPR.getCodigo()).append("'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	/**
	 * Existence check for the UNIMEDGUAXUPE protocol code.
	 */
	public boolean isUnimedGuaxupe() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = '").append(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDGUAXUPE.getCodigo()).append("'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	/**
	 * Existence check for the SLINE protocol code; like the others it asks Conexao for a Statement
	 * on each call.
	 */
	public boolean isSLine() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = '").append(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SLINE.getCodigo()).append("'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	/**
	 * Despite the method name, the code compared is the one of UNIMEDBXMOGIANA in the protocol
	 * enum.
	 */
	public boolean isBaixaMogiana() throws IntegracaoException {
		ResultSet rs = null;

		try {
			Statement st = Conexao.getStatement();

			StringBuilder buf = new StringBuilder();
			buf.append(" select con.con_codigo as logs from convenios con ");
			buf.append(" inner join exportaintegracaooperadora eio on con.fil_Codigo = eio.fil_codigo and con.con_codigo = eio.con_codigo ");
			buf.append(" where con.con_tipointegracaooperadora = '").append(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDBXMOGIANA.getCodigo()).append("'");

			rs = Conexao.executeQuery(st, buf.toString());
			return rs.next();
		} catch (SQLException e) {
			throw new IntegracaoException(0, e.getMessage(), "", true);
		}
	}
	
	
}
