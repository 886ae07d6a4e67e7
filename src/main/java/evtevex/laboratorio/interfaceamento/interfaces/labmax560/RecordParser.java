/*
 * Parses LabMax 560 result records on top of the shared ASTM record parser. Each result becomes a
 * value in the current exam map, and the data is later saved through the equipment object. The
 * constructor builds an ordered list of code-to-text tables. trataResultRecord picks tables by
 * position to turn the caret-separated abnormal flags field into text gathered under the "flag"
 * key. It also reads the exam's situation from the database to choose between the first-result and
 * repeat columns, and raises the situation to 3 when the flags mark a rerun. salvaExame strips the
 * key codes from the collected data and writes the rest together with those flags.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax560;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    /**
     * The tables are looked up by position in the flags field, so the order of the adds in the
     * constructor must match the get(0), get(1) and get(2) calls in trataResultRecord.
     */
    LinkedList<Map<String, String>> flags = new LinkedList<>();

    public RecordParser() {
        // Holds codes for the first flag component; the one- and two-digit codes added further
        // down go into this same map instance.
        Map<String, String> technicalRangeCode = new HashMap<>();
        technicalRangeCode.put("01", "Technical range over \"High\"");
        technicalRangeCode.put("02", "Technical range over \"Low\"");

        Map<String, String> normalRangeCode = new HashMap<>();
        normalRangeCode.put("01", "Normal range over \"High\"");
        normalRangeCode.put("02", "Normal range over \"Low\"");

        Map<String, String> errorFlagCode = new HashMap<>();
        errorFlagCode.put("01", "Sample short");
        errorFlagCode.put("02", "Sample liquid level detection out of range at aspiration.");
        errorFlagCode.put("03", "Sample liquid level not detected at aspiration");
        errorFlagCode.put("04", "Sample liquid level detection out of range at dispensation");
        errorFlagCode.put("05", "Sample short (diluted sample)");
        errorFlagCode.put("06", "Sample liquid level detection out of range at aspiration (diluted sample)");
        errorFlagCode.put("07", "R1 short");
        errorFlagCode.put("08", "R1 liquid level detection out of range at aspiration");
        errorFlagCode.put("09", "R2 short");
        errorFlagCode.put("10", "R2 liquid level detection out of range at aspiration");
        errorFlagCode.put("15", "Diluent short");
        errorFlagCode.put("16", "Diluent liquid level detection out of range at aspiration");
        errorFlagCode.put("17", "Wash solution short");
        errorFlagCode.put("18", "Wash solution liquid level detection out of range at aspiration");
        errorFlagCode.put("19", "R1 reagent bottle not registered.");
        errorFlagCode.put("20", "R1 reagent no inventory");
        errorFlagCode.put("21", "R2 reagent bottle not registered.");
        errorFlagCode.put("22", "R2 reagent no inventory");
        errorFlagCode.put("27", "Diluent bottle not registered.");
        errorFlagCode.put("28", "Diluent no inventory");
        errorFlagCode.put("29", "Wash solution bottle not registered.");
        errorFlagCode.put("30", "Wash solution no inventory");
        errorFlagCode.put("31", "Sampling stop due to error");
        errorFlagCode.put("32", "Reagent lot number mismatch");
        errorFlagCode.put("33", "SPT wash failure");
        errorFlagCode.put("34", "RPT wash between methods failed (R1)");
        errorFlagCode.put("35", "RPT wash between methods failed (R2)");
        errorFlagCode.put("38", "SPT clot");
        errorFlagCode.put("40", "IRU temperature less than 35 degrees centigrade.");
        errorFlagCode.put("41", "IRU temperature more than 39 degrees centigrade.");
        errorFlagCode.put("42", "RCU temperature more than 15 degrees centigrade.");
        errorFlagCode.put("50", "Measured with expired reagent");
        errorFlagCode.put("51", "Measured with expired onboard stability reagent");
        errorFlagCode.put("52", "Terms of validity of calibration is expired");
        errorFlagCode.put("53", "Control expired");
        errorFlagCode.put("54", "Calibrator expired");
        errorFlagCode.put("60", "No response from ISE module.");
        errorFlagCode.put("61", "No measurement results from ISE module.");
        errorFlagCode.put("62", "ISE unit abnormal");
        errorFlagCode.put("70", "Concentration calculation failure");
        errorFlagCode.put("71", "Calibrator out of valid range error");
        errorFlagCode.put("72", "Linearity Limit error");
        errorFlagCode.put("73", "Prozone Limit error");
        errorFlagCode.put("74", "Absorbance Limit1 error");
        errorFlagCode.put("75", "Absorbance Limit2 error");
        errorFlagCode.put("76", "Duplicate Limit error");
        errorFlagCode.put("77", "Sensitivity Limit error");
        errorFlagCode.put("78", "Calibration failed");
        errorFlagCode.put("82", "Sample type mismatch");
        errorFlagCode.put("83", "Reagent lot mismatch");
        errorFlagCode.put("84", "Measurement is not performed due to reagent mismatch.");


        // Sits at position 3; trataResultRecord compares that flag component to "01" directly
        // rather than looking it up here.
        Map<String, String> rerunResultCode = new HashMap<>();
        rerunResultCode.put("00", "Primeiro Resultado");
        rerunResultCode.put("01", "Segundo resultado");

        // String keys match exactly, so "1" and "01" are separate entries and neither overwrites
        // the other.
        technicalRangeCode.put("1", "Current result exceeds 2SD");
        technicalRangeCode.put("2", "Current result exceeds 3SD");
        technicalRangeCode.put("3", "Current result exceeds 4SD");
        technicalRangeCode.put("4", "Last two results exceed 2SD range");
        technicalRangeCode.put("5", "2 results out of 3 last results exceed 2SD");
        technicalRangeCode.put("6", "Range for a defined period exceeds 4SD");
        technicalRangeCode.put("7", "Any 3 results for a defined period exceed 1SD");
        technicalRangeCode.put("8", "Any 4 results for a defined period exceed 1SD");
        technicalRangeCode.put("9", "Last 10 results higher or lower than mean");
        technicalRangeCode.put("10", "Last 7 results trend");

        // The add order fixes the positions: 0 technical range, 1 normal range, 2 error flag, 3
        // rerun.
        flags.add(technicalRangeCode);
        flags.add(normalRangeCode);
        flags.add(errorFlagCode);
        flags.add(rerunResultCode);
        flags.add(technicalRangeCode);
    }

    private static final String REPETICAO = "repeticao";

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // A result with no current exam is dropped without touching the database.
        if (exame_atual == null) return;

        // An action code of "Q" or a report type of "X" clears the current exam, so later result
        // records for it stop at the null check above.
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

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);
        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        // replaceAll takes a regex, so the dot is escaped; every dot becomes a comma, e.g. ".5"
        // becomes ",5" and "12." becomes "12,".
        resultado = resultado.replaceAll("\\.", ",");
        // Pads a bare leading or trailing comma with a zero, so ",5" becomes "0,5" and "12,"
        // becomes "12,0".
        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }

        // One statement serves both the situation lookup and the possible situation update below,
        // and it is closed once after both.
        Statement st = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        // A situation below 3 writes the first-result column and 3 or more the repeat column; e.g.
        // sit 2 picks resultado_quantitativo unless the rerun check below changes it.
        String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";

        // This local shadows the flags field, which is why the table lookups use this.flags.
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if (flags != null && !Funcoes.textoVazio(flags)) {
            // split takes a regex, so the caret is escaped; e.g. "01^00^07^01^x" yields five
            // parts.
            String[] listaFlags = flags.split("\\^");

            // Only five or more parts are read; with four or fewer, nothing is added under "flag"
            // and no rerun check happens.
            if (listaFlags != null && listaFlags.length > 4) {

                // The list is created once per exam map and then appended to, so several result
                // records for one exam collect their texts together. A code missing from its
                // table, such as "00" for normal range, adds a null entry instead of being
                // skipped.
                if (!exame_atual.containsKey("flag")) {
                    exame_atual.put("flag", new ArrayList<String>());
                }

                ((ArrayList<String>) exame_atual.get("flag")).add(
                        this.flags.get(0).get(listaFlags[0]));
                ((ArrayList<String>) exame_atual.get("flag")).add(
                        this.flags.get(1).get(listaFlags[1]));
                ((ArrayList<String>) exame_atual.get("flag")).add(
                        this.flags.get(2).get(listaFlags[2]));

                // se o resultado for repetição, atualiza situação pra 3 e campo para repeticao_quantitativo
                if (listaFlags[3].equals("01") && sit == 2) {
                    // Only situation 2 is raised. With 0 or 1, a rerun flag leaves the value in
                    // resultado_quantitativo, and at 3 or more the repeat column was already
                    // chosen.
                    equip.atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, null, 3);
                    campo = "repeticao_quantitativo";
                }
            }
        }
        // This method writes only the situation to the database; the formatted value goes into the
        // exam map under the chosen column.
        Conexao.fecharStatement(st);
        exame_atual.put(campo, resultado);
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // remove both reads and strips each key, so the dados passed on no longer holds these
        // codes.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);

        // Flags come from exame_atual, not from dados, and are null when no result for the exam
        // had five or more flag parts.
        List<String> flags = (ArrayList<String>) exame_atual.get("flag");

        // The action code and report type are stripped too, so they are not passed on among the
        // result data.
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
        // Two statements are opened because atualizarDadosExame takes two, and both are closed
        // together afterwards.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);
        Conexao.fecharStatement(st, st2);
    }
}
