/*
 * Mutable holder for one Maricondi parameter whose escreverXml appends a campo element with four
 * child tags to a caller-supplied XMLStringBuilder; fields never set are passed to escrever as
 * null.
 */
package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

/**
 * Um parâmetro de um exame do Lab. Maricondi, gravado no XML do relacionamento como
 * campo/parametro/comentario/versao/validade.
 */
public class CampoMaricondi {

  /**
   * Changing any of these tag names changes the XML written, and a reader expecting the old name
   * would no longer find the value.
   */
  public static final String TAG_CAMPO = "campo";

  public static final String TAG_PARAMETRO = "parametro";

  public static final String TAG_COMENTARIO = "comentario";

  public static final String TAG_VERSAO = "versao";

  public static final String TAG_VALIDADE = "validade";

  /**
   * Written under TAG_PARAMETRO, not under a tag named codigo.
   */
  private String codigo;

  private String comentario;

  private String versao;

  private String validade;

  public String getCodigo() {
    return codigo;
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  public String getComentario() {
    return comentario;
  }

  public void setComentario(String comentario) {
    this.comentario = comentario;
  }

  public String getVersao() {
    return versao;
  }

  public void setVersao(String versao) {
    this.versao = versao;
  }

  public String getValidade() {
    return validade;
  }

  public void setValidade(String validade) {
    this.validade = validade;
  }

  /**
   * O código vai na tag parametro, lida de volta por ExameMaricondi.
   */
  public void escreverXml(XMLStringBuilder xml) throws XMLStringBuilderException {
    // Children go in the order parametro, comentario, versao, validade; abrir and fechar must stay
    // paired so the campo element closes around them.
    xml.abrir(TAG_CAMPO);
    xml.escrever(TAG_PARAMETRO, codigo);
    xml.escrever(TAG_COMENTARIO, comentario);
    xml.escrever(TAG_VERSAO, versao);
    xml.escrever(TAG_VALIDADE, validade);
    xml.fechar(TAG_CAMPO);
  }
}
