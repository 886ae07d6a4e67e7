/*
 * Turns ASTM order and result records into one map per exam for the LIS. An order record first
 * passes the previous exam map to salvaExame. It then starts a new exame_atual holding the action
 * code, report type, rack position, and the branch, request and tube codes split from the sample
 * ID, plus the LIS exam and material found for the test. Result records that follow add the
 * measured value and any abnormal flags to that same map. Setting exame_atual to null makes later
 * result records be ignored until the next order record.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eclectica;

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

public class RecordParser extends ASTMRecordParser {

    protected void trataOrderRecord(String record) throws Exception {
        // The previous exam is saved only when a new order record arrives, so its result records
        // must come before the next order.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // Falls back to the sample ID inside the system SID field when the specimen ID field is
        // null or empty.
        if (null==req_codigo || req_codigo.equals("")) req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        // Keeps only the first component, e.g. "123^4" becomes "123".
        if (req_codigo != null && req_codigo.contains("^")) req_codigo = req_codigo.substring(0, req_codigo.indexOf("^"));

        try {
            // A null or non-numeric code throws NumberFormatException here, so the order is
            // reported as an exception and its results are ignored.
            Long.parseLong(req_codigo);
        }
        catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }
        
        // Full tube-code width; the fixed-width slices below assume req_codigo has this length
        // after padding.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo,qtde);
        
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        
        // Gives "rack-pos" when both parts exist, the rack alone when there is no position, and
        // the position alone (or null) when there is no rack; e.g. "R12" and "3" give "R12-3".
        exame_atual.put("rack_position", rack_id!=null?new StringBuilder(rack_id).append(rack_pos!=null?"-"+rack_pos:"").toString():rack_pos);

        // Splits by fixed widths: the leading branch digits, the trailing tube digits, and the
        // middle request part, e.g. widths 2/6/2 turn "0100012301" into fil "01", req "000123" and
        // rec "01".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),req_codigo.length()-ParametrosGerais.getDigitosTuboTubo());


        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));

        // The test's item number is used as the analyzer's alternative exam code in both lookups
        // below.
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // Without a matching LIS exam, the order is reported and the map is dropped, so its
        // results are ignored.
        if (null == exame) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    /**
     * Adds the value of a result record to the exam map started by the last valid order record.
     */
    protected void trataResultRecord(String record) throws SQLException {
        if (exame_atual == null) return;
        
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        
        // Orders with action code Q or report type X drop the exam map, so neither this result nor
        // later results of the order are stored.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }
        
        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }
                
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        // Only statuses F, R and V pass; any other non-null status discards the whole exam, while
        // a missing status is accepted.
        if (result_status != null && (
               !result_status.equals("F")
            && !result_status.equals("R")
            && !result_status.equals("V")
            ))    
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
        // An empty value leaves the map as it is, unlike the filters above, which discard it.
        if (resultado == null || resultado.equals("")) return;
        
        // For status F, the decimal point becomes a comma; a leading or trailing comma then gets a
        // zero, e.g. ".5" becomes "0,5" and "12." becomes "12,0".
        if (result_status != null && result_status.equals("F")) resultado = resultado.replaceAll("\\.", ",");
        if (resultado.startsWith(",")) resultado = "0" + resultado;
        if (resultado.charAt(resultado.length() - 1) == ',') resultado += "0";

        // The statement is opened only to read the exam situation and is closed right after.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,rec_codigo);
        Conexao.fecharStatement(st);

        // A situation below 3 writes the first-result fields, and 3 or more writes the repeat
        // fields.
        String campoQuantitativo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        String campoQualitativo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
        String campo;

        campo = campoQualitativo;
        // If text remains once ASCII letters are removed (per Funcoes.textoVazio), the value is
        // quantitative and stored trimmed, e.g. "12,5 mg" becomes "12,5"; an all-letter value such
        // as "POS" stays qualitative.
        String tmp = resultado.replaceAll("[a-zA-Z]", "");
        if (!Funcoes.textoVazio(tmp)) {
            resultado = tmp.trim();
            campo = campoQuantitativo;
        }

        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if ((flags != null) && !flags.equals("")) exame_atual.put("flag_alerta", flags);
    } 

}
