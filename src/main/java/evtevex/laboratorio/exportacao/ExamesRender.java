package evtevex.laboratorio.exportacao;

import evtevex.comum.Tipos;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer da tabela de exames da exportação de requisições para web (Código, Mat., Exame, S):
 * colore a linha conforme a situação do exame, da coluna S.
 */
class ExamesRender extends DefaultTableCellRenderer {

    private final int COLUNA_SITUACAO = 3;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // A linha selecionada fica com as cores de seleção da tabela.
        if (!isSelected) {
            Object situacao = table.getModel().getValueAt(row, COLUNA_SITUACAO);
            Color[] cores = Tipos.getCorSituacaoExame(situacao == null ? null : situacao.toString().trim());
            setBackground(cores[0]);
            setForeground(cores[1]);
        }
        return this;
    }
}
