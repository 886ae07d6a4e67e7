/*
 * Reads and rewrites SLine rows in the exportaintegracaooperadora table. buscarRegistrosLog builds
 * its query with the inherited getSqlConsulta for the SLINE protocol and turns each row into a
 * Registro with the inherited montaDados. marcarParaExportar and atualizarLogEditado both reset
 * fields of one row. The first leaves the arquivaSQL call to its caller, while the second calls
 * arquivaSQL on success and anulaSQL on any failure itself.
 */
package evtevex.laboratorio.exportacao.operadora.sline;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ConsultaSLineDao extends ConsultaIntegracaoOperadoraDao {

	public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros filtros, boolean filtraLogsRejeitados) throws IntegracaoException {
		Statement st = Conexao.getStatement();
		List<Registro> logs = new ArrayList<Registro>();
		Registro registro;
		try {
			// When Conexao hands back no statement, the method returns an empty list instead of
			// failing.
			if (st != null) {
				ResultSet rs = Conexao.executeQuery(st, this.getSqlConsulta(intervalo, filtros, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SLINE, filtraLogsRejeitados));
				while (rs.next()) {
					registro = montaDados(rs);
					logs.add(registro);
				}
				rs.close();
			}
			return logs;

		} catch (Exception e) {
			// Any failure, including a row that montaDados cannot map, becomes an
			// IntegracaoException with log code 0, because no single log is involved here.
			throw new IntegracaoException(0, e.getMessage(), "", true);
		} finally {
			if (st != null) {
				Conexao.fecharStatement(st);
			}
		}

	}




	public void marcarParaExportar(LogIntegracaoOperadora log) throws SQLException {
		// Matches on log code, branch and convenio together, and sets eio_exportado back to false;
		// eio_situacao becomes an empty string rather than null, and eio_retorno becomes null.
		String sql = "update exportaintegracaooperadora set eio_exportado = false, eio_situacao = '', eio_retorno = null "
				+ " where eio_codigo = ? and fil_codigo = ? and con_codigo = ?;";
		PreparedStatement pr = Conexao.getPreparedStatement(sql);

		pr.setLong(1, log.getCodigoLog());
		pr.setInt(2, log.getCodigoFilial());
		pr.setInt(3, log.getCodigoConvenio());

		pr.executeUpdate();
		pr.close();
	}






	// Limpa a situacao e o retorno do log editado
	public void atualizarLogEditado(String codFilial, String codLog, String codRequisicao
	) throws Exception {
		Statement statement = Conexao.getStatement();

		try {
			StringBuilder update = new StringBuilder(" update exportaintegracaooperadora set ");

			update.append(" eio_situacao = '").append("").append("', ");
			update.append(" eio_retorno = '' ");

			update.append(" where ");
			// Each code is trimmed and parsed as a long before being appended, so a blank or
			// non-numeric value throws NumberFormatException, which the catch handles by calling
			// anulaSQL and rethrowing.
			update.append(" fil_codigo = ").append(Long.parseLong(codFilial.trim()));
			update.append(" and eio_codigo = ").append(Long.parseLong(codLog.trim()));
			update.append(" and req_codigo = ").append(Long.parseLong(codRequisicao.trim()));

			Conexao.execute(codFilial, statement, update.toString());
			Conexao.arquivaSQL();

		} catch (Exception e) {
			Conexao.anulaSQL();
			throw e;
		} finally {
			Conexao.fecharStatement(statement);
		}
	}

}
