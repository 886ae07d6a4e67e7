/*
 * Screen for batch printing, with three modes picked by the constructor's tipo: result reports
 * (LAUDO), work maps (MAPA) or destination protocols (PROTOCOLO). The Consultar button runs
 * consultarRequisicoes on a background thread. It builds a WHERE fragment with getFiltro, runs a
 * mode-specific query, and folds each requisition's exam rows into one row.
 * adicionaRequisicaoModelo then places that row in the "Requisições" model, the "Segunda via"
 * model, or both. Selecting a single requisition calls carregarExames, which loads its exams into
 * the right-hand panel. Printing goes through imprimirRequisicoes (background thread, stoppable)
 * or imprimirExames. Afterwards a fully printed requisition can move to the second-copy tab and
 * the query runs again, while the filter state is saved per mode in user parameters.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.ImprimirMapa;
import evtevex.laboratorio.util.impressao.ImprimirProtocoloDestino;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Swing panel that shares its models, renderers, filter widgets and the static chosen printer
 * between the query thread, the print thread and the event handlers; tipo is fixed at construction
 * and steers almost every branch.
 */
public class FrmImpressaoLote extends FrmPadrao implements ActionListener
{
	/**
	 * Starts from one access check and is overwritten in montarPanelFiltro for LAUDO and MAPA, so
	 * only PROTOCOLO keeps this initial value; it is passed to ImprimirMapa.imprimir as the
	 * patient-visibility argument.
	 */
	private boolean naoPermiteVisualizarPaciente = Acesso.getAcesso(Long.parseLong("0300100302"));

	/**
	 * Values for the constructor's tipo; any value other than LAUDO or MAPA resolves the parameter
	 * keys as PROTOCOLO, though the type-specific branches test each constant explicitly.
	 */
	public final static int LAUDO = 0;
	public final static int MAPA = 1;
	public final static int PROTOCOLO = 2;

  /**
   * Names of synthetic columns that the code fills with setValor: DATA holds the formatted
   * requisition date and SITUACAO the readable exam status shown in the tables.
   */
  private static final String DATA = "data";
  private static final String SITUACAO = "situacao";

  /**
   * User-parameter keys, one set per mode, so each mode remembers its own last filter, exam-panel
   * visibility and divider position.
   */
  private static final String EXIBIR_EXAMES_LAUDO = "FrmImpressaoLoteLaudo.exibirExames";
  private static final String POSICAO_DIVISOR_LAUDO = "FrmImpressaoLoteLaudo.posicaoDivisor";
  private static final String ULTIMO_FILTRO_LAUDO = "FrmImpressaoLoteLaudo.ultimoFiltro";

  private static final String EXIBIR_EXAMES_MAPA = "FrmImpressaoLoteMapa.exibirExames";
  private static final String POSICAO_DIVISOR_MAPA = "FrmImpressaoLoteMapa.posicaoDivisor";
  private static final String ULTIMO_FILTRO_MAPA = "FrmImpressaoLoteMapa.ultimoFiltro";

  private static final String EXIBIR_EXAMES_PROTOCOLO = "FrmImpressaoLoteProtocolo.exibirExames";
  private static final String POSICAO_DIVISOR_PROTOCOLO = "FrmImpressaoLoteProtocolo.posicaoDivisor";
  private static final String ULTIMO_FILTRO_PROTOCOLO = "FrmImpressaoLoteProtocolo.ultimoFiltro";

  /**
   * Resolved once in the constructor from tipo and used by carregarParametros and gravarParametros
   * to read and write the current mode's settings.
   */
  private final String EXIBIR_EXAMES;
  private final String POSICAO_DIVISOR;
  private final String ULTIMO_FILTRO;


  /**
   * Mode-specific options: checkOrdemPaciente and checkFiltrarImpressao are only placed on screen
   * for PROTOCOLO, checkExamesProntos only for LAUDO and checkConsiderarFiltroMapa only for MAPA.
   */
  private JCheckBox checkOrdemPaciente = new JCheckBox("Ordenar por paciente");
  private JCheckBox checkFiltrarImpressao = ComponenteFactory.novoJCheckBox("Filtrar por data e hora de impressão", this);
  private JCheckBox checkExamesProntos = new JCheckBox("Todos os exames prontos");
  /**
   * These two boxes are kept consistent by listeners in the constructor: grouping multi-guide
   * requisitions always implies that multi-guides respect the filters.
   */
  private JCheckBox checkMultiguiaRespeitaFiltro = new JCheckBox("Multiguias respeitam os filtros");
  private JCheckBox checkConsiderarFiltroMapa = new JCheckBox("Considerar filtro ao imprimir");
  private JCheckBox checkReimprimirExames = new JCheckBox("Reimprimir exames impressos anteriormente (segunda via)");
  private JCheckBox checkAgruparMultiguias = new JCheckBox("Agrupar multiguias");

  private JPanel panelRequisicoes = new JPanel(new BorderLayout());
  private JPanel panelExames = new JPanel(new BorderLayout());
  private JPanel panelBarraExames = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
  private JProgressBar progress = new JProgressBar();
  private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);
  private JTabbedPane tabbedRequisicoes = new JTabbedPane();
  private JTabbedPane tabbedExames = new JTabbedPane();

  private TTextField textDataIni = new TTextField(0, TTextField.DATA);
  private TTextField textDataFin = new TTextField(0, TTextField.DATA);
  private JLabel labelDataIni = new JLabel("Data Inicial:");
  private JLabel labelDataFin = new JLabel("Data Final:");
  private TTextField textHoraIni = new TTextField(5, TTextField.HORA);
  private TTextField textHoraFin = new TTextField(5, TTextField.HORA);

  private JButton buttonExibirOcultar = ComponenteFactory.novoJButton(this, null, null, false);
  private JButton buttonImprimirRequisicoes = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
  private JButton buttonImprimirTodos = ComponenteFactory.novoJButton("Imprimir Todos", 'T', this, null, null, false);
  private JButton buttonImprimirExames = ComponenteFactory.novoJButton("Imprimir", 'm', this, null, null, false);
  private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
  private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
  private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
  private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
  private JButton buttonParar = ComponenteFactory.novoJButton("Parar", 'P', this, null, null);

  /**
   * Main list of requisitions still to print; each row is the first exam row of a requisition
   * group, enriched with DATA and an aggregated "lancado" flag.
   */
  private ModeloResultSet modeloRequisicoes = new ModeloResultSet("Requisição", "req_codigo", "Paciente", "pac_nome", "Data", DATA);
  /**
   * Requisitions that already have printed content (LAUDO) or whose map is fully printed (MAPA);
   * shown in the "Segunda via" tab only when it has rows and the mode is not PROTOCOLO.
   */
  private ModeloResultSet modeloSegundaVia = new ModeloResultSet("Requisição", "req_codigo", "Paciente", "pac_nome", "Data", DATA);
  /**
   * Exams of the selected requisition in the current-print view; carregarModeloExames clears and
   * refills it on each selection.
   */
  private ModeloResultSet modeloExames = new ModeloResultSet("Código", "exa_codigo", "Exame", "exa_descricao", "Material", "mco_abreviatura", "Situação", SITUACAO);
  /**
   * Exams of the selected requisition already in a printed or delivered state (LAUDO) or with
   * blank status (MAPA), filled by carregarModeloExamesSegundaVia.
   */
  private ModeloResultSet modeloExamesSegundaVia = new ModeloResultSet("Código", "exa_codigo", "Exame", "exa_descricao", "Material", "mco_abreviatura", "Situação", SITUACAO);

  /**
   * Filter widgets created in montarPanelFiltro; itemConvenio stays null when ocultarConvenio is
   * true, which is why every use of it is guarded.
   */
  private CheckItemFiltro itemFilial, itemColeta, itemConvenio, itemDestino, itemSituacao, itemPrioridade, itemMedico, itemExame, itemSetor;

  /**
   * Renderer for the requisition table that paints debtor rows red and aligns the code and date
   * columns; for PROTOCOLO the table uses RenderProtocolo instead.
   */
  private CorTableCellRenderer rendererReq = new CorTableCellRenderer();

  private CorTableCellRenderer rendererSegVia = new CorTableCellRenderer();

  private JPanel panelFiltro;

	/**
	 * Static, so every instance shares it: left empty, the first print call receives the printer
	 * from its RetornoImpressaoResultados and later prints reuse it until acaoFechar resets it.
	 */
	private static String impressoraSelecionada;

  /**
   * Initial exam table; carregarModeloExames replaces tableExames with a new table wired to
   * listenerExames on every load, so this listener only acts before the first load.
   */
  private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, new ListSelectionListener()
  {
  	public void valueChanged(ListSelectionEvent e)
  	{
    	carregarExames();
	  }
  }, new int[]{});

  private JTable tableExamesSegundaVia = ComponenteFactory.novoJTable(modeloExamesSegundaVia, new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent e)
    {
      carregarExames();
    }
  }, new int[]{});

  private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent e)
    {
      carregarExames();
    }
  }, new int[]{70, 0, 85});

  private JTable tableSegundaVia = ComponenteFactory.novoJTable(modeloSegundaVia, new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent e)
    {
      carregarExames();
    }
  }, new int[]{70, 0, 85});

  /**
   * Listener given to each rebuilt exam table so that a selection change only re-evaluates the
   * exam print button, without reloading exams.
   */
  ListSelectionListener listenerExames = new ListSelectionListener()
	{
  	public void valueChanged(ListSelectionEvent e)
    {
      validarBotaoImprimirExames();
	  }
  };

  ListSelectionListener listenerExamesSegundaVia = new ListSelectionListener()
  {
    public void valueChanged(ListSelectionEvent e)
    {
      validarBotaoImprimirExamesSegundaVia();
    }
  };

  /**
   * Whether the exam panel is attached to the split pane; restored from user parameters and
   * toggled by buttonExibirOcultar.
   */
  private boolean exibirExames = true;
  /**
   * Set by the Parar button on the event thread and read by the print loop before each
   * requisition, so a stop takes effect after the current print finishes.
   */
  private boolean pararImpressao = false;
  /**
   * Guards the second tab listener added inside consultarRequisicoes so that repeated queries do
   * not stack duplicate listeners.
   */
  private boolean listenerAbaRequisicoesAdicionado = false;
  /**
   * Divider location in pixels, remembered while the exam panel is hidden and reapplied when it is
   * shown again.
   */
  private int posicaoDivisor = 350;

  private int tipo;

  /**
   * When true, requisitions with an outstanding balance can be printed and are not painted red.
   */
  private boolean acessoImprimirDevedor = Acesso.getAcesso(400500105L);
  private boolean acessoProibirSegundaVia = Acesso.getAcesso(400500111L);

  /**
   * Filial filtering starts enabled whenever the integration type is anything but "N"; the
   * constructor may widen it further for LAUDO and MAPA.
   */
  private boolean filtrarFilial = !ParametrosGerais.getTipoIntegracao().equals("N");

	/**
	 * Set in montarPanelFiltro before itemConvenio would be built; when true the agreement filter
	 * is never created, saved, restored or applied.
	 */
	private boolean ocultarConvenio;


  /**
   * Builds the screen for one mode. The order matters: montarPanelFiltro must run before
   * carregarParametros, because it creates the filter items and sets ocultarConvenio, which
   * carregarParametros both rely on.
   */
  public FrmImpressaoLote(int tipo)
	{
  	this.tipo = tipo;
    // Example: tipo MAPA selects "FrmImpressaoLoteMapa.exibirExames"; tipo 7 would fall through to
    // the protocol keys.
    EXIBIR_EXAMES = tipo == LAUDO ? EXIBIR_EXAMES_LAUDO : tipo == MAPA ? EXIBIR_EXAMES_MAPA : EXIBIR_EXAMES_PROTOCOLO;
    POSICAO_DIVISOR = tipo == LAUDO ? POSICAO_DIVISOR_LAUDO : tipo == MAPA ? POSICAO_DIVISOR_MAPA : POSICAO_DIVISOR_PROTOCOLO;
	  ULTIMO_FILTRO = tipo == LAUDO ? ULTIMO_FILTRO_LAUDO : tipo == MAPA ? ULTIMO_FILTRO_MAPA : ULTIMO_FILTRO_PROTOCOLO;

    setLayout(new BorderLayout());

    // Each mode gets its own title bar; only LAUDO and MAPA can widen the filial filter through an
    // extra access check.
    if(tipo == LAUDO)
    {
      Funcoes.criaBarraDescricao(this, "Impressão por lote", "Impressão de resultados por lote", "recepcao/impressao_lote.jpg");
      filtrarFilial = filtrarFilial || Acesso.getAcesso(400500109L);
    }
    else if(tipo == MAPA)
    {
      Funcoes.criaBarraDescricao(this, "Impressão por lote", "Impressão de mapas por lote", "triagem/mapa_lote.jpg");
      filtrarFilial = filtrarFilial || Acesso.getAcesso(300100301L);
    }
    else if(tipo == PROTOCOLO)
    {
      Funcoes.criaBarraDescricao(this, "Impressão de protocolo de destino", "Impressão de protocolos de destino por lote", "recepcao/protocolo_destino.jpg");
      // Protocol printing works per requisition only, so the exam-level print button is hidden.
      buttonImprimirExames.setVisible(false);
    }

    JPanel panelTemp;
    // The filter panel goes on top, the progress bar at the bottom and the requisition/exam split
    // in the middle of the central area.
    add(panelTemp = new JPanel(new BorderLayout()), BorderLayout.CENTER);
    panelTemp.add(panelFiltro = new JPanel(), BorderLayout.NORTH);

    montarPanelFiltro(panelFiltro);
    panelTemp.add(progress, BorderLayout.SOUTH);
    panelTemp.add(splitCentral, BorderLayout.CENTER);

    // The progress bar stays hidden until a query or print shows it; its text is set by those
    // threads.
    progress.setStringPainted(true);
    progress.setString("");
    progress.setVisible(false);
    splitCentral.setBorder(null);
    splitCentral.setDividerSize(3);
    splitCentral.setDividerLocation(posicaoDivisor);

    add(panelTemp = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
    JPanel panelAux;
    panelTemp.add(panelAux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), BorderLayout.WEST);
    	panelAux.add(buttonExibirOcultar);

   // The reprint checkbox appears only for LAUDO users allowed to reprint; users without
   // permission have it forced off so imprimirRequisicoes never passes a selected value for them.
   if(tipo == LAUDO && getPermiteReimprimirExames())
   {
  	 panelAux.add(checkReimprimirExames);
   }
   else if(!(getPermiteReimprimirExames()))
   {
  		 checkReimprimirExames.setSelected(false);
   }

    panelTemp.add(panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.EAST);

    	panelAux.add(buttonParar);
    	panelAux.add(buttonFechar);

    panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
    panelRequisicoes.add(tabbedRequisicoes, BorderLayout.CENTER);
    panelRequisicoes.add(panelTemp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3)), BorderLayout.SOUTH);

    panelAux = new JPanel();
    panelAux.setPreferredSize(new Dimension(3, 10));

    panelTemp.add(buttonImprimirTodos);
    panelTemp.add(panelAux);
    panelTemp.add(buttonImprimirRequisicoes);

    Insets mrg = buttonImprimirTodos.getMargin();
    buttonImprimirTodos.setMargin(new Insets(mrg.top, 3, mrg.bottom, 3));
    buttonImprimirRequisicoes.setMargin(buttonImprimirTodos.getMargin());
    buttonImprimirExames.setMargin(buttonImprimirTodos.getMargin());

    buttonParar.setVisible(false);

    panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));

    panelBarraExames.add(buttonImprimirExames);


    // Switching between "Requisições" and "Segunda via" reloads the exam panel for the selected
    // row of the newly active tab.
    tabbedRequisicoes.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        carregarExames();
      }
    });

    // Tab 0 of the exam pane holds tableExames; any other index is checked against the second-copy
    // exam table.
    tabbedExames.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
      	int tab = tabbedExames.getSelectedIndex();
        if(tab == 0)
        	validarBotaoImprimirExames();
        else
        	validarBotaoImprimirExamesSegundaVia();
      }
    });

    // Delete removes the selected requisition only from the in-memory list after confirmation;
    // both exam models are cleared first so the panel does not keep showing exams of a removed
    // row.
    tableRequisicoes.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if(e.getKeyCode() == KeyEvent.VK_DELETE)
        {
          int linha = -1;
          // getSelectedRow returns -1 when nothing is selected, so the confirmation is only asked
          // when a row exists.
          if((linha = tableRequisicoes.getSelectedRow()) > -1 && Funcoes.mensagem(FrmImpressaoLote.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
          {
            ((ModeloResultSet)tableExames.getModel()).limpar();
            ((ModeloResultSet)tableExamesSegundaVia.getModel()).limpar();
            modeloRequisicoes.removerRegistro(linha);
            modeloRequisicoes.fireTableDataChanged();

            if(tableRequisicoes.getRowCount() > 0)
              ScreenUtil.requisitarFoco(tableRequisicoes);
          }
        }
      }
    });

    // Clicking a header sorts the model, which also listens to the header's mouse events.
    modeloRequisicoes.setOrdenarColunas(true);
    tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);

    // PROTOCOLO tables use RenderProtocolo, so the alignment and red debtor rows configured on
    // rendererReq below have no visible effect in that mode.
    if (tipo == PROTOCOLO)
    {
    	tableRequisicoes.setDefaultRenderer(Object.class, new RenderProtocolo());
    	tableRequisicoes.setDefaultRenderer(Number.class, new RenderProtocolo());
    }
    else
    {
	    tableRequisicoes.setDefaultRenderer(Object.class, rendererReq);
	    tableRequisicoes.setDefaultRenderer(Number.class, rendererReq);
    }
    // Column 0 (requisition code) is right-aligned and column 2 (date) centered; column 1, the
    // patient, keeps default alignment.
    rendererReq.setAlinhamentoColuna(0, SwingConstants.RIGHT);
    rendererReq.setAlinhamentoColuna(2, SwingConstants.CENTER);

    tableSegundaVia.setDefaultRenderer(Object.class, rendererSegVia);
    tableSegundaVia.setDefaultRenderer(Number.class, rendererSegVia);
    rendererSegVia.setAlinhamentoColuna(0, SwingConstants.RIGHT);
    rendererSegVia.setAlinhamentoColuna(2, SwingConstants.CENTER);

    tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
    tableRequisicoes.getColumnModel().getColumn(2).setMinWidth(80);

    tableSegundaVia.getColumnModel().getColumn(0).setMinWidth(70);
    tableSegundaVia.getColumnModel().getColumn(2).setMinWidth(80);

    modeloSegundaVia.setOrdenarColunas(true);
    tableSegundaVia.getTableHeader().addMouseListener(modeloSegundaVia);

    // Restores the saved filter and exam-panel state now that all widgets exist.
    carregarParametros();

    ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem)Laboratorio.getInstancia().getRootPane().getGlassPane();
        InfoRequisicao info = new InfoRequisicao(Laboratorio.getInstancia(), glassPaneMensagem);
        Registro reg = tabbedRequisicoes.getSelectedIndex() == 0 ? modeloRequisicoes.getRegistro(tableRequisicoes.getSelectedRow()) :
          modeloSegundaVia.getRegistro(tableSegundaVia.getSelectedRow());
        if(reg != null)
          info.setRequisicao(reg.getString("fil_codigo"), reg.getInt("req_codigo"));
        info.setVisible(true);
      }
    });

	  // Selecting "Agrupar multiguias" also checks "Multiguias respeitam os filtros", keeping the
	  // rule that grouping implies filtered multi-guides.
	  checkAgruparMultiguias.addChangeListener(new ChangeListener()
	  {
		  public void stateChanged(ChangeEvent e)
		  {
			  if (checkAgruparMultiguias.isSelected() && !checkMultiguiaRespeitaFiltro.isSelected()) {
				  checkMultiguiaRespeitaFiltro.setSelected(true);
			  }
		  }
	  });

	  // Mirror of the listener above: unchecking "respeitam os filtros" unchecks grouping, so the
	  // two boxes can never end up as grouped but unfiltered.
	  checkMultiguiaRespeitaFiltro.addChangeListener(new ChangeListener()
	    {
	      public void stateChanged(ChangeEvent e)
	      {
		      if (!(checkMultiguiaRespeitaFiltro.isSelected()) && checkAgruparMultiguias.isSelected()) {
			      checkAgruparMultiguias.setSelected(false);
		      }
	      }
	    });
  }

  /**
   * F2 opens the date picker for whichever date field has focus; when the print-filter checkbox
   * has focus it only makes the end-hour field visible.
   */
  public void pressioneiF2()
  {
    if(textDataIni.hasFocus())
      Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
    else if(textDataFin.hasFocus())
      Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
    else if(checkFiltrarImpressao.hasFocus())
    	textHoraFin.setVisible(true);
  }

  /**
   * Single dispatcher for every button and the print-filter checkbox; any exception is shown
   * through ErrorLogger rather than propagated to Swing.
   */
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      Object o = e.getSource();

      if(o == buttonDataIni)
        Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel)buttonDataIni.getParent(), false);
      else if(o == buttonDataFin)
        Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel)buttonDataFin.getParent(), false);
      else if(o == buttonFechar)
      	acaoFechar();
      else if(o == buttonParar)
      	pararImpressao = true;
      else if(o == buttonConsultar)
      {
      	// consultarRequisicoes returns as soon as its thread starts, so the sorting and saving
      	// below run right away, not after the query completes.
      	consultarRequisicoes();

        //Por padrão, ordena as tabelas pela primeira coluna
        try
        {
          // Sorts both models by column 0; the second argument is passed as-is to ordenarColuna,
          // and any failure is swallowed so a sort error never blocks saving.
          modeloRequisicoes.ordenarColuna(0,1);
          modeloSegundaVia.ordenarColuna(0,1);
        }
        catch(Exception ex)
        {}

        // Every query saves the current filter so the next session of this mode starts with it.
        gravarParametros();
      }
      else if(o == buttonExibirOcultar)
      {
        // Toggles the exam panel and saves the new visibility and divider position at once.
        exibirOcultarExames(!exibirExames);
        gravarParametros();
      }
      else if(o == buttonImprimirRequisicoes)
      {
        // Prints the selected rows of whichever requisition tab is active.
        if(tabbedRequisicoes.getSelectedIndex() == 0)
          imprimirRequisicoes(modeloRequisicoes, tableRequisicoes.getSelectedRows());
        else
          imprimirRequisicoes(modeloSegundaVia, tableSegundaVia.getSelectedRows());
      }
      else if(o == buttonImprimirTodos)
      {
        int[] linhas = new int[tabbedRequisicoes.getSelectedIndex() == 0 ? tableRequisicoes.getRowCount() : tableSegundaVia.getRowCount()];
        for(int i=0; i<linhas.length; i++)
          linhas[i] = i;

        imprimirRequisicoes(tabbedRequisicoes.getSelectedIndex() == 0 ? modeloRequisicoes : modeloSegundaVia, linhas);
      }
      else if(o == buttonImprimirExames)
      {
       imprimirExames();
      }
      else if(o == checkFiltrarImpressao)
      {
      	apresentarFiltroHora(checkFiltrarImpressao.isSelected());
      }
    }
    catch(Exception ex)
    {
      // The literal passed as the last argument is a fixed tag that ErrorLogger shows alongside
      // the message.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FrmImpressaoLote: 217");
    }
  }

	/**
	 * Closing resets the shared printer choice, hides this panel and empties its parent container.
	 */
	private void acaoFechar() {
		// Being static, this also clears the printer for any other open instance.
		impressoraSelecionada = "";
		setVisible(false);
		if(getParent() != null)
			getParent().removeAll();
	}

	/**
	 * Access-module codes for each mode, exposed statically so callers can check access before
	 * creating the screen.
	 */
	public static long getModuloAcessoLaudo()
	{
		return 400500102L;
	}


	public static long getModuloAcessoMapa()
  {
  	return 300100300L;
  }

	public static long getModuloAcessoProtocolo() {
		return 201300100L;
	}


  /**
   * Lays out the filter grid: column 0 holds filial (optional), collection, destination, agreement
   * (optional) and exam; column 1 holds priority, doctor, situation and sector; columns 2 onward
   * hold the dates, optional hours, mode checkboxes and Consultar. It also sets ocultarConvenio
   * and naoPermiteVisualizarPaciente, which later code reads.
   */
  private void montarPanelFiltro(JPanel panel)
  {
    panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
    panel.setLayout(new GridBagLayout());
    GridBagConstraints cons = new GridBagConstraints();

    // All filter items share this 150x20 size as both preferred and minimum, so GridBagLayout does
    // not shrink them.
    Dimension dim = new Dimension(150, 20);

    cons.fill = GridBagConstraints.NONE;
    cons.gridwidth = 1;
    cons.gridheight = 1;
    cons.weightx = 0.0;
    cons.gridx = 0;

    // The filial item has no restriction condition, unlike the others below, which are each given
    // "fil_codigo = " plus the default filial.
    itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
    itemFilial.setDados("filiais_postocoleta", new String[]
    {"fil_codigo", "fil_descricao"}, new String[]
    {"Código", "Descrição"}, new int[]
    {70, 0});
    itemFilial.setColunaHint(1);
    itemFilial.setPreferredSize(dim);
    itemFilial.setMinimumSize(dim);

    // Rows advance only when a component is actually added, so hiding the filial item moves the
    // others up one row.
    cons.gridy = 0;
    if(filtrarFilial)
    {
      panel.add(itemFilial, cons);
      cons.gridy++;
    }

    // The last constructor argument is a restriction built from Variaveis.filialPadrao at build
    // time; changing the default filial later does not update it.
    itemColeta = new CheckItemFiltro("Coletas", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
    itemColeta.setDados("coletas", new String[]
    {"col_codigo", "col_descricao"}, new String[]
    {"Código", "Descrição"}, new int[]
    {70, 0});
    itemColeta.setColunaHint(1);
    itemColeta.setPreferredSize(dim);
    itemColeta.setMinimumSize(dim);
    cons.insets = new Insets(1, 1, 1, 1);
    panel.add(itemColeta, cons);

    cons.gridy++;
    itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
    itemDestino.setDados("destino", new String[]
    {"des_codigo", "des_descricao"}, new String[]
    {"Código", "Descrição"}, new int[]
    {70, 0});
    itemDestino.setColunaHint(1);
    itemDestino.setPreferredSize(dim);
    itemDestino.setMinimumSize(dim);
    panel.add(itemDestino, cons);



	  // Reset here so only LAUDO and MAPA can hide the agreement filter; PROTOCOLO always shows it
	  // and keeps the patient flag from the field initializer.
	  ocultarConvenio = false;
	  if(tipo == LAUDO)
    {
      ocultarConvenio =  Acesso.getAcesso(Long.parseLong("0400500118"));
	    naoPermiteVisualizarPaciente = Acesso.getAcesso(Long.parseLong("0400500111"));
    }
    else if(tipo == MAPA)
    {
    	 ocultarConvenio = Acesso.getAcesso(Long.parseLong("0300100303"));
      naoPermiteVisualizarPaciente = Acesso.getAcesso(Long.parseLong("0300100302"));
    }

	  // When hidden, itemConvenio is never constructed and stays null.
	  if (!ocultarConvenio)
	  {
		  cons.gridy++;
		  itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		  itemConvenio.setDados("convenios", new String[]
				  {"con_codigo", "con_fantasia"}, new String[]
				  {"Código", "Fantasia"}, new int[]
						  {70, 0});
		  itemConvenio.setColunaHint(1);
		  itemConvenio.setPreferredSize(dim);
		  itemConvenio.setMinimumSize(dim);
		  panel.add(itemConvenio, cons);
	  }


    cons.gridy++;
  	itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
    itemExame.setDados("exames", new String[]
    {"exa_codigo", "exa_descricao"}, new String[]
    {"Código", "Descrição"}, new int[]
    {70, 0});
    itemExame.setColunaHint(1);
    itemExame.setPreferredSize(dim);
    itemExame.setMinimumSize(dim);
    panel.add(itemExame, cons);


    // Second column starts at row 0 with a 20-pixel left inset to separate it from the first.
    cons.gridx = 1;
    cons.gridy = 0;
    cons.insets = new Insets(1, 20, 1, 1);
    itemPrioridade = new CheckItemFiltro("Prioridade", "Filtrar", "Filtrando prioridades", "fil_codigo = " + Variaveis.filialPadrao);
    itemPrioridade.setDados("prioridade", new String[]
    {"pri_codigo", "pri_descricao"}, new String[]
    {"Código", "Descrição"}, new int[]
    {70, 0});
    itemPrioridade.setColunaHint(1);
    itemPrioridade.setPreferredSize(dim);
    itemPrioridade.setMinimumSize(dim);
    panel.add(itemPrioridade, cons);

    cons.gridy++;
    // The doctor item selects on three key columns (council, registration, state) at indices 0, 1
    // and 2, which getFiltro reads back with getSelecionadosAvancado.
    itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int[]
    {0, 1, 2}, true);
    itemMedico.setDados("medico", new String[]
    {"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]
    {"Conselho", "Código", "UF", "Nome"}, new int[]
    {30, 70, 30, 0}, 4, false, true, false);
    itemMedico.setColunaHint(2);
    itemMedico.setPreferredSize(dim);
    itemMedico.setMinimumSize(dim);
    panel.add(itemMedico, cons);

    cons.gridy++;
  	itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
    itemSituacao.setDados("situacao", new String[]
    {"sit_codigo", "sit_descricao"}, new String[]
    {"Código", "Descrição"}, new int[]
    {70, 0});
    itemSituacao.setColunaHint(1);
    itemSituacao.setPreferredSize(dim);
    itemSituacao.setMinimumSize(dim);
    panel.add(itemSituacao, cons);

    cons.gridy++;
  	itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
    itemSetor.setDados("setores", new String[]
    {"set_codigo", "set_descricao"}, new String[]
    {"Código", "Descrição"}, new int[]
    {70, 0});
    itemSetor.setColunaHint(1);
    itemSetor.setPreferredSize(dim);
    itemSetor.setMinimumSize(dim);
    panel.add(itemSetor, cons);

    // Hour fields are sized here for every mode but are only added to the grid for PROTOCOLO.
    textHoraIni.setPreferredSize(new Dimension(60, 20));
    textHoraIni.setMinimumSize(new Dimension(60, 20));
    textHoraFin.setPreferredSize(new Dimension(60, 20));
    textHoraFin.setMinimumSize(new Dimension(60, 20));

    // Date labels, fields and picker buttons occupy consecutive columns starting at 2; for
    // PROTOCOLO the hour field takes the next column.
    cons.gridx = 2;
    cons.gridy = 0;
    cons.anchor = GridBagConstraints.WEST;
    textDataIni.setPreferredSize(new Dimension(100, 20));
    textDataIni.setMinimumSize(new Dimension(100, 20));
    buttonDataIni.setFocusable(false);
    buttonDataIni.setPreferredSize(new Dimension(20, 20));
    buttonDataIni.setMinimumSize(new Dimension(20, 20));
    cons.insets = new Insets(1, 20, 1, 1);
    panel.add(labelDataIni, cons);
    cons.gridx++;
    cons.insets = new Insets(1, 1, 1, 1);
    panel.add(textDataIni, cons);
    cons.gridx++;
    cons.insets = new Insets(1, 0, 1, 1);
    panel.add(buttonDataIni, cons);

    // In PROTOCOLO the start hour sits right after the date picker; apresentarFiltroHora controls
    // its visibility.
    if(tipo == PROTOCOLO)
    {
    	cons.gridx++;
    	cons.insets = new Insets(1, 1, 1, 0);
    	panel.add(textHoraIni, cons);
    }

    cons.gridy++;
    cons.gridx = 2;
    textDataFin.setPreferredSize(new Dimension(100, 20));
    textDataFin.setMinimumSize(new Dimension(100, 20));
    buttonDataFin.setFocusable(false);
    buttonDataFin.setPreferredSize(new Dimension(20, 20));
    buttonDataFin.setMinimumSize(new Dimension(20, 20));
    cons.insets = new Insets(1, 20, 1, 1);
    panel.add(labelDataFin, cons);
    cons.gridx++;
    cons.insets = new Insets(1, 1, 1, 1);
    panel.add(textDataFin, cons);
    cons.gridx++;
    cons.insets = new Insets(1, 0, 1, 1);
    panel.add(buttonDataFin, cons);

    if(tipo == PROTOCOLO)
    {
	    cons.gridx++;
	    cons.insets = new Insets(1, 1, 1, 1);
    	panel.add(textHoraFin, cons);
    }

    cons.gridy++;
    cons.gridx = 2;
    // PROTOCOLO spans 4 columns because of the extra hour column; other modes span 3.
    cons.gridwidth = tipo == PROTOCOLO ? 4 : 3;
    cons.insets = new Insets(1, 20, 1, 1);
    // The third row holds one mode-specific checkbox: ready exams for LAUDO, print-time filter for
    // PROTOCOLO, and filter-on-print for MAPA.
    if(tipo == LAUDO)
    	panel.add(checkExamesProntos, cons);
    else if(tipo == PROTOCOLO)
    	panel.add(checkFiltrarImpressao, cons);
    else if(tipo == MAPA)
    	panel.add(checkConsiderarFiltroMapa, cons);

	  // The two multi-guide checkboxes are added for every mode, below the mode-specific one.
	  cons.gridy++;
	  cons.gridx = 2;
	  cons.gridwidth = tipo == PROTOCOLO ? 4 : 3;
	  cons.insets = new Insets(1, 20, 1, 1);
	  panel.add(checkMultiguiaRespeitaFiltro, cons);

	  cons.gridy++;
	  cons.gridx = 2;
	  cons.gridwidth = tipo == PROTOCOLO ? 4 : 3;
	  cons.insets = new Insets(1, 20, 1, 1);
	  panel.add(checkAgruparMultiguias, cons);

    if(tipo == PROTOCOLO)
    {
    	cons.gridy++;
    	cons.insets = new Insets(1, 20, 1, 1);
    	panel.add(checkOrdemPaciente, cons);
    }

    // Consultar is placed at column 6 for LAUDO and MAPA and at column 4 for PROTOCOLO, on the row
    // after the last checkbox.
    if(tipo != PROTOCOLO)
    {
	    cons.gridx = 6;
	    cons.gridwidth = 2;
	    cons.anchor = GridBagConstraints.WEST;
	    buttonConsultar.setPreferredSize(new Dimension(110, 20));
	    buttonConsultar.setMinimumSize(new Dimension(110, 20));
	    cons.insets = new Insets(1, 5, 1, 1);
	    panel.add(buttonConsultar, cons);

	    // An empty panel with weightx 1.0 at row 0, column 6 takes all extra width, keeping the
	    // other controls packed to the left.
	    cons.gridy = 0;
	    cons.gridx = 6;
	    cons.weightx = 1.0;
	    cons.fill = GridBagConstraints.HORIZONTAL;
	    panel.add(new JPanel(), cons);
    }
    else
    {
    	cons.gridx = 4;
	    cons.gridwidth = 2;
	    cons.anchor = GridBagConstraints.WEST;
	    buttonConsultar.setPreferredSize(new Dimension(110, 20));
	    buttonConsultar.setMinimumSize(new Dimension(110, 20));
	    cons.insets = new Insets(1, 5, 1, 1);
	    panel.add(buttonConsultar, cons);

	    cons.gridy = 0;
	    cons.gridx = 6;
	    cons.weightx = 1.0;
	    cons.fill = GridBagConstraints.HORIZONTAL;
	    panel.add(new JPanel(), cons);
    }


  }

  /**
   * Runs the search on a new thread: it resets models, renderers and tabs, disables the controls,
   * queries the requisitions, groups them and adds multi-guide children. It then rebuilds the tabs
   * and, in the finally block, re-enables the controls.
   */
  private void consultarRequisicoes()
  {
    // The work runs off the event thread so the progress bar can update during long queries.
    new Thread()
    {
      public void run()
      {
        String SQL = "";

        try
        {
          // Starts indeterminate because the row count is unknown until the query returns.
          progress.setString("Pesquisando. Aguarde...");
          progress.setValue(0);
          progress.setIndeterminate(true);
          progress.setVisible(true);
          tabbedRequisicoes.removeAll();
          tabbedExames.removeAll();
          modeloRequisicoes.limpar();
          modeloSegundaVia.limpar();
          rendererReq.limpar();
          rendererSegVia.limpar();
          // Disabled here and re-enabled in finally, so a failure never leaves the screen locked.
          habilitarDesabilitar(false);

          Statement st = Conexao.getStatement();
          if (st != null)
          {
            Registro[] consultados, multi;
            // PROTOCOLO needs a full condition while the other queries take a bare code; with
            // default filial 1 this gives "a.fil_codigo = 1" versus "1".
            String filiais = (tipo == PROTOCOLO ? "a.fil_codigo = " : "") + Variaveis.filialPadrao;

            // When specific filiais are selected, they replace the default filial entirely with an
            // expression over a.fil_codigo.
            if(itemFilial.isSelected() && itemFilial.getSelecionados(0) != null && itemFilial.getSelecionados(0).length > 0)
              filiais = ImpressaoResultados.getExpressao("a.fil_codigo", itemFilial.getSelecionados(0), false);

            // Each mode has its own select; the first query asks for the main requisitions, and
            // multi-guide children are fetched one by one below.
            if (tipo == PROTOCOLO)
              SQL = ImpressaoResultados.getSelectImpressaoProtocolo(filiais, getFiltro(), checkOrdemPaciente.isSelected());
            else if(tipo == MAPA)
              SQL = ImpressaoResultados.getSelectRequisicaoExameMapa(filiais, getFiltro(), null, true, null, false);
            else
              SQL = ImpressaoResultados.getSelectRequisicaoExame(filiais, getFiltro(), null, true);
              
            // All rows are read into an array before grouping, so the progress maximum equals the
            // raw exam-row count, not the number of requisitions.
            consultados = Registro.getRegistros(Conexao.executeQuery(st, SQL));

            // From here on, progress is determinate and labelled with a percentage built by
            // StringUtil.
            progress.setMaximum(consultados.length);
            progress.setIndeterminate(false);
            progress.setString(StringUtil.getStringProgresso("Consultando: ", progress));

            // cada chamada de adicionaRequisicaoModelo consome todas as linhas da mesma requisicao
            int indice = 0;
            // The loop ends when adicionaRequisicaoModelo returns an index at or past the array
            // length.
            while(indice < consultados.length)
            {
              progress.setValue(indice);
              progress.setString(StringUtil.getStringProgresso("Consultando: ", progress));
              Registro reg = consultados[indice];

              // reg was captured before the call, so the multi-guide lookup below uses the group's
              // first row even though indice has advanced.
              indice = adicionaRequisicaoModelo(consultados, indice);
              // Each requisition triggers a database lookup for its multi-guide children; null or
              // empty means none.
              Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(reg.getString("fil_codigo"), reg.getString("req_codigo"));

              int j = 0;

              // j is incremented inside the SQL construction, so each child is queried exactly
              // once.
              while(multiguias != null && j < multiguias.length)
              {
                // MAPA children always apply the full filter; for the other modes the filter is
                // applied only when "Multiguias respeitam os filtros" is checked, otherwise null
                // is passed.
                if(tipo == MAPA)
                	SQL = ImpressaoResultados.getSelectRequisicaoExameMapa(filiais, getFiltro(), null, true, multiguias[j++].toString(), false);
                else
                  SQL = ImpressaoResultados.getSelectRequisicaoExame(filiais, checkMultiguiaRespeitaFiltro.isSelected() ? getFiltro() : null, multiguias[j++], true);
                multi = Registro.getRegistros(Conexao.executeQuery(st, SQL));
                // Only the group that starts at row 0 of each child result is added; the returned
                // index is not used.
                if(multi != null && multi.length > 0)
                  adicionaRequisicaoModelo(multi, 0);
              }
            }

            // The tabs were removed at the start, so they are recreated with the same tables on
            // every query.
            tabbedRequisicoes.addTab("Requisições", new JScrollPane(tableRequisicoes));
            if(modeloSegundaVia.getRowCount() > 0 && tipo != PROTOCOLO)
              tabbedRequisicoes.addTab("Segunda via", new JScrollPane(tableSegundaVia));
            // Added once per screen; on tab change it reloads the exam panel and re-validates the
            // requisition print buttons for the newly active table, in addition to the
            // constructor's listener.
            if(!listenerAbaRequisicoesAdicionado)
            {
            listenerAbaRequisicoesAdicionado = true;
            tabbedRequisicoes.addChangeListener(new ChangeListener()
            {
              public void stateChanged(ChangeEvent e)
              {
                int tab = tabbedRequisicoes.getSelectedIndex();
                carregarModeloExames(tab == 0 ? modeloRequisicoes : modeloSegundaVia, (tab == 0 ? tableRequisicoes : tableSegundaVia).getSelectedRow(), getFiltroExames(), tab != 0);
                validarBotoesImprimirRequisicoes(tab == 0 ? tableRequisicoes : tableSegundaVia, tab == 0 ? modeloRequisicoes : modeloSegundaVia);
              }
            });
            }

            //Pinta as requisicoes com saldo devedor de vermelho
            if(!acessoImprimirDevedor)
            {
              // Runs only for users who cannot print debtors; rows flagged saldo_devedor get
              // colour RGB (255, 80, 80) and a tooltip in both lists.
              for(int i=0; i<modeloRequisicoes.getRowCount(); i++)
              {
                if(modeloRequisicoes.getRegistro(i).getBoolean("saldo_devedor"))
                {
                  rendererReq.setCorLinha(new Color(255, 80, 80), i);
                  rendererReq.setHintLinha(i, "Requisição com saldo devedor");
                }
              }

              for(int i=0; i<modeloSegundaVia.getRowCount(); i++)
              {
                if(modeloSegundaVia.getRegistro(i).getBoolean("saldo_devedor"))
                {
                  rendererSegVia.setCorLinha(new Color(255, 80, 80), i);
                  rendererSegVia.setHintLinha(i, "Requisição com saldo devedor");
                }
              }
            }
          }
        }
        catch(Exception e)
        {
          // The SQL text is appended to the message so the failing statement appears in the error
          // dialog.
          ErrorLogger.mostraMensagem(FrmImpressaoLote.this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "FrmImpressaoLote: 408");
        }
        finally
        {
          // Buttons are re-validated against the first tab, since the query always leaves
          // "Requisições" as tab 0.
          habilitarDesabilitar(true);
          progress.setVisible(false);
          validarBotoesImprimirRequisicoes(tableRequisicoes, modeloRequisicoes);
        }
      }
    }.start();
  }

  /**
   * Consumes the consecutive rows starting at indice that share req_codigo and fil_codigo,
   * aggregates their flags, and keeps only the first row as the requisition's entry. It returns
   * the index of the first row after the group; on an exception it logs and returns indice + 1 so
   * the caller still advances.
   */
  private int adicionaRequisicaoModelo(Registro[] regs, int indice)
  {
    try
    {
      // A null code returns -1 instead of an index.
      if(regs[indice].getString("req_codigo") == null)
        return -1;

      int i = indice;
      int req = regs[indice].getInt("req_codigo");
      String filCodigo = regs[indice].getString("fil_codigo");

      // LAUDO starts as true, and any row that is neither impresso
      // nor entregue clears it. MAPA starts from the first row's mapa_impresso. PROTOCOLO never
      // reads the result.
      boolean todosImpressos = tipo == LAUDO ? true : regs[indice].getBoolean("mapa_impresso");
      boolean algumLancado = false, algumConferido = false, algumImpresso = false, algumSemResultado = false;
      boolean todosConferidos = false;


      // Stops at the array end or at the first row whose requisition code or filial
      // (case-insensitive) differs.
      while(i < regs.length && regs[i].getInt("req_codigo") == req && regs[i].getString("fil_codigo").equalsIgnoreCase(filCodigo))
      {
				// Because && binds tighter than ||, this reads as (MAPA and map not printed) or
				// (LAUDO and neither printed nor delivered); for PROTOCOLO neither side can be
				// true.
				if(tipo == MAPA && !regs[i].getBoolean("mapa_impresso") || (tipo == LAUDO && (!regs[i].getBoolean("impresso") && !regs[i].getBoolean("entregue"))))
          todosImpressos = false;

        // This is OR-ed on every row, so after the loop it is true when any row in the group is
        // impresso.
        algumImpresso = algumImpresso || regs[i].getBoolean("impresso");
        // A conferred exam counts as launched too, so algumLancado is true whenever algumConferido
        // is.
        if(regs[i].getBoolean("lancado") || regs[i].getBoolean("conferido"))
          algumLancado = true;

        if(regs[i].getBoolean("conferido"))
          algumConferido = true;

        if(regs[i].getBoolean("sem_resultado"))
        	algumSemResultado = true;

        i++;
      }

      // Only the first row of the group is stored in a model, so it receives the requisition date
      // formatted as dd/MM/yyyy in the DATA column.
      regs[indice].setValor(DATA, Funcoes.formataData("dd/MM/yyyy", regs[indice].getDate("req_data")));
      // Overwrites this row's own lancado with the group result, which contemExameLancadoImpresso
      // and imprimirRequisicoes later read.
      regs[indice].setValor("lancado", new Boolean(algumLancado));

			// Masks the patient name for LAUDO or MAPA users holding the matching access;
			// getNomePaciente applies the same checks to the exam tab title.
			if(Acesso.getAcesso(Long.parseLong("0300100302")) && tipo == MAPA)//visualizar paciente mapa
	      regs[indice].setValor("pac_nome", "Visualização não permitida");
			else if(Acesso.getAcesso(Long.parseLong("0400500112")) && tipo == LAUDO)
				regs[indice].setValor("pac_nome", "Visualização não permitida");

			// When grouping, an extra query per requisition checks whether the requisition and all
			// its multi-guide children are fully conferred.
			if (checkAgruparMultiguias.isSelected())
			{
				Integer[] filhas = null;
				filhas = RecepcaoUtil.verificaMultiGuias(regs[indice].getString("fil_codigo"), regs[indice].getString("req_codigo"));
				// A fresh statement is used here; a null statement makes getTodosExamesConferidos
				// throw, which the catch below turns into indice + 1.
				todosConferidos = getTodosExamesConferidos(Conexao.getStatement(), regs[indice].getString("fil_codigo"), regs[indice].getString("req_codigo"), filhas);
			}



      // LAUDO can place the same requisition in both lists: the second-copy list when anything is
      // printed, and the main list according to conference and checkbox rules.
      if(tipo == LAUDO)
      {
        // Users barred from second copies never get rows in modeloSegundaVia, so its tab does not
        // appear for them.
        if(algumImpresso && !acessoProibirSegundaVia && !contemExameRequisicao(modeloSegundaVia.getRegistros(), regs[indice]))
          modeloSegundaVia.addRegistro(regs[indice]);

        // With conference enabled and something still unprinted, a conferred exam is normally
        // enough to list the requisition; grouping with all-ready checked instead requires the
        // whole multi-guide set to be conferred.
        if(!todosImpressos && ParametrosGerais.getConferencia()) //se não tiver todos impressos e considerar conferencia
        {
	        //se algum exame estiver conferido, a menos que multiguias agrupadas e todos os exames prontos estejam marcados
	        if (algumConferido && !(checkAgruparMultiguias.isSelected() && checkExamesProntos.isSelected()))
          {
            // Duplicates are checked on requisition, exam, material and filial of the stored first
            // rows, so a requisition reached twice is not listed twice.
            if (!contemExameRequisicao(modeloRequisicoes.getRegistros(), regs[indice]))
              modeloRequisicoes.addRegistro(regs[indice]);
          }
	        else if (checkAgruparMultiguias.isSelected() && todosConferidos)
	        {

		        if(!contemExameRequisicao(modeloRequisicoes.getRegistros(), regs[indice]))
			        modeloRequisicoes.addRegistro(regs[indice]);

	        }
        }
        else
        {
          // Example: everything printed, some exam launched, no grouping: the requisition is
          // listed here, and it also went to second copy above if any exam was printed.
          if(algumLancado || algumConferido)
          {
	          if (checkAgruparMultiguias.isSelected() && todosConferidos)
	          {
		          if(!contemExameRequisicao(modeloRequisicoes.getRegistros(), regs[indice]))
			          modeloRequisicoes.addRegistro(regs[indice]);

	          }
	          else if (!(checkAgruparMultiguias.isSelected() && checkExamesProntos.isSelected()))
	          {
		          if(!contemExameRequisicao(modeloRequisicoes.getRegistros(), regs[indice]))
			          modeloRequisicoes.addRegistro(regs[indice]);
	          }
          }
        }
      }
      else if(tipo == MAPA)
      {
        // A requisition whose maps are all printed goes only to second copy; otherwise it is
        // listed only if some exam has no result yet.
        if(todosImpressos)
        {
          if(!contemExameRequisicao(modeloSegundaVia.getRegistros(), regs[indice]))
            modeloSegundaVia.addRegistro(regs[indice]);
        }
        else if(algumSemResultado && !contemExameRequisicao(modeloRequisicoes.getRegistros(), regs[indice]))
          modeloRequisicoes.addRegistro(regs[indice]);
      }
      else
      {
        // PROTOCOLO lists every group that is not already present.
        if(!contemExameRequisicao(modeloRequisicoes.getRegistros(), regs[indice]))
          modeloRequisicoes.addRegistro(regs[indice]);
      }
      // i is the first index past the group, which becomes the caller's next indice.
      return i;
    }
    catch(Exception e)
    {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmImpressaoLote: 472");
      return indice+1;
    }
  }


	/**
	 * @param st
	 * @param filial
	 * @param codigoRequisicao
	 * @param filhas
	 * @return true se todos os exames da requisicao e das multiguias estiverem conferidos
	 * @throws Exception
	 */
	public static boolean getTodosExamesConferidos(Statement st ,String filial,String codigoRequisicao ,Integer[] filhas) throws Exception
	{
		// Builds one aggregate query that compares, across the requisition and its children, the
		// number of exams in a finished status against the number of exams not in status 'A';
		// deleted exams are excluded.
		ResultSet rs = null;
		StringBuilder s = new StringBuilder();
		boolean todosConferidos = false;

		// Throws instead of returning false, so callers must handle the exception.
		if (st == null) {
			throw new Exception("Não foi possível verificar se todos os exames da requisição estão conferidos. Statement = NULL.");
		}

		s.append ("select SUM(CASE WHEN exr_situacao IN ('");
		s.append("C").append("', '").append("I").append("', '").append("E");
		if(!(ParametrosGerais.getConferencia()))
		{
			s.append("', '").append("L");
		}
		// With conference on and statuses C and L, 1 finished versus 2 non-A gives false; when no
		// rows match, both sums are SQL NULL and JDBC getBoolean reads NULL as false.
		s.append("') THEN 1 ELSE 0 END) = SUM(CASE WHEN exr_situacao <> '").append("A").append("' THEN 1 ELSE 0 END) as todosConferidos ");
		s.append(" from examerequisicao ");
		s.append(" where fil_codigo = ").append(filial);
		s.append("    and req_codigo  in ( ").append(codigoRequisicao).append(" ");

		// Children are appended to the IN list; for requisition 10 with children 11 and 12 the
		// list reads "10 , 11, 12".
		if(null != filhas)
		{
			for (int i = 0; i < filhas.length; i++)
			{
				s.append(", ").append(filhas[i]);
			}
		}
		s.append(" )");
		s.append("    and not exr_excluido ");

		// Codes are concatenated straight into the SQL, so callers must pass numeric codes.
		rs = Conexao.executeQuery(st, s.toString());

		// The aggregate always produces one row, so the fallback below is only reached if the
		// driver returns none.
		if (rs.next())
		{
			return rs.getBoolean("todosConferidos");
		}

		return todosConferidos;
	}



  private boolean contemRequisicao(Registro[] regs, Registro reg)
  {
    int req = reg.getInt("req_codigo");
    for(int i=0; i<regs.length; i++)
    {
      if(regs[i].getInt("req_codigo") == req)
        return true;
    }

    return false;
  }

  /**
   * Duplicate check used before every addRegistro in adicionaRequisicaoModelo: a record matches
   * when requisition and material codes are equal and exam and filial codes are equal ignoring
   * case.
   */
  private boolean contemExameRequisicao(List<Registro> registros, Registro reg)
  {
    int req = reg.getInt("req_codigo");
    String exa = reg.getString("exa_codigo");
    int mat = reg.getInt("mat_codigo");
    String filCodigo = reg.getString("fil_codigo");

    for(int i=0; i<registros.size(); i++)
    {
      Registro aux = registros.get(i);
      // A linear scan over the model, so grouping cost grows with list size for each requisition
      // added.
      if(aux.getInt("req_codigo") == req && aux.getString("exa_codigo").equalsIgnoreCase(exa) && aux.getInt("mat_codigo") == mat &&
          aux.getString("fil_codigo").equalsIgnoreCase(filCodigo))
        return true;
    }

    return false;
  }

  /**
   * Prints the given rows of a model on a background thread. LAUDO prints launched requisitions,
   * or asks once per batch before reprinting printed ones. MAPA prints maps, optionally honouring
   * the filter, and PROTOCOLO prints protocols with a pause between each. The Parar button stops
   * the loop between requisitions.
   */
  private void imprimirRequisicoes(final ModeloResultSet mod, final int[] linhas)
  {
    // Reset before the thread starts so a stop from a previous batch does not cancel this one.
    pararImpressao = false;
    habilitarDesabilitar(false);
    buttonParar.setVisible(true);

    // Controls are disabled on the event thread before the work starts, and the finally block
    // re-enables them.
    new Thread()
    {
      public void run()
      {
        try
        {
          // Records are taken before the loop, so later model changes do not alter which
          // requisitions this batch prints.
          List<Registro> regs = mod.getRegistros(linhas);
          Registro reg;

          buttonConsultar.setEnabled(false);
          progress.setMaximum(regs.size());
          progress.setValue(0);
          progress.setString("Imprimindo: 0%");
          progress.setVisible(true);

          // The plain getSelecionados values are used for LAUDO; MAPA may replace them with the
          // column-0 selections when "Considerar filtro ao imprimir" is checked.
          String[] setores = itemSetor.getSelecionados(), exames = itemExame.getSelecionados();
          // -1 means the reprint question has not been asked yet, so it is shown at most once per
          // batch.
          int resp = -1;
          // pararImpressao is checked before each record, so a stop never interrupts a print in
          // progress.
          for(int i=0; i<regs.size() && !pararImpressao; i++)
          {
            reg = regs.get(i);
            // Progress counts the record being printed: with 4 records, the first one shows 25 %.
            progress.setValue(i+1);
            progress.setString("Imprimindo: " + ((int)(progress.getPercentComplete()*100)) + " %");

						RetornoImpressaoResultados retorno = null;
	          // A LAUDO row is printed directly when launched, provided the user may print debtors
	          // or the requisition has no balance due.
	          if(tipo == LAUDO && reg.getBoolean("lancado") &&
		          (acessoImprimirDevedor || !reg.getBoolean("saldo_devedor")))
            {
	            // Both calls are identical except for the final boolean, which is true when this
	            // access is held.
	            if(Acesso.getAcesso(Long.parseLong("0400500112")) && tipo == LAUDO) //paciente
				            retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), reg.getString("fil_codigo"), reg.getString("req_codigo"), checkReimprimirExames.isSelected(), ParametrosGerais.getConferencia(), setores, exames,
								null, false, "", false, false, null, false, "", false, true);
			            else
				            retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), reg.getString("fil_codigo"), reg.getString("req_codigo"), checkReimprimirExames.isSelected(), ParametrosGerais.getConferencia(), setores, exames,
								null, false, "", false, false, null, false, "", false, false);

	            // The first print of the session fixes the printer returned by
	            // ImpressaoResultados, and later calls reuse it.
	            if(Funcoes.textoVazio(impressoraSelecionada))
	            	impressoraSelecionada = retorno.getImpressoraSelecionada();
            }
            else if(tipo == LAUDO && reg.getBoolean("impresso") &&
	            (acessoImprimirDevedor || !reg.getBoolean("saldo_devedor")))
	          {
	            // Asked only if reprinting is allowed; users without permission skip already
	            // printed requisitions silently.
	            if(resp == -1 && getPermiteReimprimirExames())
		            resp = Funcoes.mensagem(FrmImpressaoLote.this, "Deseja reimprimir os laudos?", Funcoes.MENSAGEM_PERGUNTA);
		          // A "no" answer stays in resp, so every remaining printed requisition in the
		          // batch is skipped too.
		          if(resp == JOptionPane.YES_OPTION && getPermiteReimprimirExames())
		          {
			          if(Acesso.getAcesso(Long.parseLong("0400500112")) && tipo == LAUDO) //paciente

				          retorno = ImpressaoResultados
						                    .imprimirExames(impressoraSelecionada, getTopLevelAncestor(), reg.getString("fil_codigo"), reg.getString("req_codigo"),
								                                   checkReimprimirExames.isSelected(), ParametrosGerais.getConferencia(), setores, exames,
								                                   null, false, "", false, false, null, false, "", false, true);
				          else

				          retorno = ImpressaoResultados
						                    .imprimirExames(impressoraSelecionada, getTopLevelAncestor(), reg.getString("fil_codigo"), reg.getString("req_codigo"),
								                                   checkReimprimirExames.isSelected(), ParametrosGerais.getConferencia(), setores, exames,
								                                   null, false, "", false, false, null, false, "", false, false);

					        if(Funcoes.textoVazio(impressoraSelecionada))
						        impressoraSelecionada = retorno.getImpressoraSelecionada();
		          }

	          }
            else if(tipo == MAPA)
            {
              if(checkConsiderarFiltroMapa.isSelected()) //se esse filtro estiver marcado, pega os valores e passa eles pro imprimirmapa
              {
                // Only the filter's column-0 values are used, and non-numeric entries leave null
                // slots; the selection {"3", "x"} becomes {"3", null}.
                if(itemSetor.getSelecionados(0) != null && itemSetor.getSelecionados(0).length > 0)
                {
                  // Assigning here replaces the sector list for every following requisition in
                  // this batch, not just the current one.
                  setores = new String[itemSetor.getSelecionados(0).length];
                  for(int j=0; j<itemSetor.getSelecionados(0).length; j++)
                  {
                    if(Funcoes.isNumeric(itemSetor.getSelecionados(0)[j]))
                      setores[j] = itemSetor.getSelecionados(0)[j];
                  }
                }

                if(itemExame.getSelecionados(0) != null && itemExame.getSelecionados(0).length > 0)
                  exames = itemExame.getSelecionados(0);
              }
	            // Maps are printed for every selected requisition regardless of status or balance
	            // due; the patient and agreement flags come from montarPanelFiltro.
	            ImprimirMapa.imprimir(reg.getString("fil_codigo"), reg.getString("req_codigo"), exames, setores, true, false, false, null,naoPermiteVisualizarPaciente,ocultarConvenio,-1);
            }
            else if(tipo == PROTOCOLO)
            {
            	ImprimirProtocoloDestino.imprimir(reg.getString("fil_codigo"), reg.getString("req_codigo"), true, false);
            	// Marks the record in memory after printing; the database is not touched here.
            	reg.setValor("jaimprimiu", new Boolean(true));
            }

            if(tipo == PROTOCOLO)
            {
            	// Pause between protocols, read from the local parameter tempoImpressaoLaudo in
            	// milliseconds; a non-numeric value or 0 falls back to 1000, so "500" pauses half
            	// a second and "abc" one second.
            	String tempo = ParametrosLocais.getParametro("tempoImpressaoLaudo");
            	if(!Funcoes.isNumeric(tempo) || (Funcoes.isNumeric(tempo) && Integer.parseInt(tempo) == 0))
            		tempo = "1000";
            	sleep(Integer.parseInt(tempo));
            }
          } // fim do for

          // Runs once after the whole batch, whether it finished or was stopped.
          Conexao.arquivaSQL();

          //move para a segunda via se todos os exames da requisicao foram impressos
          if(tipo != PROTOCOLO && tabbedRequisicoes.getSelectedIndex() == 0)
	          {
		        // Only a single-requisition print is checked for moving; it moves when the
		        // database has no unprinted exam left for it.
		        if(linhas.length == 1 && todosExamesImpressos(mod.getRegistro(linhas[0]).getString("req_codigo"), mod.getRegistro(linhas[0]).getString("fil_codigo")))
            {
              Registro regReq = mod.getRegistro(linhas[0]);
              modeloRequisicoes.removerRegistro(regReq);
              modeloRequisicoes.fireTableDataChanged();
              // The moved record is added to the second-copy list, made visible and selected
              // before the list is refreshed by the new query.
              modeloSegundaVia.addRegistro(regReq, "req_codigo");
              modeloSegundaVia.fireTableDataChanged();
              // The "Segunda via" tab is added on demand when only "Requisições" exists.
              if(tabbedRequisicoes.getTabCount() == 1)
                tabbedRequisicoes.addTab("Segunda via", new JScrollPane(tableSegundaVia));
              tabbedRequisicoes.setSelectedIndex(1);
              int indice = modeloSegundaVia.getIndice(regReq);
              tableSegundaVia.setRowSelectionInterval(indice, indice);
              tableSegundaVia.scrollRectToVisible(tableSegundaVia.getCellRect(indice, 0, true));
            }

            // The list is re-queried after any batch printed from the first tab;
            // consultarRequisicoes starts its own thread and rebuilds both lists.
            consultarRequisicoes();
	          }
          progress.setVisible(false);
          buttonConsultar.setEnabled(true);
        }
        catch(Exception e)
        {
          ErrorLogger.mostraMensagem(FrmImpressaoLote.this, e.getMessage(), e.getStackTrace(), "FrmImpressaoLote: 553");
        }
        finally
        {
          habilitarDesabilitar(true);
          buttonParar.setVisible(false);
        }
      }
    }.start();
  }

  /**
   * Prints the selected exams of the selected requisition on the calling thread, then moves the
   * requisition to second copy if nothing remains unprinted and re-queries.
   */
  private void imprimirExames()
  {
    if(tableExames != null)
    {
      try
      {
        // The requisition comes from the active requisition tab, and the exams from the active
        // exam tab.
        boolean abaRequisicoes = tabbedRequisicoes.getSelectedIndex() == 0;
        ModeloResultSet mod = abaRequisicoes ? modeloRequisicoes: modeloSegundaVia;
        JTable tabela = abaRequisicoes ? tableRequisicoes : tableSegundaVia;

        Registro regReq, reg;
        regReq = mod.getRegistro(tabela.getSelectedRow());
        List<Registro> regs = null;
        // Exam tab index 1 refers to the second-copy exam table; any other index uses tableExames.
        if(tabbedExames.getSelectedIndex() == 1)
        	regs = ((ModeloResultSet)tableExamesSegundaVia.getModel()).getRegistros(tableExamesSegundaVia.getSelectedRows());
        else
        	regs = ((ModeloResultSet)tableExames.getModel()).getRegistros(tableExames.getSelectedRows());

        ArrayList<String> exa = new ArrayList<String>();
        ArrayList<String> mco = new ArrayList<String>();
        String exame1 = "";
        Integer material1 = null;

        // exame1 and material1 end up holding the last selected row's values, which is all the
        // MAPA call below uses.
        for(int i=0; i<regs.size(); i++)
        {
          reg = regs.get(i);
          exa.add(reg.getString("exa_codigo"));
          exame1 = reg.getString("exa_codigo");

          // LAUDO keeps exams and materials in parallel lists; for rows (E1, m1) and (E2, m2) that
          // is exa [E1, E2] and mco [m1, m2].
          if(tipo == LAUDO)
          {
            mco.add(reg.getString("mco_codigo"));
            material1 = reg.getInt("mco_codigo");
	        }
          else
          {
            // Other modes append the material to the exam list, giving [E1, m1, E2, m2] for the
            // same rows; that list is not passed on for MAPA.
            exa.add(reg.getString("mco_codigo"));
            material1 = reg.getInt("mco_codigo");
          }
        }

				RetornoImpressaoResultados retorno = null;
        // LAUDO printing is skipped when the requisition has a balance due and the user may not
        // print debtors.
        if(tipo == LAUDO && (acessoImprimirDevedor || !regReq.getBoolean("saldo_devedor")))
        {
          // On the main tab the reprint flag comes from the checkbox; on the second-copy tab it
          // comes from the reprint permission.
          retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), regReq.getString("fil_codigo"), regReq.getString("req_codigo"),abaRequisicoes ? checkReimprimirExames.isSelected() : getPermiteReimprimirExames(), ParametrosGerais.getConferencia(), null, exa.toArray(new String[exa.size()]), mco.toArray(new String[mco.size()]), false);
          if(Funcoes.textoVazio(impressoraSelecionada))
          	impressoraSelecionada = retorno.getImpressoraSelecionada();
        }
        else if(tipo == MAPA)
        {
          // MAPA prints a single exam and material, taken from the last selected row.
          ImprimirMapa.imprimir(regReq.getString("fil_codigo"), regReq.getString("req_codigo"), exame1, material1.intValue(), true, false);
        }

        Conexao.arquivaSQL();

        // Only requisitions printed from the main tab can move; the check asks the database
        // whether any exam still lacks a print date.
        if(abaRequisicoes && todosExamesImpressos(regReq.getString("req_codigo"), regReq.getString("fil_codigo")))
        {
          modeloRequisicoes.removerRegistro(regReq);
          modeloRequisicoes.fireTableDataChanged();
          modeloSegundaVia.addRegistro(regReq, "req_codigo");
          modeloSegundaVia.fireTableDataChanged();
          if(tabbedRequisicoes.getTabCount() == 1)
            tabbedRequisicoes.addTab("Segunda via", new JScrollPane(tableSegundaVia));
          tabbedRequisicoes.setSelectedIndex(1);
          int indice = modeloSegundaVia.getIndice(regReq);
          tableSegundaVia.setRowSelectionInterval(indice, indice);
          tableSegundaVia.scrollRectToVisible(tableSegundaVia.getCellRect(indice, 0, true));
        }
        // Re-queries on a background thread and immediately reloads the exam panel for whatever
        // row is selected at that moment.
        consultarRequisicoes();
        carregarExames();
      }
      catch(Exception e)
      {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmImpressaoLote: 607");
      }
    }
  }

  /**
   * True when the requisition has no non-deleted exam without a print date: with 3 exams and one
   * unprinted, the query returns a row and the result is false. Without a statement it returns
   * false.
   */
  private boolean todosExamesImpressos(String codigoRequisicao, String codigoFilial) throws SQLException
  {
    Statement st = Conexao.getStatement();
  	if(st != null)
    {
      StringBuilder bui = new StringBuilder("select ");
      // The codes are concatenated into the SQL as given.
      bui.append("exa_codigo").append(" from examerequisicao where exr_dataimpresso is null and fil_codigo = ");
      bui.append(codigoFilial).append(" and req_codigo = ").append(codigoRequisicao).append(" and exr_excluido = false ");
      return !Conexao.executeQuery(st, bui.toString()).next();
    }

    return false;
  }

  /**
   * Refreshes the exam panel from the active requisition tab and re-evaluates every print button;
   * both exam-button validators write to the same button, so the second-copy one called last
   * decides its final state here.
   */
  private void carregarExames()
  {
    JTable tabela = tabbedRequisicoes.getSelectedIndex() == 0 ? tableRequisicoes : tableSegundaVia;
    ModeloResultSet modelo = tabbedRequisicoes.getSelectedIndex() == 0 ? modeloRequisicoes : modeloSegundaVia;

    // Exams are loaded only when exactly one requisition is selected; none or several empties the
    // exam panel.
    if(tabela.getSelectedRowCount() == 1)
      carregarModeloExames(modelo, tabela.getSelectedRow(), getFiltroExames(), tabbedRequisicoes.getSelectedIndex() != 0);
    else
    {
      panelExames.removeAll();
      panelExames.repaint();
    }

    validarBotoesImprimirRequisicoes(tabela, modelo);
    validarBotaoImprimirExames();
    validarBotaoImprimirExamesSegundaVia();
  }

  /**
   * Returns the sector and exam conditions joined by "and", or null when neither filter applies,
   * so callers can skip the extra clause.
   */
  private String getFiltroExames()
  {
    StringBuilder bui = new StringBuilder();

    try
    {
      if(itemSetor.isSelected())
        addExpressao(bui, ImpressaoResultados.getExpressao("set.set_codigo", itemSetor.getSelecionados(0), false));

      if(itemExame.isSelected())
    	  addExpressao(bui, ImpressaoResultados.getExpressao("a.exa_codigo", itemExame.getSelecionados(0), true));
    }
    catch(Exception e)
    {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
    }

    // Whitespace-only content also counts as empty and yields null.
    if(bui.toString().trim().length() > 0)
      return bui.toString();

    return null;
  }

  /**
   * Queries the exams of one requisition with a status filter that depends on mode and tab. It
   * then rebuilds the exam table, a single tab titled with requisition and patient, and fills the
   * second-copy exam model. Out-of-range rows or a null model are ignored.
   */
  private void carregarModeloExames(ModeloResultSet modelo, int linha, String filtroExames, boolean isSegundaVia)
  {
    // Guards against -1 from getSelectedRow and against stale indices after the model changed.
    if(modelo != null && linha >= 0 && linha < modelo.getRowCount())
    {
      try
      {
        modeloExames.limpar();
        ModeloResultSet modeloTmp = null;
        panelExames.removeAll();
        Registro reg = modelo.getRegistro(linha);
        Statement st = Conexao.getStatement();
        if(st != null)
        {
          // Starts from the shared exam select in ImpressaoResultados and appends the requisition
          // key, the deleted flag and the optional exam filter.
          StringBuilder buf = new StringBuilder(ImpressaoResultados.SELECT_EXAME);
          buf.append(" where a.fil_codigo = ").append(reg.getValor("fil_codigo"));
          buf.append("   and a.req_codigo = ").append(reg.getValor("req_codigo"));
          buf.append("   and a.exr_excluido = false ");

          if(filtroExames != null)
            buf.append("   and ").append(filtroExames);

          if(tipo == LAUDO)
          {
          	if(isSegundaVia)
          		buf.append(" and a.exr_situacao IN ('").append("I").append("' ,'").append("E").append("') ");
          	else
	            if(ParametrosGerais.getConferencia())
	              buf.append(" and a.exr_situacao = '" + "C" + "' ");
	            else
		            buf.append(" and a.exr_situacao IN ('" + "C" + "' ," + "'" + "L" + "') ");
          }
          else if(tipo == MAPA)
          {
        	  // MAPA shows exams whose status is null, empty or only spaces.
        	  buf.append(" and COALESCE(trim(a.exr_situacao), '') = '' ");
          }

          // Exams are ordered by page, order, exam code and material code.
          buf.append(" order by d.emc_pagina ");
          buf.append("      ,d.emc_ordem ");
          buf.append("      ,a.exa_codigo ");
          buf.append("      ,a.mco_codigo ");

          ResultSet res = Conexao.executeQuery(st, buf.toString());
          // first() is used so that an empty result leaves the model empty without a loop.
          if(res.first())
          {
          	modeloTmp = modeloExames;
            do
            {
              Registro tmp;
              modeloTmp.addRegistro(tmp = new Registro(res));
              // Adds the readable status in SITUACAO while the raw exr_situacao stays on the
              // record for the print-button checks.
              tmp.setValor(SITUACAO, Tipos.tipoSituacaoExame(res.getString("exr_situacao")));
            }
            while(res.next());
          }
        }
        // All tabs are removed so the pane never holds more than the one added below.
        if(tabbedExames.getTabCount() > 0)
        {
          while(tabbedExames.getTabCount() > 0)
            tabbedExames.removeTabAt(0);
        }
	      // A new table is built on every load, so tableExames always points to the latest
	      // instance; the tab title reads, for example, "1234-Visualização não permitida" when the
	      // name is masked.
	      tabbedExames.addTab(reg.getString("req_codigo") + "-" + getNomePaciente(reg), new JScrollPane(tableExames = ComponenteFactory.novoJTable(modeloTmp, listenerExames, new int[]{60, 0, 60, 85})));

	      // Fills modeloExamesSegundaVia for the same requisition, with the same exam filter,
	      // before the pane is placed in the panel.
	      carregarModeloExamesSegundaVia(modelo, linha, filtroExames, tabbedExames);
	      panelExames.add(tabbedExames);
        panelExames.add(panelBarraExames, BorderLayout.SOUTH);
        panelExames.revalidate();
        panelExames.repaint();
      }
      catch(Exception e)
      {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmImpressaoLote: 684");
      }
    }
  }

  private void carregarModeloExamesSegundaVia(ModeloResultSet modelo, int linha, String filtroExames, JTabbedPane jTabbedPane)
  {
    if(modelo != null && linha >= 0 && linha < modelo.getRowCount())
    {
      try
      {
        modeloExamesSegundaVia.limpar();
        ModeloResultSet modeloTmp = modeloExamesSegundaVia;
        Registro reg = modelo.getRegistro(linha);
        Statement st = Conexao.getStatement();
        if(st != null)
        {
          StringBuilder buf = new StringBuilder(ImpressaoResultados.SELECT_EXAME);
          buf.append(" where a.fil_codigo = ").append(reg.getValor("fil_codigo"));
          buf.append("   and a.req_codigo = ").append(reg.getValor("req_codigo"));
          buf.append("   and a.exr_excluido = false ");

          if(filtroExames != null)
            buf.append("   and ").append(filtroExames);

          if(tipo == LAUDO)
          {
            // Unlike the main loader, LAUDO here ignores the conference setting.
            buf.append(" and a.exr_situacao IN ('").append("I").append("' ,'").append("E").append("') ");
          }
          else if(tipo == MAPA)
          {
              buf.append(" and COALESCE(trim(a.exr_situacao), '') = '' ");
          }

          buf.append(" order by d.emc_pagina ");
          buf.append("      ,d.emc_ordem ");
          buf.append("      ,a.exa_codigo ");
          buf.append("      ,a.mco_codigo ");

          ResultSet res = Conexao.executeQuery(st, buf.toString());
          if(res.first())
          {
            do
            {
              Registro tmp;
              modeloTmp.addRegistro(tmp = new Registro(res));
              tmp.setValor(SITUACAO, Tipos.tipoSituacaoExame(res.getString("exr_situacao")));
            }
            while(res.next());
          }
        }

        // Adding the same pane again only re-parents it, so it still appears once.
        panelExames.add(jTabbedPane);
      }
      catch(Exception e)
      {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
      }
    }
  }

  /**
   * Returns a fixed placeholder instead of the patient name for MAPA or LAUDO users holding the
   * matching access; otherwise it returns pac_nome.
   */
  private String getNomePaciente(Registro reg)
  {
		if(Acesso.getAcesso(Long.parseLong("0300100302")) && tipo == MAPA)//visualizar paciente mapa
			return "Visualização não permitida";
	 else
		if(Acesso.getAcesso(Long.parseLong("0400500112")) && tipo == LAUDO)//visualizar paciente lote
			return "Visualização não permitida";
		else
			return reg.getString("pac_nome");
  }

  /**
   * Builds the WHERE fragment for the requisition query without a leading "and". PROTOCOLO with
   * the print filter checked compares print timestamps, MAPA compares material dates and the other
   * cases compare the requisition date. The optional item, doctor and ready-exam conditions
   * follow, and on error the partial text built so far is returned.
   */
  private String getFiltro()
  {
    StringBuilder bui = new StringBuilder();
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    try
    {
		  // Print-time filter: a valid date plus valid hour gives a timestamp bound, so start hour
		  // "08:30" yields i.exr_dataimpresso >= '<yyyy-MM-dd> 08:30'.
		  if (tipo == PROTOCOLO && checkFiltrarImpressao.isSelected())
		  {
		  	// Dates are typed as dd/MM/yyyy and rewritten as yyyy-MM-dd for the SQL literal.
		  	if(Funcoes.verificaData(textDataIni.getText()) && Funcoes.verificaHora(textHoraIni.getText()))
        {
          bui.append("i.exr_dataimpresso >= '");
          bui.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataIni.getText())));
          bui.append(" ").append(textHoraIni.getText());
          bui.append("' ");
        }

        if(Funcoes.verificaData(textDataFin.getText()) && Funcoes.verificaHora(textHoraFin.getText()))
        {
          if(bui.length() > 0)
            bui.append(" and ");

          bui.append("i.exr_dataimpresso <= '");
          bui.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataFin.getText())));
          bui.append(" ").append(textHoraFin.getText());
          bui.append("' ");
        }

        // A valid date with an invalid or empty hour falls back to a date-only comparison, so each
        // bound produces exactly one condition.
        if(Funcoes.verificaData(textDataIni.getText()) && !Funcoes.verificaHora(textHoraIni.getText()))
        {
          if(bui.length() > 0)
            bui.append(" and ");

          bui.append("cast(i.exr_dataimpresso as date) >= '");
          bui.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataIni.getText())));
          bui.append("' ");
        }

        if(Funcoes.verificaData(textDataFin.getText()) && !Funcoes.verificaHora(textHoraFin.getText()))
        {
          if(bui.length() > 0)
            bui.append(" and ");

          bui.append("cast(i.exr_dataimpresso as date) <= '");
          bui.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataFin.getText())));
          bui.append("' ");
        }
      }
      else
      {
	      //Data da requisicao ou data do material
        if(Funcoes.verificaData(textDataIni.getText()))
        {
	        // MAPA filters on the material date cast to date; the other cases filter on
	        // a.req_data.
	        Date dataInicial = sdf.parse(textDataIni.getText());

	        if ((dataInicial != null) && (!(textDataIni.getText().equals(""))))
	        {
		        // The start bound is the first condition, so it needs no "and" prefix.
		        if (tipo == MAPA)
		        	bui.append("cast(i.exr_datamaterial as date) >= '");
		        else
			        bui.append("a.req_data >= '");
		        bui.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataIni.getText())));
		        bui.append("' ");
	        }
        }

        // The end bound is inclusive, like the start bound.
        if(Funcoes.verificaData(textDataFin.getText()))
        {
          if(bui.length() > 0)
            bui.append(" and ");
	        if (tipo == MAPA)
		        bui.append("cast(i.exr_datamaterial as date) <= '");
	        else
          bui.append("a.req_data <= '");
          bui.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataFin.getText())));
          bui.append("' ");
        }
      }

      // Each selected item filter adds one expression built by ImpressaoResultados.getExpressao
      // over its column-0 values.
      if(itemColeta.isSelected())
    	  addExpressao(bui, ImpressaoResultados.getExpressao("a.col_codigo", itemColeta.getSelecionados(0), true));

	    // The agreement filter is read only when it was created.
	    if((!ocultarConvenio) && itemConvenio.isSelected())
    	  addExpressao(bui, ImpressaoResultados.getExpressao("a.con_codigo", itemConvenio.getSelecionados(0), false));

      if(itemDestino.isSelected())
    	  addExpressao(bui, ImpressaoResultados.getExpressao("a.des_codigo", itemDestino.getSelecionados(0), true));

      if(itemSituacao.isSelected())
    	  addExpressao(bui, ImpressaoResultados.getExpressao("a.sit_codigo", itemSituacao.getSelecionados(0), false));

      if(itemSetor.isSelected())
    	  addExpressao(bui, ImpressaoResultados.getExpressao("set.set_codigo", itemSetor.getSelecionados(0), false));

      if(itemPrioridade.isSelected())
    	  addExpressao(bui, ImpressaoResultados.getExpressao("b.pri_codigo", itemPrioridade.getSelecionados(0), false));

      if(itemExame.isSelected())
    	  addExpressao(bui, ImpressaoResultados.getExpressao("i.exa_codigo", itemExame.getSelecionados(0), true));

      // The doctor filter becomes an OR of (council, registration, state) triples, with
      // registration and state compared in upper case; two doctors give "((...) or (...))".
      if(itemMedico.isSelected() && itemMedico.getSelecionadosAvancado(1) != null && itemMedico.getSelecionadosAvancado(1).length > 0)
      {
        String[] conselho = itemMedico.getSelecionadosAvancado(0);
        String[] crm = itemMedico.getSelecionadosAvancado(1);
        String[] uf = itemMedico.getSelecionadosAvancado(2);
        if(bui.length() > 0)
          bui.append("and ");

        bui.append("(");
        // Pairs are taken by index, and the loop stops at the shorter of the registration and
        // state arrays.
        for(int i=0; i<crm.length && i<uf.length; i++)
        {
          if(i > 0)
            bui.append(" or ");

          // aspas simples duplicadas para nao quebrar o literal SQL
          bui.append("(a.med_conselho = '").append(String.valueOf(conselho[i]).replace("'", "''")).append("' and ");
          // Case-insensitive matching on both sides lets a registration saved in lower case still
          // match.
          bui.append("upper(a.med_crm) = upper('");
          bui.append(String.valueOf(crm[i]).replace("'", "''"));
          bui.append("') and ");
          bui.append("upper(a.med_uf) = upper('");
          bui.append(String.valueOf(uf[i]).replace("'", "''"));
          bui.append("'))");
        }

        bui.append(") ");
      }

      if(checkExamesProntos.isSelected())
      {
        String exrSituacao = "C";
        if(bui.length() > 0)
          bui.append(" and ");

        // With conference, the finished statuses are C, E and I; without it, L also counts.
        if(ParametrosGerais.getConferencia())
        {
            bui.append("(select COUNT(CASE WHEN aux.exr_situacao <> '").append("A").append("' THEN 1 ELSE NULL END) = COUNT(CASE WHEN aux.exr_situacao IN ('").append(exrSituacao);
            bui.append("', '").append("E").append("', '").append("I").append("') THEN 1 ELSE NULL END) ");
        }
        else
        {
            bui.append("(select COUNT(CASE WHEN aux.exr_situacao <> '").append("A").append("' THEN 1 ELSE NULL END) = COUNT(CASE WHEN aux.exr_situacao IN ('").append("L").append("', '").append(exrSituacao).append("', '");
            bui.append("E").append("', '").append("I").append("') THEN 1 ELSE NULL END) ");
        }
        // The subquery is tied to the outer requisition through its filial and code.
        bui.append("        from examerequisicao aux ");
        bui.append("       where aux.fil_codigo = a.fil_codigo ");
        bui.append("         and aux.req_codigo = a.req_codigo ");
        bui.append("         and NOT aux.exr_excluido) ");
      }
    }
    catch(Exception e)
    {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmImpressaoLote: 740");
    }
    // An empty string means no filter; callers pass it on to the select builders.
    return bui.toString();
  }

  /**
   * Appends a non-empty expression, prefixed with "and " when the builder already holds text and
   * followed by one space; null or empty expressions are skipped.
   */
  private void addExpressao(StringBuilder bui, String exp)
  {
    if(exp != null && exp.length() > 0)
    {
      // The prefix is what lets callers add conditions in any order without a leading "and".
      if(bui.length() > 0)
        bui.append("and ");

      bui.append(exp);
      bui.append(' ');
    }
  }

  /**
   * Enables or disables every interactive control together; used around queries and prints so the
   * user cannot start another action while work runs.
   */
  private void habilitarDesabilitar(boolean valor)
  {
    tabbedRequisicoes.setEnabled(valor);
    tableRequisicoes.setEnabled(valor);
    tableSegundaVia.setEnabled(valor);
    tableExamesSegundaVia.setEnabled(valor);
    tabbedExames.setEnabled(valor);
    if(tableExames != null) tableExames.setEnabled(valor);

    itemColeta.setEnabled(valor);
	  if (!ocultarConvenio)
	  	itemConvenio.setEnabled(valor);

    itemDestino.setEnabled(valor);
    itemSituacao.setEnabled(valor);
    itemSetor.setEnabled(valor);
    itemPrioridade.setEnabled(valor);
    itemMedico.setEnabled(valor);
    itemExame.setEnabled(valor);
    // The filial item is toggled even when it was never added to the panel.
    itemFilial.setEnabled(valor);

    buttonConsultar.setEnabled(valor);
    buttonDataFin.setEnabled(valor);
    buttonDataIni.setEnabled(valor);
    buttonExibirOcultar.setEnabled(valor);
    buttonFechar.setEnabled(valor);
    buttonImprimirExames.setEnabled(valor);
    buttonImprimirRequisicoes.setEnabled(valor);
    buttonImprimirTodos.setEnabled(valor);
    labelDataIni.setEnabled(valor);
    labelDataFin.setEnabled(valor);
    textDataFin.setEnabled(valor);
    textDataIni.setEnabled(valor);

    textHoraFin.setEnabled(valor);
    textHoraIni.setEnabled(valor);

    checkOrdemPaciente.setEnabled(valor);
    checkFiltrarImpressao.setEnabled(valor);
	  checkMultiguiaRespeitaFiltro.setEnabled(valor);
    checkExamesProntos.setEnabled(valor);

    buttonConsultar.setEnabled(valor);

	  checkAgruparMultiguias.setEnabled(valor);
  }

  /**
   * Attaches or detaches the exam panel from the split pane and updates the button text,
   * remembering the divider location before detaching.
   */
  private void exibirOcultarExames(boolean exibir)
  {
    buttonExibirOcultar.setText(exibir ? "Ocultar exames" : "Exibir exames");

    if(exibir)
    {
      splitCentral.setRightComponent(panelExames);
      splitCentral.setDividerLocation(posicaoDivisor);
    }
    else
    {
      // The location is saved only when the panel is currently shown, so hiding twice does not
      // overwrite it with a collapsed value.
      if(exibirExames) posicaoDivisor = splitCentral.getDividerLocation();
      splitCentral.remove(panelExames);
    }

    exibirExames = exibir;
  }


  /**
   * Enables the exam print button from the second-copy exam table's selection. No selection
   * disables it, a debtor requisition blocks it for users without debtor access, and every
   * selected exam must be in a printable status; tab 1 also requires reprint permission.
   */
  private void validarBotaoImprimirExamesSegundaVia()
  {
    if(tableExamesSegundaVia != null)
    {
	    int[] rows;
	    if((rows = tableExamesSegundaVia.getSelectedRows()).length == 0)
      	buttonImprimirExames.setEnabled(false);
      else if(tableExamesSegundaVia.getModel() instanceof ModeloResultSet)
      {
        ModeloResultSet mod = (ModeloResultSet)tableExamesSegundaVia.getModel();

        boolean ok = true;
        buttonImprimirExames.setToolTipText(null);
				// The debtor check reads the selected row of the exam table on the active exam
				// tab.
				int tab = tabbedExames.getSelectedIndex();
        JTable tableTemp = (tab == 0 ? tableExames: tableExamesSegundaVia);
        ModeloResultSet modTemp = (tab == 0 ? modeloExames: modeloExamesSegundaVia);
	      Registro reg = modTemp.getRegistro(tableTemp.getSelectedRow());

	      // When the debtor check fails, the loop is skipped and the button stays disabled.
	      if(reg != null && tipo == LAUDO && (!acessoImprimirDevedor && reg.getBoolean("saldo_devedor")))
          ok = false;
        else
        for(int i=0; i<rows.length && ok; i++)
        {
          reg = mod.getRegistro(rows[i]);
          ok = reg != null && (reg.getString("exr_situacao").equalsIgnoreCase("L") || reg.getString("exr_situacao").equalsIgnoreCase("C") ||
            (tipo == LAUDO && reg.getString("exr_situacao").equalsIgnoreCase("I")) || reg.getString("exr_situacao").equalsIgnoreCase("E") ||
            (tipo == MAPA && (reg.getString("exr_situacao") == null || reg.getString("exr_situacao").equals("") || reg.getString("exr_situacao").equals(" "))));
        }
	      // On tab 1 the button also needs reprint permission, and a tooltip explains the refusal.
	      if(tab == 1)
	      {
		      buttonImprimirExames.setEnabled(ok && getPermiteReimprimirExames());
		      if(!(getPermiteReimprimirExames()))
			      buttonImprimirExames.setToolTipText("Usuário não tem acesso para reimpressão");
	      }
	      else
		      buttonImprimirExames.setEnabled(ok);
      }
    }
  }

  /**
   * Same rules as the second-copy variant, applied to tableExames, except that the debtor check
   * reads the selected requisition of the active requisition tab.
   */
  private void validarBotaoImprimirExames()
  {
    if(tableExames != null)
    {
      int[] rows;
      if((rows = tableExames.getSelectedRows()).length == 0)
        buttonImprimirExames.setEnabled(false);
      else if(tableExames.getModel() instanceof ModeloResultSet)
      {
        ModeloResultSet mod = (ModeloResultSet)tableExames.getModel();

        boolean ok = true;
        buttonImprimirExames.setToolTipText(null);
	      // The requisition tab, not the exam tab, decides both the record checked for balance due
	      // and whether reprint permission is required below.
	      int tab = tabbedRequisicoes.getSelectedIndex();
	      JTable tableTemp = (tab == 0 ? tableRequisicoes: tableSegundaVia);
	      ModeloResultSet modTemp = (tab == 0 ? modeloRequisicoes: modeloSegundaVia);
	      Registro reg = modTemp.getRegistro(tableTemp.getSelectedRow());

		      // A requisition with a balance due disables exam printing for users who may not
		      // print debtors.
		      if(reg != null && tipo == LAUDO && (!acessoImprimirDevedor && reg.getBoolean("saldo_devedor")))
          ok = false;
        else
        for(int i=0; i<rows.length && ok; i++)
        {
          reg = mod.getRegistro(rows[i]);
          // Evaluated row by row until one fails, so a single unprintable exam disables the
          // button.
          ok = reg != null && (reg.getString("exr_situacao").equalsIgnoreCase("L") || reg.getString("exr_situacao").equalsIgnoreCase("C") ||
           (tipo == LAUDO && reg.getString("exr_situacao").equalsIgnoreCase("I")) || reg.getString("exr_situacao").equalsIgnoreCase("E") ||
           (tipo == MAPA && (reg.getString("exr_situacao") == null || reg.getString("exr_situacao").equals("") || reg.getString("exr_situacao").equals(" "))));
        }

	      // Tab 1 here is the second-copy requisition tab.
	      if(tab == 1)
	      {
		      buttonImprimirExames.setEnabled(ok && getPermiteReimprimirExames());
		      if(!(getPermiteReimprimirExames()))
			      buttonImprimirExames.setToolTipText("Usuário não tem acesso para reimpressão");
	      }
	      else
		      buttonImprimirExames.setEnabled(ok);
      }
    }
  }

  /**
   * Enables the two requisition print buttons. ok starts as the debtor-access flag and otherwise
   * becomes true as soon as one selected row qualifies: any row outside LAUDO, or a LAUDO row
   * without balance due that is not marked laudo_impresso.
   */
  private void validarBotoesImprimirRequisicoes(JTable tab, ModeloResultSet mod)
  {
    if(tab != null && mod != null)
    {
      // With debtor access the loop never runs, and ok stays true whatever the selection.
      boolean ok = acessoImprimirDevedor;
      int[] rows = tab.getSelectedRows();

      Registro reg;
      // Example without debtor access: selecting one debtor row and one clean row makes ok true,
      // so printing is enabled.
      for(int i=0; i<rows.length && !ok; i++)
      {
        reg = mod.getRegistro(rows[i]);
        ok = reg != null && (tipo != LAUDO || (tipo == LAUDO && (!reg.getBoolean("saldo_devedor") && !reg.getBoolean("laudo_impresso"))));
      }

      buttonImprimirRequisicoes.setToolTipText(null);
      buttonImprimirTodos.setToolTipText(null);

	    // The second-copy tab additionally requires reprint permission and sets an explanatory
	    // tooltip on both buttons.
	    if(tabbedRequisicoes.getSelectedIndex() == 1)
	    {

		    buttonImprimirTodos.setEnabled(mod.getRowCount() > 0 && ok && getPermiteReimprimirExames());
		    buttonImprimirRequisicoes.setEnabled(contemExameLancadoImpresso(mod, rows) && ok && getPermiteReimprimirExames());
		    if(!(getPermiteReimprimirExames()))
		    {
			    buttonImprimirRequisicoes.setToolTipText("Usuário não tem acesso para reimpressão");
			    buttonImprimirTodos.setToolTipText("Usuário não tem acesso para reimpressão");
		    }
	    }
	    else
	    {
		    // On the main tab, Imprimir also needs a launched or printed row among the selection.
		    buttonImprimirTodos.setEnabled(mod.getRowCount() > 0 && ok);
		    buttonImprimirRequisicoes.setEnabled(contemExameLancadoImpresso(mod, rows) && ok);
	    }

    }
  }

  /**
   * True as soon as one listed row qualifies; a null model, null rows or an empty selection give
   * false.
   */
  private boolean contemExameLancadoImpresso(ModeloResultSet modelo, int[] linhas)
  {
    boolean contem = false;
    if(modelo != null && linhas != null)
    {
      List<Registro> regs = modelo.getRegistros(linhas);
      for(int i=0; i<regs.size() && !contem; i++)
      {
        // Since && binds tighter than ||, this reads as LAUDO with a launched or printed row, or
        // MAPA with a blank status and no laudo_impresso, or any row in PROTOCOLO.
        contem = (regs.get(i).getBoolean("lancado") || regs.get(i).getBoolean("impresso")) && tipo == LAUDO ||
            tipo == MAPA && (regs.get(i).getString("exr_situacao") == null || regs.get(i).getString("exr_situacao").equals("") || regs.get(i).getString("exr_situacao").equals(" ")) && !regs.get(i).getBoolean("laudo_impresso") ||
            tipo == PROTOCOLO;
      }
    }

    return contem;
  }

  /**
   * Restores this mode's saved filter items, dates, hours and checkboxes from one tagged string,
   * then the exam-panel visibility and divider position, and finally applies the visibility.
   */
  private void carregarParametros()
  {
  	// Without a saved filter the widgets keep their defaults, but the visibility settings below
  	// are still read.
  	if(ParametrosUsuarios.contemParametro(ULTIMO_FILTRO))
    {
    	String str = ParametrosUsuarios.getValor(ULTIMO_FILTRO);
      // The saved value wraps everything in a "filtro" tag, which is unwrapped before the
      // individual tags are read.
      str = StringUtil.getValor(str, "filtro");

      setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));

	    // The agreement tag is read only when the item exists.
	    if(!ocultarConvenio)
      	setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));

      setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
      setAtributosFiltro(itemSituacao, StringUtil.getValor(str, "situacao"));
      setAtributosFiltro(itemSetor, StringUtil.getValor(str, "setor"));
      setAtributosFiltro(itemPrioridade, StringUtil.getValor(str, "prioridade"));
      setAtributosFiltro(itemMedico, StringUtil.getValor(str, "medico"));
      setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));

      textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
      textDataFin.setText(StringUtil.getValor(str, "dataFinal"));

      textHoraIni.setText(StringUtil.getValor(str, "horaInicial"));
      textHoraFin.setText(StringUtil.getValor(str, "horaFinal"));

      // Type-specific boxes are restored only for the mode that shows them; a missing tag counts
      // as false.
      if(tipo == PROTOCOLO)
      {
      	checkOrdemPaciente.setSelected(StringUtil.getValor(str, "ordemPaciente") != null && StringUtil.getBoolean(str, "ordemPaciente"));
      	checkFiltrarImpressao.setSelected(StringUtil.getValor(str, "filtroImpressao") != null && StringUtil.getBoolean(str, "filtroImpressao"));
      	apresentarFiltroHora(StringUtil.getValor(str, "filtroImpressao") != null && StringUtil.getBoolean(str, "filtroImpressao"));
      }

      if(tipo ==MAPA)
      {
      	checkConsiderarFiltroMapa.setSelected(StringUtil.getValor(str, "considerarFiltroMapa") != null && StringUtil.getBoolean(str, "considerarFiltroMapa"));
      }

    	// Setting these boxes fires the constructor's listeners: a saved "respeitam filtros" false
    	// with "agrupar" true ends with both checked.
    	checkExamesProntos.setSelected(StringUtil.getValor(str, "todosexamesprontos") != null && StringUtil.getBoolean(str, "todosexamesprontos"));
	    // The "respeitam filtros" box is restored before the grouping box, so the grouping
	    // listener has the final say.
	    checkMultiguiaRespeitaFiltro.setSelected(StringUtil.getValor(str, "multiguiasfiltro") != null && StringUtil.getBoolean(str, "multiguiasfiltro"));
	    checkAgruparMultiguias.setSelected(StringUtil.getValor(str, "agruparmultiguias") != null && StringUtil.getBoolean(str, "agruparmultiguias"));
    }

    // Visibility and divider position are stored as separate parameters and are read even when no
    // filter was saved.
    if(ParametrosUsuarios.contemParametro(EXIBIR_EXAMES))
      exibirExames = StringUtil.getBoolean(ParametrosUsuarios.getValor(EXIBIR_EXAMES));
    if(ParametrosUsuarios.contemParametro(POSICAO_DIVISOR))
      posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));

    // Applied last so the restored divider position is used when the panel is shown.
    exibirOcultarExames(exibirExames);
  }

  /**
   * Shows or hides both hour fields; hiding also clears them, so getFiltro falls back to date-only
   * bounds.
   */
  private void apresentarFiltroHora(boolean apresentar)
  {
  	textHoraIni.setVisible(apresentar);
  	textHoraFin.setVisible(apresentar);
    // Clearing matters because hidden fields would otherwise keep filtering by their old values.
    if(!apresentar)
    {
    	textHoraIni.clear();
      textHoraFin.clear();
    }

    panelFiltro.revalidate();
  }

  /**
   * Writes the current filter as tags that carregarParametros reads back under the same names,
   * plus the exam-panel visibility and divider position.
   */
  private void gravarParametros()
  {
    StringBuilder bui = new StringBuilder();
    bui.append(getAtributosFiltro(itemColeta, "coleta"));

	  if(!ocultarConvenio)
		  bui.append(getAtributosFiltro(itemConvenio, "convenio"));

    bui.append(getAtributosFiltro(itemDestino, "destino"));
    bui.append(getAtributosFiltro(itemSituacao, "situacao"));
    bui.append(getAtributosFiltro(itemSetor, "setor"));
    bui.append(getAtributosFiltro(itemPrioridade, "prioridade"));
    bui.append(getAtributosFiltro(itemMedico, "medico"));
    bui.append(getAtributosFiltro(itemExame, "exame"));

    bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
    bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
    bui.append(StringUtil.getTag("horaInicial", textHoraIni.getText()));
    bui.append(StringUtil.getTag("horaFinal", textHoraFin.getText()));

    if(tipo == PROTOCOLO)
    {
		  bui.append(StringUtil.getTag("ordemPaciente", checkOrdemPaciente.isSelected() ? "true" : "false"));
      bui.append(StringUtil.getTag("filtroImpressao", checkFiltrarImpressao.isSelected() ? "true" : "false"));
    }

	  if(tipo ==MAPA)
      	bui.append(StringUtil.getTag("considerarFiltroMapa", checkConsiderarFiltroMapa.isSelected() ? "true" : "false"));

	  bui.append(StringUtil.getTag("todosexamesprontos", checkExamesProntos.isSelected() ? "true" : "false"));
	  bui.append(StringUtil.getTag("multiguiasfiltro", checkMultiguiaRespeitaFiltro.isSelected() ? "true" : "false"));
	  bui.append(StringUtil.getTag("agruparmultiguias", checkAgruparMultiguias.isSelected() ? "true" : "false"));

    // The whole filter is wrapped in a "filtro" tag, matching the unwrap in carregarParametros.
    ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));

    ParametrosUsuarios.setValor(EXIBIR_EXAMES, String.valueOf(exibirExames));
    // The live divider location is stored while the panel is shown; otherwise the remembered one
    // is saved, since a detached panel has no meaningful location.
    ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(exibirExames ? splitCentral.getDividerLocation() : posicaoDivisor));
  }

  /**
   * Serializes one filter item as a named tag holding its selected flag ("sel") and its column-0
   * selections ("item").
   */
  private String getAtributosFiltro(CheckItemFiltro item, String nome)
  {
    StringBuilder bui = new StringBuilder();

    bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
    bui.append(StringUtil.getTag("item", item.getSelecionados(0)));

    return StringUtil.getTag(nome, bui.toString());
  }

  /**
   * Restores one filter item only when its saved "sel" is true, and never deselects an item.
   */
  private void setAtributosFiltro(CheckItemFiltro item, String atributos)
  {
    // A missing or false flag leaves the item exactly as montarPanelFiltro created it.
    if(StringUtil.getBoolean(atributos, "sel"))
    {
      item.setSelected(true);
      item.setSelecionados(StringUtil.getValores(atributos, "item"));
    }
  }

  /**
   * Returns false when the user holds this access code and true otherwise; it is evaluated again
   * on every call.
   */
  private boolean getPermiteReimprimirExames() {
		boolean possuiAcesso =  Acesso.getAcesso(Long.parseLong("0400500117"));
		if (possuiAcesso)
		{
			return false;
		}
		return true;
  }
}
