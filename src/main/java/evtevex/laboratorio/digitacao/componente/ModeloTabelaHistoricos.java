/*
 * Table model for a two-column list of code and description pairs read from a map, which can be
 * filtered by description text and sorted by clicking the header. dados keeps every row, and
 * filtrado holds the rows currently shown. Both are sorted together, and filtrar walks dados in
 * order, so a later filter keeps the current sort. The model also acts as the mouse listener of
 * the table header.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.util.StringUtil;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class ModeloTabelaHistoricos extends AbstractTableModel implements MouseListener {

    /**
     * All rows as {code, description}. The shown rows in filtrado share these same array objects.
     */
    ArrayList<String[]> dados = new ArrayList<String[]>();
    ArrayList<String[]> filtrado = new ArrayList<String[]>();
    /**
     * Sorted column, where -1 means none yet. The direction is 1 for ascending and -1 for
     * descending.
     */
    int ultCol = -1;
    int ultSentido = 1;

    @Override
    public void mouseClicked(MouseEvent e) {
        Object o = e.getSource();
        if (o instanceof JTableHeader) {
            JTableHeader header = (JTableHeader) o;
            JTable tab = header.getTable();
            // The clicked area is narrowed by 3 px on each side, and column 0 loses only its right
            // edge, so clicks right at a column border do not sort.
            int col = header.getColumnModel().getColumnIndexAtX(e.getX());
            Rectangle rec = header.getHeaderRect(col);
            if (col == 0) {
                rec.width -= 3;
            } else {
                rec.grow(-3, 0);
            }
            if (rec.contains(e.getPoint())) {
                ordenar(col);
            }
            // The structure change fired by ordenar rebuilds the columns, so the code column's
            // maximum width of 70 is set again after each header click.
            tab.getColumnModel().getColumn(0).setMaxWidth(70);
        }
    }

    private void ordenar(int col) {
        if (col > -1 && col < 2) {
            // Clicking the same column again flips the direction. A different column starts
            // ascending.
            if (col == ultCol) {
                ultSentido *= -1;
            } else {
                ultSentido = 1;
                ultCol = col;
            }
            Comparator com = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Object a = o1 == null ? "" : o1;
                    Object b = o2 == null ? "" : o2;
                    int retorno = 0;
                    if (a instanceof String && b instanceof String) {
                        retorno = removeTagsHTML(a.toString()).compareTo(removeTagsHTML(b.toString())) * ultSentido;
                    } else if (a instanceof Integer && b instanceof Integer) {
                        retorno = ((Integer) a).compareTo((Integer) b) * ultSentido;
                    } else if (a instanceof Object[] && b instanceof Object[]) {
                        // The rows are String arrays, so this branch compares them. It takes the
                        // chosen column with HTML tags removed and multiplies by the direction, so
                        // -1 reverses the order.
                        retorno = removeTagsHTML(((Object[]) a)[col].toString()).compareTo(removeTagsHTML(((Object[]) b)[col].toString())) * ultSentido;
                    }
                    return retorno;
                }
            };

            Collections.sort(dados, com);
            Collections.sort(filtrado, com);

            // A structure change, not just a data change, makes the header read getColumnName
            // again and show the new arrow.
            fireTableStructureChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return filtrado.size();
    }

    @Override
    public String getColumnName(int column) {
        StringBuilder bui = new StringBuilder(column == 0 ? "Código" : "Descrição");
        if (column == ultCol) {
            // The arrow follows ultSentido: ▼ for ascending (1) and ▲ for descending (-1).
            bui.append(ultSentido == 1 ? "  ▼" : "  ▲");
        }
        return bui.toString();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index refers to the filtered list, not to dados.
        return filtrado.get(rowIndex)[columnIndex];
    }

    public void setHistoricos(Map<String, String> historicos) {
        if (historicos != null) {
            String descricao;
            dados.clear();
            filtrado.clear();
            for (String cod : historicos.keySet()) {
                descricao = historicos.get(cod);
                // Plain-text descriptions have &gt; and &lt; turned back into > and <, and HTML
                // descriptions are kept as they are. A null map leaves the model unchanged.
                if (descricao.indexOf("<html>") < 0) {
                    descricao = descricao.replaceAll("&gt;", ">").replaceAll("&lt;", "<");
                }
                dados.add(new String[]{cod, descricao});
            }
            filtrado.addAll(dados);
            ordenar(1);
            fireTableDataChanged();
        }
    }

    public void filtrar(String str) {
        if (str != null) {
            filtrado.clear();
            // Null changes nothing. An empty string or one made only of spaces shows every row.
            // Any other text keeps the rows whose description, with tags removed, contains it,
            // ignoring case and accents.
            if (str.matches(" *")) {
                filtrado.addAll(dados);
            } else {
                for (String[] linha : dados) {
                    if (StringUtil.removerAcentos(removeTagsHTML(linha[1])).toLowerCase().contains(StringUtil.removerAcentos(str).toLowerCase())) {
                        filtrado.add(linha);
                    }
                }
            }
            fireTableDataChanged();
        }
    }

    private String removeTagsHTML(String texto) {
        // Removes tags such as <b>, </b> and <html>: a '<', any one character, then letters from
        // the listed groups, then '>'.
        return texto.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

}
