package evtevex.laboratorio.util.faturamento;

import evtevex.comum.dados.faturamento.DadosFaturamento;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * classe para armazenar linhas da tabela 
 */
public class LinhasTabela extends DefaultTableModel{
	/**
	 * Objeto para armazenar as diferentes linhas 
	 */
	private ArrayList linhas;
	private ArrayList<LinhasRemovidasListener> removidasListener = new ArrayList<LinhasRemovidasListener>();
	
	
	public LinhasTabela() {
		super();
		linhas = new ArrayList();
	}

	/**
	 * Retorna o total de linhas
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		// linhas is assigned only after super() returns. Until then this reports zero rows.
		if (linhas!=null) 
			return linhas.size();
		else
			return 0;
	}

	/**
	 * Retorna o total de colunas 
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {		
		// One column only. getValueAt ignores the column and returns the whole row object.
		return 1;
	}

	/**
	 * O nome da coluna
	 * 
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {		
		return "";
	}	
	
	/**
	 * Retorna a linha da tabela na posição indicada. 
	 * 
	 * @param rowIndex Número da linha requerida
	 * @param columnIndex Número da coluna
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {		
		return linhas.get(rowIndex);
	}
	
		
	/**
	 * Atualiza uma linha
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {				
		// Only DadosFaturamento values are stored. Anything else is dropped silently.
		if(aValue instanceof DadosFaturamento){
			linhas.set(rowIndex, aValue);
		}
		
	}
	
	/**
	 * Adiciona uma nova linha no final da tabela
	 *
	 * @param dados Dados a adicionar 
	 */
	public void adicionaLinha(Object dados){
		// Null rows are never stored.
		if(dados!=null){
			linhas.add(dados);
			fireTableRowsInserted(linhas.size() - 1, linhas.size() - 1);
		}
	}

	/**
	 * Remove uma linha indicada
	 * 
	 * @param linha Número da linha a excluir 
	 */
	public void removeLinha(int linha){
		// An index past the end is ignored. A negative index still reaches remove and throws.
		if(linhas != null && linhas.size() -1 >= linha){
			linhas.remove(linha);			
			// Listeners run after the row is gone. This does not raise the standard TableModel row
			// events.
			fireLinhasRemovidas();
		}
	}

	public void addLinhasRemovidasListener(LinhasRemovidasListener l){
		// The same listener is registered only once.
		if(!removidasListener.contains(l))
			removidasListener.add(l);
	}
	
	public void removeLinhasRemovidasListener(LinhasRemovidasListener l){
		if(removidasListener.contains(l))
			removidasListener.remove(l);
	}

	private void fireLinhasRemovidas(){
		for (LinhasRemovidasListener l : removidasListener) 
			l.linhaRemovida();
	}

	public void removeListenerLinhasRemovidas() {
		removidasListener.clear();
	}
	
	
}
