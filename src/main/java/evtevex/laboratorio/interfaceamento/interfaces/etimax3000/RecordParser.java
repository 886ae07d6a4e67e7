/*
 * Handles ETI-Max ASTM result records by writing the measured value into the inherited
 * current-exam map exame_atual. Query orders are dropped and the current exam cleared. The value
 * gets a comma decimal separator with a zero filled in at either end. A status lookup through a
 * short-lived database statement decides whether it goes into the first-result or repetition
 * field. Non-empty abnormal flags are stored alongside.
 */
package evtevex.laboratorio.interfaceamento.interfaces.etimax3000;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser{

	@Override
	protected void trataResultRecord(String record) throws SQLException {
		// Without a current exam there is nothing to attach the result to, so the record is
		// ignored.
		if(exame_atual == null)
			return;

		String action_code = (String)exame_atual.get(ACTION_CODE);
		String report_type = (String)exame_atual.get(REPORT_TYPE);

		// Ignora consultas (action_code 'Q' ou report_type 'X')
		if( (action_code != null && action_code.equals("Q")) ||
				(report_type != null && report_type.equals("X")) ){
			// Clearing the current exam means later result records for this query are ignored by
			// the check above.
			exame_atual = null;
			return;
		}

		Map<Integer,String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

		String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
		String int_codigo = (String)exame_atual.get(INT_CODIGO);
		String req_codigo = (String)exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String)exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String)exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String)exame_atual.get(REC_CODIGO);

		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		// Troca ponto decimal por virgula
		resultado = resultado.replaceAll("\\.", ",");

		// Se comecar com , - coloca 0
		if(resultado.startsWith(","))
			resultado = "0" + resultado;
		// Se terminar com , acrescenta 0
		if(resultado.endsWith(","))
			resultado += "0";

		// The statement is opened only for the status lookup and closed right after it.
		Statement st = Conexao.getStatement();
		int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);

		// Retorna o valor correto, dependendo do Status do Exame
		String campo = sit<3 ? "resultado_quantitativo" : "repeticao_quantitativo";
		exame_atual.put(campo, resultado);

		// Flags de alerta sao opcionais
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// An empty or absent flags field leaves any earlier flag_alerta value untouched.
		if(flags != null && !flags.equals(""))
			exame_atual.put("flag_alerta", flags);

	}
}
