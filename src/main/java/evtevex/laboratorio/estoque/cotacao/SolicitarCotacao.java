/*
 * Swing form that builds a stock-material quotation request (cotação) as a grid of material,
 * quantity and unit rows, then saves it through CotacaoService. Rows come from four sources: a
 * code typed into textMaterial and confirmed with OK, the multi-select material filter dialog, an
 * imported open stock requisition, or an existing cotação loaded for editing. Each of these
 * funnels into adicionarMaterial or adicionaMaterialAoModelo, and a repeated material code merges
 * into the existing row's quantity instead of adding a row. The inherited status drives which
 * inputs are enabled through controlaCampos. salvar validates the grid, converts it with
 * getBeanPreenchido, persists it, notifies the responsible person and resets the form.
 */
package evtevex.laboratorio.estoque.cotacao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.laboratorio.estoque.DialogoFiltroMateriais;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.CotacaoBean;
import evtevex.model.bean.estoque.CotacaoMaterialBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.service.estoque.CotacaoService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.RequisicaoEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Status values read and set here: 1 is idle with inputs disabled, 2 is creating after novo, and 3
 * is editing after editar; cancelar and a successful salvar return it to 1.
 */
public class SolicitarCotacao extends FrmCadPadrao{

	private JButton buttonBuscaMaterial = new JButton();
	private JButton buttonOk = new JButton("OK");
	private JPanel painelBotaoImportar;
	private JButton botaoImportar;
	private JLabel labelAux1 = new JLabel();
	private JLabel labelAux2 = new JLabel();
	private JLabel labelAux3 = new JLabel();
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelDescricaoMaterial = new JLabel();
	private JLabel labelMaterial = new JLabel("Material");
	private JLabel labelQuantidade = new JLabel("Qtde.");
	private JLabel labelUnidade = new JLabel("Unidade");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelVlrData = new JLabel();
	private JLabel labelVlrUnidade = new JLabel();
	private JLabel labelVlrUsuario = new JLabel();
	private JLabel labelVlrCodigo = new JLabel();
	private JPanel panelCabecalho = new JPanel(new GridBagLayout());
	private JPanel panelObservacao = new JPanel(new GridBagLayout());
	private JPanel panelMateriais = new JPanel(new GridBagLayout());
	private JScrollPane scrollMateriais;
	private JScrollPane scrollObservacao;
	private TTextField textMaterial = new TTextField(18, TTextField.TEXTO);
	private TTextField textQuantidade = new TTextField(10, TTextField.DECIMAL);
	private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));
	private ModeloGridTable modeloMateriais;
	private JTable tableMateriais;
	/**
	 * Material found by the last focus-lost lookup on textMaterial. buttonOk adds it and resets it
	 * to null, and every failed lookup also nulls it, so OK never adds a material from an earlier
	 * lookup.
	 */
	private MaterialBean materialAux = null;
	/**
	 * Creation timestamp stored on the cotação. novo sets it to the current time and
	 * preencherCampos copies it from a loaded cotação, so an edit keeps the original time;
	 * labelVlrData only shows a formatted copy.
	 */
	private Date dataHoraCriacao = null;
	/**
	 * Field initializers run after the superclass constructor returns, so this captures the
	 * buttons already placed in the inherited painelBotoes before the constructor replaces that
	 * panel and re-adds the JButtons to the new one.
	 */
	private Component[] botoesPadrao = painelBotoes.getComponents();

	public SolicitarCotacao() {
		super();
		Funcoes.criaBarraDescricao(this,
								   "Solicitar Cotação",
								   "Solicitação de cotação de materiais",
								   "estoque/solicitar_cotacao.jpg");
		
		ScreenUtil.setBorda(new Component[] { labelVlrUsuario,
											  labelVlrData,
											  labelDescricaoMaterial,
											  labelVlrUnidade,
											  labelVlrCodigo }, 
							new TitledBorder(""));
		
		// excluir does nothing in this form, so its inherited button is hidden.
		botaoExcluir.setVisible(false);

		Funcoes.imagemPesquisa(buttonBuscaMaterial);

		painelCentral.setLayout(new GridBagLayout());

		// On leaving the material field, resolves the typed code to an active material of the
		// default filial and fills description and unit. An empty field does nothing, and a lookup
		// exception marks the material as not registered.
		textMaterial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(textMaterial)) {
					return;
				}

				MaterialBean bean = null;
				try {
					bean = (MaterialBean) new MaterialService().getAtivo(
							Variaveis.filialPadrao, textMaterial.getText(),
							null, null);
				}
				catch (Exception e1) {
					labelDescricaoMaterial.setText("Não cadastrado");
					materialAux = null;
					return;
				}
				
				// getAtivo returned no material, so the user may pick one through the
				// alternative-material screen, which receives the null bean and the text field.
				if (bean == null) {
					// irá abrir uma tela que permite escolher o material desejado ou um alternativo
					bean = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(bean, textMaterial);
				}

				if (bean != null) {
					// Rewrites the field with the resolved material's code, which can differ from
					// what was typed when an alternative was chosen.
					textMaterial.setText(bean.getCodigo().toString());
					labelDescricaoMaterial.setText(bean.getDescricao());
					labelVlrUnidade.setText(bean.getUnidadeMedida().getCodigo());
					materialAux = bean;

					if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
						ScreenUtil.requisitarFoco(textQuantidade);
					}
				}
				else {
					labelDescricaoMaterial.setText("Não cadastrado");
					materialAux = null;
				}
			}
		});

		// A non-focusable button leaves focus in textMaterial when clicked, so the click does not
		// trigger the focus-lost lookup above.
		buttonBuscaMaterial.setFocusable(false);
		buttonBuscaMaterial.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							List<HashMap<String,Object>> materiais = null;
							DialogoFiltroMateriais diag = new DialogoFiltroMateriais(
									Laboratorio.getInstancia());
							diag.setVisible(true);
							// Materials are added only when the dialog was confirmed and returned
							// a non-empty selection.
							if (diag.getOk()) {
								materiais = diag.getMateriaisSelecionados();
								if (materiais != null) {
									Iterator it = materiais.iterator();
									if (materiais.size() > 0) {

										SplashMensagem janelaEspera = SplashMensagem
												.getInstancia(SolicitarCotacao.this);
										janelaEspera.mostrar("Adicionando materiais");
										// Progress uses integer division before rounding; for
										// example, the 1st of 3 materials gives 1 * 100 / 3 = 33,
										// so the text reads 33%, and the 3rd gives exactly 100%.
										int i = 0;
										int qtde = materiais.size();

										while (it.hasNext()) {
											HashMap<String, Object> reg = (HashMap<String, Object>) it
													.next();
											i++;
											janelaEspera.setText("Adicionando materiais - "
													+ (int) Funcoes
															.arredondar(
																	(float) (i * 100 / qtde),
																	2)
													+ "%");
											
											// Each selected row's "Código" value is looked up
											// again as an active material in the default filial;
											// rows that resolve to null are skipped without a
											// message.
											MaterialBean material = (MaterialBean) new MaterialService()
													.getAtivo(
															Variaveis.filialPadrao,
															String
																	.valueOf(reg
																			.get("Código")),
															null,null);

											if (material != null) {
												// The "Qtde." value from the dialog row must be a
												// Double; a code already in the grid has this
												// quantity added to its row.
												adicionarMaterial(material,
																  (Double) reg
																		.get("Qtde."));
											}

										}
										janelaEspera.apagar();
									}
								}

							}
						}
						catch (Exception e1) {
							ErrorLogger
									.mostraMensagem(Laboratorio.getInstancia(),
													"Não foi possível adicionar materiais.\n"
															+ e1
																	.getMessage(),
													e1
															.getStackTrace());
						}
					}
				});

		buttonOk.setMnemonic('O');
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty quantity is rejected before any parsing; the warning is shown and focus
				// returns to the quantity field.
				if (Funcoes.textoVazio(textQuantidade)) {
					Funcoes.mensagem(SolicitarCotacao.this,
									 "A quantidade não foi informada.",
									 Funcoes.MENSAGEM_AVISO);
					if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
						ScreenUtil.requisitarFoco(textQuantidade);
					}
					return;
				}
				else if (Double.valueOf(textQuantidade.getText()) <= 0) {
					Funcoes.mensagem(SolicitarCotacao.this,
									 "A quantidade informada deve ser maior que zero.",
									 Funcoes.MENSAGEM_AVISO);
					if (textQuantidade.isEnabled() && textQuantidade.isFocusable()) {
						ScreenUtil.requisitarFoco(textQuantidade);
					}
					return;
				}
				// If the last lookup failed, materialAux is null and nothing is added, but the
				// material fields are still cleared below.
				if (materialAux != null) {
					adicionarMaterial(materialAux, Double
							.parseDouble(textQuantidade.getText()));
				}
				textMaterial.setText("");
				labelDescricaoMaterial.setText("");
				materialAux = null;
				if (textMaterial.isEnabled() && textMaterial.isFocusable()) {
					ScreenUtil.requisitarFoco(textMaterial);
				}
			}
		});

		// Header row: code, user and date value labels separated by fixed 20-pixel spacer labels.
		// labelAux2 takes weightx 1 and absorbs extra width, which keeps the values packed to the
		// left.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelCodigo, gridBagConstraints);
		labelVlrCodigo.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrCodigo.setMinimumSize(new Dimension(60, 20));
		labelVlrCodigo.setPreferredSize(new Dimension(60, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelVlrCodigo, gridBagConstraints);
		labelAux3.setMinimumSize(new Dimension(20, 20));
		labelAux3.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelAux3, gridBagConstraints);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelUsuario, gridBagConstraints);
		labelVlrUsuario.setMinimumSize(new Dimension(90, 20));
		labelVlrUsuario.setPreferredSize(new Dimension(90, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelVlrUsuario, gridBagConstraints);
		labelAux1.setMinimumSize(new Dimension(20, 20));
		labelAux1.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelAux1, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelData, gridBagConstraints);
		labelVlrData.setMinimumSize(new Dimension(150, 20));
		labelVlrData.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelVlrData, gridBagConstraints);
		labelAux2.setMinimumSize(new Dimension(20, 20));
		labelAux2.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelCabecalho.add(labelAux2, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		
		// painelCentral stacks three rows: header at gridy 0, materials at gridy 1 with weighty 1
		// so it takes the vertical space, and observação at gridy 2.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(1, 1, 2, 1);
		painelCentral.add(panelCabecalho, gridBagConstraints);
		panelMateriais.setBorder(BorderFactory.createTitledBorder("Materiais"));
		// The hidden "Objeto" column holds the material object for each row.
		// adicionarListaMateriais and getBeanPreenchido read it by name through findColumn, even
		// though it is removed from the visible columns.
		modeloMateriais = new ModeloGridTable(new String[] { "Código",
				"Material", "Quantidade", "Unidade", "Objeto" }) {
			// No cell is edited in place; quantities change only through the Space key or a
			// double-click, which open the quantity dialog.
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			// The column classes are indexed by model column, in the same order as the header
			// names above.
			public Class getColumnClass(int columnIndex) {
				Object[] classes = new Object[] { Integer.class, String.class,
						Object.class, String.class, MaterialBean.class };
				return (Class) classes[columnIndex];
			}

			// A structure change makes the table rebuild its view columns from the model, so
			// "Objeto" is removed from view again. The IllegalArgumentException thrown when the
			// column is already absent is ignored.
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if (tableMateriais != null) {
						tableMateriais
								.removeColumn(tableMateriais
										.getColumn("Objeto"));
					}
				}
				catch (IllegalArgumentException e) {
				}
			}

			// The model is registered as the header's mouse listener below; after the superclass
			// handles the click, "Objeto" is hidden again in case that handling rebuilt the
			// columns.
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableMateriais.removeColumn(tableMateriais
							.getColumn("Objeto"));
				}
				catch (IllegalArgumentException e1) {
				}
			}

		};
		tableMateriais = new JTable(modeloMateriais);
		// Delete asks to remove the selected row and Space edits its quantity. Unlike the
		// double-click handler, neither key checks the status.
		tableMateriais.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerMaterialSelecionado();
				}
				else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					alteraQuantidadeMaterial();
				}
			}
		});

		tableMateriais.getSelectionModel().addListSelectionListener(
																	 new ListSelectionListener() {
																		public void valueChanged(
																								 ListSelectionEvent e) {
																			if (e
																					.getValueIsAdjusting()) {
																				return;
																			}
																		}

																	});

		// A double-click edits the quantity only while creating (2) or editing (3), the same rule
		// controlaCampos uses for the inputs.
		tableMateriais.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if(getStatus() == 2
							|| getStatus() == 3){
						alteraQuantidadeMaterial();
					}
				}
			}
		});

		modeloMateriais.setColumnSize(new int[] { 70, 0, 90, 70, 0 },tableMateriais);
		tableMateriais.getTableHeader().addMouseListener(modeloMateriais);
		// Initial hiding of "Objeto"; the model keeps the column and its values.
		tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));

		scrollMateriais = new JScrollPane(tableMateriais);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;

		// gridy is overwritten to 2 below, so the table sits under the label row (0) and the input
		// row (1) and spans 9 columns.
		gridBagConstraints.gridwidth = 9;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 0;
		panelMateriais.add(scrollMateriais, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		labelMaterial.setDisplayedMnemonic('M');
		labelMaterial.setLabelFor(textMaterial);
		panelMateriais.add(labelMaterial, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 3;
		labelQuantidade.setDisplayedMnemonic('Q');
		labelQuantidade.setLabelFor(textQuantidade);
		panelMateriais.add(labelQuantidade, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 4;
		panelMateriais.add(labelUnidade, gridBagConstraints);
		textMaterial.setMinimumSize(new Dimension(70, 20));
		textMaterial.setPreferredSize(new Dimension(70, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;
		panelMateriais.add(textMaterial, gridBagConstraints);
		buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 1;
		panelMateriais.add(buttonBuscaMaterial, gridBagConstraints);
		labelDescricaoMaterial.setMinimumSize(new Dimension(200, 20));
		labelDescricaoMaterial.setPreferredSize(new Dimension(200, 20));
		labelDescricaoMaterial.setRequestFocusEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 2;
		panelMateriais.add(labelDescricaoMaterial, gridBagConstraints);
		textQuantidade.setMinimumSize(new Dimension(50, 20));
		textQuantidade.setPreferredSize(new Dimension(50, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 3;
		panelMateriais.add(textQuantidade, gridBagConstraints);
		labelVlrUnidade.setMinimumSize(new Dimension(50, 20));
		labelVlrUnidade.setPreferredSize(new Dimension(50, 20));
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 4;
		panelMateriais.add(labelVlrUnidade, gridBagConstraints);
		buttonOk.setMargin(new Insets(1, 1, 1, 1));
		buttonOk.setMinimumSize(new Dimension(40, 20));
		buttonOk.setPreferredSize(new Dimension(40, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 5;
		panelMateriais.add(buttonOk, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		painelCentral.add(panelMateriais, gridBagConstraints);
		panelObservacao.setBorder(BorderFactory
				.createTitledBorder("Observação"));
		scrollObservacao = new JScrollPane(textObservacao);
		scrollObservacao.setMinimumSize(new Dimension(100, 50));
		scrollObservacao.setPreferredSize(new Dimension(100, 50));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelObservacao.add(scrollObservacao, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		painelCentral.add(panelObservacao, gridBagConstraints);
		
		// Replaces the inherited button panel with a GridBag panel: Importar sits at the left, and
		// a filler label with weightx 2 pushes the standard buttons to the right.
		painelBotoes = new JPanel();
		painelBotoes.setLayout(new GridBagLayout());
		painelBotoes.setFocusable(false);
		painelBotaoImportar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		botaoImportar = new JButton("Importar");
		botaoImportar.setMnemonic('I');
		botaoImportar.setEnabled(false);
		painelBotaoImportar.add(botaoImportar);
		painelBotoes.add(painelBotaoImportar);
		add(painelBotoes, BorderLayout.SOUTH);
		GridBagConstraints g = new GridBagConstraints();
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 2;
		painelBotoes.add(new JLabel(), g);
		GridBagConstraints gbcBotoes = new GridBagConstraints();
		gbcBotoes.insets = new Insets(0, 3, 0, 3);
		// Only JButton components captured in botoesPadrao are moved, each with 3-pixel side
		// insets; other inherited components are not re-added.
		for (Component componente : botoesPadrao) {
			if (componente instanceof JButton) {
				painelBotoes.add(componente, gbcBotoes);
			}
		}

		botaoImportar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Import is ignored while the inherited flagDialogAberto is set.
				if (!flagDialogAberto) {
					importar();
				}
			}
		});

		// Applies the enable rule for whatever status the superclass starts with.
		controlaCampos();
	}

	/**
	 * Lets the user pick an open stock requisition, loads its full bean from the default filial,
	 * and merges its materials into the grid after the replace-or-keep question. Cancelling the
	 * search returns null and does nothing; a load failure is logged and the method stops.
	 */
	private void importar() {
		RequisicaoEstoqueVO reqVO = new RequisicaoEstoqueVO();

		reqVO = (RequisicaoEstoqueVO) new RequisicaoEstoqueService()
			.pesquisaRequisicaoAbertaVO(Laboratorio.getInstancia(), reqVO,
											"Pesquisando Requisições de Estoque",
											false);
		
		if (reqVO != null) {
			RequisicaoEstoqueBean reqBean = null;

			try {
				reqBean = (RequisicaoEstoqueBean) new RequisicaoEstoqueService()
					.get(Variaveis.filialPadrao, reqVO.getCodigo().toString());
				
			}catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e
						.getStackTrace(), "RequisicaoMaterial:importar");
				return;
			}

			if (reqBean != null) {
				// -1 means the question dialog was dismissed. 0 (empty grid), 3 (grid cleared) and
				// 4 (grid kept) all continue the import.
				if (showDialogSubstituirOuAtualizar() != -1) {
					if (reqBean.getMateriais() != null) {
						adicionarListaMateriais(reqBean.getMateriais());
					}

					controlaCampos();
				}

			}
		}

	}

	/**
	 * @return 0 não há lista existente, 3 lista substituída (limpa),
	 *         4 manter a lista existente, -1 nenhuma escolha
	 */
	private int showDialogSubstituirOuAtualizar() {
		int resp = 0;
		if (modeloMateriais.getRowCount() > 0) {

			resp = Funcoes.mensagem(this,"Já existe uma lista de Materiais. O que deseja fazer?",Funcoes.MENSAGEM_PERGUNTA_LISTA_MATERIAIS);


			if (resp == 3) {
				modeloMateriais.clear();
				return resp;
			}
			else if (resp == 4) {
				return resp;
			}
			else if (resp == -1) {
				return resp;
			}
		}
		// Any other answer from the question dialog also falls through to 0, so importar proceeds
		// with the existing rows kept.
		return 0;
	}

	/**
	 * Asks for confirmation and removes the row at the table's selected index; controlaCampos runs
	 * whether or not a row was removed.
	 */
	private void removerMaterialSelecionado() {
		int resp = Funcoes.mensagem(this,"Deseja remover o material?",Funcoes.MENSAGEM_PERGUNTA);
		// YES_OPTION is taken as confirmation, as in cancelar and fechar.
		if (resp == JOptionPane.YES_OPTION) {
			modeloMateriais.removeLine(tableMateriais.getSelectedRow());
		}
		controlaCampos();
	}

	/**
	 * Adds a material row, or merges into an existing one. Rows are matched by the Integer in
	 * "Código", so the same material never gets two rows through this path. A null bean adds
	 * nothing and only refreshes field enabling.
	 */
	private void adicionarMaterial(MaterialBean bean, Double quantidade) {
		if (bean != null) {
			for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
				if (bean.getCodigo().intValue() == ((Integer) modeloMateriais
						.getValueAt(i, modeloMateriais.findColumn("Código")))
						.intValue()) {
					// The stored quantity is display text in a dot-thousands, comma-decimal
					// format; for example, "1.234,50" becomes "1234.50" and parses to 1234.5.
					// Adding 10 then gives 1244.5, which is reformatted back into the cell.
					Double quantidadeAtual = Double.parseDouble(modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Quantidade")).toString().replace(".", "").replace(",", "."));
					quantidade += quantidadeAtual;

					modeloMateriais.setValueAt(Funcoes
							.formataDecimal(quantidade), i, modeloMateriais
							.findColumn("Quantidade"));
					// A merge returns here, so the input fields are not cleared, the grid is not
					// re-sorted and controlaCampos is not called.
					return;
				}
			}
			adicionaMaterialAoModelo(bean, quantidade);

			// A new row re-sorts by the column the user last sorted on (without flipping its
			// direction), or by "Material" when no sort column is set.
			if (modeloMateriais.getColunaOrdenacao() != -1) {
				modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais
						.getColunaOrdenacao());
			}
			else {
				modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais
						.findColumn("Material"));

			}
			
			textMaterial.setText("");
			textQuantidade.setText("");
			labelVlrUnidade.setText("");
		}

		controlaCampos();
	}

	/**
	 * Appends one row in column order; the bean itself goes into the hidden "Objeto" column.
	 * Callers handle sorting and duplicate codes.
	 */
	private void adicionaMaterialAoModelo(MaterialBean bean, Double quantidade) {
		modeloMateriais.addLine(new Object[] { bean.getCodigo(),
				bean.getDescricao(), Funcoes.formataDecimal(quantidade),
				bean.getUnidadeMedida().getCodigo(), bean });
	}

	/**
	 * Merges requisition items into the grid. For each item, every current row is scanned: a row
	 * whose hidden object has the same material code gets the item's quantity added, and each
	 * scanned row's code is recorded. Items whose code was never seen are appended, so an item
	 * appended earlier in the loop is matched like any other row by later items. Sorting happens
	 * once at the end, and the method always returns true.
	 */
	private boolean adicionarListaMateriais(
			ArrayList<RequisicaoEstoqueMaterialBean> materiais) {
		ArrayList<Integer> codigosMateriais = new ArrayList<Integer>();
		for (int i = 0; i < materiais.size(); i++) {
			for (int j = 0; j < modeloMateriais.getRowCount(); j++) {
				Object aux = null;
				aux = modeloMateriais.getValueAt(j, modeloMateriais
						.findColumn("Objeto"));

				if (aux instanceof RequisicaoEstoqueMaterialBean) {
					codigosMateriais
							.add(((RequisicaoEstoqueMaterialBean) aux)
									.getMaterial().getCodigo());
					// A row holding a requisition item is updated in place by
					// adicionarMaterialRequisicaoBean.
					adicionarMaterialRequisicaoBean(materiais.get(i), j, aux);
				}
				else if (aux instanceof MaterialBean) {
					codigosMateriais.add(((MaterialBean) aux).getCodigo());
					// A row holding a MaterialBean merges through adicionarMaterial, which finds
					// the same row again by its "Código" value.
					adicionarMaterialBean(materiais.get(i), aux);
				}
				else if (aux instanceof MaterialVO) {
					codigosMateriais.add(((MaterialBean) aux).getCodigo());
					MaterialBean auxBean = (MaterialBean) ((MaterialVO) aux)
							.toBean();
					adicionarMaterialBean(materiais.get(i), auxBean);
				}
			}

			// codigosMateriais grows across items and can hold duplicates; it is used only for
			// this membership test.
			if (!codigosMateriais.contains(materiais.get(i).getMaterial()
					.getCodigo())) {
				// New items are converted with toBean so the hidden column holds a MaterialBean,
				// which the MaterialBean branch above matches for later items.
				adicionaMaterialAoModelo((MaterialBean) materiais.get(i)
						.getMaterial().toBean(), materiais.get(i)
						.getQuantidade());
			}

		}

		if (modeloMateriais.getColunaOrdenacao() != -1) {
			modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais
					.getColunaOrdenacao());
		}
		else {
			modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais
					.findColumn("Material"));
		}
		controlaCampos();

		return true;
	}

	/**
	 * Merges the requisition quantity only when the row's material code equals the item's code,
	 * then returns focus to the material field if it can take it.
	 */
	private void adicionarMaterialBean(RequisicaoEstoqueMaterialBean material,
			Object aux) {
		if (material != null
				&& ((MaterialBean) aux).getCodigo().intValue() == material
						.getMaterial().getCodigo().intValue()) {
			adicionarMaterial((MaterialBean) aux, material.getQuantidade());
			if (textMaterial.isFocusable() && textMaterial.isEnabled()) {
				textMaterial.grabFocus();
			}
		}

	}

	/**
	 * The new quantity is the item's quantity plus the quantity held by the row's requisition
	 * item; for example, 3.0 + 2.0 writes 5,00 in the given row. The cell's displayed value is not
	 * read.
	 */
	private void adicionarMaterialRequisicaoBean(
			RequisicaoEstoqueMaterialBean material, int linha, Object aux) {

		if (material != null
				&& ((RequisicaoEstoqueMaterialBean) aux).getMaterial()
						.getCodigo().intValue() == material.getMaterial()
						.getCodigo().intValue()) {

			Double quantidadeAtualizada = material.getQuantidade()
					+ ((RequisicaoEstoqueMaterialBean) aux).getQuantidade();
			modeloMateriais.setValueAt(Funcoes
					.formataDecimal(quantidadeAtualizada), linha,
					modeloMateriais.findColumn("Quantidade"));

			if (textMaterial.isFocusable() && textMaterial.isEnabled()) {
				textMaterial.grabFocus();
			}
		}

	}

	/**
	 * Resets every input, the header labels, the grid and the creation time. Status and the
	 * Importar button are left to the callers.
	 */
	private void limparCampos() {
		labelVlrCodigo.setText("");
		labelVlrUsuario.setText("");
		labelVlrData.setText("");
		textMaterial.setText("");
		labelDescricaoMaterial.setText("");
		textQuantidade.setText("");
		labelVlrUnidade.setText("");
		textObservacao.setText("");
		modeloMateriais.clear();
		dataHoraCriacao = null;
	}

	/**
	 * Material, quantity, OK and observação inputs are enabled only in status 2 or 3.
	 */
	private void controlaCampos() {
		boolean habilitar = getStatus() == 2
				|| getStatus() == 3;
		textMaterial.setEnabled(habilitar);
		buttonBuscaMaterial.setEnabled(habilitar);
		textQuantidade.setEnabled(habilitar);
		buttonOk.setEnabled(habilitar);
		textObservacao.setEnabled(habilitar);
	}

	/**
	 * After confirmation, discards the form and returns to status 1 with import disabled; any
	 * other answer keeps everything.
	 */
	public void cancelar() {
		if (Funcoes
				.mensagem(this,
								 "As informações adicionadas serão perdidas.",
								 Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			botaoImportar.setEnabled(false);
			controlaCampos();
		}
	}

	@Deprecated
	public void excluir() {
	}

	public void fechar() {
		// In status 1 there is nothing pending, so the form closes without asking. Otherwise it
		// closes only on a YES_OPTION response.
		if (getStatus() == 1
				|| Funcoes.mensagem(this,
										   "Deseja excluir o registro selecionado?",
										   Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}

	/**
	 * Starts a new cotação: an empty form in status 2, with the logged-in user and the current
	 * time in the header, import enabled, and focus on the material field.
	 */
	public void novo() {
		limparCampos();

		setStatus(2);
		controlaCampos();
		botaoImportar.setEnabled(true);
		labelVlrUsuario.setText(Variaveis.login);
		dataHoraCriacao = new Date();
		labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss",
												 dataHoraCriacao));
		if (textMaterial.isEnabled() && textMaterial.isFocusable()) {
			textMaterial.grabFocus();
		}
	}

	/**
	 * Rejects a save silently when the user or date header is empty, which happens when neither
	 * novo nor editar filled them. It warns when the grid is empty or when any row's quantity is
	 * zero or less.
	 */
	public boolean validaCampos() {
		if (Funcoes.textoVazio(labelVlrUsuario.getText())) {
			return false;
		}

		if (Funcoes.textoVazio(labelVlrData.getText())) {
			return false;
		}
		if (modeloMateriais.getRowCount() <= 0) {
			Funcoes.mensagem(this,
							 "Não é possível salvar, pois não há nenhum material na solicitação.",
							 Funcoes.MENSAGEM_AVISO);
			return false;
		}
		for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
			// limpaDecimal strips the display formatting before parsing; the cell is expected to
			// hold a String.
			Double qtde = Double
					.parseDouble(Funcoes
							.limpaDecimal((String) modeloMateriais
									.getValueAt(i, modeloMateriais
											.findColumn("Quantidade"))));
			if (qtde <= 0) {
				Funcoes
						.mensagem(
								this,
								"A quantidade do material: " + modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Material")) + "\n deve ser maior que zero.",
								Funcoes.MENSAGEM_AVISO);
				return false;
			}
		}
		return true;
	}

	public static long getModuloAcesso() {
		return Long.parseLong("1200100100");
	}

	/**
	 * Passed by salvar as the copy-filiais argument to gravaAutoCopiaSemCommit.
	 */
	protected String getCopiaFiliais() {
		return null;
	}

	/**
	 * Validates, builds the bean from the form and saves it. Any exception during the save or the
	 * steps after it calls Conexao.anulaSQL and shows a warning, leaving the form and status
	 * unchanged so the user can retry.
	 */
	public void salvar() {
		CotacaoService service = new CotacaoService();
		if (validaCampos()) {
			CotacaoBean bean = getBeanPreenchido();
			if (bean != null) {
				try {
					// The service receives 0 for a new cotação (status 2) and 1 for an edit.
					service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1,
													Variaveis.filialPadrao,
													getCopiaFiliais());
					Conexao.arquivaSQL();
					if (getStatus() == 2) {
						// The code shown is read from the bean after gravaAutoCopiaSemCommit, so
						// for a new cotação it is whatever that call left on the bean.
						Funcoes.mensagem(this,
							     "Cotação gerada com o código: " + bean.getCodigo() + ".",
							     Funcoes.MENSAGEM_INFORMACAO);
					}
					else if (getStatus() == 3) {
						Funcoes.mensagem(this,
							     "Cotação editada com sucesso!",
							     Funcoes.MENSAGEM_INFORMACAO);
					}
					// The status is still 2 or 3 here. It is reset only afterwards because this
					// call and the messages above depend on it. A failed notification does not undo
					// the committed save, so the form is cleared either way.
					try {
						service.enviaMensagemResponsavel(bean, getStatus() == 3);
					} catch (Exception eMensagem) {
						Funcoes.mensagem(this, "A cotação foi salva, mas não foi possível enviar a mensagem ao responsável.", Funcoes.MENSAGEM_AVISO);
					}
					limparCampos();
					botaoImportar.setEnabled(false);
					setStatus(1);
					controlaCampos();
				}
				catch (Exception e) {
					try {
						Conexao.anulaSQL();
					}
					catch (SQLException e1) {
					}
					Funcoes.mensagem(Laboratorio.getInstancia(),
							 "Não foi possível inserir a cotação. - "
									 + e.getMessage(),
							 Funcoes.MENSAGEM_AVISO);
				}
			}
		}
	}

	/**
	 * Opens the cotação search filtered by situation "S", the situation getBeanPreenchido always
	 * saves, then loads the full bean by the chosen row's filial and code. Returns null when the
	 * search is cancelled or, after a warning, when loading fails.
	 */
	private AbstractThreadBean pesquisar() {
		CotacaoService service = new CotacaoService();
		AbstractThreadVO vo;
		try {
			vo = service.pesquisaVO(this.getTopLevelAncestor(),
											new CotacaoVO(),
											"Pesquisando Cotações", 
											new String[]{ "S" });
			if (vo == null) {
				return null;
			}
			return (CotacaoBean) service.get(
					String.valueOf(((CotacaoVO)vo).getFilial().getCodigo()),
					String.valueOf(((CotacaoVO)vo).getCodigo()));
		}
		catch (Exception e) {
			Funcoes.mensagem(this,"Não foi possível carregar dados da cotação.",Funcoes.MENSAGEM_AVISO);
		}
		return null;
	}

	/**
	 * Copies header fields from a loaded cotação and rebuilds the grid from its materials. Each
	 * item is reloaded with getTodos, not the getAtivo used for typed codes; a failed load skips
	 * that item with a warning.
	 */
	private void preencherCampos(CotacaoBean cotacao) {
		if (cotacao != null) {
			labelVlrCodigo.setText(String.valueOf(cotacao.getCodigo()));
			labelVlrUsuario.setText(cotacao.getUsuario().getCodigo());
			dataHoraCriacao = cotacao.getDataHora();
			labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss",
					 cotacao.getDataHora()));
			textObservacao.setText(cotacao.getObservacao());
			
			if (cotacao.getMateriaisCotacao() != null) {
				Set<CotacaoMaterialBean> materais = cotacao.getMateriaisCotacao();
				Iterator<CotacaoMaterialBean> it = materais.iterator();
				while (it.hasNext()) {
					CotacaoMaterialBean material = it.next();
					MaterialBean beanMaterial = null;
					try {
						beanMaterial = (MaterialBean)new MaterialService().getTodos(String.valueOf(material.getFilial().getCodigo()),
																  	  String.valueOf(material.getMaterial().getCodigo()),
																  	  null ,
																  	  null);
					}catch (Exception e) {
						Funcoes.mensagem(this, "Não foi possível carregar dados do material. Cód. Material: "
									+ material.getMaterial().getCodigo(), Funcoes.MENSAGEM_AVISO);
						continue;
					}
					
					// Going through adicionarMaterial merges any repeated codes. If getTodos
					// returned null, the item adds no row.
					adicionarMaterial(beanMaterial, material.getQuantidade());
					
				}
			}
		}
	}

	/**
	 * Loads a cotação for editing. preencherCampos runs while the old status is still set, so the
	 * controlaCampos call after setStatus(3) is the one that enables the inputs.
	 */
	public void editar() {
		limparCampos();
		CotacaoBean bean = (CotacaoBean) pesquisar();
		// The login is shown first; when a cotação loads, preencherCampos overwrites it with the
		// cotação's own user.
		labelVlrUsuario.setText(Variaveis.login);
		if (bean != null) {
			preencherCampos(bean);
			setStatus(3);
			controlaCampos();
			botaoImportar.setEnabled(true);
			if (textMaterial.isEnabled() && textMaterial.isFocusable()) {
				textMaterial.grabFocus();
			}
		}
		else {
			botaoImportar.setEnabled(false);
		}
	}

	/**
	 * F2 opens the material search dialog only while the material field has focus.
	 */
	public void pressioneiF2() {
		if (textMaterial.hasFocus()) {
			buttonBuscaMaterial.doClick();
		}
	}

	/**
	 * Builds the CotacaoBean to save from the form. The code is set only when one is shown, that
	 * is, when editing. Filial and user come from the session values, not from the loaded cotação.
	 */
	private CotacaoBean getBeanPreenchido() {
		CotacaoBean cotacao = new CotacaoBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		
		if (!Funcoes.textoVazio(labelVlrCodigo.getText())) {
			cotacao.setCodigo(Integer.parseInt(labelVlrCodigo.getText()));
		}
		
		cotacao.setFilial(filial);
		cotacao.setDataHora(dataHoraCriacao);
		cotacao.setObservacao(textObservacao.getText());
		// The situation is always "S", which is the filter pesquisar uses, so saved cotações can
		// be found again by editar.
		cotacao.setSituacao("S");
		cotacao.setUsuario(usuario);
		HashSet<CotacaoMaterialBean> materiais = new HashSet<CotacaoMaterialBean>();
		
		for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
			CotacaoMaterialBean material = new CotacaoMaterialBean();
			material.setFilial(filial);
			Object mat = modeloMateriais.getValueAt(i,modeloMateriais.findColumn("Objeto"));
			// The hidden object may be a MaterialVO, used as is, or a MaterialBean, converted with
			// toVO.
			if (mat instanceof MaterialVO) {
				material.setMaterial((MaterialVO) modeloMateriais.getValueAt(i,modeloMateriais.findColumn("Objeto")));
			}else if (mat instanceof MaterialBean) {
				material.setMaterial((MaterialVO) ((MaterialBean)modeloMateriais.getValueAt(i,modeloMateriais.findColumn("Objeto"))).toVO());
			}
			material.setQuantidade(Double
					.parseDouble(Funcoes
							.limpaDecimal((String) modeloMateriais
									.getValueAt(i, modeloMateriais
											.findColumn("Quantidade")))));
			
			materiais.add(material);
		}
		
		// The material set is assigned only when non-empty; validaCampos already blocks saving an
		// empty grid.
		if (!materiais.isEmpty()) {
			cotacao.setMateriaisCotacao(materiais);
		}
		
		return cotacao;
	}

	/**
	 * Shows this form in a modal 700x600 dialog, already in status 2 and pre-filled. Each element
	 * of materiais must be {MaterialBean, Double}, and repeated materials merge. setVisible blocks
	 * until the dialog is hidden.
	 */
	public static void novaInstanciaDialog(Frame owner, final ArrayList<Object[]> materiais) {
		final JDialog aux = new JDialog(owner, "Solicitar Cotação", true);
		aux.setSize(700, 600);
		// The fechar override also hides the owning dialog, since the form itself is only a panel
		// inside it.
		SolicitarCotacao cotacao = new SolicitarCotacao() {
			public void fechar() {
				super.fechar();
				aux.setVisible(false);
			}
		};
		// novo runs before the materials are added because it clears the grid.
		cotacao.novo();
		for (int i = 0; i < materiais.size(); i++) {
			Object[] valores = materiais.get(i);
			cotacao.adicionarMaterial((MaterialBean) valores[0], (Double) valores[1]);
		}
		Container painelConteudo = aux.getContentPane();
		painelConteudo.setLayout(new BorderLayout());
		painelConteudo.add(cotacao, BorderLayout.CENTER);
		((JPanel) painelConteudo).setBorder(ScreenUtil.criarBordaVazia());
		aux.setLocationRelativeTo(Laboratorio.getInstancia());
		aux.setVisible(true);		
	}
	
	public String getRetornoParaPesquisa() {
		return "";
	}

	public String getCampoRetornoParaPesquisa() {
		return null;
	}
	
	
	/**
	 * Replaces the selected row's quantity with the value from the quantity dialog. It does
	 * nothing when the grid is empty or no row is selected, and the value is written back even
	 * when it did not change.
	 */
	private void alteraQuantidadeMaterial() {
		if(modeloMateriais.getRowCount() > 0){
			 
			 if(tableMateriais.getSelectedRow() > -1){// só altera se houver uma linha selecionada
			 
					int linha = tableMateriais.getSelectedRow();
					int coluna = modeloMateriais.findColumn("Quantidade");
					
					// The cell holds formatted text, so it is cleaned with limpaDecimal before
					// parsing and reformatted with formataDecimal when written back.
					Double quantidade = Double.parseDouble(Funcoes.limpaDecimal((String) modeloMateriais.getValueAt(linha, coluna)));
					quantidade = mostraDialogAlteracaoQuantidade(quantidade);
					modeloMateriais.setValueAt(Funcoes.formataDecimal(quantidade), linha, coluna);
			 }
		}
	}

	
	/**
	 * Shows the quantity dialog seeded with the current value and returns its new value, or the
	 * old value when the dialog yields null.
	 */
	private Double mostraDialogAlteracaoQuantidade(Double valorAntigo) {

		DialogAlteracaoQuantidade diag = new DialogAlteracaoQuantidade(valorAntigo);
		
		return (diag.getNovoValor() == null ? valorAntigo : diag.getNovoValor());
	}
	
	
}
