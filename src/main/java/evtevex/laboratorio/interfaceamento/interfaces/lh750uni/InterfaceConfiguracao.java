/*
 * Extends the STKS configuration with one editable variable, the flag start position, stored as
 * text. getXmlVariaveis appends it as a variavel element after the parent's XML. setXmlVariaveis
 * reads it back, then passes the whole XML to the parent. The lh750 listener reads this value when
 * it is built.
 */
package evtevex.laboratorio.interfaceamento.interfaces.lh750uni;

import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends evtevex.laboratorio.interfaceamento.interfaces.stks.InterfaceConfiguracao {

    private static final String GRUPO_INICIAL_FLAGS = "grupoInicialFlags";

    /**
     * Defaults to 6, the same as the listener's fallback; the listener uses the value only when it
     * is numeric.
     */
    private String grupoInicialFlags = "6";

    @Override
    public String getXmlVariaveis() {
        String str = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", GRUPO_INICIAL_FLAGS);
            xml.escrever("valor", getGrupoInicialFlags());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            return str + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void setXmlVariaveis(String xml) {
        // Each variavel element is matched by name, ignoring case; if the name repeats, the last
        // value wins.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        String s;


        for (int i = 0; i < variaveis.length; i++) {
            s = variaveis[i];

            String nome = StringUtil.getValor(s, "nome");
            StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(GRUPO_INICIAL_FLAGS)) {
                this.setGrupoInicialFlags(StringUtil.getValor(s, "valor"));
            }
        }
        // The parent still receives the full XML, including this variable.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(GRUPO_INICIAL_FLAGS)) {
            return "Posição inicial das flags no aparelho";
        }
        return super.getNomeVariavel(variavel);
    }

    public String getGrupoInicialFlags() {
        return grupoInicialFlags;
    }

    public void setGrupoInicialFlags(String grupoInicialFlags) {
        this.grupoInicialFlags = grupoInicialFlags;
    }
}
