/*
 * Swing form for entering supplier invoices: a header, an item grid with unit price, quantity,
 * discount, IPI and ICMS, a note discount and freight, a payment method and an instalment grid.
 * Items come from the entry fields through okMaterial and adicionaMaterial, from a purchase order,
 * or from an NF-e XML file. Every change runs calculaTotais, and its labelVlrTotal is the figure
 * that instalments are generated and balanced against. getBeanPreenchido turns the screen into the
 * NotaFiscalBean that salvar persists. novo sets status 2, editar sets 3, and saving or cancelling
 * sets 1; controlaCampos enables fields from that status.
 */
package evtevex.laboratorio.estoque.pedido;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import evtevex.comum.Acesso;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.estoque.MaterialService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Hashtable;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import evtevex.laboratorio.cadastro.VisualizarPesquisaFornecedor;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.estoque.CelulaEstoqueService;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.math.BigDecimal;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.dao.estoque.MaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.estoque.MaterialAlternativoService;
import evtevex.service.estoque.TelaPesquisaMateriais;
import evtevex.util.StringUtil;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JFileChooser;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.bean.estoque.PedidoParcelaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.estoque.PedidoDao;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.service.estoque.PedidoService;
import evtevex.service.financeiro.ReceberPagarService;
import java.util.Date;
import java.util.Set;
import evtevex.comum.Conexao;
import evtevex.util.DBUtil;
import java.awt.Dialog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import javax.swing.SwingUtilities;
import java.util.Iterator;
import javax.swing.JOptionPane;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.service.financeiro.NotaFiscalService;
import java.util.HashSet;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.financeiro.NotaFiscalDao;
import evtevex.model.vo.estoque.NotaFiscalLanctoEstoqueVO;
import evtevex.service.estoque.ConferenciaEntradaService;
import evtevex.service.estoque.NotaFiscalLanctoEstoqueService;
import java.util.HashMap;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The form is its own ActionListener for every button and menu item that ComponenteFactory creates
 * with this as listener. It is also the FocusListener for the code fields registered near the end
 * of the constructor, so actionPerformed and focusLost both dispatch by comparing the event
 * source.
 */
public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener{
	
	/**
	 * Material code picked in the material search dialog during XML import.
	 * inserirItensImportacaoNota resets it to empty before each item and then copies it into
	 * matCodigo, so it only holds the choice made for the current item.
	 */
	private String registroSelecionado = "";
	
	/**
	 * Positions of the instalment grid columns, in the order of the heading array built in the
	 * constructor: number, due date, value, then the hidden ReceberPagarBean at index 3.
	 */
	private final int COLUNA_PARCELA_PARCELA    = 0;
	private final int COLUNA_PARCELA_VENCIMENTO = 1;
	private final int COLUNA_PARCELA_VALOR      = 2;
	private final int COLUNA_PARCELA_BEAN       = 3;
	
	//Acessos
	private static final long ACESSO_ALTERAR_PARCELAMENTO = Long.parseLong("1200200302");
	/**
	 * Permission keys checked through Acesso.getAcesso. Changing the payment method gates the
	 * payment code field and its button; editing plans of account and cost centres gates the
	 * "Editar plano de contas/centro de custos" menu item.
	 */
	private static final long ACESSO_ALTERAR_FORMA_PAGAMENTO = Long.parseLong("1200200303");
	private static final long ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS = Long.parseLong("1200200304"); 
	
	private static final long ACESSO_CANCELAR_PESQUISA_FORNECEDOR = Long.parseLong("1200200305");
	private static final long ACESSO_IMPORTAR_NOTA_FISCAL_ENTRADA = Long.parseLong("1200200306");

	/**
	 * Key for the screen as a whole, exposed statically; the string is parsed again on each call.
	 */
	public static long getModuloAcesso(){ return Long.parseLong("1200200300"); }    
    public static long getAcessoCancelarPesquisaFornecedor() { return ACESSO_CANCELAR_PESQUISA_FORNECEDOR; } 
    public static long getAcessoPermiteImportarNotaFiscalEntrada() { return ACESSO_IMPORTAR_NOTA_FISCAL_ENTRADA; } 
	
	/**
	 * Opens menuOpcoes just above itself; the y offset in actionPerformed subtracts the menu
	 * height.
	 */
	private JButton buttonOpcoes = new JButton("Opções ▼");
	
	/**
	 * Search and OK buttons created with this as listener; actionPerformed tells them apart by
	 * identity, except the material search button, which also has its own listener.
	 */
	private JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaCadastro  = ComponenteFactory.novoJButton(this, true);
	private JButton buttonImpostos       = ComponenteFactory.novoJButton("Impostos >>", 'm', this);
	private JButton buttonBuscaMaterial  = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOKMaterial     = ComponenteFactory.novoJButton("OK", this);
	private JButton buttonBuscaForma  = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaDataParcela  = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOKParcela  = ComponenteFactory.novoJButton("OK", this);
	private JButton buttonRateioFrete = ComponenteFactory.novoJButton("\u00f7", this);
	/**
	 * True while the form holds an XML-imported note. It blocks the Delete key on items and makes
	 * salvar store the XML bytes. It is set before the file chooser opens and is cleared by novo,
	 * cancelar and a successful save.
	 */
	private boolean isImportacaoNota = false;
	private final JPopupMenu menuOpcoes = new JPopupMenu();
	/**
	 * Hidden in the constructor unless the user has the import permission.
	 */
	private final JMenuItem itemImportarNotaFiscalEntrada = ComponenteFactory.novoJMenuItem(menuOpcoes, "Importar Nota Fiscal de Entrada", this);
	private final JMenuItem itemImportarPedidoCompra = ComponenteFactory.novoJMenuItem(menuOpcoes, "Importar pedido de compra", this);
	private final JMenuItem itemVisualizaPesquisaFornecedor = ComponenteFactory.novoJMenuItem(menuOpcoes, "Visualizar histórico de pesquisa", this);
	
	private TTextField textCodigoSerie = new TTextField(2); //'r'
	private TTextField textNumero = new TTextField(8, TTextField.INTEIRO); //'e'
	private TTextField textDataEmissao = new TTextField(10, TTextField.DATA); //'a'
	private TTextField textCodigoCadastro = new TTextField(8, TTextField.INTEIRO); //'o'
	private TTextField textDescontoNota = new TTextField(8, TTextField.DECIMAL);
	private TTextField textValorMaterial = new TTextField(10, TTextField.DECIMAL);
	private TTextField textCodigoForma = new TTextField(5, TTextField.INTEIRO); //'g'
	private TTextField textParcela = new TTextField(3, TTextField.INTEIRO);
	private TTextField textDataParcela = new TTextField(10, TTextField.DATA);
	private TTextField textValorParcela = new TTextField(10, TTextField.DECIMAL);
	/**
	 * Created later in the constructor, just before the layout of the item panel; the listeners
	 * registered earlier only touch these fields when their events fire, by which time the fields
	 * exist.
	 */
	private TTextField textValorDesconto;
	private TTextField textIcms;
	private TTextField textIpi;
	private TTextField textMaterial = new TTextField(18, TTextField.TEXTO);
	private TTextField textQuantidade;
	private TTextField textUnitario;
	private TTextField textFrete = new TTextField(10, TTextField.DECIMAL);
	
	private JLabel labelSerie              = ComponenteFactory.novoJLabel("Série:", 'r', 	null, textCodigoSerie);
	private JLabel labelDescSerie          = new JLabel();
	private JLabel labelDataHora           = new JLabel();
	private JLabel labelNumero             = ComponenteFactory.novoJLabel("Número:", 'e', 	null, textNumero);
	private JLabel labelDataEmissao        = ComponenteFactory.novoJLabel("Data emissão:", 'a',   null, textDataEmissao);
	private JLabel labelFornecedor         = ComponenteFactory.novoJLabel("Fornecedor:", 'o', 	null, textCodigoCadastro);
	private JLabel labelCadastro           = new JLabel();
	private JLabel labelDescontoNota       = new JLabel("Desconto:");
	private JLabel labelSubTotalNota       = new JLabel("Subtotal:");
	private JLabel labelVlrSubTotalNota    = new JLabel();
	/**
	 * Shows the formatted note total. adicionarParcelasGrid, getBeanPreenchido and validaCampos
	 * parse this text back through Funcoes.limpaDecimal, so its format must stay readable by that
	 * call.
	 */
	private JLabel labelVlrTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));
	private JLabel labelForma              = ComponenteFactory.novoJLabel("Forma Pagto:", 'g', 	null, textCodigoForma);
	private JLabel labelDescForma          = new JLabel();
	private JLabel labelParcela            = new JLabel("Parcela");
	private JLabel labelVencimentoParcela  = new JLabel("Vencimento");
	private JLabel labelValorParcela       = new JLabel("Valor");
	private JLabel labelValorDesconto      = new JLabel("Vlr. Desc.");
	private JLabel labelTotalIpi           = new JLabel("Total Ipi:");
	private JLabel labelTotalIcms          = new JLabel("Total Icms:");
	private JLabel labelVlrTotalIpi        = new JLabel();
	private JLabel labelVlrTotalIcms       = new JLabel();
	private JLabel labelAux;
	private JLabel labelDescricaoMaterial  = new JLabel();
	private JLabel labelIcms;
	private JLabel labelIpi;
	private JLabel labelMaterial;
	private JLabel labelQuantidade;
	private JLabel labelUnitario;
	private JLabel labelVlrTotalMaterial   = new JLabel();
	private JLabel labelTotalMaterial;
	private JLabel labelTotal              = new JLabel("Total:");
	private JLabel labelFrete              = ComponenteFactory.novoJLabel("Frete:", 't', 	null, textFrete);
	        
	/**
	 * "$" means the field holds an amount, "%" a percentage of the item or note value; the
	 * calculations branch on the selected text.
	 */
	private JComboBox comboDesconto        = new JComboBox<>(new String[]{"$", "%"});
	private JComboBox comboIpi             = new JComboBox<>(new String[]{"$", "%"});
	private JComboBox comboIcms            = new JComboBox<>(new String[]{"$", "%"});
	private JTextArea textObs              = new JTextArea(new TTextAreaDocument(1000));
	
	/**
	 * pop is the instalment grid menu and popMaterial the item grid menu; both open on Space or,
	 * for pop, on a double click.
	 */
	private JPopupMenu pop                 = new JPopupMenu();
	private JPopupMenu popMaterial         = new JPopupMenu();
	/**
	 * Holds the item entry rows, the item grid and the totals row, and is laid out in the
	 * constructor.
	 */
	private JPanel panelMateriais          = ComponenteFactory.novoJPanel (new GridBagLayout(), new TitledBorder("Materiais"));
	private JPanel panelMaterial1;
	private JPanel panelMaterial2;
	
	/**
	 * Built in the constructor as anonymous subclasses that hide the bean columns again after
	 * structure changes and header clicks.
	 */
	private ModeloGridTable modeloMateriais = null;
	private ModeloGridTable modeloParcela = null;
	private JTable tableMateriais           = null;
	private JTable tableParcela             = null;
	
	/**
	 * The constructor may remove itemParcela and itemPlano from pop, depending on permissions and
	 * on the plan/centre data of the branch.
	 */
	private JMenuItem itemParcela           = ComponenteFactory.novoJMenuItem(pop, "Editar parcela",this);
	private JMenuItem itemPlano             = ComponenteFactory.novoJMenuItem(pop, "Editar plano de contas/centro de custos",this);
	private JMenuItem itemEditarMaterial    = ComponenteFactory.novoJMenuItem(popMaterial, "Editar",this);
	private JMenuItem itemVisualizarLote    = ComponenteFactory.novoJMenuItem(popMaterial, "Visualizar Lotes",this);

	/**
	 * Chooses how freight is spread over instalments; each item sets tipoFrete and the glyph of
	 * buttonRateioFrete.
	 */
	private JPopupMenu menuFrete           = new JPopupMenu();
	private JMenuItem itemPrimeiraParcela  = ComponenteFactory.novoJMenuItem(menuFrete, "Primeira Parcela (▲)", this);
	private JMenuItem itemRateioParcelas   = ComponenteFactory.novoJMenuItem(menuFrete, "Rateio entre Parcelas (÷)", this);
	private JMenuItem itemUltimaParcela    = ComponenteFactory.novoJMenuItem(menuFrete, "Última parcela (▼)", this);
	
	/**
	 * Supplier VO filled by buscaCadastro, importarPedidoCompra and preencherCampos, and handed to
	 * the material search dialog during XML import.
	 */
	private AbstractThreadVO cadastroVO = null;
	/**
	 * Material currently typed or edited in the entry fields. It is set by the textMaterial focus
	 * handler, the search button, editarMaterial and double clicks, and it is consumed and cleared
	 * by adicionaMaterial.
	 */
	private MaterialBean materialAux = null;
	/**
	 * When true, adicionaMaterial replaces the existing row with the same material code instead of
	 * rejecting it as a duplicate; aplicaNovaSequencia sets it for its re-adds.
	 */
	private boolean isAlterandoMaterial = false;
	
	/**
	 * Note loaded by editar or verificaNotaJaExiste. getBeanPreenchido fills this same object, so
	 * values it does not set, such as the note code, carry into the saved bean.
	 */
	private NotaFiscalBean notaFiscalAux = null;
	/**
	 * Purchase order imported into the form; getBeanPreenchido links it to the note, and
	 * limparCampos clears it.
	 */
	private PedidoBean pedidoAux = null;
	
	/**
	 * Service objects shared by the lookup and search methods for the life of the form.
	 */
	private EntidadeService serviceEntidade = new EntidadeService();
	private SeriesService serviceSerie = new SeriesService();
	private FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
	private FormaPagamentoParcelaService serviceFormaPagamentoParcela = new FormaPagamentoParcelaService();
	
	/**
	 * Freight spread mode passed to FinanceiroUtil.gerarParcelas: 0 first instalment, 1 split, 2
	 * last instalment. The constructor sets 1 to match the initial "÷" button text.
	 */
	private int tipoFrete = -1;
	/**
	 * Set by pesquisar when the loaded note has stock entries or an inbound conference; either
	 * flag blocks editing and, for saved rows, removing items.
	 */
	private boolean notaMovimentouEstoque = false;
	private boolean conferenciaMovimentouEstoque = false;
	/**
	 * MaterialBeans of rows removed with Delete. getBeanPreenchido marks them excluded and sends
	 * them with the altered materials; limparCampos empties the list.
	 */
	private ArrayList<MaterialBean> materiaisExcluidos = new ArrayList<MaterialBean>();

	/**
	 * Code of the last saved note, returned by getRetornoParaPesquisa together with the column
	 * name nfi_codigo.
	 */
	private String retornoParaPesquisa = "";
	
	private static final int CASAS_MAIOR = 4;
	
	/**
	 * Scale and rounding mode for money values, read once when the class loads, so a change to the
	 * general parameters needs a restart to take effect here.
	 */
	private static final int CASAS = ParametrosGerais.getCasasPrecoExame();
	private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
	
	/**
	 * Local parameter read once per form. When true, quantity comes before unit price and ICMS
	 * before IPI in both the grid columns and the entry fields.
	 */
	private boolean alterarOrdemCamposNota = ParametrosLocais.isTrue("alteraPreenchimentoTelaNotaFiscalEntrada");
	
	// COLUNAS DA TABELA DE MATERIAIS
	private final int COLUNA_ORDEM              =   0;
	/**
	 * These initialisers run after alterarOrdemCamposNota because fields initialise in declaration
	 * order; moving them above the flag would make them always see false. Index 12 holds a Boolean
	 * that is TRUE for rows added in this session and false for rows loaded from a saved note.
	 */
	private final int COLUNA_MATERIAL           =   1;
	private final int COLUNA_VALOR_UNITARIO     =   alterarOrdemCamposNota ? 3 : 2;
	private final int COLUNA_QUANTIDADE         =   alterarOrdemCamposNota ? 2 : 3;
	private final int COLUNA_DESCRICAO          =   4;
	private final int COLUNA_VALOR_IPI          =   alterarOrdemCamposNota ? 7 : 5;
	private final int COLUNA_PERC_IPI           =   alterarOrdemCamposNota ? 8 : 6;
	private final int COLUNA_VALOR_ICMS         =   alterarOrdemCamposNota ? 5 : 7;
	private final int COLUNA_PERC_ICMS          =   alterarOrdemCamposNota ? 6 : 8;
	private final int COLUNA_VALOR              =   9;
	private final int COLUNA_OBJETO             =   10;
	private final int COLUNA_OBJETO_MATERIAL    =   11;
	private final int COLUNA_MARCA_MATERIAL_NOVO=   12;

    /**
     * Instalment grid positions, matching the COLUNA_PARCELA_ values above.
     */
    private static final int PARCELA_PARCELA = 0;
    private static final int PARCELA_VENCIMENTO = 1;
    private static final int PARCELA_VALOR_TOTAL = 2;
    private static final int PARCELA_OBJETO = 3;
    
    /**
     * Last series, number and supplier checked by verificaNotaJaExiste, so leaving a field without
     * changing anything does not repeat the query or the dialog.
     */
    private String serieRepetidaAux = null;
    private String numeroRepetidoAux = null;
    private String codigoFornecedorAux = null;
    
    /**
     * Set while importarPedidoCompra fills fields from code, so focusLost skips its lookups and
     * instalment generation during the import.
     */
    private boolean isImportandoPedido = false;
   
   /**
    * Set by pesquisar when the stored note carries an XML object; editar then locks the fields as
    * for a fresh import.
    */
   private boolean isNotaImportada = false;
   /**
    * Last item order number handed out by getProximoRegistro. limparCampos leaves it alone; novo
    * and aplicaNovaSequencia reset it to 0, and preencherCampos moves it to each loaded item's
    * order.
    */
   private int registro = 0;
   /**
    * Material codes already used in the current XML import, so a second item that maps to the same
    * material goes through the selection dialog.
    */
   private List<String> codigosMateriais = new ArrayList<String>();
   
   /**
    * Raw bytes of the imported XML, read before parsing. salvar writes them as a large object only
    * while isImportacaoNota is set.
    */
   private byte[] byteArquivoImportacao;
   




	/**
	 * Builds the whole form: permission-dependent menus, both grid models, the key, mouse and
	 * focus listeners, then the GridBag layout. It ends with montaPanelBotoes and controlaCampos,
	 * so the initial enabled state follows whatever status the base class starts with.
	 */
	@SuppressWarnings("serial")
	public NotaFiscalEntrada() {
		Funcoes.montaEnter(this);
		Funcoes.criaBarraDescricao(this, "Nota Fiscal de Entrada", "Preenchimento de notas fiscais de entrada", "estoque/nota_fiscal_entrada.jpg");

		// Gives the read-only description and total labels the same empty titled border, so they
		// look like fields.
		ScreenUtil.setBorda(
				new Component[]{labelDescSerie, labelDataHora,
								labelCadastro, labelDescForma, labelDescricaoMaterial,
								labelVlrTotalMaterial, labelVlrSubTotalNota,
								labelVlrTotalIpi, labelVlrTotalIcms},
				new TitledBorder(""));

		// Only the menu entry is removed here; the Space and double-click handlers on the grid
		// still check both permissions before showing pop.
		if (!Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO))
			pop.remove(itemParcela);
		try {
			// && binds tighter than ||, so the item is removed when the user lacks the permission,
			// or when the branch has neither plans of account nor cost centres; having either one
			// keeps it.
			if (!Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS) ||
					(!new PlanoContaService().haPlanosContas(Variaveis.filialPadrao)) &&
					!new CentroCustoService().haCentrosCusto(Variaveis.filialPadrao)
			) pop.remove(itemPlano);
		} catch (SQLException ex) {
			// The error is only shown and construction continues, leaving itemPlano in the menu.
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar informações sobre plano de contas e centro de custo.", ex.getStackTrace());
		}

		itemImportarNotaFiscalEntrada.setVisible(Acesso.getAcesso(ACESSO_IMPORTAR_NOTA_FISCAL_ENTRADA));

		// 1 is the split mode, matching the "÷" text the button was created with.
		tipoFrete = 1;

		// Item cells are read-only, and edits go through the entry fields. After a structure
		// change or a header click (the model is its own header MouseListener), the JTable
		// rebuilds its columns from the model, so the two bean columns are removed from the view
		// again.
		modeloMateriais = new ModeloGridTable(montaColunas()) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return super.getColumnClass(columnIndex);
			}

			@Override
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					// tableMateriais is still null until the JTable below is built, so structure
					// events raised before then are skipped.
					if (tableMateriais != null) {
						tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
						tableMateriais.removeColumn(tableMateriais.getColumn("ObjetoMaterial"));
					}
				} catch (IllegalArgumentException ignored) {
				}
			}

			// JTable.getColumn throws IllegalArgumentException when the heading is not in the
			// view, which happens when the columns were already hidden, so the exception is
			// ignored.
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
					tableMateriais.removeColumn(tableMateriais.getColumn("ObjetoMaterial"));
				} catch (IllegalArgumentException ignored) {
				}
			}
		};
		tableMateriais = new JTable(modeloMateriais);
		tableMateriais.getTableHeader().addMouseListener(modeloMateriais);

		// Same hiding scheme for the instalment grid: the ReceberPagarBean stays in model column 3
		// but is not shown.
		modeloParcela = new ModeloGridTable(new String[]{"Parcela", "Vencimento", "Valor Total", "Objeto"}) {
			@Override
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if (modeloParcela != null) {
						tableParcela.removeColumn(tableParcela.getColumn("Objeto"));
					}
				} catch (IllegalArgumentException ignored) {
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableParcela.removeColumn(tableParcela.getColumn("Objeto"));
				} catch (IllegalArgumentException ignored) {
				}
			}
		};
		tableParcela = new JTable(modeloParcela);
		tableParcela.getTableHeader().addMouseListener(modeloParcela);

		// Widths follow the column order chosen by alterarOrdemCamposNota, so each width stays
		// with its heading.
		if (!alterarOrdemCamposNota)
			modeloMateriais.setColumnSize(new int[]{25, 0, 80, 55, 70, 70, 60, 75, 60, 80, 0, 0}, tableMateriais);
		else
			modeloMateriais.setColumnSize(new int[]{25, 0, 55, 80, 70, 75, 60, 70, 60, 80, 0, 0}, tableMateriais);
		modeloParcela.setColumnSize(new int[]{70, 0, 0, 0}, tableParcela);

		textCodigoSerie.setUpperCase(true);

		// removeColumn only affects the view; the model keeps the beans, so getValueAt with model
		// indexes 10, 11 and 3 still returns them.
		tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
		tableMateriais.removeColumn(tableMateriais.getColumn("ObjetoMaterial"));
		tableParcela.removeColumn(tableParcela.getColumn("Objeto"));
		// Space opens the instalment menu; Delete only explains that instalments change through
		// the payment method.
		tableParcela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					if ((Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO)
							|| Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS))
							&& (tableParcela.getSelectedRow() > -1)) {
						int x = tableParcela.getColumnModel().getColumn(tableParcela.getSelectedColumn()).getWidth();
						// Places the menu near the selected row by multiplying the row index by 18
						// pixels.
						int y = tableParcela.getSelectedRow() * 18;
						pop.show(tableParcela, x, y);
					}
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE)
					Funcoes.mensagem(NotaFiscalEntrada.this, "Não é possível excluir parcelas. Para alterar \n" +
							"o parcelamento, altere a forma de pagamento.", Funcoes.MENSAGEM_AVISO);
			}
		});
		tableParcela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if ((Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO)
							|| Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS))
							&& (tableParcela.getSelectedRow() > -1)) {
						int x = tableParcela.getColumnModel().getColumn(tableParcela.getSelectedColumn()).getWidth();
						int y = tableParcela.getSelectedRow() * 18;
						pop.show(tableParcela, x, y);
					}
				}
			}
		});
		// Space shows the Editar/Visualizar Lotes menu for materials with lots when the stock mode
		// is "N" or stock has already moved, and otherwise edits the row directly. Delete removes
		// a row unless the note was imported. Totals are recalculated after any key.
		tableMateriais.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					int row = tableMateriais.getSelectedRow();
					MaterialBean bean = null;
					// Column 11 holds the MaterialBean; with no selection the bean stays null and
					// editarMaterial is called, which does nothing without a row.
					if (row >= 0) bean = ((MaterialBean) modeloMateriais.getValueAt(row, 11));
					if (bean != null && bean.getSolicitarLote() &&
							(ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N") ||
									notaMovimentouEstoque || conferenciaMovimentouEstoque)) {
						int x = tableMateriais.getColumnModel().getColumn(tableMateriais.getSelectedColumn()).getWidth();
						int y = tableMateriais.getSelectedRow() * 18;
						popMaterial.show(tableMateriais, x, y);
					} else
						editarMaterial();
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE && tableMateriais.getSelectedRow() > -1 && !isImportacaoNota) {
					int row = tableMateriais.getSelectedRow();
					boolean isMaterialNovo = false;
					// Rows added in this session (flag TRUE) can be removed even after stock has
					// moved; only rows loaded from the saved note are protected.
					if (row >= 0) isMaterialNovo = ((Boolean) modeloMateriais.getValueAt(row, 12)).booleanValue();
					if (!isMaterialNovo && (notaMovimentouEstoque || conferenciaMovimentouEstoque)) {
						if (notaMovimentouEstoque)
							Funcoes.mensagem(NotaFiscalEntrada.this, "A nota fiscal de entrada movimentou estoque.\n" +
									"Não é possível remover os ítens.", Funcoes.MENSAGEM_AVISO);
						else
							Funcoes.mensagem(NotaFiscalEntrada.this, "A conferência de entrada da nota fiscal de entrada movimentou estoque.\n" +
									"Não é possível remover os ítens.", Funcoes.MENSAGEM_AVISO);
					} else if (Funcoes.mensagem(NotaFiscalEntrada.this, "Deseja excluir o registro selecionado?",
							Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						// The bean is recorded before removeLine discards the row, so
						// getBeanPreenchido can send it flagged as excluded.
						materiaisExcluidos.add(((MaterialBean) modeloMateriais.getValueAt(row, 11)));
						modeloMateriais.removeLine(tableMateriais.getSelectedRow());
						try {
							// Rebuilds the instalments from the remaining items; errors are only
							// reported and the row stays removed.
							calcularParcelasAutomatico();
						} catch (Exception e1) {
							ErrorLogger.mostraMensagem(NotaFiscalEntrada.this, "Não foi possível calcular as parcelas.\n" + e1.getMessage(), e1.getStackTrace());
						}
					}
					// Closes the gap left in the order column, so 1,2,3 after removing 2 becomes
					// 1,2.
					aplicaNovaSequencia();
				}
				calculaTotais();
			}
		});
		// Any click while an item is being edited throws away the pending values in the entry
		// fields. A double click then loads the clicked row into those fields for editing.
		tableMateriais.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (isAlterandoMaterial) {
					textMaterial.setText("");
					labelDescricaoMaterial.setText("");
					textUnitario.setText("");
					textQuantidade.setText("");
					textIpi.setText("");
					textIcms.setText("");
					isAlterandoMaterial = false;
					controlaCampos();
				}
				if (e.getClickCount() == 2) {
					// With stock mode "N" a double click never edits, whatever the status or row
					// origin, unlike editarMaterial, which only blocks saved rows in status 3.
					if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N")) {
						Funcoes.mensagem(NotaFiscalEntrada.this, "O sistema está configurado para movimentar estoque ao criar a nota fiscal de entrada.\n" +
										"Não é possível editar os ítens da nota fiscal de entrada.",
								Funcoes.MENSAGEM_AVISO);
						return;
					}
					int row = ((JTable) e.getSource()).getSelectedRow();
					NotaFiscalMaterialBean material;
					if (row >= 0) {
						material = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(row, 10);
						isAlterandoMaterial = true;
						materialAux = (MaterialBean) modeloMateriais.getValueAt(row, 11);
						textMaterial.setText(String.valueOf(material.getMaterial().getCodigo()));
						labelDescricaoMaterial.setText(material.getMaterial().getDescricao());
						// Unit price shows four decimals and taxes two to four, matching the field
						// precision used when they are typed.
						textUnitario.setText(Funcoes.formataDecimal("#,##0.0000", material.getValorUnitario().doubleValue()));
						textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade().doubleValue()));
						textIcms.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorIcms().doubleValue()));
						textIpi.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorIpi().doubleValue()));
						textValorDesconto.setText(Funcoes.formataDecimal(material.getValorDesconto().doubleValue()));
						labelVlrTotalMaterial.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorTotal().doubleValue()));
						// The row stores amounts, so both combos are set to "$"; otherwise
						// okMaterial would read the amounts as percentages.
						comboIpi.setSelectedItem("$");
						comboIcms.setSelectedItem("$");
						controlaCampos();
						if (textMaterial.isFocusable() && textMaterial.isEnabled())
							textMaterial.grabFocus();
					}
				}
			}
		});
		// F2 in each code field opens the same search as its button.
		textCodigoSerie.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					pesquisaSerie();
			}
		});
		textCodigoForma.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					pesquisaFormaPagto();
			}
		});
		textCodigoCadastro.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					pesquisaCadastro();
			}
		});
		textDataEmissao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					Funcoes.mostraData(textDataEmissao, buttonBuscaDataEmissao, (JPanel) textDataEmissao.getParent(), true);
			}
		});
		textDataParcela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel) textDataParcela.getParent(), true);
			}
		});
		textMaterial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buttonBuscaMaterial.doClick();
			}
		});
		// When the material field is left, the material is looked up again only if none is loaded,
		// the text is not numeric, or the code differs from the loaded one. Focus then moves to
		// unit price or quantity, following the field order.
		textMaterial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (textMaterial.getText().isEmpty()) return;
				if (materialAux == null || !Funcoes.isNumeric(textMaterial.getText()) || (Funcoes.isNumeric(textMaterial.getText()) && materialAux.getCodigo() != Integer.parseInt(textMaterial.getText()))) {
					// Atualiza os dados do material
					try {
						// Text containing a comma skips the lookup, and materialAux keeps its
						// previous value before the alternatives check.
						if (!textMaterial.getText().contains(",")) {
							materialAux = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, textMaterial.getText(), null, null);
						}
					} catch (Exception e1) {
						// A failed lookup clears the material and marks the description, then
						// returns before the alternatives dialog and the focus move.
						materialAux = null;
						labelDescricaoMaterial.setText("Não cadastrado");
						controlaCampos();
						return;
					}
					// Busca se há materiais alternativos ao informado pelo usuário
					materialAux = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(materialAux, textMaterial);
					// Se encontrar algum, popula o textMaterial com o código do material selecionado
					if (materialAux!=null) {
						labelDescricaoMaterial.setText(materialAux.getDescricao());
						textMaterial.setText(materialAux.getCodigo().toString());
					} else
						labelDescricaoMaterial.setText("Não cadastrado");
				}
				controlaCampos();
				if (!alterarOrdemCamposNota) {
					if (textUnitario.isEnabled() && textUnitario.isFocusable())
						textUnitario.grabFocus();
				} else {
					if (textQuantidade.isEnabled() && textQuantidade.isFocusable())
						textQuantidade.grabFocus();
				}
			}
		});
		// Opens the active-material search, then loads the full bean by the returned "mat_codigo".
		// A load failure aborts with a message; a missing bean leaves the code with "Não
		// cadastrado" and materialAux unchanged.
		buttonBuscaMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
				if (hash != null) {
					MaterialBean bean = null;
					try {
						bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), null, null);
					} catch (Exception e1) {
						Funcoes.mensagem(NotaFiscalEntrada.this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
						return;
					}
					if (bean != null) {
						textMaterial.setText(String.valueOf(bean.getCodigo()));
						labelDescricaoMaterial.setText(bean.getDescricao());
						materialAux = bean;
						calculaTotais();
					}//não encontrou material
					else {
						textMaterial.setText(String.valueOf((Integer) hash.get("mat_codigo")));
						labelDescricaoMaterial.setText("Não cadastrado");
					}
				}
				controlaCampos();
			}
		});
		buttonOpcoes.setMnemonic('O');
		buttonOpcoes.addActionListener(this);

		// Discount type, note discount and freight all feed calculaTotais, so each change
		// refreshes the totals at once.
		comboDesconto.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				calculaTotais();
			}
		});
		textDescontoNota.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				calculaTotais();
			}
		});
		textFrete.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				calculaTotais();
			}
		});
		// Only tipoFrete and the button glyph change; the grid is regenerated the next time
		// calcularParcelasAutomatico runs.
		itemPrimeiraParcela.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRateioFrete.setText("▲");
				buttonRateioFrete.setToolTipText("Primeira Parcela");
				tipoFrete = 0;
			}
		});
		itemRateioParcelas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRateioFrete.setText("÷");
				buttonRateioFrete.setToolTipText("Rateio entre Parcelas");
				tipoFrete = 1;
			}
		});
		itemUltimaParcela.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRateioFrete.setText("▼");
				buttonRateioFrete.setToolTipText("Última Parcela");
				tipoFrete = 2;
			}
		});

		// Row 0 holds the series, row 1 the number and emission date, row 2 the supplier, then the
		// items panel, the payment method and the instalments/observation panel.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		painelCentral.add(labelSerie, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textCodigoSerie.setMinimumSize(new Dimension(69, 20));
		textCodigoSerie.setPreferredSize(new Dimension(69, 20));
		painelCentral.add(textCodigoSerie, c);
		c.gridx++;
		buttonBuscaSerie.setPreferredSize(new Dimension(20, 20));
		buttonBuscaSerie.setMaximumSize(new Dimension(20, 20));
		buttonBuscaSerie.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(buttonBuscaSerie, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		c.weightx = 1;
		labelDescSerie.setPreferredSize(new Dimension(100, 20));
		labelDescSerie.setMinimumSize(new Dimension(100, 20));
		painelCentral.add(labelDescSerie, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridwidth = 1;
		labelDataHora.setPreferredSize(new Dimension(180, 20));
		labelDataHora.setMinimumSize(new Dimension(180, 20));
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelNumero, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textNumero.setPreferredSize(new Dimension(75, 20));
		painelCentral.add(textNumero, c);

		textDataEmissao.setMinimumSize(new Dimension(100, 20));
		textDataEmissao.setPreferredSize(new Dimension(100, 20));
		buttonBuscaDataEmissao.setPreferredSize(new Dimension(20, 20));
		// Skips column 2, the lookup-button column of the row above, so the date label lines up
		// under the series description.
		c.gridx += 2;
		painelCentral.add(labelDataEmissao, c);
		c.gridx++;
		textDataEmissao.setMinimumSize(new Dimension(90, 20));
		textDataEmissao.setPreferredSize(new Dimension(90, 20));
		painelCentral.add(textDataEmissao, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		buttonBuscaDataEmissao.setPreferredSize(new Dimension(20, 20));
		buttonBuscaDataEmissao.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(buttonBuscaDataEmissao, c);

		c.gridx = 0;
		c.gridy++;
		c.insets = new Insets(0, 0, 0, 0);
		labelCadastro.setPreferredSize(new Dimension(20, 20));
		painelCentral.add(labelFornecedor, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textCodigoCadastro.setMinimumSize(new Dimension(69, 20));
		textCodigoCadastro.setPreferredSize(new Dimension(69, 20));
		painelCentral.add(textCodigoCadastro, c);
		c.gridx++;
		buttonBuscaCadastro.setMinimumSize(new Dimension(20, 20));
		buttonBuscaCadastro.setPreferredSize(new Dimension(20, 20));
		painelCentral.add(buttonBuscaCadastro, c);
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelCadastro.setPreferredSize(new Dimension(20, 20));
		labelCadastro.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(labelCadastro, c);
		// The items panel spans all six columns and is the only row with vertical weight 1, so it
		// takes the extra height.
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(0, 0, 0, 0);
		painelCentral.add(panelMateriais, c);

		// The fields left without initialisers are created here, before the layout below and
		// before focusMaterial is attached to them.
		panelMaterial1 = new JPanel();
		labelMaterial = new JLabel();
		labelUnitario = new JLabel();
		textUnitario = new TTextField(12, TTextField.DECIMAL, 4);
		panelMaterial2 = new JPanel();
		labelQuantidade = new JLabel();
		textQuantidade = new TTextField(12, TTextField.DECIMAL);
		labelIpi = new JLabel();
		textIpi = new TTextField(12, TTextField.DECIMAL, 4);
		labelIcms = new JLabel();
		textIcms = new TTextField(12, TTextField.DECIMAL, 4);
		labelAux = new JLabel();
		textValorDesconto = new TTextField(12, TTextField.DECIMAL);

		panelMaterial1.setLayout(new GridBagLayout());
		labelMaterial.setLabelFor(textMaterial);
		labelMaterial.setDisplayedMnemonic('M');
		labelMaterial.setText("Material:");
		panelMaterial1.add(labelMaterial, new GridBagConstraints());

		textMaterial.setMaximumSize(new Dimension(70, 20));
		textMaterial.setMinimumSize(new Dimension(70, 20));
		textMaterial.setPreferredSize(new Dimension(70, 20));
		labelDescricaoMaterial.setMinimumSize(new Dimension(20, 20));
		labelDescricaoMaterial.setPreferredSize(new Dimension(20, 20));
		panelMaterial1.add(textMaterial, new GridBagConstraints());
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 2;
		g.gridy = 0;
		g.insets = new Insets(0, 0, 1, 0);
		buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		panelMaterial1.add(buttonBuscaMaterial, g);
		g = new GridBagConstraints();
		g.gridx = 3;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1;
		panelMaterial1.add(labelDescricaoMaterial, g);

		labelUnitario.setText("Vlr. Unitário:");
		labelUnitario.setDisplayedMnemonic('U');
		labelUnitario.setLabelFor(textUnitario);
		// The unit price and quantity pairs swap gridx values when alterarOrdemCamposNota is set,
		// matching the swapped grid columns.
		g = new GridBagConstraints();
		if (!alterarOrdemCamposNota)
			g.gridx = 4;
		else
			g.gridx = 6;
		g.gridy = 0;
		g.insets = new Insets(0, 10, 0, 0);
		panelMaterial1.add(labelUnitario, g);
		textUnitario.setMaximumSize(null);
		textUnitario.setMinimumSize(new Dimension(90, 20));
		textUnitario.setPreferredSize(new Dimension(90, 20));
		g = new GridBagConstraints();
		if (!alterarOrdemCamposNota)
			g.gridx = 5;
		else
			g.gridx = 7;
		g.gridy = 0;
		panelMaterial1.add(textUnitario, g);

		labelQuantidade.setText("Quantidade:");
		labelQuantidade.setDisplayedMnemonic('Q');
		labelQuantidade.setLabelFor(textQuantidade);
		g = new GridBagConstraints();
		if (!alterarOrdemCamposNota)
			g.gridx = 6;
		else
			g.gridx = 4;
		g.gridy = 0;
		g.anchor = GridBagConstraints.WEST;
		g.insets = new Insets(0, 10, 0, 0);
		panelMaterial1.add(labelQuantidade, g);
		textQuantidade.setMaximumSize(null);
		textQuantidade.setMinimumSize(new Dimension(90, 20));
		textQuantidade.setPreferredSize(new Dimension(90, 20));
		g = new GridBagConstraints();
		if (!alterarOrdemCamposNota)
			g.gridx = 7;
		else
			g.gridx = 5;
		g.gridy = 0;
		g.anchor = GridBagConstraints.WEST;
		panelMaterial1.add(textQuantidade, g);

		// Added with default constraints, so it takes the first row of panelMateriais and
		// stretches horizontally.
		g = new GridBagConstraints();
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		panelMateriais.add(panelMaterial1, g);

		panelMaterial2.setLayout(new GridBagLayout());
		labelValorDesconto.setText("Vlr. Desconto:");
		labelValorDesconto.setDisplayedMnemonic('V');
		labelValorDesconto.setLabelFor(textValorDesconto);
		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.anchor = GridBagConstraints.WEST;
		panelMaterial2.add(labelValorDesconto, g);
		textValorDesconto.setMaximumSize(null);
		textValorDesconto.setMinimumSize(new Dimension(70, 20));
		textValorDesconto.setPreferredSize(new Dimension(70, 20));
		g.gridx++;
		g.gridy = 0;
		panelMaterial2.add(textValorDesconto, g);

		// g keeps anchor WEST from the description entry; only gridx and insets are changed for
		// each tax field and its combo.
		labelIpi.setText("Ipi:");
		if (!alterarOrdemCamposNota)
			g.gridx = 2;
		else
			g.gridx = 5;
		g.gridy = 0;
		g.insets = new Insets(0, 20, 0, 0);
		panelMaterial2.add(labelIpi, g);
		textIpi.setMinimumSize(new Dimension(70, 20));
		textIpi.setPreferredSize(new Dimension(70, 20));
		g.insets = new Insets(0, 0, 0, 0);
		if (!alterarOrdemCamposNota)
			g.gridx = 3;
		else
			g.gridx = 6;
		g.gridy = 0;
		panelMaterial2.add(textIpi, g);
		comboIpi.setMinimumSize(new Dimension(40, 20));
		comboIpi.setPreferredSize(new Dimension(40, 20));
		if (!alterarOrdemCamposNota)
			g.gridx = 4;
		else
			g.gridx = 7;
		panelMaterial2.add(comboIpi, g);
		labelIcms.setText("Icms:");
		if (!alterarOrdemCamposNota)
			g.gridx = 5;
		else
			g.gridx = 2;
		g.gridy = 0;
		g.insets = new Insets(0, 20, 0, 0);
		panelMaterial2.add(labelIcms, g);
		textIcms.setMinimumSize(new Dimension(70, 20));
		textIcms.setPreferredSize(new Dimension(70, 20));
		if (!alterarOrdemCamposNota)
			g.gridx = 6;
		else
			g.gridx = 3;
		g.gridy = 0;
		g.insets = new Insets(0, 0, 0, 0);
		panelMaterial2.add(textIcms, g);
		comboIcms.setMinimumSize(new Dimension(40, 20));
		comboIcms.setPreferredSize(new Dimension(40, 20));
		if (!alterarOrdemCamposNota)
			g.gridx = 7;
		else
			g.gridx = 4;
		panelMaterial2.add(comboIcms, g);
		labelTotalMaterial = new JLabel("Valor:");
		g.gridx = 8;
		g.gridy = 0;
		g.insets = new Insets(0, 20, 0, 0);
		panelMaterial2.add(labelTotalMaterial, g);
		labelVlrTotalMaterial.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotalMaterial.setMinimumSize(new Dimension(80, 20));
		labelVlrTotalMaterial.setPreferredSize(new Dimension(80, 20));
		g.gridx = 9;
		g.gridy = 0;
		g.insets = new Insets(0, 0, 0, 0);
		panelMaterial2.add(labelVlrTotalMaterial, g);
		buttonOKMaterial.setMnemonic('K');
		buttonOKMaterial.setMinimumSize(new Dimension(40, 20));
		buttonOKMaterial.setPreferredSize(new Dimension(40, 20));
		buttonOKMaterial.setMargin(new Insets(1, 1, 1, 1));
		g.gridx = 10;
		g.gridy = 0;
		panelMaterial2.add(buttonOKMaterial, g);

		// Empty label with weight 1 that pushes the entry fields of the second row to the left.
		g = new GridBagConstraints();
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		panelMaterial2.add(labelAux, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		panelMateriais.add(panelMaterial2, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 2;
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1.0;
		g.weighty = 1.0;
		JScrollPane scrollMateriais = new JScrollPane(tableMateriais);
		panelMateriais.add(scrollMateriais, g);

		// Totals row: an empty stretching label in column 0 pushes subtotal, freight and discount
		// to the right, and a second line shows the IPI, ICMS and grand totals.
		JPanel panelMaterial3 = new JPanel(new GridBagLayout());
		g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		g.gridheight = 1;
		g.gridx = 0;
		g.gridy = 0;
		panelMaterial3.add(new JLabel(), g);
		g.fill = GridBagConstraints.NONE;
		g.weightx = 0;
		g.gridx++;
		labelSubTotalNota.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelSubTotalNota, g);
		g.gridx++;
		labelVlrSubTotalNota.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrSubTotalNota.setPreferredSize(new Dimension(90, 20));
		labelVlrSubTotalNota.setMinimumSize(new Dimension(90, 20));
		panelMaterial3.add(labelVlrSubTotalNota, g);
		g.gridx++;
		g.insets = new Insets(0, 20, 0, 0);
		labelFrete.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelFrete, g);
		g.insets = new Insets(0, 0, 0, 0);
		g.gridx++;
		textFrete.setPreferredSize(new Dimension(70, 20));
		textFrete.setMinimumSize(new Dimension(70, 20));
		panelMaterial3.add(textFrete, g);
		buttonRateioFrete.setMargin(new Insets(0, 0, 0, 0));
		buttonRateioFrete.setPreferredSize(new Dimension(30, 20));
		buttonRateioFrete.setMinimumSize(new Dimension(30, 20));
		buttonRateioFrete.setToolTipText("Rateio entre Parcelas");
		g.gridx++;
		panelMaterial3.add(buttonRateioFrete, g);
		g.insets = new Insets(0, 20, 0, 0);
		g.gridx++;
		labelDescontoNota.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelDescontoNota, g);
		g.insets = new Insets(0, 0, 0, 0);
		g.gridx++;
		textDescontoNota.setPreferredSize(new Dimension(70, 20));
		textDescontoNota.setMinimumSize(new Dimension(70, 20));
		panelMaterial3.add(textDescontoNota, g);
		g.gridx++;
		comboDesconto.setPreferredSize(new Dimension(40, 20));
		comboDesconto.setMinimumSize(new Dimension(40, 20));
		panelMaterial3.add(comboDesconto, g);

		// Moving down two rows leaves one empty row between the two lines of totals.
		g.gridy += 2;
		g.gridx = 1;
		labelTotalIpi.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelTotalIpi, g);
		g.gridx++;
		labelVlrTotalIpi.setPreferredSize(new Dimension(90, 20));
		labelVlrTotalIpi.setMinimumSize(new Dimension(90, 20));
		labelVlrTotalIpi.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelVlrTotalIpi, g);
		g.gridx++;
		g.insets = new Insets(0, 20, 0, 0);
		labelTotalIcms.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelTotalIcms, g);
		g.gridx++;
		g.gridwidth = 2;
		g.insets = new Insets(0, 0, 0, 0);
		labelVlrTotalIcms.setPreferredSize(new Dimension(100, 20));
		labelVlrTotalIcms.setMinimumSize(new Dimension(100, 20));
		labelVlrTotalIcms.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelVlrTotalIcms, g);
		g.gridx += 2;
		g.insets = new Insets(0, 20, 0, 0);
		g.gridwidth = 1;
		labelTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelTotal, g);
		g.gridx++;
		g.insets = new Insets(0, 0, 0, 0);
		g.gridwidth = 2;
		labelVlrTotal.setPreferredSize(new Dimension(110, 20));
		labelVlrTotal.setMinimumSize(new Dimension(110, 20));
		labelVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelVlrTotal, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 3;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1;
		panelMateriais.add(panelMaterial3, g);

		// Payment method row: the label in column 0 and a sub-panel with code, button and
		// description spanning the other five columns.
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0;
		painelCentral.add(labelForma, c);

		JPanel p = new JPanel(new GridBagLayout());
		g = new GridBagConstraints();

		textCodigoForma.setPreferredSize(new Dimension(70, 20));
		buttonBuscaForma.setPreferredSize(new Dimension(20, 20));
		labelDescForma.setPreferredSize(new Dimension(20, 20));

		g.gridx = 0;
		g.gridy = 0;
		p.add(textCodigoForma, g);
		g.gridx++;
		p.add(buttonBuscaForma, g);
		g.gridx++;
		g.weightx = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		p.add(labelDescForma, g);
		c.gridx = 1;
		c.gridwidth = 5;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		painelCentral.add(p, c);
		// The instalment and observation panels share one row with weight 0.2, so the items panel
		// keeps most of the height.
		c.gridx = 0;
		c.gridy++;
		c.weighty = 0.2;
		c.weightx = 1.0f;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.BOTH;
		JPanel panelTemp = ComponenteFactory.novoJPanel(new GridBagLayout(), null);
		GridBagConstraints cTemp = new GridBagConstraints();
		painelCentral.add(panelTemp, c);

		cTemp.gridx = 0;
		cTemp.weighty = 1;
		cTemp.anchor = GridBagConstraints.WEST;
		cTemp.fill = GridBagConstraints.VERTICAL;
		p = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Parcelas"));
		montaPanelParcela(p);
		panelTemp.add(p, cTemp);

		// Column 1 is left empty, and the observation panel takes horizontal weight 0.6 so it
		// widens with the window.
		cTemp.gridx = 2;
		cTemp.weightx = 0.6;
		cTemp.fill = GridBagConstraints.BOTH;
		JPanel panelObs = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Observação"));
		JScrollPane scrollObs = new JScrollPane(textObs);
		scrollObs.setMinimumSize(new Dimension(20, 100));
		scrollObs.setPreferredSize(new Dimension(20, 100));
		panelObs.add(scrollObs, BorderLayout.CENTER);
		panelTemp.add(panelObs, cTemp);

		textObs.setLineWrap(true);
		textObs.setWrapStyleWord(true);


		// These fields go through the form's own focusLost, which runs the lookups, the duplicate
		// check and instalment generation.
		textCodigoForma.addFocusListener(this);
		textCodigoCadastro.addFocusListener(this);
		textCodigoSerie.addFocusListener(this);
		textParcela.addFocusListener(this);
		textValorMaterial.addFocusListener(this);
		textNumero.addFocusListener(this);

		// Leaving any item entry field, or changing a tax combo, refreshes the preview total of
		// the item being typed.
		FocusAdapter focusMaterial = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				calculaTotalMaterial();
			}
		};
		textMaterial.addFocusListener(focusMaterial);
		textUnitario.addFocusListener(focusMaterial);
		textQuantidade.addFocusListener(focusMaterial);
		textValorDesconto.addFocusListener(focusMaterial);
		textIpi.addFocusListener(focusMaterial);
		textIcms.addFocusListener(focusMaterial);
		comboIcms.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				calculaTotalMaterial();
			}
		});
		comboIpi.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				calculaTotalMaterial();
			}
		});
		// Sorts by the order column so rows show in insertion order.
		modeloMateriais.ordenarColunaSemTrocarSentido(0);
		montaPanelBotoes();
		controlaCampos();
	}


	// MÉTODOS
	// ---------------------------------------------------------------------------------------------------------------

	private String[] montaColunas() {
		// Headings for the item grid. Their order must match the addLine arrays in
		// adicionaMaterial, inserirItensImportacaoNota and preencherCampos, and the COLUNA_
		// values. The two bean columns come last so they can be hidden.
		if (!alterarOrdemCamposNota) {
			return new String[] { "#", "Material", "Unitário", "Qtde.", "Desc.", "Vlr. IPI", "% IPI", "Vlr. ICMS", "% ICMS", "Valor", "Objeto", "ObjetoMaterial" };
		} else {
			return new String[] { "#", "Material", "Qtde.", "Unitário", "Desc.", "Vlr. ICMS", "% ICMS", "Vlr. IPI", "% IPI", "Valor", "Objeto", "ObjetoMaterial" };
		}
	}


	/**
	 * Replaces whatever the base class put in painelBotoes with two flow panels: the Options
	 * button on the left and the standard new, edit, save, cancel and close buttons on the right.
	 */
	private void montaPanelBotoes() {
		// IMPORTAR
		// ---------------------------------------------------------------------------------------------------------------------
		JPanel panelImportar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelImportar.add(buttonOpcoes);

		// PAINEL DE BOTÕES BÁSICOS
		// --------------------------------------------------------------------------------------------------------------
		JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoesBasicos.add(botaoNovo);
		panelBotoesBasicos.add(botaoEditar);
		panelBotoesBasicos.add(botaoSalvar);
		panelBotoesBasicos.add(botaoCancelar);
		panelBotoesBasicos.add(botaoFechar);

		// ADICIONA OS BOTÕES A APLICAÇÃO
		// -----------------------------------------------------------------------------------------------
		painelBotoes.removeAll();
		painelBotoes.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 1.0;
		painelBotoes.add(panelImportar, c);
		c.gridx++;
		painelBotoes.add(panelBotoesBasicos, c);
	}


	/**
	 * Recomputes the note totals from the item beans. Subtotal is the sum of unit times quantity
	 * minus item discount; total is IPI plus ICMS plus subtotal minus the note discount plus
	 * freight. Example: one item 10.00 x 3, IPI 1.50, ICMS 2.00, note discount 10%, freight 5.00
	 * gives subtotal 30, discount 3.00 and total 35.50. With no rows every label shows zero.
	 */
	private void calculaTotais() {
		if (modeloMateriais.getRowCount() > 0) {
			BigDecimal subtotal = new BigDecimal("0").setScale(4, ROUND);
			BigDecimal valorIpi = new BigDecimal("0").setScale(4, ROUND);
			BigDecimal valorIcms = new BigDecimal("0").setScale(4, ROUND);

			for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
				NotaFiscalMaterialBean beanMaterial = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(i, 10);

				// The product is computed exactly and only then rounded to four places, so each
				// line is rounded once.
				subtotal = subtotal.add((new BigDecimal(beanMaterial.getValorUnitario().toString())).multiply(new BigDecimal(beanMaterial.getQuantidade().toString()))
						.setScale(4, ROUND));

				subtotal = subtotal.subtract(new BigDecimal(beanMaterial.getValorDesconto().toString()).setScale(4, ROUND));

				valorIpi = valorIpi.add(new BigDecimal(beanMaterial.getValorIpi().toString()).setScale(4, ROUND));

				valorIcms = valorIcms.add(new BigDecimal(beanMaterial.getValorIcms().toString()).setScale(4, ROUND));
			}

			// The pattern shows between two and four decimals.
			labelVlrSubTotalNota.setText(Funcoes.formataDecimal("###,##0.00##", subtotal.setScale(4, ROUND).doubleValue()));

			// BigDecimal.add keeps the larger scale, so the running total carries four places
			// until the final rounding to two.
			BigDecimal total = new BigDecimal("0").setScale(ParametrosGerais.getCasasPrecoExame(), ROUND);

			total = total.add(valorIpi);
			total = total.add(valorIcms);

			if (comboDesconto.getSelectedItem().equals("$")) {
				total = total.add(subtotal);
				total = total.subtract(
						new BigDecimal(textDescontoNota.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textDescontoNota.getText())).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
			} else {
				total = total.add(subtotal);
				// A percentage discount applies to the subtotal only, not to taxes or freight:
				// 30.0000 x 10 / 100 = 3.00.
				BigDecimal valorDesc = subtotal.multiply(new BigDecimal(textDescontoNota.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textDescontoNota.getText())).setScale(4, ROUND));

				valorDesc = valorDesc.divide(new BigDecimal("100").setScale(4, ROUND), CASAS, ROUND);

				total = total.subtract(valorDesc);
			}

			// Freight is added unrounded; the setScale to two places that follows rounds the whole
			// total once.
			total = total.add(new BigDecimal(textFrete.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textFrete.getText())));

			// This two-place figure is what labelVlrTotal shows and what instalments are balanced
			// against.
			total = total.setScale(2, ParametrosGerais.getArredondamentoPrecoExame());

			labelVlrTotal.setText(Funcoes.formataDecimal("###,##0.00", total.doubleValue()));

			labelVlrTotalIcms.setText(Funcoes.formataDecimal(valorIcms.doubleValue()));
			labelVlrTotalIpi.setText(Funcoes.formataDecimal(valorIpi.doubleValue()));
		} else {
			labelVlrSubTotalNota.setText(Funcoes.formataDecimal(0.0));
			labelVlrTotal.setText(Funcoes.formataDecimal(0.0));
			labelVlrTotalIcms.setText(Funcoes.formataDecimal(0.0));
			labelVlrTotalIpi.setText(Funcoes.formataDecimal(0.0));
		}
	}


	/**
	 * Builds the instalment panel: a top row with number, due date, date button, value and OK,
	 * over the grid. The value heading sits at gridx 3 above its field, because column 2 holds the
	 * date button.
	 */
	private void montaPanelParcela(JPanel panel) {
		panel.setLayout(new BorderLayout());

		JPanel topo = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.gridx = 0;
		g.gridy = 0;
		labelParcela.setLabelFor(textParcela);
		labelParcela.setDisplayedMnemonic('P');
		topo.add(labelParcela, g);

		g.gridx = 1;
		topo.add(labelVencimentoParcela, g);

		g.gridx = 3;
		topo.add(labelValorParcela, g);

		g.gridy = 1;
		g.gridx = 0;
		textParcela.setMinimumSize(new Dimension(50, 20));
		textParcela.setPreferredSize(new Dimension(50, 20));
		topo.add(textParcela, g);

		g.gridx = 1;
		textDataParcela.setMinimumSize(new Dimension(85, 20));
		textDataParcela.setPreferredSize(new Dimension(85, 20));
		topo.add(textDataParcela, g);

		g.gridx = 2;
		buttonBuscaDataParcela.setPreferredSize(new Dimension(20, 20));
		buttonBuscaDataParcela.setMinimumSize(new Dimension(20, 20));
		topo.add(buttonBuscaDataParcela, g);

		g.gridx = 3;
		textValorParcela.setPreferredSize(new Dimension(80, 20));
		textValorParcela.setMinimumSize(new Dimension(80, 20));
		topo.add(textValorParcela, g);

		g.gridx = 4;
		buttonOKParcela.setPreferredSize(new Dimension(40, 20));
		buttonOKParcela.setMinimumSize(new Dimension(40, 20));
		topo.add(buttonOKParcela, g);
		panel.add(topo, BorderLayout.NORTH);

		// BorderLayout.CENTER stretches the scroll pane, so the small preferred height only sets
		// its starting width.
		JScrollPane e = new JScrollPane(tableParcela);
		e.setPreferredSize(new Dimension(275, 20));

		panel.add(e, BorderLayout.CENTER);
	}


	/**
	 * Dispatches every action whose listener is the form by comparing the source with each button
	 * and menu item.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonBuscaDataEmissao) {
			Funcoes.mostraData(textDataEmissao, buttonBuscaDataEmissao, (JPanel) textDataEmissao.getParent(), true);
		} else if (e.getSource() == buttonBuscaDataParcela) {
			Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel) textDataParcela.getParent(), true);
		} else if (e.getSource() == buttonBuscaSerie) {
			pesquisaSerie();
		} else if (e.getSource() == buttonBuscaForma) {
			pesquisaFormaPagto();
		} else if (e.getSource() == buttonBuscaCadastro) {
			pesquisaCadastro();
		} else if (e.getSource() == buttonOKParcela) {
			okParcela();
		} else if (e.getSource() == buttonOKMaterial) {
			okMaterial();
		} else if (e.getSource() == itemParcela) {
			editarParcelas(tableParcela.getSelectedRow());
		} else if (e.getSource() == itemPlano) {
			editarPlanoCusto(tableParcela.getSelectedRow());
		} else if (e.getSource() == buttonOpcoes) {
			// Shows the menu above the button: its y is the button's y minus the menu height minus
			// one pixel.
			menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(), buttonOpcoes.getY() - menuOpcoes.getPreferredSize().height - 1);
		} else if (e.getSource() == buttonRateioFrete) {
			menuFrete.show(buttonRateioFrete, buttonRateioFrete.getParent().getX(), buttonRateioFrete.getY());
		} else if (e.getSource() == itemEditarMaterial) {
			editarMaterial();
		} else if (e.getSource() == itemVisualizarLote) {
			// Passing true makes editarVisualizarLotes read the beans of the selected row,
			// whatever arguments it receives.
			editarVisualizarLotes(materialAux, null, true);
		} else if (e.getSource().equals(itemImportarPedidoCompra)) {
			importarPedidoCompra();
		} else if (e.getSource().equals(itemImportarNotaFiscalEntrada)) {
			importarNotaFiscalEntrada();
		} else if (e.getSource().equals(itemVisualizaPesquisaFornecedor)) {
			// Opens the survey history of the loaded note; the item is only visible after editar
			// finds a survey answer for this supplier.
			VisualizarPesquisaFornecedor visualizaHistorico = new VisualizarPesquisaFornecedor(Laboratorio.getInstancia(), notaFiscalAux, true);
			visualizaHistorico.setVisible(true);
		}
	}


	/**
	 * Opens the lot dialog for a material with lots. With visualizarLote, or with both beans null,
	 * the beans come from the selected row. It acts only in stock mode "N" or in viewing mode. On
	 * OK it stores the lots and their total quantity on the MaterialBean, which adicionaMaterial
	 * later checks.
	 */
	private void editarVisualizarLotes(MaterialBean bean, NotaFiscalMaterialBean notaBean, boolean visualizarLote) {
		int row = -1;
		if (visualizarLote || (bean == null && notaBean == null)) {
			row = tableMateriais.getSelectedRow();
			bean = (MaterialBean) modeloMateriais.getValueAt(row, 11);
			notaBean = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(row, 10);
		}

		try {
			if ((ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N") || visualizarLote) && bean.getSolicitarLote()) {
				CelulaEstoqueVO celula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);

				// Available quantity of the default stock cell: quantity in lots minus quantity
				// consumed from them.
				Double qtdeOriginal = bean.getQuantidadeLotes(celula) - bean.getQuantidadeConsumidaLotes(celula);

				MaterialVO matVO = null;
				// Viewing a saved note, in any status other than 2, loads the lots linked to that
				// note into a VO, and the dialog gets those lots and mode 2; otherwise it gets the
				// bean's own lots and mode 0.
				if (getStatus() != 2 && visualizarLote) {
					matVO = (MaterialVO) bean.toVO();
					new MaterialService().carregarDadosLotesNotaEntrada(matVO, (NotaFiscalVO) notaFiscalAux.toVO());
				}

				SolicitarLoteMaterial lote = new SolicitarLoteMaterial(
						(Frame) getTopLevelAncestor(),
						bean.getCodigo(),
						bean.getDescricao(),
						bean.getUnidadeMedida().getCodigo(),
						bean.getFichaTecnica(),
						getStatus() != 2 && visualizarLote ? matVO.getLotes() : bean.getLotes(),
						getStatus() != 2 && visualizarLote ? 2 : 0,
						qtdeOriginal, notaBean.getQuantidade(),
						null, null, celula, false, null, false); // dados para validações

				if (lote != null) {
					lote.setVisible(true);
					if (lote.getOK()) {
						bean.setLotes(lote.getLotes());

						Double qtde = 0d;
						if (bean.getLotes() != null && !bean.getLotes().isEmpty()) {
							// Sums the quantities of the chosen lots; for lots of 4 and 6 units,
							// quantidadeInformadaLotes becomes 10.
							for (int i = 0; i < lote.getLotes().size(); i++) {
								qtde += bean.getLotes().get(i).getQuantidade();
							}
						}

						bean.setQuantidadeInformadaLotes(qtde);
					} else if (!visualizarLote) {
						// Only when adding does a cancel warn the user; a cancelled view is
						// silent.
						Funcoes.mensagem(this, "Os lotes do material devem ser informados.", Funcoes.MENSAGEM_AVISO);
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do material (configurando lotes).\n" + e.getMessage(), e.getStackTrace());
		}
	}


	/**
	 * Loads the selected row into the entry fields for editing. It refuses when stock mode "N"
	 * applies to a saved row in status 3, and for every row once the note or its conference has
	 * moved stock.
	 */
	private void editarMaterial() {
		int row = tableMateriais.getSelectedRow();
		if (row >= 0) {
			Boolean isMaterialNovo = (Boolean) modeloMateriais.getValueAt(row, 12);

			// Rows from preencherCampos carry false and rows added in this session TRUE, so only
			// saved rows are blocked by the "N" rule.
			if (!isMaterialNovo && getStatus() == 3 && ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N")) {
				Funcoes.mensagem(this, "O sistema está configurado para movimentar estoque ao criar a nota fiscal de entrada.\n"
						+ "Não é possível editar os ítens da nota fiscal de entrada.", Funcoes.MENSAGEM_AVISO);
				return;
			} else if (notaMovimentouEstoque) {
				Funcoes.mensagem(this, "A nota fiscal de entrada movimentou estoque.\n" + "Não é possível editar os ítens.", Funcoes.MENSAGEM_AVISO);
				return;
			} else if (conferenciaMovimentouEstoque) { // conferência de entrada
				Funcoes.mensagem(this, "A conferência de entrada da nota movimentou estoque.\n" + "Não é possível editar os ítens.", Funcoes.MENSAGEM_AVISO);
				return;
			}

			// Column 10 holds the NotaFiscalMaterialBean with the values; column 11 holds the
			// MaterialBean that becomes materialAux.
			NotaFiscalMaterialBean material = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(row, 10);

			isAlterandoMaterial = true;
			materialAux = (MaterialBean) modeloMateriais.getValueAt(row, 11);

			textMaterial.setText(String.valueOf(material.getMaterial().getCodigo()));
			labelDescricaoMaterial.setText(material.getMaterial().getDescricao());
			textUnitario.setText(Funcoes.formataDecimal("#,##0.0000", material.getValorUnitario().doubleValue()));
			textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade().doubleValue()));
			textIcms.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorIcms().doubleValue()));
			textIpi.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorIpi().doubleValue()));
			textValorDesconto.setText(Funcoes.formataDecimal(material.getValorDesconto().doubleValue()));
			labelVlrTotalMaterial.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorTotal().doubleValue()));

			comboIpi.setSelectedItem("$");
			comboIcms.setSelectedItem("$");

			controlaCampos();

			if (textMaterial.isFocusable() && textMaterial.isEnabled()) {
				textMaterial.grabFocus();
			}
		}
	}


    /**
     * Imports an NF-e XML: clears the form, reads the file, fills the header from the parsed data,
     * resolves the supplier by CNPJ, then inserts the items. On success the fields copied from the
     * file are locked. Any exception clears the form again.
     */
    private void importarNotaFiscalEntrada() {

        limparCampos();
        isImportacaoNota = true;
        // A new list for each import, so codes from an earlier import do not trigger the duplicate
        // check.
        codigosMateriais = new ArrayList<>();

        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter(
                "Arquivo de Nota Fiscal Eletrônica (*.xml)", "xml"));

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

            File arquivoXML = chooser.getSelectedFile();

            try {

                // The bytes are read before parsing, so salvar stores the file exactly as chosen.
                this.byteArquivoImportacao = Files.readAllBytes(arquivoXML.toPath());

                NotaFiscalEntradaDTO notaFiscalDTO = ParserImportacaoNotaFiscalEntrada.analisarXML(arquivoXML);

                textCodigoSerie.setText(notaFiscalDTO.getSerie());
                // Looks the series up only to fill its description; a missing series shows "Não
                // cadastrado".
                buscaSerie(notaFiscalDTO.getSerie());

                textNumero.setText(notaFiscalDTO.getnNF());
                textDataEmissao.setText(notaFiscalDTO.getDhEmi());
                textObs.setText(notaFiscalDTO.getObservacao());

                EntidadeService entService = new EntidadeService();
                // Counts suppliers (type "F") in the default branch with the CNPJ from the XML:
                // exactly one is filled in, none aborts and clears, several open a search filtered
                // by that CNPJ.
                int qtdeFornecedor = entService.quantosFornecedoresParaCNPJ(Variaveis.filialPadrao, notaFiscalDTO.getCnpj(), "F");

                if (qtdeFornecedor == 1) {

                    EntidadeBean fornecedor = entService.localizarPeloDocumento(Variaveis.filialPadrao, notaFiscalDTO.getCnpj(), "F");
                    textCodigoCadastro.setText(fornecedor.getCodigo().toString());
                    labelCadastro.setText(fornecedor.getFantasia());

                } else if (qtdeFornecedor <= 0) {
                    // Clearing here also empties the series, number and date that were filled
                    // above.
                    Funcoes.mensagem(this, "CNPJ do fornecedor não localizado. Operação cancelada.", Funcoes.MENSAGEM_ERRO);
                    limparCampos();
                    return;
                } else {

                    String titulo = "Pesquisando Fornecedores";
                    EntidadeVO entidade = (EntidadeVO) serviceEntidade.pesquisaVOFornecedor(Laboratorio.getInstancia(), new EntidadeVO(), titulo, Variaveis.filialPadrao, notaFiscalDTO.getCnpj());

                    // Closing the search returns without clearing, so the series, number, date and
                    // observation from the XML stay on screen.
                    if (entidade == null) {
                        return;
                    }

                    textCodigoCadastro.setText(Integer.toString(entidade.getCodigo().intValue()));
                    labelCadastro.setText(entidade.getFantasia());
                }

                // A false result means the user cancelled an item or its lots; those paths clear
                // the form themselves.
                if (inserirItensImportacaoNota(notaFiscalDTO)) {

                    textFrete.setText(Funcoes.formataDecimal(notaFiscalDTO.getValorFrete().doubleValue()));
                    calculaTotais();
                    // After calculaTotais, the IPI label is replaced with the invoice IPI from the
                    // XML instead of the sum of the item values.
                    labelVlrTotalIpi.setText(Funcoes.formataDecimal("#,##0.00##", notaFiscalDTO.getValorIPI()));
                    // Locks the imported data and sets status 2, leaving only payment and
                    // instalments editable.
                    habilitarCamposImportacaoNota();
                    habilitaBotoes();
                    Funcoes.mensagem(NotaFiscalEntrada.this, "Materiais da nota fiscal de entrada importados com sucesso.", Funcoes.MENSAGEM_AVISO);
                }
            } catch (Exception e) {
                Funcoes.mensagem(this, "Não foi possível importar a nota fiscal de entrada.", Funcoes.MENSAGEM_ERRO);
                limparCampos();
            }
        }
    }


    /**
     * Turns each XML item into a grid row. It resolves the material through the supplier product
     * code, asks for lots when the material needs them, and splits the invoice IPI evenly among
     * the items. It returns false as soon as an item is cancelled, leaving the rows added so far
     * in the grid.
     */
    private boolean inserirItensImportacaoNota(NotaFiscalEntradaDTO notaFiscalDTO) throws Exception {

        // Even share of the invoice IPI; for 10.00 over 3 items each share is 3.333...
        Double valorIpi = notaFiscalDTO.getValorIPI() / notaFiscalDTO.getItens().size();

        for (ItemNotaFiscalEntradaDTO item : notaFiscalDTO.getItens()) {

            registroSelecionado = "";

            // Counts the alternative materials registered for the supplier's product code. Exactly
            // one is used directly; none, several, or one already used in this import opens the
            // selection dialog.
            int qtdeMateriasAlternativos = MaterialAlternativoService.qtdeMateriasAlternativosCodigo(Variaveis.filialPadrao, item.getcProd());

            boolean cancelou = false;

            String matCodigo = "";

            if (qtdeMateriasAlternativos == 1) {
                matCodigo = MaterialAlternativoService.getMateriasAlternativosCodigo(Variaveis.filialPadrao, item.getcProd());
            }

            if (qtdeMateriasAlternativos > 1 || qtdeMateriasAlternativos == 0
                    || (!matCodigo.isEmpty() && codigosMateriais.contains(matCodigo))) {

                // The helper returns true when the user cancels, and the form is then already
                // cleared.
                cancelou = selecionarOuCadastrarMaterial(notaFiscalDTO, item);

                matCodigo = registroSelecionado;
            }

            if (!cancelou) {

                // Returns null when the lot dialog was cancelled or the material could not be
                // loaded, which ends the import.
                MaterialBean bean = verificaSolicitarLoteMaterial(item, matCodigo);

                if (bean != null) {

                    // In the single-alternative path registroSelecionado is still empty, so the
                    // code is recorded here; a later item mapping to the same material then goes
                    // through the selection dialog.
                    if (qtdeMateriasAlternativos == 1 && !matCodigo.equals(registroSelecionado)) {
                        if (codigosMateriais.contains(matCodigo)) {

                            Funcoes.mensagem(this, "Esse material já foi inserido na nota fiscal.", Funcoes.MENSAGEM_AVISO);
                            selecionarOuCadastrarMaterial(notaFiscalDTO, item);

                        } else {
                            codigosMateriais.add(matCodigo);
                        }
                    }

                    // Loads the material VO for the chosen code; the MaterialBean with any lots is
                    // kept separately in the row.
                    MaterialVO materialVO = (MaterialVO) new MaterialDao().getVO(matCodigo);

                    NotaFiscalMaterialBean materialBean = new NotaFiscalMaterialBean();
                    // The order continues from the current registro, which limparCampos does not
                    // reset.
                    int ordem = getProximoRegistro();

                    FilialVO filial = new FilialVO();
                    filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                    materialBean.setFilial(filial);

                    materialBean.setMaterial(materialVO);
                    materialBean.setQuantidade(item.getQuantidadeProduto());
                    materialBean.setValorUnitario(item.getValorUnitario());
                    materialBean.setValorIcms(item.getValorIcms() == null ? 0.0 : item.getValorIcms());
                    materialBean.setPercentualIcms(item.getPercentualIcms() == null ? 0.0 : item.getPercentualIcms());
                    materialBean.setValorDesconto(0.0);
                    materialBean.setPercentualDesconto(0.0);

                    // The last item takes the remainder of the IPI so the items add up to the invoice total
                    if (notaFiscalDTO.getItens().indexOf(item) + 1 == notaFiscalDTO.getItens().size()) {
                        // For 10.00 over 3 items: 2 x 3.333333 truncated to four places is 6.6666,
                        // so the last item gets 10.0000 - 6.6666 = 3.3334.
                        valorIpi = BigDecimal.valueOf(notaFiscalDTO.getValorIPI()).setScale(4, RoundingMode.DOWN).subtract(BigDecimal.valueOf((notaFiscalDTO.getItens().size() - 1) * valorIpi).setScale(4, RoundingMode.DOWN)).doubleValue();
                    }

                    materialBean.setValorIpi(valorIpi);
                    materialBean.setOrdem(ordem);
                    BigDecimal valorTotal = new BigDecimal("100").setScale(4, ROUND);
                    // Item total is unit times quantity plus ICMS plus IPI; the discount is always
                    // zero here. Example: 2.50 x 4 + 1.20 + 0.80 = 12.00.
                    valorTotal = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND).multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND));
                    valorTotal = valorTotal.add(new BigDecimal(materialBean.getValorIcms().toString()).setScale(4, ROUND));
                    valorTotal = valorTotal.add(new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND));
                    materialBean.setValorTotal(valorTotal.setScale(4, ROUND).doubleValue());

                    // The cells follow the column order used when alterarOrdemCamposNota is false.
                    // The row ends with the note item, the MaterialBean holding the chosen lots,
                    // and TRUE to mark it as added in this session.
                    modeloMateriais.addLine(new Object[]{
                        ordem,
                        materialBean.getMaterial().getDescricao(),
                        Funcoes.formataDecimal("###,##0.0000", item.getValorUnitario()),
                        Funcoes.formataDecimal(item.getQuantidadeProduto()),
                        Funcoes.formataDecimal(0.0),
                        Funcoes.formataDecimal("###,##0.0000", valorIpi),
                        Funcoes.formataDecimal(0.0),
                        Funcoes.formataDecimal("###,##0.0000", (item.getValorIcms() == null ? 0.0 : item.getValorIcms())),
                        Funcoes.formataDecimal((item.getPercentualIcms() == null ? 0.0 : item.getPercentualIcms())),
                        Funcoes.formataDecimal("###,##0.00##", valorTotal.doubleValue()),
                        materialBean,
                        bean,
                        Boolean.TRUE});
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * Locks every field taken from the XML, leaves payment method and instalments editable
     * according to permissions, enables saving and sets status 2. editar also calls it for stored
     * imported notes and then sets its own status.
     */
    private void habilitarCamposImportacaoNota() {

        textCodigoSerie.setEnabled(false);
        buttonBuscaSerie.setEnabled(false);

        textNumero.setEnabled(false);

        textDataEmissao.setEnabled(false);
        buttonBuscaDataEmissao.setEnabled(false);

        textCodigoCadastro.setEnabled(false);
        buttonBuscaCadastro.setEnabled(false);

        textDescontoNota.setEnabled(false);
        comboDesconto.setEnabled(false);

        textFrete.setEnabled(false);

        textMaterial.setEnabled(false);
        buttonBuscaMaterial.setEnabled(false);

        textValorMaterial.setEnabled(false);
        buttonOKMaterial.setEnabled(false);
        tableMateriais.setEnabled(false);

        textMaterial.setEnabled(false);
        textUnitario.setEnabled(false);
        textQuantidade.setEnabled(false);
        textValorDesconto.setEnabled(false);
        textIpi.setEnabled(false);
        textIcms.setEnabled(false);
        buttonOKMaterial.setEnabled(false);
        tableMateriais.setEnabled(false);
        buttonRateioFrete.setEnabled(false);

        comboIcms.setEnabled(false);
        comboIpi.setEnabled(false);
        textObs.setEnabled(false);

        textCodigoForma.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_FORMA_PAGAMENTO));
        buttonBuscaForma.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_FORMA_PAGAMENTO));

        textParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        textDataParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        buttonBuscaDataParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        textValorParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        buttonOKParcela.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
        // The grid stays enabled so instalments can still be opened from it.
        tableParcela.setEnabled(true);

        botaoSalvar.setEnabled(true);

        setStatus(2);
    }


    /**
     * Shows the material search dialog with the note number, series, supplier name, the XML item
     * and the codes already used. An empty choice cancels the whole import and clears the form;
     * otherwise the code is recorded in codigosMateriais and the dialog's cancel flag is returned.
     */
    private boolean selecionarOuCadastrarMaterial(NotaFiscalEntradaDTO notaFiscalDTO, ItemNotaFiscalEntradaDTO item) {

        TelaPesquisaMateriais tela = new TelaPesquisaMateriais(Laboratorio.getInstancia(),
                "Pesquisando materiais", cadastroVO,
                notaFiscalDTO.getnNF(),
                notaFiscalDTO.getSerie(),
                labelCadastro.getText(),
                item,
                codigosMateriais);

        tela.setVisible(true);
        registroSelecionado = tela.getRegistroSelecionado();

        if (StringUtil.isEmpty(registroSelecionado)) {

            Funcoes.mensagem(this, "Importação de nota fiscal de entrada cancelada.", Funcoes.MENSAGEM_ERRO);
            limparCampos();
            return true;
        }

        codigosMateriais.add(registroSelecionado);

        // true means cancelled, so the caller stops the import.
        return tela.isCancelada();
    }


    /**
     * Loads the chosen material and returns it at once when it does not need lots. Otherwise it
     * opens the lot dialog in add mode for the XML quantity and stores the chosen lots and their
     * total on the bean. It returns null when the user cancels the dialog or when anything fails.
     */
    private MaterialBean verificaSolicitarLoteMaterial(ItemNotaFiscalEntradaDTO item, String matCodigo) throws ThreadDaoException, Exception {
        try {

            FilialVO filialVO = new FilialVO();
            filialVO.setCodigo(Integer.valueOf(Variaveis.filialPadrao));

            MaterialBean beanMat = new MaterialService().getBean(Variaveis.filialPadrao, matCodigo);

            if (!beanMat.getSolicitarLote()) {
                return beanMat;
            }

            // Lots are tracked per stock cell, so the branch's default cell is passed to the
            // dialog.
            CelulaEstoqueVO celula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);

            Double deQuantidade = beanMat.getQuantidadeLotes(celula).doubleValue() - beanMat.getQuantidadeConsumidaLotes(celula).doubleValue();
            ArrayList<MaterialLoteBean> lotes = beanMat.getLotes();
            SolicitarLoteMaterial solicitarLote = new SolicitarLoteMaterial((Frame) getTopLevelAncestor(),
                    Integer.valueOf(matCodigo),
                    item.getDescricaoProduto(),
                    beanMat.getUnidadeMedida().getCodigo(),
                    false,
                    lotes, SolicitarLoteMaterial.TIPO_OPERACAO_ADICIONAR_LOTE, Double.valueOf(1.0), item.getQuantidadeProduto(), null, null, celula, false, null, false);

            if (solicitarLote != null) {

                solicitarLote.setVisible(true);

                if (solicitarLote.getOK()) {

                    beanMat.setLotes(solicitarLote.getLotes());

                    Double qtde = 0.0;

                    if (beanMat.getLotes() != null && !beanMat.getLotes().isEmpty()) {
                        for (int i = 0; i < solicitarLote.getLotes().size(); i++) {
                            qtde += beanMat.getLotes().get(i).getQuantidade();
                        }
                    }

                    // The total is later compared with zero by adicionaMaterial for materials that
                    // need lots.
                    beanMat.setQuantidadeInformadaLotes(qtde);
                } else {
                    Funcoes.mensagem(this, "Os lotes do material devem ser informados.", Funcoes.MENSAGEM_AVISO);
                }
            }

            // This flag ends the import even after OK was pressed, clearing the form.
            if (solicitarLote.isUsuarioPodeCancelar()) {

                Funcoes.mensagem(this, "Importação de nota fiscal de entrada cancelada.", Funcoes.MENSAGEM_ERRO);
                limparCampos();
                return null;
            }

            return beanMat;
        } catch (Exception e) {

            // Errors are logged with a message, and the method falls through to return null, which
            // stops the import.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada (1646)");
        }

        return null;
    }


    /**
     * Starts a new note from a purchase order: supplier, discount, freight, items, payment method
     * and instalments come from the order. isImportandoPedido stays set the whole time so
     * focusLost does not run lookups or regenerate instalments while fields change.
     */
    private void importarPedidoCompra() {
        isImportandoPedido = true;
        itemImportarPedidoCompra.setEnabled(false);
        textNumero.grabFocus();
        PedidoBean pedido = pesquisarPedidoCompra();
        if (pedido != null) {
            // novo runs limparCampos, which clears pedidoAux and cadastroVO, so both are assigned
            // only after it.
            novo(false);
            pedidoAux = pedido;
            cadastroVO = pedido.getEntidade();
            textCodigoCadastro.setText(pedido.getEntidade().getCodigo().toString());
            labelCadastro.setText(pedido.getEntidade().getFantasia());
            FilialVO filial = new FilialVO();
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
            // setar campos totalizadores
            textDescontoNota.setText(Funcoes.formataDecimal(pedido.getValorDesconto().doubleValue()));
            comboDesconto.setSelectedItem("$");
            // Discount and freight are filled before the items, so each calculaTotais run inside
            // adicionaMaterial already includes them.
            textFrete.setText(Funcoes.formataDecimal(pedido.getValorFrete() == null ? 0 : pedido.getValorFrete().doubleValue()));
            // carregar itens do pedido
            ArrayList<PedidoMaterialBean> materiais = pedido.getMateriais();
            // adicionar os itens
            for (int i = 0; i < materiais.size(); i++) {
                // ler o material atual do pedido
                PedidoMaterialBean materialPedido = materiais.get(i);
                NotaFiscalMaterialBean materialNota = new NotaFiscalMaterialBean();
                materialNota.setFilial(filial);
                materialNota.setMaterial((MaterialVO) materialPedido.getMaterial().toVO());
                materialNota.setPercentualIcms(0.0);
                materialNota.setPercentualIpi(0.0);
                materialNota.setQuantidade(materialPedido.getQuantidade());
                materialNota.setValorIcms(0.0);
                materialNota.setValorIpi(0.0);
                materialNota.setValorDesconto(materialPedido.getValorDesconto());
                materialNota.setPercentualDesconto(materialPedido.getPercentualDesconto());
                materialNota.setValorTotal(materialPedido.getValorTotal());
                materialNota.setValorUnitario(materialPedido.getValorUnitario());
                // materialAux is null after novo, so adicionaMaterial loads the material itself
                // and may ask for lots; an order repeating a material shows the duplicate warning
                // for the second line.
                adicionaMaterial(materialNota);
            }
            // definir a forma de pagamento
            if (pedido.getFormaPagto() != null) {
                // Only the code and description are copied; buscaFormaPagamento is not run,
                // because the instalments come from the order.
                textCodigoForma.setText(pedido.getFormaPagto().getCodigo().toString());
                labelDescForma.setText(pedido.getFormaPagto().getDescricao());
            }
            // carregar lista de parcelas
            ArrayList<ReceberPagarBean> parcelasNota = new ArrayList();
            ArrayList<PedidoParcelaBean> parcelas = pedido.getParcelas();
            if (parcelas != null) {
                for (int i = 0; i < parcelas.size(); i++) {
                    PedidoParcelaBean parcela = parcelas.get(i);
                    ReceberPagarBean recPag = new ReceberPagarBean();
                    recPag.setCofinsPercentual(0.0);
                    recPag.setCofinsValor(0.0);
                    recPag.setCsllPercentual(0.0);
                    recPag.setCsllValor(0.0);
                    recPag.setDataCompetencia(parcela.getDataVencimento());
                    recPag.setDataDocumento(parcela.getDataVencimento());
                    recPag.setDataHora(new Date());
                    recPag.setDataProcessamento(new Date());
                    recPag.setDataVencimento(parcela.getDataVencimento());
                    recPag.setEntidade(pedido.getEntidade());
                    recPag.setFilial(pedido.getFilial());
                    recPag.setInssPercentual(0.0);
                    recPag.setInssValor(0.0);
                    recPag.setIrrfPercentual(0.0);
                    recPag.setIrrfValor(0.0);
                    recPag.setIssPercentual(0.0);
                    recPag.setIssValor(0.0);
                    recPag.setParcela(parcela.getCodigo());
                    recPag.setPercentualAcrescimo(0.0);
                    recPag.setPercentualDesconto(0.0);
                    recPag.setPercentualIcms(0.0);
                    recPag.setPercentualIpi(0.0);
                    recPag.setPercentualJuro(0.0);
                    recPag.setPercentualMulta(0.0);
                    recPag.setPisPercentual(0.0);
                    recPag.setPisValor(0.0);
                    // Authorisation modes "F" and "E" give situation "P", any other mode "A";
                    // gerarParcelas uses the same rule.
                    if (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("F") || ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")) {
                        recPag.setSituacao("P");
                    } else {
                        recPag.setSituacao("A");
                    }
                    recPag.setTaxa(0.0);
                    recPag.setTipo("P");
                    recPag.setTipoCadastro("F");
                    recPag.setTipoDocumento("B");
                    recPag.setTipoJuro("D");
                    recPag.setUsarValorMulta(false);
                    UsuarioVO usuario = new UsuarioVO();
                    usuario.setCodigo(Variaveis.login);
                    recPag.setUsuario(usuario);
                    recPag.setValor(parcela.getValor());
                    recPag.setValorAcrescimo(0.0);
                    recPag.setValorDesconto(0.0);
                    recPag.setValorIcms(0.0);
                    recPag.setValorIpi(0.0);
                    recPag.setValorJuro(0.0);
                    recPag.setValorMulta(0.0);
                    recPag.setValorTotal(parcela.getValor());
                    // inserir parcela na lista
                    parcelasNota.add(recPag);
                }
            }
            // The last instalment is adjusted so the grid adds up to labelVlrTotal, which reflects
            // the items just added.
            adicionarParcelasGrid(parcelasNota);
        }
        itemImportarPedidoCompra.setEnabled(true);
        // desabilitar itens
        itemVisualizaPesquisaFornecedor.setVisible(false);
        // The history item refers to a loaded note, so it is hidden for a note built from an
        // order.
        itemVisualizaPesquisaFornecedor.setEnabled(false);
        isImportandoPedido = false;
    }


    /**
     * Shows the order search: authorised orders when the authorisation mode is "P" or "E",
     * available orders otherwise. It returns null when the search is closed, the order is missing,
     * or loading fails, the last case with a message.
     */
    private PedidoBean pesquisarPedidoCompra() {
        try {
            String codigo = null;
            if (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("P")
                    || ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")) {
                codigo = new PedidoService().pesquisaPedidoAutorizadoVO(getTopLevelAncestor(), null);
            } else {
                codigo = new PedidoService().pesquisaPedidoDisponivelVO(getTopLevelAncestor(), null);
            }
            if (codigo == null) {
                return null;
            }
            PedidoBean pedido = (PedidoBean) new PedidoDao().getBean(Variaveis.filialPadrao, codigo);
            if (pedido == null) {
                return null;
            }
            return pedido;
        } catch (Exception e) {
            Funcoes.mensagem(this, "Não foi possível carregar dados do pedido de compra.\n"
                    + "Mensagem recebida: " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
            return null;
        }
    }


    /**
     * Called by the screen's owner with the permission keys for editing the number and showing the
     * tax button.
     */
    public void setAcessos(long acessoAlterarNumero, long acessoAlterarImpostos) {
        textNumero.setEditable(Acesso.getAcesso(acessoAlterarNumero));
        buttonImpostos.setVisible(Acesso.getAcesso(acessoAlterarImpostos));
    }


    @Override
    public void fechar() {
        // Closes without asking only when the status is 1. Otherwise the window closes only if the
        // confirmation is answered yes.
        if ((getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
            // Only hides the form; fields and state stay as they were.
            setVisible(false);
        }
    }


    /**
     * Selecting the whole text on focus lets a typed code replace the old one.
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (e.getSource() instanceof TTextField) {
            ((TTextField) e.getSource()).selectAll();
        }
    }


    /**
     * Runs the lookup that matches the field being left. Supplier and series changes also run the
     * duplicate-note check, a payment code regenerates the instalments, and a numeric instalment
     * number loads that instalment into the edit fields.
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (isImportandoPedido) {
            return;
        }
        if (e.getSource() == textCodigoCadastro) {
            buscaCadastro(textCodigoCadastro.getText());
            verificaNotaJaExiste();
        } else if (e.getSource() == textCodigoSerie) {
            buscaSerie(textCodigoSerie.getText());
            verificaNotaJaExiste();
        } else if (e.getSource() == textNumero) {
            verificaNotaJaExiste();
        } else if (e.getSource() == textCodigoForma) {
            buscaFormaPagamento(textCodigoForma.getText());
            try {
                calcularParcelasAutomatico();
            } catch (Exception e1) {
                ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "NotaFiscalEntrada: 526");
            }
        } else if (e.getSource() == textParcela && Funcoes.isNumeric(textParcela.getText())) {
            // Finds the row whose column 0 equals the typed number; -1 leaves the edit fields as
            // they are.
            int pos = modeloParcela.localizar(0, textParcela.getText());
            if (pos > -1) {
                editarParcelas(pos);
            }
        }
    }


    /**
     * Blank input clears code and description. A found series rewrites the field with the stored
     * code; a missing one shows "Não cadastrado", the exact text calcularParcelasAutomatico checks
     * for.
     */
    private void buscaSerie(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            textCodigoSerie.setText("");
            labelDescSerie.setText("");
            return;
        }

        try {
            SeriesVO serie = (SeriesVO) serviceSerie.getVO(Variaveis.filialPadrao, codigo);
            // setar código e label
            if (serie != null) {
                textCodigoSerie.setText(serie.getCodigo());
                labelDescSerie.setText(serie.getDescricao());
            } else {
                labelDescSerie.setText("Não cadastrado");
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:510");
        }
    }


    /**
     * Clears cadastroVO and the label before the query, so a failed or empty lookup never leaves
     * the previous supplier in place. An empty result shows "Não cadastrado", which validaCampos
     * rejects, and returns focus to the code.
     */
    private void buscaCadastro(String codigo) {
        if (Funcoes.textoVazio(codigo) || (codigo == null)) {
            textCodigoCadastro.setText("");
            labelCadastro.setText("");
            cadastroVO = null;
            return;
        }
        try {
            cadastroVO = null;
            labelCadastro.setText("");
            EntidadeVO entidade = (EntidadeVO) serviceEntidade.getVO(Variaveis.filialPadrao, codigo, "F");
            // se a entidade está cadastrada
            if (entidade != null) {
                textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
                labelCadastro.setText(entidade.getFantasia());
                cadastroVO = entidade;
            }
            if (Funcoes.textoVazio(labelCadastro.getText())) {
                labelCadastro.setText("Não cadastrado");
                ScreenUtil.requisitarFoco(textCodigoCadastro);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do fornecedor.\n" + e.getMessage(), e.getStackTrace(), "NotaFiscal:555");
            if (textCodigoCadastro.isEnabled() && textCodigoCadastro.isFocusable()) {
                textCodigoCadastro.selectAll();
                textCodigoCadastro.grabFocus();
            }
        }
    }


    /**
     * Same pattern as buscaSerie; the "Não cadastrado" text makes calcularParcelasAutomatico skip
     * instalment generation.
     */
    private void buscaFormaPagamento(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            textCodigoForma.setText("");
            labelDescForma.setText("");
            return;
        }
        try {
            FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.getVO(Variaveis.filialPadrao, codigo);
            // setar código e label
            if (forma != null) {
                textCodigoForma.setText(String.valueOf(forma.getCodigo()));
                labelDescForma.setText(forma.getDescricao());
            } else {
                labelDescForma.setText("Não cadastrado");
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:615");
        }
    }


    /**
     * Fields are cleared before the dialog, so closing it leaves an empty code with "Não
     * cadastrado".
     */
    private void pesquisaSerie() {
        try {
            textCodigoSerie.setText("");
            labelDescSerie.setText("");
            SeriesVO serie = (SeriesVO) serviceSerie.pesquisaVO(Laboratorio.getInstancia(), new SeriesVO(),
                    "Pesquisando séries", true);
            if (serie != null) {
                textCodigoSerie.setText(serie.getCodigo());
                labelDescSerie.setText(serie.getDescricao());
            } else {
                labelDescSerie.setText("Não cadastrado");
            }
            ScreenUtil.requisitarFoco(textCodigoSerie);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:620");
        }
    }


    private void pesquisaFormaPagto() {
        try {
            textCodigoForma.setText("");
            labelDescForma.setText("");
            FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.pesquisaVO(Laboratorio.getInstancia(),
                    new FormaPagamentoVO(), "Pesquisando formas de pagamento", true);
            if (forma != null) {
                textCodigoForma.setText(String.valueOf(forma.getCodigo()));
                labelDescForma.setText(forma.getDescricao());
            } else {
                labelDescForma.setText("Não cadastrado");
            }
            ScreenUtil.requisitarFoco(textCodigoForma);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:pesquisaFormaPagto");
        }
    }


    // ----- Métodos de pesquisa de dados -----
    private void pesquisaCadastro() {
        // Fills only the code and name; cadastroVO is set by buscaCadastro, not here.
        try {
            textCodigoCadastro.setText("");
            labelCadastro.setText("");

            String titulo = "Pesquisando Fornecedores";
            EntidadeVO entidade = (EntidadeVO) serviceEntidade.pesquisaVO(Laboratorio.getInstancia(), new EntidadeVO(),
                    titulo, 1, "F", true);
            if (entidade != null) {
                textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
                labelCadastro.setText(entidade.getFantasia());
            }
            ScreenUtil.requisitarFoco(textCodigoCadastro);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalEntrada:739");
        }
    }


    /**
     * Builds instalments from the payment method's instalment definitions. An empty or unknown
     * payment method returns silently; a bad series or a non-numeric number shows an error and
     * returns. An invalid emission date is replaced with today's date in the field itself.
     */
    private void calcularParcelasAutomatico() throws Exception {
        if (Funcoes.textoVazio(textCodigoForma.getText()) || labelDescForma.getText().equals("Não cadastrado")) {
            return;
        }

        if (Funcoes.textoVazio(textCodigoSerie.getText()) || labelDescSerie.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "A série está incorreta", Funcoes.MENSAGEM_ERRO);
            return;
        }
        if (!Funcoes.isNumeric(textNumero.getText())) {
            Funcoes.mensagem(this, "Número da nota incorreto", Funcoes.MENSAGEM_ERRO);
            return;
        }

        if (!Funcoes.verificaData(textDataEmissao.getText())) {
            textDataEmissao.setText(Funcoes.formataData(new Date()));
        }
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        // The other checks do not cover a non-numeric payment code; parseInt then throws and the
        // callers report the exception.
        int codigoForma = Integer.parseInt(textCodigoForma.getText().trim());

        // Definitions are loaded for the default branch and this payment method, ordered by their
        // instalment number, and split over the note values from getBeanPreenchido.
        ArrayList<ReceberPagarBean> parcelas = gerarParcelas(getBeanPreenchido(),
                serviceFormaPagamentoParcela.load(" where fil_codigo = "
                        + String.valueOf(filial.getCodigo()) + " and fpg_codigo = " + String.valueOf(codigoForma)
                        + " order by fpp_parcela "));

        // Exibe as parcelas no grid de parcelas
        adicionarParcelasGrid(parcelas);
    }


    /**
     * Uses FinanceiroUtil to split the note values into payable titles by the payment definitions
     * and tipoFrete, then completes each title and gives it default plan and cost-centre
     * apportionments. It returns null when the split fails, after showing a message.
     */
    private ArrayList<ReceberPagarBean> gerarParcelas(NotaFiscalBean bean, Set formaPagamentoParcelas) {
        ArrayList<ReceberPagarBean> parcelas = null;
        try {
            parcelas = FinanceiroUtil
                    .gerarParcelas(bean.getSubTotal(), bean.getValor(), bean.getValorIpi(),
                            bean.getValorIcms(), bean.getValorDescontoIncondicionado(),
                            bean.getValorFrete(), tipoFrete, bean.getDataEmissao(), "P", formaPagamentoParcelas);
        } catch (Exception e) {
            Funcoes.mensagem(this, "Não foi possível gerar o parcelamento da nota fiscal.", Funcoes.MENSAGEM_AVISO);
        }
        for (int i = 0; (parcelas != null) && (i < parcelas.size()); i++) {
            ReceberPagarBean beanRP = parcelas.get(i);
            beanRP.setDataDocumento(new Date());
            beanRP.setDataHora(new Date());
            beanRP.setDataCompetencia(new Date());
            beanRP.setDataProcessamento(new Date());
            beanRP.setSerie(bean.getSerie());
            beanRP.setFilial(bean.getFilial());
            beanRP.setTipo("P");
            // Same situation rule as importarPedidoCompra: "P" for authorisation modes "F" and
            // "E", "A" otherwise.
            String situacao = (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("F") || ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")
                    ? "P" : "A");
            beanRP.setSituacao(situacao);
            beanRP.setTipoDocumento("B");
            beanRP.setUsuario(bean.getUsuario());
            beanRP.setDataHora(new Date());
            // getNumero is set here because calcularParcelasAutomatico checks the number is
            // numeric before calling.
            beanRP.setNumeroDocumento(bean.getNumero().toString());
            // percentuais das retenções
            beanRP.setIrrfPercentual(bean.getIrrfPercentual());
            beanRP.setIssPercentual(bean.getIssPercentual());
            beanRP.setPisPercentual(bean.getPisPercentual());
            beanRP.setCsllPercentual(bean.getCsllPercentual());
            beanRP.setCofinsPercentual(bean.getCofinsPercentual());
            beanRP.setInssPercentual(bean.getInssPercentual());
            // percentuais dos impostos
            beanRP.setPercentualIpi(bean.getPercentualIpi());
            beanRP.setPercentualIcms(bean.getPercentualIcms());
            // indica que o título é novo e deve ser inserido
            beanRP.setInserir(true);
            // colocar as apropriações
            PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(beanRP,
                    PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, beanRP.getFilial().getCodigo().toString());
            // The panel builds the apportionment entries for the title as a debit, through the
            // ReceberPagarService.
            panelPlanoCentro.setService(new ReceberPagarService());
            // indicar que é débito
            panelPlanoCentro.setTipoDebitoCredito("D");
            // gerarApropriacoes fills the plan and centre sets; atualizaTotalSemRecalculo then
            // refreshes the totals without splitting the values again.
            beanRP = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(beanRP, panelPlanoCentro, 2, null);
            // atualizar totais
            beanRP = FinanceiroUtil.atualizaTotalSemRecalculo(beanRP);
        }
        return parcelas;
    }


    private void editarParcelas(int linha) {
        // Out-of-range rows, including -1 for no selection, are ignored.
        if ((linha > -1) && (linha < modeloParcela.getRowCount())) {
            ReceberPagarBean b = (ReceberPagarBean) modeloParcela.getValueAt(linha, 3);
            textParcela.setText(String.valueOf(b.getParcela()));
            textDataParcela.setText(Funcoes.formataData(b.getDataVencimento()));
            textValorParcela.setText(Funcoes.formataDecimal(b.getValorTotal().doubleValue()));
            // The number stays locked while an instalment is being edited, so okParcela changes
            // the same instalment; okParcela unlocks it again.
            textParcela.setEnabled(false);
            ScreenUtil.requisitarFoco(textDataParcela);
        }
    }


	/**
	 * Validates the entry fields, builds a NotaFiscalMaterialBean and adds it. Example: unit 10,
	 * quantity 3, ICMS 12 "%" gives ICMS 3.60; IPI 1.50 "$" gives 5% IPI; discount 3.00 gives 10%;
	 * total 30 + 3.60 + 1.50 - 3.00 = 32.10.
	 */
	private void okMaterial() {

		if (materialAux == null) {
			Funcoes.mensagem(this, "Nenhum material foi selecionado.", Funcoes.MENSAGEM_AVISO);
			if (textMaterial.isFocusable() && textMaterial.isEnabled())
				textMaterial.grabFocus();
			return;
		}
		// Both price and quantity must be present and above zero, which also keeps the discount
		// and percentage divisions below from dividing by zero.
		if (textUnitario.getText().isEmpty() || Double.parseDouble(Funcoes.limpaDecimal(textUnitario.getText())) <= 0) {
			if (textUnitario.getText().isEmpty())
				Funcoes.mensagem(this, "Deve-se informar o valor unitário do material.", Funcoes.MENSAGEM_AVISO);
			else
				Funcoes.mensagem(this, "O valor unitário do material deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);

			if (textUnitario.isFocusable() && textUnitario.isEnabled())
				textUnitario.grabFocus();
			return;
		}
		if (textQuantidade.getText().isEmpty() || Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText())) <= 0) {
			if (textQuantidade.getText().isEmpty())
				Funcoes.mensagem(this, "Deve-se informar a quantidade do material.", Funcoes.MENSAGEM_AVISO);
			else
				Funcoes.mensagem(this, "A quantidade do material deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
			if (textQuantidade.isFocusable() && textQuantidade.isEnabled())
				textQuantidade.grabFocus();
			return;
		}

		// Empty optional fields are written back as zero, so the parse below and the screen agree.
		if (textValorDesconto.getText().isEmpty())
			textValorDesconto.setText(Funcoes.formataDecimal(0));

		if (textIcms.getText().isEmpty())
			textIcms.setText(Funcoes.formataDecimal("#,##0.00##", 0));

		if (textIpi.getText().isEmpty())
			textIpi.setText(Funcoes.formataDecimal("#,##0.00##", 0));

		final NotaFiscalMaterialBean materialBean = new  NotaFiscalMaterialBean();


		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(evtevex.comum.Variaveis.filialPadrao));
		materialBean.setFilial(filial);
		materialBean.setMaterial((MaterialVO) materialAux.toVO());
		materialBean.setQuantidade(Double.parseDouble(Funcoes.limpaDecimal(textQuantidade.getText().isEmpty() ? "0" : textQuantidade.getText())));
		materialBean.setValorUnitario(Double.parseDouble(Funcoes.limpaDecimal(textUnitario.getText().isEmpty() ? "0" : textUnitario.getText())));
		materialBean.setValorDesconto(Double.parseDouble(Funcoes.limpaDecimal(textValorDesconto.getText().isEmpty() ? "0" : textValorDesconto.getText())));

		if (comboIcms.getSelectedItem().equals("$")) {
			materialBean.setValorIcms(Double.parseDouble(Funcoes.limpaDecimal(textIcms.getText().isEmpty() ? "0" : textIcms.getText())));
			if (materialBean.getValorUnitario() != 0) {
				BigDecimal percIcms = new BigDecimal(materialBean.getValorIcms().toString()).setScale(4, ROUND);
				percIcms = percIcms.multiply(new BigDecimal("100").setScale(4, ROUND));
				// divide with only a rounding mode keeps the dividend's scale, 8 after the
				// multiplication, before the result is rounded to four places.
				percIcms = percIcms.divide(new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND).multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND)), ROUND);
				materialBean.setPercentualIcms(percIcms.setScale(4, ROUND).doubleValue());
			} else materialBean.setPercentualIcms(0.00);

		} else {
			// A percentage is turned into an amount over unit times quantity: 10 x 3 x 12 / 100 =
			// 3.60.
			materialBean.setPercentualIcms(Double.parseDouble(Funcoes.limpaDecimal(textIcms.getText().isEmpty() ? "0" : textIcms.getText())));
			BigDecimal valorIcms = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND);
			valorIcms = valorIcms.multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND));
			valorIcms = valorIcms.multiply(new BigDecimal(materialBean.getPercentualIcms().toString()).setScale(4, ROUND));
			valorIcms = valorIcms.divide(new BigDecimal("100").setScale(4, ROUND), ROUND);

			materialBean.setValorIcms(valorIcms.setScale(4, ROUND).doubleValue());
		}

		if (comboIpi.getSelectedItem().equals("$")) {
			materialBean.setValorIpi(Double.parseDouble(Funcoes.limpaDecimal(textIpi.getText().isEmpty() ? "0" : textIpi.getText())));
			if (materialBean.getValorUnitario() != 0) {
				BigDecimal percIpi = new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND);
				percIpi = percIpi.multiply(new BigDecimal("100").setScale(4, ROUND));
				percIpi = percIpi.divide(new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND).multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND)), ROUND);
				materialBean.setPercentualIpi(percIpi.setScale(4, ROUND).doubleValue());
			} else materialBean.setPercentualIpi(0.00);

		} else{
			materialBean.setPercentualIpi(Double.parseDouble(Funcoes.limpaDecimal(textIpi.getText().isEmpty() ? "0" : textIpi.getText())));
			BigDecimal valorIpi = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND);
			valorIpi = valorIpi.multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND));
			valorIpi = valorIpi.multiply(new BigDecimal(materialBean.getPercentualIpi().toString()).setScale(4, ROUND));
			valorIpi = valorIpi.divide(new BigDecimal("100").setScale(4, ROUND), ROUND);

			materialBean.setValorIpi(valorIpi.setScale(4, ROUND).doubleValue());
		}

		// The discount percentage is stored at CASAS places, unlike the taxes, which use four.
		BigDecimal valorDesconto = new BigDecimal(materialBean.getValorDesconto() == null ? "0" : materialBean.getValorDesconto().toString()).setScale(4, ROUND);
		BigDecimal percDesconto = BigDecimal.ZERO.setScale(4, ROUND);
		percDesconto = new BigDecimal(materialBean.getValorDesconto().toString()).setScale(4, ROUND);
		percDesconto = percDesconto.multiply(new BigDecimal("100").setScale(4, ROUND));
		percDesconto = percDesconto.divide(new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND).multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND)), ROUND);
		materialBean.setPercentualDesconto(percDesconto.setScale(CASAS, ROUND).doubleValue());

		BigDecimal valorTotal = new BigDecimal("100").setScale(4, ROUND);
		valorTotal = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(4, ROUND);
		valorTotal = valorTotal.multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(4, ROUND));
		valorTotal = valorTotal.add(new BigDecimal(materialBean.getValorIcms().toString()).setScale(4, ROUND));
		valorTotal = valorTotal.add(new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND));
		valorTotal = valorTotal.subtract(valorDesconto);

		materialBean.setValorTotal(valorTotal.setScale(4, ROUND).doubleValue());
		// The add runs later on the event thread, after the current event finishes, followed by
		// renumbering and focus back on the material field.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				adicionaMaterial(materialBean);
				aplicaNovaSequencia();
				if (textMaterial.isEnabled() && textMaterial.isFocusable())
					textMaterial.grabFocus();
			}
		});
	}


	/**
	 * Adds a row to the item grid. The same material is refused unless isAlterandoMaterial is set,
	 * in which case the existing row is replaced. The method loads the material when materialAux
	 * is empty, asks for lots, assigns an order, then refreshes totals and sorting and clears the
	 * entry fields. It returns false when the row is not added.
	 */
	private boolean adicionaMaterial(NotaFiscalMaterialBean materialBean) {
		NotaFiscalMaterialBean material;

		for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
			material = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(i, 10);
			// Only the first matching row is replaced, after which the search stops.
			if (material.getMaterial().getCodigo().intValue() == materialBean.getMaterial().getCodigo().intValue())
				if (!isAlterandoMaterial) {
					Funcoes.mensagem(this, "O material já foi inserido.", Funcoes.MENSAGEM_AVISO);
					if (textMaterial.isEnabled() && textMaterial.isFocusable())
						textMaterial.grabFocus();
					return false;
				} else {
					modeloMateriais.removeLine(i);
					break;
				}
		}

		if (materialBean.getMaterial() != null) {
			try {
				// Imported order items arrive with no materialAux, so the material is loaded here,
				// together with the note when the item already belongs to a saved one.
				if (materialAux == null)
					materialAux = (MaterialBean) new MaterialService().getTodos(materialBean.getFilial().getCodigo().toString(), materialBean.getMaterial().getCodigo().toString(), materialBean.getNotaFiscal() != null && materialBean.getNotaFiscal().getCodigo() != null ? materialBean.getNotaFiscal() : null, null);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar material.\n" + e.getMessage(), e.getStackTrace());
				return false;
			}
		}
		// With visualizarLote false and both beans given, the lot dialog works on these beans, not
		// the selected row, and opens only in stock mode "N".
		editarVisualizarLotes(materialAux, materialBean, false);
		materialBean.getMaterial().setInserir(true);
		materialAux.setInserir(true);
		// Items being edited keep their order; only items without one take the next counter value.
		if (materialSemOrdem(materialBean)) materialBean.setOrdem(getProximoRegistro());
		if (materialAux.getSolicitarLote()) {
			// A material with lots needs a positive informed lot quantity unless the stock mode is
			// "C"; otherwise the row is not added.
			if (!(materialAux.getSolicitarLote() && materialAux.getQuantidadeInformadaLotes() > 0.0) && !ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("C")) return false;

		}

		if (!alterarOrdemCamposNota)
			modeloMateriais.addLine(new Object[]{
				materialBean.getOrdem(),
				materialBean.getMaterial().getDescricao(),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorUnitario().doubleValue()),
				Funcoes.formataDecimal(materialBean.getQuantidade().doubleValue()),
				Funcoes.formataDecimal(materialBean.getValorDesconto().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorIpi().doubleValue()),
				Funcoes.formataDecimal(materialBean.getPercentualIpi().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorIcms().doubleValue()),
				Funcoes.formataDecimal(materialBean.getPercentualIcms().doubleValue()),
				Funcoes.formataDecimal("###,##0.00##", materialBean.getValorTotal().doubleValue()),
				materialBean,
				materialAux,
				Boolean.TRUE});
		else
			modeloMateriais.addLine(new Object[]{
				materialBean.getOrdem(),
				materialBean.getMaterial().getDescricao(),
				Funcoes.formataDecimal(materialBean.getQuantidade().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorUnitario().doubleValue()),
				Funcoes.formataDecimal(materialBean.getValorDesconto().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorIcms().doubleValue()),
				Funcoes.formataDecimal(materialBean.getPercentualIcms().doubleValue()),
				Funcoes.formataDecimal("###,##0.0000", materialBean.getValorIpi().doubleValue()),
				Funcoes.formataDecimal(materialBean.getPercentualIpi().doubleValue()),
				Funcoes.formataDecimal("###,##0.00##", materialBean.getValorTotal().doubleValue()),
				materialBean,
				materialAux,
				Boolean.TRUE});

		// Totals follow every add, which is why callers that add several items in a loop see the
		// totals grow item by item.
		calculaTotais();

		// The current sort column is kept; with none set the grid sorts by column 1, the material
		// description.
		if (modeloMateriais.getColunaOrdenacao() != -1) modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais.getColunaOrdenacao());
		else modeloMateriais.ordenarColunaSemTrocarSentido(1);

		textMaterial.setText("");
		labelDescricaoMaterial.setText("");
		textUnitario.setText("");
		textQuantidade.setText("");
		textIpi.setText("");
		textIcms.setText("");
		textValorDesconto.setText("");
		labelVlrTotalMaterial.setText("");

		// Resetting both lets the next typed material be looked up fresh and treated as new.
		isAlterandoMaterial = false;
		materialAux = null;
		return true;

	}


	/**
	 * Increments first, so the first call after a reset to 0 returns 1.
	 */
	private int getProximoRegistro() {
		registro = registro + 1;
		return registro;
	}


	/**
	 * Used to restart numbering at 0 and, in preencherCampos, to continue after the orders of a
	 * loaded note.
	 */
	private void setProximoRegistro(int registro) {
		this.registro = registro;
	}


	/**
	 * Only a null order counts as missing; 0 is kept.
	 */
	private boolean materialSemOrdem(NotaFiscalMaterialBean materialBean) {
		return materialBean.getOrdem() == null;
	}


	/**
	 * Renumbers item orders to 1..n while keeping their relative order: orders 1,3,4 after
	 * deleting 2 become 1,2,3. Rows whose order changes are re-added through adicionaMaterial with
	 * isAlterandoMaterial set, so the new row replaces the old one. With an empty grid the counter
	 * is only reset.
	 */
	private void aplicaNovaSequencia() {
		if (modeloMateriaisVazio()) {
			ArrayList sequenciaAtual = new ArrayList();
			ArrayList sequenciaNova = new ArrayList();
			ArrayList aplicarSequencia = new ArrayList();
			for (int x = 0; x < modeloMateriais.getRowCount(); x++) {
				NotaFiscalMaterialBean nfmb = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(x, 10);
				sequenciaAtual.add(x, nfmb.getOrdem());
			}

			// The clone is sorted while sequenciaAtual keeps row order, so indexOf maps each
			// sorted order back to its row.
			sequenciaNova = (ArrayList) sequenciaAtual.clone();
			Collections.sort(sequenciaNova, new Comparator() {
				public int compare(Object o1, Object o2) {
					int valorAnterior = (Integer) o1;
					int valorProximo = (Integer) o2;
					return (valorAnterior < valorProximo ? -1 : (valorAnterior > valorProximo ? 1 : 0));
				}
			});
			// After this loop registro equals the number of rows, so the next new item continues
			// the sequence.
			setProximoRegistro(0);
			for (int x = 0; x < sequenciaNova.size(); x++) {
				int linha = sequenciaAtual.indexOf(sequenciaNova.get(x));
				int ordemNova = getProximoRegistro();
				NotaFiscalMaterialBean nfmb = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(linha, 10);
				if (nfmb.getOrdem().intValue() != ordemNova) {
					nfmb.setOrdem(ordemNova);
					aplicarSequencia.add(nfmb);
				}
			}

			// materialAux is null for each re-add, so adicionaMaterial reloads the material, and
			// the lot checks run again for every moved row.
			for (int x = 0; x < aplicarSequencia.size(); x++) {
				isAlterandoMaterial = true;
				adicionaMaterial((NotaFiscalMaterialBean) aplicarSequencia.get(x));
			}
			isAlterandoMaterial = false;
		} else setProximoRegistro(0);
	}


	/**
	 * Returns true when the grid has at least one row; aplicaNovaSequencia renumbers only in that
	 * case.
	 */
	public boolean modeloMateriaisVazio() {
		return modeloMateriais.getRowCount() > 0;
	}


	/**
	 * Shows the supplier survey for a saved note. It reads the survey layout from the layout table
	 * for the configured layout code and branch. When the user saves, it writes the answers to the
	 * note and updates the notafiscal row. It returns true only when that update goes through.
	 */
	public boolean mostrarPesquisaFornecedor(NotaFiscalBean nota) {

		InfoPerguntaPesquisaFornecedor pergunta;
		// The dialog needs an owner of the same kind as the window holding the form.
		if (this.getTopLevelAncestor() instanceof Dialog)
			pergunta = new InfoPerguntaPesquisaFornecedor((Dialog) this.getTopLevelAncestor(), false, "Pesquisa de fornecedor");
		else pergunta = new InfoPerguntaPesquisaFornecedor((Frame) this.getTopLevelAncestor(), false, "Pesquisa de fornecedor");

		StringBuilder buf = new StringBuilder();

		buf.append("select lay_pesquisafornecedor from layout ");
		buf.append("where lay_codigo = ?");
		buf.append("\tand fil_codigo = ?");

		PreparedStatement prepSelect = evtevex.comum.Conexao.getPreparedStatement(buf.toString());
		try {
			prepSelect.setInt(1, evtevex.comum.ParametrosGerais.getLayCodigo());
			prepSelect.setInt(2, Integer.parseInt(evtevex.comum.Variaveis.filialPadrao));
			ResultSet rs = null;
			try {
				rs = prepSelect.executeQuery();
				// A missing row, a null column, or a layout whose "componente" value is blank all
				// mean no survey is configured.
				if (!rs.next() ||
					DBUtil.campoNull(rs.getString("lay_pesquisafornecedor")) ||
					Funcoes.textoVazio(StringUtil.getValor(rs.getString("lay_pesquisafornecedor"), "componente"))) {
					Funcoes.mensagem(this, "Nenhum modelo de pesquisa de fornecedor foi configurado.", Funcoes.MENSAGEM_AVISO);
					return false;
				} else
					pergunta.setPerguntas(rs.getString("lay_pesquisafornecedor"), null);
			} finally {
				if (rs != null)
					rs.close();
			}
		} catch (Exception e) {
			try {
				// Any pending SQL is undone before reporting the failure.
				evtevex.comum.Conexao.anulaSQL();
			} catch (SQLException e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar pesquisa de fornecedor.\n" + e.getMessage(), e.getStackTrace());
			return false;
		}
		pergunta.setVisible(true);

		if (pergunta.getSalvarPressionado()) {
			nota.setPesquisaFornecedor(pergunta.getPergunta());

			buf.delete(0, buf.length());
			// The row is matched by branch and note number.
			buf.append("update notafiscal set nfi_pesquisafornecedor = ?");
			buf.append(" where fil_codigo = ?");
			buf.append("   and nfi_numero = ?");
			PreparedStatement prepUpdate = evtevex.comum.Conexao.getPreparedStatement(buf.toString());
			try {
				prepUpdate.setString(1, nota.getPesquisaFornecedor());
				prepUpdate.setInt(2, nota.getFilial().getCodigo());
				prepUpdate.setLong(3, nota.getNumero());
				prepUpdate.addBatch();
				prepUpdate.executeBatch();
				// Confirms the pending update before the statement is closed.
				evtevex.comum.Conexao.arquivaSQL();
				prepUpdate.close();
				return true;
			} catch (Exception e) {
				try {
					evtevex.comum.Conexao.anulaSQL();
					prepUpdate.cancel();
					return false;
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(this, "Não foi possível atualizar nota fiscal com pesquisa de fornecedor.\n" + e.getMessage(), e.getStackTrace());
					return false;
				}
			}
		}
		return false;
	}


	/**
	 * Shows the instalments and balances them against labelVlrTotal. Every instalment but the last
	 * is shown floored to two places, and the last one absorbs the difference. Example: total
	 * 100.00 with three of 33.33 gives 33.33, 33.33, and a last of 33.33 + (33.34 - 33.33) =
	 * 33.34.
	 */
	private void adicionarParcelasGrid(ArrayList<ReceberPagarBean> parcelas) {

		modeloParcela.clear();
		// Parses the label text, so calculaTotais must have run for the current items.
		BigDecimal valorNota = BigDecimal.valueOf(Double.parseDouble(Funcoes.limpaDecimal(labelVlrTotal.getText())));
				BigDecimal totalParcelas = valorNota;
		for (int i = 0; i < parcelas.size(); i++) {
			ReceberPagarBean r = parcelas.get(i);
			BigDecimal parcela = new BigDecimal(String.valueOf(r.getValorTotal())).setScale(2, RoundingMode.FLOOR);
			BigDecimal valorDiferenca = totalParcelas.subtract(parcela);
			// Only the last bean's value is changed; earlier rows keep their stored value and show
			// it floored.
			if (i == parcelas.size() - 1) {
				BigDecimal valorTotal = new BigDecimal(String.valueOf(r.getValorTotal()));
				// With one instalment the difference is simply the note total minus that
				// instalment.
				if (parcelas.size() == 1) {
					totalParcelas = parcela.subtract(totalParcelas);
					valorDiferenca = valorNota.subtract(parcela);
				}
				if (valorDiferenca.compareTo(BigDecimal.ZERO) != 0) {
					parcela = valorTotal.add(valorDiferenca);
					r.setValorTotal(parcela.doubleValue());
				}
			} else {
				totalParcelas = totalParcelas.subtract(parcela);
			}

			modeloParcela.addLine(
				new Object[]{
					String.valueOf(r.getParcela()),
					Funcoes.formataData(r.getDataVencimento()),
					Funcoes.formataDecimal("###,##0.00", parcela.doubleValue()),
					r
				});
		}

		// Sorted by the instalment number column.
		modeloParcela.ordenarColuna(0, 1);

	}

	
	/**
	 * Applies an edit of one instalment's value and due date. The difference is moved into the
	 * title's base value and its apportionments are rebuilt. If the total changed and there are
	 * other instalments, the user chooses whether the difference spreads over all of them or only
	 * the following ones. The grid is then redrawn and balanced.
	 */
	private void okParcela() {
		boolean recalculaValores = false;
		if (Funcoes.isNumeric(textParcela.getText()) &&
			Funcoes.isNumeric(textValorParcela.getText()) &&
			Funcoes.verificaData(textDataParcela.getText())) {
			int parcela = Integer.parseInt(textParcela.getText());
			BigDecimal novoValor = new BigDecimal(Funcoes.limpaDecimal(textValorParcela.getText()));
			novoValor = novoValor.setScale(CASAS, ROUND);
			ReceberPagarBean aux = null;
			ArrayList<ReceberPagarBean> arrayRecPag = new ArrayList<>();
			BigDecimal diferencaValores = null;
			// Pega o array contendo todas as parcelas
			for(int i = 0; i < modeloParcela.getRowCount(); i++){
				arrayRecPag.add((ReceberPagarBean) modeloParcela.getValueAt(i, 3));
			}
			Iterator<ReceberPagarBean> it = arrayRecPag.iterator();
			while (it.hasNext()){
				aux = it.next();
				if (aux.getParcela() == parcela){
					// É a parcela que deve ser alterada
					// Faz as contabilizações
					diferencaValores = new BigDecimal(aux.getValorTotal().toString()).subtract(novoValor);
					// Positive when the instalment was lowered: changing 100.00 to 90.00 gives
					// 10.00 to spread.
					diferencaValores = diferencaValores.setScale(CASAS, ROUND);
			    	PanelPlanoContaCentroCusto panelPlanoCentro = 
							new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
					panelPlanoCentro.setPlanoContas(aux.getPlanosContas());
					panelPlanoCentro.setCentrosCusto(aux.getCentrosCusto());
					if (aux.getTipo().equalsIgnoreCase("R")){
						panelPlanoCentro.setTipoDebitoCredito("C");
					} else {
						panelPlanoCentro.setTipoDebitoCredito("D");						
					}
					// The base value moves by the same difference, so the apportionments rebuilt
					// next match the new total.
					BigDecimal auxValorPlano = new BigDecimal(aux.getValor().toString());
					auxValorPlano = auxValorPlano.subtract(diferencaValores);			
					auxValorPlano = auxValorPlano.setScale(CASAS, ROUND);
					aux.setValor(auxValorPlano.doubleValue());
			    	aux = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, null);
			    	if (aux.getValorTotal().doubleValue() != novoValor.doubleValue()){
			    		recalculaValores = true;
			    	}
					aux.setValorTotal(novoValor.doubleValue());
					aux.setDataVencimento(Funcoes.stringToDate(textDataParcela.getText()));
					break;					
				}
			}
			// Recalcula o valor das demais parcelas
			if (modeloParcela.getRowCount() - 1 > 0  && recalculaValores){
				// A non-last row offers "Todas" (0) or "Subsequentes" (1); the last row offers
				// only "Ratear" (0). Closing the dialog leaves opcao at -1, and then no other
				// instalment changes.
				int parcelaSelecionada = tableParcela.getSelectedRow();
				int opcao = -1;
				if (parcelaSelecionada < modeloParcela.getRowCount() - 1){
					Object[] mensagens = new String[] { "Todas", "Subsequentes"};
					opcao = JOptionPane.showOptionDialog(this, "Deseja ratear a diferença sobre todas as outras parcelas ou sobre as parcelas subsequentes?", "Ratear diferença", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, mensagens, mensagens[0]);				
				}
				if (parcelaSelecionada == modeloParcela.getRowCount() - 1) {
					Object[] mensagens = new String[] { "Ratear"};
					opcao = JOptionPane.showOptionDialog(this, "Deseja ratear a diferença sobre todas as outras parcelas?", "Ratear diferença", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, mensagens, mensagens[0]);				
				}
				BigDecimal divDiferencaValores = null; 
				if (opcao == 0) {
					if (diferencaValores != null){
						// Equal two-place shares over the other n-1 instalments: 10.00 over 3
						// gives 3.33 each, with 0.01 left to add to the first adjusted one.
						divDiferencaValores = diferencaValores.divide(new BigDecimal(modeloParcela.getRowCount() - 1), ROUND).setScale(2, ROUND);				
						diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(new BigDecimal(modeloParcela.getRowCount() - 1)));
					}
				} else {
					if (diferencaValores != null){
						// Numbers are taken as running 1..n in row order, so rowCount - parcela is
						// the count of the instalments after it: editing instalment 2 of 3 to
						// 90.00 gives 10.00 to instalment 3.
						parcela = (parcelaSelecionada == modeloParcela.getRowCount() - 1 ? parcelaSelecionada : parcela);					
						divDiferencaValores = diferencaValores.divide(new BigDecimal(modeloParcela.getRowCount() - parcela), ROUND).setScale(2, ROUND);
						diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(new BigDecimal(modeloParcela.getRowCount() - parcela)));
					}
				}
				if (divDiferencaValores != null){
					divDiferencaValores = divDiferencaValores.setScale(CASAS, ROUND);				
				}
				it = arrayRecPag.iterator();	
				// The leftover cents from rounding the shares go to the first instalment adjusted,
				// then addDif is switched off.
				boolean addDif = true;
				while (it.hasNext()){
					aux = it.next();
					// Ajusta o valor das outras parcelas para fechar o valor correto;
					if ((opcao == 0 && aux.getParcela() != parcela) ||
						 (opcao == 1 && aux.getParcela() > parcela)){						
				    	PanelPlanoContaCentroCusto panelPlanoCentro = 
								new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
						panelPlanoCentro.setPlanoContas(aux.getPlanosContas());
						panelPlanoCentro.setCentrosCusto(aux.getCentrosCusto());
						String tipoDebitoCredito = aux.getTipo().equalsIgnoreCase("R") ? "C" : "D";
						panelPlanoCentro.setTipoDebitoCredito(tipoDebitoCredito);
						BigDecimal auxValorPlano = new BigDecimal(aux.getValor().toString());
						// A lowered instalment raises the others, because the difference is
						// positive.
						auxValorPlano = !addDif ? auxValorPlano.add(divDiferencaValores) : auxValorPlano.add(divDiferencaValores).add(diferencaValores);
						auxValorPlano = auxValorPlano.setScale(CASAS, ROUND);
						BigDecimal auxValorTotal = new BigDecimal(aux.getValorTotal().toString());
						auxValorTotal = !addDif ? auxValorTotal.add(divDiferencaValores) : auxValorTotal.add(divDiferencaValores).add(diferencaValores);
						auxValorTotal = auxValorTotal.setScale(CASAS, ROUND);
						aux.setValor(auxValorPlano.doubleValue());
				    	aux = (ReceberPagarBean) FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, null);
				    	// The values are set again after gerarApropriacoes, so whatever it writes
				    	// to them is replaced by the adjusted figures.
				    	aux.setValor(auxValorPlano.doubleValue());
						aux.setValorTotal(auxValorTotal.doubleValue());
						if (addDif){
							addDif = false;
						}
					}
				}
			}
			textParcela.clear();
			textDataParcela.clear();
			textValorParcela.clear();
			textParcela.setEnabled(true);
			textValorParcela.setEnabled(true);
			if (!textParcela.isEnabled()) {
				textParcela.setEnabled(true);
			}
			// Redrawing also makes the last instalment close any gap with the note total.
			adicionarParcelasGrid(arrayRecPag);
		}
	}


	/**
	 * Enables the editable fields only in status 2 or 3. Any instalment in situation "Q" disables
	 * everything and shows a warning naming it. Status 1 still leaves the item grid enabled and
	 * disables order import. The history menu item is always hidden here, and editar shows it
	 * again afterwards.
	 */
	private void controlaCampos() {
		boolean habilitar = getStatus() == 2 || getStatus() == 3;
		for (int i = 0; i < modeloParcela.getRowCount(); i++){
			ReceberPagarBean recPag = ((ReceberPagarBean) modeloParcela.getValueAt(i, 3));
			// The first such instalment stops the scan, and the warning appears on every call
			// while it is in the grid, including the calls from the item-field handlers.
			if (recPag !=  null &&
				recPag.getSituacao() != null &&
				recPag.getSituacao().equalsIgnoreCase("Q")){
				habilitar = false;
				Funcoes.mensagem(this, "Não é possível alterar a nota fiscal, pois a parcela " + recPag.getParcela() + " foi baixada.", JOptionPane.WARNING_MESSAGE);
				break;
			}
		}
		textCodigoSerie.setEnabled(habilitar);
		buttonBuscaSerie.setEnabled(habilitar);
		textNumero.setEnabled(habilitar);
		textDataEmissao.setEnabled(habilitar);
		buttonBuscaDataEmissao.setEnabled(habilitar);
		textCodigoCadastro.setEnabled(habilitar);
		buttonBuscaCadastro.setEnabled(habilitar);
		textDescontoNota.setEnabled(habilitar);
		comboDesconto.setEnabled(habilitar);
		textFrete.setEnabled(habilitar);
		textMaterial.setEnabled(habilitar);
    	buttonBuscaMaterial.setEnabled(habilitar);
		textValorMaterial.setEnabled(habilitar);
		buttonOKMaterial.setEnabled(habilitar);
		tableMateriais.setEnabled(habilitar);
		textMaterial.setEnabled(habilitar);
    	textUnitario.setEnabled(habilitar);
    	textQuantidade.setEnabled(habilitar);
    	textValorDesconto.setEnabled(habilitar);
    	textIpi.setEnabled(habilitar);
    	textIcms.setEnabled(habilitar);
		buttonOKMaterial.setEnabled(habilitar);
		tableMateriais.setEnabled(habilitar);
		buttonRateioFrete.setEnabled(habilitar);
		comboIcms.setEnabled(habilitar);
		comboIpi.setEnabled(habilitar);
		// Payment method and instalment fields also need their own permissions.
		textCodigoForma.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_FORMA_PAGAMENTO));
		buttonBuscaForma.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_FORMA_PAGAMENTO));

		textParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		textDataParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		buttonBuscaDataParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		textValorParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		buttonOKParcela.setEnabled(habilitar && Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO));
		tableParcela.setEnabled(habilitar);

		textObs.setEnabled(habilitar);
		if (getStatus() == 1){
			itemImportarPedidoCompra.setEnabled(false);
			tableMateriais.setEnabled(true);
		} else {
			itemImportarPedidoCompra.setEnabled(true);
		}
		itemVisualizaPesquisaFornecedor.setVisible(false);
		itemVisualizaPesquisaFornecedor.setEnabled(false);
	}


	/**
	 * Gathers the screen into a NotaFiscalBean, reusing notaFiscalAux when a note is loaded. It
	 * sums item values and taxes, derives note tax and discount percentages, and sets the value to
	 * subtotal - discount + freight + ICMS + IPI; for the calculaTotais example that is 35.50, the
	 * same result. It also updates each row's MaterialBean with its last-purchase IPI and the
	 * freight.
	 */
	private NotaFiscalBean getBeanPreenchido() {

		/** CAMPOS PRINCIPAIS **/
		NotaFiscalBean bean = null;

		// For a loaded note the same object is filled in, so its code and other unset values stay.
		if (notaFiscalAux == null) {
			bean = new NotaFiscalBean();
		} else {
			bean = notaFiscalAux;
		}

		bean.setMateriais(null);
		bean.setMateriaisAlterados(null);

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		if (!Funcoes.textoVazio(this.textCodigoSerie.getText())) {
			SeriesVO serie = new SeriesVO();
			serie.setFilial(filial);
			serie.setCodigo(this.textCodigoSerie.getText());
			bean.setSerie(serie);
		}

		if (!Funcoes.textoVazio(this.textCodigoForma.getText())) {
			FormaPagamentoVO forma = new FormaPagamentoVO();
			forma.setFilial(filial);
			forma.setCodigo(Integer.parseInt(this.textCodigoForma.getText()));
			bean.setFormaPagamento(forma);
		}

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		bean.setUsuario(usuario);
		bean.setFilial(filial);
		bean.setDataHora(new Date());
		bean.setDataEmissao(Funcoes.verificaData(this.textDataEmissao.getText()) ? Funcoes.stringToDate(this.textDataEmissao.getText()) : new Date());
		bean.setTipo("E");
		try {
			// An unparsable number is ignored, leaving whatever number the bean already had.
			bean.setNumero(Long.parseLong(this.textNumero.getText()));
		} catch (Exception e) {
		}

		bean.setObservacao(this.textObs.getText());
		// A first value from the label text, replaced below by the value computed from the items.
		bean.setValor(Funcoes.isNumeric(this.labelVlrTotal.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.labelVlrTotal.getText())) : 0.0);
		bean.setSituacao("A");
		bean.setTipoCadastro("F");

		if (!Funcoes.textoVazio(this.textCodigoCadastro.getText())) {
			EntidadeVO entidade = new EntidadeVO();
			entidade.setFilial(filial);
			entidade.setCodigo(Integer.parseInt(this.textCodigoCadastro.getText()));
			bean.setEntidade(entidade);
		}

		/** VALORES **/
		bean.setValorIpi(0.0);
		bean.setPercentualIpi(0.0);
		bean.setValorIcms(0.0);
		bean.setPercentualIcms(0.0);

		// The instalment beans are the same objects shown in the grid, not copies.
		Set<ReceberPagarBean> receberPagar = new HashSet<ReceberPagarBean>();
		for (int i = 0; i < this.modeloParcela.getRowCount(); i++) {
			if (this.modeloParcela.getValueAt(i, 3) instanceof ReceberPagarBean) {
				receberPagar.add((ReceberPagarBean) this.modeloParcela.getValueAt(i, 3));
			}
		}

		bean.setParcelas(receberPagar);

		ArrayList<MaterialBean> materiaisAlterados = new ArrayList<MaterialBean>();
		ArrayList<NotaFiscalMaterialBean> materiais = new ArrayList<NotaFiscalMaterialBean>();

		BigDecimal somatorioValores = new BigDecimal("0").setScale(4, ROUND);
		BigDecimal somatorioIPI = new BigDecimal("0").setScale(4, ROUND);
		BigDecimal somatorioICMS = new BigDecimal("0").setScale(4, ROUND);

		for (int i = 0; i < this.modeloMateriais.getRowCount(); i++) {

			NotaFiscalMaterialBean materialBean = (NotaFiscalMaterialBean) this.modeloMateriais.getValueAt(i, 10);

			// soma os valores
			somatorioIPI = somatorioIPI.add(new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND));
			somatorioICMS = somatorioICMS.add(new BigDecimal(materialBean.getValorIcms().toString()).setScale(4, ROUND));
			// Net line value before taxes, the same sum calculaTotais uses for its subtotal.
			somatorioValores = somatorioValores.add(new BigDecimal(materialBean.getValorUnitario().toString()).multiply(new BigDecimal(materialBean.getQuantidade().toString())).setScale(4, ROUND));
			// subtrai o valor do desconto do item
			somatorioValores = somatorioValores.subtract(new BigDecimal(materialBean.getValorDesconto().toString()).setScale(4, ROUND));

			materiais.add(materialBean);

			// The IPI of the line is written onto the grid's MaterialBean as its last-purchase
			// IPI.
			MaterialBean materialBeanAlterado = (MaterialBean) this.modeloMateriais.getValueAt(i, 11);
			materialBeanAlterado.setIpiUltimaCompra(new BigDecimal(materialBean.getValorIpi().toString()).setScale(4, ROUND).doubleValue());
			materiaisAlterados.add((MaterialBean) this.modeloMateriais.getValueAt(i, 11));
		}

		// Removed rows travel with the altered materials, flagged as excluded.
		for (MaterialBean matExcluido : this.materiaisExcluidos) {
			matExcluido.setExcluido(true);
			materiaisAlterados.add(matExcluido);
		}

		if (somatorioValores.compareTo(BigDecimal.ZERO) > 0) {

			bean.setValorIpi(somatorioIPI.setScale(4, ROUND).doubleValue());
			// Note tax percentages are relative to the net subtotal: IPI 1.50 over 30.00 gives 5%.
			bean.setPercentualIpi(somatorioIPI.multiply(new BigDecimal("100").setScale(4, ROUND)).divide(somatorioValores, ROUND).setScale(4, ROUND).doubleValue());

			bean.setValorIcms(somatorioICMS.setScale(4, ROUND).doubleValue());
			bean.setPercentualIcms(somatorioICMS.multiply(new BigDecimal("100").setScale(4, ROUND)).divide(somatorioValores, ROUND).setScale(4, ROUND).doubleValue());

		} else {

			bean.setValorIpi(0.0);
			bean.setPercentualIpi(0.0);

			bean.setValorIcms(0.0);
			bean.setPercentualIcms(0.0);
		}

		bean.setSubTotal(somatorioValores.setScale(4, ROUND).doubleValue());
		if (this.comboDesconto.getSelectedItem().equals("$")) {
			bean.setValorDescontoIncondicionado(Double.parseDouble(Funcoes.limpaDecimal(this.textDescontoNota.getText().isEmpty() ? "0" : this.textDescontoNota.getText())));

			BigDecimal percDesc = new BigDecimal(bean.getValorDescontoIncondicionado().toString()).setScale(4, ROUND).multiply(new BigDecimal("100").setScale(4, ROUND));
			// A zero subtotal gives 0% to avoid dividing by zero.
			percDesc = ((bean.getSubTotal()).doubleValue() == 0) ? BigDecimal.ZERO : percDesc.divide(new BigDecimal(bean.getSubTotal().toString()).setScale(4, ROUND), 4, ROUND);

			bean.setPercentualDescontoIncondicionado(percDesc.setScale(4, ROUND).doubleValue());

		} else {
			// For a percentage discount the amount is the percentage of the subtotal: 10% of 30.00
			// is 3.00.
			bean.setPercentualDescontoIncondicionado(Double.parseDouble(Funcoes.limpaDecimal(this.textDescontoNota.getText().isEmpty() ? "0" : this.textDescontoNota.getText())));

			BigDecimal valorDesc = new BigDecimal(bean.getPercentualDescontoIncondicionado().toString()).setScale(4, ROUND).multiply(new BigDecimal(bean.getSubTotal().toString()).setScale(4, ROUND));
			valorDesc = valorDesc.divide(new BigDecimal("100").setScale(4, ROUND), 4, ROUND);

			bean.setValorDescontoIncondicionado(valorDesc.setScale(CASAS, ROUND).doubleValue());
		}

		bean.setValorFrete(Double.parseDouble(Funcoes.limpaDecimal(this.textFrete.getText().isEmpty() ? "0" : this.textFrete.getText())));

		// The sum is done in double and rounded to two places through its string form.
		BigDecimal subTotal = new BigDecimal(String.valueOf((bean.getSubTotal().doubleValue() - bean.getValorDescontoIncondicionado().doubleValue()) + bean.getValorFrete().doubleValue() + bean.getValorIcms().doubleValue() + bean.getValorIpi().doubleValue())).setScale(2, ROUND);

		bean.setValor(subTotal.doubleValue());

		// With no rows the materials stay null, as set at the top.
		if (materiais.size() > 0) {
			bean.setMateriais(materiais);
		}

		// Every material still on the note gets the note's total freight as its last-purchase
		// freight.
		for (MaterialBean matBean : materiaisAlterados) {
			if (!matBean.isExcluido()) {
				matBean.setFreteUltimaCompra(bean.getValorFrete());
			}
		}

		if (materiaisAlterados.size() > 0) {
			bean.setMateriaisAlterados(materiaisAlterados);
		}

		if (pedidoAux != null) {
			bean.setPedido((PedidoVO) pedidoAux.toVO());
		}

		return bean;

	}


	/**
	 * Preview total of the item in the entry fields: unit x quantity - discount + IPI + ICMS,
	 * where a "%" tax becomes the percentage of unit x quantity. Example: 10 x 3 with IPI 5% gives
	 * 30 + 1.50 = 31.50. Only the label changes; okMaterial recomputes the stored values.
	 */
	private void calculaTotalMaterial() {

		BigDecimal unitario = (this.textUnitario.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textUnitario.getText()))).setScale(4, ROUND);
		BigDecimal quantidade = (this.textQuantidade.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textQuantidade.getText()))).setScale(4, ROUND);
		BigDecimal desconto = (this.textValorDesconto.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textValorDesconto.getText()))).setScale(4, ROUND);
		BigDecimal ipi = (this.textIpi.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textIpi.getText()))).setScale(4, ROUND);
		BigDecimal icms = (this.textIcms.getText().isEmpty() ? new BigDecimal("0") : new BigDecimal(Funcoes.limpaDecimal(this.textIcms.getText()))).setScale(4, ROUND);

		BigDecimal total = new BigDecimal("0").setScale(4, ROUND);
		total = total.add(unitario);
		total = total.multiply(quantidade);
		total = total.subtract(desconto);
		if (this.comboIpi.getSelectedItem().equals("$")) {
			total = total.add(ipi);
		} else {
			// Dividing by 100 without a rounding mode is exact, since division by a power of ten
			// always terminates.
			total = total.add(ipi.multiply(unitario).multiply(quantidade).divide(new BigDecimal("100").setScale(CASAS, ROUND)).setScale(CASAS, ROUND));
		}

		if (this.comboIcms.getSelectedItem().equals("$")) {
			total = total.add(icms);
		} else {
			total = total.add(icms.multiply(unitario).multiply(quantidade).divide(new BigDecimal("100").setScale(CASAS, ROUND)).setScale(CASAS, ROUND));
		}

		total = total.setScale(4, ROUND);

		this.labelVlrTotalMaterial.setText(Funcoes.formataDecimal("#,##0.00##", total.doubleValue()));

	}


	/**
	 * Resets fields, grids and state for a new or cancelled note. It does not touch the status,
	 * registro, tipoFrete, the item discount field or the import flags; callers set those
	 * themselves.
	 */
	private void limparCampos() {

		this.textCodigoSerie.setText("");
		this.labelDescSerie.setText("");
		this.textNumero.setText("");
		this.textDataEmissao.setText("");
		this.textCodigoCadastro.setText("");
		this.labelCadastro.setText("");
		this.textMaterial.setText("");
		this.labelDescricaoMaterial.setText("");
		this.textUnitario.setText("");
		this.textQuantidade.setText("");
		this.textIcms.setText("");
		this.textIpi.setText("");
		this.labelVlrTotalIpi.setText("");
		this.labelVlrTotalIcms.setText("");
		this.labelVlrTotalMaterial.setText("");
		this.textFrete.setText("");
		this.modeloMateriais.clear();
		this.labelVlrTotal.setText("");
		this.textCodigoForma.setText("");
		this.labelDescForma.setText("");
		this.textParcela.setText("");
		this.textDataParcela.setText("");
		this.textValorParcela.setText("");
		this.modeloParcela.clear();
		this.textObs.setText("");
		this.labelVlrSubTotalNota.setText("");
		this.textDescontoNota.setText("");
		this.comboDesconto.setSelectedItem("$");
		this.isAlterandoMaterial = false;
		this.materialAux = null;
		this.notaFiscalAux = null;
		this.pedidoAux = null;
		this.serieRepetidaAux = null;
		this.numeroRepetidoAux = null;
		this.codigoFornecedorAux = null;
		this.notaMovimentouEstoque = false;
		this.conferenciaMovimentouEstoque = false;
		this.materiaisExcluidos.clear();
	}


	/**
	 * Checks, in order: series, number, emission date and its format, a known supplier, at least
	 * one item, at least one instalment, instalments summing to the total, and the payment code.
	 * The first failure shows a message, moves focus and returns false.
	 */
	@Override
	public boolean validaCampos() {

		if (Funcoes.textoVazio(this.textCodigoSerie.getText())) {
			Funcoes.mensagem(this, "Série não informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoSerie);
			return false;
		}

		if (Funcoes.textoVazio(this.textNumero.getText())) {
			Funcoes.mensagem(this, "Número da nota fiscal não informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textNumero);
			return false;
		}

		if (Funcoes.textoVazio(this.textDataEmissao.getText())) {
			Funcoes.mensagem(this, "Data de emissão não informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textDataEmissao);
			return false;
		}

		if (!Funcoes.textoVazio(this.textDataEmissao.getText()) && !Funcoes.verificaData(this.textDataEmissao.getText())) {
			Funcoes.mensagem(this, "Data de emissão inválida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textDataEmissao);
			return false;
		}

		if (Funcoes.textoVazio(this.textCodigoCadastro.getText()) || this.labelCadastro.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cadastro inválido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoCadastro);
			return false;
		}

		if (this.modeloMateriais.getRowCount() == 0) {
			Funcoes.mensagem(this, "Nenhum material informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textMaterial);
			return false;
		}

		if (this.modeloParcela.getRowCount() == 0) {
			Funcoes.mensagem(this, "Forma de pagamento não informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoForma);
			return false;
		}

		// The total is read back from the label and compared with the sum of instalments as
		// doubles, both rounded to two places.
		BigDecimal valorTotal = new BigDecimal(Funcoes.limpaDecimal(this.labelVlrTotal.getText())).setScale(CASAS, ROUND);

		if (getSomaParcelas().doubleValue() != valorTotal.doubleValue()) {
			Funcoes.mensagem(this, "A soma das parcelas é diferente do valor da nota.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textParcela);
			return false;
		}

		if (Funcoes.textoVazio(this.textCodigoForma.getText())) {
			Funcoes.mensagem(this, "Forma de Pagamento não informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoForma);
			return false;
		}

		return true;
	}


	/**
	 * Sums the instalment totals at four places, then rounds to two with the configured mode. It
	 * goes through getBeanPreenchido, which also writes the last-purchase IPI and freight onto the
	 * row beans. Example: 33.33 + 33.33 + 33.34 gives 100.00.
	 */
	public Double getSomaParcelas() {
		Iterator it = getBeanPreenchido().getParcelas().iterator();
		BigDecimal soma = new BigDecimal("0").setScale(4, ROUND);

		while (it.hasNext()) {

			ReceberPagarBean bean = (ReceberPagarBean) it.next();

			soma = soma.add(new BigDecimal(bean.getValorTotal().toString()).setScale(4, ROUND));

		}

		soma = soma.setScale(2, ParametrosGerais.getArredondamentoPrecoExame());
		String valor = Funcoes.limpaDecimal(Double.valueOf(soma.doubleValue()));

		return Double.valueOf(valor);
	}


	/**
	 * A null date leaves the field unchanged.
	 */
	public void setDataEmissao(Date dt) {
		if (dt != null) {
			this.textDataEmissao.setText(Funcoes.formataData(dt));
		}
	}


	/**
	 * Opens the plan of accounts and cost-centre dialog for one instalment, loaded with its
	 * current sets. On OK it stores new HashSet copies of the chosen entries, or null when none
	 * are returned.
	 */
	private void editarPlanoCusto(int linha) {
		if ((this.modeloParcela.getValueAt(linha, 3) != null) && ((this.modeloParcela.getValueAt(linha, 3) instanceof ReceberPagarBean))) {

			ReceberPagarBean bean = (ReceberPagarBean) this.modeloParcela.getValueAt(linha, 3);
			ParcelaPlanoCusto plc = new ParcelaPlanoCusto(Laboratorio.getInstancia(), bean);
			ReceberPagarService service = new ReceberPagarService();
			plc.setService(service);
			plc.setPlanoContas(bean.getPlanosContas());
			plc.setCentroCusto(bean.getCentrosCusto());
			plc.atualizarPlanosCustos();
			plc.setVisible(true);

			// The bean is read from the grid again, which is the same instalment object passed to
			// the dialog.
			if (plc.getOK()) {
				ReceberPagarBean b = (ReceberPagarBean) this.modeloParcela.getValueAt(linha, 3);
				if (plc.getPlanoConta() != null) {
					b.setPlanosContas(new HashSet(plc.getPlanoConta()));
				} else {
					b.setPlanosContas(null);
				}
				if (plc.getCentroCusto() != null) {
					b.setCentrosCusto(new HashSet(plc.getCentroCusto()));
				} else {
					b.setCentrosCusto(null);
				}
			}
		}
	}


	/**
	 * Joins the numbers of the notes returned by getComposicaoImpostosNota with ", ". It returns a
	 * single space when there are none.
	 */
	public String getComposicao(NotaFiscalBean bean) {

		StringBuilder composicao = new StringBuilder();

		NotaFiscalService service = new NotaFiscalService();
		ArrayList<NotaFiscalVO> setComposicao = service.getComposicaoImpostosNota(bean);
		for (Iterator<NotaFiscalVO> it = setComposicao.iterator(); it.hasNext();) {
			NotaFiscalVO aux = it.next();
			if (composicao.length() > 0) {
				composicao.append(", ");
			}
			composicao.append(aux.getNumero());
		}

		if (composicao.length() == 0) {
			composicao.append(" ");
		}

		return composicao.toString();
	}


	@Override
	public void cancelar() {

		// Import mode ends even when the user answers no and the data stays on screen.
		isImportacaoNota = false;

		// Fields are cleared and the status reset only when the dialog is confirmed.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}


	/**
	 * Fills the form from a stored note: header, supplier, payment method, discount as an amount,
	 * freight, item rows and instalments. Each row gets a MaterialBean loaded with the note
	 * context, or null when loading fails, and is marked false as not added in this session.
	 * Instalments are shown in their natural order without balancing.
	 */
	private void preencherCampos(NotaFiscalBean nota) {
		textCodigoSerie.setText(nota.getSerie().getCodigo());
		labelDescSerie.setText(nota.getSerie().getDescricao());

		textNumero.setText(String.valueOf(nota.getNumero()));

		textDataEmissao.setText(Funcoes.formataData(nota.getDataEmissao()));

		textCodigoCadastro.setText(String.valueOf(nota.getEntidade().getCodigo()));
		cadastroVO = nota.getEntidade();
		labelCadastro.setText(nota.getEntidade().getFantasia());

		textObs.setText(nota.getObservacao());

		textCodigoForma.setText(String.valueOf(nota.getFormaPagamento().getCodigo()));
		labelDescForma.setText(nota.getFormaPagamento().getDescricao());

		textDescontoNota.setText(Funcoes.formataDecimal(nota.getValorDescontoIncondicionado().doubleValue()));
		comboDesconto.setSelectedItem("$");

		textFrete.setText(Funcoes.formataDecimal(nota.getValorFrete().doubleValue()));

		ArrayList<NotaFiscalMaterialBean> materiais = nota.getMateriais();
		MaterialService serviceMaterial = new MaterialService();

		if (materiais != null) {

			for (int i = 0; i < materiais.size(); i++) {
				NotaFiscalMaterialBean materialBean = materiais.get(i);
				// The counter follows each item in list order, so new items continue after the
				// last loaded one.
				setProximoRegistro(materialBean.getOrdem());

				MaterialBean materialAux = null;
				try {
					// Passing the note VO for a saved note loads the material with data linked to
					// that note, such as its lots.
					materialAux = (MaterialBean) serviceMaterial.getTodos(Variaveis.filialPadrao, materialBean.getMaterial().getCodigo().toString(),
							(NotaFiscalVO) (nota.getCodigo() != null ? nota.toVO() : null), null);
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados do material: \"" + materialBean.getMaterial().getDescricao() + "\".\n" + e.getMessage(), e.getStackTrace());
				}
				
				// Unit price here uses two to four decimals, while rows added in this session show
				// four.
				if (!alterarOrdemCamposNota) {
					modeloMateriais.addLine(new Object[] { materialBean.getOrdem(), materialBean.getMaterial().getDescricao(),
						Funcoes.formataDecimal("#,##0.00##", materialBean.getValorUnitario().doubleValue()), Funcoes.formataDecimal(materialBean.getQuantidade().doubleValue()),
						Funcoes.formataDecimal(materialBean.getValorDesconto().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorIpi().doubleValue()),
						Funcoes.formataDecimal(materialBean.getPercentualIpi().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorIcms().doubleValue()),
						Funcoes.formataDecimal(materialBean.getPercentualIcms().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorTotal().doubleValue()), materialBean, materialAux, false });
				} else {
					modeloMateriais.addLine(new Object[] { materialBean.getOrdem(), materialBean.getMaterial().getDescricao(),
						Funcoes.formataDecimal(materialBean.getQuantidade().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorUnitario().doubleValue()),
						Funcoes.formataDecimal(materialBean.getValorDesconto().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorIcms().doubleValue()),
						Funcoes.formataDecimal(materialBean.getPercentualIcms().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorIpi().doubleValue()),
						Funcoes.formataDecimal(materialBean.getPercentualIpi().doubleValue()), Funcoes.formataDecimal("#,##0.00##", materialBean.getValorTotal().doubleValue()), materialBean, materialAux, false });
				}
				// Totals are recomputed after each row, so the labels are final once the loop
				// ends.
				calculaTotais();
			}
		}

		if (nota.getParcelas() != null) {
			List<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>(nota.getParcelas());
			// Sorted with ReceberPagarBean's own ordering before display.
			Collections.sort(parcelas);

			if (parcelas != null) {

				for (int i = 0; i < parcelas.size(); i++) {

					ReceberPagarBean recPagBean = parcelas.get(i);
					modeloParcela.addLine(new Object[] { recPagBean.getParcela(), Funcoes.formataData(recPagBean.getDataVencimento()),
							Funcoes.formataDecimal(recPagBean.getValorTotal().doubleValue()), recPagBean });
				}
			}
		}
	}




	/**
	 * Opens the note search and loads the chosen note. The status becomes 1 when an inbound
	 * conference already moved stock, otherwise 3. The survey history entry is shown when any of
	 * the supplier's notes has an answer and the parameter allows surveys.
	 */
	@Override
	public void editar() {
		limparCampos();
		NotaFiscalBean notaAux = pesquisar();

		if (notaAux != null) {

			preencherCampos(notaAux);
			controlaCampos();
			// An imported note stays locked as after an import.
			if (isNotaImportada)
				habilitarCamposImportacaoNota();

			// Set after preencherCampos, so its focus and lookup side effects do not treat the
			// loaded note as the current one.
			notaFiscalAux = notaAux;
			NotaFiscalService serviceNota = new NotaFiscalService();
			ArrayList<Object[]> listaNotas = null;

			try {
				if (conferenciaMovimentouEstoque) {
					setStatus(1);

				} else {
					setStatus(3);
				}
				// Lists the supplier's notes; index 4 of each row is read as the stored survey
				// text.
				listaNotas = serviceNota.buscaNotasFiscaisCadastroFornecedor(
						Variaveis.filialPadrao, notaFiscalAux.getEntidade()
								.getCodigo().toString(), notaFiscalAux
								.getEntidade().getTipo(), Conexao
								.getStatement(), false);
				if ((listaNotas != null) && (listaNotas.size() > 0)) {

					for (int i = 0; i < listaNotas.size(); i++) {
						String pesquisa = (String) listaNotas.get(i)[4];

						// The first note with an answer shows the menu item and ends the method.
						if (!Funcoes.textoVazio(pesquisa)
								&& (ParametrosGerais
										.isMostrarPesquisaFornecedor())) {
							itemVisualizaPesquisaFornecedor.setVisible(true);
							itemVisualizaPesquisaFornecedor.setEnabled(true);
							return;
						}
					}
				} else {
					itemVisualizaPesquisaFornecedor.setVisible(false);
					itemVisualizaPesquisaFornecedor.setEnabled(false);
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível verificar se o fornecedor na nota possui perguntas de pesquisa.", e.getStackTrace());
			}
		}
	}


	/**
	 * Shows the inbound note search and loads the chosen note in full. It records whether the note
	 * has an XML object, whether it has stock entries, and whether an inbound conference exists,
	 * in the fields that lock editing. It returns null when the search is closed, the note is
	 * missing, or loading fails.
	 */
	private NotaFiscalBean pesquisar() {
		NotaFiscalBean notaBean;
		NotaFiscalService service = new NotaFiscalService();

		try {

			Hashtable selecionados = service.pesquisaNotaEntradaVO(getTopLevelAncestor(), new NotaFiscalVO(), "Pesquisando Notas Fiscais de Entrada");

			if ((selecionados == null) || (selecionados.size() <= 0)) {
				return null;
			}

			// The search returns the selected row as a map keyed by column name.
			NotaFiscalVO notaVO = (NotaFiscalVO) service.getVO(Variaveis.filialPadrao, selecionados.get("nfi_codigo").toString());
			if (notaVO == null) {
				return null;
			}

			notaBean = (NotaFiscalBean) new NotaFiscalDao().getBean(Variaveis.filialPadrao, String.valueOf(notaVO.getCodigo()));
			this.isNotaImportada = notaBean.getXmlNfse() != null;

			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", Variaveis.filialPadrao);
			if (notaBean != null) {
				chaves.put("nfi_codigo", notaBean.getCodigo());
			}

			// The note's stock entries are looked up by branch and note code; any entry at all
			// sets notaMovimentouEstoque.
			ArrayList<NotaFiscalLanctoEstoqueVO> lanctos = new NotaFiscalLanctoEstoqueService().getVOs(chaves);

			notaMovimentouEstoque = ((lanctos != null) && (lanctos.size() > 0));

			if (notaBean != null) {
				// Any conference for the note sets conferenciaMovimentouEstoque.
				conferenciaMovimentouEstoque = (new ConferenciaEntradaService().getConferenciaEntradaNotaFiscal(Variaveis.filialPadrao, notaBean.getCodigo().toString()) != null);
			}

			return notaBean;

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da nota fiscal de entrada.\n" + e.getMessage(), e.getStackTrace());
		}
		return null;
	}


	/**
	 * Notes cannot be deleted from this form; the override does nothing.
	 */
	@Override
	@Deprecated
	public void excluir() {
	}


	/**
	 * Starts a new note only when the branch has a default stock cell, resetting import mode and
	 * item numbering first.
	 */
	@Override
	public void novo() {

		if (verificaCelulaPadrao()) {

			isImportacaoNota = false;
			setProximoRegistro(0);
			novo(true);
		}
	}


	/**
	 * Prefers the local "serieEntrada" parameter, then "serie", else leaves the series blank.
	 */
	private void carregarSeries() {
		try {
			SeriesVO serie = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));
			SeriesVO serieEntrada = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serieEntrada"));
			if (null != serieEntrada) {
				textCodigoSerie.setText(serieEntrada.getCodigo());
				labelDescSerie.setText(serieEntrada.getDescricao());
			} else if (null != serie) {
				textCodigoSerie.setText(serie.getCodigo());
				labelDescSerie.setText(serie.getDescricao());
			} else {
				textCodigoSerie.setText("");
				labelDescSerie.setText("");
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar série.", e.getStackTrace());
		}
	}


	/**
	 * Clears the form, sets status 2, enables fields and pre-fills the series. Focus goes to the
	 * series only when asked: importarPedidoCompra passes false.
	 */
	public void novo(boolean focoComponente) {

		limparCampos();
		setStatus(2);
		controlaCampos();
		carregarSeries();

		if (focoComponente && textCodigoSerie.isEnabled() && textCodigoSerie.isFocusable()) {
			ScreenUtil.requisitarFoco(textCodigoSerie);
		}
	}


	/**
	 * No extra branches are given to gravaAutoCopiaSemCommit.
	 */
	protected String getCopiaFiliais() {
		return null;
	}


	/**
	 * Saves when a default stock cell exists and validation passes. It writes the XML large object
	 * if importing, saves the note without committing and then confirms it. For new notes it may
	 * show the supplier survey, then clears the form to status 1. On any error the pending writes
	 * are undone and the form keeps its data.
	 */
	@Override
	public void salvar() {

		if (verificaCelulaPadrao()) {

			NotaFiscalService service = new NotaFiscalService();

			if (validaCampos()) {
				NotaFiscalBean bean = getBeanPreenchido();

				if (bean != null) {
					try {

						// The XML is written first, so its object id is in the bean before the
						// note row is saved.
						if (isImportacaoNota && byteArquivoImportacao != null) {
					        Long xmlOID = DBUtil.gravaLargeObject( byteArquivoImportacao, Conexao.getConnection());
					        bean.setXmlNfse(xmlOID);
						}


						// 0 is passed for a new note (status 2) and 1 otherwise.
						service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
						// Read after the save, when the bean carries its code.
						retornoParaPesquisa = bean.getCodigo().toString();
						Conexao.arquivaSQL();


						CelulaEstoqueVO codigoCelula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);
						// The survey is only offered for new notes, when the parameter allows it
						// and a default cell exists.
						if ((codigoCelula != null) && (ParametrosGerais.isMostrarPesquisaFornecedor()) && (getStatus() == 2)) {
							mostrarPesquisaFornecedor(bean);
						}
						limparCampos();
						setStatus(1);
						controlaCampos();
						isImportacaoNota = false;
					}
					catch (Exception e) {
						try{Conexao.anulaSQL();}catch(SQLException e1){} // desfaz a gravação pendente
						ErrorLogger.mostraMensagem(this, "Não foi possível salvar a nota fiscal de entrada." + e.getMessage(), e.getStackTrace());
					}
				}
			}
		}
	}


	/**
	 * Holds a type code and a display name; toString returns the name, which is what Swing lists
	 * and combo boxes show.
	 */
	class TipoCadastro {
		public String tipo;
		public String nome;

		public TipoCadastro(String tipo, String nome) {
			this.tipo = tipo;
			this.nome = nome;
		}

		@Override
		public String toString() {
			return this.nome;
		}
	}


	/**
	 * Dialog that edits the plan of accounts and cost-centre apportionments of one instalment. It
	 * hosts a PanelPlanoContaCentroCusto and gives the panel the instalment bean through
	 * BuscaBeanPreenchido. editarPlanoCusto fills it, calls atualizarPlanosCustos, shows it and
	 * reads the sets back on OK.
	 */
	class ParcelaPlanoCusto extends AbstractDialogoOKCancelar implements BuscaBeanPreenchido {
		private PanelPlanoContaCentroCusto plc = 
			new PanelPlanoContaCentroCusto(this, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR,
							     -1L, -1L, Variaveis.filialPadrao);
		private ReceberPagarBean bean = null;

		public ParcelaPlanoCusto(JFrame owner, ReceberPagarBean bean) {
			super(owner, "Plano de contas/Centros de custo");
			this.bean = bean;

			this.montaTela(owner);
		}

		/**
		 * Fixed size, centred on the owner, with the panel in a single tab.
		 */
		private void montaTela(JFrame owner) {
			this.setSize(new Dimension(750,400));
			this.setLocationRelativeTo(owner);
			getPanelCentral().setLayout(new BorderLayout());

			JTabbedPane tab = new JTabbedPane();
			tab.addTab("Plano/Centro", plc);

			this.getPanelCentral().add(tab, BorderLayout.CENTER);
		}

		/**
		 * The panel asks its source for the bean it works on; this is always the instalment passed
		 * to the constructor.
		 */
		@Override
		public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
			return bean;
		}

		public ArrayList<AbstractThreadBean> getPlanoConta() {
			return plc.getPlanoContas();
		}

		public ArrayList<AbstractThreadBean> getCentroCusto() {
			return plc.getCentrosCusto();
		}

		/**
		 * A null set is ignored, so the panel keeps what it already has.
		 */
		public void setPlanoContas(Set plano) {
			if (plano != null) plc.setPlanoContas(plano);
		}

		public void setCentroCusto(Set centro) {
			if (centro != null) plc.setCentrosCusto(centro);
		}

		public void setService(ReceberPagarService s) {
			plc.setService(s);
		}

		/**
		 * Refreshes the panel for the instalment; editarPlanoCusto calls it after setting the
		 * plans and centres.
		 */
		public void atualizarPlanosCustos() {
			plc.atualizar(bean);
		}
	}


	/**
	 * A TTextField that also carries an original percentage, starting at 0.0 and changed only
	 * through its accessors.
	 */
	class TextFieldImposto extends TTextField {
		Double percentualOriginal = 0.0;

		public TextFieldImposto(int qtde, int documento) {
			super(qtde, documento);
		}

		public void setPercentualOriginal(Double d) {
			this.percentualOriginal = d;
		}

		public Double getPercentualOriginal() {
			return this.percentualOriginal;
		}
	}


	/**
	 * Code of the last saved note, empty until a save succeeds.
	 */
	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}


	/**
	 * Column name paired with getRetornoParaPesquisa.
	 */
	@Override
	public String getCampoRetornoParaPesquisa() {
		return "nfi_codigo";
	}



	/**
	 * Returns true when the branch has a default stock cell. A missing cell shows a message and
	 * returns false. A lookup error shows a message but returns true, so novo and salvar still go
	 * ahead.
	 */
	private boolean verificaCelulaPadrao() {

		boolean retorno = false;
		String filialPadrao = Variaveis.filialPadrao;
		CelulaEstoqueVO codigoCelula ;

		try {
			codigoCelula = new CelulaEstoqueService().getCelulaPadraoVO(filialPadrao);
			if (null != codigoCelula) {
				retorno = true;
			}
			else{
				Funcoes.mensagem(null, "Necessário definir uma célula de estoque como padrão.", Funcoes.MENSAGEM_AVISO, false);
				retorno = false;
			}
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível encontrar uma célula padrão.", e.getStackTrace());
			retorno = true;
		}

		return retorno;
	}


	/**
	 * Warns when a note with the same series, number and supplier already exists, leaving the
	 * loaded note out of the match. With one other active note the user can continue, cancel, or
	 * load it for editing; with several, continue or cancel. The same trio is checked only once in
	 * a row.
	 */
	private void verificaNotaJaExiste() {

		String serie = (Funcoes.textoVazio(textCodigoSerie) ? null : textCodigoSerie.getText());
		String numero = (Funcoes.textoVazio(textNumero) ? null : textNumero.getText());
		String fornecedor = (Funcoes.textoVazio(textCodigoCadastro) ? null : textCodigoCadastro.getText());
		String descricaoFornecedor = labelCadastro.getText();

		if ((serie != null) && (numero != null) && (fornecedor != null)) {
			// The comparison ignores case, so the same trio in different case is not checked
			// again.
			if ((serieRepetidaAux != null) && (numeroRepetidoAux != null) && (codigoFornecedorAux != null) && serieRepetidaAux.equalsIgnoreCase(serie) && numeroRepetidoAux.equalsIgnoreCase(numero) && codigoFornecedorAux.equalsIgnoreCase(fornecedor)) {
				return;
			}
			this.serieRepetidaAux = serie;
			this.numeroRepetidoAux = numero;
			this.codigoFornecedorAux = fornecedor;
			try {
				// Matches are searched in the default branch.
				ArrayList<NotaFiscalBean> notas = new NotaFiscalService().getNotasFiscaisFornecedor(Variaveis.filialPadrao, serie, numero, fornecedor);

				if ((notas != null) && (notaFiscalAux != null) && (notaFiscalAux.getCodigo() != null)) {

					for (int i = 0; i < notas.size(); i++) {

						// The loaded note is removed, and i is stepped back so the element shifted
						// into its place is still checked.
						if (notas.get(i).getCodigo().intValue() == notaFiscalAux.getCodigo().intValue()) {
							notas.remove(i);
							i--;
						}
					}
				}

				if ((notas != null) && (notas.size() > 0)) {
					String msg;
					boolean cancelada = false;

					// The loop overwrites cancelada each pass, so it ends with the state of the
					// last note in the list; when that one is cancelled no dialog appears.
					for (int i = 0; i < notas.size(); i++) {
						if ((notas.get(i).getDataHoraCancelada() != null) && (notas.get(i).getSituacao().equalsIgnoreCase("C")))
							cancelada = true;
						else
							cancelada = false;
					}
					int opcao = -1;

					// A single active note offers "Editar nota existente" and makes it the default
					// choice.
					if ((notas.size() == 1) && (!cancelada)) {
						msg = "Existe uma nota de série: \"" + serie + "\", número: " + numero + " do fornecedor \"" + descricaoFornecedor + "\" cadastrada.";

						Object[] opcoes = { "Continuar cadastro atual", "Cancelar cadastro atual", "Editar nota existente" };
						opcao = JOptionPane.showOptionDialog(Laboratorio.getInstancia(), msg, "Nota já cadastrada", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, opcoes, opcoes[2]);
					} else {
						if (!cancelada) {
							msg = "Existe mais de uma nota de série: \"" + serie + "\", número: " + numero + " do fornecedor \"" + descricaoFornecedor + "\" cadastrada.";

							Object[] opcoes = { "Continuar cadastro atual", "Cancelar cadastro atual" };
							opcao = JOptionPane.showOptionDialog(Laboratorio.getInstancia(), msg, "Nota já cadastrada", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, opcoes, opcoes[1]);
						}
					}
					// 1 is "Cancelar cadastro atual" in both dialogs; cancelar still asks for
					// confirmation.
					if (opcao == 1) {
						cancelar();
					} else if (opcao == 2) {
						// Choosing to edit loads the existing note by the same three keys and
						// shows it in status 3.
						NotaFiscalBean notaAux = null;
						try {
							notaAux = (NotaFiscalBean) new NotaFiscalService().getNotaEntradaFornecedorBean(Variaveis.filialPadrao, serie, numero, fornecedor);
						} catch (Exception e) {
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar nota fiscal.\n" + e.getMessage(), e.getStackTrace());
							return;
						}

						// The form is cleared even when the note is not found, leaving it empty.
						limparCampos();

						if (notaAux != null) {
							setStatus(3);
							preencherCampos(notaAux);
							controlaCampos();
							notaFiscalAux = notaAux;
						}
					}
				}
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar se a nota fiscal de entrada já foi cadastrada.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}
}
