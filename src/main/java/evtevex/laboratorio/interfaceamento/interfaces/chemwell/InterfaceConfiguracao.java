/*
 * Holds the file-based interface settings: an export file name and export and import directories.
 * parseComando replaces the directory placeholder names in a command string with their configured
 * values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwell;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
    private String DIRETORIO_EXPORTACAO = "diretorioExportacao";
    private String DIRETORIO_IMPORTACAO = "diretorioImportacao";

    private String arquivoExportacao;
    private String diretorioExportacao;
    private String diretorioImportacao;

    @Override
    public String[] getConstantes() {
        // These are the placeholder words that parseComando looks for; the export file name is not
        // one of them.
        return new String[]{DIRETORIO_EXPORTACAO, DIRETORIO_IMPORTACAO};
    }

    @Override
    public String parseComando(String comando) {
        for (String s : this.getConstantes()) {
            if (comando.indexOf(s) >= 0) {
                if (s.equalsIgnoreCase(DIRETORIO_EXPORTACAO))
                    comando = comando.substring(0, comando.indexOf(s)) + getDiretorioExportacao() + comando.substring(comando.indexOf(s) + DIRETORIO_EXPORTACAO.length());
                else if (s.equalsIgnoreCase(DIRETORIO_IMPORTACAO))
                    comando = comando.substring(0, comando.indexOf(s)) + getDiretorioImportacao() + comando.substring(comando.indexOf(s) + DIRETORIO_IMPORTACAO.length());
            }
        }
        return comando;
    }

    public String getArquivoExportacao() {
        return arquivoExportacao;
    }

    public void setArquivoExportacao(String arquivoExportacao) {
        this.arquivoExportacao = arquivoExportacao;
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
}
