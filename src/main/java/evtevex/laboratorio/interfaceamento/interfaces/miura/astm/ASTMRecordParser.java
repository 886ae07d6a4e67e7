/*
 * Turns ASTM records, fed one at a time to recordFound, into saved exam results. Records are
 * dispatched by type, and the data for one exam builds up in exame_atual. An order record opens
 * that exam, resolving the tube code into filial, requisição and tubo and looking up its LIS
 * codes. Result records add the value and flags, and comment records report translated errors. The
 * pending exam is saved through the listener when the next order, patient or termination record
 * arrives, and is dropped by a header, a failed lookup or a filtered result. Every handler except
 * the header one relies on equip being set.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura.astm;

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
     * Keys of exame_atual that salvaExame removes and passes as separate arguments; all other
     * entries go through in the data map.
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
     * Exam being assembled between an order record and the record that saves or discards it; null
     * means no exam is pending, and most handlers then do nothing.
     */
    protected Map<String,Object> exame_atual = null;
    protected InterfaceASTMListener equip;

    public ASTMRecordParser(InterfaceASTMListener equip)
    {
        this.equip = equip;
    }

    /**
     * With this constructor, setInterfaceASTMListener must be called before any record arrives,
     * because the handlers call equip.
     */
    public ASTMRecordParser()
    {}
    
    public void setInterfaceASTMListener(InterfaceASTMListener equip)
    {
        this.equip = equip;
    }
    
    /**
     * Strips the first and last characters before reading the type, so a record shorter than two
     * characters makes substring throw. An unknown or null type is ignored.
     */
    public void recordFound(String record) throws Exception
    {
        record = record.substring(1, record.length()-1);

        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if (record_type != null)
        {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER))
            {
                trataHeaderRecord(record);
                return;
            }
            if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT))
            {
                trataPatientRecord(record);
                return;
            }
            if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER))
            {
                trataOrderRecord(record);
                return;
            }
            if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT))
            {
                trataResultRecord(record);
                return;
            }
            if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT))
            {
                trataCommentRecord(record);
                return;
            }
            if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST))
            {
                trataRequestRecord(record);
                return;
            }
            if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
            {
                trataTerminationRecord();
                return;
            }
        }
        
    }

    /**
     * Saves the pending exam and clears it, so a later record cannot save it twice.
     */
    protected void trataTerminationRecord() throws Exception
    {
        if (exame_atual==null) return;
        salvaExame(exame_atual);
        exame_atual = null;
    }

    /**
     * Only type "I" comments are reported, and only when the listener returns a translation. The
     * message has the form req_codigo + " (exa_codigo) " + " - " + translation, and the exam part
     * is omitted when exa_codigo is null.
     */
    protected void trataCommentRecord(String record)
    {
        if (exame_atual==null) return;
        Map<Integer,String> comment_fields = ASTMStandard.parseDefaultCommentRecord(record);
        String type = comment_fields.get(ASTMStandard.COMMENT_FIELD_TYPE);
        String exception = comment_fields.get(ASTMStandard.COMMENT_FIELD_TEXT);
        if (type!=null && type.equals("I"))
        {
            String erro_traduzido = equip.getErroTraduzido(exception);
            if (erro_traduzido!=null)
            {
                String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
                String req_codigo = (String) exame_atual.get(REQ_CODIGO);
                String exame = (exa_codigo!=null) ? (" ("+exa_codigo+") ") : "";
                equip.fireExcecaoEncontrada(req_codigo+exame+" - "+erro_traduzido);
            }
        }
    }

    /**
     * Result records for queries (action code "Q") or report type "X" discard the whole pending
     * exam, so it is never saved.
     */
    protected void trataResultRecord(String record) throws SQLException
    {
        if (exame_atual==null)
            return;
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        if (action_code!=null && action_code.equals("Q") )
        {
            exame_atual = null;
            return;
        }
        if (report_type!=null && report_type.equals("X") )
        {
            exame_atual = null;
            return;
        }
        Map<Integer,String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        // A missing status passes through, but any status other than "F" or "R" discards the exam.
        if (result_status!=null && !result_status.equals("F") && !result_status.equals("R"))
        {
            exame_atual = null;
            return;
        }
        
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        
        
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // resultado final usa virgula como separador decimal
        if ("F".equals(result_status))
        {
    	    resultado = resultado.replaceAll("\\.", ",");
        }
        if (resultado.startsWith(","))
	    {
	    	resultado = "0"+resultado;
	    }
        if (resultado.endsWith(","))
        {
        	resultado = resultado+"0";
        }

    	
        // The statement is opened only for the situation lookup and closed right after it.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);
        
        // Situation below 3 stores the value as the first result; 3 or more stores it as a
        // repetition. A second result record for the same order overwrites the same key.
        String campo = (sit<3) ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);
        
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Empty flag strings are not stored, so flag_alerta exists only when the instrument sent a
        // flag.
        if (flags!=null)
        {
            if (!flags.equals(""))
                exame_atual.put("flag_alerta", flags);
        }
    }

    /**
     * Host queries are answered directly by the listener and leave exame_atual untouched.
     */
    protected void trataRequestRecord(String record) throws Exception
    {
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        String starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        String ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        String test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        equip.responderRequest(starting_range, ending_range, test_id);
    }

    /**
     * A new order first saves any pending exam, so consecutive orders in one message each produce
     * their own save.
     */
    protected void trataOrderRecord(String record) throws Exception
    {
        if (exame_atual!=null)
            salvaExame(exame_atual);
        exame_atual = new HashMap<String,Object>();
        Map<Integer,String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer,String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // The label descriptor is built from the raw sample id, before the fallback and "^"
        // removal below.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
        // When the sample id field is empty, the sample id from the instrument's system SID is
        // used instead.
        if (req_codigo==null || req_codigo.equals(""))
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);        
        
        if(!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^"))
        	req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
        
        // The code must parse as a long, or the exam is rejected; a null code also lands in the
        // catch because parseLong throws on null.
        try
        {
        	Long.parseLong(req_codigo);
        }
        catch(Exception ex)
        {
        	StringBuilder msg = new StringBuilder();
        	msg.append("Resultados recebidos para requisi\u00e7\u00e3o n\u00e3o existente ou n\u00e3o interfaceada: ");
        	msg.append(req_codigo);
        	equip.fireExcecaoEncontrada(msg.toString());
        	exame_atual = null;
        	return;
        }
                
        // Full tube code length. With 2 filial, 6 requisição and 2 tubo digits this is 10.
        int qtde = (ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo());
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);        
        
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Gives "R1-3" for rack "R1" and position "3", "R1" when only the rack is present, "3"
        // when only the position is present, and null when neither is.
        exame_atual.put("rack_position",(rack_id!=null) ? (rack_id + ((rack_pos!=null) ? ("-"+rack_pos) : "")) : rack_pos);
        
        // codigo do tubo: filial + requisicao + tubo
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // For the 10-digit code "0100012301": filial is "01" (first 2), tubo is "01" (last 2), and
        // requisição is "000123" (the middle).
        String rec_codigo = req_codigo.substring(req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        
        Map<Integer,String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER); 
        
        // When the label descriptor recognised the code, its filial, requisição and tubo replace
        // the substrings cut above.
        if (etiqueta!=null)
        {
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // Unlike the missing-exam case below, exame_atual is kept here, so its results are still
        // collected and saved without an exam or material code.
        if (int_codigo==null)
        {
            equip.fireExcecaoEncontrada("C\u00f3digo LIS do exame "+emi_alternativo+" n\u00e3o encontrado na interface para requisi\u00e7\u00e3o "+fil_codigo+" "+req_codigo+" "+rec_codigo);
            return;
        }
        
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo , req_codigo, rec_codigo, emi_alternativo);

        // No matching exam in the LIS: the error is reported and the pending exam is dropped, so
        // its results are ignored.
        if (exame==null)
        {
            equip.fireExcecaoEncontrada("C\u00f3digo LIS do exame "+emi_alternativo+" n\u00e3o encontrado para requisi\u00e7\u00e3o "+fil_codigo+" "+req_codigo+" "+rec_codigo);
            exame_atual = null;
            return;
        }
        
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    /**
     * A patient record ends the previous order's exam: it is saved and cleared.
     */
    protected void trataPatientRecord(String record) throws Exception
    {
        if (exame_atual!=null)
        {
            salvaExame(exame_atual);
            exame_atual = null;
        }
    }

    /**
     * A new message header discards any pending exam without saving it.
     */
    protected void trataHeaderRecord(String record)
    {
        exame_atual = null;
    }

    /**
     * Removing the key and control entries leaves in dados only the collected values, such as the
     * result or repetition, flag_alerta and rack_position. Two statements are opened for the
     * listener's update and closed together afterwards.
     */
    protected void salvaExame(Map<String,Object> dados) throws Exception
    {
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
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
        Conexao.fecharStatement(st, st2);
    }

}
