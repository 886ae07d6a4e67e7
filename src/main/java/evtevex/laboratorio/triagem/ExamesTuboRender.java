/*
 * Paints table cells with the colours of the exam's situation. For each row, it reads the
 * ExameRequisicaoBean stored in model column 4 and takes the background and foreground from the
 * pair that Tipos.getCorSituacaoExame returns. Selected rows use the table's selection colours
 * instead.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.Tipos;
import evtevex.model.bean.recepcao.ExameRequisicaoBean;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ExamesTuboRender extends DefaultTableCellRenderer {

    private final int COLUNA_OBJETO = 4;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Opaque is needed for the situation background colour to be painted.
        setOpaque(true);
        // A null cell value is shown as empty text.
        setText(value != null ? value.toString() : "");

        ExameRequisicaoBean bean = (ExameRequisicaoBean) table.getModel().getValueAt(row, COLUNA_OBJETO);
        if (isSelected) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        } else {
            setBackground(Tipos.getCorSituacaoExame(bean.getSituacao())[0]);
            setForeground(Tipos.getCorSituacaoExame(bean.getSituacao())[1]);
        }
        return this;
    }
}
