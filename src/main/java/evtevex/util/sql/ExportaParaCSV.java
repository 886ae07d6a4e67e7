package evtevex.util.sql;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.table.TableModel;

/**
 * Exporta o conteúdo de um modelo para um arquivo com valores separados por um caractere separador.
 */
public class ExportaParaCSV implements ExportaConsulta {

    // O caractere separador
    private char separador;

    /**
     * Gera um exportador de valores com separador padrão (vírgula).
     */
    public ExportaParaCSV() {
        this(',');
    }

    /**
     * Gera um exportador de valores com o {@code separador}.
     * 
     * @param separador O caractere separador de colunas
     */
    public ExportaParaCSV(char separador) {
        this.separador = separador;
    }

    @Override
    public void exportar(TableModel modelo, String arquivo) {
        if ((modelo != null) && (arquivo != null)) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(arquivo));
                int linha = 0;
                for (int coluna = 0; coluna < modelo.getColumnCount();) {
                    writer.write(escapa(modelo.getColumnName(coluna++)));
                    if (coluna < modelo.getColumnCount()) {
                        writer.write(separador);
                    } else {
                        writer.write('\n');
                    }
                }
                for (; linha < modelo.getRowCount(); linha++) {
                    for (int coluna = 0; coluna < modelo.getColumnCount();) {
                        writer.write(escapa(StringUtil.notNull(modelo.getValueAt(linha, coluna++))));
                        if (coluna < modelo.getColumnCount()) {
                            writer.write(separador);
                        }
                    }
                    writer.write('\n');
                }
            } catch (IOException ioe) {
                ErrorLogger.mostraMensagem(null, ioe.getMessage(), ioe.getStackTrace());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    }
                }
            }
        }
    }

    // Coloca o valor entre aspas quando contém separador, aspas ou quebra de linha
    private String escapa(String valor) {
        if ((valor != null) && ((valor.indexOf(separador) >= 0) || (valor.indexOf('"') >= 0)
                || (valor.indexOf('\n') >= 0) || (valor.indexOf('\r') >= 0))) {
            return '"' + valor.replace("\"", "\"\"") + '"';
        }
        return valor;
    }
}
