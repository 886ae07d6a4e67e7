/*
 * Modal Swing dialog that spreads a material's entry or exit quantity over the lots of one stock
 * cell, or only shows those lots. The constructor stores the quantities and the caller's lot list
 * and builds either the editing screen or the read-only view. It then routes each lot into one of
 * two grids, "Novos" for lots created or changed in this operation and "Cadastrados" for existing
 * ones, or into the side list lotesRemovidos. The user types a lot into the fields and confirms it
 * with adicionarLote, or picks a grid row with Space to load it back into the fields or with
 * Delete to drop it, and each add, edit or delete recomputes the totals. Before the dialog closes,
 * acaoOk checks that the lots add up to the requested quantity, and the caller reads the result
 * through getLotes or getLotesAlterados, which rebuild it from the grid rows.
 */
package evtevex.laboratorio.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.MaterialLoteService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Dialog built on the OK/Cancel base dialog. It also registers itself as HierarchyListener on
 * textLote so it can set the first focus once that field is on screen.
 */
public class SolicitarLoteMaterial extends AbstractDialogoOKCancelar implements HierarchyListener {

	/**
	 * Widths are paired by index with the headers in colunasGrid and applied by
	 * ModeloGridTable.setColumnSize. configuraGrid replaces both arrays together, so their lengths
	 * stay equal.
	 */
	private int colunasTamanho[] = {0, 80, 80, 0, 60, 75, 0};

	
	/**
	 * Values for tipoOperacao. VISUALIZAR selects the read-only screen. ADICIONAR and REMOVER
	 * decide which fields, buttons and checks apply in controlarCampos, adicionarLote,
	 * verificaAdicionarLote and the key handlers.
	 */
	public final static int TIPO_OPERACAO_ADICIONAR_LOTE = 0;
	public final static int TIPO_OPERACAO_REMOVER_LOTE   = 1;
	public final static int TIPO_OPERACAO_VISUALIZAR_LOTE = 2;
	public final static int TIPO_OPERACAO_BAIXA = 3;
	public final static String TIPO_OPERACAO_LOTE_HISTORICO = "A";

	/**
	 * Colors shared by both renderers and the legend: blue text marks a fully consumed lot, green
	 * text a partly consumed one, and a yellow background an expired one.
	 */
	public static final Color COR_LOTE_CONSUMIDO = Color.BLUE;
	public static final Color COR_LOTE_EM_CONSUMO = new Color(60, 130, 0);
	public static final Color COR_LOTE_VENCIDO = new Color(255, 255, 0);

	/**
	 * Indices into each row built by addLinhaGrid. The visible cells are formatted copies. The
	 * MaterialLoteBean stored at COLUNA_OBJETO is what getLotes, the totals and the renderers
	 * read, so any row change must keep that bean current.
	 */
	private final int COLUNA_LOTE = 0;
	private final int COLUNA_DATA = 1;
	private final int COLUNA_VALIDADE = 2;
	private final int COLUNA_CELULA = 3;
	private final int COLUNA_QUANTIDADE = 4;
	private final int COLUNA_CONSUMIDO = 5;
	private final int COLUNA_OBSERVACAO = 6;
	private final int COLUNA_ABERTO = 7;
	private final int COLUNA_OBJETO = 8;
	

	private JLabel labelMaterial = new JLabel("Material:");
	private JLabel labelLote = new JLabel("Lote:");
	private JLabel labelValidade = new JLabel("Validade:");
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelDias = new JLabel("Dias:");
	/**
	 * The text is chosen in montaTela: "Qtde. lote:" when entering a quantity, "Qtde. remover:" in
	 * every other case.
	 */
	private JLabel labelQuantidade = new JLabel("");
	private JLabel labelObservacao = new JLabel("Observação");
	private JLabel labelVlrUnidade1 = new JLabel();
	/**
	 * Display labels for the right-hand totals, rewritten by atualizarTotais.
	 */
	private JLabel labelVlrQtdeTotal = new JLabel("0,00");
	private JLabel labelVlrQtdeSaida = new JLabel("0,00");
	private JLabel labelVlrQtdeRestanteTotal = new JLabel("0,00");


	private JLabel labelDescricaoMaterial = new JLabel();
	private TTextField textLote = new TTextField(40,TTextField.TEXTO);
	private TTextField textValidade = new TTextField(10,TTextField.DATA);
	private TTextField textData = new TTextField(10,TTextField.DATA);
	private TTextField textQuantidade = new TTextField(12,TTextField.DECIMAL);
	/**
	 * Number of days to add to textData. When focus leaves this field, it fills textValidade and
	 * is then cleared again.
	 */
	private TTextField textDias = new TTextField(3, TTextField.INTEIRO);
	private JButton buttonValidade = new JButton();
	private JButton buttonData = new JButton();
	private JButton buttonGerarLoteInterno = new JButton("Gerar");
	private JTextArea areaObservacao = new JTextArea();
	private JScrollPane scrollObservacao = null;
	private JPanel panelBotoesLote = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelLotes = new JPanel(new BorderLayout());	
	private JPanel panelTotal = new JPanel(new GridBagLayout());
	private JPanel panelLegenda = new JPanel(new GridBagLayout());
	private JButton buttonAdicionarAbrirLote = new JButton("Adicionar e abrir");
	private JButton buttonAdicionarLote = new JButton("Adicionar");
	private JButton buttonCancelarLote = new JButton("Cancelar edição");
	private ModeloGridTable modeloLotesNovos = null;
	private JTable tableLotesNovos = null;
	private JScrollPane scrollLotesNovos = null;
	private ModeloGridTable modeloLotesAntigos = null;
	/**
	 * Default headers without the "Aberto" column; configuraGrid adds that column when lot opening
	 * is required.
	 */
	private String[] colunasGrid = {"Lote", "Data", "Validade", "Célula", "Qtde.", "Consumido", "Observação"}; 
	private JTable tableLotesAntigos = null;
	private JScrollPane scrollLotesAntigos = null;
	private JTabbedPane paneLotes = new JTabbedPane();

	/**
	 * List handed in by the caller. carregarDadosLotes reads it once, and from then on the grid
	 * rows and lotesRemovidos hold the working set.
	 */
	private ArrayList<MaterialLoteBean> lotes = null;
	/**
	 * Lots shown in neither grid that still have to reach the caller through getLotes: those
	 * already flagged removed, those from another or unnamed cell, and saved lots the user
	 * deletes.
	 */
	private ArrayList<MaterialLoteBean> lotesRemovidos = new ArrayList<MaterialLoteBean>();

	/**
	 * Bean currently loaded into the fields for editing, one per grid. modificarLoteSelecionado
	 * sets one and clears the other, and null tells adicionarLote to create a new lot.
	 */
	private MaterialLoteBean loteSelecionadoNovos = null;
	private MaterialLoteBean loteSelecionadoAntigos = null;
	private Integer codigoMaterial = null;
	private boolean isKit = false;
	
	/**
	 * Requested quantities. The constructor turns null into 0, so throughout the class qtdeInserir
	 * > 0 marks an entry and qtdeRemover > 0 marks an exit.
	 */
	private double qtdeInserir = 0d;
	private double qtdeRemover = 0d;
	private double qtdeOriginal = 0d;

	private String codigoUnidade = "";
	
	private Double saldoAtual = null;
	private Double saldoSaidaAtual = null;
	
	/**
	 * Stock cell whose lots are handled. montaTela reads its description for the panel title, and
	 * acaoOk and adicionarLote read its automatic write-off flag, so the editing screen needs it
	 * non-null.
	 */
	private CelulaEstoqueVO celulaEstoque = null;
	
	/**
	 * Copied onto every lot saved by adicionarLote.
	 */
	private boolean loteEntrada = false;
	
	private int tipoOperacao = -1;
	
	/**
	 * True while a grid row is loaded into the fields. The two row indices say which grid and row
	 * adicionarLote overwrites, and both are -1 outside editing.
	 */
	private boolean isEditando = false;
	private int linhaEdicaoNovos = -1;
	private int linhaEdicaoAntigos = -1;

	/**
	 * Lets modificarLoteSelecionado enter edit mode on an expired lot.
	 */
	private boolean isInutilizar = false;


	/**
	 * Replaces the headers and widths with versions that include the "Aberto" checkbox column. The
	 * grid models are built from colunasGrid, so this only affects the grids when it runs before
	 * montaTela or montaTelaVisualizacao.
	 */
	private void configuraGrid() {
		/* última coluna é "Aberto" */
		colunasGrid = new String[] {"Lote", "Data", "Validade", "Célula", "Qtde.", "Consumido", "Observação", "Aberto"};
		
		colunasTamanho = new int[] {0, 80, 80, 0, 60, 75, 0, 40};
	}

	/**
	 * Convenience constructor that delegates with loteEntrada set to false. The delegated
	 * constructor has already called configuraGrid and built the grids, so the call below only
	 * reassigns the two arrays.
	 */
	public SolicitarLoteMaterial(Frame pai, Integer codigoMaterial, String descricaoMaterial, String descricaoUnidade,
			boolean isKit, ArrayList<MaterialLoteBean> lotes, int tipoOperacao, Double qtdeOriginal, Double qtdeInserir,
			Double qtdeRemover, Double saldoAtual, CelulaEstoqueVO celulaEstoque, ArrayList<MaterialLoteBean> lotesSugestao,
			boolean isInutilizar) {
		
		this(pai, codigoMaterial, descricaoMaterial, descricaoUnidade, isKit, lotes, tipoOperacao, qtdeOriginal, qtdeInserir,
			qtdeRemover, saldoAtual,celulaEstoque, false, lotesSugestao, isInutilizar);
		
		if(ParametrosGerais.isExigirAberturaLote()) {
			configuraGrid();
		}
	
	}

	
	public SolicitarLoteMaterial(Frame pai, Integer codigoMaterial, String descricaoMaterial, String descricaoUnidade,
			boolean isKit, ArrayList<MaterialLoteBean> lotes, int tipoOperacao, Double qtdeOriginal, Double qtdeInserir,
			Double qtdeRemover, Double saldoAtual, CelulaEstoqueVO celulaEstoque, boolean loteEntrada, ArrayList<MaterialLoteBean> lotesSugestao,
			boolean isInutilizar) {
		
		super(pai, null);
		
		// Must come before montaTela, which creates both ModeloGridTable instances from
		// colunasGrid and colunasTamanho.
		if(ParametrosGerais.isExigirAberturaLote()) {
			configuraGrid();
		}
		
		this.lotes = lotes;
		this.loteEntrada = loteEntrada;
		this.codigoUnidade = descricaoUnidade;
		this.codigoMaterial = codigoMaterial;
		this.tipoOperacao = tipoOperacao;
		// Null quantities become 0 so the many qtdeInserir and qtdeRemover comparisons can work on
		// primitives.
		this.qtdeOriginal = qtdeOriginal == null ? 0d : qtdeOriginal;
		this.qtdeInserir = qtdeInserir == null ? 0d : qtdeInserir;
		this.qtdeRemover = qtdeRemover == null ? 0d : qtdeRemover;
		this.saldoAtual = saldoAtual;
		this.celulaEstoque = celulaEstoque;
		this.isKit = isKit;
		this.isInutilizar = isInutilizar;

		labelVlrUnidade1.setText(descricaoUnidade);

		// Every operation other than VISUALIZAR gets the editing screen.
		if(tipoOperacao != TIPO_OPERACAO_VISUALIZAR_LOTE) {
			montaTela(descricaoMaterial);
		} else {
			montaTelaVisualizacao(descricaoMaterial);
		}
		
		// Pre-fills what is still missing from the entry. With qtdeInserir 10 and Novos already
		// holding lots of 4 and 2, the field shows 4. Both screen builders create
		// modeloLotesNovos, so this call is valid in either mode.
		if(this.qtdeInserir > 0) {
			textQuantidade.setText(Funcoes.formataDecimal(qtdeInserir - getTotalInseridoLotesNovos()));
		}

		// Runs after carregarDadosLotes, so suggestions are appended to the lots already loaded.
		preencheLotesSugestao(lotesSugestao);
		
	}
	
	/**
	 * Appends each suggested lot to Novos, with this dialog's cell in the Célula column, then
	 * refreshes the totals. A null list leaves the grids as loaded.
	 */
	private void preencheLotesSugestao(ArrayList<MaterialLoteBean> lotesSugestao) {
		if(lotesSugestao==null) {
			return;
		}
		
		for (MaterialLoteBean lote : lotesSugestao) {
			addLinhaGrid(modeloLotesNovos, lote, celulaEstoque);
		}
		
		atualizarTotais();
		
	}
	
	/**
	 * Builds the editing screen in a fixed order: grids, panels, the GridBag layout row by row,
	 * listeners, lot loading, sorting, and finally the field state from controlarCampos.
	 * carregarDadosLotes needs the models to exist first, and controlarCampos needs every
	 * component constructed.
	 */
	private void montaTela(String descricaoMaterial) {

		setModal(true);
		textLote.addHierarchyListener(this);
		// The buttonCancelar branch of actionPerformed sets this back to true before passing the
		// event to the parent again.
		setUsuarioPodeCancelar(false);

		String titulo = "";

		// The insert wording needs both a positive qtdeInserir and ADICIONAR. Any other
		// combination, including ADICIONAR with a zero quantity, gets the removal title and the
		// "Alterar" button text.
		if(qtdeInserir > 0 && tipoOperacao == TIPO_OPERACAO_ADICIONAR_LOTE) {
			titulo = "Inserindo \"" + Funcoes.formataDecimal(qtdeInserir);
			labelQuantidade.setText("Qtde. lote:");
		} else {
			titulo = "Removendo \"" + Funcoes.formataDecimal(qtdeRemover);
			labelQuantidade.setText("Qtde. remover:");
			buttonAdicionarLote.setText("Alterar");
		}

		titulo += " " + codigoUnidade + "\" nos lotes do material";

		labelDescricaoMaterial.setText(Funcoes.textoVazio(descricaoMaterial) ? "" : descricaoMaterial);
		setTitle(titulo);

		modeloLotesNovos = new ModeloGridTable(colunasGrid);
		// Returning Boolean for COLUNA_ABERTO makes JTable show that column as a checkbox. Every
		// other column uses the String renderer set below.
		tableLotesNovos = new JTable(modeloLotesNovos){
			public Class<?> getColumnClass(int column){
				if(column == COLUNA_ABERTO) {
					return Boolean.class;
				} else {
					return String.class;
				}
			}
		};

		tableLotesNovos.setDefaultRenderer(String.class, new RendererLotes());
		tableLotesNovos.getTableHeader().addMouseListener(modeloLotesNovos);
		modeloLotesNovos.setColumnSize(colunasTamanho, tableLotesNovos);

		scrollLotesNovos = new JScrollPane();
		scrollLotesNovos.setViewportView(tableLotesNovos);

		modeloLotesAntigos = new ModeloGridTable(colunasGrid);
		tableLotesAntigos = new JTable(modeloLotesAntigos){
			public Class<?> getColumnClass(int column){
				if(column == COLUNA_ABERTO) {
					return Boolean.class;
				} else {
					return String.class;
				}
			}
		};

		tableLotesAntigos.setDefaultRenderer(String.class, new RendererLotes());
		// Cadastrados also gets a checkbox renderer that applies the same expiry and consumption
		// colors as RendererLotes. Novos keeps JTable's default Boolean renderer.
		tableLotesAntigos.setDefaultRenderer(Boolean.class, new RendererLotesBoolean());

		tableLotesAntigos.getTableHeader().addMouseListener(modeloLotesAntigos);
		modeloLotesAntigos.setColumnSize(colunasTamanho, tableLotesAntigos);

		scrollLotesAntigos = new JScrollPane();
		scrollLotesAntigos.setViewportView(tableLotesAntigos);

		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());

		// adicionarLote also cuts the stored observation to 300 characters.
		areaObservacao.setDocument(new TTextAreaDocument(300));
		areaObservacao.setLineWrap(true);
		scrollObservacao = new JScrollPane(areaObservacao);

		ScreenUtil.setBorda(new Component[] {labelVlrUnidade1}, new TitledBorder(""));

		setResizable(false);

		setSize(770, 450);

		montaPanelTotal(panelTotal);

		montaPanelLegenda(panelLegenda);

		// Novos appears only when nothing is being removed. This matches actionPerformed, which
		// sends edits to Novos when qtdeRemover is 0 and to Cadastrados otherwise.
		if(qtdeRemover == 0) {
			paneLotes.addTab("Novos", scrollLotesNovos);
		}

		paneLotes.addTab("Cadastrados", scrollLotesAntigos);
		JPanel panelTabbed = new JPanel(new BorderLayout());
		panelTabbed.setBorder(new TitledBorder("Informações dos lotes da célula de estoque " + celulaEstoque.getDescricao()));
		panelTabbed.add(paneLotes, BorderLayout.CENTER);
		panelLotes.add(panelTabbed);

		panelBotoesLote.add(buttonCancelarLote);
		panelBotoesLote.add(buttonAdicionarAbrirLote);
		panelBotoesLote.add(buttonAdicionarLote);

		// Layout
		Insets insetPadrao = new Insets(1, 0, 0, 1);
		// One constraints object is reused for every add, so each field set before an add carries
		// over to the next one. Each row below resets gridx, insets, fill and width as it needs.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, insetPadrao.bottom, insetPadrao.right);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0d;
		c.weighty = 0d;

		// Linha 1
		labelMaterial.setLabelFor(labelDescricaoMaterial);
		panelCentral.add(labelMaterial, c);

		labelDescricaoMaterial.setMaximumSize(null);
		labelDescricaoMaterial.setMinimumSize(new Dimension(20, 20));
		labelDescricaoMaterial.setPreferredSize(new Dimension(20, 20));
		c.gridx++;
		c.gridwidth = 12;

		ScreenUtil.setBorda(new Component[] {labelDescricaoMaterial}, new TitledBorder(""));
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCentral.add(labelDescricaoMaterial, c);

		// Linha 2
		c.gridx = 0;
		c.gridy++;
		labelLote.setLabelFor(textLote);
		labelLote.setDisplayedMnemonic('L');
		panelCentral.add(labelLote, c);

		c.gridx++;
		c.gridwidth = 2;
		textLote.setMinimumSize(new Dimension(220, 20));
		textLote.setPreferredSize(new Dimension(220, 20));
		// Kits get their lot number from the Gerar button; controlarCampos keeps this rule.
		textLote.setEnabled(!isKit);
		c.insets = new Insets(2, insetPadrao.left, insetPadrao.bottom, insetPadrao.right);
		panelCentral.add(textLote, c);

		c.gridwidth  = 1;
		c.gridx+=3;
		// The generator button appears only for a kit entry. Otherwise an empty 40-pixel label
		// takes the same cell so the following columns keep their positions.
		if(isKit && qtdeInserir > 0) {
			buttonGerarLoteInterno.setMnemonic('G');
			buttonGerarLoteInterno.setMinimumSize(new Dimension(60, 20));
			buttonGerarLoteInterno.setMaximumSize(new Dimension(60, 20));
			buttonGerarLoteInterno.setMargin(new Insets(1, 1, 1, 1));
			panelCentral.add(buttonGerarLoteInterno, c);
		} else {
			JLabel labelAux = new JLabel("");
			labelAux.setMinimumSize(new Dimension(40, 20));
			labelAux.setMaximumSize(new Dimension(40, 20));
			panelCentral.add(labelAux, c);			
		}

		// Linha 3
		c.gridx = 0;
		c.gridy++;
		c.insets = insetPadrao;
		labelQuantidade.setLabelFor(textQuantidade);
		labelQuantidade.setDisplayedMnemonic('Q');
		c.insets = new Insets(c.insets.top, 2, insetPadrao.bottom, insetPadrao.right);
		panelCentral.add(labelQuantidade, c);

		c.gridx++;
		textQuantidade.setMinimumSize(new Dimension(90, 20));
		textQuantidade.setPreferredSize(new Dimension(90, 20));
		c.insets = insetPadrao;
		panelCentral.add(textQuantidade, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelVlrUnidade1.setMinimumSize(new Dimension(40, 20));
		labelVlrUnidade1.setPreferredSize(new Dimension(40, 20));
		panelCentral.add(labelVlrUnidade1, c);

		c.gridx++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(5, 20, insetPadrao.bottom, insetPadrao.right);
		labelData.setLabelFor(textData);
		labelData.setDisplayedMnemonic('D');
		panelCentral.add(labelData, c);

		c.gridx++;
		textData.setMinimumSize(new Dimension(90, 20));
		textData.setPreferredSize(new Dimension(90, 20));
		c.insets = new Insets(5, insetPadrao.left, insetPadrao.bottom, insetPadrao.right);
		panelCentral.add(textData, c);

		c.gridx++;
		buttonData.setMinimumSize(new Dimension(20, 20));
		buttonData.setPreferredSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonData);
		buttonData.setFocusable(false);
		panelCentral.add(buttonData, c);

		c.gridx++;
		labelDias.setLabelFor(textDias);
		labelDias.setDisplayedMnemonic('s');
		labelDias.setMinimumSize(new Dimension(50, 20));
		labelDias.setPreferredSize(new Dimension(50, 20));
		labelDias.setHorizontalAlignment (SwingConstants.RIGHT);
		panelCentral.add(labelDias, c);

		c.gridx++;
		textDias.setMinimumSize(new Dimension(60, 20));
		textDias.setPreferredSize(new Dimension(60, 20));
		c.insets = new Insets(5, insetPadrao.left, insetPadrao.bottom, insetPadrao.right);
		panelCentral.add(textDias, c);

		c.gridx++;
		c.insets = new Insets(5, 20, insetPadrao.bottom, insetPadrao.right);
		labelValidade.setLabelFor(textValidade);
		labelValidade.setDisplayedMnemonic('V');
		panelCentral.add(labelValidade, c);

		c.gridx++;
		c.insets = new Insets(5, insetPadrao.left, insetPadrao.bottom, insetPadrao.right);
		textValidade.setMinimumSize(new Dimension(120, 20));
		textValidade.setPreferredSize(new Dimension(120, 20));
		panelCentral.add(textValidade, c);

		c.gridx++;
		buttonValidade.setMinimumSize(new Dimension(20, 20));
		buttonValidade.setPreferredSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonValidade);
		buttonValidade.setFocusable(false);
		panelCentral.add(buttonValidade, c);

		// Linha 4
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		labelObservacao.setLabelFor(areaObservacao);
		labelObservacao.setDisplayedMnemonic('b');
		c.insets = new Insets(5, 2, insetPadrao.bottom, insetPadrao.right);
		panelCentral.add(labelObservacao, c);

		// Linha 5
		c.gridy++;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1d;
		c.insets = insetPadrao;
		scrollObservacao.setMinimumSize(new Dimension(20, 50));
		scrollObservacao.setPreferredSize(new Dimension(20, 50));
		panelCentral.add(scrollObservacao, c);

		// Linha 6
		c.gridy++;
		c.weightx = 1d;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.HORIZONTAL;
		buttonCancelarLote.setMnemonic('n');
		buttonCancelarLote.setMargin(new Insets(1, 1, 1, 1));
		buttonCancelarLote.setMinimumSize(new Dimension(120, 20));
		buttonCancelarLote.setPreferredSize(new Dimension(120, 20));
		// Hidden until a row is being edited; controlarCampos shows it while isEditando is true.
		buttonCancelarLote.setVisible(false);

		buttonAdicionarLote.setMnemonic('A');
		buttonAdicionarLote.setMargin(new Insets(1, 1, 1, 1));
		buttonAdicionarLote.setMinimumSize(new Dimension(80, 20));
		buttonAdicionarLote.setPreferredSize(new Dimension(80, 20));
		
		buttonAdicionarAbrirLote.setMnemonic('l');
		buttonAdicionarAbrirLote.setMargin(new Insets(1, 1, 1, 1));
		buttonAdicionarAbrirLote.setMinimumSize(new Dimension(120, 20));
		buttonAdicionarAbrirLote.setPreferredSize(new Dimension(120, 20));
		panelCentral.add(panelBotoesLote, c);

		// Linha 7
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1d;
		c.weighty = 1d;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		panelCentral.add(panelLotes, c);

		// Linha 8
		JPanel panelRodape = new JPanel(new BorderLayout());
		c.gridy++;
		c.weightx = 1d;
		c.weighty = 0d;
		c.gridwidth = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		panelCentral.add(panelRodape, c);
		panelRodape.add(panelLegenda, BorderLayout.WEST);
		panelRodape.add(panelTotal, BorderLayout.EAST);

		// Listeners
		buttonGerarLoteInterno.addActionListener(this);
		buttonAdicionarLote.addActionListener(this);
		buttonValidade.addActionListener(this);
		buttonData.addActionListener(this);
		buttonCancelarLote.addActionListener(this);
		buttonAdicionarAbrirLote.addActionListener(this);

		// In Novos, Delete removes the selected lot and Space loads it into the fields. The totals
		// are recomputed after either key.
		tableLotesNovos.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerLoteSelecionado(tableLotesNovos);
					atualizarTotais();
				} else if(e.getKeyCode() == KeyEvent.VK_SPACE) {
					modificarLoteSelecionado(tableLotesNovos);
					atualizarTotais();
				}
			}
		});

		tableLotesAntigos.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Cadastrados reacts only during an exit, where Space picks the lot to consume
				// from. During an entry the existing lots cannot be changed from the keyboard.
				if(qtdeRemover > 0) {
					if(e.getKeyCode() == KeyEvent.VK_DELETE) {
						removerLoteSelecionado(tableLotesAntigos);
						atualizarTotais();
					} else if(e.getKeyCode() == KeyEvent.VK_SPACE) {
						modificarLoteSelecionado(tableLotesAntigos);
						atualizarTotais();
					}					
				}
			}
		});

		// F2 opens the date picker for the field, as the button next to it does.
		textValidade.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(textValidade, buttonValidade, getPanelCentral(), true);
				}
			}
		});

		textData.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(textData, buttonData, getPanelCentral(), true);
				}
			}
		});

		// A non-empty day count becomes a validity date when focus leaves the field.
		textDias.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if(!Funcoes.textoVazio(textDias)) {
					calcularDataValidade();
				}
			}
		});

		// Arruma o enter para todos os componentes da central
		/*
		 * Cada componente pressionado enter faz com que o foco seja passado para o
		 * próximo componente.
		 */
		Funcoes.montaEnter(panelCentral);

		// Coloca todos os campos em caixa alta de acordo com a preferência do usuário
		Funcoes.defineUpperCase(panelCentral, ParametrosGerais.getUpperCase());

		// Centraliza a janela
		ScreenUtil.centralizar(this);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Lots are loaded only after both models exist. Novos is then sorted by validity in
		// descending order, without flipping the direction.
		carregarDadosLotes();
		
		modeloLotesNovos.setSentidoOrdenacao(ModeloGridTable.SENTIDO_DESC);
		modeloLotesNovos.ordenarColunaSemTrocarSentido(COLUNA_VALIDADE);

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				ScreenUtil.requisitarFoco(textLote);
			}
		});
		
		// Initial state with no row being edited, so the lot number is editable only during an
		// entry.
		controlarCampos(false);
		
	}


	/**
	 * Builds the read-only screen. Only Cadastrados is shown, every column renders as text, no key
	 * or button listeners are added, the OK button is hidden and Cancel is relabeled "OK". Novos
	 * is still created because carregarDadosLotes, getLotes and getTotalInseridoLotesNovos read
	 * it.
	 */
	private void montaTelaVisualizacao(String descricaoMaterial) {

		setModal(true);
		textLote.addHierarchyListener(this);

		// The amount shown in the title comes from qtdeRemover.
		setTitle("Visualizado \"" + Funcoes.formataDecimal(qtdeRemover) + " " + codigoUnidade
				+ "\" dos lotes do material" + (Funcoes.textoVazio(descricaoMaterial) ? "" : " \"" + descricaoMaterial + "\""));

		modeloLotesAntigos = new ModeloGridTable(colunasGrid);
		tableLotesAntigos = new JTable(modeloLotesAntigos){
			public Class<?> getColumnClass(int column){
				return String.class;
			}
		};

		modeloLotesNovos = new ModeloGridTable(colunasGrid);
		tableLotesNovos = new JTable(modeloLotesNovos){
			public Class<?> getColumnClass(int column){
				return String.class;
			}
		};

		tableLotesNovos.setDefaultRenderer(String.class, new RendererLotes());
		tableLotesNovos.getTableHeader().addMouseListener(modeloLotesNovos);
		modeloLotesNovos.setColumnSize(colunasTamanho, tableLotesNovos);

		scrollLotesNovos = new JScrollPane();
		scrollLotesNovos.setViewportView(tableLotesNovos);

		tableLotesAntigos.setDefaultRenderer(String.class, new RendererLotes());
		tableLotesAntigos.getTableHeader().addMouseListener(modeloLotesAntigos);
		modeloLotesAntigos.setColumnSize(colunasTamanho, tableLotesAntigos);

		scrollLotesAntigos = new JScrollPane();
		scrollLotesAntigos.setViewportView(tableLotesAntigos);

		JPanel panelCentral = getPanelCentral();

		ScreenUtil.setBorda(new Component[] {labelVlrUnidade1}, new TitledBorder(""));

		setResizable(false);

		setSize(750, 425);
		
		scrollLotesAntigos.setPreferredSize(new Dimension(740, 300));
		panelLotes.setBorder(new TitledBorder(""));
		panelLotes.add(scrollLotesAntigos);

		montaPanelTotal(panelTotal);

		montaPanelLegenda(panelLegenda);

		JPanel panelRodape = new JPanel(new BorderLayout());
		panelRodape.setPreferredSize(new Dimension(740, 25));
		panelRodape.add(panelLegenda, BorderLayout.WEST);

		// The central panel switches to BorderLayout here, with the lot list filling the center
		// and the legend below it.
		panelCentral.setLayout(new BorderLayout());
		panelCentral.add(panelLotes, BorderLayout.CENTER);
		panelCentral.add(panelRodape, BorderLayout.SOUTH);

		getBotaoOK().setVisible(false);
		getBotaoCancelar().setText("OK");
		getBotaoCancelar().setMnemonic('O');

		// Centraliza a janela
		ScreenUtil.centralizar(this);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		carregarDadosLotes();
		
		modeloLotesNovos.setSentidoOrdenacao(ModeloGridTable.SENTIDO_DESC);
		modeloLotesNovos.ordenarColunaSemTrocarSentido(COLUNA_VALIDADE);

	}

	/**
	 * Computes totals over every bean from getLotes (Novos, Cadastrados and lotesRemovidos),
	 * skipping those flagged removido. Total adds the quantities, and Restante adds quantity minus
	 * consumed. For example, a lot of 10 with 3 consumed and a lot of 5 with none give Total 15
	 * and Restante 12.
	 */
	private void atualizarTotais() {

		Double qtde = 0d;
		Double qtdeRestante = 0d;
		Double qtdeConsumida = 0d;
		Double saldoInicial = 0d;

		// Quantidade
		ArrayList<MaterialLoteBean> lista = getLotes();
		// getLotes returns null when there are no lots, which leaves both totals at zero.
		if(lista != null) {
			for (int i = 0; i < lista.size(); i++) {
				MaterialLoteBean aux = lista.get(i);
				if(!aux.getRemovido()) {
					qtde += aux.getQuantidade();
					qtdeRestante += aux.getQuantidade() - aux.getQuantidadeConsumida();
					qtdeConsumida += aux.getQuantidadeConsumidaOriginal();
				}
			}

		}

		labelVlrQtdeSaida.setText(Funcoes.formataDecimal(this.qtdeRemover));
		labelVlrQtdeTotal.setText(Funcoes.formataDecimal(qtde != null ? qtde : 0d));
		labelVlrQtdeRestanteTotal.setText(Funcoes.formataDecimal(qtdeRestante != null ? qtdeRestante : 0d));

	}


	/**
	 * The left side shows the requested amount, worded by mode, and never changes. The right side
	 * holds the total labels that atualizarTotais rewrites. When neither an entry nor an exit with
	 * a positive quantity applies, the left side shows qtdeRemover as "Total atual".
	 */
	private void montaPanelTotal(final JPanel panelTotal) {

		// Esquerda
		JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));

		if(qtdeInserir > 0 && tipoOperacao == TIPO_OPERACAO_ADICIONAR_LOTE) {
			panelEsquerda.add(new JLabel("Entrada atual:"));
			panelEsquerda.add(new JLabel(Funcoes.formataDecimal(qtdeInserir)));
			panelEsquerda.add(new JLabel("(" + codigoUnidade + ")"));
		} else if(qtdeRemover > 0 && tipoOperacao == TIPO_OPERACAO_REMOVER_LOTE) {
			panelEsquerda.add(new JLabel("Saída atual:"));
			panelEsquerda.add(new JLabel(Funcoes.formataDecimal(qtdeRemover)));
			panelEsquerda.add(new JLabel("(" + codigoUnidade + ")"));
		} else {
			panelEsquerda.add(new JLabel("Total atual:"));
			panelEsquerda.add(new JLabel(Funcoes.formataDecimal(qtdeRemover)));
			panelEsquerda.add(new JLabel("(" + codigoUnidade + ")"));
		}

		// Direita
		JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		panelDireita.add(new JLabel("Total:"));
		panelDireita.add(labelVlrQtdeTotal);
		panelDireita.add(new JLabel("(" + codigoUnidade + ")"));
		panelDireita.add(new JLabel("  "));

		panelDireita.add(new JLabel("Restante:"));
		panelDireita.add(labelVlrQtdeRestanteTotal);
		panelDireita.add(new JLabel("(" + codigoUnidade + ")"));

		// Panel Total
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1d;
		panelTotal.add(panelEsquerda, c);
		c.gridx++;
		panelTotal.add(panelDireita, c);

	}


	/**
	 * Three color swatches with captions that match the renderer colors. The trailing empty label
	 * gets weightx 1 and absorbs spare width, so the items stay packed to the left.
	 */
	private void montaPanelLegenda(final JPanel pnlLegenda) {

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1 ,1);
		c.weightx = 0d;
		c.weighty = 0d;

		// Lote consumido
		JPanel pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_LOTE_CONSUMIDO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		pnlLegenda.add(pnlCorLegenda, c);

		JLabel lblLegenda = new JLabel("Lote consumido");
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		c.gridx++;
		pnlLegenda.add(new JLabel("  "), c);

		// Lote em consumo
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_LOTE_EM_CONSUMO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		c.gridx++;
		pnlLegenda.add(pnlCorLegenda, c);

		lblLegenda = new JLabel("Lote em consumo");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		c.gridx++;
		pnlLegenda.add(new JLabel("  "), c);

		// Lote vencido
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(COR_LOTE_VENCIDO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		c.gridx++;
		pnlLegenda.add(pnlCorLegenda, c);

		lblLegenda = new JLabel("Lote vencido");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlLegenda.add(new JLabel(""), c);

	}


	/**
	 * Routes the caller's lots. Lots flagged removido go to lotesRemovidos. During an exit with a
	 * cell set, lots whose entry launch has an unnamed cell or a different cell code also go there
	 * and are skipped. When qtdeRemover is 0, lots flagged inserir or alterar go to Novos, except
	 * those with an entry launch: if that launch's cell is unnamed or different they go to
	 * lotesRemovidos, and otherwise they are added to no list. All other lots go to Cadastrados.
	 */
	private void carregarDadosLotes() {

		if(lotes != null) {
			Iterator<MaterialLoteBean> it = lotes.iterator();
			while (it.hasNext()) {
				MaterialLoteBean aux = it.next();
				
				if(aux.getRemovido()) {
					lotesRemovidos.add(aux);
				} else {
					if(celulaEstoque != null && qtdeRemover > 0) {
						// Manter somente os lotes da célula atual
						LancamentoEstoqueVO lanctoEntrada = aux.getLancamentoEstoqueEntrada();
						if(lanctoEntrada != null) {
							CelulaEstoqueVO celulaAux = lanctoEntrada.getCelula();
							if((celulaAux != null && Funcoes.textoVazio(celulaAux.getDescricao())) || 
									(celulaAux != null && celulaAux.getCodigo().intValue() != celulaEstoque.getCodigo().intValue())) {
								lotesRemovidos.add(aux);
								continue;
							}
						}
					}
					
					LancamentoEstoqueVO lancamentoEntrada = aux.getLancamentoEstoqueEntrada();

					// Local variable that shadows the field. The Célula column shows the lot's own
					// entry cell, or null without an entry launch, while the filters compare
					// against this.celulaEstoque.
					CelulaEstoqueVO celulaEstoque = null;
					if(lancamentoEntrada != null) {
						celulaEstoque = lancamentoEntrada.getCelula();
					}

					if((aux.getAlterar() || aux.getInserir()) && qtdeRemover == 0) {
						LancamentoEstoqueVO lanctoEntrada = aux.getLancamentoEstoqueEntrada();
						if(lanctoEntrada != null) {
							// Lotes com lançamento de entrada não vão para a grade de novos
							CelulaEstoqueVO celulaAux = lanctoEntrada.getCelula();
							if((celulaAux != null && Funcoes.textoVazio(celulaAux.getDescricao())) || 
									(celulaAux != null && this.celulaEstoque != null && celulaAux.getCodigo().intValue() != this.celulaEstoque.getCodigo().intValue())) {
								lotesRemovidos.add(aux);
							}
							continue;
						}
						
						addLinhaGrid(modeloLotesNovos, aux, celulaEstoque);
					} else {
						addLinhaGrid(modeloLotesAntigos, aux, celulaEstoque);
					}
				}

			}
		
			// Totals are refreshed only when a lot list was supplied.
			atualizarTotais();
		}
		
	}


	/**
	 * Appends one row in the order of the COLUNA constants: formatted text for dates and
	 * quantities, the cell object itself for Célula, true for Aberto when the lot has an opening
	 * date-time, and the bean last.
	 */
	private void addLinhaGrid(ModeloGridTable modelo, MaterialLoteBean aux, CelulaEstoqueVO celulaEstoque) {

		modelo.addLine(new Object[] {aux.getLote(), 
				Funcoes.formataData(aux.getDataLote()), 
				Funcoes.formataData(aux.getValidadeLote()), 
				celulaEstoque,
				Funcoes.formataDecimal(aux.getQuantidade()), 
				Funcoes.formataDecimal(aux.getQuantidadeConsumida()), 
				aux.getObservacao(), 
				(aux.getDataHoraAberto() != null),
				aux});

	}


	/**
	 * The parent handles its own buttons first, and each branch below then checks the event
	 * source. Both add buttons validate with verificaAdicionarLote. On success they write to Novos
	 * when qtdeRemover is 0 or to Cadastrados otherwise, passing the bean selected in that grid,
	 * or null for a new lot.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);

		// Adicionar
		if(e.getSource() == buttonAdicionarLote) {
			if(verificaAdicionarLote()) {

				if(qtdeRemover == 0) {
					adicionarLote(loteSelecionadoNovos, tableLotesNovos, false);
				} else {
					adicionarLote(loteSelecionadoAntigos, tableLotesAntigos, false);
				}

				atualizarTotais();
			}
		}
		
		if(e.getSource() == buttonAdicionarAbrirLote) {
			if(verificaAdicionarLote()) {

				if(qtdeRemover == 0) {
					adicionarLote(loteSelecionadoNovos, tableLotesNovos, true);
				} else {
					adicionarLote(loteSelecionadoAntigos, tableLotesAntigos, true);
				}

				atualizarTotais();
			}
		}

		// Cancelar lote
		if(e.getSource() == buttonCancelarLote) {
			limparCamposLote();
			isEditando = false;
			linhaEdicaoNovos = -1;
			linhaEdicaoAntigos = -1;

			loteSelecionadoNovos = null;
			loteSelecionadoAntigos = null;
			
			controlarCampos(true);

			ScreenUtil.requisitarFoco(textLote);
		}

		//Fechar
		if(e.getSource() == buttonCancelar) {
			limparCamposLote();
			isEditando = false;
			linhaEdicaoNovos = -1;
			linhaEdicaoAntigos = -1;

			loteSelecionadoNovos = null;
			loteSelecionadoAntigos = null;
			
			controlarCampos(true);

			setUsuarioPodeCancelar(true);
			ScreenUtil.requisitarFoco(textLote);
			super.actionPerformed(e);
		}

		// Gerar lote interno padrão
		if(e.getSource() == buttonGerarLoteInterno) {
			// Fills the lot number from the service's internal numbering and moves focus on to the
			// date.
			textLote.setText(MaterialLoteService.criarNumeracaoLoteInterno());
			ScreenUtil.requisitarFoco(textData);
		}

		// Validade do lote
		if(e.getSource() == buttonValidade) {
			Funcoes.mostraData(textValidade, buttonValidade, getPanelCentral(), true);
		}

		// Data do lote
		if(e.getSource() == buttonData) {
			Funcoes.mostraData(textData, buttonData, getPanelCentral(), true);
		}

	}


	/**
	 * Parses Data as dd/MM/yyyy and adds the Dias count through Calendar, which rolls into later
	 * months and years. It writes the result as the validity and clears Dias. For example, a Data
	 * on the 28th of a 30-day month plus 5 days gives the 3rd of the next month. An empty Data
	 * leaves everything untouched.
	 */
	private void calcularDataValidade() {

		if(!Funcoes.textoVazio(textData.getText())) {
			Date data =  Funcoes.getData("dd/MM/yyyy", textData.getText());

			Calendar c = Calendar.getInstance();
			c.setTime(data);
			c.add(Calendar.DATE, Integer.valueOf(textDias.getText()));

			Date validade = c.getTime();
			textValidade.setText(Funcoes.formataData("dd/MM/yyyy", validade));

			textDias.clear();
		}

	}


	/**
	 * Turns the fields into a lot bean. A null matLote starts a new bean; otherwise the selected
	 * bean is updated in place, so its grid row already refers to it. The bean is then written
	 * back, either by overwriting the edited row or by appending a new one. Finally the grid is
	 * re-sorted, the edit state is reset and the quantity field is refilled with what remains to
	 * enter.
	 */
	private void adicionarLote(MaterialLoteBean matLote, JTable tabela, boolean adicionarAbrir) {

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		MaterialVO material = new MaterialVO();
		material.setFilial(filial);
		material.setCodigo(codigoMaterial);

		UsuarioVO usuario = new UsuarioVO();
		usuario.setFilial(filial);
		usuario.setCodigo(Variaveis.login);

		// verificaAdicionarLote has already rejected an empty field, and limpaDecimal strips the
		// formatting before parsing.
		double qtde = Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText()));
		Date validade = Funcoes.getData("dd/MM/yyyy", textValidade.getText());
		Date data = Funcoes.getData("dd/MM/yyyy", textData.getText());

		// Se eu estiver criando um lote novo
		if(matLote == null) {
			matLote = new MaterialLoteBean();
		}

		matLote.setFilial(filial);
		matLote.setCodigo(matLote.getCodigo());
		matLote.setDataHoraCriacao(matLote.getDataHoraCriacao());
		matLote.setUsuarioCriacao(matLote.getUsuarioCriacao());
		
		// Only "Adicionar e abrir" reaches this, and only when opening is required. The initial
		// and current opening get the same user and server time, so a row appended by addLinhaGrid
		// shows Aberto as true.
		if(ParametrosGerais.isExigirAberturaLote() && adicionarAbrir) {
			Date d = Funcoes.getDataHoraServidor();
			matLote.setUsuarioAberturaInicial(usuario);
			matLote.setDataHoraAberturaInicial(d);
			matLote.setUsuarioAberto(usuario);
			matLote.setDataHoraAberto(d);
		}

		// A lot without a code is new and is marked for insertion; a saved one is marked for
		// change. getLotesAlterados and acaoOk select lots by these flags.
		if(matLote.getCodigo() == null) {
			matLote.setInserir(true);
		} else {
			matLote.setAlterar(true);
		}

		matLote.setDataLote(data);
		matLote.setLote(textLote.getText());
		matLote.setMaterial(material);

		// Adicionar
		if((qtdeInserir > 0 && tipoOperacao == TIPO_OPERACAO_ADICIONAR_LOTE) && !celulaEstoque.getBaixarAutomatico()) {
			matLote.setQuantidade(qtde);
			matLote.setQuantidadeConsumida(0d);
		} else if(tipoOperacao == TIPO_OPERACAO_REMOVER_LOTE) {
			// Remover
			matLote.setQuantidadeConsumida(matLote.getQuantidadeConsumidaOriginal() + qtde);
		} else {
			// Demais casos - com baixa automática o lote já entra consumido
			matLote.setQuantidade(qtde);
			matLote.setQuantidadeConsumida(0d);
			
			if(celulaEstoque.getBaixarAutomatico()) {
				matLote.setQuantidadeConsumida(qtde);
			}
		}

		matLote.setValidadeLote(validade);

		String obs = StringUtil.textoDB(areaObservacao.getText());
		// textoDB may change the text, so the 300-character cut happens after it.
		matLote.setObservacao(obs.substring(0, obs.length() < 300 ? obs.length() : 300));
		matLote.setRemovido(false);
		matLote.setLoteEntrada(loteEntrada);
		// The renderers mark the row as expired when the validity is earlier than this server
		// timestamp.
		matLote.setDataHoraServidor(Funcoes.getDataHoraServidor());

		// The row index comes from whichever grid modificarLoteSelecionado recorded, and the
		// caller passes the table of that same grid.
		if(isEditando) {
			// grava o item na grid selecionada com o material do lote selecionado.
			int linhaEdicao = linhaEdicaoNovos > -1 ? linhaEdicaoNovos : linhaEdicaoAntigos;

			tabela.getModel().setValueAt(matLote.getLote(), linhaEdicao, COLUNA_LOTE);
			tabela.getModel().setValueAt(Funcoes.formataData(matLote.getDataLote()), linhaEdicao, COLUNA_DATA);
			tabela.getModel().setValueAt(Funcoes.formataData("dd/MM/yyyy", matLote.getValidadeLote()), linhaEdicao, COLUNA_VALIDADE);
			tabela.getModel().setValueAt(celulaEstoque, linhaEdicao, COLUNA_CELULA);
			tabela.getModel().setValueAt(Funcoes.formataDecimal(matLote.getQuantidade()), linhaEdicao, COLUNA_QUANTIDADE);
			tabela.getModel().setValueAt(Funcoes.formataDecimal(matLote.getQuantidadeConsumida()), linhaEdicao, COLUNA_CONSUMIDO);
			tabela.getModel().setValueAt(matLote.getObservacao(), linhaEdicao, COLUNA_OBSERVACAO);
			tabela.getModel().setValueAt(matLote, linhaEdicao, COLUNA_OBJETO);
		} else {
			addLinhaGrid((ModeloGridTable) tabela.getModel(), matLote, celulaEstoque);
		}

		((ModeloGridTable) tabela.getModel()).ordenarColunaSemTrocarSentido(((ModeloGridTable) tabela.getModel()).getColunaOrdenacao());

		limparCamposLote();

		isEditando = false;
		linhaEdicaoNovos = -1;
		linhaEdicaoAntigos = -1;

		loteSelecionadoNovos = null;
		loteSelecionadoAntigos = null;
		controlarCampos(true);

		// Shows what is still missing: qtdeInserir 10 with Novos lots of 4 and 3 leaves 3.
		textQuantidade.setText(Funcoes.formataDecimal(qtdeInserir - getTotalInseridoLotesNovos()));		
		ScreenUtil.requisitarFoco(textLote);

	}

	// Verifica a quantidade removida (consumido) que foi alterado.
	private Double getQuantidadeRemovidaAtual() {

		// Adds up, over Cadastrados, each lot's consumption minus its consumption before the
		// dialog, giving what has been removed so far. For example, lots moved from 3 to 5 and
		// from 1 to 1 give 2. Column 8 is COLUNA_OBJETO.
		Double qtde = 0d;

		for (int i = 0; i < modeloLotesAntigos.getRowCount(); i++) {
			MaterialLoteBean bean = (MaterialLoteBean) modeloLotesAntigos.getValueAt(i, 8);
			qtde += bean.getQuantidadeConsumida() - bean.getQuantidadeConsumidaOriginal();
		}

		return qtde;

	}


	/**
	 * Clears the lot form. Dias is not touched here because calcularDataValidade clears it itself.
	 */
	private void limparCamposLote() {

		textLote.clear();
		textValidade.clear();
		textQuantidade.clear();
		textData.clear();
		areaObservacao.setText("");

	}


	/**
	 * Runs the checks in order and stops at the first failure, showing a warning, focusing the
	 * field and returning false. A zero quantity is refused only during an entry. During an exit,
	 * consumption may not exceed the lot size: a lot of 10 with 7 consumed accepts up to 3, so 4
	 * is refused. loteSelecionadoAntigos is read without a null check; during an exit,
	 * controlarCampos enables the add button only while a row is being edited.
	 */
	private boolean verificaAdicionarLote() {

		if(Funcoes.textoVazio(textLote)) {
			Funcoes.mensagem(this, "O lote deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textLote);
			return false;
		} else if(Funcoes.textoVazio(textData) || !Funcoes.verificaData(textData.getText())) {
			Funcoes.mensagem(this, "A Data do lote deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textData);
			return false;
		} else if(Funcoes.textoVazio(textValidade) || !Funcoes.verificaData(textValidade.getText())) {
			Funcoes.mensagem(this, "A validade do lote deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textValidade);
			return false;
		} else if(Funcoes.textoVazio(textQuantidade)) {
			Funcoes.mensagem(this, "A quantidade do lote deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textQuantidade);
			return false;
		} else {

			double qtde = Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText()));
			
			if(qtde == 0 && qtdeInserir > 0 && tipoOperacao == TIPO_OPERACAO_ADICIONAR_LOTE) {
				Funcoes.mensagem(this, "A quantidade do lote deve ser maior que zero.", JOptionPane.WARNING_MESSAGE);
				textQuantidade.selectAll();
				ScreenUtil.requisitarFoco(textQuantidade);
				return false;
			} else if(qtdeRemover > 0 && tipoOperacao == TIPO_OPERACAO_REMOVER_LOTE && loteSelecionadoAntigos.getQuantidadeConsumidaOriginal() + qtde > loteSelecionadoAntigos.getQuantidade()) {
				Funcoes.mensagem(this, "A quantidade consumida do lote ultrapassa a quantidade original.", JOptionPane.WARNING_MESSAGE);
				textQuantidade.selectAll();
				ScreenUtil.requisitarFoco(textQuantidade);
				return false;
			}

			Date dataLote = Funcoes.getData("dd/MM/yyyy", textData.getText());
			Date dataValidade = Funcoes.getData("dd/MM/yyyy", textValidade.getText());

			// A creation date after the validity blocks the lot. A validity already past the
			// server date only warns, and the lot is still accepted.
			if(dataLote.compareTo(dataValidade) > 0) {
				Funcoes.mensagem(this, "A data de criação do lote é posterior á data de validade.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textData);
				return false;
			} else if(dataValidade.compareTo(Funcoes.getDataServidor()) < 0) {
				Funcoes.mensagem(this, "A validade do lote expirou.", JOptionPane.WARNING_MESSAGE);
			}

		}

		return true;

	}


	/**
	 * Rebuilds the result from Novos, Cadastrados and lotesRemovidos, in that order. Novos beans
	 * without a creation date get the local time and the session user, written into the bean
	 * itself. Returns null rather than an empty list, and each caller here checks for that.
	 */
	public ArrayList<MaterialLoteBean> getLotes() {

		ArrayList<MaterialLoteBean> lotes = new ArrayList<MaterialLoteBean>();

		for (int i = 0; i < modeloLotesNovos.getRowCount(); i++) {
			MaterialLoteBean lote = (MaterialLoteBean) modeloLotesNovos.getValueAt(i, COLUNA_OBJETO);

			if(lote.getDataHoraCriacao() == null) {
				FilialVO filial = new FilialVO();
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

				UsuarioVO usuario = new UsuarioVO();
				usuario.setFilial(filial);
				usuario.setCodigo(Variaveis.login);

				lote.setDataHoraCriacao(new Date());
				lote.setUsuarioCriacao(usuario);
			}

			// Reads the same bean as above, now stamped.
			lotes.add((MaterialLoteBean) modeloLotesNovos.getValueAt(i, COLUNA_OBJETO));
		}

		for (int i = 0; i < modeloLotesAntigos.getRowCount(); i++) {
			lotes.add((MaterialLoteBean) modeloLotesAntigos.getValueAt(i, COLUNA_OBJETO));
		}

		// Adiciona os lotes removidos
		for (int i = 0; i < lotesRemovidos.size(); i++) {
			lotes.add(lotesRemovidos.get(i));
		}

		if(lotes.size() > 0) {
			return lotes;
		} else {
			return null;
		}

	}
	
	/**
	 * Sum of the sizes of the Novos lots not flagged removido; used to propose the remaining entry
	 * amount.
	 */
	public Double getTotalInseridoLotesNovos() {

		Double totalAdicionado = 0d;

		for (int i = 0; i < modeloLotesNovos.getRowCount(); i++) {
			MaterialLoteBean lote = (MaterialLoteBean) modeloLotesNovos.getValueAt(i, COLUNA_OBJETO);
			
			if(!lote.getRemovido()) {
				totalAdicionado += lote.getQuantidade();
			}
		}

		return totalAdicionado;

	}
	
	/**
	 * Returns only lots with the alterar flag, which adicionarLote sets for saved lots. When there
	 * are none it returns an empty list, never null.
	 */
	public ArrayList<MaterialLoteBean> getLotesAlterados() {
		
		ArrayList<MaterialLoteBean> lotes = getLotes();
		ArrayList<MaterialLoteBean> lotesAlterados = new ArrayList<MaterialLoteBean>();
		
		if(lotes == null) {
			return lotesAlterados;
		}
		
		for (MaterialLoteBean materialLoteBean : lotes) {
			if(materialLoteBean.getAlterar()) {
				lotesAlterados.add(materialLoteBean);
			}
		}
		
		return lotesAlterados;
		
	}


	/**
	 * Deletes the selected row after confirmation; with no selection nothing happens. Exits refuse
	 * deletion, and entries allow it only for lots flagged inserir or alterar. A saved lot is
	 * stamped with the removing user and time and kept in lotesRemovidos so getLotes still returns
	 * it. An unsaved lot just leaves the grid.
	 */
	private void removerLoteSelecionado(JTable tabela) {

		int row = tabela.getSelectedRow();
		if(row > -1) {
			MaterialLoteBean aux = ((MaterialLoteBean) tabela.getModel().getValueAt(row, COLUNA_OBJETO));

			if(tipoOperacao == TIPO_OPERACAO_REMOVER_LOTE) {
				Funcoes.mensagem(this, "Não é possível remover lotes.", JOptionPane.WARNING_MESSAGE);
				return;
			} else if(tipoOperacao == TIPO_OPERACAO_ADICIONAR_LOTE && !aux.getInserir() && !aux.getAlterar()) {
				Funcoes.mensagem(this, "Somente os novos lotes podem ser removidos.", JOptionPane.WARNING_MESSAGE);
				return;
			}

			int resp = Funcoes.mensagem(this, "Deseja remover o lote?", Funcoes.MENSAGEM_PERGUNTA, false);
			if(resp == JOptionPane.YES_OPTION) {
				if(aux.getCodigo() != null) {
					FilialVO filial = new FilialVO();
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

					UsuarioVO usuario = new UsuarioVO();
					usuario.setFilial(filial);
					usuario.setCodigo(Variaveis.login);

					aux.setUsuarioRemocao(usuario);
					aux.setDataHoraRemovido(new Date());
					aux.setRemovido(true);
					
					lotesRemovidos.add(aux);
				}

				((ModeloGridTable) tabela.getModel()).removeLine(row);
			}
		}

	}


	/**
	 * Loads the selected row into the fields for editing after three guards. During an entry only
	 * lots flagged inserir or alterar pass, during an exit only lots with balance left, and, when
	 * opening is required, during an exit only lots that are open and not closed. It then records
	 * the grid and row, proposes a quantity and decides whether the row really enters edit mode.
	 */
	private void modificarLoteSelecionado(JTable tabela) {

		int row = tabela.getSelectedRow();
		if(row > -1) {
			MaterialLoteBean aux = ((MaterialLoteBean) tabela.getModel().getValueAt(row, COLUNA_OBJETO));

			if(tipoOperacao == TIPO_OPERACAO_ADICIONAR_LOTE && !aux.getInserir() && !aux.getAlterar()) {
				Funcoes.mensagem(this, "Somente os novos lotes podem ser alterados.", JOptionPane.WARNING_MESSAGE);
				return;
			} else if(tipoOperacao == TIPO_OPERACAO_REMOVER_LOTE && aux.getQuantidadeConsumida().equals(aux.getQuantidade())) {
				Funcoes.mensagem(this, "Não há saldo restante para o lote.", JOptionPane.WARNING_MESSAGE);
				return;
			} else if(ParametrosGerais.isExigirAberturaLote() && tipoOperacao == TIPO_OPERACAO_REMOVER_LOTE && (aux.getUsuarioAberto() == null || 
					 aux.getDataHoraAberto() == null || aux.getDataHoraFechado() != null)) {
				Funcoes.mensagem(this, "O lote " + aux.getLote() + " não está aberto.\nNão é possível movimentá-lo.", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// Only one grid's selection is kept; the other is cleared so adicionarLote never mixes
			// a bean from one grid with a row index from the other.
			if(tabela == tableLotesNovos) {
				loteSelecionadoNovos = aux;
				linhaEdicaoNovos = row;

				loteSelecionadoAntigos = null;
				linhaEdicaoAntigos = -1;
			} else {
				loteSelecionadoAntigos = aux;
				linhaEdicaoAntigos = row;

				loteSelecionadoNovos = null;
				linhaEdicaoNovos = -1;
			}

			textLote.setText(aux.getLote());
			textData.setText(Funcoes.formataData("dd/MM/yyyy", aux.getDataLote()));
			textValidade.setText(Funcoes.formataData("dd/MM/yyyy", aux.getValidadeLote()));

			// For an exit, the proposal is the smaller of the lot's free balance and what is still
			// to remove. A lot of 10 with 6 consumed before the dialog allows 4; with qtdeRemover
			// 5 and 2 already taken in the dialog, the field shows 3.
			Double qtdeRemoverMaxima = aux.getQuantidade() - aux.getQuantidadeConsumidaOriginal();
			Double qtdeRemoverAux = qtdeRemover - getQuantidadeRemovidaAtual();

			// The enclosing check already guarantees a valid row, so only qtdeRemover decides
			// here: with nothing to remove, the lot's own size is shown.
			if(row > -1 && qtdeRemover == 0d) {
				// Item que eu estou adicionando novo
				textQuantidade.setText(Funcoes.formataDecimal((aux.getQuantidade())));
			} else {
				textQuantidade.setText(Funcoes.formataDecimal((qtdeRemoverAux < qtdeRemoverMaxima ? qtdeRemoverAux : qtdeRemoverMaxima)));
			}

			areaObservacao.setText(aux.getObservacao());


			// A lot still valid on the server date, or any lot when isInutilizar is set, enters
			// edit mode. An expired lot only fills the fields; with the selection cleared,
			// Adicionar during an entry then creates a new lot from those values.
			if(aux.getValidadeLote().compareTo(Funcoes.getDataServidor()) >= 0) {
				isEditando = true;
			} else if(isInutilizar) {
				isEditando = true;
			} else {
				isEditando = false;
				loteSelecionadoNovos = null;
				loteSelecionadoAntigos = null;
				linhaEdicaoNovos = -1;
				linhaEdicaoAntigos = -1;
			}

			// The lot number can be changed only on a lot that has no code yet.
			controlarCampos(aux.getCodigo() == null);

			ScreenUtil.requisitarFoco(textLote);
		}

	}

	
	/**
	 * Applies the field rules for the current mode and edit state, and is called whenever the edit
	 * state changes. The lot number is never editable for kits, and otherwise only during an entry
	 * or while editing a lot without a code. Dates work only during an entry. Quantity,
	 * observation and the add button work during an entry or while editing during an exit. Novos
	 * is disabled during an edit so the selection cannot change under it.
	 */
	private void controlarCampos(boolean podeEditarNumeroLote) {
		
		boolean isInserindo = tipoOperacao == TIPO_OPERACAO_ADICIONAR_LOTE;
		boolean isRemovendo = tipoOperacao == TIPO_OPERACAO_REMOVER_LOTE;
		
		// Número do lote
		textLote.setEnabled(!isKit && ((podeEditarNumeroLote && isEditando) || isInserindo));
		
		// Validade/data
		textData.setEnabled(isInserindo);
		textDias.setEnabled(isInserindo);
		buttonData.setEnabled(isInserindo);
		textValidade.setEnabled(isInserindo);
		buttonValidade.setEnabled(isInserindo);

		// Quantidade e observação
		textQuantidade.setEnabled(isInserindo || (isRemovendo && isEditando));
		areaObservacao.setEditable(isInserindo || (isRemovendo && isEditando));

		// Adicionar/remover/alterar
		buttonAdicionarLote.setText((isEditando || qtdeRemover > 0d) ? "Alterar" : "Adicionar");

		buttonAdicionarLote.setEnabled(isInserindo || (isRemovendo && isEditando));
		buttonGerarLoteInterno.setEnabled(!isEditando);
		buttonCancelarLote.setVisible(isEditando);
		tableLotesNovos.setEnabled(!isEditando);

		buttonAdicionarAbrirLote.setVisible(ParametrosGerais.isExigirAberturaLote() && isInserindo);
		buttonAdicionarAbrirLote.setEnabled(!isEditando);
		 
	}

	
	/**
	 * Runs when OK is pressed; returning false keeps the dialog open. For an exit, it takes the
	 * change in consumption over all lots not flagged removido, with each total rounded to two
	 * places, and requires that change to equal qtdeRemover. For example, consumption rising from
	 * 3 to 5.5 satisfies a qtdeRemover of 2.5. A mismatch shows both amounts in a warning.
	 */
	protected boolean acaoOk() {
		if(qtdeInserir > 0) {

			Double qtde = 0d;
			ArrayList<MaterialLoteBean> lista = getLotes();

			if(lista != null) {
				for (int i = 0; i < lista.size(); i++) {
					MaterialLoteBean aux = lista.get(i);
					// Only unsaved lots, or lots flagged inserir or alterar, count toward the
					// inserted amount, and each counts its quantity minus its consumption. The
					// comparison with qtdeInserir rounds both to 2 places first. A cell with
					// automatic write-off skips it, because its lots enter fully consumed.
					if(!aux.getRemovido() && (aux.getCodigo() == null || (aux.getCodigo() != null && (aux.getInserir() || aux.getAlterar())))) {
						qtde += aux.getQuantidade();
						qtde -= aux.getQuantidadeConsumida();
					}
				}
			}

			// With qtdeInserir 10 and new lots of 6 and 3.999 with nothing consumed, the sum 9.999
			// rounds to 10.00 and passes. Lots of 6 and 3.99 give 9.99 and are refused.
			if(new BigDecimal(qtde).setScale(2, RoundingMode.HALF_UP).compareTo(new BigDecimal(qtdeInserir).setScale(2, RoundingMode.HALF_UP)) != 0 && !celulaEstoque.getBaixarAutomatico()) {
				Funcoes.mensagem(this, "<html><body>A  quantidade a ser inserida do material é: <font color=red>" + Funcoes.formataDecimal(qtdeInserir) + " (" + codigoUnidade + ")"
						+ "</font>.<br>A quantidade inserida foi: <font color=red>" + Funcoes.formataDecimal(qtde)
						+ "</font> (" + codigoUnidade + ").</body></html>", JOptionPane.WARNING_MESSAGE);
				return false;
			}

		} else if(qtdeRemover > 0) {

			double qtdeConsumida = 0d;
			double qtdeConsumidaOriginal = 0d;

			ArrayList<MaterialLoteBean> lista = getLotes();
			if(lista != null) {
				for (int i = 0; i < lista.size(); i++) {
					MaterialLoteBean aux = lista.get(i);
					if(!aux.getRemovido()) {
						qtdeConsumida += aux.getQuantidadeConsumida() == null ? 0d : aux.getQuantidadeConsumida();
						qtdeConsumidaOriginal += aux.getQuantidadeConsumidaOriginal() == null ? 0d : aux.getQuantidadeConsumidaOriginal();
					}
				}
			}

			// Faz a conversão para verificar o valor certo (BigDecimal precisa correto)
			BigDecimal qtdeDiferenca = new BigDecimal(qtdeConsumida).setScale(2, RoundingMode.HALF_UP).subtract(
					new BigDecimal(qtdeConsumidaOriginal).setScale(2, RoundingMode.HALF_UP));
			// BigDecimal is built from the exact binary value of each double, which is why both
			// sums are rounded before subtracting.
			qtdeDiferenca = qtdeDiferenca.setScale(2, RoundingMode.HALF_UP);

			if(qtdeDiferenca.doubleValue() != this.qtdeRemover) {
				Funcoes.mensagem(this, "<html><body>A  quantidade a ser removida do material é: <font color=red>" +
						Funcoes.formataDecimal(qtdeRemover) + " (" + codigoUnidade + ")</font>.<br>" + 
						"A quantidade removida foi: <font color=red>" +
						Funcoes.formataDecimal(qtdeDiferenca.doubleValue()) + " (" + codigoUnidade + ")</font>.</body></html>", 
						JOptionPane.WARNING_MESSAGE);
				return false;
			}

		}

		// Reset before the parent's acaoOk decides whether the dialog closes.
		this.saldoSaidaAtual = 0d;

		return super.acaoOk();

	}


	/**
	 * Paints each text cell from the row's bean. The background is yellow, darker when selected,
	 * for a lot whose validity is before its stored server time, and the text is colored by
	 * consumption. A row without a bean is shown in cyan. The renderer also sets the table's
	 * tooltip to the cell text, or clears it for a blank cell.
	 */
	class RendererLotes extends DefaultTableCellRenderer{

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column){

			MaterialLoteBean obj = (MaterialLoteBean) table.getModel().getValueAt(row, COLUNA_OBJETO);

			setText((value != null? value.toString() : ""));

			if(obj != null) {
				if(obj.getValidadeLote() != null && obj.getDataHoraServidor() != null && obj.getValidadeLote().compareTo(obj.getDataHoraServidor()) < 0) {
					if(!isSelected) {
						setBackground(COR_LOTE_VENCIDO);
					} else {
						setBackground(ScreenUtil.escurecerCor(COR_LOTE_VENCIDO, 30));
					}
				} else {
					if(!isSelected) {
						setBackground(table.getBackground());
					} else {
						setBackground(table.getSelectionBackground());
					}
				}

				// Both quantities must be non-null, since doubleValue is called on each of them.
				if(obj.getQuantidade().doubleValue() == obj.getQuantidadeConsumida().doubleValue()) {
					setForeground(COR_LOTE_CONSUMIDO);
				} else if(obj.getQuantidadeConsumida() > 0) {
					setForeground(COR_LOTE_EM_CONSUMO);
				} else {
					setForeground(table.getForeground());
				}
			} else {
				setBackground(Color.CYAN);
			}

			Object valor = table.getValueAt(row, column);

			if(valor != null && !Funcoes.textoVazio(valor.toString())) {
				table.setToolTipText(valor.toString());
			} else {
				table.setToolTipText(null);
			}

			return this;
		}
	}


	/**
	 * Checkbox version of RendererLotes for the Aberto column, with the same background and text
	 * colors, centered. addLinhaGrid always stores a Boolean in that column, and the unboxing in
	 * setSelected relies on that.
	 */
	class RendererLotesBoolean extends JCheckBox implements TableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			MaterialLoteBean obj = (MaterialLoteBean) table.getModel().getValueAt(row, COLUNA_OBJETO);

			setSelected((Boolean) value);

			if(obj != null) {
				if(obj.getValidadeLote() != null && obj.getDataHoraServidor() != null && obj.getValidadeLote().compareTo(obj.getDataHoraServidor()) < 0) {
					if(!isSelected) {
						setBackground(COR_LOTE_VENCIDO);
					} else {
						setBackground(ScreenUtil.escurecerCor(COR_LOTE_VENCIDO, 30));
					}
				} else {
					if(!isSelected) {
						setBackground(table.getBackground());
					} else {
						setBackground(table.getSelectionBackground());
					}
				}

				if(obj.getQuantidade().doubleValue() == obj.getQuantidadeConsumida().doubleValue()) {
					setForeground(COR_LOTE_CONSUMIDO);
				} else if(obj.getQuantidadeConsumida() > 0) {
					setForeground(COR_LOTE_EM_CONSUMO);
				} else {
					setForeground(table.getForeground());
				}
			}

			Object valor = table.getValueAt(row, column);

			if(valor != null && !Funcoes.textoVazio(valor.toString())) {
				table.setToolTipText(valor.toString());
			} else {
				table.setToolTipText(null);
			}

			this.setHorizontalAlignment(SwingConstants.CENTER);

			return this;

		}

	}


	/**
	 * Colors text by consumption, red when fully consumed and blue when partly consumed, centers
	 * it and leaves the background alone.
	 */
	class RendererNovo extends DefaultTableCellRenderer{

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column){

			MaterialLoteBean obj = (MaterialLoteBean) table.getModel().getValueAt(row, COLUNA_OBJETO);

			setText((value != null? value.toString(): ""));

			if(obj != null) {
				// Verifica quantidade consumida
				if (obj.getQuantidade().doubleValue() == obj.getQuantidadeConsumida().doubleValue()){
					setForeground(Color.RED);

					//Verifica se está sendo consumida
				} else if(obj.getQuantidadeConsumida() > 0){
					setForeground(Color.BLUE);

					//Verifica normal
				} else {
					setForeground(table.getForeground());
				}
			}

			this.setHorizontalAlignment(SwingConstants.CENTER);

			return this;
		}

	}


	/**
	 * Sets the first focus once. The first time textLote is showing after a change in showing
	 * state, a one-shot window focus listener is added and this hierarchy listener is removed. On
	 * the next focus gain, an entry focuses textLote, while an exit selects the first Novos row if
	 * none is selected and focuses that table. The focus listener then removes itself, so later
	 * focus gains leave focus alone.
	 */
	@Override
	public void hierarchyChanged(HierarchyEvent e) {

		if(textLote.isShowing()) {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
				addWindowFocusListener(new WindowAdapter() {
					public void windowGainedFocus(WindowEvent e) {
						if(tipoOperacao == TIPO_OPERACAO_ADICIONAR_LOTE) {
							textLote.requestFocus();
						} else if(tipoOperacao == TIPO_OPERACAO_REMOVER_LOTE) {
							// Verifica se tem uma linha selecionada. 
							// Se nenhuma tiver selecionada, pega a primeira
							if(tableLotesNovos.getSelectedRow() == -1 && tableLotesNovos.getRowCount() > 0) {
								tableLotesNovos.getSelectionModel().setSelectionInterval(0, 0);
							}

							tableLotesNovos.requestFocus();
						}

						removeWindowFocusListener(this);
					}
				});

				textLote.removeHierarchyListener(this);
			}
		}

	}

}
