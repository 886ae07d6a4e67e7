/*
 * Handles the result, request and termination records of an ASTM session for one analyser link,
 * adding its own rules on top of ASTMRecordParser. A result record puts a formatted value into the
 * exam held in the inherited exame_atual. A request record switches the parser into host-query
 * mode and stores the range and test asked for. The termination record then either answers that
 * query through the listener or saves the collected exam. modoHostQuery is the state shared
 * between the request and termination handlers, so a request must arrive before its termination
 * for the query to be answered.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite2k;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
	/**
	 * Sample range and test asked for by the last request record; they are passed unchanged to
	 * responderRequest at termination.
	 */
	private String starting_range = null;
	private String ending_range = null;
	private String test_id = null;
	/**
	 * Set by a request record and cleared once the termination answers it; while it is true, the
	 * termination skips saving any exam.
	 */
	private boolean modoHostQuery = false;
	/**
	 * When true, a result for an exam already in situation 2 is stored as a repetition instead of
	 * being rejected.
	 */
	private boolean receberResultadosRepetidosPeloEquipamento = false;
	
	public RecordParser(InterfaceListener interfaceListener) {
		super.setInterfaceASTMListener(interfaceListener);
		
		// Read once at construction; if equip is not an InterfaceListener, repeats stay off.
		receberResultadosRepetidosPeloEquipamento = 
			equip instanceof InterfaceListener && 
			((InterfaceListener) equip).isReceberResultadosRepetidosPeloEquipamento();
	}
	
	@Override
	protected void trataResultRecord(String record) throws SQLException {
		// With no exam context there is nothing to attach the value to, so the record is ignored.
		if (exame_atual == null) {
			return;
		}

		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		
		// Query orders (action code Q) have no result to keep; clearing exame_atual also stops the
		// termination record from saving the exam.
		if (action_code != null && action_code.equals("Q")) {
			exame_atual = null;
			return;
		}
		
		// Report type X is dropped the same way as a query order.
		if (report_type != null && report_type.equals("X")) {
			exame_atual = null;
			return;
		}
		
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		
		// Only the first result of an order is used, and later sequence numbers are skipped
		// without clearing the exam. A blank or non-numeric sequence makes parseInt throw.
		int sequence = Integer.parseInt(result_fields.get(ASTMStandard.RESULT_FIELD_SEQUENCE_ID));
		
		if (sequence > 1) {
			return;
		}
		
		String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		
		// A status other than F, R or C drops the whole exam; a missing status is accepted.
		if (result_status != null && 
				(
				! ( result_status.equals("F") ||
				result_status.equals("R") ||
				result_status.equals("C") )
				)
		) {
			exame_atual = null;
			return;
		}
		
		String fil_codigo	= (String) exame_atual.get(FIL_CODIGO);
		String int_codigo	= (String) exame_atual.get(INT_CODIGO);
		String req_codigo	= (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo	= (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo	= (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo	= (String) exame_atual.get(REC_CODIGO);
		String resultado    = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		
		// The decimal point becomes a comma, so 12.5 is stored as 12,5.
		resultado = resultado.replaceAll("\\.", ",");
		
		String flag = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

		// A < or > flag is prefixed when the value lacks it: value 0,5 with flag < becomes < 0,5.
		if (flag != null && (flag.equals("<") || flag.equals(">"))) {
			
			if (!resultado.startsWith("<") &&  !resultado.startsWith(">")) {
				resultado = flag + " " + resultado;
			}
		}
						
		String campoQuanti = "resultado_quantitativo";
		String campoQuali = "resultado_qualitativo";

		if (int_codigo == null) {
			
			// Without an interface code from the order, the code is looked up by the result's test
			// id with every ^ removed, so ^^^TSH gives TSH. A failed lookup is reported and the
			// result dropped.
			String emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
			
			if(emi_alternativo.contains("^")) {
				emi_alternativo = emi_alternativo.replaceAll("[\\^]", "");
			}
			
			int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
			if (int_codigo == null) {
				equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + 
						" não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
				return;
			}
		}
				
		Statement st = Conexao.getStatement();
		int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

		// && binds before ||, so situation 3 is always redirected and situation 2 only when
		// repeats are accepted. Both go to the repetition column and mark the exam situation 3.
		if (receberResultadosRepetidosPeloEquipamento && sit == 2 || sit == 3) {
			campoQuanti	= "repeticao_quantitativo";
			campoQuali	= "repeticao_qualitativo";
			
			equip.atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, null, 3);
		}
		Conexao.fecharStatement(st);

		// Ready exams (2, unless repeats are accepted), repeated exams (4) and validated exams (7)
		// are reported and left unchanged.
		if ((!receberResultadosRepetidosPeloEquipamento && sit == 2) || 
				sit == 7 || 
				sit == 4) {
			
			equip.fireExcecaoEncontrada(String.format("Interfaceamento do exame %s para requisição %s %s %s com situação %s ", 
					exa_codigo, fil_codigo, req_codigo, rec_codigo, 
					sit == 2 ? "pronto " : (sit == 4 ? " já repetido " : "validado ") ));
			return;
		}
		
		// The value stays in the exam map under the chosen column until salvaExame writes it at
		// termination.
		exame_atual.put(campoQuanti, resultado);
	}
	
	@Override
	protected void trataRequestRecord(String record) throws Exception {
		Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);

		// The request is only recorded here; the answer is sent when the termination record
		// arrives.
		starting_range	= comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		ending_range	= comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		test_id			= comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
		
		modoHostQuery = true;
	}

	@Override
	protected void trataTerminationRecord() throws Exception {
		// Host-query mode answers the stored request and returns to normal mode. Otherwise the
		// exam built from result records is saved and then cleared, so a second termination saves
		// nothing.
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
}
