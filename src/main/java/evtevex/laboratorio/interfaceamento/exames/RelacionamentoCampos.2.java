package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Dialog holding one radio button per result field an exam can be mapped to. Each button's label
 * is only what the user sees, and the stored key is the second constructor argument. Every field
 * is built at declaration, so all of them exist before any constructor body of this dialog runs.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {
    // Radio button that carries the name of the result field it maps to
    class RRadioButton extends JRadioButton {
        /**
         * Set once in the constructor and never changed. Many buttons share a label ("R.Time",
         * "Area %", "%", "#", "RBC Histogram"), so the field must be identified through this
         * value, never through getText().
         */
        String nome;
        /**
         * Argument order is label first, field key second. Swapping them would store the display
         * text as the key.
         */
        public RRadioButton(String text, String nome_campo) {
            setText(text);
            nome = nome_campo;
        }
        public String getNomeCampo() {
            return nome;
        }
    }
    RRadioButton urina_flag = new RRadioButton("Flags", "flag");
    /**
     * The key "pH" is also used by eletrolitosPh, so a field key alone does not identify one
     * button. Any lookup from key back to button has to know which exam group it is searching.
     */
    RRadioButton urina_ph_dirui = new RRadioButton("pH (Dirui H300 - pH)", "pH");
    /**
     * Labels carry accented and other non-ASCII characters. They only display correctly if the
     * source is compiled with the encoding it was saved in. The keys are plain ASCII and are not
     * affected.
     */
    RRadioButton urina_vc = new RRadioButton("Ácido ascórbico", "VC");
    RRadioButton urina_vc_float = new RRadioButton("Ácido ascórbico decimal", "VC2");
    RRadioButton urina_san_cruz = new RRadioButton("Sangue cruz (Urocheck 200)", "SAN_CRUZ");
    RRadioButton urina_bil_cruz = new RRadioButton("Bilirrubina cruz (Urocheck 200)", "BIL_CRUZ");
    RRadioButton urina_cet_cruz = new RRadioButton("Cetona cruz (Urocheck 200)", "KET_CRUZ");
    RRadioButton urina_pro_cruz = new RRadioButton("Proteína cruz (Urocheck 200)", "PRO_CRUZ");
    RRadioButton urina_gli_cruz = new RRadioButton("Glicose cruz (Urocheck 200)", "GLI_CRUZ");
    RRadioButton urina_leu_cruz = new RRadioButton("Leucócito cruz (Urocheck 200)", "LEU_CRUZ");
    RRadioButton urina_uro_cruz = new RRadioButton("Urobilinogênio cruz (Urocheck 200)", "URO_CRUZ");
    RRadioButton urina_id = new RRadioButton("ID", "ID");
    RRadioButton urina_hemacia = new RRadioButton("Hemacias", "hemacias");
    RRadioButton urina_ec = new RRadioButton("Celulas Epiteliais", "celulas_epiteliais");
    RRadioButton urina_cast = new RRadioButton("Cilindro Hialino", "cilindro_hialino");
    RRadioButton urina_bact = new RRadioButton("Bacteriuria", "bacteriuria");
    RRadioButton urina_path_cast = new RRadioButton("Moldes patológicos", "pathological_casts");
    RRadioButton urina_src = new RRadioButton("Pequenas células redondas", "small_round_cells");
    RRadioButton urina_sperm = new RRadioButton("Espermatozóides", "spermatozoa");
    RRadioButton urina_x_tal = new RRadioButton("Cristais", "crystals");
    RRadioButton urina_ylc = new RRadioButton("Levedura como células", "yeast_like_cells");
    RRadioButton urina_cond = new RRadioButton("Condutividade", "cond");
    RRadioButton urina_mucus = new RRadioButton("Muco", "muco");
    RRadioButton urina_wbc = new RRadioButton("Wbc", "wbc");
    RRadioButton urina_rbc = new RRadioButton("Rbc", "rbc");
    RRadioButton urina_fonte = new RRadioButton("Fonte", "fonte");
    RRadioButton urina_sEDchAnalysisUrineVolume = new RRadioButton("(Sed ch) Análise do volume de urina", "sEDchAnalysisUrineVolume");
    RRadioButton urina_sEDchRawDataCount = new RRadioButton("(Sed ch) Contagem de dados brutos", "sEDchRawDataCount");
    RRadioButton urina_bACchRawDataCount = new RRadioButton("(Bac ch) Contagem de dados brutos", "bACchRawDataCount");
    RRadioButton urina_TotalNumberofSEDchParticle = new RRadioButton("Número total de partículas de (SED ch)", "TotalNumberofSEDchParticle");
    RRadioButton urina_TotalNumberofBACchParticle = new RRadioButton("Número total de partículas de (BACS ch)", "TotalNumberofBACchParticle");
    RRadioButton urina_cloud = new RRadioButton("CLOUD", "CLOUD");
    RRadioButton urina_pro_cre_pc = new RRadioButton("Proteiná X Creatinina (P/C)", "PRO_CRE_PC");
    RRadioButton urina_pro_cre_ac = new RRadioButton("Proteiná X Creatinina (A/C)", "PRO_CRE_AC");
    RRadioButton urina_epi_esc = new RRadioButton("Células Epiteliais Escamosas", "EPI_ESC");
    RRadioButton urina_epi_nao_esc = new RRadioButton("Células Não Escamosas", "EPI_NAO_ESC");
    RRadioButton urina_trans_esc = new RRadioButton("Células Transicionais Escamosas", "TRANS_ESC");
    RRadioButton urina_cel_tub_r = new RRadioButton("Células Tubular R", "CEL_TUB_R");
    RRadioButton urina_cilin = new RRadioButton("Cilindros", "CILIN");
    RRadioButton urina_wbc_aglo = new RRadioButton("WBC Aglomerados", "WBC_AGLO");
    RRadioButton urina_rbc_visual = new RRadioButton("RBC Visual", "RBC_VISUAL");
    RRadioButton urina_wbc_visual = new RRadioButton("WBC Visual", "WBC_VISUAL");
    RRadioButton urina_wbc_aglo_visual = new RRadioButton("WBC Aglomerados Visual", "WBC_AGLO_VIS");
    RRadioButton urina_cel_epi_esc_vis = new RRadioButton("CEL Epiteliais Escamosas Visual", "CEL_EPI_ESC_VIS");
    RRadioButton urina_cel_tran_esc_vis = new RRadioButton("CEL Transicionais Escamosas Visual", "CEL_TRAN_ESC_VIS");
    RRadioButton urina_cel_tub_r_visual = new RRadioButton("CEL Tubular R Visual", "CEL_TUB_R_VIS");
    RRadioButton urina_cil_hia_vis = new RRadioButton("Cilindros Hialinos Visual", "CIL_HIA_VIS");
    RRadioButton urina_muco_vis = new RRadioButton("Muco Visual", "MUCO_VIS");
    RRadioButton urina_bac_vis = new RRadioButton("Bacteria Visual", "BAC_VIS");
    RRadioButton urina_lev_vis = new RRadioButton("Leveduras Visual", "LEV_VIS");
    RRadioButton urina_esp_vis = new RRadioButton("Espermatozoides Visual", "ESP_VIS");
    RRadioButton urina_cil_vis = new RRadioButton("Cilindros Visual", "CIL_VIS");
    RRadioButton urocultura_resultado = new RRadioButton("Resultado da análise", "resultado");
    RRadioButton urocultura_resistencia = new RRadioButton("% De resistência contra o antibiótico da bactéria", "resistencia_perc");
    RRadioButton urocultura_charge_bacterial = new RRadioButton("Carga bacteriana detectada", "carga_bacteriana");
    RRadioButton urocultura_bacterial_count = new RRadioButton("Contagem bacteriana", "contagem_bacteriana");
    RRadioButton urocultura_status_amostra = new RRadioButton("Status da amostra", "status_amostra");
    RRadioButton urocultura_tipo_exame = new RRadioButton("Tipo do exame", "tipo_exame");
    RRadioButton urocultura_antibiotico = new RRadioButton("Antibiótico", "antibiotico");
    /**
     * The charge signs in these labels are Unicode superscript characters. The keys stay plain
     * letters ("K", "Na", "CL", "CA").
     */
    RRadioButton eletrolitosK = new RRadioButton("K⁺", "K");
    RRadioButton eletrolitosNa = new RRadioButton("Na⁺", "Na");
    RRadioButton eletrolitosCl = new RRadioButton("CL⁻", "CL");
    /**
     * The trailing space belongs to the label only. The key is "CA" with no space.
     */
    RRadioButton eletrolitosCa = new RRadioButton("CA²⁺ ", "CA");
    RRadioButton eletrolitosPh = new RRadioButton("pH", "pH");
    RRadioButton eletrolitosnCa = new RRadioButton("nCa", "nCa");
    RRadioButton eletrolitosiCa = new RRadioButton("iCa", "iCa");
    RRadioButton eletrolitostCa = new RRadioButton("tCa", "tCa");
    /**
     * Hemoglobin peak names are plain labels, not buttons, because they only head a row. The
     * selectable items are the R.Time and Area % buttons that follow for each peak.
     */
    JLabel hemoglob_a1a = new JLabel("A1a");
    JLabel hemoglob_a1b = new JLabel("A1b");
    JLabel hemoglob_la1cchb1 = new JLabel("LA1c/CGb-1");
    JLabel hemoglob_a1c = new JLabel("A1c");
    JLabel hemoglob_p3 = new JLabel("P3");
    JLabel hemoglob_a0 = new JLabel("A0");
    JLabel hemoglob_f = new JLabel("F");
    JLabel hemoglob_variant_window = new JLabel("Variant-Window");
    JLabel hemoglob_s_window = new JLabel("S-Window");
    JLabel hemoglob_c_window = new JLabel("C-Window");
    /**
     * Hemoglobin keys use the form "^^^<peak>^TIME" or "^^^<peak>^AREA". For example,
     * "^^^A1a^TIME".split("\\^") gives ["", "", "", "A1a", "TIME"]. The peak name is the fourth
     * element and the measure is the fifth.
     */
    RRadioButton hemoglob_a1a_time = new RRadioButton("R.Time", "^^^A1a^TIME");
    RRadioButton hemoglob_a1a_area = new RRadioButton("Area %", "^^^A1a^AREA");
    RRadioButton hemoglob_a1b_time = new RRadioButton("R.Time", "^^^A1b^TIME");
    RRadioButton hemoglob_a1b_area = new RRadioButton("Area %", "^^^A1b^AREA");
    /**
     * The peak segment may itself contain "/" and "-". Code that takes these keys apart should
     * split on "^" only.
     */
    RRadioButton hemoglob_la1cchb1_time = new RRadioButton("R.Time", "^^^LA1c/CHb-1^TIME");
    RRadioButton hemoglob_la1cchb1_area = new RRadioButton("Area %","^^^LA1c/CHb-1^AREA");
    RRadioButton hemoglob_a1c_time = new RRadioButton("R.Time", "^^^A1c^TIME");
    RRadioButton hemoglob_a1c_area = new RRadioButton("Area %","^^^A1c^AREA");
    RRadioButton hemoglob_p3_time = new RRadioButton("R.Time", "^^^P3^TIME");
    RRadioButton hemoglob_p3_area = new RRadioButton("Area %","^^^P3^AREA");
    RRadioButton hemoglob_a0_time = new RRadioButton("R.Time", "^^^A0^TIME");
    RRadioButton hemoglob_a0_area = new RRadioButton("Area %","^^^A0^AREA");
    RRadioButton hemoglob_f_time = new RRadioButton("R.Time", "^^^F^TIME");
    RRadioButton hemoglob_f_area = new RRadioButton("Area %","^^^F^AREA");
    RRadioButton hemoglob_variant_window_time = new RRadioButton("R.Time", "^^^Variant-Window^TIME");
    RRadioButton hemoglob_variant_window_area = new RRadioButton("Area %", "^^^Variant_Window^AREA");
    RRadioButton hemoglob_s_window_time = new RRadioButton("R.Time", "^^^S-Window^TIME");
    RRadioButton hemoglob_s_window_area = new RRadioButton("Area %", "^^^S-Window^AREA");
    RRadioButton hemoglob_c_window_time = new RRadioButton("R.Time", "^^^C-Window^TIME");
    RRadioButton hemoglob_c_window_area = new RRadioButton("Area %", "^^^C-Window^AREA");
    /**
     * The total has only an area key. No TIME key exists for TOTAL.
     */
    RRadioButton hemoglob_total_area = new RRadioButton("Total Area", "^^^TOTAL^AREA");
    /**
     * Protein fraction names are plain labels heading a row. Each fraction then gets a "%" button
     * and a "#" button, keyed "<fraction>_porcentagem" and "<fraction>_contagem".
     */
    JLabel eletroforese_albumina = new JLabel("Albumina");
    JLabel eletroforese_alfa1 = new JLabel("Alfa 1");
    JLabel eletroforese_alfa2 = new JLabel("Alfa 2");
    JLabel eletroforese_beta = new JLabel("Beta");
    JLabel eletroforese_gama = new JLabel("Gama");
    RRadioButton eletroforese_albumina_porcentagem = new RRadioButton("%", "albumina_porcentagem");
    RRadioButton eletroforese_albumina_contagem = new RRadioButton("#", "albumina_contagem");
    RRadioButton eletroforese_alfa1_porcentagem = new RRadioButton("%", "alfa1_porcentagem");
    RRadioButton eletroforese_alfa1_contagem = new RRadioButton("#", "alfa1_contagem");
    RRadioButton eletroforese_alfa2_porcentagem = new RRadioButton("%", "alfa2_porcentagem");
    RRadioButton eletroforese_alfa2_contagem = new RRadioButton("#", "alfa2_contagem");
    RRadioButton eletroforese_beta_porcentagem = new RRadioButton("%", "beta_porcentagem");
    RRadioButton eletroforese_beta_contagem = new RRadioButton("#", "beta_contagem");
    RRadioButton eletroforese_gama_porcentagem = new RRadioButton("%", "gama_porcentagem");
    RRadioButton eletroforese_gama_contagem = new RRadioButton("#", "gama_contagem");
    RRadioButton eletroforese_proteinas_totais = new RRadioButton("Proteinas Totaís", "proteinas_totais");
    RRadioButton eletroforese_relacao_ag = new RRadioButton("Relação A/G", "relacao_ag");
    RRadioButton eletroforese_imagem_grafico = new RRadioButton("Imagem Gráfico", "eforese_grafico");
    RRadioButton eletroforese_imagem_curva = new RRadioButton("Imagem Curva", "eforese_curva");
    /**
     * These three unprefixed histogram keys are kept apart from the analyzer-specific ones below.
     * Each analyzer's keys carry their own prefix, so identical labels such as "RBC" or "WBC
     * Histogram" never share a key.
     */
    RRadioButton histograma_wbc = new RRadioButton("WBC", "histograma_wbc");
    RRadioButton histograma_rbc = new RRadioButton("RBC", "histograma_rbc");
    RRadioButton histograma_plt = new RRadioButton("PLT", "histograma_plt");
    RRadioButton celldyn_histograma_wb1 = new RRadioButton("WB1", "celldyn_histograma_wb1");
    RRadioButton celldyn_histograma_wb2 = new RRadioButton("WB2", "celldyn_histograma_wb2");
    RRadioButton celldyn_histograma_rbc = new RRadioButton("RBC", "celldyn_histograma_rbc");
    RRadioButton celldyn_histograma_plt = new RRadioButton("PLT", "celldyn_histograma_plt");
    RRadioButton celldyn_histograma_wic = new RRadioButton("WIC", "celldyn_histograma_wic");
    RRadioButton celldyn_histograma_noc = new RRadioButton("NOC", "celldyn_histograma_noc");
    RRadioButton urit5160_histograma_wbc = new RRadioButton("WBC Histograma", "urit5160_histograma_wbc");
    RRadioButton urit5160_histograma_rbc = new RRadioButton("RBC Histograma", "urit5160_histograma_rbc");
    RRadioButton urit5160_histograma_plt = new RRadioButton("PLT Histograma", "urit5160_histograma_plt");
    RRadioButton urit5160_histograma_s0 = new RRadioButton("S0 Histograma", "urit5160_histograma_s0");
    RRadioButton urit5160_diffscattergram_s0_s10 = new RRadioButton("S0_S10 DiffScattergram", "urit5160_diffscattergram_s0_s10");
    RRadioButton urit5160_diffscattergram_s90_s90 = new RRadioButton("S90_S90 DiffScattergram", "urit5160_diffscattergram_s90_s90");
    RRadioButton urit5160_scattergram_s0_s90 = new RRadioButton("S0_S90 Scattergram", "urit5160_diffscattergram_s0_s90");
    RRadioButton maxcell500dvet_histograma_wbc = new RRadioButton("WBC Histograma", "maxcell500dvet_histograma_wbc");
    RRadioButton maxcell500dvet_histograma_rbc = new RRadioButton("RBC Histograma", "maxcell500dvet_histograma_rbc");
    RRadioButton maxcell500dvet_histograma_plt = new RRadioButton("PLT Histograma", "maxcell500dvet_histograma_plt");
    RRadioButton maxcell500dvet_diffscattergram_hs_ms = new RRadioButton("HS MS DiffScattergram", "maxcell500dvet_diffscattergram_hs_ms");
    RRadioButton maxcell500dvet_diffscattergram_ls_ms = new RRadioButton("LS MS DiffScattergram", "maxcell500dvet_diffscattergram_ls_ms");
    RRadioButton maxcell500dvet_scattergram_ls_ms = new RRadioButton("LS MS Scattergram", "maxcell500dvet_diffscattergram_s0_s90");
    RRadioButton pentra_histograma_wbc = new RRadioButton("WBC", "pentra_histograma_wbc");
    RRadioButton pentra_histograma_bas = new RRadioButton("BAS", "pentra_histograma_bas");
    RRadioButton pentra_histograma_plt = new RRadioButton("PLT", "pentra_histograma_plt");
    RRadioButton pentra_histograma_rbc = new RRadioButton("RBC", "pentra_histograma_rbc");
    RRadioButton pentra_histograma_lmne_matrix = new RRadioButton("LMNE Matrix","pentran_histograma_lmne_matrix");
    RRadioButton pentra_histograma_reticulocyte_matrix = new RRadioButton("Reticulose Matrix","pentran_histograma_reticulocyte_matrix");
    /**
     * The sizes in these labels are display text only. Nothing in these fields enforces them.
     */
    RRadioButton bc_histograma_wbc = new RRadioButton("WBC Histogram 280x160", "bc_histograma_wbc");
    RRadioButton bc_histograma_rbc = new RRadioButton("RBC Histogram 280x160", "bc_histograma_rbc");
    RRadioButton bc_histograma_plt = new RRadioButton("PLT Histogram 280x160", "bc_histograma_plt");
    RRadioButton bc_histograma_dif = new RRadioButton("WBC DIFF Scattergram 152x152", "bc_histograma_dif");
    RRadioButton lh750_histograma_plth = new RRadioButton("PLTH Histogram", "lh_histograma_plth");
    RRadioButton lh750_histograma_pltf = new RRadioButton("PLTF Histogram", "lh_histograma_pltf");
    RRadioButton lh750_histograma_rbc = new RRadioButton("RBC Histogram", "lh_histograma_rbc");
    RRadioButton sysmexUF_histograma_rbc = new RRadioButton("RBC Histogram", "sysmexUF_histograma_rbc");
    RRadioButton sysmexUF_histograma_wbc = new RRadioButton("WBC Histogram", "sysmexUF_histograma_wbc");
    RRadioButton sysmexUF_histograma_sperm = new RRadioButton("SPERM  Histogram", "sysmexUF_histograma_sperm");
    RRadioButton vc510_histograma_wbc = new RRadioButton("WBC Histogram", "vc510_histograma_wbc");
    RRadioButton vc510_histograma_rbc = new RRadioButton("RBC Histogram", "vc510_histograma_rbc");
    RRadioButton vc510_histograma_plt = new RRadioButton("PLT Histogram", "vc510_histograma_plt");
    RRadioButton gasometria_ph = new RRadioButton("pH", "gasometria_ph");
    RRadioButton gasometria_po2 = new RRadioButton("PO2", "gasometria_po2");

    RRadioButton sysmex_histograma_plt  = new RRadioButton("PLT Histogram", "sysmex_histograma_plt");
    RRadioButton sysmex_histograma_rbc =  new RRadioButton("RBC Histogram", "sysmex_histograma_rbc");
    RRadioButton sysmex_histograma_scat_dif = new RRadioButton("SCAT DIF Histogram", "sysmex_histograma_scat_dif");
    RRadioButton sysmex_histograma_scat_wbc = new RRadioButton("SCAT WBC Histogram", "sysmex_histograma_scat_wbc");
    RRadioButton bf6900HistogramaPlt  = new RRadioButton("PLT Histogram", "bf6900_histograma_plt");
    RRadioButton bf6900HistogramaRbc =  new RRadioButton("RBC Histogram", "bf6900_histograma_rbc");
    RRadioButton bf6900HistogramaDif = new RRadioButton("SCAT DIF Histogram", "bf6900_histograma_diff");
    RRadioButton bf6900HistogramaWbc = new RRadioButton("SCAT WBC Histogram", "bf6900_histograma_baos");

    //Urit BH70P
    RRadioButton urit_bh70p_wbc_histogram_left_line = new RRadioButton("WBC Histogram Left Line", "urit_bh70p_wbc_histogram_left_line");
    /**
     * For this analyzer, each histogram has its own key, and so does each of its marker lines
     * (left, right and, for WBC only, middle). Every one of them is mapped separately.
     */
    RRadioButton urit_bh70p_wbc_histogram_right_line = new RRadioButton("WBC Histogram Right Line", "urit_bh70p_wbc_histogram_right_line");
    RRadioButton urit_bh70p_wbc_histogram_middle_line = new RRadioButton("WBC Histogram Middle Line", "urit_bh70p_wbc_histogram_middle_line");
    RRadioButton urit_bh70p_wbc_histogram = new RRadioButton("WBC Histogram", "urit_bh70p_wbc_histogram");

    RRadioButton urit_bh70p_rbc_histogram_left_line = new RRadioButton("RBC Histogram Left Line", "urit_bh70p_rbc_histogram_left_line");
    RRadioButton urit_bh70p_rbc_histogram_right_line = new RRadioButton("RBC Histogram Right Line", "urit_bh70p_rbc_histogram_right_line");
    RRadioButton urit_bh70p_rbc_histogram = new RRadioButton("RBC Histogram", "urit_bh70p_rbc_histogram");

    RRadioButton urit_bh70p_plt_histogram_left_line = new RRadioButton("PLT Histogram Left Line", "urit_bh70p_plt_histogram_left_line");
    RRadioButton urit_bh70p_plt_histogram_right_line = new RRadioButton("PLT Histogram Right Line", "urit_bh70p_plt_histogram_right_line");
    RRadioButton urit_bh70p_plt_histogram = new RRadioButton("PLT Histogram", "urit_bh70p_plt_histogram");

    /**
     * Each scattergram of this analyzer is keyed by its axis pair. LS-MS, LS-HS and HS-MS are
     * three distinct fields for both the WBC and the BASO channel.
     */
    RRadioButton erba_hh560_wbc_scattergram_ls_ms = new RRadioButton("WBC Scattergram LS-MS", "erba_h560_wbc_diff_scattergram_ls_ms");
    RRadioButton erba_hh560_wbc_scattergram_ls_hs = new RRadioButton("WBC Scattergram LS-HS", "erba_h560_wbc_diff_scattergram_ls_hs");
    RRadioButton erba_hh560_wbc_scattergram_hs_ms = new RRadioButton("WBC Scattergram HS-MS", "erba_h560_wbc_diff_scattergram_hs_ms");

    RRadioButton erba_hh560_baso_scattergram_ls_ms = new RRadioButton("BASO Scattergram LS-MS", "erba_h560_baso_diff_scattergram_ls_ms");
    RRadioButton erba_hh560_baso_scattergram_ls_hs = new RRadioButton("BASO Scattergram LS-HS", "erba_h560_baso_diff_scattergram_ls_hs");
    RRadioButton erba_hh560_baso_scattergram_hs_ms = new RRadioButton("BASO Scattergram HS-MS", "erba_h560_baso_diff_scattergram_hs_ms");

}
