/*
 * Extends the interface configuration with one check-box variable that controls whether exams on
 * the pending tab are kept from being sent to the equipment. The flag is written as a variavel
 * block after the parent's XML, and it is parsed back from the same string before the parent reads
 * its own entries.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectsr2000i;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

  private static final String NAO_ENVIAR_EXAMES_PENDENTES = "naoEnviarExamesPendentes";

  private boolean naoEnviarExamesPendentes;

  @Override
  public String getXmlVariaveis() {
    String xmlSuper = super.getXmlVariaveis();
    try {
      XMLStringBuilder xml = new XMLStringBuilder();
      xml.abrir("variavel");
        xml.escrever("nome", NAO_ENVIAR_EXAMES_PENDENTES);
        // The flag is written as 1 or 0, and on reading only a 1 (case ignored) gives true.
        xml.escrever("valor", getNaoEnviarExamesPendentes() ? "1" : "0");
        xml.escrever("tipo", CHECK);
      xml.fechar("variavel");
      return xmlSuper+xml.getXML();
    } catch (XMLStringBuilderException e) {
      e.printStackTrace();
      // If the builder fails, the result carries only the parent's variables, so the flag is
      // missing from it.
      return xmlSuper;
    }
  }

  @Override
  public void setXmlVariaveis(final String xml) {
    String variaveis[] = StringUtil.getValores(xml, "variavel");
    for (String s : variaveis) {
      final String nome  = StringUtil.getValor(s, "nome");
      final String valor = StringUtil.getValor(s, "valor");

      // Blocks with other names are skipped, and with no match the flag is not changed.
      if (nome.equalsIgnoreCase(NAO_ENVIAR_EXAMES_PENDENTES)) {
        setNaoEnviarExamesPendentes(valor.equalsIgnoreCase("1"));
      }
    }
    super.setXmlVariaveis(xml);
  }

  @Override
  public String getNomeVariavel(String variavel) {
    if (variavel.equalsIgnoreCase(NAO_ENVIAR_EXAMES_PENDENTES)) {
      return "Não enviar exames para o equipamento da aba pendentes";
    }
    return super.getNomeVariavel(variavel);
  }

  public boolean getNaoEnviarExamesPendentes() {
    return naoEnviarExamesPendentes;
  }

  public void setNaoEnviarExamesPendentes(boolean naoEnviarExamesPendentes) {
    this.naoEnviarExamesPendentes = naoEnviarExamesPendentes;
  }
}
