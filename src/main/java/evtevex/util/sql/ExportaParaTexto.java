/*
 * Writes a table model to a text file as a fixed-width grid: a centered header row, a dashed rule,
 * then one line per row with cells separated by " | ". exportar first asks calculaColunas for one
 * width per column and then pads every header and cell to that width with
 * StringUtil.preencheString. The alignment of each cell comes from getAlinhamento and depends on
 * the value's type. A null model or file name writes nothing, and I/O errors are reported through
 * ErrorLogger instead of being thrown.
 */
package evtevex.util.sql;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.table.TableModel;

/**
 * Exporta para um arquivo de texto formatado com uma tabela em versão texto.
 */
public class ExportaParaTexto implements ExportaConsulta {

    /**
     * Cria um novo exportador de conteúdo de tabela para arquivo no formado texto.
     */
    public ExportaParaTexto() {
    }

    @Override
    public void exportar(TableModel modelo, String arquivo) {
        if ((modelo != null) && (arquivo != null)) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(arquivo));

                // Widths are computed over the whole model before anything is written, because
                // every line must use the same width per column to keep the " | " separators lined
                // up.
                int[] cols = calculaColunas(modelo);
                int linha = 0;
                // The inner while consumes all columns, so this loop runs at most once; with zero
                // columns neither the header nor any row is written and the file stays empty.
                for (int coluna = 0; coluna < cols.length;) {
                    // temp builds the dashed rule alongside the header, so each "-+-" sits under a
                    // " | " and each dash run matches the column width.
                    StringBuilder temp = new StringBuilder();
                    writer.write(' ');
                    temp.append('-');
                    // alinhamento 2: centralizado
                    writer.write(
                            StringUtil.preencheString(modelo.getColumnName(coluna),
                                                      cols[coluna],
                                                      ' ',
                                                      2));
                    temp.append(StringUtil.preencheString("", cols[coluna++], '-', 0));
                    while (coluna < cols.length) {
                        writer.write(" | ");
                        temp.append("-+-");
                        writer.write(
                                StringUtil.preencheString(modelo.getColumnName(coluna),
                                                          cols[coluna],
                                                          ' ',
                                                          2));
                        temp.append(StringUtil.preencheString("", cols[coluna++], '-', 0));
                    }
                    // For widths 10 and 12, the header line is 1 + 10 + 3 + 12 + 1 = 27 characters
                    // and the rule (leading '-', 10 dashes, "-+-", 12 dashes, trailing '-') is
                    // also 27.
                    writer.write(" \n");
                    writer.write(temp.toString());
                    writer.write("-\n");
                }

                for (; linha < modelo.getRowCount(); linha++) {
                    int coluna = 0;
                    // This guard skips the cell output of a row when the model has no columns; the
                    // row loop itself still advances.
                    if (coluna < cols.length) {
                        Object valor = modelo.getValueAt(linha, coluna);
                        writer.write(' ');
                        writer.write(
                                StringUtil.preencheString(StringUtil.notNull(valor),
                                                          cols[coluna++],
                                                          ' ',
                                                          getAlinhamento(valor)));
                        while (coluna < cols.length) {
                            valor = modelo.getValueAt(linha, coluna);
                            writer.write(" | ");
                            writer.write(
                                    StringUtil.preencheString(StringUtil.notNull(valor),
                                                              cols[coluna++],
                                                              ' ',
                                                              getAlinhamento(valor)));
                        }
                        writer.write(" \n");
                    }
                }
            } catch (IOException ioe) {
                // The remaining rows are abandoned, but the finally block still closes the writer,
                // so whatever was already buffered ends up in the file.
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

    /**
     * Calcula a quantidade de caracteres para a coluna da tabela.
     * 
     * @param modelo O modelo associado a tabela
     * @return Um vetor com a quantidade de caracteres por coluna
     */
    private int[] calculaColunas(TableModel modelo) {
        int[] cols = new int[modelo.getColumnCount()];

        for (int i = 0; i < cols.length; i++) {
            // Each column is at least 10 wide: for header "Id" and values "7" and "123" the width
            // stays 10, while a 17-character header gives 17.
            cols[i] = Math.max(10, modelo.getColumnName(i).length());
        }

        for (int row = 0; row < modelo.getRowCount(); row++) {
            for (int col = 0; col < modelo.getColumnCount(); col++) {
                // A value longer than both the minimum and the header widens the column, so no
                // cell is ever cut short by the padding.
                cols[col] = Math.max(cols[col], StringUtil.notNull(modelo.getValueAt(row, col)).length());
            }
        }

        return (cols);
    }

    /**
     * Obtém o alinhamento de acordo com o objeto {@code valor}: 1 (direita) para números, 2
     * (centralizado) para booleanos e 0 (esquerda) para os demais.
     * 
     * @param valor O objeto analizado
     * @return O alinhamento para o objeto
     */
    private int getAlinhamento(Object valor) {
        if (valor instanceof Number) {
            return (1);
        } else if (valor instanceof Boolean) {
            return (2);
        }
        return (0);
    }
}
