/*
 * Read-only table model that shows a list of objects, one per row, where each column reads a
 * property through a getter found by reflection. setColumns asks each ObjectTableModelColumn to
 * resolve its getter on dataClass, and getValueAt later invokes that getter on the row object.
 * Columns must therefore be set before cells or column classes are read. A null column list or
 * null data makes the model report zero columns or rows.
 */
package evtevex.util.tabela;

import java.lang.reflect.Method;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class ObjectTableModel<K> extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private Class<? extends K> dataClass;
    private List<ObjectTableModelColumn> columns;
    private List<K> data;

    /**
     * Columns are set before data because setColumns resolves the getters that cell reads depend
     * on.
     */
    public ObjectTableModel(Class<? extends K> dataClass
                          , List<ObjectTableModelColumn> columns
                          , List<K> data) throws SecurityException, NoSuchMethodException {
        this.dataClass = dataClass;

        setColumns(columns);
        setData(data);
    }

    public ObjectTableModel(Class<? extends K> dataClass
                          , List<ObjectTableModelColumn> columns) throws SecurityException, NoSuchMethodException {
        this.dataClass = dataClass;
        setColumns(columns);
    }

    /**
     * Leaves columns and data null, so both counts report 0 until the setters are called.
     */
    public ObjectTableModel(Class<? extends K> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public int getRowCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getColumnCount() {
        return columns == null ? 0 : columns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        String columnName = null;
        // An index past the end yields null instead of an exception.
        if (columns != null && columns.size() > columnIndex) {
            columnName = columns.get(columnIndex).getColumnName();
        }
        return columnName;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        Class<?> columnClass = null;
        if (columns != null && columns.size() > columnIndex) {
            // The getter's return type becomes the column class, which JTable uses to choose
            // renderers and editors.
            columnClass = columns.get(columnIndex).getGetMethod().getReturnType();
        }
        return columnClass;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // No cell is ever editable, and no setValueAt override exists.
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = null;

        if (columns != null && data != null && columns.size() > columnIndex && data.size() > rowIndex) {
            Method getMethod = columns.get(columnIndex).getGetMethod();
            try {
                // Any reflection or getter failure is printed, and the cell shows null.
                value = getMethod.invoke(data.get(rowIndex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public void setColumns(List<ObjectTableModelColumn> columns) throws SecurityException, NoSuchMethodException {
        // The list is assigned before getters are resolved. If one is missing,
        // NoSuchMethodException propagates with the new columns already stored and no structure
        // event fired.
        this.columns = columns;
        // Find the get methods
        findGetAndSetMethods();
        fireTableStructureChanged();
    }

    public void setData(List<K> data) {
        // Keeps the caller's list without copying it, so later edits to it only show after another
        // fire call.
        this.data = data;
        fireTableDataChanged();
    }

    @Override
    public void fireTableDataChanged() {
        // Tells listeners that every row may have changed.
        fireTableChanged(new TableModelEvent(this));
    }

    public K getRow(int row) {
        // A row past the end gives null rather than an exception.
        return data != null && data.size() > row ? data.get(row) : null;
    }

    private void findGetAndSetMethods() throws SecurityException, NoSuchMethodException {
        if (columns != null) {
            for (ObjectTableModelColumn column : columns) {
                column.findGetAndSetMethods(dataClass);
            }
        }
    }
}
