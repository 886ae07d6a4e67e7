/*
 * Turns ASTM records from the instrument into exam result updates. recordFound sends each record
 * to a handler by its type. An order record saves any exam in progress and opens a new exame_atual
 * map built from the sample ID. Result records add values to that map and add flags to flagsExame,
 * and a termination record either answers a pending host query or saves the last exam. Setting
 * exame_atual to null rejects an order, so its later result records are ignored until the next
 * order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh560;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.interfaces.dxh500.Flag;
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

public class RecordParser extends ASTMRecordParser {

	protected static final String EXAMES = "exames";

	/**
	 * Map key for the exam situation read in trataOrderRecord. salvaExame removes it so it is not
	 * passed on as a result column.
	 */
	private static final String IER_SITUACAO = "ier_situacao";

	/**
	 * startingRange, endingRange and testId are set by a request record and used only when the
	 * termination record answers the host query.
	 */
	private String startingRange = null;
	private String endingRange = null;
	private String testId = null;
	/**
	 * Stays true from a request record until the next termination, and makes that termination
	 * answer the query instead of saving an exam.
	 */
	private boolean modoHostQuery = false;
	/**
	 * Collects flags from every result record of the current exam; salvaExame formats them and
	 * then clears the list.
	 */
	private List<Flag> flagsExame = new ArrayList<Flag>();

	/**
	 * Maps the test ID after the last "!" to a result column, e.g. "LY#" gives
	 * "linfocitos_tipicos_contagem". IDs not listed are not stored as values.
	 */
	private static Map<String, String> exameCamposByTestId = new HashMap<String, String>();
	/**
	 * Maps single flag characters to descriptions. Non-hemogram tests also look up their
	 * uppercased test field here.
	 */
	private static HashMap<String, String> exameCamposByFlag;

	static {
		exameCamposByTestId.put("WBC", "leucocitos");
		exameCamposByTestId.put("RBC", "hemacias");
		exameCamposByTestId.put("HGB", "hgb");
		exameCamposByTestId.put("HCT", "hct");
		exameCamposByTestId.put("MCV", "vcm");
		exameCamposByTestId.put("MCH", "hcm");
		exameCamposByTestId.put("MCHC", "chcm");
		exameCamposByTestId.put("RDW", "rdw");
		exameCamposByTestId.put("RDW-SD", "rdw_sd");
		exameCamposByTestId.put("PLT", "plaquetas");
		exameCamposByTestId.put("MPV", "vpm");
		//Diferencial
		exameCamposByTestId.put("LY", "linfocitos_tipicos_percentual");
		exameCamposByTestId.put("MO", "monocitos_percentual");
		exameCamposByTestId.put("NE", "neutrofilo_percentual");
		exameCamposByTestId.put("EO", "eosinofilos_percentual");
		exameCamposByTestId.put("BA", "basofilos_percentual");
		//Contagem
		exameCamposByTestId.put("LY#", "linfocitos_tipicos_contagem");
		exameCamposByTestId.put("MO#", "monocitos_contagem");
		exameCamposByTestId.put("NE#", "neutrofilo_contagem");
		exameCamposByTestId.put("EO#", "eosinofilos_contagem");
		exameCamposByTestId.put("BA#", "basofilos_contagem");

		exameCamposByFlag = new HashMap<String, String>();
		exameCamposByFlag.put("E", "Manual edit of a primary parameter");
		exameCamposByFlag.put("e", "Automatic edit of a calculated parameter");
		exameCamposByFlag.put("M", "Results are manually matched to demographics");
		exameCamposByFlag.put("R", "Review results");
		exameCamposByFlag.put("*", "Hemoglobin and Hematocrit (H&H) check failure");
		exameCamposByFlag.put("H", "Patient results above the action limit /  Control results above the expected range");
		exameCamposByFlag.put("L", "Patient results below the action limit /  Control results below the expected range");
		exameCamposByFlag.put("h", "Patient results above the reference interval, but less than the action (H)");
		exameCamposByFlag.put("l", "Patient results below the reference interval, but less than the action (L)");
		exameCamposByFlag.put("+", "Result is above the measuring range");
		exameCamposByFlag.put("-", "Result is below the measuring range");
	}

	/**
	 * Checked once per parser in the constructor. When true, salvaExame may replace the filial,
	 * requisition and tube codes before writing.
	 */
	boolean	exrCodigoapoiado = false;

	public RecordParser() {
		Statement	st = Conexao.getStatement();
		exrCodigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
	}

	@Override
	protected void trataResultRecord(String resultRecord) throws SQLException {
		// Result records are ignored when no order is open, either because none has arrived or
		// because the last one was rejected.
		if (exame_atual == null) return;

		String actionCode = (String) exame_atual.get(ACTION_CODE);
		String reportType = (String) exame_atual.get(REPORT_TYPE);

		// Action code "Q" or report type "X" drops the whole exam, so salvaExame never runs for
		// it.
		if (actionCode != null && actionCode.equals("Q")) {
			exame_atual = null;
			return;
		}

		if (reportType != null && reportType.equals("X")) {
			exame_atual = null;
			return;
		}

		Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(resultRecord);

		// For a test ID such as "A^B!WBC", parseCampoFlag gives "B!WBC" and this line cuts it to
		// "WBC". parseCampoHemograma reaches the same "WBC" and maps it to "leucocitos".
		String campoFlag = parseCampoFlag(resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		campoFlag = campoFlag.substring(campoFlag.lastIndexOf("!") + 1);

		Integer situacao = exame_atual.containsKey(IER_SITUACAO) ? (Integer) exame_atual.get(IER_SITUACAO) : null;
		String campoHemog = parseCampoHemograma(resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		// Situation 3 writes to a separate column, e.g. "hgb" becomes "hgb_repeticao", so a rerun
		// does not overwrite the first result.
		if (situacao != null && situacao == 3 && campoHemog != null) {
			campoHemog = campoHemog + "_" + "repeticao";
		}
		String resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		// The measurement may carry flags after "!": "12.5!Hh" gives the value "12.5" and the
		// flags "Hh".
		String[] flagsResult = resultado.split("!");
		resultado = flagsResult[0].trim();
		String flags = flagsResult.length > 1 ? flagsResult[1].trim() : "";

		// Converts to comma decimals and pads: ".5" becomes "0,5" and "12." becomes "12,0".
		resultado = resultado.replaceAll("\\.", ",");
		if (resultado.startsWith(",")) {
			resultado = "0" + resultado;
		}
		if (resultado.endsWith(",")) {
			resultado = resultado + "0";
		}

		// Hemogram tests store their value. Each flag character adds one Flag, so "Hh" adds two,
		// and a character not in the map gets a null description. flag_alerta keeps the raw flag
		// text, and each later flagged result replaces it.
		if (campoHemog != null && !campoHemog.trim().isEmpty()) {
			exame_atual.put(campoHemog, resultado);
			if (flags != null && !flags.trim().isEmpty() && !Funcoes.textoVazio(campoFlag)) {
				exame_atual.put("flag_alerta", flags);
				for (int i = 0; i < flags.length(); i++) {
					flagsExame.add(new Flag(exameCamposByFlag.get(String.valueOf(flags.toCharArray()[i])), campoFlag, resultado));
				}
			}
		} else if (!Funcoes.textoVazio(campoFlag)) {//Campo fora do hemograma: só gera flag se constar na listagem de flags
				String tipo = exameCamposByFlag.get(campoFlag.toUpperCase());
				if (!Funcoes.textoVazio(tipo))
					flagsExame.add(new Flag(tipo, campoFlag, resultado));
		}
}

	@Override
	public void recordFound(String recordFound) throws Exception {
		// Records with a null or unlisted type are ignored.
		String recordType = ASTMStandard.getRecordTypeIdentifier(recordFound);
		if (recordType != null) {
			if (recordType.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
				trataHeaderRecord(recordFound);
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
				trataPatientRecord(recordFound);
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
				trataOrderRecord(recordFound);
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
				trataResultRecord(recordFound);
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
				trataCommentRecord(recordFound);
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
				trataRequestRecord(recordFound);
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
				trataTerminationRecord();
			}
		}
	}
	@Override
	protected void trataOrderRecord(String orderRecord) throws Exception {
		// A new order ends the previous exam, so that exam is saved before exame_atual is
		// replaced.
		if (exame_atual != null) {
			salvaExame(exame_atual);
		}

		exame_atual = new HashMap<String, Object>();
		Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(orderRecord);
		// Kept for the checks in trataResultRecord; salvaExame removes both before writing.
		exame_atual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

		String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sysSampleId = equip.parseOrderSystemSID(instSID);

		// The sample ID is cut at "!" and then at "^", so "123^X!Y" gives "123". When the result
		// is empty, the system sample ID from the instrument is used.
		String reqCodigo = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		String[] flagID = reqCodigo.split("!");
		if (flagID.length > 0) {
			reqCodigo = flagID[0];
		}
		if (reqCodigo.contains("^")) {
			reqCodigo = reqCodigo.substring(0, reqCodigo.indexOf("^"));
		}
		if (reqCodigo == null || reqCodigo.equals("")) {
			reqCodigo = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);
		}

		// A non-numeric code, or a null one, raises an exception event and drops the exam.
		try {
			Long.parseLong(reqCodigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(reqCodigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}

		// Brought to the total tube length and then split. With 2 filial, 6 requisition and 2 tube
		// digits, "0100012301" gives filial "01", requisition "000123" and tube "01".
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
		reqCodigo = Funcoes.preencheZero(reqCodigo, qtde);

		String rackId = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rackPos = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Gives "R1-5" when both parts exist, the rack ID alone when there is no position, and
		// otherwise the position, which may be null.
		exame_atual.put("rack_position", rackId != null ? new StringBuilder(rackId).append(rackPos != null ? "-" + rackPos : "").toString() : rackPos);

		String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String recCodigo = reqCodigo.substring(reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
		reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());

		Map<Integer, String> components = equip.parseOrderTestIDField(orderFields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
		// The test ID with its "!" removed is the alternate code used to find the LIS code and the
		// exam. If either lookup fails, an exception event is raised and the exam is dropped.
		String emiAlternativo = components.get(equip.TEST_ID);
		emiAlternativo = emiAlternativo.replace("!", "");
		String intCodigo = equip.getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
		if (intCodigo == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado na interface para requisição " +	filCodigo + " " + reqCodigo + " " + recCodigo);
			exame_atual = null;
			return;
		}

		ExameMaterial exame = equip.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);

		exame_atual.put(INT_CODIGO, intCodigo);
		exame_atual.put(FIL_CODIGO, filCodigo);
		exame_atual.put(REC_CODIGO, recCodigo);
		exame_atual.put(REQ_CODIGO, reqCodigo);
		if (exame == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " +	filCodigo + " " + reqCodigo + " " + recCodigo);
			exame_atual = null;
			return;
		}
		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
		// The statement is closed in finally even when the situation lookup throws.
		Statement st = Conexao.getStatement();
		int situacao;
		try {
			situacao = equip.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
		} finally {
			Conexao.fecharStatement(st);
		}
		exame_atual.put(IER_SITUACAO, situacao);
		// Situations 2, 4 and 7 are reported with the texts "pronto", "já repetido" and
		// "validado", and their results are discarded. Any other situation is kept, for the check
		// for 3.
		if (situacao == 2 || situacao == 7 || situacao == 4) {
			equip.fireExcecaoEncontrada(String.format("Interfaceamento do exame %s para requisição %s %s %s com situação %s ",
				exame.getNomeExame(), filCodigo, reqCodigo, recCodigo,
				situacao == 2 ? "pronto " : situacao == 4 ? " já repetido " : "validado "));
			exame_atual = null;
		}

	}

	/**
	 * Returns null for IDs not in the map. With no "!", the whole field is used as the key.
	 */
	private String parseCampoHemograma(String campo) {
		String testIdCampo = campo.substring(campo.lastIndexOf("!") + 1);
		return exameCamposByTestId.get(testIdCampo);
	}

	/**
	 * With no "^", the whole field is returned.
	 */
	private String parseCampoFlag(String campo) {
		return campo.substring(campo.lastIndexOf("^") + 1);
	}

	/**
	 * Only records the query range and switches on host-query mode; no exam data is touched.
	 */
	@Override
	protected void trataRequestRecord(String requestRecord) throws Exception {
		Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(requestRecord);
		startingRange = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		endingRange = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		testId = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
		modoHostQuery = true;
	}

	@Override
	protected void trataTerminationRecord() throws Exception {
		// Host-query mode takes priority; any open exame_atual is neither saved nor cleared in
		// this branch.
		if (modoHostQuery) {
			equip.responderRequest(startingRange, endingRange, testId);
			modoHostQuery = false;
			return;
		}
		if (exame_atual == null) {
			return;
		}
		salvaExame(exame_atual);
		exame_atual = null;
	}
	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		// Removing the key fields leaves dados with only result columns, plus flag_alerta and
		// rack_position when present, for atualizarDadosExame.
		String filCodigo = (String) dados.remove(FIL_CODIGO);
		String intCodigo = (String) dados.remove(INT_CODIGO);
		String reqCodigo = (String) dados.remove(REQ_CODIGO);
		String exaCodigo = (String) dados.remove(EXA_CODIGO);
		String mcoCodigo = (String) dados.remove(MCO_CODIGO);
		String recCodigo = (String) dados.remove(REC_CODIGO);
		Integer situacao = (Integer) dados.remove(IER_SITUACAO);
		dados.remove(REPORT_TYPE);
		dados.remove(ACTION_CODE);

		ordenaFlagsPeloTipo();
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		// Builds the flag text grouped by description. Sorted flags A(x,1), A(y,2), B(z,3) give
		// ["A", "x = 1", "y = 2" followed by spaces, "B", "z = 3"]. A flag with an empty
		// description stays in the current group.
		List<String> flags = null;
		if (!flagsExame.isEmpty()) {
			flags = new ArrayList<String>();
			String tipo = flagsExame.get(0).tipo;
			flags.add(tipo);
			for (Flag flag : flagsExame) {
				if (!Funcoes.textoVazio(flag.tipo) && !flag.tipo.equals(tipo)) {
					tipo = flag.tipo;
					int last = flags.size() - 1;
					flags.set(last, flags.get(last) + "                      ");
					flags.add(tipo);
				}
				flags.add(String.format("%s = %s", flag.id, flag.valor));
			}
			// Cleared so the next exam starts with no flags.
			flagsExame.clear();
		}
		//Se o exame é uma repetição, apaga as flags existentes
		if (situacao.intValue() == 3) {
			Exame exameFlags = new Exame(filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);
			// Saving an Exame whose flag list was emptied removes the flags already stored before
			// the new ones are written.
			exameFlags.getFlags().clear();
			exameFlags.salvaDados(st, filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);
		}

		if (exrCodigoapoiado) {
			String[] codigoEvtevex = BDUtil.getCodigoEvtevex(filCodigo, reqCodigo, recCodigo, intCodigo, exaCodigo, mcoCodigo);
			// The codes are replaced only when all three returned parts are non-empty.
			if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1]) && !Funcoes.textoVazio(codigoEvtevex[2])) {
				filCodigo = codigoEvtevex[0];
				reqCodigo = codigoEvtevex[1];
				recCodigo = codigoEvtevex[2];
			}
		}
		// The same values and flags are written to every exam that getReqExamesMultGuia returns
		// for the requisition and tube.
		List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
		for (BDExame exame : exames) {
			equip.atualizarDadosExame(st, st2, filCodigo, exame.getRequisicao(), exame.getRecipiente(), exame.getExame(), exame.getMaterial(), intCodigo, dados, flags);
		}
		Conexao.fecharStatement(st, st2);
	}

	/**
	 * Sorts by description so equal descriptions sit next to each other, which the grouping loop
	 * in salvaExame relies on.
	 */
	private void ordenaFlagsPeloTipo() {
		Collections.sort(flagsExame, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				if (o2 != null && o1 != null && o1 instanceof Flag && o2 instanceof Flag) {
					if (((Flag) o1).tipo != null && ((Flag) o2).tipo != null) {
						return ((Flag) o1).tipo.compareTo(((Flag) o2).tipo);
					}
					return -1;
				}
				return 0;
			}
		});
	}
}
