/*
 * Swing form that records a transfer of a value between two accounts of the default branch, built
 * on FrmCadPadraoBeanLancamento. Account and history codes, typed or picked from a search, are
 * resolved through ContaCorrenteService and HistoricoPadraoService into read-only description
 * fields. The text "Não cadastrado" in a description marks an unknown code. controlaCampos enables
 * inputs by form status and recomputes transferenciaEntreContasCorrentes, which shows the
 * payment-type block only when both accounts have type "C". salvar validates, assembles value
 * objects and one LancamentoBean, and passes them to LancamentoService.transferenciaEntreContas.
 * By that call's boolean result it then archives or cancels SQL through Conexao.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.ConstrutorException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * painelCentral, service, the status accessors and the novo/salvar lifecycle are inherited. This
 * class fills the central panel and overrides the hooks it needs.
 */
public class TransferenciaConta extends FrmCadPadraoBeanLancamento
{

	/**
	 * This code and the one below are checked with Acesso.getAcesso. When either is granted, the
	 * plan-of-accounts panels are laid out, novo creates lancamento beans, and salvar sends the
	 * panels' selections instead of empty lists.
	 */
	private static long ACESSO_ALTERAR_PLANO_CONTAS = Long.parseLong("0600400404"); //04
	private static long ACESSO_ALTERAR_CENTRO_CUSTO = Long.parseLong("0600400405"); //05

	/**
	 * Bean fed to panelPlanoCustoOrigem through BuscaBeanPreenchidoOrigem. It stays null until
	 * novo() creates it with type "D", and novo only does that when one of the two access codes
	 * above is granted.
	 */
	private LancamentoBean lancamentoOrigem = null;
	/**
	 * Counterpart for the destination panel, created by novo() with type "C" under the same access
	 * condition.
	 */
	private LancamentoBean lancamentoDestino = null;

	/**
	 * Each panel gets a callback that returns its side's lancamento bean, stamped with the amount
	 * currently in textValor, so the panel can read the value the user typed.
	 */
	private PanelPlanoContaCentroCusto panelPlanoCustoOrigem = new PanelPlanoContaCentroCusto(new BuscaBeanPreenchidoOrigem(), PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, ACESSO_ALTERAR_PLANO_CONTAS, ACESSO_ALTERAR_CENTRO_CUSTO, Variaveis.filialPadrao);
	private PanelPlanoContaCentroCusto panelPlanoCustoDestino = new PanelPlanoContaCentroCusto(new BuscaBeanPreenchidoDestino(), PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, ACESSO_ALTERAR_PLANO_CONTAS, ACESSO_ALTERAR_CENTRO_CUSTO, Variaveis.filialPadrao);

	private JLabel lblContaCorrenteOrigem = new JLabel("Conta Origem:"); //$NON-NLS-1$
	/**
	 * Integer code field. On focus loss the code is looked up and rewritten with the stored
	 * reduced code returned by getReduzido().
	 */
	private TTextField textCodigoContaCorrenteOrigem = new TTextField(5, TTextField.INTEIRO);
	/**
	 * Display-only. It holds the account name or the text "Não cadastrado", which validaCampos and
	 * controlaTransferenciaEntreContasCorrentes both test for.
	 */
	private TTextField textDescricaoContaCorrenteOrigem = new TTextField();
	private JButton buttonBuscaContaCorrenteOrigem = new JButton();

	private JLabel lblHistoricoOrigem = new JLabel("Histórico Origem:"); //$NON-NLS-1$
	private TTextField textCodigoHistoricoOrigem = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricaoHistoricoOrigem = new TTextField();
	private JButton buttonBuscaHistoricoOrigem = new JButton();

	private JLabel lblContaCorrenteDestino = new JLabel("Conta Destino:"); //$NON-NLS-1$
	private TTextField textCodigoContaCorrenteDestino = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricaoContaCorrenteDestino = new TTextField();
	private JButton buttonBuscaContaCorrenteDestino = new JButton();

	private JLabel lblHistoricoDestino = new JLabel("Histórico Destino:"); //$NON-NLS-1$
	private TTextField textCodigoHistoricoDestino = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricaoHistoricoDestino = new TTextField();
	private JButton buttonBuscaHistoricoDestino = new JButton();

	private JLabel lblValor = new JLabel("Valor:"); //$NON-NLS-1$
	/**
	 * Decimal field with two places. Its text goes through Funcoes.limpaDecimal before Double
	 * parsing, both in salvar and in the two bean callbacks.
	 */
	private TTextField textValor = new TTextField(10, TTextField.DECIMAL, 2);

	private JLabel lblDataConciliacao = new JLabel("Data:"); //$NON-NLS-1$
	/**
	 * Validated in validaCampos against dd/MM/yyyy and parsed with the same pattern in salvar.
	 */
	private TTextField textDataConciliacao = new TTextField(10, TTextField.DATA);
	private JButton buttonDataConciliacao = new JButton();

	private JLabel lblDescricaoHistoricoOrigemUsuario = new JLabel("Desc. Histórico:"); //$NON-NLS-1$
	private JLabel lblDescricaoHistoricoDestinoUsuario = new JLabel("Desc. Histórico:"); //$NON-NLS-1$
	/**
	 * Free text the user may add to a standard history. controlaCampos enables each field only
	 * when the chosen history's getPermiteDescrever is true and clears it otherwise. salvar copies
	 * the text into the HistoricoPadraoVO description.
	 */
	private TTextField textDescricaoHistoricoOrigemUsuario = new TTextField(100, TTextField.TEXTO);
	private TTextField textDescricaoHistoricoDestinoUsuario = new TTextField(100, TTextField.TEXTO);

	private ContaCorrenteService contaCorrenteService = new ContaCorrenteService();
	private HistoricoPadraoService historicoPadraoService = new HistoricoPadraoService();

	private JLabel labelTipoPagamento = new JLabel("Tipo Pagamento:");
	/**
	 * Items are the display strings Tipos.tipoPagamento returns for each letter code. The handlers
	 * compare against the same calls, and salvar maps the selected text back with
	 * Tipos.getTipoPagamento, so both mappings must stay consistent.
	 */
	private JComboBox comboTipoPagamento = new JComboBox(new Object[] { Tipos.tipoPagamento("D"), Tipos.tipoPagamento("H"), Tipos.tipoPagamento("I"), Tipos.tipoPagamento("O"), Tipos.tipoPagamento("P"), Tipos.tipoPagamento("A"), Tipos.tipoPagamento("T"), Tipos.tipoPagamento("B"), Tipos.tipoPagamento("E"), Tipos.tipoPagamento("Z"), Tipos.tipoPagamento("S"), Tipos.tipoPagamento("U"), Tipos.tipoPagamento("N") });
	/**
	 * True only when both chosen accounts load with type "C". It is recomputed by
	 * controlaTransferenciaEntreContasCorrentes, controls the payment-type widgets' visibility,
	 * and decides whether salvar reads the payment details.
	 */
	private boolean transferenciaEntreContasCorrentes = false;
	/**
	 * Its centre is swapped between the cheque, card and debit-authorization panels by the combo's
	 * action listener. It is left empty for the other payment types.
	 */
	private JPanel panelTipoPagamento = new JPanel(new BorderLayout());
	private JPanel panelCheque = new JPanel(new GridBagLayout());
	private JPanel panelCartao = new JPanel(new GridBagLayout());

	private JPanel panelAutDebito = new JPanel(new GridBagLayout());

	private TTextField textBanco = new TTextField(5, TTextField.INTEIRO);
	private TTextField textAgencia = new TTextField(10, TTextField.TEXTO);
	private TTextField textContaCheque = new TTextField(20, TTextField.TEXTO);
	private TTextField textNumeroCheque = new TTextField(20, TTextField.TEXTO);
	private TTextField textSacado = new TTextField(80, TTextField.TEXTO);

	private TTextField textValidadeCartao = new TTextField(10, TTextField.DATA);
	private TTextField textNumeroCartao = new TTextField(16, TTextField.TEXTO);
	/**
	 * Card brands from FinanceiroUtil.getCartoesCredito. limparCampos sets index -1, so no brand
	 * is selected after a reset.
	 */
	private JComboBox cbxCartaoCredito = new JComboBox(FinanceiroUtil.getCartoesCredito());

	private TTextField textAutDebito = new TTextField(50, TTextField.TEXTO);

	private JLabel lblBanco = new JLabel("Banco:");
	private JLabel lblAgencia = new JLabel("Agência:");
	private JLabel lblContaCheque = new JLabel("Conta:");
	private JLabel lblNumeroCheque = new JLabel("Cheque:");
	private JLabel labelSacado = new JLabel("Sacado:");

	private JLabel lblValidadeCartao = new JLabel("Validade:");
	private JLabel lblNumeroCartao = new JLabel("Número:");
	private JLabel lblCartaoCredito = new JLabel("Bandeira:");

	private JLabel labelAutDebito = new JLabel("Código Autorização:");

	/**
	 * Sizes the fields and wires focus and button listeners that run the lookups. It then lays out
	 * painelCentral on one GridBagLayout grid, builds the sub-panels and sets the
	 * LancamentoService. The final controlaCampos makes the initial enabled state match the
	 * current status.
	 */
	public TransferenciaConta()
	{
		super();

		this.setLabelDescricao("Realiza a transferência de valores entre contas");
		this.setLabelFormulario("Transferência entre Contas");

		this.setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/transf_conta.jpg"));

		Dimension d = null;

		// Preferred and minimum sizes are set together so GridBagLayout does not shrink a field
		// below this size when space runs short.
		this.textBanco.setPreferredSize(d = new Dimension(65, 20));
		this.textBanco.setMinimumSize(d);

		this.textAgencia.setPreferredSize(d = new Dimension(80, 20));
		this.textAgencia.setMinimumSize(d);

		this.textContaCheque.setPreferredSize(d = new Dimension(80, 20));
		this.textContaCheque.setMinimumSize(d);

		this.textNumeroCheque.setPreferredSize(d = new Dimension(80, 20));
		this.textNumeroCheque.setMinimumSize(d);

		this.textValidadeCartao.setPreferredSize(d = new Dimension(100, 20));
		this.textValidadeCartao.setMinimumSize(d);

		this.textNumeroCartao.setPreferredSize(d = new Dimension(150, 20));
		this.textNumeroCartao.setMinimumSize(d);

		this.cbxCartaoCredito.setPreferredSize(d = new Dimension(110, 20));
		this.cbxCartaoCredito.setMinimumSize(d);

		this.textAutDebito.setPreferredSize(d = new Dimension(300, 20));
		this.textAutDebito.setMinimumSize(d = new Dimension(300, 20));

		this.textSacado.setPreferredSize(d = new Dimension(450, 20));
		this.textSacado.setMinimumSize(d = new Dimension(450, 20));

		this.textCodigoContaCorrenteOrigem.setPreferredSize(d = new Dimension(60, 20));
		this.textCodigoContaCorrenteOrigem.setMinimumSize(d);
		// The typed code is resolved first, then both accounts are re-checked for the payment-type
		// block. That order matters because the check reads the description field the lookup has
		// just written.
		this.textCodigoContaCorrenteOrigem.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				buscaContaCorrenteOrigem(textCodigoContaCorrenteOrigem.getText());
				controlaTransferenciaEntreContasCorrentes();
			}
		});

		// d still holds the 60x20 size from the origin code field, so all four code fields share
		// it.
		this.textCodigoContaCorrenteDestino.setPreferredSize(d);
		this.textCodigoContaCorrenteDestino.setMinimumSize(d);
		this.textCodigoContaCorrenteDestino.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				buscaContaCorrenteDestino(textCodigoContaCorrenteDestino.getText());
				controlaTransferenciaEntreContasCorrentes();
			}
		});

		this.textCodigoHistoricoOrigem.setPreferredSize(d);
		this.textCodigoHistoricoOrigem.setMinimumSize(d);
		// After the history is resolved, controlaCampos enables or clears the free-text
		// description according to the history's permission. The focus redirects below run after
		// that, so they see the updated enabled state.
		this.textCodigoHistoricoOrigem.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				buscaHistoricoOrigem(textCodigoHistoricoOrigem.getText());
				controlaCampos();

				// When focus moves on to the destination account, it is steered to the description
				// field if that became editable, otherwise straight to the destination account.
				if (e.getOppositeComponent() == textCodigoContaCorrenteDestino && textDescricaoHistoricoOrigemUsuario.isEnabled()) textDescricaoHistoricoOrigemUsuario.grabFocus();
				if (e.getOppositeComponent() == textCodigoContaCorrenteDestino && !textDescricaoHistoricoOrigemUsuario.isEnabled()) textCodigoContaCorrenteDestino.grabFocus();

				// buscaHistoricoOrigem(String) grabs focus for the description field when it finds
				// a history. This line sends focus back when the user was actually moving back to
				// the origin account.
				if (e.getOppositeComponent() == textCodigoContaCorrenteOrigem) textCodigoContaCorrenteOrigem.grabFocus();

				// Focus headed for the description field skips ahead to the destination account if
				// that field has just been disabled.
				if (e.getOppositeComponent() == textDescricaoHistoricoOrigemUsuario && !textDescricaoHistoricoOrigemUsuario.isEnabled()) textCodigoContaCorrenteDestino.grabFocus();
			}

			// Refreshing on focus gain keeps the enabled state current when the user returns to
			// the code field.
			@Override
			public void focusGained(FocusEvent e)
			{
				controlaCampos();
			}
		});

		this.textCodigoHistoricoDestino.setPreferredSize(d);
		this.textCodigoHistoricoDestino.setMinimumSize(d);
		// Same steering as the origin history, with textValor as the forward target and the
		// destination account as the backward target.
		this.textCodigoHistoricoDestino.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				buscaHistoricoDestino(textCodigoHistoricoDestino.getText());
				controlaCampos();

				if (e.getOppositeComponent() == textValor && textDescricaoHistoricoDestinoUsuario.isEnabled()) textDescricaoHistoricoDestinoUsuario.grabFocus();
				if (e.getOppositeComponent() == textValor && !textDescricaoHistoricoDestinoUsuario.isEnabled()) textValor.grabFocus();

				if (e.getOppositeComponent() == textCodigoContaCorrenteDestino) textCodigoContaCorrenteDestino.grabFocus();

				if (e.getOppositeComponent() == textDescricaoHistoricoDestinoUsuario && !textDescricaoHistoricoDestinoUsuario.isEnabled()) textValor.grabFocus();
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				controlaCampos();
			}
		});

		// Lookup buttons are not focusable, so a click leaves focus where it was and does not fire
		// a code field's focusLost lookup.
		this.buttonBuscaContaCorrenteOrigem.setFocusable(false);
		this.buttonBuscaContaCorrenteOrigem.setText("");
		this.buttonBuscaContaCorrenteOrigem.setPreferredSize(d = new Dimension(20, 20));
		this.buttonBuscaContaCorrenteOrigem.setMinimumSize(d);
		Funcoes.imagemPesquisa(this.buttonBuscaContaCorrenteOrigem);
		this.buttonBuscaContaCorrenteOrigem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The no-argument variant opens a search dialog instead of resolving typed text.
				buscaContaCorrenteOrigem();
			}
		});

		this.buttonBuscaContaCorrenteDestino.setFocusable(false);
		this.buttonBuscaContaCorrenteDestino.setText("");
		this.buttonBuscaContaCorrenteDestino.setPreferredSize(d);
		this.buttonBuscaContaCorrenteDestino.setMinimumSize(d);
		Funcoes.imagemPesquisa(this.buttonBuscaContaCorrenteDestino);
		this.buttonBuscaContaCorrenteDestino.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				buscaContaCorrenteDestino();
			}
		});

		this.buttonBuscaHistoricoOrigem.setFocusable(false);
		this.buttonBuscaHistoricoOrigem.setText("");
		this.buttonBuscaHistoricoOrigem.setPreferredSize(d);
		this.buttonBuscaHistoricoOrigem.setMinimumSize(d);
		Funcoes.imagemPesquisa(this.buttonBuscaHistoricoOrigem);
		this.buttonBuscaHistoricoOrigem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				buscaHistoricoOrigem();
			}
		});

		this.buttonBuscaHistoricoDestino.setFocusable(false);
		this.buttonBuscaHistoricoDestino.setText("");
		this.buttonBuscaHistoricoDestino.setPreferredSize(d);
		this.buttonBuscaHistoricoDestino.setMinimumSize(d);
		Funcoes.imagemPesquisa(this.buttonBuscaHistoricoDestino);
		this.buttonBuscaHistoricoDestino.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				buscaHistoricoDestino();
			}
		});

		// d still holds the 20x20 size set for the lookup buttons.
		this.buttonDataConciliacao.setPreferredSize(d);
		this.buttonDataConciliacao.setMinimumSize(d);
		this.buttonDataConciliacao.setMargin(new Insets(2, 2, 2, 2));
		Funcoes.imagemPesquisa(this.buttonDataConciliacao);
		this.buttonDataConciliacao.setFocusable(false);
		this.buttonDataConciliacao.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				buscaDataConciliacao();
			}
		});

		// Description fields are display-only and left out of focus traversal, so tabbing goes
		// from one code field to the next.
		this.textDescricaoContaCorrenteOrigem.setPreferredSize(d = new Dimension(200, 20));
		this.textDescricaoContaCorrenteOrigem.setMinimumSize(d);
		this.textDescricaoContaCorrenteOrigem.setEditable(false);
		this.textDescricaoContaCorrenteOrigem.setFocusable(false);

		this.textDescricaoContaCorrenteDestino.setPreferredSize(d);
		this.textDescricaoContaCorrenteDestino.setMinimumSize(d);
		this.textDescricaoContaCorrenteDestino.setEditable(false);
		this.textDescricaoContaCorrenteDestino.setFocusable(false);

		this.textDescricaoHistoricoOrigem.setPreferredSize(d);
		this.textDescricaoHistoricoOrigem.setMinimumSize(d);
		this.textDescricaoHistoricoOrigem.setEditable(false);
		this.textDescricaoHistoricoOrigem.setFocusable(false);

		this.textDescricaoHistoricoDestino.setPreferredSize(d);
		this.textDescricaoHistoricoDestino.setMinimumSize(d);
		this.textDescricaoHistoricoDestino.setEditable(false);
		this.textDescricaoHistoricoDestino.setFocusable(false);

		this.comboTipoPagamento.setPreferredSize(d = new Dimension(120, 20));
		this.comboTipoPagamento.setMinimumSize(d);
		this.comboTipoPagamento.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Object o = comboTipoPagamento.getSelectedItem();
				// A null selection leaves the current detail panel in place.
				if (o == null) return;

				String s = (String) o;

				// Clearing first ensures that at most one detail panel is shown.
				panelTipoPagamento.removeAll();

				if (s.equalsIgnoreCase(Tipos.tipoPagamento("H")) || s.equalsIgnoreCase(Tipos.tipoPagamento("T")) || s.equalsIgnoreCase(Tipos.tipoPagamento("P")) || s.equalsIgnoreCase(Tipos.tipoPagamento("A")))
				{
					// The cheque panel is rebuilt each time because its Sacado row depends on the
					// current selection and its bank fields on the origin account.
					montaPanelCheque();
					panelTipoPagamento.add(panelCheque, BorderLayout.CENTER);
				}
				else if (s.equalsIgnoreCase(Tipos.tipoPagamento("I")) || s.equalsIgnoreCase(Tipos.tipoPagamento("O")))
				{
					panelTipoPagamento.add(panelCartao, BorderLayout.CENTER);
				}
				else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Z")))
				{
					panelTipoPagamento.add(panelAutDebito, BorderLayout.CENTER);
				}

				// revalidate and repaint are needed because components changed inside an already
				// displayed container.
				painelCentral.revalidate();
				painelCentral.repaint();

			}
		});
		// On leaving the combo, a cheque-type selection rebuilds and re-adds the cheque panel,
		// filling any still-empty bank fields from the current origin account.
		this.comboTipoPagamento.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				if (comboTipoPagamento.getSelectedItem() == null) return;

				String s = comboTipoPagamento.getSelectedItem().toString();
				if (s.equalsIgnoreCase(Tipos.tipoPagamento("H")) || s.equalsIgnoreCase(Tipos.tipoPagamento("T")) || s.equalsIgnoreCase(Tipos.tipoPagamento("P")) || s.equalsIgnoreCase(Tipos.tipoPagamento("A")))
				{
					montaPanelCheque();
					panelTipoPagamento.add(panelCheque, BorderLayout.CENTER);
				}

			}
		});

		this.textValor.setPreferredSize(d = new Dimension(100, 20));
		this.textValor.setMinimumSize(d);

		this.textDataConciliacao.setPreferredSize(d);
		this.textDataConciliacao.setMinimumSize(d);

		// Rows are placed top to bottom by incrementing gridy. In the lookup rows the label is at
		// column 0, the code at 1, the button at 2, and the description spans five columns from 3.
		this.painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		c.gridwidth = 1;

		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(lblValor, c);
		c.gridx++;
		c.gridwidth = 3;
		this.painelCentral.add(this.textValor, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(lblDataConciliacao, c);
		c.gridx++;
		c.gridwidth = 3;
		this.painelCentral.add(this.textDataConciliacao, c);
		// The date button goes to column 4, after the three columns the date field spans from
		// column 1.
		c.gridx += 3;
		this.painelCentral.add(this.buttonDataConciliacao, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		this.painelCentral.add(lblContaCorrenteOrigem, c);
		c.gridx++;
		this.painelCentral.add(this.textCodigoContaCorrenteOrigem, c);
		c.gridx++;
		this.painelCentral.add(this.buttonBuscaContaCorrenteOrigem, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 5;
		this.painelCentral.add(this.textDescricaoContaCorrenteOrigem, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(lblHistoricoOrigem, c);
		c.gridx++;
		this.painelCentral.add(this.textCodigoHistoricoOrigem, c);
		c.gridx++;
		this.painelCentral.add(this.buttonBuscaHistoricoOrigem, c);
		c.gridx++;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.painelCentral.add(this.textDescricaoHistoricoOrigem, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(this.lblDescricaoHistoricoOrigemUsuario, c);
		c.gridx++;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.painelCentral.add(this.textDescricaoHistoricoOrigemUsuario, c);

		// Plano de Contas / Centros de Custo
		if (Acesso.getAcesso(ACESSO_ALTERAR_CENTRO_CUSTO) || Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS))
		{
			// The origin plan/cost panel is added only when either access code is granted. weighty
			// 1 with BOTH lets it take spare height, and weighty and fill are reset afterwards so
			// later rows do not stretch.
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weighty = 1;
			// altura variavel de acordo com a tela
			c.gridy++;
			this.painelCentral.add(panelPlanoCustoOrigem, c);
			panelPlanoCustoOrigem.setTipoDebitoCredito("D");
			panelPlanoCustoOrigem.setTituloPlanoContas("Plano de Contas (Origem)");
			panelPlanoCustoOrigem.setTituloCentroCusto("Centros de Custo (Origem)");
			panelPlanoCustoOrigem.setBean(new LancamentoBean());
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weighty = 0;
		}

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(lblContaCorrenteDestino, c);
		c.gridx++;
		this.painelCentral.add(this.textCodigoContaCorrenteDestino, c);
		c.gridx++;
		this.painelCentral.add(this.buttonBuscaContaCorrenteDestino, c);
		c.gridx++;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.painelCentral.add(this.textDescricaoContaCorrenteDestino, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(lblHistoricoDestino, c);
		c.gridx++;
		this.painelCentral.add(this.textCodigoHistoricoDestino, c);
		c.gridx++;
		this.painelCentral.add(this.buttonBuscaHistoricoDestino, c);
		c.gridx++;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.painelCentral.add(this.textDescricaoHistoricoDestino, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(lblDescricaoHistoricoDestinoUsuario, c);
		c.gridx++;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.painelCentral.add(this.textDescricaoHistoricoDestinoUsuario, c);

		// Plano de Contas / Centros de Custo
		if (Acesso.getAcesso(ACESSO_ALTERAR_CENTRO_CUSTO) || Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS))
		{
			// Destination plan/cost panel under the same access rule. It uses "C" where the origin
			// uses "D", matching the types novo() gives lancamentoDestino and lancamentoOrigem.
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weighty = 1;
			c.fill = GridBagConstraints.BOTH;
			this.painelCentral.add(panelPlanoCustoDestino, c);
			panelPlanoCustoDestino.setTipoDebitoCredito("C");
			panelPlanoCustoDestino.setTituloPlanoContas("Plano de Contas (Destino)");
			panelPlanoCustoDestino.setTituloCentroCusto("Centros de Custo (Destino)");
			panelPlanoCustoDestino.setBean(new LancamentoBean());
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
		}

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(labelTipoPagamento, c);
		c.gridx++;
		c.gridwidth = 4;
		this.painelCentral.add(comboTipoPagamento, c);

		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 4;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The detail holder sits under the combo from column 1, and weightx 1 lets it widen.
		this.painelCentral.add(panelTipoPagamento, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.BOTH;
		// An empty filler panel with weight 1 on both axes absorbs leftover space, so the rows
		// stay packed at the top left.
		this.painelCentral.add(new JPanel(), c);

		//paineis
		this.montaPanelCheque();
		// Card and debit-authorization panels are built only here. The cheque panel, built just
		// above, is rebuilt on later payment-type selections.
		this.montaPanelCartao();
		this.montaPanelAutDebito();

		// salvar casts this to LancamentoService to call transferenciaEntreContas.
		this.service = new LancamentoService();

		this.controlaCampos();
	}

	/**
	 * Builds the cheque panel from scratch. removeAll runs first so repeated calls do not stack
	 * duplicate rows. The panel has two rows (bank/agency and account/cheque) and a Sacado row
	 * only when the selection equals the T or P display text. Empty bank fields are then filled
	 * from the origin account.
	 */
	private void montaPanelCheque()
	{
		this.panelCheque.removeAll();
		this.panelCheque.setBorder(BorderFactory.createTitledBorder("Dados Cheque"));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		this.panelCheque.add(this.lblBanco, c);
		c.gridx++;
		this.panelCheque.add(this.textBanco, c);
		c.gridx++;
		this.panelCheque.add(new JLabel("  "), c);
		c.gridx++;
		this.panelCheque.add(this.lblAgencia, c);
		c.gridx++;
		this.panelCheque.add(this.textAgencia, c);
		c.gridy++;
		c.gridx = 0;
		this.panelCheque.add(this.lblContaCheque, c);
		c.gridx++;
		this.panelCheque.add(this.textContaCheque, c);
		c.gridx++;
		this.panelCheque.add(new JLabel("  "), c);
		c.gridx++;
		this.panelCheque.add(this.lblNumeroCheque, c);
		c.gridx++;
		this.panelCheque.add(this.textNumeroCheque, c);
		c.gridx++;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.panelCheque.add(new JPanel(), c);

		// Caso seja trasferência, insere o nome do cliente/fornecedor
		if (comboTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("T")) || comboTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("P")))
		{
			c.gridy++;
			c.gridx = 0;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			this.panelCheque.add(labelSacado, c);
			c.gridx++;
			c.gridwidth = 11;
			c.weightx = 0;
			this.panelCheque.add(this.textSacado, c);
			c.fill = GridBagConstraints.HORIZONTAL;
			this.panelCheque.add(new JLabel(), c);
		}

		// Runs last, and only fills fields that are still empty, so bank data already typed by the
		// user is kept.
		preencheDadosBanco();
	}

	/**
	 * Loads the origin account through ContaCorrenteDao for the default branch. When its type is
	 * "C", it copies the bank code, agency code and account number into whichever cheque fields
	 * are empty. An empty origin code does nothing, and a lookup failure only shows a warning.
	 */
	private void preencheDadosBanco()
	{
		if (!Funcoes.textoVazio(this.textCodigoContaCorrenteOrigem))
		{
			ContaCorrenteBean contaBean = null;
			try
			{
				contaBean = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, this.textCodigoContaCorrenteOrigem.getText());
			}
			catch (ThreadDaoException e)
			{
				Funcoes.mensagem(this, "Não foi possível buscar os detalhes da conta.", Funcoes.MENSAGEM_AVISO);
			}
			if (contaBean != null && contaBean.getTipo() != null && contaBean.getTipo().equalsIgnoreCase("C"))
			{
				if (Funcoes.textoVazio(this.textBanco)) this.textBanco.setText(String.valueOf(contaBean.getBanco().getCodigo()));
				if (Funcoes.textoVazio(this.textAgencia)) this.textAgencia.setText(contaBean.getAgencia().getCodigo());
				if (Funcoes.textoVazio(this.textContaCheque)) this.textContaCheque.setText(contaBean.getConta());
			}
		}
	}

	/**
	 * Validity and number go on the first row and brand on the second, with a weighted filler
	 * panel taking spare width. Unlike the cheque panel, this is built once.
	 */
	private void montaPanelCartao()
	{
		// CARTÃO
		this.panelCartao.setBorder(BorderFactory.createTitledBorder("Dados Cartão"));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		this.panelCartao.add(this.lblValidadeCartao, c);
		c.gridx++;
		this.panelCartao.add(this.textValidadeCartao, c);
		c.gridx++;
		this.panelCartao.add(new JLabel("  "), c);
		c.gridx++;
		this.panelCartao.add(this.lblNumeroCartao, c);
		c.gridx++;
		this.panelCartao.add(this.textNumeroCartao, c);
		c.gridy++;
		c.gridx = 0;
		this.panelCartao.add(this.lblCartaoCredito, c);
		c.gridx++;
		this.panelCartao.add(this.cbxCartaoCredito, c);
		c.gridx++;

		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.panelCartao.add(new JPanel(), c);

	}

	/**
	 * A single row with the authorization code, followed by a weighted empty label that takes the
	 * spare width.
	 */
	private void montaPanelAutDebito()
	{
		this.panelAutDebito.setBorder(BorderFactory.createTitledBorder("Dados Autorização de Débito"));
		this.panelAutDebito.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		this.panelAutDebito.add(this.labelAutDebito, c);
		c.gridx++;
		this.panelAutDebito.add(textAutDebito, c);

		c.gridwidth = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.panelAutDebito.add(new JLabel(""), c);
	}

	/**
	 * Sets the flag only when both codes are filled, neither description reads "Não cadastrado",
	 * and both accounts load from ContaCorrenteDao with type "C" (any case). For example, origin
	 * "c" with destination "C" qualifies, while destination "B" does not. The flag then sets the
	 * visibility of the label, combo and detail holder.
	 */
	private void controlaTransferenciaEntreContasCorrentes()
	{
		// Reset first, so every path that does not prove both accounts qualify ends with the block
		// hidden.
		this.transferenciaEntreContasCorrentes = false;
		if (!Funcoes.textoVazio(this.textCodigoContaCorrenteOrigem) && 
				!Funcoes.textoVazio(this.textCodigoContaCorrenteDestino) && 
				!this.textDescricaoContaCorrenteOrigem.getText().equals("Não cadastrado") && 
				!this.textDescricaoContaCorrenteDestino.getText().equals("Não cadastrado"))
		{
			ContaCorrenteBean contaOrigem = null;
			ContaCorrenteBean contaDestino = null;
			try
			{
				contaOrigem = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, this.textCodigoContaCorrenteOrigem.getText());
			}
			catch (ThreadDaoException e1)
			{
				// A DAO failure on either account warns, forces the flag false, hides the three
				// widgets and returns without checking the other account.
				Funcoes.mensagem(this, "Não foi possível buscar informações da Conta Corrente/Caixa. Cód. Conta: " + this.textCodigoContaCorrenteOrigem.getText(), Funcoes.MENSAGEM_AVISO);
				this.transferenciaEntreContasCorrentes = false;
				this.labelTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
				this.comboTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
				this.panelTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
				return;
			}
			try
			{
				contaDestino = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, this.textCodigoContaCorrenteDestino.getText());
			}
			catch (ThreadDaoException e1)
			{
				Funcoes.mensagem(this, "Não foi possível buscar informações da Conta Corrente/Caixa. Cód. Conta: " + this.textCodigoContaCorrenteDestino.getText(), Funcoes.MENSAGEM_AVISO);

				this.transferenciaEntreContasCorrentes = false;
				this.labelTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
				this.comboTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
				this.panelTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
				return;
			}
			if (contaOrigem != null && contaDestino != null && contaOrigem.getTipo() != null && contaOrigem.getTipo().equalsIgnoreCase("C") && contaDestino.getTipo() != null && contaDestino.getTipo().equalsIgnoreCase("C"))
			{
				this.transferenciaEntreContasCorrentes = true;
			}

		}

		this.labelTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
		this.comboTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
		this.panelTipoPagamento.setVisible(this.transferenciaEntreContasCorrentes);
	}

	/**
	 * Enables every input only while getStatus() is 2 or 3. It then limits each free-text history
	 * description to histories that allow it. It ends by recomputing payment-type visibility, so
	 * one call can trigger several history and account lookups.
	 */
	@Override
	protected void controlaCampos()
	{
		// Plano de Contas / Centros de Custo
		panelPlanoCustoOrigem.controlaCampos(getStatus() == 3 || getStatus() == 2);
		panelPlanoCustoDestino.controlaCampos(getStatus() == 3 || getStatus() == 2);

		this.textCodigoContaCorrenteDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.textDescricaoContaCorrenteDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.buttonBuscaContaCorrenteDestino.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.textCodigoContaCorrenteOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.textDescricaoContaCorrenteOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.buttonBuscaContaCorrenteOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.textCodigoHistoricoDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.textDescricaoHistoricoDestino.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.buttonBuscaHistoricoDestino.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.textCodigoHistoricoOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.textDescricaoHistoricoOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.buttonBuscaHistoricoOrigem.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.textValor.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.textDataConciliacao.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.buttonDataConciliacao.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.textDescricaoHistoricoOrigemUsuario.setEnabled(getStatus() == 3 || getStatus() == 2);
		// The second setEnabled combines the status result with the history permission, so status
		// alone cannot enable the field.
		this.textDescricaoHistoricoOrigemUsuario.setEnabled(this.textDescricaoHistoricoOrigemUsuario.isEnabled() && getPodeDescreverHistoricoPadraoOrigem());
		// Text typed for a history is discarded once the field becomes disabled, either by a
		// history without permission or by a status outside 2 and 3.
		if (!this.textDescricaoHistoricoOrigemUsuario.isEnabled()) this.textDescricaoHistoricoOrigemUsuario.setText("");

		this.textDescricaoHistoricoDestinoUsuario.setEnabled(getStatus() == 3 || getStatus() == 2);
		this.textDescricaoHistoricoDestinoUsuario.setEnabled(this.textDescricaoHistoricoDestinoUsuario.isEnabled() && getPodeDescreverHistoricoPadraoDestino());
		if (!this.textDescricaoHistoricoDestinoUsuario.isEnabled()) this.textDescricaoHistoricoDestinoUsuario.setText("");

		this.comboTipoPagamento.setEnabled(getStatus() == 3 || getStatus() == 2);

		this.controlaTransferenciaEntreContasCorrentes();
	}

	/**
	 * Loads the origin history through a new HistoricoPadraoService and returns its
	 * getPermiteDescrever value. An empty code, a lookup exception, a missing history or a null
	 * flag all give false.
	 */
	private boolean getPodeDescreverHistoricoPadraoOrigem()
	{
		if (!Funcoes.textoVazio(this.textCodigoHistoricoOrigem))
		{
			HistoricoPadraoVO auxHist = null;
			try
			{
				auxHist = (HistoricoPadraoVO) new HistoricoPadraoService().getVO(String.valueOf(Variaveis.filialPadrao), this.textCodigoHistoricoOrigem.getText());
			}
			catch (Exception e)
			{
				return false;
			}
			if (auxHist != null && auxHist.getPermiteDescrever() != null)
			{
				return auxHist.getPermiteDescrever().booleanValue();
			}
		}
		return false;
	}

	/**
	 * Same rule as the origin check, applied to the destination history code.
	 */
	private boolean getPodeDescreverHistoricoPadraoDestino()
	{
		if (!Funcoes.textoVazio(this.textCodigoHistoricoDestino))
		{
			HistoricoPadraoVO auxHist = null;
			try
			{
				auxHist = (HistoricoPadraoVO) new HistoricoPadraoService().getVO(String.valueOf(Variaveis.filialPadrao), this.textCodigoHistoricoDestino.getText());
			}
			catch (Exception e)
			{
				return false;
			}
			if (auxHist != null && auxHist.getPermiteDescrever() != null)
			{
				return auxHist.getPermiteDescrever().booleanValue();
			}
		}
		return false;
	}

	/**
	 * Returns null; salvar builds the transfer data directly from the fields.
	 */
	@Override
	protected AbstractThreadBean getBeanPreenchido()
	{
		return null;
	}

	@Override
	protected String getCopiaFiliais()
	{
		return null;
	}

	/**
	 * Resets both plan/cost panels, all code, description, value, date and payment-detail fields,
	 * the card brand and the flag. The free-text history descriptions are left for controlaCampos,
	 * which empties them once they are disabled. Visibility is also not touched here, so salvar
	 * calls controlaCampos afterwards.
	 */
	@Override
	protected void limparCampos()
	{
		this.panelPlanoCustoDestino.limparCampos();
		this.panelPlanoCustoOrigem.limparCampos();

		this.textCodigoContaCorrenteOrigem.setText("");
		this.textDescricaoContaCorrenteOrigem.setText("");

		this.textCodigoContaCorrenteDestino.setText("");
		this.textDescricaoContaCorrenteDestino.setText("");

		this.textCodigoHistoricoOrigem.setText("");
		this.textDescricaoHistoricoOrigem.setText("");

		this.textCodigoHistoricoDestino.setText("");
		this.textDescricaoHistoricoDestino.setText("");

		this.textValor.setText("");

		this.textDataConciliacao.setText("");

		this.textBanco.setText("");
		this.textAgencia.setText("");
		this.textContaCheque.setText("");
		this.textNumeroCheque.setText("");
		this.textSacado.setText("");

		this.textValidadeCartao.setText("");
		this.textNumeroCartao.setText("");
		this.cbxCartaoCredito.setSelectedIndex(-1);

		this.textAutDebito.setText("");

		this.transferenciaEntreContasCorrentes = false;
	}

	@Override
	protected AbstractThreadBean pesquisar()
	{
		return null;
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean)
	{

	}

	/**
	 * Checks in a fixed order and stops at the first failure, showing a warning and focusing that
	 * field. The order is origin account, destination account, origin history, destination
	 * history, date (must parse as dd/MM/yyyy), distinct accounts, and value. A code whose
	 * description is "Não cadastrado" counts as unfilled.
	 */
	@Override
	public boolean validaCampos()
	{
		if (Funcoes.textoVazio(this.textCodigoContaCorrenteOrigem.getText()) || this.textDescricaoContaCorrenteOrigem.getText().equalsIgnoreCase("Não cadastrado"))
		{
			Funcoes.mensagem(this, "Conta origem não preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoContaCorrenteOrigem);
			return false;
		}
		else if (Funcoes.textoVazio(this.textCodigoContaCorrenteDestino.getText()) || this.textDescricaoContaCorrenteDestino.getText().equalsIgnoreCase("Não cadastrado"))
		{
			Funcoes.mensagem(this, "Conta destino não preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoContaCorrenteDestino);
			return false;
		}
		else if (Funcoes.textoVazio(this.textCodigoHistoricoOrigem.getText()) || this.textDescricaoHistoricoOrigem.getText().equalsIgnoreCase("Não cadastrado"))
		{
			Funcoes.mensagem(this, "Histórico origem não preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoHistoricoOrigem);
			return false;
		}
		else if (Funcoes.textoVazio(this.textCodigoHistoricoDestino.getText()) || this.textDescricaoHistoricoDestino.getText().equalsIgnoreCase("Não cadastrado"))
		{
			Funcoes.mensagem(this, "Histórico destino não preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoHistoricoDestino);
			return false;
		}
		else if (Funcoes.textoVazio(this.textDataConciliacao.getText()) || !Funcoes.verificaData("dd/MM/yyyy", this.textDataConciliacao.getText()))
		{
			Funcoes.mensagem(this, "Data não preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textDataConciliacao);
			return false;
		}
		else if (this.textCodigoContaCorrenteOrigem.getText().equalsIgnoreCase(this.textCodigoContaCorrenteDestino.getText()))
		{
			// Compares the code texts. Since lookups rewrite each field with the stored reduced
			// code, the same account selected twice shows identical text.
			Funcoes.mensagem(this, "A conta corrente de origem deve ser diferente da conta corrente de destino.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textCodigoContaCorrenteDestino);
			return false;
		}
		else if (Funcoes.textoVazio(this.textValor.getText()))
		{
			Funcoes.mensagem(this, "Valor não preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textValor);
			return false;
		}

		return true;
	}

	/**
	 * Registers the module code from getModuloAcesso together with this form's insert, edit and
	 * delete access codes.
	 */
	@Override
	public void defineAcessos()
	{
		this.setModuloAcesso(TransferenciaConta.getModuloAcesso());
		this.setModuloInsere(Long.parseLong("0600400401"));
		this.setModuloEdita(Long.parseLong("0600400402"));
		this.setModuloApaga(Long.parseLong("0600400403"));
	}

	/**
	 * Static so the module code can be read without building the form.
	 */
	public static long getModuloAcesso()
	{
		return Long.parseLong("0600400400");
	}

	/**
	 * Resolves a typed code. Empty input clears both fields. A found account replaces the code
	 * with its reduced code and shows its name. An unknown code keeps the typed text beside "Não
	 * cadastrado". An exception is reported through ErrorLogger.
	 */
	private void buscaContaCorrenteOrigem(String codigo)
	{
		if (Funcoes.textoVazio(codigo))
		{
			this.textCodigoContaCorrenteOrigem.setText("");
			this.textDescricaoContaCorrenteOrigem.setText("");

		}
		else
		{
			try
			{
				ContaCorrenteVO conta = (ContaCorrenteVO) this.contaCorrenteService.getVO(Variaveis.filialPadrao, codigo);
				if (conta != null)
				{
					this.textCodigoContaCorrenteOrigem.setText(conta.getReduzido().toString());
					this.textDescricaoContaCorrenteOrigem.setText(conta.getConta());

				}
				else this.textDescricaoContaCorrenteOrigem.setText("Não cadastrado");

			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TransferenciaConta:213");
			}
		}
	}

	/**
	 * Clears both fields before opening the search dialog over the top-level window. A null result
	 * from pesquisaVO therefore leaves an empty code beside "Não cadastrado", which validaCampos
	 * rejects.
	 */
	private void buscaContaCorrenteOrigem()
	{
		try
		{
			this.textCodigoContaCorrenteOrigem.setText("");
			this.textDescricaoContaCorrenteOrigem.setText("");
			ContaCorrenteVO conta = (ContaCorrenteVO) this.contaCorrenteService.pesquisaVO(getTopLevelAncestor(), new ContaCorrenteVO(), "Pesquisando contas correntes", true);
			if (conta != null)
			{
				this.textCodigoContaCorrenteOrigem.setText(conta.getReduzido().toString());
				this.textDescricaoContaCorrenteOrigem.setText(conta.getConta());
			}
			else this.textDescricaoContaCorrenteOrigem.setText("Não cadastrado");
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TransferenciaConta:228");
		}
	}

	/**
	 * Same outcomes as the origin variant, written to the destination fields.
	 */
	private void buscaContaCorrenteDestino(String codigo)
	{
		if (Funcoes.textoVazio(codigo))
		{
			this.textCodigoContaCorrenteDestino.setText("");
			this.textDescricaoContaCorrenteDestino.setText("");
		}
		else
		{
			try
			{
				ContaCorrenteVO conta = (ContaCorrenteVO) this.contaCorrenteService.getVO(Variaveis.filialPadrao, codigo);
				if (conta != null)
				{
					this.textCodigoContaCorrenteDestino.setText(conta.getReduzido().toString());
					this.textDescricaoContaCorrenteDestino.setText(conta.getConta());
				}
				else this.textDescricaoContaCorrenteDestino.setText("Não cadastrado");
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TransferenciaConta:246");
			}
		}
	}

	/**
	 * Search-dialog variant for the destination, with the same clearing and null handling as the
	 * origin search.
	 */
	private void buscaContaCorrenteDestino()
	{
		try
		{
			this.textCodigoContaCorrenteDestino.setText("");
			this.textDescricaoContaCorrenteDestino.setText("");
			ContaCorrenteVO conta = (ContaCorrenteVO) this.contaCorrenteService.pesquisaVO(getTopLevelAncestor(), new ContaCorrenteVO(), "Pesquisando contas correntes", true);
			if (conta != null)
			{
				this.textCodigoContaCorrenteDestino.setText(conta.getReduzido().toString());
				this.textDescricaoContaCorrenteDestino.setText(conta.getConta());
			}
			else this.textDescricaoContaCorrenteDestino.setText("Não cadastrado");
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TransferenciaConta:261");
		}
	}

	private void buscaDataConciliacao()
	{
		// Delegates to Funcoes.mostraData with the date field, its button and painelCentral.
		Funcoes.mostraData(this.textDataConciliacao, this.buttonDataConciliacao, this.painelCentral, true);
	}

	/**
	 * F2 opens the search for whichever lookup field has focus. After a history search, focus
	 * moves to its free-text description if that field is editable. The final controlaCampos
	 * refreshes enabled state and payment-type visibility after whichever search ran.
	 */
	@Override
	public void pressioneiF2()
	{
		if (this.textDataConciliacao.hasFocus()) this.buscaDataConciliacao();
		else if (this.textCodigoContaCorrenteOrigem.hasFocus()) this.buscaContaCorrenteOrigem();
		else if (this.textCodigoContaCorrenteDestino.hasFocus()) this.buscaContaCorrenteDestino();
		else if (this.textCodigoHistoricoOrigem.hasFocus())
		{
			this.buscaHistoricoOrigem();
			if (this.textDescricaoHistoricoOrigemUsuario.isEnabled()) this.textDescricaoHistoricoOrigemUsuario.grabFocus();
		}
		else if (this.textCodigoHistoricoDestino.hasFocus())
		{
			this.buscaHistoricoDestino();
			if (this.textDescricaoHistoricoDestinoUsuario.isEnabled()) this.textDescricaoHistoricoDestinoUsuario.grabFocus();
		}

		this.controlaCampos();
	}

	/**
	 * After the superclass reset, creates fresh origin ("D") and destination ("C") lancamento
	 * beans when either plan/cost access code is granted, so the panel callbacks have beans to
	 * fill. Focus then goes to the value field in the first row.
	 */
	@Override
	public void novo()
	{
		super.novo();

		if (Acesso.getAcesso(ACESSO_ALTERAR_CENTRO_CUSTO) || Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS))
		{
			this.lancamentoOrigem = new LancamentoBean();
			this.lancamentoOrigem.setTipo("D");

			this.lancamentoDestino = new LancamentoBean();
			this.lancamentoDestino.setTipo("C");
		}

		ScreenUtil.requisitarFoco(this.textValor);
	}

	@Override
	public void salvar()
	{
		// Runs only when validaCampos passes. It builds branch, user and station VOs from
		// Variaveis, and account and history VOs from the form. It then builds a LancamentoBean
		// whose payment fields depend on the flag and the selected type, and calls
		// transferenciaEntreContas.
		if (this.validaCampos())
		{
			try
			{
				// Repeats the date check so the parse below never sees empty text.
				// ConstrutorException is shown as an error message by the first catch.
				if (Funcoes.textoVazio(this.textDataConciliacao.getText())) throw new ConstrutorException("Data da transferência não informado.");
				Date data = Funcoes.stringToDate("dd/MM/yyyy", this.textDataConciliacao.getText());
				// Empty text becomes 0.0; otherwise the text goes through Funcoes.limpaDecimal and
				// Double.valueOf. A parse failure reaches the generic catch.
				Double valor = Funcoes.textoVazio(this.textValor.getText()) ? new Double(0) : Double.valueOf(Funcoes.limpaDecimal(this.textValor.getText()));
				FilialVO filial = new FilialVO();
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

				UsuarioVO usuario = new UsuarioVO();
				usuario.setCodigo(Variaveis.login);

				EstacaoVO estacao = new EstacaoVO();
				estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));

				ContaCorrenteVO contaOrigem = new ContaCorrenteVO();
				contaOrigem.setFilial(filial);
				// validaCampos has already ensured both account codes are non-empty before they
				// are parsed here.
				contaOrigem.setReduzido(Integer.parseInt(this.textCodigoContaCorrenteOrigem.getText()));

				ContaCorrenteVO contaDestino = new ContaCorrenteVO();
				contaDestino.setFilial(filial);
				contaDestino.setReduzido(Integer.parseInt(this.textCodigoContaCorrenteDestino.getText()));

				HistoricoPadraoVO historicoOrigem = new HistoricoPadraoVO();
				historicoOrigem.setFilial(filial);
				// The user's free text travels as the history VO description. It is empty when the
				// history does not allow describing, because controlaCampos clears it.
				historicoOrigem.setDescricao(this.textDescricaoHistoricoOrigemUsuario.getText());
				historicoOrigem.setCodigo(Integer.parseInt(this.textCodigoHistoricoOrigem.getText()));

				HistoricoPadraoVO historicoDestino = new HistoricoPadraoVO();
				historicoDestino.setFilial(filial);
				historicoDestino.setDescricao(this.textDescricaoHistoricoDestinoUsuario.getText());
				historicoDestino.setCodigo(Integer.parseInt(this.textCodigoHistoricoDestino.getText()));

				LancamentoBean lanctoBean = new LancamentoBean();
				// Default used when the two accounts do not both qualify: payment type "D" and no
				// payment details.
				lanctoBean.setTipoPagamento("D");

				if (this.transferenciaEntreContasCorrentes)
				{
					// Turns the combo's display text back into its letter code. Each branch below
					// reads only the detail fields that belong to that code.
					String tipoPagamento = Tipos.getTipoPagamento(this.comboTipoPagamento.getSelectedItem().toString());

					// A fresh bean replaces the default, so the "D" set above does not carry over.
					lanctoBean = new LancamentoBean();
					lanctoBean.setTipoPagamento(tipoPagamento);
					if (tipoPagamento.equalsIgnoreCase("Z"))
					{ // Autorizacao de Debito

						lanctoBean.setNumeroDocumento(this.textAutDebito.getText()); // Campo CODIGO
					}
					else if (tipoPagamento.equalsIgnoreCase("I") || tipoPagamento.equalsIgnoreCase("O"))
					{
						// Validity is optional. Empty text stores null; otherwise the text is
						// parsed as dd/MM/yyyy.
						lanctoBean.setValidadeCartao(Funcoes.textoVazio(this.textValidadeCartao.getText()) ? null : Funcoes.getData("dd/MM/yyyy", this.textValidadeCartao.getText()));
						lanctoBean.setNumeroCartao(this.textNumeroCartao.getText());
						lanctoBean.setCartaoCredito(this.cbxCartaoCredito.getSelectedItem().toString());
					}
					else if (tipoPagamento.equalsIgnoreCase("A") || tipoPagamento.equalsIgnoreCase("H") || tipoPagamento.equalsIgnoreCase("T") || tipoPagamento.equalsIgnoreCase("P"))
					{
						// Bank, agency, account and cheque number store null when empty, with the
						// bank code parsed as an integer. Sacado is copied as typed.
						lanctoBean.setBanco(Funcoes.textoVazio(this.textBanco.getText()) ? null : Integer.valueOf(Integer.parseInt(this.textBanco.getText())));
						lanctoBean.setAgencia(Funcoes.textoVazio(this.textAgencia.getText()) ? null : this.textAgencia.getText());
						lanctoBean.setConta(Funcoes.textoVazio(this.textContaCheque) ? null : this.textContaCheque.getText());
						lanctoBean.setNumeroCheque(Funcoes.textoVazio(this.textNumeroCheque) ? null : this.textNumeroCheque.getText());

						lanctoBean.setSacado(this.textSacado.getText());
					}

				}
				// Document type and observation are set on whichever bean is in use, in both
				// branches.
				lanctoBean.setTipoDocumento("C");
				lanctoBean.setObservacao("Lançamento gerado por Transferência entre Contas.");

				// Without either plan/cost access the panels were never laid out, so four empty
				// lists are sent. Otherwise the panels' plan-of-accounts and cost-centre lists are
				// passed, origin first.
				if (!Acesso.getAcesso(ACESSO_ALTERAR_CENTRO_CUSTO) && !Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS))
				{
					// Conexao.arquivaSQL follows a true result and anulaSQL a false one. An
					// exception from the call skips both and goes to the catch blocks.
					if (((LancamentoService) this.service).transferenciaEntreContas(contaOrigem, contaDestino, data, valor, lanctoBean, filial, usuario, estacao, historicoOrigem, historicoDestino, false, new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()))
					{
						Conexao.arquivaSQL();
						this.limparCampos();
						// Status 1 is set before controlaCampos so the refresh disables the
						// inputs, since only statuses 2 and 3 enable them.
						this.setStatus(1);
						this.controlaCampos();
					}
					else Conexao.anulaSQL();
				}
				else
				{
					if (((LancamentoService) this.service).transferenciaEntreContas(contaOrigem, contaDestino, data, valor, lanctoBean, filial, usuario, estacao, historicoOrigem, historicoDestino, false, this.panelPlanoCustoOrigem.getPlanoContas(), this.panelPlanoCustoOrigem.getCentrosCusto(), this.panelPlanoCustoDestino.getPlanoContas(), this.panelPlanoCustoDestino.getCentrosCusto()))
					{
						Conexao.arquivaSQL();
						this.limparCampos();
						this.setStatus(1);
						this.controlaCampos();
					}
					else Conexao.anulaSQL();
				}
			}
			catch (ConstrutorException e)
			{
				Funcoes.mensagem(this.getTopLevelAncestor(), e.getMessage(), Funcoes.MENSAGEM_ERRO);
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:86");
			}
		}
	}

	/**
	 * Resolves like the account lookup, but a found history also moves focus to the free-text
	 * description. The calling focusLost then runs controlaCampos and may redirect focus again.
	 */
	private void buscaHistoricoOrigem(String codigo)
	{
		if (Funcoes.textoVazio(codigo))
		{
			this.textCodigoHistoricoOrigem.setText("");
			this.textDescricaoHistoricoOrigem.setText("");

		}
		else
		{
			try
			{
				HistoricoPadraoVO historico = (HistoricoPadraoVO) this.historicoPadraoService.getVO(Variaveis.filialPadrao, codigo);
				if (historico != null)
				{
					this.textCodigoHistoricoOrigem.setText(historico.getCodigo().toString());
					this.textDescricaoHistoricoOrigem.setText(historico.getDescricao());
					this.textDescricaoHistoricoOrigemUsuario.grabFocus();
				}
				else this.textDescricaoHistoricoOrigem.setText("Não cadastrado");
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TransferenciaConta:461");
			}
		}
	}

	/**
	 * Search-dialog variant. After a selection it runs controlaCampos at once, so the description
	 * field's permission is applied before focus moves.
	 */
	private void buscaHistoricoOrigem()
	{
		try
		{
			this.textCodigoHistoricoOrigem.setText("");
			this.textDescricaoHistoricoOrigem.setText("");
			HistoricoPadraoVO historico = (HistoricoPadraoVO) this.historicoPadraoService.pesquisaVO(getTopLevelAncestor(), new HistoricoPadraoVO(), "Pesquisando históricos", true);
			if (historico != null)
			{
				this.textCodigoHistoricoOrigem.setText(historico.getCodigo().toString());
				this.textDescricaoHistoricoOrigem.setText(historico.getDescricao());

				this.controlaCampos();
			}
			else this.textDescricaoHistoricoOrigem.setText("Não cadastrado");
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TransferenciaConta:476");
		}
	}

	/**
	 * Destination lookup. Unlike the origin variant, it refreshes controls here instead of
	 * grabbing focus.
	 */
	private void buscaHistoricoDestino(String codigo)
	{
		if (Funcoes.textoVazio(codigo))
		{
			this.textCodigoHistoricoDestino.setText("");
			this.textDescricaoHistoricoDestino.setText("");

		}
		else
		{
			try
			{
				HistoricoPadraoVO historico = (HistoricoPadraoVO) this.historicoPadraoService.getVO(Variaveis.filialPadrao, codigo);
				if (historico != null)
				{
					this.textCodigoHistoricoDestino.setText(historico.getCodigo().toString());
					this.textDescricaoHistoricoDestino.setText(historico.getDescricao());

					this.controlaCampos();
				}
				else this.textDescricaoHistoricoDestino.setText("Não cadastrado");
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TransferenciaConta:461");
			}
		}
	}

	/**
	 * Search dialog for the destination history. It does not call controlaCampos itself;
	 * pressioneiF2 does so afterwards.
	 */
	private void buscaHistoricoDestino()
	{
		try
		{
			this.textCodigoHistoricoDestino.setText("");
			this.textDescricaoHistoricoDestino.setText("");
			HistoricoPadraoVO historico = (HistoricoPadraoVO) this.historicoPadraoService.pesquisaVO(getTopLevelAncestor(), new HistoricoPadraoVO(), "Pesquisando históricos", true);
			if (historico != null)
			{
				this.textCodigoHistoricoDestino.setText(historico.getCodigo().toString());
				this.textDescricaoHistoricoDestino.setText(historico.getDescricao());
			}
			else this.textDescricaoHistoricoDestino.setText("Não cadastrado");
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TransferenciaConta:476");
		}
	}
	
	@Override
	public String getRetornoParaPesquisa() 
	{
		return "";
	}
	
	@Override
	public String getCampoRetornoParaPesquisa()
	{
		return null;
	}
	
	/**
	 * Callback for the origin panel. It reads textValor, with empty text meaning 0.0, stores the
	 * amount as both value and total on lancamentoOrigem, and returns that same bean. novo() must
	 * already have created lancamentoOrigem.
	 */
	class BuscaBeanPreenchidoOrigem implements BuscaBeanPreenchido
	{
		@Override
		public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source)
		{
			Double valorTotal = new Double(0);
			if(!Funcoes.textoVazio(textValor))
			{
				valorTotal = Double.parseDouble(Funcoes.limpaDecimal(textValor.getText()));
			}
			lancamentoOrigem.setValor(valorTotal);
			lancamentoOrigem.setValorTotal(valorTotal);
			return lancamentoOrigem;
		}
	}
	/**
	 * Same as the origin callback, stamping the current amount on lancamentoDestino.
	 */
	class BuscaBeanPreenchidoDestino implements BuscaBeanPreenchido
	{
		@Override
		public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source)
		{
			Double valorTotal = new Double(0);
			if(!Funcoes.textoVazio(textValor))
			{
				valorTotal = Double.parseDouble(Funcoes.limpaDecimal(textValor.getText()));
			}
			lancamentoDestino.setValor(valorTotal);
			lancamentoDestino.setValorTotal(valorTotal);			
			return lancamentoDestino;
		}
	}
}
