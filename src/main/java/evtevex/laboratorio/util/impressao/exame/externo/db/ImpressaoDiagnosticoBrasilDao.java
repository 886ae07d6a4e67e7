/*
 * Finds the active DBV2-protocol external lab of a branch that covers the given exams and has
 * web-service batch sending switched on. The lab it returns is the matching entry from
 * LaboratorioExterno.getDescricoes, not an object built from the query row.
 */
package evtevex.laboratorio.util.impressao.exame.externo.db;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImpressaoDiagnosticoBrasilDao {

	/**
	 * The join yields a row per covered exam, so one lab can appear several times. Every row with
	 * web-service sending enabled overwrites the result, so the last matching row wins. It returns
	 * null when no row qualifies. getDescricoes is loaded through the same Statement before the
	 * query runs.
	 */
	public LaboratorioExterno localizaLabExternoDB(String filialPadrao, String[] exames, Statement st) throws SQLException {
		LaboratorioExterno labExterno = null;
		StringBuilder buf = new StringBuilder();
		buf.append("select lab.lae_codigo, lab.lae_configuracao ");
		buf.append("from labexterno lab ");
		buf.append("join examematcoletalabexterno exame ");
		buf.append("on lab.lae_codigo = exame.lae_codigo ");
		buf.append("and lab.fil_codigo = exame.fil_codigo ");
		buf.append("where lab.fil_codigo = ? ");
		// A null lae_inativo counts as active.
		buf.append(" and lab.lae_protocolo = '").append(Protocolo.DBV2).append("' ").append(" and (lab.lae_inativo is null or not lab.lae_inativo) ");

		// With no exams given, any qualifying lab of the branch matches.
		if (exames != null && exames.length > 0) {
			buf.append("and exame.exa_codigo in (").append(createCondicaoExames(exames)).append(")");
		}
		st.setPoolable(true);
		LaboratorioExterno[] listas = LaboratorioExterno.getDescricoes(st, false, filialPadrao);
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
		int indice = 1;
		ps.setString(indice++, filialPadrao);
		if (exames != null && exames.length > 0) {
			for (String exame : exames)
				ps.setString(indice++, exame);
		}
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			boolean enviarPorWebService = false;

			// The key read here is "enviarLoteWebservice". An absent or empty configuration or key
			// leaves sending off.
			if (!Funcoes.textoVazio(rs.getString("lae_configuracao")))
				if (!Funcoes.textoVazio(StringUtil.getValor(rs.getString("lae_configuracao"), "enviarLoteWebservice")))
					enviarPorWebService = StringUtil.getBoolean(rs.getString("lae_configuracao"), "enviarLoteWebservice");

			if (enviarPorWebService) {
				for (LaboratorioExterno laboratorioExterno : listas) {
					// Codes are compared as strings, matching codigoLab against lae_codigo.
					if (laboratorioExterno.codigoLab.equals(rs.getString("lae_codigo"))) {
						labExterno = laboratorioExterno;
					}
				}
			}
		}
		} finally {
			ps.close();
		}
		return labExterno;
	}

	/**
	 * One "?" per exam with the trailing comma removed, so 2 exams give "?,?". The array must be
	 * non-empty: with none, deleteCharAt(-1) throws StringIndexOutOfBoundsException.
	 */
	private String createCondicaoExames(String[] exames) {
		StringBuilder condicao = new StringBuilder();
		for (String exame : exames) {
			// Um marcador de parâmetro por exame
			condicao.append("?,");
		}
		condicao.deleteCharAt(condicao.length() - 1);
		return condicao.toString();
	}

}
