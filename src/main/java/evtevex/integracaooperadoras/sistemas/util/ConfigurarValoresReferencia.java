/*
 * Edits a list of reference values (description, minimum, maximum, unit and notes) held as rows of
 * a table model. setValores loads rows from an XML string of "valorreferencia" elements, and
 * getValores writes the rows back under the same tag names. The user adds a row through the entry
 * fields and the small OK button. Pressing Space on a selected row loads it into the fields and
 * records its index in linhaEdicao, so the next add overwrites that row. Delete removes a row
 * after confirmation. The dialog's main OK button sets ok and closes the dialog.
 */
package evtevex.integracaooperadoras.sistemas.util;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConfigurarValoresReferencia extends AbstractDialogoOKCancelar {

  /**
   * Column indexes into modelo. The order must match the header array below and the Object arrays
   * built in setValores and adicionaAssociacao; the key listener and getValores use the literal
   * indexes 0 to 4 for the same columns.
   */
  private static final int COLUNA_DESCRICAO = 0;
  private static final int COLUNA_MINIMO = 1;
  private static final int COLUNA_MAXIMO = 2;
  private static final int COLUNA_UNIDADE = 3;
  private static final int COLUNA_OBSERVACOES = 4;

  private JLabel labelDescricao = new JLabel("Descrição");
  private JLabel labelMinimo = new JLabel("Valor mín.");
  private JLabel labelMaximo = new JLabel("Valor max.");
  private JLabel labelUnidade = new JLabel("Un. Medida");
  private JLabel labelObservacoes = new JLabel("Observações");
  private TTextField textDescricao = new TTextField(1000, TTextField.TEXTO);
  private TTextField textMinimo = new TTextField(10, TTextField.DECIMAL);
  private TTextField textMaximo = new TTextField(10, TTextField.DECIMAL);
  private TTextField textUnidade = new TTextField(50);
  private TTextField textObservacoes = new TTextField(2000);
  private JButton buttonOkAssociacao = new JButton("OK");

  private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Descrição", "Mínimo", "Máximo", "Un. Medida", "Observações"});
  private JTable table = new JTable(modelo);
  private JScrollPane scroll = new JScrollPane(table);

  /**
   * Index of the row loaded for editing, or -1 when the next add appends a new row; deletions
   * shift it so it keeps pointing at the same data.
   */
  private int linhaEdicao = -1;

  /**
   * Chooses the constructor that matches the owner's type. It returns null for any other Window
   * and for a null owner, because instanceof is false for null.
   */
  public static ConfigurarValoresReferencia novaInstancia(Window pai) {

    if (pai instanceof Dialog) {

      return new ConfigurarValoresReferencia((Dialog) pai);
    }
    if (pai instanceof Frame) {

      return new ConfigurarValoresReferencia((Frame) pai);
    }

    return null;
  }

  public ConfigurarValoresReferencia(Dialog pai) {

    super(pai, "Valores de referência");
    montaTela();
  }

  public ConfigurarValoresReferencia(Frame pai) {

    super(pai, "Valores de referência");
    montaTela();
  }

  /**
   * Builds a three-row grid: the labels, then the entry fields plus the add button, then the table
   * spanning all columns.
   */
  private void montaTela() {

    JPanel panelCentral = getPanelCentral();
    panelCentral.setLayout(new GridBagLayout());
    Dimension d = null;

    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 1, 0, 0);
    c.weightx = 0d;
    c.weighty = 0d;

    panelCentral.add(labelDescricao, c);

    c.gridx++;
    panelCentral.add(labelMinimo, c);

    c.gridx++;
    panelCentral.add(labelMaximo, c);

    c.gridx++;
    panelCentral.add(labelUnidade, c);

    c.gridx++;
    panelCentral.add(labelObservacoes, c);

    c.gridy++;
    c.gridx = 0;
    // Only the description field takes extra horizontal space; the other fields stay at a fixed 80
    // px.
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    textDescricao.setPreferredSize(d = new Dimension(20, 20));
    textDescricao.setMinimumSize(d);
    panelCentral.add(textDescricao, c);

    c.gridx++;
    c.weightx = 0d;
    c.fill = GridBagConstraints.NONE;
    textMinimo.setPreferredSize(d = new Dimension(80, 20));
    textMinimo.setMinimumSize(d = new Dimension(80, 20));
    panelCentral.add(textMinimo, c);

    c.gridx++;
    textMaximo.setPreferredSize(d = new Dimension(80, 20));
    textMaximo.setMinimumSize(d = new Dimension(80, 20));
    panelCentral.add(textMaximo, c);

    c.gridx++;
    textUnidade.setPreferredSize(d = new Dimension(80, 20));
    textUnidade.setMinimumSize(d = new Dimension(80, 20));
    panelCentral.add(textUnidade, c);

    c.gridx++;
    textObservacoes.setPreferredSize(d = new Dimension(80, 20));
    textObservacoes.setMinimumSize(d = new Dimension(80, 20));
    panelCentral.add(textObservacoes, c);

    c.gridx++;
    buttonOkAssociacao.setMinimumSize((d = new Dimension(40, 20)));
    buttonOkAssociacao.setPreferredSize(d);
    buttonOkAssociacao.setMargin(new Insets(1, 1, 1, 1));
    buttonOkAssociacao.addActionListener(this);
    buttonOkAssociacao.setMnemonic('K');
    panelCentral.add(buttonOkAssociacao, c);

    c.gridy++;
    c.gridx = 0;
    // Six columns cover the five fields plus the add button, so the table spans the full width.
    c.gridwidth = 6;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1d;
    c.weighty = 1d;
    modelo.setColumnSize(new int[]{0, 80}, table);
    scroll.setMinimumSize(d = new Dimension(20, 120));
    scroll.setPreferredSize(d = new Dimension(20, 120));

    panelCentral.add(scroll, c);

    table.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {

        // Because of short-circuit evaluation, the confirmation question is asked only when Delete
        // is pressed with a row selected.
        if (e.getKeyCode() == KeyEvent.VK_DELETE &&
          table.getSelectedRow() > -1 &&
          Funcoes.mensagem(ConfigurarValoresReferencia.this, "Deseja excluir o registro selecionado?",
            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {

          int linhaExcluida = table.getSelectedRow();
          modelo.removeLine(linhaExcluida);
          // Example: while row 3 is being edited, deleting row 1 moves linhaEdicao to 2, the same
          // data one position up. Deleting row 3 itself ends edit mode, so the next add appends.
          if (linhaExcluida == linhaEdicao) {
            linhaEdicao = -1;
          } else if (linhaExcluida < linhaEdicao) {
            linhaEdicao--;
          }
        } else if (e.getKeyCode() == KeyEvent.VK_SPACE && table.getSelectedRow() > -1) {

          // Minimum and maximum are parsed with Double.valueOf before formatting, so a cell that
          // is not a plain number throws NumberFormatException here.
          linhaEdicao = table.getSelectedRow();
          textDescricao.setText(modelo.getValueAt(linhaEdicao, 0).toString());
          textMinimo.setText(Funcoes.formataDecimal(Double.valueOf(modelo.getValueAt(linhaEdicao, 1).toString()).doubleValue()));
          textMaximo.setText(Funcoes.formataDecimal(Double.valueOf(modelo.getValueAt(linhaEdicao, 2).toString()).doubleValue()));
          textUnidade.setText(modelo.getValueAt(linhaEdicao, 3).toString());
          textObservacoes.setText(modelo.getValueAt(linhaEdicao, 4).toString());
          ScreenUtil.requisitarFoco(textDescricao);
        }
      }
    });

    setSize(550, 350);
    setResizable(false);
    ScreenUtil.centralizar(this);

    //removendo o atalho padrão
    ((JComponent) getContentPane()).getActionMap().remove("escape");

    ScreenUtil.requisitarFoco(textDescricao);
    Funcoes.montaEnter(panelCentral);
  }

  /**
   * Clears the table first, so each call replaces the rows rather than adding to them; an empty
   * xml leaves the table empty. Values are stored as read, with no duplicate check.
   */
  public void setValores(String xml) {

    modelo.clear();

    if (!Funcoes.textoVazio(xml)) {
      String valores[] = StringUtil.getValores(xml, "valorreferencia");

      for (String x : valores) {
        String descricao = StringUtil.getValor(x, "descricao");
        String minimo = StringUtil.getValor(x, "minimo");
        String maximo = StringUtil.getValor(x, "maximo");
        String unidade = StringUtil.getValor(x, "unidade");
        String observacoes = StringUtil.getValor(x, "observacao");

        modelo.addLine(new Object[]{descricao, minimo, maximo, unidade, observacoes});
      }
    }
  }

  /**
   * Each row becomes one "valorreferencia" element with five children. It returns "" when there
   * are no rows, and also when any cell fails, for example a null value throwing on toString.
   */
  public String getValores() {

    XMLStringBuilder xml = new XMLStringBuilder();

    if (modelo.getRowCount() > 0) {
      try {
        for (int i = 0; i < modelo.getRowCount(); i++) {

          xml.abrir("valorreferencia");

          xml.escrever("descricao", modelo.getValueAt(i, 0).toString());
          xml.escrever("minimo", modelo.getValueAt(i, 1).toString());
          xml.escrever("maximo", modelo.getValueAt(i, 2).toString());
          xml.escrever("unidade", modelo.getValueAt(i, 3).toString());
          xml.escrever("observacao", modelo.getValueAt(i, 4).toString());

          xml.fechar("valorreferencia");
        }

        return xml.getXML();
      } catch (Exception e) {

        return "";
      }
    } else {

      return "";
    }
  }

  /**
   * The main OK closes without looking at the entry fields, so text typed but not added with the
   * small button is dropped.
   */
  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == getBotaoOK()) {
      ok = true;
      dispose();
    } else if (e.getSource() == buttonOkAssociacao) {
      adicionaAssociacao();
    } else {
      super.actionPerformed(e);
    }
  }

  /**
   * Validates the fields, rejects a repeated description, then either overwrites the row in
   * linhaEdicao or appends a new one. Afterwards it clears the fields and ends edit mode.
   */
  private void adicionaAssociacao() {

    String descricao = textDescricao.getText();
    String minimo = textMinimo.getText();
    String maximo = textMaximo.getText();
    String unidade = textUnidade.getText();
    String observacoes = textObservacoes.getText();

    if (!validarCampos()) return;

    // The comparison ignores case and skips the row being edited, so an edited row may keep its
    // own description. Example: with rows "Glicose" and "Ureia", editing row 0 and typing "ureia"
    // matches row 1 and is rejected.
    for (int i = 0; i < modelo.getRowCount(); i++) {
      if (modelo.getValueAt(i, COLUNA_DESCRICAO).toString().equalsIgnoreCase(descricao) &&
        (linhaEdicao < 0 || linhaEdicao != i)) {

        Funcoes.mensagem(this, "A descrição já foi informada.", JOptionPane.WARNING_MESSAGE);
        return;
      }
    }

    // In edit mode, minimum and maximum are reformatted with the field's decimal mask. New rows in
    // the else branch store the raw field text.
    if (linhaEdicao > -1) {
      modelo.setValueAt(textDescricao.getText(), linhaEdicao, COLUNA_DESCRICAO);
      if (!Funcoes.textoVazio(textMinimo.getText())) {
        modelo.setValueAt(Funcoes.formataDecimal(textMinimo.getMaskDecimal(),
          Double.parseDouble(textMinimo.getText())), linhaEdicao, COLUNA_MINIMO);
      }
      if (!Funcoes.textoVazio(textMaximo.getText())) {
        modelo.setValueAt(Funcoes.formataDecimal(textMaximo.getMaskDecimal(),
          Double.parseDouble(textMaximo.getText())), linhaEdicao, COLUNA_MAXIMO);
      }
      modelo.setValueAt(textUnidade.getText(), linhaEdicao, COLUNA_UNIDADE);
      modelo.setValueAt(textObservacoes.getText(), linhaEdicao, COLUNA_OBSERVACOES);
      linhaEdicao = -1;
    } else {

      modelo.addLine(new Object[]{descricao, minimo, maximo, unidade, observacoes});
    }

    // Clears the fields so the next entry starts blank.
    textDescricao.clear();
    textMinimo.clear();
    textMaximo.clear();
    textUnidade.clear();
    textObservacoes.clear();

    ScreenUtil.requisitarFoco(textDescricao);
  }

  /**
   * Checks description, minimum, maximum and unit in that order and stops at the first empty one,
   * focusing it. Notes are optional, and no relation between minimum and maximum is checked.
   */
  private boolean validarCampos() {

    if (Funcoes.textoVazio(textDescricao.getText())) {

      Funcoes.mensagem(this, "A descrição deve ser informada.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textDescricao);
      return false;
    } else if (Funcoes.textoVazio(textMinimo.getText())) {

      Funcoes.mensagem(this, "O valor minímo deve ser informado.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textMinimo);
      return false;
    } else if (Funcoes.textoVazio(textMaximo.getText())) {

      Funcoes.mensagem(this, "O valor máximo deve ser informado.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textMaximo);
      return false;
    } else if (Funcoes.textoVazio(textUnidade.getText())) {

      Funcoes.mensagem(this, "A unidade de medida deve ser informada.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textUnidade);
      return false;
    }

    return true;
  }
}
