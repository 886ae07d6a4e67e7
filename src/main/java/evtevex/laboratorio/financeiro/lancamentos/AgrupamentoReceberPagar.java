/*
 * Groups several open receivable or payable titles belonging to one register (patient, insurance
 * or entity) into a single grouping title, and can later undo the grouping. The user picks the
 * title type and the register, then adds originals by typing a code or by ticking rows in the
 * DialogoFiltro search. Every change to the originals list `titulos` runs gerarTituloAgrupador,
 * which builds `beanAgrupador` from the active originals: it sums their values, takes their latest
 * dates and copies their account plans and cost centers. It then redraws the grid and the summary.
 * Removing an original only sets its remover flag, so the list keeps every title touched in the
 * session. salvar validates the result and sends an AgrupamentoBean to AgrupamentoService: insert
 * when the status is 2 and update when it is 3.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.Detalhes;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.bean.financeiro.AgrupamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.financeiro.AgrupamentoService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.JOptionPane;

/**
 * Agrupamento de títulos pagar e receber
 * 
 * This class handles grouping of financial accounts receivable and payable.
 */
public class AgrupamentoReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido  {
	/**
	 * Access codes checked through Acesso.getAcesso. The first one gates opening the
	 * original-title and grouper edit dialogs, and the grouper edit button. The second one decides
	 * whether those dialogs open editable, and it is only consulted while the grouping title is
	 * open ("A").
	 */
	private static final long ACESSO_ACESSAR_RECEBERPAGAR = Long.parseLong("0600410104");
	private static final long ACESSO_ALTERAR_RECEBERPAGAR = Long.parseLong("0600410105");
	
	private JPanel panelTitulosAgrupados = new JPanel(new GridBagLayout()); // The panel that contains the original titles in the grid
	private JPanel panelTituloAgrupador = new JPanel(new GridBagLayout()); // The panel that contains information about the grouping title
	private JPanel panelAddTitulo = new JPanel(new GridBagLayout()); // The panel that contains the code of the title field and add it
	/**
	 * The items are the display strings from Tipos.tipoReceberPagar. The rest of the class reads
	 * the selected text and maps it back with Tipos.getTipoReceberPagar, or compares it with
	 * Tipos.tipoReceberPagar("R"), so these strings and those mappings must stay in step.
	 */
	private JComboBox comboTipo = new JComboBox(new String[] { Tipos.tipoReceberPagar("R"), Tipos.tipoReceberPagar("P") }); // Field type of the title that is grouped
	private TTextField textCodigo = new TTextField(8, TTextField.INTEIRO); // Code field of the title that will be added to the grouping
	private JButton buttonAdicionarTitulo = new JButton(); // Button that allows the inclusion of a title for grouping
	private ModeloGridTable modelTitulos; // Model table that contains the records for grouping
	private JTable tableTitulos; // Table containing the registers for grouping
	private JScrollPane scrollTitulos; // Scrolling the Titles Grid
	private TotalizadorTitulos totalizadorTitulos = new TotalizadorTitulos(1); // Details of the total titles and its gross and net value
	private DetalhesAgrupador detalhesAgrupador = new DetalhesAgrupador(1); // Details of values of the grouping title
	private JButton buttonEditarAgrupador = new JButton("Editar Agrupador"); // Button that allows editing the grouping title
	private JButton buttonRemoverTodos = new JButton("Remover Todos"); // Button that allows you to remove all titles
	private TTextField textCodigoCadastro = new TTextField(8, TTextField.INTEIRO); // Field that contains the code of the selected register
	private JButton buttonBuscaCadastro = new JButton(); // Button that opens the register search
	/**
	 * The order here matches the if-chain in getTipoCadastroSelecionado. There, anything that is
	 * not one of the first five display strings falls through to "O".
	 */
	private JComboBox comboTipoCadastro = new JComboBox(new String[] { Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"), Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"), Tipos.tipoCadastro("O") }); // Tipo do cadastro que está selecionado para buscar os títulos abertos
	private JLabel labelTipo = new JLabel("Tipo:"); 
	private JLabel labelCodigo = new JLabel("Código Título:");
	private JLabel labelCodigoCadastro = new JLabel("Cadastro:");
	private JLabel labelCadastro = new JLabel();
	private JLabel labelTipoCadastro = new JLabel("Tipo Cadastro:");
	private static final int CADASTRO_CONFIGURADO = 1;
	private static final int CADASTRO_NAO_CONFIGURADO = 2;
	/**
	 * Switched to CADASTRO_CONFIGURADO once a register code has been resolved to a real name, or
	 * once a saved grouping is loaded. controlaCampos enables the title code field and its add
	 * button only in that state.
	 */
	private int configCadastro = CADASTRO_NAO_CONFIGURADO; // Indica se o tipo de cadastro está configurado
	private JPanel pnlLegenda = new JPanel(new GridBagLayout()); // Painel que contem a legenda das cores dos títulos
	private ConvenioService convenioService = new ConvenioService();
	private PacienteService pacienteService = new PacienteService();
	private EntidadeService entidadeService = new EntidadeService();
	/**
	 * Removed originals stay in this list with isRemover() true. The grid, the totals, the sums
	 * and the series/date scans skip them, while getBeanPreenchido still sends them to the
	 * service. adicionarTitulo revives such an entry instead of appending a duplicate.
	 */
	private ArrayList<ReceberPagarBean> titulos = new ArrayList(); // Array de títulos originais a serem agrupados - Original titles array to be grouped
	/**
	 * Null until the first original is added or a grouping is loaded. gerarTituloAgrupador
	 * recalculates this same object in place once it exists, so fields it only fills when null
	 * (the four dates and the document type) keep their values across recalculations.
	 */
	private ReceberPagarBean beanAgrupador = null; // Título agrupador - Grouping Title
	/**
	 * Created in pesquisaTitulosAgrupados for the batch add. adicionarTitulo closes it before
	 * showing its own warning about a title that is already the grouper.
	 */
	private SplashMensagem janelaEspera = null; // Utilizada para mostrar ao usuário o progresso do agrupamento - Used to show the user the progress of grouping
	
	/**
	 * Lays out the type and register selectors, the originals grid with its totalizer, the grouper
	 * summary and the colour legend. It wires the listeners and finishes with controlaCampos, so
	 * the enabled state matches the current status and an empty list from the start.
	 */
	public AgrupamentoReceberPagar() {
		service = new AgrupamentoService();
		setLabelDescricao("Agrupamento de títulos a Receber e Pagar");
		setLabelFormulario("Agrupamento de Receber/Pagar");
		setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/agrupamento_receber_pagar.jpg"));
		// The inherited delete button is relabelled because excluir here undoes a grouping through
		// AgrupamentoService.delete instead of deleting a single title.
		botaoExcluir.setText("Desagrupar");
		
		ScreenUtil.setBorda(new Component[] {labelCadastro}, new TitledBorder(""));
		
		painelCentral.setLayout(new GridBagLayout());
		panelTituloAgrupador.setBorder(BorderFactory.createTitledBorder("Título Agrupador (Resumo)"));
		panelTitulosAgrupados.setBorder(BorderFactory.createTitledBorder("Títulos Originais"));
		
		// d is reassigned inside each setPreferredSize call and reused by the setMinimumSize calls
		// after it. Here the 80x20 size goes to the type combo and to both code fields.
		Dimension d = null;
		comboTipo.setPreferredSize(d = new Dimension(80, 20));
		comboTipo.setMinimumSize(d);
		textCodigo.setPreferredSize(d);
		textCodigo.setMinimumSize(d);
		textCodigoCadastro.setPreferredSize(d);
		textCodigoCadastro.setMinimumSize(d);
		
		buttonRemoverTodos.setMnemonic('R');
		buttonRemoverTodos.setMargin(new Insets(0, 0, 0, 0));
		buttonRemoverTodos.setPreferredSize(d = new Dimension(110, 20));
		buttonRemoverTodos.setMinimumSize(d);
		buttonRemoverTodos.setFocusable(false);

		buttonAdicionarTitulo.setPreferredSize(d = new Dimension(20, 20));
		buttonAdicionarTitulo.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonAdicionarTitulo);
		buttonAdicionarTitulo.setFocusable(false);

		buttonBuscaCadastro.setPreferredSize(d = new Dimension(20, 20));
		buttonBuscaCadastro.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaCadastro);
		buttonBuscaCadastro.setFocusable(false);
		
		// labelCadastro receives the 20x20 size last assigned to d. The later layout gives it fill
		// HORIZONTAL and weightx 1.0, so it still stretches across the remaining width of its row.
		labelCadastro.setPreferredSize(d);
		labelCadastro.setMinimumSize(d);
		
		comboTipoCadastro.setPreferredSize(d = new Dimension(120, 20));
		comboTipoCadastro.setMinimumSize(d);
		
		/****************************************************
		 *                     EVENT                        *	
		 ****************************************************/
		
		buttonRemoverTodos.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int resp = Funcoes.mensagem(AgrupamentoReceberPagar.this, 
												"Deseja remover todos os títulos Originais?", 
												Funcoes.MENSAGEM_PERGUNTA);
					if (resp == JOptionPane.YES_OPTION) {
						removerTodosTitulos();
					}
				} 	
			}
		);
		
		// Changing the register type clears the code and the displayed name, so a code resolved
		// under the previous type is not reused for the new one.
		comboTipoCadastro.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					textCodigoCadastro.setText("");
					labelCadastro.setText("");
				}
			}
		);
		
		// F2 in the title code field opens the DialogoFiltro search for open titles of the chosen
		// register, which is the same action as the add button.
		textCodigo.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						pesquisaTitulosAgrupados();
					}
				}
			}
		);
		
		// When the field loses focus with text in it, the code is looked up among the open titles
		// of the selected type and register. A found title is added at once. Otherwise the text is
		// selected and focus returns so it can be corrected; pesquisaTituloCodigo has already
		// shown the warning.
		textCodigo.addFocusListener(
			new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					ReceberPagarBean bean = null;
					
					if (!Funcoes.textoVazio(textCodigo)) {
						bean = pesquisaTituloCodigo(textCodigo.getText());
						
						if (bean != null) {
							adicionarTitulo(bean);
						} else {
							textCodigo.selectAll();
							if (textCodigo.isFocusable()) {
								textCodigo.grabFocus();
							}
						}
					}
				}
			}
		);
		
		buttonAdicionarTitulo.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					pesquisaTitulosAgrupados();
				}
			}
		);
		
		// Resolves the typed register code to a name, then marks the register configured only when
		// both the code and the label are filled and the label is not "Não cadastrado". If focus
		// left straight for the table, it is sent on to the title code field, provided that field
		// is enabled.
		textCodigoCadastro.addFocusListener(
			new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (!Funcoes.textoVazio(textCodigoCadastro)) {
						pesquisaCadastro(getTipoCadastroSelecionado(), textCodigoCadastro.getText());
					}
					
					if (!Funcoes.textoVazio(textCodigoCadastro) && !Funcoes.textoVazio(labelCadastro.getText()) && !labelCadastro.getText().equals("Não cadastrado")) {
						configCadastro = CADASTRO_CONFIGURADO;
					}
					controlaCampos();
					
					if (e.getOppositeComponent() == tableTitulos) {
						if (textCodigo.isEnabled() && textCodigo.isFocusable()) {
							textCodigo.grabFocus();
						}
					}
				}
			}
		);
		
		// F2 opens the register search dialog. The configured check runs on every key press, but
		// the label is only filled by a lookup, so typing a code alone does not configure the
		// register.
		textCodigoCadastro.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						pesquisaCadastro();
					}
					
					if (!Funcoes.textoVazio(textCodigoCadastro) && !Funcoes.textoVazio(labelCadastro.getText()) && !labelCadastro.getText().equals("Não cadastrado")) {
						configCadastro = CADASTRO_CONFIGURADO;
					}
					controlaCampos();
				}
			}
		);
		
		// pesquisaCadastro() clears the code and label before opening its dialog. If the dialog is
		// cancelled the code stays empty, this check fails and configCadastro keeps its previous
		// value.
		buttonBuscaCadastro.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					pesquisaCadastro();
					
					if (!Funcoes.textoVazio(textCodigoCadastro) && !labelCadastro.getText().equals("Não cadastrado")) {
						configCadastro = CADASTRO_CONFIGURADO;
					}
					controlaCampos();
				}
			}
		);
		
		buttonEditarAgrupador.setMnemonic('A');
		buttonEditarAgrupador.setMargin(new Insets(1, 1, 1, 1));
		// controlaCampos already enables this button only while a grouper exists and the access is
		// granted. The access is checked again at click time before the dialog opens.
		buttonEditarAgrupador.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (Acesso.getAcesso(ACESSO_ACESSAR_RECEBERPAGAR)) {
							alteraTituloAgrupador();
						}
					}
				}
		);

		// The last column holds the ReceberPagarBean itself. The view removes that column below,
		// but the model keeps it, so handlers read a row's title with getValueAt(row,
		// findColumn("Objeto")).
		modelTitulos = new ModeloGridTable(new String[] {
			"Tipo Doc.",
			"Núm. Doc.",
			"Parc.",
			"Observação",
			"Vencimento",
			"Vl. Bruto",
			"Vl. Líquido",
			"Objeto" // The title is loaded into this column and it is hidden - O título é carregado nesta coluna e ela é ocultada
		}) {
			// The model also listens to header clicks (registered a few lines down). After the
			// model's own handling, the "Objeto" column is removed from the view if present;
			// getColumn throws IllegalArgumentException when it is absent, and that exception is
			// ignored.
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableTitulos.removeColumn(tableTitulos.getColumn("Objeto"));
				} catch (IllegalArgumentException ex) {
				}
			}			
		};

		// The model is given the table so it can size the columns and act on header clicks through
		// the mouse listener added below.
		tableTitulos = new JTable(modelTitulos);
		modelTitulos.setColumnSize(new int[] {100, 90, 50, 0, 90, 85, 85, 0}, tableTitulos);	
		tableTitulos.getTableHeader().addMouseListener(modelTitulos);
		
		tableTitulos.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						int resposta = Funcoes.mensagem(AgrupamentoReceberPagar.this, "Deseja remover o título selecionado?", Funcoes.MENSAGEM_PERGUNTA);
						
						if (resposta == JOptionPane.YES_OPTION) {
							removerTituloAgrupadoSelecionado();
							if (textCodigo.isFocusable()) {
								textCodigo.grabFocus();
							}
						}
					} else if (e.getKeyCode() == KeyEvent.VK_SPACE && Acesso.getAcesso(ACESSO_ACESSAR_RECEBERPAGAR)) {
						alteraTituloAgrupadoSelecionado();
					}
				}
			}
		);
		
		tableTitulos.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2 && Acesso.getAcesso(ACESSO_ACESSAR_RECEBERPAGAR)) {
						alteraTituloAgrupadoSelecionado();
					}
				}
			}
		);
		
		// Drops the last view column, "Objeto", from the JTable column model only. The beans stay
		// in modelTitulos, where every handler and TituloRenderer read them.
		tableTitulos.removeColumn(tableTitulos.getColumnModel().getColumn(tableTitulos.getColumnCount()-1));
		tableTitulos.setToolTipText("<html>Pressione DELETE para excluir o título.<br>Pressione BARRA DE ESPAÇO para editar o título.</html>");
		
		// The renderer is installed for Object.class so every cell of a row gets the same
		// plan/cost-center status colour.
		TituloRenderer rendererTitulo = new TituloRenderer();
		tableTitulos.setDefaultRenderer(Object.class, rendererTitulo);		
		
		scrollTitulos = new JScrollPane(tableTitulos);
		
		// First grid row of panelAddTitulo: the code label, the code field, the add button, a
		// spacer and the remove-all button, placed left to right by incrementing gridx.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0.0;
		c.weighty = 0.0;
		
		labelCodigo.setLabelFor(textCodigo);
		labelCodigo.setDisplayedMnemonic('d');
		panelAddTitulo.add(labelCodigo, c);
		c.gridx++;
		panelAddTitulo.add(textCodigo, c);
		c.gridx++;
		panelAddTitulo.add(buttonAdicionarTitulo, c);
		c.gridx++;
		panelAddTitulo.add(getPanelEspacamento(10, 20));
		c.gridx++;
		panelAddTitulo.add(buttonRemoverTodos, c);
		
		// New constraints for painelCentral. The first row holds the title type label and combo.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0.0;
		c.weighty = 0.0;
		
		labelTipo.setLabelFor(comboTipo);
		labelTipo.setDisplayedMnemonic('T');
		painelCentral.add(labelTipo, c);
		c.gridx++;
		painelCentral.add(comboTipo, c);
		
		// Linha 2
		c.insets = new Insets(1, 1, 2, 1);
		// Second row: register type, spacer, register code label, code field, search button and
		// the name label, which takes the leftover width.
		c.gridy++;
		c.gridx = 0;
		labelTipoCadastro.setLabelFor(comboTipoCadastro);
		labelTipoCadastro.setDisplayedMnemonic('i');
		painelCentral.add(labelTipoCadastro, c);
		c.gridx++;
		painelCentral.add(comboTipoCadastro, c);
		c.gridx++;
		painelCentral.add(getPanelEspacamento(10, 20), c);
		c.gridx++;
		labelCodigoCadastro.setLabelFor(textCodigoCadastro);
		labelCodigoCadastro.setDisplayedMnemonic('a');
		painelCentral.add(labelCodigoCadastro, c);

		c.gridx++;
		painelCentral.add(textCodigoCadastro, c);
		c.gridx++;
		painelCentral.add(buttonBuscaCadastro, c);
		c.gridx++;
		c.weightx = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(labelCadastro, c);

		// Linha 3
		c.gridy++;
		c.gridx = 0;
		// A gridwidth of 7 spans the seven cells of the second row. weighty 1.0 gives the
		// originals panel all the vertical growth, and the grouper and legend rows below it reset
		// weighty to 0.
		c.gridwidth = 7;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 1, 2, 1);
		painelCentral.add(panelTitulosAgrupados, c);
		
		// Linha 4
		c.gridy++;
		c.weighty = 0.0;
		painelCentral.add(panelTituloAgrupador, c);
		
		// Linha 5
		c.gridy++;
		painelCentral.add(pnlLegenda, c);
		
		// Painel de títulos agrupados - Title of grouped panel
		c = new GridBagConstraints();
		// Inside the originals panel the add row sits alone on top. The scrolled grid below takes
		// all spare space, and the totalizer sits under it.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0.0;
		c.weighty = 0.0;
		
		c.gridwidth = 1;
		panelTitulosAgrupados.add(panelAddTitulo, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelTitulosAgrupados.add(scrollTitulos, c);
		c.gridy++;
		c.gridx = 0;
		c.weighty = 0.0;
		panelTitulosAgrupados.add(totalizadorTitulos, c);
		
		// Painel - Título Agrupador
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weighty = 0.0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelTituloAgrupador.add(detalhesAgrupador, c);
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		panelTituloAgrupador.add(buttonEditarAgrupador, c);

		pnlLegenda = FinanceiroUtil.montaPanelLegenda(pnlLegenda);
		
		controlaCampos();
	}
	
	/**
	 * Altera o título selecionado dentro do agrupador - Change the selected title within the grouper
	 */
	private void alteraTituloAgrupadoSelecionado() {
		// The dialog opens editable when there is no grouper yet, or when the grouper is open
		// ("A") and the change access is granted. A dismissed dialog returns null and leaves the
		// list entry as it was, but the grid and the grouper are recalculated either way.
		int row = tableTitulos.getSelectedRow();
		if (row >= 0) {
			ReceberPagarBean auxBean = (ReceberPagarBean) modelTitulos.getValueAt(
					row, 
					modelTitulos.findColumn("Objeto")
			);
			
			// Pega a posição do objeto na lista de títulos originais
			// Gets the position of the object in the list of original titles
			int indiceArray = titulos.indexOf(auxBean);
			// The insert flag is read before the dialog and put back on the returned bean. This
			// keeps the flag that adicionarTitulo set, whatever bean the dialog hands back.
			boolean isInserir = auxBean.isInserir();
			// The situation is set on the list's own object before the dialog opens, so the change
			// happens even if the dialog is dismissed.
			auxBean.setSituacao("G");
			auxBean = ReceberPagar.novaInstanciaDialog(
					evtevex.laboratorio.Laboratorio.getInstancia(),
					auxBean,
					"Título Original",
					beanAgrupador == null || (beanAgrupador.getSituacao().equalsIgnoreCase("A")
							&& Acesso.getAcesso(ACESSO_ALTERAR_RECEBERPAGAR)),
					3
			);
		
			// The edited bean's plan and cost-center flags are recomputed so TituloRenderer and
			// validaCampos see the state after the edit.
			if (auxBean != null) {
				auxBean.setInserir(isInserir);
				
				// Valida os Plano de Contas e Centro de Custo 
				// Valid Plan Accounts and Cost Center 
				FinanceiroUtil.validarPlanosContasCentrosCusto(auxBean);
				
				// indiceArray came from indexOf, which finds the entry by equals. set keeps the
				// edited title at the same position, so the grid order does not change.
				titulos.set(indiceArray, auxBean);
			}
			
			popularTitulos();
			
			// Calcula o título agrupador
			// Calculates the title of the grouper
			ReceberPagarBean bean = gerarTituloAgrupador();
			if (bean != null) {
				adicionarTituloAgrupador(bean);
			}
		}
	}
	
	/**
	 * Abre uma janela para que o usuário possa editar o título agrupador - Opens a window so that the user can edit the headline of grouper
	 */
	private void alteraTituloAgrupador() {
		// Opens the grouper in the ReceberPagar dialog. It is editable only while the grouper is
		// open and the change access is granted. A dismissed dialog keeps the previous bean. A
		// returned bean with any changed fields is flagged for alteration and replaces
		// beanAgrupador, then its plans and cost centers are revalidated. The summary is redrawn
		// in both cases.
		if (beanAgrupador != null) {
			ReceberPagarBean aux = ReceberPagar.novaInstanciaDialog(
					evtevex.laboratorio.Laboratorio.getInstancia(),
					beanAgrupador,
					"Título Agrupador",
					(beanAgrupador.getSituacao().equalsIgnoreCase("A")) 
							&& Acesso.getAcesso(ACESSO_ALTERAR_RECEBERPAGAR),
					1
			);
			
			if (aux!= null) {
				beanAgrupador = aux;
				
				// Configura se o título foi alterado
				// Configure if the title has changed
				if (aux.getCamposAlterados().size() > 0) {
					// Only a non-empty set of changed fields sets the alter flag. Confirming
					// without edits leaves the bean's alter flag as the dialog returned it.
					aux.setAlterar(true); 
				}
				
				// Valida o Plano de Contas e Centro de Custo
				// Valid Plan Accounts and Cost Center
				FinanceiroUtil.validarPlanosContasCentrosCusto(beanAgrupador);
			}
			popularTituloAgrupador();
		}
	}
	
	/**
	 * Remove todos os títulos agrupados - Remove all titles grouped
	 */
	private void removerTodosTitulos() {
		// Marks every row's bean as removed, reading each bean from the hidden column. The view
		// row count equals the model row count, because only a column is hidden.
		for (int row = 0; row < tableTitulos.getRowCount(); row++) {
			ReceberPagarBean auxBean = (ReceberPagarBean) modelTitulos.getValueAt(
				row, 
				modelTitulos.findColumn("Objeto")
			);
			auxBean.setRemover(true);
		}
		// The grid is rebuilt with nothing active, so the totals show 0 titles and 0.00, before
		// the grouper is cleared.
		popularTitulos();
		
		removerTituloAgrupador();
	}
	
	/**
	 * Remove o título agrupado selecionado - Remove the selected grouped Title
	 */
	private void removerTituloAgrupadoSelecionado() {
		// Soft-removes the selected original. If any active ones remain, the grouper is
		// recalculated from them; for example, removing one of three leaves a grouper built from
		// two. Removing the last one clears the grouper through removerTituloAgrupador.
		int row = tableTitulos.getSelectedRow();
		if (row >= 0) {
			ReceberPagarBean auxBean = (ReceberPagarBean) modelTitulos.getValueAt(
				row, 
				modelTitulos.findColumn("Objeto")
			);
			auxBean.setRemover(true);
			popularTitulos();
			
			if (getQtdeTitulos() > 0) {
				// Calcula o título agrupador
				// Calculates the title of the grouper
				ReceberPagarBean bean = gerarTituloAgrupador();
				if (bean != null) {
					adicionarTituloAgrupador(bean);
				}
			} else {
				removerTituloAgrupador();
			}
		}
	}
	
	/**
	 * Retorna a quantidade de títulos nos originais que não foram removidos
	 * Returns the amount of titles in the original that have not been removed
	 * @return
	 */
	private int getQtdeTitulos() {
		// Counts only the originals not flagged for removal. validaCampos uses it to demand at
		// least two.
		int qtde = 0;
		Iterator<ReceberPagarBean> it = titulos.iterator();
		while (it.hasNext()) {
			if (!it.next().isRemover()) {//Isn't Removed - Não está marcado como removido
				qtde++;
			}
		}
		return qtde;
	}
	
	
	/**
	 * Remove o título agrupador da tela. Por padrão este método deve ser executado quando o usuário remove todos os títulos originais
	 * Remove the title of grouper screen. By default this method must be run when the user removes all the original titles
	 */
	private void removerTituloAgrupador() {
		// Na alteração o título agrupador gravado é mantido, pois o update precisa do seu código
		if (getStatus() == 3)
			gerarTituloAgrupador();
		else
			beanAgrupador = null;
		// In the status-3 branch the return value is not needed. While beanAgrupador is set,
		// gerarTituloAgrupador recalculates that same object in place, so after every original is
		// removed its summed values come out as 0.00 and the summary below shows them.
		popularTituloAgrupador();
		controlaCampos();
	}
	
	/**
	 * Returns an empty label fixed at the given size, used only as a spacer in the GridBag rows.
	 */
	private JLabel getPanelEspacamento(int width, int height) {
		JLabel aux = new JLabel();
		Dimension d = new Dimension(width, height);
		aux.setPreferredSize(d);
		aux.setMinimumSize(d);
		return aux;
	}
	
	@Override
	protected void controlaCampos() {
		// haTitulos is true as soon as one original is active. Editing is possible only in
		// statuses 2 and 3, the insert and update paths of salvar; any other status disables every
		// input.
		boolean haTitulos = false;
		Iterator<ReceberPagarBean> it = titulos.iterator();
		while (it.hasNext()) {
			ReceberPagarBean aux = it.next();
			if (!aux.isRemover()) {
				haTitulos = true;
				break;
			}
		}
		
		// The title type and register selectors lock once an active original or a grouper exists.
		// This keeps every original of one type and one register. For example, in status 2 after
		// the first add, these four are disabled while the title code field stays enabled.
		comboTipo.setEnabled((getStatus() == 2 || getStatus() == 3) && !haTitulos && beanAgrupador == null);
		comboTipoCadastro.setEnabled((getStatus() == 2 || getStatus() == 3) && !haTitulos && beanAgrupador == null);
		textCodigoCadastro.setEnabled((getStatus() == 2 || getStatus() == 3) && !haTitulos && beanAgrupador == null);
		buttonBuscaCadastro.setEnabled((getStatus() == 2 || getStatus() == 3) && !haTitulos && beanAgrupador == null); 
		// Adding titles needs a register resolved to a real name first, because both the code
		// lookup and the filter dialog restrict results by that register.
		textCodigo.setEnabled((getStatus() == 2 || getStatus() == 3) && configCadastro == CADASTRO_CONFIGURADO);
		buttonAdicionarTitulo.setEnabled((getStatus() == 2 || getStatus() == 3) && configCadastro == CADASTRO_CONFIGURADO);
		buttonRemoverTodos.setEnabled((getStatus() == 2 || getStatus() == 3) && haTitulos);
		
		// The grouper edit button also needs a grouper and the access code. The click handler
		// checks the same access again.
		buttonEditarAgrupador.setEnabled(
				(getStatus() == 2 || getStatus() == 3) &&
				beanAgrupador != null &&
				Acesso.getAcesso(ACESSO_ACESSAR_RECEBERPAGAR)
		);
	}
	
	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		// Wraps the grouper and the originals for the service. The set receives every entry,
		// including removed ones, so the service sees their remover and insert flags. Entries that
		// are equal by equals/hashCode collapse into one.
		AgrupamentoBean bean = new AgrupamentoBean();
		Set<ReceberPagarBean> setTitulos = new HashSet<ReceberPagarBean>();
		
		bean.setAgrupador(beanAgrupador);
		for (int i=0; i<titulos.size(); i++) {
			setTitulos.add(titulos.get(i));
		}
		bean.setTitulosOriginais(setTitulos);
		
		return bean;
	}
	
	@Override
	protected String getCopiaFiliais() {
		// No branch copy list: salvar and excluir pass this null straight to AgrupamentoService.
		return null;
	}
	
	@Override
	protected void limparCampos() {
		// Resets both selectors, the register fields and the code field, empties the originals and
		// the grouper, and redraws the grid and the summary as empty. The status is left to the
		// caller; salvar sets it after calling this.
		comboTipo.setSelectedIndex(0);
		comboTipoCadastro.setSelectedIndex(0);
		textCodigoCadastro.setText("");
		labelCadastro.setText("");
		textCodigo.setText("");
		titulos.clear();
		beanAgrupador = null;
		popularTitulos();
		popularTituloAgrupador();
	}
	
	@Override
	protected AbstractThreadBean pesquisar() {
		// Opens the grouping search. Cancelling returns null. Otherwise the chosen rpg_codigo
		// loads the whole grouping from AgrupamentoService for the default branch. A load failure
		// is shown and null is returned, which editar and excluir treat as nothing chosen. The
		// local titulos hides the field of the same name.
		Hashtable titulos = Pesquisas.tituloAgrupador(evtevex.laboratorio.Laboratorio.getInstancia());
		AgrupamentoBean bean = null;
		if (titulos != null) {
			try {
				bean = (AgrupamentoBean) new AgrupamentoService().get(Variaveis.filialPadrao, String.valueOf(titulos.get("rpg_codigo")));
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(
					evtevex.laboratorio.Laboratorio.getInstancia(), 
					"Não foi possível carregar Agrupamento.", 
					e.getStackTrace()
				);
			}
		}
		return bean;
	}
	
	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		// Each check below shows a message and returns before any field changes, so a bad bean
		// leaves the screen as it was.
		AgrupamentoBean beanAgrup = null;
		ReceberPagarBean aux = null;
		Set<ReceberPagarBean> titulosOriginais = null;
		
		if (bean == null) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "AgrupamentoReceberPagar:preencherCampos", null);
			return;
		}
		
		if (!(bean instanceof AgrupamentoBean)) {
			ErrorLogger.mostraMensagem(
				Laboratorio.getInstancia(),
				"Tipo incorreto. AgrupamentoReceberPagar:preencherCampos",
				null
			);
			return;
		}
		
		beanAgrup = ((AgrupamentoBean) bean);
		aux = beanAgrup.getAgrupador();
		titulosOriginais = beanAgrup.getTitulosOriginais();

		if (aux == null) {
			ErrorLogger.mostraMensagem(
				Laboratorio.getInstancia(),
				"Agrupador não configurado. AgrupamentoReceberPagar:preencherCampos",
				null
			);
			return;
		}
		
		if (titulosOriginais == null) {
			ErrorLogger.mostraMensagem(
				Laboratorio.getInstancia(),
				"Títulos originais não configurados. AgrupamentoReceberPagar:preencherCampos",
				null
			);
			return;
		}
		
		// The selectors are set by display string. preencherCampos runs after limparCampos in
		// editar, so the register type listener clears the code and label first, and the lines
		// below then fill them.
		comboTipo.setSelectedItem(Tipos.tipoReceberPagar(aux.getTipo()));
		comboTipoCadastro.setSelectedItem(Tipos.tipoCadastro(aux.getTipoCadastro()));
		
		// The register comes from the grouper: a patient shows the name, an insurance the fantasy
		// name, and any other type the entity's company name. The matching getter must not be null
		// for the stored register type.
		if (aux.getTipoCadastro().equalsIgnoreCase("P")) {
			textCodigoCadastro.setText(String.valueOf(aux.getPaciente().getCodigo()));
			labelCadastro.setText(aux.getPaciente().getNome());
		} else if (aux.getTipoCadastro().equalsIgnoreCase("O")) {
			textCodigoCadastro.setText(String.valueOf(aux.getConvenio().getCodigo()));
			labelCadastro.setText(aux.getConvenio().getFantasia());
		} else {
			textCodigoCadastro.setText(String.valueOf(aux.getEntidade().getCodigo()));
			labelCadastro.setText(aux.getEntidade().getRazaoSocial());
		}
		
		// Appends the loaded originals, revalidating each one's plans and cost centers so the
		// colours reflect the current configuration. Appending means the caller must clear titulos
		// first for a fresh view; editar does so through limparCampos.
		Iterator<ReceberPagarBean> it = titulosOriginais.iterator();
		while (it.hasNext()) {
			ReceberPagarBean beanAux = it.next();
			FinanceiroUtil.validarPlanosContasCentrosCusto(beanAux);
			titulos.add(beanAux);
		}
		
		beanAgrupador = aux;
		FinanceiroUtil.validarPlanosContasCentrosCusto(aux);
		
		// A loaded grouping counts as having a configured register, so the title code field and
		// the add button can be enabled in status 3.
		configCadastro = CADASTRO_CONFIGURADO;
		
		popularTitulos();
		popularTituloAgrupador();
	}
	
	/**
	 * Busca o cadastro pelo tipo e código informados
	 * Looks up the register by the given type and code
	 */
	private void pesquisaCadastro(String tipoCadastro, String codigoCadastro) {
		// Looks up one register by code and writes back its code and display name. Insurances and
		// patients come from their services. Other types go through entidadeService.get, which
		// also receives the type code of the combo. Any exception, including a failed cast or a
		// null result, shows "Cadastro não encontrado." and empties the code, which keeps the
		// register unconfigured.
		if(tipoCadastro == null || codigoCadastro == null || Funcoes.textoVazio(tipoCadastro) || Funcoes.textoVazio(codigoCadastro)) {
			return;
		} 
        
		try {
			if (tipoCadastro.equalsIgnoreCase("O")) {//Convenio - Insurance
				ConvenioVO convenio = (ConvenioVO) convenioService.getVO(Variaveis.filialPadrao, codigoCadastro);
				textCodigoCadastro.setText(Integer.toString(convenio.getCodigo()));
				labelCadastro.setText(convenio.getFantasia());
			} else if (tipoCadastro.equalsIgnoreCase("P")) {//Paciente - Patient
				PacienteVO paciente = (PacienteVO) pacienteService.getVO(Variaveis.filialPadrao, codigoCadastro);
				textCodigoCadastro.setText(Integer.toString(paciente.getCodigo()));
				labelCadastro.setText(paciente.getNome());
			} else {
				EntidadeBean entidade = (EntidadeBean) entidadeService.get(
					Variaveis.filialPadrao, 
					codigoCadastro, 
					Tipos.getTipoCadastro((String) comboTipoCadastro.getSelectedItem())
				);
				
				textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
				labelCadastro.setText(entidade.getFantasia());
			}
		} catch (Exception e) {
			Funcoes.mensagem(this, "Cadastro não encontrado.", Funcoes.MENSAGEM_AVISO);
			textCodigoCadastro.setText("");
			textCodigoCadastro.selectAll();
			if (textCodigoCadastro.isFocusable()) {
				textCodigoCadastro.grabFocus();
			}
		}
	}
	
	/**
	 * Abre uma tela de pesquisa genérica para pesquisar o cadastro de acordo com a combobox seleciona
	 * Opens a generic search screen to search the register according to the combobox select
	 */
	private void pesquisaCadastro() {
		// Opens the search dialog that matches the register type and clears the code and name
		// first, so a cancelled search leaves both empty. Collectors, suppliers, employees and
		// representatives share the entity search with their own window title and screen number;
		// any other type falls into the representative case.
		try {
			textCodigoCadastro.setText("");
			labelCadastro.setText("");
			if (comboTipo.getSelectedIndex() < 0) {
				return;
			}
					
			String tipo = getTipoCadastroSelecionado();
			
			if (tipo.equalsIgnoreCase("O")) {//Convenio - Insurance
				ConvenioVO convenio = (ConvenioVO) convenioService.pesquisaVO(getTopLevelAncestor(), new ConvenioVO(), "Pesquisando Convênios", true);
				if (convenio != null) {
					textCodigoCadastro.setText(Integer.toString(convenio.getCodigo()));
					labelCadastro.setText(convenio.getFantasia());
				}
			} else if (tipo.equalsIgnoreCase("P")) {//Paciente - Patient
				PacienteVO paciente = (PacienteVO) pacienteService.pesquisaVO(getTopLevelAncestor(), new PacienteVO(), "Pesquisando Pacientes", true);
				if (paciente != null) {
					textCodigoCadastro.setText(Integer.toString(paciente.getCodigo()));
					labelCadastro.setText(paciente.getNome());
				}
			} else {
				String titulo = "";
				int tipoTelaModulo = 4;
				
				if (tipo.equalsIgnoreCase("C")) {//Coletador - Collector
					titulo = "Pesquisando Coletadores";
					tipoTelaModulo = 3;
				} else if (tipo.equalsIgnoreCase("F")) {//Fornecedor - Supplier
					titulo = "Pesquisando Fornecedores";
					tipoTelaModulo = 1;
				} else if (tipo.equalsIgnoreCase("U")) {//Funcionário - Employee
					titulo = "Pesquisando Funcionários";
					tipoTelaModulo = 2;
				} else {//Representante - Representative
					titulo = "Pesquisando Representantes";
					tipoTelaModulo = 4;
				}				
				EntidadeVO entidade = (EntidadeVO) entidadeService
					.pesquisaVO(getTopLevelAncestor(), new EntidadeVO(), titulo, tipoTelaModulo, tipo, true);
                
				// The entity search can return a row whose type differs from the chosen one. In
				// that case the label reads "Não cadastrado" and the code stays empty, which the
				// listeners treat as not configured.
				if (entidade != null) {
                    if (!entidade.getTipo().equalsIgnoreCase(tipo)) {
                        labelCadastro.setText("Não cadastrado");
                    } else {
                        textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
                        labelCadastro.setText(entidade.getFantasia());
                    }
                }
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar:1061");
		}
	}
	
	/**
	 * Maps the selected display string back to its one-letter code by comparing against
	 * Tipos.tipoCadastro of each letter. For example, a selection equal to Tipos.tipoCadastro("P")
	 * returns "P". Anything unmatched returns "O".
	 */
	private String getTipoCadastroSelecionado() {
		String tipo = (String) comboTipoCadastro.getSelectedItem();
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("U"))) {//Funcionário - Employee
			return "U";
		} else if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("F"))) {//Fornecedor - Supplier
			return "F";
		} else if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("C"))) {//Coletador - Collector
			return "C";
		} else if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("R"))) {//Representante - Representative
			return "R";
		} else if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("P"))) {//Paciente - Patient
			return "P";
		}
		return "O";//Convênio - Insurance
	}
	
	private ReceberPagarBean pesquisaTituloAgrupador() {
		String tipoReceberPagar = "";
		String tipoCadastro = "";
		String codigoCadastro = "";
		ReceberPagarBean recPag = null;
		
		tipoReceberPagar = Tipos.getTipoReceberPagar((String) comboTipo.getSelectedItem());
		tipoCadastro = getTipoCadastroSelecionado();
		codigoCadastro = textCodigoCadastro.getText();
		Hashtable hash = Pesquisas.titulo(Laboratorio.getInstancia(), tipoReceberPagar, tipoCadastro, codigoCadastro, "A", true);
		if (hash != null) {
			String codigoRecPag = String.valueOf((Integer) hash.get("rpg_codigo"));
			try {
				recPag = (ReceberPagarBean) new ReceberPagarService().get(Variaveis.filialPadrao, codigoRecPag);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(
					evtevex.laboratorio.Laboratorio.getInstancia(), 
					"Não foi possível carregar receber/pagar.", 
					e.getStackTrace()
				);
				return null;
			}
			
			// Verifica se o título do agrupador não está na lista de títulos originais
			// Checks whether the title of the grouper is not in the list of original titles
			for (int i=0; i<titulos.size(); i++) {
				ReceberPagarBean aux = titulos.get(i);
				if (aux.getCodigo().equals(recPag.getCodigo())) {
					Funcoes.mensagem(
							this, 
							"O Receber/Pagar selecionado está na lista de títulos originais.\nSelecione outro título ou gere um novo para agrupar os títulos originais.", 
							Funcoes.MENSAGEM_AVISO
					);
					
					return null;
				}
			}
			
			return recPag;
		} else {
			return null;
		}
	}
	
	/**
	 * Looks a title up by its code, restricted by an extra WHERE fragment. The register code is
	 * parsed to a long first, so a non-numeric or empty register code stops here with the same
	 * "not found" warning and only a number enters the fragment.
	 */
	private ReceberPagarBean pesquisaTituloCodigo(String codigoRecPag) {
		if (codigoRecPag == null || Funcoes.textoVazio(codigoRecPag)) {
			return null;
		}
			
        // Realiza a query no banco
        StringBuilder bufWhere = new StringBuilder();
        String tipoRecPag = Tipos.getTipoReceberPagar((String) comboTipo.getSelectedItem());
        String tipoCadastro = getTipoCadastroSelecionado();
        String codigoCadastro = textCodigoCadastro.getText();
        ReceberPagarBean bean = null;
        long codigoCadastroNumerico;
        
        try {
        	codigoCadastroNumerico = Long.parseLong(codigoCadastro.trim());
        } catch (NumberFormatException e) {
        	Funcoes.mensagem(this, "O título não foi encontrado.", Funcoes.MENSAGEM_AVISO);
        	return null;
        }
        
        // The fragment keeps only open titles of the selected type and register type, plus the
        // register key column that matches that type. For example, patient register 15 adds " and
        // pac_codigo = 15", insurance uses con_codigo, and every other type uses ent_codigo.
        bufWhere.append(" and rpg_situacao = '").append("A").append("' ");
        bufWhere.append(" and rpg_tipo = '").append(tipoRecPag).append("' ");
        bufWhere.append(" and rpg_tipocadastro = '").append(getTipoCadastroSelecionado()).append("' ");
        if (tipoCadastro.equalsIgnoreCase("O")) {
        	bufWhere.append(" and con_codigo = ").append(codigoCadastroNumerico);
        } else if (tipoCadastro.equalsIgnoreCase("P")) {
        	bufWhere.append(" and pac_codigo = ").append(codigoCadastroNumerico);
        } else {
        	bufWhere.append(" and ent_codigo = ").append(codigoCadastroNumerico);
        }
        
        // A DAO exception and a null result both end with the warning. The exception path returns
        // the still-null bean.
        try {
        	ReceberPagarDao rpgDao = new ReceberPagarDao();
        	bean = (ReceberPagarBean) rpgDao.getBean(Variaveis.filialPadrao, codigoRecPag, bufWhere.toString());
        } catch (ThreadDaoException e) {
        	Funcoes.mensagem(this, "O título não foi encontrado.", Funcoes.MENSAGEM_AVISO);
        	return bean;
        }
        
        if (bean == null) {
        	Funcoes.mensagem(this, "O título não foi encontrado.", Funcoes.MENSAGEM_AVISO);
        	return null;
        }
        return bean;
	}
	
	/**
	 * Gera o título agrupador - Generates the grouper title
	 * @return ReceberPagarBean
	 */
	private ReceberPagarBean gerarTituloAgrupador() {
		// Builds or refreshes the grouping title from the active originals. When beanAgrupador
		// exists it is modified in place and returned, so callers and removerTituloAgrupador see
		// the changes even without using the result. A failure loading the register returns null,
		// and callers then keep the grouper unchanged.
		ReceberPagarBean bean = null;
		if (beanAgrupador != null) {
			bean = beanAgrupador;
		} else {
			bean = new ReceberPagarBean();
		}
		String tipoCadastro = "";
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		// These fields are overwritten on every recalculation: insert flag, default branch, logged
		// user, open situation, origin, type from the combo and parcel 1. The document type is
		// only defaulted when none is set, so an edited one survives.
		bean.setInserir(true);
		bean.setFilial(filial);
		bean.setUsuario(usuario);
		bean.setSituacao("A");
		bean.setOrigem("R");
		bean.setTipo(Tipos.getTipoReceberPagar((String) comboTipo.getSelectedItem()));
		if (bean.getTipoDocumento() == null) {
			bean.setTipoDocumento("D");
		}				
		bean.setParcela(1);
		// The observation lists the codes of every entry in titulos, including entries flagged for
		// removal, sorted ascending and comma-separated, followed by the branch. For example,
		// codes 45, 12 and 30 on branch 1 give "Gerado pelo Agrupamento dos Títulos ->
		// Cód:(12,30,45) Fil: 1".
		StringBuilder buf = new StringBuilder();
		buf.append("Gerado pelo Agrupamento dos Títulos -> Cód:(");
		
		// Array de códigos para gerar a observação
		// Array codes to generate the observation
		ArrayList<Integer> codigos = new ArrayList<Integer>();
		
		for (int i=0; i<titulos.size(); i++) {
			ReceberPagarBean auxBean = titulos.get(i);
			codigos.add(auxBean.getCodigo());
		}
		
		// Ordena os códigos
		// Sort codes
		Collections.sort(codigos);
		
		// Cria a observação com os números ordenados
		// Create the observation with the ordered numbers
		for (int i=0; i<codigos.size(); i++) {
			buf.append(codigos.get(i));
			
			if (i<codigos.size()-1) {
				buf.append(",");
			}
		}
		buf.append(") Fil: ");
		buf.append(bean.getFilial().getCodigo());
		
		bean.setObservacao(buf.toString());
		// The register is reloaded from its service using the code field. Insurance and patient go
		// to their VOs, and every other type goes to the entity VO.
		tipoCadastro = getTipoCadastroSelecionado();
		bean.setTipoCadastro(tipoCadastro);
		try {
			if (tipoCadastro.equalsIgnoreCase("O")) {
				ConvenioVO convenio = (ConvenioVO) convenioService.getVO(
					String.valueOf(Variaveis.filialPadrao), 
					textCodigoCadastro.getText()
				);
				bean.setConvenio(convenio);
			} else if (tipoCadastro.equalsIgnoreCase("P")) {
				PacienteVO paciente = (PacienteVO) pacienteService.getVO(String.valueOf(Variaveis.filialPadrao),
						textCodigoCadastro.getText());
				bean.setPaciente(paciente);
			} else {
				EntidadeVO entidade = (EntidadeVO) entidadeService.getVO(
					String.valueOf(Variaveis.filialPadrao),
					textCodigoCadastro.getText()
				);
				bean.setEntidade(entidade);
			}
		} catch (Exception e) {
				Funcoes.mensagem(
					this,
					"Não foi possível carregar dados do cadastro.",
					Funcoes.MENSAGEM_AVISO
				);
				return null;
		}
		
		// Determina se todas as Séries dos títulos originais são iguais para usá-la no título agrupador
		// Determines if all Series of the original titles are equal to use it in the grouping title
		boolean seriesIguais = true;
		SeriesVO serie = null;
		for (int i=0; i<titulos.size(); i++) {
			ReceberPagarBean aux = titulos.get(i);
			if (!aux.isRemover()) {
				if (serie != null) {
					if (serie.getCodigo() != aux.getSerie().getCodigo()) {
						seriesIguais = false;
						break;
					}
				} else {
					serie = aux.getSerie();
				}
			}
		}
		if (seriesIguais && serie != null) {
			bean.setSerie(serie);
		}
		
		// Pega a data mais recente dos títulos originais se a data não foi configurada ainda
		// Take the most recent date of the original titles if the date has not yet been set
		
		Date auxDataDocumento = null; // Document Date
		Date auxDataProcessamento = null; // Processing date
		Date auxDataCompetencia = null; // Competency Date
		Date auxDataVencimento = null; // Deadline date
		
		// Each of the four dates becomes the latest value among the active originals, and only
		// while the grouper's own date is still null. For example, due days 10, 25 and 5 of one
		// month give day 25. After the first recalculation the dates are set, so later additions
		// do not move them, and user edits are kept.
		for (int i=0; i<titulos.size(); i++) {
			ReceberPagarBean aux = titulos.get(i);
			if (!aux.isRemover()) {
				if (bean.getDataDocumento() == null) {
					if (auxDataDocumento == null) {
						auxDataDocumento = aux.getDataDocumento();
					} else if (auxDataDocumento.before(aux.getDataDocumento())) {
						auxDataDocumento = aux.getDataDocumento();
					}
				}
				if (bean.getDataProcessamento() == null) {
					if (auxDataProcessamento == null) {
						auxDataProcessamento = aux.getDataProcessamento();
					} else if (auxDataProcessamento.before(aux.getDataProcessamento())) {
						auxDataProcessamento = aux.getDataProcessamento();
					}
				}
				if (bean.getDataCompetencia() == null) {
					if (auxDataCompetencia == null) {
						auxDataCompetencia = aux.getDataCompetencia();
					} else if (auxDataCompetencia.before(aux.getDataCompetencia())) {
						auxDataCompetencia = aux.getDataCompetencia();
					}
				}
				if (bean.getDataVencimento() == null) {
					if (auxDataVencimento == null) {
						auxDataVencimento = aux.getDataVencimento();
					} else if (auxDataVencimento.before(aux.getDataVencimento())) {
						auxDataVencimento = aux.getDataVencimento();
					}
				}
			}
		}
		
		if (auxDataDocumento != null) {
			bean.setDataDocumento(auxDataDocumento);
		}
		if (auxDataProcessamento != null) {
			bean.setDataProcessamento(auxDataProcessamento);
		}
		if (auxDataCompetencia != null) {
			bean.setDataCompetencia(auxDataCompetencia);
		}
		if (auxDataVencimento != null) {
			bean.setDataVencimento(auxDataVencimento);
		}
		
		// Faz o somatório de todos os títulos originais
		// Makes all the sum of original titles
		BigDecimal auxValorBruto = BigDecimal.ZERO;
		BigDecimal auxValorLiquido = BigDecimal.ZERO;
		BigDecimal auxValorTaxa = BigDecimal.ZERO;
		BigDecimal auxValorJuro = BigDecimal.ZERO;
		BigDecimal auxValorDesconto = BigDecimal.ZERO;
		BigDecimal auxValorAcrescimo = BigDecimal.ZERO;
		BigDecimal auxValorMulta = BigDecimal.ZERO;
		BigDecimal auxIrrf = BigDecimal.ZERO;
		BigDecimal auxIss = BigDecimal.ZERO;
		BigDecimal auxPis = BigDecimal.ZERO;
		BigDecimal auxCsll = BigDecimal.ZERO;
		BigDecimal auxCofins = BigDecimal.ZERO;
		BigDecimal auxInss = BigDecimal.ZERO;
		// Every amount of each active original is added as new BigDecimal(double), with null
		// counted as 0. For example, gross values 100.50 and 49.50 sum to 150.00.
		for (int i=0; i<titulos.size(); i++) {
			ReceberPagarBean aux = titulos.get(i);
			if (!aux.isRemover()) {
				auxValorBruto = auxValorBruto.add(new BigDecimal(aux.getValor() == null? 0 : aux.getValor().doubleValue()));
				auxValorLiquido = auxValorLiquido.add(new BigDecimal(aux.getValorTotal() == null? 0 : aux.getValorTotal().doubleValue()));
				auxValorTaxa = auxValorTaxa.add(new BigDecimal(aux.getTaxa() == null? 0 : aux.getTaxa().doubleValue()));
				auxValorJuro = auxValorJuro.add(new BigDecimal(aux.getValorJuro() == null? 0 : aux.getValorJuro().doubleValue()));
				auxValorDesconto = auxValorDesconto.add(new BigDecimal(aux.getValorDesconto() == null? 0 : aux.getValorDesconto().doubleValue()));
				auxValorAcrescimo = auxValorAcrescimo.add(new BigDecimal(aux.getValorAcrescimo() == null? 0 : aux.getValorAcrescimo().doubleValue()));
				auxValorMulta = auxValorMulta.add(new BigDecimal(aux.getValorMulta() == null? 0 : aux.getValorMulta().doubleValue()));
				auxIrrf = auxIrrf.add(new BigDecimal(aux.getIrrfValor() == null? 0 : aux.getIrrfValor().doubleValue()));
				auxIss = auxIss.add(new BigDecimal(aux.getIssValor() == null? 0 : aux.getIssValor().doubleValue()));
				auxPis = auxPis.add(new BigDecimal(aux.getPisValor() == null? 0 : aux.getPisValor().doubleValue()));
				auxCsll = auxCsll.add(new BigDecimal(aux.getCsllValor() == null? 0 : aux.getCsllValor().doubleValue()));
				auxCofins = auxCofins.add(new BigDecimal(aux.getCofinsValor() == null? 0 : aux.getCofinsValor().doubleValue()));
				auxInss = auxInss.add(new BigDecimal(aux.getInssValor() == null? 0 : aux.getInssValor().doubleValue()));
			}
		}
		// Each sum is rounded HALF_UP to two decimals before it is stored, so the grouper carries
		// cent-exact totals even when the doubles carry binary noise.
		bean.setValor(auxValorBruto.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setValorTotal(auxValorLiquido.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setTaxa(auxValorTaxa.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setValorJuro(auxValorJuro.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setValorDesconto(auxValorDesconto.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setValorAcrescimo(auxValorAcrescimo.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setValorMulta(auxValorMulta.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setIrrfValor(auxIrrf.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setIssValor(auxIss.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setPisValor(auxPis.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setCsllValor(auxCsll.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setCofinsValor(auxCofins.setScale(2, RoundingMode.HALF_UP).doubleValue());
		bean.setInssValor(auxInss.setScale(2, RoundingMode.HALF_UP).doubleValue());
		// The percentages are derived afterwards from the summed values just stored, so this order
		// must stay: amounts first, then the tax percentages, then the other percentages.
		FinanceiroUtil.calculaPercentualImposto(bean);
		
		FinanceiroUtil.calculaPercentuais(bean);
		
		// The panel is built over the grouper bean with zero for its two numeric arguments. It
		// receives the bean's current plan and cost-center lists, which are then cleared and
		// refilled by copying from each active original, so the distribution follows the current
		// originals.
		PanelPlanoContaCentroCusto pnlPlanoCentro = null;
		pnlPlanoCentro = new PanelPlanoContaCentroCusto(
				bean,
				PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR,
				0L,
				0L,
				bean.getFilial().getCodigo().toString()
		);
		
		// Seta os planos de contas e centros de custo do bean
		// Sets the plans of accounts and cost centers of bean
		pnlPlanoCentro.setPlanoContas(bean.getPlanosContas());
		pnlPlanoCentro.setCentrosCusto(bean.getCentrosCusto());
		
		pnlPlanoCentro.removerTodosPlanosContas();
		pnlPlanoCentro.removerTodosCentrosCusto();
		for (int i=0; i<titulos.size(); i++) {
			if (!titulos.get(i).isRemover()) {
				// Copia os planos de contas existentes em cada título original
				// Copies the existing plans accounts in each original title
				FinanceiroUtil.copiaPlanoConta(titulos.get(i), bean, pnlPlanoCentro);
				
				// Copia os centros de custo existentes em cada título original
				// Copies the cost centers in each original title
				FinanceiroUtil.copiaCentroCusto(titulos.get(i), bean, pnlPlanoCentro);
			}
		}
		return bean;
	}
	
	/**
	 * Pesquisa os titulos para agrupá-los
	 */
	private void pesquisaTitulosAgrupados() {
		// Requires a register code, then opens the modal filter dialog for the selected type and
		// register. setVisible blocks until the dialog is disposed. On OK each ticked row is
		// loaded by its "Código" column, checked to be open and added. Each add recalculates the
		// grouper, so large selections repeat that work once per title. Any exception is reported.
		try {
			List<HashMap<String, Object>> titulos = null;
			String tipoRecPag = "";
			String tipoCadastro = "";
			
			// Verifica se há algum cadastro escolhido
			// Checks if there is chosen a register
			if (Funcoes.textoVazio(textCodigoCadastro)) {
				// Without a register code the dialog's query could not restrict by register, so
				// the user is sent back to the code field.
				Funcoes.mensagem(this, "Selecione um cadastro antes de buscar os títulos.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodigoCadastro);
				return;
			}
			
			if (comboTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))) {
				tipoRecPag = "R";				
			} else {
				tipoRecPag = "P";
			}
			
			tipoCadastro = Tipos.getTipoCadastro((String) comboTipoCadastro.getSelectedItem());
			
			DialogoFiltro diag = new DialogoFiltro(
				evtevex.laboratorio.Laboratorio.getInstancia(), 
				tipoRecPag,
				tipoCadastro, 
				textCodigoCadastro.getText()
			);
			diag.setVisible(true);
			
			if (diag.getOk()) {
				titulos = diag.getTitulosAbertosSelecionados();
				
				if (titulos != null) {
					Iterator it = titulos.iterator();
					if (!titulos.isEmpty()) {
						janelaEspera = SplashMensagem.getInstancia(this);
						janelaEspera.mostrar("Adicionando títulos");
						
						int i = 0;						
						int qtde = titulos.size();
						while (it.hasNext()) {						
							HashMap<String, Object> hash = (HashMap<String, Object>) it.next();
							
							i++;
							// The percentage uses integer division before rounding. For example,
							// the third of seven titles gives 300/7 = 42, shown as "42%".
							janelaEspera.setText("Adicionando títulos - " + (int) Funcoes.arredondar((float) ((i*100)/qtde), 2) + "%");	
							// Titles are reloaded by code from the DAO rather than taken from the
							// dialog rows, because the rows only hold display strings.
							ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(
								Variaveis.filialPadrao, 
								String.valueOf(hash.get("Código"))
							);
							
							if (titulo != null) {
								// Valida se o título pode ser agrupado
								// Checks that the title can be grouped
								if (validaTitulo(titulo)) {
								
									adicionarTitulo(titulo);
								}
							}
						}
						
						janelaEspera.apagar();
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(
				this, 
				e.getMessage(), 
				e.getStackTrace(), 
				"AgrupamentoReceberPagar:pesquisar:518"
			);
		}
	}

	/**
	 * Adiciona o título agrupado - Adds the grouped title
	 * @param titulo - The Grouped title - Título Agrupado
	 */
	private void adicionarTitulo(ReceberPagarBean titulo) {
		// Adds one original and recalculates the grouper. If an equal title is already in the
		// list, the first removed copy is revived instead of appending a duplicate; an active copy
		// is left as it is. In both cases the grid and the grouper are rebuilt and nothing else
		// changes.
		if (titulos.contains(titulo)) {
			Iterator<ReceberPagarBean> it = titulos.iterator();
			while (it.hasNext()) {
				ReceberPagarBean aux = it.next();
				if (aux.isRemover() && aux.equals(titulo)) {
					aux.setRemover(false);
					break;
				}
			}
			popularTitulos();
			
			// Calcula o título agrupador
			// Calculates the title of the grouper
			ReceberPagarBean bean = gerarTituloAgrupador();
			if (bean != null) {
				adicionarTituloAgrupador(bean);
			}
			return;
		} else if ((beanAgrupador != null && titulo.getCodigo().equals(beanAgrupador.getCodigo()))) {
			// A title that is the current grouper cannot also be an original. The progress window
			// is closed first because this warning can appear during the batch add.
			if (janelaEspera != null) {
				janelaEspera.apagar();
			}
			Funcoes.mensagem(
				evtevex.laboratorio.Laboratorio.getInstancia(),
				"O título selecionado já foi inserido como título agrupador.\n" +
				"Não é possível inserir o título na lista de títulos originais.",
				Funcoes.MENSAGEM_AVISO
			);
			return;
		}
		
		// A validation error is only reported and the title is still added. Its flags then show as
		// a colour in the grid and are questioned in validaCampos.
		try {
			// Valida o plano de contas do título
			// Valid plan of accounts of the title
			FinanceiroUtil.validarPlanosContasCentrosCusto(titulo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(
					this, 
					e.getMessage(), 
					e.getStackTrace(), 
					"AgrupamentoReceberPagar:adicionarTitulo:544"
			);
		}
		
		// New originals carry the insert flag, which the service receives through
		// getBeanPreenchido and which alteraTituloAgrupadoSelecionado preserves across edits.
		titulos.add(titulo);
		titulo.setInserir(true);
		
		// Calcula o título agrupador
		// Calculates the title of the grouper
		ReceberPagarBean bean = gerarTituloAgrupador();
		// The grouper is recalculated before the grid redraw. Both read titulos, so either order
		// produces the same screen.
		if (bean != null) {
			adicionarTituloAgrupador(bean);
		}
		
		popularTitulos();
		
		// The type combo is disabled right away; the controlaCampos call below applies the same
		// rule through haTitulos.
		comboTipo.setEnabled(false);
		textCodigo.setText("");
		
		if (textCodigo.isFocusable()) {
			textCodigo.grabFocus();
		}
		controlaCampos();
	}
	
	/**
	 * Adiciona o título agrupador - Adds the title grouper
	 * @param titulo - The group title - Título Agrupado
	 */
	private void adicionarTituloAgrupador(ReceberPagarBean titulo) {
		// Verifica se o título do agrupador não está na lista de títulos originais
		// Checks whether the title of the grouper is not in the list of original titles
		if (titulo.getCodigo() != null && titulos.contains(titulo)) {
			// This branch runs when the candidate grouper has a code and equals one of the
			// originals. A freshly generated grouper has a null code and always passes, while a
			// saved one is checked against the list by equals.
			Funcoes.mensagem(
				this, 
				"O Receber/Pagar selecionado está na lista de títulos originais.\nSelecione outro título ou gere um novo para agrupar os títulos originais.", 
				Funcoes.MENSAGEM_AVISO
			);
		} else {
			// The accepted grouper is always forced to the open situation and its plan and
			// cost-center flags are refreshed before it is shown.
			beanAgrupador = titulo;
			
			try {
				// Configura para que o título seja do tipo "Aberto"
				// Configuration to ensure that the title is of the "Open" type
				beanAgrupador.setSituacao("A");
				
				// Valida o plano de contas do título
				// Valid plan of accounts of the title
				FinanceiroUtil.validarPlanosContasCentrosCusto(titulo); 
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(
						this, 
						e.getMessage(), 
						e.getStackTrace(), 
						"AgrupamentoReceberPagar:adicionarTitulo:544"
				);
			}

			popularTituloAgrupador();
			controlaCampos();
		}
	}
	
	private void popularTituloAgrupador() {
		// Shows the code, document type description, number, due date, gross and net value of the
		// grouper. Without a grouper the panel is cleared and shows "---" for the code.
		if (beanAgrupador != null) {
			detalhesAgrupador.setValores(
				beanAgrupador.getCodigo(),
				Tipos.tipoDocumento(beanAgrupador.getTipoDocumento()), 
				beanAgrupador.getNumeroDocumento(),
				beanAgrupador.getDataVencimento(),
				beanAgrupador.getValor(),
				beanAgrupador.getValorTotal()
			);
		} else {
			detalhesAgrupador.limparDetalhes();
		}
	}
	
	/**
	 * Popula a tabela de títulos originais - Populates the table of original titles
	 */
	private void popularTitulos() {
		// Rebuilds the grid from titulos on every call: it removes all rows, then adds one row per
		// active title, with the bean itself in the hidden column, while counting and summing.
		BigDecimal somaLiquido = BigDecimal.ZERO;
		BigDecimal somaBruto = BigDecimal.ZERO;
		int qtdeTitulos = 0;
		
		while (modelTitulos.getRowCount() > 0) {
			modelTitulos.removeLine(0);
		}
		
		Iterator<ReceberPagarBean> it = titulos.iterator();
		while (it.hasNext()) {
			ReceberPagarBean titulo = it.next();
			
			if (titulo.isRemover()) {
				continue;
			} else {
				qtdeTitulos++;
			}
			
			// Each value goes through its Double string and is rounded HALF_UP to two decimals
			// before summing. For example, 10.005 becomes 10.01 here.
			somaBruto = somaBruto.add(new BigDecimal(titulo.getValor() == null ? "0" : titulo.getValor().toString()).setScale(2, RoundingMode.HALF_UP));
			somaLiquido = somaLiquido.add(new BigDecimal(titulo.getValorTotal() == null ? "0" : titulo.getValorTotal().toString()).setScale(2, RoundingMode.HALF_UP));
			
			modelTitulos.addLine(new Object[] {
				Tipos.tipoDocumento(titulo.getTipoDocumento()),
				titulo.getNumeroDocumento(),
				titulo.getParcela() + " ",
				titulo.getObservacao(),
				Funcoes.formataData("dd/MM/yyyy", titulo.getDataVencimento()),
				Funcoes.formataDecimal(titulo.getValor().doubleValue()),
				(titulo.getValorTotal() == null) ? "" : Funcoes.formataDecimal(titulo.getValorTotal().doubleValue()),
				titulo
			});
		}
		
		somaBruto = somaBruto.setScale(2, RoundingMode.HALF_UP);
		somaLiquido = somaLiquido.setScale(2, RoundingMode.HALF_UP);
		
		// The totalizer receives the active count and the two sums. With no active titles it shows
		// 0 and 0.00.
		if (totalizadorTitulos != null) {
			totalizadorTitulos.setValores(
				qtdeTitulos,
				somaBruto,
				somaLiquido
			);
		}
	}
	
	/**
	 * Valida o titulo e verifica se tem situacão  "Aberto"
	 * @param titulo
	 * @return
	 */
	private boolean validaTitulo(ReceberPagarBean titulo) {
		// Refuses any title whose situation is set and is not open ("A"); a null situation passes.
		// On refusal the title code text is selected and focused so the user can enter another.
		boolean erro = false;
		
		if (titulo.getSituacao() != null && !titulo.getSituacao().equalsIgnoreCase("A")) {
			Funcoes.mensagem(
				this, 
				"Somente títulos com situação 'Aberto' podem ser agrupados.\n" +
				"A situação do título é: '" + Tipos.tipoSituacaoReceberPagar(titulo.getSituacao()) + "'.",
				Funcoes.MENSAGEM_AVISO
			);
			erro = true;
		}
		
		if (erro) {
			textCodigo.selectAll();
			
			if (textCodigo.isFocusable()) {
				textCodigo.grabFocus();
			}
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean validaCampos() {
		// Checks run in a fixed order. Fewer than two active originals, a missing grouper or a
		// grouper without a series stop the save outright. A net total mismatch and wrong or
		// unconfigured plans or cost centers only ask a question, and the save stops when the
		// answer is NO.
		boolean isErrado = false;		

		if (getQtdeTitulos() <= 0) {
			Funcoes.mensagem(this, 
							 "Não há títulos Originais para serem agrupados.", 
							 Funcoes.MENSAGEM_AVISO
			);
			return false; //Não está validado - Is not validated
		}
		
		// A grouping needs at least two originals; for example, after removing two of three titles
		// this check blocks the save.
		if (getQtdeTitulos() == 1) {
			Funcoes.mensagem(this, 
							 "Há somente um título Original para ser agrupado.\n" +
							 "O Agrupamento deve conter mais de um título Original.", 
							 Funcoes.MENSAGEM_AVISO
			);
			return false; //Não está validado - Is not validated
		}
		
		// Valida o título agrupador
		// Validate the title of grouper
		if (beanAgrupador == null) {
			Funcoes.mensagem(this, "Não há título Agrupador.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		
		if (beanAgrupador.getSerie() == null) {
			Funcoes.mensagem(
				this, 
				"A Série do título Agrupador não foi configurada.\n" +
				"Configure a Série antes de salvar.", 
				Funcoes.MENSAGEM_AVISO
			);
			return false;
		}
		
		// Verifica se o valor do agrupador coincide com o somatório dos títulos originais
		// Checks if the value of grouper coincides with the summation of the original titles
		BigDecimal somaTitulos = BigDecimal.ZERO;
		
		// Sums the net totals of the active originals, rounds the sum HALF_UP to two decimals, and
		// compares it with the grouper's net total as doubles. For example, originals of 100.00
		// and 50.25 against a grouper edited to 150.00 raise the question.
		for (int i=0; i<titulos.size();i++) {
			if (!titulos.get(i).isRemover()) {
				somaTitulos = somaTitulos.add(new BigDecimal(titulos.get(i).getValorTotal().doubleValue()));
			}
		}
		
		somaTitulos = somaTitulos.setScale(2, RoundingMode.HALF_UP);
		
		if (somaTitulos.doubleValue() != beanAgrupador.getValorTotal().doubleValue()) {
			int resp = Funcoes.mensagem(
				this, 
				"O Valor Total do título Agrupador não coincide com o somatório do Valor Total dos títulos originais.\n" +
				"Deseja continuar?", 
				Funcoes.MENSAGEM_PERGUNTA
			);
			
			if (resp == JOptionPane.NO_OPTION) {
				return false;
			}
		}
		
		// Verifica se algum título está com o plano de contas errado
		// Checks whether any title is with the wrong plan accounts
		for (int i=0; i<titulos.size();i++) {
			// A single active original with a wrong or unconfigured plan is enough to raise the
			// question; removed originals are ignored.
			if (!titulos.get(i).isRemover() && (titulos.get(i).isPlanoContaErrado() || titulos.get(i).isPlanoContaNaoConfigurado())) {
				isErrado = true;
				break;
			}
		}
		
		if (isErrado) {
			int resp = Funcoes.mensagem(
				this, 
				"Há algum título Original com Plano de Contas errado ou não configurado.\n" +
				"Deseja continuar?", 
				Funcoes.MENSAGEM_PERGUNTA
			);
			
			if (resp == JOptionPane.NO_OPTION) {
				return false;
			}
		}
		
		// Verifica se algum título está com o centro de custo errado
		// Checks whether any title is in the wrong cost center
		isErrado = false;
		// The same check for cost centers, after isErrado is reset so the plan result does not
		// carry over.
		for (int i=0; i<titulos.size();i++) {
			if (!titulos.get(i).isRemover() && (titulos.get(i).isCentroCustoErrado() || titulos.get(i).isCentroCustoNaoConfigurado())) {
				isErrado = true;
				break;
			}
		}
		
		if (isErrado) {
			int resp = Funcoes.mensagem(
				this, 
				"Há algum título original com Centro de Custo errado ou não configurado.\n" +
				"Deseja continuar?", 
				Funcoes.MENSAGEM_PERGUNTA
			);
			
			if (resp == JOptionPane.NO_OPTION) {
				return false;
			}
		}

		// Verifica se o plano de contas do agrupador está ok
		// Check whether the plan accounts grouper is ok
		if (beanAgrupador.isPlanoContaErrado() || beanAgrupador.isPlanoContaNaoConfigurado()) {
			// The grouper's own plan and cost center are checked last, after every original has
			// passed or been accepted.
			int resp = Funcoes.mensagem(
				this, 
				"O Plano de Contas do título Agrupador está errado ou não configurado.\n" +
				"Deseja continuar?", 
				Funcoes.MENSAGEM_PERGUNTA
			);
			
			if (resp == JOptionPane.NO_OPTION) {
				return false;
			}
		}
		
		// Verifica se o centro de custo do agrupador está ok
		// Checks whether the cost center of grouper is ok
		if (beanAgrupador.isCentroCustoErrado() || beanAgrupador.isCentroCustoNaoConfigurado()) {
			int resp = Funcoes.mensagem(
				this, 
				"O Centro de Custo do título Agrupador está errado ou não configurado.\n" +
				"Deseja continuar?", 
				Funcoes.MENSAGEM_PERGUNTA
			);
			
			if (resp == JOptionPane.NO_OPTION) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	@Deprecated
	public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
		// Returns null for every source panel.
		return null;
	}


	/**
	 * Return the user access module
	 * @return access
	 */
	public static long getModuloAcesso() {
		// Module code for this screen's access check, also registered by defineAcessos.
		return Long.parseLong("0600410100");
	}
	
	/**
	 * Defines the module settings
	 */
	@Override
	public void defineAcessos() {
		// Registers the module, insert, edit and delete codes with the base form, which uses them
		// for its own access checks.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0600410101"));
		setModuloEdita(Long.parseLong("0600410102"));
		setModuloApaga(Long.parseLong("0600410103"));
	}
	
	class AgrupadorRenderer extends DefaultTableCellRenderer {
		public AgrupadorRenderer() {
			super();
		}
		
		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
			int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
			
			setValue(value);
			
			row = table.getRowSorter().convertRowIndexToModel(row);
			
			// seleciona a célula e todas as células da linha com a cor de background da seleção
			// select the cell and all the cells of the row with the background color of the selection
			if (selected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());				
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			
			if (row >= 0 && beanAgrupador != null) {
				ReceberPagarBean b = beanAgrupador;
				
				// O plano de contas e o centro de custo estão errados
				// The accounts plan and cost center are wrong
				if (b.isPlanoContaErrado() && b.isCentroCustoErrado()) {
					c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_ERRADO);
					
				// Somente o plano de contas está errado
				// Only the account plan is wrong
				} else if (b.isPlanoContaErrado()) {
					c.setBackground(FinanceiroUtil.COR_PLANOCONTA_ERRADO);
													
				// Somente o centro de custo está errado
				// Only the cost center is wrong
				} else if (b.isCentroCustoErrado()) {
					c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_ERRADO);
					
				// Plano de contas e centro de custo não estão configurados
				// Account and cost center plans are not configured
				} else if (b.isPlanoContaNaoConfigurado() && b.isCentroCustoNaoConfigurado()) {
					c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
					
				// Somente o plano de contas não está configurado
				// Only the plan of accounts is not configured
				} else if (b.isPlanoContaNaoConfigurado()) {
					c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
					
				// Somente o centro de custo não está configurado
				// Only the cost center is not configured
				} else if (b.isCentroCustoNaoConfigurado()) {
					c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
				}
				
			}
			
			if (focused) {
				Border border = null;
				if (selected) {
					border = UIManager.getBorder(
						"Table.focusSelectedCellHighlightBorder");
				} else {
					border = UIManager.getBorder("Table.focusCellHighlightBorder");
				}
				((JComponent) c).setBorder(border);
				
				if (!selected && table.isCellEditable(row, column)) {
					Color col = null;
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
			return c;
		}
	}

	/**
	 * Colours each row of the originals grid by the state of that title's account plan and cost
	 * center, matching the legend panel.
	 */
	class TituloRenderer extends DefaultTableCellRenderer {
		public TituloRenderer() {
			super();
		}
		
		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
			int row, int column) {
			// The default renderer sets the text, and the colours are then reset explicitly for
			// the selected and unselected cases, because a status colour set on an earlier cell
			// would otherwise carry over to this one.
			Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
			
			setValue(value);

			// seleciona a célula e todas as células da linha com a cor de background da seleção
			// select the cell and all the cells of the row with the background color of the selection
			if (selected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());				
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			
			if (row < titulos.size() && titulos.get(row) != null) {
				// The bean is read from the model's last column, which is the "Objeto" column
				// hidden from the view.
				ReceberPagarBean b = (ReceberPagarBean) modelTitulos.getValueAt(row, modelTitulos.getColumnCount() - 1);
				
				// Both problems together take the first colour. Otherwise the order is: plan
				// wrong, cost center wrong, both unconfigured, plan unconfigured, cost center
				// unconfigured. A title with no problem keeps the plain colours.
				if (!b.isRemover()) {
					// O plano de contas e o centro de custo estão errados
					// The accounts plan and cost center are wrong
					if (b.isPlanoContaErrado() && b.isCentroCustoErrado()) {
						c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_ERRADO);
						
					// Somente o plano de contas está errado
					// Only the account plan is wrong
					} else if (b.isPlanoContaErrado()) {
						c.setBackground(FinanceiroUtil.COR_PLANOCONTA_ERRADO);
														
					// Somente o centro de custo está errado
					// Only the cost center is wrong
					} else if (b.isCentroCustoErrado()) {
						c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_ERRADO);
						
					// Plano de contas e centro de custo não estão configurados
					// Account and cost center plans are not configured
					} else if (b.isPlanoContaNaoConfigurado() && b.isCentroCustoNaoConfigurado()) {
						c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
						
					// Somente o plano de contas não está configurado
					// Only the plan of accounts is not configured
					} else if (b.isPlanoContaNaoConfigurado()) {
						c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
						
					// Somente o centro de custo não está configurado
					// Only the cost center is not configured
					} else if (b.isCentroCustoNaoConfigurado()) {
						c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
					}
					
					// When a status colour replaced the selection background on a selected row, it
					// is passed to ScreenUtil.escurecerCor with 30, so selected rows still stand
					// out from unselected ones of the same status.
					if (selected && c.getBackground() != table.getSelectionBackground()) {
						c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
					}					
				}
			}
			
			// Focus border and focus colours come from the standard UIManager table keys; a cell
			// without focus gets noFocusBorder.
			if (focused) {
				Border border = null;
				if (selected) {
					border = UIManager.getBorder(
						"Table.focusSelectedCellHighlightBorder");
				} else {
					border = UIManager.getBorder("Table.focusCellHighlightBorder");
				}
				((JComponent) c).setBorder(border);
				
				if (!selected && table.isCellEditable(row, column)) {
					Color col = null;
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
			return c;
		}
	}	
	
	@Override
	public void novo() {
		super.novo();
		// After the base form starts a new record, focus goes to the title type, the first choice
		// the user must make.
		if (comboTipo.isFocusable()) {
			comboTipo.grabFocus();
		}
	}
	
	// Totalizador de títulos: quantidade, valor bruto e valor líquido
	// Title totals: count, gross, net
	private class TotalizadorTitulos extends Detalhes {
		/**
		 * Construtor - The Constructor Define
		 * @param situacao
		 */
		public TotalizadorTitulos(int situacao) {
			// Summary line for the originals grid. popularTitulos calls setValores after every
			// rebuild, and each call rewrites the HTML and repaints.
			super(situacao);
			setBotaoExpandirVisible(false);
		}
		
		private int quantidadeTitulos = 0;
		private BigDecimal somatorioBruto = new BigDecimal(0);
		private BigDecimal somatorioLiquido = new BigDecimal(0);
		
		/**
		 * Seta os valores do totalizador - Sets the values of the totals
		 * @param quantidadeTitulos
		 * @param somatorioBruto
		 * @param somatorioLiquido
		 */
		public void setValores(
			int quantidadeTitulos,
			BigDecimal somatorioBruto,
			BigDecimal somatorioLiquido) {
			
			this.quantidadeTitulos = quantidadeTitulos;
			this.somatorioBruto = somatorioBruto;
			this.somatorioLiquido = somatorioLiquido;
			atualizarDados();
		}
		
		protected void atualizarDados() {
			// Null sums are replaced by zero so the formatting below never receives null.
			if (somatorioBruto == null) {
				somatorioBruto = new BigDecimal(0);
			}
			
			if (somatorioLiquido == null) {
				somatorioLiquido = new BigDecimal(0);
			}
			
			StringBuilder html = new StringBuilder();
			html.append("<html>");
			html.append("<table>");
			html.append("<font size=4>");
			html.append("<tr>");
				html.append("<td><b>Quantidade de Títulos: ").append("</b></td>");
				html.append("<td align=\"right\" width=20><b>").append(quantidadeTitulos).append("</b></td>");
				html.append("<td width=30>").append("-").append("</td>");
				
				html.append("<td><b>Somatório Vl. Bruto: ").append("</b></td>");
				html.append("<td align=\"right\" width=60><b>").append(Funcoes.formataDecimal("0.00", somatorioBruto.doubleValue())).append("</b></td>");
				html.append("<td width=30>").append("-").append("</td>");
				
				html.append("<td><b>Somatório Vl. Líquido: ").append("</b></td>");
				html.append("<td align=\"right\" width=60><b>").append(Funcoes.formataDecimal("0.00", somatorioLiquido.doubleValue())).append("</b></td>");
			html.append("</tr>");
			html.append("</font>");
			html.append("</table>");
			html.append("</html>");
			
			setDetalhes(html.toString());
			repaint();
		}
	}
	
	/**
	 * Exibe os detalhes do título agrupador - Displays details of the grouping title
	 */
	private class DetalhesAgrupador extends Detalhes {
		public DetalhesAgrupador(int situacao) {
			super(situacao);
			// Summary of the grouper shown under the grid. setValores stores the six values and
			// rebuilds the HTML; limparDetalhes passes all nulls.
			setFont(getFont().deriveFont(11f));
			setBotaoExpandirVisible(false);
		}
		
		private Integer codigo = 0;
		private String tipoDocumento = "";
		private String numeroDocumento = "";
		private Date dataVencimento = new Date();
		private Double valorBruto = new Double(0);
		private Double valorLiquido = new Double(0);
		
		/**
		 * Seta os valores dos detalhes - Set details of the values
		 * @param codigo
		 * @param tipoDocumento
		 * @param numeroDocumento
		 * @param dataVencimento
		 * @param valorBruto
		 * @param valorLiquido
		 */
		public void setValores(
			Integer codigo,
			String tipoDocumento,
			String numeroDocumento,
			Date dataVencimento,
			Double valorBruto,
			Double valorLiquido) {
			
			this.codigo = codigo;
			this.tipoDocumento = tipoDocumento;
			this.numeroDocumento = numeroDocumento;
			this.dataVencimento = dataVencimento;
			this.valorBruto = valorBruto;
			this.valorLiquido = valorLiquido;
			atualizarDados();
		}
		
		/**
		 * Atualiza os dados do Agrupador - Updates the data of Grouper
		 */
		protected void atualizarDados() {
			StringBuilder html = new StringBuilder();
			html.append("<html>");
			html.append("<table>");
			html.append("<font size=20>");
			html.append("<tr>");
				html.append("<td><b>Código: ").append("</b></td>");
				// A null code shows "---". A grouper generated in this session has no code until
				// it is saved, so it shows "---" here. The other null values show as empty cells.
				html.append("<td align=\"right\" width=85>").append(codigo == null ? "---" : codigo).append("</td>");
				html.append("<td width=30>").append("-").append("</td>");
				
				html.append("<td><b>Tipo Documento: ").append("</b></td>");
				html.append("<td width=85>").append(tipoDocumento == null ? "" : tipoDocumento).append("</td>");
				html.append("<td width=30>").append("-").append("</td>");
				
				html.append("<td><b>Vl. Bruto: ").append("</b></td>");
				html.append("<td align=\"right\" width=70>").append(valorBruto == null ? "" : Funcoes.formataDecimal("0.00", valorBruto.doubleValue())).append("</td>");
			html.append("</tr>");
			html.append("<tr>");
				html.append("<td><b>Data Vencimento: ").append("</b></td>");
				html.append("<td width=85>").append(dataVencimento == null ? "" : Funcoes.formataData("dd/MM/yyyy", dataVencimento)).append("</td>");
				html.append("<td width=30>").append("-").append("</td>");
				
				html.append("<td><b>Número Documento: ").append("</b></td>");
				html.append("<td width=85>").append(numeroDocumento == null ? "" : numeroDocumento).append("</td>");
				html.append("<td width=30>").append("-").append("</td>");
				
				html.append("<td><b>Vl. Líquido: ").append("</b></td>");
				html.append("<td align=\"right\" width=70>").append(valorLiquido == null ? "" : Funcoes.formataDecimal("0.00", valorLiquido.doubleValue())).append("</td>");
			html.append("</tr>");
			html.append("</font>");
			html.append("</table>");
			html.append("</html>");
			
			setDetalhes(html.toString());
			repaint();
		}
		
		public void limparDetalhes() {
			// Clearing goes through setValores, so the panel is repainted with the placeholder
			// values.
			setValores(
				null,
				null,
				null,
				null,
				null,
				null
			);
		}
	}
	
	/**
	 * Modal search for the open titles of one type and one register. The filters narrow a SQL
	 * query, and the rows get a checkbox column. OK records the confirmation and closes the
	 * dialog; the caller then reads the ticked rows with getTitulosAbertosSelecionados.
	 */
	class DialogoFiltro extends JDialog implements ActionListener {
		private static final String SELECIONADO = "selecionado";
		private static final String CAMPO_VENCIMENTO = "Vencimento";
		private static final String CAMPO_EMISSAO = "Emissão";
		private static final String CAMPO_COMPETENCIA = "Competência";
		/**
		 * Database columns matched by index to the items of comboCampoData: due date, issue date
		 * and competence, in that order.
		 */
		private static final String CAMPO_BANCO_VENCIMENTO = "rpg_vencimento"; // Nome da coluna do banco - Name of column of the bank
		private static final String CAMPO_BANCO_EMISSAO = "rpg_datahora"; // Nome da coluna do banco - Name of column of the bank
		private static final String CAMPO_BANCO_COMPETENCIA = "rpg_competencia"; // Nome da coluna do banco - Name of column of the bank
		
		private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'n', this);
		private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
		private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
		private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
		
		private JButton buttonDataVctoIni 	= ComponenteFactory.novoJButton(this, null, new Dimension(20,20), true);
		private JButton buttonDataVctoFin 	= ComponenteFactory.novoJButton(this, null, new Dimension(20,20), true);
		
		private TTextField textDataIni  	  = new TTextField(0, TTextField.DATA);
		private TTextField textDataFin  	  = new TTextField(0, TTextField.DATA);
		private TTextField textValorIni	  = new TTextField(0, TTextField.DECIMAL);
		private TTextField textValorFin 	  = new TTextField(0, TTextField.DECIMAL);
		private TTextField textNumeroDoc    = new TTextField(40, TTextField.TEXTO);
		private JComboBox comboCampoData   = new JComboBox(new Object[] { CAMPO_VENCIMENTO, CAMPO_EMISSAO, CAMPO_COMPETENCIA });
		
		private String tipoRecPag = "";
		private String tipoCadastro = "";
		private String codigoCadastro = "";
		
		// Representa a posição da coluna
		// Represents the position of the column
		private static final int POSICAO_CODIGO = 0;
		/**
		 * Indexes of the columns in modTit, in the same order as the header array below, with the
		 * checkbox last.
		 */
		private static final int POSICAO_CODIGO_CADASTRO = 1;
		private static final int POSICAO_CADASTRO = 2;
		private static final int POSICAO_NUMERO_DOCUMENTO = 3;
		private static final int POSICAO_CAMPO_DATA = 4;
		private static final int POSICAO_VALOR_TOTAL = 5;
		private static final int POSICAO_SEL = 6;
		
		private JTable table = null;
		private ModeloGridTable modTit = new ModeloGridTable(
			new String[] {"Código", 
						  "Cód. Cad.", 
						  "Cadastro", 
						  "Núm. Doc.", 
						  "Vencimento",//Vencimento - Expiration 
						  "Valor Total", 
						  "Sel"}
		) {
			// Only the last, "Sel", column is editable, and it reports Boolean so JTable draws and
			// edits it as a checkbox.
			public boolean isCellEditable(int row, int col) {
				if (col == getColumnCount()-1) {
					return true;
				} else {
					return false;
				}
			}
			
			public Class getColumnClass(int c) {
				if (c == getColumnCount()-1) {
	                return Boolean.class;
	            }
				return super.getColumnClass(c);
			}
		};
		
		private void consultarTitulosAberto(String tipoReceberPagar) {
			// Runs the query and refills the grid. Nothing happens when no statement is available.
			// The button is disabled during the query and re-enabled in finally, even when the
			// query fails.
			Statement st = Conexao.getStatement();
			if (st != null) {
				try {
					buttonConsultar.setEnabled(false);
					
					modTit.clear();
					ResultSet res = Conexao.executeQuery(st, 
						getSelect(tipoReceberPagar, tipoCadastro, codigoCadastro)
					);
					while (res.next()) {
						String campo = "";
						
						// The date column read from each result row follows comboCampoData, the
						// same choice getSelect used to build the query.
						switch(comboCampoData.getSelectedIndex()) {
							case 0:{
								campo = CAMPO_BANCO_VENCIMENTO;
								break;
							}
							case 1:{
								campo = CAMPO_BANCO_EMISSAO;
								break;
							}
							case 2:{
								campo = CAMPO_BANCO_COMPETENCIA;
								break;
							}
						}
						
						// One grid row per title: code, register code, register name, document
						// number, chosen date as dd/MM/yyyy, formatted net total and an unticked
						// box.
						Object[] obj = new Object[] {
							res.getInt("rpg_codigo"),
							res.getInt("cod_pessoa"),
							res.getString("razao_social"),
							res.getString("rpg_numerodocumento"),
							Funcoes.formataData("dd/MM/yyyy", res.getDate(campo)),
							Funcoes.formataDecimal(res.getDouble("rpg_valortotal")),
							new Boolean(false)
						};
						modTit.addLine(obj);
					}
					
					modTit.fireTableDataChanged();
					
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				} finally {
					buttonConsultar.setEnabled(true);
				}
			}
		}
		
		/**
		 * Builds the query for open titles of one branch, type and register. The subquery derives
		 * cod_pessoa and razao_social per title from its register type: P uses the patient, O the
		 * insurance, and any other type the entity.
		 */
		private String getSelect(String tipoReceberPagar, String tipoCadastro, String codigoCadastro) {
			StringBuilder buf = new StringBuilder();
			
			// Dates are typed as dd/MM/yyyy and rewritten as yyyy-MM-dd text for the SQL
			// comparison on the column chosen in comboCampoData.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			String campo = "";
			
			switch(comboCampoData.getSelectedIndex()) {
				case 0:{
					campo = CAMPO_BANCO_VENCIMENTO;
					break;
				}
				case 1:{
					campo = CAMPO_BANCO_EMISSAO;
					break;
				}
				case 2:{
					campo = CAMPO_BANCO_COMPETENCIA;
					break;
				}
			}
			try {
				long codigoCadastroNumerico = Long.parseLong(codigoCadastro.trim());
				
				buf.append(" select rpg.rpg_codigo \n");
				buf.append("       ,cad.cod_pessoa \n");
				buf.append("       ,cad.razao_social \n");
				buf.append("       ,rpg.rpg_numerodocumento \n");
				buf.append("       ,rpg.").append(campo).append(" \n");
				buf.append("       ,rpg.rpg_valortotal \n");
				buf.append("  \t\t ,false as ").append(SELECIONADO).append(" \n");
				buf.append("   from receberpagar rpg \n");
				buf.append("   left join (select case when rpg.rpg_tipocadastro = upper('").append("P").append("') then pac.pac_nome \n");
				buf.append("                       when rpg.rpg_tipocadastro = upper('").append("O").append("') then con.con_fantasia  \n");
				buf.append("                       else ent.ent_fantasia end as razao_social \n");
				buf.append("                    ,case when upper(rpg.rpg_tipocadastro) = upper('").append("P").append("') then pac.pac_codigo \n");
				buf.append("                       when upper(rpg.rpg_tipocadastro) = upper('").append("O").append("') then con.con_codigo \n");
				buf.append("                       else ent.ent_codigo end as cod_pessoa \n");
				buf.append("                    ,rpg.rpg_codigo \n");
				buf.append("                    ,rpg.fil_codigo \n");
				buf.append("               from receberpagar rpg \n");
				buf.append("               left join entidade ent on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo \n");
				buf.append("               left join paciente pac on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo \n");
				buf.append("               left join convenios con on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo \n");
				buf.append("             ) cad on (rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo) \n");
				buf.append("  where \n");
				buf.append("        rpg.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
				buf.append("    and rpg.rpg_tipo = '").append(tipoReceberPagar).append("' ");
				buf.append("    and rpg.rpg_situacao = 'A' ");
				// Each bound applies only when verificaData accepts the typed text; an empty or
				// invalid bound adds no condition.
				if(Funcoes.verificaData(textDataIni.getText())) {
					buf.append("and \n rpg.").append(campo).append(" >= '");
					buf.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataIni.getText()))).append("' ");				
				}
				
				if(Funcoes.verificaData(textDataFin.getText())) {
					buf.append("and \n rpg.").append(campo).append(" <= '");
					buf.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataFin.getText()))).append("' ");				
				}
				
				// The document number is matched as a case-insensitive substring through ilike.
				if (!Funcoes.textoVazio(textNumeroDoc)) {
					// Aspas simples são duplicadas para não quebrar o literal SQL
					buf.append(" and rpg_numerodocumento ilike '%").append(textNumeroDoc.getText().replace("'", "''")).append("%' ");
				}
				
				// Value bounds go through Funcoes.limpaDecimal before being appended and compare
				// against the net total column.
				if (!Funcoes.textoVazio(textValorIni)) {
					buf.append(" and rpg_valortotal >= ").append(Funcoes.limpaDecimal(textValorIni.getText()));
				}
				
				if (!Funcoes.textoVazio(textValorFin)) {
					buf.append(" and rpg_valortotal <= ").append(Funcoes.limpaDecimal(textValorFin.getText()));
				}
				
				StringBuilder bufWhere = new StringBuilder();
				// Restricts to the chosen register by its derived code and its register type. For
				// example, patient 15 adds " (cad.cod_pessoa = 15 and rpg_tipocadastro = 'P') ".
				bufWhere.append(" (cad.cod_pessoa = ").append(codigoCadastroNumerico).append(" and rpg_tipocadastro = '").append(tipoCadastro).append("') ");
				
				if (bufWhere.toString().length() > 0) {
					buf.append(" and ( ");
					buf.append(bufWhere.toString());
					buf.append(" ) ");
				}
				
				buf.append("  order by rpg.rpg_codigo ");
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltro: 3353");
			}
			
			return buf.toString();
		}
		
		private CheckItemFiltro itemPaciente;
		private CheckItemFiltro itemEntidade;
		private CheckItemFiltro itemConvenio;
		private boolean ok;
		
		/**
		 * Construtor
		 * @param pai
		 * @param tipoReceberPagar - Tipo de titulo que está sendo trabalhado (Pagar, Receber) - Type of heading that is being worked (Pay, Receive)
		 * @param tipoCadastro
		 * @param codigoCadastro
		 */
		public DialogoFiltro(Frame pai, String tipoReceberPagar, String tipoCadastro, String codigoCadastro) {
			super(pai, "Pesquisando Receber/Pagar", true);
			
			// The type, register type and register code are fixed for the dialog's lifetime; every
			// query uses them.
			tipoRecPag = tipoReceberPagar;			
			this.tipoCadastro = tipoCadastro;
			this.codigoCadastro = codigoCadastro;
			
			iniciar();
		}
		
		/**
		 * Construtor
		 * @param pai
		 * @param tipoReceberPagar
		 * @param tipoCadastro
		 * @param codigoCadastro
		 */
		public DialogoFiltro(Dialog pai, String tipoReceberPagar, String tipoCadastro, String codigoCadastro) {
			super(pai, "Pesquisando Receber/Pagar", true);
			
			tipoRecPag = tipoReceberPagar;			
			this.tipoCadastro = tipoCadastro;
			this.codigoCadastro = codigoCadastro;
			
			iniciar();
		}
		
		/**
		 * True only when the dialog was closed with OK; it stays false after Cancel or closing the
		 * window.
		 */
		public boolean getOk() {
			return this.ok;
		}
		
		public List<HashMap<String, Object>> getTitulosAbertosSelecionados() {
			// Collects the row maps, keyed by column name, whose "Sel" value equals true.
			// pesquisaTitulosAgrupados reads "Código" from each of them.
			ArrayList<HashMap<String, Object>> sel = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> hash = null;
			
			for (int i=0; i<modTit.getRowCount(); i++) {
				hash = modTit.getLine(i);
				
				if (hash.get("Sel").equals(true)) {
					sel.add(hash);
				}
			}
			
			return sel;
		}
		
		private String getTipoReceberPagar() {
			return tipoRecPag;
		}
		
		public void actionPerformed(ActionEvent e) {
			// OK and Cancel both dispose the dialog, which ends the modal setVisible in the
			// caller, after recording which of the two was pressed.
			Object o = e.getSource();
			
			if (o == buttonOK || o == buttonCancelar) {
				ok = (o == buttonOK);
				dispose();
			} else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
				// Ticks or unticks every row through the "Sel" column, then fires a full data
				// change so the checkboxes redraw.
				boolean marcar = o == buttonMarcarTodos; 
				for (int i=0; i<modTit.getRowCount(); i++) {
					modTit.setValueAt(marcar, i, modTit.findColumn("Sel"));
				}
				modTit.fireTableDataChanged();
			} else if (o == buttonDataVctoIni) {
				Funcoes.mostraData(textDataIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent(), true);
			} else if (o == buttonDataVctoFin) {
				Funcoes.mostraData(textDataFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent(), true);
			} else if (o == buttonConsultar) {
				consultarTitulosAberto(getTipoReceberPagar());
			}
		}
		
		// Inicia os componentes visuais - Starts the visual components
		private void iniciar() {			
			// Builds a filter panel on top, the results table in the middle and the buttons at the
			// bottom. The Marcar/Desmarcar buttons sit on the left and OK/Cancel on the right.
			getContentPane().setLayout(new GridBagLayout());

			JPanel panelBotoes = new JPanel(new BorderLayout());
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,
					new Component[] {
						buttonMarcarTodos,
						buttonDesmarcarTodos
					}),
					BorderLayout.WEST
			);
			
			
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(
				FlowLayout.RIGHT,
				new Component[] {
						buttonOK,
						buttonCancelar
				}), 
				BorderLayout.EAST
			);
			
			JPanel panelTabela = new JPanel(new BorderLayout());
			panelTabela.setBorder(BorderFactory.createTitledBorder("Títulos em aberto"));
			
			table = new JTable(modTit);
			modTit.setColumnSize(new int[] {60, 80, 0, 85, 90, 85, 20}, table);
			table.getTableHeader().addMouseListener(modTit);
			// SPACE toggles the selected row's checkbox, except when the "Sel" column itself is
			// among the selected columns; in that case the key is left to the table. Without a
			// selected row nothing happens.
			table.addKeyListener(
					new KeyAdapter() {
						public void keyPressed(KeyEvent e) {
							int[] colunas = ((JTable) e.getSource()).getSelectedColumns();
							boolean colunaSelecionada = false;
							for (int i=0; i<colunas.length; i++) {
								if (colunas[i] == ((JTable) e.getSource()).getColumnCount() -1) {
									colunaSelecionada = true;
									break;
								}	
							}							
							
							if (e.getKeyCode() == KeyEvent.VK_SPACE && !colunaSelecionada) {
								int row = ((JTable) e.getSource()).getSelectedRow();
								if (row < 0) {
									return;
								}
								Boolean valor = (Boolean) modTit.getValueAt(
										row, 
										modTit.getColumnCount()-1
								);
								modTit.setValueAt(
									!valor,
									row, 
									modTit.getColumnCount()-1
								);
							}
						}
					}
			);
	
			JScrollPane scroll = new JScrollPane(table);
			scroll.setPreferredSize(new Dimension(600, 200));
			panelTabela.add(scroll, BorderLayout.CENTER);
			
			JPanel panelFiltros = new JPanel(new GridBagLayout());
			panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtros"));

			itemPaciente = new CheckItemFiltro(
				"Paciente", 
				"Filtrar", 
				"Filtrando pacientes", 
				"fil_codigo = " + Variaveis.filialPadrao
			);
			
			itemPaciente.setDados(
				"paciente",
				new String[] {"pac_codigo", "pac_nome"},
				new String[] {"Código", "Nome Paciente"},
				new int[] {70, 0}
			);
			itemPaciente.setColunaHint(1);
			Dimension d;
			itemPaciente.setPreferredSize(d = new Dimension(100, 20));
			itemPaciente.setMinimumSize(d);
			
			textDataIni.setPreferredSize(d = new Dimension(90, 20));
			textDataIni.setMinimumSize(d);
			buttonDataVctoIni.setFocusable(false);	

			itemEntidade = new CheckItemFiltro(
				"Entidade", 
				"Filtrar", 
				"Filtrando entidades",
				"fil_codigo = " + Variaveis.filialPadrao
			);
			
			itemEntidade.setDados(
				"entidade", 
				new String[] {"ent_codigo", "ent_fantasia"},
				new String[] {"Código", "Fantasia Cadastro"},
				new int[] {70, 0}
			);
			itemEntidade.setColunaHint(1);
			itemEntidade.setPreferredSize(d = new Dimension(100, 20));
			itemEntidade.setMinimumSize(d);

			itemConvenio = new CheckItemFiltro(
				"Convênio", 
				"Filtrar", 
				"Filtrando convênios",
				"fil_codigo = " + Variaveis.filialPadrao
			);
			itemConvenio.setDados(
				"convenios", 
				new String[] {"con_codigo", "con_fantasia"},
				new String[] {"Código", "Fantasia Convênio"},
				new int[] {70, 0}
			);
			itemConvenio.setColunaHint(1);
			itemConvenio.setPreferredSize(d = new Dimension(100, 20));
			itemConvenio.setMinimumSize(d);
			
			textDataFin.setPreferredSize(new Dimension(90, 20));
			buttonDataVctoFin.setFocusable(false);
			textNumeroDoc.setPreferredSize(d = new Dimension(90, 20));
			textNumeroDoc.setMinimumSize(d);
			textValorIni.setPreferredSize(d);
			textValorIni.setMinimumSize(d);
			textValorFin.setPreferredSize(d);
			textValorFin.setMinimumSize(d);
			buttonConsultar.setPreferredSize(d);
			buttonConsultar.setMinimumSize(d);
			
			GridBagConstraints c = new GridBagConstraints();				
			c.insets = new Insets(1, 1, 1, 0);
			
			// LINHA 0
			// LINE 0
			c.gridx = 0; c.gridy = 0;
			c.weightx = 0.0; c.weighty = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = 1; c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelFiltros.add(new JLabel("Número Doc.:"), c);
			c.gridx++;
			c.gridwidth = 2;
			panelFiltros.add(textNumeroDoc, c);
			c.gridx = 4;
			c.gridwidth = 1;
			panelFiltros.add(new JLabel("Campo Data:"), c);
			c.gridx++;
			c.gridwidth = 2;
			panelFiltros.add(comboCampoData, c);
			
			// LINHA 1
			// LINE 1
			c.gridy++;
			c.gridx = 0;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			panelFiltros.add(new JLabel("Data Inicial:"), c);
			c.gridx++;
			panelFiltros.add(textDataIni, c);
			c.gridx++;
			panelFiltros.add(buttonDataVctoIni, c);
			c.gridx++;
			panelFiltros.add(new JLabel("    "), c);
			c.gridx++;
			panelFiltros.add(new JLabel("Data Final:"), c);
			c.gridx++;
			panelFiltros.add(textDataFin, c);
			c.gridx++;
			panelFiltros.add(buttonDataVctoFin, c);
			
			// LINHA 2
			// LINE 2
			c.gridy++;
			c.gridx = 0;
			panelFiltros.add(new JLabel("Vl. Total Inicial:"), c);
			c.gridx++;
			panelFiltros.add(textValorIni, c);
			c.gridx+=3;
			panelFiltros.add(new JLabel("Vl. Total Final:"), c);
			c.gridx++;
			panelFiltros.add(textValorFin, c);
			c.gridx+=2;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelFiltros.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHEAST;
			panelFiltros.add(buttonConsultar, c);
			
			Container panelPrinc = getContentPane();
			panelPrinc.setLayout(new GridBagLayout());
			
			c = new GridBagConstraints();
			c.gridx = 0; c.gridy = 0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridheight = 1; c.gridwidth = 1;
			c.insets = new Insets(1, 1, 1, 1);
			c.weightx = 0.0; c.weighty = 0.0;
			panelPrinc.add(panelFiltros, c);
			
			c.gridy++;
			c.gridx = 0;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.BOTH;
			panelPrinc.add(panelTabela, c);
	
			c.gridy++;
			panelPrinc.add(panelBotoes, c);
			
			// Enter moves between fields, and F2 opens the date picker of whichever date field has
			// focus.
			Funcoes.montaEnter((JComponent) getContentPane());
			ScreenUtil.addActionMap(
				(JComponent) getContentPane(),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true),
				"F2",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						
						if (textDataIni.hasFocus()) {
							Funcoes.mostraData(textDataIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent(), true);
						} else if (textDataFin.hasFocus()) {
							Funcoes.mostraData(textDataFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent(), true);
						} 
					}
				}
			);
			// Changing the date field clears the results, because their date column belongs to the
			// previous choice. It also renames column 4 to the chosen label and reapplies the
			// column widths.
			comboCampoData.addItemListener(new ItemListener() {			
				@Override
				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						modTit.clear();
						modTit.setColumnName(4, e.getItem().toString());
						modTit.setColumnSize(new int[] {60, 80, 0, 85, 90, 85, 20}, table);
					}
					
				}
			});
			// pack sizes the dialog to its contents. The size set afterwards only acts as a
			// minimum, and the dialog is then fixed in size and centred.
			pack();
			setPreferredSize(d = new Dimension(250, 200));
			setMinimumSize(d);
			setResizable(false);
			ScreenUtil.centralizar(this);
		}
	}
	
	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}
	
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
	
    @Override
	public void salvar(boolean limparCampos) {
		// Nothing reaches the service unless validaCampos passes. Status 2 inserts and status 3
		// updates; any other status skips the service call.
		if (validaCampos()) {
			AbstractThreadBean bean = getBeanPreenchido();
			
			if (bean != null) {
				try {
					if (getStatus() == 2) {
						new AgrupamentoService().insert(bean, Variaveis.filialPadrao, getCopiaFiliais());
					} else if (getStatus() == 3) {
						new AgrupamentoService().update(bean, Variaveis.filialPadrao, getCopiaFiliais());
					} 
	
					// The screen is cleared and returned to status 1 only when requested and only
					// after the service call returned without an exception; a failure is shown and
					// the screen keeps its data.
					if (limparCampos) {
						limparCampos();
						setStatus(1);
						controlaCampos();
					}
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(),
						"AgrupamentoReceberPagar:salvar:1725");
				}
			}
		}
	}
    
	@Override
	public void editar() {
		// The screen is cleared before the search, so a cancelled search leaves it empty and
		// preencherCampos never appends to old originals.
		limparCampos();
		
		AbstractThreadBean bean = pesquisar();
		
		if (bean != null) {
			ReceberPagarBean beanAux = ((AgrupamentoBean) bean).getAgrupador();
			// An open grouper puts the screen in status 3, the update path of salvar. Any other
			// situation shows a message and sets status 5, where controlaCampos disables every
			// input because only statuses 2 and 3 enable them.
			if (beanAux.getSituacao().equalsIgnoreCase("A")) {
				setStatus(3);
			} else {
				Funcoes.mensagem(
					this, 
					"A situação do Título Agrupador é: \"" + Tipos.tipoSituacaoReceberPagar(beanAux.getSituacao()) + "\".\n" +
					"O Agrupamento não pode ser alterado.", 
					Funcoes.MENSAGEM_INFORMACAO
				);
				
				setStatus(5);
			}
			
			// The grouping is shown in both cases. controlaCampos then applies the status chosen
			// above.
			preencherCampos(bean);
			controlaCampos();
			textCodigo.grabFocus();
		}
	}
	
	/***
	 * Remove o agrupamento
	 */
	@Override
	public void excluir() {
		// Undoes a grouping. The search runs now. Filling the screen, the situation check, the
		// confirmation and the delete run later on the event thread, and the screen is cleared at
		// the end whatever the outcome.
		final AgrupamentoBean bean = (AgrupamentoBean) pesquisar();
		
		if (bean != null) {
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						preencherCampos(bean);
						
						// Only a grouper in situation "A" or "E", or with a null situation, can be
						// ungrouped. Any other situation is reported and the screen is cleared
						// without calling the service.
						if (bean != null && 
							bean.getAgrupador() != null && 
							bean.getAgrupador().getSituacao() != null && 
							!bean.getAgrupador().getSituacao().equalsIgnoreCase("A") &&
							!bean.getAgrupador().getSituacao().equalsIgnoreCase("E")) {
							
							Funcoes.mensagem(
								AgrupamentoReceberPagar.this,
								"O título agrupador está com a situação \"" + Tipos.tipoSituacaoReceberPagar(bean.getAgrupador().getSituacao()) + "\".\n" +
								"O título agrupador deve estar \"Aberto\" para que possa ser desagrupado.",
								Funcoes.MENSAGEM_AVISO
							);
							limparCampos();
							return;
						}
						
						// The delete runs only on an explicit YES. A service failure is reported,
						// and the screen is still cleared afterwards.
						if (Funcoes.mensagem(
							AgrupamentoReceberPagar.this, 
							"Deseja desagrupar os títulos?", 
							Funcoes.MENSAGEM_PERGUNTA) 
						== JOptionPane.YES_OPTION) {
							try {
								new AgrupamentoService().delete(bean, Variaveis.filialPadrao, getCopiaFiliais());
							} catch (Exception e) {
								ErrorLogger.mostraMensagem(
									getTopLevelAncestor(), e.getMessage(), e.getStackTrace(),
									"AgrupamentoReceberPagar:excluir:1849"
								);
							}
						}
						
						limparCampos();
					}
				}
			);
		}
	}
}
