package evtevex.util.sql;

import javax.swing.table.TableModel;

/**
 * Define a interface para os objetos que exportam conteúdo de um modelo para um arquivo de acordo
 * com o nome definido juntamente com uma extensão, como no caso do <i>CSV</i> que possui separador
 * de valores.
 */
public interface ExportaConsulta {

    /**
     * Exporta o conteúdo de {@code modelo} para o arquivo definido em {@code arquivo}.
     * 
     * @param modelo Modelo com os dados a serem exportados
     * @param arquivo Arquivo para ser gravado
     */
    public void exportar(TableModel modelo, String arquivo);

}
