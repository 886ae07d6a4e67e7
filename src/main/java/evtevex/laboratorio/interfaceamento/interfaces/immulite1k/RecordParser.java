/*
 * Reads the instrument's ASTM records and turns them into exam results or host query replies,
 * sharing the inherited exame_atual and a host query flag between record handlers. A result record
 * drops the current exam when its action code is Q, its report type is X or its status is neither
 * F nor R. Otherwise it finds the LIS code if missing, formats the measured value and stores it in
 * the result or repeat field. A request record switches to host query mode. The termination record
 * then either answers the query or saves and clears the pending exam.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite1k;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser{


	//HOST QUERY
	private String starting_range = null;
	private String ending_range = null; 
	private String test_id = null;
	
	/**
	 * Set by a request record and cleared by the next termination record; while true, termination
	 * replies to the query instead of saving exame_atual.
	 */
	private boolean modoHostQuery = false;

	@Override
	protected void trataResultRecord(String record) throws SQLException {
		
		//se não tiver um exame_atual válido, ignora o registro
		if ( exame_atual == null )
			return;
		
		//pega o action code
		String action_code = (String) exame_atual.get( ACTION_CODE );
		
		//pega o report type
		String report_type = (String) exame_atual.get( REPORT_TYPE );
		
		//se o action code for Q (query)
		if ( action_code != null && action_code.equals(equip.ACTION_CODE_Q) ){
			//cancela o import do exame
			exame_atual = null;
			return;
		}
		
		// (X = CANCELAR)
		if ( report_type != null && report_type.equals(equip.REPORT_TYPE_X) ){
			//cancela o import do exame
			exame_atual = null;
			return;
		}
		
		//valida o result record
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord( record );
		String result_status = result_fields.get( ASTMStandard.RESULT_FIELD_RESULT_STATUS );
		// A null status is accepted like F or R; any other status, for example P, discards the
		// exam.
		if (result_status != null && (!result_status.equals( equip.RESULT_STATUS_F ) && !result_status.equals( equip.RESULT_STATUS_R )))
			//cancela o import do exame
			exame_atual = null;
		else{
			String fil_codigo = (String) exame_atual.get(  FIL_CODIGO );
			String int_codigo = (String) exame_atual.get(  INT_CODIGO );
			String req_codigo = (String) exame_atual.get(  REQ_CODIGO );
			String exa_codigo = (String) exame_atual.get(  EXA_CODIGO );
			String mco_codigo = (String) exame_atual.get(  MCO_CODIGO );
			String rec_codigo = (String) exame_atual.get(  REC_CODIGO );
			String resultado  = result_fields.get(  ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE );
			//se não tiver código LIS
			if (int_codigo == null){
				// Every caret is stripped from the test id, so "^^^ABC" becomes "ABC" before the
				// lookup.
				String emi_alternativo = result_fields.get(  ASTMStandard.RESULT_FIELD_TEST_ID );
				if(emi_alternativo.contains("^")) {
					emi_alternativo = emi_alternativo.replaceAll("[\\^]", "");
				}
				int_codigo = equip.getIntCodigo( fil_codigo, req_codigo, rec_codigo, emi_alternativo);
				//se não existir na interface, dispara uma exceção
				if ( int_codigo == null ){
					// exame_atual is kept, so the termination record can still save the exam
					// without this result.
					equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " "  + req_codigo + " " + rec_codigo );
					return;
				}
			}
			
			// With no measured value the exam stays pending and no result field is written.
			if (resultado == null || resultado.isEmpty())
				return;
			//resultado final: troca o ponto decimal por vírgula
			if (equip.RESULT_STATUS_F.equals( result_status )){
				// Only final results get a decimal comma, so "1.5" becomes "1,5"; the padding
				// below turns ",5" into "0,5" and "5," into "5,0".
				resultado = resultado.replaceAll("\\.", ",");
			}
			if (resultado.startsWith(",")){
				resultado = '0' + resultado;
			}
			if (resultado.endsWith(",")){
				resultado = resultado + '0';
			}
			String flag = result_fields.get(  ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS );
			// A "<" flag with value "0,1" gives "< 0,1"; a value that already starts with a sign
			// is left as is.
			if (flag != null && (flag.equals( "<" ) || flag.equals( ">" ))) {
				if(!resultado.startsWith("<") && !resultado.startsWith(">")) {
					resultado = flag + " " + resultado;
				}
			}
				
			// The statement is closed right after the situation lookup; a situation below 3 writes
			// resultado_quantitativo, while 3 or more writes repeticao_quantitativo.
			Statement st = Conexao.getStatement();
			int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
			Conexao.fecharStatement(st);
			String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
			if (!Funcoes.textoVazio( resultado ))
				exame_atual.put( campo, resultado );
		}		
	}

	
	/**
	 * REQUEST RECORD
	 */
	@Override
	protected void trataRequestRecord(String record) throws Exception {
		Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
		// The range and test id are held until the termination record, which passes them on in the
		// reply.
		starting_range = comps.get( ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID );
		ending_range   = comps.get( ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID );
		test_id        = comps.get( ASTMStandard.REQUEST_FIELD_TEST_ID );
		modoHostQuery = true;
	}
	
	@Override
	protected void trataTerminationRecord() throws Exception {
		if (modoHostQuery){
			equip.responderRequest(starting_range, ending_range, test_id);
			modoHostQuery = false;
		}else{		
			if ( exame_atual == null )
				return;
			// Clearing after saving keeps a later termination record from saving the same exam
			// twice.
			salvaExame( exame_atual );
			exame_atual = null;
		}
	}

}
