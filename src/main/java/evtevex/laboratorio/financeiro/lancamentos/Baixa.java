package evtevex.laboratorio.financeiro.lancamentos;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.DetalhesTitulo;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.financeiro.BaixaService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Screen for settling titles to receive or to pay. It takes titles, payment entries, account and
 * history, and shows the totals and taxes of the settlement. It also takes callbacks as a
 * BuscaBeanPreenchido and as a ThreadFinalizadaListener.
 */
public class Baixa extends FrmPadrao implements BuscaBeanPreenchido,ThreadFinalizadaListener {

    private long  moduloAcesso       = 0;
    private long  moduloInsere       = 0;
    private long  moduloApaga        = 0;

    /**
     * Parsing a string keeps these values decimal. Written as a literal with its leading zero,
     * such as 0600400607, Java would read it as octal and give a different number. Parsing
     * "0600400607" gives 600400607.
     */
    private long  moduloDataBaixa            = Long.parseLong("0600400607");
    private long  moduloDataCompetenciaBaixa = Long.parseLong("0600400608");
    private long  moduloAlteraTitulo         = Long.parseLong("0600400602");
    private long  moduloNovoTitulo           = Long.parseLong("0600400501");

    /**
     * These two are public and static, so code outside this form can read them without an
     * instance. Like the codes above, they are parsed from strings to keep the leading zero from
     * turning them into octal.
     */
    public static final long PROIBIR_BAIXA_SEM_APROPRIAR_CENTRO_CUSTO = Long.parseLong("0600400609");
    public static final long PROIBIR_BAIXA_SEM_APROPRIAR_PLANO_CONTAS = Long.parseLong("0600400610");

    protected JButton        buttonNovo       = new JButton("Novo");
    protected JButton        buttonCancelar   = new JButton("Cancelar");
    protected JButton        buttonFechar     = new JButton("Fechar");
    protected JButton        buttonImprimir   = new JButton("Imprimir");

    protected JButton        buttonSalvar     = new JButton("Salvar");
    protected JButton        buttonExcluir    = new JButton("Excluir");
    protected JButton        buttonEditar     = new JButton("Editar");

    private   AbstractThreadBean beanDelete       = null;
    private   BaixaBean          beanEstorno      = null;

    private JPanel  panelTitulos             = new JPanel( new GridBagLayout() );

    private JPanel  panelPagamentosResumo    = new JPanel( new GridBagLayout() );
    private JPanel  pnlTipoPagamento         = new JPanel( new BorderLayout() );
    private JPanel  pnlResumoBaixa           = new JPanel( new GridBagLayout() );
    private JPanel  pnlResumoImpostos        = new JPanel( new GridBagLayout() );
    private JPanel  pnlLegenda               = new JPanel( new GridBagLayout() );

    private BaixaService service               = null; //Servico para manipulacao dessa tabela

    private int status = 1;

    private JTabbedPane tabResumo = new JTabbedPane();

    private JLabel         labelTipoRecPag           = new JLabel("Tipo:");
    private JLabel         lblTitulo                 = new JLabel("Código:");

    private JLabel         lblTipoPagamento          = new JLabel("Tipo:");
    private JLabel         lblValor                  = new JLabel("Valor:");
    private JLabel         lblContaCorrente          = new JLabel("Conta:");
    private JLabel         lblHistorico              = new JLabel("Histórico:");

    /**
     * The selected index is 0 for "Receber" and 1 for "Pagar".
     */
    private JComboBox      comboTipoRecPag           = new JComboBox(new Object[] { "Receber","Pagar" });
    private TTextField     textTitulo                = new TTextField(8,1);
    private   JButton         buttonBuscaTitulo         = new JButton();


    private ModeloGridTable   modelTitulos;
    private JTable            tableTitulos;
    private JScrollPane       scrollTitulos;


    /**
     * The selected index follows this list order, one code per entry, from index 0 for "D" up to
     * index 13 for "Y". Inserting or reordering an entry shifts the index of every entry after it.
     */
    private JComboBox         comboTipoPagamento        = new JComboBox(new String[] { Tipos.tipoPagamento("D"),
                                                                                       Tipos.tipoPagamento("H"),
                                                                                       Tipos.tipoPagamento("O"),
                                                                                       Tipos.tipoPagamento("I"),
                                                                                       Tipos.tipoPagamento("P"),
                                                                                       Tipos.tipoPagamento("A"),
                                                                                       Tipos.tipoPagamento("T"),
                                                                                       Tipos.tipoPagamento("B"),
                                                                                       Tipos.tipoPagamento("E"),
                                                                                       Tipos.tipoPagamento("Z"),
                                                                                       Tipos.tipoPagamento("U"),
                                                                                       Tipos.tipoPagamento("N"),
                                                                                       Tipos.tipoPagamento("W"),
                                                                                       Tipos.tipoPagamento("Y"),
                                                                                      });

    
    private TTextField        textValor                 = new TTextField(10,2, 2);
    private JButton           buttonAdicionaFormaPagamento = new JButton("OK");


    private ModeloGridTable   modelFormasPagamento;
    private JTable            tableFormasPagamento;
    private JScrollPane       scrollFormasPagamento;


    private TTextField         textCodigoContaCorrente          = new TTextField(5,1);
    private TTextField         textDescricaoContaCorrente       = new TTextField();
    private JButton            buttonBuscaContaCorrente         = new JButton();

    private TTextField         textCodigoHistorico              = new TTextField(5,1);
    private TTextField         textDescricaoHistorico           = new TTextField(100,3);
    private JButton            buttonBuscaHistorico             = new JButton();




    private JLabel lblDataBaixa				 = new JLabel("Data Baixa:");
    private JLabel labelDataBaixa			 = new JLabel("");
    private JButton buttonDataBaixa			 = new JButton();

    private JLabel lblSubTotal               = new JLabel("Sub-Total:");
    private JLabel lblVlrSubTotal            = new JLabel("");

    private JLabel lblTaxa                   = new JLabel("Taxa:");
    private JLabel lblVlrTaxa                = new JLabel("");

    private JLabel lblMulta                  = new JLabel("Multa:");
    private JLabel lblVlrMulta               = new JLabel("");

    private JLabel lblJuro                   = new JLabel("Juro:");
    private JLabel lblVlrJuro                = new JLabel("");

    private JLabel lblAcrescimo              = new JLabel("Acréscimo:");
    private JLabel lblVlrAcrescimo           = new JLabel("");

    private JLabel lblDesconto               = new JLabel("Desconto:");
    private JLabel lblVlrDesconto            = new JLabel("");

    private JLabel lblTotal                  = new JLabel("Total:");
    private JLabel lblVlrTotal               = new JLabel("");

    private JLabel lblValorPago              = new JLabel("Valor Pago:");
    private JLabel lblVlrValorPago           = new JLabel("");

    private JLabel lblSaldoTroco             = new JLabel("Saldo/Troco:");
    private JLabel lblVlrSaldoTroco          = new JLabel("");


    private JLabel lblTituloImpostos         = new JLabel(" ");
    private JLabel lblTituloImpostosRetido   = new JLabel("Retido");

    private JLabel lblIrrf                   = new JLabel("Irrf:");
    private JLabel lblVlrIrrf                = new JLabel("");
    private JLabel lblVlrIrrfRetido          = new JLabel("");

    private JLabel lblIss                    = new JLabel("ISS:");
    private JLabel lblVlrIssRetido           = new JLabel("");
    private JLabel lblVlrIss                 = new JLabel("");

    private JLabel lblPis                    = new JLabel("PIS:");
    private JLabel lblVlrPis                 = new JLabel("");
    private JLabel lblVlrPisRetido           = new JLabel("");

    private JLabel lblCsll                   = new JLabel("Csll:");
    private JLabel lblVlrCsll                = new JLabel("");
    private JLabel lblVlrCsllRetido          = new JLabel("");

    private JLabel lblCofins                 = new JLabel("Cofins:");
    private JLabel lblVlrCofins              = new JLabel("");
    private JLabel lblVlrCofinsRetido        = new JLabel("");

    private JLabel lblInss                   = new JLabel("Inss:");
    private JLabel lblVlrInss                = new JLabel("");
    private JLabel lblVlrInssRetido          = new JLabel("");


    private DetalhesTitulo detalhesTitulo    = new DetalhesTitulo(2);

    /**
     * Returns null until beanEstorno is assigned, since the field starts as null.
     */
    public BaixaBean getBeanEstorno() {
        return beanEstorno;
    }

    /**
     * Starts as null, and stays null until a payment entry is picked for change.
     */
    private LancamentoBean pagamentoAlteracao = null;
    private ReceberPagarService tituloService     = new ReceberPagarService();
    private ContaCorrenteService contaCorrenteService = new ContaCorrenteService();
    private HistoricoPadraoService historicoService   = new HistoricoPadraoService();

    private JButton btnImprimir           = new JButton("Imprimir");

    private JPopupMenu  menuTitulo        = new JPopupMenu();
    private JMenuItem   itemAlterarTitulo = new JMenuItem("Alterar");
    private JMenuItem   itemAlterarPlanoTitulo = new JMenuItem("Plano de Contas / Centro de Custo");
    private JMenuItem   itemParcelarTitulo = new JMenuItem("Parcelar título");

    private JPopupMenu  menuPagamento     = new JPopupMenu();
    private JMenuItem   itemAlterarPagamento = new JMenuItem("Alterar");
    private JMenuItem   itemAlterarPlanoPagamento = new JMenuItem("Plano de Contas / Centro de Custo");

    /**
     * This initializer runs before the constructor body, so the panel gets this form before
     * montaTela has built the screen. The same holds for pnlPlanoCustoPagamento below.
     */
    private PanelPlanoContaCentroCusto pnlPlanoCustoTitulo =
            new PanelPlanoContaCentroCusto(this,
                                           PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR,
                                           -1L,
                                           -1L,
                                           Variaveis.filialPadrao );

    private PanelPlanoContaCentroCusto pnlPlanoCustoPagamento =
            new PanelPlanoContaCentroCusto(this,
                                           PanelPlanoContaCentroCusto.TIPO_LANCAMENTO,
                                           -1L,
                                           -1L,
                                           Variaveis.filialPadrao );


    private JButton  buttonDetalheFormaPgto = new JButton();

    private JButton  buttonObservacao     = new JButton();

    private JLabel lblDescricaoHistorico = new JLabel("Descrição:");
    private TTextField textDescricaoHistoricoUsuario = new TTextField(60,3);

    /**
     * Column indexes for the payment grid, from 0 to 4. Any code that reads the grid by these
     * numbers depends on this order, so moving a column means changing its constant too.
     */
    public final static int COLUNA_PGTO_CONTA          = 0;
    public final static int COLUNA_PGTO_TIPO           = 1;
    public final static int COLUNA_PGTO_VALOR          = 2;
    public final static int COLUNA_PGTO_OBSERVACAO     = 3;
    public final static int COLUNA_PGTO_OBJETO         = 4;

    /**
     * Column indexes for the titles grid, from 0 to 6. OBJETO is the last one, at 6.
     */
    public final static int COLUNA_TIT_CODIGO          = 0;
    public final static int COLUNA_TIT_FAVORECIDO      = 1;
    public final static int COLUNA_TIT_DOCUMENTO       = 2;
    public final static int COLUNA_TIT_VENCIMENTO      = 3;
    public final static int COLUNA_TIT_VALOR           = 4;
    public final static int COLUNA_TIT_TOTAL           = 5;
    public final static int COLUNA_TIT_OBJETO          = 6;


    /**
     * Each payment form code must stay distinct, because the codes are compared as plain ints.
     * OBSERVACAO shares this range, so a new form must not take 6 or any other value already used
     * here.
     */
    protected static final int FORMA_PGTO_NONE                = 0;
    protected static final int FORMA_PGTO_CHEQUE              = 2;
    protected static final int FORMA_PGTO_AUT_DEBITO          = 3;
    protected static final int FORMA_PGTO_CHEQUE_PRE          = 4;
    protected static final int FORMA_PGTO_CHEQUE_TERCEIRO     = 5;
    protected static final int OBSERVACAO                     = 6;
    protected static final int FORMA_PGTO_CARTAO_DEBITO       = 7;
    protected static final int FORMA_PGTO_CARTAO_CREDITO      = 8;
    protected static final int FORMA_PGTO_TRANSFERENCIA_BANCARIA = 9;
    protected static final int FORMA_PGTO_PIX = 10;






    private JPanel painelCentral              = new JPanel(new GridBagLayout());
    private boolean bloqueiaAlteracoes        = false;
    private boolean executandoOperacoes       = false;
    private Date    dataVencimento            = null;
    private Date    dataCompetencia           = null;
    /**
     * Starts as true.
     */
    private boolean isHistoricoUsuarioAutomatica =  true;
    /**
     * Starts as null, so the first comparison against it finds no earlier favorecido.
     */
    private String favorecidoAnterior = null;


    /**
     * The default screen adds the Novo, Salvar, Cancelar and Fechar buttons, in that order, with
     * proportion 1.
     */
    public Baixa() {
        montaTela("Baixa de títulos", "Realiza a conciliação de títulos a receber/pagar",true,true,true,1,buttonNovo,buttonSalvar,buttonCancelar,buttonFechar);
    }

    /**
     * Lets callers choose the title, the description and which bars to show. No extra buttons are
     * passed.
     */
    public Baixa(String titulo, String descricao, boolean adicionaBotoes, boolean adicionaBarraDescricao, boolean adicionaBuscaTitulo, float propComps) {
        // The cast makes the varargs argument itself null, not a one-element array holding null.
        // With it, this form adds no extra components.
        montaTela(titulo,descricao,adicionaBotoes,adicionaBarraDescricao,adicionaBuscaTitulo,propComps,(Component[])null);
    }

}
