/*
 * List whose elements are TabelaExportacao objects, each drawn as the JCheckBox that the object
 * owns. A click inside a cell, or the space key, calls marcarTabela. That method flips the
 * object's selection and repaints only that cell, so the checkbox always shows the state the
 * object holds.
 */
package evtevex.laboratorio.exportacao.filial;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Lista das tabelas da exportação entre filiais, cada uma desenhada com o seu JCheckBox; clique ou
 * espaço marcam/desmarcam a tabela.
 */
class JCheckBoxList extends JList<Object> {

	public JCheckBoxList() {
		setCellRenderer(new ListCellRenderer<Object>() {
			@Override
			public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Every element is cast to TabelaExportacao, so the model must hold nothing else.
				JCheckBox check = ((TabelaExportacao) value).getCheckBox();
				check.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
				check.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
				check.setEnabled(list.isEnabled());
				return check;
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int indice = locationToIndex(e.getPoint());
				// locationToIndex returns the nearest cell even for a click in the empty area
				// below the last cell, so the click must also fall inside that cell's bounds.
				if (indice > -1 && getCellBounds(indice, indice).contains(e.getPoint())) {
					marcarTabela(indice);
				}
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Space acts on getSelectedIndex, which is the lowest selected index, so when
				// several rows are selected only that one is toggled.
				if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectedIndex() > -1) {
					marcarTabela(getSelectedIndex());
				}
			}
		});
	}

	/**
	 * Inverte a marcação da tabela da posição informada.
	 */
	public void marcarTabela(int indice) {
		TabelaExportacao tabela = (TabelaExportacao) getModel().getElementAt(indice);
		tabela.selecionar(!tabela.isSelecionada());
		repaint(getCellBounds(indice, indice));
	}
}
