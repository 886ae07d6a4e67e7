/*
 * Holds code/description pairs for a read-only two-column table and sorts them when a header is
 * clicked. Rows live in this class's own list, and row count, values and column names are all
 * overridden. It is meant to be added as a mouse listener on the table header. A click inside a
 * column's header, away from its edges, calls ordenar, which toggles or resets the direction and
 * fires a structure change. The add and remove methods change the list but fire no model event
 * themselves.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.Comparador;
import evtevex.util.Funcoes;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

class ModeloEditorHistorico extends DefaultTableModel implements MouseListener{
    String         cols[]    = new String[]{"Código", "Descrição"};
    List<String[]> dados     = new ArrayList<String[]>();
    /**
     * The column last sorted (-1 before any sort) and its direction, 1 or -1, which is passed to
     * Comparador and shown as an arrow in the header.
     */
    int            ultCol    = -1;
    int            ultSentido = 1;


    public void mouseClicked(MouseEvent e) {
      Object o = e.getSource();
      if(o instanceof JTableHeader){
        JTableHeader header = (JTableHeader) o;
        JTable tab = header.getTable();
        int col = header.getColumnModel().getColumnIndexAtX(e.getX());
        // The rectangle is shrunk by 3 pixels at the edges (only the right side for column 0), so
        // clicks meant for resizing a border do not sort.
        Rectangle rec = header.getHeaderRect(col);
        if (col == 0) {
          rec.width -= 3;
        }else{
          rec.grow(-3, 0);
        }
        // Widths are saved before sorting and restored afterwards, because the structure change
        // lets the table rebuild its columns.
        int []cols = Funcoes.getTamanhoColunas(tab.getColumnModel());
        if (rec.contains(e.getPoint())) {
          ordenar(col);
        }
        Funcoes.setTamanhoColunas(tab.getColumnModel(), cols);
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
     * Clicking the same column again flips the direction, while a different column starts at 1;
     * clicks on columns 1, 1, then 0 give directions 1, -1, then 1 on column 0.
     */
    private void ordenar(int col){
      if(col > -1 && col < cols.length){
        if(col == ultCol){
          ultSentido *= -1;
        }else{
          ultSentido = 1;
          ultCol = col;
        }
        // The rows are sorted as an array copy and copied back, so the list object itself stays
        // the same.
        String tmp[][] = dados.toArray(new String[dados.size()][]);
        Arrays.sort(tmp, new Comparador(ultCol,ultSentido));
        dados.clear();
        for(int i=0;i<tmp.length;i++){
          dados.add(tmp[i]);
        }
        fireTableStructureChanged();
      }
    }

  /**
   * Appends one row per map entry in the map's iteration order, without checking for codes already
   * present.
   */
  public void adicionarHistoricos(Map<String,String> historicos){
    if(historicos != null){
      for(String cod : historicos.keySet()){
        dados.add(new String[]{cod,historicos.get(cod)});
      }
    }
  }

  /**
   * If a code appears in several rows, the later row's description wins.
   */
  public Map<String, String> getHistoricos() {
    Map<String , String> his = new HashMap<String, String>();
    for (String []tmp:dados){
      his.put(tmp[0], tmp[1]);
    }
    return his;
  }

  public Map<String, String> getHistoricos(List<String> codigos) {
    Map<String , String> his = new HashMap<String, String>();
    if (codigos != null){
      for (String []tmp:dados){
        if (codigos.contains(tmp[0])){
          his.put(tmp[0], tmp[1]);
        }
      }
    }
    return his;
  }

  public List<String> getCodigoHistoricos(){
    List<String> codigos = new ArrayList<String>();
    for (String []tmp:dados){
      codigos.add(tmp[0]);
    }
    return codigos;
  }

  /**
   * linhas are row positions in the current order, and positions out of range are ignored. For
   * rows A, B, C and linhas {0,2}, A and C are returned and B remains.
   */
  public Map<String, String> removerHistoricos(int []linhas) {
    Map<String , String> his = new HashMap<String, String>();
    if(linhas != null && linhas.length > 0){
      List<String[]> tmp = new ArrayList<String[]>();
      int pos = 0;
      for (String []lin:dados){
        if (contem(pos++, linhas)){
          his.put(lin[0], lin[1]);
        }else{
          tmp.add(lin);
        }
      }
      dados.clear();
      dados = tmp;
    }
    return his;
  }

  public Map<String, String> removerHistoricos(List<String> codigos) {
    Map<String , String> his = new HashMap<String, String>();
    if(codigos != null){
      List<String[]> tmp = new ArrayList<String[]>();
      for (String []lin:dados){
        if (codigos.contains(lin[0])){
          his.put(lin[0], lin[1]);
        }else{
          tmp.add(lin);
        }
      }
      dados.clear();
      dados = tmp;
    }
    return his;
  }

  public Map<String, String> removerHistoricos() {
    Map<String , String> his = new HashMap<String, String>();
    for (String []lin:dados){
      his.put(lin[0], lin[1]);
    }
    dados.clear();
    return his;
  }

  public void limpar(){
    dados.clear();
  }

  /**
   * Appends a down arrow to the sorted column's title for direction 1 and an up arrow for -1.
   */
  public String getColumnName(int col) {
    if(cols == null){
      return "";
    }else{
      StringBuilder bui = new StringBuilder(cols[col]);
      if(col == ultCol){
        bui.append(ultSentido == 1 ? "  \u25BC" : "  \u25B2");
      }
      return bui.toString();
    }
  }

  public int getColumnCount() {
      return cols == null ? 0 : cols.length;
    }

    public Object getValueAt(int row, int col) {
      return dados == null ? "" : dados.get(row)[col];
    }

    public int getRowCount() {
      return dados == null ? 0 : dados.size();
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

   /**
    * Linear search that removerHistoricos calls for each row, so the cost grows with rows times
    * selected indices.
    */
   public boolean contem(int valor,int []array){
    for(int i=0;i<array.length;i++){
      if(array[i] == valor){
        return true;
      }
    }
    return false;
  }
   
}
