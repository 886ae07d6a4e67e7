/*
 * Parses ASTM records from the analyser and turns result records into saved exam results.
 * recordFound strips the record, finds its type and dispatches. An order record saves any pending
 * exam and fills a map with branch, requisition and tube codes. Each following result record
 * resolves the LIS codes, stores the value in the first or repeat quantitative field and saves it
 * at once. The caller carries the same map between calls, so an order must arrive before its
 * results, and a null map makes result records do nothing until the next order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.erbaxl200;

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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
	private static final String REPETICAO = "repeticao";
	LinkedList<Map<String, String>> flags = new LinkedList<Map<String, String>>();
	
	/**
	 * Synchronized, so only one thread at a time runs a record through this parser instance; the
	 * work is done in recFound.
	 */
	public synchronized Map<String, Object> recordFound(String record, Map<String, Object> exame_atual) throws Exception {
		return recFound(record, exame_atual);
    }
	
	public Map<String, Object> recFound(String record, Map<String, Object> exame_atual) throws Exception {
		String record_type;
		int pos = 0;
		// A leading digit, such as an ASTM frame number, is skipped and the final character is
		// always dropped; e.g. "2R|1|^^^GLU|5.2|X" becomes "R|1|^^^GLU|5.2|". An empty record
		// makes charAt throw.
		if (Funcoes.isNumeric(String.valueOf(record.charAt(0)))) pos = 1;
		record = record.substring(pos, record.length() - 1);//Fica apenas a informacao contida no record
		record_type = ASTMStandard.getRecordTypeIdentifier(record);
		// An unrecognised type returns null, which replaces the caller's map.
		if (null != record_type) {
			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)){
				trataHeaderRecord(record);
			}else{
				if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)){
					trataPatientRecord(record);
				}else{
					if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)){
						exame_atual = trataOrderRecord(record,exame_atual);
					}else{
						if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)){
							exame_atual = trataResultRecord(record,exame_atual);
						}else{
							if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)){
								trataCommentRecord(record);
							}else{
								if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)){
									trataRequestRecord(record);
								}else{
									if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)){
										trataTerminationRecord();
									}
								}
							}
						}
					}
				}
			}
			// Header, patient, comment, request and termination records return the map unchanged;
			// only order and result records can replace it.
			return exame_atual;
		}
		return null;
	}

	
	/**
	 * Trata o record de Resultado, inclusive verificando o status do mesmo
	*/
	protected Map<String, Object> trataResultRecord(String record, Map<String, Object> exame_atual) throws SQLException {
		// Without a prior accepted order there are no branch, requisition or tube codes, so the
		// result is dropped.
		if(exame_atual == null) return null;
		String fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo, resultado;
		String exa_codigo, mco_codigo;
		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		
		//Ignora pedidos com action code Q
		if(null != action_code && action_code.equals("Q")) return exame_atual;
		//verifica o status do pedido
		if(null != report_type && report_type.equals("X")) return exame_atual;
		
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		
		//Verifica o status do exame
		String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		// Only status F or R passes, and so does a missing status; any other status returns
		// without saving.
		if(null != result_status && !result_status.equals("F") && !result_status.equals("R")) return exame_atual;
		
		fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		req_codigo = (String) exame_atual.get(REQ_CODIGO);
		exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		rec_codigo = (String) exame_atual.get(REC_CODIGO);
		resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		
		
		// Decimal points become commas only for status F, so an R value keeps its points; e.g.
		// "5.2" becomes "5,2".
		if ("F".equals(result_status) && null != resultado) {
			resultado = resultado.replaceAll("\\.", ",");
		}
		
		// A bare leading or trailing comma is padded with a zero: ",5" becomes "0,5" and "5,"
		// becomes "5,0".
		if (null != resultado && resultado.startsWith(",")) {
			resultado = "0" + resultado;
		}
		
		if (null != resultado && resultado.endsWith(",")) {
			resultado = resultado + "0"; 
		}
			 
		//Pega o código do exame como código de emissão alternativo
		emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
		// A missing test ID field makes contains throw. A test ID with caret separators goes
		// through StringUtil.limpaString with the caret as its only target.
		if (emi_alternativo.contains("^")) {
			emi_alternativo = StringUtil.limpaString(emi_alternativo,
						new String[] { "^" });
		}	
		
		//Pega o codigo de interfaceamento do exame
		int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
		if (null == int_codigo) {
			equip.fireExcecaoEncontrada("C\u00f3digo LIS do exame " + emi_alternativo +
										" n\u00e3o encontrado na interface para requisi\u00e7\u00e3o " + 
										fil_codigo + " " + req_codigo + " " + rec_codigo);
			return exame_atual;
		}
		
		//Pega o exa e mco para o exame
		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
		if (null == exame) {
			equip.fireExcecaoEncontrada("C\u00f3digo LIS do exame " + emi_alternativo +
					" n\u00e3o encontrado para requisi\u00e7\u00e3o " + fil_codigo + " " + req_codigo + " " + rec_codigo);
			return exame_atual;
		}
		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
		
		// The statement is closed in the finally block even if the situation lookup throws.
		Statement st = Conexao.getStatement();
		int sit;
		try {
			sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame_atual.get(EXA_CODIGO).toString(), exame_atual.get(MCO_CODIGO).toString(), rec_codigo);
		} finally {
			Conexao.fecharStatement(st);
		}
		// A situation below 3 fills the first quantitative field and any other value fills the
		// repeat field; e.g. sit 1 gives resultado_quantitativo and sit 3 gives
		// repeticao_quantitativo. These are the Quanti and R.Quanti columns of the results tab.
		String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
		exame_atual.put(campo, resultado);
		//Verifica se existe algum flag(alerta) relacionado a exame
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// Put before the save, so the flag is saved with this result and removed afterwards.
		if (null != flags && !flags.equals("")) {
			exame_atual.put("flag_alerta", flags);
		}
		
		// salvaExame removes the codes from the map, so branch, requisition and tube are read
		// beforehand and put back afterwards. This lets later results of the same order reuse
		// them. The value and flag are then removed so they do not carry into the next result.
		if (null != exame_atual) {
		//Salva o item atual, mantendo filial, requisição e tubo para os próximos resultados
			try{
				String filial = (String) exame_atual.get(FIL_CODIGO);
				String requisicao = (String) exame_atual.get(REQ_CODIGO);
				String tubo = (String) exame_atual.get(REC_CODIGO);
				salvaExame(exame_atual);
				exame_atual.put(FIL_CODIGO, filial);
				exame_atual.put(REQ_CODIGO, requisicao);
				exame_atual.put(REC_CODIGO, tubo);
				exame_atual.remove(campo);
				exame_atual.remove("flag_alerta");
			}catch(Exception e){
				StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
				msg.append("\n").append("Erro ao receber resultado ");
				msg.append("\n").append(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo);
				msg.append("\n").append(record);
				ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
			}
		}
		return exame_atual;
	}

	/**
	 * Trata o record de Pedido de Exame, inclusive salvando o Exame anterior (caso exista),
	 * pegando o ordem_action, ordem_report_type e ordem_system_sid (rack_id, rack_pos) e
	 * separando filial, requisição e tubo do código da amostra.
	 */
	protected Map<String, Object> trataOrderRecord(String record, Map<String, Object> exame_atual) throws Exception {
		// A non-empty map left from the previous order goes to salvaExame before it is reused; it
		// still holds that order's carried codes and rack position.
		if ((null != exame_atual) && (!exame_atual.isEmpty())) salvaExame(exame_atual);
		// A null map, e.g. after a rejected order or on the first record, is replaced by a new
		// one.
		if (null == exame_atual) exame_atual = new HashMap<String, Object>();
		// Parseia o record, pegando os campos mais utilizados.
		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
		
		exame_atual.put(ACTION_CODE,order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE,order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
		
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
		String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// The label descriptor is taken from the raw sample ID before any fallback or caret
		// cleanup. When it is not null, its branch, requisition and tube replace the split values
		// below.
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
		if ((null == req_codigo) || (req_codigo.equals(""))) {
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID); 
			// Em alguns aparelhos o código pode vir como o código do sistema também.
		}
		if((!Funcoes.textoVazio(req_codigo)) && (req_codigo.contains("^"))){
			req_codigo = StringUtil.limpaString(req_codigo, new String[] { "^" });
		}
		// The code must parse as a long. Otherwise, including when it is null, an exception is
		// reported and null is returned, so the following result records are ignored until the
		// next order.
		try {
			Long.parseLong(req_codigo);
		}catch (Exception ex ){
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return exame_atual;
		}
		// preencheZero gets the total of the three configured digit counts. The split below takes
		// branch and tube digits from the two ends of the code, so its length must be at least
		// their sum.
		int qtde = ParametrosGerais.getDigitosTuboFilial();
		qtde += ParametrosGerais.getDigitosTuboRequisicao();
		qtde += ParametrosGerais.getDigitosTuboTubo();
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);

		// Outros campos do system SID podem ser obtidos pelo Map
		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// The rack ID and position are joined with a hyphen, e.g. "12" and "3" give "12-3". With
		// no rack ID the value is just the position, which may be null.
		exame_atual.put("rack_position",((rack_id != null) ? new StringBuilder(rack_id).append(((rack_pos != null) ? "-" + rack_pos : "")).toString() : rack_pos));

		// Separa filial, requisição e tubo do código da amostra
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), (req_codigo.length() - ParametrosGerais.getDigitosTuboTubo()));
		equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
		
		// Label values are padded to the same per-part digit counts, so they match the layout of
		// the split values.
		if (null != etiqueta) {
			fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
			rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
		}
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
		return exame_atual;
	}

	/**Salva dados do exame
	*/
	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		// Removing the codes and the action and report types leaves in dados only the other
		// fields, such as the quantitative value, flag or rack position. atualizarDadosExame
		// receives these next to the codes.
		String fil_codigo, int_codigo, req_codigo, rec_codigo;
		String exa_codigo, mco_codigo;

		Statement st, st2;
		fil_codigo = (String) dados.remove(FIL_CODIGO);
		int_codigo = (String) dados.remove(INT_CODIGO);
		req_codigo = (String) dados.remove(REQ_CODIGO);
		exa_codigo = (String) dados.remove(EXA_CODIGO);
		mco_codigo = (String) dados.remove(MCO_CODIGO);
		rec_codigo = (String) dados.remove(REC_CODIGO);
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);
		
		// Two statements are opened for atualizarDadosExame and closed together after it returns.
		st = Conexao.getStatement();
		st2 = Conexao.getStatement();
		equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
		Conexao.fecharStatement(st, st2);
	}
}
