/*
 * Applies an ASTM result record to the exam currently held in the shared exame_atual map. It reads
 * the measurement value and abnormal flags from the record, changes the decimal separator in final
 * results to a comma, and stores both back in the map. The exam's situation is read from the
 * database through a short-lived statement. That situation decides whether the value fills the
 * first-result field or the repeat field.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elisysquattro;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    public RecordParser(InterfaceListener coms) {
        super(coms);
    }

    @Override
    protected void trataResultRecord(String r) throws SQLException {
        // A result record only counts after earlier records have put an exam into exame_atual.
        // Without one, the record is dropped.
        if (exame_atual == null) {
            return;
        }
        
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        
        // Action code Q: o resultado não é capturado
        if (action_code != null) {
            if (action_code.equals("Q")) {
                // Clearing exame_atual makes any later result record for this exam stop at the
                // null check above.
                exame_atual = null;
                return;
            }
        }
            
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(r);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // Only final-status values are rewritten, for example "12.5" becomes "12,5". The dot is
        // escaped because replaceAll takes a regex.
        if (result_status.equals("F")) {
            resultado = resultado.replaceAll("\\.", ",");
        }

        // ",5" becomes "0,5".
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        
        // "12," becomes "12,0". The isEmpty check keeps charAt from being called with index -1 on
        // an empty value.
        if (!resultado.isEmpty() && resultado.charAt(resultado.length() - 1) == ',') {
            resultado += "0";
        }

        Statement st = Conexao.getStatement();
        
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);

        // A situation of 0, 1 or 2 writes resultado_quantitativo; 3 or higher writes
        // repeticao_quantitativo, a separate key from the first result.
        String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";

        exame_atual.put(campo, resultado);
        
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        // A null or empty flag leaves any earlier flag_alerta entry unchanged.
        if (flags !=null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }
    }
}
