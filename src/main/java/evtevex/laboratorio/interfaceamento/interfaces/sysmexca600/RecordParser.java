/*
 * Interprets the CA-600's ASTM records for the shared ASTM parser. An order record starts a new
 * exame_atual map holding the split sample code and rack position. Each result record then adds
 * one measured value to an ExameResultadoCA600 stored in that map. The termination record either
 * saves every collected exam or, after a request record, answers the host query. Because
 * exame_atual is shared across these calls, results are kept only after a valid order record, and
 * a null exame_atual makes result records and termination do nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexca600;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser
{
    /**
     * These hold the range and test fields from the last request record until the termination
     * record passes them to responderRequest. modoHostQuery marks that such a query is waiting.
     */
    private String starting_range = null;
    private String ending_range = null;
    private String test_id = null;
    private boolean modoHostQuery = false;

        @Override
        protected void trataResultRecord(String record) throws SQLException
        {
        	if (exame_atual == null)
            {
                return;
        	}
        	
        	 // conferência do result action code
        	String action_code = (String) exame_atual.get(ACTION_CODE);
        	String report_type = (String) exame_atual.get(REPORT_TYPE);
        	
        	// An order with action code Q, or a cancellation report of type X, carries no results
        	// to store, so the record is ignored.
        	if(action_code != null && action_code.equals("Q")){
        		return;
        	}
        	
        	// conferência do report type
        	if(report_type != null && report_type.equals("X")){ //X Cancellation record, no results 
        		return;
        	}
        
        	/**
        	 * Extrai o conteúdo do result record
        	 */
            Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
            String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

            String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
            String req_codigo = (String) exame_atual.get(REQ_CODIGO);
            String rec_codigo = (String) exame_atual.get(REC_CODIGO);

            // separa o código alternativo do exame (2 primeiros caracteres) do identificador do resultado
            Map<Integer, String> components = equip.parseOrderTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
            String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);
            // The test item number begins with the two-character alternativo code, and the rest
            // says which value this is. For example, "041" gives alternativo "04" and result id
            // "1", which is stored as time.
            String alternativo = emi_alternativo.substring(0, 2);
            String idResultado = emi_alternativo.substring(2);

            // Without an interface code the exam cannot be looked up, so an exception message is
            // shown and this result is skipped.
            String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, alternativo);
            if (int_codigo == null)
            {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return;
            }

            // busca o exame da requisição no LIS
            ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo);

            if (exame == null)
            {
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo);
                return;
            }
            
            // There is one object per sample and alternativo code, so the several result records
            // of one exam accumulate in the same ExameResultadoCA600. Its identity fields and rack
            // position are filled only on the exam's first result.
            String key = fil_codigo+req_codigo+rec_codigo+alternativo;

            ExameResultadoCA600 ca600 = new ExameResultadoCA600();
            if(this.exame_atual.containsKey(key)){
            	ca600 = (ExameResultadoCA600)this.exame_atual.get(fil_codigo+req_codigo+rec_codigo+alternativo);
            } else {
            	ca600.setAlternativo(alternativo); 
                ca600.setFilial(fil_codigo);
                ca600.setRequisicao(req_codigo);
                ca600.setRecipiente(rec_codigo);
                String rack_position = (String) this.exame_atual.get("rack_position");
                ca600.setPosicaoRack(rack_position);
                ca600.setExame(exame);
                
            	
            }
			
			// The interface code is also kept per exam, so each exam is saved with its own code.
			this.exame_atual.put(INT_CODIGO, int_codigo);
			this.exame_atual.put(INT_CODIGO + key, int_codigo);

            // obtém o resultado de fato 
            String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
            
            if (!Funcoes.textoVazio(resultado)) resultado = resultado.trim();
            
            // All dots become commas, and bare fractions are padded: " .5" becomes "0,5" and "12."
            // becomes "12,0".
            if(!Funcoes.textoVazio(resultado)) resultado = resultado.replaceAll("\\.", ",");
            if(!Funcoes.textoVazio(resultado) && resultado.startsWith(",")) resultado = "0"+resultado;
            if(!Funcoes.textoVazio(resultado) && resultado.charAt(resultado.length()-1) == ',') resultado = resultado + "0";

            String campo = "";
            
            // Result ids 1 to 5 map to time, acl_activity, ratio, inr and dFbg. Any other id
            // leaves campo empty, so its value is stored under the empty key.
            if (idResultado.equals("1")) campo = "time";
            else if (idResultado.equals("2")) campo = "acl_activity";
            else if (idResultado.equals("3")) campo = "ratio"; 
            else if (idResultado.equals("4")) campo = "inr";
            else if (idResultado.equals("5")) campo = "dFbg";
            
            ca600.getCampoEResultado().put(campo, resultado);

            // The flag is overwritten only when present, so a later result with no flag keeps an
            // earlier result's flag for the same exam.
            String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
            if (flags != null && !flags.equals("")) {
            	ca600.setFlags(flags);
            }
            
            this.exame_atual.put(key, ca600);
        }

        @Override
	protected void trataOrderRecord(String record) throws Exception
        {
            // Each order record replaces the whole map, discarding anything collected for a
            // previous order that a termination record had not yet saved.
            exame_atual  = new HashMap();
     	// obtém os componentes do record
            Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
            
            exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
            exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
            String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
            Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

            String req_codigo = sys_sample_id.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);

            // remove os espaços do código que vem do equipamento
            if (!Funcoes.textoVazio(req_codigo)) req_codigo = req_codigo.trim();

            // A sample id that is not a whole number, or is empty, produces an exception message.
            // Setting exame_atual to null then makes the following result records be ignored.
            try
            {
                Long.parseLong(req_codigo);
            }
            catch (Exception ex)
            {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                this.equip.fireExcecaoEncontrada(msg.toString());
                this.exame_atual = null;
                return;
            }

            // The id is brought to the full length of the filial, requisição and tubo digits, then
            // cut into three parts. With 2, 6 and 2 digits, "0112345603" gives filial "01", tubo
            // "03" and requisição "123456".
            int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            req_codigo = Funcoes.preencheZero(req_codigo, qtde);

            String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
            String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);

            // The rack position is "rack-pos" when both parts exist and only the rack when the
            // position is missing. When the rack is missing it is only the position, which may be
            // null.
            this.exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

            // separa o código da requisição da filial
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            exame_atual.put(FIL_CODIGO, fil_codigo);
            exame_atual.put(REC_CODIGO, rec_codigo);
            exame_atual.put(REQ_CODIGO, req_codigo);
        }
        
        @Override
        protected void salvaExame(Map<String, Object> dados) throws Exception
        {
        	//Código de integração
        	String int_codigo	= (String) dados.remove(INT_CODIGO);
        	// remove os campos que não são resultados
			dados.remove(ACTION_CODE);
			dados.remove(REPORT_TYPE);
			// salva o resultado
            Statement st  = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            // Only ExameResultadoCA600 values are saved; codes, the rack position and per-exam
            // interface codes are skipped. Each exam is written with its own interface code when
            // one was recorded.
            for(String key: exame_atual.keySet()){
            	if(!(exame_atual.get(key)instanceof ExameResultadoCA600)) continue;
            	ExameResultadoCA600 exame = (ExameResultadoCA600) exame_atual.get(key);
            	Map<String, Object> resultados = exame.getCampoEResultado();
            	String codigoExame = exame.getExame().getNomeExame();
            	String codigoMat = exame.getExame().getCodigoMaterial();
            	String int_codigo_exame = (String) exame_atual.get(INT_CODIGO + key);
            	if (int_codigo_exame == null) int_codigo_exame = int_codigo;
            	
        		equip.atualizarDadosExame(st, st2, exame.getFilial(), exame.getRequisicao(), exame.getRecipiente(), codigoExame, codigoMat, int_codigo_exame, resultados);
            }
            
			

            Conexao.fecharStatement(st, st2);
		}
        
        @Override
        protected void trataRequestRecord(String record) throws Exception
        {
        	Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
            starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
            ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
            test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
            // A request record switches the parser to host-query mode, so the next termination
            // answers the query instead of saving results.
            modoHostQuery = true;
        }
        
        @Override
        protected void trataTerminationRecord() throws Exception
        {
        	// After a host query, the requested range is answered and the mode cleared. Otherwise
        	// any collected order is saved and exame_atual is reset, so later results need a new
        	// order record.
        	if(modoHostQuery == true)
        	{
        		this.equip.responderRequest(starting_range, ending_range, test_id);
        		modoHostQuery = false;
        	}
        	else 
        	{
	    		if (exame_atual == null) return;
                salvaExame(exame_atual);
	    		exame_atual = null;
        	}
        }

}
