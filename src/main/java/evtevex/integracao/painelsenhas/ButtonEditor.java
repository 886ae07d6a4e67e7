/*
 * Turns a table cell into a "Solicitar" button. getTableCellEditorComponent records the table and
 * row that solicitarAtendimento later relies on. A click ends the edit, reads the queue id from
 * column 6 of that row's model, and asks PainelSenhas for the queue's next ticket. The ticket is
 * stored and shown, and the owning SolicitarFila is asked to refresh its table.
 */
package evtevex.integracao.painelsenhas;

import evtevex.comum.Variaveis;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.util.Funcoes;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Botão "Solicitar" da coluna de atendimento das filas do totem: chama a próxima senha da fila da
 * linha e mostra a senha gerada.
 */
class ButtonEditor extends DefaultCellEditor {

	private static final int COLUNA_ID_FILA = 6;

	private JButton button = new JButton("Solicitar");
	private JTable table = null;
	private int linha = -1;
	private SolicitarFila solicitarFila = null;

	public ButtonEditor() {
		// DefaultCellEditor needs a component to be constructed. This checkbox is never displayed,
		// because getTableCellEditorComponent returns the button instead.
		super(new JCheckBox());
		button.setOpaque(true);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Editing is stopped before the request, so the table is no longer in edit mode
				// when atualizarTabela reloads it.
				fireEditingStopped();
				solicitarAtendimento();
			}
		});
	}

	public void setSolicitarFila(SolicitarFila solicitarFila) {
		this.solicitarFila = solicitarFila;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.table = table;
		this.linha = row;
		button.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		return button;
	}

	/**
	 * A senha gerada fica em Variaveis.retornoAtendimentoPainelSenhas, como no atendimento sem
	 * fila, e a tabela de filas é atualizada.
	 */
	private void solicitarAtendimento() {
		// Returns quietly when no cell was recorded or the row is out of the model's range.
		if (table == null || linha < 0 || linha >= table.getModel().getRowCount()) {
			return;
		}
		// The view row is converted to a model row so that, on a sorted or filtered table, the id
		// still comes from the clicked queue.
		Object idFila = table.getModel().getValueAt(table.convertRowIndexToModel(linha), COLUNA_ID_FILA);
		if (idFila == null || !Funcoes.isNumeric(idFila.toString())) {
			return;
		}
		SenhaGeradaDTO senha = new PainelSenhas().solicitarAtendimentoFila(Integer.parseInt(idFila.toString().trim()));
		// A null result means the queue had no ticket and only a warning is shown. The table is
		// refreshed in both branches.
		if (senha == null) {
			Funcoes.mensagem(solicitarFila, "Não há senhas na fila de atendimento.", Funcoes.MENSAGEM_AVISO);
		} else {
			Variaveis.retornoAtendimentoPainelSenhas = senha;
			InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(solicitarFila, senha);
			if (infoSenha != null) {
				infoSenha.setVisible(true);
			}
		}
		if (solicitarFila != null) {
			solicitarFila.atualizarTabela();
		}
	}
}
