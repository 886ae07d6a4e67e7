/*
 * Adds four settings for this analyzer to the shared interface configuration: a histogram import
 * path and three on/off flags. getXmlVariaveis writes each setting as a "variavel" entry with a
 * name, a value and a type, and appends these entries after the base class XML. setXmlVariaveis
 * reads them back from the same format and then passes the whole XML to the base class.
 * getNomeVariavel supplies the label shown for each setting.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    private static final String EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE = "exibirSomenteFlagsDeAnormalidade";
    private static final String CAMINHO_HISTOGRAMA_IMPORTACAO = "caminhoHistogramaImportacao";
    private static final String FILTAR_NAO_ENVIADOS_VIA_BANCO = "filtarNaoEnviadosViaBanco";
    private static final String BUSCA_COMPOSTA_ABA_PRONTOS = "buscaCompostaAbaProntos";
    private String caminhoHistogramaImportacao = "";
    /**
     * These field values are the defaults; setXmlVariaveis changes a field only when the XML holds
     * an entry with its name, so a missing entry leaves this flag true.
     */
    private boolean exibirSomenteFlagsDeAnormalidade = true;
    private boolean filtarNaoEnviadosViaBanco = false;
    private boolean buscaCompostaAbaProntos = false;

    @Override
    public String getXmlVariaveis() {
        // The base XML is built first so that, if building these entries fails, it can still be
        // returned on its own.
        String xmlBase = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE);
            // Booleans are written as "1" or "0", which is the value setXmlVariaveis compares
            // against when it reads them back.
            xml.escrever("valor", getExibirSomenteFlagsDeAnormalidade() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
            xml.abrir("variavel");
            xml.escrever("nome", CAMINHO_HISTOGRAMA_IMPORTACAO);
            xml.escrever("valor", getCaminhoHistogramaImportacao());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            xml.abrir("variavel");
            xml.escrever("nome", FILTAR_NAO_ENVIADOS_VIA_BANCO);
            xml.escrever("valor", isFiltarNaoEnviadosViaBanco() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
            xml.abrir("variavel");
            xml.escrever("nome", BUSCA_COMPOSTA_ABA_PRONTOS);
            xml.escrever("valor", isBuscaCompostaAbaProntos() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");
            // The entries of this class are added after the base entries, so the result is the
            // base XML followed by four "variavel" blocks.
            return xmlBase + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
            // On a builder failure, none of the four settings from this class reach the output,
            // and only the base settings are saved.
            return xmlBase;
        }
    }

    @Override
    public void setXmlVariaveis(String xml) {
        // Each "variavel" block is handled on its own, and its name is matched without regard to
        // case.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(CAMINHO_HISTOGRAMA_IMPORTACAO)) {
                setCaminhoHistogramaImportacao(StringUtil.getValor(s, "valor"));
            }
            if (nome.equalsIgnoreCase(EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE)) {
                // Only "1", in any case, sets the flag; "0", "true" or an empty value all give
                // false.
                setExibirSomenteFlagsDeAnormalidade(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
            } else if (nome.equalsIgnoreCase(FILTAR_NAO_ENVIADOS_VIA_BANCO)) {
                setFiltarNaoEnviadosViaBanco(valor.equalsIgnoreCase("1"));
            } else if (nome.equalsIgnoreCase(BUSCA_COMPOSTA_ABA_PRONTOS)) {
                setBuscaCompostaAbaProntos(valor.equalsIgnoreCase("1"));
            }
        }
        // The base class receives the full XML, including the four entries from this class, so it
        // can pick out its own entries; the settings of this class are already applied at this
        // point.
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
        // A name that matches none of the four settings falls through to the base class labels.
        if (variavel.equalsIgnoreCase(CAMINHO_HISTOGRAMA_IMPORTACAO)) {
            return "Caminho para importação de histograma";
        }
        if (variavel.equalsIgnoreCase(EXIBIR_SOMENTE_FLAGS_DE_ANORMALIDADE)) {
            return "Exibir somente flags de anormalidade";
        }
        if (variavel.equalsIgnoreCase(FILTAR_NAO_ENVIADOS_VIA_BANCO)) {
            return "Filtrar aba não enviados via banco";
        }
        if (variavel.equalsIgnoreCase(BUSCA_COMPOSTA_ABA_PRONTOS)) {
            return "Busca composta na Aba prontos";
        }
        return super.getNomeVariavel(variavel);
    }

    public String getCaminhoHistogramaImportacao() {
        return caminhoHistogramaImportacao;
    }

    /**
     * The text is stored as given, with no trimming and no null check.
     */
    public void setCaminhoHistogramaImportacao(String tamanhoDoCodigoBarrasAparelho) {
        this.caminhoHistogramaImportacao = tamanhoDoCodigoBarrasAparelho;
    }

    public boolean isFiltarNaoEnviadosViaBanco() {
        return filtarNaoEnviadosViaBanco;
    }

    public void setFiltarNaoEnviadosViaBanco(boolean filtarNaoEnviadosViaBanco) {
        this.filtarNaoEnviadosViaBanco = filtarNaoEnviadosViaBanco;
    }

    public boolean isBuscaCompostaAbaProntos() {
        return buscaCompostaAbaProntos;
    }

    public void setBuscaCompostaAbaProntos(boolean buscaCompostaAbaProntos) {
        this.buscaCompostaAbaProntos = buscaCompostaAbaProntos;
    }
}
