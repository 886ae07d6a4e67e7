package evtevex.laboratorio.interfaceamento.resultados;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Mostra cada registro de dados brutos da lista pelo próprio painel, com borda na cor de seleção
 * quando selecionado.
 */
class PanelDadosBrutosRenderer implements ListCellRenderer<Object> {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        PanelDadosBrutos panel = (PanelDadosBrutos) value;
        panel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        panel.setBorder(BorderFactory.createLineBorder(isSelected ? list.getSelectionBackground() : list.getBackground(), 2));
        return panel;
    }
}
