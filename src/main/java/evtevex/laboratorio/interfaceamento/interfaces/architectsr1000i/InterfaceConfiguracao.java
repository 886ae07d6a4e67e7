/*
 * Adds one check-box setting to the inherited configuration as an extra variavel block: a flag
 * that keeps pending-tab exams from being sent to the equipment. getXmlVariaveis appends it after
 * the parent's XML, and setXmlVariaveis reads it back before passing the same XML to the parent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

  private String NAO_ENVIAR_EXAMES_PENDENTES = "naoEnviarExamesPendentes";

  private boolean naoEnviarExamesPendentes;

  @Override
  public String getXmlVariaveis() {
    String xmlSuper = super.getXmlVariaveis();
    try {
      XMLStringBuilder xml = new XMLStringBuilder();
      xml.abrir("variavel");
        xml.escrever("nome", NAO_ENVIAR_EXAMES_PENDENTES);
        // True is written as 1 and false as 0, and setXmlVariaveis turns only a 1 back into true.
        xml.escrever("valor", getNaoEnviarExamesPendentes() ? "1" : "0");
        xml.escrever("tipo", CHECK);
      xml.fechar("variavel");
      return xmlSuper+xml.getXML();
    } catch (XMLStringBuilderException e) {
      // If the builder fails, the flag is left out and only the parent's variables are returned.
      e.printStackTrace();
      return xmlSuper;
    }
  }

  @Override
  public void setXmlVariaveis(final String xml) {
    String variaveis[] = StringUtil.getValores(xml, "variavel");
    for (String s : variaveis) {
      final String nome  = StringUtil.getValor(s, "nome");
      final String valor = StringUtil.getValor(s, "valor");

      // Names match ignoring case, and if no block carries this name the flag keeps its current
      // value.
      if (nome.equalsIgnoreCase(NAO_ENVIAR_EXAMES_PENDENTES)) {
        setNaoEnviarExamesPendentes(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
      }
    }
    super.setXmlVariaveis(xml);
  }

  @Override
  public String getNomeVariavel(String variavel) {
    if (variavel.equalsIgnoreCase(NAO_ENVIAR_EXAMES_PENDENTES))
      return "Não enviar exames para o equipamento da aba pendentes";
    else
      return super.getNomeVariavel(variavel);
  }

  public boolean getNaoEnviarExamesPendentes() {
    return naoEnviarExamesPendentes;
  }

  public void setNaoEnviarExamesPendentes(boolean naoEnviarExamesPendentes) {
    this.naoEnviarExamesPendentes = naoEnviarExamesPendentes;
  }
}
