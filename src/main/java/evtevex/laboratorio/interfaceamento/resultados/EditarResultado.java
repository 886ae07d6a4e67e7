/*
 * Shows a dialog where a user reviews and edits a lab exam result for one filial, requisition,
 * exam, material and recipient, then saves it or saves and exports it. The constructors load
 * requisition and exam data through BDUtil and ExameUtil, build a header panel plus optional flag
 * and raw-data panels, and fill a Digitacao form with the layout, earlier results and histories.
 * The dialog registers itself as the form's DigitacaoListener, so the form's save and close
 * buttons call back into acaoSalvar and acaoFechar. Saving and exporting walk every requisition
 * returned for the same multi-guide group, overwriting req_codigo for each one and restoring it
 * afterwards. A second path (the constructor with a performance flag, jbInitPerformance and
 * acaoSalvarEExportarPerfomance) builds no visible components and writes results, logs and export
 * entries straight through SQL, collecting undo statements as it goes.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoPerguntaExame;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolosListener;
import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.exportacao.thread.ThreadInterfaceExportacao;
import evtevex.laboratorio.exportacao.thread.ThreadInterfaceExportacaoWebIntegracao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ContadorCelulas;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoPrepIncorreto;
import evtevex.laboratorio.resultados.DialogoConferenciaAutomatica;
import evtevex.laboratorio.resultados.DialogoMedicamentos;
import evtevex.laboratorio.resultados.DialogoObsDadosClinicos;
import evtevex.laboratorio.resultados.DialogoResultadosAnteriores;
import evtevex.model.bean.recepcao.ExameRequisicaoDadosBrutosBean;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.resultados.DialogoMedicamentosService;
import evtevex.service.resultados.DialogoObservacaoService;
import evtevex.util.DBUtil;
import evtevex.util.DialogUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.CertificadoException;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

public class EditarResultado extends JDialog implements DigitacaoListener, DisposeListener
{
	/**
	 * Access code passed to Acesso.getAcesso; only users who pass it get the "Salvar e Exportar"
	 * button added to the form.
	 */
	private static final long PRONTOS_EXPORTAR = 1001003002L;
	public static final long EXPORTAR_REPETINDO = 1001003010L;
	/**
	 * Each constructor assigns itself here, so getInstancia returns the dialog built most
	 * recently, not necessarily one that is still open.
	 */
	static EditarResultado instancia;

	/**
	 * The first constructor replaces this default with the pane its caller passes in; jbInit
	 * installs it with setGlassPane, and the message methods near the end forward to it.
	 */
	private GlassPaneMensagem glassPaneMensagem = new GlassPaneMensagem();

	/**
	 * Used only when raw data is shown: the main panel goes in the left slot and the raw-data
	 * panel in the right slot.
	 */
	JSplitPane jsMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	JPanel jPanelMain = new JPanel(new BorderLayout());
	JPanel jPanelDados = new JPanel(new GridBagLayout());
	JPanel jPanelFlags = new JPanel(new BorderLayout());
	JPanel jPanelBrutos = new JPanel(new BorderLayout());
	/**
	 * Holds one PanelDadosBrutos entry per raw-data record, drawn by PanelDadosBrutosRenderer.
	 */
	JList listDadosBrutos = new JList();

	/**
	 * Both display flags are recomputed inside jbInit from the exam and the equipment, so the
	 * constructor values and the setters only affect reads made after that.
	 */
	private boolean mostraFlags = false;
	private boolean permitirContadorCelulas = false;
	private boolean permitirSalvar = true;
	private boolean mostraDadosBrutos = false;
	/**
	 * Set to true only by the export button's action; while true, exportaExame and the performance
	 * export record the logged-in user instead of the user passed to the constructor.
	 */
	private boolean salvarEExportar = false;

	private Border titled = BorderFactory.createTitledBorder("");
	private JLabel labelRequisicao = new JLabel("Requisição:");
	private JLabel labelRequisicaoValor = new JLabel("");
	private JLabel labelPacienteValor = new JLabel("");
	private JLabel labelDataNascimento = new JLabel("Nasc.:");
	private JLabel labelDataNascimentoValor = new JLabel("");
	private JLabel labelExame = new JLabel("Exame:");
	private JLabel labelExameValor = new JLabel("");
	private JLabel labelIdade = new JLabel("Idade:");
	private JLabel labelIdadeValor = new JLabel("");
	private JLabel labelMaterial = new JLabel("Material:");
	private JLabel labelMaterialValor = new JLabel("");
	private JLabel labelDataColeta = new JLabel("Coleta:");
	private JLabel labelDataColetaValor = new JLabel("");
	private JLabel labelSexo = new JLabel("Sexo:");
	private TAvisoLabel labelSexoValor = new TAvisoLabel("");
	private JLabel labelConvenio = new JLabel("Convênio:");
	private JLabel labelConvenioValor = new JLabel("");
	private JLabel labelDestino = new JLabel("Destino:");
	private JLabel labelDestinoValor = new JLabel("");
	private JButton buttonDadosRequisicao = new JButton("...");

	/**
	 * Opens menuOpcoes as a popup just under itself; the menu items are added in jbInit.
	 */
	private JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'O', null, null, null);
	private JPopupMenu menuOpcoes = new JPopupMenu();
	private JMenuItem itemResultadosAnteriores = ComponenteFactory.novoJMenuItem("Resultados anteriores", null);
	private JMenuItem itemMedicamento = ComponenteFactory.novoJMenuItem("Medicamentos", null);
	private JMenuItem itemConferenciaAutomatica = ComponenteFactory.novoJMenuItem("Conferência automática", null);

	public JButton buttonPergunta = ComponenteFactory.novoJButton("Perguntas", 'P', null, null, null);
	private Color foregroundPergunta = buttonPergunta.getForeground();
	/**
	 * Every 500 ms the timer swaps the button text between its original color and red to draw
	 * attention; it compares by reference to the saved color, so the swap alternates cleanly. It
	 * is started only when the exam has recorded answers.
	 */
	private Timer chamaAtencaoPerguntas = new Timer(500, (ActionEvent a) -> buttonPergunta.setForeground(buttonPergunta.getForeground() == foregroundPergunta ? Color.red : foregroundPergunta));

	private JButton jButtonObservacao = ComponenteFactory.novoJButton("Observação", 'B', null, null, null);
	private Color foregroundObs = jButtonObservacao.getForeground();
	/**
	 * Same blinking timer for the observation button, started only when the requisition has an
	 * observation or clinical or sanitary data.
	 */
	private Timer chamaAtencaoObs = new Timer(500, (ActionEvent a) -> jButtonObservacao.setForeground(jButtonObservacao.getForeground() == foregroundObs ? Color.red : foregroundObs));

	private JButton buttonIncorreto = ComponenteFactory.novoJButton("Prep. Incorreto", 't', null, null, null);
	private Color foregroundIncorreto = buttonIncorreto.getForeground();
	/**
	 * Same blinking timer for the incorrect-preparation button, started only when a reason is
	 * recorded and an equipment is present.
	 */
	private Timer chamaAtencaoIncorreto = new Timer(500, (ActionEvent a) -> buttonIncorreto.setForeground(buttonIncorreto.getForeground() == foregroundIncorreto ? Color.red : foregroundIncorreto));

	/**
	 * Last validation or export message; cleared at the start of each save-and-export and read by
	 * callers through getRetornoExportacao after the dialog closes.
	 */
	private String retornoExportacao = "";

	/**
	 * Key values of the exam being edited. req_codigo is overwritten inside the save loops with
	 * each guide's requisition and restored afterwards, so code that runs between those points
	 * sees the guide, not the original.
	 */
	String fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, metCodigo, rec_codigo, pac_codigo, pac_nome, pac_sexo, usr_codigo, exa_descricao, exr_resposta, motivoIncorreto;
	AbstractInterfaceamento equip;
	Exame exame;
	Digitacao digi = null;
	String atributos;
	Map<Integer, String> res_anteriores;
	Map<String, Map<String, String>> historicos;

	JFrame parent;
	JButton jButtonExportar;
	JButton jButtonContador;
	ContadorCelulas contador;

	/**
	 * Evaluated once when the dialog is created. When true, the performance export signs the
	 * result (signature date and user, situation "C"); otherwise it writes the result text with
	 * situation "L".
	 */
	boolean conferido = Acesso.getAcesso(1001003007L);

	/**
	 * Both flags are set just before dispose on the save paths, so the caller can tell after the
	 * modal dialog returns whether it closed through save or through save and export.
	 */
	boolean fechou_salvar = false;
	boolean fechou_salvar_exportar = false;
	/**
	 * When true, validation messages are not shown in dialogs but recorded through
	 * equip.adicionarExcecao, so the batch export does not stop for user input.
	 */
	boolean isExportarValidados = false;
	boolean showConferenciaAutomatica = true;
	/**
	 * Filial and patient codes merged into the exam data before the form loads and before every
	 * save. Only the first two constructors fill it, after jbInit has run; the third leaves it
	 * empty.
	 */
	private HashMap<String, Object> mapaDadosAcoesExame = new HashMap<String, Object>();

	private String lay_codigo;
	private String elm_formato;
	private int met_codigo;
	private String resultadoAtual;
	/**
	 * Filled only by jbInitPerformance; jbInit keeps its parsed answers in a local variable
	 * instead.
	 */
	private Map<String, Object> resposta;

	/**
	 * Assigned only by the performance constructor; setButtonPerguntaVisible and the performance
	 * export read it, while jbInit uses its own parameter of the same name.
	 */
	private boolean exportando = false;

	/*******************************************************************************************************
	 * Construtor
	 ******************************************************************************************************/
	public EditarResultado(JFrame parent, Statement st, String fil_codigo, String int_codigo, boolean isExportarValidados, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String pac_sexo, String usr_codigo, AbstractInterfaceamento equip, boolean permiteSalvar,
			boolean exportando, String metCodigo, GlassPaneMensagem glassPaneMensagem)
	{
		// Interactive constructor: stores the keys, looks up the patient code from the
		// requisition, builds the dialog with jbInit and registers with Laboratorio for disposal.
		// Any exception is shown through ErrorLogger and leaves a partly built dialog, which
		// callers can detect with isMontada.
		super(parent);

		instancia = this;

		this.glassPaneMensagem = glassPaneMensagem;
		this.isExportarValidados = isExportarValidados;
		this.mostraFlags = (equip != null ? equip.mostraFlags() : false);
		this.mostraDadosBrutos = (equip != null ? equip.digitarDadosBrutos() : false);
		this.parent = parent;
		try
		{
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.exa_codigo = exa_codigo;
			this.mco_codigo = mco_codigo;
			this.metCodigo = metCodigo;
			this.rec_codigo = rec_codigo;
			this.equip = equip;
			this.usr_codigo = usr_codigo;
			// The patient code is needed before jbInit, which uses it to fetch earlier results.
			this.pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
			this.pac_sexo = pac_sexo;
			this.permitirSalvar = permiteSalvar;

			// jbInit runs before the two codes are put into mapaDadosAcoesExame, so the map merged
			// into the form data inside jbInit is still empty; the saves made later do see both
			// codes.
			jbInit(st, exportando);

			Laboratorio.getInstancia().addDisposeListener(this);

			mapaDadosAcoesExame.put("codigofilial", fil_codigo);
			mapaDadosAcoesExame.put("codigopaciente", pac_codigo);
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	public EditarResultado(JFrame parent, Statement st, String fil_codigo, String int_codigo, boolean isExportarValidados, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String pac_sexo, String usr_codigo, AbstractInterfaceamento equip, boolean permiteSalvar,
			boolean exportando, String metCodigo, boolean performance, String codigo_paciente)
	{
		// Constructor for the performance path: it installs no glass pane, does not register for
		// disposal and calls jbInitPerformance, which adds no components. A non-empty patient code
		// from the caller skips the database lookup.
		super(parent);
		instancia = this;
		this.isExportarValidados = isExportarValidados;
		this.mostraFlags = (equip != null ? equip.mostraFlags() : false);
		this.mostraDadosBrutos = (equip != null ? equip.digitarDadosBrutos() : false);
		this.parent = parent;
		try
		{
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.exa_codigo = exa_codigo;
			this.mco_codigo = mco_codigo;
			this.metCodigo = metCodigo;
			this.rec_codigo = rec_codigo;
			this.equip = equip;
			this.usr_codigo = usr_codigo;
			if (Funcoes.textoVazio(codigo_paciente))
			{
				this.pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
			}
			else
			{
				this.pac_codigo = codigo_paciente;
			}
			this.pac_sexo = pac_sexo;
			this.permitirSalvar = permiteSalvar;
			// The only place the exportando field is set; the other constructors leave it false.
			this.exportando = exportando;

			jbInitPerformance(st, exportando);

			mapaDadosAcoesExame.put("codigofilial", fil_codigo);
			mapaDadosAcoesExame.put("codigopaciente", pac_codigo);
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Construtor
	 * 
	 * @param parent
	 * @param st
	 * @param fil_codigo
	 * @param int_codigo
	 * @param req_codigo
	 * @param exa_codigo
	 * @param mco_codigo
	 * @param rec_codigo
	 * @param usr_codigo
	 *            codigo do usuário logado
	 * @param equip
	 * @param permitirContadorCelulas
	 *            Mostrar contador de Celulas
	 * @param permitirSalvar
	 *            Se permite salvar
	 * @param metCodigo
	 */
	public EditarResultado(JFrame parent, Statement st, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String pac_sexo, String usr_codigo, AbstractInterfaceamento equip, boolean permitirContadorCelulas,
			boolean permitirSalvar, boolean exportando, String metCodigo)
	{
		// Constructor that also decides whether the cell counter button may appear. It leaves
		// isExportarValidados false, so messages always go to dialogs, and it never fills
		// mapaDadosAcoesExame.
		super(parent);
		instancia = this;
		this.mostraFlags = (equip != null ? equip.mostraFlags() : false);
		this.mostraDadosBrutos = (equip != null ? equip.digitarDadosBrutos() : false);
		this.permitirContadorCelulas = permitirContadorCelulas;
		this.permitirSalvar = permitirSalvar;
		this.parent = parent;
		try
		{
			this.fil_codigo = fil_codigo;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			this.pac_nome = pac_nome;
			this.exa_codigo = exa_codigo;
			this.mco_codigo = mco_codigo;
			this.metCodigo = metCodigo;
			this.rec_codigo = rec_codigo;
			this.equip = equip;
			this.usr_codigo = usr_codigo;
			this.pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
			this.pac_sexo = pac_sexo;

			jbInit(st, exportando);

			Laboratorio.getInstancia().addDisposeListener(this);
		}
		catch (Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	public JMenuItem getItemConferenciaAutomatica()
	{
		return itemConferenciaAutomatica;
	}

	public JButton getButtonContador()
	{
		return jButtonContador;
	}

	/**
	 * Builds the visible dialog. It loads the requisition record, creates the button actions (only
	 * when not exporting), loads the exam, lays out the header, flags and raw data, then builds
	 * the Digitacao form and sizes the window. It returns early without a form when the exam
	 * method is negative.
	 */
	private void jbInit(Statement st, boolean exportando) throws Exception
	{
		// This record feeds the header age, the requisition data dialog and the layout lookup
		// further down.
		Registro rsRequisicao = BDUtil.getDadosRequisicao(fil_codigo, req_codigo);

		setGlassPane(glassPaneMensagem);

		ActionListener acaoPergunta = null;
		ActionListener acaoDadosRequisicao = null;
		ActionListener acaoExportar = null;
		ActionListener acaoContador = null;
		ActionListener acaoMedicamento = null;
		ActionListener acaoObservacao = null;
		ActionListener acaoIncorreto = null;
		ActionListener acaoConferenciaAutomatica = null;
		ActionListener acaoOpcoes = null;
		ActionListener acaoReqAnterior = null;

		// When exporting, every listener stays null and the buttons are not wired, since the
		// dialog is never shown to a user.
		if (!exportando)
		{
			getContentPane().setLayout(new BorderLayout());
			setResizable(false);
			setTitle("Resultado [" + exa_codigo + "] " + pac_nome);

			// With raw data the split pane becomes the content and the main panel its left side;
			// otherwise the main panel is the content directly.
			if (mostraDadosBrutos)
			{
				getContentPane().add(jsMain, BorderLayout.CENTER);
				jsMain.add(jPanelMain, 0);
			}
			else
			{
				getContentPane().add(jPanelMain, BorderLayout.CENTER);
			}

			acaoConferenciaAutomatica = (ActionEvent e) ->
			{

				// The exam is assigned later in this method, before any click can happen; the
				// check only guards a failed load.
				if (exame != null)
				{
					String titulo = "Conferência Automática [" + exame.getValor("codigoexame") + "]";
					DialogoConferenciaAutomatica dialogoConfAutomatica = new DialogoConferenciaAutomatica(Laboratorio.getInstancia(), titulo, this.fil_codigo, this.req_codigo, exame.getValor("codigoexame").toString(), this.mco_codigo);

					dialogoConfAutomatica.setVisible(true);
				}
			};

			acaoExportar = (ActionEvent e) ->
			{
				// Export is refused without any message when Funcoes.permiteConferirGerarPdf
				// rejects the filial.
				if (!(Funcoes.permiteConferirGerarPdf(fil_codigo)))
				{
					return;
				}
				// Marks this save as started by the user, so exportaExame records the logged-in
				// user as exporter.
				setSalvarEExportar(true);
				acaoSalvarEExportar();
			};

			acaoMedicamento = (ActionEvent e) ->
			{

				// dadosReq is read when the item is clicked, not when the lambda is built, so it
				// sees the medicines loaded later by carregaListaMedicamento.
				DialogoMedicamentos dm = DialogoMedicamentos.novaInstancia(this.parent, (ModeloResultSet) dadosReq.getValor("medicamentos"));

				if (isJDialogNotNull(dm))
				{
					dm.setVisible(true);
				}
			};
			acaoObservacao = (ActionEvent e) ->
			{
				// Filials of type "A" show sanitary product data next to the observation; all
				// others show clinical data.
				String dados1 = Variaveis.tipoFilialPadrao.equals("A") ? dadosReq.getString("req_sanitariasproduto") : dadosReq.getString("req_dclinicos");
				DialogoObsDadosClinicos dobs = DialogoObsDadosClinicos.novaInstancia(parent, dadosReq.getString("req_obs"), dados1);

				if (isJDialogNotNull(dobs))
				{
					dobs.setVisible(true);
				}
			};

			acaoContador = (ActionEvent e) ->
			{
				this.acaoAbrirContador();
			};

			acaoPergunta = (ActionEvent e) ->
			{
				acaoAbrirPergunta();
			};

			acaoDadosRequisicao = (ActionEvent e) ->
			{
				acaoDadosRequisicao(rsRequisicao);
			};

			acaoIncorreto = (ActionEvent e) ->
			{
				acaoAbrirIncorreto();
			};

			acaoReqAnterior = (ActionEvent e) ->
			{
				visualizarResultadosAnteriores();
			};

			acaoOpcoes = (ActionEvent e) ->
			{
				// Places the popup right under the button, one pixel higher so it touches the
				// button's lower edge.
				menuOpcoes.show(buttonOpcoes, buttonOpcoes.getX(), buttonOpcoes.getY() + buttonOpcoes.getHeight() - 1);
			};

		}

		// The exam must be loaded before the flag decision below, which reads the exam's flags.
		exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		exame.putDados(ExameUtil.getDadosExameRequisicao(req_codigo, exa_codigo, mco_codigo, fil_codigo, false, false));

		// Without equipment, flags are shown when the exam has at least one; with equipment, the
		// equipment setting alone decides.
		this.mostraFlags = (equip == null && (exame.getFlags() != null && exame.getFlags().size() > 0)) || (equip != null && equip.mostraFlags());
		this.mostraDadosBrutos = (equip != null && equip.digitarDadosBrutos());

		// The header is built when there is no global equipment, or when that equipment does not
		// hide patient data and nothing is being exported.
		if ((Variaveis.equip == null || (!Variaveis.equip.configuracao.getNaoExibirDadosPaciente() && !exportando)))
		{
			jPanelMain.add(jPanelDados, BorderLayout.NORTH);
			if (mostraFlags)
			{
				//@formatter:off
				Dimension panelFlagsDimension = new Dimension(220, 550);
				jPanelFlags.setBorder(BorderFactory.createTitledBorder("Flags"));
				jPanelFlags.setPreferredSize(panelFlagsDimension);
				getContentPane().add(new JScrollPane(jPanelFlags), BorderLayout.EAST);
			}
			if (mostraDadosBrutos)
			{
				Dimension panelBrutosDimension = new Dimension(520, 550);
				jPanelBrutos.setBorder(BorderFactory.createTitledBorder("Dados brutos"));
				jPanelBrutos.setPreferredSize(panelBrutosDimension);
				jPanelBrutos.add(new JScrollPane(listDadosBrutos), BorderLayout.CENTER);

				listDadosBrutos.setCellRenderer(new PanelDadosBrutosRenderer());

				jsMain.add(jPanelBrutos, 1);
				//@formatter:on
			}

			// Each value label gets a titled border and a fixed size so the grid columns line up;
			// labels without a maximum size may stretch when their cell fills horizontally.
			Dimension d = new Dimension(100, 24);
			labelRequisicaoValor.setBorder(titled);
			labelRequisicaoValor.setSize(d);
			labelRequisicaoValor.setPreferredSize(d);
			labelRequisicaoValor.setMaximumSize(d);
			labelRequisicaoValor.setMinimumSize(d);

			d = new Dimension(10, 24);
			labelPacienteValor.setBorder(titled);
			labelPacienteValor.setSize(d);
			labelPacienteValor.setPreferredSize(d);

			d = new Dimension(100, 24);
			labelDataNascimentoValor.setBorder(titled);
			labelDataNascimentoValor.setSize(d);
			labelDataNascimentoValor.setPreferredSize(d);
			labelDataNascimentoValor.setMaximumSize(d);
			labelDataNascimentoValor.setMinimumSize(d);

			d = new Dimension(332, 24);
			labelExameValor.setBorder(titled);
			labelExameValor.setSize(d);
			labelExameValor.setPreferredSize(d);

			d = new Dimension(100, 24);
			labelIdadeValor.setBorder(titled);
			labelIdadeValor.setSize(d);
			labelIdadeValor.setPreferredSize(d);
			labelIdadeValor.setMaximumSize(d);
			labelIdadeValor.setMinimumSize(d);

			d = new Dimension(100, 24);
			labelMaterialValor.setBorder(titled);
			labelMaterialValor.setSize(d);
			labelMaterialValor.setPreferredSize(d);
			labelMaterialValor.setMaximumSize(d);
			labelMaterialValor.setMinimumSize(d);

			d = new Dimension(200, 24);
			labelDataColetaValor.setBorder(titled);
			labelDataColetaValor.setSize(d);
			labelDataColetaValor.setPreferredSize(d);
			labelDataColetaValor.setMaximumSize(d);
			labelDataColetaValor.setMinimumSize(d);

			d = new Dimension(100, 24);
			labelSexoValor.setBorder(titled);
			labelSexoValor.setSize(d);
			labelSexoValor.setPreferredSize(d);
			labelSexoValor.setMaximumSize(d);
			labelSexoValor.setMinimumSize(d);

			d = new Dimension(180, 24);
			labelConvenioValor.setBorder(titled);
			labelConvenioValor.setSize(d);
			labelConvenioValor.setPreferredSize(d);

			d = new Dimension(180, 24);
			labelDestinoValor.setBorder(titled);
			labelDestinoValor.setSize(d);
			labelDestinoValor.setPreferredSize(d);

			d = new Dimension(20, 20);
			buttonDadosRequisicao.setSize(d);
			buttonDadosRequisicao.setPreferredSize(d);

			// The requisition label joins the filial and requisition codes, each padded to the
			// digit counts set in ParametrosGerais.
			StringBuilder aux = new StringBuilder();
			aux.append(Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial()));
			aux.append(Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao()));
			labelRequisicaoValor.setText(aux.toString());
			labelPacienteValor.setText(pac_nome);

			Date dt = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			if (dt != null)
			{
				labelDataNascimentoValor.setText(Funcoes.formataData("dd/MM/yyyy", dt));
			}
			this.exa_descricao = BDUtil.getExmDescricao(fil_codigo, exa_codigo);
			labelExameValor.setText(exa_descricao);

			// Age text comes from the numeric age and its unit letter through getIdadeDescricao.
			labelIdadeValor.setText(getIdadeDescricao(rsRequisicao.getInt("req_idade"), rsRequisicao.getString("req_anomes")));

			labelMaterialValor.setText(BDUtil.getExameMatColetaDescricao(fil_codigo, exa_codigo, mco_codigo));

			dt = BDUtil.getExmColeta(fil_codigo, req_codigo, exa_codigo, mco_codigo);
			if (dt != null)
			{
				labelDataColetaValor.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", dt));
			}
			else
			{
				labelDataColetaValor.setText("");
			}
			labelSexoValor.setText(Tipos.tipoSexo(pac_sexo));
			// The gender comes from a separate query on the patient record; see getGenero.
			labelSexoValor.setGenero(getGenero(fil_codigo, req_codigo));
			labelConvenioValor.setText(BDUtil.getNomeConvenio(fil_codigo, req_codigo));
			labelDestinoValor.setText(BDUtil.getNomeDestino(fil_codigo, req_codigo));

			//@formatter:off
			GridBagConstraints c = new GridBagConstraints();
			// Four rows are laid out: requisition, patient and birth date; exam spanning three
			// cells plus age; material, collection date and sex; then insurer, destination and the
			// data button in a nested panel that fills the rest of the row.
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(1, 1, 1, 1);

			c.gridx = 0; c.gridy = 0;
			jPanelDados.add(labelRequisicao, c);
			c.gridx ++;
			jPanelDados.add(labelRequisicaoValor, c);
			c.gridx ++; c.weightx = 1; c.gridwidth = 2; c.fill = GridBagConstraints.HORIZONTAL;
			jPanelDados.add(labelPacienteValor, c);
			c.gridx += 2; c.weightx = 0; c.gridwidth = 1; c.fill = GridBagConstraints.NONE;
			jPanelDados.add(labelDataNascimento, c);
			c.gridx ++;
			jPanelDados.add(labelDataNascimentoValor, c);

			c.gridy ++; c.gridx = 0;
			jPanelDados.add(labelExame, c);
			c.gridx ++; c.gridwidth = 3; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
			jPanelDados.add(labelExameValor, c);
			c.gridx += 3; c.gridwidth = 1; c.weightx = 0; c.fill = GridBagConstraints.NONE;
			jPanelDados.add(labelIdade, c);
			c.gridx ++;
			jPanelDados.add(labelIdadeValor, c);

			c.gridy++; c.gridx=0;
			jPanelDados.add(labelMaterial, c);
			c.gridx ++;
			jPanelDados.add(labelMaterialValor, c);
			c.gridx ++;
			jPanelDados.add(labelDataColeta, c);
			c.gridx ++; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
			jPanelDados.add(labelDataColetaValor, c);
			c.gridx ++; c.weightx = 0; c.fill = GridBagConstraints.NONE;
			jPanelDados.add(labelSexo, c);
			c.gridx ++;
			jPanelDados.add(labelSexoValor, c);

			c.gridy ++; c.gridx = 0;
			jPanelDados.add(labelConvenio, c);
			c.gridx ++; c.gridwidth = GridBagConstraints.REMAINDER; c.weightx=0; c.fill = GridBagConstraints.BOTH;
			JPanel painelAux = new JPanel(new GridBagLayout());
			GridBagConstraints c2 = new GridBagConstraints();
			c2.anchor = GridBagConstraints.WEST;
			c2.gridx = 0; c2.gridy = 0; c2.weightx = 1; c2.fill = GridBagConstraints.HORIZONTAL;
			painelAux.add(labelConvenioValor, c2);
			c2.insets = new Insets(1, 1, 1, 1);
			c2.weightx = 0;
			c2.gridx ++;
			painelAux.add(labelDestino, c2);
			c2.gridx ++; c2.weightx = 1;
			painelAux.add(labelDestinoValor, c2);
			c2.gridx ++; c2.weightx = 0;
			painelAux.add(buttonDadosRequisicao, c2);
			jPanelDados.add(painelAux, c);
			c.gridx ++;

			// A last empty row with vertical weight pushes the header rows to the top of the
			// panel.
			c.gridy ++; c.gridx = 0; c.gridwidth = 7; c.fill = GridBagConstraints.BOTH; c.weightx = 1; c.weighty = 1;
			jPanelDados.add(new JPanel(), c);
			//@formatter:on
		}

		if (!exportando)
		{
			// Buttons are created only for the interactive dialog; when exporting they stay null,
			// which the null checks on jButtonExportar below rely on.
			jButtonExportar = ComponenteFactory.novoJButton("Salvar e Exportar", 'X', acaoExportar, null, null);
			jButtonContador = ComponenteFactory.novoJButton("Contador", 'C', acaoContador, null, null);
			buttonPergunta.addActionListener(acaoPergunta);
			buttonIncorreto.addActionListener(acaoIncorreto);
			buttonDadosRequisicao.addActionListener(acaoDadosRequisicao);
			jButtonObservacao.addActionListener(acaoObservacao);
			buttonOpcoes.addActionListener(acaoOpcoes);
			itemConferenciaAutomatica.addActionListener(acaoConferenciaAutomatica);
			itemMedicamento.addActionListener(acaoMedicamento);
			itemResultadosAnteriores.addActionListener(acaoReqAnterior);
		}

		Map<String, Object> dados = exame.getDados();

		// Flags are shown as one HTML bulleted list inside a single label at the top of the flags
		// panel.
		if (mostraFlags && !exportando)
		{
			StringBuilder textoFlags = new StringBuilder();
			textoFlags.append("<html>");
			textoFlags.append("<ul>");
			for (String flag : exame.getFlags())
			{
				//@formatter:off
				textoFlags
				.append("<li>")
				.append(flag)
				.append("</li>");
				//@formatter:on
			}
			textoFlags.append("</ul>");
			textoFlags.append("</html>");
			jPanelFlags.add(new JLabel(textoFlags.toString()), BorderLayout.NORTH);
		}

		if (mostraDadosBrutos && !exportando)
		{
			// Each raw-data record becomes a PanelDadosBrutos with its time, user code and raw
			// text; a null or empty array leaves the list empty.
			ExameRequisicaoDadosBrutosBean b[] = BDUtil.getDadosBrutosRequisicao(fil_codigo, req_codigo, exa_codigo, mco_codigo);
			DefaultListModel model = new DefaultListModel();
			if (b != null && b.length > 0)
			{
				for (ExameRequisicaoDadosBrutosBean bean : b)
				{
					model.addElement(new PanelDadosBrutos(bean.getDataHora(), bean.getUsuario().getCodigo(), bean.getDadosBrutos()));
				}
			}
			listDadosBrutos.setModel(model);
		}

		/* Pega o método do exame */
		this.met_codigo = BDUtil.getExameMetodo(fil_codigo, exa_codigo, mco_codigo, int_codigo);

		/*
		 * Atualiza o objeto de resultados anteriores, utilizando o método que foi pego acima
		 */
		res_anteriores = ExameUtil.getResultadosAnteriores(fil_codigo, req_codigo, pac_codigo, exa_codigo, mco_codigo, String.valueOf(met_codigo));

		// The form is built only when both the requisition and its exam record exist; otherwise
		// the dialog keeps only the header and isMontada reports false.
		if (rsRequisicao != null)
		{
			String con_codigo = rsRequisicao.getString("con_codigo");
			String des_codigo = rsRequisicao.getString("des_codigo");
			String req_idade = rsRequisicao.getString("req_idade");
			String req_anomes = rsRequisicao.getString("req_anomes");
			boolean salvoParcial = false;

			// The exam record without its result text supplies the situation, the recorded answers
			// and the incorrect-collection flag and reason.
			Registro rs = BDUtil.getDadosExameRequisicaoEvtevexSemResultado(fil_codigo, req_codigo, exa_codigo, mco_codigo);
			if (rs != null)
			{
				String exr_situacao = rs.getString("exr_situacao");

				this.exr_resposta = rs.getString("exr_resposta");

				// The reason is kept only when the incorrect-collection flag is set, so an old
				// reason behind a cleared flag is ignored.
				this.motivoIncorreto = rs.getBoolean("exr_coletaincorreta") ? rs.getString("exr_motivocoletaincorreta") : "";

				// A negative method aborts before the form is created, leaving digi null.
				if (met_codigo < 0)
				{
					return;
				}

				// When the situation is "P", the stored result text replaces the layout format as
				// the form definition, so the form reopens with what was saved before.
				salvoParcial = exr_situacao.equalsIgnoreCase("P");
				this.lay_codigo = ExameUtil.getCodigoLayout(fil_codigo, con_codigo, des_codigo);

				// The layout format is chosen by filial, age, age unit, layout, exam, material and
				// method.
				elm_formato = ExameUtil.pegaLayoutIdade(fil_codigo, Integer.parseInt(req_idade), req_anomes, lay_codigo, exa_codigo, Integer.parseInt(mco_codigo), met_codigo, "elm_formato");
				historicos = ExameUtil.getHistoricos(exa_codigo, fil_codigo);
				// If the exam has no histories by code, histories are loaded again without an exam
				// code. An empty map skips this fallback, and its gets below then return null.
				if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty())
				{
					historicos = ExameUtil.getHistoricos(null, fil_codigo);
				}

				String exr_resultado = "";
				if (salvoParcial)
				{
					exr_resultado = (String) BDUtil.getDadosExameRequisicaoEvtevexResultado(fil_codigo, req_codigo, exa_codigo, mco_codigo).getValor("exr_resultado");
				}
				this.atributos = salvoParcial ? exr_resultado : elm_formato;

				// atualiza o resultado para caso ja possua
				Map<String, Object> resposta = (!Funcoes.textoVazio(this.exr_resposta) ? Resultado.getCamposResultado(this.exr_resposta) : null);

				// A new form is created for each dialog; it is what isMontada tests.
				digi = new Digitacao();

				digi.setTipoOrigemDigitacao(Digitacao.TipoOrigemDigitacao.DIGITACAO);

				// Mandar as variaveis do equipamento para a DIGI
				dados.putAll(mapaDadosAcoesExame);
				// Registers the dialog so the form's save and close buttons call acaoSalvar and
				// acaoFechar.
				digi.addDigitacaoListener(this);
				// The Resultado built here only derives the earlier-result text passed to the
				// form; date and time both come from the same collection value.
				Resultado r = new Resultado(atributos, dados);

				Date data = (Date) exame.getValor("datacoletaexame");
				Date hora = (Date) exame.getValor("datacoletaexame");
				r.atualizarComponentes();
				resultadoAtual = r.getResultadoAnterior(data, hora);
				// Data e hora para os anteriores.

				digi.carregarCampos(atributos, dados, resposta, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), res_anteriores, (ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1), resultadoAtual);
				// The form shows save and close; printing and partial save are hidden.
				digi.exibirCheckBoxImprimir(false);
				digi.exibirBotaoSalvarParcial(false);
				digi.exibirBotaoFechar(true);
				digi.setDadosExame(exame.getDados());
				// When an expression in the form names a symbol it does not have, the value is
				// looked up in other exams of the same requisition through getCamposJaDigitados.
				// Any error is shown and null is returned, because the return inside finally
				// replaces a thrown exception.
				digi.adicionaListenerTabelaSimbolos(new TabelaSimbolosListener()
				{

					@Override
					public Object simboloNaoLocalizado(String simbolo)
					{

						Object retorno = null;
						try
						{
							Map<String, Object> valores = getCamposJaDigitados(simbolo);
							retorno = (valores != null && valores.containsKey(simbolo.toUpperCase()) ? valores.get(simbolo.toUpperCase()) : null);
						}
						catch (Exception e)
						{
							ErrorLogger.mostraMensagem(EditarResultado.this, "Erro ao buscar os resultados para consulta de expressão no resultado", e.getStackTrace(), "EditarResultado: 564");
						}
						finally
						{
							return retorno;
						}
					}
				});
				/* Verifica se o usuário tem acesso para exportar resultados */
				if (Acesso.getAcesso(PRONTOS_EXPORTAR) && jButtonExportar != null)
				{
					// jButtonExportar is null when exporting, so the button is added only in the
					// interactive dialog.
					digi.addBotao(jButtonExportar);
				}
				// A read-only dialog hides the export button and both save buttons; the user can
				// still look and close.
				if (!permitirSalvar)
				{
					if (jButtonExportar != null)
					{
						jButtonExportar.setVisible(false);
					}
					digi.exibirBotaoSalvar(false);
					digi.exibirBotaoSalvarParcial(false);
				}

				// Only the material code is needed to read whether the exam allows partial save;
				// when it does not, the form requires every field before saving.
				DadosMaterial mat = new DadosMaterial(Integer.parseInt(mco_codigo), "", false, false);
				DadosExames exa = ExameUtil.getDadosExameSimples(fil_codigo, exa_codigo, mat);

				if (!exa.getSalvarParcial())
				{
					digi.setVerificarCompleto(true);
				}
				// Verifica se pode exibir o botão de contador de células.
				if (permitirContadorCelulas || (equip != null && equip.isContadorCelula()))
				{
					// The counter appears when the caller allowed it or the equipment is a cell
					// counter.
					digi.addBotao(jButtonContador);
				}
				// Verifica se pode exibir o botão de possui perguntas sobre o exame
				boolean temResposta = !Funcoes.textoVazio(exr_resposta);
				// Uses the method's parameter, not the field, so the questions button never shows
				// while exporting.
				if (temResposta && !exportando)
				{
					buttonPergunta.setFocusable(false);
					digi.addBotao(buttonPergunta);
					chamaAtencaoPerguntas.start();
				}
				// Observation and medicines must be loaded before the checks below read dadosReq.
				carregaObservacao();
				carregaListaMedicamento();

				if (contemObservacao() && !exportando)
				{
					jButtonObservacao.setFocusable(false);
					digi.addBotao(jButtonObservacao);
					chamaAtencaoObs.start();
				}
				// Verifica se a requisição possui motivo incorreto para sua preparação.
				if (possuiMotivoIncorreto())
				{
					// possuiMotivoIncorreto also needs an equipment, so a manual session without
					// equipment never shows this button.
					digi.addBotao(buttonIncorreto);
					chamaAtencaoIncorreto.start();
				}
				digi.addBotao(buttonOpcoes);

				/*
				 * Adiciona o item referente a "conferência automática" somente se o exame não estiver sendo lançado via GUI
				 */
				if (!exportando && this.showConferenciaAutomatica)
				{
					// The automatic conference item is offered only when not exporting and
					// showConferenciaAutomatica is still true.
					menuOpcoes.add(itemConferenciaAutomatica);
				}

				menuOpcoes.add(itemResultadosAnteriores);

				if (contemMedicamentos() && !exportando)
				{
					menuOpcoes.add(itemMedicamento);
				}

				jPanelMain.add(digi, BorderLayout.CENTER);

				// Window size is the form's preferred size plus 60 wide and 158 high, plus 208
				// wide with flags; raw data adds another 500 wide and 158 high. A 600x400 form
				// with flags gives 868x558; with raw data as well it gives 1368x716. Either side
				// is then capped at the parent's size.
				Dimension dG = digi.getPreferredSize();
				Dimension dJ = getParent().getSize();
				dG = new Dimension(dG.width + 60 + (mostraFlags ? 220 - 12 : 0), dG.height + 158);
				if (mostraDadosBrutos)
				{
					dG = new Dimension(dG.width + 60 + (440), dG.height + 158);
				}
				if (dG.width > dJ.width)
				{
					dG.width = dJ.width;
				}
				if (dG.height > dJ.height)
				{
					dG.height = dJ.height;
				}
				// Key bindings are set before sizing and showing, so they apply from the first
				// keystroke.
				definirTeclas();
				setSize(dG);
				setPreferredSize(dG);

				setLocationRelativeTo(parent);
				setResizable(true);

				/**
				 * Coloca o foco no primeiro componente, independentemente de ter ou nao salvo parcial
				 */
				digi.setFocoPrimeiroCampo();
			}

		}
		// The repaint is queued on the event thread so it runs after the layout changes above are
		// processed.
		SwingUtilities.invokeLater(() ->
		{
			repaint();
		});
	}

	/**
	 * Holds observation, clinical, sanitary and medicine data for the requisition, filled by
	 * carregaObservacao and carregaListaMedicamento. Field initializers run before any constructor
	 * body, so it already exists when jbInit runs.
	 */
	private transient Registro dadosReq = new Registro();

	/**
	 * A general parameter picks whether earlier results are searched through autocopy patients or
	 * by the patient alone; the dialog is shown only when that search returns true.
	 */
	private void visualizarResultadosAnteriores()
	{
		DialogoResultadosAnteriores dialogo = DialogoResultadosAnteriores.novaInstancia(this);
		if (dialogo != null)
		{
			boolean mostrar = false;
			if (ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente())
			{
				mostrar = dialogo.setPacienteAutocopia(this, fil_codigo, pac_codigo, pac_nome, req_codigo);
			}
			else
			{
				mostrar = dialogo.setPaciente(this, fil_codigo, pac_codigo, pac_nome, req_codigo);
			}

			if (mostrar)
			{
				dialogo.setVisible(true);
			}
		}
	}

	private boolean isJDialogNotNull(JDialog jd)
	{
		return jd != null;
	}

	/**
	 * True only when a medicine table was loaded and has at least one row.
	 */
	private boolean contemMedicamentos()
	{
		return null != dadosReq.getValor("medicamentos") //
				&& ((ModeloResultSet) dadosReq.getValor("medicamentos")).getRowCount() > 0;

	}

	/**
	 * True when the observation is non-empty, or when the sanitary data (type "A" filials) or
	 * clinical data (other filials) is non-empty; this matches what the observation button's
	 * dialog shows.
	 */
	private boolean contemObservacao()
	{
		boolean b = false;
		if (isFilialAlimentos())
		{
			b = (null != dadosReq.getValor("req_obs") && !dadosReq.getValor("req_obs").toString().isEmpty()) //
					|| (dadosReq.getValor("req_sanitariasproduto") != null && !dadosReq.getValor("req_sanitariasproduto").toString().isEmpty());
		}
		else
		{
			b = (null != dadosReq.getValor("req_obs") && !dadosReq.getValor("req_obs").toString().isEmpty()) //
					|| (null != dadosReq.getValor("req_dclinicos") && !dadosReq.getValor("req_dclinicos").toString().isEmpty());
		}
		return b;
	}

	private boolean isFilialAlimentos()
	{
		return Variaveis.tipoFilialPadrao.equals("A");
	}

	private boolean isRequisicaoNulo(RequisicaoVO requisicaoVO)
	{
		return requisicaoVO == null;
	}

	private boolean isStatementNulo(Statement st)
	{
		return st == null;
	}

	/**
	 * Uses its own statement and always closes it. A null result leaves dadosReq unchanged, and an
	 * error is shown without stopping the dialog from being built.
	 */
	private void carregaObservacao()
	{
		Statement st = Conexao.getStatement();
		if (!isStatementNulo(st))
		{
			try
			{
				RequisicaoVO requisicaoVO = new DialogoObservacaoService().carregarObservacao(st, fil_codigo, req_codigo);

				if (!isRequisicaoNulo(requisicaoVO))
				{
					dadosReq.setValor("req_obs", requisicaoVO.getObservacao());
					dadosReq.setValor("req_dclinicos", requisicaoVO.getDadosClinicos());
					dadosReq.setValor("req_sanitariasproduto", requisicaoVO.getSanitariasProduto());
				}
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditarResultado: 889");
			}
			finally
			{
				// fechar statements
				Conexao.fecharStatement(st);
			}
		}

	}

	/**
	 * Stores the medicine table in dadosReq; like the observation load, an error is shown and the
	 * dialog goes on without medicines.
	 */
	private void carregaListaMedicamento()
	{
		Statement st = Conexao.getStatement();
		if (!isStatementNulo(st))
		{
			try
			{
				dadosReq.setValor("medicamentos", new DialogoMedicamentosService().carregarMedicamentos(st, fil_codigo, req_codigo));
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditarResultado: 904");
			}
			finally
			{
				// fechar statements
				Conexao.fecharStatement(st);
			}
		}

	}

	private boolean possuiResposta()
	{
		boolean temResposta = !Funcoes.textoVazio(exr_resposta);
		return equip != null && temResposta;
	}

	/**
	 * Needs both a recorded reason and an equipment, which is why the button is missing in
	 * sessions without equipment.
	 */
	private boolean possuiMotivoIncorreto()
	{
		return !Funcoes.textoVazio(motivoIncorreto) && equip != null;
	}

	private void setSalvarEExportar(boolean salvarEExportar)
	{
		this.salvarEExportar = salvarEExportar;
	}

	private boolean isSalvarEExportar()
	{
		return this.salvarEExportar;
	}

	/**
	 * Same data loading as jbInit without any components: it uses the performance queries, a
	 * performance Exame, dates from "exr_datamaterial", stores the parsed answers in the resposta
	 * field, and reads the partial-save setting from the exam data. It does not read the
	 * incorrect-preparation reason.
	 */
	private void jbInitPerformance(Statement st, boolean exportando) throws Exception
	{
		Registro rsRequisicao = BDUtil.getDadosRequisicaoPerfomance(fil_codigo, req_codigo);

		exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, true);
		exame.putDados(ExameUtil.getDadosExameRequisicao(req_codigo, exa_codigo, mco_codigo, fil_codigo, false, false));
		Map<String, Object> dados = exame.getDados();

		/* Pega o método do exame */
		this.met_codigo = BDUtil.getExameMetodoPerformance(fil_codigo, exa_codigo, mco_codigo, int_codigo);

		/*
		 * Atualiza o objeto de resultados anteriores, utilizando o método que foi pego acima
		 */
		res_anteriores = ExameUtil.getResultadosAnteriores(fil_codigo, req_codigo, pac_codigo, exa_codigo, mco_codigo, String.valueOf(met_codigo));

		if (rsRequisicao != null)
		{
			String con_codigo = rsRequisicao.getString("con_codigo");
			String des_codigo = rsRequisicao.getString("des_codigo");
			String req_idade = rsRequisicao.getString("req_idade");
			String req_anomes = rsRequisicao.getString("req_anomes");
			boolean salvoParcial = false;

			Registro rs = BDUtil.getDadosExameRequisicaoEvtevexSemResultado(fil_codigo, req_codigo, exa_codigo, mco_codigo);
			if (rs != null)
			{
				String exr_situacao = rs.getString("exr_situacao");

				// A negative method returns with digi still null, so isMontada reports false for
				// this exam.
				this.exr_resposta = rs.getString("exr_resposta");
				if (met_codigo < 0)
				{
					return;
				}

				salvoParcial = exr_situacao.equalsIgnoreCase("P");
				this.lay_codigo = ExameUtil.getCodigoLayout(fil_codigo, con_codigo, des_codigo);

				elm_formato = ExameUtil.pegaLayoutIdade(fil_codigo, Integer.parseInt(req_idade), req_anomes, lay_codigo, exa_codigo, Integer.parseInt(mco_codigo), met_codigo, "elm_formato");

				historicos = ExameUtil.getHistoricosPerformance(exa_codigo, fil_codigo);

				if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty())
				{
					historicos = ExameUtil.getHistoricosPerformance(null, fil_codigo);
				}

				String exr_resultado = "";
				if (salvoParcial)
				{
					exr_resultado = (String) BDUtil.getDadosExameRequisicaoEvtevexResultado(fil_codigo, req_codigo, exa_codigo, mco_codigo).getValor("exr_resultado");
				}
				this.atributos = salvoParcial ? exr_resultado : elm_formato;

				// atualiza o resultado para caso ja possua
				this.resposta = (!Funcoes.textoVazio(this.exr_resposta) ? Resultado.getCamposResultado(this.exr_resposta) : null);

				digi = new Digitacao();

				digi.setTipoOrigemDigitacao(Digitacao.TipoOrigemDigitacao.DIGITACAO);

				// Mandar as variaveis do equipamento para a DIGI
				dados.putAll(mapaDadosAcoesExame);
				digi.addDigitacaoListener(this);

				Date data = (Date) exame.getValor("exr_datamaterial");
				Date hora = (Date) exame.getValor("exr_datamaterial");
				Resultado r = new Resultado(atributos, dados);
				r.atualizarComponentes();
				resultadoAtual = r.getResultadoAnterior(data, hora);

				digi.carregarCampos(atributos, dados, resposta, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), res_anteriores, (ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1), resultadoAtual);

				digi.setDadosExame(exame.getDados());

				// Completeness is required only when the exam data carries "exa_salvaparcial" and
				// it is false; a missing value leaves the form's default.
				if (exame.getValor("exa_salvaparcial") != null && (!Boolean.valueOf(exame.getValor("exa_salvaparcial").toString())))
				{
					digi.setVerificarCompleto(true);
				}

			}
		}
	}

	/**
	 * jbInit recomputes this flag, so calling the setter changes only reads made after
	 * construction.
	 */
	public void setMostraFlags(boolean mostra)
	{
		this.mostraFlags = mostra;
	}

	public void setMostrarDadosBrutos(boolean mostrar)
	{
		this.mostraDadosBrutos = mostrar;
	}

	/**
	 * Pega os campos já digitados no Resultado
	 * 
	 * @param simbolo
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> getCamposJaDigitados(String simbolo) throws Exception
	{
		// Resolves a symbol of the form exam_field from results already saved in this requisition.
		// For "GLI_VALOR" it loads every result of exam "GLI", parses each result's fields and
		// stores them under "GLI_" plus the field name, uppercased, so "GLI_VALOR" can be found. A
		// symbol with no underscore, or one starting with it, returns null; later records
		// overwrite earlier ones for the same key; no fields gives null.
		if (Funcoes.textoVazio(simbolo))
		{
			return null;
		}
		String exameAPesquisar = (simbolo.indexOf("_") > 0 ? simbolo.substring(0, simbolo.indexOf("_")) : "");

		if (Funcoes.textoVazio(exameAPesquisar))
		{
			return null;
		}
		ArrayList<Registro> resultados = BDUtil.getResultadoExameRequisicaoEvtevex(this.fil_codigo, this.req_codigo, exameAPesquisar);
		Map<String, Object> campos = new HashMap<String, Object>();
		if (resultados != null && resultados.size() > 0)
		{
			for (Registro r : resultados)
			{
				String resultado = r.getString("exr_resultado");
				if (!Funcoes.textoVazio(resultado))
				{
					Map<String, Object> map = Resultado.getCamposResultado(resultado);
					for (String key : map.keySet())
					{
						campos.put((exameAPesquisar + "_" + key).toUpperCase(), map.get(key));
					}
				}
			}
		}
		return campos.size() == 0 ? null : campos;
	}

	/***************************************************************************
	 * 
	 * MÉTODOS DE EVENTOS
	 * 
	 **************************************************************************/
	/**
	 * Evento que executa ao clicar no botão salvar
	 * 
	 * @param e
	 */
	@Override
	public void acaoSalvar(DigitacaoEvento e)
	{
		// Save flow: the form's conditions must pass, then the exam situation; if the result was
		// changed the automatic conference is removed. Each requisition in the multi-guide group
		// is then saved and set to situation 7 with the logged-in user's signature, the original
		// requisition is restored, and the dialog closes. Only SQLException is caught, and it
		// leads to anulaSQL instead of arquivaSQL.
		if (!digi.verificarCondicao())
		{
			Funcoes.showAlertaOK(parent, digi.getMensagemErro());
			digi.setFocoPrimeiroCampo();
			return;
		}
		try
		{
			if (!validaSituacaoExame())
			{
				return;
			}
			if (digi.isModificou())
			{
				ExameUtil.removeConferenciaAutomatica(fil_codigo, req_codigo, exa_codigo, mco_codigo, int_codigo, "Usuário alterou laudo\n");
			}

			Statement st = Conexao.getStatement();
			String requisicao = req_codigo;
			List<BDExame> reqs = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, requisicao, rec_codigo);
			for (BDExame re : reqs)
			{
				BDUtil.getExmSituacao(this.fil_codigo, this.int_codigo, re.getRequisicao(), exa_codigo, mco_codigo, rec_codigo);

				// salvarExameInterfaceamento reads the field, so the field is switched to each
				// guide's requisition before the call.
				req_codigo = re.getRequisicao();
				salvarExameInterfaceamento(st, true);
				BDUtil.setExmSituacaoEAssinatura(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 7, Variaveis.login);
			}
			// Restores the requisition the dialog was opened for before anything else reads it.
			this.req_codigo = requisicao;
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st);
			fechou_salvar = true;

			dispose();
		}
		catch (SQLException ex)
		{
			try
			{
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
				Conexao.anulaSQL();
			}
			catch (SQLException e1)
			{
			}
		}
	}

	public Digitacao getDigi()
	{
		return this.digi;
	}

	public void setDigi(Digitacao digi)
	{
		this.digi = digi;
	}

	public JMenuItem getItemMedicamento()
	{
		return this.itemMedicamento;
	}

	/**
	 * Same questions-button logic as in jbInit, but reads the exportando field; meant for dialogs
	 * built without the usual form setup.
	 */
	public void setButtonPerguntaVisible()
	{
		// Verifica se pode exibir o botão de possui perguntas sobre o exame
		boolean temResposta = !Funcoes.textoVazio(this.exr_resposta);
		if (temResposta && !this.exportando)
		{
			this.buttonPergunta.setFocusable(false);
			digi.addBotao(this.buttonPergunta);
			this.chamaAtencaoPerguntas.start();
		}
	}

	/**
	 * Evento que executa ao clicar no botão salvar e exportar
	 */
	public void acaoSalvarEExportar()
	{
		// Manual save-and-export: it reloads the exam, refuses situations 8 and 11 or a situation
		// that fails validaSituacaoExame, reads the result text, then either reports a failed
		// condition, exports a complete or partial-allowed result, or reports a missing value.
		// Messages go to dialogs or to the equipment's exception list depending on
		// isExportarValidados.
		retornoExportacao = "";

		// Returns with no message when the form reports no result entered.
		if (digi.resultadoNaoInformado())
		{
			return;
		}
		try
		{
			DadosMaterial mat = new DadosMaterial(Integer.parseInt(mco_codigo), "", false, false);
			DadosExames exa = ExameUtil.getDadosExame(fil_codigo, exa_codigo, mat);

			// The exam data is reloaded from the database so the form sees current values before
			// the result is read.
			exame.carregaDados(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_codigo);
			digi.setDadosExame(exame.getDados());

			int sit = BDUtil.getExmSituacao(this.fil_codigo, this.int_codigo, this.req_codigo, exa_codigo, mco_codigo, rec_codigo);

			// Situations 8 and 11 stop the export silently; validaSituacaoExame shows its own
			// message when it fails.
			if (sit == 8 || sit == 11 || !validaSituacaoExame())
			{
				return;
			}
			String resultadoAtual = "";

			// The flag passed when reading the result depends on whether the form's conditions
			// currently hold.
			if (digi.verificarCondicao())
			{
				resultadoAtual = digi.getResultadoValidandoCamposRemover(true);
			}
			else
			{
				resultadoAtual = digi.getResultadoValidandoCamposRemover(false);
			}

			if (!digi.verificarCondicao())
			{
				retornoExportacao = digi.getMensagemErro();
				if (!isExportarValidados)
				{

					Funcoes.showAlertaOK(parent, retornoExportacao);
				}
				else
				{
					equip.adicionarExcecao("Validação de resultado: Tubo: " + fil_codigo + "-" + req_codigo + "-" + rec_codigo + " Exame: " + exa_codigo + " - " + retornoExportacao);
				}
				digi.setFocoPrimeiroCampo();
			}
			else if (exa.getSalvarParcial() || digi.resultadoCompleto(false))
			{
				// Reaching this branch means the conditions hold and the exam either allows
				// partial results or the result is complete.
				Resultado res = new Resultado(resultadoAtual, false);
				exportaExame(exa, resultadoAtual, res);
			}
			else
			{ // Se não salva parcial e o resultado não está completo
				retornoExportacao = "Valor de resultado não informado";
				if (!isExportarValidados)
				{
					Funcoes.showErro(this, retornoExportacao);
				}
				else
				{
					equip.adicionarExcecao("Validação de resultado: Tubo: " + fil_codigo + "-" + req_codigo + "-" + rec_codigo + " Exame: " + exa_codigo + " - " + retornoExportacao);
				}
				// Focus moves to the first empty field so the user can fill in what is missing.
				digi.setFocoPrimeiroCampoVazio();
			}
		}

		catch (Exception ex)
		{
			try
			{
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
				Conexao.anulaSQL();
			}
			catch (SQLException e)
			{
			}
		}
		finally
		{
			// The cursor is reset on every exit, including the early returns inside the try.
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Saves and exports each guide of the multi-guide group that belongs to the same exam, once
	 * per distinct requisition, exam, material and recipient. Guides in situation 8 or 11 are
	 * skipped; the others are saved, set to situation 7 and passed to Exportacao.exportarExame
	 * with both statements. The original requisition is restored, the statements closed, and the
	 * dialog disposed.
	 */
	protected void exportaExame(DadosExames exa, String resultadoAtual, Resultado res) throws SQLException, Exception
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (digi.isModificou())
		{
			ExameUtil.removeConferenciaAutomatica(this.fil_codigo, this.req_codigo, this.exa_codigo, this.mco_codigo, this.int_codigo, "Usu?rio alterou laudo\n");
		}
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String requisicao = req_codigo;
		List<BDExame> reqs = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, requisicao, rec_codigo);
		List<BDExame> semRepetir = new ArrayList<BDExame>();
		HashMap<String, BDExame> lista = new HashMap<String, BDExame>();
		for (BDExame re : reqs)
		{
			// Guides of other exams in the group are ignored.
			if (re.getExame().equalsIgnoreCase(exa.getCodigo()))
			{
				// The key is "requisition exam material recipient" with the requisition padded,
				// compared lowercased, so entries differing only in letter case are exported once.
				String chave = Funcoes.preencheZero(re.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()) + " " + re.getExame() + " " + re.getMaterial() + " " + re.getRecipiente();
				if (lista.containsKey(chave.toLowerCase()))
				{
					continue;
				}
				lista.put(chave.toLowerCase(), re);
				semRepetir.add(re);
			}
		}
		if (isSalvarEExportar())
		{
			this.usr_codigo = Variaveis.login;// Quando usuario clicar no botao salvar e exportar, substitui o usuario exportador
		}
		for (BDExame re : semRepetir)
		{
			// Like in acaoSalvar, the field is switched per guide because the save method reads
			// it.
			this.req_codigo = re.getRequisicao();
			int situacao = BDUtil.getExmSituacao(this.fil_codigo, this.int_codigo, this.req_codigo, exa_codigo, mco_codigo, rec_codigo);
			if (situacao == 8 || situacao == 11)
			{
				continue;
			}

			// Salva os dados do exame de interfaceamento.
			this.salvarExameInterfaceamento(st, true);
			BDUtil.setExmSituacao(st, fil_codigo, int_codigo, re.getRequisicao(), exa_codigo, mco_codigo, rec_codigo, 7);

			Exportacao.exportarExame(equip, st, st2, fil_codigo, re.getRequisicao(), this.int_codigo, this.exa_codigo, this.mco_codigo, this.rec_codigo, this.usr_codigo, res, resultadoAtual);
		}
		this.req_codigo = requisicao;
		Conexao.arquivaSQL();
		Conexao.fecharStatement(st, st2);
		this.fechou_salvar_exportar = true; // fechou o exame no botão salvar e exportar
		this.setCursor(Cursor.getDefaultCursor());
		this.dispose();
	}

	/**
	 * Batch export used by the performance path. It validates the form, writes the result per
	 * guide directly with SQL, signs it when conferido, refreshes control and conference data, and
	 * queues entries for ThreadInterfaceExportacaoWebIntegracao. Undo SQL is collected in rollBack
	 * and run if anything throws; the statement is closed and the dialog disposed on every path.
	 */
	public void acaoSalvarEExportarPerfomance()
	{

		retornoExportacao = "";
		// One statement serves the whole run and is closed either on the early returns or in the
		// final finally.
		Statement st = Conexao.getStatement();
		// Accumulates statements that restore each guide's previous situations and result and
		// remove its export-pdf row; run in the catch block.
		StringBuilder rollBack = new StringBuilder();

		try
		{
			int sitReq = BDUtil.getExmSituacao(this.fil_codigo, this.int_codigo, this.req_codigo, exa_codigo, mco_codigo, rec_codigo);
			// Reads as (exporting and situation 8 or 11) or validation failed. When not exporting,
			// a situation of 8 still proceeds if validation passes.
			if (exportando && (sitReq == 8 || sitReq == 11) || !validaSituacaoExame())
			{
				Conexao.arquivaSQL();
				Conexao.fecharStatement(st);
				this.dispose();
				return;
			}
			// The filial's web base and whether PDFs are generated are passed along to the queued
			// export entries.
			Map<String, Object> maps = ExportaWeb.getBaseWebEGeraPdf(st, this.fil_codigo);
			String baseWeb = (String) maps.get("fil_baseweb");
			boolean isGeraPdf = (boolean) maps.get("fil_webpdf");
			StringBuilder sqlLogExportaPdfRollback = new StringBuilder();
			StringBuilder sqlLog = new StringBuilder();
			// This insert text is not run here; it travels to the export thread under the
			// "insertexportapdf" key.
			sqlLog.append("insert into exportapdf(est_codigo, fil_codigo, req_codigo, exa_codigo, mco_codigo, int_codigo, rec_codigo) values ( ");
			sqlLog.append(Variaveis.codigoEstacao).append(",");
			sqlLog.append(this.fil_codigo).append(",");
			sqlLog.append(this.req_codigo).append(",");
			sqlLog.append("'").append(this.exa_codigo).append("'").append(",");
			sqlLog.append(this.mco_codigo).append(",");
			sqlLog.append(this.int_codigo).append(",");
			sqlLog.append(this.rec_codigo);
			sqlLog.append(" );");

			// The matching delete for the export-pdf row; interface and recipient filters are
			// added only when those codes are non-empty. It is run on each validation failure
			// below.
			sqlLogExportaPdfRollback.append("delete from exportapdf where fil_codigo = ").append(this.fil_codigo);
			sqlLogExportaPdfRollback.append(" and req_codigo = ").append(this.req_codigo);
			sqlLogExportaPdfRollback.append(" and exa_codigo = '").append(this.exa_codigo).append("' ");
			sqlLogExportaPdfRollback.append(" and mco_codigo = ").append(this.mco_codigo);
			if (!Funcoes.textoVazio(int_codigo))
			{
				sqlLogExportaPdfRollback.append(" and int_codigo = ").append(this.int_codigo);
			}
			if (!Funcoes.textoVazio(rec_codigo))
			{
				sqlLogExportaPdfRollback.append(" and rec_codigo = ").append(this.rec_codigo);
			}
			sqlLogExportaPdfRollback.append(" and est_codigo = ").append(Variaveis.codigoEstacao).append("; ");

			DadosMaterial mat = new DadosMaterial(Integer.parseInt(mco_codigo), "", false, false);

			// The exam data is built from values already in the exam instead of a new query;
			// "exa_salvaparcial" is cast to Boolean and unboxed.
			DadosExames exa = new DadosExames("" + exame.getValor("codigoexame"), "" + exame.getValor("descricaoexame"), (Boolean) exame.getValor("exa_salvaparcial"));

			digi.setDadosExame(exame.getDados());

			String resultadoAtual = digi.getResultadoValidandoCamposRemover(true);

			// Both validation branches require an equipment; with no equipment they are skipped
			// and the export proceeds with whatever the form holds.
			if (!digi.verificarCondicao() && equip != null)
			{
				st.execute(sqlLogExportaPdfRollback.toString());
				retornoExportacao = digi.getMensagemErro();
				equip.adicionarExcecao("Validação de resultado: Tubo: " + this.fil_codigo + "-" + this.req_codigo + "-" + this.rec_codigo + " Exame: " + this.exa_codigo + " - " + retornoExportacao);
			}
			else if (!exa.getSalvarParcial() && !digi.resultadoCompleto(false) && equip != null)
			{ // Se não salva parcial e o resultado não está completo
				st.execute(sqlLogExportaPdfRollback.toString());
				retornoExportacao = "Valor de resultado não informado";
				equip.adicionarExcecao("Validação de resultado: Tubo: " + this.fil_codigo + "-" + this.req_codigo + "-" + this.rec_codigo + " Exame: " + this.exa_codigo + " - " + retornoExportacao);
			}
			else
			{

				// A changed result appends a timestamped note with the login to the conference log
				// and clears the automatic conference flag for this exam's interface row.
				if (digi.isModificou())
				{
					StringBuilder log = new StringBuilder("Usuário alterou laudo\n");
					log.append("Data/Hora: ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.getDataHoraAtual()));
					log.append(".\nRemovido validação do exame pelo usuário ").append(Variaveis.login).append("\n=================\n");
					StringBuilder buf = new StringBuilder();
					StringBuilder where = new StringBuilder();
					where.append(" where fil_codigo = ").append(this.fil_codigo);
					where.append("   and req_codigo = ").append(this.req_codigo);
					where.append("   and exa_codigo = '").append(exa_codigo).append("' ");
					where.append("   and mco_codigo = ").append(mco_codigo);
					where.append("   and int_codigo = ").append(int_codigo);

					buf.append("update interfaceexamerequisicao set ier_logconfautomatica = coalesce(ier_logconfautomatica, '')||");
					buf.append(StringUtil.textoDBEscape(log.toString()));
					buf.append(" , ier_confautomatica = ").append(false);

					buf.append(where);

					Conexao.executeUpdatePerformance(this.fil_codigo, st, buf.toString());
				}
				String requisicao = req_codigo;
				List<BDExame> reqs = BDUtil.getReqExamesMultGuiaPerformance(this.fil_codigo, this.int_codigo, requisicao, rec_codigo);

				List<BDExame> semRepetir = new ArrayList<BDExame>();
				HashMap<String, BDExame> lista = new HashMap<String, BDExame>();
				for (BDExame re : reqs)
				{
					if (re.getExame().equalsIgnoreCase(exa.getCodigo()))
					{
						String chave = Funcoes.preencheZero(re.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()) + " " + re.getExame() + " " + re.getMaterial() + " " + re.getRecipiente();
						if (lista.containsKey(chave.toLowerCase()))
						{
							continue;
						}
						lista.put(chave.toLowerCase(), re);
						semRepetir.add(re);
					}
				}
				if (isSalvarEExportar())
				{
					this.usr_codigo = Variaveis.login;// Quando usuario clicar no botao salvar e exportar, substitui o usuario exportador
				}

				// With no matching guide, only the export-pdf row is removed, on a fresh
				// statement.
				if (semRepetir != null && !semRepetir.isEmpty())
				{

					for (BDExame re : semRepetir)
					{
						this.req_codigo = re.getRequisicao();
						int sitMultGuias = BDUtil.getExmSituacao(this.fil_codigo, this.int_codigo, this.req_codigo, exa_codigo, mco_codigo, rec_codigo);

						// Only situation 8 is skipped here; situation 11 guides are processed
						// again.
						if (sitMultGuias != 8)
						{
							// preencher os valores no dados do exame.

							String valor = "";

							// The port address survives clearing the exam data; everything else is
							// rebuilt from the form and the codes map.
							if (exame.getValor("enderecoPorta") != null)
							{
								valor = exame.getValor("enderecoPorta").toString();
							}
							exame.clearDados();

							if (!Funcoes.textoVazio(valor))
							{
								exame.setValor("enderecoPorta", valor);
							}
							exame.putDados(digi.getCamposInterfaceamento());
							exame.putDados(mapaDadosAcoesExame);
							// Flags are stored as HTML-escaped XML under "flag", and the whole
							// data map is serialized into the interface row's XML values.
							exame.getDados().put("flag", StringUtil.tratarEntidadesHTML(StringUtil.getXMLDeList(exame.getFlags())));

							String ier_xmlvalores = StringUtil.getXMLDeMap(exame.getDados());

							BDUtil.setExmXmlValoresESituacaoPerformance(st, this.fil_codigo, this.int_codigo, this.req_codigo, exa_codigo, mco_codigo, rec_codigo, ier_xmlvalores, exame.getSituacaoExame());

							// For a split exam, each member exam and material gets its own
							// situation row.
							if (exame.isDesmembrado())
							{
								Set<ExameMaterial> keyset = exame.getSituacoes_membros().keySet();
								for (ExameMaterial f : keyset)
								{
									String exa_kodigo = f.getNomeExame();
									String mco_kodigo = f.getCodigoMaterial();
									Integer erd_situacao = exame.getSituacoes_membros().get(f);

									BDUtil.setDesmSituacaoPerformance(st, this.fil_codigo, this.int_codigo, this.req_codigo, exa_codigo, mco_codigo, rec_codigo, exa_kodigo, mco_kodigo, erd_situacao);
								}
							}
							BDUtil.setExmSituacaoPerformance(st, this.fil_codigo, this.int_codigo, re.getRequisicao(), exa_codigo, mco_codigo, rec_codigo, 7, null);

							String retorno = "";
							// The last argument is true when there is no equipment or the
							// equipment processes exam answers.
							ResultSet rs = Exportacao.getUnicoValidadoPerformance(st, this.fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, equip == null || (equip != null && !equip.configuracao.getNaoProcessarRespostasExames()));
							if (rs != null && rs.next())
							{

								// The undo statements capture the values read before the updates
								// below: interface situation and conference flag, exam situation
								// and result text, plus the export-pdf delete.
								rollBack.append("update interfaceexamerequisicao set ier_situacao = ").append(rs.getInt("ier_situacao")).append(", ier_confautomatica = ").append(rs.getBoolean("ier_confautomatica")).append(" where fil_codigo = ").append(this.fil_codigo).append(" and req_codigo = ").append(this.req_codigo).append(" and int_codigo = ").append(this.int_codigo).append(" and mco_codigo = ").append(this.mco_codigo).append(" and exa_codigo = '").append(this.exa_codigo).append("';");
								rollBack.append("update examerequisicao set exr_situacao = ").append(DBUtil.bdText(rs.getString("exr_situacao"))).append(" ").append(", exr_resultado = ").append(DBUtil.bdText(rs.getString("exr_resultado"))).append(" ").append(" where fil_codigo = ").append(this.fil_codigo).append(" and req_codigo = ").append(this.req_codigo).append(" and mco_codigo = ").append(this.mco_codigo).append(" and exa_codigo = '").append(this.exa_codigo).append("';");
								rollBack.append(sqlLogExportaPdfRollback.toString());

								String con_codigo = rs.getString("con_codigo");
								rs.getString("des_codigo");
								int req_idade = rs.getInt("req_idade");
								String req_anomes = rs.getString("req_anomes");

								// This local method code from the query is written to the exam row
								// and control data; the numeric met_codigo field is what goes into
								// the queued entries.
								String metCodigo = rs.getString("met_codigo");
								String situacao = BDUtil.getReqSituacaoPerformance(this.fil_codigo, this.req_codigo, this.exa_codigo, Integer.parseInt(this.mco_codigo));
								// The guide is exported when the requisition's exam situation is
								// empty, "P", or when not exporting; any other situation is
								// reported by name and skipped.
								if (Funcoes.textoVazio(situacao) || situacao.equals("P") || !exportando)
								{

									// A negative method removes the export-pdf row, records the
									// error, and ends the whole run at once.
									if (met_codigo < 0)
									{
										st.execute(sqlLogExportaPdfRollback.toString());
										equip.adicionarExcecao("Não foi possível encontrar o método do Exame");
										Conexao.arquivaSQL();
										Conexao.fecharStatement(st);
										this.dispose();
										return;
									}

									digi.getResultadoDigitacao().atualizarComponentes();

									// The result text falls back from the text read earlier, to
									// the form's current result, to the layout format.
									String resultadoAux = Funcoes.textoVazio(resultadoAtual) ? digi.getResultado() : resultadoAtual;

									resultadoAux = Funcoes.textoVazio(resultadoAux) ? elm_formato : resultadoAux;
									// A failed condition records the message on the equipment,
									// removes the export-pdf row and ends the whole run, leaving
									// later guides unprocessed.
									if (!digi.getResultadoDigitacao().verificarCondicao())
									{
										retorno = "Requisição: " + this.req_codigo + ", Exame: " + this.exa_codigo;
										retorno = retorno + " - Não pode ser exportado por não satisfazer as condições do exame.";
										if (equip != null)
										{
											equip.adicionarExcecao(retorno);
											equip.novaMensagem(retorno, 1, 5000);
										}
										st.execute(sqlLogExportaPdfRollback.toString());
										Conexao.arquivaSQL();
										Conexao.fecharStatement(st);
										this.dispose();
										return;
									}
									else
									{
										// The result counts as complete unless the exam allows
										// partial results and the form says it is not complete.
										boolean res_completo = true;
										if (exa.getSalvarParcial())
										{
											res_completo = digi.getResultadoDigitacao().resultadoCompleto(true);
										}
										String resultado = (res_completo ? resultadoAux : digi.getResultadoDigitacao().getResultadoParcial());
										// The form returns 1 to mark a critical or compulsory
										// result; any other value counts as false.
										boolean validacaoResultadoCritico = digi.verificarValidacaoResuldoCritico() == 1;
										boolean situacaoCompulsoria = digi.verificarValidacaoCompulsoria() == 1;
										if (res_completo)
										{

											// When conferido, the update stamps the signature date
											// and user, sets situation "C" and leaves the result
											// text as is; otherwise it writes the result text and
											// sets "L". The critical-result date is now when
											// critical, else null. The situation log is written
											// before the update runs.
											StringBuilder query = new StringBuilder();
											Date dataAssinatura = new Date();
											query.append("update examerequisicao set ");
											if (conferido)
											{
												query.append("exr_dataassina = current_timestamp, ");
											}
											query.append("exr_datadigita = current_timestamp ");
											if (!conferido)
											{
												query.append(", exr_resultado = ").append(DBUtil.bdText(resultado));
											}
											query.append(", exr_situacao = '");
											query.append(conferido ? "C" : "L");
											query.append("',usr_coddigitador = ");
											query.append(DBUtil.bdText(this.usr_codigo));
											query.append(" ,met_codigo = ").append(metCodigo);
											if (conferido)
											{
												query.append(", usr_codassina = ");
												query.append(DBUtil.bdText(this.usr_codigo));
											}

											query.append(", exr_dataresultadocritico = ").append((validacaoResultadoCritico ? "'" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()) + "'" : "null"));

											query.append(", exr_compulsorio = ").append(situacaoCompulsoria);
											query.append(" where fil_codigo = ");
											query.append(this.fil_codigo);
											query.append(" and req_codigo = ");
											query.append(this.req_codigo);
											query.append(" and exa_codigo = '");
											query.append(this.exa_codigo);
											query.append("' and mco_codigo = ");
											query.append(mco_codigo);
											DBUtil.gravaLogSituacaoExameRequisicaoPerformance(st, this.fil_codigo, this.req_codigo, this.exa_codigo, mco_codigo, conferido ? "C" : "L", false);

											Conexao.executeUpdatePerformance(this.fil_codigo, st, query.toString());

											BDUtil.setExmSituacaoEAssinaturaPerformance(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exa_codigo, String.valueOf(mco_codigo), this.rec_codigo, 11, this.usr_codigo);
											BDUtil.setExmSituacaoTodosFilhosPerformance(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exa_codigo, String.valueOf(mco_codigo), this.rec_codigo, 11);

											HashMap<Object, Object> mapParams = new HashMap<Object, Object>();
											if (exportando || !Funcoes.textoVazio(sqlLog.toString()))
											{
												mapParams.put("insertexportapdf", sqlLog.toString());
											}

											query.delete(0, query.length());

											// Control data uses the material date and time, or now
											// when missing, formatted as "MM/dd/yyyy" and
											// "HH:mm:ss.SSS". The existing control row is deleted
											// before inserting, so each key keeps one row.
											Date data = (Date) exame.getValor("exr_datamaterial");
											Date hora = (Date) exame.getValor("exr_datamaterial");
											String date = Funcoes.formataData("MM/dd/yyyy", (data == null ? new Date() : data));
											String time = Funcoes.formataData("HH:mm:ss.SSS", (hora == null ? new Date() : hora));
											String resultadoDoExame = digi.getResultadoDigitacao().getResultadoAnterior(data, hora);

											Map<String, Object> params = new HashMap<String, Object>();
											params.put("fil_codigo", this.fil_codigo);
											params.put("pac_codigo", this.pac_codigo);
											params.put("exa_codigo", this.exa_codigo);
											params.put("mco_codigo", this.mco_codigo);
											params.put("met_codigo", metCodigo);
											params.put("exc_data", date);
											params.put("exc_hora", time);
											params.put("req_codigo", req_codigo);
											params.put("exc_resultado", resultadoDoExame);
											ExameUtil.deletaExamesControlePerformance(params, st);
											ExameUtil.insereExameControlePerformance(params, st, true);

											// Only a signed result queues the full signing entry
											// with assinarXml true and runs the conference actions
											// with the control parameters.
											if (conferido)
											{
												mapParams.put("baseWeb", baseWeb);
												mapParams.put("roolback", rollBack.toString());
												mapParams.put("assinarXml", true);
												mapParams.put("fil_codigo", this.fil_codigo);
												mapParams.put("req_codigo", this.req_codigo);
												mapParams.put("exa_codigo", this.exa_codigo);
												mapParams.put("mco_codigo", this.mco_codigo);
												mapParams.put("int_codigo", this.int_codigo);
												mapParams.put("rec_codigo", this.rec_codigo);
												mapParams.put("usr_codigo", this.usr_codigo);
												mapParams.put("pac_codigo", this.pac_codigo);
												mapParams.put("situacao", situacao);
												mapParams.put("req_idade", req_idade);
												mapParams.put("req_anomes", req_anomes);
												mapParams.put("lay_codigo", lay_codigo);
												mapParams.put("met_codigo", met_codigo);
												mapParams.put("con_codigo", con_codigo);
												mapParams.put("resultado", resultado);
												mapParams.put("pac_nome", pac_nome);
												mapParams.put("pac_sexo", pac_sexo);
												mapParams.put("dataAssinatura", dataAssinatura);
												mapParams.put("isGeraPdf", isGeraPdf);
												mapParams.put("componentes", digi.getResultadoDigitacao().getComponentes());
												ThreadInterfaceExportacaoWebIntegracao.addLog(mapParams);
												Exportacao.invocaAcoesConferencia(resultado, (HashMap<String, Object>) params);

											}

											// Automatic conference data is refreshed after the
											// complete result is written.
											ExameUtil.atualizaDadosConferenciaAutomaticaPerformance(this.fil_codigo, this.req_codigo, this.exa_codigo, String.valueOf(mco_codigo), this.int_codigo);
										}
										else
										{
											// Salvar dados do exame sem assinar.
											Exportacao.salvarParcialPerformance(st, this.fil_codigo, this.req_codigo, this.exa_codigo, String.valueOf(mco_codigo), usr_codigo, DBUtil.bdText(resultado), situacaoCompulsoria, validacaoResultadoCritico);

										}

										// These situation updates run for both the complete and
										// the partial result.
										BDUtil.setExmSituacaoEAssinaturaPerformance(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exa_codigo, String.valueOf(mco_codigo), this.rec_codigo, 11, this.usr_codigo);
										BDUtil.setExmSituacaoTodosFilhosPerformance(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exa_codigo, String.valueOf(mco_codigo), this.rec_codigo, 11);
										HashMap<Object, Object> mapParams = new HashMap<Object, Object>();
										if (exportando || !Funcoes.textoVazio(sqlLog.toString()))
										{
											mapParams.put("insertexportapdf", sqlLog.toString());
										}

										// When the equipment is configured for it, the other
										// recipients' interface rows for this exam are cancelled
										// with situation 10.
										if (equip != null && equip.configuracao != null && equip.configuracao.getRemoverOutrosRecipientesDaInterfaceNaExportacao())
										{
											BDUtil.cancelaExameInterfacePerformance(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exa_codigo, String.valueOf(mco_codigo), this.rec_codigo, 10);
										}
										// The situation is read again after the writes; unless it
										// is "P", the exam is removed from every other interface
										// that handles it.
										situacao = BDUtil.getReqSituacaoPerformance(this.fil_codigo, this.req_codigo, this.exa_codigo, Integer.parseInt(this.mco_codigo));
										if (!situacao.equals("P"))
										{
											ArrayList<String> interfaces = BDUtil.getInterfacesExamePerformance(this.fil_codigo, this.exa_codigo, this.mco_codigo);
											for (String i : interfaces)
											{
												if (!i.equalsIgnoreCase(this.int_codigo))
												{
													BDUtil.deletarExameInterfacePerformance(st, this.fil_codigo, i, this.req_codigo, this.exa_codigo, String.valueOf(this.mco_codigo), this.rec_codigo);
												}
											}
										}

										// A second queue entry, unsigned, carries the histories by
										// code; it is queued whether or not the result was signed.
										mapParams.put("baseWeb", baseWeb);
										mapParams.put("roolback", rollBack.toString());
										mapParams.put("fil_codigo", this.fil_codigo);
										mapParams.put("req_codigo", this.req_codigo);
										mapParams.put("exa_codigo", this.exa_codigo);
										mapParams.put("mco_codigo", this.mco_codigo);
										mapParams.put("situacao", situacao);
										mapParams.put("req_idade", req_idade);
										mapParams.put("req_anomes", req_anomes);
										mapParams.put("pac_codigo", pac_codigo);
										mapParams.put("lay_codigo", lay_codigo);
										mapParams.put("met_codigo", met_codigo);
										mapParams.put("con_codigo", con_codigo);
										mapParams.put("resultado", resultado);
										mapParams.put("assinarXml", false);
										mapParams.put("isGeraPdf", isGeraPdf);
										mapParams.put("int_codigo", this.int_codigo);
										mapParams.put("rec_codigo", this.rec_codigo);
										mapParams.put("usr_codigo", this.usr_codigo);
										mapParams.put("historicoporcodigo", historicos.get("historicoporcodigo"));
										ThreadInterfaceExportacaoWebIntegracao.addLog(mapParams);
										HashMap<Object, Object> mapParams1 = new HashMap<Object, Object>();
										if (exportando || !Funcoes.textoVazio(sqlLog.toString()))
										{
											mapParams1.put("insertexportapdf", sqlLog.toString());
										}

										mapParams1.put("baseWeb", baseWeb);
										mapParams1.put("roolback", rollBack.toString());
										mapParams1.put("fil_codigo", this.fil_codigo);
										mapParams1.put("req_codigo", this.req_codigo);
										mapParams1.put("exa_codigo", this.exa_codigo);
										mapParams1.put("mco_codigo", this.mco_codigo);
										mapParams1.put("pac_codigo", this.pac_codigo);
										mapParams1.put("situacao", situacao);
										mapParams1.put("req_idade", req_idade);
										mapParams1.put("req_anomes", req_anomes);
										mapParams1.put("lay_codigo", lay_codigo);
										mapParams1.put("met_codigo", met_codigo);
										mapParams1.put("con_codigo", con_codigo);
										mapParams1.put("assinarXml", false);
										mapParams1.put("isGeraPdf", isGeraPdf);
										mapParams1.put("int_codigo", int_codigo);
										mapParams1.put("rec_codigo", rec_codigo);
										mapParams1.put("usr_codigo", usr_codigo);
										mapParams1.put("iSGerarOperadoraSaude", true);

									}
								}
								else
								{
									// The situation code is turned into its description for the
									// message.
									String sit = Tipos.tipoSituacaoExame(situacao);
									retorno = "Requisição: " + this.req_codigo + ", Exame: " + this.exa_codigo + " - Não pode ser exportado por encontrar-se como \"" + sit + "\"";
									if (equip != null)
									{
										equip.adicionarExcecao(retorno);
										equip.novaMensagem(retorno, 1, 5000);
									}
								}
							}

						}
					}
				}
				else
				{
					// Removes the export-pdf row when no guide of this exam was found.
					Conexao.executePerformance(this.fil_codigo, Conexao.getStatement(), sqlLogExportaPdfRollback.toString(), true);
				}
			}
		}
		catch (Exception ex)
		{
			// On any error the pending SQL is discarded, the collected undo statements run on a
			// new statement, both export threads are stopped and the message is recorded on the
			// equipment.
			try
			{
				Conexao.anulaSQL();
				Conexao.executePerformance(this.fil_codigo, Conexao.getStatement(), rollBack.toString(), true);
				Conexao.arquivaSQL();
				ThreadInterfaceExportacaoWebIntegracao.stopThread();
				ThreadInterfaceExportacao.stopThread();
				equip.adicionarExcecao(ex.getMessage());
				ex.printStackTrace();
			}
			catch (SQLException ex1)
			{
				equip.adicionarExcecao(ex1.getMessage());
			}
		}
		// Runs after success and after a handled error alike, so fechou_salvar_exportar is true
		// even when the run failed; the early returns above close and dispose on their own and
		// never reach here.
		try
		{
			Conexao.arquivaSQL();
			this.fechou_salvar_exportar = true;
		}
		catch (SQLException e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		finally
		{
			Conexao.fecharStatement(st);
			this.dispose();
		}
	}

	/**
	 * Returns the dialog built most recently by any constructor, or null if none has been built.
	 */
	public static EditarResultado getInstancia()
	{
		return instancia;
	}

	/**
	 * Forwards only when the root pane's glass pane is a GlassPaneMensagem or JPanel and the
	 * component and a non-empty message are given; otherwise the call does nothing.
	 */
	public void adicionarComponenteMensagem(JComponent componente, String mensagem, int posicao, boolean quebrarLinha)
	{
		if (getRootPane() != null && (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel) && componente != null && mensagem != null && !Funcoes.textoVazio(mensagem))
		{
			glassPaneMensagem.adicionarComponenteMensagem(componente, mensagem, posicao, quebrarLinha);
		}
	}

	public void setComponenteMensagemVisivel(boolean isVisible)
	{
		if (getRootPane() != null && (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel))
		{
			glassPaneMensagem.setVisible(isVisible);
		}
	}

	public void removerComponenteMensagem(JComponent componente)
	{
		if (getRootPane() != null && (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel) && componente != null)
		{
			glassPaneMensagem.removerComponenteMensagem(componente);
		}
	}

	/**
	 * Não utilizado
	 */
	@Override
	public void acaoImprimir(DigitacaoEvento e)
	{

	}

	/**
	 * Não Utilizado.
	 */
	@SuppressWarnings("javadoc")
	@Override
	@Deprecated
	public void acaoRemover(DigitacaoEvento e)
	{

	}

	/**
	 * Não utilizado.
	 */
	@Override
	public void acaoSalvarParcial(DigitacaoEvento e)
	{
	}

	/**
	 * Fechar Tela.
	 */
	@Override
	public void acaoFechar(DigitacaoEvento e)
	{
		// Closing through the form leaves both closed-by-save flags false.
		dispose();
	}

	public String getRetornoExportacao()
	{
		return retornoExportacao;
	}

	public void setRetornoExportacao(String retornoExportacao)
	{
		this.retornoExportacao = retornoExportacao;
	}

	/**
	 * Opens the cell counter modally, seeded with the form's current fields. On OK the counts and
	 * codes are merged into the exam data and the form is reloaded from it without recorded
	 * answers or the earlier-result text; focus returns to the first field either way.
	 */
	public void acaoAbrirContador()
	{
		Map<String, Object> dados = digi.getCamposInterfaceamento();
		contador = new ContadorCelulas(parent, dados);

		DialogUtil.centerAndShow(contador, true, false);
		if (contador.fechouOK())
		{
			exame.putDados(contador.getResults());
			exame.putDados(mapaDadosAcoesExame);
			digi.carregarCampos(atributos, exame.getDados(), null, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), res_anteriores, (ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1));
			digi.revalidate();
		}
		digi.setFocoPrimeiroCampo();
	}

	/**
	 * Método responsavel por chamar o salvar do interfaceamento
	 * 
	 * @param st
	 * @param recarregarDados
	 *            true para reprocessar o valores exame
	 * @throws SQLException
	 */
	public void salvarExameInterfaceamento(Statement st, boolean recarregarDados) throws SQLException
	{
		// With recarregarDados the exam data is rebuilt from the form, keeping only the port
		// address from before. The codes map is merged, the data saved for the current req_codigo,
		// and the interface row flagged 1 when any field is outside its reference range, else 0.
		if (recarregarDados)
		{
			String valor = "";

			if (exame.getValor("enderecoPorta") != null)
			{
				valor = exame.getValor("enderecoPorta").toString();
			}
			exame.clearDados();

			if (!Funcoes.textoVazio(valor))
			{
				exame.setValor("enderecoPorta", valor);
			}
			exame.putDados(digi.getCamposInterfaceamento());
		}
		exame.putDados(mapaDadosAcoesExame);
		exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		if (digi.possuiCamposForaDaReferencia())
		{
			BDUtil.setValorAlterado(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exa_codigo, this.mco_codigo, this.rec_codigo, 1);
		}
		else
		{
			BDUtil.setValorAlterado(st, this.fil_codigo, this.int_codigo, this.req_codigo, this.exa_codigo, this.mco_codigo, this.rec_codigo, 0);
		}
	}

	public void salvarDadosRequisicao(Statement st, Statement st2) throws SQLException, NoSuchAlgorithmException, SalvaDadosException, CertificadoException, Exception
	{
		// Writes the requisition's result: a complete result (or any result when partial save is
		// off) goes through Exportacao.salvarResultado with the earlier-result text and method; an
		// incomplete one through salvarParcial.
		DadosExames exa = ExameUtil.getDadosExame(fil_codigo, exa_codigo, new DadosMaterial(Integer.parseInt(mco_codigo), "", false, false));
		boolean res_completo = true;
		if (exa.getSalvarParcial())
		{
			res_completo = digi.resultadoCompleto(true);
		}
		String resultado = (res_completo ? digi.getResultado() : digi.getResultadoParcial());
		boolean situacaoCompulsoria = digi.verificarValidacaoCompulsoria() == 1;
		boolean validacaoResultadoCritico = digi.verificarValidacaoResuldoCritico() == 1;

		// A general parameter decides whether the earlier-result date and time come from the
		// exam's collection date or from now.
		if (res_completo)
		{

			/* Usa a data de coleta ou a data atual, conforme o parâmetro geral */

			Date dataColeta = (ParametrosGerais.getDataAnterioresUsandoColeta() ? (Date) exame.getValor("dataColetaExame") : new Date());
			Date horaColeta = (ParametrosGerais.getDataAnterioresUsandoColeta() ? (Date) exame.getValor("dataColetaExame") : new Date());
			Exportacao.salvarResultado(st, st2, this.fil_codigo, this.pac_codigo, this.req_codigo, exa_codigo, String.valueOf(mco_codigo), this.usr_codigo, resultado, digi.getResultadoAnterior(dataColeta, horaColeta), dataColeta, horaColeta, conferido, exa.getCodMetodo(), situacaoCompulsoria, validacaoResultadoCritico);
		}
		else
		{
			Exportacao.salvarParcial(st, this.fil_codigo, this.req_codigo, exa_codigo, String.valueOf(mco_codigo), usr_codigo, resultado, situacaoCompulsoria, validacaoResultadoCritico);
		}

	}

	public boolean fechouSalvar()
	{
		return fechou_salvar;
	}

	public boolean fechouSalvarEExportar()
	{
		return fechou_salvar_exportar;
	}

	/**
	 * Define as teclas Enter, seta acima e seta abaixo para navegar entre os campos da digitação.
	 */
	private void definirTeclas()
	{

		// Enter clicks a focused button and moves to the next field from any other component
		// except TextoDigitacao, where Enter stays inside the text.
		ScreenUtil.addActionMap(digi, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "enter", new AbstractAction()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				Component owner = FocusManager.getCurrentManager().getFocusOwner();
				if (owner instanceof JButton)
				{
					((JButton) owner).doClick();
				}
				else if (!(owner instanceof TextoDigitacao))
				{
					digi.setFocoProximo();
				}
			}
		});

		// Arrow keys act on key release and are ignored while a combo box has its popup open or a
		// TextoDigitacao has focus, so those components keep their own arrow handling.
		ScreenUtil.addActionMap(digi, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "setaAcima", new AbstractAction()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				Component c = FocusManager.getCurrentManager().getFocusOwner();
				if (!(c instanceof JComboBox && ((JComboBox) c).isPopupVisible()) && !(c instanceof TextoDigitacao))
				{
					digi.setFocoAnterior();
				}
			}
		});

		ScreenUtil.addActionMap(digi, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "setaAbaixo", new AbstractAction()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				Component c = FocusManager.getCurrentManager().getFocusOwner();
				if (!(c instanceof JComboBox && ((JComboBox) c).isPopupVisible()) && !(c instanceof TextoDigitacao))
				{
					digi.setFocoProximo();
				}
			}
		});
	}

	/**
	 * False when the form was never built: missing requisition or exam record, negative method, or
	 * an exception during construction.
	 */
	public boolean isMontada()
	{
		return digi != null;
	}

	/**
	 * Verifica a situação do Exame e mostra mensagem caso já esteja lançado, conferido, impresso ou entregue.
	 * 
	 * @return false se o exame já estiver lançado, conferido, impresso ou entregue
	 * @throws SQLException
	 */
	private boolean validaSituacaoExame() throws SQLException
	{
		// Without equipment any situation is accepted. With equipment, "L", "C", "I" and "E" (any
		// case) block the save and report a message; any other situation, or no exam record,
		// passes.
		if (equip == null)
		{
			return true;
		}

		retornoExportacao = "";
		Registro rs = BDUtil.getDadosExameRequisicaoEvtevexSemResultado(fil_codigo, req_codigo, exa_codigo, mco_codigo);
		if (rs != null)
		{
			String exr_situacao = rs.getString("exr_situacao");
			if (exr_situacao.equalsIgnoreCase("L"))
			{
				retornoExportacao = "O Exame já encontra-se lançado";
			}
			else if (exr_situacao.equalsIgnoreCase("C"))
			{
				retornoExportacao = "O Exame já encontra-se conferido";
			}
			else if (exr_situacao.equalsIgnoreCase("I"))
			{
				retornoExportacao = "O Exame já encontra-se impresso";
			}
			else if (exr_situacao.equalsIgnoreCase("E"))
			{
				retornoExportacao = "O Exame já encontra-se entregue";
			}
			else
			{
				return true;
			}
			mostraMensagemValidacao(retornoExportacao);
			return false;
		}

		return true;
	}

	/**
	 * Mostra Mensagem na validação.
	 * 
	 * @param mensagem
	 */
	private void mostraMensagemValidacao(String mensagem)
	{
		// In the interactive dialog the warning shows the retornoExportacao field, which is then
		// cleared; in batch mode the field keeps the text and the message goes to the equipment's
		// exception list.
		if (Funcoes.textoVazio(mensagem))
		{
			return;
		}

		if (!isExportarValidados)
		{
			Funcoes.mensagem(this, retornoExportacao, JOptionPane.WARNING_MESSAGE);
			retornoExportacao = "";
		}
		else
		{
			equip.adicionarExcecao("Validação de resultado: Tubo: " + fil_codigo + "-" + req_codigo + "-" + rec_codigo + " Exame: " + exa_codigo + " - " + retornoExportacao);
		}
	}

	/**
	 * Retorna a idade descritiva
	 * 
	 * @param idade
	 * @param tipo
	 * @return idade descritiva
	 */
	private String getIdadeDescricao(int idade, String tipo)
	{
		// The unit letter is case-insensitive and 1 takes the singular: (1, "M") gives "1 mês",
		// (30, "d") gives "30 dias"; a null or other unit gives an empty string.
		if (tipo != null)
		{
			if (tipo.equalsIgnoreCase("A"))
			{
				return String.valueOf(idade) + (idade == 1 ? " ano" : " anos");
			}
			else if (tipo.equalsIgnoreCase("M"))
			{
				return String.valueOf(idade) + (idade == 1 ? " mês" : " meses");
			}
			else if (tipo.equalsIgnoreCase("D"))
			{
				return String.valueOf(idade) + (idade == 1 ? " dia" : " dias");
			}
		}
		return "";
	}

	/**
	 * The left join with coalesce gives "0" when the requisition has no patient or no gender; no
	 * requisition row at all gives null. Result set and statement are closed even when reading
	 * fails.
	 */
	public static String getGenero(String fil_codigo, String req_codigo) throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append(" select\tcoalesce(p.pac_genero, 0) as pac_genero ");
		query.append(" from requisicao r ");
		query.append(" left join paciente p on r.fil_codigo = p.fil_codigo and r.pac_codigo = p.pac_codigo ");
		query.append(" where r.fil_codigo = ").append(fil_codigo);
		query.append(" and req_codigo = ").append(req_codigo);

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, query.toString());
		String genero = null;
		try
		{
			if (rs.next())
			{
				genero = rs.getString("pac_genero");
			}
		}
		finally
		{
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(st);
		}
		return genero;
	}

	/**
	 * Shows the recorded answers for this exam; does nothing when none were recorded.
	 */
	private void acaoAbrirPergunta()
	{
		if (!Funcoes.textoVazio(exr_resposta))
		{
			InfoPerguntaExame ipergunta = new InfoPerguntaExame(this, true, "Perguntas");
			ipergunta.setExame(exa_codigo, exa_descricao);
			ipergunta.setPerguntas(exr_resposta, null);
			ipergunta.setVisible(true);
		}
	}

	/**
	 * Shows the recorded incorrect-preparation reason with editing blocked.
	 */
	private void acaoAbrirIncorreto()
	{
		if (!Funcoes.textoVazio(motivoIncorreto))
		{
			SolicitarMotivoPrepIncorreto p = SolicitarMotivoPrepIncorreto.novaInstancia(this, false);
			if (!isNullSolicitarMotivoPrepIncorreto(p))
			{
				p.setDescricaoMotivo(motivoIncorreto);
				p.setBloquearEdicao(true);
				p.setVisible(true);
			}
		}
	}

	private boolean isNullSolicitarMotivoPrepIncorreto(SolicitarMotivoPrepIncorreto p)
	{
		return p == null;
	}

	/**
	 * Shows the requisition record captured when jbInit ran, not a fresh one.
	 */
	private void acaoDadosRequisicao(Registro rsRequisicao)
	{
		DialogoDadosRequisicao dlg = new DialogoDadosRequisicao(this, "Dados Requisição", rsRequisicao);
		dlg.setVisible(true);
	}

	/**
	 * The value matters only while jbInit builds the form; changing it later does not add or
	 * remove the counter button.
	 */
	public boolean isPermitirContadorCelulas()
	{
		return permitirContadorCelulas;
	}

	public void setPermitirContadorCelulas(boolean permitirContadorCelulas)
	{
		this.permitirContadorCelulas = permitirContadorCelulas;
	}
}
