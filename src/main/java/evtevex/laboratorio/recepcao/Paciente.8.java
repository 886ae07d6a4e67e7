package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/** Tela para Cadastro de Paciente
 */
public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro{
  //aba Obs coleta
  JTextArea txtObsColeta = new JTextArea(new TTextAreaDocument(1000));
  //aba medicamentos
  JPanel panelMedicamento = new JPanel(new GridBagLayout());
  //aba Obs coleta
  JPanel panelObsColeta = new JPanel(new GridBagLayout());
  //aba histórico
  JPanel panelHistorico = new JPanel(new BorderLayout());
  //aba convênios
  JLabel labelConvenio = new JLabel();
  TTextField txtCodConvenio = new TTextField(5, 1);
  JButton bBuscaConvenio = new JButton();
  TAvisoLabel lblDescConvenio = new TAvisoLabel();
  JLabel labelMatricula = new JLabel();
  TTextField txtMatricula = new TTextField(30);
  TTextField textDataValidade = new TTextField(10, 4);
  JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
  TTextField textNomePlanoConvenio = new TTextField(50);
  JLabel labelTitular = new JLabel();
  JLabel labelCartaoSus = new JLabel("Cart\u00e3o SUS:");
  JLabel labelProntuario = new JLabel("Prontu\u00e1rio:");
  TTextField txtTitular = new TTextField(80);
  TTextField txtCartaoSus = new TTextField(15, 1);
  TTextField txtProntuario = new TTextField(20, 3);
  JLabel labelMedico = new JLabel();
  JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
  TTextField txtCodMedico = new TTextField(10);
  JButton bBuscaMedico = new JButton();
  TTextField txtDescMedico = new TTextField();

  JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
  JLabel labelMedicamento = new JLabel();
  TTextField txtCodMedicamento = new TTextField(5, 1);
  JButton bBuscaMedicamento = new JButton();
  TTextField txtDescMedicamento = new TTextField();
  JButton bOKMedicamento = new JButton();
  JLabel labelDosagem = new JLabel("  Dosagem:");
  TTextField txtDosagem = new TTextField(20);
  JScrollPane scrollMedicamento = new JScrollPane(tableMedicamento);
  //aba cadastro
  private JCheckBox checkBloqueado = new JCheckBox("Proibir cadastro");
  private JCheckBox checkBloqueadoWeb = new JCheckBox("Proibir visualiza\u00e7\u00e3o na Web");
  //aba Coletador Alimento
  JLabel labelCodigoColetador = new JLabel("C\u00f3digo");
  TTextField textCodigoColetador = new TTextField(5, 1);
  JButton buttonBuscaColetador = ComponenteFactory.novoJButton(this, true);
  JLabel labelDescricaoColetador = new JLabel();
  JLabel labelComissaoColetador = new JLabel("% Comiss\u00e3o");
  TTextField textcomissaoColetador = new TTextField(10, 2, 2);
  JButton buttonOKColetador = ComponenteFactory.novoJButton("OK", this);
  ModeloGridTable modeloColetador = new ModeloGridTable(new String[]{"C\u00f3digo", "Nome", "% Comiss\u00e3o"});
  JTable tableColetador = new JTable(modeloColetador);
  //aba Histórico
  JButton bVisualizarExamesRealizados = new JButton("Visualizar");
  JButton bVisualizarEnvioEmailSMS = new JButton("Visualizar");
  JButton bVisualizarRegistroContato = new JButton("Visualizar");
  JButton bVisualizarTermoConsentimento = new JButton("Visualizar");
  JButton bRegistrarContato = ComponenteFactory.novoJButton("Registrar contato", this);
  /**
   * Stays -1 until a row is loaded with Space.
   */
  private int linhaAlteradaColetador = -1;

  /**
   * parseLong drops the leading zero, so the permission key held here is 200300116.
   */
  private long ACESSO_REGISTRAR_CONTATO = Long.parseLong("0200300116");

  /** Cria o painel Adicional Convênio
   * @return Objeto JPanel
   */
  private JPanel getPanelConvenio(){
    // iLeft has no left gap, so the search button sits flush against the code field.
    final Insets i = new Insets(0, 1, 0, 1), iLeft = new Insets(0, 0, 0, 1);
    JPanel panelAdicionalAlimento = new JPanel(new GridBagLayout());
    panelAdicionalAlimento.setBorder(ScreenUtil.criarBordaVazia());
    panelAdicionalAlimento.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(txtCodConvenio.isEnabled()) txtCodConvenio.grabFocus();
      }
    });
    panelAdicionalAlimento.setBorder(ScreenUtil.criarBordaVazia());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = i;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    panelAdicionalAlimento.add(labelConvenio, c);
    c.gridx++;
    panelAdicionalAlimento.add(txtCodConvenio, c);
    c.gridx++;
    c.insets = iLeft;
    panelAdicionalAlimento.add(bBuscaConvenio, c);
    c.gridx++;
    c.insets = i;
    c.gridwidth = 5;
    panelAdicionalAlimento.add(lblDescConvenio, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    panelAdicionalAlimento.add(labelMatricula, c);
    c.gridx++;
    c.gridwidth = 7;
    panelAdicionalAlimento.add(txtMatricula, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    panelAdicionalAlimento.add(new JLabel("Validade:"), c);
    c.gridx++;
    c.gridwidth = 3;
    panelAdicionalAlimento.add(textDataValidade, c);
    // Skips the three columns spanned by the date field, so the button lands right after it.
    c.gridx += 3;
    c.gridwidth = 1;
    c.insets = iLeft;
    panelAdicionalAlimento.add(buttonBuscaValidade, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.insets = i;
    panelAdicionalAlimento.add(new JLabel("Plano:"), c);
    c.gridx++;
    c.gridwidth = 7;
    panelAdicionalAlimento.add(textNomePlanoConvenio, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    panelAdicionalAlimento.add(labelTitular, c);
    c.gridx++;
    c.gridwidth = 7;
    panelAdicionalAlimento.add(txtTitular, c);
    // tipoFilialPadrao must not be null here. Only when it equals "C" are the SUS card and record
    // rows laid out; otherwise those fields exist but are never placed on the panel.
    if(Variaveis.tipoFilialPadrao.equals("C")){
      c.gridy++;
      c.gridx = 0;
      c.gridwidth = 1;
      panelAdicionalAlimento.add(labelCartaoSus, c);
      c.gridx++;
      c.gridwidth = 4;
      panelAdicionalAlimento.add(txtCartaoSus, c);
      c.gridy++;
      c.gridx = 0;
      c.gridwidth = 1;
      panelAdicionalAlimento.add(labelProntuario, c);
      c.gridx++;
      c.gridwidth = 5;
      panelAdicionalAlimento.add(txtProntuario, c);
    }
    JPanel panelMedico = new JPanel(new GridBagLayout());
    GridBagConstraints cMedico = new GridBagConstraints();
    cMedico.anchor = GridBagConstraints.WEST;
    cMedico.fill = GridBagConstraints.NONE;
    cMedico.gridx = 0;
    cMedico.gridy = 0;
    panelMedico.add(comboConselho, cMedico);
    cMedico.gridx++;
    panelMedico.add(txtCodMedico, cMedico);
    cMedico.gridx++;
    panelMedico.add(comboMedico, cMedico);
    cMedico.gridx++;
    panelMedico.add(bBuscaMedico, cMedico);
    cMedico.gridx++;
    // Only the description field stretches. Council, code, combo and button keep their preferred
    // widths.
    cMedico.fill = GridBagConstraints.HORIZONTAL;
    cMedico.weightx = 1.0;
    panelMedico.add(txtDescMedico, cMedico);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 8;
    panelAdicionalAlimento.add(labelMedico, c);
    c.gridx++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    panelAdicionalAlimento.add(panelMedico, c);
    // preenche
    c.gridy++;
    c.gridx = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = 8;
    c.fill = GridBagConstraints.BOTH;
    panelAdicionalAlimento.add(new JLabel(), c);

    return panelAdicionalAlimento;
  } //fim getPanelConvenio();

  private JPanel getPanelColetadorAlimentos(){
    final JPanel p = new JPanel(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    modeloColetador.setColumnSize(new int[]{70, 0, 80}, tableColetador);
    labelDescricaoColetador.setBorder(new TitledBorder(""));
    textCodigoColetador.addFocusListener(new java.awt.event.FocusAdapter() {

      public void focusLost(FocusEvent e){
        // The lookup runs on every focus loss, also when the field is empty or unchanged.
        buscaColetadorContato(textCodigoColetador, labelDescricaoColetador, "C", textCodigoColetador.getText());
      }
    });
    tableColetador.addKeyListener(new java.awt.event.KeyAdapter() {

      public void keyPressed(KeyEvent e){
        // The selection is tested before the dialog, so no prompt appears when no row is selected.
        // The row is removed only when the dialog call returns 0.
        if((e.getKeyCode() == KeyEvent.VK_DELETE) && (tableColetador.getSelectedRow() >= 0) && (Funcoes.mensagem(Paciente.this, "Deseja excluir o registro selecionado?", 4) == 0)){
          modeloColetador.removeLine(tableColetador.getSelectedRow());
        } else if((e.getKeyCode() == KeyEvent.VK_SPACE) && (tableColetador.getSelectedRow() >= 0)){
          // Space loads the selected row into the edit fields and records its index. The field
          // starts at -1, which no row can have.
          linhaAlteradaColetador = tableColetador.getSelectedRow();
          // Each cell of the row is read with toString, so none of the three may be null.
          textCodigoColetador.setText(modeloColetador.getValueAt(linhaAlteradaColetador, 0).toString());
          labelDescricaoColetador.setText(modeloColetador.getValueAt(linhaAlteradaColetador, 1).toString());
          textcomissaoColetador.setText(modeloColetador.getValueAt(linhaAlteradaColetador, 2).toString());
          ScreenUtil.requisitarFoco(textcomissaoColetador);
        }
      }
    });
    p.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(textCodigoColetador.isEnabled()) textCodigoColetador.grabFocus();
      }
    });
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    p.add(labelCodigoColetador, c);
    // Column 3 puts this header above the commission field. Column 2 is left for the description
    // label, which has no header.
    c.gridx = 3;
    p.add(labelComissaoColetador, c);
    c.gridx = 0;
    c.gridy = 1;
    textCodigoColetador.setPreferredSize(new java.awt.Dimension(69, 20));
    p.add(textCodigoColetador, c);
    buttonBuscaColetador.setPreferredSize(new java.awt.Dimension(20, 20));
    c.gridx = 1;
    p.add(buttonBuscaColetador, c);
    c.gridx = 3;
    textcomissaoColetador.setPreferredSize(new java.awt.Dimension(80, 20));
    p.add(textcomissaoColetador, c);
    c.gridx = 4;
    buttonOKColetador.setPreferredSize(new java.awt.Dimension(40, 20));
    p.add(buttonOKColetador, c);
    c.gridx = 2;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // In these rows only the description label has weightx 1 and horizontal fill, so it alone
    // grows with the panel. The other cells keep their fixed preferred sizes.
    labelDescricaoColetador.setPreferredSize(new java.awt.Dimension(100, 20));
    p.add(labelDescricaoColetador, c);
    //tabela
    c.gridx = 0;
    c.gridy = 2;
    c.weighty = 1.0;
    // Spans columns 0 to 4, the full width of the edit row.
    c.gridwidth = 5;
    c.fill = GridBagConstraints.BOTH;
    JScrollPane scroll = new JScrollPane(tableColetador);
    // Small preferred height; weighty 1 lets the table take the remaining height.
    scroll.setPreferredSize(new java.awt.Dimension(100, 40));
    p.add(scroll, c);
    return p;
  } //fim getPanelColetadorAlimentos

  /** Cria o painel Adicional Alimento
   */
  private JPanel getPanelAdicionalAlimentos(){
    final Insets i = new Insets(0, 1, 0, 1), iLeft = new Insets(0, 0, 0, 1), iRight = new Insets(0, 1, 0, 0);
    JPanel panelAdicionalAlimento = new JPanel(new GridBagLayout());
    panelAdicionalAlimento.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(txtCodConvenio.isEnabled()) txtCodConvenio.grabFocus();
      }
    });
    panelAdicionalAlimento.setBorder(ScreenUtil.criarBordaVazia());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = i;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 0;
    // Row 0 stays empty. GridBagLayout gives an empty row no height, so the form still starts at
    // the top.
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    panelAdicionalAlimento.add(labelConvenio, c);
    c.gridx++;
    // With iRight on the field and iLeft on the button, no gap is left between the code field and
    // the search button.
    c.insets = iRight;
    panelAdicionalAlimento.add(txtCodConvenio, c);
    c.gridx++;
    c.insets = iLeft;
    panelAdicionalAlimento.add(bBuscaConvenio, c);
    c.gridx++;
    c.insets = i;
    c.gridwidth = 4;
    panelAdicionalAlimento.add(lblDescConvenio, c);
    //trecho para Aba de cadastro de paciente
    c.gridx = 1;
    c.gridy++;
    c.insets = iRight;
    c.gridwidth = 3;
    panelAdicionalAlimento.add(checkBloqueado, c);
    c.gridx = 1;
    c.gridy++;
    c.insets = iRight;
    c.gridwidth = 3;
    panelAdicionalAlimento.add(checkBloqueadoWeb, c);
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 4;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    // Filler with both weights at 1 keeps the code row and check boxes at the top of the tab.
    panelAdicionalAlimento.add(new JPanel(), c);
    return panelAdicionalAlimento;
  }

  /** Cria o painel Observações para Coleta
   */
  private JPanel getPainelObsColeta(){
    // Each call adds another listener and another scroll pane to this field panel, so it must be
    // built only once.
    panelObsColeta.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(txtObsColeta.isEnabled()) ScreenUtil.requisitarFoco(txtObsColeta);
      }
    });
    final Insets i = new Insets(0, 1, 0, 1);
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = i;
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    txtObsColeta.setEditable(true);
    panelObsColeta.add(new JScrollPane(txtObsColeta), c);
    return panelObsColeta;
  }

  /** Cria o painel Medicamentos
   */
  private JPanel getPanelMedicamento(){
    final Insets i = new Insets(0, 1, 0, 1), iLeft = new Insets(0, 0, 0, 1), iRight = new Insets(0, 1, 0, 0);
    // Adds to the field panel, so every call would repeat the listener and the whole layout; build
    // it once.
    panelMedicamento.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(txtCodMedicamento.isEnabled()) txtCodMedicamento.grabFocus();
      }
    });
    panelMedicamento.setBorder(ScreenUtil.criarBordaVazia());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = i;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    panelMedicamento.add(labelMedicamento, c);
    c.gridx++;
    c.insets = iRight;
    panelMedicamento.add(txtCodMedicamento, c);
    c.gridx++;
    c.insets = iLeft;
    panelMedicamento.add(bBuscaMedicamento, c);
    c.gridx++;
    c.insets = i;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelMedicamento.add(txtDescMedicamento, c);
    c.gridx++;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    panelMedicamento.add(labelDosagem, c);
    c.gridx++;
    panelMedicamento.add(txtDosagem, c);
    c.gridx++;
    panelMedicamento.add(bOKMedicamento, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 7;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    panelMedicamento.add(scrollMedicamento, c);
    return panelMedicamento;
  }

  private JPanel getPanelHistorico(){
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    panel.setBorder(BorderFactory.createTitledBorder(""));
    //ExamesRealizados
    c.gridx = 0;
    c.gridy = 0;
    // Labels get a 3 pixel left gap and buttons a 10 pixel gap, with 5 pixels above each row.
    c.insets = new Insets(5, 3, 0, 0);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    panel.add(new JLabel("Exames realizados:"), c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    panel.add(bVisualizarExamesRealizados, c);
    //envio Email/SMS
    c.gridx = 0;
    c.gridy++;
    c.insets = new Insets(5, 3, 0, 0);
    panel.add(new JLabel("Envio de (Email/SMS):"), c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    panel.add(bVisualizarEnvioEmailSMS, c);
    //Registro Contato
    c.gridx = 0;
    c.gridy++;
    c.insets = new Insets(5, 3, 0, 0);
    panel.add(new JLabel("Registro de contato:"), c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    panel.add(bVisualizarRegistroContato, c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    // The button only shows when Acesso grants that key. When hidden it takes no cell width, and
    // the rows below keep their places because each one sets gridx explicitly.
    bRegistrarContato.setVisible(Acesso.getAcesso(ACESSO_REGISTRAR_CONTATO));
    panel.add(bRegistrarContato, c);
    //Termo Consentimento
    c.gridx = 0;
    c.gridy++;
    c.insets = new Insets(5, 3, 0, 0);
    panel.add(new JLabel("Termo consentimento:"), c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    panel.add(bVisualizarTermoConsentimento, c);
    //preenche
    c.gridy++;
    c.gridx = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = 8;
    c.fill = GridBagConstraints.BOTH;
    panel.add(new JLabel(), c);
    // A later call replaces the centre of panelHistorico with a new panel.
    panelHistorico.add(panel, BorderLayout.CENTER);
    return panelHistorico;
  }

  private String getFiliais(String codFilial){
    // Returns the branch code alone when the copy-patient parameter is empty; otherwise it appends
    // the value read from that parameter under the key "filiais". With codFilial "01" and that
    // value "02,03" the result is "01,02,03". Nothing here removes a code that appears twice.
    String filiais = Funcoes.textoVazio(ParametrosGerais.getCopiaPaciente()) ? codFilial : (codFilial + "," + StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais"));
    return filiais;
  }
}
