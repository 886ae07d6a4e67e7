/*
 * Holds a Swing table's data as a list of Object arrays, with a parallel array of column names,
 * and adds lookup, insertion and sorting helpers on top of AbstractTableModel. It also listens for
 * clicks on the table header: a click sorts by that column, and the header name of the sorted
 * column shows an arrow for the direction. Sorting rewrites the row list in place and then raises
 * a structure change. Because that change can make the JTable rebuild its columns, the stored
 * widths in columnSize and table are applied again after each sort.
 */
package evtevex.util;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 *  Classe modelo principal para as listas de dados dentro do software. Existem vários métodos genéricos
 * para facilitar a manipulação e inserção de dados.
 *
 */
public class ModeloGridTable extends AbstractTableModel implements MouseListener {

  
	/**
	 * Direction values are multiplied by -1 to flip the sort, so only these two values are
	 * accepted by setSentidoOrdenacao.
	 */
	public static final int SENTIDO_ASC = 1;
  public static final int SENTIDO_DESC = -1;
  protected String[] colunas;
  /**
   * Each row's array is indexed by model column; a row may be longer than colunas and hold extra
   * cells that are not shown.
   */
  private ArrayList<Object[]> linhas = new ArrayList<Object[]>();
  private TamanhoColuna[] columnSize;
  private JTable table;
  
  /**
   * Index of the column currently marked as sorted; -1 means none, so no header shows an arrow.
   */
  private int ultCol = -1;
  private int ultSentido = 1;
  
  public ModeloGridTable(String[] columns) {
    super();
    if (columns!=null) {
      setColumnName(columns);
    }
  }

  public ModeloGridTable(String[] columns, int[] sizes, JTable table) {
    super();
    if (columns!=null) {
      setColumnName(columns);
    }

    if (sizes!=null && table!=null) {
      setColumnSize(sizes, table);
    }
  }

  /**
   * Any value other than the two constants shows an error message and falls back to ascending.
   */
  public void setSentidoOrdenacao(int sentido) {
    if(sentido != SENTIDO_ASC && sentido != SENTIDO_DESC) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Sentido inválido.", null);
      this.ultSentido = SENTIDO_ASC;
    } else {
      this.ultSentido = sentido;
    }
  }
  
  public void changeColumnName(String newName, int pos) {
	  if(colunas!=null && colunas.length>pos) {
		  colunas[pos] = newName;
		  fireTableStructureChanged();
		  // The structure change may reset widths, so the stored sizes are applied again;
		  // setColumnSize ignores a null array or table.
		  setColumnSize(columnSize, table);
	  }
  }
  
  /**
   * Each width becomes both the minimum and the maximum, fixing the column. For example {80, 0,
   * 120} fixes columns 0 and 2 and leaves column 1 alone.
   */
  public void setColumnSize(int[] columnSize, JTable tabela) {
    ArrayList<TamanhoColuna> tamanhos = new ArrayList<TamanhoColuna>();
    for (int i = 0; i < columnSize.length; i++) {
      tamanhos.add(new TamanhoColuna(columnSize[i], columnSize[i]));
    }
    
    setColumnSize(tamanhos.toArray(new TamanhoColuna[tamanhos.size()]), tabela);
  }

  public void setColumnSize(TamanhoColuna[] columnSize, JTable tabela) {
    // The sizes are stored for later reuse only when their count matches the number of column
    // names; otherwise the call does nothing.
    if (columnSize!=null && tabela!=null && colunas.length==columnSize.length) {
      this.columnSize = columnSize;
      table = tabela;
      for (int i=0; i<columnSize.length && i<tabela.getColumnCount(); i++) {
        // A minimum of zero or less means that column keeps the table's default sizing.
        if(columnSize[i].getMinimo()>0) {
          tabela.getColumnModel().getColumn(i).setPreferredWidth(columnSize[i].getMinimo());
          tabela.getColumnModel().getColumn(i).setMinWidth(columnSize[i].getMinimo());
          tabela.getColumnModel().getColumn(i).setMaxWidth(columnSize[i].getMaximo());
        }
      }
    }
  }
  public Object getValueAt(int rowIndex, int columnIndex) {
    return linhas.get(rowIndex)[columnIndex];
  }

  public int getColumnCount() {
    return colunas.length;
  }

  public int getRowCount() {
    return linhas.size();
  }

  public void setColumnName(String[] names) {
    if (names!=null) {
      colunas = names;
      fireTableStructureChanged();
    }
  }

  public void setColumnName(int pos, String name) {
    if (name!=null) {
      colunas[pos] = name;
      fireTableStructureChanged();
    }
  }

  public Object getColumn(int column) {
    return colunas[column];
  }

  public void addLine(Object[] line) {
    if (line!=null) {
      linhas.add(line);
      fireTableDataChanged();
    }
  }
  
  /**
   * Copies values into a new row by matching map keys to column names with the sort arrow removed.
   * Columns whose name is not a key stay null.
   */
  public void copyLine(Map line) {
    Object o[] = new Object[getColumnCount()];
    for(int i=0; i<getColumnCount(); i++) {
      String s = "";
      if(getColumnName(i) instanceof String) {
        s = getColumnName(i).toString().replaceAll(" \u25bc", "").replaceAll(" \u25b2", "");
      }
      if(line.containsKey(s))
        o[i] = line.get(s);
    }
    
    addLine(o);
  }

  /**
   * Only positions before the last row are accepted, so this cannot append. It duplicates the last
   * row, shifts rows right and overwrites the slot. Example: [A,B,C] with X at 1 becomes
   * [A,B,C,C], then [A,B,B,C], then [A,X,B,C].
   */
  public void insertLine(Object[] line, int posicao) {
    if (line!=null && posicao<linhas.size()) {
      addLine(linhas.get(linhas.size()-1));
      for(int i=linhas.size()-1; i>posicao; i--)
        linhas.set(i, linhas.get(i-1));
      linhas.set(posicao, line);
      fireTableDataChanged();
    }
  }

  /**
   * The new name is appended to colunas. Each existing row is passed to ArraysUtil.concatenar
   * together with a one-element array holding Integer 1, and the result replaces the row.
   */
  public void insertColumn(String columnName) {
    if (colunas!=null) {
      colunas = ArraysUtil.concatenar(colunas, new String[] {columnName});
      for(int i=0; i<linhas.size(); i++) {
        linhas.set(i, ArraysUtil.concatenar(linhas.get(i), new Object[] {Integer.valueOf(1)}));
      }
      fireTableStructureChanged();
    }
  }

  public void removeLine(int lineNumber) {
    linhas.remove(lineNumber);
    fireTableDataChanged();
  }

  public void clear() {
    linhas.clear();
    fireTableDataChanged();
  }

  /**
   * Returns a fresh map keyed by the raw column names, or null when line is past the end. Rows
   * with duplicate names keep only the last column's value.
   */
  public HashMap<String, Object> getLine(int line) {
    if (line<linhas.size()) {
      HashMap<String, Object> retorno = new HashMap<String, Object>();
      for(int i=0; i<colunas.length; i++) {
        retorno.put(colunas[i], linhas.get(line)[i]);
      }
      return retorno;
    } else {
      return null;
    }
  }

  /**
   * Returns the stored array itself, so changes made to it reach the model without firing any
   * table event.
   */
  public Object[] getLineValue(int line) {
    if (line<linhas.size()) {
      return linhas.get(line);
    } else {
      return null;
    }
  }
  @Override
	public String getColumnName(int column) {
  	// The sorted column gets a down arrow for ascending and an up arrow for descending. Callers
  	// needing the plain name use getColumnNameSemCaracterEspecial.
  	if(column == ultCol) {
  		return this.colunas[column] + (ultSentido == SENTIDO_ASC ? " ▼" : " ▲");
  	}
  	else {
  		return this.colunas[column];
  	}
  }
  
  public String getColumnNameSemCaracterEspecial(int column) {
  	return this.colunas[column];
  }

  /**
   * Returns the first row whose cell text equals value, ignoring case, or -1 if none does. Null
   * cells never match.
   */
  public int localizar(int column, String value) {
    int retorno = -1;
    for(int i=0; i<linhas.size(); i++) {
      if (linhas.get(i)[column]!=null && linhas.get(i)[column].toString().equalsIgnoreCase(value)) {
        return i;
      }
    }
    return retorno;
  }

  /**
   * colunas and valores are parallel arrays. A row matches only when every listed cell is non-null
   * and equal ignoring case.
   */
  public int localizarAvancado(int[] colunas, String[]valores) {
    int retorno = -1;
    for(int i=0; i<linhas.size(); i++) {
      boolean encontrou = true;
      for(int j=0; j<colunas.length; j++) {
        if (linhas.get(i)[colunas[j]]==null || !linhas.get(i)[colunas[j]].toString().equalsIgnoreCase(valores[j])) {
          encontrou = false;
          break;
        }
      }
      if(encontrou) {
        retorno = i;
        break;
      }
    }
    return retorno;
  }

  /**
   * A case-insensitive prefix match done by upper-casing both sides. Returns the first matching
   * row or -1.
   */
  public int localizarParcial(int column, String value) {
    int retorno = -1;
    for(int i=0; i<linhas.size(); i++) {
      if (linhas.get(i)[column]!=null && linhas.get(i)[column].toString().toUpperCase().startsWith(value.toUpperCase())) {
        return i;
      }
    }
    return retorno;
  }

  /**
   * Like localizarParcial, but the value may appear anywhere in the cell text.
   */
  public int localizarContendo(int column, String value) {
    int retorno = -1;
    for(int i=0; i<linhas.size(); i++) {
      if (linhas.get(i)[column]!=null && linhas.get(i)[column].toString().toUpperCase().contains(value.toUpperCase())) {
        return i;
      }
    }
    return retorno;
  }

  @Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    if (rowIndex<linhas.size() && columnIndex<linhas.get(rowIndex).length) {
      linhas.get(rowIndex)[columnIndex] = aValue;
      // Cells past the named columns are stored without an event, since the table has no column to
      // repaint for them.
      if (columnIndex+1<=this.colunas.length) {
        fireTableCellUpdated(rowIndex, columnIndex);
      }
    }
  }

  public int findColumn(String columnName) {
    for(int i=0; i<getColumnCount(); i++) {
      // The arrow suffix is stripped so a sorted column can still be found by its plain name.
      if(columnName.equalsIgnoreCase(getColumnName(i).replaceAll(" \u25bc", "").replaceAll(" \u25b2", ""))) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Finds the column whose displayed name carries an arrow, which is normally ultCol.
   */
  public int getColunaOrdenacao() {
    for(int i=0; i<this.getColumnCount(); i++) {
      if(this.getColumnName(i).contains(" \u25bc") || this.getColumnName(i).contains(" \u25b2"))
        return i;
    }
    
    return -1;
  }
  
  /**
   * Sorts again in the current direction, for example after rows change, without toggling it.
   */
  public void ordenarColunaSemTrocarSentido(int col) {
    this.ordenarColuna(col, this.ultSentido);
    fireTableStructureChanged();
    fireTableDataChanged();
    if (columnSize!=null && table!=null) {
      setColumnSize(columnSize, table);
    }
  }
    
  /**
   * A second click on the same column flips the direction; a new column always starts ascending.
   */
  public void ordenarColuna(int col) {
    if(col == ultCol) {
      ultSentido *= -1;
    } else {
      ultSentido = SENTIDO_ASC;
    }
    
    ordenarColuna(col, ultSentido);
    fireTableStructureChanged();
    fireTableDataChanged();
    if (columnSize!=null && table!=null) {
      setColumnSize(columnSize, table);
    }
  }
  
  /**
   * Uses the prefix-grouping sort with the current direction and does not update ultCol.
   */
  public void ordenarColunas(int col) {
	    this.ordenarColunaOrcamento(col, ultSentido);
	    fireTableStructureChanged();
	    fireTableDataChanged();
	    if (columnSize!=null && table!=null) {
	      setColumnSize(columnSize, table);
	    }
	  }

  public void ordenarColunaAvancado(int col, int colAux) {
    if(col == ultCol) {
      ultSentido *= -1;
    } else {
      ultSentido = SENTIDO_ASC;
    }
    ordenarColunaAvancado(col, colAux, ultSentido);
    fireTableStructureChanged();
    fireTableDataChanged();
    if (columnSize!=null && table!=null) {
      setColumnSize(columnSize, table);
    }
  }

  public void ordenarColunaAvancado(int col, int colAux, int sentido) {
    this.ordenarColunaAvancado(col, colAux, sentido, true);
  }

  public void ordenarColuna(int col, int sentido) {
    this.ordenarColuna(col, sentido, true);
  }

  /**
   * An index outside the columns is ignored. When acrescentarIdentificadorColuna is false, rows
   * are sorted but the header arrow stays where it was. Arrays.sort on objects is stable, so rows
   * that compare equal keep their previous order.
   */
  public void ordenarColuna(int col, int sentido, boolean acrescentarIdentificadorColuna) {
    if(col > -1 && col < colunas.length) {
      if(col != ultCol && acrescentarIdentificadorColuna) {
        ultCol = col;
      }
      Object[][] tmp = linhas.toArray(new Object[linhas.size()][0]);
      Arrays.sort(tmp, new Comparador(col, sentido));
      linhas.clear();
      for(int i=0; i<tmp.length; i++)
        linhas.add(tmp[i]);
    }
  }
  
  
  /**
   * Each non-null cell loses its first character, and the rest is parsed and written back into the
   * row as an Integer. Rows whose text began with 'a' or 'A' are placed first, and each group is
   * sorted separately. Example ascending: "A3", "B1", "A1" become 1, 3, then 1. Rows with a null
   * cell, or a remainder that Funcoes.isNumeric rejects, are not put back into linhas.
   */
  public void ordenarColunaOrcamento(int col, int sentido) {
  	
		
	String indice = null;
	String numeroOrdem = null;
	
	List<Object[]> listaInmetro = new ArrayList<Object[]>();
	List<Object[]> listaNormal = new ArrayList<Object[]>();
  	
  	for(Object[] linha: linhas){
  		
  		//verifica se a celula nao esta vazia
  		if(null != linha[col]){
  			indice = linha[col].toString();
  			
  			//se for inmetro
  			if(indice.startsWith("a") || indice.startsWith("A")){
  				numeroOrdem = linha[col].toString().substring(1, linha[col].toString().length());
  				if(Funcoes.isNumeric(numeroOrdem)){
  					linha[col] = Integer.parseInt(numeroOrdem);
  					listaInmetro.add(linha);
  				}
  				
  			//se nao for inmetro
  			}else{
  				numeroOrdem = linha[col].toString().substring(1, linha[col].toString().length());
  				if(Funcoes.isNumeric(numeroOrdem)){
  					linha[col] = Integer.parseInt(numeroOrdem);
  					listaNormal.add(linha);
  				}
  			}
  		}
  		
  	}
  	
  	//monta array de objetos a partir de uma lista de objetos
  	Object[][] tmpInmetro = listaInmetro.toArray(new Object[listaInmetro.size()][0]);
  	//ordena pela celula de ordenacao
    Arrays.sort(tmpInmetro, new Comparador(col, sentido));
    
  //monta array de objetos a partir de uma lista de objetos
  	Object[][] tmpNormal = listaNormal.toArray(new Object[listaNormal.size()][0]);
  	//ordena pela celula de ordenacao
    Arrays.sort(tmpNormal, new Comparador(col, sentido));
    
    //limpa as linhas
    linhas.clear();
    
    //adiciona as linhas na lista ordenada
    if(tmpInmetro.length > 0){
    	for(int i=0; i<tmpInmetro.length; i++)
    		linhas.add(tmpInmetro[i]);
    }
    
    if(tmpNormal.length > 0){
    	for(int i=0; i<tmpNormal.length; i++)
    		linhas.add(tmpNormal[i]);
    }
  }
  

  public ArrayList<Object[]> getLinhas() {
    return linhas;
  }

  /**
   * Same as ordenarColuna, but Comparador also receives colAux, a second column given to its
   * constructor.
   */
  public void ordenarColunaAvancado(int col, int colAux, int sentido, boolean acrescentarIdentificadorColuna) {
    if(col > -1 && col < colunas.length) {
      if(col != ultCol && acrescentarIdentificadorColuna) {
        ultCol = col;
      }
      Object[][] tmp = linhas.toArray(new Object[linhas.size()][0]);
      Arrays.sort(tmp, new Comparador(col, colAux, sentido));
      linhas.clear();
      for(int i=0; i<tmp.length; i++)
        linhas.add(tmp[i]);
    }
  }

  public void mouseClicked(MouseEvent e) {
    Object o = e.getSource();
    if(o instanceof JTableHeader) {
      JTableHeader header = (JTableHeader)o;
      // Converts the click's x position into a view column index, which is mapped to the model
      // index before sorting.
      int col = header.getColumnModel().getColumnIndexAtX(e.getX());
      Rectangle rec = header.getHeaderRect(col);
      // Clicks within 3 pixels of a column edge, where the user drags to resize, do not sort. The
      // first column has no left neighbour, so only its right edge is trimmed.
      if(col==0) {
        rec.width -= 3;
      } else {
        rec.grow(-3, 0);
      }
      if(rec.contains(e.getPoint())) {
        this.ordenarColuna(header.getTable().convertColumnIndexToModel(col));
      }
    }
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }
  
  /**
   * Width limits for one column. A minimum of zero or less tells setColumnSize to skip the column.
   */
  public static class TamanhoColuna {
    private int minimo = 0;
    private int maximo = 0;
    
    public TamanhoColuna(int minimo, int maximo) {
      this.minimo = minimo;
      this.maximo = maximo;
    }

    public int getMinimo() {
      return minimo;
    }

    public void setMinimo(int minimo) {
      this.minimo = minimo;
    }

    public int getMaximo() {
      return maximo;
    }

    public void setMaximo(int maximo) {
      this.maximo = maximo;
    }
    
  }
  
}
