/*
 * Turns ASTM records from the Access2 analyser into exam updates in the database. An order record
 * resolves the sample code into branch, request and tube codes, held in the inherited exame_atual
 * map. Each following result record looks up the exam, normalises the value and saves it through
 * salvaExame and equip.atualizarDadosExame. A failed lookup is reported through
 * equip.fireExcecaoEncontrada and sets exame_atual to null, so the remaining results of that order
 * are skipped. A request record instead switches to host-query mode, which is answered when the
 * termination record arrives.
 */
package evtevex.laboratorio.interfaceamento.interfaces.access2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
    
    /**
     * Range and test fields of the last request record, kept until the termination record answers
     * the query.
     */
    private String starting_range = null;
    private String ending_range = null;
    private String test_id = null;
    /**
     * Set by a request record and cleared once trataTerminationRecord answers it, so a termination
     * record sends a reply only after a request.
     */
    private boolean modoHostQuery = false;
    private boolean exr_codigoapoiado = false;
    
    public RecordParser(){
    }
    
        
    @Override
    protected void trataOrderRecord(String record) throws Exception {
        
        // The previous order's map, if still set, is saved again before a new map replaces it.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        
        exame_atual = new HashMap();
        
        Map<Integer,String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        
        // Action code and report type are kept so trataResultRecord can skip orders with action
        // code Q or report type X; salvaExame strips both before saving.
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer,String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        String fil_codigo,rec_codigo,rack_id,rack_pos;
        
        // An empty sample ID field falls back to the sample ID parsed from the instrument's system
        // SID field.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        
        // teste para ver se o código lido faz parte de uma requisição.
        try {
            // A non-numeric or null code makes parseLong throw, so the order is reported and
            // discarded and its results are ignored.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }
        
        //formata os códigos para ter zeros a esquerda
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        // Example: with 2 branch, 6 request and 2 tube digits, qtde is 10 and 123456789 becomes
        // 0123456789.
        req_codigo = Funcoes.preencheZero(req_codigo,qtde);
        
        // define a posição do rack
        rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack 12 at position 3 gives 12-3; rack 12 with no position gives 12; no rack gives the
        // position alone.
        exame_atual.put("rack_position", (rack_id == null ? rack_pos : (rack_id + (rack_pos != null ? "-" + rack_pos : ""))));
        
        // seta os códigos do tubo
        fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // Continuing the example, 0123456789 splits into branch 01, tube 89 and request 234567.
        rec_codigo = req_codigo.substring(req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            
        // The label descriptor decides the final codes: when found, its branch, request and tube
        // values, padded again, replace the split ones and go into the map; otherwise the order is
        // reported and discarded.
        DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo));
        if (dce != null) {
            // seta os códigos do tubo
            fil_codigo = Funcoes.preencheZero(dce.getFilial(),ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(dce.getRequisicao(),ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(dce.getTubo(),ParametrosGerais.getDigitosTuboTubo());
              
            exame_atual.put(FIL_CODIGO, fil_codigo);
            exame_atual.put(REC_CODIGO, rec_codigo);
            exame_atual.put(REQ_CODIGO, req_codigo);
        } else {
            equip.fireExcecaoEncontrada("Código da etiqueta " + String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo) + " não encontrado.");
            exame_atual = null;
        }
        
    }
    
    @Override
    protected void trataResultRecord(String record) throws SQLException {
        
        // Null after a discarded order, so every result of that order is skipped until the next
        // order record.
        if (exame_atual == null) return;
        
        // The same map serves every result of an order, so the previous result's exam, material
        // and value keys are cleared first; otherwise they would be saved again under this test.
        exame_atual.remove(EXA_CODIGO);
        exame_atual.remove(MCO_CODIGO);
        exame_atual.remove("repeticao_quantitativo");
        exame_atual.remove("resultado_quantitativo");
            
        String action_code = (String)exame_atual.get(ACTION_CODE);
        String report_type = (String)exame_atual.get(REPORT_TYPE);

        // Nulling the map here drops the whole order, not only this result.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
        String req_codigo = (String)exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String)exame_atual.get(REC_CODIGO);
        Map<Integer,String> result_fields = ASTMStandard.parseDefaultResultRecord
            (record);
        
        // The test ID's item number is the exam's alternative code on the equipment. It is mapped
        // first to the interface code and then, with that code, to the LIS exam and material.
        Map<Integer,String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);  // EMI ALTERNATIVO
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        exame_atual.put(INT_CODIGO, int_codigo);
            
        System.out.println("emi_alternativo: " + emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo,int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
            
        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();
        exame_atual.put(EXA_CODIGO, exa_codigo);
        exame_atual.put(MCO_CODIGO, mco_codigo);


        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

            // Only a null, F, R or C status goes on; any other status discards the rest of the
            // order.
            if (result_status != null
                    && !
                    (result_status.equals("F") ||
                    result_status.equals("R") ||
                    result_status.equals("C")) )
            {
                exame_atual = null;
                return;
            }
            
            String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
            // Decimal points become commas, e.g. 5.25 becomes 5,25.
            resultado = resultado.replaceAll("\\.", ",");
            
            // Only the first component of the value is kept, e.g. 5,25^x becomes 5,25.
            if (!Funcoes.textoVazio(resultado) && resultado.contains("^")) {
                // mantém apenas o primeiro componente do valor
                int indice = resultado.indexOf("^");
                resultado = resultado.substring(0, indice);
            }
            
            String flag = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
            // A < or > abnormal flag is put in front unless the value already starts with one:
            // flag < and value 0,5 give < 0,5.
            if (flag != null && (flag.equals("<") || flag.equals(">")) && !resultado.startsWith("<") && !resultado.startsWith(">") )
                resultado = flag +" "+ resultado;

            String campo;
            Statement st = Conexao.getStatement();
            // The exam's current situation picks the key: below 3 the value goes to
            // resultado_quantitativo, otherwise to repeticao_quantitativo.
            int sit = equip.getExameSituacao(st,fil_codigo,int_codigo,req_codigo,exa_codigo,mco_codigo,rec_codigo);
            Conexao.fecharStatement(st);

            // Se é o resultado quantitativo ou o resultado de repetição
            campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
            exame_atual.put(campo,resultado);
            
        try{
            // Each accepted result is saved at once. A save failure is only shown through
            // ErrorLogger, and the map stays set for the next result.
            salvaExame(exame_atual);
        } catch (Exception e){
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: RecordParser:210");
        }
    }
    
    @Override
    protected void trataRequestRecord(String record) throws Exception {
        // Nothing is answered here; the reply waits for the termination record.
        Map<Integer,String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        modoHostQuery = true;
    }
    
    @Override
    protected void trataTerminationRecord() throws Exception {
        // In host-query mode the stored range and test go to equip.responderRequest, and the mode
        // is reset so a later termination record does not answer again.
        if (modoHostQuery) {
            equip.responderRequest(starting_range,ending_range,test_id);
            modoHostQuery = false;
            return;
        }
        
        if (exame_atual == null) return;
        
    }
    
    @Override
    protected void salvaExame(Map<String,Object> dados) throws Exception {
        
        // These six codes identify the exam row that atualizarDadosExame updates with the rest of
        // the map.
        String fil_codigo = (String)dados.get(FIL_CODIGO);
        String int_codigo = (String)dados.get(INT_CODIGO);
        String req_codigo = (String)dados.get(REQ_CODIGO);
        String exa_codigo = (String)dados.get(EXA_CODIGO);
        String mco_codigo = (String)dados.get(MCO_CODIGO);
        String rec_codigo = (String)dados.get(REC_CODIGO);

        // The removals change the caller's map itself, so later results of the same order read
        // null action code and report type and pass the Q and X checks.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        
        // Two statements are opened for atualizarDadosExame and closed together afterwards.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
        Conexao.fecharStatement(st,st2);
        
    }
    
    public void setPossuiCodigoApoiado(boolean exr_codigoapoiado){
        this.exr_codigoapoiado = exr_codigoapoiado;
    }

}
