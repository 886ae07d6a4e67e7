/*
 * Static JDBC queries over the external-lab batch tables for labs using the Alvaro protocol.
 * haExamesEnviarLabAlvaro widens a requisition to its multi-guide group through
 * RecepcaoUtil.verificaMultiGuias and reports whether exams still await a batch, gated by the
 * lab's configuration. verificaExamesComLote lists exam/material pairs that already sit in a batch
 * with a web-service return and no reversal. Both build their IN lists with marcadores so every
 * value is bound as a parameter. Both also run on the connection behind the Statement they are
 * given.
 */
package evtevex.laboratorio.util.impressao.exame.externo.alvaro;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoteAlvaroDao {

	/**
	 * Returns true only when the first row of the query says an exam still needs sending and the
	 * mode allows it. Without apoio web, the lab configuration must enable both web-service
	 * sending and automatic sending. Only the first row under the leq_dataestorno ordering is
	 * read, and no rows yields false.
	 */
	public static boolean haExamesEnviarLabAlvaro(String codigoFilial, String codigoRequisicao, Statement st, boolean isApoioWeb, LabExternoBean labExternoBean) throws SQLException {

		Integer[] multiguia = null;
		try {
			multiguia = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true, false);
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
			throw e1;
		}
		// The guide codes are bound below in this sorted order.
		Arrays.sort(multiguia);

		StringBuilder buf = new StringBuilder();
		buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as haExame ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
		buf.append(" left join loteexternorequisicao lr on lr.fil_kodigo = req.fil_codigo and lr.req_codigo = req.req_codigo ");
		buf.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
		buf.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_kodigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_codigo = lote.fil_kodigo ");
		buf.append(" left join loteexterno on loteexterno.fil_codigo  = lote.fil_codigo and loteexterno.lex_codigo  = lote.lex_codigo and loteexterno.lae_codigo = lote.lae_codigo ");
		buf.append("  where exr.fil_codigo = ? ");
		// One placeholder per guide. For example, three guides give "?,?,?" at parameter indexes 2
		// to 4, after the branch at index 1.
		buf.append("    and req.req_codigo IN (").append(marcadores(multiguia.length)).append(") ");
		buf.append("    and not req.req_excluida ");
		buf.append("    and not exr.exr_excluido ");
		// When a lab is given, its code is bound last, after the guides, so the binding loop below
		// must follow the same order: branch, guides, lab.
		if (labExternoBean != null)
			buf.append("    and lab.lae_codigo = ? ");
		buf.append("    and lab.lae_protocolo = '").append(Protocolo.Alvaro).append("' ");
		// An exam qualifies if it has no batch, its requisition has no web-service return, or that
		// return was reversed.
		buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is null or lr.leq_dataestorno is not null) ");
		buf.append("  and loteexterno.lae_codigo  is null ");
		buf.append(" order by lr.leq_dataestorno desc ");

		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		// The finally closes the statement on every path, including the early returns inside the
		// row check.
		try {
		int indice = 1;
		ps.setString(indice++, codigoFilial);
		for (Integer guia : multiguia)
			ps.setObject(indice++, guia);
		if (labExternoBean != null)
			ps.setObject(indice++, labExternoBean.getCodigo());
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			String configuracaoLabExterno = rs.getString("lae_configuracao");
			// A missing or empty key counts as false. Otherwise Boolean.valueOf applies, so only
			// "true" in any letter case enables it.
			boolean enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService")) ? Boolean.valueOf(StringUtil.getValor(
					configuracaoLabExterno, "enviarLoteWebService")) : Boolean.FALSE;
			boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) ? Boolean.valueOf(StringUtil.getValor(
					configuracaoLabExterno, "envioAutomatico")) : Boolean.FALSE;
			// Sem apoio web, só há envio quando o lote é enviado automaticamente por web service
			if (!isApoioWeb && (!enviarUsandoWS || !isEnvioAutomatico))
				return false;
			else
				return rs.getBoolean("haExame");
		}
		} finally {
			ps.close();
		}

		return false;
	}

	/**
	 * Builds a comma-separated run of "?". For example, 3 gives "?,?,?" and 0 gives an empty
	 * string.
	 */
	private static String marcadores(int quantidade) {
		StringBuilder marcadores = new StringBuilder();
		for (int i = 0; i < quantidade; i++) {
			if (i > 0)
				marcadores.append(",");
			marcadores.append("?");
		}
		return marcadores.toString();
	}
	
	/**
	 * Rows come back as Registro objects carrying lex_codigo, codigoExame, codigoMaterial and
	 * retornoWs. Errors are shown to the user, not thrown, so a failure leaves the list empty. By
	 * default only the given requisition is searched, bound as a String. With guide grouping on
	 * and agruparInterface equal to 0 or 1, the whole multi-guide group is searched instead, bound
	 * as Integers.
	 */
	public static List<Registro> verificaExamesComLote(String filial, String requisicao, String exames[], int materiais[], Statement st, boolean agruparGuiasInterface,
			int agruparInterface) {
		List<Registro> lista = new ArrayList<Registro>();
		List<Object> guias = new ArrayList<Object>();
		guias.add(requisicao);
		if (agruparGuiasInterface && (agruparInterface == 0 || agruparInterface == 1)) {
			Integer[] multiguia = null;
			try {
				multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
				return lista;
			}
			guias = new ArrayList<Object>(Arrays.asList(multiguia));
		}
		StringBuilder buf = new StringBuilder();
		buf.append("select lot.lex_codigo, lotex.exa_codigo as codigoExame, ");
		buf.append("       lotex.mco_codigo as codigoMaterial, ");
		buf.append("       lot.leq_retornows as retornoWs");
		buf.append("  from loteexternorequisicao lot ");
		buf.append("  join loteexternoexamerequisicao lotex on lot.fil_kodigo = lotex.fil_kodigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
		buf.append(" where lot.fil_kodigo = ? ");
		buf.append("   and lot.req_codigo in (").append(marcadores(guias.size())).append(") ");
		buf.append("   and lot.leq_retornows is not null ");
		buf.append("   and lot.leq_dataestorno is null ");
		// Filtering needs both arrays non-empty. Pairs are counted from exames, and materiais is
		// read at the same indexes, so it must have at least as many entries.
		boolean filtrarExames = exames != null && exames.length > 0 && materiais != null && materiais.length > 0;
		if (filtrarExames) {
			// Row-value IN over exam and material. For example, two exams give "((?,?),(?,?))" in
			// the final SQL.
			buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
			
			for (int i = 0; i < exames.length; i++) {
				if (i > 0)
					buf.append(",");
				buf.append("(?");
				buf.append(",?)");
			}
			buf.append(" ) ");
		}
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			try {
				int indice = 1;
				ps.setString(indice++, filial);
				// setObject binds each guide with its own type, so either the String requisition
				// or the Integer guide codes work.
				for (Object guia : guias)
					ps.setObject(indice++, guia);
				if (filtrarExames) {
					for (int i = 0; i < exames.length; i++) {
						ps.setString(indice++, exames[i]);
						ps.setInt(indice++, materiais[i]);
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
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
		}
		return lista;
	}

}
