/*
 * Turns an ASTM result record into a value stored on the exam currently selected by the preceding
 * order record. The record is dropped, and the current exam cleared, when the order had action
 * code "Q", had report type "X", or the result status is neither "F" nor "R". Otherwise, the value
 * is reformatted to use a decimal comma and may get a "<" or ">" prefix. It is then written to the
 * first-result field or the repetition field, depending on the exam's stored situation.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
    
    @Override
    protected void trataResultRecord(String record) throws SQLException {
        if (exame_atual == null) {
            return;
        }
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        if (action_code != null && action_code.equals("Q")) {
            // Clearing exame_atual also makes any later result records for the same order return
            // at the first check.
            exame_atual = null;
            return;
        }
        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);
        if (result_status != null && (!result_status.equals("F") && !result_status.equals("R"))) {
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
        // Only "F" results have their dots turned into commas, so "12.5" becomes "12,5".
        if (result_status.equals("F")) {
            resultado = resultado.replaceAll("\\.", ",");
        }
        // These padding steps run for both statuses. For example, ".5" becomes ",5" and then
        // "0,5", and "12." becomes "12," and then "12,0".
        if (resultado.startsWith(",")) {
            resultado = '0' + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }
        String flag = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // With flag ">" and value "200", the stored text becomes "> 200". The prefix is skipped if
        // the value already starts with a sign.
        if (flag != null && (flag.equals("<") || flag.equals(">")) && (!resultado.startsWith("<") && !resultado.startsWith(">"))) {
            resultado = flag + " " + resultado;
        }
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);
        // A situation below 3 fills resultado_quantitativo; anything else fills
        // repeticao_quantitativo. These are the two columns that Immulite adds to the results tab.
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
        // An empty value is not stored, so whatever the field already held stays.
        if (!Funcoes.textoVazio(resultado)) {
            exame_atual.put(campo, resultado);
        }
    }
}
