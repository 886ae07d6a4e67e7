/*
 * Adds one boolean option to the base interface configuration and converts it to and from the XML
 * variable list the base class exchanges. On output, a variavel element with nome, valor "1" or
 * "0" and tipo CHECK is appended after the base XML. On input, every variavel element is scanned
 * for this option's name before the whole XML is passed to the base class. getNomeVariavel
 * supplies the option's display label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax400;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{
    private boolean pesquisarRepeticaoAbaProntos;
    /**
     * Key for the option in the XML and in getNomeVariavel; both comparisons ignore case.
     */
    private String PESQUISAR_REPETICAO_ABA_PRONTOS = "pesquisarRepeticaoAbaProntos";

    public String getXmlVariaveis()
    {
        String xmlAnterior = super.getXmlVariaveis();
        try
        {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", PESQUISAR_REPETICAO_ABA_PRONTOS);
            xml.escrever("valor", String.valueOf(getPesquisarRepeticaoAbaProntos() ? "1" : "0"));
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            // The option's element always follows the base variables, so any reader must look it
            // up by name rather than by position.
            return xmlAnterior + xml.getXML();
        }
        catch (XMLStringBuilderException e)
        {
            e.printStackTrace();
            // If building fails, the option is left out, and a later setXmlVariaveis leaves the
            // field at whatever value it already had.
            return xmlAnterior;
        }
    }

    public void setXmlVariaveis(String xml)
    {
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String variavel : variaveis)
        {
            String nome = StringUtil.getValor(variavel, "nome");
            String valor = StringUtil.getValor(variavel, "valor");

            // Any valor other than "1", such as "0" or "true", sets the option to false.
            if (nome.equalsIgnoreCase(PESQUISAR_REPETICAO_ABA_PRONTOS))
                setPesquisarRepeticaoAbaProntos(StringUtil.getValor(variavel, "valor").equalsIgnoreCase("1"));
        }

        // The base class receives the full XML, including this option's element.
        super.setXmlVariaveis(xml);
    }


    public String getNomeVariavel(String variavel)
    {
        if (variavel.equalsIgnoreCase(PESQUISAR_REPETICAO_ABA_PRONTOS))
            return "Pesquisar repetição na aba de prontos";

        return super.getNomeVariavel(variavel);
    }

    public boolean getPesquisarRepeticaoAbaProntos()
    {
        return pesquisarRepeticaoAbaProntos;
    }

    public void setPesquisarRepeticaoAbaProntos(boolean pesquisarRepeticaoAbaProntos)
    {
        this.pesquisarRepeticaoAbaProntos = pesquisarRepeticaoAbaProntos;
    }
}
