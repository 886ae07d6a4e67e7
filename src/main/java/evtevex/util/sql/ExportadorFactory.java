package evtevex.util.sql;

/**
 * Gera uma instância de {@link ExportaConsulta} com base no tipo do arquivo.
 */
public class ExportadorFactory {

    /**
     * Gera uma instância de {@link ExportaConsulta} para ser usado para exportar o conteúdo de uma
     * tabela com o arquivo do tipo {@code extensao} e caractere de separador igual a {@code
     * separador} (para valores CSV).
     * 
     * @param extensao A extensão do arquivo para exportação
     * @param separador Somente usado para extensão igual a <i>csv</i>, especifica o caractere de
     * separação de colunas
     * @return Gera um objeto que exporta o conteúdo de uma tabela
     */
    public static ExportaConsulta novoExportaConsulta(String extensao, char separador) {
        if (extensao != null) {
            if (extensao.equals("html")) {
                return (new ExportaParaHTML());
            } else if (extensao.equals("txt")) {
                return (new ExportaParaTexto());
            } else if (extensao.equals("csv")) {
                return (new ExportaParaCSV(separador));
            }
        }
        return (null);
    }
}
