/*
 * Table cell renderer that draws each cell as a new opaque label using the table's font. Text
 * turns red in rows whose blocked column holds Boolean.TRUE, except in the selection and layout
 * columns. The background uses the table's selection color when selected and white otherwise.
 */
package evtevex.laboratorio.util.parsers.pardini;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class IdentificarBloqueado extends DefaultTableCellRenderer {

    /**
     * All three indexes default to -1 until the constructor sets them; the blocked index must be
     * greater than 0 for any red marking to happen.
     */
    int coluna_selecao = -1;
    int coluna_layout = -1;
    int coluna_bloqueado = -1;

    public IdentificarBloqueado(int colunaSelecao, int colunaLayout, int colunaBloqueado) {
        this.coluna_bloqueado = colunaBloqueado;
        this.coluna_layout = colunaLayout;
        this.coluna_selecao = colunaSelecao;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Color cor = Color.WHITE;
        Color corSelecionada = table.getSelectionBackground();

        // Cell values must be Strings or null, because value is cast directly.
        JLabel l = new JLabel((String) value);
        l.setOpaque(true);

        l.setFont(table.getFont());

        // Linha bloqueada em vermelho, exceto nas colunas de seleção e de layout.
        if ((coluna_bloqueado) > 0 && (!(column == coluna_selecao || column == coluna_layout))) {
            // Only Boolean.TRUE counts as blocked; null or any other type gives the table's normal
            // foreground.
            Object obj = table.getModel().getValueAt(row, coluna_bloqueado);
            boolean bloqueado = obj != null && obj instanceof Boolean && ((Boolean)obj).booleanValue();
            if (bloqueado) {
                l.setForeground(Color.RED);
            } else {
                l.setForeground(table.getForeground());
            }
        }

        // The background is set for every column, including the selection and layout columns,
        // whose foreground stays at the label default.
        if (isSelected) {
            l.setBackground(corSelecionada);
        } else {
            l.setBackground(cor);
        }

        return l;
    }
}
