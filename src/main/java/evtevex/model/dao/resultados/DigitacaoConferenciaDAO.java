/*
 * Writes exam results typed in by the user and the control-exam rows, and records situation
 * history for exams that have a performance record. Each method builds its SQL by concatenating
 * the caller's values, so branch, request, patient, material and method codes must be numeric
 * literals. Other text values must already be quoted SQL literals. Every write goes through
 * execSQLValidaIntegracao, which runs the statement on the caller's Statement and then, for a
 * branch set up for integration, passes the same SQL text to IntegracaoUtil.insereComandoLog. No
 * commit or rollback is done here; the caller's Statement carries all the work.
 */
package evtevex.model.dao.resultados;

import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DigitacaoConferenciaDAO {
	/**
	 * Executa a instrução SQL realizando a validação se a filial deverá gerar
	 * o arquivo de integração.
	 * 
	 * @return o retorno de Statement.execute
	 */
	private  boolean execSQLValidaIntegracao(Statement st, String filial,
			String sql) throws SQLException {
		// The log entry is written only after execute returns; if the statement throws, nothing is
		// logged for integration.
		boolean retorno = st.execute(sql);
		// The same Statement runs the integration check and the log insert, so any result of the
		// first execute should be read before this point.
		if (IntegracaoUtil.isFilialParaIntegrar(st, filial)) {
			IntegracaoUtil.insereComandoLog(st, filial, filial, sql);
		}
		return retorno;
	}

	/**
	 * Atualiza o banco de dados com o exame digitado
	 */
	public void updateExameRequisicao(Statement st, String filial, String requisicao, String exame,
			String material, List<String> campos, List<String> valores) throws SQLException {
		// Returns without writing when there is no Statement, when the two lists differ in size or
		// when no field is given.
		if ((st == null) || (campos.size() != valores.size()) || (campos.isEmpty()))
			return;
		StringBuilder bui = new StringBuilder("update examerequisicao set ");
		boolean gravarHistorico = false;
		String situacao = "";
		String motivoRecoleta = "";
		String justificativaRecoleta = "";
		for (int i = 0; i < campos.size(); i++) {
			bui.append(i > 0 ? ", " : "");
			// Empty values become SQL null; others go in verbatim, e.g. campos [exr_situacao,
			// mrc_codigo] with valores ["'R'", ""] gives "exr_situacao = 'R', mrc_codigo = null".
			bui.append(campos.get(i)).append(" = ").append((Funcoes.textoVazio(valores.get(i))) ? "null" : valores.get(i));
			if (campos.get(i).equalsIgnoreCase("exr_situacao")) {
				gravarHistorico = true;
				// Quotes are stripped so the value is held as plain text, e.g. "'R'" becomes "R".
				situacao = valores.get(i).replace("'", "");
			}
			if (campos.get(i).equalsIgnoreCase("mrc_codigo"))
				motivoRecoleta = valores.get(i).replace("'", "");			
			if (campos.get(i).equalsIgnoreCase("exr_motivorecoleta"))				
				justificativaRecoleta = valores.get(i).replace("'", "");				
		}
		bui.append(" where fil_codigo = ").append(filial); 
		bui.append(" and req_codigo = ").append(requisicao);
		// Only the exam code is escaped as text; branch, request and material are appended as
		// numeric literals.
		bui.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
		bui.append(" and mco_codigo = ").append(material);	
		execSQLValidaIntegracao(st, filial, bui.toString());
	}

	public void removerExamesControle(String filial, String paciente, String exame,
			String material, String requisicao, Statement st) throws SQLException {  
		// The delete is keyed by all five codes, so only the control row of that exact exam,
		// material, patient and request is removed.
		String sql = "delete from examescontrole where  " + 
				   "fil_codigo = " + filial +
				   " and pac_codigo = " + paciente +
				   " and exa_codigo = " + StringUtil.textoDBEscape(exame) +
				   " and mco_codigo = " + material +
				   " and req_codigo = " + requisicao;
		execSQLValidaIntegracao(st, filial, sql);
	} 
	
	public void inserirExamesControle(Statement st, String filial, String paciente, String exame,
			   						  String material, String requisicao, String metodo, String data, String hora, String resultados) 
				   throws SQLException {
		// The value order must match the column list; method code is appended raw, while exam,
		// date, hour and results are escaped as text.
		String sql = "insert into examescontrole(fil_codigo, pac_codigo, exa_codigo, mco_codigo, met_codigo, " +  
						   "exc_data, exc_hora, req_codigo, exc_resultado) values(" + filial + ", " + paciente + ", " + 
						   StringUtil.textoDBEscape(exame) + "," +  
						   material + ", " + metodo + ", " + 
						   StringUtil.textoDBEscape(data) + 	", " + 
						   StringUtil.textoDBEscape(hora) + ", " + 
						   requisicao + ", " + 
						   StringUtil.textoDBEscape(resultados) + ")";	
		execSQLValidaIntegracao(st, filial, sql);   
	}
	
	public void gravaLogSituacaoExameRequisicaoPerformance(Statement st, String filial, String requisicao, String exame,
            String material, String usuario, String situacao, boolean isInsertExameRequisicao, String motivoRecoleta, String justificativaRecoleta)
            throws SQLException {
        // History is written only when the exam has a performance record; otherwise the method
        // does nothing.
        boolean exameRequisicaoPerformance = new ExameRequisicaoService()
                .examePossuiExameRequisicaoPerformance(st, filial, requisicao, exame, material);
        if (exameRequisicaoPerformance) {
            // On an update, a row is inserted only when the stored situation, trimmed, differs
            // from the new one, so saving an unchanged situation adds no history entry.
            if (!isInsertExameRequisicao) {
                StringBuilder query = new StringBuilder();
                query.append("select trim(exr_situacao) as situacao from examerequisicao where fil_codigo = ")
                     .append(filial);
                query.append(" and req_codigo = ").append(requisicao);
                query.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
                query.append(" and mco_codigo = ").append(material);
                query.append(" and trim(exr_situacao) = ").append(StringUtil.textoDBEscape(situacao.trim())).append(";");
                ResultSet rs = st.executeQuery(query.toString());
                // The ResultSet is read before st runs the insert, because a new execute on the
                // same Statement closes it.
                if (!rs.next()) {
                    StringBuilder bui = DBUtil.geraInsertExameRequisicaoSituacao(filial, requisicao, exame, material, usuario, situacao, motivoRecoleta, justificativaRecoleta);
                    execSQLValidaIntegracao(st, filial, bui.toString());
                }
            } else {
                // On a newly inserted exam the history row is always written, with no comparison.
                StringBuilder bui = DBUtil.geraInsertExameRequisicaoSituacao(filial, requisicao, exame, material, usuario, situacao, motivoRecoleta, justificativaRecoleta);
                execSQLValidaIntegracao(st, filial, bui.toString());
            }
        }
    }

}
