package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoCaucao;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.PagamentoRepasse;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.ComponenteUtils;
import evtevex.util.FocusTraversalOnArray;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Cashier panel for one requisição. It shows exam, material and fee values, discount and surcharge
 * by percentage or amount, the payments already registered, and the details of the payment being
 * added.
 */
public class Caixa extends FrmPadrao {

	private CaixaService service;

	/**
	 * Starts at zero. It is replaced by the parsed textDesconto value each time that field loses
	 * focus, and set to zero when the field is empty.
	 */
	public BigDecimal valorDesconto = BigDecimal.ZERO;

	/**
	 * Rounding mode used when discount values are scaled to two places.
	 */
	private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();

	private String codigoFilial = Variaveis.filialPadrao;

	/**
	 * Stays -1 until a requisição is set. It is used in the req_totpago update when a caução
	 * payment is edited.
	 */
	private int codigoRequisicao = -1;

	/**
	 * While null, the payment-date limits are not checked when textData loses focus.
	 */
	private Date dataRequisicao;

	/**
	 * Cleared while testaDesconto runs, so the test is not started again from inside itself.
	 */
	private boolean isTestarDesconto = true;

	/**
	 * Lançamentos of saved caução payments removed through Editar.
	 */
	private ArrayList<LancamentoBean> listaLancamentosEstornados = new ArrayList<>();

	/**
	 * May be null or empty; the card-brand combo is then left empty.
	 */
	BandeirasCartoes[] cartoes = FinanceiroUtil.getCartoesCredito();

	/**
	 * Items follow the declaration order of TipoPagamento.
	 */
	public JComboBox comboFormaPagamento = new JComboBox<>(TipoPagamento.values());

	public JComboBox comboRepasse = new JComboBox<>();

	public GridBagConstraints gbc_labelVlrValorExames;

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
	public JScrollPane scrollPagamentos;
	public JPanel panelObservacoes;
	public JScrollPane scrollObservacoes;
	public JTextArea areaObservacoes;
	public JLabel labelBanco;
	public JLabel labelAgencia;
	public JLabel labelContaCorrente;
	public JLabel labelNumeroCheque;
	public JLabel labelDataPreDatado;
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
	public JLabel labelPix;
	public JLabel labelDataPix;
	public JLabel labelDataPromissoria;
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

	/**
	 * Last textDesconto text that was taken as the discount; it is empty at start.
	 */
	private String valorDescontoAnterior = "";

	/**
	 * Builds every component, wires the listeners and then loads the initial values. Many
	 * listeners read fields only when they fire, so they work with components created later in
	 * this method.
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
		comboRepasse.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// There is no state filter here, so a change of selection calls
				// verificaMudancaPlanoCategoria for both the deselected and the selected item.
				// This differs from comboFormaPagamento, which reacts only to SELECTED.
				verificaMudancaPlanoCategoria();

			}
		});
		textGuia = new TTextField(20, 3);
		textGuia.setMinimumSize(new Dimension(100, 20));
		textGuia.setPreferredSize(new Dimension(100, 20));

		textGuiaPrincipal = new TTextField(20, 3);
		textGuiaPrincipal.setMinimumSize(new Dimension(100, 20));
		textGuiaPrincipal.setPreferredSize(new Dimension(100, 20));

		textMatricula = new TTextField(30, 3);
		textMatricula.setMinimumSize(new Dimension(110, 20));
		textMatricula.setPreferredSize(new Dimension(110, 20));

		textPlano = new TTextField(50, 3);
		textPlano.setMinimumSize(new Dimension(100, 20));
		textPlano.setPreferredSize(new Dimension(100, 20));

		textPlano.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss, such as switching windows, does not trigger validation;
				// only a real move to another component does.
				if (e.isTemporary()) {
					return;
				}
				validarConvenioIBCM();
			}
		});

		textValidadeGuia = new TTextField(12, 4);
		textValidadeGuia.setMinimumSize(new Dimension(90, 20));
		textValidadeGuia.setPreferredSize(new Dimension(90, 20));
		textValidadeGuia.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// F2 opens the date picker through the button. The picker buttons are not
				// focusable, so the keyboard reaches them only this way. The button field is read
				// when the key is pressed, and it is assigned further down.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonValidadeGuia.doClick();
				}
			}
		});
		textValidadeCarteira = new TTextField(12, 4);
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

		textBanco = new TTextField(5, 1);
		textBanco.setMinimumSize(new Dimension(50, 20));
		textBanco.setPreferredSize(new Dimension(50, 20));
		textAgencia = new TTextField(10, 3);
		textAgencia.setMinimumSize(new Dimension(70, 20));
		textAgencia.setPreferredSize(new Dimension(70, 20));
		textContaCorrente = new TTextField(20, 3);
		textContaCorrente.setMinimumSize(new Dimension(80, 20));
		textContaCorrente.setPreferredSize(new Dimension(80, 20));
		textNumeroCheque = new TTextField(20, 3);
		textNumeroCheque.setMinimumSize(new Dimension(70, 20));
		textNumeroCheque.setPreferredSize(new Dimension(70, 20));
		textDataPreDatado = new TTextField(12, 4);
		textDataPreDatado.setMinimumSize(new Dimension(90, 20));
		textDataPreDatado.setPreferredSize(new Dimension(90, 20));
		textTransferenciaBancaria = new TTextField(5, 3);
		textTransferenciaBancaria.setMinimumSize(new Dimension(70, 20));
		textTransferenciaBancaria.setPreferredSize(new Dimension(70, 20));
		textBancoTransfenrencia = new TTextField(3, 1);
		textBancoTransfenrencia.setMinimumSize(new Dimension(50, 20));
		textBancoTransfenrencia.setPreferredSize(new Dimension(50, 20));
		textAgenciaTransfenrencia = new TTextField(5, 1);
		textAgenciaTransfenrencia.setMinimumSize(new Dimension(70, 20));
		textAgenciaTransfenrencia.setPreferredSize(new Dimension(70, 20));
		textContaTransfenrencia = new TTextField(15, 1);
		textContaTransfenrencia.setMinimumSize(new Dimension(80, 20));
		textContaTransfenrencia.setPreferredSize(new Dimension(80, 20));
		textDataTransferenciaBancaria = new TTextField(12, 4);
		textDataTransferenciaBancaria.setMinimumSize(new Dimension(90, 20));
		textDataTransferenciaBancaria.setPreferredSize(new Dimension(90, 20));
		textPix = new TTextField(50, 3);
		textPix.setMinimumSize(new Dimension(160, 20));
		textPix.setPreferredSize(new Dimension(160, 20));
		textDataPix = new TTextField(12, 4);
		textDataPix.setValidarConteudo(false);
		textDataPix.setMinimumSize(new Dimension(90, 20));
		textDataPix.setPreferredSize(new Dimension(90, 20));
		textDataPromissoria = new TTextField(12, 4);
		textDataPromissoria.setMinimumSize(new Dimension(90, 20));
		textDataPromissoria.setPreferredSize(new Dimension(90, 20));

		comboBandeira = new JComboBox<>();
		// The filled combo replaces the empty one only when cartoes is non-null and non-empty. The
		// sizes are set afterwards, so they apply to whichever instance is kept.
		if (cartoes != null && cartoes.length > 0) {
			comboBandeira = new JComboBox<>(cartoes);
		}
		comboBandeira.setMinimumSize(new Dimension(140, 20));
		comboBandeira.setPreferredSize(new Dimension(140, 20));
		textNumeroCartao = new TTextField(16, 1);
		textNumeroCartao.setMinimumSize(new Dimension(140, 20));
		textNumeroCartao.setPreferredSize(new Dimension(140, 20));

		textValidadeCartao = new TTextField(12, 12);
		textValidadeCartao.setMinimumSize(new Dimension(50, 20));
		textValidadeCartao.setPreferredSize(new Dimension(50, 20));

		// Retira o listener de data
		for (FocusListener focusListener : textValidadeCartao.getFocusListeners()) {
			// Only listeners that are TTextField instances, meaning the field's own handler, are
			// removed. Any other focus listeners on the field stay.
			if (focusListener instanceof TTextField) {
				textValidadeCartao.removeFocusListener(focusListener);
			}
		}
		textNumeroPromissoria = new TTextField(50, 3);
		textNumeroPromissoria.setMinimumSize(new Dimension(150, 20));
		textNumeroPromissoria.setPreferredSize(new Dimension(150, 20));

		textNomeFuncionario = new TTextField(50, 3);
		textNomeFuncionario.setMinimumSize(new Dimension(200, 20));
		textNomeFuncionario.setPreferredSize(new Dimension(200, 20));

		textSetorDescFolha = new TTextField(80, 3);
		textSetorDescFolha.setMinimumSize(new Dimension(200, 20));
		textSetorDescFolha.setPreferredSize(new Dimension(200, 20));

		textAutorizadoDescFolha = new TTextField(80, 3);
		textAutorizadoDescFolha.setMinimumSize(new Dimension(200, 20));
		textAutorizadoDescFolha.setPreferredSize(new Dimension(200, 20));

		textDocumentoBoleto = new TTextField(50, 3);
		textDocumentoBoleto.setMinimumSize(new Dimension(280, 20));
		textDocumentoBoleto.setPreferredSize(new Dimension(280, 20));
		textVencimentoBoleto = new TTextField(12, 4);
		textVencimentoBoleto.setMinimumSize(new Dimension(90, 20));
		textVencimentoBoleto.setPreferredSize(new Dimension(90, 20));

		buttonAdicionar = new JButton("Adicionar");
		buttonAdicionar.setPreferredSize(new Dimension(80, 20));
		buttonAdicionar.setMinimumSize(new Dimension(80, 20));
		buttonAdicionar.setMargin(new Insets(0, 0, 0, 0));
		buttonAdicionar.setMnemonic('i');
		// A new payment is first checked by validaDataPagamento.
		buttonAdicionar.addActionListener(a -> validaDataPagamento());

		GridBagLayout gbl_contentPane = new GridBagLayout();

		setLayout(gbl_contentPane);

		GridBagLayout gbl_panelCaixa = new GridBagLayout();
		setLayout(gbl_panelCaixa);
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
		// The action reads comboCaixa when the key is pressed, not here, so it reaches the combo
		// created below. The binding fires on key release.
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

		textData = new TTextField(12, 4);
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

		textHora = new TTextField(5, 6);
		textHora.setPreferredSize(new Dimension(60, 20));
		textHora.setMinimumSize(new Dimension(60, 20));
		GridBagConstraints gbc_textHora = new GridBagConstraints();
		gbc_textHora.anchor = GridBagConstraints.WEST;
		gbc_textHora.insets = new Insets(0, 0, 0, 0);
		gbc_textHora.gridx = 7;
		gbc_textHora.gridy = 0;
		add(textHora, gbc_textHora);

		labelAux1 = new JLabel("");
		GridBagConstraints gbc_labelAux1 = new GridBagConstraints();
		gbc_labelAux1.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelAux1.anchor = GridBagConstraints.WEST;
		// This empty filler takes all the horizontal weight, keeping the header fields packed to
		// the left.
		gbc_labelAux1.weightx = 1.0;
		gbc_labelAux1.insets = new Insets(0, 0, 0, 0);
		gbc_labelAux1.gridx = 8;
		gbc_labelAux1.gridy = 0;
		add(labelAux1, gbc_labelAux1);

		panelConteudo = new JPanel();
		panelConteudo.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelConteudo = new GridBagConstraints();
		// The content panel takes all the extra width and height, while the header row and the
		// payer panel keep their preferred height.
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

		textNomePagador = new TTextField(100, 3);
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

		textCpfPagador = new TTextFieldCPF(80);
		ComponenteUtils.novaMascaraCPF("###.###.###-##", new TTextFieldCPF[] { textCpfPagador });
		textCpfPagador.setMinimumSize(new Dimension(110, 20));
		textCpfPagador.setPreferredSize(new Dimension(110, 20));
		textCpfPagador.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss, such as switching windows, does not trigger the CPF
				// check.
				if (e.isTemporary()) {
					return;
				}
				// The CPF is checked only when the text contains a digit, so an empty or mask-only
				// field is accepted. An invalid CPF is selected and focus is pulled back.
				if (Funcoes.temNumero(textCpfPagador.getText().trim())) {
					if (!ValidaDoc.checkDoc(textCpfPagador.getText(), 8)) {
						Funcoes.mensagem(Caixa.this, "O CPF informado é inválido.", 2);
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

		textPercentualDesconto = new TTextField(5, 2, 2);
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

		textDesconto = new TTextField(8, 2, 2);
		textDesconto.setMinimumSize(new Dimension(80, 20));
		textDesconto.setPreferredSize(new Dimension(80, 20));
		GridBagConstraints gbcTextDesconto = new GridBagConstraints();
		gbcTextDesconto.insets = new Insets(0, 5, 0, 0);
		gbcTextDesconto.anchor = GridBagConstraints.WEST;
		gbcTextDesconto.gridx = 5;
		gbcTextDesconto.gridy = 0;
		panelValores.add(textDesconto, gbcTextDesconto);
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

		textPercentualAcrescimo = new TTextField(5, 2, 2);
		textPercentualAcrescimo.setPreferredSize(new Dimension(81, 20));
		textPercentualAcrescimo.setMinimumSize(new Dimension(81, 20));
		GridBagConstraints gbc_textPercentualAcrescimo = new GridBagConstraints();
		gbc_textPercentualAcrescimo.insets = new Insets(0, 0, 0, 0);
		gbc_textPercentualAcrescimo.anchor = GridBagConstraints.WEST;
		gbc_textPercentualAcrescimo.gridx = 3;
		gbc_textPercentualAcrescimo.gridy = 1;
		panelValores.add(textPercentualAcrescimo, gbc_textPercentualAcrescimo);

		textAcrescimo = new TTextField(8, 2, 2);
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

		textValorPago = new TTextField(8, 2, 2);
		textValorPago.setPreferredSize(new Dimension(80, 20));
		textValorPago.setMinimumSize(new Dimension(80, 20));
		textValorPago.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				// Every time the paid-value field gains focus, the detail panel is rebuilt for the
				// selected form.
				montaInformacoesPagamento(true);
			}
		});
		GridBagConstraints gbc_textValorPago = new GridBagConstraints();
		gbc_textValorPago.anchor = GridBagConstraints.WEST;
		gbc_textValorPago.insets = new Insets(0, 0, 0, 0);
		gbc_textValorPago.gridx = 1;
		gbc_textValorPago.gridy = 5;
		panelValores.add(textValorPago, gbc_textValorPago);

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

		labelAux4 = new JLabel("");
		GridBagConstraints gbc_labelAux4 = new GridBagConstraints();
		// This filler takes the spare space, so the value rows stay at the top left of
		// panelValores.
		gbc_labelAux4.weighty = 1;
		gbc_labelAux4.weightx = 1;
		gbc_labelAux4.fill = GridBagConstraints.BOTH;
		gbc_labelAux4.gridwidth = 7;
		gbc_labelAux4.gridx = 0;
		gbc_labelAux4.gridy = 8;
		panelValores.add(labelAux4, gbc_labelAux4);

		panelInformacoes = new JPanel();
		GridBagConstraints gbc_panelInformacoes = new GridBagConstraints();
		gbc_panelInformacoes.gridwidth = 6;
		gbc_panelInformacoes.insets = new Insets(5, 0, 0, 0);
		gbc_panelInformacoes.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelInformacoes.gridx = 0;
		gbc_panelInformacoes.gridy = 7;
		panelValores.add(panelInformacoes, gbc_panelInformacoes);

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
		listPagamentos.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (e.getFirstIndex() >= 0) {
					// Buttons are set only for the final selection, not while the selection is
					// still adjusting.
					if (!e.getValueIsAdjusting()) {
						Pagamento aux = (Pagamento) listPagamentos.getSelectedValue();
						// No selection hides both buttons.
						if (aux == null) {
							buttonEditar.setVisible(false);
							buttonEstorno.setVisible(false);
							return;
						}
						if (aux.salvo) {
							// A saved repasse payment returns here, so the permission rules at the
							// end of this listener cover only the other payments. A faturado
							// repasse cannot be removed.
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
								// Only a saved caução payment can be edited, because the Editar
								// handler casts the selection to PagamentoCaucao.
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
						// Final visibility of the reverse button. A repasse payment needs both
						// estorno permissions. A saved payment whose lançamento has a destino
						// needs the access for reversing transferred payments; otherwise
						// acessoPermitirEstorno decides. An unsaved payment can always be removed.
						if (aux.tipoPagamento.equalsIgnoreCase(TipoPagamento.REPASSE.tipo)) {
							buttonEstorno.setVisible(acessoPermitirEstorno && acessoPermitirEstornarRepasse);
						}
						else if (aux.salvo) {
							// verifica se o lançamento não foi transferido para a conta corrente
							if (aux.lancamentoDestino != null && !Acesso.getAcesso(acessoEstornarPagamentoTransferido)) {
								buttonEstorno.setVisible(false);
							}
							else {
								buttonEstorno.setVisible(acessoPermitirEstorno);
							}
						}
						else {
							buttonEstorno.setVisible(true);
						}
					}
				}
			}
		});
		// Adding or removing a payment recalculates the totals and refreshes the allowed forms,
		// the detail panel and the field states. Changes made to an element in place
		// (contentsChanged) trigger nothing.
		modeloListaAnteriores.addListDataListener(new ListDataListener() {

			@Override
			public void intervalRemoved(ListDataEvent e) {
				recalculaValores();
				controlaFormasPagamento(getValorRecebido());
				montaInformacoesPagamento(getValorRecebido() < getValorTotal() && !(getValorTotal() < 0));
				controlaCampos();
				// After a removal, the cursor returns to the paid-value field when it is enabled,
				// ready for the next amount.
				if (textValorPago.isEnabled()) {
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
		scrollPagamentos.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPagamentos.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		panelPagamentos.add(scrollPagamentos, BorderLayout.CENTER);

		buttonEditar = new JButton("Editar");
		buttonEditar.setMargin(new Insets(2, 10, 2, 10));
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

		areaObservacoes = new JTextArea(new TTextAreaDocument(500));
		scrollObservacoes = new JScrollPane(areaObservacoes);
		scrollObservacoes.setMinimumSize(new Dimension(20, 40));
		scrollObservacoes.setPreferredSize(new Dimension(20, 40));
		scrollObservacoes.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panelObservacoes.add(scrollObservacoes, BorderLayout.CENTER);

		// Tab order in the main panel and in the payment-detail panel follows these arrays. A new
		// field must be added here to join the cycle.
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] { comboCaixa, textData, textHora, panelPagador, panelConteudo, textNomePagador, textCpfPagador, panelValores, textPercentualDesconto, textDesconto, textPercentualAcrescimo, textAcrescimo, textValorPago, comboFormaPagamento, panelInformacoes, panelObservacoes, areaObservacoes, }));
		panelInformacoes.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] { textTransferenciaBancaria, textDataTransferenciaBancaria, textBanco, textAgencia, textContaCorrente, textNumeroCheque, textDataPreDatado, comboBandeira, textNumeroCartao, textValidadeCartao, textNumeroPromissoria, textNomeFuncionario, textSetorDescFolha, textAutorizadoDescFolha, textDocumentoBoleto, textVencimentoBoleto, buttonAdicionar, }));

		getContaCaixa(comboCaixa);
		recalculaValores();
		controlaCampos();
		/* Ações padrão */
		FocusAdapter focoCampos = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				((TTextField) e.getSource()).postActionEvent();
			}
		};
		KeyAdapter teclaCampos = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				((TTextField) e.getSource()).postActionEvent();
			}
		};

		ActionListener acaoCampos = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == textPercentualAcrescimo) {
					// A field is recalculated only when service.isValorAlterado reports that its
					// text differs from the value remembered for it. Focus loss and every key
					// release both post action events, so without this check the paired field
					// would be recomputed even when nothing was changed.
					if (service.isValorAlterado(textPercentualAcrescimo.getText(), valorPercentualAcrescimoAnterior)) {
						calculaValorAcrescimo();
					}
				}
				else if (e.getSource() == textPercentualDesconto) {
					if (service.isValorAlterado(textPercentualDesconto.getText(), valorDescontoPercentualAnterior)) {
						calculaValorDesconto();
					}
					// The flag is cleared while testaDesconto runs, so an action event that
					// reaches this listener from either discount field in the meantime skips the
					// test instead of starting a second one inside the first. The flag is set back
					// to true afterwards. The textDesconto branch below shares the same flag.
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
				// Whichever field fired, the allowed payment forms, the detail panel and the field
				// states are refreshed from the new totals.
				controlaFormasPagamento(getValorRecebido());
				// The detail panel opens only while something is still owed and the total is not
				// negative. A total of 150.00 with 100.00 received opens it. A total of 150.00
				// with 150.00 received, or a total of -10.00, does not.
				montaInformacoesPagamento(getValorRecebido() < getValorTotal() && !(getValorTotal() < 0));
				controlaCampos();
			}
		};
		textDesconto.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// atualiza o desconto quando o campo textDesconto é alterado manualmente
				valorDesconto = (!Funcoes.textoVazio(textDesconto)) ? new BigDecimal(textDesconto.getText()) : BigDecimal.ZERO;
				// The remembered text is set to the current text before calculaValorDesconto runs.
				// A later action event from textDesconto with the same text is then not seen as a
				// change, so it does not call calculaPercentualDesconto again.
				valorDescontoAnterior = textDesconto.getText();
				calculaValorDesconto();
			}
		});
		textPercentualDesconto.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// The double is turned into a BigDecimal through its string form, so 0.1 becomes
				// exactly 0.1 and not the long binary expansion that new BigDecimal(double) would
				// give. Both sides are then scaled to two places with the configured rounding
				// mode.
				BigDecimal vlrRecebido = new BigDecimal(String.valueOf(getValorRecebido())).setScale(2, round);
				// When the discount already covers everything not yet received, the remembered
				// discount text is cleared and the percentage is recalculated from the amount. For
				// example, a subtotal of 100.00 with 30.00 received and a discount of 70.00 gives
				// 70.00 <= 70.00, so the percentage is recalculated.
				if (getSubTotal().setScale(2, round).subtract(vlrRecebido).compareTo(new BigDecimal(textDesconto.getText())) <= 0) {
					setValorDescontoAnterior("");
					calculaPercentualDesconto();
				}
			}
		});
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
		textPercentualDesconto.addActionListener(acaoCampos);
		textDesconto.addActionListener(acaoCampos);
		textPercentualAcrescimo.addActionListener(acaoCampos);
		textAcrescimo.addActionListener(acaoCampos);
		// The paid-value field only recalculates the totals and does not go through the discount
		// and surcharge handling. Because teclaCampos is attached, this runs after every key
		// release.
		textValorPago.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				recalculaValores();
			}

		});

		textData.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field for a button skips the checks, so a button click is not
				// interrupted by a date message.
				if (e.getOppositeComponent() instanceof JButton) {
					return;
				}
				// Both limits apply only when dataRequisicao is set: the date may not be before
				// the requisition was opened, nor after the current moment. On failure, the text
				// is selected and focus is pulled back to the field.
				if (dataRequisicao != null && Funcoes.stringToDate(textData.getText()).before(dataRequisicao)) {
					Funcoes.mensagem(getTopLevelAncestor(), "A data de pagamento não pode ser inferior a data de abertura da requisição.", 2);
					textData.selectAll();
					ScreenUtil.requisitarFoco(textData);
				}
				else if (dataRequisicao != null && Funcoes.stringToDate(textData.getText()).after(new Date())) {
					Funcoes.mensagem(getTopLevelAncestor(), "A data de pagamento não pode ser superior a data atual.", 2);
					textData.selectAll();
					ScreenUtil.requisitarFoco(textData);
				}
			}
		});

		comboFormaPagamento.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only the newly selected form rebuilds the detail panel; the deselection event is
				// ignored.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					montaInformacoesPagamento(true);
				}
			}
		});

		buttonEstorno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				service.estonarPagamentos();
			}
		});

		buttonEditar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast relies on Editar being shown only for a saved caução payment by the
				// list selection listener.
				PagamentoCaucao pagamento = (PagamentoCaucao) listPagamentos.getSelectedValue();
				if (pagamento.salvo) {
					boolean resposta = Funcoes.mensagem(Caixa.this, "Deseja editar o pagamento caução de R$ " + Funcoes.formataDecimal(pagamento.valor.doubleValue()) + "?\nA operação não pode ser desfeita.", 4) == 0;
					if (resposta) {
						// Removing the element fires intervalRemoved, which recalculates the
						// totals before the database work below.
						modeloListaAnteriores.removeElement(pagamento);
						FilialVO filial = new FilialVO();
						filial.setCodigo(pagamento.codigoFilial);
						EstacaoVO estacao = new EstacaoVO();
						estacao.setCodigo(pagamento.codigoEstacao);
						// The removed payment's filial, estação, código and situação are kept in
						// listaLancamentosEstornados.
						LancamentoBean lancto = new LancamentoBean();
						lancto.setFilial(filial);
						lancto.setCodigo(pagamento.codigoLancamento);
						lancto.setEstacao(estacao);
						lancto.setSituacao(pagamento.situacao);
						listaLancamentosEstornados.add(lancto);
						/* Atualiza o total pago da requisição e estorna o lançamento do pagamento */
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								// This runs after the current event has been handled, so
								// getValorRecebidoSalvo already reflects the removal of the
								// payment. The requisição total is written first. The payment's
								// lançamento is then loaded again and reversed with "R".
								Statement st = Conexao.getStatement();
								try {
									StringBuilder buf = new StringBuilder();
									buf.append(" update requisicao ");
									buf.append("    set req_totpago = ").append(Funcoes.limpaDecimal(String.valueOf(getValorRecebidoSalvo())));
									buf.append("  where fil_codigo = ").append(codigoFilial);
									buf.append("    and req_codigo = ").append(codigoRequisicao);
									Conexao.execute(codigoFilial, st, buf);
									LancamentoBean lanctoAux = (LancamentoBean) new LancamentoService().get(codigoFilial, String.valueOf(pagamento.codigoLancamento), String.valueOf(pagamento.codigoEstacao));
									new LancamentoService().estornoCancelamento(lanctoAux, "R", false, null);
								}
								catch (Exception ex) {
									// On any failure the SQL work is rolled back through anulaSQL,
									// a failure of the rollback itself is ignored, and the error
									// is shown. The payment stays out of the list in both cases.
									try {
										Conexao.anulaSQL();
									}
									catch (Exception e1) {}
									ErrorLogger.mostraMensagem(Caixa.this, ex.getMessage(), ex.getStackTrace());
								}
							}
						});
						// The value of the removed payment goes back into the paid-value field so
						// it can be entered again.
						textValorPago.setText(Funcoes.formataDecimal(pagamento.valor.doubleValue()));
						recalculaValores();
						controlaCampos();
						ScreenUtil.requisitarFoco(textValorPago);
						ScreenUtil.requisitarFoco(comboRepasse);
						// Returning here skips the final controlaCampos call, which already ran
						// just above.
						return;
					}
				}
				else {
					// An unsaved payment is only taken out of the list, with no confirmation and
					// no database change.
					modeloListaAnteriores.removeElement(pagamento);
				}
				controlaCampos();
			}
		});
		/* Inicializar os dados */
		recalculaValores();

		mostraValores(null);
		listener();
		// Nothing has been received at start, so the allowed forms are set for a zero receipt.
		controlaFormasPagamento(0.0);
		montaInformacoesPagamento(true);
		controlaCampos();
		// limpaValores runs last, after the initial detail panel and field states are set.
		limpaValores();
		setName("Caixa");
		textPercentualDesconto.setName("textPercentualDesconto");
		textDesconto.setName("textDesconto");
	}
}
