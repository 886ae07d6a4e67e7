/*
 * Turns the text records an analyser sends, framed in the ASTM style, into exam results saved
 * through the inherited equip helper and the database. recordFound takes each record and sends it
 * to a handler chosen by the record's first letter. An order record starts a new exam_atual map
 * that holds the sample's branch, request and tube codes. The result records after it are added to
 * that map, and the map is saved when the exam changes, when a new order arrives or when the
 * termination record comes. The map exame_atual and the field alternativo are the state that these
 * calls share, so records must arrive in order, with each order before its results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.atellicasolution;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.comunicacao.arquivo.ArquivoException;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.EvtevexPropertiesService;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
	
	
	/**
	 * Record type letters returned by getRecordTypeIdentifier, which reads only the first
	 * character of a record, in upper or lower case.
	 */
	public static final String RECORD_TYPE_HEADER 		= "H";
	public static final String RECORD_TYPE_PATIENT		= "P";
	public static final String RECORD_TYPE_ORDER		= "O";
	public static final String RECORD_TYPE_REQUEST		= "Q";
	public static final String RECORD_TYPE_RESULT		= "R";
	public static final String RECORD_TYPE_COMMENT		= "C";
	public static final String RECORD_TYPE_MANUFACTURER	= "M";
	public static final String RECORD_TYPE_TERMINATION	= "L";
	/**
	 * ASCII end-of-transmission control character.
	 */
	public static final char EOT = 4;
	
	/**
	 * Expected number of pipe-separated fields per record type; fillRecordFields and
	 * tokenizeRecordFields use the order count to pad and cut order records to 31 fields.
	 */
	public static final int HEADER_RECORD_FIELDS_NUMBER				= 14;
	public static final int PATIENT_RECORD_FIELDS_NUMBER			= 35;
	public static final int ORDER_RECORD_FIELDS_NUMBER				= 31;
	public static final int RESULT_RECORD_FIELDS_NUMBER				= 14;
	public static final int COMMENT_RECORD_FIELDS_NUMBER			= 5;
	public static final int REQUEST_RECORD_FIELDS_NUMBER			= 13;
	public static final int TERMINATION_RECORD_FIELDS_NUMBER		= 3;
	public static final int MANUFACTURER_RECORD_FIELDS_NUMBER		= 5;

	/**
	 * One-based keys of the map built by parseDefaultOrderRecord, where key n holds the nth field,
	 * so key 12 (action code) holds tokens[11]. RECORD_TYPE and SEQUENCE_NUMBER have the same
	 * values as ORDER_FIELD_RECORD_ID and ORDER_FIELD_SEQUENCE, so either name reads the same
	 * entry.
	 */
	public static final Integer RECORD_TYPE							= new Integer(1);
	public static final Integer SEQUENCE_NUMBER						= new Integer(2);
	public static final Integer ORDER_FIELD_RECORD_ID				= new Integer(1);
	public static final Integer ORDER_FIELD_SEQUENCE				= new Integer(2);
	public static final Integer ORDER_FIELD_SAMPLE_ID				= new Integer(3);
	public static final Integer ORDER_FIELD_SYSTEM_SID				= new Integer(4);
	public static final Integer ORDER_FIELD_TEST_ID					= new Integer(5);
	public static final Integer ORDER_FIELD_PRIORITY				= new Integer(6);
	public static final Integer ORDER_FIELD_REQUESTED_DATETIME		= new Integer(7);
	public static final Integer ORDER_FIELD_COLLECTION_DATETIME	    = new Integer(8);
	public static final Integer ORDER_FIELD_COLLECTION_LASTTIME		= new Integer(9);
	public static final Integer ORDER_FIELD_COLLECTION_AMOUNT		= new Integer(10);
	public static final Integer ORDER_FIELD_COLLECTOR_ID			= new Integer(11);
	public static final Integer ORDER_FIELD_ACTION_CODE				= new Integer(12);
	public static final Integer ORDER_FIELD_DANGER_CODE				= new Integer(13);
	public static final Integer ORDER_FIELD_RELEVANT_CLINICAL_INFO	= new Integer(14);
	public static final Integer ORDER_FIELD_DATE_SAMPLE_RECEIVED	= new Integer(15);
	public static final Integer ORDER_FIELD_SAMPLE_INFO				= new Integer(16);
	public static final Integer ORDER_FIELD_ORDERING_DOCTOR			= new Integer(17);
	public static final Integer ORDER_FIELD_DOCTOR_PHONE			= new Integer(18);
	public static final Integer ORDER_FIELD_USER1					= new Integer(19);
	public static final Integer ORDER_FIELD_USER2					= new Integer(20);
	public static final Integer ORDER_FIELD_LAB1					= new Integer(21);
	public static final Integer ORDER_FIELD_LAB2					= new Integer(22);
	public static final Integer ORDER_FIELD_DATETIME_REPORTED		= new Integer(23);
	public static final Integer ORDER_FIELD_CHARGE					= new Integer(24);
	public static final Integer ORDER_FIELD_SYSTEM_SECTION			= new Integer(25);
	public static final Integer ORDER_FIELD_REPORT_TYPE 			= new Integer(26);
	public static final Integer ORDER_FIELD_RESERVED 				= new Integer(27);
	public static final Integer ORDER_FIELD_COLLECTION_WARD 		= new Integer(28);
	public static final Integer ORDER_FIELD_NOSOCOMIAL_FLAG 		= new Integer(29);
	public static final Integer ORDER_FIELD_SAMPLE_SERVICE 			= new Integer(30);
	public static final Integer ORDER_FIELD_SAMPLE_INSTITUTION 		= new Integer(31);
	/**
	 * Carriage return, character 13, which removeCR strips from the end of a record.
	 */
	public static String CR = String.valueOf((char) 13);
		
	/**
	 * Maps the key branch+request+tube+test item number to the interface code found for it;
	 * trataOrderRecord replaces it for each new order.
	 */
	Map<String,String> alternativo = new HashMap<String,String>();

	public RecordParser() { }

	/**
	 * Adds one result record to exame_atual. It finds the interface code and the LIS exam, saves
	 * and clears the earlier results when the exam changes, and then stores the value under a
	 * qualitative, quantitative or instrument-specific key.
	 */
	protected void trataResultRecord(String recordResult) throws SQLException{
		
		// Results with no open order are dropped, for example after an order whose sample id was
		// rejected.
		if (exame_atual == null) return;
		
		String actionCode = (String) exame_atual.get(ACTION_CODE);
		String reportType = (String) exame_atual.get(REPORT_TYPE);
		// Action code Q or report type X ends the current exam: setting exame_atual to null makes
		// every later result of this order return at the first check.
		if (actionCode != null && actionCode.equals("Q")){
			exame_atual = null;
			return;
		}
		if (reportType != null && reportType.equals("X")){
			exame_atual = null;
			return;
		}
		
		Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(recordResult);
		// The test id field is split into components by the equipment object; its item number is
		// the alternative code used in every lookup below.
		Map<Integer, String>  components 	= equip.parseOrderTestIDField(resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID));	
		String resultType = resultFields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
		
		String emiAlternativo 	 	= components.get(equip.TEST_ITEM_NUMBER);
		String filCodigo  			= exame_atual.get(FIL_CODIGO).toString();
		String recCodigo			= exame_atual.get(REC_CODIGO).toString();
		String reqCodigo			= exame_atual.get(REQ_CODIGO).toString();		
		
		
		
		// Plain concatenation with no separator, e.g. branch "01", request "234567", tube "89",
		// item "5" give "01234567895".
		String chave = filCodigo + "" + reqCodigo + "" + recCodigo + "" + emiAlternativo;
		
		
			
		// getIntCodigo tries the equipment lookup, then the alternative-exam table, then the first
		// configured interface code.
		String intCodigo = getIntCodigo(emiAlternativo, filCodigo,recCodigo,reqCodigo, chave);
		alternativo.put(chave, intCodigo);
	
		
			// With no interface code the result is reported and skipped, and exame_atual stays
			// open for the next result.
			if (intCodigo == null){			
				equip.fireExcecaoEncontrada("Código do interfaceamento do exame " + emiAlternativo + " não encontrado para requisição " +
						filCodigo + " " + reqCodigo + " " + recCodigo + "não localizado.");
				return;
			}
		
			// The LIS exam gives the exam name and material code that identify which stored exam
			// this result belongs to.
			ExameMaterial exame = equip.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					
			if (exame == null)	{
				equip.fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " +
						filCodigo + " " + reqCodigo + " " + recCodigo);
				return;
			}
		
		
		
		// Values left by the previous result of this order; they are null for the first result and
		// again after a save, because salvaExame removes these keys.
		String exaOld = (String)exame_atual.get("exa_codigo");
		String mcoOld = (String)exame_atual.get("mco_codigo");
		String intOld = (String)exame_atual.get("int_codigo");
		
		String exaCodigo = exame.getNomeExame();
		String mcoCodigo = exame.getCodigoMaterial();
				
		// Ao mudar de exame, grava o anterior e limpa os resultados acumulados
		if(exaOld != null && mcoOld != null && intOld != null){
			
			// A change in exam, material or interface code means the earlier exam is complete. A
			// failed save is only printed, and the accumulated keys are removed either way so that
			// no value leaks into the next exam.
			if ( !exaOld.equalsIgnoreCase(exaCodigo) || !mcoOld.equalsIgnoreCase(mcoCodigo) || !intOld.equalsIgnoreCase(intCodigo)){
				
				try {
					salvaExame(exame_atual);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				exame_atual.remove("resultado_qualitativo");
				exame_atual.remove("repeticao_qualitativo");
				exame_atual.remove("resultado_quantitativo");
				exame_atual.remove("repeticao_quantitativo");					
				exame_atual.remove("centaur_rlu");
				exame_atual.remove("centaur_coff");
				exame_atual.remove("centaur_indx");
				exame_atual.remove("flag_alerta");
				
			}				
		}
		
		// Written again on every result because salvaExame removed them; later lookups through
		// EXA_CODIGO and MCO_CODIGO read these entries.
		exame_atual.put("exa_codigo", exame.getNomeExame());
		exame_atual.put("mco_codigo", exame.getCodigoMaterial());
		exame_atual.put("int_codigo", intCodigo);
		
		// Only statuses containing F or R continue. Any other status drops exame_atual without
		// saving, so the values gathered for that exam are lost.
		String resultStatus = resultFields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		if (resultStatus != null && !resultStatus.contains("F") && !resultStatus.contains("R")) {
			exame_atual = null;
			return;
		}

		// Normalises the raw value: [SP] becomes a space, ".5" becomes "0.5" and "5." becomes
		// "5.0" before equip rounds it.
		String resultado = resultFields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		if(resultado.contains("[SP]")) {
			resultado = resultado.replace("[SP]", " ");
		}
		if(resultado.startsWith(".")){
			resultado = "0" + resultado;
		}
		if(resultado.endsWith(".")){
			resultado = resultado + "0";
		}
		
		resultado = equip.arrendondaValor(resultado, filCodigo, exame_atual.get(EXA_CODIGO).toString(), exame_atual.get(MCO_CODIGO).toString(), intCodigo);
		
		// Every status that gets this far contains F or R, so the decimal point always becomes a
		// comma, e.g. a rounded "0.5" is stored as "0,5".
		if (!resultStatus.contains("F") && resultStatus.contains("R"))resultado = resultado.replaceAll("\\.", ",");
		if (resultStatus.contains("F"))resultado = resultado.replaceAll("\\.", ",");
				

		// The exam's situation chooses first-run or repeat keys; the statement is closed right
		// after the query.
		Statement st = Conexao.getStatement();
		int sit = equip.getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame_atual.get(EXA_CODIGO).toString(), exame_atual.get(MCO_CODIGO).toString(), recCodigo ); 
		Conexao.fecharStatement(st);
		
		
		String campo = "";
		// Once "<" or ">" is removed, any value that is not numeric is stored as qualitative, with
		// situation below 3 going to resultado and 3 or above to repeticao.
		if ( !Funcoes.isNumeric(removeMaiorMenor(resultado)) ){
			campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
			exame_atual.put(campo, resultado);
		}else if (resultType.contains("DOSE")){

			
			// The same normalisation and rounding are run again on the DOSE value, which already
			// has commas from the first pass.
			if(resultado.startsWith(".")){
				resultado = "0" + resultado;
			}
			if(resultado.charAt(resultado.length()-1) == '.'){
				resultado = resultado + "0";
			}
			
			resultado = equip.arrendondaValor(resultado, filCodigo, exame_atual.get(EXA_CODIGO).toString(),exame_atual.get(MCO_CODIGO).toString(), intCodigo);
			
			if (!resultStatus.contains("F") && resultStatus.contains("R"))resultado = resultado.replaceAll("\\.", ",");
			if (resultStatus.contains("F"))resultado = resultado.replaceAll("\\.", ",");

			
			campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";

			// The value is stored only if it looks like digits with an optional comma, e.g.
			// "12,5", or if it counts as numeric once "<" or ">" is removed.
			if (resultado.matches("\\d*\\,?\\d+") || Funcoes.isNumeric(removeMaiorMenor(resultado))) {
				exame_atual.put(campo, resultado);
			}
				
			
		}else if (resultType.contains("RLU")){
			exame_atual.put("centaur_rlu", resultado);	
		}else if (resultType.contains("COFF")){
			exame_atual.put("centaur_coff", resultado);	
		}else if (resultType.contains("INDX")){
			exame_atual.put("centaur_indx", resultado);	
		
		}
		

		// A non-empty abnormal-flag field replaces any flag stored by an earlier result of the
		// same exam.
		String flags = resultFields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		if (flags != null && !flags.equals("")){
			exame_atual.put("flag_alerta", flags);
		}
		
	}

	/**
	 * Returns the first non-null code from three sources in turn. If reading the configured codes
	 * fails, the exception is printed and null is returned.
	 */
	private String getIntCodigo(String emi_alternativo, String fil_codigo, String rec_codigo, String req_codigo, String chave) throws SQLException {
		String intCodigo = null;

		if (intCodigo == null){
			intCodigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		}

		if(intCodigo == null){
			intCodigo = BDUtil.getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		}
		
		if (intCodigo == null){
			try {
				intCodigo =  String.valueOf(EvtevexPropertiesService.getCodigoInterfaceamento()[0]);
			} catch (ArquivoException e) {
				e.printStackTrace();
			}
		}

		return intCodigo;
	}
	
	/**
	 * Gives the value with "<" or ">" removed so that a bounded result such as "<5" can be tested
	 * as a number while the stored value keeps its sign.
	 */
	private String removeMaiorMenor(String resultado){
		String retorno = resultado;
		if(resultado.contains("<")){
			retorno = resultado.replace("<", "");
		}
		
		if(resultado.contains(">")){
			retorno = resultado.replace(">", "");
		}
		
		return retorno;
	}
	
	/**
	 * Maps the first character of a record to its type letter, ignoring case; null, empty or
	 * unknown input gives null.
	 */
	public static String getRecordTypeIdentifier(String recordIdentifier) {
		if (recordIdentifier != null && !recordIdentifier.equals("")){
			char recordTypeIdentifier = recordIdentifier.charAt(0);
			switch (recordTypeIdentifier) {
			case 'h': case 'H': return RECORD_TYPE_HEADER;
			case 'p': case 'P': return RECORD_TYPE_PATIENT;
			case 'o': case 'O': return RECORD_TYPE_ORDER;
			case 'r': case 'R': return RECORD_TYPE_RESULT;
			case 'c': case 'C': return RECORD_TYPE_COMMENT;
			case 'q': case 'Q': return RECORD_TYPE_REQUEST;
			case 'm': case 'M': return RECORD_TYPE_MANUFACTURER;
			case 'l': case 'L': return RECORD_TYPE_TERMINATION;
		
			default: return null;
			}
		}else{
			return null;
		}
	}	

	
	
	/**
	 * Entry point for each framed record. Trimming comes first, then a leading digit (the frame
	 * number) is cut off and the last character is always dropped. For example, "1R|1|..." plus
	 * one trailing character becomes "R|1|...".
	 */
	public void recordFound(String recordFound) throws Exception{
		
		recordFound = recordFound.trim();
		
		
		boolean charIsNumber = Character.isDigit(recordFound.charAt(0));
		if(charIsNumber)
			recordFound = recordFound.substring(1, recordFound.length()-1);
		else
			recordFound = recordFound.substring(0, recordFound.length()-1);
		
		// Manufacturer records are recognised but have no branch, so they are ignored, as are
		// unknown types.
		String recordTypeFound = getRecordTypeIdentifier(recordFound);
		if (recordTypeFound != null) {
			if (recordTypeFound.equals(RECORD_TYPE_HEADER)) {
				trataHeaderRecord(recordFound);
			} else if (recordTypeFound.equals(RECORD_TYPE_PATIENT)) {
				trataPatientRecord(recordFound);
			} else if (recordTypeFound.equals(RECORD_TYPE_ORDER)) {
				trataOrderRecord(recordFound);
			} else if (recordTypeFound.equals(RECORD_TYPE_RESULT)) {
				trataResultRecord(recordFound);
			} else if (recordTypeFound.equals(RECORD_TYPE_COMMENT)) {
				trataCommentRecord(recordFound);
			} else if (recordTypeFound.equals(RECORD_TYPE_REQUEST)) {
				trataRequestRecord(recordFound);
			} else if (recordTypeFound.equals(RECORD_TYPE_TERMINATION)) {
				trataTerminationRecord();
				
			}		
		}
	}
	
	/**
	 * Uses the same framing strip as recordFound and returns true only for result records; an
	 * empty string after trimming throws at charAt(0).
	 */
	public boolean possuiResultado(String recordResult){
		
		recordResult = recordResult.trim();

		boolean charIsNumber = Character.isDigit(recordResult.charAt(0));
		recordResult = recordResult.substring(charIsNumber ? 1 : 0, recordResult.length() - 1);

		String recordType = getRecordTypeIdentifier(recordResult);
		
		return (recordType != null && recordType.equals(RECORD_TYPE_RESULT));
	}
	
	
	/**
	 * Saves one exam through equip. The code keys and the action and report keys are taken out of
	 * dados first, so only the result values and sample data reach atualizarDadosExame.
	 */
	protected void salvaExame( Map<String,Object> dados) throws Exception {
		
		String filCodigo = (String) dados.get(FIL_CODIGO);
		String intCodigo = (String) dados.remove(INT_CODIGO);
		String reqCodigo = (String) dados.get(REQ_CODIGO);
		String exaCodigo = (String) dados.remove(EXA_CODIGO);
		String mcoCodigo = (String) dados.remove(MCO_CODIGO);
		
		String recCodigo = (String) dados.get(REC_CODIGO);
		
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);
		
		// Two statements are opened for the update and closed together afterwards.
		Statement st = Conexao.getStatement(); 
		Statement st2 = Conexao.getStatement();
		
		equip.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exaCodigo,mcoCodigo,intCodigo,  dados);

		Conexao.fecharStatement(st, st2);
	}
	
	/**
	 * End of message: the open exam is saved and the state is cleared, so a later result with no
	 * order is dropped.
	 */
	protected void trataTerminationRecord() throws Exception {
		if (exame_atual == null) return;
		
		salvaExame(exame_atual);
		
		exame_atual = null;
	}
	
	/**
	 * Appends pipes until the record holds fieldsNumber - 1 separators, e.g. "O|1|ABC" has 2 and
	 * gains 28 for 31 fields. A record that already has enough is left unchanged.
	 */
	public static String fillRecordFields(String recordFill, int fieldsNumber) {	
		int n = StringUtil.contaOcorrencias(new StringBuilder(recordFill), '|');
	
		StringBuilder temp = new StringBuilder(recordFill);
		for(; n < fieldsNumber - 1; n ++)
			temp.append("|");
	
		return temp.toString();
	}

	/**
	 * String.split drops trailing empty fields, so missing positions are filled with "" and fields
	 * beyond fieldsNumber are discarded, which makes the array always exactly fieldsNumber long.
	 */
	public static String[] tokenizeRecordFields(String recordTokenize, int fieldsNumber) {
		String[] temp = recordTokenize.split("[|]");
		String[] tokens = new String[fieldsNumber];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = i < temp.length ? temp[i] : "";
		}
	
		return tokens;
	}	

	/**
	 * Strips a trailing CR, pads and tokenizes to 31 fields, and maps field n to key n. Any
	 * exception is logged and null is returned.
	 */
	public static Hashtable<Integer, String> parseDefaultOrderRecord(String recordOrder) {
		
		try{
			
			recordOrder = removeCR(recordOrder);			
			recordOrder = fillRecordFields(recordOrder, ORDER_RECORD_FIELDS_NUMBER);
		
			String[] tokens = tokenizeRecordFields(recordOrder, ORDER_RECORD_FIELDS_NUMBER);
					
		
			Hashtable<Integer, String> orderFields = new Hashtable<Integer, String>();
			orderFields.put(RECORD_TYPE, 					tokens[0]);
			orderFields.put(SEQUENCE_NUMBER, 				tokens[1]);
			orderFields.put(ORDER_FIELD_SAMPLE_ID, 			tokens[2]);
			orderFields.put(ORDER_FIELD_SYSTEM_SID, 		tokens[3]);
			orderFields.put(ORDER_FIELD_TEST_ID,	 		tokens[4]);
			orderFields.put(ORDER_FIELD_PRIORITY, 			tokens[5]);
			orderFields.put(ORDER_FIELD_REQUESTED_DATETIME, tokens[6]);
			orderFields.put(ORDER_FIELD_COLLECTION_DATETIME,tokens[7]);
			
			
			orderFields.put(ORDER_FIELD_COLLECTION_LASTTIME, tokens[8]);
			
			
			orderFields.put(ORDER_FIELD_COLLECTION_AMOUNT, 	tokens[9]);
			orderFields.put(ORDER_FIELD_COLLECTOR_ID, 		tokens[10]);
			orderFields.put(ORDER_FIELD_ACTION_CODE, 		tokens[11]);
			orderFields.put(ORDER_FIELD_DANGER_CODE, 		tokens[12]);
			orderFields.put(ORDER_FIELD_RELEVANT_CLINICAL_INFO, tokens[13]);
			
			
			orderFields.put(ORDER_FIELD_DATE_SAMPLE_RECEIVED, 	tokens[14]);
			orderFields.put(ORDER_FIELD_SAMPLE_INFO, 			tokens[15]);
			orderFields.put(ORDER_FIELD_ORDERING_DOCTOR, 		tokens[16]);
			orderFields.put(ORDER_FIELD_DOCTOR_PHONE, 			tokens[17]);
			orderFields.put(ORDER_FIELD_USER1, 					tokens[18]);
			
			
			orderFields.put(ORDER_FIELD_USER2, 					tokens[19]);
			orderFields.put(ORDER_FIELD_LAB1, 					tokens[20]);
			orderFields.put(ORDER_FIELD_LAB2, 					tokens[21]);
			orderFields.put(ORDER_FIELD_DATETIME_REPORTED, 		tokens[22]);
			orderFields.put(ORDER_FIELD_CHARGE, 				tokens[23]);
			
			
			orderFields.put(ORDER_FIELD_SYSTEM_SECTION, 		tokens[24]);
			orderFields.put(ORDER_FIELD_REPORT_TYPE, 			tokens[25]);
			orderFields.put(ORDER_FIELD_RESERVED, 				tokens[26]);
			orderFields.put(ORDER_FIELD_COLLECTION_WARD, 		tokens[27]);
			orderFields.put(ORDER_FIELD_NOSOCOMIAL_FLAG, 		tokens[28]);
			orderFields.put(ORDER_FIELD_SAMPLE_SERVICE, 		tokens[29]);
			orderFields.put(ORDER_FIELD_SAMPLE_INSTITUTION, 	tokens[30]);
					
		
			return orderFields;
		}catch (Exception ex) {			
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			return null;
		}	
	}
	/**
	 * Removes at most one trailing carriage return.
	 */
	public static String removeCR(String record){
		
		if(record.endsWith(CR))
			record = record.substring(0, record.length()-1);
		
		return record;
	}	
	
	/**
	 * Opens a new exam for an order record. An earlier exam that already has an interface code is
	 * saved first; otherwise its data is dropped.
	 */
	protected void trataOrderRecord(String record) throws Exception {
		if (exame_atual != null && exame_atual.get(INT_CODIGO) != null) {
			salvaExame(exame_atual);
		}
			
		
		exame_atual = new HashMap<String, Object>();
		alternativo = new HashMap<String, String>();

		// The action code and report type kept here are later checked by trataResultRecord to skip
		// the order's results.
		Map<Integer, String> orderFields = parseDefaultOrderRecord(record);

		exame_atual.put(ACTION_CODE,  orderFields.get(ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, orderFields.get(ORDER_FIELD_REPORT_TYPE));
		
		String instSID 					= orderFields.get(ORDER_FIELD_SAMPLE_ID);
		
		// The sample id must parse as a long, or the order is reported as unknown and exame_atual
		// is cleared so that its results are ignored.
		Map<Integer, String> sysSampleId = equip.parseOrderSystemSID(instSID);
		String id = sysSampleId.get(equip.ORDER_SYS_SAMPLE_ID);
		try {
			Long.parseLong(id);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(id);
			
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}
		
		
		// The id is padded to the total label length (branch + request + tube digits) and then cut
		// by position. With 2/6/2 digits, a 10-character code splits into characters 0-1, 2-7 and
		// 8-9.
		int qtde = ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo();
		String reqCodigo = Funcoes.preencheZero(id,qtde);	
		
		String rackId = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rackPos = sysSampleId.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Stored as "rack-position", as the rack alone when there is no position, or as the
		// position (possibly null) when there is no rack.
		exame_atual.put("rack_position",rackId != null?new StringBuilder(rackId).append(rackPos != null? "-"+ rackPos: "").toString(): rackPos);

		
        String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(reqCodigo.length()-ParametrosGerais.getDigitosTuboTubo());
        reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigo.length()-ParametrosGerais.getDigitosTuboTubo());
        
        // A label descriptor found for the raw id overrides the positional split, each part padded
        // to its configured width.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(id);
        if (etiqueta != null){
            filCodigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            recCodigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }
		exame_atual.put("fil_codigo",filCodigo);
        exame_atual.put("rec_codigo", recCodigo);
		exame_atual.put("req_codigo", reqCodigo);

	}
	
}
