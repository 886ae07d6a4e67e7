/*
 * Draws each list entry as an HTML label with the field description, the operator in italics and
 * the value in blue, using the list's colors for the current selection state. Entries that are not
 * SelecaoPesquisaAvancada get an empty label.
 */
package evtevex.comum.pesquisa;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class RenderLista extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(  JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		StringBuilder buf = new StringBuilder();
		if(value instanceof SelecaoPesquisaAvancada) {
			SelecaoPesquisaAvancada o = (SelecaoPesquisaAvancada)value;
			buf.append("<html>");
			String op = " contenha ";
			// Codes 0, 1 and 3 have their own wording; 2 and any other value show as "contenha".
			switch (o.operador) {
			case 0:
				op = "inicie com";
				break;
			case 1:
				op = "termine com";
				break;
			case 3:
				op = "seja igual";
				break;
			default:
				op = " contenha ";
				break;
			}//switch
			buf.append(o.campo.getDescricaoCampo());
			buf.append(" <i>").append(op).append("</i> ");
			buf.append("<font color='blue'>").append(o.pesquisa).append("</font>");
			buf.append("</html>");
		}//if
		JLabel retorno = new JLabel(value instanceof SelecaoPesquisaAvancada?buf.toString():"");
		// The label must be opaque or the selection background would not be painted.
		retorno.setOpaque(true);
		if (isSelected) {
			retorno.setBackground(list.getSelectionBackground());
			retorno.setForeground(list.getSelectionForeground());
		}//if
		else {
			retorno.setBackground(list.getBackground());
			retorno.setForeground(list.getForeground());
		}//else
		retorno.setFont(list.getFont());
		return retorno;
	}//getListCellRendererComponent
}//class
