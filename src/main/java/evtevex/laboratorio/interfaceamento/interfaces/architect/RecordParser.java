package evtevex.laboratorio.interfaceamento.interfaces.architect;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    private static final String REAGENTE_LOTE = "exr_lotereag";
    private static final String REAGENTE_SERIAL = "exr_serialreag";

    @Override
    protected void trataResultRecord(String record) throws SQLException {

        // Verificar se nao recebeu um resultado sem TestID valido
        if (exame_atual == null) {
            // Results are ignored when no current exam was set from a valid order.
            return;
        }

        // Verificar se tem Action Code ou Report Type defeituoso
        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // An action code "Q" or report type "X" clears the current exam, so later results for it
        // are also ignored.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        }

        if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        // Traduzir os fields mais importantes
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);
        Map<Integer, String> components = equip.parseResultTestIDField(result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID));

        // Verificar o status dos campos e trocar conforme o status
        String result_status = result_fields.get(ASTMStandard.RESULT_FIELD_RESULT_STATUS);

        // Only status "F" or "R" is accepted. A missing status is let through, and any other
        // status clears the current exam.
        if (result_status != null
                && !result_status.equals("F")
                && !result_status.equals("R")) {
            exame_atual = null;
            return;
        }

        // Registrar reagente
        exame_atual.put(REAGENTE_LOTE, components.get(InterfaceListener.TEST_REAGENT_LOT));
        exame_atual.put(REAGENTE_SERIAL, components.get(InterfaceListener.TEST_REAGENT_SERIAL_NUMBER));

        // Verificar se e' um controle
        String result_type = components.get(InterfaceListener.TEST_RESULT_TYPE);
        // A "P" result keeps the current exam but stores no value.
        if (result_type != null && result_type.equals("P")) {
            // Ainda nao tratando esse tipo de exame
            return;
        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // Obter o resultado
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // Fazer tratamentos necessarios para cada tipo de resultado
        if (result_type.equals("F")) {
            // For type "F" the decimal point becomes a comma, so "12.5" is stored as "12,5".
            resultado = resultado.replaceAll("\\.", ",");
        }

        System.out.println("RecordParser: 112 >" + int_codigo);

        // Verificar em que situacao deve inserir o resultado
        Statement st = Conexao.getStatement();

        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo,
                mco_codigo, rec_codigo);
        Conexao.fecharStatement(st);

        // Decidir em qual coluna deve salvar o resultado
        String campo;

        // A situation below 3 writes the first-result column, and any other writes the repetition
        // column. These are the four columns added to the ready tab.
        if (result_type.equals("F")) {
            campo = (sit < 3)
                    ? "resultado_quantitativo" : "repeticao_quantitativo";
        } else {
            campo = (sit < 3)
                    ? "resultado_qualitativo" : "repeticao_qualitativo";
        }

        exame_atual.put(campo, resultado);

        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Empty flags are skipped so they never overwrite an existing flag_alerta.
        if (flags != null && !flags.equals("")) {
            exame_atual.put("flag_alerta", flags);
        }

    }
}
