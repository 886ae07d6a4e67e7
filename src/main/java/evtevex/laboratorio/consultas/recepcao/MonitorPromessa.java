/*
 * Polls the laboratory database on a Swing timer and shows pending exam delivery promises in three
 * tables (requisitions, sectors, destinations) and in two pie charts of overdue counts. The
 * constructor builds the components, loads the saved user options and layout, and creates a
 * half-second timer; once started, that timer calls executaConsulta whenever intervaloSegundos
 * have passed since ultimaConsulta. atualizaDados reuses or rebuilds a cached prepared statement,
 * folds each result row into three id-keyed maps and hands their values to the table models. The
 * configuration and filter dialogs change shared fields and set atualizarPrst so the SQL is
 * rebuilt on the next poll, and both persist their XML to the user parameters. Closing saves the
 * split positions and the table layouts.
 */
package evtevex.laboratorio.consultas.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.Legenda;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ObjectTableModel;
import evtevex.util.tabela.ObjectTableModelColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Form that is also the ActionListener for the four bottom buttons; actionPerformed tells them
 * apart by event source.
 */
public class MonitorPromessa extends FrmPadrao implements ActionListener{

	private static final long serialVersionUID = 1L;

	/**
	 * Legend colours for urgent, overdue and due-today rows; desenha adds exactly these three to
	 * the legend.
	 */
	public static final Color COR_URGENTE = ScreenUtil.clarearCor(Color.RED, 200);

	public static final Color COR_ATRASADO = Color.RED;

	public static final Color COR_HOJE = Color.BLUE;

	/**
	 * Keys under which ParametrosUsuarios stores two XML strings: the options (configuration plus
	 * filters) and the layout (split fractions plus table configs).
	 */
	public static final String PARAMETRO_OPCOES = "MonitorPromessa.opcoes";
	public static final String PARAMETRO_TABELAS_CONFIG = "MonitorPromessa.tabelasConfig";

	/**
	 * Ids written into each saved <tabela> element by salvaTabelasConfig and matched by
	 * carregaTabelasConfig to send that XML back to the right table.
	 */
	public static final String ID_TABELA_REQ = "requisicao";
	public static final String ID_TABELA_SETOR = "setor";
	public static final String ID_TABELA_DESTINO = "destino";

	/**
	 * Ids of the four split panes inside the saved <split> elements; carregaTabelasConfig compares
	 * against them with equals, so the saved text must match exactly.
	 */
	public static final String ID_SPLIT_HORIZONTAL = "horizontal";
	public static final String ID_SPLIT_SETOR_DEST = "setorDestino";
	public static final String ID_SPLIT_REQ_GRAFICO = "requisicaoGrafico";
	public static final String ID_SPLIT_SET_DEST_GRAFICO = "setorDestinoGrafico";

	/**
	 * Indexes into splitSetorDestinoGrafico's child components, used with getComponent to find the
	 * panel that receives each chart.
	 */
	public static final int ID_GRAFICO_SETOR = 0;
	public static final int ID_GRAFICO_DESTINO = 1;

	//FRAMES
	private JFrame frameFullScreen;
	/**
	 * Default screen device; setFullScreen hands frameFullScreen to it and later passes null to
	 * leave full-screen mode.
	 */
	private GraphicsDevice screenDevice;

	//PANELS
	private JPanel panelPrincipal;
	private JPanel panelReqAtraso;
	private JPanel panelRequisicoes;
	private JPanel panelAtrasados;
	private JPanel panelGrafico;
	private JPanel panelGraficoSet;
	private JPanel panelGraficoDest;
	private JPanel panelSetores;
	private JPanel panelDestinos;
	private JPanel panelBotoes;
	private JPanel panelBotoesEsquerda;
	private JPanel panelBotoesDireita;
	private JSplitPane splitSetorDestino;
	private JSplitPane splitRequisicaoGrafico;
	private JSplitPane splitHorizontal;
	private JSplitPane splitSetorDestinoGrafico;

	/**
	 * Horizontal legend placed next to the options button in the bottom-left panel.
	 */
	private Legenda legenda = new Legenda(10, Legenda.Orientacoes.HORIZONTAL);

	/**
	 * Blinking text inside the red overdue strip; its text is msgAviso, and avisoSonoro is passed
	 * to it as well.
	 */
	private BlinkLabel labelAtrasados = new BlinkLabel("");

	private JPopupMenu menuOpcoes = new JPopupMenu();
	private JMenuItem itemConfiguracoes = new JMenuItem("Configurações");
	private JMenuItem itemFiltros = new JMenuItem("Filtros");

	/**
	 * Each button is created with this form as its listener, which is why actionPerformed receives
	 * their clicks.
	 */
	private JButton buttonOpcoes = ComponenteFactory.novoJButton("Opçoes ▼", this);
	private JButton buttonIniParar = ComponenteFactory.novoJButton("Iniciar", this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", this);
	private JButton buttonFullScreen = ComponenteFactory.novoJButton("", this);

	private Icon iconeMaximizar;
	private Icon iconeMinimizar;

	/**
	 * Indexes of the visible requisition and sector columns; filled from the options XML, replaced
	 * by the configuration dialog and saved back by salvaOpcoes.
	 */
	private List<Integer> indicesColunasReqVisiveis;
	private List<Integer> indicesColunasSetVisiveis;

	/**
	 * Each model is built on a row class, and each column pairs a header with a row property name;
	 * the order of these lists is the column order that the visible-index lists refer to.
	 */
	private ObjectTableModel<LinhaTabelaReq> modeloRequisicoes;
	private ObjectTableModel<LinhaTabelaSetor> modeloSetores;
	private ObjectTableModel<LinhaTabelaDestino> modeloDestinos;
	private List<ObjectTableModelColumn> colunasReq;
	private List<ObjectTableModelColumn> colunasSetor;
	private List<ObjectTableModelColumn> colunasDestino;

	private CustomJTable tableRequisicoes;
	private CustomJTable tableSetores;
	private CustomJTable tableDestinos;

	//LISTAS
	private Map<String, LinhaTabelaReq> requisicoesById;
	private Map<String, LinhaTabelaSetor> setoresById;
	private Map<String, LinhaTabelaDestino> destinosById;

	//FILTROS
	private String[] filtroFiliais;
	private String[] filtroExames;
	private String[] filtroConvenios;
	private String[] filtroSetores;
	private String[] filtroColetas;
	private String[] filtroDestinos;
	private String[] filtroSituacoesReq;
	private String[] filtroSituacaoExames;
	/**
	 * Only used when no exam situation filter is set: it then lets through exams that were already
	 * typed, provided their situation is L or P.
	 */
	private boolean filtroApresentarDigitadoParcial = false;

	//VARIAVEIS
	private int intervaloSegundos = 5;
	private Date ultimaConsulta;
	/**
	 * Query window: promised dates from midnight retrocessoDias days ago up to avancoHoras hours
	 * from now.
	 */
	private int retrocessoDias = 1;
	private int avancoHoras = 8;
	private int tamanhoFonte = 12;
	private boolean mostrarGrafico = false;

	private boolean avisoSonoro = false;
	/**
	 * Minutes before a promised time at which the strip starts warning; 0 turns the early warning
	 * off.
	 */
	private int tempoAlertarAtraso = 10;
	private String msgAviso = "";

	private int indexSelecionadoComboBox;

	/**
	 * Range is built from the default of 5 seconds (0 to 5000); carregaOpcoes and abreConfig reset
	 * the maximum whenever the interval changes.
	 */
	private JProgressBar progressBar = new JProgressBar(0, intervaloSegundos * 1000);
	private Timer timer;
	/**
	 * Statement cached between polls. parametrosExames holds the filter values in the same order
	 * as their placeholders in its SQL, and atualizarPrst forces the SQL to be rebuilt.
	 */
	private PreparedStatement prstExames;
	private List<Object> parametrosExames = new ArrayList<Object>();
	private boolean atualizarPrst = false;

	private boolean fullScreen = false;

	/**
	 * Split positions kept as fractions from 0 to 1 and applied as resize weights; these defaults
	 * are used when nothing is saved or a saved value is above 1.
	 */
	private double splitHorizontalLocal = 0.7;
	private double splitSetorDestinoLocal = 0.5;
	private double splitRequisicaoGraficoLocal = 0.7;
	private double splitSetorDestinoGraficoLocal = 0.5;

	/**
	 * Replaced on each poll; a sector or destination missing from the latest result therefore has
	 * no slice.
	 */
	private DefaultPieDataset pieSetor;
	private DefaultPieDataset pieDestino;
	/**
	 * Starts at -1 so that the first call to emiteAvisoAtrasado passes 0 to the label.
	 */
	private int avisoBeep = -1;

	private boolean exibirLegenda = false;

	/**
	 * The order matters: iniciaValores creates the components that desenha lays out, and both must
	 * exist before carregaOpcoes and carregaTabelasConfig configure the tables and splits. The
	 * timer is created last and is not started here; iniciarParar starts it.
	 */
	public MonitorPromessa(){
		iniciaValores();
		desenha();
		carregaOpcoes();
		carregaTabelasConfig();
		timer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Milliseconds since the last query; while ultimaConsulta is null this is the
				// whole epoch time, so the first tick after starting always queries.
				long milisegundosDecorridos = new Date().getTime() - (ultimaConsulta != null ? ultimaConsulta.getTime() : 0);
				progressBar.setString(intervaloSegundos + " seg.");
				progressBar.setValue((int) milisegundosDecorridos);

				// Whole seconds from long division, so 4999 ms counts as 4 and 5400 ms as 5; with
				// a 5-second interval only the second of these queries.
				if (Math.round(milisegundosDecorridos / 1000) >= intervaloSegundos){
					executaConsulta();
				}
			}
		});
		// With no initial delay, the first tick, and so the first query, runs as soon as the timer
		// starts.
		timer.setInitialDelay(0);
	}

	/**
	 * Inicia as variáveis da tela.
	 */
	private void iniciaValores(){

		// Creates every component and model; it must run before anything else reads these fields.
		screenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		frameFullScreen = new JFrame("Monitor de Promessa");
		frameFullScreen.getContentPane().setLayout(new BorderLayout());
		frameFullScreen.setUndecorated(true);

		panelPrincipal = new JPanel(new BorderLayout());
		panelRequisicoes = new JPanel(new BorderLayout());
		JPanel aux;
		panelAtrasados = new JPanel(new BorderLayout());
		// The factory panel wraps aux, and aux is the red area that holds the blinking label.
		panelAtrasados = ComponenteFactory.novoJPanelBorderLayout("", aux = new JPanel());
		panelReqAtraso = new JPanel();
		panelGrafico = new JPanel(new BorderLayout());
		panelGraficoSet = new JPanel(new BorderLayout());
		panelGraficoDest = new JPanel(new BorderLayout());
		panelSetores = new JPanel(new BorderLayout());
		panelDestinos = new JPanel(new BorderLayout());
		panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes = new JPanel(new BorderLayout());
		// Layout: requisitions (with the strip) beside the charts on top, sectors beside
		// destinations below, and splitHorizontal stacks those two rows.
		splitSetorDestino = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelSetores, panelDestinos);
		splitSetorDestinoGrafico = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelGraficoSet, panelGraficoDest);
		splitRequisicaoGrafico = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);

		labelAtrasados.setText(msgAviso);
		labelAtrasados.setFont(new Font(labelAtrasados.getFont().getName(), Font.BOLD, 16));

		// Requisitions get the vertical weight; the strip row has weight 0 and a fixed 45-pixel
		// height, so it keeps its size when the window grows.
		panelReqAtraso.setLayout(new GridBagLayout());
			GridBagConstraints cons = new GridBagConstraints();
			cons.fill = cons.BOTH;
			cons.weightx = 1;
			cons.weighty = 0.9;
			cons.gridx = 0;
			cons.gridy = 0;
		panelReqAtraso.add(panelRequisicoes, cons);
			cons.gridy++;
			cons.weighty = 0;
		panelReqAtraso.add(panelAtrasados, cons);
		panelAtrasados.setMaximumSize(new Dimension(100, 45));
		panelAtrasados.setMinimumSize(new Dimension(100, 45));
		panelAtrasados.setPreferredSize(new Dimension(100, 45));
		// Inside the strip, the label is centred and stretched vertically.
		aux.setLayout(new GridBagLayout());
			cons.fill = cons.VERTICAL;
			cons.weightx = 1;
			cons.weighty = 1;
			cons.gridx = 0;
			cons.gridy = 0;
		aux.setBackground(Color.RED);
		aux.add(labelAtrasados, cons);
		splitRequisicaoGrafico.add(panelReqAtraso);
		// Hidden until a poll finds an overdue or nearly due exam.
		panelAtrasados.setVisible(false);
		splitRequisicaoGrafico.add(panelGrafico);
			panelGrafico.add(splitSetorDestinoGrafico);
		// pieSetor and pieDestino have not been assigned yet here, so these first charts are built
		// before any data exists; atualizaDados replaces them on every poll.
		JPanel gfSet = (JPanel)splitSetorDestinoGrafico.getComponent(MonitorPromessa.ID_GRAFICO_SETOR);
		gfSet.add(new ChartPanel(geraGrafico(pieSetor, "Gráfico Setor", exibirLegenda), false, false, false, false, true), BorderLayout.CENTER);
		JPanel gfDes = (JPanel)splitSetorDestinoGrafico.getComponent(MonitorPromessa.ID_GRAFICO_DESTINO);
		gfDes.add(new ChartPanel(geraGrafico(pieDestino, "Gráfico Destino", exibirLegenda), false, false, false, false, true), BorderLayout.CENTER);

		splitHorizontal = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitRequisicaoGrafico, splitSetorDestino);

		// Icons swapped by trocaFullScreen to show the action the button will take next.
		iconeMaximizar = ImagemUtils.carregaImagemEvtevex("maximizar.png");
		iconeMinimizar = ImagemUtils.carregaImagemEvtevex("minimizar.png");

		buttonFullScreen.setIcon(iconeMaximizar);
		buttonFullScreen.setToolTipText("Tela Cheia");

		indicesColunasReqVisiveis = new ArrayList<Integer>();
		indicesColunasSetVisiveis = new ArrayList<Integer>();
		modeloRequisicoes = new ObjectTableModel<LinhaTabelaReq>(LinhaTabelaReq.class);
		modeloSetores = new ObjectTableModel<LinhaTabelaSetor>(LinhaTabelaSetor.class);
		modeloDestinos = new ObjectTableModel<LinhaTabelaDestino>(LinhaTabelaDestino.class);

		colunasSetor = new ArrayList<ObjectTableModelColumn>();
		colunasSetor.add(new ObjectTableModelColumn("Fil.", "filial"));
		colunasSetor.add(new ObjectTableModelColumn("Setor", "descricaoSetor"));
		colunasSetor.add(new ObjectTableModelColumn("A Fazer", "aFazer"));
		colunasSetor.add(new ObjectTableModelColumn("Média", "duracaoMediaExames"));
		colunasSetor.add(new ObjectTableModelColumn("Previsão Total", "previsaoTotal"));
		colunasSetor.add(new ObjectTableModelColumn("Atrasados", "atrasados"));

		colunasReq = new ArrayList<ObjectTableModelColumn>();
		colunasReq.add(new ObjectTableModelColumn("Fil.", "filial"));
		colunasReq.add(new ObjectTableModelColumn("Requisição", "requisicao"));
		colunasReq.add(new ObjectTableModelColumn("Entrega prev.", "dataEntregaPrev"));
		colunasReq.add(new ObjectTableModelColumn("Paciente", "paciente"));
		colunasReq.add(new ObjectTableModelColumn("Exames", "exames"));
		colunasReq.add(new ObjectTableModelColumn("Setor", "descricaoSetor"));
		colunasReq.add(new ObjectTableModelColumn("Descrição", "descricaoDestino"));
		colunasReq.add(new ObjectTableModelColumn("Data Coleta", "dataColeta"));

		colunasDestino = new ArrayList<ObjectTableModelColumn>();
		colunasDestino.add(new ObjectTableModelColumn("Fil.", "filial"));
		colunasDestino.add(new ObjectTableModelColumn("Destino", "descricaoDestino"));
		colunasDestino.add(new ObjectTableModelColumn("A Fazer", "aFazer"));
		colunasDestino.add(new ObjectTableModelColumn("Atrasados", "atrasados"));

		try {
			modeloRequisicoes.setColumns(colunasReq);
			modeloSetores.setColumns(colunasSetor);
			modeloDestinos.setColumns(colunasDestino);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each int array has one entry per column (8, 6 and 4, matching the column lists); the
		// requisition and sector tables also get their own cell renderer class.
		tableRequisicoes = new CustomJTable(modeloRequisicoes,new int[]{ 4, 4, 0, 2, 2, 2, 2, 2 },ReqTableCellRenderer.class);
		tableSetores = new CustomJTable(modeloSetores,new int[]{ 4, 2, 4, 4, 4, 4 },SetorTableCellRenderer.class);
		tableDestinos = new CustomJTable(modeloDestinos,new int[]{ 4, 2, 4, 4 });

		requisicoesById = new HashMap<String, LinhaTabelaReq>();
		setoresById = new HashMap<String, LinhaTabelaSetor>();
		destinosById = new HashMap<String, LinhaTabelaDestino>();

		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelSetores.setBorder(BorderFactory.createTitledBorder("Setores"));
		panelDestinos.setBorder(BorderFactory.createTitledBorder("Destinos"));

		// Underlines the first letter of each button label.
		buttonOpcoes.setDisplayedMnemonicIndex(0);
		buttonIniParar.setDisplayedMnemonicIndex(0);
		buttonFechar.setDisplayedMnemonicIndex(0);

		// The two popup menu entries open the configuration and filter dialogs.
		itemConfiguracoes.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				abreConfig();
			}
		});

		itemFiltros.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				abreFiltros();
			}
		});

	}

	/**
	 * Desenha o panel principal e demais componentes em seus devidos lugares.
	 */
	private void desenha(){
		setLayout(new BorderLayout());

		// Adds the title bar with the heading, subtitle and image path used by the form.
		Funcoes.criaBarraDescricao(this, "Monitor de Promessas", "Mostra as promessas pendentes", "consultas/consulta_monitor_promessa.jpg");

		panelPrincipal.add(splitHorizontal, BorderLayout.CENTER);
		panelPrincipal.add(panelBotoes, BorderLayout.SOUTH);

		progressBar.setPreferredSize(new Dimension(80, 15));
		progressBar.setStringPainted(true);
		progressBar.setFont(new Font("Sans", Font.PLAIN, 10));
		progressBar.setBorder(BorderFactory.createLoweredBevelBorder());

		panelBotoesEsquerda.add(buttonOpcoes);
		panelBotoesDireita.add(progressBar);
		panelBotoesDireita.add(buttonIniParar);
		panelBotoesDireita.add(buttonFechar);
		panelBotoesDireita.add(buttonFullScreen);

		panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);
		panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);

		menuOpcoes.add(itemConfiguracoes);
		menuOpcoes.add(itemFiltros);

		// Each table sits in a scroll pane inside its titled panel.
		JScrollPane scrollRequisicao = new JScrollPane(tableRequisicoes);
		JScrollPane scrollSetores = new JScrollPane(tableSetores);
		JScrollPane scrollDestino = new JScrollPane(tableDestinos);

		panelRequisicoes.add(scrollRequisicao);
		panelSetores.add(scrollSetores);
		panelDestinos.add(scrollDestino);


		// Legend entries use the same colours as the public constants.
		legenda.addItem(COR_URGENTE, "Urgente");
		legenda.addItem(COR_ATRASADO, "Atrasado");
		legenda.addItem(COR_HOJE, "Hoje");

		panelBotoesEsquerda.add(legenda.getPanel());

		add(panelPrincipal, BorderLayout.CENTER);
	}

	/**
	 * Close stops the timer and the blinking, saves the layout while panelPrincipal still has its
	 * current size, leaves full screen, closes the cached statement and hides the form. The timer
	 * and label fields are set to null along the way.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOpcoes){
			// Shows the menu just under the button, in coordinates of panelBotoesEsquerda, the
			// button's parent.
			menuOpcoes.show(panelBotoesEsquerda, buttonOpcoes.getX(), buttonOpcoes.getY()+buttonOpcoes.getHeight());
		}
		else if (e.getSource() == buttonFechar){
			timer.stop();
			labelAtrasados.stop();
			labelAtrasados = null;
			timer = null;
			salvaTabelasConfig();
			if (fullScreen) {
				setFullScreen(false);
			}
			if (prstExames != null) {
				Conexao.fecharStatement(prstExames);
			}
			setVisible(false);
		}
		else if (e.getSource() == buttonIniParar){
			iniciarParar();
		}
		else if (e.getSource() == buttonFullScreen){
			trocaFullScreen();
		}
	}


	/**
	 * Toggles full screen and switches the icon and tooltip to the opposite action.
	 */
	private void trocaFullScreen() {

		if (fullScreen) {
			setFullScreen(false);
			fullScreen = false;
			buttonFullScreen.setIcon(iconeMaximizar);
			buttonFullScreen.setToolTipText("Tela Cheia");
		}
		else {
			setFullScreen(true);
			fullScreen = true;
			buttonFullScreen.setIcon(iconeMinimizar);
			buttonFullScreen.setToolTipText("Tela Normal");
		}

	}
	
	/**
	 * Moves panelPrincipal between this form and frameFullScreen, because a Swing component can
	 * have only one parent. Errors from the screen device are printed, not rethrown, so the panel
	 * is moved even if the mode change fails.
	 */
	private void setFullScreen(boolean flag) {

		if (flag) {
			this.remove(panelPrincipal);
			frameFullScreen.getContentPane().add(panelPrincipal, BorderLayout.CENTER);
			try {
				screenDevice.setFullScreenWindow(frameFullScreen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			frameFullScreen.getContentPane().remove(panelPrincipal);
			add(panelPrincipal, BorderLayout.CENTER);
			revalidate();
			try {
				screenDevice.setFullScreenWindow(null);
				frameFullScreen.setVisible(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static Long getModuloAcesso() {
		 return Long.parseLong("0700600200");
	}

	/**
	 * Atualiza as variáveis e tabelas com os dados da tabela exameRequisicao (SELECT).
	 */
	private void atualizaDados(){

		Date dataAtual = new Date();
		LinhaTabelaReq linhaReq;
		LinhaTabelaSetor linhaSetor;
		LinhaTabelaDestino linhaDestino;
		requisicoesById.clear();
		setoresById.clear();
		destinosById.clear();

		// The statement is built on the first poll and again only after a filter or configuration
		// change; the old one is closed first.
		if (prstExames == null || atualizarPrst){
			if (prstExames != null){
				Conexao.fecharStatement(prstExames);
			}

			// Parameters are cleared together with the SQL text so that their positions stay in
			// step.
			parametrosExames.clear();
			StringBuilder bui = new StringBuilder();
			bui.append("select a.fil_codigo, a.exa_codigo, a.exr_dataentregaprev, b.req_codigo, c.pac_nome");
			// A row counts as urgent if the requisition is urgent or the exam itself is; a null
			// exam flag counts as false.
			bui.append("   , e.set_codigo, f.set_descricao, g.des_codigo, g.des_descricao, (b.req_urgente or coalesce(a.exr_urgente, false)) as req_urgente ");
			bui.append("   , a.exr_datamaterial, a.exr_datadigita, a.exr_situacao ");
			bui.append(" from examerequisicao a");
			bui.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
			bui.append(" left join paciente c on a.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo");
			bui.append(" left join exames d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo");
			bui.append(" left join examesetor e on a.fil_codigo = e.fil_codigo and d.exa_codigo = e.exa_codigo");
			bui.append(" left join setores f on a.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo");
			bui.append(" left join destino g on a.fil_codigo = g.fil_codigo and b.des_codigo = g.des_codigo");
			// Skips deleted requisitions and exams, exams with no promised date, and exams already
			// flagged for delivery notice.
			bui.append(" where b.req_excluida = false and a.exr_excluido = false");
			bui.append("   and a.exr_dataentregaprev is not null");
			bui.append("   and (a.exr_avisarentrega is null  or  a.exr_avisarentrega = false)");
 			// Filial, sector, agreement and requisition-situation values are bound as numbers;
 			// without a filial filter the default filial is written into the SQL text instead of a
 			// placeholder.
 			if (filtroFiliais != null && filtroFiliais.length > 0) {
		   bui.append(" and a.fil_codigo in (");
				adicionaParametros(bui, filtroFiliais, true);
				bui.append(")");
 			} else {
 				bui.append(" and a.fil_codigo = ").append(Variaveis.filialPadrao);
			}
			if (filtroExames != null && filtroExames.length > 0) {
				bui.append(" and a.exa_codigo in (");
				adicionaParametros(bui, filtroExames, false);
				bui.append(")");
			}
			if (filtroSetores != null && filtroSetores.length > 0) {
				bui.append(" and e.set_codigo in (");
				adicionaParametros(bui, filtroSetores, true);
				bui.append(")");
			}
			if (filtroConvenios != null && filtroConvenios.length > 0) {
				bui.append(" and b.con_codigo in (");
					adicionaParametros(bui, filtroConvenios, true);
					bui.append(")");
			}
			if (filtroColetas != null && filtroColetas.length > 0) {
				bui.append(" and b.col_codigo in (");
				adicionaParametros(bui, filtroColetas, false);
				bui.append(")");
			}
			if (filtroDestinos != null && filtroDestinos.length > 0) {
				bui.append(" and b.des_codigo in (");
				adicionaParametros(bui, filtroDestinos, false);
				bui.append(")");
			}
			if (filtroSituacoesReq != null && filtroSituacoesReq.length > 0) {
				bui.append(" and b.sit_codigo in (");
				adicionaParametros(bui, filtroSituacoesReq, true);
				bui.append(")");
			}
			// Each chosen situation is bound through its code. If any code is empty text, the
			// condition also accepts rows whose situation is null; for example, two situations
			// where the second has an empty code give "(a.exr_situacao in (?, ?)  or
			// a.exr_situacao IS NULL)".
			if (filtroSituacaoExames != null && filtroSituacaoExames.length > 0) {
				boolean adicionarNull = false;
				bui.append(" and (a.exr_situacao in (");
				int i = 0;
				for (String situacao : filtroSituacaoExames) {
					if (i > 0) {
						bui.append(", ");
					}
					bui.append("?");
					parametrosExames.add(String.valueOf(Tipos.getCodigoSituacaoExame(situacao)));
					i++;
					if (!adicionarNull) {
						adicionarNull = Funcoes.textoVazio(Tipos.getCodigoSituacaoExame(situacao));
					}
				}
				bui.append(") ");
				if (adicionarNull) {
					bui.append(" or a.exr_situacao IS NULL");
				}
				bui.append(")");
			} else {
				// Without a situation filter, six situation letters are excluded and only untyped
				// exams are kept, unless the partial-typing option also lets typed exams in
				// situation L or P through.
				bui.append("   and a.exr_situacao not in ('").append("T").append("'");
				bui.append("     , '").append("F").append("'");
				bui.append("     , '").append("R").append("'");
				bui.append("     , '").append("E").append("'");
				bui.append("     , '").append("I").append("'");
				bui.append("     , '").append("A").append("')");
				if (filtroApresentarDigitadoParcial) {
					bui.append(" and (a.exr_datadigita IS NULL OR a.exr_situacao IN ('").append("L").append("', '").append("P").append("')) ");
				} else {
					bui.append(" and a.exr_datadigita IS NULL ");
				}
			}
			// The two date placeholders always come last and are bound after every filter value.
			bui.append(" and a.exr_dataentregaprev >= ?");
			bui.append(" and a.exr_dataentregaprev <= ?");
			bui.append(" order by a.fil_codigo, f.set_codigo, g.des_codigo");

			prstExames = Conexao.getPreparedStatement(bui.toString());
			atualizarPrst = false;
		}

		try {
			// Lower bound: midnight retrocessoDias days back. At 14:30 on day 10 with 1 day back
			// this is day 9 at 00:00:00; milliseconds are not cleared.
			Calendar dataRetrocesso = new GregorianCalendar();
			dataRetrocesso.add(Calendar.DAY_OF_MONTH, -retrocessoDias);
			dataRetrocesso.set(Calendar.HOUR_OF_DAY, 0);
			dataRetrocesso.set(Calendar.MINUTE, 0);
			dataRetrocesso.set(Calendar.SECOND, 0);

			// Upper bound: now plus avancoHoras, so 14:30 with 8 hours gives 22:30 the same day.
			Calendar dataAvanco = new GregorianCalendar();
			dataAvanco.add(Calendar.HOUR_OF_DAY, avancoHoras);

 			// JDBC placeholders start at 1. With two filiais and one exam in the filters: 1 and 2
 			// are filiais, 3 is the exam, 4 the lower date and 5 the upper date.
 			int indiceParametro = 1;
 			for (Object valor : parametrosExames) {
 				prstExames.setObject(indiceParametro++, valor);
 			}
 			prstExames.setTimestamp(indiceParametro++, new Timestamp(dataRetrocesso.getTimeInMillis()));
 			prstExames.setTimestamp(indiceParametro, new Timestamp(dataAvanco.getTimeInMillis()));

 			ResultSet rs = null;
 			// The result set is closed in finally even when reading fails.
 			try {
 				rs = prstExames.executeQuery();

			boolean atrasou;
			int codigoFilial;
			int codigoSetor;
			String setorDescricao;
			String codigoDestino;
			Long codigoReq;
			Date dataEntregaPrev;
			Date dataColeta;
			String idRequisicao, idSetor, idDestino, idExaDes;
			long duracao;
			pieDestino = new DefaultPieDataset();
			pieSetor = new DefaultPieDataset();

			//ALERTA DE REQUISIÇÃO ATRASADA
			boolean avisarAtraso = false;
			atrasou = false;

			// While the strip is hidden the label's count is reset to 0. The strip is then hidden
			// at the start of every poll, so only emiteAvisoAtrasado can show it again.
			if (!panelAtrasados.isVisible()){
				labelAtrasados.setAvisado(0);
			}

			panelAtrasados.setVisible(avisarAtraso);

			// Earliest collection date per requisition key, applied to the rows after the loop.
			Map<String, Date> datas = new HashMap<String, Date>();
			while (rs.next()){
				codigoFilial = rs.getInt("fil_codigo");
				codigoSetor = rs.getInt("set_codigo");
				setorDescricao = rs.getString("set_descricao");
				codigoReq = rs.getLong("req_codigo");
				codigoDestino = rs.getString("des_codigo");
				idRequisicao = codigoFilial+" "+rs.getTimestamp("exr_dataentregaprev")+" "+codigoReq+" "+codigoSetor;
				idSetor = codigoFilial+" "+codigoSetor;
				idDestino = codigoFilial+" "+codigoDestino;
				idExaDes = codigoReq+" "+rs.getString("exa_codigo");

				//CAMPOS SETOR
				if (setoresById.containsKey(idSetor)) {
					linhaSetor = setoresById.get(idSetor);
				}
				else {
					linhaSetor = new LinhaTabelaSetor(codigoFilial, codigoSetor);
					linhaSetor.setDescricaoSetor(rs.getString("set_descricao"));
					setoresById.put(idSetor, linhaSetor);
				}
				//SE FOI DIGITADO CALCULA TEMPO ENTRE COLETA E DIGITAÇÂO E SOMA AO SETOR
				if (rs.getDate("exr_datadigita") != null) {
					duracao = rs.getTimestamp("exr_datamaterial") == null ? 0 : rs.getTimestamp("exr_datadigita").getTime() - rs.getTimestamp("exr_datamaterial").getTime();
					linhaSetor.addDuracaoExame(duracao);
				}

				//CAMPOS DATA
				dataEntregaPrev = new Date(rs.getTimestamp("exr_dataentregaprev").getTime());
				dataColeta = rs.getTimestamp("exr_datamaterial") == null ? null : new Date(rs.getTimestamp("exr_datamaterial").getTime());

				//CAMPOS REQUISIÇÂO
				if (requisicoesById.containsKey(idRequisicao)){
					linhaReq = requisicoesById.get(idRequisicao);
				}
				else{
					linhaReq = new LinhaTabelaReq(codigoFilial, codigoReq, codigoSetor);
					linhaReq.setPaciente(rs.getString("pac_nome"));
					linhaReq.setDescricaoSetor(rs.getString("set_descricao"));
					linhaReq.setDescricaoDestino(rs.getString("des_descricao"));
					linhaReq.setUrgente(rs.getBoolean("req_urgente"));
					requisicoesById.put(idRequisicao, linhaReq);
				}

				//CAMPOS DESTINO
				if (destinosById.containsKey(idDestino)) {
					linhaDestino = destinosById.get(idDestino);
				}
				else {
					linhaDestino = new LinhaTabelaDestino(codigoFilial, codigoDestino);
					linhaDestino.setDescricaoDestino(rs.getString("des_descricao"));
					destinosById.put(idDestino, linhaDestino);
				}

				linhaReq.setDataEntregaPrev(dataEntregaPrev);
				linhaReq.addExame(rs.getString("exa_codigo"));

				//COM MAIS DE UM EXAME NA REQUISIÇÃO, USA A DATA DE COLETA MAIS ANTIGA (GRAVADA NA LINHA APÓS O LAÇO)
				Date dataAnterior = datas.get(idRequisicao);
				if (dataColeta != null && (dataAnterior == null || dataColeta.before(dataAnterior))){
					datas.put(idRequisicao, dataColeta);
				}

				// Each result row adds one to the sector's pending count, so sectors count exam
				// rows rather than requisitions.
				linhaSetor.addAFazer();

				// Destinations keep distinct "requisition exam" strings, so the same exam arriving
				// on several joined rows counts once there.
				if (!destinosById.get(idDestino).getExameDest().contains(idExaDes)){
					destinosById.get(idDestino).getExameDest().add(idExaDes);
				}

				// Overdue means now is strictly after the promised time. The sector counts every
				// overdue row, while the destination counts each distinct requisition-exam pair
				// once.
				if (dataAtual.compareTo(dataEntregaPrev) > 0){
						linhaSetor.addAtrasado();
						if (!destinosById.get(idDestino).getExamesDestAtrasados().contains(idExaDes)) destinosById.get(idDestino).getExamesDestAtrasados().add(idExaDes);
						atrasou = true; avisarAtraso = true;
				}

				//SE O TEMPO AINDA NAO ATRASOU
				if (!atrasou && tempoAlertarAtraso > 0 && !avisarAtraso){
					long d = rs.getTimestamp("exr_dataentregaprev").getTime()-new Date().getTime();
					if (Long.parseLong(String.valueOf(tempoAlertarAtraso * 60 * 1000)) >= d && d > 0){
						avisarAtraso = true;
					}
					if (!panelAtrasados.isVisible()){
						emiteAvisoAtrasado(avisarAtraso);
					}
				}
				// Each row overwrites its slice with the running overdue count, so after the last
				// row every slice holds its total. Slices are keyed by description, so two sectors
				// with the same description share one slice.
				pieSetor.setValue(linhaSetor.getDescricaoSetor(), linhaSetor.getAtrasados());
				pieDestino.setValue(linhaDestino.getDescricaoDestino(), linhaDestino.getAtrasados());
			}

			// Applies the earliest collection date gathered for each requisition.
			for (Map.Entry<String, Date> data : datas.entrySet()){
				requisicoesById.get(data.getKey()).setDataColeta(data.getValue());
			}

			// After all rows, an overdue exam with the strip still hidden shows the strip and
			// starts the blinking.
			if (atrasou && !panelAtrasados.isVisible()){
				emiteAvisoAtrasado(avisarAtraso);
			}

 			} finally {
 				if (rs != null) {
 					rs.close();
 				}
 			}

		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "MonitorPromessa (236)");
		}

		// The chart panels are emptied and refilled with new ChartPanels built from this poll's
		// datasets, then revalidated so the layout picks up the new children.
		JPanel gfSet = (JPanel)splitSetorDestinoGrafico.getComponent(MonitorPromessa.ID_GRAFICO_SETOR);
		JPanel gfDes = (JPanel)splitSetorDestinoGrafico.getComponent(MonitorPromessa.ID_GRAFICO_DESTINO);

		panelGraficoSet.removeAll();
		panelGraficoDest.removeAll();

		JFreeChart chartSetor = geraGrafico(pieSetor, "Gráfico Setor", exibirLegenda);
		JFreeChart chartDestino = geraGrafico(pieDestino, "Gráfico Destino", exibirLegenda);

		gfSet.add(new ChartPanel(chartSetor, false, false, false, false, true), BorderLayout.CENTER);
		gfDes.add(new ChartPanel(chartDestino, false, false, false, false, true), BorderLayout.CENTER);

		panelGraficoSet.revalidate();
		panelGraficoDest.revalidate();

		// The sector table lists only sectors with a pending count above zero.
		List<LinhaTabelaSetor> setores = new ArrayList<LinhaTabelaSetor>();
		for (LinhaTabelaSetor setor : setoresById.values()){
			if (setor.getAFazer() > 0) setores.add(setor);
		}

		// Rows come from HashMap values, which have no defined order, so the table order does not
		// follow the SQL order by.
		modeloRequisicoes.setData(new ArrayList<LinhaTabelaReq>(requisicoesById.values()));
		modeloSetores.setData(setores);
		modeloDestinos.setData(new ArrayList<LinhaTabelaDestino>(destinosById.values()));
	}

	/**
	 * Adiciona os marcadores da lista de valores ao SQL e guarda os valores correspondentes.
	 */
	private void adicionaParametros(StringBuilder bui, String[] valores, boolean numerico) {
		for (int i = 0; i < valores.length; i++) {
			if (i > 0) {
				bui.append(", ");
			}
			bui.append("?");
			parametrosExames.add(numerico ? (Object) Long.valueOf(valores[i].trim()) : valores[i]);
		}
	}

	/**
	 * Pisca aviso de atraso (label)
	 *
	 * @param avisarAtraso
	 */
	private void emiteAvisoAtrasado(boolean avisarAtraso){
		if (avisarAtraso){
			avisoBeep++;
			labelAtrasados.setAvisado(avisoBeep);
			labelAtrasados.start();
			panelAtrasados.setVisible(avisarAtraso);
		}
		else{
			labelAtrasados.stop();
		}
	}

	/**
	 * Muda o tamanho da fonte e a altura das linhas das tabelas.
	 *
	 * @param tamanhoFonte
	 */
	private void setTamanhoFonte(int tamanhoFonte){
		tableRequisicoes.setFont(new Font(tableRequisicoes.getFont().getName(), tableRequisicoes.getFont().getStyle(), tamanhoFonte));
		tableSetores.setFont(new Font(tableSetores.getFont().getName(), tableSetores.getFont().getStyle(), tamanhoFonte));
		tableDestinos.setFont(new Font(tableDestinos.getFont().getName(), tableDestinos.getFont().getStyle(), tamanhoFonte));

		tableRequisicoes.setRowHeight(tamanhoFonte+2);
		tableSetores.setRowHeight(tamanhoFonte+2);
		tableDestinos.setRowHeight(tamanhoFonte+2);
	}

	/**
	 * Mostra e esconde o gráfico.
	 *
	 * @param mostrarGrafico
	 */
	private void setMostrarGrafico(boolean mostrarGrafico) {
		if (!mostrarGrafico) {
			splitRequisicaoGrafico.remove(panelGrafico);
		} else if (splitRequisicaoGrafico.contains(panelGrafico.getLocation())) {
			splitRequisicaoGrafico.add(panelGrafico);
		}
	}

	/**
	 * Carrega as opções dos usuarios.
	 */
	private void carregaOpcoes(){
		String xmlOpcoes = ParametrosUsuarios.getValor(PARAMETRO_OPCOES);
		if (!Funcoes.textoVazio(xmlOpcoes)) {
			String xmlConfig = StringUtil.getValor(xmlOpcoes, "configuracoes");
			String xmlFiltros = StringUtil.getValor(xmlOpcoes, "filtros");

			this.intervaloSegundos = Integer.parseInt(StringUtil.getValor(xmlConfig, "intervaloSegundos"));
			this.retrocessoDias = Integer.parseInt(StringUtil.getValor(xmlConfig, "retrocessoDias"));
			this.avancoHoras = Integer.parseInt(StringUtil.getValor(xmlConfig, "avancoHoras"));
			this.tamanhoFonte = Integer.parseInt(StringUtil.getValor(xmlConfig, "tamanhoFonte"));
			// The tag is spelled "mostarGrafico" here and in salvaOpcoes; the two must stay the
			// same or the setting is lost.
			this.mostrarGrafico = StringUtil.getBoolean(xmlConfig, "mostarGrafico");
			this.tempoAlertarAtraso = StringUtil.getInt(xmlConfig, "tempoAlertarAtraso");
			this.msgAviso = StringUtil.getValor(xmlConfig, "msgAviso");
			this.avisoSonoro = StringUtil.getBoolean(xmlConfig, "avisoSonoro");
			this.exibirLegenda = StringUtil.getBoolean(xmlConfig, "exibirLegenda");

			this.indicesColunasReqVisiveis.clear();
			// Entries that are not numeric are skipped, so "0,2,,x,5" gives the columns 0, 2 and
			// 5.
			String[] colunas = StringUtil.getValor(xmlConfig, "colunasVisiveis").split(",");
			for (String colString : colunas) {
				if (Funcoes.isNumeric(colString)) {
					indicesColunasReqVisiveis.add(Integer.valueOf(colString));
				}
			}
			tableRequisicoes.setColunasVisiveis(indicesColunasReqVisiveis);

			//Colunas Setor visiveis
			this.indicesColunasSetVisiveis.clear();
			String[] colunasSet;
			// When the XML has no sector-column tag, all six sector columns are shown.
			if(!xmlConfig.contains("colunasSetVisiveis")){
				colunasSet = "0,1,2,3,4,5".split(",");
			} else{
				colunasSet = StringUtil.getValor(xmlConfig, "colunasSetVisiveis").split(",");
			}
			for (String colString : colunasSet) {
				if (Funcoes.isNumeric(colString)) {
					indicesColunasSetVisiveis.add(Integer.valueOf(colString));
				}
			}
			tableSetores.setColunasVisiveis(indicesColunasSetVisiveis);

			// A filter is replaced only when its tag has text, so a tag with no text leaves that
			// filter null. Values are split on commas and not trimmed here.
			String filtroFiliaisString = StringUtil.getValor(xmlFiltros,"filial");
			if (!Funcoes.textoVazio(filtroFiliaisString)) {
				this.filtroFiliais = filtroFiliaisString.split(",");
			}
			String filtroExamesString = StringUtil.getValor(xmlFiltros, "exames");
			if (!Funcoes.textoVazio(filtroExamesString)) {
				this.filtroExames = filtroExamesString.split(",");
			}
			String filtroConveniosString = StringUtil.getValor(xmlFiltros, "convenios");
			if (!Funcoes.textoVazio(filtroConveniosString)) {
				this.filtroConvenios = filtroConveniosString.split(",");
			}
			String filtroSetoresString = StringUtil.getValor(xmlFiltros, "setor");
			if (!Funcoes.textoVazio(filtroSetoresString)) {
				this.filtroSetores = filtroSetoresString.split(",");
			}
			String filtroColetasString = StringUtil.getValor(xmlFiltros, "coletas");
			if (!Funcoes.textoVazio(filtroColetasString)) {
				this.filtroColetas = filtroColetasString.split(",");
			}
			String filtroDestinosString = StringUtil.getValor(xmlFiltros, "destinos");
			if (!Funcoes.textoVazio(filtroDestinosString)) {
				this.filtroDestinos = filtroDestinosString.split(",");
			}
			String filtroSitReqString = StringUtil.getValor(xmlFiltros, "situacoesReq");
			if (!Funcoes.textoVazio(filtroSitReqString)) {
				this.filtroSituacoesReq = filtroSitReqString.split(",");
			}
			String filtroSituacaoExameString = StringUtil.getValor(xmlFiltros, "situacaoExame");
			if (!Funcoes.textoVazio(filtroSituacaoExameString)) {
				this.filtroSituacaoExames = filtroSituacaoExameString.split(",");
			}
			this.filtroApresentarDigitadoParcial = StringUtil.getBoolean(xmlFiltros, "apresentarDigitadoParcial");

			// The progress bar follows the interval that was just loaded.
			progressBar.setMaximum(intervaloSegundos * 1000);
			progressBar.setString(intervaloSegundos + " seg.");
		}
		setTamanhoFonte(tamanhoFonte);
		setMostrarGrafico(mostrarGrafico);

		labelAtrasados.setAvisoSonoro(avisoSonoro);
		labelAtrasados.setText(msgAviso);
	}

	/**
	 * Salva as opçoes feitas pelo usuario
	 */
	private void salvaOpcoes(){
		StringBuilder xml = new StringBuilder();

		xml.append("<opcoes>");

		xml.append("<configuracoes>");
			xml.append("<intervaloSegundos>").append(intervaloSegundos).append("</intervaloSegundos>");
			xml.append("<tempoAlertarAtraso>").append(tempoAlertarAtraso).append("</tempoAlertarAtraso>");
			xml.append("<msgAviso>").append(msgAviso).append("</msgAviso>");
			xml.append("<avisoSonoro>").append(avisoSonoro).append("</avisoSonoro>");
			xml.append("<retrocessoDias>").append(retrocessoDias).append("</retrocessoDias>");
			xml.append("<avancoHoras>").append(avancoHoras).append("</avancoHoras>");
			xml.append("<tamanhoFonte>").append(tamanhoFonte).append("</tamanhoFonte>");
			xml.append("<mostarGrafico>").append(mostrarGrafico).append("</mostarGrafico>");
			xml.append("<exibirLegenda>").append(exibirLegenda).append("</exibirLegenda>");
			xml.append("<colunasVisiveis>");
				StringUtil.implode(indicesColunasReqVisiveis,",", xml);
			xml.append("</colunasVisiveis>");
			xml.append("<colunasSetVisiveis>");				//Colunas Setor visiveis
				StringUtil.implode(indicesColunasSetVisiveis,",", xml);
			xml.append("</colunasSetVisiveis>");
		xml.append("</configuracoes>");

		xml.append("<filtros>");
		// Empty filters are left out, so the next load keeps them null, meaning no restriction.
		if (filtroFiliais != null && filtroFiliais.length > 0){
			xml.append("<filial>");
				StringUtil.implode(filtroFiliais,",", xml);
			xml.append("</filial>");
		}
		if (filtroExames != null && filtroExames.length > 0){
			xml.append("<exames>");
				StringUtil.implode(filtroExames,",", xml);
			xml.append("</exames>");
		}
		if (filtroConvenios != null && filtroConvenios.length > 0){
			xml.append("<convenios>");
				StringUtil.implode(filtroConvenios,",", xml);
			xml.append("</convenios>");
		}
		if (filtroSetores != null && filtroSetores.length > 0){
			xml.append("<setor>");
				StringUtil.implode(filtroSetores,",", xml);
			xml.append("</setor>");
		}
		if (filtroColetas != null && filtroColetas.length > 0){
			xml.append("<coletas>");
				StringUtil.implode(filtroColetas,",", xml);
			xml.append("</coletas>");
		}
		if (filtroDestinos != null && filtroDestinos.length > 0){
			xml.append("<destinos>");
				StringUtil.implode(filtroDestinos,",", xml);
			xml.append("</destinos>");
		}
		if (filtroSituacoesReq != null && filtroSituacoesReq.length > 0){
			xml.append("<situacoesReq>");
				StringUtil.implode(filtroSituacoesReq,",", xml);
			xml.append("</situacoesReq>");
		}
		if (filtroSituacaoExames != null && filtroSituacaoExames.length > 0){
			xml.append("<situacaoExame>");
				StringUtil.implode(filtroSituacaoExames,",", xml);
			xml.append("</situacaoExame>");
		}
		xml.append("<apresentarDigitadoParcial>").append(filtroApresentarDigitadoParcial?"true":"false").append("</apresentarDigitadoParcial>");
		xml.append("</filtros>");

		xml.append("</opcoes>");

		ParametrosUsuarios.setValor(PARAMETRO_OPCOES, xml.toString());
		ParametrosUsuarios.salvarParametros(true);
	}

	/**
	 * Carrega do parâmetro do usuário a posição dos splits
	 * e a configuração das tabelas.
	 */
	private void carregaTabelasConfig() {
		String xml = ParametrosUsuarios.getValor(MonitorPromessa.PARAMETRO_TABELAS_CONFIG);
		if (!Funcoes.textoVazio(xml)) {
			String xmlTabelasConfig = StringUtil.getValor(xml, "tabelasConfig");
			String[] splits = StringUtil.getValores(StringUtil.getValor(xmlTabelasConfig, "splits"), "split");
			for (String xmlSplit : splits) {
				String id = StringUtil.getValor(xmlSplit, "id");
				float local = StringUtil.getFloat(xmlSplit, "local");
				if (id.equals(ID_SPLIT_HORIZONTAL)) {
					splitHorizontalLocal = Double.parseDouble(Funcoes.formataDecimal("##,#00.0", local).replace(",", "."));
				}
				else if (id.equals(ID_SPLIT_SETOR_DEST)) {
					splitSetorDestinoLocal = Double.parseDouble(Funcoes.formataDecimal("##,#00.0", local).replace(",", "."));
				}
				else if (id.equals(ID_SPLIT_REQ_GRAFICO)) {
					splitRequisicaoGraficoLocal = Double.parseDouble(Funcoes.formataDecimal("##,#00.0", local).replace(",", "."));
				}
				else if (id.equals(ID_SPLIT_SET_DEST_GRAFICO)) {
					splitSetorDestinoGraficoLocal = Double.parseDouble(Funcoes.formataDecimal("##,#00.0", local).replace(",", "."));
				}
			}

			String[] tabelas = StringUtil.getValores(StringUtil.getValor(xmlTabelasConfig, "tabelas"), "tabela");
			for (String xmlTabela : tabelas) {
				String id = StringUtil.getValor(xmlTabela, "id");
				if (id.equals(ID_TABELA_REQ)) {
					tableRequisicoes.setXmlConfig(xmlTabela);
				}
				else if (id.equals(ID_TABELA_SETOR)) {
					tableSetores.setXmlConfig(xmlTabela);
				}
				else if (id.equals(ID_TABELA_DESTINO)) {
					tableDestinos.setXmlConfig(xmlTabela);
				}
			}

		}

		// JSplitPane.setResizeWeight throws IllegalArgumentException above 1, so such values fall
		// back to the defaults.
		if (splitHorizontalLocal>1){
			splitHorizontalLocal=0.7;
		}
		if (splitSetorDestinoLocal>1){
			splitSetorDestinoLocal=0.5;
		}
		if (splitRequisicaoGraficoLocal>1){
			splitRequisicaoGraficoLocal=0.7;
		}
		if (splitSetorDestinoGraficoLocal>1){
			splitSetorDestinoGraficoLocal=0.5;
		}

		// The fractions become resize weights, the share of extra space each side gets when the
		// split grows, not a pixel position for the divider.
		splitSetorDestino.setResizeWeight(splitSetorDestinoLocal);
		splitRequisicaoGrafico.setResizeWeight(splitRequisicaoGraficoLocal);
		splitSetorDestinoGrafico.setResizeWeight(splitSetorDestinoGraficoLocal);
		splitHorizontal.setResizeWeight(splitHorizontalLocal);
	}

	/**
	 * Calcula o tamanho dos splits (splitRequisicaoGrafico, splitSetorDestino, splitHorizontal) para serem salvas
	 * e poderem carregadas sem problemas de o split ser reposicionado em locais imprevisiveis.
	 */
	private void tamanhoSplits(){
		double width = splitRequisicaoGrafico.getDividerLocation();
		double divider = panelPrincipal.getSize().width;
		if (mostrarGrafico){
			splitRequisicaoGraficoLocal = Double.parseDouble(Funcoes.formataDecimal("##,#00.0", width/divider).replace(",", "."));
		}
		width = splitSetorDestino.getDividerLocation();
		splitSetorDestinoLocal = Double.parseDouble(Funcoes.formataDecimal("##,#00.0", width/divider).replace(",", "."));

		width = splitHorizontal.getDividerLocation();
		divider = panelPrincipal.getSize().height;
		splitHorizontalLocal = Double.parseDouble(Funcoes.formataDecimal("##,#00.0", width/divider).replace(",", "."));

		width = splitSetorDestinoGrafico.getDividerLocation();
		divider = panelGrafico.getSize().height;
		if (divider > 0 && width > 0){
			splitSetorDestinoGraficoLocal = Double.parseDouble(Funcoes.formataDecimal("##,#00.0", width/divider).replace(",", "."));
		}
	}

	/**
	 * Salva no parâmetro Usuario o XML com todos os locais das tabelas (Requisição, Setor e Destino)
	 * e qual tamanho dos splits que foram seleciondaos pelo próprio usuário.
	 */
	private void salvaTabelasConfig() {
		tamanhoSplits();

		StringBuilder xml = new StringBuilder();
		xml.append("<tabelasConfig>");

			xml.append("<splits>");
				xml.append("<split>");
					xml.append("<id>").append(ID_SPLIT_HORIZONTAL).append("</id>");
					xml.append("<local>").append(splitHorizontalLocal).append("</local>");
				xml.append("</split>");
				xml.append("<split>");
					xml.append("<id>").append(ID_SPLIT_SETOR_DEST).append("</id>");
					xml.append("<local>").append(splitSetorDestinoLocal).append("</local>");
				xml.append("</split>");
				xml.append("<split>");
					xml.append("<id>").append(ID_SPLIT_REQ_GRAFICO).append("</id>");
					xml.append("<local>").append(splitRequisicaoGraficoLocal).append("</local>");
				xml.append("</split>");
				xml.append("<split>");
					xml.append("<id>").append(ID_SPLIT_SET_DEST_GRAFICO).append("</id>");
					xml.append("<local>").append(splitSetorDestinoGraficoLocal).append("</local>");
				xml.append("</split>");
			xml.append("</splits>");

			xml.append("<tabelas>");
				xml.append("<tabela>");
					xml.append("<id>").append(ID_TABELA_REQ).append("</id>");
					xml.append(tableRequisicoes.getXmlConfig());
				xml.append("</tabela>");
				xml.append("<tabela>");
					xml.append("<id>").append(ID_TABELA_SETOR).append("</id>");
					xml.append(tableSetores.getXmlConfig());
				xml.append("</tabela>");
				xml.append("<tabela>");
					xml.append("<id>").append(ID_TABELA_DESTINO).append("</id>");
					xml.append(tableDestinos.getXmlConfig());
				xml.append("</tabela>");
			xml.append("</tabelas>");
		xml.append("</tabelasConfig>");

		ParametrosUsuarios.setValor(PARAMETRO_TABELAS_CONFIG, xml.toString());
		ParametrosUsuarios.salvarParametros(true);
	}

	/**
	 * Abre a janela de Configurações.
	 */
	private void abreConfig() {
		DialogConfiguracoes dialogConfig = new DialogConfiguracoes(Laboratorio.getInstancia(), colunasReq, indicesColunasReqVisiveis, colunasSetor, indicesColunasSetVisiveis);
		dialogConfig.getTextIntervalo().setText(String.valueOf(intervaloSegundos));
		dialogConfig.getTextRetrocesso().setText(String.valueOf(retrocessoDias));
		dialogConfig.getTextAvanco().setText(String.valueOf(avancoHoras));
		dialogConfig.getTextTamanhoFonte().setText(String.valueOf(tamanhoFonte));
		dialogConfig.getcheckBoxGrafico().setSelected(mostrarGrafico);

		dialogConfig.getcheckBoxAvisoSonoro().setSelected(avisoSonoro);
		dialogConfig.getTextAtrasados().setText(String.valueOf(tempoAlertarAtraso));
		dialogConfig.getTextMsgAviso().setText(String.valueOf(msgAviso));
		if (exibirLegenda) {
			dialogConfig.getComboBoxLegendaGrafico().setSelectedIndex(1);
		} else {
			dialogConfig.getComboBoxLegendaGrafico().setSelectedIndex(0);
		}

		dialogConfig.setVisible(true);

		if (dialogConfig.getOK()) {
			// An exception part way through stops the remaining updates but keeps those already
			// made. For example, non-numeric "days back" text keeps the new interval, alert time,
			// message, sound and legend, but not the days back, hours ahead, font, chart or
			// columns.
			try {
				int novoIntervalo = Integer.parseInt(dialogConfig.getTextIntervalo().getText());
				// The interval must be above 0; the alert time, days back, hours ahead and font
				// size must be 0 or more, or the old value stays.
				if (novoIntervalo > 0) intervaloSegundos = novoIntervalo;

				int novotempoAlertarAtraso = Integer.parseInt(dialogConfig.getTextAtrasados().getText());
				if (novotempoAlertarAtraso >= 0 && tempoAlertarAtraso != (novotempoAlertarAtraso)) tempoAlertarAtraso = novotempoAlertarAtraso;

				String novoMsgAviso = dialogConfig.getTextMsgAviso().getText();
				if (!msgAviso.equals(novoMsgAviso)) {
					msgAviso = novoMsgAviso;
					labelAtrasados.setText(msgAviso);
				}

				boolean novoAvisoSonoro = dialogConfig.getcheckBoxAvisoSonoro().isSelected();
				if (novoAvisoSonoro != avisoSonoro) {
					avisoSonoro = novoAvisoSonoro;
					labelAtrasados.setAvisoSonoro(avisoSonoro);
				}

				int salvaOpcaoLegenda = dialogConfig.getComboBoxLegendaGrafico().getSelectedIndex();
				if (salvaOpcaoLegenda == 1) {
					exibirLegenda = true;
				} else {
					exibirLegenda = false;
				}

				int novoRetrocesso = Integer.parseInt(dialogConfig.getTextRetrocesso().getText());
				if (novoRetrocesso >= 0){
					retrocessoDias = novoRetrocesso;
				}
				int novoAvanco = Integer.parseInt(dialogConfig.getTextAvanco().getText());
				if (novoAvanco >= 0){
					avancoHoras = novoAvanco;
				}
				int novoTamanhoFonte = Integer.parseInt(dialogConfig.getTextTamanhoFonte().getText());
				if (novoTamanhoFonte >= 0){
					tamanhoFonte = novoTamanhoFonte;
					setTamanhoFonte(tamanhoFonte);
				}
				boolean novoMostrarGrafico = dialogConfig.getcheckBoxGrafico().isSelected();
				if (novoMostrarGrafico != mostrarGrafico) {
					mostrarGrafico = novoMostrarGrafico;
					setMostrarGrafico(mostrarGrafico);
				}

				indicesColunasReqVisiveis = dialogConfig.getIndicesColunasReqVisiveis();
				tableRequisicoes.setColunasVisiveis(indicesColunasReqVisiveis);

				indicesColunasSetVisiveis = dialogConfig.getIndicesColunasSetVisiveis();
				tableSetores.setColunasVisiveis(indicesColunasSetVisiveis);

			} catch (Exception e) {
			}

			// These steps run even if parsing failed. The SQL is rebuilt on the next query, a
			// running monitor queries at once, and the options are saved.
			progressBar.setMaximum(intervaloSegundos * 1000);
			progressBar.setString(intervaloSegundos + " seg.");

			atualizarPrst = true;
			if (timer.isRunning()) {
				executaConsulta();
			}
			salvaOpcoes();
		}

	}

	/**
	 * Abre a janela de Filtros.
	 */
	private void abreFiltros() {
		// Prefills the dialog with each non-empty filter. On OK every filter is replaced with the
		// dialog's selection, empty ones included, and the SQL is marked for rebuilding.
		DialogFiltro dialogFiltros = new DialogFiltro(Laboratorio.getInstancia());
		if (filtroFiliais != null && filtroFiliais.length > 0) {
			dialogFiltros.getItemFilial().setSelecionados(filtroFiliais);
			dialogFiltros.getItemFilial().setSelected(true);
		}
		if (filtroExames != null && filtroExames.length > 0) {
			dialogFiltros.getItemExame().setSelecionados(filtroExames);
			dialogFiltros.getItemExame().setSelected(true);
		}
		if (filtroConvenios != null && filtroConvenios.length > 0) {
			dialogFiltros.getItemConvenio().setSelecionados(filtroConvenios);
			dialogFiltros.getItemConvenio().setSelected(true);
		}
		if (filtroSetores != null && filtroSetores.length > 0) {
			dialogFiltros.getItemSetor().setSelecionados(filtroSetores);
			dialogFiltros.getItemSetor().setSelected(true);
		}
		if (filtroColetas != null && filtroColetas.length > 0) {
			dialogFiltros.getItemColeta().setSelecionados(filtroColetas);
			dialogFiltros.getItemColeta().setSelected(true);
		}
		if (filtroDestinos != null && filtroDestinos.length > 0) {
			dialogFiltros.getItemDestino().setSelecionados(filtroDestinos);
			dialogFiltros.getItemDestino().setSelected(true);
		}
		if (filtroSituacoesReq != null && filtroSituacoesReq.length > 0) {
			dialogFiltros.getItemSituacaoReq().setSelecionados(filtroSituacoesReq);
			dialogFiltros.getItemSituacaoReq().setSelected(true);
		}
		if (filtroSituacaoExames != null && filtroSituacaoExames.length > 0) {
			dialogFiltros.getItemSituacaoExame().setSelecionados(filtroSituacaoExames);
			dialogFiltros.getItemSituacaoExame().setSelected(true);
			dialogFiltros.validaCheckDigitadoParcial();
		}
		dialogFiltros.setApresentarDigitadoParcial(filtroApresentarDigitadoParcial);
		dialogFiltros.setVisible(true);

		if (dialogFiltros.getOK()) {
			this.filtroFiliais = dialogFiltros.getItemFilial().getSelecionados();
			this.filtroExames = dialogFiltros.getItemExame().getSelecionados();
			this.filtroConvenios = dialogFiltros.getItemConvenio().getSelecionados();
			this.filtroSetores = dialogFiltros.getItemSetor().getSelecionados();
			this.filtroColetas = dialogFiltros.getItemColeta().getSelecionados();
			this.filtroDestinos = dialogFiltros.getItemDestino().getSelecionados();
			this.filtroSituacoesReq = dialogFiltros.getItemSituacaoReq().getSelecionados();
			this.filtroSituacaoExames = dialogFiltros.getItemSituacaoExame().getSelecionados();
			this.filtroApresentarDigitadoParcial = dialogFiltros.getApresentarDigitadoParcial();
			atualizarPrst = true;

			if (timer.isRunning()) {
				executaConsulta();
			}
			salvaOpcoes();
		}
	}

	/**
	 * Stopping also stops the blink and hides the strip. Starting queries at once because the
	 * timer has no initial delay.
	 */
	private void iniciarParar() {
		if (timer.isRunning()){
			timer.stop();
			labelAtrasados.stop();
			panelAtrasados.setVisible(false);
			buttonIniParar.setText("Iniciar");
		}
		else{
			timer.start();
			buttonIniParar.setText("Parar");
		}
	}

	/**
	 * ultimaConsulta is set after the query finishes, so the interval is counted from the end of
	 * the previous query and a slow query pushes back the next one.
	 */
	private void executaConsulta(){
		atualizaDados();
		ultimaConsulta = new Date();
	}

	/**
	 * Gera o gráfico em relação a uma base de dados.
	 *
	 * @param pie
	 * @param titulo
	 * @param legendaOpcao
	 */
	public JFreeChart geraGrafico(DefaultPieDataset pie, String titulo, boolean legendaOpcao ) {

		JFreeChart chart = null;

		chart = ChartFactory.createPieChart(titulo, pie, legendaOpcao, true, true);
		PiePlot p = (PiePlot) chart.getPlot();
		p.setLabelGenerator(null);
		p.setInteriorGap(0.30);

		if (legendaOpcao) {

			NumberFormat nf = NumberFormat.getNumberInstance();
			NumberFormat nfp = NumberFormat.getPercentInstance();

			nfp.setMinimumFractionDigits(0);
			nfp.setMaximumFractionDigits(2);
			p.setLabelGenerator(new StandardPieItemLabelGenerator("{0}: ({1}) {2}", nf, nfp));
		}
		return chart;
	}
}
