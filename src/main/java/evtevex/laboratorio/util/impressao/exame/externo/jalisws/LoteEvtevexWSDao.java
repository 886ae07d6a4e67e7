/*
 * Queries the external-lab batch tables for one requisition and the guides grouped with it.
 * haExamesEnviarLabEvtevexWS decides whether exams still have to be sent to a lab that uses the
 * EvtevexWS protocol and is set up for automatic web-service sending. verificaExamesComLote lists
 * the exam and material pairs already placed in a batch that is not reversed and has a web-service
 * return. Both methods expand the requisition with RecepcaoUtil.verificaMultiGuias, join the guide
 * codes into an IN list, and bind the branch, converted by converteFilial, as the only parameter.
 */
package evtevex.laboratorio.util.impressao.exame.externo.jalisws;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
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

public class LoteEvtevexWSDao {

	/**
	 * Returns true only when the first matching row's lab configuration has both
	 * enviarLoteWebService and envioAutomatico set to true and that row's haExame is true. A
	 * failure in the guide lookup is shown to the user and then rethrown.
	 */
	public static boolean haExamesEnviarLabEvtevexWS(String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
        Integer[] multiguia = null;
        try {
            multiguia = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true, false);
        } catch (SQLException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
			throw e1;
		}
        // Sorting puts the IN list in ascending order, so guides [12, 10] become "10,12".
        Arrays.sort(multiguia);
        String guias = StringUtil.implode(Arrays.asList(multiguia), ",");
        
        StringBuilder buf = new StringBuilder();
        // haExame is true when the exam has no batch row, or when the requisition's batch has no
        // web-service return yet.
        buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as haExame ");
        buf.append("   from examerequisicao exr ");
        buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
        buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
        // With a left join, a requisition that has no batch record yields null columns, and those
        // rows still pass the leq_dataestorno is null test below.
        buf.append(" left join loteexternorequisicao lr on lr.fil_kodigo = req.fil_codigo and lr.req_codigo = req.req_codigo ");
        buf.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
        buf.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_kodigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_codigo = lote.fil_kodigo ");
        buf.append("  where exr.fil_codigo = ? ");
        buf.append("    and req.req_codigo IN (").append(guias).append(") ");
        buf.append("    and lr.leq_dataestorno is null ");
        buf.append("    and not req.req_excluida ");
        buf.append("    and not exr.exr_excluido ");
        buf.append("    and lab.lae_protocolo = '").append(Protocolo.EvtevexWS).append("' ");
        // The filter repeats the haExame expression, so every row that is returned carries haExame
        // true, and the answer in practice depends on the lab configuration.
        buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is null) ");

        try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
        	ps.setLong(1, converteFilial(codigoFilial));
        	ResultSet rs = ps.executeQuery();
        
        	// Only the first row is read, so the configuration of that row's lab decides the
        	// result.
        	if (rs.next()) {
        		String configuracaoLabExterno = rs.getString("lae_configuracao");
        	
        		// A missing or empty key counts as false, and Boolean.valueOf ignores case: "TRUE"
        		// gives true, while any text other than "true" gives false.
        		boolean enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService")) : Boolean.FALSE;
        		boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) : Boolean.FALSE;
        	
        		// só há exames a enviar se o lab externo estiver configurado para envio automático via web service
        		if (enviarUsandoWS && isEnvioAutomatico) {
					return rs.getBoolean("haExame");
				}
        	
        		return false;
        	}
        }
        
        // No matching row means nothing is pending.
        return false;
	}

	/**
	 * Trims and parses the branch code, so " 3 " becomes 3. A null or non-numeric value such as
	 * "3a" becomes an SQLException that keeps the original cause, so callers only deal with SQL
	 * errors.
	 */
	private static long converteFilial(String filial) throws SQLException {
		try {
			return Long.parseLong(filial.trim());
		} catch (NumberFormatException | NullPointerException e) {
			throw new SQLException("Código de filial inválido: " + filial, e);
		}
	}
	
	/**
	 * Never throws. Errors are shown through ErrorLogger, and the list is returned as it stands,
	 * either empty or partly filled. Each row becomes a Registro with lex_codigo, codigoExame,
	 * codigoMaterial and retornoWs.
	 */
	public static ArrayList<Registro> verificaExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, Statement st, int agruparInterface) {
		ArrayList<Registro> lista = new ArrayList<Registro>();
		
		String guias = requisicao;
		// verifica se deve agrupar multiguias
		if (agruparInterface == 0 || agruparInterface == 1) {
			Integer[] multiguia = null;
			try {
				multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
				return lista;
			}
			guias = StringUtil.implode(Arrays.asList(multiguia),",");
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append("select lot.lex_codigo, lotex.exa_codigo as codigoExame, ");
		buf.append("       lotex.mco_codigo as codigoMaterial, ");
		buf.append("       lot.leq_retornows as retornoWs");
		buf.append("  from loteexternorequisicao lot ");
		buf.append("  join loteexternoexamerequisicao lotex on lot.fil_kodigo = lotex.fil_kodigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
		buf.append(" where lot.fil_kodigo = ? ");
		buf.append("   and lot.req_codigo in (").append(guias).append(") ");
		buf.append("   and lot.leq_retornows is not null ");
		buf.append("   and lot.leq_dataestorno is null ");
		
		
		// adiciona condição WHERE para os exame e seus materiais
		if (exames != null && exames.length > 0 && materiais != null && materiais.length > 0) {
			buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
			
			for (int i = 0; i < exames.length; i++) {
				if (i > 0) {
					buf.append(",");
				}
				buf.append("(").append(StringUtil.textoDBEscape(exames[i]));
				buf.append(",").append(materiais[i]).append(")");
			}
			buf.append(" ) ");
		}
		
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			// The SQLException for an invalid branch is caught by the handler below, like any
			// other failure.
			ps.setLong(1, converteFilial(filial));
			ResultSet rs = ps.executeQuery();
			Registro reg = null;
			
			while (rs.next()) {
				reg = new Registro(rs);
				lista.add(reg);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificar lote externo.\n" +  e.getMessage(), e.getStackTrace());
		}
		
		return lista;
	}

}
