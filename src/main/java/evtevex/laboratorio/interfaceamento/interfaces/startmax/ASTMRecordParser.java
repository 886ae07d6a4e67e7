package evtevex.laboratorio.interfaceamento.interfaces.startmax;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses ASTM records one at a time into the map of the exam being built. A null map means no exam
 * is open, and result and comment records are ignored until a header or order record opens a new
 * one.
 */
public class ASTMRecordParser {
	
	protected static String FIL_CODIGO = "fil_codigo";
	protected static String INT_CODIGO = "int_codigo";
	protected static String REQ_CODIGO = "req_codigo";
	protected static String REC_CODIGO = "rec_codigo";
	protected static String EXA_CODIGO = "exa_codigo";
	protected static String MCO_CODIGO = "mco_codigo";
	protected static String ACTION_CODE = "action_code";
	protected static String REPORT_TYPE = "report_type";
	protected static String EXA_ALTERNATIVO = "analyte_code";
	public static final String ENDERECO_PORTA = "enderecoPorta";
	
	protected InterfaceASTMListener equip;
	
	
	public ASTMRecordParser(InterfaceASTMListener equip){
		this.equip = equip;
	}

	public ASTMRecordParser(){}
	
	
	/**
	 * Seta o equipamento com o interfaceamento ASTM que terá o
	 * LINK serial ecapsulado por este protocolo.
	 * @param equip
	 */
	public void setInterfaceASTMListener(InterfaceASTMListener equip){
		this.equip = equip;
	}
	
	/**
	 * Funcao responsavel por tratar o registro que for encontrado.
	 * Retorna um map com os campos preenchidos do exame atual.
	 *  
	 * @param record o registro encontrado.
	 * @param exame_atual o exame sendo montado.
	 * @return exame_atual atualizado
	 */
	public Map<String,Object> recordFound(String record, Map<String,Object> exame_atual) throws Exception {
		// Drops the first and last character of the record. A record shorter than two characters
		// throws here.
		record = record.substring(1, record.length()-1);
		
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);
		// Unknown or null record types return the map unchanged.
		if (record_type != null){
			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)){
				exame_atual = trataHeaderRecord(record, exame_atual);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)){
				exame_atual = trataPatientRecord(record, exame_atual);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)){
				exame_atual = trataOrderRecord(record, exame_atual);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)){
				exame_atual = trataResultRecord(record, exame_atual);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)){
				exame_atual = trataCommentRecord(record, exame_atual);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)){
				exame_atual = trataRequestRecord(record, exame_atual);
			} else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)){
				exame_atual = trataTerminationRecord(exame_atual);
			}
		}
		
		return exame_atual;	
	}


	protected Map<String, Object> trataTerminationRecord(
			Map<String, Object> exame_atual) throws Exception {
		
		// With no open exam there is nothing to save.
		if (exame_atual == null){
			return exame_atual;
		}
		
		salvaExame(exame_atual);
		// Returning null closes the exam so that later records cannot write into a map that was
		// already saved.
		exame_atual = null;
		return exame_atual;
	}


	/**
	 * O registro de comentario do padrao ASTM permite que contenha codigos de erro dos
	 * exames. Utilizamos este codigo para permitir que o usuario saiba por qual motivo um
	 * exame nao foi realizado.
	 */
	protected Map<String, Object> trataCommentRecord(String record,
			Map<String, Object> exame_atual) {
		// Comments outside an open exam are dropped.
		if (exame_atual == null){
			return exame_atual;
		}
		
		Map<Integer,String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);
		String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
		String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);
		// Only type "I" comments raise a message, and only when getErroTraduzido returns a text. A
		// missing request code is printed as "null".
		if (type != null && type.equals("I")){
			// exception
			exception = equip.getErroTraduzido(exception);
			if (exception != null){
				String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
				String req_codigo = (String) exame_atual.get(REQ_CODIGO);
				// request e exame.
				// fire exception.
				String exame = exa_codigo != null ? " (" + exa_codigo + ") " : "";
				equip.fireExcecaoEncontrada(req_codigo + exame + " - " + exception);
			}
		}
		
		return exame_atual;
	}


	/**
	 * O registro de Result representa um teste realizado na amostra. 
	 */
	protected Map<String, Object> trataResultRecord(String record,
			Map<String, Object> exame_atual) throws SQLException{
		if (exame_atual == null){
			return exame_atual;
		}
		
		// verifica as flags do order record para decidir se processa ou não
		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		// Action code "Q" or report type "X" discards the whole exam: returning null also ignores
		// its remaining records, and nothing is saved.
		if (action_code != null && action_code.equals("Q")){
			exame_atual = null;
			return exame_atual;
		}
		if (report_type != null && report_type.equals("X")){ // cancelado
			exame_atual = null;
			return exame_atual;
		}
		
		Map<Integer,String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		
		// verifica as flags do result record para decidir se processa ou não
		String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		// Any status other than "F" or "R" discards the exam the same way.
		if (result_status != null && !(result_status.equals("F") || result_status.equals("R"))){
			exame_atual = null;
			return exame_atual;
		}
		
		// verifica o exame e salva o resultado.
		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);
		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
		// Only final results swap dots for commas, e.g. "1.5" becomes "1,5".
		if (result_status.equals("F")){
			// resultado final
			resultado = resultado.replaceAll("\\.",",");
		}
		
		// Leading or trailing commas are completed with zero, e.g. ",5" becomes "0,5" and "5,"
		// becomes "5,0".
		if (resultado.startsWith(",")){
			resultado = "0" + resultado;
		}
		
		if (resultado.endsWith(",")){
			resultado = resultado + "0";
		}
		
		Statement st = Conexao.getStatement();
		int sit;
		try {
			sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		} finally {
			Conexao.fecharStatement(st);
		}
		// se já existe resultado
		String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
		exame_atual.put(campo, resultado);
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		if (flags != null && !flags.equals("")){
			exame_atual.put("flag_alerta", flags);
		}

		return exame_atual;
	}


	/**
	 * O registro de request traz informacoes sobre a requisição do tipo
	 * directed order, ou seja, o equipamento requisitando os exames de uma
	 * faixa de amostras. A resposta fica a cargo do equipamento.
	 */
	protected Map<String, Object> trataRequestRecord(String record,
			Map<String, Object> exame_atual) throws Exception{
		// The instrument's range query is answered through the listener, and the current exam is
		// left untouched.
		Map<Integer,String> comps = ASTMStandard.parseDefaultRequestRecord(record);
		String starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		String ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		String test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
		
		equip.responderRequest(starting_range, ending_range, test_id);
		
		return exame_atual;
	}


	/**
	 * Registro de ordem de exames. Sera responsavel por salvar o exame atual
	 * e instanciar um novo.
	 */
	protected Map<String, Object> trataOrderRecord(String record,
			Map<String, Object> exame_atual) throws Exception {
		
		// An order record starts a new exam, so the previous one is saved first.
		if (exame_atual != null){
			salvaExame(exame_atual);
		}
		// nova instancia para o exame atual.
		exame_atual = new HashMap<String,Object>();
		
		Map<Integer,String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
		
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer,String> sys_sample_id = equip.parseOrderSystemSID(instSID);
		
		String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// The descriptor is read from the raw sample id, before the system id fallback and cleanup
		// below.
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
		
		//se não possuir alguma informação sobre a amostra considera o códigos de sistema
		if (req_codigo == null || req_codigo.equals("")){
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}
		
		
		// remove os separadores de componente (^) do código
		if(!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^")){
			req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
		}
		
		//se o código da amostra não for numérico aborta a inserção dos resultados e informa numa exceção
		try{
			// A non-numeric or null code fires a message and discards the exam.
			Long.parseLong(req_codigo);
		} catch(Exception ex){
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return exame_atual;
		}
		
		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(); 
		// The split below needs at least filial plus tubo digits. With 2, 6 and 2 digits,
		// "0100012301" gives filial "01", requisicao "000123" and tubo "01".
		req_codigo = Funcoes.preencheZero(req_codigo, qtde);
		
		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Rack "R1" with position "5" gives "R1-5". With no rack, only the position (or null) is
		// stored.
		exame_atual.put("rack_position", rack_id != null ? rack_id + (rack_pos!=null ? "-" + rack_pos : "") : rack_pos);
		
		// separando o código da filial e da requisição respectivamente
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo  = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		
		String instTID = order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID);

		// recebe o id do exame. e o nome deste.
		Map<Integer,String> components = equip.parseOrderTestIDField(instTID);
		String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
		
		// Levantando o código LIS
		
		// A recognised label overrides the values taken from the split code.
		if (etiqueta != null){
			fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());			
			req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
			rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
		}
		
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		
		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);
		
		// Se não encontrou o código LIS sai do método aqui
		if (int_codigo == null){
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
			return exame_atual;
		}
		
		ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
		// No matching exam in the request discards the exam.
		if (exame == null){
			equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
			exame_atual = null;
			return exame_atual;
		}
		// The exam name is stored under the exam code key.
		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
		
		return exame_atual;
	}


	/**
	 * o Registro do paciente geralmente nao contem informacoes relevantes. 
	 * Nao sera tratado neste protocolo ASTM.
	 */
	protected Map<String, Object> trataPatientRecord(String record, Map<String, Object> exame_atual)
			throws Exception {
		return exame_atual;
	}


	/**
	 * O registro de cabecalho do arquivo nao sera tratado neste protocolo.
	 * O header contem informacoes nao relevantes para a aplicacao dos 
	 * resultados no LIS. Serao ignoradas.
	 */
	protected Map<String, Object> trataHeaderRecord(String record,
			Map<String, Object> exame_atual) {
		
		// nova instancia para o exame atual.
		exame_atual = new HashMap<String,Object>();
		return exame_atual;
	}
	
	
	/**
	 * Salva o exame em banco. Remove dos dados os campos de identificacao
	 * do exame antes de repassa-los ao equipamento.
	 * */
	protected void salvaExame(Map<String, Object> dados) throws Exception {
		
		// Removes the identification and flag keys from the caller's map, so only result data
		// reaches atualizarDadosExame.
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);
		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		equip.atualizarDadosExame(st, st2,fil_codigo, req_codigo,rec_codigo, exa_codigo, mco_codigo,int_codigo, dados);
		Conexao.fecharStatement(st, st2);
	}
}
