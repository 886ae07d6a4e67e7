/*
 * Parses ASTM order and result records from a hematology analyzer into one map per sample and
 * hands each finished sample to the equipment listener for storage. An order record first saves
 * any sample still open in exame_atual. It then opens a new map keyed by the branch, requisition
 * and tube codes split from the sample id. Each following result record adds one analyte value
 * under a column name and may append a flag message to strFlags. salvaExame writes the map for
 * every exam of the requisition and then starts a new strFlags. The Flag enum decides which codes
 * can carry a flag and how the message reads.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn1000;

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

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordParser extends ASTMRecordParser 
{
    /**
     * Maps an abnormal-flag value from a result record to the text used in its message; a value
     * that is not a key here never produces a message.
     */
    public Map<String, String> flags = new HashMap<String, String>();
    public Map<String, String> flagsExame = new HashMap<String, String>();
    /**
     * Filled in the constructor from the configuration variables of the first configured
     * equipment.
     */
    public InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
    /**
     * Flag messages gathered for the sample being read; passed to atualizarDadosExame and replaced
     * by a new list after each save.
     */
    public List<String> strFlags = new ArrayList<String>();

    public RecordParser(InterfaceASTMListener equip) 
    {
        super(equip);
        // Configuration always comes from index 0 of Variaveis.equipamentos, so that list must
        // already hold an entry when a parser is built.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        // When only abnormality flags are wanted, L, H, > and W are left unmapped, so results
        // carrying them get no message; A is mapped in both cases.
        if (!configuracao.getExibirSomenteFlagsDeAnormalidade()) {
            flags.put("L", "Lower than patient limit");
            flags.put("H", "Higher than patient limit");
            flags.put(">", "Out of linearity range");
            flags.put("W", "Low reliability");
        }
        flags.put("A", "Analysis error or hardware problem");
        
    }
    
    @Override
    protected void trataOrderRecord(String record) throws Exception 
    {
        
        // Results belong to the order record that came before them, so the previous sample is
        // complete once the next order arrives.
        if (exame_atual != null) {
            salvaExame(exame_atual);
        }
        exame_atual = new HashMap<String, Object>();
        
        Map<Integer, String> orderFields = ASTMStandard.parseDefaultOrderRecord(record);

        exame_atual.put(ACTION_CODE, orderFields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, orderFields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
                
        String instSID = orderFields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        Map<Integer, String> sysSampleId = this.equip.parseOrderSystemSID(instSID);
        // The requisition code comes from the rack-position component of the system SID.
        String reqCodigo = sysSampleId.get(this.equip.ORDER_SYS_SAMPLE_RACK_POS);
        
        if (!Funcoes.textoVazio(reqCodigo))
            reqCodigo = reqCodigo.trim();
        
        // The code must parse as a long; a null or non-numeric value fires an exception message
        // and clears exame_atual, so the result records that follow are skipped until the next
        // order.
        try {
            Long.parseLong(reqCodigo);
        }   catch (Exception ex) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ")
                        .append(reqCodigo);
                 this.equip.fireExcecaoEncontrada(msg.toString());
                 exame_atual = null;
                 return;
            }
        
        // qtde is the full width of branch + requisition + tube digits; the substrings below cut
        // the code at these fixed widths, e.g. with widths 2, 6 and 2 the code 0000123456 splits
        // into branch 00, requisition 001234 and tube 56.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
        reqCodigo = Funcoes.preencheZero(reqCodigo, qtde);

        String rackId = sysSampleId.get(this.equip.ORDER_SYS_SAMPLE_RACK_ID);   
        String rackPos = sysSampleId.get(this.equip.ORDER_SYS_SAMPLE_RACK_POS);
        // Gives "rackId-rackPos" when both are present, e.g. R1 and 3 give R1-3; rackId alone when
        // there is no position; rackPos alone (possibly null) when there is no id.
        exame_atual.put("rack_position", (rackId != null ? (rackId + (rackPos != null ? "-" + rackPos : "")) : rackPos));
        
        String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String recCodigo = reqCodigo.substring(reqCodigo.length()-ParametrosGerais.getDigitosTuboTubo());
        reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigo.length()-ParametrosGerais.getDigitosTuboTubo());
        
        
        InterfaceListener equip = (InterfaceListener) this.equip;
        String emiAlternativo = "HEMOG";
        // Both lookups use the split codes with the fixed alternate code HEMOG; a null exam below
        // discards the sample.
        String intCodigo = this.equip.getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
        ExameMaterial exame = this.equip.getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
        
        exame_atual.put(INT_CODIGO, intCodigo);
        exame_atual.put(FIL_CODIGO, filCodigo);
        exame_atual.put(REC_CODIGO, recCodigo);
        exame_atual.put(REQ_CODIGO, reqCodigo);
        
        // Clearing exame_atual here means this sample is never saved and its result records are
        // ignored.
        if (exame == null)
        {
            this.equip.fireExcecaoEncontrada("Código LIS do exame "+ emiAlternativo +" não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
            exame_atual = null;
            return;
        }
        
        // Exam name and material code travel with the results into salvaExame.
        exame_atual.put(EXA_CODIGO, exame.getNomeExame());
        exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());                
        
    }

    
    /**
     * Does nothing without an open sample, which is the case after a rejected order or a discarded
     * query/report.
     */
    @Override
    protected void trataResultRecord(String resultRecord) throws SQLException 
        {
            if (exame_atual == null)
                return;
            
            String actionCode = (String) exame_atual.get(ACTION_CODE);
            String reportType= (String) exame_atual.get(REPORT_TYPE);

            // Action code Q or report type X discards the whole open sample, so none of its
            // results are stored or saved.
            if (actionCode != null && actionCode.equals("Q")) {
                exame_atual = null;
                return;
            }
            if (reportType != null && reportType.equals("X")) {
                exame_atual = null;
                return;
            }
            
            // pega os resultados
            Map<Integer, String> resultFields = ASTMStandard.parseDefaultResultRecord(resultRecord);
            // The stripped test code is mapped to a column name; codes not handled by
            // parseCampoHemograma give an empty string.
            String campoHemog = parseCampoHemograma(resultFields.get(3));//UNIVERSAL_TEST_CODE e trata ^1
            // campoFlag is the bare test code, e.g. ^^^WBC^1 becomes WBC, used to look up a Flag.
            String campoFlag = trataCampos(resultFields.get(3));//UNIVERSAL_TEST_CODE e trata ^1
            // ^INT^0006400-0^1
            String resultado = resultFields.get(4);// DATA_MEASUREMENT

            // resultados
            resultado = resultado.replaceAll("\\.", ",");
            // Dots have already become commas; a leading comma gets a 0 in front, so .5 becomes
            // 0,5.
            if (resultado.startsWith(",")) resultado = "0" + resultado;
            // coloca um 0 a direita a virgula do resultado
            if (resultado.length() >= 1 && resultado.charAt(resultado.length() - 1) == ',') {
                // A trailing comma gets a 0 after it, so 12. becomes 12,0.
                resultado = resultado + "0";
            }

            // A later result with the same column name in this sample overwrites this value.
            exame_atual.put(campoHemog, resultado);
            
            //FLAGS
            String valorFlag = resultFields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
            
            // A message is added only when the flag value and code are non-empty, the code is a
            // known Flag and the value is a key of flags, e.g. code WBC with H gives "WBC = Higher
            // than patient limit" unless H was left out by the configuration.
            if (!Funcoes.textoVazio(valorFlag) && !Funcoes.textoVazio(campoFlag) && Flag.getFlag(campoFlag) != null 
                && flags.containsKey(valorFlag))
                strFlags.add(Flag.getMensagem(campoFlag, flags.get(valorFlag)));

    }
    
    /**
     * Removes every ^1 before the remaining carets; the other way round would leave the 1 glued to
     * the code, e.g. ^^^WBC^1 would become WBC1 instead of WBC.
     */
    private String trataCampos(String campo)
    {
        campo = campo.replaceAll("\\^1", "");
        campo = campo.replaceAll("\\^", "");
        return campo;
    }
    
    /**
     * Matches the stripped code case-insensitively to the column name used when saving and in the
     * ready tab; codes not listed, such as PDW, give an empty string.
     */
    private String parseCampoHemograma(String campo) 
    {
        campo = trataCampos(campo);
        if (campo.equalsIgnoreCase("WBC")) // GLOBULOS BRANCOS (LEUCOCITOS)
        {
            return "leucocitos";
        } 
        else if (campo.equalsIgnoreCase("RBC")) // HEMACIAS (GLOBULOS VERMELHOS)
        {
            return "hemacias";
        } 
        else if (campo.equalsIgnoreCase("HGB")) // HEMOGLOBINA
        {
            return "hgb";
        } 
        else if (campo.equalsIgnoreCase("HCT")) // HEMATÓCRITO
        {
            return "hct";
        } 
        else if (campo.equalsIgnoreCase("MCV")) // VOLUME CORPUSCULAR MEDIO
        {
            return "vcm";
        } 
        else if (campo.equalsIgnoreCase("MCH")) // HEMOGLOBINA CORPUSCULAR MEDIA
        {
            return "hcm";
        } 
        else if (campo.equalsIgnoreCase("MCHC")) // CONCENTRAÇÃO DE HEMOGLOBINA CORPUSCULAR MEDIA
        {
            return "chcm";
        } 
        else if (campo.equalsIgnoreCase("PLT")) // PLAQUETAS
        {
            return "plaquetas";
        } 
        else if (campo.equalsIgnoreCase("NEUT%")) // NEUTROFILOS PERCENTUAL
        {
            return "neutrofilo_percentual";
        } 
        else if (campo.equalsIgnoreCase("LYMPH%")) // LINFOCITOS PERCENTUAL
        {
            return "linfocitos_tipicos_percentual";
        } 
        else if (campo.equalsIgnoreCase("MONO%")) // MONOCITOS PERCENTUAL
        {
            return "monocitos_percentual";
        } 
        else if (campo.equalsIgnoreCase("MONO#")) // MONOCITOS CONTAGEM
        {
            return "monocitos_contagem";
        } 
        else if (campo.equalsIgnoreCase("EO%")) // EOSINOFILOS PERCENTUAL
        {
            return "eosinofilos_percentual";
        } 
        else if (campo.equalsIgnoreCase("BASO%")) // BASOFILOS PERCENTUAL
        {
            return "basofilos_percentual";
        } 
        else if (campo.equalsIgnoreCase("NEUT#")) // NEUTROFILOS CONTAGEM
        {
            return "neutrofilo_contagem";
        } 
        else if (campo.equalsIgnoreCase("LYMPH#")) // LINFOCITOS TIPICOS CONTAGEM
        {
            return "linfocitos_tipicos_contagem";
        } 
        else if (campo.equalsIgnoreCase("EO#")) // EOSINOFILOS CONTAGEM
        {
            return "eosinofilos_contagem";
        } 
        else if (campo.equalsIgnoreCase("BASO#")) // BASOFILOS CONTAGEM
        {
            return "basofilos_contagem";
        } 
        else if (campo.equalsIgnoreCase("BASO%")) // BASOFILOS PERCENTUAL
        {
            return "basofilos_percentual";
        } 
        else if (campo.equalsIgnoreCase("RDW-SD")) // RDW
        {
            return "rdw_sd";
        } 
        else if (campo.equalsIgnoreCase("RDW-CV")) // RDW
        {
            return "rdw_cv";
        } 
        else if (campo.equalsIgnoreCase("MPV")) // VOLUME PLAQUETARIO MEDIO
        {
            return "vpm";
        } 
        else if (campo.equalsIgnoreCase("NRBC#")) // eritroblastos CONTAGEM
        {
            return "nrbc_contagem";
        } 
        else if (campo.equalsIgnoreCase("NRBC%")) // eritroblastos PERCENTUAL
        {
            return "nrbc_percentual";
        } 
        else if (campo.equalsIgnoreCase("IG%")) // IG PERCENTUAL
        {
            return "ig_percentual";
        } 
        else if (campo.equalsIgnoreCase("IG#")) // IG CONTAGEM
        {
            return "ig_contagem";
        } 

        return "";
    }
    
    
    /**
     * The routing codes and the action/report fields are removed, so the map passed on holds only
     * the results plus exam, material and rack_position.
     */
    @Override
    protected void salvaExame(Map<String, Object> dados) throws Exception
    {
        String filCodigo = (String) dados.remove(FIL_CODIGO);
        String intCodigo = (String)dados.remove(INT_CODIGO);
        String reqCodigo = (String)dados.remove(REQ_CODIGO);
        String recCodigo = (String)dados.remove(REC_CODIGO);
        dados.remove(ACTION_CODE);
        dados.remove(REPORT_TYPE);
                
        Statement st =  Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        // The same results are written for every exam the requisition has for this branch,
        // interface and tube, sharing the two statements, which are closed after the loop.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
        
        for (BDExame exame : exames)    
            equip.atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getExame(), exame.getMaterial(), intCodigo, dados, strFlags);
        Conexao.fecharStatement(st, st2);
        // A fresh list starts the next sample's flags, leaving the list object that was passed to
        // atualizarDadosExame untouched.
        strFlags = new ArrayList<String>();
    }
    
    /**
     * Lists the test codes and instrument message names that can carry a flag. Test codes use the
     * two-argument constructor with false, so their message shows the flag text. Message names use
     * the one-argument constructor, which sets isIPMessage to true, so their message is the name
     * alone.
     */
    public static enum Flag
    {
        WBC("WBC", false), 
        RBC("RBC", false), 
        HGB("HGB", false), 
        HCT("HCT", false),
        MCV("MCV", false),
        MCH("MCH", false),
        MCHC("MCHC", false),
        PLT("PLT", false),
        NEUT_PERC("NEUT%", false),
        LYMPH_PERC("LYMPH%", false),
        MONO_PERC("MONO%", false),
        EO_PERC("EO%", false),
        BASO_PERC("BASO%", false),
        NEUT("NEUT#", false),
        LYMPH("LYMPH#", false),
        MONO("MONO#", false),
        EO("EO#", false),
        BASO("BASO#", false),
        IG_PERC("IG%", false),
        IG("IG#", false),
        RDW_SD("RDW-SD", false),
        RDW_CV("RDW-CV", false),
        PDW("PDW", false),
        MPV("MPV", false),
        P_LCR("P-LCR", false),
        PCT("PCT", false),
        RET_PERC("RET%", false),
        RET("RET#", false),
        IRF("IRF", false),
        LFR("LFR", false),
        MFR("MFR", false),
        HFR("HFR", false),
        RET_HE("RET-HE", false),
        BAS_O_X("BASO-X", false),
        BAS_O_Y("BASO-Y", false),
        DIF_F_X("DIFF-X", false),
        DIF_F_Y("DIFF-Y", false),
        RBC_O("RBC-O", false),
        PLT_O("PLT-O", false),
        RBC_X("RBC-X", false),
        RBC_Y("RBC-Y", false),
        D_R_BC("d-RBC", false),
        D_PLT("d-PLT", false),
        DW_X("Dw/X", false),
        DW_Y("Dw/Y", false),


        WBC_ABN_SCATTERGRAM("WBC_Abn_Scattergram"), 

        NEUTROPENIA("Neutropenia"),
        NEUTROPHILIA("Neutrophilia"),
        LYMPHOPENIA("Lymphopenia"),
        LYMPHOCYTOSIS("Lymphocytosis"),
        LEUKOCYTOPENIA("Leukocytopenia"),
        LEUKOCYTOSIS("Leukocytosis"),
        MONOCYTOSIS("Monocytosis"),
        EOSINOPHILIA("Eosinophilia"),
        BASOPHILIA("Basophilia"),
        IG_PRESENT("IG_Present"),


        RBC_ABN_DISTRIBUTION("RBC_Abn_Distribution"), 
        DIMORPHIC_POPULATION("Dimorphic_Population"), 
        ANISOCYTOSIS("Anisocytosis"), 
        MICROCYTOSIS("Microcytosis"), 
        MACROCYTOSIS("Macrocytosis"), 
        HYPOCHROMIA("Hypochromia"), 
        ANEMIA("Anemia"), 
        ERYTHROCYTOSIS("Erythrocytosis"),


        RET_ABN_SCATTERGRAM("RET_Abn_Scattergram"), 
        RETICULOCYTOSIS("Reticulocytosis"), 

        PLT_ABN_SCATTERGRAM("PLT_Abn_Scattergram"), 
        PLT_ABN_DISTRIBUTINO("PLT_Abn_Distribution"), 
        THROMBOCYTOPENIA("Thrombocytopenia"), 
        THROMBOCYTOSIS("Thrombocytosis"),

        BLASTS("Blasts?"), 
        IMMATURE_GRAN("Immature_Gran?"),  
        LEFT_SHIFT("Left_Shift?"), 

        NRBC("NRBC?"), 
        ATYPICAL_LYMPHO("Atypical_Lympho?"), 
        RBC_LYSE_RESISTANCE("RBC_Lyse_Resistance?"), 
        ABN_LYMPHO_BLASTS("Blasts/Abn_Lympho?"),

        RBC_AGGLUTINATION("RBC_Agglutination?"), 
        TURBIDITY_HGB_INTERFERENCE("Turbidity/HGB_Interference?"), 
        IRON_DEFICIENCY("Iron_Deficiency?"), 
        HGB_DEFECT("HGB_Defect?"),

        FRAGMENTS("Fragments?"), 
        PLT_CLUMPS("PLT_Clumps?"), 
        PLT_CLUMPS_S("PLT_Clumps(S)?");

        String descricao;
        boolean isIPMessage;

        Flag(String descricao, boolean isIPMessage) 
        {
            this.descricao = descricao;
            this.isIPMessage = isIPMessage;
        }

        Flag(String descricao)
        {
            this.descricao = descricao;
            this.isIPMessage = true;
        }

        /**
         * An unknown name counts as false, so getMensagem appends the flag text for it.
         */
        public static boolean isIPMessage(String campo)
        {
            Flag f = Flag.getFlag(campo);  
            return f != null && f.isIPMessage;
        }


        /**
         * Linear, case-insensitive search on descricao; returns null when no constant matches.
         */
        public static Flag getFlag(String campo)
        {
            for (Flag flag : Flag.values()) 
            {
                if(flag.descricao.equalsIgnoreCase(campo))
                {
                    return flag;                        
                }
            }
            return null;
        }

        /**
         * Builds "name = text" for test codes, e.g. HGB with Low reliability gives "HGB = Low
         * reliability", and the bare name for message flags, e.g. Anemia.
         */
        public static String getMensagem(String campo, String valor)
        {
            return campo + (Flag.isIPMessage(campo) ? "" : " = " + valor);
        }
    }

}
