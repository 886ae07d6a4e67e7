/*
 * Parses the ASTM records for this analyzer and reuses the inherited parser's handling, changing
 * only record dispatch and result storage. recordFound normalizes each raw record and then routes
 * it by type to the inherited handlers. trataResultRecord works on the inherited exame_atual map:
 * it reads the identifiers stored there, formats the measured value, runs the exam-status lookup
 * and writes the result and any flags back into the same map.
 */
package evtevex.laboratorio.interfaceamento.interfaces.best2000;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.elisysquattro.RecordParser {

	public RecordParser(evtevex.laboratorio.interfaceamento.interfaces.elisysquattro.InterfaceListener interfaceListener) {
		
		super(interfaceListener);
	}

	@Override
	public void recordFound(String record) throws Exception {
		
		// The record must be non-empty, because charAt(0) is read first. When it starts with a
		// digit, both the first and the last character are removed, so "1H|...x" becomes "H|...".
		if (Funcoes.isNumeric(String.valueOf(record.charAt(0)))) {
			record = record.substring(1, record.length() - 1);
		}
		
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);
		
		// Record types with no matching branch, or a null type, are ignored without an error.
		if (record_type != null) {
			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) trataHeaderRecord(record);
			else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) trataPatientRecord(record);
			else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) trataOrderRecord(record);
			else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) trataResultRecord(record);
			else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) trataCommentRecord(record);
			else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) trataRequestRecord(record);
			else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) trataTerminationRecord();
		}
	}
	
	@Override
	protected void trataResultRecord(String record) throws SQLException {
		
		if (exame_atual == null) return;
		
		String action_code = (String) exame_atual.get(ACTION_CODE);
		@SuppressWarnings("unused")
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		
		// An order with action code "Q" clears exame_atual. Its result records, and any that
		// follow, then stop at the null check above.
		if (action_code != null && action_code.equals("Q")) {
			
			exame_atual = null;
			return;
		}
		
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		
		String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		
		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);
		
		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		
		// Only results with final status "F" swap periods for commas, so "12.5" becomes "12,5".
		// Other statuses keep their periods.
		if (result_status.equals("F")) resultado = resultado.replaceAll("\\.", ",");
		
		// The padding runs for every status: ",5" becomes "0,5" and "12," becomes "12,0". An empty
		// value is left as it is.
		if (resultado.startsWith(",")) resultado = "0" + resultado;
		if (resultado.length() > 0 && resultado.charAt(resultado.length() - 1) == ',') resultado += "0";
		
		// The statement is only for the status lookup and is closed as soon as the lookup returns.
		Statement st = Conexao.getStatement();
		
		equip.getExameSituacao(
				st,
				fil_codigo, int_codigo, req_codigo, exa_codigo,
				mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);
		
		exame_atual.put("resultado_quantitativo", resultado);
		
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		
		// Flags are written only when they are non-empty, so any flag_alerta value already in the
		// map stays when the result has no flags.
		if (flags != null && !flags.equals("")) {
			
			exame_atual.put("flag_alerta", flags);
		}
	}
}
