/*
 * Loads the AGSI integration for one agreement of the default branch from the convenios table. It
 * builds an IntegracaoOperadoraAGSI from the stored configuration XML and agreement code. It
 * returns null when no row has both integration columns filled.
 */
package evtevex.integracaooperadoras.sistemas.agsi;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConsultaAGSIDao {

	public IntegracaoOperadoraAGSI getIntegracaoOperadoraAGSI(String convenio) throws IntegracaoException {
		Statement st = Conexao.getStatement();
		IntegracaoOperadoraAGSI integracaoOperadoraAGSI = null; 
		StringBuilder buf = new StringBuilder();

		buf.append(" select fil_codigo as codigoFilial ");
		buf.append("       ,con_codigo as codigoConvenio ");
		buf.append("       ,con_tipointegracaooperadora as tipoIntegracao ");
		buf.append("       ,con_integracaooperadora as xmlConfiguracao ");
		buf.append("  from convenios ");
		buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and con_codigo = ").append(convenio); 
		// NULLIF(TRIM(x), '') turns blank or whitespace-only values into NULL, so rows whose
		// integration columns are null or blank are excluded.
		buf.append("   and NULLIF(TRIM(con_tipointegracaooperadora), '') IS NOT NULL ");
		buf.append("   and NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL ");
		buf.append(" order by fil_codigo, con_codigo ");

		try {
			// o código do convênio entra direto no SQL, então só aceita números
			if (convenio != null && !convenio.trim().matches("-?\\d+")) {
				throw new IntegracaoException(0L, "Código de convênio inválido: " + convenio, "", true);
			}

			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			// Only the first row is used; the ORDER BY fixes which row that is when several match.
			if (rs.next()) {
				integracaoOperadoraAGSI = new IntegracaoOperadoraAGSI(rs.getString("xmlConfiguracao"), rs.getInt("codigoConvenio"));
			}
		} catch (SQLException e) {
			// SQL failures are rewrapped as IntegracaoException carrying the driver message. The
			// finally block closes the statement on every path, including the validation throw.
			throw new IntegracaoException(0L, e.getMessage(), "", true);
		} finally {
			Conexao.fecharStatement(st);
		}

		return integracaoOperadoraAGSI;
	}
}
