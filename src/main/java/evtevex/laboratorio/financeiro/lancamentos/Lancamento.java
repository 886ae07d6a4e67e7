/*
 * Swing maintenance screen for financial entries. It extends FrmCadPadraoBean, and the inherited
 * new/edit/save/cancel/delete flow calls back into controlaCampos, limparCampos,
 * getBeanPreenchido, preencherCampos and validaCampos, keyed on the form status. Data enters the
 * widgets from a loaded LancamentoBean through preencherCampos. It leaves through
 * getBeanPreenchido, which builds a new bean on every call and also feeds the allocation panel
 * through buscaBeanPreenchido. The payment-type combo swaps one detail panel into
 * panelTipoPagamento, and getBeanPreenchido copies only the fields of the selected kind. Saving
 * runs through salvarLancamento: it validates, writes without commit, optionally reconciles into
 * an account on a chosen date, then calls Conexao.arquivaSQL on success or Conexao.anulaSQL on
 * failure.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.service.cadastro.auxiliares.HistoricoPadraoService;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class Lancamento extends FrmCadPadraoBean implements BuscaBeanPreenchido {

  private static final long ALTERAR_DATA_CONCILIACAO = Long.parseLong("0600400104");

  /** Acesso para ver painel de planocontas/centrocusto */
  private static final long ACESSO_VISUALIZAR_PLANOCONTA_CENTROCUSTO = Long.parseLong("0600400105");

  /** Acesso para alterar planos de conta do lançamento */
  private static final long ACESSO_ALTERAR_PLANOCONTAS = Long.parseLong("0600400106");

  /** Acesso para alterar os centros de custos do lançamento */
  private static final long ACESSO_ALTERAR_CENTROSCUSTO = Long.parseLong("0600400107");

  /** Acesso que proíbe salvar sem apropriar o valor nos planos de conta */
  private static final long ACESSO_PROIBIR_SALVAR_SEM_PLANO_CONTAS = Long.parseLong("0600400108");

  /** Acesso que proíbe salvar sem apropriar o valor nos centros de custo */
  private static final long ACESSO_PROIBIR_SALVAR_SEM_CENTRO_CUSTO = Long.parseLong("0600400109");

  /** Acesso que proíbe alterar a conta corrente padrão */
  private static final long ACESSO_NAO_ALTERAR_CONTA_CORRENTE = Long.parseLong("0600400110");

  /** Acesso que permite salvar e conciliar o lançamento */
  private static final long ACESSO_SALVAR_CONCILIADO = Long.parseLong("0600400111");

  /**
   * Opens menuConciliar just below itself. configurarBotoes adds it to painelBotoes only for users
   * holding ACESSO_SALVAR_CONCILIADO. habilitaBotoes keeps its enabled state equal to
   * botaoSalvar's.
   */
  private JButton buttonSalvarConciliar = ComponenteFactory.novoJButton("Salvar e conciliar ▼", 'v', (e) -> abrirSalvarConciliar());

  /**
   * Passed to ComponenteFactory.novoJMenuItem by the next two field initialisers. Java runs field
   * initialisers in declaration order, so this field must stay declared before them or they would
   * receive null.
   */
  private JPopupMenu menuConciliar = new JPopupMenu();

  /**
   * Its text is computed during field initialisation, while textDescricaoContaCorrente (declared
   * further down) is still null. That is why getDescricaoConciliarAtual tests for null and yields
   * the generic label at this point. Every method that changes the account afterwards resets this
   * text.
   */
  private JMenuItem itemConciliarContaAtual = ComponenteFactory.novoJMenuItem(menuConciliar, getDescricaoConciliarAtual(), (e) -> conciliarAtual());

  /**
   * Reconciles into an account chosen in the search dialog instead of the one typed on the form;
   * see conciliarDiferente.
   */
  private JMenuItem itemConciliarContaDiferente = ComponenteFactory.novoJMenuItem(menuConciliar, "Conciliar em conta diferente", (e) -> conciliarDiferente());

  /**
   * Plain captions. The constructor binds those that carry a mnemonic to their field with
   * setLabelFor, so Alt plus the letter moves focus to that field.
   */
  private JLabel lblValorTotal = new JLabel("Valor Total:");
  private JLabel lblCodigo = new JLabel("Código:");
  private JLabel lblTipo = new JLabel("Tipo:");
  private JLabel lblValor = new JLabel("Valor:");
  private JLabel lblBanco = new JLabel("Banco:");
  private JLabel lblAgencia = new JLabel("Agência:");
  private JLabel lblDocumento = new JLabel("Documento:");
  private JLabel lblObservacao = new JLabel("Observação:");
  private JLabel lblTipoDocumento = new JLabel("Tipo Documento:");
  private JLabel lblTipoPagamento = new JLabel("Tipo Pagamento:");
  private JLabel lblContaCorrente = new JLabel("Conta Corrente:");
  private JLabel lblNumeroCheque = new JLabel("Cheque:");
  private JLabel lblValidadeCartao = new JLabel("Validade:");
  private JLabel lblNumeroCartao = new JLabel("Número:");
  private JLabel lblCartaoCredito = new JLabel("Bandeira:");
  private JLabel lblContaCheque = new JLabel("Conta:");
  private JLabel labelAutDebito = new JLabel("Código Autorização:");
  private JLabel labelPromissoria = new JLabel("Código Promissória:");
  private JLabel labelNomeDescFolha = new JLabel("Nome:");
  private JLabel labelSetorDescFolha = new JLabel("Setor:");
  private JLabel labelAutorizadoDescFolha = new JLabel("Autorizado por:");
  private JLabel lblDataVencimento = new JLabel("Vencimento:");
  private JLabel lblDataCompetencia = new JLabel("Competência:");
  private JLabel lblMulta = new JLabel("Multa:");

  private JLabel lblJuro = new JLabel("Juro:");
  private JLabel lblTipoJuro = new JLabel("Tipo Juro:");
  private JLabel lblAcrescimo = new JLabel("Acréscimo:");
  private JLabel lblDesconto = new JLabel("Desconto:");
  /**
   * Stays empty unless preencherCampos loads a cancelled entry, in which case it receives an HTML
   * block. montaPanelCancelado sets its smaller font and places it inside panelDadosCancelado.
   */
  private JLabel lblCancelamento = new JLabel("");
  private JLabel lblHistorico = new JLabel("Histórico:");
  /**
   * controlaCampos always disables this field. getBeanPreenchido parses it with Integer.parseInt
   * only in status 3, so in that status it must hold the loaded numeric code.
   */
  private TTextField textCodigo = new TTextField(10, TTextField.INTEIRO);
  /**
   * Holds the display texts of the two cash-entry kinds C and D. The focus listeners and
   * getBeanPreenchidoValores map the selection back by comparing it with the C text, so any other
   * selection counts as D.
   */
  private JComboBox<String> cbxTipo = new JComboBox<String>(new String[] {Tipos.tipoLancamentoCaixa("C"), Tipos.tipoLancamentoCaixa("D")});
  /**
   * Shows the creating user and the date/time of the loaded entry. preencherCampos builds its
   * text; limparCampos blanks it.
   */
  private JLabel lblVlrDataHora = new JLabel();
  /**
   * Read-only total. The focus listeners recompute it through FinanceiroUtil.atualizaTotal, and
   * getBeanPreenchido parses it back, so its text must be a formatted decimal or empty (empty
   * reads as 0).
   */
  private JLabel labelValorTotal = new JLabel("", SwingConstants.RIGHT);
  private TTextField textValor = new TTextField(10, TTextField.DECIMAL, 2);
  private TTextField textBanco = new TTextField(3, TTextField.INTEIRO);
  private TTextField textAgencia = new TTextField(10, TTextField.TEXTO);
  private TTextField textDocumento = new TTextField(50, TTextField.TEXTO);
  private TTextField textAutDebito = new TTextField(50, TTextField.TEXTO);
  private TTextField textPromissoria = new TTextField(50, TTextField.TEXTO);
  private TTextField textNomeDescFolha = new TTextField(80, TTextField.TEXTO);
  private TTextField textSetorDescFolha = new TTextField(80, TTextField.TEXTO);
  private TTextField textAutorizadoDescFolha = new TTextField(80, TTextField.TEXTO);

  private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));
  private JScrollPane scrObservacao = new JScrollPane(textObservacao);
  /**
   * Four document-type texts, translated to and from the codes B, D, C and A by getBeanPreenchido
   * and preencherCampos. limparCampos leaves no selection, which getBeanPreenchido saves as a null
   * document type.
   */
  private JComboBox<String> cbxTipoDocumento = new JComboBox<String>(new String[] {Tipos.tipoDocumento("B"), Tipos.tipoDocumento("D"), Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A")});
  /**
   * Item order matters: novo selects index 0, the D code, as the default. Every selection change
   * fires the action listener installed in the constructor, which replaces the detail panel.
   */
  private JComboBox<String> cbxTipoPagamento = new JComboBox<String>(new String[] { Tipos.tipoPagamento("D"), Tipos.tipoPagamento("H"), Tipos.tipoPagamento("I"),
      Tipos.tipoPagamento("O"), Tipos.tipoPagamento("P"), Tipos.tipoPagamento("A"), Tipos.tipoPagamento("T"), Tipos.tipoPagamento("B"), Tipos.tipoPagamento("E"),
      Tipos.tipoPagamento("Z"), Tipos.tipoPagamento("U"), Tipos.tipoPagamento("N"), Tipos.tipoPagamento("F"), Tipos.tipoPagamento("S"), Tipos.tipoPagamento("W"),
      Tipos.tipoPagamento("Y")});
  /**
   * Reduced account code. On focus loss it is resolved by buscaContaCorrente(String), which fills
   * the read-only description or writes Não cadastrado when nothing is found.
   */
  private TTextField textCodigoContaCorrente = new TTextField(5, TTextField.INTEIRO);
  /**
   * Its text doubles as a flag: validaCampos, getBeanPreenchido and getDescricaoConciliarAtual all
   * treat the Não cadastrado marker as meaning no account.
   */
  private TTextField textDescricaoContaCorrente = new TTextField();
  private JButton buttonBuscaContaCorrente = new JButton();
  private TTextField textNumeroCheque = new TTextField(20, TTextField.TEXTO);
  private TTextField textValidadeCartao = new TTextField(10, TTextField.DATA);
  private JButton buttonDataValidadeCartao = new JButton();
  private TTextField textNumeroCartao = new TTextField(16, TTextField.TEXTO);
  /**
   * The constructor first fills it with every configured brand. After that, each payment-type
   * change empties it and reloads only the brands whose operation fits the chosen card kind.
   */
  private JComboBox<BandeirasCartoes> cbxCartaoCredito = new JComboBox<BandeirasCartoes>();
  private TTextField textContaCheque = new TTextField(20, TTextField.TEXTO);
  private TTextField textDataVencimento = new TTextField(10, TTextField.DATA);
  private JButton buttonDataVencimento = new JButton();
  private TTextField textDataCompetencia = new TTextField(10, TTextField.DATA);
  private JButton buttonDataCompetencia = new JButton();
  /**
   * Fine, interest, discount and surcharge share listenerFoco with the value field, so leaving any
   * of them refreshes the total and the allocations button.
   */
  private TTextField textMulta = new TTextField(10, TTextField.DECIMAL, 2);
  private TTextField textJuro = new TTextField(10, TTextField.DECIMAL, 2);
  private TTextField textDesconto = new TTextField(10, TTextField.DECIMAL, 2);
  private TTextField textAcrescimo = new TTextField(10, TTextField.DECIMAL, 2);
  /**
   * Standard-history code. Its focus listener resolves the code and then steers focus, because the
   * history found decides whether textDescricaoHistoricoUsuario is enabled.
   */
  private TTextField textCodigoHistorico = new TTextField(5, TTextField.INTEIRO);
  /**
   * Interest-kind texts, mapped to V, D, M and A by getBeanPreenchido. novo preselects V, and
   * preencherCampos falls back to M when the entry has no kind.
   */
  private JComboBox<String> cbxTipoJuro = new JComboBox<String>(new String[] {Tipos.tipoJuros("V"), Tipos.tipoJuros("D"), Tipos.tipoJuros("M"), Tipos.tipoJuros("A")});
  private TTextField textDescricaoHistorico = new TTextField(60, TTextField.TEXTO);
  private JButton buttonBuscaHistorico = new JButton();
  /**
   * Area below the payment type that shows the detail panel for the selected kind. The
   * cbxTipoPagamento action listener empties it before adding the next panel.
   */
  private JPanel panelTipoPagamento = new JPanel(new BorderLayout());
  /**
   * Detail panels, one per payment kind, each built once in the constructor. The cheque, transfer
   * and Pix panels are rebuilt when selected: they share labels and fields, and a Swing component
   * can belong to only one parent at a time.
   */
  private JPanel panelCheque = new JPanel(new GridBagLayout());
  private JPanel panelTransferenciaBancaria = new JPanel(new GridBagLayout());
  private JPanel panelPix = new JPanel(new GridBagLayout());
  private JPanel panelCartao = new JPanel(new GridBagLayout());
  private JPanel panelAutDebito = new JPanel(new GridBagLayout());
  private JPanel panelPromissoria = new JPanel(new GridBagLayout());
  private JPanel panelDescontoFolha = new JPanel(new GridBagLayout());
  /**
   * panelCancelado stays empty unless a cancelled entry is loaded; preencherCampos then adds
   * panelDadosCancelado to it.
   */
  private JPanel panelCancelado = new JPanel(new BorderLayout());
  private JPanel panelDadosCancelado = new JPanel(new BorderLayout());
  private ContaCorrenteService contaCorrenteService = new ContaCorrenteService();
  private HistoricoPadraoService historicoPadraoService = new HistoricoPadraoService();
  /**
   * Origin code saved with the entry. novo resets it to U and preencherCampos replaces it with the
   * loaded entry's origin. The editar variants and excluir allow changes only when the effective
   * origin is U.
   */
  private String tipoOrigem = "U";

  /**
   * Made visible by controlaBotaoGerarApropriacoes only when one of the extra amounts is positive
   * and an allocation is configured for that kind.
   */
  private JButton buttonGeraApropriacoes = new JButton("Gerar Apropriações");

  //Campos especiais, somente visualização
  private JLabel lblSituacao = new JLabel("Situação:");
  /**
   * Shows the text of the loaded entry's situation code, obtained from
   * Tipos.tipoSituacaoLancamento.
   */
  private JLabel lblVlrSituacao = new JLabel();

  private JLabel lblDescricaoHistorico = new JLabel("Desc. Histórico:");
  private JLabel lblTransferenciaBancaria = new JLabel("Transferência: ");
  private JLabel lblPix = new JLabel("Pix: ");
  /**
   * Free text added to the chosen history. controlaCampos enables it only when that history
   * permits describing, and clears it while editing if it ends up disabled.
   */
  private TTextField textDescricaoHistoricoUsuario = new TTextField(60, TTextField.TEXTO);
  /**
   * One field reused by the cheque panel (codes T and P only), the transfer panel and the Pix
   * panel. Each montaPanel method adds it back to the panel being built.
   */
  private TTextField textSacado = new TTextField(80, TTextField.TEXTO);
  /**
   * Bank, agency and account fields shared by the transfer and Pix panels. getBeanPreenchido
   * writes them into the same banco, agência and conta properties as the cheque fields, and
   * preencherCampos fills both sets from those properties.
   */
  private TTextField textBancoTransferencia = new TTextField(3, TTextField.INTEIRO);
  private TTextField textAgenciaTransferencia = new TTextField(5, TTextField.INTEIRO);
  private TTextField textContaTransferencia = new TTextField(15, TTextField.INTEIRO);
  private TTextField textTransferenciaBancaria = new TTextField(5, TTextField.TEXTO);
  private TTextField textPix = new TTextField(50, TTextField.TEXTO);
  /**
   * For payment codes T and P, this date replaces textDataVencimento: getBeanPreenchido and
   * validaCampos choose which due date to use from the payment type.
   */
  private TTextField textVencimentoChq = new TTextField(10, TTextField.DATA);
  /**
   * Date shared by the transfer and Pix panels, each with its own picker button. getBeanPreenchido
   * stores it as dataVencimento only for code W; for Y the main due date is used.
   */
  private TTextField textDataTransferenciaBancaria = new TTextField(12, TTextField.DATA);
  private JButton buttonVencimentoChq = new JButton();
  private JButton buttonDataTransferenciaBancaria = new JButton();
  private JButton buttonDataPix = new JButton();

  private JLabel labelSacado = new JLabel("Sacado:");
  private JLabel labelVencimentoChqPre = new JLabel("Vencimento:");
  private JLabel labelDataTransferenciaBancaria = new JLabel("Data: ");

  /**
   * The C or D captured when cbxTipo gains focus. On focus loss it is compared again to detect a
   * change of kind. It is null until cbxTipo gains focus for the first time.
   */
  private String tipoDebitoCredito = null;
  /**
   * Chart-of-accounts and cost-centre allocation panel. It receives this form as its
   * BuscaBeanPreenchido source, the two permission codes that govern changing plans and centres,
   * and the session branch as it is at construction time.
   */
  private PanelPlanoContaCentroCusto panelPlanoContaCentroCusto = new PanelPlanoContaCentroCusto(this, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, ACESSO_ALTERAR_PLANOCONTAS,
      ACESSO_ALTERAR_CENTROSCUSTO, Variaveis.filialPadrao);

  public static final int MODAL_RESULT_CANCEL = -1;
  public static final int MODAL_RESULT_OK = 1;

  /**
   * Static, so a single value is shared by every Lancamento instance. novaInstanciaDialog resets
   * it to cancel before showing its dialog and reads it once the modal dialog returns.
   */
  private static int resultadoModal = MODAL_RESULT_CANCEL;
  /**
   * When true, the interest, discount, surcharge, fine, total and allocation parts are left out or
   * hidden and forced to defaults. mostrarTela returns its negation.
   */
  private boolean ocultarCampos = false;

  /**
   * Card brands loaded once per form instance. Null means no brand is configured, which the
   * constructor reports.
   */
  transient BandeirasCartoes cartoes[] = FinanceiroUtil.getCartoesCredito();
  /**
   * Copied from the entry in preencherCampos so that, when saving in status 3, getBeanPreenchido
   * sends situation, branch, station and user back unchanged. New entries use the session values
   * instead.
   */
  private String situacao;
  private FilialVO filial;
  private EstacaoVO estacao;
  private UsuarioVO usuario;
  /**
   * Code of the last saved entry as text, set by salvarLancamento and returned by
   * getRetornoParaPesquisa.
   */
  private String retornoParaPesquisa = "";

  /**
   * Builds the whole form. It sizes each widget and wires the listeners that keep the total, the
   * detail panel and the history state in sync. It then lays everything out on painelCentral with
   * GridBagLayout, builds the detail panels, creates the service and registers F5/F6.
   * ocultarCampos is set first because mostrarTela decides which rows are laid out.
   */
  public Lancamento(boolean ocultarCampos) {

    this.ocultarCampos = ocultarCampos;
    this.setLabelDescricao("Manutenção dos Lançamentos Financeiros");
    this.setLabelFormulario("Lançamentos Financeiros");
    this.setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/lanc_financeiro.jpg"));

    // With no brands configured the form warns and clicks the inherited close button, but
    // construction still continues with the rest of the layout.
    if (cartoes == null) {
      Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhuma bandeira de cartão configurada.", Funcoes.MENSAGEM_AVISO);
      botaoFechar.doClick();
    }
    else {
      for (BandeirasCartoes cartao : cartoes) {
        cbxCartaoCredito.addItem(cartao);
      }
    }

    // An empty TitledBorder draws a frame around the three read-only value labels, so they look
    // like boxes beside the editable fields.
    ScreenUtil.setBorda(new Component[] {lblVlrDataHora, labelValorTotal, lblVlrSituacao}, new TitledBorder(""));

    Dimension d;
    // Preferred and minimum sizes are set together throughout, because GridBagLayout falls back to
    // the minimum size when space is short and would otherwise squeeze the field.
    textCodigo.setPreferredSize(d = new Dimension(80, 20));
    textCodigo.setMinimumSize(d);

    lblVlrDataHora.setPreferredSize(d = new Dimension(325, 20));
    lblVlrDataHora.setHorizontalAlignment(SwingConstants.RIGHT);
    lblVlrDataHora.setMinimumSize(d);

    cbxTipo.setPreferredSize(d = new Dimension(80, 20));
    cbxTipo.setMinimumSize(d);
    cbxTipo.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {

        // Switching between credit and debit invalidates existing splits. The panel is told the
        // new kind, every plan and centre is removed, and the total is recomputed from the amount
        // fields alone.
        if (panelPlanoContaCentroCusto != null) {
          if (tipoDebitoCredito != null && !tipoDebitoCredito.equals(cbxTipo.getSelectedItem())) {
            String aux = "";
            if (cbxTipo.getSelectedItem().equals(Tipos.tipoLancamentoCaixa("C")))
              aux = "C";
            else
              aux = "D";

            panelPlanoContaCentroCusto.setTipoDebitoCredito(aux);
            if (!tipoDebitoCredito.equalsIgnoreCase(aux)) {
              panelPlanoContaCentroCusto.removerTodosPlanosContas();
              panelPlanoContaCentroCusto.removerTodosCentrosCusto();

              // getBeanPreenchidoValores fills only the amounts and the kind, so unlike
              // getBeanPreenchido it performs no history or account lookups.
              LancamentoBean bean = getBeanPreenchidoValores(null);
              bean = (LancamentoBean) FinanceiroUtil.atualizaTotal(bean);
              labelValorTotal.setText(Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));
            }
            tipoDebitoCredito = aux;
          }
        }
      }

      @Override
      public void focusGained(FocusEvent e) {

        if (cbxTipo.getSelectedItem().equals(Tipos.tipoLancamentoCaixa("C")))
          tipoDebitoCredito = "C";
        else
          tipoDebitoCredito = "D";
      }
    });

    textCodigoContaCorrente.setPreferredSize(d = new Dimension(60, 20));
    textCodigoContaCorrente.setMinimumSize(d);
    // Resolves the typed code on every focus loss. An empty field clears both account fields and
    // resets the reconcile menu label.
    textCodigoContaCorrente.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {

        buscaContaCorrente(textCodigoContaCorrente.getText());
      }
    });

    textContaTransferencia.setPreferredSize(d = new Dimension(60, 20));
    textContaTransferencia.setMinimumSize(d);
    textBancoTransferencia.setPreferredSize(d = new Dimension(35, 20));
    textBancoTransferencia.setMinimumSize(d);
    textAgenciaTransferencia.setPreferredSize(d = new Dimension(80, 20));
    textAgenciaTransferencia.setMinimumSize(d);
    textTransferenciaBancaria.setPreferredSize(d = new Dimension(82, 20));
    textTransferenciaBancaria.setMinimumSize(d);
    textPix.setPreferredSize(d = new Dimension(82, 20));
    textPix.setMinimumSize(d);

    buttonBuscaContaCorrente.setFocusable(false);
    buttonBuscaContaCorrente.setText("");
    buttonBuscaContaCorrente.setPreferredSize(d = new Dimension(20, 20));
    buttonBuscaContaCorrente.setMinimumSize(d);
    Funcoes.imagemPesquisa(buttonBuscaContaCorrente);
    buttonBuscaContaCorrente.addActionListener((e) -> buscaContaCorrente());

    textDescricaoContaCorrente.setPreferredSize(d = new Dimension(200, 20));
    textDescricaoContaCorrente.setMinimumSize(d);
    textDescricaoContaCorrente.setEditable(false);
    textDescricaoContaCorrente.setFocusable(false);

    textCodigoHistorico.setPreferredSize(d = new Dimension(60, 20));
    textCodigoHistorico.setMinimumSize(d);
    textCodigoHistorico.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {

        // The history is resolved first so that controlaCampos, through getBeanPreenchido, reads
        // the new history's permiteDescrever flag when enabling or disabling the user description.
        buscaHistorico(textCodigoHistorico.getText());
        controlaCampos();

        // Focus steering: heading to cbxTipoDocumento while the description is enabled pulls focus
        // into the description. Heading to the description while it is disabled sends focus to
        // cbxTipoDocumento. The other two branches request focus for the component that was
        // already the destination.
        if ((e.getOppositeComponent() == cbxTipoDocumento) && textDescricaoHistoricoUsuario.isEnabled()) {
          textDescricaoHistoricoUsuario.grabFocus();
        }
        if ((e.getOppositeComponent() == cbxTipoDocumento) && !textDescricaoHistoricoUsuario.isEnabled()) {
          cbxTipoDocumento.grabFocus();
        }
        if ((e.getOppositeComponent() == textCodigoContaCorrente)) {
          textCodigoContaCorrente.grabFocus();
        }
        if ((e.getOppositeComponent() == textDescricaoHistoricoUsuario) && !textDescricaoHistoricoUsuario.isEnabled()) {
          cbxTipoDocumento.grabFocus();
        }

        // In full mode this hands the allocation panel its field control again. In hidden mode it
        // re-applies the forced defaults, including today's dates, on every focus change of the
        // history code.
        visualizarCampos(mostrarTela());
      }

      @Override
      public void focusGained(FocusEvent e) {

        controlaCampos();

        visualizarCampos(mostrarTela());
      }
    });

    buttonBuscaHistorico.setFocusable(false);
    buttonBuscaHistorico.setText("");
    buttonBuscaHistorico.setPreferredSize(d = new Dimension(20, 20));
    buttonBuscaHistorico.setMinimumSize(d);
    Funcoes.imagemPesquisa(buttonBuscaHistorico);
    buttonBuscaHistorico.addActionListener((e) -> buscaHistorico());

    textDescricaoHistorico.setPreferredSize(d = new Dimension(200, 20));
    textDescricaoHistorico.setMinimumSize(d);
    textDescricaoHistorico.setEditable(false);
    textDescricaoHistorico.setFocusable(false);

    cbxTipoDocumento.setPreferredSize(d = new Dimension(100, 20));
    cbxTipoDocumento.setMinimumSize(d);

    textDocumento.setPreferredSize(d = new Dimension(200, 20));
    textDocumento.setMinimumSize(d);
    textPromissoria.setPreferredSize(d = new Dimension(200, 20));
    textPromissoria.setMinimumSize(d);

    // Shared by the value, fine, interest, discount, surcharge and due-date fields. Leaving any of
    // them recomputes the displayed total and re-evaluates the allocations button; entering a
    // TTextField selects its text, so typing replaces it.
    FocusAdapter listenerFoco = new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {

        LancamentoBean bean = getBeanPreenchidoValores(null);
        bean = (LancamentoBean) FinanceiroUtil.atualizaTotal(bean);
        labelValorTotal.setText(Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));
        // controla o botão de apropriações
        controlaBotaoGerarApropriacoes();
      }

      @Override
      public void focusGained(FocusEvent e) {
        if (e.getSource() instanceof TTextField) {
          ((TTextField) e.getSource()).selectAll();
        }
      }
    };

    textValor.setPreferredSize(d = new Dimension(100, 20));
    textValor.setMinimumSize(d);
    textValor.addFocusListener(listenerFoco);

    textMulta.setPreferredSize(d = new Dimension(100, 20));
    textMulta.setMinimumSize(d);
    textMulta.addFocusListener(listenerFoco);

    textJuro.setPreferredSize(d = new Dimension(100, 20));
    textJuro.setMinimumSize(d);
    textJuro.addFocusListener(listenerFoco);

    textDesconto.setPreferredSize(d = new Dimension(100, 20));
    textDesconto.setMinimumSize(d);
    textDesconto.addFocusListener(listenerFoco);

    labelValorTotal.setPreferredSize(d = new Dimension(100, 20));
    labelValorTotal.setMinimumSize(d);

    textAcrescimo.setPreferredSize(d = new Dimension(100, 20));
    textAcrescimo.setMinimumSize(d);
    textAcrescimo.addFocusListener(listenerFoco);

    textDataVencimento.setPreferredSize(d = new Dimension(100, 20));
    textDataVencimento.setMinimumSize(d);
    textDataVencimento.addFocusListener(listenerFoco);

    cbxTipoPagamento.setPreferredSize(d = new Dimension(160, 20));
    cbxTipoPagamento.setMinimumSize(d);
    // Fires on every selection change, including programmatic ones from novo, preencherCampos and
    // limparCampos. Index -1 gives a null item and returns early. Codes D, B, E, U and N have no
    // branch below, so they leave the detail area empty.
    cbxTipoPagamento.addActionListener((e) -> {
      Object o = cbxTipoPagamento.getSelectedItem();
      if (o == null)
        return;
      String s = (String) o;

      panelTipoPagamento.removeAll();
      // The brand list is cleared for every type, so the constructor's full list is lost at the
      // first change and only card codes refill it.
      cbxCartaoCredito.removeAllItems();
      if (s.equalsIgnoreCase(Tipos.tipoPagamento("H")) || s.equalsIgnoreCase(Tipos.tipoPagamento("T")) || s.equalsIgnoreCase(Tipos.tipoPagamento("P"))
          || s.equalsIgnoreCase(Tipos.tipoPagamento("A"))) {
        montaPanelCheque();
        panelTipoPagamento.add(panelCheque, BorderLayout.CENTER);
        // For T and P the cheque's own due date is active, and the main due date and its button
        // are disabled; for H and A it is the other way round.
        textDataVencimento.setEnabled(!s.equalsIgnoreCase(Tipos.tipoPagamento("T")) && !s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
        textVencimentoChq.setEnabled(s.equalsIgnoreCase(Tipos.tipoPagamento("T")) || s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
        buttonDataVencimento.setEnabled(!s.equalsIgnoreCase(Tipos.tipoPagamento("T")) && !s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
      }
      else if (s.equalsIgnoreCase(Tipos.tipoPagamento("I")) || s.equalsIgnoreCase(Tipos.tipoPagamento("O"))) {

        if (s.equalsIgnoreCase(Tipos.tipoPagamento("I"))) {
          for (int i = 0; i < cartoes.length; i++) {
            BandeirasCartoes aux = cartoes[i];
            if (aux.getOperacao() == null || aux.getOperacao().equalsIgnoreCase("D"))
              cbxCartaoCredito.addItem(aux);
          }
        }
        else {
          for (int i = 0; i < cartoes.length; i++) {
            BandeirasCartoes aux = cartoes[i];
            if (aux.getOperacao() == null || aux.getOperacao().equalsIgnoreCase("C"))
              cbxCartaoCredito.addItem(aux);
          }
        }

        panelTipoPagamento.add(panelCartao, BorderLayout.CENTER);
      }
      else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Z"))) {
        panelTipoPagamento.add(panelAutDebito, BorderLayout.CENTER);
      }

      else if (s.equalsIgnoreCase(Tipos.tipoPagamento("S"))) {
        panelTipoPagamento.add(panelPromissoria, BorderLayout.CENTER);
      }

      else if (s.equalsIgnoreCase(Tipos.tipoPagamento("F"))) {
        panelTipoPagamento.add(panelDescontoFolha, BorderLayout.CENTER);
      }

      else if (s.equalsIgnoreCase(Tipos.tipoPagamento("W"))) {
        montaPanelTransferenciaBancaria();
        panelTipoPagamento.add(panelTransferenciaBancaria, BorderLayout.CENTER);
      }

      else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Y"))) {
        montaPanelPix();
        panelTipoPagamento.add(panelPix, BorderLayout.CENTER);
      }

      // The panel's children changed, so painelCentral must be revalidated for the layout to
      // account for the new detail panel.
      painelCentral.revalidate();
      painelCentral.repaint();
    });
    // On focus loss the cheque panel is rebuilt for cheque codes, and the due-date enabling is
    // re-applied for every type, so non-cheque types get the main due date enabled again.
    cbxTipoPagamento.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {

        if (cbxTipoPagamento.getSelectedItem() != null) {
          String s = cbxTipoPagamento.getSelectedItem().toString();
          if (s.equalsIgnoreCase(Tipos.tipoPagamento("H")) || s.equalsIgnoreCase(Tipos.tipoPagamento("T")) || s.equalsIgnoreCase(Tipos.tipoPagamento("P"))
              || s.equalsIgnoreCase(Tipos.tipoPagamento("A"))) {
            montaPanelCheque();
            panelTipoPagamento.add(panelCheque, BorderLayout.CENTER);
          }
          textDataVencimento.setEnabled(!s.equalsIgnoreCase(Tipos.tipoPagamento("T")) && !s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
          textVencimentoChq.setEnabled(s.equalsIgnoreCase(Tipos.tipoPagamento("T")) || s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
          buttonDataVencimento.setEnabled(!s.equalsIgnoreCase(Tipos.tipoPagamento("T")) && !s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
        }
      }
    });
    textDataCompetencia.setPreferredSize(d = new Dimension(100, 20));
    textDataCompetencia.setMinimumSize(d);
    textBanco.setPreferredSize(d = new Dimension(35, 20));
    textBanco.setMinimumSize(d);
    textAgencia.setPreferredSize(d = new Dimension(80, 20));
    textAgencia.setMinimumSize(d);
    textContaCheque.setPreferredSize(d = new Dimension(85, 20));
    textContaCheque.setMinimumSize(d);
    textNumeroCheque.setPreferredSize(d = new Dimension(82, 20));
    textNumeroCheque.setMinimumSize(d);
    textSacado.setPreferredSize(d = new Dimension(300, 20));
    textSacado.setMinimumSize(d);
    textVencimentoChq.setPreferredSize(d = new Dimension(82, 20));
    textVencimentoChq.setMinimumSize(d);
    textDataTransferenciaBancaria.setPreferredSize(d = new Dimension(82, 20));
    textDataTransferenciaBancaria.setMinimumSize(d);

    // Se a validade do cartão for inferior à data atual, mostra mensagem
    // e requisita foco para textValidadeCartao
    textValidadeCartao.setPreferredSize(d = new Dimension(90, 20));
    textValidadeCartao.setMinimumSize(d);
    // Installs the past-validity check on textValidadeCartao; it must run after the field exists,
    // which it does as an instance field.
    listener();

    textNumeroCartao.setPreferredSize(d = new Dimension(135, 20));
    textNumeroCartao.setMinimumSize(d);
    cbxCartaoCredito.setPreferredSize(d = new Dimension(115, 20));
    cbxCartaoCredito.setMinimumSize(d);

    textAutDebito.setPreferredSize(d = new Dimension(300, 20));
    textAutDebito.setMinimumSize(d = new Dimension(300, 20));
    textPromissoria.setPreferredSize(d = new Dimension(300, 20));
    textPromissoria.setMinimumSize(d = new Dimension(300, 20));

    textNomeDescFolha.setPreferredSize(d = new Dimension(300, 20));
    textNomeDescFolha.setMinimumSize(d = new Dimension(300, 20));
    textSetorDescFolha.setPreferredSize(d = new Dimension(300, 20));
    textSetorDescFolha.setMinimumSize(d = new Dimension(300, 20));
    textAutorizadoDescFolha.setPreferredSize(d = new Dimension(300, 20));
    textAutorizadoDescFolha.setMinimumSize(d = new Dimension(300, 20));

    scrObservacao.setPreferredSize(d = new Dimension(100, 35));
    scrObservacao.setMinimumSize(d);
    ScreenUtil.montaSaidaTextArea(textObservacao);
    buttonDataValidadeCartao.setPreferredSize(d = new Dimension(20, 20));
    buttonDataValidadeCartao.setMinimumSize(d);
    buttonDataValidadeCartao.setMargin(new Insets(2, 2, 2, 2));
    Funcoes.imagemPesquisa(buttonDataValidadeCartao);
    buttonDataValidadeCartao.setFocusable(false);
    // Each date button is kept out of the tab order (setFocusable false) and opens
    // Funcoes.mostraData for its field.
    buttonDataValidadeCartao.addActionListener((e) -> buscaDataValidadeCartao());

    buttonDataVencimento.setPreferredSize(d = new Dimension(20, 20));
    buttonDataVencimento.setMinimumSize(d);
    buttonDataVencimento.setMargin(new Insets(2, 2, 2, 2));
    Funcoes.imagemPesquisa(buttonDataVencimento);
    buttonDataVencimento.setFocusable(false);
    buttonDataVencimento.addActionListener((e) -> buscaDataVencimento());

    buttonDataCompetencia.setPreferredSize(d = new Dimension(20, 20));
    buttonDataCompetencia.setMinimumSize(d);
    buttonDataCompetencia.setMargin(new Insets(2, 2, 2, 2));
    Funcoes.imagemPesquisa(buttonDataCompetencia);
    buttonDataCompetencia.setFocusable(false);
    buttonDataCompetencia.addActionListener((e) -> buscaDataCompetencia());

    buttonVencimentoChq.setPreferredSize(d = new Dimension(20, 20));
    buttonVencimentoChq.setMinimumSize(d);
    buttonVencimentoChq.setMargin(new Insets(2, 2, 2, 2));
    Funcoes.imagemPesquisa(buttonVencimentoChq);
    buttonVencimentoChq.setFocusable(false);
    buttonVencimentoChq.addActionListener((e) -> buscaVencimentoChq());

    buttonDataPix.setPreferredSize(d = new Dimension(20, 20));
    buttonDataPix.setMinimumSize(d);
    buttonDataPix.setMargin(new Insets(2, 2, 2, 2));
    Funcoes.imagemPesquisa(buttonDataPix);
    buttonDataPix.setFocusable(false);
    buttonDataPix.addActionListener((e) -> buscaDataPix());

    buttonDataTransferenciaBancaria.setPreferredSize(d = new Dimension(20, 20));
    buttonDataTransferenciaBancaria.setMinimumSize(d);
    buttonDataTransferenciaBancaria.setMargin(new Insets(2, 2, 2, 2));
    Funcoes.imagemPesquisa(buttonDataTransferenciaBancaria);
    buttonDataTransferenciaBancaria.setFocusable(false);
    buttonDataTransferenciaBancaria.addActionListener((e) -> buscaDataTransferencia());

    cbxTipoJuro.setPreferredSize(d = new Dimension(100, 20));
    cbxTipoJuro.setMinimumSize(d);

    lblVlrSituacao.setPreferredSize(d = new Dimension(100, 20));
    lblVlrSituacao.setMinimumSize(d);

    buttonGeraApropriacoes.setPreferredSize(d = new Dimension(140, 20));
    buttonGeraApropriacoes.setMargin(new Insets(0, 0, 0, 0));
    buttonGeraApropriacoes.setMinimumSize(d);
    // Builds a fresh bean and passes it together with the allocation panel to
    // FinanceiroUtil.gerarApropriacoes.
    buttonGeraApropriacoes.addActionListener((e) -> {
      LancamentoBean bean = getBeanPreenchido();
      bean = (LancamentoBean) FinanceiroUtil.gerarApropriacoes(bean, panelPlanoContaCentroCusto, 1, null);
    });

    // A single GridBagConstraints object is reused for every add. Each row resets gridx,
    // gridwidth, fill and weights explicitly; any value it does not reset is inherited from the
    // previous add. The widest row spans 15 columns.
    painelCentral.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 1);
    painelCentral.add(lblCodigo, c);
    c.gridx++;
    c.gridwidth = 2;
    painelCentral.add(textCodigo, c);
    // From column 1 the label jumps 5 columns to column 6 and spans 8, covering columns 6 to 13 on
    // the right of the code.
    c.gridx += 5;
    c.gridwidth = 8;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(lblVlrDataHora, c);
    c.anchor = GridBagConstraints.WEST;

    c.gridy++;
    c.gridx = 0;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    lblTipo.setLabelFor(cbxTipo);
    lblTipo.setDisplayedMnemonic('p');
    painelCentral.add(lblTipo, c);
    c.gridx++;
    c.gridwidth = 2;
    painelCentral.add(cbxTipo, c);
    // After cbxTipo at column 1, +4 puts the situation caption at column 5 and +3 puts its value
    // at column 8.
    c.gridx += 4;
    c.gridwidth = 1;
    painelCentral.add(lblSituacao, c);
    c.gridx += 3;
    painelCentral.add(lblVlrSituacao, c);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    lblContaCorrente.setLabelFor(textCodigoContaCorrente);
    lblContaCorrente.setDisplayedMnemonic('o');
    painelCentral.add(lblContaCorrente, c);
    c.gridx++;
    painelCentral.add(textCodigoContaCorrente, c);
    c.gridx++;
    painelCentral.add(buttonBuscaContaCorrente, c);
    c.gridx++;
    // The description starts at column 3 and spans 11 columns, reaching column 13 like the other
    // full-width rows.
    c.gridwidth = 11;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(textDescricaoContaCorrente, c);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    lblHistorico.setLabelFor(textCodigoHistorico);
    lblHistorico.setDisplayedMnemonic('H');
    painelCentral.add(lblHistorico, c);
    c.gridx++;
    painelCentral.add(textCodigoHistorico, c);
    c.gridx++;
    painelCentral.add(buttonBuscaHistorico, c);
    c.gridx++;
    c.gridwidth = 11;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(textDescricaoHistorico, c);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    painelCentral.add(lblDescricaoHistorico, c);
    c.gridx++;
    c.gridwidth = 13;
    c.weightx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(textDescricaoHistoricoUsuario, c);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    lblTipoDocumento.setLabelFor(cbxTipoDocumento);
    lblTipoDocumento.setDisplayedMnemonic('i');
    painelCentral.add(lblTipoDocumento, c);
    c.gridx++;
    c.gridwidth = 3;
    painelCentral.add(cbxTipoDocumento, c);
    c.gridx += 4;
    c.gridwidth = 3;
    lblDocumento.setLabelFor(textDocumento);
    lblDocumento.setDisplayedMnemonic('u');
    painelCentral.add(lblDocumento, c);
    c.gridx += 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = 6;
    painelCentral.add(textDocumento, c);
    c.fill = GridBagConstraints.NONE;

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    lblDataVencimento.setLabelFor(textDataVencimento);
    lblDataVencimento.setDisplayedMnemonic('n');
    painelCentral.add(lblDataVencimento, c);
    c.gridx++;
    c.gridwidth = 3;
    painelCentral.add(textDataVencimento, c);
    c.gridx += 3;
    c.gridwidth = 1;
    painelCentral.add(buttonDataVencimento, c);
    c.gridx++;
    c.gridwidth = 3;
    lblDataCompetencia.setLabelFor(textDataCompetencia);
    lblDataCompetencia.setDisplayedMnemonic('m');
    painelCentral.add(lblDataCompetencia, c);
    c.gridx += 3;
    c.gridwidth = 1;
    painelCentral.add(textDataCompetencia, c);
    c.gridx++;
    painelCentral.add(buttonDataCompetencia, c);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    lblValor.setLabelFor(textValor);
    lblValor.setDisplayedMnemonic('V');
    painelCentral.add(lblValor, c);
    c.gridx++;
    c.gridwidth = 3;
    painelCentral.add(textValor, c);
    // Full mode lays out interest kind, interest, discount, surcharge, fine and the total row,
    // with the payment type beside the total. Hidden mode places only the payment type on the
    // value row.
    if (mostrarTela()) {
      c.gridx += 4;
      c.gridwidth = 3;
      lblTipoJuro.setLabelFor(cbxTipoJuro);
      lblTipoJuro.setDisplayedMnemonic('J');
      painelCentral.add(lblTipoJuro, c);
      c.gridx += 3;
      c.gridwidth = 1;
      painelCentral.add(cbxTipoJuro, c);
      c.gridx += 2;
      lblJuro.setLabelFor(textJuro);
      lblJuro.setDisplayedMnemonic('r');
      painelCentral.add(lblJuro, c);
      c.gridx++;
      painelCentral.add(textJuro, c);

      c.gridy++;
      c.gridx = 0;
      c.gridwidth = 1;
      lblDesconto.setLabelFor(textDesconto);
      lblDesconto.setDisplayedMnemonic('t');
      painelCentral.add(lblDesconto, c);
      c.gridx++;
      c.gridwidth = 3;
      painelCentral.add(textDesconto, c);
      c.gridx += 4;
      c.gridwidth = 3;
      lblAcrescimo.setLabelFor(textAcrescimo);
      lblAcrescimo.setDisplayedMnemonic('A');
      painelCentral.add(lblAcrescimo, c);
      c.gridx += 3;
      c.gridwidth = 1;
      painelCentral.add(textAcrescimo, c);
      c.gridx += 2;
      lblMulta.setLabelFor(textMulta);
      lblMulta.setDisplayedMnemonic('l');
      painelCentral.add(lblMulta, c);
      c.gridx++;
      painelCentral.add(textMulta, c);

      c.gridy++;
      c.gridx = 0;
      c.gridwidth = 1;
      painelCentral.add(lblValorTotal, c);
      c.gridx++;
      c.gridwidth = 3;
      painelCentral.add(labelValorTotal, c);
      c.gridx += 4;
      c.gridwidth = 1;
      lblTipoPagamento.setLabelFor(cbxTipoPagamento);
      lblTipoPagamento.setDisplayedMnemonic('g');
      painelCentral.add(lblTipoPagamento, c);
      c.gridx += 2;
      c.gridwidth = 4;
      painelCentral.add(cbxTipoPagamento, c);
    }
    else {
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx += 4;
      c.gridwidth = 1;
      lblTipoPagamento.setLabelFor(cbxTipoPagamento);
      lblTipoPagamento.setDisplayedMnemonic('g');
      painelCentral.add(lblTipoPagamento, c);
      c.gridx += 2;
      c.gridwidth = 4;
      painelCentral.add(cbxTipoPagamento, c);
    }

    c.gridy++;
    // The detail-panel row starts under the fields at column 1, spans 13 columns and takes
    // horizontal weight, so detail panels widen with the window.
    c.gridx = 1;
    c.gridwidth = 13;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(panelTipoPagamento, c);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    lblObservacao.setLabelFor(scrObservacao);
    lblObservacao.setDisplayedMnemonic('b');
    painelCentral.add(lblObservacao, c);
    c.gridx++;
    c.gridwidth = 13;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(scrObservacao, c);

    c.gridy++;
    c.gridx = 1;
    c.gridwidth = 13;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(panelCancelado, c);

    // The last row takes all vertical weight, so the allocation panel, or its empty placeholder,
    // fills the remaining height.
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 15;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;

    panelPlanoContaCentroCusto.setTituloPlanoContas("Plano de Contas (F5)");
    panelPlanoContaCentroCusto.setTituloCentroCusto("Centros de Custo (F6)");
    boolean haPlanos = false;
    boolean haCentros = false;
    // The allocation panel is added only in full mode, with the view permission, and when the
    // branch has plans or centres; each half is shown only if it has data. If a lookup throws, the
    // error is shown and any flag not yet set stays false.
    try {
      haPlanos = new PlanoContaService().haPlanosContas(Variaveis.filialPadrao);
      haCentros = new CentroCustoService().haCentrosCusto(Variaveis.filialPadrao);
      if (mostrarTela() && Acesso.getAcesso(ACESSO_VISUALIZAR_PLANOCONTA_CENTROCUSTO) && (haPlanos || haCentros)) {
        painelCentral.add(panelPlanoContaCentroCusto, c);
        panelPlanoContaCentroCusto.setPainelPlanoContaVisivel(haPlanos);
        panelPlanoContaCentroCusto.setPainelCentroCustoVisivel(haCentros);
      }
      else
        painelCentral.add(new JPanel(), c);
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, "Não foi possível verificar dados de planos de contas e centros e custo.\n" + e.getMessage(), e.getStackTrace());
    }

    if (mostrarTela() && Acesso.getAcesso(ACESSO_VISUALIZAR_PLANOCONTA_CENTROCUSTO) && haCentros)
      painelCentral.add(panelPlanoContaCentroCusto, c);
    else
      painelCentral.add(new JPanel(), c);

    // The builders run once here. The cheque, transfer and Pix builders are also rerun when their
    // type is chosen. montaPanelCheque reads the payment combo, which already holds its first item
    // because a combo built from an array starts with index 0 selected.
    montaPanelCheque();
    montaPanelCartao();
    montaPanelCancelado();
    montaPanelAutDebito();
    montaDescontoFolha();
    montaPanelPromissoria();
    montaPanelTransferenciaBancaria();

    // The service is created after the panels and shared with the allocation panel before it reads
    // its title values.
    service = new LancamentoService();
    panelPlanoContaCentroCusto.setService(service);
    if (cbxTipo.getSelectedItem().equals(Tipos.tipoLancamentoCaixa("C")))
      panelPlanoContaCentroCusto.setTipoDebitoCredito("C");
    else
      panelPlanoContaCentroCusto.setTipoDebitoCredito("D");

    panelPlanoContaCentroCusto.buscaValorTituloPlano();
    panelPlanoContaCentroCusto.buscaValorTituloCentro();

    // F5 and F6 act only in status 2 or 3, the states in which controlaCampos enables editing.
    inserirAcaoDeTecla("F5", "atalhoF5", new AbstractAction("atalhoF5") {

      @Override
      public void actionPerformed(ActionEvent e) {

        if (getStatus() == 3 || getStatus() == 2) {
          panelPlanoContaCentroCusto.focalizarPlanoContas();
        }
      }
    });

    inserirAcaoDeTecla("F6", "atalhoF6", new AbstractAction("atalhoF6") {

      @Override
      public void actionPerformed(ActionEvent e) {

        if (getStatus() == 3 || getStatus() == 2) {
          panelPlanoContaCentroCusto.focalizarCentroCusto();
        }
      }
    });

    // Applies the hidden-mode defaults, then enables or disables fields for the current status.
    visualizarCampos(mostrarTela());
    controlaCampos();
  }

  /**
   * Runs only after validation. The user picks any account in the search dialog and then a
   * reconciliation date. Cancelling the search shows a warning; cancelling the date dialog aborts
   * silently. Both choices are needed before it saves, reconciles and clears the form.
   */
  private void conciliarDiferente() {

    if (validaCampos()) {
      ContaCorrenteVO conta = (ContaCorrenteVO) contaCorrenteService.pesquisaVO(this.getTopLevelAncestor(), new ContaCorrenteVO(), "Pesquisando contas correntes", false);
      if (conta != null) {
        Date data = solicitarDataConciliacao();
        if (null != data)
          salvarLancamento(true, true, conta, data);
      }
      else
        Funcoes.mensagem(this, "A conta corrente para conciliação deve ser selecionada", Funcoes.MENSAGEM_AVISO);
    }
  }

  private void conciliarAtual() {

    // Builds a minimal account VO from the session branch and the typed reduced code, with no
    // database read. validaCampos has already rejected an empty code, so parseInt receives text.
    if (validaCampos()) {
      FilialVO filialVO = new FilialVO();
      filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
      ContaCorrenteVO conta = new ContaCorrenteVO();
      conta.setFilial(filialVO);
      conta.setReduzido(Integer.parseInt(textCodigoContaCorrente.getText()));
      Date data = solicitarDataConciliacao();
      if (null != data)
        salvarLancamento(true, true, conta, data);
    }
  }

  /**
   * Opens the date dialog owned by the main Laboratorio frame, preset to now. It returns the
   * chosen date only when getOK is true and null otherwise.
   */
  private Date solicitarDataConciliacao() {

    SolicitarDataConciliacao d = new SolicitarDataConciliacao(Laboratorio.getInstancia());
    d.setData(new Date());
    d.setVisible(true);
    if (d.getOK()) {
      return d.getData();
    }
    return null;
  }

  private void abrirSalvarConciliar() {

    // The menu is placed at the button's x and at its y plus its height, in painelBotoes
    // coordinates, which matches the button's own parent once configurarBotoes has added it.
    menuConciliar.show(painelBotoes, buttonSalvarConciliar.getX(), buttonSalvarConciliar.getY() + buttonSalvarConciliar.getHeight());
  }

  private String getDescricaoConciliarAtual() {

    // The account is named only when a real description is present. Null (during field
    // initialisation), blank or the Não cadastrado marker give the generic text. For example, a
    // description Caixa Geral gives Conciliar na conta Caixa Geral.
    return (textDescricaoContaCorrente != null && !Funcoes.textoVazio(textDescricaoContaCorrente.getText()) && !textDescricaoContaCorrente.getText().equals("Não cadastrado")) ?
        "Conciliar na conta " + textDescricaoContaCorrente.getText() : "Conciliar na conta atual";
  }

  private void listener() {

    // Temporary focus losses, such as switching to another window, are ignored so the warning
    // appears only when the user really leaves the field.
    textValidadeCartao.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {

        // Se a validade for inferior à data atual, mostra mensagem e requisita foco para textValidadeCartao
        if (!e.isTemporary() && !validarData(textValidadeCartao.getText())) {
          Funcoes.mensagem(Lancamento.this, "A data de Validade do cartão é inferior a Data Atual. Efetuar a correção", Funcoes.MENSAGEM_AVISO);
          ScreenUtil.requisitarFoco(textValidadeCartao);
        }
      }
    });
  }

  private boolean validarData(String data) {

    // Only month and year are compared, so any day in the current month passes. Empty or
    // unparseable text returns true, which leaves format problems to other checks. For example,
    // with the current month 3 of year Y, a validity in month 2 of Y fails, while any month of
    // year Y+1 passes.
    if (!Funcoes.textoVazio(data)) {
      if (Funcoes.verificaData(data)) {
        int mesAtual = Funcoes.retornaMes(new Date());
        int anoAtual = Funcoes.retornaAno(new Date());
        Date mesInformado = Funcoes.getData("dd/MM/yyyy", data);
        int mes = Funcoes.retornaMes(mesInformado);
        int ano = Funcoes.retornaAno(mesInformado);
        if (anoAtual > ano || ((mesAtual > mes) && (anoAtual == ano))) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public void fechar() {

    // Closes without asking only in status 1; otherwise the user must answer yes. When the form
    // sits inside a JDialog, the dialog is hidden as well.
    if ((this.getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
      if (getTopLevelAncestor() instanceof JDialog) {
        (getTopLevelAncestor()).setVisible(false);
      }
      this.setVisible(false);
    }
  }

  @Override
  public void cancelar() {

    // Confirmation is asked only in status 2 or 3. The reset order matters: controlaCampos and
    // visualizarCampos read the status 1 set just before them.
    boolean podeCancelar = true;
    if (this.getStatus() == 3 || this.getStatus() == 2) {
      podeCancelar = false;
      if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
        podeCancelar = true;
      }
    }
    if (podeCancelar) {
      this.limparCampos();
      this.setStatus(1);
      this.controlaCampos();
      this.visualizarCampos(mostrarTela());
    }
  }

  @Override
  protected void controlaCampos() {

    // Every editable widget follows one flag, true in status 2 or 3; the code field is always
    // disabled.
    boolean validarStatus = (this.getStatus() == 3 || this.getStatus() == 2);
    textCodigo.setEnabled(false);
    cbxTipo.setEnabled(validarStatus);
    textValor.setEnabled(validarStatus);
    textBanco.setEnabled(validarStatus);
    textAgencia.setEnabled(validarStatus);
    textDocumento.setEnabled(validarStatus);
    textPromissoria.setEnabled(validarStatus);
    textObservacao.setEnabled(validarStatus);
    cbxTipoDocumento.setEnabled(validarStatus);
    cbxTipoPagamento.setEnabled(validarStatus);
    textCodigoContaCorrente.setEnabled(validarStatus);
    textDescricaoContaCorrente.setEnabled(validarStatus);
    buttonBuscaContaCorrente.setEnabled(validarStatus);
    textCodigoHistorico.setEnabled(validarStatus);
    textDescricaoHistorico.setEnabled(validarStatus);
    buttonBuscaHistorico.setEnabled(validarStatus);
    textNumeroCheque.setEnabled(validarStatus);
    textValidadeCartao.setEnabled(validarStatus);
    textNumeroCartao.setEnabled(validarStatus);
    cbxCartaoCredito.setEnabled(validarStatus);
    textContaCheque.setEnabled(validarStatus);
    textDataVencimento.setEnabled(validarStatus);
    textDataCompetencia.setEnabled(validarStatus);
    textVencimentoChq.setEnabled(validarStatus);
    buttonDataCompetencia.setEnabled(validarStatus);
    buttonDataValidadeCartao.setEnabled(validarStatus);
    buttonDataVencimento.setEnabled(validarStatus);
    buttonVencimentoChq.setEnabled(validarStatus);
    textMulta.setEnabled(validarStatus);
    textJuro.setEnabled(validarStatus);
    textAcrescimo.setEnabled(validarStatus);
    textDesconto.setEnabled(validarStatus);
    cbxTipoJuro.setEnabled(validarStatus);
    panelPlanoContaCentroCusto.setEnabled(validarStatus);
    buttonGeraApropriacoes.setEnabled(validarStatus);
    textSacado.setEnabled(validarStatus);
    textNomeDescFolha.setEnabled(validarStatus);
    textSetorDescFolha.setEnabled(validarStatus);
    textAutorizadoDescFolha.setEnabled(validarStatus);
    textContaTransferencia.setEnabled(validarStatus);
    textDataTransferenciaBancaria.setEnabled(validarStatus);
    textTransferenciaBancaria.setEnabled(validarStatus);
    textAgenciaTransferencia.setEnabled(validarStatus);
    textBancoTransferencia.setEnabled(validarStatus);
    textDescricaoHistoricoUsuario.setEnabled(validarStatus);

    // Second pass: the user description stays enabled only if the chosen history permits
    // describing. While editing, text left in a disabled description is cleared so it is not
    // saved.
    textDescricaoHistoricoUsuario.setEnabled(textDescricaoHistoricoUsuario.isEnabled() && getPodeDescreverHistoricoPadrao());
    if (!textDescricaoHistoricoUsuario.isEnabled() && validarStatus) {
      textDescricaoHistoricoUsuario.setText("");
    }
  }

  private void visualizarCampos(boolean validarStatus) {

    // The parameter only matters in full mode, where it is handed to the allocation panel. In
    // hidden mode the extra amounts are zeroed and hidden, the document type is forced to the C
    // text and disabled, and both dates are set to today on every call.
    boolean mostraCampos = mostrarTela();
    if (mostraCampos) {
      panelPlanoContaCentroCusto.controlaCampos(validarStatus);
    }
    else {
      lblAcrescimo.setVisible(mostraCampos);
      textAcrescimo.setVisible(mostraCampos);
      textAcrescimo.setText(Funcoes.formataDecimal(0.0));
      lblJuro.setVisible(mostraCampos);
      textJuro.setText(Funcoes.formataDecimal(0.0));
      textJuro.setVisible(mostraCampos);
      lblTipoJuro.setVisible(mostraCampos);
      cbxTipoJuro.setVisible(mostraCampos);
      lblMulta.setVisible(mostraCampos);
      textMulta.setText(Funcoes.formataDecimal(0.0));
      textMulta.setVisible(mostraCampos);
      lblValorTotal.setVisible(mostraCampos);
      labelValorTotal.setVisible(mostraCampos);
      lblDesconto.setVisible(mostraCampos);
      textDesconto.setVisible(mostraCampos);
      cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("C"));
      cbxTipoDocumento.setEnabled(mostraCampos);
      textDataVencimento.setText(Funcoes.formataData(Funcoes.getDataHoraAtual()));
      textDataCompetencia.setText(Funcoes.formataData(Funcoes.getDataHoraAtual()));
    }
  }

  @SuppressWarnings("unused")
  private boolean validaApropriacoes() {

    LancamentoBean bean = getBeanPreenchido();
    boolean haApropriacoes = true;
    // Se o botão está visível, não há apropriações.
    if (buttonGeraApropriacoes.isVisible())
      return true;

    // primeiro, verifica se há apropriações para juros
    haApropriacoes = bean.getValorJuro() > 0;
    haApropriacoes = !FinanceiroUtil.haApropriacoes(bean, TiposApropriacao.Juros, panelPlanoContaCentroCusto) && haApropriacoes;
    if (haApropriacoes)
      return haApropriacoes;

    // verifica apropriações para desconto
    haApropriacoes = bean.getValorDesconto() > 0;
    haApropriacoes = !FinanceiroUtil.haApropriacoes(bean, TiposApropriacao.Desconto, panelPlanoContaCentroCusto) && haApropriacoes;
    if (haApropriacoes)
      return haApropriacoes;

    // verifica apropriações para acréscimos
    haApropriacoes = bean.getValorAcrescimo() > 0;
    haApropriacoes = !FinanceiroUtil.haApropriacoes(bean, TiposApropriacao.Acrescimos, panelPlanoContaCentroCusto) && haApropriacoes;
    if (haApropriacoes)
      return haApropriacoes;

    haApropriacoes = bean.getValorMulta() > 0;
    haApropriacoes = !FinanceiroUtil.haApropriacoes(bean, TiposApropriacao.Multas, panelPlanoContaCentroCusto) && haApropriacoes;
    if (haApropriacoes)
      return haApropriacoes;

    return haApropriacoes;
  }

  private boolean getPodeDescreverHistoricoPadrao() {

    // Builds a full bean just to read the history's permiteDescrever flag, which runs the history
    // lookup inside getBeanPreenchido. A null at any step means describing is not allowed.
    LancamentoBean bean = getBeanPreenchido();
    if (bean != null && bean.getHistoricoPadrao() != null && bean.getHistoricoPadrao().getPermiteDescrever() != null) {
      return bean.getHistoricoPadrao().getPermiteDescrever();
    }
    return false;
  }

  private LancamentoBean getBeanPreenchidoValores(LancamentoBean bean) {

    // Fills only the five amounts and the C/D kind into the given bean, or into a new one when
    // null; empty fields count as 0.
    if (bean == null)
      bean = new LancamentoBean();
    bean.setValor((Funcoes.textoVazio(textValor.getText())) ? new Double(0) : new Double(Funcoes.limpaDecimal(textValor.getText())));
    bean.setValorMulta((Funcoes.textoVazio(textMulta.getText())) ? new Double(0) : new Double(Funcoes.limpaDecimal(textMulta.getText())));
    bean.setValorJuro((Funcoes.textoVazio(textJuro.getText())) ? new Double(0) : new Double(Funcoes.limpaDecimal(textJuro.getText())));
    bean.setValorDesconto((Funcoes.textoVazio(textDesconto.getText())) ? new Double(0) : new Double(Funcoes.limpaDecimal(textDesconto.getText())));
    bean.setValorAcrescimo((Funcoes.textoVazio(textAcrescimo.getText())) ? new Double(0) : new Double(Funcoes.limpaDecimal(textAcrescimo.getText())));
    if (cbxTipo.getSelectedItem().equals(Tipos.tipoLancamentoCaixa("C")))
      bean.setTipo("C");
    else
      bean.setTipo("D");

    return bean;
  }

  @Override
  protected LancamentoBean getBeanPreenchido() {

    // Rebuilds a new bean from the widgets on every call. It has side effects:
    // validaContaCorrentePadrao may rewrite and lock the account fields, and a failed history
    // lookup shows a message.
    FilialVO filialVO = new FilialVO();
    filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

    UsuarioVO usuarioVO = new UsuarioVO();
    usuarioVO.setCodigo(Variaveis.login);

    EstacaoVO estacaoVO = new EstacaoVO();
    estacaoVO.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));

    LancamentoBean lancamento = new LancamentoBean();
    lancamento.setFilial(filialVO);
    lancamento.setUsuario(usuarioVO);
    lancamento.setEstacao(estacaoVO);

    // Status 3 keeps the loaded code and the situation and owner data stored by preencherCampos.
    // Status 2 stamps the current time and situation A. Any other status leaves date/time and
    // situation unset.
    if (this.getStatus() == 3) {
      lancamento.setCodigo(Integer.parseInt(textCodigo.getText()));
      lancamento.setSituacao(situacao);
      lancamento.setFilial(filial);
      lancamento.setEstacao(estacao);
      lancamento.setUsuario(usuario);
    }
    else if (this.getStatus() == 2) {
      lancamento.setDataHora(new Date());
      lancamento.setSituacao("A");
    }

    // The stored kind is the first character of cbxTipo's display text.
    lancamento.setTipo(((String) cbxTipo.getSelectedItem()).substring(0, 1));

    lancamento.setValor((Funcoes.textoVazio(textValor.getText())) ? 0 : Double.valueOf(Funcoes.limpaDecimal(textValor.getText())).doubleValue());
    lancamento.setValorMulta((Funcoes.textoVazio(textMulta.getText())) ? 0 : Double.valueOf(Funcoes.limpaDecimal(textMulta.getText())).doubleValue());
    lancamento.setValorJuro((Funcoes.textoVazio(textJuro.getText())) ? 0 : Double.valueOf(Funcoes.limpaDecimal(textJuro.getText())).doubleValue());
    lancamento.setValorDesconto((Funcoes.textoVazio(textDesconto.getText())) ? 0 : Double.valueOf(Funcoes.limpaDecimal(textDesconto.getText())).doubleValue());
    lancamento.setValorAcrescimo((Funcoes.textoVazio(textAcrescimo.getText())) ? 0 : Double.valueOf(Funcoes.limpaDecimal(textAcrescimo.getText())).doubleValue());
    // The total is parsed from the label, so it reflects the last recomputation by a focus
    // listener or preencherCampos, not necessarily the current field values.
    lancamento.setValorTotal((Funcoes.textoVazio(labelValorTotal.getText())) ? 0 : Double.valueOf(Funcoes.limpaDecimal(labelValorTotal.getText())).doubleValue());
    // Coloco os percentuais:
    lancamento = (LancamentoBean) FinanceiroUtil.calculaPercentuais(lancamento);

    lancamento.setNumeroDocumento((Funcoes.textoVazio(textDocumento.getText())) ? null : textDocumento.getText());
    lancamento.setObservacao((Funcoes.textoVazio(textObservacao.getText())) ? null : textObservacao.getText());

    // Only the fields of the selected payment kind are copied; fields of other kinds stay unset
    // even if they hold text. Codes Z and S overwrite the numeroDocumento taken from textDocumento
    // above.
    if (cbxTipoPagamento.getSelectedItem() != null) {
      lancamento.setTipoPagamento(Tipos.getTipoPagamento(cbxTipoPagamento.getSelectedItem().toString()));

      if (cbxTipoPagamento.getSelectedItem() != null && (cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("A"))
          || cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("H")) || cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("T"))
          || cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("P")))) {
        lancamento.setBanco((Funcoes.textoVazio(textBanco.getText())) ? null : Integer.valueOf(Integer.parseInt(textBanco.getText())));
        lancamento.setAgencia((Funcoes.textoVazio(textAgencia.getText())) ? null : textAgencia.getText());
        lancamento.setConta((Funcoes.textoVazio(textContaCheque.getText())) ? null : textContaCheque.getText());
        lancamento.setNumeroCheque((Funcoes.textoVazio(textNumeroCheque.getText())) ? null : textNumeroCheque.getText());
        lancamento.setSacado((Funcoes.textoVazio(textSacado)) ? null : textSacado.getText());
      }
      else if ((cbxTipoPagamento.getSelectedItem() != null && cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("I")))
          || cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("O"))) {
        // The card validity is parsed with stringToDate; the brand is stored as its toString text,
        // which preencherCampos matches on when loading.
        lancamento.setValidadeCartao((Funcoes.textoVazio(textValidadeCartao.getText())) ? null : Funcoes.stringToDate(textValidadeCartao.getText()));
        lancamento.setNumeroCartao((Funcoes.textoVazio(textNumeroCartao.getText())) ? null : textNumeroCartao.getText());
        lancamento.setCartaoCredito((cbxCartaoCredito.getSelectedIndex() < 0) ? null : cbxCartaoCredito.getSelectedItem().toString());
      }
      else if ((cbxTipoPagamento.getSelectedItem() != null && cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("Z")))) {
        lancamento.setNumeroDocumento(textAutDebito.getText());
      }
      else if ((cbxTipoPagamento.getSelectedItem() != null && cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("S")))) {
        lancamento.setNumeroDocumento(textPromissoria.getText());
      }
      else if ((cbxTipoPagamento.getSelectedItem() != null && cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("F")))) {
        lancamento.setNomeDescFolha(textNomeDescFolha.getText());
        lancamento.setSetorDescFolha(textSetorDescFolha.getText());
        lancamento.setAutorizadoDescFolha(textAutorizadoDescFolha.getText());
      }
      else if ((cbxTipoPagamento.getSelectedItem() != null && cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("W")))) {
        // W and Y store their bank data in the same banco, agência, conta and sacado properties
        // that cheques use.
        lancamento.setBanco((Funcoes.textoVazio(textBancoTransferencia.getText())) ? null : Integer.valueOf(Integer.parseInt(textBancoTransferencia.getText())));
        lancamento.setAgencia((Funcoes.textoVazio(textAgenciaTransferencia.getText())) ? null : textAgenciaTransferencia.getText());
        lancamento.setConta((Funcoes.textoVazio(textContaTransferencia.getText())) ? null : textContaTransferencia.getText());
        lancamento.setSacado((Funcoes.textoVazio(textSacado)) ? null : textSacado.getText());
        lancamento.setTipoTransferencia((Funcoes.textoVazio(textTransferenciaBancaria)) ? null : textTransferenciaBancaria.getText());
      }
      else if ((cbxTipoPagamento.getSelectedItem() != null && cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("Y")))) {
        lancamento.setBanco((Funcoes.textoVazio(textBancoTransferencia.getText())) ? null : Integer.valueOf(Integer.parseInt(textBancoTransferencia.getText())));
        lancamento.setAgencia((Funcoes.textoVazio(textAgenciaTransferencia.getText())) ? null : textAgenciaTransferencia.getText());
        lancamento.setConta((Funcoes.textoVazio(textContaTransferencia.getText())) ? null : textContaTransferencia.getText());
        lancamento.setSacado((Funcoes.textoVazio(textSacado)) ? null : textSacado.getText());
        lancamento.setPix(textPix.getText());
      }
    }

    String tipo = "";
    // With no selection, as after limparCampos, the interest kind stays unset; any text other than
    // the A, M or D texts maps to V.
    if (cbxTipoJuro.getSelectedIndex() >= 0) {
      tipo = (String) cbxTipoJuro.getSelectedItem();
      if (tipo.equalsIgnoreCase(Tipos.tipoJuros("A"))) {
        lancamento.setTipoJuro("A");
      }
      else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("M"))) {
        lancamento.setTipoJuro("M");
      }
      else if (tipo.equalsIgnoreCase(Tipos.tipoJuros("D"))) {
        lancamento.setTipoJuro("D");
      }
      else {
        lancamento.setTipoJuro("V");
      }
    }

    tipo = (String) cbxTipoDocumento.getSelectedItem();
    if (Funcoes.textoVazio(tipo)) {
      lancamento.setTipoDocumento(null);
    }
    else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("B"))) {
      lancamento.setTipoDocumento("B");
    }
    else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("D"))) {
      lancamento.setTipoDocumento("D");
    }
    else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("C"))) {
      lancamento.setTipoDocumento("C");
    }
    else if (tipo.equalsIgnoreCase(Tipos.tipoDocumento("A"))) {
      lancamento.setTipoDocumento("A");
    }

    // Runs before the account is read so that, when the contaCaixa parameter is set, an empty
    // account field is first filled from the branch's default cash account.
    validaContaCorrentePadrao();
    // The account VO is built from the fields and the session branch alone, without a database
    // read.
    if (!Funcoes.textoVazio(textCodigoContaCorrente.getText()) && !textDescricaoContaCorrente.getText().equalsIgnoreCase("Não cadastrado")) {
      ContaCorrenteVO conta = new ContaCorrenteVO();
      conta.setFilial(filialVO);
      conta.setReduzido(Integer.parseInt(textCodigoContaCorrente.getText()));
      conta.setConta(textDescricaoContaCorrente.getText());
      lancamento.setContaCorrente(conta);
    }
    else {
      lancamento.setContaCorrente(null);
    }

    if (!Funcoes.textoVazio(textCodigoHistorico.getText()) && !textDescricaoHistorico.getText().equalsIgnoreCase("Não cadastrado")) {
      try {
        // The history is reloaded from the service on every call. If the lookup throws, a warning
        // is shown and the bean has no history.
        HistoricoPadraoVO historico = (HistoricoPadraoVO) new HistoricoPadraoService().getVO(String.valueOf(filialVO.getCodigo()), textCodigoHistorico.getText());
        lancamento.setHistoricoPadrao(historico);
      } catch (Exception e) {
        Funcoes.mensagem(this, "Erro gravar histórico padrão.", Funcoes.MENSAGEM_AVISO);
      }
    }

    // A data de vencimento depende do tipo de pagamento selecionado
    String tipoPagamento = (cbxTipoPagamento.getSelectedItem() == null) ? "" : cbxTipoPagamento.getSelectedItem().toString();
    // T and P read the cheque due date and W reads the transfer date; both pass the text straight
    // to stringToDate. Every other type uses the main due date, which becomes null unless
    // verificaData accepts it.
    if (!Funcoes.textoVazio(tipoPagamento)
        && (tipoPagamento.equalsIgnoreCase(Tipos.tipoPagamento("T")) || tipoPagamento.equalsIgnoreCase(Tipos.tipoPagamento("P")))) {
      lancamento.setDataVencimento((Funcoes.textoVazio(textVencimentoChq.getText())) ? null : Funcoes.stringToDate(textVencimentoChq.getText()));
    }
    else if (!Funcoes.textoVazio(tipoPagamento) && tipoPagamento.equalsIgnoreCase(Tipos.tipoPagamento("W"))) {
      lancamento.setDataVencimento((Funcoes.textoVazio(textDataTransferenciaBancaria.getText())) ? null : Funcoes.stringToDate(textDataTransferenciaBancaria.getText()));
    }
    else {
      lancamento.setDataVencimento((Funcoes.textoVazio(textDataVencimento.getText()) || !Funcoes.verificaData(textDataVencimento.getText())) ?
          null : Funcoes.stringToDate(textDataVencimento.getText()));
    }
    lancamento
        .setDataCompetencia(
            (Funcoes.textoVazio(textDataCompetencia.getText()) || !Funcoes.verificaData(textDataCompetencia.getText())) ? null :
                Funcoes.stringToDate(textDataCompetencia.getText()));

    lancamento.setDescricaoHistorico(textDescricaoHistoricoUsuario.getText());

    if (panelPlanoContaCentroCusto.getPlanoContas() != null) {
      // Plans and centres are copied into new HashSets, so later edits in the panel do not change
      // the sets held by this bean.
      lancamento.setPlanosContas(new HashSet<>(panelPlanoContaCentroCusto.getPlanoContas()));
    }
    if (panelPlanoContaCentroCusto.getCentrosCusto() != null) {
      lancamento.setCentrosCusto(new HashSet<>(panelPlanoContaCentroCusto.getCentrosCusto()));
    }

    lancamento.setTipoOrigem(tipoOrigem);
    return lancamento;
  }

  @Override
  public String getCopiaFiliais() {

    // No copy to other branches; salvarLancamento passes this null to gravaAutoCopiaSemCommit.
    return null;
  }

  @Override
  protected void limparCampos() {

    // Resets every widget. The due date is set to today but blanked again further down, so it ends
    // empty. Setting the payment combo to index -1 fires its listener, which returns at once on
    // the null item.
    textCodigo.setText("");
    cbxTipo.setSelectedItem(Tipos.tipoLancamentoCaixa("C"));
    lblVlrDataHora.setText("");
    textValor.setText("");
    textBanco.setText("");
    textAgencia.setText("");
    textDocumento.setText("");
    textPromissoria.setText("");
    textObservacao.setText("");
    cbxTipoDocumento.setSelectedIndex(-1);
    cbxTipoPagamento.setSelectedIndex(-1);
    textCodigoContaCorrente.setText("");
    textDescricaoContaCorrente.setText("");
    textCodigoHistorico.setText("");
    textDescricaoHistorico.setText("");
    textNumeroCheque.setText("");
    textValidadeCartao.setText("");
    textNumeroCartao.setText("");
    cbxCartaoCredito.setSelectedIndex(-1);
    textContaCheque.setText("");
    textDataVencimento.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
    textDataCompetencia.setText("");
    textMulta.setText("");
    textJuro.setText("");
    cbxTipoJuro.setSelectedIndex(-1);
    textAcrescimo.setText("");
    textDesconto.setText("");
    textAutDebito.setText("");
    textNomeDescFolha.setText("");
    textSetorDescFolha.setText("");
    textAutorizadoDescFolha.setText("");

    panelPlanoContaCentroCusto.limparCampos();
    lblVlrSituacao.setText("");
    textSacado.setText("");
    textVencimentoChq.setText("");
    textDataVencimento.setText("");
    labelValorTotal.setText("");

    textDescricaoHistoricoUsuario.setText("");
    textDataVencimento.setText("");

    textBancoTransferencia.setText("");
    textAgenciaTransferencia.setText("");
    textContaTransferencia.setText("");
    textTransferenciaBancaria.setText("");
    textDataTransferenciaBancaria.setText("");
    textPix.setText("");

    // Removes any cancellation block left by a previously loaded cancelled entry.
    panelCancelado.removeAll();

    painelCentral.revalidate();
    painelCentral.repaint();

    // Detaches the detail panels so that a new or loaded entry starts without the previous entry's
    // payment details showing.
    panelTipoPagamento.remove(panelCartao);
    panelTipoPagamento.remove(panelAutDebito);
    panelTipoPagamento.remove(panelCheque);
    panelTipoPagamento.remove(panelDescontoFolha);
    panelTipoPagamento.remove(panelTransferenciaBancaria);
    panelTipoPagamento.revalidate();

  }

  @Override
  protected AbstractThreadBean pesquisar() {

    try {
      // Two steps: the search dialog returns a light VO, then the full bean is loaded by branch,
      // code and station. Returns null when the user cancels or after an error is shown.
      AbstractThreadVO vo = ((LancamentoService) service).pesquisaVO(this.getTopLevelAncestor(), null, "Pesquisando lançamentos", "", true);
      if (vo == null) {
        return null;
      }
      LancamentoVO v = (LancamentoVO) vo;

      AbstractThreadBean tmp = ((LancamentoService) service).get(v.getFilial().getCodigo().toString(), v.getCodigo().toString(), v.getEstacao().getCodigo().toString());
      LancamentoBean lancamentoBean = null;
      if (null != tmp) {
        lancamentoBean = (LancamentoBean) tmp;

      }
      return lancamentoBean;
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:153");
    }
    return null;
  }

  @Override
  protected void preencherCampos(AbstractThreadBean bean) {

    // Requires non-null code, kind, value, fine, interest, surcharge, discount and total, because
    // each of them is dereferenced below.
    LancamentoBean lancamento = (LancamentoBean) bean;

    textCodigo.setText(lancamento.getCodigo().toString());

    // Kept for getBeanPreenchido, which sends these values back unchanged when an edited entry is
    // saved in status 3.
    situacao = lancamento.getSituacao();
    filial = lancamento.getFilial();
    estacao = lancamento.getEstacao();
    usuario = lancamento.getUsuario();

    if (lancamento.getTipo().equalsIgnoreCase("C")) {
      cbxTipo.setSelectedItem(Tipos.tipoLancamentoCaixa("C"));
    }
    else {
      cbxTipo.setSelectedItem(Tipos.tipoLancamentoCaixa("D"));
    }

    StringBuilder txt = new StringBuilder();
    if (lancamento.getUsuario() != null) {
      txt.append(lancamento.getUsuario().getCodigo()).append(" em ");
    }
    txt.append(Funcoes.formataData("dd/MM/yyyy HH:mm", lancamento.getDataHora()));
    lblVlrDataHora.setText(txt.toString());
    textValor.setText(Funcoes.formataDecimal(textValor.getMaskDecimal(), lancamento.getValor().doubleValue()));

    textMulta.setText(Funcoes.formataDecimal(textMulta.getMaskDecimal(), lancamento.getValorMulta().doubleValue()));
    textJuro.setText(Funcoes.formataDecimal(textJuro.getMaskDecimal(), lancamento.getValorJuro().doubleValue()));

    if (lancamento.getTipoPagamento() != null && !Funcoes.textoVazio(lancamento.getTipoPagamento())) {
      // Selecting the type fires the combo listener, which rebuilds the detail panel before the
      // cheque, card and transfer fields are filled further down.
      cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento(lancamento.getTipoPagamento()));
    }

    if (lancamento.getTipoJuro() != null && !lancamento.getTipoJuro().equals("")) {
      cbxTipoJuro.setSelectedItem(Tipos.tipoJuros(lancamento.getTipoJuro()));
    }
    else {
      cbxTipoJuro.setSelectedItem(Tipos.tipoJuros("M"));
    }

    textAcrescimo.setText(Funcoes.formataDecimal(textAcrescimo.getMaskDecimal(), lancamento.getValorAcrescimo().doubleValue()));
    textDesconto.setText(Funcoes.formataDecimal(textDesconto.getMaskDecimal(), lancamento.getValorDesconto().doubleValue()));

    textBanco.setText((lancamento.getBanco() == null) ? "" : lancamento.getBanco().toString());
    textAgencia.setText(lancamento.getAgencia());
    textDocumento.setText(lancamento.getNumeroDocumento());
    textPromissoria.setText(lancamento.getNumeroDocumento());
    textObservacao.setText(lancamento.getObservacao());

    // Transfer fields are filled from the same properties as the cheque fields whatever the type,
    // so both sets show the entry's bank data.
    textDataTransferenciaBancaria.setText(Funcoes.formataData("dd/MM/yyyy", lancamento.getDataVencimento()));
    textBancoTransferencia.setText((lancamento.getBanco() == null) ? "" : lancamento.getBanco().toString());
    textAgenciaTransferencia.setText(lancamento.getAgencia());
    textContaTransferencia.setText(lancamento.getConta());
    textTransferenciaBancaria.setText(lancamento.getTipoTransferencia());

    if (lancamento.getTipoPagamento() != null) {
      if (lancamento.getTipoPagamento().equalsIgnoreCase("D")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("D"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("H")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("H"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("I")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("I"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("O")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("O"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("P")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("P"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("A")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("A"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("T")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("T"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("B")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("B"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("E")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("E"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("Z")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("Z"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("S")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("S"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("U")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("U"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("N")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("N"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("F")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("F"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("W")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("W"));
      }
      else if (lancamento.getTipoPagamento().equalsIgnoreCase("Y")) {
        cbxTipoPagamento.setSelectedItem(Tipos.tipoPagamento("Y"));
      }
    }

    if (lancamento.getTipoPagamento() != null && lancamento.getTipoPagamento().equalsIgnoreCase("Z")) {
      textAutDebito.setText(lancamento.getNumeroDocumento());
    }
    if (lancamento.getTipoPagamento() != null && lancamento.getTipoPagamento().equalsIgnoreCase("S")) {
      textPromissoria.setText(lancamento.getNumeroDocumento());
    }

    if (lancamento.getContaCorrente() != null) {

      textCodigoContaCorrente.setText(lancamento.getContaCorrente().getReduzido().toString());
      textDescricaoContaCorrente.setText(lancamento.getContaCorrente().getConta());
      // The account changed, so the reconcile menu item is relabelled with the new description.
      itemConciliarContaAtual.setText(getDescricaoConciliarAtual());

    }

    if (lancamento.getHistoricoPadrao() != null) {

      textCodigoHistorico.setText(Integer.toString(lancamento.getHistoricoPadrao().getCodigo()));
      textDescricaoHistorico.setText(lancamento.getHistoricoPadrao().getDescricao());
    }
    if (lancamento.getTipoDocumento() != null) {
      if (lancamento.getTipoDocumento().equalsIgnoreCase("B")) {
        cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("B"));
      }
      else if (lancamento.getTipoDocumento().equalsIgnoreCase("D")) {
        cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("D"));
      }
      else if (lancamento.getTipoDocumento().equalsIgnoreCase("C")) {
        cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("C"));
      }
      else if (lancamento.getTipoDocumento().equalsIgnoreCase("A")) {
        cbxTipoDocumento.setSelectedItem(Tipos.tipoDocumento("A"));
      }
    }

    textNumeroCheque.setText(lancamento.getNumeroCheque());
    textValidadeCartao.setText(Funcoes.formataData("dd/MM/yyyy", lancamento.getValidadeCartao()));
    textNumeroCartao.setText(lancamento.getNumeroCartao());
    // The brand is matched by its toString text. The combo holds only the brands left by the last
    // payment-type filter, so a brand outside that filter stays unselected.
    for (int i = 0; i < cbxCartaoCredito.getItemCount(); i++) {
      BandeirasCartoes bandeira = cbxCartaoCredito.getItemAt(i);
      if (bandeira.toString().equals(lancamento.getCartaoCredito())) {
        cbxCartaoCredito.setSelectedIndex(i);
        break;
      }
    }
    textContaCheque.setText(lancamento.getConta());
    textDataVencimento.setText(Funcoes.formataData("dd/MM/yyyy", lancamento.getDataVencimento()));
    textDataCompetencia.setText(Funcoes.formataData("dd/MM/yyyy", lancamento.getDataCompetencia()));
    textDescricaoHistoricoUsuario.setText(lancamento.getDescricaoHistorico());
    textSacado.setText(lancamento.getSacado());
    textPix.setText(lancamento.getPix());
    textVencimentoChq.setText(Funcoes.formataData("dd/MM/yyyy", lancamento.getDataVencimento()));

    if (!Funcoes.textoVazio(lancamento.getNomeDescFolha())) {
      textNomeDescFolha.setText(lancamento.getNomeDescFolha());
    }
    if (!Funcoes.textoVazio(lancamento.getSetorDescFolha())) {
      textSetorDescFolha.setText(lancamento.getSetorDescFolha());
    }
    if (!Funcoes.textoVazio(lancamento.getAutorizadoDescFolha())) {
      textAutorizadoDescFolha.setText(lancamento.getAutorizadoDescFolha());
    }

    labelValorTotal.setText(Funcoes.formataDecimal(lancamento.getValorTotal().doubleValue()));

    panelCancelado.removeAll();
    // Only cancelled entries (situation C) get the HTML block with user, date, reason and note;
    // for any other situation panelCancelado stays empty.
    if (lancamento.getSituacao() != null && lancamento.getSituacao().equalsIgnoreCase("C")) {
      StringBuilder html = new StringBuilder();
      html.append("<html>");
      if (lancamento.getUsuarioCancelado() != null) {
        html.append("Usuário: ").append(lancamento.getUsuarioCancelado().getCodigo()).append("<br>");
      }
      html.append("Data: ").append(Funcoes.formataData("dd/MM/yyyy", lancamento.getDataCancelado())).append("<br>");
      if (lancamento.getMotivoCancelado() != null) {
        html.append("Motivo: ").append(lancamento.getMotivoCancelado().getDescricao()).append("<br>");
      }
      html.append("Observação: ").append(lancamento.getDescricaoCancelado());
      html.append("<html/>");
      lblCancelamento.setText(html.toString());
      panelCancelado.add(panelDadosCancelado, BorderLayout.CENTER);
    }

    // The allocation panel gets the kind, the bean and its plans before atualizar recomputes its
    // totals.
    if (lancamento.getTipo().equals("C"))
      panelPlanoContaCentroCusto.setTipoDebitoCredito("C");
    else
      panelPlanoContaCentroCusto.setTipoDebitoCredito("D");
    panelPlanoContaCentroCusto.setBean(lancamento);
    panelPlanoContaCentroCusto.setPlanoContas(lancamento.getPlanosContas());
    // Atualiza totais
    panelPlanoContaCentroCusto.atualizar(lancamento);
    tipoOrigem = lancamento.getTipoOrigem();
    lblVlrSituacao.setText((lancamento.getSituacao() != null) ? Tipos.tipoSituacaoLancamento(lancamento.getSituacao()) : "");
    painelCentral.revalidate();
    painelCentral.repaint();
  }

  @Override
  public boolean validaCampos() {

    // Checks run in a fixed order and stop at the first failure, which shows a message and usually
    // moves focus: kind, account, history, dates, payment type against the account's opening
    // balance date, value, cheque due date, allocation origin, mandatory allocations, allocation
    // totals, and last a reused cheque number the user may accept.
    if (cbxTipo.getSelectedItem() != null && cbxTipo.getSelectedIndex() >= 0) {
      if (!Funcoes.textoVazio(textCodigoContaCorrente.getText()) && !textDescricaoContaCorrente.getText().equalsIgnoreCase("Não cadastrado")) {
        if (!Funcoes.textoVazio(textCodigoHistorico.getText()) && !textDescricaoHistorico.getText().equalsIgnoreCase("Não cadastrado")) {
          // The main due date is checked only while enabled, which excludes T and P, whose cheque
          // due date is checked further down.
          if (textDataVencimento.isEnabled() && (Funcoes.textoVazio(textDataVencimento.getText()) || !Funcoes.verificaData(textDataVencimento.getText()))) {
            Funcoes.mensagem(this, "Data de vencimento não é valida", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDataVencimento);
            return false;
          }
          else if (Funcoes.textoVazio(textDataCompetencia.getText()) || !Funcoes.verificaData(textDataCompetencia.getText())) {
            Funcoes.mensagem(this, "Data de competência não é valida", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDataCompetencia);
            return false;
          }
          else {
            ContaCorrenteBean conta = null;
            try {
              // The account is loaded through the DAO to obtain its opening balance date; a lookup
              // failure blocks saving.
              conta = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, textCodigoContaCorrente.getText());
            } catch (Exception e) {
              Funcoes.mensagem(this, "Não foi possível buscar dados da Conta Corrente/Caixa. " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
              return false;
            }
            if (cbxTipoPagamento.getSelectedItem() != null && cbxTipoPagamento.getSelectedIndex() >= 0) {
              // Date floors apply only when the account has an opening balance date. T and P need
              // a filled cheque due date not earlier than it; other types test the main due date;
              // competence is tested last. For example, an opening date on the 10th and a due date
              // on the 9th of the same month fails.
              if (conta != null && conta.getDataSaldoInicial() != null) {
                if ((cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("T"))
                    || cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("P")))
                    && (Funcoes.textoVazio(textVencimentoChq.getText())
                        || Funcoes.stringToDate(textVencimentoChq.getText()).compareTo(conta.getDataSaldoInicial()) < 0)) {
                  Funcoes.mensagem(this,
                      "A data de Vencimento do cheque deve ser maior ou igual a data de Saldo Inicial da Conta Corrente/Caixa.\nA data de Saldo Inicial da Conta é: "
                          + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
                      Funcoes.MENSAGEM_AVISO);
                  ScreenUtil.requisitarFoco(textVencimentoChq);
                  return false;
                }
                else if ((!cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("T"))
                    && !cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("P")))
                    && (Funcoes.stringToDate(textDataVencimento.getText()).compareTo(conta.getDataSaldoInicial()) < 0)) {
                  Funcoes.mensagem(this,
                      "A data de Vencimento deve ser maior ou igual a data de Saldo Inicial da Conta Corrente/Caixa.\nA data de Saldo Inicial da Conta é: "
                          + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
                      Funcoes.MENSAGEM_AVISO);
                  return false;
                }
                else if (Funcoes.stringToDate(textDataCompetencia.getText()).compareTo(conta.getDataSaldoInicial()) < 0) {
                  Funcoes.mensagem(this,
                      "A data de Competência deve ser maior ou igual a data de Saldo Inicial da Conta Corrente/Caixa.A data de Saldo Inicial da Conta é: "
                          + Funcoes.formataData(conta.getDataSaldoInicial()) + ".",
                      Funcoes.MENSAGEM_AVISO);
                  return false;
                }
              }
            }
            else {
              Funcoes.mensagem(this, "Tipo do pagamento do lançamento não selecionado!", Funcoes.MENSAGEM_AVISO);
              ScreenUtil.requisitarFoco(cbxTipoPagamento);
              return false;
            }

            // Only emptiness is checked, so a value of 0,00 passes.
            if (Funcoes.textoVazio(textValor.getText())) {
              Funcoes.mensagem(this, "Valor não preenchido", Funcoes.MENSAGEM_AVISO);
              ScreenUtil.requisitarFoco(textValor);
              return false;
            }

            if (((cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("T"))
                || cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("P")))
                && (Funcoes.textoVazio(textVencimentoChq.getText()) || !Funcoes.verificaData(textVencimentoChq.getText())))) {
              Funcoes.mensagem(this, "Data de vencimento do cheque não é valida", Funcoes.MENSAGEM_AVISO);
              ScreenUtil.requisitarFoco(textVencimentoChq);
              return false;
            }

            if (!panelPlanoContaCentroCusto.validarOrigem()) {
              Funcoes.mensagem(this, "Há planos de conta/centros de custo SEM origem informada.", Funcoes.MENSAGEM_AVISO);
              return false;
            }

            // The permission-based rules run before the total check, so a user holding these
            // permissions is sent to the empty side first.
            if (Acesso.getAcesso(ACESSO_PROIBIR_SALVAR_SEM_PLANO_CONTAS) && panelPlanoContaCentroCusto.verificaPlanoContaSemApropriacao()) {
              Funcoes.mensagem(this, "O valor do lançamento deve ser apropriado nos planos de contas.", Funcoes.MENSAGEM_AVISO);
              panelPlanoContaCentroCusto.focalizarPlanoContas();
              return false;
            }

            if (Acesso.getAcesso(ACESSO_PROIBIR_SALVAR_SEM_CENTRO_CUSTO) && panelPlanoContaCentroCusto.verificaCentroCustoSemApropriacao()) {
              Funcoes.mensagem(this, "O valor do lançamento deve ser apropriado nos centros de custo.", Funcoes.MENSAGEM_AVISO);
              panelPlanoContaCentroCusto.focalizarCentroCusto();
              return false;
            }

            if (!panelPlanoContaCentroCusto.validar()) {
              Funcoes.mensagem(this, "O total apropriado nos planos de contas é diferente do valor total do lançamento.", Funcoes.MENSAGEM_AVISO);
              return false;
            }

            // Builds the bean and asks the service whether the cheque number was already used. A
            // query failure blocks saving; any answer other than NO to the question lets
            // validation pass.
            boolean validaCheque = true;
            LancamentoBean lancto = getBeanPreenchido();
            try {
              validaCheque = new LancamentoService().validaCheque(lancto);
            } catch (SQLException e) {
              Funcoes.mensagem(this, "Não foi possível verificar se o cheque já foi usado em outros pagamentos.", Funcoes.MENSAGEM_AVISO);
              return false;
            }

            if (!validaCheque) {
              int resposta = Funcoes.mensagem(this,
                  "O cheque: \"" + lancto.getNumeroCheque() + "\" já foi usado em outro pagamento.\nDeseja usar o mesmo cheque?", Funcoes.MENSAGEM_PERGUNTA);
              if (resposta == JOptionPane.NO_OPTION) {
                if (textNumeroCheque.isFocusable() && textNumeroCheque.isEnabled()) {
                  textNumeroCheque.grabFocus();
                }
                return false;
              }
            }

            return true;
          }
        }
        else {
          Funcoes.mensagem(this, "Histórico não selecionada para o lançamento", Funcoes.MENSAGEM_AVISO);
          ScreenUtil.requisitarFoco(textCodigoHistorico);
          return false;
        }
      }
      else {
        Funcoes.mensagem(this, "Conta corrente não selecionada para o lançamento", Funcoes.MENSAGEM_AVISO);
        ScreenUtil.requisitarFoco(textCodigoContaCorrente);
        return false;
      }
    }
    else {
      Funcoes.mensagem(this, "Tipo do lançamento não selecionado!", Funcoes.MENSAGEM_AVISO);
      ScreenUtil.requisitarFoco(cbxTipo);
      return false;
    }
  }

  private void controlaBotaoGerarApropriacoes() {

    // Walks interest, discount, surcharge and fine in that order, skipping empty or non-positive
    // amounts. The first kind with a plan or centre allocation configured shows the button and
    // returns; if none qualifies, the button is hidden. For example, interest 0,00 and fine 5,00
    // with a fine allocation configured gives a visible button.
    LancamentoBean bean = getBeanPreenchido();
    TiposApropriacao aux = null;
    TTextField[] campos = { textJuro, textDesconto, textAcrescimo, textMulta };

    boolean mostrar = false;
    for (int i = 0; i < campos.length; i++) {
      TTextField campoOrigem = campos[i];
      if (campoOrigem == textJuro) {
        aux = TiposApropriacao.Juros;
      }
      else if (campoOrigem == textDesconto) {
        aux = TiposApropriacao.Desconto;
      }
      else if (campoOrigem == textAcrescimo) {
        aux = TiposApropriacao.Acrescimos;
      }
      else if (campoOrigem == textMulta) {
        aux = TiposApropriacao.Multas;
      }

      if (Funcoes.textoVazio(campoOrigem.getText()) || aux == null || !(Double.parseDouble(Funcoes.limpaDecimal(campoOrigem.getText())) > 0))
        continue;

      // Verifica se a apropriação do tipo está configurada
      mostrar = (FinanceiroUtil.isApropriacaoPlanoContasConfigurada(bean, aux) || mostrar);
      mostrar = (FinanceiroUtil.isApropriacaoCentroCustoConfigurada(bean, aux) || mostrar);
      if (mostrar) {
        buttonGeraApropriacoes.setVisible(mostrar);
        return;
      }
    }
    buttonGeraApropriacoes.setVisible(mostrar);
  }

  @Override
  public void defineAcessos() {

    // Registers the module, insert, edit and delete permission codes with the inherited form. Novo
    // is shown only with the insert permission, and its visibility also drives the reconcile
    // button in configurarBotoes.
    this.setModuloAcesso(Lancamento.getModuloAcesso());
    // insere:
    this.setModuloInsere(Long.parseLong("0600400101"));
    // edita:
    this.setModuloEdita(Long.parseLong("0600400102"));
    // apaga:
    this.setModuloApaga(Long.parseLong("0600400103"));

    if (Acesso.getAcesso(Long.parseLong("0600400101"))) {
      botaoNovo.setVisible(true);
    }
    else {
      botaoNovo.setVisible(false);
    }

    configurarBotoes();
  }

  private void configurarBotoes() {

    // Without ACESSO_SALVAR_CONCILIADO the reconcile button is never added. With it, the inherited
    // buttons are removed and re-added on the event thread with the reconcile button after Salvar;
    // it is visible exactly when Novo is, and habilitaBotoes then syncs its enabled state.
    if (Acesso.getAcesso(ACESSO_SALVAR_CONCILIADO)) {
      // para adicionar o botão na posição correta
      painelBotoes.removeAll();
      SwingUtilities.invokeLater(() -> {
        painelBotoes.add(botaoNovo);
        painelBotoes.add(botaoEditar);
        painelBotoes.add(botaoSalvar);
        painelBotoes.add(buttonSalvarConciliar);
        painelBotoes.add(botaoCancelar);
        painelBotoes.add(botaoExcluir);
        painelBotoes.add(botaoFechar);
        buttonSalvarConciliar.setVisible(botaoNovo.isVisible());
        habilitaBotoes();
      });
    }
  }

  @Override
  public void habilitaBotoes() {

    // The null check covers calls made before this field is initialised, which happens if the
    // inherited constructor calls this override.
    super.habilitaBotoes();
    if (null != buttonSalvarConciliar) {
      buttonSalvarConciliar.setEnabled(botaoSalvar.isEnabled());
    }
  }

  public static long getModuloAcesso() {

    return Long.parseLong("0600400100");
  }

  // Métodos utilitários para mostrar caixas de diálogo para datas,
  // pesquisa de conta corrente, pesquisa histórico, etc
  private void buscaContaCorrente(String codigo) {

    // Looks up the typed reduced code within the session branch. A blank code clears both fields.
    // An unknown code keeps the typed text and shows Não cadastrado; a found code is replaced by
    // the stored reduced code. The menu label is refreshed unless an exception occurs.
    if (Funcoes.textoVazio(codigo)) {
      textCodigoContaCorrente.setText("");
      textDescricaoContaCorrente.setText("");
      itemConciliarContaAtual.setText(getDescricaoConciliarAtual());
      return;
    }

    try {
      ContaCorrenteVO conta = (ContaCorrenteVO) contaCorrenteService.getVO(Variaveis.filialPadrao, codigo);
      if (conta != null) {
        textCodigoContaCorrente.setText(conta.getReduzido().toString());
        textDescricaoContaCorrente.setText(conta.getConta());
      }
      else {
        textDescricaoContaCorrente.setText("Não cadastrado");
      }
      itemConciliarContaAtual.setText(getDescricaoConciliarAtual());
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:686");
    }
  }

  private void buscaContaCorrente() {

    // The fields are cleared before the search opens, so cancelling leaves the code empty and the
    // description set to Não cadastrado. Focus then returns to the code field.
    try {
      textCodigoContaCorrente.setText("");
      textDescricaoContaCorrente.setText("");
      ContaCorrenteVO conta = (ContaCorrenteVO) contaCorrenteService.pesquisaVO(this.getTopLevelAncestor(), new ContaCorrenteVO(), "Pesquisando contas correntes", true);
      if (conta != null) {
        textCodigoContaCorrente.setText(conta.getReduzido().toString());
        textDescricaoContaCorrente.setText(conta.getConta());
      }
      else {
        textDescricaoContaCorrente.setText("Não cadastrado");
      }
      itemConciliarContaAtual.setText(getDescricaoConciliarAtual());
      ScreenUtil.requisitarFoco(textCodigoContaCorrente);
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:701");
    }
  }

  // Preenche a conta caixa padrão e verifica se o usuário pode alterar a conta corrente dos lançamentos.
  private void validaContaCorrentePadrao() {

    // Runs only when the local parameter contaCaixa is set. A typed code wins; an empty field
    // falls back to the branch's default cash account. When found, the fields take the stored
    // values, and ACESSO_NAO_ALTERAR_CONTA_CORRENTE disables the code field and its search button.
    // getBeanPreenchido calls this, so every bean build can re-apply it.
    try {
      String contaCaixa = ParametrosLocais.getParametro("contaCaixa");

      if (!Funcoes.textoVazio(contaCaixa)) {
        ContaCorrenteVO conta = null;
        ContaCorrenteBean ccBean = FinanceiroUtil.getContaCaixaPadrao(Variaveis.filialPadrao);

        conta = (ContaCorrenteVO) contaCorrenteService.getVO(Variaveis.filialPadrao,
            (null != textCodigoContaCorrente.getText() && textCodigoContaCorrente.getText().length() > 0) ? textCodigoContaCorrente.getText()
                : ccBean.getReduzido().toString());

        if (null != conta) {
          textCodigoContaCorrente.setText(conta.getReduzido().toString());
          textDescricaoContaCorrente.setText(conta.getConta());
          itemConciliarContaAtual.setText(getDescricaoConciliarAtual());

          if (Acesso.getAcesso(ACESSO_NAO_ALTERAR_CONTA_CORRENTE)) {
            textCodigoContaCorrente.setEnabled(false);
            buttonBuscaContaCorrente.setEnabled(false);
          }
        }
      }
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:701");
    }
  }

  private void buscaHistorico(String codigo) {

    // Same rules as the account lookup: blank clears both fields, an unknown code shows Não
    // cadastrado, and a found code is replaced by the stored one.
    if (Funcoes.textoVazio(codigo)) {
      textCodigoHistorico.setText("");
      textDescricaoHistorico.setText("");
      return;
    }

    try {
      HistoricoPadraoVO historico = (HistoricoPadraoVO) historicoPadraoService.getVO(Variaveis.filialPadrao, codigo);
      if (historico != null) {
        textCodigoHistorico.setText(historico.getCodigo().toString());
        textDescricaoHistorico.setText(historico.getDescricao());
      }
      else {
        textDescricaoHistorico.setText("Não cadastrado");
      }
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:686");
    }
  }

  private void buscaHistorico() {

    // The fields are cleared first, so cancelling the search leaves the code empty with Não
    // cadastrado; focus returns to the code field.
    try {
      textCodigoHistorico.setText("");
      textDescricaoHistorico.setText("");
      HistoricoPadraoVO historico = (HistoricoPadraoVO) historicoPadraoService.pesquisaVO(this.getTopLevelAncestor(), new HistoricoPadraoVO(), "Pesquisando históricos",
          true);
      if (historico != null) {
        textCodigoHistorico.setText(historico.getCodigo().toString());
        textDescricaoHistorico.setText(historico.getDescricao());
      }
      else {
        textDescricaoHistorico.setText("Não cadastrado");
      }

      ScreenUtil.requisitarFoco(textCodigoHistorico);
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Lancamento:1105");
    }
  }

  private void montaPanelCheque() {

    // Rebuilt from scratch on each use because the second row depends on the type: T and P add
    // sacado and the cheque due date, while other cheque codes get a filler that absorbs the extra
    // width. Rebuilding also takes back the shared labels and sacado field from whichever panel
    // held them. A payment type must be selected, since it is dereferenced.
    panelCheque.removeAll();
    panelCheque.setBorder(BorderFactory.createTitledBorder("Dados Cheque"));

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(1, 1, 1, 1);
    panelCheque.add(lblBanco, c);
    c.gridx++;
    panelCheque.add(textBanco, c);
    c.gridx++;
    panelCheque.add(lblAgencia, c);
    c.gridx++;
    panelCheque.add(textAgencia, c);
    c.gridx++;
    panelCheque.add(lblContaCheque, c);
    c.gridx++;
    panelCheque.add(textContaCheque, c);
    c.gridx++;
    panelCheque.add(lblNumeroCheque, c);
    c.gridx++;
    panelCheque.add(textNumeroCheque, c);
    if (cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("T"))
        || cbxTipoPagamento.getSelectedItem().equals(Tipos.tipoPagamento("P"))) {
      c.gridy++;
      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      panelCheque.add(labelSacado, c);
      c.gridx++;
      c.gridwidth = 5;
      c.weightx = 0;
      panelCheque.add(textSacado, c);
      c.gridx += 5;
      c.gridwidth = 1;
      panelCheque.add(labelVencimentoChqPre, c);
      c.gridx++;
      panelCheque.add(textVencimentoChq, c);
      c.gridx++;
      c.weightx = 1;
      c.weighty = 0;
      panelCheque.add(buttonVencimentoChq, c);
    }
    else {
      c.gridx++;
      c.gridwidth = 1;
      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      panelCheque.add(new JPanel(), c);
    }
    // Prefills bank, agency and account from the chosen account once the panel is built.
    preencheDadosBanco();
  }

  private void montaPanelPix() {

    // Uses the same shared labels, bank fields and sacado as the transfer panel, plus the Pix key;
    // it is rebuilt each time Y is selected and then prefilled by preencheDadosBanco.
    panelPix.removeAll();
    panelPix.setBorder(BorderFactory.createTitledBorder("Pix"));

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2, 2, 2, 1);
    panelPix.add(lblBanco, c);
    c.gridx++;
    panelPix.add(textBancoTransferencia, c);
    c.gridx++;
    panelPix.add(lblAgencia, c);
    c.gridx++;
    panelPix.add(textAgenciaTransferencia, c);
    c.gridx++;
    panelPix.add(lblContaCheque, c);
    c.gridx++;
    panelPix.add(textContaTransferencia, c);
    c.gridx++;
    panelPix.add(lblPix, c);
    c.gridx++;
    panelPix.add(textPix, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panelPix.add(labelSacado, c);
    c.gridx++;
    c.gridwidth = 5;
    c.weightx = 0;
    panelPix.add(textSacado, c);
    c.gridx += 5;
    c.gridwidth = 1;
    panelPix.add(labelDataTransferenciaBancaria, c);
    c.gridx++;
    panelPix.add(textDataTransferenciaBancaria, c);
    c.gridx++;
    c.weightx = 1;
    c.weighty = 0;
    panelPix.add(buttonDataPix, c);
    preencheDadosBanco();
  }

  private void montaPanelTransferenciaBancaria() {

    // Takes back the shared labels, bank fields, sacado and date from the Pix or cheque panel,
    // then adds the transfer-type field and its own date button.
    panelTransferenciaBancaria.removeAll();
    panelTransferenciaBancaria.setBorder(BorderFactory.createTitledBorder("Transferência Bancária"));

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2, 2, 2, 1);
    panelTransferenciaBancaria.add(lblBanco, c);
    c.gridx++;
    panelTransferenciaBancaria.add(textBancoTransferencia, c);
    c.gridx++;
    panelTransferenciaBancaria.add(lblAgencia, c);
    c.gridx++;
    panelTransferenciaBancaria.add(textAgenciaTransferencia, c);
    c.gridx++;
    panelTransferenciaBancaria.add(lblContaCheque, c);
    c.gridx++;
    panelTransferenciaBancaria.add(textContaTransferencia, c);
    c.gridx++;
    panelTransferenciaBancaria.add(lblTransferenciaBancaria, c);
    c.gridx++;
    panelTransferenciaBancaria.add(textTransferenciaBancaria, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panelTransferenciaBancaria.add(labelSacado, c);
    c.gridx++;
    c.gridwidth = 5;
    c.weightx = 0;
    panelTransferenciaBancaria.add(textSacado, c);
    c.gridx += 5;
    c.gridwidth = 1;
    panelTransferenciaBancaria.add(labelDataTransferenciaBancaria, c);
    c.gridx++;
    panelTransferenciaBancaria.add(textDataTransferenciaBancaria, c);
    c.gridx++;
    c.weightx = 1;
    c.weighty = 0;
    panelTransferenciaBancaria.add(buttonDataTransferenciaBancaria, c);
    preencheDadosBanco();
  }

  private void preencheDadosBanco() {

    // Builds a full bean to find the current account and loads its details. For accounts of type C
    // it fills the cheque bank, agency and account fields, only where empty, so typed values are
    // kept. It fills these cheque fields in every case, including when called from the Pix and
    // transfer builders. A DAO failure shows a message and fills nothing.
    LancamentoBean pgto = getBeanPreenchido();
    if (pgto != null && pgto.getContaCorrente() != null) {
      ContaCorrenteVO conta = pgto.getContaCorrente();
      ContaCorrenteBean contaBean = null;
      try {
        contaBean = (ContaCorrenteBean) new ContaCorrenteDao().getBean(Variaveis.filialPadrao, String.valueOf(conta.getReduzido()));
      } catch (ThreadDaoException e) {
        Funcoes.mensagem(this, "Não foi possível buscar os detalhes da conta.", Funcoes.MENSAGEM_AVISO);
      }
      if ((contaBean != null) && (contaBean.getTipo() != null) && contaBean.getTipo().equalsIgnoreCase("C")) {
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
  }

  private void montaPanelCartao() {

    // Built once in the constructor. The blank labels act as spacers, and the trailing panel takes
    // the extra width so the fields stay left-aligned.
    panelCartao.setBorder(BorderFactory.createTitledBorder("Dados Cartão"));

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 1);
    panelCartao.add(lblValidadeCartao, c);
    c.gridx++;
    panelCartao.add(textValidadeCartao, c);
    c.gridx++;
    panelCartao.add(new JLabel("  "), c);
    c.gridx++;
    panelCartao.add(lblNumeroCartao, c);
    c.gridx++;
    panelCartao.add(textNumeroCartao, c);
    c.gridx++;
    panelCartao.add(new JLabel("  "), c);
    c.gridx++;
    panelCartao.add(lblCartaoCredito, c);
    c.gridx++;
    panelCartao.add(cbxCartaoCredito, c);
    c.gridx++;
    c.gridwidth = 1;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelCartao.add(new JPanel(), c);
  }

  private void montaPanelAutDebito() {

    // Built once; a single row with the authorisation code, whose text getBeanPreenchido saves as
    // numeroDocumento for code Z.
    panelAutDebito.setBorder(BorderFactory.createTitledBorder("Dados Autorização de Débito"));
    panelAutDebito.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 1);
    panelAutDebito.add(labelAutDebito, c);
    c.gridx++;
    panelAutDebito.add(textAutDebito, c);
    c.gridwidth = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelAutDebito.add(new JLabel(""), c);
  }

  private void montaPanelPromissoria() {

    // Built once; the promissory code is saved as numeroDocumento for code S, like the debit
    // authorisation.
    panelPromissoria.setBorder(BorderFactory.createTitledBorder("Dados Promissória"));
    panelPromissoria.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 1);
    panelPromissoria.add(labelPromissoria, c);
    c.gridx++;
    panelPromissoria.add(textPromissoria, c);
    c.gridwidth = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelPromissoria.add(new JLabel(""), c);
  }

  private void montaDescontoFolha() {

    // Built once with three label/field rows; the three texts are saved only for payment code F.
    panelDescontoFolha.setBorder(BorderFactory.createTitledBorder("Dados do funcionário"));
    panelDescontoFolha.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 1);
    panelDescontoFolha.add(labelNomeDescFolha, c);
    c.gridy++;
    panelDescontoFolha.add(labelSetorDescFolha, c);
    c.gridy++;
    panelDescontoFolha.add(labelAutorizadoDescFolha, c);
    c.gridx = 1;
    c.gridy = 0;
    panelDescontoFolha.add(textNomeDescFolha, c);
    c.gridy++;
    panelDescontoFolha.add(textSetorDescFolha, c);
    c.gridy++;
    panelDescontoFolha.add(textAutorizadoDescFolha, c);
    c.gridwidth = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelDescontoFolha.add(new JLabel(""), c);
  }

  private void montaPanelCancelado() {

    // Keeps the label's font family and style but sets the size to 10. panelDadosCancelado is
    // attached to panelCancelado only by preencherCampos.
    Font f = lblCancelamento.getFont();
    f = new Font(f.getName(), f.getStyle(), 10);
    lblCancelamento.setHorizontalAlignment(SwingConstants.LEFT);
    lblCancelamento.setFont(f);
    panelDadosCancelado.setBorder(BorderFactory.createTitledBorder("Dados Cancelamento"));
    panelDadosCancelado.add(lblCancelamento, BorderLayout.CENTER);
  }

  @Override
  public void pressioneiF2() {

    // F2 opens the search or date picker for whichever field has focus: account, due date,
    // competence or history. After a history search focus moves to the user description if it is
    // enabled. Enabling and hidden-mode defaults are re-applied afterwards in every case.
    if (textCodigoContaCorrente.hasFocus()) {
      buscaContaCorrente();
    }
    else if (textDataVencimento.hasFocus()) {
      buscaDataVencimento();
    }
    else if (textDataCompetencia.hasFocus()) {
      buscaDataCompetencia();
    }
    else if (textCodigoHistorico.hasFocus()) {
      buscaHistorico();
      if (textDescricaoHistoricoUsuario.isEnabled()) {
        textDescricaoHistoricoUsuario.grabFocus();
      }
    }
    controlaCampos();
    visualizarCampos(mostrarTela());
  }

  @Override
  public void editar() {

    // Search, then load. Editing (status 3) is allowed only if the entry is not a settlement
    // origin, its effective origin is U (for origin P the originating payment's origin is
    // checked), it has no reconciliation date and it is not cancelled. Otherwise status 5 shows it
    // read-only, and any lookup failure also forces read-only.
    AbstractThreadBean bean = pesquisar();
    if (bean != null) {
      limparCampos();
      LancamentoBean lancamento = (LancamentoBean) bean;
      boolean podeAlterar = true;
      LancamentoBean origem = null;
      if (service != null) {
        // a origem da baixa não pode ser alterada:
        try {
          // Só verifica a origem no banco se o lançamento possuir código e estação
          if (lancamento.getCodigo() != null && lancamento.getEstacao() != null) {
            // The settlement-origin query runs only when the entry has both a code and a station.
            podeAlterar = !((LancamentoService) service).isOrigemBaixa(lancamento);
          }
        } catch (Exception e) {
          ErrorLogger.mostraMensagem(this, "Não foi possível verificar origem do lançamento.\n" + e.getMessage(), e.getStackTrace());
          podeAlterar = false;
        }

        // Se a origem do lançamento for um pagamento, vale a origem do lançamento de pagamento.
        // Só podem ser alterados lançamentos de origem do usuário.
        if (!Funcoes.textoVazio(lancamento.getTipoOrigem())) {
          if (lancamento.getTipoOrigem().equalsIgnoreCase("P")) {
            try {
              origem = ((LancamentoService) service).getPagamentoOrigem(lancamento);
            } catch (Exception e) {
              ErrorLogger.mostraMensagem(this, "Não foi possível buscar lançamento de origem.\n" + e.getMessage(), e.getStackTrace());
              podeAlterar = false;
            }
            if (origem != null) {
              podeAlterar = podeAlterar && origem.getTipoOrigem().equalsIgnoreCase("U");
            }
            else {
              podeAlterar = false;
            }
          }
          else {
            podeAlterar = podeAlterar && lancamento.getTipoOrigem().equalsIgnoreCase("U");
          }
        }
      }
      // Não pode alterar lançamentos conciliados ou cancelados.
      if (lancamento.getDataConciliacao() != null || (lancamento.getSituacao() != null && lancamento.getSituacao().equalsIgnoreCase("C"))) {
        podeAlterar = false;
      }
      if (podeAlterar) {
        this.setStatus(3);
      }
      else {
        this.setStatus(5);
      }
      preencherCampos(bean);
      controlaCampos();
      visualizarCampos(mostrarTela());
      controlaBotaoGerarApropriacoes();
      painelCentral.grabFocus();
      // controlaCampos enables every date field alike, so the due-date enabling for the payment
      // type is re-applied afterwards. A payment type must be selected, since it is dereferenced.
      if (podeAlterar) {
        // Ativa campos de tipo pagamento
        String s = cbxTipoPagamento.getSelectedItem().toString();
        textDataVencimento.setEnabled(!s.equalsIgnoreCase(Tipos.tipoPagamento("T")) && !s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
        textVencimentoChq.setEnabled(s.equalsIgnoreCase(Tipos.tipoPagamento("T")) || s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
        buttonDataVencimento.setEnabled(!s.equalsIgnoreCase(Tipos.tipoPagamento("T")) && !s.equalsIgnoreCase(Tipos.tipoPagamento("P")));
      }
    }
    // cbxTipo receives focus even when the search was cancelled.
    if (cbxTipo.isFocusable()) {
      cbxTipo.grabFocus();
    }

  }

  public void editar(LancamentoBean lancamento) {

    // Same permission rules as editar(), applied to a bean supplied by the caller;
    // novaInstanciaDialog calls it. It skips visualizarCampos and the due-date re-enabling. It
    // re-applies the default account when fields are hidden or the account is locked by
    // permission.
    limparCampos();

    if (lancamento != null) {
      boolean podeAlterar = true;
      LancamentoBean origem = null;
      if (service != null) {
        // a origem da baixa não pode ser alterada:
        try {
          if (lancamento.getCodigo() != null && lancamento.getEstacao() != null) {
            podeAlterar = !((LancamentoService) service).isOrigemBaixa(lancamento);
          }
        } catch (Exception e) {
          ErrorLogger.mostraMensagem(this, "Não foi possível verificar origem do lançamento.\n" + e.getMessage(), e.getStackTrace());
          podeAlterar = false;
        }

        // Se a origem do lançamento for um pagamento, vale a origem do lançamento de pagamento.
        // Só podem ser alterados lançamentos de origem do usuário.
        if (!Funcoes.textoVazio(lancamento.getTipoOrigem())) {
          if (lancamento.getTipoOrigem().equalsIgnoreCase("P")) {
            try {
              origem = ((LancamentoService) service).getPagamentoOrigem(lancamento);

            } catch (Exception e) {
              ErrorLogger.mostraMensagem(this, "Não foi possível buscar lançamento de origem.\n" + e.getMessage(), e.getStackTrace());
              podeAlterar = false;
            }
            if (origem != null) {
              podeAlterar = podeAlterar && origem.getTipoOrigem().equalsIgnoreCase("U");
            }
            else {
              podeAlterar = false;
            }
          }
          else {
            podeAlterar = podeAlterar && lancamento.getTipoOrigem().equalsIgnoreCase("U");
          }
        }
      }
      // Não pode alterar lançamentos conciliados ou cancelados.
      if (lancamento.getDataConciliacao() != null || (lancamento.getSituacao() != null && lancamento.getSituacao().equalsIgnoreCase("C"))) {
        podeAlterar = false;
      }
      if (podeAlterar) {
        this.setStatus(3);
      }
      else {
        this.setStatus(5);
      }

      preencherCampos(lancamento);
      if (this.ocultarCampos || Acesso.getAcesso(ACESSO_NAO_ALTERAR_CONTA_CORRENTE)) {
        validaContaCorrentePadrao();
      }
      controlaCampos();
      controlaBotaoGerarApropriacoes();
      painelCentral.grabFocus();
    }
    if (cbxTipo.isFocusable()) {
      cbxTipo.grabFocus();
    }
  }

  public static LancamentoBean novaInstanciaDialog(Frame owner, LancamentoBean beanPreenchido) {

    // Runs a full-mode form without its own button bar inside a modal 700 by 600 dialog and blocks
    // until the dialog closes. Nothing is saved here. The caller gets the bean rebuilt from the
    // form when OK was pressed, otherwise null.
    setResultadoModal(MODAL_RESULT_CANCEL);
    final JDialog aux = new JDialog(owner, "Alterando Lançamento", true);
    aux.setSize(700, 600);

    final Lancamento lancto = new Lancamento(false);
    lancto.painelBotoes.setVisible(false);
    lancto.painelCentral.setBorder(ScreenUtil.criarBordaVazia());
    if (beanPreenchido != null) {
      lancto.editar(beanPreenchido);
    }

    Container painelConteudo = aux.getContentPane();
    painelConteudo.setLayout(new BorderLayout());
    painelConteudo.add(lancto, BorderLayout.CENTER);

    JButton buttonOK = new JButton();
    // OK is visible only when the loaded entry may be edited (status 3); it gets the Salvar text
    // only when the bean already has a code.
    if (beanPreenchido != null && (beanPreenchido.getCodigo() != null && lancto.getStatus() == 3)) {
      buttonOK.setText("Salvar");
      buttonOK.setMnemonic('S');
    }
    buttonOK.setVisible(lancto.getStatus() == 3);

    buttonOK.addActionListener((e) -> {
      // Entries that already have a code must pass validaCampos before OK closes the dialog;
      // entries without a code close at once.
      if (lancto.getBeanPreenchido().getCodigo() != null) {
        if (lancto.validaCampos()) {
          setResultadoModal(MODAL_RESULT_OK);
          aux.setVisible(false);
        }
      }
      else {
        setResultadoModal(MODAL_RESULT_OK);
        aux.setVisible(false);
      }
    });

    JButton buttonCancelar = new JButton("Cancelar");
    buttonCancelar.setMnemonic('C');

    buttonCancelar.addActionListener((e) -> {
      setResultadoModal(MODAL_RESULT_CANCEL);
      aux.setVisible(false);
    });
    JPanel panelBotoes = new JPanel();
    panelBotoes.setLayout(new FlowLayout(FlowLayout.RIGHT));
    panelBotoes.add(buttonOK);
    panelBotoes.add(buttonCancelar);
    painelConteudo.add(panelBotoes, BorderLayout.SOUTH);
    aux.setLocationRelativeTo(Laboratorio.getInstancia());
    aux.setVisible(true);
    LancamentoBean auxRetorno = lancto.getBeanPreenchido();
    // getResultadoModal reads the shared static field, which the OK and Cancelar handlers set just
    // before hiding the dialog.
    if (lancto.getResultadoModal() == Lancamento.MODAL_RESULT_OK) {
      return auxRetorno;
    }
    return null;
  }

  public static void setResultadoModal(int resultado) {

    resultadoModal = resultado;
  }

  public int getResultadoModal() {

    return resultadoModal;
  }

  @Override
  public void novo() {

    // After the inherited novo, seeds the defaults: interest kind V, all amounts and the total at
    // 0, the first payment type and origin U. It then applies hidden-mode defaults and the default
    // cash account.
    super.novo();
    cbxTipoJuro.setSelectedItem(Tipos.tipoJuros("V"));
    textValor.setText(Funcoes.formataDecimal(0.0));
    textJuro.setText(Funcoes.formataDecimal(0.0));
    textDesconto.setText(Funcoes.formataDecimal(0.0));
    textAcrescimo.setText(Funcoes.formataDecimal(0.0));
    textMulta.setText(Funcoes.formataDecimal(0.0));
    labelValorTotal.setText(Funcoes.formataDecimal(0.0));
    if (this.ocultarCampos) {
      cbxTipo.setSelectedItem(Tipos.getTipoCartao("D"));
    }
    // Index 0 is the D code. Selecting it fires the combo listener, which leaves the detail area
    // empty because D has no detail panel.
    cbxTipoPagamento.setSelectedIndex(0);

    tipoOrigem = "U";

    // Controla a visibilidade do botão de apropriações
    controlaBotaoGerarApropriacoes();

    if (cbxTipo.isFocusable()) {
      cbxTipo.grabFocus();
    }
    visualizarCampos(mostrarTela());
    validaContaCorrentePadrao();
    // Re-enables the account code unless ACESSO_NAO_ALTERAR_CONTA_CORRENTE locks it, undoing a
    // disable left by an earlier entry; the search button is not touched here.
    if (!Acesso.getAcesso(ACESSO_NAO_ALTERAR_CONTA_CORRENTE)) {
      textCodigoContaCorrente.setEnabled(true);
    }
  }

  private void buscaDataValidadeCartao() {

    // Each picker calls Funcoes.mostraData for its field and button with the panel that contains
    // them; the Pix and transfer pickers both write textDataTransferenciaBancaria.
    Funcoes.mostraData(textValidadeCartao, buttonDataValidadeCartao, painelCentral, true);
  }

  private void buscaDataVencimento() {

    Funcoes.mostraData(textDataVencimento, buttonDataVencimento, painelCentral, true);
  }

  private void buscaVencimentoChq() {

    Funcoes.mostraData(textVencimentoChq, buttonVencimentoChq, panelCheque, true);
  }

  private void buscaDataPix() {

    Funcoes.mostraData(textDataTransferenciaBancaria, buttonDataPix, panelPix, true);
  }

  private void buscaDataTransferencia() {

    Funcoes.mostraData(textDataTransferenciaBancaria, buttonDataTransferenciaBancaria, panelTransferenciaBancaria, true);
  }

  private void buscaDataCompetencia() {

    Funcoes.mostraData(textDataCompetencia, buttonDataCompetencia, painelCentral, true);
  }

  @Override
  public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {

    // Gives the allocation panel a fresh full bean, with the same side effects as
    // getBeanPreenchido; the source argument is not consulted.
    return getBeanPreenchido();
  }

  @Override
  public void excluir() {

    // Situation comes from getBeanPreenchido, so it is the loaded situation only in status 3.
    // Reconciled (O) and cancelled (C) entries cannot be deleted.
    LancamentoBean aux = getBeanPreenchido();
    if (!Funcoes.textoVazio(aux.getSituacao())) {
      if (aux.getSituacao().equalsIgnoreCase("O")) {
        Funcoes.mensagem(this, "O Lançamento está Conciliado.\nNão é permitido excluir o lançamento.", Funcoes.MENSAGEM_AVISO);
        return;
      }
      else if (aux.getSituacao().equalsIgnoreCase("C")) {
        Funcoes.mensagem(this, "O Lançamento está Cancelado.\nNão é permitido excluir o lançamento.", Funcoes.MENSAGEM_AVISO);
        return;
      }
    }

    boolean podeExcluir = true;
    LancamentoBean origem = null;
    // Blocks deletion when the effective origin is not U, following the originating payment for
    // origin P. An empty origin skips the check, and only then is the inherited excluir called.
    if (!Funcoes.textoVazio(aux.getTipoOrigem())) {
      if (aux.getTipoOrigem().equalsIgnoreCase("P")) {
        try {
          origem = ((LancamentoService) service).getPagamentoOrigem(aux);
        } catch (Exception e) {
          ErrorLogger.mostraMensagem(this, "Não foi possível buscar lançamento de origem.\n" + e.getMessage(), e.getStackTrace());
          podeExcluir = false;
        }
        if (origem != null) {
          podeExcluir = podeExcluir && origem.getTipoOrigem().equalsIgnoreCase("U");
        }
        else {
          podeExcluir = false;
        }
      }
      else {
        podeExcluir = podeExcluir && aux.getTipoOrigem().equalsIgnoreCase("U");
      }
      if (!podeExcluir) {
        Funcoes.mensagem(this, "A origem do Lançamento é \"" + Tipos.tipoOrigemLancamento(aux.getTipoOrigem()) + "\".\nNão é permitido excluir o lançamento.",
            Funcoes.MENSAGEM_AVISO);
        return;
      }
    }

    super.excluir();
  }

  @Override
  public String getRetornoParaPesquisa() {

    return retornoParaPesquisa;
  }

  @Override
  public void salvar(boolean limparCampos) {

    // A plain save without reconciliation; the flag decides whether the form resets afterwards.
    salvarLancamento(limparCampos, false, null, null);
  }

  public void salvarLancamento(boolean limparCampos, boolean conciliar, ContaCorrenteVO contaCorrente, Date dataConciliacao) {

    boolean continuar = true;
    // Validates and builds the bean, then writes it with gravaAutoCopiaSemCommit: 0 for a new
    // entry in status 2, 1 otherwise. It relies on the write leaving a code on the bean, since
    // toString is called on it. With conciliar, a false result from the reconciliation calls
    // anulaSQL and warns. Success calls arquivaSQL and may reset the form; any exception also
    // calls anulaSQL.
    if (validaCampos()) {

      LancamentoBean bean = getBeanPreenchido();
      if (bean != null) {
        try {
          service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());
          retornoParaPesquisa = bean.getCodigo().toString();

          if (conciliar) {
            continuar = ((LancamentoService) service).conciliarLancamentoConta(bean, contaCorrente, dataConciliacao);
          }

          if (continuar) {
            StringBuilder mensagem = new StringBuilder("Lançamento gravado com o código ");
            mensagem.append(retornoParaPesquisa);
            Funcoes.mensagem(this, mensagem.toString(), Funcoes.MENSAGEM_INFORMACAO);

            Conexao.arquivaSQL();

            if (limparCampos) {
              limparCampos();
              this.setStatus(1);
              this.controlaCampos();
              this.visualizarCampos(mostrarTela());
            }
          }
          else {
            Conexao.anulaSQL();
            Funcoes.mensagem(this, "Não foi possível efetuar a conciliação do lançamento", Funcoes.MENSAGEM_AVISO);
          }
        } catch (Exception e) {
          try {
            Conexao.anulaSQL();
          } catch (SQLException e1) {
          }
          ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:86");
        }
      }
    }
  }

  @Override
  public String getCampoRetornoParaPesquisa() {

    // Field name returned alongside the code in retornoParaPesquisa for the search that called
    // this form.
    return "lcx_codigo";
  }

  protected void inserirAcaoDeTecla(String key_stroke, String action_name, AbstractAction action) {

    // The key is bound in all three input maps, so the action fires whether this form, one of its
    // children or any component in its window has focus.
    getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key_stroke), action_name);
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key_stroke), action_name);
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key_stroke), action_name);
    getActionMap().put(action_name, action);
  }

  private boolean mostrarTela() {

    // True in full mode, when ocultarCampos is false.
    return !this.ocultarCampos;
  }
}
