/*
 * Turns ASTM order and result records from a Sysmex hematology analyzer into exam data for the
 * LIS. An order record first saves any exam still open, then starts a new exam map in exame_atual.
 * It splits the tube code into branch, request and container codes and looks up the LIS exam and
 * material. Each result record that follows maps the analyzer's test name to an LIS field, formats
 * the value or loads an image file as Base64, and collects flag texts in flagsExame. salvaExame
 * writes the gathered values to every exam of the request, so records must come as an order
 * followed by its results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class RecordParser extends ASTMRecordParser {
    
    /**
     * Each constant pairs an analyzer field or message name (descricao) with whether it is an IP
     * message and a table number; verificaIPMessages matches descricao against the cleaned flag
     * field.
     */
    public enum Flags {
        WBC("WBC", false, 17),
        RBC("RBC", false, 17),
        HGB_3("HGB *3", false, 17),
        HCT("HCT", false, 17),
        MCV("MCV", false, 17),
        MCH_3("MCH *3", false, 17),
        MCHC_3("MCHC *3", false, 17),
        PLT("PLT", false, 17),
        NEUT_PERC("NEUT%", false, 17),
        LYM_PH_PERC("LYMPH%", false, 17),
        MONO_PERC("MONO%",false, 17),
        EO_PERC("EO%", false, 17),
        BAS_O_PERC("BASO%", false, 17),
        NEU_T("NEUT#", false, 17),
        LYM_PH("LYMPH#", false, 17),
        MONO ("MONO#", false, 17),
        EO("EO#",false, 17),
        BAS_O("BASO#", false, 17),
        IG_4_PERC("IG% *4", false, 17),
        IG_4("IG# *4", false, 17),
        RDW_SD("RDW-SD", false, 17),
        RDW_CV("RDW-CV", false, 17),
        PDW("PDW", false, 17),
        MPV("MPV", false, 17),
        P_L("P-LCR", false, 17),
        PCT("PCT", false, 17),
        RET_2_PERC("RET% *2", false, 17),
        RET_2("RET# *2", false, 17),
        IRF_2("IRF *2", false, 17),
        LFR_2("LFR *2", false, 17),
        MFR_2("MFR *2", false, 17),
        HFR_2("HFR *2", false, 17),
        RET_HE_3_5("RET-HE *3 *5", false, 17),
        BAS_O_X("BASO-X", false, 17),
        BAS_O_Y("BASO-Y", false, 17),
        DIF_F_X("DIFF-X", false, 17),
        DIF_F_Y("DIFF-Y", false, 17),
        RBC_O_2("RBC-O *2", false, 17),
        PLT_O_2("PLT-O *2", false, 17),
        RBC_X_2("RBC-X *2", false, 17),
        RBC_Y_2("RBC-Y *2", false, 17),
        D_R_BC_2("d-RBC *2", false, 17),
        D_PLT_2("d-PLT *2", false, 17),
        Dw_X_2("Dw/X *2", false, 17),
        Dw_Y_2("Dw/Y *2", false, 17),
        
        WBC_ABN_SCATTERGRAM("WBC_Abn_Scattergram", true, 18),
        NEUTROPENIA("Neutropenia", true, 18), 
        NEUTROPHILIA("Neutrophilia", true, 18),
        LYMPHOPENIA("Lymphopenia", true, 18),
        LYMPHOCYTOSIS("Lymphocytosis", true, 18),
        LEUKOCYTOPENIA("Leukocytopenia", true, 18),
        LEUKOCYTOSIS("Leukocytosis", true, 18),
        MONOCYTOSIS("Monocytosis", true, 18),
        EOSINOPHILIA("Eosinophilia", true, 18),
        BASOPHILIA("Basophilia", true, 18),
        IG_PRESENT_2("IG_Present", true, 18),        
        
        RBC_ABN_DISTRIBUTION("RBC_Abn_Distribution", true, 18),
        DIMORPHIC_POPULATION("Dimorphic_Population", true, 18),
        ANISOCYTOSIS("Anisocytosis", true, 18), 
        MICROCYTOSIS("Microcytosis", true, 18),
        MACROCYTOSIS("Macrocytosis", true, 18),
        HYPOCHROMIA("Hypochromia", true, 18),
        ANEMIA("Anemia", true, 18),
        ERYTHROCYTOSIS("Erythrocytosis", true, 18),
        RET_ABN_SCATTERGRAM("RET_Abn_Scattergram", true, 18),
        RETICULOCYTOSIS_1("Reticulocytosis", true, 18),
        PLT_ABN_SCATTERGRAM_1("PLT_Abn_Scattergram", true, 18),
        PLT_ABN_DISTRIBUTINO("PLT_Abn_Distribution", true, 18),
        THROMBOCYTOPENIA("Thrombocytopenia", true, 18),
        THROMBOCYTOSIS("Thrombocytosis", true, 18),
        
        BLASTS("Blasts?", true, 19),
        IMMATURE_GRAN("Immature_Gran?", true, 19),
        LEFT_SHIFT("Left_Shift?", true, 19),
        NRBC("NRBC?", true, 19),
        ATYPICAL_LYMPHO("RBC_Lyse_Resistance?", true, 19),
        RBC_LYSE_RESISTANCE("RBC_Lyse_Resistance?", true, 19),
        ABN_LYMPHO_BLASTS("Abn_Lympho/Blasts?", true, 19),
        RBC_AGGLUTINATION("RBC_Agglutination?", true, 19),
        TURBIDITY_HGB_INTERFERENCE("Turbidity/HGB_Interference?", true, 19),
        IRON_DEFICIENCY("Iron_Deficiency?", true, 19),
        HGB_DEFECT("HGB_Defect?", true, 19),
        FRAGMENTS("Fragments?", true, 19),
        PLT_CLUMPS("PLT_Clumps?", true, 19),
        PLT_CLUMPS_S("PLT_Clumps(S)?", true, 19);
        
        String descricao;
        
        Boolean isIPMessages;
        
        Integer tabela;
        
        Flags(String p, Boolean isIPMessages, Integer tabela) {
            descricao = p;
            this.isIPMessages = isIPMessages;
            this.tabela = tabela;
        }
        
        /**
         * Returns isIPMessages of the first constant whose descricao equals campo ignoring case,
         * and false when none matches; for example "Blasts?" gives true, "WBC" gives false, and an
         * unknown name also gives false.
         */
        public static Boolean verificaIPMessages(String campo){
            for (Flags flag : Flags.values()){
                if (flag.descricao.equalsIgnoreCase(campo)){
                    return flag.isIPMessages;
                }
            }
            
            return false;
        }
    }
    
    /**
     * Maps flag codes to descriptions. The constructor always adds A, and adds L, H, >, N and W
     * only when the configuration does not restrict display to abnormality flags.
     */
    public Map<String, String> flags = new HashMap<String, String>();
    
    /**
     * Flags of the exam being built, keyed by the cleaned ASTM field name; each order record
     * replaces this map and salvaExame reads it.
     */
    public Map<String, String> flagsExame = new HashMap<String, String>();
    
    public InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
    
    public RecordParser(InterfaceASTMListener equip) {
        super(equip);
        
        // The configuration comes from the first registered equipment, so it must be loaded before
        // this parser is built; its abnormality-only setting decides which flag codes get a
        // description below.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        
        if(!configuracao.getExibirSomenteFlagsDeAnormalidade()){
            flags.put("L", "Lower than patient limit");
            flags.put("H", "Higher than patient limit");
            flags.put(">", "Out of linearity range");
            flags.put("N", "Normal");
            flags.put("W", "Low reliability");
        }
        
        flags.put("A", "Analysis error or hardware problem");
        
    }
    
    @Override
    protected void trataOrderRecord(String record) throws Exception {
        // An exam left open by the previous order is saved first; this must run before flagsExame
        // is reset below, because salvaExame reads that map.
        if (exame_atual != null) {
            // Alguma coisa não foi enviada.
            salvaExame(exame_atual);
        }
        
        exame_atual = new HashMap<String, Object>();
        flagsExame = new HashMap<String, String>();
        
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
        
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID(instSID);
        
        // The sample number is read from the slot keyed ORDER_SYS_SAMPLE_RACK_POS of the parsed
        // system SID.
        String req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        
        if (!Funcoes.textoVazio(req_codigo)) {
            req_codigo = req_codigo.trim();
        }
        
        // A null, blank or non-numeric code makes parseLong throw, so the order is reported and
        // dropped; with exame_atual set to null, trataResultRecord skips the order's results.
        try {
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou ")
                    .append("não interfaceada: ").append(req_codigo);
            
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return;
        }

        // Total tube code length, the sum of the branch, request and tube digit counts; the code
        // is padded with zeros to this length so the substrings below can cut it by position.
        int qtde = ParametrosGerais.getDigitosTuboFilial() +
                ParametrosGerais.getDigitosTuboRequisicao() +
                ParametrosGerais.getDigitosTuboTubo();

        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        
        
        // Posição no rack no formato "rack-posição", quando disponível.
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        
        // Stored as rack-position when a rack id exists (rack 12, position 3 gives "12-3"), as the
        // position alone otherwise, and as null when both are missing.
        exame_atual.put(
                "rack_position",
                (rack_id != null ? new StringBuilder(rack_id).append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos)
                );
        
        // Splits the code by the digit counts: with 2, 6 and 2 digits, "0112345603" gives branch
        // "01", tube "03" and request "123456".
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() -
                ParametrosGerais.getDigitosTuboTubo());

        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() -
                ParametrosGerais.getDigitosTuboTubo());
        String emi_alternativo = ((InterfaceListener) equip).NOME_EXAME;
        String int_codigo;

        // Looks up the integration code under the interface's exam name, then falls back to
        // BRANCA, VERMELHA and PLAQUETAS in turn, stopping at the first non-null answer;
        // int_codigo may still be null after all four.
        int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
        if (int_codigo == null) {
            emi_alternativo = "BRANCA";
            int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

            if (int_codigo == null) {
                // Em caso de erro, verfica se o LIS enviou uma tubo diferente
                emi_alternativo = "VERMELHA";
                int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
            }

            if (int_codigo == null) {
                emi_alternativo = "PLAQUETAS";
                int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

            }
        }

        ExameMaterial exame;

        // The LIS exam is searched with the same fallback order, starting again from the name that
        // found int_codigo; emi_alternativo keeps the last name tried, and the error message
        // reports it.
        exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo,
                emi_alternativo);

        if (exame == null) {
            emi_alternativo = "BRANCA";
            exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo,
                    emi_alternativo);

            if (exame == null) {
                emi_alternativo = "VERMELHA";
                exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo,
                        emi_alternativo);
            }

            if (exame == null) {
                emi_alternativo = "PLAQUETAS";
                exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo,
                        emi_alternativo);
            }
        }        
        // The routing codes are stored before the null check, but a failed lookup then discards
        // the whole map.
        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        if (exame == null) {
            equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo +
                    " não encontrado para requisição " + fil_codigo + " " +
                    req_codigo + " " + rec_codigo);
            exame_atual = null;
            return;
        }

        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
    }
    
    @Override
    protected void trataResultRecord(String record) throws SQLException {
        if (exame_atual == null) {
            return; // pedido descartado e já avisado antes.
        }

        String action_code = (String) exame_atual.get(ACTION_CODE);
        String report_type = (String) exame_atual.get(REPORT_TYPE);
        
        // Action code Q or report type X discards the current exam, so this result and every later
        // one of the same order are ignored and nothing is saved for it.
        if (action_code != null && action_code.equals("Q")) {
            exame_atual = null;
            return;
        } else if (report_type != null && report_type.equals("X")) {
            exame_atual = null;
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord(record);

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String int_codigo = (String) exame_atual.get(INT_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        // Field 3 holds the analyzer's test name. It is read twice because one copy becomes the
        // LIS field name and the other, only cleaned of carets, keys the flags.
        String campoHemog = result_fields.get(3);
        String campoFlag = result_fields.get(3);
        String resultado = result_fields.get(4);
        
        // Names that are not recognised map to an empty string.
        campoHemog = parseCampoHemograma(campoHemog);
        campoFlag = trataCampos(campoFlag);

        //Verificando se o campo é do Histograma        
        if (verificaCampoHemograma(campoHemog)){
            try {
                //Verifica se o caminho de importação do histograma foi configurado
                if (!Funcoes.textoVazio(configuracao.getCaminhoHistogramaImportacao())){
                    
                    // The image file sits in a per-day folder named yyyyMMdd under the configured
                    // path. A separator is added only when the path does not already end with a
                    // backslash, and the file name from the result field is joined to that folder.
                    // Without a configured path, resultado keeps the file name.
                    int tamanhoCaminho = configuracao.getCaminhoHistogramaImportacao().length();                                                             
                    String data = Funcoes.formataData("yyyyMMdd", new Date());
                    if (configuracao.getCaminhoHistogramaImportacao().substring(tamanhoCaminho - 1, tamanhoCaminho).equals("\\")) {
                        String pasta = configuracao.getCaminhoHistogramaImportacao() + data;
                        String caminho = pasta +
                                System.getProperty("file.separator") + resultado;
                        resultado = convertImgDaPasta(pasta, caminho);
                    }else{
                        String pasta = configuracao.getCaminhoHistogramaImportacao() +
                                System.getProperty("file.separator") + data;
                        String caminho = pasta +
                                System.getProperty("file.separator") + resultado;                        
                        resultado = convertImgDaPasta(pasta, caminho);
                    }
                }
            } catch (IOException e) {
                // On a read failure the stack trace is printed and resultado keeps the file name
                // sent by the analyzer.
                e.printStackTrace();
            }
        } else { // Não é histograma
            // Numbers get a comma as decimal separator: ".5" becomes "0,5" and "12." becomes
            // "12,0"; the length check guards against an empty value.
            resultado = resultado.replaceAll("\\.", ",");

            if (resultado.startsWith(",")) {
                resultado = "0" + resultado;
            }

            if (resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',') {
                resultado = resultado + "0";
            }
        }

        // Each result goes into the exam map under its LIS field name; all unrecognised names
        // share the empty key, so the last of them wins.
        exame_atual.put(campoHemog, resultado);

        // Flags are recorded only when the abnormal-flag field is non-empty and the test has a
        // name; flag_alerta keeps only the last flag code seen for the exam.
        String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        if (flags != null && !flags.equals("") && (!Funcoes.textoVazio(campoHemog) || !Funcoes.textoVazio(campoFlag))) {
            exame_atual.put("flag_alerta", flags);

            // A known flag code on a field that is not an IP message is stored as its description.
            // Otherwise the raw code is stored, and when only abnormality flags are shown this is
            // limited to code A.
            if (this.flags.containsKey(flags) && !Flags.verificaIPMessages(campoFlag)) {
                flagsExame.put(campoFlag, this.flags.get(flags));
            } else {
                if ((!configuracao.getExibirSomenteFlagsDeAnormalidade() && (!flags.equals("N") || !Funcoes.textoVazio(flags))) || (configuracao.getExibirSomenteFlagsDeAnormalidade() && flags.equals("A"))) {
                    flagsExame.put(campoFlag, flags);
                }
            }
        }

    }

    /**
     * True only for the four LIS names that parseCampoHemograma gives to image fields, whose
     * result is a file name rather than a number.
     */
    private boolean verificaCampoHemograma(String campo){
        // Campos que trazem imagens (histogramas e scattergramas)
        if (campo.equals("sysmex_histograma_rbc")){
            return true;
        } else if (campo.equals("sysmex_histograma_plt")){
            return true;
        } else if (campo.equals("sysmex_histograma_scat_dif")){
            return true;
        } else if (campo.equals("sysmex_histograma_scat_wbc")){
            return true;
        }        
        return false;
    }

    /**
     * Both paths are made canonical so that a name such as ..\x.png, which resolves outside the
     * import folder, is refused with an exception event and an empty result instead of being read.
     * The separator is appended to the base so that a sibling folder sharing its prefix does not
     * pass.
     */
    private String convertImgDaPasta(String pasta, String caminho) throws IOException {
        String base = new File(pasta).getCanonicalPath();
        String arquivo = new File(caminho).getCanonicalPath();
        if (!arquivo.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            equip.fireExcecaoEncontrada("Arquivo fora da pasta de importação do histograma. " + caminho);
            return "";
        }
        return convertImg(caminho);
    }

    /**
     * Reads the image, turns it into bytes and returns them as Base64 text, which is stored as the
     * result; a missing file fires an event and yields an empty string.
     */
    private String convertImg(String caminho) throws IOException {

        if (Funcoes.arquivoExiste(caminho)) {
            Base64 b64 = new Base64();
            File img = new File(caminho);
            BufferedImage imgNew = ImageIO.read(img);
            return b64.encodeAsString(ImagemUtils.imageToByte(imgNew));
        } else {
            equip.fireExcecaoEncontrada("Arquivo não existente ou não há conexão. " + caminho);
            return "";
        }
    }
    /**
     * Remove alguns caracteres indesejados dos campos do ASTM
     */

    protected String trataCampos(String campo){
        // "^1" is removed before the remaining carets, so "^^^WBC^1" becomes "WBC"; in the
        // opposite order it would become "WBC1".
        campo = campo.replaceAll("\\^1","");
        campo = campo.replaceAll("\\^", "");
        return campo;
    }
    
    /**
     * Traduz o nome do campo ASTM para o campo do hemograma no LIS.
     */
    protected String parseCampoHemograma(String campo) {
        // Matching ignores case after cleaning, so "^^^wbc^1" gives "leucocitos". The LYMPH and
        // LYM forms map to the same fields, and any other name returns an empty string.
        campo = trataCampos(campo);        
        if (campo.equalsIgnoreCase("WBC")){
            return "leucocitos";
        } else if (campo.equalsIgnoreCase("RBC")){
            return "hemacias";
        } else if (campo.equalsIgnoreCase("HGB")){
            return "hgb";
        } else if (campo.equalsIgnoreCase("HCT")){
            return "hct";
        } else if (campo.equalsIgnoreCase("MCV")){
            return "vcm";
        } else if (campo.equalsIgnoreCase("MCH")){
            return "hcm";
        } else if (campo.equalsIgnoreCase("MCHC")){
            return "chcm";
        } else if (campo.equalsIgnoreCase("PLT")){
            return "plaquetas";
        } else if (campo.equalsIgnoreCase("NEUT%")){
             return "neutrofilo_percentual";
        } else if (campo.equalsIgnoreCase("LYMPH%")){
            return "linfocitos_tipicos_percentual";
        } else if (campo.equalsIgnoreCase("MONO%")){
            return "monocitos_percentual";
        } else if (campo.equalsIgnoreCase("EO%")){
            return "eosinofilos_percentual";
        } else if (campo.equalsIgnoreCase("BASO%")){
            return "basofilos_percentual";
        } else if (campo.equalsIgnoreCase("NEUT#")){
            return "neutrofilo_contagem";
        } else if (campo.equalsIgnoreCase("LYMPH#")){
            return "linfocitos_tipicos_contagem";
        } else if (campo.equalsIgnoreCase("MONO#")){
            return "monocitos_contagem";
        } else if (campo.equalsIgnoreCase("MXD%")) {
            return "mxd_percentual";
        } else if (campo.equalsIgnoreCase("MXD#")) {
            return "mxd_contagem";
        } else if (campo.equalsIgnoreCase("LYM%")) {
            return "linfocitos_tipicos_percentual";
        } else if (campo.equalsIgnoreCase("LYM#")) {
            return "linfocitos_tipicos_contagem";
        } else if (campo.equalsIgnoreCase("EO#")) {
            return "eosinofilos_contagem";
        } else if (campo.equalsIgnoreCase("BASO#")) {
            return "basofilos_contagem";
        } else if (campo.equalsIgnoreCase("RDW-SD")) {
            return "rdw_sd";
        } else if (campo.equalsIgnoreCase("RDW-CV")) {
            return "rdw_cv";
        } else if (campo.equalsIgnoreCase("MPV")) {
            return "vpm";
        } else if (campo.equalsIgnoreCase("PDW")) {
            return "pdw";
        } else if (campo.equalsIgnoreCase("DIST_RBC")) {
            return "sysmex_histograma_rbc";
        } else if (campo.equalsIgnoreCase("DIST_PLT")) {
            return "sysmex_histograma_plt";
        } else if (campo.equalsIgnoreCase("SCAT_DIFF")) {
            return "sysmex_histograma_scat_dif";
        } else if (campo.equalsIgnoreCase("SCAT_WBC/BASO")) {
            return "sysmex_histograma_scat_wbc";        
        } else {
            return "";
        }               
    }

    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception {
        // The routing and order codes are removed so that dados holds only values to write, such
        // as the results, rack_position and flag_alerta.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);

        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);

        // Flags become "field = text" lines; the list stays null when the exam has no flags.
        List<String> flags = null;

        if (!flagsExame.isEmpty()) {
            flags = new ArrayList<String>();

            for (String key : flagsExame.keySet()) {
                flags.add(String.format("%s = %s", key, flagsExame.get(key)));
            }
        }

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // Every exam of the request, across its guides, receives the same values and flags through
        // the two shared statements, which are closed after the loop.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);

        for (BDExame exame : exames) {
            equip.atualizarDadosExame(st, st2, fil_codigo, exame.getRequisicao(), exame.getRecipiente(),
                    exame.getExame(), exame.getMaterial(), int_codigo, dados, flags);
        }

        Conexao.fecharStatement(st, st2);
    }
}
