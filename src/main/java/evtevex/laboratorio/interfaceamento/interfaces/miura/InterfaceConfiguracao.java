/*
 * Holds the interface's port settings. It adds two editable variables to the base configuration:
 * the delay between curve tubes in seconds, and the auto-send interval in milliseconds.
 * getXmlVariaveis writes them as "variavel" blocks under the same names that setXmlVariaveis
 * matches when reading back. All other variables go to the superclass.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
  private static final String TEMPO_DE_ENVIO_PARA_CURVAS = "tempoDeEnvioParaCurvas";
  private static final String TEMPO_DE_AUTOENVIO = "tempoDeAutoEnvio";
  /**
   * This default matches the 2-second fallback in AbaNaoEnviados.
   */
  private String tempoDeEnvioParaCurvas = "2";
  /**
   * Stays 0 until a numeric value is read.
   */
  private long tempoDeAutoEnvio;

  @Override
  public String getXmlVariaveis() {
    String xmlBase = super.getXmlVariaveis();
    try {
      XMLStringBuilder xml = new XMLStringBuilder();
      xml.abrir("variavel");
      xml.escrever("nome", TEMPO_DE_ENVIO_PARA_CURVAS);
      xml.escrever("valor", getTempoDeEnvioParaCurvas());
      xml.escrever("tipo", EDIT);
      xml.fechar("variavel");
      xml.abrir("variavel");
      xml.escrever("nome", TEMPO_DE_AUTOENVIO);
      xml.escrever("valor", getTempoDeAutoEnvio().toString());
      xml.escrever("tipo", EDIT);
      xml.fechar("variavel");
      // The two blocks are appended after the base XML. If the builder throws, only the base XML
      // is returned.
      return xmlBase + xml.getXML();
    } catch (XMLStringBuilderException e) {
      e.printStackTrace();
    }
    return xmlBase;
  }

  @Override
  public void setXmlVariaveis(String xml) {
    String[] variaveis = StringUtil.getValores(xml, "variavel");
    for (String s : variaveis) {
      String nome = StringUtil.getValor(s, "nome");
      String valor = StringUtil.getValor(s, "valor");
      // Names match ignoring case, and the value is stored as raw text. Numeric checking is left
      // to the caller.
      if (nome.equalsIgnoreCase(TEMPO_DE_ENVIO_PARA_CURVAS)) {
        setTempoDeEnvioParaCurvas(StringUtil.getValor(s, "valor"));
      }
      if (nome.equalsIgnoreCase(TEMPO_DE_AUTOENVIO)) {
        // A non-numeric value keeps the previous interval instead of failing the parse.
        if(Funcoes.isNumeric(StringUtil.getValor(s, "valor"))){
          tempoDeAutoEnvio = Long.parseLong(StringUtil.getValor(s, "valor"));
        }
        setTempoDeAutoEnvio(tempoDeAutoEnvio);
      }
    }
    // The whole XML is also passed to the superclass, which reads its own variables from it.
    super.setXmlVariaveis(xml);
  }

  @Override
  public String getNomeVariavel(String variavel) {
    if (variavel.equalsIgnoreCase(TEMPO_DE_ENVIO_PARA_CURVAS))
      return "Tempo de envio entre cada exames de curva";
    if (variavel.equalsIgnoreCase(TEMPO_DE_AUTOENVIO))
      return "Tempo de Auto Envio (Milissegundos)";
    return super.getNomeVariavel(variavel);
  }

  public String getTempoDeEnvioParaCurvas() {
    return tempoDeEnvioParaCurvas;
  }

  public void setTempoDeEnvioParaCurvas(String tempoDeEnvioParaCurvas) {
    this.tempoDeEnvioParaCurvas = tempoDeEnvioParaCurvas;
  }

  /**
   * Returns a boxed Long so getXmlVariaveis can call toString on it.
   */
  public Long getTempoDeAutoEnvio() {
    return tempoDeAutoEnvio;
  }

  public void setTempoDeAutoEnvio(long tempoDeAutoEnvio) {
    this.tempoDeAutoEnvio = tempoDeAutoEnvio;
  }
}
