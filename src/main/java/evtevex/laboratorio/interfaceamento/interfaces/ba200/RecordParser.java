/*
 * Parses ASTM records from the BA 200 one at a time and picks a handler by record type. An order
 * record saves any exam still open and starts a new map holding the sample's filial, requisição
 * and tubo codes. Each following result record copies that map, adds the test's LIS codes, value
 * and flags, and saves the copy. recordFound(String) carries the current exam in the inherited
 * exame_atual, while the two-argument form lets the caller carry it. Both forms are synchronized
 * on the parser.
 */
package evtevex.laboratorio.interfaceamento.interfaces.ba200;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

	/**
	 * Read from the last header record parsed; it is null until then or when that field is absent.
	 */
	private String messageControlID = null;

	@Override
	protected void trataHeaderRecord(final String headerRecord) {
		Hashtable<Integer, String> headerMap = ASTMStandard.parseDefaultHeaderRecord(headerRecord);
		messageControlID = headerMap.get(ASTMStandard.HEADER_FIELD_MSG_CONTROL_ID);
		exame_atual = null;
	}

	public String getMessageControlID() {
		return messageControlID;
	}

	@Override
	public synchronized void recordFound(String recordFound) throws Exception {
		// The inherited exame_atual is passed in and replaced by whatever comes back, so state
		// carries from one record to the next.
		exame_atual = recFound(recordFound, exame_atual);
	}
	
	/**
	 * The caller supplies the current exam and must pass the returned map into its next call.
	 */
	public synchronized Map<String, Object> recordFound(String recordFound, Map<String, Object> exameAtual) throws Exception {
		return recFound(recordFound, exameAtual);
	}
	
	private Map<String, Object> recFound(String recFound, Map<String, Object> exameAtual) throws Exception {
		
		// A null or unrecognised record type returns an empty immutable map, which then takes the
		// place of the current exam.
		String recordType = ASTMStandard.getRecordTypeIdentifier(recFound);
		if (recordType != null) {
			// Header, patient, comment, request and termination records return the current exam as
			// it was; only order and result records replace it.
			if (recordType.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
				trataHeaderRecord(recFound);
				return exameAtual;
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
				trataPatientRecord(recFound);
				return exameAtual;
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
				exameAtual = trataOrderRecord(recFound, exameAtual);
				return exameAtual;
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
				exameAtual = trataResultRecord(recFound, exameAtual);
				return exameAtual;
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
				trataCommentRecord(recFound);
				return exameAtual;
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
				trataRequestRecord(recFound);
				return exameAtual;
			} else if (recordType.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
				trataTerminationRecord();
				return exameAtual;
			}
		}
		return Collections.emptyMap();
	}

	/**
	 * An exam still held from the previous order is passed to salvaExame before the new map
	 * replaces it.
	 */
	private Map<String, Object> trataOrderRecord(String orderRecord, Map<String, Object> exameAtual) throws Exception {
		if (exameAtual != null) {
			salvaExame(exameAtual);
		}
		exameAtual = new HashMap<String, Object>();
		Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(orderRecord);
		exameAtual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exameAtual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
		String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sysSampleId = equip.parseOrderSystemSID(instSID);
		String reqCodigo = orderFields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// The label descriptor is built from the sample ID as received, before the fallback below.
		// When it is present, its codes override the positional split further down.
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(reqCodigo);
		// An empty or missing sample ID falls back to the sample ID carried in the instrument's
		// system SID field.
		if((reqCodigo == null) || (reqCodigo.equals(""))) {
			reqCodigo = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);
		}
		if (!Funcoes.textoVazio(reqCodigo)) {
			if(reqCodigo.contains("^")) {
				reqCodigo = StringUtil.limpaString(reqCodigo, new String[] {"^"});
			}
		}
		// A code that is not a whole number, null included, reports an exception and returns null,
		// so no exam map is kept for this order.
		try {
			Long.parseLong(reqCodigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(reqCodigo);
			equip.fireExcecaoEncontrada(msg.toString());
			return (exameAtual = null);
		}
		// qtde is the full tube-code length; the code is zero-filled to it and then split by
		// position. With 2, 6 and 2 digits, "0112345603" gives filial "01", tubo "03" and
		// requisição "123456".
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
		reqCodigo = Funcoes.preencheZero(reqCodigo, qtde);
		String rackId = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rackPos = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Rack "R1" at position "5" gives "R1-5"; without a rack ID only the position is stored,
		// and that may be null.
		String rack = ((rackPos != null) ? "-" + rackPos : "");
		exameAtual.put("rack_position", ((rackId != null) ? new StringBuilder(rackId).append(rack).toString() : rackPos));
		String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String recCodigo = reqCodigo.substring(reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
		reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
		if (etiqueta != null) {
			filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
			reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
			recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
		}
		exameAtual.put(FIL_CODIGO, filCodigo);
		exameAtual.put(REC_CODIGO, recCodigo);
		exameAtual.put(REQ_CODIGO, reqCodigo);
		return exameAtual;
	}

	/**
	 * Returns an empty map when no order is open and null when the result is discarded; null then
	 * replaces the caller's current exam.
	 */
	private Map<String, Object> trataResultRecord(String resultRecord, Map<String, Object> exameAtual) throws SQLException {
		if (exameAtual == null) {
			return Collections.emptyMap();
		}
		// The incoming map is left unchanged and, once the copy with this result's fields is
		// saved, is what gets returned.
		Map exAtual = new HashMap<String, Object>();
		exAtual.putAll(exameAtual);
		String actionCode = (String) exAtual.get(ACTION_CODE);
		String reportType = (String) exAtual.get(REPORT_TYPE);
		// "Q": resultado de controle de qualidade
		if (actionCode != null) {
			if (actionCode.equals("Q")) {
				exAtual = null;
				return exAtual;
			}
		}
		if (reportType != null) {
			// Report type "X" is discarded the same way as quality-control results.
			if (reportType.equals("X")) {
				exAtual = null;
				return exAtual;
			}
		}
		Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(resultRecord);
		String resultStatus = resultFields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		// aceita apenas resultados finais ("F") ou repetidos ("R")
		if (resultStatus != null) {
			// When the status field is absent, both checks are skipped and the result is kept.
			if (!resultStatus.equals("F")) {
				if (!resultStatus.equals("R")) {
					exAtual = null;
					return exAtual;
				}
			}
		}
		String filCodigo = (String) exAtual.get(FIL_CODIGO);
		String reqCodigo = (String) exAtual.get(REQ_CODIGO);
		String recCodigo = (String) exAtual.get(REC_CODIGO);
		// Carets are stripped from the test ID, so "^^^123" becomes "123", before the two lookups
		// below.
		String emiAlternativo = resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID).replace("^", "");
		String intCodigo = equip.getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
		// A failed lookup reports an exception naming the test and tube codes and discards this
		// result.
		if (intCodigo == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado na interface para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
			exAtual = null;
			return exAtual;
		}
		exAtual.put(INT_CODIGO, intCodigo);
		ExameMaterial exame = equip.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
		if (exame == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
			exAtual = null;
			return exAtual;
		}
		exAtual.put(EXA_CODIGO, exame.getNomeExame());
		exAtual.put(MCO_CODIGO, exame.getCodigoMaterial());
		// Only final results have their decimal point turned into a comma. A bare leading or
		// trailing comma is then padded, so ".5" becomes "0,5" and "12." becomes "12,0".
		String resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		if (resultStatus != null) {
			if (resultStatus.equals("F")) {
				resultado = resultado.replace(".", ",");
			}
		}
		if (resultado.startsWith(",")) {
			resultado = "0" + resultado;
		}
		if (resultado.endsWith(",")) {
			resultado = resultado + "0";
		}
		Statement st = Conexao.getStatement();
		int sit = equip.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
		Conexao.fecharStatement(st);
		// The exam's current situação picks the column: below 3 the value goes to
		// resultado_quantitativo, otherwise to repeticao_quantitativo.
		String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
		exAtual.put(campo, resultado);
		String flags = resultFields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// Abnormal flags are stored only when the field is present and non-empty.
		if ((flags != null) && (!flags.equals(""))) {
			exAtual.put("flag_alerta", flags);
		}
		// A failed save is only logged, and the order map is still returned.
		try {
			salvaExame(exAtual);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}
		return exameAtual;
	}

}
