/*
 * Table model for search results. setResultSet copies rows from one or more JDBC ResultSets into
 * in-memory Object arrays, turning dates, timestamps, booleans and numerics into display text,
 * then sizes the table's columns to fit. Display headers come from setColunas, while database
 * names come from the first result set's metadata, and getRegistro pairs the two by index. When
 * the model is registered as the header's mouse listener, a header click sorts by that column,
 * toggles the direction arrow and makes it the column getLinha searches. setTabela must be called
 * before loading or sorting, because both use the table.
 */
package evtevex.comum.pesquisa;

import evtevex.util.Comparador;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class ModeloTabelaPesquisa extends AbstractTableModel implements MouseListener
{
    /**
     * Display headers; their count sets getColumnCount, so campos and each row need at least this
     * many entries for getRegistro and getValueAt to stay in range.
     */
    private String[] cols = new String[0];
    /**
     * Database column names from the first result set's metadata; they are the keys in
     * getRegistro.
     */
    private String[] campos = new String[0];
    private ArrayList<Object[]> dados = new ArrayList<Object[]>();
    /**
     * Model index of the last sorted column, or -1 before any sort; only that column's header gets
     * an arrow.
     */
    private int ultCol = -1;
    /**
     * 1 shows ▼ and -1 shows ▲; passed to Comparador as the sort direction.
     */
    private int ultSentido = 1;
    /**
     * Plain header name of the column getLinha searches; while it is null, getLinha returns -1.
     */
    private String campoLocalizar;
    private JTable tabela;
    
    @Override
    public int getColumnCount()
    {
        return cols.length;
    }

    @Override
    public int getRowCount()
    {
        return dados.size();
    }
    
    /**
     * Compares against the plain header, exactly and with case, so a sorted column is still found
     * despite the arrow in getColumnName; returns -1 when nothing matches.
     */
    @Override
    public int findColumn(String columnName)
    {
        for (int i = 0; i < getColumnCount(); i++)
        {
            if (columnName.equals(getColumnNameSemCaracterEspecial(i)))
                return i;
        }
        return -1;
    }
    
    @Override
    public String getColumnName(int column)
    {
        // For example, after one sort of a column named "Nome" it shows "Nome  ▼", and a second
        // sort of that column shows "Nome  ▲".
        if (column == ultCol)
        {
            return cols[column] + (ultSentido == 1 ? "  \u25BC" : "  \u25B2");
        }
        else
        {
            return cols[column];
        }
    }
    
    public String getColumnNameSemCaracterEspecial(int column)
    {
        return cols[column];
    }
    
    /**
     * Keeps the given array itself; the structure event makes the JTable rebuild its columns.
     */
    public void setColunas(String[] colunas)
    {
        this.cols = colunas;
        fireTableStructureChanged();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return dados.get(rowIndex)[columnIndex];
    }
        
    public void setResultSet(ResultSet... listaResultSet)
    {
        // Old rows are cleared only when at least one result set is passed; a call with no
        // arguments keeps the current rows.
        if ((listaResultSet != null) && (listaResultSet.length > 0))
        {
            dados.clear();
        }
        try
        {
            int[] tipos = null;
            ArrayList colunas = new ArrayList();
            if (listaResultSet != null)
            {
                for (int k = 0; k < listaResultSet.length; k++)
                {
                    ResultSet res = listaResultSet[k];
                    // Column names and types come only from the first result set; later ones are
                    // read by those same names, so they must have those columns.
                    if (k == 0)
                    {
                        ResultSetMetaData meta = res.getMetaData();
                        tipos = new int[meta.getColumnCount()];
                        this.campos = new String[meta.getColumnCount()];
                        for (int i = 0; i < campos.length; i++)
                        {
                            this.campos[i] = meta.getColumnName(i + 1);
                            tipos[i] = meta.getColumnType(i + 1);
                        }
                    }
                    while (res.next())
                    {
                        colunas.clear();
                        for (int i = 0; i < campos.length; i++)
                        {
                            // datas, booleanos e numericos sao convertidos em texto formatado
                            colunas.add(tipos[i] == Types.DATE ? Funcoes.formataData(res.getDate(campos[i])) : tipos[i] == Types.TIMESTAMP ? Funcoes.formataData("dd/MM/yyyy HH:mm", res.getTimestamp(campos[i])) : (tipos[i] == Types.BOOLEAN) || (tipos[i] == Types.BIT) ? (res.getBoolean(campos[i]) ? "Sim" : "Não") : tipos[i] == Types.NUMERIC ? Funcoes.formataDecimal(res.getDouble(campos[i])) : res.getObject(campos[i]));
                        }
                        // The reused colunas list is cleared for each row, but toArray gives every
                        // row its own array.
                        dados.add(colunas.toArray(new Object[colunas.size()]));
                    }
                    // Runs after each result set, not once at the end; the column model comes from
                    // tabela, so setTabela must come first.
                    fireTableStructureChanged();
                    int[] cols = calculaTamanhoColunas();
                    Funcoes.setTamanhoColunas(tabela.getColumnModel(), cols);
                }
            }
        }
        catch (Exception e)
        {
            // Any SQL or conversion error is only reported; rows read before it stay in dados.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ModeloTabelaPesquisa");
        }
    }
    
    public void ordenarColuna(int col)
    {
        ordenarColuna(col, false);
    }
        
    /**
     * A click on the same column flips the direction, and a new column starts at 1. Widths are
     * saved before the structure event and restored afterwards, since that event rebuilds the
     * table's columns. An out-of-range col only sets and resets the wait cursor.
     */
    public void ordenarColuna(int col, boolean removerTagsHTML)
    {
        tabela.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ((col > -1) && (col < cols.length))
        {
            if (col == ultCol)
                ultSentido *= -1;
            else
            {
                ultSentido = 1;
                ultCol = col;
            }
            Collections.sort(dados, new Comparador(col, ultSentido, removerTagsHTML));
            int[] cols = Funcoes.getTamanhoColunas(tabela.getColumnModel());
            fireTableStructureChanged();
            Funcoes.setTamanhoColunas(tabela.getColumnModel(), cols);
        }
        tabela.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    public void ordenarColunaSemInverterSentido(int col)
    {
        ordenarColunaSemInverterSentido(col, false);
    }
    
    /**
     * Keeps the current direction, skips the range check that ordenarColuna does, and also makes
     * col the search column for getLinha.
     */
    public void ordenarColunaSemInverterSentido(int col, boolean removerTagsHTML)
    {
        if (dados == null)
            return;
        
        tabela.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ultCol = col;
        Collections.sort(dados, new Comparador(col, ultSentido, removerTagsHTML));
        int[] cols = Funcoes.getTamanhoColunas(tabela.getColumnModel());
        fireTableStructureChanged();
        Funcoes.setTamanhoColunas(tabela.getColumnModel(), cols);
        campoLocalizar = getColumnNameSemCaracterEspecial(col);
        tabela.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Maps each database column name to the row's value, storing null cells as "", because
     * Hashtable rejects null values; a row outside the data gives an empty map.
     */
    public Hashtable getRegistro(int linha)
    {
        Hashtable reg = new Hashtable();
        if ((linha >= 0) && (linha < dados.size()))
        {
            for (int i = 0; i < cols.length; i++)
                reg.put(campos[i], dados.get(linha)[i] == null ? "" : dados.get(linha)[i]);
        }
        return reg;
    }
    
    public void setTabela(JTable tabela)
    {
        this.tabela = tabela;
    }
    
    public void setCampoLocalizar(String campo)
    {
        this.campoLocalizar = campo;
    }
    
    public String getCampoLocalizar()
    {
        return this.campoLocalizar;
    }

    /**
     * The header rectangle is shrunk by 3 pixels at its borders (only on the right for the first
     * column), so clicks near a resize border do not sort. The view index is converted to a model
     * index, because columns can be reordered on screen.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        Object o = e.getSource();
        if (o instanceof JTableHeader)
        {
            JTableHeader header = (JTableHeader) o;
            int col = header.getColumnModel().getColumnIndexAtX(e.getX());
            Rectangle rec = header.getHeaderRect(col);
            if (col == 0)
                rec.width -= 3;
            else
                rec.grow(-3, 0);
            if (rec.contains(e.getPoint()))
            {
                int colModelo = header.getTable().convertColumnIndexToModel(col);
                ordenarColuna(colModelo);
                campoLocalizar = getColumnNameSemCaracterEspecial(colModelo);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    public int getLinha(String valor)
    {
        return getLinha(valor, false);
    }
    
    /**
     * First row whose campoLocalizar cell starts with valor, ignoring case; for example, "sil"
     * finds "Silva". With removerTags, tags such as <b> or </html> are stripped before comparing.
     * Null cells never match.
     */
    public int getLinha(String valor, boolean removerTags)
    {
        int col = indiceColuna(campoLocalizar);
        String valorLinha = "";
        if (col > -1)
        {
            for (int i = 0; i < dados.size(); i++)
            {
                valorLinha = dados.get(i)[col] != null ? (removerTags ? dados.get(i)[col].toString().replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "") : dados.get(i)[col].toString()) : "";
                if ((dados.get(i)[col] != null) && (valorLinha.toLowerCase().startsWith(valor.toLowerCase())))
                    return i;
            }
        }
        return -1;
    }

    private int indiceColuna(String coluna)
    {
        if (coluna != null)
            return findColumn(coluna);
        else
            return -1;
    }
    
    /**
     * Each width is the header text width plus 15, raised to the widest cell text plus 15 (a null
     * cell counts as 15), then plus 18. For example, a 40 px header with a widest cell of 100 px
     * gives max(55, 115) + 18 = 133. Without a table it returns an empty array.
     */
    int[] calculaTamanhoColunas()
    {
        if (tabela != null)
        {
            int tamanho, tmp;
            FontMetrics met = tabela.getFontMetrics(tabela.getFont());
            int[] tamCols = new int[this.cols.length];
            for (int i = 0; i < tamCols.length; i++)
            {
                tamanho = met.stringWidth(getColumnNameSemCaracterEspecial(i)) + 15;
                for (int j = 0; j < dados.size(); j++)
                {
                    tmp = 15;
                    if ((met != null) && (dados.get(j)[i] != null))
                    {
                        tmp = met.stringWidth(dados.get(j)[i].toString()) + 15;
                    }
                    if (tmp > tamanho)
                    {
                        tamanho = tmp;
                    }
                }
                tamCols[i] = tamanho + 18;
            }
            return tamCols;
        }
        else
            return new int[0];
    }
}
