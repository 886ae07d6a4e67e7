/*
 * Builds the Swing screen that settles ("baixa") receivable or payable titles against one or more
 * payment entries, and saves, loads or deletes such settlements. Titles picked by code or through
 * the filter dialog go into modelTitulos, payments typed in the payment panel go into
 * modelFormasPagamento, and each model keeps its bean in a hidden last column while the visible
 * cells are text rebuilt from that bean. Every change calls atualizarResumo, which builds a
 * BaixaBean from the screen through getBeanPreenchido and lets BaixaService.atualizarValores fill
 * the totals shown in the summary labels. The status field (1 idle, 2 new, 3 editing) and the
 * executandoOperacoes flag drive which fields and buttons controlaCampos and habilitaBotoes
 * enable. salvar runs validaCampos, then gravaAutoCopiaSemCommit followed by Conexao.arquivaSQL,
 * and calls Conexao.anulaSQL if anything fails.
 */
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
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import java.util.ArrayList;
import java.util.HashSet;
import javax.swing.SwingUtilities;
import evtevex.comum.Acesso;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.BaixaLancamentoBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.SplashMensagem;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import evtevex.comum.Conexao;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import java.util.Arrays;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import evtevex.laboratorio.financeiro.lancamentos.componente.AlterarTituloBaixa;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioAutorizacaoDebito;
import java.awt.event.WindowEvent;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.CheckItemFiltro;
import java.awt.Color;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Container;
import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.EventObject;
import javax.swing.KeyStroke;

/**
 * Implements BuscaBeanPreenchido so the plan-of-accounts panels created with this as source can
 * ask for a copy of the selected row's bean, and ThreadFinalizadaListener so background work can
 * lock and unlock the fields.
 */
public class Baixa extends FrmPadrao implements BuscaBeanPreenchido,ThreadFinalizadaListener {

    /**
     * Access codes for the form and its insert and delete actions. Zero means no check: each
     * setModulo method shows its buttons when the code is zero or when Acesso.getAcesso grants it.
     */
    private long  moduloAcesso       = 0;
    private long  moduloInsere       = 0;
    private long  moduloApaga        = 0;

    /**
     * Codes checked with Acesso.getAcesso. TelaDatas uses the first two to enable its two date
     * fields. defineAcessos overwrites moduloAlteraTitulo through setModuloAlteraTitulo, and
     * moduloNovoTitulo decides whether the filter dialog shows its Novo button.
     */
    private long  moduloDataBaixa            = Long.parseLong("0600400607");
    private long  moduloDataCompetenciaBaixa = Long.parseLong("0600400608");
    private long  moduloAlteraTitulo         = Long.parseLong("0600400602");
    private long  moduloNovoTitulo           = Long.parseLong("0600400501");

    /**
     * Public codes read by validaCampos. When a code is granted, the settlement is checked for
     * plan-of-accounts or cost-centre apportionment on the payments. When it is not granted, the
     * user is only offered to copy the titles' apportionment.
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

    /**
     * Holds the settlement chosen by excluir until the deferred delete runs. It is cleared at the
     * end of that run whatever the user answers.
     */
    private   AbstractThreadBean beanDelete       = null;
    /**
     * Set by preencherCampos to the settlement last loaded into the screen, and handed out by
     * getBeanEstorno.
     */
    private   BaixaBean          beanEstorno      = null;

    private JPanel  panelTitulos             = new JPanel( new GridBagLayout() );

    private JPanel  panelPagamentosResumo    = new JPanel( new GridBagLayout() );
    private JPanel  pnlTipoPagamento         = new JPanel( new BorderLayout() );
    private JPanel  pnlResumoBaixa           = new JPanel( new GridBagLayout() );
    private JPanel  pnlResumoImpostos        = new JPanel( new GridBagLayout() );
    private JPanel  pnlLegenda               = new JPanel( new GridBagLayout() );

    /**
     * Created at the end of montaTela. atualizarResumo still creates one when it finds null.
     */
    private BaixaService service               = null; //Servico para manipulacao dessa tabela

    /**
     * 1 means idle, 2 means a new settlement (saved with operation 0), and 3 means a loaded
     * settlement (saved with operation 1). controlaCampos enables the inputs only in 2 and 3.
     */
    private int status = 1;

    private JTabbedPane tabResumo = new JTabbedPane();

    private JLabel         labelTipoRecPag           = new JLabel("Tipo:");
    private JLabel         lblTitulo                 = new JLabel("Código:");

    private JLabel         lblTipoPagamento          = new JLabel("Tipo:");
    private JLabel         lblValor                  = new JLabel("Valor:");
    private JLabel         lblContaCorrente          = new JLabel("Conta:");
    private JLabel         lblHistorico              = new JLabel("Histórico:");

    /**
     * The selected item is compared both with the literals "Receber"/"Pagar" and with
     * Tipos.tipoReceberPagar("R"), so changing these labels affects every such comparison.
     */
    private JComboBox      comboTipoRecPag           = new JComboBox(new Object[] { "Receber","Pagar" });
    /**
     * Leaving this field with a code in it calls buscaTitulo(String), which adds the title at
     * once.
     */
    private TTextField     textTitulo                = new TTextField(8,TTextField.INTEIRO);
    private   JButton         buttonBuscaTitulo         = new JButton();


    /**
     * Column 6 of this model holds the ReceberPagarBean. That column is removed from the table
     * view but stays in the model, where every method reads it with getValueAt(row, 6).
     */
    private ModeloGridTable   modelTitulos;
    private JTable            tableTitulos;
    private JScrollPane       scrollTitulos;


    /**
     * Items are the Tipos.tipoPagamento labels of the payment letters. adicionarFormaPagamento
     * maps the selected label back to its letter by comparing labels, and alterarFormaPagamento
     * maps a letter back to its label. Index 0 is the label of "D", which the screen reselects
     * after each payment is added and when fields are cleared.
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

    
    /**
     * Two-decimal value field. When it gains focus it is prefilled with the amount still unpaid,
     * unless a payment with a value is being edited.
     */
    private TTextField        textValor                 = new TTextField(10,TTextField.DECIMAL, 2);
    private JButton           buttonAdicionaFormaPagamento = new JButton("OK");


    /**
     * Column 4 of this model holds the LancamentoBean of each payment. It is hidden from the view
     * in the same way as the titles' bean column.
     */
    private ModeloGridTable   modelFormasPagamento;
    private JTable            tableFormasPagamento;
    private JScrollPane       scrollFormasPagamento;


    private TTextField         textCodigoContaCorrente          = new TTextField(5,TTextField.INTEIRO);
    private TTextField         textDescricaoContaCorrente       = new TTextField();
    private JButton            buttonBuscaContaCorrente         = new JButton();

    private TTextField         textCodigoHistorico              = new TTextField(5,TTextField.INTEIRO);
    private TTextField         textDescricaoHistorico           = new TTextField(100,TTextField.TEXTO);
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

    public BaixaBean getBeanEstorno() {
        return beanEstorno;
    }

    /**
     * The payment being edited or prepared. Selecting a payment row sets it, and the type combo's
     * focus listener creates it, so the detail dialogs have a bean to fill. When it is non-null,
     * adicionarFormaPagamento updates this bean instead of creating a new one. Adding, removing or
     * refreshing payments and clearing the fields set it back to null.
     */
    private LancamentoBean pagamentoAlteracao = null;
    private ReceberPagarService tituloService     = new ReceberPagarService();
    private ContaCorrenteService contaCorrenteService = new ContaCorrenteService();
    private HistoricoPadraoService historicoService   = new HistoricoPadraoService();

    private JButton btnImprimir           = new JButton("Imprimir");

    /**
     * Popup for the selected title. The plan/cost-centre item is added in montaTela only when the
     * branch has a plan of accounts or a cost centre.
     */
    private JPopupMenu  menuTitulo        = new JPopupMenu();
    private JMenuItem   itemAlterarTitulo = new JMenuItem("Alterar");
    private JMenuItem   itemAlterarPlanoTitulo = new JMenuItem("Plano de Contas / Centro de Custo");
    private JMenuItem   itemParcelarTitulo = new JMenuItem("Parcelar título");

    private JPopupMenu  menuPagamento     = new JPopupMenu();
    private JMenuItem   itemAlterarPagamento = new JMenuItem("Alterar");
    private JMenuItem   itemAlterarPlanoPagamento = new JMenuItem("Plano de Contas / Centro de Custo");

    /**
     * Both panels receive this screen as their source, so buscaBeanPreenchido can tell by
     * reference which one is asking. The title panel is handed to TelaPlanoCusto, and the payment
     * panel is passed to the service's copy methods.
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
    private TTextField textDescricaoHistoricoUsuario = new TTextField(60,TTextField.TEXTO);

    /**
     * Column indices of the payment model. The methods below index that model with the literals 0
     * to 4, which equal these values.
     */
    public final static int COLUNA_PGTO_CONTA          = 0;
    public final static int COLUNA_PGTO_TIPO           = 1;
    public final static int COLUNA_PGTO_VALOR          = 2;
    public final static int COLUNA_PGTO_OBSERVACAO     = 3;
    public final static int COLUNA_PGTO_OBJETO         = 4;

    /**
     * Column indices of the title model. The code reads the bean with the literal 6, which equals
     * COLUNA_TIT_OBJETO.
     */
    public final static int COLUNA_TIT_CODIGO          = 0;
    public final static int COLUNA_TIT_FAVORECIDO      = 1;
    public final static int COLUNA_TIT_DOCUMENTO       = 2;
    public final static int COLUNA_TIT_VENCIMENTO      = 3;
    public final static int COLUNA_TIT_VALOR           = 4;
    public final static int COLUNA_TIT_TOTAL           = 5;
    public final static int COLUNA_TIT_OBJETO          = 6;


    /**
     * The values match the kind numbers passed to DialogDetalhesObservacao below. For example, "H"
     * and "A" open kind 2, "Z" opens 3, "P" opens 4, "T" opens 5, "I" opens 7, "O" opens 8, "W"
     * opens 9 and "Y" opens 10, and buttonObservacao opens kind 6.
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
    /**
     * Set from outside through setBloqueiaAlteracoes. While it is true, the payment inputs stay
     * disabled, the popups do not open, and Delete does not remove titles or payments.
     */
    private boolean bloqueiaAlteracoes        = false;
    /**
     * True between threadIniciada and threadFinalizada. Every enable rule in controlaCampos and
     * habilitaBotoes is combined with its negation.
     */
    private boolean executandoOperacoes       = false;
    /**
     * Due and competence dates for the payments. novo sets both to today, TelaDatas replaces them,
     * preencherCampos clears them, and getBeanPreenchido pushes the non-null ones onto every
     * payment.
     */
    private Date    dataVencimento            = null;
    private Date    dataCompetencia           = null;
    /**
     * True while the history description was filled from the titles' payee and not typed by the
     * user. It lets preencheHistoricoUsuario replace or clear the text only when the user has not
     * written their own.
     */
    private boolean isHistoricoUsuarioAutomatica =  true;
    /**
     * Payee name that the description is compared against. It is taken from the titles by
     * preencheHistoricoUsuario and reset only by limparCampos.
     */
    private String favorecidoAnterior = null;


    /**
     * Full screen: title search row, description bar and a button bar with Novo, Salvar, Cancelar
     * and Fechar. Editar, Excluir and Imprimir are created as fields but are not placed by this
     * constructor.
     */
    public Baixa() {
        montaTela("Baixa de títulos", "Realiza a conciliação de títulos a receber/pagar",true,true,true,1,buttonNovo,buttonSalvar,buttonCancelar,buttonFechar);
    }

    /**
     * Passes no buttons and lets the caller choose whether the bar, the description and the title
     * search row are shown.
     */
    public Baixa(String titulo, String descricao, boolean adicionaBotoes, boolean adicionaBarraDescricao, boolean adicionaBuscaTitulo, float propComps) {
        montaTela(titulo,descricao,adicionaBotoes,adicionaBarraDescricao,adicionaBuscaTitulo,propComps,(Component[])null);
    }


	


	// método montatela, tratar eventos e ações.
	protected void montaTela(String titulo, String descricao, boolean adicionaBotoes,
			boolean adicionaBarraDescricao, boolean adicionaBuscaTitulo,
			float propComps, Component... botoes) {
		
		// The central panel fills the screen. The button bar and the description bar are added
		// around it only when requested, and the title-search controls are hidden when
		// adicionaBuscaTitulo is false.
		setLayout(new BorderLayout());
		add(painelCentral, BorderLayout.CENTER);

		// True only when the default branch has neither a plan of accounts nor a cost centre. If
		// the lookup throws, the error is shown and the flag stays false, so the plan menu items
		// are still added.
		boolean naoPossuiPlanosECentros = false;

		try {
			naoPossuiPlanosECentros = !(new PlanoContaService().haPlanosContas(Variaveis.filialPadrao) || 
					new CentroCustoService().haCentrosCusto(Variaveis.filialPadrao));
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar informações sobre plano de contas e centro de custo.", e1.getStackTrace());
		}
				
		if (adicionaBotoes) {
			add(ComponenteFactory.novoJPanelFlowLayout(2, botoes), BorderLayout.SOUTH);
		}
		if (adicionaBarraDescricao) {
			Funcoes.criaBarraDescricao(this, titulo, descricao, "financeiro/baixa.jpg");
		}
		
		if(!adicionaBuscaTitulo) { // Se for somente Recebimento ou Pagamento...
			labelTipoRecPag.setVisible(false);
			comboTipoRecPag.setVisible(false);
			lblTitulo.setVisible(false);
			textTitulo.setVisible(false);
			buttonBuscaTitulo.setVisible(false);
		}
		
		menuTitulo.add(itemAlterarTitulo);
		if(!naoPossuiPlanosECentros) { // somente se tiver algum plano de conta ou centro de custo
			menuTitulo.add(itemAlterarPlanoTitulo);
		}
		menuTitulo.add(itemParcelarTitulo);
		
		menuPagamento.add(itemAlterarPagamento);
		
		if(!naoPossuiPlanosECentros) { // somente se tiver algum plano de conta ou centro de custo
			menuPagamento.add(itemAlterarPlanoPagamento);
		}
		
		// F5 and F6 switch the summary tab only while a settlement is being created or edited.
		// inserirAcaoDeTecla binds each key in all three input maps, so the key works wherever
		// focus is inside the window.
		inserirAcaoDeTecla("F5", "atalhoF5", new AbstractAction("atalhoF5") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2)
					tabResumo.setSelectedComponent(pnlResumoBaixa);
			}});
		inserirAcaoDeTecla("F6", "atalhoF6", new AbstractAction("atalhoF6") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2)
					tabResumo.setSelectedComponent(pnlResumoImpostos);
			}});
		
		itemAlterarTitulo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarTitulo();
			}
		});
		
		itemParcelarTitulo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parcelarTitulo();
			}
		});

		itemAlterarPlanoTitulo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarPlanoTitulo();
			}
		});

		itemAlterarPagamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarFormaPagamento();
			}
		});

		itemAlterarPlanoPagamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarPlanoPagamento();
			}
		});
		
		
		// +++++++++++++++++++++ textTitulo +++++++++++++++++++++
		Dimension d;
		// Fixed 78 by 20 size, so the grid bag layout does not shrink the code field.
		textTitulo.setSize(d = new Dimension(78, 20));
		textTitulo.setPreferredSize(d);
		textTitulo.setMinimumSize(d);
		textTitulo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaTitulo(textTitulo.getText());
			}
		});
		// ---------------------- buttonBuscaTitulo ----------------------
		buttonBuscaTitulo.setFocusable(false);
    	buttonBuscaTitulo.setPreferredSize((d = new Dimension(20,20)));
    	buttonBuscaTitulo.setMinimumSize(d = new Dimension(20,20));
    	Funcoes.imagemPesquisa(buttonBuscaTitulo);
    	// The search button is not focusable, so Tab skips it. It opens the multi-selection filter
    	// dialog through buscaTitulo().
    	buttonBuscaTitulo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaTitulo();
			}
		});
		// ---------------------- modelTitulo ----------------------
		// Código | Favorecido | Documento | Vencimento | Valor | Total
		modelTitulos = new ModeloGridTable(new String[]{"Código", "Favorecido", "Documento", "Vencimento", "Valor", "Total", "Objeto"}) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableTitulos.removeColumn(tableTitulos.getColumnModel().getColumn(6));
				} catch (Exception e1) {
				}
			}
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if(tableTitulos != null) {
						tableTitulos.removeColumn(tableTitulos.getColumnModel().getColumn(6));
					}
				} catch (Exception e) {

				}
			}
		};
		// ++++++++++++++++ tableTitulo (tabela) ++++++++++++++++
		tableTitulos = new JTable(modelTitulos);
		// Delete removes the selected title after a confirmation and returns focus to the code
		// field. Space opens the same popup as a double click.
		tableTitulos.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerTitulo();
					if(textTitulo.isFocusable()) {
						textTitulo.grabFocus();
					}
				} else if(e.getKeyCode() == KeyEvent.VK_SPACE) {
					abrirPopupTitulo();
				}
			}
		});
		// Intermediate selection events are skipped, so the detail panel is filled once per
		// selection with the selected row's bean.
		tableTitulos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(e.getValueIsAdjusting()) {
					return;
				}
				
				int row = tableTitulos.getSelectedRow();
				
				if(row >= 0 && modelTitulos.getRowCount() > 0) {
					mostrarDadosTitulos((ReceberPagarBean)modelTitulos.getValueAt(row, 6));
				}
			}
		});
		tableTitulos.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) { // duplo clique
					abrirPopupTitulo();
				}
			}
		});
		// Column widths are given for all seven model columns, including the bean column, before
		// that column is removed from the view.
		modelTitulos.setColumnSize(new int[]{
				60, 0, 0, 90, 75, 75, 0
		}, tableTitulos);
		tableTitulos.removeColumn(tableTitulos.getColumnModel().getColumn(6));
		// The model also listens to header clicks, which is where its mouseClicked override hides
		// the bean column again.
		tableTitulos.getTableHeader().addMouseListener(modelTitulos);
		// Colours each row by the plan-of-accounts and cost-centre flags of its title.
		TituloRenderer rendererTitulo = new TituloRenderer();
		tableTitulos.setDefaultRenderer(Object.class, rendererTitulo);
		scrollTitulos = new JScrollPane(tableTitulos);
		
		
		
		// +++++++++++++++++++++ comboPagamento +++++++++++++++++++++
		comboTipoPagamento.setSize((d = new Dimension(150, 20)));
		comboTipoPagamento.setPreferredSize(d);
		comboTipoPagamento.setMinimumSize(d);
		// When focus leaves the type combo, the listener makes sure a payment bean exists (it
		// reuses pagamentoAlteracao or creates one and stores it there). It then copies the typed
		// account code into the bean, or null when the field is empty, and opens the detail dialog
		// for kinds that need extra data. Other kinds open nothing, and focus then moves to the
		// value field.
		comboTipoPagamento.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				LancamentoBean aux = null;
				Object o = comboTipoPagamento.getSelectedItem();
				
				if(o == null)
					return;
				
				String s = (String) o;
				
				if(pagamentoAlteracao != null) {
					aux = pagamentoAlteracao;
				} else {
					aux = new LancamentoBean(); 
					pagamentoAlteracao = aux;
				}

				ContaCorrenteVO conta = null;
				if(!Funcoes.textoVazio(textCodigoContaCorrente)) {
					conta = new ContaCorrenteVO();
					conta.setReduzido(Integer.parseInt(textCodigoContaCorrente.getText()));
				}
				aux.setContaCorrente(conta);
				

				if (s.equalsIgnoreCase(Tipos.tipoPagamento("H"))||
					s.equalsIgnoreCase(Tipos.tipoPagamento("A"))) {
					new DialogDetalhesObservacao(aux,2);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("P"))) {
					new DialogDetalhesObservacao(aux,4);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("T"))) {
					new DialogDetalhesObservacao(aux,5);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Z"))) {
					if(modelFormasPagamento.getRowCount() > 0) {
						LancamentoBean lancto = (LancamentoBean)modelFormasPagamento.getValueAt(0, 4);
						if(lancto != aux) { // Se o lancamento visualizado não for o mesmo selecionado na tabela
							Funcoes.mensagem(Laboratorio.getInstancia(), "A forma de pagamento \"" + Tipos.tipoPagamento("Z") + "\" deve ser \na ÚNICA forma de pagamento da Baixa.", Funcoes.MENSAGEM_AVISO);
							comboTipoPagamento.setSelectedIndex(0);
							if(comboTipoPagamento.isFocusable()) {
								comboTipoPagamento.grabFocus();
							}
						} else {
							new DialogDetalhesObservacao(aux,3);
						}
					} else {
						new DialogDetalhesObservacao(aux,3);
					}
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("I"))) {
					new DialogDetalhesObservacao(aux,7);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("O"))) {
					new DialogDetalhesObservacao(aux,8);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("W"))) {
					new DialogDetalhesObservacao(aux,9);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Y"))) {
					new DialogDetalhesObservacao(aux,10);
				}
				ScreenUtil.requisitarFoco(textValor);
			}
		});
		// ---------- textCodigoContaCorrente ----------
		textCodigoContaCorrente.setSize((d = new Dimension(60, 20)));
		textCodigoContaCorrente.setPreferredSize(d);
		textCodigoContaCorrente.setMinimumSize(d);
		// Leaving the account code field looks the code up, which fills the description or writes
		// the "Não cadastrado" marker.
		textCodigoContaCorrente.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaContaCorrente(textCodigoContaCorrente.getText());
			}
		});
		// ---------- buttonBuscaConta ----------
		buttonBuscaContaCorrente.setFocusable(false);
		buttonBuscaContaCorrente.setText("");
		buttonBuscaContaCorrente.setSize((d = new Dimension(20, 20)));
		buttonBuscaContaCorrente.setPreferredSize(d);
		buttonBuscaContaCorrente.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaContaCorrente);
		buttonBuscaContaCorrente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaContaCorrente();
			}
		});
		// ---------- descricaoContaCorrente ----------
		textDescricaoContaCorrente.setSize((d = new Dimension(200, 20)));
		textDescricaoContaCorrente.setPreferredSize(d);
		textDescricaoContaCorrente.setMinimumSize(d);
		textDescricaoContaCorrente.setEditable(false);
		textDescricaoContaCorrente.setFocusable(false);


		// +++++++++++++++++++++ textCodigoHistorico +++++++++++++++++++++
		textCodigoHistorico.setSize((d = new Dimension(60, 20)));
		textCodigoHistorico.setPreferredSize(d);
		textCodigoHistorico.setMinimumSize(d);
		// After the history lookup, controlaCampos enables or disables the free description field
		// according to the chosen history's permission. Focus is then redirected: going to the
		// description field, or toward the combo, lands on the description when it is enabled and
		// on the combo when it is not. For example, Tab into a description that the new history
		// has just disabled ends on the type combo.
		textCodigoHistorico.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaHistorico(textCodigoHistorico.getText());
				controlaCampos();
				if((e.getOppositeComponent() == comboTipoPagamento)
						&& (textDescricaoHistoricoUsuario.isEnabled())) {
					textDescricaoHistoricoUsuario.grabFocus();
				}
				if((e.getOppositeComponent() == comboTipoPagamento)
						&& (!textDescricaoHistoricoUsuario.isEnabled())) {
					comboTipoPagamento.grabFocus();
				}
				if(e.getOppositeComponent() == textCodigoContaCorrente) {
					textCodigoContaCorrente.grabFocus();
				}
				if(e.getOppositeComponent() == textDescricaoHistoricoUsuario) {
					if(!textDescricaoHistoricoUsuario.isEnabled()) {
						comboTipoPagamento.grabFocus();
					}
				}
			}
			// Recomputes the enabled state when the user enters the history field, because a
			// different payment row may be selected by then.
			public void focusGained(FocusEvent e) {
				controlaCampos();
			}
		});
		// ---------- buttonBuscaHistorico ----------
		buttonBuscaHistorico.setFocusable(false);
		buttonBuscaHistorico.setText("");
		buttonBuscaHistorico.setSize((d = new Dimension(20, 20)));
		buttonBuscaHistorico.setPreferredSize(d);
		buttonBuscaHistorico.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaHistorico);
		buttonBuscaHistorico.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaHistorico();
			}
		});
		// ---------------------- textDescricaoHistorico ----------------------
		textDescricaoHistorico.setSize((d = new Dimension(200, 20)));
		textDescricaoHistorico.setPreferredSize(d);
		textDescricaoHistorico.setMinimumSize(d);
		textDescricaoHistorico.setEditable(false);
		textDescricaoHistorico.setFocusable(false);

		// ---------------------- textDescricaoHistoricoUsuario ----------------------
		textDescricaoHistoricoUsuario.addFocusListener(new FocusAdapter() {
			// Each real focus gain refills the description from the titles' payee through
			// preencheHistoricoUsuario.
			public void focusGained(FocusEvent e) {
				// verifica se foi por alt+tab
				if (e.isTemporary())
					return;
				// preenche o textfield
				preencheHistoricoUsuario();
			}
		});

		
		// +++++++++++++++++++++ textValor +++++++++++++++++++++
		textValor.setSize(( d = new Dimension(100, 20) ));
		textValor.setPreferredSize(d);
		textValor.setMinimumSize(d);
		// The suggested value is the titles' total minus the payments' total, each rounded by
		// getSomatorioTitulos and getSomatorioBaixas. With titles of 150.00 and payments of
		// 100.00, the field shows 50.00. With no titles it shows 0. With payments above the
		// titles, the result is negative, for example 100.00 minus 120.00 gives -20.00.
		textValor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (pagamentoAlteracao != null && pagamentoAlteracao.getValor() != null)
					return;
				BigDecimal aux = new BigDecimal("0");
				aux = new BigDecimal(String.valueOf(getSomatorioTitulos()));
				if (aux.doubleValue() == 0) {
					aux = new BigDecimal("0");	
				} else {
					aux = aux.subtract(new BigDecimal(String.valueOf(getSomatorioBaixas())));
				}
				( (TTextField)e.getSource() ).setText(Funcoes.formataDecimal(aux.doubleValue()));
			}
		});
		// ++++++++++++++++ buttonAdicionaFormaPagamento +++++++++++++++++
		buttonAdicionaFormaPagamento.setSize(( d = new Dimension(30, 20) ));
		buttonAdicionaFormaPagamento.setPreferredSize(d);
		buttonAdicionaFormaPagamento.setMinimumSize(d);
		buttonAdicionaFormaPagamento.setMargin(new Insets(2, 2, 2, 2));
		// pagamentoAlteracao is cleared even when validation rejects the entry, so a failed OK
		// also ends the editing of the selected payment.
		buttonAdicionaFormaPagamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionarFormaPagamento();
				pagamentoAlteracao = null;
				controlaCampos();
			}
		});
		// ++++++++++++++++++ modelFormasPagamento ++++++++++++++++++
		modelFormasPagamento = new ModeloGridTable(new String[]{"Conta Pgto", "Tipo Pgto", "Valor", "Observação", "Objeto"} ) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableFormasPagamento.removeColumn(tableFormasPagamento.getColumnModel().getColumn(4));
					pagamentoAlteracao = null;
				} catch (IllegalArgumentException e1) {
				}
			}
		};
		// ----------------- tableFormaPagamento (tabela) -----------------
		tableFormasPagamento = new JTable(modelFormasPagamento);
		// The detail and observation buttons are refreshed on both key press and key release, so
		// arrow-key moves update them for the new row.
		tableFormasPagamento.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerFormaPagamento();
				} else if(e.getKeyCode() == KeyEvent.VK_SPACE) {
					abrirPopupPagamento();
				}
				controlaBotoesPagamentos(true);
			}
			public void keyReleased(KeyEvent e) {
				controlaBotoesPagamentos(true);
			}
		});
		// Selecting a row makes its bean the payment being edited, so the next OK updates that row
		// instead of adding a new one.
		tableFormasPagamento.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(e.getValueIsAdjusting()) {
					return;
				}

				int row = tableFormasPagamento.getSelectedRow();
				
				if(modelFormasPagamento != null && row >= 0) {
					pagamentoAlteracao = (LancamentoBean)modelFormasPagamento.getValueAt(row, 4);
				}
				
				controlaBotoesPagamentos(true);
			}
		});
		tableFormasPagamento.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) { // duplo clique
					abrirPopupPagamento();
				}
			}
		});
		// Widths are given for all five model columns before the bean column is removed from the
		// view.
		modelFormasPagamento.setColumnSize(new int[]{
				95, 110, 90, 0, 0
		}, tableFormasPagamento);
		tableFormasPagamento.removeColumn(tableFormasPagamento.getColumnModel().getColumn(4));
		tableFormasPagamento.getTableHeader().addMouseListener(modelFormasPagamento);
		PagamentoRenderer rendererPagamento = new PagamentoRenderer();
		tableFormasPagamento.setDefaultRenderer(Object.class, rendererPagamento);
		scrollFormasPagamento = new JScrollPane(tableFormasPagamento);
		scrollFormasPagamento.setSize(d = new Dimension(450, 100));
		scrollFormasPagamento.setPreferredSize(d);
		scrollFormasPagamento.setMinimumSize(d);
		
		
		
		
		// ***************
		//	*	PANEL *
		// ***************
		// ---------------------- labelDataBaixa ----------------------
		labelDataBaixa.setSize((d = new Dimension(90, 20)));
		labelDataBaixa.setPreferredSize(d);
		labelDataBaixa.setMinimumSize(d);
		// ---------------------- buttonDataBaixa ----------------------
		buttonDataBaixa.setFocusable(false);
		buttonDataBaixa.setText("...");
		buttonDataBaixa.setSize((d = new Dimension(20, 20)));
		buttonDataBaixa.setPreferredSize(d);
		buttonDataBaixa.setMinimumSize(d);
		// TelaDatas is modal and shows itself in its constructor, so getOK is read only after the
		// dialog closes. On OK, the baixa date label and both stored dates are replaced and pushed
		// to every payment. Each title's values are then recomputed for the new date before the
		// flags are rechecked, and the rows and summary are redrawn from those new values.
		buttonDataBaixa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TelaDatas telaDatas = new TelaDatas(Laboratorio.getInstancia(), Funcoes.getData("dd/MM/yyyy", labelDataBaixa.getText()), dataVencimento, dataCompetencia);

				if (telaDatas.getOK()) {
					labelDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy", telaDatas.getDataBaixa()));
					dataVencimento = telaDatas.getDataVencimento();
					dataCompetencia = telaDatas.getDataCompetencia();

					setDataVencimento(dataVencimento);
					setDataCompetencia(dataCompetencia);

					atualizarValoresTitulos();
					for(int i = 0; i < modelTitulos.getRowCount(); i++) {
						FinanceiroUtil.validarPlanosContasCentrosCusto(((AbstractThreadBean)modelTitulos.getValueAt(i, 6)));
					}
					atualizarTitulos();
					atualizarResumo();
				}
			}
		});
		// ---------------------- lblVlrSubTotal ----------------------
		lblVlrSubTotal.setSize((d = new Dimension(90, 20)));
		lblVlrSubTotal.setPreferredSize(d);
		lblVlrSubTotal.setMinimumSize(d);
		// ---------------------- lblVlrTaxa ----------------------
		lblVlrTaxa.setSize((d = new Dimension(90, 20)));
		lblVlrTaxa.setPreferredSize(d);
		lblVlrTaxa.setMinimumSize(d);
		// ---------------------- lblVlrMulta ----------------------
		lblVlrMulta.setSize((d = new Dimension(90, 20)));
		lblVlrMulta.setPreferredSize(d);
		lblVlrMulta.setMinimumSize(d);
		// ---------------------- lblVlrJuro ----------------------
		lblVlrJuro.setSize((d = new Dimension(90, 20)));
		lblVlrJuro.setPreferredSize(d);
		lblVlrJuro.setMinimumSize(d);
		// ---------------------- lblVlrAcrescimo ----------------------
		lblVlrAcrescimo.setSize((d = new Dimension(90, 20)));
		lblVlrAcrescimo.setPreferredSize(d);
		lblVlrAcrescimo.setMinimumSize(d);
		// ---------------------- lblVlrDesconto ----------------------
		lblVlrDesconto.setSize((d = new Dimension(90, 20)));
		lblVlrDesconto.setPreferredSize(d);
		lblVlrDesconto.setMinimumSize(d);
		// ---------------------- lblVlrTotal ----------------------
		lblVlrTotal.setSize((d = new Dimension(90, 20)));
		lblVlrTotal.setPreferredSize(d);
		lblVlrTotal.setMinimumSize(d);
		// ---------------------- lblVlrValorPago ----------------------
		lblVlrValorPago.setSize((d = new Dimension(90, 20)));
		lblVlrValorPago.setPreferredSize(d);
		lblVlrValorPago.setMinimumSize(d);
		// ---------------------- lblVlrSaldoTroco ----------------------
		lblVlrSaldoTroco.setSize((d = new Dimension(90, 20)));
		lblVlrSaldoTroco.setPreferredSize(d);
		lblVlrSaldoTroco.setMinimumSize(d);
		
		// ---------------------- lblVlrIRRF ----------------------
		lblVlrIrrf.setSize((d = new Dimension(60, 20)));
		lblVlrIrrf.setPreferredSize(d);
		lblVlrIrrf.setMinimumSize(d);
		lblVlrIrrfRetido.setSize((d = new Dimension(60, 20)));
		lblVlrIrrfRetido.setPreferredSize(d);
		lblVlrIrrfRetido.setMinimumSize(d);
		
		// ---------------------- lblVlrISS ----------------------
		lblVlrIss.setSize((d = new Dimension(60, 20)));
		lblVlrIss.setPreferredSize(d);
		lblVlrIss.setMinimumSize(d);
		lblVlrIssRetido.setSize((d = new Dimension(60, 20)));
		lblVlrIssRetido.setPreferredSize(d);
		lblVlrIssRetido.setMinimumSize(d);

		// ---------------------- lblVlrPIS ----------------------
		lblVlrPis.setSize((d = new Dimension(60, 20)));
		lblVlrPis.setPreferredSize(d);
		lblVlrPis.setMinimumSize(d);
		lblVlrPisRetido.setSize((d = new Dimension(60, 20)));
		lblVlrPisRetido.setPreferredSize(d);
		lblVlrPisRetido.setMinimumSize(d);

		// ---------------------- lblVlrCSLL ----------------------
		lblVlrCsll.setSize((d = new Dimension(60, 20)));
		lblVlrCsll.setPreferredSize(d);
		lblVlrCsll.setMinimumSize(d);
		lblVlrCsllRetido.setSize((d = new Dimension(60, 20)));
		lblVlrCsllRetido.setPreferredSize(d);
		lblVlrCsllRetido.setMinimumSize(d);

		// ---------------------- lblVlrCOFINS ----------------------
		lblVlrCofins.setSize((d = new Dimension(60, 20)));
		lblVlrCofins.setPreferredSize(d);
		lblVlrCofins.setMinimumSize(d);
		lblVlrCofinsRetido.setSize((d = new Dimension(60, 20)));
		lblVlrCofinsRetido.setPreferredSize(d);
		lblVlrCofinsRetido.setMinimumSize(d);

		// ---------------------- lblVlrINSS ----------------------
		lblVlrInss.setSize((d = new Dimension(60, 20)));
		lblVlrInss.setPreferredSize(d);
		lblVlrInss.setMinimumSize(d);
		lblVlrInssRetido.setSize((d = new Dimension(60, 20)));
		lblVlrInssRetido.setPreferredSize(d);
		lblVlrInssRetido.setMinimumSize(d);

		
		// Gives every value label and the date label a border, so empty values still show as
		// boxes.
		ScreenUtil.setBorda(new Component[]{
				lblVlrSubTotal, lblVlrTaxa,
				lblVlrMulta, lblVlrJuro,
				lblVlrAcrescimo, lblVlrDesconto,
				lblVlrTotal, lblVlrValorPago,
				lblVlrSaldoTroco, lblVlrIrrf,
				lblVlrIrrfRetido,lblVlrIss,
				lblVlrIssRetido, lblVlrPis,
				lblVlrPisRetido, lblVlrCsll,
				lblVlrCsllRetido, lblVlrCofins,
				lblVlrCofinsRetido, lblVlrInss,
				lblVlrInssRetido, labelDataBaixa
			}, new TitledBorder(""));

		// ******************
		// *	PANEL CENTRAL *
		// ******************
		painelCentral.setLayout(new GridBagLayout());
		
		// Tab titles name the F5 and F6 shortcuts bound earlier in montaTela.
		tabResumo.addTab("Baixa (F5)", pnlResumoBaixa);
		tabResumo.addTab("Impostos (F6)", pnlResumoImpostos);

		JPanel pnlFormaPagamento = new JPanel();
		pnlFormaPagamento.setLayout(new GridBagLayout());
		pnlFormaPagamento.setBorder(BorderFactory.createTitledBorder("Pagamento"));

		// ---------------------- comboTipoRecPag ----------------------
		comboTipoRecPag.setPreferredSize((d = new Dimension(80, 20)));
		comboTipoRecPag.setMinimumSize((d = new Dimension(80, 20)));
		// ---------------------- buttonDetalheFormaPgto ----------------------
		buttonDetalheFormaPgto.setFocusable(false);
		buttonDetalheFormaPgto.setText("Detalhes Forma Pagamento");
		buttonDetalheFormaPgto.setPreferredSize((d = new Dimension(200, 20)));
		buttonDetalheFormaPgto.setMinimumSize((d = new Dimension(200, 20)));
		// Does nothing unless a payment row is selected. It opens the detail dialog matching the
		// payment's letter. Letters without details, such as "D", open nothing, and
		// controlaBotoesPagamentos keeps the button hidden for them.
		buttonDetalheFormaPgto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!(tableFormasPagamento.getSelectedRowCount() >= 0
						&& tableFormasPagamento.getSelectedRow() != -1
						&& modelFormasPagamento.getRowCount() > 0))
					return;
				int row = tableFormasPagamento.getSelectedRow();
				LancamentoBean aux = (LancamentoBean) modelFormasPagamento.getValueAt(row, 4);
				if (aux.getTipoPagamento().equals("Z")) {
					new DialogDetalhesObservacao(aux,3);
				} else if (aux.getTipoPagamento().equals("I")) {
					new DialogDetalhesObservacao(aux,7);
				} else if (aux.getTipoPagamento().equals("O")) {
					new DialogDetalhesObservacao(aux,8);
				} else if (aux.getTipoPagamento().equals("H")
						|| aux.getTipoPagamento().equals("A")) {
					new DialogDetalhesObservacao(aux,2);
				} else if (aux.getTipoPagamento().equals("T")) {
					new DialogDetalhesObservacao(aux,5);
				} else if (aux.getTipoPagamento().equals("P")) {
					new DialogDetalhesObservacao(aux,4);
				} else if (aux.getTipoPagamento().equals("W")) {
					new DialogDetalhesObservacao(aux,9);
				} else if (aux.getTipoPagamento().equals("Y")) {
					new DialogDetalhesObservacao(aux,10);
				} 
			}
		});
		// ---------------------- buttonObservacao ----------------------
		buttonObservacao.setFocusable(false);
		buttonObservacao.setText("Observação");
		buttonObservacao.setPreferredSize((d = new Dimension(110, 20)));
		buttonObservacao.setMinimumSize((d = new Dimension(110, 20)));
		// After the observation dialog closes, the rows are rebuilt so column 3 shows the new
		// text. This refresh also clears pagamentoAlteracao.
		buttonObservacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!(tableFormasPagamento.getSelectedRowCount() >= 0
						&& tableFormasPagamento.getSelectedRow() != -1))
					return;
				int row = tableFormasPagamento.getSelectedRow();
				if (row >= 0 && modelFormasPagamento.getRowCount() > 0) {
					createDialogDetalhesObservacao((LancamentoBean) modelFormasPagamento.getValueAt(row, 4), 6);
				}
				atualizarFormasPagamento();
			}
		});
		// ---------------------- buttonNovo ----------------------
		buttonNovo.setMnemonic('N');
		// The lifecycle buttons only delegate to the public methods novo, editar, salvar,
		// cancelar, excluir and fechar, each with its own mnemonic.
		buttonNovo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				novo();
			}
		});
		// ---------------------- buttonEditar ----------------------
		buttonEditar.setMnemonic('d');
		buttonEditar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editar();
			}
		});
		// ---------------------- buttonSalvar ----------------------
		buttonSalvar.setMnemonic('S');
		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				salvar();
			}
		});
		// ---------------------- buttonCancelar ----------------------
		buttonCancelar.setMnemonic('C');
		buttonCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelar();
			}
		});
		// ---------------------- buttonExcluir ----------------------
		buttonExcluir.setMnemonic('x');
		buttonExcluir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				excluir();
			}
		});
		// ---------------------- buttonFechar ----------------------
		buttonFechar.setMnemonic('F');
		buttonFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});

		// ----------------------------------------------------------

		GridBagConstraints c = new GridBagConstraints();

		// ++++++++++++++++++++ panelTitulos ++++++++++++++++++++
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(panelTitulos, c);

		// ++++++++++++++++++++ panelPagamentosResumo ++++++++++++++++++++
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(panelPagamentosResumo, c);

		// ++++++++++++++++++++ panel legendas ++++++++++++++++++++
		c.gridy++;
		c.weighty = 0;
		painelCentral.add(pnlLegenda, c);

		// ---------------------- panelTitulos ----------------------
		c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 0);
		labelTipoRecPag.setLabelFor(comboTipoRecPag);
		labelTipoRecPag.setDisplayedMnemonic('T');
		panelTitulos.add(labelTipoRecPag, c);

		c.gridx++;
		panelTitulos.add(comboTipoRecPag, c);

		c.gridx++;
		c.insets = new Insets(1, 20, 1, 0); // Só coloca margem maior entre os dois campos
		lblTitulo.setLabelFor(textTitulo);
		lblTitulo.setDisplayedMnemonic('i');
		panelTitulos.add(lblTitulo, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0); // Volta margem padrão
		panelTitulos.add(textTitulo, c);

		c.gridx++;
		panelTitulos.add(buttonBuscaTitulo, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelTitulos.add(new JLabel(""), c);

		// The titles table and the detail panel span the six cells of the search row above them.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 6;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelTitulos.add(scrollTitulos, c);

		c.gridy++;
		c.gridwidth = 6;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelTitulos.add(detalhesTitulo, c);

		// ---------- panelPagamentoResumo ----------
		c = new GridBagConstraints();
		// The payment panel takes the spare width, while the summary tabs keep their preferred
		// size.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelPagamentosResumo.add(pnlFormaPagamento, c);

		c.gridx++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		panelPagamentosResumo.add(tabResumo, c);
		
		// ---------- painel Formas de Pagamento ----------
		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 0);
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		lblContaCorrente.setLabelFor(textCodigoContaCorrente);
		lblContaCorrente.setDisplayedMnemonic('a');
		pnlFormaPagamento.add(lblContaCorrente, c);

		c.gridx++;
		pnlFormaPagamento.add(textCodigoContaCorrente, c);

		c.gridx++;
		pnlFormaPagamento.add(buttonBuscaContaCorrente, c);

		c.gridx++;
		c.gridwidth = 6;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(textDescricaoContaCorrente, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		lblHistorico.setLabelFor(textCodigoHistorico);
		lblHistorico.setDisplayedMnemonic('H');
		pnlFormaPagamento.add(lblHistorico, c);

		c.gridx++;
		pnlFormaPagamento.add(textCodigoHistorico, c);

		c.gridx++;
		pnlFormaPagamento.add(buttonBuscaHistorico, c);

		c.gridx++;
		c.gridwidth = 6;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(textDescricaoHistorico, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		pnlFormaPagamento.add(lblDescricaoHistorico, c);

		c.gridx++;
		c.gridwidth = 8;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(textDescricaoHistoricoUsuario, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		lblTipoPagamento.setLabelFor(comboTipoPagamento);
		lblTipoPagamento.setDisplayedMnemonic('i');
		pnlFormaPagamento.add(lblTipoPagamento, c);
		
		c.gridx++;
		c.gridwidth = 3;
		pnlFormaPagamento.add(comboTipoPagamento, c);
		
		c.gridx += 3;
		c.gridwidth = 1;
		c.insets = new Insets(1, 20, 1, 0); // Só coloca margem maior entre os dois campos
		lblValor.setLabelFor(textValor);
		lblValor.setDisplayedMnemonic('V');
		pnlFormaPagamento.add(lblValor, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0); // Volta margem padrão
		pnlFormaPagamento.add(textValor, c);
		
		c.gridx++;
		buttonAdicionaFormaPagamento.setMnemonic('O');
		pnlFormaPagamento.add(buttonAdicionaFormaPagamento, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(new JLabel(""));
		
		// The payment table and the button strip span the nine grid columns used by the input rows
		// above them.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(pnlTipoPagamento, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		pnlFormaPagamento.add(scrollFormasPagamento, c);

		// ---------------------- panel painelBotoes ----------------------
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		JPanel painelBotoes = new JPanel();
		pnlFormaPagamento.add(painelBotoes, c);

		painelBotoes.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		buttonObservacao.setMnemonic('b');
		painelBotoes.add(buttonObservacao, c);

		c.gridx++;
		painelBotoes.add(new JLabel("  "), c);

		c.gridx++;
		painelBotoes.add(buttonDetalheFormaPgto, c);

		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelBotoes.add(new JLabel(""), c);

		// --------------------- pnlResumoBaixa -----------------------

		c = new GridBagConstraints();
		// Each summary row pairs a caption in column 0 with a right-aligned value spanning columns
		// 1 and 2. The first row also holds the date button in column 2.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 0);
		pnlResumoBaixa.add(lblDataBaixa, c);

		c.gridx++;
		pnlResumoBaixa.add(labelDataBaixa, c);
		
		c.gridx++;
		pnlResumoBaixa.add(buttonDataBaixa, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoBaixa.add(lblSubTotal, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrSubTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrSubTotal, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoBaixa.add(lblTaxa, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrTaxa.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrTaxa, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblMulta, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrMulta.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrMulta, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblJuro, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrJuro.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrJuro, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblAcrescimo, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrAcrescimo.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrAcrescimo, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblDesconto, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrDesconto, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblTotal, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrTotal, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblValorPago, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrValorPago.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrValorPago, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblSaldoTroco, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrSaldoTroco.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrSaldoTroco, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// An empty panel with all spare weight pushes the summary rows to the top of the tab.
		pnlResumoBaixa.add(new JPanel(), c);

		// --------------------- pnlResumoImpostos -----------------------
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		
		// A blank header over the value column and "Retido" over the third column label the two
		// columns of tax values.
		pnlResumoImpostos.add(lblTituloImpostos, c);
		c.gridx += 2;
		pnlResumoImpostos.add(lblTituloImpostosRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblIrrf, c);
		c.gridx++;
		lblVlrIrrf.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrIrrf, c);
		c.gridx++;
		c.weightx = 3;
		lblVlrIrrfRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrIrrfRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblIss, c);
		c.gridx++;
		lblVlrIss.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrIss, c);
		c.gridx++;
		lblVlrIssRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrIssRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblPis, c);
		c.gridx++;
		lblVlrPis.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrPis, c);
		c.gridx++;
		lblVlrPisRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrPisRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblCsll, c);
		c.gridx++;
		lblVlrCsll.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrCsll, c);
		c.gridx++;
		lblVlrCsllRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrCsllRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblCofins, c);
		c.gridx++;
		lblVlrCofins.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrCofins, c);
		c.gridx++;
		lblVlrCofinsRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrCofinsRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblInss, c);
		c.gridx++;
		c.gridwidth = 2;
		lblVlrInss.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrInss, c);
		c.gridx++;
		lblVlrInssRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrInssRetido, c);

		// Painel vazio que ocupa o espaço restante, mantendo os campos no topo
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		pnlResumoImpostos.add(new JPanel(), c);
		
		
		// With status still 1, every input starts disabled. The service is created only after this
		// first call.
		controlaCampos();

		service = new BaixaService();
		btnImprimir.setEnabled(false);
		pnlLegenda = FinanceiroUtil.montaPanelLegenda(pnlLegenda);
	}


	/**
	 * Keeps the free description in step with the titles' payee. When every listed title has the
	 * same payee and the text is empty or was filled automatically, the payee name is written.
	 * When payees differ and the text was automatic, it is cleared. Text the user typed is left
	 * alone.
	 */
	private void preencheHistoricoUsuario()
	{
		// Nothing is done unless the selected payment's history, or the history typed in the code
		// field, allows a free description.
		if (!getPodeDescreverHistoricoPadrao())
		{
			return;
		}
		boolean isDiferente = false;
		for (int i = 0; i < this.modelTitulos.getRowCount(); i++)
		{
			ReceberPagarBean titulo = (ReceberPagarBean) this.modelTitulos.getValueAt(i, 6);
			String favorecido = "";
			// Payee priority is the same as in atualizarTitulos (covenant, then patient, then
			// entity), so the name written here matches the grid's Favorecido column.
			if (titulo.getConvenio() != null)
			{
				favorecido = titulo.getConvenio().getFantasia();
			}
			else if (titulo.getPaciente() != null)
			{
				favorecido = titulo.getPaciente().getNome();
			}
			else if (titulo.getEntidade() != null)
			{
				favorecido = titulo.getEntidade().getRazaoSocial();
			}
			// The first payee found becomes the reference. The loop stops at the first title whose
			// payee differs from it, ignoring case.
			if (Funcoes.textoVazio(this.favorecidoAnterior))
			{
				favorecidoAnterior = favorecido;
			}
			if (!this.favorecidoAnterior.equalsIgnoreCase(favorecido))
			{
				isDiferente = true;
				break;
			}
		}
		// Text that differs from the reference payee is treated as typed by the user, so later
		// calls no longer overwrite it.
		if (!Funcoes.textoVazio(this.textDescricaoHistoricoUsuario.getText())
		    && !this.textDescricaoHistoricoUsuario.getText().equalsIgnoreCase(this.favorecidoAnterior))
		{
			this.isHistoricoUsuarioAutomatica = false;
		}
		if (Funcoes.textoVazio(this.textDescricaoHistoricoUsuario))
		{
			this.isHistoricoUsuarioAutomatica = true;
		}
		if ((!isDiferente)
		    && (Funcoes.textoVazio(this.textDescricaoHistoricoUsuario.getText()) || this.isHistoricoUsuarioAutomatica))
		{
			this.textDescricaoHistoricoUsuario.setText(this.favorecidoAnterior);
			this.isHistoricoUsuarioAutomatica = true;
		}
		else if (isDiferente && this.isHistoricoUsuarioAutomatica)
		{
			this.textDescricaoHistoricoUsuario.setText("");
			this.isHistoricoUsuarioAutomatica = true;
		}
	}


	public void cancelar()
	{
		// Any answer other than yes keeps the data
		// and the state.
		if (Funcoes.mensagem(this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			// Clears the fields and returns to status 1, which disables the inputs and enables
			// Novo/Editar/Excluir/Fechar again.
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}


	/**
	 * The fields are cleared before the search, so cancelling the search leaves an empty screen
	 * and keeps the current status. The status is set to 3 before the fill. Because the combo's
	 * enable rule runs while the table is still empty, adicionarTitulo locks the Receber/Pagar
	 * combo again once titles arrive.
	 */
	public void editar()
	{
		limparCampos();
		AbstractThreadBean bean = pesquisar();
		if (bean != null)
		{
			setStatus(3);
			controlaCampos();
			preencherCampos(bean);
			painelCentral.grabFocus();
		}
	}


	/**
	 * After the search, the fill, the question and the delete run later on the event thread. The
	 * delete goes through the same service call as salvar with operation 2, followed by a commit.
	 * A failure rolls back and shows the error. The fields are cleared in every case, and the
	 * status is not changed.
	 */
	public void excluir()
	{
		this.beanDelete = pesquisar();
		if (this.beanDelete != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					preencherCampos(beanDelete);
					if (Funcoes.mensagem(Baixa.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
					{
						try
						{
							service.gravaAutoCopiaSemCommit(beanDelete, 2, Variaveis.filialPadrao, getCopiaFiliais());
							Conexao.arquivaSQL();
						} catch (Exception e)
						{
							try
							{
								Conexao.anulaSQL();
							} catch (SQLException e1)
							{
								e1.printStackTrace();
							}
							ErrorLogger.mostraMensagem(Baixa.this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "Baixa:excluir");
						}
					}
					limparCampos();
					beanDelete = null;
				}
			});
		}
	}


	/**
	 * In status 1 the screen hides at once. Otherwise it hides only after a yes to the question.
	 */
	public void fechar()
	{
		if ((getStatus() == 1))
		{
			setVisible(false);
		}
		else if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			setVisible(false);
		}
	}


	/**
	 * Status 2 is set before the rest, so the inputs are enabled by the time focus is requested.
	 * When the description field stays disabled, it is emptied and marked as not automatic. The
	 * baixa date and both stored dates start as today.
	 */
	public void novo()
	{
		limparCampos();
		setStatus(2);
		controlaCampos();
		if (!this.textDescricaoHistoricoUsuario.isEnabled())
		{
			this.textDescricaoHistoricoUsuario.setText("");
			isHistoricoUsuarioAutomatica = false;
		}
		painelCentral.grabFocus();
		this.labelDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		this.dataVencimento = new Date();
		this.dataCompetencia = new Date();
		if (this.comboTipoRecPag.isFocusable())
		{
			this.comboTipoRecPag.grabFocus();
		}
		btnImprimir.setEnabled(false);
	}


	/**
	 * Static entry point that opens the detail/observation dialog for a payment with the given
	 * kind number.
	 */
	protected static void createDialogDetalhesObservacao(LancamentoBean pgto, int tipo)
	{
		new DialogDetalhesObservacao(pgto, tipo);
	}


	private int getStatus()
	{
		return this.status;
	}


	/**
	 * Habilita os campos em inclus\u00e3o ou altera\u00e7\u00e3o, desde que n\u00e3o haja opera\u00e7\u00f5es em execu\u00e7\u00e3o.
	 */
	protected void controlaCampos()
	{
		boolean habilitar = ((getStatus() == 3) || (getStatus() == 2));
		this.textTitulo.setEnabled(habilitar && !this.executandoOperacoes);
		this.buttonBuscaTitulo.setEnabled(habilitar && !this.executandoOperacoes);
		this.buttonDataBaixa.setEnabled(habilitar && !this.executandoOperacoes);
		this.textDescricaoContaCorrente.setEnabled(habilitar && !this.executandoOperacoes);
		this.textDescricaoHistorico.setEnabled(habilitar && !this.executandoOperacoes);
		// The Receber/Pagar choice can change only while no title is listed, because every title
		// of one settlement must be of the same type.
		this.comboTipoRecPag.setEnabled(habilitar && (this.modelTitulos.getRowCount() == 0) && !this.executandoOperacoes);
		this.textDescricaoHistoricoUsuario.setEnabled(habilitar && !this.executandoOperacoes);
		// Narrows the first rule: the description also needs a history that permits free text.
		this.textDescricaoHistoricoUsuario.setEnabled(this.textDescricaoHistoricoUsuario.isEnabled() && getPodeDescreverHistoricoPadrao()
		    && !this.executandoOperacoes);
		controlaBotoesPagamentos(habilitar && !this.executandoOperacoes);
		controlaCamposPagamentos(habilitar && !this.executandoOperacoes);
		// The payment table is disabled while a payment is being edited (pagamentoAlteracao
		// non-null), and while background work runs.
		this.tableFormasPagamento.setEnabled((this.pagamentoAlteracao == null) ? !this.executandoOperacoes : false);
		habilitaBotoes();
	}


	/**
	 * The selected payment's history decides first. When no row is selected, or its permission
	 * flag is null, the history code typed in the field is looked up through a new
	 * HistoricoPadraoService, so each call can query the database. A lookup error, an empty code
	 * or a null flag gives false.
	 */
	private boolean getPodeDescreverHistoricoPadrao()
	{
		// se tem historico padrao e permite descrever, habilita
		if ((tableFormasPagamento.getSelectedRowCount() > 0) && (tableFormasPagamento.getSelectedRow() != -1))
		{
			int row = tableFormasPagamento.getSelectedRow();
			LancamentoBean aux = (LancamentoBean) this.modelFormasPagamento.getValueAt(row, 4);
			if ((aux != null) && (aux.getHistoricoPadrao() != null) && (aux.getHistoricoPadrao().getPermiteDescrever() != null))
			{
				return aux.getHistoricoPadrao().getPermiteDescrever().booleanValue();
			}
		}
		// Sem lan\u00e7amento selecionado, usa o historico padrao escolhido para novos lan\u00e7amentos
		if (!Funcoes.textoVazio(this.textCodigoHistorico.getText()))
		{
			HistoricoPadraoVO auxHist;
			try
			{
				auxHist = (HistoricoPadraoVO) new HistoricoPadraoService().getVO(Variaveis.filialPadrao, this.textCodigoHistorico.getText());
			} catch (Exception e)
			{
				return false;
			}
			if ((auxHist != null) && (auxHist.getPermiteDescrever() != null))
			{
				return auxHist.getPermiteDescrever().booleanValue();
			}
		}
		return false;
	}


	/**
	 * bloqueiaAlteracoes wins over the argument. adicionarFormaPagamento also calls this with
	 * false after adding a "Z" payment, so no second payment can be typed until a payment is
	 * removed.
	 */
	private void controlaCamposPagamentos(boolean habilitar)
	{
		if (!this.bloqueiaAlteracoes)
		{
			this.textCodigoContaCorrente.setEnabled(habilitar);
			this.textCodigoHistorico.setEnabled(habilitar);
			this.comboTipoPagamento.setEnabled(habilitar);
			this.textValor.setEnabled(habilitar);
			this.buttonAdicionaFormaPagamento.setEnabled(habilitar);
			this.buttonBuscaContaCorrente.setEnabled(habilitar);
			this.buttonBuscaHistorico.setEnabled(habilitar);
		}
		else
		{
			this.textCodigoContaCorrente.setEnabled(false);
			this.textCodigoHistorico.setEnabled(false);
			this.comboTipoPagamento.setEnabled(false);
			this.textValor.setEnabled(false);
			this.buttonAdicionaFormaPagamento.setEnabled(false);
			this.buttonBuscaContaCorrente.setEnabled(false);
			this.buttonBuscaHistorico.setEnabled(false);
		}
	}


	/**
	 * Observação is enabled whenever a row is selected. The detail button is hidden first and
	 * shown again, with a label naming the detail kind, only for the letters Z, I, O, H, T, A, P,
	 * W and Y.
	 */
	protected void controlaBotoesPagamentos(boolean habilitar)
	{
		if (habilitar && !this.bloqueiaAlteracoes)
		{
			if ((tableFormasPagamento.getSelectedRowCount() > 0) && (tableFormasPagamento.getSelectedRow() != -1))
			{
				int row = tableFormasPagamento.getSelectedRow();
				LancamentoBean aux = (LancamentoBean) this.modelFormasPagamento.getValueAt(row, 4);
				String tipoAux = aux.getTipoPagamento();
				this.buttonObservacao.setEnabled(true);
				this.buttonDetalheFormaPgto.setVisible(false);
				if (tipoAux.equals("Z"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Aut. D\u00e9bito");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("I"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Cart\u00e3o de D\u00e9bito");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("O"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Cart\u00e3o de Cr\u00e9dito");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("H") || tipoAux.equals("T") || tipoAux.equals("A") || tipoAux.equals("P"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Cheque");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("W"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Transfer\u00eancia Banc\u00e1ria");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
				else if (tipoAux.equals("Y"))
				{
					this.buttonDetalheFormaPgto.setText("Detalhes Pix");
					this.buttonDetalheFormaPgto.setVisible(true);
				}
			}
			else
			{
				this.buttonObservacao.setEnabled(false);
				this.buttonDetalheFormaPgto.setVisible(false);
			}
		}
		else
		{
			this.buttonObservacao.setEnabled(false);
			this.buttonDetalheFormaPgto.setVisible(false);
		}
	}


	/**
	 * Stores the date and writes it into every listed payment, replacing any date the payment had.
	 * setDataCompetencia does the same for the competence date.
	 */
	private void setDataVencimento(Date dataVencimento)
	{
		this.dataVencimento = dataVencimento;
		for (int i = 0; i < this.modelFormasPagamento.getRowCount(); i++)
		{
			((LancamentoBean) this.modelFormasPagamento.getValueAt(i, 4)).setDataVencimento(dataVencimento);
		}
	}


	private void setDataCompetencia(Date dataCompetencia)
	{
		this.dataCompetencia = dataCompetencia;
		for (int i = 0; i < this.modelFormasPagamento.getRowCount(); i++)
		{
			((LancamentoBean) this.modelFormasPagamento.getValueAt(i, 4)).setDataCompetencia(dataCompetencia);
		}
	}


	/**
	 * Builds the settlement from the screen. The monetary fields are parsed back from the summary
	 * labels' formatted text through limpaDecimal, and empty labels count as 0, so the values
	 * reflect the last atualizarResumo. The timestamp combines the baixa date label with the
	 * current clock time. The titles and payments are the beans from the hidden columns, so the
	 * settlement carries the same objects the tables show.
	 */
	protected AbstractThreadBean getBeanPreenchido()
	{
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		Date data = (Funcoes.textoVazio(this.labelDataBaixa.getText())) ? null : Funcoes.stringToDate(this.labelDataBaixa.getText());
		String hora = Funcoes.formataData("HH:mm:ss", new Date());
		hora = Funcoes.formataData("dd/MM/yyyy", data) + " " + hora;
		Date dataHora = Funcoes.stringToDate("dd/MM/yyyy HH:mm:ss", hora);

		BaixaBean bxa = new BaixaBean();
		bxa.setFilial(filial);
		bxa.setDataHora(dataHora);
		bxa.setQuantidadeTitulos(new Integer(this.modelTitulos.getRowCount()));
		bxa.setValorTotal(Funcoes.textoVazio(this.lblVlrTotal.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrTotal
		    .getText())));
		bxa.setValorJuros(Funcoes.textoVazio(this.lblVlrJuro.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrJuro
		    .getText())));
		bxa.setValorAcrescimo(Funcoes.textoVazio(this.lblVlrAcrescimo.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrAcrescimo
		    .getText())));
		bxa.setValorDescontos(Funcoes.textoVazio(this.lblVlrDesconto.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrDesconto
		    .getText())));
		bxa.setValorTaxas(Funcoes.textoVazio(this.lblVlrTaxa.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrTaxa
		    .getText())));
		bxa.setValorMultas(Funcoes.textoVazio(this.lblVlrMulta.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrMulta
		    .getText())));
		bxa.setUsuario(usuario);
		bxa.setUsuarioCancelado(null);
		// The same situation letter adicionarTitulo gives to each listed title.
		bxa.setSituacao("Q");
		bxa.setDataCancelado(null);
		bxa.setIrrfValor(Funcoes.textoVazio(this.lblVlrIrrf.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrIrrf.getText())));
		bxa.setIssValor(Funcoes.textoVazio(this.lblVlrIss.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrIss.getText())));
		bxa.setPisValor(Funcoes.textoVazio(this.lblVlrPis.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrPis.getText())));
		bxa.setCsllValor(Funcoes.textoVazio(this.lblVlrCsll.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrCsll.getText())));
		bxa.setCofinsValor(Funcoes.textoVazio(this.lblVlrCofins.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrCofins.getText())));
		bxa.setInssValor(Funcoes.textoVazio(this.lblVlrInss.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrInss.getText())));

		bxa.setIrrfRetidoValor(Funcoes.textoVazio(this.lblVlrIrrfRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrIrrfRetido
		    .getText())));
		bxa.setIssRetidoValor(Funcoes.textoVazio(this.lblVlrIssRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrIssRetido
		    .getText())));
		bxa.setPisRetidoValor(Funcoes.textoVazio(this.lblVlrPisRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrPisRetido
		    .getText())));
		bxa.setCofinsRetidoValor(Funcoes.textoVazio(this.lblVlrCofinsRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrCofinsRetido
		    .getText())));
		bxa.setCsllRetidoValor(Funcoes.textoVazio(this.lblVlrCsllRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrCsllRetido
		    .getText())));
		bxa.setInssRetidoValor(Funcoes.textoVazio(this.lblVlrInssRetido.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.lblVlrInssRetido
		    .getText())));

		// "C" for Receber and "D" otherwise, the same letters adicionarFormaPagamento gives to
		// each payment.
		if (this.comboTipoRecPag.getSelectedItem().equals("Receber"))
		{
			bxa.setTipo("C");
		}
		else
		{
			bxa.setTipo("D");
		}

		// Re-applies the stored dates, when set, so every payment line carries them before the
		// lines are collected.
		if (this.dataVencimento != null)
			setDataVencimento(this.dataVencimento);
		if (this.dataCompetencia != null)
			setDataCompetencia(this.dataCompetencia);

		// Preenchendo a lista com os títulos a serem baixados.
		ArrayList<ReceberPagarBean> listaRecPag = new ArrayList<ReceberPagarBean>();
		for (int i = 0; i < this.modelTitulos.getRowCount(); i++)
		{
			listaRecPag.add((ReceberPagarBean) this.modelTitulos.getValueAt(i, 6));
		}
		// The HashSet drops entries its equals considers the same and does not keep the table
		// order.
		bxa.setTitulos(new HashSet<ReceberPagarBean>(listaRecPag));

		// Preenchendo a lista de lançamentos na tabela (histórico e transações)
		ArrayList<LancamentoBean> listaLancto = new ArrayList<LancamentoBean>();
		for (int i = 0; i < this.modelFormasPagamento.getRowCount(); i++)
		{
			listaLancto.add((LancamentoBean) this.modelFormasPagamento.getValueAt(i, 4));
		}
		bxa.setFormasPagamento(new HashSet<LancamentoBean>(listaLancto));

		return bxa;
	}


	/**
	 * Passed as the branch-copy argument to every save and delete call. A subclass can override it
	 * to supply a value.
	 */
	protected String getCopiaFiliais()
	{
		return null;
	}

	
	/**
	 * Resets the inputs, tables, summary labels and both plan panels, but leaves the status, the
	 * stored dates and executandoOperacoes unchanged.
	 */
	protected void limparCampos() {
		textTitulo.setText("");
		limparTitulos();
		detalhesTitulo.limpaDados();
		comboTipoPagamento.setSelectedIndex(0);
		textValor.setText("");
		limparFormasPagamento();
		labelDataBaixa.setText("");
		lblVlrSubTotal.setText("");
		lblVlrTaxa.setText("");
		lblVlrMulta.setText("");
		lblVlrJuro.setText("");
		lblVlrAcrescimo.setText("");
		lblVlrDesconto.setText("");
		lblVlrTotal.setText("");
		lblVlrValorPago.setText("");
		lblVlrSaldoTroco.setText("");
		lblVlrIrrf.setText("");
		lblVlrIss.setText("");
		lblVlrPis.setText("");
		lblVlrCsll.setText("");
		lblVlrCofins.setText("");
		lblVlrInss.setText("");
		lblVlrIrrfRetido.setText("");
		lblVlrIssRetido.setText("");
		lblVlrPisRetido.setText("");
		lblVlrCsllRetido.setText("");
		lblVlrCofinsRetido.setText("");
		lblVlrInssRetido.setText("");
		textCodigoContaCorrente.setText("");
		textDescricaoContaCorrente.setText("");
		textCodigoHistorico.setText("");
		textDescricaoHistorico.setText("");
		textDescricaoHistoricoUsuario.setText("");
		pnlPlanoCustoPagamento.limparCampos();
		pnlPlanoCustoTitulo.limparCampos();
		isHistoricoUsuarioAutomatica = false;
		favorecidoAnterior = null;
		pagamentoAlteracao = null;
	}

	
	/**
	 * This local service shadows the field. pesquisaVO opens the search dialog, and the chosen
	 * entry is reloaded as a full bean by branch and code. A cancelled search, a missing bean or
	 * an error all give null, the last two with a message.
	 */
	protected AbstractThreadBean pesquisar() {
		BaixaService service = new BaixaService();
		BaixaVO baixa = new BaixaVO();
		baixa = (BaixaVO) service.pesquisaVO(Laboratorio.getInstancia(), baixa, "Pesquisando baixas", false);
		
		if (baixa != null) {
			try {
				BaixaBean bean = (BaixaBean) service.get(baixa.getFilial().getCodigo().toString(), baixa.getCodigo().toString());
				if (bean != null)
					return bean;
				else {
					Funcoes.mensagem(this, "Não foi possível localizar a baixa.", Funcoes.MENSAGEM_AVISO);
					return null;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar baixa.\n" + e.getMessage(), e.getStackTrace());
				return null;
			}				
		}
		
		return null;
	}

	
	
	/**
	 * The stored dates are cleared first, so getBeanPreenchido keeps the dates saved in each
	 * payment unless the user picks new ones in TelaDatas. Titles go through adicionarTitulo,
	 * which skips duplicates and sets their situation. Payments are rebuilt from each link's
	 * lancamento VO with voToBean before being added.
	 */
	protected void preencherCampos(AbstractThreadBean bean) {
		beanEstorno = (BaixaBean) bean;
		dataVencimento = null;
		dataCompetencia = null;
		ArrayList<ReceberPagarBean> arrayTitulos = null;
		ArrayList<BaixaLancamentoBean> arrayPagamentos = null;
		LancamentoService servicePagamentos = new LancamentoService();
		
		labelDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy", ((BaixaBean) bean).getDataHora()));
		
		arrayTitulos = new ArrayList<ReceberPagarBean>(((BaixaBean) bean).getTitulos());
		
		for (int i = 0; i < arrayTitulos.size(); i++) {
			ReceberPagarBean beanAux = null;
			
			try {
				beanAux = arrayTitulos.get(i);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar as informações da baixa.\n" + e.getMessage(), e.getStackTrace());
			}
			
			adicionarTitulo(beanAux);
		}
		
		arrayPagamentos = new ArrayList<BaixaLancamentoBean>(((BaixaBean) bean).getFormasPagamento());
		
		for (int i = 0; i < arrayPagamentos.size(); i++) {
			LancamentoBean beanAux = null;
			
			try {
				beanAux = (LancamentoBean) servicePagamentos.voToBean(arrayPagamentos.get(i).getLancamento(), LancamentoBean.class);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar as informações da baixa.\n" + e.getMessage(), e.getStackTrace());
			}
			
			adicionarFormasPagamento(beanAux);
		}
		
		atualizarResumo();
	}

	
	/**
	 * Null-safe entry for callers that already hold a settlement.
	 */
	protected void carregaBaixa(BaixaBean bean){
		if(bean != null)
			preencherCampos(bean);
	}

	
	/**
	 * Checks run in a fixed order and the first failure returns false after its message: at least
	 * one title, at least one payment, equal totals, the per-payment dates and cheques, the plan
	 * and cost-centre rules, and finally BaixaService.validar. The bean passed to that last check
	 * is built here, before the copy steps change the payments.
	 */
	public boolean validaCampos() {
		BaixaBean bxa = (BaixaBean) getBeanPreenchido();
		
		if (modelTitulos.getRowCount() == 0) {
			Funcoes.mensagem(this, "Não foi informado nenhum título na baixa.", Funcoes.MENSAGEM_AVISO);
			
			if (textTitulo.isFocusable())
				textTitulo.grabFocus();
			
			return false;
		}

		if (modelFormasPagamento.getRowCount() == 0) {
			Funcoes.mensagem(this, "Não foi informado nenhum pagamento na baixa.", Funcoes.MENSAGEM_AVISO);
			
			if (textCodigoContaCorrente.isFocusable())
				textCodigoContaCorrente.grabFocus();
			
			return false;
		}
		
		// Both totals are rounded to the same parameter scale before comparison. For example,
		// titles of 100.00 + 50.00 against payments of 150.00 pass, while payments of 149.99 fail
		// and the message shows the required 150.00.
		if (getSomatorioBaixas().doubleValue() != getSomatorioTitulos().doubleValue()) {
			Funcoes.mensagem(this, "Os pagamentos somados devem totalizar R$ " + Funcoes.formataDecimal(getSomatorioTitulos().doubleValue()) + ".", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		
		for (int i = 0; i < modelFormasPagamento.getRowCount(); i++) {
			LancamentoBean lancto = (LancamentoBean) modelFormasPagamento.getValueAt(i, 4);
			ContaCorrenteBean conta = null;
			
			try {
				// When the account lookup throws, the error is shown and the account stays null,
				// so the date checks are skipped for that payment.
				conta = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, String.valueOf(lancto.getContaCorrente().getReduzido()));
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da Conta Corrente/Caixa. " + e.getMessage(), e.getStackTrace());
			}
			
			// Only accounts with an opening-balance date constrain the dates. For example, if that
			// date is the 10th of a month and the payment falls due on the 9th, the save stops.
			if (conta != null && conta.getDataSaldoInicial() != null) {
				if (lancto.getDataVencimento() == null) {
					Funcoes.mensagem(this, 
							 			"A data de Vencimento do Lançamento esta incorreta.\n"
							 		  + "Lancamento: " + Tipos.tipoPagamento(lancto.getTipoPagamento()) + ", Conta: " + conta.getConta() + ".\n"
							 		  + "A data de Saldo Inicial da Conta é: " + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
							 		  	Funcoes.MENSAGEM_AVISO
							 		  );
					return false;
				}
				
				if (lancto.getDataVencimento().compareTo(conta.getDataSaldoInicial()) < 0) {
					Funcoes.mensagem(this, 
										"A data de Vencimento deve ser maior ou igual a data de Saldo Inicial da Conta Corrente/Caixa.\n"
									  + "Lancamento: " + Tipos.tipoPagamento(lancto.getTipoPagamento()) + ", Conta: " + conta.getConta() + ".\n"
									  + "A data de Saldo Inicial da Conta é: " + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
									    Funcoes.MENSAGEM_AVISO
									 );
					return false;
				}
				
				if (lancto.getDataCompetencia().compareTo(conta.getDataSaldoInicial()) < 0) {
					Funcoes.mensagem(this, 
										"A data de Competência deve ser maior ou igual a data de Saldo Inicial da Conta Corrente/Caixa.\n"
									  + "Lancamento: " + Tipos.tipoPagamento(lancto.getTipoPagamento()) + ", Conta: " + conta.getConta() + ".\n"
									  + "A data de Saldo Inicial da Conta é: " + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
									    Funcoes.MENSAGEM_AVISO
									 );
					return false;
				}
			}

			// A failure to check the cheque stops the save. A cheque found already used asks the
			// user instead.
			boolean validaCheque = false;
			try {
				validaCheque  = new LancamentoService().validaCheque(lancto);
			} catch (SQLException e1) {
				Funcoes.mensagem(this, "Não foi possível verificar se o cheque já foi usado em outros pagamentos.", Funcoes.MENSAGEM_AVISO);
				return false;
			}
			
			// The payment list stays valid when the user keeps a reused cheque. Only NO_OPTION stops
			// the save.
			if (!validaCheque) {
				int resposta = Funcoes.mensagem(this, "O cheque: \"" + lancto.getNumeroCheque() + "\" já foi usado em outro pagamento.\n" +
															"Deseja usar o mesmo cheque?", Funcoes.MENSAGEM_PERGUNTA);
				if (resposta == JOptionPane.NO_OPTION ) {
					return false;
				}
			}
		}
		
		// With this access code on, only the first entry of the returned map is read. A false key
		// is a hard error and aborts. A true key with an empty message opens the payment plan
		// editor and aborts. A true key with a message asks the user, and a yes copies the
		// titles' plans onto the payments and continues.
		if (Acesso.getAcesso(PROIBIR_BAIXA_SEM_APROPRIAR_PLANO_CONTAS)) {
			HashMap<Boolean, String> planosDeContasInvalidos = this.service.validarPlanosDeContasNosPagamentos(modelTitulos, modelFormasPagamento);
			if (!planosDeContasInvalidos.isEmpty()) {
				Map.Entry<Boolean, String> invalidos = planosDeContasInvalidos.entrySet().stream().findFirst().get();
				if (!invalidos.getKey()) {
					Funcoes.mensagem(this, invalidos.getValue(), Funcoes.MENSAGEM_AVISO);
					return false;
				}
				
				if (Funcoes.textoVazio(invalidos.getValue())) {
					Funcoes.mensagem(this, "O valor total da baixa do título deve ser apropriado nos planos de conta", Funcoes.MENSAGEM_AVISO);
					alterarPlanoPagamento();
					return false;
				} else {
					int opcao = Funcoes.mensagem(Laboratorio.getInstancia(), invalidos.getValue(), Funcoes.MENSAGEM_PERGUNTA);
					if (opcao != JOptionPane.YES_OPTION) {
						return false;
					} else {
						this.service.copiarPlanosDeContasParaOsPagamentos(modelTitulos, modelFormasPagamento, pnlPlanoCustoPagamento);
					}
				}
			}
		} else {
			// Without the access code, copying is offered only when the titles carry plans and
			// there is exactly one payment. The cost-centre block below offers it whenever the
			// titles carry centres, whatever the number of payments.
			boolean possuiPlanoContas = this.service.titulosPossuemPlanoDeContas(modelTitulos);
			if (possuiPlanoContas && modelFormasPagamento.getRowCount() == 1) {
				int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja copiar as informações do(s) Plano(s) de Contas do título para o pagamento?", Funcoes.MENSAGEM_PERGUNTA, true);
				if (resp == JOptionPane.YES_OPTION) {
					this.service.copiarPlanosDeContasParaOsPagamentos(modelTitulos, modelFormasPagamento, pnlPlanoCustoPagamento);
				}
			}
		}
		
		// Same three-way rule as the plan-of-accounts block above, applied to cost centres. The
		// copy on a yes changes the payment rows before the final service validation runs.
		if (Acesso.getAcesso(PROIBIR_BAIXA_SEM_APROPRIAR_CENTRO_CUSTO)) {
			HashMap<Boolean, String> centrosDeCustosInvalidos = this.service.validarCentrosDeCustosNosPagamentos(modelTitulos, modelFormasPagamento);
			if (!centrosDeCustosInvalidos.isEmpty()) {
				Map.Entry<Boolean, String> invalidos = centrosDeCustosInvalidos.entrySet().stream().findFirst().get();
				if (!invalidos.getKey()) {
					Funcoes.mensagem(this, invalidos.getValue(), Funcoes.MENSAGEM_AVISO);
					return false;
				}
				
				if (Funcoes.textoVazio(invalidos.getValue())) {
					Funcoes.mensagem(this, "O valor total da baixa do titulo deve ser apropriado nos centros de custo", Funcoes.MENSAGEM_AVISO);
					alterarPlanoPagamento();
					return false;
				} else {
					int opcao = Funcoes.mensagem(Laboratorio.getInstancia(), invalidos.getValue(), Funcoes.MENSAGEM_PERGUNTA);
					if (opcao != JOptionPane.YES_OPTION) {
						return false;
					} else {
						this.service.copiarCentrosDeCustoParaOsPagamentos(modelTitulos, modelFormasPagamento, pnlPlanoCustoPagamento);
					}
				}
			}
		} else {
			boolean possuiCentroCusto = this.service.titulosPossuemCentroDeCustos(modelTitulos);
			if (possuiCentroCusto) {
				int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja copiar as informações do(s) Centro(s) de Custo do título para o pagamento?", Funcoes.MENSAGEM_PERGUNTA, true);
				if (resp == JOptionPane.YES_OPTION) {
					this.service.copiarCentrosDeCustoParaOsPagamentos(modelTitulos, modelFormasPagamento, pnlPlanoCustoPagamento);
				}
			}
		}
		
		// A non-empty text from the service is shown as the reason and stops the save.
		String retorno = this.service.validar(bxa);
		if (!Funcoes.textoVazio(retorno)) {
			Funcoes.mensagem(this, retorno, Funcoes.MENSAGEM_AVISO);
			return false;
		}
		
		return true;
	}

	
	/**
	 * Assigns the form, insert, change-title and delete codes. The Editar button is not tied to
	 * any of them.
	 */
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0600400601"));
		setModuloAlteraTitulo(Long.parseLong("0600400602"));
		setModuloApaga(Long.parseLong("0600400603"));
	}

	
	/**
	 * Controls only the visibility of Fechar.
	 */
	public void setModuloAcesso(long modulo) {
		moduloAcesso = modulo;
		buttonFechar.setVisible(moduloAcesso == 0 || Acesso.getAcesso(moduloAcesso));
	}

	
	/**
	 * One code controls the visibility of Novo, Salvar and Cancelar together.
	 */
	public void setModuloInsere(long modulo) {
		moduloInsere = modulo;
		buttonNovo.setVisible(moduloInsere == 0 || Acesso.getAcesso(moduloInsere));
		buttonSalvar.setVisible(moduloInsere == 0 || Acesso.getAcesso(moduloInsere));
		buttonCancelar.setVisible(moduloInsere == 0 || Acesso.getAcesso(moduloInsere));
	}

	
	public void setModuloApaga(long modulo) {
		moduloApaga = modulo;
		buttonExcluir.setVisible(moduloApaga == 0 || Acesso.getAcesso(moduloApaga));
	}

	
	public void setModuloAlteraTitulo(long modulo) {
		moduloAlteraTitulo = modulo;
		itemAlterarTitulo.setEnabled(moduloAlteraTitulo == 0 || Acesso.getAcesso(moduloAlteraTitulo));
	}

	
	/**
	 * Status 1 enables Novo, Editar, Excluir and Fechar, while 2 and 3 enable Salvar and Cancelar.
	 * Focusability mirrors enablement, so Tab skips disabled buttons, and background work disables
	 * them all.
	 */
	public void habilitaBotoes(){
		this.buttonCancelar.setEnabled((status == 2 || status == 3) && !executandoOperacoes);
		this.buttonCancelar.setFocusable((status == 2 || status == 3) && !executandoOperacoes);
		this.buttonEditar.setEnabled(status == 1 && !executandoOperacoes);
		this.buttonEditar.setFocusable(status == 1 && !executandoOperacoes);
		this.buttonExcluir.setEnabled(status == 1 && !executandoOperacoes);
		this.buttonExcluir.setFocusable(status == 1 && !executandoOperacoes);
		this.buttonFechar.setEnabled(status == 1 && !executandoOperacoes);
		this.buttonFechar.setFocusable(status == 1 && !executandoOperacoes);
		this.buttonNovo.setEnabled(status == 1 && !executandoOperacoes);
		this.buttonNovo.setFocusable(status == 1 && !executandoOperacoes);
		this.buttonSalvar.setEnabled((status == 2 || status == 3) && !executandoOperacoes);
		this.buttonSalvar.setFocusable((status == 2 || status == 3) && !executandoOperacoes);
	}

	
	/**
	 * Recupera o código de acesso para o formulário Baixa
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0600400600");
	}

	
	/**
	* Executa uma busca no banco em receber/pagar, com os parâmetros
	* informados na tela de Filtro.
	* Os valores selecionados são incluídos na grid de títulos.
	**/
	private void buscaTitulo() {
		try {
			List<HashMap<String, Object>> titulos = null;
			String tipoRecPag = "";
			
			// The combo's text is turned into the "R" or "P" letter that the filter dialog puts
			// into its query.
			if (comboTipoRecPag.getSelectedItem().equals(Tipos.tipoReceberPagar("R")))
				tipoRecPag = "R";
			else
				tipoRecPag = "P";
			
			DialogoFiltroBaixa diag = new DialogoFiltroBaixa(Laboratorio.getInstancia(), tipoRecPag);
			
			diag.setVisible(true);
			if (diag.getOk()){
				titulos = diag.getTitulosAbertosSelecionados();
				
				if (titulos != null) {
					Iterator it = titulos.iterator();
					
					if (!titulos.isEmpty()){
						
						SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);
						janelaEspera.mostrar("Adicionando títulos");
						int i = 0;
						int qtde = titulos.size();
						
						while(it.hasNext()) {
							HashMap<String, Object> reg = (HashMap<String, Object>) it.next();
							// The percentage uses integer division before the cast. For example,
							// the first of three titles gives 100 / 3 = 33, shown as 33%.
							janelaEspera.setText("Adicionando títulos - " + (int) Funcoes.arredondar((float) (++i * 100 / qtde), 2) + "%");
							// Each selected row carries only the grid text. The full title is
							// reloaded from the DAO by the "Código" key, which comes from the
							// dialog's column header.
							ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, String.valueOf(reg.get("Código")));
							
							if (titulo != null) {
								if (validaTitulo(titulo))
									adicionarTitulo(titulo);
							}
						}
						
						janelaEspera.apagar();
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:220");
		}
	}

	
	private void buscaTitulo(String codigo) {
		
		if (Funcoes.textoVazio(codigo))
			return;
		
		try {

			// tipo picks the wording of the not-found message and, once titles are listed, the
			// type a new title must have. The lookup uses the code and the default branch alone.
			String tipo = (comboTipoRecPag.getSelectedItem().equals("Receber"))
					? "R"
					: "P";
			
			ReceberPagarBean titulo= (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, codigo);
			
			if (null == titulo) {
				Funcoes.mensagem(
					this,
					"Não é possível localizar o "
							+ ((tipo.equalsIgnoreCase("R"))
									? "receber."
									: "pagar."), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			if (null == titulo)
				return;
			
			// The type must match only once titles are listed. The first title may be of either
			// type, and adicionarTitulo then switches the combo. For example, with Receber chosen
			// and an empty table, a payable code is added and the combo turns to Pagar.
			if (modelTitulos.getRowCount() > 0 && !tipo.equalsIgnoreCase(titulo.getTipo())) {
				Funcoes.mensagem(this, "O título informado não é do tipo " + comboTipoRecPag.getSelectedItem() + ".", JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			if (validaTitulo(titulo))
				adicionarTitulo(titulo);
			return;
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:239");
		}
	}

	
	
	/**
	 * Ignored while changes are blocked or no row is selected. After the removal the summary is
	 * recalculated and the active sort is reapplied without flipping its direction.
	 */
	private void removerTitulo() {
		if (!bloqueiaAlteracoes) {
			if (tableTitulos.getSelectedRowCount() <= 0)
				return;
			if (Funcoes.mensagem(this, "Confirma exclusão do título selecionado?", Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.NO_OPTION)
				return;
			int row = tableTitulos.getSelectedRow();
			modelTitulos.removeLine(row);
			atualizarTitulos();
			atualizarResumo();
			if (modelTitulos.getColunaOrdenacao() != -1)
				modelTitulos.ordenarColunaSemTrocarSentido(modelTitulos.getColunaOrdenacao());
		}
	}

	
	
	/**
	 * A title already listed, by equals, is ignored silently. The row is added with empty cells
	 * that atualizarTitulos then fills from the bean. If the situation change or the plan check
	 * throws, the error is shown but the title is still listed. Listing a title also sets the
	 * Receber/Pagar combo to its type and locks the combo.
	 */
	private void adicionarTitulo(ReceberPagarBean titulo) {
		
		// Verificar se o titulo ja nao esta add.
		for (int i = 0; i < modelTitulos.getRowCount(); i++) {
			if (modelTitulos.getValueAt(i, 6).equals(titulo))
				return;
		}
		try {
			titulo.setSituacao("Q");
			FinanceiroUtil.validarPlanosContasCentrosCusto(titulo);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:1075");
		}
		modelTitulos.addLine(new Object[] { null, null, null, null, null, null, titulo });
		atualizarTitulos();
		atualizarResumo();
		preencheHistoricoUsuario();
		if (titulo.getTipo().equals("P")) {
			comboTipoRecPag.setSelectedItem("Pagar");
		} else {
			comboTipoRecPag.setSelectedItem("Receber");
		}
		comboTipoRecPag.setEnabled(false);
		textTitulo.setText("");
		if (modelTitulos.getColunaOrdenacao() != -1)
			modelTitulos.ordenarColunaSemTrocarSentido(modelTitulos.getColunaOrdenacao());
		if (textTitulo.isFocusable())
			textTitulo.grabFocus();
	}

	
	
	/**
	 * Only the situation is checked. A null situation passes, "A" passes, and any other letter
	 * shows its Tipos text, selects the code field and returns false.
	 */
	private boolean validaTitulo(ReceberPagarBean titulo) {
		boolean erro = false;
		String mensagem = "";
		
		if (null != titulo.getSituacao()
				&& !titulo.getSituacao().equalsIgnoreCase("A")) {
			mensagem += "Somente títulos com situação 'Aberto' podem ser baixados.\n";
			mensagem += "A situação do título é: '"+ Tipos.tipoSituacaoReceberPagar(titulo.getSituacao()) + "'.";
			erro = true;
		}

		if (erro) {
			Funcoes.mensagem(this, mensagem, JOptionPane.WARNING_MESSAGE);
			textTitulo.selectAll();
			if (textTitulo.isFocusable())
				textTitulo.grabFocus();
			return false;
		}
		return true;
	}

	
	
	/**
	 * Checked in this order: a type is chosen, the value is present and above zero, an account is
	 * filled in and was found, and a history is filled in and was found. The first failure shows a
	 * message and focuses the field concerned.
	 */
	private boolean validaFormaPagamento() {
		
		if (comboTipoPagamento.getSelectedIndex() < 0) {
			Funcoes.mensagem(this, "Tipo pagamento não selecionado.", JOptionPane.WARNING_MESSAGE);
			if (comboTipoPagamento.isFocusable())
				comboTipoPagamento.grabFocus();
			return false;
		}
		
		if (Funcoes.textoVazio(textValor)) {
			Funcoes.mensagem(this, "Valor do pagamento não informado.", JOptionPane.WARNING_MESSAGE);
			if (textValor.isFocusable())
				textValor.grabFocus();
			return false;
		} else {
			try {
				if (Float.parseFloat(textValor.getText()) <= 0) {
					Funcoes.mensagem(this, "O Valor do pagamento deve ser maior que zero.", JOptionPane.WARNING_MESSAGE);
					if (textValor.isFocusable())
						textValor.grabFocus();
					return false;
				}
			} catch (NumberFormatException nfe) {
				Funcoes.mensagem(this, "O valor inserido não é numérico.", JOptionPane.WARNING_MESSAGE);
				if (textValor.isFocusable())
					textValor.grabFocus();
				return false;
			}
			
		}
		if (Funcoes.textoVazio(textCodigoContaCorrente.getText())) {
			Funcoes.mensagem(this, "Conta corrente não selecionada para o lançamento.", JOptionPane.WARNING_MESSAGE);
			if (textCodigoContaCorrente.isFocusable())
				textCodigoContaCorrente.grabFocus();
			return false;
		}
		if (textDescricaoContaCorrente.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Conta corrente selecionada não localizada.", JOptionPane.WARNING_MESSAGE);
			if (textCodigoContaCorrente.isFocusable())
				textCodigoContaCorrente.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(textCodigoHistorico.getText())) {
			Funcoes.mensagem(this, "Histórico não selecionado para o lançamento.", JOptionPane.WARNING_MESSAGE);
			if (textCodigoHistorico.isFocusable())
				textCodigoHistorico.grabFocus();
			return false;
		}		
		if (textDescricaoHistorico.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Histórico selecionado não localizado.", JOptionPane.WARNING_MESSAGE);
			if (textCodigoHistorico.isFocusable())
				textCodigoHistorico.grabFocus();
			return false;
		}	
		return true;
	}

	
	
	/* Adiciona forma de pagamento na tabela */
	private void adicionarFormaPagamento() {
		
		// When a payment is being edited, the bean already in the table is changed in place, and
		// adicionarFormasPagamento then finds it by equals and keeps its row.
		if (!validaFormaPagamento())
			return;
		try {

			LancamentoBean forma = null;
			if (pagamentoAlteracao != null) {
				forma = pagamentoAlteracao;
			} else {
				forma = new LancamentoBean();
			}
			
			FilialVO filial = new FilialVO();
			filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
			forma.setFilial(filial);
			EstacaoVO estacao = new EstacaoVO();
			estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
			forma.setEstacao(estacao);
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			
			forma.setUsuario(usuario);
			forma.setDataHora(new Date());
			
			forma.setSituacao("A");
			
			// This type is set again further down from the Tipos comparison, so the later
			// assignment decides.
			if (Arrays.asList(comboTipoRecPag.getSelectedObjects()).contains("Receber")) {
				forma.setTipo("C");
			} else {
				forma.setTipo("D");
			}
			
			forma.setValor(
					(Funcoes.textoVazio(textValor.getText()))
							? new Double(0)
							: Double.valueOf(Funcoes.limpaDecimal(textValor.getText())));
			
			forma.setValorTotal(
					(Funcoes.textoVazio(textValor.getText()))
							? new Double(0)
							: Double.valueOf(Funcoes.limpaDecimal(textValor.getText())));
			
			// The account and history are attached only when their code was found, that is, when
			// the description is not the "Não cadastrado" marker.
			if (!Funcoes.textoVazio(textCodigoContaCorrente.getText())
					&& !textDescricaoContaCorrente.getText().equalsIgnoreCase("Não cadastrado")) {
				ContaCorrenteVO conta = new ContaCorrenteVO();
				conta.setReduzido(Integer.parseInt(textCodigoContaCorrente.getText()));
				conta.setConta(textDescricaoContaCorrente.getText());
				forma.setContaCorrente(conta);
			}
			
			if (!Funcoes.textoVazio(textCodigoHistorico.getText())
					&& !textDescricaoHistorico.getText().equalsIgnoreCase("Não cadastrado")) {
				HistoricoPadraoVO historico = new HistoricoPadraoVO();
				historico.setCodigo(Integer.parseInt(textCodigoHistorico.getText()));
				historico.setDescricao(textDescricaoHistorico.getText());
				forma.setHistoricoPadrao(historico);
			}
			
			if (getPodeDescreverHistoricoPadrao()) {
				forma.setDescricaoHistorico(textDescricaoHistoricoUsuario.getText());
			} else {
				forma.setDescricaoHistorico("");
			}
			
			// Maps the combo label back to its letter. A "Z" payment also disables the payment
			// inputs, so it remains the only payment until it is removed.
			String tipo = (String) comboTipoPagamento.getSelectedItem();
			
			if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("D"))) {
				forma.setTipoPagamento("D");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("H"))) {
				forma.setTipoPagamento("H");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("I"))) {
				forma.setTipoPagamento("I");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("O"))) {
				forma.setTipoPagamento("O");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("P"))) {
				forma.setTipoPagamento("P");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("A"))) {
				forma.setTipoPagamento("A");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("T"))) {
				forma.setTipoPagamento("T");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("B"))) {
				forma.setTipoPagamento("B");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("E"))) {
				forma.setTipoPagamento("E");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("U"))) {
				forma.setTipoPagamento("U");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("N"))) {
				forma.setTipoPagamento("N");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("Z"))) {
				forma.setTipoPagamento("Z");
				controlaCamposPagamentos(false);
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("W"))) {
				forma.setTipoPagamento("W");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoPagamento("Y"))) {
				forma.setTipoPagamento("Y");
			}
			
			forma.setTipoDocumento("C");
			// A due date already on the bean, from an earlier save or edit, is kept, but the
			// competence date is always replaced by the stored one.
			if (forma.getDataVencimento() == null) {
				forma.setDataVencimento(dataVencimento);
			}
			forma.setDataCompetencia(dataCompetencia);
			forma.setValorMulta(0.);
			forma.setValorJuro(0.);
			forma.setValorAcrescimo(0.);
			forma.setValorDesconto(0.);
			forma.setPercentualMulta(0.);
			forma.setPercentualJuro(0.);
			forma.setPercentualAcrescimo(0.);
			forma.setPercentualDesconto(0.);
			
			forma.setTipoOrigem("B");
			
			if (comboTipoRecPag.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))) {
				forma.setTipo("C");
			} else {
				forma.setTipo("D");
			}
			
			// The flags are checked after the payment is in the table, and the rows are then
			// rebuilt so the renderer colours it. The free description is not cleared with the
			// other inputs.
			adicionarFormasPagamento(forma);
			
			FinanceiroUtil.validarPlanosContasCentrosCusto(forma);
			
			atualizarFormasPagamento();
			atualizarResumo();

			// Limpando campos do Pagamento

			textCodigoContaCorrente.setText("");
			textDescricaoContaCorrente.setText("");
			textCodigoHistorico.setText("");
			textDescricaoHistorico.setText("");
			comboTipoPagamento.setSelectedIndex(0);
			textValor.setText("");
			pagamentoAlteracao = null;
			if (textCodigoContaCorrente.isFocusable())
				textCodigoContaCorrente.grabFocus();

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, "Não foi possível inserir o pagamento.\n"
					+ ex.getMessage(), ex.getStackTrace());
		}
	}

	

	/**
	 * The payment inputs are re-enabled after the removal, which also undoes the lock set when a
	 * "Z" payment was added.
	 */
	private void removerFormaPagamento() {
		if (!bloqueiaAlteracoes) {
			if (tableFormasPagamento.getSelectedRowCount() <= 0)
				return;
			if (Funcoes.mensagem(this, "Confirma exclusão da forma de pagamento selecionada?", Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.NO_OPTION)
				return;
			int row = tableFormasPagamento.getSelectedRow();
			modelFormasPagamento.removeLine(row);
			pagamentoAlteracao = null;
			atualizarFormasPagamento();
			atualizarResumo();
			this.controlaCamposPagamentos(true);
			if (textCodigoContaCorrente.isEnabled() && textCodigoContaCorrente.isFocusable()) {
				ScreenUtil.requisitarFoco(textCodigoContaCorrente);
			}
		}
	}

	
	
	/**
	 * Rebuilds every visible cell from the beans. A null total shows as an empty cell, and the
	 * payee follows the covenant, patient, entity priority.
	 */
	private void atualizarTitulos() {
		String favorecido;
		for (int i = 0; i < modelTitulos.getRowCount(); i++) {
			ReceberPagarBean titulo = ((ReceberPagarBean) modelTitulos.getValueAt(i, 6));
			favorecido = "";
			if (titulo.getConvenio() != null) {
				favorecido = titulo.getConvenio().getFantasia();
			} else if (titulo.getPaciente() != null) {
				favorecido = titulo.getPaciente().getNome();
			} else if (titulo.getEntidade() != null) {
				favorecido = titulo.getEntidade().getRazaoSocial();
			}
			modelTitulos.setValueAt(titulo.getCodigo(), i, 0);
			modelTitulos.setValueAt(favorecido, i, 1);
			modelTitulos.setValueAt(titulo.getNumeroDocumento(), i, 2);
			modelTitulos.setValueAt(Funcoes.formataData("dd/MM/yyyy", titulo.getDataVencimento()), i, 3);
			modelTitulos.setValueAt(Funcoes.formataDecimal(titulo.getValor()), i, 4);
			modelTitulos.setValueAt((titulo.getValorTotal() == null)
					? ""
					: Funcoes.formataDecimal(titulo.getValorTotal()), i, 5);
		}
	}

	
	
	/**
	 * Clears the model until it reports no rows, then empties the detail panel.
	 */
	private void limparTitulos() {
		while (modelTitulos.getRowCount() > 0) {
			modelTitulos.clear();
		}
		
		detalhesTitulo.limpaDados();
	}

	
	
	/**
	 * A payment equal to a listed one only replaces the bean in column 4, so callers rebuild the
	 * cells afterwards with atualizarFormasPagamento. A new row expects the payment to carry an
	 * account.
	 */
	private void adicionarFormasPagamento(LancamentoBean lancto) {
		// Se a forma de pagamento ja esta na tabela, apenas a substitui.
		for (int i = 0; i < modelFormasPagamento.getRowCount(); i++) {
			if (modelFormasPagamento.getValueAt(i, 4).equals(lancto)) {
				modelFormasPagamento.setValueAt(lancto, i, 4);
				return;
			}
		}
		modelFormasPagamento.addLine(new Object[] {
				lancto.getContaCorrente().getConta(),
				Tipos.tipoPagamento(lancto.getTipoPagamento()),
				Funcoes.formataDecimal(lancto.getValor()),
				(lancto.getObservacao() == null)
						? ""
						: lancto.getObservacao(),
				lancto });
		controlaBotoesPagamentos(true);
	}

	
	
	/**
	 * Rebuilds every visible cell from the beans, ends any payment editing and refreshes the
	 * detail buttons.
	 */
	private void atualizarFormasPagamento() {
		for (int i = 0; i < modelFormasPagamento.getRowCount(); i++) {
			LancamentoBean lancto = (LancamentoBean) modelFormasPagamento.getValueAt(i, 4);
			modelFormasPagamento.setValueAt(lancto.getContaCorrente().getConta(), i, 0);
			modelFormasPagamento.setValueAt(Tipos.tipoPagamento(lancto.getTipoPagamento()), i, 1);
			modelFormasPagamento.setValueAt(Funcoes.formataDecimal(lancto.getValor()), i, 2);
			modelFormasPagamento.setValueAt((lancto.getObservacao() == null)
					? ""
					: lancto.getObservacao(), i, 3);
			modelFormasPagamento.setValueAt(lancto, i, 4);
		}
		pagamentoAlteracao = null;
		controlaBotoesPagamentos(true);
	}

	
	
	private void limparFormasPagamento() {
		if (modelFormasPagamento != null)
			modelFormasPagamento.clear();
	}

	
	
	/**
	 * Returns true as soon as one payment has the letter "Z", ignoring case, and false for a null
	 * bean.
	 */
	private boolean validaImpressaoAutorizacao(BaixaBean bean) {
		boolean ret = false;
		if (bean != null) {
			for (Iterator it = bean.getFormasPagamento().iterator(); it.hasNext();) {
				LancamentoBean l = (LancamentoBean) it.next();
				if (l.getTipoPagamento().equalsIgnoreCase("Z")) {
					return true;
				}
			}
		}
		return ret;
	}


	
	/**
	 * controlaCampos runs even when the status does not change. In status 1, focus goes to Novo
	 * when it is enabled.
	 */
	public void setStatus(int newStatus) {
		if (status != newStatus) {
			status = newStatus;
		}
		controlaCampos();
		if (status == 1) {
			if (buttonNovo.isEnabled()) {
				buttonNovo.grabFocus();
			}
		}
	}


	
	/**
	 * The bean is built again after validaCampos because the copy steps there may have changed the
	 * payments. The code shown in the message is read from the bean after the save call. The
	 * optional debit authorization print and the conciliation dialog come after the commit. Any
	 * exception rolls back and shows the error.
	 */
	public void salvar() {
		SplashMensagem janelaEspera = null;
		if (validaCampos()) {
			AbstractThreadBean bean = getBeanPreenchido();
			if (bean != null) {
				try {
					janelaEspera = SplashMensagem.getInstancia(this);
					janelaEspera.mostrar("Salvando baixa...");
					service.gravaAutoCopiaSemCommit(bean,
						(getStatus() == 2
								? 0
								: 1), Variaveis.filialPadrao, getCopiaFiliais());
					Conexao.arquivaSQL();
					janelaEspera.apagar();
					
					Funcoes.mensagem(this,
						"Baixa gerada com o código: "
								+ ((BaixaBean) bean).getCodigo() + ".", Funcoes.MENSAGEM_INFORMACAO);
					
					if (validaImpressaoAutorizacao((BaixaBean) bean)) {
						int resp = Funcoes.mensagem(this,
							"Deseja imprimir a autorização de débito?", Funcoes.MENSAGEM_PERGUNTA, true);
						if (resp == JOptionPane.YES_OPTION) {
							imprimir((BaixaBean) bean);
						}
					}
					
					int resp = Funcoes.mensagem(this,
						"Deseja conciliar a baixa?", Funcoes.MENSAGEM_PERGUNTA);
					if (resp == JOptionPane.YES_OPTION) {
						JDialog diag = new JDialog(Laboratorio.getInstancia(), true);
						Conciliacao conciliacao = new Conciliacao();
						conciliacao.novo();
						conciliacao.setJanela(diag);
						// The conciliation screen starts in its new mode and receives every
						// payment of the saved settlement.
						for (Iterator it = ((BaixaBean) bean).getFormasPagamento().iterator(); it.hasNext();) {
							conciliacao.adicionarLancamento((LancamentoBean) it.next());
						}
						diag.setContentPane(conciliacao);
						diag.setSize(new Dimension(600, 500));
						diag.setResizable(false);
						diag.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
						ScreenUtil.centralizar(diag);
						diag.setVisible(true);
					}
					limparCampos();
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:86");
				} finally {
					if (janelaEspera != null)
						janelaEspera.apagar();
				}
			}
		}
	}


    /**
     * The settlement is built from the current rows and labels, and atualizarValores recalculates
     * it. Each label then shows the value the service left in the matching field.
     */
    private void atualizarResumo(){
        BaixaBean bxa=(BaixaBean) getBeanPreenchido();

        if (service==null){
            service=new BaixaService();
        }

        //Recalcula os totais da baixa antes de exibi-los
        service.atualizarValores(bxa);

        lblVlrSubTotal.setText(Funcoes.formataDecimal(bxa.getSubTotal().doubleValue()));
        lblVlrTaxa.setText(Funcoes.formataDecimal(bxa.getValorTaxas().doubleValue()));
        lblVlrMulta.setText(Funcoes.formataDecimal(bxa.getValorMultas().doubleValue()));
        lblVlrJuro.setText(Funcoes.formataDecimal(bxa.getValorJuros().doubleValue()));
        lblVlrAcrescimo.setText(Funcoes.formataDecimal(bxa.getValorAcrescimo().doubleValue()));
        lblVlrDesconto.setText(Funcoes.formataDecimal(bxa.getValorDescontos().doubleValue()));
        lblVlrTotal.setText(Funcoes.formataDecimal(bxa.getValorTotal().doubleValue()));
        lblVlrValorPago.setText(Funcoes.formataDecimal(bxa.getValorPago().doubleValue()));
        lblVlrSaldoTroco.setText(Funcoes.formataDecimal(bxa.getSaldoTroco().doubleValue()));
        lblVlrIrrf.setText(Funcoes.formataDecimal(bxa.getIrrfValor().doubleValue()));
        lblVlrIss.setText(Funcoes.formataDecimal(bxa.getIssValor().doubleValue()));
        lblVlrPis.setText(Funcoes.formataDecimal(bxa.getPisValor().doubleValue()));
        lblVlrCsll.setText(Funcoes.formataDecimal(bxa.getCsllValor().doubleValue()));
        lblVlrCofins.setText(Funcoes.formataDecimal(bxa.getCofinsValor().doubleValue()));
        lblVlrInss.setText(Funcoes.formataDecimal(bxa.getInssValor().doubleValue()));
        lblVlrIrrfRetido.setText(Funcoes.formataDecimal(bxa.getIrrfRetidoValor().doubleValue()));
        lblVlrIssRetido.setText(Funcoes.formataDecimal(bxa.getIssRetidoValor().doubleValue()));
        lblVlrPisRetido.setText(Funcoes.formataDecimal(bxa.getPisRetidoValor().doubleValue()));
        lblVlrCsllRetido.setText(Funcoes.formataDecimal(bxa.getCsllRetidoValor().doubleValue()));
        lblVlrCofinsRetido.setText(Funcoes.formataDecimal(bxa.getCofinsRetidoValor().doubleValue()));
        lblVlrInssRetido.setText(Funcoes.formataDecimal(bxa.getInssRetidoValor().doubleValue()));
    }


    /**
     * The dialog edits a clone, so cancelling leaves the listed title untouched. It receives the
     * baixa date when the label holds a valid date. A non-null result replaces the row's bean, and
     * the flags, cells, details and summary are refreshed.
     */
    private void alterarTitulo(){
        if (tableTitulos.getSelectedRowCount()<=0) return;

        int row=tableTitulos.getSelectedRow();
        Date data=null;

        if(Funcoes.verificaData("dd/MM/yyyy", labelDataBaixa.getText())){
            data=Funcoes.stringToDate("dd/MM/yyyy", labelDataBaixa.getText());
        }

        AlterarTituloBaixa tela = new AlterarTituloBaixa(Laboratorio.getInstancia());

        ReceberPagarBean titulo=(ReceberPagarBean) modelTitulos.getValueAt(row, 6);
        tela.setTitulo((ReceberPagarBean) titulo.clonar());
        tela.setService(tituloService);
        tela.setDataConciliacao(data);
        tela.setVisible(true);

        titulo=tela.getTitulo();

        if (titulo!=null){
            modelTitulos.setValueAt(titulo, row, 6);
            FinanceiroUtil.validarPlanosContasCentrosCusto(titulo);
            atualizarTitulos();
            mostrarDadosTitulos(titulo);
            atualizarResumo();
            
        }
    }


    /**
     * The title goes back to situation "A" while it is split. On OK, the user picks one of the new
     * parcels, which takes the row's place with the same situation letter adicionarTitulo uses.
     * When the split is cancelled, the original bean gets that letter back.
     */
    private void parcelarTitulo() {
        int row=tableTitulos.getSelectedRow();
        ReceberPagarBean bean=(ReceberPagarBean) modelTitulos.getValueAt(row, 6);
        bean.setSituacao("A");

        final JDialog diag = new JDialog(Laboratorio.getInstancia(),true);

        final ParcelamentoReceberPagar parcelamento = new ParcelamentoReceberPagar(bean,diag);

        diag.addWindowListener(new java.awt.event.WindowListener() {

            public void windowActivated(WindowEvent e) {
            }

            public void windowClosed(WindowEvent e) {
            }

            public void windowClosing(WindowEvent e) {
            }

            public void windowDeactivated(WindowEvent e) {
            }

            public void windowDeiconified(WindowEvent e) {
            }

            public void windowIconified(WindowEvent e) {
            }

            // Focus moves to the parcel date once the dialog window has opened.
            public void windowOpened(WindowEvent e) {
                parcelamento.focalizarData();
            }
        });

        diag.setContentPane(parcelamento);
        diag.setSize(new Dimension(700,500));
        diag.setResizable(false);
        diag.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        diag.setTitle("Parcelar título");

        evtevex.util.ScreenUtil.centralizar(diag);
        diag.setVisible(true);

        if (parcelamento.isOk()){
            java.util.ArrayList<ReceberPagarBean> parcelas=parcelamento.getParcelas();

            //Abre a tela para a escolha de uma das parcelas
            EscolhaParcela escolherParcela= new EscolhaParcela(parcelas);
            escolherParcela.setVisible(true);
            
            ReceberPagarBean parcela=escolherParcela.getParcelaSelecionada();

            if (parcela!=null){
            parcela.setSituacao("Q");
            modelTitulos.setValueAt(parcela, row, 6);
            atualizarTitulos();
            atualizarResumo();
            }

        }else{
            bean.setSituacao("Q");
        }
    }

    

    /**
     * F2 opens the search of whichever code field has focus: titles, account or history.
     */
    @Override
    public void pressioneiF2(){
        if (textTitulo.hasFocus())
                buscaTitulo();
        else if (textCodigoContaCorrente.hasFocus())
                buscaContaCorrente();
        else if (textCodigoHistorico.hasFocus())
                buscaHistorico();
    }



    /**
     * Recomputes each listed title through FinanceiroUtil.atualizaValores for the baixa date, or
     * for null when the label does not hold a valid date.
     */
    private void atualizarValoresTitulos(){
        Date data=null;
        if(Funcoes.verificaData("dd/MM/yyyy", labelDataBaixa.getText())){
            data=Funcoes.stringToDate("dd/MM/yyyy", labelDataBaixa.getText());
        }

        //Atualiza os valores do título
         for (int i=0;i<modelTitulos.getRowCount();i++){
             ReceberPagarBean titulo=(ReceberPagarBean) modelTitulos.getValueAt(i, 6);

             //Atualiza os cálculos do título
             titulo=(ReceberPagarBean) FinanceiroUtil.atualizaValores(titulo, data);

         }
    }


    /**
     * Shows the selected title's fee, fine, interest, surcharge and discount, each with its
     * percentage where there is one, in the detail panel.
     */
    private void mostrarDadosTitulos(ReceberPagarBean titulo){
        detalhesTitulo.setDados(
                titulo.getTaxa(),
                titulo.getValorMulta(),
                titulo.getPercentualMulta(),
                titulo.getValorJuro(),
                titulo.getPercentualJuro(),
                titulo.getValorAcrescimo(),
                titulo.getPercentualAcrescimo(),
                titulo.getValorDesconto(),
                titulo.getPercentualDesconto());
        detalhesTitulo.atualizarDados();
    }


    /**
     * Loads the selected payment into the input fields and makes it the one being edited. The next
     * OK then updates it in place, and controlaCampos disables the payment table until the edit
     * ends.
     */
    private void alterarFormaPagamento(){
        if (tableFormasPagamento.getSelectedRowCount()<=0) return;

        int row=tableFormasPagamento.getSelectedRow();
        
        pagamentoAlteracao=(LancamentoBean) modelFormasPagamento.getValueAt(row, 4);

        textCodigoContaCorrente.setText(pagamentoAlteracao.getContaCorrente()==null?"":Integer.toString(pagamentoAlteracao.getContaCorrente().getReduzido().intValue()));
        textDescricaoContaCorrente.setText(pagamentoAlteracao.getContaCorrente()==null?"":pagamentoAlteracao.getContaCorrente().getConta());
        textCodigoHistorico.setText(pagamentoAlteracao.getHistoricoPadrao()==null?"":Integer.toString(pagamentoAlteracao.getHistoricoPadrao().getCodigo().intValue()));
        textDescricaoHistorico.setText(pagamentoAlteracao.getHistoricoPadrao()==null?"":pagamentoAlteracao.getHistoricoPadrao().getDescricao());
        textValor.setText(Funcoes.formataDecimal(textValor.getMaskDecimal(), pagamentoAlteracao.getHistoricoPadrao()==null?0.0:pagamentoAlteracao.getValor().doubleValue()));
        textDescricaoHistoricoUsuario.setText(pagamentoAlteracao.getHistoricoPadrao()==null?"":pagamentoAlteracao.getDescricaoHistorico());

        // Maps the stored letter back to its combo label. An unknown or null letter leaves the
        // combo as it was.
        String tipo=pagamentoAlteracao.getTipoPagamento();
        if (tipo!=null){
            if (tipo.equalsIgnoreCase("D")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("D"));
            else if (tipo.equalsIgnoreCase("H")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("H"));
            else if (tipo.equalsIgnoreCase("I")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("I"));
            else if (tipo.equalsIgnoreCase("O")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("O"));
            else if (tipo.equalsIgnoreCase("P")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("P"));
            else if (tipo.equalsIgnoreCase("A")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("A"));
            else if (tipo.equalsIgnoreCase("T")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("T"));
            else if (tipo.equalsIgnoreCase("B")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("B"));
            else if (tipo.equalsIgnoreCase("E")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("E"));
            else if (tipo.equalsIgnoreCase("Z")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("Z"));
            else if (tipo.equalsIgnoreCase("U")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("U"));
            else if (tipo.equalsIgnoreCase("N")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("N"));
            else if (tipo.equalsIgnoreCase("W")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("W"));
            else if (tipo.equalsIgnoreCase("Y")) comboTipoPagamento.setSelectedItem(Tipos.tipoPagamento("Y"));
        }
        
        controlaCampos();
    }


    /**
     * The report gets two statements from Conexao, the branch and the settlement code, and its
     * dialog is shown once built.
     */
    private void imprimir(BaixaBean bean) {
        if (bean!=null){
            java.sql.Statement st1=Conexao.getStatement();
            java.sql.Statement st2=Conexao.getStatement();

            java.awt.Dimension d=new java.awt.Dimension(600,400);
            JDialog relatorio=new RelatorioAutorizacaoDebito().gerarRelatorio(Laboratorio.getInstancia(),d,st1,st2,Variaveis.filialPadrao, Integer.toString(bean.getCodigo().intValue()));

            relatorio.setVisible(true);
        }
    }


    /**
     * The menu is centred horizontally and placed at the middle of the selected row. For example,
     * with a 600-pixel table, a menu 100 wide, row 2 and 16-pixel rows, the menu opens at x 250, y
     * 40.
     */
    private void abrirPopupTitulo(){
        if (tableTitulos.getSelectedRowCount()>0){
            int x=(tableTitulos.getWidth()/2)-(menuTitulo.getWidth()/2);
            int y=(tableTitulos.getSelectedRow()*tableTitulos.getRowHeight())+tableTitulos.getRowHeight()/2;

            if (!bloqueiaAlteracoes){
                menuTitulo.show(tableTitulos, x, y);
            }
        }
        
    }


    /**
     * The vertical position uses a fixed 18-pixel step per row. For example, row 3 opens 54 pixels
     * below the table's own Y position.
     */
    private void abrirPopupPagamento(){
        if (tableFormasPagamento.getSelectedRowCount()>0){
            int x=tableFormasPagamento.getX()+(tableFormasPagamento.getWidth()/2);
            int y=tableFormasPagamento.getY()+(tableFormasPagamento.getSelectedRow()*18);

            if (!bloqueiaAlteracoes){
                menuPagamento.show(tableFormasPagamento, x, y);
            }
        }

    }


    /**
     * The panel receives the baixa date when the label is valid. Its debit/credit type is set from
     * the combo and then again from the title's own type, so the title decides. Editing works on a
     * clone. On OK, only the plan and centre lists are copied back to the listed bean. The flags
     * are rechecked either way, and the repaint updates the row colour.
     */
    private void alterarPlanoTitulo(){
        //Atualiza a data de baixa
        if(Funcoes.verificaData(labelDataBaixa.getText())){
            pnlPlanoCustoTitulo.setDataBaixa(Funcoes.getData("dd/MM/yyyy", labelDataBaixa.getText()));
        }

        //Define crédito para receber e débito para pagar
        if (comboTipoRecPag.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))){
            pnlPlanoCustoTitulo.setTipoDebitoCredito("C");
        }else{
            pnlPlanoCustoTitulo.setTipoDebitoCredito("D");
        }

        pnlPlanoCustoTitulo.controlaCampos(true);
        pnlPlanoCustoTitulo.setSomenteLeitura(false);

        int row=tableTitulos.getSelectedRow();
        ReceberPagarBean bean=(ReceberPagarBean) modelTitulos.getValueAt(row, 6);
        ReceberPagarBean b=(ReceberPagarBean) bean.clonar();
        pnlPlanoCustoTitulo.limparCampos();

        pnlPlanoCustoTitulo.setBean(b);

        pnlPlanoCustoTitulo.setPlanoContas(b.getPlanosContas() );
        pnlPlanoCustoTitulo.atualizar(b);

        if (b.getTipo().equalsIgnoreCase("R")) pnlPlanoCustoTitulo.setTipoDebitoCredito("C");
        else pnlPlanoCustoTitulo.setTipoDebitoCredito("D");

        TelaPlanoCusto tela=new TelaPlanoCusto(Laboratorio.getInstancia(),b,pnlPlanoCustoTitulo);
        tela.setVisible(true);

        if (tela.getOK()){
            bean.setPlanosContas(new java.util.HashSet<>(pnlPlanoCustoTitulo.getPlanoContas()));
            bean.setCentrosCusto(new java.util.HashSet<>(pnlPlanoCustoTitulo.getCentrosCusto()));
        }

        FinanceiroUtil.validarPlanosContasCentrosCusto(bean);

        tableTitulos.revalidate();
        tableTitulos.repaint();
    }


    /**
     * Sets the title panel to read-only and the debit/credit type from the combo. The dialog edits
     * clones of all payments, so a cancel leaves the table untouched. The selected payment, or row
     * 0 when none is selected, is matched by identity to its clone so the dialog opens on it. On
     * OK, the returned payments replace the table and their flags are rechecked. validaCampos also
     * opens this when an apportionment is missing.
     */
    private void alterarPlanoPagamento(){
        //Define crédito para receber e débito para pagar
        if (comboTipoRecPag.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))){
            pnlPlanoCustoTitulo.setTipoDebitoCredito("C");
        }else{
            pnlPlanoCustoTitulo.setTipoDebitoCredito("D");
        }

        pnlPlanoCustoTitulo.controlaCampos(false);
        pnlPlanoCustoTitulo.setSomenteLeitura(true);

        int pagamentoSelecionado=tableFormasPagamento.getSelectedRow();
        
        LancamentoBean bean=(LancamentoBean) modelFormasPagamento.getValueAt(pagamentoSelecionado < 0 ? 0 : pagamentoSelecionado, 4);

        LancamentoBean lanctoSelecionado=null;

        java.util.ArrayList<ReceberPagarBean> titulos=new java.util.ArrayList<ReceberPagarBean>();

        for (int i=0;i<modelTitulos.getRowCount();i++){
           titulos.add((ReceberPagarBean) modelTitulos.getValueAt(i, 6));
        }

        java.util.ArrayList<LancamentoBean> lancamentos=new java.util.ArrayList<LancamentoBean>();
        
        for (int i=0;i<modelFormasPagamento.getRowCount();i++){
            LancamentoBean lancto=(LancamentoBean) modelFormasPagamento.getValueAt(i,4);

            LancamentoBean clone=(LancamentoBean) lancto.clonar();

            lancamentos.add(clone);
            
            if (lancto==bean){
                lanctoSelecionado=clone;
            }
        }
        

        AlterarPlanoCustoPagamentos tela=new AlterarPlanoCustoPagamentos(Laboratorio.getInstancia(),titulos,lancamentos,lanctoSelecionado);
        tela.setVisible(true);

        if (tela.getOK()){
            limparFormasPagamento();
            java.util.ArrayList<LancamentoBean> listaLancamentos=tela.getLancamentos();

            for (int i=0;i<listaLancamentos.size();i++){
                LancamentoBean lancto=listaLancamentos.get(i);
                FinanceiroUtil.validarPlanosContasCentrosCusto(lancto);
                adicionarFormasPagamento(lancto);
            }
            atualizarFormasPagamento();
        }

        tableFormasPagamento.revalidate();
        tableFormasPagamento.repaint();

    }


    /**
     * The asking panel is identified by reference, and it receives a clone of the selected payment
     * or title. It gets null when there is no selection or the source is neither panel.
     */
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
        if (source==pnlPlanoCustoPagamento){
            if (tableFormasPagamento.getSelectedRowCount()>0){
                int row=tableFormasPagamento.getSelectedRow();
                LancamentoBean bean=(LancamentoBean) modelFormasPagamento.getValueAt(row, 4);
                return (LancamentoBean) bean.clonar();
            }
        }else if (source==pnlPlanoCustoTitulo){
            if (tableTitulos.getSelectedRowCount()>0){
                ReceberPagarBean bean=(ReceberPagarBean) modelTitulos.getValueAt(tableTitulos.getSelectedRow(), 6);
                return (ReceberPagarBean) bean.clonar();
            }
        }
        return null;
    }

	
	/**
	 * An empty code clears both fields. A found account rewrites the code in its stored form and
	 * fills the description. An unknown code keeps the typed code and writes the "Não cadastrado"
	 * marker that validation rejects.
	 */
	private void buscaContaCorrente(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoContaCorrente.setText("");
			textDescricaoContaCorrente.setText("");
			return;
		}
		try {
			ContaCorrenteVO conta = (ContaCorrenteVO) this.contaCorrenteService.getVO(Variaveis.filialPadrao, codigo);
			if (conta != null) {
				textCodigoContaCorrente.setText(conta.getReduzido() .toString());
				textDescricaoContaCorrente.setText(conta.getConta());
			} else
				textDescricaoContaCorrente.setText("Não cadastrado");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:686");
		}
	}

	
	/**
	 * Both fields are cleared before the search dialog opens. Cancelling it leaves an empty code
	 * with the marker, so validaFormaPagamento stops at the empty-code check.
	 */
	private void buscaContaCorrente() {
		try {
			textCodigoContaCorrente.setText("");
			textDescricaoContaCorrente.setText("");
			ContaCorrenteVO conta = (ContaCorrenteVO) this.contaCorrenteService.pesquisaVO(getTopLevelAncestor(), new ContaCorrenteVO(),
					"Pesquisando contas correntes", true);
			if (conta != null) {
				textCodigoContaCorrente.setText(conta.getReduzido() .toString());
				textDescricaoContaCorrente.setText(conta.getConta());
			} else
				textDescricaoContaCorrente.setText("Não cadastrado");
			if (textCodigoContaCorrente.isFocusable()) textCodigoContaCorrente.grabFocus();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:701");
		}
	}

	
	/**
	 * Same rules as the account lookup: an empty code clears both fields, and an unknown code gets
	 * the "Não cadastrado" marker.
	 */
	private void buscaHistorico(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoHistorico.setText("");
			textDescricaoHistorico.setText("");
			return;
		}
		try {
			HistoricoPadraoVO historico = (HistoricoPadraoVO) this.historicoService.getVO(Variaveis.filialPadrao,  codigo);
			if (historico != null) {
				textCodigoHistorico.setText(historico.getCodigo().toString());
				textDescricaoHistorico.setText(historico.getDescricao());
			} else
				textDescricaoHistorico.setText("Não cadastrado");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:1783");
		}
	}

	
	/**
	 * Same rules as the account search: the fields are cleared first, and a cancelled search
	 * leaves an empty code with the marker.
	 */
	private void buscaHistorico() {
		try {
			textCodigoHistorico.setText("");
			textDescricaoHistorico.setText("");
			HistoricoPadraoVO historico = (HistoricoPadraoVO) this.historicoService.pesquisaVO(getTopLevelAncestor(), new HistoricoPadraoVO(),
					"Pesquisando históricos", true);
			if (historico != null) {
				textCodigoHistorico.setText(historico.getCodigo().toString());
				textDescricaoHistorico.setText(historico.getDescricao());
			} else
				textDescricaoHistorico.setText("Não cadastrado");
			if (textCodigoHistorico.isFocusable()) textCodigoHistorico.grabFocus();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Baixa:1802");
		}
	}

	
	/**
	 * Starts from the table's normal or selection colours and then tints the background by the
	 * title's flags. The checks run in this priority: both wrong, plan wrong, centre wrong, both
	 * not configured, plan not configured, centre not configured. A selected row with a tint is
	 * darkened by 30 so the selection stays visible.
	 */
	class TituloRenderer extends DefaultTableCellRenderer {
	    public TituloRenderer() { super(); }

	    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
	        Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
	        setValue(value);
	        if (selected) {
	            setForeground(table.getSelectionForeground());
	            setBackground(table.getSelectionBackground());
	        } else {
	            setForeground(table.getForeground());
	            setBackground(table.getBackground());
	        }
	        if (row < modelTitulos.getRowCount() && modelTitulos.getValueAt(row, 6) != null) {
	        	ReceberPagarBean b = (ReceberPagarBean)modelTitulos.getValueAt(row, 6);
	        	if (b.isPlanoContaErrado() && b.isCentroCustoErrado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_ERRADO);
	        	else if (b.isPlanoContaErrado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_ERRADO);
	        	else if (b.isCentroCustoErrado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_ERRADO);
	        	else if (b.isPlanoContaNaoConfigurado() && b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
	        	else if (b.isPlanoContaNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
	        	else if (b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
	        	if (selected)
	        		if (c.getBackground() != table.getSelectionBackground())
	        			c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
	        }
	        // The focus border comes from the look and feel. The title cells are never editable,
	        // so the focus-colour branch does not run for this table.
	        if (focused) {
	            Border border = null;
	            if (selected)
	                border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
	            else
	                border = UIManager.getBorder("Table.focusCellHighlightBorder");
	            ((JComponent) c).setBorder(border);
	            if (!selected && table.isCellEditable(row, column)) {
	                Color col;
	                col = UIManager.getColor("Table.focusCellForeground");
	                if (col != null)
	                    c.setForeground(col);
	                col = UIManager.getColor("Table.focusCellBackground");
	                if (col != null)
	                    c.setBackground(col);
	            }
	        } else
	            ((JComponent) c).setBorder(noFocusBorder);
	        return c;
	    }
	}

	
	/**
	 * Same structure as TituloRenderer, but a flag that is both wrong and not configured gets the
	 * not-configured colour. For example, a payment whose plan is wrong and not configured is
	 * tinted with COR_PLANOCONTA_NAO_CONFIGURADO.
	 */
	class PagamentoRenderer extends DefaultTableCellRenderer {
	    public PagamentoRenderer() { super(); }

	    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
	        Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
	        setValue(value);
	        if (selected) {
	            setForeground(table.getSelectionForeground());
	            setBackground(table.getSelectionBackground());
	        } else {
	            setForeground(table.getForeground());
	            setBackground(table.getBackground());
	        }
	        if (row < modelFormasPagamento.getRowCount() && modelFormasPagamento.getValueAt(row, 4) != null) {
	        	LancamentoBean b = (LancamentoBean)modelFormasPagamento.getValueAt(row, 4);
	        	if (b.isPlanoContaErrado() && b.isCentroCustoErrado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_ERRADO);
	        	else if (b.isPlanoContaErrado() && b.isPlanoContaNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
	        	else if (b.isPlanoContaErrado() && !b.isPlanoContaNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_ERRADO);
	        	else if (b.isCentroCustoErrado() && b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
	        	else if (b.isCentroCustoErrado() && !b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_ERRADO);
	        	else if (b.isPlanoContaNaoConfigurado() && b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_CENTROCUSTO_NAO_CONFIGURADO);
	        	else if (b.isPlanoContaNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_PLANOCONTA_NAO_CONFIGURADO);
	        	else if (b.isCentroCustoNaoConfigurado())
	        		c.setBackground(FinanceiroUtil.COR_CENTROCUSTO_NAO_CONFIGURADO);
	        	if (selected)
	        		if (c.getBackground() != table.getSelectionBackground())
	        			c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
	        }
	        if (focused) {
	            Border border = null;
	            if (selected)
	                border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
	            else
	                border = UIManager.getBorder("Table.focusCellHighlightBorder");
	            ((JComponent) c).setBorder(border);
	            if (!selected && table.isCellEditable(row, column)) {
	                Color col;
	                col = UIManager.getColor("Table.focusCellForeground");
	                if (col != null)
	                    c.setForeground(col);
	                col = UIManager.getColor("Table.focusCellBackground");
	                if (col != null)
	                    c.setBackground(col);
	            }
	        } else
	            ((JComponent) c).setBorder(noFocusBorder);
	        return c;
	    }
	}

	
	/**
	 * Each total goes through String.valueOf into BigDecimal, so the sum keeps the decimal digits
	 * as written. For example, 0.1 + 0.2 gives exactly 0.3. The result is rounded with the scale
	 * and rounding mode from ParametrosGerais.
	 */
	private Double getSomatorioTitulos() {
		BigDecimal aux = new BigDecimal("0");
		if (modelTitulos.getRowCount() > 0) {
			for (int i = 0; i < modelTitulos.getRowCount(); i++) {
				ReceberPagarBean recPag = (ReceberPagarBean)modelTitulos.getValueAt(i, 6);
				if (recPag != null)
					aux = aux.add(new BigDecimal(String.valueOf(recPag.getValorTotal())));
			}
		}
		return aux
				.setScale(ParametrosGerais.getCasasPrecoExame(),
				ParametrosGerais.getArredondamentoPrecoExame()).doubleValue();
	}

	
	/**
	 * Sums the payments' values with the same conversion and rounding as getSomatorioTitulos, so
	 * validaCampos can compare the two results.
	 */
	private Double getSomatorioBaixas() {
		BigDecimal aux = new BigDecimal("0");
		if (modelFormasPagamento.getRowCount() > 0) {
			for (int i = 0; i < modelFormasPagamento.getRowCount(); i++) {
				LancamentoBean lancto = (LancamentoBean)modelFormasPagamento.getValueAt(i, 4);
				if (lancto != null)
					aux = aux.add(new BigDecimal(String.valueOf(lancto.getValor())));
			}
		}
		return aux
				.setScale(ParametrosGerais.getCasasPrecoExame(),
				ParametrosGerais.getArredondamentoPrecoExame()).doubleValue();
	}

	
	/**
	 * Only stores the flag. It takes effect at the next controlaCampos, controlaBotoesPagamentos
	 * or popup call.
	 */
	public void setBloqueiaAlteracoes(boolean bloqueiaAlteracoes) {
		this.bloqueiaAlteracoes = bloqueiaAlteracoes;
	}

	
	/**
	 * Modal dialog for the baixa date and the competence date. Each field and its calendar button
	 * are enabled only when the matching access code is granted. The constructor shows the dialog,
	 * so it returns only after the user closes it.
	 */
	private class TelaDatas extends AbstractDialogoOKCancelar 	{

		private JLabel labelDataBaixa = new JLabel("Data Baixa:");
		private JLabel labelDataCompetencia = new JLabel("Data Competência:");
		private TTextField textDataBaixa = new TTextField(10, TTextField.DATA);
		private TTextField textDataCompetencia = new TTextField(10, TTextField.DATA);
		private JButton buttonDataBaixa = new JButton();
		private JButton buttonDataCompetencia = new JButton();

		public TelaDatas(javax.swing.JFrame owner, java.util.Date dataBaixa,
				java.util.Date dataVencimento, java.util.Date DataCompetencia) {

			super(owner, "Datas da Baixa");
			this.setModal(true);
			this.setResizable(false);
			JPanel panelPrinc = this.getPanelCentral();

			panelPrinc.setLayout(new GridBagLayout());

			Funcoes.imagemPesquisa(buttonDataBaixa);
			buttonDataBaixa.setEnabled(Acesso.getAcesso(moduloDataBaixa));
			buttonDataBaixa.setFocusable(false);
			buttonDataBaixa.setPreferredSize(new Dimension(20, 20));
			buttonDataBaixa.setMinimumSize(new Dimension(20, 20));
			buttonDataBaixa.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textDataBaixa, buttonDataBaixa,
							(JPanel) buttonDataBaixa
							.getParent(), true);
				}
			});

			Funcoes.imagemPesquisa(buttonDataCompetencia);
			buttonDataCompetencia.setEnabled(Acesso.getAcesso(moduloDataCompetenciaBaixa));
			buttonDataCompetencia.setFocusable(false);
			buttonDataCompetencia.setPreferredSize(new Dimension(20, 20));
			buttonDataCompetencia.setMinimumSize(new Dimension(20, 20));
			buttonDataCompetencia.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textDataCompetencia, buttonDataCompetencia,
							(JPanel) buttonDataCompetencia
							.getParent(), true);
				}
			});
			
			textDataBaixa.setEnabled(Acesso.getAcesso(moduloDataBaixa));
			textDataBaixa.setPreferredSize(new java.awt.Dimension(90, 20));
			// An absent baixa date starts as today. The competence field is read from the outer
			// screen's stored date, or also starts as today.
			if (dataBaixa == null)
				textDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy",
						new Date()));
			else
				textDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy",
						dataBaixa));
			
			textDataCompetencia.setEnabled(Acesso.getAcesso(moduloDataCompetenciaBaixa));
			textDataCompetencia.setPreferredSize(new java.awt.Dimension(90, 20));
			if (Baixa.this.dataCompetencia == null)
				textDataCompetencia.setText(Funcoes.formataData("dd/MM/yyyy",
						new Date()));
			else
				textDataCompetencia.setText(Funcoes.formataData("dd/MM/yyyy",
						Baixa.this.dataCompetencia));

			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(1, 1, 1, 0);
			c.weightx = 0;
			c.weighty = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 0;
			
			panelPrinc.add(labelDataBaixa, c);
			c.gridx++;
			panelPrinc.add(textDataBaixa, c);
			c.gridx++;
			panelPrinc.add(buttonDataBaixa, c);

			c.insets = new Insets(1, 1, 1, 0);
			c.gridy++;
			c.gridx = 0;
			panelPrinc.add(labelDataCompetencia, c);
			c.gridx++;
			panelPrinc.add(textDataCompetencia, c);
			c.gridx++;
			panelPrinc.add(buttonDataCompetencia, c);

			this.setPreferredSize(new java.awt.Dimension(250, 140));
			this.setMinimumSize(new java.awt.Dimension(250, 140));
			this.setLocationRelativeTo(Laboratorio.getInstancia());

			Funcoes.montaEnter(panelPrinc);
			if (textDataBaixa.isFocusable()) textDataBaixa.grabFocus();
			this.setVisible(true);
		}

		public Date getDataBaixa() {
			return Funcoes.getData("dd/MM/yyyy", this.textDataBaixa.getText());
		}
		
		public Date getDataVencimento() {
			return Funcoes.getData("dd/MM/yyyy", this.textDataBaixa.getText());
		}
		
		public Date getDataCompetencia() {
			return Funcoes.getData("dd/MM/yyyy", this.textDataCompetencia.getText());
		}

		/**
		 * OK is refused until both fields hold valid dates, the baixa date being checked first.
		 */
		@Override
		protected boolean acaoOk() {
			if (!Funcoes.verificaData(textDataBaixa.getText())) {
				Funcoes.mensagem(this, "Data Baixa inválida. Por favor, informe uma data válida.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (!Funcoes.verificaData(textDataCompetencia.getText())) {
				Funcoes.mensagem(this, "Data Competência inválida. Por favor, informe uma data válida.", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			return true;
		}

	}

	
	/**
	 * Modal dialog that queries the default branch's open titles of one type with optional filters
	 * and lets the user tick rows in the "Sel" column. getOk tells whether it was closed with OK.
	 */
	class DialogoFiltroBaixa extends javax.swing.JDialog implements ActionListener {
		private final static String SELECIONADO = "selecionado";
		
		private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'n', this);
		private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
		private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
		private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
		private JButton buttonDataVctoIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
		private JButton buttonDataVctoFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
		private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'v', this);
		private TTextField textDataVctoIni = new TTextField(0, TTextField.DATA);
		private TTextField textDataVctoFin = new TTextField(0, TTextField.DATA);
		private TTextField textValorIni = new TTextField(10, TTextField.DECIMAL, 2);
		private TTextField textValorFin = new TTextField(10, TTextField.DECIMAL, 2);
		private TTextField textNumeroDoc = new TTextField(40, TTextField.TEXTO);
		private TTextField textNumeroNotaFiscal = new TTextField(10, TTextField.INTEIRO);
		private String tipoRecPag = "";
		/**
		 * Column positions of modTit. COLUNA_SEL equals the literal 7 used by the select-all and
		 * Space handlers.
		 */
		private final int COLUNA_CODIGO = 0;
		private final int COLUNA_COD_CADASTRO = 1;
		private final int COLUNA_DESC_CADASTRO = 2;
		private final int COLUNA_DOCUMENTO = 3;
		private final int COLUNA_NUMERO_NF = 4;
		private final int COLUNA_VENCIMENTO = 5;
		private final int COLUNA_TOTAL = 6;
		private final int COLUNA_SEL = 7;
		/**
		 * Only the selection column is editable. Declaring it Boolean makes the table draw it as a
		 * checkbox.
		 */
		private ModeloGridTable modTit = new ModeloGridTable(
				new String[] { "Código", "Cód. Cad.", "Cadastro", "Núm. Doc.", "Núm. NF", "Vencimento", "Valor Total", "Sel" }) {
			public boolean isCellEditable(int row, int col_) {
				// somente coluna seleção possui check para ser editado.
				if (col_ == COLUNA_SEL) return true;
				return false;
			}
			public Class getColumnClass(int c) {
				// somente coluna seleção possui check.
				if (c == COLUNA_SEL) return Boolean.class;
				return super.getColumnClass(c);
			}
		};
		
		private CheckItemFiltro itemPaciente, itemEntidade, itemConvenio;
		private boolean ok;
		
		public DialogoFiltroBaixa(java.awt.Frame pai, String tipoReceberPagar) {
			super(pai, "Pesquisando Receber/Pagar", true);
			this.tipoRecPag = tipoReceberPagar;
			iniciar();
		}
		
		public DialogoFiltroBaixa(java.awt.Dialog pai, String tipoReceberPagar) {
			super(pai, "Pesquisando Receber/Pagar", true);
			this.tipoRecPag = tipoReceberPagar;
			iniciar();
		}
		
		public boolean getOk() {
			return this.ok;
		}
		
		/**
		 * Each row comes back as a map keyed by the column headers, which is why buscaTitulo reads
		 * the "Código" key. Rows whose "Sel" value is not true are left out.
		 */
		public List<HashMap<String, Object>> getTitulosAbertosSelecionados() {
			ArrayList<HashMap<String, Object>> sel = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> hash;
			for (int i=0; i<this.modTit.getRowCount(); i++) {
				hash = this.modTit.getLine(i);
				if (hash.get("Sel").equals(true))
					sel.add(hash);
			}
			return sel;
		}
		
	

		private String getTipoReceberPagar() {
			return tipoRecPag;
		}


		/**
		 * OK and Cancel both close the dialog, and only OK sets ok. Novo creates a title through
		 * its own dialog and commits it at once, but the grid is not queried again, so the new
		 * title shows up only after the next Consultar.
		 */
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource ();
			if (o == buttonOK || o == buttonCancelar) {
				ok = o == buttonOK;
				dispose();
			} else if (o == buttonMarcarTodos || o == buttonDesmarcarTodos) {
				boolean marcar = o == buttonMarcarTodos;
				for (int i = 0; i < modTit.getRowCount (); i++) {
					modTit.setValueAt (marcar, i, 7);
				}
				modTit.fireTableDataChanged ();
			} else if (o == buttonNovo) {
				ReceberPagarBean recPag = ReceberPagar.novaInstanciaDialog(Laboratorio.getInstancia(), null, "Novo Título", true, 4);
				if (recPag != null){
					try {
						new ReceberPagarService().gravaAutoCopiaSemCommit(recPag, 0, Variaveis.filialPadrao, getCopiaFiliais());
						Conexao.arquivaSQL();
					} catch (Exception e1) {
						try {
							Conexao.anulaSQL();
						} catch (SQLException e2) {
						}
						Funcoes.mensagem(this, "Não foi possível salvar novo título. - Baixa:DialogoFiltroBaixa", Funcoes.MENSAGEM_AVISO);
					}
				}
			} else if (o == buttonDataVctoIni) {
				Funcoes.mostraData (textDataVctoIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent(), true);
			} else if (o == buttonDataVctoFin) {
				Funcoes.mostraData (textDataVctoFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent(), true);
			} else if (o == buttonConsultar) {
				consultarTitulosAberto (getTipoReceberPagar ());				
			}
		}


		/**
		 * The button stays disabled while the query runs and is re-enabled in the finally block.
		 * Each result row is added unticked.
		 */
		private void consultarTitulosAberto(String tipoReceberPagar) {
			Statement st = Conexao.getStatement();
			if (st != null) {
				consulta: {
					try {
						buttonConsultar.setEnabled(false);
						modTit.clear();
						ResultSet res = Conexao.executeQuery(st, getSelect(tipoReceberPagar));
						while (res.next()) {
							Object [] obj = {
									res.getInt("rpg_codigo"),
									res.getInt("cod_pessoa"),
									res.getString("razao_social"),
									res.getString("rpg_numerodocumento"),
									res.getString("nfi_numero"),
									Funcoes.formataData("dd/MM/yyyy", res.getDate("rpg_vencimento")),
									Funcoes.formataDecimal (res.getDouble("rpg_valortotal")),
									new Boolean(false),
							};
							modTit.addLine(obj);
						}
						modTit.fireTableDataChanged();
	
					} catch (SQLException e) {
						ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
						break consulta;
					} finally {
						buttonConsultar.setEnabled(true);
					}
				}
			}
		}


		/**
		 * Selects the branch's titles of the given type with situation "A". A sub-select derives a
		 * display name and a person code for each title from its register type: "P" reads the
		 * patient, "O" the covenant, and anything else the entity. Each filter is appended only
		 * when its field is filled or holds a valid date, and dates are rewritten from dd/MM/yyyy
		 * to yyyy-MM-dd.
		 */
		private String getSelect(String tipoReceberPagar) {
			StringBuilder buf = new StringBuilder();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			final String STR_SELECIONADO = "selecionado";
			try {				
				buf.append(" select rpg.rpg_codigo \n");
				buf.append("       ,cad.cod_pessoa \n");
				buf.append("       ,cad.razao_social \n");
				buf.append("       ,rpg.rpg_numerodocumento \n");
				buf.append("       ,nfi.nfi_numero \n");
				buf.append("       ,rpg.rpg_vencimento \n");
				buf.append("       ,rpg.rpg_valortotal \n");				
				buf.append("  \t\t ,false as ").append(STR_SELECIONADO).append(" \n");
				buf.append("   from receberpagar rpg \n");
				buf.append("   left join notafiscal nfi " + 
						"on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo \n");
				buf.append("   left join (select case when rpg.rpg_tipocadastro = upper('")
					.append("P").append("') then pac.pac_nome \n");
				buf.append("                       when rpg.rpg_tipocadastro = upper('")
					.append("O").append("') then con.con_fantasia  \n");
				buf.append("                       else ent.ent_fantasia end as razao_social \n");
				buf.append("                    ,case when upper(rpg.rpg_tipocadastro) = upper('")
					.append("P").append("') then pac.pac_codigo \n");
				buf.append("                       when upper(rpg.rpg_tipocadastro) = upper('")
					.append("O").append("') then con.con_codigo \n");
				buf.append("                       else ent.ent_codigo end as cod_pessoa \n");
				buf.append("                    ,rpg.rpg_codigo \n");
				buf.append("                    ,rpg.fil_codigo \n");
				
				buf.append("               from receberpagar rpg \n");				
				buf.append("               left join entidade ent " + 
								   "on rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo \n");
				buf.append("               left join paciente pac " + 
								   "on rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo \n");
				buf.append("               left join convenios con " + 
								   "on rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo \n");
				buf.append("             ) cad on (rpg.fil_codigo = cad.fil_codigo and rpg.rpg_codigo = cad.rpg_codigo) \n");				

				buf.append("  where \n");
				buf.append("        rpg.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
				buf.append("    and rpg.rpg_tipo = '").append(tipoReceberPagar).append("' ");
				buf.append("    and rpg.rpg_situacao = 'A' ");

				if (Funcoes.verificaData(textDataVctoIni.getText())) {
					buf.append("and \n  rpg.rpg_vencimento >= '")
						.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataVctoIni.getText())))
						.append("' ");
				}
				if (Funcoes.verificaData(textDataVctoFin.getText())) {
					buf.append("and \n  rpg.rpg_vencimento <= '")
						.append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataVctoFin.getText())))
						.append("' ");
				}
				if (!Funcoes.textoVazio(textNumeroDoc)) {
					// aspas simples duplicadas para não quebrar o literal SQL
					buf.append(" and rpg_numerodocumento ilike '%").append(textNumeroDoc.getText().replace("'", "''")).append("%' ");
				}
				if (!Funcoes.textoVazio(textValorIni)) {
					buf.append(" and rpg_valortotal >= ").append(Funcoes.limpaDecimal(textValorIni.getText()));
				}
				if (!Funcoes.textoVazio(textValorFin)) {
					buf.append(" and rpg_valortotal <= ").append(Funcoes.limpaDecimal(textValorFin.getText()));
				}
				if (!Funcoes.textoVazio(textNumeroNotaFiscal)) {
					// BigDecimal normalises the typed number, for example "007" becomes 7.
					buf.append(" and nfi.nfi_numero = ").append(new BigDecimal(textNumeroNotaFiscal.getText().trim()).toPlainString());
				}
				// The patient, entity and covenant choices are OR-ed inside one parenthesis, each
				// limited to its own register type. For example, patients 3 and 7 plus covenant 2
				// give " and ( (cad.cod_pessoa IN (3,7) and rpg_tipocadastro = 'P') or
				// (cad.cod_pessoa IN (2) and rpg_tipocadastro = 'O') )".
				StringBuilder bufWhere = new StringBuilder();
				String aux = getSelecionadosFiltro(itemPaciente, 0);
				if (aux != null) {
					bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(")")
						.append(" and rpg_tipocadastro = 'P') ");
				}
				aux = getSelecionadosFiltro(itemEntidade, 0);
				if (aux != null) {
					if (bufWhere.length() > 0) {
						bufWhere.append(" or ");
					}
					bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(")")
						.append(" and rpg_tipocadastro NOT IN ('P', 'O')) ");
				}
				aux = getSelecionadosFiltro(itemConvenio, 0);
				if (aux != null) {
					if (bufWhere.length() > 0) {
						bufWhere.append(" or ");
					}
					bufWhere.append(" (cad.cod_pessoa IN (").append(aux).append(")")
						.append(" and rpg_tipocadastro = 'O') ");
				}
				if (bufWhere.toString().length() > 0) {
					buf.append(" and ( ");
					buf.append(bufWhere.toString());
					buf.append(" ) ");
				}
				buf.append("  order by rpg.rpg_codigo ");
			} catch(Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DialogoFiltro: 3353");
			}
			return buf.toString();
		}


		/**
		 * Joins the codes chosen in the filter with commas, for example ["3", "7"] becomes "3,7".
		 * It returns null when nothing is chosen or the filter is null, so no condition is added.
		 */
		private String getSelecionadosFiltro(CheckItemFiltro itemFiltro, int coluna) {
			if (itemFiltro != null && coluna >= 0) {
				String[] aux = itemFiltro.getSelecionados(coluna);
				StringBuilder result = new StringBuilder();
				if(aux != null && aux.length != 0) {
					for (int i = 0; i < aux.length; i++) {
						result.append(aux[i]);
						if (i < aux.length -1) {
							result.append(",");
						}
					}
					return result.toString();
				}
				
			}
			return null;
		}


		private void iniciar () {
			
			getContentPane().setLayout(new GridBagLayout());
			JPanel panelBotoes = new JPanel(new BorderLayout());			
			// The Novo button is offered only when the moduloNovoTitulo access code is granted.
			if (Acesso.getAcesso(moduloNovoTitulo)) {
				panelBotoes.add(
					ComponenteFactory.novoJPanelFlowLayout(
						FlowLayout.LEFT,
						new Component[] {buttonNovo, buttonMarcarTodos, buttonDesmarcarTodos}
					), BorderLayout.WEST);
			} else {
				panelBotoes.add(
					ComponenteFactory.novoJPanelFlowLayout(
						FlowLayout.LEFT,
						new Component[] {buttonMarcarTodos, buttonDesmarcarTodos}
					), BorderLayout.WEST);
			}
			panelBotoes.add(
					ComponenteFactory.novoJPanelFlowLayout(
							FlowLayout.RIGHT,
							new Component[] {buttonOK, buttonCancelar}
					), BorderLayout.EAST);
			
			JPanel panelTabela = new JPanel(new BorderLayout());
			panelTabela.setBorder(BorderFactory.createTitledBorder("Títulos em aberto"));
			JTable tabela = new JTable(modTit);
			modTit.setColumnSize(new int[] {60, 80, 0, 85, 85, 90, 85, 20}, tabela);
			tabela.getTableHeader().addMouseListener(modTit);
			// Space toggles the selected row's tick unless the last column is selected, where the
			// checkbox editor handles the key itself.
			tabela.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					int [] colunas = ((JTable)e.getSource()).getSelectedColumns();
					boolean colunaSelecionada = false;
					for (int i = 0; i < colunas.length; i++) {
						if(colunas[i] == ((JTable)e.getSource()).getColumnCount() - 1) {
							colunaSelecionada = true;
							break;
						}
					}
					if (e.getKeyCode() == KeyEvent.VK_SPACE && !colunaSelecionada) {
						int row = ((JTable)e.getSource()).getSelectedRow();
						if(row >= 0) {
							Boolean valor = ((Boolean)modTit.getValueAt(row, 7));
							modTit.setValueAt(!valor, row, 7);
						}
					}
				}
			});
			JScrollPane scroll = new JScrollPane(tabela);
			
			scroll.setPreferredSize(new Dimension(600, 200));
			panelTabela.add(scroll, BorderLayout.CENTER);			
			
			JPanel panelFiltros = new JPanel (new GridBagLayout());
			panelFiltros.setBorder (BorderFactory.createTitledBorder("Filtros"));
			itemPaciente = new CheckItemFiltro(
					"Paciente",
					"Filtrar",
					"Filtrando pacientes",
					"fil_codigo = " + Variaveis.filialPadrao);
			itemPaciente.setDados(
					"paciente",
					new String[] {"pac_codigo","pac_nome"},
					new String[] {"Código", "Nome Paciente"},
					new int[] {70, 0});
			itemPaciente.setColunaHint(1);
			itemPaciente.setPreferredSize(new Dimension(100, 20));
			itemPaciente.setMinimumSize(new Dimension(100, 20));
			
			textDataVctoIni.setPreferredSize(new Dimension(90, 20));
			textDataVctoIni.setMinimumSize(new Dimension(90, 20));
			buttonDataVctoIni.setFocusable(false);
			
			itemEntidade = new CheckItemFiltro(
				"Entidade",
				"Filtrar",
				"Filtrando entidades",
				"fil_codigo = " + Variaveis.filialPadrao);
			itemEntidade.setDados(
				"entidade",
				new String[] {"ent_codigo","ent_fantasia"},
				new String[] {"Código", "Fantasia Cadastro"},
				new int[] {70, 0});
			itemEntidade.setColunaHint(1);
			itemEntidade.setPreferredSize(new Dimension(100, 20));
			itemEntidade.setMinimumSize(new Dimension(100, 20));
			
			itemConvenio = new CheckItemFiltro(
				"Convênio", "Filtrar", "Filtrando convênios",
				"fil_codigo = " + Variaveis.filialPadrao);
			itemConvenio.setDados (
				"convenios",
				new String[] {"con_codigo", "con_fantasia"},
				new String[] {"Código", "Fantasia Convênio"},
				new int[] {70, 0});
			itemConvenio.setColunaHint (1);
			itemConvenio.setPreferredSize (new Dimension (100, 20));
			itemConvenio.setMinimumSize (new Dimension (100, 20));
			
			textDataVctoFin.setPreferredSize (new Dimension (90, 20));
			buttonDataVctoFin.setFocusable(false);
			
			textNumeroDoc.setPreferredSize (new Dimension (90, 20));
			textNumeroDoc.setMinimumSize (new Dimension (90, 20));
			
			textNumeroNotaFiscal.setPreferredSize (new Dimension (90, 20));
			textNumeroNotaFiscal.setMinimumSize (new Dimension (90, 20));
			
			textValorIni.setPreferredSize (new Dimension (90, 20));
			textValorIni.setMinimumSize (new Dimension (90, 20));
			
			textValorFin.setPreferredSize (new Dimension (90, 20));
			textValorFin.setMinimumSize (new Dimension (90, 20));
			
			buttonConsultar.setPreferredSize (new Dimension (90, 20));
			buttonConsultar.setMinimumSize (new Dimension (90, 20));
			
			GridBagConstraints c = new GridBagConstraints ();
			
			c.insets = new Insets (1, 1, 1, 0);
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = 2;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			
			panelFiltros.add (itemPaciente, c);
			
			c.gridx += 3;
			c.insets = new Insets (1, 20, 1, 0);
			
			panelFiltros.add (itemEntidade, c);
			
			c.gridy++;
			c.gridx = 0;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (itemConvenio, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (new JLabel ("Dt. Vencto. Inicial:"), c);
			
			c.gridx++;
			
			panelFiltros.add (textDataVctoIni, c);
			
			c.gridx++;
			
			panelFiltros.add (buttonDataVctoIni, c);
			
			c.gridx++;
			c.insets = new Insets (1, 20, 1, 0);
			
			panelFiltros.add (new JLabel ("Dt. Vencto. Final:"), c);
			
			c.gridx++;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (textDataVctoFin, c);
			
			c.gridx++;
			
			panelFiltros.add (buttonDataVctoFin, c);
			
			c.gridy++;
			c.gridx = 0;
			
			panelFiltros.add (new JLabel ("Vl. Total Inicial:"), c);
			
			c.gridx++;
			
			panelFiltros.add (textValorIni, c);
			
			c.gridx += 2;
			c.insets = new Insets (1, 20, 1, 0);
			
			panelFiltros.add (new JLabel ("Vl. Total Final:"), c);
			
			c.gridx++;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (textValorFin, c);
			
			c.gridy++;
			c.gridx = 0;
			
			panelFiltros.add (new JLabel ("Número Doc.:"), c);
			
			c.gridx++;
			
			panelFiltros.add (textNumeroDoc, c);
			
			c.gridx += 2;
			c.insets = new Insets (1, 20, 1, 0);
			
			panelFiltros.add (new JLabel ("Número Nota Fiscal:"), c);
			
			c.gridx++;
			c.insets = new Insets (1, 1, 1, 0);
			
			panelFiltros.add (textNumeroNotaFiscal, c);
			
			c.gridx += 2;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 1;
			
			panelFiltros.add (buttonConsultar, c);
			
			Container panelPrinc = getContentPane ();
			
			panelPrinc.setLayout (new GridBagLayout ());
			c = new GridBagConstraints ();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.insets = new Insets (1, 1, 1, 0);
			c.weightx = 0;
			c.weighty = 0;
			
			panelPrinc.add (panelFiltros, c);
			
			c.gridy++;
			c.gridx = 0;
			c.weightx = 1;
			c.fill = GridBagConstraints.BOTH;
			
			panelPrinc.add(panelTabela, c);
			
			c.gridy++;
			
			panelPrinc.add (panelBotoes, c);
			
			Funcoes.montaEnter ((JComponent) getContentPane ());
			// F2 opens the calendar for whichever due-date field has focus.
			ScreenUtil.addActionMap ((JComponent) getContentPane (),
			KeyStroke.getKeyStroke (KeyEvent.VK_F2, 0, true), "F2", new AbstractAction (){
				
				public void actionPerformed (ActionEvent e) {
					
					if (textDataVctoIni.hasFocus()) {
						
						Funcoes.mostraData (textDataVctoIni, buttonDataVctoIni, (JPanel) buttonDataVctoIni.getParent (), true);
						
					} else if (textDataVctoFin.hasFocus()) {
						
						Funcoes.mostraData (textDataVctoFin, buttonDataVctoFin, (JPanel) buttonDataVctoFin.getParent (), true);
						
					}
				}
			});
			
			pack ();
			setResizable (false);
			ScreenUtil.centralizar (this);		
		}
}


	/**
	 * Locks every input and button while background work runs. threadFinalizada unlocks them again
	 * through the same controlaCampos call.
	 */
	public void threadIniciada(EventObject e) {
		executandoOperacoes = true;
		controlaCampos();
		repaint();
	}

	
	public void threadFinalizada(EventObject e) {
		executandoOperacoes = false;
		controlaCampos();
		repaint();
	}


	/**
	 * Binds the key in the focused-window, focused and ancestor-of-focused input maps to one
	 * action name, so the shortcut fires wherever focus is inside this window.
	 */
	protected void inserirAcaoDeTecla(String key_stroke, String action_name, AbstractAction action) {
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getActionMap().put(action_name, action);
	}
}
