/*
 * Modal Swing dialog that edits one web-service configuration for a health-plan operator and
 * converts it to and from an XML string. The constructor builds a GridBag form whose rows depend
 * on the TipoConfigurarElegibilidade passed in. The operator combo then decides which rows are
 * visible and how tall the dialog is, through visualizarToken and visualizarCaminhoSolicitacao.
 * The expected order of calls is: the caller loads values with setXML, shows the dialog, which
 * blocks because it is modal, checks isOK once Salvar hides it, and reads the result with getXML.
 * The filial/operator relationship list is shared by the "..." picker button, the description
 * label and the FILIAL_PRESTADOR block of the XML.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class ConfigurarElegibilidade extends JDialog implements ActionListener {

  /**
   * These constants are XML tag names that getXML writes and setXML reads back by the same name.
   * Changing one of these strings leaves that field unreadable in configurations saved before the
   * change.
   */
  public static final String CPF_EXECUTANTE = "cpfExecutante";
  public static final String CBOS_EXECUTANTE = "cbosExecutante";
  public static final String FILIAL_PRESTADOR = "filialPrestador";
  public static final String CONSELHO_PROFISSIONAL_EXECUTANTE = "conselhoProfissionalExecutante";
  public static final String NUMERO_CONSELHO_PROFISSIONAL_EXECUTANTE = "numeroConselhoProfissionalExecutante";
  public static final String UF_EXECUTANTE = "ufExecutante";
  public static final String ENVIAR = "enviar";
  public static final String CONFIGURACAO_ELEGIBILIDADE = "configuracaoElegibilidade";
  public static final String CONFIGURACAO_PROCEDIMENTO = "configuracaoProcedimento";
  public static final String CONFIGURACAO_AUTORIZACAO_PROCEDIMENTO = "configuracaoAutorizacao";
  public static final String CHAVE = "chave";
  public static final String CAMINHO_WEB_SERVICE = "caminhoWebService";
  public static final String CAMINHO_WEB_SERVICE_SOLICITACAO = "caminhoWebServiceSolicitacao";
  public static final String MSG_VALIDAR = "mensagemValidar";
  public static final String MSG_RECUSAR = "mensagemRecusar";
  public static final String SEQUENCIAL_TRANSACAO = "sequencialTransacao";
  public static final String CNPJ_PRESTADOR = "cnpjPrestador";
  public static final String CODIGO_PRESTADOR = "codigoPrestador";
  public static final String CONVENIO_REGISTRO_ANS = "registroANS";
  public static final String OPERADORA = "operadora";
  public static final String LOGIN = "login";
  public static final String SENHA = "senha";
  public static final String TOKEN = "token";
  public static final String TAG_TOKEN = "api_token=";
  public static final String TAG_CODIGO_SOLICITACAO = "&codigo_solicitacao=";
  public static final String USUARIO_CARTAO = "&usuario_cartao=";
  public static final String NUMERO_GUIA = "&numero_guia=";
  /**
   * getXML and setXML use this value as the tag name for the checkbox state, so its text is the
   * element name in the stored XML.
   */
  public static final String NAO_ATUALIZA_GUIA = "true";

  /**
   * Each text field holds the value of one tag. getXML writes it only under the type or operator
   * condition that also shows its row.
   */
  private TTextField textCamimnhoWebService = new TTextField(150, TTextField.TEXTO);
  private TTextField textMensagemValidar = new TTextField(150, TTextField.TEXTO);
  private TTextField textMensagemResucar = new TTextField(150, TTextField.TEXTO);
  /**
   * Integer field that the constructor makes read-only. Its value comes only from setXML, which
   * puts "0" in it when the stored value is missing or empty.
   */
  private TTextField textSequencialTransacao = new TTextField(4, TTextField.INTEIRO);
  private TTextField textCodigoPrestador = new TTextField(18, TTextField.TEXTO);
  private TTextField textRegistroANS = new TTextField(7, TTextField.INTEIRO);
  private TTextField textLogin = new TTextField(50, TTextField.TEXTO);
  private TTextField textSenha = new TTextField(50, TTextField.TEXTO);
  private TTextField textChave = new TTextField(50, TTextField.INTEIRO);
  private TTextField textCaminhoWebServiceSolicitacao = new TTextField(150, TTextField.TEXTO);
  private TTextField textCBOSExecutante = new TTextField(150, TTextField.TEXTO);
  private TTextField textCPFExecutante = new TTextField(150, TTextField.TEXTO);

  private JLabel registroANS = new JLabel("Registro ANS:");
  private JLabel labelSequencialTransacao = new JLabel("Seq. Transação:");
  private JLabel labelCaminhoWebServiceSolicitacao = new JLabel("Caminho webservice solicitação:");
  private JLabel labelCaminhoWebService = new JLabel("Caminho webservice:");
  private JLabel labelMensagemValidar = new JLabel("Msg. Validar:");
  private JLabel labelMensagemRecusar = new JLabel("Msg. Recusar:");
  private JLabel labelCodigoPrestador = new JLabel("Código Prestador:");
  private JLabel labelLogin = new JLabel("Login:");
  private JLabel labelSenha = new JLabel("Senha:");
  private JLabel labelToken = new JLabel("Token:");
  private JLabel labelChave = new JLabel("Chave:");
  private JLabel labelCPFExecutante = new JLabel("CPF Executante:");
  private JLabel labelCBOSExecutante = new JLabel("CBOS Executante:");
  /**
   * Shown only for the Joacaba operator when the type is neither a procedimento nor an
   * elegibilidade type (see visualizarToken).
   */
  private TTextField textToken = new TTextField(500, TTextField.TEXTO);
  private JLabel labelConselhoProfissional = new JLabel("Conselho profissional:");
  private TTextField textConselhoProfissional = new TTextField(150, TTextField.TEXTO);
  private JLabel labelNumeroConselhoProfissional = new JLabel("Núm. Conselho profissional:");
  private TTextField textNumeroConselhoProfissional = new TTextField(150, TTextField.TEXTO);
  private JLabel labelUF = new JLabel("UF:");
  private TTextField textUF = new TTextField(150, TTextField.TEXTO);
  private JLabel labelCodigoOperadora = new JLabel("Cód. na Operadora:");

  /**
   * Shows the text built by carregaDescricaoLabelOperadora. It is refreshed after the picker
   * returns OK and after setXML loads relationships.
   */
  private JLabel labelDescricaoOperadora = new JLabel("");
  /**
   * The listener that opens the filial picker is attached only in the constructor's non-token
   * branch, because only that branch adds this button to the form.
   */
  private JButton buttonCodigoUnidade = new JButton("...");
  /**
   * actionPerformed recognises this button by identity. Any other source, including Cancelar, only
   * hides the dialog.
   */
  private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
  private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

  /**
   * Added to the form only for procedimento types. The combo listener enables it according to the
   * selected operator's naoAtualizaGuia.
   */
  private JCheckBox checkBoxNaoAtualizarGuia = new JCheckBox();
  public static final String TIPO_PESSOA_JURIDICA = "J";

  private JLabel labelOperadora = new JLabel("Operadora:");
  /**
   * Filled with every Operadoras value. The selected item drives row visibility, the dialog
   * height, the required fields and which tags getXML writes.
   */
  JComboBox<Operadoras> comboOperadora = new SteppedComboBox(Operadoras.values());
  /**
   * The picker replaces this whole list when it returns OK. setXML appends each parsed entry to
   * whatever the list already holds.
   */
  private List<FilialOperadoraRelacionamentoDTO> relacionamentoFilialOperadora = new ArrayList<>();
  /**
   * Reset to false at the start of every actionPerformed call. It becomes true only when Salvar
   * passes all checks.
   */
  private boolean ok = false;
  private TipoConfigurarElegibilidade tipoConfiguracao;

  public ConfigurarElegibilidade(Window owner, TipoConfigurarElegibilidade tipo) {
    super(owner, tipo.getDescricao());
    tipoConfiguracao = tipo;

    // tipoConfiguracao has to be assigned first, because getSizeTela reads it. At this point the
    // combo still shows its initial item, so this height is provisional until the visualizar calls
    // below resize the dialog.
    setSize(new Dimension(550, getSizeTela()));
    setResizable(false);
    setLocationRelativeTo(owner);
    // Because the dialog is modal, the caller's setVisible(true) blocks until actionPerformed
    // hides the dialog, and isOK is read after that.
    setModal(true);
    JPanel panelCentro = new JPanel(new GridBagLayout());
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panelCentro.setBorder(new TitledBorder("Configuração"));
    panelBotoes.add(buttonSalvar);
    panelBotoes.add(buttonCancelar);

    setLayout(new BorderLayout());
    add(panelCentro, BorderLayout.CENTER);
    add(panelBotoes, BorderLayout.SOUTH);

    // One GridBagConstraints object is reused for every row, and its values carry over between
    // rows. Each row puts a label in column 0 with no fill and weight 0, then a field in column 1
    // with horizontal fill and weight 1, and gridy moves down by one per row. A new row must set
    // fill, gridx and weightx again or it inherits the previous field's settings.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridheight = 1;
    c.fill = GridBagConstraints.NONE;
    c.weighty = 0.0;
    c.weightx = 0.0;
    c.gridwidth = 1;
    c.insets = new Insets(0, 2, 2, 0);

    panelCentro.add(labelCaminhoWebService, c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 1;
    c.weightx = 1.0;
    panelCentro.add(textCamimnhoWebService, c);

    // The token-senha type leaves out the message, sequence, ANS and prestador rows. getXML and
    // the Salvar checks skip the same fields under the same condition.
    if (!tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA)) {
      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.weightx = 0.0;
      panelCentro.add(labelMensagemValidar, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;

      panelCentro.add(textMensagemValidar, c);
      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.weightx = 0.0;
      panelCentro.add(labelMensagemRecusar, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;

      textMensagemResucar.setPreferredSize(new Dimension(350, 20));
      panelCentro.add(textMensagemResucar, c);
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.weightx = 0.0;
      c.gridy++;
      panelCentro.add(labelSequencialTransacao, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;

      textSequencialTransacao.setPreferredSize(new Dimension(350, 20));
      panelCentro.add(textSequencialTransacao, c);
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.weightx = 0.0;
      c.gridy++;
      panelCentro.add(registroANS, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;

      textRegistroANS.setPreferredSize(new Dimension(350, 20));
      panelCentro.add(textRegistroANS, c);
      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.weightx = 0.0;
      panelCentro.add(labelCodigoPrestador, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      textCodigoPrestador.setPreferredSize(new Dimension(350, 20));
      panelCentro.add(textCodigoPrestador, c);
    }

    // The operator, login and senha rows are added for every type.
    c.fill = GridBagConstraints.NONE;
    c.gridy++;
    c.gridx = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    panelCentro.add(labelOperadora, c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx++;
    c.weightx = 1.0;
    comboOperadora.setPreferredSize(new Dimension(20, 20));
    comboOperadora.setMinimumSize(new Dimension(20, 20));
    panelCentro.add(comboOperadora, c);

    c.fill = GridBagConstraints.NONE;
    c.gridy++;
    c.gridx = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    panelCentro.add(labelLogin, c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx++;
    c.weightx = 1.0;
    textCodigoPrestador.setPreferredSize(new Dimension(350, 20));
    panelCentro.add(textLogin, c);
    c.fill = GridBagConstraints.NONE;
    c.gridy++;
    c.gridx = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    panelCentro.add(labelSenha, c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx++;
    c.weightx = 1.0;
    c.weightx = 1.0;
    c.weighty = 0.0;
    textSenha.setPreferredSize(new Dimension(350, 20));
    panelCentro.add(textSenha, c);

    // The token-senha type gets only the Chave row. Every other type gets the token, solicitação
    // path, executor and filial rows, which are always added here and later hidden or shown by the
    // visualizar methods.
    if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA)) {
      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      panelCentro.add(labelChave, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      textChave.setPreferredSize(new Dimension(350, 20));
      panelCentro.add(textChave, c);
    } else {
      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.gridx = 0;
      c.weightx = 0.0;
      panelCentro.add(labelToken, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      textToken.setPreferredSize(new Dimension(350, 20));
      panelCentro.add(textToken, c);
      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      panelCentro.add(labelCaminhoWebServiceSolicitacao, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      textSenha.setPreferredSize(new Dimension(350, 20));
      panelCentro.add(textCaminhoWebServiceSolicitacao, c);

      // The CPF row exists only for TIPO_CONFIRMAR_PROCEDIMENTO, which matches the only case in
      // which getXML writes CPF_EXECUTANTE.
      if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_CONFIRMAR_PROCEDIMENTO)) {
        c.fill = GridBagConstraints.NONE;
        c.gridy++;
        c.gridx = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        panelCentro.add(labelCPFExecutante, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx++;
        c.weightx = 1.0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        textSenha.setPreferredSize(new Dimension(350, 20));
        panelCentro.add(textCPFExecutante, c);
      }

      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      panelCentro.add(labelCBOSExecutante, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      panelCentro.add(textCBOSExecutante, c);

      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      panelCentro.add(labelConselhoProfissional, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      panelCentro.add(textConselhoProfissional, c);

      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      panelCentro.add(labelNumeroConselhoProfissional, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      panelCentro.add(textNumeroConselhoProfissional, c);

      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      panelCentro.add(labelUF, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      textSenha.setPreferredSize(new Dimension(350, 20));
      panelCentro.add(textUF, c);

      c.fill = GridBagConstraints.NONE;
      c.gridy++;
      c.gridx = 0;
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      panelCentro.add(labelCodigoOperadora, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx++;
      c.weightx = 1.0;
      c.weightx = 1.0;
      c.weighty = 0.0;
      textSenha.setPreferredSize(new Dimension(350, 20));
      // The cell holds a panel with the relationship label and the "..." button, so both share
      // column 1.
      panelCentro.add(montaPanelRelacionamentoOperadora(), c);

      // The picker opens with the current list. Only when it returns OK are the list and the label
      // replaced, so cancelling the picker keeps the earlier relationships. A null instance makes
      // the click do nothing.
      buttonCodigoUnidade.addActionListener(action -> {
        FilialOperadora filialExecutante = FilialOperadora.novaInstancia(Laboratorio.getInstancia());
        if (filialExecutante != null) {
          filialExecutante.setConveniosApoiado(relacionamentoFilialOperadora);
          filialExecutante.setVisible(true);
          if (filialExecutante.getOK()) {
            this.relacionamentoFilialOperadora = filialExecutante.getFilialOperadora();
            labelDescricaoOperadora.setText(carregaDescricaoLabelOperadora());
          }
        }
      });
    }

    // The checkbox row spans both columns. gridwidth is never reset afterwards, because this is
    // the last row added.
    if (tipoConfiguracao.isProcedimento()) {
      checkBoxNaoAtualizarGuia.setText("Não atualizar número de guia dos exames");
      c.gridy++;
      c.gridx = 0;
      c.gridwidth = 2;
      panelCentro.add(checkBoxNaoAtualizarGuia, c);
    }

    // Sets the first visibility and size for the initial combo item. visualizarCaminhoSolicitacao
    // runs second, so its setSize decides the final height.
    visualizarToken();
    visualizarCaminhoSolicitacao();

    textSequencialTransacao.setEditable(false);

    buttonCancelar.addActionListener(this);
    buttonCancelar.addActionListener(this);
    // Changing the operator re-runs both visibility passes and sets the checkbox enabled state
    // from that operator's naoAtualizaGuia flag.
    comboOperadora.addActionListener(event -> {
      visualizarToken();
      visualizarCaminhoSolicitacao();
      checkBoxNaoAtualizarGuia.setEnabled(((Operadoras) comboOperadora.getSelectedItem()).naoAtualizaGuia());
    });
  }

  /**
   * Builds the label-plus-button cell. The label fills and stretches (BOTH, weight 1) with a
   * 1-pixel right gap. The button stays fixed at 40x20 because its preferred, minimum and maximum
   * sizes are all the same. The TitledBorder with an empty title draws a frame around the
   * description text.
   */
  private JPanel montaPanelRelacionamentoOperadora() {
    JPanel panelRelacOperadora = new JPanel(new GridBagLayout());
    GridBagConstraints innerGbc = new GridBagConstraints();
    innerGbc.gridx = 0;
    innerGbc.gridy = 0;
    innerGbc.fill = GridBagConstraints.BOTH;
    innerGbc.weightx = 1;
    innerGbc.weighty = 1;
    innerGbc.insets = new Insets(0, 0, 0, 1);
    textSenha.setPreferredSize(new Dimension(315, 20));
    labelDescricaoOperadora.setBorder(new TitledBorder(""));
    panelRelacOperadora.add(labelDescricaoOperadora, innerGbc);

    innerGbc.gridx = 1;
    innerGbc.gridy = 0;
    innerGbc.fill = GridBagConstraints.NONE;
    innerGbc.weightx = 0;
    innerGbc.weighty = 0;
    innerGbc.insets = new Insets(0, 0, 0, 0);
    buttonCodigoUnidade.setPreferredSize(new Dimension(40, 20));
    buttonCodigoUnidade.setMinimumSize(new Dimension(40, 20));
    buttonCodigoUnidade.setMaximumSize(new Dimension(40, 20));
    panelRelacOperadora.add(buttonCodigoUnidade, innerGbc);
    return panelRelacOperadora;
  }

  /**
   * The checks run in order and the first match wins. Example: TIPO_CONFIRMAR_PROCEDIMENTO gives
   * 370 whatever the operator. The Joacaba operator with a non-elegibilidade type, or any
   * procedimento type, gives 350. The token-senha type gives 300 only if the earlier branches did
   * not match, and everything else gives 340.
   */
  private int getSizeTela() {
    if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_CONFIRMAR_PROCEDIMENTO)) {
      return 370;
    } else if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITAR_PROCEDIMENTOS)) {
      return 380;
    } else if ((comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) && !tipoConfiguracao.isElegibilidade()) || tipoConfiguracao.isProcedimento()) {
      return 350;
    } else if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA)) {
      return 300;
    } else {
      return 340;
    }
  }

  /**
   * Wraps every tag in an element named by the type's codigo. If XMLStringBuilder throws, the
   * error is shown and "" is returned, so the caller never receives a partly built document.
   */
  public String getXML() {
    XMLStringBuilder xml = new XMLStringBuilder();
    try {
      xml.abrir(tipoConfiguracao.getCodigo());
      xml.escrever(CAMINHO_WEB_SERVICE, textCamimnhoWebService.getText());

      if (!tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA)) {
        xml.escrever(MSG_VALIDAR, textMensagemValidar.getText());
        xml.escrever(MSG_RECUSAR, textMensagemResucar.getText());
        xml.escrever(SEQUENCIAL_TRANSACAO, textSequencialTransacao.getText());
        xml.escrever(CODIGO_PRESTADOR, textCodigoPrestador.getText());
        xml.escrever(CONVENIO_REGISTRO_ANS, textRegistroANS.getText());
      }

      // The operator is stored as its numeric codigo. setXML finds it again by comparing that
      // number with each combo item.
      xml.escrever(OPERADORA, String.valueOf(((Operadoras) comboOperadora.getSelectedItem()).getCodigo()));
      xml.escrever(LOGIN, textLogin.getText());
      xml.escrever(SENHA, textSenha.getText());

      if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA)) {
        xml.escrever(CHAVE, textChave.getText());
      }

      if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_CONFIRMAR_PROCEDIMENTO)) {
        xml.escrever(CPF_EXECUTANTE, textCPFExecutante.getText());
      }
      // The four executor tags are written for the Baixa Mogiana operator with any type, or for
      // TIPO_CONFIRMAR_PROCEDIMENTO with any operator. CBOS, conselho, número and UF therefore
      // always appear together.
      if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA) || tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_CONFIRMAR_PROCEDIMENTO)) {
        xml.escrever(CBOS_EXECUTANTE, textCBOSExecutante.getText());
      }
      if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA) || tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_CONFIRMAR_PROCEDIMENTO)) {
        xml.escrever(CONSELHO_PROFISSIONAL_EXECUTANTE, textConselhoProfissional.getText());
      }
      if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA) || tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_CONFIRMAR_PROCEDIMENTO)) {
        xml.escrever(NUMERO_CONSELHO_PROFISSIONAL_EXECUTANTE, textNumeroConselhoProfissional.getText());
      }
      if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA) || tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_CONFIRMAR_PROCEDIMENTO)) {
        xml.escrever(UF_EXECUTANTE, textUF.getText());
      }
      // Token and solicitação path are written for the Joacaba operator whatever the type,
      // including types for which visualizarToken hides those rows.
      if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA)) {
        xml.escrever(TOKEN, textToken.getText());
        xml.escrever(CAMINHO_WEB_SERVICE_SOLICITACAO, textCaminhoWebServiceSolicitacao.getText());
      }
      // Only the Itapeva and Ituverava operators store the checkbox, as "true" or "false". setXML
      // restores it under the same operator condition.
      if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_ITAPEVA) || comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_ITUVERAVA)) {
        xml.escrever(NAO_ATUALIZA_GUIA, String.valueOf(checkBoxNaoAtualizarGuia.isSelected()));
      }
      // Always written. An empty relationship list produces an empty element body.
      xml.escrever(FILIAL_PRESTADOR, getFilialOperadoraRelacionamento());

      xml.fechar(tipoConfiguracao.getCodigo());
    } catch (XMLStringBuilderException e) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar o xml de configuração." + e.getMessage(), e.getStackTrace());
      return "";
    }
    return xml.getXML();
  }

  /**
   * An empty input only sets the sequence to "0" and returns, leaving every other field and the
   * combo as they are. Otherwise the tags that do not depend on the operator are read first,
   * whatever the type. The operator is then selected before the Itapeva/Ituverava and Joacaba
   * checks below, because those checks read the combo.
   */
  public void setXML(String xml) {
    if (Funcoes.textoVazio(xml)) {
      textSequencialTransacao.setText("0");
      return;
    }

    String valor = StringUtil.getValor(xml, CAMINHO_WEB_SERVICE);
    textCamimnhoWebService.setText(valor);
    valor = StringUtil.getValor(xml, MSG_VALIDAR);
    textMensagemValidar.setText(valor);
    valor = StringUtil.getValor(xml, MSG_RECUSAR);
    textMensagemResucar.setText(valor);
    valor = StringUtil.getValor(xml, SEQUENCIAL_TRANSACAO);
    // A missing or empty sequence is shown as "0". For example, a stored empty sequencialTransacao
    // appears as 0 in the read-only field.
    valor = (Funcoes.textoVazio(valor) ? "0" : valor);
    this.textSequencialTransacao.setText(valor);
    valor = StringUtil.getValor(xml, CODIGO_PRESTADOR);
    this.textCodigoPrestador.setText(valor);
    valor = StringUtil.getValor(xml, CONVENIO_REGISTRO_ANS);
    this.textRegistroANS.setText(valor);
    valor = StringUtil.getValor(xml, CBOS_EXECUTANTE);
    this.textCBOSExecutante.setText(valor);
    valor = StringUtil.getValor(xml, CONSELHO_PROFISSIONAL_EXECUTANTE);
    this.textConselhoProfissional.setText(valor);
    valor = StringUtil.getValor(xml, NUMERO_CONSELHO_PROFISSIONAL_EXECUTANTE);
    this.textNumeroConselhoProfissional.setText(valor);
    valor = StringUtil.getValor(xml, UF_EXECUTANTE);
    this.textUF.setText(valor);
    valor = StringUtil.getValor(xml, CPF_EXECUTANTE);
    this.textCPFExecutante.setText(valor);
    valor = StringUtil.getValor(xml, CHAVE);
    this.textChave.setText(valor);

    String codigoOperadora = StringUtil.getValor(xml, OPERADORA);

    // A non-numeric operator code makes Integer.parseInt throw NumberFormatException out of
    // setXML. A code that matches no item leaves the current selection unchanged.
    if (!Funcoes.textoVazio(codigoOperadora)) {
      for (int i = 0; i < this.comboOperadora.getItemCount(); i++) {
        Operadoras operadora = this.comboOperadora.getItemAt(i);

        if (operadora.getCodigo() == Integer.parseInt(codigoOperadora)) {
          this.comboOperadora.setSelectedIndex(i);
          // Refreshes row visibility and dialog height for the operator just loaded.
          visualizarToken();
          visualizarCaminhoSolicitacao();
          break;
        }
      }
    }
    valor = StringUtil.getValor(xml, LOGIN);
    this.textLogin.setText(valor);
    valor = StringUtil.getValor(xml, SENHA);
    this.textSenha.setText(valor);
    if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_ITAPEVA) || comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_ITUVERAVA)) {
      valor = StringUtil.getValor(xml, NAO_ATUALIZA_GUIA);
      // Boolean.valueOf gives true only for "true", ignoring case. A missing tag or any other text
      // unticks the checkbox.
      this.checkBoxNaoAtualizarGuia.setSelected(Boolean.valueOf(StringUtil.getValor(xml, NAO_ATUALIZA_GUIA)));
    }
    if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA)) {
      valor = StringUtil.getValor(xml, TOKEN);
      this.textToken.setText(valor);
      valor = StringUtil.getValor(xml, CAMINHO_WEB_SERVICE_SOLICITACAO);
      this.textCaminhoWebServiceSolicitacao.setText(valor);
    }

    // Each relacionamento entry is parsed into a DTO and appended to the list, and the label is
    // then rebuilt from the whole list.
    String codigoFilialPrestador = StringUtil.getValor(xml, FILIAL_PRESTADOR);
    if (!Funcoes.textoVazio(codigoFilialPrestador)) {
      List<String> valoresXml = StringUtil.getListValores(codigoFilialPrestador, "relacionamento", true);
      for (String xmlOpreradora : valoresXml) {
        relacionamentoFilialOperadora.add(new FilialOperadoraRelacionamentoDTO().xmlParaObjeto(xmlOpreradora));
      }
      this.labelDescricaoOperadora.setText(carregaDescricaoLabelOperadora());
    }
    controlaCampos();
  }

  /**
   * Resizes the dialog, then sets visibility. The checkbox becomes visible for the Joacaba
   * operator or for procedimento types, but it has a row only for procedimento types. The token
   * row shows only for the Joacaba operator when the type is neither procedimento nor
   * elegibilidade.
   */
  private void visualizarToken() {
    setSize(new Dimension(550, getSizeTela()));
    setResizable(false);
    checkBoxNaoAtualizarGuia.setVisible(comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) || tipoConfiguracao.isProcedimento());

    textToken.setVisible(comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) && !tipoConfiguracao.isProcedimento() && !tipoConfiguracao.isElegibilidade());
    labelToken.setVisible(comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) && !tipoConfiguracao.isProcedimento() && !tipoConfiguracao.isElegibilidade());
  }

  /**
   * The solicitação path uses the same visibility rule as the token. isExibirBaixaMogiana is true
   * for the Baixa Mogiana operator with an elegibilidade, procedimento, autorizacao or
   * cancelamento type. CBOS is also shown for confirmarProcedimentos with any operator. Conselho,
   * número and UF need Baixa Mogiana and a procedimento type. The filial picker row follows
   * isExibirBaixaMogiana alone.
   */
  private void visualizarCaminhoSolicitacao() {
    setSize(new Dimension(550, getSizeVisualizarCaminhoSolicitacao()));
    setResizable(false);
    labelCaminhoWebServiceSolicitacao.setVisible(comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) && !tipoConfiguracao.isProcedimento() && !tipoConfiguracao.isElegibilidade());
    textCaminhoWebServiceSolicitacao.setVisible(comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) && !tipoConfiguracao.isProcedimento() && !tipoConfiguracao.isElegibilidade());
    textCaminhoWebServiceSolicitacao.setVisible(comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) && !tipoConfiguracao.isProcedimento() && !tipoConfiguracao.isElegibilidade());
    boolean isExibirBaixaMogiana = comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA) && (tipoConfiguracao.isElegibilidade() || tipoConfiguracao.isProcedimento()
            || tipoConfiguracao.isAutorizacao() || tipoConfiguracao.isCancelamento());
    labelCBOSExecutante.setVisible((isExibirBaixaMogiana && tipoConfiguracao.isProcedimento()) || tipoConfiguracao.isConfirmarProcedimentos());
    textCBOSExecutante.setVisible((isExibirBaixaMogiana && tipoConfiguracao.isProcedimento()) || tipoConfiguracao.isConfirmarProcedimentos());
    labelConselhoProfissional.setVisible(isExibirBaixaMogiana && tipoConfiguracao.isProcedimento());
    textConselhoProfissional.setVisible(isExibirBaixaMogiana && tipoConfiguracao.isProcedimento());
    labelNumeroConselhoProfissional.setVisible(isExibirBaixaMogiana && tipoConfiguracao.isProcedimento());
    textNumeroConselhoProfissional.setVisible(isExibirBaixaMogiana && tipoConfiguracao.isProcedimento());
    labelUF.setVisible(isExibirBaixaMogiana && tipoConfiguracao.isProcedimento());
    textUF.setVisible(isExibirBaixaMogiana && tipoConfiguracao.isProcedimento());
    labelCodigoOperadora.setVisible(isExibirBaixaMogiana);
    labelDescricaoOperadora.setVisible(isExibirBaixaMogiana);
    buttonCodigoUnidade.setVisible(isExibirBaixaMogiana);
  }

  /**
   * The Baixa Mogiana operator is sized first: elegibilidade or autorizacao gives 360, and
   * procedimento gives 470 to fit the four extra executor rows. Its other types fall through to
   * the general chain. That chain gives TIPO_CONFIRMAR_PROCEDIMENTO 370, Joacaba with a
   * non-elegibilidade type or any procedimento type 395, token-senha 250, IPSM with a
   * non-procedimento type 380, and anything else 330.
   */
  private int getSizeVisualizarCaminhoSolicitacao() {
    if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA)) {
      if (tipoConfiguracao.isElegibilidade() || tipoConfiguracao.isAutorizacao()) {
        return 360;
      } else if (tipoConfiguracao.isProcedimento()) {
        return 470;
      }
    } 
    
    if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_CONFIRMAR_PROCEDIMENTO)) {
      return 370;
    } else if ((comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) && !tipoConfiguracao.isElegibilidade()) || tipoConfiguracao.isProcedimento()) {
      return 395;
    } else if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA)) {
      return 250;
    } else if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_IPSM) && !tipoConfiguracao.isProcedimento()) {
      return 380;
    } else {
      return 330;
    }
  }

  private void controlaCampos() {

  }

  /**
   * Clears the common fields and moves the combo back to its first item. Token, chave, CPF, the
   * checkbox and the relationship list are left unchanged.
   */
  private void limparCampos() {
    textCamimnhoWebService.clear();
    textCaminhoWebServiceSolicitacao.clear();
    textMensagemValidar.clear();
    textMensagemResucar.clear();
    textSequencialTransacao.clear();
    textCodigoPrestador.clear();
    textRegistroANS.clear();
    comboOperadora.setSelectedIndex(0);
    textLogin.clear();
    textSenha.clear();
    textCBOSExecutante.clear();
    textConselhoProfissional.clear();
    textNumeroConselhoProfissional.clear();
    textUF.clear();
    controlaCampos();
  }

  /**
   * Read after the modal setVisible(true) returns. It is true only when the last button pressed
   * was Salvar and every check passed.
   */
  public boolean isOK() {
    return this.ok;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // ok becomes true only for Salvar once every check passes. The checks run in order, and the
    // first empty required field gets a warning and focus while the dialog stays open with ok false.
    // Cancel and any other source just hide the dialog.
    ok = false;
    if (e.getSource() == buttonSalvar) {
      if (Funcoes.textoVazio(textCamimnhoWebService)) {
        Funcoes.mensagem(this, "Informe o caminho do webservice.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textCamimnhoWebService);
        return;
      }
      // The message checks are skipped for token-senha, the same type for which the constructor
      // leaves those rows out.
      if (!tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA)) {
        if (Funcoes.textoVazio(textMensagemValidar)) {
          Funcoes.mensagem(this, "Informe a mensagem de validar.", JOptionPane.WARNING_MESSAGE);
          ScreenUtil.requisitarFoco(textMensagemValidar);
          return;
        }
        if (Funcoes.textoVazio(textMensagemResucar)) {
          Funcoes.mensagem(this, "Informe a mensagem de recusar.", JOptionPane.WARNING_MESSAGE);
          ScreenUtil.requisitarFoco(textMensagemResucar);
          return;
        }
      }

      // Login and senha are required only for the Uberaba and IPSM operators. Other operators may
      // save them empty.
      if (verificaOperadoraObrigatorioLoginSenha() && Funcoes.textoVazio(textLogin)) {
        Funcoes.mensagem(this, "Informe o login.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textLogin);
        return;
      }
      if (verificaOperadoraObrigatorioLoginSenha() && Funcoes.textoVazio(textSenha)) {
        Funcoes.mensagem(this, "Informe a senha.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textSenha);
        return;
      }
      // The chave is required only for the token-senha type, the only type that shows the Chave
      // row.
      if (tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA) && Funcoes.textoVazio(textChave.getText())) {
        Funcoes.mensagem(this, "Informe a chave.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textChave);
        return;
      }
      // This repeats the solicitação row's visibility rule and adds the token-senha exclusion, so
      // the path is required only when its row is shown.
      if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_JOACABA) && !tipoConfiguracao.isProcedimento() && !tipoConfiguracao.isElegibilidade()
              && !tipoConfiguracao.equals(TipoConfigurarElegibilidade.TIPO_SOLICITACAO_TOKEN_SENHA) && Funcoes.textoVazio(textCaminhoWebServiceSolicitacao)) {
        Funcoes.mensagem(this, "Informe o caminho do webservice de solicitação.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textCaminhoWebServiceSolicitacao);
        return;
      }
      // For Baixa Mogiana with a procedimento type, all four executor fields must be filled. If
      // any one is empty, a single combined warning is shown.
      if (comboOperadora.getSelectedItem().equals(Operadoras.OPERADORA_UNIMED_BAIXA_MOGIANA) && tipoConfiguracao.isProcedimento() && (Funcoes.textoVazio(textCBOSExecutante.getText()) || Funcoes.textoVazio(textConselhoProfissional.getText())
              || Funcoes.textoVazio(textNumeroConselhoProfissional.getText()) || Funcoes.textoVazio(textUF.getText()))) {
        Funcoes.mensagem(this, "Informe as informações do executante.", JOptionPane.WARNING_MESSAGE);
        ScreenUtil.requisitarFoco(textCaminhoWebServiceSolicitacao);
        return;
      }

      ok = true;
      setVisible(false);
    } else {
      setVisible(false);
    }
  }

  /**
   * Compares the selected operator's codigo with the Uberaba and IPSM codes. The codes are turned
   * into strings first, which gives the same result as an integer comparison.
   */
  private boolean verificaOperadoraObrigatorioLoginSenha() {
    return ((String.valueOf(((Operadoras) comboOperadora.getSelectedItem()).getCodigo())).equalsIgnoreCase(String.valueOf(Operadoras.OPERADORA_UNIMED_UBERABA.getCodigo()))
            || (String.valueOf(((Operadoras) comboOperadora.getSelectedItem()).getCodigo())).equalsIgnoreCase(String.valueOf(Operadoras.OPERADORA_IPSM.getCodigo())));
  }

  /**
   * Builds one "Filial: X, Cod. Operadora: Y; " segment per relationship. For example, two entries
   * (1, 10) and (2, 20) give "Filial: 1, Cod. Operadora: 10; Filial: 2, Cod. Operadora: 20; ". An
   * empty list gives "".
   */
  private String carregaDescricaoLabelOperadora() {
    StringBuilder bui = new StringBuilder();
    for (FilialOperadoraRelacionamentoDTO filialOperadora : relacionamentoFilialOperadora) {
      bui.append("Filial: ").append(filialOperadora.getCodigoFilial()).append(", Cod. Operadora: ").append(filialOperadora.getCodigoOperadora()).append("; ");
    }
    return bui.toString();
  }

  /**
   * Joins each DTO's objetoParaXml output, one per line. setXML reads this block back with
   * StringUtil.getListValores keyed on relacionamento.
   */
  private String getFilialOperadoraRelacionamento() {
    StringBuilder bui = new StringBuilder();
    for (FilialOperadoraRelacionamentoDTO filialOperadoraRelacionamento : relacionamentoFilialOperadora) {
      bui.append(filialOperadoraRelacionamento.objetoParaXml() + "\n");
    }
    return bui.toString();
  }
}
