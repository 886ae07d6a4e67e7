/*
 * Reads ASTM records from the instrument and builds the inherited exame_atual map for each order,
 * saving it when the next order record arrives. recordFound strips a leading frame digit and then
 * sends each record to the handler for its type. An order record first saves the previous exam. It
 * then works out the branch, requisition and tube codes from the sample ID and looks up the LIS
 * exam. Result records add the measured value under a column name chosen from the result status
 * and the exam situation. Setting exame_atual to null makes every later result record be skipped
 * until the next order record.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adaltis;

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

    @Override
    public void recordFound(String record) throws Exception {
        // Only a digit in the first position triggers trimming; any other first character leaves
        // the record untouched.
        char primeiroCaracter = record.charAt(0);
        switch (primeiroCaracter) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                // When the record starts with a digit, that digit and the final character are
                // dropped, so "1R|...X" becomes "R|...". A record made of a single digit is kept
                // as it is.
                if (record.length() > 1) {
                    record = record.substring(1, record.length() - 1);
                }
                break;
        }

        // A null or unrecognised record type falls through every branch, so the record is ignored.
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if (record_type != null) {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) {
                trataHeaderRecord(record);
                return;
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) {
                trataPatientRecord(record);
                return;
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) {
                trataOrderRecord(record);
                return;
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) {
                trataResultRecord(record);
                return;
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) {
                trataCommentRecord(record);
                return;
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) {
                trataRequestRecord(record);
                return;
            } else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) {
                trataTerminationRecord();
                return;
            }
        }
    }

    @Override
    protected void trataOrderRecord(String record) throws Exception {
        
        // guarda o exame anterior
        if (exame_atual != null) {
            // The previous exam is saved before it is replaced, so results from one order are
            // never mixed with those of the next.
            salvaExame(exame_atual);
        }

        exame_atual = new HashMap<>();

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        // The system SID gives the fallback sample ID and the rack ID and position used further
        // down.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);

        String req_codigo = order_fields.get(ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        
        // An empty or missing sample ID field falls back to the sample ID taken from the system
        // SID.
        if (req_codigo == null || req_codigo.equals("")) {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        } else {
            // The check is idx > 0, so a marker at position 0 is not trimmed; "12345^1^1" becomes
            // "12345".
            int idx = req_codigo.indexOf("^1^1");
            if (idx > 0) {
                req_codigo = req_codigo.substring(0, idx);
            }
            // amostras marcadas com ^1^0 s\u00e3o ignoradas
            idx = req_codigo.indexOf("^1^0");
            // Dropping exame_atual here makes every result record of this order be ignored.
            if (idx > 0) {
                exame_atual = null;
                return;
            }
        }

        try {
            // The code must parse as a long. Anything else, such as leftover components, is
            // reported as an exception and the order is dropped.
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // qtde is the full tube-code width. With 2, 6 and 2 digits it is 10, so "0112345601"
        // splits below into branch "01", requisition "123456" and tube "01".
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);

        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // With rack "R1" and position "5" this gives "R1-5". With no rack ID it is just the
        // position, which may be null.
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);

        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

        Map<Integer, String> components = equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        // The test item number acts as the alternative exam code for finding the interface and the
        // LIS exam.
        String emi_alternativo = components.get(equip.TEST_ITEM_NUMBER);

        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        // The codes were already put in the map, but the map is discarded here, so nothing from
        // this order is saved.
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo
                    + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // This covers an order that was rejected earlier or a result with no preceding order.
        if (exame_atual == null) {
            // nenhum exame v\u00e1lido em processamento
            return;
        }
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // Action code "Q" or report type "X" discards the whole order, including any results
        // already added to the map.
        if (action_code != null && action_code.equals("Q")) {
            // ignora os resultados deste exame
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            // ignora os resultados deste exame
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        // aceita apenas os status 'F' ou 'R'
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        // A missing status is accepted. Any status other than "F" or "R" drops the whole order.
        if (result_status != null && !(result_status.equals("F")
                || result_status.equals("R"))) {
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

        String campo = "";
        Statement st = Conexao.getStatement();

        // Only final results whose test ID contains "^SAMPLE^RESULT^" get a named column. Every
        // other result is stored under the empty key.
        if ("F".equals(result_status)) {
            String resultTypeDescription = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
            if (resultTypeDescription.indexOf("^SAMPLE^RESULT^") >= 0) {
                // verifica se é quantitativo (numérico) ou qualitativo
                if (Funcoes.isNumeric(resultado)) {
                    // The decimal point becomes a comma and missing digits are filled in: ".5"
                    // becomes "0,5", and "12." becomes "12,0".
                    resultado = resultado.replaceAll("\\.", ",");
                    if (resultado.startsWith(",")) {
                        resultado = "0" + resultado;
                    }
                    if (resultado.charAt(resultado.length() - 1) == (',')) {
                        resultado = resultado + "0";
                    }
                    int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                    // A situation below 3 writes the first-result column. Otherwise the value goes
                    // to the repetition column.
                    campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
                } else {
                    int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                    campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
                }
            }
        }
        Conexao.fecharStatement(st);

        exame_atual.put(campo, resultado);

        // Abnormal flags are stored only when they are present and non-empty.
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }
    }

}
