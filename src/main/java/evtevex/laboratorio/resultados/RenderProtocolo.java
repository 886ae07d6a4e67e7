/*
 * Renders protocol table cells as plain labels and shows a row in bold when its record marks it as
 * already printed.
 */
package evtevex.laboratorio.resultados;

import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RenderProtocolo extends DefaultTableCellRenderer {

    public RenderProtocolo() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table
            , Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A new label is built for each cell, and null values are shown as empty text.
        JLabel label = new JLabel(value!=null ? value.toString() : "");
        Color corSelecionada = table.getSelectionBackground();

        // The label is opaque only when selected, so the selection colour is painted and
        // unselected cells stay transparent over the table.
        label.setOpaque(isSelected);
        label.setFont(table.getFont());
        if (value instanceof Number) {
            label.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        // Requires the table model to be a ModeloResultSet. A missing record or a null jaimprimiu
        // value counts as not printed.
        Registro r = ((ModeloResultSet)table.getModel()).getRegistro(row);
        boolean impresso = r!=null && r.getValor("jaimprimiu")!=null &&  r.getBoolean("jaimprimiu");
        if (isSelected) {
            label.setBackground(corSelecionada);
        }
        if (impresso){
            label.setFont(label.getFont().deriveFont(Font.BOLD));
        }
        return label;
    }
}
