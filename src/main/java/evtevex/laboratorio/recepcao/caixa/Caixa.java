/*
 * Builds and runs a Swing cash-register panel that collects the payments for one laboratory
 * requisition and keeps every amount in step. Exam, material and fee values, plus discount and
 * surcharge, feed subTotal, total, restante and troco, which recalculaValores recomputes whenever
 * fields, setters or the payment list change. Payments are Pagamento objects in
 * modeloListaAnteriores, and a ListDataListener on that model recalculates and re-enables inputs
 * on every add or remove. Both setCodigoRequisicao overloads load saved payments, gravarValores
 * writes the unsaved ones, and gerarNotaFiscal issues or reprints invoices. Callers set values,
 * convênio and requisition, call posicionaFoco, then podeSalvarCaixa and gravarValores.
 */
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
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCaucao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoRepasse;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.ComponenteUtils;
import evtevex.util.FocusTraversalOnArray;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.ValidaDoc;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Statement;
import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.DialogNotaFiscalSaida;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.laboratorio.util.faturamento.eletronico.Ibcm;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.recepcao.RequisicaoService;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import evtevex.laboratorio.financeiro.faturamento.PagamentoBasico;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.util.tabela.Registro;
import java.sql.ResultSet;
import java.util.Set;
import evtevex.comum.Senha;
import evtevex.laboratorio.recepcao.ContrassenhaDesconto;
import evtevex.service.cadastro.ConvenioService;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoBoleto;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCartao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCheque;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoChequePreDatado;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoDeposito;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoFuncionario;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPix;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoPromissoria;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoTransferenciaBancaria;
import evtevex.util.ConvenioUtil;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.PreparedStatement;
import java.sql.Types;
import evtevex.model.utils.DataBaseField;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.configuracao.UsuarioService;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Iterator;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.ContaCorrente;
import evtevex.model.bean.recepcao.RequisicaoLanctoCaixaBean;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.service.recepcao.RequisicaoLanctoCaixaService;
import java.util.Calendar;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import javax.swing.JOptionPane;
import javax.swing.BorderFactory;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;

/**
 * Widgets and most amounts are public or package fields, and CaixaService is built with this very
 * instance, so renaming or retyping a field can reach beyond this class. Amounts are kept as
 * BigDecimal scaled with casas and round, while many public getters hand them out as double.
 */
public class Caixa extends FrmPadrao {

    /**
     * Focus targets accepted by posicionaFoco; that method decides which field actually receives
     * focus for each value.
     */
    public static final int FOCO_VALOR = 1;
    public static final int FOCO_DESCONTO = 2;
    /**
     * Created in the constructor and replaced by a new instance at the end of limpaValores, so
     * whatever the previous instance held, such as its list returned by getPagamentosEstornados,
     * does not survive a reset.
     */
    private CaixaService service;

    /**
     * Exam total kept at two decimals by setValorExames; together with valorMateriais and
     * totalTaxa it forms subTotal in mostraValores.
     */
    public BigDecimal valorExames = BigDecimal.ZERO;
    public BigDecimal valorMateriais = BigDecimal.ZERO;
    /**
     * Discount as an amount and as a percentage. recalcularTotal and recalcularTroco read the
     * discount from textDesconto rather than from valorDesconto, so the field text is what counts
     * in the totals until the fields are refreshed.
     */
    public BigDecimal valorDesconto = BigDecimal.ZERO;
    public BigDecimal percentualDesconto = BigDecimal.ZERO;

    /**
     * subTotal is exams plus materials plus fees, without discount or surcharge. total is what is
     * still due after surcharge, discount and received payments, floored at zero. Example with
     * casas 2: subTotal 100.00, surcharge 10.00, discount 20.00 and 50.00 received give total
     * 40.00.
     */
    private BigDecimal subTotal = BigDecimal.ZERO;
    private BigDecimal percentualAcrescimo = BigDecimal.ZERO;
    private BigDecimal valorAcrescimo = BigDecimal.ZERO;
    private BigDecimal total = BigDecimal.ZERO;
    /**
     * Starts equal to total in recalcularTotal and is then reduced by the amount typed in
     * textValorPago inside recalcularTroco; unlike total it can stay negative.
     */
    public BigDecimal restante = BigDecimal.ZERO;
    /**
     * Change owed, computed by recalcularTroco as restante minus the typed amount and turned
     * positive when that difference is negative.
     */
    private BigDecimal troco = BigDecimal.ZERO;
    private BigDecimal totalTaxa = BigDecimal.ZERO;
    /**
     * Reset by limpaValores and exposed through getTotalPago and setTotalPago; none of the
     * calculations in this class read it.
     */
    private BigDecimal totalPago = BigDecimal.ZERO;

    /**
     * Decimal places and rounding mode for money. They start from the general parameters and
     * setDadosConvenio replaces them with the convênio's own values when that convênio uses its
     * own decimals, or puts the general ones back otherwise.
     */
    private int casas = ParametrosGerais.getCasasPrecoExame();
    private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();

    /**
     * Read only by exibirLabelAtualizarDesconto, where a new requisition, or an existing one being
     * edited, allows the discount refresh icon to appear.
     */
    private Boolean requisicaoNova = false;
    /**
     * Branch code used by every query and update here. It starts at Variaveis.filialPadrao, which
     * is the value getContaCaixa uses while montaTela runs, and is replaced by setFilial,
     * setCodigoFilial or setCodigoRequisicao.
     */
    private String codigoFilial = Variaveis.filialPadrao;
    /**
     * Observation text; setObs writes it into areaObservacoes and getObs reads it back from the
     * area.
     */
    private String nota = "";
    /**
     * Repasse guide data read by podeSalvarCaixa's completeness check; callers set it through the
     * setters and limpaValores clears it.
     */
    private String guiaRepasse;
    private String matriculaRepasse;
    private String planoRepasse;
    private String guiaPrincipalRepasse;
    /**
     * -1 means no requisition. getRequisicaoSelecionada and carregarNotaFiscalExistente return
     * early for any value up to zero, and setCodigoRequisicao(String, int, boolean) ignores such
     * codes.
     */
    private int codigoRequisicao = -1;
    /**
     * Reported by isOK; setOK stores it only after refreshing totals and fields, and limpaValores
     * resets it to false.
     */
    private boolean ok = false;
    private boolean deveGuiaRepasse;
    /**
     * Opening date of the requisition; when it is set, payment and Pix dates earlier than it are
     * refused by the textData focus listener and by validaDataPagamento.
     */
    private Date dataRequisicao;
    private Date validadeCarteiraRepasse;
    private Date validadeGuiaRepasse;
    /**
     * Re-entry guard for testaDesconto inside acaoCampos: it is cleared while the check runs and
     * restored afterwards, so a nested action event on the same fields does not start a second
     * check.
     */
    private boolean isTestarDesconto = true;
    /**
     * True while setConveniosRepasse refills comboRepasse; adding the first item to an empty combo
     * selects it and fires an item event, and verificaMudancaPlanoCategoria returns at once while
     * this flag is set.
     */
    private boolean adicionandoItensComboRepasse = false;
    /**
     * Payer data stored for the patient by setDadosPagador; gravarValores compares it with the
     * typed payer to decide whether to offer an update of the patient record.
     */
    private String nomePaciente = null;
    private String cpfPaciente = null;
    private Integer codPaciente = null;
    private ArrayList<DadosConvenios> conveniosRepasse = new ArrayList();
    /**
     * Launches written by the last gravarValores call and returned by getLancamentos; cleared at
     * the start of each save and by limpaValores.
     */
    private ArrayList<LancamentoBean> listaLancamentos = new ArrayList();
    /**
     * Stubs of caução launches removed through the Editar button, each carrying only filial,
     * launch code, station and situation.
     */
    private ArrayList<LancamentoBean> listaLancamentosEstornados = new ArrayList();
    /**
     * Current convênio. While it is null testaDesconto does nothing; when set it drives decimals,
     * minimum value, maximum discount and the minimum-payment rule.
     */
    private DadosConvenios convenio;
    /**
     * Highest discount percentage already authorised on this screen. testaDesconto only checks
     * when the typed percentage exceeds it and raises it after an approval. Example: with 10
     * liberated, typing 8 passes silently while typing 15 starts the check.
     */
    private BigDecimal maiorDescontoLiberado = BigDecimal.ZERO;
    /**
     * Checked by validarConvenioIBCM, which warns only when this holds an Ibcm instance.
     */
    private FaturamentoEletronico protocolo = null;

    /**
     * XML record of the rows read by setCodigoRequisicao(String, int, boolean), emptied at the
     * start of each load and returned by getLogXml.
     */
    private XMLStringBuilder xmlLog = new XMLStringBuilder();

    /**
     * Set to true only while calculaValorAcrescimo or calculaPercentualAcrescimo shows the
     * negative-value warning, and back to false after it closes.
     */
    public boolean mostrandoJanela = false;

    /**
     * Card brands read once when the panel is created; montaCartao filters them into comboBandeira
     * and gravarValores looks up the settlement prazo in them.
     */
    BandeirasCartoes[] cartoes = FinanceiroUtil.getCartoesCredito();

    /**
     * Supplies payer data to posicionaFoco; when it is null the payer fields are left as they are.
     */
    CaixaListener janelaPai = null;
    /**
     * Rebuilt by carregarNotaFiscalExistente: payments that still lack an invoice, and the
     * invoices already linked to payments.
     */
    private ArrayList<Pagamento> listaPagamentosSemNota = new ArrayList();
    private ArrayList<NotaFiscalBean> listaNotaFiscal = new ArrayList<NotaFiscalBean>();
    /**
     * Minimum amount for the requisition, set by setDadosConvenio; when it is above zero
     * recalcularTotal can raise the amount due up to it.
     */
    private BigDecimal valorMinimoRequisicao;

    /**
     * Starts with every TipoPagamento value. The REPASSE entry is added and removed at run time,
     * so code always locates it with achaItemPagamentoRepasse instead of a fixed index.
     */
    public JComboBox comboFormaPagamento = new JComboBox(TipoPagamento.values());

    /**
     * Convênios eligible for repasse, filled by setConveniosRepasse and emptied by
     * limparInformacoesPagamentos.
     */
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
     * Refresh icon next to the discount fields; exibirLabelAtualizarDesconto shows it when the
     * discount reaches the whole remaining value, and clicking it zeroes the discount.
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
    /**
     * Holds every Pagamento of the requisition, saved or not. Its add and remove events drive all
     * recalculation, so payments must be added and removed through this model rather than through
     * a copy.
     */
    public DefaultListModel modeloListaAnteriores = new DefaultListModel();
    /**
     * Drawn by ListRenderer; its selection decides whether Editar and Estornar or Remover are
     * visible.
     */
    public JList listPagamentos = new JList(modeloListaAnteriores);
    /**
     * Access switches changed by the setters further down. controlaCampos reads the movement, date
     * and account flags, the list selection listener reads the two reversal flags, and
     * podeSalvarCaixa reads acessoSalvarSemPagador.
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
     * Access code handed to Acesso.getAcesso when a saved payment has lancamentoDestino set;
     * without that access the reversal button stays hidden for it.
     */
    long acessoEstornarPagamentoTransferido = Long.parseLong("0200500177");

    /**
     * Marks an existing requisition being edited; in controlaCampos it can demand at least one
     * payment before the cash inputs are enabled.
     */
    boolean isEdicao = false;
    /**
     * Only read by getCaixaAlterado.
     */
    boolean isCaixaAlterado = false;
    /**
     * Last text seen in each discount and surcharge field. service.isValorAlterado compares the
     * current text with these, so a recalculation runs only when the text really changed;
     * limpaValores resets them to empty.
     */
    private String valorDescontoAnterior = "";
    private String valorDescontoPercentualAnterior = "";
    private String valorAcrescimoAnterior = "";
    private String valorPercentualAcrescimoAnterior = "";

    /**
     * Result codes of podeSalvarCaixa, which returns the literal values 0, 2, 3 and 5 matching OK,
     * launch date, repasse data and missing payer.
     */
    public static final int PODE_SALVAR_OK = 0;
    public static final int PODE_SALVAR_ERRO_DADOS = 1;
    public static final int PODE_SALVAR_ERRO_DATAS_LANCTO = 2;
    public static final int PODE_SALVAR_ERRO_DADOS_REPASSE = 3;
    public static final int PODE_SALVAR_ERRO_CONTRASSENHA_DESCONTO = 4;
    public static final int PODE_SALVAR_ERRO_PAGADOR_NAO_INFORMADO = 5;

    /**
     * The service is created before montaTela because listeners wired there call it. Any exception
     * while building is shown through ErrorLogger instead of being thrown, so the panel can end up
     * partly built.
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



	/**
	 * Builds every widget and wires its listeners in a fixed order: payment-detail fields first,
	 * since the montaXxx methods later place them into panelInformacoes; then the header row,
	 * payer panel, values grid, payment list and observations; then the cash accounts; and finally
	 * the calculation and reset calls. Later steps read widgets created by earlier ones, so moving
	 * a block can leave a listener pointing at a field that does not exist yet.
	 */
	public void montaTela() {

		labelBanco = new JLabel("Banco:");
		labelAgencia = new JLabel("Agência:");
		labelContaCorrente = new JLabel("Conta:");
		labelNumeroCheque = new JLabel("Cheque:");
		labelDataPreDatado = new JLabel("Data:");
		labelBandeira = new JLabel("Bandeira:");
		labelNumeroCartao = new JLabel("Cartão:");
		labelValidadeCartao = new JLabel("Validade:");
		labelNumeroPromissoria = new JLabel("Núm. Promissória:");
		labelDocumentoBoleto = new JLabel("Documento:");
		labelVencimentoBoleto = new JLabel("Vencimento:");
		labelTransferenciaBancaria = new JLabel("Transferência: ");
		labelNomeFuncionario = new JLabel("Nome Funcionário:");
		labelSetorDescFolha = new JLabel("Setor:");
		labelAutorizadoDescFolha = new JLabel("Autorizado por:");
		labelConvenioRepasse = new JLabel("Convênio:");
		labelGuia = new JLabel("Guia:");
		labelGuiaPrincipal = new JLabel("Guia Princ.:");
		labelMatricula = new JLabel("Matrícula:");
		labelPlano = new JLabel("Plano:");
		labelValidadeGuia = new JLabel("Val. Guia:");
		labelValidadeCarteira = new JLabel("Val. Cart.:");
		checkDeveGuia = new JCheckBox("Deve Guia");
		labelPix = new JLabel("Pix:");
		labelDataPix = new JLabel("Data:");
		labelDataPromissoria = new JLabel("Data vencimento:");

		comboRepasse.setMinimumSize(new Dimension(110, 20));
		comboRepasse.setPreferredSize(new Dimension(110, 20));
		// Each selection change in the repasse convênio combo re-checks whether the plan field
		// must switch to the IBCM category mask.
		comboRepasse.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				verificaMudancaPlanoCategoria();

			}
		});
		// Repasse fields with fixed sizes; they only appear when montaRepasse lays them out.
		textGuia = new TTextField(20, TTextField.TEXTO);
		textGuia.setMinimumSize(new Dimension(100, 20));
		textGuia.setPreferredSize(new Dimension(100, 20));

		textGuiaPrincipal = new TTextField(20, TTextField.TEXTO);
		textGuiaPrincipal.setMinimumSize(new Dimension(100, 20));
		textGuiaPrincipal.setPreferredSize(new Dimension(100, 20));

		textMatricula = new TTextField(30, TTextField.TEXTO);
		textMatricula.setMinimumSize(new Dimension(110, 20));
		textMatricula.setPreferredSize(new Dimension(110, 20));

		textPlano = new TTextField(50, TTextField.TEXTO);
		textPlano.setMinimumSize(new Dimension(100, 20));
		textPlano.setPreferredSize(new Dimension(100, 20));

		// When focus leaves the plan field for good, the IBCM category rule is checked; temporary
		// losses, such as switching to another window, are skipped so the warning does not appear
		// then.
		textPlano.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (e.isTemporary()) {
					return;
				}
				validarConvenioIBCM();
			}
		});

		textValidadeGuia = new TTextField(12, TTextField.DATA);
		textValidadeGuia.setMinimumSize(new Dimension(90, 20));
		textValidadeGuia.setPreferredSize(new Dimension(90, 20));
		// F2 in the guide validity field clicks its picker button, the same shortcut textData
		// offers.
		textValidadeGuia.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonValidadeGuia.doClick();
				}
			}
		});
		textValidadeCarteira = new TTextField(12, TTextField.DATA);
		textValidadeCarteira.setMinimumSize(new Dimension(90, 20));
		textValidadeCarteira.setPreferredSize(new Dimension(90, 20));
		textValidadeCarteira.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonValidadeCarteira.doClick();
				}
			}
		});

		// Picker buttons are not focusable, so Tab moves only between text fields; their action
		// opens the date chooser anchored to the detail panel.
		buttonValidadeGuia = new JButton();
		buttonValidadeGuia.setMinimumSize(new Dimension(20, 20));
		buttonValidadeGuia.setPreferredSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonValidadeGuia);
		buttonValidadeGuia.setFocusable(false);
		buttonValidadeGuia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(textValidadeGuia, buttonValidadeGuia, panelInformacoes, true);
			}
		});
		buttonValidadeCarteira = new JButton();
		buttonValidadeCarteira.setMinimumSize(new Dimension(20, 20));
		buttonValidadeCarteira.setPreferredSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonValidadeCarteira);
		buttonValidadeCarteira.setFocusable(false);
		buttonValidadeCarteira.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(textValidadeCarteira, buttonValidadeCarteira, panelInformacoes, true);
			}
		});

		// Cheque, caução, pre-dated cheque, deposit and Pix layouts all share textBanco,
		// textAgencia and textContaCorrente; bank transfer has its own set below.
		textBanco = new TTextField(5, TTextField.INTEIRO);
		textBanco.setMinimumSize(new Dimension(50, 20));
		textBanco.setPreferredSize(new Dimension(50, 20));
		textAgencia = new TTextField(10, TTextField.TEXTO);
		textAgencia.setMinimumSize(new Dimension(70, 20));
		textAgencia.setPreferredSize(new Dimension(70, 20));
		textContaCorrente = new TTextField(20, TTextField.TEXTO);
		textContaCorrente.setMinimumSize(new Dimension(80, 20));
		textContaCorrente.setPreferredSize(new Dimension(80, 20));
		textNumeroCheque = new TTextField(20, TTextField.TEXTO);
		textNumeroCheque.setMinimumSize(new Dimension(70, 20));
		textNumeroCheque.setPreferredSize(new Dimension(70, 20));
		textDataPreDatado = new TTextField(12, TTextField.DATA);
		textDataPreDatado.setMinimumSize(new Dimension(90, 20));
		textDataPreDatado.setPreferredSize(new Dimension(90, 20));
		textTransferenciaBancaria = new TTextField(5, TTextField.TEXTO);
		textTransferenciaBancaria.setMinimumSize(new Dimension(70, 20));
		textTransferenciaBancaria.setPreferredSize(new Dimension(70, 20));
		// Separate integer bank fields for transfers, laid out only by montaTransferenciaBancaria.
		textBancoTransfenrencia = new TTextField(3, TTextField.INTEIRO);
		textBancoTransfenrencia.setMinimumSize(new Dimension(50, 20));
		textBancoTransfenrencia.setPreferredSize(new Dimension(50, 20));
		textAgenciaTransfenrencia = new TTextField(5, TTextField.INTEIRO);
		textAgenciaTransfenrencia.setMinimumSize(new Dimension(70, 20));
		textAgenciaTransfenrencia.setPreferredSize(new Dimension(70, 20));
		textContaTransfenrencia = new TTextField(15, TTextField.INTEIRO);
		textContaTransfenrencia.setMinimumSize(new Dimension(80, 20));
		textContaTransfenrencia.setPreferredSize(new Dimension(80, 20));
		textDataTransferenciaBancaria = new TTextField(12, TTextField.DATA);
		textDataTransferenciaBancaria.setMinimumSize(new Dimension(90, 20));
		textDataTransferenciaBancaria.setPreferredSize(new Dimension(90, 20));
		// Pix key and date. The date field's own content check is switched off, and
		// validaDataPagamento checks the date when Adicionar is pressed.
		textPix = new TTextField(50, TTextField.TEXTO);
		textPix.setMinimumSize(new Dimension(160, 20));
		textPix.setPreferredSize(new Dimension(160, 20));
		textDataPix = new TTextField(12, TTextField.DATA);
		textDataPix.setValidarConteudo(false);
		textDataPix.setMinimumSize(new Dimension(90, 20));
		textDataPix.setPreferredSize(new Dimension(90, 20));
		textDataPromissoria = new TTextField(12, TTextField.DATA);
		textDataPromissoria.setMinimumSize(new Dimension(90, 20));
		textDataPromissoria.setPreferredSize(new Dimension(90, 20));

		// Starts empty and is replaced by one filled with the card list when that list has
		// entries; montaCartao empties and refills it for the chosen operation each time the card
		// layout is shown.
		comboBandeira = new JComboBox<>();
		if (cartoes != null && cartoes.length > 0) {
			comboBandeira = new JComboBox<>(cartoes);
		}
		comboBandeira.setMinimumSize(new Dimension(140, 20));
		comboBandeira.setPreferredSize(new Dimension(140, 20));
		textNumeroCartao = new TTextField(16, TTextField.INTEIRO);
		textNumeroCartao.setMinimumSize(new Dimension(140, 20));
		textNumeroCartao.setPreferredSize(new Dimension(140, 20));

		textValidadeCartao = new TTextField(12, TTextField.MES_ANO);
		textValidadeCartao.setMinimumSize(new Dimension(50, 20));
		textValidadeCartao.setPreferredSize(new Dimension(50, 20));

		// Retira o listener de data
		for (FocusListener focusListener : textValidadeCartao.getFocusListeners()) {
			// Only focus listeners that are TTextField instances are removed from the validity
			// field; any other focus listener stays. listener(), called later in montaTela, adds
			// the validity check used for this field.
			if (focusListener instanceof TTextField) {
				textValidadeCartao.removeFocusListener(focusListener);
			}
		}
		// Promissory, payroll-discount and boleto fields; gravarValores reads the three payroll
		// fields directly at save time rather than from the list entry.
		textNumeroPromissoria = new TTextField(50, TTextField.TEXTO);
		textNumeroPromissoria.setMinimumSize(new Dimension(150, 20));
		textNumeroPromissoria.setPreferredSize(new Dimension(150, 20));

		textNomeFuncionario = new TTextField(50, TTextField.TEXTO);
		textNomeFuncionario.setMinimumSize(new Dimension(200, 20));
		textNomeFuncionario.setPreferredSize(new Dimension(200, 20));

		textSetorDescFolha = new TTextField(80, TTextField.TEXTO);
		textSetorDescFolha.setMinimumSize(new Dimension(200, 20));
		textSetorDescFolha.setPreferredSize(new Dimension(200, 20));

		textAutorizadoDescFolha = new TTextField(80, TTextField.TEXTO);
		textAutorizadoDescFolha.setMinimumSize(new Dimension(200, 20));
		textAutorizadoDescFolha.setPreferredSize(new Dimension(200, 20));

		textDocumentoBoleto = new TTextField(50, TTextField.TEXTO);
		textDocumentoBoleto.setMinimumSize(new Dimension(280, 20));
		textDocumentoBoleto.setPreferredSize(new Dimension(280, 20));
		textVencimentoBoleto = new TTextField(12, TTextField.DATA);
		textVencimentoBoleto.setMinimumSize(new Dimension(90, 20));
		textVencimentoBoleto.setPreferredSize(new Dimension(90, 20));

		// One Adicionar button serves all payment types; every montaXxx method adds it to
		// panelInformacoes again after that panel's removeAll.
		buttonAdicionar = new JButton("Adicionar");
		buttonAdicionar.setPreferredSize(new Dimension(80, 20));
		buttonAdicionar.setMinimumSize(new Dimension(80, 20));
		buttonAdicionar.setMargin(new Insets(0, 0, 0, 0));
		buttonAdicionar.setMnemonic('i');
		// Pressing Adicionar validates Pix or boleto dates before the payment is added through the
		// service.
		buttonAdicionar.addActionListener(a -> validaDataPagamento());

		GridBagLayout gbl_contentPane = new GridBagLayout();

		setLayout(gbl_contentPane);

		GridBagLayout gbl_panelCaixa = new GridBagLayout();
		setLayout(gbl_panelCaixa);
		// Header row 0 holds user, cash account and the date and hour fields that controlaCampos
		// hides without acessoAlterarData.
		labelUsuario = new JLabel("Usuário:");
		GridBagConstraints gbc_labelUsuario = new GridBagConstraints();
		gbc_labelUsuario.anchor = GridBagConstraints.WEST;
		gbc_labelUsuario.insets = new Insets(0, 0, 0, 0);
		gbc_labelUsuario.gridx = 0;
		gbc_labelUsuario.gridy = 0;
		add(labelUsuario, gbc_labelUsuario);

		labelVlrUsuario = new JLabel("");
		labelVlrUsuario.setPreferredSize(new Dimension(100, 20));
		labelVlrUsuario.setMinimumSize(new Dimension(100, 20));
		labelVlrUsuario.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_labelVlrUsuario = new GridBagConstraints();
		gbc_labelVlrUsuario.anchor = GridBagConstraints.WEST;
		gbc_labelVlrUsuario.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrUsuario.gridx = 1;
		gbc_labelVlrUsuario.gridy = 0;
		add(labelVlrUsuario, gbc_labelVlrUsuario);

		labelCaixa = new JLabel("Conta:");
		labelCaixa.setDisplayedMnemonic('t');
		labelCaixa.setLabelFor(comboCaixa);
		// Alt+T moves focus to the cash account combo through an action registered on this panel.
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.ALT_MASK, true), labelCaixa, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ScreenUtil.requisitarFoco(comboCaixa);
			}
		});
		GridBagConstraints gbc_labelCaixa = new GridBagConstraints();
		gbc_labelCaixa.insets = new Insets(0, 20, 0, 0);
		gbc_labelCaixa.anchor = GridBagConstraints.WEST;
		gbc_labelCaixa.gridx = 2;
		gbc_labelCaixa.gridy = 0;
		add(labelCaixa, gbc_labelCaixa);

		// Filled by getContaCaixa near the end of montaTela; enabled only with acessoAlterarConta
		// and something left to pay.
		comboCaixa = new JComboBox<>();
		comboCaixa.setPreferredSize(new Dimension(160, 20));
		comboCaixa.setMinimumSize(new Dimension(160, 20));
		GridBagConstraints gbc_comboCaixa = new GridBagConstraints();
		gbc_comboCaixa.insets = new Insets(0, 0, 0, 0);
		gbc_comboCaixa.anchor = GridBagConstraints.WEST;
		gbc_comboCaixa.gridx = 3;
		gbc_comboCaixa.gridy = 0;
		add(comboCaixa, gbc_comboCaixa);

		labelDataHora = new JLabel("Data/Hora:");
		labelDataHora.setDisplayedMnemonic('H');
		labelDataHora.setLabelFor(textData);
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.ALT_MASK, true), labelDataHora, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ScreenUtil.requisitarFoco(textData);
			}
		});
		GridBagConstraints gbc_labelDataHora = new GridBagConstraints();
		gbc_labelDataHora.anchor = GridBagConstraints.WEST;
		gbc_labelDataHora.insets = new Insets(0, 20, 0, 0);
		gbc_labelDataHora.gridx = 4;
		gbc_labelDataHora.gridy = 0;
		add(labelDataHora, gbc_labelDataHora);

		// Payment date, checked on focus loss against the requisition date and today, and set to
		// today by posicionaFoco and atualizaValoresCaixa.
		textData = new TTextField(12, TTextField.DATA);
		textData.setPreferredSize(new Dimension(90, 20));
		textData.setMinimumSize(new Dimension(90, 20));
		textData.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonData.doClick();
				}
			}
		});
		GridBagConstraints gbc_textData = new GridBagConstraints();
		gbc_textData.anchor = GridBagConstraints.WEST;
		gbc_textData.insets = new Insets(0, 0, 0, 0);
		gbc_textData.fill = GridBagConstraints.HORIZONTAL;
		gbc_textData.gridx = 5;
		gbc_textData.gridy = 0;
		add(textData, gbc_textData);

		buttonData = new JButton("");
		Funcoes.imagemPesquisa(buttonData);
		buttonData.setFocusable(false);
		buttonData.setMinimumSize(new Dimension(20, 20));
		buttonData.setPreferredSize(new Dimension(20, 20));
		buttonData.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(textData, buttonData, Caixa.this, true);
			}
		});
		GridBagConstraints gbc_buttonData = new GridBagConstraints();
		gbc_buttonData.anchor = GridBagConstraints.WEST;
		gbc_buttonData.insets = new Insets(0, 0, 0, 0);
		gbc_buttonData.gridx = 6;
		gbc_buttonData.gridy = 0;
		add(buttonData, gbc_buttonData);

		textHora = new TTextField(5, TTextField.HORA);
		textHora.setPreferredSize(new Dimension(60, 20));
		textHora.setMinimumSize(new Dimension(60, 20));
		GridBagConstraints gbc_textHora = new GridBagConstraints();
		gbc_textHora.anchor = GridBagConstraints.WEST;
		gbc_textHora.insets = new Insets(0, 0, 0, 0);
		gbc_textHora.gridx = 7;
		gbc_textHora.gridy = 0;
		add(textHora, gbc_textHora);

		// Empty label with weightx 1 absorbs spare width so the header widgets stay packed on the
		// left.
		labelAux1 = new JLabel("");
		GridBagConstraints gbc_labelAux1 = new GridBagConstraints();
		gbc_labelAux1.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelAux1.anchor = GridBagConstraints.WEST;
		gbc_labelAux1.weightx = 1.0;
		gbc_labelAux1.insets = new Insets(0, 0, 0, 0);
		gbc_labelAux1.gridx = 8;
		gbc_labelAux1.gridy = 0;
		add(labelAux1, gbc_labelAux1);

		// Main content at row 2, spanning the header's nine columns and taking all extra space;
		// the payer panel sits at row 1 of this panel itself, not inside panelConteudo.
		panelConteudo = new JPanel();
		panelConteudo.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelConteudo = new GridBagConstraints();
		gbc_panelConteudo.weighty = 1.0;
		gbc_panelConteudo.weightx = 1.0;
		gbc_panelConteudo.gridwidth = 9;
		gbc_panelConteudo.fill = GridBagConstraints.BOTH;
		gbc_panelConteudo.gridx = 0;
		gbc_panelConteudo.gridy = 2;
		gbc_panelConteudo.insets = new Insets(5, 0, 0, 0);
		add(panelConteudo, gbc_panelConteudo);

		GridBagLayout gbl_panelConteudo = new GridBagLayout();
		panelConteudo.setLayout(gbl_panelConteudo);

		panelPagador = new JPanel();
		panelPagador.setBorder(new TitledBorder(null, "Dados do Pagador", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelPagador = new GridBagConstraints();
		gbc_panelPagador.weighty = 0;
		gbc_panelPagador.weightx = 0;
		gbc_panelPagador.gridwidth = 9;
		gbc_panelPagador.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelPagador.gridx = 0;
		gbc_panelPagador.gridy = 1;
		gbc_panelPagador.insets = new Insets(3, 0, 0, 0);
		add(panelPagador, gbc_panelPagador);
		GridBagLayout gbl_panelPagador = new GridBagLayout();
		panelPagador.setLayout(gbl_panelPagador);

		labelNomePagador = new JLabel("Nome:");
		labelNomePagador.setDisplayedMnemonic('o');
		labelNomePagador.setLabelFor(textNomePagador);
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_MASK, true), labelNomePagador, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ScreenUtil.requisitarFoco(textNomePagador);
			}
		});
		GridBagConstraints gbc_labelNomePagador = new GridBagConstraints();
		gbc_labelNomePagador.insets = new Insets(3, 0, 0, 0);
		gbc_labelNomePagador.anchor = GridBagConstraints.WEST;
		gbc_labelNomePagador.gridx = 0;
		gbc_labelNomePagador.gridy = 0;
		panelPagador.add(labelNomePagador, gbc_labelNomePagador);

		// Payer name; gravarValores copies it into every new launch and may write it into the
		// patient record.
		textNomePagador = new TTextField(100, TTextField.TEXTO);
		textNomePagador.setMinimumSize(new Dimension(20, 20));
		textNomePagador.setPreferredSize(new Dimension(20, 20));
		GridBagConstraints gbc_textNomePagador = new GridBagConstraints();
		gbc_textNomePagador.insets = new Insets(3, 0, 0, 0);
		gbc_textNomePagador.fill = GridBagConstraints.HORIZONTAL;
		gbc_textNomePagador.weightx = 1.0;
		gbc_textNomePagador.anchor = GridBagConstraints.WEST;
		gbc_textNomePagador.gridx = 1;
		gbc_textNomePagador.gridy = 0;
		panelPagador.add(textNomePagador, gbc_textNomePagador);

		labelCpfPagador = new JLabel("CPF:");
		GridBagConstraints gbc_labelCpfPagador = new GridBagConstraints();
		gbc_labelCpfPagador.insets = new Insets(3, 20, 0, 0);
		gbc_labelCpfPagador.anchor = GridBagConstraints.WEST;
		gbc_labelCpfPagador.gridx = 2;
		gbc_labelCpfPagador.gridy = 0;
		panelPagador.add(labelCpfPagador, gbc_labelCpfPagador);

		// CPF field with the ###.###.###-## mask. Checks in this class look for any digit with
		// Funcoes.temNumero rather than testing for empty text.
		textCpfPagador = new TTextFieldCPF(80);
		ComponenteUtils.novaMascaraCPF("###.###.###-##", new TTextFieldCPF[] { textCpfPagador });
		textCpfPagador.setMinimumSize(new Dimension(110, 20));
		textCpfPagador.setPreferredSize(new Dimension(110, 20));
		// Validates the CPF only on a permanent focus loss and only when the text contains a
		// digit; an invalid CPF keeps focus with the text selected.
		textCpfPagador.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (e.isTemporary()) {
					return;
				}
				if (Funcoes.temNumero(textCpfPagador.getText().trim())) {
					if (!ValidaDoc.checkDoc(textCpfPagador.getText(), 8)) {
						Funcoes.mensagem(Caixa.this, "O CPF informado é inválido.", Funcoes.MENSAGEM_AVISO);
						textCpfPagador.selectAll();
						ScreenUtil.requisitarFoco(textCpfPagador);
					}
				}
			}
		});
		GridBagConstraints gbc_textCpfPagador = new GridBagConstraints();
		gbc_textCpfPagador.insets = new Insets(3, 0, 0, 0);
		gbc_textCpfPagador.anchor = GridBagConstraints.WEST;
		gbc_textCpfPagador.gridx = 3;
		gbc_textCpfPagador.gridy = 0;
		panelPagador.add(textCpfPagador, gbc_textCpfPagador);

		// Values grid: column 0 holds labels and column 1 amounts; columns 2 to 6 hold discount,
		// surcharge, fees, minimum, debt and change.
		panelValores = new JPanel();
		GridBagConstraints gbc_panelValores = new GridBagConstraints();
		gbc_panelValores.anchor = GridBagConstraints.WEST;
		gbc_panelValores.weighty = 0;
		gbc_panelValores.weightx = 0;
		gbc_panelValores.insets = new Insets(0, 0, 0, 0);
		gbc_panelValores.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelValores.gridx = 0;
		gbc_panelValores.gridy = 1;
		gbc_panelValores.gridwidth = 1;
		panelConteudo.add(panelValores, gbc_panelValores);
		GridBagLayout gbl_panelValores = new GridBagLayout();
		panelValores.setLayout(gbl_panelValores);

		labelValorExames = new JLabel("Valor Exames:");
		GridBagConstraints gbc_labelValorExames = new GridBagConstraints();
		gbc_labelValorExames.insets = new Insets(0, 0, 0, 0);
		gbc_labelValorExames.anchor = GridBagConstraints.WEST;
		gbc_labelValorExames.gridx = 0;
		gbc_labelValorExames.gridy = 0;
		panelValores.add(labelValorExames, gbc_labelValorExames);

		// Read-only amounts are labels with an untitled border so they look like boxed fields.
		labelVlrValorExames = new JLabel("");
		labelVlrValorExames.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrValorExames.setPreferredSize(new Dimension(80, 20));
		labelVlrValorExames.setMinimumSize(new Dimension(80, 20));
		labelVlrValorExames.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		gbc_labelVlrValorExames = new GridBagConstraints();
		gbc_labelVlrValorExames.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrValorExames.anchor = GridBagConstraints.WEST;
		gbc_labelVlrValorExames.gridx = 1;
		gbc_labelVlrValorExames.gridy = 0;
		panelValores.add(labelVlrValorExames, gbc_labelVlrValorExames);

		labelDesconto = new JLabel("Desconto:");
		labelDesconto.setDisplayedMnemonic('D');
		labelDesconto.setLabelFor(textPercentualDesconto);
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK, true), labelDesconto, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ScreenUtil.requisitarFoco(textPercentualDesconto);
			}
		});
		GridBagConstraints gbc_labelDesconto = new GridBagConstraints();
		gbc_labelDesconto.insets = new Insets(0, 20, 0, 0);
		gbc_labelDesconto.anchor = GridBagConstraints.WEST;
		gbc_labelDesconto.gridx = 2;
		gbc_labelDesconto.gridy = 0;
		panelValores.add(labelDesconto, gbc_labelDesconto);

		// Percentage with two decimals, paired with textDesconto; editing either one recalculates
		// the other through acaoCampos.
		textPercentualDesconto = new TTextField(5, TTextField.DECIMAL, 2);
		textPercentualDesconto.setMinimumSize(new Dimension(81, 20));
		textPercentualDesconto.setPreferredSize(new Dimension(81, 20));
		GridBagConstraints gbc_textPercentualDesconto = new GridBagConstraints();
		gbc_textPercentualDesconto.insets = new Insets(0, 0, 0, 0);
		gbc_textPercentualDesconto.anchor = GridBagConstraints.WEST;
		gbc_textPercentualDesconto.gridx = 3;
		gbc_textPercentualDesconto.gridy = 0;
		panelValores.add(textPercentualDesconto, gbc_textPercentualDesconto);

		labelPercentual1 = new JLabel("%");
		GridBagConstraints gbc_labelPercentual1 = new GridBagConstraints();
		gbc_labelPercentual1.insets = new Insets(0, 0, 0, 0);
		gbc_labelPercentual1.anchor = GridBagConstraints.WEST;
		gbc_labelPercentual1.gridx = 4;
		gbc_labelPercentual1.gridy = 0;
		panelValores.add(labelPercentual1, gbc_labelPercentual1);

		textDesconto = new TTextField(8, TTextField.DECIMAL, 2);
		textDesconto.setMinimumSize(new Dimension(80, 20));
		textDesconto.setPreferredSize(new Dimension(80, 20));
		GridBagConstraints gbcTextDesconto = new GridBagConstraints();
		gbcTextDesconto.insets = new Insets(0, 5, 0, 0);
		gbcTextDesconto.anchor = GridBagConstraints.WEST;
		gbcTextDesconto.gridx = 5;
		gbcTextDesconto.gridy = 0;
		panelValores.add(textDesconto, gbcTextDesconto);
		// Places the refresh icon at column 6 of row 0, just after the discount amount.
		montaLabelAtualizarDesconto();

		labelValorMateriais = new JLabel("Valor Materiais:");
		GridBagConstraints gbc_labelValorMateriais = new GridBagConstraints();
		gbc_labelValorMateriais.insets = new Insets(0, 0, 0, 0);
		gbc_labelValorMateriais.anchor = GridBagConstraints.WEST;
		gbc_labelValorMateriais.gridx = 0;
		gbc_labelValorMateriais.gridy = 1;
		panelValores.add(labelValorMateriais, gbc_labelValorMateriais);

		labelVlrValorMateriais = new JLabel("");
		labelVlrValorMateriais.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrValorMateriais.setPreferredSize(new Dimension(80, 20));
		labelVlrValorMateriais.setMinimumSize(new Dimension(80, 20));
		labelVlrValorMateriais.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_labelVlrValorMateriais = new GridBagConstraints();
		gbc_labelVlrValorMateriais.anchor = GridBagConstraints.WEST;
		gbc_labelVlrValorMateriais.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrValorMateriais.gridx = 1;
		gbc_labelVlrValorMateriais.gridy = 1;
		panelValores.add(labelVlrValorMateriais, gbc_labelVlrValorMateriais);

		labelAcrescimo = new JLabel("Acréscimo:");
		labelAcrescimo.setDisplayedMnemonic('m');
		labelAcrescimo.setLabelFor(textPercentualAcrescimo);
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK, true), labelAcrescimo, new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ScreenUtil.requisitarFoco(textPercentualAcrescimo);
			}
		});
		GridBagConstraints gbc_lblAcrescimo = new GridBagConstraints();
		gbc_lblAcrescimo.anchor = GridBagConstraints.WEST;
		gbc_lblAcrescimo.insets = new Insets(0, 20, 0, 0);
		gbc_lblAcrescimo.gridx = 2;
		gbc_lblAcrescimo.gridy = 1;
		panelValores.add(labelAcrescimo, gbc_lblAcrescimo);

		textPercentualAcrescimo = new TTextField(5, TTextField.DECIMAL, 2);
		textPercentualAcrescimo.setPreferredSize(new Dimension(81, 20));
		textPercentualAcrescimo.setMinimumSize(new Dimension(81, 20));
		GridBagConstraints gbc_textPercentualAcrescimo = new GridBagConstraints();
		gbc_textPercentualAcrescimo.insets = new Insets(0, 0, 0, 0);
		gbc_textPercentualAcrescimo.anchor = GridBagConstraints.WEST;
		gbc_textPercentualAcrescimo.gridx = 3;
		gbc_textPercentualAcrescimo.gridy = 1;
		panelValores.add(textPercentualAcrescimo, gbc_textPercentualAcrescimo);

		textAcrescimo = new TTextField(8, TTextField.DECIMAL, 2);
		textAcrescimo.setPreferredSize(new Dimension(80, 20));
		textAcrescimo.setMinimumSize(new Dimension(80, 20));
		GridBagConstraints gbc_textAcrescimo = new GridBagConstraints();
		gbc_textAcrescimo.insets = new Insets(0, 5, 0, 0);
		gbc_textAcrescimo.anchor = GridBagConstraints.WEST;
		gbc_textAcrescimo.gridx = 5;
		gbc_textAcrescimo.gridy = 1;
		panelValores.add(textAcrescimo, gbc_textAcrescimo);

		labelPercentual2 = new JLabel("%");
		GridBagConstraints gbc_labelPercentual2 = new GridBagConstraints();
		gbc_labelPercentual2.insets = new Insets(0, 0, 0, 0);
		gbc_labelPercentual2.anchor = GridBagConstraints.WEST;
		gbc_labelPercentual2.gridx = 4;
		gbc_labelPercentual2.gridy = 1;
		panelValores.add(labelPercentual2, gbc_labelPercentual2);

		// Fee total sits in row 2 next to the subtotal and is written by setTotalTaxa and
		// mostraValores.
		GridBagConstraints gbc_labelTotalTaxa = new GridBagConstraints();
		gbc_labelTotalTaxa.insets = new Insets(0, 20, 0, 0);
		gbc_labelTotalTaxa.anchor = GridBagConstraints.WEST;
		gbc_labelTotalTaxa.gridx = 2;
		gbc_labelTotalTaxa.gridy = 2;
		labelTotalTaxa = new JLabel("Valor Taxas:");
		panelValores.add(labelTotalTaxa, gbc_labelTotalTaxa);

		GridBagConstraints gbc_labelTotalVlrTaxa = new GridBagConstraints();
		gbc_labelTotalVlrTaxa.insets = new Insets(0, 0, 0, 0);
		gbc_labelTotalVlrTaxa.anchor = GridBagConstraints.WEST;
		gbc_labelTotalVlrTaxa.gridwidth = 3;
		gbc_labelTotalVlrTaxa.gridx = 3;
		gbc_labelTotalVlrTaxa.gridy = 2;
		labelTotalValorTaxa = new JLabel();
		labelTotalValorTaxa.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotalValorTaxa.setPreferredSize(new Dimension(80, 20));
		labelTotalValorTaxa.setMinimumSize(new Dimension(80, 20));
		labelTotalValorTaxa.setBorder(new TitledBorder(""));
		panelValores.add(labelTotalValorTaxa, gbc_labelTotalVlrTaxa);

		labelSubtotal = new JLabel("Subtotal:");
		GridBagConstraints gbc_labelSubtotal = new GridBagConstraints();
		gbc_labelSubtotal.anchor = GridBagConstraints.WEST;
		gbc_labelSubtotal.insets = new Insets(0, 0, 0, 20);
		gbc_labelSubtotal.gridx = 0;
		gbc_labelSubtotal.gridy = 2;
		panelValores.add(labelSubtotal, gbc_labelSubtotal);

		labelVlrSubtotal = new JLabel("");
		labelVlrSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrSubtotal.setPreferredSize(new Dimension(80, 20));
		labelVlrSubtotal.setMinimumSize(new Dimension(80, 20));
		labelVlrSubtotal.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_labelVlrSubtotal = new GridBagConstraints();
		gbc_labelVlrSubtotal.anchor = GridBagConstraints.WEST;
		gbc_labelVlrSubtotal.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrSubtotal.gridx = 1;
		gbc_labelVlrSubtotal.gridy = 2;
		panelValores.add(labelVlrSubtotal, gbc_labelVlrSubtotal);

		labelTotalPagar = new JLabel("Total a Pagar:");
		GridBagConstraints gbc_labelTotalPagar = new GridBagConstraints();
		gbc_labelTotalPagar.anchor = GridBagConstraints.WEST;
		gbc_labelTotalPagar.insets = new Insets(0, 0, 0, 0);
		gbc_labelTotalPagar.gridx = 0;
		gbc_labelTotalPagar.gridy = 3;
		panelValores.add(labelTotalPagar, gbc_labelTotalPagar);

		labelVlrTotalPagar = new JLabel("");
		labelVlrTotalPagar.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotalPagar.setMinimumSize(new Dimension(80, 20));
		labelVlrTotalPagar.setPreferredSize(new Dimension(80, 20));
		labelVlrTotalPagar.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_labelVlrTotalPagar = new GridBagConstraints();
		gbc_labelVlrTotalPagar.gridwidth = 3;
		gbc_labelVlrTotalPagar.anchor = GridBagConstraints.WEST;
		gbc_labelVlrTotalPagar.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrTotalPagar.gridx = 1;
		gbc_labelVlrTotalPagar.gridy = 3;
		panelValores.add(labelVlrTotalPagar, gbc_labelVlrTotalPagar);

		// Minimum value row in blue; setDadosConvenio fills and shows it only when the convênio
		// minimum exceeds exams plus materials.
		labelValorMinimo = new JLabel("Valor mínimo:");
		labelValorMinimo.setToolTipText("Valor mínimo do convênio.");
		labelValorMinimo.setForeground(Color.BLUE);
		GridBagConstraints gbc_labelValorMinimo = new GridBagConstraints();
		gbc_labelValorMinimo.anchor = GridBagConstraints.WEST;
		gbc_labelValorMinimo.insets = new Insets(0, 20, 0, 0);
		gbc_labelValorMinimo.gridx = 2;
		gbc_labelValorMinimo.gridy = 3;
		panelValores.add(labelValorMinimo, gbc_labelValorMinimo);

		labelVlrValorMinimo = new JLabel("");
		labelVlrValorMinimo.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrValorMinimo.setMinimumSize(new Dimension(80, 20));
		labelVlrValorMinimo.setPreferredSize(new Dimension(80, 20));
		labelVlrValorMinimo.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_labelVlrValorMinimo = new GridBagConstraints();
		gbc_labelVlrValorMinimo.gridwidth = 3;
		gbc_labelVlrValorMinimo.anchor = GridBagConstraints.WEST;
		gbc_labelVlrValorMinimo.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrValorMinimo.gridx = 3;
		gbc_labelVlrValorMinimo.gridy = 3;
		panelValores.add(labelVlrValorMinimo, gbc_labelVlrValorMinimo);

		// Row 4 shows remaining value and debt; destacarSaldo paints them red when positive.
		labelValorRestante = new JLabel("Valor Restante:");
		GridBagConstraints gbc_labelValorRestante = new GridBagConstraints();
		gbc_labelValorRestante.anchor = GridBagConstraints.WEST;
		gbc_labelValorRestante.insets = new Insets(10, 0, 0, 0);
		gbc_labelValorRestante.gridx = 0;
		gbc_labelValorRestante.gridy = 4;
		panelValores.add(labelValorRestante, gbc_labelValorRestante);

		labelVlrValorRestante = new JLabel("");
		labelVlrValorRestante.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrValorRestante.setPreferredSize(new Dimension(80, 20));
		labelVlrValorRestante.setMinimumSize(new Dimension(80, 20));
		labelVlrValorRestante.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_labelVlrValorRestante = new GridBagConstraints();
		gbc_labelVlrValorRestante.anchor = GridBagConstraints.WEST;
		gbc_labelVlrValorRestante.insets = new Insets(10, 0, 0, 0);
		gbc_labelVlrValorRestante.gridx = 1;
		gbc_labelVlrValorRestante.gridy = 4;
		panelValores.add(labelVlrValorRestante, gbc_labelVlrValorRestante);

		labelSaldoDevedor = new JLabel("Saldo Devedor:");
		GridBagConstraints gbc_lblSaldoDevedor = new GridBagConstraints();
		gbc_lblSaldoDevedor.anchor = GridBagConstraints.WEST;
		gbc_lblSaldoDevedor.insets = new Insets(10, 20, 0, 0);
		gbc_lblSaldoDevedor.gridx = 2;
		gbc_lblSaldoDevedor.gridy = 4;
		panelValores.add(labelSaldoDevedor, gbc_lblSaldoDevedor);

		labelVlrSaldoDevedor = new JLabel("");
		labelVlrSaldoDevedor.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrSaldoDevedor.setPreferredSize(new Dimension(80, 20));
		labelVlrSaldoDevedor.setMinimumSize(new Dimension(80, 20));
		labelVlrSaldoDevedor.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_labelVlrSaldoDevedor = new GridBagConstraints();
		gbc_labelVlrSaldoDevedor.gridwidth = 3;
		gbc_labelVlrSaldoDevedor.anchor = GridBagConstraints.WEST;
		gbc_labelVlrSaldoDevedor.insets = new Insets(10, 0, 0, 0);
		gbc_labelVlrSaldoDevedor.gridx = 3;
		gbc_labelVlrSaldoDevedor.gridy = 4;
		panelValores.add(labelVlrSaldoDevedor, gbc_labelVlrSaldoDevedor);

		labelValorPago = new JLabel("Valor Pago:");
		labelValorPago.setDisplayedMnemonic('V');
		labelValorPago.setLabelFor(textValorPago);
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.ALT_MASK, true), labelValorPago, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ScreenUtil.requisitarFoco(textValorPago);
			}
		});

		GridBagConstraints gbc_labelValorPago = new GridBagConstraints();
		gbc_labelValorPago.anchor = GridBagConstraints.WEST;
		gbc_labelValorPago.insets = new Insets(0, 0, 0, 0);
		gbc_labelValorPago.gridx = 0;
		gbc_labelValorPago.gridy = 5;
		panelValores.add(labelValorPago, gbc_labelValorPago);

		// Amount being paid now. Focusing it rebuilds the detail panel for the current type, and
		// its key and action events recalculate change as it is typed.
		textValorPago = new TTextField(8, TTextField.DECIMAL, 2);
		textValorPago.setPreferredSize(new Dimension(80, 20));
		textValorPago.setMinimumSize(new Dimension(80, 20));
		textValorPago.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				montaInformacoesPagamento(true);
			}
		});
		GridBagConstraints gbc_textValorPago = new GridBagConstraints();
		gbc_textValorPago.anchor = GridBagConstraints.WEST;
		gbc_textValorPago.insets = new Insets(0, 0, 0, 0);
		gbc_textValorPago.gridx = 1;
		gbc_textValorPago.gridy = 5;
		panelValores.add(textValorPago, gbc_textValorPago);

		// Change label, written by recalcularTroco and mostraValores and coloured by
		// destacarSaldo.
		labelTroco = new JLabel("Troco:");
		GridBagConstraints gbc_labelTroco = new GridBagConstraints();
		gbc_labelTroco.anchor = GridBagConstraints.WEST;
		gbc_labelTroco.insets = new Insets(0, 20, 0, 0);
		gbc_labelTroco.gridx = 2;
		gbc_labelTroco.gridy = 5;
		panelValores.add(labelTroco, gbc_labelTroco);

		labelVlrTroco = new JLabel("");
		labelVlrTroco.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTroco.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		labelVlrTroco.setMinimumSize(new Dimension(80, 20));
		labelVlrTroco.setPreferredSize(new Dimension(80, 20));
		GridBagConstraints gbc_labelVlrTroco = new GridBagConstraints();
		gbc_labelVlrTroco.gridwidth = 3;
		gbc_labelVlrTroco.anchor = GridBagConstraints.WEST;
		gbc_labelVlrTroco.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrTroco.gridx = 3;
		gbc_labelVlrTroco.gridy = 5;
		panelValores.add(labelVlrTroco, gbc_labelVlrTroco);

		labelFormaPagamento = new JLabel("Forma Pagto.:");
		labelFormaPagamento.setDisplayedMnemonic('g');
		labelFormaPagamento.setLabelFor(comboFormaPagamento);
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.ALT_MASK, true), labelFormaPagamento, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ScreenUtil.requisitarFoco(comboFormaPagamento);
			}
		});
		GridBagConstraints gbc_labelFormaPagamento = new GridBagConstraints();
		gbc_labelFormaPagamento.anchor = GridBagConstraints.WEST;
		gbc_labelFormaPagamento.insets = new Insets(0, 0, 0, 0);
		gbc_labelFormaPagamento.gridx = 0;
		gbc_labelFormaPagamento.gridy = 6;
		panelValores.add(labelFormaPagamento, gbc_labelFormaPagamento);

		comboFormaPagamento.setMinimumSize(new Dimension(160, 20));
		comboFormaPagamento.setPreferredSize(new Dimension(160, 20));
		GridBagConstraints gbc_comboFormaPagamento = new GridBagConstraints();
		gbc_comboFormaPagamento.anchor = GridBagConstraints.WEST;
		gbc_comboFormaPagamento.gridwidth = 2;
		gbc_comboFormaPagamento.insets = new Insets(0, 0, 0, 0);
		gbc_comboFormaPagamento.gridx = 1;
		gbc_comboFormaPagamento.gridy = 6;
		panelValores.add(comboFormaPagamento, gbc_comboFormaPagamento);

		// Filler in row 8 with weights 1 that pushes the value rows to the top of the grid.
		labelAux4 = new JLabel("");
		GridBagConstraints gbc_labelAux4 = new GridBagConstraints();
		gbc_labelAux4.weighty = 1;
		gbc_labelAux4.weightx = 1;
		gbc_labelAux4.fill = GridBagConstraints.BOTH;
		gbc_labelAux4.gridwidth = 7;
		gbc_labelAux4.gridx = 0;
		gbc_labelAux4.gridy = 8;
		panelValores.add(labelAux4, gbc_labelAux4);

		// Detail area for the chosen payment type at row 7, spanning six columns;
		// montaInformacoesPagamento replaces its content.
		panelInformacoes = new JPanel();
		GridBagConstraints gbc_panelInformacoes = new GridBagConstraints();
		gbc_panelInformacoes.gridwidth = 6;
		gbc_panelInformacoes.insets = new Insets(5, 0, 0, 0);
		gbc_panelInformacoes.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelInformacoes.gridx = 0;
		gbc_panelInformacoes.gridy = 7;
		panelValores.add(panelInformacoes, gbc_panelInformacoes);

		// Payment list on the right, spanning rows 1 and 2 of panelConteudo and stretching
		// vertically.
		panelPagamentos = new JPanel();
		panelPagamentos.setBorder(new TitledBorder(null, "Pagamentos", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelPagamentos = new GridBagConstraints();
		gbc_panelPagamentos.anchor = GridBagConstraints.EAST;
		gbc_panelPagamentos.weighty = 1;
		gbc_panelPagamentos.gridheight = 2;
		gbc_panelPagamentos.fill = GridBagConstraints.VERTICAL;
		gbc_panelPagamentos.gridx = 2;
		gbc_panelPagamentos.gridy = 1;
		panelConteudo.add(panelPagamentos, gbc_panelPagamentos);
		panelPagamentos.setLayout(new BorderLayout(0, 0));

		listPagamentos.setCellRenderer(new ListRenderer());
		// Chooses the buttons for the selected payment. Nothing selected hides both. A saved
		// repasse shows Remover unless it is billed, and stops there; a saved caução also shows
		// Editar; other saved payments show Estornar; unsaved entries show Remover. The access
		// checks further down then narrow the visibility.
		listPagamentos.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (e.getFirstIndex() >= 0) {
					// Reacts only to the final event of a selection gesture, not to the
					// intermediate ones fired while the selection is still changing.
					if (!e.getValueIsAdjusting()) {
						Pagamento aux = (Pagamento) listPagamentos.getSelectedValue();
						if (aux == null) {
							buttonEditar.setVisible(false);
							buttonEstorno.setVisible(false);
							return;
						}
						if (aux.salvo) {
							if (aux != null && aux instanceof PagamentoRepasse) {
								if (((PagamentoRepasse) aux).isFaturado) {
									buttonEstorno.setVisible(false);
								}
								else {
									buttonEstorno.setText("Remover");
									buttonEstorno.setVisible(true);
								}
								return;
							}
							else if (aux.tipoPagamento.equalsIgnoreCase(TipoPagamento.CAUCAO.tipo)) {
								buttonEditar.setVisible(true);
							}
							buttonEstorno.setVisible(true);
							buttonEstorno.setText("Estornar");
						}
						else {
							buttonEditar.setVisible(false);
							buttonEstorno.setVisible(true);
							buttonEstorno.setText("Remover");
						}
						// A saved PagamentoRepasse has already returned above, so this applies to
						// the other repasse entries, whose removal needs both reversal
						// permissions.
						if (aux.tipoPagamento.equalsIgnoreCase(TipoPagamento.REPASSE.tipo)) {
							buttonEstorno.setVisible(acessoPermitirEstorno && acessoPermitirEstornarRepasse);
						}
						else if (aux.salvo) {
							// verifica se o lançamento não foi transferido para a conta corrente
							if (aux.lancamentoDestino != null && !Acesso.getAcesso(acessoEstornarPagamentoTransferido)) {
								// A saved payment with lancamentoDestino set hides the button
								// unless the transferred-payment access is granted; otherwise the
								// general reversal permission decides.
								buttonEstorno.setVisible(false);
							}
							else {
								buttonEstorno.setVisible(acessoPermitirEstorno);
							}
						}
						else {
							// Unsaved, non-repasse entries can always be removed.
							buttonEstorno.setVisible(true);
						}
					}
				}
			}
		});
		// Keeps the screen in step with the payment list: each addition or removal recalculates
		// totals, re-enables the payment inputs, and rebuilds the detail panel only when the
		// amount received is below getValorTotal and that total is not negative, otherwise empties
		// it. contentsChanged does nothing, so content-change events from the model do not
		// recalculate.
		modeloListaAnteriores.addListDataListener(new ListDataListener() {

			@Override
			public void intervalRemoved(ListDataEvent e) {
				recalculaValores();
				controlaFormasPagamento(getValorRecebido());
				montaInformacoesPagamento(getValorRecebido() < getValorTotal() && !(getValorTotal() < 0));
				controlaCampos();
				if (textValorPago.isEnabled()) {
					// After a removal the cursor goes back to the amount field, if enabled, so the
					// removed value can be entered again.
					ScreenUtil.requisitarFoco(textValorPago);
				}
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
				recalculaValores();
				controlaFormasPagamento(getValorRecebido());
				montaInformacoesPagamento(getValorRecebido() < getValorTotal() && !(getValorTotal() < 0));
				controlaCampos();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {}
		});

		scrollPagamentos = new JScrollPane(listPagamentos);
		scrollPagamentos.setMinimumSize(new Dimension(170, 20));
		scrollPagamentos.setPreferredSize(new Dimension(170, 20));
		// No horizontal scrolling, so the list column keeps its fixed 170-pixel width.
		scrollPagamentos.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPagamentos.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		panelPagamentos.add(scrollPagamentos, BorderLayout.CENTER);

		buttonEditar = new JButton("Editar");
		buttonEditar.setMargin(new Insets(2, 10, 2, 10));
		// Editar starts hidden; only the selection listener shows it, for saved caução payments.
		buttonEditar.setVisible(false);
		buttonEstorno = new JButton("Estornar");
		buttonEstorno.setMargin(new Insets(2, 10, 2, 10));

		JPanel panelBotoesPagamento = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panelBotoesPagamento.add(buttonEditar);
		panelBotoesPagamento.add(buttonEstorno);

		panelPagamentos.add(panelBotoesPagamento, BorderLayout.SOUTH);

		panelObservacoes = new JPanel();
		panelObservacoes.setBorder(new TitledBorder(null, "Observações", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelObservacoes = new GridBagConstraints();
		gbc_panelObservacoes.weightx = 1.0;
		gbc_panelObservacoes.anchor = GridBagConstraints.SOUTHWEST;
		gbc_panelObservacoes.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelObservacoes.gridx = 0;
		gbc_panelObservacoes.gridy = 2;
		gbc_panelObservacoes.gridwidth = 2;
		panelConteudo.add(panelObservacoes, gbc_panelObservacoes);
		panelObservacoes.setLayout(new BorderLayout(0, 0));

		// Observations limited by TTextAreaDocument(500).
		areaObservacoes = new JTextArea(new TTextAreaDocument(500));
		scrollObservacoes = new JScrollPane(areaObservacoes);
		scrollObservacoes.setMinimumSize(new Dimension(20, 40));
		scrollObservacoes.setPreferredSize(new Dimension(20, 40));
		scrollObservacoes.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panelObservacoes.add(scrollObservacoes, BorderLayout.CENTER);

		// Explicit tab order for the panel, with a second order inside panelInformacoes for the
		// detail fields.
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] { comboCaixa, textData, textHora, panelPagador, panelConteudo, textNomePagador, textCpfPagador, panelValores, textPercentualDesconto, textDesconto, textPercentualAcrescimo, textAcrescimo, textValorPago, comboFormaPagamento, panelInformacoes, panelObservacoes, areaObservacoes, }));
		panelInformacoes.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] { textTransferenciaBancaria, textDataTransferenciaBancaria, textBanco, textAgencia, textContaCorrente, textNumeroCheque, textDataPreDatado, comboBandeira, textNumeroCartao, textValidadeCartao, textNumeroPromissoria, textNomeFuncionario, textSetorDescFolha, textAutorizadoDescFolha, textDocumentoBoleto, textVencimentoBoleto, buttonAdicionar, }));

		// Cash accounts are loaded with the initial branch code, before any setFilial call can
		// change it.
		getContaCaixa(comboCaixa);
		recalculaValores();
		controlaCampos();
		/* Ações padrão */
		FocusAdapter focoCampos = new FocusAdapter() {

			// Losing focus in a value field posts that field's action event, so its action
			// listeners run with the final text.
			@Override
			public void focusLost(FocusEvent e) {
				((TTextField) e.getSource()).postActionEvent();
			}
		};
		// Every key release also posts the action event, so discount, surcharge and amount fields
		// recalculate as the user types.
		KeyAdapter teclaCampos = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				((TTextField) e.getSource()).postActionEvent();
			}
		};

		// Recalculates the partner of the edited field, then refreshes the payment inputs.
		// Percentage fields derive the amount and amount fields derive the percentage, each only
		// when service.isValorAlterado reports a change against the last recorded text. Discount
		// edits also run testaDesconto once per event.
		ActionListener acaoCampos = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == textPercentualAcrescimo) {
					if (service.isValorAlterado(textPercentualAcrescimo.getText(), valorPercentualAcrescimoAnterior)) {
						calculaValorAcrescimo();
					}
				}
				else if (e.getSource() == textPercentualDesconto) {
					if (service.isValorAlterado(textPercentualDesconto.getText(), valorDescontoPercentualAnterior)) {
						calculaValorDesconto();
					}
					if (isTestarDesconto) {
						isTestarDesconto = false;
						testaDesconto();
						isTestarDesconto = true;
					}
				}
				else if (e.getSource() == textAcrescimo) {
					if (service.isValorAlterado(textAcrescimo.getText(), valorAcrescimoAnterior)) {
						calculaPercentualAcrescimo();
					}
				}
				else if (e.getSource() == textDesconto) {
					if (service.isValorAlterado(textDesconto.getText(), valorDescontoAnterior)) {
						calculaPercentualDesconto();
					}
					if (isTestarDesconto) {
						isTestarDesconto = false;
						testaDesconto();
						isTestarDesconto = true;
					}
				}
				// Every value change ends by re-evaluating whether more payment can be entered and
				// redrawing the detail panel.
				controlaFormasPagamento(getValorRecebido());
				montaInformacoesPagamento(getValorRecebido() < getValorTotal() && !(getValorTotal() < 0));
				controlaCampos();
			}
		};
		// Reads the typed amount into valorDesconto, treating an empty field as zero, and records
		// it as the last seen text before recalculating.
		textDesconto.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// atualiza o desconto quando o campo textDesconto é alterado manualmente
				valorDesconto = (!Funcoes.textoVazio(textDesconto)) ? new BigDecimal(textDesconto.getText()) : BigDecimal.ZERO;
				valorDescontoAnterior = textDesconto.getText();
				calculaValorDesconto();
			}
		});
		textPercentualDesconto.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// When the typed discount amount already covers everything unpaid, the percentage
				// is re-derived from the amount. Example: subtotal 100.00 with 30.00 received and
				// 70.00 in textDesconto gives 70.00 <= 70.00, so the last seen text is cleared and
				// calculaPercentualDesconto runs.
				BigDecimal vlrRecebido = new BigDecimal(String.valueOf(getValorRecebido())).setScale(2, round);
				if (getSubTotal().setScale(2, round).subtract(vlrRecebido).compareTo(new BigDecimal(textDesconto.getText())) <= 0) {
					setValorDescontoAnterior("");
					calculaPercentualDesconto();
				}
			}
		});
		// The amount field gets the same focus and key posting, but its own action listener only
		// recalculates; it does not go through acaoCampos.
		textValorPago.addFocusListener(focoCampos);
		textPercentualDesconto.addFocusListener(focoCampos);
		textDesconto.addFocusListener(focoCampos);
		textPercentualAcrescimo.addFocusListener(focoCampos);
		textAcrescimo.addFocusListener(focoCampos);
		textValorPago.addKeyListener(teclaCampos);
		textPercentualDesconto.addKeyListener(teclaCampos);
		textDesconto.addKeyListener(teclaCampos);
		textPercentualAcrescimo.addKeyListener(teclaCampos);
		textAcrescimo.addKeyListener(teclaCampos);
		// acaoCampos is attached only to the four discount and surcharge fields.
		textPercentualDesconto.addActionListener(acaoCampos);
		textDesconto.addActionListener(acaoCampos);
		textPercentualAcrescimo.addActionListener(acaoCampos);
		textAcrescimo.addActionListener(acaoCampos);
		textValorPago.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				recalculaValores();
			}

		});

		// Date check on focus loss: skipped when focus moves to a button, so the picker can fill
		// the field first. Otherwise, when the requisition date is known, dates before it or after
		// now are refused and the field keeps focus.
		textData.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() instanceof JButton) {
					return;
				}
				if (dataRequisicao != null && Funcoes.stringToDate(textData.getText()).before(dataRequisicao)) {
					Funcoes.mensagem(getTopLevelAncestor(), "A data de pagamento não pode ser inferior a data de abertura da requisição.", Funcoes.MENSAGEM_AVISO);
					textData.selectAll();
					ScreenUtil.requisitarFoco(textData);
				}
				else if (dataRequisicao != null && Funcoes.stringToDate(textData.getText()).after(new Date())) {
					Funcoes.mensagem(getTopLevelAncestor(), "A data de pagamento não pode ser superior a data atual.", Funcoes.MENSAGEM_AVISO);
					textData.selectAll();
					ScreenUtil.requisitarFoco(textData);
				}
			}
		});

		comboFormaPagamento.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Item events fire for the deselected and the selected type; only the newly
				// selected one rebuilds the detail panel.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					montaInformacoesPagamento(true);
				}
			}
		});

		buttonEstorno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reversal or removal of the selected payment is handled by the service.
				service.estonarPagamentos();
			}
		});

		// Editar on a saved caução: after confirmation the entry leaves the list, a stub of its
		// launch goes to listaLancamentosEstornados, and later on the event thread req_totpago is
		// rewritten and the launch reversed. The amount returns to textValorPago so it can be
		// entered again with another type. Unsaved entries are simply removed.
		buttonEditar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PagamentoCaucao pagamento = (PagamentoCaucao) listPagamentos.getSelectedValue();
				if (pagamento.salvo) {
					boolean resposta = Funcoes.mensagem(Caixa.this, "Deseja editar o pagamento caução de R$ " + Funcoes.formataDecimal(pagamento.valor.doubleValue()) + "?\nA operação não pode ser desfeita.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
					if (resposta) {
						modeloListaAnteriores.removeElement(pagamento);
						FilialVO filial = new FilialVO();
						filial.setCodigo(pagamento.codigoFilial);
						EstacaoVO estacao = new EstacaoVO();
						estacao.setCodigo(pagamento.codigoEstacao);
						LancamentoBean lancto = new LancamentoBean();
						lancto.setFilial(filial);
						lancto.setCodigo(pagamento.codigoLancamento);
						lancto.setEstacao(estacao);
						lancto.setSituacao(pagamento.situacao);
						// The stub carries just enough to identify the launch: filial, code,
						// station and situation.
						listaLancamentosEstornados.add(lancto);
						/* Atualiza o total pago da requisição e estorna o lançamento do pagamento */
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								// Queued with invokeLater, this runs after the removal above, so
								// getValorRecebidoSalvo no longer counts the caução. Example: a
								// saved 100.00 payment and a removed 40.00 caução leave 100.0 as
								// the basis for req_totpago. On failure Conexao.anulaSQL is
								// attempted and the error shown.
								Statement st = Conexao.getStatement();
								try {
									StringBuilder buf = new StringBuilder();
									buf.append(" update requisicao ");
									buf.append("    set req_totpago = ").append(Funcoes.limpaDecimal(String.valueOf(getValorRecebidoSalvo())));
									buf.append("  where fil_codigo = ").append(codigoFilial);
									buf.append("    and req_codigo = ").append(codigoRequisicao);
									Conexao.execute(codigoFilial, st, buf);
									LancamentoBean lanctoAux = (LancamentoBean) new LancamentoService().get(codigoFilial, String.valueOf(pagamento.codigoLancamento), String.valueOf(pagamento.codigoEstacao));
									// The launch is reloaded by filial, code and station, then
									// reversed with the code "R".
									new LancamentoService().estornoCancelamento(lanctoAux, "R", false, null);
								}
								catch (Exception ex) {
									try {
										Conexao.anulaSQL();
									}
									catch (Exception e1) {}
									ErrorLogger.mostraMensagem(Caixa.this, ex.getMessage(), ex.getStackTrace());
								}
							}
						});
						// Putting the amount back and recalculating lets the user enter the caução
						// value again at once.
						textValorPago.setText(Funcoes.formataDecimal(pagamento.valor.doubleValue()));
						recalculaValores();
						controlaCampos();
						ScreenUtil.requisitarFoco(textValorPago);
						ScreenUtil.requisitarFoco(comboRepasse);
						return;
					}
				}
				else {
					// Entries not saved yet have nothing stored, so removing them from the list is
					// all that is needed.
					modeloListaAnteriores.removeElement(pagamento);
				}
				controlaCampos();
			}
		});
		/* Inicializar os dados */
		recalculaValores();

		// Initial pass: totals, the card validity listener, payment inputs enabled as if nothing
		// were paid, detail panel and field states; limpaValores then resets everything to an
		// empty requisition.
		mostraValores(null);
		listener();
		controlaFormasPagamento(0.0);
		montaInformacoesPagamento(true);
		controlaCampos();
		limpaValores();
		setName("Caixa");
		textPercentualDesconto.setName("textPercentualDesconto");
		textDesconto.setName("textDesconto");
	}


	/**
	 * Runs before a payment is added. Pix needs a filled date that Funcoes.verificaData accepts,
	 * not before the requisition date and not after now. A boleto is refused only when
	 * verificaData accepts its due date and Funcoes.verificaDataAtual does not. Other types go
	 * straight to service.adicionaPagamento(true), whereas validarFinalizar passes false.
	 */
	private void validaDataPagamento() {
		TipoPagamento aux = (TipoPagamento) comboFormaPagamento.getSelectedItem();
		if (aux.codigo == TipoPagamento.PIX.codigo) {
			if (Funcoes.textoVazio(textDataPix.getText())) {
				Funcoes.mensagem(getTopLevelAncestor(), "A data do pix deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataPix);
				return;
			}
			if (!Funcoes.verificaData(textDataPix.getText())) {
				Funcoes.mensagem(getTopLevelAncestor(), "Data do Pix inv\u00e1lida.", Funcoes.MENSAGEM_AVISO);
				textDataPix.selectAll();
				ScreenUtil.requisitarFoco(textDataPix);
				return;
			}
			if (dataRequisicao != null && Funcoes.stringToDate(textDataPix.getText()).before(dataRequisicao)) {
				Funcoes.mensagem(getTopLevelAncestor(), "A data de pagamento do pix n\u00e3o pode ser inferior a data de abertura da requisi\u00e7\u00e3o.", Funcoes.MENSAGEM_AVISO);
				textDataPix.selectAll();
				ScreenUtil.requisitarFoco(textDataPix);
				return;
			}
			if (Funcoes.stringToDate(textDataPix.getText()).after(new Date())) {
				Funcoes.mensagem(getTopLevelAncestor(), "A data de pagamento do pix n\u00e3o pode ser superior a data atual.", Funcoes.MENSAGEM_AVISO);
				textDataPix.selectAll();
				ScreenUtil.requisitarFoco(textDataPix);
				return;
			}
		} else if (aux.codigo == TipoPagamento.BOLETO.codigo) {
			if (Funcoes.verificaData(textVencimentoBoleto.getText()) && !Funcoes.verificaDataAtual(textVencimentoBoleto.getText())) {
				Funcoes.mensagem(this, "Data de vencimento inv\u00e1lida.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textVencimentoBoleto);
				return;
			}
		}
		service.adicionaPagamento(true);
	}


	/**
	 * Shared look for the small picker buttons created inside the detail layouts.
	 */
	private void montaBotaoData(JButton button) {
		Funcoes.imagemPesquisa(button);
		button.setFocusable(false);
		button.setMinimumSize(new Dimension(20, 20));
		button.setPreferredSize(new Dimension(20, 20));
	}


	/**
	 * Places the refresh icon, hidden at first. A click zeroes both discount values and fields,
	 * lets the service recalculate, sets acessoMovimentarCaixa back to true, rebuilds the detail
	 * panel and hides the icon again.
	 */
	private void montaLabelAtualizarDesconto() {
		labelAtualizarDesconto.setMinimumSize(new Dimension(20, 20));
		labelAtualizarDesconto.setPreferredSize(new Dimension(20, 20));
		GridBagConstraints gbcLabelAux2 = new GridBagConstraints();
		gbcLabelAux2.weightx = 1.0;
		gbcLabelAux2.fill = GridBagConstraints.HORIZONTAL;
		gbcLabelAux2.anchor = GridBagConstraints.WEST;
		gbcLabelAux2.insets = new Insets(0, 5, 0, 0);
		gbcLabelAux2.gridx = 6;
		gbcLabelAux2.gridy = 0;
		panelValores.add(labelAtualizarDesconto, gbcLabelAux2);
		exibirLabelAtualizarDesconto(false);
		labelAtualizarDesconto.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		labelAtualizarDesconto.setToolTipText("Atualizar desconto");
		labelAtualizarDesconto.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				valorDesconto = BigDecimal.ZERO;
				percentualDesconto = BigDecimal.ZERO;
				textPercentualDesconto.setText(Funcoes.formataDecimal(percentualDesconto.setScale(2, round).doubleValue()));
				textDesconto.setText(Funcoes.formataDecimal(valorDesconto.setScale(2, round).doubleValue()));
				service.calculaValorDesconto(false);
				setMovimentarCaixa(true);
				montaInformacoesPagamento(true);
				exibirLabelAtualizarDesconto(false);
			}
		});
	}


	/**
	 * Direct visibility switch; the no-argument overload only ever shows the icon, under its
	 * discount conditions.
	 */
	public void exibirLabelAtualizarDesconto(boolean exibir) {
		labelAtualizarDesconto.setVisible(exibir);
	}


	public Boolean getRequisicaoNova() {
		return requisicaoNova;
	}


	public void setRequisicaoNova(Boolean requisicaoNova) {
		this.requisicaoNova = requisicaoNova;
	}


	/**
	 * Switches the plan field between free text and a two-digit category mask, depending on
	 * whether the selected repasse convênio uses the IBCM protocol. Skipped while the combo is
	 * being refilled and when nothing is selected.
	 */
	private void verificaMudancaPlanoCategoria() {
		// Se for para ignorar. Isto é, se a combo estiver sendo criada. Ai nao
		// executa o codigo abaixo.
		if (adicionandoItensComboRepasse) {
			return;
		}
		DadosConvenios repasse = (DadosConvenios) comboRepasse.getSelectedItem();
		if (repasse == null) {
			return;
		}
		if (service.isProtocoloIBCM(repasse)) {
			labelPlano.setText("Cat.IPE:");
			textPlano.setValue(null);
			try {
				textPlano.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##")));
			} catch (Exception e) {
				// A máscara fixa é válida.
			}
		} else {
			labelPlano.setText("Plano:");
			textPlano.setFormatterFactory(null);
		}
	}


	/**
	 * Obter requisição atual
	 */
	private RequisicaoBean getRequisicaoSelecionada() {
		// Loads the requisition bean by filial and requisition code; returns null when there is no
		// requisition, or when the lookup fails after showing the error.
		if (codigoRequisicao <= 0) {
			return null;
		}
		try {
			Map<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", codigoFilial);
			chaves.put("req_codigo", codigoRequisicao);
			return (RequisicaoBean) new RequisicaoService().getBean(chaves);
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel buscar nota fiscal", e.getStackTrace());
		}
		return null;
	}


	/**
	 * Either issues an invoice for payments that still lack one or offers to reprint existing
	 * ones. A new invoice sums the unbilled payments and takes the payer from the screen, then
	 * from the patient record, or stops asking for payer data unless the patient is a legal
	 * entity. When the invoice comes back in situation "A", its code, number and series are copied
	 * onto the matching list entries.
	 */
	public void gerarNotaFiscal() {
		carregarNotaFiscalExistente();

		try {
			boolean pessoaJuridica = pacientePessoaJuridica(codPaciente);
			if (!listaPagamentosSemNota.isEmpty()) {
				BigDecimal valorNota = BigDecimal.ZERO;
				// new BigDecimal(double) keeps the binary expansion, which the setScale below
				// rounds away. Example: payments 50.0 and 30.1 sum to about 80.1000000000000014
				// before scaling to 80.10 with two places.
				for (Pagamento pago : listaPagamentosSemNota) {
					// Somo os pagamentos da requisicao que ainda nao tem nota.
					valorNota = valorNota.add(new BigDecimal(pago.valor.doubleValue()));
				}
				valorNota = valorNota.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
				DialogNotaFiscalSaida dialogNota = NotaFiscalSaida.novaInstancia(Laboratorio.getInstancia(), true, null, codigoFilial);
				NotaFiscalSaida nota = null;
				if (dialogNota != null) {
					nota = dialogNota.getNotaFiscalSaida();
				}
				if (nota != null) {
					nota.setDataEmissao(new Date());
					// Payer priority: typed name plus a CPF with digits; else the patient's stored
					// name and CPF; else, for a patient that is not a legal entity, a warning that
					// returns before the invoice dialog opens.
					if (!Funcoes.textoVazio(textNomePagador.getText()) && Funcoes.temNumero(textCpfPagador.getText().trim())) {
						nota.setNomePagador(textNomePagador.getText());
						nota.setCpfPagador(textCpfPagador.getText());
					} else if (!Funcoes.textoVazio(nomePaciente) && !Funcoes.textoVazio(cpfPaciente)) {
						nota.setNomePagador(nomePaciente);
						nota.setCpfPagador(cpfPaciente);
					} else if (!pessoaJuridica) {
						Funcoes.mensagem(this, "Informe os dados de pagador.", Funcoes.MENSAGEM_AVISO);
						if (Funcoes.textoVazio(textNomePagador.getText())) {
							ScreenUtil.requisitarFoco(textNomePagador);
						} else {
							ScreenUtil.requisitarFoco(textCpfPagador);
						}
						return;
					}
					// The cadastro is first set to patient "P"; for branch type "A" and a
					// legal-entity patient it is switched to company "E" below.
					nota.setCadastro("P", String.valueOf(codPaciente));
					nota.setSubTotal(valorNota.doubleValue());

					RequisicaoBean requisicaoBean = getRequisicaoSelecionada();
					// The invoice gets this single requisition and the credit launches built by
					// getLancamentosRequisicao for the unbilled payments.
					List<RequisicaoBean> requisicoes = Arrays.asList(requisicaoBean);
					nota.setRequisicaoBean(requisicoes);
					nota.setLancamentosPagamentos(getLancamentosRequisicao());

					if (Variaveis.tipoFilialPadrao.equals("A")) {
						if (pessoaJuridica) {
							nota.alterarBarraDescricao("Nota Fiscal para Empresa", "Imprime a nota fiscal para empresa", "financeiro/nota_fiscal_empresa.jpg");
							nota.setCadastro("E", String.valueOf(codPaciente));
						}
					}

					// The dialog is only shown when the invoice reports a validated cadastro.
					if (nota.isCadastroValidado()) {
						dialogNota.setVisible(true);
						if (nota.getRetorno() != null && nota.getRetorno().getCodigo() != null) {
							// Nota autorizada: vincula a nota aos pagamentos da lista.
							if (nota.getRetorno().getSituacao().equalsIgnoreCase("A")) {
								for (Pagamento pago : listaPagamentosSemNota) {
									for (int i = 0; i < modeloListaAnteriores.getSize(); i++) {
										Pagamento pagoAux = (Pagamento) modeloListaAnteriores.getElementAt(i);
										// Matching is by launch code, so each unbilled payment
										// updates the list entry that shares its codigoLancamento.
										if (pago.codigoLancamento.equals(pagoAux.codigoLancamento)) {
											pagoAux.codigoNotaFiscal = String.valueOf(nota.getRetorno().getCodigo());
											pagoAux.numeroNotaFiscal = String.valueOf(nota.getRetorno().getNumero());
											pagoAux.serieNotaFiscal = nota.getRetorno().getSerie().getCodigo();
										}
									}
								}
							}
							dialogNota.setVisible(false);
						}
					}
				}
			}

			// Reached when every payment already carries an invoice. Numbered invoices are listed
			// with their situation and a reprint question; the rest are listed with RPS or series
			// and situation in a plain warning.
			if (!listaNotaFiscal.isEmpty() && listaPagamentosSemNota.isEmpty()) {
				StringBuilder buf = new StringBuilder("A requisi\u00e7\u00e3o j\u00e1 possui nota fiscal gerada.");
				boolean isOk = false;
				for (NotaFiscalBean notaFiscalBean : listaNotaFiscal) {
					// Se tiver número eh porque eh oficial.
					if (notaFiscalBean.getNumero() != null) {
						buf.append("\nN\u00famero: " + notaFiscalBean.getNumero()).append(" Situa\u00e7\u00e3o: " + Tipos.tipoSituacaoNotaFiscal(notaFiscalBean.getSituacao(), true));

						buf.append("\nDeseja reimprimir as autorizadas?");
						isOk = true;
					} else {
						if (notaFiscalBean.getNumeroRps() != null) {
							buf.append("\nRPS: " + notaFiscalBean.getNumeroRps());
						} else {
							buf.append("\n");
						}
						if (notaFiscalBean.getSerie() != null) {
							buf.append(" S\u00e9rie: ").append(notaFiscalBean.getSerie().getCodigo());
						}
						buf.append(" Situa\u00e7\u00e3o: " + Tipos.tipoSituacaoNotaFiscal(notaFiscalBean.getSituacao(), true));
					}

				}
				// Every note in the list is passed on, and
				// imprimirNotaFiscal itself skips those without a number or not in situation "A".
				if (isOk && Funcoes.mensagem(this, buf.toString(), Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					for (NotaFiscalBean notaFiscalBean : listaNotaFiscal) {
						imprimirNotaFiscal(notaFiscalBean);
					}
				} else if (!isOk) {
					Funcoes.mensagem(this, buf.toString(), Funcoes.MENSAGEM_AVISO);
				}
			}
		} catch (SQLException e) {
			// Only the SQLException from the legal-entity lookup is caught here; it is printed and
			// the method ends.
			e.printStackTrace();
		}

	}


	/**
	 * True only when a payer name is filled and the CPF contains a digit; otherwise focuses the
	 * name, or the CPF when the name is present, and returns false.
	 */
	public boolean validarCamposNotaFiscal() {
		if (Funcoes.textoVazio(textNomePagador) || !Funcoes.temNumero(textCpfPagador.getText().trim())) {
			if (Funcoes.textoVazio(textNomePagador.getText())) {
				ScreenUtil.requisitarFoco(textNomePagador);
			} else {
				ScreenUtil.requisitarFoco(textCpfPagador);
			}
			return false;
		}
		return true;
	}


	/**
	 * Imprimir uma nota fiscal simples
	 */
	private void imprimirNotaFiscal(NotaFiscalSaida nota) {
		// Prints only invoices with a number and situation "A"; a false result from
		// imprimirNotaServico shows the not-found message, and exceptions are reported.
		if (nota.getRetorno().getNumero() != null && nota.getRetorno().getSituacao().equalsIgnoreCase("A")) {
			try {
				boolean impressaoOk = new NotaFiscalService().imprimirNotaServico((NotaFiscalVO) nota.getRetorno().toVO());
				if (impressaoOk) {
					return;
				} else {
					Funcoes.mensagem(this, "Nota fiscal inexistente.\n", Funcoes.MENSAGEM_AVISO);
					return;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel imprimir nota fiscal.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}


	/**
	 * Imprimir uma nota fiscal simples
	 */
	private void imprimirNotaFiscal(NotaFiscalBean notaFiscalBean) {
		// Same rule for a stored invoice bean; when printing returns false the message depends on
		// the series' isImprimirNota flag.
		if (notaFiscalBean.getNumero() != null && notaFiscalBean.getSituacao().equalsIgnoreCase("A")) {
			try {
				boolean impressaoOk = new NotaFiscalService().imprimirNotaServico((NotaFiscalVO) notaFiscalBean.toVO());
				if (impressaoOk) {
					return;
				} else {
					if (notaFiscalBean.getSerie().isImprimirNota()) {
						// impressao de nota não configurada
						Funcoes.mensagem(this, "Nota fiscal n\u00e3o configurada.\n", Funcoes.MENSAGEM_AVISO);
					} else {
						Funcoes.mensagem(this, "Nota fiscal inexistente.\n", Funcoes.MENSAGEM_AVISO);
					}

					return;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel imprimir nota fiscal.\n" + e.getMessage(), e.getStackTrace());
			}
		}
	}


	private void validarConvenioIBCM() {
		// Warns and clears the plan only when all hold: a repasse convênio is selected, protocolo
		// is an Ibcm instance, and the plan text is filled but not numeric. Example: "A1" is
		// refused, while "12" or an empty field passes.
		DadosConvenios repasse = (DadosConvenios) comboRepasse.getSelectedItem();
		// Se for IBCM e a categoria nao for um inteiro..
		if (!(repasse == null || protocolo == null || !(protocolo instanceof Ibcm) || Funcoes.textoVazio(textPlano) || Funcoes.isNumeric(textPlano.getText()))) {
			Funcoes.mensagem(this, "O valor \u00e9 inv\u00e1lido para o conv\u00eanio IBCM.\n" + "O c\u00f3digo da categoria IPE do conv\u00eanio deve ser informado.", Funcoes.MENSAGEM_AVISO);
			textPlano.clear();
			ScreenUtil.requisitarFoco(textPlano);
		}
	}


	private boolean pacientePessoaJuridica(Integer codigoPac) throws SQLException {
		// True only when the service answers "J" for the patient in the current branch.
		String retorno = service.pacientePessoaJuridica(codigoFilial, String.valueOf(codigoPac));
		if (retorno.equals("J"))
			return true;
		return false;
	}


	private void carregarNotaFiscalExistente() {
		// Splits the current list entries into payments without an invoice and invoices linked to
		// payments, loading each invoice by its code. Returns without touching either list when
		// there is no requisition.
		if (codigoRequisicao <= 0) {
			return;
		}

		listaPagamentosSemNota.clear();
		listaNotaFiscal.clear();
		try {
			for (int i = 0; i < modeloListaAnteriores.size(); i++) {
				Pagamento pag = (Pagamento) modeloListaAnteriores.getElementAt(i);
				if (!pag.isNotaFiscalGerada()) {
					listaPagamentosSemNota.add(pag);
				} else {
					if (pag.codigoNotaFiscal != null) {
						listaNotaFiscal.add((NotaFiscalBean) new NotaFiscalService().get(codigoFilial, String.valueOf(pag.codigoNotaFiscal)));
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel carregar as notas fiscais", e.getStackTrace());
		}
	}

     
    /**
     * Builds credit LancamentoBean objects for the unbilled payments of the requisition, skipping
     * cancelled launches and excluded requisitions. The IN list comes from listaPagamentosSemNota,
     * so codes 15 and 22 give "in (15,22)"; gerarNotaFiscal calls this only when that list has
     * entries. Returns null after reporting an SQL error.
     */
    public java.util.Set getLancamentosRequisicao(){
        StringBuilder buf = new StringBuilder(); 
        buf.append(" select distinct req.req_codigo ");
        buf.append("       ,lcx.lcx_datahora as dataHoraLancamento ");        
        buf.append("       ,lcx.lcx_tipopagamento as tipoPagamentoLancamento ");
        buf.append("       ,cco.cco_reduzido as reduzidoContaCorrente ");
        buf.append("       ,cco.cco_conta as contaLancamento ");
        buf.append("       ,lcx.usr_codigo as codigoUsuarioLancamento ");
        buf.append("       ,lcx.lcx_valortotal as valorTotalLancamento ");
        buf.append("       ,lcx.lcx_nomepagador as nomePagador ");
        buf.append("       ,lcx.lcx_cpfpagador as cpfPagador ");
        buf.append("       ,lcx.lcx_codigo as codigoLancamento ");
        buf.append("       ,lcx.est_codigo as codigoEstacao ");
        // Invoice columns are selected as null, so PagamentoBasico gets no invoice data for these
        // rows.
        buf.append("       ,null as codigoNotaFiscal ");
        buf.append("       ,null as numeroNotaFiscal ");
        buf.append("       ,null as rpsNotaFiscal ");
        buf.append("       ,null as serieNotaFiscal ");
        buf.append("       ,null as situacaoNotaFiscal");
        buf.append("   from requisicao             req ");
        buf.append("   join requisicaolanctocaixa  rlc on req.fil_codigo = rlc.fil_codigo and req.req_codigo = rlc.req_codigo ");        
        buf.append("   join lanctocaixa            lcx on rlc.fil_codigo = lcx.fil_codigo and rlc.lcx_codigo = lcx.lcx_codigo and rlc.est_codigo = lcx.est_codigo ");
        buf.append("   join contacorrente          cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");
        buf.append("  where req.fil_codigo = ").append(codigoFilial);
        buf.append("    and req.req_codigo = ").append(codigoRequisicao);
        buf.append("    and lcx.lcx_codigo in (");  
        for (int i = 0; i < listaPagamentosSemNota.size(); i++) {
            Pagamento pgto = listaPagamentosSemNota.get(i);
            buf.append(pgto.codigoLancamento);
            if (i < listaPagamentosSemNota.size() -1 ){
                buf.append(",");
            }
        }
        buf.append(") ");  
        buf.append("    and NOT req.req_excluida ");
        buf.append("    and (lcx.usr_codcancelado IS NULL and lcx.lcx_datacancelado IS NULL) ");
        buf.append("  order by req.req_codigo  ");
        
        try {
            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
            Set lancamentos = new java.util.HashSet<>();
            while (rs.next()){
                // ResultSet.getInt and getLong return 0 for SQL NULL, so the ternaries turn those
                // zeros into null for the invoice fields.
                PagamentoBasico pgto = new PagamentoBasico(rs.getInt("codigoLancamento"),
                                                           rs.getInt("codigoEstacao"),
                                                           rs.getDate("dataHoraLancamento"),
                                                           evtevex.comum.Tipos.tipoPagamento(rs.getString("tipoPagamentoLancamento")),
                                                           rs.getString("contaLancamento"),
                                                           rs.getString("codigoUsuarioLancamento"),
                                                           rs.getBigDecimal("valorTotalLancamento"),
                                                           rs.getInt("codigoNotaFiscal") == 0 ? null : rs.getInt("codigoNotaFiscal"),                
                                                           rs.getLong("numeroNotaFiscal") == 0 ? null : rs.getLong("numeroNotaFiscal"),
                                                           rs.getLong("rpsNotaFiscal") == 0 ? null : rs.getLong("rpsNotaFiscal"),
                                                           rs.getString("serieNotaFiscal"),
                                                           rs.getString("nomePagador"),
                                                           rs.getString("cpfPagador"),
                                                           rs.getInt("reduzidoContaCorrente"),
                                                           rs.getString("situacaoNotaFiscal"));
                
                EstacaoVO estacao = new EstacaoVO();                
                estacao.setCodigo(pgto.getCodigoEstacao());
                
                ContaCorrenteVO conta = new ContaCorrenteVO();
                
                FilialVO filial = new FilialVO();        
                filial.setCodigo(Integer.parseInt(codigoFilial));
                
                conta.setFilial(filial);
                conta.setReduzido(pgto.getReduzidoContaCorrente());
                
                LancamentoBean lancto = new LancamentoBean();        
                lancto.setFilial(filial);
                lancto.setCodigo(pgto.getCodigoLancamento());
                lancto.setEstacao(estacao);
                lancto.setContaCorrente(conta);
                lancto.setDataVencimento(pgto.getDataPagamento());
                lancto.setValor(pgto.getValorPagamento().doubleValue());
                lancto.setValorTotal(pgto.getValorPagamento().doubleValue());
                // Each row becomes a credit ("C") launch of origin "C" whose value, total, due
                // date and payment type come from the row.
                lancto.setTipo("C");
                lancto.setTipoPagamento(evtevex.comum.Tipos.getTipoPagamento(pgto.getTipoPagamento()));
                lancto.setTipoOrigem("C");

                lancamentos.add(lancto);
            }
            return lancamentos;
        } catch (SQLException sqle) {         
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da requisicao.\n" + sqle.getMessage(), sqle.getStackTrace());        
            return null;            
        }

    }

    
    public BigDecimal getValorMinimoRequisicao(){
        return this.valorMinimoRequisicao;
    
    }

    public void setValorMinimoRequisicao(BigDecimal valor){
        this.valorMinimoRequisicao= valor;
    }

    

    /**
     * Enables type, amount and Adicionar only while the given amount is below getValorTotal. Once
     * the list has any entry the REPASSE option is removed; with an empty list and no REPASSE
     * option, setConveniosRepasse reloads the convênios, which puts the option back when there are
     * any, and the plan mask is checked again.
     */
    private void controlaFormasPagamento(double valorPago) {
        boolean enabled = valorPago < getValorTotal();
        comboFormaPagamento.setEnabled(enabled);
        textValorPago.setEnabled(enabled);
        buttonAdicionar.setEnabled(enabled);

        if (modeloListaAnteriores.getSize() > 0) {
            int aux = achaItemPagamentoRepasse();
            if (aux > -1) {
                comboFormaPagamento.removeItemAt(aux);
            }
        } else {

            int aux = achaItemPagamentoRepasse();
            if (aux == -1) {
                setConveniosRepasse(conveniosRepasse);
                verificaMudancaPlanoCategoria();
            }
        }
    }


    /**
     * Refreshes payment inputs, moves focus, and copies payer data from the parent window when it
     * names a different patient than the stored one. The parent's payer CPF is used when it has
     * digits, otherwise the patient CPF. Date and hour are then set to now.
     */
    public void posicionaFoco(int foco) {

        controlaFormasPagamento(getValorRecebido());
        controlaCampos();

        // FOCO_VALOR goes to the amount-paid field if it is enabled; any other value goes to the
        // discount field.
        if (foco == FOCO_VALOR && textValorPago.isEnabled()) {
            evtevex.util.ScreenUtil.requisitarFoco(textValorPago);
        } else {
            evtevex.util.ScreenUtil.requisitarFoco(textDesconto);
        }

        if (janelaPai != null) {

            Registro configuracao = janelaPai.getDadosPagador();

            if (configuracao != null) {
                if (codPaciente == null || configuracao.getInt("codpaciente") != (codPaciente)) {
                    setDadosPagador(configuracao.getInt("codpaciente"),
                            configuracao.getString("nomepaciente"),
                            evtevex.util.Funcoes.temNumero(configuracao.getString("cpfpagador").trim())
                            ? configuracao.getString("cpfpagador") : configuracao.getString("cpfpaciente")
                    );

                }
            }
        }
        textData.setText(evtevex.util.Funcoes.formataData(new java.util.Date()));
        textHora.setText(evtevex.util.Funcoes.formataHora(new java.util.Date(), false));
    }


    /**
     * Refills comboRepasse while the guard flag mutes the plan listener, then adds REPASSE to the
     * payment types when the list has entries or removes it otherwise. The list is kept by
     * reference, so limpaValores later empties the caller's list too.
     */
    public void setConveniosRepasse(ArrayList<DadosConvenios> conveniosRepasse) {
        adicionandoItensComboRepasse = true;
        this.conveniosRepasse = conveniosRepasse;
        comboRepasse.removeAllItems();
        if (conveniosRepasse != null) {
            for (DadosConvenios c : conveniosRepasse) {
                comboRepasse.addItem(c);
            }
        }
        if (conveniosRepasse != null && conveniosRepasse.size() > 0) {
            adicionarTipoPagamentoRepasse();
        } else {
            if (achaItemPagamentoRepasse() > -1) {
                comboFormaPagamento.removeItemAt(achaItemPagamentoRepasse());
            }
        }
        adicionandoItensComboRepasse = false;
        controlaCampos();
    }


    private void adicionarTipoPagamentoRepasse() {
        // Appends REPASSE at the end only when convênios are loaded and the option is not present,
        // so repeated calls never add it twice.
        if (comboRepasse.getItemCount() > 0 && achaItemPagamentoRepasse() < 0) {
            comboFormaPagamento.addItem(TipoPagamento.REPASSE);
        }
    }


    public DadosConvenios getConvenioRepasseSelecionado() {
        // Returns the convênio of the first repasse entry in the payment list, or null when there
        // is none.
        for (int i = 0; i < modeloListaAnteriores.size(); i++) {
            if (modeloListaAnteriores.get(i) instanceof PagamentoRepasse) {
                return ((PagamentoRepasse) modeloListaAnteriores.get(i)).convenio;
            }
        }
        return null;
    }


    public void setConvenioRepasseSelecionado(DadosConvenios convenio) {
        // Selects the given convênio in comboRepasse by code, adding it when absent, and then
        // selects REPASSE as the payment type, adding that option first when needed.
        if (convenio == null) {
            return;
        }

        adicionarTipoPagamentoRepasse();

        int pos = -1;
        for (int i = 0; i < comboRepasse.getItemCount(); i++) {
            if (((DadosConvenios) comboRepasse.getItemAt(i)).getCodigo() == convenio.getCodigo()) {
                comboRepasse.setSelectedIndex(i);
                pos = i;
                break;
            }
        }

        if (pos < 0) {
            comboRepasse.addItem(convenio);
            comboRepasse.setSelectedIndex(comboRepasse.getItemCount() - 1);
        }

        if ((pos = achaItemPagamentoRepasse()) > -1) {
            comboFormaPagamento.setSelectedIndex(pos);
        } else {
            adicionarTipoPagamentoRepasse();
            comboFormaPagamento.setSelectedIndex(comboFormaPagamento.getItemCount() - 1);
        }
    }


    public void setFilial(String filial) {
        codigoFilial = filial;
    }


    /**
     * Delegates to the service; unlike calculaValorDesconto it does not re-evaluate the refresh
     * icon.
     */
    public void calculaPercentualDesconto() {
        service.calculaPercentualDesconto();
    }


    public void calculaValorDesconto() {
        service.calculaValorDesconto(false);
        exibirLabelAtualizarDesconto();
    }


    /**
     * Can only show the icon, never hide it. Because && binds tighter than ||, it applies to a new
     * requisition or to an existing one in edit mode. It shows when the percentage is at least 100
     * or the amount reaches subtotal minus received. Example: subtotal 100.00 with 40.00 received
     * gives a 60.00 threshold.
     */
    private void exibirLabelAtualizarDesconto() {
        if (Boolean.TRUE.equals(getRequisicaoNova()) || Boolean.FALSE.equals(getRequisicaoNova())
                && isEdicao) {
            if (percentualDesconto.compareTo(new BigDecimal("100").setScale(casas, round)) >= 0
                    || valorDesconto.compareTo(new BigDecimal(String.valueOf(getSubTotal().doubleValue() - getValorRecebido())).setScale(casas, round)) >= 0) {
                labelAtualizarDesconto.setVisible(true);
            }
        }
    }


    /**
     * False only when exams plus surcharge plus materials plus fees minus the discount is exactly
     * zero. Example: 80.00 + 0 + 20.00 + 0 - 100.00 gives false.
     */
    public boolean confereDesconto() {
        BigDecimal total = valorExames.add(valorAcrescimo).add(valorMateriais).add(totalTaxa).subtract(valorDesconto);
        return total.compareTo(BigDecimal.ZERO) != 0;
    }


    /**
     * With a positive percentage, asks whether to keep the discount shown in the fields; a refusal
     * clears the discount through the service, and if a percentage still remains the amount is
     * recomputed from it.
     */
    public void validarDesconto() {
        if (percentualDesconto.compareTo(BigDecimal.ZERO) > 0) {

            MensagemRecalculoDesconto mensagem = new MensagemRecalculoDesconto(evtevex.laboratorio.Laboratorio.getInstancia(), "Pergunta");
            mensagem.setTextoMensagem("A requisição possui desconto de R$"
                    + evtevex.util.Funcoes.formataDecimal(Double.valueOf(textDesconto.getText()))
                    + " (" + evtevex.util.Funcoes.formataDecimal(Double.valueOf(textPercentualDesconto.getText())) + "%)");

            mensagem.setVisible(true);
            if (!mensagem.getOK()) {
                service.limpaCamposDeconto();
            }

            if (percentualDesconto.compareTo(BigDecimal.ZERO) > 0) {
                calculaValorDesconto();
            }
        }
    }


    /**
     * Percentage to amount, skipped while subtotal is not positive. A negative percentage clears
     * the fields through the service and warns; non-numeric text means zero. Example with casas 2:
     * subtotal 200.00 at 5 percent gives 200 × 5.00 / 100 = 10.00. The amount is written back,
     * remembered as the last surcharge text, and totals refreshed without overwriting the
     * percentage being typed.
     */
    private void calculaValorAcrescimo() {
        if (subTotal.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        if (Funcoes.isNumeric(textPercentualAcrescimo.getText())) {
            BigDecimal percentualAcrescimoCampo = new BigDecimal(evtevex.util.Funcoes.limpaDecimal(textPercentualAcrescimo.getText())).setScale(2, round);
            if (percentualAcrescimoCampo.compareTo(BigDecimal.ZERO) < 0) {
                mostrandoJanela = true;
                service.limpaCamposDeconto();
                evtevex.util.Funcoes.mensagem(getTopLevelAncestor(), "O percentual de acréscimo não pode ser inferior a 0%.", evtevex.util.Funcoes.MENSAGEM_AVISO);
                mostrandoJanela = false;
                return;
            } else {

                percentualAcrescimo = new BigDecimal(evtevex.util.Funcoes.limpaDecimal(textPercentualAcrescimo.getText())).setScale(casas, round);

                // divide with only a rounding mode keeps the scale of the product, and setScale
                // then fixes the result at casas places.
                valorAcrescimo = new BigDecimal(subTotal.doubleValue()).multiply(percentualAcrescimo).divide(new BigDecimal("100"), round).setScale(casas, round);
            }
        } else {
            percentualAcrescimo = BigDecimal.ZERO;
            valorAcrescimo = BigDecimal.ZERO;
        }

        textAcrescimo.setText(evtevex.util.Funcoes.formataDecimal(valorAcrescimo.doubleValue()));

        valorAcrescimoAnterior = textAcrescimo.getText();

        labelVlrTotalPagar.setText(evtevex.util.Funcoes.formataDecimal(total.doubleValue()));
        recalculaValores();
        mostraValores(textPercentualAcrescimo);
    }


    /**
     * Amount to percentage, skipped while subtotal is not positive; the percentage is recomputed
     * only while something remains to pay, otherwise the previous one stays. Example: subtotal
     * 200.00 and a 10.00 surcharge give 100 × 10.00 / 200 = 5.00 percent. Total becomes subtotal
     * plus surcharge minus discount before recalculaValores also subtracts payments.
     */
    public void calculaPercentualAcrescimo() {
        if (subTotal.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }

        if (Funcoes.isNumeric(textAcrescimo.getText())) {
            BigDecimal percentualAcrescimoCampo = new BigDecimal(evtevex.util.Funcoes.limpaDecimal(textAcrescimo.getText())).setScale(2, round);
            if (percentualAcrescimoCampo.compareTo(BigDecimal.ZERO) < 0) {
                mostrandoJanela = true;
                service.limpaCamposDeconto();
                evtevex.util.Funcoes.mensagem(getTopLevelAncestor(), "O valor do acréscimo não pode ser inferior a 0.", evtevex.util.Funcoes.MENSAGEM_AVISO);
                mostrandoJanela = false;
                return;
            } else {

                valorAcrescimo = new BigDecimal(evtevex.util.Funcoes.limpaDecimal(textAcrescimo.getText())).setScale(casas, round);
                if (getValorRestante() > 0) {
                    percentualAcrescimo = new BigDecimal("100").multiply(valorAcrescimo).divide(new BigDecimal(subTotal.doubleValue()), round).setScale(casas, round);
                }
            }
        } else {
            valorAcrescimo = BigDecimal.ZERO;
            percentualAcrescimo = BigDecimal.ZERO;
        }
        textPercentualAcrescimo.setText(evtevex.util.Funcoes.formataDecimal(percentualAcrescimo.doubleValue()));

        valorPercentualAcrescimoAnterior = textPercentualAcrescimo.getText();
        total = subTotal.add(valorAcrescimo);
        total = total.subtract(valorDesconto).setScale(casas, round);

        labelVlrTotalPagar.setText(evtevex.util.Funcoes.formataDecimal(total.doubleValue()));
        recalculaValores();
        mostraValores(textAcrescimo);
    }


    /**
     * Testa se o desconto pode ser aplicado conforme regras
     */
    public void testaDesconto() {
        // se o convenio está parametrizado para não mostrar que o usuário tem
        // que pedir contra-senha, então apenas segue sem pedir a senha do
        // usuário.
        if (convenio != null && !convenio.getDescontoPorUsuario()) {
            // A convênio without per-user discount control never prompts.
            return;
        }

        // caso o percentual informado seja maior que o maior desconto já liberado
        if (convenio != null
                && Funcoes.isNumeric(textPercentualDesconto.getText())
                && maiorDescontoLiberado.doubleValue() < Double.parseDouble(
                Funcoes.limpaDecimal(textPercentualDesconto.getText()))) {
            // Reached only when the typed percentage exceeds the liberated one; values above 100
            // or below 0 are refused outright and focus returns to the field.
            if (Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText())) > 100 || Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText())) < 0) {
                Funcoes.mensagem(this.getTopLevelAncestor(), "Valor inválido para o desconto", Funcoes.MENSAGEM_ERRO);
                textPercentualDesconto.selectAll();
                ScreenUtil.requisitarFoco(textPercentualDesconto);
                return;
            }

            // Maximum percentage registered for the logged user on this convênio; null means none
            // is registered, and an SQL failure also leaves null.
            BigDecimal auxLiberado = null;
            try {
                // busca o percentual máximo de desconto permitido ao usuário logado
                auxLiberado = new ConvenioService().
                        getPercentualMaximoDescontoUsuario(codigoFilial, String.valueOf(convenio.getCodigo()), Variaveis.login);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar o "
                        + "percentual máximo de desconto do usuário."
                        + "\n" + e.getMessage(), e.getStackTrace());
            }

            // se for contra-senha
            if (ParametrosGerais.getContraSenha()) {

                // exige a contra-senha se há percentual cadastrado para o usuário ou se o
                // parâmetro proíbe descontos sem política cadastrada
                boolean exigir = auxLiberado != null || (ParametrosGerais.isProibirPoliticaDesconto() && auxLiberado == null);
                // In counter-password mode a code is demanded when the user has a registered
                // maximum, or when none exists and the parameter forbids discounts without a
                // policy.
                if (exigir) {
                    // cria a senha
                    String senha = ContrassenhaDesconto.gerarSenha(codPaciente != null ? codPaciente.toString() : null,
                            String.valueOf((int) Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText()))));

                    // The code is built from the patient code and the integer part of the
                    // percentage, so 12.75 percent contributes "12".
                    ContrassenhaDesconto.pedirContraSenha(this.getTopLevelAncestor(), senha);

                    // The result is read in a later event-queue task: 2 means cancelled, so the
                    // amount is cleared and the percentage falls back to the liberated one; 0
                    // means approved, and the typed percentage becomes the new liberated maximum.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            int ok = ContrassenhaDesconto.isOk();

                            // caso o usuario cancele o pedido de contra-senha
                            if (ok == 2) {
                                textDesconto.clear();
                                textPercentualDesconto.setText(Funcoes.formataDecimal(maiorDescontoLiberado.doubleValue()));
                                calculaValorDesconto();
                                textPercentualDesconto.selectAll();
                                textPercentualDesconto.grabFocus();
                                // se tiver autorizado, o percentual informado passa a ser o maior liberado
                            } else if (ok == 0) {
                                maiorDescontoLiberado = new BigDecimal(Funcoes.limpaDecimal(textPercentualDesconto.getText()));
                            }
                        }
                    });
                } else {
                    // se não for necessário pedir senha, então apenas define o desconto informado como o maior permitido
                    maiorDescontoLiberado = new BigDecimal(Funcoes.limpaDecimal(textPercentualDesconto.getText()));
                }
            } else { // senha por usuário

                // exige a senha se há percentual cadastrado para o usuário ou se o
                // parâmetro proíbe descontos sem política cadastrada
                boolean exigir = convenio.getDescontoPorUsuario() && (auxLiberado != null || (ParametrosGerais.isProibirPoliticaDesconto() && auxLiberado == null));

                // se for necessário pedir senha, pede e verifica
                if (exigir) {
                    // pede a senha do usuário com permissão para liberar
                    // o desconto.
                    Senha senha = new Senha();
                    // In per-user mode another user logs in to authorise the discount, and that
                    // user's own maximum is looked up next.
                    senha.setLocation(ScreenUtil.getCentralizado(this.getTopLevelAncestor().getBounds(), senha.getSize()));
                    senha.setSaveLogin(false);
                    senha.setMensagem("Valor de desconto acima do permitido");
                    senha.setVisible(true);

                    // se cancelou. envia mensagem e impede a aplicação do desconto.
                    if (senha.getRetorno() == 2) {
                        // Cancelling the login restores the liberated percentage and recalculates
                        // the amount.
                        Funcoes.mensagem(this, "Valor de desconto não permitido", Funcoes.MENSAGEM_AVISO);
                        textPercentualDesconto.setText(Funcoes.formataDecimal(maiorDescontoLiberado.doubleValue()));
                        calculaValorDesconto();
                        textPercentualDesconto.selectAll();
                        textPercentualDesconto.grabFocus();
                        return;
                    }

                    try {
                        // verifica se há uma permissão para o percentual de desconto informado referente ao usuário
                        // informado como liberador do desconto
                        auxLiberado = new ConvenioService().
                                getPercentualMaximoDescontoUsuario(codigoFilial, String.valueOf(convenio.getCodigo()), senha.getLogin());

                        // define o maior percentual de desconto permitido entre o
                        // liberado para o usuário informado ou o liberado para o usuário logado
                        if (auxLiberado != null && auxLiberado.compareTo(maiorDescontoLiberado) > 0) {
                            maiorDescontoLiberado = auxLiberado;
                        } else if ((auxLiberado != null || !ParametrosGerais.isProibirPoliticaDesconto()) && auxLiberado == null && !ParametrosGerais.isProibirPoliticaDesconto()) { // sem política cadastrada e sem proibição, libera tudo
                            // Reached when the authorising user has no registered maximum and
                            // discounts without a policy are allowed, which liberates up to 100
                            // percent.
                            maiorDescontoLiberado = new BigDecimal("100");
                        }

                        // caso o percentual de desconto informado seja maior que o liberado, avisa o usuário
                        // e volta ao maior percentual liberado
                        if (maiorDescontoLiberado.doubleValue() < Double.parseDouble(Funcoes.limpaDecimal(textPercentualDesconto.getText()))) {
                            // A liberated maximum still below the typed percentage reverts the
                            // field to it. Example: liberator allows 15, typed 20, so the field
                            // goes back to 15.00.
                            Funcoes.mensagem(this, "Valor de desconto não permitido para o usuário.", Funcoes.MENSAGEM_AVISO);
                            textPercentualDesconto.setText(Funcoes.formataDecimal(maiorDescontoLiberado.doubleValue()));
                            calculaValorDesconto();
                            textPercentualDesconto.selectAll();
                            textPercentualDesconto.grabFocus();
                        }
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível buscar o "
                                + "percentual máximo de desconto do usuário informado."
                                + "\n" + e.getMessage(), e.getStackTrace());
                    }

                    // se não for necessário pedir senha, então apenas define o desconto informado como o maior permitido
                } else {
                    maiorDescontoLiberado = new BigDecimal(Funcoes.limpaDecimal(textPercentualDesconto.getText()));
                }
            }
        }
    }


    /**
     * Método para verificar se os valores foram pagos.
     *
     * @return retorna se o ok foi dado.
     */
    public boolean isOK() {
        return ok;
    }


    /**
     * Método que define o estado de ok da tela.
     *
     * @param ok indica se todos ok
     */
    public void setOK(boolean ok) {
        // Refreshes totals, labels and field states before storing the flag;
        // controlaFormasPagamento(0) enables payment entry whenever the total is positive.
        recalculaValores();
        mostraValores(null);

        controlaFormasPagamento(0);
        montaInformacoesPagamento(getValorRecebido() < getValorTotal() && !(getValorTotal() < 0));
        controlaCampos();

        this.ok = ok;
    }


    /**
     * Método que define a data da requisição
     *
     * @param data a data para a configuração
     */
    public void setDataRequisicao(Date data) {
        dataRequisicao = data;
    }


    /**
     * Método que define o percentual de acréscimo
     *
     * @param valor o valor para o acréscimo
     */
    public void setPercentualAcrescimo(double valor) {
        // String.valueOf avoids the binary expansion of the double; the percentage keeps four
        // places, so 2.5 becomes 2.5000, and the amount is then derived from it.
        percentualAcrescimo = new BigDecimal(String.valueOf(valor)).setScale(4, round);
        textPercentualAcrescimo.setText(Funcoes.formataDecimal(percentualAcrescimo.doubleValue()));
        calculaValorAcrescimo();
        mostraValores(null);
    }


    /**
     * Método que define o valor de acréscimo
     *
     * @param valor o valor para o acréscimo
     */
    public void setValorAcrescimo(double valor) {
        // Stores the amount at casas places, shows it at two, then derives the percentage from the
        // field.
        valorAcrescimo = new BigDecimal(String.valueOf(valor)).setScale(casas, round);
        textAcrescimo.setText(Funcoes.formataDecimal(valorAcrescimo.setScale(2, round).doubleValue()));
        calculaPercentualAcrescimo();
        mostraValores(null);
    }


    /**
     * Método que define o valor de acréscimo - percentual
     *
     * @param valor o valor para o acréscimo
     */
    public void setValorPercentualAcrescimo(BigDecimal valor) {
        // Stores the percentage without recalculating or touching the field; atualizaValoresCaixa
        // calls it right after setValorDesconto.
        percentualAcrescimo = valor;
    }


    public void setValorExames(double valor) {
        // Exams are always kept at two places regardless of casas, then totals and labels are
        // refreshed.
        valorExames = new BigDecimal(String.valueOf(valor)).setScale(2, round);
        labelVlrValorExames.setText(Funcoes.formataDecimal(valorExames.doubleValue()));
        recalculaValores();
        mostraValores(null);
    }


    /**
     * Materials follow the same two-place rule as exams and trigger the same refresh.
     */
    public void setValorMateriais(double valor) {
        valorMateriais = new BigDecimal(String.valueOf(valor)).setScale(2, round);
        labelVlrValorMateriais.setText(Funcoes.formataDecimal(valorMateriais.doubleValue()));
        recalculaValores();
        mostraValores(null);
    }


    public int getCodigoRequisicao() {
        return codigoRequisicao;
    }


    public JList<Object> getListPagamentos() {
        return listPagamentos;
    }


    public String getGuiaRepasse() {
        return guiaRepasse;
    }


    public void setGuiaRepasse(String guiaRepasse) {
        this.guiaRepasse = guiaRepasse;
    }


    public String getGuiaPrincipalRepasse() {
        return guiaPrincipalRepasse;
    }


    public void setGuiaPrincipalRepasse(String GuiaPrincipalRepasse) {
        guiaPrincipalRepasse = GuiaPrincipalRepasse;
    }


    public String getMatriculaRepasse() {
        return matriculaRepasse;
    }


    public void setMatriculaRepasse(String matriculaRepasse) {
        this.matriculaRepasse = matriculaRepasse;
    }


    public String getPlanoRepasse() {
        return planoRepasse;
    }


    public void setPlanoRepasse(String planoRepasse) {
        this.planoRepasse = planoRepasse;
    }


    public Date getValidadeCarteiraRepasse() {
        return validadeCarteiraRepasse;
    }


    public void setValidadeCarteiraRepasse(Date validadeCarteiraRepasse) {
        this.validadeCarteiraRepasse = validadeCarteiraRepasse;
    }


    public Date getValidadeGuiaRepasse() {
        return validadeGuiaRepasse;
    }


    public void setValidadeGuiaRepasse(Date validadeGuiaRepasse) {
        this.validadeGuiaRepasse = validadeGuiaRepasse;
    }


    public boolean isDeveGuiaRepasse() {
        return deveGuiaRepasse;
    }


    public void setDeveGuiaRepasse(boolean deveGuiaRepasse) {
        this.deveGuiaRepasse = deveGuiaRepasse;
    }


    public ArrayList<DadosConvenios> getConveniosRepasse() {
        return conveniosRepasse;
    }


    /**
     * Procura a forma de pagamento repasse no combo de formas de pagamento
     *
     * @return o índice do item ou -1 se não encontrado
     */
    private int achaItemPagamentoRepasse() {
        // Searches by code rather than by object identity, returning the first REPASSE index or
        // -1.
        for (int i = 0; i < comboFormaPagamento.getItemCount(); i++) {
            TipoPagamento aux = (TipoPagamento) comboFormaPagamento.getItemAt(i);
            if (aux.codigo == TipoPagamento.REPASSE.codigo) {
                return i;
            }
        }
        return -1;
    }


    public double getValorExames() {
        return valorExames.doubleValue();
    }


    public double getValorMateriais() {
        return valorMateriais.doubleValue();
    }


    public BigDecimal getTotalTaxa() {
        return totalTaxa;
    }


    public void setTotalTaxa(BigDecimal totalTaxa) {
        // A null fee total is stored as zero and the label shows "0.00".
        this.totalTaxa = totalTaxa != null ? totalTaxa.setScale(casas, round) : BigDecimal.ZERO;
        labelTotalValorTaxa.setText(totalTaxa != null ? Funcoes.formataDecimal(totalTaxa.doubleValue()) : "0.00");
        mostraValores(null);
    }


    public void setValorDesconto(double valor) {
        // Stores the amount, shows it at two places, then derives the percentage through the
        // service.
        valorDesconto = new BigDecimal(String.valueOf(valor)).setScale(casas, round);
        textDesconto.setText(Funcoes.formataDecimal(valorDesconto.setScale(2, round).doubleValue()));
        calculaPercentualDesconto();
        mostraValores(null);
    }


    public void setPercentualDesconto(double valor) {
        // Percentage kept at four places, then the amount is derived and the labels refreshed.
        percentualDesconto = new BigDecimal(String.valueOf(valor)).setScale(4, round);
        textPercentualDesconto.setText(Funcoes.formataDecimal(percentualDesconto.doubleValue()));
        calculaValorDesconto();
        mostraValores(null);
    }

//</editor-fold>

    public void setCodigoRequisicao(String filial, int codigo, boolean isEdicao) {
        // Loads the stored payments of a requisition into the list; codes up to zero are ignored.
        // Cash launches are read first; when there are none, the first qualifying repasse row with
        // req_totpago above zero becomes the only entry. xmlLog records the fields of the rows
        // read.
        if (codigo <= 0) {
            return;
        }
        codigoFilial = filial;
        codigoRequisicao = codigo;
        this.isEdicao = isEdicao;
        Statement st = Conexao.getStatement();
        Statement stTransf = Conexao.getStatement();
        PreparedStatement psLancamentos = null;
        PreparedStatement psRepasse = null;
        try {
            //Carrega os lançamentos do caixa
            StringBuilder buf = new StringBuilder();
            // Credit launches ("C") whose origin is not "P", joined to the requisition's repasse
            // columns and to any non-cancelled invoice. Cancelled launches are kept only when a
            // non-cancelled launch points to them through lcx_kodigo and est_kodigo, and the same
            // count yields the lancamentoTransferido flag.
            buf.append(" select a.fil_codigo ");
            buf.append("       ,a.lcx_codigo ");
            buf.append("       ,b.est_codigo ");
            buf.append("       ,r.con_codrepasse ");
            buf.append("       ,r.req_guiarepasse ");
            buf.append("       ,r.req_guiaprincipalrepasse ");
            buf.append("       ,r.req_validadeguiarepasse ");
            buf.append("       ,r.req_validadecarteirarepasse ");
            buf.append("       ,r.req_matricularepasse ");
            buf.append("       ,r.req_nomeplanorepasse ");
            buf.append("       ,r.req_deveguiarepasse ");
            buf.append("       ,r.req_acrescimo ");
            buf.append("       ,r.req_desconto ");
            buf.append("       ,e.fat_datahora as dataFaturamento ");
            buf.append("       ,e.usr_codigo as usuarioFaturamento ");
            buf.append("       ,(select count(1) from lanctocaixa lcx ");
            buf.append("          where lcx.fil_codigo = b.fil_codigo ");
            buf.append("            and lcx.lcx_kodigo = b.lcx_codigo ");
            buf.append("            and lcx.est_kodigo = b.est_codigo ");
            buf.append("            and lcx.lcx_situacao <> '" + "C" + "') > 0 as lancamentoTransferido ");
            buf.append("   from requisicaolanctocaixa a ");
            buf.append("   join lanctocaixa        b on a.fil_codigo = b.fil_codigo and a.lcx_codigo = b.lcx_codigo and a.est_codigo = b.est_codigo ");
            buf.append("   join requisicao         r on a.fil_codigo = r.fil_Codigo and a.req_codigo = r.req_codigo ");
            buf.append("   left join contacorrente c on b.fil_codigo = c.fil_codigo and b.cco_reduzido = c.cco_reduzido ");
            buf.append("   left join faturarequisicao d on r.fil_codigo = d.fil_codigo and r.req_codigo = d.req_codigo and r.con_codrepasse = d.con_codigo ");
            buf.append("   left join fatura           e on d.fil_codigo = e.fil_codigo and d.fat_codigo = e.fat_codigo and NOT (e.usr_codcancelamento IS NOT NULL OR e.fat_datacancelamento IS NOT NULL)");
            buf.append("   where a.fil_codigo = ? ");
            buf.append("    and a.req_codigo = ? ");
            buf.append("    and b.lcx_tipo = '" + "C" + "' ");
            buf.append("    and b.lcx_tipoorigem <> '" + "P" + "' ");
            buf.append("    and (b.lcx_situacao <> '" + "C" + "' ");
            buf.append("         or (select count(1) ");
            buf.append("               from lanctocaixa lcx ");
            buf.append("              where lcx.fil_codigo = b.fil_codigo ");
            buf.append("            and lcx.lcx_kodigo = b.lcx_codigo ");
            buf.append("            and lcx.est_kodigo = b.est_codigo ");
            buf.append("            and lcx.lcx_situacao <> '" + "C" + "') > 0) ");
            buf.append("  order by b.lcx_datahora ");

            // Scroll-insensitive result sets are requested because the repasse branch rewinds with
            // beforeFirst.
            psLancamentos = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            psLancamentos.setObject(1, filial, Types.NUMERIC);
            psLancamentos.setInt(2, codigo);
            ResultSet rs = psLancamentos.executeQuery();

            // Previous entries are removed first; the model fires a removal event when it had
            // entries, which recalculates with an empty list.
            modeloListaAnteriores.clear();

            xmlLog.limpar();

            LancamentoService lanctoService = new LancamentoService();

            // This call consumes the first row, which is why the launch branch below uses do-while
            // to process it.
            if (!rs.next()) {
                buf.setLength(0);
                buf.append(" select req.req_guiarepasse ");
                buf.append("       ,req.req_guiaprincipalrepasse ");
                buf.append("       ,req.req_validadeguiarepasse ");
                buf.append("       ,req.req_validadecarteirarepasse ");
                buf.append("       ,req.req_matricularepasse ");
                buf.append("       ,req.req_nomeplanorepasse ");
                buf.append("       ,req.req_deveguiarepasse ");
                buf.append("       ,fat.usr_codigo ");
                buf.append("       ,fat.fat_dtemis ");
                buf.append("       ,req.con_codrepasse ");
                buf.append("       ,req.fil_codigo ");
                buf.append("       ,req.req_totpago ");
                buf.append("       ,req.req_datarecebeuguiarepasse ");
                buf.append("       ,req.usr_codguiarepasse ");
                buf.append("   from requisicao req ");
                buf.append("   left join faturarequisicao fre on req.fil_codigo = fre.fil_kodigo and req.req_codigo = fre.req_codigo and req.con_codrepasse = fre.con_codigo ");
                buf.append("   left join fatura           fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo and fat.usr_codcancelamento IS NULL AND fat.fat_datacancelamento IS NULL ");
                buf.append("  where req.fil_codigo = ? ");
                buf.append("    and req.req_codigo = ? ");
                buf.append("    and req.req_totpago > 0 ");
                psRepasse = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                psRepasse.setObject(1, filial, Types.NUMERIC);
                psRepasse.setInt(2, codigoRequisicao);
                rs = psRepasse.executeQuery();

                boolean isFaturado = false;
                // First pass only checks whether any row is billed, meaning fat_dtemis is set;
                // when one is, unbilled rows are skipped in the second pass.
                while (rs.next()) {
                    if (rs.getObject("fat_dtemis") != null) {
                        isFaturado = true;
                        break;
                    }
                }

                xmlLog.abrir("lancamentosRepasse");
                // Rewinds for the second pass; the break at the end of the loop keeps only the
                // first qualifying row.
                rs.beforeFirst();
                while (rs.next()) {
                    //Ignora caso já esteja faturado, e o repasse ainda não esteja faturado
                    if (isFaturado && rs.getObject("fat_dtemis") == null) {
                        continue;
                    }

                    xmlLog.abrir("lancamentoRepasse");
                    for (int i = 1; i < rs.getMetaData().getColumnCount(); i++) {
                        String coluna = rs.getMetaData().getColumnName(i);
                        Object valor = rs.getObject(coluna);
                        rs.getMetaData().getColumnType(i);

                        xmlLog.abrir("campo");
                        xmlLog.escrever("nome", coluna);
                        if (valor != null) {
                            xmlLog.escrever("valor", valor.toString());
                        } else {
                            xmlLog.escrever("valor", "");
                        }

                        try {
                            xmlLog.fechar("campo");
                        } catch (XMLStringBuilderException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        xmlLog.fechar("lancamentoRepasse");
                    } catch (XMLStringBuilderException e) {
                        e.printStackTrace();
                    }

                    // The repasse convênio is looked up by branch and con_codrepasse, and its IBCM
                    // protocol status is stored on the entry.
                    DadosConvenios convenio = ConvenioUtil.getDadosConvenios(filial, rs.getInt("con_codrepasse"));
                    // The repasse entry takes the guide receiver, the receipt date and req_totpago
                    // as value, and is flagged billed when fat_dtemis is present.
                    Pagamento aux = new PagamentoRepasse(rs.getString("usr_codguiarepasse"),
                            rs.getTimestamp("req_datarecebeuguiarepasse"), rs.getDouble("req_totpago"),
                            TipoPagamento.REPASSE.tipo, true, rs.getObject("fat_dtemis") != null, false);
                    ((PagamentoRepasse) aux).convenio = convenio;
                    ((PagamentoRepasse) aux).isIBCM = service.isProtocoloIBCM(convenio);

                    ((PagamentoRepasse) aux).codigoGuia = rs.getString("req_guiarepasse");
                    ((PagamentoRepasse) aux).codigoGuiaPrincipal = rs.getString("req_guiaprincipalrepasse");
                    ((PagamentoRepasse) aux).validadeGuia = rs.getDate("req_validadeguiarepasse");
                    ((PagamentoRepasse) aux).validadeCarteira = rs.getDate("req_validadecarteirarepasse");
                    ((PagamentoRepasse) aux).matricula = rs.getString("req_matricularepasse");
                    ((PagamentoRepasse) aux).plano = rs.getString("req_nomeplanorepasse");

                    ((PagamentoRepasse) aux).deveGuia = rs.getBoolean("req_deveguiarepasse");

                    ((PagamentoRepasse) aux).usuarioFaturamento = rs.getString("usr_codigo");
                    ((PagamentoRepasse) aux).dataFaturamento = rs.getDate("fat_dtemis");

                    modeloListaAnteriores.addElement(aux);

                    recalculaValores();
                    controlaCampos();

                    break;
                }

                try {
                    xmlLog.fechar("lancamentosRepasse");
                } catch (XMLStringBuilderException e) {
                    e.printStackTrace();
                }
            } else {
                xmlLog.abrir("lancamentos");
                do {
                    LancamentoBean lancamento = null;
                    xmlLog.abrir("lancamento");
                    try {
                        // Each launch is reloaded in full by filial, code and station, and a
                        // missing one is skipped. Transferred launches also get the result of
                        // getPagamentoDestinoNaoCancelado as their transfer destination.
                        lancamento = (LancamentoBean) lanctoService.get(rs.getString("fil_codigo"), rs.getString("lcx_codigo"), rs.getString("est_codigo"));

                        if (lancamento == null) {
                            continue;
                        }

                        if (lancamento != null) {
                            if (rs.getBoolean("lancamentoTransferido")) {
                                lancamento.setLancamentoDestinoTransferencia(lanctoService.getPagamentoDestinoNaoCancelado(lancamento));
                            }
                        }

                        preencheRegistro(lancamento, xmlLog);
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível carregar os lançamentos de pagamento.\n" + e.getMessage(), e.getStackTrace());
                    }

                    if (lancamento == null) {
                        continue;
                    }

                    Pagamento aux = null;
                    // Maps the payment type to its Pagamento subclass and copies the type-specific
                    // data, such as card brand, cheque data, due dates, document numbers or Pix
                    // key.
                    if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.DINHEIRO.tipo)
                            || lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_DEBITO_AUTOMATICO.tipo)
                            || lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_ONLINE.tipo)) {
                        aux = new Pagamento(lancamento, lancamento.getSituacao(), true);
                    } else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CARTAO_CREDITO.tipo)
                            || lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CARTAO_DEBITO.tipo)) {
                        aux = new PagamentoCartao(lancamento, true);
                        ((PagamentoCartao) aux).bandeira = lancamento.getCartaoCredito();
                        ((PagamentoCartao) aux).numero = lancamento.getNumeroCartao();
                        ((PagamentoCartao) aux).validade = lancamento.getValidadeCartao();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CHEQUE.tipo)) {
                        aux = new PagamentoCheque(lancamento, true);
                        ((PagamentoCheque) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoCheque) aux).agencia = lancamento.getAgencia();
                        ((PagamentoCheque) aux).conta = lancamento.getConta();
                        ((PagamentoCheque) aux).numeroCheque = lancamento.getNumeroCheque();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CAUCAO.tipo)) {
                        aux = new PagamentoCaucao(lancamento, true);
                        ((PagamentoCaucao) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoCaucao) aux).agencia = lancamento.getAgencia();
                        ((PagamentoCaucao) aux).conta = lancamento.getConta();
                        ((PagamentoCaucao) aux).numeroCheque = lancamento.getNumeroCheque();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PREDATADO.tipo)) {
                        aux = new PagamentoChequePreDatado(lancamento, true);
                        ((PagamentoChequePreDatado) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoChequePreDatado) aux).agencia = lancamento.getAgencia();
                        ((PagamentoChequePreDatado) aux).conta = lancamento.getConta();
                        ((PagamentoChequePreDatado) aux).numeroCheque = lancamento.getNumeroCheque();
                        ((PagamentoChequePreDatado) aux).data = lancamento.getDataVencimento();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PROMISSORIA.tipo)) {
                        aux = new PagamentoPromissoria(lancamento, true);
                        ((PagamentoPromissoria) aux).numero = lancamento.getNumeroDocumento();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.BOLETO.tipo)) {
                        aux = new PagamentoBoleto(lancamento, true);
                        ((PagamentoBoleto) aux).data = lancamento.getDataVencimento();
                        ((PagamentoBoleto) aux).documento = lancamento.getNumeroDocumento();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.DEPOSITO.tipo)) {
                        aux = new PagamentoDeposito(lancamento, true);
                        ((PagamentoDeposito) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoDeposito) aux).agencia = lancamento.getAgencia();
                        ((PagamentoDeposito) aux).conta = lancamento.getConta();
                        ((PagamentoDeposito) aux).data = lancamento.getDataVencimento();
                    } else if (lancamento != null && lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_DESCONTO_FOLHA.tipo)) {
                        aux = new PagamentoFuncionario(lancamento, true);
                        ((PagamentoFuncionario) aux).setNome(lancamento.getNomeDescFolha());
                        ((PagamentoFuncionario) aux).setSetor(lancamento.getSetorDescFolha());
                        ((PagamentoFuncionario) aux).setAutorizadoPor(lancamento.getAutorizadoDescFolha());
                    } else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TRANSFERENCIA_BANCARIA.tipo)) {
                        aux = new PagamentoTransferenciaBancaria(lancamento, true);
                        ((PagamentoTransferenciaBancaria) aux).banco = lancamento.getBanco().toString();
                        ((PagamentoTransferenciaBancaria) aux).agencia = lancamento.getAgencia();
                        ((PagamentoTransferenciaBancaria) aux).conta = lancamento.getConta();
                        ((PagamentoTransferenciaBancaria) aux).data = lancamento.getDataVencimento();
                        ((PagamentoTransferenciaBancaria) aux).transferencia = lancamento.getTipoTransferencia();
                    } else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PIX.tipo)) {
                        aux = new PagamentoPix(lancamento, true);
                        if (null != lancamento.getBanco()) {
                            ((PagamentoPix) aux).banco = lancamento.getBanco().toString();
                        }
                        ((PagamentoPix) aux).agencia = lancamento.getAgencia();
                        ((PagamentoPix) aux).conta = lancamento.getConta();
                        ((PagamentoPix) aux).data = lancamento.getDataVencimento();
                        ((PagamentoPix) aux).pix = lancamento.getPix();
                    }

                    // Each addition fires intervalAdded, so totals and fields are recalculated per
                    // row as well as once more at the end.
                    modeloListaAnteriores.addElement(aux);

                    recalculaValores();
                    controlaCampos();

                    try {
                        xmlLog.fechar("lancamento");
                    } catch (XMLStringBuilderException e) {
                        e.printStackTrace();
                    }
                } while (rs.next());

                try {
                    xmlLog.fechar("lancamentos");
                } catch (XMLStringBuilderException e) {
                    e.printStackTrace();
                }
            }

            recalculaValores();

            rs.close();

            controlaCampos();
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        } finally {
            // Both prepared statements and the plain statements are closed whether or not the load
            // succeeded.
            fecharPreparado(psRepasse);
            fecharPreparado(psLancamentos);
            Conexao.fecharStatement(st, stTransf);
        }

        Conexao.fecharStatement(st);
    }


    /**
     * Closes a prepared statement when present, printing and swallowing any error so the remaining
     * closes still run.
     */
    private static void fecharPreparado(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


	public void setCodigoRequisicao(ArrayList<Registro> lancamentos, ArrayList<Registro> listaLancamentosRepasse) {
		// arruma os pagamentos anteriores
		modeloListaAnteriores.clear();
		// Same list building as the database overload, but from preloaded Registro rows turned
		// into beans by preencherPagamentoBean. Repasse rows are used only when no launch rows
		// were given, and only the first of them.
		if (lancamentos != null && (!lancamentos.isEmpty())) {
			for (Registro rs : lancamentos) {
				LancamentoBean lancamento = preencherPagamentoBean(rs);

				Pagamento aux = null;
				if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.DINHEIRO.tipo)
						|| lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_DEBITO_AUTOMATICO.tipo)
						|| lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_ONLINE.tipo)) {
					aux = new Pagamento(lancamento, lancamento.getSituacao(), true);
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CARTAO_CREDITO.tipo)
						|| lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CARTAO_DEBITO.tipo)) {
					aux = new PagamentoCartao(lancamento, true);
					((PagamentoCartao) aux).bandeira = lancamento.getCartaoCredito();
					((PagamentoCartao) aux).numero = lancamento.getNumeroCartao();
					((PagamentoCartao) aux).validade = lancamento.getValidadeCartao();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CHEQUE.tipo)) {
					aux = new PagamentoCheque(lancamento, true);
					((PagamentoCheque) aux).banco = lancamento.getBanco().toString();
					((PagamentoCheque) aux).agencia = lancamento.getAgencia();
					((PagamentoCheque) aux).conta = lancamento.getConta();
					((PagamentoCheque) aux).numeroCheque = lancamento.getNumeroCheque();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.CAUCAO.tipo)) {
					aux = new PagamentoCaucao(lancamento, true);
					((PagamentoCaucao) aux).banco = lancamento.getBanco().toString();
					((PagamentoCaucao) aux).agencia = lancamento.getAgencia();
					((PagamentoCaucao) aux).conta = lancamento.getConta();
					((PagamentoCaucao) aux).numeroCheque = lancamento.getNumeroCheque();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PREDATADO.tipo)) {
					aux = new PagamentoChequePreDatado(lancamento, true);
					((PagamentoChequePreDatado) aux).banco = lancamento.getBanco().toString();
					((PagamentoChequePreDatado) aux).agencia = lancamento.getAgencia();
					((PagamentoChequePreDatado) aux).conta = lancamento.getConta();
					((PagamentoChequePreDatado) aux).numeroCheque = lancamento.getNumeroCheque();
					((PagamentoChequePreDatado) aux).data = lancamento.getDataVencimento();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PROMISSORIA.tipo)) {
					aux = new PagamentoPromissoria(lancamento, true);
					((PagamentoPromissoria) aux).numero = lancamento.getNumeroDocumento();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.DEPOSITO.tipo)) {
					aux = new PagamentoDeposito(lancamento, true);
					((PagamentoDeposito) aux).banco = lancamento.getBanco().toString();
					((PagamentoDeposito) aux).agencia = lancamento.getAgencia();
					((PagamentoDeposito) aux).conta = lancamento.getConta();
					((PagamentoDeposito) aux).data = lancamento.getDataVencimento();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TIPO_PGTO_DESCONTO_FOLHA.tipo)) {
					aux = new PagamentoFuncionario(lancamento, true);
					((PagamentoFuncionario) aux).setNome(lancamento.getNomeDescFolha());
					((PagamentoFuncionario) aux).setSetor(lancamento.getSetorDescFolha());
					((PagamentoFuncionario) aux).setAutorizadoPor(lancamento.getAutorizadoDescFolha());
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.TRANSFERENCIA_BANCARIA.tipo)) {
					aux = new PagamentoTransferenciaBancaria(lancamento, true);
					((PagamentoTransferenciaBancaria) aux).banco = lancamento.getBanco().toString();
					((PagamentoTransferenciaBancaria) aux).agencia = lancamento.getAgencia();
					((PagamentoTransferenciaBancaria) aux).conta = lancamento.getConta();
					((PagamentoTransferenciaBancaria) aux).data = lancamento.getDataVencimento();
					((PagamentoTransferenciaBancaria) aux).transferencia = lancamento.getTipoTransferencia();
				} else if (lancamento.getTipoPagamento().equalsIgnoreCase(TipoPagamento.PIX.tipo)) {
					aux = new PagamentoPix(lancamento, true);
					if (null != lancamento.getBanco()) {
						((PagamentoPix) aux).banco = lancamento.getBanco().toString();
					}
					((PagamentoPix) aux).agencia = lancamento.getAgencia();
					((PagamentoPix) aux).conta = lancamento.getConta();
					((PagamentoPix) aux).data = lancamento.getDataVencimento();
					((PagamentoPix) aux).pix = lancamento.getPix();
				}							

				modeloListaAnteriores.addElement(aux);
				recalculaValores();
				controlaCampos();				

			}
		} else if (listaLancamentosRepasse != null && (!listaLancamentosRepasse.isEmpty())) {
			// somente o primeiro lancamento de repasse e considerado
			for (Iterator iterator = listaLancamentosRepasse.iterator(); iterator.hasNext();) {
				// The repasse is flagged billed when fat_dtemis holds a non-empty value; SQL and
				// parse errors are printed and leave the entry out of the list.
				Registro rs = (Registro) iterator.next();
				LancamentoBean lancamento = preencherPagamentoBean(rs);

				DadosConvenios convenio = null;
				try {
					convenio = ConvenioUtil.getDadosConvenios(String.valueOf(lancamento.getFilial().getCodigo()), rs.getInt("con_codrepasse"));
					PagamentoRepasse aux = new PagamentoRepasse(rs.getString("usr_codguiarepasse"), rs.getDate("req_datarecebeuguiarepasse"),
							rs.getDouble("req_totpago"), TipoPagamento.REPASSE.tipo, true, 
							(rs.getValor("fat_dtemis") != null && (!Funcoes.textoVazio(rs.getString("fat_dtemis")))), false);
					aux.convenio = convenio;
					aux.isIBCM = service.isProtocoloIBCM(convenio);
					aux.codigoGuia = rs.getString("req_guiarepasse");
					aux.codigoGuiaPrincipal = rs.getString("req_guiaprincipalrepasse");
					aux.validadeGuia = rs.getDate("req_validadeguiarepasse");
					aux.validadeCarteira = rs.getDate("req_validadecarteirarepasse");
					aux.matricula = rs.getString("req_matricularepasse");
					aux.plano = rs.getString("req_nomeplanorepasse");
					aux.deveGuia = rs.getBoolean("req_deveguiarepasse");
					aux.usuarioFaturamento = rs.getString("usr_codigo");
					aux.dataFaturamento = rs.getDate("fat_dtemis");
					modeloListaAnteriores.addElement(aux);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				recalculaValores();
				controlaCampos();
				break;
			}
		}
		recalculaValores();
		controlaCampos();	
	}


	// escreve no xml os campos do bean anotados com DataBaseField que possuem valor
	private void preencheRegistro(LancamentoBean bean, XMLStringBuilder xml) throws IllegalAccessException {
		// Writes one campo element for each field declared in LancamentoBean itself that carries
		// DataBaseField and is not null, using the annotation value as column name and toString as
		// value. Inherited fields are not visited, since getDeclaredFields returns only the
		// class's own.
		Field[] fields = bean.getClass().getDeclaredFields();
		Method[] metodos = bean.getClass().getDeclaredMethods();
		for (Field f : fields) {
			f.setAccessible(true);
			StringBuilder nomeMetodo = new StringBuilder();
			nomeMetodo.append("get");
			nomeMetodo.append(f.getName().substring(0, 1).toUpperCase());
			nomeMetodo.append(f.getName().substring(1));
			Method metodo = null;
			for (Method m : metodos) {
				m.setAccessible(true);
				if (m.getName().equalsIgnoreCase(nomeMetodo.toString())) {
					metodo = m;
					break;
				}
			}
			try {			
				if (f.get(bean) != null && f.isAnnotationPresent(DataBaseField.class)) {
					Object v = f.get(bean);
					xml.abrir("campo");
					String coluna = f.getAnnotation(DataBaseField.class).value();
					xml.escrever("nome", coluna);
					if (v != null) {
						xml.escrever("valor", v.toString());
					} else {
						xml.escrever("valor", "");
					}
					xml.fechar("campo");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (XMLStringBuilderException e) {
				e.printStackTrace();
			}
		}
	}

	

	// monta um LancamentoBean a partir do registro, usando as colunas indicadas em DataBaseField
	private LancamentoBean preencherPagamentoBean(Registro rs) {
		// Creates a LancamentoBean and fills each DataBaseField-annotated field from the row
		// column of that name. Branch, user, account, station and standard-history columns are
		// loaded as objects through their services; Integer, Date and Double fields use typed
		// getters; anything else takes the raw value.
		LancamentoBean bean = new LancamentoBean();		
		Field[] fields = bean.getClass().getDeclaredFields();
		Method[] metodos = bean.getClass().getDeclaredMethods();
		for (Field f : fields) {			
			f.setAccessible(true);
			StringBuilder nomeMetodo = new StringBuilder();
			nomeMetodo.append("set");
			nomeMetodo.append(f.getName().substring(0, 1).toUpperCase());
			nomeMetodo.append(f.getName().substring(1));
			Method metodo = null;
			for (Method m : metodos) {
				m.setAccessible(true);
				if (m.getName().equalsIgnoreCase(nomeMetodo.toString())) {
					metodo = m;
					break;
				}
			}									
			if (f.isAnnotationPresent(DataBaseField.class)) {
				String coluna = f.getAnnotation(DataBaseField.class).value();
				try {
					// For object columns a null value leaves the field untouched, while a failed
					// lookup is printed and stores null.
					if (coluna.equals("fil_codigo")) {
						if (!rs.nulo(coluna)) {
							FilialVO filial = null;
							try {
								filial = (FilialVO) new FilialService().getVO(rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, filial);										
						}
					} else if (coluna.equals("usr_codigo") || coluna.equals("usr_codcancelado")) {
						if (!rs.nulo(coluna)) {
							UsuarioVO usuario = null;
							try {
								// Users are looked up with the row's fil_codigo together with the
								// column's code.
								usuario = (UsuarioVO) new UsuarioService().getVO(rs.getString("fil_codigo"), rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, usuario);										
						}
					} else if (f.getType().equals(ContaCorrenteVO.class)) {
						if (!rs.nulo(coluna)) {
							ContaCorrenteVO cc = null;
							try {
								cc = (ContaCorrenteVO) new ContaCorrenteService().getVO(rs.getString("fil_codigo"), rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, cc);										
						}
					} else if (f.getType().equals(EstacaoVO.class)) {
						if (!rs.nulo(coluna)) {
							EstacaoVO est = null;
							try {
								est = (EstacaoVO) new EstacaoService().getVO(rs.getString("fil_codigo"), rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, est);										
						}
					} else if (f.getType().equals(HistoricoPadraoVO.class)) {
						if (!rs.nulo(coluna)) {
							HistoricoPadraoVO hist = null;
							try {
								hist = (HistoricoPadraoVO) new HistoricoPadraoService().getVO(rs.getString("fil_codigo"), rs.getString(coluna));
							} catch (Exception e) {
								e.printStackTrace();
							}
							f.set(bean, hist);										
						}
					} else if (f.getType().equals(Integer.class)) {
						f.set(bean, rs.getInt(coluna));
					} else if (f.getType().equals(Date.class)) {
						f.set(bean, rs.getDate(coluna));
					} else if (f.getType().equals(Double.class)) {
						f.set(bean, rs.getDouble(coluna));
					} else {
						f.set(bean, rs.getValor(coluna));
					}					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return bean;
	}


	/**
	 * Stores and shows the observation, scrolling the area back to its top.
	 */
	public void setObs(String obs) {
		nota = obs;		
		areaObservacoes.setText(nota);
		ScreenUtil.posicionaTextoTopo(areaObservacoes);
	}


    /**
     * Applies a convênio: decimals and rounding, minimum value and discount ceiling. When the
     * minimum exceeds exams plus materials, the discount fields become read-only, the discount is
     * zeroed and the minimum shown; e.g. minimum 50.00 against 30.00 + 10.00 = 40.00 locks them.
     * The liberated maximum is 100 without per-user control, else the user's registered maximum,
     * else 0 or 100 depending on whether policy-less discounts are forbidden.
     */
    public void setDadosConvenio(DadosConvenios dados) {
        this.convenio = dados;
        if (!Funcoes.objectIsNull(dados) && dados.getConvenioUtilizarCasasDecimais() == true) {
            this.casas = dados.getConvenioCasasPrecoExame();
            this.round = dados.getConvenioTipoArredondamentoPrecoRoundingMode();
        } else {
            this.casas = ParametrosGerais.getCasasPrecoExame();
            this.round = ParametrosGerais.getArredondamentoPrecoExame();
        }
        setValorMinimoRequisicao(new BigDecimal(this.convenio.getValorMinimoRequisicao()));
        // Totals are recalculated with the new minimum before the comparison below.
        recalculaValores();
        if (getValorMinimoRequisicao() == null) {
            setValorMinimoRequisicao(BigDecimal.ZERO);
        }
        if (getValorMinimoRequisicao().compareTo(valorExames.add(valorMateriais)) > 0) {
            this.textPercentualDesconto.setEditable(false);
            this.textDesconto.setEditable(false);
            valorDesconto = BigDecimal.ZERO;
            percentualDesconto = BigDecimal.ZERO;
            this.labelValorMinimo.setText("Valor Mínimo:");
            this.labelVlrValorMinimo.setText(Funcoes.formataDecimal(getValorMinimoRequisicao().setScale(casas, round).doubleValue()));
            this.labelVlrValorMinimo.setVisible(true);
            this.panelValores.repaint();

        } else {
            this.textPercentualDesconto.setEditable(true);
            this.textDesconto.setEditable(true);
            this.labelValorMinimo.setText("");
            this.labelVlrValorMinimo.setText("");
            this.labelVlrValorMinimo.setVisible(false);
            this.panelValores.repaint();
        }

        ConvenioService service = new ConvenioService();
        if (!dados.getDescontoPorUsuario()) {
            maiorDescontoLiberado = new BigDecimal("100");
        } else {
            BigDecimal descontoMaximo = null;
            try {
                descontoMaximo = service.getPercentualMaximoDescontoUsuario(codigoFilial, String.valueOf(this.convenio.getCodigo()), Variaveis.login);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar desconto máximo do usuário.\n" + e.getMessage(),e.getStackTrace());
            }
            if (descontoMaximo != null) {
                maiorDescontoLiberado = descontoMaximo;
            } else {
                if (ParametrosGerais.isProibirPoliticaDesconto()) {
                    maiorDescontoLiberado = BigDecimal.ZERO;
                } else {
                    maiorDescontoLiberado = new BigDecimal("100");
                }
            }
        }
    }


    /**
     * Rebuilds subtotal from exams, materials and fees, recalculates and rewrites the fields. comp
     * is the field being edited, which is left alone so its text stays as typed; null rewrites all
     * four. Change is shown only when a field is given and the amount paid is numeric.
     */
    public void mostraValores(javax.swing.JComponent comp) {
        subTotal = valorExames.add(valorMateriais).add(totalTaxa).setScale(casas, round);
        total = subTotal;
        this.labelVlrSubtotal.setText(Funcoes.formataDecimal(subTotal.doubleValue()));
        this.labelVlrTotalPagar.setText(Funcoes.formataDecimal(total.setScale(2, round).doubleValue()));
        this.labelTotalValorTaxa.setText(Funcoes.formataDecimal(totalTaxa.doubleValue()));

        recalculaValores();

        if (comp != null && Funcoes.isNumeric(this.textValorPago.getText())) {
            this.labelVlrTroco.setText(Funcoes.formataDecimal(troco.setScale(2, round).doubleValue()));
        } else {
            this.labelVlrTroco.setText(Funcoes.formataDecimal(0));
        }

        if (comp != this.textDesconto) {
            this.textDesconto.setText(Funcoes.formataDecimal(valorDesconto.setScale(2, round).doubleValue()));
        }
        if (comp != this.textPercentualDesconto) {
            // The discount percentage shown is cut with FLOOR instead of rounded, so 12.349
            // displays as 12.34 and a positive percentage is never shown above its stored value.
            this.textPercentualDesconto.setText(Funcoes.formataDecimal(percentualDesconto.setScale(2, RoundingMode.FLOOR).doubleValue()));
        }
        if (comp != this.textAcrescimo) {
            this.textAcrescimo.setText(Funcoes.formataDecimal(valorAcrescimo.setScale(2, round).doubleValue()));
        }
        if (comp != this.textPercentualAcrescimo) {
            this.textPercentualAcrescimo.setText(Funcoes.formataDecimal(percentualAcrescimo.setScale(2, round).doubleValue()));
        }

        // Colours follow restante, which recalcularTroco has already reduced by the typed amount.
        destacarSaldo(restante);
    }


    /**
     * Total first, then change, because recalcularTroco reads the restante that recalcularTotal
     * sets; both labels are refreshed afterwards.
     */
    public void recalculaValores() {
        recalcularTotal();
        recalcularTroco();
        this.labelVlrValorRestante.setText(Funcoes.formataDecimal(restante.setScale(2, round).doubleValue()));
        this.labelVlrTotalPagar.setText(Funcoes.formataDecimal(total.setScale(2, round).doubleValue()));
        this.labelVlrTotalPagar.updateUI();
        this.labelVlrValorRestante.updateUI();
    }


    /**
     * Amount due is subtotal + surcharge - discount text - received, at casas places. With a
     * positive minimum, a total below it while less than the minimum was received becomes minimum
     * minus received. Example: minimum 80.00, subtotal 60.00 and 30.00 received give 30.00, raised
     * to 50.00. restante copies the total, and a negative total is then clamped to zero while
     * restante stays negative.
     */
    private void recalcularTotal() {
        // The discount comes from the field text, so an unrefreshed field changes the result even
        // when valorDesconto differs.
        BigDecimal valorDescontoMonetario = !Funcoes.textoVazio(this.textDesconto) ? new BigDecimal(this.textDesconto.getText()) : BigDecimal.ZERO;
        total = subTotal.add(valorAcrescimo);
        total = total.subtract(valorDescontoMonetario).setScale(casas, round);
        total = total.subtract(new BigDecimal(String.valueOf(getValorRecebido()))).setScale(casas, round);
        if (valorMinimoRequisicao != null && valorMinimoRequisicao.doubleValue() > 0) {
            if (total.compareTo(valorMinimoRequisicao) < 0
                    && getValorRecebido() < valorMinimoRequisicao.doubleValue()) {
                total = valorMinimoRequisicao.subtract(new BigDecimal(String.valueOf(getValorRecebido())));
            }
        }
        restante = total.setScale(casas, round);
        if (total.compareTo(BigDecimal.ZERO) < 0 || restante.compareTo(BigDecimal.ZERO) < 0) {
            total = BigDecimal.ZERO;
        }
    }


    /**
     * Change is restante minus the typed amount. When negative while payments received are below
     * the net total, restante is zeroed and change shown positive; otherwise restante is reduced
     * by the typed amount and shown as debt. Example: restante 40.00 and 50.00 received against
     * 90.00: typing 50.00 gives change 10.00, typing 30.00 gives debt 10.00.
     */
    private void recalcularTroco() {
        BigDecimal valorPagamentoPendente = (!Funcoes.textoVazio(this.textValorPago)) ? new BigDecimal(Funcoes.limpaDecimal(this.textValorPago.getText())) : BigDecimal.ZERO;
        BigDecimal valorDesconto = !Funcoes.textoVazio(this.textDesconto) ? new BigDecimal(this.textDesconto.getText()) : BigDecimal.ZERO;
        BigDecimal valorTotal = subTotal.add(valorAcrescimo).subtract(valorDesconto);
        BigDecimal valorRecebido = new BigDecimal(getValorRecebido() + "");
        this.troco = Funcoes.isNumeric(this.textValorPago.getText()) ? this.restante.subtract(new BigDecimal(Funcoes.limpaDecimal(this.textValorPago.getText()))) : this.restante;
        if (this.troco.compareTo(BigDecimal.ZERO) < 0 && valorRecebido.compareTo(valorTotal) < 0) {
            this.restante = BigDecimal.ZERO;
            troco = this.troco.multiply(new BigDecimal("-1"));
            this.labelVlrTroco.setText(Funcoes.formataDecimal(troco.setScale(2, round).doubleValue()));
            this.labelVlrSaldoDevedor.setText(Funcoes.formataDecimal(0));
        } else {
            // When change equals minus the received total, restante becomes zero instead of being
            // reduced.
            this.restante = (valorRecebido.multiply(new BigDecimal("-1")).compareTo(this.troco) == 0) ? BigDecimal.ZERO : this.restante.subtract(valorPagamentoPendente);
            this.labelVlrTroco.setText(Funcoes.formataDecimal(0));
            this.labelVlrSaldoDevedor.setText(Funcoes.formataDecimal(this.restante.setScale(2, round).doubleValue()));
        }
    }


    /**
     * Sum of list values, each scaled to casas: entries whose tipoLancamento is null or "C" add,
     * any other type subtracts, and null entries are skipped. Example: a "C" entry of 50.00 and
     * another type of 10.00 give 40.00, returned as a double.
     */
    public double getValorRecebido() {
        BigDecimal valor = BigDecimal.ZERO;
        for (int i = 0; i < modeloListaAnteriores.getSize(); i++) {
            Pagamento aux = (Pagamento) modeloListaAnteriores.get(i);
            if (aux != null) {
                if (aux.tipoLancamento != null && !aux.tipoLancamento.equalsIgnoreCase("C")) {
                    valor = valor.subtract(new BigDecimal(String.valueOf(aux.valor)).setScale(casas, round));
                } else {
                    valor = valor.add(new BigDecimal(String.valueOf(aux.valor)).setScale(casas, round));
                }
            }
        }
        return valor.doubleValue();
    }


    /**
     * Paints the remaining value red when positive. Debt and change colours come from the debt
     * label text: positive paints debt red, negative paints change red, and anything else restores
     * the colour of labelTotalPagar.
     */
    private void destacarSaldo(BigDecimal saldo) { //se for maior que zero.

        if (saldo.compareTo(BigDecimal.ZERO) > 0) {
            this.labelValorRestante.setForeground(Color.RED);
            this.labelVlrValorRestante.setForeground(Color.RED);
        } else {
            this.labelValorRestante.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrValorRestante.setForeground(this.labelTotalPagar.getForeground());
        }

        if (Funcoes.isNumeric(labelVlrSaldoDevedor.getText())
                && Double.parseDouble(Funcoes.limpaDecimal(labelVlrSaldoDevedor.getText())) > 0) {
            this.labelSaldoDevedor.setForeground(Color.RED);
            this.labelVlrSaldoDevedor.setForeground(Color.RED);
            this.labelTroco.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrTroco.setForeground(this.labelTotalPagar.getForeground());

        } else if (Funcoes.isNumeric(labelVlrSaldoDevedor.getText())
                   && Double.parseDouble(Funcoes.limpaDecimal(labelVlrSaldoDevedor.getText())) < 0) {
            this.labelSaldoDevedor.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrSaldoDevedor.setForeground(this.labelTotalPagar.getForeground());
            this.labelTroco.setForeground(Color.RED);
            this.labelVlrTroco.setForeground(Color.RED);
        } else {
            this.labelSaldoDevedor.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrSaldoDevedor.setForeground(this.labelTotalPagar.getForeground());
            this.labelTroco.setForeground(this.labelTotalPagar.getForeground());
            this.labelVlrTroco.setForeground(this.labelTotalPagar.getForeground());
        }
    }


    public void setDestacarSaldo(boolean destacar) {
        this.acessoDestacarSaldoDevedor = destacar;
    }


    public void setSalvarSemPagador(boolean salvar) {
        this.acessoSalvarSemPagador = salvar;
    }


    /**
     * Cash inputs are enabled only when movement is allowed and something remains. In edit mode
     * movement also needs at least one list entry unless acessoNaoMovimentarCaixaSemPagamento is
     * false. Observations and account follow acessoMovimentarCaixa directly, the account also
     * needing acessoAlterarConta; date and hour are visible only with acessoAlterarData.
     */
    public void controlaCampos() {
        boolean movimentar = acessoMovimentarCaixa;

        if (isEdicao == true && movimentar == true) {
            movimentar = movimentar && (modeloListaAnteriores.getSize() > 0 || !acessoNaoMovimentarCaixaSemPagamento);
        }

        double restante = getValorRestante();
        this.buttonAdicionar.setEnabled(movimentar && restante > 0);
        this.textDesconto.setEnabled(movimentar && restante > 0);
        this.textPercentualDesconto.setEnabled(movimentar && restante > 0);
        this.textAcrescimo.setEnabled(movimentar && restante > 0);
        this.textPercentualAcrescimo.setEnabled(movimentar && restante > 0);
        this.textValorPago.setEnabled(movimentar && restante > 0);
        this.comboFormaPagamento.setEnabled(movimentar && restante > 0);
        this.areaObservacoes.setEnabled(acessoMovimentarCaixa && restante > 0);
        this.comboCaixa.setEnabled(acessoMovimentarCaixa && restante > 0 && acessoAlterarConta);
        this.labelDataHora.setVisible(acessoAlterarData);
        this.buttonData.setVisible(acessoAlterarData);
        this.textData.setVisible(acessoAlterarData);
        this.textHora.setVisible(acessoAlterarData);
    }


    /**
     * Enables or disables the discount, surcharge, type and amount inputs together, leaving
     * Adicionar as it is.
     */
    public void disponibilizaPagamento(boolean valor) {
        this.textDesconto.setEnabled(valor);
        this.textPercentualDesconto.setEnabled(valor);
        this.textAcrescimo.setEnabled(valor);
        this.textPercentualAcrescimo.setEnabled(valor);
        this.comboFormaPagamento.setEnabled(valor);
        this.textValorPago.setEnabled(valor);
    }


    /**
     * Reads both discount fields straight from their text; the percentage must be numeric and
     * above zero before the amount comparisons are made.
     */
    private boolean isDescontoMaximo() {
        if (Funcoes.isNumeric(this.textPercentualDesconto.getText())) {
            BigDecimal valorPercentualDesconto = new BigDecimal(this.textPercentualDesconto.getText());
            BigDecimal valorDesconto = new BigDecimal(this.textDesconto.getText());

            if (valorPercentualDesconto.compareTo(BigDecimal.ZERO) > 0) {
                if (valorPercentualDesconto.compareTo(new BigDecimal("100")) >= 0
                    || valorDesconto.compareTo(BigDecimal.ZERO) >= 0
                    || valorDesconto.compareTo(new BigDecimal(String.valueOf(subTotal.doubleValue() - getValorRecebido()))) > 0) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Saves the screen. It may first update the patient's payer data; then each unsaved entry
     * becomes a credit launch linked to the requisition, except repasse, which updates the
     * requisition row; reversals are saved through the service, and discount and surcharge written
     * to the requisition. Throws when an update matches no row. limparValores resets the screen
     * afterwards and arquivar calls Conexao.arquivaSQL.
     */
    public boolean gravarValores(String filial, long requisicao, boolean limparValores, boolean arquivar) throws Exception {
        if (codPaciente != null) {

            boolean deveAtualizar = false;

            // Without stored patient payer data the patient record is always updated; with stored
            // data the user is asked only when the typed name, or a typed CPF with digits,
            // differs.
            if (nomePaciente != null && cpfPaciente != null) {

                if (textNomePagador.getText() != null && textCpfPagador.getText() != null
                        && (!nomePaciente.equals(textNomePagador.getText())
                        || (!cpfPaciente.equals(textCpfPagador.getText()))
                        && Funcoes.temNumero(textCpfPagador.getText().trim()))) {

                    // The current payer is quoted in the question only when the stored CPF is
                    // filled.
                    boolean mostrarNome = (cpfPaciente == null || Funcoes.textoVazio(cpfPaciente));
                    deveAtualizar = (Funcoes.mensagem(
                            this,
                            "Deseja atualizar os dados do pagador no cadastro do paciente?"
                            + (mostrarNome == true ? "" : "\nPagador atual: \"" + nomePaciente + "\", CPF: \"" + cpfPaciente + "\"."),
                            Funcoes.MENSAGEM_PERGUNTA, true) == JOptionPane.YES_OPTION);

                }

            } else {

                deveAtualizar = true;

            }

            if (deveAtualizar) {

                CaixaDao dao = new CaixaDao();
                boolean atualizou = dao.atualizaPacientePagador(textNomePagador.getTextDB(), textCpfPagador.getText(), filial, String.valueOf(codPaciente));

                // On success the stored values follow the fields, so the same difference is not
                // asked about again.
                if (atualizou) {

                    nomePaciente = textNomePagador.getText();
                    cpfPaciente = textCpfPagador.getText();

                }

            }

        }

        LancamentoService lancamentoService = new LancamentoService();
        RequisicaoLanctoCaixaService requisicaoLancamentoService = new RequisicaoLanctoCaixaService();
        listaLancamentos.clear();

        for (int i = 0; i < modeloListaAnteriores.getSize(); i++) {

            Pagamento o = (Pagamento) modeloListaAnteriores.get(i);

            // Saved entries are skipped, so a second call does not write a payment twice;
            // atualizaValoresCaixa calls setSalvo(false) on every entry before such a rewrite.
            if (!o.salvo) {

                FilialVO filialVO = new FilialVO();
                filialVO.setCodigo(Integer.parseInt(filial));

                EstacaoVO estacaoVO = new EstacaoVO();
                estacaoVO.setCodigo(o.codigoEstacao);

                UsuarioVO usuarioVO = new UsuarioVO();
                usuarioVO.setFilial(filialVO);
                usuarioVO.setCodigo(o.usuario);

                String tipoPagamento = o.tipoPagamento;

                ContaCorrente contaAlteracao = new ContaCorrente();
                contaAlteracao.setFilial(filialVO);
                // -1 is used as account reduzido when the entry has no cash account.
                contaAlteracao.setReduzido((o.contaCaixa != null ? o.contaCaixa.getReduzido() : -1));

                LancamentoBean lancamento = new LancamentoBean();
                lancamento.setFilial(filialVO);
                lancamento.setCodigo(o.codigoLancamento != null && o.codigoLancamento > 0 ? o.codigoLancamento : null);
                lancamento.setEstacao(estacaoVO);
                lancamento.setContaCorrente(contaAlteracao.getContaCorrente());
                lancamento.setTipoPagamento(tipoPagamento);
                lancamento.setDataHora(o.dataHora);
                lancamento.setUsuario(usuarioVO);
                lancamento.setSituacao(o.situacao);

                //acertando os campos da desconto em folha
                if (tipoPagamento.equals("F") && !Funcoes.textoVazio(textNomeFuncionario.getText())) {

                    // Payroll-discount ("F") details come from the screen fields at save time, not
                    // from the list entry.
                    lancamento.setNomeDescFolha(textNomeFuncionario.getTextDB());

                }
                
                if (tipoPagamento.equals("F") && !Funcoes.textoVazio(textSetorDescFolha.getTextDB())) {

                    lancamento.setSetorDescFolha(textSetorDescFolha.getTextDB());

                }
                
                if (tipoPagamento.equals("F") && !Funcoes.textoVazio(textAutorizadoDescFolha.getTextDB())) {

                    lancamento.setAutorizadoDescFolha(textAutorizadoDescFolha.getTextDB());

                }

                // Every new launch gets the payer typed on screen at save time.
                lancamento.setNomePagador(textNomePagador.getTextDB());
                lancamento.setCpfPagador(textCpfPagador.getTextDB());

                // Types "D", "U", "N" and "F" are due and reconciled today and carry no bank or
                // card data; the reconciliation date later makes their situation "O".
                if (tipoPagamento.equals("D") || tipoPagamento.equals("U") || tipoPagamento.equals("N") || tipoPagamento.equals("F")) {

                    lancamento.setDataVencimento(new Date());
                    lancamento.setDataConciliacao(new Date());
                    lancamento.setBanco(null);
                    lancamento.setAgencia(null);
                    lancamento.setConta(null);
                    lancamento.setNumeroCheque(null);
                    lancamento.setCartaoCredito(null);
                    lancamento.setValidadeCartao(null);
                    lancamento.setNumeroCartao(null);

                } else if (tipoPagamento.equals("I") || tipoPagamento.equals("O")) {

                    // Card types: "I" looks up brands with operation "D" and "O" those with "C", a
                    // null operation matching either. The first match supplies prazo, and the due
                    // date is today plus that many days, so prazo 30 gives a date 30 days ahead;
                    // no match gives today.
                    int prazo = 0;
                    String tipoOperacao = (tipoPagamento.equals("I") ? "D" : "C");

                    for (int j = 0; j < cartoes.length; j++) {

                        BandeirasCartoes aux = cartoes[j];

                        if ((aux.getOperacao() == null || aux.getOperacao().equalsIgnoreCase(tipoOperacao)) && aux.getBandeira().equalsIgnoreCase(((PagamentoCartao) o).bandeira)) {
                            prazo = aux.getPrazo();
                            break;
                        }

                    }

                    Calendar calAux = null;
                    calAux = Calendar.getInstance();
                    calAux.setTime(new Date());
                    calAux.add(Calendar.DAY_OF_MONTH, prazo);

                    lancamento.setDataVencimento(calAux.getTime());
                    lancamento.setDataConciliacao(null);
                    lancamento.setBanco(null);
                    lancamento.setAgencia(null);
                    lancamento.setConta(null);
                    lancamento.setNumeroCheque(null);
                    lancamento.setCartaoCredito(((PagamentoCartao) o).bandeira);
                    lancamento.setValidadeCartao(((PagamentoCartao) o).validade);
                    lancamento.setNumeroCartao(((PagamentoCartao) o).numero);

                } else if (tipoPagamento.equals("H") || tipoPagamento.equals("P") || tipoPagamento.equals("A")) {
                    
                    // Cheque-like types: "H" and "A" are due today and "P" on the entry's date;
                    // bank, agency, account and cheque number come from the entry, and the bank
                    // text must parse as an integer or the save fails.
                    if (tipoPagamento.equals("H") || tipoPagamento.equals("A")){
                    
                        lancamento.setDataVencimento(new Date());
                        
                    } else if (tipoPagamento.equals("P")) {
                    
                        lancamento.setDataVencimento(((PagamentoChequePreDatado) o).data);
                        
                    }
                    
                    
                    lancamento.setDataConciliacao(null);
                    lancamento.setSituacao("A");
                    lancamento.setBanco(Integer.parseInt(((PagamentoCheque) o).banco));
                    lancamento.setAgencia(((PagamentoCheque) o).agencia);
                    lancamento.setConta(((PagamentoCheque) o).conta);
                    lancamento.setNumeroCheque(((PagamentoCheque) o).numeroCheque);
                    lancamento.setCartaoCredito(null);
                    lancamento.setValidadeCartao(null);
                    lancamento.setNumeroCartao(null);

                } else if (tipoPagamento.equals("S")) {

                    // Promissory note: its number and the entry's dataHora as due date.
                    lancamento.setNumeroDocumento(((PagamentoPromissoria) o).numero);
                    lancamento.setDataVencimento(((PagamentoPromissoria) o).dataHora);

                } else if (tipoPagamento.equals("B")) {

                    lancamento.setNumeroDocumento(((PagamentoBoleto) o).documento);
                    lancamento.setDataVencimento(((PagamentoBoleto) o).data);

                } else if (tipoPagamento.equals("E")) {

                    // Deposit: situation "A", bank data from the entry, no reconciliation date.
                    lancamento.setDataVencimento(((PagamentoDeposito) o).data);
                    lancamento.setSituacao("A");
                    lancamento.setBanco(Integer.parseInt(((PagamentoDeposito) o).banco));
                    lancamento.setAgencia(((PagamentoDeposito) o).agencia);
                    lancamento.setConta(((PagamentoDeposito) o).conta);
                    lancamento.setNumeroCheque(null);
                    lancamento.setDataConciliacao(null);
                    lancamento.setCartaoCredito(null);
                    lancamento.setValidadeCartao(null);
                    lancamento.setNumeroCartao(null);

                } else if (tipoPagamento.equals("W")) {

                    // Transfer and Pix copy bank data and date from the entry; Pix sets the bank
                    // only when one was filled.
                    lancamento.setBanco(Integer.parseInt(((PagamentoTransferenciaBancaria) o).banco));
                    lancamento.setAgencia(((PagamentoTransferenciaBancaria) o).agencia);
                    lancamento.setConta(((PagamentoTransferenciaBancaria) o).conta);
                    lancamento.setDataVencimento(((PagamentoTransferenciaBancaria) o).data);

                    lancamento.setTipoTransferencia(((PagamentoTransferenciaBancaria) o).transferencia);

                } else if (tipoPagamento.equals("Y")) {

                    if (!Funcoes.textoVazio(((PagamentoPix) o).banco)) {
                        lancamento.setBanco(Integer.parseInt(((PagamentoPix) o).banco));
                    }
                    
                    lancamento.setAgencia(((PagamentoPix) o).agencia);
                    lancamento.setConta(((PagamentoPix) o).conta);
                    lancamento.setDataVencimento(((PagamentoPix) o).data);

                    lancamento.setPix(((PagamentoPix) o).pix);

                } else if (tipoPagamento.equals("R")) {

                    // aspas simples duplicadas para os textos irem literais na SQL
                    StringBuilder buf = new StringBuilder();
                    // Repasse writes its guide data straight into the requisition row, with
                    // req_totpago from getValorRecebido and dates as yyyy-MM-dd. The guide
                    // receiver and receipt date are recorded only when a guide code exists. No row
                    // updated aborts the save with an exception.
                    buf.append(" update requisicao ");
                    buf.append("    set con_codrepasse = ").append(((PagamentoRepasse) o).convenio.getCodigo());
                    buf.append("       ,req_guiarepasse = ").append(((PagamentoRepasse) o).codigoGuia == null ? "null " : "'" + String.valueOf(((PagamentoRepasse) o).codigoGuia).replace("'", "''") + "' ");
                    buf.append("       ,req_guiaprincipalrepasse = ").append(((PagamentoRepasse) o).codigoGuiaPrincipal == null ? "null " : "'" + String.valueOf(((PagamentoRepasse) o).codigoGuiaPrincipal).replace("'", "''") + "' ");
                    buf.append("       ,req_validadeguiarepasse = ").append(((PagamentoRepasse) o).validadeGuia == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", ((PagamentoRepasse) o).validadeGuia) + "' ");
                    buf.append("       ,req_validadecarteirarepasse = ").append(((PagamentoRepasse) o).validadeCarteira == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", ((PagamentoRepasse) o).validadeCarteira) + "' ");
                    buf.append("       ,req_matricularepasse = ").append(((PagamentoRepasse) o).matricula == null ? "null " : "'" + String.valueOf(((PagamentoRepasse) o).matricula).replace("'", "''") + "' ");
                    buf.append("       ,usr_codguiarepasse = ").append(((PagamentoRepasse) o).codigoGuia == null ? "null " : "'" + Variaveis.login + "' ");
                    buf.append("       ,req_datarecebeuguiarepasse = ").append(((PagamentoRepasse) o).codigoGuia == null ? "null " : "'" + Funcoes.formataData("yyyy-MM-dd", new Date()) + "' ");
                    buf.append("       ,req_nomeplanorepasse = ").append(((PagamentoRepasse) o).plano == null ? "null " : "'" + String.valueOf(((PagamentoRepasse) o).plano).replace("'", "''") + "' ");
                    buf.append("       ,req_deveguiarepasse = '").append(((PagamentoRepasse) o).deveGuia).append("' ");
                    buf.append("       ,req_totpago = ").append(Funcoes.limpaDecimal(getValorRecebido()));
                    buf.append("  where fil_codigo = ").append(filial);
                    buf.append("    and req_codigo = ").append(new Long(requisicao).intValue());

                    int qtde = Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());

                    if (qtde == 0) {

                        throw new Exception("Não foi possível atualizar a requisição com os dados do repasse.");

                    }

                }

                lancamento.setObservacao("Lançamento realizado pela requisição " + String.valueOf(requisicao));

                lancamento.setTipoDocumento("C");
                // Final situation depends only on the reconciliation date, "O" when set and "A"
                // otherwise, overriding whatever was assigned above.
                lancamento.setSituacao(lancamento.getDataConciliacao() != null ? "O" : "A");
                lancamento.setTipoOrigem("C");
                lancamento.setTipo("C");

                lancamento.setValorTotal(o.valor);
                lancamento.setValor(o.valor);

                // Apportionments are generated with argument 4 before the launch is stored.
                lancamento = (LancamentoBean) FinanceiroUtil.gerarApropriacoes(lancamento, 4);

                if (!tipoPagamento.equals("R")) {

                    // Only non-repasse payments become stored launches plus a
                    // requisicaolanctocaixa link; they are also collected for getLancamentos.
                    lancamentoService.gravaAutoCopiaSemCommit(lancamento, 0, filial, null);
                    listaLancamentos.add(lancamento);

                    RequisicaoLanctoCaixaBean requisicaoLancamento = new RequisicaoLanctoCaixaBean();
                    requisicaoLancamento.setFilial(filialVO);
                    requisicaoLancamento.setRequisicao(new Long(requisicao).intValue());
                    requisicaoLancamento.setLancamento((LancamentoVO) lancamento.toVO());
                    requisicaoLancamento.setEstacao(estacaoVO);
                    requisicaoLancamentoService.insert(requisicaoLancamento, null, filial, null);

                }

                // Each entry is flagged saved as soon as it is written, so an exception later in
                // the loop leaves the earlier entries flagged saved.
                o.salvo = true;
            }
        }

        // Reversals gathered during the session are persisted after the new payments.
        service.salvarPagamentosEstornados();

        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        // Surcharge and discount amounts come from the field texts, the percentages from this
        // class's fields.
        buf.append("    set req_vlracrescimo = ").append(Funcoes.limpaDecimal(textAcrescimo.getTextDB()));
        buf.append("       ,req_vlrdesconto = ").append(Funcoes.limpaDecimal(textDesconto.getTextDB()));
        buf.append("       ,req_acrescimo = ").append(Funcoes.limpaDecimal(percentualAcrescimo.doubleValue()));
        buf.append("       ,req_desconto = ").append(Funcoes.limpaDecimal(percentualDesconto.doubleValue()));
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(new Long(requisicao).intValue());

        int qtde = Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());

        if (qtde == 0) {

            throw new Exception("Não foi possível atualizar a requisição com os dados de acréscimo e desconto.");

        }

        // Conexao.arquivaSQL runs only after both requisition updates succeeded and only when
        // arquivar is true.
        if (arquivar) {

            Conexao.arquivaSQL();

        }

        if (limparValores) {

            limpaValores();

        }

        controlaCampos();

        return true;

    }


    public ArrayList<LancamentoBean> getLancamentos() {

        return listaLancamentos;

    }


    /**
     * Loads active cash accounts with cco_tipo "X" for the current branch, ordered by cco_conta,
     * wraps each in ContaCorrente and then selects the default cash account.
     */
    private void getContaCaixa(JComboBox combo) {

        Statement st = Conexao.getStatement();

        try {

            comboCaixa.removeAllItems();

            StringBuilder buf = new StringBuilder();
            buf.append(" select cco_reduzido ");
            buf.append("   from contacorrente ");
            buf.append("  where fil_codigo = ").append(codigoFilial);
            buf.append("    and cco_tipo = '").append("X").append("' ");
            buf.append("    and not cco_inativa ");
            buf.append("  order by cco_conta ");

            ResultSet rs = Conexao.executeQueryPerformance(st, buf.toString());

            while (rs.next()) {

                ContaCorrente c = new ContaCorrente((ContaCorrenteVO) new ContaCorrenteService().getVO(codigoFilial, rs.getString("cco_reduzido")));

                comboCaixa.addItem(c);

            }

        } catch (Exception ex) {

            ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Caixa");

        } finally {

            Conexao.fecharStatement(st);

        }

        // Runs even after a load error, over whatever items were added before it.
        selecionaContaCaixaPadrao();

    }


    /*-------------------------------------------------------------------------------------
     Nome: selecionaContaCaixaPadrao()
     Classe: Caixa.java
     Finalidade: Método que seleciona no comboCaixa a conta caixa padrão configurada no financeiro.
    -------------------------------------------------------------------------------------*/
    private void selecionaContaCaixaPadrao(){

        // Matches by reduzido. Without a default or a match the combo keeps its first item, which
        // JComboBox selects automatically when that item is added.
        ContaCorrenteBean bean = FinanceiroUtil.getContaCaixaPadrao(null);
        if (bean != null){
            for (int i = 0; i < comboCaixa.getItemCount(); i++){
                ContaCorrente aux = (ContaCorrente) comboCaixa.getItemAt(i);
                if (aux.getReduzido() == bean.getReduzido()){
                    comboCaixa.setSelectedItem(aux);
                    break;
                }
            }
        }
    }


    /*-------------------------------------------------------------------------------------
     Nome: getObs()
     Classe: Caixa.java
     Finalidade: Pega a observação salva
    -------------------------------------------------------------------------------------*/
    public String getObs(){
        // Reads the text back from the area and keeps it in nota as well.
        nota = areaObservacoes.getText();
        return nota;
    }



    /*-------------------------------------------------------------------------------------
     Nome: getValorRecebidoSemSalvar()
     Classe: Caixa.java
     Finalidade: Pega o valor recebido até o momento (Pagamentos já adicionados ao listmodel
     * da tabela mas que não foram salvos no caixa ainda)
    -------------------------------------------------------------------------------------*/
    private double getValorRecebidoSemSalvar(){
        // Plain sum of unsaved entries that ignores tipoLancamento, unlike getValorRecebido.
        double valor = 0;
        for (int i = 0; i < modeloListaAnteriores.getSize(); i++){
            if ((Pagamento) modeloListaAnteriores.get(i) == null){
                continue;
            }
            if (!((Pagamento) modeloListaAnteriores.get(i)).salvo){
                valor += ((Pagamento) modeloListaAnteriores.get(i)).valor;
            }
        }
        return valor;
    }


    /*-------------------------------------------------------------------------------------
     Nome: getValorRecebidoSalvo()
     Classe: Caixa.java
     Finalidade: Pega o valor recebido ja salvo até o momento
    -------------------------------------------------------------------------------------*/
    public double getValorRecebidoSalvo(){
        // Plain sum of saved entries; the caução edit uses it to rewrite req_totpago.
        double valor = 0;
        for (int i = 0; i < modeloListaAnteriores.getSize(); i++){
            if (((Pagamento) modeloListaAnteriores.get(i)).salvo){
                valor += ((Pagamento) modeloListaAnteriores.get(i)).valor;
            }
        }
        return valor;
    }


    /*-------------------------------------------------------------------------------------
     Nome: podeSalvarCaixa()
     Classe: Caixa.java
     Finalidade: Verificação antes de salvar o campos, retorna 0 se estiver ok
    -------------------------------------------------------------------------------------*/
    public int podeSalvarCaixa(){
        
        // With nothing unsaved no check runs at all and 0 is returned.
        if (getValorRecebidoSemSalvar() == 0){
            return 0;
        }
        
        // The selected cash account is reloaded to read its opening-balance date.
        int reduzido = ((ContaCorrente) comboCaixa.getSelectedItem()).getReduzido();
        ContaCorrenteBean conta = null;
        try {
            conta = (ContaCorrenteBean) new ContaCorrenteDao().getBean(codigoFilial, String.valueOf(reduzido));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar dados da conta corrente/caixa. " + e.getMessage(), e.getStackTrace());
        }
        
        //Data
        if (Funcoes.textoVazio(textData) && !Funcoes.verificaData(textData.getText())){
            Funcoes.mensagem(this, "A data de lançamento do pagamento não pode ser inferior a data de saldo inicial da conta", JOptionPane.INFORMATION_MESSAGE);
            return 2;
        }
        
        Date data = Funcoes.getData("dd/MM/yyyy", textData.getText());
        
        // When the account and both dates are known, a payment date before the account's
        // opening-balance date returns 2 with focus on the date.
        if (conta != null && conta.getDataSaldoInicial() != null && data != null){
            if (data.compareTo(conta.getDataSaldoInicial())< 0){
                Funcoes.mensagem(Laboratorio.getInstancia(), "A data do pagamento deve ser maior que a data de saldo inicial da conta corrente/caixa.\n"
                        + "A data de saldo inicial da conta é: " + Funcoes.formataData(conta.getDataSaldoInicial()) + ".", JOptionPane.WARNING_MESSAGE);
                textData.selectAll();
                ScreenUtil.requisitarFoco(textData);
                return 2;
            }
        }
        
        //validação para repasse
        if (((TipoPagamento) comboFormaPagamento.getSelectedItem()).codigo == TipoPagamento.REPASSE.codigo){
            // With REPASSE selected and no pending guide, every requirement flagged on the
            // selected convênio must be filled: guide, registration, guide validity, card validity
            // and plan name; otherwise 3 is returned.
            if (!deveGuiaRepasse){
                DadosConvenios aux = (DadosConvenios) comboRepasse.getSelectedItem();
                if ((aux.getExigeCodigoGuia() && Funcoes.textoVazio(guiaRepasse))
                        || (aux.getExigeMatricula() && Funcoes.textoVazio(matriculaRepasse))
                        || (aux.getValidadeGuia() && validadeGuiaRepasse == null)
                        || (aux.isObrigaValidadeCarteira() && validadeCarteiraRepasse == null)
                        || (aux.isObrigaNomePlano() && Funcoes.textoVazio(planoRepasse))){
                    Funcoes.mensagem(this, "As informações para o convênio de repasse estão incompletas", JOptionPane.INFORMATION_MESSAGE);
                    return 3;
                }
            }
        }
        
        //Nome e CPF pagador
        if(!acessoSalvarSemPagador && getValorRecebidoSemSalvar() > 0){
            // When a payer is required and unsaved payments exist, an empty name returns 5, and a
            // CPF with digits must also pass ValidaDoc.checkDoc with argument 8.
            if(Funcoes.textoVazio(textNomePagador)){
                Funcoes.mensagem(this, "O nome do pagador deve ser informado.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textNomePagador);
                return 5;
            }
            else if (!Funcoes.textoVazio(limpa(textCpfPagador.getText().trim())) && !Funcoes.temNumero(textCpfPagador.getText().trim())){
                Funcoes.mensagem(this, "O CPF do pagador deve ser informado.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textCpfPagador);
                return 5;
            }
            if (Funcoes.temNumero(textCpfPagador.getText().trim()) && !ValidaDoc.checkDoc(textCpfPagador.getText(), 8)){
                Funcoes.mensagem(this, "O CPF informado é inválido.", JOptionPane.WARNING_MESSAGE);
                textCpfPagador.selectAll();
                ScreenUtil.requisitarFoco(textCpfPagador);
                return 5;
            }
        }
        else if (Funcoes.temNumero(textCpfPagador.getText().trim()) && !ValidaDoc.checkDoc(textCpfPagador.getText(), ValidaDoc.CPF)){
            // When no payer is required, a CPF that has digits is still validated, here with
            // ValidaDoc.CPF.
            Funcoes.mensagem(this, "O CPF informado é inválido.", JOptionPane.WARNING_MESSAGE);
            textCpfPagador.selectAll();
            ScreenUtil.requisitarFoco(textCpfPagador);
            return 5;
        }
        
        return 0;

    }


    /*-------------------------------------------------------------------------------------
     Nome: limpa(String valor)
     Classe: Caixa.java
     Finalidade: método para "limpar" texto, deixando somente números. Usado no cpf do pagador
    -------------------------------------------------------------------------------------*/
    private String limpa(String valor){
        // Keeps only the digits: "123.456.789-09" becomes "12345678909", and text without digits
        // becomes empty.
        String retorno = "";
        if (valor.matches("[0-9]+")){
            retorno = valor;
        }
        else{
            for (int i = 0; i < valor.length(); i++){
                if (valor.substring(i, i+1).matches("[0-9]+")){
                    retorno += valor.substring(i, i+1);
                }
            }
        }
        return retorno;
    }


    /*-------------------------------------------------------------------------------------
     Nome: getValorTotal()
     Classe: Caixa.java
     Finalidade: Pega o valor total a pagar
     -------------------------------------------------------------------------------------*/
     public double getValorTotal(){
        // Amount still due after received payments, already clamped at zero by recalcularTotal.
        return total.doubleValue();
    }


    /*-------------------------------------------------------------------------------------
     Nome: getDesconto()
     Classe: Caixa.java
     Finalidade: Pega o desconto em percentual da recepção
     -------------------------------------------------------------------------------------*/
    public double getDesconto(){
        // Percentage; getValorDesconto returns the amount.
        return percentualDesconto.doubleValue();
    }


    /*-------------------------------------------------------------------------------------
     Nome: getValorDesconto()
     Classe: Caixa.java
     Finalidade: Pega o valor em reais do desconto
     -------------------------------------------------------------------------------------*/
    public double getValorDesconto(){
        return valorDesconto.doubleValue();
    }


    /*--------------------------------------------------------------------------------------------
    Funçao: getAcrescimo - Pega o percentual de acréscimo total inserido na caixa
    Nome: getAcrescimo
    Classe: Caixa.java
    Finalidade: Retorna o percentual de acréscimo
    --------------------------------------------------------------------------------------------*/
    public double getAcrescimo(){
        return percentualAcrescimo.doubleValue();
    }


    /*--------------------------------------------------------------------------------------------
    Nome: getValorAcrescimo - Pega o valor em reais do acréscimo total inserido na caixa
    Classe: Caixa.java
    Finalidade: Retorna o valor de acréscimo
    --------------------------------------------------------------------------------------------*/
    public double getValorAcrescimo(){
        return valorAcrescimo.doubleValue();
    }


    /*--------------------------------------------------------------------------------------------
    Funçao: getValorPercentualAcrescimo - Pega o percentual de acréscimo total inserido na caixa
    Nome: getValorPercentualAcrescimo
    Classe: Caixa.java
    Finalidade: Retorna o percentual de acréscimo
    --------------------------------------------------------------------------------------------*/
    public BigDecimal getValorPercentualAcrescimo(){
        // Same value as getAcrescimo, returned as the BigDecimal itself.
        return percentualAcrescimo;
    }


    /*-------------------------------------------------------------------------------------
     Nome: getSaldo()
     Classe: Caixa.java
     Finalidade: Pega o valor restante (saldo) do forms cobrança
     -------------------------------------------------------------------------------------*/
    public double getSaldo(){
        // Same result as getValorRestante.
        return getValorRestante();
    }


    /*-------------------------------------------------------------------------------------
     Nome: limpaValores()
     Classe: Caixa.java
     Finalidade: Zera os valores e limpa os campos da tela de cobrança
     -------------------------------------------------------------------------------------*/
    public void limpaValores(){
        // Resets to an empty requisition: amounts, repasse data, payer, lists, detail panel and
        // buttons. Emptying the payment model fires a removal event when it had entries, which
        // recalculates totals. The service is recreated last.
        valorExames = BigDecimal.ZERO;
        valorMateriais = BigDecimal.ZERO;
        valorDesconto = BigDecimal.ZERO;
        totalPago = BigDecimal.ZERO;
        percentualDesconto = BigDecimal.ZERO;
        subTotal = BigDecimal.ZERO;
        percentualAcrescimo = BigDecimal.ZERO;
        valorAcrescimo = BigDecimal.ZERO;
        total = BigDecimal.ZERO;
        troco = BigDecimal.ZERO;
        totalTaxa = BigDecimal.ZERO;
        // Set to null here and replaced by a new list in limparInformacoesPagamentos a few steps
        // later.
        listaNotaFiscal = null;
        codigoRequisicao = -1;
        convenio = null;
        ok = false;
        // Emptied in place, so a list handed to setConveniosRepasse is emptied too.
        conveniosRepasse.clear();
        if (achaItemPagamentoRepasse() > -1){
            comboFormaPagamento.removeItemAt(achaItemPagamentoRepasse());
        }
        guiaRepasse = "";
        matriculaRepasse = "";
        planoRepasse = "";
        validadeCarteiraRepasse = null;
        validadeGuiaRepasse = null;
        deveGuiaRepasse = false;
        guiaPrincipalRepasse = null;
        labelVlrUsuario.setText(Variaveis.login);
        labelVlrSubtotal.setText("");
        labelTotalValorTaxa.setText("");
        labelVlrTotalPagar.setText("");
        labelVlrTroco.setText("");
        labelVlrValorRestante.setText("");
        labelVlrSaldoDevedor.setText("");
        textDesconto.clear();
        textPercentualDesconto.clear();
        textAcrescimo.clear();
        textPercentualAcrescimo.clear();
        textValorPago.clear();
        comboFormaPagamento.setSelectedIndex(0);
        textBancoTransfenrencia.setText("");
        textAgenciaTransfenrencia.setText("");
        textContaTransfenrencia.setText("");
        textTransferenciaBancaria.setText("");
        textData.setText("");
        modeloListaAnteriores.removeAllElements();
        // Colours are reset from the remaining value computed after the model was emptied.
        destacarSaldo(new BigDecimal(String.valueOf(getValorRestante())).setScale(casas, round));
        limparInformacoesPagamentos();
        panelInformacoes.removeAll();
        panelInformacoes.setBorder(null);
        panelInformacoes.repaint();
        buttonEstorno.setVisible(false);
        buttonEditar.setVisible(false);
        isEdicao = false;
        nomePaciente = null;
        cpfPaciente = null;
        codPaciente = null;
        listaLancamentos.clear();
        listaLancamentosEstornados.clear();
        valorDescontoAnterior = "";
        valorDescontoPercentualAnterior = "";
        valorAcrescimoAnterior = "";
        valorPercentualAcrescimoAnterior = "";
        exibirLabelAtualizarDesconto(false);
        service = new CaixaService(this);
    }

    
    /*-------------------------------------------------------------------------------------
     Nome: limparInformacoesPagamentos()
     Classe: Caixa.java
     Finalidade: Método que limpa os campos especificos para alguns métodos de pagamento
    -------------------------------------------------------------------------------------*/
    public void limparInformacoesPagamentos(){
        
        // Clears every detail field, empties the repasse combo, selects the first payment type and
        // starts new invoice lists.
        textValorPago.clear();
        textNumeroCartao.clear();
        textValidadeCartao.clear();
        textBanco.clear();
        textAgencia.clear();
        textContaCorrente.clear();
        textNumeroCheque.clear();
        textDataPreDatado.clear();
        // comboRepasse stays empty until setConveniosRepasse or setConvenioRepasseSelecionado
        // fills it again.
        comboRepasse.removeAllItems();
        textGuiaPrincipal.clear();
        textGuia.clear();
        textValidadeGuia.clear();
        textValidadeCarteira.clear();
        textPlano.clear();
        textMatricula.clear();
        checkDeveGuia.setSelected(false);
        textNumeroPromissoria.clear();
        textDocumentoBoleto.clear();
        textVencimentoBoleto.clear();
        textDataTransferenciaBancaria.clear();
        textTransferenciaBancaria.clear();
        comboFormaPagamento.setSelectedIndex(0);
        listaNotaFiscal = new ArrayList<NotaFiscalBean>();
        listaPagamentosSemNota = new ArrayList<Pagamento>();
        textPix.clear();
        textDataPix.clear();

    }

    
    /*-------------------------------------------------------------------------------------
     Nome: setHabilitaDescontoPago()
     Classe: Caixa.java
     Finalidade: Habilita alterações no desconto
    -------------------------------------------------------------------------------------*/
    public void setHabilitaDescontoPago(boolean b){
        acessoHabilitaDescontoPago = b;
        controlaCampos();
    }


    /*-------------------------------------------------------------------------------------
     Nome: setHabilitaAcrescimoPago()
     Classe: Caixa.java
     Finalidade: Habilita alterações no Acrescimo
    -------------------------------------------------------------------------------------*/
    public void setHabilitaAcrescimoPago(boolean b){
        acessoHabilitaAcrescimoPago = b;
        controlaCampos();
    }


    /*-------------------------------------------------------------------------------------
     Nome: setPermitirEstornoPagamento()
     Classe: Caixa.java
     Finalidade: Define se o estorno de pagamento é permitido
    -------------------------------------------------------------------------------------*/
    public void setPermitirEstornoPagamento(boolean b){
        // Read by the list selection listener, so it affects the reversal button from the next
        // selection on.
        acessoPermitirEstorno = b;
        controlaCampos();
    }


    /*-------------------------------------------------------------------------------------
     Nome: setMovimentarCaixa()
     Classe: Caixa.java
     Finalidade: Define se é permitido movimentar o caixa
    -------------------------------------------------------------------------------------*/
    public void setMovimentarCaixa(boolean b){
        // Drives the enabled state of all cash inputs in controlaCampos.
        acessoMovimentarCaixa = b;
        controlaCampos();
    }


    /*-------------------------------------------------------------------------------------
     Nome: setNaoMovimentarCaixaSemPagamento()
     Classe: Caixa.java
     Finalidade: Define se o caixa não pode ser movimentado sem pagamento
    -------------------------------------------------------------------------------------*/
    public void setNaoMovimentarCaixaSemPagamento(boolean b){
        // Only matters in edit mode, where true demands at least one payment before the inputs are
        // enabled.
        acessoNaoMovimentarCaixaSemPagamento = b;
        controlaCampos();
    }


    /*-------------------------------------------------------------------------------------
     Nome: setPermitirEstornarRepasseConvenio()
     Classe: Caixa.java
     Finalidade: Define se é permitido estornar convênio de repasse
    -------------------------------------------------------------------------------------*/
    public void setPermitirEstornarRepasseConvenio(boolean b){
        // Needed together with acessoPermitirEstorno to show removal for a repasse entry that
        // reaches that check.
        acessoPermitirEstornarRepasse = b;
        controlaCampos();
    }


    /*-------------------------------------------------------------------------------------
     Nome: setAlterarData()
     Classe: Caixa.java
     Finalidade: Define se a data de cobrança pode ser alterada
    -------------------------------------------------------------------------------------*/
    public void setAlterarData(boolean b){
        // Shows or hides the date and hour fields and their picker button.
        acessoAlterarData = b;
        controlaCampos();
    }


    /*-------------------------------------------------------------------------------------
     Nome: setAlterarConta()
     Classe: Caixa.java
     Finalidade: Define se a conta de cobrança pode ser alterada
    -------------------------------------------------------------------------------------*/
    public void setAlterarConta(boolean b){
        // Needed, besides movement and a remaining value, to enable the cash account combo.
        acessoAlterarConta = b;
        controlaCampos();
    }


    /*-------------------------------------------------------------------------------------
     Nome: montaInformacoesPagamento()
     Classe: Caixa.java
     Finalidade: método que monta o leiaute dos dados do método de pagamento escolhido
     Parâmetros: boolean - se false, apenas limpa o painel de informações
     -------------------------------------------------------------------------------------*/
    public void montaInformacoesPagamento(boolean mostrar){
        // Rebuilds the detail panel for the selected type; with mostrar false it is left empty and
        // borderless. Discount and surcharge fields are re-enabled first because the repasse
        // layout disables them. Types without a branch below leave the panel empty.
        panelInformacoes.removeAll();
        panelInformacoes.setBorder(null);
        panelInformacoes.setLayout(new GridBagLayout());
        if(!mostrar){
           panelInformacoes.setBorder(null); 
           return;
        }
        
        textDesconto.setEnabled(true);
        textPercentualDesconto.setEnabled(true);
        textAcrescimo.setEnabled(true);
        textPercentualAcrescimo.setEnabled(true);
        
        TipoPagamento aux = (TipoPagamento) comboFormaPagamento.getSelectedItem();
        
        // Cheque and caução share one layout.
        if(aux.codigo == TipoPagamento.CHEQUE.codigo || aux.codigo == TipoPagamento.CAUCAO.codigo){
            montaCheque();
        }
        else if(aux.codigo == TipoPagamento.DINHEIRO.codigo
                || aux.codigo == TipoPagamento.TIPO_PGTO_DEBITO_AUTOMATICO.codigo
                || aux.codigo == TipoPagamento.TIPO_PGTO_ONLINE.codigo){
            montaDinheiro();
        }
        else if(aux.codigo == TipoPagamento.TIPO_PGTO_DESCONTO_FOLHA.codigo){
            montaDescontoFolha();
        }
        else if(aux.codigo == TipoPagamento.CARTAO_CREDITO.codigo || aux.codigo == TipoPagamento.CARTAO_DEBITO.codigo){
            // Credit cards pass "C" and debit cards "D" so montaCartao can filter the brands.
            montaCartao(aux.codigo == TipoPagamento.CARTAO_CREDITO.codigo ? "C" : "D");
        }
        else if(aux.codigo == TipoPagamento.PREDATADO.codigo){
            montaPreDatado();
        }
        else if(aux.codigo == TipoPagamento.PROMISSORIA.codigo){
            montaPromissoria();
        }
        else if(aux.codigo == TipoPagamento.REPASSE.codigo){
            montaRepasse();
        }
        else if(aux.codigo == TipoPagamento.DEPOSITO.codigo){
            montaDeposito();
        }
        else if(aux.codigo == TipoPagamento.BOLETO.codigo){
            montaBoleto();
        }else if(aux.codigo == TipoPagamento.TRANSFERENCIA_BANCARIA.codigo){
            montaTransferenciaBancaria();
        } else if(aux.codigo == TipoPagamento.PIX.codigo) {
            montaPix();
        }

        
    }


    /***************************  Inicio: Chamada para o método Pix ***************************/
    private void montaPix() {
        // Pix layout: bank, agency and account on the first row; key, date with picker and
        // Adicionar on the second.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBanco, c);
        c.gridx++;
        panelInformacoes.add(textBanco, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelContaCorrente, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textContaCorrente, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelPix, c);
        c.gridwidth = 3;
        c.gridx++;
        panelInformacoes.add(textPix, c);
        c.gridx += 3;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelDataPix, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textDataPix, c);
        c.insets = new Insets(0, 90, 0, 0);
        // A new picker button is created on each call, so its listener is never registered twice
        // on one button; it shares the date field's grid cell with a 90-pixel left inset, placing
        // it just after the 90-pixel-wide field.
        buttonDataPix = new JButton("");
        panelInformacoes.add(buttonDataPix, c);

        montaBotaoData(buttonDataPix);

        buttonDataPix.addActionListener(action -> {
            Funcoes.mostraData(textDataPix, buttonDataPix, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textDataPix);
        });

        // Adicionar is pushed to the right edge by weightx 1 and the EAST anchor.
        c.gridx += 3;
        c.insets = new Insets(0, 20, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }


    private void montaTransferenciaBancaria() {
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBanco, c);
        c.gridx++;
        // Transfer uses its own bank fields, not those shared by cheque, deposit and Pix.
        panelInformacoes.add(textBancoTransfenrencia, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textAgenciaTransfenrencia, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelContaCorrente, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textContaTransfenrencia, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelTransferenciaBancaria, c);
        c.gridx++;
        panelInformacoes.add(textTransferenciaBancaria, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelDataPreDatado, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textDataTransferenciaBancaria, c);
        c.insets = new Insets(0, 90, 0, 0);
        buttonDataTransferenciaBancaria = new JButton("");
        panelInformacoes.add(buttonDataTransferenciaBancaria, c);

        montaBotaoData(buttonDataTransferenciaBancaria);

        buttonDataTransferenciaBancaria.addActionListener(action -> {
            Funcoes.mostraData(textDataTransferenciaBancaria, buttonDataTransferenciaBancaria, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textDataTransferenciaBancaria);
        });
        c.gridx += 2;
        c.insets = new Insets(0, 10, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }


    
    /***************************  Inicio: Chamada para o método Cheque ***************************/

    private void montaCheque() {
        // Cheque layout: bank data on the first row, cheque number and Adicionar on the second.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBanco, c);
        c.gridx++;
        panelInformacoes.add(textBanco, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelContaCorrente, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textContaCorrente, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelNumeroCheque, c);
        c.gridx++;
        panelInformacoes.add(textNumeroCheque, c);
        c.gridx += 4;
        c.insets = new Insets(0, 20, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }


    /***************************  Inicio: Chamada para o método Dinheiro ***************************/
    private void montaDinheiro() {
        // Cash-like types need no details; only Adicionar appears, at the right.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        //Linha única - Botão adicionar:

        panelInformacoes.add(buttonAdicionar, c);
    }


    /***************************  Inicio: Chamada para o método Desconto em Folha ***************************/
    private void montaDescontoFolha() {
        panelInformacoes.setBorder(BorderFactory.createTitledBorder("Dados do funcionário"));
        // Prefills the employee name from the payer name when one is typed.
        if (!Funcoes.textoVazio(textNomePagador.getText())) {
            textNomeFuncionario.setText(textNomePagador.getText());
        }

        panelInformacoes.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        c.insets = new Insets(1, 1, 1, 1);
        //1 Coluna
        panelInformacoes.add(labelNomeFuncionario, c);
        c.gridy++;
        panelInformacoes.add(labelSetorDescFolha, c);
        c.gridy++;
        panelInformacoes.add(labelAutorizadoDescFolha, c);
        //2 Coluna
        c.gridx = 1;
        c.gridy = 0;
        panelInformacoes.add(textNomeFuncionario, c);
        c.gridy++;
        panelInformacoes.add(textSetorDescFolha, c);
        c.gridy++;
        panelInformacoes.add(textAutorizadoDescFolha, c);
        //Botão Adicionar
        c.gridx += 2;
        c.insets = new Insets(0, 20, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        panelInformacoes.add(buttonAdicionar, c);
    }

    
    /***************************  Inicio: Chamada para o método Cartão ***************************/
    private void montaCartao(String tipoOperacao) {
        // Card layout: brand and number, then validity and Adicionar.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBandeira, c);
        c.gridx++;
        panelInformacoes.add(comboBandeira, c);
        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        panelInformacoes.add(labelNumeroCartao, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textNumeroCartao, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelValidadeCartao, c);
        c.gridx++;
        panelInformacoes.add(textValidadeCartao, c);
        c.gridx += 2;
        c.insets = new Insets(0, 20, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        panelInformacoes.add(buttonAdicionar, c);
        //Bandeiras do tipo de operação informado
        comboBandeira.removeAllItems();
        // Refills the brands for the operation; a brand with null operation appears for credit and
        // debit alike.
        for (int i = 0; i < cartoes.length; i++) {
            if (cartoes[i].getOperacao() == null || cartoes[i].getOperacao().equalsIgnoreCase(tipoOperacao)) {
                comboBandeira.addItem(cartoes[i]);
            }
        }
    }

    
    /***************************  Inicio: Listener Geral ***************************/

    //Procedimento: validação da Data do cartão
    private void listener() {
        // Validity check for the card field: on a permanent focus loss, a date refused by
        // service.validarData shows a warning and keeps focus there.
        textValidadeCartao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {     //O outro componente não é foco temporário
                    if (!service.validarData(textValidadeCartao.getText())) {
                        Funcoes.mensagem(evtevex.laboratorio.recepcao.caixa.Caixa.this, "A data de Validade do cartão é inferior a Data Atual. Efetuar a correção", JOptionPane.WARNING_MESSAGE);
                        ScreenUtil.requisitarFoco(textValidadeCartao);
                        return;
                    }//Fim if
                }//Fim if
            }//Fim focusLost
        });//Fim listener

    }

    /***************************  Início : Chamada para o método PreDatado  ***************************/
    private void montaPreDatado() {
        // Pre-dated cheque layout: bank data, then cheque number and date with picker.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelBanco, c);
        c.gridx++;
        panelInformacoes.add(textBanco, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textAgencia, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelContaCorrente, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textContaCorrente, c);
        //2 linha
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelInformacoes.add(labelNumeroCheque, c);
        c.gridx++;
        panelInformacoes.add(textNumeroCheque, c);
        c.gridx++;
        c.insets = new Insets(0, 10, 0, 0);
        panelInformacoes.add(labelDataPreDatado, c);
        c.gridx++;
        c.insets = new Insets(0, 0, 0, 0);
        panelInformacoes.add(textDataPreDatado, c);
        c.insets = new Insets(0, 90, 0, 0);
        buttonDataPreDatado = new JButton("");
        panelInformacoes.add(buttonDataPreDatado, c);

        montaBotaoData(buttonDataPreDatado);

        buttonDataPreDatado.addActionListener(action -> {
            Funcoes.mostraData(textDataPreDatado, buttonDataPreDatado, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textDataPreDatado);
        });
        c.gridx += 2;
        c.insets = new Insets(0, 10, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }


    /***************************  Início : Chamada para o método Promissória  ***************************/
    private void montaPromissoria() {
        // Promissory layout: number, then due date with picker and Adicionar.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 0);
        //1 Linha
        panelInformacoes.add(labelNumeroPromissoria, c);
        c.gridx++;
        panelInformacoes.add(textNumeroPromissoria, c);
        c.gridy++;
        c.gridx = 0;
        panelInformacoes.add(labelDataPromissoria, c);
        c.gridx++;
        panelInformacoes.add(textDataPromissoria, c);

        c.insets = new Insets(0, 90, 0, 0);
        buttonDataPromissoria = new JButton("");
        panelInformacoes.add(buttonDataPromissoria, c);

        montaBotaoData(buttonDataPromissoria);

        buttonDataPromissoria.addActionListener(action -> {
            Funcoes.mostraData(textDataPromissoria, buttonDataPromissoria, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textDataPromissoria);
        });

        c.gridx++;
        c.insets = new Insets(0, 20, 0, 0);
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        panelInformacoes.add(buttonAdicionar, c);
    }


    /***************************  Início : Chamada para o método Boleto  ***************************/
    private void montaBoleto() {
        // Boleto layout: a label column and a field column for document and due date, with the
        // picker overlaid at a 91-pixel inset.
        panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));

        GridBagConstraints c = new GridBagConstraints();
        //Construtor do painel
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        //1 Coluna
        c.insets = new Insets(1, 1, 1, 1);
        panelInformacoes.add(labelDocumentoBoleto, c);
        c.gridy++;
        panelInformacoes.add(labelVencimentoBoleto, c);
        //2 Coluna
        c.gridx = 1;
        c.gridy = 0;
        panelInformacoes.add(textDocumentoBoleto, c);

        c.gridy++;
        panelInformacoes.add(textVencimentoBoleto, c);

        c.insets = new Insets(0, 91, 0, 0);
        buttonVencimentoBoleto = new JButton("");
        panelInformacoes.add(buttonVencimentoBoleto, c);

        montaBotaoData(buttonVencimentoBoleto);

        buttonVencimentoBoleto.addActionListener(action -> {
            Funcoes.mostraData(textVencimentoBoleto, buttonVencimentoBoleto, panelInformacoes, true);
            ScreenUtil.requisitarFoco(textVencimentoBoleto);
        });

        //Botão Adicionar
        c.gridx += 2;
        c.insets = new Insets(0, 20, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        panelInformacoes.add(buttonAdicionar, c);
    }


	public BigDecimal getSubTotal() {
		return subTotal;
	}


	public void setSubTotal(BigDecimal subTotal) {
		// Sets subtotal without recalculating; mostraValores rebuilds it from exams, materials and
		// fees anyway.
		this.subTotal = subTotal;
	}


	private void montaRepasse(){
		// Repasse carries no discount or surcharge: the fields are zeroed and disabled, both
		// amounts reset and totals recalculated before the layout is built.
		textDesconto.setText(Funcoes.formataDecimal(0));
		textPercentualDesconto.setText(Funcoes.formataDecimal(0));
		textAcrescimo.setText(Funcoes.formataDecimal(0));
		textPercentualAcrescimo.setText(Funcoes.formataDecimal(0));

		textDesconto.setEnabled(false);
		textPercentualDesconto.setEnabled(false);
		textAcrescimo.setEnabled(false);
		textPercentualAcrescimo.setEnabled(false);
		
		valorAcrescimo = BigDecimal.ZERO;
		valorDesconto = BigDecimal.ZERO;
		
		recalculaValores();

		panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(labelConvenioRepasse, c);
		c.gridx++;
		c.gridwidth = 2;
		panelInformacoes.add(comboRepasse, c);
		c.gridx += 2;
		c.gridwidth = 1;
		c.insets = new Insets(0, 15, 0, 0);
		panelInformacoes.add(labelPlano, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textPlano, c);
		c.gridy++;
		c.gridx = 0;
		panelInformacoes.add(labelValidadeGuia, c);
		c.gridx++;
		panelInformacoes.add(textValidadeGuia, c);
		c.gridx++;
		panelInformacoes.add(buttonValidadeGuia, c);
		c.gridx++;
		c.insets = new Insets(0, 15, 0, 0);
		panelInformacoes.add(labelGuia, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textGuia, c);
		c.gridy++;
		c.gridx = 0;
		panelInformacoes.add(labelValidadeCarteira, c);
		c.gridx++;
		panelInformacoes.add(textValidadeCarteira, c);
		c.gridx++;
		panelInformacoes.add(buttonValidadeCarteira, c);
		c.gridx++;
		c.insets = new Insets(0, 15, 0, 0);
		panelInformacoes.add(labelGuiaPrincipal, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textGuiaPrincipal, c);
		c.gridy++;
		c.gridx = 0;
		panelInformacoes.add(labelMatricula, c);
		c.gridx++;
		c.gridwidth = 2;
		panelInformacoes.add(textMatricula, c);
		c.gridx += 2;
		c.insets = new Insets(0, 15, 0, 0);
		panelInformacoes.add(checkDeveGuia, c);
		c.gridx += 2;
		panelInformacoes.add(buttonAdicionar, c);
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelInformacoes.add(new JLabel(), c);
		
		// Reapplies the IBCM plan mask for the convênio currently selected.
		verificaMudancaPlanoCategoria();
	}


	private void montaDeposito(){
		// Deposit reuses the pre-dated date field and its picker button.
		panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(labelBanco, c);
		c.gridx++;
		panelInformacoes.add(textBanco, c);
		c.gridx++;
		c.insets = new Insets(0, 20, 0, 0);
		panelInformacoes.add(labelAgencia, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textAgencia, c);
		c.gridx++;
		c.insets = new Insets(0, 20, 0, 0);
		panelInformacoes.add(labelContaCorrente, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textContaCorrente, c);
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelInformacoes.add(labelDataPreDatado, c);
		c.gridx++;
		panelInformacoes.add(textDataPreDatado, c);
		c.insets = new Insets(0, 90, 0, 0);
		buttonDataPreDatado = new JButton("");
		panelInformacoes.add(buttonDataPreDatado, c);

		montaBotaoData(buttonDataPreDatado);

		buttonDataPreDatado.addActionListener(action -> {
			Funcoes.mostraData(textDataPreDatado, buttonDataPreDatado, panelInformacoes, true);
			ScreenUtil.requisitarFoco(textDataPreDatado);
		});

		c.gridx += 4;
		c.insets = new Insets(0, 20, 0, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		panelInformacoes.add(buttonAdicionar, c);
	}


	public String getTipoUltimoPagamento() {
		Pagamento pgto = null;
		// Returns the type of the entry with the latest dataHora; on ties the earlier entry wins,
		// since only a strictly later one replaces it. Null for an empty list.
		if (modeloListaAnteriores.getSize() > 0) {
			// Obtém o primeiro
			pgto = (Pagamento) modeloListaAnteriores.get(0);
			// Verifica com os demais
			for (int i = 1; i < modeloListaAnteriores.getSize(); i++) {
				Pagamento aux = (Pagamento) modeloListaAnteriores.get(i);
				if (aux != null) {
					// Compara data e hora dos pagamentos
					if (aux.dataHora.compareTo(pgto.dataHora) > 0) {
						// O mais atual será o retornado
						pgto = aux;
					}
				}
			}
		}
		return pgto != null ? pgto.tipoPagamento : null;
	}


	public void setDadosPagador(Integer codigo, String nome, String cpf) {
		// Stores payer data, hides the CPF for legal-entity patients when the branch type is "A",
		// and writes name and CPF into the fields only when they have content, so blank values
		// never erase typed ones.
		this.nomePaciente = nome;
		this.cpfPaciente = cpf;
		this.codPaciente = codigo;

		try {
			if (pacientePessoaJuridica(codigo) && Variaveis.tipoFilialPadrao.equals("A")){
				labelCpfPagador.setVisible(false);
				textCpfPagador.setVisible(false);
			}else{
				labelCpfPagador.setVisible(true);
				textCpfPagador.setVisible(true);
			}
			
			if (!Funcoes.textoVazio(cpf) && Funcoes.temNumero(cpf))
				textCpfPagador.setText(cpf);

			if (!Funcoes.textoVazio(nome))
				textNomePagador.setText(nome);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public void validarFinalizar() {
		// When something remains and an amount is typed, adds it as a payment through the service
		// with false.
		if (getValorRestante() > 0 && !Funcoes.textoVazio(textValorPago)) {
			service.adicionaPagamento(false);
		}
	}


	public String getLogXml(){
		return xmlLog.getXML();
	}

	
	public boolean getvalidarPagamentoMinimo(MedicoVO medicoVO) throws Exception
	{
		
		// True when the minimum percentage is met; otherwise asks for a counter-password built
		// from the requisition data. Cancel (2) focuses the amount field and returns false; any
		// other result returns true.
		if (calcularPercentualPagamento()) {
			return true;
		}else{
			ContrasSenhaRequisicaoVO contrassenhaRequisicaoVO = criarContrassenhaRequisicao(medicoVO);
			String senha =  ContrassenhaDesconto.gerarSenhaPagamentoMinimo(contrassenhaRequisicaoVO);
			
			// The percentage is cast to int in the message, so 33.5 appears as 33.
			String mensagem = "O convênio exige o pagamento de " + (int)convenio.getPercentualPagamentoMinimoRequisicao()+ "% do total a pagar da requisição.";
			String mensagem2 = "<html>Para liberar o cadastro da requisição sem o pagamento mínimo, informe a contrassenha."	+ "</html>";
			String[] mensagens = { mensagem, mensagem2 };
			
			ContrassenhaDesconto.pedirContraSenha(getTopLevelAncestor(), senha ,"Contrassenha de pagamento mínimo", mensagens);
			int ok = ContrassenhaDesconto.isOk();

			if (ok == 2) {
				ScreenUtil.requisitarFoco(this.textValorPago);
				return false;
			}
			return true;
		}
		
		
	}

	
	private ContrasSenhaRequisicaoVO criarContrassenhaRequisicao(MedicoVO  medicoVO) {
		// Collects branch, doctor, patient, convênio with its minimum percentage, logged user,
		// paid amount and total for the counter-password.
		ContrasSenhaRequisicaoVO contrassenhaRequisicaoVO = new ContrasSenhaRequisicaoVO();
		FilialVO filialVO = new FilialVO();
		filialVO.setCodigo(Integer.valueOf(codigoFilial));
		contrassenhaRequisicaoVO.setFilial(filialVO );
		contrassenhaRequisicaoVO.setMedico(medicoVO);
		
		PacienteVO pacienteVO = new PacienteVO();
		pacienteVO.setCodigo(codPaciente);
		contrassenhaRequisicaoVO.setPaciente(pacienteVO);
		
		ConvenioVO convenioVO = new ConvenioVO();
		convenioVO.setCodigo(convenio.getCodigo());
		convenioVO.setPercValorMinimoRequisicao(convenio.getPercentualPagamentoMinimoRequisicao());
		contrassenhaRequisicaoVO.setConvenio(convenioVO);
		
		UsuarioVO usuarioVO = new UsuarioVO();
		usuarioVO.setCodigo(Variaveis.login);
		contrassenhaRequisicaoVO.setUsuario(usuarioVO);
		
		// Paid amount is total minus restante: total 100.00 and restante 60.00 send 40.00.
		contrassenhaRequisicaoVO.setValorPago(total.subtract(restante).doubleValue());
		contrassenhaRequisicaoVO.setValorTotalRequisicao(total.doubleValue());
		return contrassenhaRequisicaoVO;
	}



	private boolean calcularPercentualPagamento() {
		// Percentage paid relative to subtotal, compared with the convênio minimum. Example with
		// casas 2: 30.00 received of 100.00 is 30.00 percent, below a minimum of 50, so false. A
		// zero subtotal returns true and avoids the division.
		double valorPago = getValorRecebido();
		if (subTotal.compareTo(new BigDecimal("0.00")) != 0) {
			BigDecimal percentualPago = (new BigDecimal(String.valueOf(valorPago)).setScale(casas,round)).multiply(new BigDecimal(100).setScale(casas, round)).divide(subTotal.setScale(casas, round),round).setScale(casas, round);
			
			BigDecimal valorMinimo = new BigDecimal(String.valueOf(convenio.getPercentualPagamentoMinimoRequisicao())).setScale(casas, round);	
			
			if (percentualPago.compareTo(valorMinimo) >= 0) {
				return true;
			}
			else
				return false;
	   }
		else{
			return true;
		}
	}



	public double getValorRestante() {
		// getValorTotal rounded to two places with round. When that is zero, a second figure from
		// subtotal, received and discount is computed, and a zero or negative figure returns 0;
		// otherwise the rounded total is returned.
		Double valorTotal = new BigDecimal(String.valueOf(getValorTotal())).setScale(2, round).doubleValue();
		if (service.isZero(valorTotal)) {
			Double valorRestante = new BigDecimal(String.valueOf(getSubTotal())).subtract(new BigDecimal(String.valueOf(getValorRecebido())).add(new BigDecimal(getValorDesconto()))).setScale(2, round).doubleValue();
			if (valorRestante.doubleValue() == 0 || valorRestante < 0) {
				valorRestante = 0.0;
				return valorRestante;
			}
		}

		return valorTotal;
	}


	public void limparPagamentosEstornados() {
		// Empties the service's reversal list when it has entries.
		if(!service.getPagamentosEstornados().isEmpty()) {
			service.getPagamentosEstornados().clear();
		}
	}


	public void atualizaValoresCaixa (double pValAcrescimo, double pValDesconto, BigDecimal pPercentualAcrescimo, double pValMat) {
		// Applies surcharge, discount, surcharge percentage and materials in that order, then
		// calls setSalvo(false) on every entry so the next gravarValores writes them again, and
		// stamps the current date and hour.
		setValorAcrescimo(pValAcrescimo);
		setValorDesconto(pValDesconto);
		setValorPercentualAcrescimo(pPercentualAcrescimo);
		setValorMateriais(pValMat);

		// Marca todos os pagamentos da lista como não salvos no banco.
		for (int i = 0; i < modeloListaAnteriores.getSize(); i++)
			((Pagamento) modeloListaAnteriores.get(i)).setSalvo(false);

		// Atualiza data e hora
		textData.setText(Funcoes.formataData(new Date()));
		textHora.setText(Funcoes.formataHora(new Date(), false));
	}


	public String getCodigoFilial() {
		return codigoFilial;
	}


	public void setCodigoFilial(String pCodFilial) {
		this.codigoFilial = pCodFilial;		
	}


	public Integer getCodPaciente() {
		return codPaciente;
	}


	public void setCodPaciente (Integer pCodPaciente){
		this.codPaciente = pCodPaciente;
	}


	public DadosConvenios getConvenio() {
		return convenio;
	}


	public void setConvenio (DadosConvenios pConvenio){
		this.convenio = pConvenio;
	}


	public void setCodigoRequisicao(int cod) {
		codigoRequisicao = cod;
	}


	public BigDecimal getTotalPago() {
		return totalPago;
	}


	public void setTotalPago(BigDecimal totalPago) {
		this.totalPago = totalPago;
	}


	public BigDecimal getTotal() {
		return total;
	}


	public void setTotal(BigDecimal total) {
		this.total = total;
	}


	public BigDecimal getTroco() {
		return troco;
	}


	public void setTroco(BigDecimal troco) {
		this.troco = troco;
	}


	public boolean getCaixaAlterado() {
		return isCaixaAlterado;
	}


	public String getValorDescontoAnterior() {
		return valorDescontoAnterior;
	}


	public void setValorDescontoAnterior(String valorDescontoAnterior) {
		this.valorDescontoAnterior = valorDescontoAnterior;
	}


	public String getValorDescontoPercentualAnterior() {
		return valorDescontoPercentualAnterior;
	}


	public void setValorDescontoPercentualAnterior(String valorDescontoPercentualAnterior) {
		this.valorDescontoPercentualAnterior = valorDescontoPercentualAnterior;
	}


	public String getValorAcrescimoAnterior() {
		return valorAcrescimoAnterior;
	}


	public void setValorAcrescimoAnterior(String valorAcrescimoAnterior) {
		this.valorAcrescimoAnterior = valorAcrescimoAnterior;
	}


	public String getValorPercentualAcrescimoAnterior() {
		return valorPercentualAcrescimoAnterior;
	}


	public void setValorPercentualAcrescimoAnterior(String valorPercentualAcrescimoAnterior) {
		this.valorPercentualAcrescimoAnterior = valorPercentualAcrescimoAnterior;
	}


	/**
	 * Stores the value without scaling or recalculating, unlike setValorMateriais(double).
	 */
	public void setValorMateriais(BigDecimal valorMateriais) {
		this.valorMateriais = valorMateriais;
	}


	/**
	 * Stores the value without scaling or recalculating, unlike setValorAcrescimo(double).
	 */
	public void setValorAcrescimo(BigDecimal valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
	}
}
