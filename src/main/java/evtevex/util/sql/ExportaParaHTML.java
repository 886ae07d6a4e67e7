package evtevex.util.sql;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.table.TableModel;

/**
 * Exporta o conteúdo de um modelo para um arquivo <i>HTML</i> dentro de uma única tabela.
 */
public class ExportaParaHTML implements ExportaConsulta {

    /**
     * Cria um novo exportador de conteúdo de tabela para arquivo no formado <i>HTML</i>.
     */
    public ExportaParaHTML() {
    }

    @Override
    public void exportar(TableModel modelo, String arquivo) {
        if ((modelo != null) && (arquivo != null)) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(arquivo));

                writer.write("<html>\n<body>\n\n<table align=\"center\" border=1 style=\"border:"
                        + "1px solid black\">\n");

                int linha = 0;
                for (int coluna = 0; coluna < modelo.getColumnCount();) {
                    writer.write("  <tr>");
                    while (coluna < modelo.getColumnCount()) {
                        writer.write("<td align=\"center\">");
                        writer.write(StringUtil.textoXML(modelo.getColumnName(coluna++)));
                        writer.write("</td>");
                    }
                    writer.write("</tr>\n");
                }

                for (; linha < modelo.getRowCount(); linha++) {
                    for (int coluna = 0; coluna < modelo.getColumnCount();) {
                        writer.write("  <tr>");
                        while (coluna < modelo.getColumnCount()) {
                            Object valor = modelo.getValueAt(linha, coluna++);
                            writer.write("<td");
                            writer.write(getAlinhamento(valor));
                            writer.write('>');
                            writer.write(tratarValor(valor));
                            writer.write("</td>");
                        }
                        writer.write("</tr>\n");
                    }
                }
                writer.write("</table>\n\n</body>\n</html>");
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

    /**
     * Identifica o alinhamento do tipo {@code value}.
     * 
     * @param value Objeto para ser classificado
     * @return O alinhamento do valor
     */
    private String getAlinhamento(Object value) {
        if (value instanceof Number) {
            return (" align=\"right\"");
        } else if (value instanceof Boolean) {
            return (" align=\"center\"");
        }
        return (" align=\"left\"");
    }

    /**
     * Trata o valor para que um conteúdo vazio seja representado por um espaço em branco.
     * 
     * @param valor Objeto para ser tratado
     * @return Um espaço em branco, caso o conteúdo seja vazio
     */
    private String tratarValor(Object valor) {
        String v = StringUtil.notNull(valor);
        return ((v.matches(" *")) ? "&nbsp;" : StringUtil.textoXML(v));
    }
}
