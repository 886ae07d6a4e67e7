/*
 * Parses ASTM-style result and request records from the instrument and writes the antibiotic
 * results to the laboratory database through equip. recordFound reads the tube code and test code
 * from the pipe-separated fields, getDados turns each "ra|" block into MIC, diameter and category
 * entries keyed through the parametros table, and trataResultRecord splits the tube code into
 * filial, requisição and recipiente before saving. A request record switches the parser into
 * host-query mode and stores its range and test id, which the following termination record sends
 * back through equip.responderRequest. exame_atual, inherited from ASTMRecordParser, is cleared
 * after each saved or rejected result.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitek2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser {

    /**
     * starting_range, ending_range and test_id keep the last request record's values until the
     * termination record answers it.
     */
    private String starting_range = null;
    private String ending_range = null;
    private String test_id = null;
    /**
     * True from a request record until the next termination record, which then sends a reply
     * instead of doing nothing.
     */
    private boolean modoHostQuery = false;
    private boolean exr_codigoapoiado = false;
    //procedimentos ASTM
    public static final String PATIENT_ID = "pd";
    /**
     * Two-letter prefixes that open a pipe-separated field; the value is the rest of the field
     * after the prefix.
     */
    public static final String SIMPLE_ID = "ci";
    public static final String TEST_TYPE_CODE = "rt";
    /**
     * getDados uses only the length (2) of these prefixes to cut them off; the field's position in
     * the block decides which value is read.
     */
    private static final String ANTIBIOTIC_CODE = "a1";
    private static final String ANTIBIOTIC_EXAME = "a2";
    private static final String RESULTL_MIC = "a3";
    private static final String FINAL_INTERPRETATION = "a4";
    /**
     * Opens each antibiotic result block; recordFound splits the record on "ra|".
     */
    private static final String RESULT_SEPARATOR = "ra";
    public final String QUALITATIVE_RESULT = "ql";
    public final String QUANTITATIVE_RESULT = "qn";
    /**
     * Maps the instrument's antibiotic code to the dados key for its MIC; the same code with
     * "_diam" or "_cat" appended maps to the diameter and category keys, so every antibiotic needs
     * all three entries.
     */
    private HashMap<String, String> parametros = new HashMap();

    public RecordParser() {
        parametros.put("esbl", "BLSE_Mic");
        parametros.put("an", "Amicacina_Mic");
        parametros.put("am", "Ampicilina_Mic");
        parametros.put("ams", "AmpicilinaSulBactam_Mic");
        parametros.put("tzp", "PiperacilinaTazobactamMic_Mic");
        parametros.put("rox", "Cefuroxima_Mic");
        parametros.put("fox", "Cefoxitina_Mic");
        parametros.put("taz", "Ceftazidima_Mic");
        parametros.put("ctr", "Ceftriaxona_Mic");
        parametros.put("fep", "Cefepima_Mic");
        parametros.put("etp", "Ertapenem_Mic");
        parametros.put("imi", "Imipenem_Mic");
        parametros.put("mem", "Meropenem_Mic");
        parametros.put("gm", "Gentamicina_Mic");
        parametros.put("cip", "Ciprofloxacina_Mic");
        parametros.put("tgc", "Tigeciclina_Mic");
        parametros.put("cs", "Colistina_Mic");

        parametros.put("peng", "Benzilpenicilina_Mic");
        parametros.put("cc", "Clindamicina_Mic");
        parametros.put("dap", "Daptomicina_Mic");
        parametros.put("e", "Eritromicina_Mic");
        parametros.put("lev", "Levofloxacina_Mic");
        parametros.put("lnz", "Linezolid_Mic");
        parametros.put("ftn", "Nitrofurantoina_Mic");
        parametros.put("ox", "Oxacilina_Mic");
        parametros.put("icr", "Resis_Clindamicina_Mic");
        parametros.put("rif", "Rifampicina_Mic");
        parametros.put("tpn", "Teicoplanina_Mic");
        parametros.put("oxsf", "Screening_Cefoxitina_Teicoplanina_Mic");
        parametros.put("stx", "TrimetoprimSulfametoxazol_Mic");
        parametros.put("va", "Vancomicina_Mic");
        parametros.put("ab", "AnfotericinaB_Mic");
        parametros.put("cas", "Caspofungina_Mic");
        parametros.put("flu", "Fluconazol_Mic");
        parametros.put("mcf", "Micafungina_Mic");
        parametros.put("vrc", "Voriconazol_Mic");

        parametros.put("esbl_diam", "BLSE_Diam");
        parametros.put("an_diam", "Amicacina_Diam");
        parametros.put("am_diam", "Ampicilina_Diam");
        parametros.put("ams_diam", "AmpicilinaSulBactam_Diam");
        parametros.put("tzp_diam", "PiperacilinaTazobactam_Diam");
        parametros.put("rox_diam", "Cefuroxima_Diam");
        parametros.put("fox_diam", "Cefoxitina_Diam");
        parametros.put("taz_diam", "Ceftazidima_Diam");
        parametros.put("ctr_diam", "Ceftriaxona_Diam");
        parametros.put("fep_diam", "Cefepima_Diam");
        parametros.put("etp_diam", "Ertapenem_Diam");
        parametros.put("imi_diam", "Imipenem_Diam");
        parametros.put("mem_diam", "Meropenem_Diam");
        parametros.put("gm_diam", "Gentamicina_Diam");
        parametros.put("cip_diam", "Ciprofloxacina_Diam");
        parametros.put("tgc_diam", "Tigeciclina_Diam");
        parametros.put("cs_diam", "Colistina_Diam");

        parametros.put("peng_diam", "Benzilpenicilina_Diam");
        parametros.put("cc_diam", "Clindamicina_Diam");
        parametros.put("dap_diam", "Daptomicina_Diam");
        parametros.put("e_diam", "Eritromicina_Diam");
        parametros.put("lev_diam", "Levofloxacina_Diam");
        parametros.put("lnz_diam", "Linezolid_Diam");
        parametros.put("ftn_diam", "Nitrofurantoina_Diam");
        parametros.put("ox_diam", "Oxacilina_Diam");
        parametros.put("icr_diam", "Resis_Clindamicina_Diam");
        parametros.put("rif_diam", "Rifampicina_Diam");
        parametros.put("tpn_diam", "Teicoplanina_Diam");
        parametros.put("oxsf_diam", "Screening_Cefoxitina_Teicoplanina_Diam");
        parametros.put("stx_diam", "TrimetoprimSulfametoxazol_Diam");
        parametros.put("va_diam", "Vancomicina_Diam");
        parametros.put("ab_diam", "AnfotericinaB_Diam");
        parametros.put("cas_diam", "Caspofungina_Diam");
        parametros.put("flu_diam", "Fluconazol_Diam");
        parametros.put("mcf_diam", "Micafungina_Diam");
        parametros.put("vrc_diam", "Voriconazol_Diam");

        parametros.put("esbl_cat", "BLSE_Cat");
        parametros.put("an_cat", "Amicacina_Cat");
        parametros.put("am_cat", "Ampicilina_Cat");
        parametros.put("ams_cat", "AmpicilinaSulBactam_Cat");
        parametros.put("tzp_cat", "PiperacilinaTazobactam_Cat");
        parametros.put("rox_cat", "Cefuroxima_Cat");
        parametros.put("fox_cat", "Cefoxitina_Cat");
        parametros.put("taz_cat", "Ceftazidima_Cat");
        parametros.put("ctr_cat", "Ceftriaxona_Cat");
        parametros.put("fep_cat", "Cefepima_Cat");
        parametros.put("etp_cat", "Ertapenem_Cat");
        parametros.put("imi_cat", "Imipenem_Cat");
        parametros.put("mem_cat", "Meropenem_Cat");
        parametros.put("gm_cat", "Gentamicina_Cat");
        parametros.put("cip_cat", "Ciprofloxacina_Cat");
        parametros.put("tgc_cat", "Tigeciclina_Cat");
        parametros.put("cs_cat", "Colistina_Cat");

        parametros.put("peng_cat", "Benzilpenicilina_Cat");
        parametros.put("cc_cat", "Clindamicina_Cat");
        parametros.put("dap_cat", "Daptomicina_Cat");
        parametros.put("e_cat", "Eritromicina_Cat");
        parametros.put("lev_cat", "Levofloxacina_Cat");
        parametros.put("lnz_cat", "Linezolid_Cat");
        parametros.put("ftn_cat", "Nitrofurantoina_Cat");
        parametros.put("ox_cat", "Oxacilina_Cat");
        parametros.put("icr_cat", "Resis_Clindamicina_Cat");
        parametros.put("rif_cat", "Rifampicina_Cat");
        parametros.put("tpn_cat", "Teicoplanina_Cat");
        parametros.put("oxsf_cat", "Screening_Cefoxitina_Teicoplanina_Cat");
        parametros.put("stx_cat", "TrimetoprimSulfametoxazol_Cat");
        parametros.put("va_cat", "Vancomicina_Cat");
        parametros.put("ab_cat", "AnfotericinaB_Cat");
        parametros.put("cas_cat", "Caspofungina_Cat");
        parametros.put("flu_cat", "Fluconazol_Cat");
        parametros.put("mcf_cat", "Micafungina_Cat");
        parametros.put("vrc_cat", "Voriconazol_Cat");
    }

    @Override
    public void recordFound(String record) throws Exception {
        Map<String, Object> dados = new HashMap();
        // CRLF is removed before splitting so a field at a line break keeps no line-ending
        // characters.
        String[] message = record.replace("\r\n", "").split("\\|");
        String codigoRequisicao = "";
        String resultQualitativo = "";
        String resultQuantitativo = "";
        String emi_alternativo = "";

        // Only fields longer than two characters are checked, and a later "ci" or "rt" field
        // overwrites an earlier one; for "ci0101234501" codigoRequisicao becomes "0101234501".
        for (String m : message) {
            if (m.length() > 2) {
                String value = m.substring(0, 2);
                // value holds at most two characters, so contains matches only when the prefix
                // equals the code.
                if (value.trim().contains(SIMPLE_ID)) {
                    codigoRequisicao = m.substring(SIMPLE_ID.length());
                } else if (value.trim().contains(TEST_TYPE_CODE)) {
                    emi_alternativo = m.substring(TEST_TYPE_CODE.length());
                }
            }
        }

        // cada bloco de resultado começa com "ra|"
        String novaMensagem = record.substring(record.indexOf(RESULT_SEPARATOR + "|"));
        // The record must contain "ra|", or indexOf gives -1 and substring throws. The first piece
        // of the split is empty because novaMensagem starts with the separator, and getDados skips
        // it by its length check.
        String[] messageRA = novaMensagem.split(RESULT_SEPARATOR + "\\|");
        dados.putAll(getDados(messageRA));
        // The tube code from "ci" and the test code from "rt" identify the exam; at this point
        // dados holds only antibiotic values.
        trataResultRecord(codigoRequisicao, dados, emi_alternativo);
    }

    /**
     * Reads each block by position: field 0 is "a1" plus the antibiotic code, field 2 the MIC,
     * field 3 the diameter and field 4 the category, each behind a two-letter prefix, and field 1
     * is not read. A block needs at least five fields or the index throws. For
     * "a1am|a2x|a3[0.5]|a4|a4S" the keys Ampicilina_Mic, Ampicilina_Diam and Ampicilina_Cat get
     * "0,5", "" and "S".
     */
    private Map<String, Object> getDados(String[] messageRA) {
        Map<String, Object> dados = new HashMap<String, Object>();
        for (String m : messageRA) {
            // Blocks of two characters or fewer, such as the empty leading piece, are skipped.
            if (m.length() > 2) {
                // CRLF is stripped here because the split in recordFound ran on the raw record.
                String[] result = m.trim().replace("\r\n", "").split("\\|");
                String campo = "";
                String resultado = "";
                String value = result[0].substring(0, 2);

                // MIC, diâmetro e categoria do antibiótico, com vírgula decimal e sem colchetes
                campo = parametros.get(result[0].substring(ANTIBIOTIC_CODE.length()));
                resultado = result[2].substring(RESULTL_MIC.length());
                resultado = resultado.replaceAll("\\.", ",").replace("[", "").replace("]", "");
                dados.put(campo, resultado);
                campo = parametros.get(result[0].substring(ANTIBIOTIC_CODE.length()) + "_diam");
                resultado = result[3].substring(FINAL_INTERPRETATION.length());
                resultado = resultado.replaceAll("\\.", ",").replace("[", "").replace("]", "");
                dados.put(campo, resultado);
                campo = parametros.get(result[0].substring(ANTIBIOTIC_CODE.length()) + "_cat");
                // Only the category field is trimmed, which drops whitespace left at the end of
                // the block before the prefix is cut.
                resultado = result[4].trim().substring(FINAL_INTERPRETATION.length());
                resultado = resultado.replaceAll("\\.", ",").replace("[", "").replace("]", "");
                dados.put(campo, resultado);
            }
        }

        return dados;
    }

    /**
     * Looks up the interface and LIS exam codes for the tube, adds the identifying keys to dados
     * and writes it through equip; a failed lookup reports an exception to equip, clears
     * exame_atual and drops the result.
     */
    protected void trataResultRecord(String codigoTubo, Map<String, Object> dados, String emi_alternativo) throws SQLException {
        if (exame_atual == null) {
            exame_atual = new HashMap<String, Object>();
        }
        // código do tubo = filial + requisição + recipiente
        String fil_codigo = codigoTubo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = codigoTubo.substring(ParametrosGerais.getDigitosTuboFilial(), codigoTubo.length() - ParametrosGerais.getDigitosTuboTubo());
        String rec_codigo = codigoTubo.substring(codigoTubo.length() - ParametrosGerais.getDigitosTuboTubo());

        // Both lookups run before either result is checked; int_codigo is tested first, so its
        // message wins when both are missing.
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (int_codigo == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        } else {
            exame_atual.put(INT_CODIGO, int_codigo);
        }
        System.out.println("emi_alternativo: " + emi_alternativo);
        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        String exa_codigo = exame.getNomeExame();
        String mco_codigo = exame.getCodigoMaterial();

        // salvaExame reads these identifiers back from dados, so they must be set before it runs.
        dados.put(EXA_CODIGO, exa_codigo);
        dados.put(MCO_CODIGO, mco_codigo);
        dados.put(REQ_CODIGO, req_codigo);
        dados.put(FIL_CODIGO, fil_codigo);
        dados.put(REC_CODIGO, rec_codigo);
        dados.put(INT_CODIGO, int_codigo);

        // atualizarDadosExame takes two statements; the finally block closes both whether or not
        // the update succeeds.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

        String campo = sit < 3 ? "resultado_quantitativo"
                : "repeticao_quantitativo";

        try {
            // The data is written here and again in salvaExame, which first removes ACTION_CODE
            // and REPORT_TYPE and opens its own statements.
            equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);
            salvaExame(dados);
            exame_atual = null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: RecordParser:210");
        } finally {
            Conexao.fecharStatement(st, st2);
        }
    }

    /**
     * Stores the query's range and test id from the parsed request fields and enters host-query
     * mode; no reply goes out until the termination record arrives, so the request must come
     * first.
     */
    @Override
    protected void trataRequestRecord(String record) throws Exception {
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord(record);
        starting_range = comps.get(ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID);
        ending_range = comps.get(ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID);
        test_id = comps.get(ASTMStandard.REQUEST_FIELD_TEST_ID);
        modoHostQuery = true;
    }

    /**
     * After a request record, sends the stored query through equip and leaves host-query mode;
     * otherwise it does nothing, whatever exame_atual holds.
     */
    @Override
    protected void trataTerminationRecord() throws Exception {
        if (modoHostQuery) {
            equip.responderRequest(starting_range, ending_range, test_id);
            modoHostQuery = false;
        } else {
            if (exame_atual == null) {
                return;
            }
        }
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        String fil_codigo = (String) dados.get(FIL_CODIGO);
        String int_codigo = (String) dados.get(INT_CODIGO);
        String req_codigo = (String) dados.get(REQ_CODIGO);
        String exa_codigo = (String) dados.get(EXA_CODIGO);
        String mco_codigo = (String) dados.get(MCO_CODIGO);
        String rec_codigo = (String) dados.get(REC_CODIGO);

        //Limpa os campos que não pertencem a base de dados
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados);

        Conexao.fecharStatement(st, st2);
    }

    public void setPossuiCodigoApoiado(boolean exr_codigoapoiado) {
        this.exr_codigoapoiado = exr_codigoapoiado;
    }
}
