/*
 * Table renderer that colors requisition rows by their state. It rebuilds each row as a Registro
 * by pairing CriaLoteExportacao.campos with column positions, then chooses a background and a
 * tooltip from the birth date, exported exams, the missing-guia flag and the paid total.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Tipos;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.Registro;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer com os status das requisições
 *
 */
class RendererRequisicao extends CorTableCellRenderer {
  /**
   * A negative alignment leaves that column at the default. For example, novaInstancia(-1, 4) sets
   * only column 1.
   */
  public static RendererRequisicao novaInstancia(int... alinhamentos) {
    RendererRequisicao renderer = new RendererRequisicao();
    for (int i = 0; i < alinhamentos.length; i++) {
      if (alinhamentos[i] > -1) {
        renderer.setAlinhamentoColuna(i, alinhamentos[i]);
      }
    }
    return renderer;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    ModeloGridTable model = (ModeloGridTable) table.getModel();

    Registro reg = hashMapToReg(row, model);
    // The later guia and payment checks can replace this background. A requisition with no birth
    // date that owes a guia ends up with the guia color.
    if (Funcoes.textoVazio(reg.getString("pac_datanasc"))) {
      setBackground(ScreenUtil.clarearCor(Color.RED, 180));
      setToolTipText("Paciente da requisição não possui data de nascimento");
    } else if (reg.getBoolean("exa_exportado")) {
      setToolTipText("Contém exames exportados");
      setBackground(ScreenUtil.clarearCor(Tipos.COR_CONFERIDO[0], 30));
    }

    if (reg.getBoolean("req_deveguia")) {
      setToolTipText("Requisição sem guia");
      setBackground(CriaLoteExportacao.COR_FALTAGUIA);
    } else {
      // The background changes only when the paid amount is below the total. For example, a total
      // of 100 with 80 paid gets COR_SALDODEVEDOR; 100 paid keeps the earlier color.
      double total = reg.getDouble("req_total");
      double totalPago = reg.getDouble("req_totpago");

      if (totalPago < total) {
        setBackground(CriaLoteExportacao.COR_SALDODEVEDOR);
      }
    }
    return this;
  }

  /**
   * Column i is read under the name CriaLoteExportacao.campos[i], so the table's column order must
   * match that array and have at least as many columns.
   */
  private Registro hashMapToReg(int line, ModeloGridTable modReq) {
    Registro reg = new Registro();
    for (int i = 0; i < CriaLoteExportacao.campos.length; i++) {
      reg.setValor(CriaLoteExportacao.campos[i], modReq.getValueAt(line, i));
    }

    return reg;
  }
}
