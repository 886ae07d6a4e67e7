/*
 * Decides which requisition exams still need to go to external labs using the RedeWS protocol, and
 * reads back what those labs already returned. The static check expands a requisition to its whole
 * group of guides through RecepcaoUtil.verificaMultiGuias and reads the lab's configuration flags.
 * The instance methods look up the external lab, the labels in the web service replies, the
 * default lab for an exam and material, and the exams already sent. Each method prepares a
 * statement on the connection behind the given Statement and closes it in finally. On failure the
 * instance methods invoke the anular callback and return a fallback value instead of throwing.
 */
package evtevex.laboratorio.util.impressao.exame.externo.redews;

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

public class LoteRedeWSDao{
	
	/**
	 * Returns true only when the first matching row's lab configuration has both
	 * enviarLoteWebservice and envioAutomatico set to true, and that row has an exam with no lot
	 * or a requisition lot with no web service reply. An SQLException from the guide lookup is
	 * shown to the user and then rethrown.
	 */
	public static boolean examesParaEnviar(String codigoFilial,String codigoRequisicao,String[] exames,int[]materiais, Statement st)throws SQLException{
		Integer[] multiguia = null;
		try {
			multiguia = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true,false);
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificiar multiguia no carregamento de lote.\n"+e1.getMessage(), e1.getStackTrace());
			throw e1;
		}
		// Sorting fixes the order of the guide codes before they are joined into the IN list, so
		// {12, 7} becomes "7,12".
		Arrays.sort(multiguia);
		String guias = StringUtil.implode(Arrays.asList(multiguia), ",");
		StringBuilder buf = new StringBuilder();
		buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as exame ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
		buf.append(" left join loteexternorequisicao lr on lr.fil_kodigo = req.fil_codigo and lr.req_codigo = req.req_codigo ");
		buf.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
		buf.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_kodigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_codigo = lote.fil_kodigo ");
		buf.append("  where exr.fil_codigo = ? ");
		buf.append("    and req.req_codigo IN ("+guias+") ");
		buf.append("    and lr.leq_dataestorno is null "); 
		buf.append("    and not req.req_excluida ");
		buf.append("    and not exr.exr_excluido ");
		buf.append("    and lab.lae_protocolo = '"+Protocolo.RedeWS+"' ");		
		// The WHERE keeps only rows where this expression holds, so any row that is returned
		// carries exame as true.
		buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is null) ");
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			setNumero(ps, 1, codigoFilial);
			ResultSet rs = ps.executeQuery();
			// Only the first row is inspected, so with several labs in the result the outcome
			// depends on which row comes first.
			if(rs.next()){
				String configuracaoLabExterno = rs.getString("lae_configuracao");
				// A missing or empty key counts as false, and Boolean.valueOf also gives false for
				// any text other than "true" in any letter case.
				boolean enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice"))?Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")):Boolean.FALSE;
				boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico"))?Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")):Boolean.FALSE;
				if(enviarUsandoWS && isEnvioAutomatico){
					return rs.getBoolean("exame");
				}
				else
					return false;
			}
			return false;
		} finally {
			ps.close();
		}
	}
	
	/**
	 * The value is trimmed and parsed as a long. A blank or non-numeric value throws
	 * NumberFormatException, which the instance methods catch like any other failure, so it
	 * triggers anular.
	 */
	private static void setNumero(PreparedStatement ps, int indice, String valor) throws SQLException {
		ps.setLong(indice, Long.parseLong(valor.trim()));
	}
	
	/**
	 * Returns the lab of the first row among the branch's RedeWS labs that are linked to any of
	 * the given exam codes. Returns null when nothing matches or the query fails. The branch is
	 * bound at index 1 and the exam codes from index 2 onward.
	 */
	public LaboratorioExterno pesquisarLabExterno(String filialPadrao, String[] exames, Statement st, Callable<Boolean> anular) {
		LaboratorioExterno labExterno = null;
		StringBuilder buf = new StringBuilder();		
		try {
			buf.append(" select lab.lae_codigo, lab.lae_configuracao ");
			buf.append(" from labexterno lab ");
			buf.append(" join examematcoletalabexterno exame ");
			buf.append(" on lab.lae_codigo = exame.lae_codigo ");
			buf.append(" and lab.fil_codigo = exame.fil_codigo ");
			buf.append(" where lab.fil_codigo = ? ");
			buf.append(" and lab.lae_protocolo = '").append(Protocolo.RedeWS).append("' ");
			buf.append(" and exame.exa_codigo in (").append(createCondicaoExames(exames)).append(")");
			st.setPoolable(true);
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			try {
				setNumero(ps, 1, filialPadrao);
				for (int i = 0; i < exames.length; i++) {
					ps.setString(i + 2, exames[i]);
				}
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					labExterno = LaboratorioExterno.getLabExterno(rs.getString("lae_codigo"), filialPadrao);
				}
			} finally {
				ps.close();
			}
		} catch (Exception e) {		
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return labExterno;
	}
	
	/**
	 * Builds one placeholder per exam, so three exams give "?,?,?". An empty array makes
	 * deleteCharAt(-1) throw, and pesquisarLabExterno's catch then treats that as a failure.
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
	 * Here requisicao is a comma-separated list of requisition codes, and each code is bound as a
	 * number. The web service replies of all matching unreversed lots are joined, and the values
	 * of their "etiqueta" tags are returned as a set.
	 */
	public Set<String> recuperarEtiquetasRedeWS(String filial,String requisicao, String[] exames, int[] materiais, Statement st, Callable<Boolean> anular){
		StringBuilder buf = new StringBuilder();
		buf.append(" select distinct lot.lex_codigo, ");
		buf.append(" lot.leq_retornows as retornoWs");
		buf.append(" from loteexternorequisicao lot ");
		buf.append(" join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
		String[] guias = requisicao.split(",");
		buf.append(" where lot.fil_kodigo = ? ");
		buf.append(" and lot.req_codigo in (");
		for(int i = 0; i < guias.length; i++){
			if(i > 0)
				buf.append(",");
			buf.append("?");
		}
		buf.append(") ");
		buf.append(" and lot.leq_retornows is not null ");
		buf.append(" and lot.leq_dataestorno is null ");
		// The pair filter is added only when both arrays are non-empty. Materials are written into
		// the SQL by position, so materiais needs at least as many entries as exames: exames
		// {"A","B"} with materiais {1,4} gives ((?,1),(?,4)).
		if(exames != null && exames.length > 0 && materiais != null && materiais.length > 0){
			buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN ("); //chave composta: exame e material
			for(int i = 0; i < exames.length; i++){
				if(i > 0)
					buf.append(",");
				buf.append("(").append("?");
				buf.append(",").append(materiais[i]).append(")");
			}
			buf.append(" ) ");
		}
		StringBuilder retorno = new StringBuilder();
		try{
			PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
			try {
				// Binding order must match the placeholder order in the SQL: branch first, then
				// each guide, then the exam codes.
				int indice = 1;
				setNumero(ps, indice++, filial);
				for(String guia : guias){
					setNumero(ps, indice++, guia);
				}
				if(exames != null && exames.length > 0 && materiais != null && materiais.length > 0){
					for(int i = 0; i < exames.length; i++){
						ps.setString(indice++, exames[i]);
					}
				}
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					// The replies are appended with no separator, so tag extraction runs over one
					// continuous text.
					retorno.append(rs.getString("retornoWs"));
				}
				rs.close();
				return StringUtil.getSetValoresTagAberta(retorno.toString(), "etiqueta",true);
			} finally {
				ps.close();
			}
		} catch (Exception e){
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Reached only after a failure, once anular has been called.
		return Collections.emptySet();
	}
	
	/**
	 * Returns the code of the lab marked as default for this branch, exam and material. Returns 0
	 * when there is none or when the query fails.
	 */
	public Integer pesquisarLabExternoPadraoDoExame(String codFilial, String codExame, String codMaterial, Statement st, Callable<Boolean> anular){
		StringBuilder sql = new StringBuilder(" select lae_codigo from examematcoletalabexterno "); 
		sql.append(" where fil_codigo = ? ");
		sql.append(" and exa_codigo = ? ");
		sql.append(" and mco_codigo = ? ");
		sql.append(" and ele_padrao = true ");
		Integer codLabPadrao = 0;
		try {
			PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
			try {
				setNumero(ps, 1, codFilial);
				ps.setString(2, codExame);
				setNumero(ps, 3, codMaterial);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					codLabPadrao = rs.getInt("lae_codigo");			
				}
			} finally {
				ps.close();
			}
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
	 * Lists the exam and material codes from lots for this lab and the whole guide group that have
	 * a web service reply. Each row becomes an ExameRequisicaoVO with only those two codes set. If
	 * a failure happens midway, the rows already collected are still returned.
	 */
	public List<ExameRequisicaoVO> pesquisarExamesJaEnviados(String codFilial, String codRequisicao, String codLabExterno, Statement st, Callable<Boolean> anular){
		List<ExameRequisicaoVO> examesEnviados = new ArrayList<ExameRequisicaoVO>();
		try {
			Integer[] multiguia = null;
			multiguia = RecepcaoUtil.verificaMultiGuias(st, codFilial, codRequisicao, true,false);
			Arrays.sort(multiguia);
			String guias = StringUtil.implode(Arrays.asList(multiguia), ",");
			StringBuilder sql = new StringBuilder(" select leer.exa_codigo, leer.mco_codigo "); 
			sql.append(" from loteexterno le ");
			sql.append(" left join loteexternorequisicao ler on le.fil_codigo = ler.fil_codigo and le.lae_codigo = ler.lae_codigo and le.lex_codigo = ler.lex_codigo ");
			sql.append(" left join loteexternoexamerequisicao leer on ler.fil_codigo = leer.fil_codigo and ler.lae_codigo = leer.lae_codigo and ler.lex_codigo = leer.lex_codigo and ler.req_codigo = leer.req_codigo ");
			sql.append(" where ler.fil_kodigo = ? ");
			sql.append(" and ler.req_codigo in ( ");
			sql.append(guias).append(" ) ");
			sql.append(" and ler.lae_codigo = ? ");
			// Both the lot and the requisition's entry in it must be unreversed, which means no
			// reversing user and no reversal date.
			sql.append(" and (le.usr_codestorno is null and le.lex_dataestorno is null and ler.usr_codestorno is null and ler.leq_dataestorno is null) ");
			sql.append(" and ler.leq_retornows is not null ");
			PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
			try {
				setNumero(ps, 1, codFilial);
				setNumero(ps, 2, codLabExterno);
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					ExameVO exame = new ExameVO();
					exame.setCodigo(rs.getString("exa_codigo"));
					MaterialColetaVO material = new MaterialColetaVO();
					material.setCodigo(rs.getInt("mco_codigo"));
					ExameRequisicaoVO exameReq = new ExameRequisicaoVO();
					exameReq.setExame(exame);
					exameReq.setMaterial(material);
					examesEnviados.add(exameReq);
				}
			} finally {
				ps.close();
			}
		} catch (Exception e) {		
			try {
				anular.call();
			} catch (Exception e1) {
				e1.printStackTrace();
			}			
		}
		return examesEnviados;
	}
}
