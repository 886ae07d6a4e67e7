/*
 * Swing form for entering, viewing, editing and cancelling receivable and payable titles, with a
 * modal sub-dialog that plans extra installments. The constructor builds and lays out every field,
 * then wires focus listeners. Each listener rebuilds a numeric bean from the fields with
 * getBeanPreenchidoValores, runs it through the FinanceiroUtil chain (taxes, discount, surcharge,
 * fine, interest, total) and writes the results back to the fields and the total label.
 * getBeanPreenchido builds the full bean with filial, series and registration lookups. salvar
 * validates, writes the title plus one copy per planned installment, then commits with
 * Conexao.arquivaSQL, or calls anulaSQL on failure. The status value (2 or 3 editable) together
 * with the isAgrupador and isParcela flags drives controlaCampos. novaInstanciaDialog hosts a
 * fresh form in a modal dialog and reports the outcome through the static resultadoModal.
 */
package evtevex.laboratorio.financeiro.lancamentos;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.AbstractThreadService;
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
import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import javax.swing.AbstractAction;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import javax.swing.JDialog;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.auxiliares.FilialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import java.util.Date;
import java.util.HashSet;
import evtevex.comum.Pesquisas;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import java.util.Hashtable;
import evtevex.comum.Conexao;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import java.sql.SQLException;
import javax.swing.JOptionPane;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.service.financeiro.BaixaService;
import evtevex.util.ModeloGridTable;
import java.awt.Dialog;
import java.awt.Font;
import java.util.HashMap;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.SwingUtilities;

public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido{

	/**
	 * One extra installment kept as the same display strings the DialogVencimentos grid holds.
	 * salvar parses them back with the dd/MM/yyyy pattern and limpaDecimal, so the text must stay
	 * in those formats.
	 */
	class DadosParcelas {
		protected String stringTitulo;
		protected String stringDataVcto;
		protected String stringDataComp;
		/**
		 * Formatted decimal text taken from the grid's Valor column. It is cleaned with
		 * limpaDecimal before parseDouble in salvar.
		 */
		protected String valorTitulo;
		/**
		 * Installment number that salvar writes into the bean's parcela before each extra insert.
		 */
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
	 * Permission code checked with Acesso.getAcesso in the constructor. Without it the
	 * plan-of-accounts and cost-centre panel is never added to the form, and an empty JPanel takes
	 * its grid cell.
	 */
	private long ACESSO_VISUALIZAR_PLANOCONTA_CENTROCUSTO = Long.parseLong("0600400504");
	/**
	 * The codes on this line and the next are handed to the PanelPlanoContaCentroCusto constructor
	 * below. Field initializers run in declaration order, so they are already set when the panel
	 * is built.
	 */
	private long ACESSO_ALTERAR_PLANOCONTAS = Long.parseLong("0600400505");
	private long ACESSO_ALTERAR_CENTROSCUSTO = Long.parseLong("0600400506");
	/**
	 * The code on this line and the next are used only in validaCampos. When the user holds them,
	 * saving is refused while the title value is not fully apportioned to plans of accounts or
	 * cost centres.
	 */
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

	/**
	 * Tax value fields use two decimals, except IPI and ICMS, which use four. The percentage
	 * fields below all use four. These masks are what getMaskDecimal returns when the listeners
	 * reformat values.
	 */
	private TTextField textIrrf = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textIss = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textPis = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textCsll = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textCofins = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textInss = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textIpi = new TTextField(10, TTextField.DECIMAL, 4);
	private TTextField textIcms = new TTextField(10, TTextField.DECIMAL, 4);
	private TTextField textCodigo = new TTextField(10, TTextField.INTEIRO);
	private TTextField textPercIrrf = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textPercIss = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textPercCsll = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textPercCofins = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textPercInss = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textPercIpi = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textPercIcms = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textPercPis = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textPercIssRetido = new TTextField(8, TTextField.DECIMAL, 4);
	private TTextField textFrete = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textIssRetido = new TTextField(10, TTextField.DECIMAL, 2);
	private JLabel lblVlrDataHora = new JLabel();
	private TTextField textDataVencimento = new TTextField(10, TTextField.DATA);
	private JButton buttonDataVencimento = new JButton();
	private JButton buttonRateioParcelas = new JButton();
	private TTextField textDataCompetencia = new TTextField(10, TTextField.DATA);
	private JButton buttonDataCompetencia = new JButton();
	private TTextField textValor = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textMulta = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textJuro = new TTextField(10, TTextField.DECIMAL, 2);
	/**
	 * Items are display labels from Tipos. getBeanPreenchido and getBeanPreenchidoValores map the
	 * selected label back to the codes A, M or D by comparing it with the same Tipos calls, so
	 * both sides must use identical labels.
	 */
	private JComboBox cbxTipoJuro = new JComboBox<String>(new String[] { Tipos.tipoJuros("D"), Tipos.tipoJuros("M"),
			Tipos.tipoJuros("A") });
	private TTextField textDesconto = new TTextField(10, TTextField.DECIMAL, 2);
	private JComboBox cbxTipoDocumento = new JComboBox<String>(new String[] { Tipos.tipoDocumento("B"),
			Tipos.tipoDocumento("D"), Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A") });
	/**
	 * The P (pay) label is item 0, so limparCampos, which selects index 0, resets every new form
	 * to a payable title.
	 */
	private JComboBox cbxTipo = new JComboBox<String>(new String[] { Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R") });
	private TTextField textNumeroDocumento = new TTextField(40, TTextField.TEXTO);
	private TTextField textTaxa = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textAcrescimo = new TTextField(10, TTextField.DECIMAL, 2);
	private TTextField textParcela = new TTextField(3, TTextField.INTEIRO);
	private TTextField textCodigoDocumento = new TTextField(40, TTextField.TEXTO);
	private TTextField textDataDocumento = new TTextField(10, TTextField.DATA);
	private JButton buttonDataDocumento = new JButton();
	private TTextField textDataProcessamento = new TTextField(10, TTextField.DATA);
	private JButton buttonDataProcessamento = new JButton();
	private JTextArea textObservacao = new JTextArea();
	private JScrollPane scrObservacao = new JScrollPane(textObservacao);
	private TTextField textCodigoSerie = new TTextField(5, TTextField.TEXTO);
	private TTextField textDescricaoSerie = new TTextField();
	private JButton buttonBuscaSerie = new JButton();
	/**
	 * Registration kinds in combo order U, F, C, R, P, O. getTipoCadastroSelecionado returns the
	 * matching letter and falls back to O for any label that matches none of the first five.
	 */
	private JComboBox cbxTipoCadastro = new JComboBox<String>(new String[] { Tipos.tipoCadastro("U"),
			Tipos.tipoCadastro("F"), Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"),
			Tipos.tipoCadastro("O") });
	private TTextField textCodigoCadastro = new TTextField(12, TTextField.INTEIRO);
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

	/**
	 * Debit/credit side letter, C for receivable and D for payable. cbxTipo sets it on focus gain,
	 * editar sets it after loading, and the focus-loss handler compares against it to detect a
	 * change of kind.
	 */
	private String tipoDebitoCredito = null;
	/**
	 * Built while fields initialize, before the constructor body runs. It receives this as its
	 * BuscaBeanPreenchido, so it can call buscaBeanPreenchido and get a fully built bean from this
	 * form.
	 */
	private PanelPlanoContaCentroCusto panelPlanoContaCentroCusto 
	= new PanelPlanoContaCentroCusto(this,PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, ACESSO_ALTERAR_PLANOCONTAS, ACESSO_ALTERAR_CENTROSCUSTO,Variaveis.filialPadrao);
	
	/**
	 * Title picked in excluir. It is kept in a field because the confirmation and write run later
	 * in an invokeLater runnable, which clears it when done.
	 */
	private ReceberPagarBean beanDelete = null;
	/**
	 * Bean most recently shown by preencherCampos. In status 3, getBeanPreenchido copies its
	 * dataHora and usuario, so a title must have been loaded before the form is saved in that
	 * status.
	 */
	private ReceberPagarBean beanAux = null; 
	/**
	 * Values for the tipo argument of novaInstanciaDialog. 1 marks the form as agrupador, 2 as
	 * parcela, and 4 only forces the Salvar caption. 3 has no branch there.
	 */
	public static final int TIPO_RENEGOCIACAO_AGRUPADOR = 1;
	public static final int TIPO_RENEGOCIACAO_PARCELA = 2;
	public static final int TIPO_RENEGOCIACAO_OUTRO = 3;
	public static final int TIPO_NOVO_BAIXA = 4;
	/**
	 * When true, controlaCampos disables value, rate, installment and tax fields. isParcela
	 * additionally locks the title kind, the registration and the installments button.
	 */
	private boolean isAgrupador = false;
	private boolean isParcela = false;
	public static final int MODAL_RESULT_CANCEL = -1;
	public static final int MODAL_RESULT_OK = 1;
	/**
	 * Static, so every ReceberPagar instance and the dialog's button listeners share one result.
	 * novaInstanciaDialog resets it to MODAL_RESULT_CANCEL just before showing the dialog.
	 */
	private static int resultadoModal = MODAL_RESULT_CANCEL;
	/**
	 * Situation code copied from the loaded bean. getBeanPreenchido writes it back unchanged in
	 * status 3, while a new title gets A.
	 */
	private String situacao;
	/**
	 * Extra installments returned by DialogVencimentos on OK. It stays null until then, and
	 * limparCampos only empties it. salvar inserts one additional title per entry.
	 */
	private ArrayList<DadosParcelas> arrayDadosParcelas = null;
	/**
	 * Origin of the loaded title. When it is null, getBeanPreenchido writes M. It is kept here so
	 * an edit does not lose the origin read from the database.
	 */
	private String origem = null;
	private NotaFiscalVO notaFiscal = null;

	/**
	 * Whether the default filial has any plan of accounts, and on the next line any cost centre.
	 * Both are set once in the constructor and decide panel visibility and whether
	 * buttonGeraApropriacoes can be enabled.
	 */
	private boolean haPlanos = false;
	private boolean haCentros = false;
	/**
	 * Code of the last title saved by salvar, as text. getRetornoParaPesquisa hands it to callers
	 * that reopen the search on it.
	 */
	private String retornoParaPesquisa = "";
	
	/**
	 * Pattern with exactly four fixed decimal places, used for the ICMS and IPI fields, whose
	 * TTextField masks also carry four decimals.
	 */
	private static String mascaraDecimalExibindoQuatroDigitos = "###,##0.0000";


	/**
	 * Builds the whole form. It sizes and wires components, lays out the value and tax tabs and
	 * the central grid, decides whether the plan/cost-centre panel appears, attaches the service
	 * and finally applies controlaCampos to the initial status.
	 */
	public ReceberPagar() {
		setLabelDescricao("Manutenção dos Títulos de Receber e Pagar");
		setLabelFormulario("Receber/Pagar");
        setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/rec_pag.jpg"));
		// Makes the main window's message component visible while this form is open. fechar hides
		// it again.
		Laboratorio.getInstancia().setComponenteMensagemVisivel(true);

		ScreenUtil.setBorda(new Component[] {lblVlrDataHora, lblVlrValorTotal, lblVlrSituacao},
			new TitledBorder(""));

		// Inicializando dimensões dos componentes
		Dimension d;
		// One Dimension object, d, is reused: the code field, the situation label and the
		// competência field all share this 80x20 instance until d is reassigned.
		textCodigo.setPreferredSize(d= new Dimension(80,20));
		textCodigo.setMinimumSize(d);

		lblVlrSituacao.setPreferredSize(d);
		lblVlrSituacao.setMinimumSize(d);

        textDataCompetencia.setPreferredSize(d);
        textDataCompetencia.setMinimumSize(d);
        textDataCompetencia.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textDataCompetencia.selectAll();
            }
        });

		lblVlrDataHora.setSize(d= new Dimension(200,20));
		lblVlrDataHora.setPreferredSize(d);
		lblVlrDataHora.setMinimumSize(d);
		lblVlrDataHora.setMaximumSize(d);


		buttonDataVencimento.setPreferredSize(d= new Dimension(20,20));
		buttonDataVencimento.setMinimumSize(d);
		buttonDataVencimento.setMargin(new Insets(2,2,2,2));
		Funcoes.imagemPesquisa(buttonDataVencimento);
		buttonDataVencimento.setFocusable(false);

		buttonDataVencimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaDataVencimento();
			}
		});


		buttonRateioParcelas.setPreferredSize(d= new Dimension(20,20));
		buttonRateioParcelas.setMinimumSize(d);
		buttonRateioParcelas.setText("...");
		buttonRateioParcelas.setFocusable(false);
		buttonRateioParcelas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// All three fields must be non-empty because the dialog call parses parcela with
				// Integer.parseInt and the value with new BigDecimal, and both throw on empty
				// text.
				if (textParcela.getText().equals("")
					|| textDataVencimento.getText().equals("")
					|| textValor.getText().equals("") ) {
					Funcoes.mensagem(Laboratorio.getInstancia(),
						"Por favor, preencha os campos 'Parcela', 'Vencimento' e 'Valor'.",
						Funcoes.MENSAGEM_AVISO);
				} else {

					// Passes the current list so that reopening the dialog shows the rows planned
					// earlier. The dialog constructor ends by making itself visible, and getOK is
					// read only after that call returns.
					DialogVencimentos diag = new DialogVencimentos(Laboratorio.getInstancia(),
						"Parcelas",Integer.parseInt(textParcela.getText()),
						textDataVencimento.getText(), textDataCompetencia.getText(),
						new BigDecimal(Funcoes.limpaDecimal(textValor.getText())),
						arrayDadosParcelas);
					// The list is replaced only on OK, so Cancel keeps earlier planning.
					// getArrayDadosParcelas returns null for an empty grid, so OK with no rows
					// clears the plan.
					if (diag.getOK()) {
						arrayDadosParcelas= diag.getArrayDadosParcelas();
					}
				}

			}
		});

        buttonDataCompetencia.setSize(d= new Dimension(20,20));
        buttonDataCompetencia.setPreferredSize(d);
        buttonDataCompetencia.setMinimumSize(d);
        buttonDataCompetencia.setMaximumSize(d);
        buttonDataCompetencia.setMargin(new Insets(2,2,2,2));
        Funcoes.imagemPesquisa(buttonDataCompetencia);
        buttonDataCompetencia.setFocusable(false);

        buttonDataCompetencia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaDataCompetencia();
            }
        });


		// Shared by the fine, interest, discount and surcharge fields. It selects text on focus
		// gain and refreshes the total label on focus loss.
		FocusAdapter listenerSelecao = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (e.getSource() instanceof TTextField)
					((TTextField)e.getSource()).selectAll();
			}
			public void focusLost(FocusEvent e) {
				ReceberPagarBean bean;

				// The discount field only gets a range check: above 100 it warns, resets to 0 and
				// refocuses. The early return means the total label is not recalculated when
				// leaving this field.
				if (e.getSource() == textDesconto) {
					BigDecimal auxDesconto= new BigDecimal(Funcoes.textoVazio(textDesconto)
						? "0" : textDesconto.getText());
					if (auxDesconto.compareTo(new BigDecimal("100")) > 0) {
						Funcoes.mensagem(ReceberPagar.this, "O desconto ultrapassa 100%.",
							Funcoes.MENSAGEM_AVISO);
						textDesconto.setText(Funcoes.formataDecimal(textDesconto.getMaskDecimal(),
							0.0));
						ScreenUtil.requisitarFoco(textDesconto);
					}
					return;
				} else {
					// Rebuilds a bean from the fields, with computed amounts zeroed, and
					// recalculates the discount first, because the later steps take the bean
					// produced by the earlier ones.
					bean= getBeanPreenchidoValores(null);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaDesconto(bean);
				}

				// The order is fixed: surcharge, fine, then interest counted to the due date, then
				// atualizaTotal. Each step receives the bean returned by the previous one.
				bean= (ReceberPagarBean)FinanceiroUtil.calculaAcrescimo(bean, null);
				bean= (ReceberPagarBean)FinanceiroUtil.calculaMulta(bean, null);
				bean= (ReceberPagarBean)FinanceiroUtil.calculaJuros(bean, bean.getDataVencimento());
				bean= (ReceberPagarBean)FinanceiroUtil.atualizaTotal(bean);

				lblVlrValorTotal.setText(bean.getValorTotal() == null
					? "0.00"
					: Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));

			}
		};
		// Attached to the nine tax percentage fields and to textValor. When one loses focus, every
		// tax value is recomputed from its percentage and the current title value, and the total
		// is refreshed.
		FocusAdapter listenerPercImpostos = new FocusAdapter() {
            double auxIcms, auxIpi;

			public void focusLost(FocusEvent e) {
				if (e.getSource() == textPercIrrf
					|| e.getSource() == textPercIss
					|| e.getSource() == textPercPis
					|| e.getSource() == textPercCofins
					|| e.getSource() == textPercCsll
					|| e.getSource() == textPercInss
					|| e.getSource() == textPercIpi
					|| e.getSource() == textPercIcms
					|| e.getSource() == textValor
					|| e.getSource() == textPercIssRetido
					) {

	                // A blank ICMS or IPI percentage is first filled with a four-decimal zero, so
	                // the field shows a value and getBeanPreenchidoValores parses zero for it.
	                if (Funcoes.textoVazio(textPercIcms))
	                    textPercIcms.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
	                if (Funcoes.textoVazio(textPercIpi))
	                    textPercIpi.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));

					ReceberPagarBean bean= getBeanPreenchidoValores(null);

					// Percentage-to-value direction, the opposite of listenerFoco, which derives
					// percentages from typed values.
					bean= FinanceiroUtil.calculaValorImposto(bean);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaDesconto(bean);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaAcrescimo(bean, null);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaMulta(bean, null);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaJuros(bean, null);
					bean= (ReceberPagarBean)FinanceiroUtil.atualizaTotal(bean);

					textIrrf.setText(bean.getIrrfValor() == null ? textIrrf.getMaskDecimal() : Funcoes.formataDecimal(textIrrf.getMaskDecimal(), bean.getIrrfValor().doubleValue()));
					textIss.setText(bean.getIssValor() == null ? textIss.getMaskDecimal() : Funcoes.formataDecimal(textIss.getMaskDecimal(), bean.getIssValor().doubleValue()));
					textPis.setText(bean.getPisValor() == null ? textPis.getMaskDecimal() : Funcoes.formataDecimal(textPis.getMaskDecimal(), bean.getPisValor().doubleValue()));
					textCofins.setText(bean.getCofinsValor() == null ? textCofins.getMaskDecimal() : Funcoes.formataDecimal(textCofins.getMaskDecimal(), bean.getCofinsValor().doubleValue()));
					textCsll.setText(bean.getCsllValor() == null ? textCsll.getMaskDecimal() : Funcoes.formataDecimal(textCsll.getMaskDecimal(), bean.getCsllValor().doubleValue()));
					textInss.setText(bean.getInssValor() == null ? textInss.getMaskDecimal() : Funcoes.formataDecimal(textInss.getMaskDecimal(), bean.getInssValor().doubleValue()));
					textIpi.setText(bean.getValorIpi() == null ? textIpi.getMaskDecimal() : Funcoes.formataDecimal(textIpi.getMaskDecimal(), bean.getValorIpi().doubleValue()));
					textIcms.setText(bean.getValorIcms() == null ? textIcms.getMaskDecimal() : Funcoes.formataDecimal(textIcms.getMaskDecimal(), bean.getValorIcms().doubleValue()));
					textIssRetido.setText(bean.getIssRetidoValor() == null ? textIssRetido.getMaskDecimal() : Funcoes.formataDecimal(textIssRetido.getMaskDecimal(), bean.getIssRetidoValor().doubleValue()));

					lblVlrValorTotal.setText(bean.getValorTotal() == null
						? "0.00"
						: Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));

	                // Verifica botão de apropriação
	                controlaBotaoGerarApropriacoes();

				}

			}
			// Besides selecting the text, it records the current ICMS and IPI percentages at the
			// moment a listened field gains focus.
			public void focusGained(FocusEvent e) {
	            if (e.getSource() instanceof TTextField) {
	                ((TTextField)e.getSource()).selectAll();
	                auxIcms= Double.parseDouble(Funcoes.textoVazio(textPercIcms.getText())
	                        ? "0.00" : Funcoes.limpaDecimal(textPercIcms.getText()));
	                auxIpi= Double.parseDouble(Funcoes.textoVazio(textPercIpi.getText())
	                        ? "0.00" : Funcoes.limpaDecimal(textPercIpi.getText()));
	            }
            }
		};

        // Attached to the tax value fields, the due date, freight and fee. On focus loss it
        // recomputes every tax percentage from the typed values and refreshes the total.
        FocusAdapter listenerFoco = new FocusAdapter() {
            public void focusLost(FocusEvent e) {

                // A blank ICMS or IPI value becomes a four-decimal zero before the bean is built.
                if (Funcoes.textoVazio(textIcms))
                    textIcms.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
                if (Funcoes.textoVazio(textIpi))
                    textIpi.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));

                ReceberPagarBean bean= getBeanPreenchidoValores(null);

                bean= FinanceiroUtil.calculaPercentualImposto(bean);
                bean= (ReceberPagarBean)FinanceiroUtil.calculaDesconto(bean);
                bean= (ReceberPagarBean)FinanceiroUtil.calculaAcrescimo(bean, null);
                bean= (ReceberPagarBean)FinanceiroUtil.calculaMulta(bean, null);
                bean= (ReceberPagarBean)FinanceiroUtil.calculaJuros(bean, null);
                bean= (ReceberPagarBean)FinanceiroUtil.atualizaTotal(bean);

                // Pattern shows two to four decimals, so a derived percentage keeps up to four
                // places.
                textPercIrrf.setText(bean.getIrrfPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIrrfPercentual().doubleValue()));
                textPercIss.setText(bean.getIssPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIssPercentual().doubleValue()));
                textPercPis.setText(bean.getPisPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getPisPercentual().doubleValue()));
                textPercCofins.setText(bean.getCofinsPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getCofinsPercentual().doubleValue()));
                textPercCsll.setText(bean.getCsllPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getCsllPercentual().doubleValue()));
                textPercInss.setText(bean.getInssPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getInssPercentual().doubleValue()));
                // The ICMS and IPI percentages are rewritten only when their own value field lost
                // focus. Leaving any other field does not overwrite a percentage typed there,
                // while the other tax percentages are rewritten on every call.
                if (e.getSource() == textIcms)
                    textPercIcms.setText(bean.getPercentualIcms() == null ? "0.00" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, bean.getPercentualIcms().doubleValue()));
                if (e.getSource() == textIpi)
                    textPercIpi.setText(bean.getPercentualIpi() == null ? "0.00" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, bean.getPercentualIpi().doubleValue()));
                textPercIssRetido.setText(bean.getIssRetidoPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIssRetidoPercentual().doubleValue()));

                lblVlrValorTotal.setText(bean.getValorTotal() == null
                        ? "0.00"
                        : Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));


                // Verifica botão de apropriação
                controlaBotaoGerarApropriacoes();

            }
            public void focusGained(FocusEvent e) {
                if (e.getSource() instanceof TTextField)
                    ((TTextField)e.getSource()).selectAll();
            }
        };

		textValor.setPreferredSize(d= new Dimension(100,20));
		textValor.setMinimumSize(d);
		textValor.addFocusListener(listenerPercImpostos);

		textMulta.setPreferredSize(d= new Dimension(70,20));
		textMulta.setMinimumSize(d);
        textMulta.addFocusListener(listenerSelecao);

		textJuro.setPreferredSize(d= new Dimension(70,20));
		textJuro.setMinimumSize(d);
        textJuro.addFocusListener(listenerSelecao);

        cbxTipoJuro.setPreferredSize(d= new Dimension(80,20));
        cbxTipoJuro.setMinimumSize(d);

		textDesconto.setPreferredSize(d= new Dimension(70,20));
		textDesconto.setMinimumSize(d);
		textDesconto.addFocusListener(listenerSelecao);

		cbxTipoDocumento.setPreferredSize(d= new Dimension(100,20));
		cbxTipoDocumento.setMinimumSize(d);

		cbxTipo.setPreferredSize(d= new Dimension(100,20));
		cbxTipo.setMinimumSize(d);
		// Detects a switch between receivable and payable when the combo loses focus. It then
		// resets apportionments and recomputes percentages for the new side.
		cbxTipo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (panelPlanoContaCentroCusto != null && tipoDebitoCredito != null
					&& !tipoDebitoCredito.equals(cbxTipo.getSelectedItem())) {
					String aux;

					// Maps the combo selection to C for receivable and D otherwise, then tells the
					// panel the new side.
					if (cbxTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R")))
						aux= "C";
					else
						aux= "D";

					panelPlanoContaCentroCusto.setTipoDebitoCredito(aux);

					// When the letter differs from the one captured at focus gain, all plans and
					// cost centres are removed, so apportionments made for the old side are not
					// kept. Percentages and the total are then recalculated without re-running
					// discount and interest.
					if (tipoDebitoCredito != null)
						if (!tipoDebitoCredito.equalsIgnoreCase(aux)) {
                            panelPlanoContaCentroCusto.removerTodosPlanosContas();
                            panelPlanoContaCentroCusto.removerTodosCentrosCusto();
    						ReceberPagarBean bean= getBeanPreenchidoValores(null);

                            bean= FinanceiroUtil.calculaPercentualImposto(bean);
                            bean= FinanceiroUtil.atualizaTotalSemRecalculo(bean);

                            textPercIrrf.setText(bean.getIrrfPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIrrfPercentual().doubleValue()));
                            textPercIss.setText(bean.getIssPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIssPercentual().doubleValue()));
                            textPercPis.setText(bean.getPisPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getPisPercentual().doubleValue()));
                            textPercCofins.setText(bean.getCofinsPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getCofinsPercentual().doubleValue()));
                            textPercCsll.setText(bean.getCsllPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getCsllPercentual().doubleValue()));
                            textPercInss.setText(bean.getInssPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getInssPercentual().doubleValue()));
                            textPercIcms.setText(bean.getPercentualIcms() == null ? "0.00" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, bean.getPercentualIcms().doubleValue()));
                            textPercIpi.setText(bean.getPercentualIpi() == null ? "0.00" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, bean.getPercentualIpi().doubleValue()));
                            lblVlrValorTotal.setText(bean.getValorTotal() == null ? "0.00" : Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));

                        }
					// Stores the new letter, so the next focus loss compares against the current
					// side.
					tipoDebitoCredito= aux;
				}

				// Runs on every focus loss, so the receivable tax group or the ICMS/IPI group
				// becomes visible right after the kind changes.
				controlaCampos();

			}
			// Captures the side before the user changes the selection, which gives focusLost
			// something to compare with.
			public void focusGained(FocusEvent e) {
				if (cbxTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R")))
					tipoDebitoCredito= "C";
				else tipoDebitoCredito= "D";
			}
		});

		textNumeroDocumento.setPreferredSize(d= new Dimension(100,20));
		textNumeroDocumento.setMinimumSize(d);


		textDataVencimento.setPreferredSize(d= new Dimension(80,20));
		textDataVencimento.setMinimumSize(d);
		textDataVencimento.addFocusListener(listenerFoco);


		textFrete.setPreferredSize(d= new Dimension(70,20));
		textFrete.setMinimumSize(d);
		textFrete.addFocusListener(listenerFoco);

		textTaxa.setPreferredSize(d= new Dimension(70,20));
		textTaxa.setMinimumSize(d);
		textTaxa.addFocusListener(listenerFoco);

		textAcrescimo.setPreferredSize(d= new Dimension(70,20));
		textAcrescimo.setMinimumSize(d);
		textAcrescimo.addFocusListener(listenerSelecao);

		textParcela.setPreferredSize(d= new Dimension(80,20));
		textParcela.setMinimumSize(d);
		// F2 in the installment field presses the installments button, so the same blank-field
		// guard applies.
		textParcela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buttonRateioParcelas.doClick();
			}
		});

		textCodigoDocumento.setPreferredSize(d= new Dimension(300,20));
		textCodigoDocumento.setMinimumSize(d);

		textDataDocumento.setPreferredSize(d= new Dimension(80,20));
		textDataDocumento.setMinimumSize(d);
        // Copies the document date into competência only when competência is blank and the
        // document date passes Funcoes.verificaData, so a date the user already typed is never
        // overwritten.
        textDataDocumento.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(textDataDocumento.getText())
                    && Funcoes.textoVazio(textDataCompetencia.getText())
                    && Funcoes.verificaData(textDataDocumento.getText()))
                    textDataCompetencia.setText(textDataDocumento.getText());
            }
        });
		buttonDataDocumento.setPreferredSize(d= new Dimension(20,20));
		buttonDataDocumento.setMinimumSize(d);
		buttonDataDocumento.setMargin(new Insets(2,2,2,2));
		Funcoes.imagemPesquisa(buttonDataDocumento);
		buttonDataDocumento.setFocusable(false);

		buttonDataDocumento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaDataDocumento();
			}
		});


		textDataProcessamento.setPreferredSize(d= new Dimension(80,20));
		textDataProcessamento.setMinimumSize(d);
        textDataProcessamento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textDataProcessamento.selectAll();
            }
        });

		buttonDataProcessamento.setPreferredSize(d= new Dimension(20,20));
		buttonDataProcessamento.setMinimumSize(d);
		buttonDataProcessamento.setMargin(new Insets(2,2,2,2));
		Funcoes.imagemPesquisa(buttonDataProcessamento);
		buttonDataProcessamento.setFocusable(false);

		buttonDataProcessamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaDataProcessamento();
			}
		});


		scrObservacao.setPreferredSize(d= new Dimension(100,35));
		scrObservacao.setMinimumSize(d);
		ScreenUtil.montaSaidaTextArea(textObservacao);

		textCodigoSerie.setPreferredSize(d= new Dimension(80,20));
		textCodigoSerie.setMinimumSize(d);
		textCodigoSerie.setUpperCase(true);

		// Looks the series up whenever the code field loses focus. Leaving it blank clears both
		// code and description.
		textCodigoSerie.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaSerie(textCodigoSerie.getText());
			}
		});

		buttonBuscaSerie.setFocusable(false);
		buttonBuscaSerie.setText("");
		buttonBuscaSerie.setPreferredSize(d= new Dimension(20,20));
		buttonBuscaSerie.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaSerie);

		buttonBuscaSerie.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaSerie();
			}
		});

		textDescricaoSerie.setPreferredSize(d= new Dimension(200,20));
		textDescricaoSerie.setMinimumSize(d);
		textDescricaoSerie.setEditable(false);
		textDescricaoSerie.setFocusable(false);

		cbxTipoCadastro.setPreferredSize(d= new Dimension(100,20));
		cbxTipoCadastro.setMinimumSize(d);

		// Any change of registration kind clears the code and its description, because a code
		// looked up for one kind would be read against another service.
		cbxTipoCadastro.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				textCodigoCadastro.setText("");
				textDescricaoCadastro.setText("");
				ScreenUtil.requisitarFoco(textCodigoCadastro);
			}
		});

		textCodigoCadastro.setPreferredSize(d= new Dimension(80,20));
		textCodigoCadastro.setMinimumSize(d);

		// Looks up the typed code for the selected kind on focus loss. See buscaCadastro(String)
		// for the not-found marker.
		textCodigoCadastro.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaCadastro(textCodigoCadastro.getText());
			}
		});

		buttonBuscaCadastro.setFocusable(false);
		buttonBuscaCadastro.setText("");
		buttonBuscaCadastro.setPreferredSize(d= new Dimension(20,20));
		buttonBuscaCadastro.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaCadastro);

		buttonBuscaCadastro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaCadastro();
			}
		});

		textDescricaoCadastro.setPreferredSize(d= new Dimension(200,20));
		textDescricaoCadastro.setMinimumSize(d);
		textDescricaoCadastro.setEditable(false);
		textDescricaoCadastro.setFocusable(false);

        textIrrf.setPreferredSize(d= new Dimension(70,20));
        textIrrf.setMinimumSize(d);
        textIrrf.addFocusListener(listenerFoco);

        textIss.setPreferredSize(d);
        textIss.setMinimumSize(d);
        textIss.addFocusListener(listenerFoco);

        textIssRetido.setPreferredSize(d);
        textIssRetido.setMinimumSize(d);
        textIssRetido.addFocusListener(listenerFoco);

        textPis.setPreferredSize(d);
        textPis.setMinimumSize(d);
        textPis.addFocusListener(listenerFoco);

        textCsll.setPreferredSize(d);
        textCsll.setMinimumSize(d);
        textCsll.addFocusListener(listenerFoco);

        textCofins.setPreferredSize(d);
        textCofins.setMinimumSize(d);
        textCofins.addFocusListener(listenerFoco);

        textInss.setPreferredSize(d);
        textInss.setMinimumSize(d);
        textInss.addFocusListener(listenerFoco);

        textIpi.setPreferredSize(d);
        textIpi.setMinimumSize(d);
        textIpi.addFocusListener(listenerFoco);

        textIcms.setPreferredSize(d);
        textIcms.setMinimumSize(d);
        textIcms.addFocusListener(listenerFoco);


        textPercCofins.setPreferredSize(d= new Dimension(60,20));
        textPercCofins.setMinimumSize(d);
        textPercCofins.addFocusListener(listenerPercImpostos);

        textPercCsll.setPreferredSize(d);
        textPercCsll.setMinimumSize(d);
        textPercCsll.addFocusListener(listenerPercImpostos);

        textPercIpi.setPreferredSize(d);
        textPercIpi.setMinimumSize(d);
        textPercIpi.addFocusListener(listenerPercImpostos);

        textPercIcms.setPreferredSize(d);
        textPercIcms.setMinimumSize(d);
        textPercIcms.addFocusListener(listenerPercImpostos);

        textPercInss.setPreferredSize(d);
        textPercInss.setMinimumSize(d);
        textPercInss.addFocusListener(listenerPercImpostos);

        textPercIrrf.setPreferredSize(d);
        textPercIrrf.setMinimumSize(d);
        textPercIrrf.addFocusListener(listenerPercImpostos);

        textPercIss.setPreferredSize(d);
        textPercIss.setMinimumSize(d);
        textPercIss.addFocusListener(listenerPercImpostos);

        textPercPis.setPreferredSize(d);
        textPercPis.setMinimumSize(d);
        textPercPis.addFocusListener(listenerPercImpostos);

        textPercIssRetido.setPreferredSize(d);
        textPercIssRetido.setMinimumSize(d);
        textPercIssRetido.addFocusListener(listenerPercImpostos);

		lblVlrValorTotal.setPreferredSize(d= new Dimension(100,20));
		lblVlrValorTotal.setMinimumSize(d= new Dimension(100,20));
        lblVlrValorTotal.setHorizontalAlignment(SwingConstants.RIGHT);

		buttonGeraApropriacoes.setPreferredSize(d= new Dimension(140,20));
		buttonGeraApropriacoes.setMargin(new Insets(0,0,0,0));
		buttonGeraApropriacoes.setMinimumSize(d);
		// Builds the full bean, including the database lookups, and lets
		// FinanceiroUtil.gerarApropriacoes fill the plan/cost-centre panel from the title's taxes
		// and fee.
		buttonGeraApropriacoes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                ReceberPagarBean bean= (ReceberPagarBean)getBeanPreenchido();

                bean= (ReceberPagarBean)FinanceiroUtil.gerarApropriacoes(bean, panelPlanoContaCentroCusto, 0, null);

			}
		});

		// The central panel uses one GridBagConstraints object, c, mutated step by step. Every add
		// depends on the gridx, gridy, width and insets left by the lines before it.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c= new GridBagConstraints();

		panelValores.setLayout(new GridBagLayout());
		c.gridx= 0; c.gridy= 0; c.anchor= GridBagConstraints.WEST;
		c.insets= new Insets(1,1,1,1); c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		c.gridwidth= 1; c.gridheight= 1;
		// Row 0 of the values tab: interest type, interest, discount and surcharge, separated by
		// fixed 20px spacer labels.
		panelValores.add(lblTipoJuro,c); c.gridx++;
		panelValores.add(cbxTipoJuro,c); c.gridx++;
		JLabel lblAux3= new JLabel(); lblAux3.setPreferredSize(d= new Dimension(20,20));
		lblAux3.setMinimumSize(d);
		panelValores.add(lblAux3,c); c.gridx++;
		panelValores.add(lblJuro,c); c.gridx++;
		panelValores.add(textJuro,c); c.gridx++;
		JLabel lblAux4= new JLabel(); lblAux4.setPreferredSize(d= new Dimension(20,20));
		lblAux4.setMinimumSize(d);
		panelValores.add(lblAux4,c); c.gridx++;
		panelValores.add(lblDesconto,c); c.gridx++;
		panelValores.add(textDesconto,c); c.gridx++;
		JLabel lblAux10= new JLabel(); lblAux10.setPreferredSize(d= new Dimension(20,20));
		lblAux10.setMinimumSize(d);
		panelValores.add(lblAux10,c); c.gridx++;
		panelValores.add(lblAcrescimo,c); c.gridx++;
		panelValores.add(textAcrescimo,c); c.gridx++;
		// Trailing filler with weightx 1 absorbs extra width and keeps the row packed to the left.
		c.weightx= 1.0; c.fill= GridBagConstraints.HORIZONTAL;
		panelValores.add(new JLabel(),c); c.gridy++; c.gridx= 0;
		c.weightx= 0.0; c.fill= GridBagConstraints.NONE;
		panelValores.add(lblMulta,c); c.gridx++;
		// gridx skips two columns so that fee and freight line up under the spacer columns of the
		// row above.
		panelValores.add(textMulta,c); c.gridx += 2;
		panelValores.add(lblTaxa,c); c.gridx++;
		panelValores.add(textTaxa,c); c.gridx += 2;
		panelValores.add(lblFrete,c); c.gridx++;
		panelValores.add(textFrete,c);


		// Row 0 of the tax tab holds IRRF, ISS, PIS and ISS retido, and row 1 holds CSLL, COFINS
		// and INSS. Each group is label, value, percentage and a percent sign, with a 10px left
		// inset between groups.
		panelImpostos.setLayout(new GridBagLayout());
		c.gridx= 0; c.gridy= 0; c.anchor= GridBagConstraints.WEST;
		c.insets= new Insets(1,0,1,0); c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		c.gridwidth= 1; c.gridheight= 1;
		panelImpostos.add(lblIrrf,c); c.gridx++;
		panelImpostos.add(textIrrf,c); c.gridx++;
		panelImpostos.add(textPercIrrf,c); c.gridx++;
		panelImpostos.add(lblIrrfPerc,c); c.gridx++;
		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblIss,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textIss,c); c.gridx++;
		panelImpostos.add(textPercIss,c); c.gridx++;
		panelImpostos.add(lblIssPerc,c); c.gridx++;

		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblPis,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textPis,c); c.gridx++;
		panelImpostos.add(textPercPis,c); c.gridx++;
		panelImpostos.add(lblPisPerc,c); c.gridx++;
		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblIssRetido,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textIssRetido,c); c.gridx++;
		panelImpostos.add(textPercIssRetido,c); c.gridx++;
		panelImpostos.add(lblIssRetidoPerc,c);
		c.gridy++; c.gridx= 0; c.weightx= 0.0; c.fill= GridBagConstraints.NONE;
		panelImpostos.add(lblCsll,c); c.gridx++;
		panelImpostos.add(textCsll,c); c.gridx++;
		panelImpostos.add(textPercCsll,c); c.gridx++;
		panelImpostos.add(lblCsllPerc,c); c.gridx++;

		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblCofins,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textCofins,c); c.gridx++;
		panelImpostos.add(textPercCofins,c); c.gridx++;
		panelImpostos.add(lblCofinsPerc,c); c.gridx++;

		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblInss,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textInss,c); c.gridx++;
		panelImpostos.add(textPercInss,c); c.gridx++;
		panelImpostos.add(lblInssPerc,c); c.gridx++;

		c.insets= new Insets(1,10,1,0); c.gridwidth= 4; c.gridx += 3; c.fill= GridBagConstraints.BOTH;
		c.gridwidth= 1;		c.weightx= 1.0; c.weighty= 1.0;
		// Filler with weight 1 in both directions pins the tax grid to the top left of the tab.
		panelImpostos.add(new JLabel(),c);
		// ICMS and IPI are placed back on row 0 from column 0, in the same cells as IRRF and ISS.
		// controlaCampos makes the receivable taxes visible only for Receber and ICMS/IPI only for
		// the other kind, so the two groups are never shown together.
		c.gridy= 0; c.gridx= 0; c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		panelImpostos.add(lblIcms,c); c.gridx++;
		panelImpostos.add(textIcms,c); c.gridx++;
		panelImpostos.add(textPercIcms,c); c.gridx++;
		panelImpostos.add(lblIcmsPerc,c); c.gridx++;

		c.insets= new Insets(1,20,1,0);
		panelImpostos.add(lblIpi,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textIpi,c); c.gridx++;
		panelImpostos.add(textPercIpi,c); c.gridx++;
		panelImpostos.add(lblIpiPerc,c);


		tabValoresTitulo.addTab("Valores (F5)", panelValores);
		tabValoresTitulo.addTab("Impostos (F6)", panelImpostos);

		// F5 and F6 act only in status 2 or 3. They switch to the values or taxes tab and focus
		// its first field, if that field is focusable.
		inserirAcaoDeTecla("F5", "atalhoF5", new AbstractAction("atalhoF5") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2) {
					tabValoresTitulo.setSelectedComponent(panelValores);
					if (cbxTipoJuro.isFocusable())
						cbxTipoJuro.grabFocus();
				}


			}
		});


		inserirAcaoDeTecla("F6", "atalhoF6", new AbstractAction("atalhoF6") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2) {
					tabValoresTitulo.setSelectedComponent(panelImpostos);
					if (textIrrf.isFocusable())
						textIrrf.grabFocus();
				}

			}
		});

		// F7 and F8 act only when editing and when the plan/cost-centre panel was actually added
		// and is visible.
		inserirAcaoDeTecla("F7", "atalhoF7", new AbstractAction("atalhoF7") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2)
				if (panelPlanoContaCentroCusto.isVisible())
					panelPlanoContaCentroCusto.focalizarPlanoContas();

			}
		});
		inserirAcaoDeTecla("F8", "atalhoF8", new AbstractAction("atalhoF8") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2)
				if (panelPlanoContaCentroCusto.isVisible())
					panelPlanoContaCentroCusto.focalizarCentroCusto();
			}
		});


		c.gridx= 0; c.gridy= 0; c.anchor= GridBagConstraints.WEST;
		c.insets= new Insets(1,1,1,1); c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		c.gridwidth= 1; c.gridheight= 1;
		painelCentral.add(lblCodigo,c); c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(textCodigo,c); c.gridx += 3;
		painelCentral.add(lblSituacao,c); c.gridx++;
		painelCentral.add(lblVlrSituacao,c); c.gridx += 3;
		c.gridwidth= 4; c.anchor= GridBagConstraints.EAST; c.weightx= 1.0;
		painelCentral.add(lblVlrDataHora,c);
		c.gridy++; c.weightx= 0.0; c.anchor= GridBagConstraints.WEST;
		c.gridx= 0; c.gridwidth= 1;
		lblTipo.setLabelFor(cbxTipo); lblTipo.setDisplayedMnemonic('T');
		painelCentral.add(lblTipo,c); c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(cbxTipo,c); c.gridx += 2;

		c.gridwidth= 1;
		JLabel lblAux= new JLabel(); lblAux.setPreferredSize(d= new Dimension(20,20)); lblAux.setMinimumSize(d= new Dimension(20,20));
		painelCentral.add(lblAux,c); c.gridx++;

		lblSerie.setLabelFor(textCodigoSerie);
		lblSerie.setDisplayedMnemonic('r');
		painelCentral.add(lblSerie,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textCodigoSerie,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonBuscaSerie,c); c.gridx++;
		c.gridwidth= 5;
		c.weightx= 1.0; c.fill= GridBagConstraints.HORIZONTAL; c.insets= new Insets(1,1,1,1);
		painelCentral.add(textDescricaoSerie,c);
		c.gridy++; c.gridx= 0;
		c.gridwidth= 1;
		c.weightx= 0.0;
		c.fill= GridBagConstraints.NONE;

		lblTipoCadastro.setLabelFor(cbxTipoCadastro); lblTipoCadastro.setDisplayedMnemonic('i');
		painelCentral.add(lblTipoCadastro,c);
		c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(cbxTipoCadastro,c);
		c.gridx += 3;

		c.gridwidth= 1;
		lblCadastro.setLabelFor(textCodigoCadastro);
		lblCadastro.setDisplayedMnemonic('a');
		painelCentral.add(lblCadastro,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textCodigoCadastro,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonBuscaCadastro,c); c.gridx++;
		c.gridwidth= 5;
		c.weightx= 1.0; c.fill= GridBagConstraints.HORIZONTAL; c.insets= new Insets(1,1,1,1);
		painelCentral.add(textDescricaoCadastro,c);
		c.gridy++; c.weightx= 0.0;
		c.gridx= 0; c.gridwidth= 1; c.fill= GridBagConstraints.NONE;

		lblTipoDocumento.setLabelFor(cbxTipoDocumento); lblTipoDocumento.setDisplayedMnemonic('p');
		painelCentral.add(lblTipoDocumento,c); c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(cbxTipoDocumento,c); c.gridx += 3;
		c.gridwidth= 1;
		lblCodigoDocumento.setLabelFor(textCodigoDocumento); lblCodigoDocumento.setDisplayedMnemonic('o');
		painelCentral.add(lblCodigoDocumento,c); c.gridx++;
		c.gridwidth= 6;
		painelCentral.add(textCodigoDocumento,c);
		c.gridy++;
		c.gridx= 0;
		c.gridwidth= 1;
		lblNumeroDocumento.setLabelFor(textNumeroDocumento); lblNumeroDocumento.setDisplayedMnemonic('u');
		painelCentral.add(lblNumeroDocumento,c); c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(textNumeroDocumento,c); c.gridx += 3;
		c.gridwidth= 1;
		painelCentral.add(lblDataDocumento,c); c.gridx++;
		c.gridwidth= 2;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textDataDocumento,c); c.gridx++;
		c.gridwidth= 1;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonDataDocumento,c); c.gridx++;
		JLabel lblAux2= new JLabel(); lblAux2.setPreferredSize(d= new Dimension(20,20)); lblAux2.setMinimumSize(d);
		painelCentral.add(lblAux2,c); c.gridx++;
		c.insets= new Insets(1,1,1,1);
		painelCentral.add(lblDataProcessamento,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textDataProcessamento,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonDataProcessamento,c); c.gridy++; c.gridx= 0; c.insets= new Insets(1,1,1,1);

        lblDataCompetencia.setLabelFor(textDataCompetencia);
        lblDataCompetencia.setDisplayedMnemonic('m');
        painelCentral.add(lblDataCompetencia, c);
        c.gridx++;
        c.insets = new Insets(1, 1, 1, 0);
        painelCentral.add(textDataCompetencia, c);
        c.gridx++;
        c.insets = new Insets(1, 0, 1, 1);
        painelCentral.add(buttonDataCompetencia, c);
        c.gridx += 2;
        c.insets = new Insets(1, 1, 1, 1);

        lblDataVencimento.setLabelFor(textDataVencimento); lblDataVencimento.setDisplayedMnemonic('n');
		painelCentral.add(lblDataVencimento,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textDataVencimento,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonDataVencimento,c); c.gridy++; c.gridx= 0;
		c.insets= new Insets(1,1,1,1);
		lblValor.setLabelFor(textValor); lblValor.setDisplayedMnemonic('V');
		painelCentral.add(lblValor,c); c.gridx++;
		c.gridwidth= 2;
		c.insets= new Insets(2,1,1,1);
		painelCentral.add(textValor,c); c.gridx++;
		JLabel lblAux9= new JLabel(); lblAux9.setPreferredSize(d= new Dimension(20,20)); lblAux9.setMinimumSize(d);
		painelCentral.add(lblAux9,c); c.gridx += 2;
		c.insets= new Insets(1,1,1,1);
		lblParcela.setLabelFor(textParcela); lblParcela.setDisplayedMnemonic('l');
		painelCentral.add(lblParcela,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textParcela,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonRateioParcelas,c); c.gridy++; c.gridx= 0;

		JLabel lblAux7= new JLabel(); lblAux7.setPreferredSize(d= new Dimension(20,5)); lblAux7.setMinimumSize(d= new Dimension(20,5));
		painelCentral.add(lblAux7,c);
		c.gridy++; c.gridx= 0;
		c.fill= GridBagConstraints.HORIZONTAL; c.weightx= 1.0;
		c.gridwidth= 12;
		painelCentral.add(tabValoresTitulo,c);
		c.gridy++; c.gridx= 0; c.gridwidth= 2; c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		c.insets= new Insets(1,1,1,1);
		painelCentral.add(lblValorTotal,c); c.gridx++;
		c.insets= new Insets(2,1,1,1);
		painelCentral.add(lblVlrValorTotal,c); c.gridx += 3;
		c.insets= new Insets(1,1,1,1);
		painelCentral.add(buttonGeraApropriacoes,c);
		c.gridy++; c.gridx= 0; c.gridwidth= 1;
		JLabel lblAux8= new JLabel(); lblAux8.setPreferredSize(d= new Dimension(20,5)); lblAux8.setMinimumSize(d= new Dimension(20,5));
		c.insets= new Insets(1,1,1,1);
		painelCentral.add(lblAux8,c);
		c.gridy++; c.gridx= 0;
		lblObservacao.setLabelFor(scrObservacao);
		lblObservacao.setDisplayedMnemonic('b');
		painelCentral.add(lblObservacao,c); c.gridx++;
		c.gridwidth= 11;
		c.fill= GridBagConstraints.HORIZONTAL;
		c.gridheight= 2;
		painelCentral.add(scrObservacao,c); c.gridy += 2; c.gridx= 1;
		c.gridheight= 1; c.gridwidth= 12;
		painelCentral.add(panelCancelado,c); c.gridy++; c.gridx= 0; c.gridwidth= 1;
		painelCentral.add(new JLabel(""),c); c.gridy++; c.gridx= 0; c.gridwidth= 12; c.weightx= 1.0; c.weighty= 1.0; c.fill= GridBagConstraints.BOTH;
        panelPlanoContaCentroCusto.setTituloPlanoContas("Plano de Contas (F7)");
        panelPlanoContaCentroCusto.setTituloCentroCusto("Centros de Custo (F8)");

        // Checks once whether the default filial has plans of accounts or cost centres. The panel
        // is added only with the view permission and at least one of them, showing just the parts
        // that exist. If the check throws, the message is shown and nothing fills that grid cell.
        try {
			haPlanos= new PlanoContaService().haPlanosContas(Variaveis.filialPadrao);
			haCentros= new CentroCustoService().haCentrosCusto(Variaveis.filialPadrao);

            if (Acesso.getAcesso(ACESSO_VISUALIZAR_PLANOCONTA_CENTROCUSTO)
				&& (haPlanos || haCentros)) {

				painelCentral.add(panelPlanoContaCentroCusto,c);

				panelPlanoContaCentroCusto.setPainelPlanoContaVisivel(haPlanos);
				panelPlanoContaCentroCusto.setPainelCentroCustoVisivel(haCentros);
			} else {
				painelCentral.add(new JPanel(),c);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível verificar dados de planos de contas e centros e custo.\n"+e.getMessage(), e.getStackTrace());
		}
		// Prepares the cancellation panel once. preencherCampos attaches it only for cancelled
		// titles.
		montaPanelCancelado();
		// The service is created here and the same instance is shared with the panel, which needs
		// the ReceberPagarService type.
		service= new ReceberPagarService();
		panelPlanoContaCentroCusto.setService((ReceberPagarService)service);

		// Sets the panel's initial debit/credit side from the combo's default selection, before
		// any title is loaded.
		if (cbxTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R")))
			panelPlanoContaCentroCusto.setTipoDebitoCredito("C");
		else panelPlanoContaCentroCusto.setTipoDebitoCredito("D");

        controlaCampos();
        // Applies the system-wide uppercase setting to the text fields of this form.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}


	/**
	 * Shows a modal 700x600 dialog hosting a fresh form with its own button bar hidden. It returns
	 * the bean read from the form after the dialog closes, or null unless the shared result is 1.
	 */
	public static ReceberPagarBean novaInstanciaDialog(Frame owner,
			ReceberPagarBean beanPreenchido, String tituloDialog,
			boolean podeAlterar, int tipo) {
		final JDialog aux = new JDialog(owner, tituloDialog, true);
		aux.setSize(700, 600);

		final ReceberPagar recPag = new ReceberPagar();
		// tipo 1 marks the form as agrupador and 2 as parcela. These flags lock fields in
		// controlaCampos, so they are set before editar or novo calls it.
		if (tipo == 1)
			recPag.setAgrupador(true);
		else if (tipo == 2) {
			recPag.setParcela(true);
		}
		recPag.painelBotoes.setVisible(false);

		// With a bean, editar decides editable status from origin and situation. For situations G
		// or L with podeAlterar, the form is forced into status 3 but the title kind and
		// registration stay locked.
		if (beanPreenchido != null) {
			recPag.editar(beanPreenchido);
			if (beanPreenchido.getSituacao()
					.equalsIgnoreCase("G")
					|| beanPreenchido.getSituacao()
							.equalsIgnoreCase("L")) {
				if (podeAlterar) {
					recPag.setStatus(3);
					recPag.controlaCampos();
					recPag.cbxTipo.setEnabled(false);
					recPag.cbxTipoCadastro.setEnabled(false);
					recPag.textCodigoCadastro.setEnabled(false);
				}
			}
		} else {
			// With no bean, a blank bean stands in for the later code and isInserir checks, and
			// novo prepares a new entry. If novo fails to load the default series it returns
			// early, the status is not set to 2, and the OK button stays hidden.
			beanPreenchido = new ReceberPagarBean();
			recPag.novo();
		}

		Container painelConteudo = aux.getContentPane();
		painelConteudo.setLayout(new BorderLayout());

		painelConteudo.add(recPag, BorderLayout.CENTER);
		((JPanel) painelConteudo).setBorder(ScreenUtil.criarBordaVazia());

		JButton buttonOK = null;

		// The caption is Salvar when editing an existing title (it has a code) or when tipo is 4,
		// and OK otherwise.
		if ((beanPreenchido.getCodigo() != null)
				|| (tipo == 4)) {
			buttonOK = new JButton("Salvar");
			buttonOK.setMnemonic('S');
		} else {
			buttonOK = new JButton("OK");
			buttonOK.setMnemonic('O');
		}

		// OK is shown only in status 2 or 3, so a read-only title opened in status 5 can only be
		// cancelled.
		if ((recPag.getStatus() == 2) || (recPag.getStatus() == 3))
			buttonOK.setVisible(true);
		else {
			buttonOK.setVisible(false);
		}

		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The result is set to 1 before validation. If validaCampos fails, the dialog
				// stays open and the result goes back to -1.
				ReceberPagar.setResultadoModal(1);

				// Only a bean that already has a code is validated here. A new bean closes the
				// dialog at once with result 1.
				if (((ReceberPagarBean) recPag.getBeanPreenchido()).getCodigo() != null) {
					if (recPag.validaCampos())
						aux.setVisible(false);
					else
						ReceberPagar.setResultadoModal(-1);
				} else
					aux.setVisible(false);
			}
		});
		JButton buttonCancelar = new JButton("Cancelar");
		buttonCancelar.setMnemonic('C');

		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ReceberPagar.setResultadoModal(-1);
				aux.setVisible(false);
			}
		});

		JPanel panelBotoes = new JPanel();
		// The buttons line up at the right edge.
		panelBotoes.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);

		painelConteudo.add(panelBotoes, BorderLayout.SOUTH);
		aux.setLocationRelativeTo(Laboratorio.getInstancia());
		// The JDialog was created modal, so setVisible(true) blocks until a button hides it. The
		// shared result is reset first, so closing the window by other means reads as cancel.
		ReceberPagar.setResultadoModal(MODAL_RESULT_CANCEL);
		aux.setVisible(true);

		// The bean is rebuilt from the form after the dialog closes, which repeats the filial,
		// series and registration lookups.
		ReceberPagarBean auxRetorno = (ReceberPagarBean) recPag
				.getBeanPreenchido();

		// Carries the caller's insert flag over to the rebuilt bean, which getBeanPreenchido does
		// not set.
		if (beanPreenchido.isInserir()) {
			auxRetorno.setInserir(true);
		}

		// Reads the static result, so it reflects whichever button of any such dialog set it last.
		if (recPag.getResultadoModal() == 1) {
			return auxRetorno;
		}
		return null;
	}


	public void setAgrupador(boolean isAgrupador) {
		this.isAgrupador = isAgrupador;
	}


	public boolean isAgrupador() {
		return this.isAgrupador;
	}


	public void setParcela(boolean isParcela) {
		this.isParcela = isParcela;
	}


	public boolean isParcela() {
		return this.isParcela;
	}


	public static void setResultadoModal(int resultado) {
		resultadoModal = resultado;
	}


	public int getResultadoModal() {
		return resultadoModal;
	}


	/**
	 * Enables each field for status 2 or 3, further restricted by isAgrupador and isParcela. Tax
	 * field visibility follows the title kind. It has to run after any change of status, flags or
	 * kind.
	 */
	@Override
	protected void controlaCampos() {
		this.textCodigo.setEnabled(false);

		this.cbxTipo
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.textValor.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textObservacao.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.cbxTipoDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDataVencimento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDataCompetencia.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonDataVencimento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonDataCompetencia.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textMulta.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textJuro.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textDesconto.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textCodigoSerie.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonBuscaSerie.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDescricaoSerie.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.cbxTipoCadastro
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.textCodigoCadastro
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.buttonBuscaCadastro
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.textDescricaoCadastro.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDataDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonDataDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDataProcessamento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonDataProcessamento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textNumeroDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textCodigoDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textParcela.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textTaxa.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textAcrescimo.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textObservacao.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.cbxTipoJuro.setEnabled((getStatus() == 3) || (getStatus() == 2));

		this.panelPlanoContaCentroCusto.controlaCampos((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonRateioParcelas
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.textFrete.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		// Receivable is detected by comparing the selected label with the literal text Receber, so
		// tax group visibility depends on that exact label.
		boolean isContaReceber = this.cbxTipo.getSelectedItem().equals(
				"Receber");

		// Receivable tax fields are visible in any status (not agrupador), while ICMS/IPI are
		// visible only while editing. For example, a payable title opened in status 5 shows no tax
		// fields at all.
		boolean auxAtivaCamposReceber = (!this.isAgrupador)
				&& (isContaReceber == true);

		boolean auxAtivaCamposPagar = (((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
				&& (isContaReceber == false);

		this.textIrrf.setVisible(auxAtivaCamposReceber);
		this.textIss.setVisible(auxAtivaCamposReceber);
		this.textPis.setVisible(auxAtivaCamposReceber);
		this.textCsll.setVisible(auxAtivaCamposReceber);
		this.textCofins.setVisible(auxAtivaCamposReceber);
		this.textInss.setVisible(auxAtivaCamposReceber);
		this.textIssRetido.setVisible(auxAtivaCamposReceber);
		this.textIpi.setVisible(auxAtivaCamposPagar);
		this.textIcms.setVisible(auxAtivaCamposPagar);
		this.textPercIrrf.setVisible(auxAtivaCamposReceber);
		this.textPercIss.setVisible(auxAtivaCamposReceber);
		this.textPercPis.setVisible(auxAtivaCamposReceber);
		this.textPercCsll.setVisible(auxAtivaCamposReceber);
		this.textPercCofins.setVisible(auxAtivaCamposReceber);
		this.textPercInss.setVisible(auxAtivaCamposReceber);
		this.textPercIssRetido.setVisible(auxAtivaCamposReceber);
		this.textPercIpi.setVisible(auxAtivaCamposPagar);
		this.textPercIcms.setVisible(auxAtivaCamposPagar);

		this.textIrrf.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textIss.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPis.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textCsll.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textCofins.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textInss.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textIpi.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textIcms.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textIssRetido.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIrrf.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIss.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercPis.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercCsll.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercCofins.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercInss.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIpi.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIcms.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIssRetido.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador)));

		this.lblIrrf.setVisible(auxAtivaCamposReceber);
		this.lblIss.setVisible(auxAtivaCamposReceber);
		this.lblPis.setVisible(auxAtivaCamposReceber);
		this.lblCsll.setVisible(auxAtivaCamposReceber);
		this.lblCofins.setVisible(auxAtivaCamposReceber);
		this.lblInss.setVisible(auxAtivaCamposReceber);
		this.lblIssRetido.setVisible(auxAtivaCamposReceber);
		this.lblIpi.setVisible(auxAtivaCamposPagar);
		this.lblIcms.setVisible(auxAtivaCamposPagar);
		this.lblIrrfPerc.setVisible(auxAtivaCamposReceber);
		this.lblIssPerc.setVisible(auxAtivaCamposReceber);
		this.lblPisPerc.setVisible(auxAtivaCamposReceber);
		this.lblCsllPerc.setVisible(auxAtivaCamposReceber);
		this.lblCofinsPerc.setVisible(auxAtivaCamposReceber);
		this.lblInssPerc.setVisible(auxAtivaCamposReceber);
		this.lblIssRetidoPerc.setVisible(auxAtivaCamposReceber);
		this.lblIpiPerc.setVisible(auxAtivaCamposPagar);
		this.lblIcmsPerc.setVisible(auxAtivaCamposPagar);
		// Generating apportionments needs an editable status, no agrupador, and at least one plan
		// or cost centre in the filial.
		this.buttonGeraApropriacoes
				.setEnabled(((getStatus() == 3) || (getStatus() == 2))
						&& (!this.isAgrupador)
						&& ((this.haPlanos) || (this.haCentros)));
	}


	/**
	 * Builds the bean that is saved or returned. It loads the filial, sets status-specific audit
	 * data, maps combos to codes, recalculates totals, resolves series and registration, and
	 * copies the panel's plans and cost centres. It returns null when a lookup throws, and salvar
	 * checks for that.
	 */
	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		// If the DAO throws, a warning is shown and the empty FilialVO stays in use for the
		// lookups below.
		FilialVO filial = new FilialVO();
		try {
			filial = (FilialVO) new FilialDao().getVO(Variaveis.filialPadrao);
		} catch (ThreadDaoException e) {
			Funcoes.mensagem(this, "Não foi possível carregar dados da filial.", Funcoes.MENSAGEM_AVISO);
		}
		ReceberPagarBean recpag = new ReceberPagarBean();
		recpag.setFilial(filial);
		// 3 = alteração, 2 = inclusão
		if (getStatus() == 3) {
			if (!Funcoes.textoVazio(textCodigo))
				recpag.setCodigo(Integer.parseInt(textCodigo.getText()));
			else
				recpag.setCodigo(null);
			recpag.setSituacao(situacao);
			recpag.setDataHora(beanAux.getDataHora());
			recpag.setUsuario(beanAux.getUsuario());
		} else if (getStatus() == 2) {
			recpag.setSituacao("A");
			recpag.setDataHora(new Date());
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			recpag.setUsuario(usuario);
		}
		// Anything other than the P label is stored as R. The document type, by contrast, stays
		// unset if its label matches none of the four.
		String tipo = (String) cbxTipo.getSelectedItem();
		if (tipo.equalsIgnoreCase(Tipos.tipoReceberPagar("P"))) {
			recpag.setTipo("P");
		} else {
			recpag.setTipo("R");
		}
		tipo = (String) cbxTipoDocumento.getSelectedItem();
		if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("B"))) {
			recpag.setTipoDocumento("B");
		} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("D"))) {
			recpag.setTipoDocumento("D");
		} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("C"))) {
			recpag.setTipoDocumento("C");
		} else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("A"))) {
			recpag.setTipoDocumento("A");
		}

		// Blank or invalid date text yields null instead of an exception, and validaCampos reports
		// it before saving.
		recpag.setDataVencimento(!Funcoes.textoVazio(textDataVencimento.getText())
				&& Funcoes.verificaData(textDataVencimento.getText())
				? Funcoes.stringToDate(textDataVencimento.getText()) : null);
		recpag.setDataCompetencia(!Funcoes.textoVazio(textDataCompetencia.getText())
				&& Funcoes.verificaData(textDataCompetencia.getText())
				? Funcoes.stringToDate(textDataCompetencia.getText()) : null);
		// Numeric fields are copied first, then the same recalculation chain the focus listeners
		// use runs, with interest counted to the due date.
		recpag = getBeanPreenchidoValores(recpag);
		recpag = (ReceberPagarBean) FinanceiroUtil.calculaDesconto(recpag);
		recpag = (ReceberPagarBean) FinanceiroUtil.calculaAcrescimo(recpag, null);
		recpag = (ReceberPagarBean) FinanceiroUtil.calculaMulta(recpag, null);
		recpag = (ReceberPagarBean) FinanceiroUtil.calculaJuros(recpag, recpag.getDataVencimento());
		recpag = (ReceberPagarBean) FinanceiroUtil.atualizaTotal(recpag);
		if (cbxTipoJuro.getSelectedIndex() >= 0) {
			tipo = (String) cbxTipoJuro.getSelectedItem();
			if (tipo.equalsIgnoreCase(Tipos.tipoJuros("A"))) {
				recpag.setTipoJuro("A");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("M"))) {
				recpag.setTipoJuro("M");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("D"))) {
				recpag.setTipoJuro("D");
			}
		}
		recpag.setNumeroDocumento(
				Funcoes.textoVazio(textNumeroDocumento.getText()) ? null : textNumeroDocumento.getText());
		// A blank installment field is stored as installment 1.
		recpag.setParcela(Funcoes.textoVazio(textParcela.getText()) ? 1 : Integer.parseInt(textParcela.getText()));
		recpag.setCodigoDocumento(
				Funcoes.textoVazio(textCodigoDocumento.getText()) ? null : textCodigoDocumento.getText());
		// The document and processing dates are parsed without verificaData. validaCampos checks
		// the document date beforehand.
		recpag.setDataDocumento(Funcoes.textoVazio(textDataDocumento.getText()) ? null
				: Funcoes.stringToDate(textDataDocumento.getText()));
		recpag.setDataProcessamento(Funcoes.textoVazio(textDataProcessamento.getText()) ? null
				: Funcoes.stringToDate(textDataProcessamento.getText()));
		recpag.setObservacao(Funcoes.textoVazio(textObservacao.getText()) ? null : textObservacao.getText());
		tipo = getTipoCadastroSelecionado();
		recpag.setTipoCadastro(tipo);
		try {
			// The series is resolved only when its description is not the Não cadastrado marker
			// that buscaSerie writes for unknown codes.
			if (!Funcoes.textoVazio(textCodigoSerie.getText())
					&& !textDescricaoSerie.getText().equalsIgnoreCase("Não cadastrado")) {
				SeriesVO serie = (SeriesVO) seriesService.getVO(String.valueOf(filial.getCodigo()),
						textCodigoSerie.getText());
				recpag.setSerie(serie);
			}
			if (!Funcoes.textoVazio(textCodigoCadastro.getText())
					&& !textDescricaoCadastro.getText().equalsIgnoreCase("Não cadastrado")) {
				// P resolves a patient, O a convênio, and every other letter an entity. This
				// mirrors the branches in buscaCadastro.
				if (tipo.equalsIgnoreCase("P")) {
					PacienteVO paciente = (PacienteVO) new PacienteService()
							.getVO(String.valueOf(filial.getCodigo()), textCodigoCadastro.getText());
					recpag.setPaciente(paciente);
				} else if (tipo.equalsIgnoreCase("O")) {
					ConvenioVO convenio = (ConvenioVO) new ConvenioService()
							.getVO(String.valueOf(filial.getCodigo()), textCodigoCadastro.getText());
					recpag.setConvenio(convenio);
				} else {
					EntidadeVO entidade = (EntidadeVO) new EntidadeService()
							.getVO(String.valueOf(filial.getCodigo()), textCodigoCadastro.getText());
					recpag.setEntidade(entidade);
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro preencher o receber/pagar.\n" + e.getMessage(),
					e.getStackTrace());
			return null;
		}
		// Wrapped in new HashSet instances, so later edits in the panel do not change the sets
		// held by the bean.
		if (panelPlanoContaCentroCusto.getPlanoContas() != null) {
			recpag.setPlanosContas(new HashSet<>(panelPlanoContaCentroCusto.getPlanoContas()));
		}
		if (panelPlanoContaCentroCusto.getCentrosCusto() != null) {
			recpag.setCentrosCusto(new HashSet<>(panelPlanoContaCentroCusto.getCentrosCusto()));
		}
		recpag.setOrigem(origem == null ? "M" : origem);
		recpag.setNotaFiscal(notaFiscal);
		return recpag;
	}


	/**
	 * The null returned here is passed as the filial-copy argument of every
	 * gravaAutoCopiaSemCommit call in this class.
	 */
	@Override
	protected String getCopiaFiliais() {
		return null;
	}


	/**
	 * Numeric snapshot of the form, used by the focus listeners and by getBeanPreenchido. Blank
	 * fields become 0, and the computed fine, discount, surcharge and interest amounts are zeroed
	 * so the FinanceiroUtil chain recomputes them from the percentages. The filial gets only its
	 * code, so no database call is made here.
	 */
	private ReceberPagarBean getBeanPreenchidoValores(ReceberPagarBean bean) {
		if (bean == null) {
			bean = new ReceberPagarBean();
		}
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		bean.setFilial(filial);
		// The due date is set only when the field holds a valid date, otherwise the bean keeps
		// whatever it had, which is null for a fresh bean.
		if (!Funcoes.textoVazio(textDataVencimento) && textDataVencimento.isConteudoValido()) {
			bean.setDataVencimento(Funcoes.getData("dd/MM/yyyy", textDataVencimento.getText()));
		}
		bean.setValor(Funcoes.textoVazio(textValor.getText()) ? new Double(0)
				: Double.valueOf(Funcoes.limpaDecimal(textValor.getText())));
		bean.setPercentualMulta(Double.valueOf(
				Funcoes.textoVazio(textMulta.getText()) ? "0.00" : Funcoes.limpaDecimal(textMulta.getText())));
		bean.setPercentualDesconto(Double.valueOf(
				Funcoes.textoVazio(textDesconto.getText()) ? "0.00" : Funcoes.limpaDecimal(textDesconto.getText())));
		bean.setPercentualAcrescimo(Double.valueOf(
				Funcoes.textoVazio(textAcrescimo.getText()) ? "0.00" : Funcoes.limpaDecimal(textAcrescimo.getText())));
		bean.setIrrfPercentual(Double
				.valueOf(Funcoes.textoVazio(textPercIrrf.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercIrrf.getText())));
		bean.setIssPercentual(Double
				.valueOf(Funcoes.textoVazio(textPercIss.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercIss.getText())));
		bean.setPisPercentual(Double
				.valueOf(Funcoes.textoVazio(textPercPis.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercPis.getText())));
		bean.setCsllPercentual(Double.valueOf(
				Funcoes.textoVazio(textPercCsll.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercCsll.getText())));
		bean.setCofinsPercentual(Double.valueOf(
				Funcoes.textoVazio(textPercCofins.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercCofins.getText())));
		bean.setInssPercentual(Double.valueOf(
				Funcoes.textoVazio(textPercInss.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercInss.getText())));
		bean.setPercentualIpi(Double
				.valueOf(Funcoes.textoVazio(textPercIpi.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercIpi.getText())));
		bean.setPercentualIcms(Double.valueOf(
				Funcoes.textoVazio(textPercIcms.getText()) ? "0.00" : Funcoes.limpaDecimal(textPercIcms.getText())));
		bean.setIssRetidoPercentual(Double.valueOf(Funcoes.textoVazio(textPercIssRetido.getText()) ? "0.00"
				: Funcoes.limpaDecimal(textPercIssRetido.getText())));
		// Same label-to-code mapping as in getBeanPreenchido, because the interest calculation
		// needs the interest type.
		if (cbxTipoJuro.getSelectedIndex() >= 0) {
			String tipo = (String) cbxTipoJuro.getSelectedItem();
			if (tipo.equalsIgnoreCase(Tipos.tipoJuros("A"))) {
				bean.setTipoJuro("A");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("M"))) {
				bean.setTipoJuro("M");
			} else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("D"))) {
				bean.setTipoJuro("D");
			}
		}
		// Amounts derived from percentages start at zero, so calculaMulta, calculaDesconto,
		// calculaAcrescimo and calculaJuros fill them rather than stacking on stale values.
		bean.setValorMulta(new Double(0));
		bean.setValorDesconto(new Double(0));
		bean.setValorAcrescimo(new Double(0));
		bean.setTaxa(Funcoes.textoVazio(textTaxa.getText()) ? new Double(0)
				: Double.valueOf(Funcoes.limpaDecimal(textTaxa.getText())));
		bean.setValorFrete(Funcoes.textoVazio(textFrete.getText()) ? new Double(0)
				: Double.valueOf(Funcoes.limpaDecimal(textFrete.getText())));
		bean.setIrrfValor(Double
				.valueOf(Funcoes.textoVazio(textIrrf.getText()) ? "0.00" : Funcoes.limpaDecimal(textIrrf.getText())));
		bean.setIssValor(Double
				.valueOf(Funcoes.textoVazio(textIss.getText()) ? "0.00" : Funcoes.limpaDecimal(textIss.getText())));
		bean.setPisValor(Double
				.valueOf(Funcoes.textoVazio(textPis.getText()) ? "0.00" : Funcoes.limpaDecimal(textPis.getText())));
		bean.setCsllValor(Double
				.valueOf(Funcoes.textoVazio(textCsll.getText()) ? "0.00" : Funcoes.limpaDecimal(textCsll.getText())));
		bean.setCofinsValor(Double.valueOf(
				Funcoes.textoVazio(textCofins.getText()) ? "0.00" : Funcoes.limpaDecimal(textCofins.getText())));
		bean.setInssValor(Double
				.valueOf(Funcoes.textoVazio(textInss.getText()) ? "0.00" : Funcoes.limpaDecimal(textInss.getText())));
		bean.setValorIpi(Double
				.valueOf(Funcoes.textoVazio(textIpi.getText()) ? "0.00" : Funcoes.limpaDecimal(textIpi.getText())));
		bean.setValorIcms(Double
				.valueOf(Funcoes.textoVazio(textIcms.getText()) ? "0.00" : Funcoes.limpaDecimal(textIcms.getText())));
		bean.setIssRetidoValor(Double.valueOf(
				Funcoes.textoVazio(textIssRetido.getText()) ? "0.00" : Funcoes.limpaDecimal(textIssRetido.getText())));
		bean.setPercentualJuro(Double
				.valueOf(Funcoes.textoVazio(textJuro.getText()) ? "0.00" : Funcoes.limpaDecimal(textJuro.getText())));
		bean.setValorJuro(new Double(0));
		// The kind is set here too, because the tax calculations run on this snapshot alone.
		if (cbxTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R"))) {
			bean.setTipo("R");
		} else {
			bean.setTipo("P");
		}
		return bean;
	}


    /**
     * Resets the form for a new or next operation. Text fields are blanked first, then every
     * numeric field is set to a formatted zero, with four decimals for ICMS and IPI. origem,
     * notaFiscal and beanAux are dropped, so nothing carries over from the previous title.
     */
    @Override
    protected void limparCampos() {
        textCodigo.setText("");
        cbxTipo.setSelectedIndex(0);
        lblVlrDataHora.setText("");
        textValor.setText("");
        textObservacao.setText("");
        cbxTipoDocumento.setEnabled((getStatus() == 3 || getStatus() == 2));
        textDataVencimento.setText("");
        textDataCompetencia.setText("");
        textMulta.setText("");
        textJuro.setText("");
        textDesconto.setText("");
        textCodigoSerie.setText("");
        textDescricaoSerie.setText("");
        textCodigoCadastro.setText("");
        textDescricaoCadastro.setText("");
        textDataDocumento.setText("");
        textDataProcessamento.setText("");
        textNumeroDocumento.setText("");
        textCodigoDocumento.setText("");
        textParcela.setText("");
        textTaxa.setText("1");
        textAcrescimo.setText("");
        textFrete.setText("");
        textObservacao.setText("");
        cbxTipoJuro.setSelectedIndex(0);
        panelPlanoContaCentroCusto.limparCampos();
        // The cancellation details are removed and the layout is revalidated, so the panel
        // disappears until a cancelled title is loaded.
        panelCancelado.removeAll();
        painelCentral.revalidate();
        painelCentral.repaint();
        // Only cleared, not nulled, so after a reset the salvar installment loop runs zero times.
        if (arrayDadosParcelas != null) {
            arrayDadosParcelas.clear();
        }
        textJuro.setText(Funcoes.formataDecimal(0));
        textDesconto.setText(Funcoes.formataDecimal(0));
        textAcrescimo.setText(Funcoes.formataDecimal(0));
        textMulta.setText(Funcoes.formataDecimal(0));
        textTaxa.setText(Funcoes.formataDecimal(0));
        textFrete.setText(Funcoes.formataDecimal(0));
        textIrrf.setText(Funcoes.formataDecimal(0));
        textIss.setText(Funcoes.formataDecimal(0));
        textPis.setText(Funcoes.formataDecimal(0));
        textCsll.setText(Funcoes.formataDecimal(0));
        textCofins.setText(Funcoes.formataDecimal(0));
        textInss.setText(Funcoes.formataDecimal(0));
        textIcms.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
        textIpi.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
        textIssRetido.setText(Funcoes.formataDecimal(0));
        textPercIrrf.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercIss.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercPis.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercCsll.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercCofins.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercInss.setText(Funcoes.formataDecimal("0.00##", 0));
        textPercIpi.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
        textPercIcms.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
        textPercIssRetido.setText(Funcoes.formataDecimal("0.00##", 0));
        textValor.setText(Funcoes.formataDecimal(0));
        lblVlrValorTotal.setText(Funcoes.formataDecimal(0));
        lblVlrSituacao.setText("");
        origem = null;
        notaFiscal = null;
        beanAux = null;
        lblVlrSituacao.setAviso(null);
    }


    /**
     * Opens the title search. It returns null on cancel or when the code is not found, and loads
     * the full bean by the rpg_codigo key of the selected row. Errors are shown and also produce
     * null.
     */
    @Override
    protected AbstractThreadBean pesquisar() {
        try {
            Hashtable hash = Pesquisas.titulo(Laboratorio.getInstancia(), false);
            if (hash == null) {
                return null;
            }
            ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, hash.get("rpg_codigo").toString());
            if (titulo == null) {
                return null;
            }
            return titulo;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar: 834");
            return null;
        }
    }


    /**
     * Same as pesquisar, but the search lists only open titles. excluir uses it.
     */
    protected AbstractThreadBean pesquisarTitulosAbertos() {
        try {
            Hashtable hash = Pesquisas.titulosAbertos(Laboratorio.getInstancia(), false);
            if (hash == null) {
                return null;
            }
            ReceberPagarBean titulo = (ReceberPagarBean) new ReceberPagarDao().getBean(Variaveis.filialPadrao, hash.get("rpg_codigo").toString());
            if (titulo == null) {
                return null;
            }
            return titulo;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar: 834");
            return null;
        }
    }


    /**
     * Copies a loaded bean into the fields and keeps it in beanAux. The bean must carry a usuario,
     * dataHora, tipo, tipoDocumento and tipoCadastro, which are dereferenced without null checks.
     */
    @Override
    protected void preencherCampos(AbstractThreadBean bean) {
        beanAux = (ReceberPagarBean) bean;
        situacao = beanAux.getSituacao();
        // seta o label situação
        if (situacao != null) {
            lblVlrSituacao.setText(Tipos.tipoSituacaoReceberPagar(situacao));
        }
        if (beanAux.getCodigo() != null) {
            textCodigo.setText(Integer.toString(beanAux.getCodigo().intValue()));
        }
        // The audit label reads as the user code followed by em and the timestamp in dd/MM/yyyy
        // HH:mm.
        StringBuilder txt = new StringBuilder();
        txt.append(beanAux.getUsuario().getCodigo());
        txt.append(" em ");
        txt.append(Funcoes.formataData("dd/MM/yyyy HH:mm", beanAux.getDataHora()));
        lblVlrDataHora.setText(txt.toString());
        if (beanAux.getTipo().equalsIgnoreCase("P")) {
            cbxTipo.setSelectedItem(Tipos.tipoReceberPagar("P"));
        } else {
            cbxTipo.setSelectedItem(Tipos.tipoReceberPagar("R"));
        }
        if (beanAux.getTipoDocumento().equalsIgnoreCase("B")) {
            cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("B"));
        } else if (beanAux.getTipoDocumento().equalsIgnoreCase("D")) {
            cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("D"));
        } else if (beanAux.getTipoDocumento().equalsIgnoreCase("C")) {
            cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("C"));
        } else if (beanAux.getTipoDocumento().equalsIgnoreCase("A")) {
            cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("A"));
        }
        textDataVencimento.setText(Funcoes.formataData("dd/MM/yyyy", beanAux.getDataVencimento()));
        textDataCompetencia.setText(Funcoes.formataData("dd/MM/yyyy", beanAux.getDataCompetencia()));
        // Null amounts show 0.00 here, while null fee and surcharge show blank and null tax fields
        // show blank.
        textValor.setText(beanAux.getValor() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getValor().doubleValue()));
        textMulta.setText(beanAux.getPercentualMulta() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getPercentualMulta().doubleValue()));
        textJuro.setText(beanAux.getPercentualJuro() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getPercentualJuro().doubleValue()));
        textDesconto.setText(beanAux.getPercentualDesconto() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getPercentualDesconto().doubleValue()));
        textFrete.setText(beanAux.getValorFrete() == null ? "0.00" : Funcoes.formataDecimal("0.00", beanAux.getValorFrete().doubleValue()));
        textNumeroDocumento.setText(beanAux.getNumeroDocumento());
        textTaxa.setText(beanAux.getTaxa() == null ? "" : Funcoes.formataDecimal("0.00", beanAux.getTaxa().doubleValue()));
        textAcrescimo.setText(beanAux.getPercentualAcrescimo() == null ? "" : Funcoes.formataDecimal("0.00", beanAux.getPercentualAcrescimo().doubleValue()));
        // A missing installment number is shown as 1, matching the default in getBeanPreenchido.
        textParcela.setText(beanAux.getParcela() != null ? Integer.toString(beanAux.getParcela().intValue()) : "1");
        textCodigoDocumento.setText(beanAux.getCodigoDocumento());
        textDataDocumento.setText(Funcoes.formataData("dd/MM/yyyy", beanAux.getDataDocumento()));
        textDataProcessamento.setText(Funcoes.formataData("dd/MM/yyyy", beanAux.getDataProcessamento()));
        textObservacao.setText(beanAux.getObservacao());
        lblVlrValorTotal.setText(beanAux.getValorTotal() == null ? "" : Funcoes.formataDecimal("0.00", beanAux.getValorTotal().doubleValue()));
        textIrrf.setText(beanAux.getIrrfValor() == null ? "" : Funcoes.formataDecimal(textIrrf.getMaskDecimal(), beanAux.getIrrfValor().doubleValue()));
        textIss.setText(beanAux.getIssValor() == null ? "" : Funcoes.formataDecimal(textIss.getMaskDecimal(), beanAux.getIssValor().doubleValue()));
        textPis.setText(beanAux.getPisValor() == null ? "" : Funcoes.formataDecimal(textPis.getMaskDecimal(), beanAux.getPisValor().doubleValue()));
        textCsll.setText(beanAux.getCsllValor() == null ? "" : Funcoes.formataDecimal(textCsll.getMaskDecimal(), beanAux.getCsllValor().doubleValue()));
        textCofins.setText(beanAux.getCofinsValor() == null ? "" : Funcoes.formataDecimal(textCofins.getMaskDecimal(), beanAux.getCofinsValor().doubleValue()));
        textInss.setText(beanAux.getInssValor() == null ? "" : Funcoes.formataDecimal(textInss.getMaskDecimal(), beanAux.getInssValor().doubleValue()));
        textIcms.setText(beanAux.getValorIcms() == null ? "" : Funcoes.formataDecimal(textIcms.getMaskDecimal(), beanAux.getValorIcms().doubleValue()));
        textIpi.setText(beanAux.getValorIpi() == null ? "" : Funcoes.formataDecimal(textIpi.getMaskDecimal(), beanAux.getValorIpi().doubleValue()));
        textIssRetido.setText(beanAux.getIssRetidoValor() == null ? "" : Funcoes.formataDecimal(textIssRetido.getMaskDecimal(), beanAux.getIssRetidoValor().doubleValue()));
        textPercIrrf.setText(beanAux.getIrrfPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getIrrfPercentual().doubleValue()));
        textPercIss.setText(beanAux.getIssPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getIssPercentual().doubleValue()));
        textPercPis.setText(beanAux.getPisPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getPisPercentual().doubleValue()));
        textPercCsll.setText(beanAux.getCsllPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getCsllPercentual().doubleValue()));
        textPercCofins.setText(beanAux.getCofinsPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getCofinsPercentual().doubleValue()));
        textPercInss.setText(beanAux.getInssPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getInssPercentual().doubleValue()));
        textPercIcms.setText(beanAux.getPercentualIcms() == null ? "" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, beanAux.getPercentualIcms().doubleValue()));
        textPercIpi.setText(beanAux.getPercentualIpi() == null ? "" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, beanAux.getPercentualIpi().doubleValue()));
        textPercIssRetido.setText(beanAux.getIssRetidoPercentual() == null ? "" : Funcoes.formataDecimal("0.00##", beanAux.getIssRetidoPercentual().doubleValue()));
        if (beanAux.getSerie() != null) {
            textCodigoSerie.setText(beanAux.getSerie().getCodigo());
            textDescricaoSerie.setText(beanAux.getSerie().getDescricao());
        }
        // The registration kind selects which linked record supplies code and name: patient name,
        // or the fantasia of a convênio or entity.
        String tipo = beanAux.getTipoCadastro();
        cbxTipoCadastro.setSelectedItem(Tipos.tipoCadastro(tipo));
        if (tipo.equalsIgnoreCase("P")) {
            PacienteVO paciente = beanAux.getPaciente();
            if (paciente != null) {
                textCodigoCadastro.setText(Integer.toString(paciente.getCodigo().intValue()));
                textDescricaoCadastro.setText(paciente.getNome());
            }
        } else if (tipo.equalsIgnoreCase("O")) {
            ConvenioVO convenio = beanAux.getConvenio();
            if (convenio != null) {
                textCodigoCadastro.setText(Integer.toString(convenio.getCodigo().intValue()));
                textDescricaoCadastro.setText(convenio.getFantasia());
            }
        } else {
            EntidadeVO entidade = beanAux.getEntidade();
            if (entidade != null) {
                textCodigoCadastro.setText(Integer.toString(entidade.getCodigo().intValue()));
                textDescricaoCadastro.setText(entidade.getFantasia());
            }
        }
        // The cancellation panel is cleared for every title and re-attached only for situation C.
        // It then shows the cancelling user and date as an HTML label.
        panelCancelado.removeAll();
        if (beanAux.getSituacao() != null && beanAux.getSituacao().equalsIgnoreCase("C")) {
            StringBuilder html = new StringBuilder();
            html.append("<html>");
            html.append("Usuário:").append(beanAux.getUsuarioCancelado() == null ? "" : beanAux.getUsuarioCancelado().getCodigo()).append("<br>");
            html.append("Data:").append(beanAux.getDataCancelado() == null ? "" : Funcoes.formataData("dd/MM/yyyy", beanAux.getDataCancelado())).append("<br>");
            html.append("<html/>");
            lblCancelamento.setText(html.toString());
            panelCancelado.add(panelDadosCancelado, BorderLayout.CENTER);
        }
        // Sets the debit/credit side before handing the bean and plans to the panel, so they are
        // shown for the right side.
        if (beanAux.getTipo().equals("R")) {
            panelPlanoContaCentroCusto.setTipoDebitoCredito("C");
        } else {
            panelPlanoContaCentroCusto.setTipoDebitoCredito("D");
        }
        panelPlanoContaCentroCusto.setBean(beanAux);
        panelPlanoContaCentroCusto.setPlanoContas(beanAux.getPlanosContas());
        panelPlanoContaCentroCusto.atualizar(beanAux);
        // Origin and invoice are kept so that getBeanPreenchido writes them back unchanged on
        // save.
        origem = beanAux.getOrigem();
        notaFiscal = beanAux.getNotaFiscal();
        painelCentral.revalidate();
        painelCentral.repaint();
    }


	public static long getModuloAcesso() {
		return Long.parseLong("0600400500");
	}


	/**
	 * Checks fields in a fixed order and stops at the first failure: it shows a warning, focuses
	 * the offending field and returns false. The plan/cost-centre checks run only after every
	 * field is filled.
	 */
	@Override
	public boolean validaCampos() {
		
		if (cbxTipo.getSelectedItem() == null || cbxTipo.getSelectedIndex() < 0)  {
			Funcoes.mensagem(this,"Tipo do receber/pagar não selecionado!",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cbxTipo);
			return false;
		} else if (Funcoes.textoVazio(textCodigoSerie.getText()) || textDescricaoSerie.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this,"Série não selecionada para o receber/pagar",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoSerie);
			return false;
		} else if (cbxTipoCadastro.getSelectedItem() == null || cbxTipoCadastro.getSelectedIndex() < 0) {
			Funcoes.mensagem(this,"Tipo do cadastro não selecionado!",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cbxTipoCadastro);
			return false;
		} else if (Funcoes.textoVazio(textCodigoCadastro.getText()) || textDescricaoCadastro.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this,"Cadastro não selecionado para o lançamento",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoCadastro);
			return false;
		} else if (cbxTipoDocumento.getSelectedItem() == null || cbxTipoDocumento.getSelectedIndex() < 0) {
			Funcoes.mensagem(this,"Tipo do documento não selecionado!",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cbxTipoDocumento);
			return false;
		} else if (Funcoes.textoVazio(textDataDocumento.getText()) || !Funcoes.verificaData(textDataDocumento.getText())) {
			Funcoes.mensagem(this,"Data do documento não é valida",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataDocumento);
			return false;
		} else if (Funcoes.textoVazio(textDataVencimento.getText()) || !Funcoes.verificaData(textDataVencimento.getText())) {
			Funcoes.mensagem(this,"Data de vencimento não é valida",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataVencimento);
			return false;
		} else if (Funcoes.textoVazio(textDataCompetencia.getText()) || !Funcoes.verificaData(textDataCompetencia.getText())) {
			Funcoes.mensagem(this,"Data de competencia não é valida",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataCompetencia);
			return false;
		} else if (Funcoes.textoVazio(textValor.getText())) {
			Funcoes.mensagem(this,"Valor não preenchido",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textValor);
			return false;
		} else {
			
			// A title cannot carry both ISS owed and ISS withheld. For example, ISS 10,00 with
			// withheld ISS 5,00 is rejected, while either one alone passes.
			if (!Funcoes.textoVazio(textIss) && !Funcoes.textoVazio(textIssRetido)) {
				double valorIss = Double.parseDouble(Funcoes.limpaDecimal(textIss.getText()));
				double valorIssRetido = Double.parseDouble(Funcoes.limpaDecimal(textIssRetido.getText()));
				if (valorIss > 0 && valorIssRetido > 0) {
					Funcoes.mensagem(this,"Não é possível informar valor de ISS devido e retido no mesmo título.",JOptionPane.WARNING_MESSAGE);
					ScreenUtil.requisitarFoco(textIss);
					return false;
				}
			}
			
			// Panel checks run in order: origin of each line, required plan apportionment,
			// required cost-centre apportionment, then totals matching the title value.
			if (!panelPlanoContaCentroCusto.validarOrigem()) {
				Funcoes.mensagem(this,"Há planos de conta/centros de custo SEM origem informada.",JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (Acesso.getAcesso(ACESSO_PROIBIR_SEM_PLANO_CONTA) && panelPlanoContaCentroCusto.verificaPlanoContaSemApropriacao()) {
				Funcoes.mensagem(this,"O valor do título deve ser apropriado nos planos de conta.",JOptionPane.WARNING_MESSAGE);
				panelPlanoContaCentroCusto.focalizarPlanoContas();
				return false;
			} else if (Acesso.getAcesso(ACESSO_PROIBIR_SEM_CENTRO_CUSTO) && panelPlanoContaCentroCusto.verificaCentroCustoSemApropriacao()) {
				Funcoes.mensagem(this,"O valor do título deve ser apropriado nos centros de custo.",JOptionPane.WARNING_MESSAGE);
				panelPlanoContaCentroCusto.focalizarCentroCusto();
				return false;
			} else if (!panelPlanoContaCentroCusto.validar()) {
				Funcoes.mensagem(this,"O total apropriado nos planos de contas é diferente do valor total do receber/pagar.",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			return true;
		}	
	}


	/** Valida as apropriações tendo em vista os campos configurados como impostos, taxas, etc. */
	private boolean validaApropriacoes() {
		// Returns true when the apportionment button is visible. Otherwise it returns true as soon
		// as the fee or any tax value is positive and has no apportionment of its type, checked in
		// the fixed order fee, IRRF, ISS, PIS, CSLL, COFINS, IPI, ICMS, INSS, withheld ISS. For
		// example, fee 2,50 with no fee apportionment gives true, and all zeros give false.
		ReceberPagarBean bean = (ReceberPagarBean) getBeanPreenchido();
		boolean haApropriacoes = true;

		if (buttonGeraApropriacoes.isVisible()) {
			return true;
		}
		
		haApropriacoes = bean.getTaxa() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.Taxa,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getIrrfValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosIRRF,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getIssValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosISS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getPisValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosPIS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getCsllValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosCSLL,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getCofinsValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosCOFINS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getValorIpi() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosIPI,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getValorIcms() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosICMS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getInssValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosINSS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}

		haApropriacoes = bean.getIssRetidoValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosISSRetido,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		return false;
	}


	/**
	 * Registers the module code and the separate insert, edit and delete permission codes with the
	 * base form.
	 */
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0600400501"));
		setModuloEdita(Long.parseLong("0600400502"));
		setModuloApaga(Long.parseLong("0600400503"));
	}

	
	/**
	 * Resolves a typed series code for the default filial. A blank code clears both fields. A
	 * found series rewrites the code as stored. An unknown code leaves the code and sets the Não
	 * cadastrado marker, which validaCampos and getBeanPreenchido treat as no series.
	 */
	private void buscaSerie(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoSerie.setText("");
			textDescricaoSerie.setText("");
			return;
		}
		try {
			SeriesVO serie = (SeriesVO) seriesService.getVO(Variaveis.filialPadrao,codigo);
			if (serie != null) {
				textCodigoSerie.setText(serie.getCodigo());
				textDescricaoSerie.setText(serie.getDescricao());
			} else {
				textDescricaoSerie.setText("Não cadastrado");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"ReceberPagar:1046");
		}
	}

	
	/**
	 * Clears both fields before opening the series search, so cancelling the search leaves them
	 * blank.
	 */
	private void buscaSerie() {
		try {
			textCodigoSerie.setText("");
			textDescricaoSerie.setText("");
			SeriesVO serie = (SeriesVO) seriesService.pesquisaVO(getTopLevelAncestor(),new SeriesVO(),"Pesquisando séries",true);
			if (serie != null) {
				textCodigoSerie.setText(serie.getCodigo());
				textDescricaoSerie.setText(serie.getDescricao());
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"ReceberPagar:1061");
		}
	}

	
	/**
	 * Validates and writes the current title with operation 1, the value salvar uses outside
	 * status 2. It commits or calls anulaSQL, but unlike salvar it does not clear the form, change
	 * status or insert planned installments.
	 */
	public void salvarAlteracoes() {
		if (validaCampos()) {
			ReceberPagarBean bean = (ReceberPagarBean) getBeanPreenchido();
			if (bean != null) {
				try {
					service.gravaAutoCopiaSemCommit(bean,1,Variaveis.filialPadrao,getCopiaFiliais());
					Conexao.arquivaSQL();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(),e.getMessage(),e.getStackTrace(),"ReceberPagar:salvarAlteracoes");
				}
			}
		}
	}

	
	/**
	 * Validates, builds the bean and writes it with operation 0 in status 2 or 1 otherwise. It
	 * then inserts one extra title per planned installment and commits once at the end. On any
	 * exception arquivaSQL is skipped and anulaSQL runs, so the commit covers either every write
	 * of this call or none.
	 */
	@Override
	public void salvar() {
		if (validaCampos()) {
			ReceberPagarBean bean = (ReceberPagarBean) getBeanPreenchido();
			if (bean != null) {
				try {				
					service.gravaAutoCopiaSemCommit(bean,getStatus() == 2 ? 0 : 1,Variaveis.filialPadrao,getCopiaFiliais());					
					// The same bean object is reused for each extra installment: the code is
					// cleared, and installment, due date, competência and value are replaced,
					// while taxes, registration and plans stay those of the main title. For
					// example, a main title with planned rows 2 and 3 results in three inserts.
					if (arrayDadosParcelas != null) {
						for (DadosParcelas aux : arrayDadosParcelas) {
							bean.setCodigo(null);
							bean.setParcela(aux.numeroParcela);
							bean.setDataVencimento(Funcoes.getData("dd/MM/yyyy",aux.stringDataVcto));
							bean.setDataCompetencia(Funcoes.getData("dd/MM/yyyy",aux.stringDataComp));
							bean.setValor(Double.parseDouble(Funcoes.limpaDecimal(aux.valorTitulo)));
							service.gravaAutoCopiaSemCommit(bean,AbstractThreadService.INSERT,Variaveis.filialPadrao,getCopiaFiliais());
						}
					}
					// Read after all writes, this is the code the search screen reopens on.
					retornoParaPesquisa = bean.getCodigo().toString();
					Conexao.arquivaSQL();
					// After a successful commit the form returns to the idle status 1 with every
					// field disabled.
					limparCampos();
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (Exception e1) {}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(),e.getMessage(),e.getStackTrace());
				}
			}
		}
	}

		
	/**
	 * Scans fee and tax value fields in a fixed order. The first positive one whose apportionment
	 * type has a configured plan or cost-centre rule makes the button visible and ends the scan,
	 * otherwise the button is hidden. It builds the full bean each time, so every call repeats the
	 * database lookups.
	 */
	private void controlaBotaoGerarApropriacoes() {
		ReceberPagarBean bean = (ReceberPagarBean) getBeanPreenchido();
		TiposApropriacao aux = null;
		TTextField[] campos = new TTextField[] {textTaxa,
				textIrrf,
				textIss,
				textPis,
				textCsll,
				textCofins,
				textInss,textIpi,textIcms,textIssRetido};
		boolean mostrar = false;
		for (int i=0;i<campos.length;i++) {
			TTextField campoOrigem = campos[i];
			// Maps each field to its apportionment type by identity, so a field added to the array
			// needs a branch here.
			if (campoOrigem == textTaxa) {
				aux = TiposApropriacao.Taxa;
			} else if (campoOrigem == textIrrf) {
				aux = TiposApropriacao.ImpostosIRRF;
			} else if (campoOrigem == textIss) {
				aux = TiposApropriacao.ImpostosISS;
			} else if (campoOrigem == textPis) {
				aux = TiposApropriacao.ImpostosPIS;
			} else if (campoOrigem == textCsll) {
				aux = TiposApropriacao.ImpostosCSLL;
			} else if (campoOrigem == textCofins) {
				aux = TiposApropriacao.ImpostosCOFINS;
			} else if (campoOrigem == textInss) {
				aux = TiposApropriacao.ImpostosINSS;
			} else if (campoOrigem == textIpi) {
				aux = TiposApropriacao.ImpostosIPI;
			} else if (campoOrigem == textIcms) {
				aux = TiposApropriacao.ImpostosICMS;
			} else if (campoOrigem == textIssRetido) {
				aux = TiposApropriacao.ImpostosISSRetido;
			}
			// The text is cleaned with limpaDecimal before parseDouble, like the other numeric
			// fields.
			if (!Funcoes.textoVazio(campoOrigem.getText()) && aux != null && Double.parseDouble(Funcoes.limpaDecimal(campoOrigem.getText())) > 0) {
				mostrar = FinanceiroUtil.isApropriacaoPlanoContasConfigurada(bean,aux) || mostrar;
				mostrar = FinanceiroUtil.isApropriacaoCentroCustoConfigurada(bean,aux) || mostrar;
				if (mostrar) {
					buttonGeraApropriacoes.setVisible(mostrar);
					return;
				}
			}
		}
		buttonGeraApropriacoes.setVisible(mostrar);
	}

	
	/**
	 * F2 opens the picker that belongs to whichever date, series or registration field has focus,
	 * and does nothing elsewhere.
	 */
	@Override
	public void pressioneiF2() {
		if (textDataDocumento.hasFocus()) {
			buscaDataDocumento();
		} else if (textDataVencimento.hasFocus()) {
			buscaDataVencimento();
		} else if (textDataCompetencia.hasFocus()) {
			buscaDataCompetencia();
		} else if (textDataProcessamento.hasFocus()) {
			buscaDataProcessamento();
		} else if (textCodigoSerie.hasFocus()) {
			buscaSerie();
		} else if (textCodigoCadastro.hasFocus()) {
			buscaCadastro();
		}
	}

	

	// METODOS EDITAR!!!/////////////////////////////////////////////////////////////

	@Override
	public void editar() {
		
		// Clears the form, lets the user search any title, and opens it editable (status 3) or
		// read-only (status 5). A title from an invoice (origin N) whose invoice type is not E, or
		// any situation other than A, becomes read-only.
		limparCampos();
		boolean podeAlterar = false;
		ReceberPagarBean bean = (ReceberPagarBean)pesquisar();
		
		if(bean!=null) {
			
			if (bean.getNotaFiscal() != null && bean.getOrigem() != null && bean.getOrigem().equalsIgnoreCase("N") && bean.getNotaFiscal().getTipo()!=null && !bean.getNotaFiscal().getTipo().equalsIgnoreCase("E")) {

					podeAlterar = false;
					
			}
			
			else podeAlterar = true;
			
			if (bean.getSituacao()!=null && !bean.getSituacao().equalsIgnoreCase("A")) {

				podeAlterar=false;	
			}
			

			if (podeAlterar) setStatus(3);else setStatus(5);

			// Fields are filled before controlaCampos, because visibility depends on the kind just
			// loaded.
			preencherCampos(bean);
			controlaCampos();		
			painelCentral.grabFocus();

			// Records the loaded side, so a later kind change in cbxTipo is detected against it.
			if (bean.getTipo().equalsIgnoreCase("R")) tipoDebitoCredito ="C"; else tipoDebitoCredito="D";	

			controlaBotaoGerarApropriacoes();
			// For situation Q, the settlement is fetched and shown as a notice on the situation
			// label, with its code, timestamp and user. A lookup failure shows a message and
			// leaves the label plain.
			if(bean.getSituacao()!=null && bean.getSituacao().equalsIgnoreCase("Q")) {
				Integer codigoBaixa = null;
				try {
					codigoBaixa = new BaixaService().getCodigoBaixa(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString());
					if(codigoBaixa!=null) {
						BaixaBean baixa = (BaixaBean) new BaixaService().get(bean.getFilial().getCodigo().toString(), codigoBaixa.toString());
						StringBuilder buf = new StringBuilder();
						buf.append("Baixa: ").append(codigoBaixa);
						buf.append(" em ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", baixa.getDataHora()));
						buf.append(" por ").append(baixa.getUsuario());
						lblVlrSituacao.setAviso(buf.toString(), 1);
					}
				}catch (Exception e) { ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da baixa do receber/pagar.\n"+e.getMessage(), e.getStackTrace());}
			}
		}
		ScreenUtil.requisitarFoco(cbxTipo);
	}






	/**
	 * Opens a given bean instead of searching. The rule differs from editar(): when an invoice is
	 * linked and its type is null or not E, the title stays editable only for origin C or R.
	 * Origin is then dereferenced, so it must not be null. Any situation other than A is
	 * read-only.
	 */
	public void editar(ReceberPagarBean bean) {
		
		limparCampos();
		boolean podeAlterar = false;
		
		if(bean!=null) {
			
			
			if (bean.getNotaFiscal() != null && (bean.getNotaFiscal().getTipo()==null || !bean.getNotaFiscal().getTipo().equalsIgnoreCase("E"))) {
				
				if (bean.getOrigem().equalsIgnoreCase("C") ||bean.getOrigem().equalsIgnoreCase("R"))  podeAlterar=true;
				
				else podeAlterar = false;
					
			}
			
			else podeAlterar = true;
			
			if (bean.getSituacao()!=null && !bean.getSituacao().equalsIgnoreCase("A")) {

				podeAlterar=false;	
			}
			

			if (podeAlterar) setStatus(3);
			
			else setStatus(5);

			preencherCampos(bean);
			controlaCampos();		
			painelCentral.grabFocus();

			if (bean.getTipo().equalsIgnoreCase("R")) tipoDebitoCredito ="C"; else tipoDebitoCredito="D";	

			controlaBotaoGerarApropriacoes();
		}
		
		ScreenUtil.requisitarFoco(textCodigoSerie);
		
	}


	
	
	// METODOS NOVO!!!//////////////////////////////////////////////////////////////
	
	@Override
	public void novo() {
		// The station's default series must exist before the base form switches to a new entry. On
		// failure the message is shown and the method returns, leaving the previous status and
		// fields unchanged.
		SeriesVO serie = null;

		try {
			serie = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));

			if(serie==null) throw new Exception("A série padrão não está configurada para a estação."); 

		}catch (Exception e) {ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace()); return;}

		super.novo();

		// Processing and document dates default to today, and the series fields to the station
		// default.
		textDataProcessamento.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		textDataDocumento.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		textCodigoSerie.setText(serie.getCodigo());
		textDescricaoSerie.setText(serie.getDescricao());

		controlaBotaoGerarApropriacoes();
		ScreenUtil.requisitarFoco(cbxTipo);
	}

	
	
	
	// FUNÇÕES*******************************************************************

	private void buscaDataDocumento() {
		Funcoes.mostraData(textDataDocumento, buttonDataDocumento, painelCentral, true);
	}


	private void buscaDataProcessamento() {
		Funcoes.mostraData(textDataProcessamento, buttonDataProcessamento, painelCentral, true);
	}


	private void buscaDataVencimento() {
		Funcoes.mostraData(textDataVencimento, buttonDataVencimento, painelCentral, true);	
	}


	private void buscaDataCompetencia() {
		Funcoes.mostraData(textDataCompetencia, buttonDataCompetencia, painelCentral, true);	
	}


	/**
	 * Sets a 10-point font on the cancellation label and wraps it in a titled panel.
	 * preencherCampos attaches that panel for cancelled titles.
	 */
	private void montaPanelCancelado(){
		Font f = lblCancelamento.getFont();
		f = new Font(f.getName(), f.getStyle(), 10);
		lblCancelamento.setHorizontalAlignment(SwingConstants.LEFT);
		lblCancelamento.setFont(f);
		panelDadosCancelado.setBorder(BorderFactory.createTitledBorder("Dados Cancelamento"));
		panelDadosCancelado.add(lblCancelamento, BorderLayout.CENTER);
	}


	/**
	 * Resolves a typed code for the selected registration kind. For entity kinds, a record of
	 * another entity type is reported as Não cadastrado. The marker is also written when the
	 * description is still empty after the lookup, and focus then returns to the code field.
	 */
	private void buscaCadastro(String codigo) {

		if (Funcoes.textoVazio(codigo)) {
			textCodigoCadastro.setText("");
			textDescricaoCadastro.setText("");
			return;
		}
		// Nothing is looked up while no kind is selected.
		if(cbxTipoCadastro.getSelectedIndex()<0) return;

		try {

			String tipo = getTipoCadastroSelecionado();

			if (tipo.equalsIgnoreCase("O")) {
					
				ConvenioVO convenio = (ConvenioVO) convenioService.getVO(Variaveis.filialPadrao, codigo);

				if (convenio != null) {
					textCodigoCadastro.setText(Integer.toString(convenio.getCodigo()));
					textDescricaoCadastro.setText(convenio.getFantasia());
				}
			}

			else if (tipo.equalsIgnoreCase("P")) {
				
				PacienteVO paciente = (PacienteVO) pacienteService.getVO(Variaveis.filialPadrao, codigo);

				if (paciente != null) {
					textCodigoCadastro.setText(Integer.toString(paciente.getCodigo()));
					textDescricaoCadastro.setText(paciente.getNome());
				}

			}

			else {
				EntidadeVO entidade = (EntidadeVO) entidadeService.getVO(Variaveis.filialPadrao, codigo);

				if (entidade != null) {
					if (!entidade.getTipo().equalsIgnoreCase(tipo)) textDescricaoCadastro.setText("Não cadastrado");
					else {
						textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
						textDescricaoCadastro.setText(entidade.getFantasia());
					}
				}
			}
			if (Funcoes.textoVazio(textDescricaoCadastro.getText())) {
				textDescricaoCadastro.setText("Não cadastrado");
				ScreenUtil.requisitarFoco(textCodigoCadastro);
			}

		} catch (Exception e) {ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar:1046");}

	}


	/**
	 * Clears both fields and opens the search screen for the selected kind. Entity kinds get their
	 * own title and screen number: C is 3, F is 1, U is 2, and anything else is 4 with the
	 * representatives title. An entity of another type than selected is reported as Não
	 * cadastrado.
	 */
	private void buscaCadastro() {

		try {

			textCodigoCadastro.setText("");
			textDescricaoCadastro.setText("");
			if(cbxTipoCadastro.getSelectedIndex()<0) return;
			String tipo = getTipoCadastroSelecionado();

			if (tipo.equalsIgnoreCase("O")) {
				ConvenioVO convenio = (ConvenioVO) convenioService.pesquisaVO(getTopLevelAncestor(), new ConvenioVO(),"Pesquisando Convênios", true);

				if (convenio != null) {
					textCodigoCadastro.setText(Integer.toString(convenio.getCodigo()));
					textDescricaoCadastro.setText(convenio.getFantasia());
				}
			}

			else if (tipo.equalsIgnoreCase("P")) {
				PacienteVO paciente = (PacienteVO) pacienteService.pesquisaVO(getTopLevelAncestor(), new PacienteVO(),"Pesquisando Pacientes", true);

				if (paciente != null) {
					textCodigoCadastro.setText(Integer.toString(paciente.getCodigo()));
					textDescricaoCadastro.setText(paciente.getNome());
				}

			}

			else {
				String titulo = "";
				int tipoTelaModulo = 4;

				if(tipo.equalsIgnoreCase("C")) {
					titulo = "Pesquisando Coletadores";
					tipoTelaModulo = 3;
				}
				else if(tipo.equalsIgnoreCase("F")) {
					titulo = "Pesquisando Fornecedores";
					tipoTelaModulo = 1;
				}
				else if(tipo.equalsIgnoreCase("U")) {
					titulo = "Pesquisando Funcionários";
					tipoTelaModulo = 2;
				}
				else titulo = "Pesquisando Representantes";


				EntidadeVO entidade = (EntidadeVO) entidadeService.pesquisaVO(getTopLevelAncestor(), new EntidadeVO(), titulo, tipoTelaModulo, tipo, true);

				if (entidade != null) {
					if (!entidade.getTipo().equalsIgnoreCase(tipo)) textDescricaoCadastro.setText("Não cadastrado");
					else {
						textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
						textDescricaoCadastro.setText(entidade.getFantasia());
					}
				}
			}
		} catch (Exception e) {ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar:1061");}

	}


	/**
	 * Maps the selected label back to its letter. It dereferences the selection, so both
	 * buscaCadastro methods check the index first. Any label not matched above yields O.
	 */
	private String getTipoCadastroSelecionado() {
		String tipo = (String) cbxTipoCadastro.getSelectedItem();

		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("U")))		return "U";
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("F")))		return "F";
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("C")))		return "C";
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("R")))		return "R";
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("P")))		return "P";
		else return "O";

	}

	
	
	
	/**
	 * Associa a tecla informada (em forma de texto) à ação dada, dentro do componente.
	 */
	protected void inserirAcaoDeTecla(String key_stroke, String action_name, AbstractAction action) {
		// Registers the key in all three input maps, so the shortcut fires whether this form, one
		// of its children, or any other component in the window has focus.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getActionMap().put(action_name, action);
	}






	/**
	 * Callback used by the plan/cost-centre panel to obtain the current bean, including database
	 * lookups.
	 */
	@Override
	public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
		return getBeanPreenchido();
	}


	/**
	 * Modal-style sub-dialog for planning extra installments in a four-column grid: number, due
	 * date, competência and value. Rows come from the earlier plan, from automatic generation at
	 * fixed monthly or fixed-day intervals, or from manual entry and editing.
	 * getArrayDadosParcelas returns them to the form.
	 */
	class DialogVencimentos extends AbstractDialogoOKCancelar {
		//Dados para os vencimentos
		private JLabel labelQtdeParcelas = new JLabel("Qtde. Parc.:");
		private TTextField textQtdeParcelas = new TTextField(3, TTextField.INTEIRO);
		private JButton buttonGerarParcelas  =  new JButton("Gerar");
		private JButton buttonLimpar  =  new JButton("Limpar");
		private JPanel panelParcelas = new JPanel(new GridBagLayout());
		private JLabel labelNumParcela = new JLabel("Número");
		private JLabel labelVctoParcela = new JLabel("Vencimento");
		private JLabel labelCompParcela = new JLabel("Competência");
		private JLabel labelValorParcela = new JLabel("Valor");
		private JButton buttonVcto  =  new JButton();
		private JButton buttonComp  =  new JButton();
		private JButton buttonOK  =  new JButton("OK");
		private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Número", "Vencimento", "Competência", "Valor"});
		private JTable grid = new JTable(modelo);
		private TTextField textNumParcela = new TTextField(3, TTextField.INTEIRO);
		private TTextField textVctoParcela = new TTextField(10, TTextField.DATA);
		private TTextField textCompParcela = new TTextField(10, TTextField.DATA);
		private TTextField textValorParcela = new TTextField(10, TTextField.DECIMAL);
		/**
		 * Content panel supplied by the base dialog. All layout and the date pickers use it.
		 */
		private JPanel panelPrincipal= getPanelCentral();
		private JScrollPane scrollGrid;

		//Dados para as datas fixas/variáveis
		private JLabel labelIntervaloParcelas = new JLabel("Interv. dias:");
		private TTextField textIntervaloParcelas = new TTextField(4, TTextField.INTEIRO);
		/**
		 * Installment number of the title being edited. existsParcela treats it as already taken,
		 * and generated rows are numbered from it plus one.
		 */
		private int numeroInicial;
		private String stringDataVcto;
		private String stringDataComp;
		private BigDecimal valorTitulo;
		private JCheckBox checkDiasFixos = new JCheckBox("Usar dias fixos", true);
		private JPanel panelDiasFixos = new JPanel(new GridBagLayout());
		private JPanel panelDiasVariaveis = new JPanel(new GridBagLayout());
		private JPanel panelDatas = new JPanel(new BorderLayout());

		/**
		 * Row loaded by a double-click. While it is set, the OK button overwrites the selected
		 * grid row instead of adding a new one.
		 */
		private HashMap<String,Object> linhaSelecionada=null;

		public DialogVencimentos(Frame framePai, String stringTitulo, int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo, ArrayList<DadosParcelas> arrayDadosIniciais) {
			super(framePai, stringTitulo);
			constroiObjeto(numeroInicial, stringDataVcto, stringDataComp, valorTitulo, arrayDadosIniciais);
		}

		public DialogVencimentos(Dialog dialogPai, String stringTitulo, int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo, ArrayList<DadosParcelas> arrayDadosIniciais) {
			super(dialogPai, stringTitulo);
			constroiObjeto(numeroInicial, stringDataVcto, stringDataComp, valorTitulo, arrayDadosIniciais);
		}

		/**
		 * Stores the parameters before montaTela, because montaTela ends by showing the dialog and
		 * the button handlers read these fields.
		 */
		public void constroiObjeto(int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo, ArrayList<DadosParcelas> arrayDadosIniciais) {
			this.numeroInicial = numeroInicial;
			this.stringDataVcto = stringDataVcto;
			this.stringDataComp = stringDataComp;
			this.valorTitulo = valorTitulo;
			if (arrayDadosIniciais != null) carregaDadosArray(arrayDadosIniciais);
			montaTela();
		}

		private void carregaDadosArray(ArrayList<DadosParcelas> arrayDadosIniciais) {
			for (int i=0;i<arrayDadosIniciais.size();i++) {
				Object[] linha = new Object[4];
				linha[0] = arrayDadosIniciais.get(i).numeroParcela;
				linha[1] = arrayDadosIniciais.get(i).stringDataVcto;
				linha[2] = arrayDadosIniciais.get(i).stringDataComp;
				linha[3] = arrayDadosIniciais.get(i).valorTitulo;
				modelo.addLine(linha);

			}
		}

		/**
		 * Reads rows in model order, not the sorted view order. It returns null for an empty grid.
		 * Values and dates are the strings stored in the cells, and the number column is the
		 * autoboxed Integer put there on insert.
		 */
		protected ArrayList<DadosParcelas> getArrayDadosParcelas() {
			ArrayList<DadosParcelas> arrayDados = null;
			for (int i=0;i<modelo.getRowCount();i++) {
				if (arrayDados==null) arrayDados = new ArrayList<DadosParcelas>();
				String valorTitulo = (String) modelo.getValueAt(i, modelo.findColumn("Valor"));
				String stringDataVcto = (String) modelo.getValueAt(i, modelo.findColumn("Vencimento"));
				String stringDataComp = (String) modelo.getValueAt(i, modelo.findColumn("Competência"));
				int numeroParcela = (Integer) modelo.getValueAt(i, modelo.findColumn("Número"));
				DadosParcelas aux = new DadosParcelas(numeroParcela, stringDataVcto, stringDataComp, valorTitulo);
				arrayDados.add(aux);
			}
			return arrayDados;

		}
	

		private void montaTela() {

			setResizable(false);

			// Fixed widths for the number and value columns. Zero leaves the date columns to the
			// layout.
			modelo.setColumnSize(new int[]{60, 0, 0, 90}, grid);
			
			// Switching mode rebuilds the date area with the fixed-day panel or the interval
			// panel. The shared quantity and button components move into whichever panel is built
			// last.
			checkDiasFixos.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					JCheckBox aux = (JCheckBox) e.getSource();
					panelDatas.removeAll();
					if (aux.isSelected()) {
						montaPanelDiasFixos();
						panelDatas.add(panelDiasFixos, BorderLayout.CENTER);
					}
					else {
						montaPanelDiasVariaveis();
						panelDatas.add(panelDiasVariaveis, BorderLayout.CENTER);
					}
					panelDatas.revalidate();
				}
			});
			
			buttonLimpar.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removerTodasParcelas();
				}
			});
			
			buttonGerarParcelas.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Quantity is required in both modes and the interval only when fixed days is
					// off, because both are parsed with Integer.parseInt.
					if (textQtdeParcelas.getText().equals("")) {
						Funcoes.mensagem(Laboratorio.getInstancia(), "Por favor, defina a quantidade de parcelas.", Funcoes.MENSAGEM_AVISO);
						textQtdeParcelas.selectAll();
						if (textQtdeParcelas.isFocusable()) {
							textQtdeParcelas.grabFocus();
						}
						return;
					}
					if (!checkDiasFixos.isSelected() && textIntervaloParcelas.getText().equals("")) {
						Funcoes.mensagem(Laboratorio.getInstancia(), "Por favor, defina o intervalo entre parcelas.", Funcoes.MENSAGEM_AVISO);
						textIntervaloParcelas.selectAll();
						if (textIntervaloParcelas.isFocusable()) {
							textIntervaloParcelas.grabFocus();
						}
						return;
					}
					// Fixed days steps by whole months, the other mode by the typed number of
					// days. Both clear the grid first.
					if (checkDiasFixos.isSelected()) {
						addParcelasAutomaticasDiasFixos(Integer.parseInt(textQtdeParcelas.getText()), numeroInicial, stringDataVcto, stringDataComp, valorTitulo);
					}
					else {
						addParcelasAutomaticas(Integer.parseInt(textQtdeParcelas.getText()), Integer.parseInt(textIntervaloParcelas.getText()), numeroInicial, stringDataVcto, stringDataComp, valorTitulo);
					}
					textQtdeParcelas.setText("");
					textIntervaloParcelas.setText("");
					if (grid.isFocusable()) {
						grid.grabFocus();					
					}
				};
			});
			
			buttonVcto.setPreferredSize(new Dimension(20, 20));
			buttonVcto.setMinimumSize(new Dimension(20, 20));
			buttonVcto.setFocusable(false);
			buttonVcto.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textVctoParcela, buttonVcto, panelPrincipal, true);
				}
			});
			Funcoes.imagemPesquisa(buttonVcto);
			
			buttonComp.setPreferredSize(new Dimension(20, 20));
			buttonComp.setMinimumSize(new Dimension(20, 20));
			buttonComp.setFocusable(false);
			buttonComp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textCompParcela, buttonComp, panelPrincipal, true);
				}
			});
			Funcoes.imagemPesquisa(buttonComp);
			
			buttonOK.setPreferredSize(new Dimension(40, 20));
			buttonOK.setMinimumSize(new Dimension(40, 20));
			buttonOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// With no row loaded, all four fields are required and a new row is added.
					// With a row loaded, the selected row is overwritten.
					if (linhaSelecionada == null) {
						if (textNumParcela.getText().equals("") || 
							textVctoParcela.getText().equals("") || 
							textCompParcela.getText().equals("") ||
							textValorParcela.getText().equals("")) {
								Funcoes.mensagem(ReceberPagar.this, "Por favor, preencha todos os campos.", Funcoes.MENSAGEM_AVISO);
								return;
						}
						addParcela(Integer.parseInt(textNumParcela.getText()), textVctoParcela.getText(), textCompParcela.getText(), new BigDecimal(Funcoes.limpaDecimal(textValorParcela.getText())));
					}
					else {
						alterarParcela(Integer.parseInt(textNumParcela.getText()), textVctoParcela.getText(), textCompParcela.getText(), new BigDecimal(Funcoes.limpaDecimal(textValorParcela.getText())));
					}
					// The entry fields are cleared after every add or edit.
					textNumParcela.setText("");
					textVctoParcela.setText("");
					textCompParcela.setText("");
					textValorParcela.setText("");
				}
			});
			buttonOK.setText("OK");
			buttonOK.setMargin(new Insets(0, 0, 0, 0));

			textNumParcela.setPreferredSize(new Dimension(60, 20));
			textNumParcela.setMinimumSize(new Dimension(60, 20));
			
			textVctoParcela.setPreferredSize(new Dimension(80, 20));
			textVctoParcela.setMinimumSize(new Dimension(80, 20));
			
			textVctoParcela.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					textVctoParcela.selectAll();
				}
			});
			textVctoParcela.addKeyListener(new KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						Funcoes.mostraData(textVctoParcela, buttonVcto, panelPrincipal, true); 
					}
				};
			});

			textCompParcela.setPreferredSize(new Dimension(80, 20));
			textCompParcela.setMinimumSize(new Dimension(80, 20));
			textCompParcela.setMaximumSize(new Dimension(80, 20));
			textCompParcela.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					textCompParcela.selectAll();
				}
			});
			textCompParcela.addKeyListener(new KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						Funcoes.mostraData(textCompParcela, buttonComp, panelPrincipal, true); 
					}
				};
			});

			textValorParcela.setPreferredSize(new Dimension(80, 20));
			textValorParcela.setMinimumSize(new Dimension(80, 20));

			// With sorting on, view row indexes differ from model indexes, so every selection is
			// converted with convertRowIndexToModel before the model is touched.
			RowSorter<TableModel> sorterParcelas = new TableRowSorter<TableModel>(grid.getModel());
			grid.setRowSorter(sorterParcelas);
			
			grid.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						removeParcela();
					}
				}
			});
			
			// A double-click loads the row into the entry fields for editing. A single click
			// leaves edit mode, so OK adds a new row again.
			grid.addMouseListener(new MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					int linha = -1;
					if (grid.getSelectedRow() >= 0) {
						linha = grid.getRowSorter().convertRowIndexToModel(grid.getSelectedRow());
					}
					if (e.getClickCount() == 2) {
						if (linha == -1) {
							linhaSelecionada = null;
						}
						else {
							linhaSelecionada = modelo.getLine(linha);
							carregaDadosLinha(linhaSelecionada);
						}
					}
					else if (e.getClickCount() == 1) {
						linhaSelecionada = null;
					}
				};
			});

			scrollGrid = new JScrollPane(grid);
			scrollGrid.setPreferredSize(new Dimension(400, 170));
			scrollGrid.setMinimumSize(new Dimension(400, 170));
			scrollGrid.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			
			// The dialog opens in fixed-day mode, which matches the checkbox's initial checked
			// state.
			montaPanelDiasFixos();
			panelDatas.add(panelDiasFixos, BorderLayout.CENTER);
			
			panelPrincipal.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			setSize(new Dimension(415, 350));

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 1, 1, 1);
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.weighty = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			panelPrincipal.add(checkDiasFixos, c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelPrincipal.add(new JLabel(""), c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 2;
			panelPrincipal.add(panelDatas, c);

			c.gridx = 0;
			c.gridy++;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 1;
			c.weighty = 1;
			c.gridwidth = 5;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(1, 1, 1, 1);
			panelPrincipal.add(panelParcelas, c);

			panelParcelas.setLayout(new GridBagLayout());
			panelParcelas.setBorder(new TitledBorder("Parcelas"));

			c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.weighty = 1;
			panelParcelas.add(labelNumParcela, c);
			c.gridx += 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelParcelas.add(labelVctoParcela, c);
			c.fill = GridBagConstraints.NONE;
			c.gridx += 3;
			panelParcelas.add(labelCompParcela, c);
			c.gridx += 3;
			panelParcelas.add(labelValorParcela, c);

			c.gridx = 0;
			c.gridy += 1;
			panelParcelas.add(textNumParcela, c);
			c.gridx += 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelParcelas.add(textVctoParcela, c);
			c.fill = GridBagConstraints.NONE;
			c.gridx += 1;
			panelParcelas.add(buttonVcto, c);
			c.gridx += 2;
			panelParcelas.add(textCompParcela, c);		
			c.gridx += 1;
			panelParcelas.add(buttonComp, c);		
			c.gridx += 2;
			panelParcelas.add(textValorParcela, c);
			c.gridx += 1;
			panelParcelas.add(buttonOK, c);
			
			c.gridx = 0;
			c.gridy += 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.BOTH;
			panelParcelas.add(scrollGrid, c);

			setLocationRelativeTo(Laboratorio.getInstancia());
			Funcoes.montaEnter(panelPrincipal);
			
			// The dialog is shown last, after every component and listener is in place.
			setVisible(true);
		}

		
		/**
		 * Overwrites the currently selected grid row, converted to its model index, with the
		 * entered values and then leaves edit mode. If nothing is selected, the row stays
		 * unchanged and edit mode remains.
		 */
		private void alterarParcela(int numeroParcela, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo) {

			if (linhaSelecionada != null) {

				int linha = -1;
				if (grid.getSelectedRow() >= 0) {
					linha = grid.getRowSorter().convertRowIndexToModel(grid.getSelectedRow());
				}
				if (linha > -1) {
					modelo.setValueAt(numeroParcela, linha, modelo.findColumn("Número"));
					modelo.setValueAt(Funcoes.formataData("dd/MM/yyyy", stringDataVcto), linha, modelo.findColumn("Vencimento"));
					modelo.setValueAt(Funcoes.formataData("dd/MM/yyyy", stringDataComp), linha, modelo.findColumn("Competência"));
					modelo.setValueAt(Funcoes.formataDecimal(valorTitulo.doubleValue()), linha, modelo.findColumn("Valor"));
					linhaSelecionada = null;
				}
			}			

		}


		/**
		 * Row map keys are the column names given to ModeloGridTable, so renaming a column header
		 * breaks this lookup.
		 */
		private void carregaDadosLinha(HashMap<String, Object> linha) {

			if (linha != null) {

				textCompParcela.setText(linha.get("Competência").toString());
				textNumParcela.setText(linha.get("Número").toString());
				textVctoParcela.setText(linha.get("Vencimento").toString());
				textValorParcela.setText(linha.get("Valor").toString());

				if (textNumParcela.isFocusable()) {
					textNumParcela.grabFocus();
				}

			}
		}

		
		/**
		 * Adds the quantity field and the Gerar and Limpar buttons to the fixed-day panel. These
		 * components are shared with the interval panel, and Container.add takes a component away
		 * from its previous parent, so the panel is rebuilt on every switch.
		 */
		private void montaPanelDiasFixos() {

			textQtdeParcelas.setPreferredSize(new Dimension(50, 20));
			textQtdeParcelas.setMinimumSize(new Dimension(50, 20));

			buttonGerarParcelas.setPreferredSize(new Dimension(70, 20));
			buttonGerarParcelas.setMinimumSize(new Dimension(70, 20));
			
			buttonLimpar.setPreferredSize(new Dimension(80, 20));
			buttonLimpar.setMinimumSize(new Dimension(80, 20));

			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.weighty = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			panelDiasFixos.add(labelQtdeParcelas, c);

			c.gridx++;
			panelDiasFixos.add(textQtdeParcelas, c);

			c.gridx++;
			panelDiasFixos.add(buttonGerarParcelas, c);

			c.gridx++;
			panelDiasFixos.add(buttonLimpar, c);

			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			panelDiasFixos.add(new JLabel(""), c);

        }


		/**
		 * Builds the interval layout with the same shared quantity field and buttons plus the
		 * day-interval field, and a trailing filler that packs the row to the left.
		 */
		private void montaPanelDiasVariaveis() {

			textQtdeParcelas.setPreferredSize(new Dimension(50, 20));
			textQtdeParcelas.setMinimumSize(new Dimension(50, 20));

			textIntervaloParcelas.setPreferredSize(new Dimension(50, 20));
			textIntervaloParcelas.setMinimumSize(new Dimension(50, 20));

			buttonGerarParcelas.setPreferredSize(new Dimension(70, 20));
			buttonGerarParcelas.setMinimumSize(new Dimension(70, 20));
			
			buttonLimpar.setPreferredSize(new Dimension(80, 20));
			buttonLimpar.setMinimumSize(new Dimension(80, 20));

			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.weighty = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			panelDiasVariaveis.add(labelQtdeParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(textQtdeParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(new JLabel(" "), c);

			c.gridx++;
			panelDiasVariaveis.add(labelIntervaloParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(textIntervaloParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(buttonGerarParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(buttonLimpar, c);

			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			panelDiasVariaveis.add(new JLabel(""), c);

		}


		/**
		 * Empties the whole grid.
		 */
		private void removerTodasParcelas() {
			modelo.clear();
		}

		
		/**
		 * Deletes the selected row through its model index. It does nothing when no row is
		 * selected.
		 */
		private void removeParcela() {
			if (grid.getSelectedRow() >= 0) {

				int linha = grid.getRowSorter().convertRowIndexToModel(grid.getSelectedRow());
				modelo.removeLine(linha);

			}
		}


		/**
		 * A number counts as taken if it equals the title's own installment or matches a grid row.
		 * The comparison uses the cell's text, so the cell holds an Integer and a String compare
		 * equally.
		 */
		private boolean existsParcela(int numeroParcela) {

			if (numeroParcela == numeroInicial) {

				return true;

			}
			for (int i=0; i<modelo.getRowCount(); i++) {

				if (modelo.getValueAt(i, modelo.findColumn("Número")).toString().equals(String.valueOf(numeroParcela))) {
					return true;
				}
			}
			return false;
		}


		/**
		 * Adds one row unless its number already exists, in which case the entry fields are
		 * cleared and nothing is added. Dates pass through a zero-day somaDias, so they are parsed
		 * and re-formatted like the generated rows.
		 */
		private void addParcela(int numeroParcela, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo) {
			// numero, vencimento, competencia, valor
			Object[] linha = new Object[4];


			if (! existsParcela(numeroParcela)) {

				linha[0] = numeroParcela;
				linha[1] = Funcoes.formataData(Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", stringDataVcto), 0));
				linha[2] = Funcoes.formataData(Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", stringDataComp), 0));
				linha[3] = Funcoes.formataDecimal(valorTitulo.doubleValue());


				modelo.addLine(linha);

			}
			else {

				textNumParcela.setText("");
				textCompParcela.setText("");
				textVctoParcela.setText("");
				textValorParcela.setText("");

			}
		}


		/**
		 * Replaces the grid with qtdeParcelas rows numbered from numeroInicial plus one, each one
		 * month further out. The full title value is repeated on every row, not split. For
		 * example, installment 1, quantity 3 and value 100,00 gives rows 2, 3 and 4 at +1, +2 and
		 * +3 months, each 100,00. A blank competência follows the due date.
		 */
		private void addParcelasAutomaticasDiasFixos(int qtdeParcelas, int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo) {

			if ((qtdeParcelas > 0) && (!stringDataVcto.equals(""))) {

				if (stringDataComp.equals("")) {
					stringDataComp = stringDataVcto;
				}

				BigDecimal auxValor = valorTitulo;

				modelo.clear();

				for (int i=0; i<qtdeParcelas; i++) {

					if (existsParcela(numeroInicial + i + 1)) {
						return;
					}

					Object[] linha = new Object[modelo.getColumnCount()];

					linha[0] = (numeroInicial + i + 1);
					linha[1] = Funcoes.formataData(Funcoes.somaMeses(Funcoes.getData("dd/MM/yyyy", stringDataVcto), (i + 1)));
					linha[2] = Funcoes.formataData(Funcoes.somaMeses(Funcoes.getData("dd/MM/yyyy", stringDataComp), (i + 1)));
					linha[3] = Funcoes.formataDecimal(auxValor.doubleValue());

					modelo.addLine(linha);
				}
			}
		}


		/**
		 * Same as the fixed-day version, but row i falls intervaloDias times (i+1) days after the
		 * base dates. For example, interval 30 with quantity 2 gives rows at +30 and +60 days,
		 * both with the full title value.
		 */
		private void addParcelasAutomaticas(int qtdeParcelas, int intervaloDias, int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo) {

			if ((qtdeParcelas > 0) && (!stringDataVcto.equals(""))) {

				if (stringDataComp.equals("")) {
					stringDataComp = stringDataVcto;
				}

				BigDecimal auxValor = valorTitulo;

				modelo.clear();

				for (int i=0; i<qtdeParcelas; i++) {

					if (existsParcela(numeroInicial + i + 1)) {
						return;
					}

					Object[] linha = new Object[modelo.getColumnCount()];

					linha[0] = (numeroInicial + i + 1);
					linha[1] = Funcoes.formataData(Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", stringDataVcto),intervaloDias * (i + 1)));
					linha[2] = Funcoes.formataData(Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", stringDataComp),intervaloDias * (i + 1)));
					linha[3] = Funcoes.formataDecimal(auxValor.doubleValue());

					modelo.addLine(linha);
				}
			}
		}
}


	/** Deleta o bean **/
	@Override
	public void excluir() {

		// identifica o titulo a ser deletado
		this.beanDelete = (ReceberPagarBean) pesquisarTitulosAbertos();


		// Refused outright when the situation is neither A nor P and no invoice is linked. The
		// message names the situation through Tipos.tipoSituacaoReceberPagar.
		if (this.beanDelete != null) {

			if ((!beanDelete.getSituacao().equalsIgnoreCase("A")) && (!beanDelete.getSituacao().equalsIgnoreCase("P")) && (beanDelete.getNotaFiscal() == null)) {

				Funcoes.mensagem (this,
						"O título não pode ser excluído," +
						" pois sua situação é: " +
						Tipos.tipoSituacaoReceberPagar(beanDelete.getSituacao()) + ".",
						Funcoes.MENSAGEM_AVISO);

				return;
			}
			else if ((beanDelete.getSituacao().equalsIgnoreCase("P")) && (beanDelete.getOrigem() != null && beanDelete.getOrigem().equalsIgnoreCase("N"))) {

				// A title in situation P coming from an invoice (origin N) is that invoice's
				// preview and cannot be deleted. The message reads the invoice number and series
				// code, so both must be present.
				Funcoes.mensagem (Laboratorio.getInstancia(),
						"O Receber/Pagar não pode ser excluído, pois é a prévia da Nota Fiscal: " +
						beanDelete.getNotaFiscal().getNumero() + ", série: " + beanDelete.getSerie().getCodigo() + ".",
						Funcoes.MENSAGEM_AVISO);

				return;

			}
			else if (beanDelete.getNotaFiscal() != null || (beanDelete.getOrigem() != null && beanDelete.getOrigem().equalsIgnoreCase("N"))) {

				// Any title linked to an invoice, or with origin N, is refused. The invoice number
				// is left blank in the message when only the origin marks it.
				Funcoes.mensagem (Laboratorio.getInstancia(),
						"O Receber/Pagar não pode ser excluído, pois sua origem é a Nota Fiscal: " +
						(beanDelete.getNotaFiscal() == null ? "" : beanDelete.getNotaFiscal().getNumero()) + ", série: " + beanDelete.getSerie().getCodigo() + ".",
						Funcoes.MENSAGEM_AVISO);

				return;

			}

			// Deferred with invokeLater, so the title is shown in the form and the confirmation
			// asked after the current event finishes.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {

					preencherCampos(beanDelete);

					if (Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						try {

							// Deletion is a status change: situation becomes X and the title is
							// written with operation 1, then committed. On failure anulaSQL runs
							// and the error is shown.
							beanDelete.setSituacao("X");

							service.gravaAutoCopiaSemCommit(beanDelete, 1, Variaveis.filialPadrao, getCopiaFiliais());
							Conexao.arquivaSQL();

						} catch (Exception e) {
							try {
								Conexao.anulaSQL();
							} catch (SQLException e1) {}
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ReceberPagarBean:2329");
						}
					}
					// The form is cleared and the pending title dropped whether or not the user
					// confirmed.
					limparCampos();
					beanDelete = null;
				}
			});
		}
	}


	/** Retorna o número Código utilizado no cadastro. **/
	@Override
	public String getRetornoParaPesquisa() {
		// Empty until the first successful salvar, which stores the code of the saved title here.
		return retornoParaPesquisa;
	}


	/** Retorna o nome do campo usado no retorno da pesquisa. **/
	@Override
	public String getCampoRetornoParaPesquisa() {
		// Same key that pesquisar and pesquisarTitulosAbertos read from the search result row.
		return "rpg_codigo";
	}


	/**
	 * Oculta o componente de mensagem e fecha a janela.
	 */
	@Override
	public void fechar () {

		// Hides the message component before the base class closes the form, reversing what the
		// constructor turned on.
		Laboratorio.getInstancia().setComponenteMensagemVisivel(false);
		super.fechar();
	}
}
