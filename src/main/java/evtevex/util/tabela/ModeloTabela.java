/*
 * Holds a Swing table's rows as Object[] arrays in a raw list, with column header texts kept apart
 * and one sorted column plus a direction tracked. The model needs the JTable passed at
 * construction, because sorting writes header values straight into that table's column model to
 * show ARROW_UP or ARROW_DOWN on the sorted column. getColumnName appends the same marker. Each
 * mutator changes the list first and then fires the matching AbstractTableModel event.
 * sortRowsByColumn does the core work: it flips or resets the direction, moves the markers, sorts
 * the list in place, and can restore the selected row by matching its contents.
 */
package evtevex.util.tabela;

import evtevex.util.Comparador;
import evtevex.util.TableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ModeloTabela extends AbstractTableModel {
    private static String ARROW_UP = "\u25b2";
    private static String ARROW_DOWN = "\u25bc";

    /**
     * Plain header texts without markers; index i is header i and position i in each row array.
     */
    ArrayList<String> nome_colunas = new ArrayList<String>();
    /**
     * Every element is expected to be an Object[]; the accessors cast each one, so any other
     * element type fails with ClassCastException.
     */
    ArrayList dados = new ArrayList();
    /**
     * Starts at 0, so column 0 already carries a marker in getColumnName before any sort has run.
     */
    int coluna_ordenada = 0;
    /**
     * false means descending; the sort passes 1 when true and -1 when false.
     */
    boolean ordem_ascendente = false;

    JTable tabela;

    public ModeloTabela(JTable tabela) {
        this.tabela = tabela;
    }

    //Métodos default
    @Override
    public int getRowCount() {
        return dados.size();
    }

    @Override
    public int getColumnCount() {
        return nome_colunas.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser maior ou igual a zero.");
        }
        if (rowIndex > dados.size() - 1) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser menor que o tamanho da tabela.");
        }
        if (columnIndex < 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da coluna desejada deve ser maior ou igual a zero.");
        }
        // Checked against this row's own array length, not getColumnCount, so a row may be shorter
        // or longer than the header list.
        if (columnIndex > ((Object[])dados.get(rowIndex)).length - 1) {
            throw new ArrayIndexOutOfBoundsException("O índice da coluna desejada deve ser menor que a quantidade de colunas.");
        }
        return ((Object[])dados.get(rowIndex))[columnIndex];
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (rowIndex < 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser maior ou igual a zero.");
        }
        if (rowIndex > dados.size() - 1) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser menor que o tamanho da tabela.");
        }
        if (columnIndex < 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da coluna desejada deve ser maior ou igual a zero.");
        }
        if (columnIndex > ((Object[])dados.get(rowIndex)).length - 1) {
            throw new ArrayIndexOutOfBoundsException("O índice da coluna desejada deve ser menor que a quantidade de colunas.");
        }
        ((Object[])dados.get(rowIndex))[columnIndex] = value;
        // Only this row is reported as changed, so listeners repaint just that row.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    //Métodos próprios

    public int getColunaOrdenada() {
        return coluna_ordenada;
    }

    public void deleteRow(int row) {
        // The bounds checks only apply when the table has rows; on an empty list, dados.remove
        // itself throws IndexOutOfBoundsException.
        if (row < 0 && getRowCount() > 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser maior ou igual a zero.");
        }
        if (row > getRowCount() - 1 && getRowCount() > 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser menor que o tamanho da tabela.");
        }

        dados.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void setColumnNames(ArrayList column_names) {
        // Keeps the caller's list itself, so later edits to that list change the headers without
        // firing an event.
        nome_colunas = column_names;
        fireTableStructureChanged();
    }

    public void addColumn(int index, String columnName) {
        nome_colunas.add(index, columnName);
        fireTableStructureChanged();
    }

    public void addColumn(String columnName) {
        nome_colunas.add(columnName);
        fireTableStructureChanged();
    }

    @Override
    public String getColumnName(int col) {
        // Side effect: each call rewrites every JTable header value to its plain name. For
        // example, with names Nome and Idade, sorted column 1 and ascending order, col 1 returns
        // Idade followed by ARROW_UP and col 0 returns Nome.
        resetColumnNames();
        String arrow = (ordem_ascendente ? ARROW_UP : ARROW_DOWN);
        return (coluna_ordenada == col ? new StringBuilder(nome_colunas.get(col)).append(arrow).toString() : nome_colunas.get(col));
    }

    public void setData(ArrayList data) {
        // Copies the elements into the existing list, so the model does not hold on to the
        // caller's list.
        dados.clear();
        Iterator itr = data.iterator();
        while (itr.hasNext()) {
            dados.add(itr.next());
        }
        fireTableDataChanged();
    }

    /**
     * manterOrdem defaults to true, so the current direction is not reset first.
     */
    public void setSortedData(ArrayList new_data, int col) {
        setSortedData(new_data, col, true);
    }

    public void setSortedData(ArrayList new_data, int col, boolean manterOrdem) {
        setSortedData(new_data, col, manterOrdem, true);
    }


    /**
     * atualizarTabela is passed on as sortRowsByColumn's mudarOrdem. With the default true, a call
     * on the already sorted column flips direction: ascending on column 2 followed by
     * setSortedData(rows, 2) ends descending. With 0 or 1 rows, no sort or marker change happens,
     * but coluna_ordenada is still set.
     */
    public void setSortedData(ArrayList new_data, int col, boolean manterOrdem, boolean atualizarTabela) {
        dados.clear();
        dados.addAll(new_data);
        if (!manterOrdem) {
            ordem_ascendente = false;
        }
        if (dados.size() > 1) {
            sortRowsByColumn(col, false, atualizarTabela);
        }
        coluna_ordenada = col;
        fireTableDataChanged();
    }

    public Object[] getRow(int row) {
        if (row < 0 && getRowCount() > 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser maior ou igual a zero.");
        }
        if (row > getRowCount() - 1 && getRowCount() > 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser menor que o tamanho da tabela.");
        }
        // Returns the stored array itself, so writing into it changes the model without firing an
        // event.
        return (Object[])dados.get(row);
    }

    public void setRow(int row, Object[] newdata) {
        if (row < 0 && getRowCount() > 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser maior ou igual a zero.");
        }
        if (row > getRowCount() - 1 && getRowCount() > 0) {
            throw new ArrayIndexOutOfBoundsException("O índice da linha desejada deve ser menor que o tamanho da tabela.");
        }
        dados.set(row, newdata);
        fireTableDataChanged();
    }

    public void addRow(Object[] row) {
        dados.add(row);
        // After add, the new row sits at index count - 1, so only that index is reported as
        // inserted.
        fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
    }

    public void addSortedRow(Object[] row) {
        dados.add(row);
        // Flipped in advance because the sort call below, with mudarOrdem true on the same column,
        // flips it back. The net effect keeps the direction and just places the new row.
        ordem_ascendente = !ordem_ascendente;
        sortRowsByColumn(coluna_ordenada, false);
        fireTableDataChanged();
    }

    public void resetColumnNames() {
        for (int i = 0; i < getColumnCount(); i++) {
            // Only indexes present in both the model and the JTable's column model are written, so
            // a table with fewer view columns does not fail here.
            if (i < tabela.getColumnCount()) {
                tabela.getTableHeader().getColumnModel().getColumn(i).setHeaderValue(nome_colunas.get(i));
            }
        }
    }

    private void insereMarcadorOrdenacao(int col, boolean ascendente) {
        // All headers go back to plain names first, so a marker left on another column is cleared
        // before this one is marked.
        resetColumnNames();
        tabela.getTableHeader().getColumnModel().getColumn(col).setHeaderValue(new StringBuilder(nome_colunas.get(col)).append((ascendente ? ARROW_UP : ARROW_DOWN)).toString());
        // resizeAndRepaint is needed because changing a header value alone does not redraw the
        // header.
        tabela.getTableHeader().resizeAndRepaint();
    }

    private void removeMarcadorOrdenacao(int col) {
        tabela.getTableHeader().getColumnModel().getColumn(col).setHeaderValue(nome_colunas.get(col));
        tabela.getTableHeader().resizeAndRepaint();
    }

    public void sortRowsByColumn(int col, boolean hold_selection) {
        // mudarOrdem defaults to true, so repeated calls on the same column alternate between
        // ascending and descending.
        sortRowsByColumn(col, hold_selection, true);
    }

    public void sortRowsByColumn(int col, boolean hold_selection, boolean mudarOrdem) {
        // Copies the selected row's contents before sorting moves rows around. The JTable's
        // selected index is used directly as the index into dados.
        Object[] antiga = (!hold_selection || tabela.getSelectedRow() < 0 ? null : (((Object[])dados.get(tabela.getSelectedRow())).clone()));
        fireTableDataChanged();
        // A column outside the model fires the event above but neither sorts nor changes the
        // markers.
        if (col >= getColumnCount()) {
            return;
        }

        // On the same column, direction flips only when mudarOrdem is set. A different column
        // always starts ascending and has its old marker removed.
        if (col == coluna_ordenada) {
            if (mudarOrdem) {
                ordem_ascendente = !ordem_ascendente;
            }
            insereMarcadorOrdenacao(col, ordem_ascendente);
        } else {
            ordem_ascendente = true;
            removeMarcadorOrdenacao(coluna_ordenada);
            insereMarcadorOrdenacao(col, ordem_ascendente);
            coluna_ordenada = col;
        }
        Collections.sort(dados, new Comparador(col, (ordem_ascendente ? 1 : -1)));
        fireTableDataChanged();

        // Reselects the first row whose elements equal the snapshot under Arrays.equals and
        // scrolls to it. With duplicate rows, the first match wins; with no match, nothing is
        // reselected.
        if (hold_selection && antiga != null) {
            for (int i = 0; i < dados.size(); i++) {
                if (Arrays.equals(antiga, (Object[])dados.get(i))) {
                    tabela.setRowSelectionInterval(i, i);
                    TableUtil.scrollToVisible(tabela, i);
                    return;
                }
            }
        }
    }

    private class AscendentComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            if (a instanceof String) {
                String i = (a != null ? (String)a : "");
                String j = (b != null ? (String)b : "");
                return i.compareTo(j);
            } else if (a instanceof Boolean) {
                boolean i = ((Boolean)a).booleanValue();
                boolean j = ((Boolean)b).booleanValue();
                if (i && !j) {
                    return -1;
                } else if (!i && j) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (a instanceof Integer && b instanceof Integer) {
                return ((Integer)a).compareTo((Integer)b);
            }
            return 0;
        }

        public boolean equals(Object a, Object b) {
            return a.equals(b);
        }
    }

    private class DescendentComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            if (a instanceof String) {
                String i = (a != null ? (String)a : "");
                String j = (b != null ? (String)b : "");
                return j.compareTo(i);
            } else if (a instanceof Boolean) {
                boolean i = ((Boolean)a).booleanValue();
                boolean j = ((Boolean)b).booleanValue();
                if (i && !j) {
                    return 1;
                } else if (!i && j) {
                    return -1;
                } else {
                    return 0;
                }
            } else if (a instanceof Integer && b instanceof Integer) {
                return ((Integer)b).compareTo((Integer)a);
            }
            return 0;
        }

        public boolean equals(Object a, Object b) {
            return a.equals(b);
        }
    }
}
