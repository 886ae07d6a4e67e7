package evtevex.laboratorio.cadastro;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.vo.cadastro.FilialAcessoROLVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.FilialWebService;
import evtevex.util.Funcoes;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.util.CEP;
import evtevex.util.ComponenteUtils;
import evtevex.util.DBUtil;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Statement;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;
import evtevex.laboratorio.cadastro.configurador.ConfiguradorAplicativoNovo;
import evtevex.laboratorio.cadastro.configurador.whatsapp.ConfiguradorWhatsapp;
import evtevex.laboratorio.financeiro.faturamento.integracao.ConfiguradorIntegracao;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.ConfiguradorEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.ConfiguradorTecnospeed;
import java.awt.Frame;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.service.configuracao.UsuarioService;
import java.awt.Dialog;
import org.apache.commons.codec.binary.Base64;
import evtevex.comum.Pesquisas;
import evtevex.model.vo.cadastro.AvisoFiliaisWeb;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.StringUtil;
import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.util.ValidaDoc;

/**
 * Registration form that edits one branch at a time. It is the ActionListener of most of its own
 * buttons and checkboxes, so their events all arrive in actionPerformed, which tells them apart by
 * comparing the event source by identity.
 */
public class Filial extends FrmCadPadrao implements ActionListener {

    /**
     * Buttons created with this form as listener, so every click reaches actionPerformed, whose
     * branch for that button opens the matching configuration dialog. defineAcessos decides once
     * whether the Web, export and questions buttons are visible; controlaCampos and the checkbox
     * branches in actionPerformed decide whether each button is enabled.
     */
    private JButton buttonWeb = ComponenteFactory.novoJButton("Web", 'W', this, null, null);
    private JButton buttonExportarExame = ComponenteFactory.novoJButton("Exportar Exames", 'x', this, null, null);
    private JButton buttonEnviarSms = ComponenteFactory.novoJButton("Enviar SMS", '\0', this, null, null);
    private JButton buttonPerguntas = ComponenteFactory.novoJButton("Perguntas", '\0', this, null, null);
    private JButton buttonEnviarEmail = ComponenteFactory.novoJButton("Enviar E-mail", '\0', this, null, null);
    private JButton buttonAssinaturaDigital = ComponenteFactory.novoJButton("Assinatura Digital", '\0', this, null, null);
    /**
     * Enabled only while the layout combo holds one of the two layouts tested in the combo
     * listener and in controlaCampos. configurarNfse uses the same selection to choose which
     * configurator to open.
     */
    private JButton buttonConfigNfse = ComponenteFactory.novoJButton("Config. NFS-e", '\0', this, null, null);
    private JButton buttonAplicativo = ComponenteFactory.novoJButton("Aplicativo", '\0', this, null, null);
    private JButton buttonWhatsApp = ComponenteFactory.novoJButton("WhatsApp", '\0', this, null, null);

    /**
     * Branch-type choices with the codes C, V and A. setTipoBase selects the entry whose code
     * matches the stored value. Code A also decides whether the certificate-of-analysis e-mail
     * settings are loaded, passed to the e-mail dialog and written by salvar.
     */
    private JComboBox comboTipoFilial = new JComboBox(new TipoFilial[]{new TipoFilial("C", Tipos.tipoFilial("C")),
        new TipoFilial("V", Tipos.tipoFilial("V")),
        new TipoFilial("A", Tipos.tipoFilial("A"))});

    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelRazaoSocial = new JLabel("Razão Social:");
    private JLabel labelDescricao = new JLabel("Descrição:");
    private JLabel labelCidade = new JLabel("Cidade:");
    private JLabel labelEndereco = new JLabel("Endereço:");
    private JLabel labelCnpj = new JLabel("CNPJ:");
    private JLabel labelComplemento = new JLabel("Complemento:");
    private JLabel labelBairro = new JLabel("Bairro:");
    private JLabel labelCEP = new JLabel("CEP:");
    private JLabel labelFone = new JLabel("Fone:");
    private JLabel labelFax = new JLabel("Fax:");
    private JLabel labelResponsavel = new JLabel("Responsável:");
    private JLabel labelCNES = new JLabel("CNES:");
    private JLabel labelCodigoCNAE = new JLabel("CNAE:");
    private JLabel labelRegimeEspecialTributacao = new JLabel("Regime Trib.:");
    private JLabel labelInscricaoMunicipal = new JLabel("Inscrição Municipal:");
    private JLabel labelPadraoLayout = new JLabel("Layout NFSe:");
    private JLabel labelUsuarioCompras = new JLabel("Compras:");
    private JLabel labelUsuarioEstoque = new JLabel("Estoque:");
    private JLabel labelDescUsuarioCompras = new JLabel();
    private JLabel labelDescUsuarioEstoque = new JLabel();
    private JLabel labelLabExternoPadrao = new JLabel("Lab. Externo.:");

    /**
     * Record key. When the text is numeric, its focus-lost listener loads the whole branch. After
     * a successful load the field is disabled, so the key cannot change during an edit.
     * controlaCampos enables it only in status 3.
     */
    private TTextField txtCodigo = new TTextField(5, TTextField.INTEIRO);
    private TTextField txtDescricao = new TTextField(80);
    private TTextField txtRazaoSocial = new TTextField(100);
    /**
     * Numeric city code. Cities are looked up per branch (fil_codigo), so a code can only be
     * resolved against an existing branch. For a new branch, validaCampos clears this field before
     * saving.
     */
    private TTextField txtCidade = new TTextField(5, TTextField.INTEIRO);
    private TTextField txtDescCidade = new TTextField(80);
    private TTextField txtDescBairro = new TTextField(80);
    private TTextField txtEndereco = new TTextField(80);


    private TTextField txtCnpj = new TTextField(18, TTextField.CNPJ);
    private TTextField txtComplemento = new TTextField(50);
    /**
     * Neighbourhood code. It is plain text rather than an integer, and the constructor forces
     * upper case on it whatever the general upper-case parameter says.
     */
    private TTextField txtCodBairro = new TTextField(5);
    private TTextField txtCEP = new TTextField(9, TTextField.CEP);
    private TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField txtResponsavel = new TTextField(80);
    private TTextField textCNES = new TTextField(7);
    private TTextField textCodigoCNAE = new TTextField(9, TTextField.TEXTO);
    private TTextField textInscricaoMunicipal = new TTextField(15, TTextField.TEXTO);
    /**
     * Codes of the users responsible for purchases and stock. Leaving a field resolves the typed
     * code through buscaUsuarioCompras or buscaUsuarioEstoque, and F2 clicks the matching search
     * button.
     */
    private TTextField textUsuarioCompras = new TTextField(20, TTextField.TEXTO);
    private TTextField textUsuarioEstoque = new TTextField(20, TTextField.TEXTO);
    /**
     * Default external lab code. It is enabled only while the integration checkbox is ticked and
     * the form is in status 2 or 3. Its focus-lost listener fills the description next to it.
     */
    private TTextField txtCodLabExternoPadrao = new TTextField(5, TTextField.INTEIRO);
    private TTextField txtDescLabExternoPadrao = new TTextField(80);

    /**
     * Lookup buttons. The city, neighbourhood and external-lab buttons get their own anonymous
     * listeners in jbInit, while the two user buttons are routed through actionPerformed.
     */
    private JButton buttonBuscaCidade = new JButton();
    private JButton buttonBuscaBairro = new JButton();
    private JButton buttonBuscaUsuarioCompras = new JButton();
    private JButton buttonBuscaUsuarioEstoque = new JButton();
    private JButton buttonBuscaLabExterno = new JButton();
    private JButton bBuscaCep = ComponenteFactory.novoJButton(this, true);
    /**
     * Created with a null listener, so ticking this box only changes the value that salvar writes
     * to fil_ocultarmedicamento.
     */
    private JCheckBox checkOcultarMedicamentos = ComponenteFactory.novoJCheckBox("Ocultar medicamentos na requisição", 'q',
            null, null, false, "<html>Indica que a tela de requisições não apresentará a opção de inclusão de medicamentos,<br>"
            + "evitando que o usuário altere as informações sobre medicamentos</html>");
    /**
     * Routed to actionPerformed, which makes the export button's enabled state match the box.
     * controlaCampos additionally requires status 3 for that button.
     */
    private JCheckBox checkExportarExames = ComponenteFactory.novoJCheckBox("Exportar exames para filiais", 'f', this);
    /**
     * Has its own listener instead of this form. Clearing the box asks for confirmation; ticking
     * it asks nothing.
     */
    private JCheckBox checkExportarApoio = ComponenteFactory.novoJCheckBox("Exportar dados para conexão de lab. apoio", 'x', new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The listener runs after Swing has already toggled the box, so isSelected returning
            // false means the user has just cleared it.
            if (!checkExportarApoio.isSelected()) {
                // If the dialog returns NO_OPTION, the box is ticked again, so the change is undone.
                // Any other return value leaves it cleared.
                if (Funcoes.mensagem(Filial.this, "A alteração pode invalidar a conexão de laboratórios externos.\nConfirma a alteração?",
                        Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                    checkExportarApoio.setSelected(true);
                }
            }
        }
    }, null, false, "Indica que a filial poderá receber conexões de laboratórios de apoio");

    /**
     * Routed to actionPerformed, which enables the external-lab code field and its search button.
     * salvar compares this box with the flag stored before the update and calls desativarAutoCopia
     * when the value goes from true to false. controlaCampos enables the box only in status 3.
     */
    private JCheckBox checkIntegrarFilial = ComponenteFactory.novoJCheckBox("Integrar dados entre filiais", 'd', this);
    /**
     * These three tax checkboxes have no listener. They matter only when salvar writes
     * fil_simplesnacional, fil_incentivocultural and fil_incentivofiscal.
     */
    private JCheckBox checkOptanteSimplesNacional = ComponenteFactory.novoJCheckBox("Optante do simples nacional", 'p',
            null);
    private JCheckBox checkIncentivadorCultural = ComponenteFactory.novoJCheckBox("Incentivador cultural", 'u',
            null);
    private JCheckBox checkIncentivoFiscal = ComponenteFactory.novoJCheckBox("Incentivo fiscal", 'v',
            null);
    /**
     * Each of these four channel checkboxes enables its own configuration button through
     * actionPerformed, and each is saved as a column of its own. The SMS box also gates
     * salvaAvisoAgendamento, which writes nothing while the box is cleared.
     */
    private JCheckBox checkEnviarSms = ComponenteFactory.novoJCheckBox("Enviar SMS", 'E', this);
    private JCheckBox checkEnviarEmail = ComponenteFactory.novoJCheckBox("Enviar E-mail", 'n', this);
    private JCheckBox checkAplicativo = ComponenteFactory.novoJCheckBox("Enviar mensagens para aplicativo", 'n', this);
    private JCheckBox checkWhatsApp = ComponenteFactory.novoJCheckBox("Enviar Whatsapp", 'n', this);
    /**
     * These two register the form as listener, but actionPerformed has no case for them. They only
     * supply the values saved in fil_naocompornfsefisica and fil_naocompornfsejuridica.
     */
    private JCheckBox checkNaoComporNfsePf = ComponenteFactory.novoJCheckBox("Não compor NFS-e Pessoa Física", this);
    private JCheckBox checkNaoComporNfsePj = ComponenteFactory.novoJCheckBox("Não compor NFS-e Pessoa Jurídica", this);

    private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;
    /**
     * Filled with every regime value here. Whenever a stored layout is loaded, setPadraoLayoutNFSE
     * empties and refills it from the same enum, which is why the load selects the regime only
     * after the layout.
     */
    private JComboBox comboRegimeEspecialTributacao = new JComboBox(TecnospeedUtil.RegimeEspecialTributacao.values());
    /**
     * Layout choices taken from the enum. Changing the selection fires the listener added at the
     * end of jbInit, which enables or disables the NFS-e configuration button.
     */
    private SteppedComboBox comboPadraoLayout = new SteppedComboBox(TecnospeedUtil.Padrao.values());

    /**
     * Access codes, parsed from their string form. defineAcessos hides the matching button when
     * Acesso.getAcesso refuses the code.
     */
    private final long ACESSO_WEB = Long.parseLong("0100900004");
    private final long ACESSO_EXPORTA_EXAME = Long.parseLong("0100900005");
    private final long ACESSO_PERGUNTAS = Long.parseLong("0100900006");
    /**
     * Variable names offered by DialogoConfigurador when the questions are edited in
     * configurarPerguntas. The array is protected and static, so subclasses and other code can
     * pass the same list.
     */
    protected static final String[] CAMPOS_VARIAVEIS = new String[]{"variavelCodigoDestino", "variavelCodigosExames",
        "variavelCodigoConvenio", "variavelCodigoMedico", "variavelConselhoMedico", "variavelSituacaoRequisicao",
        "variavelCodigoColeta", "variavelCodigoPaciente", "variavelUfMedico", "variavelCodigoFilial", "dataAtual",
        "versaoLayout"};

    /**
     * Registers the module codes the base form uses for the insert, edit and delete permissions,
     * then hides each optional button the current user may not use. Hiding uses setVisible, which
     * controlaCampos never touches, so a hidden button stays hidden in every status.
     */
    @Override
    public void defineAcessos() {
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0100900001"));
        setModuloEdita(Long.parseLong("0100900002"));
        setModuloApaga(Long.parseLong("0100900003"));

        buttonWeb.setVisible(Acesso.getAcesso(ACESSO_WEB));
        buttonExportarExame.setVisible(Acesso.getAcesso(ACESSO_EXPORTA_EXAME));
        buttonPerguntas.setVisible(Acesso.getAcesso(ACESSO_PERGUNTAS));
    }

    /**
     * Web-export settings. setDadosExportacaoWeb fills them from the record, configurarWeb changes
     * them, and salvar writes them to the fil_web* and related columns; when an edited branch has
     * a base, salvar also queues them as name/value pairs. An empty base means no web base is
     * configured, and that changes the path configurarWeb takes.
     */
    String base;
    String fraseIncompleto;
    String fraseDevedor;
    String fraseResponsavel;
    String fraseProibido;
    String email;
    String site;
    String imagemAssinatura;
    /**
     * Comma-separated branch codes. salvar splits the text, trims each part and inserts one
     * filiaisweb row per code, so every part must parse as an integer.
     */
    String filiaisWeb;
    boolean mostrarDevedora;
    /**
     * Exceptions to the debtor rule on the web, one per kind of recipient. They go to
     * ConfiguradorDadosWeb and come back from it as a group, and salvar writes them to the
     * fil_devedorweb* columns.
     */
    private boolean excecaoWebPaciente = false;
    private boolean excecaoWebConvenio = false;
    private boolean excecaoWebMedico = false;
    private boolean excecaoWebDestino = false;
    private boolean excecaoWebEntidade = false;
    boolean mostrarNaoAssinado;
    boolean usarCPF;
    boolean botaoImprimir;
    boolean mostrarAssinatura;
    boolean mensagemPopup;
    boolean resultadoEmJanela;
    boolean cabecalhoConfigurado;
    boolean enviarResultadoTexto = false;
    boolean enviarResultadoStandAlone = false;
    boolean enviarResultadoPdf = false;
    boolean assinaturaExameWeb = false;
    /**
     * When true, the branch uses the principal branch's web accesses. carregarListaFilialAcessoROL
     * then skips loading this branch's own list, and salvar deletes this branch's rows from
     * acessowebfilialrol and filialacessorol.
     */
    private boolean usarAcessosWebFilialPrincipal = false;
    /**
     * Web access entries for this branch. Each entry carries a situation code that tells salvar
     * whether to insert it, update it or skip it. The temporary list is handed to both web
     * dialogs, and ConfiguradorDadosWeb also hands it back.
     */
    private ArrayList<FilialAcessoROLVO> listaAcessosWeb = new ArrayList<>();
    private ArrayList<FilialAcessoROLVO> listaAcessosWebTemporario = new ArrayList<>();
    /**
     * Number of requisitions per page on the web. getValorDadosWeb parses it from the dialog's
     * string, and limparCampos resets it to 0.
     */
    private int qtdePaginaRequisicao;

    /**
     * Web image and e-mail options per kind of recipient. The load fills them and
     * ConfiguradorDadosWeb edits them; salvar writes them both to the fil_web* columns and to the
     * queued web configuration.
     */
    private boolean enviarImagemConvenio = false;
    private boolean enviarImagemDestino = false;
    private boolean enviarEmailConvenio = false;
    private boolean enviarEmailDestino = false;
    private boolean enviarEmailEntidade = false;
    private boolean enviarEmailMedico = false;
    private boolean enviarEmailPaciente = false;

    /**
     * Message texts, subjects and on/off switches, grouped by event and channel. Each group is
     * loaded from the record, edited only in its own dialog (SMS, WhatsApp, e-mail or push) and
     * written back column by column in salvar. The empty string and false are the values
     * limparCampos uses to reset them.
     */
    private String fraseSMSAniversario = "";
    private String fraseSMSExamesProntos = "";
    private String fraseSMSParaSenhaWeb = "";
    private String fraseSMSRecoleta = "";
    private String fraseSMSRequisicao = "";
    private String fraseSMSAgendamento = "";
    private String fraseWhatsAppAniversario = "";
    private String fraseWhatsAppExamesProntos = "";
    private String fraseWhatsAppParaSenhaWeb = "";
    private String fraseWhatsAppRecoleta = "";
    private String fraseWhatsAppRequisicao = "";
    private String fraseWhatsAppAgendamento = "";
    private String fraseEmailAniversario = "";
    private String fraseEmailResultados = "";
    private String fraseEmailSenhaWeb = "";
    private String fraseEmailRecoleta = "";
    private String fraseEmailRequisicao = "";
    private String fraseEmailProposta = "";
    private String fraseEmailCotacao = "";
    private String fraseEmailNotaFiscal = "";
    private String fraseResultadoPdf = "";
    private String fraseEmailSenhaWebMedico = "";
    private String fraseResultadoCertificadoAnalise = "";
    private String fraseEmailEntrega = "";
    private String fraseEmailAgendamento = "";
    private String assuntoEmailAniversario = "";
    private String assuntoEmailResultados = "";
    private String assuntoEmailSenhaWeb = "";
    private String assuntoEmailRecoleta = "";
    private String assuntoEmailRequisicao = "";
    private String assuntoEmailProposta = "";
    private String assuntoEmailCotacaoFornecedor = "";
    private String assuntoEmailNotaFiscal = "";
    private String assuntoEmailResultadoPdf = "";
    private String assuntoEmailResultadoCertificadoAnalise = "";
    private String assuntoEmailEntrega = "";
    private String assuntoEmailSenhaWebMedico = "";
    private String assuntoEmailAgendamento = "";

    /**
     * Per-event sending switches for SMS, WhatsApp and e-mail. The channel-level checkboxes on the
     * form are saved in columns separate from these flags.
     */
    private boolean enviarSMSAniversario = false;
    private boolean enviarSMSExamesProntos = false;
    private boolean enviarSMSAgruparMultiguia = false;
    private boolean enviarSMSSenhaWeb = false;
    private boolean enviarSMSRecoleta = false;
    private boolean enviarSMSRequisicao = false;
    private boolean enviarSMSResumoFinanceiro = false;
    private boolean enviarSMSAgendamento = false;
    private boolean enviarSMSAvisoAgendamento = false;
    private boolean enviarWhatsAppAniversario = false;
    private boolean enviarWhatsAppExamesProntos = false;
    private boolean enviarWhatsAppAgruparMultiguia = false;
    private boolean enviarWhatsAppSenhaWeb = false;
    private boolean enviarWhatsAppRecoleta = false;
    private boolean enviarWhatsAppRequisicao = false;
    private boolean enviarWhatsAppResumoFinanceiro = false;
    private boolean enviarWhatsAppAgendamento = false;
    private boolean enviarWhatsAppAvisoAgendamento = false;
    private boolean enviarEmailAniversario = false;
    private boolean enviarEmailResultados = false;
    private boolean enviarEmailAgruparMultiguia = false;
    private boolean enviarEmailSenhaWeb = false;
    private boolean enviarEmailRecoleta = false;
    private boolean enviarEmailRequisicao = false;
    private boolean enviarEmailProposta = false;
    private boolean enviarEmailCotacao = false;
    private boolean enviarEmailNotaFiscal = false;
    private boolean enviarEmailResultadoPdf = false;
    private boolean enviarEmailResultadoParaContatos = false;
    private boolean enviarEmailResultadoCertificadoAnalise = false;
    private boolean enviarEmailEntrega = false;
    private boolean enviarEmailSenhaWebMedico = false;
    private boolean enviarEmailAgendamento = false;

    /**
     * Phone numbers and times for the SMS schedule. Times are kept as Date objects and saved as
     * HH:mm text, or as null when unset.
     */
    private String fonesSMSResumoFinanceiro = "";
    private Date horaSMSResumoFinanceiro = null;
    private Date horaAgendamentoSMS = null;
    private Date horaInicialSMS = null;
    private Date horaFinalSMS = null;
    private Date horaSMSEnvioAniversario = null;

    /**
     * Phone numbers and times for the WhatsApp schedule, kept and saved the same way as the SMS
     * ones.
     */
    private String fonesWhatsAppResumoFinanceiro = "";
    private Date horaWhatsAppResumoFinanceiro = null;
    private Date horaInicialWhatsApp = null;
    private Date horaFinalWhatsApp = null;
    private Date horaWhatsAppEnvioAniversario = null;
    private Date horaWhatsappEnvioDiasAgendamento = null;

    /**
     * Configuration text produced by the e-mail dialog. salvar writes it unchanged to
     * fil_configuracaoemail, and limparCampos sets it to null.
     */
    private String xmlConfiguracaoEnvioEmail = null;
    /**
     * Kept as an HH:mm string rather than a Date: the load formats the stored time, and salvar
     * writes the string back as it is.
     */
    private String horaGeracaoEmailAniversario = null;

    /**
     * Push-notification phrases, titles, switches and times. The app configurator edits them, and
     * limparDadosPush resets them together.
     */
    private String frasePushAniversario = "";
    private String frasePushExamesProntos = "";
    private String frasePushRecoleta = "";
    private String frasePushRequisicao = "";
    private String frasePushAgendamento = "";
    private String tituloPushAniversario = "";
    private String tituloPushExamesProntos = "";
    private String tituloPushRecoleta = "";
    private String tituloPushRequisicao = "";
    private String tituloPushAgendamento = "";
    private boolean enviarPushAniversario = false;
    private boolean enviarPushExamesProntos = false;
    private boolean enviarPushAgruparMultiguia = false;
    private boolean enviarPushRecoleta = false;
    private boolean enviarPushRequisicao = false;
    private boolean enviarPushAgendamento = false;
    private boolean enviarPushDiasAgendamento = false;
    private Date horaInicialPush = null;
    private Date horaFinalPush = null;
    private Date horaPushEnvioAniversario = null;
    private Date horaPushEnvioDiasAgendamento = null;
    /**
     * Per-day scheduling phrases for push and WhatsApp. On every save, salvar deletes the branch's
     * rows in the matching table and inserts these lists again. limparDadosPush and
     * limparDadosWhatsApp set them to empty lists, and buscaDiasConfiguradosAgendamentoWhatsApp
     * needs the WhatsApp list to be non-null.
     */
    private List<DiaTituloFraseDTO> frasesPushDiasAgendamento;
    private List<DiaTituloFraseDTO> frasesWhatsappDiasAgendamento;
    /**
     * Null until the SMS dialog is confirmed. salvaAvisoAgendamento writes the SMS schedule-notice
     * rows only when this list holds at least one entry.
     */
    private List<Registro> mensagemSMSAvisoAgendamento = null;

    /**
     * Code of the last saved branch, handed to the caller through getRetornoParaPesquisa.
     */
    private String retornoParaPesquisa = "";
    /**
     * Questions configuration as produced by DialogoConfigurador. An empty string means no
     * questions are configured.
     */
    String perguntas = "";

    /**
     * Exam export targets. The load appends to this list, so it must be empty first, which
     * limparCampos ensures. configurarExportacaoExame replaces its contents when its dialog is
     * confirmed.
     */
    ArrayList<DadosExportaExames> dadosExportacao = new ArrayList<>();

    /**
     * Created in the constructor before jbInit. If construction fails they stay null, and every
     * lookup that uses them then fails.
     */
    private FilialService filialService = null;
    private FilialWebService filialWebService = null;
    /**
     * Resolved purchase and stock users. salvar writes the codes from these objects, not the text
     * fields, so a code that did not resolve is saved as null.
     */
    private UsuarioVO usuarioComprasAux = null;
    private UsuarioVO usuarioEstoqueAux = null;

    /**
     * Whether the branch already has a matching neighbourhood or city record. salvar writes
     * bai_codigo or cid_codigo only when the flag is true or the field is empty, and recomputes
     * both flags with count queries just before it builds the statement.
     */
    boolean possuiuRegistroBairro = false;
    boolean possuiuRegistroCidade = false;

    /*certificados*/
    private byte[] certificadoRT = null;
    /**
     * Digital-signature material. The byte arrays are decoded from the stored Base64 text on load
     * and replaced by the signature dialog. salvar re-encodes a value only when its altered flag
     * is set. When bytes change, the matching text copy is set to null so the old text is never
     * written.
     */
    private byte[] certificadoRTSub = null;
    private String textCertificadoRT = null;
    private String textCertificadoRTSub = null;
    private String senhaRT = null;
    private String senhaRTSub = null;
    private String motivoAssinatura = null;
    private String localAssinatura = null;
    private byte[] logoAssinaturaRT = null;
    private byte[] logoAssinaturaRTSub = null;
    private String textLogoAssinaturaRT = null;
    private String textLogoAssinaturaRTSub = null;
    /**
     * Set by configuraAssinaturaDigital when the dialog reports a change. salvar adds a binary
     * column only when its flag is true, so certificates and logos that did not change are not
     * rewritten. limparCampos clears all four flags.
     */
    private boolean certificadoRTAlterado = false;
    private boolean certificadoRTSubAlterado = false;
    private boolean logoAssinaturaRTAlterada = false;
    private boolean logoAssinaturaRTSubAlterada = false;
    private String tipoCertificado = null;

    /**
     * Certificate validity dates, and the comma-separated codes of the users warned before expiry.
     * When editing, salvar replaces the responsavelcertificado rows from that list.
     */
    private Date validadeCertificadoRT = null;
    private Date validadeCertificadoRTSub = null;
    private String usuariosMensagemVencimento = null;

    /*NFSE*/
    private String xmlNfse = null;
    /**
     * Creates both services before jbInit, because the listeners jbInit installs call them. Any
     * exception is shown in a dialog and construction still completes. Upper case is applied after
     * jbInit so that it reaches every component added there, and the neighbourhood code is always
     * upper case.
     */
    public Filial() {
        try {
            filialService = new FilialService();
            filialWebService = new FilialWebService();
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Filial: 168");
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        txtCodBairro.setUpperCase(true);
    }



    /**
     * Builds the form: fixed bounds for most components on painelCentral, a GridBagLayout panel
     * for the responsible users, then the listeners. controlaCampos runs before the listeners are
     * added, so the first enabled state comes from the status the base form starts with.
     */
    public void jbInit() throws Exception {
        this.setName("Filial");
        this.setLabelDescricao("Cadastro de filiais/postos de coleta");
        this.setLabelFormulario("Cadastro de filiais/postos de coleta");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_filial.jpg"));

        // Applies the configured phone mask to both phone fields. The same mask string was already
        // passed when the fields were constructed.
        ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone, txtFax);

        // The mnemonic together with setLabelFor moves focus to the code field when the mnemonic
        // key is pressed. The description label does the same with R.
        this.labelCodigo.setDisplayedMnemonic('D');
        this.labelCodigo.setLabelFor(txtCodigo);
        this.labelCodigo.setBounds(new Rectangle(5, 9, 55, 14));
        this.txtCodigo.setText("");
        this.txtCodigo.setName("txtCodigo");
        this.txtCodigo.setBounds(new Rectangle(97, 7, 69, 20));
        // Kept in a local variable because nothing refers to this label after it is added.
        JLabel label = new JLabel("Tipo Filial:");
        label.setBounds(new Rectangle(292, 9, 70, 14));
        this.comboTipoFilial.setBounds(new Rectangle(357, 7, 296, 20));
        this.comboTipoFilial.setName("comboTipoFilial");
        this.txtDescricao.setBounds(new Rectangle(97, 28, 556, 20));
        this.txtDescricao.setName("txtDescricao");
        this.txtDescricao.setText("");
        this.labelDescricao.setBounds(new Rectangle(5, 30, 63, 14));
        this.labelDescricao.setLabelFor(txtDescricao);
        this.labelDescricao.setDisplayedMnemonic('R');
        this.labelRazaoSocial.setBounds(new Rectangle(5, 51, 90, 14));
        this.txtRazaoSocial.setText("");
        this.txtRazaoSocial.setName("txtRazaoSocial");
        this.txtRazaoSocial.setBounds(new Rectangle(97, 49, 556, 20));
        this.labelCidade.setBounds(new Rectangle(5, 72, 63, 14));
        this.txtCidade.setText("");
        this.txtCidade.setName("txtCidade");
        this.txtCidade.setBounds(new Rectangle(97, 70, 69, 20));
        this.buttonBuscaCidade.setBounds(new Rectangle(167, 70, 20, 20));
        this.buttonBuscaCidade.setName("buttonBuscaCidade");
        this.buttonBuscaCidade.setFocusable(false);
        this.buttonBuscaCidade.setText("");
        Funcoes.imagemPesquisa(this.buttonBuscaCidade);

        this.txtDescCidade.setText("");
        this.txtDescCidade.setName("txtDescCidade");
        // The description fields are read-only and skipped by focus traversal; only lookups and
        // the record load fill them. The neighbourhood and external-lab descriptions follow the
        // same pattern.
        this.txtDescCidade.setEditable(false);
        this.txtDescCidade.setFocusable(false);
        this.txtDescCidade.setBounds(new Rectangle(188, 70, 465, 20));
        this.labelCnpj.setBounds(new Rectangle(5, 156, 63, 14));
        this.txtCnpj.setText("");
        this.txtCnpj.setName("txtCnpj");
        this.txtCnpj.setBounds(new Rectangle(97, 154, 139, 20));
        this.labelEndereco.setBounds(new Rectangle(5, 93, 63, 14));
        this.txtEndereco.setText("");
        this.txtEndereco.setName("txtEndereco");
        this.txtEndereco.setBounds(new Rectangle(97, 91, 556, 20));
        this.labelComplemento.setBounds(new Rectangle(5, 114, 92, 14));
        this.txtComplemento.setText("");
        this.txtComplemento.setName("txtComplemento");
        this.txtComplemento.setBounds(new Rectangle(97, 112, 556, 20));
        this.labelBairro.setBounds(new Rectangle(5, 135, 63, 14));
        this.txtCodBairro.setText("");
        this.txtCodBairro.setName("txtCodBairro");
        this.txtCodBairro.setBounds(new Rectangle(97, 133, 69, 20));
        this.buttonBuscaBairro.setBounds(new Rectangle(167, 133, 20, 20));
        this.buttonBuscaBairro.setName("buttonBuscaBairro");
        this.buttonBuscaBairro.setFocusable(false);
        this.buttonBuscaBairro.setText("");
        Funcoes.imagemPesquisa(this.buttonBuscaBairro);

        this.txtDescBairro.setText("");
        this.txtDescBairro.setName("txtDescBairro");
        this.txtDescBairro.setEditable(false);
        this.txtDescBairro.setFocusable(false);
        this.txtDescBairro.setBounds(new Rectangle(188, 133, 300, 20));
        this.labelCEP.setBounds(new Rectangle(506, 135, 35, 14));
        this.txtCEP.setBounds(new Rectangle(540, 133, 92, 20));
        this.txtCEP.setName("txtCEP");
        this.txtCEP.setText("");
        this.bBuscaCep.setBounds(new Rectangle(633, 133, 20, 20));
        this.bBuscaCep.setName("bBuscaCep");
        this.bBuscaCep.setFocusable(false);
        this.bBuscaCep.setText("");
        Funcoes.imagemPesquisa(this.bBuscaCep);
        
        this.txtFax.clear();
        this.txtFax.setName("txtFax");
        this.txtFax.setBounds(new Rectangle(541, 154, 112, 20));
        this.labelFone.setBounds(new Rectangle(261, 156, 63, 14));
        this.labelFax.setBounds(new Rectangle(509, 156, 35, 14));
        this.txtFone.setBounds(new Rectangle(301, 154, 116, 20));
        this.txtFone.setName("txtFone");
        this.txtFone.clear();
        this.labelResponsavel.setBounds(new Rectangle(5, 177, 85, 14));
        this.txtResponsavel.setText("");
        this.txtResponsavel.setName("txtResponsavel");
        this.txtResponsavel.setBounds(new Rectangle(97, 175, 556, 20));
        this.labelCNES.setBounds(5, 198, 85, 14);
        this.textCNES.setBounds(97, 196, 69, 20);
        this.textCNES.setName("textCNES");
        this.labelCodigoCNAE.setBounds(257, 198, 85, 14);
        this.textCodigoCNAE.setBounds(301, 196, 69, 20);
        this.textCodigoCNAE.setName("textCodigoCNAE");
        this.labelInscricaoMunicipal.setBounds(419, 198, 130, 14);
        this.textInscricaoMunicipal.setBounds(541, 196, 112, 20);
        this.textInscricaoMunicipal.setName("textInscricaoMunicipal");
        this.labelRegimeEspecialTributacao.setBounds(5, 219, 85, 14);
        this.comboRegimeEspecialTributacao.setBounds(97, 217, 320, 20);
        this.comboRegimeEspecialTributacao.setName("comboRegimeEspecialTributacao");
        this.labelPadraoLayout.setBounds(454, 219, 130, 14);
        this.comboPadraoLayout.setBounds(541, 217, 112, 20);
        this.comboPadraoLayout.setName("comboPadraoLayout");
        // The drop-down list is 150 pixels wide while the combo itself is 112, so longer layout
        // names stay readable when the list opens.
        this.comboPadraoLayout.setPopupWidth(150);
        this.labelLabExternoPadrao.setBounds(new Rectangle(5, 239, 80, 14));
        this.labelLabExternoPadrao.setToolTipText("Laboratório externo padrão");
        this.txtCodLabExternoPadrao.setText("");
        this.txtCodLabExternoPadrao.setName("txtCodLabExternoPadrao");
        this.txtCodLabExternoPadrao.setBounds(new Rectangle(97, 239, 69, 20));
        this.buttonBuscaLabExterno.setBounds(new Rectangle(167, 239, 20, 20));
        this.buttonBuscaLabExterno.setName("buttonBuscaLabExterno");
        this.buttonBuscaLabExterno.setFocusable(false);
        this.buttonBuscaLabExterno.setText("");
        Funcoes.imagemPesquisa(this.buttonBuscaLabExterno);

        this.txtDescLabExternoPadrao.setText("");
        this.txtDescLabExternoPadrao.setName("txtDescLabExternoPadrao");
        this.txtDescLabExternoPadrao.setEditable(false);
        this.txtDescLabExternoPadrao.setFocusable(false);
        this.txtDescLabExternoPadrao.setBounds(new Rectangle(188, 239, 465, 20));
        // The checkboxes sit in two columns, at x 97 and x 400, one every 15 pixels from y 261 on.
        // A new checkbox must fit that grid or it will overlap its neighbours.
        this.checkExportarExames.setBounds(new Rectangle(97, 261, 300, 14));
        this.checkExportarExames.setName("checkExportarExames");
        this.checkExportarApoio.setBounds(new Rectangle(97, 276, 300, 14));
        this.checkExportarApoio.setName("checkExportarApoio");
        this.checkOcultarMedicamentos.setBounds(new Rectangle(97, 291, 300, 14));
        this.checkOcultarMedicamentos.setName("checkOcultarMedicamentos");
        this.checkIncentivoFiscal.setBounds(new Rectangle(97, 306, 300, 14));
        this.checkIncentivoFiscal.setName("checkIncentivoFiscal");
        this.checkNaoComporNfsePj.setBounds(new Rectangle(97, 321, 300, 14));
        this.checkNaoComporNfsePj.setName("checkNaoComporNfsePj");
        this.checkOptanteSimplesNacional.setBounds(97, 351, 350, 14);
        this.checkOptanteSimplesNacional.setName("checkOptanteSimplesNacional");
        this.checkIntegrarFilial.setBounds(new Rectangle(400, 261, 350, 14));
        this.checkIntegrarFilial.setName("checkIntegrarFilial");
        this.checkIncentivadorCultural.setBounds(400, 276, 350, 14);
        this.checkIncentivadorCultural.setName("checkIncentivadorCultural");
        this.checkEnviarSms.setBounds(400, 291, 350, 14);
        this.checkEnviarSms.setName("checkEnviarSms");
        this.checkAplicativo.setBounds(400, 306, 300, 14);
        this.checkAplicativo.setName("checkAplicativo");
        this.checkWhatsApp.setBounds(400, 336, 300, 14);
        this.checkWhatsApp.setName("checkWhatsApp");
        this.checkNaoComporNfsePf.setBounds(97, 336, 300, 14);
        this.checkNaoComporNfsePf.setName("checkNaoComporNfsePf");
        this.checkEnviarEmail.setBounds(400, 321, 300, 14);
        this.checkEnviarEmail.setName("checkEnviarEmail");
        // The configuration buttons form two rows, at y 435 and y 460, below the responsible-users
        // panel that starts at y 368.
        this.buttonExportarExame.setBounds(new Rectangle(99, 435, 130, 23));
        this.buttonExportarExame.setName("buttonExportarExame");
        this.buttonPerguntas.setBounds(new Rectangle(230, 435, 100, 23));
        this.buttonPerguntas.setName("buttonPerguntas");
        this.buttonWeb.setBounds(new Rectangle(331, 435, 100, 23));
        this.buttonWeb.setName("buttonWeb");
        this.buttonEnviarSms.setBounds(new Rectangle(432, 435, 103, 23));
        this.buttonEnviarSms.setName("buttonEnviarSms");
        this.buttonEnviarEmail.setBounds(new Rectangle(536, 435, 117, 23));
        this.buttonEnviarEmail.setName("buttonEnviarEmail");
        // Zero margins let the longer captions fit the fixed button widths.
        this.buttonAssinaturaDigital.setMargin(new Insets(0, 0, 0, 0));
        this.buttonAssinaturaDigital.setName("buttonAssinaturaDigital");
        this.buttonAssinaturaDigital.setBounds(new Rectangle(99, 460, 130, 23));
        this.buttonAssinaturaDigital.setName("buttonAssinaturaDigital");
        this.buttonConfigNfse.setMargin(new Insets(0, 0, 0, 0));
        this.buttonConfigNfse.setName("buttonConfigNfse");
        this.buttonConfigNfse.setBounds(new Rectangle(230, 460, 100, 23));
        this.buttonAplicativo.setMargin(new Insets(0, 0, 0, 0));
        this.buttonAplicativo.setName("buttonAplicativo");
        this.buttonAplicativo.setBounds(new Rectangle(331, 460, 100, 23));
        this.buttonWhatsApp.setMargin(new Insets(0, 0, 0, 0));
        this.buttonWhatsApp.setName("buttonWhatsApp");
        this.buttonWhatsApp.setBounds(new Rectangle(432, 460, 103, 23));

        // Grid panel placed at y 368, between the checkbox columns and the button rows. Its two
        // rows are built below with one reused constraints object.
        JPanel panelResponsaveis = new JPanel(new GridBagLayout());
        panelResponsaveis.setBorder(new TitledBorder("Usuários Responsáveis"));
        panelResponsaveis.setBounds(97, 368, 558, 70);

        // Both user-search buttons go through actionPerformed, whose branches call
        // pesquisaUsuarioCompras and pesquisaUsuarioEstoque.
        buttonBuscaUsuarioCompras.addActionListener(this);
        buttonBuscaUsuarioCompras.setName("buttonBuscaUsuarioCompras");
        buttonBuscaUsuarioEstoque.addActionListener(this);
        buttonBuscaUsuarioEstoque.setName("buttonBuscaUsuarioEstoque");
        buttonBuscaUsuarioCompras.setFocusable(false);
        buttonBuscaUsuarioEstoque.setFocusable(false);
        // Preferred and minimum sizes are both fixed so GridBagLayout keeps the buttons at 20
        // pixels and the code fields at 80 even when the panel is narrow.
        buttonBuscaUsuarioCompras.setPreferredSize(new Dimension(20, 20));
        buttonBuscaUsuarioCompras.setMinimumSize(new Dimension(20, 20));
        buttonBuscaUsuarioEstoque.setPreferredSize(new Dimension(20, 20));
        buttonBuscaUsuarioEstoque.setMinimumSize(new Dimension(20, 20));
        textUsuarioCompras.setPreferredSize(new Dimension(80, 20));
        textUsuarioCompras.setName("textUsuarioCompras");
        textUsuarioCompras.setMinimumSize(new Dimension(80, 20));
        textUsuarioEstoque.setPreferredSize(new Dimension(80, 20));
        textUsuarioEstoque.setName("textUsuarioEstoque");
        textUsuarioEstoque.setMinimumSize(new Dimension(80, 20));
        labelDescUsuarioCompras.setPreferredSize(new Dimension(20, 20));
        labelDescUsuarioCompras.setMinimumSize(new Dimension(20, 20));
        labelDescUsuarioEstoque.setPreferredSize(new Dimension(20, 20));
        labelDescUsuarioEstoque.setMinimumSize(new Dimension(20, 20));

        // Gives both description labels a border, so an empty description still shows as a box.
        ScreenUtil.setBorda(new JComponent[]{
                labelDescUsuarioCompras, labelDescUsuarioEstoque}, new TitledBorder(""));

        Funcoes.imagemPesquisa(buttonBuscaUsuarioCompras);
        Funcoes.imagemPesquisa(buttonBuscaUsuarioEstoque);

        // One constraints object is reused for every cell, so each change to gridx, weightx or
        // fill carries over to the following cells until it is reset.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 1, 1, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;

        panelResponsaveis.add(labelUsuarioCompras, c);
        c.gridx++;
        panelResponsaveis.add(textUsuarioCompras, c);
        textUsuarioCompras.setName("textUsuarioCompras");
        c.gridx++;
        panelResponsaveis.add(buttonBuscaUsuarioCompras, c);
        buttonBuscaUsuarioCompras.setName("buttonBuscaUsuarioCompras");
        c.gridx++;
        // Only the description label gets horizontal weight and fill, so it takes all the width
        // left after the label, the code field and the button.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelResponsaveis.add(labelDescUsuarioCompras, c);
        // Starting the second row resets column, weight and fill to their first-cell values.
        // Without this the stock label would inherit the stretching set for the purchase
        // description.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panelResponsaveis.add(labelUsuarioEstoque, c);
        c.gridx++;
        panelResponsaveis.add(textUsuarioEstoque, c);
        textUsuarioEstoque.setName("textUsuarioEstoque");
        c.gridx++;
        panelResponsaveis.add(buttonBuscaUsuarioEstoque, c);
        buttonBuscaUsuarioEstoque.setName("buttonBuscaUsuarioEstoque");
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelResponsaveis.add(labelDescUsuarioEstoque, c);

        // F2 clicks the search button, which reaches actionPerformed and opens the user search.
        // The stock field below gets the same key handling.
        textUsuarioCompras.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonBuscaUsuarioCompras.doClick();
                }
            }
        });

        textUsuarioEstoque.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonBuscaUsuarioEstoque.doClick();
                }
            }
        });

        // Leaving the field resolves the typed code. This also runs on an empty field, which
        // clears the description and the stored user.
        textUsuarioCompras.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                buscaUsuarioCompras();
            }
        });

        textUsuarioEstoque.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                buscaUsuarioEstoque();
            }
        });

        // Adds every component to the central panel. Several setName calls below repeat names
        // already given above and leave them unchanged.
        painelCentral.add(label);
        painelCentral.add(this.comboTipoFilial);
        painelCentral.add(this.labelDescricao, null);
        painelCentral.add(this.labelCodigo, null);
        painelCentral.add(this.labelResponsavel, null);
        painelCentral.add(this.labelFone, null);
        painelCentral.add(this.labelBairro, null);
        painelCentral.add(this.labelComplemento, null);
        painelCentral.add(this.labelEndereco, null);
        painelCentral.add(this.labelCidade, null);
        painelCentral.add(this.labelRazaoSocial, null);
        painelCentral.add(this.labelCnpj, null);
        painelCentral.add(this.txtFone, null);
        painelCentral.add(this.txtCodBairro, null);
        painelCentral.add(this.buttonBuscaBairro, null);
        painelCentral.add(this.txtDescBairro, null);
        painelCentral.add(this.txtComplemento, null);
        painelCentral.add(this.txtCnpj, null);
        painelCentral.add(this.txtEndereco, null);
        painelCentral.add(this.txtCidade, null);
        painelCentral.add(this.txtDescricao, null);
        painelCentral.add(this.txtRazaoSocial, null);
        painelCentral.add(this.txtCodigo, null);
        painelCentral.add(this.buttonBuscaCidade, null);
        painelCentral.add(this.txtDescCidade, null);
        painelCentral.add(this.labelCEP, null);
        painelCentral.add(this.txtCEP, null);
        painelCentral.add(this.bBuscaCep, null);
        painelCentral.add(this.txtFax, null);
        painelCentral.add(this.labelFax, null);
        painelCentral.add(this.txtResponsavel, null);
        painelCentral.add(this.checkExportarExames);
        this.checkExportarExames.setName("checkExportarExames");
        painelCentral.add(this.checkExportarApoio);
        this.checkExportarApoio.setName("checkExportarApoio");
        painelCentral.add(this.checkOcultarMedicamentos);
        this.checkOcultarMedicamentos.setName("checkOcultarMedicamentos");
        painelCentral.add(this.checkEnviarSms);
        this.checkEnviarSms.setName("checkEnviarSms");
        painelCentral.add(this.checkAplicativo);
        this.checkAplicativo.setName("checkAplicativo");
        painelCentral.add(this.checkWhatsApp);
        this.checkWhatsApp.setName("checkWhatsApp");
        painelCentral.add(this.checkNaoComporNfsePf);
        this.checkNaoComporNfsePf.setName("checkNaoComporNfsePf");
        painelCentral.add(this.checkNaoComporNfsePj);
        this.checkNaoComporNfsePj.setName("checkNaoComporNfsePj");
        painelCentral.add(this.checkEnviarEmail);
        this.checkEnviarEmail.setName("checkEnviarEmail");
        painelCentral.add(this.buttonWeb);
        this.buttonWeb.setName("buttonWeb");
        painelCentral.add(this.buttonExportarExame);
        this.buttonExportarExame.setName("buttonExportarExame");
        painelCentral.add(this.buttonPerguntas);
        this.buttonPerguntas.setName("buttonPerguntas");
        painelCentral.add(this.buttonEnviarSms);
        this.buttonEnviarSms.setName("buttonEnviarSms");
        painelCentral.add(this.buttonEnviarEmail);
        this.buttonEnviarEmail.setName("buttonEnviarEmail");
        painelCentral.add(this.buttonAssinaturaDigital);
        this.buttonAssinaturaDigital.setName("buttonAssinaturaDigital");
        painelCentral.add(this.buttonConfigNfse);
        this.buttonConfigNfse.setName("buttonConfigNfse");
        painelCentral.add(this.buttonAplicativo);
        this.buttonAplicativo.setName("buttonAplicativo");
        painelCentral.add(this.buttonWhatsApp);
        this.buttonWhatsApp.setName("buttonWhatsApp");
        painelCentral.add(labelCNES);
        painelCentral.add(textCNES);
        this.textCNES.setName("textCNES");
        painelCentral.add(this.checkIntegrarFilial);
        this.checkIntegrarFilial.setName("checkIntegrarFilial");
        painelCentral.add(labelRegimeEspecialTributacao);
        painelCentral.add(comboRegimeEspecialTributacao);
        this.comboRegimeEspecialTributacao.setName("comboRegimeEspecialTributacao");
        painelCentral.add(checkOptanteSimplesNacional);
        this.checkOptanteSimplesNacional.setName("checkOptanteSimplesNacional");
        painelCentral.add(checkIncentivadorCultural);
        this.checkIncentivadorCultural.setName("checkIncentivadorCultural");
        painelCentral.add(labelCodigoCNAE);
        painelCentral.add(textCodigoCNAE);
        this.textCodigoCNAE.setName("textCodigoCNAE");
        painelCentral.add(labelInscricaoMunicipal);
        painelCentral.add(textInscricaoMunicipal);
        this.textInscricaoMunicipal.setName("textInscricaoMunicipal");
        painelCentral.add(labelPadraoLayout);
        painelCentral.add(comboPadraoLayout);
        this.comboPadraoLayout.setName("comboPadraoLayout");

        painelCentral.add(panelResponsaveis);
        painelCentral.add(this.checkIncentivoFiscal);
        this.checkIncentivoFiscal.setName("checkIncentivoFiscal");
        painelCentral.add(this.labelLabExternoPadrao, null);
        painelCentral.add(this.txtCodLabExternoPadrao, null);
        this.txtCodLabExternoPadrao.setName("txtCodLabExternoPadrao");
        painelCentral.add(this.txtDescLabExternoPadrao, null);
        this.txtDescLabExternoPadrao.setName("txtDescLabExternoPadrao");
        painelCentral.add(this.buttonBuscaLabExterno, null);
        this.buttonBuscaLabExterno.setName("buttonBuscaLabExterno");

        // Runs before any user action so that buttons and fields match the status. It also reads
        // the layout combo, which already has its first enum value selected.
        this.controlaCampos();

        // LISTENERS

        this.buttonBuscaCidade.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscaCidade();
            }
        });

        this.buttonBuscaBairro.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscaBairro();
            }
        });

        // F2 in the CEP field runs CEP.buscarCEP, which receives the address, city and
        // neighbourhood fields to fill.
        this.txtCEP.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro, Filial.this);
                }
            }
        });

        // Validates the CEP only when the field is not empty and focus moved to another component
        // in the same container. Moving to another window or panel skips the check, and an invalid
        // CEP pulls focus back to the field.
        this.txtCEP.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtCEP) && (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() == txtCEP.getParent())) {
                    boolean validaCEP = CEP.cepValido(txtCEP);
                    if (!validaCEP) {
                        ScreenUtil.requisitarFoco(txtCEP);
                    }
                }
            }
        });

        // Looks up the CEP, then returns focus to the CEP field.
        this.bBuscaCep.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro, Filial.this);
                ScreenUtil.requisitarFoco(txtCEP);
            }
        });

        this.buttonBuscaLabExterno.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buscaLabExterno();
            }
        });

        // Copies the description into the company name while that field is still blank, so a new
        // branch gets a default name. A company name that is already filled is never overwritten.
        txtDescricao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (txtRazaoSocial.getText().trim().length() == 0) {
                    txtRazaoSocial.setText(txtDescricao.getText());
                }
            }
        });

        // Resolves the city description. When no branch code is typed yet, the condition uses the
        // default branch: for example, with no code, default branch 1 and city 42 it becomes
        // fil_codigo = 1 and cid_codigo = 42, and the field shows the city name followed by its
        // state in parentheses.
        txtCidade.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Os valores entram direto no SQL, por isso só códigos numéricos são aceitos
                if (txtCidade.getText().trim().length() > 0 && Funcoes.isNumeric(txtCidade.getText().trim())
                        && (Funcoes.textoVazio(txtCodigo.getText()) || Funcoes.isNumeric(txtCodigo.getText()))) {
                    try {
                        StringBuilder buf = new StringBuilder("fil_codigo = ");
                        buf.append(Funcoes.textoVazio(txtCodigo.getText()) ? Variaveis.filialPadrao : txtCodigo.getText());
                        buf.append(" and cid_codigo = ");
                        buf.append(txtCidade.getText().trim());
                        txtDescCidade.setText(DBUtil.getDescricao("select " +
                                "(cid_nome || ' (' || cid_uf || ')') as cid_nome from cidades", buf.toString(), "cid_nome"));
                    } catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Filial");
                        // A database error puts the form back in status 1 and reapplies the
                        // enabled states, which ends edit mode.
                        setStatus(1);
                        controlaCampos();
                    }
                }
            }
        });

        // The statement is obtained only to confirm that a connection is available.
        // DBUtil.getDescricao does the lookup itself, scoped by the branch code in txtCodigo.
        txtCodBairro.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (txtCodBairro.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            txtDescBairro.setText(DBUtil.getDescricao("bai_codigo", "bai_descricao",
                                    txtCodBairro.getText(), "bairro", txtCodigo.getText()));
                        } catch (SQLException sqlex) {
                            ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Filial");
                            setStatus(1);
                            controlaCampos();
                        }
                    }
                }
            }
        });

        // Same pattern for the default external lab: the code is resolved per branch, and a
        // database error ends edit mode.
        txtCodLabExternoPadrao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (txtCodLabExternoPadrao.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            txtDescLabExternoPadrao.setText(DBUtil.getDescricao("lae_codigo", "lae_descricao",
                                    txtCodLabExternoPadrao.getText(), "labexterno", txtCodigo.getText()));
                        } catch (SQLException sqlex) {
                            ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Filial");
                            setStatus(1);
                            controlaCampos();
                        }
                    }
                }
            }
        });

        // Loads the branch record, but only for a non-empty numeric code. st serves the per-day
        // phrase queries and st2 the web-access list, and the finally block closes both whatever
        // happens. An unknown code shows a message and returns to status 1. Any exception stops
        // the load part way through and is only reported.
        txtCodigo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtCodigo.getText()) && Funcoes.isNumeric(txtCodigo.getText())) {
                    Statement st = Conexao.getStatement();
                    Statement st2 = Conexao.getStatement();
                    try {
                        // buscaFilial returns null for a code that does not exist, and carregouVO
                        // turns that into the not-found branch below.
                        FilialVOAux filial = filialService.buscaFilial(txtCodigo.getText());
                        if (carregouVO(filial)) {
                            txtDescricao.setText(filial.getDescricao());
                            txtRazaoSocial.setText(filial.getRazaoSocial());
                            txtCnpj.setText(filial.getCnpj());
                            // setCidade and setBairro write only when the record has a city or a
                            // neighbourhood. Otherwise the fields keep their text, which is empty
                            // after limparCampos.
                            setCidade(filial);
                            txtEndereco.setText(filial.getEndereco());
                            txtComplemento.setText(filial.getComplemento());
                            setBairro(filial);
                            txtCEP.setText(filial.getCep());
                            txtFone.setText(filial.getFone());
                            txtFax.setText(filial.getFax());
                            txtResponsavel.setText(filial.getResponsavel());
                            textCNES.setText(filial.getCnes());
                            checkExportarExames.setSelected(filial.isExportarexames());
                            checkEnviarSms.setSelected(filial.isEnviarSMS());
                            checkEnviarEmail.setSelected(filial.isEnviarEmail());
                            checkAplicativo.setSelected(filial.isAplicativo());
                            checkWhatsApp.setSelected(filial.isWhatsApp());
                            checkNaoComporNfsePf.setSelected(filial.isNaoComporNfseFisica());
                            checkNaoComporNfsePj.setSelected(filial.isNaoComporNfseJuridica());
                            // The channel switches and texts go into fields rather than widgets,
                            // because only their own dialogs show them.
                            marcaSmsParaEnviar(filial);
                            setTextoSMS(filial);
                            // Assigned here because carregarListaFilialAcessoROL, further down,
                            // skips loading this branch's accesses when it is true.
                            usarAcessosWebFilialPrincipal = filial.isAcessosWebPrincipal();
                            fonesSMSResumoFinanceiro = filial.getFoneSmsResumo();
                            horaSMSResumoFinanceiro = filial.getSmshoraResumoFinanceiro();
                            horaAgendamentoSMS = filial.getSmsAgendamento();
                            horaInicialSMS = filial.getSmsHoraInicial();
                            horaFinalSMS = filial.getSmsHoraFinal();
                            horaSMSEnvioAniversario = filial.getSmsHoraAniversario();
                            checkExportarApoio.setSelected(filial.isFilApoio());
                            checkOcultarMedicamentos.setSelected(filial.isOcultarMedicamento());
                            checkIntegrarFilial.setSelected(filial.isIntegrar());
                            marcaEmailParaEnviar(filial);
                            setTextoEmail(filial);
                            getAssuntoEmail(filial);
                            checkAplicativo.setSelected(filial.isAplicativo());
                            checkWhatsApp.setSelected(filial.isWhatsApp());

                            enviarPushAgendamento = filial.isEnviarPushAgendamento();
                            enviarPushAgruparMultiguia = filial.isEnviarPushAgruparMultiguia();
                            enviarPushAniversario = filial.isEnviarPushAniversario();
                            enviarPushDiasAgendamento = filial.isEnviarPushDiasAgendamento();
                            enviarPushExamesProntos = filial.isEnviarPushResultados();
                            enviarPushRecoleta = filial.isEnviarPushRecoleta();
                            enviarPushRequisicao = filial.isEnviarPushRequisicao();
                            frasePushAgendamento = filial.getFrasePushAgendamento();
                            frasePushAniversario = filial.getFrasePushAniversario();
                            frasePushExamesProntos = filial.getFrasePushResultados();
                            frasePushRecoleta = filial.getFrasePushRecoleta();
                            frasePushRequisicao = filial.getFrasePushRequisicao();
                            tituloPushAgendamento = filial.getTituloPushAgendamento();
                            tituloPushAniversario = filial.getTituloPushAniversario();
                            tituloPushExamesProntos = filial.getTituloPushResultados();
                            tituloPushRecoleta = filial.getTituloPushRecoleta();
                            tituloPushRequisicao = filial.getTituloPushRequisicao();
                            horaInicialPush = filial.getHoraInicialEnviarPush();
                            horaFinalPush = filial.getHoraFinalEnviarPush();
                            horaPushEnvioAniversario = filial.getHoraEnvioPushAniversario();
                            horaPushEnvioDiasAgendamento = filial.getHorarioEnviarPushDiasAgendamento();
                            // Both per-day phrase lists are queried on st, which the finally block
                            // closes.
                            frasesPushDiasAgendamento = filialService.buscaFrasesDiaAgendamento(st, filial.getCodigo());
                            frasesWhatsappDiasAgendamento = filialService.buscaFrasesWppDiaAgendamento(st, filial.getCodigo());

                            enviarWhatsAppAniversario = filial.isEnviarWhatsappAniversario();
                            enviarWhatsAppExamesProntos = filial.isEnviarWhatsappResultados();
                            enviarWhatsAppAgruparMultiguia = filial.isWhatsappAgruparMultiguia();
                            enviarWhatsAppSenhaWeb = filial.isEnviarWhatsappSenhaWeb();
                            enviarWhatsAppRecoleta = filial.isEnviarWhatsappRecoleta();
                            enviarWhatsAppRequisicao = filial.isEnviarWhatsappRequisicao();
                            enviarWhatsAppAgendamento = filial.isEnviarWhatsappAgendamento();
                            enviarWhatsAppAvisoAgendamento = filial.isEnviarWhatsappDiasAgendamento();
                            enviarWhatsAppResumoFinanceiro = filial.isEnviarWhatsappResumoFinanceiro();

                            fraseWhatsAppAniversario = filial.getFraseWhatsappAniversario();
                            fraseWhatsAppExamesProntos = filial.getFraseWhatsappResultados();
                            fraseWhatsAppParaSenhaWeb = filial.getFraseWhatsappSenhaWeb();
                            fraseWhatsAppRecoleta = filial.getFraseWhatsappRecoleta();
                            fraseWhatsAppRequisicao = filial.getFraseWhatsappRequisicao();
                            fraseWhatsAppAgendamento = filial.getFraseWhatsappAgendamento();
                            fonesWhatsAppResumoFinanceiro = filial.getFonesWhatsappResumo();
                            horaFinalWhatsApp = filial.getHoraFinalEnviarWhatsapp();
                            horaInicialWhatsApp = filial.getHoraInicialEnviarWhatsapp();
                            horaWhatsAppResumoFinanceiro = filial.getHorarioEnviarWhatsappResumoFinanceiro();
                            horaWhatsAppEnvioAniversario = filial.getHoraEnvioWhatsappAniversario();
                            horaWhatsappEnvioDiasAgendamento = filial.getHorarioEnviarWhatsappDiasAgendamento();

                            xmlConfiguracaoEnvioEmail = filial.getConfiguracaoEmail();
                            // The stored time becomes an HH:mm string, for example 08:30. The
                            // e-mail dialog edits that string and salvar writes it back unchanged.
                            horaGeracaoEmailAniversario = Funcoes.formataData("HH:mm", filial.getEmailHoraAniversario());
                            xmlNfse = filial.getConfigNFSE();
                            setLabExterno(filial);
                            // Selects the branch type and loads the PDF e-mail settings, plus the
                            // certificate-of-analysis settings when the stored type is A.
                            setTipoBase(filial);

                            // These flags say whether the record brought a neighbourhood and a
                            // city. salvar recomputes them before writing anything.
                            possuiuRegistroBairro = !Funcoes.textoVazio(txtCodBairro);
                            possuiuRegistroCidade = !Funcoes.textoVazio(txtCidade);
                            // Runs after the checkboxes are set, so dependent buttons such as SMS,
                            // e-mail, export, app and WhatsApp follow the loaded state.
                            controlaCampos();
                            setDadosExportacaoWeb(filial);
                            qtdePaginaRequisicao = filial.getWebRequisicaoPagina();
                            enviarImagemConvenio = filial.isWebImagemConvenio();
                            enviarImagemDestino = filial.isWebImagemDestino();
                            // Must run before setRegimeTributacao. When a layout is stored,
                            // setPadraoLayoutNFSE removes and re-adds every regime item, which
                            // would discard a regime selected earlier.
                            setPadraoLayoutNFSE(filial);
                            perguntas = filial.getPerguntas();
                            setRegimeTributacao(filial);
                            checkOptanteSimplesNacional.setSelected(filial.getSimplesNacional());
                            checkIncentivadorCultural.setSelected(filial.isIncentivoCultural());
                            checkIncentivoFiscal.setSelected(filial.isIncentivoFiscal());
                            textCodigoCNAE.setText(filial.getCnae());
                            textInscricaoMunicipal.setText(filial.getInscricaoMunicipal());
                            textUsuarioCompras.setText(filial.getCodCompras());
                            textUsuarioEstoque.setText(filial.getCodEstoque());
                            // Turns the two user codes into the objects salvar writes. Without
                            // this step the saved codes would be null.
                            buscaUsuarioCompras();
                            buscaUsuarioEstoque();
                            // Depends on the usarAcessosWebFilialPrincipal value assigned above.
                            carregarListaFilialAcessoROL(st2, txtCodigo.getText());
                            setDadosAssinaturaDigital(filial);
                            // Appends to the export list, relying on limparCampos having emptied
                            // it before the search.
                            dadosExportacao.addAll(filialService.buscaConfigExportacaoExames(txtCodigo.getText()));
                            filiaisWeb = filialService.buscaConfigIntegracaoExportaWeb(txtCodigo.getText());
                            usuariosMensagemVencimento = filialService.buscaResponsavelCertificado(txtCodigo.getText());
                            // The key field is disabled only after every step above has succeeded.
                            txtCodigo.setEnabled(false);
                        } else {
                            Funcoes.mensagem(Filial.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                            setStatus(1);
                            controlaCampos();
                        }
                    } catch (Exception sqlex) {
                        ErrorLogger.mostraMensagem(Filial.this, sqlex.getMessage(), sqlex.getStackTrace(), "Filial (408)");
                    } finally {
                        Conexao.fecharStatement(st, st2);
                    }
                }
            }
        });

        // Keeps the NFS-e configuration button in step with the layout while the user edits.
        // controlaCampos applies the same rule together with the status.
        comboPadraoLayout.addActionListener(e -> {
            // Apenas ativado o botão de config caso o layout seja da enotas ou da tecnospeed
            boolean ativaBotaoConfig = comboPadraoLayout.getSelectedItem().equals(
                    TecnospeedUtil.Padrao.ENOTAS) || comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.TECNOSPEED);
            buttonConfigNfse.setEnabled(ativaBotaoConfig);
        });

    }

	
	/**
	 * Loads this branch's own web accesses into a new list, unless the branch uses the principal
	 * branch's accesses; in that case the list is left as it is, which is empty after
	 * limparCampos. A non-numeric code or a database error is reported and leaves an empty list.
	 */
	private void carregarListaFilialAcessoROL(Statement st2, String filial)
	{
		try
		{
			if (!usarAcessosWebFilialPrincipal)
			{
				listaAcessosWeb = new ArrayList<>(filialService.buscaListaAcessosFilialROL(st2, Integer.parseInt(filial)));
			}
		}
		catch (NumberFormatException | SQLException e)
		{
			ErrorLogger.mostraMensagem(this.getTopLevelAncestor(),
											   "Não foi possível carregar a lista de acessos para web."
											   + "\n" + e.getMessage(),e.getStackTrace(), "Filial (1124)");
			listaAcessosWeb = new ArrayList<>();
		}
	}

	
	
	
	/**
	 * Dispatches every event from components created with this form as listener, comparing the
	 * source by identity. The checkbox branches set their button from the checkbox alone, while
	 * controlaCampos also requires status 3 for the export, SMS and e-mail buttons. The two rules
	 * can therefore disagree until controlaCampos runs again.
	 */
	@Override
    public void actionPerformed(ActionEvent e)
    {
		if(e.getSource() == buttonExportarExame)
        {
            configurarExportacaoExame();
        }
        else if(e.getSource() == buttonWeb )
        {
            configurarWeb();
        }
        else if(e.getSource() == checkExportarExames )
        {
            buttonExportarExame.setEnabled(checkExportarExames.isSelected());
        }
        else if (e.getSource() == checkEnviarSms)
        {
            buttonEnviarSms.setEnabled(checkEnviarSms.isSelected());
        }
        else if (e.getSource() == checkEnviarEmail)
        {
            buttonEnviarEmail.setEnabled(checkEnviarEmail.isSelected());
        }
        else if (e.getSource() == buttonEnviarSms)
        {
            configurarSms();
        }
        else if (e.getSource() == buttonPerguntas)
        {
            configurarPerguntas();
        }
        else if (e.getSource() == buttonBuscaUsuarioCompras)
        {
            pesquisaUsuarioCompras();
        }
        else if (e.getSource() == buttonBuscaUsuarioEstoque)
        {
            pesquisaUsuarioEstoque();
        }
        else if (e.getSource() == buttonEnviarEmail)
        {
            configurarEmail();
        }
        else if (e.getSource() == buttonAssinaturaDigital)
        {
            configuraAssinaturaDigital();
        }
        else if (e.getSource() == buttonConfigNfse)
        {
        	configurarNfse();
        }
        else if (e.getSource() == checkIntegrarFilial)
        {
            // Both the default-lab code field and its search button follow the integration
            // checkbox.
            txtCodLabExternoPadrao.setEnabled(checkIntegrarFilial.isSelected());
            buttonBuscaLabExterno.setEnabled(checkIntegrarFilial.isSelected());
        }
        else if (e.getSource() == checkAplicativo)
        {
        	buttonAplicativo.setEnabled(checkAplicativo.isSelected());
        }
        else if (e.getSource() == buttonAplicativo)
        {
        	configurarAplicativo();
        	
        }
        else if (e.getSource() == checkWhatsApp)
        {
        	buttonWhatsApp.setEnabled(checkWhatsApp.isSelected());
        }
        else if (e.getSource() == buttonWhatsApp)
        {
        	configurarWhatsApp();
        }
    }

	
	/**
	 * Copies every WhatsApp setting into a new dialog, shows it, and copies the values back only
	 * when ok() returns true, so cancelling keeps the previous values. The top-level ancestor is
	 * cast to Frame, so the form must sit inside a Frame.
	 */
	private void configurarWhatsApp()
	{
		ConfiguradorWhatsapp dadosWhatsApp =  new ConfiguradorWhatsapp((Frame)this.getTopLevelAncestor() ); 
		dadosWhatsApp.setFilial(txtCodigo.getText());
		dadosWhatsApp.setFraseAniversario(fraseWhatsAppAniversario);
		dadosWhatsApp.setFraseResultados(fraseWhatsAppExamesProntos);
		dadosWhatsApp.setFraseSenhaWeb(fraseWhatsAppParaSenhaWeb);
		dadosWhatsApp.setFraseRecoleta(fraseWhatsAppRecoleta);
		dadosWhatsApp.setFraseRequisicao(fraseWhatsAppRequisicao);
		dadosWhatsApp.setFraseAgendamento(fraseWhatsAppAgendamento);
		dadosWhatsApp.setAniversario(enviarWhatsAppAniversario);
		dadosWhatsApp.setResultado(enviarWhatsAppExamesProntos);
		dadosWhatsApp.setAgruparMultiguia(enviarWhatsAppAgruparMultiguia);
		dadosWhatsApp.setSenhaWeb(enviarWhatsAppSenhaWeb);
		dadosWhatsApp.setRecoleta(enviarWhatsAppRecoleta);
		dadosWhatsApp.setRequisicao(enviarWhatsAppRequisicao);
		dadosWhatsApp.setAgendamento(enviarWhatsAppAgendamento);
		dadosWhatsApp.setAvisoAgendamento(enviarWhatsAppAvisoAgendamento);
		dadosWhatsApp.setResumoFinanceiro(enviarWhatsAppResumoFinanceiro);
		dadosWhatsApp.setFonesResumoFinanceiro(fonesWhatsAppResumoFinanceiro);
		dadosWhatsApp.setHoraEnviarWhatsAppResumoFinanceiro(horaWhatsAppResumoFinanceiro);
		dadosWhatsApp.setHoraAgendamento(horaWhatsappEnvioDiasAgendamento);
		dadosWhatsApp.setHoraInicial(horaInicialWhatsApp);
		dadosWhatsApp.setHoraFinal(horaFinalWhatsApp);
		dadosWhatsApp.setHoraWhatsAppEnvioAniversario(horaWhatsAppEnvioAniversario);
		// The day numbers come from the current phrase list rather than the database, so unsaved
		// changes show up. The list must not be null at this point.
		dadosWhatsApp.setTextAvisoWhatsAppAgendamento(buscaDiasConfiguradosAgendamentoWhatsApp());
		dadosWhatsApp.setFrasesWhatsappDiasAgendamento(frasesWhatsappDiasAgendamento);
		dadosWhatsApp.setVisible(true);
		if (dadosWhatsApp.ok())
		{
			fraseWhatsAppAniversario =dadosWhatsApp.getFraseAniversario();
			fraseWhatsAppExamesProntos =dadosWhatsApp.getFraseResultado();
			fraseWhatsAppParaSenhaWeb =dadosWhatsApp.getFraseSenhaWeb();
			fraseWhatsAppRecoleta =dadosWhatsApp.getFraseRecoleta();
			fraseWhatsAppRequisicao =dadosWhatsApp.getFraseRequisicao();
			fraseWhatsAppAgendamento = dadosWhatsApp.getFraseAgendamento();
			enviarWhatsAppAniversario = dadosWhatsApp.isAniversario();
			enviarWhatsAppExamesProntos = dadosWhatsApp.isResultado();
			enviarWhatsAppAgruparMultiguia = dadosWhatsApp.isAgruparMultiguia();
			enviarWhatsAppSenhaWeb = dadosWhatsApp.isSenhaWeb();
			enviarWhatsAppRecoleta = dadosWhatsApp.isRecoleta();
			enviarWhatsAppRequisicao = dadosWhatsApp.isRequisicao();
			enviarWhatsAppAgendamento = dadosWhatsApp.isAgendamento();
			enviarWhatsAppAvisoAgendamento = dadosWhatsApp.isAvisoAgendamento();
			enviarWhatsAppResumoFinanceiro = dadosWhatsApp.isResumoFinanceiro();
			fonesWhatsAppResumoFinanceiro = dadosWhatsApp.getFonesResumoFinanceiro();
			horaWhatsAppResumoFinanceiro = dadosWhatsApp.getHoraEnviarWhatsAppResumoFinanceiro();
			frasesWhatsappDiasAgendamento = dadosWhatsApp.getFrasesWhatsappDiasAgendamento();
			horaWhatsappEnvioDiasAgendamento = dadosWhatsApp.getHoraAgendamento();
			horaInicialWhatsApp = dadosWhatsApp.getHoraInicial();
			horaFinalWhatsApp = dadosWhatsApp.getHoraFinal();
			horaWhatsAppEnvioAniversario = dadosWhatsApp.getHoraWhatsAppEnvioAniversario();
		}
	}

	
	/**
	 * Same copy-in, show, copy-out pattern for the push settings. novaInstancia may return null,
	 * and then nothing opens. The dialog is disposed after it is read, whether or not the user
	 * confirmed.
	 */
	private void configurarAplicativo()
	{
		ConfiguradorAplicativoNovo config = ConfiguradorAplicativoNovo.novaInstancia(Laboratorio.getInstancia());
		if (null != config)
		{
			config.setAgendamento(enviarPushAgendamento);
			config.setAniversario(enviarPushAniversario);
			config.setResultado(enviarPushExamesProntos);
			config.setAgruparMultiguia(enviarPushAgruparMultiguia);
			config.setRecoleta(enviarPushRecoleta);
			config.setRequisicao(enviarPushRequisicao);
			config.setDiasAgendamento(enviarPushDiasAgendamento);
			config.setFraseAgendamento(frasePushAgendamento);
			config.setFraseAniversario(frasePushAniversario);
			config.setFraseRecoleta(frasePushRecoleta);
			config.setFraseRequisicao(frasePushRequisicao);
			config.setFraseResultados(frasePushExamesProntos);
			config.setTituloAgendamento(tituloPushAgendamento);
			config.setTituloAniversario(tituloPushAniversario);
			config.setTituloRecoleta(tituloPushRecoleta);
			config.setTituloRequisicao(tituloPushRequisicao);
			config.setTituloResultados(tituloPushExamesProntos);
			config.setHoraInicial(horaInicialPush);
			config.setHoraFinal(horaFinalPush);
			config.setHoraPushEnvioAniversario(horaPushEnvioAniversario);
			config.setHoraPushEnvioDiasAgendamento(horaPushEnvioDiasAgendamento);
			config.setFrasesDiasAgendamento(frasesPushDiasAgendamento);
			config.setVisible(true);
			
			
			// Every push field is overwritten, including the per-day phrase list that salvar later
			// rewrites in the database.
			if (config.ok())
			{
				enviarPushAgendamento = config.isAgendamento();
				enviarPushAniversario = config.isAniversario();
				enviarPushExamesProntos = config.isResultado();
				enviarPushAgruparMultiguia = config.isAgruparMultiguia();
				enviarPushRecoleta = config.isRecoleta();
				enviarPushRequisicao = config.isRequisicao();
				enviarPushDiasAgendamento = config.isDiasAgendamento();
				frasePushAgendamento = config.getFraseAgendamento();
				frasePushAniversario = config.getFraseAniversario();
				frasePushRecoleta = config.getFraseRecoleta();
				frasePushRequisicao = config.getFraseRequisicao();
				frasePushExamesProntos = config.getFraseResultado();
				tituloPushAgendamento = config.getTituloAgendamento();
				tituloPushAniversario = config.getTituloAniversario();
				tituloPushRecoleta = config.getTituloRecoleta();
				tituloPushRequisicao = config.getTituloRequisicao();
				tituloPushExamesProntos = config.getTituloResultado();
				horaInicialPush = config.getHoraInicial();
				horaFinalPush = config.getHoraFinal();
				horaPushEnvioAniversario = config.getHoraPushEnvioAniversario();
				horaPushEnvioDiasAgendamento = config.getHoraPushEnvioDiasAgendamento();
				frasesPushDiasAgendamento = config.getFrasesDias();
				
			}
			config.dispose();
		}
	}

	
	/**
	 * Opens the NFS-e integration configurator with the stored XML, or an empty string when there
	 * is none. A default configurator is created first and replaced by the other one when the
	 * layout combo holds the layout tested below.
	 */
	private void configurarNfse(){
		
		ConfiguradorIntegracao config = ConfiguradorTecnospeed.novaInstancia(Laboratorio.getInstancia());
		
		if (this.comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.ENOTAS)){
			config = ConfiguradorEnotas.novaInstancia(Laboratorio.getInstancia());
		}	
		config.setXML(!Funcoes.textoVazio(xmlNfse) ? xmlNfse : "");
        config.exibirTela(true);
        
        // The edited XML is kept only when the dialog reports OK. salvar writes it to
        // fil_confignfse.
        if (config.isOK()){
        	xmlNfse = config.getXML();
        }
		
		
	}

	
	
	/**
	 * Copies the web-export settings from the loaded record into the fields that configurarWeb and
	 * salvar use.
	 */
	private void setDadosExportacaoWeb(FilialVOAux filial) {
		this.base = filial.getBaseWeb();
		this.fraseIncompleto = filial.getIncompletoweb();
		this.fraseProibido = filial.getProibidoweb();
		this.fraseResponsavel = filial.getResponsavelWeb();
		this.fraseDevedor = filial.getDevedorWeb();
		this.mostrarDevedora = filial.isWebdevedora();
		this.mostrarNaoAssinado = filial.isWebvernaoassinado();
		this.usarCPF = filial.isWebCpfPaciente();
		this.botaoImprimir = filial.isWebBotaoImprimir();
		this.mostrarAssinatura = filial.isWebMostrarAssinatura();
		this.imagemAssinatura = filial.getWebImagemAssinatura();
		this.mensagemPopup = filial.isWebMsgPopup();
		this.resultadoEmJanela = filial.isWebrstjanela();
		this.cabecalhoConfigurado = filial.isWebEnviarCabecalho();
		this.enviarResultadoTexto = filial.isWebResultadoTexto();
		this.enviarResultadoStandAlone = filial.isWebStandAlone();
		this.enviarResultadoPdf = filial.isWebPdf();
		this.assinaturaExameWeb = filial.isWebAssinaturaExame();
		this.excecaoWebPaciente = filial.isDevedorWebPaciente();
		this.excecaoWebMedico = filial.isDevedorWebMedico();
		this.excecaoWebConvenio = filial.isDevedorWebConvenio();
		this.excecaoWebEntidade = filial.isDevedorWebEntidade();
		this.excecaoWebDestino = filial.isDevedorWebDestino();
		site = filial.getSite();
		email = filial.getEmail();
	}


	/**
	 * Copies the e-mail subjects from the record. The PDF and certificate-of-analysis subjects are
	 * loaded in setTipoBase instead.
	 */
	private void getAssuntoEmail(FilialVOAux filial) {
		this.assuntoEmailAniversario = filial.getEmailAssuntoAniversario();
		this.assuntoEmailResultados = filial.getEmailAssuntoResultados();
		this.assuntoEmailSenhaWeb = filial.getEmailAssuntoSenhaWeb();
		this.assuntoEmailRecoleta = filial.getEmailAssuntoRecoleta();
		this.assuntoEmailRequisicao = filial.getAssuntoEmailRequisicao();
		this.assuntoEmailProposta = filial.getAssuntoEmailProposta();
		this.assuntoEmailCotacaoFornecedor = filial.getAssuntoEmailCotacao();
		this.assuntoEmailNotaFiscal = filial.getAssuntoEmailNFSE();
		this.assuntoEmailEntrega = filial.getAssuntoEmailEntrega();
		this.assuntoEmailSenhaWebMedico = filial.getAssuntoEmailSenhaWebMedico();
		this.assuntoEmailAgendamento = filial.getAssuntoEmailAgendamento();
	}


	/**
	 * Copies the e-mail texts. The PDF and certificate-of-analysis texts are loaded in
	 * setTipoBase.
	 */
	private void setTextoEmail(FilialVOAux filial) {
		this.fraseEmailEntrega = filial.getFraseEmailEntrega();
		this.fraseEmailAniversario = filial.getFraseEmailAniversario();
		this.fraseEmailResultados = filial.getFraseEmailResultados();
		this.fraseEmailSenhaWeb = filial.getFraseEmailSenhaWeb();
		this.fraseEmailRecoleta = filial.getFraseEmailRecoleta();
		this.fraseEmailRequisicao = filial.getFraseEmailRequisicao();
		this.fraseEmailProposta = filial.getFraseEmailProposta();
		this.fraseEmailCotacao = filial.getFraseEmailCotacao();
		this.fraseEmailNotaFiscal = filial.getFraseEmailNFSE();
		this.fraseEmailSenhaWebMedico = filial.getFraseEmailSenhaWebMedico();
		this.fraseEmailAgendamento = filial.getFraseEmailAgendamento();
	}


	/**
	 * Copies the per-event e-mail switches, together with the web e-mail options for each kind of
	 * recipient.
	 */
	private void marcaEmailParaEnviar(FilialVOAux filial) {
		this.enviarEmailAniversario = filial.isEmailAniversario();
		this.enviarEmailResultados = filial.isEmailResultados();
		this.enviarEmailAgruparMultiguia = filial.isEmailAgruparMultiguia();
		this.enviarEmailEntrega = filial.isEmailEntrega();
		this.enviarEmailSenhaWeb = filial.isEmailSenhaWeb();
		this.enviarEmailRecoleta = filial.isEmailRecoleta();
		this.enviarEmailRequisicao = filial.isEmailRequisicao();
		this.enviarEmailProposta = filial.isEmailProposta();
		this.enviarEmailCotacao = filial.isEmailCotacao();
		this.enviarEmailNotaFiscal = filial.isEmailNFSE();
		this.enviarEmailSenhaWebMedico = filial.isEmailSenhaWebMedico();
		enviarEmailConvenio = filial.isWebEmailConvenio();
		enviarEmailDestino = filial.isWebEmailDestino();
		enviarEmailEntidade = filial.isWebEmailEntidade();
		enviarEmailMedico = filial.isWebEmailMedico();
		enviarEmailPaciente = filial.isWebEmailPaciente();
		this.enviarEmailAgendamento = filial.isEmailAgendamento();
	}


	/**
	 * Copies the six SMS texts.
	 */
	private void setTextoSMS(FilialVOAux filial) {
		this.fraseSMSAniversario = filial.getFraseSmsAniversario();
		this.fraseSMSExamesProntos = filial.getFraseSmsResultado();
		this.fraseSMSParaSenhaWeb = filial.getFraseSmsSenhaWeb();
		this.fraseSMSRecoleta = filial.getFraseSmsRecoleta();
		this.fraseSMSRequisicao = filial.getFraseSmsRequisicao();
		this.fraseSMSAgendamento = filial.getFraseSmsAgendamento();
	}


    /**
     * Copies the SMS switches, including those for the financial summary and the schedule notices.
     */
    private void marcaSmsParaEnviar(FilialVOAux filial) {
        enviarSMSAniversario = filial.isSmsAniversario();
        enviarSMSExamesProntos = filial.isSmsResultados();
        enviarSMSAgruparMultiguia = filial.isSmsAgruparMultiguia();
        enviarSMSSenhaWeb = filial.isSmsSenhaWeb();
        enviarSMSRecoleta = filial.isSmsRecoleta();
        enviarSMSRequisicao = filial.isSmsRequisicao();
        enviarSMSResumoFinanceiro = filial.isSmsResumoFinanceiro();
        enviarSMSAgendamento = filial.isSmsAgendamento();
        enviarSMSAvisoAgendamento = filial.isSmsAvisoAgendamento();

    }


    /**
     * Seta as informações da assinatura digital
     */
    private void setDadosAssinaturaDigital(FilialVOAux filial) {
        // Keeps the stored text forms, then decodes each Base64 value into bytes in its own try
        // block, so a failure on one certificate or logo is reported and the others still load. A
        // null or empty text leaves the byte array as it was, which is null after limparCampos.
        this.textCertificadoRT = filial.getCertificadoRt();
        this.textCertificadoRTSub = filial.getCertificadoSub();
        this.senhaRT = filial.getSenhaRt();
        this.senhaRTSub = filial.getSenhaSUB();
        this.motivoAssinatura = filial.getMotivoCertificado();
        this.localAssinatura = filial.getLocalCertificado();
        this.textLogoAssinaturaRT = filial.getLogoCertificadoRt();
        this.textLogoAssinaturaRTSub = filial.getLogoCertificadoSub();
        this.tipoCertificado = filial.getTipoCertificacao();
        this.validadeCertificadoRT = filial.getValidadeCertificadoRT();
        this.validadeCertificadoRTSub = filial.getValidadeCErtificadoSub();

        new Base64();
        try {
            if (textCertificadoRT != null && textCertificadoRT.length() > 0) {
                certificadoRT = Base64.decodeBase64(textCertificadoRT);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                "Não foi possível carregar os certificado do responsável técnico.\n" + e.getMessage(), e.getStackTrace());
        }
        try {
            if (textCertificadoRTSub != null && this.textCertificadoRTSub.length() > 0) {
                certificadoRTSub = Base64.decodeBase64(textCertificadoRTSub);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                "Não foi possível carregar os certificado do responsável técnico substituto.\n" + e.getMessage(), e.getStackTrace());
        }
        try {
            if (textLogoAssinaturaRT != null && this.textLogoAssinaturaRT.length() > 0) {
                logoAssinaturaRT = Base64.decodeBase64(textLogoAssinaturaRT);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                "Não foi possível carregar a logo do responsável técnico.\n" + e.getMessage(), e.getStackTrace());
        }
        try {
            if (textLogoAssinaturaRTSub != null && this.textLogoAssinaturaRTSub.length() > 0) {
                logoAssinaturaRTSub = Base64.decodeBase64(textLogoAssinaturaRTSub);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                "Não foi possível carregar a logo do responsável técnico substituto.\n" + e.getMessage(), e.getStackTrace());
        }
    }


    /**
     * Does nothing when the record has no layout. Otherwise it rebuilds the regime combo from the
     * enum, then selects the stored layout; that selection fires the combo listener, which enables
     * or disables the NFS-e configuration button.
     */
    private void setPadraoLayoutNFSE(FilialVOAux filial) {
        Integer padrao = filial.getPadraoLayoutnfse();
        if (padrao != null) {
            TecnospeedUtil.RegimeEspecialTributacao aux;
            comboRegimeEspecialTributacao.removeAllItems();

            TecnospeedUtil.RegimeEspecialTributacao[] arrayRegimeEspecial = TecnospeedUtil.RegimeEspecialTributacao.values();
            for (int i = 0; i < arrayRegimeEspecial.length; i++) {
                aux = arrayRegimeEspecial[i];
                comboRegimeEspecialTributacao.addItem(aux);
            }
            comboPadraoLayout.setSelectedItem(TecnospeedUtil.Padrao.get(padrao));
        }
    }


    /**
     * The stored regime text is parsed as an integer and mapped to the enum, and null selects the
     * first entry. A non-numeric value throws NumberFormatException, which aborts the rest of the
     * load in the focus listener.
     */
    private void setRegimeTributacao(FilialVOAux filial) {
        String regimeTrib = filial.getRegimeTributacao();
        if (regimeTrib != null) {
            comboRegimeEspecialTributacao.setSelectedItem(TecnospeedUtil.RegimeEspecialTributacao.get(Integer.parseInt(regimeTrib)));
        } else {
            comboRegimeEspecialTributacao.setSelectedIndex(0);
        }
    }


    /**
     * Writes the code and description only when the record has a city. The description is the name
     * followed directly by the state.
     */
    private void setCidade(FilialVOAux filial) {
        CidadeVO cidadeVO = filial.getCidadeVO();
        if (carregouVO(cidadeVO)) {
            txtCidade.setText(cidadeVO.getCodigo().toString());
            txtDescCidade.setText(cidadeVO.getNome() + cidadeVO.getUf());
        }
    }


    private void setBairro(FilialVOAux filial) {
        BairroVO bairroVO = filial.getBairroVO();
        if (carregouVO(bairroVO)) {
            txtCodBairro.setText(bairroVO.getCodigo());
            txtDescBairro.setText(bairroVO.getDescricao());
        }
    }


    /**
     * A VO counts as loaded whenever it is not null.
     */
    private boolean carregouVO(AbstractThreadVO vo) {
        return (vo != null);
    }


    /**
     * Fills the default external lab only when the record has one.
     */
    private void setLabExterno(FilialVOAux filial) {
        LabExternoVO labExternoVO = filial.getLabExternoVO();
        if (labExternoVO != null) {
            txtCodLabExternoPadrao.setText(labExternoVO.getCodigo().toString());
            txtDescLabExternoPadrao.setText(labExternoVO.getDescricao());
        }
    }


    /**
     * A null type defaults to C. The combo entry is matched ignoring case, so a stored "a" selects
     * entry A, and an unmatched code keeps the previous selection. The PDF e-mail settings are
     * always copied. The certificate-of-analysis settings and the send-to-contacts flag are copied
     * only for type A, judged by the stored value rather than the combo.
     */
    private void setTipoBase(FilialVOAux filial) {
        String tipo = filial.getTipoBase();
        if (tipo == null) {
            tipo = "C";
        }
        TipoFilial t;
        for (int i = 0; i < comboTipoFilial.getItemCount(); i++) {
            t = (TipoFilial) comboTipoFilial.getItemAt(i);
            if (t.codigo.equalsIgnoreCase(tipo)) {
                comboTipoFilial.setSelectedIndex(i);
                break;
            }
        }

        this.enviarEmailResultadoPdf = filial.isEmailResultadoPDF();
        this.fraseResultadoPdf = filial.getFraseEmailResultadoPDF();
        this.assuntoEmailResultadoPdf = filial.getAssuntoEmailResultadoPDF();
        if (isFilialAlimentos(tipo)) {
            this.enviarEmailResultadoCertificadoAnalise = filial.getEmailCertificadoAnalise();
            this.fraseResultadoCertificadoAnalise = filial.getFraseEmailCertificadoAnalise();
            this.assuntoEmailResultadoCertificadoAnalise = filial.getAssuntoEmailCertificadoAnalise();
            this.enviarEmailResultadoParaContatos = filial.isEmailParaContatos();
        }
    }


    /**
     * Case-insensitive test for type code A.
     */
    private boolean isFilialAlimentos(String tipo) {
        return (tipo.equalsIgnoreCase("A"));
    }


    /**
     * Opens the signature dialog with the current certificates, logos and settings. On OK, each
     * changed binary replaces the bytes, sets its altered flag and nulls its text copy so that
     * salvar re-encodes it. The passwords, reason, location, type, validity dates and warned users
     * are copied back whether or not they changed, and cancelling changes nothing.
     */
    private void configuraAssinaturaDigital() {
        JanelaAssinaturaDigital janela = JanelaAssinaturaDigital.getInstancia(Laboratorio.getInstancia(), certificadoRT,
                            certificadoRTSub, senhaRT, senhaRTSub, motivoAssinatura, localAssinatura, logoAssinaturaRT, logoAssinaturaRTSub,
                            (TipoFilial) comboTipoFilial.getSelectedItem(), tipoCertificado,
                            validadeCertificadoRT, validadeCertificadoRTSub, usuariosMensagemVencimento);

        janela.setVisible(true);
        if (janela.getOK()) {
            if (janela.getCertificadoRTAlterado()) {
                certificadoRTAlterado = true;
                certificadoRT = janela.getCertificadoRT();
                textCertificadoRT = null;
            }
            if (janela.getCertificadoRTSubAlterado()) {
                certificadoRTSubAlterado = true;
                certificadoRTSub = janela.getCertificadoRTSub();
                textCertificadoRTSub = null;
            }
            if (janela.getLogoAssinaturaRTAlterada()) {
                logoAssinaturaRTAlterada = true;
                logoAssinaturaRT = janela.getLogoAssinaturaRT();
                textLogoAssinaturaRT = null;
            }
            if (janela.getLogoAssinaturaRTSubAlterada()) {
                logoAssinaturaRTSubAlterada = true;
                logoAssinaturaRTSub = janela.getLogoAssinaturaRTSub();
                textLogoAssinaturaRTSub = null;
            }
            senhaRT = janela.getSenhaRT();
            senhaRTSub = janela.getSenhaRTSub();
            motivoAssinatura = janela.getMotivoAssinatura();
            localAssinatura = janela.getLocalAssinatura();
            tipoCertificado = janela.getTipoCertificado();
            validadeCertificadoRT = janela.getValidadeRT();
            validadeCertificadoRTSub = janela.getValidadeRTSub();
            usuariosMensagemVencimento = janela.getUsuarioMsgVencimentoCertificado();

        }
    }


    /**
     * Runs the user search. When a user is chosen, it fills the code, the description and the
     * stored user; a cancelled search returns null and leaves all three alone.
     */
    private void pesquisaUsuarioCompras() {
        UsuarioVO usuario = pesquisaUsuario();
        if (usuario != null) {
            textUsuarioCompras.setText(usuario.getCodigo());
            labelDescUsuarioCompras.setText(usuario.getDescricao());
            usuarioComprasAux = usuario;
        }
    }


    /**
     * Same as pesquisaUsuarioCompras, for the stock user.
     */
    private void pesquisaUsuarioEstoque() {
        UsuarioVO usuario = pesquisaUsuario();
        if (usuario != null) {
            textUsuarioEstoque.setText(usuario.getCodigo());
            labelDescUsuarioEstoque.setText(usuario.getDescricao());
            usuarioEstoqueAux = usuario;
        }
    }


    /**
     * An empty field clears the description and the stored user. Otherwise the code is looked up
     * in the default branch. A match rewrites the field with the stored code and keeps the user;
     * no match shows "Não cadastrado" and clears the stored user, so salvar writes null. A failing
     * lookup is reported and keeps the previous stored user.
     */
    private void buscaUsuarioCompras() {
        if (Funcoes.textoVazio(textUsuarioCompras)) {
            labelDescUsuarioCompras.setText("");
            usuarioComprasAux = null;
        } else {
            try {
                UsuarioVO usuario = (UsuarioVO) new UsuarioService().getVO(Variaveis.filialPadrao, textUsuarioCompras.getText());
                if (usuario != null) {
                    textUsuarioCompras.setText(usuario.getCodigo());
                    labelDescUsuarioCompras.setText(usuario.getDescricao());
                    usuarioComprasAux = usuario;
                } else {
                    labelDescUsuarioCompras.setText("Não cadastrado");
                    usuarioComprasAux = null;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar usuário.\n" + e.getMessage(), e.getStackTrace());
            }
        }
    }


    /**
     * Same rules as buscaUsuarioCompras, for the stock user.
     */
    private void buscaUsuarioEstoque() {
        if (Funcoes.textoVazio(textUsuarioEstoque)) {
            labelDescUsuarioEstoque.setText("");
            usuarioEstoqueAux = null;
        } else {
            try {
                UsuarioVO usuario = (UsuarioVO) new UsuarioService().getVO(Variaveis.filialPadrao, textUsuarioEstoque.getText());
                if (usuario != null) {
                    textUsuarioEstoque.setText(usuario.getCodigo());
                    labelDescUsuarioEstoque.setText(usuario.getDescricao());
                    usuarioEstoqueAux = usuario;
                } else {
                    labelDescUsuarioEstoque.setText("Não cadastrado");
                    usuarioEstoqueAux = null;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar usuário.\n" + e.getMessage(), e.getStackTrace());
            }
        }
    }


    /**
     * Passes an empty VO as the search template and returns what pesquisaVO returns. Both callers
     * test that result for null before using it.
     */
    private UsuarioVO pesquisaUsuario() {
        UsuarioVO usuario = new UsuarioVO();
        usuario = (UsuarioVO) new UsuarioService().pesquisaVO(Laboratorio.getInstancia(), usuario, "Pesquisando Usuários", true);
        return usuario;

    }


    /**
     * Opens the questions configurator, owned by the top-level Frame or Dialog the form sits in.
     * On OK the serialized attributes are kept when the dialog holds a configuration, and replaced
     * by an empty string when it does not. Cancelling keeps the old value.
     */
    private void configurarPerguntas() {
        DialogoConfigurador configurador;
        if (getTopLevelAncestor() instanceof Frame) {
            configurador = new DialogoConfigurador((Frame) getTopLevelAncestor(), "Configurando perguntas", true, false, CAMPOS_VARIAVEIS);
        } else {
            configurador = new DialogoConfigurador((Dialog) getTopLevelAncestor(), "Configurando perguntas", true, false,
                                CAMPOS_VARIAVEIS);
        }
        configurador.setTipoConfiguracao(0);
        configurador.setCamposBanco(Impressao.CAMPOS_INSTRUCOES);
        configurador.setAtributos(perguntas);
        configurador.setVisible(true);

        if (configurador.ok()) {
            if (configurador.contemConfiguracao()) {
                perguntas = configurador.getAtributos();
            } else {
                perguntas = "";
            }
        }
    }


    /**
     * On OK the export list is rebuilt by reading entries 0 to count-1 from the dialog; for
     * example, three entries give indices 0, 1 and 2. clearDados runs whether or not the user
     * confirmed.
     */
    private void configurarExportacaoExame() {
        ExportarExames exportar = new ExportarExames((Frame) getTopLevelAncestor());
        exportar.setFilialOrigem(txtCodigo.getText(), txtDescricao.getText());
        exportar.setDadosExportacao(dadosExportacao);
        exportar.setVisible(true);
        if (exportar.ok()) {

            final int total = exportar.getDadosExportacaoCount();
            dadosExportacao.clear();
            for (int i = 0; i < total; i++) {
                dadosExportacao.add(exportar.getDadosExportacao(i));
            }
        }
        exportar.clearDados();
    }


    /**
     * Copy-in, show, copy-out for the SMS settings. Cancelling keeps the current values.
     */
    private void configurarSms() {
        ConfiguradorDadosSMS dadosSMS = new ConfiguradorDadosSMS((Frame) getTopLevelAncestor());

        dadosSMS.setFilial(txtCodigo.getText());
        dadosSMS.setFraseAniversario(fraseSMSAniversario);
        dadosSMS.setFraseResultados(fraseSMSExamesProntos);
        dadosSMS.setFraseSenhaWeb(fraseSMSParaSenhaWeb);
        dadosSMS.setFraseRecoleta(fraseSMSRecoleta);
        dadosSMS.setFraseRequisicao(fraseSMSRequisicao);
        dadosSMS.setFraseAgendamento(fraseSMSAgendamento);
        dadosSMS.setAniversario(enviarSMSAniversario);
        dadosSMS.setResultado(enviarSMSExamesProntos);
        dadosSMS.setAgruparMultiguia(enviarSMSAgruparMultiguia);
        dadosSMS.setSenhaWeb(enviarSMSSenhaWeb);
        dadosSMS.setRecoleta(enviarSMSRecoleta);
        dadosSMS.setRequisicao(enviarSMSRequisicao);
        dadosSMS.setAgendamento(enviarSMSAgendamento);
        dadosSMS.setAvisoAgendamento(enviarSMSAvisoAgendamento);

        dadosSMS.setResumoFinanceiro(enviarSMSResumoFinanceiro);
        dadosSMS.setFonesResumoFinanceiro(fonesSMSResumoFinanceiro);
        dadosSMS.setHoraEnviarSMSResumoFinanceiro(horaSMSResumoFinanceiro);
        dadosSMS.setHoraAgendamento(horaAgendamentoSMS);
        dadosSMS.setHoraInicial(horaInicialSMS);
        dadosSMS.setHoraFinal(horaFinalSMS);
        dadosSMS.setHoraSMSEnvioAniversario(horaSMSEnvioAniversario);

        dadosSMS.setMensagensAvisoAgendamento(mensagemSMSAvisoAgendamento);
        // The day numbers come from the fraseagendamentosms rows already saved for the code in
        // txtCodigo, not from mensagemSMSAvisoAgendamento, so notices edited but not yet saved do
        // not appear.
        dadosSMS.setTextAvisoAgendamento(buscaDiasConfiguradosAgendamento());

        dadosSMS.setVisible(true);
        if (dadosSMS.ok()) {
            fraseSMSAniversario = dadosSMS.getFraseAniversario();
            fraseSMSExamesProntos = dadosSMS.getFraseResultado();
            fraseSMSParaSenhaWeb = dadosSMS.getFraseSenhaWeb();
            fraseSMSRecoleta = dadosSMS.getFraseRecoleta();
            fraseSMSRequisicao = dadosSMS.getFraseRequisicao();
            fraseSMSAgendamento = dadosSMS.getFraseAgendamento();
            enviarSMSAniversario = dadosSMS.isAniversario();
            enviarSMSExamesProntos = dadosSMS.isResultado();
            enviarSMSAgruparMultiguia = dadosSMS.isAgruparMultiguia();
            enviarSMSSenhaWeb = dadosSMS.isSenhaWeb();
            enviarSMSRecoleta = dadosSMS.isRecoleta();
            enviarSMSRequisicao = dadosSMS.isRequisicao();
            enviarSMSAgendamento = dadosSMS.isAgendamento();
            enviarSMSAvisoAgendamento = dadosSMS.isAvisoAgendamento();

            enviarSMSResumoFinanceiro = dadosSMS.isResumoFinanceiro();
            fonesSMSResumoFinanceiro = dadosSMS.getFonesResumoFinanceiro();
            horaSMSResumoFinanceiro = dadosSMS.getHoraEnviarSMSResumoFinanceiro();
            horaAgendamentoSMS = dadosSMS.getHoraAgendamento();
            horaInicialSMS = dadosSMS.getHoraInicial();
            horaFinalSMS = dadosSMS.getHoraFinal();
            horaSMSEnvioAniversario = dadosSMS.getHoraSMSEnvioAniversario();

            // Kept for salvaAvisoAgendamento, which writes these rows on the next save when SMS
            // sending is ticked.
            mensagemSMSAvisoAgendamento = dadosSMS.getMensagensAvisoAgendamento();
        }
    }


	/**
	 * Opens the e-mail dialog and tells it whether the branch type is A, which decides whether it
	 * shows the certificate-of-analysis options. setDados takes its many values by position, so
	 * the argument order must match its declaration exactly.
	 */
	private void configurarEmail() {
		ConfiguradorDadosEmail dadosEmail = ConfiguradorDadosEmail.getInstancia((Window) getTopLevelAncestor(),
				((TipoFilial) comboTipoFilial.getSelectedItem()).codigo.equalsIgnoreCase("A"));

		dadosEmail.setDados(enviarEmailAniversario, fraseEmailAniversario, enviarEmailResultados,
				enviarEmailAgruparMultiguia, fraseEmailResultados, enviarEmailSenhaWeb, fraseEmailSenhaWeb,
				enviarEmailRecoleta, fraseEmailRecoleta, enviarEmailRequisicao, fraseEmailRequisicao,
				enviarEmailProposta, fraseEmailProposta, enviarEmailCotacao, fraseEmailCotacao, enviarEmailNotaFiscal,
				enviarEmailResultadoPdf, enviarEmailResultadoCertificadoAnalise, enviarEmailResultadoParaContatos,
				fraseEmailNotaFiscal, fraseResultadoPdf, fraseResultadoCertificadoAnalise, xmlConfiguracaoEnvioEmail,
				horaGeracaoEmailAniversario, assuntoEmailAniversario, assuntoEmailResultados, assuntoEmailSenhaWeb,
				assuntoEmailRecoleta, assuntoEmailRequisicao, assuntoEmailProposta, assuntoEmailCotacaoFornecedor,
				assuntoEmailNotaFiscal, assuntoEmailResultadoPdf, assuntoEmailResultadoCertificadoAnalise,
				enviarEmailEntrega, assuntoEmailEntrega, fraseEmailEntrega, enviarEmailSenhaWebMedico,
				assuntoEmailSenhaWebMedico, fraseEmailSenhaWebMedico, enviarEmailAgendamento, assuntoEmailAgendamento,
				fraseEmailAgendamento);

		dadosEmail.setVisible(true);

		// Values come back only when the dialog reports OK; otherwise every e-mail field keeps its
		// value.
		if (dadosEmail.getOk()) {
			enviarEmailAniversario = dadosEmail.getEnviarEmailAniversario();
			enviarEmailRecoleta = dadosEmail.getEnviarEmailRecoleta();
			enviarEmailResultados = dadosEmail.getEnviarEmailResultado();
			enviarEmailAgruparMultiguia = dadosEmail.isEmailAgruparMultiguia();
			enviarEmailSenhaWeb = dadosEmail.getEnviarEmailSenhaWeb();
			enviarEmailRequisicao = dadosEmail.getEnviarEmailRequisicao();
			enviarEmailProposta = dadosEmail.getEnviarEmailProposta();
			enviarEmailCotacao = dadosEmail.getEnviarEmailCotacao();
			enviarEmailNotaFiscal = dadosEmail.getEnviarEmailNotaFiscal();
			enviarEmailResultadoPdf = dadosEmail.getEnviarEmailResultadoPdf();
			enviarEmailResultadoCertificadoAnalise = dadosEmail.getEnviarEmailResultadoCertificadoAnalise();
			enviarEmailResultadoParaContatos = dadosEmail.getEnviaResultadosParaContatos();
			enviarEmailSenhaWebMedico = dadosEmail.getEnviarEmailSenhaWebMedico();
			enviarEmailAgendamento = dadosEmail.isEnviarEmailAgendamento();

			fraseEmailAniversario = dadosEmail.getEmailAniversario();
			fraseEmailRecoleta = dadosEmail.getEmailRecoleta();
			fraseEmailResultados = dadosEmail.getEmailResultado();
			fraseEmailSenhaWeb = dadosEmail.getEmailSenhaWeb();
			fraseEmailRequisicao = dadosEmail.getEmailRequisicao();
			fraseEmailProposta = dadosEmail.getEmailProposta();
			fraseEmailCotacao = dadosEmail.getEmailColtacao();
			fraseEmailNotaFiscal = dadosEmail.getEmailNotaFiscal();
			fraseResultadoPdf = dadosEmail.getEmailResultadoPdf();
			fraseResultadoCertificadoAnalise = dadosEmail.getEmailResultadoCertificadoAnalise();
			fraseEmailSenhaWebMedico = dadosEmail.getEmailSenhaWebMedico();
			fraseEmailAgendamento = dadosEmail.getEmailAgendamento();

            assuntoEmailAniversario = dadosEmail.getAssuntoEmailAniversario();
			assuntoEmailRecoleta = dadosEmail.getAssuntoEmailRecoleta();
			assuntoEmailResultados = dadosEmail.getAssuntoEmailResultado();
			assuntoEmailSenhaWeb = dadosEmail.getAssuntoEmailSenhaWeb();
			assuntoEmailRequisicao = dadosEmail.getAssuntoEmailRequisicao();
			assuntoEmailProposta = dadosEmail.getAssuntoEmailProposta();
			assuntoEmailCotacaoFornecedor = dadosEmail.getAssuntoEmailCotacaoFornecedor();
			assuntoEmailNotaFiscal = dadosEmail.getAssuntoEmailNotaFiscal();
			assuntoEmailResultadoPdf = dadosEmail.getAssuntoResultadoPdf();
			assuntoEmailResultadoCertificadoAnalise = dadosEmail.getAssuntoResultadoCertificadoAnalise();
			assuntoEmailSenhaWebMedico = dadosEmail.getAssuntoEmailSenhaWebMedico();
			assuntoEmailAgendamento = dadosEmail.getAssuntoAgendamento();

			xmlConfiguracaoEnvioEmail = dadosEmail.getXMLConfiguracaoEnvioEmail();

			horaGeracaoEmailAniversario = dadosEmail.getHoraGeracaoEmailAniversario();
			enviarEmailEntrega = dadosEmail.getEnviarEmailDataEntrega();
			assuntoEmailEntrega = dadosEmail.getAssuntoDataEntrega();
			fraseEmailEntrega = dadosEmail.getEmailDataEntrega();

		}
	}


	/**
	 * Takes one of three paths. With no base, a branch listed in filiaisweb only gets the access
	 * dialog, and any other branch must pass validaBaseWeb before running the wizard that creates
	 * a base and the web texts. With a base, ConfiguradorDadosWeb edits every web setting and both
	 * access lists.
	 */
	private void configurarWeb() {
		// Used only to fetch the city's state for the wizard.
		Statement st = Conexao.getStatement();

		if (Funcoes.textoVazio(base)) {
			if (filialPertenceBasewebAgrupada(txtCodigo.getText())) {
				AvisoFiliaisWeb aviso = AvisoFiliaisWeb.novaInstancia(getTopLevelAncestor(), txtCodigo.getText());

				// The factory may return null. The access list and the flag are read back after
				// the dialog closes, without a confirmation check.
				if(aviso != null){
					aviso.setListaAcessos(listaAcessosWeb);
					aviso.setListaAcessosTemporario(listaAcessosWebTemporario);
					aviso.setUsarAcessosFilialPrincipal(usarAcessosWebFilialPrincipal);
					aviso.setVisible(true);
					listaAcessosWeb = aviso.getListaAcessos();
					usarAcessosWebFilialPrincipal = aviso.isUsarAcessosFilialPrincipal();	
				}

			} else {
				if (!validaBaseWeb())
					return;
				// The wizard is pre-filled from the form's address and company fields. Only a
				// confirmed wizard sets base and the web texts.
				WizBaseWeb wizard = new WizBaseWeb((Frame) getTopLevelAncestor());
				wizard.setLaboratorio(txtDescricao.getText());
				wizard.setResponsavel(txtResponsavel.getText());
				wizard.setEndereco(txtEndereco.getText());
				wizard.setComplemento(txtComplemento.getText());
				wizard.setBairro(txtDescBairro.getText());
				wizard.setCidade(txtDescCidade.getText());
				wizard.setUf(DBUtil.getUFCidade(st, txtCidade.getText()));
				wizard.setCep(txtCEP.getText());
				wizard.setFone(txtFone.getText());
				wizard.setFax(txtFax.getText());
				wizard.setCnpj(txtCnpj.getText());
				wizard.setRazaoSocial(txtRazaoSocial.getText());
				wizard.setVisible(true);
				if (wizard.ok()) {
					base = wizard.getCodigo();
					fraseIncompleto = wizard.getIncompleto();
					fraseDevedor = wizard.getDevedor();
					fraseResponsavel = wizard.getResponsavel();
					fraseProibido = wizard.getProibido();
					email = wizard.getEmail();
					site = wizard.getSite();
					mostrarDevedora = wizard.getMostraDevedora();
				}
			}

		} else {
			// With an existing base, all web settings go to the dialog and come back only when it
			// is confirmed.
			ConfiguradorDadosWeb dadosWeb = new ConfiguradorDadosWeb((Frame) getTopLevelAncestor(), txtCodigo.getText());
			setValorDadosWeb(dadosWeb);
			dadosWeb.setUsarAcessosFilialPrincipal(usarAcessosWebFilialPrincipal);
			dadosWeb.setListaAcessos(listaAcessosWeb);
			dadosWeb.setListaAcessosTemporario(listaAcessosWebTemporario);

			dadosWeb.setVisible(true);
			if (dadosWeb.ok()) {
				getValorDadosWeb(dadosWeb);
				usarAcessosWebFilialPrincipal = dadosWeb.isUsarAcessosFilialPrincipal();
				listaAcessosWeb = dadosWeb.getListaAcessos();
				listaAcessosWebTemporario = dadosWeb.getListaAcessosTemporario();
			}
		}
	}

	
	/**
	 * Returns true when filiaisweb has a row whose fil_kodigo equals this code. The code is bound
	 * as an integer parameter, so a non-numeric code, like any database error, is reported and
	 * yields false. The finally block closes the result set, the prepared statement and the
	 * statement.
	 */
	private boolean filialPertenceBasewebAgrupada(String filial){
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean retorno = false;
		String sql;
		try {
			sql = "select fil_kodigo from filiaisweb where fil_kodigo = ?";
			ps = st.getConnection().prepareStatement(sql);
			ps.setInt(1, Integer.parseInt(filial.trim()));
			rs = ps.executeQuery();
			retorno = rs.next();
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível verificar se a filial pertence a base web agrupada.\n" + e.getMessage(), e.getStackTrace());
		}finally{
			Conexao.fecharResultSet(rs);
			if (ps != null)
				Conexao.fecharStatement(ps);
			Conexao.fecharStatement(st);
		}
		return retorno;
	}


	/**
	 * Reads every web setting back from the dialog. getQtdePagina must return digits, because
	 * Integer.parseInt throws on anything else.
	 */
	private void getValorDadosWeb(ConfiguradorDadosWeb dadosWeb) {

		base = dadosWeb.getBase();
		fraseDevedor = dadosWeb.getFraseDevedor();
		fraseIncompleto = dadosWeb.getFraseIncompleto();
		fraseProibido = dadosWeb.getFraseProibido();
		fraseResponsavel = dadosWeb.getFraseResponsavel();
		email = dadosWeb.getEmail();
		mostrarNaoAssinado = dadosWeb.getMostrarNaoAssinado();
		mostrarDevedora = dadosWeb.getMostrarDevedora();
		usarCPF = dadosWeb.getUsarCPF();
		botaoImprimir = dadosWeb.getBotaoImprimir();
		mostrarAssinatura = dadosWeb.getMostrarAssinatura();
		imagemAssinatura = dadosWeb.getAssinatura();
		mensagemPopup = dadosWeb.getMensagemPopup();
		resultadoEmJanela = dadosWeb.getResultadoEmJanela();
		cabecalhoConfigurado = dadosWeb.getCabecalhoConfigurado();

		enviarResultadoTexto = dadosWeb.getEnviarResultadoTexto();
		enviarResultadoStandAlone = dadosWeb.getResultadoStandAlone();
		enviarResultadoPdf = dadosWeb.getEnviarResultadoPdf();

		assinaturaExameWeb = dadosWeb.getAssinaturaExame();
		filiaisWeb = dadosWeb.getFiliais();
		site = dadosWeb.getSite();

		excecaoWebPaciente = dadosWeb.getExcecaoPaciente();
		excecaoWebMedico = dadosWeb.getExcecaoMedico();
		excecaoWebConvenio = dadosWeb.getExcecaoConvenio();
		excecaoWebEntidade = dadosWeb.getExcecaoEntidade();
		excecaoWebDestino = dadosWeb.getExcecaoDestino();

		qtdePaginaRequisicao = Integer.parseInt(dadosWeb.getQtdePagina());

		enviarImagemConvenio = dadosWeb.isImagemConvenio();
		enviarImagemDestino=dadosWeb.isImagemDestino();
		enviarEmailConvenio=dadosWeb.isEmailConvenio();
		enviarEmailDestino=dadosWeb.isEmailDestino();
		enviarEmailEntidade=dadosWeb.isEmailEntidade();
		enviarEmailMedico=dadosWeb.isEmailMedico();
		enviarEmailPaciente=dadosWeb.isEmailPaciente();

	}


	/**
	 * Sends the web settings to the dialog. Branch selection is allowed when the integration
	 * checkbox is ticked or the general integration type is M.
	 */
	private void setValorDadosWeb(ConfiguradorDadosWeb dadosWeb) {

		dadosWeb.setBase(base);
		dadosWeb.setFraseDevedor(fraseDevedor);
		dadosWeb.setFraseIncompleto(fraseIncompleto);
		dadosWeb.setFraseProibido(fraseProibido);
		dadosWeb.setFraseResponsavel(fraseResponsavel);
		dadosWeb.setEmail(email);
		dadosWeb.setMostrarNaoAssinado(mostrarNaoAssinado);
		dadosWeb.setMostrarDevedora(mostrarDevedora);
		dadosWeb.setExcecoes(excecaoWebPaciente, excecaoWebMedico, excecaoWebConvenio, excecaoWebEntidade,
				excecaoWebDestino);

		dadosWeb.setUsarCPF(usarCPF);
		dadosWeb.setBotaoImprimir(botaoImprimir);
		dadosWeb.setSite(site);
		dadosWeb.setMostrarAssinatura(mostrarAssinatura);
		dadosWeb.setAssinatura(imagemAssinatura);
		dadosWeb.setMensagemPopup(mensagemPopup);
		dadosWeb.setResultadoEmJanela(resultadoEmJanela);
		dadosWeb.setCabecalhConfiguracao(cabecalhoConfigurado);
		dadosWeb.setEnviarResultadoTexto(enviarResultadoTexto);
		dadosWeb.setResultadoStandAlone(enviarResultadoStandAlone);
		dadosWeb.setEnviarResultadoPdf(enviarResultadoPdf);
		dadosWeb.setAssinaturaExame(assinaturaExameWeb);
		dadosWeb.setFiliais(filiaisWeb);
		dadosWeb.setPermitirConfigurarFiliais(
				checkIntegrarFilial.isSelected() || ParametrosGerais.getTipoIntegracao().equals("M"));

		dadosWeb.setQtdePagina(qtdePaginaRequisicao);

		dadosWeb.setImagemConvenio(enviarImagemConvenio);
		dadosWeb.setImagemDestino(enviarImagemDestino);
		dadosWeb.setEmailConvenio(enviarEmailConvenio);
		dadosWeb.setEmailDestino(enviarEmailDestino);
		dadosWeb.setEmailEntidade(enviarEmailEntidade);
		dadosWeb.setEmailMedico(enviarEmailMedico);
		dadosWeb.setEmailPaciente(enviarEmailPaciente);
	}


	/**
	 * Opens the branch search and puts the chosen code in txtCodigo; the record itself loads
	 * later, when that field loses focus. It also reads bai_codigo and cid_codigo of the chosen
	 * branch to set the two possuiuRegistro flags. Returns false when the search was cancelled.
	 */
	private boolean pesquisar(){
		Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodigo.setText(resultado.get("fil_codigo").toString());
			try {
				StringBuilder sqlPossuiCidadeBairro = new StringBuilder();
				sqlPossuiCidadeBairro.append(
						"select bai_codigo, cid_codigo from filiais_postocoleta where fil_codigo = " + resultado.get("fil_codigo"));
				ResultSet resultSetCidadeBairro = Conexao.getStatement().executeQuery(
						sqlPossuiCidadeBairro.toString());

				// Only the first row is read. When there is none, the flags keep false, the value
				// limparCampos gave them.
				if (resultSetCidadeBairro.next()) {
					possuiuRegistroBairro = !Funcoes.textoVazio(resultSetCidadeBairro.getString("bai_codigo"));
					possuiuRegistroCidade = !Funcoes.textoVazio(resultSetCidadeBairro.getString("cid_codigo"));
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar cidade e bairro.", e.getStackTrace());
			}
		}
		txtCodigo.requestFocus();
		return retorno;
	}


	@Override
	public void cancelar() {
		// Fields are cleared and the status reset only when the confirmation returns YES_OPTION.
		// Any other answer keeps the edits.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}


	/**
	 * Clears the form and opens the search. A chosen branch puts the form in status 3 and focuses
	 * the code field, and the record loads when focus leaves it. A cancelled search leaves the
	 * cleared form in its previous status.
	 */
	@Override
	public void editar() {
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}


    /**
     * Clears the form, searches and asks for confirmation, then deletes the branch row and drops
     * the per-branch sequences and the external-lab lot sequences. The form is cleared again at
     * the end, whether or not anything was deleted.
     */
    @Override
    public void excluir() {
        limparCampos();
        if (pesquisar()) {
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                // The status goes back to 1 before the delete runs, so the form leaves edit mode
                // even when the delete fails.
                setStatus(1);
                controlaCampos();

                Statement st = Conexao.getStatement();
                try {
                    SalvaDados comando = new SalvaDados("filiais_postocoleta", SalvaDados.DELETE);
                    comando.adicionaCampo("fil_codigo", 2, false, true, txtCodigo.getText());

                    String saveCommand = comando.getComando();

                    // With no statement, nothing is deleted and nothing is reported.
                    if (st != null) {
                        if (!Funcoes.textoVazio(saveCommand)) {
                            // removeSequencias throws on the first sequence it cannot drop. That
                            // skips the external-lab drops and leads to Conexao.anulaSQL below.
                            Conexao.execute(txtCodigo.getText(), st, saveCommand);
                            removeSequencias(st, txtCodigo.getText());
                            removerSequenciasLabExterno(st, txtCodigo.getText());
                        }
                        // Runs only after every statement above succeeded; the SQLException
                        // handler calls Conexao.anulaSQL instead.
                        Conexao.arquivaSQL();
                    }
                } catch (SQLException ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), Filial.class.getSimpleName());
                    } catch (Exception x) {
                        ErrorLogger.mostraMensagem(getTopLevelAncestor(), x.getMessage(), x.getStackTrace(), Filial.class.getSimpleName());
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), Filial.class.getSimpleName());
                }
                Conexao.fecharStatement(st);
            }
        }

        limparCampos();
    }


    /**
     * setVisible(false) hides the form; nothing here disposes it.
     */
    @Override
    public void fechar() {
        // Status 1 closes the form directly. Any other status closes it only if the prompt is
        // answered with YES_OPTION.
        if ((getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
            setVisible(false);
        }
    }


    /**
     * Starts a new branch in status 2, with the city code taken from the general parameters.
     * validaCampos later clears that city with a warning, because cities belong to a branch that
     * does not exist yet.
     */
    @Override
    public void novo() {
        limparCampos();

        setStatus(2);
        controlaCampos();

        txtCidade.setText(String.valueOf(ParametrosGerais.getCidCodigo()));
        txtDescricao.grabFocus();
    }


    // Removes the branch's push phrases and inserts the given ones again
    private void salvarFrasesDiasPushAgendamento(Statement st, List<DiaTituloFraseDTO> dias, int filial) throws SQLException, SalvaDadosException {
        // One SalvaDados object serves the delete and every insert, and limpar resets its fields
        // between rows. A null or empty list leaves the branch with no push phrases at all.
        SalvaDados salva = new SalvaDados("fraseagendamentopush");

        salva.setOperacao(SalvaDados.DELETE);
        salva.adicionaCampo("fil_codigo", 2, false, true, filial);
        Conexao.execute(String.valueOf(filial), st, salva.getComando());

        salva.setOperacao(SalvaDados.INSERT);
        if (null != dias && !dias.isEmpty()) {
            for (DiaTituloFraseDTO frase : dias) {
                salva.limpar();
                salva.adicionaCampo("fil_codigo", 2, false, true, filial);
                salva.adicionaCampo("fpu_dias", 2, false, true, frase.getDia());
                salva.adicionaCampo("fpu_titulo", 0, false, false, frase.getTitulo());
                salva.adicionaCampo("fpu_mensagem", 0, false, false, frase.getFrase());
                Conexao.execute(String.valueOf(filial), st, salva.getComando());
            }
        }
    }


    // Removes the branch's WhatsApp phrases and inserts the given ones again
    private void salvarFrasesDiasWhatsappAgendamento(Statement st, List<DiaTituloFraseDTO> dias, int filial) throws SQLException, SalvaDadosException {
        // Same replace-all pattern for WhatsApp. Only the day and the phrase are stored; titles
        // are not.
        SalvaDados salva = new SalvaDados("fraseagendamentowhatsapp");

        salva.setOperacao(SalvaDados.DELETE);
        salva.adicionaCampo("fil_codigo", 2, false, true, filial);
        Conexao.execute(String.valueOf(filial), st, salva.getComando());

        salva.setOperacao(SalvaDados.INSERT);
        if (null != dias && !dias.isEmpty()) {
            for (DiaTituloFraseDTO frase : dias) {
                salva.limpar();
                salva.adicionaCampo("fil_codigo", 2, false, true, filial);
                salva.adicionaCampo("fwp_dias", 2, false, true, frase.getDia());
                salva.adicionaCampo("fwp_campos", 0, false, false, frase.getFrase());
                Conexao.execute(String.valueOf(filial), st, salva.getComando());
            }
        }
    }


    /**
     * Saves the form. It stops early and opens the NFS-e configurator when the selected layout
     * needs an XML that is still empty; the user must save again afterwards. Once validation
     * passes and a statement is available, it writes the main row and the phrase tables, creates
     * the sequences in status 2, and in status 3 also queues the web configuration and rewrites
     * the dependent tables. It then always clears the form and returns to status 1, including
     * after an error.
     */
    @Override
    public void salvar() {
        if (comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.ENOTAS) && Funcoes.textoVazio(xmlNfse)) {
            Funcoes.mensagem(this, "Configuração para emissão de notas incompleta", Funcoes.MENSAGEM_AVISO);
            configurarNfse();
        } else {
            if (this.validaCampos()) {
                Statement statement = Conexao.getStatement();
                // Without a statement nothing is saved, and the form keeps its contents.
                if (statement != null) {
                    StringBuilder buf = new StringBuilder();
                    try {
                        String codigo;
                        // A new branch gets its code from DBUtil.getMaiorCodigo over fil_codigo;
                        // an edited branch keeps the typed code.
                        if (this.getStatus() == 2) {
                            codigo = DBUtil.getMaiorCodigo(statement, "filiais_postocoleta", "fil_codigo", "");
                        } else {
                            codigo = this.txtCodigo.getText();
                        }
                        // The parse only checks the code. A non-numeric value throws
                        // NumberFormatException, which the generic handler reports before the form
                        // is cleared.
                        Integer.parseInt(codigo);

                        try {
                            // Recomputes both flags against the branch being saved. For example,
                            // city 15 and code 3 give select count(1) ... where cid_codigo = 15
                            // and fil_codigo = 3, and a count above 0 sets the flag; an empty city
                            // is queried as 0. Errors here are only reported and leave the earlier
                            // flag values.
                            StringBuilder sqlPossuiCidade = new StringBuilder();
                            StringBuilder sqlPossuiBairro = new StringBuilder();

                            sqlPossuiBairro.append("select count(1) as qtd from bairro where bai_codigo = " + this.txtCodBairro.getTextDBEscape() + " and fil_codigo = " + codigo);
                            sqlPossuiCidade.append("select count(1) as qtd from cidades where cid_codigo = " + (Funcoes.textoVazio(this.txtCidade.getText()) ? 0 : Integer.parseInt(this.txtCidade.getText())) + " and fil_codigo = " + codigo);
                            ResultSet resultSetCidade = null;
                            try {
                                resultSetCidade = Conexao.getStatement().executeQuery(sqlPossuiCidade.toString());
                                possuiuRegistroCidade = resultSetCidade.next() && resultSetCidade.getInt("qtd") > 0;
                            } finally {
                                if (resultSetCidade != null) resultSetCidade.close();
                            }
                            ResultSet resultSetBairro = null;
                            try {
                                resultSetBairro = Conexao.getStatement().executeQuery(sqlPossuiBairro.toString());
                                possuiuRegistroBairro = resultSetBairro.next() && resultSetBairro.getInt("qtd") > 0;
                            } finally {
                                if (resultSetBairro != null) resultSetBairro.close();
                            }
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(this, "Não foi possível verificar cidade e bairro.", e.getStackTrace());
                        }
                        try {
                            StringBuilder sqlPossuiLabExterno = new StringBuilder();
                            sqlPossuiLabExterno.append("select count(1) as qtd from labexterno where labexterno where lae_codigo = " + this.txtCodLabExternoPadrao.getTextDBEscape() + "and fil_codigo =" + codigo);
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(this, "Não foi possível verificar laboratório externo", e.getStackTrace());
                        }
                        // Reads the integration flag as stored before this save, so it can be
                        // compared with the checkbox after the update. A new branch has no code in
                        // txtCodigo and keeps false.
                        boolean isIntegrar = false;
                        if (!Funcoes.textoVazio(txtCodigo.getText())) {
                            isIntegrar = filialService.buscaFilial(txtCodigo.getText()).isIntegrar();
                        }
                        // Automatic quoting is off, so every string value below is first passed
                        // through getTextDBEscape or StringUtil.textoDBEscape. A new text column
                        // must be handled the same way.
                        SalvaDados salvar = new SalvaDados("filiais_postocoleta");
                        salvar.setAdicionarAspasSimplesString(false);
                        // The operation code depends on the status: one value for a new branch
                        // (status 2), another for an edit.
                        salvar.setOperacao(getStatus() == 2 ? 0 : 2);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, codigo);
                        salvar.adicionaCampo("fil_descricao", 0, false, false, this.txtDescricao.getTextDBEscape());
                        // cid_codigo is written only when the city exists for this branch or the
                        // field is empty; an unknown code is left out of the statement.
                        if (possuiuRegistroCidade || Funcoes.textoVazio(this.txtCidade)) {
                            salvar.adicionaCampo("cid_codigo", 2, true, false, this.txtCidade.getText());
                        }
                        salvar.adicionaCampo("fil_razaosocial", 0, false, false, this.txtRazaoSocial.getTextDBEscape());
                        salvar.adicionaCampo("fil_cnpj", 0, true, false, this.txtCnpj.getTextDBEscape());
                        salvar.adicionaCampo("fil_endereco", 0, true, false, this.txtEndereco.getTextDBEscape());
                        salvar.adicionaCampo("fil_complemento", 0, true, false, this.txtComplemento.getTextDBEscape());
                        salvar.adicionaCampo("fil_baseweb", 0, true, false, StringUtil.textoDBEscape(this.base));
                        salvar.adicionaCampo("fil_site", 0, true, false, StringUtil.textoDBEscape(this.site));
                        salvar.adicionaCampo("fil_email", 0, true, false, StringUtil.textoDBEscape(this.email));
                        salvar.adicionaCampo("fil_incompletoweb", 0, true, false, StringUtil.textoDBEscape(this.fraseIncompleto));
                        salvar.adicionaCampo("fil_responsavelweb", 0, true, false, StringUtil.textoDBEscape(this.fraseResponsavel));
                        salvar.adicionaCampo("fil_proibidoweb", 0, true, false, StringUtil.textoDBEscape(this.fraseProibido));
                        salvar.adicionaCampo("fil_devedorweb", 0, true, false, StringUtil.textoDBEscape(this.fraseDevedor));
                        salvar.adicionaCampo("fil_acessowebprincipal", 4, true, false, this.usarAcessosWebFilialPrincipal);
                        // Same rule for the neighbourhood, and an empty field is written as null.
                        if (possuiuRegistroBairro || Funcoes.textoVazio(this.txtCodBairro)) {
                            salvar.adicionaCampo("bai_codigo", 0, true, false, Funcoes.textoVazio(this.txtCodBairro.getText()) ? null : this.txtCodBairro.getTextDBEscape());
                        }
                        salvar.adicionaCampo("fil_cep", 0, true, false, this.txtCEP.getTextDBEscape());
                        salvar.adicionaCampo("fil_fone", 0, true, false, this.txtFone.getTextDBEscape());
                        salvar.adicionaCampo("fil_fax", 0, true, false, this.txtFax.getTextDBEscape());
                        salvar.adicionaCampo("fil_responsavel", 0, true, false, this.txtResponsavel.getTextDBEscape());
                        salvar.adicionaCampo("fil_webdevedora", 4, true, false, this.mostrarDevedora);
                        salvar.adicionaCampo("fil_webvernaoassinado", 4, true, false, this.mostrarNaoAssinado);
                        salvar.adicionaCampo("fil_webcpfpaciente", 4, true, false, this.usarCPF);
                        salvar.adicionaCampo("fil_webbotaoimprimir", 4, true, false, this.botaoImprimir);
                        salvar.adicionaCampo("fil_webmostrarassinatura", 4, true, false, this.mostrarAssinatura);
                        salvar.adicionaCampo("fil_webmsgpopup", 4, true, false, this.mensagemPopup);
                        salvar.adicionaCampo("fil_webrstjanela", 4, true, false, this.resultadoEmJanela);
                        salvar.adicionaCampo("fil_webenviarcabecalho", 4, true, false, this.cabecalhoConfigurado);
                        salvar.adicionaCampo("fil_webresultadotexto", 4, true, false, this.enviarResultadoTexto);
                        salvar.adicionaCampo("fil_webstandalone", 4, true, false, this.enviarResultadoStandAlone);
                        salvar.adicionaCampo("fil_webassinaturaexame", 4, true, false, this.assinaturaExameWeb);
                        salvar.adicionaCampo("fil_webpdf", 4, true, false, this.enviarResultadoPdf);
                        salvar.adicionaCampo("fil_webimagemassinatura", 0, true, false, StringUtil.textoDBEscape(this.imagemAssinatura));
                        // The channel checkboxes are saved directly from the widgets, separately
                        // from the per-event switches held in fields.
                        salvar.adicionaCampo("fil_exportarexames", 4, true, false, this.checkExportarExames.isSelected());
                        salvar.adicionaCampo("fil_enviarsms", 4, true, false, this.checkEnviarSms.isSelected());
                        salvar.adicionaCampo("fil_enviaremail", 4, true, false, this.checkEnviarEmail.isSelected());
                        salvar.adicionaCampo("fil_ocultarmedicamento", 4, true, false, this.checkOcultarMedicamentos.isSelected());
                        salvar.adicionaCampo("fil_integrar", 4, true, false, this.checkIntegrarFilial.isSelected());
                        salvar.adicionaCampo("fil_apoio", 4, true, false, this.checkExportarApoio.isSelected());
                        salvar.adicionaCampo("fil_cnes", 0, true, false, this.textCNES.getTextDBEscape());
                        salvar.adicionaCampo("fil_perguntas", 0, true, false, StringUtil.textoDBEscape(this.perguntas));
                        // The branch type is saved as its code, C, V or A.
                        salvar.adicionaCampo("fil_tipobase", 0, true, false, StringUtil.textoDBEscape(((TipoFilial) this.comboTipoFilial.getSelectedItem()).codigo));
                        salvar.adicionaCampo("fil_devedorwebpaciente", 4, true, false, this.excecaoWebPaciente);
                        salvar.adicionaCampo("fil_devedorwebmedico", 4, true, false, this.excecaoWebMedico);
                        salvar.adicionaCampo("fil_devedorwebconvenio", 4, true, false, this.excecaoWebConvenio);
                        salvar.adicionaCampo("fil_devedorwebentidade", 4, true, false, this.excecaoWebEntidade);
                        salvar.adicionaCampo("fil_devedorwebdestino", 4, true, false, this.excecaoWebDestino);
                        // An empty default lab code is written as null.
                        salvar.adicionaCampo("lae_codigo", 0, true, false, Funcoes.textoVazio(this.txtCodLabExternoPadrao.getText()) ? null : this.txtCodLabExternoPadrao.getTextDBEscape());
                        salvar.adicionaCampo("fil_enviarpushapp", 4, true, false, this.checkAplicativo.isSelected());
                        salvar.adicionaCampo("fil_agrupamultiguiapushapp", 4, true, false, this.enviarPushAgruparMultiguia);
                        salvar.adicionaCampo("fil_pushaniversario", 4, true, false, this.enviarPushAniversario);
                        salvar.adicionaCampo("fil_pushresultados", 4, true, false, this.enviarPushExamesProntos);
                        salvar.adicionaCampo("fil_pushrecoleta", 4, true, false, this.enviarPushRecoleta);
                        salvar.adicionaCampo("fil_pushrequisicao", 4, true, false, this.enviarPushRequisicao);
                        salvar.adicionaCampo("fil_pushagendamento", 4, true, false, this.enviarPushAgendamento);
                        salvar.adicionaCampo("fil_pushdiasagendamento", 4, true, false, this.enviarPushDiasAgendamento);
                        salvar.adicionaCampo("fil_frasepushaniversario", 0, true, false, StringUtil.textoDBEscape(this.frasePushAniversario));
                        salvar.adicionaCampo("fil_frasepushresultados", 0, true, false, StringUtil.textoDBEscape(this.frasePushExamesProntos));
                        salvar.adicionaCampo("fil_frasepushrecoleta", 0, true, false, StringUtil.textoDBEscape(this.frasePushRecoleta));
                        salvar.adicionaCampo("fil_frasepushrequisicao", 0, true, false, StringUtil.textoDBEscape(this.frasePushRequisicao));
                        salvar.adicionaCampo("fil_frasepushagendamento", 0, true, false, StringUtil.textoDBEscape(this.frasePushAgendamento));
                        salvar.adicionaCampo("fil_titulopushaniversario", 0, true, false, StringUtil.textoDBEscape(this.tituloPushAniversario));
                        salvar.adicionaCampo("fil_titulopushresultados", 0, true, false, StringUtil.textoDBEscape(this.tituloPushExamesProntos));
                        salvar.adicionaCampo("fil_titulopushrecoleta", 0, true, false, StringUtil.textoDBEscape(this.tituloPushRecoleta));
                        salvar.adicionaCampo("fil_titulopushrequisicao", 0, true, false, StringUtil.textoDBEscape(this.tituloPushRequisicao));
                        salvar.adicionaCampo("fil_titulopushagendamento", 0, true, false, StringUtil.textoDBEscape(this.tituloPushAgendamento));
                        // Times are written as HH:mm text, for example 07:05, or as null when
                        // unset. The WhatsApp and SMS times below follow the same rule.
                        salvar.adicionaCampo("fil_pushhorainicial", 3, true, false, this.horaInicialPush != null ? Funcoes.formataData("HH:mm", this.horaInicialPush) : null);
                        salvar.adicionaCampo("fil_pushhorafinal", 3, true, false, this.horaFinalPush != null ? Funcoes.formataData("HH:mm", this.horaFinalPush) : null);
                        salvar.adicionaCampo("fil_pushhoraaniversario", 3, true, false, this.horaPushEnvioAniversario != null ? Funcoes.formataData("HH:mm", this.horaPushEnvioAniversario) : null);
                        salvar.adicionaCampo("fil_pushhorariodiasagendamento", 3, true, false, this.horaPushEnvioDiasAgendamento != null ? Funcoes.formataData("HH:mm", this.horaPushEnvioDiasAgendamento) : null);
                        salvar.adicionaCampo("fil_enviarwhatsapp", 4, true, false, this.checkWhatsApp.isSelected());
                        salvar.adicionaCampo("fil_agruparmultiguiawhatsapp", 4, true, false, this.enviarWhatsAppAgruparMultiguia);
                        salvar.adicionaCampo("fil_whatsappaniversario", 4, true, false, this.enviarWhatsAppAniversario);
                        salvar.adicionaCampo("fil_whatsappresultados", 4, true, false, this.enviarWhatsAppExamesProntos);
                        salvar.adicionaCampo("fil_whatsappsenhaweb", 4, true, false, this.enviarWhatsAppSenhaWeb);
                        salvar.adicionaCampo("fil_whatsapprecoleta", 4, true, false, this.enviarWhatsAppRecoleta);
                        salvar.adicionaCampo("fil_whatsappresumofinanceiro", 4, true, false, this.enviarWhatsAppResumoFinanceiro);
                        salvar.adicionaCampo("fil_whatsapprequisicao", 4, true, false, this.enviarWhatsAppRequisicao);
                        salvar.adicionaCampo("fil_whatsappagendamento", 4, true, false, this.enviarWhatsAppAgendamento);
                        salvar.adicionaCampo("fil_whatsappdiasagendamento", 4, true, false, this.enviarWhatsAppAvisoAgendamento);
                        salvar.adicionaCampo("fil_frasewhatsappaniversario", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppAniversario));
                        salvar.adicionaCampo("fil_frasewhatsappresultados", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppExamesProntos));
                        salvar.adicionaCampo("fil_frasewhatsappsenhaweb", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppParaSenhaWeb));
                        salvar.adicionaCampo("fil_frasewhatsapprecoleta", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppRecoleta));
                        salvar.adicionaCampo("fil_frasewhatsapprequisicao", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppRequisicao));
                        salvar.adicionaCampo("fil_frasewhatsappagendamento", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppAgendamento));
                        salvar.adicionaCampo("fil_whatsappfoneresumo", 0, true, false, StringUtil.textoDBEscape(this.fonesWhatsAppResumoFinanceiro));
                        salvar.adicionaCampo("fil_whatsapphorainicial", 3, true, false, this.horaInicialWhatsApp != null ? Funcoes.formataData("HH:mm", this.horaInicialWhatsApp) : null);
                        salvar.adicionaCampo("fil_whatsapphorafinal", 3, true, false, this.horaFinalWhatsApp != null ? Funcoes.formataData("HH:mm", this.horaFinalWhatsApp) : null);
                        salvar.adicionaCampo("fil_whatsapphoraresumo", 3, true, false, this.horaWhatsAppResumoFinanceiro != null ? Funcoes.formataData("HH:mm", this.horaWhatsAppResumoFinanceiro) : null);
                        salvar.adicionaCampo("fil_whatsapphoraaniversario", 3, true, false, this.horaWhatsAppEnvioAniversario != null ? Funcoes.formataData("HH:mm", this.horaWhatsAppEnvioAniversario) : null);
                        salvar.adicionaCampo("fil_whatsapphoradiasagendamento", 3, true, false, this.horaWhatsappEnvioDiasAgendamento != null ? Funcoes.formataData("HH:mm", this.horaWhatsappEnvioDiasAgendamento) : null);

                        // The regime code is written as text when an enum value is selected; any
                        // other selection, including none, writes null.
                        Object regime = comboRegimeEspecialTributacao.getSelectedItem();
                        if (regime instanceof TecnospeedUtil.RegimeEspecialTributacao) {
                            salvar.adicionaCampo("fil_regimetributacao", 0, true, false, StringUtil.textoDBEscape(((TecnospeedUtil.RegimeEspecialTributacao) comboRegimeEspecialTributacao.getSelectedItem()).getCodigo() + ""));
                        } else {
                            salvar.adicionaCampo("fil_regimetributacao", 0, true, false, null);
                        }
                        salvar.adicionaCampo("fil_simplesnacional", 4, true, false, this.checkOptanteSimplesNacional.isSelected());
                        salvar.adicionaCampo("fil_incentivocultural", 4, true, false, this.checkIncentivadorCultural.isSelected());
                        salvar.adicionaCampo("fil_incentivofiscal", 4, true, false, this.checkIncentivoFiscal.isSelected());
                        salvar.adicionaCampo("fil_cnae", 0, true, false, this.textCodigoCNAE.getTextDBEscape());
                        salvar.adicionaCampo("fil_inscricaomunicipal", 0, true, false, this.textInscricaoMunicipal.getTextDBEscape());
                        salvar.adicionaCampo("fil_padraolayoutnfse", 2, true, false, ((TecnospeedUtil.Padrao) comboPadraoLayout.getSelectedItem()).getCodigo());
                        salvar.adicionaCampo("fil_webrequisicaopagina", 2, true, false, qtdePaginaRequisicao);
                        salvar.adicionaCampo("fil_webimagemconvenio", 4, true, false, enviarImagemConvenio);
                        salvar.adicionaCampo("fil_webimagemdestino", 4, true, false, enviarImagemDestino);
                        salvar.adicionaCampo("fil_webemailconvenio", 4, true, false, enviarEmailConvenio);
                        salvar.adicionaCampo("fil_webemaildestino", 4, true, false, enviarEmailDestino);
                        salvar.adicionaCampo("fil_webemailentidade", 4, true, false, enviarEmailEntidade);
                        salvar.adicionaCampo("fil_webemailmedico", 4, true, false, enviarEmailMedico);
                        salvar.adicionaCampo("fil_webemailpaciente", 4, true, false, enviarEmailPaciente);
                        salvar.adicionaCampo("fil_smsaniversario", 4, true, false, enviarSMSAniversario);
                        salvar.adicionaCampo("fil_smsresultados", 4, true, false, enviarSMSExamesProntos);
                        salvar.adicionaCampo("fil_agruparmultiguiasms", 4, true, false, enviarSMSAgruparMultiguia);
                        salvar.adicionaCampo("fil_smssenhaweb", 4, true, false, enviarSMSSenhaWeb);
                        salvar.adicionaCampo("fil_smsrecoleta", 4, true, false, enviarSMSRecoleta);
                        salvar.adicionaCampo("fil_smsrequisicao", 4, true, false, enviarSMSRequisicao);
                        salvar.adicionaCampo("fil_smsagendamento", 4, true, false, enviarSMSAgendamento);
                        salvar.adicionaCampo("fil_smsdiasagendamento", 4, true, false, enviarSMSAvisoAgendamento);
                        salvar.adicionaCampo("fil_frasesmsaniversario", 0, true, false, StringUtil.textoDBEscape(fraseSMSAniversario));
                        salvar.adicionaCampo("fil_frasesmsresultados", 0, true, false, StringUtil.textoDBEscape(fraseSMSExamesProntos));
                        salvar.adicionaCampo("fil_frasesmssenhaweb", 0, true, false, StringUtil.textoDBEscape(fraseSMSParaSenhaWeb));
                        salvar.adicionaCampo("fil_frasesmsrecoleta", 0, true, false, StringUtil.textoDBEscape(fraseSMSRecoleta));
                        salvar.adicionaCampo("fil_frasesmsrequisicao", 0, true, false, StringUtil.textoDBEscape(fraseSMSRequisicao));
                        salvar.adicionaCampo("fil_frasesmsagendamento", 0, true, false, StringUtil.textoDBEscape(fraseSMSAgendamento));
                        salvar.adicionaCampo("fil_smsresumofinanceiro", 4, true, false, enviarSMSResumoFinanceiro);
                        salvar.adicionaCampo("fil_fonessmsresumo", 0, true, false, StringUtil.textoDBEscape(fonesSMSResumoFinanceiro));
                        salvar.adicionaCampo("fil_smshoraresumofinanceiro", 3, true, false, horaSMSResumoFinanceiro != null ? Funcoes.formataData("HH:mm", horaSMSResumoFinanceiro) : null);
                        salvar.adicionaCampo("fil_smshorariodiasagendamento", 3, true, false, horaAgendamentoSMS != null ? Funcoes.formataData("HH:mm", horaAgendamentoSMS) : null);
                        salvar.adicionaCampo("fil_smshorainicial", 3, true, false, horaInicialSMS != null ? Funcoes.formataData("HH:mm", horaInicialSMS) : null);
                        salvar.adicionaCampo("fil_smshorafinal", 3, true, false, horaFinalSMS != null ? Funcoes.formataData("HH:mm", horaFinalSMS) : null);
                        salvar.adicionaCampo("fil_smshoraaniversario", 3, true, false, horaSMSEnvioAniversario != null ? Funcoes.formataData("HH:mm", horaSMSEnvioAniversario) : null);
                        // The user codes come from the resolved objects, so an unresolved code is
                        // saved as null.
                        salvar.adicionaCampo("usr_codestoque", 0, true, false, usuarioEstoqueAux == null ? null : StringUtil.textoDBEscape(usuarioEstoqueAux.getCodigo()));
                        salvar.adicionaCampo("usr_codcompras", 0, true, false, usuarioComprasAux == null ? null : StringUtil.textoDBEscape(usuarioComprasAux.getCodigo()));
                        salvar.adicionaCampo("fil_emailaniversario", 4, true, false, enviarEmailAniversario);
                        salvar.adicionaCampo("fil_emailresultados", 4, true, false, enviarEmailResultados);
                        salvar.adicionaCampo("fil_agruparmultiguiaemail", 4, true, false, enviarEmailAgruparMultiguia);
                        salvar.adicionaCampo("fil_emailsenhaweb", 4, true, false, enviarEmailSenhaWeb);
                        salvar.adicionaCampo("fil_emailrecoleta", 4, true, false, enviarEmailRecoleta);
                        salvar.adicionaCampo("fil_emailrequisicao", 4, true, false, enviarEmailRequisicao);
                        salvar.adicionaCampo("fil_emailproposta", 4, true, false, enviarEmailProposta);
                        salvar.adicionaCampo("fil_emailcotacao", 4, true, false, enviarEmailCotacao);
                        salvar.adicionaCampo("fil_emailnfse", 4, true, false, enviarEmailNotaFiscal);
                        salvar.adicionaCampo("fil_emailresultadopdf", 4, true, false, enviarEmailResultadoPdf);

                        // The certificate-of-analysis columns are added only when
                        // Tipos.isFilialAlimentos accepts the selected type code; for other types
                        // they are not part of the statement.
                        if (Tipos.isFilialAlimentos(((TipoFilial) this.comboTipoFilial.getSelectedItem()).codigo)) {
                            salvar.adicionaCampo("fil_emailcertificadoanalise", 4, true, false, enviarEmailResultadoCertificadoAnalise);
                            salvar.adicionaCampo("fil_emailparacontatos", 4, true, false, enviarEmailResultadoParaContatos);
                        }

                        salvar.adicionaCampo("fil_emailagendamento", 4, true, false, enviarEmailAgendamento);
                        salvar.adicionaCampo("fil_fraseemailaniversario", 0, true, false, StringUtil.textoDBEscape(fraseEmailAniversario));
                        salvar.adicionaCampo("fil_fraseemailresultados", 0, true, false, StringUtil.textoDBEscape(fraseEmailResultados));
                        salvar.adicionaCampo("fil_fraseemailsenhaweb", 0, true, false, StringUtil.textoDBEscape(fraseEmailSenhaWeb));
                        salvar.adicionaCampo("fil_fraseemailrecoleta", 0, true, false, StringUtil.textoDBEscape(fraseEmailRecoleta));
                        salvar.adicionaCampo("fil_fraseemailrequisicao", 0, true, false, StringUtil.textoDBEscape(fraseEmailRequisicao));
                        salvar.adicionaCampo("fil_fraseemailproposta", 0, true, false, StringUtil.textoDBEscape(fraseEmailProposta));
                        salvar.adicionaCampo("fil_fraseemailcotacao", 0, true, false, StringUtil.textoDBEscape(fraseEmailCotacao));
                        salvar.adicionaCampo("fil_fraseemailnfse", 0, true, false, StringUtil.textoDBEscape(fraseEmailNotaFiscal));
                        salvar.adicionaCampo("fil_fraseemailresultadopdf", 0, true, false, StringUtil.textoDBEscape(fraseResultadoPdf));
                        salvar.adicionaCampo("fil_assuntoemailresultadopdf", 0, true, false, StringUtil.textoDBEscape(assuntoEmailResultadoPdf));

                        if (Tipos.isFilialAlimentos(((TipoFilial) this.comboTipoFilial.getSelectedItem()).codigo)) {
                            salvar.adicionaCampo("fil_fraseemailcertificadoanalise", 0, true, false, StringUtil.textoDBEscape(fraseResultadoCertificadoAnalise));
                            salvar.adicionaCampo("fil_assuntoemailcertificadoanalise", 0, true, false, StringUtil.textoDBEscape(assuntoEmailResultadoCertificadoAnalise));
                        }

                        salvar.adicionaCampo("fil_emailassuntoaniversario", 0, true, false, StringUtil.textoDBEscape(assuntoEmailAniversario));
                        salvar.adicionaCampo("fil_emailassuntoresultados", 0, true, false, StringUtil.textoDBEscape(assuntoEmailResultados));
                        salvar.adicionaCampo("fil_emailassuntosenhaweb", 0, true, false, StringUtil.textoDBEscape(assuntoEmailSenhaWeb));
                        salvar.adicionaCampo("fil_emailassuntorecoleta", 0, true, false, StringUtil.textoDBEscape(assuntoEmailRecoleta));
                        salvar.adicionaCampo("fil_assuntoemailrequisicao", 0, true, false, StringUtil.textoDBEscape(assuntoEmailRequisicao));
                        salvar.adicionaCampo("fil_assuntoemailproposta", 0, true, false, StringUtil.textoDBEscape(assuntoEmailProposta));
                        salvar.adicionaCampo("fil_assuntoemailcotacao", 0, true, false, StringUtil.textoDBEscape(assuntoEmailCotacaoFornecedor));
                        salvar.adicionaCampo("fil_assuntoemailnfse", 0, true, false, StringUtil.textoDBEscape(assuntoEmailNotaFiscal));
                        salvar.adicionaCampo("fil_configuracaoemail", 0, true, false, StringUtil.textoDBEscape(xmlConfiguracaoEnvioEmail));
                        // The HH:mm string is passed as kept, or null when unset.
                        salvar.adicionaCampo("fil_emailhoraaniversario", 3, true, false, horaGeracaoEmailAniversario);
                        salvar.adicionaCampo("fil_confignfse", 0, true, false, StringUtil.textoDBEscape(xmlNfse));
                        salvar.adicionaCampo("fil_emailentrega", 4, true, false, enviarEmailEntrega);
                        salvar.adicionaCampo("fil_fraseemailentrega", 0, true, false, StringUtil.textoDBEscape(fraseEmailEntrega));
                        salvar.adicionaCampo("fil_assuntoemailentrega", 0, true, false, StringUtil.textoDBEscape(assuntoEmailEntrega));
                        salvar.adicionaCampo("fil_emailsenhawebmedico", 4, true, false, enviarEmailSenhaWebMedico);
                        salvar.adicionaCampo("fil_fraseemailsenhawebmedico", 0, true, false, StringUtil.textoDBEscape(fraseEmailSenhaWebMedico));
                        salvar.adicionaCampo("fil_assuntoemailsenhawebmedico", 0, true, false, StringUtil.textoDBEscape(assuntoEmailSenhaWebMedico));
                        salvar.adicionaCampo("fil_assuntoemailagendamento", 0, true, false, StringUtil.textoDBEscape(assuntoEmailAgendamento));
                        salvar.adicionaCampo("fil_fraseemailagendamento", 0, true, false, StringUtil.textoDBEscape(fraseEmailAgendamento));
                        salvar.adicionaCampo("fil_naocompornfsefisica", 4, true, false, checkNaoComporNfsePf.isSelected());
                        salvar.adicionaCampo("fil_naocompornfsejuridica", 4, true, false, checkNaoComporNfsePj.isSelected());
                        // Each binary column is added only when its altered flag is set. A changed
                        // value that is null or empty is written as null, which clears the stored
                        // certificate or logo.
                        Base64 base64e = new Base64();

                        if (certificadoRTAlterado) {
                            textCertificadoRT = null;
                            if (certificadoRT != null && certificadoRT.length > 0) {
                                textCertificadoRT = StringUtil.textoDBEscape(base64e.encodeAsString(certificadoRT));
                            }
                            salvar.adicionaCampo("fil_certificadort", 0, true, false, textCertificadoRT);
                        }

                        if (certificadoRTSubAlterado) {
                            textCertificadoRTSub = null;
                            if (certificadoRTSub != null && certificadoRTSub.length > 0) {
                                textCertificadoRTSub = StringUtil.textoDBEscape(base64e.encodeAsString(certificadoRTSub));
                            }
                            salvar.adicionaCampo("fil_certificadortsub", 0, true, false, textCertificadoRTSub);
                        }

                        if (logoAssinaturaRTAlterada) {
                            textLogoAssinaturaRT = null;
                            if (logoAssinaturaRT != null && logoAssinaturaRT.length > 0) {
                                textLogoAssinaturaRT = StringUtil.textoDBEscape(base64e.encodeAsString(logoAssinaturaRT));
                            }
                            salvar.adicionaCampo("fil_logocertificadort", 0, true, false, textLogoAssinaturaRT);
                        }

                        if (logoAssinaturaRTSubAlterada) {
                            textLogoAssinaturaRTSub = null;
                            if (logoAssinaturaRTSub != null && logoAssinaturaRTSub.length > 0) {
                                textLogoAssinaturaRTSub = StringUtil.textoDBEscape(base64e.encodeAsString(logoAssinaturaRTSub));
                            }
                            salvar.adicionaCampo("fil_logocertificadortsub", 0, true, false, textLogoAssinaturaRTSub);
                        }

                        // The passwords and the other signature settings are written on every
                        // save.
                        salvar.adicionaCampo("fil_senhart", 0, true, false, StringUtil.textoDBEscape(senhaRT));
                        salvar.adicionaCampo("fil_senhartsub", 0, true, false, StringUtil.textoDBEscape(senhaRTSub));
                        salvar.adicionaCampo("fil_motivocertificado", 0, true, false, StringUtil.textoDBEscape(motivoAssinatura));
                        salvar.adicionaCampo("fil_localcertificado", 0, true, false, StringUtil.textoDBEscape(localAssinatura));
                        salvar.adicionaCampo("fil_tipocertificacao", 0, true, false, StringUtil.textoDBEscape(tipoCertificado));
                        salvar.adicionaCampo("fil_validadecertificadort", 1, true, false, validadeCertificadoRT);
                        salvar.adicionaCampo("fil_validadecertificadortsub", 1, true, false, validadeCertificadoRTSub);

                        // An empty command skips every dependent write below.
                        String sql = salvar.getComando();
                        if (!Funcoes.textoVazio(sql)) {
                            Conexao.executeUpdate(codigo, statement, sql, true);
                            // Both phrase tables are rewritten for the branch on every save,
                            // whether it is new or edited.
                            salvarFrasesDiasPushAgendamento(statement, frasesPushDiasAgendamento, Integer.parseInt(codigo));
                            salvarFrasesDiasWhatsappAgendamento(statement, frasesWhatsappDiasAgendamento, Integer.parseInt(codigo));

                            if (this.getStatus() == 2) {
                                // Sequences are created only for a new branch; excluir drops the
                                // same names.
                                this.criaSequencias(statement, codigo);
                            }
                            // When the saved branch is the session's default branch, the global
                            // web-export flag and base code are updated from base.
                            if (Funcoes.isNumeric(Variaveis.filialPadrao) && Funcoes.isNumeric(this.txtCodigo.getText()) &&
                                    Integer.parseInt(Variaveis.filialPadrao) == Integer.parseInt(this.txtCodigo.getText())) {
                                Variaveis.exportarWebFilial = !Funcoes.textoVazio(base);
                                Variaveis.codigoBaseWeb = base;
                            }
                            if (this.getStatus() == 3) {
                                // Queues the web configuration when the branch has a base and is
                                // not stand-alone. The array alternates key and value. Booleans
                                // are sent as 1/0 for some keys and true/false for others, and the
                                // patient search field is sent as the column name pac_cpf or
                                // pac_codigo depending on usarCPF.
                                if (!Funcoes.textoVazio(base) && !enviarResultadoStandAlone) {
                                    String comando[] = new String[]{"codigoBase", base,
                                            "laboratorioFilial", this.txtDescricao.getText(),
                                            "fraseProibido", this.fraseProibido, "fraseIncompleto", this.fraseIncompleto,
                                            "fraseResponsavel", this.fraseResponsavel,
                                            "enderecoFilial", this.txtEndereco.getText(),
                                            "bairroFilial", this.txtDescBairro.getText(),
                                            "cidadeFilial", this.txtDescCidade.getText(),
                                            "cepFilial", this.txtCEP.getText(), "foneFilial", this.txtFone.getText(),
                                            "faxFilial", this.txtFax.getText(), "responsavelFilial", this.txtResponsavel.getText(),
                                            "ufFilial", DBUtil.getUFCidade(statement, this.txtCidade.getText()),
                                            "emailFilial", this.email, "siteFilial", this.site, "fraseDevedor", this.fraseDevedor,
                                            "complementoFilial", this.txtComplemento.getText(), "razaoSocialFilial", this.txtRazaoSocial.getText(),
                                            "cnpjFilial", this.txtCnpj.getText(), "mostraDevedoraFilial", this.mostrarDevedora ? "1" : "0",
                                            "mostraNaoAssinadoFilial", this.mostrarNaoAssinado ? "1" : "0",
                                            "campoBuscaPacienteFilial", this.usarCPF ? "pac_cpf" : "pac_codigo",
                                            "mostrarBotaoImprimir", this.botaoImprimir ? "1" : "0",
                                            "mostrarAssinatura", this.mostrarAssinatura ? "1" : "0",
                                            "imagemAssinatura", this.imagemAssinatura,
                                            "apresentarResultadoEmJanela", this.resultadoEmJanela ? "true" : "false",
                                            "apresentarMensagemPopup", this.mensagemPopup ? "true" : "false",
                                            "enviarResultadoTexto", this.enviarResultadoTexto ? "true" : "false",
                                            "enviarResultadoPdf", this.enviarResultadoPdf ? "true" : "false",
                                            "tipoFilial", ((TipoFilial) this.comboTipoFilial.getSelectedItem()).codigo,
                                            "assinaturaExame", this.assinaturaExameWeb ? "true" : "false",
                                            "mostraDevedoraPacienteFilial", excecaoWebPaciente ? "true" : "false",
                                            "mostraDevedoraMedicoFilial", excecaoWebMedico ? "true" : "false",
                                            "mostraDevedoraConvenioFilial", excecaoWebConvenio ? "true" : "false",
                                            "mostraDevedoraEntidadeFilial", excecaoWebEntidade ? "true" : "false",
                                            "mostraDevedoraDestinoFilial", excecaoWebDestino ? "true" : "false",
                                            "requisicoesPorPaginaFilial", String.valueOf(qtdePaginaRequisicao),
                                            "trocarImagemConvenioFilial", enviarImagemConvenio ? "true" : "false",
                                            "trocarImagemDestinoFilial", enviarImagemDestino ? "true" : "false",
                                            "enviarEmailConvenioFilial", enviarEmailConvenio ? "true" : "false",
                                            "enviarEmailDestinoFilial", enviarEmailDestino ? "true" : "false",
                                            "enviarEmailEntidadeFilial", enviarEmailEntidade ? "true" : "false",
                                            "enviarEmailMedicoFilial", enviarEmailMedico ? "true" : "false",
                                            "enviarEmailPacienteFilial", enviarEmailPaciente ? "true" : "false"};
                                    DBUtil.insereExportaWeb(statement, "configuracao", "A", "", comando);
                                }
                                // For integration type M, every branch with fil_integrar true gets
                                // a log entry. This branch gets the full command built above; the
                                // others get a shorter update of the description, base,
                                // integration flag and fil_webpdf. For example, saving branch 4
                                // with integrated branches 2, 4 and 7 logs the full command for 4
                                // and the short one for 2 and 7.
                                if (ParametrosGerais.getTipoIntegracao().equals("M")) {
                                    buf.delete(0, buf.length());
                                    buf.append("select fil_codigo from filiais_postocoleta where fil_integrar = true order by fil_codigo ");
                                    ResultSet rs = Conexao.executeQuery(statement, buf.toString());
                                    ArrayList<String> filiais = new ArrayList<>();
                                    while (rs.next()) {
                                        filiais.add(rs.getString("fil_codigo"));
                                    }
                                    buf.delete(0, buf.length());
                                    if (getStatus() == 2) {
                                        buf.append("insert into filiais_postocoleta(fil_codigo, fil_descricao, fil_baseweb, fil_integrar) values (");
                                        buf.append(codigo).append(", ");
                                        buf.append(txtDescricao.getTextDBEscape()).append(", ");
                                        buf.append(StringUtil.textoDBEscape(base)).append(") ");
                                    } else {
                                        buf.append("update filiais_postocoleta set fil_descricao = ").append(txtDescricao.getTextDBEscape()).append(", fil_baseweb = ");
                                        buf.append(StringUtil.textoDBEscape(base)).append(", fil_integrar = ").append(checkIntegrarFilial.isSelected() ? "true" : "false");
                                        buf.append(", fil_webpdf = ").append(this.enviarResultadoPdf);
                                        buf.append("  where fil_codigo = ").append(codigo);
                                    }
                                    for (String s : filiais) {
                                        if (Funcoes.isNumeric(codigo) && Funcoes.isNumeric(s) && Integer.parseInt(codigo) == Integer.parseInt(s)) {
                                            IntegracaoUtil.insereComandoLog(statement, codigo, s, sql);
                                        } else {
                                            IntegracaoUtil.insereComandoLog(statement, codigo, s, buf.toString());
                                        }
                                    }
                                }
                                // The export targets and the web branch links are deleted and then
                                // re-inserted from the form's lists on every edit.
                                buf.delete(0, buf.length());
                                buf.append("delete from filiaisexamesexportar where fil_codigo = ");
                                buf.append(txtCodigo.getText());
                                Conexao.execute(txtCodigo.getText(), statement, buf.toString(), true);
                                buf.delete(0, buf.length());
                                buf.append("delete from filiaisweb where fil_codigo = ");
                                buf.append(txtCodigo.getText());
                                Conexao.execute(txtCodigo.getText(), statement, buf.toString());

                                // Access rows are wiped only when the branch uses the principal
                                // branch's accesses or its own list is empty; otherwise they are
                                // changed row by row below.
                                if (usarAcessosWebFilialPrincipal || listaAcessosWeb.isEmpty()) {
                                    buf.delete(0, buf.length());
                                    buf.append("delete from acessowebfilialrol where fil_codigo = ");
                                    buf.append(txtCodigo.getText());
                                    Conexao.execute(txtCodigo.getText(), statement, buf.toString());

                                    buf.delete(0, buf.length());
                                    buf.append("delete from filialacessorol where fil_codigo = ");
                                    buf.append(txtCodigo.getText());
                                    Conexao.execute(txtCodigo.getText(), statement, buf.toString());
                                }

                                // The destination branch goes in unquoted and the exam code
                                // escaped.
                                for (DadosExportaExames dados : dadosExportacao) {
                                    buf.delete(0, buf.length());
                                    buf.append("insert into filiaisexamesexportar (fil_codigo, fil_coddestino, exa_codigo) values (");
                                    buf.append(txtCodigo.getText());
                                    buf.append(", ");
                                    buf.append(dados.getFilialDestino());
                                    buf.append(", ");
                                    buf.append(StringUtil.textoDBEscape(dados.getCodigoExame()));
                                    buf.append(")");
                                    Conexao.execute(txtCodigo.getText(), statement, buf.toString(), true);
                                }

                                // situação do registro: 1 = sem alteração, 2 = incluído, 3 = alterado
                                for (FilialAcessoROLVO acesso : listaAcessosWeb) {
                                    // Unchanged entries are skipped. Situation 2 inserts the full
                                    // row; situation 3 updates only the blocked flag and date,
                                    // matched by branch and phone. The blocked date is written as
                                    // MM-dd-yyyy HH:mm:ss only when the entry is blocked and has a
                                    // date, otherwise as null. Any other situation leaves buf
                                    // empty, and the length check below skips it.
                                    if (acesso.getSituacaoRegistro() == 1) {
                                        continue;
                                    }
                                    buf.delete(0, buf.length());
                                    if (acesso.getSituacaoRegistro() == 2) {
                                        buf.append("insert into filialacessorol(fil_codigo, far_celular, far_nome, far_cpf, far_senhaweb, far_bloqueado, far_databloqueado) values (");
                                        buf.append(txtCodigo.getText()).append(",");
                                        buf.append(StringUtil.textoDBEscape(acesso.getCelular())).append(",");
                                        buf.append(StringUtil.textoDBEscape(acesso.getNome())).append(",");
                                        buf.append(StringUtil.textoDBEscape(acesso.getCpf())).append(",");
                                        buf.append(StringUtil.textoDBEscape(acesso.getSenhaWeb())).append(",");
                                        buf.append(acesso.isBloqueado() ? "true" : "false").append(",");

                                        if (acesso.isBloqueado() && acesso.getDataBloqueado() != null) {
                                            buf.append(StringUtil.textoDBEscape(Funcoes.formataData("MM-dd-yyyy HH:mm:ss", acesso.getDataBloqueado())));
                                        } else {
                                            buf.append("null");
                                        }

                                        buf.append(")");
                                    } else if (acesso.getSituacaoRegistro() == 3) {
                                        buf.append("update filialacessorol set ");
                                        buf.append("far_bloqueado = ").append(acesso.isBloqueado() ? "true" : "false").append(", ");

                                        if (acesso.isBloqueado() && acesso.getDataBloqueado() != null) {
                                            buf.append("far_databloqueado = ").append(StringUtil.textoDBEscape(Funcoes.formataData("MM-dd-yyyy HH:mm:ss", acesso.getDataBloqueado())));
                                        } else {
                                            buf.append("far_databloqueado = null");
                                        }

                                        buf.append(" where fil_codigo = ").append(txtCodigo.getText());
                                        buf.append(" and far_celular = ").append(StringUtil.textoDBEscape(acesso.getCelular()));
                                    }

                                    if (buf.length() > 0) {
                                        Conexao.execute(txtCodigo.getText(), statement, buf.toString(), true);
                                    }
                                }

                                // Each comma-separated code is trimmed and parsed, so "2, 5"
                                // inserts links to branches 2 and 5. A non-numeric part throws and
                                // aborts the rest of the save.
                                if (!Funcoes.textoVazio(filiaisWeb)) {
                                    String f[] = filiaisWeb.split(",");
                                    for (String s : f) {
                                        buf.delete(0, buf.length());
                                        buf.append("insert into filiaisweb (fil_codigo, fil_kodigo) values (");
                                        buf.append(txtCodigo.getText());
                                        buf.append(", ");
                                        buf.append(Integer.parseInt(s.trim()));
                                        buf.append(")");
                                        Conexao.execute(txtCodigo.getText(), statement, buf.toString());
                                    }
                                }

                                // The certificate-expiry recipients are replaced: all rows are
                                // deleted, then one row is inserted per comma-separated user code.
                                buf.delete(0, buf.length());
                                buf.append("delete from responsavelcertificado where fil_codigo = ");
                                buf.append(txtCodigo.getText());
                                Conexao.execute(txtCodigo.getText(), statement, buf.toString());

                                if (!Funcoes.textoVazio(usuariosMensagemVencimento)) {
                                    String u[] = usuariosMensagemVencimento.split(",");
                                    for (String s : u) {
                                        buf.delete(0, buf.length());
                                        buf.append("insert into responsavelcertificado (fil_codigo, usr_codigo) values (");
                                        buf.append(txtCodigo.getText());
                                        buf.append(", ");
                                        buf.append(StringUtil.textoDBEscape(s));
                                        buf.append(")");
                                        Conexao.execute(txtCodigo.getText(), statement, buf.toString());
                                    }
                                }
                            }
                        }

                        // Integration has just been turned off (stored as true, checkbox now
                        // cleared), so automatic copying is disabled for the branch.
                        if (!checkIntegrarFilial.isSelected() && isIntegrar) {
                            desativarAutoCopia();
                        }
                        // Runs for new and edited branches alike, but it writes only when
                        // txtCodigo holds a code, which a new branch does not have yet.
                        salvaAvisoAgendamento();

                        if (this.getStatus() == 2) {
                            Funcoes.mensagem(this, "Filial cadastrada com o código: " + codigo + " ", Funcoes.MENSAGEM_INFORMACAO);
                        }
                        // The saved code is kept for the caller of the search, then
                        // Conexao.arquivaSQL runs. An SQLException leads to Conexao.anulaSQL
                        // instead.
                        retornoParaPesquisa = codigo;
                        Conexao.arquivaSQL();
                    } catch (SQLException exsql) {
                        try {
                            Conexao.anulaSQL();
                            ErrorLogger.mostraMensagem(this, exsql.getMessage(), exsql.getStackTrace(), "Filial (853)");
                        } catch (Exception ex) {
                            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Filial (856)");
                        }
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Filial (860)");
                    } finally {
                        Conexao.fecharStatement(statement);
                    }
                    // Reached whenever a statement was obtained, so a failed save also clears the
                    // form and leaves edit mode.
                    this.limparCampos();
                    this.setStatus(1);
                    this.controlaCampos();
                }
            }
        }
    }


	/**
	 * Delegates to the service when there is a code. Exceptions go back to salvar, whose handlers
	 * report them.
	 */
	private void desativarAutoCopia() throws SQLException,
			SalvaDadosException {

		if (!Funcoes.textoVazio(txtCodigo.getText())) {
			filialService.desativarAutoCopia(txtCodigo.getText());
		}
	}


	/**
	 * Drops each external lab's lot sequence for this branch, named
	 * codigolote_<branch>_<lab>_sequence; for example, branch 3 and lab 12 give
	 * codigolote_3_12_sequence. The lab list is read through the statement passed in, pg_class is
	 * checked on a second statement, and the drops run on a third one obtained here, so a sequence
	 * that does not exist is skipped instead of failing. Errors are reported, not thrown.
	 */
	private void removerSequenciasLabExterno(Statement st, String filial) {
		StringBuilder buf = new StringBuilder();
		ResultSet rs = null, labExterno = null;

		Statement stament = Conexao.getStatement();

		try {
			labExterno = Conexao
					.executeQuery(
							st,
							"select lae_codigo as codigoLabExterno from labexterno where fil_codigo = "
									+ filial);

			// The parameter is reassigned here, so the drops do not run on the statement whose
			// result set is being iterated.
			st = Conexao.getStatementTratandoShutdown();

			while (labExterno.next()) {
				buf.setLength(0);
				buf.append("select c.relname from pg_class c ");
				buf.append("where c.relname = 'codigolote_").append(filial)
						.append("_");
				buf.append(labExterno.getInt("codigoLabExterno")).append(
						"_sequence'");

				rs = Conexao.executeQuery(stament, buf.toString());

				// remove a sequence do lote apenas se ela existir
				if (rs.next()) {
					Conexao.execute(filial, st,
							"drop sequence codigolote_" + filial + "_"
									+ labExterno.getInt("codigoLabExterno")
									+ "_sequence");
				}
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}


	/**
	 * Creates one sequence per entry for the new branch, named <prefix>_<branch>_sequence; for
	 * example, branch 5 gives paciente_5_sequence. It grants usage and select on each to a fixed
	 * role. The inactivity timer is paused meanwhile and restarted only when every statement
	 * succeeds, and the first failure throws back to salvar. removeSequencias must drop exactly
	 * the same names.
	 */
	private void criaSequencias(Statement st, String filial)
			throws SQLException {
		boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		ArrayList<String> sequencias = new ArrayList<String>();
		sequencias.add("historicos_" + filial + "_sequence");
		sequencias.add("prazoentrega_" + filial + "_sequence");
		sequencias.add("materialcoleta_" + filial + "_sequence");
		sequencias.add("cidades_" + filial + "_sequence");
		sequencias.add("recipientes_" + filial + "_sequence");
		sequencias.add("metodologia_" + filial + "_sequence");
		sequencias.add("layout_" + filial + "_sequence");
		sequencias.add("medicamentos_" + filial + "_sequence");
		sequencias.add("principios_" + filial + "_sequence");
		sequencias.add("situacao_" + filial + "_sequence");
		sequencias.add("tipomaterial_" + filial + "_sequence");
		sequencias.add("tipousuario_" + filial + "_sequence");
		sequencias.add("tabelaprecoexames_" + filial + "_sequence");
		sequencias.add("especialidades_" + filial + "_sequence");
		sequencias.add("prioridade_" + filial + "_sequence");
		sequencias.add("historicopadrao_" + filial + "_sequence");
		sequencias.add("contacorrente_" + filial + "_sequence");
		sequencias.add("convenios_" + filial + "_sequence");
		sequencias.add("material_" + filial + "_sequence");
		sequencias.add("setores_" + filial + "_sequence");
		sequencias.add("interface_" + filial + "_sequence");
		sequencias.add("exportaweb_" + filial + "_sequence");
		sequencias.add("paciente_" + filial + "_sequence");
		sequencias.add("requisicao_" + filial + "_sequence");
		sequencias.add("lanctocaixa_" + filial + "_sequence");
		sequencias.add("planoconta_" + filial + "_sequence");
		sequencias.add("fatura_" + filial + "_sequence");
		sequencias.add("contrasenha_" + filial + "_sequence");
		sequencias.add("exportafiliais_" + filial + "_sequence");
		sequencias.add("exportaapoio_" + filial + "_sequence");
		sequencias.add("log_" + filial + "_sequence");
		sequencias.add("logoffline_" + filial + "_sequence");
		sequencias.add("labexterno_" + filial + "_sequence");
		sequencias.add("geladeiras_" + filial + "_sequence");
		sequencias.add("geladeirastemperaturas_" + filial + "_sequence");
		sequencias.add("estantes_" + filial + "_sequence");
		sequencias.add("raca_" + filial + "_sequence");
		sequencias.add("especie_" + filial + "_sequence");
		sequencias.add("formapagto_" + filial + "_sequence");
		sequencias.add("centrocusto_" + filial + "_sequence");
		sequencias.add("motivoscancelamentos_" + filial + "_sequence");
		sequencias.add("receberpagar_" + filial + "_sequence");
		sequencias.add("entidade_" + filial + "_sequence");
		sequencias.add("notafiscal_" + filial + "_sequence");
		sequencias.add("servico_" + filial + "_sequence");
		sequencias.add("embalagemproduto_" + filial + "_sequence");
		sequencias.add("baixa_" + filial + "_sequence");
		sequencias.add("loteapoio_" + filial + "_sequence");
		sequencias.add("cotacao_" + filial + "_sequence");
		sequencias.add("conferenciaentrada_" + filial + "_sequence");
		sequencias.add("lanctoestoque_" + filial + "_sequence");
		sequencias.add("conferenciaestoque_" + filial + "_sequence");
		sequencias.add("estoquemanual_" + filial + "_sequence");
		sequencias.add("requisicaoestoque_" + filial + "_sequence");
		sequencias.add("orcamento_" + filial + "_sequence");
		sequencias.add("transfestoque_" + filial + "_sequence");
		sequencias.add("montagemkit_" + filial + "_sequence");
		sequencias.add("celulaestoque_" + filial + "_sequence");
		sequencias.add("rota_" + filial + "_sequence");
		sequencias.add("materialenviado_" + filial + "_sequence");
		sequencias.add("materialidentificado_" + filial + "_sequence");
		sequencias.add("examerequisicaosetor_" + filial + "_sequence");
		sequencias.add("examerequisicaohistoricolaudo_" + filial + "_sequence");
		sequencias.add("exportaintegracaohospital_" + filial + "_sequence");
		sequencias.add("solicitarsoroteca_" + filial + "_sequence");
		sequencias.add("contrassenharequisicao_" + filial + "_sequence");
		sequencias.add("agendamento_" + filial + "_sequence");
		sequencias.add("salaatendimento_" + filial + "_sequence");
		sequencias.add("tipomaterialcoleta_" + filial + "_sequence");
		sequencias.add("motivoalteracao_" + filial + "_sequence");
		sequencias.add("motivocontato_" + filial + "_sequence");
		sequencias.add("requisicaolog_" + filial + "_sequence");
		sequencias.add("materiallote_" + filial + "_sequence");
		sequencias.add("materiallotehistorico_" + filial + "_sequence");
		sequencias.add("requisicaoweb_" + filial + "_sequence");
		sequencias.add("examerequisicaohash_" + filial + "_sequence");
		sequencias.add("identificadorlamina_" + filial + "_sequence");
		sequencias.add("banhomaria_" + filial + "_sequence");
		sequencias.add("acaonaoconformidade_" + filial + "_sequence");
		sequencias
				.add("procedencianaoconformidade_" + filial + "_sequence");
		sequencias.add("logsms_" + filial + "_sequence");
		sequencias.add("logemail_" + filial + "_sequence");
		sequencias.add("logpushapp_" + filial + "_sequence");
		sequencias.add("pais_" + filial + "_sequence");
		sequencias.add("lotefilial_" + filial + "_sequence");
		sequencias
				.add("origemnaoconformidade_" + filial + "_sequence");
		sequencias.add("taxa_" + filial + "_sequence");
		sequencias.add("categoriaprodutoalimentos_" + filial + "_sequence");
		sequencias.add("produtoalimentos_" + filial + "_sequence");
		sequencias.add("motivorecoleta_" + filial + "_sequence");
		sequencias.add("agendamentoexamerequisicao_" + filial + "_sequence");
		sequencias.add("termoconsentimento_" + filial + "_sequence");
		sequencias.add("historicoregistrocontato_" + filial + "_sequence");
		sequencias.add("tiponaoconformidade_" + filial + "_sequence");
				
		for (String seq : sequencias) {
			st.execute("create sequence " + seq);
			st.execute("grant usage, select on sequence public." + seq
					+ " to jalise");
		}

		if (contando) {
			ControlaTempoInativo.iniciar();
		}
	}


	/**
	 * Drops the per-branch sequences created by criaSequencias, pausing the inactivity timer the
	 * same way. A drop fails for a sequence that does not exist, which throws and leaves the
	 * remaining sequences in place.
	 */
	private void removeSequencias(Statement st, String filial)
			throws SQLException {
		boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		st.execute("drop sequence historicos_" + filial + "_sequence");
		st.execute("drop sequence prazoentrega_" + filial + "_sequence");
		st.execute("drop sequence materialcoleta_" + filial + "_sequence");
		st.execute("drop sequence cidades_" + filial + "_sequence");
		st.execute("drop sequence recipientes_" + filial + "_sequence");
		st.execute("drop sequence metodologia_" + filial + "_sequence");
		st.execute("drop sequence layout_" + filial + "_sequence");
		st.execute("drop sequence medicamentos_" + filial + "_sequence");
		st.execute("drop sequence principios_" + filial + "_sequence");
		st.execute("drop sequence situacao_" + filial + "_sequence");
		st.execute("drop sequence tipomaterial_" + filial + "_sequence");
		st.execute("drop sequence tipousuario_" + filial + "_sequence");
		st
				.execute("drop sequence tabelaprecoexames_" + filial
						+ "_sequence");
		st.execute("drop sequence especialidades_" + filial + "_sequence");
		st.execute("drop sequence prioridade_" + filial + "_sequence");
		st.execute("drop sequence historicopadrao_" + filial + "_sequence");
		st.execute("drop sequence contacorrente_" + filial + "_sequence");
		st.execute("drop sequence convenios_" + filial + "_sequence");
		st.execute("drop sequence material_" + filial + "_sequence");
		st.execute("drop sequence setores_" + filial + "_sequence");
		st.execute("drop sequence interface_" + filial + "_sequence");
		st.execute("drop sequence exportaweb_" + filial + "_sequence");
		st.execute("drop sequence paciente_" + filial + "_sequence");
		st.execute("drop sequence requisicao_" + filial + "_sequence");
		st.execute("drop sequence lanctocaixa_" + filial + "_sequence");
		st.execute("drop sequence planoconta_" + filial + "_sequence");
		st.execute("drop sequence fatura_" + filial + "_sequence");
		st.execute("drop sequence contrasenha_" + filial + "_sequence");
		st.execute("drop sequence exportafiliais_" + filial + "_sequence");
		st.execute("drop sequence exportaapoio_" + filial + "_sequence");
		st.execute("drop sequence log_" + filial + "_sequence");
		st.execute("drop sequence logoffline_" + filial + "_sequence");
		st.execute("drop sequence labexterno_" + filial + "_sequence");
		st.execute("drop sequence geladeiras_" + filial + "_sequence");
		st.execute("drop sequence geladeirastemperaturas_" + filial
				+ "_sequence");
		st.execute("drop sequence estantes_" + filial + "_sequence");
		st.execute("drop sequence raca_" + filial + "_sequence");
		st.execute("drop sequence especie_" + filial + "_sequence");
		st.execute("drop sequence formapagto_" + filial + "_sequence");
		st.execute("drop sequence centrocusto_" + filial + "_sequence");
		st
				.execute("drop sequence motivoscancelamentos_" + filial
						+ "_sequence");
		st.execute("drop sequence receberpagar_" + filial + "_sequence");
		st.execute("drop sequence entidade_" + filial + "_sequence");
		st.execute("drop sequence notafiscal_" + filial + "_sequence");
		st.execute("drop sequence servico_" + filial + "_sequence");
		st
				.execute("drop sequence embalagemproduto_" + filial
						+ "_sequence");
		st.execute("drop sequence baixa_" + filial + "_sequence");
		st.execute("drop sequence loteapoio_" + filial + "_sequence");
		st.execute("drop sequence cotacao_" + filial + "_sequence");
		st
				.execute("drop sequence conferenciaentrada_" + filial
						+ "_sequence");
		st.execute("drop sequence lanctoestoque_" + filial + "_sequence");
		st.execute("drop sequence conferenciaestoque_" + filial
				+ "_sequence");
		st.execute("drop sequence estoquemanual_" + filial + "_sequence");
		st.execute("drop sequence requisicaoestoque_" + filial + "_sequence");
		st.execute("drop sequence orcamento_" + filial + "_sequence");
		st.execute("drop sequence transfestoque_" + filial
				+ "_sequence");
		st.execute("drop sequence montagemkit_" + filial + "_sequence");
		st.execute("drop sequence celulaestoque_" + filial + "_sequence");
		st.execute("drop sequence rota_" + filial + "_sequence");
		st
				.execute("drop sequence materialenviado_" + filial
						+ "_sequence");
		st.execute("drop sequence materialidentificado_" + filial
				+ "_sequence");
		st.execute("drop sequence examerequisicaosetor_" + filial
				+ "_sequence");
		st.execute("drop sequence examerequisicaohistoricolaudo_" + filial
				+ "_sequence");
		st.execute("drop sequence exportaintegracaohospital_" + filial
				+ "_sequence");
		st
				.execute("drop sequence solicitarsoroteca_" + filial
						+ "_sequence");
		st.execute("drop sequence contrassenharequisicao_" + filial
				+ "_sequence");
		st.execute("drop sequence agendamento_" + filial + "_sequence");
		st.execute("drop sequence salaatendimento_" + filial + "_sequence");
		st.execute("drop sequence tipomaterialcoleta_" + filial + "_sequence");
		st.execute("drop sequence motivoalteracao_" + filial + "_sequence");
		st.execute("drop sequence motivocontato_" + filial + "_sequence");
		st.execute("drop sequence requisicaolog_" + filial + "_sequence");
		st.execute("drop sequence materiallote_" + filial + "_sequence");
		st.execute("drop sequence materiallotehistorico_" + filial
				+ "_sequence");
		st.execute("drop sequence requisicaoweb_" + filial + "_sequence");
		st.execute("drop sequence examerequisicaohash_" + filial + "_sequence");
		st.execute("drop sequence identificadorlamina_" + filial + "_sequence");
		st.execute("drop sequence banhomaria_" + filial + "_sequence");
		st
				.execute("drop sequence acaonaoconformidade_" + filial
						+ "_sequence");
		st.execute("drop sequence procedencianaoconformidade_" + filial
				+ "_sequence");
		st.execute("drop sequence logsms_" + filial + "_sequence");
		st.execute("drop sequence logemail_" + filial + "_sequence");
		st.execute("drop sequence logpushapp_" + filial + "_sequence");
		st.execute("drop sequence pais_" + filial + "_sequence");
		st.execute("drop sequence lotefilial_" + filial + "_sequence");
		st
				.execute("drop sequence origemnaoconformidade_" + filial
						+ "_sequence");
		st.execute("drop sequence taxa_" + filial + "_sequence");
		st.execute("drop sequence produtoalimentos_" + filial + "_sequence");
		st.execute("drop sequence categoriaprodutoalimentos_" + filial
				+ "_sequence");
		st.execute("drop sequence motivorecoleta_" + filial + "_sequence");
		st	.execute("drop sequence agendamentoexamerequisicao_" + filial + "_sequence");
		st.execute("drop sequence termoconsentimento_" + filial + "_sequence");
		st.execute("drop sequence historicoregistrocontato_" + filial + "_sequence");
		st.execute("drop sequence tiponaoconformidade_" + filial + "_sequence");	
		
		if (contando) {
			ControlaTempoInativo.iniciar();
		}
	}


	/**
	 * Replaces the SMS schedule-notice rows, but only when there is a code, SMS sending is ticked
	 * and the dialog produced at least one message; otherwise the stored rows stay as they are.
	 * Each insert has its own statement and its own error report, so one failure does not stop the
	 * rest. Single quotes in a message are doubled: days 2 and the message It's in branch 3 give
	 * VALUES (3 , 2 , 'It''s').
	 */
	private void salvaAvisoAgendamento() {
				
		if (!Funcoes.textoVazio(txtCodigo.getText()) && checkEnviarSms.isSelected() && mensagemSMSAvisoAgendamento != null &&  !mensagemSMSAvisoAgendamento.isEmpty()){
			
			// The delete reports its own errors without telling this method, so the inserts run
			// even when the delete failed.
			removeAvisoAgendamento();
			
			for ( Registro reg: mensagemSMSAvisoAgendamento ) {				
				
				StringBuilder buf = new StringBuilder();
				
				buf.append(" INSERT INTO fraseagendamentosms ");
				buf.append("  (fil_codigo, frg_dias, frg_mensagem) ");
				buf.append("  VALUES (").append(txtCodigo.getText());
				buf.append(" , ").append(reg.getValor("dias"));			
				buf.append(" , '").append(String.valueOf(reg.getValor("mensagem")).replace("'", "''")).append("')");
				
				Statement st = Conexao.getStatement();
				
				try {
				
					Conexao.execute(txtCodigo.getText(), st, buf.toString());
				
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage() , e.getStackTrace());
				} finally {
					Conexao.fecharStatement(st);
				}
				
			}
					
		}
				
		
	}

	
	/**
	 * Deletes every notice row of the branch in txtCodigo. The finally block closes the statement
	 * on both the normal path and the error path.
	 */
	private void removeAvisoAgendamento() {
	
			StringBuilder buf = new StringBuilder();
						
			buf.append("DELETE FROM fraseagendamentosms WHERE fil_codigo = ").append(txtCodigo.getText());			
			
			Statement st = Conexao.getStatement();
			
			try {
			
				Conexao.execute(txtCodigo.getText(), st, buf.toString());
			
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() , e.getStackTrace());
				return;
			} finally {
				Conexao.fecharStatement(st);
			}
	}

	
	/**
	 * Returns the stored notice days for the code in txtCodigo in ascending order; for example,
	 * rows 3 and 1 give [1, 3]. A database error is reported, and the days read so far are
	 * returned.
	 */
	private ArrayList<Integer> buscaDiasConfiguradosAgendamento() {

		ArrayList<Integer> diasAgendamento = new ArrayList<Integer>();

		StringBuilder buf = new StringBuilder();

		buf.append(" SELECT frg_dias ");
		buf.append(" FROM fraseagendamentosms ");
		buf.append(" WHERE fil_codigo = ").append(txtCodigo.getText());
		buf.append(" ORDER BY frg_dias ASC ");

		Statement st = Conexao.getStatement();

		try {

			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			while (rs.next()) {
				diasAgendamento.add(rs.getInt("frg_dias"));
			}

		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return diasAgendamento;
		} finally {
			Conexao.fecharStatement(st);
		}
		
		return diasAgendamento;
		
	}

	
	/**
	 * Collects the day of each WhatsApp phrase in list order. The list must not be null.
	 */
	private ArrayList<Integer> buscaDiasConfiguradosAgendamentoWhatsApp() {

		ArrayList<Integer> diasAviso = new ArrayList<Integer>();
		
		if (!frasesWhatsappDiasAgendamento.isEmpty()) {
			for (DiaTituloFraseDTO d: frasesWhatsappDiasAgendamento) {
				diasAviso.add(d.getDia());
			}
		}		
		
		return diasAviso;
	}



    /**
     * Most fields are editable in status 2 and 3. The code field, the integration checkbox and the
     * web button need status 3, and the export, SMS and e-mail buttons need status 3 plus their
     * checkbox. The NFS-e button also needs one of the two layouts, and the app and WhatsApp
     * buttons need their checkboxes.
     */
    private void controlaCampos() {
        boolean enabled = getStatus() == 3 || getStatus() == 2;
        boolean ativaBotaoConfig = comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.ENOTAS) || comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.TECNOSPEED);
        txtCodigo.setEnabled(getStatus() == 3);
        buttonWeb.setEnabled(getStatus() == 3);
        
        buttonExportarExame.setEnabled(getStatus() == 3 && checkExportarExames.isSelected());

        buttonEnviarSms.setEnabled(getStatus() == 3 && checkEnviarSms.isSelected());
        buttonEnviarEmail.setEnabled(getStatus() == 3 && checkEnviarEmail.isSelected());
        
        buttonAssinaturaDigital.setEnabled(enabled);
        buttonConfigNfse.setEnabled(enabled && ativaBotaoConfig);
        
        buttonAplicativo.setEnabled(enabled && checkAplicativo.isSelected());
        buttonWhatsApp.setEnabled(enabled && checkWhatsApp.isSelected());
        txtCodLabExternoPadrao.setEnabled(enabled && checkIntegrarFilial.isSelected());
        
        buttonBuscaLabExterno.setEnabled(enabled && checkIntegrarFilial.isSelected());
        
        comboTipoFilial.setEnabled(enabled);
        
        txtDescricao.setEnabled(enabled);
        txtRazaoSocial.setEnabled(enabled);
        txtCidade.setEnabled(enabled);
        txtCnpj.setEnabled(enabled);
        txtEndereco.setEnabled(enabled);
        txtComplemento.setEnabled(enabled);
        txtCodBairro.setEnabled(enabled);
        txtCEP.setEnabled(enabled);
        txtFax.setEnabled(enabled);
        txtFone.setEnabled(enabled);
        txtResponsavel.setEnabled(enabled);
        textCNES.setEnabled(enabled);
        
        checkExportarExames.setEnabled(enabled);
        checkExportarApoio.setEnabled(enabled);
        checkOcultarMedicamentos.setEnabled(enabled);
        checkIntegrarFilial.setEnabled(getStatus() == 3);

        checkEnviarSms.setEnabled(enabled);
        checkEnviarEmail.setEnabled(enabled);
        checkAplicativo.setEnabled(enabled);
        checkWhatsApp.setEnabled(enabled);
        checkNaoComporNfsePf.setEnabled(enabled);
        checkNaoComporNfsePj.setEnabled(enabled);
        
        buttonBuscaCidade.setEnabled(enabled);
        buttonBuscaBairro.setEnabled(enabled);
        bBuscaCep.setEnabled(enabled);
        buttonPerguntas.setEnabled(enabled);
        
        textInscricaoMunicipal.setEnabled(enabled);
        textCodigoCNAE.setEnabled(enabled);
        comboRegimeEspecialTributacao.setEnabled(enabled);
        comboPadraoLayout.setEnabled(enabled);
        checkOptanteSimplesNacional.setEnabled(enabled);
        checkIncentivadorCultural.setEnabled(enabled);
        checkIncentivoFiscal.setEnabled(enabled);
        textUsuarioCompras.setEnabled(enabled);
        textUsuarioEstoque.setEnabled(enabled);
        
        buttonBuscaUsuarioEstoque.setEnabled(enabled);
        buttonBuscaUsuarioCompras.setEnabled(enabled);

    }


    /**
     * Resets every widget and configuration field to its empty value; it runs at the start of each
     * new, edit and delete. The branch-type and layout combos keep their selection, and the regime
     * combo returns to its first entry only when it has items.
     */
    private void limparCampos() {
        txtCodigo.clear();
        txtDescricao.clear();
        txtRazaoSocial.clear();
        txtCidade.clear();
        txtDescCidade.clear();
        txtCnpj.clear();
        txtEndereco.clear();
        txtComplemento.clear();
        txtCodBairro.clear();
        txtDescBairro.clear();
        txtCEP.clear();
        txtFone.clear();
        txtFax.clear();
        txtResponsavel.clear();
        checkExportarExames.setSelected(false);
        checkExportarApoio.setSelected(false);
        checkOcultarMedicamentos.setSelected(false);
        checkIntegrarFilial.setSelected(false);
        base = "";
        site = "";
        email = "";
        fraseIncompleto = "";
        fraseProibido = "";
        fraseResponsavel = "";
        fraseDevedor = "";
        mostrarDevedora = false;
        mostrarNaoAssinado = false;
        usarCPF = false;
        botaoImprimir = false;
        mostrarAssinatura = false;
        imagemAssinatura = null;
        mensagemPopup = false;
        resultadoEmJanela = false;
        cabecalhoConfigurado = false;
        enviarResultadoTexto = false;
        enviarResultadoStandAlone = false;
        enviarResultadoPdf = false;
        assinaturaExameWeb = false;
        filiaisWeb = null;
        excecaoWebPaciente = false;
        excecaoWebConvenio = false;
        excecaoWebMedico = false;
        excecaoWebDestino = false;
        excecaoWebEntidade = false;
        qtdePaginaRequisicao = 0;
        enviarImagemConvenio = false;
        enviarImagemDestino = false;
        enviarEmailConvenio = false;
        enviarEmailDestino = false;
        enviarEmailEntidade = false;
        enviarEmailMedico = false;
        enviarEmailPaciente = false;
        enviarEmailAniversario = false;
        enviarEmailResultados = false;
        enviarEmailAgruparMultiguia = false;
        enviarEmailSenhaWeb = false;
        enviarEmailRecoleta = false;
        enviarEmailRequisicao = false;
        enviarEmailProposta = false;
        enviarEmailCotacao = false;
        enviarEmailNotaFiscal = false;
        enviarEmailResultadoPdf = false;
        enviarEmailResultadoParaContatos = false;
        enviarEmailResultadoCertificadoAnalise = false;
        enviarEmailEntrega = false;
        enviarEmailSenhaWebMedico = false;
        enviarEmailAgendamento = false;
        fraseEmailAniversario = "";
        fraseEmailResultados = "";
        fraseEmailSenhaWeb = "";
        fraseEmailRecoleta = "";
        fraseEmailRequisicao = "";
        fraseEmailProposta = "";
        fraseEmailCotacao = "";
        fraseEmailNotaFiscal = "";
        fraseResultadoPdf = "";
        fraseEmailSenhaWebMedico = "";
        fraseResultadoCertificadoAnalise = "";
        fraseEmailEntrega = "";
        fraseEmailAgendamento = "";
        assuntoEmailAniversario = "";
        assuntoEmailResultados = "";
        assuntoEmailSenhaWeb = "";
        assuntoEmailRecoleta = "";
        assuntoEmailRequisicao = "";
        assuntoEmailProposta = "";
        assuntoEmailCotacaoFornecedor = "";
        assuntoEmailNotaFiscal = "";
        assuntoEmailResultadoPdf = "";
        assuntoEmailResultadoCertificadoAnalise = "";
        assuntoEmailEntrega = "";
        assuntoEmailSenhaWebMedico = "";
        assuntoEmailAgendamento = "";
        xmlConfiguracaoEnvioEmail = null;
        horaGeracaoEmailAniversario = null;
        xmlNfse = null;
        dadosExportacao.clear();
        textCNES.clear();
        perguntas = "";
        textUsuarioCompras.clear();
        textUsuarioEstoque.clear();
        labelDescUsuarioCompras.setText("");
        labelDescUsuarioEstoque.setText("");
        txtCodLabExternoPadrao.clear();
        txtDescLabExternoPadrao.clear();
        checkAplicativo.setSelected(false);
        checkWhatsApp.setSelected(false);
        checkNaoComporNfsePf.setSelected(false);
        checkNaoComporNfsePj.setSelected(false);
        buttonAplicativo.setEnabled(false);
        buttonWhatsApp.setEnabled(false);
        usarAcessosWebFilialPrincipal = false;
        listaAcessosWeb.clear();
        listaAcessosWebTemporario.clear();
        usuarioComprasAux = null;
        usuarioEstoqueAux = null;
        textInscricaoMunicipal.clear();
        textCodigoCNAE.clear();
        // The guard is needed because setSelectedIndex(0) on an empty combo throws
        // IllegalArgumentException.
        if (comboRegimeEspecialTributacao.getItemCount() > 0) {
            comboRegimeEspecialTributacao.setSelectedIndex(0);
        }
        checkOptanteSimplesNacional.setSelected(false);
        checkIncentivadorCultural.setSelected(false);
        checkIncentivoFiscal.setSelected(false);
        checkEnviarSms.setSelected(false);
        checkEnviarEmail.setSelected(false);
        checkAplicativo.setSelected(false);
        checkWhatsApp.setSelected(false);
        fraseSMSAniversario = "";
        fraseSMSExamesProntos = "";
        fraseSMSParaSenhaWeb = "";
        fraseSMSRecoleta = "";
        fraseSMSRequisicao = "";
        enviarSMSAniversario = false;
        enviarSMSExamesProntos = false;
        enviarSMSAgruparMultiguia = false;
        enviarSMSSenhaWeb = false;
        enviarSMSRecoleta = false;
        enviarSMSRequisicao = false;
        enviarSMSResumoFinanceiro = false;
        enviarSMSAgendamento = false;
        enviarSMSAvisoAgendamento = false;
        fonesSMSResumoFinanceiro = "";
        horaSMSResumoFinanceiro = null;
        horaAgendamentoSMS = null;
        horaInicialSMS = null;
        horaFinalSMS = null;
        horaSMSEnvioAniversario = null;
        possuiuRegistroBairro = false;
        possuiuRegistroCidade = false;
        // Set to null rather than an empty list, so salvaAvisoAgendamento writes nothing until the
        // SMS dialog supplies new notices.
        mensagemSMSAvisoAgendamento = null;
        limparDadosPush();
        limparDadosWhatsApp();
        certificadoRT = null;
        certificadoRTSub = null;
        senhaRT = null;
        senhaRTSub = null;
        motivoAssinatura = null;
        localAssinatura = null;
        logoAssinaturaRT = null;
        logoAssinaturaRTSub = null;
        certificadoRTAlterado = false;
        certificadoRTSubAlterado = false;
        logoAssinaturaRTAlterada = false;
        logoAssinaturaRTSubAlterada = false;
        validadeCertificadoRT = null;
        validadeCertificadoRTSub = null;
        tipoCertificado = "";
        usuariosMensagemVencimento = "";
    }


    /**
     * Puts the push settings back to their defaults. The day list becomes an empty list rather
     * than null, so code that iterates it needs no null check.
     */
    private void limparDadosPush(){
        frasePushAniversario            = "";
        frasePushExamesProntos          = "";
        frasePushRecoleta               = "";
        frasePushRequisicao             = "";
        frasePushAgendamento            = "";
                
        tituloPushAniversario           = "";
        tituloPushExamesProntos         = "";
        tituloPushRecoleta              = "";
        tituloPushRequisicao            = "";
        tituloPushAgendamento           = "";
        frasesPushDiasAgendamento       = new ArrayList<>();
        enviarPushAniversario           = false;
        enviarPushExamesProntos         = false;
        enviarPushAgruparMultiguia      = false;
        enviarPushRecoleta              = false;
        enviarPushRequisicao            = false;
        enviarPushAgendamento           = false;
        enviarPushDiasAgendamento       = false;
        horaInicialPush                 = null;
        horaFinalPush                   = null;
        horaPushEnvioAniversario        = null;
        horaPushEnvioDiasAgendamento    = null;
    }

    
    /**
     * Puts the WhatsApp settings back to their defaults. The day list becomes an empty list
     * because buscaDiasConfiguradosAgendamentoWhatsApp calls isEmpty on it.
     */
    private void limparDadosWhatsApp() {
        fraseWhatsAppAniversario = "";
        fraseWhatsAppExamesProntos = "";
        fraseWhatsAppRecoleta = "";
        fraseWhatsAppRequisicao = "";
        fraseWhatsAppAgendamento = "";
        fonesWhatsAppResumoFinanceiro = "";
        fraseWhatsAppParaSenhaWeb = "";
        frasesWhatsappDiasAgendamento = new ArrayList();
        enviarWhatsAppResumoFinanceiro = false;
        enviarWhatsAppAniversario = false;
        enviarWhatsAppExamesProntos = false;
        enviarWhatsAppAgruparMultiguia = false;
        enviarWhatsAppRecoleta = false;
        enviarWhatsAppRequisicao = false;
        enviarWhatsAppAgendamento = false;
        enviarWhatsAppAvisoAgendamento = false;
        horaInicialWhatsApp = null;
        horaFinalWhatsApp = null;
        horaWhatsAppEnvioAniversario = null;
        horaWhatsappEnvioDiasAgendamento = null;
        horaWhatsAppResumoFinanceiro = null;
    }


    /**
     * In status 3 the code must be present and numeric. A new branch always loses its city and
     * neighbourhood, with a warning when they were filled, because both are looked up per branch
     * code. Then the description, the resolved city and neighbourhood, the CNPJ (when given) and
     * the CEP length are checked, and the first failure stops validation with focus on its field.
     */
    @Override
    public boolean validaCampos() {
        if (getStatus() == 3) {
            if (Funcoes.textoVazio(txtCodigo.getText())) {
                Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
            } else if (txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())) {
                Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
                txtCodigo.selectAll();
                txtCodigo.grabFocus();
                return false;
            }
        } else {
            if (!Funcoes.textoVazio(txtCidade.getText())) {
                Funcoes.mensagem(this, "O campo cidade não pode estar preenchido na criação de uma nova filial\nO valor será removido, altere-o logo após cadastrar a cidade.", Funcoes.MENSAGEM_AVISO);
            }
            if (!Funcoes.textoVazio(txtCodBairro.getText())) {
                Funcoes.mensagem(this, "O campo bairro não pode estar preenchido na criação de uma nova filial\nO valor será removido, altere-o logo após cadastrar o bairro.", Funcoes.MENSAGEM_AVISO);
            }
            txtCodBairro.clear();
            txtCidade.clear();
        }

        if (txtDescricao.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }

        // A filled code whose description reads "Não cadastrado" means the lookup found nothing.
        if (txtCidade.getText().trim().length() > 0
                && txtDescCidade.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Cidade não localizada", Funcoes.MENSAGEM_ERRO);
            txtCidade.selectAll();
            txtCidade.grabFocus();
            return false;
        }

        if (txtCodBairro.getText().trim().length() > 0
                && txtDescBairro.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Bairro não localizado", Funcoes.MENSAGEM_ERRO);
            txtCodBairro.selectAll();
            txtCodBairro.grabFocus();
            return false;
        }

        if (txtCnpj.getText().trim().length() > 0
                && !ValidaDoc.checkDoc(txtCnpj.getText(), 7)) {
            Funcoes.mensagem(this, "Campo CNPJ inválido", Funcoes.MENSAGEM_ERRO);
            txtCnpj.selectAll();
            txtCnpj.grabFocus();
            return false;
        }
        if (!Funcoes.textoVazio(txtCEP) && !CEP.tamanhoDoCepCorreto(txtCEP)) {
            Funcoes.mensagem(this, "CEP Inválido", Funcoes.MENSAGEM_ERRO);
            txtCEP.grabFocus();
            return false;
        }
        return true;

    }


    /**
     * Cities are searched within the branch, so a branch code must exist. The chosen code is typed
     * into the field and focus returns to it, so the field's focus-lost lookup fills the
     * description.
     */
    private void buscaCidade() {
        if (Funcoes.textoVazio(txtCodigo)) {
            Funcoes.mensagem(this, "A cidade deve ser configurada após a criação da filial.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), false, txtCodigo.getText());
        if (resultado != null) {
            txtCidade.setText(resultado.get("cid_codigo").toString());
        }
        txtCidade.requestFocus();
    }


    /**
     * Same rules as buscaCidade, for the neighbourhood.
     */
    private void buscaBairro() {
        if (Funcoes.textoVazio(txtCodigo)) {
            Funcoes.mensagem(this, "O bairro deve ser configurado após a criação da filial.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), false, txtCodigo.getText());
        if (resultado != null) {
            txtCodBairro.setText(resultado.get("bai_codigo").toString());
        }
        txtCodBairro.requestFocus();
    }

    
    /**
     * Requires a branch code like the other lookups, although the search itself is not scoped by
     * branch. Focus returns to the field so that its listener fills the description.
     */
    private void buscaLabExterno() {
        if (Funcoes.textoVazio(txtCodigo)) {
            Funcoes.mensagem(this, "O Laboratório externo padrão deve ser definido após a criação da filial.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        Hashtable resultado = Pesquisas.labexterno(getTopLevelAncestor(), false);
        if (resultado != null) {
            txtCodLabExternoPadrao.setText(resultado.get("lae_codigo").toString());
        }
        txtCodLabExternoPadrao.requestFocus();
    }


    /**
     * F2 opens the lookup for the focused field: city or neighbourhood, and, checked separately,
     * the external lab.
     */
    @Override
    public void pressioneiF2() {
        if (txtCidade.hasFocus()) {
            buscaCidade();
        } else if (txtCodBairro.hasFocus()) {
            buscaBairro();
        }
        if (txtCodLabExternoPadrao.hasFocus()) {
            buscaLabExterno();
        }
    }


    /**
     * Base module code, static so it can be read without an instance.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0100900000");
    }


    /**
     * Checks what the wizard needs before a web base is created. While no base exists, a
     * connection test to a fixed remote host and port must succeed. After that, every address,
     * contact and company field must be filled, the city and neighbourhood must be resolved and
     * the CNPJ must be valid; the first failure is reported and its field focused.
     */
    private boolean validaBaseWeb() {
        if (Funcoes.textoVazio(base)
                && !Funcoes.testaConexaoWeb("db.servidor-laudos.example", 5432)) {
            Funcoes.mensagem(this, "A conexão com a internet é necessária para este procedimento, \n"
                    + "verifique antes de continuar", Funcoes.MENSAGEM_ERRO);
            return false;
        }

        if (Funcoes.textoVazio(txtDescricao.getText())) {
            Funcoes.mensagem(this, "A descrição deve ser informada", Funcoes.MENSAGEM_ERRO);
            txtDescricao.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtEndereco.getText())) {
            Funcoes.mensagem(this, "O endereço deve ser informado", Funcoes.MENSAGEM_ERRO);
            txtEndereco.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtDescBairro.getText()) || txtDescBairro.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "O bairro deve ser informado", Funcoes.MENSAGEM_ERRO);
            txtCodBairro.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtDescCidade.getText()) || txtDescCidade.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "A cidade deve ser informada", Funcoes.MENSAGEM_ERRO);
            txtCidade.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtCEP.getText())) {
            Funcoes.mensagem(this, "O CEP deve ser informado", Funcoes.MENSAGEM_ERRO);
            txtCEP.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtFone.getText())) {
            Funcoes.mensagem(this, "O fone deve ser informado", Funcoes.MENSAGEM_ERRO);
            txtFone.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtFax.getText())) {
            Funcoes.mensagem(this, "O fax deve ser informado", Funcoes.MENSAGEM_ERRO);
            txtFax.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtResponsavel.getText())) {
            Funcoes.mensagem(this, "O responsável deve ser informado", Funcoes.MENSAGEM_ERRO);
            txtResponsavel.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtCnpj.getText())) {
            Funcoes.mensagem(this, "O CNPJ deve ser informado", Funcoes.MENSAGEM_ERRO);
            txtCnpj.grabFocus();
            return false;
        }

        if (!Funcoes.textoVazio(txtCnpj.getText()) && !ValidaDoc.checkDoc(txtCnpj.getText(), ValidaDoc.CNPJ)) {
            Funcoes.mensagem(this, "Campo CNPJ inválido", Funcoes.MENSAGEM_ERRO);
            txtCnpj.selectAll();
            txtCnpj.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtRazaoSocial.getText())) {
            Funcoes.mensagem(this, "A razão social deve ser informada", Funcoes.MENSAGEM_ERRO);
            txtRazaoSocial.grabFocus();
            return false;
        }
        return true;
    }


    /**
     * Code of the last branch written by salvar.
     */
    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }


    /**
     * Column that identifies the code this form returns to a search.
     */
    @Override
    public String getCampoRetornoParaPesquisa() {
        return "fil_codigo";
    }
}
