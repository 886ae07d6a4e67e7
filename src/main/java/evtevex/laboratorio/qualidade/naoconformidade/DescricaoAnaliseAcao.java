/*
 * Shows a modal dialog for editing the description and analysis text of a nonconformity action,
 * and writes the result back into the AcoesNaoConformidadeBean passed in. The constructors hand
 * the bean to iniciar, which lays out the form, preloads both fields from the bean and applies the
 * locked mode. actionPerformed is the only place the bean is changed: OK checks that both texts
 * are non-empty, copies them into the bean and disposes, while Cancel disposes without touching
 * the bean. The bean is the only output, so a caller reads it back once the modal dialog closes.
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.AcoesNaoConformidadeBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class DescricaoAnaliseAcao extends JDialog implements ActionListener{

  private static final String DESCRICAO_TELA = "Descrição e análise da ação";

  private JLabel jLabelDescricaoAcao = new JLabel("Descrição:");
  private TTextField tTextFieldDescricaoAcao = new TTextField(100);

  private JLabel jLabelAnaliseAcao = new JLabel("Análise:");
  private JTextArea textAreaDocumentAnaliseAcao = new JTextArea();

  private JButton buttonFechar = ComponenteFactory.novoJButton("Cancelar", 'C',this);
  private JButton buttonSalvar = ComponenteFactory.novoJButton("OK", 'O',this);

  /**
   * Set once in iniciar and must be non-null there, because its getters preload the fields; the
   * dialog only writes to it when OK is pressed.
   */
  private AcoesNaoConformidadeBean acoesNaoConformidadeBean = null;

  /**
   * Sets no bean and builds no layout, so this instance is only useful for calling novaInstancia.
   */
  public DescricaoAnaliseAcao() {

  }

  public DescricaoAnaliseAcao(Frame pai, AcoesNaoConformidadeBean acoesBean, boolean telaBloqueada) {
    super(pai, DESCRICAO_TELA, true);
    iniciar(acoesBean, telaBloqueada);
  }

  public DescricaoAnaliseAcao(Dialog pai, AcoesNaoConformidadeBean acoesBean, boolean telaBloqueada) {
    super(pai, DESCRICAO_TELA, true);
    iniciar(acoesBean, telaBloqueada);
  }

  /**
   * Validation stops at the first empty field, shows a warning, moves focus there and keeps the
   * dialog open. For example, a filled description with an empty analysis only warns about the
   * analysis. Both setters run only after both checks pass, so the bean is never left
   * half-updated.
   */
  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == buttonSalvar) {
      if (Funcoes.textoVazio(tTextFieldDescricaoAcao.getText())) {
        Funcoes.mensagem(Laboratorio.getInstancia(), "Informe a descrição da ação.", Funcoes.MENSAGEM_AVISO);
        ScreenUtil.requisitarFoco(tTextFieldDescricaoAcao);
        return;
      }

      if (Funcoes.textoVazio(textAreaDocumentAnaliseAcao.getText())) {
        Funcoes.mensagem(Laboratorio.getInstancia(), "Informe a análise da ação.", Funcoes.MENSAGEM_AVISO);
        ScreenUtil.requisitarFoco(textAreaDocumentAnaliseAcao);
        return;
      }

      acoesNaoConformidadeBean.setDescricaoAcao(tTextFieldDescricaoAcao.getText());
      acoesNaoConformidadeBean.setAnalise(textAreaDocumentAnaliseAcao.getText());

      dispose();

    } else if (e.getSource() == buttonFechar) {
      dispose();
    }
  }

  /**
   * Preloads the fields from the bean and builds a two-column grid: each label sits in column 0
   * with no weight, and its field or scroll pane sits in column 1 with weightx 1, so only the
   * inputs stretch. The button row spans both columns.
   */
  private void iniciar(AcoesNaoConformidadeBean acoesBean, boolean telaBloqueada) {
    acoesNaoConformidadeBean = acoesBean;
    getContentPane().setLayout(new GridBagLayout());
    // This preferred size survives pack because setSize(getPreferredSize()) runs afterwards, which
    // fixes the window at 600×290.
    this.setPreferredSize(new Dimension(600, 290));
    textAreaDocumentAnaliseAcao.setWrapStyleWord(true);
    textAreaDocumentAnaliseAcao.setLineWrap(true);
    ScreenUtil.montaSaidaTextArea(textAreaDocumentAnaliseAcao);
    ScreenUtil.posicionaTextoTopo(textAreaDocumentAnaliseAcao);

    GridBagConstraints bagConstraintsAcap = new GridBagConstraints();
    bagConstraintsAcap.insets = new Insets(1, 0, 0, 1);
    bagConstraintsAcap.gridy = 0;
    bagConstraintsAcap.gridx = 0;
    bagConstraintsAcap.weightx = 0;
    bagConstraintsAcap.weighty = 0;
    bagConstraintsAcap.fill = GridBagConstraints.NONE;
    bagConstraintsAcap.anchor = GridBagConstraints.WEST;
    bagConstraintsAcap.gridwidth = 1;

    this.add(jLabelDescricaoAcao, bagConstraintsAcap);

    bagConstraintsAcap.gridx++;
    bagConstraintsAcap.weightx = 1;
    bagConstraintsAcap.fill   = GridBagConstraints.HORIZONTAL;

    tTextFieldDescricaoAcao.setPreferredSize(new Dimension(100, 20));
    tTextFieldDescricaoAcao.setMinimumSize(new Dimension(100, 20));
    tTextFieldDescricaoAcao.setText(acoesNaoConformidadeBean.getDescricaoAcao());
    this.add(tTextFieldDescricaoAcao, bagConstraintsAcap);

    // Weight and fill are reset before moving to the next row; otherwise the analysis label would
    // stretch like the text field.
    bagConstraintsAcap.weightx = 0;
    bagConstraintsAcap.fill   = GridBagConstraints.NONE;
    bagConstraintsAcap.gridy++;
    bagConstraintsAcap.gridx = 0;

    this.add(jLabelAnaliseAcao ,bagConstraintsAcap);

    bagConstraintsAcap.gridx++;
    bagConstraintsAcap.weightx = 1;
    bagConstraintsAcap.fill   = GridBagConstraints.HORIZONTAL;

    textAreaDocumentAnaliseAcao.setText(acoesNaoConformidadeBean.getAnalise());
    JScrollPane jScrollPane = new JScrollPane(textAreaDocumentAnaliseAcao);
    jScrollPane.setPreferredSize(new Dimension(40, 200));
    jScrollPane.setMinimumSize(new Dimension(40, 200));
    this.add(jScrollPane, bagConstraintsAcap);

    JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    jPanel.add(buttonSalvar);
    jPanel.add(buttonFechar);

    bagConstraintsAcap.gridy++;
    bagConstraintsAcap.gridx = 0;
    bagConstraintsAcap.gridwidth = 2;
    this.add(jPanel, bagConstraintsAcap);

    // Runs after every component is added, so the upper-case setting and Enter handling reach all
    // the fields in the content pane.
    Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    Funcoes.montaEnter((JComponent)getContentPane());

    // In locked mode both texts are read-only and Cancel is disabled, so OK is the only button. It
    // still validates, then writes the unchanged texts back into the bean.
    if (telaBloqueada) {
      tTextFieldDescricaoAcao.setEditable(false);
      textAreaDocumentAnaliseAcao.setEditable(false);
      buttonFechar.setEnabled(false);
    }

    pack();
    setSize(getPreferredSize());
    setResizable(false);
    ScreenUtil.centralizar(this);

  }

  /**
   * Picks the constructor that matches the runtime type of the parent, and returns null when the
   * parent is neither a Frame nor a Dialog.
   */
  public DescricaoAnaliseAcao novaInstancia(Object pai, AcoesNaoConformidadeBean acoesBean, boolean telaBloqueada) {

    if (pai instanceof Frame) {
      return new DescricaoAnaliseAcao((Frame)pai, acoesBean, telaBloqueada);
    } else if (pai instanceof Dialog) {
      return new DescricaoAnaliseAcao((Dialog)pai, acoesBean, telaBloqueada);
    }
    return null;
  }
}
