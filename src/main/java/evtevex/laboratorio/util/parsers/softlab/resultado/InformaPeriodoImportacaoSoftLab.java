/*
 * Modal dialog that gathers the criteria for a results import in one of three exclusive modes:
 * released listing, date period or single requisition. Its check boxes act like radio buttons, and
 * each selection turns on its own fields and turns off and clears the others. Pressing the OK
 * button, relabelled "Importar", runs the checks for the active mode, sets the inherited ok flag
 * and hides the dialog. The caller then reads the mode and field values through the public
 * getters. The DAO is used only to confirm that a typed requisition exists.
 */
package evtevex.laboratorio.util.parsers.softlab.resultado;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InformaPeriodoImportacaoSoftLab extends AbstractDialogoOKCancelar {

  private static final String TITULO = "Importação via Weservice";
  private static final String MSG_VALIDA_FILIAL = "A Filial deve ser informada";

  /**
   * Dialog height in pixels; it is passed to setSize together with LARGURA, and the dialog cannot
   * be resized.
   */
  private static final int ALTURA = 290;
  private static final int LARGURA = 250;

  private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
  private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
  private TTextField textFilial = new TTextField(10, TTextField.INTEIRO);
  private TTextField textRequisicao = new TTextField(10, TTextField.INTEIRO);
  private TTextField textLote = new TTextField(20, TTextField.INTEIRO);

  private JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
  private JButton buttonRequisicao = ComponenteFactory.novoJButton(this, true);
  private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
  private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);

  private JCheckBox checkBoxListagem = new JCheckBox("Liberados");
  private JCheckBox checkBoxPeriodo = new JCheckBox("Periodo: ");
  private JCheckBox checkBoxRequisicao = new JCheckBox("Requisição: ");

  /**
   * Values written back into the date fields whenever period mode is turned on; dataInicial stays
   * null and dataFinal is set to today's date when the screen is built.
   */
  private String dataInicial = null;
  private String dataFinal = null;

  /**
   * Marked transient so the DAO is left out if the Swing dialog is serialized.
   */
  private transient ImportacaoResultadoSoftLabDao dao;

  /**
   * Chooses the constructor by the owner's runtime type; any owner that is not a Dialog, including
   * null, is cast to Frame.
   */
  public static InformaPeriodoImportacaoSoftLab novaInstancia(Object pai, ImportacaoResultadoSoftLabDao dao) {
    return pai instanceof Dialog ? new InformaPeriodoImportacaoSoftLab((Dialog) pai, dao) : new InformaPeriodoImportacaoSoftLab((Frame) pai, dao);
  }

  private InformaPeriodoImportacaoSoftLab(Dialog pai, ImportacaoResultadoSoftLabDao dao) {
    super(pai, TITULO);
    this.dao = dao;
    construirTela();
  }

  private InformaPeriodoImportacaoSoftLab(Frame pai, ImportacaoResultadoSoftLabDao dao) {
    super(pai, TITULO);
    this.dao = dao;
    construirTela();
  }

  /**
   * Builds the whole screen once, from either constructor.
   */
  private void construirTela() {
    setSize(new Dimension(LARGURA, ALTURA));
    setResizable(false);
    setModal(true);

    definirTamanhoComponentes();
    // Runs before adicionarEventos, so selecting "Liberados" here fires no listener and only sets
    // the starting mode.
    desabilitarComponentes();

    buttonOK.setText("Importar");
    textDataInicial.setText(!Funcoes.textoVazio(dataInicial) ? dataInicial : "");
    // Today's date is kept in the dataFinal field; the text set on the next line is cleared again
    // by the call at the end of this method and comes back when period mode is selected.
    dataFinal = Funcoes.formataData(new Date());
    textDataFinal.setText(dataFinal);

    JPanel panel = getPanelCentral();
    panel.setLayout(new BorderLayout());
    JPanel panelInicial = posicionarComponentes();
    JPanel aux = new JPanel(new BorderLayout());
    aux.add(panelInicial, BorderLayout.NORTH);
    panel.add(aux, BorderLayout.WEST);

    ScreenUtil.centralizar(this);
    ScreenUtil.requisitarFoco(textDataInicial);

    adicionarEventos();
    // Starts in listing mode with both the date group and the requisition group disabled and
    // empty.
    habilitarDesabilitarComponentesDataHora(false);
    habilitarDesabilitarComponentesRequisicao(false);
  }

  private void definirTamanhoComponentes() {
    int alturaPadrao = 20;
    int larguraText = 100;
    int larguraButton = 20;

    textDataInicial.setPreferredSize(new Dimension(larguraText, alturaPadrao));
    textDataInicial.setMinimumSize(new Dimension(larguraText, alturaPadrao));
    textDataFinal.setPreferredSize(new Dimension(larguraText, alturaPadrao));
    textDataFinal.setMinimumSize(new Dimension(larguraText, alturaPadrao));
    textLote.setPreferredSize(new Dimension(larguraText, alturaPadrao));
    textLote.setMinimumSize(new Dimension(larguraText, alturaPadrao));
    buttonDataInicial.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
    buttonDataInicial.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
    buttonDataFinal.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
    buttonDataFinal.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
    buttonRequisicao.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
    buttonRequisicao.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
    buttonFilial.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
    buttonFilial.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
  }

  private void desabilitarComponentes() {
    textFilial.setEnabled(false);
    textRequisicao.setEnabled(false);
    buttonFilial.setEnabled(false);
    buttonRequisicao.setEnabled(false);
    textLote.setEnabled(false);
    checkBoxListagem.setSelected(true);
  }

  /**
   * Lays out a three-column grid: check boxes in column 0, labels and fields in column 1, picker
   * buttons in column 2. Rows run from 0 ("Liberados") through 1–4 for the period and 5–8 for
   * filial and requisition. One GridBagConstraints is reused because GridBagLayout keeps its own
   * copy on each add.
   */
  private JPanel posicionarComponentes() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets = new Insets(1, 1, 0, 0);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.SOUTHWEST;

    panel.add(checkBoxListagem, constraints);

    // PERIODO
    constraints.gridy++;
    panel.add(checkBoxPeriodo, constraints);

    constraints.gridx++;
    panel.add(new JLabel("Data Inicial:"), constraints);
    constraints.insets = new Insets(1, 1, 0, 0);
    constraints.gridy++;
    constraints.gridx = 1;
    panel.add(textDataInicial, constraints);
    constraints.gridx++;
    panel.add(buttonDataInicial, constraints);
    constraints.insets = new Insets(1, 1, 0, 0);
    constraints.gridy++;
    constraints.gridx = 1;
    panel.add(new JLabel("Data Final:"), constraints);
    // The 15-pixel bottom inset under the final date row sets the period group apart from the
    // requisition group below.
    constraints.insets = new Insets(1, 1, 15, 0);
    constraints.gridy++;
    constraints.gridx = 1;
    panel.add(textDataFinal, constraints);
    constraints.gridx++;
    panel.add(buttonDataFinal, constraints);

    // REQUISICAO
    constraints.insets = new Insets(1, 1, 0, 0);
    constraints.gridy++;
    constraints.gridx = 0;
    panel.add(checkBoxRequisicao, constraints);
    constraints.gridx++;

    panel.add(new JLabel("Cód. Filial:"), constraints);
    constraints.gridy++;
    panel.add(textFilial, constraints);
    constraints.gridx++;
    panel.add(buttonFilial, constraints);
    constraints.gridy++;
    constraints.gridx = 1;
    panel.add(new JLabel("Cód. Requisição:"), constraints);
    constraints.gridy++;
    panel.add(textRequisicao, constraints);
    constraints.gridx++;
    panel.add(buttonRequisicao, constraints);

    return panel;
  }

  /**
   * Only SELECTED events do anything. Unticking the other boxes here fires DESELECTED events,
   * which these listeners ignore, so the changes never cascade back into each other.
   */
  private void adicionarEventos() {
    checkBoxListagem.addItemListener(itemEvent -> {
      if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
        checkBoxRequisicao.setSelected(false);
        checkBoxPeriodo.setSelected(false);
        habilitarDesabilitarComponentesDataHora(false);
        habilitarDesabilitarComponentesRequisicao(false);
      }
    });
    checkBoxPeriodo.addItemListener(itemEvent -> {
      if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
        checkBoxRequisicao.setSelected(false);
        checkBoxListagem.setSelected(false);
        habilitarDesabilitarComponentesDataHora(true);
        habilitarDesabilitarComponentesRequisicao(false);
      }
    });
    checkBoxRequisicao.addItemListener(itemEvent -> {
      if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
        checkBoxPeriodo.setSelected(false);
        checkBoxListagem.setSelected(false);
        habilitarDesabilitarComponentesDataHora(false);
        habilitarDesabilitarComponentesRequisicao(true);
      }
    });
    // Pressing Enter in the requisition field only warns when the filial is empty; it does not
    // block input or move the focus.
    textRequisicao.addActionListener(actionEvent -> {
      if (Funcoes.textoVazio(textFilial)) {
        Funcoes.mensagem(this, MSG_VALIDA_FILIAL, JOptionPane.WARNING_MESSAGE);
      }
    });
  }

  /**
   * Enabling restores the stored dates, so a fresh period starts with an empty start date and
   * today as the end date. Disabling blanks both fields, so their getters return empty text
   * outside period mode.
   */
  private void habilitarDesabilitarComponentesDataHora(boolean habilitaComponentes) {
    textDataInicial.setText(habilitaComponentes ? dataInicial : "");
    textDataFinal.setText(habilitaComponentes ? dataFinal : "");
    textDataInicial.setEnabled(habilitaComponentes);
    textDataFinal.setEnabled(habilitaComponentes);
    buttonDataFinal.setEnabled(habilitaComponentes);
    buttonDataInicial.setEnabled(habilitaComponentes);
  }

  /**
   * Enabling prefills the filial with the default filial and leaves the requisition text
   * unchanged. Disabling clears both fields.
   */
  private void habilitarDesabilitarComponentesRequisicao(boolean habilitaComponentes) {
    if (!habilitaComponentes) {
      textFilial.setText("");
      textRequisicao.setText("");
    }
    else {
      textFilial.setText(Variaveis.filialPadrao);
    }
    textFilial.setEnabled(habilitaComponentes);
    textRequisicao.setEnabled(habilitaComponentes);
    buttonFilial.setEnabled(habilitaComponentes);
    buttonRequisicao.setEnabled(habilitaComponentes);
  }

  /**
   * Sends events from the picker buttons and OK to their handlers; anything else goes to the base
   * dialog.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonDataInicial) {
      // The date picker is placed relative to the field's parent panel, which here is the grid
      // built by posicionarComponentes.
      Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) textDataInicial.getParent(), true);
    }
    else if (e.getSource() == buttonDataFinal) {
      Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) textDataFinal.getParent(), true);
    }
    else if (e.getSource() == buttonFilial) {
      buscaFilial();
    }
    else if (e.getSource() == buttonRequisicao) {
      buscaRequisicao();
    }
    else if (e.getSource() == buttonOK) {
      if (preenchimentoValido()) {
        // The dialog is hidden but not disposed, so the caller can still read the fields after the
        // modal wait returns.
        ok = true;
        this.setVisible(false);
      }
    }
    else {
      super.actionPerformed(e);
    }
  }

  /**
   * A requisition search needs a filial code, so an empty filial shows a warning and moves the
   * focus there. A null search result leaves the field as it was, and the focus still moves to the
   * requisition field.
   */
  private void buscaRequisicao() {
    if (!Funcoes.textoVazio(textFilial)) {
      Hashtable resultado = Pesquisas.requisicao(Laboratorio.getInstancia(), textFilial.getText(), true, false, false);
      if (resultado != null) {
        textRequisicao.setText(resultado.get("req_codigo").toString());
      }
      ScreenUtil.requisitarFoco(textRequisicao);
      return;
    }
    Funcoes.mensagem(this, "Filial deve ser informada.", JOptionPane.WARNING_MESSAGE);
    ScreenUtil.requisitarFoco(textFilial);
  }

  private void buscaFilial() {
    // Takes "fil_codigo" from the chosen row; a null result leaves the current filial unchanged.
    Hashtable resultado = Pesquisas.filial(Laboratorio.getInstancia(),false);
    if (resultado != null) {
      textFilial.setText(resultado.get("fil_codigo").toString());
    }
    ScreenUtil.requisitarFoco(textFilial);
  }

  /**
   * Only the selected mode is checked, and the first failure shows a warning, focuses the faulty
   * field and returns false. Listing mode has no checks and always passes.
   */
  private boolean preenchimentoValido() {
    if (checkBoxPeriodo.isSelected()) {
      if (Funcoes.textoVazio(textDataInicial.getText())) {
        Funcoes.mensagem(this, "Data inicial deve ser informada.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textDataInicial);
        return false;
      }
      if (Funcoes.textoVazio(textDataFinal.getText())) {
        Funcoes.mensagem(this, "Data final deve ser informada.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textDataFinal);
        return false;
      }

      // A negative day count means the end date is before the start date. A count of exactly 7
      // passes, while 8 fails the next check.
      int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(), textDataFinal.getText());
      if (intervalo < 0) {
        Funcoes.mensagem(this, "A data final não pode ser menor que a data inicial.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textDataFinal);
        return false;
      }
      if (intervalo > 7) {
        Funcoes.mensagem(this, "O período informado, excede a quantidade máxima de dias permitida para a Importação (7 dias)", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textDataInicial);
        return false;
      }
    }
    if (checkBoxRequisicao.isSelected()) {
      if (Funcoes.textoVazio(textFilial.getText())) {
        Funcoes.mensagem(this, "Filial deve ser informada.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textFilial);
        return false;
      }
      if (Funcoes.textoVazio(textRequisicao.getText())) {
        Funcoes.mensagem(this, "Requisição deve ser informada.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textRequisicao);
        return false;
      }
      // The database lookup runs last, only after both codes are filled in.
      if (!dao.requisicaoValida(textFilial.getText(), textRequisicao.getText())) {
        Funcoes.mensagem(this, "Código da requisição não encontrado", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textRequisicao);
        return false;
      }
    }
    return true;
  }

  /**
   * Meaningful after the dialog closes; only the OK path in this class sets it to true.
   */
  public boolean isOk() {
    return this.ok;
  }

  /**
   * Read together with porRequisicao and porListagem to find the chosen mode; the listeners leave
   * at most one of the three selected.
   */
  public boolean porPeriodo() {
    return checkBoxPeriodo.isSelected();
  }

  public boolean porRequisicao() {
    return checkBoxRequisicao.isSelected();
  }

  /**
   * Returns the raw field text with no date parsing, and an empty string unless period mode was
   * active.
   */
  public String getDataInicial() {
    return textDataInicial.getText();
  }

  public String getDataFinal() {
    return textDataFinal.getText();
  }

  /**
   * Holds the default or chosen filial code in requisition mode, and is empty in the other modes.
   */
  public String getCodFilial() {
    return textFilial.getText();
  }

  public String getCodRequisicao() {
    return textRequisicao.getText();
  }

  public boolean porListagem() {
    return checkBoxListagem.isSelected();
  }
}
