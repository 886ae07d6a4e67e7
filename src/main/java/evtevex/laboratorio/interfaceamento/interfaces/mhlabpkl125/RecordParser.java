/*
 * Reads ASTM records sent by the instrument and stores each result against a requisition tube.
 * recordFound first drops a leading digit and the last character, then sends the record to a
 * handler for its type. exame_atual is the state shared between handlers. An order record saves
 * the previous map and starts a new one holding branch, requisition, tube and rack codes. Result
 * records add exam, material and value to that map and save it once per test code. Setting
 * exame_atual to null makes every result up to the next order record be ignored. Request records
 * are answered through the equipment object.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125;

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

public class RecordParser extends ASTMRecordParser {

	@Override
	public void recordFound(String record) throws Exception {
		// Se o record começa com um dígito, remove o primeiro e o último caractere
		if (Funcoes.isNumeric(String.valueOf(record.charAt(0)))) {
			// For example, "3R|1|...X" becomes "R|1|...".
			record = record.substring(1, record.length()-1);
		}		
		
		// A null type or one not listed below is silently ignored.
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);
		
		if (record_type != null) {
			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {	// Inicio
				this.trataHeaderRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
				this.trataPatientRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
				this.trataOrderRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
				this.trataResultRecord(record);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
				this.trataCommentRecord(record);				
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
				this.trataRequestRecord(record);				
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
				this.trataTerminationRecord();				
			}
		}
	}
	
	@Override
	protected void trataRequestRecord(String record) throws Exception {
		// The range and test ids are passed unchanged to the equipment, which builds the reply.
		Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
		
		String starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		String ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		String test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
		
		this.equip.responderRequest(starting_range, ending_range, test_id);
	}	
	
	@Override
	protected void trataOrderRecord(String record) throws Exception {
		// The previous order's map is saved before it is replaced.
		if (this.exame_atual != null) {
			this.salvaExame(this.exame_atual);
		}
		
		this.exame_atual = new HashMap<>();
		
		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
		
		this.exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		this.exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE)); 
			
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = this.equip.parseOrderSystemSID(instSID);
		
		// Components split on ^: [0] is the requisition code, [2] the rack id and [3] the rack
		// position. When [0] is empty, the code is taken from the system SID instead.
		String[] specimenID = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID).split("\\^");
		String req_codigo = specimenID[0];
		if (req_codigo == null || req_codigo.equals("")) {
			// Pega a requisicao do parametro SID interno
			req_codigo = sys_sample_id.get(this.equip.ORDER_SYS_SAMPLE_ID);
		}		
		
		// A code that is not a number is reported, and exame_atual is cleared so this order's
		// results are skipped.
		try {
			Long.parseLong(req_codigo);					
		} catch(Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);				
				
			this.equip.fireExcecaoEncontrada(msg.toString());
			this.exame_atual = null;
			return;
		}

		
		// Completa com zeros até o tamanho total do código do tubo
		int qtde = ParametrosGerais.getDigitosTuboFilial() 
				   + ParametrosGerais.getDigitosTuboRequisicao()
				   + ParametrosGerais.getDigitosTuboTubo();
		
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);
		
		String rack_id = "";
		String rack_pos = "";
		// Rack data is only read when at least four components exist.
		if (specimenID.length > 3) { // This means there IS a rackID
			rack_id = specimenID[2];
			rack_pos = specimenID[3];
		}
		// A rack id "R1" and position "4" give "R1-4". Without a rack id, only the position is
		// stored, or "" when there is none.
		this.exame_atual.put("rack_position", !Funcoes.textoVazio(rack_id)
											  ? new StringBuilder(rack_id).append(!Funcoes.textoVazio(rack_pos) ? "-"+rack_pos : "").toString()
											  : rack_pos);
		
		// With 2, 6 and 2 digits, "0100012345" splits into branch "01", tube "45" and requisition
		// "000123".
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		this.exame_atual.put(FIL_CODIGO, fil_codigo);
		this.exame_atual.put(REC_CODIGO, rec_codigo);
		this.exame_atual.put(REQ_CODIGO, req_codigo);		
	}

	@Override
	protected void trataResultRecord(String record) throws SQLException {
		// Exame de requisição não encontrado. Não salva
		if (this.exame_atual == null)	return;
		
		// An order with action code Q or report type X is dropped as a whole, not just this
		// record.
		String action_code = (String)this.exame_atual.get(ACTION_CODE);
		String report_type = (String)this.exame_atual.get(REPORT_TYPE);
		
		if (action_code != null && action_code.equals("Q")) {
			this.exame_atual = null;
			return;
		}
		
		if (report_type  != null && report_type.equals("X")) {
			this.exame_atual = null;
			return;			
		}
		
		// Pega as variaveis do resultado
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		
		// When the status is empty or "N", the field that follows it is used instead.
		String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		if (result_status != null) {
			if (!Funcoes.textoVazio(result_status)) {
				if (result_status.equals("N"))
					result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS+1);
			} else {
				result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS+1);
			}
		}
		
		// Only F, C and R statuses go on to be saved, and a null status is let through too.
		if (result_status != null && 
			!result_status.equals("F") && 
			!result_status.equals("C") &&
			!result_status.equals("R")) {
			
			this.exame_atual = null;
			return;
		}
		
		String fil_codigo = (String)this.exame_atual.get(FIL_CODIGO);
		String req_codigo = (String)this.exame_atual.get(REQ_CODIGO);
		String rec_codigo = (String)this.exame_atual.get(REC_CODIGO);
		// Per-test keys are cleared so that values from an earlier result record of the same order
		// are not saved again with this one.
		this.exame_atual.remove(INT_CODIGO);
		this.exame_atual.remove(EXA_CODIGO);
		this.exame_atual.remove(MCO_CODIGO);
		this.exame_atual.remove("resultado_quantitativo");
		this.exame_atual.remove("repeticao_quantitativo");
		this.exame_atual.remove("flag_alerta");
		
		// Alternative codes sit at components 3, 6, 9 and so on. "^^^GLU^^^URE" splits into ["",
		// "", "", "GLU", "", "", "URE"], which gives GLU and URE.
		String[] alternativos = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID).split("\\^");
		for (int i = 3; i < alternativos.length; i += 3) {
			String emi_alternativo = alternativos[i];
			
			String int_codigo = this.equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
			// A missing code is reported and the method returns, so the remaining test codes of
			// this record are not saved. exame_atual is left as it is.
			if (int_codigo == null) {
				this.equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado na interface para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
				return;
			}					
			
			// Obtém o exame da requisição a partir do código alternativo do equipamento
			ExameMaterial exame = this.equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
			if (exame == null) {
				this.equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
				return;
			}
			
			this.exame_atual.put(INT_CODIGO, int_codigo);
			this.exame_atual.put(EXA_CODIGO, exame.getNomeExame());
			this.exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
			
			// Pega o resultado do exame
			String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

			// Troca o . para decimal do interfaceamento pela virgula
			if (result_status.equals("F") || 
				result_status.equals("C") || 
				result_status.equals("R"))
			{
				// "1.5" becomes "1,5". The two checks below then turn ",5" into "0,5" and "5,"
				// into "5,0".
				resultado = resultado.replaceAll("\\.", ",");
			}

			// Se o número começa com vírgula, transforma em decimal: [0,10]
			if (resultado.startsWith(","))
				resultado = "0" + resultado;

			if (resultado.endsWith(","))
				resultado = resultado + "0";
			
			Statement st = Conexao.getStatement();
			
			// A situation below 3 writes the value to the first-result field, and anything else
			// writes it to the repeat field. The statement is closed right after the query.
			int sit = this.equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
			Conexao.fecharStatement(st);
			String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
			
			this.exame_atual.put(campo, resultado);
			String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
			if (flags != null && !flags.equals("")) {
				this.exame_atual.put("flag_alerta", flags);
			}		
			
			// A failed save is only logged, and the loop goes on to the next test code.
			try {
				this.salvaExame(this.exame_atual);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Selectra Flexor: RecordParser trataResultRecord");
			}
		}
	}

	/**
	 * The exam, material and interface codes, along with the action and report markers, are taken
	 * out of dados. What is left (codes, rack position, result and flag) is handed as the field
	 * map to atualizarDadosExame. The two statements are closed only after the update returns.
	 */
	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		String fil_codigo = (String)dados.get(FIL_CODIGO);
		String req_codigo = (String)dados.get(REQ_CODIGO);
		String rec_codigo = (String)dados.get(REC_CODIGO);
		
		String int_codigo = (String)dados.remove(INT_CODIGO);
		String exa_codigo = (String)dados.remove(EXA_CODIGO);
		String mco_codigo = (String)dados.remove(MCO_CODIGO);
		
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);
			
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		this.equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
		
		Conexao.fecharStatement(st, st2);
	}
}
