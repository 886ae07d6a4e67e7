/*
 * Turns a stream of framed ASTM records into per-exam maps and hands each finished map to an
 * InterfaceASTMListener to be stored. recordFound drops the first and last character of each
 * record, reads its type and passes it to a handler that takes the exam in progress and returns
 * it. The caller must pass that returned map back on the next call; null means no exam is open. A
 * header starts an empty map. An order record saves any pending exam and fills a new map with
 * sample and exam codes. Result records add the value and flags, and a termination record saves
 * the exam and clears it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240premium.astm;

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

public class ASTMRecordParser
{
	/**
	 * Keys of the exam map; salvaExame removes these before passing the remaining entries on as
	 * result data.
	 */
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
	
	/**
	 * Supplies translations, database lookups, exception reporting and persistence; most handlers
	 * call it, so it must be set before records arrive.
	 */
	protected InterfaceASTMListener equip;
	
	public ASTMRecordParser(InterfaceASTMListener equip)
	{
		this.equip = equip;
	}
	
	/**
	 * Leaves equip null, so setInterfaceASTMListener has to be called before recordFound.
	 */
	public ASTMRecordParser()
	{	
	}
	
	public void setInterfaceASTMListener(InterfaceASTMListener equip){
	    this.equip = equip;
	}
	
	
	/**
	 * Returns the map to feed into the next call. A null or unrecognised record type returns the
	 * map unchanged, and a record shorter than two characters makes the substring call throw.
	 */
	public Map<String, Object> recordFound(String record, Map<String, Object> exame_atual) throws Exception
	{
		
		//TODO: Se 1 evento P não tiver um evento L em seguida, o próximo evento R pode ser finalizado.
		//TODO: Controlar os novos registros/eventos P posteriores enquanto não encontrar um evento L.
		//TODO: Salvar o evento R no novo registro enquanto não encontra um evento L, e faz o Request subsequente do registro enquanto não encontrar um evento L.
		
		record = record.substring(1, record.length()-1);
		// The type is read from the stripped record, so framing characters at either end do not
		// affect it.
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);
		

		if (record_type != null)
		{
			
			if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER))
			{
				exame_atual = trataHeaderRecord(record, exame_atual);
				return exame_atual;
			}
			else
			if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT))
			{
				exame_atual = trataPatientRecord(record, exame_atual);
				return exame_atual;
			}
			else
			if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER))
			{
				exame_atual = trataOrderRecord(record, exame_atual);
				return exame_atual;
			}
			else
			if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT))
			{
				exame_atual = trataResultRecord(record, exame_atual);
				return exame_atual;
			}
			else
			if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT))
			{
				exame_atual = trataCommentRecord(record, exame_atual);
				return exame_atual;
			}
			else
			if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST))
			{
				exame_atual = trataRequestRecord(record, exame_atual);
				return exame_atual;
			}
			else
			if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
			{
				exame_atual = trataTerminationRecord(exame_atual);
				return exame_atual;
			}
		}
		return exame_atual;
	}
	
	protected Map<String, Object> trataTerminationRecord(Map<String, Object> exame_atual) throws Exception
	{
		// Nothing is open, for example after a rejected order or result, so there is nothing to
		// save.
		if (exame_atual == null) return exame_atual;
		
		//Salva
		salvaExame(exame_atual);
		// Clearing prevents a later order or termination from saving the same exam again.
		exame_atual = null;
		
		return exame_atual;
	}
	
	/**
	 * <b>Processamento dos dados de COMENTÁRIOS</b>
	 * @param record
	 * @param exame_atual
	 * @return
	 */
	protected Map<String, Object> trataCommentRecord(String record, Map<String, Object> exame_atual)
	{
		if (exame_atual == null) return exame_atual;
		
		// Only comments of type "I", instrument flags, are reported; a null translation from the
		// listener suppresses the message.
		Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);
		String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
		String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);
		
		if (type != null && type.equals("I")) //Instrument Flag
		{
			String erro_traduzido = equip.getErroTraduzido(exception); //Traduções específicas da interface
			
			//Gera exception
			if (erro_traduzido != null)
			{
				String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
				String req_codigo = (String) exame_atual.get(REQ_CODIGO);
				
				String exame = (exa_codigo != null ? " ("+exa_codigo+") " : "");
				// With requisition "000123" and exam "GLI" the message reads "000123 (GLI)  - "
				// followed by the translated text; without an exam code it is "000123 - " plus the
				// text.
				equip.fireExcecaoEncontrada(req_codigo +exame + " - " + erro_traduzido);
			}
		}
		
		return exame_atual;
	}
	
	/**
	 * <b>Processamento dos dados de RESULTADOS</b>
	 * @param record
	 * @param exame_atual
	 * @return
	 * @throws SQLException
	 */
	protected Map<String, Object> trataResultRecord(String record, Map<String, Object> exame_atual) throws SQLException
	{
		// A result with no open exam, such as one after a rejected order, is dropped.
		if (exame_atual == null) return exame_atual;
		
		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		
		// Returning null discards the whole exam, so nothing from this order is saved and any
		// further results are dropped until the next order or header.
		if (action_code != null && action_code.equals("Q")) {
			//Ignora ordens com action code Q
			exame_atual = null;
			return exame_atual;
		}
		
		if (report_type != null && report_type.equals("X")) {
			//Ignora ordens com report type X
			exame_atual = null;
			return exame_atual;
		}
		
		Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
		String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
		
		// An absent status is let through; any present status other than F or R discards the exam.
		if (result_status != null && !result_status.equals("F") && !result_status.equals("R")) {
			//Aceita apenas os status F e R
			exame_atual = null;
			return exame_atual;
		}
		
		
		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String int_codigo = (String) exame_atual.get(INT_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
		String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);
		
		String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

		// Only final results have their dots turned into commas. With F, ".5" becomes ",5" and
		// then "0,5", and "12." becomes "12,0". R values keep their dots, so the comma padding
		// does not apply to them.
		if ("F".equals(result_status)) {
			resultado = resultado.replaceAll("\\.", ","); //Se o resultado for definitivo, acerta virgula
		}
		if (resultado.startsWith(","))
			resultado = "0" + resultado;
		if (resultado.endsWith(",")) //Corrige os resultados que terminam com virgula
			resultado = resultado + "0";
		
		Statement st = Conexao.getStatement();
		//Verifica a situação em que se encontra o exame atual
		int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		Conexao.fecharStatement(st);
		//Se liberado, substitui o valor da repetição, se não, substitui o resultado inicial
		//No futuro fazer uym parametro para alterar entre Substituir a resposta inicial ou não
		String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
		
		exame_atual.put(campo, resultado);

		//Trata as exceptions
		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// The old flag is removed first so that a result without flags does not inherit the
		// previous result's flags.
		exame_atual.remove("flag_alerta");
		if (flags != null && !flags.equals("")){
			exame_atual.put("flag_alerta", flags);
		}
		
		return exame_atual;
	}
		
	/**
	 * <b>Processamento dos dados de PEDIDOS DE EXAMES</b>
	 * @param record
	 * @param exame_atual
	 * @return
	 * @throws Exception
	 */
	protected Map<String, Object> trataRequestRecord(String record, Map<String, Object> exame_atual) throws Exception
	{
		//C4|1+||O|*
		Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
		// Request records neither need nor change the open exam; the listener answers the query
		// directly from the range and test ID.
		String starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
		String ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
		String test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
		
		equip.responderRequest(starting_range, ending_range, test_id);
		
		return exame_atual;
	}
	
	/** 
	 * <b>Processamento dos dados de ORDEM</b>
	 * */
	protected Map<String, Object> trataOrderRecord(String record, Map<String, Object> exame_atual) throws Exception
	{
		// A new order implicitly closes the previous exam, which is saved before its map is
		// replaced.
		if (exame_atual != null)
		{
			salvaExame(exame_atual);
		}
		
		exame_atual = new HashMap<String, Object>();
		
		Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
		
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		// The listener splits the instrument sample ID into components, used below as a fallback
		// sample ID and for the rack position.
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID); //Fazendo do jeito da interface
		
		String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
		// The label descriptor is taken from the sample ID before any fallback; when it is
		// non-null, its branch, requisition and tube override the values split below.
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
		if (req_codigo == null || req_codigo.equals("")) { //Se não conseguir, alterna para o UNIVERSAL ASTM
			req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
		}
		
		//Limpa os trechos não numéricos
        if(!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^"))
            req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
		
		// Codes that are not numeric, including a null code, are reported and the exam is
		// discarded, so the results that follow are ignored.
		try {
			Long.parseLong(req_codigo);
		} catch (Exception ex) {
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
			msg.append(req_codigo);
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return exame_atual;
		}
		
        // The padded code must cover the branch, requisition and tube digits that the substrings
        // below cut out.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        
		String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
		String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
		// Rack "R1" and position "3" give "R1-3"; with only a position the result is "3", and with
		// neither it is null.
		String rack_position = rack_id != null ? rack_id + (rack_pos != null ? "-"+rack_pos : "") : rack_pos;
		
		exame_atual.put("rack_position", rack_position);
		
		// With 2, 6 and 2 digits, "0100012301" splits into branch "01", tube "01" and requisition
		// "000123".
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
		
		//Recupera o codigo alternativo para essa requisicao atual
		Map<Integer, String> components;
		components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
		
		// The item number is the instrument's own exam code, used for both interface and
		// requisition lookups.
		String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
		
		//ETIQUETA PADRAO TB
		if (etiqueta != null)
		{
			fil_codigo= Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
			req_codigo= Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
			rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
		}
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		
		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);

		// The map is kept rather than discarded, so results for this order are still collected and
		// saved without an interface code.
		if (int_codigo == null) { //Não existe ordenação do analito na interface
			equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado na interface para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
			return exame_atual;
		}

        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
		
		// Unlike a missing interface code, a missing requisition exam discards the map.
		if (exame == null) { //Não existe pedido do analito na requisição
			equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
			exame_atual = null;
			return exame_atual;
		}
		// The exam name and material are needed later for the situation lookup and for saving.
		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
		
		return exame_atual;
	}
	
	protected Map<String, Object> trataPatientRecord(String record, Map<String, Object> exame_atual) throws Exception
	{
		// Patient records carry nothing used here; the map passes through unchanged.
		return exame_atual;
	}
	
	protected Map<String, Object> trataHeaderRecord(String record, Map<String, Object> exame_atual)
	{
		// Any unsaved exam still open is dropped without saving, and the session starts with an
		// empty map.
		exame_atual = new HashMap<String, Object>();
		return exame_atual;
	}
	
	protected void salvaExame(Map<String, Object> dados) throws Exception
	{
		// Removing the identifier keys from the caller's map leaves only data entries such as the
		// result, repetition, flags and rack position for the listener.
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO);
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);
		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);
		
		Statement st = Conexao.getStatement();
		// The listener receives two statements, and both are closed together after it returns.
		Statement st2 = Conexao.getStatement();
		
		equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
		Conexao.fecharStatement(st, st2);
			
	}
}
