/*
 * Parses ASTM records from the Yumizen H500 and turns result records into values on the current
 * exam map held by the ASTM base parser. recordFound strips the record's first and last character,
 * reads the record type and hands the record to the matching handler. For result records, the test
 * code is looked up in a fixed table of haemogram column names, the value is stored with a comma
 * decimal, and readable flag texts are collected under the "flag" key. salvaExame pulls the
 * identifying codes out of the exam map and writes the remaining values and flags through the
 * equipment object.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh500;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {
    /**
     * Maps the instrument's test code, the fourth ^ component of the test ID, to the exam column
     * that receives the value; codes absent from this table are dropped.
     */
    private HashMap<String, String> parametros;
    /**
     * Maps an abnormal-flag code to the text shown for it; codes not listed add no flag.
     */
    private HashMap<String, String> flagsResultado;

    public RecordParser() {
        parametros = new HashMap<>();
        flagsResultado = new HashMap<>();

        parametros.put("WBC", "leucocitos");
        parametros.put("RBC", "hemacias");
        parametros.put("HGB", "hgb");
        parametros.put("HCT", "hct");
        parametros.put("PLT", "plaquetas");

        parametros.put("LYM", "linfocitos_tipicos_contagem");
        parametros.put("MON", "monocitos_contagem");
        parametros.put("NEU", "neutrofilo_contagem");

        parametros.put("LYM%", "linfocitos_tipicos_percentual");
        parametros.put("MON%", "monocitos_percentual");
        parametros.put("NEU%", "neutrofilo_percentual");

        parametros.put("MCV", "celulas_media_contagem");
        parametros.put("MCH", "hcm");
        parametros.put("MCHC", "mchc");
        parametros.put("RDW-CV", "rdw_cv");
        parametros.put("RDW-SD", "rdw_sd");

        parametros.put("MPV", "vpm");
        parametros.put("PCT", "pct");
        parametros.put("PDW", "pdw");

        parametros.put("EOS", "eosinofilos_contagem");
        parametros.put("BAS", "basofilos_contagem");
        parametros.put("EOS%", "eosinofilos_percentual");
        parametros.put("BAS%", "basofilos_percentual");
        parametros.put("LIC%", "lic_percentual");
        parametros.put("LIC", "lic_contagem");

        // Both the short and the P- prefixed codes point to the same two platelet columns, so
        // either spelling ends up in one place.
        parametros.put("LCC", "plaquetas_lcc");
        parametros.put("LCR", "plaquetas_lcr");
        parametros.put("P-LCC", "plaquetas_lcc");
        parametros.put("P-LCR", "plaquetas_lcr");

        flagsResultado.put("A", "Anormal");
        flagsResultado.put("L", "Abaixo do normal");
        flagsResultado.put("H", "acima do normal");
        flagsResultado.put("LL", "Muito abaixo do normal");
        flagsResultado.put("HH", "Muito acima do normal");
        flagsResultado.put("<", "Abaixo do valor absoluto");
        flagsResultado.put(">", "Acima do valor absoluto");
    }

    @Override
    public void recordFound(String record) throws Exception {
        // Drops the first and last character before type detection; a record shorter than two
        // characters makes substring throw.
        record = record.substring(1, record.length() - 1);
        String record_type = ASTMStandard.getRecordTypeIdentifier(record); // pegando o tipo do record
        // Unknown or missing record types match no branch and are ignored.
        if (record_type != null) {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER)) { // (H) header record
                this.trataHeaderRecord(record);
            }
            // patient record
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT)) { // (P) patient record
                this.trataPatientRecord(record);
            }
            // order record
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER)) { // (O) order record
                this.trataOrderRecord(record);
            }
            // result record
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT)) { // (R) result record
                trataResultRecord(record);
            }
            // comment record
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT)) { // (C) comment record
                this.trataCommentRecord(record);
            }
            // request information record
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST)) { // (Q) request information record
                this.trataRequestRecord(record);
            }
            // termination record
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION)) { // (L) terminator record
                this.trataTerminationRecord();
            }
        }
    }

    @Override
    protected void trataResultRecord(String record) throws SQLException {
        // Results that arrive with no current exam, including after the exam was cleared below,
        // are discarded.
        if (exame_atual == null) {
            return;
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);

        // An action code of Q or a report type of X clears the current exam, so this and every
        // later result record is skipped until another record sets a new exam.
        if (action_code != null) {
            if (action_code.equals("Q")) {
                exame_atual = null;
                return;
            }
        }

        if (report_type != null) {
            if (report_type.equals("X")) {
                exame_atual = null;
                return;
            }
        }
        String fil_codigo;
        String int_codigo;
        String req_codigo;
        String rec_codigo;

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        int_codigo = (String) exame_atual.get(INT_CODIGO);
        req_codigo = (String) exame_atual.get(REQ_CODIGO);
        rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String fieldInstrument = result_fields.get(ASTMStandard.RESULT_FIELD_TEST_ID);
        String campoHemog = this.parseCampoHemograma(fieldInstrument);

        String resultado = result_fields.get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);

        // Converts to a comma decimal and pads bare edges: ".5" becomes "0,5", "12." becomes
        // "12,0" and "4.71" becomes "4,71".
        resultado = resultado.replaceAll("\\.", ",");

        if (resultado.startsWith(",")) {
            resultado = "0" + resultado;
        }
        if (resultado.endsWith(",")) {
            resultado = resultado + "0";
        }
        if (campoHemog != null && !campoHemog.trim().isEmpty()) {
            exame_atual.put(campoHemog, resultado);
            // Blank flags and N count as no flag; the flag list is created on the first real flag.
            if (flags != null && !flags.trim().isEmpty() && !flags.trim().equalsIgnoreCase("N")) {
                if (!exame_atual.containsKey("flag")) {
                    exame_atual.put("flag", new ArrayList<String>());
                }
                String flg = this.parseCampoHemograma(fieldInstrument);
                // The text reads like "hemacias - Abaixo do normal" for code L on RBC; an unknown
                // code adds nothing, and an identical text is kept only once.
                if (flagsResultado.containsKey(flags.trim())) {
                    String flag = String.format("%s - %s", flg, flagsResultado.get(flags.trim()));
                    if (!((ArrayList) exame_atual.get("flag")).contains(flag))
                        ((ArrayList) exame_atual.get("flag")).add(flag);
                }
            }
        }
    }

    /**
     * Splitting "^^^WBC" gives three empty parts and WBC, which maps to leucocitos; with fewer
     * than four parts no code matches and null is returned.
     */
    private String parseCampoHemograma(String campo) {
        String[] fields = campo.split("\\^");
        String parametro = "";
        if (fields != null && fields.length > 3) {
            parametro = fields[3];
        }

        return parametros.get(parametro);
    }

    /**
     * Removes the code keys so dados holds only result values when handed to atualizarDadosExame;
     * the flag list is read from exame_atual, not from dados.
     */
    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        String fil_codigo;
        String int_codigo;
        String req_codigo;
        String exa_codigo;
        String mco_codigo;
        String rec_codigo;
        String action_code;
        String report_type;
        List<String> flags = null;

        fil_codigo = (String) dados.remove(FIL_CODIGO);
        int_codigo = (String) dados.remove(INT_CODIGO);
        req_codigo = (String) dados.remove(REQ_CODIGO);
        exa_codigo = (String) dados.remove(EXA_CODIGO);
        mco_codigo = (String) dados.remove(MCO_CODIGO);
        rec_codigo = (String) dados.remove(REC_CODIGO);

        if (exame_atual.containsKey("flag")) {
            flags = (ArrayList<String>) exame_atual.get("flag");
        }

        // Removed so they are not passed on as result fields.
        action_code = (String) dados.remove(ACTION_CODE);
        report_type = (String) dados.remove(REPORT_TYPE);

        // Two statements are opened for the update and closed together once it returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados, flags);
        Conexao.fecharStatement(st, st2);
    }
}
