package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that build SQL text from values escaped with StringUtil.textoDBEscape and collect
 * exam data into maps.
 */
public class ExameUtil {

	private static String getSqlMedicamento(String codigoRequisicao, String filial){
		StringBuilder buf = new StringBuilder();
		buf.append("select a.mto_codigo as codigoMedicamento, ");
		buf.append("b.mto_descricao as descricaoMedicamento, ");
		buf.append("a.rem_dosagem as dosagemMedicamento, ");
		buf.append("a.rem_horadose as horaDosagemMedicamento, ");
		buf.append("a.rem_datadose as dataDosagemMedicamento from ");
		buf.append("requisicaoMedicamento a ");
		// Left join keeps medication rows that have no catalog entry; descricaoMedicamento is then
		// null.
		buf.append("left join medicamentos b ");
		buf.append("on a.fil_codigo = b.fil_codigo ");
		buf.append("and a.mto_codigo = b.mto_codigo "); 
		buf.append("where a.fil_codigo = ");
		buf.append(StringUtil.textoDBEscape(filial));
		buf.append(" and a.req_codigo = ");
		buf.append(StringUtil.textoDBEscape(codigoRequisicao));

		return buf.toString();
	}
	
/**
 * Appends to the caller's sqlTemp, so it should arrive empty. atributo must equal the alias
 * resultadoRetificadoExame, or the column read fails.
 */
private static void executaConsultaSeparadaPerformance(Statement stTemp,HashMap<Object, Object> mapPerformance, StringBuilder  sqlTemp, String atributo, String where) throws SQLException{
		
		ResultSet rsTemp = null;
		
		sqlTemp.append(" select count(ehl_codigo) as resultadoRetificadoExame from examerequisicaohistoricolaudo ");
		rsTemp = stTemp.executeQuery(sqlTemp.append(where).toString());
		
		// A count query returns one row even when nothing matches, giving "0".
		if(rsTemp.next()){
			mapPerformance.put(atributo, rsTemp.getString(atributo));
		}
		
	}
	
	private static void consultaDadosUltimaRetificacaoPerformance(Statement stTemp,HashMap<Object, Object> mapPerformance, StringBuilder  sqlTemp, String where) throws SQLException{
		
		ResultSet rsTemp = null;
		
		StringBuilder b  = new StringBuilder();
		b.append(" select ehl_motivo as motivoUltimaRetificacao, ");
		b.append(" usr_codigo as usuarioUltimaRetificacao, ");
		b.append(" ehl_datahora as dataHoraUltimaRetificacao ");
		b.append(" from examerequisicaohistoricolaudo ");
		b.append(where);
		// Newest entry by ehl_datahora only. With no history the map is left unchanged.
		b.append(" order by ehl_datahora desc limit 1 ");
		
		rsTemp = stTemp.executeQuery(b.toString());
		
		if(rsTemp.next()){
			mapPerformance.put("dataHoraUltimaRetificacao", rsTemp.getDate("dataHoraUltimaRetificacao"));
			mapPerformance.put("motivoUltimaRetificacao", rsTemp.getString("motivoUltimaRetificacao"));
			mapPerformance.put("usuarioUltimaRetificacao", rsTemp.getString("usuarioUltimaRetificacao"));
		}
		
	}
	
	/**
	 * Starts with " where " so it can follow a FROM clause directly.
	 */
	private static String getCodicaoFilialExameMaterialRequisicao(String filial, String codigoRequisicao, String codigoExame, String codigoMaterial){
		StringBuilder sql = new StringBuilder(" where fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		sql.append(" and req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao)).append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codigoExame)).append(" and mco_codigo = ").append(StringUtil.textoDBEscape(codigoMaterial)); 
		return sql.toString();
	}
	
	/**
	 * Returns at most two rows: the latest log of type "A" and the latest of tipoAlteracao. If
	 * tipoAlteracao is "A", UNION merges the identical rows into one.
	 */
	private static String getSQLAlteracoes(String filial, String codigoRequisicao, String tipoAlteracao){
		StringBuilder sql = new StringBuilder();
		sql.append(" (select a.rlo_tipo, a.mva_codigo, a.rlo_descricaomotivo, a.rlo_datahora, b.mva_descricao ");
		sql.append(" from requisicaolog a left join motivoalteracao b on a.fil_codigo = b.fil_codigo and a.mva_codigo = b.mva_codigo ");
		sql.append(" where a.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		sql.append(" and a.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
		sql.append(" and a.rlo_tipo = ").append(StringUtil.textoDBEscape("A"));
		// The parentheses keep this ORDER BY and LIMIT inside its own select instead of applying
		// them to the whole union.
		sql.append(" order by a.rlo_codigo desc limit 1 )");
		
		sql.append(" union ");
		
		sql.append(" (select a.rlo_tipo, a.mva_codigo, a.rlo_descricaomotivo, a.rlo_datahora, b.mva_descricao      ");
		sql.append(" from requisicaolog a left join motivoalteracao b on a.fil_codigo = b.fil_codigo and a.mva_codigo = b.mva_codigo ");
		sql.append(" where a.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
		sql.append(" and a.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
		sql.append(" and a.rlo_tipo = ").append(StringUtil.textoDBEscape(tipoAlteracao));
		sql.append(" order by a.rlo_codigo desc limit 1 )");
		
		// Orders the two rows by rlo_tipo, descending.
		sql.append(" order by rlo_tipo desc "); 
		
		
		return sql.toString();
	}
	
	/**
	 * Opens both statements here and closes them after the call, which is why fecharStatement is
	 * passed as false.
	 */
	public static Map<String, Object> getDadosExameRequisicao(String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean bloqueiaNomePaciente, boolean impressao) {
		Statement st = Conexao.getStatement();
		Statement stTemp = Conexao.getStatement();
		Map<String, Object> retorno = getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, false, bloqueiaNomePaciente, impressao);
		DBUtil.fecharStatement(st, stTemp);
		return retorno;
	}
	
	public static Map<String, Object> getDadosExameRequisicao(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean fecharStatement, boolean bloqueiaNomePaciente, boolean impressao) {
		return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, bloqueiaNomePaciente, true);
	}

	public static Map<String, Object> getDadosExameRequisicao(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean fecharStatement, Map<String, Object> dadosCabecalho, boolean impressao) {
		// Settings from ParametrosGerais and Variaveis are read on each call, not cached.
		return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, false, dadosCabecalho, true, ParametrosGerais.getConferencia(), false, ParametrosGerais.getPrecoMetodologia(), Variaveis.tipoFilialPadrao, Variaveis.login);
	}
	
	public static Map<String, Object> getDadosExameRequisicao(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial, String filial, boolean fecharStatement, Map<String, Object> dadosCabecalho, boolean bloquearNomePaciente, boolean exigirConferencia, boolean pesquisarPrecoPorMetodologia) {
		return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, bloquearNomePaciente, dadosCabecalho, true, exigirConferencia, false, pesquisarPrecoPorMetodologia, Variaveis.tipoFilialPadrao, Variaveis.login);
	}
	
}
