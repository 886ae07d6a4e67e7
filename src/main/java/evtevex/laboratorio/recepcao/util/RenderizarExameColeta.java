/*
 * Colours exam rows of a ModeloGridTable by exam situation, external-material flag and urgency,
 * all read from same-row columns given to the constructor. The background order is selected
 * external, selected, external, then the pair from Tipos.getCorSituacaoExame. The text is the
 * value's toString, so the value must not be null.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Tipos;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.util.ModeloGridTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RenderizarExameColeta extends DefaultTableCellRenderer {

    /**
     * These defaults are always replaced by the constructor arguments.
     */
    private int
            colunaExterno = 0,
            colunaSituacao = 8,
            colunaDadosExameRequisicao = 2;

    private String externo = "";

    public RenderizarExameColeta(int colunaDadosExameRequisicao, int colunaExterno, String externo, int colunaSituacao) {
        this.colunaExterno = colunaExterno;
        this.externo = externo;
        this.colunaSituacao = colunaSituacao;
        this.colunaDadosExameRequisicao = colunaDadosExameRequisicao;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        ModeloGridTable m = (ModeloGridTable) table.getModel();

        this.setText(value.toString());
        this.setFont(table.getFont());

        this.setOpaque(true);

        Color corFore = table.getForeground();
        String situacao = m.getValueAt(row, colunaSituacao) != null ? m.getValueAt(row, colunaSituacao).toString() : "";

        // Index 0 is the background and index 1 the foreground; both are used only for unselected
        // rows that are not external.
        Color[] corSituacao = Tipos.getCorSituacaoExame(situacao);

        // The externo column must be non-null in every row, since toString is called on it.
        if (isSelected && m.getValueAt(row, colunaExterno).toString().equals(externo)) {
            this.setBackground(Tipos.COR_MATERIAL_EXTERNO_SELECIONADO);
        } else if (isSelected) {
            this.setBackground(table.getSelectionBackground());
        } else if (m.getValueAt(row, colunaExterno).toString().equals(externo)) {
            this.setBackground(Tipos.COR_MATERIAL_EXTERNO);
        } else {
            this.setBackground(corSituacao[0]);
            corFore = corSituacao[1];
        }

        // Urgency is read from the DadosExameRequisicao object in its column, and red text wins
        // over every situation colour.
        if (m.getValueAt(row, colunaDadosExameRequisicao) != null && m.getValueAt(row, colunaDadosExameRequisicao) instanceof DadosExameRequisicao
                && ((DadosExameRequisicao) m.getValueAt(row, colunaDadosExameRequisicao)).isUrgente()) {
            this.setForeground(Color.RED);
        } else {
            this.setForeground(corFore);
        }

        return this;
    }
}
