/*
 * Runs SQL lookups for external labs whose protocol is Protocolo.Shift. The lookups answer five
 * questions: whether a requisition group still has exams to send by webservice, which Shift lab
 * serves a set of exams, which label tags came back from the webservice, which lab is the default
 * for an exam and material, and which exams were already sent in a lot. Several methods expand a
 * requisition to its multi-guide group with RecepcaoUtil.verificaMultiGuias and sort the codes
 * into a comma list for an SQL IN clause. The public instance methods take a Callable anular, call
 * it when any step throws, and return a fallback value instead of propagating the error.
 */
package evtevex.laboratorio.util.impressao.exame.externo.shift;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class LoteShiftDao {

    /**
	 * Verifica se há exames externos do protocolo Shift na requisição (e em suas multiguias)
	 * ainda sem lote ou sem retorno do webservice, quando o laboratório externo está
	 * configurado para envio automático por webservice.
	 * @param codigoFilial
	 * @param codigoRequisicao
	 * @param st
	 * @throws SQLException
	 * @return boolean - Situação dos exames externos na requisição.
	 */
	public static boolean examesParaEnviar(String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
		Integer[] multiguia = null;
        try {
            multiguia = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true, false);
        } catch (SQLException e1) {
            // The multi-guide lookup error is shown to the user and then rethrown, so the caller
            // still receives the SQLException.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
            throw e1;
        }
        // Sorting gives a stable IN list. For example, codes {12, 10} become the text 10,12.
        Arrays.sort(multiguia);
        String guias = StringUtil.implode(Arrays.asList(multiguia), ",");

		StringBuilder buf = new StringBuilder();
		// The exame column is true when the exam has no lot row or the requisition's lot has no
		// webservice return. The last where clause keeps only such rows, so every returned row has
		// it true.
		buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as exame ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
		buf.append(" left join loteexternorequisicao lr on lr.fil_kodigo = req.fil_codigo and lr.req_codigo = req.req_codigo ");
		buf.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
		buf.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_kodigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_codigo = lote.fil_kodigo ");
		buf.append("  where exr.fil_codigo = " + codigoFilial);
		buf.append("    and req.req_codigo IN (").append(guias).append(") ");
		buf.append("    and lr.leq_dataestorno is null ");
		buf.append("    and not req.req_excluida ");
		buf.append("    and not exr.exr_excluido ");
		buf.append("    and lab.lae_protocolo = '" + Protocolo.Shift + "' ");
		buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is null) ");
		ResultSet rs = st.executeQuery(buf.toString());
		
		// Only the first row is read, and its lab configuration decides the answer for the whole
		// requisition group.
		if (rs.next()) {
			String configuracaoLabExterno = rs.getString("lae_configuracao");
			// Each flag is the text stored under its key in the configuration. Boolean.valueOf
			// gives true only for true in any letter case, and a missing or empty value counts as
			// false. For example, enviarLoteWebservice=true with envioAutomatico=false makes the
			// method return false.
			boolean enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) : Boolean.FALSE;
			boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) : Boolean.FALSE;
			if (enviarUsandoWS && isEnvioAutomatico) {
				return rs.getBoolean("exame");
			} else {
				return false;
			}
		}
		// When the group has no pending Shift exam, the result is also false.
		return false;
	}
	
	/**
	 * Finds the Shift lab in filialPadrao that is active, is linked to any of the given exam codes
	 * and is set to send lots by webservice. It returns the matching entry from
	 * LaboratorioExterno.getDescricoes, or null when none matches.
	 */
	public LaboratorioExterno pesquisarLabExterno(String filialPadrao, String[] exames, Statement st,Callable<Boolean> anular) {
		//verifica se o exame é um exame do shift
		LaboratorioExterno labExterno = null;
		StringBuilder buf = new StringBuilder();
		 try {
			 buf.append("select lab.lae_codigo, lab.lae_configuracao ");
			 buf.append("from labexterno lab ");
			 buf.append("join examematcoletalabexterno exame ");
			 buf.append("on lab.lae_codigo = exame.lae_codigo ");
			 buf.append("and lab.fil_codigo = exame.fil_codigo ");
			 buf.append(	"where lab.fil_codigo = " + filialPadrao);
			 buf.append(	" and lab.lae_protocolo = '").append(Protocolo.Shift).append("' ")
			 								   .append(" and (lab.lae_inativo is null or not lab.lae_inativo) ");
			 // One ? placeholder is written per exam and bound in the same order below, so exames
			 // needs at least one element.
			 buf.append(	"and exame.exa_codigo in (").append(createCondicaoExames(exames)).append(")");
			 // The lab descriptions are loaded once before the query, and each result row is
			 // matched against them by codigoLab.
			 LaboratorioExterno[] listas = LaboratorioExterno.getDescricoes(st,false,filialPadrao);
			 PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			 for (int i = 0; i < exames.length; i++) {
				 ps.setString(i + 1, exames[i]);
			 }
			 ResultSet rs = ps.executeQuery();
			 while(rs.next()) {
				 boolean enviarPorWebService = false;
				 // The flag is read only when both the configuration and the key hold text;
				 // otherwise the row cannot select a lab.
				 if(!Funcoes.textoVazio(rs.getString("lae_configuracao")) &&
						 !Funcoes.textoVazio(StringUtil.getValor(rs.getString("lae_configuracao"), "enviarLoteWebservice"))) {
					 enviarPorWebService = StringUtil.getBoolean(rs.getString("lae_configuracao"), "enviarLoteWebservice");
				 }
				 if(enviarPorWebService){
					// The loop has no break, so if several rows match, the lab of the last
					// matching row is returned.
					for (LaboratorioExterno laboratorioExterno : listas) {
						if(laboratorioExterno.codigoLab.equals(rs.getString("lae_codigo"))){
							labExterno = laboratorioExterno;
						}
					}
				 }
			 }
			 ps.close();
		} catch (Exception e) {
			// On any failure anular is invoked, a failure inside it is only printed, and whatever
			// labExterno holds at that point is returned.
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		
		}  
         
		return labExterno;
	}
	
	/**
	 * Builds the placeholder list, for example ?,?,? for three exams. For an empty array, removing
	 * the trailing comma calls deleteCharAt(-1), which throws StringIndexOutOfBoundsException.
	 */
	private String createCondicaoExames(String[] exames) {
		StringBuilder condicao = new StringBuilder();
		for (int i = 0; i < exames.length; i++) {
			condicao.append("?,");
		}
		condicao.deleteCharAt(condicao.length()-1);
		return condicao.toString();
	}
	
	/**
	 * Collects the etiqueta tag values from the stored webservice returns of non-reversed lots for
	 * the requisition. The search can be narrowed to exam and material pairs. On failure it calls
	 * anular and returns an empty set.
	 */
	public Set<String> recuperarEtiquetasRedeWS(String filial, String requisicao, String[] exames, int[] materiais, Statement st,Callable<Boolean> anular) {
		StringBuilder buf = new StringBuilder();
		buf.append(" select distinct lot.lex_codigo, ");
		buf.append(" lot.leq_retornows as retornoWs");
		buf.append(" from loteexternorequisicao lot ");
		buf.append(" join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo ");
		buf.append(" and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
		buf.append(" where lot.fil_kodigo = ").append(filial);
		// requisicao goes into the IN list exactly as given, so it may hold one code or a comma
		// list of codes.
		buf.append(" and lot.req_codigo in (").append(requisicao).append(") ");
		buf.append(" and lot.leq_retornows is not null ");
		buf.append(" and lot.leq_dataestorno is null ");
		// The pair filter applies only when both arrays are non-empty. Each pair binds the exam as
		// a parameter and writes the material number inline, so exams A,B with materials 3,5 give
		// (?,3),(?,5). materiais must be at least as long as exames.
		if(exames != null && exames.length > 0 && materiais != null && materiais.length > 0) {
			buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
			for(int i = 0; i < exames.length; i++) {
				if(i > 0) {
					buf.append(",");
				}
				buf.append("(").append("?");
				buf.append(",").append(materiais[i]).append(")");
			}
			buf.append(" ) ");
		}
		StringBuilder retorno = new StringBuilder();
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			// Repeats the condition above so the number of bound parameters matches the
			// placeholders written into the SQL.
			if(exames != null && exames.length > 0 && materiais != null && materiais.length > 0) {
				for(int i = 0; i < exames.length; i++) {
					ps.setString(i + 1, exames[i]);
				}
			}
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				// The returns of all rows are concatenated into one text before the etiqueta tags
				// are extracted from it.
				retorno.append(rs.getString("retornoWs"));
			}
			rs.close();
			ps.close();
			return StringUtil.getSetValoresTagAberta(retorno.toString(), "etiqueta", true);
		} catch (Exception e) {
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return Collections.emptySet();
	}
	
	/**
	 * Returns the code of the lab flagged ele_padrao for the exam and material in the branch. It
	 * returns 0 when no row is flagged or when the query fails after anular runs.
	 */
	public Integer pesquisarLabExternoPadraoDoExame(String codFilial, String codExame, String codMaterial, Statement st,Callable<Boolean> anular) {
		
		StringBuilder sql = new StringBuilder(" select lae_codigo from examematcoletalabexterno ");
		sql.append(" where fil_codigo = ").append(codFilial);
		sql.append(" and exa_codigo = ?");
		sql.append(" and mco_codigo = ").append(codMaterial);
		sql.append(" and ele_padrao = true ");
		Integer codLabPadrao = 0;
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
			ps.setString(1, codExame);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				codLabPadrao = rs.getInt("lae_codigo");
			}
			ps.close();
		} catch (Exception e) {
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		
		}
		return codLabPadrao;
	}
	
	/**
	 * Lists the exam and material pairs already in a non-reversed lot of lab codLabExterno whose
	 * requisition has a webservice return. The search covers every requisition of the multi-guide
	 * group.
	 */
	public List<ExameRequisicaoVO> pesquisarExamesJaEnviados(String codFilial, String codRequisicao, String codLabExterno, Statement st,Callable<Boolean> anular) {
		List<ExameRequisicaoVO> examesEnviados = new ArrayList<ExameRequisicaoVO>();
		
		try {
			Integer[] multiguia = null;
			multiguia = RecepcaoUtil.verificaMultiGuias(st, codFilial, codRequisicao, true, false);
			
			Arrays.sort(multiguia);
			String guias = StringUtil.implode(Arrays.asList(multiguia), ",");
			
			StringBuilder sql = new StringBuilder(" select leer.exa_codigo, leer.mco_codigo ");
			sql.append(" from loteexterno le ");
			sql.append(" left join loteexternorequisicao ler on le.fil_codigo = ler.fil_codigo ");
			sql.append(" and le.lae_codigo = ler.lae_codigo and le.lex_codigo = ler.lex_codigo ");
			sql.append(" left join loteexternoexamerequisicao leer on ler.fil_codigo = leer.fil_codigo ");
			sql.append(" and ler.lae_codigo = leer.lae_codigo and ler.lex_codigo = leer.lex_codigo and ler.req_codigo = leer.req_codigo ");
			// The where conditions on ler discard the rows where the left join found no lot
			// requisition.
			sql.append(" where ler.fil_kodigo = ").append(codFilial);
			sql.append(" and ler.req_codigo in ( ");
			sql.append(guias).append(" ) ");
			sql.append(" and ler.lae_codigo = ").append(codLabExterno);
			sql.append(" and (le.usr_codestorno is null and le.lex_dataestorno is null and ler.usr_codestorno is null and ler.leq_dataestorno is null) ");
			sql.append(" and ler.leq_retornows is not null ");
			ResultSet rs = st.executeQuery(sql.toString());
			
			// Each row becomes a bare ExameRequisicaoVO that holds only the exam code and the
			// material code.
			while (rs.next()) {
				ExameVO exame = new ExameVO();
				exame.setCodigo(rs.getString("exa_codigo"));
				MaterialColetaVO material = new MaterialColetaVO();
				material.setCodigo(rs.getInt("mco_codigo"));
				ExameRequisicaoVO exameReq = new ExameRequisicaoVO();
				exameReq.setExame(exame);
				exameReq.setMaterial(material);
				examesEnviados.add(exameReq);
			}

		} catch (Exception e) {
			// On failure anular runs, and the pairs gathered before the error are returned.
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return examesEnviados;
	}
}
