/*
 * Turns ASTM order and result records into pending exam entries in the shared exame_atual map. An
 * order record saves any entry still pending, then starts a new one with the action code, the
 * report type, and the filial, requisicao and tubo codes split from the sample id. A following
 * result record fills in the exam for the fixed HEMOC code. It keeps the entry only for a
 * BACTEC_NEG or BACTEC_POS value, so order records must come before their results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bactec;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.bdmodem.BdModemRecordParser;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends BdModemRecordParser {

	private static final String BACTEC_POS = "BACTEC_POS";
	private static final String BACTEC_NEG = "BACTEC_NEG";
	private static final String BACTEC_NEW = "BACTEC_NEW";
	private static final String BACTEC_MOVED = "BACTEC_MOVED";
	private static final String BACTEC_REMOVED = "BACTEC_REMOVED";
	private static final String BACTEC_REENTERED = "BACTEC_REENTERED";
	private static final String BACTEC_ONGOING = "BACTEC_ONGOING";

	@Override
	protected void trataResultRecord(String record) throws SQLException {

		// With no pending entry, because no order arrived or the order was rejected, the result is
		// ignored.
		if (exame_atual == null) {
			return;
		}

		final String action_code = (String) exame_atual.get(ACTION_CODE);
		final String report_type = (String) exame_atual.get(REPORT_TYPE);
		// Action code Q or report type X drops the entry, so the next order record does not save
		// it.
		if (action_code != null) {
			if (action_code.equals("Q")) {
				exame_atual = null; // cancela imediatamente
				return;
			}
		}

		if (report_type != null) {
			if (report_type.equals("X")) {
				exame_atual = null; // cancela imediatamente
				return;
			}
		}

		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		String emi_alternativo = "HEMOC";

		final String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		final String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		final String rec_codigo = (String) exame_atual.get(REC_CODIGO);
		// The lookup uses HEMOC whatever test the record names, with the fil, req and rec codes
		// taken from the preceding order record.
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

		exame_atual.put(INT_CODIGO, int_codigo);		

		if (int_codigo == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo
					+ " " + req_codigo + " " + rec_codigo);
			return;
		}

		final ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
		if (exame == null) {
			equip.fireExcecaoEncontrada("Exame não interfaceado para o código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição "
					+ fil_codigo + " " + req_codigo + " " + rec_codigo);
			return;
		}

		// The exam name and material code from the LIS record complete the entry.
		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

		final String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		final String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		
		// Only these two outcomes, compared ignoring case, are kept as resultado_qualitativo; any
		// other value discards the entry.
		if(resultado.equalsIgnoreCase(BACTEC_NEG) || resultado.equalsIgnoreCase((BACTEC_POS))){			
			exame_atual.put("resultado_qualitativo", resultado);
		}else{
			//zerando item para nao salvar nada indevidamente
			exame_atual.clear();
			exame_atual = null;
		}
	}

	@Override
	protected void trataOrderRecord(String record) throws Exception {
		if (exame_atual != null) {
			salvaExame(exame_atual);
		}
		exame_atual = new HashMap<>();

		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// An empty sample id field falls back to the id parsed from the system SID field.
		if (req_codigo == null || req_codigo.equals("")) {
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}

		// o id da amostra precisa ser numerico
		try {
			// A null or non-numeric id makes parseLong throw; the error is reported and the order
			// is dropped.
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}

		// The id must be exactly as long as the filial, requisicao and tubo digit counts combined,
		// e.g. 2 + 6 + 2 = 10.
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
		if (req_codigo.length() != qtde) {
			equip.fireExcecaoEncontrada(String.format("Id da amostra inválida: %s", req_codigo));
			exame_atual = null;
			return;
		}

		// separa filial, requisicao e tubo do id da amostra
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		// With counts 2, 6 and 2, id 0112345603 gives filial 01, tubo 03 and requisicao 123456
		// from the middle.
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
				req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
	}

}
