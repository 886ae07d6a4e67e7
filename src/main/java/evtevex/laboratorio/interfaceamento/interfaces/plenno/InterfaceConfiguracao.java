/*
 * Holds the export and import directory paths for file exchange with the equipment, and
 * getConstantes returns the names of the two configuration keys for these settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao
{
    private String DIRETORIO_EXPORTACAO = "diretorioExportacao";
    private String DIRETORIO_IMPORTACAO = "diretorioImportacao";

    private String diretorioExportacao;
    private String diretorioImportacao;

    @Override
    public String[] getConstantes()
    {
        // The trailing comma after the second element is legal in an array initializer and adds no
        // entry, so the array always has exactly two keys.
        return new String[]
                {
                        DIRETORIO_EXPORTACAO,
                        DIRETORIO_IMPORTACAO,
                };
    }

    public String getDiretorioExportacao()
    {
        return diretorioExportacao;
    }

    public void setDiretorioExportacao(String diretorioExportacao)
    {
        this.diretorioExportacao = diretorioExportacao;
    }

    public String getDiretorioImportacao()
    {
        return diretorioImportacao;
    }

    public void setDiretorioImportacao(String diretorioImportacao)
    {
        this.diretorioImportacao = diretorioImportacao;
    }
}
