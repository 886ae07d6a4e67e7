/*
 * Holds one external lab exam, its result fields and the Evtevex exam, material and external lab
 * codes it maps to, and moves it between XML text and the examesmatrix table. parseXml fills the
 * fields from XML and picks the layout by whether the mnemonicoExame tag name appears; the
 * constructors taking XML or a ResultSet both go through it. getXml builds XML back from the
 * fields, and atualizaXml writes either that or the stored XML into mar_xml and keeps what it
 * wrote. getExamesImportados reads the mar_xml rows back and restores the numeric code from its
 * own column. equals and hashCode key instances by codigoExame, falling back to mnemonicoExame,
 * and that key decides which rows getExames merges in its HashSet.
 */
package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Exam of the Maricondi lab, with its link to the Evtevex exam, material and external lab codes. The
 * XML comes in two layouts. In one, a mnemonicoExame tag is present and codigoExame is paired with
 * mar_codexamenumerico. In the other, codigoExame is the only code.
 */
public class ExameMaricondi {

  /**
   * Root tag that getXml opens and that isXmlValido looks inside.
   */
  private static final String TAG_PROTOCOLO = "maricondi";

  private static final String TAG_CODIGO_EXAME = "codigoExame";

  private static final String TAG_DESCRICAO_EXAME = "descricaoExame";

  private static final String TAG_MNEMONICO_EXAME = "mnemonicoExame";

  private static final String TAG_MATERIAL = "material";

  private static final String TAG_DESCRICAO_MATERIAL = "descricaoMaterial";

  private static final String TAG_TUBO = "tubo";

  private static final String TAG_GRUPO_EXAME = "grupoExame";

  /**
   * Wraps the XML of every field in getXml; parseXml finds the fields by their campo tags alone.
   */
  private static final String TAG_CAMPOS = "camposExame";

  private String descricaoExame;

  private String mnemonicoExame;

  private String codigoExame;

  private String material;

  private String descricaoMaterial;

  private String tubo;

  private String grupoExame;

  /**
   * parseXml replaces this with a new list on every read, so fields added earlier through addCampo
   * or setCampos are dropped when XML is parsed again.
   */
  private List<CampoMaricondi> campos;

  /**
   * Filled only from the exa_codigo column by the ResultSet constructor or by its setter; parseXml
   * never changes this or the other two Evtevex codes.
   */
  private String exameEvtevex;

  private String materialEvtevex;

  private String laboratorioExternoEvtevex;

  /**
   * Last XML read by parseXml or written by atualizaXml; atualizaXml writes this text when it is
   * not empty instead of rebuilding it with getXml.
   */
  private String xmlExame;

  public ExameMaricondi() {
    this.campos = new ArrayList<CampoMaricondi>();
  }

  public ExameMaricondi(String mnemonicoExame, String descricaoExame, String material) {
    this.mnemonicoExame = mnemonicoExame;
    this.descricaoExame = descricaoExame;
    this.material = material;
    this.campos = new ArrayList<CampoMaricondi>();
  }

  public ExameMaricondi(String codigoExame, String descricaoExame, String mnemonicoExame,
      String material, String descricaoMaterial, String tubo, String grupoExame) {
    this.codigoExame = codigoExame;
    this.descricaoExame = descricaoExame;
    this.mnemonicoExame = mnemonicoExame;
    this.material = material;
    this.descricaoMaterial = descricaoMaterial;
    this.tubo = tubo;
    this.grupoExame = grupoExame;
    this.campos = new ArrayList<CampoMaricondi>();
  }

  /**
   * Every field, the field list included, comes from parseXml, which changes nothing when xml is
   * null.
   */
  public ExameMaricondi(String xml) {
    parseXml(xml);
  }

  public String getDescricaoExame() {
    return descricaoExame;
  }

  public void setDescricaoExame(String descricaoExame) {
    this.descricaoExame = descricaoExame;
  }

  public String getMnemonicoExame() {
    return mnemonicoExame;
  }

  public void setMnemonicoExame(String mnemonicoExame) {
    this.mnemonicoExame = mnemonicoExame;
  }

  public String getCodigoExame() {
    return codigoExame;
  }

  public void setCodigoExame(String codigoExame) {
    this.codigoExame = codigoExame;
  }

  public String getExameEvtevex() {
    return exameEvtevex;
  }

  public void setExameEvtevex(String exameEvtevex) {
    this.exameEvtevex = exameEvtevex;
  }

  public String getMaterialEvtevex() {
    return materialEvtevex;
  }

  public void setMaterialEvtevex(String materialEvtevex) {
    this.materialEvtevex = materialEvtevex;
  }

  public String getMaterial() {
    return material;
  }

  public void setMaterial(String material) {
    this.material = material;
  }

  /**
   * Read-only view; changes go through addCampo, limparCampos or setCampos.
   */
  public List<CampoMaricondi> getCampos() {
    return Collections.unmodifiableList(campos);
  }

  public void limparCampos() {
    campos.clear();
  }

  public void addCampo(CampoMaricondi campo) {
    campos.add(campo);
  }

  public String getLaboratorioExternoEvtevex() {
    return laboratorioExternoEvtevex;
  }

  public void setLaboratorioExternoEvtevex(String laboratorioExternoEvtevex) {
    this.laboratorioExternoEvtevex = laboratorioExternoEvtevex;
  }

  public String getTubo() {
    return tubo;
  }

  public void setTubo(String tubo) {
    this.tubo = tubo;
  }

  /**
   * Keeps the caller's list object itself, so the caller's later changes to it show in getCampos.
   */
  public void setCampos(List<CampoMaricondi> campos) {
    this.campos = campos;
  }

  public String getDescricaoMaterial() {
    return descricaoMaterial;
  }

  public void setDescricaoMaterial(String descricaoMaterial) {
    this.descricaoMaterial = descricaoMaterial;
  }

  public String getGrupoExame() {
    return grupoExame;
  }

  public void setGrupoExame(String grupoExame) {
    this.grupoExame = grupoExame;
  }

  /**
   * 
   * @return String XML Configurado
   */
  public String getXMLConfiguradoExame() {
    return xmlExame;
  }

  public void setXMLConfiguradoExame(String xmlExame) {
    this.xmlExame = xmlExame;
  }

  /**
   * Monta o XML do exame.
   * 
   * +TAG-MARICONDI +TAG-CODIGO-EXAME (mnemonico) +TAG-DESCRICAO-EXAME
   * +TAG-MATERIAL +TAG-CAMPOS (CampoMaricondi ...)
   * 
   * @return String
   */
  public String getXml() {
    // The mnemonic, not codigoExame, goes under the codigoExame tag and no mnemonicoExame tag is
    // written, so parseXml reads this output with the second layout and puts the mnemonic into
    // codigoExame; descricaoMaterial, tubo and grupoExame are not written.
    XMLStringBuilder xml = new XMLStringBuilder();

    try {
      xml.abrir(TAG_PROTOCOLO);
      xml.escrever(TAG_CODIGO_EXAME, getMnemonicoExame());
      xml.escrever(TAG_DESCRICAO_EXAME, getDescricaoExame());
      xml.escrever(TAG_MATERIAL, getMaterial());
      xml.abrir(TAG_CAMPOS);
      for (CampoMaricondi campo : campos) {
        campo.escreverXml(xml);
      }
      xml.fechar(TAG_CAMPOS);
      xml.fechar(TAG_PROTOCOLO);
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ExameMaricondi");
    }

    return xml.getXML();
  }

  /**
   * 
   * @param xml : String
   * @return : Boolean
   */
  public static boolean isXmlValido(String xml) {
    // Passes only XML whose maricondi content holds a non-blank mnemonicoExame, that is the first
    // layout; getXml itself writes no mnemonicoExame tag.
    String valorMaricondi = StringUtil.getValor(xml, TAG_PROTOCOLO);
    if (valorMaricondi != null && valorMaricondi.trim().length() > 0) {
      String valorExame = StringUtil.getValor(valorMaricondi, TAG_MNEMONICO_EXAME);
      if (valorExame != null && valorExame.trim().length() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Metodo responsável por atualizar a coluna MAR_XML da tabela examesmatrix.
   *
   * @param codigoLabExterno
   *          : laboratorio externo utilizado na importação.
   */
  public String atualizaXml(String codigoLabExterno) {
    String xml = "";
    Statement st = Conexao.getStatement();
    String SQL = "";
    if (st != null) {
      try {

        // A stored XML, such as one read by parseXml, is preferred, so tags that getXml does not
        // write are kept in the column.
        if (Funcoes.textoVazio(getXMLConfiguradoExame())) {
          xml = getXml();
        } else {
          xml = getXMLConfiguradoExame();
        }

        StringBuilder bui = new StringBuilder();

        bui.append("update examesmatrix \n");
        bui.append(" set mar_xml = '").append(StringUtil.textoDB(xml)).append("' ");
        bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" \n");
        bui.append(" and  lae_codigo = ").append(codigoLabExterno).append(" \n");
        // The row key follows the layout: with a mnemonic, mar_codexame holds the mnemonic and
        // mar_codexamenumerico holds the code; without one, mar_codexame holds the code alone.
        if (getMnemonicoExame() != null) {
          bui.append(" and  mar_codexame = '").append(StringUtil.textoDB(getMnemonicoExame())).append("' ");
          bui.append(" and  mar_codexamenumerico = '").append(StringUtil.textoDB(getCodigoExame())).append("' ");
        } else {
          bui.append(" and  mar_codexame = '").append(StringUtil.textoDB(getCodigoExame())).append("' ");
        }

        Conexao.executeUpdate(Variaveis.filialPadrao, st, SQL = bui.toString());
        // Kept only after executeUpdate returns without an SQLException, so the next call writes
        // exactly this text again.
        setXMLConfiguradoExame(xml);
      } catch (SQLException e) {
        ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());

      }
    }
    // Empty string when no Statement is available; after an SQLException it is the XML that was
    // meant to be written.
    return xml;
  }

  /**
   * Metodo responsável por criar um set de ExameMaricondi com base no ResultSet
   * passado por parametro.
   *
   * @throws SQLException
   */
  public static Set<ExameMaricondi> getExames(ResultSet res) throws SQLException {
    // Each row becomes an exam through the ResultSet constructor, and rows whose exams are equal
    // under equals collapse into one entry, so the set can hold fewer exams than there are rows.
    // An empty ResultSet gives an empty set.
    Funcoes.validarNaoNull(res, "res");
    HashSet<ExameMaricondi> list = new HashSet<ExameMaricondi>();
    if (res.first() == true) {
      do {
        list.add(new ExameMaricondi(res));
      } while (res.next() == true);
    }

    return list;
  }

  /**
   * Lista os exames importados do laboratorio externo, lidos da coluna mar_xml
   * da tabela examesmatrix.
   *
   * @param codigoLabExterno
   * @return List<ExameMaricondi>
   */
  public static List<ExameMaricondi> getExamesImportados(String codigoLabExterno) {
    List<ExameMaricondi> exames = new ArrayList<>();

    Statement st = Conexao.getStatement();
    String SQL = "";
    if (st != null) {
      try {
        StringBuilder bui = new StringBuilder();

        bui.append(" select * \n");
        bui.append("   from examesmatrix \n");
        bui.append("  where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
        bui.append("        lae_codigo = ").append(codigoLabExterno).append(" \n");
        // The list comes back in mar_codexamenumerico order.
        bui.append("  order by mar_codexamenumerico ");

        ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());

        while (res.next()) {
          // For the first layout the numeric code is taken from mar_codexamenumerico and replaces
          // the codigoExame read from the XML; otherwise codigoExame stays as read from the XML.
          ExameMaricondi exa = new ExameMaricondi(res.getString("mar_xml"));
          if (exa.getMnemonicoExame() != null) {
            exa.setCodigoExame(res.getString("mar_codexamenumerico"));
          }
          exames.add(exa);
        }

      } catch (SQLException e) {
        ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
      }
    }

    return exames;
  }

  /**
   * Reads the Evtevex codes from the row the cursor is on and the exam from ele_xmllabexterno, not
   * from mar_xml; the caller moves the cursor.
   */
  public ExameMaricondi(ResultSet res) throws SQLException {
    Funcoes.validarNaoNull(res, "res");
    this.exameEvtevex = res.getString("exa_codigo");
    this.materialEvtevex = res.getString("mco_codigo");
    this.laboratorioExternoEvtevex = res.getString("lae_codigo");
    parseXml(res.getString("ele_xmllabexterno"));
  }

  public void parseXml(String xml) {
    if (xml != null) {
      this.descricaoExame = StringUtil.getValor(xml, TAG_DESCRICAO_EXAME);
      // The tag name is searched for as plain text anywhere in xml.
      if (xml.contains(TAG_MNEMONICO_EXAME)) {
        this.codigoExame = StringUtil.getValor(xml, TAG_CODIGO_EXAME);
        this.mnemonicoExame = StringUtil.getValor(xml, TAG_MNEMONICO_EXAME);
        this.descricaoMaterial = StringUtil.getValor(xml, TAG_DESCRICAO_MATERIAL);
        this.tubo = StringUtil.getValor(xml, TAG_TUBO);
        this.grupoExame = StringUtil.getValor(xml, TAG_GRUPO_EXAME);
      } else {
        this.codigoExame = StringUtil.getValor(xml, TAG_CODIGO_EXAME);
      }
      // material is read in both layouts.
      this.material = StringUtil.getValor(xml, TAG_MATERIAL);
      this.campos = new ArrayList<CampoMaricondi>();

      // Keeps the raw text, so atualizaXml writes it back unchanged instead of calling getXml.
      xmlExame = xml;

      // Each campo element becomes one CampoMaricondi whose code comes from its parametro tag.
      for (String camposXML : StringUtil.getValores(xml, "campo")) {
        CampoMaricondi campo = new CampoMaricondi();
        campo.setCodigo(StringUtil.getValor(camposXML, "parametro"));
        campo.setComentario(StringUtil.getValor(camposXML, "comentario"));
        campo.setValidade(StringUtil.getValor(camposXML, "validade"));
        campo.setVersao(StringUtil.getValor(camposXML, "versao"));
        addCampo(campo);
      }
    }
  }

  /**
   * Metodo para criar instâncias da classe por meio de uma string xml.
   *
   * @param xml
   */
  public static ExameMaricondi novaInstancia(String xml) {
    // Unlike the String constructor, this rejects null and starts from the empty field list set by
    // the no-argument constructor.
    Funcoes.validarNaoNull(xml, "xml");
    ExameMaricondi exa = new ExameMaricondi();
    exa.parseXml(xml);
    return exa;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ExameMaricondi)) {
      return false;
    }

    ExameMaricondi e = (ExameMaricondi)o;

    // Two exams that both have a code match on the code alone, two with no code match on the
    // mnemonic, and one with a code never matches one without. Example: codes "12" and "12" are
    // equal whatever their mnemonics.
    return e.codigoExame != null && this.codigoExame != null && e.codigoExame.equals(this.codigoExame)
        || e.codigoExame == null && this.codigoExame == null && e.mnemonicoExame.equals(this.mnemonicoExame);
  }

  @Override
  public int hashCode() {
    // Follows the same key as equals; Objects.hashCode gives 0 for a null mnemonic.
    return codigoExame != null ? codigoExame.hashCode() : Objects.hashCode(mnemonicoExame);
  }
}
