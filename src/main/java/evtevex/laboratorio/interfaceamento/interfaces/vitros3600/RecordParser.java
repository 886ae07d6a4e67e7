/*
 * Turns the analyzer's ASTM records into per-sample result maps that are saved through the
 * equipment object equip. recordFound drops the first and last character of each frame and
 * dispatches on the record type. An order record saves any map still held in exame_atual, then
 * starts a new one whose branch, requisition and tube codes are split from the sample id. Each
 * following result record adds the exam, the material and a first or repeat value, then saves the
 * map. A request record puts the parser in host query mode, and the next termination record
 * answers or cancels it, so records must arrive in ASTM order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros3600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Monta o map de exames e chama a persistencia no bd 
 */
public class RecordParser extends ASTMRecordParser {

	/**
	 * Measurement value meaning the analyzer had no result; it is compared ignoring case and
	 * produces a warning instead of a save.
	 */
	private final static String SEM_RESULTADO = "NO RESULT";
	/**
	 * Host query data filled by trataRequestRecord and used by the next trataTerminationRecord.
	 */
	private String starting_range = null;
	private String ending_range   = null;
	private String test_id        = null;
	/**
	 * True from a request record until the next termination record; it tells that termination
	 * record to answer the query.
	 */
	private boolean modoHostQuery = false;

	protected void trataOrderRecord(String record) throws Exception {

		// A map still pending from the previous order is saved before it is replaced.
		if (exame_atual != null) {

			salvaExame(exame_atual);
		}

		exame_atual = new HashMap<String, Object>();

		// Action code and report type are kept so that trataResultRecord can drop query orders (Q)
		// and report type X.
		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		// equip splits the instrument SID into sample id, rack id and rack position.
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

		String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

		// When the specimen id field is empty, the sample id from the system SID is used instead.
		if (req_codigo == null || req_codigo.equals("")) {
			
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}		
		
        // Only the text after the first caret is kept, e.g. "A^0112345601" becomes "0112345601".
        if (req_codigo != null && (req_codigo.indexOf("^") >= 0)) {
            req_codigo = req_codigo.substring(req_codigo.indexOf("^") + 1);
        }		
		
		// qtde is the full barcode length (branch plus requisition plus tube digits); a shorter or
		// null id is reported, and clearing exame_atual makes every result record up to the next
		// order be ignored.
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
		if (req_codigo == null || req_codigo.length() < qtde) {
			equip.fireExcecaoEncontrada(String.format("Id da amostra fora do padrão %s", req_codigo));
			exame_atual = null;
			return;
		}		
		
		try {
			// Parsing only checks that the id is numeric; a non-numeric id, or one too long for a
			// long, is rejected in the same way.
			Long.parseLong(req_codigo);
			
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
			
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}
		
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);
		String rack_id  = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Gives "rack-pos" when both parts exist (rack "12" and position "3" give "12-3"), the
		// rack alone when there is no position, and otherwise the position, which may be null.
		exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append( (rack_pos != null ? "-" + rack_pos : "")).toString() : rack_pos);

		// With 2 branch, 6 requisition and 2 tube digits, "0112345601" gives fil "01", rec "01"
		// and req "123456".
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
	}

	protected void trataResultRecord(String record) throws SQLException {

		// Results with no valid current order are ignored.
		if (exame_atual == null)
			return;

		// Clears the values left by the previous result of the same order, so a failed lookup
		// cannot carry them into this one.
		exame_atual.remove(EXA_CODIGO);
		exame_atual.remove(MCO_CODIGO);
		exame_atual.remove("repeticao_quantitativo");
		exame_atual.remove("resultado_quantitativo");

		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		// A Q action code or an X report type drops the whole order: with exame_atual null, its
		// remaining results are ignored.
		if (action_code != null && action_code.equals("Q")) {
			exame_atual = null;
			return;
		}

		if (report_type != null && report_type.equals("X")) {
			exame_atual = null;
			return;
		}

		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);

		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		// The test name component of the test id is the analyzer's exam code, used to find the LIS
		// exam.
		String emi_alternativo = components.get(equip.TEST_NAME);
		
		// Ignora os exames com sufixo 950, 951 ou 952
		if (emi_alternativo.contains("+")) {
			// The split is on a literal plus sign; a code such as "ABC+950" is skipped but the
			// order is kept for the results after it.
			String[] alt = emi_alternativo.split("[+]");
			if (alt.length >= 2 && (alt[1].equals("950") || alt[1].equals("951") || alt[1].equals("952"))) {
				return;
			}
		}

		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		exame_atual.put(INT_CODIGO, int_codigo);

		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
		// An exam missing from the LIS is reported, and the order stays open for its other
		// results.
		if (exame == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
			return;
		}
		String exa_codigo = exame.getNomeExame();
		String mco_codigo = exame.getCodigoMaterial();
		exame_atual.put(EXA_CODIGO, exa_codigo);
		exame_atual.put(MCO_CODIGO, mco_codigo);


		String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		// Only status F, R, C or V, or no status at all, is accepted; any other status drops the
		// whole order.
		if (result_status != null &&
				!result_status.equals("F") &&
				!result_status.equals("R") &&
				!result_status.equals("C") &&
				!result_status.equals("V")) {
			exame_atual = null;
			return;
		}

		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		if (resultado.equalsIgnoreCase(SEM_RESULTADO)) {

			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " na requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " equipamento retornou sem resultado");
			return;
		}

		// The decimal point becomes a comma, e.g. "5.3" becomes "5,3".
		resultado = resultado.replaceAll("\\.", ",");
		String flag = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// A < or > abnormal flag is put in front unless it is already there: "100" with the flag
		// ">" becomes "> 100".
		if (flag != null && (flag.equals("<") || flag.equals(">")) && !resultado.startsWith("<") && !resultado.startsWith(">"))
			resultado = flag + " " + resultado;

		Statement st = Conexao.getStatement();
		int sit;
		try {
			sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		} finally {
			Conexao.fecharStatement(st);
		}
		// A situation below 3 fills the first quantitative result, and 3 or more fills the repeat
		// field; both keys appear as columns in the Vitros3600 ready tab.
		String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
		if (exame_atual == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo + " " + exa_codigo + " " + mco_codigo);
			return;
		}

		exame_atual.put(campo, resultado);

		try {

			// Save failures are shown through ErrorLogger and are not thrown on, so the records
			// after this one are still parsed.
			salvaExame(exame_atual);

		} catch (Exception e) {

			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: RecordParser:210");
		}
	}

	protected void trataRequestRecord(String record) throws Exception {

		// The query is only stored here; it is answered when the termination record arrives.
		Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
		starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		ending_range   = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		test_id        = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
		modoHostQuery  = true;
	}

	protected void trataTerminationRecord(String record) throws Exception {

		Map<Integer, String> comps = ASTMStandard.parseDefaultTerminationRecord(record);
		String code = comps.get(ASTMStandard.TERMINATION_FIELD_CODE);
		// Termination code T with a known starting range is reported as a cancellation for that
		// sample (range minus its first character), and the query is left unanswered.
		if (!Funcoes.textoVazio(code) && code.equalsIgnoreCase("T")
				&& !Funcoes.textoVazio(starting_range)) {

			equip.fireExcecaoEncontrada("O aparelho solicitou o cancelamento do envio da amostra " + starting_range.substring(1) + ".");
			modoHostQuery = false;
			return;
		}

		if (modoHostQuery) {

			// The pending host query is answered once and the mode is reset.
			equip.responderRequest(starting_range, ending_range, test_id);
			modoHostQuery = false;
			return;
		}

		if (exame_atual == null) {
			return;
		}
	}

	/**
	 * Header, patient and comment records go to inherited handlers, and records of unknown type
	 * are dropped; a record under two characters makes substring throw.
	 */
	public void recordFound(String record) throws Exception {

		record = record.substring(1, record.length() - 1);
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);
		if (record_type == null) {
			return;
		} else if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
			trataHeaderRecord(record);
		} else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
			trataPatientRecord(record);
		} else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
			trataOrderRecord(record);
		} else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
			trataResultRecord(record);
		} else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
			trataCommentRecord(record);
		} else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
			trataRequestRecord(record);
		} else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
			trataTerminationRecord(record);
		}
	}

	/**
	 * Action code and report type are removed from the shared map, so for the results after the
	 * first save of an order the Q and X checks see null.
	 */
	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {

		String fil_codigo = (String) dados.get(FIL_CODIGO);
		String int_codigo = (String) dados.get(INT_CODIGO);
		String req_codigo = (String) dados.get(REQ_CODIGO);
		String exa_codigo = (String) dados.get(EXA_CODIGO);
		String mco_codigo = (String) dados.get(MCO_CODIGO);
		String rec_codigo = (String) dados.get(REC_CODIGO);
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);
		Statement st  = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
		Conexao.fecharStatement(st, st2);
	}
}
