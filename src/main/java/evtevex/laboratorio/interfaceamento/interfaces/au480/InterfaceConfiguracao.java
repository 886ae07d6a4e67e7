/*
 * Extends the AU400 configuration with two editable settings, the result and flag character
 * counts, both kept as strings. getXmlVariaveis appends one variavel element per setting after the
 * parent's XML. setXmlVariaveis reads them back by name before handing the same XML to the parent,
 * and getNomeVariavel supplies their screen labels.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au480;

import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.au400.InterfaceConfiguracao
{
   
  private final String RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO = "receberResultadosRepetidosPeloEquipamento";
  private final String QUANTIDADE_CARACTERES_RESULTADO="quantidadeDeCaracteresResultado";
  private final String QUANTIDADE_CARACTERES_FLAGS="quantidadeDeCaracteresFlags";

  /**
   * Both fields stay empty until set through setXmlVariaveis or a setter; no numeric check is
   * made, so any text is stored as given.
   */
  private String tamanhoDigitosResultado="";
  private String tamanhoDigitosFlag="";

  public InterfaceConfiguracao(){super();}


  @Override
  public String getXmlVariaveis()
  {
    String base = super.getXmlVariaveis();
    try
    {
      XMLStringBuilder xml = new XMLStringBuilder();
      xml.abrir("variavel");
        xml.escrever("nome", QUANTIDADE_CARACTERES_RESULTADO);
        xml.escrever("valor", getTamanhoDigitosResultado());
        xml.escrever("tipo", EDIT);
      xml.fechar("variavel");

      xml.abrir("variavel");
        xml.escrever("nome", QUANTIDADE_CARACTERES_FLAGS);
        xml.escrever("valor", getTamanhoDigitosFlag());
        xml.escrever("tipo", EDIT);
      xml.fechar("variavel");

      return base + xml.getXML();
    }
    catch (XMLStringBuilderException e)
    {
      // If building fails, only the parent's XML is returned, so neither character-count setting
      // appears in that output.
      e.printStackTrace();
      return base;
    }
  }

  @Override
  public void setXmlVariaveis(String xml)
  {
    String variaveis[] = StringUtil.getValores(xml, "variavel");
    // Names are matched case-insensitively; variables that are not recognised are skipped here.
    for (int i = 0; i < variaveis.length; i++)
    {
      String nome = StringUtil.getValor(variaveis[i], "nome");
      String valor = StringUtil.getValor(variaveis[i], "valor");
      if (nome.equalsIgnoreCase(QUANTIDADE_CARACTERES_RESULTADO))
        setTamanhoDigitosResultado(StringUtil.getValor(variaveis[i], "valor"));
      else if (nome.equalsIgnoreCase(QUANTIDADE_CARACTERES_FLAGS))
        setTamanhoDigitosFlag(StringUtil.getValor(variaveis[i], "valor"));
    }
    // The full text, including these two entries, is passed on so the parent reads its own
    // variables from the same XML.
    super.setXmlVariaveis(xml);
  }

  @Override
  public String getNomeVariavel(String variavel)
  {
    // Labels for the two local settings; any other name falls through to the parent.
    if (variavel.equalsIgnoreCase(QUANTIDADE_CARACTERES_RESULTADO))
      return "Quantidade de dígitos do resultado (6/9)";
    else if (variavel.equalsIgnoreCase(QUANTIDADE_CARACTERES_FLAGS))
      return "Quantidade de dígitos das flags (2/8)";
    return super.getNomeVariavel(variavel);
  }

    public String getTamanhoDigitosResultado()
    {
        return tamanhoDigitosResultado;
    }

    public void setTamanhoDigitosResultado(String tamanhoDigitosResultado)
    {
        this.tamanhoDigitosResultado = tamanhoDigitosResultado;
    }

    public String getTamanhoDigitosFlag()
    {
        return tamanhoDigitosFlag;
    }

    public void setTamanhoDigitosFlag(String tamanhoDigitosFlag)
    {
        this.tamanhoDigitosFlag = tamanhoDigitosFlag;
    }
}
