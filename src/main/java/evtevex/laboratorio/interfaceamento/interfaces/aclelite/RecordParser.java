/*
 * Turns ASTM records into one result map per order, kept in the inherited exame_atual field, and
 * writes each map through equip. An order record saves any map still open, starts a new one and
 * splits the sample ID into branch, request and tube codes. Each result record that follows
 * resolves the exam and material for that order and stores the measurement under a key chosen from
 * the units field. A request record switches to host-query mode, and the termination record then
 * answers that query instead of saving the last open map.
 */
package evtevex.laboratorio.interfaceamento.interfaces.aclelite;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
	/**
	 * Host-query state taken from the last request record, kept until the termination record
	 * passes it to equip.responderRequest.
	 */
	private String starting_range = null;
	private String ending_range = null;
	private String test_id = null;
	/**
	 * True from a request record until the termination record answers it; while true, termination
	 * does not touch exame_atual.
	 */
	private boolean modoHostQuery = false;

	/**
	 * Saves the previous order's map before replacing it, so each order's results stay together.
	 * When the sample ID is not numeric, exame_atual is left null, so the following result records
	 * are ignored.
	 */
	@Override
	protected void trataOrderRecord(String record) throws Exception {
		if (exame_atual != null) {
			salvaExame(exame_atual);
		}
		exame_atual = new HashMap<String, Object>();
		Map<Integer, String> order_fields = ASTMStandard
				.parseDefaultOrderRecord(record);
		exame_atual.put(ASTMRecordParser.ACTION_CODE, order_fields
				.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));

		exame_atual.put(ASTMRecordParser.REPORT_TYPE, order_fields
				.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip
				.parseOrderSystemSID(instSID);

		String req_codigo = order_fields
				.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// When the specimen ID field is null or empty, the sample ID inside the system SID field
		// is used instead.
		req_codigo = req_codigo == null || req_codigo.equals("") ? sys_sample_id
				.get(equip.ORDER_SYS_SAMPLE_ID)
				: req_codigo;

        // Only the numeric check matters and the parsed value is discarded; a null req_codigo also
        // lands in the catch, since Long.parseLong throws NumberFormatException on null.
        try {
            Long.parseLong(req_codigo);
        }
        catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisi\u00e7\u00e3o n\u00e3o existente ou n\u00e3o interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());

            exame_atual = null;
            return;
        }

		int qtde = ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();

		// The slices below assume the layout branch + request + tube digits; e.g. with 2, 6 and 2
		// digits, "0112345601" gives fil "01", req "123456", rec "01".
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// "rack-pos" when both parts exist, e.g. "R1" and "3" give "R1-3"; the rack alone when
		// there is no position; otherwise the position, which may be null.
		exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

		String fil_codigo = req_codigo.substring(0,
				ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length()
				- ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(
				ParametrosGerais.getDigitosTuboFilial(), req_codigo.length()
						- ParametrosGerais.getDigitosTuboTubo());

		exame_atual.put(ASTMRecordParser.FIL_CODIGO, fil_codigo);
		exame_atual.put(ASTMRecordParser.REC_CODIGO, rec_codigo);
		exame_atual.put(ASTMRecordParser.REQ_CODIGO, req_codigo);
	}

	/**
	 * Fills exame_atual from one result record. Every early return nulls the map, which drops the
	 * whole order: later results return at once and nothing is saved for it.
	 */
	@Override
	protected void trataResultRecord(String record) throws SQLException {
		if (exame_atual == null) {
			return;
		}

		// Clears the codes set by the previous result of the same order before this record's own
		// values are looked up.
		exame_atual.remove(ASTMRecordParser.EXA_CODIGO);
		exame_atual.remove(ASTMRecordParser.MCO_CODIGO);
		exame_atual.remove("repeticao_quantitativo");
		exame_atual.remove("resultado_quantitativo");

		String action_code = (String) exame_atual
				.get(ASTMRecordParser.ACTION_CODE);
		String report_type = (String) exame_atual
				.get(ASTMRecordParser.REPORT_TYPE);

		// Orders with action code Q or report type X are discarded at their first result.
		if (action_code != null
				&& action_code.equals("Q")) {
			exame_atual = null;
			return;
		}

		if (report_type != null && report_type.equals("X")) {
			exame_atual = null;
			return;
		}

		String fil_codigo = (String) exame_atual
				.get(ASTMRecordParser.FIL_CODIGO);
		String req_codigo = (String) exame_atual
				.get(ASTMRecordParser.REQ_CODIGO);
		String rec_codigo = (String) exame_atual
				.get(ASTMRecordParser.REC_CODIGO);

		// parse test id field
		Map<Integer, String> result_fields = ASTMStandard
				.parseDefaultResultRecord(record);
		Map<Integer, String> components = equip
				.parseResultTestIDField(result_fields
						.get(ASTMStandard.RESULT_FIELD_TEST_ID));

		// The TEST_ITEM_NUMBER component is passed as emi_alternativo to both lookups below.
		String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo,
				rec_codigo, emi_alternativo);
		exame_atual.put(ASTMRecordParser.INT_CODIGO, int_codigo);

		System.out.println("emi_alternativo: " + emi_alternativo);

		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo,
				req_codigo, rec_codigo, emi_alternativo);

		if (exame == null) {
			equip.fireExcecaoEncontrada("C\u00f3digo LIS do exame "
					+ emi_alternativo + " n\u00e3o encontrado para requisi\u00e7\u00e3o "
					+ fil_codigo + " " + req_codigo + " " + rec_codigo);
			exame_atual = null;
			return;
		}

		String exa_codigo = exame.getNomeExame();
		String mco_codigo = exame.getCodigoMaterial();

		exame_atual.put(ASTMRecordParser.EXA_CODIGO, exa_codigo);
		exame_atual.put(ASTMRecordParser.MCO_CODIGO, mco_codigo);

		String result_status = result_fields
				.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		// A missing status, or F, R or C, lets the result through; any other status discards the
		// order.
		if (result_status != null
				&& !result_status.equals("F")
				&& !result_status.equals("R")
				&& !result_status
						.equals("C")) {
			exame_atual = null;
			return;
		}

		String resultado = result_fields
				.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		// The measurement field must be present because replaceAll is called on it directly;
		// "12.5" becomes "12,5".
		resultado = resultado.replaceAll("\\.", ",");

		String flag = result_fields
				.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// A < or > flag is prefixed only when the value lacks one, e.g. flag ">" and "120" give ">
		// 120".
		if (flag != null && (flag.equals("<") || flag.equals(">"))
				&& !resultado.startsWith("<") && !resultado.startsWith(">")) {
			resultado = flag + " " + resultado;
		}

		Statement st = Conexao.getStatement();
		equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
				exa_codigo, mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);

		String resultType = result_fields
				.get(ASTMStandard.RESULT_FIELD_UNITS);

		// Case-insensitive mapping: S, R, INR and % go to the time, ratio, INR and activity keys,
		// and any other unit goes to acl_concentration. A null units field throws here.
		String campo = "";
		if (resultType.equalsIgnoreCase("S")){
			campo = "acl_time";
		}else if (resultType.equalsIgnoreCase("R")){
			campo = "acl_ratio";
		}else if (resultType.equalsIgnoreCase("INR")){
			campo = "acl_inr";
		}else if (resultType.equalsIgnoreCase("%")){
			campo = "acl_activity";
		}else {
			campo = "acl_concentration";
		}

		exame_atual.put(campo, resultado);
	}

	/**
	 * Only the range and test ID of the last request record before termination are answered.
	 */
	@Override
	protected void trataRequestRecord(String record) throws Exception {

		Map<Integer, String> comps = ASTMStandard
				.parseDefaultRequestRecord(record);

		starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);

		modoHostQuery = true;
	}

	/**
	 * In host-query mode, exame_atual is neither saved nor cleared here, so the next order record
	 * saves it.
	 */
	@Override
	protected void trataTerminationRecord() throws Exception {
		if (modoHostQuery) {
			equip.responderRequest(starting_range, ending_range, test_id);
			modoHostQuery = false;
		} else {
			if (exame_atual == null) {
				return;
			}

			salvaExame(exame_atual);
			exame_atual = null;
		}
	}

	/**
	 * Drops the action code and report type keys, then hands the remaining map and its codes to
	 * equip.atualizarDadosExame with two statements that are closed afterwards.
	 */
	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {

		String fil_codigo = (String) dados.get(ASTMRecordParser.FIL_CODIGO);
		String int_codigo = (String) dados.get(ASTMRecordParser.INT_CODIGO);
		String req_codigo = (String) dados.get(ASTMRecordParser.REQ_CODIGO);
		String exa_codigo = (String) dados.get(ASTMRecordParser.EXA_CODIGO);
		String mco_codigo = (String) dados.get(ASTMRecordParser.MCO_CODIGO);
		String rec_codigo = (String) dados.get(ASTMRecordParser.REC_CODIGO);

		dados.remove(ASTMRecordParser.ACTION_CODE);
		dados.remove(ASTMRecordParser.REPORT_TYPE);

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
				exa_codigo, mco_codigo, int_codigo, dados);

		Conexao.fecharStatement(st, st2);
	}
}
