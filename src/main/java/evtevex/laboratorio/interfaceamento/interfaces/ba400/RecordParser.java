/*
 * Parses ASTM records from the BA 400 into result maps. recFound sends each record by its type;
 * order and result records pass a map of the current order from call to call. An order record
 * saves the previous map and builds a new one from the sample code (branch, requisition, tube) and
 * rack position. Each later result record copies that map, looks up the LIS exam, picks the result
 * column from the exam's status and saves the copy.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ba400;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

	/**
	 * Taken from the last header record; returned by getMessageControlID.
	 */
	private String messageControlID = null;

	public RecordParser() {

	}

	/**
	 * Keeps only the message control ID from the header and clears the stored current order.
	 */
	protected void trataHeaderRecord(String record) {
		Hashtable headerMap = ASTMStandard
				.parseDefaultHeaderRecord(record);
		this.messageControlID = (String) headerMap
				.get(ASTMStandard.HEADER_FIELD_MSG_CONTROL_ID);

		this.exame_atual = null;
	}

	/**
	 * The returned map is kept in this.exame_atual for the next call.
	 */
	public synchronized void recordFound(String record) throws Exception {
		this.exame_atual = recFound(record, this.exame_atual);
	}

	 /**
	  * Overload for callers that hold the order map themselves; it does not touch
	  * this.exame_atual.
	  */
	 public synchronized Map<String, Object> recordFound(String record,
			Map<String, Object>exame_atual) throws Exception {
		return recFound(record, exame_atual);
	}

	/**
	 * A null or unknown record type returns null, which drops the current order. Patient, comment,
	 * request and termination records return the map unchanged.
	 */
	private Map<String, Object> recFound(String record,
			Map<String, Object> exame_atual) throws Exception, SQLException {
		record = record.substring(0, record.length());
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);

		if (record_type != null) {
			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
				trataHeaderRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
				trataPatientRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
				exame_atual = trataOrderRecord(record, exame_atual);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
				exame_atual = trataResultRecord(record, exame_atual);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
				trataCommentRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
				trataRequestRecord(record);
			} else if (record_type
					.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
				trataTerminationRecord();
			} else {
				// Unknown record type
				return null;
			}

			return exame_atual;
		}

		return null;
	}

	private Map<String, Object> trataOrderRecord(String record,
			Map<String, Object> exame_atual) throws Exception {
		// The previous order map is handed to salvaExame before it is replaced, so a new O record
		// closes the earlier order.
		if (exame_atual != null)
			salvaExame(exame_atual);

		exame_atual = new HashMap<String, Object>();
		Map<Integer, String> order_fields = ASTMStandard
				.parseDefaultOrderRecord(record);

		exame_atual.put(ACTION_CODE, order_fields
				.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields
				.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);

		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		String req_codigo = order_fields
				.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta
				.getDescritor(req_codigo);

		// When the sample ID field is empty, the sample ID component of the system SID field is
		// used instead.
		if (req_codigo == null || req_codigo.equals("")) {
			req_codigo = sys_sample_id
					.get(this.equip.ORDER_SYS_SAMPLE_ID);
		}

		// When the code carries "^", it is passed to StringUtil.limpaString with that character
		// before the numeric check.
		if (!Funcoes.textoVazio(req_codigo) && (req_codigo.contains("^"))){
			req_codigo = StringUtil.limpaString(req_codigo, new String[] { "^" });
		}

		// A null, non-numeric or out-of-long-range code throws here. The order is then reported as
		// an exception and dropped, so its result records are skipped.
		try {
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			this.equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return exame_atual;
		}

		// Total digits the split below expects: branch, then requisition, then tube.
		int qtde = ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		String rack_id = sys_sample_id
				.get(this.equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id
				.get(this.equip.ORDER_SYS_SAMPLE_RACK_POS);

		// Rack id "R1" with position "5" gives "R1-5". Only the id gives "R1", only the position
		// gives "5", and neither gives null.
		exame_atual
				.put(
						"rack_position",
						(rack_id != null ? rack_id
								+ (rack_pos != null ? "-" + rack_pos : "")
								: rack_pos));

		// With 2, 6 and 2 digits, "0112345601" splits into branch "01", tube "01" and requisition
		// "123456".
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo
				.length()
				- ParametrosGerais.getDigitosTuboTubo());

		String instID = order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID);
		Map<Integer, String> components = equip.parseOrderTestIDField(instID);

		String emi_alternativo = components.get(this.equip.TEST_ITEM_NUMBER);

		// A label descriptor, when found, overrides the split values, each padded to its own digit
		// count.
		if (etiqueta != null) {
			fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
			rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
		}

		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);

		return exame_atual;
	}

	private Map<String, Object> trataResultRecord(String record,
			Map<String, Object> exame_atual) throws SQLException {
		// Results that arrive with no valid current order are ignored.
		if (exame_atual == null)
			return null;

		// Works on a copy so fields for one result do not leak into the order map that later
		// result records of the same order reuse.
		Map exAtual = new HashMap<String, Object>();
		exAtual.putAll(exame_atual);

		String action_code = (String) exAtual.get(ACTION_CODE);
		String report_type = (String) exAtual.get(REPORT_TYPE);

		if (action_code != null && action_code.equals("Q")) {
			exAtual = null;
			return exAtual;
		}

		if (report_type != null && report_type.equals("X")) {
			exAtual = null;
			return exAtual;
		}

		Map<Integer, String> result_fields = ASTMStandard
				.parseDefaultResultRecord(record);

		String result_status = result_fields
				.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

		// A null status passes this check; only a non-null status other than F or R is dropped.
		if (result_status != null
				&& (!(result_status.equals("F") || result_status
						.equals("R")))) {
			// Only results with status F or R are saved
			exAtual = null;
			return exAtual;
		}

		String fil_codigo = (String) exAtual.get(FIL_CODIGO);
		String req_codigo = (String) exAtual.get(REQ_CODIGO);
		String rec_codigo = (String) exAtual.get(REC_CODIGO);

		// The test ID with "^" removed serves as the alternative exam code for both LIS lookups.
		String emi_alternativo = result_fields
				.get(ASTMStandard.RESULT_FIELD_TEST_ID).replaceAll("\\^", "");

		String int_codigo = this.equip.getIntCodigo(fil_codigo, req_codigo,
				rec_codigo, emi_alternativo);

		if (int_codigo == null) {
			this.equip.fireExcecaoEncontrada("Código LIS do exame "
					+ emi_alternativo
					+ " não encontrado na interface para requisição "
					+ fil_codigo + " " + req_codigo + " " + rec_codigo);
			exAtual = null;
			return exAtual;
		}

		exAtual.put(INT_CODIGO, int_codigo);

		ExameMaterial exame = this.equip.getReqExameLIS(fil_codigo, int_codigo,
				req_codigo, rec_codigo, emi_alternativo);

		if (exame == null) {
			this.equip.fireExcecaoEncontrada("Código LIS do exame "
					+ emi_alternativo + " não encontrado para requisição "
					+ fil_codigo + " " + req_codigo + " " + rec_codigo);
			exAtual = null;
			return exAtual;
		}

		exAtual.put(EXA_CODIGO, exame.getNomeExame());
		exAtual.put(MCO_CODIGO, exame.getCodigoMaterial());

		String resultado = result_fields
				.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		// Only status F values get the decimal point changed to a comma. For example, ".5" becomes
		// "0,5" and "12." becomes "12,0" after the two fixes below.
		if ("F".equals(result_status)) {
			resultado = resultado.replaceAll("\\.", ",");
		}

		if (resultado.startsWith(",")) {
			resultado = "0" + resultado;
		}

		if (resultado.endsWith(",")) {
			resultado += "0";
		}

		// The statement is used only for the status lookup and is closed right after it.
		Statement st = Conexao.getStatement();

		int sit = this.equip.getExameSituacao(st, fil_codigo, int_codigo,
				req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(),
				rec_codigo);
		Conexao.fecharStatement(st);

		// Status below 3 stores the value as the quantitative result; otherwise it goes to the
		// repetition field.
		String campo = sit < 3 ? "resultado_quantitativo"
				: "repeticao_quantitativo";

		exAtual.put(campo, resultado);

		String flags = result_fields
				.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

		if (flags != null && !flags.equals("")) {
			exAtual.put("flag_alerta", flags);
		}

		// Save errors are shown to the user and not rethrown, so the order map is still returned.
		try {
			salvaExame(exAtual);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}

		// Returns the unmodified order map, not the copy, so the next result record of the same
		// order starts from the same codes.
		return exame_atual;
	}

	public String getMessageControlID() {
		return this.messageControlID;
	}

}
