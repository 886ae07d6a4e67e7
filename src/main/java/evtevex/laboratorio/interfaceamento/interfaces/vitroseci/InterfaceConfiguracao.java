/*
 * Extends the base interfacing configuration with one more editable variable, the dilution mode.
 * getXmlVariaveis appends it to the variables XML as an extra "variavel" element, and
 * setXmlVariaveis reads it back before handing the whole XML to the superclass. getNomeVariavel
 * supplies its display label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitroseci;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * Key stored in the "nome" tag; reading and getNomeVariavel both compare it ignoring case.
     */
    private String MODO_DE_DILUICAO = "modoDeDiluicao";
    private String modoDeDiluicao;

    @Override
    public String getXmlVariaveis() {
        String xmlBase = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", MODO_DE_DILUICAO);
            xml.escrever("valor", getModoDeDiluicao());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            // The dilution entry is placed after the base entries; if the builder throws, only the
            // base XML is returned and the dilution mode is lost from the output.
            return xmlBase + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
            return xmlBase;
        }
    }

    @Override
    public void setXmlVariaveis(String xml) {
        String[] variaveis = StringUtil.getValores(xml, "variavel");

        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            // Only a matching element changes the field, so with no match the previous value
            // stays; with several matches the last one wins.
            if (nome.equalsIgnoreCase(MODO_DE_DILUICAO)) {
                setModoDeDiluicao(StringUtil.getValor(s, "valor"));
            }
        }
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(MODO_DE_DILUICAO)) {
            return "Modo de Diluição";
        }
        return super.getNomeVariavel(variavel);
    }

    public String getModoDeDiluicao() {
        return modoDeDiluicao;
    }

    public void setModoDeDiluicao(String modoDeDiluicao) {
        this.modoDeDiluicao = modoDeDiluicao;
    }
}
