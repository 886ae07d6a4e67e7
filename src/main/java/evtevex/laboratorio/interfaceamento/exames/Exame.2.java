package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.interfaceamento.interfaces.genarrayt.Alimentos;

/**
 * Holds the result key strings for each instrument and exam family, grouped by a value prefix.
 * Every field except the GENARRAYT ones is a compile-time constant, so Java copies its value into
 * each class that reads it. Changing a literal here means recompiling those classes, or they keep
 * the old value.
 */
public class Exame {

    /**
     * The electrolyte keys have no instrument prefix and use mixed case. String comparison is
     * case-sensitive, so "pH" here, "gasometria_ph" and "repeticao_pH" are three different keys.
     */
    public static final String ELETROLITOS_PH = "pH";
    public static final String ELETROLITOS_NCA = "nCa";
    public static final String ELETROLITOS_ICA = "iCa";
    public static final String ELETROLITOS_TCA = "tCa";


    /**
     * Each repeat key is "repeticao_" followed by an element symbol. Its spelling and case are
     * part of the key, e.g. "repeticao_CL" and "repeticao_CA".
     */
    public static final String REPETICAO_ELETROLITOS_POTASSIO = "repeticao_K";
    public static final String REPETICAO_ELETROLITOS_SODIO = "repeticao_Na";
    public static final String REPETICAO_ELETROLITOS_CLORETO = "repeticao_CL";
    public static final String REPETICAO_ELETROLITOS_CALCIO = "repeticao_CA";
    public static final String REPETICAO_ELETROLITOS_PH = "repeticao_pH";

    // Definição dos nomes do exame Variant2
    public static final String VARIANT2_AREA_A0 = "variant2_area_A0";

    public static final String VARIANT2_AREA_A1A = "variant2_area_A1a";
    public static final String VARIANT2_AREA_A1B = "variant2_area_A1b";
    public static final String VARIANT2_AREA_A1C = "variant2_area_A1c";

    public static final String VARIANT2_AREA_A1CIFCC = "variant2_area_A1cIFCC";

    public static final String VARIANT2_AREA_A1CJDS = "variant2_area_A1cJDS";
    public static final String VARIANT2_AREA_A1CMONO_S = "variant2_area_A1cMono_S";
    public static final String VARIANT2_AREA_A2 = "variant2_area_A2";
    /**
     * "Ao" (letter O) and "A0" (digit zero) are separate peaks with separate keys in all three
     * Variant2 families. Merging them would make two results collide.
     */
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
    /**
     * The _Window keys are distinct from the plain peak keys of the same letter. For example,
     * "variant2_area_C_Window" and "variant2_area_C" hold separate values.
     */
    public static final String VARIANT2_AREA_C_WINDOW = "variant2_area_C_Window";
    public static final String VARIANT2_AREA_D_WINDOW = "variant2_area_D_Window";
    public static final String VARIANT2_AREA_E_WINDOW = "variant2_area_E_Window";
    public static final String VARIANT2_AREA_S_WINDOW = "variant2_area_S_Window";
    public static final String VARIANT2_AREA_E_D_WINDOW = "variant2_area_E_D_Window";
    public static final String VARIANT2_AREA_VARIANT_WINDOW = "variant2_area_Variant_Window";
    public static final String VARIANT2_AREA_TOTAL = "variant2_area_total";


    /**
     * The HLC723 area keys and the percentual keys below use the same four suffixes (h_v0, h_v1,
     * h_v2, h_fp), one pair per fraction.
     */
    public static final String HLC723_H_V0 = "hlc723_area_h_v0";
    public static final String HLC723_H_V1 = "hlc723_area_h_v1";
    public static final String HLC723_H_V2 = "hlc723_area_h_v2";
    public static final String HLC723_H_FP = "hlc723_area_h_fp";


    // Tempos do exame Variant2
    public static final String VARIANT2_TIME_A0 = "variant2_time_A0";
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
    public static final String VARIANT2_PERCENTUAL_TOTAL = "variant2_percentual_total";


    // hlc723
    public static final String HLC723_PERCENTUAL_H_V0 = "hlc723_percentual_h_v0";
    public static final String HLC723_PERCENTUAL_H_V1 = "hlc723_percentual_h_v1";
    public static final String HLC723_PERCENTUAL_H_V2 = "hlc723_percentual_h_v2";
    public static final String HLC723_PERCENTUAL_H_FP = "hlc723_percentual_h_fp";


    // para histograma do pentra
    public static final String PENTRA_HISTOGRAMA_WBC = "pentra_histograma_wbc";
    public static final String PENTRA_HISTOGRAMA_RBC = "pentra_histograma_rbc";
    public static final String PENTRA_HISTOGRAMA_PLT = "pentra_histograma_plt";
    public static final String PENTRA_HISTOGRAMA_BAS = "pentra_histograma_bas";


    /**
     * The two matrix keys share the PENTRA_HISTOGRAMA_ constant name prefix with the four
     * histograms above. Their values must be used exactly as written here.
     */
    public static final String PENTRA_HISTOGRAMA_LMNE_MATRIX = "pentran_histograma_lmne_matrix";
    public static final String PENTRA_HISTOGRAMA_RETICULOCYTE_MATRIX = "pentran_histograma_reticulocyte_matrix";


    // Nomes para exames da gasometria
    public static final String GASOMETRIA_PH = "gasometria_ph";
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
     * This is the only value in the class containing '+'. It needs escaping wherever keys are used
     * in regular expressions or URL query strings.
     */
    public static final String GASOMETRIA_H = "gasometria_h+";
    /**
     * GASOMETRIA_CHCO3 ("gasometria_chco3") and GASOMETRIA_HCO3 ("gasometria_hco3") are different
     * keys. Values stored under one are not read through the other.
     */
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
     * "gasometria_ag" is separate from "gasometria_anion_gap" and "gasometria_anion_gap_k" defined
     * further down.
     */
    public static final String GASOMETRIA_AG = "gasometria_ag";
    public static final String GASOMETRIA_PHT = "gasometria_pht";
    public static final String GASOMETRIA_CHT = "gasometria_cht";
    public static final String GASOMETRIA_PCO2T = "gasometria_pco2t";
    public static final String GASOMETRIA_PO2T = "gasometria_po2t";
    public static final String GASOMETRIA_PAO2T = "gasometria_pao2t";
    public static final String GASOMETRIA_AADO2T = "gasometria_aado2t";
    public static final String GASOMETRIA_AAO2T = "gasometria_aao2t";
    public static final String GASOMETRIA_RIT = "gasometria_rit";
    public static final String GASOMETRIA_HCTC = "gasometria_hctc";
    public static final String GASOMETRIA_MCHC = "gasometria_mchc";
    public static final String GASOMETRIA_OSM = "gasometria_osm";
    public static final String GASOMETRIA_BO2 = "gasometria_bo2";
    public static final String GASOMETRIA_BUN = "gasometria_bun";
    public static final String GASOMETRIA_QT = "gasometria_qt";
    public static final String GASOMETRIA_PFINDEX = "gasometria_pfindex";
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
    public static final String GASOMETRIA_TEMPERATURE = "gasometria_temperature";
    public static final String GASOMETRIA_HBI = "gasometria_hbi";
    public static final String GASOMETRIA_PEF = "gasometria_pef";

    // Mais exames adicionais da gasometria
    public static final String GASOMETRIA_DOSAGE = "gasometria_dosage";
    public static final String GASOMETRIA_HCO3 = "gasometria_hco3";
    public static final String GASOMETRIA_HCO3STD = "gasometria_hco3std";
    public static final String GASOMETRIA_TCO2 = "gasometria_tco2";
    public static final String GASOMETRIA_BEB = "gasometria_beb";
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
    public static final String CENTAUR_COFF = "centaur_coff";
    public static final String CENTAUR_RLU = "centaur_rlu";

    // exames do Manual
    public static final String MANUAL_VALOR1 = "manual_valor1";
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
    public static final String ACL_RATIO = "acl_ratio";
    public static final String ACL_INR = "acl_inr";
    public static final String ACL_ACTIVITY = "acl_activity";
    public static final String ACL_CONCENTRATION = "acl_concentration";
    public static final String ACL_TIME_TTPA = "acl_time_ttpa";
    public static final String ACL_CONCENTRATION2 = "acl_concentration2";


    // Campos da coagulação
    public static final String COAGULACAO_TIME = "time";
    /**
     * This field reuses ACL_ACTIVITY instead of an unprefixed literal like its neighbours, so both
     * names hold "acl_activity". Editing ACL_ACTIVITY changes this key too, and a lookup by either
     * name finds the same entry.
     */
    public static final String COAGULACAO_ACTIVITY = ACL_ACTIVITY;
    public static final String COAGULACAO_RATIO = "ratio";
    public static final String COAGULACAO_CONCENTRATION = "concentration";
    public static final String COAGULACAO_INR = "inr";
    public static final String COAGULACAO_ATIVIDADE_CONCENTRACAO = "ativiade_concentracao";
    public static final String COAGULACAO_DFBG = "dFbg";

    // Alergias do GENARRAYT
    public static final String GENARRAYT_ALFA_LACTOALBUMINA = Alimentos.ALPHALACTALBUMIN.getNome();
    public static final String GENARRAYT_BETA_LACTOALBUMINA = Alimentos.BETALACTOGLOBULIN.getNome();
    public static final String GENARRAYT_LEITE_BUFALA = Alimentos.BUFFALOMILK.getNome();
    public static final String GENARRAYT_CASEINA = Alimentos.CASEIN.getNome();

}
