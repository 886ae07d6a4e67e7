/*
 * Handles ASTM result records for this analyzer by writing the measured value into the current
 * exam map, exame_atual. The value goes under resultado_quantitativo or repeticao_quantitativo,
 * and any flags go under flag_alerta. A record is ignored when there is no current exam, when the
 * order's action code is "Q" or its report type is "X", or when the result status is present and
 * not "R" or "F". Missing exam or material codes are recovered through the equipment from the
 * record's test ID.
 */
package evtevex.laboratorio.interfaceamento.interfaces.liaison;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

	@Override
	protected void trataResultRecord(String record) throws SQLException {
		if (exame_atual == null) {
			return;
		}
		String action_code = (String) exame_atual.get(ACTION_CODE), report_type = (String) exame_atual
				.get(REPORT_TYPE);
		if (action_code != null) {
			if (action_code.equals("Q")) {
				// Each early exit clears exame_atual, so later result records return at the first
				// check.
				exame_atual = null;
				return;
			}
		}
		if (report_type != null) {
			if (report_type.equals("X")) {
				exame_atual = null;
				return;
			}
		}
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		if (result_status != null) {
			if (!(result_status.equals("R")
				|| result_status.equals("F"))) {
				exame_atual = null;
				return;
			}
		}
		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);
		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		if (Funcoes.textoVazio(exa_codigo) || Funcoes.textoVazio(mco_codigo)) { // pode ser feito acerto de codigo do exame
			// The fourth "^" component of the test ID is the code used for the lookup. An unknown
			// code raises an exception event and returns, leaving exame_atual set.
			String emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID).split("\\^")[3];
			ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
			if (exame == null) {
				equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição "
						+ fil_codigo + " " + req_codigo + " " + rec_codigo);
				return;
			} else {
				exame_atual.put(EXA_CODIGO, exame.getNomeExame());
				exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
				exa_codigo = (String) exame_atual.get(EXA_CODIGO);
				mco_codigo = (String) exame_atual.get(MCO_CODIGO);
			}
		}
		// Only status "F" turns decimal points into commas. Then "," at either end gets a zero:
		// ".5" becomes "0,5" and "12." becomes "12,0".
		if ("F".equals(result_status)) {
			resultado = resultado.replaceAll("\\.", ",");
		}
		if (resultado.startsWith(",")) {
			resultado = "0" + resultado;
		}
		if (resultado.endsWith(",")) {
			resultado = resultado + "0";
		}

		Statement st = Conexao.getStatement();

		int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);

		// A status below 3 stores the value as the first result; any other status stores it as the
		// repeat.
		String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// With grouping on, a flag that is exactly "<" or ">" goes in front of the value, so "<"
		// and "0,1" give "<0,1". The flag is still stored in flag_alerta below.
		if(((InterfaceListener)equip).getConfiguracao().getAgruparFlagResultado()) {
			if(!Funcoes.textoVazio(flags)) {
				resultado = (flags.equalsIgnoreCase("<") || flags.equalsIgnoreCase(">")) ? flags + resultado : resultado;
			}
		}
		exame_atual.put(campo, resultado);
		// The old flag is removed first, so a result without flags does not keep the previous one.
		exame_atual.remove("flag_alerta");
		if (flags != null && !flags.equals("")) {
			exame_atual.put("flag_alerta", flags);
		}
	}

}
