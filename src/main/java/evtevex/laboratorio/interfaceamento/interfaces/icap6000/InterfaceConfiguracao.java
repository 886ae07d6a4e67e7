/*
 * Configuration for this interface that keeps an export file name plus export and import
 * directories, and expands directory placeholders in a command string. parseComando goes through
 * the placeholders from getConstantes in order and replaces the first occurrence of each with the
 * matching directory.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icap6000;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

    /**
     * Only its getter and setter use it; it is not a placeholder in parseComando.
     */
    private String arquivoExportacao;
    private String diretorioExportacao;
    private String diretorioImportacao;
    /*LISTA DE CONSTANTES*/
    private String DIRETORIO_EXPORTACAO = "diretorioExportacao";
    private String DIRETORIO_IMPORTACAO = "diretorioImportacao";

    @Override
    public String[] getConstantes() {
        // Order matters: the export placeholder is replaced first, so an export directory whose
        // text contains "diretorioImportacao" would itself be expanded in the second pass.
        return new String[]{DIRETORIO_EXPORTACAO, DIRETORIO_IMPORTACAO};
    }

    @Override
    public String parseComando(String comando) {
        for (String s : getConstantes()) {
            // Only the first occurrence is replaced; e.g. "cp diretorioExportacao/a
            // diretorioExportacao/b" with export directory "/exp" becomes "cp /exp/a
            // diretorioExportacao/b".
            if (comando.indexOf(s) >= 0) {
                if (s.equalsIgnoreCase(DIRETORIO_EXPORTACAO)) {
                    // String concatenation inserts "null" when the directory was never set.
                    comando = comando.substring(0, comando.indexOf(s)) + getDiretorioExportacao() + comando.substring(comando.indexOf(s) + DIRETORIO_EXPORTACAO.length());
                } else if (s.equalsIgnoreCase(DIRETORIO_IMPORTACAO)) {
                    comando = comando.substring(0, comando.indexOf(s)) + getDiretorioImportacao() + comando.substring(comando.indexOf(s) + DIRETORIO_IMPORTACAO.length());
                }
            }
        }
        // Text without any placeholder comes back unchanged.
        return comando;
    }

    /**
     * @return the arquivoExportacao
     */
    public String getArquivoExportacao() {
        return arquivoExportacao;
    }

    /**
     * @param arquivoExportacao the arquivoExportacao to set
     */
    public void setArquivoExportacao(String arquivoExportacao) {
        this.arquivoExportacao = arquivoExportacao;
    }

    /**
     * @return the diretorioExportacao
     */
    public String getDiretorioExportacao() {
        return diretorioExportacao;
    }

    /**
     * @param diretorioExportacao the diretorioExportacao to set
     */
    public void setDiretorioExportacao(String diretorioExportacao) {
        this.diretorioExportacao = diretorioExportacao;
    }

    /**
     * @return the diretorioImportacao
     */
    public String getDiretorioImportacao() {
        return diretorioImportacao;
    }

    /**
     * @param diretorioImportacao the diretorioImportacao to set
     */
    public void setDiretorioImportacao(String diretorioImportacao) {
        this.diretorioImportacao = diretorioImportacao;
    }
}
