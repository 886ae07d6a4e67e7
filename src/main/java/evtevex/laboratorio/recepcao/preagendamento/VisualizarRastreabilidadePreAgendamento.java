/*
 * Read-only dialog listing a pre-schedule's reason history. Callers set filial and codigo, then
 * call buscaRastreabilidade. That method queries the event table for that pair, loads the rows
 * into the table model and shows the dialog. The OK button is relabeled "Fechar" and the Cancel
 * button is hidden.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class VisualizarRastreabilidadePreAgendamento extends AbstractDialogoOKCancelar {
  private ModeloResultSet modelo;
  private JTable table;
  private int filial;
  private int codigo;

  public VisualizarRastreabilidadePreAgendamento(Frame pai) {
    super(pai, "Rastreabilidade");
    iniciar();
    setLocationRelativeTo(pai);
  }

  private void iniciar() {
    getBotaoCancelar().setVisible(false);
    getBotaoOK().setText("Fechar");
    setUsuarioPodeCancelar(true);
    JPanel panel = getPanelCentral();
    panel.setLayout(new BorderLayout());

    // Arguments pair each column title with the result column it reads, matching the names
    // selected in buscaRastreabilidade.
    modelo = new ModeloResultSet("Descrição", "pee_motivo", "Data", "pee_datahora", "Usuário", "usr_codigo");
    table = ComponenteFactory.novoJTable(modelo);
    modelo.setTamanhoColunas(table, 0, 150, 100);
    panel.add(new JScrollPane(table), BorderLayout.CENTER);
    setSize(new Dimension(700, 300));
  }

  @Override
  public boolean acaoOk() {
    return true;
  }

  public void setFilial(int filial) {
    this.filial = filial;
  }

  public void setCodigo(int codigo) {
    this.codigo = codigo;
  }

  public void buscaRastreabilidade() {
    StringBuilder bui = new StringBuilder();
    bui.append(" SELECT pee_motivo, to_char(pee_datahora, 'DD/MM/YYYY HH24:MI') AS pee_datahora, usr_codigo ");
    bui.append(" FROM preagendamentoevento ");
    bui.append(" WHERE fil_codigo = ").append(filial);
    bui.append(" AND pre_codigo = ").append(codigo);
    // Only events of type P or C are listed, oldest first, with the timestamp formatted as
    // day/month/year hours:minutes.
    bui.append(" AND (pee_tipo = '").append("P").append("'");
    bui.append(" OR pee_tipo = '").append("C").append("')");
    bui.append(" ORDER BY pee_datahora ASC");

    Statement st = Conexao.getStatement();
    try {
      ResultSet rs = Conexao.executeQuery(st, bui.toString());
      // The model is loaded only when the query returns at least one row; otherwise the table is
      // left untouched.
      if (rs.next()) {
        modelo.carregarDeResultSet(rs);
      }
      rs.close();
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
    } finally {
      // The statement is closed whether the query succeeded or failed. The dialog is shown
      // afterwards in both cases, with any error already reported through ErrorLogger.
      Conexao.fecharStatement(st);
    }
    setVisible(true);
  }
}
