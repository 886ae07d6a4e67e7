/*
 * Fetches the stored JSON for an exam from `examessoftlab`, keyed by the default filial, the
 * external lab code and the support-lab exam code. It wraps that JSON in a
 * `CamposImportacaoSoftLab`. A missing row or a failed query both lead to a null result.
 */
package evtevex.laboratorio.util.parsers.softlab.resultado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;

public class CamposRelacionamentoSoftLabUtil {
	private CamposRelacionamentoSoftLabUtil() {
	}
	
	/**
	 * Returns null when the lookup yields an empty text, so callers must handle null.
	 */
	public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio, Integer codMaterial) {
		String json = pesquisarJsonExameSoftLab(codigoLabExterno, codigoExameLabApoio);
		
		if (!Funcoes.textoVazio(json)) {
			return new CamposImportacaoSoftLab(json, codMaterial);
		}
		
		return null;
	}

	private static String pesquisarJsonExameSoftLab(String codigoLabExterno, String codigoExameLabApoio) {
		StringBuilder sql = new StringBuilder(" select sft_json from examessoftlab ");
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		// Both codes pass through `textoDBEscape` before going into the SQL text; the filial is
		// appended directly.
		sql.append(" and lae_codigo = ").append(StringUtil.textoDBEscape(codigoLabExterno));
		sql.append(" and sft_codexame = ").append(StringUtil.textoDBEscape(codigoExameLabApoio));
		
		
		Statement st = Conexao.getStatement();
		String json = "";
		try {
			ResultSet rs = Conexao.executeQuery(st, sql.toString());
			// Only the first matching row is read; no match gives "".
			json = rs.next() ? rs.getString("sft_json") : "";
		} catch (Exception e) {
			// Errors are reported through `ErrorLogger` together with the SQL text, and "" is
			// returned.
			ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + sql.toString(), e.getStackTrace(), CamposRelacionamentoSoftLabUtil.class.getSimpleName());
		} finally {
			// The statement is closed in `finally`, on both success and failure.
			Conexao.fecharStatement(st);
		}
		
		return json;
	}
}
