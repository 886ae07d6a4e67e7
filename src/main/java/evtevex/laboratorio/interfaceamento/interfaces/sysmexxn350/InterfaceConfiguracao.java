/*
 * Adds two settings for this analyzer to the shared interfacing configuration: a flag for showing
 * only abnormality flags, and a text path for importing histograms. getXmlVariaveis appends one
 * "variavel" element per setting after the superclass XML, and setXmlVariaveis reads them back by
 * name, matched case-insensitively. getNomeVariavel turns those same names into display labels and
 * passes any other name to the superclass.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn350;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{
    /**
     * Starts as an empty string, so the path is written as an empty value until it is set.
     */
    private String caminhoHistogramaImportacao = "";


    /**
     * These strings act both as the "nome" written to the XML and as the keys matched when reading
     * it back.
     */
    private String EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE  = "exibirSomenteFlagsDeAnormalidade";
    private String CAMINHO_HISTOGRAMA_IMPORTACAO = "caminhoHistogramaImportacao";

    /**
     * Defaults to true when no matching entry has been read.
     */
    private boolean exibirSomenteFlagsDeAnormalidade = true;

    public String getXmlVariaveis()
    {
        String xmlSuperior = super.getXmlVariaveis();
        try
        {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
                xml.escrever ("nome", EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE);
                // The flag is written as "1" or "0", and the reader treats only "1" as true.
                xml.escrever ("valor", getExibirSomenteFlagsDeAnormalidade() ? "1": "0");
                xml.escrever ("tipo", InterfaceConfiguracao.CHECK);
            xml.fechar ("variavel");

            xml.abrir("variavel");
                xml.escrever ("nome", CAMINHO_HISTOGRAMA_IMPORTACAO);
                xml.escrever ("valor", getCaminhoHistogramaImportacao());
                xml.escrever ("tipo", InterfaceConfiguracao.EDIT);
            xml.fechar ("variavel");

            // The two entries come after the superclass variables. If building them fails, only
            // the superclass XML is returned and both settings are left out.
            return xmlSuperior + xml.getXML();
        }
        catch (XMLStringBuilderException e)
        {
            e.printStackTrace();
            return xmlSuperior;
        }
    }

    public void setXmlVariaveis(String xml)
    {
        // Each "variavel" element is checked against the two names. Entries with any other name
        // are left to the superclass.
        String variaveis[] = StringUtil.getValores(xml, "variavel");
        String s;
        for (int i = 0; i < variaveis.length; i++)
        {
            s = variaveis[i];
            String nome  = StringUtil.getValor(s, "nome");
            StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(CAMINHO_HISTOGRAMA_IMPORTACAO))
                setCaminhoHistogramaImportacao (StringUtil.getValor (s, "valor"));
            // Any value other than "1", including "0", sets the flag to false.
            if (nome.equalsIgnoreCase(EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE))
                setExibirSomenteFlagsDeAnormalidade(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
        }
        // The superclass receives the full XML, including these two entries.
        super.setXmlVariaveis(xml);
    }

    public void setExibirSomenteFlagsDeAnormalidade(boolean exibirSomenteFlagsDeAnormalidade)
    {
        this.exibirSomenteFlagsDeAnormalidade = exibirSomenteFlagsDeAnormalidade;
    }
    public boolean getExibirSomenteFlagsDeAnormalidade()
    {
        return exibirSomenteFlagsDeAnormalidade;
    }



    public String getNomeVariavel(String variavel)
    {
        if (variavel.equalsIgnoreCase(CAMINHO_HISTOGRAMA_IMPORTACAO))
            return "Caminho para importação de histograma";
        else
        if (variavel.equalsIgnoreCase(EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE))
            return "Exibir somente flags de anormalidade";
        else
            return super.getNomeVariavel(variavel);
    }

    public String getCaminhoHistogramaImportacao ()
    {
        return caminhoHistogramaImportacao;
    }

    public void setCaminhoHistogramaImportacao (String tamanhoDoCodigoBarrasAparelho)
    {
        this.caminhoHistogramaImportacao = tamanhoDoCodigoBarrasAparelho;
    }


}
