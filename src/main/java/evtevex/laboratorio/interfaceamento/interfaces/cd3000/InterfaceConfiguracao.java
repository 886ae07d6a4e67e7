/*
 * Adds one boolean setting, the unidirectional mode flag, to the inherited configuration.
 * getXmlVariaveis writes it as a "variavel" element with nome, valor "1" or "0" and tipo CHECK,
 * appended after the base variables. setXmlVariaveis reads it back from the same element list and
 * then passes the whole XML on to the superclass. getNomeVariavel maps the key to its display
 * label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3000;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    private boolean modoUniderecional = false;
    
    /**
     * Key matched case-insensitively when reading XML and when looking up the label.
     */
    private String MODO_UNIDIRECIONAL = "modoUnidirecional";

    @Override
    public String getXmlVariaveis() {
        String variaveisBase = super.getXmlVariaveis();

        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", MODO_UNIDIRECIONAL);
            xml.escrever("valor", this.getModoUnidirecional() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            return variaveisBase + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }


        // When the builder throws, the trace is printed and only the base variables are returned,
        // so the flag is absent from the saved XML.
        return variaveisBase;
    }

    @Override
    public void setXmlVariaveis(String xml) {
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            if (nome.equalsIgnoreCase(MODO_UNIDIRECIONAL)) {
                // Any valor other than "1" (case ignored) sets the flag to false; if no entry
                // matches, the current value stays.
                this.setModoUniderecional((StringUtil.getValor(s, "valor")).equalsIgnoreCase("1"));
            }
        }
        // The superclass receives the full XML, including this entry.
        super.setXmlVariaveis(xml);

    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(MODO_UNIDIRECIONAL)) {
            return "Modo Unidirecional";
        } else {
            return super.getNomeVariavel(variavel);
        }
    }

    public boolean getModoUnidirecional() {
        return modoUniderecional;
    }

    public void setModoUniderecional(boolean modoUniderecional) {
        this.modoUniderecional = modoUniderecional;
    }
}
