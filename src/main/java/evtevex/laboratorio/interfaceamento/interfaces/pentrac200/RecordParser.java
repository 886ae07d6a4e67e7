/*
 * Handles an ASTM result record for the exam currently held in exame_atual. A record for a
 * quality-control action clears exame_atual and is dropped. Otherwise the measured value is
 * rewritten with a decimal comma and stored with any abnormal flags, as the first or the repeat
 * quantitative result depending on the exam's situation in the database.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentrac200;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

	@Override
	protected void trataResultRecord(String record) throws SQLException {
		if (exame_atual == null)
			return;
		String action_code = (String) exame_atual.get(ACTION_CODE);
		// Clearing exame_atual makes each following result record return early at the null check
		// too, until exame_atual is set again.
		if (action_code != null && action_code.equals(equip.QUALITY_CONTROL))
			{
			exame_atual=null;
			return; //é um controle. Não faz nada.
			}
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		

		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);
		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		resultado = resultado.replaceAll("\\.", ","); //troca pontos por vírgulas
		if (resultado.startsWith(","))	resultado = "0" + resultado; //se resultado iniciar com vírgula, coloca um zero na frente
		// Dots became commas first, so "12." ends as "12,0" and ".5" ends as "0,5".
		if (resultado.endsWith(",")) resultado += "0";

		Statement st = Conexao.getStatement();
		int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);
		// A situation below 3 fills resultado_quantitativo; 3 or more goes to
		// repeticao_quantitativo.
		String campo = (sit<3)?"resultado_quantitativo":"repeticao_quantitativo";
		exame_atual.put(campo,resultado);
		String flags  = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		if (flags!=null && !flags.equals("")) exame_atual.put("flag_alerta", flags);

	}


}
