/*
 * Data access for exporting requisitions to an external lab through a database-backed web service.
 * It computes the next lot code, stores sent and returned XML and label data in
 * loteexternorequisicao, and reads the stored returns back as one concatenated string. It also
 * records support codes on examerequisicao and examerequisicaorecipiente and looks up a recipient
 * code. All SQL is built by string concatenation and run on a Statement the caller supplies.
 * Outside the coleta web flow, the two lot updates are also passed to
 * IntegracaoUtil.insereComandoLog when the requisition's filial differs from the default one or
 * the integration type is "F" or "W".
 */
package evtevex.model.dao.triagem.externo.exportadores.db2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;

public class ExportacaoParaDBDao {

	/**
	 * Metodo que retorna o maior código do lote respeitando a laboratório da
	 * rede.
	 * 
	 * @param numeroLote
	 * @param codigoConvenio
	 * @param configuracaoLabExterno
	 * @param st
	 * @param filial
	 * @return maior código do lote + 1.
	 */
	public int getMaiorCodigoLote(String numeroLote, String codigoConvenio, LaboratorioExterno configuracaoLabExterno, Statement st, String filial) {
		// Stays 0 when no row comes back, when max is NULL (getInt maps NULL to 0), or when the
		// query throws.
		int codigoLote = 0;
		ResultSet rs = null;
		try {
			rs = st.executeQuery("select max(lex_codigo) + 1 as codigo from loteexterno "
					+ "where lae_codigo = " + configuracaoLabExterno.codigoLab + " and fil_codigo = " + filial);

			if (rs.next()) {
				codigoLote = rs.getInt("codigo");
			}

		} catch (SQLException e) {
		}
		return codigoLote;
	}

	/**
	 * Stores the sent and returned XML and the sequence number for one requisition in one lot.
	 * filialPadrao is matched against fil_codigo and codFilial against fil_kodigo. sequencialLote
	 * is appended without quotes, so it must be numeric text.
	 */
	public void gravaEnvioRetornoDB(String codFilial, String codigoRequisicao, String codigoLabExterno, String lote, String xmlEnvio, String xmlRetorno, 
			Statement st, boolean isColetaWeb, String filialPadrao, String sequencialLote) throws SQLException{
		StringBuilder sqlpdate = new StringBuilder();
		sqlpdate.append(" update loteexternorequisicao set leq_enviows = '").append(StringUtil
				.textoDB(xmlEnvio)).append("' ");
		sqlpdate.append(", leq_xmlretornows = '").append(StringUtil.textoDB(xmlRetorno)).append("' ");
		sqlpdate.append(", leq_sequencialrequisicao = ").append(sequencialLote);
		sqlpdate.append(" where fil_codigo = ").append(filialPadrao);
 		sqlpdate.append(" and lae_codigo = ").append(codigoLabExterno);
		sqlpdate.append(" and req_codigo = ").append(codigoRequisicao);
		sqlpdate.append(" and fil_kodigo = ").append(codFilial);
		sqlpdate.append(" and lex_codigo = ").append(lote);
		st.executeUpdate(sqlpdate.toString());
		// The executed update text is logged through a separate Statement from
		// Conexao.getStatement. This happens only outside coleta web, and only when the filial
		// differs from the default one or the integration type is "F" or "W".
		if(!isColetaWeb){
			if(!codFilial.equals(filialPadrao) || ParametrosGerais.getTipoIntegracao().equals("F") || 
					ParametrosGerais.getTipoIntegracao().equals("W")){
				IntegracaoUtil.insereComandoLog(Conexao.getStatement(), filialPadrao, codFilial, sqlpdate.toString());
			}
		}
	}
	
	/**
	 * Pesquisar as etiquetas geradas apos o retorno do WS
	 * 
	 * @param multiguias
	 * @param exames
	 * @param materiais
	 * @param filial
	 * @param st
	 * @return String com as etiquetas adicionadas ao xml do WS
	 * @throws SQLException
	 */
	public String pesquisarEtiquetaDBWSPorRequisicao(String filial, Integer[] multiguias, String[] exames, int[] materiais, Statement st) 
			throws SQLException {
		// Collects the distinct lot and return pairs for the given guides at this filial. Only
		// rows that have a return and no reversal date (leq_dataestorno) are kept. Each row's
		// retornoWs is then joined with no separator between them.
		StringBuilder buf = new StringBuilder();
		buf.append("select distinct lot.lex_codigo, ");
		buf.append("       lot.leq_retornows as retornoWs");
		buf.append("  from loteexternorequisicao lot ");
		buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
	 	buf.append(" where lot.fil_kodigo = ").append(filial);
		// getCondicao throws when multiguias is empty or null, so at least one guide code is
		// required.
		buf.append("   and lot.req_codigo in (").append(getCondicao(multiguias)).append(")" + " ");
		buf.append("   and lot.leq_retornows is not null ");
		buf.append("   and lot.leq_dataestorno is null ");
		// Pairs are built by position, so exames[i] goes with materiais[i], giving the form
		// ((e0,m0),(e1,m1)). materiais must be at least as long as exames, or indexing throws
		// ArrayIndexOutOfBoundsException.
		if(exames != null && exames.length > 0 && materiais != null && materiais.length > 0){
			buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
			for (int i = 0; i < exames.length; i++) {
				if(i > 0){
					buf.append(",");
				}
				buf.append("(").append(StringUtil.textoDBEscape(exames[i]));
				buf.append(",").append(materiais[i]).append(")");
			}
			buf.append(" ) ");
		}
		StringBuilder retorno = new StringBuilder();
		ResultSet rs = st.executeQuery(buf.toString());
		while (rs.next()){
			retorno.append(rs.getString("retornoWs"));
		}
		rs.close();
		return retorno.toString();
	}
	
	/**
	 * Ateraliza o campo leq_retornows e leq_codigoreqapoio
	 *  @param etiquetaDB
	 * @param codigoTuboApoio
	 * @param codigoLabExterno
	 * @param codigoReq
	 * @param codFilial
	 * @param lote
	 * @param st
	 * @param isColetaWeb
	 * @param filial
	 * @param sequencialLote
	 * @throws SQLException
	 */
	public void atualizarEtiquetasLoteExternoRequisicao(String etiquetaDB, String codigoTuboApoio, String codigoLabExterno, String codigoReq,
			String codFilial, String lote, Statement st, boolean isColetaWeb, String filial, String sequencialLote) throws SQLException {
		// Appends a new etiqueta element after the existing leq_retornows content. coalesce turns
		// NULL into a single space so the concatenation does not become NULL and lose the new
		// label.
		StringBuilder sqlpdate = new StringBuilder();
		sqlpdate.append(" update  loteexternorequisicao set leq_retornows = "
				+ "coalesce(leq_retornows, ' ') || '<etiqueta>' || '")
				.append(StringUtil.textoDB(etiquetaDB)).append("' || '</etiqueta>' ");
		sqlpdate.append(", leq_codigoreqapoio = ").append(StringUtil.textoDBEscape(codigoTuboApoio));
		// An empty or null sequence number leaves leq_sequencialrequisicao as it is.
		if(!StringUtil.isEmpty(sequencialLote)){
			sqlpdate.append(", leq_sequencialrequisicao = ").append(sequencialLote);
		}
		sqlpdate.append(" where fil_codigo = ").append(filial);
 		sqlpdate.append(" and lae_codigo = ").append(codigoLabExterno);
		sqlpdate.append(" and req_codigo = ").append(codigoReq);
		sqlpdate.append(" and fil_kodigo = ").append(codFilial);
		sqlpdate.append(" and lex_codigo = ").append(lote);
		st.executeUpdate(sqlpdate.toString());
		// Uses the same logging rule as gravaEnvioRetornoDB, with filial standing in as the
		// default filial.
		if(!isColetaWeb){
			if(!codFilial.equals(filial) || ParametrosGerais.getTipoIntegracao().equals("F") 
					|| ParametrosGerais.getTipoIntegracao().equals("W")){
				IntegracaoUtil.insereComandoLog(Conexao.getStatement(), filial, codFilial, sqlpdate.toString());
			}
		}
	}
	
	/**
	 * Writes codigoApoiado into examerequisicao and examerequisicaorecipiente for one exam and
	 * material of the requisition, but only where the row exists. It then calls arquivar. Any
	 * exception, including one thrown by arquivar, leads to anular being called and an error being
	 * shown when the flow is not coleta web.
	 */
	public void atualizaCodigoApoiadoExameRequisicao(Registro requisicao, String exame, String material, String codigoApoiado, Statement st, boolean isColetaWeb,
			Callable<Boolean> arquivar, Callable<Boolean> anular) throws SQLException{
		StringBuilder sql = new StringBuilder();
		ResultSet rs = null;
		try{
			
			sql.setLength(0);
			sql.append(" select exr_codigoapoiado, exr_dataetqcoleta from examerequisicao  ");
			sql.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
			sql.append(" and req_codigo =  ").append(requisicao.getString("req_codigo"));
			sql.append(" and exa_codigo = '").append(exame).append("' ");
			sql.append(" and mco_codigo = ").append(material);
			rs = st.executeQuery(sql.toString());
			if (rs.next()) {
				sql.setLength(0);
				sql.append(" update  examerequisicao set exr_codigoapoiado = ").append(StringUtil.textoDBEscape(codigoApoiado));
				// Stamps the label collection date only when it is still empty, so an earlier date
				// is kept.
				sql.append(rs.getDate("exr_dataetqcoleta") == null ? ", exr_dataetqcoleta = current_timestamp" : "");
				sql.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
				sql.append("   and req_codigo = ").append(requisicao.getString("req_codigo"));
				sql.append("   and exa_codigo = '").append(exame).append("' ");
				sql.append(" and mco_codigo = ").append(material);
				// Coleta web runs the update directly. Otherwise Conexao.executeUpdate receives
				// the requisition's filial code together with the SQL.
				if(isColetaWeb){
					st.executeUpdate(sql.toString());
				} else{
					Conexao.executeUpdate(requisicao.getString("fil_codigo"), st, sql);
				}
			}
			sql.setLength(0);
			sql.append(" select ere_codigoapoiado from examerequisicaorecipiente ");
			sql.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
			sql.append(" and req_codigo =  ").append(requisicao.getString("req_codigo"));
			sql.append(" and exa_codigo = '").append(exame).append("' ");
			sql.append(" and mco_codigo = ").append(material);
			// The first result set has already been read at this point. Running a new query on the
			// same Statement closes the earlier ResultSet under JDBC rules.
			rs = st.executeQuery(sql.toString());
			// The buffer is cleared before the existence check. When no recipient row exists it
			// stays empty, and the length test below skips the update.
			sql.setLength(0);

			if (rs.next()) {
				sql.append(" update  examerequisicaorecipiente set ere_codigoapoiado = ").append(StringUtil.textoDBEscape(codigoApoiado));
				sql.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
				sql.append(" and req_codigo =  ").append(requisicao.getString("req_codigo"));
				sql.append(" and exa_codigo = '").append(exame).append("' ");
				sql.append(" and mco_codigo = ").append(material);
			}
			if(sql.length() > 0){
				if(isColetaWeb) {
					st.executeUpdate(sql.toString());
				} else{
					Conexao.executeUpdate(requisicao.getString("fil_codigo"), st, sql);
				}
			}
			// Reached only when both updates finished without an exception.
			arquivar.call();
		}catch (Exception e1){
			// If anular also fails, the error for e1 is shown inside the inner catch and again
			// after it.
			try {
				anular.call();
			} catch (Exception e) {
				if(!isColetaWeb){
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gravar o código do apoio.\n" + e1.getMessage(), e1.getStackTrace());
				}
				e.printStackTrace();
			}
			if(!isColetaWeb){
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gravar o código do apoio.\n" + e1.getMessage(), e1.getStackTrace());
			}
			e1.printStackTrace();
		}
		// Closes only the last ResultSet that was assigned. It is skipped if the first query never
		// ran.
		if(rs != null){
			rs.close();
		}
	}
	
	public int pesquisarCodigoRecipiente(String codFilial, String codExame, String codMaterial, Statement st) throws SQLException {
		int codRecipiente = 0;
		StringBuilder sql = new StringBuilder(" select rec_codigo from recipcoleta where ");
		sql.append(" fil_codigo = ").append(codFilial);
		sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
		sql.append(" and mco_codigo = ").append(codMaterial);
		
		ResultSet rs = st.executeQuery(sql.toString());
		// When several rows match, the loop keeps the last rec_codigo. It returns 0 when no row
		// matches.
		while(rs.next()) {
			codRecipiente = rs.getInt("rec_codigo");
		}
		rs.close();
		return codRecipiente;
	}
	
	/**
	 * Joins the codes with commas, so {5, 7} becomes "5,7". An empty array makes deleteCharAt(-1)
	 * throw StringIndexOutOfBoundsException, and a null element throws NullPointerException when
	 * it is unboxed to int.
	 */
	private String getCondicao(Integer[] materiais) {
		StringBuilder condicao = new StringBuilder();
		
		for (int material : materiais) {
			condicao.append(material).append(",");
		}
			
		condicao.deleteCharAt(condicao.length()-1);
		
		return condicao.toString();
	}

}
