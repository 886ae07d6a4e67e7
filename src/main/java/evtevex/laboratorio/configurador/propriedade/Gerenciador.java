/*
 * Backs a two-column Swing property table for whatever components the Selecao currently holds. On
 * each selection event it rebuilds the rows from the properties that all selected components share
 * and creates one Editor per row. It then fills each editor by calling the matching getter
 * reflectively on every selected component. When an editor reports a change, the inner cell editor
 * calls the matching setter on each selected component, and values and rows are reloaded. The rows
 * array, the table and the single EditorCelula are shared state, and that editor is reinstalled on
 * column 1 after each model event.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.configurador.selecao.Selecao;
import evtevex.laboratorio.configurador.selecao.SelecaoListener;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public class Gerenciador extends AbstractTableModel implements SelecaoListener {

  private String col[]           = new String[]{"Propriedade", "Valor"};
  /**
   * Row store: column 0 holds the property name and column 1 the Editor instance for that row;
   * carregarProp replaces the whole array.
   */
  private Object dados[][]       = new Object[0][2];
  private JTable tabProp;
  public Selecao sel;
  /**
   * One shared cell editor for column 1; it hands out the Editor stored in the edited row rather
   * than a component of its own.
   */
  private EditorCelula editor = new EditorCelula();

  public Gerenciador(Selecao sel) {
    this.sel = sel;
    sel.addSelecaoListener(this);
    tabProp = new JTable(this);
    tabProp.setName("tabProp");
    tabProp.getTableHeader().setReorderingAllowed(false);
    tabProp.setBackground(new Color(246, 242, 246));
    tabProp.setRowHeight(20);
    // Column 1 gets the custom editor; column 0 keeps the table default, but isCellEditable never
    // lets it be edited.
    tabProp.getColumnModel().getColumn(1).setCellEditor(editor);
    tabProp.setFocusable(false);
    
  }

  public JTable getTabelaPropriedades() {
    return tabProp;
  }

  /**
   * Refreshes only the values, keeping the same rows and editors; atribuirValor calls it after the
   * setters have run.
   */
  public void dadosAlterados(ChangeEvent e) {
    try{
      carregarValor();
      fireTableDataChanged();//modelo
      tabProp.getColumnModel().getColumn(1).setCellEditor(editor);
    }catch(Exception ex){
      ErrorLogger.mostraMensagem(null,ex.getMessage(), ex.getStackTrace(),"Gerenciador: 75");
    }
  }

  /**
   * Full rebuild on a selection change: rows first, then values, then the per-row enable flags,
   * then table events. Each editor's change listener also calls it with null.
   */
  public void eventoSelecao(ChangeEvent e) {
    try{
      carregarProp();
      carregarValor();
      boolean isConfiguraCamposResult = sel.getPagina().isResultadoCampo();
      // The same 'nome' row is set once per selected component, so the flag left in place is the
      // one computed for the last component in paraArray.
      for (Componente c:sel.paraArray()){
        if (sel.verificarConfiguracaoResultadoAnterior(c)){
          desabilitarEdicaoPropriedade("nome", true);
        }else{
          desabilitarEdicaoPropriedade("nome", false);
        }
      }
      if (isConfiguraCamposResult){
        configuraEdicaoPropriedades();
      }
      // A structure change makes JTable recreate its columns by default, which drops the custom
      // editor; that is why it is set again below.
      fireTableStructureChanged();//modelo
      fireTableDataChanged();//modelo
      tabProp.getColumnModel().getColumn(1).setCellEditor(editor);
    }catch (Exception ex) {
        ErrorLogger.mostraMensagem(null,ex.getMessage(), ex.getStackTrace(),"Gerenciador: 93");
    }
  }
  /**
   * Runs only when the page reports isResultadoCampo, and calls removeAll on every row's editor.
   */
  private void configuraEdicaoPropriedades(){
    for (int i = 0; i < dados.length; i++) {
      ((Editor) dados[i][1]).removeAll();
    }
  }
  public boolean isCellEditable(int rowIndex, int colIndex) {
    return colIndex == 1;
  }

  public int getColumnCount() {
    return 2;
  }

  public String getColumnName(int column) {
    return col[column];
  }

  public int getRowCount() {
    return dados.length;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // Column 1 shows the editor's user-facing value, not the Editor object itself.
    return columnIndex == 1?((Editor)dados[rowIndex][columnIndex]).getValorUsuario():dados[rowIndex][columnIndex];
  }

  /**
   * Builds one row per shared property. Each editor is a fresh instance of the property's editor
   * class made through its no-argument constructor, so a class without one makes newInstance
   * throw.
   */
  private void carregarProp() throws IllegalAccessException, InstantiationException {
    List<Propriedade> prop = getPropriedadesEmComum();
    ordenarPropriedades(prop);
    dados = new Object[prop.size()][2];
    Propriedade p;
    Editor etr;
    for (int i = 0; i < prop.size(); i++) {
      p = prop.get(i);
      etr = p.getEditor().newInstance();
      // Editors tied to a single component receive it only when exactly one component is selected;
      // the cast assumes that component is a ComponenteEditor.
      if(etr instanceof EditorTag && sel.paraArray().length==1){
        ((EditorTag) etr).setComponente((ComponenteEditor) sel.paraArray()[0]);
      }
      if(etr instanceof EditorOrigemResultadoAnterior && sel.paraArray().length==1){
        ((EditorOrigemResultadoAnterior) etr).setComponente((ComponenteEditor) sel.paraArray()[0]);
      }
      if(etr instanceof EditorConferenciaAutomatica && sel.paraArray().length==1){
        ((EditorConferenciaAutomatica) etr).setComponente((ComponenteEditor) sel.paraArray()[0]);
      }
      if(etr instanceof EditorOrigemGrafico && sel.paraArray().length==1){
        ((EditorOrigemGrafico) etr).setComponente((ComponenteEditor) sel.paraArray()[0]);
      }    
      etr.setPropriedade(p.getNome());
      etr.setComponentes(sel.paraArray());
      etr.setPagina(sel.getPagina());
      
      // On change, the value is pushed to every selected component and then the whole table is
      // rebuilt, which replaces this editor with a new instance.
      etr.addChangeListener((changeEvent) -> {     
        editor.atribuirValor(((Editor)changeEvent.getSource()).getValor(),((Editor)changeEvent.getSource()).getPropriedade());           
        eventoSelecao(null);
      });
      dados[i][0] = p.getNome();
      dados[i][1] = etr;
    }
  }
  
  /**
   * Matches rows by the editor's property name; when no row matches, nothing changes.
   */
  private void desabilitarEdicaoPropriedade(String propriedade,boolean desabilitar){
   for (int i = 0; i < dados.length; i++) {
      if(((Editor) dados[i][1]).getPropriedade().equals(propriedade)){
        ((Editor) dados[i][1]).setDesabilitarEditor(desabilitar);
      }
   }
  }

  /**
   * Gives each editor the shared value of its property, or null when the selected components
   * disagree.
   */
  public void carregarValor() throws IllegalAccessException, IllegalArgumentException,
    InvocationTargetException, NoSuchMethodException, SecurityException {
    for (int i = 0; i < dados.length; i++) {
      ((Editor) dados[i][1]).setValor(valorProp((String) dados[i][0]));
    }
  }

  /**
   * Sorts in place: a property named 'componente' in any case comes first and the rest follow by
   * case-insensitive name, so Cor, componente, Altura becomes componente, Altura, Cor.
   */
  private void ordenarPropriedades(List<Propriedade> list) {
    Collections.sort(list, new Comparator<Propriedade>() {
        public int compare(Propriedade p1, Propriedade p2) {
          // ordenação da propriedade do componente
          if (p1.getNome().equalsIgnoreCase("componente")) {
            return -1;
          }
          if (p2.getNome().equalsIgnoreCase("componente")) {
            return 1;
          }
          return p1.getNome().compareToIgnoreCase(p2.getNome());
        }
      });
  }

  /**
   * Intersection of the selected components' property lists, relying on Propriedade.equals (name
   * plus editor class). An empty selection gives an empty list, and a single component gives its
   * own list.
   */
  private List<Propriedade> getPropriedadesEmComum() {
    ArrayList<Propriedade> comum = new ArrayList<Propriedade>();
    Iterator<Componente> itr = sel.iterator();
    if (itr.hasNext()) {
      comum.addAll(itr.next().getPropriedades());
      while (itr.hasNext()) {
        comum.retainAll(itr.next().getPropriedades());
      }
    }
    return comum;
  }

  /**
   * Reads prop through a public no-argument getter on each selected component. It returns the
   * first component's value when all the others equal it, and returns null on the first mismatch,
   * when the first value is null, or when nothing is selected. A component without the getter
   * raises NoSuchMethodException.
   */
  public Object valorProp(String prop) throws
    SecurityException, NoSuchMethodException, InvocationTargetException, IllegalArgumentException, IllegalAccessException {
    Object valor = null;
    Iterator itr = sel.iterator();
    if (itr.hasNext()) {
      Object obj = itr.next();
      Method met = obj.getClass().getMethod(nomeMetodo("get", prop));
      valor = met.invoke(obj);
      while (itr.hasNext() && valor != null) {
        obj = itr.next();
        met = obj.getClass().getMethod(nomeMetodo("get", prop));
        if (!valor.equals(met.invoke(obj))) {
          return null;
        }
      }
    }
    return valor;
  }

  /**
   * Builds an accessor name from the prefix followed by each space-separated word with its first
   * letter upper-cased; spaces are dropped and every character goes through
   * StringUtil.removerAcento. With pre 'get' and prop 'cor fundo' this gives 'getCorFundo',
   * provided removerAcento keeps plain letters. A null or empty prop returns null.
   */
  private String nomeMetodo(String pre, String prop) {
    String retorno = null;
    if (prop != null && prop.length() > 0) {
      StringBuffer str = new StringBuffer();
      str.append(pre);
      boolean upper = true;
      char ch[] = prop.toCharArray();
      for (int i = 0; i < ch.length; i++) {
        if (upper && ch[i] != ' ') {
          str.append(Character.toUpperCase(StringUtil.removerAcento(ch[i])));
          upper = false;
        } else if (ch[i] == ' ') {
          upper = true;
        } else {
          str.append(StringUtil.removerAcento(ch[i]));
        }
      }
      retorno = str.toString();
    }
    return retorno;
  }

  /**
   * Cell editor whose component is the Editor object already stored in the edited row; its
   * listeners are kept in the outer model's listenerList under CellEditorListener.class.
   */
  private class EditorCelula implements TableCellEditor {

    private int linha;

    public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int row, int column) {
      // Remembered so that getCellEditorValue reads from the row being edited.
      linha = row;
      return (Component) dados[row][1];
    }

    public void cancelCellEditing() {
      fireEditingCanceled();
    }

    public boolean stopCellEditing() {
      fireEditingStopped();
      return true;
    }

    public Object getCellEditorValue() {
      return ((Editor) dados[linha][1]).getValorUsuario();
    }

    public boolean isCellEditable(EventObject anEvent) {
      return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
      return true;
    }

    public void addCellEditorListener(CellEditorListener l) {
      // listenerList is the table model's inherited list, shared with its TableModelListeners but
      // kept apart by the class key.
      listenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
      listenerList.remove(CellEditorListener.class, l);
    }
    /**
     * Created lazily and reused for every stop and cancel notice.
     */
    private ChangeEvent evento;

    protected void fireEditingStopped() {
      // Guaranteed to return a non-null array
      Object[] ouvintes = listenerList.getListenerList();
      // The list stores class/listener pairs, so stepping by two from the end reaches the most
      // recently added listener first.
      for (int i = ouvintes.length - 2; i >= 0; i -= 2) {
        if (ouvintes[i] == CellEditorListener.class) {
          if (evento == null) {
            evento = new ChangeEvent(this);
          }
          ((CellEditorListener) ouvintes[i + 1]).editingStopped(evento);
        }
      }
    }

    protected void fireEditingCanceled() {
      // Guaranteed to return a non-null array
      Object[] ouvintes = listenerList.getListenerList();
      for (int i = ouvintes.length - 2; i >= 0; i -= 2){
        if (ouvintes[i] == CellEditorListener.class) {
          if (evento == null){
            evento = new ChangeEvent(this);
          }
          ((CellEditorListener) ouvintes[i + 1]).editingCanceled(evento);
        }
      }
    }
    
    /**
     * Does nothing when valor or prop is null. Otherwise it calls the one-argument setter on every
     * selected component that has one, then updates sizes through atualizarDimensoes and reloads
     * the values. Any exception is reported through ErrorLogger instead of being thrown.
     */
    private void atribuirValor(Object valor,String prop){
        try {
        String nome;
        Method met;
        if (valor != null && prop != null) {
          nome = nomeMetodo("set",prop);
          Iterator itr = sel.iterator();
          Object obj;
          while (itr.hasNext()) {
            obj = itr.next();
            // A component is left unchanged when its first public method with that name does not
            // take exactly one argument.
            if ((met = metodo(obj.getClass(),nome)) != null && met.getParameterTypes().length == 1) {
               met.invoke(obj, valor);
            }
          }
          sel.atualizarDimensoes();
          dadosAlterados(null);
          }
        } catch (Exception ex) {
           ErrorLogger.mostraMensagem(null,"Não foi possível atribuir valor a propriedade "+prop+"\n"+ex.getMessage(),ex.getStackTrace(),"Gerenciador: 430");
        }
    }
    
    /**
     * Returns the first public method with that name, inherited ones included, in getMethods
     * order, or null when there is none; parameter types are not checked here.
     */
    private Method metodo(Class classe, String metodo){
        Method met[] = classe.getMethods();
        int pos = -1;
        for(int i=0;i<met.length;i++){
            if (met[i].getName().equals(metodo)){
                pos=i;
                break;
            }
        }
        return pos < 0 ? null : met[pos];
    }
  }
}
