/*
 * Turns the records of one received message into stored exam results. recFound strips the frame
 * number and the last character and dispatches on the record type. An order record saves whatever
 * the previous order left and starts a new map holding branch, request and tube codes. Each
 * following result record uses those codes to find the exam, fills the result or repetition field
 * and saves it. An order must come before its results: a null map, returned for an unusable sample
 * ID or an unknown record, makes results be skipped until the next order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920Socket;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Overrides only dispatch, order handling and result handling; header, patient, comment, request
 * and termination handling come from the response920 parser.
 */
public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.response920.RecordParser{

    /**
     * Método que encontra e insere dados de um divisor de mensagens (mensagem da forma STX|record|CR, onde CR é o caracter separador) no
     * hashmap de exame destino.
     *
     * @param record String com o divisor de mensagem como encontrado na mensagem do interfaceamento.
     * @param exame_atual HashMap com o dados dos exame.
     * @return Retorna o hashmap de exame com os dados anteriores
     * adicionado/alterado com o novo divisor de mensagem.
     */
    public synchronized Map<String, Object> recordFound(String record, Map<String, Object> exame_atual) throws Exception{
     return recFound(record, exame_atual);
    }

    /**
     * A leading digit is treated as the frame number: "1H|\^&..." becomes "H|\^&..." without its
     * last character. Order and result records return a new or updated map, and the other known
     * types return the map unchanged. A null type or any other type returns null, so the results
     * that follow are ignored until the next order.
     */
    public Map<String, Object> recFound(String record, Map<String, Object> exame_atual) throws Exception{
        int pos = 0;
        if(Funcoes.isNumeric(String.valueOf(record.charAt(0)))){
            pos = 1;
        }
        //tira o numero da sequencia da mensagem e o ultimo caracter que eh <CR> 
        record = record.substring(pos,record.length() -1);
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if(record_type != null){
            // header do record
            if(record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)){
                trataHeaderRecord(record);
                return exame_atual;
            }
            // dados do paciente
            else if(record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)){
                trataPatientRecord(record);
                return exame_atual;
            }
            // Ordem de exame relacionada ao paciente
            else if(record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)){
                exame_atual = trataOrderRecord(record, exame_atual);
                return exame_atual;
            }
            // resultado do exame mandado para o LIS
            else if(record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)){
                exame_atual = trataResultRecord(record, exame_atual);
                return exame_atual;
            }
            // campo de comentario
            else if(record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)){
                trataCommentRecord(record);
                return exame_atual;
            }
            // campo de mensagem de requisição de resultados
            else if(record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)){
                trataRequestRecord(record);
                return exame_atual;
            }
            // fim da mensagem
            else if(record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)){
                trataTerminationRecord();
                return exame_atual;
            }
        }
        return null;
    }

    /**
     * Skips results when the current order has action code "Q" or report type "X", and skips
     * statuses other than "F" or "R".
     */
    protected Map<String,Object> trataResultRecord(String record,Map<String,Object> exame_atual) throws java.sql.SQLException{
        if(exame_atual == null){
           return null;
        }
        String action_code = (String)exame_atual.get(ACTION_CODE);
        String report_type = (String)exame_atual.get(REPORT_TYPE);
        if(action_code != null && action_code.equals("Q")){
           return exame_atual;
        }
        if(report_type != null && report_type.equals("X")){
           return exame_atual;
        }
        Map<Integer,String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        if(result_status != null && !(result_status.equals("F") || result_status.equals("R"))){
           return exame_atual;
        }
            String fil_codigo = (String)exame_atual.get(FIL_CODIGO);
            String req_codigo = (String)exame_atual.get(REQ_CODIGO);
            String rec_codigo = (String)exame_atual.get(REC_CODIGO);
            String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
            // Only status "F" values get a decimal comma: "1.58" becomes "1,58", ".5" becomes
            // "0,5" and "12." becomes "12,0". An "R" value keeps its point, so ".5" stays ".5".
            if(result_status.equals("F")){
               resultado = resultado.replaceAll("\\.", ",");
            }
            if(resultado.startsWith(",")){
               resultado = "0" + resultado;
            }
            if(resultado.endsWith(",")){
               resultado += "0";
            }
            String emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
            // The test ID field, such as "^^^CREA", is passed through StringUtil.limpaString with
            // "^" before it is used as the alternative exam code.
            if (emi_alternativo.contains("^")) {
                emi_alternativo = StringUtil.limpaString(emi_alternativo, new String[]{"^"});
            }
            String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
            exame_atual.put(INT_CODIGO,int_codigo);
            exame_atual.put(FIL_CODIGO,fil_codigo);
            exame_atual.put(REC_CODIGO,rec_codigo);
            exame_atual.put(REQ_CODIGO,req_codigo);
            // An unknown code is reported and nothing is saved. The map is returned with the
            // order's codes still in place, so the later results of the same order are still
            // processed.
            if(int_codigo == null){
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return exame_atual;
            }
            ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
            if(exame == null){
                equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return exame_atual;
            }
            exame_atual.put(EXA_CODIGO, exame.getNomeExame());
            exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
            // A statement is opened only for the situation query and closed right after it.
            Statement st = Conexao.getStatement();
            // The exam and material codes used here are the ones just stored from exame.
            int sit = equip.getExameSituacao(st,fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
            Conexao.fecharStatement(st);
            // A situation below 3 stores the value in resultado_quantitativo, otherwise in
            // repeticao_quantitativo. For example, situation 2 fills the first field and situation
            // 3 fills the repetition field.
            String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
            exame_atual.put(campo, resultado);
            String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
            // Flags are stored only when the field is non-empty.
            if(flags != null && !flags.equals("")){
               exame_atual.put("flag_alerta", flags);
            }
            if(exame_atual != null){
                try{
                    // para o caso de ser update
                    String filial = (String)exame_atual.get(FIL_CODIGO);
                    // The three codes are read before the save and written back after it, so the
                    // next result of the order still finds them even if salvaExame changes those
                    // keys.
                    String requisicao = (String)exame_atual.get(REQ_CODIGO);
                    String tubo = (String)exame_atual.get(REC_CODIGO);
                   salvaExame(exame_atual);
                    exame_atual.put(FIL_CODIGO, filial);
                    exame_atual.put(REQ_CODIGO, requisicao);
                    exame_atual.put(REC_CODIGO, tubo);
                    // The value and its flag are removed so they are not saved again with the next
                    // result or at the next order.
                    exame_atual.remove(campo);
                    exame_atual.remove("flag_alerta");
                }
                catch(Exception e){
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
     * Returns a new map for the order, or null when no numeric sample ID can be found.
     */
    protected Map<String,Object> trataOrderRecord(String record,Map<String,Object> exame_atual) throws Exception{
        if(exame_atual != null){
          // Whatever the previous order left in the map is saved before it is replaced.
          salvaExame(exame_atual);
        }
        exame_atual = new HashMap<>();
        
        Map<Integer,String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE,order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE,order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer,String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // The label descriptor is taken from the raw sample ID before the fallback and cleaning
        // below. When it is found, its branch, request and tube values replace the codes cut from
        // the ID.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
        // An empty sample ID falls back to the one parsed from the system SID field.
        if(req_codigo == null || req_codigo.equals("")){
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^")) {
            req_codigo = StringUtil.limpaString(req_codigo, new String[]{"^"});
        }
        // A non-numeric or missing ID is reported and null is returned, so the results under this
        // order are not stored.
        try{
           Long.parseLong(req_codigo);
        }
        catch(Exception ex){
           StringBuilder msg = new StringBuilder();
           msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
           equip.fireExcecaoEncontrada(msg.toString());
           exame_atual = null;
           return exame_atual;
        }
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        // The ID is padded with Funcoes.preencheZero to the total of the configured digit counts
        // and then split. With 2 branch, 8 request and 2 tube digits, "010006727604" gives branch
        // "01", request "00067276" and tube "04".
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos =sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Rack ID "R1" with position "5" gives "R1-5". Only one of the two gives that value alone,
        // and neither gives null.
        exame_atual.put("rack_position", rack_id != null?new StringBuilder(rack_id).append(rack_pos != null? "-" + rack_pos: "").toString():rack_pos);
        String fil_codigo = req_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        if(etiqueta != null){
           fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
           req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
           rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }
        exame_atual.put(FIL_CODIGO,fil_codigo);
        exame_atual.put(REC_CODIGO,rec_codigo);
        exame_atual.put(REQ_CODIGO,req_codigo);
        return exame_atual;
    }


    
}
