/*
 * Adds two settings, an FTP directory and an FTP image directory, to the configuration inherited
 * from InterfaceamentoConfiguracao, and handles them in the XML write, XML read and label methods.
 * getXmlVariaveis appends one variavel block per setting after the parent's XML. setXmlVariaveis
 * reads those blocks back by name before it passes the whole XML to the parent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * These names are written as the nome of each block, and they are matched without regard to
     * case when reading and labelling.
     */
    private final String DIRETORIO_FTP = "diretorioFtp";
    private final String DIRETORIO_IMAGENS_NO_FTP = "diretorioImagensNoFtp";

    private String diretorioFtp;
    private String diretorioImagensNoFtp;

    @Override
    public String[] getConstantes() {
        // Declares no constants of its own, and returns a new empty array on each call.
        return new String[]{};
    }

    @Override
    public String getXmlVariaveis() {

        // If building the extra blocks throws, only the parent's XML is returned, so neither
        // directory is saved.
        String str = super.getXmlVariaveis();
        try {
            XMLStringBuilder xml = new XMLStringBuilder();

            xml.abrir("variavel");
            xml.escrever("nome", DIRETORIO_FTP);
            xml.escrever("valor", getDiretorioFtp());
            xml.escrever("tipo", EDIT);
            xml.fechar("variavel");

            xml.abrir("variavel");
            xml.escrever("nome", DIRETORIO_IMAGENS_NO_FTP);
            xml.escrever("valor", getDiretorioImagensNoFtp());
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
        // Blocks whose nome matches neither setting are skipped here; the parent then receives the
        // whole XML, not just the leftover blocks.
        String[] variaveis = StringUtil.getValores(xml, "variavel");
        for (String s : variaveis) {
            String nome = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            if (nome.equalsIgnoreCase(DIRETORIO_FTP)) {
                setDiretorioFtp(valor);
            } else if (nome.equalsIgnoreCase(DIRETORIO_IMAGENS_NO_FTP)) {
                setDiretorioImagensNoFtp(valor);
            }

        }
        super.setXmlVariaveis(xml);
    }

    @Override
    public String getNomeVariavel(String variavel) {
        if (variavel.equalsIgnoreCase(DIRETORIO_FTP)) {
            return "Diretório FTP";
        } else if (variavel.equalsIgnoreCase(DIRETORIO_IMAGENS_NO_FTP)) {
            return "Diretório de imagens no FTP";
        }
        return super.getNomeVariavel(variavel);
    }

    public String getDiretorioFtp() {
        return diretorioFtp;
    }

    public void setDiretorioFtp(String diretorioFtp) {
        this.diretorioFtp = diretorioFtp;
    }

    public String getDiretorioImagensNoFtp() {
        return diretorioImagensNoFtp;
    }

    public void setDiretorioImagensNoFtp(String diretorioImagensNoFtp) {
        this.diretorioImagensNoFtp = diretorioImagensNoFtp;
    }

}
