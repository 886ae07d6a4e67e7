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

public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener{
	
	private String registroSelecionado = "";
	
	/**
	 * Parcel table columns, with the row's bean kept in the last column. These values are the same
	 * as the PARCELA_* constants further down, so a change to one set has to be matched in the
	 * other.
	 */
	private final int COLUNA_PARCELA_PARCELA    = 0;
	private final int COLUNA_PARCELA_VENCIMENTO = 1;
	private final int COLUNA_PARCELA_VALOR      = 2;
	private final int COLUNA_PARCELA_BEAN       = 3;
	
	//Acessos
	private static final long ACESSO_ALTERAR_PARCELAMENTO = Long.parseLong("1200200302");
	private static final long ACESSO_ALTERAR_FORMA_PAGAMENTO = Long.parseLong("1200200303");
	private static final long ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS = Long.parseLong("1200200304"); 
	
	private static final long ACESSO_CANCELAR_PESQUISA_FORNECEDOR = Long.parseLong("1200200305");
	private static final long ACESSO_IMPORTAR_NOTA_FISCAL_ENTRADA = Long.parseLong("1200200306");

	/**
	 * Returns the same value on every call, parsed from a constant literal, so the parse cannot
	 * fail.
	 */
	public static long getModuloAcesso(){ return Long.parseLong("1200200300"); }    
    public static long getAcessoCancelarPesquisaFornecedor() { return ACESSO_CANCELAR_PESQUISA_FORNECEDOR; } 
    public static long getAcessoPermiteImportarNotaFiscalEntrada() { return ACESSO_IMPORTAR_NOTA_FISCAL_ENTRADA; } 
	
	private JButton buttonOpcoes = new JButton("Opções ▼");
	
	private JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaCadastro  = ComponenteFactory.novoJButton(this, true);
	private JButton buttonImpostos       = ComponenteFactory.novoJButton("Impostos >>", 'm', this);
	private JButton buttonBuscaMaterial  = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOKMaterial     = ComponenteFactory.novoJButton("OK", this);
	private JButton buttonBuscaForma  = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaDataParcela  = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOKParcela  = ComponenteFactory.novoJButton("OK", this);
	/**
	 * The label is the division sign (÷), the same symbol used by the "Rateio entre Parcelas" item
	 * of the freight menu.
	 */
	private JButton buttonRateioFrete = ComponenteFactory.novoJButton("\u00f7", this);
	private boolean isImportacaoNota = false;
	/**
	 * This menu must be declared before the items below, which are attached to it while the object
	 * is built. Otherwise the factory would receive null.
	 */
	private final JPopupMenu menuOpcoes = new JPopupMenu();
	private final JMenuItem itemImportarNotaFiscalEntrada = ComponenteFactory.novoJMenuItem(menuOpcoes, "Importar Nota Fiscal de Entrada", this);
	private final JMenuItem itemImportarPedidoCompra = ComponenteFactory.novoJMenuItem(menuOpcoes, "Importar pedido de compra", this);
	private final JMenuItem itemVisualizaPesquisaFornecedor = ComponenteFactory.novoJMenuItem(menuOpcoes, "Visualizar histórico de pesquisa", this);
	
	private TTextField textCodigoSerie = new TTextField(2); //'r'
	private TTextField textNumero = new TTextField(8, 1); //'e'
	private TTextField textDataEmissao = new TTextField(10, 4); //'a'
	private TTextField textCodigoCadastro = new TTextField(8, 1); //'o'
	private TTextField textDescontoNota = new TTextField(8, 2);
	private TTextField textValorMaterial = new TTextField(10, 2);
	private TTextField textCodigoForma = new TTextField(5, 1); //'g'
	private TTextField textParcela = new TTextField(3, 1);
	private TTextField textDataParcela = new TTextField(10, 4);
	private TTextField textValorParcela = new TTextField(10, 2);
	private TTextField textValorDesconto;
	private TTextField textIcms;
	private TTextField textIpi;
	private TTextField textMaterial = new TTextField(18, 3);
	private TTextField textQuantidade;
	private TTextField textUnitario;
	private TTextField textFrete = new TTextField(10, 2);
	
	/**
	 * Each mnemonic here is the one noted beside its text field, so the two must be kept in step.
	 */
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
	 * In each of these combos, index 0 holds the absolute amount ($) and index 1 holds the
	 * percentage (%). Code that checks the selected index depends on this order.
	 */
	private JComboBox comboDesconto        = new JComboBox<>(new String[]{"$", "%"});
	private JComboBox comboIpi             = new JComboBox<>(new String[]{"$", "%"});
	private JComboBox comboIcms            = new JComboBox<>(new String[]{"$", "%"});
	private JTextArea textObs              = new JTextArea(new TTextAreaDocument(1000));
	
	/**
	 * The popup menus must come before the items created with them at 142-145, for the same
	 * initialization-order reason.
	 */
	private JPopupMenu pop                 = new JPopupMenu();
	private JPopupMenu popMaterial         = new JPopupMenu();
	private JPanel panelMateriais          = ComponenteFactory.novoJPanel (new GridBagLayout(), new TitledBorder("Materiais"));
	private JPanel panelMaterial1;
	private JPanel panelMaterial2;
	
	private ModeloGridTable modeloMateriais = null;
	private ModeloGridTable modeloParcela = null;
	private JTable tableMateriais           = null;
	private JTable tableParcela             = null;
	
	private JMenuItem itemParcela           = ComponenteFactory.novoJMenuItem(pop, "Editar parcela",this);
	private JMenuItem itemPlano             = ComponenteFactory.novoJMenuItem(pop, "Editar plano de contas/centro de custos",this);
	private JMenuItem itemEditarMaterial    = ComponenteFactory.novoJMenuItem(popMaterial, "Editar",this);
	private JMenuItem itemVisualizarLote    = ComponenteFactory.novoJMenuItem(popMaterial, "Visualizar Lotes",this);

	/**
	 * This menu must also stay above the freight items that are built against it.
	 */
	private JPopupMenu menuFrete           = new JPopupMenu();
	/**
	 * The arrows in the item texts (▲, ÷, ▼) mark which parcels receive the freight.
	 */
	private JMenuItem itemPrimeiraParcela  = ComponenteFactory.novoJMenuItem(menuFrete, "Primeira Parcela (▲)", this);
	private JMenuItem itemRateioParcelas   = ComponenteFactory.novoJMenuItem(menuFrete, "Rateio entre Parcelas (÷)", this);
	private JMenuItem itemUltimaParcela    = ComponenteFactory.novoJMenuItem(menuFrete, "Última parcela (▼)", this);
	
	private AbstractThreadVO cadastroVO = null;
	private MaterialBean materialAux = null;
	private boolean isAlterandoMaterial = false;
	
	private NotaFiscalBean notaFiscalAux = null;
	private PedidoBean pedidoAux = null;
	
	private EntidadeService serviceEntidade = new EntidadeService();
	private SeriesService serviceSerie = new SeriesService();
	private FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
	private FormaPagamentoParcelaService serviceFormaPagamentoParcela = new FormaPagamentoParcelaService();
	
	private int tipoFrete = -1;
	private boolean notaMovimentouEstoque = false;
	private boolean conferenciaMovimentouEstoque = false;
	private ArrayList<MaterialBean> materiaisExcluidos = new ArrayList<MaterialBean>();

	private String retornoParaPesquisa = "";
	
	private static final int CASAS_MAIOR = 4;
	
	/**
	 * Static values are read once, when the class loads. A later change to the decimal places or
	 * rounding parameter only takes effect after the class is loaded again. CASAS_MAIOR stays
	 * fixed at 4 whatever the parameter says.
	 */
	private static final int CASAS = ParametrosGerais.getCasasPrecoExame();
	private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
	
	/**
	 * Field initializers run in textual order, so this flag must stay declared above the column
	 * constants that read it. Moved below them, it would still be false when they are set, and the
	 * default column order would always apply.
	 */
	private boolean alterarOrdemCamposNota = ParametrosLocais.isTrue("alteraPreenchimentoTelaNotaFiscalEntrada");
	
	// COLUNAS DA TABELA DE MATERIAIS
	private final int COLUNA_ORDEM              =   0;
	private final int COLUNA_MATERIAL           =   1;
	/**
	 * Setting alteraPreenchimentoTelaNotaFiscalEntrada swaps unit value with quantity (2 and 3)
	 * and the IPI pair with the ICMS pair (5-6 and 7-8). Columns 0, 1, 4 and 9-12 never move, so
	 * code reading the materials table must go through these constants and never through literal
	 * indexes.
	 */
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
     * Same indexes as the COLUNA_PARCELA_* constants, so both sets must change together.
     */
    private static final int PARCELA_PARCELA = 0;
    private static final int PARCELA_VENCIMENTO = 1;
    private static final int PARCELA_VALOR_TOTAL = 2;
    private static final int PARCELA_OBJETO = 3;
    
    private String serieRepetidaAux = null;
    private String numeroRepetidoAux = null;
    private String codigoFornecedorAux = null;
    
    private boolean isImportandoPedido = false;
   
   private boolean isNotaImportada = false;
   private int registro = 0;
   private List<String> codigosMateriais = new ArrayList<String>();
   
   private byte[] byteArquivoImportacao;
   

}
