/*
 * Turns the ASTM records sent by the Selectra Flexor analyser into saved exam results. recordFound
 * sends each record to a handler by its type. An order record opens the shared exame_atual map and
 * splits the sample ID into branch, requisition and tube codes. Each later result record of that
 * order adds one exam's value and flags to the same map and saves it through salvaExame. A null
 * exame_atual makes result records be ignored until the next valid order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraflexor;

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

    /**
     * Any map still open from the previous order is saved before the new one replaces it. The new
     * map gets the action code and report type, which trataResultRecord checks later.
     */
    protected void trataOrderRecord(String record) throws Exception {
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        // An empty order sample ID falls back to the sample ID taken from the system SID field.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }

        // A non-numeric code is reported as an exception event. exame_atual is left null, so every
        // result record until the next order is skipped.
        try {
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // Example: with 2 branch, 6 requisition and 2 tube digits, qtde is 10 and "123" is padded
        // with zeros to 10 characters. The first 2 characters become fil_codigo, the last 2 become
        // rec_codigo and the middle 6 become req_codigo.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // The rack position is stored as "rack-pos", as the rack ID alone, or as the position
        // alone. It is null when neither is present.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
    } //TRATAORDERRECORD

    /**
     * An order with action code "Q" or report type "X" is dropped whole. A result whose status is
     * not "F" or "R" is skipped, but the order stays open. A missing status counts as accepted.
     */
    protected void trataResultRecord(String record) throws SQLException {
        if (exame_atual == null) return;

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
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
        if (result_status != null && !result_status.equals("F") && !result_status.equals("R")) {
            return;
        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // exame_atual is reused for each result of the same order, so the previous result's exam
        // keys and result fields are cleared before the lookup.
        exame_atual.remove(INT_CODIGO);
        exame_atual.remove(EXA_CODIGO);
        exame_atual.remove(MCO_CODIGO);
        exame_atual.remove("resultado_quantitativo");
        exame_atual.remove("repeticao_quantitativo");
        exame_atual.remove("flag_alerta");

        // The alternative exam code is the fourth "^"-separated component of the test ID. The
        // index throws if the field has fewer than four components.
        String emi_alternativo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID).split("\\^")[3];
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        // An unknown interface code skips only this result and keeps the order. An exam missing
        // from the requisition drops the order's remaining results as well.
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            return;
        }
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // The point becomes a comma only for final ("F") results. Leading and trailing commas are
        // then completed with a zero, so ".5" becomes "0,5" and "5." becomes "5,0".
        if ("F".equals(result_status)) {
            resultado = resultado.replaceAll("\\.", ","); //coloca a vírgula no lugar do ponto para visualização correta dos resultados
        }
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }

        java.sql.Statement st = Conexao.getStatement();

        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
        Conexao.fecharStatement(st);
        // A situation below 3 stores the value as the first quantitative result. Any other
        // situation stores it as the repetition.
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }

        // Save failures are logged and not rethrown, so the rest of the message is still parsed.
        try {
            salvaExame(exame_atual);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Selectra Flexor: RecordParser trataResultRecord");
        }
    } //TRATARESULTRECORD

    /**
     * The exam keys and the action/report codes are removed from the map. Everything left in it,
     * including rack position, result values and flags, goes to atualizarDadosExame as data.
     * Because the map is shared, later results of the same order find the action code and report
     * type already gone.
     */
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);

        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        java.sql.Statement st = Conexao.getStatement();
        java.sql.Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

        Conexao.fecharStatement(st, st2);
    } //SALVAEXAME

    /**
     * A record that starts with a digit is treated as framed. Its first and last characters are
     * removed before the type is read. Records of unknown type are ignored.
     */
    public void recordFound(String record) throws Exception {
        if (Funcoes.isNumeric(String.valueOf(record.charAt(0)))) {
            record = record.substring(1, record.length() - 1);
        }
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if (record_type == null) {
            return;
        }
        if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
            trataHeaderRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
            trataPatientRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
            trataOrderRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
            trataResultRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
            trataCommentRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
            trataRequestRecord(record);
        } else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
            trataTerminationRecord();
        }
    } //RECORDFOUND
} //class RecordParser
