/*
 * Static helper for the VTRP PDF integration. It holds the operation codes for inclusion ("I") and
 * rectification ("R") and the tag name for a resend reason. getExameRetificado looks up the newest
 * laudo history row for one exam of a requisition and reports whether it exists and its reason.
 * The private constructor keeps the class from being instantiated.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrppdf;

import evtevex.util.DBUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class IntegracaoUnimedVTRPPdfUtil {

	public static final String TAG_EXPORTACAO_MOTIVO_REENVIO = "motivoReenvio";
	public static final String TIPO_OPERACAO_INCLUSAO_RESULTADO = "I";
	public static final String TIPO_OPERACAO_RETIFICACAO_RESULTADO = "R";

	private IntegracaoUnimedVTRPPdfUtil() {
		super();
	}

	/**
	 * Uses the connection behind the given Statement to prepare its own query, and always returns
	 * a DTO. Only the newest row by ehl_datahora counts, and any row at all marks the exam as
	 * rectified. On SQLException it shows an error and returns the DTO with the flag false and no
	 * reason.
	 */
	public static ExameRetificadoUnimedVTRPPdfDTO getExameRetificado(String filial, String requisicao, String exame, String material, Statement st) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		ExameRetificadoUnimedVTRPPdfDTO retorno = new ExameRetificadoUnimedVTRPPdfDTO();
		try {
			StringBuilder bui = new StringBuilder();
			bui.append("select ehl_situacao, ehl_motivo ");
			bui.append(" from examerequisicaohistoricolaudo ");
			bui.append(" where fil_codigo = ? ");
			bui.append(" and req_codigo = ? ");
			bui.append(" and exa_codigo = ? ");
			bui.append(" and mco_codigo = ? ");
			bui.append(" order by ehl_datahora desc limit 1 ");
			ps = st.getConnection().prepareStatement(bui.toString());
			// Types.OTHER leaves the parameter type to the driver and database, while the exam
			// code is bound as a plain string.
			ps.setObject(1, filial, Types.OTHER);
			ps.setObject(2, requisicao, Types.OTHER);
			ps.setString(3, exame);
			ps.setObject(4, material, Types.OTHER);
			rs = ps.executeQuery();

			if (rs.next()) {
				retorno.setExisteExameRetificado(true);
				retorno.setMovitoRetificacao(rs.getString("ehl_motivo"));
			} else {
				retorno.setExisteExameRetificado(false);
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, "Erro ao buscar exame retificado", e.getStackTrace());
			return retorno;
		} finally {
			// Both resources are released on every path, and a failure while closing the statement
			// is swallowed so it cannot replace the result.
			DBUtil.fecharResultSet(rs);
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					// ignora falha ao fechar
				}
			}
		}
		return retorno;
	}
}
