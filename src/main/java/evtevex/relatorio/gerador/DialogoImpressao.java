package evtevex.relatorio.gerador;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Modal dialog for choosing a printer, pages and copies. Radio changes are reported to registered
 * ChangeListeners.
 */
public class DialogoImpressao extends JDialog implements ActionListener, FocusListener {

  /**
   * Returns null when the parent is neither a Frame nor a Dialog, including when it is null.
   */
  public static DialogoImpressao novaInstancia(Object pai, String titulo, boolean mostraCampos) {
    if (pai instanceof Frame)
      return new DialogoImpressao((Frame)pai, titulo, mostraCampos);
    if (pai instanceof Dialog)
      return new DialogoImpressao((Dialog)pai, titulo, mostraCampos);
    return null;
  }

  public DialogoImpressao(Frame pai, String titulo, boolean mostraCampos) {
    // Modal, so setVisible(true) blocks until dispose() is called.
    super(pai, titulo, true);
    iniciar(mostraCampos);
  }

  public DialogoImpressao(Dialog pai, String titulo, boolean mostraCampos) {
    super(pai, titulo, true);
    iniciar(mostraCampos);
  }

  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if (o == buttonImprimir || o == buttonCancelar) {
      // Only these two buttons set ok. Closing the window any other way leaves it as it was.
      ok = o == buttonImprimir;
      dispose();
    } else if (o == radioTodas || o == radioIntervalo || o == radioCorrente) {
      // The range labels and fields are enabled only while "Intervalo" is chosen.
      boolean pag = o == radioIntervalo;
      labelDe.setEnabled(pag);
      labelA.setEnabled(pag);
      textPagIni.setEnabled(pag);
      textPagFin.setEnabled(pag);
      if (pag) ScreenUtil.requisitarFoco(textPagIni);
      // Fires on every radio click, even a re-click on the option already selected.
      fireStateChanged();
    }
  }

  public void focusGained(FocusEvent e) {
    Object o = e.getSource();
    // Selecting all the text makes typing replace the old number.
    if (o instanceof JTextField)
      ((JTextField) o).selectAll();
  }

  public void focusLost(FocusEvent e) { }

  /**
   *  Indica se o usuário clicou no botão "Imprimir" do diálogo.
   *  Retorna <i>true</i> se o botão "Imprimir" foi pressionado ou <i>false</i> se foi no botão "Cancelar".
   *  @return Indica se o usuário clicou no botão "Imprimir".
   */
  public boolean ok() { return ok; }

  /**
   *  Indica se o usuário selecionou a opção "Todas" das páginas.
   *  Retorna <i>true</i> se a opção "Todas" estiver selecionada e <i>false</i> caso contrário.
   *  @return Indica se o usuário selecionou a opção "Todas".
   */
  public boolean imprimirTodas() { return radioTodas.isSelected(); }

  /**
   *  Indica se o usuário selecionou a opção "Intervalo" das páginas.
   *  Retorna <i>true</i> se a opção "Intervalo" estiver selecionada e <i>false</i> caso contrário.
   *  @return Indica se o usuário selecionou a opção "Intervalo".
   */
  public boolean imprimirIntervalo() { return radioIntervalo.isSelected(); }

  /**
   *  Indica se o usuário selecionou a opção "Página corrente" das páginas.
   *  Retorna <i>true</i> se a opção "Página corrente" estiver selecionada e <i>false</i> caso contrário.
   *  @return Indica se o usuário selecionou a opção "Página corrente".
   */
  public boolean imprimirCorrente() { return radioCorrente.isSelected(); }

  /**
   *  Define o valor dos campos <i>página inicial</i> e <i>página final</i>
   *  das páginas à serem impressas
   *  com base nos valores dos parâmetros <i>pagIni</i> e <i>pagFin</i>.
   *  Se o valor de <i>pagIni</i> for menor ou igual à zero ou <i>pagIni</i> for maior que
   *  <i>pagFin</i> o valor dos campos não serão atualizados.
   *  @param pagIni Número da página inicial.
   *  @param pagFin Número da página final.
   */
  public void setPaginasIntervalo(int pagIni, int pagFin) {
    // For example, (2, 2) is accepted, while (0, 5) and (3, 2) are ignored.
    if (pagIni > 0 && pagFin >= pagIni) {
      textPagIni.setText(String.valueOf(pagIni));
      textPagFin.setText(String.valueOf(pagFin));
    }
  }

  /**
   *  Retorna o número da página inicial a ser impressa.
   *  @return Número da página inicial.
   */
  public int getPaginaInicial() {
    String s = textPagIni.getText();
    // Empty or non-numeric text gives 0, and a leading minus is accepted. Digits beyond the int
    // range make parseInt throw NumberFormatException.
    return s.matches("\\-?\\d+") ? Integer.parseInt(s) : 0;
  }

  /**
   *  Retorna o número da página final a ser impressa.
   *  @return Número da página final.
   */
  public int getPaginaFinal() {
    String s = textPagFin.getText();
    // Same parsing rules as getPaginaInicial.
    return s.matches("\\-?\\d+") ? Integer.parseInt(s) : 0;
  }

  /**
   *  Retorna o número de cópias a serem impressas.
   *  @return Número de cópias.
   */
  public int getCopias() {
    String s = textCopias.getText();
    // Same parsing rules. If the copies field was never built, the text is empty and this returns
    // 0.
    return s.matches("\\-?\\d+") ? Integer.parseInt(s) : 0;
  }

  /**
   *  Define a impressora selecionada.
   *  @param nomeImpressora Nome da impressora a ser selecionada.
   */
  public void setImpressoraSelecionada(String nomeImpressora) {
    // A name not in the list leaves the current selection unchanged, because the combo is not
    // editable.
    comboImpressoras.setSelectedItem(nomeImpressora);
  }

  /**
   *  Obtem o nome impressora selecionada.
   *  @return Nome da impressora selecionada.
   */
  public String getImpressoraSelecionada() {
    // Null when the printer list is empty.
    return (String) comboImpressoras.getSelectedItem();
  }

  /**
   * Adiciona o "ouvinte" do evento "ChangeEvent" de seleção de opções.
   *
   * @param l o ChangeListener informado.
   */
  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  /**
   * Remove o "ouvinte" do evento "ChangeEvent" de seleção de opções.
   *
   * @param l o ChangeListener informado.
   */
  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  /*** PRIVADO ***********************************************************/

  private void iniciar(boolean mostraCampos) {
    // The combo field is initialised before the constructor body runs, so it already exists here.
    selecionarImpressoraPadrao();
    //
    //  MONTA A JANELA
    //
    getContentPane().setLayout(new BorderLayout());
    //
    //  BOTÕES
    //
    JPanel panel;
    getContentPane().add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.SOUTH);
    panel.add(buttonImprimir);
    panel.add(buttonCancelar);
    //
    getContentPane().add(panel  = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;
    cons.gridx = 0;
    cons.gridy = 0;
    cons.gridwidth = 2;
    cons.gridheight = 1;
    cons.weightx = 0.5;
    cons.weighty = 0;
    cons.insets = new Insets(1, 1, 1, 1);
    //
    // CRIA O PAINEL DE IMPRESSORAS
    //
    JPanel aux;
    panel.add(aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Impressora")), cons);
    GridBagConstraints consAux = new GridBagConstraints();
    consAux.fill = GridBagConstraints.HORIZONTAL;
    consAux.gridx = 0;
    cons.gridy = 0;
    consAux.gridwidth = 1;
    consAux.gridheight = 1;
    consAux.weightx = 0;
    consAux.weighty = 0;
    consAux.insets = new Insets(1, 1, 1, 1);
    aux.add(new JLabel("Nome:"), consAux);
    consAux.gridx = 1;
    consAux.weightx = 0.5;
    aux.add(comboImpressoras, consAux);
    // Without the page and copy fields, no radio is ever selected. In that case imprimirTodas,
    // imprimirIntervalo and imprimirCorrente all return false, and getCopias returns 0.
    if (mostraCampos) {
      // PÁGINAS
      cons.gridy = 1;
      cons.gridwidth = 1;
      cons.weighty = 0.5;
      panel.add(aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Páginas")), cons);
      ButtonGroup group = new ButtonGroup();
      group.add(radioTodas);
      group.add(radioIntervalo);
      group.add(radioCorrente);
      //
      consAux.gridx = 0;
      consAux.weightx = 0.5;
      consAux.gridwidth = 5;
      // "Todas" starts selected, which is why the range labels and fields below start disabled.
      radioTodas.setSelected(true);
      aux.add(radioTodas, consAux);
      consAux.gridy = 1;
      consAux.weightx = 0;
      consAux.gridwidth = 1;
      aux.add(radioIntervalo, consAux);
      consAux.gridx = 1;
      consAux.weightx = 0.5;
      labelDe.setHorizontalAlignment(SwingConstants.CENTER);
      labelDe.setEnabled(false);
      aux.add(labelDe, consAux);
      consAux.gridx = 2;
      consAux.weightx = 0;
      textPagIni.setPreferredSize(new Dimension(60, 25));
      textPagIni.setEnabled(false);
      textPagIni.addFocusListener(this);
      aux.add(textPagIni, consAux);
      consAux.gridx = 3;
      consAux.weightx = 0.5;
      labelA.setHorizontalAlignment(SwingConstants.CENTER);
      labelA.setEnabled(false);
      aux.add(labelA, consAux);
      consAux.gridx = 4;
      consAux.weightx = 0;
      textPagFin.setPreferredSize(new Dimension(60, 25));
      textPagFin.setEnabled(false);
      textPagFin.addFocusListener(this);
      aux.add(textPagFin, consAux);
      consAux.gridx = 0;
      consAux.gridy = 2;
      consAux.gridwidth = 5;
      aux.add(radioCorrente, consAux);
      // CÓPIAS
      cons.gridx = 1;
      cons.weightx = 0;
      panel.add(aux = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Cópias")), cons);
      consAux.gridx = 0;
      consAux.gridy = 0;
      consAux.gridwidth = 1;
      consAux.weightx = 0;
      aux.add(new JLabel("Quantidade:"), consAux);
      consAux.gridx = 1;
      consAux.weightx = 0.5;
      textCopias.setText("1");
      textCopias.setPreferredSize(new Dimension(60, 25));
      textCopias.addFocusListener(this);
      aux.add(textCopias, consAux);
    }
    //
    pack();
    // After pack, the size is fixed at the preferred size and resizing is turned off.
    setSize(getPreferredSize());
    setResizable(false);
    ScreenUtil.centralizar(this);
  }

  private void selecionarImpressoraPadrao() {
    PrintService servicoPadrao = PrintServiceLookup.lookupDefaultPrintService();
    // With no default printer, the combo keeps its initial selection.
    if (servicoPadrao == null) {
      return;
    }
    String impressoraPadrao = servicoPadrao.getName();
    comboImpressoras.setSelectedItem(impressoraPadrao);
  }

  // Estados dos componentes
  private boolean ok;

  private void fireStateChanged() {
    // Each listener gets its own ChangeEvent with this dialog as the source.
    for (ChangeListener ouvintes : listenerList.getListeners(ChangeListener.class))
      ouvintes.stateChanged(new ChangeEvent(this));
  }

  /**
   * The printer names are read once, when the dialog is built.
   */
  private JComboBox comboImpressoras = new JComboBox(Funcoes.getNomeImpressorasLocais());
  private JTextField textPagIni = new TTextField(5, TTextField.INTEIRO);
  private JTextField textPagFin = new TTextField(5, TTextField.INTEIRO);
  private JTextField textCopias = new TTextField(2, TTextField.INTEIRO);

  private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null);
  private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

  private JRadioButton radioTodas = ComponenteFactory.novoJRadioButton("Todas", 'T', this, null, null);
  private JRadioButton radioIntervalo = ComponenteFactory.novoJRadioButton("Intervalo:", 'P', this, null, null);
  private JRadioButton radioCorrente = ComponenteFactory.novoJRadioButton("Página corrente", 'c', this, null, null);
  private JLabel labelDe = new JLabel("de");
  private JLabel labelA = new JLabel("a");
  private EventListenerList listenerList = new EventListenerList();
}
