/*
 * Mutable holder for one integration log entry: codes for filial, log, convenio, requisicao, exam,
 * material and patient, plus the XML, return text, situacao and operation type. Any field may be
 * null. The full constructor takes the operation type as a string and converts it with
 * getTipoOperacao, while setTipoOperacao takes the enum directly.
 */
package evtevex.integracaooperadoras.sistemas.util;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;

public class LogIntegracaoOperadora {

  private Integer codigoFilial = null;
  private Long codigoLog = null;
  private Integer codigoConvenio = null;
  private Integer codigoRequisicao = null;
  private String codigoExame = null;
  private Integer codigoMaterial = null;
  private String xmlLog = null;
  private String codigoPaciente = null;
  private String retorno = null;
  private String situacao = null;

  private AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora tipoOperacao = null;

  /**
   * Leaves every field null; values are filled through the setters.
   */
  public LogIntegracaoOperadora() {


  }

  /**
   * The parameter order differs from the field order: codigoConvenio comes last, and tipoOperacao
   * arrives as a string for conversion.
   */
  public LogIntegracaoOperadora(Integer codigoFilial, Long codigoLog, Integer codigoRequisicao,
                                String codigoPaciente, String codigoExame, Integer codigoMaterial,
                                String tipoOperacao, String xmlLog, String retorno, String situacao, Integer codigoConvenio) {

    this.codigoFilial = codigoFilial;
    this.codigoLog = codigoLog;
    this.codigoRequisicao = codigoRequisicao;
    this.codigoPaciente = codigoPaciente;
    this.codigoExame = codigoExame;
    this.codigoMaterial = codigoMaterial;
    this.tipoOperacao = AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(tipoOperacao);
    this.retorno = retorno;
    this.situacao = situacao;
    this.xmlLog = xmlLog;
    this.codigoConvenio = codigoConvenio;
  }

  public Integer getCodigoFilial() {

    return codigoFilial;
  }

  public Long getCodigoLog() {

    return codigoLog;
  }

  public Integer getCodigoRequisicao() {

    return codigoRequisicao;
  }

  public String getCodigoExame() {

    return codigoExame;
  }

  public Integer getCodigoMaterial() {

    return codigoMaterial;
  }

  public String getXmlLog() {

    return xmlLog;
  }

  public AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora getTipoOperacao() {

    return tipoOperacao;
  }

  public String getCodigoPaciente() {

    return codigoPaciente;
  }

  public void setCodigoPaciente(String codigoPaciente) {

    this.codigoPaciente = codigoPaciente;
  }

  public String getRetorno() {

    return retorno;
  }

  public void setRetorno(String retorno) {

    this.retorno = retorno;
  }

  public String getSituacao() {

    return situacao;
  }

  public void setSituacao(String situacao) {

    this.situacao = situacao;
  }

  public void setCodigoFilial(Integer codigoFilial) {
    this.codigoFilial = codigoFilial;
  }

  public void setCodigoRequisicao(Integer codigoRequisicao) {
    this.codigoRequisicao = codigoRequisicao;
  }

  public void setCodigoExame(String codigoExame) {
    this.codigoExame = codigoExame;
  }

  public void setCodigoMaterial(Integer codigoMaterial) {
    this.codigoMaterial = codigoMaterial;
  }

  public Integer getCodigoConvenio() {
    return codigoConvenio;
  }

  public void setCodigoConvenio(Integer codigoConvenio) {
    this.codigoConvenio = codigoConvenio;
  }

  public void setXmlLog(String xmlLog) {
    this.xmlLog = xmlLog;
  }

  /**
   * Takes a primitive long that is boxed into the field, so this setter cannot reset the code to
   * null, although the constructor accepts a null Long.
   */
  public void setCodigoLog(long codigoLog) {
    this.codigoLog = codigoLog;
  }

  /**
   * Stores the enum directly, skipping the string conversion the full constructor performs.
   */
  public void setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora tipoOperacao) {

    this.tipoOperacao = tipoOperacao;
  }
}
