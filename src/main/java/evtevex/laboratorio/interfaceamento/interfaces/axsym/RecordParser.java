/*
 * Turns each ASTM result record into a stored value on the current order, exame_atual, which the
 * base parser keeps between records. A record is dropped, and the order cleared, when the order's
 * action code is "Q", its report type is "X", or the result status is neither "F" nor "R".
 * Pass/fail results are skipped without clearing. Any other value goes into a first-result or a
 * repeat column, chosen from the exam's current situation, and non-empty abnormal flags are copied
 * along with it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.axsym;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    protected void trataResultRecord(String record) throws SQLException {
        // Results arriving with no current order are ignored.
        if (exame_atual == null) {
            return;
        }
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        if (action_code != null && action_code.equals("Q")) {
            // Clearing exame_atual also makes the next result records of this order stop at the
            // null check above.
            exame_atual = null;
            return;
        }
        else if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        Map<Integer, String> components = equip.parseResultTestIDField(
                result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));

        //só analisa resultados completos ou refazidos
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        // A missing status passes this check, so only an explicit status other than "F" or "R"
        // drops the order.
        if (result_status != null && !(result_status.equals("F") || result_status.equals(
                "R"))) {
            exame_atual = null;
            return;
        }
        String result_type = components.get(InterfaceListener.TEST_RESULT_TYPE);
        //pula resultados do tipo pass/fail
        if (result_type != null && result_type.equals("P")) {
            // Here exame_atual is left in place, so later result records for the same order are
            // still handled.
            return;
        }
    
        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        //se for float modificar '.' para ','
        if ("F".equals(result_type)) {
            // Converts the value to a comma decimal, e.g. "12.5" becomes "12,5".
            resultado = resultado.replaceAll("\\.", ",");
        }
    
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);
        String campo;
        //qualitativo
        if (InterfaceListener.RESULT_STATUS_INTERPRETATION.equals(result_type)) {
            // A situation below 3 fills the first-result field and anything else fills the repeat.
            // For example, a situation of 3 with type "F" writes repeticao_quantitativo.
            campo = sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo";
        }//float ou inteiro
        else {
            campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        }
        exame_atual.put(campo, resultado);

        //busca por flags de alerta
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // An empty or absent flag field leaves any earlier flag_alerta on the order untouched.
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }
    }
    
}
