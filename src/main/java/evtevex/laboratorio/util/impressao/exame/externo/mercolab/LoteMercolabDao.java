/*
 * Answers questions about sending requisition exams to external labs that use the Mercolab web
 * service protocol. The instance method builds one SQL query covering the requisition and its
 * multiguide requisitions, binds its parameters in placeholder order, and scans each row's lab
 * configuration text for a flag. The two static helpers either read a lab's configuration directly
 * or forward to LoteEvtevexWSDao.
 */
package evtevex.laboratorio.util.impressao.exame.externo.mercolab;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.exame.externo.jalisws.LoteEvtevexWSDao;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

/**
 * Consultas dos lotes externos enviados ao Mercolab pelo web service.
 */
public class LoteMercolabDao {

	/**
	 * Diz se a requisição (com suas multiguias) tem, entre os exames informados, algum exame de um
	 * laboratório Mercolab ativo que envia lote pelo web service e que ainda não está em lote com
	 * retorno.
	 */
	public boolean haExamesEnviarMercolab(String filial, String requisicao, String[] exames, Statement st) throws SQLException {
		// No query runs for a null or empty exam list.
		if (exames == null || exames.length == 0) {
			return false;
		}
		// The requisition and its multiguides become one integer array bound to any(?), so a
		// single query covers all of them.
		Integer[] multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
		Arrays.sort(multiguia);

		StringBuilder buf = new StringBuilder();
		buf.append(" select lab.lae_configuracao ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
		buf.append("   join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
		// Left joins keep exams that have no lot at all, and lots with a reversal date are left
		// out by the join condition itself.
		buf.append(" left join loteexternorequisicao lr on lr.fil_kodigo = req.fil_codigo and lr.req_codigo = req.req_codigo and lr.lae_codigo = ele.lae_codigo and lr.leq_dataestorno is null ");
		buf.append(" left join loteexternoexamerequisicao lote on lote.fil_kodigo = exr.fil_codigo and lote.req_codigo = exr.req_codigo and lote.exa_codigo = exr.exa_codigo and lote.mco_codigo = exr.mco_codigo and lote.lex_codigo = lr.lex_codigo ");
		buf.append("  where exr.fil_codigo = ? ");
		buf.append("    and req.req_codigo = any (?) ");
		buf.append("    and not req.req_excluida ");
		buf.append("    and not exr.exr_excluido ");
		// An exam still qualifies when it has no lot row, or when its lot has no web service
		// return yet.
		buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is null) ");
		buf.append("    and lab.lae_protocolo = ? ");
		buf.append("    and (lab.lae_inativo is null or not lab.lae_inativo) ");
		buf.append("    and exr.exa_codigo in (");
		// One placeholder per exam, so three exams give "?, ?, ?"; the binding loop below fills
		// them last.
		for (int i = 0; i < exames.length; i++) {
			buf.append(i > 0 ? ", ?" : "?");
		}
		buf.append(") ");

		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			// Binding order is filial, multiguide array, protocol, then exams, and it must match
			// the placeholder order in the SQL.
			int p = 1;
			// A non-numeric filial throws NumberFormatException here, and the finally block still
			// closes the statement.
			ps.setInt(p++, Integer.parseInt(filial.trim()));
			ps.setArray(p++, st.getConnection().createArrayOf("integer", multiguia));
			ps.setString(p++, Protocolo.MercolabWS.toString());
			for (String exame : exames) {
				ps.setString(p++, exame);
			}
			ResultSet rs = ps.executeQuery();
			// The first row whose configuration has enviarLoteWebService true returns true at
			// once; inactive labs and labs with another protocol were already filtered out in SQL.
			while (rs.next()) {
				String configuracao = rs.getString("lae_configuracao");
				if (!Funcoes.textoVazio(configuracao) && StringUtil.getBoolean(configuracao, "enviarLoteWebService")) {
					return true;
				}
			}
			return false;
		} finally {
			ps.close();
		}
	}

	/**
	 * Falso para laboratório nulo ou sem envioAutomatico "true" na configuração.
	 */
	public static boolean isEnvioAutomatico(LaboratorioExterno labExterno) {
		if (labExterno == null) {
			return false;
		}
		// Only a value that Boolean.valueOf reads as true counts, so "TRUE" enables automatic
		// sending while "yes" or "1" do not.
		String envioAutomatico = StringUtil.getValor(labExterno.configuracao, "envioAutomatico");
		return !Funcoes.textoVazio(envioAutomatico) && Boolean.valueOf(envioAutomatico);
	}

	/**
	 * Exames e materiais (codigoExame, codigoMaterial) que já estão em lote externo com retorno e
	 * sem estorno; agruparInterface 0 e 1 incluem as multiguias.
	 */
	public static List<Registro> verificaExamesComLote(String filial, String requisicao, String[] exames, int[] materiais,
			Statement st, int agruparInterface) {
		// Delegates unchanged, so the results and the handling of agruparInterface come entirely
		// from LoteEvtevexWSDao.
		return LoteEvtevexWSDao.verificaExamesComLote(filial, requisicao, exames, materiais, st, agruparInterface);
	}
}
