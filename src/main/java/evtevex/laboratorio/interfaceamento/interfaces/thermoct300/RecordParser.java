/*
 * Parses ASTM order and result records from the Thermo CT 300 into per-exam maps and writes them
 * through equip. An order record saves any pending order map, then builds a new one holding the
 * branch, request and tube codes, the rack position, and the order's action code and report type.
 * Each result record that follows adds the exam, its value and its flag texts to that map and
 * saves it at once. A termination record drops the current map, and while the map is null, result
 * records do nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.thermoct300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
	private static final String REPETICAO          = "repeticao";
	/**
	 * Code-to-text tables read by position: 0 is technical range and also holds the QC rule codes,
	 * 1 is normal range, 2 is error flags, 3 is rerun codes, and 4 is the same technical map
	 * object again.
	 */
	LinkedList<Map<String, String >> flags= new LinkedList<Map<String,String>>();
	
	public RecordParser() { 
	
		Map<String, String> technicalRangeCode = new HashMap<String, String>();
		technicalRangeCode.put( "01", "Technical range over \"High\"" );
		technicalRangeCode.put( "02", "Technical range over \"Low\"" );
		
		Map<String, String> normalRangeCode = new HashMap<String, String>();
		normalRangeCode.put( "01", "Normal range over \"High\"" );
		normalRangeCode.put( "02", "Normal range over \"Low\"" );
		
		Map<String, String> errorFlagCode = new HashMap<String, String>();
		errorFlagCode.put( "01", "Sample short");
		errorFlagCode.put( "02", "Sample liquid level detection out of range at aspiration." );
		errorFlagCode.put( "03", "Sample liquid level not detected at aspiration" );
		errorFlagCode.put( "04", "Sample liquid level detection out of range at dispensation" );
		errorFlagCode.put( "05", "Sample short (diluted sample)" );
		errorFlagCode.put( "06", "Sample liquid level detection out of range at aspiration (diluted sample)" );
		errorFlagCode.put( "07", "R1 short" );
		errorFlagCode.put( "08", "R1 liquid level detection out of range at aspiration" );
		errorFlagCode.put( "09", "R2 short" );
		errorFlagCode.put( "10", "R2 liquid level detection out of range at aspiration" );
		errorFlagCode.put( "15", "Diluent short" );
		errorFlagCode.put( "16", "Diluent liquid level detection out of range at aspiration" );
		errorFlagCode.put( "17", "Wash solution short" );
		errorFlagCode.put( "18", "Wash solution liquid level detection out of range at aspiration" );
		errorFlagCode.put( "19", "R1 reagent bottle not registered." );
		errorFlagCode.put( "20", "R1 reagent no inventory" );
		errorFlagCode.put( "21", "R2 reagent bottle not registered." );
		errorFlagCode.put( "22", "R2 reagent no inventory" );
		errorFlagCode.put( "27", "Diluent bottle not registered." );
		errorFlagCode.put( "28", "Diluent no inventory" );
		errorFlagCode.put( "29", "Wash solution bottle not registered." );
		errorFlagCode.put( "30", "Wash solution no inventory" );
		errorFlagCode.put( "31", "Sampling stop due to error" );
		errorFlagCode.put( "32", "Reagent lot number mismatch" );
		errorFlagCode.put( "33", "SPT wash failure" );
		errorFlagCode.put( "34", "RPT wash between methods failed (R1)" );
		errorFlagCode.put( "35", "RPT wash between methods failed (R2)" );
		errorFlagCode.put( "38", "SPT clot" );
		errorFlagCode.put( "40", "IRU temperature less than 35 degrees centigrade." );
		errorFlagCode.put( "41", "IRU temperature more than 39 degrees centigrade." );
		errorFlagCode.put( "42", "RCU temperature more than 15 degrees centigrade." );
		errorFlagCode.put( "50", "Measured with expired reagent" );
		errorFlagCode.put( "51", "Measured with expired onboard stability reagent" );
		errorFlagCode.put( "52", "Terms of validity of calibration is expired" );
		errorFlagCode.put( "53", "Control expired" );
		errorFlagCode.put( "54", "Calibrator expired" );
		errorFlagCode.put( "60", "No response from ISE module." );
		errorFlagCode.put( "61", "No measurement results from ISE module." );
		errorFlagCode.put( "62", "ISE unit abnormal" );
		errorFlagCode.put( "70", "Concentration calculation failure" );
		errorFlagCode.put( "71", "Calibrator out of valid range error" );
		errorFlagCode.put( "72", "Linearity Limit error" );
		errorFlagCode.put( "73", "Prozone Limit error" );
		errorFlagCode.put( "74", "Absorbance Limit1 error" );
		errorFlagCode.put( "75", "Absorbance Limit2 error" );
		errorFlagCode.put( "76", "Duplicate Limit error" );
		errorFlagCode.put( "77", "Sensitivity Limit error" );
		errorFlagCode.put( "78", "Calibration failed" );
		errorFlagCode.put( "82", "Sample type mismatch" );
		errorFlagCode.put( "83", "Reagent lot mismatch" );
		errorFlagCode.put( "84", "Measurement is not performed due to reagent mismatch." );
		
		Map<String, String> rerunResultCode = new HashMap<String, String>();
		rerunResultCode.put( "00", "Primeiro Resultado" );
		rerunResultCode.put( "01", "Segundo resultado" );
		
		// These go into the map already created as technicalRangeCode, so its "01"/"02" entries
		// and these one- or two-character rule codes share a single lookup.
		technicalRangeCode.put( "1", "Current result exceeds 2SD" );
		technicalRangeCode.put( "2", "Current result exceeds 3SD" );
		technicalRangeCode.put( "3", "Current result exceeds 4SD" );
		technicalRangeCode.put( "4", "Last two results exceed 2SD range" );
		technicalRangeCode.put( "5", "2 results out of 3 last results exceed 2SD" );
		technicalRangeCode.put( "6", "Range for a defined period exceeds 4SD" );
		technicalRangeCode.put( "7", "Any 3 results for a defined period exceed 1SD" );
		technicalRangeCode.put( "8", "Any 4 results for a defined period exceed 1SD" );
		technicalRangeCode.put( "9", "Last 10 results higher or lower than mean" );
		technicalRangeCode.put( "10", "Last 7 results trend" );

		flags.add(technicalRangeCode);
		flags.add(normalRangeCode);
		flags.add(errorFlagCode);
		flags.add(rerunResultCode);
	
		flags.add(technicalRangeCode);
		
	}

	protected void trataOrderRecord( String record ) throws Exception {
		// The map of the previous order is saved before it is replaced, because the parser holds
		// only one current order at a time.
		if( exame_atual != null )
			salvaExame( exame_atual );
		exame_atual = new HashMap<String, Object>();
		
		// Full tube code length; for example 2 branch + 6 request + 2 tube digits gives 10.
		int tamTubo = ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao()
				+ ParametrosGerais.getDigitosTuboTubo();
		
		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord( record );
		
		//DADOS DO EQUIPAMENTO
		exame_atual.put( ACTION_CODE, order_fields.get( ASTMStandard.ORDER_FIELD_ACTION_CODE ) );
		exame_atual.put( REPORT_TYPE, order_fields.get( ASTMStandard.ORDER_FIELD_REPORT_TYPE ) );
		
		String instSID = order_fields.get( ASTMStandard.ORDER_FIELD_SYSTEM_SID );
		
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID( instSID ); 
		
		String req_codigo = order_fields.get( ASTMStandard.ORDER_FIELD_SAMPLE_ID );
		
		// limita o código ao tamanho do tubo
		if ( req_codigo != null && req_codigo.length() >= tamTubo )
			req_codigo = req_codigo.substring( 0, tamTubo );
		
		// The label descriptor is looked up from the truncated sample id before the fallback
		// below, so a code taken from the system SID never produces one.
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor( req_codigo );
		
		// Falls back to the sample id inside the instrument's system SID field when the order
		// carries none.
		if( req_codigo == null || req_codigo.equals( "" ) )
			req_codigo = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_ID );
		
		if ( !Funcoes.textoVazio( req_codigo ) && req_codigo.contains( "^" ))
			req_codigo = StringUtil.limpaString(req_codigo, new String [] { "^" });
		
		// Only codes that Long can parse get past this point; a null or non-numeric code throws
		// here, is reported, and clears the current map, so this order's results are ignored.
		try {
			Long.parseLong( req_codigo );
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			
			msg.append ("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			
			equip.fireExcecaoEncontrada(msg.toString());
			
			exame_atual = null;
			return;
			
		}
		
		// preenche o número de requisição com zeros
		req_codigo = Funcoes.preencheZero( req_codigo, tamTubo );
		
		String rack_id  = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_ID );
		String rack_pos = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_POS );
		
		// Joins rack and position as, for example, "R1-3"; with no rack id the position alone
		// (possibly null) is stored, and with no position just the rack id is stored.
		exame_atual.put( "rack_position", rack_id != null ? new StringBuilder( rack_id ).append( rack_pos != null ? "-" + rack_pos: "" ).toString() : rack_pos );
		
		// With a 2/6/2 split, "123456" is padded to "0000123456", giving branch "00", tube "56"
		// and request "001234".
		String fil_codigo = req_codigo.substring( 0, ParametrosGerais.getDigitosTuboFilial() );
		
		String rec_codigo = req_codigo.substring( req_codigo.length() - ParametrosGerais.getDigitosTuboTubo() );
		
		req_codigo = req_codigo.substring( 
				ParametrosGerais.getDigitosTuboFilial(),
				req_codigo.length() - ParametrosGerais.getDigitosTuboTubo() );
		
		equip.parseOrderTestIDField( order_fields.get( ASTMStandard.ORDER_FIELD_TEST_ID ) );
		
		// A decoded label overrides the split codes, and each of its parts is zero-padded to its
		// configured width.
		if( etiqueta != null ) {
			fil_codigo = Funcoes.preencheZero( etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial() );
			req_codigo = Funcoes.preencheZero( etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao() );
			rec_codigo = Funcoes.preencheZero( etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo() );
		}
		
		exame_atual.put( "fil_codigo", fil_codigo );
		exame_atual.put( "req_codigo", req_codigo );
		exame_atual.put( "rec_codigo", rec_codigo );
	}
	
	protected void trataResultRecord( String record ) throws SQLException {
		// The map is null when no order record has arrived yet, when the order's code failed
		// validation, after a "Q" action code, or after a termination record.
		if( exame_atual == null ) return;
		
		String action_code = (String ) exame_atual.get( ACTION_CODE );
		String report_type = (String) exame_atual.get( REPORT_TYPE );
		
		// Action code "Q" discards the whole order, so later results for it are skipped too;
		// report type "X" skips only this record.
		if( action_code != null && action_code.equals( "Q" ) ) {
			exame_atual = null;
			return;
		}
		
		if( report_type != null && report_type.equals( "X" ) )
			return;
		
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord( record );
		
		String result_status = result_fields.get( ASTMStandard.RESULT_FIELD_RESULT_STATUS );
		
		String fil_codigo = (String) exame_atual.get( FIL_CODIGO );
		String req_codigo = (String) exame_atual.get( REQ_CODIGO );
		String resultado = result_fields.get( ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE );
		String rec_codigo = (String) exame_atual.get( REC_CODIGO );
	
		String codigoAlternativo = result_fields.get( ASTMStandard.RESULT_FIELD_TEST_ID );
		
		// The fourth '^'-separated component of the test id is taken as the exam's LIS code.
		String[] emi_alternativo = codigoAlternativo.split( "\\^" );
		codigoAlternativo = "";
		
		if (Funcoes.textoVazio( emi_alternativo[3] )){
			equip.fireExcecaoEncontrada("Não foi possivel identificar o código LIS do exame para requisição "
					+ fil_codigo + " " + req_codigo + " " + rec_codigo);
			return;
		}else{
			codigoAlternativo = emi_alternativo[3];
		}
		
		String int_codigo = equip.getIntCodigo( fil_codigo, req_codigo, rec_codigo, codigoAlternativo );
		
		// These keys are put back for every result because salvaExame removes the internal, exam
		// and material codes after each save.
		exame_atual.put( INT_CODIGO, int_codigo );
		exame_atual.put( FIL_CODIGO, fil_codigo );
		exame_atual.put( REC_CODIGO, rec_codigo );
		exame_atual.put( REQ_CODIGO, req_codigo );
		
		if (int_codigo == null){
			equip.fireExcecaoEncontrada( "Código LIS do exame " + codigoAlternativo + " não encontrado na interface para requisição "
					+ fil_codigo + " " + req_codigo + " " + rec_codigo );
			return;
		}
		 
		ExameMaterial exame = equip.getReqExameLIS( fil_codigo, int_codigo, req_codigo, rec_codigo, codigoAlternativo );
		
		if( exame == null ) {
			equip.fireExcecaoEncontrada( "Código LIS do exame " + codigoAlternativo + " não encontrado para requisição "
					+ fil_codigo + " " + req_codigo + " " + rec_codigo );
			return;
		} else {
			exame_atual.put( EXA_CODIGO, exame.getNomeExame() );
			exame_atual.put( MCO_CODIGO, exame.getCodigoMaterial() );
		}
		
		String exa_codigo = exame.getNomeExame();
		String mco_codigo = exame.getCodigoMaterial();
		// troca o separador decimal por vírgula e completa com zero quando o resultado começa ou termina com vírgula
		resultado = resultado.replaceAll("\\.", ",");
		if(resultado.startsWith(",")){
			resultado = "0"+resultado;
		}
		
		if(resultado.endsWith(",")){
			resultado+="0";
		}
		
		Statement st = Conexao.getStatement();
		
		// The situation is read with a fresh statement, and that statement is also used for any
		// status update made below.
		int sit = equip.getExameSituacao( st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo );
		
		// A status below 3 writes to the first-result column and any other status to the repeat
		// column; the flag check below can switch it.
		String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
	
		// Setando as flags
		String flags = result_fields.get( ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS );
		
		if (flags != null &&!Funcoes.textoVazio( flags )){
			
			String[] listaFlags = flags.split("\\^" );
			
			// At least five components are needed; the first three are looked up in tables 0 to 2,
			// and a code missing from its table adds a null entry to the list.
			if (listaFlags != null && listaFlags.length > 4){
				
				if( !exame_atual.containsKey( "flag" )) {
					exame_atual.put( "flag", new ArrayList<String>() );
				}
				
				((List<String>) exame_atual.get("flag")).add(this.flags.get(0).get(listaFlags[0]));
				((List<String>) exame_atual.get("flag")).add(this.flags.get(1).get(listaFlags[1]));
				((List<String>) exame_atual.get("flag")).add(this.flags.get(2).get(listaFlags[2]));
				
				// A fourth component of "01", listed as the second result in table 3, on an exam
				// at status 2 moves the exam to status 3 and sends the value to the repeat column.
				if (listaFlags[3].equals("01") && sit == 2){
					equip.atualizarSituacaoExame( st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, null, 3 );
					campo = "repeticao_quantitativo";
				}
			}
		}
		// The statement is closed before saving, because salvaExame opens its own two.
		Conexao.fecharStatement( st );

		exame_atual.put( campo, resultado );
		
		try{
			salvaExame( exame_atual );
			// Removing the value and the flags after a successful save keeps them out of the next
			// result of the same order; a failed save is only printed.
			exame_atual.remove( campo );
			exame_atual.remove( "flag" );
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void trataTerminationRecord() throws Exception{
		// Cleared first so the next order record finds nothing to save again, since each result
		// was already saved as it arrived.
		exame_atual = null;
		super.trataTerminationRecord();
	}

	/**
	 * Splits the map: the exam-specific codes and the ASTM action and report entries are removed,
	 * and what remains (codes, rack position, result column, flags) is passed as the data to
	 * write.
	 */
	protected void salvaExame( Map<String, Object> dados ) throws Exception {
		
		String fil_codigo = (String) dados.get( FIL_CODIGO );
		String int_codigo = (String) dados.remove( INT_CODIGO );
		String req_codigo = (String) dados.get( REQ_CODIGO );
		String exa_codigo = (String) dados.remove( EXA_CODIGO );
		String mco_codigo = (String) dados.remove( MCO_CODIGO );
		String rec_codigo = (String) dados.get( REC_CODIGO );
		
		// Flags are read from exame_atual rather than from dados; both calls in this class pass
		// exame_atual, so the two are the same map.
		List<String> flags = (ArrayList) exame_atual.get("flag");
		
		dados.remove( ACTION_CODE );
		dados.remove( REPORT_TYPE );
		
		Statement st  = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		equip.atualizarDadosExame( st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags );
		
		Conexao.fecharStatement( st, st2 );
	}
}
