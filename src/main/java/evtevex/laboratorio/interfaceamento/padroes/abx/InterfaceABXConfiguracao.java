/*
 * Adds three editable settings to the base interfacing configuration and carries them to and from
 * XML text alongside the inherited variables. The settings are a custom analysis type and a chart
 * height and width, with height and width defaulting to "128". getXmlVariaveis appends one
 * "variavel" element per setting after the base XML. setXmlVariaveis reads those elements back by
 * name and then hands the same XML to the base class. getNomeVariavel supplies each setting's
 * display label.
 */
package evtevex.laboratorio.interfaceamento.padroes.abx;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceABXConfiguracao extends InterfaceamentoConfiguracao {
    private final String CUSTOM_ANLYSIS_TYPE = "customAnlysisType";
    private final String ALTURA_GRAFICO = "alturaGrafico";
    private final String LARGURA_GRAFICO = "larguraGrafico";

    private String customAnlysisType;
    /**
     * Height and width are kept as text because they are written to and read from the XML without
     * conversion.
     */
    private String alturaGrafico = "128";
    private String larguraGrafico = "128";

    /**
     * Returns a new two-element array whose entries are both null.
     */
    public String[] getConstantes() {
        return new String[2];
    }

    public String getXmlVariaveis() {
        // The base XML comes first, so the three settings follow the inherited ones. If building
        // the extra part throws, the stack trace is printed and only the base XML is returned, so
        // these settings are missing from that output.
        String variaveisBase = super.getXmlVariaveis();

        try {
            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");
            xml.escrever("nome", CUSTOM_ANLYSIS_TYPE);
            xml.escrever("valor", getCustomAnlysisType());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", ALTURA_GRAFICO);
            xml.escrever("valor", getAlturaGrafico());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", LARGURA_GRAFICO);
            xml.escrever("valor", getLarguraGrafico());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            return variaveisBase + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }

        return variaveisBase;
    }

    public void setXmlVariaveis(String xml) {
        // Each "variavel" element is matched case-insensitively by its "nome". Names that belong
        // to no setting here are skipped, because the base class receives the whole XML afterwards
        // and reads its own.
        String vars[] = StringUtil.getValores(xml, "variavel");
        for (String s : vars) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(CUSTOM_ANLYSIS_TYPE)) {
                setCustomAnlysisType(valor);
            } else if (nome.equalsIgnoreCase(ALTURA_GRAFICO)) {
                setAlturaGrafico(StringUtil.getValor(s, "valor"));
            } else if (nome.equalsIgnoreCase(LARGURA_GRAFICO)) {
                setLarguraGrafico(StringUtil.getValor(s, "valor"));
            }
        }
        super.setXmlVariaveis(xml);
    }

    /**
     * Names that are not one of this class's three settings fall through to the base class label.
     */
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(CUSTOM_ANLYSIS_TYPE)) {
            return "Custom Anlysis Type";
        } else if (variavel.equalsIgnoreCase(ALTURA_GRAFICO)) {
            return "Altura do gráfico do Histrograma";
        } else if (variavel.equalsIgnoreCase(LARGURA_GRAFICO)) {
            return "Largura do gráfico do Histrograma";
        } else {
            return super.getNomeVariavel(variavel);
        }
    }

    public String getCustomAnlysisType() {
        return customAnlysisType;
    }

    public void setCustomAnlysisType(String customAnlysisType) {
        this.customAnlysisType = customAnlysisType;
    }

    public String getAlturaGrafico() {
        return alturaGrafico;
    }

    public void setAlturaGrafico(String alturaGrafico) {
        this.alturaGrafico = alturaGrafico;
    }

    public String getLarguraGrafico() {
        return larguraGrafico;
    }

    public void setLarguraGrafico(String larguraGrafico) {
        this.larguraGrafico = larguraGrafico;
    }
}
