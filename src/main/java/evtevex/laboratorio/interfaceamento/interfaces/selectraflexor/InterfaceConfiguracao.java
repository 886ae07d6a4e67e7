/*
 * Keeps one extra boolean setting for the Selectra Flexor port in the same XML variable list the
 * base configuration reads and writes. getXmlVariaveis appends one variavel element after the base
 * ones. setXmlVariaveis picks that element out by name and then lets the base class read the rest.
 * getNomeVariavel supplies its screen label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraflexor;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

/**
 * Adds to the base configuration the choice of filtering the not-sent tab in the database query
 * (exam situation and deleted flags) instead of row by row.
 */
public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * Key under which the flag is saved and found, compared without case; changing its text would
     * leave saved configurations at the default false.
     */
    private static final String FILTAR_NAO_ENVIADOS_VIA_BANCO = "filtarNaoEnviadosViaBanco";
    private boolean filtarNaoEnviadosViaBanco = false;

    @Override
    public String getXmlVariaveis() {
        String xmlBase = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", FILTAR_NAO_ENVIADOS_VIA_BANCO);
            // Saved as "1" or "0" and typed as CHECK.
            xml.escrever("valor", isFiltarNaoEnviadosViaBanco() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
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
            // Only "1" turns the flag on; any other value sets it false.
            if (nome.equalsIgnoreCase(FILTAR_NAO_ENVIADOS_VIA_BANCO)) {
                setFiltarNaoEnviadosViaBanco(valor.equalsIgnoreCase("1"));
            }
        }
        // Runs after the loop with the whole XML, so the base class reads its own variables from
        // the same text.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        // Label for this key; every other key is resolved by the base class.
        if (variavel.equalsIgnoreCase(FILTAR_NAO_ENVIADOS_VIA_BANCO)) {
            return "Filtrar aba não enviados via banco";
        }
        return super.getNomeVariavel(variavel);
    }

    public boolean isFiltarNaoEnviadosViaBanco() {
        return filtarNaoEnviadosViaBanco;
    }

    public void setFiltarNaoEnviadosViaBanco(boolean filtarNaoEnviadosViaBanco) {
        this.filtarNaoEnviadosViaBanco = filtarNaoEnviadosViaBanco;
    }
}
