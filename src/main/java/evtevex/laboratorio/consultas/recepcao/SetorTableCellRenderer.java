package evtevex.laboratorio.consultas.recepcao;

import evtevex.util.Intervalo;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer de célula que altera a representação em tela do objeto de Intervalo.
 */
class SetorTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value) {
		// Intervalo values are shown as hours and minutes. Any other value passes through
		// unchanged.
		if(value instanceof Intervalo)
			value = ((Intervalo) value).formata(Intervalo.Unidades.HORA, "{H}h {mm}min");
		
		super.setValue(value);
	}
}
