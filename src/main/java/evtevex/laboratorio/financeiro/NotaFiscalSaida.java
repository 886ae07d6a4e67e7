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

/**
 * Screen for an outgoing invoice, shown either as a modal dialog built by the novaInstancia
 * factories or as a panel. Several fields are static, so every instance shares them and each
 * factory call overwrites them.
 */
public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {

    public static final int TIPO_TELA_DIALOG_JURIDICA = 1;
    public static final int TIPO_TELA_DIALOG_FISICA = 2;
    public static final int TIPO_TELA_PANEL_JURIDICA = 3;
    private final int COLUNA_PARCELA_PARCELA = 0;
    private final int COLUNA_PARCELA_VENCIMENTO = 1;
    private final int COLUNA_PARCELA_VALOR_BRUTO = 2;
    private final int COLUNA_PARCELA_VALOR_LIQUIDO = 3;
    private final int COLUNA_PARCELA_BEAN = 4;

    private boolean isPesquisandoFilial = false;
    private final String CAMPO_OBSERVACAO = "campoObs";

    private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;

    /**
     * Cadastro kinds, each pairing a one-letter code with the description that Tipos.tipoCadastro
     * gives for that code.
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

        /**
         * The combo box shows what toString returns, so the user sees the description rather than
         * the one-letter code.
         */
        @Override
        public String toString() {
            return descricao;
        }

    }
    NotaFiscalBean beanNota = new NotaFiscalBean();
    NotaFiscalService serviceNota = new NotaFiscalService();
	ConvenioService serviceConvenio = new ConvenioService();
	EntidadeService serviceEntidade = new EntidadeService();
	PacienteService servicePaciente = new PacienteService();
    SeriesService serviceSerie = new SeriesService();
    ServicoService serviceServico = new ServicoService();
    FormaPagamentoService serviceFormaPagamento = new FormaPagamentoService();
    FormaPagamentoParcelaService serviceFormaPagamentoParcela = new FormaPagamentoParcelaService();
    JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'E', this);
    JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    JButton buttonAssociarFaturas = ComponenteFactory.novoJButton("Associar Faturas", 'A', this);
    JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this);
    JButton buttonOpcoesNfse = ComponenteFactory.novoJButton("Op\u00e7\u00f5es NFSe", 'O', this);
    JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
    JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
    JButton buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true);
    JButton buttonImpostos = ComponenteFactory.novoJButton("Impostos \u25ba", 'm', this);
    JButton buttonBuscaServico = ComponenteFactory.novoJButton(this, true);
    JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
    JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);
    JButton buttonOKParcela = ComponenteFactory.novoJButton("OK", this);
    JButton buttonSincronizar = ComponenteFactory.novoJButton("Sincronizar", this);
    TTextField textCodigoSerie = new TTextField(2);
    TTextField textNumeroNota = new TTextField(8, 1);

    TTextField textDataEmissao = new TTextField(10, 4);
    TTextField textCodigoCadastro = new TTextField(12, 1);
    TTextField textValorIrrf = new TTextField(10, 2);
    TTextField textValorIss = new TTextField(10, 2);
    TTextField textValorPis = new TTextField(10, 2);
    TTextField textValorCsll = new TTextField(10, 2);
    TTextField textValorCofins = new TTextField(10, 2);
    TTextField textValorInss = new TTextField(10, 2);
    TTextField textValorIssRetido = new TTextField(10, 2);
    TTextField textValorInssRetido = new TTextField(10, 2);
    TTextField textValorCofinsRetido = new TTextField(10, 2);
    TTextField textValorCsllRetido = new TTextField(10, 2);
    TTextField textValorIrrfRetido = new TTextField(10, 2);
    TTextField textValorPisRetido = new TTextField(10, 2);
    TTextField textCodigoServico = new TTextField(5, 1);
    TTextField textCodigoForma = new TTextField(5, 1);
    TTextField textParcela = new TTextField(3, 1);
    TTextField textDataParcela = new TTextField(10, 4);
    TTextField textValorParcela = new TTextField(10, 2);
    TTextField textSubTotal = new TTextField(10, 2);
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
     * This field is static and shared by all instances. The first novaInstancia overload writes
     * the filial into it, and enviarEmailAtivo reads it, so it holds the filial of the last dialog
     * opened through that overload.
     */
    private static TTextField textFilial = new TTextField(8, 1);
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
     * Only paciente, convenio and empresa can be picked here, even though the enum declares seven
     * kinds.
     */
    JComboBox comboTipoCadastro = new JComboBox<>(new TipoCadastro[]{
        TipoCadastro.PACIENTE, TipoCadastro.CONVENIO, TipoCadastro.EMPRESA});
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

    JTextArea textObs = new JTextArea(new TTextAreaDocument(500));
    JPopupMenu pop = new JPopupMenu();
    JMenuItem itemParcela = ComponenteFactory.novoJMenuItem(pop, "Editar parcela", this);
    JMenuItem itemPlano = ComponenteFactory.novoJMenuItem(pop, "Editar plano de contas/centro de custos", this);
    JMenuItem itemNumeroTipo = ComponenteFactory.novoJMenuItem(pop, "Editar o n\u00famero e tipo do t\u00edtulo da parcela", this);
    private String[] faturasAnexas = null;
    private boolean[] faturasConferidas = null;
    private int status = 1;
    private String resumo = "";
    private AbstractThreadVO cadastroVO = null;
    private Set<LancamentoBean> lancamentosPagamentos = null;
    private String nomePagador = null;
    private String cpfPagador = null;
    /**
     * This stays at TIPO_TELA_PANEL_JURIDICA until a dialog factory runs. After that it keeps the
     * last factory's value, because the field is static.
     */
    private static int tipoTela = TIPO_TELA_PANEL_JURIDICA;
    /**
     * The first dialog factory resets this to null and the editing factory sets it to the note
     * being edited.
     */
    private static NotaFiscalBean retorno = null;
    private ServicoVO servico = null;
    private String filaImpressaoNfse = null;
    /**
     * This caches the result of the last isNotaFiscalEletronicaAtivada(SeriesVO) call and is
     * shared by all instances.
     */
    private static boolean isNotaFiscalEletronicaAtivada = false;
    private static boolean isOK = false;
    private static boolean isAguardando = false;
    private static boolean isEmailEnviado = false;
    private List<RequisicaoBean> requisicoesBean = null;
    private Set<FaturaNotaFiscalBean> listaFaturasAssociadas = null;
    private Timer timerTela = null;
    private Timer timer = null;
    private int intervaloFecharTela = 60000;
    private CronometroRegressivo cron = null;
    private static DialogNotaFiscalSaida dialog = null;
    private int contadorTimer = 0;
    /**
     * This is evaluated once, when the field is initialised during construction, so access changes
     * made later are not seen by this instance.
     */
    private boolean acessoEnviarEmail = Acesso.getAcesso(getAcessoEmail());
    private ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;
    private String filialAtual = null;
    private ArrayList<NotaFiscalBean> notasPendentes = null;
    private boolean isCadastroValidado = true;
    private Window telaPai = null;

    /**
     * Each factory call overwrites the static serie, so an older open instance that reads it sees
     * the newest lookup.
     */
    private static SeriesVO serie = null;
    public boolean verificaButtonServicoClickado = false;

    /**
     * This builds a new-note dialog for the default filial in Variaveis.filialPadrao.
     */
    public static DialogNotaFiscalSaida novaInstancia(
    Window pai,
    boolean isPessoaFisica,
    ArrayList<ReceberPagarBean> listaPreviasFaturamento
    ) {
         return NotaFiscalSaida.novaInstancia(pai, isPessoaFisica, listaPreviasFaturamento, Variaveis.filialPadrao);
    }

    /**
     * This builds a new-note dialog for the given filial. It returns null when no series is
     * configured or the lookup fails, so callers must check for null. The dialog is modal and is
     * not shown here, so the caller makes it visible.
     */
    public static DialogNotaFiscalSaida novaInstancia(
            Window pai,
            boolean isPessoaFisica,
            ArrayList<ReceberPagarBean> listaPreviasFaturamento,
            String filial
    ) {

        tipoTela = (isPessoaFisica ? TIPO_TELA_DIALOG_FISICA : TIPO_TELA_DIALOG_JURIDICA);
        retorno = null;
        // The filial text is set before the series lookup, so it already holds the new filial even
        // when the method returns null.
        textFilial.setText(filial);
        try {
            serie = (SeriesVO) new SeriesService().getVO(filial, ParametrosLocais.getParametro("serie"));
            if (serie == null) {
                // A missing series is reported through Funcoes.mensagem, while a lookup exception
                // goes through ErrorLogger. Both paths return null.
                Funcoes.mensagem(Laboratorio.getInstancia(), "A s\u00e9rie padr\u00e3o n\u00e3o est\u00e1 configurada para a esta\u00e7\u00e3o.", 2);
                return null;
            } else if (isNotaFiscalEletronicaAtivada(serie)) {
                // When NFSe is active and tempoRetornoNfse is empty, it is written as "0", so
                // later reads of that parameter never see an empty value.
                if (Funcoes.textoVazio(ParametrosLocais.getParametro("tempoRetornoNfse"))) {
                    ParametrosLocais.setParametro("tempoRetornoNfse", "0");
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return null;
        }
        dialog = new DialogNotaFiscalSaida(pai, "Nota fiscal de sa\u00edda");
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setSize(new Dimension(780, 550));
        dialog.setLocationRelativeTo(pai);
        // The panel is built before it is attached to the dialog. setNotaFiscalSaida and
        // setContentPane both receive the same instance.
        NotaFiscalSaida notaSaida = new NotaFiscalSaida(dialog, serie, listaPreviasFaturamento, filial);
        dialog.setNotaFiscalSaida(notaSaida);
        dialog.setContentPane(notaSaida);
        notaSaida.setBorder(ScreenUtil.criarBordaVazia());
        dialog.validate();
        return dialog;
    }

    /**
     * Besides returning the flag, this stores it in the static isNotaFiscalEletronicaAtivada
     * field, so calling it changes shared state.
     */
    private static boolean isNotaFiscalEletronicaAtivada(SeriesVO serie) {
        isNotaFiscalEletronicaAtivada = NotaFiscalService.isGerarNotaFiscalEletronica(serie);
        return isNotaFiscalEletronicaAtivada;
    }

    /**
     * Returns true only when the filial in textFilial loads and has NFSe e-mail enabled. An empty
     * filial returns false without a lookup. A load failure shows an error and also returns false.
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
     * This builds a dialog to edit an existing note. The note and its getFilial() must not be
     * null, because their codes are read before any check. Like the other overload, it returns
     * null when the series is missing or the lookup fails.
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
            // The series is looked up by the note's own filial code, while the filial argument is
            // what goes to the constructor. This overload does not update textFilial.
            serie = (SeriesVO) new SeriesService().getVO(nota.getFilial().getCodigo().toString(), ParametrosLocais.getParametro("serie"));
            if (serie == null) {
                // Throwing here sends the missing-series case into the catch below, so it is
                // reported through ErrorLogger instead of Funcoes.mensagem.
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
        // This dialog is 740 wide, narrower than the 780 used for a new note.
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

}
