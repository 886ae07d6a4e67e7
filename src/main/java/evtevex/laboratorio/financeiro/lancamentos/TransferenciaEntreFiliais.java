/*
 * Records a transfer of an amount from a current account of the logged branch
 * (Variaveis.filialPadrao) to an account of a chosen destination branch, with a history code for
 * each side, a date, a payment type and optional payment details. Lookups on focus loss, F2 or the
 * search buttons fill the description labels, and picking a payment type builds one detail panel
 * into panelTipoPagamento and shows it in a modal dialog. salvar runs validaCampos, turns the
 * screen into VOs and a LancamentoBean, and calls LancamentoService.transferenciaEntreContas, then
 * Conexao.arquivaSQL on success or Conexao.anulaSQL on any exception. The beans lancamentoOrigem
 * and lancamentoDestino are shared with two PanelPlanoContaCentroCusto panels through inner
 * BuscaBeanPreenchido classes, and the same two access checks decide both the layout and which
 * lists reach the service.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Overrides the FrmCadPadraoBean hooks (novo, salvar, controlaCampos, limparCampos, validaCampos),
 * and is the ActionListener that ComponenteFactory wires to every lookup button because they are
 * created with this. Its own buscaBeanPreenchido returns null; the two plan panels are given the
 * inner BuscaBeanPreenchidoOrigem and BuscaBeanPreenchidoDestino instead.
 */
public class TransferenciaEntreFiliais extends FrmCadPadraoBean implements ActionListener, BuscaBeanPreenchido {

	/**
	 * Permission codes checked with Acesso.getAcesso and also passed to both plan panels. If
	 * either one is granted, jbInit shows the plan and cost-centre panels, novo recreates the
	 * beans, and salvar sends the panels' lists instead of empty lists.
	 */
	private static long ACESSO_ALTERAR_PLANO_CONTAS = Long.parseLong("0600401304");
	private static long ACESSO_ALTERAR_CENTRO_CUSTO = Long.parseLong("0600401305");

	/**
	 * Debit-side bean for the origin panel. Its value is copied from textValor on focus loss, and
	 * novo may replace it. BuscaBeanPreenchidoOrigem reads this field on each call, so it returns
	 * whatever object the field holds at that moment.
	 */
	private LancamentoBean lancamentoOrigem = new LancamentoBean();
	/**
	 * Credit-side counterpart of lancamentoOrigem, returned by BuscaBeanPreenchidoDestino and
	 * given the same value on textValor focus loss.
	 */
	private LancamentoBean lancamentoDestino = new LancamentoBean();
	/**
	 * Both panels are built in field initialisers with the logged branch. buscarFilial later
	 * switches the destination panel to the chosen branch and reloads its combo.
	 */
	private PanelPlanoContaCentroCusto panelPlanoCustoOrigem = new PanelPlanoContaCentroCusto(
			new BuscaBeanPreenchidoOrigem(), PanelPlanoContaCentroCusto.TIPO_LANCAMENTO,
			ACESSO_ALTERAR_PLANO_CONTAS, ACESSO_ALTERAR_CENTRO_CUSTO, Variaveis.filialPadrao);
	private PanelPlanoContaCentroCusto panelPlanoCustoDestino = new PanelPlanoContaCentroCusto(
			new BuscaBeanPreenchidoDestino(), PanelPlanoContaCentroCusto.TIPO_LANCAMENTO,
			ACESSO_ALTERAR_PLANO_CONTAS, ACESSO_ALTERAR_CENTRO_CUSTO, Variaveis.filialPadrao);

	private JLabel labelContaOrigem = new JLabel("Conta Origem:");
	private JLabel labelHistoricoOrigem = new JLabel("Histórico Origem:");
	private JLabel labelDescHistoricoOrigem = new JLabel("Desc. Histórico:");
	private JLabel labelContaDestino = new JLabel("Conta Destino:");
	private JLabel labelHistoricoDestino = new JLabel("Histórico Destino:");
	private JLabel labelDescHistoricoDestino = new JLabel("Desc. Histórico:");
	private JLabel labelValor = new JLabel("Valor:");
	private JLabel labelFilialDestino = new JLabel("Filial Destino:");
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelTipoPagamento = new JLabel("Tipo Pagamento:");
	/**
	 * Labels with no text that show what the lookups find (account, history or branch
	 * description). jbInit gives them an empty titled border so they look like read-only boxes.
	 */
	private JLabel labelDescVlrContaOrigem = new JLabel();
	private JLabel labelDescVlrHistoricoOrigem = new JLabel();
	private JLabel labelDescVlrContaDestino = new JLabel();
	private JLabel labelDescVlrHistoricoDestino = new JLabel();
	private JLabel labelDescVlrFilialDestino = new JLabel();

	private JLabel labelBanco = new JLabel("Banco:");
	private JLabel labelAgencia = new JLabel("Agência:");
	private JLabel labelContaCheque = new JLabel("Conta:");
	private JLabel labelNumeroCheque = new JLabel("Cheque:");
	private JLabel labelSacado = new JLabel("Sacado:");
	private JLabel labelValidadeCartao = new JLabel("Validade:");
	private JLabel labelNumeroCartao = new JLabel("Número:");
	private JLabel labelCartaoCredito = new JLabel("Bandeira:");
	private JLabel labelAutDebito = new JLabel("Código Autorização:");
	private JLabel labelNomeFuncionario = new JLabel("Nome Funcionário:");
	private JLabel labelTransferencia = new JLabel("Transferência:");
	private JLabel labelPix = new JLabel("Pix:");

	/**
	 * Code fields use TTextField INTEIRO, so only whole-number codes are typed. textValor is
	 * DECIMAL and textData is DATA. salvar and validaCampos read the dates with the dd/MM/yyyy
	 * pattern.
	 */
	private TTextField textCodFilial = new TTextField(15, TTextField.INTEIRO);
	private TTextField textCodContaOrigem = new TTextField(15, TTextField.INTEIRO);
	private TTextField textCodHistoricoOrigem = new TTextField(15, TTextField.INTEIRO);
	private TTextField textDescHistoricoOrigem = new TTextField();
	private TTextField textCodContaDestino = new TTextField(15, TTextField.INTEIRO);
	private TTextField textCodHistoricoDestino = new TTextField(15, TTextField.INTEIRO);
	private TTextField textDescHistoricoDestino = new TTextField();
	private TTextField textValor = new TTextField(15, TTextField.DECIMAL);
	private TTextField textData = new TTextField(10, TTextField.DATA);

	/**
	 * Payment detail fields are shared across the cheque, transfer and Pix panels.
	 * montaPanelTransferencia and montaPanelPix replace textBanco, textAgencia and textContaCheque
	 * with new TTextField instances, so every later panel build and salvar use whichever object
	 * the field holds at that time.
	 */
	private TTextField textBanco = new TTextField(5, TTextField.INTEIRO);
	private TTextField textAgencia = new TTextField(10, TTextField.TEXTO);
	private TTextField textContaCheque = new TTextField(20, TTextField.TEXTO);
	private TTextField textNumeroCheque = new TTextField(20, TTextField.TEXTO);
	private TTextField textSacado = new TTextField(80, TTextField.TEXTO);
	private TTextField textValidadeCartao = new TTextField(10, TTextField.DATA);
	private TTextField textNumeroCartao = new TTextField(16, TTextField.TEXTO);
	private TTextField textAutDebito = new TTextField(50, TTextField.TEXTO);
	private TTextField textNomeFuncionario = new TTextField(50, TTextField.TEXTO);
	private TTextField textTransferencia = new TTextField(3, TTextField.TEXTO);
	private TTextField textPix = new TTextField(50, TTextField.TEXTO);

	/**
	 * Each button is created with this as its listener, so clicks reach actionPerformed, which
	 * dispatches on the event source.
	 */
	private JButton buttonContaOrigem = ComponenteFactory.novoJButton(this, true);
	private JButton buttonHistoricoOrigem = ComponenteFactory.novoJButton(this, true);
	private JButton buttonContaDestino = ComponenteFactory.novoJButton(this, true);
	private JButton buttonHistoricoDestino = ComponenteFactory.novoJButton(this, true);
	private JButton buttonData = ComponenteFactory.novoJButton(this, true);
	private JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonFormasPagamento = ComponenteFactory.novoJButton(this, true);

	/**
	 * panelTipoPagamento starts as an empty panel. montaPainelTipoFormaPagamento reassigns it to
	 * the detail panel for the chosen type, and exibePanelFormaPagamento returns at once while it
	 * has no children.
	 */
	private JPanel panelTela = new JPanel(new GridBagLayout());
	private JPanel panelTipoPagamento = new JPanel(new BorderLayout());
	private JPanel panelCheque = new JPanel(new GridBagLayout());
	private JPanel panelCartao = new JPanel(new GridBagLayout());
	private JPanel panelAutDebito = new JPanel(new GridBagLayout());
	private JPanel panelDescontoFolha = new JPanel(new GridBagLayout());
	private JPanel panelTransferencia = new JPanel(new GridBagLayout());
	private JPanel panelPix = new JPanel(new GridBagLayout());

	/**
	 * Entries are display strings built from single-letter codes. salvar and validaCampos turn the
	 * selected text back into its code with Tipos.getTipoPagamento. controlaCampos and
	 * limparCampos select index 0, the "D" entry, which has no detail panel.
	 */
	private JComboBox comboTipoPagamento = new JComboBox(new Object[] { Tipos.tipoPagamento("D"),
			Tipos.tipoPagamento("H"), Tipos.tipoPagamento("I"), Tipos.tipoPagamento("O"), Tipos.tipoPagamento("P"),
			Tipos.tipoPagamento("A"), Tipos.tipoPagamento("T"), Tipos.tipoPagamento("B"), Tipos.tipoPagamento("E"),
			Tipos.tipoPagamento("Z"), Tipos.tipoPagamento("S"), Tipos.tipoPagamento("U"),
			Tipos.tipoPagamento("N"), Tipos.tipoPagamento("W"), Tipos.tipoPagamento("Y") });
	/**
	 * Card brands come from FinanceiroUtil. salvar stores the selected item's toString as the card
	 * brand.
	 */
	private JComboBox cbxCartaoCredito = new JComboBox(FinanceiroUtil.getCartoesCredito());

	private HistoricoPadraoService historicoPadraoService = new HistoricoPadraoService();
	private FilialService filialService = new FilialService();
	private ContaCorrenteService contaCorrenteService = new ContaCorrenteService();
	private LancamentoService lancamentoService = new LancamentoService();
	/**
	 * Holds the value, date, payment-type combo and details button on one row. It is also the
	 * parent that mostraData passes to the date picker.
	 */
	private JPanel panelValorPagamento = new JPanel(new GridBagLayout());
	private PlanoContaService planoContaService = new PlanoContaService();
	private CentroCustoService centroCustoService = new CentroCustoService();

	/**
	 * Registers the module codes for access, insert, edit and delete with the base form, sets
	 * titles and icon, then builds the layout. A failure in jbInit is shown through ErrorLogger
	 * instead of being thrown, so the form object still exists with whatever layout was built
	 * before the error.
	 */
	public TransferenciaEntreFiliais() {
		super();
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0600401301"));
		setModuloEdita(Long.parseLong("0600401302"));
		setModuloApaga(Long.parseLong("0600401303"));
		setLabelDescricao("Realiza a transferência de valores entre filiais");
		setLabelFormulario("Transferência entre Filiais");
		setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/transf_conta.jpg"));
		try {
			jbInit();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível iniciar a tela de transferência entre filiais.",
					e.getStackTrace());
		}
	}
	/**
	 * Builds panelTela row by row with one reused GridBagConstraints. Each cell changes fill,
	 * weight and insets and then resets them, so a cell added later does not inherit stretching
	 * meant for an earlier one. Which rows appear depends on the access checks and on whether the
	 * logged branch has cost centres or plan accounts.
	 */
	private void jbInit() {
		// The base form's save button is relabelled. Clicking it still ends in salvar.
		botaoSalvar.setText("Transferir");

		ScreenUtil.setBorda(new Component[] { labelDescVlrContaOrigem,
				labelDescVlrHistoricoOrigem, labelDescVlrFilialDestino,
				labelDescVlrHistoricoDestino, labelDescVlrContaDestino },
				new TitledBorder(""));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.WEST;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(1, 0, 0, 0);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		panelTela.add(labelContaOrigem, gbc);
		panelTela.setBorder(ScreenUtil.criarBordaVazia());

		gbc.gridx++;
		textCodContaOrigem.setPreferredSize(new Dimension(80, 20));
		textCodContaOrigem.setMinimumSize(new Dimension(80, 20));
		panelTela.add(textCodContaOrigem, gbc);

		gbc.gridx++;
		buttonContaOrigem.setPreferredSize(new Dimension(20, 20));
		buttonContaOrigem.setMinimumSize(new Dimension(20, 20));
		panelTela.add(buttonContaOrigem, gbc);

		// The description label takes weightx 1.0 and horizontal fill so it soaks up the spare
		// width while the code field and button keep their fixed 80 and 20 pixel sizes.
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(1, 0, 0, 1);
		labelDescVlrContaOrigem.setPreferredSize(new Dimension(100, 20));
		labelDescVlrContaOrigem.setMinimumSize(new Dimension(100, 20));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panelTela.add(labelDescVlrContaOrigem, gbc);

		gbc.fill = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(1, 0, 0, 0);

		gbc.gridx = 0;
		gbc.gridy++;
		labelHistoricoOrigem.setPreferredSize(new Dimension(110, 20));
		labelHistoricoOrigem.setMinimumSize(new Dimension(110, 20));
		panelTela.add(labelHistoricoOrigem, gbc);

		gbc.gridx++;
		textCodHistoricoOrigem.setPreferredSize(new Dimension(80, 20));
		textCodHistoricoOrigem.setMinimumSize(new Dimension(80, 20));
		panelTela.add(textCodHistoricoOrigem, gbc);

		gbc.gridx++;
		buttonHistoricoOrigem.setPreferredSize(new Dimension(20, 20));
		buttonHistoricoOrigem.setMinimumSize(new Dimension(20, 20));
		panelTela.add(buttonHistoricoOrigem, gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(1, 0, 0, 1);
		labelDescVlrHistoricoOrigem.setPreferredSize(new Dimension(100, 20));
		labelDescVlrHistoricoOrigem.setMinimumSize(new Dimension(100, 20));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panelTela.add(labelDescVlrHistoricoOrigem, gbc);

		gbc.fill = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(1, 0, 0, 0);

		gbc.gridx = 0;
		gbc.gridy++;
		labelDescHistoricoOrigem.setPreferredSize(new Dimension(100, 20));
		labelDescHistoricoOrigem.setMinimumSize(new Dimension(100, 20));
		panelTela.add(labelDescHistoricoOrigem, gbc);

		// gridwidth 3 makes the free-text description span the code, button and description
		// columns of the rows above.
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(1, 0, 0, 1);
		textDescHistoricoOrigem.setPreferredSize(new Dimension(110, 20));
		textDescHistoricoOrigem.setMinimumSize(new Dimension(110, 20));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panelTela.add(textDescHistoricoOrigem, gbc);

		gbc.fill = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.weightx = 0.0;

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridy++;
		gbc.gridx = 0;
		labelValor.setPreferredSize(new Dimension(110, 20));
		labelValor.setMinimumSize(new Dimension(110, 20));
		panelTela.add(labelValor, gbc);

		// A separate constraints object for panelValorPagamento keeps its column counting apart
		// from panelTela's grid.
		GridBagConstraints gbcValorPag = new GridBagConstraints();
		gbcValorPag.fill = GridBagConstraints.WEST;
		gbcValorPag.anchor = GridBagConstraints.WEST;
		gbcValorPag.gridx = 0;
		gbcValorPag.gridy = 0;
		gbcValorPag.insets = new Insets(0, 0, 0, 0);
		gbcValorPag.weightx = 0.0;
		gbcValorPag.weighty = 0.0;
		gbcValorPag.insets = new Insets(1, 0, 1, 20);
		textValor.setPreferredSize(new Dimension(80, 20));
		textValor.setMinimumSize(new Dimension(80, 20));
		panelValorPagamento.add(textValor, gbcValorPag);

		gbcValorPag.insets = new Insets(0, 0, 0, 0);
		gbcValorPag.gridx++;
		labelData.setPreferredSize(new Dimension(36, 20));
		labelData.setMinimumSize(new Dimension(36, 20));
		panelValorPagamento.add(labelData, gbcValorPag);

		gbcValorPag.gridx++;
		textData.setPreferredSize(new Dimension(100, 20));
		textData.setMinimumSize(new Dimension(100, 20));
		panelValorPagamento.add(textData, gbcValorPag);

		gbcValorPag.insets = new Insets(0, 0, 0, 20);
		gbcValorPag.gridx++;
		buttonData.setPreferredSize(new Dimension(20, 20));
		buttonData.setMinimumSize(new Dimension(20, 20));
		panelValorPagamento.add(buttonData, gbcValorPag);

		gbcValorPag.insets = new Insets(0, 0, 0, 0);
		gbcValorPag.gridx++;
		labelTipoPagamento.setPreferredSize(new Dimension(110, 20));
		labelTipoPagamento.setMinimumSize(new Dimension(110, 20));
		panelValorPagamento.add(labelTipoPagamento, gbcValorPag);

		gbcValorPag.gridx++;
		comboTipoPagamento.setPreferredSize(new Dimension(150, 20));
		comboTipoPagamento.setMinimumSize(new Dimension(150, 20));
		panelValorPagamento.add(comboTipoPagamento, gbcValorPag);

		// The details button and the trailing empty label both carry weightx 1.0. The empty label
		// fills horizontally, so the spare width goes to the right of the controls and they stay
		// packed to the left.
		gbcValorPag.gridx++;
		gbcValorPag.weightx = 1.0;
		gbcValorPag.insets = new Insets(0, 0, 0, 0);
		buttonFormasPagamento.setPreferredSize(new Dimension(20, 20));
		panelValorPagamento.add(buttonFormasPagamento, gbcValorPag);
		gbcValorPag.insets = new Insets(0, 0, 0, 0);
		gbcValorPag.gridx++;
		gbcValorPag.weightx = 1.0;
		gbcValorPag.fill = GridBagConstraints.HORIZONTAL;
		panelValorPagamento.add(new JLabel(), gbcValorPag);

		// panelValorPagamento starts in column 1 next to labelValor and spans five columns with
		// horizontal fill.
		gbc.gridx++;
		gbc.gridwidth = 5;
		gbc.weightx = 1.0;
		gbcValorPag.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panelTela.add(panelValorPagamento, gbc);

		gbc.insets = new Insets(1, 0, 0, 0);

		gbc.gridx = 0;

		// Both flags are read for the logged branch only. If either service call throws, the
		// exception is ignored and both flags stay false, so the origin panel is not added.
		boolean haCentrosCusto = false;
		boolean haPlanoConta = false;
		try {
			haCentrosCusto = centroCustoService.haCentrosCusto(getFilialPadrao());
			haPlanoConta = planoContaService.haPlanosContas(getFilialPadrao());
		} catch (Exception e) {
		}

		// The origin plan panel is added only when the user holds at least one of the two
		// permissions and the logged branch has cost centres or plan accounts. It receives
		// lancamentoOrigem and the tipo "D" that novo also sets on that bean.
		if ((Acesso.getAcesso(ACESSO_ALTERAR_CENTRO_CUSTO) || Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS))
				&& (haCentrosCusto || haPlanoConta)) {
			gbc.gridwidth = GridBagConstraints.REMAINDER;

			gbc.gridx = 0;
			gbc.gridy++;

			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			panelTela.add(panelPlanoCustoOrigem, gbc);
			panelPlanoCustoOrigem.setTipoDebitoCredito("D");
			panelPlanoCustoOrigem.setTituloPlanoContas("Plano de Contas (Origem)");
			panelPlanoCustoOrigem.setTituloCentroCusto("Centros de Custo (Origem)");
			panelPlanoCustoOrigem.setBean(lancamentoOrigem);
		}

		gbc.fill = GridBagConstraints.WEST;
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;

		// The destination branch row comes before the destination account and history rows because
		// both of those lookups refuse to run until textCodFilial is filled.
		gbc.gridx = 0;
		gbc.gridy++;
		labelFilialDestino.setPreferredSize(new Dimension(110, 20));
		labelFilialDestino.setMinimumSize(new Dimension(110, 20));
		panelTela.add(labelFilialDestino, gbc);

		gbc.gridx++;
		textCodFilial.setPreferredSize(new Dimension(80, 20));
		textCodFilial.setMinimumSize(new Dimension(80, 20));
		panelTela.add(textCodFilial, gbc);

		gbc.gridx++;
		buttonFilial.setPreferredSize(new Dimension(20, 20));
		buttonFilial.setMinimumSize(new Dimension(20, 20));
		panelTela.add(buttonFilial, gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(1, 0, 0, 1);
		labelDescVlrFilialDestino.setPreferredSize(new Dimension(100, 20));
		labelDescVlrFilialDestino.setMinimumSize(new Dimension(100, 20));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panelTela.add(labelDescVlrFilialDestino, gbc);

		gbc.fill = GridBagConstraints.WEST;
		gbc.insets = new Insets(1, 0, 0, 0);
		gbc.weightx = 0.0;

		gbc.gridx = 0;
		gbc.gridy++;
		labelContaDestino.setPreferredSize(new Dimension(110, 20));
		labelContaDestino.setMinimumSize(new Dimension(110, 20));
		panelTela.add(labelContaDestino, gbc);

		gbc.gridx++;
		textCodContaDestino.setPreferredSize(new Dimension(80, 20));
		textCodContaDestino.setMinimumSize(new Dimension(80, 20));
		panelTela.add(textCodContaDestino, gbc);

		gbc.gridx++;
		buttonContaDestino.setPreferredSize(new Dimension(20, 20));
		buttonContaDestino.setMinimumSize(new Dimension(20, 20));
		panelTela.add(buttonContaDestino, gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(1, 0, 0, 1);
		labelDescVlrContaDestino.setPreferredSize(new Dimension(100, 20));
		labelDescVlrContaDestino.setMinimumSize(new Dimension(100, 20));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panelTela.add(labelDescVlrContaDestino, gbc);

		gbc.fill = GridBagConstraints.WEST;
		gbc.insets = new Insets(1, 0, 0, 0);
		gbc.weightx = 0.0;

		gbc.gridx = 0;
		gbc.gridy++;
		labelHistoricoDestino.setPreferredSize(new Dimension(125, 20));
		labelHistoricoDestino.setMinimumSize(new Dimension(125, 20));
		panelTela.add(labelHistoricoDestino, gbc);

		gbc.gridx++;
		textCodHistoricoDestino.setPreferredSize(new Dimension(80, 20));
		textCodHistoricoDestino.setMinimumSize(new Dimension(80, 20));
		panelTela.add(textCodHistoricoDestino, gbc);

		gbc.gridx++;
		buttonHistoricoDestino.setPreferredSize(new Dimension(20, 20));
		buttonHistoricoDestino.setMinimumSize(new Dimension(20, 20));
		panelTela.add(buttonHistoricoDestino, gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(1, 0, 0, 1);
		labelDescVlrHistoricoDestino.setPreferredSize(new Dimension(100, 20));
		labelDescVlrHistoricoDestino.setMinimumSize(new Dimension(100, 20));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panelTela.add(labelDescVlrHistoricoDestino, gbc);

		gbc.fill = GridBagConstraints.WEST;
		gbc.insets = new Insets(1, 0, 0, 0);
		gbc.weightx = 0.0;

		gbc.gridx = 0;
		gbc.gridy++;
		labelDescHistoricoDestino.setPreferredSize(new Dimension(100, 20));
		labelDescHistoricoDestino.setMinimumSize(new Dimension(100, 20));
		panelTela.add(labelDescHistoricoDestino, gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(1, 0, 0, 1);
		textDescHistoricoDestino.setPreferredSize(new Dimension(110, 20));
		textDescHistoricoDestino.setMinimumSize(new Dimension(110, 20));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panelTela.add(textDescHistoricoDestino, gbc);

		gbc.fill = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(1, 0, 0, 0);

		gbc.gridwidth = GridBagConstraints.REMAINDER;

		// Without either permission, labelValor, textValor, labelData, textData, buttonData,
		// labelTipoPagamento and comboTipoPagamento are added again to panelTela on their own
		// rows. Swing gives a component only one parent, so each one moves out of
		// panelValorPagamento, and no destination plan panel is added. This test ignores
		// haCentrosCusto and haPlanoConta, so a user with a permission on a branch with no such
		// data still gets the destination panel even though the origin panel was skipped.
		if (!Acesso.getAcesso(ACESSO_ALTERAR_CENTRO_CUSTO) && !Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS)) {
			gbc.gridx = 0;
			gbc.gridy++;
			labelValor.setPreferredSize(new Dimension(100, 20));
			labelValor.setMinimumSize(new Dimension(100, 20));
			panelTela.add(labelValor, gbc);

			gbc.gridx++;
			gbc.gridwidth = 3;
			textValor.setPreferredSize(new Dimension(121, 20));
			textValor.setMinimumSize(new Dimension(121, 20));
			panelTela.add(textValor, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;

			gbc.gridx = 0;
			gbc.gridy++;
			labelData.setPreferredSize(new Dimension(100, 20));
			labelData.setMinimumSize(new Dimension(100, 20));
			panelTela.add(labelData, gbc);

			gbc.gridx++;
			gbc.gridwidth = 3;
			textData.setPreferredSize(new Dimension(100, 20));
			textData.setMinimumSize(new Dimension(100, 20));
			panelTela.add(textData, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;

			gbc.gridx++;

			gbc.gridx++;
			buttonData.setPreferredSize(new Dimension(20, 20));
			buttonData.setMinimumSize(new Dimension(20, 20));
			panelTela.add(buttonData, gbc);

			gbc.gridx = 0;
			gbc.gridy++;
			panelTela.add(labelTipoPagamento, gbc);

			gbc.gridx++;
			comboTipoPagamento.setPreferredSize(new Dimension(170, 20));
			comboTipoPagamento.setMinimumSize(new Dimension(170, 20));
			panelTela.add(comboTipoPagamento, gbc);

			gbc.gridy++;
			gbc.gridx = 1;
		} else {
			// The destination panel gets lancamentoDestino with tipo "C" and starts disabled.
			// buscarFilial enables it and loads its data once a destination branch is chosen.
			gbc.gridy++;
			gbc.gridx = 0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			panelTela.add(panelPlanoCustoDestino, gbc);
			panelPlanoCustoDestino.setTipoDebitoCredito("C");
			panelPlanoCustoDestino.setTituloPlanoContas("Plano de Contas (Destino)");
			panelPlanoCustoDestino.setTituloCentroCusto("Centros de Custo (Destino)");
			panelPlanoCustoDestino.setBean(lancamentoDestino);
			panelPlanoCustoDestino.controlaCampos(false);
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
		}

		// A final empty label with weighty 1.0 and BOTH fill takes up the spare vertical space,
		// which keeps the rows above pinned to the top of the form.
		gbc.gridwidth = 4;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridx = 0;
		gbc.gridy++;

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		gbc.fill = GridBagConstraints.BOTH;
		panelTela.add(new JLabel(), gbc);

		// On focus loss, the cleaned text from textValor is parsed and stored as the value of both
		// beans. Empty text leaves the values they already had.
		textValor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String valor = Funcoes.limpaDecimal(textValor.getText());
				if (!Funcoes.textoVazio(valor)) {
					lancamentoOrigem.setValor(Double.parseDouble(valor));
					lancamentoDestino.setValor(Double.parseDouble(valor));
				}
			}
		});

		// The detail panels are built once at startup with limpar true. At this point the combo
		// shows index 0, so montaPanelCheque does not add its sacado row.
		montaPanelCheque(true);

		montaPanelCartao(true);

		montaPanelAutDebito(true);

		// Listeners are attached after controlaCampos, so its combo reset cannot open the payment
		// dialog while the form is still being built.
		controlaCampos();
		iniciaFocusListener();
		iniciaKeyListener();
		iniciaActionListener();

		// panelTela becomes the content added to the base form.
		add(panelTela);
	}

	/**
	 * One-row panel with the authorisation label and a stretching text field. Its layout is
	 * replaced on every call, and limpar true empties the field.
	 */
	private void montaPanelAutDebito(boolean limpar) {
		panelAutDebito.setBorder(BorderFactory.createTitledBorder("Dados Autorização de Débito"));
		panelAutDebito.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 0, 0, 1);

		panelAutDebito.add(labelAutDebito, c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		textAutDebito.setPreferredSize(new Dimension(200, 20));
		textAutDebito.setMinimumSize(new Dimension(200, 20));
		panelAutDebito.add(textAutDebito, c);

		c.gridwidth = 1;
		panelAutDebito.add(new JLabel(""), c);

		if (limpar) {
			textAutDebito.setText("");
		}
	}

	/**
	 * Clears panelTransferencia and rebuilds it. The rows are bank and branch, account and
	 * transfer code, date, and a sacado field spanning four columns. The three new integer
	 * TTextFields replace the shared field references. Adding textData here moves the form's own
	 * date field into this panel, and limpar true also empties it.
	 */
	private void montaPanelTransferencia(boolean limpar) {
		panelTransferencia.removeAll();
		panelTransferencia.setBorder(BorderFactory.createTitledBorder("Dados Transferência"));
		GridBagConstraints c = new GridBagConstraints();
		textBanco = new TTextField(3, TTextField.INTEIRO);
		textAgencia = new TTextField(5, TTextField.INTEIRO);
		textContaCheque = new TTextField(15, TTextField.INTEIRO);
		textBanco = new TTextField(3, TTextField.INTEIRO);
		textTransferencia.setHorizontalAlignment(JTextField.RIGHT);
		Funcoes.montaEnter(panelTransferencia);

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 0, 0, 1);

		panelTransferencia.add(labelBanco, c);

		c.gridx++;
		textBanco.setPreferredSize(new Dimension(110, 20));
		textBanco.setMinimumSize(new Dimension(110, 20));
		panelTransferencia.add(textBanco, c);

		c.gridx++;
		panelTransferencia.add(new JLabel("  "), c);

		c.gridx++;
		panelTransferencia.add(labelAgencia, c);

		c.gridx++;
		textAgencia.setPreferredSize(new Dimension(110, 20));
		textAgencia.setMinimumSize(new Dimension(110, 20));
		panelTransferencia.add(textAgencia, c);

		c.gridy++;
		c.gridx = 0;
		panelTransferencia.add(labelContaCheque, c);

		c.gridx++;
		textContaCheque.setPreferredSize(new Dimension(110, 20));
		textContaCheque.setMinimumSize(new Dimension(110, 20));
		panelTransferencia.add(textContaCheque, c);

		c.gridx++;
		panelTransferencia.add(new JLabel("  "), c);

		c.gridx++;
		panelTransferencia.add(labelTransferencia, c);

		c.gridx++;
		textTransferencia.setPreferredSize(new Dimension(110, 20));
		textTransferencia.setMinimumSize(new Dimension(110, 20));
		panelTransferencia.add(textTransferencia, c);

		c.gridy++;
		c.gridx = 0;
		panelTransferencia.add(labelData, c);

		c.gridx++;
		textData.setPreferredSize(new Dimension(110, 20));
		textData.setMinimumSize(new Dimension(110, 20));
		panelTransferencia.add(textData, c);

		labelNumeroCheque.setText("Sacado:");

		c.gridy++;
		c.gridx = 0;
		panelTransferencia.add(labelSacado, c);

		c.gridx++;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		textNumeroCheque.setPreferredSize(new Dimension(300, 20));
		textNumeroCheque.setMinimumSize(new Dimension(300, 20));
		panelTransferencia.add(textSacado, c);

		if (limpar) {
			textSacado.setText("");
			textNumeroCheque.setText("");
			textContaCheque.setText("");
			textAgencia.setText("");
			textBanco.setText("");
			textTransferencia.setText("");
			textData.setText("");
		}

		// After the fields are laid out, preencheDadosBanco is asked to fill bank details from the
		// origin account.
		preencheDadosBanco(limpar);
	}

	/**
	 * Builds panelPix like montaPanelTransferencia, with the Pix key in place of the transfer
	 * code. The rows are bank and branch, account and Pix key, date, and a sacado field spanning
	 * four columns. It also moves textData into the panel and swaps in new bank, branch and
	 * account fields.
	 */
	private void montaPanelPix(boolean limpar) {
		panelPix.removeAll();
		panelPix.setBorder(BorderFactory.createTitledBorder("Dados Pix"));
		GridBagConstraints c = new GridBagConstraints();
		textBanco = new TTextField(3, TTextField.INTEIRO);
		textAgencia = new TTextField(5, TTextField.INTEIRO);
		textContaCheque = new TTextField(15, TTextField.INTEIRO);
		textPix.setHorizontalAlignment(JTextField.RIGHT);
		Funcoes.montaEnter(panelPix);

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 0, 0, 1);

		panelPix.add(labelBanco, c);

		c.gridx++;
		textBanco.setPreferredSize(new Dimension(110, 20));
		textBanco.setMinimumSize(new Dimension(110, 20));
		panelPix.add(textBanco, c);

		c.gridx++;
		panelPix.add(labelAgencia, c);

		c.gridx++;
		textAgencia.setPreferredSize(new Dimension(110, 20));
		textAgencia.setMinimumSize(new Dimension(110, 20));
		panelPix.add(textAgencia, c);

		c.gridy++;
		c.gridx = 0;
		panelPix.add(labelContaCheque, c);

		c.gridx++;
		textContaCheque.setPreferredSize(new Dimension(110, 20));
		textContaCheque.setMinimumSize(new Dimension(110, 20));
		panelPix.add(textContaCheque, c);

		c.gridx++;
		panelPix.add(labelPix, c);

		c.gridx++;
		textPix.setPreferredSize(new Dimension(110, 20));
		textPix.setMinimumSize(new Dimension(110, 20));
		panelPix.add(textPix, c);

		c.gridy++;
		c.gridx = 0;
		panelPix.add(labelData, c);

		c.gridx++;
		textData.setPreferredSize(new Dimension(110, 20));
		textData.setMinimumSize(new Dimension(110, 20));
		panelPix.add(textData, c);

		labelNumeroCheque.setText("Sacado:");

		c.gridy++;
		c.gridx = 0;
		panelPix.add(labelSacado, c);

		c.gridx++;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		textNumeroCheque.setPreferredSize(new Dimension(300, 20));
		textNumeroCheque.setMinimumSize(new Dimension(300, 20));
		panelPix.add(textSacado, c);

		if (limpar) {
			textSacado.setText("");
			textNumeroCheque.setText("");
			textContaCheque.setText("");
			textAgencia.setText("");
			textBanco.setText("");
			textData.setText("");
			textPix.setText("");
		}

		preencheDadosBanco(limpar);
	}

	private void montaPanelDescontoFolha(boolean limpar) {
		panelDescontoFolha.setBorder(BorderFactory.createTitledBorder("Desconto em Folha"));
		panelDescontoFolha.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 0, 0, 1);

		panelDescontoFolha.add(labelNomeFuncionario, c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		textNomeFuncionario.setPreferredSize(new Dimension(200, 20));
		textNomeFuncionario.setMinimumSize(new Dimension(200, 20));
		panelDescontoFolha.add(textNomeFuncionario, c);

		c.gridwidth = 1;
		panelDescontoFolha.add(new JLabel(""), c);

		if (limpar) {
			textNomeFuncionario.setText("");
		}
	}

	/**
	 * Lays out card validity and number on the first row and the brand combo on the second. limpar
	 * true empties number and validity but leaves the brand selection as it was.
	 */
	private void montaPanelCartao(boolean limpar) {
		panelCartao.setBorder(BorderFactory.createTitledBorder("Dados Cartão"));
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 0, 0, 1);

		panelCartao.add(labelValidadeCartao, c);

		c.gridx++;
		textValidadeCartao.setPreferredSize(new Dimension(110, 20));
		textValidadeCartao.setMinimumSize(new Dimension(110, 20));
		panelCartao.add(textValidadeCartao, c);

		c.gridx++;
		panelCartao.add(new JLabel("  "), c);

		c.gridx++;
		panelCartao.add(labelNumeroCartao, c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		textNumeroCartao.setPreferredSize(new Dimension(110, 20));
		textNumeroCartao.setMinimumSize(new Dimension(110, 20));
		panelCartao.add(textNumeroCartao, c);

		c.weightx = 0.0;
		c.fill = GridBagConstraints.WEST;
		c.gridy++;
		c.gridx = 0;
		panelCartao.add(labelCartaoCredito, c);

		c.gridx++;
		cbxCartaoCredito.setPreferredSize(new Dimension(110, 20));
		cbxCartaoCredito.setMinimumSize(new Dimension(110, 20));
		panelCartao.add(cbxCartaoCredito, c);

		if (limpar) {
			textNumeroCartao.setText("");
			textValidadeCartao.setText("");
		}
	}

	/**
	 * After the base reset, new beans with tipo "D" (origin) and "C" (destination) are created
	 * only when one of the plan or cost-centre permissions is granted. Otherwise the earlier beans
	 * stay.
	 */
	@Override
	public void novo() {
		super.novo();

		if (Acesso.getAcesso(ACESSO_ALTERAR_CENTRO_CUSTO) || Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS)) {
			lancamentoOrigem = new LancamentoBean();
			lancamentoOrigem.setTipo("D");
			lancamentoDestino = new LancamentoBean();
			lancamentoDestino.setTipo("C");
		}
	}

	/**
	 * Only SELECTED events are handled, because changing the item also fires a DESELECTED event
	 * for the old entry. The popup is closed before the modal dialog opens. The dialog opens only
	 * when the new type has a detail panel.
	 */
	private void iniciaActionListener() {
		comboTipoPagamento.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Object o = comboTipoPagamento.getSelectedItem();
					if (o == null)
						return;

					comboTipoPagamento.hidePopup();

					if (montaPainelTipoFormaPagamento(o)) {
						exibePanelFormaPagamento();
					}
				}
			}

		});

		// Reopens the dialog for whatever detail panel is currently built, so the user can edit
		// details after closing it.
		buttonFormasPagamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exibePanelFormaPagamento();
			}
		});
	}

	/**
	 * Shows panelTipoPagamento in a modal dialog owned by the main Laboratorio window. Because the
	 * dialog is modal, setVisible(true) blocks the caller until a listener hides it.
	 * DO_NOTHING_ON_CLOSE means the window's own close control does not dismiss it.
	 */
	private void exibePanelFormaPagamento() {
		if (panelTipoPagamento.getComponentCount() == 0) {
			return;
		}

		final JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new BotaoNavegavel("OK", 'O');
		JButton cancel = new BotaoNavegavel("Cancelar", 'C');

		JDialog dlg = new JDialog(Laboratorio.getInstancia());
		dlg.setTitle("Dados da forma de pagamento");
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dlg.setLayout(new BorderLayout());
		dlg.setResizable(false);
		Double width = panelTipoPagamento.getPreferredSize().getWidth();
		Double height = panelTipoPagamento.getPreferredSize().getHeight();
		panelTipoPagamento.getPreferredSize()
				.setSize(new Dimension(Integer.parseInt(""
						+ (width.intValue() + 150)), Integer.parseInt(""
						+ (height.intValue() + 50))));
		panelTipoPagamento.revalidate();

		dlg.add(panelTipoPagamento, BorderLayout.CENTER);
		dlg.add(botoes, BorderLayout.SOUTH);
		botoes.add(ok);
		// OK hides the dialog only when validarCamposInformadosFormaPagamento passes. On failure
		// that method has already moved focus to the first empty field, and the dialog stays open.
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!validarCamposInformadosFormaPagamento()) {
					return;
				}

				buttonFormasPagamento.setVisible(true);
				dlg.setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
				buttonFormasPagamento.setVisible(true);
			}
		});
		// pack sizes the dialog to the detail panel. setModal must come before setVisible for the
		// blocking to take effect, and the dialog is centred before it is shown.
		dlg.pack();

		dlg.setModal(true);
		ScreenUtil.centralizar(dlg);

		dlg.setVisible(true);
	}

	/**
	 * Checks only the direct TTextField children of panelTipoPagamento, so combos such as
	 * cbxCartaoCredito are never checked. For "Y", an empty field fails only while textPix,
	 * textData or textSacado is still empty: once those three are filled, empty bank, branch or
	 * account fields pass. For every other type, any empty field fails. For example, on
	 * panelCheque with type T the sacado row exists, so textSacado is required, while for type H
	 * that row is absent.
	 */
	private boolean validarCamposInformadosFormaPagamento() {
		Component[] components = panelTipoPagamento.getComponents();
		String tipoPagamento = Tipos.getTipoPagamento(comboTipoPagamento.getSelectedItem().toString());	
		
		if(!Funcoes.textoVazio(tipoPagamento)	&& tipoPagamento.equals("Y"))
		{
			for (Component component : components) {
				if (component instanceof TTextField) {
					TTextField campo = (TTextField) component;
					if (Funcoes.textoVazio(campo) && (Funcoes.textoVazio(textPix.getText()) || Funcoes.textoVazio(textData.getText()) || Funcoes.textoVazio(textSacado.getText())) ) {
						ScreenUtil.requisitarFoco(campo);
						return false;
					}
				}
			}				
		}
		else
		{
			for (Component component : components) {
				if (component instanceof TTextField) {
					TTextField campo = (TTextField) component;
					if (Funcoes.textoVazio(campo)) {
						ScreenUtil.requisitarFoco(campo);
						return false;
					}
				}
			}	
		}
		return true;
	}

	private boolean montaPainelTipoFormaPagamento(Object o) {

		String s = (String) o;
		if (s.equalsIgnoreCase(Tipos.tipoPagamento("H"))
				|| s.equalsIgnoreCase(Tipos.tipoPagamento("T"))
				|| s.equalsIgnoreCase(Tipos.tipoPagamento("P"))
				|| s.equalsIgnoreCase(Tipos.tipoPagamento("A"))) {
			panelTipoPagamento.removeAll();
			montaPanelCheque(true);
			buttonFormasPagamento.setEnabled(true);

			// montaPanelCheque runs while the combo already holds the new selection, so a T or P
			// choice gets the sacado row.
			panelTipoPagamento = panelCheque;
			return true;

		} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("I"))
				|| s.equalsIgnoreCase(Tipos.tipoPagamento("O"))) {
			panelTipoPagamento.removeAll();
			montaPanelCartao(true);
			panelTipoPagamento = panelCartao;
			buttonFormasPagamento.setEnabled(true);
			return true;
		} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Z"))) {
			panelTipoPagamento.removeAll();
			montaPanelAutDebito(true);
			panelTipoPagamento = panelAutDebito;
			buttonFormasPagamento.setEnabled(true);
			return true;
		}else if (s.equalsIgnoreCase(Tipos.tipoPagamento("W"))) {
			panelTipoPagamento.removeAll();
			montaPanelTransferencia(true);
			panelTipoPagamento = panelTransferencia;
			buttonFormasPagamento.setEnabled(true);
			return true;
		}
		  else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Y"))) {
			panelTipoPagamento.removeAll();
			montaPanelPix(true);
			panelTipoPagamento = panelPix;
			buttonFormasPagamento.setEnabled(true);
			return true;
		}
		buttonFormasPagamento.setEnabled(false);
		return false;
	}

	/**
	 * Rebuilds panelCheque from scratch. The rows are bank and branch, then account and cheque
	 * number. A third sacado row spanning eleven columns is added only when the combo shows the T
	 * or P entry. limpar true empties every cheque field before the bank details are pre-filled.
	 */
	private void montaPanelCheque(boolean limpar) {
		panelCheque.removeAll();
		panelCheque.setBorder(BorderFactory.createTitledBorder("Dados Cheque"));
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 0, 0, 1);

		panelCheque.add(labelBanco, c);

		c.gridx++;
		textBanco.setPreferredSize(new Dimension(110, 20));
		textBanco.setMinimumSize(new Dimension(110, 20));
		panelCheque.add(textBanco, c);

		c.gridx++;
		panelCheque.add(new JLabel("  "), c);

		c.gridx++;
		panelCheque.add(labelAgencia, c);

		c.gridx++;
		textAgencia.setPreferredSize(new Dimension(110, 20));
		textAgencia.setMinimumSize(new Dimension(110, 20));
		panelCheque.add(textAgencia, c);

		c.gridy++;
		c.gridx = 0;
		panelCheque.add(labelContaCheque, c);

		c.gridx++;
		textContaCheque.setPreferredSize(new Dimension(110, 20));
		textContaCheque.setMinimumSize(new Dimension(110, 20));
		panelCheque.add(textContaCheque, c);

		c.gridx++;
		panelCheque.add(new JLabel("  "), c);

		c.gridx++;
		panelCheque.add(labelNumeroCheque, c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		textNumeroCheque.setPreferredSize(new Dimension(300, 20));
		textNumeroCheque.setMinimumSize(new Dimension(300, 20));
		panelCheque.add(textNumeroCheque, c);

		if (comboTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("T"))
				|| comboTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("P"))) {
			c.gridy++;
			c.gridx = 0;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			panelCheque.add(labelSacado, c);
			c.gridx++;
			c.gridwidth = 11;
			c.weightx = 1.0;
			textSacado.setPreferredSize(new Dimension(110, 20));
			textSacado.setMinimumSize(new Dimension(110, 20));
			c.fill = GridBagConstraints.HORIZONTAL;
			panelCheque.add(textSacado, c);

			panelCheque.add(new JLabel(), c);
		}

		if (limpar) {
			textSacado.setText("");
			textNumeroCheque.setText("");
			textContaCheque.setText("");
			textAgencia.setText("");
			textBanco.setText("");
		}

		preencheDadosBanco(limpar);
	}

	/**
	 * When an origin account code is typed, loads that account's ContaCorrenteBean for the logged
	 * branch through ContaCorrenteDao. For an account whose tipo is "C", it copies the bank code,
	 * branch code and account number into whichever of the three fields is empty, never
	 * overwriting typed text. A DAO failure shows a warning and leaves the fields as they were.
	 */
	private void preencheDadosBanco(boolean limpar) {
		if (!Funcoes.textoVazio(textCodContaOrigem)) {
			ContaCorrenteBean contaBean = null;
			try {
				contaBean = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, textCodContaOrigem.getText());
			} catch (ThreadDaoException e) {
				Funcoes.mensagem(this, "Não foi possível buscar os detalhes da conta.", Funcoes.MENSAGEM_AVISO);
			}

			if (contaBean != null) {
				if (contaBean.getTipo() != null && contaBean.getTipo().equalsIgnoreCase("C")) {
					if (Funcoes.textoVazio(textBanco)) {
						textBanco.setText(String.valueOf(contaBean.getBanco().getCodigo()));
					}

					if (Funcoes.textoVazio(textAgencia)) {
						textAgencia.setText(contaBean.getAgencia().getCodigo());
					}

					if (Funcoes.textoVazio(textContaCheque)) {
						textContaCheque.setText(contaBean.getConta());
					}

				}
			}

			if (limpar) {
				textBanco.setText("");
				textAgencia.setText("");
				textContaCheque.setText("");
			}
		}
	}

	/**
	 * Runs only when validaCampos passes, and that check may reopen the payment dialog first. It
	 * reads the date and value, loads the origin account and history from the logged branch and
	 * the destination ones from textCodFilial, builds the LancamentoBean with the payment details,
	 * and calls the service. Every exception, including parse errors, leads to ErrorLogger and
	 * then Conexao.anulaSQL.
	 */
	@Override
	public void salvar() {
		if (validaCampos()) {
			try {
				Date dataInformada = null;
				if (!Funcoes.textoVazio(textData.getText())) {
					dataInformada = Funcoes.stringToDate("dd/MM/yyyy", textData.getText());
				}

				Double valorTransferencia = 0.0;
				if (!Funcoes.textoVazio(textValor)) {
					valorTransferencia = Funcoes.textoVazio(textValor.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(textValor.getText()));
				}

				// Origin lookups use the logged branch and destination lookups use the typed
				// destination branch. The free-text descriptions then overwrite the loaded history
				// descriptions, and they may be empty when the history does not allow free text.
				ContaCorrenteVO contaOrigem = (ContaCorrenteVO) contaCorrenteService.getVO(getFilialPadrao(), textCodContaOrigem.getText());
				ContaCorrenteVO contaDestino = (ContaCorrenteVO) contaCorrenteService.getVO(textCodFilial.getText(), textCodContaDestino.getText());
				HistoricoPadraoVO historicoOrigem = (HistoricoPadraoVO) historicoPadraoService.getVO(getFilialPadrao(), textCodHistoricoOrigem.getText());
				historicoOrigem.setDescricao(textDescHistoricoOrigem.getText());
				HistoricoPadraoVO historicoDestino = (HistoricoPadraoVO) historicoPadraoService.getVO(textCodFilial.getText(), textCodHistoricoDestino.getText());
				historicoDestino.setDescricao(textDescHistoricoDestino.getText());

				// Branch, user and station VOs are built from codes alone. Integer.parseInt throws
				// on non-numeric text, which lands in the catch and triggers the rollback.
				FilialVO filialTransferencia = new FilialVO();
				filialTransferencia.setCodigo(Integer.parseInt(textCodFilial.getText()));

				FilialVO filial = new FilialVO();
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

				UsuarioVO usuario = new UsuarioVO();
				usuario.setCodigo(Variaveis.login);

				EstacaoVO estacao = new EstacaoVO();
				estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));

				// The bean carries the payment type, the destination branch and only the detail
				// fields of the matching type. Types D, B, E, S, U and N get no detail fields.
				LancamentoBean lanctoBean = null;
				String tipoPagamento = Tipos.getTipoPagamento(comboTipoPagamento.getSelectedItem().toString());
				lanctoBean = new LancamentoBean();
				lanctoBean.setTipoPagamento(tipoPagamento);
				lanctoBean.setFilialTransferencia(filialTransferencia);

				if (tipoPagamento.equalsIgnoreCase("Z")) {
					lanctoBean.setNumeroDocumento(textAutDebito.getText());

				} else if (tipoPagamento.equalsIgnoreCase("I")
						|| tipoPagamento.equalsIgnoreCase("O")) {
					// An empty validity gives null. Otherwise the text is parsed with dd/MM/yyyy,
					// and the brand is the combo's display text.
					lanctoBean.setValidadeCartao(Funcoes.textoVazio(textValidadeCartao.getText()) ? null : Funcoes.getData("dd/MM/yyyy", textValidadeCartao.getText()));
					lanctoBean.setNumeroCartao(textNumeroCartao.getText());
					lanctoBean.setCartaoCredito(cbxCartaoCredito.getSelectedItem().toString());

				} else if (tipoPagamento.equalsIgnoreCase("A")
						|| tipoPagamento.equalsIgnoreCase("H")
						|| tipoPagamento.equalsIgnoreCase("T")
						|| tipoPagamento.equalsIgnoreCase("P")) {
					// Empty bank, branch, account or cheque fields become null. A non-numeric bank
					// code throws and is handled by the outer catch. sacado is stored as typed,
					// even when empty.
					lanctoBean.setBanco(Funcoes.textoVazio(textBanco.getText()) ? null : Integer.valueOf(Integer.parseInt(textBanco.getText())));
					lanctoBean.setAgencia(Funcoes.textoVazio(textAgencia.getText()) ? null : textAgencia.getText());
					lanctoBean.setConta(Funcoes.textoVazio(textContaCheque) ? null : textContaCheque.getText());
					lanctoBean.setNumeroCheque(Funcoes.textoVazio(textNumeroCheque) ? null : textNumeroCheque.getText());
					lanctoBean.setSacado(textSacado.getText());
 
				}else if (tipoPagamento.equalsIgnoreCase("W")) {
					// The transfer type adds the transfer code and uses the shared date field as
					// the due date, so this is the same date the form sends as the transfer date.
					lanctoBean.setBanco(Funcoes.textoVazio(textBanco.getText()) ? null : Integer.valueOf(Integer.parseInt(textBanco.getText())));
					lanctoBean.setAgencia(Funcoes.textoVazio(textAgencia.getText()) ? null : textAgencia.getText());
					lanctoBean.setConta(Funcoes.textoVazio(textContaCheque) ? null : textContaCheque.getText());
					lanctoBean.setSacado(textSacado.getText());
					lanctoBean.setTipoTransferencia(textTransferencia.getText());
					lanctoBean.setDataVencimento(Funcoes.textoVazio(textData) ? null : Funcoes.getData("dd/MM/yyyy",textData.getText()));
				}	
				else if (tipoPagamento.equalsIgnoreCase("Y")) {
					// Pix follows the transfer case, with the Pix key stored in place of the
					// transfer code.
					lanctoBean.setBanco(Funcoes.textoVazio(textBanco.getText()) ? null : Integer.valueOf(Integer.parseInt(textBanco.getText())));
					lanctoBean.setAgencia(Funcoes.textoVazio(textAgencia.getText()) ? null : textAgencia.getText());
					lanctoBean.setConta(Funcoes.textoVazio(textContaCheque) ? null : textContaCheque.getText());
					lanctoBean.setSacado(textSacado.getText());
					lanctoBean.setPix(textPix.getText());
					lanctoBean.setDataVencimento(Funcoes.textoVazio(textData) ? null : Funcoes.getData("dd/MM/yyyy",textData.getText()));
				}

				// Only the origin free text goes onto the bean's history description. The
				// destination text reaches the service through historicoDestino.
				lanctoBean.setDescricaoHistorico(textDescHistoricoOrigem.getText());

				FilialVO filialVO = new FilialVO();
				filialVO.setCodigo(Integer.parseInt(textCodFilial.getText()));

				// Every origin plan and cost-centre line has its link to a lancamento cleared
				// before the lists go to the service. The origin lists are iterated without a null
				// check, unlike the destination lists.
				ArrayList<AbstractThreadBean> listPlanoContasOrigem = panelPlanoCustoOrigem.getPlanoContas();
				for (AbstractThreadBean abstractThreadBean : listPlanoContasOrigem) {
					LancamentoPlanoContaBean bean = (LancamentoPlanoContaBean) abstractThreadBean;
					bean.setLancamento(null);
				}

				ArrayList<AbstractThreadBean> listCentroCustoOrigem = panelPlanoCustoOrigem.getCentrosCusto();
				for (AbstractThreadBean abstractThreadBean : listCentroCustoOrigem) {
					LancamentoCentroCustoBean bean = (LancamentoCentroCustoBean) abstractThreadBean;
					bean.setLancamento(null);
				}

				// Destination lines also get the destination branch VO, so they are recorded
				// against textCodFilial rather than the logged branch.
				ArrayList<AbstractThreadBean> listPlanoContasDestino = panelPlanoCustoDestino.getPlanoContas();
				if (listPlanoContasDestino != null) {
					for (AbstractThreadBean abstractThreadBean : listPlanoContasDestino) {
						LancamentoPlanoContaBean bean = (LancamentoPlanoContaBean) abstractThreadBean;
						bean.setFilial(filialVO);
						bean.setLancamento(null);
					}
				}

				ArrayList<AbstractThreadBean> listCentroCustoDestino = panelPlanoCustoDestino.getCentrosCusto();
				if (listCentroCustoDestino != null) {
					for (AbstractThreadBean abstractThreadBean : listCentroCustoDestino) {
						LancamentoCentroCustoBean bean = (LancamentoCentroCustoBean) abstractThreadBean;
						bean.setFilial(filialVO);
						bean.setLancamento(null);
					}
				}

				// Without either permission, four empty lists are sent, so no plan or cost-centre
				// lines are passed even if some exist on the panels. Otherwise the panels' getters
				// are called again for the four lists.
				if (!Acesso.getAcesso(ACESSO_ALTERAR_CENTRO_CUSTO) && !Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS)) {
					lancamentoService.transferenciaEntreContas(contaOrigem, contaDestino, dataInformada,
							valorTransferencia, lanctoBean, filial, usuario, estacao, historicoOrigem,
							historicoDestino, true, new ArrayList<AbstractThreadBean>(),
							new ArrayList<AbstractThreadBean>(), new ArrayList<AbstractThreadBean>(),
							new ArrayList<AbstractThreadBean>());
				} else {
					lancamentoService.transferenciaEntreContas(contaOrigem, contaDestino, dataInformada,
							valorTransferencia, lanctoBean, filial, usuario, estacao, historicoOrigem,
							historicoDestino, true, panelPlanoCustoOrigem.getPlanoContas(),
							panelPlanoCustoOrigem.getCentrosCusto(), panelPlanoCustoDestino.getPlanoContas(),
							panelPlanoCustoDestino.getCentrosCusto());
				}

				// Conexao.arquivaSQL runs only after the service returns normally. After that the
				// form is cleared, status 1 is set, and controlaCampos disables every input
				// because status 1 is neither 2 nor 3.
				Conexao.arquivaSQL();

				limparCampos();
				setStatus(1);
				controlaCampos();

				Funcoes.mensagem(this, "Transferência realizada com sucesso.", Funcoes.MENSAGEM_AVISO);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.mostraMensagem(this, "Não foi possível efeturar a transferência.", e.getStackTrace());
				// The rollback is attempted only from the catch. If it fails too, a second error
				// message is shown.
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(this,
							"Não foi possível revertar mudanças da transnferência.",
							e.getStackTrace());
				}
			}
		}
	}

	/**
	 * F2 in each code field opens its search dialog in pesquisa mode. Every key press, not only
	 * F2, asks for focus on the same field again, which puts focus back there after a search
	 * dialog closes.
	 */
	private void iniciaKeyListener() {

		textCodContaDestino.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscarContaDestino(true);
				}
				ScreenUtil.requisitarFoco(textCodContaDestino);
			}
		});

		textCodContaOrigem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscarContaOrigem(true);
				}
				ScreenUtil.requisitarFoco(textCodContaOrigem);
			}
		});

		textCodFilial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscarFilial(true);
				}
				ScreenUtil.requisitarFoco(textCodFilial);
			}
		});

		textCodHistoricoDestino.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscarHistoricoDestino(true);
				}
				ScreenUtil.requisitarFoco(textCodHistoricoDestino);
			}
		});

		textCodHistoricoOrigem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscarHistoricoOrigem(true);
				}
				ScreenUtil.requisitarFoco(textCodHistoricoOrigem);
			}
		});

		// F2 in the date field opens the date picker and does not re-request focus.
		textData.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					mostraData();
				}
			}
		});

	}

	/**
	 * The picker is anchored to textData and buttonData with panelValorPagamento as parent, even
	 * when the no-permission layout has moved those components into panelTela.
	 */
	protected void mostraData() {
		Funcoes.mostraData(textData, buttonData, panelValorPagamento, true);
	}

	/**
	 * Leaving a code field that holds text runs the direct lookup (pesquisa false). Leaving an
	 * empty field does nothing, so an old description label stays as it was.
	 */
	private void iniciaFocusListener() {
		textCodContaDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(textCodContaDestino)) {
					buscarContaDestino(false);
				}
			}
		});

		textCodContaOrigem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(textCodContaOrigem)) {
					buscarContaOrigem(false);
				}
			}
		});

		textCodFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(textCodFilial)) {
					buscarFilial(false);
				}
			}
		});

		textCodHistoricoDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(textCodHistoricoDestino)) {
					buscarHistoricoDestino(false);
				}
			}
		});

		textCodHistoricoOrigem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(textCodHistoricoOrigem)) {
					buscarHistoricoOrigem(false);
				}
			}
		});
	}

	/**
	 * With pesquisa true, the code is cleared and a search dialog returns the chosen history.
	 * Otherwise the typed code is looked up in the logged branch. A hit rewrites the code from the
	 * record, shows its description, and enables the free-text field only when
	 * getPodeDescreverHistoricoPadraoOrigem allows it, clearing the text when it does not. A miss
	 * clears the code and the label.
	 */
	protected void buscarHistoricoOrigem(boolean pesquisa) {
		try {
			HistoricoPadraoVO historico = null;
			if (pesquisa) {
				textCodHistoricoOrigem.setText("");
				historico = (HistoricoPadraoVO) historicoPadraoService.pesquisaVO(getTopLevelAncestor(),
						new HistoricoPadraoVO(), "Pesquisando históricos", true);
			} else if (!Funcoes.textoVazio(textCodHistoricoOrigem)) {
				historico = (HistoricoPadraoVO) historicoPadraoService.getVO(getFilialPadrao(),
						textCodHistoricoOrigem.getText());
			}

			if (historico != null) {
				textCodHistoricoOrigem.setText(historico.getCodigo().toString());
				labelDescVlrHistoricoOrigem.setText(historico.getDescricao());

				textDescHistoricoOrigem.setEnabled(getPodeDescreverHistoricoPadraoOrigem());
				if (!textDescHistoricoOrigem.isEnabled()) {
					textDescHistoricoOrigem.setText("");
				}
			} else {
				textCodHistoricoOrigem.setText("");
				labelDescVlrHistoricoOrigem.setText("");
				if (!Funcoes.textoVazio(textCodHistoricoOrigem)) {
					labelDescVlrHistoricoOrigem.setText("Não cadastrado");
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar histórico de origem.",
					e.getStackTrace());
		}
	}

	/**
	 * Looks the history up again by the typed code in the logged branch and returns its
	 * permiteDescrever flag. An empty code, a lookup exception, a missing record or a null flag
	 * all give false.
	 */
	private boolean getPodeDescreverHistoricoPadraoOrigem() {
		if (!Funcoes.textoVazio(textCodHistoricoOrigem)) {
			HistoricoPadraoVO auxHist;
			try {
				auxHist = (HistoricoPadraoVO) historicoPadraoService.getVO(String.valueOf(Variaveis.filialPadrao), textCodHistoricoOrigem.getText());
			} catch (Exception e) {
				return false;
			}

			if (auxHist != null && auxHist.getPermiteDescrever() != null) {
				return auxHist.getPermiteDescrever();
			}
		}

		return false;
	}

	/**
	 * The destination branch must be chosen first: without it, a warning is shown and focus moves
	 * to textCodFilial. Search and direct lookup are both scoped to that branch. Unlike the origin
	 * version, the code is not cleared before searching. The handling of a hit or a miss matches
	 * buscarHistoricoOrigem.
	 */
	protected void buscarHistoricoDestino(boolean pesquisa) {
		try {
			if (Funcoes.textoVazio(textCodFilial.getText())) {
				Funcoes.mensagem(this, "Informe a filial de destino.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodFilial);
				return;
			}
			HistoricoPadraoVO historico = null;
			if (pesquisa) {
				historico = (HistoricoPadraoVO) historicoPadraoService.pesquisaVO(getTopLevelAncestor(),
						new HistoricoPadraoVO(), "Pesquisando históricos", false,
						textCodFilial.getText());
			} else {
				historico = (HistoricoPadraoVO) historicoPadraoService.getVO(textCodFilial.getText(),
						textCodHistoricoDestino.getText());
			}

			if (historico != null) {
				textCodHistoricoDestino.setText(historico.getCodigo().toString());
				labelDescVlrHistoricoDestino.setText(historico.getDescricao());

				textDescHistoricoDestino.setEnabled(getPodeDescreverHistoricoPadraoDestino());
				if (!textDescHistoricoDestino.isEnabled()) {
					textDescHistoricoDestino.setText("");
				}

			} else {
				textCodHistoricoDestino.setText("");
				labelDescVlrHistoricoDestino.setText("");
				if (!Funcoes.textoVazio(textCodHistoricoDestino)) {
					labelDescVlrHistoricoDestino.setText("Não cadastrado");
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar o histórico de destino.",
					e.getStackTrace());
		}
	}

	/**
	 * Same rule as the origin version, but it needs both the destination history code and the
	 * destination branch, and it looks the history up in that branch.
	 */
	private boolean getPodeDescreverHistoricoPadraoDestino() {
		if (!Funcoes.textoVazio(textCodHistoricoDestino)
				&& !Funcoes.textoVazio(textCodFilial.getText())) {
			HistoricoPadraoVO auxHist;
			try {
				auxHist = (HistoricoPadraoVO) historicoPadraoService.getVO(textCodFilial.getText(), textCodHistoricoDestino.getText());
			} catch (Exception e) {
				return false;
			}

			if (auxHist != null && auxHist.getPermiteDescrever() != null) {
				return auxHist.getPermiteDescrever();
			}
		}

		return false;
	}

	/**
	 * Loads the logged branch and keeps its CNPJ only up to the first "/". For example,
	 * "11.222.333/0001-44" becomes "11.222.333". That root, plus the logged branch for the direct
	 * lookup, is passed to the destination-branch searches. A hit fills the code and description,
	 * then points the destination plan panel at that branch, enables it and loads its combo.
	 */
	protected void buscarFilial(boolean pesquisa) {
		try {
			FilialVO filialVOLogada = (FilialVO) filialService.getVO(getFilialPadrao());
			String cnpjFilialLogada = filialVOLogada.getCnpj();

			if (!Funcoes.textoVazio(cnpjFilialLogada)) {
				cnpjFilialLogada = cnpjFilialLogada.indexOf("/") > -1 ? cnpjFilialLogada.substring(0,
						cnpjFilialLogada.indexOf("/")) : cnpjFilialLogada;
			}

			FilialVO filialVO = null;
			if (pesquisa) {
				filialVO = (FilialVO) filialService.pesquisaVOFilialDestino(getTopLevelAncestor(),
						new FilialVO(), "Buscando filial", cnpjFilialLogada, true);
			} else {
				filialVO = (FilialVO) filialService.getVOFilialDestino(cnpjFilialLogada, getFilialPadrao(),
						textCodFilial.getText());
			}

			if (filialVO != null) {
				textCodFilial.setText(filialVO.getCodigo().toString());
				labelDescVlrFilialDestino.setText(filialVO.getDescricao());
				panelPlanoCustoDestino.setFilial(filialVO.getCodigo().toString());
				panelPlanoCustoDestino.controlaCampos(true);
				panelPlanoCustoDestino.carregarCombo(filialVO.getCodigo().toString());
			} else {
				textCodFilial.setText("");
				labelDescVlrFilialDestino.setText("");
				if (!Funcoes.textoVazio(textCodFilial)) {
					labelDescVlrFilialDestino.setText("Não cadastrado");
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar filial de destino.",
					e.getStackTrace());
		}
	}

	/**
	 * The search dialog is called without a branch argument, while the direct lookup uses the
	 * logged branch. A hit rewrites the field with the account's reduced code, getReduzido, and
	 * shows its account text.
	 */
	protected void buscarContaOrigem(boolean pesquisa) {
		try {
			ContaCorrenteVO conta = null;
			if (pesquisa) {
				conta = (ContaCorrenteVO) contaCorrenteService.pesquisaVO(getTopLevelAncestor(),
						new ContaCorrenteVO(), "Pesquisando contas correntes", true);
			} else if (!Funcoes.textoVazio(textCodContaOrigem.getText())) {
				conta = (ContaCorrenteVO) contaCorrenteService.getVO(getFilialPadrao(),
						textCodContaOrigem.getText());
			}

			if (conta != null) {
				textCodContaOrigem.setText(conta.getReduzido().toString());
				labelDescVlrContaOrigem.setText(conta.getConta());
			} else {
				textCodContaOrigem.setText("");
				labelDescVlrContaOrigem.setText("");
				if (!Funcoes.textoVazio(textCodContaOrigem)) {
					labelDescVlrContaOrigem.setText("Não cadastrado");
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar conta de origem.",
					e.getStackTrace());
		}
	}

	/**
	 * Without a destination branch, this only warns and returns. When the destination equals the
	 * logged branch it warns but still goes on with the lookup, because validaCampos later blocks
	 * only the same account in the same branch. Search and direct lookup are scoped to
	 * textCodFilial, and a hit shows the reduced code and account text.
	 */
	protected void buscarContaDestino(boolean pesquisa) {
		try {
			if (!Funcoes.textoVazio(textCodFilial.getText())) {
				if (!filialValida()) {
					Funcoes.mensagem(this,
							"A filial de destino deve ser diferente a filial logada.",
							Funcoes.MENSAGEM_AVISO);
				}

				ContaCorrenteVO contaDestino = null;
				if (pesquisa) {
					contaDestino = (ContaCorrenteVO) contaCorrenteService.pesquisaVOTransferencia(getTopLevelAncestor(),
									new ContaCorrenteVO(), "Pesquisando contas correntes", false,
									textCodFilial.getText());
				} else if (!Funcoes.textoVazio(textCodContaDestino)) {
					contaDestino = (ContaCorrenteVO) contaCorrenteService.getVO(textCodFilial.getText(),
							textCodContaDestino.getText());
				}

				if (contaDestino != null) {
					textCodContaDestino.setText(contaDestino.getReduzido().toString());
					labelDescVlrContaDestino.setText(contaDestino.getConta());

					try {
						ContaCorrenteBean contaOrigem = null;
						if (!Funcoes.textoVazio(textCodContaOrigem)) {
							contaOrigem = (ContaCorrenteBean) contaCorrenteService.get(getFilialPadrao(),
									textCodContaOrigem.getText());
						}

					} catch (Exception e) {
						ErrorLogger.mostraMensagem(this,
								"Não foi possível buscar contas para validação.", e.getStackTrace());
					}
				} else {
					textCodContaDestino.setText("");
					labelDescVlrContaDestino.setText("");
					if (!Funcoes.textoVazio(textCodContaDestino)) {
						labelDescVlrContaDestino.setText("Não cadastrado");
					}
				}
			} else {
				Funcoes.mensagem(this, "Informe a filial de destino.", Funcoes.MENSAGEM_AVISO);
				return;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar conta destino.",
					e.getStackTrace());
		}
	}

	/**
	 * Compares the codes as text ignoring case, so "1" and "01" count as different branches.
	 */
	private boolean filialValida() {
		if (getFilialPadrao().equalsIgnoreCase(textCodFilial.getText())) {
			return false;
		}
		return true;
	}

	/**
	 * Inputs are enabled only in status 2 or 3. The destination plan panel is always disabled here
	 * and comes back only through buscarFilial. Resetting the combo to index 0 fires the item
	 * listener when another type was selected, but that entry has no detail panel, so no dialog
	 * opens. The current detail panel is then emptied.
	 */
	@Override
	protected void controlaCampos() {
		buttonFormasPagamento.setEnabled(false);
		panelPlanoCustoOrigem.controlaCampos(getStatus() == 3 || getStatus() == 2);
		panelPlanoCustoDestino.controlaCampos(false);

		textCodContaDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		textCodContaOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);
		textCodFilial.setEnabled(getStatus() == 3 || getStatus() == 2);
		textCodHistoricoDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		textCodHistoricoOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);
		textData.setEnabled(getStatus() == 3 || getStatus() == 2);
		textDescHistoricoDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		textDescHistoricoOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);
		textValor.setEnabled(getStatus() == 3 || getStatus() == 2);

		buttonContaDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonContaOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonData.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonFilial.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonHistoricoDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonHistoricoOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);

		comboTipoPagamento.setSelectedIndex(0);
		comboTipoPagamento.setEnabled(getStatus() == 3 || getStatus() == 2);
		panelTipoPagamento.removeAll();

	}

	/**
	 * Empties every field, including the shared payment-detail fields and textData, which is
	 * cleared twice. It also clears the description labels, resets and disables the combo, empties
	 * the detail panel and puts focus on the origin account.
	 */
	@Override
	protected void limparCampos() {
		buttonFormasPagamento.setEnabled(false);
		panelPlanoCustoOrigem.limparCampos();
		panelPlanoCustoDestino.limparCampos();
		textCodContaDestino.setText("");
		textCodContaOrigem.setText("");
		textCodFilial.setText("");
		textCodHistoricoDestino.setText("");
		textCodHistoricoOrigem.setText("");
		textData.setText("");
		textDescHistoricoDestino.setText("");
		textDescHistoricoOrigem.setText("");
		textValor.setText("");
		textAgencia.setText("");
		textAutDebito.setText("");
		textNomeFuncionario.setText("");
		textBanco.setText("");
		textNumeroCartao.setText("");
		textNumeroCheque.setText("");
		textSacado.setText("");
		textValidadeCartao.setText("");
		textTransferencia.setText("");
		textPix.setText("");
		textData.setText("");

		labelDescVlrContaDestino.setText("");
		labelDescVlrContaOrigem.setText("");
		labelDescVlrFilialDestino.setText("");
		labelDescVlrHistoricoDestino.setText("");
		labelDescVlrHistoricoOrigem.setText("");

		comboTipoPagamento.setEnabled(false);
		comboTipoPagamento.setSelectedIndex(0);
		panelTipoPagamento.removeAll();
		ScreenUtil.requisitarFoco(textCodContaOrigem);
	}

	/**
	 * The form never loads existing records, so the base-class search, fill and branch-copy hooks
	 * return null or do nothing.
	 */
	@Override
	protected AbstractThreadBean pesquisar() {
		return null;
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
	}

	@Override
	protected String getCopiaFiliais() {
		return null;
	}

	/**
	 * Read on every call, so it always reflects the current Variaveis.filialPadrao.
	 */
	private String getFilialPadrao() {
		return Variaveis.filialPadrao;
	}

	/**
	 * Checks run in this order: origin account, origin history, destination branch, destination
	 * account and destination history, each non-empty and not "Não cadastrado". Then come the
	 * date, the same-account rule, the value, the integration type, the date again and the payment
	 * details. Each failure shows a warning, focuses the field involved and returns false.
	 */
	@Override
	public boolean validaCampos() {
		if (!Funcoes.textoVazio(textCodContaOrigem.getText())
				&& !textCodContaOrigem.getText().equalsIgnoreCase("Não cadastrado")) {
			if (!Funcoes.textoVazio(textCodHistoricoOrigem.getText())
					&& !textCodHistoricoOrigem.getText().equalsIgnoreCase("Não cadastrado")) {
				if (!Funcoes.textoVazio(textCodFilial.getText())
						&& !textCodFilial.getText().equalsIgnoreCase("Não cadastrado")) {
					if (!Funcoes.textoVazio(textCodContaDestino.getText())
							&& !textCodContaDestino.getText().equalsIgnoreCase("Não cadastrado")) {
						if (!Funcoes.textoVazio(textCodHistoricoDestino.getText())
								&& !textCodHistoricoDestino.getText().equalsIgnoreCase("Não cadastrado")) {
							if (Funcoes.textoVazio(textData.getText())
									&& Funcoes.verificaData("dd/MM/yyyy", textData.getText())) {
								Funcoes.mensagem(this, "Data não preenchida.",
										Funcoes.MENSAGEM_AVISO);
								ScreenUtil.requisitarFoco(textData);
								return false;
							} else {
								// Rejected only when the account codes match and the destination
								// branch is the logged branch. The same account code in another
								// branch passes.
								if (textCodContaOrigem.getText().equalsIgnoreCase(
										textCodContaDestino.getText())
										&& getFilialPadrao().equalsIgnoreCase(textCodFilial.getText())) {
									Funcoes.mensagem(this,
											"A conta corrente de origem deve ser diferente da conta corrente de destino.",
											Funcoes.MENSAGEM_AVISO);
									ScreenUtil.requisitarFoco(textCodContaOrigem);
									return false;
								} else if (Funcoes.textoVazio(textValor.getText())) {
									Funcoes.mensagem(this, "Valor não preenchido.",
											Funcoes.MENSAGEM_AVISO);
									ScreenUtil.requisitarFoco(textValor);
									return false;
								} else {
									// Dots and commas are both removed before parsing, so only
									// zero or a negative sign is caught. For example, "1.234,56"
									// becomes "123456", which is positive and passes, while "0,00"
									// becomes "000", which is 0 and is rejected.
									String valor = textValor.getText();
									valor = valor.replaceAll("\\.", "");
									valor = valor.replaceAll(",", "");
									Double valorTrans = Double.parseDouble(valor);
									if (valorTrans <= 0) {
										Funcoes.mensagem(this, "Valor incorreto.",
												Funcoes.MENSAGEM_AVISO);
										ScreenUtil.requisitarFoco(textValor);
										return false;
									} else {
										// Integration types "F" and "W" from ParametrosGerais
										// block the transfer outright, after all the field checks
										// above have passed.
										if (ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W")) {
											Funcoes.mensagem(this, "Operação não é permitida para o tipo de integração.", Funcoes.MENSAGEM_AVISO);
											return false;
										} else if (Funcoes.textoVazio(textData.getText())) {
											Funcoes.mensagem(this, "Data da conciliação não informada.", Funcoes.MENSAGEM_AVISO);
											ScreenUtil.requisitarFoco(textData);

											return false;
										} 
										String tipoPagamento = Tipos.getTipoPagamento(comboTipoPagamento.getSelectedItem().toString());
										// Formas de pagamento com dados complementares reabrem o painel até serem preenchidas
										if (!tipoPagamento.equalsIgnoreCase("D")
												&& !tipoPagamento.equalsIgnoreCase("U")
												&& !tipoPagamento.equalsIgnoreCase("N")
												&& !tipoPagamento.equalsIgnoreCase("B")	
												&& !tipoPagamento.equalsIgnoreCase("E")
												&& !tipoPagamento.equalsIgnoreCase("S")) {
											// The loop repeats until the current detail panel
											// validates. Because the dialog's OK closes it only
											// when valid, one pass is normal. An empty
											// panelTipoPagamento validates at once, so the loop
											// cannot start with no dialog to show.
											while (!validarCamposInformadosFormaPagamento()) {
												exibePanelFormaPagamento();
											}
										}
										return true;
									}
								}
							}
						} else {
							Funcoes.mensagem(this, "Histórico destino não preenchido.",
									Funcoes.MENSAGEM_AVISO);
							ScreenUtil.requisitarFoco(textCodHistoricoDestino);
							return false;
						}
					} else {
						Funcoes.mensagem(this, "Conta destino não preenchida.",
								Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(textCodContaDestino);
						return false;
					}
				} else {
					Funcoes.mensagem(this, "Filial não preenchida.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textCodFilial);
					return false;
				}
			} else {
				Funcoes.mensagem(this, "Histórico origem não preenchido.",
						Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodHistoricoOrigem);
				return false;
			}
		} else {
			Funcoes.mensagem(this, "Conta origem não preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodContaOrigem);
			return false;
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Static so that the constructor can pass it to setModuloAcesso before any instance state is
	 * used.
	 */
	public static long getModuloAcesso() {
		return Long.valueOf("0600401300");
	}

	/**
	 * Each lookup button opens its search dialog (pesquisa true) and then puts focus back on its
	 * code field. The date button opens the picker.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(buttonContaDestino)) {
			buscarContaDestino(true);
			ScreenUtil.requisitarFoco(textCodContaDestino);
		} else if (e.getSource().equals(buttonContaOrigem)) {
			buscarContaOrigem(true);
			ScreenUtil.requisitarFoco(textCodContaOrigem);
		} else if (e.getSource().equals(buttonFilial)) {
			buscarFilial(true);
			ScreenUtil.requisitarFoco(textCodFilial);
		} else if (e.getSource().equals(buttonHistoricoDestino)) {
			buscarHistoricoDestino(true);
			ScreenUtil.requisitarFoco(textCodHistoricoDestino);
		} else if (e.getSource().equals(buttonHistoricoOrigem)) {
			buscarHistoricoOrigem(true);
			ScreenUtil.requisitarFoco(textCodHistoricoOrigem);
		} else if (e.getSource().equals(buttonData)) {
			mostraData();
		}
	}

	/**
	 * Always null. The plan panels are built with the inner classes below, which return the actual
	 * beans.
	 */
	@Override
	public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
		return null;
	}

	/**
	 * Gives panelPlanoCustoOrigem the current lancamentoOrigem, read from the outer field on each
	 * call.
	 */
	class BuscaBeanPreenchidoOrigem implements BuscaBeanPreenchido {

		@Override
		public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
			return lancamentoOrigem;

		}

	}

	/**
	 * Gives panelPlanoCustoDestino the current lancamentoDestino, read from the outer field on
	 * each call.
	 */
	class BuscaBeanPreenchidoDestino implements BuscaBeanPreenchido {

		@Override
		public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
			return lancamentoDestino;

		}

	}
}
