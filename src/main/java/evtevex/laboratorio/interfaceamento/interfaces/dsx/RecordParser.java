/*
 * Handles ASTM records one at a time. recordFound strips an optional frame number, reads the
 * record type and passes the record to the matching handler. All handlers are inherited from
 * ASTMRecordParser except the one for result records. That handler works on exame_atual, the exam
 * map inherited from the parent, and does nothing while the map is null. It writes the
 * measurement, with a decimal comma for final results, under resultado_quantitativo or
 * repeticao_quantitativo according to the exam's stored situation, and keeps any abnormal flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dsx;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    public RecordParser(InterfaceListener interfaceListener) {
        super(interfaceListener);
    }

    @Override
    public void recordFound(String record) throws Exception {
        if (Funcoes.isNumeric(String.valueOf(record.charAt(0)))) { //registro com frame number no inicio:
            // remove o primeiro e o ultimo caractere da string.
            record = record.substring(1, record.length() - 1);
        }
        // A null type, or a type not matched below, leaves the record ignored; the termination
        // handler gets no record text.
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if (record_type != null) {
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

        }
    }

    /**
     * Needs exame_atual filled in by earlier records; when it is null the result is dropped.
     */
    @Override
    protected void trataResultRecord(String record) throws SQLException {
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        // A "Q" action code clears exame_atual, so the null check above skips this result and any
        // later ones until exame_atual is set again.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // Only final-status results swap dots for commas, so "12.5" becomes "12,5"; other statuses
        // keep their text but still go through the padding below.
        if (result_status.equals("F")) {
            resultado = resultado.replaceAll("\\.", ",");
        }
        // Adds a zero on either side of a bare comma: ",5" becomes "0,5" and "12," becomes "12,0".
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }

        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }

        // The statement is taken only for the situation lookup and is closed right after it.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);

        // The stored situation picks the key: 2 writes resultado_quantitativo, while 3 or more
        // writes repeticao_quantitativo and leaves the other key as it was.
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Clearing first stops an earlier result's flag from staying on this exam when the current
        // record carries no flags.
        exame_atual.remove("flag_alerta");
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }
    }

}
