/*
 * Cell renderer for the patient-pending table that recognizes one of two model layouts by their
 * column counts. In the request layout it paints column 3 red when its text contains "Deve" and
 * column 9 red when the parsed balance is above zero. In the exam layout it left-aligns every
 * column except column 2, which is centered.
 */
package evtevex.laboratorio.recepcao;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PendenciasPacienteRender extends DefaultTableCellRenderer {
  private ModeloGridTable modelo;
  public PendenciasPacienteRender(ModeloGridTable modelo) {
    this.modelo = modelo;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
          boolean isSelected, boolean hasFocus, int row, int column) {
    // Primeiro chama o padrão para colocar cores quando selecionar a linha.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (modelo.getColumnCount() == PendenciasPaciente.colunasModeloRequisicao.length) {
      boolean mudarCorGuia = modelo.getValueAt(row, 3).toString().contains("Deve");
      boolean mudarCorSaldoDevedor = Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(row, 9).toString())) > 0;
      // DefaultTableCellRenderer remembers a color set through setForeground and reuses it for
      // later cells, so clearing it here stops the red from spreading to other cells.
      setForeground(null);
      if (mudarCorGuia && column == 3) {
        setForeground(Color.RED);
      }
      if (mudarCorSaldoDevedor && column == 9) {
        setForeground(Color.RED);
      }
    } else if (modelo.getColumnCount() == PendenciasPaciente.colunasModeloExame.length) {
      // Alignment is reset on each call because this one component draws every cell, and otherwise
      // the centering from column 2 would stick.
      setHorizontalAlignment(LEFT);
      if (column == 2) {
        setHorizontalAlignment(CENTER);
      }
    }

    return this;
  }
}
