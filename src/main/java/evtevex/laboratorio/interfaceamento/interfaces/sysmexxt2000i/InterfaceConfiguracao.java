/*
 * Adds two settings to the inherited interface configuration: whether to show only abnormality
 * flags, and an import path for histograms. getXmlVariaveis appends them as two "variavel" entries
 * after the parent's XML. setXmlVariaveis reads its own entries from the same string, then passes
 * the whole string to the parent. getNomeVariavel supplies display labels for both names and
 * leaves all other names to the parent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000i;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
    private String caminhoHistogramaImportacao = "";
    private String EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE = "exibirSomenteFlagsDeAnormalidade";
    private String CAMINHO_HISTOGRAMA_IMPORTACAO = "caminhoHistogramaImportacao";

    /**
     * Defaults to true; setXmlVariaveis changes it only when a matching entry is present.
     */
    private boolean exibirSomenteFlagsDeAnormalidade = true;

    @Override
    public String getXmlVariaveis() {
        String variaveisHerdadas = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");
            xml.escrever("nome", EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE);
            // Stored as "1" or "0". On reading, only "1" counts as true, so a value such as "true"
            // reads back as false.
            xml.escrever("valor", getExibirSomenteFlagsDeAnormalidade()?"1":"0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
            
            xml.abrir("variavel");
            xml.escrever("nome", CAMINHO_HISTOGRAMA_IMPORTACAO);
            xml.escrever("valor", getCaminhoHistogramaImportacao());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            
            return variaveisHerdadas + xml.getXML();
        } catch (XMLStringBuilderException e) {
            // If building fails, only the inherited variables are returned, without the two
            // entries.
            e.printStackTrace();
        }
        return variaveisHerdadas;
    }

    @Override
    public void setXmlVariaveis(String xml) {
        String[] variaveis = StringUtil.getValores(xml, "variavel");

        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            // Names are matched case-insensitively. If an entry appears twice, the later one
            // overwrites the earlier.
            if (nome.equalsIgnoreCase(CAMINHO_HISTOGRAMA_IMPORTACAO)) {
                setCaminhoHistogramaImportacao(StringUtil.getValor(s, "valor"));
            }
            if (nome.equalsIgnoreCase(EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE)) {
                setExibirSomenteFlagsDeAnormalidade(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
            }
        }
        // Runs after this class's entries are read, and the parent still receives the full string,
        // including these entries.
        super.setXmlVariaveis(xml);
    }

    public void setExibirSomenteFlagsDeAnormalidade(boolean exibirSomenteFlagsDeAnormalidade) {
        this.exibirSomenteFlagsDeAnormalidade = exibirSomenteFlagsDeAnormalidade;
    }

    public boolean getExibirSomenteFlagsDeAnormalidade() {
        return exibirSomenteFlagsDeAnormalidade;
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(CAMINHO_HISTOGRAMA_IMPORTACAO)) {
            return "Caminho para importa\u00e7\u00e3o de histograma";
        }
        if (variavel.equalsIgnoreCase(EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE)) {
            return "Exibir somente flags de anormalidade";
        }
        return super.getNomeVariavel(variavel);
    }

    public String getCaminhoHistogramaImportacao() {
        return caminhoHistogramaImportacao;
    }

    public void setCaminhoHistogramaImportacao(String tamanhoDoCodigoBarrasAparelho) {
        this.caminhoHistogramaImportacao = tamanhoDoCodigoBarrasAparelho;
    }
}
