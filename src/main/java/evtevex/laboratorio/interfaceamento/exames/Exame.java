/*
 * Holds the result values of one exam on one requisition row, and declares the string keys those
 * values are stored under. A constructor calls carregaDados. That method reads the row's
 * situation, user, changed-result marker and XML value blob from interfaceexamerequisicao. It
 * parses the blob into the dados map and the flag list and, for a split exam, loads each child
 * exam's situation through BDUtil. Callers then change values with setValor, putDados, putFlags
 * and the situation setters. Last they call salvaDados, which folds the flag list back into dados
 * under "flag" and writes the XML, the situation and any child situations.
 */
package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.interfaceamento.interfaces.genarrayt.Alimentos;
import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keys for the results and parameters that the analyzers report for a laboratory exam.
 */

public class Exame
{

    /** RESULTADOS	**/
    public static final String RES_QUANTI = "resultado_quantitativo";
    /**
     * Qualitative counterpart of the quantitative result key on the line above. Any key of the
     * dados HashMap is matched exactly and case-sensitively, so "Resultado_qualitativo" would be a
     * different entry from this one.
     */
    public static final String RES_QUALI = "resultado_qualitativo";
    /**
     * The repeat keys mirror the two result keys, with repeticao_ in place of resultado_. A
     * repeated quantitative value therefore gets its own entry and does not overwrite
     * resultado_quantitativo.
     */
    public static final String REP_QUANTI = "repeticao_quantitativo";
    public static final String REP_QUALI = "repeticao_qualitativo";
    /**
     * The bare repeticao key is separate from the two typed repeat keys above. Writing it leaves
     * repeticao_quantitativo and repeticao_qualitativo untouched.
     */
    public static final String REPETICAO = "repeticao";
    /**
     * A value stored under this key keeps whatever object the caller put until the next save.
     * After a save and reload it comes back as a String, because getMapDeXML passes every loaded
     * value through String.valueOf, so a date object must be parsed again by the reader.
     */
    public static final String DATA_RESULTADO = "data_resultado";

    /** PARÂMETROS DO HEMOGRAMA	**/
    public static final String LEUCOCITOS = "leucocitos";
    /**
     * Differential count keys come in pairs. The _PER constant ends its text in _percentual and
     * the _CON constant in _contagem, after the same cell name. For example, blastos_percentual
     * and blastos_contagem are two entries, so a percentage and an absolute count never overwrite
     * each other.
     */
    public static final String BLASTOS_PER = "blastos_percentual";
    public static final String BLASTOS_CON = "blastos_contagem";
    /**
     * The same pair rule holds here: promielocitos_percentual and promielocitos_contagem. A typo
     * in either half writes a new, unrelated entry without any error, because HashMap.put accepts
     * any key.
     */
    public static final String PROMIELOCITOS_PER = "promielocitos_percentual";
    public static final String PROMIELOCITOS_CON = "promielocitos_contagem";
    public static final String MIELOCITOS_PER = "mielocitos_percentual";
    public static final String MIELOCITOS_CON = "mielocitos_contagem";
    public static final String METAMIELOCITOS_PER = "metamielocitos_percentual";
    public static final String METAMIELOCITOS_CON = "metamielocitos_contagem";
    /**
     * The typical and atypical lymphocyte pairs differ only in the word tipicos versus atipicos.
     * Mixing the two halves up reads the wrong cell line, not an empty entry.
     */
    public static final String LINF_TIPICOS_PER = "linfocitos_tipicos_percentual";
    public static final String LINF_TIPICOS_CON = "linfocitos_tipicos_contagem";
    public static final String LINF_ATIPICOS_PER = "linfocitos_atipicos_percentual";
    public static final String LINF_ATIPICOS_CON = "linfocitos_atipicos_contagem";
    /**
     * The segmented, band, monocyte, eosinophil and basophil pairs that follow use the same
     * _percentual/_contagem endings after their cell names.
     */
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
    /**
     * Only a percentual key is declared for this cell type; this group has no matching _CON
     * constant.
     */
    public static final String ERITROBLASTOS_PER = "eritroblastos_percentual";
    /**
     * mxd_percentual and mxd_contagem form one more pair under the same rule.
     */
    public static final String MXD_PER = "mxd_percentual";
    public static final String MXD_CON = "mxd_contagem";
    /**
     * Most of the single-value red cell and platelet indices from here to RDW_CV use the constant
     * name in lower case as their key. HEMOGLOBINA is the clear exception, with the key hgb.
     */
    public static final String HEMACIAS = "hemacias";
    public static final String HEMOGLOBINA = "hgb";
    public static final String HCT = "hct";
    public static final String VCM = "vcm";
    public static final String HCM = "hcm";
    /**
     * chcm and the mchc key on the next line are two separate entries. A value written under one
     * is not visible when reading the other.
     */
    public static final String CHCM = "chcm";
    public static final String MCHC = "mchc";
    /**
     * rdw, rdwa and hdw are three independent keys. The rdw_sd and rdw_cv keys further down are
     * also separate from plain rdw.
     */
    public static final String RDW = "rdw";
    public static final String RDWA = "rdwa";
    public static final String HDW = "hdw";
    public static final String MA = "ma";
    public static final String MR = "mr";
    /**
     * The reticulocyte values return to the pair rule, with reticulocitos_percentual and
     * reticulocitos_contagem.
     */
    public static final String RETICULOCITOS_PER = "reticulocitos_percentual";
    public static final String RETICULOCITOS_CON = "reticulocitos_contagem";
    /**
     * Platelet indices start here. The plaquetas_lcc and plaquetas_lcr keys further down are
     * distinct entries, not sub-fields of plaquetas.
     */
    public static final String PLAQUETAS = "plaquetas";
    public static final String LPCR = "lpcr";
    public static final String PCT = "pct";
    public static final String THT = "tht";
    public static final String VPM = "vpm";
    public static final String PDW = "pdw";
    /**
     * rdw_sd and rdw_cv carry an underscore suffix. They do not replace or alias the rdw entry
     * declared above.
     */
    public static final String RDW_SD = "rdw_sd";
    public static final String RDW_CV = "rdw_cv";
    /**
     * Neutrophil keys use the singular neutrofilo in both halves of the pair. The pair rule
     * applies unchanged.
     */
    public static final String NEUTROFILO_PER = "neutrofilo_percentual";
    public static final String NEUTROFILO_CON = "neutrofilo_contagem";
    public static final String NAOCORADA_PER = "naocorada_percentual";
    public static final String NAOCORADA_CON = "naocorada_contagem";
    /**
     * granulocitos_percentual and granulocitos_contagem are separate from the segmented and band
     * pairs above. A caller summing cell types must pick one family.
     */
    public static final String GRANULOCITOS_PER = "granulocitos_percentual";
    public static final String GRANULOCITOS_CON = "granulocitos_contagem";
    /**
     * Both key texts here are spelled celulas_media_, while the constant names say MEDIAS. Take
     * the key from the constant rather than typing it.
     */
    public static final String CELULAS_MEDIAS_PER = "celulas_media_percentual";
    public static final String CELULAS_MEDIAS_CON = "celulas_media_contagem";
    /**
     * The four gain keys and the basophilia key on the following lines are plain single entries,
     * with no percentage/count split.
     */
    public static final String GAIN_LAS_DIFF = "gain_las_diff";
    public static final String GAIN_MAS_DIFF = "gain_mas_diff";
    public static final String GAIN_LAS_BASO = "gain_las_baso";
    public static final String GAIN_MAS_BASO = "gain_mas_baso";
    public static final String BASOPHILIA = "basophilia";
    /**
     * gran_x, gran_y and gran_y_w are three separate entries. Reading gran_y never returns the
     * gran_y_w value.
     */
    public static final String GRAN_X = "gran_x";
    public static final String GRAN_Y = "gran_y";
    public static final String GRAN_Y_W = "gran_y_w";
    /**
     * wbc_ba_x and wbc_ba_y form one more coordinate-style pair of single entries.
     */
    public static final String WBC_BA_X = "wbc_ba_x";
    public static final String WBC_BA_Y = "wbc_ba_y";
    /**
     * From LIC to INR the keys again follow the _percentual/_contagem pair rule, for example
     * lic_percentual and lic_contagem.
     */
    public static final String LIC_PER = "lic_percentual";
    public static final String LIC_CON = "lic_contagem";
    public static final String PMN_PER = "pmn_percentual";
    public static final String PMN_CON = "pmn_contagem";
    /**
     * The neu_bf and eos_bf pairs carry a _bf infix before the suffix. This keeps them apart from
     * the neutrofilo and eosinofilos pairs declared earlier.
     */
    public static final String NEU_BF_PER = "neu_bf_percentual";
    public static final String NEU_BF_CON = "neu_bf_contagem";
    public static final String MN_PER = "mn_percentual";
    public static final String MN_CON = "mn_contagem";
    public static final String ALY_PER = "aly_percentual";
    public static final String ALY_CON = "aly_contagem";
    /**
     * nrbc_percentual and nrbc_contagem are also the values of the last two constants in the
     * class. Either constant of each pair reaches the same map entry, so writing one overwrites
     * the other.
     */
    public static final String NRBC_PER = "nrbc_percentual";
    public static final String NRBC_CON = "nrbc_contagem";
    public static final String EOS_BF_PER = "eos_bf_percentual";
    public static final String EOS_BF_CON = "eos_bf_contagem";
    /**
     * inr_percentual and inr_contagem do not match the plain inr coagulation key further down. The
     * three texts differ, so the three are independent entries.
     */
    public static final String INR_PER = "inr_percentual";
    public static final String INR_CON = "inr_contagem";
    /**
     * plaquetas_lcc and plaquetas_lcr are full keys of their own. Looking up plaquetas does not
     * return them.
     */
    public static final String PLAQUETAS_LCC = "plaquetas_lcc";
    public static final String PLAQUETAS_LCR = "plaquetas_lcr";
    /**
     * wbc_bf and rbc_bf are lower-case, suffixed keys. They do not collide with the plain rbc and
     * wbc keys declared much further down.
     */
    public static final String WBC_BF = "wbc_bf";
    public static final String RBC_BF = "rbc_bf";
    public static final String IRF = "irf";
    /**
     * ig_percentual and ig_contagem close the hemogram pairs.
     */
    public static final String IG_PER = "ig_percentual";
    public static final String IG_CON = "ig_contagem";

    /** MARCADORES DE INFORMAÇÃO COMPLEMENTAR	**/
    public static final String OBSERVACAO_01 = "observacao_01";
    /**
     * The observation keys run from observacao_01 to observacao_20, and the number is always
     * zero-padded to two digits. A key built at runtime from an int must pad it: 7 gives
     * observacao_07, while observacao_7 would be a new, unrelated entry.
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
    /**
     * rack_position is a single text entry. Like every loaded value it is a String after a reload.
     */
    public static final String RACK_POSITION = "rack_position";
    /**
     * flag_alerta is its own entry, separate from the flag entry on the next line. salvaDados does
     * not overwrite it.
     */
    public static final String FLAG_ALERTA = "flag_alerta";
    /**
     * This is the same text as the "flag" literal that carregaDados reads and salvaDados rewrites.
     * Anything stored under it with setValor is replaced by the serialized flag list on the next
     * save, so flag texts must go through putFlags or getFlags.
     */
    public static final String FLAG = "flag";

    /** PARÂMETROS DO EXAME DE URINA	 	**/
		public static final String BLD = "SAN";
		/**
		 * In this urine group the key text often differs from the constant name: BLD holds SAN,
		 * KET holds CET, GLU holds GLI, SG holds DEN and CLA holds ASP. The _INGLES group further
		 * down holds the texts that match the names. Look keys up through the constant, never by
		 * guessing from its name.
		 */
		public static final String BIL = "BIL";
		public static final String URO = "URO";
		public static final String KET = "CET";
		public static final String PRO = "PRO";
		public static final String NIT = "NIT";
		public static final String GLU = "GLI";
		/**
		 * PH holds p.H, with a dot. PH_INGLES, pH300 and ELETROLITOS_PH all hold pH. Since
		 * matching is exact, p.H and pH are two separate entries.
		 */
		public static final String PH = "p.H";
		public static final String SG = "DEN";
		public static final String LEU = "LEU";
		public static final String VTC = "VTC";
		public static final String COL = "COL";
		public static final String CLA = "ASP";
		/**
		 * This constant holds CLA, the same text as CLA_INGLES, so both reach one map entry. CLA
		 * itself holds ASP and points elsewhere.
		 */
		public static final String CLA_URISCAN = "CLA";
		public static final String UBG = "UBG";
		public static final String ERY = "ERY";
		public static final String CRE = "CRE";
		public static final String ALB = "ALB";
		public static final String RT = "RT";
		/**
		 * pH300 holds pH, the same text as PH_INGLES and ELETROLITOS_PH. All three constants
		 * address one entry, so whichever is written last wins.
		 */
		public static final String pH300 = "pH";
		public static final String VC = "VC";
		public static final String GRA = "GRA";
		public static final String URI = "URI";
		public static final String SNG = "SNG";
		/**
		 * COLRANK and CLOUD, like PC and AC below, have twins ending in 2 near the end of the
		 * class (COLRANK2, CLOUD2, PC2, AC2). The twins are separate entries.
		 */
		public static final String COLRANK = "COLRANK";
		public static final String CLOUD = "CLOUD";
		public static final String PC = "PC";
		public static final String AC = "AC";
		/**
		 * The two PRO_CRE keys are upper-case texts equal to their constant names. They are
		 * separate from the single PRO entry.
		 */
		public static final String PRO_CRE_PC = "PRO_CRE_PC";
		public static final String PRO_CRE_AC = "PRO_CRE_AC";
		/**
		 * The microscopy keys from here to CILIN hold upper-case texts equal to their constant
		 * names.
		 */
		public static final String EPI_ESC = "EPI_ESC";
		public static final String EPI_NAO_ESC = "EPI_NAO_ESC";
		public static final String TRANS_ESC = "TRANS_ESC";
		public static final String CEL_TUB_R = "CEL_TUB_R";
		public static final String CILIN = "CILIN";
		public static final String WBC_AGLO = "WBC_AGLO";
		/**
		 * The _VISUAL and _VIS keys are different strings from the automated keys above; for
		 * example, WBC_AGLO_VIS is not WBC_AGLO. A visual reading and an instrument reading can
		 * therefore sit side by side in one map.
		 */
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
		 * The keys ending in 2 repeat the strip keys for a second reading. Unlike their base
		 * constants they use the English texts: BLD2 rather than SAN2, KET2 rather than CET2, GLU2
		 * rather than GLI2.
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
		/**
		 * The cross-grade keys append _CRUZ to a base text, and the spelling varies. BLD_CRUZ
		 * holds SAN_CRUZ and GLI_CRUZ holds GLI_CRUZ, but CET_CRUZ holds KET_CRUZ, so the constant
		 * name does not predict the value.
		 */
		public static final String BLD_CRUZ = "SAN_CRUZ";
		public static final String BIL_CRUZ = "BIL_CRUZ";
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
     * The culture keys are plain Portuguese words with no shared prefix. The resultado key on the
     * line above is an entry separate from resultado_quantitativo and resultado_qualitativo.
     */
    public static final String URO_RESISTENCIA = "resistencia_perc";
    public static final String URO_CHARGE_BACTERIAL = "carga_bacteriana";
    /**
     * contagem_bacteriana and carga_bacteriana on the line above are two independent entries.
     * Filling one does not fill the other.
     */
    public static final String URO_BACTERIAL_COUNT = "contagem_bacteriana";
    public static final String URO_STATUS_AMOSTRA = "status_amostra";
    public static final String URO_ANTIBIOTICO = "antibiotico";
    public static final String URO_TIPO_EXAME = "tipo_exame"; 

    /** PARÂMETROS DO EXAME DE URINA EM INGLÊS **/
    public static final String BLD_INGLES = "BLD";
    /**
     * Several English keys hold the same text as their counterparts in the first urine group: BIL,
     * URO, PRO, NIT, LEU, VTC, COL, UBG, CRE and ALB. For those, both constants address one entry.
     * BLD, KET, GLU, pH, S.G, SG and CLA differ from their counterparts.
     */
    public static final String BIL_INGLES = "BIL";
    public static final String URO_INGLES = "URO";
    public static final String KET_INGLES = "KET";
    public static final String PRO_INGLES = "PRO";
    public static final String NIT_INGLES = "NIT";
    public static final String GLU_INGLES = "GLU";
    public static final String PH_INGLES = "pH";
    /**
     * S.G (with a dot) and SG (without) are two separate English entries. Neither matches the DEN
     * text of the first urine group.
     */
    public static final String SG_INGLES = "S.G";
    public static final String SG_INGLES_2 = "SG";
    public static final String LEU_INGLES = "LEU";
    public static final String VTC_INGLES = "VTC";
    public static final String COL_INGLES = "COL";
    public static final String CLA_INGLES = "CLA";
    public static final String UBG_INGLES = "UBG";
    public static final String CRE_INGLES = "CRE";
    public static final String ALB_INGLES = "ALB";
    /**
     * A:C has no counterpart in the first urine group. Its colon is part of the key.
     */
    public static final String A_C_INGLES = "A:C";
    
    /** PARÂMETROS DA HEMOGLOBINA GLICADA	**/
    public static final String HEMOGLOBINA_A1A_TIME = "^^^A1a^TIME";
    /**
     * These keys keep the caret-delimited text exactly as written: three leading carets, a label,
     * a caret and TIME or AREA, as in ^^^A1c^AREA. A lookup must include all the carets.
     */
    public static final String HEMOGLOBINA_A1A_AREA = "^^^A1a^AREA";
    public static final String HEMOGLOBINA_A1B_TIME = "^^^A1b^TIME";
    public static final String HEMOGLOBINA_A1B_AREA = "^^^A1b^AREA";
    /**
     * Labels can themselves contain / and -, as in LA1c/CHb-1. Splitting these keys on those
     * characters would cut the label in two.
     */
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
    /**
     * For this window the TIME key uses a hyphen (Variant-Window) and the AREA key on the next
     * line an underscore (Variant_Window). One cannot be derived from the other by swapping the
     * last word.
     */
    public static final String HEMOGLOBINA_VARIANT_WINDOW_TIME = "^^^Variant-Window^TIME";
    public static final String HEMOGLOBINA_VARIANT_WINDOW_AREA = "^^^Variant_Window^AREA";
    public static final String HEMOGLOBINA_S_WINDOW_TIME = "^^^S-Window^TIME";
    public static final String HEMOGLOBINA_S_WINDOW_AREA = "^^^S-Window^AREA";
    public static final String HEMOGLOBINA_C_WINDOW_TIME = "^^^C-Window^TIME";
    public static final String HEMOGLOBINA_C_WINDOW_AREA = "^^^C-Window^AREA";
    /**
     * The total has only an AREA key; no TIME twin is declared.
     */
    public static final String HEMOGLOBINA_TOTAL_AREA = "^^^TOTAL^AREA";
    
    /** ELETROFORESE	**/
    public static final String ELETROFORESE_ALBUMINA_PORCENTAGEM = "albumina_porcentagem";
    /**
     * The electrophoresis fractions come in pairs that end in _porcentagem and _contagem. The
     * hemogram pairs use _percentual instead, so a suffix shared between groups must not be
     * assumed.
     */
    public static final String ELETROFORESE_ALBUMINA_CONTAGEM = "albumina_contagem";
    public static final String ELETROFORESE_ALFA1_PORCENTAGEM = "alfa1_porcentagem";
    public static final String ELETROFORESE_ALFA1_CONTAGEM = "alfa1_contagem";
    public static final String ELETROFORESE_ALFA2_PORCENTAGEM = "alfa2_porcentagem";
    public static final String ELETROFORESE_ALFA2_CONTAGEM = "alfa2_contagem";
    public static final String ELETROFORESE_BETA_PORCENTAGEM = "beta_porcentagem";
    public static final String ELETROFORESE_BETA_CONTAGEM = "beta_contagem";
    public static final String ELETROFORESE_GAMA_PORCENTAGEM = "gama_porcentagem";
    public static final String ELETROFORESE_GAMA_CONTAGEM = "gama_contagem";
    /**
     * proteinas_totais and relacao_ag are single entries with no pair.
     */
    public static final String ELETROFORESE_PROTEINAS_TOTAIS = "proteinas_totais";
    public static final String ELETROFORESE_RELACAO_AG= "relacao_ag";
    
    /** ELETROFORESE IMAGENS	**/
    public static final String ELETROFORESE_IMAGEM_GRAFICO= "eforese_grafico";
    /**
     * The two image keys share the eforese_ prefix, which is shorter than the ELETROFORESE
     * constant names.
     */
    public static final String ELETROFORESE_IMAGEM_CURVA= "eforese_curva";

    /** HISTOGRAMAS		**/
	public static final String HISTOGRAMA_WBC = "histograma_wbc";
	/**
	 * The three generic histogram keys start with histograma_. They do not collide with the
	 * instrument-specific keys below, which put a prefix in front.
	 */
	public static final String HISTOGRAMA_RBC = "histograma_rbc";
	public static final String HISTOGRAMA_PLT = "histograma_plt";
	/** HISTOGRAMAS CELLDYN 	**/
    public static final String CELLDYN_HISTOGRAMA_WB1 = "celldyn_histograma_wb1";
    /**
     * Each key in this group is a lower-case prefix, histograma_ and a channel name. The channel
     * names wb1 and wb2 are separate entries.
     */
    public static final String CELLDYN_HISTOGRAMA_WB2 = "celldyn_histograma_wb2";
    public static final String CELLDYN_HISTOGRAMA_RBC = "celldyn_histograma_rbc";
    public static final String CELLDYN_HISTOGRAMA_PLT = "celldyn_histograma_plt";
    public static final String CELLDYN_HISTOGRAMA_WIC = "celldyn_histograma_wic";
    public static final String CELLDYN_HISTOGRAMA_NOC = "celldyn_histograma_noc";
    /** HISTOGRAMAS URIT 5160 	**/
    public static final String URIT5160_HISTOGRAMA_WBC = "urit5160_histograma_wbc";
    /**
     * These keys follow the same prefix_histograma_channel layout. s0 is one more channel entry of
     * this family.
     */
    public static final String URIT5160_HISTOGRAMA_RBC = "urit5160_histograma_rbc";
    public static final String URIT5160_HISTOGRAMA_PLT = "urit5160_histograma_plt";
    public static final String URIT5160_HISTOGRAMA_S0 = "urit5160_histograma_s0";

    /** SCATTERGRAM	URIT-5160 */
    public static final String URIT5160_DIFFSCATTERGRAM_S0_S10 = "urit5160_diffscattergram_s0_s10";
    /**
     * URIT5160_SCATTERGRAM_S0_S90 on the next line holds urit5160_diffscattergram_s0_s90, which
     * includes diffscattergram even though the constant name omits DIFF. Use the constant.
     */
    public static final String URIT5160_DIFFSCATTERGRAM_S90_S90 = "urit5160_diffscattergram_s90_s90";
    public static final String URIT5160_SCATTERGRAM_S0_S90 = "urit5160_diffscattergram_s0_s90";

    /** HISTOGRAMAS MAXCELL	**/
    public static final String MAXCELL500DVET_HISTOGRAMA_WBC = "maxcell500dvet_histograma_wbc";
    /**
     * The histogram keys here use the maxcell500dvet_ prefix, and the scattergram keys below share
     * it.
     */
    public static final String MAXCELL500DVET_HISTOGRAMA_RBC = "maxcell500dvet_histograma_rbc";
    public static final String MAXCELL500DVET_HISTOGRAMA_PLT = "maxcell500dvet_histograma_plt";
    public static final String MAXCELL500DVET_DIFF_SCATTERGRAM_HS_MS = "maxcell500dvet_diffscattergram_hs_ms";
    public static final String MAXCELL500DVET_DIFF_SCATTERGRAM_LS_MS = "maxcell500dvet_diffscattergram_ls_ms";
    /**
     * This key's text ends in s0_s90, not ls_ms. It is still a different entry from the
     * DIFF_SCATTERGRAM_LS_MS key above, so the two do not overwrite each other.
     */
    public static final String MAXCELL500DVET_SCATTERGRAM_LS_MS = "maxcell500dvet_diffscattergram_s0_s90";

    /** HISTOGRAMAS BC **/
    public static final String BC_HISTOGRAMA_WBC = "bc_histograma_wbc";
    /**
     * A four-channel histogram family; dif is one entry, next to wbc, rbc and plt.
     */
    public static final String BC_HISTOGRAMA_RBC = "bc_histograma_rbc";
    public static final String BC_HISTOGRAMA_PLT = "bc_histograma_plt";
    public static final String BC_HISTOGRAMA_DIF = "bc_histograma_dif";
    /** HISTOGRAMAS BC FIM **/

    /** HISTOGRAMAS SYSMEX	**/
    public static final String SYSMEX_HISTOGRAMA_PLT = "sysmex_histograma_plt";
    /**
     * The two scattergram keys here are scat_dif and scat_wbc, written after histograma_ in the
     * same key text.
     */
    public static final String SYSMEX_HISTOGRAMA_RBC = "sysmex_histograma_rbc";
    public static final String SYSMEX_HISTOGRAMA_SCAT_DIF = "sysmex_histograma_scat_dif";
    public static final String SYSMEX_HISTOGRAMA_SCAT_WBC = "sysmex_histograma_scat_wbc";

    /** HISTOGRAMAS URIT BH 70P 	**/
    public static final String URIT_BH_70P_WBC_LEFT_LINE = "urit_bh70p_wbc_histogram_left_line";
    /**
     * These keys use the English word histogram, not histograma. Only the WBC channel has a
     * middle_line entry; RBC and PLT have left and right lines only.
     */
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
    /**
     * These scattergram keys share one long prefix and differ only in the last two axis letters.
     * One more key of this family, baso_diff_scattergram_hs_ms, is declared after the long
     * group-test list.
     */
    public static final String ERBA_H560_WBC_DIFF_LS_HS = "erba_h560_wbc_diff_scattergram_ls_hs";
    public static final String ERBA_H560_WBC_DIFF_HS_MS = "erba_h560_wbc_diff_scattergram_hs_ms";
    public static final String ERBA_H560_BASO_DIFF_LS_MS = "erba_h560_baso_diff_scattergram_ls_ms";
    public static final String ERBA_H560_BASO_DIFF_LS_HS = "erba_h560_baso_diff_scattergram_ls_hs";

    // EuroLineScan: campos como o InterfaceListener os monta (grupo - teste, sem hífen)
    public static final String EUROSCAN_A_ET = "A - ET";
    /**
     * Each key is a group letter from A to D, the three characters " - " and a test code, for
     * example A - CAL 1. The spaces belong to the key, so A-CAL 1 or A - CAL1 would miss the
     * entry.
     */
    public static final String EUROSCAN_A_CAL1 = "A - CAL 1";
    public static final String EUROSCAN_A_CAL2 = "A - CAL 2";
    public static final String EUROSCAN_A_CAL3 = "A - CAL 3";
    public static final String EUROSCAN_A_CAL4 = "A - CAL 4";
    public static final String EUROSCAN_A_SC = "A - SC";
    public static final String EUROSCAN_A_F92G = "A - F92G";
    public static final String EUROSCAN_A_F237G = "A - F237G";
    public static final String EUROSCAN_A_F49G = "A - F49G";
    public static final String EUROSCAN_A_F906G = "A - F906G";
    public static final String EUROSCAN_A_F100G = "A - F100G";
    public static final String EUROSCAN_A_F15G = "A - F15G";
    public static final String EUROSCAN_A_F235G = "A - F235G";
    public static final String EUROSCAN_A_F14G = "A - F14G";
    public static final String EUROSCAN_A_F12G = "A - F12G";
    public static final String EUROSCAN_A_F132G = "A - F132G";
    public static final String EUROSCAN_A_F38G = "A - F38G";
    public static final String EUROSCAN_A_F261G = "A - F261G";
    public static final String EUROSCAN_A_F172G = "A - F172G";
    public static final String EUROSCAN_A_F151G = "A - F151G";
    public static final String EUROSCAN_A_F106G = "A - F106G";
    public static final String EUROSCAN_A_F25G = "A - F25G";
    public static final String EUROSCAN_A_F185G = "A - F185G";
    public static final String EUROSCAN_A_F35G = "A - F35G";
    public static final String EUROSCAN_A_F48G = "A - F48G";
    public static final String EUROSCAN_A_F122G = "A - F122G";
    public static final String EUROSCAN_A_F66G = "A - F66G";
    public static final String EUROSCAN_A_F375G = "A - F375G";
    public static final String EUROSCAN_A_F244G = "A - F244G";
    public static final String EUROSCAN_A_F313G = "A - F313G";
    public static final String EUROSCAN_A_F85G = "A - F85G";
    public static final String EUROSCAN_A_F31G = "A - F31G";
    public static final String EUROSCAN_A_F260G = "A - F260G";
    public static final String EUROSCAN_A_F46G = "A - F46G";
    public static final String EUROSCAN_A_F319G = "A - F319G";
    public static final String EUROSCAN_A_F262G = "A - F262G";
    public static final String EUROSCAN_A_F360G = "A - F360G";
    public static final String EUROSCAN_A_F187G = "A - F187G";
    public static final String EUROSCAN_A_F926G = "A - F926G";
    public static final String EUROSCAN_A_F218G = "A - F218G";
    public static final String EUROSCAN_A_F205G = "A - F205G";
    public static final String EUROSCAN_A_F1G = "A - F1G";
    public static final String EUROSCAN_A_F75G = "A - F75G";
    public static final String EUROSCAN_A_F2G = "A - F2G";
    public static final String EUROSCAN_A_F130G = "A - F130G";
    public static final String EUROSCAN_A_F64G = "A - F64G";
    public static final String EUROSCAN_A_F88G = "A - F88G";
    public static final String EUROSCAN_A_F83G = "A - F83G";
    public static final String EUROSCAN_A_F27G = "A - F27G";
    public static final String EUROSCAN_A_F9G = "A - F9G";
    public static final String EUROSCAN_A_F98G = "A - F98G";
    public static final String EUROSCAN_A_F292G = "A - F292G";
    public static final String EUROSCAN_A_F917G = "A - F917G";
    public static final String EUROSCAN_A_F11G = "A - F11G";
    public static final String EUROSCAN_A_F4G = "A - F4G";
    public static final String EUROSCAN_A_F99G = "A - F99G";
    public static final String EUROSCAN_A_F5G = "A - F5G";
    public static final String EUROSCAN_A_F7G = "A - F7G";
    public static final String EUROSCAN_A_F79G = "A - F79G";
    public static final String EUROSCAN_A_F6G = "A - F6G";
    public static final String EUROSCAN_A_FS919G = "A - FS919G";
    public static final String EUROSCAN_A_FS917G = "A - FS917G";
    public static final String EUROSCAN_A_FS929G = "A - FS929G";
    public static final String EUROSCAN_A_FS913G = "A - FS913G";
    public static final String EUROSCAN_A_F104G = "A - F104G";
    public static final String EUROSCAN_A_FS921G = "A - FS921G";
    public static final String EUROSCAN_A_FS920G = "A - FS920G";
    public static final String EUROSCAN_A_F159G = "A - F159G";
    public static final String EUROSCAN_A_F54G = "A - F54G";
    /**
     * Group B starts here with the same layout, a letter, " - " and the code. These keys must be
     * matched with the exact spacing shown.
     */
    public static final String EUROSCAN_B_Et = "B - ET 0";
    public static final String EUROSCAN_B_Cal1 = "B - CAL 1";
    public static final String EUROSCAN_B_Cal2 = "B - CAL 2";
    public static final String EUROSCAN_B_Cal3 = "B - CAL 3";
    public static final String EUROSCAN_B_Cal4 = "B - CAL 4";
    public static final String EUROSCAN_B_SC = "B - SC";
    public static final String EUROSCAN_B_F113G = "B - F113G";
    public static final String EUROSCAN_B_F74G1 = "B - F74G";
    public static final String EUROSCAN_B_F247G = "B - F247G";
    public static final String EUROSCAN_B_F45G1 = "B - F45G";
    public static final String EUROSCAN_B_F155G1 = "B - F155G";
    public static final String EUROSCAN_B_F3G = "B - F3G";
    public static final String EUROSCAN_B_F162G = "B - F162G";
    public static final String EUROSCAN_B_F204G = "B - F204G";
    public static final String EUROSCAN_B_F164G = "B - F164G";
    public static final String EUROSCAN_B_F438G = "B - F438G";
    public static final String EUROSCAN_B_F24G = "B - F24G";
    public static final String EUROSCAN_B_F324G = "B - F324G";
    public static final String EUROSCAN_B_F4G = "B - F40G";
    public static final String EUROSCAN_B_F41G = "B - F41G";
    public static final String EUROSCAN_B_F320G = "B - F320G";
    public static final String EUROSCAN_B_FS91G1 = "B - FS901G";
    public static final String EUROSCAN_B_FS9G2 = "B - FS900G";
    public static final String EUROSCAN_B_F36G = "B - F36G";
    public static final String EUROSCAN_B_F256G = "B - F256G";
    public static final String EUROSCAN_B_U87G = "B - U87G";
    public static final String EUROSCAN_B_F1G = "B - F10G";
    public static final String EUROSCAN_B_F144G = "B - F144G";
    public static final String EUROSCAN_B_F13G = "B - F13G";
    public static final String EUROSCAN_B_F17G = "B - F17G";
    public static final String EUROSCAN_B_F73G = "B - F73G";
    public static final String EUROSCAN_B_F158G = "B - F158G";
    public static final String EUROSCAN_B_F2G = "B - F20G";
    public static final String EUROSCAN_B_F239G = "B - F239G";
    public static final String EUROSCAN_B_F273G = "B - F273G";
    public static final String EUROSCAN_B_F318G = "B - F318G";
    public static final String EUROSCAN_B_F128G1 = "B - F128G";
    public static final String EUROSCAN_B_F126G = "B - F126G";
    public static final String EUROSCAN_B_F86G = "B - F86G";
    public static final String EUROSCAN_B_F31G = "B - F310G";
    public static final String EUROSCAN_B_F282G = "B - F282G";
    public static final String EUROSCAN_B_F89G = "B - F89G";
    public static final String EUROSCAN_B_F47G = "B - F47G";
    public static final String EUROSCAN_B_F22G = "B - F220G";
    public static final String EUROSCAN_B_FS93G = "B - FS903G";
    public static final String EUROSCAN_B_F269G = "B - F269G";
    public static final String EUROSCAN_B_F289G = "B - F289G";
    public static final String EUROSCAN_B_F95G = "B - F95G";
    public static final String EUROSCAN_B_F30G = "B - F30G";
    public static final String EUROSCAN_B_F255G = "B - F255G";
    public static final String EUROSCAN_B_F94G = "B - F94G";
    public static final String EUROSCAN_B_F329G = "B - F329G";
    public static final String EUROSCAN_B_F44G = "B - F44G";
    public static final String EUROSCAN_B_F72G = "B - F72G";
    public static final String EUROSCAN_B_F33G = "B - F33G";
    public static final String EUROSCAN_B_F170G = "B - F170G";
    public static final String EUROSCAN_B_F32G = "B - F32G";
    public static final String EUROSCAN_B_F84G = "B - F84G";
    public static final String EUROSCAN_B_FS92G = "B - FS902G";
    public static final String EUROSCAN_B_F953G = "B - F953G";
    public static final String EUROSCAN_B_F97G = "B - F97G";
    public static final String EUROSCAN_B_FS926G = "B - FS926G";
    public static final String EUROSCAN_B_FS916G = "B - FS916G";
    public static final String EUROSCAN_B_F101G = "B - F101G";
    public static final String EUROSCAN_B_FS918G = "B - FS918G";
    public static final String EUROSCAN_B_FS915G = "B - FS915G";
    /**
     * Group C follows the same letter-separator-code layout. Codes repeated across groups are
     * still distinct entries because the group letter is part of the key.
     */
    public static final String EUROSCAN_C_Et = "C - ET";
    public static final String EUROSCAN_C_Cal1 = "C - CAL 1";
    public static final String EUROSCAN_C_Cal2 = "C - CAL 2";
    public static final String EUROSCAN_C_Cal3 = "C - CAL 3";
    public static final String EUROSCAN_C_Cal4 = "C - CAL 4";
    public static final String EUROSCAN_C_SC = "C - SC";
    public static final String EUROSCAN_C_F87G = "C - F87G";
    public static final String EUROSCAN_C_F933G = "C - F933G";
    public static final String EUROSCAN_C_F328G = "C - F328G";
    public static final String EUROSCAN_C_F326G = "C - F326G";
    public static final String EUROSCAN_C_F171G = "C - F171G";
    public static final String EUROSCAN_C_F341G = "C - F341G";
    public static final String EUROSCAN_C_F229G = "C - F229G";
    public static final String EUROSCAN_C_F175G = "C - F175G";
    public static final String EUROSCAN_C_F96G = "C - F96G";
    public static final String EUROSCAN_C_F406G = "C - F406G";
    public static final String EUROSCAN_C_F293G = "C - F293G";
    public static final String EUROSCAN_C_F928G = "C - F928G";
    public static final String EUROSCAN_C_F287G = "C - F287G";
    public static final String EUROSCAN_C_F920G = "C - F920G";
    public static final String EUROSCAN_C_F925G = "C - F925G";
    public static final String EUROSCAN_C_F940G = "C - F940G";
    public static final String EUROSCAN_C_F936G = "C - F936G";
    public static final String EUROSCAN_C_F927G = "C - F927G";
    public static final String EUROSCAN_C_F216G = "C - F216G";
    public static final String EUROSCAN_C_F938G = "C - F938G";
    public static final String EUROSCAN_C_F304G = "C - F304G";
    public static final String EUROSCAN_C_F214G = "C - F214G";
    public static final String EUROSCAN_C_F909G = "C - F909G";
    public static final String EUROSCAN_C_F937G = "C - F937G";
    public static final String EUROSCAN_C_F191G = "C - F191G";
    public static final String EUROSCAN_C_F276G = "C - F276G";
    public static final String EUROSCAN_C_F166G = "C - F166G";
    public static final String EUROSCAN_C_F359G = "C - F359G";
    public static final String EUROSCAN_C_F291G = "C - F291G";
    public static final String EUROSCAN_C_F331G = "C - F331G";
    public static final String EUROSCAN_C_F221G = "C - F221G";
    public static final String EUROSCAN_C_F923G = "C - F923G";
    public static final String EUROSCAN_C_F929G = "C - F929G";
    public static final String EUROSCAN_C_F919G = "C - F919G";
    public static final String EUROSCAN_C_F911G = "C - F911G";
    public static final String EUROSCAN_C_F905G = "C - F905G";
    public static final String EUROSCAN_C_F78G = "C - F78G";
    public static final String EUROSCAN_C_F924G = "C - F924G";
    public static final String EUROSCAN_C_F357G = "C - F357G";
    public static final String EUROSCAN_C_F77G = "C - F77G";
    public static final String EUROSCAN_C_F915G = "C - F915G";
    public static final String EUROSCAN_C_F300G = "C - F300G";
    public static final String EUROSCAN_C_F921G = "C - F921G";
    public static final String EUROSCAN_C_F227G = "C - F227G";
    public static final String EUROSCAN_C_F167G = "C - F167G";
    public static final String EUROSCAN_C_F192G = "C - F192G";
    public static final String EUROSCAN_C_F935G = "C - F935G";
    public static final String EUROSCAN_C_F907G = "C - F907G";
    public static final String EUROSCAN_C_F939G = "C - F939G";
    public static final String EUROSCAN_C_F157G = "C - F157G";
    public static final String EUROSCAN_C_F316G = "C - F316G";
    public static final String EUROSCAN_C_F154G = "C - F154G";
    public static final String EUROSCAN_C_F971G = "C - F971G";
    public static final String EUROSCAN_C_F146G = "C - F146G";
    public static final String EUROSCAN_C_F34G = "C - F34G";
    public static final String EUROSCAN_C_FS914G = "C - FS914G";
    public static final String EUROSCAN_C_FS922G = "C - FS922G";
    public static final String EUROSCAN_C_F213G = "C - F213G";
    public static final String EUROSCAN_C_F957G = "C - F957G";
    public static final String EUROSCAN_C_F962G = "C - F962G";
    /**
     * Group D closes the list. As in the other groups, each constant's text is the only reliable
     * way to reach its entry.
     */
    public static final String EUROSCAN_D_Et = "D - ET";
    public static final String EUROSCAN_D_Cal1 = "D - CAL 1";
    public static final String EUROSCAN_D_Cal2 = "D - CAL 2";
    public static final String EUROSCAN_D_Cal3 = "D - CAL 3";
    public static final String EUROSCAN_D_Cal4 = "D - CAL 4";
    public static final String EUROSCAN_D_SC = "D - SC";
    public static final String EUROSCAN_D_F904G = "D - F904G";
    public static final String EUROSCAN_D_F902G = "D - F902G";
    public static final String EUROSCAN_D_F908G = "D - F908G";
    public static final String EUROSCAN_D_F901G = "D - F901G";
    public static final String EUROSCAN_D_F900G = "D - F900G";
    public static final String EUROSCAN_D_F23G = "D - F23G";
    public static final String EUROSCAN_D_F230G = "D - F230G";
    public static final String EUROSCAN_D_F436G = "D - F436G";
    public static final String EUROSCAN_D_F65G = "D - F65G";
    public static final String EUROSCAN_D_F945G = "D - F945G";
    public static final String EUROSCAN_D_F177G = "D - F177G";
    public static final String EUROSCAN_D_F59G = "D - F59G";
    public static final String EUROSCAN_D_F206G = "D - F206G";
    public static final String EUROSCAN_D_F80G = "D - F80G";
    public static final String EUROSCAN_D_F21G = "D - F21G";
    public static final String EUROSCAN_D_F934G = "D - F934G";
    public static final String EUROSCAN_D_F163G = "D - F163G";
    public static final String EUROSCAN_D_F178G = "D - F178G";
    public static final String EUROSCAN_D_F437G = "D - F437G";
    public static final String EUROSCAN_D_F55G = "D - F55G";
    public static final String EUROSCAN_D_F258G = "D - F258G";
    public static final String EUROSCAN_D_F180G = "D - F180G";
    public static final String EUROSCAN_D_F916G = "D - F916G";
    public static final String EUROSCAN_D_F361G = "D - F361G";
    public static final String EUROSCAN_D_F253G = "D - F253G";
    public static final String EUROSCAN_D_F345G = "D - F345G";
    public static final String EUROSCAN_D_F18G = "D - F18G";
    public static final String EUROSCAN_D_F332G = "D - F332G";
    public static final String EUROSCAN_D_F910G = "D - F910G";
    public static final String EUROSCAN_D_F272G = "D - F272G";
    public static final String EUROSCAN_D_F281G = "D - F281G";
    public static final String EUROSCAN_D_F19G = "D - F19G";
    public static final String EUROSCAN_D_F931G = "D - F931G";
    public static final String EUROSCAN_D_F325G = "D - F325G";
    public static final String EUROSCAN_D_F274G = "D - F274G";
    public static final String EUROSCAN_D_F240G = "D - F240G";
    public static final String EUROSCAN_D_F315G = "D - F315G";
    public static final String EUROSCAN_D_F265G = "D - F265G";
    public static final String EUROSCAN_D_F309G = "D - F309G";
    public static final String EUROSCAN_D_F268G = "D - F268G";
    public static final String EUROSCAN_D_F930G = "D - F930G";
    public static final String EUROSCAN_D_F913G = "D - F913G";
    public static final String EUROSCAN_D_F912G = "D - F912G";
    public static final String EUROSCAN_D_F307G = "D - F307G";
    public static final String EUROSCAN_D_F271G = "D - F271G";
    public static final String EUROSCAN_D_F199G = "D - F199G";
    public static final String EUROSCAN_D_F102G = "D - F102G";
    public static final String EUROSCAN_D_F330G = "D - F330G";
    public static final String EUROSCAN_D_F156G = "D - F156G";
    public static final String EUROSCAN_D_F203G = "D - F203G";
    public static final String EUROSCAN_D_F149G = "D - F149G";
    public static final String EUROSCAN_D_F93G = "D - F93G";
    public static final String EUROSCAN_D_F348G = "D - F348G";
    public static final String EUROSCAN_D_F306G = "D - F306G";
    public static final String EUROSCAN_D_F970G = "D - F970G";
    public static final String EUROSCAN_D_F959G = "D - F959G";
    public static final String EUROSCAN_D_F955G = "D - F955G";
    public static final String EUROSCAN_D_F948G = "D - F948G";
    /**
     * The position of this declaration has no effect on the others. Every field here is
     * initialized from a literal or from a constant declared earlier, so their order of
     * declaration does not matter.
     */
    public static final String ERBA_H560_BASO_DIFF_HS_MS = "erba_h560_baso_diff_scattergram_hs_ms";

    /** HISTOGRAMAS BF6900 **/
    public static final String BF6900_HISTOGRAMA_PLT = "bf6900_histograma_plt";
    /**
     * The four key texts here are lower-case and start with bf6900_histograma_, including the baos
     * channel as written.
     */
    public static final String BF6900_HISTOGRAMA_RBC = "bf6900_histograma_rbc";
    public static final String BF6900_HISTOGRAMA_DIFF = "bf6900_histograma_diff";
    public static final String BF6900_HISTOGRAMA_BAOS = "bf6900_histograma_baos";

    /** HISTOGRAMAS VC510**/
    public static final String VC510_HISTOGRAMA_WBC = "vc510_histograma_wbc";
    /**
     * These are three channel keys under the vc510_histograma_ prefix.
     */
    public static final String VC510_HISTOGRAMA_RBC = "vc510_histograma_rbc";
    public static final String VC510_HISTOGRAMA_PLT = "vc510_histograma_plt";

    /** HISTOGRAMAS SYSMEX UF**/
    public static final String SYSMEXUF_HISTOGRAMA_RBC = "sysmexUF_histograma_rbc";
    /**
     * These keys keep an upper-case UF inside their prefix. The same three strings are repeated by
     * HISTOGRAMA_HEMACIAS, HISTOGRAMA_LEUCOCITOS and HISTOGRAMA_SPERM further down, so the
     * constants of each pair reach one entry.
     */
    public static final String SYSMEXUF_HISTOGRAMA_WBC = "sysmexUF_histograma_wbc";
    public static final String SYSMEXUF_HISTOGRAMA_SPERM = "sysmexUF_histograma_sperm";

    /** LH750 **/
    public static final String LH750_HISTOGRAMA_PLTH = "lh_histograma_plth";
    /**
     * The key texts start with lh_, not the full constant prefix. LH750_HISTOGRAMA_RBCH holds
     * lh_histograma_rbc, without the trailing h that the two platelet keys keep.
     */
    public static final String LH750_HISTOGRAMA_PLTF = "lh_histograma_pltf";
    public static final String LH750_HISTOGRAMA_RBCH = "lh_histograma_rbc";

    /** PARÂMETROS HEMOGLOBINA GLICADA	**/
    public static final String A1C_A1A = "a1c_a1a";
    /**
     * These glycated-hemoglobin keys all start with a1c_. They do not share text with the caret
     * keys or the variant2_ keys, so the three families never overwrite each other.
     */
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
     * The electrolyte keys are short mixed-case texts: K, Na, CL and CA. Because matching is
     * case-sensitive, Cl or Ca would be different entries.
     */
    public final static String ELETROLITOS_SODIO = "Na";
    public final static String ELETROLITOS_CLORETO = "CL";
    public final static String ELETROLITOS_CALCIO = "CA";


    /**
     * pH is the same text as PH_INGLES and pH300. An electrolyte pH and an English urine pH
     * written to the same map overwrite each other.
     */
    public static final String ELETROLITOS_PH = "pH";

    /**
     * nCa, iCa and tCa differ only in their first, lower-case letter. All three are separate from
     * CA.
     */
    public static final String ELETROLITOS_NCA = "nCa";

    public static final String ELETROLITOS_ICA = "iCa";

    public static final String ELETROLITOS_TCA = "tCa";



    /**
     * Each repeat key is repeticao_ followed by the exact text of its electrolyte key, so K gives
     * repeticao_K. The calcium variants nCa, iCa and tCa have no repeat key here.
     */
    public static final String REPETICAO_ELETROLITOS_POTASSIO = "repeticao_K";

    public static final String REPETICAO_ELETROLITOS_SODIO = "repeticao_Na";

    public static final String REPETICAO_ELETROLITOS_CLORETO = "repeticao_CL";

    public static final String REPETICAO_ELETROLITOS_CALCIO = "repeticao_CA";

    public static final String REPETICAO_ELETROLITOS_PH = "repeticao_pH";


    // Definição dos nomes do exame Variant2
    public static final String VARIANT2_AREA_A0 = "variant2_area_A0";


    /**
     * The area keys are variant2_area_ plus the peak label with its original case.
     * variant2_area_A0 (with a zero, declared just above) and variant2_area_Ao (with a letter)
     * both exist and are different entries.
     */
    public static final String VARIANT2_AREA_A1A = "variant2_area_A1a";

    public static final String VARIANT2_AREA_A1B = "variant2_area_A1b";

    public static final String VARIANT2_AREA_A1C = "variant2_area_A1c";


    /**
     * Labels such as A1cIFCC, A1cJDS and A1cMono_S keep their inner capitals. A lower-cased lookup
     * would miss them.
     */
    public static final String VARIANT2_AREA_A1CIFCC = "variant2_area_A1cIFCC";


    public static final String VARIANT2_AREA_A1CJDS = "variant2_area_A1cJDS";

    public static final String VARIANT2_AREA_A1CMONO_S = "variant2_area_A1cMono_S";

    public static final String VARIANT2_AREA_A2 = "variant2_area_A2";

    public static final String VARIANT2_AREA_AO = "variant2_area_Ao";

    public static final String VARIANT2_AREA_C = "variant2_area_C";

    public static final String VARIANT2_AREA_D = "variant2_area_D";

    public static final String VARIANT2_AREA_E_D = "variant2_area_E_D";

    public static final String VARIANT2_AREA_F = "variant2_area_F";

    public static final String VARIANT2_AREA_S = "variant2_area_S";

    public static final String VARIANT2_AREA_CHB = "variant2_area_CHb";

    public static final String VARIANT2_AREA_LA1C = "variant2_area_LA1c";

    public static final String VARIANT2_AREA_LA1C_CHB = "variant2_area_LA1c_CHb";

    public static final String VARIANT2_AREA_P1 = "variant2_area_P1";

    public static final String VARIANT2_AREA_P2 = "variant2_area_P2";

    public static final String VARIANT2_AREA_P3 = "variant2_area_P3";

    public static final String VARIANT2_AREA_P4 = "variant2_area_P4";

    public static final String VARIANT2_AREA_UNKNOWNN = "variant2_area_UnknownN";

    public static final String VARIANT2_AREA_C_WINDOW = "variant2_area_C_Window";

    public static final String VARIANT2_AREA_D_WINDOW = "variant2_area_D_Window";

    public static final String VARIANT2_AREA_E_WINDOW = "variant2_area_E_Window";

    public static final String VARIANT2_AREA_S_WINDOW = "variant2_area_S_Window";

    public static final String VARIANT2_AREA_E_D_WINDOW = "variant2_area_E_D_Window";

    public static final String VARIANT2_AREA_VARIANT_WINDOW = "variant2_area_Variant_Window";

    /**
     * The area and percentage families each have a total key. The time family below has none and
     * ends at the variant window.
     */
    public static final String VARIANT2_AREA_TOTAL = "variant2_area_total";



    /**
     * The four area keys here pair with the four hlc723_percentual_ keys further down through the
     * same endings: h_v0, h_v1, h_v2 and h_fp.
     */
    public static final String HLC723_H_V0 = "hlc723_area_h_v0";

    public static final String HLC723_H_V1 = "hlc723_area_h_v1";

    public static final String HLC723_H_V2 = "hlc723_area_h_v2";

    public static final String HLC723_H_FP = "hlc723_area_h_fp";



    // Tempos do exame Variant2
    public static final String VARIANT2_TIME_A0 = "variant2_time_A0";

    /**
     * The time keys repeat the area labels with time in place of area. A label added or renamed in
     * one family must be changed in all three (area, time, percentual) to keep them joined.
     */
    public static final String VARIANT2_TIME_A1A = "variant2_time_A1a";

    public static final String VARIANT2_TIME_A1B = "variant2_time_A1b";

    public static final String VARIANT2_TIME_A1C = "variant2_time_A1c";


    public static final String VARIANT2_TIME_A1CIFCC = "variant2_time_A1cIFCC";

    public static final String VARIANT2_TIME_A1CJDS = "variant2_time_A1cJDS";

    public static final String VARIANT2_TIME_A1CMONO_S = "variant2_time_A1cMono_S";

    public static final String VARIANT2_TIME_A2 = "variant2_time_A2";

    public static final String VARIANT2_TIME_AO = "variant2_time_Ao";

    public static final String VARIANT2_TIME_C = "variant2_time_C";

    public static final String VARIANT2_TIME_D = "variant2_time_D";

    public static final String VARIANT2_TIME_E_D = "variant2_time_E_D";

    public static final String VARIANT2_TIME_F = "variant2_time_F";

    public static final String VARIANT2_TIME_S = "variant2_time_S";

    public static final String VARIANT2_TIME_CHB = "variant2_time_CHb";

    public static final String VARIANT2_TIME_LA1C = "variant2_time_LA1c";

    public static final String VARIANT2_TIME_LA1C_CHB = "variant2_time_LA1c_CHb";

    public static final String VARIANT2_TIME_P1 = "variant2_time_P1";

    public static final String VARIANT2_TIME_P2 = "variant2_time_P2";

    public static final String VARIANT2_TIME_P3 = "variant2_time_P3";

    public static final String VARIANT2_TIME_P4 = "variant2_time_P4";

    public static final String VARIANT2_TIME_UNKNOWNN = "variant2_time_UnknownN";

    public static final String VARIANT2_TIME_C_WINDOW = "variant2_time_C_Window";

    public static final String VARIANT2_TIME_D_WINDOW = "variant2_time_D_Window";

    public static final String VARIANT2_TIME_E_WINDOW = "variant2_time_E_Window";

    public static final String VARIANT2_TIME_S_WINDOW = "variant2_time_S_Window";

    public static final String VARIANT2_TIME_E_D_WINDOW = "variant2_time_E_D_Window";

    public static final String VARIANT2_TIME_VARIANT_WINDOW = "variant2_time_Variant_Window";

    // Percentuais do exame Variant2
    public static final String VARIANT2_PERCENTUAL_A0 = "variant2_percentual_A0";

    public static final String VARIANT2_PERCENTUAL_A1A = "variant2_percentual_A1a";

    public static final String VARIANT2_PERCENTUAL_A1B = "variant2_percentual_A1b";

    public static final String VARIANT2_PERCENTUAL_A1C = "variant2_percentual_A1c";

    /**
     * The percentage for this analyte is keyed SA1cIFCC. The area and time keys are keyed A1cIFCC,
     * without the leading S. For this analyte the three families cannot be joined by swapping the
     * middle word alone.
     */
    public static final String VARIANT2_PERCENTUAL_SA1CIFCC = "variant2_percentual_SA1cIFCC";

    public static final String VARIANT2_PERCENTUAL_A1CJDS = "variant2_percentual_A1cJDS";

    public static final String VARIANT2_PERCENTUAL_A1CMONO_S = "variant2_percentual_A1cMono_S";

    public static final String VARIANT2_PERCENTUAL_A2 = "variant2_percentual_A2";

    public static final String VARIANT2_PERCENTUAL_AO = "variant2_percentual_Ao";

    public static final String VARIANT2_PERCENTUAL_C = "variant2_percentual_C";

    public static final String VARIANT2_PERCENTUAL_D = "variant2_percentual_D";

    public static final String VARIANT2_PERCENTUAL_E_D = "variant2_percentual_E_D";

    public static final String VARIANT2_PERCENTUAL_F = "variant2_percentual_F";

    public static final String VARIANT2_PERCENTUAL_S = "variant2_percentual_S";

    public static final String VARIANT2_PERCENTUAL_CHB = "variant2_percentual_CHb";

    public static final String VARIANT2_PERCENTUAL_LA1C = "variant2_percentual_LA1c";

    public static final String VARIANT2_PERCENTUAL_LA1C_CHB = "variant2_percentual_LA1c_CHb";

    public static final String VARIANT2_PERCENTUAL_P1 = "variant2_percentual_P1";

    public static final String VARIANT2_PERCENTUAL_P2 = "variant2_percentual_P2";

    public static final String VARIANT2_PERCENTUAL_P3 = "variant2_percentual_P3";

    public static final String VARIANT2_PERCENTUAL_P4 = "variant2_percentual_P4";

    public static final String VARIANT2_PERCENTUAL_UNKNOWNN = "variant2_percentual_UnknownN";

    public static final String VARIANT2_PERCENTUAL_C_WINDOW = "variant2_percentual_C_Window";

    public static final String VARIANT2_PERCENTUAL_D_WINDOW = "variant2_percentual_D_Window";

    public static final String VARIANT2_PERCENTUAL_E_WINDOW = "variant2_percentual_E_Window";

    public static final String VARIANT2_PERCENTUAL_S_WINDOW = "variant2_percentual_S_Window";

    public static final String VARIANT2_PERCENTUAL_E_D_WINDOW = "variant2_percentual_E_D_Window";

    public static final String VARIANT2_PERCENTUAL_VARIANT_WINDOW = "variant2_percentual_Variant_Window";

    /**
     * The total percentage key matches the total area key by swapping area for percentual.
     */
    public static final String VARIANT2_PERCENTUAL_TOTAL = "variant2_percentual_total";



    // hlc723
    public static final String HLC723_PERCENTUAL_H_V0 = "hlc723_percentual_h_v0";

    /**
     * These are the percentage counterparts of the four hlc723 area keys above, with the same
     * endings.
     */
    public static final String HLC723_PERCENTUAL_H_V1 = "hlc723_percentual_h_v1";

    public static final String HLC723_PERCENTUAL_H_V2 = "hlc723_percentual_h_v2";

    public static final String HLC723_PERCENTUAL_H_FP = "hlc723_percentual_h_fp";



    // para histograma do pentra
    public static final String PENTRA_HISTOGRAMA_WBC = "pentra_histograma_wbc";

    /**
     * The four histogram keys share the prefix pentra_histograma_.
     */
    public static final String PENTRA_HISTOGRAMA_RBC = "pentra_histograma_rbc";

    public static final String PENTRA_HISTOGRAMA_PLT = "pentra_histograma_plt";

    public static final String PENTRA_HISTOGRAMA_BAS = "pentra_histograma_bas";



    /**
     * The two matrix keys start with pentran_, not pentra_. A prefix search for pentra_histograma_
     * therefore finds the four histograms but not these matrices.
     */
    public static final String PENTRA_HISTOGRAMA_LMNE_MATRIX = "pentran_histograma_lmne_matrix";

    public static final String PENTRA_HISTOGRAMA_RETICULOCYTE_MATRIX = "pentran_histograma_reticulocyte_matrix";



    // Nomes para exames da gasometria
    public static final String GASOMETRIA_PH = "gasometria_ph";

    /**
     * The blood gas keys are gasometria_ followed mostly by the constant suffix in lower case.
     * Exceptions include GASOMETRIA_BEECF (gasometria_brecf), GASOMETRIA_AAO2 (gasometria_aa02,
     * with a zero), GASOMETRIA_DATEDRAWN (gasometria_datedraw) and GASOMETRIA_DEPARTMENT
     * (gasometria_departament). Take every key from its constant.
     */
    public static final String GASOMETRIA_PO2 = "gasometria_po2";

    public static final String GASOMETRIA_PCO2 = "gasometria_pco2";

    public static final String GASOMETRIA_HCT = "gasometria_hct";

    public static final String GASOMETRIA_NA = "gasometria_na";

    public static final String GASOMETRIA_K = "gasometria_k";

    public static final String GASOMETRIA_CA = "gasometria_ca";

    public static final String GASOMETRIA_CL = "gasometria_cl";

    public static final String GASOMETRIA_THB = "gasometria_thb";

    public static final String GASOMETRIA_SO2 = "gasometria_so2";

    public static final String GASOMETRIA_O2HB = "gasometria_o2hb";

    public static final String GASOMETRIA_COHB = "gasometria_cohb";

    public static final String GASOMETRIA_METHB = "gasometria_methb";

    public static final String GASOMETRIA_HHB = "gasometria_hhb";

    public static final String GASOMETRIA_BILI = "gasometria_bili";

    public static final String GASOMETRIA_GLU = "gasometria_glu";

    public static final String GASOMETRIA_LAC = "gasometria_lac";

    public static final String GASOMETRIA_UREA = "gasometria_urea";

    public static final String GASOMETRIA_BARO = "gasometria_baro";

    /**
     * This key ends in a plus sign, gasometria_h+. It is the only key in this group with that
     * character, and the plus must be part of any lookup.
     */
    public static final String GASOMETRIA_H = "gasometria_h+";

    public static final String GASOMETRIA_CHCO3 = "gasometria_chco3";

    public static final String GASOMETRIA_CTCO2P = "gasometria_ctco2p";

    public static final String GASOMETRIA_BE = "gasometria_be";

    public static final String GASOMETRIA_BEACT = "gasometria_beact";

    public static final String GASOMETRIA_BEECF = "gasometria_brecf";

    public static final String GASOMETRIA_BB = "gasometria_bb";

    public static final String GASOMETRIA_SO2C = "gasometria_so2c";

    public static final String GASOMETRIA_P50 = "gasometria_p50";

    public static final String GASOMETRIA_FO2HB = "gasometria_fo2hb";

    public static final String GASOMETRIA_CTO2 = "gasometria_cto2";

    public static final String GASOMETRIA_CTCO2B = "gasometria_ctco2b";

    public static final String GASOMETRIA_PHST = "gasometria_phst";

    public static final String GASOMETRIA_CHCO3ST = "gasometria_chco3st";

    public static final String GASOMETRIA_PAO2 = "gasometria_pao2";

    public static final String GASOMETRIA_AADO2 = "gasometria_aado2";

    public static final String GASOMETRIA_AAO2 = "gasometria_aa02";

    public static final String GASOMETRIA_AVDO2 = "gasometria_avdo2";

    public static final String GASOMETRIA_RI = "gasometria_ri";

    public static final String GASOMETRIA_QSQT = "gasometria_qsqt";

    public static final String GASOMETRIA_OER = "gasometria_oer";

    public static final String GASOMETRIA_NICA = "gasometria_nica";

    /**
     * gasometria_ag is separate from the gasometria_anion_gap and gasometria_anion_gap_k keys
     * declared further down. They are three distinct entries.
     */
    public static final String GASOMETRIA_AG = "gasometria_ag";

    /**
     * The keys from here to gasometria_rit end in t: pht, cht, pco2t, po2t, pao2t, aado2t, aao2t
     * and rit. Each is a separate entry from its counterpart without the t, for example
     * gasometria_po2 and gasometria_po2t.
     */
    public static final String GASOMETRIA_PHT = "gasometria_pht";

    public static final String GASOMETRIA_CHT = "gasometria_cht";

    public static final String GASOMETRIA_PCO2T = "gasometria_pco2t";

    public static final String GASOMETRIA_PO2T = "gasometria_po2t";

    public static final String GASOMETRIA_PAO2T = "gasometria_pao2t";

    public static final String GASOMETRIA_AADO2T = "gasometria_aado2t";

    public static final String GASOMETRIA_AAO2T = "gasometria_aao2t";

    public static final String GASOMETRIA_RIT = "gasometria_rit";

    /**
     * gasometria_hctc and gasometria_hct are different entries, as are gasometria_mchc and the
     * hemogram mchc key.
     */
    public static final String GASOMETRIA_HCTC = "gasometria_hctc";

    public static final String GASOMETRIA_MCHC = "gasometria_mchc";

    public static final String GASOMETRIA_OSM = "gasometria_osm";

    public static final String GASOMETRIA_BO2 = "gasometria_bo2";

    public static final String GASOMETRIA_BUN = "gasometria_bun";

    public static final String GASOMETRIA_QT = "gasometria_qt";

    public static final String GASOMETRIA_PFINDEX = "gasometria_pfindex";

    /**
     * Free-text and date-like fields share the map with the measurements. After a save and reload
     * every one of them is a String, so a date or a number stored as an object must be parsed
     * again by the reader.
     */
    public static final String GASOMETRIA_ALLENTEST = "gasometria_allentest";

    public static final String GASOMETRIA_PATTEMP = "gasometria_pattemp";

    public static final String GASOMETRIA_R = "gasometria_r";

    public static final String GASOMETRIA_FIO2 = "gasometria_fio2";

    public static final String GASOMETRIA_THBE = "gasometria_thbe";

    public static final String GASOMETRIA_HBFACTOR = "gasometria_hbfactor";

    public static final String GASOMETRIA_24HURINE = "gasometria_24hurine";

    public static final String GASOMETRIA_VENTMODE = "gasometria_ventmode";

    public static final String GASOMETRIA_VT = "gasometria_vt";

    public static final String GASOMETRIA_MV = "gasometria_mv";

    public static final String GASOMETRIA_PIP = "gasometria_pip";

    public static final String GASOMETRIA_TI = "gasometria_ti";

    public static final String GASOMETRIA_TE = "gasometria_te";

    public static final String GASOMETRIA_SRATE = "gasometria_srate";

    public static final String GASOMETRIA_ARATE = "gasometria_arate";

    public static final String GASOMETRIA_PEEP = "gasometria_peep";

    public static final String GASOMETRIA_MAP = "gasometria_map";

    public static final String GASOMETRIA_FLOW = "gasometria_flow";

    public static final String GASOMETRIA_AGEAF = "gasometria_ageaf";

    /**
     * The date and time keys end in datedraw and timedraw, without the n of the constant names.
     */
    public static final String GASOMETRIA_DATEDRAWN = "gasometria_datedraw";

    public static final String GASOMETRIA_TIMEDRAWN = "gasometria_timedraw";

    public static final String GASOMETRIA_DATECHANGED = "gasometria_datechanged";

    public static final String GASOMETRIA_TIMECHANGED = "gasometria_timechanged";

    public static final String GASOMETRIA_DEPARTMENT = "gasometria_departament";

    public static final String GASOMETRIA_ACCEPTEDBY = "gasometria_acceptedby";

    public static final String GASOMETRIA_BILlINGCODE = "gasometria_billingcode";

    public static final String GASOMETRIA_REMARK = "gasometria_remark";

    // Exames adicionais
    public static final String GASOMETRIA_ICA = "gasometria_ica";

    /**
     * These keys are added to the same gasometria_ family. Their texts are the constant suffix in
     * lower case.
     */
    public static final String GASOMETRIA_TEMPERATURE = "gasometria_temperature";

    public static final String GASOMETRIA_HBI = "gasometria_hbi";

    public static final String GASOMETRIA_PEF = "gasometria_pef";


    // Mais exames adicionais da gasometria
    public static final String GASOMETRIA_DOSAGE = "gasometria_dosage";

    /**
     * gasometria_hco3 is a different key from gasometria_chco3 declared earlier. Likewise
     * gasometria_tco2, gasometria_ctco2 and gasometria_co2 are three entries, so the wrong
     * constant reads an empty entry instead of failing.
     */
    public static final String GASOMETRIA_HCO3 = "gasometria_hco3";

    public static final String GASOMETRIA_HCO3STD = "gasometria_hco3std";

    public static final String GASOMETRIA_TCO2 = "gasometria_tco2";

    public static final String GASOMETRIA_BEB = "gasometria_beb";

    /**
     * The two anion gap keys sit beside the earlier gasometria_ag key as separate entries.
     */
    public static final String GASOMETRIA_ANION_GAP = "gasometria_anion_gap";

    public static final String GASOMETRIA_ANION_GAP_K = "gasometria_anion_gap_k";

    public static final String GASOMETRIA_CPH = "gasometria_cph";

    public static final String GASOMETRIA_CH = "gasometria_ch";

    public static final String GASOMETRIA_ITHB = "gasometria_ithb";

    public static final String GASOMETRIA_CO2 = "gasometria_co2";

    public static final String GASOMETRIA_CTCO2 = "gasometria_ctco2";

    public static final String GASOMETRIA_CBEVT = "gasometria_cbevt";

    public static final String GASOMETRIA_CBEVV = "gasometria_cbevv";

    public static final String GASOMETRIA_CO2SAT = "gasometria_co2sat";

    public static final String GASOMETRIA_CAADO2 = "gasometria_caado2";

    public static final String GASOMETRIA_CAA = "gasometria_caa";



    // exames do centaur
    public static final String CENTAUR_INDX = "centaur_indx";

    /**
     * These are three single entries under the centaur_ prefix.
     */
    public static final String CENTAUR_COFF = "centaur_coff";

    public static final String CENTAUR_RLU = "centaur_rlu";


    // exames do Manual
    public static final String MANUAL_VALOR1 = "manual_valor1";

    /**
     * The manual value keys run from manual_valor1 to manual_valor50, with no zero padding, unlike
     * the observacao_ keys. A runtime key is "manual_valor" + n, so n = 7 gives manual_valor7.
     */
    public static final String MANUAL_VALOR2 = "manual_valor2";

    public static final String MANUAL_VALOR3 = "manual_valor3";

    public static final String MANUAL_VALOR4 = "manual_valor4";

    public static final String MANUAL_VALOR5 = "manual_valor5";

    public static final String MANUAL_VALOR6 = "manual_valor6";

    public static final String MANUAL_VALOR7 = "manual_valor7";

    public static final String MANUAL_VALOR8 = "manual_valor8";

    public static final String MANUAL_VALOR9 = "manual_valor9";

    public static final String MANUAL_VALOR10 = "manual_valor10";

    public static final String MANUAL_VALOR11 = "manual_valor11";

    public static final String MANUAL_VALOR12 = "manual_valor12";

    public static final String MANUAL_VALOR13 = "manual_valor13";

    public static final String MANUAL_VALOR14 = "manual_valor14";

    public static final String MANUAL_VALOR15 = "manual_valor15";

    public static final String MANUAL_VALOR16 = "manual_valor16";

    public static final String MANUAL_VALOR17 = "manual_valor17";

    public static final String MANUAL_VALOR18 = "manual_valor18";

    public static final String MANUAL_VALOR19 = "manual_valor19";

    public static final String MANUAL_VALOR20 = "manual_valor20";

    public static final String MANUAL_VALOR21 = "manual_valor21";

    public static final String MANUAL_VALOR22 = "manual_valor22";

    public static final String MANUAL_VALOR23 = "manual_valor23";

    public static final String MANUAL_VALOR24 = "manual_valor24";

    public static final String MANUAL_VALOR25 = "manual_valor25";

    public static final String MANUAL_VALOR26 = "manual_valor26";

    public static final String MANUAL_VALOR27 = "manual_valor27";

    public static final String MANUAL_VALOR28 = "manual_valor28";

    public static final String MANUAL_VALOR29 = "manual_valor29";

    public static final String MANUAL_VALOR30 = "manual_valor30";

    public static final String MANUAL_VALOR31 = "manual_valor31";

    public static final String MANUAL_VALOR32 = "manual_valor32";

    public static final String MANUAL_VALOR33 = "manual_valor33";

    public static final String MANUAL_VALOR34 = "manual_valor34";

    public static final String MANUAL_VALOR35 = "manual_valor35";

    public static final String MANUAL_VALOR36 = "manual_valor36";

    public static final String MANUAL_VALOR37 = "manual_valor37";

    public static final String MANUAL_VALOR38 = "manual_valor38";

    public static final String MANUAL_VALOR39 = "manual_valor39";

    public static final String MANUAL_VALOR40 = "manual_valor40";

    public static final String MANUAL_VALOR41 = "manual_valor41";

    public static final String MANUAL_VALOR42 = "manual_valor42";

    public static final String MANUAL_VALOR43 = "manual_valor43";

    public static final String MANUAL_VALOR44 = "manual_valor44";

    public static final String MANUAL_VALOR45 = "manual_valor45";

    public static final String MANUAL_VALOR46 = "manual_valor46";

    public static final String MANUAL_VALOR47 = "manual_valor47";

    public static final String MANUAL_VALOR48 = "manual_valor48";

    public static final String MANUAL_VALOR49 = "manual_valor49";

    public static final String MANUAL_VALOR50 = "manual_valor50";



    // Campos da coagulação do ACL
    public static final String ACL_TIME = "acl_time";

    /**
     * The coagulation keys here all carry the acl_ prefix. The generic coagulation keys below
     * mostly do not.
     */
    public static final String ACL_RATIO = "acl_ratio";

    public static final String ACL_INR = "acl_inr";

    public static final String ACL_ACTIVITY = "acl_activity";

    public static final String ACL_CONCENTRATION = "acl_concentration";

    public static final String ACL_TIME_TTPA = "acl_time_ttpa";

    /**
     * acl_concentration2 is a second concentration entry. It does not replace acl_concentration.
     */
    public static final String ACL_CONCENTRATION2 = "acl_concentration2";



    // Campos da coagulação
    public static final String COAGULACAO_TIME = "time";

    /**
     * This reuses the ACL activity constant, so COAGULACAO_ACTIVITY and ACL_ACTIVITY address one
     * entry, acl_activity. The other generic keys (time, ratio, concentration, inr) have no prefix
     * and are distinct from acl_time, acl_ratio, acl_concentration and acl_inr.
     */
    public static final String COAGULACAO_ACTIVITY = ACL_ACTIVITY;

    public static final String COAGULACAO_RATIO = "ratio";

    public static final String COAGULACAO_CONCENTRATION = "concentration";

    public static final String COAGULACAO_INR = "inr";

    /**
     * The key text is ativiade_concentracao, exactly as written. Use the constant, since a
     * spelled-out word would not match.
     */
    public static final String COAGULACAO_ATIVIDADE_CONCENTRACAO = "ativiade_concentracao";

    /**
     * dFbg is mixed-case. A lower-cased lookup would read an empty entry.
     */
    public static final String COAGULACAO_DFBG = "dFbg";


    // Alergias do GENARRAYT
    public static final String GENARRAYT_ALFA_LACTOALBUMINA = Alimentos.ALPHALACTALBUMIN.getNome();

    /**
     * Unlike the other keys, these are not literals. Each is the getNome() result of an Alimentos
     * constant, computed when Exame is initialized, which also initializes Alimentos. They are not
     * compile-time constants, so they cannot be used as switch case labels, and the key text is
     * whatever the enum returns.
     */
    public static final String GENARRAYT_BETA_LACTOALBUMINA = Alimentos.BETALACTOGLOBULIN.getNome();

    public static final String GENARRAYT_LEITE_BUFALA = Alimentos.BUFFALOMILK.getNome();

    public static final String GENARRAYT_CASEINA = Alimentos.CASEIN.getNome();

    public static final String GENARRAYT_LEITE_VACA = Alimentos.COWSMILK.getNome();
    public static final String GENARRAYT_CLARA_OVO = Alimentos.EGGWHITE.getNome();
    public static final String GENARRAYT_GEMA_OVO = Alimentos.EGGYOLK.getNome();
    public static final String GENARRAYT_LEITE_CABRA = Alimentos.GOATMILK.getNome();
    public static final String GENARRAYT_LEITE_OVELHA = Alimentos.SHEEPMILK.getNome();
    public static final String GENARRAYT_ALGA_ESPAGUETE = Alimentos.ALGAESPAGUETTE.getNome();
    public static final String GENARRAYT_ALGA_SPIRULINA = Alimentos.ALGASPIRULINA.getNome();
    public static final String GENARRAYT_ALGA_WAKAME = Alimentos.ALGAWAKAME.getNome();
    public static final String GENARRAYT_ANCHOVA = Alimentos.ANCHOVY.getNome();
    public static final String GENARRAYT_CRACA = Alimentos.BARNACLE.getNome();
    public static final String GENARRAYT_ROBALO = Alimentos.BASS.getNome();
    public static final String GENARRAYT_CARPA = Alimentos.CARP.getNome();
    public static final String GENARRAYT_CAVIAR = Alimentos.CAVIAR.getNome();
    public static final String GENARRAYT_MARISCO = Alimentos.CLAM.getNome();
    public static final String GENARRAYT_BERBIGAO = Alimentos.COCKLE.getNome();
    public static final String GENARRAYT_BACALHAU = Alimentos.COD.getNome();
    public static final String GENARRAYT_CARANGUEIJO = Alimentos.CRAB.getNome();
    public static final String GENARRAYT_LULA = Alimentos.CUTTLEFISH.getNome();
    public static final String GENARRAYT_PARGO = Alimentos.DORADOSEABREAM.getNome();
    public static final String GENARRAYT_ENGUIA = Alimentos.EEL.getNome();
    public static final String GENARRAYT_HADOQUE = Alimentos.HADDOCK.getNome();
    public static final String GENARRAYT_PESCADA = Alimentos.HAKE.getNome();
    public static final String GENARRAYT_ARENQUE = Alimentos.HERRING.getNome();
    public static final String GENARRAYT_LAGOSTA = Alimentos.LOBSTER.getNome();
    public static final String GENARRAYT_CAVALA = Alimentos.MACKEREL.getNome();
    public static final String GENARRAYT_TAMBORIL = Alimentos.MONKFISH.getNome();
    public static final String GENARRAYT_MEXILHAO = Alimentos.MUSSEL.getNome();
    public static final String GENARRAYT_POLVO = Alimentos.OCTOPUS.getNome();
    public static final String GENARRAYT_OSTRA = Alimentos.OYSTER.getNome();
    public static final String GENARRAYT_PERCA = Alimentos.PERCH.getNome();
    public static final String GENARRAYT_LUCIO = Alimentos.PIKE.getNome();
    public static final String GENARRAYT_LINGUADO_PLAICE = Alimentos.PLAICE.getNome();
    public static final String GENARRAYT_MOLUSCO_DE_NAVALHA = Alimentos.RAZORCLAM.getNome();
    public static final String GENARRAYT_SALMAO = Alimentos.SALMON.getNome();
    public static final String GENARRAYT_SARDINHA = Alimentos.SARDINE.getNome();
    public static final String GENARRAYT_VIEIRA = Alimentos.SCALLOP.getNome();
    public static final String GENARRAYT_CAMARAO = Alimentos.SHRIMPPRAWN.getNome();
    public static final String GENARRAYT_LINGUADO_SOLE = Alimentos.SOLE.getNome();
    public static final String GENARRAYT_CALAMAR = Alimentos.SQUID.getNome();
    public static final String GENARRAYT_PEIXE_ESPADA = Alimentos.SWORDFISH.getNome();
    public static final String GENARRAYT_TRUTA = Alimentos.TROUT.getNome();
    public static final String GENARRAYT_ATUM = Alimentos.TUNA.getNome();
    public static final String GENARRAYT_LINGUADO_TURBOT = Alimentos.TURBOT.getNome();
    public static final String GENARRAYT_CARAMUJO = Alimentos.WINKLE.getNome();
    /**
     * The fruit entries follow the same rule. If Alimentos ever returned one name for two members,
     * both constants would address the same map entry.
     */
    public static final String GENARRAYT_MACA = Alimentos.APPLE.getNome();
    public static final String GENARRAYT_DAMASCO = Alimentos.APRICOT.getNome();
    public static final String GENARRAYT_ABACATE = Alimentos.AVOCADO.getNome();
    public static final String GENARRAYT_BANANA = Alimentos.BANANA.getNome();
    public static final String GENARRAYT_AMORA_PRETA = Alimentos.BLACKBERRY.getNome();
    public static final String GENARRAYT_CASSIS = Alimentos.BLACKCURRANT.getNome();
    public static final String GENARRAYT_MIRTILO = Alimentos.BLUEBERRY.getNome();
    public static final String GENARRAYT_CEREJA = Alimentos.CHERRY.getNome();
    public static final String GENARRAYT_CRANBERRY = Alimentos.CRANBERRY.getNome();
    public static final String GENARRAYT_TAMARA = Alimentos.DATE.getNome();
    public static final String GENARRAYT_FIGO = Alimentos.FIG.getNome();
    public static final String GENARRAYT_UVA = Alimentos.GRAPE.getNome();
    public static final String GENARRAYT_GRAPEFRUIT = Alimentos.GRAPEFRUIT.getNome();
    public static final String GENARRAYT_GOIABA = Alimentos.GUAVA.getNome();
    public static final String GENARRAYT_KIWI = Alimentos.KIWI.getNome();
    public static final String GENARRAYT_LIMAO = Alimentos.LEMON.getNome();
    public static final String GENARRAYT_LIMA = Alimentos.LIME.getNome();
    public static final String GENARRAYT_LICHIA = Alimentos.LYCHEE.getNome();
    public static final String GENARRAYT_MANGA = Alimentos.MANGO.getNome();
    public static final String GENARRAYT_MELAO = Alimentos.MELON.getNome();
    public static final String GENARRAYT_AMORA = Alimentos.MULBERRY.getNome();
    public static final String GENARRAYT_NECTARINA = Alimentos.NECTARINE.getNome();
    public static final String GENARRAYT_AZEITONA = Alimentos.OLIVE.getNome();
    public static final String GENARRAYT_LARANJA = Alimentos.ORANGE.getNome();
    public static final String GENARRAYT_MAMAO = Alimentos.PAPAYA.getNome();
    public static final String GENARRAYT_PESSEGO = Alimentos.PEACH.getNome();
    public static final String GENARRAYT_PERA = Alimentos.PEAR.getNome();
    public static final String GENARRAYT_ABACAXI = Alimentos.PINEAPPLE.getNome();
    public static final String GENARRAYT_AMEIXA = Alimentos.PLUM.getNome();
    public static final String GENARRAYT_ROMA = Alimentos.POMEGRANATE.getNome();
    public static final String GENARRAYT_UVA_PASSA = Alimentos.RAISIN.getNome();
    public static final String GENARRAYT_FRAMBOESA = Alimentos.RASPBERRY.getNome();
    public static final String GENARRAYT_GROSELHA = Alimentos.REDCURRANT.getNome();
    public static final String GENARRAYT_RUIBARBO = Alimentos.RHUBARB.getNome();
    public static final String GENARRAYT_MORANGO = Alimentos.STRAWBERRY.getNome();
    public static final String GENARRAYT_TANGERINA = Alimentos.TANGERINE.getNome();
    public static final String GENARRAYT_TOMATE = Alimentos.TOMATO.getNome();
    public static final String GENARRAYT_MELANCIA = Alimentos.WATERMELON.getNome();
    public static final String GENARRAYT_CEVADA = Alimentos.BARLEY.getNome();
    public static final String GENARRAYT_TRIGO_SARRACENO = Alimentos.BUCKWHEAT.getNome();
    public static final String GENARRAYT_MILHO = Alimentos.CORN.getNome();
    public static final String GENARRAYT_CUSCUZ_MARROQUINO = Alimentos.COUSCOUS.getNome();
    public static final String GENARRAYT_TRIGO_DURO = Alimentos.DURUMWHEAT.getNome();
    public static final String GENARRAYT_LINHACA = Alimentos.FLAXSEED.getNome();
    public static final String GENARRAYT_GLIADINA = Alimentos.GLIADIN.getNome();
    public static final String GENARRAYT_MALTE = Alimentos.MALT.getNome();
    public static final String GENARRAYT_PAINCO = Alimentos.MILLET.getNome();
    public static final String GENARRAYT_AVEIA = Alimentos.OAT.getNome();
    public static final String GENARRAYT_POLENTA = Alimentos.POLENTA.getNome();
    public static final String GENARRAYT_QUINOA = Alimentos.QUINOA.getNome();
    public static final String GENARRAYT_ARROZ = Alimentos.RICE.getNome();
    public static final String GENARRAYT_CENTEIO = Alimentos.RYEFLOUR.getNome();
    public static final String GENARRAYT_ESPELTA = Alimentos.SPELT.getNome();
    public static final String GENARRAYT_TRANSGLUTAMINASE = Alimentos.TRANSGLUTAMINASE.getNome();
    public static final String GENARRAYT_TRIGO = Alimentos.WHEAT.getNome();
    public static final String GENARRAYT_FARELO_DE_TRIGO = Alimentos.WHEATBRAN.getNome();
    public static final String GENARRAYT_ALOE_VERA = Alimentos.ALOEVERA.getNome();
    public static final String GENARRAYT_ANIS = Alimentos.ANISEED.getNome();
    public static final String GENARRAYT_MANJERICAO = Alimentos.BASIL.getNome();
    public static final String GENARRAYT_LOURO = Alimentos.BAYLEAF.getNome();
    public static final String GENARRAYT_CAMOMILA = Alimentos.CAMOMILE.getNome();
    public static final String GENARRAYT_PIMENTA_CAIENA = Alimentos.CAYENNE.getNome();
    public static final String GENARRAYT_CANELA = Alimentos.CINNAMON.getNome();
    public static final String GENARRAYT_CRAVO_DA_INDIA = Alimentos.CLOVE.getNome();
    public static final String GENARRAYT_COENTRO = Alimentos.CORIANDER.getNome();
    public static final String GENARRAYT_COMINHO = Alimentos.CUMIN.getNome();
    public static final String GENARRAYT_CURRY = Alimentos.CURRY.getNome();
    public static final String GENARRAYT_DILL = Alimentos.DILL.getNome();
    public static final String GENARRAYT_ALHO = Alimentos.GARLIC.getNome();
    public static final String GENARRAYT_GENGIBRE = Alimentos.GINGER.getNome();
    public static final String GENARRAYT_GINKGO_BILOBA = Alimentos.GINKGO.getNome();
    public static final String GENARRAYT_GINSENG = Alimentos.GINSENG.getNome();
    public static final String GENARRAYT_LUPULO = Alimentos.HOPS.getNome();
    public static final String GENARRAYT_ALCACUZ = Alimentos.LIQUORICE.getNome();
    public static final String GENARRAYT_MANJERONA = Alimentos.MARJORAM.getNome();
    public static final String GENARRAYT_HORTELA = Alimentos.MINT.getNome();
    public static final String GENARRAYT_MOSTARDA = Alimentos.MUSTARDSEED.getNome();
    public static final String GENARRAYT_URTIGA = Alimentos.NETTLE.getNome();
    public static final String GENARRAYT_NOZ_MOSCADA = Alimentos.NUTMEG.getNome();
    public static final String GENARRAYT_SALSA = Alimentos.PARSLEY.getNome();
    public static final String GENARRAYT_PIMENTA_DO_REINO = Alimentos.PEPPERCORNS.getNome();
    public static final String GENARRAYT_MENTA = Alimentos.PEPPERMINT.getNome();
    public static final String GENARRAYT_PIMENTA_VERMELHA = Alimentos.REDCHILLI.getNome();
    public static final String GENARRAYT_ALECRIM = Alimentos.ROSEMARY.getNome();
    public static final String GENARRAYT_ACAFRAO = Alimentos.SAFFRON.getNome();
    public static final String GENARRAYT_SALVIA = Alimentos.SAGE.getNome();
    public static final String GENARRAYT_ESTRAGAO = Alimentos.TARRAGON.getNome();
    public static final String GENARRAYT_TOMILHO = Alimentos.THYME.getNome();
    public static final String GENARRAYT_BAUNILHA = Alimentos.VANILLA.getNome();
    /**
     * GENARRAYT_CARNES reads BEEF's name. The constant name and the enum member do not have to
     * share wording; the key is the enum's text.
     */
    public static final String GENARRAYT_CARNES = Alimentos.BEEF.getNome();
    public static final String GENARRAYT_CABRITO = Alimentos.BILLYGOAT.getNome();
    public static final String GENARRAYT_FRANGO = Alimentos.CHICKEN.getNome();
    public static final String GENARRAYT_PATO = Alimentos.DUCK.getNome();
    public static final String GENARRAYT_CAVALO = Alimentos.HORSE.getNome();
    public static final String GENARRAYT_CORDEIRO = Alimentos.LAMB.getNome();
    public static final String GENARRAYT_AVESTRUZ = Alimentos.OSTRICH.getNome();
    public static final String GENARRAYT_BOI = Alimentos.OX.getNome();
    public static final String GENARRAYT_PERDIZ = Alimentos.PARTRIDGE.getNome();
    public static final String GENARRAYT_PORCO = Alimentos.PORK.getNome();
    public static final String GENARRAYT_CODORNA = Alimentos.QUAIL.getNome();
    public static final String GENARRAYT_COELHO = Alimentos.RABBIT.getNome();
    public static final String GENARRAYT_PERU = Alimentos.TURKEY.getNome();
    public static final String GENARRAYT_VITELA = Alimentos.VEAL.getNome();
    public static final String GENARRAYT_VEADO = Alimentos.VENISON.getNome();
    public static final String GENARRAYT_JAVALI = Alimentos.WILDBOAR.getNome();
    public static final String GENARRAYT_AMENDOA = Alimentos.ALMOND.getNome();
    public static final String GENARRAYT_CASTANHA_DO_PARA = Alimentos.BRAZILNUT.getNome();
    public static final String GENARRAYT_CASTANHA_DE_CAJU = Alimentos.CASHEWNUT.getNome();
    public static final String GENARRAYT_COCO = Alimentos.COCONUT.getNome();
    public static final String GENARRAYT_AVELA = Alimentos.HAZELNUT.getNome();
    public static final String GENARRAYT_NOZ_DE_MACADAMIA = Alimentos.MACADAMIANUT.getNome();
    public static final String GENARRAYT_AMENDOIM = Alimentos.PEANUT.getNome();
    public static final String GENARRAYT_PINHAO = Alimentos.PINENUT.getNome();
    public static final String GENARRAYT_PISTACHE = Alimentos.PISTACHIO.getNome();
    public static final String GENARRAYT_CHUFA = Alimentos.TIGERNUT.getNome();
    public static final String GENARRAYT_NOZ = Alimentos.WALNUT.getNome();
    public static final String GENARRAYT_AMARANTO = Alimentos.AMARANTH.getNome();
    public static final String GENARRAYT_ALCACHOFRA = Alimentos.ARTICHOKE.getNome();
    public static final String GENARRAYT_ASPARGO = Alimentos.ASPARAGUS.getNome();
    public static final String GENARRAYT_BERINJELA = Alimentos.AUBERGINE.getNome();
    public static final String GENARRAYT_FAVA = Alimentos.BEANBROAD.getNome();
    public static final String GENARRAYT_FEIJAO_VERDE = Alimentos.BEANGREEN.getNome();
    public static final String GENARRAYT_FEIJAO_VERMELHO = Alimentos.BEANREDKIDNEY.getNome();
    public static final String GENARRAYT_FEIJAO_BRANCO = Alimentos.BEANWHITEHARICOR.getNome();
    public static final String GENARRAYT_BETERRABA = Alimentos.BEETROOT.getNome();
    public static final String GENARRAYT_BROCOLIS = Alimentos.BROCCOLI.getNome();
    public static final String GENARRAYT_REPOLHO_BRUXELAS = Alimentos.BRUSSELSPROUT.getNome();
    public static final String GENARRAYT_REPOLHO = Alimentos.CABBAGE.getNome();
    public static final String GENARRAYT_REPOLHO_ROXO = Alimentos.CABBAGERED.getNome();
    public static final String GENARRAYT_ALCAPARRA = Alimentos.CAPPER.getNome();
    public static final String GENARRAYT_CENOURA = Alimentos.CARROT.getNome();
    public static final String GENARRAYT_COUVE_FLOR = Alimentos.CAULIFLOWER.getNome();
    public static final String GENARRAYT_AIPO = Alimentos.CELERY.getNome();
    public static final String GENARRAYT_ACELGA = Alimentos.CHARD.getNome();
    public static final String GENARRAYT_GRAO_DE_BICO = Alimentos.CHICKPEA.getNome();
    public static final String GENARRAYT_CHICORIA = Alimentos.CHICORY.getNome();
    public static final String GENARRAYT_PEPINO = Alimentos.CUCUMBER.getNome();
    public static final String GENARRAYT_ERVA_DOCE = Alimentos.FENNEL.getNome();
    public static final String GENARRAYT_ABOBORA_JAPONESA = Alimentos.GOURD.getNome();
    public static final String GENARRAYT_ALHO_PORO = Alimentos.LEEK.getNome();
    public static final String GENARRAYT_LENTILHA = Alimentos.LENTIL.getNome();
    public static final String GENARRAYT_ALFACE = Alimentos.LETTUCE.getNome();
    public static final String GENARRAYT_ABOBRINHA = Alimentos.MARROW.getNome();
    public static final String GENARRAYT_CEBOLA = Alimentos.ONION.getNome();
    public static final String GENARRAYT_ERVILHA = Alimentos.PEA.getNome();
    public static final String GENARRAYT_PIMENTAO = Alimentos.PEPPERS.getNome();
    public static final String GENARRAYT_BATATA = Alimentos.POTATO.getNome();
    public static final String GENARRAYT_RABANETE = Alimentos.RADISH.getNome();
    public static final String GENARRAYT_RUCULA = Alimentos.ROCKET.getNome();
    public static final String GENARRAYT_CHALOTA = Alimentos.SHALLOT.getNome();
    public static final String GENARRAYT_SOJA = Alimentos.SOYABEAN.getNome();
    public static final String GENARRAYT_ESPINAFRE = Alimentos.SPINACH.getNome();
    public static final String GENARRAYT_BATATA_DOCE = Alimentos.SWEETPOTATO.getNome();
    public static final String GENARRAYT_NABO = Alimentos.TURNIP.getNome();
    public static final String GENARRAYT_AGRIAO = Alimentos.WATERCRESS.getNome();
    public static final String GENARRAYT_MANDIOCA = Alimentos.YUCA.getNome();
    public static final String GENARRAYT_AGAR_AGAR = Alimentos.AGARAGAR.getNome();
    public static final String GENARRAYT_CANA_DE_ACUCAR = Alimentos.CANESUGAR.getNome();
    public static final String GENARRAYT_VAGEM_ALFARROBEIRA = Alimentos.CAROB.getNome();
    public static final String GENARRAYT_CASTANHA_PORTUGUESA = Alimentos.CHESTNUT.getNome();
    public static final String GENARRAYT_SEMENTE_CACAU = Alimentos.COCOABEAN.getNome();
    public static final String GENARRAYT_CAFE = Alimentos.COFFEE.getNome();
    public static final String GENARRAYT_NOZ_DE_COLA = Alimentos.COLANUT.getNome();
    public static final String GENARRAYT_MEL = Alimentos.HONEY.getNome();
    public static final String GENARRAYT_COGUMELO = Alimentos.MUSHROOM.getNome();
    public static final String GENARRAYT_COLZA = Alimentos.RAPESEED.getNome();
    public static final String GENARRAYT_GERGELIM = Alimentos.SESAMESEED.getNome();
    public static final String GENARRAYT_SEMENTE_GIRASSOL = Alimentos.SUNFLOWERSEED.getNome();
    public static final String GENARRAYT_TAPIOCA = Alimentos.TAPIOCA.getNome();
    public static final String GENARRAYT_CHA_PRETO = Alimentos.TEABLACK.getNome();
    public static final String GENARRAYT_CHA_VERDE = Alimentos.TEAGREEN.getNome();
    public static final String GENARRAYT_FERMENTO_BIOLOGICO = Alimentos.YEASTBACKERS.getNome();
    public static final String GENARRAYT_LEVEDURAS = Alimentos.YEASTBREWERS.getNome();

/**
 * The farmaco keys are camel-case. The urine keys run from farmacoUrine01 to farmacoUrine50,
 * zero-padded like the observation keys, so 7 gives farmacoUrine07. Only one systemic key is
 * declared.
 */
public static final String FARMACO_SYSTEMIC50="farmacoSystemic50";

 public static final String FARMACO_URINE01="farmacoUrine01";

 public static final String FARMACO_URINE02="farmacoUrine02";

 public static final String FARMACO_URINE03="farmacoUrine03";

 public static final String FARMACO_URINE04="farmacoUrine04";

 public static final String FARMACO_URINE05="farmacoUrine05";

 public static final String FARMACO_URINE06="farmacoUrine06";

 public static final String FARMACO_URINE07="farmacoUrine07";

 public static final String FARMACO_URINE08="farmacoUrine08";

 public static final String FARMACO_URINE09="farmacoUrine09";

 public static final String FARMACO_URINE10="farmacoUrine10";

 public static final String FARMACO_URINE11="farmacoUrine11";

 public static final String FARMACO_URINE12="farmacoUrine12";

 public static final String FARMACO_URINE13="farmacoUrine13";

 public static final String FARMACO_URINE14="farmacoUrine14";

 public static final String FARMACO_URINE15="farmacoUrine15";

 public static final String FARMACO_URINE16="farmacoUrine16";

 public static final String FARMACO_URINE17="farmacoUrine17";

 public static final String FARMACO_URINE18="farmacoUrine18";

 public static final String FARMACO_URINE19="farmacoUrine19";

 public static final String FARMACO_URINE20="farmacoUrine20";

 public static final String FARMACO_URINE21="farmacoUrine21";

 public static final String FARMACO_URINE22="farmacoUrine22";

 public static final String FARMACO_URINE23="farmacoUrine23";

 public static final String FARMACO_URINE24="farmacoUrine24";

 public static final String FARMACO_URINE25="farmacoUrine25";

 public static final String FARMACO_URINE26="farmacoUrine26";

 public static final String FARMACO_URINE27="farmacoUrine27";

 public static final String FARMACO_URINE28="farmacoUrine28";

 public static final String FARMACO_URINE29="farmacoUrine29";

 public static final String FARMACO_URINE30="farmacoUrine30";

 public static final String FARMACO_URINE31="farmacoUrine31";

 public static final String FARMACO_URINE32="farmacoUrine32";

 public static final String FARMACO_URINE33="farmacoUrine33";

 public static final String FARMACO_URINE34="farmacoUrine34";

 public static final String FARMACO_URINE35="farmacoUrine35";

 public static final String FARMACO_URINE36="farmacoUrine36";

 public static final String FARMACO_URINE37="farmacoUrine37";

 public static final String FARMACO_URINE38="farmacoUrine38";

 public static final String FARMACO_URINE39="farmacoUrine39";

 public static final String FARMACO_URINE40="farmacoUrine40";

 public static final String FARMACO_URINE41="farmacoUrine41";

 public static final String FARMACO_URINE42="farmacoUrine42";

 public static final String FARMACO_URINE43="farmacoUrine43";

 public static final String FARMACO_URINE44="farmacoUrine44";

 public static final String FARMACO_URINE45="farmacoUrine45";

 public static final String FARMACO_URINE46="farmacoUrine46";

 public static final String FARMACO_URINE47="farmacoUrine47";

 public static final String FARMACO_URINE48="farmacoUrine48";

 public static final String FARMACO_URINE49="farmacoUrine49";

 public static final String FARMACO_URINE50="farmacoUrine50";

 /**
  * From here a set of keys uses capitalized English words, some with embedded spaces such as
  * Custom ID1 and Run Time. The space is part of the key.
  */
 public static final String METHOD="Method";

 public static final String USER_NAME="Username";

 public static final String COMMENT="Comment";

 public static final String CUSTOM_ID1="Custom ID1";

 public static final String CUSTOM_ID2="Custom ID2";

 public static final String CUSTOM_ID3="Custom ID3";

 public static final String RUN_TIME="Run Time";

 public static final String SAMPLE_TYPE="Sample Type";

 public static final String MODE="Mode";

 public static final String CORR_FACTOR="CorrFactor";

 public static final String REPEATS="Repeats";

 /**
  * Each name in the run of keys from here to Voriconazol_Cat has four constants: a base key and
  * the _Mic, _Diam and _Cat keys. The suffixed keys usually repeat the base text, but not always:
  * Resis. a Clindamicina pairs with Resis_Clindamicina_Mic, and Anfotericina B with
  * AnfotericinaB_Mic. Always take keys from the constants.
  */
 public static final String AMICACINA="Amicacina";

 public static final String AMICACINA_MIC="Amicacina_Mic";

 public static final String AMICACINA_DIAM="Amicacina_Diam";

 public static final String AMICACINA_CAT="Amicacina_Cat";

 public static final String AMPICILINA="Ampicilina";

 public static final String AMPICILINA_MIC="Ampicilina_Mic";

 public static final String AMPICILINA_DIAM="Ampicilina_Diam";

 public static final String AMPICILINA_CAT="Ampicilina_Cat";

 public static final String AMPICILINASULBACTAM="AmpicilinaSulBactam";

 public static final String AMPICILINASULBACTAM_MIC="AmpicilinaSulBactam_Mic";

 public static final String AMPICILINASULBACTAM_DIAM="AmpicilinaSulBactam_Diam";

 public static final String AMPICILINASULBACTAM_CAT="AmpicilinaSulBactam_Cat";

 public static final String BLSE="BLSE";

 public static final String BLSE_MIC="BLSE_Mic";

 public static final String BLSE_DIAM="BLSE_Diam";

 public static final String BLSE_CAT="BLSE_Cat";

 public static final String CEFEPIMA="Cefepima";

 public static final String CEFEPIMA_MIC="Cefepima_Mic";

 public static final String CEFEPIMA_DIAM="Cefepima_Diam";

 public static final String CEFEPIMA_CAT="Cefepima_Cat";

 public static final String CEFOXITINA="Cefoxitina";

 public static final String CEFOXITINA_MIC="Cefoxitina_Mic";

 public static final String CEFOXITINA_DIAM="Cefoxitina_Diam";

 public static final String CEFOXITINA_CAT="Cefoxitina_Cat";

 public static final String CEFTAZIDIMA="Ceftazidima";

 public static final String CEFTAZIDIMA_MIC="Ceftazidima_Mic";

 public static final String CEFTAZIDIMA_DIAM="Ceftazidima_Diam";

 public static final String CEFTAZIDIMA_CAT="Ceftazidima_Cat";

 public static final String CEFTRIAXONA="Ceftriaxona";

 public static final String CEFTRIAXONA_MIC="Ceftriaxona_Mic";

 public static final String CEFTRIAXONA_DIAM="Ceftriaxona_Diam";

 public static final String CEFTRIAXONA_CAT="Ceftriaxona_Cat";

 public static final String CEFUROXIMA="Cefuroxima";

 public static final String CEFUROXIMA_MIC="Cefuroxima_Mic";

 public static final String CEFUROXIMA_DIAM="Cefuroxima_Diam";

 public static final String CEFUROXIMA_CAT="Cefuroxima_Cat";

 public static final String CIPROFLOXACINA="Ciprofloxacina";

 public static final String CIPROFLOXACINA_MIC="Ciprofloxacina_Mic";

 public static final String CIPROFLOXACINA_DIAM="Ciprofloxacina_Diam";

 public static final String CIPROFLOXACINA_CAT="Ciprofloxacina_Cat";

 public static final String COLISTINA="Colistina";

 public static final String COLISTINA_MIC="Colistina_Mic";

 public static final String COLISTINA_DIAM="Colistina_Diam";

 public static final String COLISTINA_CAT="Colistina_Cat";

 public static final String ERTAPENEM="Ertapenem";

 public static final String ERTAPENEM_MIC="Ertapenem_Mic";

 public static final String ERTAPENEM_DIAM="Ertapenem_Diam";

 public static final String ERTAPENEM_CAT="Ertapenem_Cat";

 public static final String GENTAMICINA="Gentamicina";

 public static final String GENTAMICINA_MIC="Gentamicina_Mic";

 public static final String GENTAMICINA_DIAM="Gentamicina_Diam";

 public static final String GENTAMICINA_CAT="Gentamicina_Cat";

 public static final String MEROPENEM="Meropenem";

 public static final String MEROPENEM_MIC="Meropenem_Mic";

 public static final String MEROPENEM_DIAM="Meropenem_Diam";

 public static final String MEROPENEM_CAT="Meropenem_Cat";

 public static final String IMIPENEM="Imipenem";

 public static final String IMIPENEM_MIC="Imipenem_Mic";

 public static final String IMIPENEM_DIAM="Imipenem_Diam";

 public static final String IMIPENEM_CAT="Imipenem_Cat";

 public static final String PIPERACILINATAZOBACTAM="PiperacilinaTazobactam";

 /**
  * This MIC key reads PiperacilinaTazobactamMic_Mic, so it cannot be built by appending _Mic to
  * the base text.
  */
 public static final String PIPERACILINATAZOBACTAM_MIC="PiperacilinaTazobactamMic_Mic";

 public static final String PIPERACILINATAZOBACTAM_DIAM="PiperacilinaTazobactam_Diam";

 public static final String PIPERACILINATAZOBACTAM_CAT="PiperacilinaTazobactam_Cat";

 public static final String TIGECICLINA="Tigeciclina";

 public static final String TIGECICLINA_MIC="Tigeciclina_Mic";

 public static final String TIGECICLINA_DIAM="Tigeciclina_Diam";

 public static final String TIGECICLINA_CAT="Tigeciclina_Cat";

 public static final String BENZILPENICILINA="Benzilpenicilina";

 public static final String BENZILPENICILINA_MIC="Benzilpenicilina_Mic";

 public static final String BENZILPENICILINA_DIAM="Benzilpenicilina_Diam";

 public static final String BENZILPENICILINA_CAT="Benzilpenicilina_Cat";

 public static final String CLINDAMICINA="Clindamicina";

 public static final String CLINDAMICINA_MIC="Clindamicina_Mic";

 public static final String CLINDAMICINA_DIAM="Clindamicina_Diam";

 public static final String CLINDAMICINA_CAT="Clindamicina_Cat";

 public static final String DAPTOMICINA="Daptomicina";

 public static final String DAPTOMICINA_MIC="Daptomicina_Mic";

 public static final String DAPTOMICINA_DIAM="Daptomicina_Diam";

 public static final String DAPTOMICINA_CAT="Daptomicina_Cat";

 public static final String ERITROMICINA="Eritromicina";

 public static final String ERITROMICINA_MIC="Eritromicina_Mic";

 public static final String ERITROMICINA_DIAM="Eritromicina_Diam";

 public static final String ERITROMICINA_CAT="Eritromicina_Cat";

 public static final String LEVOFLOXACINA="Levofloxacina";

 public static final String LEVOFLOXACINA_MIC="Levofloxacina_Mic";

 public static final String LEVOFLOXACINA_DIAM="Levofloxacina_Diam";

 public static final String LEVOFLOXACINA_CAT="Levofloxacina_Cat";

 public static final String LINEZOLID="Linezolid";

 public static final String LINEZOLID_MIC="Linezolid_Mic";

 public static final String LINEZOLID_DIAM="Linezolid_Diam";

 public static final String LINEZOLID_CAT="Linezolid_Cat";

 public static final String NITROFURANTOINA="Nitrofurantoina";

 public static final String NITROFURANTOINA_MIC="Nitrofurantoina_Mic";

 public static final String NITROFURANTOINA_DIAM="Nitrofurantoina_Diam";

 public static final String NITROFURANTOINA_CAT="Nitrofurantoina_Cat";

 public static final String OXACILINA="Oxacilina";

 public static final String OXACILINA_MIC="Oxacilina_Mic";

 public static final String OXACILINA_DIAM="Oxacilina_Diam";

 public static final String OXACILINA_CAT="Oxacilina_Cat";

 public static final String PRULIFLOXACINA="Prulifloxacina";

 public static final String PRULIFLOXACINA_MIC="Prulifloxacina_Mic";

 public static final String PRULIFLOXACINA_DIAM="Prulifloxacina_Diam";

 public static final String PRULIFLOXACINA_CAT="Prulifloxacina_Cat";

 /**
  * The base key is a phrase with a space and a dot. The three suffixed keys replace them with
  * underscores.
  */
 public static final String RESIS_CLINDAMICINA="Resis. a Clindamicina";

 public static final String RESIS_CLINDAMICINA_MIC="Resis_Clindamicina_Mic";

 public static final String RESIS_CLINDAMICINA_DIAM="Resis_Clindamicina_Diam";

 public static final String RESIS_CLINDAMICINA_CAT="Resis_Clindamicina_Cat";

 public static final String RIFAMPICINA="Rifampicina";

 public static final String RIFAMPICINA_MIC="Rifampicina_Mic";

 public static final String RIFAMPICINA_DIAM="Rifampicina_Diam";

 public static final String RIFAMPICINA_CAT="Rifampicina_Cat";

 public static final String TEICOPLANINA="Teicoplanina";

 public static final String TEICOPLANINA_MIC="Teicoplanina_Mic";

 public static final String TEICOPLANINA_DIAM="Teicoplanina_Diam";

 public static final String TEICOPLANINA_CAT="Teicoplanina_Cat";

 /**
  * The base screening key is the phrase Screening de cefoxitina. Its three suffixed keys use the
  * prefix Screening_Cefoxitina_Teicoplanina_. They share no text with the Teicoplanina_ keys
  * above, so the two groups never overwrite each other.
  */
 public static final String SCREENING_CEFOXITINA="Screening de cefoxitina";

 public static final String SCREENING_CEFOXITINA_MIC="Screening_Cefoxitina_Teicoplanina_Mic";

 public static final String SCREENING_CEFOXITINA_DIAM="Screening_Cefoxitina_Teicoplanina_Diam";

 public static final String SCREENING_CEFOXITINA_CAT="Screening_Cefoxitina_Teicoplanina_Cat";

 public static final String VANCOMICINA="Vancomicina";

 public static final String VANCOMICINA_MIC="Vancomicina_Mic";

 public static final String VANCOMICINA_DIAM="Vancomicina_Diam";

 public static final String VANCOMICINA_CAT="Vancomicina_Cat";

 /**
  * The base key contains a slash. The suffixed keys drop it, as in TrimetoprimSulfametoxazol_Mic.
  */
 public static final String TRIMETOPRIM_SULFAMETOXAZOL="Trimetoprim/Sulfametoxazol";

 public static final String TRIMETOPRIM_SULFAMETOXAZOL_MIC="TrimetoprimSulfametoxazol_Mic";

 public static final String TRIMETOPRIM_SULFAMETOXAZOL_DIAM="TrimetoprimSulfametoxazol_Diam";

 public static final String TRIMETOPRIM_SULFAMETOXAZOL_CAT="TrimetoprimSulfametoxazol_Cat";

 /**
  * The base key has a space before B, which its suffixed keys leave out.
  */
 public static final String ANFOTERICINAB="Anfotericina B";

 public static final String ANFOTERICINAB_MIC="AnfotericinaB_Mic";

 public static final String ANFOTERICINAB_DIAM="AnfotericinaB_Diam";

 public static final String ANFOTERICINAB_CAT="AnfotericinaB_Cat";

 public static final String CASPOFUNGINA="Caspofungina";

 public static final String CASPOFUNGINA_MIC="Caspofungina_Mic";

 public static final String CASPOFUNGINA_DIAM="Caspofungina_Diam";

 public static final String CASPOFUNGINA_CAT="Caspofungina_Cat";

 public static final String FLUCONAZOL="Fluconazol";

 public static final String FLUCONAZOL_MIC="Fluconazol_Mic";

 public static final String FLUCONAZOL_DIAM="Fluconazol_Diam";

 public static final String FLUCONAZOL_CAT="Fluconazol_Cat";

 public static final String MICAFUNGINA="Micafungina";

 public static final String MICAFUNGINA_MIC="Micafungina_Mic";

 public static final String MICAFUNGINA_DIAM="Micafungina_Diam";

 public static final String MICAFUNGINA_CAT="Micafungina_Cat";

 public static final String VORICONAZOL="Voriconazol";

 public static final String VORICONAZOL_MIC="Voriconazol_Mic";

 public static final String VORICONAZOL_DIAM="Voriconazol_Diam";

 public static final String VORICONAZOL_CAT="Voriconazol_Cat";

 /**
  * These constants hold display text, not snake-case keys. A flag compared against them must match
  * word for word, including capitals and a trailing ? or !.
  */
 public static final String HEMACOUNTER_WBCFLAG="Lymphocyte is too high";

 public static final String HEMACOUNTER_RBCFLAG="Hemoglobin?";

 public static final String HEMACOUNTER_PLTFLAG="Big platelet is too low!";

 /**
  * These flag texts are English words and short phrases. Parentheses around a literal only group
  * the expression and add nothing to the string.
  */
 public static final String BC5380_SCATERGRAM="WBC Abnormal scattergram";

 public static final String BC5380_HISTOGRAM="WBC Abnormal histogram";

 public static final String BC5380_LEUCOCYTOSIS=("Leucocytosis");

 public static final String BC5380_LEUCOPENIA=("Leucopenia");

 public static final String BC5380_NEUTROPHILIA=("Neutrophilia");

 public static final String BC5380_NEUTROPENIA=("Neutropenia");

 public static final String BC5380_LYMPHOCYTOSIS=("Lymphocytosis");

 public static final String BC5380_LYMPHOPENIA=("Lymphopenia");

 public static final String BC5380_MONOCYTOSIS=("Monocytosis");

 public static final String BC5380_EOSINOPHILIA=("Eosinophilia");

 public static final String BC5380_BASOPHILIA=("Basophilia");

 public static final String BC5380_WBCABNORMAL="WBC Abnormal";

 public static final String BC5380_WBCLEFTSHIFT="WBC Left Shift";

 public static final String BC5380_IMMGRANULOCYTES="IMM Granulocytes";

 public static final String BC5380_ATYPICALLYMPHS="Atypical Lymphs";

 public static final String BC5380_RSTRBC="rstRBC";

 public static final String BC5380_ERYTHROCYTOSIS=("Erythrocytosis");

 public static final String BC5380_RBCABNORMALDISTRIBUTION=("RBC Abnormal distribution");

 public static final String BC5380_ANISOCYTOSIS=("Anisocytosis");

 public static final String BC5380_MACROCYTES=("Macrocytes");

 /**
  * The text is Mycrocytes as written. An incoming flag must carry the same spelling to match.
  */
 public static final String BC5380_MYCROCYTES=("Mycrocytes");

 public static final String BC5380_RBCDUALPOP=("RBC Dual Pop");

 public static final String BC5380_ANEMIA=("Anemia");

 public static final String BC5380_HYPOCHROMIA=("Hypochromia");

 public static final String BC5380_HGBINTERFERE=("HGB Interfere");

 public static final String BC5380_PLTABNORMALDISTRIBUTION=("PLT Abnormal Distribution");

 public static final String BC5380_THROMBOCYTOSIS=("Thrombocytosis");

 public static final String BC5380_THROMBOPENIA=("Thrombopenia");

 /**
  * The question mark is part of the text, so a flag without it would not match.
  */
 public static final String BC5380_PLATELETCLUMP=("Platelet Clump?");

 
 /**
  * Another group of flag texts in the same display form. Three of them, RBC Clump?, Iron
  * Deficiency? and the one above them, end in a question mark that must match.
  */
 public static final String MAXCELL500D_INCREASEDMIDCELLS=("Increased Mid Cells");

 public static final String MAXCELL500D_DECREASEDMIDCELLS=("Decreased Mid Cells");

 public static final String MAXCELL500D_BACKGROUNDASPIRATIONABN=("Background/Aspiration Abn");

 public static final String MAXCELL500D_ABNORMALWBCCHANNEL=("Abnormal WBC Channel");

 public static final String MAXCELL500D_ABNORMALDIFFCHANNEL=("Abnormal DIFF Channel");

 public static final String MAXCELL500D_RBCCLUMP=("RBC Clump?");

 public static final String MAXCELL500D_IRONDEFICIENCY=("Iron Deficiency?");

 public static final String MAXCELL500D_ABNORMALRBCCHANNEL=("Abnormal RBC Channel");

 public static final String MAXCELL500D_ABNORMALHBGCHANNEL=("Abnormal HBG Channel");

 public static final String MAXCELL500D_CRPINCREASED=("CRP Increased");

 public static final String MAXCELL500D_HSCRPINCREASED=("HS-CRP Increased");

 public static final String MAXCELL500D_ABNORMALCRPCHANNEL=("Abnormal CRP Channel");

 /**
  * This is a single histogram key, with no per-channel split.
  */
 public static final String ADVIA_HISTOGRAMA="advia_histograma";

 /**
  * The blood typing keys share the tipagem_sanguinea_ prefix. The two Coombs keys further down
  * spell coombs in their text, though the constant names read COMMBS.
  */
 public static final String TIPAGEM_SANGUINEA_GRUPO=("tipagem_sanguinea_grupo");

 public static final String TIPAGEM_SANGUINEA_FATOR_RH=("tipagem_sanguinea_fator_rh");

 public static final String TIPAGEM_SANGUINEA_COMMBS_DIRETO=("tipagem_sanguinea_coombs_direto");

 public static final String TIPAGEM_SANGUINEA_COMMBS_INDIRETO=("tipagem_sanguinea_coombs_indireto");

 
 /**
  * The urine sediment keys start here. Their texts are single Portuguese or English words or
  * snake-case phrases, not the upper-case codes of the urine strip group.
  */
 public static final String SOURCE=("fonte");

 /**
  * celulas_epiteliais is separate from the upper-case EPI_ESC and EPI_NAO_ESC keys above. Readings
  * stored under one family are not seen through the other.
  */
 public static final String EC=("celulas_epiteliais");

 /**
  * cilindro_hialino and the CILIN and CIL_HIA_VIS keys above are three independent entries.
  */
 public static final String CAST=("cilindro_hialino");

 public static final String BACT=("bacteriuria");

 public static final String PATH_CAST=("pathological_casts");

 public static final String SRC=("small_round_cells");

 public static final String SPERM=("spermatozoa");

 public static final String X_TAL=("crystals");

 public static final String YLC=("yeast_like_cells");

 public static final String MUCUS=("muco");

 public static final String COND=("cond");

 /**
  * rbc and wbc are lower-case. RBC2 and WBC2 further down hold upper-case texts, so each base key
  * and its 2 variant differ in case as well as suffix.
  */
 public static final String RBC=("rbc");

 public static final String WBC=("wbc");

 /**
  * These keys are camel-case and start with a lower-case letter, for example
  * sEDchAnalysisUrineVolume, and must be matched with that exact casing.
  */
 public static final String SED_CH_ANALYSIS_URINE_VOLUME=("sEDchAnalysisUrineVolume");

 public static final String SED_CH_RAW_DATA_COUNT=("sEDchRawDataCount");

 public static final String BAC_CH_RAW_DATA_COUNT=("bACchRawDataCount");

 /**
  * The two totals begin with an upper-case T, unlike the raw-count keys just above.
  */
 public static final String TOTAL_NUMBER_OF_SED_CH_PARTICLE=("TotalNumberofSEDchParticle");

 public static final String TOTAL_NUMBER_OF_BAC_CH_PARTICLE=("TotalNumberofBACchParticle");

 /**
  * These hold the same three strings as the SYSMEXUF_HISTOGRAMA_ constants, so each pair of
  * constants addresses one entry.
  */
 public static final String HISTOGRAMA_HEMACIAS=("sysmexUF_histograma_rbc");

 public static final String HISTOGRAMA_LEUCOCITOS=("sysmexUF_histograma_wbc");

 public static final String HISTOGRAMA_SPERM=("sysmexUF_histograma_sperm");

 /**
  * From here the values are full English sentences used as message texts, not short keys. Matching
  * them against instrument output needs identical spacing, punctuation and capitals.
  */
 public static final String EXCLUDED_USER="Excluded from QC by user";

 public static final String EDITED_USER="Data edited by user";

 public static final String CONTAMINATION_PARAMETERS="Shortage of detergent for contamination parameters";

 public static final String ERRONEOUS_CUVETTE="Result has been analyzed with an erroneous cuvette";

 public static final String INSUFFICIENT_REAGENT="Insufficient reagent";

 public static final String INSUFFICIENT_SAMPLE="Insufficient sample";

 public static final String CLOT_DETECTED="Clot detected";

 public static final String CALCULATE_RESULT="Unable to calculate a result";

 public static final String LIH="LIH test not performed";

 public static final String LIPEMIA="Result may be affected by lipemia";

 public static final String ICTERUS="Result may be affected by icterus";

 public static final String HEMOLYSIS="Result may be affected by hemolysis";

 public static final String PHOTOMETRIC_HIGH="Reagent blank OD at last photometric point high";

 public static final String PHOTOMETRIC_LOW="Reagent blank OD at last photometric point low";


  public static final String ROUTINE_PHOTOMETRIC_HIGH = "Reagent blank/routine OD at first photometric point high";

  public static final String ROUTINE_PHOTOMETRIC_LOW = "Reagent blank/routine OD at first photometric point low";

  /**
   * The number is part of the message text and is compared as characters, not as a value.
   */
  public static final String HIGHER = "OD is higher than 3.0";

  public static final String LINEARITY_REACTION = "Not enough data to determine linearity of reaction";

  public static final String MAXIMUM_RANGE = "OD of reaction is higher than maximum OD range";

  public static final String MINIMUM_RANGE = "OD of reaction is lower than minimum OD range";

  public static final String REACTION_ERROR = "Linearity error and/or Reverse reaction error";

  public static final String PROZONE_ABNORMAL = "Prozone test data is abnormal";

  public static final String PROZONE_ERROR = "Prozone error";

  public static final String OVERREACTION_DETECTED = "Overreaction in a rate assay detected";

  public static final String HIGHER_RANGE = "Result (OD) is higher than the dynamic range";

  public static final String LOWER_RANGE = "Result (OD) is lower than the dynamic range";

  public static final String CALCULATE_CONCENTRATION = "Unable to calculate concentration";

  public static final String CALIBRATION_ANALYSIS = "Reagent lot no. used at sample analysis is different from that used at calibration analysis";

  public static final String REAGENT_EXPIRED = "Reagent expired";

  public static final String CALIBRATION_EXPIRED = "Calibration expired";

  public static final String VALID_CALIBRATION_USED = "No valid calibration used";

  public static final String MASTER_CURVE_USED = "Master curve used";

  public static final String CALIBRATION_CURVE_USED = "Calibration curve for Prozone data used";

  public static final String RESULT_HIGHER_RANGE = "Result is higher than the dynamic range";

  public static final String RESULT_LOWER_RANGE = "Result is lower than the dynamic range";

  public static final String ABNORMALITY_HBA1C = "Abnormality found in inner check of HbA1c";

  public static final String RESULT_HIGHER_PANIC_VALUE = "Result is higher than the upper panic value";

  public static final String RESULT_LOWER_PANIC_VALUE = "Result is lower than the low panic value";

  public static final String ABNORMALITY_CHECK = "Abnormality found in inter-chemistry check";

  public static final String POSITIVE = "Positive";

  public static final String NEGATIVE = "Negative";

  public static final String RESULT_HIGHER_REFERENCE = "Result is higher than reference range";

  public static final String RESULT_LOWER_REFERENCE = "Result is lower than reference range";

  public static final String RESULT_HIGHER_REPEAT = "Result is higher than the repeat decision range";

  public static final String RESULT_LOWER_REPEAT = "Result is lower than the repeat decision range";

  /**
   * This message ends with a period; its lower-bound partner on the next line does not. One rule
   * that strips or adds punctuation cannot match both.
   */
  public static final String RESULT_REPEAT_HIGHERE_REFLEX = "Result is higher than the repeat run reflex range.";

  public static final String RESULT_REPEAT_LOWER_REFLEX = "Result is lower than the repeat run reflex range";

  public static final String RESULT_MULTIPLE_CHECK_NG = "The result of multiple measurement alienation check is NG";

  public static final String DEVIATION_ERROR = "QC deviation error";

  public static final String FAILURE_QC = "Failure of one control used in multirule QC";

  public static final String QC_DATA_CHECK_LEVEL_FIELD = "QC data exceeds the range entered in the Single Check Level field";

  /**
   * The rule names 13S, 22S, R4S and 41S appear inside the texts exactly as written, so each
   * message is a separate literal to match.
   */
  public static final String QC_DATA_13S = "QC data exceeds 13S control range";

  public static final String QC_DATA_22S = "QC data exceeds 22S control range";

  public static final String QC_DATA_R4S = "QC data exceeds R4S control range";

  public static final String QC_DATA_41S = "QC data exceeds 41S control range";

  public static final String PRESET_NUMBER_QB = "A preset number of consecutive QC results fall on one side of the mean";

  public static final String CONSECUTIVE_QC_RESULTS = "Consecutive QC results show steadily increasing or decreasing values";

  public static final String SAMPLE_REPEATED_RESULT = "Sample repeated and original results replaced by repeat result";

  public static final String TEST_PENDING_ANALYZES = "Test pending or not analyzed";

  public static final String DATA_TRANSMITTED_HOST = "Data transmitted to host";

  public static final String DATA_CORRECTED_USER = "Data corrected by user";


  /**
   * The keys ending in 2 from here are second-reading twins of keys declared earlier. Each is a
   * separate map entry from its base.
   */
  public static final String PC2 = "PC2";

  public static final String AC2 = "AC2";

  public static final String COLRANK2 = "COLRANK2";

  public static final String CLOUD2 = "CLOUD2";

  public static final String RBC2 = "RBC2";

  /**
   * errorCode and errorCode2 are camel-case. They do not collide with any upper-case code key.
   */
  public static final String CERROR_CODE = "errorCode";

  public static final String CERROR_CODE2 = "errorCode2";

  public static final String NL_RBC = "nlRbc";

  public static final String NL_RBC2 = "nlRbc2";

  public static final String WBC2 = "WBC2";

  public static final String WBC_CLUMPS = "wbcClumps";

  public static final String WBC_CLUMPS2 = "wbcClumps2";

  public static final String EC2 = "EC2";

  public static final String SQUARE_EC = "squareEc";

  public static final String SQUARE_EC2 = "squareEc2";

  public static final String NON_SEC = "nonSec";

  public static final String NON_SEC2 = "nonSec2";

  public static final String TRAN_EC = "tranEc";

  public static final String TRAN_EC2 = "tranEc2";

  public static final String RTEC = "rTec";

  public static final String RTEC2 = "rTec2";

  public static final String CAST2 = "cast2";

  public static final String HY_CAST = "hyCast";

  public static final String HY_CAST2 = "hyCast2";

  public static final String PATH_CAST2 = "pathCast2";

  public static final String X_TAL2 = "xTal2";

  public static final String YLC2 = "ylc2";

  public static final String SPERM2 = "sperm2";

  public static final String MUCUS2 = "mucus2";

  public static final String RBC_INFO = "rbcInfo";

  public static final String RBC_INFO2 = "rbcInfo2";

  public static final String UTI_INFO = "utiInfo";

  /**
   * UTI_INFO2 holds utiInfor2, not utiInfo2, so it cannot be built by appending 2 to the text of
   * UTI_INFO.
   */
  public static final String UTI_INFO2 = "utiInfor2";

  public static final String BACT2 = "bact2";


  /**
   * These three keys are Portuguese phrases with spaces, and the spaces belong to the key.
   */
  public static final String CBV = "Contagem Bruta Vermelho";

  public static final String CEV = "Contagem Editada Vermelho";

  public static final String CCV = "Contagem Calculada Vermelho";

  /**
   * The last three texts extend the first three with a suffix, so each pair gives two independent
   * entries.
   */
  public static final String CBVG = "Contagem Bruta Vermelho com g?s";

  public static final String CEVG = "Contagem Editada Vermelho com g?s";

  public static final String CCVG = "Contagem Calculada Vermelho com g?s";

  /**
   * The scattergram and distribution keys from here are lower-case snake-case texts equal to their
   * constant names.
   */
  public static final String SCAT_WDFA = "scat_wdfa";

  public static final String SCAT_WDF_CBC = "scat_wdf_cbc";

  public static final String DIST_RBC = "dist_rbc";

  public static final String DIST_PLT = "dist_plt";

  /**
   * These longer keys join two axis descriptions around an x. They must be copied exactly, since
   * no constant derives them.
   */
  public static final String SF_DSS_PXSF_FSC_P = "sf_dss_pxsf_fsc_p";

  public static final String HIST_SF_FSC_P = "hist_sf_fsc_p";

  public static final String CW_SSH_AXCW_FSC_W = "cw_ssh_axcw_fsc_w";

  public static final String CW_FLL_AXCW_FSC_W = "cw_fll_axcw_fsc_w";

  public static final String CB_FLH_PXCB_FSC_P = "cb_flh_pxcb_fsc_p";

  public static final String SF_FLL_WXSF_FLL_A = "sf_fll_wxsf_fll_a";

  public static final String CW_FLH_PXCW_FSC_P = "cw_flh_pxcw_fsc_p";

  public static final String CW_SSH_PXCW_FLL_P = "cw_ssh_pxcw_fll_p";

  public static final String HIST_CW_SSH_P = "hist_cw_ssh_p";


  /**
   * Each of the four targets (ms2, ngene, orf1ab, sgene) has the same sixteen suffixes: task,
   * reporter, quencher, ct, ctmean, ctsd, quantity, quantitymean, quantitysd, an automatic
   * threshold, ctthreshold, automaticbaseline, baselinestart, baselineend, comments and expfail.
   * Each key is the target followed directly by the suffix.
   */
  public static final String SDS7500_MS2TASK = "ms2task";

  public static final String SDS7500_MS2REPORTER = "ms2reporter";

  public static final String SDS7500_MS2QUENCHER = "ms2quencher";

  public static final String SDS7500_MS2CT = "ms2ct";

  public static final String SDS7500_MS2CTMEAN = "ms2ctmean";

  public static final String SDS7500_MS2CTSD = "ms2ctsd";

  public static final String SDS7500_MS2QUANTITY = "ms2quantity";

  public static final String SDS7500_MS2QUANTITYMEAN = "ms2quantitymean";

  public static final String SDS7500_MS2QUANTITYSD = "ms2quantitysd";

  /**
   * The automatic-threshold keys are spelled automaticcdthreshold, with cd rather than ct, for all
   * four targets. Lower-casing the constant name would not give the key.
   */
  public static final String SDS7500_MS2AUTOMATICCTTHRESHOLD = "ms2automaticcdthreshold";

  public static final String SDS7500_MS2CTTHRESHOLD = "ms2ctthreshold";

  public static final String SDS7500_MS2AUTOMATICBASELINE = "ms2automaticbaseline";

  public static final String SDS7500_MS2BASELINESTART = "ms2baselinestart";

  public static final String SDS7500_MS2BASELINEEND = "ms2baselineend";

  public static final String SDS7500_MS2COMMENTS = "ms2comments";

  public static final String SDS7500_MS2EXPFAIL = "ms2expfail";

  /**
   * This second target repeats the sixteen suffixes above with the prefix ngene.
   */
  public static final String SDS7500_NGENETASK = "ngenetask";

  public static final String SDS7500_NGENEREPORTER = "ngenereporter";

  public static final String SDS7500_NGENEQUENCHER = "ngenequencher";

  public static final String SDS7500_NGENECT = "ngenect";

  public static final String SDS7500_NGENECTMEAN = "ngenectmean";

  public static final String SDS7500_NGENECTSD = "ngenectsd";

  public static final String SDS7500_NGENEQUANTITY = "ngenequantity";

  public static final String SDS7500_NGENEQUANTITYMEAN = "ngenequantitymean";

  public static final String SDS7500_NGENEQUANTITYSD = "ngenequantitysd";

  public static final String SDS7500_NGENEAUTOMATICCTTHRESHOLD = "ngeneautomaticcdthreshold";

  public static final String SDS7500_NGENECTTHRESHOLD = "ngenectthreshold";

  public static final String SDS7500_NGENEAUTOMATICBASELINE = "ngeneautomaticbaseline";

  public static final String SDS7500_NGENEBASELINESTART = "ngenebaselinestart";

  public static final String SDS7500_NGENEBASELINEEND = "ngenebaselineend";

  public static final String SDS7500_NGENECOMMENTS = "ngenecomments";

  public static final String SDS7500_NGENEEXPFAIL = "ngeneexpfail";

  /**
   * The third target, with prefix orf1ab, repeats the same sixteen suffixes.
   */
  public static final String SDS7500_ORF1ABTASK = "orf1abtask";

  public static final String SDS7500_ORF1ABREPORTER = "orf1abreporter";

  public static final String SDS7500_ORF1ABQUENCHER = "orf1abquencher";

  public static final String SDS7500_ORF1ABCT = "orf1abct";

  public static final String SDS7500_ORF1ABCTMEAN = "orf1abctmean";

  public static final String SDS7500_ORF1ABCTSD = "orf1abctsd";

  public static final String SDS7500_ORF1ABQUANTITY = "orf1abquantity";

  public static final String SDS7500_ORF1ABQUANTITYMEAN = "orf1abquantitymean";

  public static final String SDS7500_ORF1ABQUANTITYSD = "orf1abquantitysd";

  public static final String SDS7500_ORF1ABAUTOMATICCTTHRESHOLD = "orf1abautomaticcdthreshold";

  public static final String SDS7500_ORF1ABCTTHRESHOLD = "orf1abctthreshold";

  public static final String SDS7500_ORF1ABAUTOMATICBASELINE = "orf1abautomaticbaseline";

  public static final String SDS7500_ORF1ABBASELINESTART = "orf1abbaselinestart";

  public static final String SDS7500_ORF1ABBASELINEEND = "orf1abbaselineend";

  public static final String SDS7500_ORF1ABCOMMENTS = "orf1abcomments";

  public static final String SDS7500_ORF1ABEXPFAIL = "orf1abexpfail";

  /**
   * The fourth target, with prefix sgene, repeats the same sixteen suffixes.
   */
  public static final String SDS7500_SGENETASK = "sgenetask";

  public static final String SDS7500_SGENEREPORTER = "sgenereporter";

  public static final String SDS7500_SGENEQUENCHER = "sgenequencher";

  public static final String SDS7500_SGENECT = "sgenect";

  public static final String SDS7500_SGENECTMEAN = "sgenectmean";

  public static final String SDS7500_SGENECTSD = "sgenectsd";

  public static final String SDS7500_SGENEQUANTITY = "sgenequantity";

  public static final String SDS7500_SGENEQUANTITYMEAN = "sgenequantitymean";

  public static final String SDS7500_SGENEQUANTITYSD = "sgenequantitysd";

  public static final String SDS7500_SGENEAUTOMATICCTTHRESHOLD = "sgeneautomaticcdthreshold";

  public static final String SDS7500_SGENECTTHRESHOLD = "sgenectthreshold";

  public static final String SDS7500_SGENEAUTOMATICBASELINE = "sgeneautomaticbaseline";

  public static final String SDS7500_SGENEBASELINESTART = "sgenebaselinestart";

  public static final String SDS7500_SGENEBASELINEEND = "sgenebaselineend";

  public static final String SDS7500_SGENECOMMENTS = "sgenecomments";

  public static final String SDS7500_SGENEEXPFAIL = "sgeneexpfail";


  /**
   * This is the same text as NRBC_CON, and the next constant matches NRBC_PER. These two are
   * aliases for those entries.
   */
  public static final String EB5500_NRBC_CON = "nrbc_contagem";

  public static final String EB5500_NRBC_PER = "nrbc_percentual";


  /**
   * Field values keyed by the constants above. carregaDados first clears this map, then reassigns
   * the field to the parsed map when a row is found. A reference taken earlier from getDados is
   * therefore emptied and then detached from the object.
   */
  private Map<String, Object> dados = new HashMap<String, Object>();

  /**
   * Flag texts are kept apart from dados while the object is in use. carregaDados rebuilds the
   * list from the flag entry, and salvaDados serializes it back into that entry. A load that finds
   * no row leaves the previous list in place.
   */
  private List<String> flags = new ArrayList<String>();

  /**
   * The value is -1 until a row is read. It also keeps its previous value when a reload finds no
   * row, since only the found-row branch assigns it.
   */
  private int situacao = -1;

  /**
   * The changed-result marker read from ier_resultadoalterado. It is -1 until a row is read, and
   * salvaDados does not write it back.
   */
  private int valorAlterado = -1;

  /**
   * The value is "" on a fresh object. Only the first carregaDados variant reads usr_codigo, and
   * JDBC getString returns null for an SQL NULL, so this can become null. salvaDados does not
   * write it.
   */
  private String usuario = "";

  /**
   * Set on every load from the BDUtil split check, whether or not the requisition row was found.
   * It gates every use of the child situations.
   */
  private boolean desmembrado = false;

  /**
   * Child exams of a split exam. It is null whenever the last load did not find the exam split.
   */
  private ExameMaterial[] membros;

  /**
   * Child situations keyed by ExameMaterial in a HashMap, so lookups depend on that class's equals
   * and hashCode. The map is cleared only when a load finds the exam split.
   */
  private Map<ExameMaterial, Integer> situacoes_membros = new HashMap<ExameMaterial, Integer>();


  /**
   * Loads the row during construction, so construction fails with the SQLException from
   * carregaDados (declared here as Exception) if the query or a BDUtil lookup fails. rec_codigo is
   * passed for both code parameters.
   */
  public Exame(String fil_codigo, String int_codigo, String req_codigo,
          String exa_codigo, String mco_codigo, String rec_codigo)
          throws Exception {
    carregaDados(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
            rec_codigo, rec_codigo);
  }


  /**
   * Same as the first constructor, but it loads through the performance variant of carregaDados.
   * The overload is chosen by the parameter list, so passing false selects the same variant as
   * passing true.
   */
  public Exame(String fil_codigo, String int_codigo, String req_codigo,
          String exa_codigo, String mco_codigo, String rec_codigo, boolean perfomance)
          throws Exception {
    carregaDados(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
            rec_codigo, rec_codigo, perfomance);
  }


  /**
   * Lets the caller pass the second recipient code separately. The load then takes the same path
   * as the first constructor.
   */
  public Exame(String fil_codigo, String int_codigo, String req_codigo,
          String exa_codigo, String mco_codigo, String rec_codigo,
          String rec_kodigo)
          throws Exception {
    carregaDados(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
            rec_codigo, rec_kodigo);
  }


  /**
   * Reads one interfaceexamerequisicao row selected by the six codes. It fills the situation,
   * user, values, changed-result marker and flag list from that row, then asks BDUtil whether the
   * exam is split and, if so, loads each child's situation. Any state a previous call left behind
   * is partly overwritten and partly kept, as the comments on the fields describe.
   */
  public void carregaDados(String fil_codigo, String int_codigo,
          String req_codigo, String exa_codigo, String mco_codigo,
          String rec_codigo, String rec_kodigo) throws SQLException {
    // Cleared first so that a lookup finding no row leaves an empty map rather than the previous
    // exam's values.
    dados.clear();
    // The statement comes from the shared Conexao helper. The outer finally hands it back through
    // fecharStatement on every path, including when the query or a BDUtil call throws.
    Statement s = Conexao.getStatement();
    StringBuilder query = new StringBuilder();
    // The selected columns are the situation, the XML blob, the user and the changed-result
    // marker. The WHERE clause compares fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo
    // and rec_codigo.
    query.append("select ier_situacao, ier_xmlvalores,usr_codigo, ier_resultadoalterado from ");
    query.append("interfaceexamerequisicao where fil_codigo = ");
    // literal quotes each code and doubles embedded apostrophes, so a code such as A'1 becomes
    // 'A''1' and cannot end the SQL string early.
    query.append(literal(fil_codigo));
    query.append(" and int_codigo = ");
    query.append(literal(int_codigo));
    query.append(" and req_codigo = ");
    query.append(literal(req_codigo));
    // exa_codigo is quoted inline instead of through literal, and the surrounding quotes are
    // always written. A null exa_codigo therefore becomes the text 'null'. The other codes become
    // an unquoted null, which under SQL comparison matches no row.
    query.append(" and exa_codigo = '");
    query.append(exa_codigo == null ? null : exa_codigo.replace("'", "''"));
    query.append("' and mco_codigo = ");
    query.append(literal(mco_codigo));
    query.append(" and rec_codigo = ");
    query.append(literal(rec_codigo));
    try {
      ResultSet rs = null;
      try {
        // Only the first row is read. If several rows match the six codes, the others are ignored;
        // if none match, the value fields keep their earlier values.
        rs = Conexao.executeQuery(s, query.toString());
        if (rs != null && rs.next()) {
          situacao = rs.getInt("ier_situacao");
          usuario = rs.getString("usr_codigo");
          // The field is reassigned, not filled, so the map returned by getMapDeXML becomes the
          // object's map. Every value in it is a String after the valoraux rewrite.
          dados = getMapDeXML(rs.getString("ier_xmlvalores"));
          valorAlterado = rs.getInt("ier_resultadoalterado");
          // The flag entry is stored as an XML list with escaped HTML entities by salvaDados. This
          // line reverses both steps, first turning entities back into accented characters, then
          // splitting the XML into the list. The cast holds because getMapDeXML turns every value
          // into a String.
          flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
        }
        // Reset before the split check so that an exam that is not split reports null children,
        // even when a previous load found some.
        membros = null;
        // The split check and the child list take fil_codigo, int_codigo, exa_codigo and
        // mco_codigo only. They run even when no requisition row was found.
        desmembrado = BDUtil.isExameDesmembrado(fil_codigo, int_codigo,
                exa_codigo, mco_codigo);
        if (desmembrado) {
          membros = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa_codigo,
                  mco_codigo);
          // Cleared only on this branch. When the exam is not split, older child situations stay
          // in the map. isDesmembrado hides them from the per-child getter, the setter and
          // salvaDados, but getSituacoes_membros still returns them.
          situacoes_membros.clear();
          for (ExameMaterial f : membros) {
            // Each child's situation is looked up with the parent's full key plus the child's exam
            // name and material code. The child object itself becomes the map key.
            situacoes_membros.put(f, BDUtil.getDesmSituacao(fil_codigo,
                    int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo,
                    f.getNomeExame(), f.getCodigoMaterial()));
          }
        }

      } finally {
        // The result set is closed in the inner finally, before the statement is closed, so it is
        // released even when a BDUtil call throws.
        if (rs != null) {
          rs.close();
        }
      }
      // Closes the statement on the normal path. The outer finally still passes it to
      // fecharStatement, which is the only close on the exception path.
      s.close();
    } finally {
      Conexao.fecharStatement(s);
    }
  }


  /**
   * Same flow as the version above, except that every database step goes through the performance
   * helpers and usr_codigo is not selected. usuario is left as it was: the empty string on a fresh
   * object built with the performance constructor.
   */
  public void carregaDados(String fil_codigo, String int_codigo,
          String req_codigo, String exa_codigo, String mco_codigo,
          String rec_codigo, String rec_kodigo, boolean performance) throws SQLException {
    dados.clear();
    Statement s = Conexao.getStatement();
    StringBuilder query = new StringBuilder();
    // The column list has no usr_codigo, which is why this variant never touches usuario.
    query.append("select ier_situacao, ier_xmlvalores, ier_resultadoalterado from ");
    query.append("interfaceexamerequisicao where fil_codigo = ");
    query.append(literal(fil_codigo));
    query.append(" and int_codigo = ");
    query.append(literal(int_codigo));
    query.append(" and req_codigo = ");
    query.append(literal(req_codigo));
    query.append(" and exa_codigo = '");
    query.append(exa_codigo == null ? null : exa_codigo.replace("'", "''"));
    query.append("' and mco_codigo = ");
    query.append(literal(mco_codigo));
    query.append(" and rec_codigo = ");
    query.append(literal(rec_codigo));
    try {
      ResultSet rs = null;
      try {
        // Only the first matching row is read, as in the other variant.
        rs = Conexao.executeQueryPerformance(s, query.toString());
        if (rs != null && rs.next()) {
          situacao = rs.getInt("ier_situacao");
          dados = getMapDeXML(rs.getString("ier_xmlvalores"));
          valorAlterado = rs.getInt("ier_resultadoalterado");
          flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
        }
        membros = null;
        // The split check uses the performance helper. The child list on the next branch comes
        // from the same getExamesFilhos call as in the other variant.
        desmembrado = BDUtil.isExameDesmembradoPerformance(fil_codigo, int_codigo,
                exa_codigo, mco_codigo);
        if (desmembrado) {
          membros = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa_codigo,
                  mco_codigo);
          situacoes_membros.clear();
          for (ExameMaterial f : membros) {
            // Child situations come from the performance helper. The keys and the clearing rule
            // are the same as in the other variant.
            situacoes_membros.put(f, BDUtil.getDesmSituacaoPerfomance(fil_codigo,
                    int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo,
                    f.getNomeExame(), f.getCodigoMaterial()));
          }
        }

      } finally {
        if (rs != null) {
          rs.close();
        }
      }
      s.close();
    } finally {
      Conexao.fecharStatement(s);
    }
  }


  //monta o literal sql do valor informado
  private static String literal(String valor) {
    // Example: O'Brien becomes 'O''Brien', with the quote doubled and the whole value wrapped.
    // null becomes the bare word null, so a WHERE comparison against it matches no row.
    return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
  }


  //carrega o Map do xml gravado por salvaDados (StringUtil.getXMLDeMap)
  private static Map<String, Object> getMapDeXML(String xml) {
    // Parses the stored XML into a map, then rewrites every value in place while iterating. This
    // is allowed because setValue on an entry changes no keys.
    Map<String, Object> map = StringUtil.getMapDeXML(xml);
    for (Map.Entry<String, Object> item : map.entrySet()) {
      // Every value becomes a String, and each occurrence of valoraux anywhere in it becomes
      // valor. For example "valoraux1" turns into "valor1", and a null value turns into the
      // four-character text null. replaceAll treats the pattern as a regex, but valoraux has no
      // special characters.
      item.setValue(String.valueOf(item.getValue()).replaceAll("valoraux", "valor"));
    }
    return map;
  }


  /**
   * Convenience overload that passes rec_codigo as both recipient codes.
   */
  public void salvaDados(Statement st, String fil_codigo, String int_codigo,
          String req_codigo, String exa_codigo, String mco_codigo,
          String rec_codigo) throws SQLException {
    salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
            rec_codigo, rec_codigo);
  }


  /**
   * Persists the current in-memory state through the caller's Statement and does not close it; the
   * caller owns it. The values and the parent situation are written first, then one write per
   * child situation when the exam is split.
   */
  public void salvaDados(Statement st, String fil_codigo, String int_codigo,
          String req_codigo, String exa_codigo, String mco_codigo,
          String rec_codigo, String rec_kodigo) throws SQLException {
    // Overwrites the flag entry on every save with the escaped XML of the flag list. The list is
    // therefore the only source of flags, and a value set directly under "flag" is lost here.
    dados.put("flag", StringUtil.tratarEntidadesHTML(StringUtil.getXMLDeList(flags)));
    // The whole map, including the flag entry just written, becomes the XML blob that carregaDados
    // later parses back.
    String ier_xmlvalores = StringUtil.getXMLDeMap(dados);
    // Only the XML and situacao are written for the parent. valorAlterado and usuario are not
    // passed, so changes to them are not saved.
    BDUtil.setExmXmlValoresESituacao(st, fil_codigo, int_codigo, req_codigo,
            exa_codigo, mco_codigo, rec_codigo, ier_xmlvalores, situacao);
    // The child situations are written in HashMap key order, which is unspecified. No write may
    // rely on running after another child's.
    if (isDesmembrado()) {
      Set<ExameMaterial> keyset = situacoes_membros.keySet();
      for (ExameMaterial f : keyset) {
        String exa_kodigo = f.getNomeExame();
        String mco_kodigo = f.getCodigoMaterial();
        Integer erd_situacao = situacoes_membros.get(f);
        BDUtil.setDesmSituacao(st, fil_codigo, int_codigo, req_codigo,
                exa_codigo, mco_codigo, rec_codigo, exa_kodigo, mco_kodigo,
                erd_situacao);

      }
    }
  }


  /**
   * retorna true caso o exame seja desmenbrado
   */
  public boolean isDesmembrado() {
    // Reflects the BDUtil split check of the most recent load. It decides whether child situations
    // are read, set and saved.
    return desmembrado;
  }


  /**
   * caso seja um exame desmembrado, retorna os exames filhos
   */
  public ExameMaterial[] getExamesFilhos() {
    // Returns null when the exam is not split, since every load resets membros and fills it only
    // on the split branch. Check isDesmembrado or null before iterating.
    return membros;
  }


  public Map<String, Object> getDados() {
    // Returns the live map, so caller changes go straight into what salvaDados writes. A later
    // carregaDados first clears this same map, then replaces the field when a row is found.
    return dados;
  }


  /**
   * insere o mapa na lista de dados existente
   */
  public void putDados(Map<String, Object> novos_dados) {
    // Entries already present are overwritten by those in novos_dados. A null argument makes
    // HashMap.putAll throw NullPointerException.
    dados.putAll(novos_dados);
  }


  public void clearDados() {
    // Empties the values but leaves flags, the situations and the children alone. A following
    // salvaDados still writes the flag entry, so the saved map is never fully empty.
    dados.clear();
  }


  /**
   * retorna o valor do campo informado do exame (ou null se nao existir)
   */
  public Object getValor(String chave) {
    // Returns null both for an absent key and for a key stored with a null value. After a reload,
    // loaded values are Strings, never numbers.
    return dados.get(chave);
  }


  /**
   * seta o valor de um campo do exame
   */
  public void setValor(String chave, Object valor) {
    // HashMap accepts a null value, so this can store null under a key. Writing the "flag" key
    // here has no lasting effect, because salvaDados replaces it.
    dados.put(chave, valor);
  }


  /**
   * Lista de Strings dos valores das flags do exame
   */
  public void putFlags(List<String> flags) {
    // Appends to the existing list, keeping duplicates and order, and ignores a null argument. To
    // remove flags, change the list returned by getFlags.
    if (flags != null) {
      this.flags.addAll(flags);
    }
  }


  public List<String> getFlags() {
    // Returns the live list that salvaDados serializes, so edits made through it are saved.
    return flags;
  }


  public Integer getSituacaoExame() {
    // Boxes the current situation. -1 means no row has been read since construction.
    return new Integer(situacao);
  }


  public int getValorAlterado() {
    // The value is -1 until a row is read. It is only read from the database and never written by
    // this class.
    return valorAlterado;
  }


  public String getUsuarioExame() {
    // Returns "" on a fresh object, or null when the loaded usr_codigo column was SQL NULL. The
    // performance variant never updates it.
    return usuario;
  }


  public void setSituacaoExame(int situacao) {
    // The value stays in memory until salvaDados writes it with the XML blob.
    this.situacao = situacao;
  }


  public Integer getSituacaoExameFilho(ExameMaterial membro) {
    // Returns null both when the exam is not split and when the child is absent from the map,
    // which HashMap.get decides by ExameMaterial equality.
    if (isDesmembrado()) {
      return situacoes_membros.get(membro);
    }
    return null;
  }


  public void setSituacaoExameFilho(ExameMaterial membro, int situacao) {
    // Silently ignored when the exam is not split, so a situation set before a load that finds the
    // exam split is lost. A child not yet in the map is added and then saved.
    if (isDesmembrado()) {
      situacoes_membros.put(membro, new Integer(situacao));
    }
  }


  public Map<ExameMaterial, Integer> getSituacoes_membros() {
    // Returns the live map, which can still hold entries from an earlier split load. Gate its use
    // on isDesmembrado.
    return situacoes_membros;
  }


  public static String montaCampoExameFilho(String exa_kodigo,
          String mco_kodigo, String nome_campo) {
    // Any null or empty part makes the method return null rather than build a partial field name.
    if (exa_kodigo == null || mco_kodigo == null || nome_campo == null
            || exa_kodigo.equals("") || mco_kodigo.equals("") || nome_campo.equals("")) {
      return null;
    }
    // Builds nome_campo@exa_kodigo#mco_kodigo. For example, ("HB", "01", "resultado") gives
    // resultado@HB#01.
    return new StringBuilder(nome_campo).append("@").append(exa_kodigo).append("#").append(mco_kodigo).toString();
  }
}
