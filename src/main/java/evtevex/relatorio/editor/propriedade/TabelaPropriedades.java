/*
 * Shows, in a two-column JTable, the properties shared by the selected items and lets the user
 * edit them for all of those items at once. Each row pairs a property name with a fresh
 * EditorPropriedade, which the inner EditorCelula hands to the table as its editing component. A
 * selection change rebuilds the rows (carregarPropriedades) and then fills their values
 * (carregarValor), while a data change only refills the values. An editor's change is written to
 * every selected item, the rows are rebuilt, and the page's tree and view are refreshed.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.relatorio.editor.Constantes;
import evtevex.relatorio.editor.Pagina;
import evtevex.relatorio.editor.Selecao;
import evtevex.relatorio.editor.SelecaoListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
*	Tabela que exibe as propriedades dos itens selecionados
*/
public class TabelaPropriedades extends AbstractTableModel implements SelecaoListener, ChangeListener
{
	/**
	 * Rows of [property name, EditorPropriedade]; column 1 holds the editor itself, never a plain
	 * value.
	 */
	private Object[][] dados = new Object[0][2];
	private JTable tabela = new JTable();
	private Selecao selecao;
	/**
	 * A single cell editor serves every row and returns whichever row's editor is being edited.
	 */
	private EditorCelula editor = new EditorCelula();
		
	/**
	*	Cria um novo TabelaPropriedades
	*/
	public TabelaPropriedades()
	{
		tabela = new JTable(this);
		tabela.getTableHeader().setReorderingAllowed(false);
		tabela.setBackground(Constantes.COR_EDITOR_PROPRIEDADES);
		tabela.setRowHeight(20);
		tabela.getColumnModel().getColumn(1).setCellEditor(editor);
		tabela.setFocusable(false);
	}
	
	public JTable getTablePropriedade()
	{
		return tabela;
	}
	
	/**
	*	Chamado quando um item é selecionado
	*/
	public void itemSelecionado(ChangeEvent e)
	{
		// The selection is taken from the first event only; later events reuse it whatever their
		// source.
		if (selecao == null)
		{
			selecao = (Selecao)e.getSource();
		}
			
		carregarPropriedades();
		carregarValor();
	}

	/**
	*	Chamado quando o item selecionado é atualizado
	*/
	public void dadosAlterados(ChangeEvent e)
	{
		if (selecao == null)
		{
			selecao = (Selecao)e.getSource();
		}
		
		carregarValor();
	}

	/**
	*	Setando valor do usuario
	*/
	public void stateChanged(ChangeEvent e)
	{
		// The event source must be an EditorPropriedade; items with no one-argument setter for the
		// property are skipped by PropriedadeUtil.setValor.
		EditorPropriedade ed = (EditorPropriedade)e.getSource();
		Selecao sel = ed.getSelecao();
		PropriedadeUtil.setValor(sel.getItensSelecionados(), ed.getValor(), ed.getPropriedade());
		
		// Rebuilding creates new editor instances, each registering this model as a listener.
		carregarPropriedades();
		carregarValor();
		
		if (this.selecao != null && this.selecao.getPagina() != null)
		{
			Pagina pag = this.selecao.getPagina();
			DefaultTreeModel modelo = pag.getModeloArvore();
			// Signalling a structure change from the root makes the page's tree redraw all its
			// nodes.
			modelo.nodeStructureChanged((TreeNode)modelo.getRoot());
			pag.repaint();
		}
	}

	public int getColumnCount()
	{
		return 2;
	}
		
	public String getColumnName(int coluna)
	{
		switch (coluna)
		{
			case 0:
				return "Propriedade";
			case 1:
				return "Valor";
		}
		
		return "";
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		return colIndex == 1;
	}

	public int getRowCount()
	{
		return dados.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (columnIndex == 1)
		{
			return ((EditorPropriedade)dados[rowIndex][columnIndex]).getValorUsuario();
		}
		else
		{
			return dados[rowIndex][columnIndex];
		}
	}
	
	private void carregarPropriedades()
	{
		if (selecao != null)
		{
			try
			{
				Object[] prop = PropriedadeUtil.getPropriedadesEmComum(selecao.getItensSelecionados());
				
				// The name/class pairs become rows: for example [name A, class A, name B, class B]
				// gives two rows.
				dados = new Object[prop.length / 2][2];
				for (int i = 0; i < dados.length; i++)
				{
					dados[i][0] = prop[i * 2];
					// Editor classes are instantiated reflectively and need an accessible
					// no-argument constructor; a failure goes to ErrorLogger and the table isn't
					// notified.
					dados[i][1] = ((Class)prop[i * 2 + 1]).newInstance();
					
					EditorPropriedade ep = (EditorPropriedade)dados[i][1];
					
					ep.setSelecao(selecao);
					ep.setPropriedade((String)prop[i * 2]);
					ep.addChangeListener(this);
					ep.atualizar();
				}
				
				this.fireTableStructureChanged();
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "TabelaPropriedade: 163");
			}
		}
	}
	
	private void carregarValor()
	{
		if (selecao != null)
		{
			Editavel[] itens = selecao.getItensSelecionados();
			
			for (int i = 0; i < dados.length; i++)
			{
				EditorPropriedade ep = (EditorPropriedade)dados[i][1];
				// With several items the value is null when two of them hold different non-null
				// values, so the editor shows no common value.
				ep.setValor(PropriedadeUtil.getValor(itens, (String)dados[i][0]));
				ep.setCamposBanco(this.selecao.getPagina().getCamposDoBanco());
				ep.setVariaveis(this.selecao.getPagina().getVariaveis());
			}
			
			this.fireTableDataChanged();
			// Column 1's editor is set again because fireTableStructureChanged in
			// carregarPropriedades makes the JTable rebuild its columns, which drops the custom
			// editor.
			tabela.getColumnModel().getColumn(1).setCellEditor(editor);
		}
	}

	/**
	*	Editor de celula que usa os EditorPropriedade para fazer a edição
	*/
	private class EditorCelula implements TableCellEditor
	{
		private int linha;

		/**
		 * The row is kept so getCellEditorValue reads the same row's editor; EditorPropriedade
		 * must be a Component for this cast.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			linha = row;
			return (Component)dados[row][1];
		}
		
		public void cancelCellEditing()
		{
			this.fireEditingCanceled();
		}

		public boolean stopCellEditing()
		{
			this.fireEditingStopped();
			return true;
		}

		public Object getCellEditorValue()
		{
			return ((EditorPropriedade)dados[linha][1]).getValorUsuario();
		}

		public boolean isCellEditable(EventObject anEvent)
		{
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent)
		{
			return true;
		}

		public void addCellEditorListener(CellEditorListener l)
		{
			// Listeners go into the outer model's listener list, tagged with CellEditorListener so
			// the fire methods can pick them out.
			listenerList.add(javax.swing.event.CellEditorListener.class, l);
		}

		public void removeCellEditorListener(CellEditorListener l)
		{
			listenerList.remove(javax.swing.event.CellEditorListener.class, l);
		}
		
		private void fireEditingStopped()
		{
			Object[] ouvintes = listenerList.getListenerList();
		 
			// The list holds [class, listener] pairs, hence the step of two.
			for (int i = 0; i <= ouvintes.length - 2; i += 2)
			{
				if (ouvintes[i] == javax.swing.event.CellEditorListener.class)
				{
					((CellEditorListener)ouvintes[i + 1]).editingStopped(new ChangeEvent(this));
				}
			}
		}
		
		private void fireEditingCanceled()
		{
			Object[] ouvintes = listenerList.getListenerList();
		 
			for (int i = 0; i <= ouvintes.length - 2; i += 2)
			{
				if (ouvintes[i] == javax.swing.event.CellEditorListener.class)
				{
					((CellEditorListener)ouvintes[i + 1]).editingCanceled(new ChangeEvent(this));
				}
			}
		}
	}
}
