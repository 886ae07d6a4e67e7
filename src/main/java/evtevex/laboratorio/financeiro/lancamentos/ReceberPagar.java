package evtevex.laboratorio.financeiro.lancamentos;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido{

	/**
	 * Holds the data of one installment as display strings. The constructor never sets
	 * stringTitulo, so it stays null until assigned elsewhere.
	 */
	class DadosParcelas {
		protected String stringTitulo;
		protected String stringDataVcto;
		protected String stringDataComp;
		protected String valorTitulo;
		protected int numeroParcela;

		public DadosParcelas(int numeroParcela, String stringDataVcto, String stringDataComp,
				String valorTitulo) {
			super();
			this.numeroParcela = numeroParcela;
			this.stringDataComp = stringDataComp;
			this.stringDataVcto = stringDataVcto;
			this.valorTitulo = valorTitulo;
		}
		
		
	}
	
	/**
	 * Kept as strings so the leading zero never turns these into octal literals; parseLong drops
	 * it, so this holds 600400504. A literal 0600400508 would not even compile, because 8 is not
	 * an octal digit.
	 */
	private long ACESSO_VISUALIZAR_PLANOCONTA_CENTROCUSTO = Long.parseLong("0600400504");
	private long ACESSO_ALTERAR_PLANOCONTAS = Long.parseLong("0600400505");
	private long ACESSO_ALTERAR_CENTROSCUSTO = Long.parseLong("0600400506");
	private long ACESSO_PROIBIR_SEM_PLANO_CONTA = Long.parseLong("0600400507");
	private long ACESSO_PROIBIR_SEM_CENTRO_CUSTO = Long.parseLong("0600400508");

	private JTabbedPane tabValoresTitulo = new JTabbedPane();
	private JPanel panelValores = new JPanel();
	private JPanel panelImpostos = new JPanel();

	private JLabel lblValorTotal = new JLabel("Valor Total:");
	private JLabel lblIrrf = new JLabel("IRRF:");
	private JLabel lblIss = new JLabel("ISSQN:");
	private JLabel lblPis = new JLabel("PIS:");
	private JLabel lblCsll = new JLabel("CSLL:");
	private JLabel lblIpi = new JLabel("IPI:");
	private JLabel lblIcms = new JLabel("ICMS:");
	private JLabel lblCofins = new JLabel("COFINS:");
	private JLabel lblInss = new JLabel("INSS:");
	private JLabel lblIssRetido = new JLabel("ISS Ret.:");

	private JLabel lblIrrfPerc = new JLabel("%");
	private JLabel lblIssPerc = new JLabel("%");
	private JLabel lblPisPerc = new JLabel("%");
	private JLabel lblCsllPerc = new JLabel("%");
	private JLabel lblIpiPerc = new JLabel("%");
	private JLabel lblIcmsPerc = new JLabel("%");
	private JLabel lblCofinsPerc = new JLabel("%");
	private JLabel lblInssPerc = new JLabel("%");
	private JLabel lblIssRetidoPerc = new JLabel("%");

	private JLabel lblCodigo = new JLabel("Código:");
	private JLabel lblDataVencimento = new JLabel("Vencimento:");
	private JLabel lblDataCompetencia = new JLabel("Competência:");
	private JLabel lblValor = new JLabel("Valor Título:");
	private JLabel lblMulta = new JLabel("% Multa:");
	private JLabel lblJuro = new JLabel("% Juro:");
	private JLabel lblTipoJuro = new JLabel("Tipo Juro:");
	private JLabel lblDesconto = new JLabel("% Desconto:");
	private JLabel lblTipo = new JLabel("Tipo:");
	private JLabel lblTipoDocumento = new JLabel("Tipo Doc.:");
	private JLabel lblNumeroDocumento = new JLabel("Documento:");
	private JLabel lblTaxa = new JLabel("Valor Taxa:");
	private JLabel lblAcrescimo = new JLabel("% Acréscimo:");
	private JLabel lblParcela = new JLabel("Parcela:");
	private JLabel lblCodigoDocumento = new JLabel("Cód. Doc.:");
	private JLabel lblDataDocumento = new JLabel("Data Doc.:");
	private JLabel lblDataProcessamento = new JLabel("Data Proces.:");
	private JLabel lblObservacao = new JLabel("Observação:");
	private JLabel lblSerie = new JLabel("Série:");
	private JLabel lblTipoCadastro = new JLabel("Tipo Cadastro:");
	private JLabel lblCadastro = new JLabel("Cadastro:");
	private JLabel lblVlrValorTotal = new JLabel("");
	private JLabel lblSituacao = new JLabel("Situação:");
	private TAvisoLabel lblVlrSituacao = new TAvisoLabel();
	private JLabel lblFrete = new JLabel("Valor Frete:");

	private TTextField textIrrf = new TTextField(10, 2, 2);
	private TTextField textIss = new TTextField(10, 2, 2);
	private TTextField textPis = new TTextField(10, 2, 2);
	private TTextField textCsll = new TTextField(10, 2, 2);
	private TTextField textCofins = new TTextField(10, 2, 2);
	private TTextField textInss = new TTextField(10, 2, 2);
	private TTextField textIpi = new TTextField(10, 2, 4);
	private TTextField textIcms = new TTextField(10, 2, 4);
	private TTextField textCodigo = new TTextField(10, 1);
	private TTextField textPercIrrf = new TTextField(8, 2, 4);
	private TTextField textPercIss = new TTextField(8, 2, 4);
	private TTextField textPercCsll = new TTextField(8, 2, 4);
	private TTextField textPercCofins = new TTextField(8, 2, 4);
	private TTextField textPercInss = new TTextField(8, 2, 4);
	private TTextField textPercIpi = new TTextField(8, 2, 4);
	private TTextField textPercIcms = new TTextField(8, 2, 4);
	private TTextField textPercPis = new TTextField(8, 2, 4);
	private TTextField textPercIssRetido = new TTextField(8, 2, 4);
	private TTextField textFrete = new TTextField(10, 2, 2);
	private TTextField textIssRetido = new TTextField(10, 2, 2);
	private JLabel lblVlrDataHora = new JLabel();
	private TTextField textDataVencimento = new TTextField(10, 4);
	private JButton buttonDataVencimento = new JButton();
	private JButton buttonRateioParcelas = new JButton();
	private TTextField textDataCompetencia = new TTextField(10, 4);
	private JButton buttonDataCompetencia = new JButton();
	private TTextField textValor = new TTextField(10, 2, 2);
	private TTextField textMulta = new TTextField(10, 2, 2);
	private TTextField textJuro = new TTextField(10, 2, 2);
	/**
	 * Items follow the code order D, M, A; reordering the codes changes which option sits at each
	 * index.
	 */
	private JComboBox cbxTipoJuro = new JComboBox<String>(new String[] { Tipos.tipoJuros("D"), Tipos.tipoJuros("M"),
			Tipos.tipoJuros("A") });
	private TTextField textDesconto = new TTextField(10, 2, 2);
	/**
	 * Items follow the code order B, D, C, A, so the index of each option depends on this order.
	 */
	private JComboBox cbxTipoDocumento = new JComboBox<String>(new String[] { Tipos.tipoDocumento("B"),
			Tipos.tipoDocumento("D"), Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A") });
	/**
	 * Index 0 is the "P" option and index 1 is the "R" option.
	 */
	private JComboBox cbxTipo = new JComboBox<String>(new String[] { Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R") });
	private TTextField textNumeroDocumento = new TTextField(40, 3);
	private TTextField textTaxa = new TTextField(10, 2, 2);
	private TTextField textAcrescimo = new TTextField(10, 2, 2);
	private TTextField textParcela = new TTextField(3, 1);
	private TTextField textCodigoDocumento = new TTextField(40, 3);
	private TTextField textDataDocumento = new TTextField(10, 4);
	private JButton buttonDataDocumento = new JButton();
	private TTextField textDataProcessamento = new TTextField(10, 4);
	private JButton buttonDataProcessamento = new JButton();
	private JTextArea textObservacao = new JTextArea();
	/**
	 * The scroll pane wraps the observation area declared just above; that field must stay first,
	 * or the code will not compile.
	 */
	private JScrollPane scrObservacao = new JScrollPane(textObservacao);
	private TTextField textCodigoSerie = new TTextField(5, 3);
	private TTextField textDescricaoSerie = new TTextField();
	private JButton buttonBuscaSerie = new JButton();
	/**
	 * Items follow the code order U, F, C, R, P, O, so reordering them changes every index after
	 * the change.
	 */
	private JComboBox cbxTipoCadastro = new JComboBox<String>(new String[] { Tipos.tipoCadastro("U"),
			Tipos.tipoCadastro("F"), Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"),
			Tipos.tipoCadastro("O") });
	private TTextField textCodigoCadastro = new TTextField(12, 1);
	private TTextField textDescricaoCadastro = new TTextField();
	private JButton buttonBuscaCadastro = new JButton();
	private JButton buttonGeraApropriacoes = new JButton("Gerar Apropriações");
	private JLabel lblCancelamento = new JLabel("");
	private JPanel panelCancelado = new JPanel(new BorderLayout());
	private JPanel panelDadosCancelado = new JPanel(new BorderLayout());

	private SeriesService seriesService = new SeriesService();
	private ConvenioService convenioService = new ConvenioService();
	private PacienteService pacienteService = new PacienteService();
	private EntidadeService entidadeService = new EntidadeService();

	private String tipoDebitoCredito = null;
	/**
	 * Instance initializers run in declaration order, so the access codes passed here must stay
	 * declared above this field, or the code will not compile. Variaveis.filialPadrao is read
	 * once, when the form is built, so a later change to it does not reach this panel.
	 */
	private PanelPlanoContaCentroCusto panelPlanoContaCentroCusto 
	= new PanelPlanoContaCentroCusto(this,PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, ACESSO_ALTERAR_PLANOCONTAS, ACESSO_ALTERAR_CENTROSCUSTO,Variaveis.filialPadrao);
	
	private ReceberPagarBean beanDelete = null;
	private ReceberPagarBean beanAux = null; 
	/**
	 * Distinct values 1 to 4, public for callers; keep them unique if more are added.
	 */
	public static final int TIPO_RENEGOCIACAO_AGRUPADOR = 1;
	public static final int TIPO_RENEGOCIACAO_PARCELA = 2;
	public static final int TIPO_RENEGOCIACAO_OUTRO = 3;
	public static final int TIPO_NOVO_BAIXA = 4;
	private boolean isAgrupador = false;
	private boolean isParcela = false;
	/**
	 * Distinct values, so a result can be told apart from the starting value of resultadoModal.
	 */
	public static final int MODAL_RESULT_CANCEL = -1;
	public static final int MODAL_RESULT_OK = 1;
	/**
	 * Static, so every instance of the form shares one result; it starts as MODAL_RESULT_CANCEL
	 * until something sets it.
	 */
	private static int resultadoModal = MODAL_RESULT_CANCEL;
	private String situacao;
	/**
	 * Null, not an empty list, until assigned; readers must tell "never built" apart from "no
	 * installments".
	 */
	private ArrayList<DadosParcelas> arrayDadosParcelas = null;
	private String origem = null;
	private NotaFiscalVO notaFiscal = null;

	private boolean haPlanos = false;
	private boolean haCentros = false;
	private String retornoParaPesquisa = "";
	
	/**
	 * In DecimalFormat pattern syntax this always shows four decimals and grouped thousands, e.g.
	 * 1234.5 becomes "1,234.5000" and 0.5 becomes "0.5000"; the separators follow the locale.
	 */
	private static String mascaraDecimalExibindoQuatroDigitos = "###,##0.0000";
}
