/*
 * Table model that shows Registro objects in a JTable, loaded from a ResultSet or added directly.
 * Columns are described by a flat array of label and field pairs. Two lists are kept: regs holds
 * everything and filtrados holds the visible rows in display order, and every row index from the
 * table refers to filtrados. filtrar rebuilds filtrados from regs, and ordenarColuna sorts
 * filtrados in place. The model also serves as a mouse listener on the table header, sorting when
 * ordenar is on, and it reapplies remembered fixed column widths after sorting or a column change.
 */
package evtevex.util.tabela;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * {@link AbstractTableModel} usado para popular uma tabela
 * com os dados de um {@link ResultSet}
 */
public class ModeloResultSet extends AbstractTableModel implements Cloneable, MouseListener {
	
	/**
	 * Even indices are header labels and odd indices are Registro field names, so model column c
	 * uses cols[2c] and cols[2c+1]. For example {"Nome","nome","Idade","idade"} gives two columns.
	 */
	protected String[] cols = new String[0];
	/**
	 * Holds field names, not labels.
	 */
	protected ArrayList<String> editaveis = new ArrayList<String>();
	protected ArrayList<Registro> regs = new ArrayList<Registro>();
	protected ArrayList<Registro> filtrados = new ArrayList<Registro>();
	/**
	 * Keyed by field name. Used by setValueAt to keep a value on at most one visible row.
	 */
	protected HashMap<String, ValorUnico> valoresUnicos = new HashMap<String, ValorUnico>(); 
	private boolean ordenar = false;
	private int colunaOrdenada = -1;
	 /**
	  * Last sorted model column and its direction, 1 ascending or -1 descending.
	  */
	 private int ultCol = -1;
	 private int ultSentido = -1;
	 /**
	  * Remembered together with tabela so the widths can be reapplied after sorting or setColunas.
	  */
	 private int[] tamanhoColunas;
	private JTable tabela;
	
	public ModeloResultSet(String... colunas){
		// An odd-length array is ignored, which leaves zero columns.
		if(colunas != null && colunas.length%2 == 0){ // todas as colunas precisam ter um label
			this.cols = colunas;
		}
	}
	
	public ModeloResultSet(ResultSet dados, String... colunas){
		this(colunas);
		this.carregarDeResultSet(dados);
	}
	
	/**
	 * Seta as colunas no model. Precisa ter label pra ficar tudo certo, ou pode dar erro
	 * @param colunas Label + coluna
	 */
	public void setColunas(String... colunas) {
		if(colunas != null && colunas.length%2 == 0){ // todas as colunas precisam ter um label
			this.cols = colunas;
			// setTamanhoColunas skips the reapply when the new column count differs from the
			// number of remembered widths.
			if(this.tamanhoColunas != null && this.tabela != null) {
				setTamanhoColunas(this.tabela, this.tamanhoColunas);
			}
		}
	}
	
	/**
	 * Ativar a ordenação por colunas ao clicar
	 * no cabeçalho da tabela
	 */
	public void setOrdenarColunas(boolean b) {
		this.ordenar = b;
	}

	public boolean getOrdenarColunas() {
		return this.ordenar;
	}
	
	/**
	 * Setar uma coluna para ordenar
	 * @param coluna a colula
	 * @param sentido crescente (1) ou decrescente (-1)
	 */
	public void setColunaOrdenada(int coluna, int sentido){
		// ordenarColuna(int, int) fires no table event, so the caller must refresh the view.
		if(coluna > -1 && coluna < cols.length) { 
			ordenarColuna(coluna, sentido);
		}
	}

	public int getColunaOrdenada() {
		return this.ultCol;
	}

	public int getSentidoOrdenacao() {
		return this.ultSentido;
	}
	
	public void limpar() {
		limpar(true);
	}
	
	/**
	 * Afterwards the next header click sorts ascending on any column, because -1 flips to 1 and a
	 * new column starts at 1.
	 */
	public void limpar(boolean atualizar){
		this.ultSentido = -1;
		this.colunaOrdenada = -1;
		this.regs.clear();
		this.filtrados.clear();
		if(atualizar)
			this.fireTableDataChanged();
	}
	
	public void limparColunasEditaveis(){
		limparColunasEditaveis(true);
	}
	
	public void limparColunasEditaveis(boolean atualizar){
		this.editaveis.clear();
		if(atualizar)
			this.fireTableStructureChanged();
	}
	
	/**
	 * Seta uma columa como editável.<br/>
	 * Com isso não necessário
	 * chamar {@link #fireTableStructureChanged()}.
	 */
	public void setColunaEditavel(String coluna){
		if(!this.editaveis.contains(coluna)){
			this.editaveis.add(coluna);
		}
		// Fires even when the column was already editable.
		this.fireTableStructureChanged();
	}
	
	public void setColunaValorUnico(String coluna, Object valorUnico, Object valorDefault){
		this.valoresUnicos.put(coluna, new ValorUnico(valorUnico, valorDefault));
	}

	/**
	 * Matches by identity and returns the position in the visible list. Returns -1 when the record
	 * is absent or filtered out.
	 */
	public int getIndice(Registro reg){
		int indice = 0;
		for(Registro r : this.filtrados){
			if(r == reg) return indice;
			indice++;
		}
		return -1;
	}
	
	/**
	 * Returns the first visible row whose field equals valor. Null field values never match.
	 */
	public int getIndice(String campo, Object valor){
		int indice = 0;
		Object obj = null;
		for(Registro reg : this.filtrados){
			if((obj = reg.getValor(campo)) != null && obj.equals(valor)){
				return indice;
			}
			indice++;
		}
		return -1;
	}
	
	/**
	 * Appends to both lists without checking the current filter and without firing a table event.
	 */
	public void addRegistro(Registro reg){
		if(reg != null){
			this.regs.add(reg);
			this.filtrados.add(reg);
		}
	}

	public void addRegistros(Collection<Registro> regs){
		if(regs != null){
			this.regs.addAll(regs);
			this.filtrados.addAll(regs);
		}		
	}
	
	public void addRegistros(Registro[] regs){
		if(regs != null){
			for(Registro r : regs){
				this.regs.add(r);
				this.filtrados.add(r);
			}
		}
	}
	
	/**
	 * Inserts before the first record whose integer field is greater than or equal to the new one.
	 * With values 1,3,5, a new 3 lands at index 1, before the existing 3. No event is fired.
	 */
	public void addRegistro(Registro reg, String campoDeOrdenacao){
		addRegistro(regs, reg, campoDeOrdenacao);
		addRegistro(filtrados, reg, campoDeOrdenacao);
	}
	
	private static void addRegistro(List<Registro> list, Registro reg, String campoDeOrdenacao){
		if(reg == null || campoDeOrdenacao == null)
			return;
		int pos = -1, cont = 0;
		int valor = reg.getInt(campoDeOrdenacao);
		for(Registro r : list){
			if(r.getInt(campoDeOrdenacao) >= valor){
				pos = cont;
				break;
			}
			cont++;
		}
		if(pos == -1) {// não localizou uma posição pra colocar o registro
			list.add(reg);
		} else {
			list.add(pos, reg);
		}
	}
	
	/**
	 * A null str does nothing, while an empty or all-space str restores every record. Matching is
	 * a case- and accent-insensitive substring test on the field. Any sort order is lost because
	 * filtrados is rebuilt in regs order.
	 */
	public void filtrar(String campo, String str){
		if(str != null){
			this.filtrados.clear();
			if(str.matches(" *")){
				this.filtrados.addAll(regs);				
			} else {
				for(Registro reg : regs){
					String valor = reg.getString(campo);
					if(StringUtil.removerAcentos(valor).toLowerCase().contains(StringUtil.removerAcentos(str).toLowerCase())){
						this.filtrados.add(reg);
					}
				}
			}
			this.fireTableDataChanged();
		}
	}
	
	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public Registro getRegistro(int indice){
		if(indice >= 0 && indice < this.filtrados.size()){
			return this.filtrados.get(indice);
		}
		return null;
	}
	
	public List<Registro> getRegistros(int[] indices){
		ArrayList<Registro> list = new ArrayList<Registro>();
		Registro reg;
		for(int i : indices){
			if((reg = getRegistro(i)) != null) {
				list.add(reg);
			}
		}
		return list;
	}
	
	/**
	 * Returns the live list, so changes to it act directly on the visible rows.
	 */
	public List<Registro> getRegistros(){
		return this.filtrados;
	}
	
	public void removerRegistro(Registro reg){
		this.regs.remove(reg);
		this.filtrados.remove(reg);
	}
	
	public void removerRegistro(int indice){
		removerRegistro(getRegistro(indice));
	}
	
	/**
	 * Records are collected before any removal, so the index shifts caused by earlier removals do
	 * not hit the wrong rows.
	 */
	public void removerRegistros(int[] indices){
		for(Registro reg : getRegistros(indices)){
			removerRegistro(reg);
		}
	}
	
	public void carregarDeResultSet(ResultSet dados){
		try {
			// first() needs a scrollable ResultSet. An empty result keeps the current rows and
			// fires nothing. Exceptions are printed and not rethrown.
			if(dados.first()) {
				this.regs.clear();
				this.filtrados.clear();
				do{
					Registro reg = new Registro(dados);
					this.regs.add(reg);
					this.filtrados.add(reg);
				} while(dados.next());
				this.fireTableDataChanged();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * All three overloads search only the visible rows, delegating to Registro.contemValor.
	 */
	public boolean contemValor(String coluna, Object valor){
		for(Registro reg : this.filtrados){
			if(reg.contemValor(coluna, valor)){
				return true;
			}
		}
		return false;
	}

	public boolean contemValor(String coluna, String valor){
		for(Registro reg : this.filtrados){
			if(reg.contemValor(coluna, valor)){
				return true;
			}
		}
		return false;
	}

	public boolean contemValor(String coluna, Integer valor){
		for(Registro reg : this.filtrados){
			if(reg.contemValor(coluna, valor)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Model column c reads the field cols[2c+1]. An invalid row or column gives null.
	 */
	public Object getValueAt(int row, int col) {
		Registro reg = getRegistro(row);
		if(reg != null && col*2+1 < cols.length) {
			return reg.getValor(cols[col*2+1]);
		} else
			return null;
	}	

	public void setValueAt(Object value, int row, int col){
		Registro reg = getRegistro(row);
		if(reg != null && col*2+1 < cols.length) {
			String coluna = cols[col*2+1];
			reg.setValor(coluna, value);
			// No event is fired for the edited cell itself, only for other rows changed by the
			// unique-value rule.
			verificarValoresUnicos(coluna, value, row, col);
		}
	}
	
	/**
	 * When the new value equals the configured unique value, every other visible row holding it
	 * gets the default. For example, with unique true and default false, setting row 2 to true
	 * turns true to false on every other row. Hidden rows are not checked.
	 */
	private void verificarValoresUnicos(String coluna, Object value, int row, int col){
		ValorUnico vu = this.valoresUnicos.get(coluna);
		if(vu != null && vu.valorUnico.equals(value)){
			for(int i = 0 ; i < getRowCount() ; i++) {
				Registro r = getRegistro(i);
				if(i != row && vu.valorUnico.equals(r.getValor(coluna))){
					r.setValor(coluna, vu.valorDefault);
					fireTableCellUpdated(i, col);
				}
			}
		}
	}
	
	public String getColumnName(int col){
		if(col*2 < cols.length){
			return cols[col*2];
		} else
			return "";
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(columnIndex*2+1 < cols.length) {
			return this.editaveis.contains(cols[columnIndex*2+1]);
		} else
			return false;
	}
	
	public int getRowCount() {
		return this.filtrados.size();
	}
	
	public int getColumnCount() {
		return cols.length/2;
	}
	
	/**
	 * The class comes from the first visible row's value, so an empty model or a null value gives
	 * Object.
	 */
	public Class<?> getColumnClass(int columnIndex) {
		if(columnIndex*2+1 < cols.length){
			Registro reg = getRegistro(0);
			if(reg != null) {
				Object value = reg.getValor(cols[columnIndex*2+1]);
				if(value != null)
					return value.getClass();
			}
		}
		return Object.class; // TODO: como preencher isso aqui?
	}

	private class ValorUnico {
		final Object valorUnico;
		final Object valorDefault;
		
		ValorUnico(Object valorUnico, Object valorDefault){
			Funcoes.validarNaoNull(valorUnico, "valorUnico");
			Funcoes.validarNaoNull(valorDefault, "valorDefault");
			this.valorUnico = valorUnico;
			this.valorDefault = valorDefault;
		}
	}
	
	/**
	 * cols and both record lists are copied, but the records themselves are shared. editaveis,
	 * valoresUnicos, the widths and the table reference are shared with the original.
	 */
	public Object clone(){
		ModeloResultSet clone = null;
		try {
			clone = (ModeloResultSet)super.clone();
			clone.cols = this.cols.clone();
			clone.regs = (ArrayList<Registro>)this.regs.clone();
			clone.filtrados = (ArrayList<Registro>)this.filtrados.clone();
			return clone;
		} catch (Exception e){
			throw new InternalError();
		}
	}

	/**
	 * Needs exactly one width per column. A positive width fixes the preferred, minimum and
	 * maximum width so the column cannot be resized, while zero or a negative value leaves that
	 * column free.
	 */
	public void setTamanhoColunas(JTable tabela, int... tamanhoColunas) {
		if(tamanhoColunas != null && tabela != null && this.cols.length/2 == tamanhoColunas.length) {
			this.tamanhoColunas = tamanhoColunas;
			this.tabela = tabela;
			for(int i = 0 ; i < tamanhoColunas.length ; i++) {
				if(tamanhoColunas[i] > 0) {
					tabela.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
					tabela.getColumnModel().getColumn(i).setMinWidth(tamanhoColunas[i]);
					tabela.getColumnModel().getColumn(i).setMaxWidth(tamanhoColunas[i]);
				}
			}
		}
	}
	
	/**
	 * Clicking the same column again flips the direction, and a new column starts ascending. For
	 * example, column 0 gives 1, column 0 again gives -1, and column 1 gives 1.
	 */
	public void ordenarColuna(int col){
		 if(col == ultCol){
			 ultSentido*=-1;
		 } else{
			 ultSentido = 1;
		 }
		 ordenarColuna(col, ultSentido);
		 this.fireTableDataChanged();
	}

	public void ordenarColunaSemMudarSentido(int col){
		 ordenarColuna(col, ultSentido);
		 this.fireTableDataChanged();
	}

	/**
	 * Only filtrados is sorted, and regs keeps insertion order. The comparator compares the values
	 * as doubles when both are Number. Otherwise it parses both after limpaDecimal when both
	 * strings pass Funcoes.isNumeric, and otherwise it compares the uppercase strings. The result
	 * is multiplied by sentido.
	 */
	public void ordenarColuna(final int col, final int sentido){
		if(col > -1 && col < cols.length) { 
			if(col != ultCol){
				ultCol = col;
			}
			Collections.sort(this.filtrados, new Comparator() {
				public int compare(Object o1, Object o2) {
					String coluna = cols[col*2+1];
					if(((Registro)o1).getValor(coluna) instanceof Number && ((Registro)o2).getValor(coluna) instanceof Number){
						return (((Registro)o1).getDouble(coluna) < ((Registro)o2).getDouble(coluna) ? -1 : (((Registro)o1).getDouble(coluna) == ((Registro)o2).getDouble(coluna) ? 0 : 1)) * sentido;
					} else if(Funcoes.isNumeric(((Registro)o1).getString(coluna)) && Funcoes.isNumeric(((Registro)o2).getString(coluna))){
							return (Double.parseDouble(Funcoes.limpaDecimal(((Registro)o1).getString(coluna))) < Double.parseDouble(Funcoes.limpaDecimal(((Registro)o2).getString(coluna))) ? -1 : (Double.parseDouble(Funcoes.limpaDecimal(((Registro)o1).getString(coluna))) == Double.parseDouble(Funcoes.limpaDecimal(((Registro)o2).getString(coluna))) ? 0 : 1)) * sentido;
					} else {
						return ((Registro)o1).getString(coluna).toUpperCase().compareTo(((Registro)o2).getString(coluna).toUpperCase()) * sentido;
					}
				}
			}); 
			if(this.tamanhoColunas != null && this.tabela != null) {
				setTamanhoColunas(this.tabela, this.tamanhoColunas);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Object o = e.getSource();
		if(this.ordenar && o instanceof JTableHeader) {
			JTableHeader header = (JTableHeader)o;
			// The view column under the click is converted to a model index, so reordered columns
			// still sort the right data.
			int col = header.getColumnModel().getColumnIndexAtX(e.getX());
			Rectangle rec = header.getHeaderRect(col);
			if(rec.contains(e.getPoint())){
				ordenarColuna(header.getTable().convertColumnIndexToModel(col));
			}
		}		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if(this.ordenar && e.getSource() instanceof JTableHeader) {
			JTableHeader header = (JTableHeader)e.getSource();
			// The cursor stays a hand after the pointer leaves, because mouseExited does nothing.
			header.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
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
