/*
 * Renderer that shows each cell's text and tints the row green when the column given to the
 * constructor holds non-blank text. Selected rows get a stronger green.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RenderMensagem extends DefaultTableCellRenderer {
	/**
	 * The initial 2 is always replaced by the constructor argument.
	 */
	private int colunaExportado = 2;

	private final Color COR_EXPORTADO     = new Color(180, 255, 180);
	private final Color COR_EXPORTADO_S   = new Color(60, 255, 180);
	
	public RenderMensagem(int colunaExportado) {
		this.colunaExportado = colunaExportado;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Both this cell and the flag column must hold non-null values, since both are read
		// through toString.
		JLabel label = new JLabel(value.toString());
		
		label.setFont(table.getFont());
		
		ModeloGridTable m = (ModeloGridTable) table.getModel();
				
		label.setOpaque(true);
		
		// Any non-blank text in the flag column counts as exported; an empty or blank string does
		// not.
		final boolean exportado = !Funcoes.textoVazio(m.getValueAt(row, colunaExportado).toString());
		
		if (isSelected) {
			label.setBackground(exportado ? COR_EXPORTADO_S : table.getSelectionBackground());
		} else {
			label.setBackground(exportado ? COR_EXPORTADO : table.getBackground());
		}
		
		return label;
	}

}
