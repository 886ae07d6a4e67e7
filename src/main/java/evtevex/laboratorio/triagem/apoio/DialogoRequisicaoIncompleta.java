package evtevex.laboratorio.triagem.apoio;

import evtevex.laboratorio.DisposeListener;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class DialogoRequisicaoIncompleta extends JDialog implements ActionListener, DisposeListener {

  /**
   * Key of the boolean value in each Registro that marks the record for printing; setModelo
   * declares it the editable column.
   */
  public static final String CHAVE_IMPRIMIR = "campoImprimir";
  private JPanel panelDescricao = new JPanel(new GridBagLayout());
  private JButton buttonTodos = ComponenteFactory.novoJButton("Todos", 'T', this, null, null);
  private JButton buttonNenhum = ComponenteFactory.novoJButton("Nenhum", 'T', this, null, null);
  private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
  private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
  private JTable tableItens = new JTable();
  private ModeloResultSet modelo;
  /**
   * Shared constraints for description rows; gridy advances after each added label so the lines
   * stack vertically.
   */
  private GridBagConstraints consDescricao = new GridBagConstraints();
  /**
   * Stays false unless OK closes the dialog; Cancelar sets it false explicitly.
   */
  private boolean ok;
  /**
   * Initial print flag that setModelo writes into every record, so it must be set before setModelo
   * to affect the loaded records.
   */
  private boolean marcarTodas = true;

  /**
   * Picks the constructor that matches the parent's runtime type and always builds a modal dialog;
   * any other parent, including null, yields null, so callers must check.
   */
  public static DialogoRequisicaoIncompleta novaInstancia(Object pai, String titulo) {
    if (pai instanceof Frame) {
      return new DialogoRequisicaoIncompleta((Frame) pai, titulo, true);
    }
    if (pai instanceof Dialog) {
      return new DialogoRequisicaoIncompleta((Dialog) pai, titulo, true);
    }
    return null;
  }

  public DialogoRequisicaoIncompleta(Frame pai, String titulo, boolean modal) {
    super(pai, titulo, modal);
    iniciar();
    ScreenUtil.centralizar(this);
  }

  public DialogoRequisicaoIncompleta(Dialog pai, String titulo, boolean modal) {
    super(pai, titulo, modal);
    iniciar();
    ScreenUtil.centralizar(this);
  }

  /**
   * Centraliza o dialogo no desktop
   */
  public void centralizar() {
    // Packing again after description lines and the model were added recomputes the size, and
    // centering then uses that size.
    pack();
    setSize(getPreferredSize());
    ScreenUtil.centralizar(this);
  }

  public void setMarcarTodas(boolean marcar) {
    this.marcarTodas = marcar;
  }

  /**
   * Shows or hides the select-all, select-none and cancel buttons together; OK stays visible
   * either way.
   */
  public void setConfirmacaoImpressao(boolean confirmacao) {
    buttonTodos.setVisible(confirmacao);
    buttonNenhum.setVisible(confirmacao);
    buttonCancelar.setVisible(confirmacao);
  }

  public void setConfirmaCancela(boolean confirmacao) {
    buttonCancelar.setVisible(confirmacao);
  }

  public void addLinhaDescricao(String linhaDesc) {
    panelDescricao.add(new JLabel(linhaDesc), consDescricao);
    consDescricao.gridy++;
  }

  public void setModelo(ModeloResultSet modelo) {
    if (modelo != null) {
      this.modelo = modelo;
      // Overwrites any existing flag in each record with marcarTodas before the table sees the
      // model.
      for (Registro reg : modelo.getRegistros()) {
        reg.setValor(CHAVE_IMPRIMIR, marcarTodas);
      }
      tableItens.setModel(modelo);
      modelo.setColunaEditavel(CHAVE_IMPRIMIR);
      // The structure change makes the table rebuild its columns, including the flag column,
      // before the widths below are fixed.
      modelo.fireTableStructureChanged();
      modelo.fireTableDataChanged();
      // Only two- or three-column tables get fixed widths: column 0 is pinned to 65 pixels and,
      // with three columns, column 2 to 70; any other count keeps default widths.
      if (tableItens.getColumnCount() == 2 || tableItens.getColumnCount() == 3) {
        TableColumnModel model = tableItens.getColumnModel();
        model.getColumn(0).setMaxWidth(65);
        model.getColumn(0).setMinWidth(65);
        if (tableItens.getColumnCount() == 3) {
          model.getColumn(2).setMaxWidth(70);
          model.getColumn(2).setMinWidth(70);
        }
      }
    }
  }

  public boolean ok() {
    return ok;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if ((o == buttonTodos || o == buttonNenhum) && modelo != null) {
      for (Registro reg : modelo.getRegistros()) {
        reg.setValor(CHAVE_IMPRIMIR, o == buttonTodos);
      }
      modelo.fireTableDataChanged();
    } else if (o == buttonOk || o == buttonCancelar) {
      // Records which button closed the dialog before dispose, so callers can read it after the
      // modal show returns.
      ok = o == buttonOk;
      dispose();
    }
  }

  private void iniciar() {

    JPanel panel = new JPanel(new BorderLayout());
    JPanel panelAux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
    panel.add(panelAux, BorderLayout.WEST);
    panelAux.add(buttonTodos);
    panelAux.add(buttonNenhum);
    panel.add(panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.CENTER);
    panelAux.add(buttonOk);
    panelAux.add(buttonCancelar);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.SOUTH);
    getContentPane().add(panelDescricao, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(tableItens), BorderLayout.CENTER);
    panelDescricao.setBorder(BorderFactory.createTitledBorder(""));
    tableItens.setPreferredScrollableViewportSize(new Dimension(450, 200));
    tableItens.getTableHeader().setReorderingAllowed(false);
    // Description constraints start at column 0, row 0 and fill both directions; addLinhaDescricao
    // relies on these values.
    consDescricao.fill = GridBagConstraints.BOTH;
    consDescricao.weightx = 0.5;
    consDescricao.weighty = 0.5;
    consDescricao.gridx = 0;
    consDescricao.gridy = 0;
  }
}
