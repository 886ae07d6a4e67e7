package evtevex.laboratorio.recepcao.caixa;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import java.awt.GridBagConstraints;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Cashier window that collects and holds the amounts, payment data and permission flags for one
 * payment session. The service is built from this instance in the constructor.
 */
public class Caixa extends FrmPadrao {

    /**
     * Focus targets, kept distinct so callers can tell the value field apart from the discount
     * field.
     */
    public static final int FOCO_VALOR = 1;
    public static final int FOCO_DESCONTO = 2;
    private CaixaService service;

    /**
     * The amounts start at BigDecimal.ZERO so that arithmetic on them never meets null before any
     * value is loaded.
     */
    public BigDecimal valorExames = BigDecimal.ZERO;
    public BigDecimal valorMateriais = BigDecimal.ZERO;
    public BigDecimal valorDesconto = BigDecimal.ZERO;
    public BigDecimal percentualDesconto = BigDecimal.ZERO;

    private BigDecimal subTotal = BigDecimal.ZERO;
    private BigDecimal percentualAcrescimo = BigDecimal.ZERO;
    private BigDecimal valorAcrescimo = BigDecimal.ZERO;
    private BigDecimal total = BigDecimal.ZERO;
    public BigDecimal restante = BigDecimal.ZERO;
    private BigDecimal troco = BigDecimal.ZERO;
    private BigDecimal totalTaxa = BigDecimal.ZERO;
    private BigDecimal totalPago = BigDecimal.ZERO;

    /**
     * The rounding scale and mode are read once, when the window is created. Later changes to
     * ParametrosGerais do not reach a window that is already open.
     */
    private int casas = ParametrosGerais.getCasasPrecoExame();
    private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();

    private Boolean requisicaoNova = false;
    /**
     * The branch defaults to Variaveis.filialPadrao as it stands when the window is created.
     */
    private String codigoFilial = Variaveis.filialPadrao;
    private String nota = "";
    private String guiaRepasse;
    private String matriculaRepasse;
    private String planoRepasse;
    private String guiaPrincipalRepasse;
    private int codigoRequisicao = -1;
    private boolean ok = false;
    private boolean deveGuiaRepasse;
    private Date dataRequisicao;
    private Date validadeCarteiraRepasse;
    private Date validadeGuiaRepasse;
    private boolean isTestarDesconto = true;
    private boolean adicionandoItensComboRepasse = false;
    private String nomePaciente = null;
    private String cpfPaciente = null;
    private Integer codPaciente = null;
    private ArrayList<DadosConvenios> conveniosRepasse = new ArrayList();
    private ArrayList<LancamentoBean> listaLancamentos = new ArrayList();
    private ArrayList<LancamentoBean> listaLancamentosEstornados = new ArrayList();
    private DadosConvenios convenio;
    private BigDecimal maiorDescontoLiberado = BigDecimal.ZERO;
    private FaturamentoEletronico protocolo = null;

    private XMLStringBuilder xmlLog = new XMLStringBuilder();

    public boolean mostrandoJanela = false;

    /**
     * The card brand list is also loaded once, during field initialisation, before the constructor
     * body runs.
     */
    BandeirasCartoes[] cartoes = FinanceiroUtil.getCartoesCredito();

    CaixaListener janelaPai = null;
    private ArrayList<Pagamento> listaPagamentosSemNota = new ArrayList();
    private ArrayList<NotaFiscalBean> listaNotaFiscal = new ArrayList<NotaFiscalBean>();
    /**
     * Unlike the other amounts, this one starts null until it is assigned.
     */
    private BigDecimal valorMinimoRequisicao;

    /**
     * The combo items come from TipoPagamento.values(), so the declaration order of the enum
     * constants sets their order here.
     */
    public JComboBox comboFormaPagamento = new JComboBox(TipoPagamento.values());

    public JComboBox comboRepasse = new JComboBox();
    public java.awt.GridBagConstraints gbc_labelVlrValorExames;

    public JButton buttonEstorno;
    public JButton buttonEditar;
    public JLabel labelUsuario;
    public JLabel labelVlrUsuario;
    public JLabel labelCaixa;
    public JComboBox comboCaixa;
    public JLabel labelDataHora;
    public TTextField textData;
    public JButton buttonData;
    public TTextField textHora;
    public JLabel labelAux1;
    public JPanel panelConteudo;
    public JPanel panelPagador;
    public JLabel labelNomePagador;
    public TTextField textNomePagador;
    public JLabel labelCpfPagador;
    public TTextFieldCPF textCpfPagador;
    public JPanel panelValores;
    public JLabel labelValorExames;
    public JLabel labelVlrValorExames;
    public JLabel labelDesconto;
    public TTextField textPercentualDesconto;
    public JLabel labelPercentual1;
    public TTextField textDesconto;
    /**
     * The refresh icon is loaded during field initialisation, so it is in place before montaTela
     * runs.
     */
    public JLabel labelAtualizarDesconto = new JLabel(ImagemUtils.carregaImagemEvtevex("refresh_caixa.png"));
    public JLabel labelAux2;
    public JLabel labelValorMateriais;
    public JLabel labelVlrValorMateriais;
    public JLabel labelAcrescimo;
    public TTextField textPercentualAcrescimo;
    public TTextField textAcrescimo;
    public JLabel labelPercentual2;
    public JLabel labelSubtotal;
    public JLabel labelVlrSubtotal;
    public JLabel labelTotalPagar;
    public JLabel labelVlrTotalPagar;
    public JLabel labelValorMinimo;
    public JLabel labelVlrValorMinimo;
    public JLabel labelValorRestante;
    public JLabel labelVlrValorRestante;
    public JLabel labelSaldoDevedor;
    public JLabel labelVlrSaldoDevedor;
    public JLabel labelValorPago;
    public TTextField textValorPago;
    public JLabel labelTroco;
    public JLabel labelVlrTroco;
    public JLabel labelFormaPagamento;
    public JLabel labelAux4;
    public JPanel panelInformacoes;
    public JPanel panelPagamentos;
    public javax.swing.JScrollPane scrollPagamentos;
    public JPanel panelObservacoes;
    public javax.swing.JScrollPane scrollObservacoes;
    public JTextArea areaObservacoes;
    public JLabel labelBanco;
    public JLabel labelAgencia;
    public JLabel labelContaCorrente;
    public JLabel labelNumeroCheque;
    public JLabel labelDataPreDatado;
    public JButton buttonDataPreDatado;
    public JLabel labelBandeira;
    public JLabel labelNumeroCartao;
    public JLabel labelValidadeCartao;
    public JLabel labelNumeroPromissoria;
    public JLabel labelNomeFuncionario;
    public JLabel labelSetorDescFolha;
    public JLabel labelAutorizadoDescFolha;
    public JLabel labelConvenioRepasse;
    public JLabel labelGuia;
    public JLabel labelGuiaPrincipal;
    public JLabel labelMatricula;
    public JLabel labelPlano;
    public JLabel labelValidadeGuia;
    public JLabel labelValidadeCarteira;
    public JLabel labelTotalTaxa;
    public JLabel labelTotalValorTaxa;
    public JLabel labelDocumentoBoleto;
    public JLabel labelVencimentoBoleto;
    public JButton buttonVencimentoBoleto;
    public JLabel labelPix;
    public JLabel labelDataPix;
    public JButton buttonDataPix;
    public JLabel labelDataPromissoria;
    public JButton buttonDataPromissoria;
    public TTextField textDocumentoBoleto;
    public TTextField textVencimentoBoleto;
    public TTextField textBanco;
    public TTextField textAgencia;
    public TTextField textContaCorrente;
    public TTextField textNumeroCheque;
    public TTextField textPix;
    public TTextField textDataPix;
    public TTextField textDataPreDatado;
    public TTextField textDataPromissoria;
    public JComboBox comboBandeira;
    public TTextField textNumeroCartao;
    public TTextField textValidadeCartao;
    public TTextField textNumeroPromissoria;
    public TTextField textNomeFuncionario;
    public TTextField textSetorDescFolha;
    public TTextField textAutorizadoDescFolha;
    public TTextField textGuia;
    public TTextField textGuiaPrincipal;
    public TTextField textMatricula;
    public TTextField textPlano;
    public TTextField textValidadeGuia;
    public TTextField textValidadeCarteira;
    public JCheckBox checkDeveGuia;
    public JButton buttonValidadeGuia;
    public JButton buttonValidadeCarteira;
    public JButton buttonAdicionar;
    public JLabel labelTransferenciaBancaria;
    public TTextField textTransferenciaBancaria;
    public TTextField textBancoTransfenrencia;
    public TTextField textAgenciaTransfenrencia;
    public TTextField textContaTransfenrencia;
    public TTextField textDataTransferenciaBancaria;
    public JButton buttonDataTransferenciaBancaria;
    public DefaultListModel modeloListaAnteriores = new DefaultListModel();
    /**
     * Declared after modeloListaAnteriores so the model already exists when this initializer runs.
     * Changes to the model show up in this list.
     */
    public JList listPagamentos = new JList(modeloListaAnteriores);
    /**
     * These are the permission defaults before any other value is applied: most are allowed, while
     * changing the date or account, highlighting the balance due and saving without a payer start
     * disabled.
     */
    boolean acessoHabilitaDescontoPago = true;
    boolean acessoHabilitaAcrescimoPago = true;
    boolean acessoMovimentarCaixa = true;
    boolean acessoAlterarData = false;
    boolean acessoAlterarConta = false;
    boolean acessoPermitirEstorno = true;
    boolean acessoNaoMovimentarCaixaSemPagamento = true;
    boolean acessoPermitirEstornarRepasse = true;
    boolean acessoDestacarSaldoDevedor = false;
    boolean acessoSalvarSemPagador = false;
    /**
     * Parsed from a string because an int literal with a leading zero would be read as octal.
     * Long.parseLong is always base 10, so this holds 200500177.
     */
    long acessoEstornarPagamentoTransferido = Long.parseLong("0200500177");

    boolean isEdicao = false;
    boolean isCaixaAlterado = false;
    private String valorDescontoAnterior = "";
    private String valorDescontoPercentualAnterior = "";
    private String valorAcrescimoAnterior = "";
    private String valorPercentualAcrescimoAnterior = "";

    /**
     * Result codes for the save check. Only PODE_SALVAR_OK (0) means saving may proceed, and each
     * other value names one reason it may not.
     */
    public static final int PODE_SALVAR_OK = 0;
    public static final int PODE_SALVAR_ERRO_DADOS = 1;
    public static final int PODE_SALVAR_ERRO_DATAS_LANCTO = 2;
    public static final int PODE_SALVAR_ERRO_DADOS_REPASSE = 3;
    public static final int PODE_SALVAR_ERRO_CONTRASSENHA_DESCONTO = 4;
    public static final int PODE_SALVAR_ERRO_PAGADOR_NAO_INFORMADO = 5;

    /**
     * Builds the service before montaTela. If either step throws, the error is only shown to the
     * user and the remaining steps are skipped, so the window can exist half built and service can
     * stay null.
     */
    public Caixa(CaixaListener janelaPai) {
        this.janelaPai = janelaPai;

        try {
            this.service = new CaixaService(this);
            this.montaTela();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

}
