/*
 * Builds a Swing screen for querying operator-integration log records through
 * ConsultaIntegracaoService and acting on them. Picking a protocol in the operator combo enables
 * the filters. Consultar loads the matching records into the shared `logs` list and shows one row
 * per filial and requisição on the left. Selecting a requisição fills the exams table with that
 * requisição's logs. Selecting an exam refreshes the information label, the return text, a
 * suggestion and the Corrigir and Reenviar buttons. Each table row also carries its source
 * Registro in a column past the visible headers, and the handlers read the record from there.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.componentes.FiltroFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The panel is its own ActionListener: every button and menu item built with `this` is routed to
 * actionPerformed, which tells them apart by event source.
 */
public class ConsultaIntegracaoOperadora extends JPanel implements ActionListener {

	// Constantes
	private static final String DATA_HORA_MINUTO = "dd/MM/yyyy HH:mm";
	/**
	 * These three labels fill the Exportação combo, in this order, when montaPainelFiltros runs;
	 * the combo itself is then handed to Filtros, so the service sees the chosen label.
	 */
	private static final String FILTRO_NAO_ENVIADO = "Não Enviados";
	private static final String FILTRO_ENVIADOS = "Enviados";
	private static final String FILTRO_TODOS = "Todos";
	private static final String EXPORTADO = "Sim";
	private static final String NAO_EXPORTADO = "Não";
	/**
	 * Parsed once when the class loads and only exposed through getModuloAcesso.
	 */
	private static final long ACESSO = Long.parseLong("0909000301");

	/**
	 * Column indexes into the requisições model; the filial and requisição values are read back as
	 * Strings by the selection listener.
	 */
	public static final int COLUNA_FILIAL = 0;
	public static final int COLUNA_REQUISICAO = 1;
	public static final int COLUNA_DATA_HORA_REQ = 2;
	/**
	 * Index 3 is one past the three requisição headers: carregarRegistrosNoModeloRequisicoes
	 * stores the whole Registro there, so it is held by the model but not shown as a column.
	 */
	public static final int COLUNA_LOG_OBJETO = 3;
	/**
	 * Index 7 is one past the seven exam headers; the renderer, getExameSelecionado and the
	 * corrigir flow all rely on the Registro sitting at this position in every exam row.
	 */
	public static final int COLUNA_LOG_OBJETO_EXAME = 7;

	// Tabela de Requisicoes
	private static final int[] MEDIDA_COLUNAS_TABLE_REQUISICOES = { 60, 0, 120 };
	/**
	 * Rows hold filial, requisição, formatted date and the hidden Registro; the header mouse
	 * listener added in montaPainelRequisicoes lets the user sort it.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Filial", "Req", "Data/Hora Req." });
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes,
			MEDIDA_COLUNAS_TABLE_REQUISICOES);
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);

	// Tabela de Exames
	private static final int[] MEDIDA_COLUNAS_TABLE_EXAMES = { 70, 70, 60, 0, 120, 90, 90 };
	/**
	 * Rows hold log, exam code, material, description, confirmation date, user, situation text and
	 * the hidden Registro at COLUNA_LOG_OBJETO_EXAME.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable(
			new String[] { "Log", "Código", "Mat.", "Exame", "Data/Hora Conf.", "Usuário", "Sit." });
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, MEDIDA_COLUNAS_TABLE_EXAMES);
	/**
	 * Stays null until adicionarRenderer runs, which is why montaTela calls that before
	 * montaPainelExames installs it on the table.
	 */
	private DefaultTableCellRenderer rendererExames = null;
	private JScrollPane scrollExames = new JScrollPane(tableExames);
	private transient Registro logSelecionado = null;

	// Painéis
	private JPanel panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelPesquisa = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	/**
	 * Its text is produced by the service from the selected log and the current width of
	 * panelExames.
	 */
	private JLabel labelInformacoes = new JLabel();

	/**
	 * These filter items are null until construirFiltros runs; habilitarFiltros,
	 * montaPainelFiltros and buscarLogs all dereference them, so that method must run first.
	 */
	private CheckItemFiltro itemRequisicao;
	private CheckItemFiltro itemPaciente;
	private CheckItemFiltro itemFilial;
	private CheckItemFiltro itemConvenio;
	private CheckItemFiltro itemSituacao;
	private CheckItemFiltro itemExame;

	// Data
	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);
	private JLabel labelDataIni = new JLabel("Data Inicial:");
	private JLabel labelDataFin = new JLabel("Data Final:");
	/**
	 * Both calendar buttons get `this` as listener; actionPerformed opens the date picker next to
	 * the matching text field, and the F2 key handlers reach it through doClick.
	 */
	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);

	private JLabel labelExibirExportado = new JLabel("Exportação");
	private JComboBox itemExibirExportado = ComponenteFactory.novoJComboBox(new Dimension(121, 20));
	/**
	 * Shared working set for the whole screen: filled by consultarLogs, emptied by
	 * limparLocalizar, and scanned by both table loaders and localizarLog. Table rows point at
	 * these same Registro objects, so setValor calls in corrigir and reenviar change what the rows
	 * show.
	 */
	private ArrayList<Registro> logs = new ArrayList<>();

	// Localizar
	private JLabel labelLocalizar = new JLabel("Localizar:");
	private JLabel labelLogsEnviar = new JLabel("Logs para enviar:");
	private TTextField textLocalizar = new TTextField(0, TTextField.INTEIRO);
	private JLabel textLogsEnviar = new JLabel("");
	/**
	 * localizar compares the selected text with the literal "Requisição"; any other choice
	 * searches by log code.
	 */
	private JComboBox<String> comboLocalizarLogs = new JComboBox<>(new String[] { "Requisição", "Logs" });

	// Mensagens
	private final JTextArea textRetorno = new JTextArea(new TTextAreaDocument(2000));
	private JTextArea textXmlEnvio = new JTextArea(new TTextAreaDocument(2000));
	private JTextArea textXmlRetorno = new JTextArea(new TTextAreaDocument(1000000));
	private JTextArea textSugestao = new JTextArea(new TTextAreaDocument(5000));
	private JLabel labelSugestao = new JLabel("Sugestão:");

	// Botões
	private JButton buttonCorrigir = ComponenteFactory.novoJButton("Corrigir", 'G', this, null, null);
	private JButton buttonReenviar = ComponenteFactory.novoJButton("Reenviar", 'R', this, null, null);
	private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
	/**
	 * The button only opens menuOpcoes; the two menu items carry the actual mark and unmark
	 * actions.
	 */
	private final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'O', this, null, null);
	private final JPopupMenu menuOpcoes = new JPopupMenu();
	private JMenuItem buttonMarcarExportado = ComponenteFactory.novoJMenuItem("Marcar exportado", 'M', this);
	private JMenuItem buttonDesmarcarExportado = ComponenteFactory.novoJMenuItem("Desmarcar exportado", 'M', this);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);

	/**
	 * Source list for the Exportação combo; loaded by montaPainelFiltros.
	 */
	private static final String[] ARRAY_SITUACAO = { FILTRO_NAO_ENVIADO, FILTRO_ENVIADOS, FILTRO_TODOS };
	/**
	 * Items come from the protocol enum; montaPainelFiltros clears the selection, so no protocol
	 * is chosen when the screen opens.
	 */
	private JComboBox comboOperadora = ComponenteFactory.novoJComboBox(ProtocoloIntegracaoOperadora.values(), this, true,
			new Dimension(150, 20));
	/**
	 * When checked, the situação filter is cleared and disabled; the flag is also passed on to
	 * buscarRegistrosLog, and it decides whether corrigir adds the corrected record to the table.
	 */
	private JCheckBox checkApresentarSomenteRejeitados = new JCheckBox("Apresentar somente rejeitados");

	/**
	 * Every database or remote operation on this screen goes through this service; the panel only
	 * formats and displays what it returns.
	 */
	private ConsultaIntegracaoService service = new ConsultaIntegracaoService();

	/**
	 * All layout, listeners and initial enable states are set up by montaTela.
	 */
	public ConsultaIntegracaoOperadora() {
		// cria tela
		montaTela();
	}

	/**
	 * The order matters. Filter items and the renderer must exist before the panels that use them.
	 * Listeners are attached after the components are placed, and filters are disabled last, so
	 * the screen starts waiting for a protocol.
	 */
	private void montaTela() {
		// cria e monta componentes do cabecalho
		setLayout(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		Funcoes.criaBarraDescricao(northPanel, "Consulta Integração Operadora",
				"Consulta logs de integração com operadora", "integracao/consulta_operadora.jpg");

		// Adiciona renderer no modelo
		adicionarRenderer();

		// Creates the CheckItemFiltro fields that montaPainelFiltros and habilitarFiltros
		// dereference further down.
		construirFiltros();

		// constroi grids
		montaPainelRequisicoes();
		// Uses rendererExames, which adicionarRenderer has just created.
		montaPainelExames();

		// cria e adiciona botoes
		adicionarBotoes();

		// adiciona os filtros
		JPanel panelFiltros = new JPanel();
		// Also fills the Exportação combo and clears the operator selection; this happens before
		// adicionarActionListener, so the combo's enabling listener is not yet attached.
		montaPainelFiltros(panelFiltros);
		northPanel.add(panelFiltros, BorderLayout.SOUTH);
		add(northPanel, BorderLayout.NORTH);

		add(panelRequisicoes, BorderLayout.WEST);
		add(panelExames, BorderLayout.CENTER);

		// Adicionando Listeners
		adicionarListSelectionListener();
		// Each edit of the localizar field triggers a search.
		adicionarDocumentListener();
		adicionarActionListener();
		adicionarFocusListener();
		adicionarKeyListener();

		// No protocol is selected at this point, so this disables every filter, including the
		// situação item.
		habilitarFiltros(false);
		Funcoes.montaEnter(this);
	}

	/**
	 * Habilita os filtros de acordo com a diretiva.
	 *
	 * @param habilita
	 *            <code>true</code> para habilitar os filtros, <code>false</code>
	 *            para desabiltar os filtros
	 */
	private void habilitarFiltros(boolean habilita) {
		// Called from the operator combo listener with true when a protocol is chosen and false
		// when the selection becomes null.
		itemRequisicao.getCheckBox().setEnabled(habilita);
		itemConvenio.getCheckBox().setEnabled(habilita);
		itemExame.getCheckBox().setEnabled(habilita);
		itemFilial.getCheckBox().setEnabled(habilita);
		itemPaciente.getCheckBox().setEnabled(habilita);
		itemExibirExportado.setEnabled(habilita);
		textDataIni.setEnabled(habilita);
		textDataFin.setEnabled(habilita);
		buttonDataIni.setEnabled(habilita);
		buttonDataFin.setEnabled(habilita);
		// The rejected-only box is checked in both cases. setSelected does not fire an
		// ActionEvent, so the listener that clears and disables the situação filter does not run
		// here.
		checkApresentarSomenteRejeitados.setSelected(true);
		checkApresentarSomenteRejeitados.setEnabled(habilita);

		// The situação item is only switched when no protocol is selected; with a protocol it
		// keeps whatever state the rejected-only listener last gave it.
		if (getProtocoloSelecionado() == null) {
			itemSituacao.setEnabled(habilita);
		}
		buttonConsultar.setEnabled(habilita);
	}

	/**
	 * Adiciona botões ao painel
	 *
	 */
	private void adicionarBotoes() {
		// The action buttons start disabled; consultarLogs enables them once a query returns at
		// least one requisição row.
		buttonOpcoes.setEnabled(false);
		buttonCorrigir.setEnabled(false);
		buttonReenviar.setEnabled(false);
		menuOpcoes.add(buttonMarcarExportado);
		menuOpcoes.add(buttonDesmarcarExportado);

		// painel com botoes da direita
		JPanel panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoesDireita.add(buttonNovo);
		panelBotoesDireita.add(buttonFechar);

		// painel geral com botoes da esquerda
		JPanel panelBotoes = new JPanel(new BorderLayout());
		panelBotoesEsquerda.add(buttonOpcoes);
		panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);
		panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);
		add(panelBotoes, BorderLayout.SOUTH);
	}

	/**
	 * Constroi components de filtro
	 *
	 */
	@SuppressWarnings("unchecked")
	private void construirFiltros() {
		// Data Inicial
		textDataIni.setPreferredSize(new Dimension(100, 20));
		// Minimum equal to preferred keeps GridBagLayout from collapsing the date field when the
		// window is narrow.
		textDataIni.setMinimumSize(new Dimension(100, 20));
		buttonDataIni.setFocusable(false);
		buttonDataIni.setPreferredSize(new Dimension(20, 20));
		buttonDataIni.setMinimumSize(new Dimension(20, 20));

		// Data Final
		textDataFin.setPreferredSize(new Dimension(100, 20));
		textDataFin.setMinimumSize(new Dimension(100, 20));
		buttonDataFin.setFocusable(false);
		buttonDataFin.setPreferredSize(new Dimension(20, 20));
		buttonDataFin.setMinimumSize(new Dimension(20, 20));

		// Shared size for all six CheckItemFiltro components, so they line up in the filter grid.
		Dimension dim = new Dimension(175, 20);

		// Filtro Requisicao
		CheckItemFiltro filtro = FiltroFactory.filtroItens("Requisição", "fil_codigo = " + Variaveis.filialPadrao,
				"requisicao", new String[] { "req_codigo", "pac_codigo", "req_guia", "req_data" },
				new String[] { "Requisição", "Código Paciente", "Guia", "Data" }, new int[] { 70, 70, 70, 0 },
				4, new int[] { 0, 1, 2, 3 }, 4, false, true, false);
		// The factory-built requisição filter lists four columns of the requisicao table,
		// restricted by the fil_codigo condition to the default filial.
		itemRequisicao = filtro;
		itemRequisicao.setColunaHint(1);
		itemRequisicao.setPreferredSize(dim);
		itemRequisicao.setMinimumSize(dim);

		// Filtro Convenios
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios",
				"fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" },
				new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dim);
		itemConvenio.setMinimumSize(dim);

		// Filtro Exames
		itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames",
				"fil_codigo = " + Variaveis.filialPadrao);
		itemExame.setDados("exames", new String[] { "exa_codigo", "exa_descricao" },
				new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(dim);
		itemExame.setMinimumSize(dim);

		// Filtro Pacientes
		itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes",
				"fil_codigo = " + Variaveis.filialPadrao);
		itemPaciente.setDados("paciente", new String[] { "pac_codigo", "pac_nome" }, new String[] { "Código", "Nome" },
				new int[] { 70, 0 });
		itemPaciente.setColunaHint(1);
		itemPaciente.setPreferredSize(dim);
		itemPaciente.setMinimumSize(dim);

		// Filtro Filiais
		itemFilial = new CheckItemFiltro("Filiais", "Filtrar", "Filtrando filiais", "");
		// Unlike the other lookups, the filiais item gets an empty condition instead of the
		// default filial, so it is not limited to one fil_codigo.
		itemFilial.setDados("filiais_postocoleta", new String[] { "fil_codigo", "fil_descricao" },
				new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		itemFilial.setColunaHint(1);
		itemFilial.setPreferredSize(dim);
		itemFilial.setMinimumSize(dim);

		// Filtro Situacao Log
		itemSituacao = new CheckItemFiltro("Situação Log", "Filtrar", "Filtrando situações", null);
		// Fixed situação codes for the log. The same letters are tested elsewhere: "C" in the
		// Reenviar rule, "R" and "N" in the Corrigir rules, and "E" and "T" in the renderer. The
		// empty code is the first entry.
		ArrayList<Object[]> lista = new ArrayList<>();
		lista.add(new Object[] { "", "Não Enviado" });
		lista.add(new Object[] { "C", "Corrigido" });
		lista.add(new Object[] { "R", "Rejeitado" });
		lista.add(new Object[] { "E", "Enviado" });
		lista.add(new Object[] { "N", "Não Configurado" });
		lista.add(new Object[] { "T", "Exportado Manual" });
		// No table name is given; the rows for this item come from the fixed list set on the next
		// line.
		itemSituacao.setDados(null, new String[] { "", "" }, new String[] { "Código", "Descrição" },
				new int[] { 70, 0 });
		itemSituacao.setConsultaFixa(lista);
		itemSituacao.setColunaHint(1);
		itemSituacao.setPreferredSize(dim);
		itemSituacao.setMinimumSize(dim);
	}

	/**
	 * Adiciona os ListSelectionListener as tabelas
	 *
	 */
	private void adicionarListSelectionListener() {
		// Tabela de requisicoes
		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Ignores events that leave no selection, for example when the model is cleared;
				// otherwise the exams table is rebuilt for the selected filial and requisição.
				if (tableRequisicoes.getSelectedRow() > -1) {
					String codigoFilial = (String) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),
							COLUNA_FILIAL);
					String codigoRequisicao = (String) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),
							COLUNA_REQUISICAO);
					carregarRegistrosNoModeloExames(codigoFilial, codigoRequisicao);
				}
			}
		});

		// Tabela de exames
		tableExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// The information panel runs before the XML panel. The later controlaBotaoCorrigir
				// can therefore turn off a Reenviar button that atualizarPainelInformacoes has
				// just enabled; the SINOS case depends on this.
				atualizarPainelInformacoes();
				atualizarPainelXml();
			}
		});
	}

	/**
	 * Adiciona o DocumentListener aos componentes de filtro
	 *
	 */
	private void adicionarDocumentListener() {
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			@Override
			public void run() {
				// Runs on every change to the document, including deletions, so the selection
				// follows each keystroke.
				localizar(textLocalizar.getText());
			}
		});
	}

	/**
	 * Adiciona o ActionListener aos componentes de filtro
	 *
	 */
	private void adicionarActionListener() {

		comboOperadora.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null selection, as set by acaoNovo, disables the filters again.
				ProtocoloIntegracaoOperadora protocolo = (ProtocoloIntegracaoOperadora) comboOperadora
						.getSelectedItem();
				if (protocolo != null) {
					habilitarFiltros(true);
				} else {
					habilitarFiltros(false);
				}
			}
		});

		checkApresentarSomenteRejeitados.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// When checked, the situação filter is emptied, unselected and locked; unchecking
				// only unlocks it and leaves it empty.
				if (checkApresentarSomenteRejeitados.isSelected()) {
					itemSituacao.clear();
					itemSituacao.setSelected(false);
					itemSituacao.setEnabled(false);
				} else {
					itemSituacao.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Adiciona o FocusListener aos componentes de filtro
	 *
	 */
	private void adicionarFocusListener() {
		textLocalizar.addFocusListener(new FocusAdapter() {

			/**
			 * @see java.awt.event.FocusAdapter#focusGained(java.awt.event.FocusEvent)
			 */
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting everything on focus means the next typed value replaces the old search
				// instead of being appended.
				textLocalizar.selectAll();
			}
		});
	}

	/**
	 * Adiciona o KeyListener aos componentes de filtro
	 *
	 */
	private void adicionarKeyListener() {
		textLocalizar.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The arrow keys move focus into the requisições table only when it has rows, so
				// arrow keys on an empty result stay in the field.
				if ((e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
						&& tableRequisicoes.getRowCount() > 0) {
					tableRequisicoes.grabFocus();
				}
			}
		});

		// Atalho para o F2 da Data Inicial
		textDataIni.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The calendar buttons are not focusable, so F2 is the keyboard route to the date
				// picker.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataIni.doClick();
				}
			}
		});

		// Atalho para o F2 da Data final
		textDataFin.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataFin.doClick();
				}
			}
		});

		// Atalho para o F11 na pesquisa de localizar
		textLocalizar.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (getProtocoloSelecionado() != null) {
					if (e.getKeyCode() == KeyEvent.VK_F11) {
						try {
							service.teste(getProtocoloSelecionado());
						} catch (IntegracaoException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Adiciona renderers no modelo GridTable.
	 *
	 */
	private void adicionarRenderer() {
		// A single renderer serves every Object-typed cell of the exams table and colours only the
		// Log column, based on the hidden Registro of that row.
		rendererExames = new DefaultTableCellRenderer() {
			@Override
			public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
					boolean focused, int row, int column) {

				// Foreground, background and border are set again on every call because the same
				// component is reused for every cell; without this, a red or green colour would
				// carry over into other cells.
				Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
				setValue(value);

				if (selected) {
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				} else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				}

				// Mirrors the look-and-feel focus borders and, for editable unselected cells, the
				// focus colours, so focused cells still look standard.
				if (focused) {
					Border border = null;
					if (selected) {
						border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
					} else {
						border = UIManager.getBorder("Table.focusCellHighlightBorder");
					}
					((JComponent) c).setBorder(border);

					if (!selected && table.isCellEditable(row, column)) {
						Color col;
						col = UIManager.getColor("Table.focusCellForeground");
						if (col != null) {
							c.setForeground(col);
						}
						col = UIManager.getColor("Table.focusCellBackground");
						if (col != null) {
							c.setBackground(col);
						}
					}
				} else {
					((JComponent) c).setBorder(noFocusBorder);
				}

				// The Registro is taken from the row's hidden column rather than from the cell
				// value, so both rules can see fields that are not displayed.
				ModeloGridTable modeloExames = (ModeloGridTable) table.getModel();
				Registro reg = (Registro) modeloExames.getValueAt(row, COLUNA_LOG_OBJETO_EXAME);
				if (value != null) {
					// Green when the record counts as exported. For SINOS and VTRP this is decided
					// by situacaoLog; for other protocols by the boolean exportado field. Example:
					// SINOS with situacaoLog "T" gives green, while situacaoLog "R" falls to the
					// red branch.
					if (column == 0 && ((reg.getBoolean("exportado")
							&& !getProtocoloSelecionado().equals(ProtocoloIntegracaoOperadora.SINOS)
							&& !getProtocoloSelecionado().equals(ProtocoloIntegracaoOperadora.VTRP))
							|| (validarSituacaoLogExportado(reg) && (getProtocoloSelecionado()
									.equals(ProtocoloIntegracaoOperadora.SINOS)
									|| getProtocoloSelecionado().equals(ProtocoloIntegracaoOperadora.VTRP))))) {
						c.setForeground(new Color(0, 180, 110));
					} else if (column == 0 && ((!reg.getBoolean("exportado")
							&& !getProtocoloSelecionado().equals(ProtocoloIntegracaoOperadora.SINOS)
							&& !getProtocoloSelecionado().equals(ProtocoloIntegracaoOperadora.VTRP))
							|| (!validarSituacaoLogExportado(reg) && (getProtocoloSelecionado()
									.equals(ProtocoloIntegracaoOperadora.SINOS)
									|| getProtocoloSelecionado().equals(ProtocoloIntegracaoOperadora.VTRP))))) {
						// Red is the exact opposite of the green test, so every non-null Log cell
						// gets one of the two colours; other columns keep the colours set above.
						c.setForeground(Color.RED);
					}
				}
				return c;
			}

			private boolean validarSituacaoLogExportado(Registro reg) {
				// Only "E" and "T" count as exported for SINOS and VTRP; every other code,
				// including "C" and "R", does not.
				return reg.getString("situacaoLog").equals("E") || reg.getString("situacaoLog").equals("T");
			}
		};
	}

	/**
	 * Atualiza o painel de informacoes de acordo com o exame selecionado.
	 *
	 */
	private void atualizarPainelInformacoes() {
		// Reenviar is enabled for the selected exam unless the protocol is SIMUS, or it is VTRP
		// and the log is not in situação "C". Example: VTRP with "R" gives disabled, VTRP with "C"
		// gives enabled.
		if (tableExames.getSelectedRow() > -1) {
			Registro reg = getExameSelecionado();
			atualizarPainelInformacoes(reg, getProtocoloSelecionado());

			buttonReenviar.setEnabled(true);
			if ((getProtocoloSelecionado().equals(ProtocoloIntegracaoOperadora.VTRP)
					&& !reg.getString("situacaoLog").equals("C"))
					|| (getProtocoloSelecionado().equals(ProtocoloIntegracaoOperadora.SIMUS))) {
				buttonReenviar.setEnabled(false);
			}
		}
	}

	/**
	 * Atualiza o painel de XML de acordo com o exame selecionado.
	 *
	 */
	private void atualizarPainelXml() {
		// Return text is set before tratarSugestao because the suggestion is chosen by reading
		// textRetorno back.
		if (tableExames.getSelectedRow() > -1) {
			Registro reg = getExameSelecionado();

			textRetorno.setText(reg.getString("retorno"));
			tratarSugestao(reg);
			controlaBotaoCorrigir(reg);
		}
	}

	/**
	 * Habilita ou desabilita o botão corrigir conforme a situação/retorno do log.
	 *
	 * @param reg
	 *            log de integração
	 */
	private void controlaBotaoCorrigir(Registro reg) {
		// For VTRP and SINOS, the service decides whether the log needs correction. SIMUS and the
		// last protocol tested use local rules. For any other protocol, the Corrigir state is left
		// as it was.
		if (comboOperadora.getSelectedItem().equals(ProtocoloIntegracaoOperadora.VTRP)
				|| comboOperadora.getSelectedItem().equals(ProtocoloIntegracaoOperadora.SINOS)) {
			buttonCorrigir.setEnabled(
					logPrecisaDeCorrecao(reg, (ProtocoloIntegracaoOperadora) comboOperadora.getSelectedItem()));
		}

		// Runs after atualizarPainelInformacoes, so for SINOS Reenviar ends up disabled whatever
		// that method set.
		if (comboOperadora.getSelectedItem().equals(ProtocoloIntegracaoOperadora.SINOS)) {
			buttonReenviar.setEnabled(false);
		}

		if (comboOperadora.getSelectedItem().equals(ProtocoloIntegracaoOperadora.SIMUS)) {
			// SIMUS needs a rejected log with a non-empty return that does not report an existing
			// result; a rejected log with an empty return stays disabled.
			boolean corrigir = reg.getString("situacaoLog").equals("R")
					&& !Funcoes.textoVazio(reg.getString("retorno"))
					&& !reg.getString("retorno").contains("Este exame já possui um resultado cadastrado");
			buttonCorrigir.setEnabled(corrigir);
		}

		if (comboOperadora.getSelectedItem().equals(ProtocoloIntegracaoOperadora.UNIMEDBXMOGIANA)) {
			// This protocol allows correction for rejected ("R") and not-configured ("N") logs.
			boolean corrigir = reg.getString("situacaoLog").equals("R")
					|| reg.getString("situacaoLog").equals("N");
			buttonCorrigir.setEnabled(corrigir);
		}
	}

	/**
	 * Verifica se o log pode ser corrigido.
	 *
	 * @param reg
	 *            log de integração
	 * @return <code>true</code> para habilitar a correção do log,
	 *         <code>false</code> caso contrário
	 */
	private boolean logPrecisaDeCorrecao(Registro reg, ProtocoloIntegracaoOperadora protocoloSelecionado) {
		// The whole decision is made by the service.
		return service.verificaLogPrecisandoCorrecao(reg, protocoloSelecionado);
	}

	/**
	 * Recebe o log do exame selecionado atualmente.
	 *
	 * @return O objeto log do exame selecionado.
	 */
	private Registro getExameSelecionado() {
		// Reads the hidden Registro of the selected view row; callers check getSelectedRow first,
		// because -1 would not be a valid row index.
		ModeloGridTable modelo = (ModeloGridTable) tableExames.getModel();
		return (Registro) modelo.getValueAt(tableExames.getSelectedRow(), COLUNA_LOG_OBJETO_EXAME);
	}

	/**
	 * Atualiza o componente que apresenta a quantidade total de logs para ser
	 * enviados.
	 *
	 */
	private void atualizarLogsParaEnvio() {
		try {
			// The count comes from the service for the protocol only, without the screen filters,
			// and is shown as plain text; on failure the message is shown and the label keeps its
			// previous value.
			textLogsEnviar.setText(String.valueOf(service.consultaLogsHaEnviar(getProtocoloSelecionado())));
		} catch (IntegracaoException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Monta o painel de Requisicoes
	 *
	 */
	private void montaPainelRequisicoes() {
		// Adiciona ordenação da coluna de requisições
		tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);
		// Sorting starts on column 1, the requisição number; ordernarColunasModeloRequisicoes
		// later keeps whichever column the user picked.
		modeloRequisicoes.setColumnSize(MEDIDA_COLUNAS_TABLE_REQUISICOES, tableRequisicoes);
		modeloRequisicoes.ordenarColuna(1);

		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.setPreferredSize(new Dimension(270, 400));

		// Componentes
		labelLocalizar.setMinimumSize(new Dimension(60, 20));
		labelLocalizar.setPreferredSize(new Dimension(60, 20));
		textLocalizar.setMinimumSize(new Dimension(120, 20));
		textLocalizar.setPreferredSize(new Dimension(200, 20));
		labelLogsEnviar.setMinimumSize(new Dimension(120, 20));
		labelLogsEnviar.setPreferredSize(new Dimension(120, 20));
		textLogsEnviar.setMinimumSize(new Dimension(60, 20));
		textLogsEnviar.setPreferredSize(new Dimension(60, 20));

		// Three grid rows: label and search-mode combo, then the search field across four columns,
		// then the pending-log count label and its value.
		JPanel panelLocalizar = new JPanel(new GridBagLayout());
		panelLocalizar.setPreferredSize(new Dimension(60, 100));
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.WEST;

		// Localizar
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0.0;
		cons.gridwidth = 1;
		cons.insets = new Insets(0, 0, 2, 0);
		panelLocalizar.add(labelLocalizar, cons);
		cons.gridx++;
		// Only the combo and the text field get horizontal weight, so extra width goes to them
		// rather than to the labels.
		cons.weightx = 2.0;
		cons.gridwidth = 3;
		panelLocalizar.add(comboLocalizarLogs, cons);

		// TextField
		cons.gridx = 0;
		// The search field spans all four columns of the row below the label and combo.
		cons.gridy++;
		cons.weightx = 3.0;
		cons.gridwidth = 4;
		panelLocalizar.add(textLocalizar, cons);

		// Logs para enviar
		cons.gridx = 0;
		cons.gridy++;
		cons.weightx = 0.0;
		cons.gridwidth = 2;
		panelLocalizar.add(labelLogsEnviar, cons);
		cons.weightx = 1.0;
		// The count value starts two columns to the right, after the two-column label.
		cons.gridx += 2;
		panelLocalizar.add(textLogsEnviar, cons);

		panelPesquisa.add(panelLocalizar, BorderLayout.CENTER);
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		panelRequisicoes.add(panelPesquisa, BorderLayout.SOUTH);
	}

	/**
	 * Lays out four grid rows: operator, then three rows of filters with the Exportação combo, the
	 * rejected-only box and the dates, and the Consultar button anchored to the bottom right. The
	 * gridx/gridy values are set step by step, so adding a control means rechecking the positions
	 * that follow.
	 */
	private void montaPainelFiltros(JPanel panelFiltros) {
		panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtros"));
		panelFiltros.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.BOTH;
		cons.gridwidth = 1;
		cons.gridheight = 1;

		int coluna = 0;
		cons.gridx = coluna;
		cons.gridy = 0;
		cons.insets = new Insets(0, 6, 1, 0);
		panelFiltros.add(ComponenteFactory.novoJLabel("Operadora:", new Dimension(70, 20)), cons);
		cons.gridwidth = 10;
		// The combo shares cell column 0 with the label but spans ten columns; the 117-pixel left
		// inset pushes it to the right of the label instead of over it.
		cons.insets = new Insets(0, 117, 5, 0);

		comboOperadora.setPreferredSize(new Dimension(80, 20));
		comboOperadora.setMaximumSize(new Dimension(80, 20));
		comboOperadora.setMinimumSize(new Dimension(80, 20));
		// Starts with no protocol selected, which is the state habilitarFiltros(false) expects.
		comboOperadora.setSelectedItem(null);
		panelFiltros.add(comboOperadora, cons);

		coluna = 0;
		cons.fill = GridBagConstraints.NONE;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.gridx = coluna;
		cons.gridy++;

		// requisicao
		cons.insets = new Insets(0, 2, 1, 0);
		panelFiltros.add(itemRequisicao, cons);

		// convenio
		cons.gridx++;
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.insets = new Insets(0, 5, 1, 0);
		panelFiltros.add(itemConvenio, cons);

		cons.gridx++;
		panelFiltros.add(labelExibirExportado, cons);

		cons.gridx++;
		cons.gridwidth = 2;
		// Filled here rather than where the combo is created, so repeated layout calls would add
		// the labels again.
		for (String situacao : ARRAY_SITUACAO) {
			itemExibirExportado.addItem(situacao);
		}
		panelFiltros.add(itemExibirExportado, cons);

		// This advance leaves an empty grid column between the Exportação combo and the
		// rejected-only box.
		cons.gridx++;

		cons.gridx++;
		cons.gridwidth = 2;
		panelFiltros.add(checkApresentarSomenteRejeitados, cons);

		coluna = 0;
		cons.gridwidth = 1;
		cons.gridx = coluna;
		cons.gridy++;

		// paciente
		cons.insets = new Insets(0, 2, 1, 0);
		panelFiltros.add(itemPaciente, cons);
		cons.gridx++;
		cons.insets = new Insets(0, 5, 1, 0);
		panelFiltros.add(itemSituacao, cons);

		cons.gridx++;

		// Data Inicial
		cons.gridwidth = 1;
		panelFiltros.add(labelDataIni, cons);
		cons.gridx++;
		panelFiltros.add(textDataIni, cons);
		cons.insets = new Insets(0, 1, 1, 0);
		cons.gridx++;
		panelFiltros.add(buttonDataIni, cons);

		coluna = 0;
		cons.gridx = coluna;
		cons.gridy++;

		// Filiais
		cons.insets = new Insets(0, 2, 1, 0);
		panelFiltros.add(itemFilial, cons);
		cons.gridx++;

		// Exames
		cons.insets = new Insets(0, 5, 1, 0);
		panelFiltros.add(itemExame, cons);

		cons.gridx++;

		// Data Final
		panelFiltros.add(labelDataFin, cons);
		cons.gridx++;
		panelFiltros.add(textDataFin, cons);
		cons.gridx++;
		cons.insets = new Insets(0, 1, 1, 0);
		panelFiltros.add(buttonDataFin, cons);

		// Placed by absolute position in row 2, after the rows above have been laid out, with
		// weight so it moves to the right edge.
		cons.gridx = 5;
		cons.weightx = 1.0;
		cons.gridy = 2;

		cons.anchor = GridBagConstraints.LAST_LINE_END;
		cons.gridwidth = 2;
		panelFiltros.add(buttonConsultar, cons);
	}

	/**
	 * Monta o painel de Exames
	 *
	 */
	private void montaPainelExames() {
		// Adding the model as a header mouse listener lets header clicks sort the exams model.
		modeloExames.setColumnSize(MEDIDA_COLUNAS_TABLE_EXAMES, tableExames);
		JPanel panelInformacoesPai = new JPanel(new BorderLayout(0, 0));
		panelInformacoesPai.setBorder(new TitledBorder("Exames"));
		tableExames.getTableHeader().addMouseListener(modeloExames);
		// Registering for Object.class applies the colour renderer to every column whose class
		// resolves to Object.
		tableExames.setDefaultRenderer(Object.class, rendererExames);

		scrollExames.setPreferredSize(new Dimension(600, 50));

		JPanel painelAux = new JPanel(new BorderLayout(0, 0));
		painelAux.setBorder(new EmptyBorder(0, 0, 0, 0));
		painelAux.add(scrollExames, BorderLayout.CENTER);

		// painel de informacoes com borda de titulo
		JPanel painelInformacoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelInformacoes.setOpaque(true);
		labelInformacoes.setBackground(ConstantesGerais.COR_FUNDO_CREME);
		painelInformacoes.add(labelInformacoes, 0);
		painelInformacoes.setPreferredSize(new Dimension(600, 100));
		painelInformacoes.setBackground(ConstantesGerais.COR_FUNDO_CREME);

		TitledBorder titulo = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Informações");
		titulo.setTitlePosition(TitledBorder.ABOVE_TOP);
		painelInformacoes.setBorder(titulo);
		painelAux.add(painelInformacoes, BorderLayout.PAGE_END);
		panelInformacoesPai.add(painelAux, BorderLayout.CENTER);

		// Botoes das informacoes.
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonCorrigir);
		panelBotoes.add(buttonReenviar);
		panelInformacoesPai.add(panelBotoes, BorderLayout.PAGE_END);

		// Painel com o XML do retorno
		JTabbedPane panelXml = new JTabbedPane();
		panelXml.setPreferredSize(new Dimension(600, 140));
		JPanel panelXmlEnvio = new JPanel(new BorderLayout());
		JPanel panelXmlRetorno = new JPanel(new BorderLayout());
		JPanel panelXmlMensagem = new JPanel(new BorderLayout());
		panelXmlEnvio.add(new JScrollPane(textXmlEnvio));
		panelXmlRetorno.add(new JScrollPane(textXmlRetorno));

		// The Retorno tab holds the return text with the suggestion panel below it; the two XML
		// tabs only hold read-only areas.
		panelXmlMensagem.add(new JScrollPane(textRetorno), BorderLayout.CENTER);
		textRetorno.setEditable(false);
		textXmlEnvio.setEditable(false);
		textXmlRetorno.setEditable(false);

		panelXml.add(panelXmlMensagem, "Retorno");
		panelXml.add(panelXmlEnvio, "XML Retorno Solicitação");
		panelXml.add(panelXmlRetorno, "XML Retorno Resultado");

		// Painel sugestao
		JPanel panelSugestao = new JPanel(new BorderLayout());
		textSugestao.setEditable(false);
		textSugestao.setWrapStyleWord(true);
		textSugestao.setLineWrap(true);
		panelSugestao.add(labelSugestao, BorderLayout.WEST);
		panelSugestao.add(textSugestao, BorderLayout.CENTER);
		panelSugestao.setBorder(new LineBorder(new Color(218, 165, 32)));
		panelXmlMensagem.add(panelSugestao, BorderLayout.SOUTH);

		panelExames.add(panelInformacoesPai, BorderLayout.CENTER);
		panelExames.add(panelXml, BorderLayout.PAGE_END);
	}

	/**
	 * Efetua acoes referente aos eventos dos botoes.
	 * 
	 * @param e
	 *            ActionEvent (Evento)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches by comparing the event source with each button or menu item field; sources
		// not listed here are ignored.
		Object o = e.getSource();

		if (o == buttonConsultar) {
			consultarLogs();
		} else if (o == buttonCorrigir) {
			corrigir();
		} else if (o == buttonReenviar) {
			reenviar();
		} else if (o == buttonFechar) {
			// Hides the panel and then empties its parent container, so the screen is detached
			// from wherever it was placed.
			setVisible(false);
			if (getParent() != null) {
				getParent().removeAll();
			}
		} else if (o == buttonNovo) {
			acaoNovo();
		} else if (o == buttonOpcoes) {
			// Opens the menu just below the Opções button, in panelBotoesEsquerda coordinates.
			menuOpcoes.show(panelBotoesEsquerda, buttonOpcoes.getX(), buttonOpcoes.getY() + buttonOpcoes.getHeight());
		} else if (o == buttonDataIni) {
			// The picker receives the text field to fill and the button's parent panel.
			Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), false);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), false);
		} else if (o == buttonMarcarExportado) {
			// After the service updates the log, the query is run again so both tables reflect the
			// change; the selection goes back to the first requisição.
			service.alterarLogExportado(getExameSelecionado(), true);
			consultarLogs();
		} else if (o == buttonDesmarcarExportado) {
			service.alterarLogExportado(getExameSelecionado(), false);
			consultarLogs();
		}
	}

	/**
	 * Tenta corrigir o log selecionado.
	 *
	 */
	private void corrigir() {
		// The service returns a Registro; only one that contains a filial field is treated as a
		// corrected log. Anything else leaves the table and buttons unchanged.
		Registro log = getExameSelecionado();

		Registro corrigido = service.corrigirLog(log, getProtocoloSelecionado());
		if (corrigido.possuiCampo("filial")) {

			// Atualiza campos do log
			log.setValor("cartaosus", corrigido.getString("cartaosus"));
			log.setValor("guia", corrigido.getString("guia"));
			log.setValor("dataGuia", corrigido.getString("dataGuia"));
			log.setValor("matricula", corrigido.getString("matricula"));

			// Adiciona o exame corrigido na tabela
			if (!checkApresentarSomenteRejeitados.isSelected()) {
				// In this mode the corrected record is appended as a new exam row, next to the
				// original, with the same display formatting as carregarRegistrosNoModeloExames.
				String dataConf = "";
				if (!Funcoes.textoVazio(corrigido.getString("conferencia"))) {
					dataConf = service.getFormatData(corrigido.getString("conferencia"), true, DATA_HORA_MINUTO);
				}

				atualizarPainelInformacoes(log, getProtocoloSelecionado());
				String situacaoExame = Tipos.tipoSituacaoExame(corrigido.getString("situacao"));
				// The corrected Registro is stored in the hidden column, so selecting this row
				// works on the new record instead of the old one.
				modeloExames.addLine(new Object[] { corrigido.getString("log"), corrigido.getString("exame"),
						corrigido.getString("descricaoMaterial"), corrigido.getString("descricaoExame"), dataConf,
						corrigido.getString("usrconferencia"), situacaoExame, corrigido });

				// Atualiza item selecionado na tabela
				tableExames.getSelectionModel().setSelectionInterval(tableExames.getRowCount() - 1,
						tableExames.getRowCount() - 1);
			}
			// Runs after the new row's selection has triggered controlaBotaoCorrigir, so the
			// button ends up disabled even if that check enabled it.
			buttonCorrigir.setEnabled(false);
		}
	}

	/**
	 * Tenta reenviar o log selecionado
	 *
	 */
	private void reenviar() {
		// The service builds the LogIntegracaoOperadora from the selected record and sends it
		// again for the current protocol.
		Registro log = getExameSelecionado();
		LogIntegracaoOperadora logIntegracao = service.getLogIntegracaoOperadora(log);
		try {
			service.reenviarLog(logIntegracao, getProtocoloSelecionado());

			buttonReenviar.setEnabled(false);
			// After a successful send the local situação is cleared, and the information panel is
			// rebuilt from the updated record; on failure nothing in the record changes.
			log.setValor("situacaoLog", null);
			atualizarPainelInformacoes(log, getProtocoloSelecionado());
		} catch (IntegracaoException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Atualiza o painel de informacoes de acordo com o registro de um exame.
	 *
	 * @param log
	 *            registro de um log
	 */
	private void atualizarPainelInformacoes(Registro log, ProtocoloIntegracaoOperadora protocoloSelecionado) {
		// The panel's current width is passed so the service can size the text it builds.
		String informacoesCorrigidas = service.construirDadosPainelInformacoes(log, panelExames.getWidth(),
				protocoloSelecionado);
		labelInformacoes.setText(informacoesCorrigidas);
	}

	/**
	 * Executa os eventos referente ao botao Novo
	 * 
	 */
	private void acaoNovo() {
		// Clears results and filters and resets the operator. Because JComboBox fires an action
		// event from setSelectedItem, the combo listener then runs habilitarFiltros(false).
		limparLocalizar();
		limparFiltros();
		comboOperadora.setSelectedItem(null);

		buttonOpcoes.setEnabled(false);
		buttonCorrigir.setEnabled(false);
		buttonReenviar.setEnabled(false);
		buttonOpcoes.setEnabled(false);

		textRetorno.setText("");
		textSugestao.setText("");
		textXmlRetorno.setText("");
		textXmlEnvio.setText("");
	}

	/**
	 * Faz a consulta de Logs e preenche as tabelas.
	 *
	 */
	private void consultarLogs() {
		// Every query starts from empty tables and an empty `logs` list, so results never mix with
		// those of an earlier query.
		try {
			modeloRequisicoes.clear();
			logs.clear();
			// Also clears the search field and the pending-log label; atualizarLogsParaEnvio fills
			// the label again below.
			limparLocalizar();

			// Busca os registros do banco
			logs.addAll(buscarLogs());
			// Builds the requisição rows from `logs`, then restores the sort order the user had
			// chosen.
			carregarRegistrosNoModeloRequisicoes();
			ordernarColunasModeloRequisicoes();
			atualizarLogsParaEnvio();

			// The action buttons are enabled only when at least one requisição row exists.
			if (modeloRequisicoes.getRowCount() > 0) {
				buttonCorrigir.setEnabled(true);
				buttonReenviar.setEnabled(true);
				buttonOpcoes.setEnabled(true);
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		} finally {
			// Selecting the first requisição fires the selection listener, which loads its exams
			// and selects the first one; with no rows, Opções is switched off.
			if (tableRequisicoes.getRowCount() > 0) {
				tableRequisicoes.getSelectionModel().setSelectionInterval(0, 0);
			} else {
				buttonOpcoes.setEnabled(false);
			}
		}
	}

	/**
	 * Busca os logs de acordo com os filtros selecionados.
	 * 
	 * @return Registros de logs
	 */
	private List<Registro> buscarLogs() {
		// Dates are passed as typed text and the filter components as they are; parsing and SQL
		// building happen in those classes and in the service.
		IntervaloData intervalo = new IntervaloData(textDataIni.getText(), textDataFin.getText());
		Filtros itens = new Filtros(itemRequisicao, itemPaciente, itemFilial, itemConvenio, itemSituacao, itemExame,
				itemExibirExportado);

		try {
			return service.buscarRegistrosLog(intervalo, itens, getProtocoloSelecionado(),
					checkApresentarSomenteRejeitados.isSelected());
		} catch (IntegracaoException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		// Reached only after a service error has been shown; the empty list lets consultarLogs
		// continue with empty tables instead of failing.
		return new ArrayList<>();
	}

	/**
	 * Carrega os registros da lista no modelo da tabela de requisicoes.
	 *
	 */
	private void carregarRegistrosNoModeloRequisicoes() {
		// The map acts as a set of filial/requisição keys; its stored values are never read.
		// Example: logs for 1/500, 1/500 and 2/500 give two rows.
		modeloRequisicoes.clear();
		Map<String, String> requisicaoFilial = new HashMap<>();
		for (Registro registro : logs) {
			// A log is skipped only when its filial and requisição pair is already a key, so the
			// same number in two filiais gives separate rows.
			if (requisicaoFilial.containsKey(registro.getString("filial") + "/" + registro.getString("Requisição"))) {
				continue;
			}

			// The date comes from the first log seen for each pair; later logs of the same
			// requisição do not change the row.
			String dataHoraRequisicao = service.getFormatData(registro.getString("dataRequisicao"), true,
					DATA_HORA_MINUTO);
			// The fourth value is the Registro kept at COLUNA_LOG_OBJETO, beyond the three visible
			// columns.
			modeloRequisicoes.addLine(new Object[] { registro.getString("filial"), registro.getString("Requisição"),
					dataHoraRequisicao, registro });
			requisicaoFilial.put(registro.getString("filial") + "/" + registro.getString("Requisição"),
					registro.getString("filial"));
		}
	}

	/**
	 * Carrega os registros no modelo da tabela de exames, cujos atributo filial e
	 * requisicao são iguais aos dados passados.
	 *
	 * @param codigoFilial
	 *            filial
	 * @param codigoRequisicao
	 *            requisicao
	 */
	private void carregarRegistrosNoModeloExames(String codigoFilial, String codigoRequisicao) {
		// A "Salvar" label on Corrigir is reset whenever another requisição is loaded.
		if (buttonCorrigir.getText().equalsIgnoreCase("Salvar")) {
			buttonCorrigir.setText("Corrigir");
		}

		modeloExames.clear();
		for (Registro reg : logs) {
			// Obtem apenas os exames da requisicao selecionada
			if (reg.getString("filial").equals(codigoFilial)
					&& reg.getString("Requisição").equals(codigoRequisicao)) {
				// Blank confirmation dates and users are shown as empty text; other dates are
				// formatted with DATA_HORA_MINUTO.
				String dataConf = "";
				if (!Funcoes.textoVazio(reg.getString("conferencia"))) {
					dataConf = service.getFormatData(reg.getString("conferencia"), true, DATA_HORA_MINUTO);
				}
				String usuarioConf = "";
				if (!Funcoes.textoVazio(reg.getString("usrconferencia"))) {
					usuarioConf = reg.getString("usrconferencia");
				}
				// The raw situação code is turned into display text by Tipos, while the Registro
				// keeps the code.
				String situacaoExame = Tipos.tipoSituacaoExame(reg.getString("situacao"));
				modeloExames.addLine(new Object[] { reg.getString("log"), reg.getString("exame"),
						reg.getString("descricaoMaterial"), reg.getString("descricaoExame"), dataConf, usuarioConf,
						situacaoExame, reg });
			}
		}

		// Selecting the first exam fires the exams selection listener, which refreshes the
		// information, return text, suggestion and buttons.
		if (tableExames.getRowCount() > 0) {
			tableExames.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	/**
	 * Reordena o modelo da tabela de requisicoes pela coluna ja ordenada; caso
	 * nao exista uma, ordena pela coluna de requisicao.
	 */
	private void ordernarColunasModeloRequisicoes() {
		// -1 means the user has not sorted any column, so sorting falls back to the requisição
		// column.
		if (modeloRequisicoes.getColunaOrdenacao() != -1) {
			modeloRequisicoes.ordenarColunaSemTrocarSentido(modeloRequisicoes.getColunaOrdenacao());
		} else {
			modeloRequisicoes.ordenarColunaSemTrocarSentido(1);
		}
	}

	/**
	 * Obtem, dos logs carregados, os logs da mesma filial e requisicao do log
	 * selecionado.
	 * 
	 * @return List logs de integracao.
	 */
	private List<LogIntegracaoOperadora> getLogsNaoEnviadosPorRequisicao() {
		List<LogIntegracaoOperadora> logsNaoEnviados = new ArrayList<>();
		for (Registro reg : logs) {
			// Obtem apenas os exames da requisicao selecionada
			if (reg.getString("filial").equals(logSelecionado.getString("filial"))
					&& reg.getString("Requisição").equals(logSelecionado.getString("Requisição"))) {
				logsNaoEnviados.add(converterRegistroParaLogIntegracaoOperadora(reg));
			}
		}
		return logsNaoEnviados;
	}

	/**
	 * Converte um Registro para um LogIntegracaoOperadora
	 * 
	 * @param reg
	 *            Registro
	 * @return LogIntegracaoOperadora
	 */
	private LogIntegracaoOperadora converterRegistroParaLogIntegracaoOperadora(Registro reg) {
		// Values are read as raw objects and cast to String before being parsed into the numeric
		// constructor arguments.
		String codigoFilial = (String) reg.getValor("filial");
		String codigoLog = (String) reg.getValor("log");
		String codigoRequisicao = (String) reg.getValor("Requisição");
		String codigoPaciente = (String) reg.getValor("codigoPaciente");
		String codigoExame = (String) reg.getValor("exame");
		String codigoMaterial = (String) reg.getValor("codigoMaterial");
		String tipoOperacao = (String) reg.getValor("tipoOperacao");
		String xmlLog = (String) reg.getValor("xmlLog");
		String retorno = (String) reg.getValor("retorno");
		String situacao = (String) reg.getValor("situacao");
		String codigoConvenio = reg.getString("codigoConvenio");

		// Defaults: missing filial becomes Variaveis.filialPadrao, missing material and empty
		// convênio become 0, and a missing requisição stays null. The log code has no default, so
		// a null or non-numeric code makes Long.parseLong throw NumberFormatException.
		return new LogIntegracaoOperadora(
				Integer.parseInt(codigoFilial != null ? codigoFilial : Variaveis.filialPadrao),
				Long.parseLong(codigoLog),
				codigoRequisicao == null ? null : Integer.parseInt(codigoRequisicao),
				codigoPaciente, codigoExame,
				Integer.parseInt(codigoMaterial != null ? codigoMaterial : "0"), tipoOperacao,
				xmlLog, retorno, situacao,
				Integer.parseInt(!Funcoes.textoVazio(codigoConvenio) ? codigoConvenio : "0"));
	}

	/**
	 * Limpa os filtros.
	 *
	 */
	private void limparFiltros() {
		// Only the lookup items and the dates are cleared; the Exportação combo and the
		// rejected-only box keep their current values.
		itemConvenio.clear();
		itemRequisicao.clear();
		itemPaciente.clear();
		itemFilial.clear();
		itemSituacao.clear();
		itemExame.clear();
		textDataIni.setText("");
		textDataFin.setText("");
	}

	/**
	 * Limpa o texto e tabela de requisicao e caixa de resultado do localizar.
	 *
	 */
	private void limparLocalizar() {
		// Empties `logs` together with both tables and the information label, so after this the
		// exam loader and localizarLog find nothing until the next query.
		textLocalizar.clear();
		modeloRequisicoes.clear();
		modeloExames.clear();
		labelInformacoes.setText("");
		logs.clear();
		textLogsEnviar.setText("");
	}

	/**
	 * Localiza o log de acordo com o combo de Logs ou Requisição
	 * 
	 * @param valorDigitado
	 *            valor a ser pesquisado na tabela.
	 */
	private void localizar(String valorDigitado) {
		// "Requisição" maps to column 1 of the requisições table; any other choice maps to column
		// 0, which is the Log column of the exams table.
		int coluna = comboLocalizarLogs.getSelectedItem().toString().equals("Requisição") ? 1 : 0;
		if (coluna == 1) {
			localizarRequisicao(coluna, valorDigitado);
		} else {
			localizarLog(coluna, valorDigitado);
		}
	}

	/**
	 * Local uma requisicao na tabela de acordo com a coluna da requisicao e um
	 * valor digitado.
	 * 
	 * @param coluna
	 *            coluna da requisicao na tabela
	 * @param valorDigitado
	 *            número da requisicao pesquisada
	 */
	private void localizarRequisicao(int coluna, String valorDigitado) {
		// Scans the visible rows in the current sort order and selects the first one whose
		// requisição starts with the typed text, ignoring case. Example: typing "12" stops at the
		// first of "120" or "1234" in table order.
		int rows = tableRequisicoes.getRowCount();

		for (int i = 0; i < rows; i++) {
			Object cell = tableRequisicoes.getValueAt(i, coluna);
			if (cell instanceof String || cell instanceof Integer) {
				String value = cell.toString().toLowerCase();
				// An empty search matches every row through startsWith(""), so clearing the field
				// selects the first requisição.
				if (value.startsWith(valorDigitado.toLowerCase())) {
					tableRequisicoes.setRowSelectionInterval(i, i);
					TableUtil.scrollToCenter(tableRequisicoes, i);
					break;
				}
			}
		}
	}

	/**
	 * Local um log na tabela de acordo com a coluna da requisicao e um valor
	 * digitado.
	 * 
	 * @param coluna
	 *            coluna da requisicao na tabela
	 * @param valorDigitado
	 *            número da requisicao pesquisada
	 */
	private void localizarLog(int coluna, String valorDigitado) {
		// Finds a requisição containing a log whose code equals the typed text, loads its exams,
		// then selects the matching exam row.
		int linhasRequisicoes = tableRequisicoes.getRowCount();

		// An empty search resets both tables to their first rows.
		if (Funcoes.textoVazio(valorDigitado)) {
			if (linhasRequisicoes > 0) {
				tableRequisicoes.setRowSelectionInterval(0, 0);
				TableUtil.scrollToCenter(tableRequisicoes, 0);
			}
			if (tableExames.getRowCount() > 0) {
				tableExames.setRowSelectionInterval(0, 0);
				TableUtil.scrollToCenter(tableExames, 0);
			}
		} else {
			// For each requisição row, the records in `logs` with the same filial and requisição
			// are checked for an exact match on the log code.
			for (int linhaReq = 0; linhaReq < linhasRequisicoes; linhaReq++) {
				String codigoFilial = (String) tableRequisicoes.getValueAt(linhaReq, 0);
				String codigoRequisicao = (String) tableRequisicoes.getValueAt(linhaReq, 1);

				for (Registro reg : logs) {
					if (reg.getString("filial").equals(codigoFilial)
							&& reg.getString("Requisição").equals(codigoRequisicao)
							&& reg.getString("log").equals(valorDigitado)) {

						// Loading the exams of a matched requisição replaces the exams table
						// before it is scanned for the typed prefix.
						carregarRegistrosNoModeloExames(codigoFilial, codigoRequisicao);
						int linhasExames = tableExames.getRowCount();

						for (int linhaExame = 0; linhaExame < linhasExames; linhaExame++) {
							Object cell = tableExames.getValueAt(linhaExame, coluna);
							if (cell instanceof String || cell instanceof Integer) {
								String value = cell.toString().toLowerCase();
								if (value.startsWith(valorDigitado.toLowerCase())) {
									// The requisição row is selected first because its listener
									// reloads the exams and selects row 0; the exam selection that
									// follows then overrides that default.
									tableRequisicoes.setRowSelectionInterval(linhaReq, linhaReq);
									TableUtil.scrollToCenter(tableRequisicoes, linhaReq);
									tableExames.setRowSelectionInterval(linhaExame, linhaExame);
									TableUtil.scrollToCenter(tableExames, linhaExame);
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Turns the exact return text into a hint for the user: each known message has a fixed
	 * suggestion, some of which include the record's exam, guia, requisição or convênio. Any other
	 * text, including an empty return, is copied into the suggestion unchanged.
	 */
	private void tratarSugestao(Registro reg) {

		// A case matches only when the whole text is equal, so a return with extra leading or
		// trailing text falls to the default.
		switch (textRetorno.getText()) {
		case "Usuários enviados para o prestador não tem permissão de publicar resultado de exame":
			textSugestao.setText("Verifique a configuração de usuário do cadastro de convênio.");
			break;
		case "Tipo de Exame enviado é inválido":
			textSugestao.setText("Verifique o código AMB do exame.");
			break;
		case "Número do arquivo/lote já existe para o prestador.":
			textSugestao.setText("Verifique se o código do lote está correto na configuração do convênio "
					+ reg.getString("codigoConvenio") + ".");
			break;
		case "Informações de beneficiário, guia ou senha da guia inválidos.":
			textSugestao.setText("Verifique na requisição " + reg.getString("Requisição")
					+ " se o número de guia e o código de autorização estão corretos para o exame "
					+ reg.getString("exame"));
			break;
		case "Código do procedimento inválido.":
			textSugestao
					.setText("Verifique se o código AMB do exame " + reg.getString("exame") + " está correto.");
			break;
		case "Código de procedimento não pertence a guia do beneficiário.":
			textSugestao.setText("Verifique se o código AMB do exame " + reg.getString("exame")
					+ " pertence a guia " + reg.getString("guia"));
			break;
		case "Procedimento já enviado, para reenvio do resultado é necessário o motivo do reenvio.":
			textSugestao.setText("O resultado do exame " + reg.getString("exame")
					+ " já consta na Unimed. Reenvie o resultado utilizando o botão Enviar.");
			break;
		case "Procedimento ultrapassou a data limite para reenvio.":
			textSugestao.setText("O resultado do exame " + reg.getString("exame")
					+ " ultrapassou o prazo de reenvio do resultado.");
			break;
		case "Campo(s) obrigatórios não enviados: %s":
			textSugestao.setText("Informações obrigatórias não foram enviadas.");
			break;
		case "Prestador Inválido ou sem permissão para publicação de resultado de exame.":
			textSugestao.setText("Verifique o código de prestador no cadastro do convênio.");
			break;
		case "Prestador inválido.":
			textSugestao.setText("Verifique o código de prestador no cadastro do convênio.");
			break;
		case "Prestador que está enviando o resultado não é o prestador executante da guia.":
			textSugestao.setText(
					"O código do prestador informado é diferente do código prestador que realizou os exames.");
			break;
		case "O reenvio de resultados excedeu a data limite.":
			textSugestao.setText("Data limite para reenvio de resultados expirou.");
			break;
		case "Nenhum arquivo PDF foi enviado.":
			textSugestao.setText("O arquivo PDF com os resultados dos exames não foi enviado.");
			break;
		case "Nenhum procedimento foi enviado.":
			textSugestao.setText("Nenhum exame foi enviado.");
			break;
		case "Se 'listaValorRef' estiver preenchida, o campo 'obsValorRefListaItensExame' deve ser vazio.":
			textSugestao.setText("Verifique no cadastro do exame se o campo observação e o campo de resultado estão configurados. Somente um campo pode ser configurado");
			break;
		case "Se 'listaValorRef' estiver preenchida, o campo 'obsVlrRefItemExame' deve ser vazio.":
			textSugestao.setText("Verifique no cadastro do exame se o campo observação e o campo de resultado estão configurados. Somente um campo pode ser configurado");
			break;
		case "O campo 'idRegistroProcedimento' não pode ser menor do que 1.":
			textSugestao.setText("Verifique se o exame possui o resultado.");
			break;
		case "O campo 'motivoReenvio' não pode ser preenchido na primeira vez que o procedimento é enviado.":
			textSugestao.setText("Não é possível utilizar a opção de Reenviar para enviar o resultado do exame pela primeira vez.");
			break;
		case "Amostra/execução anterior do exame não enviada.":
			textSugestao.setText("Amostra/execução anterior do exame não enviada.");
			break;
		case "O procedimento não está autorizado.":
			textSugestao.setText("Procedimento não autorizado. Entre em contato com a Unimed para verificar.");
			break;
		case "Quantidade de execuções excedeu a quantidade autorizada do procedimento.":
			textSugestao.setText("Verifique se a quantidade de exames realizados coincide com a quantidade de exames liberados na guia.");
			break;
		case "Erro ao verificar assinatura digital do arquivo.":
			textSugestao.setText("Não foi possível realizar a assinatura digital do arquivo. Verifique a validade do certificado digital.");
			break;
		case "Este procedimento não deve ser enviado.":
			textSugestao.setText("Este procedimento não deve ser enviado. Entre em contato com a Unimed para verificação.");
			break;
		// Unknown messages are shown as they are, so the suggestion never keeps text from a
		// previously selected log.
		default:
			textSugestao.setText(textRetorno.getText());
			break;
		}
	}

	/**
	 * Null when no operator is chosen; habilitarFiltros and the F11 handler check for that.
	 */
	private ProtocoloIntegracaoOperadora getProtocoloSelecionado() {
		return (ProtocoloIntegracaoOperadora) comboOperadora.getSelectedItem();
	}

	/**
	 * Retorna o acesso a este módulo (necessário para adicionar ao menu).
	 * 
	 * @return long acesso a ser validado
	 */
	public static long getModuloAcesso() {
		// Returns the value parsed once in the static field; the method is static, so it can be
		// called without building the panel.
		return ACESSO;
	}
}
