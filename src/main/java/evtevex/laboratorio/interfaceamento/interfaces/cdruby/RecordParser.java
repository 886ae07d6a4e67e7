/*
 * Turns ASTM records from a hematology instrument into result updates on laboratory requisitions,
 * and answers the instrument's host queries. recordFound sends each record to a handler by its
 * type. An order record first saves any pending exam, then builds a new current exam from the
 * sample ID. Result records add blood-count values to that exam or collect flags in flagsExame.
 * The next order or a termination record passes the exam to salvaExame, which writes the values
 * and formatted flags to each matching requisition exam; a request record instead makes the
 * termination record answer the query.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdruby;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps per-message state across calls (the current exam, pending flags and host-query range), so
 * one instance must receive the records of a message in the order they arrive.
 */
public class RecordParser extends ASTMRecordParser {

	protected static String EXAMES = "exames";

	/**
	 * Each of these three values is an index into tiposFlag and is also the sort key that groups
	 * flags in salvaExame.
	 */
	private static final int FLAG_SUSPECT_PARAMETER_FLAGS = 0;
	private static final int FLAG_SUSPECT_POPULATION_FLAGS = 1;
	private static final int FLAG_SYSTEM_FAULTS = 2;

	/**
	 * Header written above each group of flags, indexed by the FLAG_ constants.
	 */
	private final String[] tiposFlag = { "Suspect Parameter",
			"Suspect Population Flags", "System Fault Flags" };

	/**
	 * The three request fields below are stored by trataRequestRecord and passed to the instrument
	 * reply at the next termination record.
	 */
	private String starting_range = null;
	private String ending_range = null;
	private String test_id = null;

	/**
	 * True from a request record until the next termination record, which then answers the query
	 * instead of saving an exam.
	 */
	private boolean modoHostQuery = false;

	/**
	 * Flags gathered from the result records of the current order; salvaExame formats them and
	 * empties the list.
	 */
	private List<Flag> flagsExame = new ArrayList<Flag>();
	private final String FLAG = "FLAG";

	/**
	 * Maps the last component of a result test ID to the column that receives its value, e.g.
	 * "WBC" to "leucocitos".
	 */
	private static Map<String, String> exameCamposByTestId = new HashMap<String, String>();
	/**
	 * Maps an upper-cased flag name to its FLAG_ type; names absent from this map are dropped by
	 * trataResultRecord.
	 */
	private static Map<String, Integer> exameCamposByFlag;

	static {
		exameCamposByTestId.put("WBC", "leucocitos");
		exameCamposByTestId.put("NEU", "neutrofilo_contagem");
		exameCamposByTestId.put("LYM", "linfocitos_atipicos_contagem");
		exameCamposByTestId.put("MONO", "monocitos_contagem");
		exameCamposByTestId.put("EOS", "eosinofilos_contagem");
		exameCamposByTestId.put("BASO", "basofilos_contagem");
		exameCamposByTestId.put("RBC", "hemacias");
		exameCamposByTestId.put("HGB", "hgb");
		exameCamposByTestId.put("HCT", "hct");
		exameCamposByTestId.put("MCV", "vcm");
		exameCamposByTestId.put("MCH", "hcm");
		exameCamposByTestId.put("MCHC", "chcm");
		exameCamposByTestId.put("RDW", "rdw");
		exameCamposByTestId.put("PLT", "plaquetas");
		exameCamposByTestId.put("MPV", "vpm");
		exameCamposByTestId.put("PCT", "pct");
		exameCamposByTestId.put("PDW", "pdw");
		exameCamposByTestId.put("%N", "neutrofilo_percentual");
		exameCamposByTestId.put("%L", "linfocitos_tipicos_percentual");
		exameCamposByTestId.put("%M", "monocitos_percentual");
		exameCamposByTestId.put("%E", "eosinofilos_percentual");
		exameCamposByTestId.put("%B", "basofilos_percentual");
		exameCamposByTestId.put("%R", "reticulocitos_percentual");
		exameCamposByTestId.put("RETC", "reticulocitos_contagem");

		exameCamposByFlag = new HashMap<String, Integer>();
		exameCamposByFlag.put("WBC", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("DFLT(N)", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("DFLT(L)", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("DFLT(M)", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("DFLT(E)", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("DFLT(B)", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("MCHC", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("LRI", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("URI", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("FRAGILE RBC", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("TOO FEW EVENTS", FLAG_SUSPECT_PARAMETER_FLAGS);
		exameCamposByFlag.put("ERL", FLAG_SUSPECT_PARAMETER_FLAGS);

		exameCamposByFlag.put("BAND", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("IG", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("BLAST", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("VAR LYM", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("FWBC", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("NWBC", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("NRBC", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("RRBC", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("RBC MORPH", FLAG_SUSPECT_POPULATION_FLAGS);
		exameCamposByFlag.put("ATYP DEP", FLAG_SUSPECT_POPULATION_FLAGS);

		exameCamposByFlag.put("SAMPLING ERROR", FLAG_SYSTEM_FAULTS);
		exameCamposByFlag.put("WOC FLOW ERROR", FLAG_SYSTEM_FAULTS);
		exameCamposByFlag.put("NOC FLOW ERROR", FLAG_SYSTEM_FAULTS);
		exameCamposByFlag.put("RBC FLOW ERROR", FLAG_SYSTEM_FAULTS);
		exameCamposByFlag.put("RETC FLOW ERROR", FLAG_SYSTEM_FAULTS);
		exameCamposByFlag.put("WOC HEATER ERROR", FLAG_SYSTEM_FAULTS);
		exameCamposByFlag.put("HGB HEATER ERROR", FLAG_SYSTEM_FAULTS);
	}

	/**
	 * Whether the examerequisicao table has the exr_codigoapoiado column; salvaExame translates
	 * codes only when it does.
	 */
	boolean exr_codigoapoiado = false;

	/**
	 * Checks for the column once, when the parser is built, rather than on every save.
	 */
	public RecordParser() {
		Statement st = Conexao.getStatement();

		exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao",
				"exr_codigoapoiado");
	}

	/**
	 * Parse and handle a result record
	 * 
	 * @param record
	 *            This is the record to parse
	 * @throws SQLException
	 */
	protected void trataResultRecord(String record) throws SQLException {
		// Don't bother parsing the record if there is no order/patient
		// information
		if (exame_atual == null)
			return;
		// Don't record results the instrument is reporting as aborted.

		String action_code = (String) exame_atual.get(ACTION_CODE);
		// These codes come from the order record stored by trataOrderRecord.
		String report_type = (String) exame_atual.get(REPORT_TYPE);

		// Setting the current exam to null drops the whole order, so the later results of that
		// order are ignored as well, not only this record.
		if (action_code != null && action_code.equals("Q")) {
			exame_atual = null;
			return;
		}

		if (report_type != null && report_type.equals("X")) {
			exame_atual = null;
			return;
		}

		// The result record is parsed only after the current exam has passed the checks above.
		Map<Integer, String> result_fields = ASTMStandard
				.parseDefaultResultRecord(record);

		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);

		// Teste ID
		String campoFlag = parseCampoFlag(result_fields
				.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		// Teste ID (campo hemograma)
		String campoHemog = parseCampoHemograma(result_fields
				.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		// Resultado
		String resultado = result_fields
				.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		// Flags
		String flags = result_fields
				.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

		// Substitui . por , no resultado
		resultado = resultado.replaceAll("\\.", ",");
		// After the dot becomes a comma, a bare fraction or a trailing separator is given a zero,
		// e.g. ".5" becomes "0,5" and "12." becomes "12,0".
		if (resultado.startsWith(","))
			resultado = "0" + resultado;
		if (resultado.endsWith(","))
			resultado = resultado + "0";

		// A measurement of "FLAG" marks a flag, even when its test ID also names a blood-count
		// column, so this case is checked before the column lookup.
		if (!Funcoes.textoVazio(campoFlag) && resultado.equalsIgnoreCase(FLAG)) {
			// The flag name is upper-cased to match the keys of exameCamposByFlag.
			Integer tipo = exameCamposByFlag.get(campoFlag.toUpperCase());

			if (tipo != null)
				flagsExame.add(new Flag(tipo, campoFlag, resultado));

		} else if (campoHemog != null && !campoHemog.trim().isEmpty()) {
			// Stores the value under its column name; salvaExame later passes every key still in
			// the map as result data.
			exame_atual.put(campoHemog, resultado);
			// The abnormal flags field of the record is stored whole under flag_alerta, and a
			// later result record with flags overwrites it.
			if (flags != null && !flags.trim().isEmpty())
				exame_atual.put("flag_alerta", flags);

		} else if (!Funcoes.textoVazio(campoFlag)) {
			// A test ID that is neither a column nor a "FLAG" result is still kept as a flag if it
			// is a known flag name, with the measurement as its value.
			Integer tipo = exameCamposByFlag.get(campoFlag.toUpperCase());

			if (tipo != null)
				flagsExame.add(new Flag(tipo, campoFlag, resultado));
		}

	}

	/**
	 * 
	 * Dispatches the record to its handler according to the record type
	 * 
	 * @param record
	 * @throws Exception
	 */

	public void recordFound(String record) throws Exception {
		// Record types that are null or not matched here are ignored.
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);
		if (record_type != null) {
			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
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
			} else if (record_type
					.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
				trataTerminationRecord();
			}
		}
	}

	/**
	 * Parse the order record.Controls the flow of the data based on the
	 * action/report codes from the instrument and system ID's
	 * 
	 * @param record
	 *            This is the order record to parse
	 * @throws Exception
	 */
	protected void trataOrderRecord(String record) throws Exception {
		// A new order closes the previous one, so its values are saved before the state is
		// replaced.
		if (exame_atual != null)
			salvaExame(exame_atual);
		this.exame_atual = null;
		// This local map shadows the field, which is set only at the end, so every early return
		// leaves the current exam null and the results that follow are skipped.
		Map<String, Object> exame_atual = new HashMap<String, Object>();
		Map<Integer, String> order_fields = ASTMStandard
				.parseDefaultOrderRecord(record);

		exame_atual
				.put(ACTION_CODE, order_fields
						.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual
				.put(REPORT_TYPE, order_fields
						.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
		String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// Only the first component of the sample ID is used, e.g. "123^A" gives "123"; when it is
		// empty the sample ID from the system field is used.
		if (req_codigo != null && req_codigo.contains("^"))
			req_codigo = req_codigo.substring(0, req_codigo.indexOf("^"));
		if (req_codigo == null || req_codigo.equals(""))
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);

		try {
			// A null or non-numeric code throws here and is reported as an unknown or unlinked
			// requisition.
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}

		// With, for example, 2 branch, 6 requisition and 2 tube digits, a 10-character code
		// "0012345601" is split below into "00", "123456" and "01".
		int qtde = ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Rack and position are joined as "R1-3"; without a rack ID only the position is stored,
		// which may be null.
		exame_atual.put("rack_position", (rack_id != null ? new StringBuilder(
				rack_id).append(
				(rack_pos != null ? "-" + rack_pos : "")).toString()
				: rack_pos));

		String fil_codigo = req_codigo.substring(0,
				ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length()
				- ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(
				ParametrosGerais.getDigitosTuboFilial(), req_codigo.length()
						- ParametrosGerais.getDigitosTuboTubo());

		Map<Integer, String> components = equip
				.parseOrderTestIDField(order_fields
						.get(ASTMStandard.ORDER_FIELD_TEST_ID));
		// The test item number is the instrument's alternative exam code, used to find the LIS
		// code and, in salvaExame, to choose which exams to update.
		String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo,
				emi_alternativo);

		if (int_codigo == null) {
			equip
					.fireExcecaoEncontrada("Código LIS do exame "
							+ emi_alternativo
							+ " não encontrado na interface para requisição "
							+ fil_codigo + " " + req_codigo + " " + rec_codigo);
			exame_atual = null;
			return;
		}

		ExameMaterial exame = equip.getReqExameLIS(
				fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
		exame_atual.put(EXA_ALTERNATIVO, emi_alternativo);

		if (exame == null) {
			equip
					.fireExcecaoEncontrada("Código LIS do exame "
							+ emi_alternativo
							+ " não encontrado para requisição " + fil_codigo
							+ " " + req_codigo + " " + rec_codigo);
			exame_atual = null;
			return;
		}

		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

		// Only now does the order become the current exam, after every lookup has succeeded.
		this.exame_atual = new HashMap<String, Object>(exame_atual);
	}

	private String parseCampoHemograma(String campo) {
		// Takes the text after the last "^", or the whole string when there is none, e.g. "^^^WBC"
		// gives "WBC"; unmapped IDs return null.
		String testId = campo.substring(campo.lastIndexOf("^") + 1);

		return exameCamposByTestId.get(testId);
	}

	private String parseCampoFlag(String campo) {
		return campo.substring(campo.lastIndexOf("^") + 1);
	}

	/**
	 * Parses a Request record
	 * 
	 * @param record
	 * @throws Exception
	 */
	protected void trataRequestRecord(String record) throws Exception {
		Map<Integer, String> comps = ASTMStandard
				.parseDefaultRequestRecord(record);
		starting_range = comps
				.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);

		// Sets host-query mode, so the next termination record sends the reply.
		modoHostQuery = true;
	}

	/**
	 * Handles a termination record from the instrument
	 * 
	 * @throws Exception
	 */
	protected void trataTerminationRecord() throws Exception {
		// se for modo request, responde ao request
		if (modoHostQuery) {
			// Returns right after replying, so an exam still pending stays in memory until the
			// next order or termination.
			equip.responderRequest(starting_range, ending_range, test_id);
			modoHostQuery = false;
			return;
		}
		// If there is no current exam, ignore this record
		if (exame_atual == null)
			return;
		salvaExame(exame_atual);
		this.exame_atual = null;
	}

	/**
	 * 
	 * Save the current order and results to the database.
	 * 
	 * @throws Exception
	 */
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		// Removing the keys leaves only result values (columns, rack_position, flag_alerta) in
		// dados, which is passed on as the data to write.
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);
		String emiAlternativo = (String) dados.remove(EXA_ALTERNATIVO);
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		List<String> flags = null;
		// Worked example: flags (1,BAND,FLAG) and (0,WBC,FLAG) become "Suspect Parameter", "WBC =
		// FLAG" padded with trailing spaces, "Suspect Population Flags", "BAND = FLAG".
		if (!flagsExame.isEmpty()) {
			ordenaFlagsPeloTipo();
			flags = new ArrayList<String>();

			Integer tipo = flagsExame.get(0).tipo;
			flags.add(tiposFlag[tipo]);

			for (Flag flag : flagsExame) {
				if (!flag.tipo.equals(tipo)) {
					tipo = flag.tipo;

					// When the type changes, the previous line gets trailing spaces before the
					// next group's header is added.
					int last = flags.size() - 1;
					flags.set(last, flags.get(last) + "                      ");
					flags.add(tiposFlag[tipo]);
				}

				flags.add(String.format("%s = %s", flag.id, flag.valor));
			}

			// Limpa flags para o próximo exame
			flagsExame.clear();
		}

		// Usa o código Evtevex correspondente, quando existir
		if (exr_codigoapoiado) {
			// The three codes replace the instrument codes only when all three are non-empty;
			// otherwise the original codes are kept.
			String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo,
					rec_codigo, int_codigo, exa_codigo, mco_codigo);
			if (!Funcoes.textoVazio(codigoEvtevex[0])
					&& !Funcoes.textoVazio(codigoEvtevex[1])
					&& !Funcoes.textoVazio(codigoEvtevex[2])) {
				fil_codigo = codigoEvtevex[0];
				req_codigo = codigoEvtevex[1];
				rec_codigo = codigoEvtevex[2];
			}
		}

		List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo,
				req_codigo, rec_codigo);

		// Only exams whose alternative code matches the ordered one, ignoring case, are updated;
		// when the ordered code is empty nothing is written.
		for (BDExame exame : exames) {
			String alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo,
					exame.getExame(), exame.getMaterial(), int_codigo);

			if (!Funcoes.textoVazio(emiAlternativo)
					&& !Funcoes.textoVazio(alternativo)
					&& alternativo.equalsIgnoreCase(emiAlternativo))
				equip.atualizarDadosExame(st, st2, fil_codigo, exame
						.getRequisicao(), exame.getRecipiente(), exame.getExame(),
						exame.getMaterial(), int_codigo, dados, flags);
		}

		// Both statements are used by atualizarDadosExame and are closed once after the loop.
		Conexao.fecharStatement(st, st2);
	}

	private void ordenaFlagsPeloTipo() {
		// Orders flags by the text of their type, which for 0, 1 and 2 matches numeric order;
		// Collections.sort is stable, so flags of the same type keep their arrival order.
		Collections.sort(flagsExame, new Comparator() {

			public int compare(Object o1, Object o2) {
				if (o1 instanceof Flag && o2 instanceof Flag) {
					return ((Flag) o1).tipo.toString().compareTo(
							((Flag) o2).tipo.toString());
				}
				return 0;
			}

		});
	}

}
