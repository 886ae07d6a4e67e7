/*
 * Swing form that edits how laboratory equipment interfaces communicate: it picks a protocol,
 * derives a communication type from it, shows the matching option panel (serial port, file
 * exchange, socket, ODBC or none) and assigns branch equipment to the configuration. The
 * constructor fills the combos from BDUtil and the serial port list, reads the stored
 * configurations from the local parameter xml_interfaceamento, loads the protocol through
 * carregaProcolo and then fills the fields with one of the carregaDados methods. Saving runs the
 * other way: a salvarDados method copies the fields into configuracoes, salvarVariaveis turns the
 * protocol option fields into XML, and salvarParametros writes the result back to the local
 * parameters and, per equipment, to the interface table. The fields abf, configuracao, protocolo
 * and configuracoes are shared by all these steps, so carregaProcolo has to run before any method
 * that branches on abf.getTipoComunicacao().
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.interfaces.sysmexuf1000i.InterfaceConfiguracao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.CodString;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Este formulário gerencia a configuração das opções de comunicação para Interfaceamento
 * de equipamentos, que são:
 * Protocolo
 * Porta Serial
 * Velocidade
 * Bits de Dados
 * Bits de Parada
 * Paridade
 * Handshake
 * Equipamentos para comunicar nesta porta
 */
public class ConfigEquipamento extends FrmPadrao implements ActionListener
{
  /**
   * Right-aligned bar along the bottom edge holding Ajuda, Limpar, Novo, Salvar and Fechar, in
   * that order.
   */
  private JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

  /**
   * Left option area whose content is rebuilt by the configPanel methods each time the protocol
   * changes; jbInit fixes its size at 100x200.
   */
  private JPanel panelPorta = ComponenteFactory.novoJPanel(new GridBagLayout(),
          ComponenteFactory.novoTitledEtchedBorder("Opções Porta"));

  /**
   * Titled Opções Protocolo and showing panelOpcoes, so a long list of protocol variables scrolls
   * inside the fixed 300x230 area.
   */
  private JScrollPane scrolOpcoes = new JScrollPane();

  /**
   * Holds one label/field row per protocol variable; montaPanelVariaveis clears and refills it and
   * salvarVariaveis reads its children back, so the order and type of the children here is what
   * gets saved.
   */
  private JPanel panelOpcoes = new JPanel(new BorderLayout());

  private JLabel labelProtocolo = new JLabel("Protocolo");

  /**
   * Filled by loadDisponiveis; the selected ProtocoloInterface decides, through carregaProcolo,
   * which factory and configuration classes are loaded.
   */
  private JComboBox<ProtocoloInterface> comboProtocolo = new JComboBox<>();

  private JLabel labelPorta = new JLabel("Porta");

  /**
   * Stays empty when Variaveis.equip is set, because loadDisponiveis only lists serial ports
   * otherwise; the constructor and salvarDadosPorta check the selected index before using it.
   */
  private JComboBox<String> comboPorta = new JComboBox<>();

  private JLabel labelDescricao = new JLabel("Descrição");

  private TTextField textDescricao = ComponenteFactory.novoTTextField(50, 3);

  private JLabel labelFilial = new JLabel("Filial");

  /**
   * Choosing a branch refills the available-equipment list through carregaEquipamentosFilial.
   */
  private JComboBox<CodString> comboFilial = new JComboBox<>();

  /**
   * EquipamentoFilial entries of the selected branch that are not yet assigned; rebuilt by
   * carregaEquipamentosFilial.
   */
  private DefaultListModel modeloEquipamentos = new DefaultListModel();

  private JList listEquipamentos = ComponenteFactory.novoJList(modeloEquipamentos, null, null, null);

  private JScrollPane scrollEquipamentos = new JScrollPane(listEquipamentos);

  /**
   * Moves the selected available entry into the assigned list.
   */
  private JButton buttonAdicionar = ComponenteFactory.novoJButton(">", 'A', this);

  /**
   * Moves the selected assigned entry back, but only when it belongs to the branch shown on the
   * left.
   */
  private JButton buttonRemover = ComponenteFactory.novoJButton("<", 'R', this);

  /**
   * EquipamentoFilial entries assigned to the configuration being edited; it can hold entries of
   * several branches, because changing the branch only refills the available list.
   */
  private DefaultListModel modeloSelecionados = new DefaultListModel();

  private JList listSelecionados = ComponenteFactory.novoJList(modeloSelecionados, null, null, null);

  private JScrollPane scrollSelecionados = new JScrollPane(listSelecionados);

  private JLabel labelVelocidade = new JLabel("Velocidade");

  /**
   * Items are CodString pairs whose code, not label, is stored and compared; the values are set in
   * loadDisponiveis.
   */
  private JComboBox<CodString> comboVelocidade = new JComboBox<>();

  private JLabel labelDataBits = new JLabel("Bits de Dados");

  private JComboBox<CodString> comboDataBits = new JComboBox<>();

  private JLabel labelStopBits = new JLabel("Bits de Parada");

  private JComboBox<CodString> comboStopBits = new JComboBox<>();

  private JLabel labelParidade = new JLabel("Paridade");

  private JComboBox<CodString> comboParidade = new JComboBox<>();

  private JLabel labelFluxo = new JLabel("Fluxo");

  private JComboBox<CodString> comboFluxo = new JComboBox<>();

  private JButton buttonLoopback = ComponenteFactory.novoJButton("Testar Loopback", 'L', this);

  /**
   * Restores the serial defaults through configuracaoDefault.
   */
  private JButton buttonDefault = ComponenteFactory.novoJButton("Carregar Padrão", 'D', this);

  /**
   * Opens CommunicationTest with the serial settings currently selected.
   */
  private JButton buttonTest = ComponenteFactory.novoJButton("Testar Comunicação", 'T', this);

  private JLabel labelDirExportacao = new JLabel("Dir. Exportação");

  private TTextField textDirExportacao = ComponenteFactory.novoTTextField(300, 3);

  private JButton buttonDirExportacao = ComponenteFactory.novoJButton("...", 'E', this);

  private JLabel labelDirImportacao = new JLabel("Dir. Importação");

  private TTextField textDirImportacao = ComponenteFactory.novoTTextField(300, 3);

  private JButton buttonDirImportacao = ComponenteFactory.novoJButton("...", 'I', this);

  private JLabel labelComandoExportacao = new JLabel("Cmd. Exportação");

  private TTextField textComandoExportacao = ComponenteFactory.novoTTextField(300, 3);

  private JButton buttonComandoExportacao = ComponenteFactory.novoJButton("...", 'P', this);

  private JLabel labelComandoImportacao = new JLabel("Cmd. Importação");

  private TTextField textComandoImportacao = ComponenteFactory.novoTTextField(300, 3);

  private JButton buttonComandoImportacao = ComponenteFactory.novoJButton("...", 'Q', this);

  // ADicionando campo
  private TTextField textDirImportacaoImagem = ComponenteFactory.novoTTextField(
          10000, 3);

  private JLabel labelEnderecoSocket = new JLabel("Endereço");

  private TTextField textEnderecoSocket = ComponenteFactory.novoTTextField(15, 3);

  private JLabel labelPortaSocketOutput = new JLabel("Porta Output");

  private TTextField textPortaSocketOutput = ComponenteFactory.novoTTextField(5, 1);

  private JLabel labelPortaSocketInput = new JLabel("Porta Input");

  private TTextField textPortaSocketInput = ComponenteFactory.novoTTextField(5, 1);

  private JLabel labelPortaSocketInputTriplex = new JLabel("Porta Input Auxiliar");

  private TTextField textPortaSocketInputTriplex = ComponenteFactory.novoTTextField(5, 1);

  private JLabel labelFonteOdbcWorklist = new JLabel("Odbc WorkList");

  private TTextField textFonteOdbcWorklist = ComponenteFactory.novoTTextField(105, 3);

  private JLabel labelFonteOdbcResultados = new JLabel("Odbc Resultados");

  private TTextField textFonteOdbcResultados = ComponenteFactory.novoTTextField(105, 3);

  private JLabel labelVariaveis = new JLabel("Variáveis");

  /**
   * Lists the protocol constants one per line; configPanelArquivo refills it, and only the file
   * layout places it on screen.
   */
  private JTextArea textVariaveis = new JTextArea();

  private JScrollPane scrollVariaveis = new JScrollPane(textVariaveis);

  private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

  private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);

  private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);

  private JButton buttonLimpar = ComponenteFactory.novoJButton("Limpar", 'i', this);

  private JButton buttonApagar = ComponenteFactory.novoJButton("Remover Configuracao", 'R', this);

  private JButton buttonAjuda = ComponenteFactory.novoJButton("Ajuda", 'A', this);

  /**
   * Opens DialogFiltro to choose the requisition filters held in the three filtro arrays below.
   */
  private JButton buttonFiltro = ComponenteFactory.novoJButton("Filtro Requisições", 'l', this);

  /**
   * Filter choices are kept here while editing; the constructor reads them from the first
   * configuration and salvarParametros copies them onto every configuration when saving.
   */
  private String[] filtroColetas;

  private String[] filtroDestinos;

  private String[] filtroSituacoesReq;

  /**
   * Every protocol read by loadDisponiveis, in the order they were added to the combo.
   */
  private transient ArrayList<ProtocoloInterface> protocolos = new ArrayList<>();

  /**
   * In-memory configurations: in serial mode one entry per port, in every other mode the save
   * methods replace it with a single entry. loadParametros and most save methods assign a new
   * list, so a reference taken earlier goes stale.
   */
  private transient ArrayList<ConfiguracaoSerial> configuracoes = new ArrayList<>();

  /**
   * Protocol-specific configuration loaded by reflection in carregaProcolo; it supplies the
   * variable XML, display names and constants, and receives the XML rebuilt by salvarVariaveis.
   */
  private transient InterfaceamentoConfiguracao configuracao;

  /**
   * Protocol selected in comboProtocolo; written by carregaProcolo and stamped on every
   * configuration at save time.
   */
  private transient ProtocoloInterface protocolo;

  /**
   * Factory of the selected protocol; its getTipoComunicacao code chooses the panel, load and save
   * methods, so carregaProcolo must set it before those run.
   */
  private transient AbstractInterfaceamentoFactory abf;

  /**
   * Builds the form and loads the stored configuration. Listeners are added only after the combos
   * are filled, so the addItem calls, which select the first item of an empty combo and fire an
   * action event, cannot start loading before abf exists. Any exception is reported through
   * ErrorLogger and leaves a partly built form.
   */
  public ConfigEquipamento()
  {
    try
    {
      jbInit();
      loadDisponiveis();
      loadParametros();
      comboFilial.addActionListener(this);
      comboProtocolo.addActionListener(this);
      comboPorta.addActionListener(this);
      // The first stored configuration decides the initial protocol.
      if (!configuracoes.isEmpty())
      {
        comboProtocolo.setSelectedItem(configuracoes.get(0).getProtocolo());
      }
      // Fills the available list first so the carregaDados methods below can move stored equipment
      // out of it.
      carregaEquipamentosFilial();

      // Called directly so abf, configuracao and the option panel exist before the branch on
      // getTipoComunicacao below, whether or not the selection above fired the listener.
      carregaProcolo();

      // Only the first configuration's filters are read; salvarParametros writes the same filters
      // to every configuration, so they agree after any save.
      if (!configuracoes.isEmpty())
      {
        filtroColetas = configuracoes.get(0).getFiltroColetas();
        filtroDestinos = configuracoes.get(0).getFiltroDestinos();
        filtroSituacoesReq = configuracoes.get(0).getFiltroSituacoesReq();
      }

      // Codes 2, 3, 4, 8 and 9 share the socket loader, 6 and 7 use the ODBC and manual loaders;
      // any other code loads no stored values into the fields.
      if (abf.getTipoComunicacao() == 0)
      {
        // This needs a selected port. With an empty port list nothing is loaded.
        if (comboPorta.getSelectedIndex() >= 0)
        {
          carregaDadosPorta(comboPorta.getSelectedItem().toString());
        }
      }
      else if (abf.getTipoComunicacao() == 1)
      {
        carregaDadosArquivo();
      }
      else if (abf.getTipoComunicacao() == 2)
      {
        carregaDadosSocket();
      }
      else if (abf.getTipoComunicacao() == 3)
      {
        carregaDadosSocket();
      }
      else if (abf.getTipoComunicacao() == 4)
      {
        carregaDadosSocket();
      }
      else if (abf.getTipoComunicacao() == 8)
      {
        carregaDadosSocket();
      }
      else if (abf.getTipoComunicacao() == 9)
      {
        carregaDadosSocket();
      }
      else if (abf.getTipoComunicacao() == 6)
      {
        carregaDadosOdbc();
      }
      else if (abf.getTipoComunicacao() == 7)
      {
        carregaDadosManual();
      }
      // Rebuilt after loading so the variable fields show stored values, which montaPanelVariaveis
      // takes from the first configuration when the protocols match.
      montaPanelVariaveis();

      // With Variaveis.equip set the form is view-only: no serial ports were listed and the
      // editing buttons are disabled, while Fechar, the filter button and the combos stay active.
      if (Variaveis.equip != null)
      {
        buttonSalvar.setEnabled(false);
        buttonNovo.setEnabled(false);
        buttonLimpar.setEnabled(false);
        buttonApagar.setEnabled(false);
        buttonAjuda.setEnabled(false);
      }
    }
    catch (Exception ex)
    {
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
              "ConfigEquipamento (223)");
    }
  }

  /**
   * Places the fixed widgets; panelPorta and panelOpcoes are left empty here and filled later by
   * carregaProcolo. Protocol and port rows sit on top, then a bordered area with the description
   * and filter button, the equipment selector, and below it the port options on the left and
   * protocol options on the right.
   */
  private void jbInit()
  {
    setLayout(new BorderLayout());

    // Header bar with title, subtitle and image path, built by Funcoes.
    Funcoes.criaBarraDescricao(this, "Configuração de Equipamento",
            "Configuração do protocolo de comunicação e interfaceamento"
            + " do equipamento configurado", "interface/config_interface.jpg");

    JPanel panelCentral = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets  = new Insets(2, 2, 2, 2);
    c.anchor  = GridBagConstraints.WEST;
    c.gridx   = 0;
    c.gridy   = 0;
    panelCentral.add(labelProtocolo, c);
    c.gridx++;

    comboProtocolo.setPreferredSize(new Dimension(250, 20));
    comboProtocolo.setMinimumSize(new Dimension(250, 20));
    panelCentral.add(comboProtocolo, c);
    c.gridy++;
    c.gridx = 0;

    panelCentral.add(labelPorta, c);
    c.gridx++;

    comboPorta.setPreferredSize(new Dimension(250, 20));
    comboPorta.setMinimumSize(new Dimension(250, 20));
    panelCentral.add(comboPorta, c);

    JPanel panelFundo = ComponenteFactory.novoJPanel(new GridBagLayout(),
            ComponenteFactory.novoTitledEtchedBorder(""));

    // panelFundo spans four columns and takes all extra space, so the form grows through it.
    c.gridx     = 0;
    c.gridy++;
    c.fill      = GridBagConstraints.BOTH;
    c.gridwidth = 4;
    c.weightx   = 1;
    c.weighty   = 1;
    panelCentral.add(panelFundo, c);

    add(panelCentral, BorderLayout.CENTER);

    c = new GridBagConstraints();
    c.insets  = new Insets(2, 2, 2, 2);
    c.anchor  = GridBagConstraints.WEST;
    c.gridx   = 0;
    c.gridy   = 0;
    panelFundo.add(labelDescricao, c);
    c.gridx++;

    textDescricao.setPreferredSize(new Dimension(250, 20));
    textDescricao.setMinimumSize(new Dimension(250, 20));
    panelFundo.add(textDescricao, c);

    // Empty panel with weightx 1 absorbs the spare width so the filter button stays at the right
    // edge.
    c.gridx++;
    c.fill      = GridBagConstraints.HORIZONTAL;
    c.weightx   = 1.0;
    panelFundo.add(new JPanel(), c);

    c.gridx++;
    c.fill    = GridBagConstraints.NONE;
    c.weightx = 0.0;
    panelFundo.add(buttonFiltro, c);

    JPanel panelEquipamento = ComponenteFactory.novoJPanel(new GridBagLayout(),
            ComponenteFactory.novoTitledEtchedBorder("Equipamento"));
    // Equipment section goes on the next row, stretching both ways across the four columns.
    c.gridy     = c.gridy + 1;
    c.gridx     = 0;
    c.fill      = GridBagConstraints.BOTH;
    c.gridwidth = 4;
    c.gridheight = 1;
    c.weightx = 1;
    c.weighty = 1;
    panelFundo.add(panelEquipamento, c);

    // Port options take the first two columns of the row below with no stretch weight; the
    // protocol options scroll pane takes the other two and all extra width.
    c.gridy = c.gridy + 1;
    c.gridwidth = 2;
    c.fill      = GridBagConstraints.BOTH;
    c.weighty   = 0;
    c.weightx   = 0;
    panelPorta.setPreferredSize(new Dimension(100, 200));
    panelPorta.setMinimumSize(new Dimension(100, 200));
    panelPorta.setMaximumSize(new Dimension(100, 200));
    panelFundo.add(panelPorta, c);

    c.gridx     = 2;
    c.gridwidth = 2;
    c.weightx   = 1;
    scrolOpcoes.setPreferredSize(new Dimension(300, 230));
    scrolOpcoes.setMinimumSize(new Dimension(300, 230));
    scrolOpcoes.setMaximumSize(new Dimension(300, 230));
    panelFundo.add(scrolOpcoes, c);
    scrolOpcoes.setBorder(ComponenteFactory.novoTitledEtchedBorder("Opções Protocolo"));
    scrolOpcoes.setViewportView(panelOpcoes);

    c = new GridBagConstraints();
    c.insets  = new Insets(2, 2, 2, 2);
    c.anchor  = GridBagConstraints.WEST;
    c.gridx   = 0;
    c.gridy   = 0;
    panelEquipamento.add(labelFilial, c);
    c.gridx++;

    comboFilial.setPreferredSize(new Dimension(250, 20));
    comboFilial.setMinimumSize(new Dimension(250, 20));
    panelEquipamento.add(comboFilial, c);

    // Available list in columns 0-1 and assigned list in columns 3-4, both stretching, with the
    // narrow arrow-button column 2 between them.
    c.gridx = 0;
    c.gridy++;
    c.fill      = GridBagConstraints.BOTH;
    c.gridwidth = 2;
    c.weightx   = 1;
    c.weighty   = 1;
    scrollEquipamentos.setPreferredSize(new Dimension(250, 100));
    scrollEquipamentos.setMinimumSize(new Dimension(250, 100));
    panelEquipamento.add(scrollEquipamentos, c);

    c.gridx     = 2;
    c.gridwidth = 1;
    c.weightx   = 0;
    c.weighty   = 0;
    c.fill      = GridBagConstraints.VERTICAL;

    JPanel panelButtonEquipamentos = new JPanel(new GridBagLayout());

    panelButtonEquipamentos.setMinimumSize(new Dimension(50, 100));
    panelButtonEquipamentos.setPreferredSize(new Dimension(50, 100));
    panelButtonEquipamentos.setMaximumSize(new Dimension(50, 100));
    panelEquipamento.add(panelButtonEquipamentos, c);

    c.gridx++;
    c.gridwidth = 2;
    c.weightx   = 1;
    c.weighty   = 1;
    c.fill      = GridBagConstraints.BOTH;
    scrollSelecionados.setPreferredSize(new Dimension(250, 100));
    scrollSelecionados.setMinimumSize(new Dimension(250, 100));
    panelEquipamento.add(scrollSelecionados, c);

    buttonAdicionar.setPreferredSize(new Dimension(50, 20));
    buttonAdicionar.setMinimumSize(new Dimension(50, 20));

    buttonRemover.setPreferredSize(new Dimension(50, 20));
    buttonRemover.setMinimumSize(new Dimension(50, 20));

    GridBagConstraints cons = new GridBagConstraints();
    cons.insets = new Insets(2, 2, 2, 2);
    cons.gridx        = 0;
    cons.gridy        = 0;
    cons.gridwidth    = 1;
    panelButtonEquipamentos.add(buttonAdicionar, cons);
    cons.gridy++;
    panelButtonEquipamentos.add(buttonRemover, cons);

    panelButtons.add(buttonAjuda);
    panelButtons.add(buttonLimpar);
    panelButtons.add(buttonNovo);
    panelButtons.add(buttonSalvar);
    panelButtons.add(buttonFechar);
    add(panelButtons, BorderLayout.SOUTH);

    // Recreates each list font in plain style with the same name and size, so entries are drawn
    // without bold or italic.
    listEquipamentos.setFont(new Font(listEquipamentos.getFont().getName(),
            Font.PLAIN, listEquipamentos.getFont().getSize()));
    listSelecionados.setFont(new Font(listSelecionados.getFont().getName(),
            Font.PLAIN, listSelecionados.getFont().getSize()));
  }

  /**
   * Fills every choice list. Errors are printed and shown but not rethrown, so the constructor
   * goes on with whatever was added before the failure.
   */
  public void loadDisponiveis()
  {
    try
    {
      // Map keys are the displayed descriptions and values are the class names carregaProcolo uses
      // to build the package path; combo order follows the map's iteration order.
      Map<String, String> faces = BDUtil.getInterfacesProtocolosDisponiveis();
      for (Map.Entry<String, String> s : faces.entrySet())
      {
        String chave = s.getKey();
        ProtocoloInterface p = new ProtocoloInterface();
        p.setClasse(faces.get(chave));
        p.setDescricao(chave);
        protocolos.add(p);
        comboProtocolo.addItem(p);
      }

      // Serial ports are listed only when Variaveis.equip is null; otherwise comboPorta stays
      // empty and the constructor skips carregaDadosPorta.
      if (Variaveis.equip == null)
      {
        PortaCOM port = new PortaCOM();
        ArrayList<String> lista = port.getListaPortasSeriaisDisponiveis();
        // Draining the returned list from the front keeps the order PortaCOM gave.
        while (!lista.isEmpty())
        {
          comboPorta.addItem(lista.remove(0));
        }
      }

      CodString[] filiais = BDUtil.getFiliais();
      // The branch whose code string equals Variaveis.filialPadrao becomes the selection; with no
      // match the combo keeps its first branch, which addItem selected.
      for (CodString s : filiais)
      {
        comboFilial.addItem(s);
        if (s.getCodigo().toString().equals(Variaveis.filialPadrao))
        {
          comboFilial.setSelectedItem(s);
        }
      }

      // Each item pairs a stored code with a label; the code is what gets saved and what
      // carregaDadosPorta compares.
      comboVelocidade.addItem(new CodString(300, "300"));
      comboVelocidade.addItem(new CodString(1200, "1200"));
      comboVelocidade.addItem(new CodString(2400, "2400"));
      comboVelocidade.addItem(new CodString(4800, "4800"));
      comboVelocidade.addItem(new CodString(9600, "9600"));
      comboVelocidade.addItem(new CodString(19200, "19200"));
      comboVelocidade.addItem(new CodString(38400, "38400"));
      comboVelocidade.addItem(new CodString(57600, "57600"));
      comboVelocidade.addItem(new CodString(115200, "115200"));

      comboDataBits.addItem(new CodString(5, "5"));
      comboDataBits.addItem(new CodString(6, "6"));
      comboDataBits.addItem(new CodString(7, "7"));
      comboDataBits.addItem(new CodString(8, "8"));

      // Stop-bit codes differ from their labels: code 2 shows as 1.5 and code 3 as 2, so index 2
      // in configuracaoDefault means code 3.
      comboStopBits.addItem(new CodString(1, "1"));
      comboStopBits.addItem(new CodString(2, "1.5"));
      comboStopBits.addItem(new CodString(3, "2"));

      // Parity items are not in code order: index 1 holds code 2 and index 2 holds code 1, so
      // stored values are looked up by code, as carregaDadosPorta does.
      comboParidade.addItem(new CodString(0, "Nenhuma"));
      comboParidade.addItem(new CodString(2, "Par"));
      comboParidade.addItem(new CodString(1, "Ímpar"));
      comboParidade.addItem(new CodString(4, "Space"));
      comboParidade.addItem(new CodString(3, "Mark"));

      // Flow items carry the codes shown; they are passed unchanged to ConfiguracaoSerial and
      // CommunicationTest.
      comboFluxo.addItem(new CodString(0, "Nenhum"));
      comboFluxo.addItem(new CodString(4369, "Hardware"));
      comboFluxo.addItem(new CodString(1114112, "Software"));

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
    }
  }

  /**
   * Replaces configuracoes with the list parsed from the local parameter xml_interfaceamento;
   * salvarParametros rereads the same parameter to learn which equipment had stored XML before the
   * save.
   */
  public void loadParametros()
  {
    configuracoes = ConfiguracaoSerial.loadConfiguracoes(
            ParametrosLocais.getParametro("xml_interfaceamento"));
  }

  /**
   * Static, so the value can be read without building the form; it parses a fixed literal on each
   * call.
   */
  public static long getModuloAcesso()
  {
    return Long.parseLong("1010060002");
  }

  /**
   * Dispatches by event source identity. Buttons reach here because ComponenteFactory.novoJButton
   * received this form as listener, and the three combos because the constructor registered it;
   * combos also fire on programmatic selection, such as setSelectedItem in the carregaDados
   * methods.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == buttonSalvar)
    {
      acaoSalvar();
    }
    else if (e.getSource() == buttonLimpar)
    {
      limpar();
    }
    else if (e.getSource() == buttonNovo)
    {
      novo();
    }
    else if (e.getSource() == buttonFechar)
    {
      setVisible(false);
    }
    else if (e.getSource() == comboFilial)
    {
      carregaEquipamentosFilial();
    }
    else if (e.getSource() == comboProtocolo)
    {
      carregaProcolo();
    }
    else if (e.getSource() == comboPorta)
    {
      // Reloads the stored settings of the newly chosen port.
      carregaDadosPorta(comboPorta.getSelectedItem().toString());
    }
    else if (e.getSource() == buttonAdicionar)
    {
      adicionarEquipamento();
    }
    else if (e.getSource() == buttonRemover)
    {
      removerEquipamento();
    }
    else if (e.getSource() == buttonDefault)
    {
      configuracaoDefault();
    }
    else if (e.getSource() == buttonTest)
    {
      configuracaoTest();
    }
    else if (e.getSource() == buttonApagar)
    {
      removerConfiguracao();
    }
    else if (e.getSource() == buttonAjuda)
    {
      mostrarAjuda();
    }
    else if (e.getSource() == buttonDirExportacao)
    {
      buscaDiretorio(textDirExportacao);
    }
    else if (e.getSource() == buttonDirImportacao)
    {
      buscaDiretorio(textDirImportacao);
    }
    else if (e.getSource() == buttonComandoExportacao)
    {
      buscaPrograma(textComandoExportacao);
    }
    else if (e.getSource() == buttonComandoImportacao)
    {
      buscaPrograma(textComandoImportacao);
    }
    else if (e.getSource() == buttonFiltro)
    {
      configurarFiltro();
    }
    else if (e.getSource() instanceof JButton
            && !Funcoes.textoVazio(((JButton) e.getSource()).getName())
            && ( (JButton) e.getSource()).getName().equalsIgnoreCase(
            InterfaceConfiguracao.getCaminhoPastaImagens()))
    {
      buscaDiretorio(textDirImportacaoImagem);
    }
  }

  /**
   * Copies the fields into configuracoes with the save method for the current communication type,
   * then persists everything. Only the codes listed here copy fields; with any other code
   * salvarParametros still writes the unchanged list.
   */
  private void acaoSalvar()
  {
    if (abf.getTipoComunicacao() == 0)
    {
      salvarDadosPorta();
    }
    else if (abf.getTipoComunicacao() == 1)
    {
      salvarDadosArquivo();
    }
    else if (abf.getTipoComunicacao() == 2)
    {
      salvarDadosSocket();
    }
    else if (abf.getTipoComunicacao() == 3)
    {
      salvarDadosSocket();
    }
    else if (abf.getTipoComunicacao() == 4)
    {
      salvarDadosSocket();
    }
    else if (abf.getTipoComunicacao() == 8)
    {
      salvarDadosSocket();
    }
    else if (abf.getTipoComunicacao() == 9)
    {
      salvarDadosSocket();
    }
    else if (abf.getTipoComunicacao() == 6)
    {
      salvarDadosOdbc();
    }
    else if (abf.getTipoComunicacao() == 7)
    {
      salvarDadosManual();
    }
    salvarParametros();
  }

  /**
   * Persists configuracoes to the local parameters and to the interface table; any exception is
   * shown through ErrorLogger.
   */
  private void salvarParametros()
  {
    try
    {
      // Stored configurations as they were before this save, read back from the parameter so their
      // equipment rows can be cleared below.
      ArrayList<ConfiguracaoSerial> confOriginal = new ArrayList<>();
      confOriginal = ConfiguracaoSerial.loadConfiguracoes(
            ParametrosLocais.getParametro("xml_interfaceamento"));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // Every configuration gets the selected protocol and the filters edited in this form,
      // replacing whatever each had.
      for (ConfiguracaoSerial c : configuracoes)
      {
        c.setProtocolo(protocolo);
        c.setFiltroColetas(filtroColetas);
        c.setFiltroDestinos(filtroDestinos);
        c.setFiltroSituacoesReq(filtroSituacoesReq);
      }

      // The parameter value is the plain concatenation of each configuration's getXML output.
      StringBuilder xml = new StringBuilder();

      for (ConfiguracaoSerial c : configuracoes)
      {
        xml.append(c.getXML());
      }

      // Saved and then reloaded so ParametrosLocais reflects what was written.
      ParametrosLocais.setParametro("xml_interfaceamento", xml.toString());
      ParametrosLocais.salvaParametros();
      ParametrosLocais.carregaParametros();

      // Rebuilt from the same XML so Variaveis.equipamentos matches what was just saved.
      Variaveis.equipamentos = ConfiguracaoSerial.loadConfiguracoes(xml.toString());

      // Salvando também no banco de dados
      String sql = "update interface set int_xml = ? where fil_codigo = ? and int_codigo = ?";

      // One statement serves the whole batch: first a row clearing int_xml for each previously
      // stored equipment, then a row writing the new XML for each current one. Batches run in
      // order, so equipment still assigned ends with the new XML and removed equipment keeps the
      // empty value. Example: old entries (branch 1, equipment 5) and (1, 7), new entry (1, 5):
      // clear 5, clear 7, write 5.
      PreparedStatement ps = Conexao.getPreparedStatement(sql);

      for (ConfiguracaoSerial c : confOriginal)
      {
        for (EquipamentoFilial e : c.getEquipamentos())
        {
          ps.setString(1, "");
          ps.setInt(2, e.getFilial());
          ps.setInt(3, e.getEquipamento());

          ps.addBatch();
        }
      }

      for (ConfiguracaoSerial c : configuracoes)
      {
        for (EquipamentoFilial e : c.getEquipamentos())
        {
          // The builder is reused here; its concatenated content was already stored in the
          // parameter above. Each row gets the protocol class and this configuration's variables
          // wrapped in variaveis tags.
          xml.setLength(0);
          xml.append("<protocolo>").append(protocolo.getClasse()).append("</protocolo>\n");
          xml.append("<variaveis>");
          xml.append(c.getVariaveisConfiguracao());
          xml.append("</variaveis>");

          ps.setString(1, xml.toString());
          ps.setInt(2, e.getFilial());
          ps.setInt(3, e.getEquipamento());

          ps.addBatch();
        }
      }

      // Runs both groups of rows in one call.
      ps.executeBatch();

      Conexao.arquivaSQL();
      Funcoes.mensagem(null, "Configurações salvas com sucesso", Funcoes.MENSAGEM_INFORMACAO);
    }
    catch (Exception e)
    {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
    }
    // Reached after success and after a caught exception, so the wait cursor is reset either way.
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Clears the form for a new configuration without touching configuracoes, so nothing changes
   * until Salvar. The available list is emptied too and stays empty until the branch combo fires
   * again; carregaProcolo rebuilds the option panels.
   */
  private void novo()
  {
    textDescricao.setText("");
    modeloEquipamentos.removeAllElements();
    modeloSelecionados.removeAllElements();
    configuracaoDefault();
    carregaProcolo();
  }

  /**
   * Selects by index: 9600 baud, 8 data bits, stop-bit code 3 (shown as 2), parity Nenhuma and
   * flow Nenhum. Reordering the items in loadDisponiveis changes these defaults.
   */
  private void configuracaoDefault()
  {
    comboVelocidade.setSelectedIndex(4);
    comboDataBits.setSelectedIndex(3);
    comboStopBits.setSelectedIndex(2);
    comboParidade.setSelectedIndex(0);
    comboFluxo.setSelectedIndex(0);
  }

  /**
   * Rebuilds the available list for the selected branch from BDUtil.getInterfaces, leaving out
   * each interface already assigned with the same branch and equipment codes. Does nothing with no
   * branch selected; an SQLException is only printed and leaves the previous list, since clearing
   * happens after the query.
   */
  private void carregaEquipamentosFilial()
  {
    try
    {
      if (comboFilial.getSelectedIndex() >= 0)
      {
        CodString filial = (CodString) comboFilial.getSelectedItem();
        CodString[] equipamentos = BDUtil.getInterfaces(
                Integer.toString(filial.getCodigo().intValue()));
        modeloEquipamentos.removeAllElements();
        for (CodString c : equipamentos)
        {
          // Compares int values rather than the wrapper objects, so equal codes match even in
          // distinct Integer instances.
          boolean achou = false;
          for (int i = 0; i < modeloSelecionados.getSize(); i++)
          {
            EquipamentoFilial sel = (EquipamentoFilial) modeloSelecionados.get(i);
            if (sel.getFilial().intValue() == filial.getCodigo().intValue()
                    && sel.getEquipamento().intValue() == c.getCodigo().intValue())
            {
              achou = true;
            }
          }
          if (!achou)
          {
            EquipamentoFilial e = new EquipamentoFilial();
            e.setFilial(filial.getCodigo());
            e.setEquipamento(c.getCodigo());
            e.setDescricao(c.getString());

            modeloEquipamentos.addElement(e);
          }
        }
        listEquipamentos.setModel(modeloEquipamentos);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Loads the classes for the selected protocol by reflection, picks the option panel for its
   * communication type and rebuilds the variable fields. Exceptions are only printed; if the
   * factory cannot be created, abf keeps the previous factory while protocolo already holds the
   * new selection.
   */
  private void carregaProcolo()
  {
    try
    {
      protocolo = (ProtocoloInterface) comboProtocolo.getSelectedItem();
      // Protocol classes are found by naming convention. A class value of x loads
      // evtevex.laboratorio.interfaceamento.interfaces.x.InterfaceamentoFactory.
      Class c = AbstractInterfaceamentoFactory.class;
      abf = (AbstractInterfaceamentoFactory) Class.forName(
              "evtevex.laboratorio.interfaceamento.interfaces." + protocolo.getClasse()
              + ".InterfaceamentoFactory").newInstance();

      // A protocol without its own InterfaceConfiguracao class falls back to the base
      // InterfaceamentoConfiguracao, so configuracao is set after this block.
      try
      {
        Class c1 = InterfaceamentoConfiguracao.class;
        configuracao = (InterfaceamentoConfiguracao) Class.forName(
                "evtevex.laboratorio.interfaceamento.interfaces." + protocolo.getClasse()
                + ".InterfaceConfiguracao").newInstance();
      }
      catch (ClassNotFoundException e)
      {
        configuracao = new InterfaceamentoConfiguracao();
      }

      // Codes map to panels as in the constructor and acaoSalvar; the three branch lists have to
      // stay in step when a type is added.
      if (abf.getTipoComunicacao() == 0)
      {
        configPanelPorta();
      }
      else if (abf.getTipoComunicacao() == 1)
      {
        configPanelArquivo();
      }
      else if (abf.getTipoComunicacao() == 2)
      {
        configPanelSocket();
      }
      else if (abf.getTipoComunicacao() == 3)
      {
        configPanelSocket();
      }
      else if (abf.getTipoComunicacao() == 4)
      {
        configPanelSocket();
      }
      else if (abf.getTipoComunicacao() == 8)
      {
        configPanelSocket();
      }
      else if (abf.getTipoComunicacao() == 9)
      {
        configPanelSocket();
      }
      else if (abf.getTipoComunicacao() == 6)
      {
        configPanelOdbc();
      }
      else if (abf.getTipoComunicacao() == 7)
      {
        configPanelManual();
      }
      if (configuracao != null)
      {
        montaPanelVariaveis();
      }
      // Needed because components were removed and added after the form became visible.
      revalidate();
      repaint();
      System.gc();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Shows the stored configuration of a port, matched case-insensitively; when several match, the
   * last wins. With no match only the assigned list is cleared and the other fields keep their
   * values. Selecting the protocol here can fire comboProtocolo's listener and rerun
   * carregaProcolo.
   */
  private void carregaDadosPorta(String porta)
  {
    modeloSelecionados.removeAllElements();
    ConfiguracaoSerial c = null;
    for (ConfiguracaoSerial c1 : configuracoes)
    {
      if (c1.getPorta().equalsIgnoreCase(porta))
      {
        c = c1;
      }
    }
    if (c == null)
    {
      return;
    }

    comboProtocolo.setSelectedItem(c.getProtocolo());
    textDescricao.setText(c.getDescricao());

    // Each stored equipment entry is taken out of the available list and added to the assigned
    // list.
    for (EquipamentoFilial e : c.getEquipamentos())
    {
      for (int i = 0; i < modeloEquipamentos.getSize(); i++)
      {
        EquipamentoFilial sel = (EquipamentoFilial) modeloEquipamentos.get(i);
        if (sel.getFilial().intValue() == e.getFilial().intValue()
                && sel.getEquipamento().intValue() == e.getEquipamento().intValue())
        {
          modeloEquipamentos.removeElement(sel);
        }
      }
      modeloSelecionados.addElement(e);
    }

    // Each combo is matched by code, not position; a stored value with no matching code leaves the
    // current selection. Example: stored parity 1 selects index 2, Ímpar.
    for (int i = 0; i < comboVelocidade.getModel().getSize(); i++)
    {
      if ( ( comboVelocidade.getModel().getElementAt(i)).getCodigo().intValue()
              == c.getVelocidade().intValue())
      {
        comboVelocidade.setSelectedIndex(i);
      }
    }
    for (int i = 0; i < comboDataBits.getItemCount(); i++)
    {
      if (comboDataBits.getItemAt(i).getCodigo().intValue() == c.getDataBits().intValue())
      {
        comboDataBits.setSelectedIndex(i);
      }
    }
    for (int i = 0; i < comboStopBits.getItemCount(); i++)
    {
      if (comboStopBits.getItemAt(i).getCodigo().intValue() == c.getStopBits().intValue())
      {
        comboStopBits.setSelectedIndex(i);
      }
    }
    for (int i = 0; i < comboParidade.getItemCount(); i++)
    {
      if (comboParidade.getItemAt(i).getCodigo().intValue() == c.getParidade().intValue())
      {
        comboParidade.setSelectedIndex(i);
      }
    }
    for (int i = 0; i < comboFluxo.getItemCount(); i++)
    {
      if (comboFluxo.getItemAt(i).getCodigo().intValue() == c.getFluxo().intValue())
      {
        comboFluxo.setSelectedIndex(i);
      }
    }
    // Refilling the available list last drops every entry now assigned for the selected branch.
    carregaEquipamentosFilial();
  }

  /**
   * Loads the file-exchange directories and commands. Outside serial mode there is at most one
   * configuration, so any count other than exactly one only clears the assigned list and leaves
   * the fields as they were.
   */
  private void carregaDadosArquivo()
  {
    modeloSelecionados.removeAllElements();
    if (configuracoes.size() != 1)
    {
      return;
    }

    ConfiguracaoSerial c = configuracoes.get(0);

    comboProtocolo.setSelectedItem(c.getProtocolo());
    textDescricao.setText(c.getDescricao());

    for (EquipamentoFilial e : c.getEquipamentos())
    {
      for (int i = 0; i < modeloEquipamentos.getSize(); i++)
      {
        EquipamentoFilial sel = (EquipamentoFilial) modeloEquipamentos.get(i);
        if (sel.getFilial().intValue() == e.getFilial().intValue()
                && sel.getEquipamento().intValue() == e.getEquipamento().intValue())
        {
          modeloEquipamentos.removeElement(sel);
        }
      }
      modeloSelecionados.addElement(e);
    }
    textDirExportacao.setText(c.getDiretorioExportacao());
    textDirImportacao.setText(c.getDiretorioImportacao());
    textComandoExportacao.setText(c.getComandoExportacao());
    textComandoImportacao.setText(c.getComandoImportacao());
    carregaEquipamentosFilial();
  }

  /**
   * Loads address and socket ports from the single configuration, under the same one-entry rule as
   * carregaDadosArquivo.
   */
  private void carregaDadosSocket()
  {
    modeloSelecionados.removeAllElements();
    if (configuracoes.size() != 1)
    {
      return;
    }

    ConfiguracaoSerial c = configuracoes.get(0);

    comboProtocolo.setSelectedItem(c.getProtocolo());
    textDescricao.setText(c.getDescricao());

    for (EquipamentoFilial e : c.getEquipamentos())
    {
      for (int i = 0; i < modeloEquipamentos.getSize(); i++)
      {
        EquipamentoFilial sel = (EquipamentoFilial) modeloEquipamentos.get(i);
        if (sel.getFilial().intValue() == e.getFilial().intValue()
                && sel.getEquipamento().intValue() == e.getEquipamento().intValue())
        {
          modeloEquipamentos.removeElement(sel);
        }
      }
      modeloSelecionados.addElement(e);
    }
    textEnderecoSocket.setText(c.getEnderecoSocket());
    textPortaSocketInput.setText(c.getPortaSocketInput());
    textPortaSocketInputTriplex.setText(c.getPortaSocketInputTriplex());
    textPortaSocketOutput.setText(c.getPortaSocketOutput());
    carregaEquipamentosFilial();
  }

  /**
   * Loads the ODBC worklist and results source names under the same one-entry rule.
   */
  private void carregaDadosOdbc()
  {
    modeloSelecionados.removeAllElements();
    if (configuracoes.size() != 1)
    {
      return;
    }

    ConfiguracaoSerial c = configuracoes.get(0);

    comboProtocolo.setSelectedItem(c.getProtocolo());
    textDescricao.setText(c.getDescricao());

    for (EquipamentoFilial e : c.getEquipamentos())
    {
      for (int i = 0; i < modeloEquipamentos.getSize(); i++)
      {
        EquipamentoFilial sel = (EquipamentoFilial) modeloEquipamentos.get(i);
        if (sel.getFilial().intValue() == e.getFilial().intValue()
                && sel.getEquipamento().intValue() == e.getEquipamento().intValue())
        {
          modeloEquipamentos.removeElement(sel);
        }
      }
      modeloSelecionados.addElement(e);
    }
    textFonteOdbcWorklist.setText(c.getFonteOdbcWorklist());
    textFonteOdbcResultados.setText(c.getFonteOdbcResultados());
    carregaEquipamentosFilial();
  }

  /**
   * Only protocol, description and equipment exist for this type.
   */
  private void carregaDadosManual()
  {
    modeloSelecionados.removeAllElements();
    if (configuracoes.size() != 1)
    {
      return;
    }

    ConfiguracaoSerial c = configuracoes.get(0);

    comboProtocolo.setSelectedItem(c.getProtocolo());
    textDescricao.setText(c.getDescricao());

    for (EquipamentoFilial e : c.getEquipamentos())
    {
      for (int i = 0; i < modeloEquipamentos.getSize(); i++)
      {
        EquipamentoFilial sel = (EquipamentoFilial) modeloEquipamentos.get(i);
        if (sel.getFilial().intValue() == e.getFilial().intValue()
                && sel.getEquipamento().intValue() == e.getEquipamento().intValue())
        {
          modeloEquipamentos.removeElement(sel);
        }
      }
      modeloSelecionados.addElement(e);
    }
    carregaEquipamentosFilial();
  }

  /**
   * Updates or creates the configuration of the selected port and leaves those of other ports in
   * place. With no port selected it returns without copying anything, and salvarParametros still
   * runs afterwards.
   */
  private void salvarDadosPorta()
  {
    if (comboPorta.getSelectedIndex() < 0)
    {
      return;
    }

    String porta = comboPorta.getSelectedItem().toString();
    ConfiguracaoSerial conf = null;
    // A single entry without a port, as the non-serial save methods leave, is discarded so the
    // port list starts fresh.
    if (configuracoes.size() == 1 && Funcoes.textoVazio(configuracoes.get(0).getPorta()))
    {
      configuracoes = new ArrayList<>();
    }
    else
    {
      // Case-insensitive match; with several matches the last is updated.
      for (ConfiguracaoSerial c : configuracoes)
      {
        if (c.getPorta().equalsIgnoreCase(porta))
        {
          conf = c;
        }
      }
    }

    if (conf == null)
    {
      conf = new ConfiguracaoSerial();
      conf.setPorta(porta);
      configuracoes.add(conf);
    }

    conf.setDescricao(textDescricao.getText());

    // The equipment list is rebuilt from the assigned list rather than merged with it.
    conf.getEquipamentos().clear();
    for (int i = 0; i < modeloSelecionados.getSize(); i++)
    {
      conf.addEquipamento((EquipamentoFilial) modeloSelecionados.get(i));
    }
    // Stores the codes of the selected items, for example code 3 for the stop bits shown as 2.
    conf.setVelocidade(((CodString) comboVelocidade.getSelectedItem()).getCodigo());
    conf.setDataBits(((CodString) comboDataBits.getSelectedItem()).getCodigo());
    conf.setStopBits(((CodString) comboStopBits.getSelectedItem()).getCodigo());
    conf.setParidade(((CodString) comboParidade.getSelectedItem()).getCodigo());
    conf.setFluxo(((CodString) comboFluxo.getSelectedItem()).getCodigo());
    salvarVariaveis(conf);
  }

  /**
   * Non-serial save methods discard every stored configuration and keep one new entry built from
   * the fields, so after saving there is exactly one configuration.
   */
  private void salvarDadosArquivo()
  {
    ConfiguracaoSerial conf = new ConfiguracaoSerial();
    configuracoes = new ArrayList<>();
    configuracoes.add(conf);

    conf.setDescricao(textDescricao.getText());

    conf.getEquipamentos().clear();
    for (int i = 0; i < modeloSelecionados.getSize(); i++)
    {
      conf.addEquipamento((EquipamentoFilial) modeloSelecionados.get(i));
    }
    conf.setDiretorioExportacao(textDirExportacao.getText());
    conf.setDiretorioImportacao(textDirImportacao.getText());
    conf.setComandoExportacao(textComandoExportacao.getText());
    conf.setComandoImportacao(textComandoImportacao.getText());
    salvarVariaveis(conf);
  }

  /**
   * Same replacement rule; socket ports are stored as typed text, without parsing.
   */
  private void salvarDadosSocket()
  {
    ConfiguracaoSerial conf = new ConfiguracaoSerial();
    configuracoes = new ArrayList<>();
    configuracoes.add(conf);

    conf.setDescricao(textDescricao.getText());

    conf.getEquipamentos().clear();
    for (int i = 0; i < modeloSelecionados.getSize(); i++)
    {
      conf.addEquipamento((EquipamentoFilial) modeloSelecionados.get(i));
    }

    conf.setPortaSocketInput(textPortaSocketInput.getText());
    conf.setPortaSocketOutput(textPortaSocketOutput.getText());
    conf.setPortaSocketInputTriplex(textPortaSocketInputTriplex.getText());
    conf.setEnderecoSocket(textEnderecoSocket.getText());
    salvarVariaveis(conf);
  }

  /**
   * Same replacement rule, storing both ODBC source names.
   */
  private void salvarDadosOdbc()
  {
    ConfiguracaoSerial conf = new ConfiguracaoSerial();
    configuracoes = new ArrayList<>();
    configuracoes.add(conf);

    conf.setDescricao(textDescricao.getText());

    conf.getEquipamentos().clear();
    for (int i = 0; i < modeloSelecionados.getSize(); i++)
    {
      conf.addEquipamento((EquipamentoFilial) modeloSelecionados.get(i));
    }

    conf.setFonteOdbcWorklist(textFonteOdbcWorklist.getText());
    conf.setFonteOdbcResultados(textFonteOdbcResultados.getText());
    salvarVariaveis(conf);
  }

  /**
   * Only description, equipment and variables are saved for this type.
   */
  private void salvarDadosManual()
  {
    ConfiguracaoSerial conf = new ConfiguracaoSerial();
    configuracoes = new ArrayList<>();
    configuracoes.add(conf);

    conf.setDescricao(textDescricao.getText());

    conf.getEquipamentos().clear();
    for (int i = 0; i < modeloSelecionados.getSize(); i++)
    {
      conf.addEquipamento((EquipamentoFilial) modeloSelecionados.get(i));
    }

    salvarVariaveis(conf);
  }

  /**
   * Moves the first selected available entry to the assigned list; with nothing selected it shows
   * a message.
   */
  private void adicionarEquipamento()
  {
    if (!listEquipamentos.isSelectionEmpty())
    {
      EquipamentoFilial equip = (EquipamentoFilial) modeloEquipamentos
              .remove(listEquipamentos.getSelectedIndex());
      modeloSelecionados.addElement(equip);
    }
    else
    {
      Funcoes.mensagem(this, "Selecione um equipamento", Funcoes.MENSAGEM_INFORMACAO);
    }
  }

  /**
   * The available list only shows the selected branch, so an assigned entry of another branch
   * stays where it is, with no message.
   */
  private void removerEquipamento()
  {
    if (!listSelecionados.isSelectionEmpty())
    {
      EquipamentoFilial selecionado = (EquipamentoFilial) modeloSelecionados.get(listSelecionados
              .getSelectedIndex());
      CodString filial = (CodString) comboFilial.getSelectedItem();
      if (selecionado.getFilial().intValue() == filial.getCodigo().intValue())
      {
        int index = listSelecionados.getSelectedIndex();
        modeloSelecionados.remove(index);
        modeloEquipamentos.addElement(selecionado);
      }
    }
    else
    {
      Funcoes.mensagem(this, "Selecione um equipamento", Funcoes.MENSAGEM_INFORMACAO);
    }
  }

  /**
   * Opens the test window with the selected port and item codes; after configuracaoDefault these
   * are 9600, 8, 3 (stop bits shown as 2), 0 and 0.
   */
  private void configuracaoTest()
  {
    String porta = comboPorta.getSelectedItem().toString();
    int velocidade = ((CodString) comboVelocidade.getSelectedItem()).getCodigo().intValue();
    int dataBits = ((CodString) comboDataBits.getSelectedItem()).getCodigo().intValue();
    int stopBits = ((CodString) comboStopBits.getSelectedItem()).getCodigo().intValue();
    int paridade = ((CodString) comboParidade.getSelectedItem()).getCodigo().intValue();
    int fluxo = ((CodString) comboFluxo.getSelectedItem()).getCodigo().intValue();

    CommunicationTest tela = new CommunicationTest(null, porta, velocidade, dataBits, stopBits,
            paridade, fluxo);
    tela.setVisible(true);
  }

  /**
   * Drops the selected port's configuration from the in-memory list and clears the description and
   * assigned list; nothing is persisted until Salvar, and the serial combos keep their selections.
   */
  private void limpar()
  {
    String porta = comboPorta.getSelectedItem().toString();
    ConfiguracaoSerial conf = null;
    for (ConfiguracaoSerial c : configuracoes)
    {
      if (c.getPorta().equalsIgnoreCase(porta))
      {
        conf = c;
      }
    }
    if (conf != null)
    {
      configuracoes.remove(conf);
    }
    textDescricao.setText("");
    while (modeloSelecionados.getSize() > 0)
    {
      modeloSelecionados.remove(0);
    }
  }

  private void removerConfiguracao()
  {
    // Sem implementação
  }

  /**
   * Serial layout: five label/combo rows, then Loopback and Padrão side by side and Testar
   * Comunicação across both columns. It enables the port combo, which the other layouts disable.
   */
  private void configPanelPorta()
  {
    panelPorta.removeAll();
    comboPorta.setEnabled(true);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx     = 0;
    c.gridy     = 0;
    c.anchor    = GridBagConstraints.WEST;
    c.insets    = new Insets(2, 2, 2, 2);
    c.gridwidth = 1;
    c.fill      = GridBagConstraints.BOTH;
    c.weightx   = 1;
    labelVelocidade.setPreferredSize(new Dimension(80, 20));
    labelVelocidade.setMinimumSize(new Dimension(80, 20));
    panelPorta.add(labelVelocidade, c);
    c.gridx++;
    comboVelocidade.setPreferredSize(new Dimension(100, 20));
    comboVelocidade.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(comboVelocidade, c);

    c.gridy++;
    c.gridx = 0;
    labelDataBits.setPreferredSize(new Dimension(80, 20));
    labelDataBits.setMinimumSize(new Dimension(80, 20));
    panelPorta.add(labelDataBits, c);
    c.gridx++;
    comboDataBits.setPreferredSize(new Dimension(100, 20));
    comboDataBits.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(comboDataBits, c);

    c.gridy++;
    c.gridx = 0;
    labelStopBits.setPreferredSize(new Dimension(80, 20));
    labelStopBits.setMinimumSize(new Dimension(80, 20));
    panelPorta.add(labelStopBits, c);
    c.gridx++;
    comboStopBits.setPreferredSize(new Dimension(100, 20));
    comboStopBits.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(comboStopBits, c);

    c.gridy++;
    c.gridx = 0;
    labelParidade.setPreferredSize(new Dimension(80, 20));
    labelParidade.setMinimumSize(new Dimension(80, 20));
    panelPorta.add(labelParidade, c);
    c.gridx++;
    comboParidade.setPreferredSize(new Dimension(100, 20));
    comboParidade.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(comboParidade, c);

    c.gridy++;
    c.gridx = 0;
    labelFluxo.setPreferredSize(new Dimension(80, 20));
    labelFluxo.setMinimumSize(new Dimension(80, 20));
    panelPorta.add(labelFluxo, c);
    c.gridx++;
    comboFluxo.setPreferredSize(new Dimension(100, 20));
    comboFluxo.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(comboFluxo, c);

    c.gridy++;
    c.gridx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelPorta.add(buttonLoopback, c);
    c.gridx++;
    panelPorta.add(buttonDefault, c);

    c.gridy++;
    c.gridx     = 0;
    c.gridwidth = 2;
    panelPorta.add(buttonTest, c);
  }

  /**
   * File layout: export and import directory and command rows, each with a chooser button, then
   * the constants text area stretching to fill the rest.
   */
  private void configPanelArquivo()
  {
    panelPorta.removeAll();
    comboPorta.setEnabled(false);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(2, 2, 2, 2);
    c.gridwidth = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    labelDirExportacao.setPreferredSize(new Dimension(100, 20));
    labelDirExportacao.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(labelDirExportacao, c);
    c.gridx++;
    textDirExportacao.setPreferredSize(new Dimension(120, 20));
    textDirExportacao.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(textDirExportacao, c);
    c.gridx++;
    buttonDirExportacao.setPreferredSize(new Dimension(20, 20));
    buttonDirExportacao.setMinimumSize(new Dimension(20, 20));
    buttonDirExportacao.setMaximumSize(new Dimension(20, 20));
    panelPorta.add(buttonDirExportacao, c);

    c.gridy++;
    c.gridx = 0;
    labelDirImportacao.setPreferredSize(new Dimension(100, 20));
    labelDirImportacao.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(labelDirImportacao, c);
    c.gridx++;
    textDirImportacao.setPreferredSize(new Dimension(120, 20));
    textDirImportacao.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(textDirImportacao, c);
    c.gridx++;
    buttonDirImportacao.setPreferredSize(new Dimension(20, 20));
    buttonDirImportacao.setMinimumSize(new Dimension(20, 20));
    buttonDirImportacao.setMaximumSize(new Dimension(20, 20));
    panelPorta.add(buttonDirImportacao, c);

    c.gridy++;
    c.gridx = 0;
    labelComandoExportacao.setPreferredSize(new Dimension(100, 20));
    labelComandoExportacao.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(labelComandoExportacao, c);
    c.gridx++;
    textComandoExportacao.setPreferredSize(new Dimension(120, 20));
    textComandoExportacao.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(textComandoExportacao, c);
    c.gridx++;
    buttonComandoExportacao.setPreferredSize(new Dimension(20, 20));
    buttonComandoExportacao.setMinimumSize(new Dimension(20, 20));
    buttonComandoExportacao.setMaximumSize(new Dimension(20, 20));
    panelPorta.add(buttonComandoExportacao, c);

    c.gridy++;
    c.gridx = 0;
    labelComandoImportacao.setPreferredSize(new Dimension(100, 20));
    labelComandoImportacao.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(labelComandoImportacao, c);
    c.gridx++;
    textComandoImportacao.setPreferredSize(new Dimension(120, 20));
    textComandoImportacao.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(textComandoImportacao, c);
    c.gridx++;
    buttonComandoImportacao.setPreferredSize(new Dimension(20, 20));
    buttonComandoImportacao.setMinimumSize(new Dimension(20, 20));
    buttonComandoImportacao.setMaximumSize(new Dimension(20, 20));
    panelPorta.add(buttonComandoImportacao, c);

    c.gridy++;
    c.gridx = 0;
    labelVariaveis.setPreferredSize(new Dimension(100, 20));
    labelVariaveis.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(labelVariaveis, c);
    c.gridx++;
    scrollVariaveis.setPreferredSize(new Dimension(100, 20));
    scrollVariaveis.setMinimumSize(new Dimension(100, 20));
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 2;
    c.weightx = 1;
    c.weighty = 1;
    panelPorta.add(scrollVariaveis, c);

    // Refilled with the protocol constants, one per line, each time this layout is built.
    textVariaveis.setText("");
    if (configuracao != null)
    {
      for (String s : configuracao.getConstantes())
      {
        textVariaveis.append(s);
        textVariaveis.append("\n");
      }
    }

  }

  /**
   * Socket layout: address, output port and input port rows; labels keep their size while fields
   * stretch.
   */
  private void configPanelSocket()
  {
    panelPorta.removeAll();
    comboPorta.setEnabled(false);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(2, 2, 2, 2);
    c.gridwidth = 1;
    labelEnderecoSocket.setPreferredSize(new Dimension(100, 20));
    labelEnderecoSocket.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(labelEnderecoSocket, c);
    c.gridx++;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    textEnderecoSocket.setPreferredSize(new Dimension(120, 20));
    textEnderecoSocket.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(textEnderecoSocket, c);

    c.gridy++;
    c.gridx = 0;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    labelPortaSocketOutput.setPreferredSize(new Dimension(100, 20));
    labelPortaSocketOutput.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(labelPortaSocketOutput, c);
    c.gridx++;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    textPortaSocketOutput.setPreferredSize(new Dimension(120, 20));
    textPortaSocketOutput.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(textPortaSocketOutput, c);

    c.gridy++;
    c.gridx = 0;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    labelPortaSocketInput.setPreferredSize(new Dimension(100, 20));
    labelPortaSocketInput.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(labelPortaSocketInput, c);

    c.gridx++;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    textPortaSocketInput.setPreferredSize(new Dimension(120, 20));
    textPortaSocketInput.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(textPortaSocketInput, c);

    // The auxiliary input port row appears only for codes 3 and 9; salvarDadosSocket still saves
    // that field's text for every socket code.
    if (abf.getTipoComunicacao() == 9
            || abf.getTipoComunicacao() == 3)
    {
      c.gridy++;
      c.gridx = 0;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0;
      labelPortaSocketInputTriplex.setPreferredSize(new Dimension(120, 20));
      labelPortaSocketInputTriplex.setMinimumSize(new Dimension(120, 20));
      panelPorta.add(labelPortaSocketInputTriplex, c);

      c.gridx++;
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1;
      textPortaSocketInputTriplex.setPreferredSize(new Dimension(120, 20));
      textPortaSocketInputTriplex.setMinimumSize(new Dimension(120, 20));
      panelPorta.add(textPortaSocketInputTriplex, c);
    }

    // Final empty panel with weighty 1 pushes the rows to the top.
    c.gridy++;
    c.gridx = 0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 2;
    c.weightx = 1;
    c.weighty = 1;
    panelPorta.add(new JPanel(), c);
  }

  /**
   * ODBC layout: worklist and results source rows followed by the same filler.
   */
  private void configPanelOdbc()
  {
    panelPorta.removeAll();
    comboPorta.setEnabled(false);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(2, 2, 2, 2);
    c.gridwidth = 1;
    labelFonteOdbcWorklist.setPreferredSize(new Dimension(120, 20));
    labelFonteOdbcWorklist.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(labelFonteOdbcWorklist, c);
    c.gridx++;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    textFonteOdbcWorklist.setPreferredSize(new Dimension(100, 20));
    textFonteOdbcWorklist.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(textFonteOdbcWorklist, c);

    c.gridy++;
    c.gridx = 0;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    labelFonteOdbcResultados.setPreferredSize(new Dimension(120, 20));
    labelFonteOdbcResultados.setMinimumSize(new Dimension(120, 20));
    panelPorta.add(labelFonteOdbcResultados, c);
    c.gridx++;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    textFonteOdbcResultados.setPreferredSize(new Dimension(100, 20));
    textFonteOdbcResultados.setMinimumSize(new Dimension(100, 20));
    panelPorta.add(textFonteOdbcResultados, c);

    c.gridy++;
    c.gridx = 0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 2;
    c.weightx = 1;
    c.weighty = 1;
    panelPorta.add(new JPanel(), c);
  }

  /**
   * No transport options for this type: the panel is emptied and the port combo disabled.
   */
  private void configPanelManual()
  {
    panelPorta.removeAll();
    comboPorta.setEnabled(false);
  }

  /**
   * Writes the absolute path of the chosen directory into the given field; cancelling leaves it
   * unchanged.
   */
  private void buscaDiretorio(TTextField text)
  {
    JFileChooser chooser = ComponenteFactory.novoJFileChooser("Selecione um Diretório");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      text.setText(chooser.getSelectedFile().getAbsolutePath());
    }
  }

  /**
   * Same as buscaDiretorio but accepts files only, for the export and import commands.
   */
  private void buscaPrograma(TTextField text)
  {
    JFileChooser chooser = ComponenteFactory.novoJFileChooser("Selecione um programa");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      text.setText(chooser.getSelectedFile().getAbsolutePath());
    }
  }

  /**
   * The factory's getSerialInfo is first resolved with ConfigEquipamento.class.getResource and
   * loaded as a page; if that throws, the same string is shown as text. An empty value opens the
   * help window with no content set.
   */
  private void mostrarAjuda()
  {
    TelaAjuda tela = new TelaAjuda(Laboratorio.getInstancia());
    if (!Funcoes.textoVazio(abf.getSerialInfo()))
    {
      try
      {
        tela.setPage(ConfigEquipamento.class.getResource(abf.getSerialInfo()));
      }
      catch (Exception e)
      {
        tela.setText(abf.getSerialInfo());
      }
    }
    tela.setVisible(true);

  }

  /**
   * Rebuilds the protocol option fields from configuracao's variable XML and ends with a
   * stretching filler so the rows stay at the top.
   */
  private void montaPanelVariaveis()
  {
    panelOpcoes.removeAll();
    panelOpcoes.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Stored values of the first configuration replace the protocol's variable XML before the
    // fields are built, when that configuration uses the selected protocol. Every port therefore
    // shows the variables of the first configuration.
    if (configuracao != null && configuracoes != null && !configuracoes.isEmpty()
            && configuracoes.get(0) != null && protocolo != null
            && configuracoes.get(0).getProtocolo() != null
            && protocolo.getClasse().equals(configuracoes.get(0).getProtocolo().getClasse()))
    {
      configuracao.setXmlVariaveis(configuracoes.get(0).getVariaveisConfiguracao());
    }
    if (configuracao != null)
    {
      adicionaVariaveis(c, configuracao.getXmlVariaveis());
    }

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 4;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    panelOpcoes.add(new JPanel(), c);
  }

  /**
   * Each variavel element gives nome, valor, tipo, toolTipText and dependente. The label shows
   * configuracao.getNomeVariavel(nome) in column 0 and the field goes in column 1, one row per
   * variable.
   */
  private void adicionaVariaveis(GridBagConstraints c, String xml)
  {
    String[] variaveis = StringUtil.getValores(xml, "variavel");
    ArrayList<JComponent> campos = new ArrayList<>();
    for (String s : variaveis)
    {
      JComponent campo = null;
      String nome = StringUtil.getValor(s, "nome");
      String valor = StringUtil.getValor(s, "valor");
      String tipo = StringUtil.getValor(s, "tipo");
      String toolTipText = StringUtil.getValor(s, "toolTipText");
      String dependente = StringUtil.getValor(s, "dependente");

      JLabel label = new JLabel(configuracao.getNomeVariavel(nome));
      label.setToolTipText(toolTipText);

      panelOpcoes.add(label, c);
      c.gridx++;
      Dimension d = null;
      // Both edit types become a text field holding valor.
      if (tipo.equalsIgnoreCase(InterfaceamentoConfiguracao.EDIT_RELACIONA)
              || tipo.equalsIgnoreCase(InterfaceamentoConfiguracao.EDIT))
      {
        campo = ComponenteFactory.novoTTextField(100, 3);
        ((TTextField) campo).setText(valor);
        d = new Dimension(100, 20);
      }
      else if (tipo.equalsIgnoreCase(InterfaceamentoConfiguracao.CHECK))
      {
        // Each name in dependente, split on semicolons, is looked up among checkboxes already
        // created, so a dependency only resolves when its parent appears earlier in the XML.
        // Example: dependente a;b links this box with each earlier checkbox named a or b through
        // setPai and addFilho. The box starts selected only when valor is 1.
        campo = new JCheckVariavel("");
        campo.setToolTipText(toolTipText);
        if (!Funcoes.textoVazio(dependente))
        {
          for (String dp : dependente.split(";"))
          {
            for (JComponent jc : campos)
            {
              if (jc.getName().equalsIgnoreCase(dp))
              {
                ((JCheckVariavel) campo).setPai((JCheckVariavel) jc);
                ((JCheckVariavel) jc).addFilho((JCheckVariavel) campo);
              }
            }
          }
        }
        ((JCheckVariavel) campo).setSelected(valor.equalsIgnoreCase("1"));
        ((JCheckVariavel) campo).addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseClicked(MouseEvent e)
          {
            // The state read here decides the direction: selected marks the parent, unselected
            // clears the children.
            boolean b = ((JCheckVariavel) e.getSource()).isSelected();
            if (b)
            {
              ((JCheckVariavel) e.getSource()).marcarPai();
            }
            else
            {
              ((JCheckVariavel) e.getSource()).desmarcarFilhos();
            }
          }
        });
        // Only checkboxes are kept in campos, since only they can be dependency targets.
        d = new Dimension(20, 20);
        campos.add(campo);
      }

      // ADicionando campo
      else if (tipo.equalsIgnoreCase(InterfaceamentoConfiguracao.TIPO_ARQUIVO))
      {
        // A new field replaces textDirImportacaoImagem, which the chooser in actionPerformed
        // writes to; the field takes column 1 and a button named after the variable takes column
        // 2.
        textDirImportacaoImagem = ComponenteFactory.novoTTextField(10000, 3);
        textDirImportacaoImagem.setText(valor);
        d = new Dimension(100, 20);
        adicionaCampo(c, textDirImportacaoImagem, nome, d);
        c.gridx++;

        campo = ComponenteFactory.novoJButton("...", 'E', this);
        d = new Dimension(20, 20);
      }

      // Also sets the name, which salvarVariaveis later writes as the variable name.
      adicionaCampo(c, campo, nome, d);
      c.gridy++;
      c.gridx = 0;
    }
  }

  /**
   * Fixes all four sizes to d so GridBagLayout neither stretches nor shrinks the field, names it
   * after the variable and adds it at the current cell.
   */
  private void adicionaCampo(GridBagConstraints c, JComponent campo, String nome, Dimension d)
  {
    campo.setPreferredSize(d);
    campo.setSize(d);
    campo.setMinimumSize(d);
    campo.setMaximumSize(d);
    campo.setName(nome);
    panelOpcoes.add(campo, c);
  }

  /**
   * Turns panelOpcoes back into variable XML by walking its children in order: text fields are
   * written with tipo EDIT_RELACIONA and checkboxes with CHECK and valor 1 or 0, while labels,
   * buttons and the filler are skipped. The result goes into configuracao and into conf; if the
   * builder fails, conf gets an empty string.
   */
  private void salvarVariaveis(ConfiguracaoSerial conf)
  {
    try
    {
      Component[] componentes = panelOpcoes.getComponents();
      XMLStringBuilder xml = new XMLStringBuilder();
      xml.abrir("variaveis");
      for (Component c : componentes)
      {
        if (c instanceof TTextField)
        {
          xml.abrir("variavel");
          xml.escrever("nome", c.getName());
          xml.escrever("valor", ( (TTextField) c).getText());
          xml.escrever("tipo", InterfaceamentoConfiguracao.EDIT_RELACIONA);
          xml.fechar("variavel");
        }
        else if (c instanceof JCheckBox)
        {
          xml.abrir("variavel");
          xml.escrever("nome", c.getName());
          xml.escrever("valor", ( (JCheckBox) c).isSelected() ? "1" : "0");
          xml.escrever("tipo", InterfaceamentoConfiguracao.CHECK);
          xml.fechar("variavel");
        }
      }
      xml.fechar("variaveis");
      configuracao.setXmlVariaveis(xml.getXML());
      conf.setVariaveisConfiguracao(configuracao.getXmlVariaveis());
    }
    catch (XMLStringBuilderException e)
    {
      e.printStackTrace();
      conf.setVariaveisConfiguracao("");
    }
  }

  /**
   * Preselects the current filters in DialogFiltro, enabling each group only when it has entries,
   * and reads all three back only when the dialog ends with OK. The arrays stay in this form until
   * salvarParametros copies them onto the configurations.
   */
  private void configurarFiltro()
  {
    DialogFiltro dialogFiltros = new DialogFiltro(Laboratorio.getInstancia());

    // Selecionando as coletas filtradas
    if (filtroColetas != null && filtroColetas.length > 0)
    {
      dialogFiltros.getItemColeta().setSelecionados(filtroColetas);
      dialogFiltros.getItemColeta().setSelected(true);
    }

    // Selecionando os destinos filtrados
    if (filtroDestinos != null && filtroDestinos.length > 0)
    {
      dialogFiltros.getItemDestino().setSelecionados(filtroDestinos);
      dialogFiltros.getItemDestino().setSelected(true);
    }

    // Selecionando as situações de requisição filtradas
    if (filtroSituacoesReq != null && filtroSituacoesReq.length > 0)
    {
      dialogFiltros.getItemSituacaoReq().setSelecionados(filtroSituacoesReq);
      dialogFiltros.getItemSituacaoReq().setSelected(true);
    }

    // Abrindo o dialog
    dialogFiltros.setVisible(true);

    // Recuperando os itens selecionados
    if (dialogFiltros.getOK())
    {
      filtroColetas = dialogFiltros.getItemColeta().getSelecionados();
      filtroDestinos = dialogFiltros.getItemDestino().getSelecionados();
      filtroSituacoesReq = dialogFiltros.getItemSituacaoReq().getSelecionados();
    }

  }
}
