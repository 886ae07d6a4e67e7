package evtevex.laboratorio.consultas.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.CotacaoMaterialBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.CotacaoMaterialService;
import evtevex.service.estoque.LancamentoEstoqueService;
import evtevex.service.estoque.MaterialLoteService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A screen built on FrmCadPadrao. It reuses that class's painelBotoes, painelCentral, botaoNovo,
 * botaoCancelar, botaoFechar and getStatus/setStatus. Only the material code field and its two
 * buttons can be edited; every other control only displays loaded data.
 */
public class HistoricoMaterial extends FrmCadPadrao {

	/**
	 * Tab indexes in paneMaterial, used only by montaAtalhos for mnemonics. They must follow the
	 * addTab order in montaTela (Detalhamento, Movimentação, Patrimônio, Cotações), or a shortcut
	 * will open the wrong tab or throw for a missing index.
	 */
	private final int POS_TAB_DETALHAMENTO_CELULA = 0;

	private final int POS_TAB_MOVIMENTACAO = 1;

	private final int POS_TAB_PATRIMONIO = 2;

	private final int POS_TAB_COTACOES = 3;

	/**
	 * Indexes into the separate paneLotes, so numbering starts again at 0. They must match the
	 * order in which the Pedidos and Notas tabs are added.
	 */
	private final int POS_TAB_PEDIDOS = 0;

	private final int POS_TAB_NOTAS = 1;

	/**
	 * Row cap for the first load of movements, quotations, orders and invoices. A null limit
	 * removes the cap and hides the matching "Carregar ..." label.
	 */
	private final int LIMITE_BUSCA_INICIAL = 10;

	/**
	 * Formatting pattern passed to Funcoes.formataDecimal for quantities and money. Read as a
	 * java.text.DecimalFormat pattern, it keeps at least one integer digit and two to four
	 * decimals.
	 */
	private final String MASCARA_DECIMAL = "########0.00##";

	/**
	 * Display text of the first lot entry. That entry has a null lote, so the order and invoice
	 * queries for it are not filtered by lot.
	 */
	private final String LOTE_TODOS = "TODOS";

	/**
	 * Foreground colours the shared EventoMouse swaps on the "Carregar ..." labels on mouse exit
	 * and mouse enter.
	 */
	private final Color COR_CARREGAR_NORMAL = Color.BLACK;

	private final Color COR_CARREGAR_SOBRE = Color.BLUE;

	/**
	 * Containers for the three bands that montaTela stacks in painelCentral, top to bottom: search
	 * row, details with the tabbed pane, and lots.
	 */
	private JPanel panelBusca = new JPanel(new GridBagLayout());

	private JPanel panelLotes = new JPanel(new BorderLayout());

	private JPanel panelDetalhes = new JPanel(new GridBagLayout());

	private JPanel panelDetalhamentoCelula = new JPanel(new BorderLayout());

	private JPanel panelMovimentacao = new JPanel(new GridBagLayout());

	private JPanel panelPatrimonios = new JPanel(new BorderLayout());

	private JPanel panelPedidos = new JPanel(new GridBagLayout());

	private JPanel panelNotas = new JPanel(new GridBagLayout());

	private JPanel panelCotacoes = new JPanel(new GridBagLayout());

	private JPanel panelDetalhesUltimaCompra = new JPanel(new GridBagLayout());

	private JPanel panelDetalhesCustos = new JPanel(new GridBagLayout());

	private JPanel panelDetalhesOutros = new JPanel(new GridBagLayout());

	private JPanel panelChecks = new JPanel(new FlowLayout(FlowLayout.LEFT));

	private JLabel labelMaterialBusca = new JLabel("Material:");

	private JLabel labelDescricaoMaterialBusca = new JLabel();

	private JLabel labelDataUltimaCompra = new JLabel("Data:");

	private JLabel labelQuantidadeUltimaCompra = new JLabel("Qtde.:");

	private JLabel labelValorUltimaCompra = new JLabel("Valor:");

	private JLabel labelQuantidadeAtual = new JLabel("Qtde. Atual:");

	private JLabel labelPontoReposicao = new JLabel(
			"Ponto Reposição:");

	private JLabel labelResponsavel = new JLabel("Responsável:");

	private JLabel labelPeps = new JLabel("Peps (R$):");

	private JLabel labelUeps = new JLabel("Ueps (R$):");

	private JLabel labelCmc = new JLabel("Cmc (R$):");

	/**
	 * The only editable input on the screen. Its text is the material code sent to the lookups and
	 * to carregaDados.
	 */
	private TTextField textMaterialBusca = new TTextField(8, TTextField.INTEIRO);

	private TTextField textDataUltimaCompra = new TTextField();

	private TTextField textQuantidadeUltimaCompra = new TTextField();

	private TTextField textValorUltimaCompra = new TTextField();

	private TTextField textQuantidadeAtual = new TTextField();

	private TTextField textPontoReposicao = new TTextField();

	private TTextField textResponsavel = new TTextField();

	private TTextField textPeps = new TTextField();

	private TTextField textUeps = new TTextField();

	private TTextField textCmc = new TTextField();

	private JButton buttonBuscaMaterial = new JButton();

	private JButton buttonCarregarMaterial = new JButton("Carregar");

	private JLabel labelCarregarTudoMovimentacao = new JLabel(
			"Carregar toda a movimentação");

	private JLabel labelCarregarTudoCotacao = new JLabel(
			"Carregar todas as cotações");

	private JLabel labelCarregarTudoPedido = new JLabel(
			"Carregar todos os pedidos de compra");

	private JLabel labelCarregarTudoNota = new JLabel(
			"Carregar todas as notas fiscais de entrada");

	private JCheckBox checkInativo = new JCheckBox("Inativo");

	private JCheckBox checkImobilizado = new JCheckBox("Imobilizado");

	private JCheckBox checkReutilizavel = new JCheckBox("Reutilizável");

	private JCheckBox checkSolicitaLote = new JCheckBox("Solic. lote");

	private JCheckBox checkSolicitaPatrimonio = new JCheckBox(
			"Solic. patrimônio");

	private JCheckBox checkCriarLoteKit = new JCheckBox("Criar lote no kit");

	private JTabbedPane paneMaterial = new JTabbedPane(JTabbedPane.TOP);

	private JTabbedPane paneLotes = new JTabbedPane(JTabbedPane.TOP);

	/**
	 * Grid models, created as anonymous subclasses inside montaTela. They stay null until
	 * montaTela runs, so limparCampos and the busca* methods must not be called before it.
	 */
	private ModeloGridTable modeloQuantidadeCelula;

	private ModeloGridTable modeloMovimentacao;

	private ModeloGridTable modeloPatrimonios;

	private ModeloGridTable modeloPedidos;

	private ModeloGridTable modeloNotas;

	private ModeloGridTable modeloCotacao;

	private JScrollPane scrollQuantidadeCelula;

	private JScrollPane scrollMovimentacao;

	private JScrollPane scrollPatrimonios;

	private JScrollPane scrollPedidos;

	private JScrollPane scrollNotas;

	private JScrollPane scrollCotacao;

	private JScrollPane scrollListaLotes;

	private JTable tableQuantidadeCelula;

	private JTable tableMovimentacao;

	private JTable tablePatrimonios;

	private JTable tablePedidos;

	private JTable tableNotas;

	private JTable tableCotacao;

	private DefaultListModel modeloListaLotes = new DefaultListModel();

	/**
	 * Its selection listener, added in montaTela, drives buscaPedidos and buscaNotas.
	 */
	private JList listLotes = new JList(modeloListaLotes);

	/**
	 * The material loaded by carregaDados, or null when none is loaded. controlaCampos uses its
	 * nullness to lock the search row, and the lot listener and EventoMouse read its code for
	 * their queries.
	 */
	private MaterialBean materialAux = null;

	/**
	 * Order matters. controlaCampos runs before montaTela, when scrollListaLotes is still null,
	 * which is why it checks for null. montaAtalhos needs the tabs montaTela adds, and novo needs
	 * the grid models montaTela creates.
	 */
	public HistoricoMaterial() {
		super();
		controlaCampos();
		montaTela();
		montaAtalhos();
		novo();
	}

	/**
	 * Alt+letter shortcuts for each tab, by index. The index constants must exist as tabs by now,
	 * so this runs after montaTela.
	 */
	private void montaAtalhos() {
		paneMaterial.setMnemonicAt(POS_TAB_DETALHAMENTO_CELULA, KeyEvent.VK_D);
		paneMaterial.setMnemonicAt(POS_TAB_MOVIMENTACAO, KeyEvent.VK_V);
		paneMaterial.setMnemonicAt(POS_TAB_PATRIMONIO, KeyEvent.VK_T);
		paneMaterial.setMnemonicAt(POS_TAB_COTACOES, KeyEvent.VK_O);

		paneLotes.setMnemonicAt(POS_TAB_PEDIDOS, KeyEvent.VK_P);
		paneLotes.setMnemonicAt(POS_TAB_NOTAS, KeyEvent.VK_N);
	}

	/**
	 * Builds all panels, grids and listeners. The constraints object c is reset or adjusted before
	 * each panel, so every block below depends on the fields it sets just before each add.
	 */
	private void montaTela() {
		// One listener instance is shared by the four "Carregar ..." labels. It tells them apart
		// by event source.
		EventoMouse eventoMouse = new EventoMouse();

		Funcoes.criaBarraDescricao(this, "Histórico de Material",
				"Detalhamento de informações diversas de materiais",
				"consultas/historico_material.jpg");

		// bordas
		ScreenUtil.setBorda(new Component[] { labelDescricaoMaterialBusca },
				new TitledBorder(""));

		// remove os botoes anteriores
		painelBotoes.removeAll();

		// adiciona botoes pertinentes a tela
		painelBotoes.add(botaoNovo);
		// After removeAll only Novo, Cancelar and Fechar remain in the bar, so the screen offers
		// no save, delete or edit action.
		painelBotoes.add(botaoCancelar);
		painelBotoes.add(botaoFechar);

		// guia dos campos
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// painel de busca
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 0);

		// The mnemonic plus setLabelFor sends Alt+M focus to the code field.
		labelMaterialBusca.setDisplayedMnemonic('M');
		labelMaterialBusca.setLabelFor(textMaterialBusca);
		panelBusca.add(labelMaterialBusca, c);

		textMaterialBusca.setMinimumSize(new Dimension(70, 20));
		textMaterialBusca.setPreferredSize(new Dimension(70, 20));
		panelBusca.add(textMaterialBusca, new GridBagConstraints());
		// When the user leaves the code field, the description label next to it is refreshed
		// without loading the material.
		textMaterialBusca.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// An empty field just clears the description, so no lookup is done.
				if (Funcoes.textoVazio(textMaterialBusca)) {
					labelDescricaoMaterialBusca.setText("");
				} else {
					try {
						// Looks up the typed code in the default filial. A null result shows "Não
						// cadastrado", and an exception is shown through ErrorLogger while the
						// previous description stays.
						MaterialVO material = (MaterialVO) new MaterialService()
								.getTodosVO(
										Variaveis.filialPadrao.toString(),
										textMaterialBusca.getText());
						if (material != null) {
							labelDescricaoMaterialBusca.setText(material
									.getDescricao());
						} else {
							labelDescricaoMaterialBusca.setText("Não cadastrado");
						}
					} catch (Exception e1) {
						ErrorLogger
								.mostraMensagem(
										HistoricoMaterial.this,
										"Não foi possível buscar dados do material.\n"
												+ e1.getMessage(), e1
												.getStackTrace());
					}
				}
			}
		});

		// F2 in the code field opens the same search dialog as the magnifier button.
		textMaterialBusca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaMaterial();
				}
			}
		});

		// Not focusable, so tabbing goes from the code field past this button. It stays reachable
		// by mouse.
		buttonBuscaMaterial.setFocusable(false);
		buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonBuscaMaterial);
		panelBusca.add(buttonBuscaMaterial, new GridBagConstraints());
		buttonBuscaMaterial.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				pesquisaMaterial();
			}
		});

		// Only the description label gets horizontal weight, so it takes the row's extra width
		// while the field and buttons keep their sizes.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		labelDescricaoMaterialBusca.setPreferredSize(new Dimension(20, 20));
		labelDescricaoMaterialBusca.setMinimumSize(new Dimension(20, 20));
		labelDescricaoMaterialBusca.setRequestFocusEnabled(false);
		panelBusca.add(labelDescricaoMaterialBusca, c);

		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		buttonCarregarMaterial.setMnemonic('a');
		buttonCarregarMaterial.setMinimumSize(new Dimension(80, 20));
		buttonCarregarMaterial.setMargin(new Insets(1, 1, 1, 1));
		panelBusca.add(buttonCarregarMaterial, new GridBagConstraints());
		// Carregar loads only when a code was typed. controlaCampos then disables the search row
		// if carregaDados set materialAux, so a second material needs Novo first.
		buttonCarregarMaterial.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(textMaterialBusca)) {
					carregaDados(textMaterialBusca.getText());
				}
				controlaCampos();
			}
		});

		// controles diversos

		listLotes.setCellRenderer(new ListRenderer());
		// Each time the user picks a lot, the order and invoice grids are reloaded for it.
		listLotes.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while a selection is still changing, so each pick
				// triggers one pair of queries.
				if (e.getValueIsAdjusting()) {
					return;
				}
				ObjetoLote lote = (ObjetoLote) listLotes.getSelectedValue();
				if (lote != null) {
					// Asks for the unlimited set when the lot already holds every row, and for
					// LIMITE_BUSCA_INICIAL otherwise. Either way the request matches the lot's
					// cache, so going back to a lot already visited reuses its rows without
					// querying again.
					buscaPedidos(lote, Variaveis.filialPadrao.toString(),
							materialAux.getCodigo().toString(),
							lote.todosPedidosCarregados ? null
									: LIMITE_BUSCA_INICIAL);
					buscaNotas(lote, Variaveis.filialPadrao.toString(),
							materialAux.getCodigo().toString(),
							lote.todasNotasCarregadas ? null
									: LIMITE_BUSCA_INICIAL);
				}
			}
		});
		scrollListaLotes = new JScrollPane(listLotes);
		scrollListaLotes.setPreferredSize(new Dimension(120, 190));
		scrollListaLotes.setMinimumSize(new Dimension(120, 190));
		panelLotes.add(scrollListaLotes, BorderLayout.WEST);

		panelLotes.add(paneLotes, BorderLayout.CENTER);

		// informações

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridwidth = 3;
		// The check box row spans the three info boxes below it (gridwidth 3) and stretches
		// across.
		panelDetalhes.add(panelChecks, c);

		Dimension d;
		// Each box is sized to its text width plus 25 pixels, 15 high, so the FlowLayout row keeps
		// them compact. The shared variable d holds the dimension for the matching
		// setPreferredSize.
		checkInativo.setMinimumSize(d = new Dimension(ScreenUtil
				.getTamanhoString(checkInativo.getText(),
						checkInativo.getFont()).width + 25, 15));
		checkInativo.setPreferredSize(d);
		checkSolicitaLote.setMinimumSize(d = new Dimension(ScreenUtil
				.getTamanhoString(checkSolicitaLote.getText(),
						checkSolicitaLote.getFont()).width + 25, 15));
		checkSolicitaLote.setPreferredSize(d);
		checkSolicitaPatrimonio.setMinimumSize(d = new Dimension(ScreenUtil
				.getTamanhoString(checkSolicitaPatrimonio.getText(),
						checkSolicitaPatrimonio.getFont()).width + 25, 15));
		checkSolicitaPatrimonio.setPreferredSize(d);
		checkImobilizado.setMinimumSize(d = new Dimension(ScreenUtil
				.getTamanhoString(checkImobilizado.getText(),
						checkImobilizado.getFont()).width + 25, 15));
		checkImobilizado.setPreferredSize(d);
		checkReutilizavel.setMinimumSize(d = new Dimension(ScreenUtil
				.getTamanhoString(checkReutilizavel.getText(),
						checkReutilizavel.getFont()).width + 25, 15));
		checkReutilizavel.setPreferredSize(d);
		checkCriarLoteKit.setMinimumSize(d = new Dimension(ScreenUtil
				.getTamanhoString(checkCriarLoteKit.getText(),
						checkCriarLoteKit.getFont()).width + 25, 15));
		checkCriarLoteKit.setPreferredSize(d);

		panelChecks.add(checkInativo);
		panelChecks.add(checkImobilizado);
		panelChecks.add(checkReutilizavel);
		panelChecks.add(checkSolicitaLote);
		panelChecks.add(checkSolicitaPatrimonio);
		panelChecks.add(checkCriarLoteKit);

		// Second row: Última Compra and Custos keep their natural size, and only Outras
		// Informações takes the extra width.
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		panelDetalhes.add(panelDetalhesUltimaCompra, c);
		c.gridx++;
		panelDetalhes.add(panelDetalhesCustos, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelDetalhes.add(panelDetalhesOutros, c);

		// Each info box is a small label/field grid. Rows advance by resetting gridx to 0 and
		// incrementing gridy.
		panelDetalhesUltimaCompra.setBorder(new TitledBorder("Última Compra"));
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.fill = GridBagConstraints.NONE;
		panelDetalhesUltimaCompra.add(labelDataUltimaCompra, c);
		c.gridx++;
		textDataUltimaCompra.setMinimumSize(new Dimension(90, 20));
		textDataUltimaCompra.setPreferredSize(new Dimension(90, 20));
		panelDetalhesUltimaCompra.add(textDataUltimaCompra, c);
		c.gridy++;
		c.gridx = 0;
		panelDetalhesUltimaCompra.add(labelQuantidadeUltimaCompra, c);
		c.gridx++;
		textQuantidadeUltimaCompra.setMinimumSize(new Dimension(90, 20));
		textQuantidadeUltimaCompra.setPreferredSize(new Dimension(90, 20));
		panelDetalhesUltimaCompra.add(textQuantidadeUltimaCompra, c);
		c.gridy++;
		c.gridx = 0;
		panelDetalhesUltimaCompra.add(labelValorUltimaCompra, c);
		c.gridx++;
		textValorUltimaCompra.setMinimumSize(new Dimension(90, 20));
		textValorUltimaCompra.setPreferredSize(new Dimension(90, 20));
		panelDetalhesUltimaCompra.add(textValorUltimaCompra, c);

		panelDetalhesCustos.setBorder(new TitledBorder("Custos"));
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.fill = GridBagConstraints.NONE;
		panelDetalhesCustos.add(labelPeps, c);
		c.gridx++;
		textPeps.setMinimumSize(new Dimension(90, 20));
		textPeps.setPreferredSize(new Dimension(90, 20));
		panelDetalhesCustos.add(textPeps, c);
		c.gridy++;
		c.gridx = 0;
		panelDetalhesCustos.add(labelUeps, c);
		c.gridx++;
		textUeps.setMinimumSize(new Dimension(90, 20));
		textUeps.setPreferredSize(new Dimension(90, 20));
		panelDetalhesCustos.add(textUeps, c);
		c.gridy++;
		c.gridx = 0;
		panelDetalhesCustos.add(labelCmc, c);
		c.gridx++;
		textCmc.setMinimumSize(new Dimension(90, 20));
		textCmc.setPreferredSize(new Dimension(90, 20));
		panelDetalhesCustos.add(textCmc, c);

		panelDetalhesOutros
				.setBorder(new TitledBorder("Outras Informações"));
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.fill = GridBagConstraints.NONE;
		panelDetalhesOutros.add(labelQuantidadeAtual, c);
		c.gridx++;
		textQuantidadeAtual.setMinimumSize(new Dimension(90, 20));
		textQuantidadeAtual.setPreferredSize(new Dimension(90, 20));
		panelDetalhesOutros.add(textQuantidadeAtual, c);
		c.gridy++;
		c.gridx = 0;
		panelDetalhesOutros.add(labelPontoReposicao, c);
		c.gridx++;
		textPontoReposicao.setMinimumSize(new Dimension(90, 20));
		textPontoReposicao.setPreferredSize(new Dimension(90, 20));
		panelDetalhesOutros.add(textPontoReposicao, c);
		c.gridy++;
		c.gridx = 0;
		panelDetalhesOutros.add(labelResponsavel, c);
		c.gridx++;
		// The responsible user's text spans two columns and stretches, unlike the fixed 90-pixel
		// fields above it.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		textResponsavel.setMinimumSize(new Dimension(90, 20));
		textResponsavel.setPreferredSize(new Dimension(90, 20));
		panelDetalhesOutros.add(textResponsavel, c);

		// tabs

		paneMaterial.addTab("Detalhamento por Célula",
				panelDetalhamentoCelula);
		paneMaterial.addTab("Movimentação", panelMovimentacao);
		paneMaterial.addTab("Patrimônio", panelPatrimonios);
		paneMaterial.addTab("Cotações", panelCotacoes);

		// Reuses the constraints from the Outras Informações box. The gridy increment places the
		// tab pane below the info boxes, and both weights let it take spare space in both
		// directions.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelDetalhes.add(paneMaterial, c);

		// detalhamento por celula

		modeloQuantidadeCelula = new ModeloGridTable(new String[] { "Código",
				"Célula", "Quantidade" }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// The class array must have one entry per column name (three here). A column index
				// past its end throws ArrayIndexOutOfBoundsException.
				Object[] classes = new Object[] { Integer.class, String.class,
						String.class };
				return (Class<?>) classes[columnIndex];
			}
		};
		tableQuantidadeCelula = new JTable(modeloQuantidadeCelula);
		modeloQuantidadeCelula.setColumnSize(new int[] { 60, 0, 80 },
				tableQuantidadeCelula);
		// The model also receives mouse events from the column header of its own table. The same
		// wiring is repeated for every grid below.
		tableQuantidadeCelula.getTableHeader().addMouseListener(
				modeloQuantidadeCelula);
		scrollQuantidadeCelula = new JScrollPane(tableQuantidadeCelula);
		panelDetalhamentoCelula.add(scrollQuantidadeCelula,
				BorderLayout.CENTER);

		// movimentacao

		modeloMovimentacao = new ModeloGridTable(new String[] { "Data/Hora",
				"Usuário", "Tipo", "Vl. Unitário", "Qtde.", "Vl. Total",
				"Origem" }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = new Object[] { String.class, String.class,
						String.class, String.class, String.class, String.class,
						String.class };
				return (Class<?>) classes[columnIndex];
			}
		};
		tableMovimentacao = new JTable(modeloMovimentacao);
		// Seven widths, one per column in the order of the name array above.
		modeloMovimentacao.setColumnSize(new int[] { 135, 0, 60, 80, 60, 80, 0 },
				tableMovimentacao);
		tableMovimentacao.getTableHeader().addMouseListener(modeloMovimentacao);
		scrollMovimentacao = new JScrollPane(tableMovimentacao);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelMovimentacao.add(scrollMovimentacao, c);

		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		// The label sits under the table. buscaMovimentacao sets its visibility, and a click
		// reaches EventoMouse.
		panelMovimentacao.add(labelCarregarTudoMovimentacao, c);
		labelCarregarTudoMovimentacao.addMouseListener(eventoMouse);

		// patrimonios

		modeloPatrimonios = new ModeloGridTable(new String[] {
				"Patrimônio", "Número NF.", "Série NF.", "Setor" }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// The NF number column is typed Integer, matching the MaterialPatrimonioBean value
				// put there by buscaPatrimonios.
				Object[] classes = new Object[] { String.class, Integer.class,
						String.class, String.class };
				return (Class<?>) classes[columnIndex];
			}
		};
		tablePatrimonios = new JTable(modeloPatrimonios);
		modeloPatrimonios.setColumnSize(new int[] { 120, 90, 70, 0 },
				tablePatrimonios);
		tablePatrimonios.getTableHeader()
				.addMouseListener(modeloPatrimonios);
		scrollPatrimonios = new JScrollPane(tablePatrimonios);
		panelPatrimonios.add(scrollPatrimonios, BorderLayout.CENTER);

		// cotacoes

		modeloCotacao = new ModeloGridTable(new String[] { "Código",
				"Data", "Situação", "Qtde. Original", "Observação" }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = new Object[] { Integer.class, String.class,
						String.class, String.class, String.class };
				return (Class<?>) classes[columnIndex];
			}
		};
		tableCotacao = new JTable(modeloCotacao);
		modeloCotacao.setColumnSize(new int[] { 60, 90, 80, 90, 0 },
				tableCotacao);
		tableCotacao.getTableHeader().addMouseListener(modeloCotacao);
		scrollCotacao = new JScrollPane(tableCotacao);
		scrollCotacao.setPreferredSize(new Dimension(20, 100));
		scrollCotacao.setMinimumSize(new Dimension(20, 100));

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelCotacoes.add(scrollCotacao, c);

		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		panelCotacoes.add(labelCarregarTudoCotacao, c);
		labelCarregarTudoCotacao.addMouseListener(eventoMouse);

		// lotes

		panelLotes.setBorder(new TitledBorder("Lotes"));

		// Tab order here is what POS_TAB_PEDIDOS (0) and POS_TAB_NOTAS (1) rely on.
		paneLotes.addTab("Pedidos", panelPedidos);
		paneLotes.addTab("Notas", panelNotas);

		// Column order here must match the Object[] built in buscaPedidos: code, company name,
		// date, unit value, quantity, total.
		modeloPedidos = new ModeloGridTable(new String[] { "Código",
				"Razão Social", "Data", "Valor Unit.", "Qtde.", "Total Mat." }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = new Object[] { Integer.class,
						String.class, String.class, String.class, String.class,
						String.class };
				return (Class<?>) classes[columnIndex];
			}
		};
		tablePedidos = new JTable(modeloPedidos);
		modeloPedidos.setColumnSize(new int[] { 60, 0, 90, 80, 60, 80 },
				tablePedidos);
		tablePedidos.getTableHeader().addMouseListener(modeloPedidos);
		scrollPedidos = new JScrollPane(tablePedidos);
		scrollPedidos.setPreferredSize(new Dimension(20, 100));
		scrollPedidos.setMinimumSize(new Dimension(20, 100));

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelPedidos.add(scrollPedidos, c);

		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		panelPedidos.add(labelCarregarTudoPedido, c);
		labelCarregarTudoPedido.addMouseListener(eventoMouse);

		// Column order must match buscaNotas rows: number, series, company name, date, unit value,
		// quantity, total.
		modeloNotas = new ModeloGridTable(new String[] { "Número", "Sér.",
				"Razão Social", "Data", "Valor Unit.", "Qtde.", "Total Mat." }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = new Object[] { Integer.class,
						String.class, String.class, String.class, String.class,
						String.class, String.class };
				return (Class<?>) classes[columnIndex];
			}
		};
		tableNotas = new JTable(modeloNotas);
		modeloNotas.setColumnSize(new int[] { 60, 40, 0, 90, 80, 60, 80 },
				tableNotas);
		tableNotas.getTableHeader().addMouseListener(modeloNotas);
		scrollNotas = new JScrollPane(tableNotas);
		scrollNotas.setPreferredSize(new Dimension(20, 100));
		scrollNotas.setMinimumSize(new Dimension(20, 100));

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelNotas.add(scrollNotas, c);

		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		panelNotas.add(labelCarregarTudoNota, c);
		labelCarregarTudoNota.addMouseListener(eventoMouse);

		// monta a tela toda

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.0;
		// The search row keeps its height (weighty 0). Of the extra vertical space, the details
		// band gets 0.7 and the lots band 0.3.
		painelCentral.add(panelBusca, c);
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.7;
		painelCentral.add(panelDetalhes, c);
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.3;
		painelCentral.add(panelLotes, c);
	}

	/**
	 * Carrega dados de todas as tabs, inclusive materiallote caso existam.
	 * 
	 * @param codigoMaterial
	 */
	private void carregaDados(String codigoMaterial) {
		// Every query uses the default filial from Variaveis, read once here and passed down.
		String filial = Variaveis.filialPadrao.toString();
		try {
			// If the lookup throws or returns null, materialAux is not a loaded material and the
			// block below fills nothing.
			materialAux = (MaterialBean) new MaterialService().getTodos(filial,
					codigoMaterial, null, null);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível carregar dados do material.\n"
							+ e.getMessage(), e.getStackTrace());
		}
		// The check boxes mirror the bean's flags. Criar lote no kit is bound to getFichaTecnica.
		if (materialAux != null) {
			checkInativo.setSelected(materialAux.getInativo());
			checkImobilizado.setSelected(materialAux.getImobilizado());
			checkReutilizavel.setSelected(materialAux.getReutilizavel());
			checkSolicitaLote
					.setSelected(materialAux.getSolicitarLote());
			checkSolicitaPatrimonio.setSelected(materialAux
					.getSolicitarPatrimonio());
			checkCriarLoteKit.setSelected(materialAux.getFichaTecnica());
			textDataUltimaCompra.setText(Funcoes.formataData(
					"dd/MM/yyyy", materialAux.getDataUltimaCompra()));
			// Quantity and value of the last purchase use the shared mask. Ponto de reposição
			// below uses the formataDecimal overload without a mask.
			textQuantidadeUltimaCompra.setText(Funcoes.formataDecimal(
					MASCARA_DECIMAL, materialAux
							.getQuantidadeUltimaCompra().doubleValue()));
			textValorUltimaCompra.setText(Funcoes.formataDecimal(
					MASCARA_DECIMAL, materialAux
							.getValorUltimaCompra().doubleValue()));
			textPontoReposicao
					.setText(Funcoes.formataDecimal(materialAux
							.getPontoReposicao().doubleValue()));
			// The responsible user is written only when present. Otherwise the field keeps the
			// empty text left by limparCampos.
			if (materialAux.getUsuario() != null) {
				textResponsavel.setText(materialAux.getUsuario().toString());
			}
			// buscaLotes runs first. Its final selection fires the list listener, which reads
			// materialAux.getCodigo(), so materialAux must already be set, as it is here.
			buscaLotes(filial, codigoMaterial);
			buscaSaldoValoresAtuais(filial, codigoMaterial);
			buscaQuantidadesCelula(filial, codigoMaterial);
			buscaMovimentacao(filial, codigoMaterial,
					LIMITE_BUSCA_INICIAL);
			// Asset rows come straight from the loaded bean, with no separate query.
			buscaPatrimonios(materialAux.getPatrimonios());
			buscaCotacoes(filial, codigoMaterial, LIMITE_BUSCA_INICIAL);
		}
	}

	/**
	 * Busca lotes do material.
	 * 
	 * @param codigoFilial
	 * @param codigoMaterial
	 */
	private void buscaLotes(String codigoFilial, String codigoMaterial) {
		modeloListaLotes.removeAllElements();
		modeloListaLotes.addElement(new ObjetoLote(LOTE_TODOS));
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", codigoFilial);
		chaves.put("mat_codigo", codigoMaterial);
		try {
			ArrayList<MaterialLoteBean> listaLotes = new MaterialLoteService()
					.getBeans(chaves, true);
			if (listaLotes != null) {
				// The sort uses MaterialLoteBean's natural ordering, which the bean must supply as
				// Comparable.
				Collections.sort(listaLotes);
			}
			for (int i = 0; listaLotes != null && i < listaLotes.size(); i++) {
				MaterialLoteBean aux = listaLotes.get(i);
				// The lot code serves as both the filter value and the display text. Restante is
				// quantity minus consumed quantity, for example 50 received and 12.5 consumed
				// gives 37.5.
				modeloListaLotes.addElement(new ObjetoLote(aux.getLote(),
						aux.getLote(), aux.getDataLote(), aux
								.getValidadeLote(), aux.getQuantidade(),
						aux.getQuantidade().doubleValue()
								- aux.getQuantidadeConsumida()
										.doubleValue()));
			}
		} catch (ThreadDaoException e) {
			ErrorLogger
					.mostraMensagem(this,
							"Não foi possível buscar lotes do material.\n"
									+ e.getMessage(), e.getStackTrace());
		}
		listLotes.setSelectionInterval(0, 0);
	}

	/**
	 * Busca saldo atual e custos.
	 * 
	 * @param codigoFilial
	 * @param codigoMaterial
	 */
	private void buscaSaldoValoresAtuais(String codigoFilial,
			String codigoMaterial) {
		// One statement serves the whole query and is closed in finally, whatever the outcome.
		Statement st = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select sde_saldo as saldo ");
			buf.append("       ,sde_totalpeps as peps ");
			buf.append("       ,sde_totalueps as ueps ");
			buf.append("       ,sde_totalcmc as cmc ");
			buf.append("   from saldoestoque ");
			buf.append("  where fil_codigo = ").append(codigoFilial);
			// The code is trimmed and parsed as a long. A non-numeric code throws
			// NumberFormatException, which the catch below shows as an error, and the four fields
			// keep their previous text.
			buf.append("    and mat_codigo = ").append(
					Long.parseLong(codigoMaterial.trim()));
			// When several balance rows match, the one with the largest saldo is used, and the
			// limit returns only that row.
			buf.append("  order by sde_saldo desc ");
			buf.append("  limit 1 ");
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				textQuantidadeAtual.setText(Funcoes.formataDecimal(rs
						.getDouble("saldo")));
				textPeps.setText(Funcoes.formataDecimal(
						MASCARA_DECIMAL, rs.getDouble("peps")));
				textUeps.setText(Funcoes.formataDecimal(
						MASCARA_DECIMAL, rs.getDouble("ueps")));
				textCmc.setText(Funcoes.formataDecimal(MASCARA_DECIMAL,
						rs.getDouble("cmc")));
			} else {
				// No balance row means zero stock and zero costs, not empty fields.
				textQuantidadeAtual.setText(Funcoes.formataDecimal(0));
				textPeps.setText(Funcoes.formataDecimal(MASCARA_DECIMAL,
						0));
				textUeps.setText(Funcoes.formataDecimal(MASCARA_DECIMAL,
						0));
				textCmc.setText(Funcoes.formataDecimal(MASCARA_DECIMAL, 0));
			}
		} catch (Exception e) {
			ErrorLogger
					.mostraMensagem(
							this,
							"Não foi possível buscar saldo/valores atuais.\n"
									+ e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Appends one row per cell balance: cell code, description and formatted saldo. It does not
	 * clear the grid first, so it relies on limparCampos having emptied it before a new material
	 * is loaded.
	 */
	private void buscaQuantidadesCelula(String codigoFilial,
			String codigoMaterial) {
		try {
			ArrayList<SaldoEstoqueCelulaBean> saldo = new SaldoEstoqueCelulaService()
					.getSaldoAtualEstoqueMaterial(codigoFilial, codigoMaterial);
			if (saldo != null) {
				for (SaldoEstoqueCelulaBean s : saldo) {
					modeloQuantidadeCelula.addLine(new Object[] {
							s.getCelula().getCodigo(),
							s.getCelula().getDescricao(),
							Funcoes.formataDecimal(MASCARA_DECIMAL, s
									.getSaldo().doubleValue()) });
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar quantidades das células.\n"
							+ e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Clears the grid, then adds the movements returned for this material. A null limit returns
	 * every movement, and LIMITE_BUSCA_INICIAL returns the first ten.
	 */
	private void buscaMovimentacao(String codigoFilial,
			String codigoMaterial, Integer limite) {
		modeloMovimentacao.clear();
		try {
			ArrayList<LancamentoEstoqueBean> lancamentos = new LancamentoEstoqueService()
					.getLancamentosMaterial(codigoFilial, codigoMaterial,
							limite);
			if (lancamentos != null) {
				for (LancamentoEstoqueBean l : lancamentos) {
					// Type and origin codes are turned into display text by Tipos. The user column
					// shows the user's code, not a name.
					Object[] linha = {
							Funcoes.formataData("dd/MM/yyyy HH:mm", l
									.getDataHora()),
							l.getUsuario().getCodigo(),
							Tipos.tipoLancamentoEstoque(l.getTipo()),
							Funcoes.formataDecimal(MASCARA_DECIMAL, l
									.getValorUnitario().doubleValue()),
							Funcoes.formataDecimal(MASCARA_DECIMAL, l
									.getQuantidade().doubleValue()),
							Funcoes.formataDecimal(MASCARA_DECIMAL, l
									.getValorTotal().doubleValue()),
							Tipos.tipoOrigemLancamentoEstoque(l
									.getTipoOrigem()) };
					modeloMovimentacao.addLine(linha);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar quantidades das células.\n"
							+ e.getMessage(), e.getStackTrace());
		}
		// The "load all" label shows only when the list was capped. After a click passes null it
		// disappears.
		labelCarregarTudoMovimentacao.setVisible(limite != null);
	}

	/**
	 * Appends one row per asset from the bean, with the sector shown by description. A null list
	 * adds nothing.
	 */
	private void buscaPatrimonios(
			ArrayList<MaterialPatrimonioBean> patrimonios) {
		if (patrimonios != null) {
			for (MaterialPatrimonioBean aux : patrimonios) {
				modeloPatrimonios.addLine(new Object[] {
						aux.getPatrimonio(),
						aux.getNumeroNotaFiscal(),
						aux.getSerie(),
						aux.getSetor().getDescricao() });
			}
		}
	}

	/**
	 * Busca últimas cotações do material.
	 * 
	 * @param codigoFilial
	 * @param codigoMaterial
	 */
	private void buscaCotacoes(String codigoFilial, String codigoMaterial,
			Integer limite) {
		// Same pattern as buscaMovimentacao: clear, fill from the service using the limit, then
		// show the "load all" label only for capped results.
		modeloCotacao.clear();
		try {
			ArrayList<CotacaoMaterialBean> cotacoes = new CotacaoMaterialService()
					.getCotacoesMaterial(codigoFilial, codigoMaterial,
							limite);
			if (cotacoes != null) {
				for (CotacaoMaterialBean c : cotacoes) {
					// Code, date, situation text and observation come from the parent quotation.
					// The quantity comes from this material's line in it.
					Object[] linha = {
							c.getCotacao().getCodigo(),
							Funcoes.formataData("dd/MM/yyyy", c
									.getCotacao().getDataHora()),
							Tipos.tipoCotacao(c.getCotacao()
									.getSituacao()),
							Funcoes.formataDecimal(MASCARA_DECIMAL,
									c.getQuantidade().doubleValue()),
							c.getCotacao().getObservacao() };
					modeloCotacao.addLine(linha);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar quantidades das células.\n"
							+ e.getMessage(), e.getStackTrace());
		}
		labelCarregarTudoCotacao.setVisible(limite != null);
	}

	/**
	 * Busca últimas notas fiscais de entrada de produto.
	 * 
	 * @param objeto
	 * @param codigoFilial
	 * @param codigoMaterial
	 */
	private void buscaNotas(ObjetoLote objeto, String codigoFilial,
			String codigoMaterial, Integer limite) {
		// The grid is always cleared first, and rows come either from a new query or from the
		// lot's cached rows.
		modeloNotas.clear();
		// Queries when nothing is cached, or when the cache does not match the request. For
		// example, on the first pick dadosNotas is null, so a capped query runs and caches with
		// todas=false. A click on "load all" passes null while todas is false, so the mismatch
		// forces a full query cached with todas=true. Picking the lot again later passes null, so
		// the cache is reused.
		if (objeto == null || objeto.dadosNotas == null
				|| !(objeto.todasNotasCarregadas && limite == null || !objeto.todasNotasCarregadas && limite != null)) {
			StringBuilder buf = new StringBuilder();
			buf.append(" select nfi.nfi_numero as numero ");
			buf.append("       ,nfi.ser_codigo as serie ");
			buf.append("       ,ent.ent_razaosocial as razaosocial");
			buf.append("       ,nfi.nfi_datahora as datahora ");
			buf.append("       ,nfm.nfm_valorunitario as valorunitario");
			buf.append("       ,nfm.nfm_quantidade as quantidade");
			buf.append("       ,nfm.nfm_valortotal as valortotal");
			// For a real lot, invoices are reached through the lot's stock entry and its invoice
			// link. The invoice line must also be for the same material.
			if (objeto.lote != null) {
				buf.append("   from materiallote mll ");
				buf.append("   join lanctoestoque lce on mll.fil_codigo = lce.fil_codigo and mll.lce_codigo = lce.lce_codigo ");
				buf.append("   join notafiscallanctoestoque nle on lce.fil_codigo = nle.fil_codigo and lce.lce_codigo = nle.lce_codigo ");
				buf.append("   join notafiscal nfi on nle.fil_codigo = nfi.fil_codigo and nle.nfi_codigo = nfi.nfi_codigo ");
				buf.append("   join entidade ent on nfi.fil_codigo = ent.fil_codigo and nfi.ent_codigo = ent.ent_codigo ");
				buf.append("   join notafiscalmaterial nfm on nfi.fil_codigo = nfm.fil_codigo and nfi.nfi_codigo = nfm.nfi_codigo and mll.mat_codigo = nfm.mat_codigo ");
				buf.append("  where mll.fil_codigo = ").append(codigoFilial);
				buf.append("    and mll.mat_codigo = ").append(
						codigoMaterial);
				// Single quotes in the lot code are doubled for the SQL literal, so O'B becomes
				// 'O''B'.
				buf.append("    and mll.mll_lote = '").append(objeto.lote.replace("'", "''"))
						.append("' ");
			} else {
				buf.append("   from notafiscal nfi ");
				buf.append("   join entidade ent on nfi.fil_codigo = ent.fil_codigo and nfi.ent_codigo = ent.ent_codigo ");
				buf.append("   join notafiscalmaterial nfm on nfi.fil_codigo = nfm.fil_codigo and nfi.nfi_codigo = nfm.nfi_codigo ");
				buf.append("  where nfm.fil_codigo = ").append(codigoFilial);
				buf.append("    and nfm.mat_codigo = ").append(
						codigoMaterial);
			}
			// Cancelled invoices are left out, and the newest come first, so the cap keeps the
			// latest ones.
			buf.append("    and nfi.usr_codcancelada IS NULL ");
			buf.append("  order by nfi.nfi_datahora desc ");
			if (limite != null) {
				buf.append("  limit ").append(limite);
			}
			Statement st = Conexao.getStatement();
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				ArrayList<Object[]> linhas = new ArrayList<Object[]>();
				while (rs.next()) {
					Object[] linha = {
							rs.getInt("numero"),
							rs.getString("serie"),
							rs.getString("razaosocial"),
							Funcoes.formataData("dd/MM/yyyy", rs
									.getDate("datahora")),
							Funcoes.formataDecimal(MASCARA_DECIMAL, rs
									.getDouble("valorunitario")),
							Funcoes.formataDecimal(MASCARA_DECIMAL, rs
									.getDouble("quantidade")),
							Funcoes.formataDecimal(MASCARA_DECIMAL, rs
									.getDouble("valortotal")) };
					modeloNotas.addLine(linha);
					// Each row goes both to the grid and to the list that becomes the lot's cache.
					linhas.add(linha);
				}
				// The cache is stored only after every row was read. If the query fails, the lot
				// keeps its old cache state and the next pick queries again.
				objeto.setDadosNotas(limite == null, linhas);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this,
						"Não foi possível buscar notas fiscais.\n"
								+ e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		} else {
			// Cache hit: replays the stored rows without touching the database.
			ArrayList<Object[]> linhas = objeto.dadosNotas;
			for (Object[] linha : linhas) {
				modeloNotas.addLine(linha);
			}
		}
		// Shown only when the list is capped. This holds for a cache hit too, since the caller's
		// limit follows the cached state.
		labelCarregarTudoNota.setVisible(limite != null);
	}

	/**
	 * Busca últimos pedidos de compra do material.
	 * 
	 * @param objeto
	 * @param codigoFilial
	 * @param codigoMaterial
	 */
	private void buscaPedidos(ObjetoLote objeto, String codigoFilial,
			String codigoMaterial, Integer limite) {
		modeloPedidos.clear();
		if (objeto == null || objeto.dadosPedidos == null
				|| !(objeto.todosPedidosCarregados && limite == null || !objeto.todosPedidosCarregados && limite != null)) {
			StringBuilder buf = new StringBuilder();
			buf.append(" select ped.ped_codigo as codigo ");
			buf.append("       ,entped.ent_razaosocial as razaosocial");
			buf.append("       ,ped.ped_datahora as datahora ");
			buf.append("       ,pma.pma_valorunitario as valorunitario ");
			buf.append("       ,pma.pma_quantidade as quantidade ");
			buf.append("       ,pma.pma_total as valortotal ");
			// For a real lot, orders are reached through the lot's stock entry and its order link.
			// The order line must also be for the same material.
			if (objeto.lote != null) {
				buf.append("   from materiallote mll ");
				buf.append("   join lanctoestoque lce on mll.fil_codigo = lce.fil_codigo and mll.lce_codigo = lce.lce_codigo ");
				buf.append("   join pedidolanctoestoque ple on lce.fil_codigo = ple.fil_codigo and lce.lce_codigo = ple.lce_codigo ");
				buf.append("   join pedido ped on ple.fil_codigo = ped.fil_codigo and ple.ped_codigo = ped.ped_codigo ");
				buf.append("   join entidade entped on ped.fil_codigo = entped.fil_codigo and ped.ent_codigo = entped.ent_codigo ");
				buf.append("   join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo and mll.mat_codigo = pma.mat_codigo ");
				buf.append("  where mll.fil_codigo = ").append(codigoFilial);
				buf.append("    and mll.mat_codigo = ").append(
						codigoMaterial);
				buf.append("    and mll.mll_lote = '").append(objeto.lote.replace("'", "''"))
						.append("' ");
			} else {
				buf.append("   from pedido ped ");
				buf.append("   join entidade entped on ped.fil_codigo = entped.fil_codigo and ped.ent_codigo = entped.ent_codigo ");
				buf.append("   join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo ");
				buf.append("  where pma.fil_codigo = ").append(codigoFilial);
				buf.append("    and pma.mat_codigo = ").append(
						codigoMaterial);
			}
			// Orders with an exclusion date are left out, and the newest come first, so the cap
			// keeps the latest ones.
			buf.append("    and ped.ped_dataexclusao IS NULL ");
			buf.append("  order by ped.ped_datahora desc ");
			if (limite != null) {
				buf.append("  limit ").append(limite);
			}
			Statement st = Conexao.getStatement();
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				ArrayList<Object[]> linhas = new ArrayList<Object[]>();
				while (rs.next()) {
					Object[] linha = {
							rs.getInt("codigo"),
							rs.getString("razaosocial"),
							Funcoes.formataData("dd/MM/yyyy", rs
									.getDate("datahora")),
							Funcoes.formataDecimal(MASCARA_DECIMAL, rs
									.getDouble("valorunitario")),
							Funcoes.formataDecimal(MASCARA_DECIMAL, rs
									.getDouble("quantidade")),
							Funcoes.formataDecimal(MASCARA_DECIMAL, rs
									.getDouble("valortotal")) };
					modeloPedidos.addLine(linha);
					linhas.add(linha);
				}
				// Records whether this load was unlimited, so later picks of the lot ask for the
				// matching limit and reuse these rows.
				objeto.setDadosPedidos(limite == null, linhas);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this,
						"Não foi possível buscar pedidos de compra.\n"
								+ e.getMessage(), e.getStackTrace());
			} finally {
				Conexao.fecharStatement(st);
			}
		} else {
			ArrayList<Object[]> linhas = objeto.dadosPedidos;
			for (Object[] linha : linhas) {
				modeloPedidos.addLine(linha);
			}
		}
		labelCarregarTudoPedido.setVisible(limite != null);
	}

	/**
	 * Realiza pesquisa do material.
	 */
	private void pesquisaMaterial() {
		// Opens the material search dialog over the Laboratorio window. A pick fills the code and
		// description, and a cancelled dialog (null) clears only the description, leaving any
		// typed code.
		try {
			MaterialVO material = (MaterialVO) new MaterialService()
					.pesquisaTodosVO(Laboratorio.getInstancia(),
							new MaterialVO(), "Pesquisando materiais", false);
			if (material != null) {
				textMaterialBusca.setText(material.getCodigo().toString());
				labelDescricaoMaterialBusca.setText(material.getDescricao());
			} else {
				labelDescricaoMaterialBusca.setText("");
			}
		} catch (Exception e1) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar dados do material.\n"
							+ e1.getMessage(), e1.getStackTrace());
		}
	}

	/**
	 * Resets the screen to insert status (2). In that status, with no material loaded,
	 * controlaCampos enables the search row, and focus moves to the code field when it can take
	 * it.
	 */
	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		if (textMaterialBusca.isEnabled() && textMaterialBusca.isFocusable()) {
			textMaterialBusca.grabFocus();
		}
	}

	/**
	 * No behaviour: the screen saves nothing, and no save button is placed in the bar.
	 */
	@Override
	@Deprecated
	public void salvar() {
	}

	/**
	 * Clears everything and sets status 1. controlaCampos then disables the search row, so the
	 * user must press Novo to search again.
	 */
	@Override
	public void cancelar() {
		limparCampos();
		setStatus(1);
		controlaCampos();
	}

	@Override
	@Deprecated
	public void excluir() {
	}

	@Override
	@Deprecated
	public void editar() {
	}

	/**
	 * Status 1 closes at once. In any other status the user is asked a yes/no question, and the
	 * window is hidden only on YES.
	 */
	@Override
	public void fechar() {
		if (getStatus() == 1
				|| Funcoes
						.mensagem(this,
								"Deseja excluir o registro selecionado?",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// se foi confirmado, fecha a tela
			setVisible(false);
		}
	}

	/**
	 * Always false, with no checks, because there is nothing to save.
	 */
	@Override
	@Deprecated
	public boolean validaCampos() {
		return false;
	}

	@Override
	@Deprecated
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override
	@Deprecated
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Retorna módulo de acesso.
	 * 
	 * @return
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0700800200");
	}

	/**
	 * Controla campos.
	 */
	private void controlaCampos() {
		boolean insert = getStatus() == 2;
		boolean materialSelecionado = materialAux != null;
		// The search row is active only in insert status with no material loaded. After a
		// successful Carregar it locks until Novo or Cancelar clears materialAux.
		textMaterialBusca.setEnabled(!materialSelecionado && insert);
		buttonBuscaMaterial.setEnabled(!materialSelecionado && insert);
		buttonCarregarMaterial.setEnabled(!materialSelecionado && insert);
		checkInativo.setEnabled(false);
		checkImobilizado.setEnabled(false);
		checkReutilizavel.setEnabled(false);
		checkSolicitaLote.setEnabled(false);
		checkSolicitaPatrimonio.setEnabled(false);
		checkCriarLoteKit.setEnabled(false);
		textDataUltimaCompra.setEnabled(false);
		textQuantidadeUltimaCompra.setEnabled(false);
		textValorUltimaCompra.setEnabled(false);
		textQuantidadeAtual.setEnabled(false);
		textPontoReposicao.setEnabled(false);
		textResponsavel.setEnabled(false);
		textPeps.setEnabled(false);
		textUeps.setEnabled(false);
		textCmc.setEnabled(false);
		// With no material, all four "load all" labels are hidden. With a material loaded, each
		// busca* method sets its own label.
		if (!materialSelecionado) {
			labelCarregarTudoCotacao.setVisible(false);
			labelCarregarTudoMovimentacao.setVisible(false);
			labelCarregarTudoNota.setVisible(false);
			labelCarregarTudoPedido.setVisible(false);
		}
		if (scrollListaLotes != null) {
			scrollListaLotes.setVisible(modeloListaLotes != null
					&& modeloListaLotes.size() > 1);
		}
	}

	/**
	 * Limpar campos.
	 */
	private void limparCampos() {
		textMaterialBusca.clear();
		labelDescricaoMaterialBusca.setText("");
		checkInativo.setSelected(false);
		checkImobilizado.setSelected(false);
		checkReutilizavel.setSelected(false);
		checkSolicitaLote.setSelected(false);
		checkSolicitaPatrimonio.setSelected(false);
		checkCriarLoteKit.setSelected(false);
		textDataUltimaCompra.clear();
		textQuantidadeUltimaCompra.clear();
		textValorUltimaCompra.clear();
		textQuantidadeAtual.clear();
		textPontoReposicao.clear();
		textResponsavel.clear();
		textPeps.clear();
		textUeps.clear();
		textCmc.clear();
		modeloQuantidadeCelula.clear();
		modeloMovimentacao.clear();
		modeloPatrimonios.clear();
		modeloListaLotes.clear();
		modeloPedidos.clear();
		modeloNotas.clear();
		modeloCotacao.clear();
		materialAux = null;
	}

	/**
	 * Renders each ObjetoLote as a multi-line HTML label. The same JLabel instance is reconfigured
	 * and returned for every cell.
	 */
	class ListRenderer extends JLabel implements ListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			ObjetoLote aux = (ObjetoLote) value;

			// The font is rebuilt on every call from the label's current font name, at 11 points
			// plain.
			setFont(new Font(getFont().getName(), Font.PLAIN, 11));
			setBorder(BorderFactory
					.createEmptyBorder(1, 1, 3, 1));

			StringBuffer buf = new StringBuffer("");
			buf.append("<html>");
			if (aux.loteMostrar != null) {
				buf.append("<b><i>").append(aux.loteMostrar).append(
						"</i></b><br>");
			}
			if (aux.data != null) {
				buf.append("<b>Data:</b> ").append(
						Funcoes.formataData("dd/MM/yyyy", aux.data))
						.append("<br>");
			}
			if (aux.validade != null) {
				buf.append("<b>Val.:</b> ").append(
						Funcoes.formataData("dd/MM/yyyy", aux.validade))
						.append("<br>");
			}
			if (aux.quantidade != null) {
				buf.append("<b>Qtde.:</b> ").append(
						Funcoes.formataDecimal(MASCARA_DECIMAL,
								aux.quantidade.doubleValue()))
						.append("<br>");
			}
			if (aux.restante != null) {
				buf.append("<b>Restante:</b> ").append(
						Funcoes.formataDecimal(MASCARA_DECIMAL,
								aux.restante.doubleValue())).append("<br>");
			}
			buf.append("</html>");

			setText(buf.toString());

			Color corBorda = Color.BLACK;
			// Uses the list's own selection colours, so a selected lot looks like a standard JList
			// selection.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Needed because a JLabel paints no background by default, and without it the
			// selection colour would not show.
			setOpaque(true);

			return this;
		}
	}

	/**
	 * One entry of the lot list. It holds the display data plus a per-lot cache of the order and
	 * invoice rows already loaded.
	 */
	class ObjetoLote {

		String lote = null;

		String loteMostrar = null;

		Date data = null;

		Date validade = null;

		Double quantidade = null;

		Double restante = null;

		/**
		 * Cached grid rows for this lot. Null until the first successful query, and replaced
		 * entirely by each new query.
		 */
		ArrayList<Object[]> dadosPedidos = null;

		ArrayList<Object[]> dadosNotas = null;

		/**
		 * True only when the cached orders came from an unlimited query. The list listener reads
		 * it to choose the limit, and buscaPedidos reads it to decide whether the cache fits.
		 */
		boolean todosPedidosCarregados = false;

		boolean todasNotasCarregadas = false;

		/**
		 * @param data
		 * @param validade
		 * @param quantidade
		 * @param restante
		 */
		public ObjetoLote(String lote, String loteMostrar, Date data,
				Date validade, Double quantidade, Double restante) {
			this.lote = lote;
			this.loteMostrar = loteMostrar;
			this.data = data;
			this.validade = validade;
			this.quantidade = quantidade;
			this.restante = restante;
		}

		public ObjetoLote(String loteMostrar) {
			this.loteMostrar = loteMostrar;
		}

		/**
		 * Flag and rows are set together, so the cache state and its contents cannot disagree.
		 */
		public void setDadosPedidos(boolean todosPedidosCarregados,
				ArrayList<Object[]> dadosPedidos) {
			this.todosPedidosCarregados = todosPedidosCarregados;
			this.dadosPedidos = dadosPedidos;
		}

		public void setDadosNotas(boolean todasNotasCarregadas,
				ArrayList<Object[]> dadosNotas) {
			this.todasNotasCarregadas = todasNotasCarregadas;
			this.dadosNotas = dadosNotas;
		}

	}

	/**
	 * Handles hover and click for the four "Carregar ..." labels. Its source check must match the
	 * label fields exactly.
	 */
	class EventoMouse extends MouseAdapter {

		public void mouseEntered(MouseEvent e) {
			((JLabel) e.getSource()).setForeground(COR_CARREGAR_SOBRE);
			// The hand cursor is set on the whole window, not on the label, and mouseExited
			// restores the default.
			HistoricoMaterial.this.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		public void mouseExited(MouseEvent e) {
			((JLabel) e.getSource()).setForeground(COR_CARREGAR_NORMAL);
			HistoricoMaterial.this.setCursor(Cursor.getDefaultCursor());
		}

		/**
		 * Reloads the matching list with a null limit, which removes the cap and hides the clicked
		 * label. A label is visible only after a material has loaded, so materialAux is set here.
		 */
		public void mouseClicked(MouseEvent e) {
			ObjetoLote lote = (ObjetoLote) listLotes.getSelectedValue();
			if (e.getSource() == labelCarregarTudoCotacao) {
				buscaCotacoes(Variaveis.filialPadrao.toString(),
						materialAux.getCodigo().toString(), null);
			} else if (e.getSource() == labelCarregarTudoMovimentacao) {
				buscaMovimentacao(Variaveis.filialPadrao.toString(),
						materialAux.getCodigo().toString(), null);
			} else if (e.getSource() == labelCarregarTudoPedido
					&& lote != null) {
				buscaPedidos(lote, Variaveis.filialPadrao.toString(),
						materialAux.getCodigo().toString(), null);
			} else if (e.getSource() == labelCarregarTudoNota && lote != null) {
				buscaNotas(lote, Variaveis.filialPadrao.toString(),
						materialAux.getCodigo().toString(), null);
			}
		}
	}
}
