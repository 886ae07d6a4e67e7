package evtevex.laboratorio.interfaceamento.exames;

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
 * Holds one exam of a requisition as stored in interfaceexamerequisicao: the field map parsed from
 * ier_xmlvalores, the flag list, the situation and, for a desmembrado exam, one situation per
 * child exam. Loading and saving follow the same key set, so field names must match on both sides.
 */
public class Exame {

  public static final String ROUTINE_PHOTOMETRIC_HIGH = "Reagent blank/routine OD at first photometric point high";
  public static final String ROUTINE_PHOTOMETRIC_LOW = "Reagent blank/routine OD at first photometric point low";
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
  public static final String RESULT_REPEAT_HIGHERE_REFLEX = "Result is higher than the repeat run reflex range.";
  public static final String RESULT_REPEAT_LOWER_REFLEX = "Result is lower than the repeat run reflex range";
  public static final String RESULT_MULTIPLE_CHECK_NG = "The result of multiple measurement alienation check is NG";
  public static final String DEVIATION_ERROR = "QC deviation error";
  public static final String FAILURE_QC = "Failure of one control used in multirule QC";
  public static final String QC_DATA_CHECK_LEVEL_FIELD = "QC data exceeds the range entered in the Single Check Level field";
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

  public static final String PC2 = "PC2";
  public static final String AC2 = "AC2";
  public static final String COLRANK2 = "COLRANK2";
  public static final String CLOUD2 = "CLOUD2";
  public static final String RBC2 = "RBC2";
  public static final String CERROR_CODE = "errorCode";
  public static final String CERROR_CODE2 = "errorCode2";
  public static final String NL_RBC = "nlRbc";
  public static final String NL_RBC2 = "nlRbc2";
  public static final String WBC2 = "WBC2";
  public static final String WBC_CLUMPS = "wbcClumps";
  public static final String WBC_CLUMPS2 = "wbcClumps2";
  public static final String EC2 = "EC2";
  public static final String SQUARE_EC = "squareEc";
  public static final String SQUARE_EC2 = "squareEc";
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
  public static final String UTI_INFO2 = "utiInfor2";
  public static final String BACT2 = "bact2";

  public static final String CBV = "Contagem Bruta Vermelho";
  public static final String CEV = "Contagem Editada Vermelho";
  public static final String CCV = "Contagem Calculada Vermelho";
  public static final String CBVG = "Contagem Bruta Vermelho com g?s";
  public static final String CEVG = "Contagem Editada Vermelho com g?s";
  public static final String CCVG = "Contagem Calculada Vermelho com g?s";
  public static final String SCAT_WDFA = "scat_wdfa";
  public static final String SCAT_WDF_CBC = "scat_wdf_cbc";
  public static final String DIST_RBC = "dist_rbc";
  public static final String DIST_PLT = "dist_plt";
  public static final String SF_DSS_PXSF_FSC_P = "sf_dss_pxsf_fsc_p";
  public static final String HIST_SF_FSC_P = "hist_sf_fsc_p";
  public static final String CW_SSH_AXCW_FSC_W = "cw_ssh_axcw_fsc_w";
  public static final String CW_FLL_AXCW_FSC_W = "cw_fll_axcw_fsc_w";
  public static final String CB_FLH_PXCB_FSC_P = "cb_flh_pxcb_fsc_p";
  public static final String SF_FLL_WXSF_FLL_A = "sf_fll_wxsf_fll_a";
  public static final String CW_FLH_PXCW_FSC_P = "cw_flh_pxcw_fsc_p";
  public static final String CW_SSH_PXCW_FLL_P = "cw_ssh_pxcw_fll_p";
  public static final String HIST_CW_SSH_P = "hist_cw_ssh_p";

  public static final String SDS7500_MS2TASK = "ms2task";
  public static final String SDS7500_MS2REPORTER = "ms2reporter";
  public static final String SDS7500_MS2QUENCHER = "ms2quencher";
  public static final String SDS7500_MS2CT = "ms2ct";
  public static final String SDS7500_MS2CTMEAN = "ms2ctmean";
  public static final String SDS7500_MS2CTSD = "ms2ctsd";
  public static final String SDS7500_MS2QUANTITY = "ms2quantity";
  public static final String SDS7500_MS2QUANTITYMEAN = "ms2quantitymean";
  public static final String SDS7500_MS2QUANTITYSD = "ms2quantitysd";
  public static final String SDS7500_MS2AUTOMATICCTTHRESHOLD = "ms2automaticcdthreshold";
  public static final String SDS7500_MS2CTTHRESHOLD = "ms2ctthreshold";
  public static final String SDS7500_MS2AUTOMATICBASELINE = "ms2automaticbaseline";
  public static final String SDS7500_MS2BASELINESTART = "ms2baselinestart";
  public static final String SDS7500_MS2BASELINEEND = "ms2baselineend";
  public static final String SDS7500_MS2COMMENTS = "ms2comments";
  public static final String SDS7500_MS2EXPFAIL = "ms2expfail";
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

  public static final String EB5500_NRBC_CON = "nrbc_contagem";
  public static final String EB5500_NRBC_PER = "nrbc_percentual";

  /**
   * Replaced by a new map on each successful load, so a reference taken earlier through getDados
   * no longer tracks this exam after a reload.
   */
  private Map<String, Object> dados = new HashMap<String, Object>();
  private List<String> flags = new ArrayList<String>();
  /**
   * Stays -1 until a row is loaded or setSituacaoExame is called.
   */
  private int situacao = -1;
  private int valorAlterado = -1;
  private String usuario = "";
  private boolean desmembrado = false;
  private ExameMaterial[] membros;
  private Map<ExameMaterial, Integer> situacoes_membros = new HashMap<ExameMaterial, Integer>();

  /**
   * rec_codigo is also passed as rec_kodigo.
   */
  public Exame(String fil_codigo, String int_codigo, String req_codigo,
          String exa_codigo, String mco_codigo, String rec_codigo)
          throws Exception {
    carregaDados(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
            rec_codigo, rec_codigo);
  }

  /**
   * Passing either boolean value selects the performance loading path; the value itself is never
   * read.
   */
  public Exame(String fil_codigo, String int_codigo, String req_codigo,
          String exa_codigo, String mco_codigo, String rec_codigo, boolean perfomance)
          throws Exception {
    carregaDados(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
            rec_codigo, rec_codigo, perfomance);
  }

  public Exame(String fil_codigo, String int_codigo, String req_codigo,
          String exa_codigo, String mco_codigo, String rec_codigo,
          String rec_kodigo)
          throws Exception {
    carregaDados(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
            rec_codigo, rec_kodigo);
  }

  /**
   * Loads the exam row. If no row matches, dados stays empty, while situacao, usuario,
   * valorAlterado and flags keep the values they had before this call.
   */
  public void carregaDados(String fil_codigo, String int_codigo,
          String req_codigo, String exa_codigo, String mco_codigo,
          String rec_codigo, String rec_kodigo) throws SQLException {
    // Cleared first so that a lookup with no matching row leaves no fields from an earlier load.
    dados.clear();
    Statement s = Conexao.getStatement();
    StringBuilder query = new StringBuilder();
    query.append("select ier_situacao, ier_xmlvalores,usr_codigo, ier_resultadoalterado from ");
    query.append("interfaceexamerequisicao where fil_codigo = ");
    query.append(literal(fil_codigo));
    query.append(" and int_codigo = ");
    query.append(literal(int_codigo));
    query.append(" and req_codigo = ");
    query.append(literal(req_codigo));
    query.append(" and exa_codigo = '");
    // Unlike the other keys, this one is always quoted, so a null exa_codigo is compared with the
    // text 'null'.
    query.append(exa_codigo == null ? null : exa_codigo.replace("'", "''"));
    query.append("' and mco_codigo = ");
    query.append(literal(mco_codigo));
    query.append(" and rec_codigo = ");
    query.append(literal(rec_codigo));
    try {
      ResultSet rs = null;
      try {
        rs = Conexao.executeQuery(s, query.toString());
        if (rs != null && rs.next()) {
          situacao = rs.getInt("ier_situacao");
          usuario = rs.getString("usr_codigo");
          // Must run before the flag list is built, because the flags are read from the "flag"
          // entry of this map.
          dados = getMapDeXML(rs.getString("ier_xmlvalores"));
          valorAlterado = rs.getInt("ier_resultadoalterado");
          // HTML entities in the stored flag text are turned back into accented characters here;
          // salvaDados applies tratarEntidadesHTML before writing, so the two must stay paired.
          flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
        }
        // Reset before the split check, so getExamesFilhos returns null for an exam that is not
        // desmembrado.
        membros = null;
        desmembrado = BDUtil.isExameDesmembrado(fil_codigo, int_codigo,
                exa_codigo, mco_codigo);
        if (desmembrado) {
          membros = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa_codigo,
                  mco_codigo);
          // The child situations are cleared only on this path. For an exam that is not
          // desmembrado, earlier entries stay in the map, but salvaDados does not write them.
          situacoes_membros.clear();
          for (ExameMaterial f : membros) {
            situacoes_membros.put(f, BDUtil.getDesmSituacao(fil_codigo,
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

  /**
   * Same as the other overload, but it uses the performance query helpers and does not read
   * usr_codigo, so usuario keeps its previous value.
   */
  public void carregaDados(String fil_codigo, String int_codigo,
          String req_codigo, String exa_codigo, String mco_codigo,
          String rec_codigo, String rec_kodigo, boolean performance) throws SQLException {
    dados.clear();
    Statement s = Conexao.getStatement();
    StringBuilder query = new StringBuilder();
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
        rs = Conexao.executeQueryPerformance(s, query.toString());
        if (rs != null && rs.next()) {
          situacao = rs.getInt("ier_situacao");
          dados = getMapDeXML(rs.getString("ier_xmlvalores"));
          valorAlterado = rs.getInt("ier_resultadoalterado");
          flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));
        }
        membros = null;
        desmembrado = BDUtil.isExameDesmembradoPerformance(fil_codigo, int_codigo,
                exa_codigo, mco_codigo);
        if (desmembrado) {
          membros = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa_codigo,
                  mco_codigo);
          situacoes_membros.clear();
          for (ExameMaterial f : membros) {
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
    return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
  }

  //carrega o Map do xml (apenas xmls do tipo padrao)
  private static Map<String, Object> getMapDeXML(String xml) {
    Map map = new HashMap<String, Object>();
    if (xml != null) {
      for (String item : StringUtil.getListValores(xml, "item")) {
        String valor = StringUtil.getValor(item, "valor");
        // replaceAll takes a regex, but this pattern has no special characters, so every literal
        // occurrence of "valoraux" in the value becomes "valor".
        valor = valor.replaceAll("valoraux", "valor");
        map.put(StringUtil.getValor(item, "campo"), valor);
      }
    }
    return map;
  }

  public void salvaDados(Statement st, String fil_codigo, String int_codigo,
          String req_codigo, String exa_codigo, String mco_codigo,
          String rec_codigo) throws SQLException {
    salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
            rec_codigo, rec_codigo);
  }

  /**
   * Writes the parent row first and then one row per entry in situacoes_membros. Only the parent
   * takes situacao. The children take only their own stored situations.
   */
  public void salvaDados(Statement st, String fil_codigo, String int_codigo,
          String req_codigo, String exa_codigo, String mco_codigo,
          String rec_codigo, String rec_kodigo) throws SQLException {
    // The current flags must be placed into dados before the map is serialized, or the saved XML
    // would hold the flags from the last load.
    dados.put("flag", StringUtil.tratarEntidadesHTML(StringUtil.getXMLDeList(flags)));
    String ier_xmlvalores = StringUtil.getXMLDeMap(dados);
    BDUtil.setExmXmlValoresESituacao(st, fil_codigo, int_codigo, req_codigo,
            exa_codigo, mco_codigo, rec_codigo, ier_xmlvalores, situacao);
    if (isDesmembrado()) {
      Set<ExameMaterial> keyset = situacoes_membros.keySet();
      // Iterates the situation map rather than membros, so a child written through
      // setSituacaoExameFilho is saved even when it is not in membros.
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
    return desmembrado;
  }

  /**
   * caso seja um exame desmembrado, retorna os exames filhos
   */
  public ExameMaterial[] getExamesFilhos() {
    return membros;
  }

  /**
   * Returns the live map, so changes made through it are included by the next salvaDados.
   */
  public Map<String, Object> getDados() {
    return dados;
  }

  /**
   * insere o mapa na lista de dados existente
   */
  public void putDados(Map<String, Object> novos_dados) {
    // Keys that already exist are overwritten by novos_dados.
    dados.putAll(novos_dados);
  }

  public void clearDados() {
    dados.clear();
  }

  /**
   * retorna o valor do campo informado do exame (ou null se nao existir)
   */
  public Object getValor(String chave) {
    return dados.get(chave);
  }

  /**
   * seta o valor de um campo do exame
   */
  public void setValor(String chave, Object valor) {
    dados.put(chave, valor);
  }

  /**
   * Lista de Strings dos valores das flags do exame
   */
  public void putFlags(List<String> flags) {
    // Appends to the flags already present, keeps duplicates, and ignores a null list.
    if (flags != null) {
      this.flags.addAll(flags);
    }
  }

  /**
   * Returns the live list. Changes made through it are saved under "flag".
   */
  public List<String> getFlags() {
    return flags;
  }

  public Integer getSituacaoExame() {
    return new Integer(situacao);
  }

  public int getValorAlterado() {
    return valorAlterado;
  }

  public String getUsuarioExame() {
    return usuario;
  }

  public void setSituacaoExame(int situacao) {
    this.situacao = situacao;
  }

  /**
   * Returns null when the exam is not desmembrado or the child has no entry. The lookup depends on
   * ExameMaterial's equals and hashCode.
   */
  public Integer getSituacaoExameFilho(ExameMaterial membro) {
    if (isDesmembrado()) {
      return situacoes_membros.get(membro);
    }
    return null;
  }

  /**
   * Ignored unless the exam is desmembrado, so no child situation is kept for an exam that is not
   * split.
   */
  public void setSituacaoExameFilho(ExameMaterial membro, int situacao) {
    if (isDesmembrado()) {
      situacoes_membros.put(membro, new Integer(situacao));
    }
  }

  public Map<ExameMaterial, Integer> getSituacoes_membros() {
    return situacoes_membros;
  }

  /**
   * Builds the field name for a child exam as nome_campo@exa#mco. For example, ("GLI", "SAN",
   * "resultado") gives "resultado@GLI#SAN". A null or empty argument gives null.
   */
  public static String montaCampoExameFilho(String exa_kodigo,
          String mco_kodigo, String nome_campo) {
    if (exa_kodigo == null || mco_kodigo == null || nome_campo == null
            || exa_kodigo.equals("") || mco_kodigo.equals("") || nome_campo.equals("")) {
      return null;
    }
    return new StringBuilder(nome_campo).append("@").append(exa_kodigo).append("#").append(mco_kodigo).toString();
  }
}
