package evtevex.util.tabela;

import evtevex.util.TableUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.KeyboardFocusManager;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * JTable backed by a ModeloTabela. colunas_fixadas and tamanho_colunas hold one entry per model
 * column, by model index, so column changes should go through this class to keep them aligned.
 */
public class TabelaModelada extends JTable
{
    protected ModeloTabela modelo;
    private ArrayList<Boolean> colunas_fixadas;
    private ArrayList<Integer> tamanho_colunas;
    private boolean ordenavel_manualmente = true;
    private MouseListener mouse_sort = new TableSortMouseListener();

    // construtor
    public TabelaModelada(ArrayList<String> nomes_colunas)
    {
        // Errors are shown through ErrorLogger and swallowed. The table is still created, possibly
        // with modelo left null.
        try
        {
            jbInit(nomes_colunas);
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "TabelaModelada");
        }
    }

    // construtor com o array das colunas
    public TabelaModelada(String[] nomes_colunas)
    {
        try
        {
            // cria o array
            ArrayList colunas = new ArrayList();
            for (String c : nomes_colunas)
            {
                colunas.add(c);
            }
            // inicia a tabela
            jbInit(colunas);
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "TabelaModelada");
        }
    }

    /**
     * The width lists are rebuilt after the model gets its columns, one entry per name, all
     * unfixed with width 0.
     */
    public void jbInit(ArrayList<String> column_names) throws Exception
    {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sizeColumnsToFit(-1);
        // listen mouse clicks
        getTableHeader().setReorderingAllowed(false);
        // Reordering is off so that a view column index is always the model column index.
        getTableHeader().addMouseListener(mouse_sort);

        // cria o modelo da tabela
        modelo = new ModeloTabela(this);
        setModel(modelo);
        modelo.setColumnNames(column_names);

        // cria os arrays de referência das colunas (aparência)
        colunas_fixadas = new ArrayList<Boolean>();
        tamanho_colunas = new ArrayList<Integer>();

        // define o número de colunas a partir do array
        for (int i = 0; i < column_names.size(); i++)
        {
            colunas_fixadas.add(false);
            tamanho_colunas.add(0);
        }

        // padroniza o Tab do foco
        Set keys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        // The set from getFocusTraversalKeys is not modifiable, so it is copied before TAB is
        // added. As a traversal key, Tab moves focus out of the table instead of to the next cell.
        keys = new HashSet(keys);
        keys.add(KeyStroke.getKeyStroke("TAB"));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);

        // padroniza o shift Tab do foco
        keys = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        keys = new HashSet(keys);
        keys.add(KeyStroke.getKeyStroke("shift TAB"));
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keys);
    }

    /**
     * colunas_fixadas is null until jbInit runs, and this can run before that, during JTable's own
     * construction. The size check skips columns that have no entry yet.
     */
    @Override
    public void resizeAndRepaint()
    {
        // ajusta novamente o tamanho das colunas se foi forçado anteriormente
        for (int i = 0; i < getColumnCount(); i++)
        {
            // ajusta o tamanho se está bloqueado
            if (colunas_fixadas != null && colunas_fixadas.size() > i && colunas_fixadas.get(i))
            {
                // força o tamanho novamente
                forceSize(i, tamanho_colunas.get(i));
            }
        }

        // revalida e redesenha
        revalidate();
        repaint();
    }

    /**
     * Min and max are set before preferred and actual width so old limits can't clamp the new
     * width. For example, shrinking 120 to 80 with min 100 would stay at 100 if the width came
     * first. Columns past getColumnCount are ignored, and the width is recorded only for existing
     * columns so resizeAndRepaint can reapply it.
     */
    public void forceSize(int column, int width)
    {
        // first do min/max sizes
        if (column < getColumnCount())
        {
            getColumnModel().getColumn(column).setMinWidth(width);
        }
        if (column < getColumnCount())
        {
            getColumnModel().getColumn(column).setMaxWidth(width);
        }
        if (column < getColumnCount())
        {
            getColumnModel().getColumn(column).setPreferredWidth(width);
        }
        if (column < getColumnCount())
        {
            // then force size
            getColumnModel().getColumn(column).setWidth(width);
            // define coluna como bloqueada, armazena tamanho
            colunas_fixadas.set(column, true);
            tamanho_colunas.set(column, width);
        }
    }

    /**
     * Indices go to the model with no view-to-model conversion. This matches only while column
     * reordering stays disabled.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return modelo.getValueAt(rowIndex, columnIndex);
    }

    /**
     * The same index stays selected when it still exists. If the last row was removed, the
     * previous one is selected instead: 5 rows, delete index 4, row 3 is selected. An empty table
     * gets no selection.
     */
    public void deleteRow(int row)
    {
        modelo.deleteRow(row);
        resizeAndRepaint();
        // if can keep to same, do it
        if (row < getRowCount()) // within limit?
        {
            selectRow(row);
        }
        else if (getRowCount() > 0) // need to go to the previous row?
        {
            row--;
            // only reselect if within limits
            if (row < getRowCount())
            {
                selectRow(row);
            }
            // will do nothing if no rows
        }
    }

    /**
     * row must be within 0 and getRowCount() - 1. setRowSelectionInterval throws
     * IllegalArgumentException otherwise.
     */
    public void selectRow(int row)
    {
        setRowSelectionInterval(row, row);
        TableUtil.scrollToVisible(this, row);
    }

    // define se pode ser ordenada pelo cabeçalho
    public void setOrdenavelManualmente(boolean ordenavel)
    {
        // The flag keeps the header listener registered at most once, so a repeated true doesn't
        // add a second sort per click.
        if (!ordenavel)
        {
            getTableHeader().removeMouseListener(mouse_sort);
            ordenavel_manualmente = false;
        }
        else if (!ordenavel_manualmente)
        {
            getTableHeader().addMouseListener(mouse_sort);
            ordenavel_manualmente = true;
        }
    }

    // define o array de colunas da tabela, as existentes serão sobrescritas
    public void setColumnNames(ArrayList<String> column_names)
    {
        // All forced widths are dropped and every column starts unfixed again.
        modelo.setColumnNames(column_names);

        // ajusta dados das colunas
        colunas_fixadas = new ArrayList<Boolean>();
        tamanho_colunas = new ArrayList<Integer>();
        // define o número de colunas a partir do array, com valores default
        for (int i = 0; i < column_names.size(); i++)
        {
            colunas_fixadas.add(false);
            tamanho_colunas.add(0);
        }
    }

    /**
     * Both lists insert at the same index as the model so entries stay aligned with their columns.
     */
    public void addColumn(int index, String columnName, boolean fixed_size)
    {
        // adiciona no modelo
        modelo.addColumn(index, columnName);
        // adiciona aos arrays
        colunas_fixadas.add(index, fixed_size);
        // default
        tamanho_colunas.add(index, 0);
    }

    public void addColumn(String columnName)
    {
        // adiciona no modelo
        modelo.addColumn(columnName);
        // adiciona aos arrays, fixed size default = false
        colunas_fixadas.add(false);
        // default
        tamanho_colunas.add(0);
    }

    @Override
    public String getColumnName(int column)
    {
        return modelo.getColumnName(column);
    }

    public int getColunaOrdenada()
    {
        return modelo.getColunaOrdenada();
    }

    // refreshes data in the jtable
    public void setData(ArrayList data)
    {
        modelo.setData(data);
    }

    // new data added to dataset and sorted by the column selected
    public void setSortedData(ArrayList new_data, int col)
    {
        modelo.setSortedData(new_data, col);
    }

    // new data added to dataset and sorted by the column selected
    public void setSortedData(ArrayList new_data, int col, boolean manterOrdem)
    {
        // Defaults atualizarTabela to true.
        modelo.setSortedData(new_data, col, manterOrdem, true);
    }

    // new data added to dataset and sorted by the column selected
    public void setSortedData(ArrayList new_data, int col, boolean manterOrdem, boolean atualizarTabela)
    {
        modelo.setSortedData(new_data, col, manterOrdem, atualizarTabela);
    }

    public Object[] getRow(int row)
    {
        return modelo.getRow(row);
    }

    public void setRow(int row, Object[] newdata)
    {
        modelo.setRow(row, newdata);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        modelo.setValueAt(value, rowIndex, columnIndex);
    }

    public void addRow(Object[] row)
    {
        modelo.addRow(row);
    }

    public void addSortedRow(Object[] row)
    {
        modelo.addSortedRow(row);
    }

    // seleciona a próxima linha
    public void stepSelection()
    {
        // With no selection getSelectedRow is -1, so this selects row 0 when there are rows.
        int row = getSelectedRow();
        if (row + 1 < getRowCount())
        {
            row++;
            selectRow(row);
        }
    }

    // ordena a coluna especificada
    public void sortRowsByColumn(int col, boolean hold_selection, boolean mudarOrdem)
    {
        modelo.sortRowsByColumn(col, hold_selection, mudarOrdem);
    }

    // ordena a coluna especificada
    public void sortRowsByColumn(int col, boolean hold_selection)
    {
        // Defaults mudarOrdem to false.
        modelo.sortRowsByColumn(col, hold_selection, false);
    }
}
