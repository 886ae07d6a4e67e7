package evtevex.laboratorio.interfaceamento.exames;

/**
 * Keys for the results and parameters that the analyzers report for a laboratory exam.
 */

public class Exame
{

    /** RESULTADOS	**/
    public static final String RES_QUANTI = "resultado_quantitativo";
    /**
     * Every constant here is a compile-time String constant, so Java copies its value into each
     * class that reads it. After a value changes, every class that uses it must be recompiled, or
     * it keeps the old text.
     */
    public static final String RES_QUALI = "resultado_qualitativo";
    public static final String REP_QUANTI = "repeticao_quantitativo";
    public static final String REP_QUALI = "repeticao_qualitativo";
    public static final String REPETICAO = "repeticao";
    public static final String DATA_RESULTADO = "data_resultado";

    /** PARÂMETROS DO HEMOGRAMA	**/
    public static final String LEUCOCITOS = "leucocitos";
    /**
     * Differential parameters come in pairs: _PER is the percentage key and _CON is the count key.
     * ERITROBLASTOS_PER has no _CON partner in this class.
     */
    public static final String BLASTOS_PER = "blastos_percentual";
    public static final String BLASTOS_CON = "blastos_contagem";
    public static final String PROMIELOCITOS_PER = "promielocitos_percentual";
    public static final String PROMIELOCITOS_CON = "promielocitos_contagem";
    public static final String MIELOCITOS_PER = "mielocitos_percentual";
    public static final String MIELOCITOS_CON = "mielocitos_contagem";
    public static final String METAMIELOCITOS_PER = "metamielocitos_percentual";
    public static final String METAMIELOCITOS_CON = "metamielocitos_contagem";
    public static final String LINF_TIPICOS_PER = "linfocitos_tipicos_percentual";
    public static final String LINF_TIPICOS_CON = "linfocitos_tipicos_contagem";
    public static final String LINF_ATIPICOS_PER = "linfocitos_atipicos_percentual";
    public static final String LINF_ATIPICOS_CON = "linfocitos_atipicos_contagem";
    public static final String SEGMENTADOS_PER = "segmentados_percentual";
    public static final String SEGMENTADOS_CON = "segmentados_contagem";
    public static final String BASTONADOS_PER = "bastonados_percentual";
    public static final String BASTONADOS_CON = "bastonados_contagem";
    public static final String MONOCITOS_PER = "monocitos_percentual";
    public static final String MONOCITOS_CON = "monocitos_contagem";
    public static final String EOSINOFILOS_PER = "eosinofilos_percentual";
    public static final String EOSINOFILOS_CON = "eosinofilos_contagem";
    public static final String BASOFILOS_PER = "basofilos_percentual";
    public static final String BASOFILOS_CON = "basofilos_contagem";
    public static final String ERITROBLASTOS_PER = "eritroblastos_percentual";
    public static final String MXD_PER = "mxd_percentual";
    public static final String MXD_CON = "mxd_contagem";
    public static final String HEMACIAS = "hemacias";
    /**
     * HEMOGLOBINA holds "hgb", not the spelled-out name. Lookups must use the constant rather than
     * its name.
     */
    public static final String HEMOGLOBINA = "hgb";
    public static final String HCT = "hct";
    public static final String VCM = "vcm";
    public static final String HCM = "hcm";
    /**
     * CHCM and MCHC are separate keys with separate values ("chcm" and "mchc"). A value stored
     * under one is not found under the other.
     */
    public static final String CHCM = "chcm";
    public static final String MCHC = "mchc";
    public static final String RDW = "rdw";
    public static final String RDWA = "rdwa";
    public static final String HDW = "hdw";
    public static final String MA = "ma";
    public static final String MR = "mr";
    public static final String RETICULOCITOS_PER = "reticulocitos_percentual";
    public static final String RETICULOCITOS_CON = "reticulocitos_contagem";
    public static final String PLAQUETAS = "plaquetas";
    public static final String LPCR = "lpcr";
    public static final String PCT = "pct";
    public static final String THT = "tht";
    public static final String VPM = "vpm";
    public static final String PDW = "pdw";
    public static final String RDW_SD = "rdw_sd";
    public static final String RDW_CV = "rdw_cv";
    public static final String NEUTROFILO_PER = "neutrofilo_percentual";
    public static final String NEUTROFILO_CON = "neutrofilo_contagem";
    public static final String NAOCORADA_PER = "naocorada_percentual";
    public static final String NAOCORADA_CON = "naocorada_contagem";
    public static final String GRANULOCITOS_PER = "granulocitos_percentual";
    public static final String GRANULOCITOS_CON = "granulocitos_contagem";
    public static final String CELULAS_MEDIAS_PER = "celulas_media_percentual";
    public static final String CELULAS_MEDIAS_CON = "celulas_media_contagem";
    public static final String GAIN_LAS_DIFF = "gain_las_diff";
    public static final String GAIN_MAS_DIFF = "gain_mas_diff";
    public static final String GAIN_LAS_BASO = "gain_las_baso";
    public static final String GAIN_MAS_BASO = "gain_mas_baso";
    public static final String BASOPHILIA = "basophilia";
    public static final String GRAN_X = "gran_x";
    public static final String GRAN_Y = "gran_y";
    public static final String GRAN_Y_W = "gran_y_w";
    public static final String WBC_BA_X = "wbc_ba_x";
    public static final String WBC_BA_Y = "wbc_ba_y";
    public static final String LIC_PER = "lic_percentual";
    public static final String LIC_CON = "lic_contagem";
    public static final String PMN_PER = "pmn_percentual";
    public static final String PMN_CON = "pmn_contagem";
    public static final String NEU_BF_PER = "neu_bf_percentual";
    public static final String NEU_BF_CON = "neu_bf_contagem";
    public static final String MN_PER = "mn_percentual";
    public static final String MN_CON = "mn_contagem";
    public static final String ALY_PER = "aly_percentual";
    public static final String ALY_CON = "aly_contagem";
    public static final String NRBC_PER = "nrbc_percentual";
    public static final String NRBC_CON = "nrbc_contagem";
    public static final String EOS_BF_PER = "eos_bf_percentual";
    public static final String EOS_BF_CON = "eos_bf_contagem";
    public static final String INR_PER = "inr_percentual";
    public static final String INR_CON = "inr_contagem";
    public static final String PLAQUETAS_LCC = "plaquetas_lcc";
    public static final String PLAQUETAS_LCR = "plaquetas_lcr";
    public static final String WBC_BF = "wbc_bf";
    public static final String RBC_BF = "rbc_bf";
    public static final String IRF = "irf";
    public static final String IG_PER = "ig_percentual";
    public static final String IG_CON = "ig_contagem";

    /** MARCADORES DE INFORMAÇÃO COMPLEMENTAR	**/
    public static final String OBSERVACAO_01 = "observacao_01";
    /**
     * Observation keys are "observacao_" plus a two-digit, zero-padded number from 01 to 20. They
     * therefore sort lexically in numeric order. "observacao_1" matches none of them, and there is
     * no key past "observacao_20".
     */
    public static final String OBSERVACAO_02 = "observacao_02";
    public static final String OBSERVACAO_03 = "observacao_03";
    public static final String OBSERVACAO_04 = "observacao_04";
    public static final String OBSERVACAO_05 = "observacao_05";
    public static final String OBSERVACAO_06 = "observacao_06";
    public static final String OBSERVACAO_07 = "observacao_07";
    public static final String OBSERVACAO_08 = "observacao_08";
    public static final String OBSERVACAO_09 = "observacao_09";
    public static final String OBSERVACAO_10 = "observacao_10";
    public static final String OBSERVACAO_11 = "observacao_11";
    public static final String OBSERVACAO_12 = "observacao_12";
    public static final String OBSERVACAO_13 = "observacao_13";
    public static final String OBSERVACAO_14 = "observacao_14";
    public static final String OBSERVACAO_15 = "observacao_15";
    public static final String OBSERVACAO_16 = "observacao_16";
    public static final String OBSERVACAO_17 = "observacao_17";
    public static final String OBSERVACAO_18 = "observacao_18";
    public static final String OBSERVACAO_19 = "observacao_19";
    public static final String OBSERVACAO_20 = "observacao_20";

    /** IDENTIFICAÇÃO DE EQUIPAMENTOS		**/
    public static final String PRIORIDADE = "prioridade";
    public static final String RACK_POSITION = "rack_position";
    public static final String FLAG_ALERTA = "flag_alerta";
    public static final String FLAG = "flag";

    /** PARÂMETROS DO EXAME DE URINA	 	**/
		public static final String BLD = "SAN";
		/**
		 * BIL, URO, PRO, NIT, LEU, VTC, COL, UBG, CRE and ALB hold the same strings as their
		 * _INGLES counterparts below. In a map keyed by these values, the two names address one
		 * entry. A switch cannot list both as case labels, because equal constant labels do not
		 * compile.
		 */
		public static final String BIL = "BIL";
		public static final String URO = "URO";
		public static final String KET = "CET";
		/**
		 * Several keys in this group hold a value other than their name: BLD is "SAN", KET is
		 * "CET", GLU is "GLI", SG is "DEN" and CLA is "ASP". Code that compares incoming text must
		 * use the constant itself, not its name written out as a literal.
		 */
		public static final String PRO = "PRO";
		public static final String NIT = "NIT";
		public static final String GLU = "GLI";
		public static final String PH = "p.H";
		public static final String SG = "DEN";
		public static final String LEU = "LEU";
		public static final String VTC = "VTC";
		public static final String COL = "COL";
		public static final String CLA = "ASP";
		/**
		 * CLA_URISCAN holds "CLA", the same string as CLA_INGLES, while CLA itself holds "ASP".
		 * Choose the constant by the text the analyzer sends, not by its name.
		 */
		public static final String CLA_URISCAN = "CLA";
		public static final String UBG = "UBG";
		public static final String ERY = "ERY";
		public static final String CRE = "CRE";
		public static final String ALB = "ALB";
		public static final String RT = "RT";
		/**
		 * pH300 and PH_INGLES are both "pH", while PH is "p.H". String matching is literal and
		 * case-sensitive, so "p.H", "pH" and "PH2" never match one another.
		 */
		public static final String pH300 = "pH";
		public static final String VC = "VC";
		public static final String GRA = "GRA";
		public static final String URI = "URI";
		public static final String SNG = "SNG";
		public static final String COLRANK = "COLRANK";
		public static final String CLOUD = "CLOUD";
		public static final String PC = "PC";
		public static final String AC = "AC";
		public static final String PRO_CRE_PC = "PRO_CRE_PC";
		public static final String PRO_CRE_AC = "PRO_CRE_AC";
		public static final String EPI_ESC = "EPI_ESC";
		public static final String EPI_NAO_ESC = "EPI_NAO_ESC";
		public static final String TRANS_ESC = "TRANS_ESC";
		public static final String CEL_TUB_R = "CEL_TUB_R";
		public static final String CILIN = "CILIN";
		public static final String WBC_AGLO = "WBC_AGLO";
		public static final String RBC_VISUAL = "RBC_VISUAL";
		public static final String WBC_VISUAL = "WBC_VISUAL";
		public static final String WBC_AGLO_VIS = "WBC_AGLO_VIS";
		public static final String CEL_EPI_ESC_VIS = "CEL_EPI_ESC_VIS";
		public static final String CEL_TRAN_ESC_VIS = "CEL_TRAN_ESC_VIS";
		public static final String CEL_TUB_R_VIS = "CEL_TUB_R_VIS";
		public static final String CIL_HIA_VIS = "CIL_HIA_VIS";
		public static final String MUCO_VIS = "MUCO_VIS";
		public static final String BAC_VIS = "BAC_VIS";
		public static final String LEV_VIS = "LEV_VIS";
		public static final String ESP_VIS = "ESP_VIS";
		public static final String CIL_VIS = "CIL_VIS";
		/**
		 * The "2" keys spell the English abbreviation even where the base key does not. For
		 * example, BLD + "2" gives "SAN2", not "BLD2", and GLU + "2" gives "GLI2", not "GLU2".
		 * Each of these keys has to be used as written.
		 */
		public static final String BLD2 = "BLD2";
		public static final String URO2 = "URO2";
		public static final String BIL2 = "BIL2";
		public static final String KET2 = "KET2";
		public static final String PRO2 = "PRO2";
		public static final String NIT2 = "NIT2";
		public static final String GLU2 = "GLU2";
		public static final String PH2 = "PH2";
		public static final String SG2 = "SG2";
		public static final String LEU2 = "LEU2";
		public static final String VTC2 = "VTC2";
		public static final String VC2 = "VC2";
		public static final String UBG2 = "UBG2";
		public static final String CRE2 = "CRE2";
		public static final String ALB2 = "ALB2";
		public static final String URI2 = "URI2";
		public static final String BLD_CRUZ = "SAN_CRUZ";
		public static final String BIL_CRUZ = "BIL_CRUZ";
		/**
		 * CET_CRUZ holds "KET_CRUZ" while KET holds "CET". A _CRUZ key therefore cannot be formed
		 * by appending to the base constant: KET + "_CRUZ" gives "CET_CRUZ", which matches none of
		 * these keys.
		 */
		public static final String CET_CRUZ = "KET_CRUZ";
		public static final String PRO_CRUZ = "PRO_CRUZ";
		public static final String GLI_CRUZ = "GLI_CRUZ";
		public static final String LEU_CRUZ = "LEU_CRUZ";
		public static final String URO_CRUZ = "URO_CRUZ";

	/** ID	**/
	 public static final String ID = "ID"; 

    /** Urocultura		**/
    public static final String URO_RESULTADO = "resultado";
    /**
     * The urine-culture keys have no prefix, for example "resultado" and "antibiotico". If they
     * share a map with other exams' keys, an equal string from another exam addresses the same
     * entry.
     */
    public static final String URO_RESISTENCIA = "resistencia_perc";
    public static final String URO_CHARGE_BACTERIAL = "carga_bacteriana";
    public static final String URO_BACTERIAL_COUNT = "contagem_bacteriana";
    public static final String URO_STATUS_AMOSTRA = "status_amostra";
    public static final String URO_ANTIBIOTICO = "antibiotico";
    public static final String URO_TIPO_EXAME = "tipo_exame"; 

    /** PARÂMETROS DO EXAME DE URINA EM INGLÊS **/
    public static final String BLD_INGLES = "BLD";
    public static final String BIL_INGLES = "BIL";
    public static final String URO_INGLES = "URO";
    public static final String KET_INGLES = "KET";
    public static final String PRO_INGLES = "PRO";
    public static final String NIT_INGLES = "NIT";
    public static final String GLU_INGLES = "GLU";
    public static final String PH_INGLES = "pH";
    public static final String SG_INGLES = "S.G";
    /**
     * "S.G" and "SG" are two separate keys. A value stored under one is not found by a lookup with
     * the other, so both spellings must be checked where either can arrive.
     */
    public static final String SG_INGLES_2 = "SG";
    public static final String LEU_INGLES = "LEU";
    public static final String VTC_INGLES = "VTC";
    public static final String COL_INGLES = "COL";
    public static final String CLA_INGLES = "CLA";
    public static final String UBG_INGLES = "UBG";
    public static final String CRE_INGLES = "CRE";
    public static final String ALB_INGLES = "ALB";
    public static final String A_C_INGLES = "A:C";
    
    /** PARÂMETROS DA HEMOGLOBINA GLICADA	**/
    public static final String HEMOGLOBINA_A1A_TIME = "^^^A1a^TIME";
    /**
     * These keys keep the caret separators: three leading carets, the peak name, a caret, then
     * TIME or AREA. A lookup must use the whole field text. "A1c" alone, or "A1c^AREA" without the
     * leading "^^^", will not match "^^^A1c^AREA".
     */
    public static final String HEMOGLOBINA_A1A_AREA = "^^^A1a^AREA";
    public static final String HEMOGLOBINA_A1B_TIME = "^^^A1b^TIME";
    public static final String HEMOGLOBINA_A1B_AREA = "^^^A1b^AREA";
    public static final String HEMOGLOBINA_LA1CCHB1_TIME = "^^^LA1c/CHb-1^TIME";
    public static final String HEMOGLOBINA_LA1CCHB1_AREA = "^^^LA1c/CHb-1^AREA";
    public static final String HEMOGLOBINA_A1C_TIME = "^^^A1c^TIME";
    public static final String HEMOGLOBINA_A1C_AREA = "^^^A1c^AREA";
    public static final String HEMOGLOBINA_P3_TIME = "^^^P3^TIME";
    public static final String HEMOGLOBINA_P3_AREA = "^^^P3^AREA";
    public static final String HEMOGLOBINA_A0_TIME = "^^^A0^TIME";
    public static final String HEMOGLOBINA_A0_AREA = "^^^A0^AREA";
    public static final String HEMOGLOBINA_F_TIME = "^^^F^TIME";
    public static final String HEMOGLOBINA_F_AREA = "^^^F^AREA";
    public static final String HEMOGLOBINA_VARIANT_WINDOW_TIME = "^^^Variant-Window^TIME";
    public static final String HEMOGLOBINA_VARIANT_WINDOW_AREA = "^^^Variant_Window^AREA";
    public static final String HEMOGLOBINA_S_WINDOW_TIME = "^^^S-Window^TIME";
    public static final String HEMOGLOBINA_S_WINDOW_AREA = "^^^S-Window^AREA";
    public static final String HEMOGLOBINA_C_WINDOW_TIME = "^^^C-Window^TIME";
    public static final String HEMOGLOBINA_C_WINDOW_AREA = "^^^C-Window^AREA";
    public static final String HEMOGLOBINA_TOTAL_AREA = "^^^TOTAL^AREA";
    
    /** ELETROFORESE	**/
    public static final String ELETROFORESE_ALBUMINA_PORCENTAGEM = "albumina_porcentagem";
    public static final String ELETROFORESE_ALBUMINA_CONTAGEM = "albumina_contagem";
    public static final String ELETROFORESE_ALFA1_PORCENTAGEM = "alfa1_porcentagem";
    public static final String ELETROFORESE_ALFA1_CONTAGEM = "alfa1_contagem";
    public static final String ELETROFORESE_ALFA2_PORCENTAGEM = "alfa2_porcentagem";
    public static final String ELETROFORESE_ALFA2_CONTAGEM = "alfa2_contagem";
    public static final String ELETROFORESE_BETA_PORCENTAGEM = "beta_porcentagem";
    public static final String ELETROFORESE_BETA_CONTAGEM = "beta_contagem";
    public static final String ELETROFORESE_GAMA_PORCENTAGEM = "gama_porcentagem";
    public static final String ELETROFORESE_GAMA_CONTAGEM = "gama_contagem";
    public static final String ELETROFORESE_PROTEINAS_TOTAIS = "proteinas_totais";
    public static final String ELETROFORESE_RELACAO_AG= "relacao_ag";
    
    /** ELETROFORESE IMAGENS	**/
    public static final String ELETROFORESE_IMAGEM_GRAFICO= "eforese_grafico";
    public static final String ELETROFORESE_IMAGEM_CURVA= "eforese_curva";

    /** HISTOGRAMAS		**/
	public static final String HISTOGRAMA_WBC = "histograma_wbc";
	/**
	 * These histogram keys carry no analyzer prefix. Each analyzer group below adds its own
	 * prefix, so the same graph from two analyzers is stored under different keys, for example
	 * "histograma_rbc" and "bc_histograma_rbc".
	 */
	public static final String HISTOGRAMA_RBC = "histograma_rbc";
	public static final String HISTOGRAMA_PLT = "histograma_plt";
	/** HISTOGRAMAS CELLDYN 	**/
    public static final String CELLDYN_HISTOGRAMA_WB1 = "celldyn_histograma_wb1";
    public static final String CELLDYN_HISTOGRAMA_WB2 = "celldyn_histograma_wb2";
    public static final String CELLDYN_HISTOGRAMA_RBC = "celldyn_histograma_rbc";
    public static final String CELLDYN_HISTOGRAMA_PLT = "celldyn_histograma_plt";
    public static final String CELLDYN_HISTOGRAMA_WIC = "celldyn_histograma_wic";
    public static final String CELLDYN_HISTOGRAMA_NOC = "celldyn_histograma_noc";
    /** HISTOGRAMAS URIT 5160 	**/
    public static final String URIT5160_HISTOGRAMA_WBC = "urit5160_histograma_wbc";
    public static final String URIT5160_HISTOGRAMA_RBC = "urit5160_histograma_rbc";
    public static final String URIT5160_HISTOGRAMA_PLT = "urit5160_histograma_plt";
    public static final String URIT5160_HISTOGRAMA_S0 = "urit5160_histograma_s0";

    /** SCATTERGRAM	URIT-5160 */
    public static final String URIT5160_DIFFSCATTERGRAM_S0_S10 = "urit5160_diffscattergram_s0_s10";
    public static final String URIT5160_DIFFSCATTERGRAM_S90_S90 = "urit5160_diffscattergram_s90_s90";
    public static final String URIT5160_SCATTERGRAM_S0_S90 = "urit5160_diffscattergram_s0_s90";

    /** HISTOGRAMAS MAXCELL	**/
    public static final String MAXCELL500DVET_HISTOGRAMA_WBC = "maxcell500dvet_histograma_wbc";
    public static final String MAXCELL500DVET_HISTOGRAMA_RBC = "maxcell500dvet_histograma_rbc";
    public static final String MAXCELL500DVET_HISTOGRAMA_PLT = "maxcell500dvet_histograma_plt";
    public static final String MAXCELL500DVET_DIFF_SCATTERGRAM_HS_MS = "maxcell500dvet_diffscattergram_hs_ms";
    public static final String MAXCELL500DVET_DIFF_SCATTERGRAM_LS_MS = "maxcell500dvet_diffscattergram_ls_ms";
    public static final String MAXCELL500DVET_SCATTERGRAM_LS_MS = "maxcell500dvet_diffscattergram_s0_s90";

    /** HISTOGRAMAS BC **/
    public static final String BC_HISTOGRAMA_WBC = "bc_histograma_wbc";
    public static final String BC_HISTOGRAMA_RBC = "bc_histograma_rbc";
    public static final String BC_HISTOGRAMA_PLT = "bc_histograma_plt";
    public static final String BC_HISTOGRAMA_DIF = "bc_histograma_dif";
    /** HISTOGRAMAS BC FIM **/

    /** HISTOGRAMAS SYSMEX	**/
    public static final String SYSMEX_HISTOGRAMA_PLT = "sysmex_histograma_plt";
    public static final String SYSMEX_HISTOGRAMA_RBC = "sysmex_histograma_rbc";
    public static final String SYSMEX_HISTOGRAMA_SCAT_DIF = "sysmex_histograma_scat_dif";
    public static final String SYSMEX_HISTOGRAMA_SCAT_WBC = "sysmex_histograma_scat_wbc";

    /** HISTOGRAMAS URIT BH 70P 	**/
    public static final String URIT_BH_70P_WBC_LEFT_LINE = "urit_bh70p_wbc_histogram_left_line";
    public static final String URIT_BH_70P_WBC_RIGHT_LINE = "urit_bh70p_wbc_histogram_right_line";
    public static final String URIT_BH_70P_WBC_MIDDLE_LINE = "urit_bh70p_wbc_histogram_middle_line";
    public static final String URIT_BH_70P_WBC = "urit_bh70p_wbc_histogram";
    public static final String URIT_BH_70P_RBC_LEFT_LINE = "urit_bh70p_rbc_histogram_left_line";
    public static final String URIT_BH_70P_RBC_RIGHT_LINE = "urit_bh70p_rbc_histogram_right_line";
    public static final String URIT_BH_70P_RBC = "urit_bh70p_rbc_histogram";
    public static final String URIT_BH_70P_PLT_LEFT_LINE = "urit_bh70p_plt_histogram_left_line";
    public static final String URIT_BH_70P_PLT_RIGHT_LINE = "urit_bh70p_plt_histogram_right_line";
    public static final String URIT_BH_70P_PLT = "urit_bh70p_plt_histogram";
    /** SCATTERGRAM ERBA H560 **/
    public static final String ERBA_H560_WBC_DIFF_LS_MS = "erba_h560_wbc_diff_scattergram_ls_ms";
    public static final String ERBA_H560_WBC_DIFF_LS_HS = "erba_h560_wbc_diff_scattergram_ls_hs";
    public static final String ERBA_H560_WBC_DIFF_HS_MS = "erba_h560_wbc_diff_scattergram_hs_ms";
    public static final String ERBA_H560_BASO_DIFF_LS_MS = "erba_h560_baso_diff_scattergram_ls_ms";
    public static final String ERBA_H560_BASO_DIFF_LS_HS = "erba_h560_baso_diff_scattergram_ls_hs";
    public static final String ERBA_H560_BASO_DIFF_HS_MS = "erba_h560_baso_diff_scattergram_hs_ms";

    /** HISTOGRAMAS BF6900 **/
    public static final String BF6900_HISTOGRAMA_PLT = "bf6900_histograma_plt";
    public static final String BF6900_HISTOGRAMA_RBC = "bf6900_histograma_rbc";
    public static final String BF6900_HISTOGRAMA_DIFF = "bf6900_histograma_diff";
    public static final String BF6900_HISTOGRAMA_BAOS = "bf6900_histograma_baos";

    /** HISTOGRAMAS VC510**/
    public static final String VC510_HISTOGRAMA_WBC = "vc510_histograma_wbc";
    public static final String VC510_HISTOGRAMA_RBC = "vc510_histograma_rbc";
    public static final String VC510_HISTOGRAMA_PLT = "vc510_histograma_plt";

    /** HISTOGRAMAS SYSMEX UF**/
    public static final String SYSMEXUF_HISTOGRAMA_RBC = "sysmexUF_histograma_rbc";
    /**
     * These values contain the capitals "UF", unlike the other histogram keys, which are all
     * lowercase. A lookup that lowercases its key first will miss them.
     */
    public static final String SYSMEXUF_HISTOGRAMA_WBC = "sysmexUF_histograma_wbc";
    public static final String SYSMEXUF_HISTOGRAMA_SPERM = "sysmexUF_histograma_sperm";

    /** LH750 **/
    public static final String LH750_HISTOGRAMA_PLTH = "lh_histograma_plth";
    public static final String LH750_HISTOGRAMA_PLTF = "lh_histograma_pltf";
    public static final String LH750_HISTOGRAMA_RBCH = "lh_histograma_rbc";

    /** PARÂMETROS HEMOGLOBINA GLICADA	**/
    public static final String A1C_A1A = "a1c_a1a";
    public static final String A1C_A1B = "a1c_a1b";
    public static final String A1C_F = "a1c_f";
    public static final String A1C_LA1C_PLUS = "a1c_la1c_plus";
    public static final String A1C_SA1C = "a1c_sa1c";
    public static final String A1C_AO = "a1c_ao";
    public static final String A1C_HBS = "a1c_hbs";
    public static final String A1C_TOTAL_A1 = "a1c_total_a1";

    /** PARÂMETROS ELETRÓLITOS	**/
    public final static String ELETROLITOS_POTASSIO = "K";
    /**
     * The electrolyte keys are mixed case: "K" and "Na", but "CL" and "CA". Matching is
     * case-sensitive, so "Cl" or "Ca" will not find these entries.
     */
    public final static String ELETROLITOS_SODIO = "Na";
    public final static String ELETROLITOS_CLORETO = "CL";
    public final static String ELETROLITOS_CALCIO = "CA";
}
