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

/**
 * Branch registration form. Besides the fields on its panel, it holds the settings for web access,
 * SMS, WhatsApp, e-mail, app push, digital signing and NFS-e as instance fields.
 */
public class Filial extends FrmCadPadrao implements ActionListener {

    /**
     * The WhatsApp button and the buttons above it pass this form as their listener, so all their
     * clicks reach this form's actionPerformed, which has to tell them apart by event source.
     */
    private JButton buttonWeb = ComponenteFactory.novoJButton("Web", 'W', this, null, null);
    private JButton buttonExportarExame = ComponenteFactory.novoJButton("Exportar Exames", 'x', this, null, null);
    private JButton buttonEnviarSms = ComponenteFactory.novoJButton("Enviar SMS", '\0', this, null, null);
    private JButton buttonPerguntas = ComponenteFactory.novoJButton("Perguntas", '\0', this, null, null);
    private JButton buttonEnviarEmail = ComponenteFactory.novoJButton("Enviar E-mail", '\0', this, null, null);
    private JButton buttonAssinaturaDigital = ComponenteFactory.novoJButton("Assinatura Digital", '\0', this, null, null);
    private JButton buttonConfigNfse = ComponenteFactory.novoJButton("Config. NFS-e", '\0', this, null, null);
    private JButton buttonAplicativo = ComponenteFactory.novoJButton("Aplicativo", '\0', this, null, null);
    private JButton buttonWhatsApp = ComponenteFactory.novoJButton("WhatsApp", '\0', this, null, null);

    /**
     * Each entry pairs a stored code ("C", "V" or "A") with the label that Tipos.tipoFilial
     * returns for it. The codes are kept in this order.
     */
    private JComboBox comboTipoFilial = new JComboBox(new TipoFilial[]{new TipoFilial("C", Tipos.tipoFilial("C")),
        new TipoFilial("V", Tipos.tipoFilial("V")),
        new TipoFilial("A", Tipos.tipoFilial("A"))});

    private JLabel jLabel1 = new JLabel("Código:");
    private JLabel jLabel11 = new JLabel("Razão Social:");
    private JLabel jLabel2 = new JLabel("Descrição:");
    private JLabel jLabel3 = new JLabel("Cidade:");
    private JLabel jLabel4 = new JLabel("Endereço:");
    private JLabel jLabel12 = new JLabel("CNPJ:");
    private JLabel jLabel5 = new JLabel("Complemento:");
    private JLabel jLabel6 = new JLabel("Bairro:");
    private JLabel jLabel7 = new JLabel("CEP:");
    private JLabel jLabel8 = new JLabel("Fone:");
    private JLabel jLabel9 = new JLabel("Fax:");
    private JLabel jLabel10 = new JLabel("Responsável:");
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

    private TTextField txtCodigo = new TTextField(5, 1);
    private TTextField txtDescricao = new TTextField(80);
    private TTextField txtRazaoSocial = new TTextField(100);
    private TTextField txtCidade = new TTextField(5, 1);
    private TTextField txtDescCidade = new TTextField(80);
    private TTextField txtDescBairro = new TTextField(80);
    private TTextField txtEndereco = new TTextField(80);


    private TTextField txtCnpj = new TTextField(18, 7);
    private TTextField txtComplemento = new TTextField(50);
    private TTextField txtCodBairro = new TTextField(5);
    private TTextField txtCEP = new TTextField(9, 9);
    /**
     * The phone mask is read when the form is built, so a changed mask only affects forms created
     * afterwards.
     */
    private TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField txtResponsavel = new TTextField(80);
    private TTextField textCNES = new TTextField(7);
    private TTextField textCodigoCNAE = new TTextField(9, 3);
    private TTextField textInscricaoMunicipal = new TTextField(15, 3);
    private TTextField textUsuarioCompras = new TTextField(20, 3);
    private TTextField textUsuarioEstoque = new TTextField(20, 3);
    private TTextField txtCodLabExternoPadrao = new TTextField(5, 1);
    private TTextField txtDescLabExternoPadrao = new TTextField(80);

    private JButton buttonBuscaCidade = new JButton();
    private JButton buttonBuscaBairro = new JButton();
    private JButton buttonBuscaUsuarioCompras = new JButton();
    private JButton buttonBuscaUsuarioEstoque = new JButton();
    private JButton buttonBuscaLabExterno = new JButton();
    private JButton bBuscaCep = ComponenteFactory.novoJButton(this, true);
    private JCheckBox checkOcultarMedicamentos = ComponenteFactory.novoJCheckBox("Ocultar medicamentos na requisição", 'q',
            null, null, false, "<html>Indica que a tela de requisições não apresentará a opção de inclusão de medicamentos,<br>"
            + "evitando que o usuário altere as informações sobre medicamentos</html>");
    private JCheckBox checkExportarExames = ComponenteFactory.novoJCheckBox("Exportar exames para filiais", 'f', this);
    /**
     * Only clearing this box asks for confirmation. Checking it again never asks.
     */
    private JCheckBox checkExportarApoio = ComponenteFactory.novoJCheckBox("Exportar dados para conexão de lab. apoio", 'x', new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!checkExportarApoio.isSelected()) {
                // If the dialog returns 1, the box is ticked again, so the change is undone. Any
                // other return value leaves it cleared.
                if (Funcoes.mensagem(Filial.this, "A alteração pode invalidar a conexão de laboratórios externos.\nConfirma a alteração?",
                        4) == 1) {
                    checkExportarApoio.setSelected(true);
                }
            }
        }
    }, null, false, "Indica que a filial poderá receber conexões de laboratórios de apoio");

    private JCheckBox checkIntegrarFilial = ComponenteFactory.novoJCheckBox("Integrar dados entre filiais", 'd', this);
    private JCheckBox checkOptanteSimplesNacional = ComponenteFactory.novoJCheckBox("Optante do simples nacional", 'p',
            null);
    private JCheckBox checkIncentivadorCultural = ComponenteFactory.novoJCheckBox("Incentivador cultural", 'u',
            null);
    private JCheckBox checkIncentivoFiscal = ComponenteFactory.novoJCheckBox("Incentivo fiscal", 'v',
            null);
    private JCheckBox checkEnviarSms = ComponenteFactory.novoJCheckBox("Enviar SMS", 'E', this);
    private JCheckBox checkEnviarEmail = ComponenteFactory.novoJCheckBox("Enviar E-mail", 'n', this);
    private JCheckBox checkAplicativo = ComponenteFactory.novoJCheckBox("Enviar mensagens para aplicativo", 'n', this);
    private JCheckBox checkWhatsApp = ComponenteFactory.novoJCheckBox("Enviar Whatsapp", 'n', this);
    private JCheckBox checkNaoComporNfsePf = ComponenteFactory.novoJCheckBox("Não compor NFS-e Pessoa Física", this);
    private JCheckBox checkNaoComporNfsePj = ComponenteFactory.novoJCheckBox("Não compor NFS-e Pessoa Jurídica", this);

    /**
     * Copies the static emitter when the form is built. A later reassignment of
     * Laboratorio.sistemaEmissorNFSe does not reach an open form.
     */
    private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;
    /**
     * Both combos list every constant of their enum, in declaration order.
     */
    private JComboBox comboRegimeEspecialTributacao = new JComboBox(TecnospeedUtil.RegimeEspecialTributacao.values());
    private SteppedComboBox comboPadraoLayout = new SteppedComboBox(TecnospeedUtil.Padrao.values());

    /**
     * Access codes are parsed into long values, so the leading zero is lost: "0100900004" becomes
     * 100900004.
     */
    private final long ACESSO_WEB = Long.parseLong("0100900004");
    private final long ACESSO_EXPORTA_EXAME = Long.parseLong("0100900005");
    private final long ACESSO_PERGUNTAS = Long.parseLong("0100900006");
    /**
     * Shared by all instances. The final modifier fixes only the array reference, not its
     * elements.
     */
    protected static final String[] CAMPOS_VARIAVEIS = new String[]{"variavelCodigoDestino", "variavelCodigosExames",
        "variavelCodigoConvenio", "variavelCodigoMedico", "variavelConselhoMedico", "variavelSituacaoRequisicao",
        "variavelCodigoColeta", "variavelCodigoPaciente", "variavelUfMedico", "variavelCodigoFilial", "dataAtual",
        "versaoLayout"};

    /**
     * Sets the insert, edit and delete codes and shows the Web, Exportar Exames and Perguntas
     * buttons only if the matching access is granted.
     */
    @Override
    public void defineAcessos() {
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0100900001"));
        setModuloEdita(Long.parseLong("0100900002"));
        setModuloApaga(Long.parseLong("0100900003"));

        // Visibility is set once, when this method runs. A later change in access is only
        // reflected if it runs again.
        buttonWeb.setVisible(Acesso.getAcesso(ACESSO_WEB));
        buttonExportarExame.setVisible(Acesso.getAcesso(ACESSO_EXPORTA_EXAME));
        buttonPerguntas.setVisible(Acesso.getAcesso(ACESSO_PERGUNTAS));
    }

    String base;
    String fraseIncompleto;
    String fraseDevedor;
    String fraseResponsavel;
    String fraseProibido;
    String email;
    String site;
    String imagemAssinatura;
    String filiaisWeb;
    boolean mostrarDevedora;
    /**
     * Web exception flags start cleared, so a new branch has none until they are loaded or set.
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
    private boolean usarAcessosWebFilialPrincipal = false;
    /**
     * Both lists start empty, never null.
     */
    private ArrayList<FilialAcessoROLVO> listaAcessosWeb = new ArrayList<>();
    private ArrayList<FilialAcessoROLVO> listaAcessosWebTemporario = new ArrayList<>();
    private int qtdePaginaRequisicao;

    private boolean enviarImagemConvenio = false;
    private boolean enviarImagemDestino = false;
    private boolean enviarEmailConvenio = false;
    private boolean enviarEmailDestino = false;
    private boolean enviarEmailEntidade = false;
    private boolean enviarEmailMedico = false;
    private boolean enviarEmailPaciente = false;

    /**
     * Message phrases and subjects start as empty strings, not null. Code that reads them needs no
     * null check before a value is loaded.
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

    private String fonesSMSResumoFinanceiro = "";
    /**
     * Scheduling times start null, which stands for "not set". Readers have to handle null.
     */
    private Date horaSMSResumoFinanceiro = null;
    private Date horaAgendamentoSMS = null;
    private Date horaInicialSMS = null;
    private Date horaFinalSMS = null;
    private Date horaSMSEnvioAniversario = null;

    private String fonesWhatsAppResumoFinanceiro = "";
    private Date horaWhatsAppResumoFinanceiro = null;
    private Date horaInicialWhatsApp = null;
    private Date horaFinalWhatsApp = null;
    private Date horaWhatsAppEnvioAniversario = null;
    private Date horaWhatsappEnvioDiasAgendamento = null;

    private String xmlConfiguracaoEnvioEmail = null;
    private String horaGeracaoEmailAniversario = null;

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
     * These two lists have no initializer, so they are null until assigned. The SMS notice list
     * below is null as well.
     */
    private List<DiaTituloFraseDTO> frasesPushDiasAgendamento;
    private List<DiaTituloFraseDTO> frasesWhatsappDiasAgendamento;
    private List<Registro> mensagemSMSAvisoAgendamento = null;

    private String retornoParaPesquisa = "";
    String perguntas = "";

    ArrayList<DadosExportaExames> dadosExportacao = new ArrayList<>();

    private FilialService filialService = null;
    private FilialWebService filialWebService = null;
    private UsuarioVO usuarioComprasAux = null;
    private UsuarioVO usuarioEstoqueAux = null;

    boolean possuiuRegistroBairro = false;
    boolean possuiuRegistroCidade = false;

    /*certificados*/
    private byte[] certificadoRT = null;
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
     * Change flags start false and track each certificate and logo separately.
     */
    private boolean certificadoRTAlterado = false;
    private boolean certificadoRTSubAlterado = false;
    private boolean logoAssinaturaRTAlterada = false;
    private boolean logoAssinaturaRTSubAlterada = false;
    private String tipoCertificado = null;

    /**
     * Expiry dates are null until a certificate is loaded.
     */
    private Date validadeCertificadoRT = null;
    private Date validadeCertificadoRTSub = null;
    private String usuariosMensagemVencimento = null;

    /*NFSE*/
    private String xmlNfse = null;
    /**
     * The services are created before jbInit, so both exist while the components are laid out.
     */
    public Filial() {
        // A failure is only logged and shown, not rethrown, so the form is still returned. If
        // FilialService fails, filialWebService stays null and jbInit does not run.
        try {
            filialService = new FilialService();
            filialWebService = new FilialWebService();
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Filial: 168");
        }
        // Runs even when the try block failed. The whole form follows the general upper-case
        // parameter first.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        // Set after the general rule, so this field is always upper case whatever the parameter
        // says.
        txtCodBairro.setUpperCase(true);
    }

}
