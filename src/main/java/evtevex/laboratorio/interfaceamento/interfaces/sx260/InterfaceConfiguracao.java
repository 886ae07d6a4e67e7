package evtevex.laboratorio.interfaceamento.interfaces.sx260;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**

     * Formato da data da interface

     */

    private String formatoData = "dd/MM/yyyy";

    /**
     * Key used in the XML and in getNomeVariavel; compared ignoring case.
     */
    private String FORMATO_DATA = "formatoData";

    /**

     * Retorna String formatada em XML contendo as variáveis em EDIT e LISTA

     * e seus respectivos valores de acordo com cada cliente.

     * @return String

     */

    public String getXmlVariaveis() {

        // Appends the date format after the inherited variables; if building fails, only the
        // inherited XML is returned and the format is not saved.
        String xmlAnterior = super.getXmlVariaveis();

        try {

            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");

                xml.escrever("nome", FORMATO_DATA);

                xml.escrever("valor", getFormatoData());

                xml.escrever("tipo", EDIT);

            xml.fechar("variavel");

            return (xmlAnterior + xml.getXML());

        } catch(XMLStringBuilderException e) {

            e.printStackTrace();

        }

        return xmlAnterior;

    }

    /**

     * recebe String formatada em XML, e atualiza os valores de acordo com cada
     cliente.

     * @param xml String

     */

    public void setXmlVariaveis(String xml) {

        // Only formatoData is read here; super then parses the same XML for its own variables.
        String[] variaveis = StringUtil.getValores(xml, "variavel");

        String nome, valor;

        for(String s : variaveis) {

            nome = StringUtil.getValor(s, "nome");

            valor = StringUtil.getValor(s, "valor");

            if(nome.equalsIgnoreCase(FORMATO_DATA))

                setFormatoData(StringUtil.getValor(s, "valor"));

        }

        super.setXmlVariaveis(xml);

    }

    public String getNomeVariavel(String variavel) {

        if(variavel.equalsIgnoreCase(FORMATO_DATA))

            return "Formato Data";

        return super.getNomeVariavel(variavel);

    }

    public String getFormatoData() {

        return formatoData;

    }

    public void setFormatoData(String formatoData) {

        this.formatoData = formatoData;

    }

}
