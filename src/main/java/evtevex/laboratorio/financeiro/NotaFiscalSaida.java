/*
 * Swing panel that creates, edits, prints and transmits outgoing service invoices. It runs either
 * embedded in the main window (tipoTela 3) or inside a modal dialog built by the static
 * novaInstancia factories, for legal entities (1) or individuals (2). Focus-lost handlers look up
 * series, registration, service and payment method, then recompute taxes and installments through
 * NotaFiscalService. getBeanPreenchido collects the form into the shared NotaFiscalBean `retorno`,
 * which salvar validates, persists and, with electronic invoicing on, turns into an electronic
 * note while a countdown runs and atualizaTela polls its situation. Several fields are static
 * (tipoTela, retorno, serie, textFilial, isOK, isAguardando), so every instance shares them, and
 * factories must set tipoTela before the constructor calls montaTela. controlaCampos recomputes
 * enabled and visible state after each change of status, flags or situation.
 */
package evtevex.laboratorio.financeiro;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import evtevex.laboratorio.financeiro.faturamento.DialogComposicao;
import evtevex.laboratorio.financeiro.faturamento.ImprimirNotaFiscalPessoaFisica;
import evtevex.model.bean.recepcao.RequisicaoLanctoCaixaBean;
import evtevex.service.financeiro.FaturaReceberPagarService;
import evtevex.service.financeiro.LancamentoService;
import evtevex.service.recepcao.RequisicaoLanctoCaixaService;
import evtevex.service.recepcao.RequisicaoService;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import javax.swing.JOptionPane;
import evtevex.comum.ConstantesGerais;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.util.StringUtil;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.sql.SQLException;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import evtevex.comum.Conexao;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.IntegracaoEnotas;
import evtevex.model.AbstractThreadBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.util.ExameUtil;
import evtevex.util.SplashMensagem;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;
import javax.swing.JFileChooser;
import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import java.awt.event.FocusEvent;
import java.util.Date;
import evtevex.comum.Pesquisas;
import evtevex.laboratorio.financeiro.util.TipoServico;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.util.DBUtil;
import java.sql.Statement;
import java.util.Hashtable;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.util.FinanceiroUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import java.sql.ResultSet;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ConfiguracaoEnotasDto;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.service.financeiro.RequisicaoNotaFiscalService;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.util.exception.EmailUtilException;
import java.awt.datatransfer.Transferable;

/**
 * Implements ActionListener so every button and menu item is routed through actionPerformed,
 * FocusListener so leaving a code field triggers its lookup and recalculation, and ClipboardOwner
 * so the composition text can be put on the system clipboard with this panel as owner.
 */
public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {

    /**
     * Screen modes stored in the static tipoTela: dialog for legal-entity invoices, dialog for
     * individual (patient) invoices, and the panel embedded in the main window with Novo/Editar
     * buttons.
     */
    public static final int TIPO_TELA_DIALOG_JURIDICA = 1;
    public static final int TIPO_TELA_DIALOG_FISICA = 2;
    public static final int TIPO_TELA_PANEL_JURIDICA = 3;
    /**
     * Column positions of the installment grid; the shown code reads the hidden bean with the
     * literal index 4 rather than COLUNA_PARCELA_BEAN.
     */
    private final int COLUNA_PARCELA_PARCELA = 0;
    private final int COLUNA_PARCELA_VENCIMENTO = 1;
    private final int COLUNA_PARCELA_VALOR_BRUTO = 2;
    private final int COLUNA_PARCELA_VALOR_LIQUIDO = 3;
    private final int COLUNA_PARCELA_BEAN = 4;

    /**
     * True while the branch search dialog is open; focusLost skips the automatic editar() call
     * while it is set, and buscaFilial clears it only when a branch is actually chosen.
     */
    private boolean isPesquisandoFilial = false;
    /**
     * Same key text that montaTela reads literally from the branch NFSe configuration to size the
     * observation field.
     */
    private final String CAMPO_OBSERVACAO = "campoObs";

    /**
     * Emission system read once from the application-wide setting; compared against
     * SistemaEmissaoNFSe.ENOTAS and NEOGRID to choose sync, download and validation paths.
     */
    private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;

    /**
     * Registration kinds for the tomador combo: each pairs the one-letter code stored in the note
     * with the description from Tipos.tipoCadastro, and toString returns the description so the
     * combo shows text while getTipoCadastroSelecionado reads the code.
     */
    private enum TipoCadastro {
        FUNCIONARIO("U", Tipos.tipoCadastro("U")),
        FORNECEDOR("F", Tipos.tipoCadastro("F")),
        COLETADOR("C", Tipos.tipoCadastro("C")),
        REPRESENTANTE("R", Tipos.tipoCadastro("R")),
        PACIENTE("P", Tipos.tipoCadastro("P")),
        EMPRESA("E", Tipos.tipoCadastro("E")),
        CONVENIO("O", Tipos.tipoCadastro("O"));

        private String tipo = "";
        private String descricao = "";

        private TipoCadastro(String tipo, String descricao) {
            this.tipo = tipo;
            this.descricao = descricao;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getTipo() {
            return tipo;
        }

        @Override
        public String toString() {
            return descricao;
        }

    }
    /**
     * Instance-level bean handed to habilitarBotaoSincronizar after a sync; consultarNotaFiscal
     * and salvar work on locals of the same name instead.
     */
    NotaFiscalBean beanNota = new NotaFiscalBean();
    NotaFiscalService serviceNota = new NotaFiscalService();
	ConvenioService serviceConvenio = new ConvenioService();
	EntidadeService serviceEntidade = new EntidadeService();
	PacienteService servicePaciente = new PacienteService();
    SeriesService serviceSerie = new SeriesService();
    ServicoService serviceServico = new ServicoService();
    FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
    FormaPagamentoParcelaService serviceFormaPagamentoParcela = new FormaPagamentoParcelaService();
    /**
     * All buttons register this panel as listener, so their clicks arrive in actionPerformed and
     * are told apart by event source.
     */
    JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'E', this);
    JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    JButton buttonAssociarFaturas = ComponenteFactory.novoJButton("Associar Faturas", 'A', this);
    JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this);
    JButton buttonOpcoesNfse = ComponenteFactory.novoJButton("Op\u00e7\u00f5es NFSe", 'O', this);
    JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    /**
     * Search buttons created by the two-argument factory; each has a matching F2 key handler on
     * its text field in montaListeners.
     */
    JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
    JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
    JButton buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true);
    JButton buttonImpostos = ComponenteFactory.novoJButton("Impostos \u25ba", 'm', this);
    JButton buttonBuscaServico = ComponenteFactory.novoJButton(this, true);
    JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
    JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);
    JButton buttonOKParcela = ComponenteFactory.novoJButton("OK", this);
    JButton buttonSincronizar = ComponenteFactory.novoJButton("Sincronizar", this);
    /**
     * Series code field, two characters, forced to upper case in montaTela.
     */
    TTextField textCodigoSerie = new TTextField(2);
    TTextField textNumeroNota = new TTextField(8, TTextField.INTEIRO);

    TTextField textDataEmissao = new TTextField(10, TTextField.DATA);
    TTextField textCodigoCadastro = new TTextField(12, TTextField.INTEIRO);
    TTextField textValorIrrf = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorIss = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorPis = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorCsll = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorCofins = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorInss = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorIssRetido = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorInssRetido = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorCofinsRetido = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorCsllRetido = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorIrrfRetido = new TTextField(10, TTextField.DECIMAL);
    TTextField textValorPisRetido = new TTextField(10, TTextField.DECIMAL);
    TTextField textCodigoServico = new TTextField(5, TTextField.INTEIRO);
    TTextField textCodigoForma = new TTextField(5, TTextField.INTEIRO);
    TTextField textParcela = new TTextField(3, TTextField.INTEIRO);
    TTextField textDataParcela = new TTextField(10, TTextField.DATA);
    TTextField textValorParcela = new TTextField(10, TTextField.DECIMAL);
    TTextField textSubTotal = new TTextField(10, TTextField.DECIMAL);
    /**
     * Percentage fields that also keep an original rate: atualizaImpostos stores it with
     * setPercentualOriginal and getBeanPreenchido copies it back to the bean, so the service can
     * compare typed rates with the ones it last supplied.
     */
    TextFieldImposto textPercIrrf = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercIss = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercPis = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCsll = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCofins = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercInss = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercIssRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercInssRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCofinsRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCsllRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercIrrfRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercPisRetido = new TextFieldImposto(10, 2, 4);

    private Border titled = BorderFactory.createTitledBorder("");
    /**
     * Static so the static factories and enviarEmailAtivo can read and write the branch before any
     * instance exists; every instance shows and edits the same field object.
     */
    private static TTextField textFilial = new TTextField(8, TTextField.INTEIRO);
    private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(this, true);
    private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'f', null, NotaFiscalSaida.textFilial);
    private JLabel labelValorFilial = ComponenteFactory.novoJLabel("", new Dimension(100, 20), titled);
    JLabel labelSerie = ComponenteFactory.novoJLabel("S\u00e9rie:", 'r', null, textCodigoSerie);
    JLabel labelDescSerie = new JLabel();
    JLabel labelDataHora = new JLabel();
    JLabel labelNumeroNota = new JLabel("N\u00famero:");
    JLabel labelDataEmissao = new JLabel("Data emiss\u00e3o:");
    JLabel labelTipoCadastro = new JLabel("Cadastro:");
    JLabel labelCadastro = new JLabel();
    JLabel labelIrrf = new JLabel("IRRF:");
    JLabel labelIss = new JLabel("ISSQN:");
    JLabel labelPis = new JLabel("PIS:");
    JLabel labelCsll = new JLabel("CSLL:");
    JLabel labelCofins = new JLabel("COFINS:");
    JLabel labelInss = new JLabel("INSS:");
    JLabel labelIssRetido = new JLabel("ISS Ret.:");
    JLabel labelInssRetido = new JLabel("INSS Ret.:");
    JLabel labelCofinsRetido = new JLabel("COFINS Ret.:");
    JLabel labelCsllRetido = new JLabel("CSLL Ret.:");
    JLabel labelIrrfRetido = new JLabel("IRRF Ret.:");
    JLabel labelPisRetido = new JLabel("PIS Ret.:");
    JLabel labelImpostosSobre = new JLabel("", JLabel.CENTER);
    JLabel labelTotalImpostos = ComponenteFactory.novoJLabel("", new Dimension(65, 20), new TitledBorder(""));
    JLabel labelTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));
    JLabel labelServico = new JLabel("Servi\u00e7o:");
    JLabel labelDescServico = new JLabel();
    JLabel labelForma = ComponenteFactory.novoJLabel("Forma Pagto:", 'g', null, textCodigoForma);
    JLabel labelDescForma = new JLabel();
    JLabel labelParcela = new JLabel("Parcela");
    JLabel labelVencimentoParcela = new JLabel("Vencimento");
    JLabel labelValorParcela = new JLabel("Valor");
    JLabel labelComposicao = new JLabel("[Composi\u00e7\u00e3o]");
    TAvisoLabel labelDescStatusNota = new TAvisoLabel();
    JLabel labelStatusNota = new JLabel("Status: ");
    JPanel panelImpostos = new JPanel(new GridBagLayout());
    JPanel panelServicos = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Servi\u00e7os"));
    JPanel panelParcelas = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Parcelas"));
    /**
     * Only paciente, convênio and empresa are offered; setCadastro and preencheDados can select
     * only among these three items.
     */
    JComboBox comboTipoCadastro = new JComboBox<>(new TipoCadastro[]{
        TipoCadastro.PACIENTE, TipoCadastro.CONVENIO, TipoCadastro.EMPRESA});
    /**
     * Four visible columns, but each row added by this class carries a fifth value, the
     * ReceberPagarBean itself, read back at index 4.
     */
    ModeloGridTable modeloParcela = new ModeloGridTable(new String[]{"Parc.", "Vencimento", "Bruto", "L\u00edquido"});
    JTable tableParcela = new JTable(modeloParcela);
    JPopupMenu menuComposicao = new JPopupMenu();
    JMenuItem itemComposicaoMostrar = new JMenuItem("Mostrar Composi\u00e7\u00e3o");
    JMenuItem itemComposicaoMostrarECopiar = new JMenuItem("Mostrar Composi\u00e7\u00e3o e Copiar p/ Observa\u00e7\u00e3o");
    JMenuItem itemComposicaoCopiar = new JMenuItem("Copiar Composi\u00e7\u00e3o p/ \u00c1rea de Transfer\u00eancia");
    JPopupMenu menuOpcoesNfse = new JPopupMenu();
    JMenuItem itemEnviarEmail = new JMenuItem("Enviar E-mail");
    JMenuItem itemBaixarXML = new JMenuItem("Baixar XML");
    JMenuItem itemBaixarPDF = new JMenuItem("Baixar PDF");

    private JMenu menuDadosAutomaticos = new JMenu("Dados autom\u00e1ticos");
	private JMenuItem itemDescricaoExames = new JMenuItem("Descri\u00e7\u00e3o dos exames");
	private JMenuItem itemDescricaoExamesAmb = new JMenuItem("Descri\u00e7\u00e3o dos exames + AMB");
	private JMenuItem itemDescricaoExamesValor = new JMenuItem("Descri\u00e7\u00e3o dos exames + valores em reais");
	private JMenuItem itemDescricaoExamesAmbValor = new JMenuItem("Descri\u00e7\u00e3o dos exames + AMB + valores em reais");
	private JMenuItem itemNumeroRequisicao = new JMenuItem("N\u00famero da requisi\u00e7\u00e3o");
	private JMenuItem itemFormaPagamento = new JMenuItem("Forma de pagamento");
	private JMenuItem itemNomePacienteCPFNascimento = new JMenuItem("Nome do paciente + CPF/Data de nascimento");

    /**
     * Initial field with a 500-character limit; montaTela replaces it with a new JTextArea whose
     * limit comes from the branch configuration.
     */
    JTextArea textObs = new JTextArea(new TTextAreaDocument(500));
    /**
     * Context menu for a selected installment row, opened with the space key on the table;
     * montaTela removes the plan/cost-centre item when the branch has neither.
     */
    JPopupMenu pop = new JPopupMenu();
    JMenuItem itemParcela = ComponenteFactory.novoJMenuItem(pop, "Editar parcela", this);
    JMenuItem itemPlano = ComponenteFactory.novoJMenuItem(pop, "Editar plano de contas/centro de custos", this);
    JMenuItem itemNumeroTipo = ComponenteFactory.novoJMenuItem(pop, "Editar o n\u00famero e tipo do t\u00edtulo da parcela", this);
    /**
     * Invoice codes set through setFaturasRelacionadas; getBeanPreenchido parses each one with
     * Integer.parseInt, and the same array goes to insert and to the invoice summary.
     */
    private String[] faturasAnexas = null;
    /**
     * Flags passed alongside faturasAnexas to serviceNota.insert.
     */
    private boolean[] faturasConferidas = null;
    /**
     * Screen state: 1 when viewing or after save/cancel, 2 after Novo (and initially in dialogs),
     * 3 after Editar; controlaCampos enables input only for 2 and 3.
     */
    private int status = 1;
    /**
     * Invoice summary text built in calcularParcelasAutomatico and handed to the plan/cost-centre
     * dialog.
     */
    private String resumo = "";
    /**
     * Registration found by buscaCadastro (or loaded from a note); getBeanPreenchido casts it to
     * paciente, convênio or entidade according to the selected type code.
     */
    private AbstractThreadVO cadastroVO = null;
    /**
     * Cash entries tied to the requisition; their count drives the payment-method query in
     * getBeanPreenchido and their totals feed the "Forma de pagamento" observation text.
     */
    private Set<LancamentoBean> lancamentosPagamentos = null;
    private String nomePagador = null;
    private String cpfPagador = null;
    /**
     * Static, defaulting to the embedded panel; each factory overwrites it, so opening a dialog
     * also changes the mode seen by any other live instance.
     */
    private static int tipoTela = TIPO_TELA_PANEL_JURIDICA;
    /**
     * Static note being edited; getBeanPreenchido fills it in place and reassigns it, and
     * getRetorno hands it to the dialog's caller.
     */
    private static NotaFiscalBean retorno = null;
    private ServicoVO servico = null;
    private String filaImpressaoNfse = null;
    /**
     * Static flags shared by all instances: whether the current series issues electronic notes,
     * whether the note is saved/authorized (enables printing), whether a sent note is awaiting its
     * return, and whether the automatic NFS-e e-mail was already sent; only atualizaTela writes
     * isEmailEnviado, setting it to true.
     */
    private static boolean isNotaFiscalEletronicaAtivada = false;
    private static boolean isOK = false;
    private static boolean isAguardando = false;
    private static boolean isEmailEnviado = false;
    private List<RequisicaoBean> requisicoesBean = null;
    private Set<FaturaNotaFiscalBean> listaFaturasAssociadas = null;
    private Timer timerTela = null;
    /**
     * Blink timer of alertaLabel; each call replaces it, and the running listener stops whichever
     * timer this field holds at that moment.
     */
    private Timer timer = null;
    /**
     * Milliseconds before the dialog closes itself after an electronic emission; stays 60000
     * unless tempoRetornoNfse holds a positive number of seconds, e.g. "15" gives 15000.
     */
    private int intervaloFecharTela = 60000;
    private CronometroRegressivo cron = null;
    /**
     * Static reference to the last dialog built by a factory; used as owner of the splash and
     * passed to the countdown.
     */
    private static DialogNotaFiscalSaida dialog = null;
    /**
     * Tick counter of the blink timer; reset to 0 when the blink ends.
     */
    private int contadorTimer = 0;
    /**
     * Evaluated once at construction; controlaCampos combines it with the branch e-mail setting to
     * show the "Enviar E-mail" item.
     */
    private boolean acessoEnviarEmail = Acesso.getAcesso(getAcessoEmail());
    /**
     * Billing previews that salvar cancels after a successful emission.
     */
    private ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;
    /**
     * Last branch value seen by focusLost; when the typed branch differs, the form is cleared
     * keeping the branch.
     */
    private String filialAtual = null;
    private ArrayList<NotaFiscalBean> notasPendentes = null;
    /**
     * Written only by buscaCadastro, and only to false, when a pending note blocks the
     * registration; callers read it through isCadastroValidado.
     */
    private boolean isCadastroValidado = true;
    private Window telaPai = null;

    /**
     * Static series used by controlaCampos to enable the number field and by getBeanPreenchido to
     * decide situation "A"; set by the factories, buscaSerie and validaSeriePadraoBloqueioAcesso.
     */
    private static SeriesVO serie = null;
    /**
     * Set while the service search button is in use so validaCampos does not complain about an
     * empty service field meanwhile; cleared when a service is chosen or the field is left empty.
     */
    public boolean verificaButtonServicoClickado = false;

    /**
     * Opens a new note in the default branch of this workstation.
     */
    public static DialogNotaFiscalSaida novaInstancia(
    Window pai,
    boolean isPessoaFisica,
    ArrayList<ReceberPagarBean> listaPreviasFaturamento
    ) {
         return NotaFiscalSaida.novaInstancia(pai, isPessoaFisica, listaPreviasFaturamento, Variaveis.filialPadrao);
    }

    /**
     * Builds the modal dialog for a new note. tipoTela and retorno are set before the constructor
     * because montaTela lays out the screen from tipoTela. Returns null, after a message, when the
     * workstation's default series is missing for the branch or its lookup fails.
     */
    public static DialogNotaFiscalSaida novaInstancia(
            Window pai,
            boolean isPessoaFisica,
            ArrayList<ReceberPagarBean> listaPreviasFaturamento,
            String filial
    ) {

        tipoTela = (isPessoaFisica ? TIPO_TELA_DIALOG_FISICA : TIPO_TELA_DIALOG_JURIDICA);
        retorno = null;
        // montaTela overwrites this with the default branch and limparCampos(true) then clears it;
        // the private constructor writes the branch back afterwards.
        textFilial.setText(filial);
        try {
            // The series code comes from the local workstation parameter "serie", looked up in the
            // given branch.
            serie = (SeriesVO) new SeriesService().getVO(filial, ParametrosLocais.getParametro("serie"));
            if (serie == null) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "A s\u00e9rie padr\u00e3o n\u00e3o est\u00e1 configurada para a esta\u00e7\u00e3o.", Funcoes.MENSAGEM_AVISO);
                return null;
            } else if (isNotaFiscalEletronicaAtivada(serie)) {
                // An empty tempoRetornoNfse is set to "0" so later parsing has a number; "0" keeps
                // the 60-second default because only positive values override it.
                if (Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse"))) {
                    ParametrosLocais.setParametro("tempoRetornoNfse", "0");
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return null;
        }
        // The dialog and panel reference each other: the dialog gets the panel through
        // setNotaFiscalSaida and shows it as content pane.
        dialog = new DialogNotaFiscalSaida(pai, "Nota fiscal de sa\u00edda");
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setSize(new Dimension(780, 550));
        dialog.setLocationRelativeTo(pai);
        NotaFiscalSaida notaSaida = new NotaFiscalSaida(dialog, serie, listaPreviasFaturamento, filial);
        dialog.setNotaFiscalSaida(notaSaida);
        dialog.setContentPane(notaSaida);
        notaSaida.setBorder(ScreenUtil.criarBordaVazia());
        dialog.validate();
        return dialog;
    }

    /**
     * Besides returning the answer, this stores it in the static flag that controlaCampos,
     * getBeanPreenchido and salvar read; several callers use it only for that side effect.
     */
    private static boolean isNotaFiscalEletronicaAtivada(SeriesVO serie) {
        isNotaFiscalEletronicaAtivada = NotaFiscalService.isGerarNotaFiscalEletronica(serie);
        return isNotaFiscalEletronicaAtivada;
    }

    /**
     * True only when the branch field is filled and its FilialBean has e-mail of NFS-e turned on;
     * a lookup failure shows an error and yields false.
     */
    private static boolean enviarEmailAtivo() {
        if(Funcoes.textoVazio(textFilial.getText())){
            return false;
        }

        FilialBean filialBean = null;
        try {
            filialBean = (FilialBean) new FilialService().get(textFilial.getText());

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel carregar dados da filial.\n" + e.getMessage(), e.getStackTrace());
        }

        return (filialBean != null && filialBean.getEmailNFSe());
    }

    /**
     * Builds the dialog for an existing note: retorno is the given note, the series is looked up
     * in the note's own branch, and preencheDados loads the fields; codigoRequisicao, when given,
     * also loads the requisition and its cash entries. Returns null on series failure.
     */
    public static DialogNotaFiscalSaida novaInstancia(
    Window pai,
    NotaFiscalBean nota,
    Integer codigoRequisicao,
    boolean isPessoaFisica,
    ArrayList<ReceberPagarBean> listaPreviasFaturamento,
    String filial
    ) {

        tipoTela = (isPessoaFisica ? TIPO_TELA_DIALOG_FISICA : TIPO_TELA_DIALOG_JURIDICA);
        retorno = nota;
        SeriesVO serie = null;
        try {
            serie = (SeriesVO) new SeriesService().getVO(nota.getFilial().getCodigo().toString(), ParametrosLocais.getParametro("serie"));
            if (serie == null) {
                throw new Exception("A s\u00e9rie padr\u00e3o n\u00e3o est\u00e1 configurada para a esta\u00e7\u00e3o.");
            } else if (isNotaFiscalEletronicaAtivada(serie)) {
                if (Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse"))) {
                    ParametrosLocais.setParametro("tempoRetornoNfse", "0");
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return null;
        }
        dialog = new DialogNotaFiscalSaida(pai, "Nota fiscal de sa\u00edda ");
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setSize(new Dimension(740, 550));
        dialog.setLocationRelativeTo(pai);
        NotaFiscalSaida notaSaida = new NotaFiscalSaida(dialog, serie, listaPreviasFaturamento, filial);
        // o subtotal da nota é repassado diretamente para a tela
        notaSaida.setSubTotal(nota.getSubTotal());
        notaSaida.preencheDados(nota, codigoRequisicao, listaPreviasFaturamento);
        dialog.setNotaFiscalSaida(notaSaida);
        dialog.setContentPane(notaSaida);
        notaSaida.setBorder(ScreenUtil.criarBordaVazia());
        dialog.validate();
        return dialog;
    }



	/**
	 * Copies a stored note into the form and shared state (retorno, cadastroVO, servico,
	 * requisitions, cash entries, associated invoices). A failure loading the previews of any
	 * associated invoice shows an error and returns before the invoice list, status and series
	 * lock are set.
	 */
	private void preencheDados(NotaFiscalBean nota, Integer codigoRequisicao, ArrayList<ReceberPagarBean> listaPrevias) {
		if (nota == null) {
			return;
		}
		retorno = nota;
		textFilial.setText(String.valueOf(nota.getFilial().getCodigo()));
		labelValorFilial.setText(nota.getFilial().getDescricao());
		// Shows who recorded the note and on which day, e.g. "ADMIN em 05/03/2024" style text
		// built from the note's user code and timestamp.
		labelDataHora.setText(nota.getUsuario().getCodigo() + " em " + Funcoes.formataData("dd/MM/yyyy", nota.getDataHora()));
		textCodigoSerie.setText(nota.getSerie().getCodigo());
		labelDescSerie.setText(nota.getSerie().getDescricao());
		textDataEmissao.setText(Funcoes.formataData("dd/MM/yyyy", nota.getDataEmissao()));
		// Selects the combo item whose description matches the note's type code translated by
		// Tipos.tipoCadastro, comparing case-insensitively.
		String tipoCadastro = Tipos.tipoCadastro(nota.getTipoCadastro());
		for (int i = 0; i < comboTipoCadastro.getItemCount(); i++) {
			if (comboTipoCadastro.getItemAt(i).toString().equalsIgnoreCase(tipoCadastro)) {
				comboTipoCadastro.setSelectedIndex(i);
				break;
			}
		}
		// In the individual-invoice dialog the tomador is always the note's patient; other modes
		// use convênio first, then entidade.
		if (tipoTela == 2) {
			textCodigoCadastro.setText(nota.getPaciente().getCodigo().toString());
			labelCadastro.setText(nota.getPaciente().getNome());
			cadastroVO = nota.getPaciente();
		} else if (nota.getConvenio() != null) {
			comboTipoCadastro.setSelectedItem("O");
			textCodigoCadastro.setText(nota.getConvenio().getCodigo().toString());
			labelCadastro.setText(nota.getConvenio().getFantasia());
			cadastroVO = nota.getConvenio();
		} else if (nota.getEntidade() != null) {
			comboTipoCadastro.setSelectedItem(nota.getEntidade().getTipo());
			textCodigoCadastro.setText(nota.getEntidade().getCodigo().toString());
			labelCadastro.setText(nota.getEntidade().getRazaoSocial());
			cadastroVO = nota.getEntidade();
		}
		textObs.setText(nota.getObservacao());
		if (nota.getNumero() != null) {
			textNumeroNota.setText(nota.getNumero().toString());
		}
		// Recomputes the electronic flag from the note's own series, so the status label is filled
		// only for electronic series.
		isNotaFiscalEletronicaAtivada(nota.getSerie());
		if (isNotaFiscalEletronicaAtivada) {
			alteraStatusLabel(nota);
		}
		textCodigoServico.setText(nota.getServico().getServico().getCodigo().toString());
		labelDescServico.setText(nota.getServico().getServico().getDescricao());
		servico = nota.getServico().getServico();
		if (codigoRequisicao != null) {
			// Requisition and its cash entries are keyed by branch and requisition code; the
			// loaded requisition becomes the one-element list used by the observation shortcuts.
			HashMap<String, Object> chaves = new HashMap<>();
			chaves.put("fil_codigo", nota.getFilial().getCodigo());
			chaves.put("req_codigo", codigoRequisicao);
			try {
				RequisicaoBean requisicaoBean = (RequisicaoBean) new RequisicaoService().getBean(chaves);
				List<RequisicaoBean> requisicoes = Arrays.asList(new RequisicaoBean[] { requisicaoBean });
				setRequisicaoBean(requisicoes);
				// Carrega os lançamentos de caixa vinculados à requisição
				Set<RequisicaoLanctoCaixaBean> reqLanctos = new RequisicaoLanctoCaixaService().getBeans(chaves);
				if (reqLanctos != null) {
					lancamentosPagamentos = new HashSet<>();
					for (RequisicaoLanctoCaixaBean aux : reqLanctos) {
						// Each cash entry is fetched in full by branch, entry code and station
						// code so its total and payment type are available later.
						lancamentosPagamentos.add((LancamentoBean) new LancamentoService().get(aux.getFilial().getCodigo().toString(),
								aux.getLancamento().getCodigo().toString(), aux.getLancamento().getEstacao().getCodigo().toString()));
					}
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível carregar os lançamentos de caixa.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		textSubTotal.setText(Funcoes.formataDecimal(nota.getSubTotal().doubleValue()));
		atualizaImpostos(nota);
		textCodigoForma.setText(nota.getFormaPagamento().getCodigo().toString());
		labelDescForma.setText(nota.getFormaPagamento().getDescricao());
		if (nota.getParcelas() != null) {
			Iterator it = nota.getParcelas().iterator();
			while (it.hasNext()) {
				ReceberPagarBean aux = (ReceberPagarBean) it.next();
				// Grid row: parcel number, due date, gross value, net total and the bean itself;
				// sorted afterwards by parcel number.
				modeloParcela.addLine(new Object[] { aux.getParcela(), Funcoes.formataData(aux.getDataVencimento()),
						Funcoes.formataDecimal(aux.getValor().doubleValue()), Funcoes.formataDecimal(aux.getValorTotal().doubleValue()), aux });
			}
			modeloParcela.ordenarColuna(0);
		}
		Set<FaturaNotaFiscalBean> listaFaturasAux = new HashSet<>();
		// Each associated invoice gets its billing previews attached before being kept in
		// listaFaturasAssociadas.
		for (FaturaNotaFiscalBean fatura : nota.getFaturasNotaFiscal()) {
			ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;
			try {
				listaPreviasFaturamento = new FaturaReceberPagarService().getListaPreviasFaturamentoBean(
						fatura.getFatura().getFilial().getCodigo().toString(), fatura.getFatura().getCodigo().toString());
			} catch (Exception e1) {
				ErrorLogger.mostraMensagem(this,
						"Não foi possível carregar lista de prévias de recebimento do faturamento.\n" + e1.getMessage(), e1.getStackTrace());
				return;
			}
			fatura.setListaPrevias(listaPreviasFaturamento);
			listaFaturasAux.add(fatura);
		}
		// An empty result is stored as null so getBeanPreenchido adds no associated invoices.
		if (listaFaturasAux != null && listaFaturasAux.size() > 0) {
			listaFaturasAssociadas = listaFaturasAux;
		} else {
			listaFaturasAssociadas = null;
		}
		// A numbered note opens read-only (status 1).
		if (nota.getNumero() != null) {
			setStatus(1);
			controlaCampos();
		}
		controlaCamposNfse();
		bloquearMudancaSerieNotaFiscal(nota);
	}


	/**
	 * Locks the series field when the note's situation is set and is none of R, X or O; otherwise
	 * the lock depends on the user's access via validaBloqueioMudancaSerieNotaFiscal.
	 */
	private void bloquearMudancaSerieNotaFiscal(NotaFiscalBean nota) {
		if (nota != null) {
			if (nota != null
					&& (nota.getSituacao() != null && (!nota.getSituacao().equalsIgnoreCase("R") && !nota.getSituacao().equalsIgnoreCase("X") && !nota.getSituacao()
							.equalsIgnoreCase("O")))) {
				textCodigoSerie.setEnabled(false);
				buttonBuscaSerie.setEnabled(false);
				ScreenUtil.requisitarFoco(textDataEmissao);
			} else {
				validaBloqueioMudancaSerieNotaFiscal(nota.getSerie());
			}
		}
	}


	/**
	 * Uses the individual-invoice access code for tipoTela 2 and this class's code for 1 and 3.
	 * With access granted, a known series locks the field and a null one unlocks it; without
	 * access nothing is changed.
	 */
	private void validaBloqueioMudancaSerieNotaFiscal(SeriesVO serie) {
		boolean possuiAcesso = false;
		if (tipoTela == 2) {
			possuiAcesso = Acesso.getAcesso(ImprimirNotaFiscalPessoaFisica.getBloqueiaAlteracaoSerie());
		} else if (tipoTela == 3 || tipoTela == 1) {
			possuiAcesso = Acesso.getAcesso(getBloqueiaAlteracaoSerie());
		}
		if (possuiAcesso) {
			if (serie != null) {
				textCodigoSerie.setEnabled(false);
				buttonBuscaSerie.setEnabled(false);
				ScreenUtil.requisitarFoco(textDataEmissao);
			} else {
				textCodigoSerie.setEnabled(true);
				buttonBuscaSerie.setEnabled(true);
			}
		}
	}


	public NotaFiscalBean getRetorno() {
		return retorno;
	}


	public int getIntervaloFecharTela() {
		return intervaloFecharTela;
	}


	public void setFaturasConferidas(boolean[] faturasConferidas) {
		this.faturasConferidas = faturasConferidas;
	}


	/**
	 * montaTela runs first, then limparCampos(true) wipes the branch it wrote, and preencheDados
	 * writes the series; the order means the series survives but the branch stays empty.
	 */
	private NotaFiscalSaida(Frame owner, SeriesVO serie, ArrayList<ReceberPagarBean> listaPreviasFaturamento) {
		montaTela();
		limparCampos(true);
		preencheDados(serie);
		this.listaPreviasFaturamento = listaPreviasFaturamento;
	}


	/**
	 * Same sequence as the Frame constructor, with the branch restored after limparCampos cleared
	 * it.
	 */
	private NotaFiscalSaida(Dialog owner, SeriesVO serie, ArrayList<ReceberPagarBean> listaPreviasFaturamento,
			String filial) {
		montaTela();
		limparCampos(true);
		preencheDados(serie);
		textFilial.setText(filial);
		this.listaPreviasFaturamento = listaPreviasFaturamento;
	}


	/**
	 * Embedded-panel constructor: forces tipoTela 3 and loads the default series for the default
	 * branch. Unlike the dialog constructors it clears before montaTela, so the default branch
	 * written by montaTela is kept.
	 */
	public NotaFiscalSaida() {
		tipoTela = 3;
		try {
			serie = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));
			if (isNotaFiscalEletronicaAtivada(serie) && Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse"))) {
				ParametrosLocais.setParametro("tempoRetornoNfse", "0");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		limparCampos(true);
		montaTela();
	}


	/**
	 * Uses the label's position in its parent, moved right by half its width and up 36 pixels, as
	 * coordinates relative to the label itself.
	 */
	private void abrirPopupComposicao() {
		Point p = labelComposicao.getLocation();
		p.x += labelComposicao.getWidth() / 2;
		p.y -= 36;
		menuComposicao.show(labelComposicao, p.x, p.y);
	}


	/**
	 * Places the menu at the button's right edge, shifted up by the menu's current height.
	 */
	private void abrirPopupOpcoesNfse() {
		Point p = buttonOpcoesNfse.getLocation();
		p.x = buttonOpcoesNfse.getWidth();
		p.y -= menuOpcoesNfse.getHeight();
		menuOpcoesNfse.show(buttonOpcoesNfse, p.x, p.y);
	}


	/**
	 * Fixed access codes checked through Acesso.getAcesso; getAcessoEmail gates the e-mail item
	 * and getBeshieldsAlteracaoSerie gates the series lock.
	 */
	public static long getModuloAcesso() {
		return 100729472L;
	}


	public static long getAcessoEmail() {
		return 100729473L;
	}


	public static long getBloqueiaAlteracaoSerie() {
		return 100729474L;
	}


	/**
	 * Registers the keyboard, mouse, menu and focus handlers; called once from montaTela.
	 */
	private void montaListeners() {

		// When the panel is hidden, every component of its parent is removed, including this
		// panel.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				if (NotaFiscalSaida.this.getParent() != null) {
					NotaFiscalSaida.this.getParent().removeAll();
				}
			}
		});

		itemComposicaoCopiar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies the comma-separated numbers of the notes composing the tax base, built
				// from the current form state.
				StringSelection sel = new StringSelection(getComposicao(getBeanPreenchido()));
				Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
				clip.setContents(sel, NotaFiscalSaida.this);
			}
		});

		itemComposicaoMostrar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogComposicao.invocaTela((Window) getTopLevelAncestor(), getBeanPreenchido());
			}
		});

		itemComposicaoMostrarECopiar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shows the composition dialog, then puts the same text in front of the existing
				// observation; getBeanPreenchido runs once for each step.
				DialogComposicao.invocaTela((Window) getTopLevelAncestor(), getBeanPreenchido());
				String composicao = getComposicao(getBeanPreenchido());
				textObs.setText(composicao + " " + textObs.getText());
			};
		});

		tableParcela.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					if (tableParcela.getSelectedRow() > -1) {
						// The popup opens beside the selected cell: x is the width of the selected
						// column and y assumes rows 18 pixels high, so the third row (index 2)
						// gives y 36.
						int x = tableParcela.getColumnModel().getColumn(tableParcela.getSelectedColumn()).getWidth();
						int y = tableParcela.getSelectedRow() * 18;
						pop.show(tableParcela, x, y);
					}
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// Installments cannot be deleted here; their number follows the payment
					// method.
					Funcoes.mensagem(NotaFiscalSaida.this,
							"Não é possível excluir parcelas.\nPara alterar o parcelamento, altere a forma de pagamento.", JOptionPane.WARNING_MESSAGE);
				}
			}
		});

		tableParcela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editarParcelas(tableParcela.getSelectedRow());
				}
			}
		});

		textCodigoSerie.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaSerie();
				}
			}
		});

		textFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaFilial();
				}
			}
		});

		textCodigoServico.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaServico();
				}
			}
		});

		textCodigoForma.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaFormaPagto();
				}
			}
		});

		textCodigoCadastro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaCadastro();
				}
			}
		});

		textDataEmissao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(textDataEmissao, buttonBuscaDataEmissao, (JPanel) textDataEmissao.getParent(), true);
				}
			}
		});

		textDataParcela.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel) textDataParcela.getParent(), true);
				}
			}
		});

		labelComposicao.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				abrirPopupComposicao();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
			}
		});

		// Every listed field selects its text on focus and runs its lookup or recalculation on
		// focus loss (see focusGained/focusLost).
		textFilial.addFocusListener(this);
		textCodigoForma.addFocusListener(this);
		textCodigoCadastro.addFocusListener(this);
		textCodigoSerie.addFocusListener(this);
		textCodigoServico.addFocusListener(this);
		textParcela.addFocusListener(this);
		textSubTotal.addFocusListener(this);
		textPercCofins.addFocusListener(this);
		textPercCsll.addFocusListener(this);
		textPercInss.addFocusListener(this);
		textPercIrrf.addFocusListener(this);
		textPercIss.addFocusListener(this);
		textPercPis.addFocusListener(this);
		textPercIssRetido.addFocusListener(this);
		textPercInssRetido.addFocusListener(this);
		textPercCofinsRetido.addFocusListener(this);
		textPercCsllRetido.addFocusListener(this);
		textPercIrrfRetido.addFocusListener(this);
		textPercPisRetido.addFocusListener(this);

	}


	/***************************************************************************
	 * Monta Tela
	 * 
	 **************************************************************************/
	private void montaTela() {
		// Lays out the whole screen from the static tipoTela, loads the default branch and its
		// observation limit, wires listeners, sets initial state and ends with controlaCampos; the
		// factories and constructors must set tipoTela before calling it.
		this.setLayout(new BorderLayout());
		
		textFilial.setText(Variaveis.filialPadrao);
		getDescricaoFilial(textFilial.getText());
		
		montaListeners();
		
		// Dialogs open in state 2, ready for input; the embedded panel opens in state 1 and needs
		// Novo or Editar.
		setStatus(tipoTela != 2 && tipoTela != 1 ? 1 : 2);
		if (tipoTela == 2)
			comboTipoCadastro.setSelectedItem(TipoCadastro.PACIENTE);
		else
			comboTipoCadastro.setSelectedItem(TipoCadastro.CONVENIO);
		JPanel panelCentral = new JPanel(new GridBagLayout());
		this.add(panelCentral, BorderLayout.CENTER);
		panelCentral.setBorder(ScreenUtil.criarBordaVazia());

		JPanel panelBotoes = new JPanel(new BorderLayout());
		this.add(panelBotoes, BorderLayout.SOUTH);
		// Button set per mode: the panel gets Novo/Editar/Sincronizar, the legal-entity dialog
		// gets Salvar/Cancelar/Fechar, the individual dialog only Salvar/Cancelar.
		if (tipoTela == 3){
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonNovo, buttonEditar, buttonSalvar, buttonSincronizar, buttonCancelar, buttonFechar }), BorderLayout.EAST);
		}
		else if (tipoTela == 1)
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonSalvar, buttonCancelar, buttonFechar }), BorderLayout.EAST);
		else
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonSalvar, buttonCancelar }), BorderLayout.EAST);
		panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] { buttonImprimir, buttonOpcoesNfse, buttonAssociarFaturas }), BorderLayout.WEST);

		if (tipoTela == 2)
			Funcoes.criaBarraDescricao(this, "Nota Fiscal de Pessoa Física", 
	          "Emissão e impressão de notas fiscais de pessoa física", "financeiro/nota_fiscal_fisica.jpg");
		else Funcoes.criaBarraDescricao(this, "Nota Fiscal de Pessoa Jurídica", 
	        "Emissão e impressão de notas fiscais de pessoa jurídica", "financeiro/imprimir_nota_fiscal.jpg");

		ScreenUtil.setBorda(new Component[] { labelDescSerie, labelDataHora, labelCadastro, labelDescForma, labelDescServico },
		    new TitledBorder(""));

		// The plan/cost-centre menu item is removed when the branch has neither chart of accounts
		// nor cost centres; a lookup error leaves it in place.
		try {
			if (!(new PlanoContaService().haPlanosContas(textFilial.getText()) 
					|| new CentroCustoService().haCentrosCusto(textFilial.getText())))
				pop.remove(itemPlano);
		} catch (SQLException e) {
      ErrorLogger.mostraMensagem(this, "Não foi possível buscar informações " +
      		"sobre plano de contas e centro de custo.", e.getStackTrace());
		}

		// Fixes the widths of the parcel and due-date columns; the value columns get 0.
		modeloParcela.setColumnSize(new int[] { 40, 90, 0, 0 }, tableParcela);

		textCodigoSerie.setUpperCase(true);

		menuComposicao.add(itemComposicaoMostrar);
		menuComposicao.add(itemComposicaoMostrarECopiar);
		menuComposicao.add(itemComposicaoCopiar);

		menuOpcoesNfse.add(itemEnviarEmail);
		menuOpcoesNfse.add(itemBaixarXML);
		menuOpcoesNfse.add(itemBaixarPDF);
		
		itemEnviarEmail.addActionListener(this);
		itemBaixarXML.addActionListener(this);
		itemBaixarPDF.addActionListener(this);		
		// The automatic observation shortcuts are only offered in the individual dialog, where
		// requisitions and cash entries are available.
		if (tipoTela == 2){
			menuOpcoesNfse.add(menuDadosAutomaticos);
			menuDadosAutomaticos.add(itemDescricaoExames);
			menuDadosAutomaticos.add(itemDescricaoExamesAmb);
			menuDadosAutomaticos.add(itemDescricaoExamesValor);
			menuDadosAutomaticos.add(itemDescricaoExamesAmbValor);
			menuDadosAutomaticos.add(itemNumeroRequisicao);
			menuDadosAutomaticos.add(itemFormaPagamento);
			menuDadosAutomaticos.add(itemNomePacienteCPFNascimento);
			
			itemDescricaoExames.addActionListener(this);
			itemDescricaoExamesAmb.addActionListener(this);
			itemDescricaoExamesValor.addActionListener(this);
			itemDescricaoExamesAmbValor.addActionListener(this);
			itemNumeroRequisicao.addActionListener(this);			
			itemFormaPagamento.addActionListener(this);			
			itemNomePacienteCPFNascimento.addActionListener(this);
		}
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		
		// The branch row exists only in the embedded panel; dialogs receive their branch from the
		// factory.
		if (tipoTela == 3){
			//Filial
			panelCentral.add(labelFilial, c);
			c.gridx++;
			textFilial.setPreferredSize(new Dimension(90, 20));
			textFilial.setMinimumSize(new Dimension(90, 20));
			ScreenUtil.requisitarFoco(textFilial);
			panelCentral.add(textFilial, c);
			c.gridx++;
			buttonBuscaFilial.setPreferredSize(new Dimension(20, 20));
			buttonBuscaFilial.setMinimumSize(new Dimension(20, 20));
			panelCentral.add(buttonBuscaFilial, c);
			c.gridx++;
			c.gridwidth = 4;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelValorFilial.setPreferredSize(new Dimension(90, 20));
			labelValorFilial.setMinimumSize(new Dimension(90, 20));
			panelCentral.add(labelValorFilial, c);
			c.gridx = 0;
			c.gridy = 1;
		}
		
		// Serie
		c.fill = GridBagConstraints.WEST;
		panelCentral.add(labelSerie, c);
		c.gridx++;
		textCodigoSerie.setPreferredSize(new Dimension(90, 20));
		textCodigoSerie.setMinimumSize(new Dimension(90, 20));
		panelCentral.add(textCodigoSerie, c);
		c.gridx++;
		buttonBuscaSerie.setPreferredSize(new Dimension(20, 20));
		buttonBuscaSerie.setMinimumSize(new Dimension(20, 20));
		panelCentral.add(buttonBuscaSerie, c);
		c.gridx++;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 3;
		c.insets = new Insets(0, 0, 0, 2);
		labelDescSerie.setPreferredSize(new Dimension(20, 20));
		labelDescSerie.setMinimumSize(new Dimension(20, 20));
		panelCentral.add(labelDescSerie, c);

		c.gridx += 3;
		c.gridwidth = 1;
		c.weightx = 0;
		c.insets = new Insets(0, 0, 0, 0);

		c.fill = GridBagConstraints.HORIZONTAL;
		labelDataHora.setPreferredSize(new Dimension(200, 20));
		labelDataHora.setMinimumSize(new Dimension(200, 20));
		panelCentral.add(labelDataHora, c);

		c.gridy++;
		c.gridx = 0;

		// Data Emissao
		c.insets = new Insets(2, 0, 0, 0);
		labelDataEmissao.setLabelFor(textDataEmissao);
		labelDataEmissao.setDisplayedMnemonic('D');
		panelCentral.add(labelDataEmissao, c);
		c.gridx++;
		textDataEmissao.setPreferredSize(new Dimension(90, 20));
		textDataEmissao.setMinimumSize(new Dimension(90, 20));
		panelCentral.add(textDataEmissao, c);
		c.gridx++;
		buttonBuscaDataEmissao.setPreferredSize(new Dimension(20, 20));
		buttonBuscaDataEmissao.setMinimumSize(new Dimension(20, 20));
		panelCentral.add(buttonBuscaDataEmissao, c);
		// Skips three columns to place the status label on the same row, then moves back three for
		// the number field; controlaCamposNfse shows either the number or the status.
		c.gridx += 3;
		labelStatusNota.setPreferredSize(new Dimension(30, 20));
		labelStatusNota.setHorizontalAlignment(SwingConstants.RIGHT);
		panelCentral.add(labelStatusNota, c);
		c.gridx++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelDescStatusNota.setPreferredSize(new Dimension(300, 20));
		labelDescStatusNota.setMinimumSize(new Dimension(300, 20));
		labelDescStatusNota.setBorder(new TitledBorder(""));
		panelCentral.add(labelDescStatusNota, c);

		c.gridx -= 3;
		c.fill = GridBagConstraints.NONE;

		// Numero
		c.insets = new Insets(2, 20, 0, 0);
		labelNumeroNota.setLabelFor(textNumeroNota);
		labelNumeroNota.setDisplayedMnemonic('p');
		panelCentral.add(labelNumeroNota, c);
		c.gridx++;
		c.insets = new Insets(2, 0, 0, 0);
		c.gridwidth = 2;
		c.weightx = 0;
		textNumeroNota.setPreferredSize(new Dimension(70, 20));
		textNumeroNota.setMinimumSize(new Dimension(70, 20));
		panelCentral.add(textNumeroNota, c);

		c.gridy++;
		c.gridx = 0;

		c.gridwidth = 1;
		labelTipoCadastro.setLabelFor(comboTipoCadastro);
		labelTipoCadastro.setDisplayedMnemonic('a');
		panelCentral.add(labelTipoCadastro, c);

		c.gridx++;
		c.gridwidth = 2;
		comboTipoCadastro.setPreferredSize(new Dimension(110, 20));
		comboTipoCadastro.setMinimumSize(new Dimension(110, 20));
		panelCentral.add(comboTipoCadastro, c);

		c.gridx += 2;
		c.gridwidth = 1;
		textCodigoCadastro.setPreferredSize(new Dimension(70, 20));
		textCodigoCadastro.setMinimumSize(new Dimension(70, 20));
		panelCentral.add(textCodigoCadastro, c);

		c.gridx++;
		c.weightx = 0;
		buttonBuscaCadastro.setPreferredSize(new Dimension(20, 20));
		buttonBuscaCadastro.setMinimumSize(new Dimension(20, 20));
		panelCentral.add(buttonBuscaCadastro, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 3;
		labelCadastro.setMinimumSize(new Dimension(20, 20));
		labelCadastro.setPreferredSize(new Dimension(20, 20));
		panelCentral.add(labelCadastro, c);

		JPanel panelServico = new JPanel(new GridBagLayout());
		panelServico.setBorder(new TitledBorder(""));

		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;

		g.gridx = 0;
		g.gridy = 0;

		labelServico.setLabelFor(textCodigoServico);
		labelServico.setDisplayedMnemonic('v');
		panelServico.add(labelServico, g);
		g.gridx++;
		textCodigoServico.setPreferredSize(new Dimension(70, 20));
		textCodigoServico.setMinimumSize(new Dimension(70, 20));
		panelServico.add(textCodigoServico, g);
		g.gridx++;
		buttonBuscaServico.setPreferredSize(new Dimension(20, 20));
		buttonBuscaServico.setMinimumSize(new Dimension(20, 20));
		panelServico.add(buttonBuscaServico, g);
		g.gridx++;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1;
		labelDescServico.setPreferredSize(new Dimension(20, 20));
		labelDescServico.setMinimumSize(new Dimension(20, 20));
		panelServico.add(labelDescServico, g);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 0, 5, 0);
		panelCentral.add(panelServico, c);

		JPanel panelTotais = new JPanel(new BorderLayout());

		textSubTotal.setPreferredSize(new Dimension(90, 20));
		labelTotalImpostos.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelTotais.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 0, 0,
				new Component[] { new JLabel("Vl. Bruto:"), textSubTotal,
						new JLabel("   Impostos:"), labelTotalImpostos,
						new JLabel("   Vl. Líquido:"),labelTotal }), BorderLayout.WEST);
		buttonImpostos.setPreferredSize(new Dimension(120, 20));
		buttonImpostos.setFocusable(false);
		panelTotais.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[] { buttonImpostos }),
				BorderLayout.EAST);

		c.gridy++;
		c.insets = new Insets(0, 0, 5, 0);
		panelCentral.add(panelTotais, c);

		Dimension d = new Dimension(80, 20);
		labelImpostosSobre.setPreferredSize(new Dimension(100, 20));
		textPercIrrf.setPreferredSize(d);
		textPercIrrf.setMinimumSize(d);
		textPercPis.setPreferredSize(d);
		textPercPis.setMinimumSize(d);
		textPercCsll.setPreferredSize(d);
		textPercCsll.setMinimumSize(d);
		textPercCofins.setPreferredSize(d);
		textPercCofins.setMinimumSize(d);
		textPercInss.setPreferredSize(d);
		textPercInss.setMinimumSize(d);
		textPercIss.setPreferredSize(d);
		textPercIss.setMinimumSize(d);
		textPercIssRetido.setPreferredSize(d);
		textPercIssRetido.setMinimumSize(d);
		textPercInssRetido.setMinimumSize(d);
		textPercCofinsRetido.setMinimumSize(d);
		textPercCsllRetido.setMinimumSize(d);
		textPercIrrfRetido.setMinimumSize(d);
		textPercPisRetido.setMinimumSize(d);

		// Tax grid: each tax takes three columns (name, then rate field and "%" label next to it)
		// on rows 0, 2 and 4, with its computed value spanning those three columns on the row
		// below; column 0 holds the base and composition link.
		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.insets = new Insets(0, 10, 0, 0);
		panelImpostos.add(new JLabel("Base cálculo", SwingConstants.CENTER), g);
		g.gridy++;
		panelImpostos.add(labelImpostosSobre, g);
		g.gridy++;
		Font auxFont = labelComposicao.getFont();
		auxFont = auxFont.deriveFont(Font.PLAIN, 10f);
		labelComposicao.setForeground(Color.RED);
		labelComposicao.setFont(auxFont);
		labelComposicao.setHorizontalAlignment(SwingConstants.CENTER);
		// The red "[Composição]" label opens the composition popup when clicked.
		panelImpostos.add(labelComposicao, g);

		panelImpostos.setBackground(ConstantesGerais.COR_FUNDO_CREME);
		panelImpostos.setPreferredSize(new Dimension(110, 160));

		g.gridy = 0;
		g.gridx = 1;
		c.weightx = 0;
		g.insets = new Insets(0, 20, 0, 0);
		g.fill = GridBagConstraints.HORIZONTAL;
		panelImpostos.add(labelCofins, g);
		g.gridx += 3;
		panelImpostos.add(labelCsll, g);
		g.gridx += 3;
		panelImpostos.add(labelInss, g);
		g.gridx += 3;
		panelImpostos.add(labelIrrf, g);

		g.gridy = 2;
		g.gridx = 1;
		g.insets = new Insets(10, 20, 0, 0);
		panelImpostos.add(labelIss, g);
		g.gridx += 3;
		panelImpostos.add(labelPis, g);
		g.gridx += 3;
		panelImpostos.add(labelIssRetido, g);
		g.gridx += 3;
		panelImpostos.add(labelInssRetido, g);

		g.gridy = 4;
		g.gridx = 1;
		g.insets = new Insets(10, 20, 0, 0);
		panelImpostos.add(labelCofinsRetido, g);
		g.gridx += 3;
		panelImpostos.add(labelCsllRetido, g);
		g.gridx += 3;
		panelImpostos.add(labelIrrfRetido, g);
		g.gridx += 3;
		panelImpostos.add(labelPisRetido, g);

		// --------------------------------------------------------------------------
		g.gridy = 0;
		g.gridx = 2;
		g.gridwidth = 1;
		g.insets = new Insets(0, 0, 0, 0);
		g.fill = GridBagConstraints.NONE;
		panelImpostos.add(textPercCofins, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercCsll, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercInss, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercIrrf, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);

		g.gridy = 2;
		g.gridx = 2;
		g.insets = new Insets(10, 0, 0, 0);
		panelImpostos.add(textPercIss, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercPis, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercIssRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		g.fill = GridBagConstraints.HORIZONTAL;
		panelImpostos.add(textPercInssRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);

		g.gridy = 4;
		g.gridx = 2;
		g.insets = new Insets(10, 0, 0, 0);
		panelImpostos.add(textPercCofinsRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercCsllRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercIrrfRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercPisRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);

		// --------------------------------------------------------------------------

		g.gridy = 1;
		g.gridx = 1;
		g.gridwidth = 3;
		g.insets = new Insets(0, 20, 0, 0);
		g.fill = GridBagConstraints.HORIZONTAL;
		panelImpostos.add(textValorCofins, g);
		g.gridx += 3;
		panelImpostos.add(textValorCsll, g);
		g.gridx += 3;
		panelImpostos.add(textValorInss, g);
		g.gridx += 3;
		panelImpostos.add(textValorIrrf, g);
		g.gridx += 3;
		// Empty label with weightx 1 absorbs extra width so the tax columns stay packed to the
		// left.
		g.weightx = 1;
		g.gridwidth = 1;
		panelImpostos.add(new JLabel(), g);

		g.gridy = 3;
		g.gridx = 1;
		g.gridwidth = 3;
		g.weightx = 0;
		g.fill = GridBagConstraints.HORIZONTAL;
		panelImpostos.add(textValorIss, g);
		g.gridx += 3;
		panelImpostos.add(textValorPis, g);
		g.gridx += 3;
		panelImpostos.add(textValorIssRetido, g);
		g.gridx += 3;
		panelImpostos.add(textValorInssRetido, g);

		g.gridy = 5;
		g.gridx = 1;
		g.gridwidth = 3;
		g.weightx = 0;
		panelImpostos.add(textValorCofinsRetido, g);
		g.gridx += 3;
		panelImpostos.add(textValorCsllRetido, g);
		g.gridx += 3;
		panelImpostos.add(textValorIrrfRetido, g);
		g.gridx += 3;
		panelImpostos.add(textValorPisRetido, g);

		g.gridx += 3;

		g.fill = GridBagConstraints.NONE;

		c.weightx = 1;
		c.gridwidth = 7;
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(panelImpostos, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 1;
		panelCentral.add(labelForma, c);

		JPanel p = new JPanel(new GridBagLayout());
		g = new GridBagConstraints();
		textCodigoForma.setPreferredSize(new Dimension(69, 20));
		buttonBuscaForma.setPreferredSize(new Dimension(20, 20));
		labelDescForma.setPreferredSize(new Dimension(20, 20));
		g.gridx = 0;
		g.gridy = 0;
		p.add(textCodigoForma, g);
		g.gridx++;
		p.add(buttonBuscaForma, g);
		g.gridx++;
		g.weightx = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		p.add(labelDescForma, g);
		c.gridx = 1;
		c.gridwidth = 6;
		c.weightx = 1;
		panelCentral.add(p, c);

		//painel Parcela - Observação
		JPanel panelTemp = ComponenteFactory.novoJPanel(new BorderLayout(), null);

		p = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Parcelas"));
		montaPanelParcela(p);
		panelTemp.add(p, BorderLayout.WEST);

		JPanel panelObs = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Observação"));
		// The observation limit comes from the "campoObs" entry of the branch NFSe configuration,
		// default 500; a non-numeric value makes Integer.parseInt throw out of montaTela.
		FilialVO filial = null;
    try {
      filial = (FilialVO) new FilialService().getVO(textFilial.getText());
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
    }
    String configuracaoNfse = filial != null ? filial.getConfigNfse() : null;
    int qtdeCaracteresCampoObservacao = 500;
    if (!Funcoes.textoVazio(configuracaoNfse) && 
        !Funcoes.textoVazio(StringUtil.getValor(configuracaoNfse, "campoObs")))
      qtdeCaracteresCampoObservacao = Integer.parseInt(StringUtil.getValor(configuracaoNfse, "campoObs"));
		// Replaces the observation area created with the field, so the limit applies; listeners
		// read the field lazily and therefore use this new area.
		textObs = new JTextArea(new TTextAreaDocument(qtdeCaracteresCampoObservacao));

		panelObs.add(new JScrollPane(textObs), BorderLayout.CENTER);
		panelTemp.add(panelObs, BorderLayout.CENTER);

		c.gridx = 0;
		c.gridy++;
		c.weighty = 1;
		c.weightx = 1;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(panelTemp, c);

		textObs.setLineWrap(true);
		textObs.setWrapStyleWord(true);

		// Daqui pra frente eh a lista de desativacao de campos.		
		textValorIrrf.setEditable(false);
		textValorIss.setEditable(false);
		textValorPis.setEditable(false);
		textValorCsll.setEditable(false);
		textValorCofins.setEditable(false);
		textValorInss.setEditable(false);
		textValorIssRetido.setEditable(false);
		textValorInssRetido.setEditable(false);
		textValorCofinsRetido.setEditable(false);
		textValorCsllRetido.setEditable(false);
		textValorIrrfRetido.setEditable(false);
		textValorPisRetido.setEditable(false);

		textValorIrrf.setFocusable(false);
		textValorIss.setFocusable(false);
		textValorPis.setFocusable(false);
		textValorCsll.setFocusable(false);
		textValorCofins.setFocusable(false);
		textValorInss.setFocusable(false);
		textValorIssRetido.setFocusable(false);
		textValorInssRetido.setFocusable(false);
		textValorCofinsRetido.setFocusable(false);
		textValorCsllRetido.setFocusable(false);
		textValorIrrfRetido.setFocusable(false);
		textValorPisRetido.setFocusable(false);

		// In the individual dialog the tomador, payment method and installment entry are fixed by
		// the requisition, so they are disabled or hidden.
		comboTipoCadastro.setEnabled(tipoTela != 2);
		textCodigoCadastro.setEnabled(tipoTela != 2);
		buttonBuscaCadastro.setEnabled(tipoTela != 2);
		labelForma.setVisible(tipoTela != 2);
		textCodigoForma.setVisible(tipoTela != 2);
		buttonBuscaForma.setVisible(tipoTela != 2);
		labelDescForma.setVisible(tipoTela != 2);
		textParcela.setEnabled(tipoTela != 2);
		textDataParcela.setEnabled(tipoTela != 2);
		buttonBuscaDataParcela.setEnabled(tipoTela != 2);
		textValorParcela.setEnabled(tipoTela != 2);
		buttonOKParcela.setEnabled(tipoTela != 2);
		buttonSincronizar.setVisible(false);
		controlaCamposNfse();
		// Order matters: the closing interval is set before the countdown is created, because the
		// countdown takes it in seconds at construction.
		inicializaParametroFecharTela();
    if (isNotaFiscalEletronicaAtivada)
      inicializaCronometro();
		isOK = false;
		isAguardando = false;
		controlaCampos();
		Funcoes.montaEnter(this);
	}


	public void alterarBarraDescricao(String textoFormulario, String textoDescricao, String pathIcone) {
		Funcoes.criaBarraDescricao(this, textoFormulario, textoDescricao, pathIcone);
	}


	// valida a serie padrao cadastrada na estacao e bloqueia o acesso quando ela nao gera nota fiscal eletronica.
	private void validaSeriePadraoBloqueioAcesso() {
		try {
			serie = (SeriesVO) new SeriesService().getVO(textFilial.getText(),
					ParametrosLocais.getParametro("serie"));

			if (serie == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"A série padrão não está configurada para a estação.", Funcoes.MENSAGEM_ERRO);
				return;
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}

		if (serie != null) {
			// A series that relates NFS-e without printing is refused here with a warning and the
			// form is not filled.
			if (serie.isRelacionarNfse() && !serie.isImprimirNota()) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"Série padrão não gera nota fiscal eletrônica.", Funcoes.MENSAGEM_AVISO);
				return;
			}
		}

		preencheDados(serie);

		validaBloqueioMudancaSerieNotaFiscal(serie);
	}


	// com nota eletronica ativada, oculta o campo "Número" e mostra o status
	private void controlaCamposNfse() {
		if (isNotaFiscalEletronicaAtivada) {
			labelNumeroNota.setVisible(false);
			textNumeroNota.setVisible(false);
			labelStatusNota.setVisible(true);
			labelDescStatusNota.setVisible(true);
		} else {
			labelNumeroNota.setVisible(true);
			textNumeroNota.setVisible(true);
			labelStatusNota.setVisible(false);
			labelDescStatusNota.setVisible(false);
		}
	}


	/**
	 * Ensures the parameter exists, then, for electronic notes only, turns a positive number of
	 * seconds into milliseconds; "0" or an empty value leaves the current interval unchanged.
	 */
	private void inicializaParametroFecharTela() {
		if (Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse")))
			ParametrosLocais.setParametro("tempoRetornoNfse", "0");

		if (isNotaFiscalEletronicaAtivada && !Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse")))
			if (Integer.parseInt(ParametrosLocais.getParametro("tempoRetornoNfse")) > 0)
				intervaloFecharTela = Integer
						.parseInt(ParametrosLocais.getParametro("tempoRetornoNfse")) * 1000;
	}


	/** Metodo Responsavel por recarregar a nota e atualizar os dados na tela */
	protected synchronized void atualizaTela() {
		// Reloads the note from the database by branch and code when it has a code; if that fails
		// or returns nothing, the in-memory note is used.
		NotaFiscalBean notaBean = retorno;
		NotaFiscalBean notaAux = null;

		try {
			if (notaBean != null && notaBean.getCodigo() != null) {
				notaAux = (NotaFiscalBean) new NotaFiscalService().get(
						String.valueOf(notaBean.getFilial().getCodigo()), notaBean.getCodigo().toString());

				if (notaAux != null)
					retorno = notaAux;
			}
		} catch (Exception e2) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível carregar nota fiscal eletrônica " + e2.getMessage(), e2.getStackTrace());
		}

		if (notaAux == null && notaBean != null)
			notaAux = notaBean;

		if (notaAux != null) {
			alteraStatusLabel(notaAux);

			// Situation A: stop the countdown, relabel Cancelar as Fechar in the individual
			// dialog, print, and send the NFS-e e-mail once if the branch allows it; the send runs
			// later on the event thread.
			if (notaAux.getSituacao().equalsIgnoreCase("A")) {
				cron.parar();

				if (tipoTela != 1 && tipoTela != 3) {
					buttonCancelar.setText("Fechar");
					buttonCancelar.setMnemonic('F');
				}

				controlaCampos();

				imprimir(notaAux);

				final NotaFiscalBean beanNota = notaAux;

				if (enviarEmailAtivo() && !isEmailEnviado) {
					SwingUtilities.invokeLater(() -> {
						if (!NotaFiscalService.enviarEmailNFSe(beanNota))
							Funcoes.mensagem(this,
									"Não foi possível enviar o email.\n Verifique os dados do cadastro tomador.",
									Funcoes.MENSAGEM_AVISO);
						else
							isEmailEnviado = true;
					});
				}
			} else {
				// Situations E, N, R and O reopen the form: flags reset, a fresh countdown is
				// created and the fields are enabled again.
				if (notaAux.getSituacao().equalsIgnoreCase("E") || notaAux.getSituacao().equalsIgnoreCase("N")
						|| notaAux.getSituacao().equalsIgnoreCase("R")
						|| notaAux.getSituacao().equalsIgnoreCase("O")) {

					if (tipoTela != 1 && tipoTela != 3) {
						buttonCancelar.setText("Cancelar");
						buttonCancelar.setMnemonic('C');
					}

					cron.parar();
					isOK = false;
					isAguardando = false;

					inicializaCronometro();
					controlaCampos();
				} else {
					labelDescStatusNota.setAviso(null);
				}
			}
		}
	}


	/**
	 * Sets the status text and warning from the note's situation and adjusts Salvar/Sincronizar. A
	 * blinks blue with the note number and sets isOK; S shows the RPS and reason and offers
	 * "Atualizar"; other non-X situations show the RPS with the cancellation reason for C (Salvar
	 * off) or the NFS-e reason (Salvar becomes "Reenviar"); X may offer "Reenviar" in edit state
	 * and checks whether to offer sync.
	 */
	private void alteraStatusLabel(NotaFiscalBean notaAux) {
		labelDescStatusNota.setAviso(null);
		labelDescStatusNota.setForeground(null);

		// The label wording passed to Tipos.tipoSituacaoNotaFiscal depends on whether the series
		// does not relate NFS-e.
		boolean isEletronica = !notaAux.getSerie().isRelacionarNfse();

		if (notaAux.getSituacao().equalsIgnoreCase("A")) {
			SwingUtilities.invokeLater(() -> alertaLabel(labelDescStatusNota,
					(Tipos.tipoSituacaoNotaFiscal(notaAux.getSituacao(), isEletronica) + " [Nota: "
							+ notaAux.getNumero() + "] "),
					Color.blue, 800));

			isOK = true;
			isAguardando = false;
		} else if (notaAux.getSituacao().equalsIgnoreCase("S")) {
			labelDescStatusNota.setForeground(null);
			labelDescStatusNota.setText(Tipos.tipoSituacaoNotaFiscal(notaAux.getSituacao(), isEletronica)
					+ " [RPS: " + notaAux.getNumeroRps() + "] ");
			labelDescStatusNota.setQuebrarLinha(true);
			if (notaAux.getSituacao().equalsIgnoreCase("C"))
				labelDescStatusNota.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", notaAux.getDataStatusNfse())
						+ " - " + notaAux.getMotivoCancelamento(), 1);
			else
				labelDescStatusNota.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", notaAux.getDataStatusNfse())
						+ " - " + notaAux.getMotivoNfse(), 1);

			buttonSalvar.setEnabled(false);
			buttonSincronizar.setVisible(true);
			buttonSincronizar.setEnabled(true);
			buttonSincronizar.setText("Atualizar");
		} else if (!notaAux.getSituacao().equalsIgnoreCase("X")) {
			labelDescStatusNota.setForeground(null);
			labelDescStatusNota.setText(Tipos.tipoSituacaoNotaFiscal(notaAux.getSituacao(), isEletronica)
					+ " [RPS: " + notaAux.getNumeroRps() + "] ");
			labelDescStatusNota.setQuebrarLinha(true);
			if (notaAux.getSituacao().equalsIgnoreCase("C")) {
				labelDescStatusNota.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", notaAux.getDataStatusNfse())
						+ " - " + notaAux.getMotivoCancelamento(), 1);
				buttonSalvar.setEnabled(false);
			} else {
				labelDescStatusNota.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", notaAux.getDataStatusNfse())
						+ " - " + notaAux.getMotivoNfse(), 1);
				buttonSalvar.setText("Reenviar");
			}
		} else {
			if (isNotaFiscalEletronicaAtivada && notaAux.getSituacao().equalsIgnoreCase("X")
					&& getStatus() == 3)
				buttonSalvar.setText("Reenviar");

			habilitarBotaoSincronizar(notaAux);

			if (tipoTela == 2)
				buttonSalvar.setVisible(true);

			labelDescStatusNota.setForeground(null);
			labelDescStatusNota.setText(Tipos.tipoSituacaoNotaFiscal(notaAux.getSituacao(), isEletronica)
					+ " [RPS: " + notaAux.getNumeroRps() + "] ");
			labelDescStatusNota.setQuebrarLinha(true);
		}
	}


	/**
	 * Shows "Atualizar" only for electronic notes under SistemaEmissaoNFSe.ENOTAS, in view or edit
	 * state, whose situation allows sync and that have neither number nor RPS. The last line
	 * always sets Salvar to the opposite of Sincronizar's enabled state, even when the condition
	 * fails.
	 */
	private void habilitarBotaoSincronizar(NotaFiscalBean notaAux) {
		if (Boolean.TRUE.equals(
				isNotaFiscalEletronicaAtivada
						&& situacaoPermiteSincronizar(notaAux.getSituacao())
						&& (getStatus() == 3 || getStatus() == 1)
						&& (sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS && notaAux.getNumero() == null))
				&& notaAux.getNumeroRps() == null) {
			buttonSalvar.setEnabled(false);
			buttonSincronizar.setVisible(true);
			buttonSincronizar.setEnabled(true);
			buttonSincronizar.setText("Atualizar");
		}
		buttonSalvar.setEnabled(!buttonSincronizar.isEnabled());
	}


	/**
	 * Null, A, C and R do not allow sync; any other situation does.
	 */
	private Boolean situacaoPermiteSincronizar(String situacao) {
		if (situacao != null)
			if (situacao.equalsIgnoreCase("A") || situacao.equalsIgnoreCase("C")
					|| situacao.equalsIgnoreCase("R"))
				return false;
			else
				return true;
		return false;
	}


	/**
	 * Blinks a label: every `tempo` ms the colour alternates while the counter goes 0..10, then on
	 * the next tick the status label is left in the colour and the timer stops. With 800 ms that
	 * is 11 toggles over 8.8 s, ending at 9.6 s.
	 */
	private void alertaLabel(final JLabel label, String msg, final Color cor, int tempo) {
		label.setText(msg);
		label.setForeground(cor);

		timer = new Timer(tempo, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (contadorTimer <= 10) {
					// alterna a cor para fazer o texto piscar
					if ((contadorTimer % 2) == 0)
						label.setForeground(cor);
					else
						label.setForeground(null);

					contadorTimer++;
				} else {
					labelDescStatusNota.setForeground(cor);
					timer.stop();
					contadorTimer = 0;
				}
			}
		});

		timer.start();
	}


	/**
	 * Builds the installment editor (parcel, due date with calendar button, value, OK) above the
	 * grid; the whole panel is hidden in the individual dialog.
	 */
	private void montaPanelParcela(JPanel panel) {
		panel.setLayout(new BorderLayout());

		JPanel topo = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.gridx = 0;
		g.gridy = 0;
		labelParcela.setDisplayedMnemonic('l');
		labelParcela.setLabelFor(textParcela);
		topo.add(labelParcela, g);
		g.gridx = 1;
		labelVencimentoParcela.setDisplayedMnemonic('n');
		labelVencimentoParcela.setLabelFor(textDataParcela);
		topo.add(labelVencimentoParcela, g);
		g.gridx = 3;
		topo.add(labelValorParcela, g);

		g.gridy = 1;
		g.gridx = 0;
		textParcela.setPreferredSize(new Dimension(50, 20));
		topo.add(textParcela, g);

		g.gridx = 1;
		textDataParcela.setPreferredSize(new Dimension(85, 20));
		topo.add(textDataParcela, g);

		g.gridx = 2;
		buttonBuscaDataParcela.setPreferredSize(new Dimension(20, 20));
		topo.add(buttonBuscaDataParcela, g);

		g.gridx = 3;
		textValorParcela.setPreferredSize(new Dimension(80, 20));
		topo.add(textValorParcela, g);

		g.gridx = 4;
		buttonOKParcela.setPreferredSize(new Dimension(40, 20));
		buttonOKParcela.setMnemonic('O');
		topo.add(buttonOKParcela, g);

		// Trailing filler with weightx 1 keeps the editor fields packed to the left.
		g.weightx = 1;
		topo.add(new JLabel(), g);

		panel.add(topo, BorderLayout.NORTH);

		JScrollPane e = new JScrollPane(tableParcela);
		e.setPreferredSize(new Dimension(300, 20));
		panel.add(e, BorderLayout.CENTER);

		panel.setVisible(tipoTela != 2);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonBuscaFilial)
			buscaFilial();
		else if (e.getSource() == buttonCancelar)
			cancelar();
		else if (e.getSource() == buttonImpostos)
			mostrarImpostos();
		else if (e.getSource() == buttonBuscaDataEmissao)
			Funcoes.mostraData(textDataEmissao, buttonBuscaDataEmissao, (JPanel) textDataEmissao.getParent(), true);
		else if (e.getSource() == buttonBuscaDataParcela)
			Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel) textDataParcela.getParent(), true);
		else if (e.getSource() == buttonBuscaSerie)
			pesquisaSerie();
		else if (e.getSource() == buttonBuscaServico) {
			// Set before the search so validaCampos tolerates the empty service field while the
			// dialog has focus.
			verificaButtonServicoClickado = true;
			pesquisaServico();
		} else if (e.getSource() == buttonBuscaForma)
			pesquisaFormaPagto();
		else if (e.getSource() == buttonBuscaCadastro)
			pesquisaCadastro();
		else if (e.getSource() == buttonOKParcela)
			okParcela();
		else if (e.getSource() == buttonSalvar)
			salvar(!isNotaFiscalEletronicaAtivada);
		else if (e.getSource() == buttonImprimir)
			imprimir(retorno);
		else if (e.getSource() == itemEnviarEmail) {
			// The note is captured before the thread starts, and the send runs off the event
			// thread so the screen stays responsive.
			final NotaFiscalBean notaAux = retorno;

			new Thread() {
				@Override
				public void run() {
					if (!NotaFiscalService.enviarEmailNFSe(notaAux))
						Funcoes.mensagem(NotaFiscalSaida.this,
								"O envio e-mail de nota fiscal eletrônica não está ativado.", Funcoes.MENSAGEM_AVISO);
					else
						Funcoes.mensagem(NotaFiscalSaida.this,
								"A NFS-e foi enviada para o email com sucesso.", Funcoes.MENSAGEM_AVISO);
				}
			}.start();
		} else if (e.getSource() == itemParcela)
			editarParcelas(tableParcela.getSelectedRow());
		else if (e.getSource() == itemPlano)
			editarPlanoCusto(tableParcela.getSelectedRow());
		else if (e.getSource() == itemNumeroTipo)
			editarNumeroTitulo(tableParcela.getSelectedRow());
		else if (e.getSource() == buttonNovo) {
			setStatus(2);
			novo();
		} else if (e.getSource() == buttonAssociarFaturas) {
			associarFaturas();
		} else if (e.getSource() == buttonFechar) {
			fechar();
		} else if (e.getSource() == buttonEditar) {
			// A note already sent (has an RPS) is reloaded from the database before editing so the
			// form shows its latest state.
			if (retorno != null && retorno.getNumeroRps() != null) {
				if (retorno.getCodigo() != null) {
					try {
						NotaFiscalBean notaBean = null;
						notaBean = (NotaFiscalBean) new NotaFiscalService().get(
								retorno.getFilial().getCodigo().toString(), retorno.getCodigo().toString());

						limparCampos(false);
						preencheDados(notaBean, null, listaPreviasFaturamento);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

			// Edit state; a note with an RPS is marked as awaiting, which keeps the fields
			// disabled in controlaCampos.
			setStatus(3);
			ScreenUtil.requisitarFoco(textFilial);

			if (retorno != null && retorno.getNumeroRps() != null)
				isAguardando = true;
			else
				isAguardando = false;

			controlaCampos();
		} else if (e.getSource() == buttonSincronizar) {
			consultarNotaFiscal();

			habilitarBotaoSincronizar(beanNota);

		} else if (e.getSource() == buttonOpcoesNfse) {
			abrirPopupOpcoesNfse();
		} else if (e.getSource() == itemBaixarXML) {
			// Both downloads read the same stored object; it is saved as XML for
			// SistemaEmissaoNFSe.NEOGRID and as ZIP otherwise.
			if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID)
				baixarXML();
			else
				baixarZIP();
		} else if (e.getSource() == itemBaixarPDF) {
			baixarPDF();
		} else if (e.getSource() == itemDescricaoExames) {
			inserirObsDescricaoExames();
		} else if (e.getSource() == itemDescricaoExamesAmb) {
			inserirObsDescricaoExamesAmb();
		} else if (e.getSource() == itemDescricaoExamesAmbValor) {
			inserirObsDescricaoExamesAmbValor();
		} else if (e.getSource() == itemDescricaoExamesValor) {
			inserirObsDescricaoExamesValor();
		} else if (e.getSource() == itemFormaPagamento) {
			inserirObsFormaPagamento();
		} else if (e.getSource() == itemNomePacienteCPFNascimento) {
			inserirObsPacienteCPFNascimento();
		} else if (e.getSource() == itemNumeroRequisicao) {
			inserirObsNumeroRequisicao();
		}
	}

      
    /**
     * Only for SistemaEmissaoNFSe.ENOTAS and notes with an NFS-e key: situation S refreshes the
     * cancellation request and commits when the service returns a message, any other situation
     * queries the note by its key. The label, view state and field controls are then refreshed.
     */
    private void consultarNotaFiscal() {
        AbstractThreadBean bean = getBeanPreenchido();

        if (bean != null && validaCampos((NotaFiscalBean) bean)) {
            NotaFiscalBean beanNota = (NotaFiscalBean) bean; 

            if (sistemaEmissaoNFSe.equals(SistemaEmissaoNFSe.ENOTAS)) {
                IntegracaoEnotas integracao = new IntegracaoEnotas(beanNota);

                try {
                    if (!Funcoes.textoVazio(beanNota.getChaveNfse())) {
                        SplashMensagem splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
                        if (tipoTela != 3) {
                            splash = SplashMensagem.getInstancia(dialog);
                        }

                        splash.mostrar("Consultando nota fiscal. Por favor aguarde..");

                        String situacao = beanNota.getSituacao();
                        if (situacao.equals("S")) {
                            NotaFiscalService notaService = new NotaFiscalService();

                            String mensagem = notaService.atualizarSolicitacaoCancelamentoNFSe(beanNota);
                            if (!Funcoes.textoVazio(mensagem)) {
                                Conexao.arquivaSQL();
                                Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_INFORMACAO);
                            }
                        }
                        else {
                            integracao.notaFiscalAutorizada(beanNota.getChaveNfse());
                        }

						splash.apagar();
                        alteraStatusLabel(beanNota);
						setStatus(1);
                        controlaCampos();
                    }
                }
                catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                    return;
                }
            }
        }
    }

    
   /**
    * Appends " Exame(s): desc - AMB: code (R$ value), ..." for exams whose excluded flag is
    * exactly FALSE (null counts as excluded). The last two characters are cut to drop the final ",
    * "; with no exam this cuts " Exame(s): " to " Exame(s)" before the period. requisicoesBean
    * must be set.
    */
   private void inserirObsDescricaoExamesAmbValor() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder buf = new StringBuilder(" Exame(s): ");

            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                ArrayList<ExameRequisicaoVO> listaExames = (ArrayList) requisicaoBean.getExames();
                if (listaExames != null) {
                    for (ExameRequisicaoVO exame : listaExames) {
                        if (Boolean.FALSE.equals(exame.getExcluido())) {
                            buf.append(exame.getExame().getDescricao());
                            String amb = getCodigoAmb(requisicaoBean, exame);
                            buf.append(!Funcoes.textoVazio(amb) ? " - AMB: ".concat(amb) : "");
                            buf.append(" (R$ ").append(Funcoes.formataDecimal(exame.getValorExame().doubleValue())).append(")").append(", ");
                        }
                    }
                }
            }
            // Removes the trailing ", " left by the last exam and closes the sentence with a
            // period.
            buf = buf.replace(buf.length() - 2, buf.length(), "");
            buf.append(".");

            textObs.setText(textObs.getText() + buf.toString());
        }
    }

    
   /**
    * Appends e.g. " Filial: 1, requisição: 55." or " Filial: 1, requisições: 55, 56."; the branch
    * comes from any one requisition.
    */
   private void inserirObsNumeroRequisicao() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder mensagem = new StringBuilder();
            Optional<FilialVO> filial =  requisicoesBean.stream().map(r -> r.getFilial()).findAny();

            mensagem.append(" Filial: ").append(filial.get().getCodigo());
            mensagem.append(requisicoesBean.size() > 1 ? ", requisições: " : ", requisição: ");
            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                mensagem.append(requisicaoBean.getCodigo()).append(", ");
            }

            mensagem = mensagem.replace(mensagem.length() - 2, mensagem.length(), "");
            mensagem.append(".");

            textObs.setText(textObs.getText() + mensagem.toString());
        }
    }

    
    /**
     * One sentence per requisition with a patient: CPF when filled, otherwise the birth date.
     */
    private void inserirObsPacienteCPFNascimento() {
        for (RequisicaoBean requisicaoBean : requisicoesBean) {
            if (requisicaoBean != null && requisicaoBean.getPaciente() != null) {
                textObs.setText(textObs.getText() + " Paciente: " + requisicaoBean.getPaciente().getNome()
                        + (!Funcoes.textoVazio(requisicaoBean.getPaciente().getCpf()) ? ", CPF: " + requisicaoBean.getPaciente().getCpf() : ", data de nascimento: " + Funcoes.formataData(requisicaoBean.getPaciente().getDataNascimento())) + ".");
            }
        }
    }


    /**
     * Appends " Forma de pagamento: R$ total (type), ..." with one entry per cash record in the
     * set's iteration order, then a period; nothing is added when there are no records.
     */
    private void inserirObsFormaPagamento() {
        if (lancamentosPagamentos != null && lancamentosPagamentos.size() > 0) {
            StringBuilder buf = new StringBuilder();
            Iterator<LancamentoBean> itLanctos = lancamentosPagamentos.iterator();
            int i = 0;

            while (itLanctos.hasNext()) {
                if (i > 0) {
                    buf.append(", ");
                } else {
                    buf.append(" Forma de pagamento: ");
                }
                LancamentoBean lancto = itLanctos.next();
                buf.append("R$ ").append(Funcoes.formataDecimal(lancto.getValorTotal().doubleValue())).append(" (").append(Tipos.tipoPagamento(lancto.getTipoPagamento())).append(")");
                i++;
            }

            textObs.setText(textObs.getText() + buf.toString() + ".");
        }
    }


    
    /**
     * Same construction as the AMB variants, listing description and value only.
     */
    private void inserirObsDescricaoExamesValor() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder buf = new StringBuilder(" ").append("Exame(s): ");

            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                ArrayList<ExameRequisicaoVO> listaExames = (ArrayList) requisicaoBean.getExames();
                if (listaExames != null) {
                    for (ExameRequisicaoVO exame : listaExames) {
                        if (Boolean.FALSE.equals(exame.getExcluido())) {
                            buf.append(exame.getExame().getDescricao());
                            buf.append(" (R$ ").append(Funcoes.formataDecimal(exame.getValorExame().doubleValue())).append(")").append(", ");
                        }
                    }
                }
            }
            buf = buf.replace(buf.length() - 2, buf.length(), "");
            buf.append(".");

            textObs.setText(textObs.getText() + buf.toString());
        }
    }

    
    private void inserirObsDescricaoExamesAmb() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder buf = new StringBuilder(" ").append("Exame(s): ");

            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                ArrayList<ExameRequisicaoVO> listaExames = (ArrayList) requisicaoBean.getExames();
                if (listaExames != null) {
                    for (ExameRequisicaoVO exame : listaExames) {
                        if (Boolean.FALSE.equals(exame.getExcluido())) {
                            buf.append(exame.getExame().getDescricao()); 
                            String amb = getCodigoAmb(requisicaoBean, exame);
                            buf.append(!Funcoes.textoVazio(amb) ? " - AMB: ".concat(amb) : "");
                            buf.append(", ");
                        }
                    }
                }
            }
            buf = buf.replace(buf.length() - 2, buf.length(), "");
            buf.append(".");

            textObs.setText(textObs.getText() + buf.toString());
        }
    }

    
    /**
     * Returns the AMB code for the exam, material, agreement and method of the requisition's
     * branch; on SQLException it shows an error and returns "", so the caller omits the AMB part.
     */
    private String getCodigoAmb(RequisicaoBean requisicaoBean, ExameRequisicaoVO exame) {
        String amb = "";
        try {
            amb = ExameUtil.getCodigoAMB(String.valueOf(requisicaoBean.getFilial().getCodigo()),
                    exame.getExame().getCodigo(), exame.getMaterial().getCodigo().intValue(),
                    requisicaoBean.getConvenio().getCodigo().intValue(), exame.getMetodologia().getCodigo());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar o código AMB."
                    + " Filial = " + requisicaoBean.getFilial().getCodigo()
                    + ", requisição = " + requisicaoBean.getCodigo()
                    + ", exame = " + exame.getExame().getCodigo()
                    + ", material = " + exame.getMaterial().getCodigo() + ".\n" + e.getMessage(), e.getStackTrace());
        }
        return amb;
    }


    private void inserirObsDescricaoExames() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder buf = new StringBuilder(" Exame(s): ");

            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                ArrayList<ExameRequisicaoVO> listaExames = (ArrayList) requisicaoBean.getExames();
                if (listaExames != null) {
                    for (ExameRequisicaoVO exame : listaExames) {
                        if (Boolean.FALSE.equals(exame.getExcluido())) {
                            buf.append(exame.getExame().getDescricao()).append(", ");
                        }
                    }
                }
            }
            buf = buf.replace(buf.length() - 2, buf.length(), "");
            buf.append(".");

            textObs.setText(textObs.getText() + buf.toString());
        }
    }


        
    /**
     * Reads the stored XML by its object id, asks for a destination and appends ".xml" when
     * missing; a cancelled dialog does nothing.
     */
    private void baixarXML() {
        NotaFiscalBean notaAux = retorno;
        try {
            byte[] xml = getObjetoBD(notaAux.getXmlNfse());
            if (xml != null) {
                String caminho = getDestinoSalvarArquivo("Arquivo XML", ".xml");
                if (caminho != null) {
                    if (!caminho.endsWith(".xml")) {
                        caminho = caminho + ".xml";
                    }

                    if (salvarArquivo(caminho, xml)) {
                        Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                    } else {
                        Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", Funcoes.MENSAGEM_AVISO);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o XML.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    
    private void baixarZIP() {
        NotaFiscalBean notaAux = retorno;
        try {
            byte[] zip = getObjetoBD(notaAux.getXmlNfse());
            if (zip != null) {
                String caminho = getDestinoSalvarArquivo("Arquivo ZIP", ".zip");
                if (caminho != null) {
                    if (!caminho.endsWith(".zip")) {
                        caminho = caminho + ".zip";
                    }

                    if (salvarArquivo(caminho, zip)) {
                        Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                    } else {
                        Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", Funcoes.MENSAGEM_AVISO);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o XML.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    
    private void baixarPDF() {
        NotaFiscalBean notaAux = retorno;
                
        try {
            byte[] xml = getObjetoBD(notaAux.getPdfRps());
            if (xml != null) {
                String caminho = getDestinoSalvarArquivo("Arquivo PDF", ".pdf");
                if (caminho != null) {
                    if (!caminho.endsWith(".pdf")) {
                        caminho = caminho + ".pdf";
                    }

                    if (salvarArquivo(caminho, xml)) {
                        Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                    } else {
                        Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", Funcoes.MENSAGEM_AVISO);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o PDF.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    
    /**
     * createNewFile does nothing if the file exists, and FileOutputStream then truncates it, so an
     * existing file is overwritten. Returns true after a complete write; close errors are ignored.
     */
    private boolean salvarArquivo(String caminho, byte[] dados) {
        File arquivo = new File(caminho);
        FileOutputStream fos = null;
        try {
            arquivo.createNewFile();

            fos = new FileOutputStream(arquivo);
            fos.write(dados, 0, dados.length);

            return true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível salvar arquivo.\n" + e.getMessage(), e.getStackTrace());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

            arquivo = null;

            System.gc();
        }
    }


    /**
     * Returns the absolute path chosen in a save dialog filtered by the given extension, or null
     * when the user does not approve.
     */
    private String getDestinoSalvarArquivo(String descricaoArquivo, String extensaoArquivo) {
        JFileChooser file = ComponenteFactory.novoJFileChooser();
        file.setFileFilter(ComponenteFactory.novoFileFilter(descricaoArquivo, extensaoArquivo));

        int result = file.showSaveDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {
            return file.getSelectedFile().getAbsolutePath();
        }

        return null;
    }

    
    /**
     * Reads a whole PostgreSQL large object into memory: the connection is cast to PGConnection to
     * reach the large object API, the object is opened read-only, and size() bytes are read. A
     * null oid throws.
     */
    private byte[] getObjetoBD(Long oid) throws SQLException {
        LargeObjectManager lobj = ((PGConnection) Conexao.getConnection()).getLargeObjectAPI();
        LargeObject obj = lobj.open(oid.longValue(), LargeObjectManager.READ);

        byte[] retorno = new byte[obj.size()];
        obj.read(retorno, 0, obj.size()); 
        obj.close();

        return retorno;
    }


    /**
     * Toggles the tax panel and points the arrow on the button left when open, right when closed.
     */
    private void mostrarImpostos() {
        panelImpostos.setVisible(!panelImpostos.isVisible());
        if (panelImpostos.isVisible()) {
            buttonImpostos.setText("Impostos " + '\u25c4');
        } else {
            buttonImpostos.setText("Impostos " + '\u25ba');
        }
    }

    
    private int getStatus() {
        return status;
    }


    /**
     * Lets the caller restrict editing of the number and visibility of the tax panel by access
     * codes.
     */
    public void setAcessos(long acessoAlterarNumero, long acessoAlterarImpostos) {
        textNumeroNota.setEditable(Acesso.getAcesso(acessoAlterarNumero));
        buttonImpostos.setVisible(Acesso.getAcesso(acessoAlterarImpostos));
    }


    /**
     * Only fills the branch when it is still empty, so a branch typed by the user is kept.
     */
    public void setFilial(String filial) {
        if (Funcoes.textoVazio(textFilial)) {
            textFilial.setText(filial);
        }
    }


    private void setStatus(int status) {
        this.status = status;
    }


    /**
     * Resets the form; with isLimparFilial the branch, date and number are also cleared.
     * cadastroVO, faturasAnexas, requisitions and cash entries are kept. An existing countdown is
     * replaced, the closing interval is re-read for electronic series, and retorno is dropped only
     * in the embedded panel.
     */
    private void limparCampos(boolean isLimparFilial) {
        panelImpostos.setVisible(false);
        notasPendentes = null;

        if (isLimparFilial) {
            textFilial.clear();
            labelValorFilial.setText("");
            textDataEmissao.clear();
            textNumeroNota.clear();
            labelDescStatusNota.setText("");
        }

        labelDescStatusNota.setText("");
        labelDescStatusNota.setAviso(null);
        labelDataHora.setText("");
        textCodigoCadastro.clear();
        textCodigoSerie.clear();
        textValorIrrf.clear();
        textValorIss.clear();
        textValorPis.clear();
        textValorCsll.clear();
        textValorCofins.clear();
        textValorInss.clear();

        textValorIssRetido.clear();
        textValorInssRetido.clear();
        textValorCofinsRetido.clear();
        textValorCsllRetido.clear();
        textValorIrrfRetido.clear();
        textValorPisRetido.clear();

        textCodigoServico.clear();
        textCodigoForma.clear();
        textParcela.clear();
        textDataParcela.clear();
        textValorParcela.clear();

        textPercIrrf.clear();
        textPercIss.clear();
        textPercPis.clear();
        textPercCsll.clear();
        textPercCofins.clear();
        textPercInss.clear();

        textPercIssRetido.clear();
        textPercInssRetido.clear();
        textPercCofinsRetido.clear();
        textPercCsllRetido.clear();
        textPercIrrfRetido.clear();
        textPercPisRetido.clear();

        buttonSalvar.setText("Salvar");
        buttonSincronizar.setVisible(false);

        modeloParcela.clear();

        textObs.setText("");

        labelDescSerie.setText("");
        labelDescForma.setText("");
        labelDescServico.setText("");

        labelCadastro.setText("");

        labelTotalImpostos.setText(Funcoes.formataDecimal(0));
        labelTotal.setText(Funcoes.formataDecimal(0));

        textSubTotal.setText((Funcoes.formataDecimal(0)));

        if (tipoTela == 3 && isLimparFilial) {
            textDataEmissao.clear();
            labelDataHora.setText("");
            labelDescStatusNota.setAviso(null);
        }

        labelStatusNota.setForeground(null);

        // Empties the associated-invoice set in place, so any other holder of the same set sees it
        // empty too.
        if(listaFaturasAssociadas != null && listaFaturasAssociadas.size() > 0) {
            listaFaturasAssociadas.clear();
        }

        if (cron != null) {
            inicializaCronometro();
        }

        if (isNotaFiscalEletronicaAtivada) {
            inicializaParametroFecharTela();
        }

        if (tipoTela == 3) {
            retorno = null;
        }
        
        servico = null;

        isOK = false;
        isAguardando = false;
    }


	/**
	 * A note in situation A is cancelled without asking; otherwise getMensagem asks. An unsent new
	 * note in the panel is discarded. Outside the main window the screen closes. Returns whether
	 * cancellation went ahead.
	 */
	protected boolean cancelar() {
		if (retorno != null && retorno.getSituacao().equals("A") || getMensagem()) {
			if (tipoTela == 3 && getStatus() == 2 && !isAguardando && !isOK) {
				retorno = null;
			}
			setStatus(1);
			controlaCampos();
			if (tipoTela == 3) {
				limparCampos(false);
			}
			if (retorno != null) {
				if (retorno.getSituacao().equalsIgnoreCase("A")) {
					inicializaCronometro();
				}
			}
			if (getTopLevelAncestor() != Laboratorio.getInstancia()) {
				fechar();
			}
			return true;
		}
		return false;
	}


	/**
	 * Returns true without asking when Cancelar reads "Fechar"; for a note with an NFS-e status
	 * still in X it only warns that the return is pending; otherwise it asks for confirmation.
	 */
	private boolean getMensagem() {
		if (buttonCancelar.getText().equalsIgnoreCase("Fechar")) {
			return true;
		} else {
			if (retorno != null && !StringUtil.isEmpty(retorno.getStatusNfse()) && retorno.getSituacao().equals("X")) {
				return Funcoes.mensagem(this, "Nota fiscal enviada e aguardando retorno.", Funcoes.MENSAGEM_AVISO) == JOptionPane.OK_OPTION;
			} else {
				return Funcoes.mensagem(this, "Confirma o cancelamento da nota fiscal?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
			}
		}
	}


	/**
	 * Replaces the countdown, giving it the interval in seconds, e.g. 60000 ms gives 60.
	 */
	private void inicializaCronometro() {
		if (cron != null) {
			cron.parar();
		}
		cron = new CronometroRegressivo(intervaloFecharTela / 1000, (byte) -1, labelDescStatusNota, this, dialog);
	}


	/**
	 * Leaving a new or edited note runs cancelar first and aborts if it is refused. Then the form
	 * is cleared and hidden: the panel itself in the main window or with no ancestor, the whole
	 * dialog otherwise.
	 */
	protected void fechar() {
		boolean podeFechar = true;
		if (getStatus() != 1) {
			podeFechar = cancelar();
		}
		if (podeFechar) {
			limparCampos(true);
			if (getTopLevelAncestor() == Laboratorio.getInstancia()) {
				setVisible(false);
			} else if (getTopLevelAncestor() == null) {
				setVisible(false);
			} else {
				getTopLevelAncestor().setVisible(false);
			}
			if (cron != null && cron.isAtivo()) {
				cron.parar();
			}
		}
	}


	/**
	 * Writes the series code and description, warns under SistemaEmissaoNFSe.ENOTAS when the
	 * series relates NFS-e without printing (still filling it), then updates the number/status
	 * fields and the series lock.
	 */
	private void preencheDados(SeriesVO serie) {
		if (Funcoes.textoVazio(labelDataEmissao.getText())) {
			labelDataHora.setText(Variaveis.login + " em " + Funcoes.formataData("dd/MM/yyyy", new Date()));
		}
		if (serie != null) {
			if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS && serie.isRelacionarNfse() && !serie.isImprimirNota()) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Série padrão não gera nota fiscal eletrônica.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodigoSerie);
			}
			textCodigoSerie.setText(serie.getCodigo());
			labelDescSerie.setText(serie.getDescricao());
		}
		controlaCamposNfse();
		validaBloqueioMudancaSerieNotaFiscal(serie);
	}


	@Override
	public void focusGained(FocusEvent e) {
		// Selecting all text on focus lets the user overwrite a code by typing.
		if (e.getSource() instanceof TTextField) {
			(((TTextField) e.getSource())).selectAll();
		}
	}


	@Override
	public void focusLost(FocusEvent e) {
		if (e.getSource() == textFilial) {
			if (Funcoes.textoVazio(textFilial)) {
				ScreenUtil.requisitarFoco(textFilial);
				return;
			} else {
				if (Funcoes.textoVazio(filialAtual)) {
					filialAtual = textFilial.getText();
				}
				if (!Funcoes.textoVazio(textFilial)) {
					getDescricaoFilial(textFilial.getText());
				}
				// In edit state with a valid branch and no series yet, leaving the branch field
				// opens the note search.
				if (!isPesquisandoFilial && getStatus() == 3 && 
						!Funcoes.textoVazio(labelValorFilial.getText()) && Funcoes.textoVazio(textCodigoSerie)) {
					editar();
				}
			}
			if (!filialAtual.equalsIgnoreCase(textFilial.getText())) {
				limparCampos(false);
				filialAtual = textFilial.getText();
			}
		} else if (e.getSource() == textCodigoCadastro) {
			buscaCadastro(textCodigoCadastro.getText());
		} else if (e.getSource() == textCodigoSerie) {
			buscaSerie(textCodigoSerie.getText());
		} else if (e.getSource() == textCodigoServico) {
			if (Funcoes.textoVazio(textCodigoServico.getText())) {
				ScreenUtil.requisitarFoco(textCodigoCadastro);
				verificaButtonServicoClickado = false;
				return;
			}
			// Taxes are recomputed only when the rest of the form passes validation.
			buscaServico(textCodigoServico.getText());
			if (!validaCampos()) {
				return;
			}
			calcularImpostos();
		} else if (e.getSource() == textCodigoForma) {
			buscaFormaPagamento(textCodigoForma.getText());
			try {
				calcularParcelasAutomatico();
			} catch (Exception e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "NotaFiscalSaida: 526");
			}
		} else if (e.getSource() == textParcela) {
			if (Funcoes.isNumeric(textParcela.getText())) {
				int pos = modeloParcela.localizar(0, textParcela.getText());
				if (pos > -1) {
					editarParcelas(pos);
				}
			}
		} else if (e.getSource() == textPercCofins || e.getSource() == textPercCsll || e.getSource() == textPercInss
				|| e.getSource() == textPercIrrf || e.getSource() == textPercIss || e.getSource() == textPercPis
				|| e.getSource() == textPercIssRetido || e.getSource() == textPercInssRetido
				|| e.getSource() == textPercCofinsRetido || e.getSource() == textPercCsllRetido
				|| e.getSource() == textPercIrrfRetido || e.getSource() == textPercPisRetido) {
			// The true argument skips the display update inside servicosAlterados;
			// calcularImpostos then recalculates with the typed rates and shows the result.
			servicosAlterados(true);
			calcularImpostos();
		} else if (e.getSource() == textSubTotal) {
			servicosAlterados();
		}
	}


	/**
	 * Recomputes taxes from the current form, letting the service respect typed rates, and shows
	 * the result.
	 */
	private void calcularImpostos() {
		NotaFiscalBean b = getBeanPreenchido();
		serviceNota.calculaImpostosAlterados(b);
		atualizaImpostos(b);
	}


	/**
	 * Reloads the default rates for the series into the bean before showing them; without a series
	 * only the display is refreshed.
	 */
	private void pegaValorImpostos() {
		NotaFiscalBean bean = getBeanPreenchido();
		if (bean.getSerie() != null) {
			serviceNota.pegaValorImpostos(bean, true);
		}
		atualizaImpostos(bean);
	}


	/**
	 * Stores each rate as the field's original, then shows rates and values. Only retained taxes
	 * reduce the note: e.g. subtotal 1000, ISS retained 50 and IRRF retained 15 give impostos 65
	 * and net 935, while non-retained ISS or PIS is shown but not subtracted.
	 */
	private void atualizaImpostos(NotaFiscalBean bean) {
		textPercInss.setPercentualOriginal(bean.getInssPercentual());
		textPercCofins.setPercentualOriginal(bean.getCofinsPercentual());
		textPercCsll.setPercentualOriginal(bean.getCsllPercentual());
		textPercIrrf.setPercentualOriginal(bean.getIrrfPercentual());
		textPercIss.setPercentualOriginal(bean.getIssPercentual());
		textPercPis.setPercentualOriginal(bean.getPisPercentual());
		textPercIssRetido.setPercentualOriginal(bean.getPercentualISSRetido());
		textPercInssRetido.setPercentualOriginal(bean.getPercentualInssRetido());
		textPercCofinsRetido.setPercentualOriginal(bean.getPercentualCofinsRetido());
		textPercCsllRetido.setPercentualOriginal(bean.getPercentualCsllRetido());
		textPercIrrfRetido.setPercentualOriginal(bean.getPercentualIrrfRetido());
		textPercPisRetido.setPercentualOriginal(bean.getPercentualPisRetido());
		preencheCampoImposto(textPercInss, bean.getInssPercentual());
		preencheCampoImposto(textPercCofins, bean.getCofinsPercentual());
		preencheCampoImposto(textPercCsll, bean.getCsllPercentual());
		preencheCampoImposto(textPercIrrf, bean.getIrrfPercentual());
		preencheCampoImposto(textPercIss, bean.getIssPercentual());
		preencheCampoImposto(textPercPis, bean.getPisPercentual());
		preencheCampoImposto(textPercIssRetido, bean.getPercentualISSRetido());
		preencheCampoImposto(textPercInssRetido, bean.getPercentualInssRetido());
		preencheCampoImposto(textPercCofinsRetido, bean.getPercentualCofinsRetido());
		preencheCampoImposto(textPercCsllRetido, bean.getPercentualCsllRetido());
		preencheCampoImposto(textPercIrrfRetido, bean.getPercentualIrrfRetido());
		preencheCampoImposto(textPercPisRetido, bean.getPercentualPisRetido());
		preencheCampoImposto(textValorInss, bean.getInssValor());
		preencheCampoImposto(textValorCofins, bean.getCofinsValor());
		preencheCampoImposto(textValorCsll, bean.getCsllValor());
		preencheCampoImposto(textValorIrrf, bean.getIrrfValor());
		preencheCampoImposto(textValorIss, bean.getIssValor());
		preencheCampoImposto(textValorPis, bean.getPisValor());
		preencheCampoImposto(textValorIssRetido, bean.getValorISSRetido());
		preencheCampoImposto(textValorInssRetido, bean.getValorInssRetido());
		preencheCampoImposto(textValorCofinsRetido, bean.getValorCofinsRetido());
		preencheCampoImposto(textValorCsllRetido, bean.getValorCsllRetido());
		preencheCampoImposto(textValorIrrfRetido, bean.getValorIrrfRetido());
		preencheCampoImposto(textValorPisRetido, bean.getValorPisRetido());
		double totalImpostos = bean.getValorISSRetido() + bean.getValorInssRetido() + bean.getValorCofinsRetido()
				+ bean.getValorCsllRetido() + bean.getValorIrrfRetido() + bean.getValorPisRetido();
		double total = bean.getSubTotal() - totalImpostos;
		labelImpostosSobre.setText(Funcoes.formataDecimal(bean.getImpostoAcumulado().doubleValue()));
		labelTotalImpostos.setText(Funcoes.formataDecimal(totalImpostos));
		textSubTotal.setText(Funcoes.formataDecimal(bean.getSubTotal().doubleValue()));
		labelTotal.setText(Funcoes.formataDecimal(total));
	}


	/**
	 * Formats with the field's own decimal mask; a null value is shown as zero.
	 */
	private void preencheCampoImposto(TTextField campo, Double perc) { 
		if (campo != null) {
			if (perc != null) {
				campo.setText(Funcoes.formataDecimal(campo.getMaskDecimal(), perc.doubleValue()));
			} else {
				campo.setText(Funcoes.formataDecimal(campo.getMaskDecimal(), 0.00));
			}
		}
	}


	/**
	 * Refuses a series that does not relate NFS-e but prints notes. A valid series also becomes
	 * the static series and, for non-electronic notes, suggests the next free number; an unknown
	 * code shows "Não cadastrado". The electronic flag and field states are then refreshed.
	 */
	private void buscaSerie(String codigo) {
		if (Funcoes.textoVazio(textFilial.getText())) {
			Funcoes.mensagem(this, "Filial não informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFilial);
			return;
		}
		if (Funcoes.textoVazio(codigo)) {
			textCodigoSerie.setText("");
			labelDescSerie.setText("");
		} else {
			try {
				SeriesVO serie = (SeriesVO) serviceSerie.getVO(textFilial.getText(), codigo);
				if (serie != null) {
					// Serie deve ser notaFiscalEletronica
					if (!serie.isRelacionarNfse() && serie.isImprimirNota()) {
						Funcoes.mensagem(this, "Série não gera nota fiscal eletrônica.", Funcoes.MENSAGEM_AVISO);
						textCodigoSerie.setText("");
						ScreenUtil.requisitarFoco(textCodigoSerie);
						return;
					}
					textCodigoSerie.setText(serie.getCodigo());
					labelDescSerie.setText(serie.getDescricao());
					if (!isNotaFiscalEletronicaAtivada) {
						textNumeroNota.setText(String.valueOf(serviceNota.pegaNumeroProximaNota(serie)));
					}
					NotaFiscalSaida.serie = serie;
				} else {
					labelDescSerie.setText("Não cadastrado");
				}
				isNotaFiscalEletronicaAtivada(serie);
				controlaCamposNfse();
				controlaCampos();
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
		}
	}


	/**
	 * Loads the tomador of the selected type: convênio for O, patient for P and E, entidade
	 * otherwise (must match the type). A registration with pending notes is refused and flagged.
	 * Starting from cadastroVO null, a code that finds nothing leaves no registration attached.
	 */
	private void buscaCadastro(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoCadastro.setText("");
			labelCadastro.setText("");
		} else {
			if (comboTipoCadastro.getSelectedIndex() < 0) {
				return;
			}
			try {
				cadastroVO = null;
				String tipo = getTipoCadastroSelecionado();
				if (tipo.equalsIgnoreCase("O")) { // Convenio
					ConvenioVO convenio = (ConvenioVO) serviceConvenio.getVO(textFilial.getText(), codigo);
					if (convenio != null) {
						if (verificaPendencia(convenio)) {
							textCodigoCadastro.setText("");
							labelCadastro.setText("");
							ScreenUtil.requisitarFoco(textCodigoCadastro);
							isCadastroValidado = false;
							return;
						}
						textCodigoCadastro.setText(Integer.toString(convenio.getCodigo().intValue()));
						labelCadastro.setText(convenio.getFantasia());
						cadastroVO = convenio;
					}
				} else if (tipo.equalsIgnoreCase("P") || tipo.equalsIgnoreCase("E")) {
					PacienteVO paciente = (PacienteVO) servicePaciente.getVO(textFilial.getText(), codigo);
					if (paciente != null) {
						if (verificaPendencia(paciente)) {
							textCodigoCadastro.setText("");
							labelCadastro.setText("");
							ScreenUtil.requisitarFoco(textCodigoCadastro);
							isCadastroValidado = false;
							return;
						}
						textCodigoCadastro.setText(Integer.toString(paciente.getCodigo().intValue()));
						labelCadastro.setText(paciente.getNome());
						cadastroVO = paciente;
					}
				} else { // Entidade
					EntidadeVO entidade = (EntidadeVO) serviceEntidade.getVO(textFilial.getText(), codigo);
					if (entidade != null) {
						if (verificaPendencia(entidade)) {
							textCodigoCadastro.setText("");
							labelCadastro.setText("");
							ScreenUtil.requisitarFoco(textCodigoCadastro);
							isCadastroValidado = false;
							return;
						}
						if (!entidade.getTipo().equalsIgnoreCase(tipo)) {
							labelCadastro.setText("Não cadastrado");
						} else {
							textCodigoCadastro.setText(Integer.toString(entidade.getCodigo().intValue()));
							labelCadastro.setText(entidade.getFantasia());
							cadastroVO = entidade;
						}
					}
				}
				if (!isCadastroValidado && Funcoes.textoVazio(labelCadastro.getText())) {
					labelCadastro.setText("Não cadastrado");
					ScreenUtil.requisitarFoco(textCodigoCadastro);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscal:555");
			}
		}
	}


	/**
	 * Fetches pending notes by branch and CNPJ/CPF. None means no block. With one pending note or
	 * no loaded note the loop is skipped and the registration is accepted. Otherwise every note
	 * other than the loaded one is listed, and the result depends on the last note visited. Lookup
	 * errors also accept.
	 */
	private boolean verificaPendencia(AbstractThreadVO cadastro) {
		if (cadastro == null) {
			return false;
		} else {
			try {
				if (cadastro instanceof EntidadeVO) {
					notasPendentes = serviceNota.getNotasFiscaisPendentes(((EntidadeVO) cadastro).getFilial().getCodigo(), ((EntidadeVO) cadastro).getCpfCnpj());
				} else if (cadastro instanceof ConvenioVO) {
					notasPendentes = serviceNota.getNotasFiscaisPendentes(((ConvenioVO) cadastro).getFilial().getCodigo(), ((ConvenioVO) cadastro).getCnpj());
				} else if (cadastro instanceof PacienteVO) {
					notasPendentes = serviceNota.getNotasFiscaisPendentes(((PacienteVO) cadastro).getFilial().getCodigo(), ((PacienteVO) cadastro).getCpf());
				}
				if (notasPendentes == null || notasPendentes.isEmpty()) {
					return false;
				} else {
					StringBuilder buf = new StringBuilder();
					buf.append("O cadastro informado possui notas pendentes.\nResolva as notas anteriores para prosseguir!\n");
					boolean isMesmoCadastro = true;
					if (notasPendentes.size() > 1 && retorno != null) {
						for (NotaFiscalBean bean : notasPendentes) {
							if (retorno != null && bean.getCodigo().equals(retorno.getCodigo())) {
								isMesmoCadastro = true;
							} else {
								isMesmoCadastro = false;
								buf.append("Série: ").append(bean.getSerie().getCodigo());
								buf.append("  \nRPS: ").append(bean.getNumeroRps());
								buf.append("  \nValor: ").append(bean.getValor());
								buf.append("  \nSituação: ").append(
										Tipos.tipoSituacaoNotaFiscal(bean.getSituacao(), sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS));
								buf.append("  \nData: ").append(Funcoes.formataData(bean.getDataEmissao()));
								buf.append("\n----------------");
							}
						}
					}
					if (isMesmoCadastro) {
						return false;
					}
					Funcoes.mensagem(this, buf.toString(), Funcoes.MENSAGEM_AVISO);
				}
				return true;
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar notas pendentes.\n" + e.getMessage(),
						e.getStackTrace());
			}
			return false;
		}
	}


    /**
     * Generates installments for the chosen payment method once series, number and date are
     * usable; an invalid date becomes today. The installment rows of the method come ordered by
     * parcel, the service builds them from the form, and the grid is refilled. The branch and
     * method codes pass through Integer.parseInt before entering the SQL text.
     */
    private void calcularParcelasAutomatico() throws Exception {

        if (!Funcoes.textoVazio(textCodigoForma.getText()) && !labelDescForma.getText().equalsIgnoreCase("Não cadastrado")) {
            if (Funcoes.textoVazio(textCodigoSerie.getText()) || labelDescSerie.getText().equalsIgnoreCase("Não cadastrado")) {
                Funcoes.mensagem(this, "A série está incorreta", Funcoes.MENSAGEM_AVISO);
                return;
            }

            if (!isNotaFiscalEletronicaAtivada && !Funcoes.isNumeric(textNumeroNota.getText())) {
                Funcoes.mensagem(this, "Número da nota incorreto", Funcoes.MENSAGEM_AVISO);
                return;
            }

            if (!Funcoes.verificaData(textDataEmissao.getText())) {
                textDataEmissao.setText(Funcoes.formataData(new Date()));
            }

            FilialVO filial = new FilialVO();
            filial.setCodigo(Integer.parseInt(textFilial.getText()));

            ArrayList<ReceberPagarBean> parcelas = serviceNota.gerarParcelas(getBeanPreenchido(), serviceFormaPagamentoParcela.load(" where fil_codigo = " + String.valueOf(filial.getCodigo())
                    + " and fpg_codigo = " + String.valueOf(Integer.parseInt(textCodigoForma.getText().trim())) + " order by fpp_parcela "));

            adicionarParcelasGrid(parcelas);
            // getBeanPreenchido has just assigned retorno, so it is not null here; persisted
            // installments (with a code) are kept on it. An empty list makes get(0) throw, which
            // focusLost reports.
            if(parcelas.get(0).getCodigo() != null) {
                retorno.setParcelas(new HashSet<>(parcelas));
            }

            Statement st = Conexao.getStatement();

            try {
                if (faturasAnexas != null) {
                    // The invoice summary for the associated invoices is rebuilt with the current
                    // number of installments, then the shared statement is closed.
                    resumo = FuncoesGerais.criaResumoFatura(st, textFilial.getText(), modeloParcela.getRowCount(), true, faturasAnexas);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida: 1046");
            } finally {
                Conexao.fecharStatement();
            }
        }
    }


    /**
     * Needs a branch; an empty code clears the service. Otherwise the service is loaded by branch
     * and code and checked against the screen type.
     */
    private void buscaServico(String codigo) {
        if (Funcoes.textoVazio(textFilial.getText())) {
            Funcoes.mensagem(this, "Filial não informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textFilial);

            return;
        }

        if (Funcoes.textoVazio(codigo)) {
            textCodigoServico.setText("");
            labelDescServico.setText("");
            return;
        }

        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("fil_codigo", textFilial.getText());
            map.put("svc_codigo", codigo);

            servico = (ServicoVO) serviceServico.getVO(map);
            if (tipoServicoValido()) {
                return;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:583");
        }
    }


    /**
     * A service with no type is valid for both persons. Individual screens refuse
     * legal-entity-only services, the others refuse individual-only ones. A valid service is shown
     * and triggers recalculation. A missing service is marked "Não cadastrado" and still returns
     * true.
     */
    private boolean tipoServicoValido() {
        if (servico != null) {
            String mensagemValidacao = "Serviço não pode ser utilizado em Nota Fiscal de Pessoa ";
            TipoServico tipoServico = null;

            if (Funcoes.textoVazio(servico.getTipoServico())) {
                tipoServico = TipoServico.PESSOA_FISICA_E_JURIDICA;
            } else {
                tipoServico = TipoServico.codigoToTipoServico(servico.getTipoServico());
            }

            if (tipoTela == 2 && tipoServico.equals(TipoServico.PESSOA_JURIDICA)) {
                mensagemValidacao += "Física.";

                Funcoes.mensagem(this, mensagemValidacao, Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textCodigoServico);

                return false;
            } else if (tipoTela != 2
                    && tipoServico.equals(TipoServico.PESSOA_FISICA)) {
                mensagemValidacao += "Jurídica.";

                Funcoes.mensagem(this, mensagemValidacao, Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textCodigoServico);

                return false;
            }

            textCodigoServico.setText(String.valueOf(servico.getCodigo()));
            labelDescServico.setText(servico.getDescricao());

            servicosAlterados();
        } else {
            labelDescServico.setText("Não cadastrado");
            ScreenUtil.requisitarFoco(textCodigoServico);
        }

        return true;
    }


    /**
     * An empty code clears the method; an unknown code shows "Não cadastrado" and keeps the typed
     * code.
     */
    private void buscaFormaPagamento(String codigo) {
        if (codigo != null && !Funcoes.textoVazio(codigo)) {
            try {
                FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.getVO(textFilial.getText(), codigo);
                if (forma != null) {
                    textCodigoForma.setText(String.valueOf(forma.getCodigo()));
                    labelDescForma.setText(forma.getDescricao());
                } else {
                    labelDescForma.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:615");
            }
        } else {
            textCodigoForma.setText("");
            labelDescForma.setText("");
        }
    }


    /**
     * Returns the one-letter code of the selected combo item; requires an item to be selected.
     */
    private String getTipoCadastroSelecionado() {
        return ((TipoCadastro) comboTipoCadastro.getSelectedItem()).tipo;
    }


    /**
     * Opens the series search for the branch and shows the choice, refusing series that relate
     * NFS-e without printing. It does not update the static series; leaving the field afterwards
     * runs buscaSerie, which does.
     */
    private void pesquisaSerie() {
        if (Funcoes.textoVazio(textFilial.getText())) {
            Funcoes.mensagem(this, "Filial não informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textFilial);

            return;
        }

        try {
            textCodigoSerie.setText("");
            labelDescSerie.setText("");

            SeriesVO serie = (SeriesVO) serviceSerie.pesquisaVO(getTopLevelAncestor(), new SeriesVO(), "Pesquisando séries", true, textFilial.getText());
            if (serie != null) {
                if (serie.isRelacionarNfse() && !serie.isImprimirNota()) {
                    Funcoes.mensagem(this, "Série não gera nota fiscal eletrônica.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textCodigoSerie);
                    return;
                }

                textCodigoSerie.setText(serie.getCodigo());
                labelDescSerie.setText(serie.getDescricao());
            } else {
                labelDescSerie.setText("Não cadastrado");
            }
            ScreenUtil.requisitarFoco(textCodigoSerie);
            isNotaFiscalEletronicaAtivada(serie);
            controlaCamposNfse();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:620");
        }
    }


    /**
     * Cancelling the search leaves isPesquisandoFilial true, which keeps focusLost from opening
     * the note search.
     */
    private void buscaFilial() {
        //modo pesquisa
        isPesquisandoFilial = true;

        Hashtable table = Pesquisas.filial(getTopLevelAncestor(), false);
        if (table != null) {
            textFilial.setText(table.get("fil_codigo").toString());
            isPesquisandoFilial = false;
        }
    }


    /**
     * Normalises the code by removing leading zeros (e.g. "007" becomes "7"), writes it back, and
     * shows its description from filiais_postocoleta; an empty result keeps the previous
     * description.
     */
    private void getDescricaoFilial(String filial) {
        if (Funcoes.textoVazio(filial)) {
            return;
        }

        try {
            filial = StringUtil.removeZerosEsquerda(filial);

            textFilial.setText(filial);
            String descricao = DBUtil.getDescricao("fil_codigo", "fil_descricao", filial, "filiais_postocoleta", true);

            if (!Funcoes.textoVazio(descricao)) {
                labelValorFilial.setText(descricao);
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da filial.\n" + e.getMessage(), e.getStackTrace());
        }

    }


    /**
     * The search is filtered by the service type of the screen: individual for tipoTela 2, legal
     * entity otherwise.
     */
    private void pesquisaServico() {
        try {
            textCodigoServico.setText("");
            labelDescServico.setText("");

            String tipoServico = tipoTela == 2
                    ? TipoServico.PESSOA_FISICA.getCodigo()
                    : TipoServico.PESSOA_JURIDICA.getCodigo();

            servico = (ServicoVO) serviceServico.pesquisaVO(getTopLevelAncestor(), new ServicoVO(), "Pesquisando serviços", true, textFilial.getText(), tipoServico);

            if (servico != null) {
                textCodigoServico.setText(String.valueOf(servico.getCodigo()));
                labelDescServico.setText(servico.getDescricao());
                servicosAlterados();

                verificaButtonServicoClickado = false;
            } else {
                labelDescServico.setText("Não cadastrado");
            }
            ScreenUtil.requisitarFoco(textCodigoServico);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:639");

        }
    }


    private void pesquisaFormaPagto() {
        try {
            textCodigoForma.setText("");
            labelDescForma.setText("");

            FormaPagamentoVO forma = (FormaPagamentoVO) serviceFormaPagamento.pesquisaVO(getTopLevelAncestor(), new FormaPagamentoVO(), "Pesquisando formas de pagamento", true, textFilial.getText());
            if (forma != null) {
                textCodigoForma.setText(String.valueOf(forma.getCodigo()));
                labelDescForma.setText(forma.getDescricao());
            } else {
                labelDescForma.setText("Não cadastrado");
            }

            ScreenUtil.requisitarFoco(textCodigoForma);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:659");
        }
    }


    /**
     * Opens the search for the selected registration type; entity searches get a title and a
     * module code per type. It fills only code and name: leaving the code field then runs
     * buscaCadastro, which sets cadastroVO and checks pending notes.
     */
    private void pesquisaCadastro() {
        try {
            textCodigoCadastro.setText("");
            labelCadastro.setText("");

            if (comboTipoCadastro.getSelectedIndex() < 0) {
                return;
            }

            String tipo = getTipoCadastroSelecionado();
            if (tipo.equalsIgnoreCase("O")) {
                ConvenioVO convenio = (ConvenioVO) serviceConvenio.pesquisaVO(getTopLevelAncestor(), new ConvenioVO(), "Pesquisando Convênios", textFilial.getText(), true);
                if (convenio != null) {
                    textCodigoCadastro.setText(Integer.toString(convenio.getCodigo().intValue()));
                    labelCadastro.setText(convenio.getFantasia());
                }
            } else if (tipo.equalsIgnoreCase("P")) {
                PacienteVO paciente = (PacienteVO) servicePaciente.pesquisaVO(getTopLevelAncestor(), new PacienteVO(), "Pesquisando Pacientes", true, textFilial.getText());
                if (paciente != null) {
                    textCodigoCadastro.setText(Integer.toString(paciente.getCodigo().intValue()));
                    labelCadastro.setText(paciente.getNome());
                }
            } else {
                String titulo = "";

                int tipoTelaModulo = 4;
                if (tipo.equalsIgnoreCase("C")) {
                    titulo = "Pesquisando Coletadores";
                    tipoTelaModulo = 3;
                } else if (tipo.equalsIgnoreCase("F")) {
                    titulo = "Pesquisando Fornecedores";
                    tipoTelaModulo = 1;
                } else if (tipo.equalsIgnoreCase("U")) {
                    titulo = "Pesquisando Funcionários";
                    tipoTelaModulo = 2;
                } else {
                    titulo = "Pesquisando Representantes";
                }

                EntidadeVO entidade = (EntidadeVO) serviceEntidade.pesquisaVO(getTopLevelAncestor(), new EntidadeVO(), titulo, tipoTelaModulo, tipo, true, textFilial.getText());
                if (entidade != null) {

                    if (!entidade.getTipo().equalsIgnoreCase(tipo)) {
                        labelCadastro.setText("Não cadastrado");
                    } else {
                        textCodigoCadastro.setText(Integer.toString(entidade.getCodigo().intValue()));
                        labelCadastro.setText(entidade.getFantasia());
                    }
                }
            }
            ScreenUtil.requisitarFoco(textCodigoCadastro);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida:739");
        }
    }


    /**
     * Opens the title number/type editor for the row's installment and, on OK, stores the returned
     * title in the row's bean column.
     */
    private void editarNumeroTitulo(int linha) {
        if (linha > -1 && linha < modeloParcela.getRowCount()) {
            ReceberPagarBean b = (ReceberPagarBean) modeloParcela.getValueAt(linha, 4);
            AlteraNumeroTitulo janela = new AlteraNumeroTitulo((Frame) getTopLevelAncestor(), b);
            janela.setVisible(true);

            if (janela.isOk()) {
                modeloParcela.setValueAt(janela.getTitulo(), linha, 4);
            }
        }
    }


    /**
     * Loads the row into the installment editor and locks the parcel number; okParcela writes the
     * changes back.
     */
    private void editarParcelas(int linha) {
        if (linha > -1 && linha < modeloParcela.getRowCount()) {
            ReceberPagarBean b = (ReceberPagarBean) modeloParcela.getValueAt(linha, 4);

            textParcela.setText(String.valueOf(b.getParcela()));
            textDataParcela.setText(Funcoes.formataData(b.getDataVencimento()));
            textValorParcela.setText(Funcoes.formataDecimal(b.getValorTotal().doubleValue()));
            textParcela.setEnabled(false);

            ScreenUtil.requisitarFoco(textDataParcela);
        }
    }


    private void servicosAlterados() {
        servicosAlterados(false);
    }


    /**
     * Full recalculation chain: the service recalculates service values, the subtotal is written
     * back (which may recalculate taxes itself when a registration is set), default rates are
     * loaded, typed rates applied, the result shown unless isAtualizaSubTotal, and installments
     * rebuilt from the bean.
     */
    private void servicosAlterados(boolean isAtualizaSubTotal) {
        try {
            NotaFiscalBean b = getBeanPreenchido();

            serviceNota.servicosAlterados(b);

            setSubTotal(b.getSubTotal());
            serviceNota.pegaValorImpostos(b, true);

            serviceNota.calculaImpostosAlterados(b);

            if (!isAtualizaSubTotal) {
                atualizaImpostos(b);
            }

            adicionarParcelasGrid(b);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida: 1144");
        }
    }


    private void adicionarParcelasGrid(NotaFiscalBean bean) {
        modeloParcela.clear();
        adicionarParcelasGrid(new ArrayList<ReceberPagarBean>(bean.getParcelas()));
    }


    /**
     * Rebuilds the grid from scratch with the bean kept in column index 4, sorted by parcel
     * number.
     */
    private void adicionarParcelasGrid(ArrayList<ReceberPagarBean> parcelas) {
        modeloParcela.clear();

        for (ReceberPagarBean r : parcelas) {
            modeloParcela.addLine(new Object[]{
                    String.valueOf(r.getParcela()),
                    Funcoes.formataData(r.getDataVencimento()),
                    Funcoes.formataDecimal(r.getValor().doubleValue()),
                    Funcoes.formataDecimal(r.getValorTotal().doubleValue()),
                    r});
        }
        modeloParcela.ordenarColuna(0, 1);
    }



	/**
	 * Applies the edited value and due date to one installment and, on request, spreads the
	 * difference over the others. Nothing happens unless parcel, value and date are valid.
	 * Example: four parcels of 100, parcel 1 set to 90 gives a difference of 10; "Todas" gives
	 * 10/3 = 3.33 each with 0.01 remainder, so the parcels become 90, 103.34, 103.33 and 103.33,
	 * totalling 400.
	 */
	private void okParcela() {
		boolean recalculaValores = false;
		if(Funcoes.isNumeric(textParcela.getText()) && Funcoes.isNumeric(textValorParcela.getText()) && Funcoes.verificaData(textDataParcela.getText())) {
			int parcela = Integer.parseInt(textParcela.getText());
			BigDecimal novoValor = new BigDecimal(Funcoes.limpaDecimal(textValorParcela.getText()));
			novoValor = novoValor.setScale(2, RoundingMode.HALF_UP);
			ReceberPagarBean aux = null;
			ArrayList<ReceberPagarBean> arrayRecPag = new ArrayList<ReceberPagarBean>();
			BigDecimal diferencaValores = null;
			for(int i=0; i<modeloParcela.getRowCount(); i++) {
				arrayRecPag.add(((ReceberPagarBean)modeloParcela.getValueAt(i, 4)));
			}
			for(Iterator<ReceberPagarBean> it = arrayRecPag.iterator(); it.hasNext(); ) {
				aux = it.next();
				if(aux.getParcela().intValue() != parcela) {
					continue;
				} else {
					// Positive when the value was lowered, negative when raised; the same
					// difference is removed from the gross value before the apportionments are
					// regenerated.
					diferencaValores = BigDecimal.valueOf(aux.getValorTotal().doubleValue()).subtract(novoValor);
					diferencaValores = diferencaValores.setScale(2, RoundingMode.HALF_UP);
					PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
					panelPlanoCentro.setPlanoContas(aux.getPlanosContas());
					panelPlanoCentro.setCentrosCusto(aux.getCentrosCusto());
					if(aux.getTipo().equalsIgnoreCase("R"))
						panelPlanoCentro.setTipoDebitoCredito("C");
					else
						panelPlanoCentro.setTipoDebitoCredito("D");
					BigDecimal auxValorPlano = BigDecimal.valueOf(aux.getValor().doubleValue());
					auxValorPlano = auxValorPlano.subtract(diferencaValores);
					auxValorPlano = auxValorPlano.setScale(2, RoundingMode.HALF_UP);
					aux.setValor(auxValorPlano.doubleValue());
					ConvenioVO convenio = null;
					String tipo = getTipoCadastroSelecionado();
					if(tipo.equalsIgnoreCase("O")) {
						try {
							convenio = (ConvenioVO)new ConvenioService().getVO(textFilial.getText(), textCodigoCadastro.getText());
						} catch (Exception e) {
							ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados do convênio.\n" + e.getMessage(), e.getStackTrace());
						}
					}
					aux = (ReceberPagarBean)FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, convenio);
					// Spreading is offered only when the net value really changed and there is
					// more than one installment.
					if(aux.getValorTotal().doubleValue() != novoValor.doubleValue()) recalculaValores = true;
					aux.setValorTotal(novoValor.doubleValue());
					aux.setDataVencimento(Funcoes.stringToDate(textDataParcela.getText()));
					break;
				}
			}
			if(modeloParcela.getRowCount() - 1 > 0 && recalculaValores == true) {
				String mensagens[] =  {"Todas", "Subsequentes"};
				int opcao = JOptionPane.showOptionDialog(this, "Deseja ratear a diferença sobre todas as outras parcelas ou sobre as parcelas subsequentes?", "Ratear diferença", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, mensagens, mensagens[0]);
				BigDecimal divDiferencaValores = null;
				if(opcao == 0) {
					if(diferencaValores != null) { 
						// The share keeps the difference's two-decimal scale, and the rounding
						// remainder is kept to be added once.
						divDiferencaValores = diferencaValores.divide(new BigDecimal((modeloParcela.getRowCount() - 1)), RoundingMode.HALF_UP);
						diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(new BigDecimal((modeloParcela.getRowCount() - 1))));
					}
				} else {
					//sem parcelas subsequentes nao ha o que ratear
					if(diferencaValores != null && modeloParcela.getRowCount() - parcela > 0) {
						divDiferencaValores = diferencaValores.divide(new BigDecimal((modeloParcela.getRowCount() - parcela)), RoundingMode.HALF_UP);
						diferencaValores = diferencaValores.subtract(divDiferencaValores.multiply(new BigDecimal((modeloParcela.getRowCount() - parcela))));
					}
				}
				if(divDiferencaValores != null ) divDiferencaValores = divDiferencaValores.setScale(2, RoundingMode.HALF_UP);
				if(diferencaValores != null ) diferencaValores = diferencaValores.setScale(2, RoundingMode.HALF_UP);
				//a sobra do arredondamento vai para a primeira parcela rateada
				boolean addDif = true;
				for(Iterator<ReceberPagarBean> it = arrayRecPag.iterator(); it.hasNext(); ) {
					aux = it.next();
					// Closing the dialog returns -1: the share is computed but no row matches, so
					// only the edited parcel changes.
					if((opcao == 0 && aux.getParcela().intValue() != parcela) || (opcao == 1 && aux.getParcela().intValue() > parcela)) {
						PanelPlanoContaCentroCusto panelPlanoCentro = new PanelPlanoContaCentroCusto(aux, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, aux.getFilial().getCodigo().toString());
						panelPlanoCentro.setPlanoContas(aux.getPlanosContas());
						panelPlanoCentro.setCentrosCusto(aux.getCentrosCusto());
						if(aux.getTipo().equalsIgnoreCase("R"))
							panelPlanoCentro.setTipoDebitoCredito("C");
						else
							panelPlanoCentro.setTipoDebitoCredito("D");
						BigDecimal auxValorPlano = BigDecimal.valueOf(aux.getValor().doubleValue());
						if(!addDif)
							auxValorPlano = auxValorPlano.add(divDiferencaValores);
						else
							auxValorPlano = auxValorPlano.add(divDiferencaValores).add(diferencaValores);
						auxValorPlano = auxValorPlano.setScale(2, RoundingMode.HALF_UP);
						BigDecimal auxValorTotal = BigDecimal.valueOf(aux.getValorTotal().doubleValue());
						if(!addDif)
							auxValorTotal = auxValorTotal.add(divDiferencaValores);
						else
							auxValorTotal = auxValorTotal.add(divDiferencaValores).add(diferencaValores);
						auxValorTotal = auxValorTotal.setScale(2, RoundingMode.HALF_UP);
						aux.setValor(auxValorPlano.doubleValue());
						ConvenioVO convenio = null;
						String tipo = getTipoCadastroSelecionado();
						if(tipo.equalsIgnoreCase("O")) {
							try {
								convenio = (ConvenioVO)new ConvenioService().getVO(textFilial.getText(), textCodigoCadastro.getText());
							} catch (Exception e) {
								ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados do convênio.\n" + e.getMessage(), e.getStackTrace());
							}
						}
						aux = (ReceberPagarBean)FinanceiroUtil.gerarApropriacoes(aux, panelPlanoCentro, 2, convenio);
						// Gross and net values are set again after the apportionments are
						// generated so the adjusted amounts are the ones kept.
						aux.setValor(auxValorPlano.doubleValue());
						aux.setValorTotal(auxValorTotal.doubleValue());
						if(addDif) addDif = false;
					}
				}
			}
			//limpa campos da parcela
			textParcela.clear();
			textDataParcela.clear();
			textValorParcela.clear();
			textParcela.setEnabled(true);
			textValorParcela.setEnabled(true);
			
			if(!textParcela.isEnabled()) textParcela.setEnabled(true);
			
			//atualiza grid parcelas c/ receber pagar alterado
			adicionarParcelasGrid(arrayRecPag);
			return;
		}
	}


	/**
	 * Turns the form into a NotaFiscalBean, reusing retorno when present (changing it in place),
	 * and stores the result back in retorno. Returns null when pagador data is missing, no payment
	 * method exists for individual notes, or the service record cannot be read. Non-numeric tax
	 * fields become 0.
	 */
	public NotaFiscalBean getBeanPreenchido() {

		NotaFiscalBean bean = retorno == null ? new NotaFiscalBean() : retorno;
		FilialVO filial = null;
		if (bean.getFilial() == null) {
			try {
				filial = (FilialVO) (new FilialService()).getVO(textFilial.getText());
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar filial padrão para anota: " + e.getMessage(), e.getStackTrace());
				e.printStackTrace();
			}
		}
		else {
			filial = bean.getFilial();
		}

		// The series is re-read from the branch and typed code on every call so the bean carries
		// its current flags.
		if (!Funcoes.textoVazio(textCodigoSerie.getText())) {
			SeriesVO serie = null;
			try {
				serie = (SeriesVO) (new SeriesService().getVO(textFilial.getText(), textCodigoSerie.getText().trim()));
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar série.\n" + e.getMessage(), e.getStackTrace());
			}
			bean.setSerie(serie);
		}

		if (!Funcoes.textoVazio(textCodigoForma.getText())) {
			FormaPagamentoVO forma = new FormaPagamentoVO();
			forma.setFilial(filial);
			forma.setCodigo(Integer.parseInt(textCodigoForma.getText()));
			bean.setFormaPagamento(forma);
		}

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		bean.setFilial(filial);
		bean.setDataHora(bean.getDataHora() == null ? new Date() : bean.getDataHora());
		if (!Funcoes.textoVazio(this.textDataEmissao)) {
			bean.setDataEmissao(Funcoes.verificaData(this.textDataEmissao.getText()) ? Funcoes.stringToDate(this.textDataEmissao.getText()) : new Date());
		}
		if (tipoTela == 2) {
			bean.setTipo("F");
		}
		else {
			bean.setTipo("S");
		}

		if (tipoTela == 2) {
			bean.setLancamentosRequisicao(bean.getLancamentosRequisicao() == null ? lancamentosPagamentos : bean.getLancamentosRequisicao());
			// For patient notes lacking pagador data, the values set by the caller are used when
			// both exist; otherwise the patient's pagador fields are required, falling back to the
			// patient's own name and CPF only field by field.
			if ((bean.getTipoCadastro() != null) && bean.getTipoCadastro().equals("P") && ((Funcoes.textoVazio(bean.getNomePagador()) || (Funcoes.textoVazio(bean.getCpfPagador()))))) {
				if((!Funcoes.textoVazio(nomePagador) && !Funcoes.textoVazio(cpfPagador))) {
					bean.setNomePagador(!Funcoes.textoVazio(bean.getNomePagador()) ? bean.getNomePagador() : nomePagador);
					bean.setCpfPagador(!Funcoes.textoVazio(bean.getCpfPagador()) ? bean.getCpfPagador() : cpfPagador);
				}
				else {
					if ((Funcoes.textoVazio(bean.getPaciente().getCpfPagador()) || Funcoes.textoVazio(bean.getPaciente().getNomePagador()))) {
						Funcoes.mensagem(this, "Informe os dados de pagador.", Funcoes.MENSAGEM_AVISO);
						return null;
					}
					bean.setNomePagador(!Funcoes.textoVazio(bean.getPaciente().getNomePagador()) ? bean.getPaciente().getNomePagador() : bean.getPaciente().getNome());
					bean.setCpfPagador(!Funcoes.textoVazio(bean.getPaciente().getCpfPagador()) ? bean.getPaciente().getCpfPagador() : bean.getPaciente().getCpf());
				}
			}
			// Picks the payment method from the cash entries: the lowest fpg_codigo whose number
			// of installment rows equals the number of entries (e.g. two entries pick the first
			// two-installment method), else the first single-installment method, else null with a
			// warning.
			if (lancamentosPagamentos != null) {
				FormaPagamentoVO pgto = new FormaPagamentoVO();
				StringBuilder buf = new StringBuilder ();
				ResultSet rs;
				try {
					long codigoFilial = Long.parseLong(textFilial.getText().trim());
					buf.append(" select fpg_codigo as codigo ");
					buf.append("   from formapagtoparcelas ");
					buf.append("  where fil_codigo = ").append(codigoFilial);
					buf.append("  group by fpg_codigo ");
					buf.append(" having COUNT(1) = ").append(lancamentosPagamentos.size());
					buf.append("  order by fpg_codigo ");
					rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
					if (rs.next()) {
						pgto.setFilial(filial);
						pgto.setCodigo(rs.getInt("codigo"));
						bean.setFormaPagamento(pgto);
					}
					else {
						buf.setLength(0);
						buf.append(" select fpg_codigo as codigo ");
						buf.append("   from formapagtoparcelas ");
						buf.append("  where fil_codigo = ").append(codigoFilial);
						buf.append("  group by fpg_codigo ");
						buf.append(" having COUNT(1) = 1 ");
						buf.append("  order by fpg_codigo ");
						rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
						if (rs.next()) {
							pgto.setFilial(filial);
							pgto.setCodigo(rs.getInt("codigo"));
							bean.setFormaPagamento(pgto);
						}
						else {
							Funcoes.mensagem(this, "Não há formas de pagamentos cadastradas no sistema.", Funcoes.MENSAGEM_AVISO);
							return null;
						}
					}
				}
				catch (Exception sqle) {
					ErrorLogger.mostraMensagem (Laboratorio.getInstancia(), "Forma de pagamento não identificada." + sqle.getMessage(), sqle.getStackTrace());
				}
			}
		}
		// Electronic notes get their number from the emission, so the typed number is used only
		// otherwise.
		if (!Funcoes.textoVazio(this.textNumeroNota) && !isNotaFiscalEletronicaAtivada) {
			bean.setNumero(Long.parseLong(this.textNumeroNota.getText()));
		}
		if (!Funcoes.textoVazio(this.textObs.getText())) {
			bean.setObservacao(StringUtil.tratarUnicode (this.textObs.getText(), true, true));
		}
		bean.setUsuario(bean.getUsuario() == null ? usuario : bean.getUsuario());
		// The net value is taken from the net label only when positive; otherwise the bean keeps
		// its value, or 0 when it has none.
		if (!Funcoes.textoVazio(this.labelTotal.getText()) && (Double.parseDouble(Funcoes.limpaDecimal(this.labelTotal.getText())) > 0)) {
			bean.setValor(Funcoes.isNumeric(this.labelTotal.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.labelTotal.getText())) : 0d);
		}

		else {
			if(bean.getValor() == null) {
				bean.setValor(0d);
			}
		}
		if (!Funcoes.textoVazio(this.textSubTotal.getText()) && Double.parseDouble(Funcoes.limpaDecimal(this.textSubTotal.getText())) > 0) {
			bean.setSubTotal(Double.parseDouble(Funcoes.limpaDecimal(this.textSubTotal.getText())));
		}

		else {
			bean.setSubTotal(0d);
		}

		if (bean.getSituacao() == null && NotaFiscalSaida.serie != null && NotaFiscalSaida.serie.isRelacionarNfse()) {
			bean.setSituacao("A");	// Nota Fiscal Eletrônica será emitida.
		}

		else {
			if (Funcoes.textoVazio(bean.getSituacao())) {
				bean.setSituacao("X");	// Nota Fiscal não faz parte do fluxo da NFE.
			}
			bean.setNotaEnviada(true);
		}

		String tipoCadastro = null;
		// The note's stored type wins, except in the individual dialog when it is not P; then the
		// combo selection is used.
		if ((bean.getTipoCadastro() == null) || (tipoTela == 2 && !bean.getTipoCadastro().equals("P"))) {
			tipoCadastro = ((TipoCadastro) this.comboTipoCadastro.getSelectedItem()).tipo;
		}
		else {
			tipoCadastro = bean.getTipoCadastro();
		}

		bean.setTipoCadastro(tipoCadastro);
		// The registration is attached only when the code is numeric, was found, and cadastroVO is
		// set; P and E both become the patient.
		if (Funcoes.isNumeric(this.textCodigoCadastro.getText()) && !this.labelCadastro.getText().equals("Não cadastrado") && cadastroVO != null) {
			if (tipoCadastro.equals("P") || tipoCadastro.equals("E")) {
				bean.setPaciente((PacienteVO) cadastroVO);
			}
			else if (tipoCadastro.equals("O")) {
				bean.setConvenio((ConvenioVO) cadastroVO);
			}
			else {
				bean.setEntidade((EntidadeVO) cadastroVO);
			}
		}
		if (servico != null) {
			// Service tax data (nature of operation, taxation type, municipal code) is copied from
			// the full service record of its branch.
			HashMap<String, Object> map = new HashMap<String, Object> ();
			map.put("fil_codigo", servico.getFilial().getCodigo());
			map.put("svc_codigo", servico.getCodigo());

			ServicoBean aux = null;
			try {
				aux = (ServicoBean) new ServicoService().getBean(map);
			}
			catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Serviço não identificado.\n" + e.getMessage(), e.getStackTrace());
				return null;
			}
			NotaFiscalServicoBean notaServico = new NotaFiscalServicoBean();
			notaServico.setFilial(filial);
			notaServico.setNotaFiscal((NotaFiscalVO) bean.toVO());
			notaServico.setServico(servico);
			notaServico.setValor(bean.getSubTotal());
			notaServico.setNaturezaOperacao(aux.getNaturezaOperacao());
			notaServico.setTipoTributacao(aux.getTipoTributacao());
			notaServico.setTributacaoMunicipal(aux.getCodigoTributacaoMunicipio());
			bean.setServico(notaServico);
		}

		// Installments are the beans kept in column index 4 of the grid, in a set.
		Set<ReceberPagarBean> receberPagar = new HashSet<ReceberPagarBean> ();
		for (int i = 0; i < this.modeloParcela.getRowCount(); i ++) {
			if (this.modeloParcela.getValueAt(i, 4) instanceof ReceberPagarBean) {
				receberPagar.add((ReceberPagarBean) this.modeloParcela.getValueAt(i, 4));
			}
		}
		bean.setParcelas(receberPagar);

		// Invoices given by code and invoices associated through the dialog are merged; the bean's
		// invoice set is replaced only when the merge is not empty.
		Set<FaturaNotaFiscalBean> faturasNF = new HashSet<FaturaNotaFiscalBean> ();
		if (faturasAnexas != null && faturasAnexas.length > 0) {
			for (String f : faturasAnexas) {
				FaturaBean fat = new FaturaBean();
				fat.setFilial(filial);
				fat.setCodigo(Integer.parseInt(f));

				FaturaNotaFiscalBean fatNF = new FaturaNotaFiscalBean();
				fatNF.setFilial(filial);
				fatNF.setFatura((FaturaVO) fat.toVO());
				fatNF.setNotaFiscal((NotaFiscalVO) bean.toVO());
				faturasNF.add(fatNF);
			}
		}

		if (listaFaturasAssociadas != null) {
			for (FaturaNotaFiscalBean fatura : listaFaturasAssociadas) {
				faturasNF.add(fatura);
			}
		}

		if (faturasNF != null && faturasNF.size() > 0) {
			bean.setFaturasNotaFiscal(faturasNF);
		}

		bean.setCofinsPercentual(Funcoes.isNumeric(this.textPercCofins.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercCofins.getText())) : 0d);
		bean.setCofinsValor(Funcoes.isNumeric(this.textValorCofins.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorCofins.getText())) : 0d);
		bean.setIrrfPercentual(Funcoes.isNumeric(this.textPercIrrf.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercIrrf.getText())) : 0d);
		bean.setIrrfValor(Funcoes.isNumeric(this.textValorIrrf.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorIrrf.getText())) : 0d);
		bean.setInssPercentual(Funcoes.isNumeric(this.textPercInss.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercInss.getText())) : 0d);
		bean.setInssValor(Funcoes.isNumeric(this.textValorInss.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorInss.getText())) : 0d);
		bean.setCsllPercentual(Funcoes.isNumeric(this.textPercCsll.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercCsll.getText())) : 0d);
		bean.setCsllValor(Funcoes.isNumeric(this.textValorCsll.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorCsll.getText())) : 0d);
		bean.setIssPercentual(Funcoes.isNumeric(this.textPercIss.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercIss.getText())) : 0d);
		bean.setIssValor(Funcoes.isNumeric(this.textValorIss.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorIss.getText())) : 0d);
		bean.setPisPercentual(Funcoes.isNumeric(this.textPercPis.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercPis.getText())) : 0d);
		bean.setPisValor(Funcoes.isNumeric(this.textValorPis.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorPis.getText())) : 0d);

		bean.setPercentualISSRetido(Funcoes.isNumeric(this.textPercIssRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercIssRetido.getText())) : 0d);
		bean.setValorISSRetido(Funcoes.isNumeric(this.textValorIssRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorIssRetido.getText())) : 0d );
		bean.setPercentualInssRetido(Funcoes.isNumeric(this.textPercInssRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercInssRetido.getText())) : 0d);
		bean.setValorInssRetido(Funcoes.isNumeric(this.textValorInssRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorInssRetido.getText())) : 0d);
		bean.setPercentualCofinsRetido(Funcoes.isNumeric(this.textPercCofinsRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercCofinsRetido.getText())) : 0d);
		bean.setValorCofinsRetido(Funcoes.isNumeric(this.textValorCofinsRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorCofinsRetido.getText())) : 0d);
		bean.setPercentualCsllRetido(Funcoes.isNumeric(this.textPercCsllRetido.getText() ) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercCsllRetido.getText())) : 0d);
		bean.setValorCsllRetido(Funcoes.isNumeric(this.textValorCsllRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorCsllRetido.getText())) : 0d);
		bean.setPercentualIrrfRetido(Funcoes.isNumeric(this.textPercIrrfRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercIrrfRetido.getText())) : 0d);
		bean.setValorIrrfRetido(Funcoes.isNumeric(this.textValorIrrfRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorIrrfRetido.getText())) : 0d);
		bean.setPercentualPisRetido(Funcoes.isNumeric(this.textPercPisRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textPercPisRetido.getText())) : 0d );
		bean.setValorPisRetido(Funcoes.isNumeric(this.textValorPisRetido.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(this.textValorPisRetido.getText())) : 0d);


		bean.setInssPercentualOriginal(textPercInss.getPercentualOriginal());
		bean.setCofinsPercentualOriginal(textPercCofins.getPercentualOriginal());
		bean.setCsllPercentualOriginal(textPercCsll.getPercentualOriginal());
		bean.setIrrfPercentualOriginal(textPercIrrf.getPercentualOriginal());
		bean.setIssPercentualOriginal(textPercIss.getPercentualOriginal());
		bean.setPisPercentualOriginal(textPercPis.getPercentualOriginal());


		bean.setPercentualIssRetidoOriginal(textPercIssRetido.getPercentualOriginal());
		bean.setPercentualInssRetidoOriginal(textPercInssRetido.getPercentualOriginal());
		bean.setPercentualCofinsRetidoOriginal(textPercCofinsRetido.getPercentualOriginal());
		bean.setPercentualCsllRetidoOriginal(textPercCsllRetido.getPercentualOriginal());
		bean.setPercentualIrrfRetidoOriginal(textPercIrrfRetido.getPercentualOriginal());
		bean.setPercentualPisRetidoOriginal(textPercPisRetido.getPercentualOriginal());

		if (Funcoes.isNumeric(labelImpostosSobre.getText())) {
			bean.setImpostoAcumulado(Double.parseDouble(Funcoes.limpaDecimal(labelImpostosSobre.getText())));
		}

		String tipo = getTipoCadastroSelecionado();
		// For convênio notes the agreement is read again from the database, replacing the one
		// attached above.
		if (tipo.equalsIgnoreCase("O") && !Funcoes.textoVazio(this.textCodigoCadastro)) {
			try {
				ConvenioVO convenio = (ConvenioVO) new ConvenioService().getVO(textFilial.getText(), textCodigoCadastro.getText());
				bean.setConvenio(convenio);
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Convênio não identificado.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		retorno = bean;

		return bean;
	}


	/**
	 * Writes the subtotal and, once a valid registration is set, reloads default rates and
	 * recalculates taxes; a null subtotal only triggers the recalculation.
	 */
	public void setSubTotal(Double subtotal) {
		if(subtotal != null) {
			textSubTotal.setText(Funcoes.formataDecimal(subtotal.doubleValue()));
		}
		if(Funcoes.isNumeric(textCodigoCadastro.getText()) && !labelCadastro.getText().equals("Não cadastrado")) {
			if(Funcoes.isNumeric(textSubTotal.getText())) {
				NotaFiscalBean bean = getBeanPreenchido();
				serviceNota.pegaValorImpostos(bean, true);
				serviceNota.calculaImpostosAlterados(bean);
				calcularImpostos();
			}
		}
	}

	
	/**
	 * Selects the combo item with the given type code, looks up the registration (checking pending
	 * notes) and, with a valid subtotal, recalculates and shows taxes.
	 */
	public void setCadastro(String tipoCadastro, String codigo) {
		for(int i=0; i < comboTipoCadastro.getItemCount(); i++) {
			if(((TipoCadastro) comboTipoCadastro.getItemAt(i)).tipo.equals(tipoCadastro)) {
				comboTipoCadastro.setSelectedIndex(i);
				break;
			}
		}
		textCodigoCadastro.setText(codigo);
		buscaCadastro(textCodigoCadastro.getText());
		if (Funcoes.isNumeric(textCodigoCadastro.getText()) && !labelCadastro.getText().equals("Não cadastrado")) {
			if (Funcoes.isNumeric(textSubTotal.getText())) {
				NotaFiscalBean bean = getBeanPreenchido();
				serviceNota.pegaValorImpostos(bean, true);
				serviceNota.calculaImpostosAlterados(bean);
				atualizaImpostos(bean);
			}
		}
	}


	public boolean isCadastroValidado() {
		return isCadastroValidado;
	}


	/**
	 * Printing needs a saved note: if isOK is false the user may save first. Printing uses the
	 * service's layout and commits; a failure rolls back. After a successful print with a zero
	 * closing interval the screen closes via Fechar.
	 */
	private void imprimir(NotaFiscalBean bean) {
		if (!isOK) {
			int resp = Funcoes.mensagem(this, "A nota fiscal deve ser salva antes de imprimir.\nDeseja salvar a nota fiscal?", Funcoes.MENSAGEM_PERGUNTA);
			if (resp == JOptionPane.YES_OPTION) {
				bean = salvar(false);
			}
		}
		if (isOK) {
			boolean impressaoOk = false;
			try {
				// Returns false when no layout model exists, which leads to the warning below.
				impressaoOk = serviceNota.imprimirNotaServico((NotaFiscalVO) bean.toVO());
				// Comita as alterações se tudo estiver ok
				Conexao.arquivaSQL();
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível imprimir a Nota Fiscal.\n"+e.getMessage(), e.getStackTrace());
				try {
					// Anula as alterações se houve algum problema
					Conexao.anulaSQL();
				} catch (Exception e1) {}
			}

			if(impressaoOk) {
				if (intervaloFecharTela == 0 && buttonFechar.isEnabled()) {
					buttonFechar.doClick();
				}
			} else {
				Funcoes.mensagem(this, "Não foi possível imprimir Nota Fiscal. Não foi encontrado modelo de layout.", Funcoes.MENSAGEM_AVISO);
			}
		}
	}


	/**
	 * Saves the note. Steps: allowed-branch check, emission configuration check, field validation,
	 * number uniqueness (non-electronic), then emission, persistence, requisition links and
	 * preview cancellation with commits. Then it either stays in view state or closes. Returns the
	 * static retorno, or null when stopped before validation.
	 */
	private NotaFiscalBean salvar(boolean fecharTela) {
		AbstractThreadBean bean = getBeanPreenchido();

		// "filiaisIntegracao" holds a comma-separated list of branch codes, e.g. "1,3" allows
		// branches 1 and 3 only.
		String[] aux = StringUtil.getValor(ParametrosGerais.getFiliaisIntegracao(), "filiaisIntegracao").split(",");

		if (bean != null && !Arrays.asList(aux).contains(String.valueOf(((NotaFiscalBean)bean).getFilial().getCodigo()))) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Filial não permitida para a emissão de nota fiscal.", Funcoes.MENSAGEM_AVISO);
			return null;
		}

		if(sistemaEmissaoNFSe!= null && sistemaEmissaoNFSe.equals(SistemaEmissaoNFSe.ENOTAS) && bean != null){
			NotaFiscalBean notaBean = (NotaFiscalBean) bean;

			IntegracaoEnotas integracao = new IntegracaoEnotas(notaBean);

			ConfiguracaoEnotasDto config = integracao.getConfiguracaoEnotas(notaBean.getFilial().getCodigo());

			// Under SistemaEmissaoNFSe.ENOTAS, a missing configuration or an API address
			// containing "thread" stops the save by dropping the bean.
			if(config == null) {
				Funcoes.mensagem(this,"Configuração para emissão de notas incompleta",Funcoes.MENSAGEM_AVISO);
				bean = null;
			}
			else if(config.getEnderecoAPI().contains("thread")) {
				Funcoes.mensagem(this,"Configuração inválida do Endereço da API",Funcoes.MENSAGEM_AVISO);
				bean = null;
			}
		}

		if (bean != null && validaCampos((NotaFiscalBean) bean)) {
			SplashMensagem splash = null;
			NotaFiscalBean beanNota = (NotaFiscalBean) bean;
			try {
				NotaFiscalBean notaUsada = null;
				// Non-electronic notes must not reuse a number/series pair; the message tells
				// whether the existing note must be reversed first.
				if(!isNotaFiscalEletronicaAtivada) {
					notaUsada = serviceNota.verificaNumeroSerieNotaFiscalDisponivel(
						beanNota.getFilial().getCodigo().toString(), 
						beanNota.getNumero().toString(), 
						beanNota.getSerie().getCodigo());

					if (notaUsada != null) {
						StringBuilder buf = new StringBuilder();
						
						buf.append("Há uma nota fiscal de saída com o número: ").append(notaUsada.getNumero());
						buf.append(", série: ").append(notaUsada.getSerie().getCodigo());
						buf.append(" (código: ").append(notaUsada.getCodigo()).append(")\n");
						buf.append("com a situação: \"").append(Tipos.tipoSituacaoNotaFiscal(notaUsada.getSituacao(), (notaUsada.getNumeroRps() != null))).append("\".\n");
						if (notaUsada.getSituacao().equalsIgnoreCase("A")) {
							buf.append("Para utilizar novamente essa numeração, deve-se ESTORNAR a nota.\nPor favor, verifique.");
						}
						else {
							buf.append("Não é possível reutilizar essa numeração.");
						}
						Funcoes.mensagem(this, buf.toString(), Funcoes.MENSAGEM_AVISO);
						return null;
					}
				}

				String idExterno = "";

				if(isNotaFiscalEletronicaAtivada) {
					isAguardando = true;
					if(tipoTela != 3 && tipoTela != 1) {
						buttonCancelar.setText("Fechar");
						buttonCancelar.setMnemonic('F');
					}
					serviceNota.serieAlterada(beanNota,textFilial.getText());

					// A new electronic note is inserted and committed before emission so it has a
					// code while the emission runs.
					if(isNotaFiscalEletronicaAtivada && beanNota.getCodigo() == null) {
						// Salva nota avulsa no banco
						serviceNota.insert(beanNota, null, textFilial.getText(), "", faturasAnexas, faturasConferidas);
						Conexao.arquivaSQL();
					}
					if(tipoTela == 3) {
						splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
					} else {
						splash = SplashMensagem.getInstancia(dialog);
					}
					splash.mostrar("Gerando nota fiscal. Por favor aguarde..");
					// The electronic note is generated only when the series neither prints notes
					// nor relates NFS-e; otherwise idExterno stays empty.
					if(!beanNota.getSerie().isImprimirNota() && !beanNota.getSerie().isRelacionarNfse() ) {
						idExterno =  serviceNota.gerarNotaFiscalEletronica(beanNota,textFilial.getText());
					} 
					if(splash != null) {
						splash.apagar();
					}
					serviceNota.corrigirObsRpsSerieAlterada(beanNota,textFilial.getText());

					if(sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS) {
						if(beanNota.getCodigo() != null) {
							serviceNota.update(beanNota, beanNota.getCodigo(), textFilial.getText(), null);
						} else {
							serviceNota.insert(beanNota, null, textFilial.getText(), "", faturasAnexas, faturasConferidas);
						}
						alteraStatusLabel(beanNota);
						Conexao.arquivaSQL();
					}
					alteraStatusLabel(beanNota);
					Conexao.arquivaSQL();
				}

				// Post-emission work runs only with an external id; in any other case, including
				// every non-electronic save, the else branch rolls back what was not yet
				// committed.
				if (!Funcoes.textoVazio(idExterno)) {
					alteraStatusLabel(beanNota);

					if(!isNotaFiscalEletronicaAtivada) {
						if(beanNota.getCodigo() != null) {
							serviceNota.update(beanNota, beanNota.getCodigo(), textFilial.getText(), null);
						} else {
							serviceNota.insert(beanNota, null, textFilial.getText(), "", faturasAnexas, faturasConferidas);
						}
					}
					salvarOuAtualizarRequisicaoNotaFiscal(beanNota);	

					// Cancela previas de faturamento geradas a partir desta nota.
					ReceberPagarService serviceRecPag = new ReceberPagarService();
					Date dataCancelamento = new Date();
					
					if(listaPreviasFaturamento != null) {
						for (ReceberPagarBean recBean : listaPreviasFaturamento) {
							serviceRecPag.cancelarReceberPagar(recBean.getFilial().getCodigo().toString(), recBean.getCodigo().toString(), dataCancelamento, Variaveis.login);
						}
					}
					
					Conexao.arquivaSQL();

					// Com a nota fiscal eletrônica ativada, inicia o
					// cronometro para fechar a tela sozinha
					if (isNotaFiscalEletronicaAtivada && tipoTela != 3) {
						labelDescStatusNota.setAviso(null);
						inicializaParametroFecharTela();
						if (cron == null) {
							inicializaCronometro();
						}
						cron.executarCronometro();
					}
					if(!isNotaFiscalEletronicaAtivada) isOK = true;
					isAguardando = false;
				} else {
					isOK = false;
					isAguardando = false;
					Conexao.anulaSQL();
				}


				// Keeping the screen open needs fecharTela false and a non-zero interval;
				// otherwise the countdown stops and the dialog hides, or the embedded panel
				// returns to view state.
				if (!fecharTela && intervaloFecharTela != 0) {
					alteraStatusLabel(beanNota);
					setStatus(1);
					controlaCampos();
				} else {
					if(isNotaFiscalEletronicaAtivada && cron != null) {
						cron.parar();
					}
					if (getTopLevelAncestor() == Laboratorio.getInstancia()) {
						setStatus(1);
						controlaCampos();
					} else {
						getTopLevelAncestor().setVisible(false);
					}
				}
			} catch (Exception e) {
				anularSQL();
				if(splash != null) {
					splash.apagar();
				}
				isOK = false;
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida: 1217");
			}
		}
		return retorno;
	}


	/**
	 * Links the note to each requisition: always insert under SistemaEmissaoNFSe.ENOTAS; with
	 * other systems, insert for a new note without RPS and update otherwise. Commits when at least
	 * one requisition exists.
	 */
	private void salvarOuAtualizarRequisicaoNotaFiscal(NotaFiscalBean beanNota) throws Exception {
		if(requisicoesBean != null && !requisicoesBean.isEmpty()) {

			if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS) {
				requisicoesBean.forEach(req -> new RequisicaoNotaFiscalService().insert(beanNota, req));
			} else {
				if(beanNota.getNumeroRps() == null && this.getStatus() == 2) {
					requisicoesBean.forEach(req -> new RequisicaoNotaFiscalService().insert(beanNota, req));
				} else {
					for (RequisicaoBean req : requisicoesBean) {
						new RequisicaoNotaFiscalService().update(beanNota, req, textFilial.getText(), null);
					}
				}	
			}
			Conexao.arquivaSQL();
		}
	}


	/**
	 * Rolls back, ignoring any failure, so the original error is the one reported.
	 */
	private void anularSQL() {
		try {
			Conexao.anulaSQL();
		} catch (Exception e1) {}
	}


	/**
	 * Recomputes every enabled/visible state. Input is enabled in new or edit state, unless the
	 * note is electronic and already OK or a return is awaited. Later assignments override earlier
	 * ones for the same component, e.g. Associar Faturas and Enviar E-mail are set more than once
	 * and the last wins.
	 */
	private void controlaCampos() {
		boolean enabled = (this.getStatus() == 3 || this.getStatus() == 2)
				&& (!isNotaFiscalEletronicaAtivada || !isOK) && !isAguardando;
		boolean enableJuridica = tipoTela == 1 || tipoTela == 3;

		String situacao = retorno != null && !Funcoes.textoVazio(retorno.getSituacao()) ? retorno.getSituacao() : " ";

		itemEnviarEmail.setVisible(acessoEnviarEmail && NotaFiscalSaida.enviarEmailAtivo());
		comboTipoCadastro.setEnabled(false);

		textCodigoCadastro.setEnabled(enabled && tipoTela == 3);
		buttonBuscaCadastro.setEnabled(enabled && tipoTela == 3);
		textSubTotal.setEnabled(enabled && tipoTela == 3);
		textCodigoSerie.setEnabled(enabled);
		// The number can be typed only when the static series both prints notes and relates NFS-e.
		textNumeroNota.setEnabled(enabled && serie != null && serie.isImprimirNota() && serie.isRelacionarNfse());
		textDataEmissao.setEnabled(enabled);
		textValorIrrf.setEnabled(enabled);
		textValorIss.setEnabled(enabled);
		textValorPis.setEnabled(enabled);
		textValorCsll.setEnabled(enabled);
		textValorCofins.setEnabled(enabled);
		textValorInss.setEnabled(enabled);
		textValorIssRetido.setEnabled(enabled);
		textValorInssRetido.setEnabled(enabled);
		textValorCofinsRetido.setEnabled(enabled);
		textValorCsllRetido.setEnabled(enabled);
		textValorIrrfRetido.setEnabled(enabled);
		textValorPisRetido.setEnabled(enabled);
		textCodigoServico.setEnabled(enabled);
		textCodigoForma.setEnabled(enabled);
		textParcela.setEnabled(enabled);
		textDataParcela.setEnabled(enabled);
		textValorParcela.setEnabled(enabled);

		textPercIrrf.setEnabled(enabled);
		textPercIss.setEnabled(enabled);
		textPercPis.setEnabled(enabled);
		textPercCsll.setEnabled(enabled);
		textPercCofins.setEnabled(enabled);
		textPercInss.setEnabled(enabled);
		textPercIssRetido.setEnabled(enabled);
		textPercInssRetido.setEnabled(enabled);
		textPercCofinsRetido.setEnabled(enabled);
		textPercCsllRetido.setEnabled(enabled);
		textPercIrrfRetido.setEnabled(enabled);
		textPercPisRetido.setEnabled(enabled);

		buttonAssociarFaturas.setEnabled(enabled);
		buttonBuscaSerie.setEnabled(enabled);
		buttonBuscaDataEmissao.setEnabled(enabled);
		buttonBuscaServico.setEnabled(enabled);
		buttonBuscaForma.setEnabled(enabled);
		buttonBuscaDataParcela.setEnabled(enabled);
		buttonOKParcela.setEnabled(enabled);
		textFilial.setEnabled(tipoTela == 3 && getStatus() != 1);
		buttonBuscaFilial.setEnabled(tipoTela == 3 && getStatus() != 1);

		buttonNovo.setEnabled((isOK || !isAguardando) && this.getStatus() == 1);
		buttonEditar.setEnabled(!isOK && !isAguardando && this.getStatus() == 1);

		if (situacao.equals("A") || situacao.equals("C") || situacao.equals("S")) {
			buttonEditar.setEnabled(false);
		}

		if (retorno != null && retorno.getNumeroRps() != null && situacao.equalsIgnoreCase("A")) {
			buttonSincronizar.setVisible(false);
		}

		if (retorno != null && retorno.getNumeroRps() != null && situacao.equalsIgnoreCase("X")
				&& this.getStatus() == 3 && tipoTela == 3) {
			buttonSalvar.setVisible(true);
			buttonSalvar.setText("Reenviar");
		}

		if (retorno != null && retorno.getNumeroRps() == null && this.getStatus() == 2) {
			buttonSalvar.setText("Salvar");
		}

		if (tipoTela != 3) {
			buttonSalvar.setVisible(true);
		}

		if (isOK && getStatus() == 1 && (situacao.equalsIgnoreCase("R") || situacao.equalsIgnoreCase("D"))) {
			buttonSalvar.setEnabled(false);
		}
		
		if (situacao.equalsIgnoreCase("A") && isOK) {
		    buttonSalvar.setEnabled(false);
		}

		if (this.getStatus() == 2) {
			buttonSalvar.setText("Salvar");
			buttonSalvar.setEnabled(true);
		}

		// By precedence this is (legal-entity mode and editable state) or individual mode, so the
		// individual dialog always keeps Cancelar enabled.
		buttonCancelar.setEnabled(
				enableJuridica && !isAguardando && !isOK && getStatus() != 1 || !enableJuridica);
		buttonAssociarFaturas.setEnabled(!isAguardando);
		buttonImprimir.setEnabled(isOK && !isAguardando && this.getStatus() == 1);
		buttonFechar.setEnabled(this.getStatus() == 1 || isAguardando || isOK);
		buttonAssociarFaturas.setVisible(tipoTela == 3);
		buttonAssociarFaturas.setEnabled(this.getStatus() == 2 && !isAguardando);
		tableParcela.setEnabled(enabled);
		textObs.setEnabled(enabled);
		buttonOpcoesNfse.setEnabled(!isAguardando);

		String filial = Funcoes.textoVazio(textFilial) ? Variaveis.filialPadrao : textFilial.getText();
		// E-mail is offered only when the branch allows it and the note has a number.
		boolean podeEnviarEmail = this.podeEnviarEmailNotaFiscal(filial) && (retorno != null && retorno.getNumero() != null);

		itemEnviarEmail.setVisible(podeEnviarEmail);

		boolean podeBaixarXML = isNotaFiscalEletronicaAtivada && retorno != null && retorno.getXmlNfse() != null;

		itemBaixarXML.setVisible(podeBaixarXML);

		boolean podeBaixarPDF = isNotaFiscalEletronicaAtivada && retorno != null && retorno.getPdfRps() != null;

		itemBaixarPDF.setVisible(podeBaixarPDF);

		buttonOpcoesNfse.setVisible(
				tipoTela == 2 || (podeEnviarEmail || podeBaixarXML || podeBaixarPDF));

		// A note with an NFS-e key in a situation other than X, A, D, C or S cannot be saved or
		// edited again.
		if (situacaoPermiteEdicao()) {
			buttonSalvar.setEnabled(false);
			buttonEditar.setEnabled(false);
		}
	}


	/**
	 * Returns false when EmailUtil fails, after showing the error; the statement is closed in
	 * every case.
	 */
	private boolean podeEnviarEmailNotaFiscal(String filial) {
		Statement st = Conexao.getStatement();
		boolean retorno = false;
		try {
			retorno = new EmailUtil().podeEnviarEmailNotaFiscal(st, filial);
		} catch (EmailUtilException e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível identificar o envio de e-mail da filial", e
					.getStackTrace());
			return retorno;
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}


	// True when the note already has an NFSe key and its situation is none of X, A, D, C or S
	private boolean situacaoPermiteEdicao() {
		// controlaCampos calls this as its final step, so a true result overrides any earlier
		// enabling of Salvar and Editar.
		return retorno != null && !Funcoes.textoVazio(retorno.getChaveNfse())
				&& !retorno.getSituacao().equals("X") && !retorno.getSituacao().equals("A")
				&& !retorno.getSituacao().equals("D") && !retorno.getSituacao().equals("C")
				&& !retorno.getSituacao().equals("S");
	}


	/**
	 * Runs the form checks, then the tax checks, then the bean-level rules in order, stopping at
	 * the first failure with a message and focus on the field. A null bean stops at the service
	 * check, so later checks can read it. Systems other than SistemaEmissaoNFSe.ENOTAS are
	 * refused.
	 */
	private boolean validaCampos(NotaFiscalBean bean) {
		if (!validaCampos()) {
			return false;
		}

		if (bean != null) {

			if (!validarImpostos(bean)) {
				return false;
			}
		}

		if (bean == null || bean.getServico() == null || bean.getServico().getServico() == null) {
			Funcoes.mensagem(this, "Serviço não informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoServico);
			return false;
		}

		if (modeloParcela.getRowCount() == 0 && tipoTela != 2) {
			Funcoes.mensagem(this, "Forma de pagamento não informada.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoForma);
			return false;
		}

		// The installment sum (rounded to two decimals) must equal the net label exactly, except
		// in the individual dialog.
		if (this.getSomaParcelas().doubleValue() != Double
				.parseDouble(Funcoes.limpaDecimal(this.labelTotal.getText())) && tipoTela != 2) {
			Funcoes.mensagem(this, "A soma das parcelas é diferente do valor da nota.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textParcela);
			return false;
		}

		if (bean.getValor() <= 0.00) {
			Funcoes.mensagem(this, "O valor líquido da nota deve ser maior que zero.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textParcela);
			return false;
		}
		if (!Funcoes.textoVazio(textSubTotal.getText()) && Double.parseDouble(Funcoes.limpaDecimal(textSubTotal.getText())) <= 0.00) {
			Funcoes.mensagem(this, "O valor líquido da nota deve ser maior que zero.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textSubTotal);
			return false;
		}

		if (bean != null && sistemaEmissaoNFSe != SistemaEmissaoNFSe.ENOTAS) {
			Funcoes.mensagem(this, "Não foi possível gerar a nota fiscal.\n"
					+ "Verifique as configurações", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoSerie);
			return false;
		}

		if (bean != null && bean.getPaciente() != null && tipoTela == 2) {
			PacienteVO paciente = bean.getPaciente();

			if (paciente.getCidade() != null && paciente.getCidade().getCodigoIbge() == null) {

				Funcoes.mensagem(this,
						"Não foi possível enviar a Nota Fiscal.\n"
								+ "Não foi encontrado o Código do IBGE no cadastro da Cidade.",
						JOptionPane.WARNING_MESSAGE);

				ScreenUtil.requisitarFoco(textCodigoCadastro);
				return false;
			}
		}

		if (!camposValidos(bean)) {
			return false;
		}

		return true;
	}


	/**
	 * Checks the tomador data needed for transmission: convênio outside the individual dialog,
	 * patient inside it. City must have an IBGE code, a convênio needs a CNPJ, and a filled CEP
	 * must have 8 characters after removing "-", so "12345-678" passes and "1234-567" fails.
	 */
	private boolean camposValidos(NotaFiscalBean bean) {
		ConvenioVO convenio = null;
		PacienteVO paciente = null;

		if (bean != null && tipoTela != 2) {
			convenio = bean.getConvenio();

		} else if (bean != null && tipoTela == 2) {
			paciente = bean.getPaciente();
		}

		String cepCadastro = (paciente != null) ? paciente.getCep() : (convenio != null ? convenio.getCep() : null);
		CidadeVO cidade = (paciente != null) ? paciente.getCidade() : (convenio != null ? convenio.getCidade() : null);

		if (cidade != null && cidade.getCodigoIbge() == null) {

			Funcoes.mensagem(this,
					"Não foi possível enviar a Nota Fiscal.\nNão foi encontrado o Código do IBGE no cadastro da Cidade.",
					JOptionPane.WARNING_MESSAGE);

			ScreenUtil.requisitarFoco(textCodigoCadastro);
			return false;
		}

		if (convenio != null && Funcoes.textoVazio(convenio.getCnpj())) {

			Funcoes.mensagem(this,
					"Não foi possível enviar a Nota Fiscal.\nNão foi encontrado o CNPJ no cadastro do Convenio.",
					JOptionPane.WARNING_MESSAGE);

			ScreenUtil.requisitarFoco(textCodigoCadastro);
			return false;
		}

		if (!Funcoes.textoVazio(cepCadastro)) {
			String cep = cepCadastro.replace("-", "");
			if (cep.length() != 8) {

				Funcoes.mensagem(this,
						"Não foi possível enviar a Nota Fiscal.\nCEP inválido no cadastro do Convenio.",
						JOptionPane.WARNING_MESSAGE);

				ScreenUtil.requisitarFoco(textCodigoCadastro);
				return false;
			}
		}
		return true;
	}


	/**
	 * Form-level checks in order: service (skipped while the search button flag is set), branch,
	 * series, number (required when a system other than SistemaEmissaoNFSe.ENOTAS is set), date
	 * presence and validity, registration, and known series.
	 */
	private boolean validaCampos() {

		if (!verificaButtonServicoClickado && Funcoes.textoVazio(textCodigoServico.getText())) {
			Funcoes.mensagem(this, "Serviço não informado", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoServico);
			verificaButtonServicoClickado = false;
			return false;
		}

		if (Funcoes.textoVazio(textFilial.getText())) {
			Funcoes.mensagem(this, "Filial não informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textFilial);
			return false;
		}

		if (Funcoes.textoVazio(textCodigoSerie.getText())) {
			Funcoes.mensagem(this, "Série não informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoSerie);
			return false;
		}

		if (sistemaEmissaoNFSe != null && sistemaEmissaoNFSe != SistemaEmissaoNFSe.ENOTAS
				&& Funcoes.textoVazio(textNumeroNota.getText())) {
			Funcoes.mensagem(this, "Número da nota fiscal não informado.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textNumeroNota);
			return false;
		}

		if (Funcoes.textoVazio(textDataEmissao.getText())) {
			Funcoes.mensagem(this, "Data de emissão não informada.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataEmissao);
			return false;
		}

		if (!Funcoes.textoVazio(textDataEmissao.getText()) && !Funcoes.verificaData(textDataEmissao.getText())) {
			Funcoes.mensagem(this, "Data de emissão inválida.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataEmissao);
			return false;
		}

		if (Funcoes.textoVazio(textCodigoCadastro.getText()) || this.labelCadastro.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cadastro não informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoCadastro);
			return false;
		}

		if (!Funcoes.textoVazio(textCodigoSerie.getText())
				&& this.labelDescSerie.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Série não localizada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoSerie);
			return false;
		}

		return true;
	}


    /**
     * Every rate and value must be non-negative, and a note cannot carry both ISS due and ISS
     * retained above zero.
     */
    private boolean validarImpostos(NotaFiscalBean bean) {
        if (bean.getCofinsPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de COFINS deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercCofins);
            return false;
        }
        if (bean.getCofinsValor() < 0) {
            Funcoes.mensagem(this, "O valor de COFINS é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorCofins);
            return false;
        }
        if (bean.getCsllPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de CSLL deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercCsll);
            return false;
        }
        if (bean.getCsllValor() < 0) {
            Funcoes.mensagem(this, "O valor de CSLL é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorCofins);
            return false;
        }
        if (bean.getInssPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de INSS deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercInss);
            return false;
        }
        if (bean.getInssValor() < 0) {
            Funcoes.mensagem(this, "O valor de INSS é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorInss);
            return false;
        }
        if (bean.getInssPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de INSS deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercInss);
            return false;
        }
        if (bean.getInssValor() < 0) {
            Funcoes.mensagem(this, "O valor de INSS é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorInss);
            return false;
        }
        if (bean.getIrrfPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de IRRF deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercIrrf);
            return false;
        }
        if (bean.getIrrfValor() < 0) {
            Funcoes.mensagem(this, "O valor de IRRF é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorIrrf);
            return false;
        }
        if (bean.getIssPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de ISS deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercIss);
            return false;
        }
        if (bean.getIssValor() < 0) {
            Funcoes.mensagem(this, "O valor de ISS é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorIss);
            return false;
        }
        if (bean.getPisPercentual() < 0) {
            Funcoes.mensagem(this, "O percentual de PIS deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercPis);
            return false;
        }
        if (bean.getPisValor() < 0) {
            Funcoes.mensagem(this, "O valor de PIS é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorPis);
            return false;
        }

        if (bean.getPercentualISSRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de ISS RETIDO deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercIssRetido);
            return false;
        }
        if (bean.getValorISSRetido() < 0) {
            Funcoes.mensagem(this, "O valor de ISS RETIDO é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorIssRetido);
            return false;
        }
        if (bean.getPercentualInssRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de INSS RETIDO deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercInssRetido);
            return false;
        }
        if (bean.getValorISSRetido() < 0) {
            Funcoes.mensagem(this, "O valor de ISS RETIDO é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorInssRetido);
            return false;
        }
        if (bean.getPercentualCofinsRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de COFINS RETIDO deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercCofinsRetido);
            return false;
        }
        if (bean.getValorCofinsRetido() < 0) {
            Funcoes.mensagem(this, "O valor de COFINS RETIDO é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorCofinsRetido);
            return false;
        }
        if (bean.getPercentualCsllRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de CSLL RETIDO deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercCsllRetido);
            return false;
        }
        if (bean.getValorCsllRetido() < 0) {
            Funcoes.mensagem(this, "O valor de CSLL RETIDO é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorCsllRetido);
            return false;
        }
        if (bean.getPercentualIrrfRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de IRRF RETIDO deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercIrrfRetido);
            return false;
        }
        if (bean.getValorIrrfRetido() < 0) {
            Funcoes.mensagem(this, "O valor de IRRF RETIDO é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorIrrfRetido);
            return false;
        }
        if (bean.getPercentualPisRetido() < 0) {
            Funcoes.mensagem(this, "O percentual de PIS RETIDO deve ser maior ou igual a zero.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPercPisRetido);
            return false;
        }
        if (bean.getValorPisRetido() < 0) {
            Funcoes.mensagem(this, "O valor de PIS RETIDO é menor que zero. Verifique se há impostos acumulados.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textValorPisRetido);
            return false;
        }

        if (bean.getIssValor() > 0) {
            if (bean.getValorISSRetido() > 0) {
                Funcoes.mensagem(this,
                        "Não é possível informar valor de ISS devido e retido na mesma nota fiscal.",
                        Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textValorIss);
                return false;
            }
        }

        return true;
    }


    /**
     * Sums the net totals of the installments at four decimals and rounds to two; returns 0.0 when
     * the form cannot be turned into a bean. It calls getBeanPreenchido, so retorno is reassigned.
     */
    public Double getSomaParcelas() {
        NotaFiscalBean notaAux = getBeanPreenchido();
        if (notaAux == null)
            return 0.0;
        Iterator it = notaAux.getParcelas().iterator();
        BigDecimal soma = (new BigDecimal(0)).setScale(4, RoundingMode.HALF_UP);
        while (it.hasNext()) {
            ReceberPagarBean bean = (ReceberPagarBean) it.next();
            soma = soma.add(BigDecimal.valueOf(bean.getValorTotal().doubleValue()).setScale(4, RoundingMode.HALF_UP));
        }
        soma = soma.setScale(2, RoundingMode.HALF_UP);
        return soma.doubleValue();
    }


    public void setDataEmissao(Date data) {
        if (data != null) {
            textDataEmissao.setText(Funcoes.formataData(data));
        }
    }


    /**
     * Accepts invoice codes as varargs; each must parse as an integer when the bean is built.
     */
    public void setFaturasRelacionadas(String... faturas) {
        this.faturasAnexas = faturas;
    }


    /**
     * Opens the plan/cost-centre editor for the row's installment with the invoice summary; on OK
     * the row's bean gets new sets copied from the dialog, or null when the dialog returns none.
     */
    private void editarPlanoCusto(int linha) {
        if (modeloParcela.getValueAt(linha, 4) != null && modeloParcela.getValueAt(linha, 4) instanceof ReceberPagarBean) {
            ParcelaPlanoCusto plc = ParcelaPlanoCusto.novaInstancia(
                    this.getTopLevelAncestor(),
                    textFilial.getText()
            );
            ReceberPagarBean bean = (ReceberPagarBean) modeloParcela.getValueAt(linha, 4);
            ReceberPagarService service = new ReceberPagarService();
            if (plc != null) {
                plc.setReceberPagar(bean);
                plc.setService(service);
                plc.setPlanoContas(bean.getPlanosContas());
                plc.setCentroCusto(bean.getCentrosCusto());
                plc.setResumo(resumo);
                plc.atualizarPlanosCustos();
                plc.setVisible(true);
                if (plc.getOK()) {
                    ReceberPagarBean b = (ReceberPagarBean) modeloParcela.getValueAt(linha, 4);
                    if (plc.getPlanoConta() != null)
                        b.setPlanosContas(new HashSet<>(plc.getPlanoConta()));
                    else
                        b.setPlanosContas(null);
                    if (plc.getCentroCusto() != null)
                        b.setCentrosCusto(new HashSet<>(plc.getCentroCusto()));
                    else
                        b.setCentrosCusto(null);
                }
            }
        }
    }


    /**
     * Lists the numbers of the notes composing the tax base, e.g. "12, 15"; returns a single space
     * when there are none.
     */
    public String getComposicao(NotaFiscalBean bean) {
        StringBuilder composicao = new StringBuilder();
        ArrayList<NotaFiscalVO> setComposicao = new NotaFiscalService().getComposicaoImpostosNota(bean);
        Iterator<NotaFiscalVO> it = setComposicao.iterator();
        while (it.hasNext()) {
            NotaFiscalVO aux = it.next();
            if (composicao.length() > 0)
                composicao.append(", ");
            composicao.append(aux.getNumero());
        }
        if (composicao.length() == 0)
            composicao.append(" ");

        return composicao.toString();
    }


    /**
     * Nothing needs to happen when another application takes the clipboard.
     */
    @Override
    @Deprecated
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }


    /**
     * Cash entries supplied by the caller; used for the payment method and the observation text.
     */
    public void setLancamentosPagamentos(Set lancamentosPagamentos) {
        this.lancamentosPagamentos = lancamentosPagamentos;
    }


    public void setRequisicaoBean(List<RequisicaoBean> requisicoesBean) {
        this.requisicoesBean = requisicoesBean;
    }


    private List<RequisicaoBean> getRequisicoesBean() {
        return requisicoesBean;
    }


    public void setNomePagador(String nomePagador) {
        this.nomePagador = nomePagador;
    }


    public void setCpfPagador(String cpfPagador) {
        this.cpfPagador = cpfPagador;
    }


    /**
     * New note: clears the form keeping the branch field, then sets the default branch and today's
     * date. controlaCampos runs before the default series is loaded and validated.
     */
    private void novo() {
        limparCampos(false);

        textFilial.setText(Variaveis.filialPadrao);
        getDescricaoFilial(textFilial.getText());
        controlaCampos();
        textDataEmissao.setText(Funcoes.formataData(new Date()));

        ScreenUtil.requisitarFoco(textFilial);

        validaSeriePadraoBloqueioAcesso();
    }


    /**
     * Needs a valid form, a convênio and a non-zero value; opens the association dialog with the
     * current associations and keeps its result only on OK.
     */
    private void associarFaturas() {

        if (!validaCampos())
            return;

        NotaFiscalBean notaBean = getBeanPreenchido();

        // valida atributos da nota fiscal
        if (notaBean.getConvenio() == null) {
            Funcoes.mensagem(this, "É necessário informar o convênio da nota fiscal.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textCodigoCadastro);
            return;
        }
        if (notaBean.getValor() == null || notaBean.getValor().doubleValue() == 0.0) {
            Funcoes.mensagem(this, "É necessário informar o valor da nota fiscal.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textSubTotal);
            return;
        }

        // exibe faturas para associação
        AssociarFaturasNota telaAssociar = AssociarFaturasNota
                .novaInstancia(
                        (Window) this.getTopLevelAncestor(),
                        notaBean,
                        listaFaturasAssociadas);

        telaAssociar.setVisible(true);

        if (telaAssociar.getOK()) {
            listaFaturasAssociadas = telaAssociar.getFaturasAssociadas();
        }

    }



    /**
     * Opens the legal-entity note search for the branch and loads the chosen note. When nothing is
     * chosen or loaded, it returns to view state with the branch editable. It always clears the
     * awaiting flag and refreshes the fields.
     */
    private void editar() {
        NotaFiscalService notaFiscalService = new NotaFiscalService();
        NotaFiscalVO notaVO = (NotaFiscalVO) notaFiscalService.pesquisaNotaFiscalPessoaJuridica(
                this.getTopLevelAncestor(),
                new NotaFiscalVO(),
                "Pesquisando notas fiscais de pessoa jurídica", textFilial.getText()
        );
        if (notaVO != null) {
            try {
                NotaFiscalBean notaBean = (NotaFiscalBean) new NotaFiscalService().get(notaVO.getFilial().getCodigo().toString(),
                        notaVO.getCodigo().toString());
                if (notaBean != null) {
                    preencheDados(notaBean, null, this.listaPreviasFaturamento);
                } else {
                    setStatus(1);
                    textFilial.setEnabled(true);
                    buttonBuscaFilial.setEnabled(true);
                    ScreenUtil.requisitarFoco(textFilial);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this.getTopLevelAncestor(),
                        "Não foi possível carregar os dados da nota fiscal.\n" + e.getMessage(),
                        e.getStackTrace()
                );
            }
        } else {
            setStatus(1);
            textFilial.setEnabled(true);
            buttonBuscaFilial.setEnabled(true);
            ScreenUtil.requisitarFoco(textFilial);
        }
        isAguardando = false;
        controlaCampos();
    }



    /**
     * Exposes the static flag, so any instance reports the state of the last save or
     * authorization.
     */
    public boolean isOk() {
        return isOK;
    }
}
