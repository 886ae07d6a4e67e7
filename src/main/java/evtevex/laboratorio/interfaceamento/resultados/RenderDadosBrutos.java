/*
 * Renders the raw-data history list, turning each HistoricoDadosBrutos into a date, time and user
 * line and leaving other values to the default label renderer.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.util.Funcoes;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Itens da lista de datas dos dados brutos: "dd/MM/yyyy hora - usuário".
 */
class RenderDadosBrutos extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object texto = value;
        // Any other value, including null, reaches the superclass unchanged.
        if (value instanceof HistoricoDadosBrutos) {
            HistoricoDadosBrutos h = (HistoricoDadosBrutos) value;
            texto = Funcoes.formataData(h.getData()) + " " + h.getHora() + " - " + h.getUsuario();
        }
        // Passing the built text to the default renderer keeps its selection and focus colours.
        return super.getListCellRendererComponent(list, texto, index, isSelected, cellHasFocus);
    }
}
