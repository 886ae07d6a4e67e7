/*
 * Handles ASTM result records for the exam currently being received. The whole exam is dropped
 * when its action code is Q, its report type is X or the result status is anything other than
 * empty, F or R. Otherwise the measurement is stored in exame_atual under its test ID, using a
 * decimal comma. "_repeticao" is appended to the test ID when the stored exam is already in
 * situation 4 or 5. Any abnormal flags are kept under "flag_alerta".
 */
package evtevex.laboratorio.interfaceamento.interfaces.bioradd10;

import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.util.Map;

public class RecordParser
        extends ASTMRecordParser
{

    @Override
    protected void trataResultRecord(String record)
            throws SQLException
    {
        // A result that arrives without a current order, or after the exam was dropped, is
        // ignored.
        if(exame_atual == null)
            return;

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        if((action_code != null) && action_code.equals(equip.Q))
        {
            // Clearing exame_atual discards the exam, so every later result record for it stops at
            // the null check above.
            exame_atual = null;
            return;
        }

        if((report_type != null) && report_type.equals(equip.X))
        {
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // An empty status is accepted, and only a status other than F or R drops the exam.
        if(!Funcoes.textoVazio(result_status) && !result_status.equals(equip.F) && !result_status.equals(equip.R))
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
        String campo = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);

        // The decimal point becomes a comma and is padded on both sides. For example, "0.920"
        // becomes "0,920", ".5" becomes "0,5" and "5." becomes "5,0".
        resultado = resultado.replaceAll("\\.", ",");

        if(resultado.startsWith(","))
            resultado = "0" + resultado;

        if(resultado.endsWith(","))
            resultado += "0";      
        
        try
        {
            Exame exa = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
            
            //verifica duplicacao de campo resultado!
            if( exa.getSituacaoExame().intValue() == 4 ||
                exa.getSituacaoExame().intValue() == 5)
            {
                campo += "_"+"repeticao";
            }
            
        }catch(Exception e){
            // If the exam cannot be loaded, the value is still stored under the plain test ID.
            e.printStackTrace();        
        }
        
        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        if((flags == null) || flags.equals(""))
            return;

        // Each record that has flags overwrites this single key, so the last flagged result of the
        // exam is kept.
        exame_atual.put("flag_alerta", flags);
    }
}
