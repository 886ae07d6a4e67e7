/*
 * Looks up doctor-to-operator configuration in the medicoconveniotiss table through the connection
 * behind Conexao's shared Statement. Both methods identify a doctor by branch, council,
 * registration number and state, and bind every value as a parameter. One checks for a given
 * operator code, and the other returns the configured code.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.comum.Conexao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class BaixaMogianaUtil {

	private BaixaMogianaUtil() {
	}

	public static boolean isMedicoConfiguradoCodigoAndConvenio(String filial, String conselho, String crm, String uf,
			String codigoOp) throws SQLException {
		StringBuilder sql = new StringBuilder();
		// count(*) always yields exactly one row, and the comparison turns it into true for one or
		// more matches and false for none.
		sql.append("select count(*) > 0 as existeMedicoConfigurado from medicoconveniotiss ");
		sql.append(" where fil_codigo = ? ");
		sql.append(" and med_conselho = ? ");
		sql.append(" and med_crm = ? ");
		sql.append(" and med_uf = ? ");
		sql.append(" and mec_codigooperadora = ? ");
		Statement st = Conexao.getStatement();
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
			// filial arrives as a String but is bound as INTEGER, leaving the conversion to the
			// JDBC driver.
			ps.setObject(1, filial, Types.INTEGER);
			ps.setString(2, conselho);
			ps.setString(3, crm);
			ps.setString(4, uf);
			ps.setString(5, codigoOp);
			ResultSet resultSet = ps.executeQuery();
			if (resultSet.next()) {
				return resultSet.getBoolean("existeMedicoConfigurado");
			}
		}
		return false;
	}

	public static String getCodigoMedicoConfiguradoOpAndConvenio(String filial, String conselho, String crm, String uf)
			throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("select mec_codigooperadora as codigoOp from medicoconveniotiss ");
		sql.append(" where fil_codigo = ? ");
		sql.append(" and med_conselho = ? ");
		sql.append(" and med_crm = ? ");
		sql.append(" and med_uf = ? ");
		Statement st = Conexao.getStatement();
		try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
			ps.setObject(1, filial, Types.INTEGER);
			ps.setString(2, conselho);
			ps.setString(3, crm);
			ps.setString(4, uf);
			ResultSet resultSet = ps.executeQuery();
			// Without ORDER BY, when several rows match, only the first one the database returns
			// is read; null at the end means no row matched.
			if (resultSet.next()) {
				return resultSet.getString("codigoOp");
			}
		}
		return null;
	}

}
