/*
 * SQL lookups that decide what the INDLab lot flow sends and what it reports back. The queries
 * span the external-lot tables at three levels: lot, lot per requisition and lot per exam.
 * haExamesEnviar and verificaExamesComLote widen one requisition to its multi-guide set through
 * RecepcaoUtil, while exameTemLote checks a single exam. exameTemLote and verificaExamesComLote
 * count a lot only while no reversal is recorded on it. pesquisarLabExternoINDLab resolves the
 * branch's INDLab lab. Every method works through the caller's Statement or its connection.
 */
package evtevex.laboratorio.util.impressao.exame.externo.indlab;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

public class LoteIndLabDao {
	/*
	 * Verifica se a requisição (e suas multiguias) possui exames do INDLab
	 * não excluídos que ainda não têm lote externo ativo.
	 * */
	public boolean haExamesEnviar(String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
		// Guide numbers are sorted and joined with commas, then inlined into the IN list; for
		// example, guides [7, 3, 5] become "3,5,7".
		Integer[] multiguia = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true, false);
		Arrays.sort(multiguia);
		String guias = StringUtil.implode(Arrays.asList(multiguia), ",");

		StringBuilder buf = new StringBuilder();

		// haExame is true when the exam has no lot row or the requisition lot has no web-service
		// return.
		buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as haExame ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
		buf.append(" left join loteexternorequisicao lr on lr.fil_kodigo = req.fil_codigo and lr.req_codigo = req.req_codigo ");
		buf.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
		buf.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_kodigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_codigo = lote.fil_kodigo ");
		buf.append(" left join loteexterno on loteexterno.fil_codigo  = lote.fil_codigo and loteexterno.lex_codigo  = lote.lex_codigo and loteexterno.lae_codigo = lote.lae_codigo ");
		buf.append("  where exr.fil_codigo = ? ");
		buf.append("    and req.req_codigo IN ("	).append(guias).append(") ");
		buf.append("    and (not req.req_excluida or req.req_origemagendamento) ");
		buf.append("    and not exr.exr_excluido ");
		buf.append("    and lab.lae_protocolo = '").append(Protocolo.INDLab).append("' ");
		// Besides exams that were never put in a lot or lack a web-service return, exams whose
		// requisition lot carries a reversal date still count as pending. The next condition keeps
		// only rows with no matching loteexterno.
		buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is null or lr.leq_dataestorno is not null) ");
		buf.append("  and loteexterno.lae_codigo  is null ");
		// Only the first row's haExame decides the answer, so this ordering chooses which row that
		// is; with no rows the method returns false.
		buf.append(" order by lr.leq_dataestorno desc ");

		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			// The branch code must be numeric text; surrounding spaces are trimmed before parsing.
			ps.setLong(1, Long.parseLong(codigoFilial.trim()));
			ResultSet rs = ps.executeQuery();

			if(rs.next()) return rs.getBoolean("haExame");

			rs.close();
		} finally {
			ps.close();
		}

		return false;
	}

	public LaboratorioExterno pesquisarLabExternoINDLab(String codFilial, Statement st) throws SQLException {

		LaboratorioExterno labExterno = null;
		StringBuilder buf = new StringBuilder();

		buf.append(" select lae_codigo, lae_configuracao ");
		buf.append(" from labexterno where fil_codigo = ? ");
		buf.append(" and lae_protocolo = '").append(Protocolo.INDLab).append("' ");

		// Loads all external labs of the branch once; each INDLab row of the query is then matched
		// to one of them by lae_codigo.
		LaboratorioExterno[] listas = LaboratorioExterno.getDescricoes(st, false, codFilial);

		st.setPoolable(true);
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			ps.setLong(1, Long.parseLong(codFilial.trim()));
			ResultSet rs = ps.executeQuery();

			// If several INDLab rows match, the last match is returned; the result is null when
			// none match.
			while (rs.next()) {
				for (LaboratorioExterno laboratorioExterno : listas) {
					if (laboratorioExterno.codigoLab.equals(rs.getString("lae_codigo"))) {
						labExterno = laboratorioExterno;
						break;
					}
				}
			}
		} finally {
			ps.close();
		}

		return labExterno;
	}

	public boolean exameTemLote(Registro exame, Statement st) throws SQLException {

		StringBuilder sql = new StringBuilder(" select leer.lex_codigo ");
		sql.append(" from loteexternoexamerequisicao leer ");

		sql.append(" join loteexternorequisicao ler on ler.fil_codigo = leer.fil_codigo ");
		sql.append(" and ler.lex_codigo = leer.lex_codigo and ler.fil_kodigo = leer.fil_kodigo ");
		sql.append(" and ler.lae_codigo = leer.lae_codigo and ler.req_codigo = leer.req_codigo ");

		sql.append(" join loteexterno le on leer.fil_codigo = le.fil_codigo and leer.lex_codigo = le.lex_codigo and leer.lae_codigo = le.lae_codigo ");

		// Values are inlined into the SQL. Only exa_codigo goes through textoDBEscape, so
		// fil_codigo, req_codigo and mco_codigo must hold numeric text.
		sql.append(" where leer.fil_kodigo = ").append(exame.getString("fil_codigo"));
		sql.append(" and leer.req_codigo = ").append(exame.getString("req_codigo"));
		sql.append(" and leer.exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString("exa_codigo")));
		sql.append(" and leer.mco_codigo = ").append(exame.getString("mco_codigo"));

		// A lot counts only when none of the three levels records a reversal date or a reversal
		// user.
		sql.append(" and ( le.lex_dataestorno is null and le.usr_codestorno is null ");
		sql.append(" and ler.leq_dataestorno is null and ler.usr_codestorno is null ");
		sql.append(" and leer.ler_datahoraestorno is null and leer.usr_codestorno is null) ");

		boolean temLote = false;

		st.setPoolable(true);
		ResultSet rs = st.executeQuery(sql.toString());

		// Any returned row means the exam already has an active lot.
		while (rs.next()) {
			temLote = true;
		}
		return temLote;
	}

	/**
	 * Lists exam/material rows with an active lot (web-service return present, no reversal date)
	 * for the requisition or its multi-guides, optionally limited to given exam/material pairs.
	 * agruparInterface 0 or 1 widens the search to every guide; any other value queries the
	 * requisition alone.
	 */
	public static ArrayList<Registro> verificaExamesComLote(String filial, String requisicao, String[] exames, Integer[] materiais, Statement st, int agruparInterface) throws SQLException {
		ArrayList<Registro> lista = new ArrayList<Registro>();

		Integer[] guias = null;

		/* Agrupamento por multiguias: considera todas as guias da requisição */
		if (agruparInterface == 0 || agruparInterface == 1) {

			Integer[] multiguia = null;

			try {
				multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
			} catch (Exception e1) {
				// Any failure from the multi-guide lookup is rethrown as SQLException, keeping its
				// message and cause.
				throw new SQLException("Nâo foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1);
			}

			guias = multiguia;

		}

		// Without guides, a single placeholder is kept for the requisition itself. Example: two
		// guides and two exam pairs give "in (?,?)" and "IN ((?,?),(?,?))", binding 1 + 2 + 4 = 7
		// parameters.
		int totalGuias = guias != null ? guias.length : 1;

		StringBuilder buf = new StringBuilder();
		buf.append("select lot.lex_codigo, lotex.exa_codigo as codigoExame, ");
		buf.append("       lotex.mco_codigo as codigoMaterial, ");
		buf.append("       lot.leq_retornows as retornoWs");
		buf.append("  from loteexternorequisicao lot ");
		buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
		buf.append(" where lot.fil_kodigo = ? ");
		buf.append("   and lot.req_codigo in (");
		for (int i = 0; i < totalGuias; i++) {
			if (i > 0) {
				buf.append(",");
			}
			buf.append("?");
		}
		buf.append(") ");
		buf.append("   and lot.leq_retornows is not null ");
		buf.append("   and lot.leq_dataestorno is null ");
		// Filtering needs both arrays non-empty. Pairs are bound index by index, so materiais must
		// have at least as many entries as exames.
		boolean filtrarExames = exames != null && exames.length > 0 && materiais != null && materiais.length > 0;
		if (filtrarExames) {
			buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
			for (int i = 0; i < exames.length; i++) {
				if (i > 0) {
					buf.append(",");
				}
				buf.append("(?,?)");
			}
			buf.append(" ) ");
		}
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			try {
				int p = 1;
				ps.setLong(p++, Long.parseLong(filial.trim()));
				if (guias != null) {
					for (Integer guia : guias) {
						ps.setObject(p++, guia, Types.INTEGER);
					}
				} else {
					// Fills the single placeholder reserved when guias is null.
					ps.setLong(p++, Long.parseLong(requisicao.trim()));
				}
				if (filtrarExames) {
					for (int i = 0; i < exames.length; i++) {
						ps.setString(p++, exames[i]);
						ps.setObject(p++, materiais[i], Types.INTEGER);
					}
				}
				ResultSet rs = ps.executeQuery();
				Registro reg = null;
				while (rs.next()) {
					reg = new Registro(rs);
					lista.add(reg);
				}
				rs.close();
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			throw new SQLException("Não foi possível verificar lote externo.\n" + e.getMessage(), e);
		}
		return lista;
	}
}
