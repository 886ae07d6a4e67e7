/*
 * Shows a table cell's boolean "blocked" flag as a button labelled "Desbloquear" when the flag is
 * true and "Bloquear" otherwise, and acts as both the renderer and the editor for that cell. The
 * same instance serves every row, so the caption is rewritten from the cell value on each render
 * or edit call. When editing starts, it also takes the ExameMatColetaVO held in column 5 of that
 * row. A click flips the flag in column 4 of the selected row, saves the new state through
 * ExameMatColetaLabExternoService with the external lab code given at construction, then commits
 * the change, or rolls it back and shows an error.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class ApresentarBotaoEditor extends JLabel implements TableCellRenderer, TableCellEditor {
	
	/**
	 * Set on each edit start, and null when column 5 does not hold an ExameMatColetaVO, in which
	 * case a click changes nothing.
	 */
	private ExameMatColetaVO selecionado = null;
	private JTable tabela;
	private int codigoLabExterno;
	private final int COLUNA_BLOQUEADO = 4;
	private final int COLUNA_OBJETO = 5;
	
	public ApresentarBotaoEditor(JTable table, int codigoLabExterno) {
		setOpaque(true);
		this.tabela = table;
		this.codigoLabExterno = codigoLabExterno;
		// A fresh JLabel has empty text, so the button starts blank and only gets its caption from
		// mudarTexto.
		JButton button = new JButton(this.getText());
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selecionado != null) {
					// The row comes from the table's selection, not from the row passed to the
					// editor.
					int linha = tabela.getSelectedRow();
					// For example, if column 4 holds false, true is written back and saved as
					// blocked, and the button then reads "Desbloquear".
					boolean valorAtual = (Boolean) tabela.getModel().getValueAt(linha, COLUNA_BLOQUEADO);
					Boolean novoValor = new Boolean(!valorAtual);
					tabela.getModel().setValueAt(novoValor, linha, COLUNA_BLOQUEADO);
					
					definirBloqueado(selecionado, novoValor);
					
					mudarTexto(novoValor);
				}
			}
		});
		
		this.setLayout(new BorderLayout());
		button.setMargin(new Insets(0, 0, 0, 0));
		
		this.add(button, BorderLayout.CENTER);
	}
	
	private void mudarTexto(final Boolean value) {
		// Null counts as false, so a null cell shows "Bloquear".
		boolean desbloquear = value != null && value;
		final JButton button = pegaBotao(this);
		if (button != null) {
			button.setText(desbloquear ? "Desbloquear" : "Bloquear");
		}
	}
	
	/**
	 * Returns the last JButton among the label's children, or null if there is none.
	 */
	private JButton pegaBotao(final JLabel label) {
		JButton retorno = null;
		
		if (label.getComponentCount() > 0) {
			for (int i = 0; i < label.getComponentCount(); i++) {
				if (label.getComponent(i) instanceof JButton) {
					retorno = (JButton) label.getComponent(i);
				}
			}
		}
		
		return retorno;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
			boolean hasFocus, int row, int col) {
		
		mudarTexto((Boolean) value);
		return this;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
		mudarTexto((Boolean) value);
		// Reads the row's data object from the model, so the click handler knows which exam
		// material to update.
		Object tmp = table.getModel().getValueAt(row, COLUNA_OBJETO);
		selecionado = (tmp != null && tmp instanceof ExameMatColetaVO) ? 
			(ExameMatColetaVO) tmp : null;
		
		return this;
	}
	
	/**
	 * The listener and cancel methods do nothing, so the table gets no editing events from this
	 * editor; the click handler writes to the model itself.
	 */
	public void addCellEditorListener(CellEditorListener l) {
	}

	@Deprecated
	public void cancelCellEditing() {
	}

	@Deprecated
	public Object getCellEditorValue() {
		return null;
	}

	/**
	 * Accepting any event lets a single click start editing, which puts the live button under the
	 * mouse.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	@Deprecated
	public void removeCellEditorListener(CellEditorListener l) {
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	public boolean stopCellEditing() {
		return true;
	}
	
	/**
	 * Commits with Conexao.arquivaSQL only after the service call returns. Any exception triggers
	 * Conexao.anulaSQL, ignores a failure of that rollback, and shows the message and stack trace.
	 */
	private void definirBloqueado(final ExameMatColetaVO exameMaterial, final boolean situacao) {
		ParametrosGerais.getCopiaExame();
		ExameMatColetaLabExternoService serviceExameMaterialLabExterno = new ExameMatColetaLabExternoService();
		
		try {
			serviceExameMaterialLabExterno.setMudarSituacaoBloqueadoLaboratorioExterno(exameMaterial, codigoLabExterno, situacao, 
					Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {}
			
			ErrorLogger.mostraMensagem(this, "Erro ao alterar a situação do exame." +
					"\n" + e.getMessage(), e.getStackTrace());
		}
	}
}
