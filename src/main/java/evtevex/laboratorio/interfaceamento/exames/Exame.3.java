package evtevex.laboratorio.interfaceamento.exames;

/**
 * Public constants of the class Exame that name exam fields, result flags
 * and messages.
 */
public class Exame {public static final String FARMACO_SYSTEMIC50="farmacoSystemic50";
 /**
  * The series runs 01 to 50 with two-digit, zero-padded numbers. This keeps plain string order
  * equal to numeric order: "farmacoUrine02" sorts before "farmacoUrine10", which would not hold
  * for an unpadded "farmacoUrine2". New entries should keep the same width.
  */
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
  * Each value below is the exact text of a field name, including its case and inner spaces, as in
  * "Custom ID1" and "Run Time". Any change to spelling, spacing or punctuation produces a
  * different key from the one compared against. Every field in this class is a compile-time
  * constant String, so Java copies the value into each class that uses it. Editing a value
  * therefore reaches callers only after they are recompiled too.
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
  * Each antimicrobial takes four constants in a fixed pattern. The bare name is display text and
  * may contain spaces, dots or a slash, as in "Anfotericina B", "Resis. a Clindamicina" and
  * "Trimetoprim/Sulfametoxazol". The _MIC, _DIAM and _CAT constants are keys without spaces,
  * written with a "_Mic", "_Diam" or "_Cat" suffix. The suffixed key and the display name are not
  * derived from one another, so each must be kept by hand when an entry is added or renamed.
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
 public static final String SCREENING_CEFOXITINA="Screening de cefoxitina";
 public static final String SCREENING_CEFOXITINA_MIC="Screening_Cefoxitina_Teicoplanina_Mic";
 public static final String SCREENING_CEFOXITINA_DIAM="Screening_Cefoxitina_Teicoplanina_Diam";
 public static final String SCREENING_CEFOXITINA_CAT="Screening_Cefoxitina_Teicoplanina_Cat";
 public static final String VANCOMICINA="Vancomicina";
 public static final String VANCOMICINA_MIC="Vancomicina_Mic";
 public static final String VANCOMICINA_DIAM="Vancomicina_Diam";
 public static final String VANCOMICINA_CAT="Vancomicina_Cat";
 public static final String TRIMETOPRIM_SULFAMETOXAZOL="Trimetoprim/Sulfametoxazol";
 public static final String TRIMETOPRIM_SULFAMETOXAZOL_MIC="TrimetoprimSulfametoxazol_Mic";
 public static final String TRIMETOPRIM_SULFAMETOXAZOL_DIAM="TrimetoprimSulfametoxazol_Diam";
 public static final String TRIMETOPRIM_SULFAMETOXAZOL_CAT="TrimetoprimSulfametoxazol_Cat";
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
  * These flag values are free-text messages, not identifiers. The trailing "?" and "!" belong to
  * the value and must match exactly wherever the text is compared.
  */
 public static final String HEMACOUNTER_WBCFLAG="Lymphocyte is too high";
 public static final String HEMACOUNTER_RBCFLAG="Hemoglobin?";
 public static final String HEMACOUNTER_PLTFLAG="Big platelet is too low!";
 /**
  * The BC5380 flags are plain message strings. Some are wrapped in parentheses, which has no
  * effect: a parenthesised string literal is still a constant expression. Those fields are inlined
  * and interned the same way as the unwrapped ones.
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
 /**
  * This value is a short camel-case token, unlike the surrounding values, which are readable
  * phrases. It is kept exactly as written.
  */
 public static final String BC5380_RSTRBC="rstRBC";
 public static final String BC5380_ERYTHROCYTOSIS=("Erythrocytosis");
 public static final String BC5380_RBCABNORMALDISTRIBUTION=("RBC Abnormal distribution");
 public static final String BC5380_ANISOCYTOSIS=("Anisocytosis");
 public static final String BC5380_MACROCYTES=("Macrocytes");
 public static final String BC5380_MYCROCYTES=("Mycrocytes");
 public static final String BC5380_RBCDUALPOP=("RBC Dual Pop");
 public static final String BC5380_ANEMIA=("Anemia");
 public static final String BC5380_HYPOCHROMIA=("Hypochromia");
 public static final String BC5380_HGBINTERFERE=("HGB Interfere");
 public static final String BC5380_PLTABNORMALDISTRIBUTION=("PLT Abnormal Distribution");
 public static final String BC5380_THROMBOCYTOSIS=("Thrombocytosis");
 public static final String BC5380_THROMBOPENIA=("Thrombopenia");
 public static final String BC5380_PLATELETCLUMP=("Platelet Clump?");
 
 /**
  * The MAXCELL500D flags follow the same pattern as the block above: readable message text in
  * which spaces, "/" and "?" are all significant.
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
  * This key and the blood-typing keys below use lowercase snake case, a different style from the
  * drug keys above. The values are fixed strings and are not built from the constant names.
  */
 public static final String ADVIA_HISTOGRAMA="advia_histograma";
 /**
  * The COMMBS constant names and their "coombs" values are spelled differently. The value is what
  * counts at run time, so code should always reference these keys through the constants and never
  * retype the text.
  */
 public static final String TIPAGEM_SANGUINEA_GRUPO=("tipagem_sanguinea_grupo");
 public static final String TIPAGEM_SANGUINEA_FATOR_RH=("tipagem_sanguinea_fator_rh");
 public static final String TIPAGEM_SANGUINEA_COMMBS_DIRETO=("tipagem_sanguinea_coombs_direto");
 public static final String TIPAGEM_SANGUINEA_COMMBS_INDIRETO=("tipagem_sanguinea_coombs_indireto");
 
 /**
  * From here on, a constant name is often a short abbreviation while its value is a longer word,
  * sometimes in another language. For example, SOURCE holds "fonte" and X_TAL holds "crystals".
  * Only the value is stored or compared, so a name can be renamed freely but a value cannot.
  */
 public static final String SOURCE=("fonte");
 public static final String EC=("celulas_epiteliais");
 public static final String CAST=("cilindro_hialino");
 public static final String BACT=("bacteriuria");
 public static final String PATH_CAST=("pathological_casts");
 public static final String SRC=("small_round_cells");
 public static final String SPERM=("spermatozoa");
 public static final String X_TAL=("crystals");
 public static final String YLC=("yeast_like_cells");
 public static final String MUCUS=("muco");
 public static final String COND=("cond");
 public static final String RBC=("rbc");
 public static final String WBC=("wbc");
 /**
  * These values mix lowercase and uppercase on purpose, for example "sEDch..." and "bACch...". A
  * lookup that ignores case, or one that normalises the first letter, would not match them.
  */
 public static final String SED_CH_ANALYSIS_URINE_VOLUME=("sEDchAnalysisUrineVolume");
 public static final String SED_CH_RAW_DATA_COUNT=("sEDchRawDataCount");
 public static final String BAC_CH_RAW_DATA_COUNT=("bACchRawDataCount");
 public static final String TOTAL_NUMBER_OF_SED_CH_PARTICLE=("TotalNumberofSEDchParticle");
 public static final String TOTAL_NUMBER_OF_BAC_CH_PARTICLE=("TotalNumberofBACchParticle");
 /**
  * The three histogram keys share one prefix and differ only in their last part, "rbc", "wbc" or
  * "sperm". The names HISTOGRAMA_HEMACIAS and HISTOGRAMA_LEUCOCITOS correspond to the "rbc" and
  * "wbc" values.
  */
 public static final String HISTOGRAMA_HEMACIAS=("sysmexUF_histograma_rbc");
 public static final String HISTOGRAMA_LEUCOCITOS=("sysmexUF_histograma_wbc");
 public static final String HISTOGRAMA_SPERM=("sysmexUF_histograma_sperm");
 /**
  * These are full-sentence result messages. Their wording, capitalisation and lack of final
  * punctuation are part of the value and must be matched exactly.
  */
 public static final String EXCLUDED_USER="Excluded from QC by user";
 public static final String EDITED_USER="Data edited by user";
 public static final String CONTAMINATION_PARAMETERS="Shortage of detergent for contamination parameters";
 public static final String ERRONEOUS_CUVETTE="Result has been analyzed with an erroneous cuvette";
 public static final String INSUFFICIENT_REAGENT="Insufficient reagent";
 public static final String INSUFFICIENT_SAMPLE="Insufficient sample";
 public static final String CLOT_DETECTED="Clot detected";
 public static final String CALCULATE_RESULT="Unable to calculate a result";
 /**
  * LIH and the three messages after it are separate constants, each with its own exact text. This
  * one says the test was not performed, while the following three say a result may be affected.
  */
 public static final String LIH="LIH test not performed";
 public static final String LIPEMIA="Result may be affected by lipemia";
 public static final String ICTERUS="Result may be affected by icterus";
 public static final String HEMOLYSIS="Result may be affected by hemolysis";
 /**
  * The high and low photometric messages differ only in their last word, so a comparison using
  * prefix or contains could treat one as the other.
  */
 public static final String PHOTOMETRIC_HIGH="Reagent blank OD at last photometric point high";
 public static final String PHOTOMETRIC_LOW="Reagent blank OD at last photometric point low";
 
}
