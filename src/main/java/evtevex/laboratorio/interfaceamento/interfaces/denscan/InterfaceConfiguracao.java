/*
 * Holds the Denscan settings: five values that are substituted into command strings and four more
 * that are stored as editable XML variables. parseComando replaces placeholder names in a command
 * with the current values. getXmlVariaveis appends the four extra variables to the base XML, and
 * setXmlVariaveis reads them back before handing the same XML to the superclass. getNomeVariavel
 * gives their display labels.
 */
package evtevex.laboratorio.interfaceamento.interfaces.denscan;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * These strings serve both as placeholder tokens inside commands and as variable names in the
     * XML; they are instance fields, not constants.
     */
    private String ARQUIVO_EXPORTACAO = "arquivoExportacao";
    private String DIRETORIO_EXPORTACAO = "diretorioExportacao";
    private String DIRETORIO_IMPORTACAO = "diretorioImportacao";
    private String DATA_INICIAL = "dataInicial";
    private String DATA_FINAL = "dataFinal";
    private String METODOLOGIA = "metodologia";
    private String REQUISITANTE = "requisitante";
    private String ANALISTA = "analista";
    private String DEPARTAMENTO = "departamento";
    /**
     * Values substituted into commands by parseComando; they are plain strings, so dates are
     * inserted exactly as stored.
     */
    private String arquivoExportacao;
    private String diretorioExportacao;
    private String diretorioImportacao;
    private String dataInicial;
    private String dataFinal;
    /**
     * These four are not placeholders; they are only saved and loaded through the XML variables.
     */
    private String metodologia;
    private String requisitante;
    private String analista;
    private String departamento;

    public String getAnalista() {
        return analista;
    }

    public void setAnalista(String analista) {
        this.analista = analista;
    }

    public String getDepartamento() {
        return departamento;
    }

    public void setDepartamento(String departamento) {
        this.departamento = departamento;
    }

    public String getMetodologia() {
        return metodologia;
    }

    public void setMetodologia(String metodologia) {
        this.metodologia = metodologia;
    }

    public String getRequisitante() {
        return requisitante;
    }

    public void setRequisitante(String requisitante) {
        this.requisitante = requisitante;
    }

    @Override
    public String[] getConstantes() {
        // This order sets the substitution order in parseComando. Metodologia, requisitante,
        // analista and departamento are not listed, so they are never substituted.
        return new String[]{
                    ARQUIVO_EXPORTACAO,
                    DIRETORIO_EXPORTACAO,
                    DIRETORIO_IMPORTACAO,
                    DATA_FINAL,
                    DATA_INICIAL
                };
    }

    @Override
    public String parseComando(String comando) {
        // Each placeholder is handled once, so only its first occurrence is replaced and any
        // second occurrence stays as literal text. A null value is inserted as the text "null".
        // Example: with diretorioExportacao set to C:/out and arquivoExportacao set to r.txt,
        // "copy diretorioExportacao/arquivoExportacao" becomes "copy diretorioExportacao/r.txt"
        // and then "copy C:/out/r.txt".
        for (String s : getConstantes()) {
            // Matching is case-sensitive here, so a placeholder written in a different case is
            // left alone.
            if (comando.indexOf(s) >= 0) {
                if (s.equalsIgnoreCase(ARQUIVO_EXPORTACAO)) {
                    // Keeps the text before the placeholder, inserts the value and resumes right
                    // after the placeholder's length.
                    comando = comando.substring(0, comando.indexOf(s))
                            + getArquivoExportacao()
                            + comando.substring(comando.indexOf(s) + ARQUIVO_EXPORTACAO.length());
                } else if (s.equalsIgnoreCase(DIRETORIO_EXPORTACAO)) {
                    comando = comando.substring(0, comando.indexOf(s))
                            + getDiretorioExportacao()
                            + comando.substring(comando.indexOf(s) + DIRETORIO_EXPORTACAO.length());
                } else if (s.equalsIgnoreCase(DIRETORIO_IMPORTACAO)) {
                    comando = comando.substring(0, comando.indexOf(s))
                            + getDiretorioImportacao()
                            + comando.substring(comando.indexOf(s) + DIRETORIO_IMPORTACAO.length());
                } else if (s.equalsIgnoreCase(DATA_FINAL)) {
                    comando = comando.substring(0, comando.indexOf(s))
                            + getDataFinal()
                            + comando.substring(comando.indexOf(s) + DATA_FINAL.length());
                } else if (s.equalsIgnoreCase(DATA_INICIAL)) {
                    comando = comando.substring(0, comando.indexOf(s))
                            + getDataInicial()
                            + comando.substring(comando.indexOf(s) + DATA_INICIAL.length());
                }
            }
        }
        // Values are inserted before later placeholders are searched, so a value that contains a
        // later placeholder name is itself replaced.
        return comando;
    }

    public String getArquivoExportacao() {
        return arquivoExportacao;
    }

    public void setArquivoExportacao(String arquivoExportacao) {
        this.arquivoExportacao = arquivoExportacao;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public String getDiretorioExportacao() {
        return diretorioExportacao;
    }

    public void setDiretorioExportacao(String diretorioExportacao) {
        this.diretorioExportacao = diretorioExportacao;
    }

    public String getDiretorioImportacao() {
        return diretorioImportacao;
    }

    public void setDiretorioImportacao(String diretorioImportacao) {
        this.diretorioImportacao = diretorioImportacao;
    }

    @Override
    public String getXmlVariaveis() {
        // The base XML is built first, and the four extra variables are appended after it.
        String variaveisBase = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", METODOLOGIA);
            xml.escrever("valor", getMetodologia());
            // Each variable is written as nome, valor and tipo elements inside a variavel element,
            // with tipo set to EDIT_RELACIONA.
            xml.escrever("tipo", EDIT_RELACIONA);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", REQUISITANTE);
            xml.escrever("valor", getRequisitante());
            xml.escrever("tipo", EDIT_RELACIONA);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", ANALISTA);
            xml.escrever("valor", getAnalista());
            xml.escrever("tipo", EDIT_RELACIONA);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", DEPARTAMENTO);
            xml.escrever("valor", getDepartamento());
            xml.escrever("tipo", EDIT_RELACIONA);
            xml.fechar("variavel");

            return variaveisBase + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
            return variaveisBase;
        }
    }

    @Override
    public void setXmlVariaveis(String xml) {

        // Every variavel block is scanned, and blocks whose name matches none of the four are
        // ignored here.
        String variaveis[] = StringUtil.getValores(xml, "variavel");

        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            // Names are compared case-insensitively.
            if (nome.equalsIgnoreCase(METODOLOGIA)) {
                setMetodologia(valor);
            } else if (nome.equalsIgnoreCase(REQUISITANTE)) {
                setRequisitante(valor);
            } else if (nome.equalsIgnoreCase(ANALISTA)) {
                setAnalista(valor);
            } else if (nome.equalsIgnoreCase(DEPARTAMENTO)) {
                setDepartamento(valor);
            }
        }

        // The whole XML is passed on so the superclass can load its own variables too; it runs
        // after these four fields are set.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        // Gives display labels for the four extra variables; any other name, including the command
        // placeholders, is resolved by the superclass.
        if (variavel.equalsIgnoreCase(METODOLOGIA)) {
            return "Metodologia";
        } else if (variavel.equalsIgnoreCase(REQUISITANTE)) {
            return "Requisitante";
        } else if (variavel.equalsIgnoreCase(ANALISTA)) {
            return "Analista";
        } else if (variavel.equalsIgnoreCase(DEPARTAMENTO)) {
            return "Departamento";
        } else {
            return super.getNomeVariavel(variavel);
        }
    }
}
