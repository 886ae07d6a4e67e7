/*
 * Stores one extra setting, the number of samples in the work list, on top of the inherited
 * interface configuration. getXmlVariaveis appends it to the parent's XML as one "variavel"
 * element with name, value and type. setXmlVariaveis reads it back from the same kind of XML and
 * then hands the whole XML to the parent, so both levels read their own variables from one string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uroquick;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao{
    
    /**
     * Key used as the variable name in the XML and as the lookup key; both setXmlVariaveis and
     * getNomeVariavel compare it ignoring case.
     */
    private String QUANTIDADE_AMOSTRAS = "quantidadeAmostras";
    
    /**
     * Raw text of the setting; stays null until it is set from XML or through the setter.
     */
    private String quantidadeAmostras;

    public String[] getConstantes() {
        return new String[] {QUANTIDADE_AMOSTRAS};
    }

    public String getXmlVariaveis() {
        String str = super.getXmlVariaveis();
        // If building the element fails, the stack trace is printed and only the parent's XML is
        // returned, so the setting is left out instead of the call failing.
        try{
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", QUANTIDADE_AMOSTRAS);
            xml.escrever("valor", getQuantidadeAmostras());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            return str + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }
        return str;
    }

    public void setXmlVariaveis(String xml) {
        String [] variaveis = StringUtil.getValores(xml, "variavel");
        // Every matching element calls the setter, so when the key appears more than once the last
        // value wins.
        for(String s : variaveis){
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(QUANTIDADE_AMOSTRAS))
                setQuantidadeAmostras(valor);
        }
        super.setXmlVariaveis(xml);
    }

    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(QUANTIDADE_AMOSTRAS))
            return "Quantidade de amostras na lista de trabalho";
        return super.getNomeVariavel(variavel);
    }

    public String getQuantidadeAmostras() {
        return quantidadeAmostras;
    }

    public void setQuantidadeAmostras(String quantidadeAmostras) {
        this.quantidadeAmostras = quantidadeAmostras;
    }

}
