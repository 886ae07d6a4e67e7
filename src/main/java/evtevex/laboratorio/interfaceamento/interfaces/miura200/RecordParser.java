/*
 * Turns ASTM records from the Miura 200 into result maps and saves them. A header record empties
 * the listener's send worklist. An order record saves any pending exam, then splits the sample id
 * into filial, request and tube codes. Each result record looks up the interface code and the LIS
 * exam, then rounds the value. It saves the value as a first result or as a repeat, depending on
 * the exam's current situation. The state shared across records is exame_atual; setting it to null
 * skips the rest of an order, and a termination record discards it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Processa os registros recebidos referentes aos resultados dos exames.
 * @see InterfaceListener
 */

public class RecordParser extends ASTMRecordParser	{
	
	@Override
	protected void trataHeaderRecord(String mensagem) {
		// The base handling runs first, then the worklist is emptied for the new transmission.
		super.trataHeaderRecord(mensagem);
		((InterfaceListener) equip).limparWorklistEnvio();
	}
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void trataOrderRecord(String mensagem) throws Exception {
		// The exam of the previous order is saved first if it still holds an interface code.
		if (exame_atual != null && exame_atual.get(INT_CODIGO) != null) {	
			salvaExame(exame_atual);
		}
		exame_atual = new HashMap();
		Map order_fields = ASTMStandard.parseDefaultOrderRecord(mensagem);				
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
		
		String instSID = (String) order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map sys_sample_id = equip.parseOrderSystemSID(instSID);
		
		String req_codigo = (String) order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// An empty specimen id falls back to the sample id parsed from the instrument's system SID
		// field.
		if (req_codigo == null || req_codigo.equals("")) {
			req_codigo = (String) sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}
		
		try {
			// Ids that Long.parseLong rejects, including null, raise an exception message and drop
			// the results of this order.
			Long.parseLong(req_codigo);
		} catch (Exception ex) {		
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());			
			exame_atual = null;
			return;	
		}
	
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();		
		// The id is padded with zeros to qtde so the substrings below fit. With 2, 6 and 2 digits,
		// qtde is 10: characters 0-1 are filial, 2-7 request and 8-9 tube.
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);
		
		String rack_id = (String) sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = (String) sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);	
		// The rack position becomes "id-pos", just the id, or just the position (which may be
		// null).
		exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-"+rack_pos : "").toString() : rack_pos);
			
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());	
		
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void trataResultRecord(String record) throws SQLException {
		// Results are ignored when the order was rejected, skipped or ended.
		if(exame_atual == null) {
			return;
		}
		String action_code = (String)exame_atual.get(ACTION_CODE);
		String report_type = (String)exame_atual.get(REPORT_TYPE);
		// Orders with action code Q or report type X yield no results and end the order.
		if(action_code != null && action_code.equals("Q") ){
			exame_atual = null;
			return;
		}
			
		if(report_type != null && report_type.equals("X") ){
			exame_atual = null;
			return;
		}
		Map result_fields = ASTMStandard.parseDefaultResultRecord(record);
		Map components = equip.parseOrderTestIDField((String) result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
		String emi_alternativo = (String) components.get(equip.TEST_ITEM_NUMBER);
		
		String fil_codigo = exame_atual.get(FIL_CODIGO).toString();
		String rec_codigo = exame_atual.get(REC_CODIGO).toString();
		String req_codigo = exame_atual.get(REQ_CODIGO).toString();			
		
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo); 
		if(int_codigo == null) { //código alternativo fora do interfaceamento do exame/material: busca a interface pelo código alternativo
			int_codigo = BDUtil.getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		} 
		
		if(int_codigo == null) {
			equip.fireExcecaoEncontrada("Código do interfaceamento do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo+" não localizado.");
			exame_atual = null;
			return;
		} 
		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
		// The interface code is stored before the LIS lookup, though a failed lookup discards the
		// map anyway.
		exame_atual.put(INT_CODIGO, int_codigo);
		if(exame == null) {
			equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);						
			exame_atual = null;
			return;
		}
		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
		String exa_codigo = exame.getNomeExame();
		String mco_codigo = exame.getCodigoMaterial();
		String result_status = (String) result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		// Only status F, status R or no status goes on. Any other status nulls exame_atual, which
		// also drops the later results of the order.
		if(result_status != null && !result_status.equals("F") && !result_status.equals("R") ){
			exame_atual = null;
			return;
		}
		
		String resultado = (String) result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		// An empty value removes the interface code, so the next order record will not save this
		// exam. Later results of the same order are still processed.
		if (resultado == null || resultado.equals("")) {
			exame_atual.remove(INT_CODIGO);
			return;
		}
		// Bare decimals are completed before rounding: ".5" becomes "0.5" and "12." becomes
		// "12.0".
		if(resultado.startsWith(".")) {
			resultado = "0"+resultado;
		}
		if(resultado.endsWith(".")) {
			resultado = resultado+"0";
		}
		resultado = equip.arrendondaValor(resultado, fil_codigo, exa_codigo, mco_codigo, int_codigo);
		if("F".equals(result_status)){ //resultado final é gravado com vírgula decimal
			resultado = resultado.replaceAll("\\.", ",");
		}		
		Statement st = Conexao.getStatement();
		// A situation below 3 stores the value as the first result, otherwise as a repeat.
		int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);
		String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
		exame_atual.put(campo, resultado);		

		String flags = (String)result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		if (flags != null && !flags.equals("")) {
			exame_atual.put("flag_alerta", flags);
		}	
		
		if(exame_atual != null) {
			try {				
				// The codes are read before saving and put back afterwards, and the value and flag
				// are removed. The next result record of the same order then starts from the same
				// codes, with no leftover value or flag.
				String filial = (String) exame_atual.get(FIL_CODIGO);
				String requisicao = (String) exame_atual.get(REQ_CODIGO);
				String tubo = (String) exame_atual.get(REC_CODIGO);				
				salvaExame(exame_atual);					
				exame_atual.put(FIL_CODIGO, filial);
				exame_atual.put(REQ_CODIGO, requisicao);
				exame_atual.put(REC_CODIGO, tubo);
			    exame_atual.remove(campo);			
			    exame_atual.remove("flag_alerta");
			} catch (Exception e) {
				// A save failure is shown to the user and parsing goes on.
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		}
		
		
	}

	@Override
	protected void trataTerminationRecord() throws Exception {
		// Discarding the map here means an exam still holding an interface code is not saved by a
		// later order record.
		exame_atual = null;
	}
}
