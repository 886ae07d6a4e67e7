/*
 * Swing form that cancels an unreconciled financial entry, reverses a reconciled one, or reverses
 * an inter-account transfer, with the mode fixed by the constructor argument. An entry is found by
 * typed code or through a search dialog in the two buscaCodigo methods. validaLancamento checks it
 * against the mode's rules on situation and origin, and preencherCampos then shows it read-only
 * together with its planosContas and centrosCusto sets. A reason is picked through buscaMotivo,
 * and salvar runs validaCampos, takes the filial, code and station keys from getBeanPreenchido,
 * reloads the entry and passes it to LancamentoService.estornoCancelamento before archiving or
 * discarding the pending SQL through Conexao. The inherited status (3 after a passed validation, 1
 * after saving or a rejection) drives controlaCampos, while estacao and validacaoFeita carry state
 * from lookup to fill to save.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.service.cadastro.financeiro.MotivoCancelamentoService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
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
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * The inherited painelCentral, service field and status accessors are used throughout; tipoTela
 * selects titles, search filters, validation rules, the estornoCancelamento mode letter and the
 * access codes.
 */
public class Cancelamento extends FrmCadPadraoBeanLancamento {
	
	/**
	 * Caption labels; their text never changes after construction.
	 */
	private JLabel lblCodigo = new JLabel("Código:");
	private JLabel lblContaCorrente = new JLabel("Conta Corrente:");
	private JLabel lblDocumento = new JLabel("Documento:");
	private JLabel lblVencimento = new JLabel("Vencimento:");
	private JLabel lblValor = new JLabel("Valor:");
	private JLabel lblConciliacao = new JLabel("Conciliação:");
	private JLabel lblTipo = new JLabel("Tipo:");
	private JLabel lblTipoDocumento = new JLabel("Tipo Documento:");
	private JLabel lblObservacao = new JLabel("Observação:");
	
	private JLabel lblValorMulta = new JLabel(" (+) Multa:");
	private JLabel lblValorJuro = new JLabel(" (+) Juro:");
	private JLabel lblValorAcrescimo = new JLabel(" (+) Acréscimo:");
	private JLabel lblValorDesconto = new JLabel(" (-) Desconto:");
	private JLabel lblPercentualMulta = new JLabel("%");
	private JLabel lblPercentualJuro = new JLabel("%");
	private JLabel lblPercentualAcrescimo = new JLabel("%");
	private JLabel lblPercentualDesconto = new JLabel("%");
	private JLabel lblValorTotal = new JLabel("Valor Total"); 
	
	private JLabel lblDataCancelamento = new JLabel("Data Cancelamento:");
	private JLabel lblMotivoCancelamento = new JLabel("Motivo:");
	private JLabel lblDescricaoCancelamento = new JLabel("Observação:");
	
	/**
	 * Value labels for the loaded entry, written by preencherCampos and blanked by limparCampos;
	 * lblVlrTipo is also read back by getBeanPreenchido to set the bean's tipo.
	 */
	private JLabel lblVlrContaCorrente = new JLabel("");
	private JLabel lblVlrDocumento = new JLabel("");
	private JLabel lblVlrVencimento = new JLabel("");
	private JLabel lblVlrValor = new JLabel("");
	private JLabel lblVlrConciliacao = new JLabel("");
	private JLabel lblVlrTipo = new JLabel("");
	private JLabel lblVlrTipoDocumento = new JLabel("");
	
	/**
	 * Charge and discount amounts and their percentages, each formatted with the "0.00" pattern
	 * when an entry is loaded.
	 */
	private JLabel lblVlrValorMulta = new JLabel("");
	private JLabel lblVlrValorJuro = new JLabel("");
	private JLabel lblVlrValorDesconto = new JLabel("");
	private JLabel lblVlrValorAcrescimo = new JLabel("");
	private JLabel lblVlrPercentualMulta = new JLabel("");
	private JLabel lblVlrPercentualJuro = new JLabel("");
	private JLabel lblVlrPercentualDesconto = new JLabel("");
	private JLabel lblVlrPercentualAcrescimo = new JLabel("");
	private JLabel lblVlrValorTotal = new JLabel("");
	
	/**
	 * Sits inside scrObservacao; preencherCampos wraps its text in html tags so the JLabel renders
	 * it as HTML instead of a single unbroken line.
	 */
	private JLabel lblVlrObservacao = new JLabel("");
	
	/**
	 * textCodigo starts a lookup when it loses focus; textDataCancelamento is checked by
	 * Funcoes.verificaData in validaCampos.
	 */
	private TTextField textCodigo = new TTextField(10, TTextField.INTEIRO);
	private TTextField textDataCancelamento = new TTextField(10, TTextField.DATA);
	private TTextField textCodigoMotivo = new TTextField(5, TTextField.INTEIRO);
	/**
	 * Not editable or focusable, so only buscaMotivo writes it; the text "Não cadastrado" it
	 * receives for an unknown code is what validaCampos rejects.
	 */
	private TTextField textDescricaoMotivo = new TTextField();
	
	private JButton buttonBuscaLancamento	= new JButton();
	private JButton buttonBuscaMotivo 		= new JButton();
	private JButton buttonDataCancelamento 	= new JButton();
	
	/**
	 * Starts with a null bean and zero codes; preencherCampos later gives it the loaded entry and
	 * its sets, and it is shown only when the user holds the mode's visualisation access.
	 */
	private PanelPlanoContaCentroCusto panelPlanoContaCentroCusto = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L, Variaveis.filialPadrao);
	
	private JTextArea textObservacaoCancelamento = new JTextArea();
	
	/**
	 * scrObservacao scrolls the read-only observation label, and scrObservacaoCancelamento scrolls
	 * the editable cancellation note.
	 */
	private JScrollPane scrObservacao			 = new JScrollPane(lblVlrObservacao);
	private JScrollPane scrObservacaoCancelamento= new JScrollPane(textObservacaoCancelamento);
	
	/**
	 * Holds the date, reason and note inputs; buscaDataCancelamento also passes it to
	 * Funcoes.mostraData.
	 */
	JPanel panelMotivo;
	
	/**
	 * Sets taken from the loaded entry and cast to HashSet before being handed to the panel; a
	 * getter returning another Set type would throw ClassCastException.
	 */
	private HashSet planosContas;
	private HashSet centrosCusto;
	
	/**
	 * Station of the loaded entry, copied in preencherCampos and reset to null by limparCampos;
	 * getBeanPreenchido puts it on the bean, and salvar reads its code, so an entry must be loaded
	 * before saving.
	 */
	private EstacaoVO estacao = null;
	
	private MotivoCancelamentoService motivoCancelamentoService = new MotivoCancelamentoService();
	
	/**
	 * Set true only when validaLancamento passes, and reset by it and by limparCampos; while true,
	 * the typed-code lookup with a single match fills the fields without running validaLancamento
	 * and its messages again.
	 */
	private boolean validacaoFeita = false;
	
	/**
	 * Access codes parsed from fixed digit strings; the first three decide in the constructor
	 * whether the planosContas/centrosCusto panel is shown, and the last two feed defineAcessos in
	 * cancellation mode.
	 */
	private long ACESSO_CANCELAMENTO_VISUALIZAR_PLANOCONTA_CENTROCUSTO = Long.parseLong("0600400302");
	private long ACESSO_ESTORNO_LANCAMENTO_VISUALIZAR_PLANOCONTA_CENTROCUSTO = Long.parseLong("0600400804");
	private long ACESSO_ESTORNO_TRANSFERENCIA_VISUALIZAR_PLANOCONTA_CENTROCUSTO = Long.parseLong("0600401004");
	private long ACESSO_CANCELAMENTO_EDITAR = Long.parseLong("0600400303");
	private long ACESSO_CANCELAMENTO_APAGAR = Long.parseLong("0600400304");
	
	/**
	 * Screen modes; in validaLancamento, salvar, getModuloAcesso and defineAcessos any value other
	 * than 1 or 2 takes the transfer-reversal branch.
	 */
	public static final int TIPO_CANCELAMENTO = 1;
	public static final int TIPO_ESTORNO = 2;
	public static final int TIPO_ESTORNO_TRANSFERENCIA = 3;
	private int tipoTela = TIPO_CANCELAMENTO;
	
	/**
	 * Sets titles and icon for the mode, sizes every component, builds the GridBag layout of
	 * painelCentral and panelMotivo, assigns the LancamentoService and finishes with
	 * controlaCampos to set the initial enabled state.
	 */
	public Cancelamento(int tipoTela) {
		
		this.tipoTela = tipoTela;
		
		// An unrecognised tipoTela matches none of these branches and leaves the inherited titles
		// and icon unchanged.
		if (tipoTela == TIPO_CANCELAMENTO) {
			this.setLabelDescricao("Realiza o cancelamento de lançamentos financeiros não conciliados");
			this.setLabelFormulario("Cancelamento de Lançamentos");
			this.setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/cancela_lancamento.jpg"));
		}
		else if (tipoTela == TIPO_ESTORNO) {
			this.setLabelDescricao("Realiza o estorno de lançamentos financeiros conciliados");
			this.setLabelFormulario("Estorno de Lançamentos");
			this.setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/estorno_lancamento.jpg"));
		}
		else if (tipoTela == TIPO_ESTORNO_TRANSFERENCIA) {
			this.setLabelDescricao("Realiza o estorno de transferências entre contas");
			this.setLabelFormulario("Estorno de Transferências entre Contas");
			this.setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/cancel_conciliacao.jpg"));
		}
		
		// Gives the value labels an empty titled border so they show as framed boxes even when
		// their text is blank.
		ScreenUtil.setBorda(new Component[]{lblVlrTipo, lblVlrTipoDocumento, lblVlrContaCorrente, lblVlrDocumento, lblVlrVencimento, lblVlrValor, lblVlrValorTotal
				, lblVlrValorMulta, lblVlrValorJuro, lblVlrValorDesconto, lblVlrValorAcrescimo, lblVlrPercentualMulta, lblVlrPercentualJuro, lblVlrPercentualDesconto, lblVlrPercentualAcrescimo, lblVlrValorTotal, lblVlrConciliacao}, new TitledBorder(""));
		
		Dimension d;
		
		// d is reassigned at each new size and reused by every following component until the next
		// assignment; for example, the 100x20 size set for lblVlrConciliacao also applies to the
		// value labels and textDataCancelamento after it.
		textCodigo.setPreferredSize(d = new Dimension(78,20));
		textCodigo.setMinimumSize(d);
		// Leaving the code field runs the typed-code lookup; an empty field clears the whole form
		// instead.
		textCodigo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaCodigo(textCodigo.getText(), Variaveis.codigoEstacao);
			}
		});
		
		// Not focusable, so clicking it does not take focus from textCodigo and does not fire that
		// field's focus-lost lookup before the search dialog opens.
		buttonBuscaLancamento.setFocusable(false);
		buttonBuscaLancamento.setText("");
		buttonBuscaLancamento.setPreferredSize(d = new Dimension(20,20));
		buttonBuscaLancamento.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaLancamento);
		buttonBuscaLancamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaCodigo();
			}
		});
		
		// Shared 100x20 size for the single-line value labels and the cancellation date field.
		lblVlrConciliacao.setPreferredSize(d = new Dimension(100,20));
		lblVlrConciliacao.setMinimumSize(d);
		
		lblVlrVencimento.setPreferredSize(d);
		lblVlrVencimento.setMinimumSize(d);
		
		lblVlrValor.setPreferredSize(d);
		lblVlrValor.setMinimumSize(d);
		
		lblVlrValorMulta.setPreferredSize(d);
		lblVlrValorMulta.setMinimumSize(d);
		
		lblVlrTipo.setPreferredSize(d);
		lblVlrTipo.setMinimumSize(d);
		
		lblVlrTipoDocumento.setPreferredSize(d);
		lblVlrTipoDocumento.setMinimumSize(d);
		
		lblVlrValorJuro.setPreferredSize(d);
		lblVlrValorJuro.setMinimumSize(d);
		
		lblVlrValorAcrescimo.setPreferredSize(d);
		lblVlrValorAcrescimo.setMinimumSize(d);
		
		lblVlrValorDesconto.setPreferredSize(d);
		lblVlrValorDesconto.setMinimumSize(d);
		
		lblVlrValorTotal.setPreferredSize(d);
		lblVlrValorTotal.setMinimumSize(d);
		
		textDataCancelamento.setPreferredSize(d);
		textDataCancelamento.setMinimumSize(d);
		
		lblVlrContaCorrente.setPreferredSize(d = new Dimension(230,20));
		lblVlrContaCorrente.setMinimumSize(d);
		
		lblVlrDocumento.setPreferredSize(d = new Dimension(300,20));
		lblVlrDocumento.setMinimumSize(d);
		
		// 70x20 size for the percentage labels, also reused by textCodigoMotivo below.
		lblVlrPercentualMulta.setPreferredSize(d = new Dimension(70,20));
		lblVlrPercentualMulta.setMinimumSize(d);
		
		lblVlrPercentualJuro.setPreferredSize(d);
		lblVlrPercentualJuro.setMinimumSize(d);
		
		lblVlrPercentualAcrescimo.setPreferredSize(d);
		lblVlrPercentualAcrescimo.setMinimumSize(d);
		
		lblVlrPercentualDesconto.setPreferredSize(d);
		lblVlrPercentualDesconto.setMinimumSize(d);
		
		textCodigoMotivo.setPreferredSize(d);
		textCodigoMotivo.setMinimumSize(d);
		// Leaving the reason code field looks the reason up and fills or clears its description.
		textCodigoMotivo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaMotivo(textCodigoMotivo.getText());
			}
		});
		
		
		scrObservacao.setPreferredSize(d = new Dimension(100,30));
		scrObservacao.setMinimumSize(d);
		
		// ScreenUtil.montaSaidaTextArea configures the note area, which is then read as plain text
		// by getBeanPreenchido and validaCampos.
		ScreenUtil.montaSaidaTextArea(textObservacaoCancelamento);
		
		buttonDataCancelamento.setPreferredSize(d = new Dimension(20,20));
		buttonDataCancelamento.setMinimumSize(d);
		buttonDataCancelamento.setMargin(new Insets(2, 2, 2, 2));
		Funcoes.imagemPesquisa(buttonDataCancelamento);
		buttonDataCancelamento.setFocusable(false);
		buttonDataCancelamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaDataCancelamento();
			}
		});
		
		// Reuses the 20x20 size last assigned to d for buttonDataCancelamento.
		buttonBuscaMotivo.setFocusable(false);
		buttonBuscaMotivo.setText("");
		buttonBuscaMotivo.setPreferredSize(d);
		buttonBuscaMotivo.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaMotivo);
		buttonBuscaMotivo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaMotivo();
			}
		});
		
		textDescricaoMotivo.setPreferredSize(d = new Dimension(200,20));
		textDescricaoMotivo.setMinimumSize(d);
		textDescricaoMotivo.setEditable(false);
		textDescricaoMotivo.setFocusable(false);
		
		// A small preferred size; the scroll pane actually grows through the HORIZONTAL fill and
		// weightx it gets when added to panelMotivo.
		scrObservacaoCancelamento.setPreferredSize(d = new Dimension(20,30));
		scrObservacaoCancelamento.setMinimumSize(d);
		
		painelCentral.setLayout(new GridBagLayout());
		
		// Borderless and read-only through controlaCampos(false), so on this form it only displays
		// the sets of the loaded entry.
		panelPlanoContaCentroCusto.setBorder(null);
		panelPlanoContaCentroCusto.setPreferredSize(d = new Dimension(20,20));
		panelPlanoContaCentroCusto.setMinimumSize(d);
		panelPlanoContaCentroCusto.controlaCampos(false);
		
		// One constraints object is reused for every add; GridBagLayout stores a copy on each add,
		// so every field changed for one component (fill, insets, weights, gridwidth) must be set
		// back before the next one.
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		lblCodigo.setLabelFor(textCodigo);
		lblCodigo.setDisplayedMnemonic('i');
		painelCentral.add(lblCodigo, c);
		c.gridx++;
		painelCentral.add(textCodigo, c);
		c.gridx++;
		painelCentral.add(buttonBuscaLancamento, c);
		
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(lblTipo, c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(lblVlrTipo, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(lblContaCorrente, c);
		c.gridx++;
		// Spans nine columns with weightx 1 and horizontal fill, so this row absorbs the extra
		// width and sets the grid width used by the rows below.
		c.gridwidth = 9;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		painelCentral.add(lblVlrContaCorrente, c);
		
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		painelCentral.add(lblTipoDocumento, c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(lblVlrTipoDocumento, c);
		c.gridx += 2;
		// The wider left inset separates the second label/value pair of a row from the first one.
		c.insets = new Insets(1, 20, 1, 1);
		painelCentral.add(lblDocumento, c);
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx += 2;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(lblVlrDocumento, c);
		
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(lblObservacao, c);
		c.gridx++;
		c.gridwidth = 9;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(scrObservacao, c);
		
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(lblVencimento, c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(lblVlrVencimento, c);
		c.gridx += 2;
		c.insets = new Insets(1, 20, 1, 1);
		painelCentral.add(lblConciliacao, c);
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx += 2;
		painelCentral.add(lblVlrConciliacao, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(lblValor, c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(lblVlrValor, c);
		
		// Row layout: amount label over two columns, then the percentage value, the "%" sign and
		// the matching pair for the second charge in single columns.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(lblValorMulta, c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(lblVlrValorMulta, c);
		c.gridx += 2;
		c.gridwidth = 1;
		painelCentral.add(lblVlrPercentualMulta, c);
		c.gridx++;
		painelCentral.add(lblPercentualMulta, c);
		c.gridx++;
		painelCentral.add(lblValorJuro, c);
		c.gridx++;
		painelCentral.add(lblVlrValorJuro, c);
		c.gridx++;
		painelCentral.add(lblVlrPercentualJuro, c);
		c.gridx++;
		painelCentral.add(lblPercentualJuro, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(lblValorAcrescimo, c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(lblVlrValorAcrescimo, c);
		c.gridx += 2;
		c.gridwidth = 1;
		painelCentral.add(lblVlrPercentualAcrescimo, c);
		c.gridx++;
		painelCentral.add(lblPercentualAcrescimo, c);
		c.gridx++;
		painelCentral.add(lblValorDesconto, c);
		c.gridx++;
		painelCentral.add(lblVlrValorDesconto, c);
		c.gridx++;
		painelCentral.add(lblVlrPercentualDesconto, c);
		c.gridx++;
		painelCentral.add(lblPercentualDesconto, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(lblValorTotal, c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(lblVlrValorTotal, c);
		
		// The panel row takes all extra height (weighty 1) and spans ten columns with BOTH fill.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 10;
		c.fill = GridBagConstraints.BOTH;
		// Each mode checks its own visualisation code; without that access an empty JPanel fills
		// the same cell so the row keeps its weights and the rows below do not move.
		if ((tipoTela == TIPO_CANCELAMENTO && Acesso.getAcesso(ACESSO_CANCELAMENTO_VISUALIZAR_PLANOCONTA_CENTROCUSTO)) ||
			(tipoTela == TIPO_ESTORNO && Acesso.getAcesso(ACESSO_ESTORNO_LANCAMENTO_VISUALIZAR_PLANOCONTA_CENTROCUSTO)) ||
			(tipoTela == TIPO_ESTORNO_TRANSFERENCIA && Acesso.getAcesso(ACESSO_ESTORNO_TRANSFERENCIA_VISUALIZAR_PLANOCONTA_CENTROCUSTO))) {
			painelCentral.add(panelPlanoContaCentroCusto, c);
		}
		else {
			painelCentral.add(new JPanel(), c);
		}
		
		// panelMotivo goes in the next outer row, keeping gridx 0 and gridwidth 10 from the
		// previous row, with horizontal fill only.
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelMotivo = new JPanel(new GridBagLayout());
		painelCentral.add(panelMotivo, c);
		
		// The same constraints object is now used for the inner panelMotivo grid; gridy keeps the
		// outer row number, which only shifts the inner rows because empty rows take no space in
		// GridBagLayout.
		c.gridx = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 1, 1, 1);
		lblDataCancelamento.setLabelFor(textDataCancelamento);
		lblDataCancelamento.setDisplayedMnemonic('D');
		panelMotivo.add(lblDataCancelamento, c);
		c.gridx++;
		c.gridwidth = 2;
		panelMotivo.add(textDataCancelamento, c);
		c.gridx += 2;
		c.gridwidth = 1;
		panelMotivo.add(buttonDataCancelamento, c);
		c.gridx++;
		c.insets = new Insets(10, 20, 1, 1);
		lblMotivoCancelamento.setLabelFor(textCodigoMotivo);
		lblMotivoCancelamento.setDisplayedMnemonic('M');
		panelMotivo.add(lblMotivoCancelamento, c);
		c.gridx++;
		c.gridwidth = 2;
		c.insets = new Insets(10, 1, 1, 1);
		panelMotivo.add(textCodigoMotivo, c);
		c.gridx += 2;
		c.gridwidth = 1;
		panelMotivo.add(buttonBuscaMotivo, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 5;
		panelMotivo.add(textDescricaoMotivo, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		lblDescricaoCancelamento.setLabelFor(textObservacaoCancelamento);
		lblDescricaoCancelamento.setDisplayedMnemonic('b');
		panelMotivo.add(lblDescricaoCancelamento, c);
		c.gridx++;
		// The note spans twelve inner columns with weightx 1, so it stretches to the panel's full
		// width under the date and reason row.
		c.gridwidth = 12;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelMotivo.add(scrObservacaoCancelamento, c);
		
		// Later code casts service to LancamentoService, which depends on this assignment.
		service = new LancamentoService();
		
		controlaCampos();
	}
	
	/**
	 * Enables the code, date, reason and note inputs only in status 2 or 3; status 1, set after a
	 * save or a rejected entry, disables them.
	 */
	protected void controlaCampos() { 
		boolean habilitar = getStatus() == 3
							|| getStatus() == 2;
		textCodigo.setEnabled(habilitar);
		buttonBuscaLancamento.setEnabled(habilitar);
		textDataCancelamento.setEnabled(habilitar);
		buttonDataCancelamento.setEnabled(habilitar);
		textObservacaoCancelamento.setEnabled(habilitar);
		textCodigoMotivo.setEnabled(habilitar);
		textDescricaoMotivo.setEnabled(habilitar);
		buttonBuscaMotivo.setEnabled(habilitar);
	}
	
	/**
	 * Builds the bean salvar uses for its keys: the filial comes from Variaveis.filialPadrao, the
	 * user from Variaveis.login and the station from the estacao field. The entry code is parsed
	 * only in status 3, and the reason code is parsed with Integer.parseInt, so validaCampos must
	 * have rejected an empty reason first or a NumberFormatException results.
	 */
	protected AbstractThreadBean getBeanPreenchido() {
		
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		
		LancamentoBean lancamento = new LancamentoBean();
		
		lancamento.setFilial(filial);
		lancamento.setEstacao(estacao);
		lancamento.setUsuarioCancelado(usuario);
		
		if (getStatus() == 3) {
			lancamento.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		
		// An empty date field leaves the cancellation date null instead of parsing it.
		lancamento.setDataCancelado(Funcoes.textoVazio(textDataCancelamento.getText())? null: Funcoes.stringToDate(textDataCancelamento.getText()));
	
		lancamento.setSituacao("C");
		
		MotivoCancelamentoVO motivo = new MotivoCancelamentoVO();
		motivo.setFilial(filial);
		motivo.setCodigo(Integer.parseInt(textCodigoMotivo.getText()));
		motivo.setDescricao(textDescricaoMotivo.getTextDB());
	
		lancamento.setMotivoCancelado(motivo);
		
		lancamento.setDescricaoCancelado(textObservacaoCancelamento.getText());
		
		// Recovers the type code from its displayed text: text equal to
		// Tipos.tipoLancamentoCaixa("C") gives "C", any other non-empty text gives "D", and an
		// empty label leaves tipo unset.
		if (!Funcoes.textoVazio(lblVlrTipo.getText())) {
			if (lblVlrTipo.getText().equalsIgnoreCase(Tipos.tipoLancamentoCaixa("C"))) 
				lancamento.setTipo("C");
			else
				lancamento.setTipo("D");
		}
		
		return lancamento;
	}
	
	protected String getCopiaFiliais() { return null; }
	
	/**
	 * Blanks every displayed value and input, drops the station and the panel contents and clears
	 * validacaoFeita so the next lookup validates again; it changes neither status nor the enabled
	 * state of textCodigo, which callers set themselves.
	 */
	protected void limparCampos() { 
		textCodigo.setText("");
		
		lblVlrContaCorrente.setText("");
		lblVlrDocumento.setText("");
		lblVlrVencimento.setText("");
		lblVlrValor.setText("");
		lblVlrConciliacao.setText("");
		lblVlrTipo.setText("");
		lblVlrTipoDocumento.setText("");
		
		lblVlrValorMulta.setText("");
		lblVlrValorJuro.setText("");
		lblVlrValorDesconto.setText("");
		lblVlrValorAcrescimo.setText("");
		lblVlrPercentualMulta.setText("");
		lblVlrPercentualJuro.setText("");
		lblVlrPercentualDesconto.setText("");
		lblVlrPercentualAcrescimo.setText("");
		lblVlrValorTotal.setText("");
		
		lblVlrObservacao.setText("");
		
		textDataCancelamento.setText("");
		textCodigoMotivo.setText("");
		textDescricaoMotivo.setText("");
		textObservacaoCancelamento.setText("");
		
		estacao = null;
		
		panelPlanoContaCentroCusto.limparCampos();
		
		validacaoFeita = false;
	}
	 
	/**
	 * Returns null; entries are looked up through the buscaCodigo methods.
	 */
	protected AbstractThreadBean pesquisar() { return null; }
	
	/**
	 * Expects a LancamentoBean whose conta corrente and numeric amounts are non-null, since each
	 * is dereferenced for formatting. Dates use "dd/MM/yyyy" and amounts "0.00", so a value of
	 * 12.5 is shown as "12.50".
	 */
	protected void preencherCampos(AbstractThreadBean bean) {
		
		LancamentoBean lancamento = (LancamentoBean) bean;
		
		textCodigo.setText(Integer.toString(lancamento.getCodigo()));
		
		lblVlrContaCorrente.setText(lancamento.getContaCorrente().getConta());
		lblVlrDocumento.setText(lancamento.getNumeroDocumento());
		lblVlrVencimento.setText(Funcoes.formataData("dd/MM/yyyy",lancamento.getDataVencimento()));
		lblVlrValor.setText(Funcoes.formataDecimal("0.00", lancamento.getValor().doubleValue()));
		lblVlrConciliacao.setText(Funcoes.formataData("dd/MM/yyyy",lancamento.getDataConciliacao()));
		lblVlrTipo.setText(Tipos.tipoLancamentoCaixa(lancamento.getTipo()));
		lblVlrTipoDocumento.setText(Tipos.tipoDocumento(lancamento.getTipoDocumento()));
		
		lblVlrValorMulta.setText(Funcoes.formataDecimal("0.00", lancamento.getValorMulta().doubleValue()));
		lblVlrValorJuro.setText(Funcoes.formataDecimal("0.00", lancamento.getValorJuro().doubleValue()));
		lblVlrValorDesconto.setText(Funcoes.formataDecimal("0.00", lancamento.getValorDesconto().doubleValue()));
		lblVlrValorAcrescimo.setText(Funcoes.formataDecimal("0.00", lancamento.getValorAcrescimo().doubleValue()));
		lblVlrPercentualMulta.setText(Funcoes.formataDecimal("0.00", lancamento.getPercentualMulta().doubleValue()));
		lblVlrPercentualJuro.setText(Funcoes.formataDecimal("0.00", lancamento.getPercentualJuro().doubleValue()));
		lblVlrPercentualDesconto.setText(Funcoes.formataDecimal("0.00", lancamento.getPercentualDesconto().doubleValue()));
		lblVlrPercentualAcrescimo.setText(Funcoes.formataDecimal("0.00", lancamento.getPercentualAcrescimo().doubleValue()));
		lblVlrValorTotal.setText(Funcoes.formataDecimal("0.00", lancamento.getValorTotal().doubleValue()));
		
		if (lancamento.getObservacao() != null)
			lblVlrObservacao.setText("<html>" + lancamento.getObservacao() + "</html>");
		else
			lblVlrObservacao.setText("");
		
		// Kept so getBeanPreenchido and salvar can address the entry by filial, code and station.
		estacao = lancamento.getEstacao();
		
		// Locks the code once an entry is shown; the lookup paths enable it again only after a
		// rejection.
		textCodigo.setEnabled(false);
		
		// Clears the panel before giving it the new bean so lines from a previously shown entry do
		// not remain; each set is stored before its popular call reads it.
		panelPlanoContaCentroCusto.limparCampos();
		
		panelPlanoContaCentroCusto.setBean(lancamento);
		planosContas = (HashSet) lancamento.getPlanosContas(); 
		panelPlanoContaCentroCusto.setPlanoContas(planosContas);
		panelPlanoContaCentroCusto.popularPlanoConta();
		centrosCusto = (HashSet) lancamento.getCentrosCusto();
		panelPlanoContaCentroCusto.setCentrosCusto(centrosCusto);
		panelPlanoContaCentroCusto.popularCentroCusto();
	}
	
	/**
	 * Checks in this order: entry code present, cancellation date non-empty and valid, reason code
	 * present and not marked "Não cadastrado", then a note when the stored reason requires
	 * justification. The first failure shows a warning, moves focus to that field and returns
	 * false.
	 */
	public boolean validaCampos() {
		if (Funcoes.textoVazio(textCodigo)) {
			Funcoes.mensagem(this, "O lançamento deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigo);
			return false;
		}
		
		if (Funcoes.textoVazio(textDataCancelamento.getText()) || !Funcoes.verificaData(textDataCancelamento.getText())) {
			Funcoes.mensagem(this, "Data de cancelamento inválida", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataCancelamento);
			return false;
		}
		
		if (Funcoes.textoVazio(textCodigoMotivo.getText()) || textDescricaoMotivo.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Motivo cancelamento não preenchido", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoMotivo);
			return false;
		}
		
		try {
			
			// The reason is read again from the service because the form keeps only its code and
			// description, while the justification flag lives on the stored record.
			MotivoCancelamentoVO motivo = (MotivoCancelamentoVO) motivoCancelamentoService.getVO(Variaveis.filialPadrao, textCodigoMotivo.getText());
			MotivoCancelamentoBean m = (MotivoCancelamentoBean) motivoCancelamentoService.voToBean(motivo, MotivoCancelamentoBean.class);
			
			if (m.getExigeJustificativa() && Funcoes.textoVazio(textObservacaoCancelamento.getText())) {
				Funcoes.mensagem(this, "Observação do motivo cancelamento não preenchido", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textObservacaoCancelamento);
				return false;
			}
			
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "Cancelamento:667");
		}
		
		return true;
	}
	
	/**
	 * Typed-code lookup by filial and code. No match warns the user and refocuses the field; one
	 * match is converted to a bean and validated unless validacaoFeita is already true; several
	 * matches open a selection dialog, whose choice is always validated.
	 */
	private void buscaCodigo(String codigoLancamento, String codigoEstacao) {
		
		if (Funcoes.textoVazio(codigoLancamento)) {
			limparCampos();
			return;
		}
		
		try {
	      Set lancamentos = ((LancamentoService) service).getVOs(Variaveis.filialPadrao, codigoLancamento);

			// A null result and an empty set are treated alike as not found.
			if (lancamentos  == null || (lancamentos != null && lancamentos.size() == 0)) {
				Funcoes.mensagem(this, "Lançamento não localizado", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodigo);
				return;
		  } else
	      if (lancamentos != null && lancamentos.size() == 1) {
	         LancamentoBean lcto  = (LancamentoBean) service.voToBean((LancamentoVO) lancamentos.toArray()[0], LancamentoBean.class);
	         
	         if (validacaoFeita || validaLancamento(lcto)) {
	            preencherCampos(lcto);
	         }
	         else {
	            limparCampos();
	            textCodigo.setEnabled(true);
	            ScreenUtil.requisitarFoco(textCodigo);
	         }
	      }
	      else {
	            // If novaInstancia returns null, nothing further happens and the form keeps its
	            // current contents.
	            SelecionarLancamentoLocalizado sel = SelecionarLancamentoLocalizado.novaInstancia(this.getTopLevelAncestor());
	            
	            if (sel != null) {
	               // Only LancamentoVO elements are offered in the dialog; any other object in the
	               // set is skipped.
	               for (Object o : lancamentos) {
	                  if (o instanceof LancamentoVO) {
	                     sel.adicionarLancamentoVO((LancamentoVO) o);
	                  }
	               }
	               
	               sel.setVisible(true);
	               
	               // The choice is read after setVisible returns; a cancelled dialog or no
	               // selection only shows a warning and leaves the form as it was.
	               if (sel.getOK() && sel.getLancamentoSelecionado() != null) {
	                  LancamentoBean lctoSel = (LancamentoBean) service.voToBean(sel.getLancamentoSelecionado(), LancamentoBean.class);
	                  if (validaLancamento(lctoSel)) {
	                     preencherCampos(lctoSel);
	                  }
	                  else {
	                     limparCampos();
	                     textCodigo.setEnabled(true);
	                     ScreenUtil.requisitarFoco(textCodigo);
	                  }
	               }
	               else {
	                  Funcoes.mensagem(this, "Lançamento não selecionado", Funcoes.MENSAGEM_AVISO);
	                  ScreenUtil.requisitarFoco(textCodigo);
	               }
	            }
	        }
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Cancelamento:646");
		}
	}
	
	/**
	 * Search-dialog lookup. The form is cleared first, then the dialog is filtered by mode:
	 * situation 'A' for cancellation, 'O' for reversal, and for transfers any situation except 'C'
	 * with origin 'E'. The selected row is reloaded as a full bean by filial, code and station
	 * before it is validated.
	 */
	private void buscaCodigo() {
		try {
			
			limparCampos();
			
			LancamentoVO lancamento = null;
			if(tipoTela == TIPO_CANCELAMENTO)
				lancamento = (LancamentoVO) ((LancamentoService) service).pesquisaVO(getTopLevelAncestor(), new LancamentoVO(), "Pesquisando Lançamentos Abertos",  " and lcx_situacao = upper('A') ", true);
			else if(tipoTela == TIPO_ESTORNO)
				lancamento = (LancamentoVO) ((LancamentoService) service).pesquisaVO(getTopLevelAncestor(), new LancamentoVO(), "Pesquisando Lançamentos Conciliados",  " and lcx_situacao = upper('O') ", true);
			else if(tipoTela == TIPO_ESTORNO_TRANSFERENCIA)
				lancamento = (LancamentoVO) ((LancamentoService) service).pesquisaVO(getTopLevelAncestor(), new LancamentoVO(), "Pesquisando Lançamentos Conciliados",  " and lcx_situacao <> upper('C') and lcx_tipoorigem = upper('E') ", true);
			
			// A cancelled search, or a tipoTela that matches no branch, leaves lancamento null and
			// the form empty.
			if (lancamento == null)
				return;
			
			LancamentoVO v = lancamento;

			LancamentoBean lcto = (LancamentoBean) ((LancamentoService)service).get(v.getFilial().getCodigo().toString(), v.getCodigo().toString(), v.getEstacao().getCodigo().toString());

			if (validaLancamento(lcto)) {
				preencherCampos(lcto);
				
				// After a successful fill, focus goes to the cancellation date, the next input the
				// user needs.
				if(textDataCancelamento.isEnabled() && textDataCancelamento.isFocusable())
					textDataCancelamento.grabFocus();
			}
			else {
				textCodigo.setEnabled(true);
				ScreenUtil.requisitarFoco(textCodigo);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Cancelamento:658");
		}
	}
	
	/**
	 * Opens the date picker for textDataCancelamento from its button, with panelMotivo passed
	 * along.
	 */
	private void buscaDataCancelamento() {
		Funcoes.mostraData(textDataCancelamento, buttonDataCancelamento, panelMotivo, true);
	}
	
	/**
	 * An empty code clears both reason fields. A found reason rewrites the code from the stored
	 * value and fills the description, while an unknown code keeps the typed text and sets the
	 * description to "Não cadastrado".
	 */
	private void buscaMotivo(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoMotivo.setText("");
			textDescricaoMotivo.setText("");
			return;
		}
		
		try {
			MotivoCancelamentoVO motivo = (MotivoCancelamentoVO) motivoCancelamentoService.getVO(Variaveis.filialPadrao, codigo);
		
			if (motivo != null) {
				textCodigoMotivo.setText(motivo.getCodigo().toString());
				textDescricaoMotivo.setText(motivo.getDescricao());
			}
			else {
				textDescricaoMotivo.setText("Não cadastrado");			
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Cancelamento:576");
		}
	}
	
	/**
	 * Clears both reason fields before the dialog, so cancelling the search leaves no reason
	 * selected.
	 */
	private void buscaMotivo() {
		try {
			textCodigoMotivo.setText("");
			textDescricaoMotivo.setText("");
			MotivoCancelamentoVO motivo = (MotivoCancelamentoVO) motivoCancelamentoService.pesquisaVO(getTopLevelAncestor(), new MotivoCancelamentoVO(), "Pesquisando motivos de cancelamentos", true);
			if (motivo != null) {
				textCodigoMotivo.setText(motivo.getCodigo().toString());
				textDescricaoMotivo.setText(motivo.getDescricao());
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Cancelamento:591");
		}
	}
	
	/**
	 * Status 3 is the value controlaCampos treats as editable and getBeanPreenchido needs before
	 * it parses the entry code.
	 */
	public void novo() {
		super.novo();
		
		setStatus(3);
		
		ScreenUtil.requisitarFoco(textCodigo);
	}
	
	/**
	 * F2 opens the search for whichever of the reason, date or code field has focus; with focus
	 * elsewhere it does nothing.
	 */
	public void pressioneiF2() {
		if (textCodigoMotivo.hasFocus())
			buscaMotivo();
		else
		if (textDataCancelamento.hasFocus())
			buscaDataCancelamento();
		else
		if (textCodigo.hasFocus())
			buscaCodigo();
	}
	
	/**
	 * After validation, salvar uses the built bean only for its filial, code and station. It
	 * reloads the entry with a new LancamentoService and calls estornoCancelamento with a mode
	 * letter: "T" for cancellation, "L" for reversal and "S" for transfers, each with a null last
	 * argument. A false result shows a warning but still follows the archive-and-clear path.
	 */
	public void salvar() {	
		if (validaCampos()) {
			
			AbstractThreadBean bean = getBeanPreenchido();
			
			if (bean != null) {
				try {
					
					if(tipoTela == TIPO_CANCELAMENTO) {
						LancamentoBean auxBean = ((LancamentoBean)bean);
						boolean isCancelamentoOk = ((LancamentoService)service).estornoCancelamento(
								(LancamentoBean)new LancamentoService().get(String.valueOf(auxBean.getFilial().getCodigo())
										, String.valueOf(auxBean.getCodigo())
										, String.valueOf(auxBean.getEstacao().getCodigo()))
										, "T", true, null);
						
						if(isCancelamentoOk)
							Funcoes.mensagem(this, "Lançamento cancelado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
						else
							Funcoes.mensagem(this, "Não foi possível cancelar o lançamento.", Funcoes.MENSAGEM_AVISO);	
					}else 
					if(tipoTela == TIPO_ESTORNO) {
						LancamentoBean auxBean = ((LancamentoBean)bean);
						boolean isEstornoOk = false;
						// YES_OPTION from the question passes true as the third argument. Any
						// other answer passes false.
						if(Funcoes.mensagem(this, "Deseja gerar um lançamento em aberto idêntico ao original?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
							isEstornoOk = ((LancamentoService)service).estornoCancelamento(
									(LancamentoBean)new LancamentoService().get(String.valueOf(auxBean.getFilial().getCodigo())
											, String.valueOf(auxBean.getCodigo())
											, String.valueOf(auxBean.getEstacao().getCodigo()))
											, "L", true, null);
						}else {
							isEstornoOk = ((LancamentoService)service).estornoCancelamento(
									(LancamentoBean)new LancamentoService().get(String.valueOf(auxBean.getFilial().getCodigo())
											, String.valueOf(auxBean.getCodigo())
											, String.valueOf(auxBean.getEstacao().getCodigo()))
											, "L", false, null);
						}
						
						if(isEstornoOk)
							Funcoes.mensagem(this, "Lançamento estornado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);	
						else
							Funcoes.mensagem(this, "Não foi possível estornar o lançamento.", Funcoes.MENSAGEM_AVISO);
						
					}else {
						LancamentoBean auxBean = ((LancamentoBean)bean);
						boolean isEstornoOk = ((LancamentoService)service).estornoCancelamento(
								(LancamentoBean)new LancamentoService().get(String.valueOf(auxBean.getFilial().getCodigo())
										, String.valueOf(auxBean.getCodigo())
										, String.valueOf(auxBean.getEstacao().getCodigo()))
										, "S", true, null);
						
						if(isEstornoOk)
							Funcoes.mensagem(this, "Lançamento estornado com sucesso.", Funcoes.MENSAGEM_INFORMACAO);	
						else
							Funcoes.mensagem(this, "Não foi possível estornar o lançamento.", Funcoes.MENSAGEM_AVISO);
						
					}
					
					// Runs after every call that returns, whether the result is true or false;
					// only an exception skips it and goes to Conexao.anulaSQL.
					Conexao.arquivaSQL();
					
					limparCampos();
					
					// Status 1 together with controlaCampos disables the inputs until the user
					// starts again.
					this.setStatus(1);
					controlaCampos();
				}
				catch (Exception e) {
					// A failure inside anulaSQL is ignored so that the original exception is still
					// the one reported.
					try { Conexao.anulaSQL(); } catch (Exception ex) { }
					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
				}
			}
		}
		
	}
	
	/**
	 * Returns whether the entry may be processed in this mode. Situation "C" is rejected in every
	 * mode. Cancellation rejects "O", and reversal rejects anything but "O" and rejects origin
	 * "E". The transfer mode requires origin "E" and then situation "O", with at most one message.
	 * Each of these rejections clears the form and sets status 1.
	 */
	private boolean validaLancamento(LancamentoBean lancamento) {
		validacaoFeita = false;
		
		if (lancamento.getSituacao() != null && lancamento.getSituacao().equalsIgnoreCase("C")) {
			
			Funcoes.mensagem(this, "O Lançamento já foi cancelado.", Funcoes.MENSAGEM_AVISO);
			
			limparCampos();
			
			setStatus(1);
			controlaCampos();
			
			return false;
		}
		
		if(tipoTela == TIPO_CANCELAMENTO) {
			if (lancamento.getSituacao() != null && lancamento.getSituacao().equalsIgnoreCase("O")) {
				
				Funcoes.mensagem(this, "O Lançamento está conciliado." +
					"\nLançamentos conciliados apenas podem ser estornados.", Funcoes.MENSAGEM_AVISO);
				
				limparCampos();
				
				setStatus(1);
				controlaCampos();
				
				return false;
			}
		}else if(tipoTela == TIPO_ESTORNO) {
			if (lancamento.getSituacao() != null && !lancamento.getSituacao().equalsIgnoreCase("O")) {
				
				Funcoes.mensagem(this, "O Lançamento não está conciliado." +
					"\nLançamentos não conciliados apenas podem ser cancelados.", Funcoes.MENSAGEM_AVISO);
				
				limparCampos();
				
				setStatus(1);
				controlaCampos();
				
				return false;
			}
			
			if(lancamento.getTipoOrigem() != null && lancamento.getTipoOrigem().equalsIgnoreCase("E")) {
				
				Funcoes.mensagem(this, "A origem do lançamento é: " + Tipos.tipoOrigemLancamento(lancamento.getTipoOrigem()) +
					".\nUse o Estorno de Transferência para estornar esse lançamento.", Funcoes.MENSAGEM_AVISO);
				
				limparCampos();
				
				setStatus(1);
				controlaCampos();
				
				return false;
			}
		}else {
			// The erro flag makes a wrong origin suppress the situation message, so a
			// transfer-mode rejection shows only one warning.
			boolean erro = false;
			if(lancamento.getTipoOrigem() != null && !lancamento.getTipoOrigem().equalsIgnoreCase("E")) {
				
				Funcoes.mensagem(this, "A origem do lançamento é: " + Tipos.tipoOrigemLancamento(lancamento.getTipoOrigem()) +
					".\nSomente lançamentos de origem Transferência entre Contas podem usar o Estorno de Transferência.", Funcoes.MENSAGEM_AVISO);
				erro = true;
			}
			if(!erro && lancamento.getSituacao() != null && !lancamento.getSituacao().equalsIgnoreCase("O")) {
				
				Funcoes.mensagem(this, "Não foi possível estornar a transferência.", Funcoes.MENSAGEM_AVISO);
				erro = true;
			}
			if(erro) {
				limparCampos();
				
				setStatus(1);
				controlaCampos();
				
				return false;
			}
		}
		
		// Origin checks. "P" is replaced by the entry it pays, whose own origin is then checked.
		// For "B" and "C" the user is told which baixa or requisition to reverse, and "X", "L" and
		// "R" are blocked with the origin entry's code. These rejections return false without
		// clearing or changing status; the calling lookup handles that.
		if (!Funcoes.textoVazio(lancamento.getTipoOrigem())) {
			String auxTipoOrigem = lancamento.getTipoOrigem();
			
			if (auxTipoOrigem.equalsIgnoreCase("P")) {
				
				try {
					// From here on lancamento is the payment's origin entry, so the later messages
					// report that entry's origin and keys.
					lancamento = new LancamentoService().getPagamentoOrigem(lancamento);
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível buscar lançamento de origem do pagamento.\n" + e.getMessage(), e.getStackTrace());
					return false;
				}
				
				if (lancamento == null) {
					Funcoes.mensagem(this, "Lançamento de origem do pagamento não foi localizado.", Funcoes.MENSAGEM_AVISO);
					return false;
				}
				
				auxTipoOrigem = lancamento.getTipoOrigem();
			}
			
			if (auxTipoOrigem.equalsIgnoreCase("B")) {
				
				try {
					BaixaBean baixaBean = new LancamentoService().getBaixaOrigem(lancamento);
					
					// Example: in reversal mode, an entry with situation "O" and origin "B" passes
					// the mode checks, reaches this message naming the baixa code and filial, and
					// returns false.
					Funcoes.mensagem(this, "A origem do Lançamento é: " + Tipos.tipoOrigemLancamento(lancamento.getTipoOrigem()) +
						".\nEstorne a Baixa: " + baixaBean.getCodigo() + ", Filial: " + baixaBean.getFilial().getCodigo() +
						" para estornar o lançamento.", Funcoes.MENSAGEM_AVISO);

				}
				catch (Exception e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível buscar baixa associada ao lançamento.\n" + e.getMessage(), e.getStackTrace());
				}
				
				return false;
			}
			else
			if (auxTipoOrigem.equalsIgnoreCase("C")) {
				
				try {
					Integer requisicao = new LancamentoService().getRequisicaoOrigem(lancamento);
					
					// When no requisition is found no message is shown, but the entry is still
					// rejected.
					if (requisicao != null) {
						Funcoes.mensagem(this, "A origem do Lançamento é: " + Tipos.tipoOrigemLancamento(lancamento.getTipoOrigem()) +
							".\nEstorne a Requisição: " + requisicao + ", Filial: " + lancamento.getFilial().getCodigo() +
							" para estornar o lançamento.", Funcoes.MENSAGEM_AVISO);
					}
				}
				catch (Exception e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível buscar requisição associada ao lançamento.\n" + e.getMessage(), e.getStackTrace());
				}
				
				return false;
			}
			else
			if (auxTipoOrigem.equalsIgnoreCase("X") || auxTipoOrigem.equalsIgnoreCase("L") || auxTipoOrigem.equalsIgnoreCase("R")) {
				
				Funcoes.mensagem(this, "A origem do Lançamento é: " + Tipos.tipoOrigemLancamento(lancamento.getTipoOrigem()) +
						".\nNão é possível estornar o lançamento." +
						"\nO código do lançamento de origem é: " + lancamento.getComplementarCodigo() + ", Filial: " + lancamento.getFilial().getCodigo() + ", Estacao: " + lancamento.getEstacao().getCodigo() + ".", Funcoes.MENSAGEM_AVISO);
					
				return false;	
			}
			
			// limparCampos runs before the flag is set because it resets validacaoFeita; the
			// caller then fills the fields again through preencherCampos.
			limparCampos();
			
			setStatus(3);
			controlaCampos();
			
			validacaoFeita = true;
			return true;
		}
		
		// An entry with an empty origin passes without clearing the form or changing status, so
		// status stays as the caller left it.
		validacaoFeita = true;
		return true;
	}
	
	/**
	 * Returns the module access code for a mode; any tipoTela other than 1 or 2 gets the transfer
	 * code.
	 */
	public static long getModuloAcesso(int tipoTela) {
		if(tipoTela == TIPO_CANCELAMENTO)
			return Long.parseLong("0600400300");
		else if(tipoTela == TIPO_ESTORNO)
			return Long.parseLong("0600400800");
		else
			return Long.parseLong("0600401000");
	}
	/**
	 * Registers the module, insert, edit and delete access codes for the current mode with the
	 * inherited setters; cancellation mode takes its edit and delete codes from the fields
	 * declared above.
	 */
	public void defineAcessos() {
		//Definie o código do Módulo
		if(tipoTela == TIPO_CANCELAMENTO) {
			setModuloAcesso(getModuloAcesso(tipoTela));

			setModuloInsere(Long.parseLong("0600400301"));

			//Definie o código do Módulo
			setModuloEdita(ACESSO_CANCELAMENTO_EDITAR);

			//Definie o código do Módulo
			setModuloApaga(ACESSO_CANCELAMENTO_APAGAR);
		}else if(tipoTela == TIPO_ESTORNO) {
			setModuloAcesso(getModuloAcesso(tipoTela));

			setModuloInsere(Long.parseLong("0600400801"));

			//Definie o código do Módulo
			setModuloEdita(Long.parseLong("0600400802"));

			//Definie o código do Módulo
			setModuloApaga(Long.parseLong("0600400803"));
		}else {
			setModuloAcesso(getModuloAcesso(tipoTela));

			setModuloInsere(Long.parseLong("0600401001"));

			//Definie o código do Módulo
			setModuloEdita(Long.parseLong("0600401002"));

			//Definie o código do Módulo
			setModuloApaga(Long.parseLong("0600401003"));
		}
	}
	
	/**
	 * Hooks kept as fixed values; this form returns nothing to a caller's search.
	 */
	public String getRetornoParaPesquisa() { return ""; }
	public String getCampoRetornoParaPesquisa() { return null; }
	
}
