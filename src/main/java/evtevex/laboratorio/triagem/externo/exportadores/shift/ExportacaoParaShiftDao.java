/*
 * Reads and updates request, lot and recipient rows for an external-lab export, using SQL built by
 * string concatenation. Every method runs on a Statement the caller supplies, so connection and
 * transaction handling stay with the caller. Numeric keys are appended as they are, and text
 * values are wrapped in single quotes after StringUtil.textoDB. Failures are handled in three
 * ways: the two lookups print the stack trace and return a default, the medication and recipient
 * methods call the caller's anular callback, and atualizarRetornoWSLoteExternoRequiscao lets
 * SQLException propagate.
 */
package evtevex.laboratorio.triagem.externo.exportadores.shift;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoRecipienteVO;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ExportacaoParaShiftDao {
	
	/**
	 * Single quote that encloses text values, such as exam codes, in the SQL.
	 */
	private static final String ASPA = "\'";
	
	/**
	 * Returns the next lot code for a lab and branch as max(lex_codigo) + 1, so lots up to 7 give
	 * 8. With no lots, max is NULL and getInt reads it as 0. 0 is also returned on SQLException.
	 */
	public int getMaiorCodigoLote(String codigoLabExterno, Statement st, String filial){
		StringBuilder sql = new StringBuilder();
		
		sql.append(" select max(lex_codigo) + 1 as codigo from loteexterno ");
		sql.append(" where lae_codigo = ").append(codigoLabExterno);
		sql.append(" and fil_codigo = ").append(filial);
		
		try{
			ResultSet rs = st.executeQuery(sql.toString());
			if (!rs.next()){
				return 0;
			}
			return rs.getInt("codigo");
		}catch(SQLException e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns the request's SUS card column, or "" when no row matches or the query fails. A NULL
	 * column comes back as null from getString.
	 */
	public String pesquisarCartaoSUS(String codFilial, String codRequisicao, Statement st) {
		
		StringBuilder sql = new StringBuilder();
		
		sql.append(" select req_cartaosus from requisicao where ");
		sql.append(" fil_codigo = ").append(codFilial);
		sql.append(" and req_codigo = ").append(codRequisicao);
		
		String cartaoSus = "";
		
		try {
			ResultSet rs = st.executeQuery(sql.toString());
			if (rs.next()) {
				cartaoSus = rs.getString("req_cartaosus");
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cartaoSus;
		
	}
	
	/**
	 * Because of the left join, a link with no matching medicamentos row yields a VO with filial
	 * and medication codes 0 (getInt on NULL) and a null description. On any exception anular runs
	 * and the medications read so far are returned.
	 */
	public List<MedicamentoVO> pesquisarMedicamentosPorRequisicao(String codRequisicao
			, String codFilial
			, Statement st
			, Callable<Boolean> arquivar
			, Callable<Boolean> anular){
		StringBuilder sql = new StringBuilder();
		sql.append(" select m.fil_codigo, m.mto_codigo, m.mto_descricao ");
		sql.append(" from requisicaomedicamento r ");
		sql.append(" left join medicamentos m on r.fil_codigo = m.fil_codigo and r.mto_codigo = m.mto_codigo ");
		sql.append(" where ");
		sql.append(" r.fil_codigo = ").append(codFilial);
		sql.append(" and r.req_codigo = ").append(codRequisicao);
		
		List<MedicamentoVO> medicamentos = new ArrayList<>();
		
		try{
			ResultSet rs = st.executeQuery(sql.toString());
			while(rs.next()){
				FilialVO filial = new FilialVO();
				filial.setCodigo(rs.getInt("fil_codigo"));
				
				MedicamentoVO medicamento = new MedicamentoVO();
				medicamento.setFilial(filial);
				medicamento.setCodigo(rs.getInt("mto_codigo"));
				medicamento.setDescricao(rs.getString("mto_descricao"));				
				
				medicamentos.add(medicamento);
			}			
		}catch(Exception e){
			try {
				anular.call();
			} catch (Exception e1) {			
				e1.printStackTrace();
			}
		}
		
		return medicamentos;
	}
	
	/**
	 * For each recipient, checks that its examerequisicaorecipiente row exists by branch, request,
	 * exam and collection material, and if it does, stores its codigoApoiado there. The WHERE text
	 * is built once and reused by the select and the update, so both target the same row.
	 */
	public void atualizarExameRequisicaoRecipiente(List<ExameRequisicaoRecipienteVO> recipientes
			, boolean isColetaWeb
			, Statement st
			, Callable<Boolean> arquivar
			, Callable<Boolean> anular) {
		for(ExameRequisicaoRecipienteVO vo : recipientes){
			StringBuilder sql = new StringBuilder();
			String filial = vo.getFilial().getCodigo().toString();			
			
			sql.append(" select fil_codigo, exa_codigo, mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado ");
			sql.append(" from examerequisicaorecipiente ");
			
			StringBuilder where = new StringBuilder();
			
			where.append(" where ");
			where.append(" fil_codigo = ").append(filial);
			where.append(" and req_codigo = ").append(vo.getRequisicao().getCodigo());
			where.append(" and exa_codigo = ").append(ASPA.concat(StringUtil.textoDB(vo.getExame().getCodigo())).concat(ASPA));
			where.append(" and mco_codigo = ").append(vo.getMatColeta().getCodigo());
			
			sql.append(where);
			
			try{
				ResultSet rs = st.executeQuery(sql.toString());
				if (rs.next()){
					// Clears the select text so the same builder can hold the update.
					sql.delete(0, sql.length());
					sql.append("update examerequisicaorecipiente set ere_codigoapoiado = ").append(ASPA.concat(StringUtil.textoDB(vo.getCodigoApoiado())).concat(ASPA));
					sql.append(where);
					// For web collection the update runs directly on the statement. Otherwise it
					// goes through Conexao.executeUpdate with the recipient's branch.
					if (isColetaWeb) {
						st.executeUpdate(sql.toString());
					} else {
						Conexao.executeUpdate(filial, st, sql.toString(), true);
					}
				}
			}catch(Exception e){
				try {
					anular.call();
				} catch (Exception e1) {			
					e1.printStackTrace();
				}
			} 
		}
		
	}

	
	/**
	 * Saves the web-service reply and the support-lab request code on the lot rows. With
	 * agruparMultiguia, every guide that RecepcaoUtil.verificaMultiGuias finds for the first entry
	 * of getRequisicoesMultiguia is updated in the same statement.
	 */
	public void atualizarRetornoWSLoteExternoRequiscao(LoteExternoRequisicaoVO vo
			, boolean agruparMultiguia
			, boolean isColetaWeb
			, Statement st) throws SQLException {
		StringBuilder multiguia = new StringBuilder();
		if (agruparMultiguia) {
			Integer[] codReqMae = vo.getRequisicaoVO().getRequisicoesMultiguia();					
			Integer[] guias = RecepcaoUtil.verificaMultiGuias(st, vo.getFilialVO().getCodigo().toString(), codReqMae[0].toString(), true);			
			for (Integer guia : guias) {						
				multiguia.append(guia).append(",");						
			}	
			// Drops the trailing comma, so guides 15 and 16 give "15,16". This relies on at least
			// one guide being returned.
			multiguia.replace(multiguia.length()-1, multiguia.length(), "");
		}

		StringBuilder sql = new StringBuilder();
		sql.append(" update loteexternorequisicao set leq_retornows = '").append(StringUtil.textoDB(vo.getRetornoWS())).append("', ");
		sql.append(" leq_codigoreqapoio = '").append(StringUtil.textoDB(vo.getCodigoReqApoio())).append("'");
		// fil_codigo is matched against the default branch, while the request's own branch is
		// matched against fil_kodigo.
		sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		sql.append(" and lae_codigo = ").append(vo.getLabExternoVO().getCodigo());
		sql.append(" and req_codigo in ( ");
		sql.append(agruparMultiguia ? multiguia : vo.getRequisicaoVO().getCodigo());
		sql.append(" ) ");
		sql.append(" and lex_codigo = ").append(vo.getLoteExternoVO().getCodigo());
		sql.append(" and fil_kodigo = ").append(vo.getFilialVO().getCodigo()).append(";");

		// Both paths run the same SQL. The non-web path uses the default branch rather than the
		// request's branch.
		if (isColetaWeb) {
			st.executeUpdate(sql.toString());			
		} else {
			Conexao.executeUpdate(Variaveis.filialPadrao, st, sql.toString(), true);
		}
	}
}
