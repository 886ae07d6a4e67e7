/*
 * Holds this instrument's settings. It adds two variables to the base class's XML list: an
 * automatic-result-search flag and the search interval in minutes. It reads those two back from
 * the same XML and gives them display labels, leaving every other variable to the base class. The
 * export and import directories are plain properties that take no part in the XML handling.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * These strings are the variable names written to and matched in the XML "nome" element, and
     * the list getConstantes returns.
     */
    private String DIRETORIO_EXPORTACAO = "diretorioExportacao";
    private String DIRETORIO_IMPORTACAO = "diretorioImportacao";
    private String BUSCA_AUTOMATICA_RESULTADOS = "buscaAutomaticaResultados";
    private String TEMPO_BUSCA_RESULTADOS = "tempoBuscaResultados";

    private String diretorioExportacao;
    private String diretorioImportacao;
    private boolean buscaAutomaticaResultados;
    /**
     * Stays 1 until setXmlVariaveis reads another interval.
     */
    private int tempoBuscaResultados = 1; // minuto

    @Override
    public String[] getConstantes() {
        return new String[]{DIRETORIO_EXPORTACAO, DIRETORIO_IMPORTACAO,
                BUSCA_AUTOMATICA_RESULTADOS, TEMPO_BUSCA_RESULTADOS};
    }

    /**
     * Appends two variavel blocks after the base XML: the flag as "1" or "0" with type CHECK, and
     * the interval as a decimal number with type EDIT. If the builder throws, only the base string
     * is returned, so neither block is added.
     */
    @Override
    public String getXmlVariaveis() {
        String str = super.getXmlVariaveis();

        try {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("variavel");
            xml.escrever("nome", BUSCA_AUTOMATICA_RESULTADOS);
            xml.escrever("valor", getBuscaAutomaticaResultados() ? "1" : "0");
            xml.escrever("tipo", CHECK);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", TEMPO_BUSCA_RESULTADOS);
            xml.escrever("valor", String.valueOf(getTempoBuscaResultados()));
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");
            return str + xml.getXML();
        } catch (XMLStringBuilderException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Scans each variavel block and matches its name ignoring case; the flag becomes true only for
     * a value equal to "1" ignoring case. A non-numeric interval makes Integer.parseInt throw out
     * of this method before the base class reads the XML.
     */
    @Override
    public void setXmlVariaveis(String xml) {

        String[] variaveis = StringUtil.getValores(xml, "variavel");

        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            StringUtil.getValor(s, "valor");
            if (nome.equalsIgnoreCase(BUSCA_AUTOMATICA_RESULTADOS)) {
                setBuscaAutomaticaResultados(StringUtil.getValor(s, "valor")
                        .equalsIgnoreCase("1"));
            } else if (nome.equalsIgnoreCase(TEMPO_BUSCA_RESULTADOS)) {
                setTempoBuscaResultados(Integer.parseInt(StringUtil
                        .getValor(s, "valor")));
            }
        }

        // The base class then reads the same XML for its own variables.
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        // These two names get fixed labels; every other name is passed to the base class.
        if (variavel.equalsIgnoreCase(BUSCA_AUTOMATICA_RESULTADOS)) {
            return "Busca Automática de Resultados";
        }

        if (variavel.equalsIgnoreCase(TEMPO_BUSCA_RESULTADOS)) {
            return "Tempo Intervalo de Busca (minuto)";
        }

        return super.getNomeVariavel(variavel);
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

    public boolean getBuscaAutomaticaResultados() {
        return buscaAutomaticaResultados;
    }

    public void setBuscaAutomaticaResultados(boolean buscaAutomaticaResultados) {
        this.buscaAutomaticaResultados = buscaAutomaticaResultados;
    }

    public int getTempoBuscaResultados() {
        return tempoBuscaResultados;
    }

    public void setTempoBuscaResultados(int tempoBuscaResultados) {
        this.tempoBuscaResultados = tempoBuscaResultados;
    }

}
