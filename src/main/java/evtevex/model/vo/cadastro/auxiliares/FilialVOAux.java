/*
 * Holds one record of the table named in @DataBaseTable as a mutable object, where almost every
 * field carries a column name in its @DataBaseField tag and codigo is also tagged as primary key
 * and not null. The fields fall into groups: identity and address, web flags, fiscal settings,
 * certificates, and message settings for sms, email, push and whatsapp, each with its switches,
 * texts, subjects, titles and hours. Each field is reached through plain getters and setters that
 * apply no validation, conversion or cross-field check, so any field may be read or written at any
 * time in any order. Three nested objects are created when the instance is built, and every other
 * unset object-typed field reads as null. Identity rests on codigo: equals compares it alone,
 * toString prints it, and hashCode mixes it with cnes, cnpj and descricao.
 */
package evtevex.model.vo.cadastro.auxiliares;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
@DataBaseTable(value = "filiais_postocoleta")
public class FilialVOAux extends AbstractThreadVO implements Serializable {

    /**
     * Java serialization checks this value when reading a stream back, so editing it makes streams
     * written with the old value fail with InvalidClassException. Being static, it is never part
     * of an instance's state.
     */
    @FieldTransient
    private static final long serialVersionUID = 5615663267356333435L;

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    /**
     * descricao is one of the four inputs to hashCode, together with cnes, cnpj and codigo, but
     * equals never looks at it.
     */
    @DataBaseField(value = "fil_descricao")
    private String descricao;

    @DataBaseField(value = "fil_razaosocial")
    private String razaoSocial;

    private CidadeVO cidadeVO = new CidadeVO();

    /**
     * Kept as the exact String given, with no trimming or normalising. Because hashCode uses it,
     * two values that differ only in punctuation or spacing give different hash codes.
     */
    @DataBaseField(value = "fil_cnpj")
    private String cnpj;

    @DataBaseField(value = "fil_endereco")
    private String endereco;

    @DataBaseField(value = "fil_complemento")
    private String complemento;

    /**
     * Like cidadeVO, this is created at construction, carries no tag and is replaced wholesale by
     * setBairroVO. The getter hands out this same instance, so edits made through it change this
     * record.
     */
    private BairroVO bairroVO = new BairroVO();

    @DataBaseField(value = "fil_cep")
    private String cep;

    @DataBaseField(value = "fil_fone")
    private String fone;

    @DataBaseField(value = "fil_fax")
    private String fax;

    @DataBaseField(value = "fil_responsavel")
    private String responsavel;

    /**
     * These flags are Boolean wrappers with no initializer, so each starts as null rather than
     * false. A caller writing if (f.isWebdevedora()) unboxes the wrapper and throws
     * NullPointerException when the flag was never set.
     */
    @DataBaseField(value = "fil_webdevedora")
    private Boolean webdevedora;

    @DataBaseField(value = "fil_webvernaoassinado")
    private Boolean webvernaoassinado;

    @DataBaseField(value = "fil_exportarexames")
    private Boolean exportarexames;

    @DataBaseField(value = "fil_site")
    private String site;

    @DataBaseField(value = "fil_email")
    private String email;

    @DataBaseField(value = "fil_baseweb")
    private String baseWeb;

    /**
     * incompletoweb and proibidoweb are Strings rather than Boolean flags, and no length or format
     * rule is applied to them here.
     */
    @DataBaseField(value = "fil_incompletoweb")
    private String incompletoweb;

    @DataBaseField(value = "fil_proibidoweb")
    private String proibidoweb;

    @DataBaseField(value = "fil_responsavelweb")
    private String responsavelWeb;

    @DataBaseField(value = "fil_devedorweb")
    private String devedorWeb;

    @DataBaseField(value = "fil_webcpfpaciente")
    private Boolean webCpfPaciente;

    @DataBaseField(value = "fil_webmsgpopup")
    private Boolean webMsgPopup;

    @DataBaseField(value = "fil_webrstjanela")
    private Boolean webrstjanela;

    @DataBaseField(value = "fil_integrar")
    private Boolean integrar;

    @DataBaseField(value = "fil_webenviarcabecalho")
    private Boolean webEnviarCabecalho;

    @DataBaseField(value = "fil_webresultadotexto")
    private Boolean webResultadoTexto;

    @DataBaseField(value = "fil_webstandalone")
    private Boolean webStandAlone;

    /**
     * tipoBase is a free String; this class compares it against nothing and accepts null or empty.
     */
    @DataBaseField(value = "fil_tipobase")
    private String tipoBase;

    @DataBaseField(value = "fil_webpdf")
    private Boolean webPdf;

    @DataBaseField(value = "fil_webassinaturaexame")
    private Boolean webAssinaturaExame;

    @DataBaseField(value = "fil_apoio")
    private Boolean filApoio;

    @DataBaseField(value = "fil_webbotaoimprimir")
    private Boolean webBotaoImprimir;

    @DataBaseField(value = "fil_webmostrarassinatura")
    private Boolean webMostrarAssinatura;

    @DataBaseField(value = "fil_webimagemassinatura")
    private String webImagemAssinatura;

    /**
     * perguntas is stored as a single String; any structure inside it is not parsed in this class.
     */
    @DataBaseField(value = "fil_perguntas")
    private String perguntas;

    @DataBaseField(value = "fil_ocultarmedicamento")
    private Boolean ocultarMedicamento;

    @DataBaseField(value = "fil_devedorwebpaciente")
    private Boolean devedorWebPaciente;

    @DataBaseField(value = "fil_devedorwebmedico")
    private Boolean devedorWebMedico;

    @DataBaseField(value = "fil_devedorwebconvenio")
    private Boolean devedorWebConvenio;

    @DataBaseField(value = "fil_devedorwebentidade")
    private Boolean devedorWebEntidade;

    @DataBaseField(value = "fil_devedorwebdestino")
    private Boolean devedorWebDestino;

    @DataBaseField(value = "fil_regimetributacao")
    private String regimeTributacao;

    @DataBaseField(value = "fil_incentivocultural")
    private Boolean incentivoCultural;

    @DataBaseField(value = "fil_cnae")
    private String cnae;

    @DataBaseField(value = "fil_inscricaomunicipal")
    private String inscricaoMunicipal;

    /**
     * The numeric settings are Integer wrappers: null until set, with no range check, so any int
     * value, negatives included, is stored as given.
     */
    @DataBaseField(value = "fil_padraolayoutnfse")
    private Integer padraoLayoutnfse;

    @DataBaseField(value = "fil_webrequisicaopagina")
    private Integer webRequisicaoPagina;

    @DataBaseField(value = "fil_webimagemconvenio")
    private Boolean webImagemConvenio;

    @DataBaseField(value = "fil_webimagemdestino")
    private Boolean webImagemDestino;

    @DataBaseField(value = "fil_webemailconvenio")
    private Boolean webEmailConvenio;

    @DataBaseField(value = "fil_webemaildestino")
    private Boolean webEmailDestino;

    @DataBaseField(value = "fil_webemailentidade")
    private Boolean webEmailEntidade;

    @DataBaseField(value = "fil_webemailmedico")
    private Boolean webEmailMedico;

    @DataBaseField(value = "fil_webemailpaciente")
    private Boolean webEmailPaciente;

    /**
     * These two columns use the usr_ prefix where every other tag in this class uses fil_, so code
     * that builds or filters column names by prefix has to allow for both. Both are Strings, so a
     * code such as 007 keeps its leading zeros.
     */
    @DataBaseField(value = "usr_codestoque")
    private String codEstoque;

    @DataBaseField(value = "usr_codcompras")
    private String codCompras;

    @DataBaseField(value = "fil_incentivofiscal")
    private Boolean incentivoFiscal;

    /**
     * enviarSMS and enviarEmail can each be read through two getters, isEnviarSMS/getEnviarSMS and
     * isEnviarEmail/getEnviarEmail, and both return the same field.
     */
    @DataBaseField(value = "fil_enviarsms")
    private Boolean enviarSMS;

    @DataBaseField(value = "fil_enviaremail")
    private Boolean enviarEmail;

    /**
     * The sms group pairs each Boolean switch with a text (frase), and the email group below adds
     * a subject (assunto) to that pair. A switch and its texts are stored independently, so a
     * switch can be true while its text is still null.
     */
    @DataBaseField(value = "fil_smsaniversario")
    private Boolean smsAniversario;

    @DataBaseField(value = "fil_frasesmsaniversario")
    private String fraseSmsAniversario;

    @DataBaseField(value = "fil_smsresultados")
    private Boolean smsResultados;

    @DataBaseField(value = "fil_frasesmsresultados")
    private String fraseSmsResultado;

    @DataBaseField(value = "fil_smssenhaweb")
    private Boolean smsSenhaWeb;

    @DataBaseField(value = "fil_frasesmssenhaweb")
    private String fraseSmsSenhaWeb;

    @DataBaseField(value = "fil_smsrecoleta")
    private Boolean smsRecoleta;

    @DataBaseField(value = "fil_frasesmsrecoleta")
    private String fraseSmsRecoleta;

    @DataBaseField(value = "fil_smsrequisicao")
    private Boolean smsRequisicao;

    @DataBaseField(value = "fil_frasesmsrequisicao")
    private String fraseSmsRequisicao;

    @DataBaseField(value = "fil_smsresumofinanceiro")
    private Boolean smsResumoFinanceiro;

    /**
     * foneSmsResumo is a single String; this class does not split it, so how several numbers are
     * separated is decided by the code that reads it.
     */
    @DataBaseField(value = "fil_fonessmsresumo")
    private String foneSmsResumo;

    /**
     * The hour settings are java.util.Date values, which hold a full instant. Nothing here strips
     * the date part or checks that a start hour precedes its end hour, for example smsHoraInicial
     * against smsHoraFinal.
     */
    @DataBaseField(value = "fil_smshoraresumofinanceiro")
    private Date smshoraResumoFinanceiro;

    @DataBaseField(value = "fil_smshorainicial")
    private Date smsHoraInicial;

    /**
     * Tagged with the column fil_smshorariodiasagendamento. Its setter is setSmsHoraAgendamento,
     * while its getter is named getSmsAgendamento.
     */
    @DataBaseField(value = "fil_smshorariodiasagendamento")
    private Date smsHoraAgendamento;

    @DataBaseField(value = "fil_smshorafinal")
    private Date smsHoraFinal;

    @DataBaseField(value = "fil_smshoraaniversario")
    private Date smsHoraAniversario;

    @DataBaseField(value = "fil_emailaniversario")
    private Boolean emailAniversario;

    @DataBaseField(value = "fil_fraseemailaniversario")
    private String fraseEmailAniversario;

    @DataBaseField(value = "fil_emailresultados")
    private Boolean emailResultados;

    @DataBaseField(value = "fil_fraseemailresultados")
    private String fraseEmailResultados;

    @DataBaseField(value = "fil_emailsenhaweb")
    private Boolean emailSenhaWeb;

    @DataBaseField(value = "fil_fraseemailsenhaweb")
    private String fraseEmailSenhaWeb;

    @DataBaseField(value = "fil_emailrecoleta")
    private Boolean emailRecoleta;

    @DataBaseField(value = "fil_fraseemailrecoleta")
    private String fraseEmailRecoleta;

    @DataBaseField(value = "fil_emailrequisicao")
    private Boolean emailRequisicao;

    @DataBaseField(value = "fil_fraseemailrequisicao")
    private String fraseEmailRequisicao;

    @DataBaseField(value = "fil_emailproposta")
    private Boolean emailProposta;

    @DataBaseField(value = "fil_emailcotacao")
    private Boolean emailCotacao;

    @DataBaseField(value = "fil_fraseemailproposta")
    private String fraseEmailProposta;

    @DataBaseField(value = "fil_fraseemailcotacao")
    private String fraseEmailCotacao;

    @DataBaseField(value = "fil_emailnfse")
    private Boolean emailNFSE;

    @DataBaseField(value = "fil_fraseemailnfse")
    private String fraseEmailNFSE;

    /**
     * configuracaoEmail is a free-form String that this class stores and returns without parsing.
     */
    @DataBaseField(value = "fil_configuracaoemail")
    private String configuracaoEmail;

    @DataBaseField(value = "fil_emailhoraaniversario")
    private Date emailHoraAniversario;

    @DataBaseField(value = "fil_emailassuntoaniversario")
    private String emailAssuntoAniversario;

    @DataBaseField(value = "fil_emailassuntorecoleta")
    private String emailAssuntoRecoleta;

    @DataBaseField(value = "fil_emailassuntoresultados")
    private String emailAssuntoResultados;

    @DataBaseField(value = "fil_emailassuntosenhaweb")
    private String emailAssuntoSenhaWeb;

    @DataBaseField(value = "fil_assuntoemailrequisicao")
    private String assuntoEmailRequisicao;

    @DataBaseField(value = "fil_assuntoemailproposta")
    private String assuntoEmailProposta;

    @DataBaseField(value = "fil_assuntoemailcotacao")
    private String assuntoEmailCotacao;

    @DataBaseField(value = "fil_assuntoemailnfse")
    private String assuntoEmailNFSE;

    /**
     * The certificate settings come in pairs, one for Rt and one for Sub (certificado, senha, logo
     * and validade). Each value is set and read on its own, with nothing tying the two sides
     * together.
     */
    @DataBaseField(value = "fil_certificadort")
    private String certificadoRt;

    @DataBaseField(value = "fil_certificadortsub")
    private String certificadoSub;

    /**
     * Held and returned as an ordinary String. toString prints only codigo, so this value never
     * appears in that output.
     */
    @DataBaseField(value = "fil_senhart")
    private String senhaRt;

    @DataBaseField(value = "fil_senhartsub")
    private String senhaSUB;

    @DataBaseField(value = "fil_motivocertificado")
    private String motivoCertificado;

    @DataBaseField(value = "fil_localcertificado")
    private String localCertificado;

    @DataBaseField(value = "fil_logocertificadort")
    private String logoCertificadoRt;

    @DataBaseField(value = "fil_logocertificadortsub")
    private String logoCertificadoSub;

    @DataBaseField(value = "fil_emailresultadopdf")
    private Boolean emailResultadoPDF;

    @DataBaseField(value = "fil_fraseemailresultadopdf")
    private String fraseEmailResultadoPDF;

    @DataBaseField(value = "fil_assuntoemailresultadopdf")
    private String assuntoEmailResultadoPDF;

    @DataBaseField(value = "fil_emailcertificadoanalise")
    private Boolean emailCertificadoAnalise;

    @DataBaseField(value = "fil_fraseemailcertificadoanalise")
    private String fraseEmailCertificadoAnalise;

    @DataBaseField(value = "fil_assuntoemailcertificadoanalise")
    private String assuntoEmailCertificadoAnalise;

    @DataBaseField(value = "fil_emailentrega")
    private Boolean emailEntrega;

    @DataBaseField(value = "fil_fraseemailentrega")
    private String fraseEmailEntrega;

    @DataBaseField(value = "fil_assuntoemailentrega")
    private String assuntoEmailEntrega;

    @DataBaseField(value = "fil_emailparacontatos")
    private Boolean emailParaContatos;

    @DataBaseField(value = "fil_tipocertificacao")
    private String tipoCertificacao;

    /**
     * validadeCErtificadoSub keeps the capital E in its field, getter and setter names, so
     * property-name or reflective lookups must use that exact spelling.
     */
    @DataBaseField(value = "fil_validadecertificadort")
    private Date validadeCertificadoRT;

    @DataBaseField(value = "fil_validadecertificadortsub")
    private Date validadeCErtificadoSub;

    /**
     * configNFSE is another free-form String, stored exactly as given.
     */
    @DataBaseField(value = "fil_confignfse")
    private String configNFSE;

    /**
     * The third nested object, created at construction and untagged like cidadeVO and bairroVO.
     * setLabExternoVO may replace it with any reference, including null.
     */
    private LabExternoVO labExternoVO = new LabExternoVO();

    @DataBaseField(value = "fil_fraseemailsenhawebmedico")
    private String fraseEmailSenhaWebMedico;

    @DataBaseField(value = "fil_emailsenhawebmedico")
    private Boolean emailSenhaWebMedico;

    @DataBaseField(value = "fil_assuntoemailsenhawebmedico")
    private String assuntoEmailSenhaWebMedico;

    /**
     * cnes feeds hashCode but not equals.
     */
    @DataBaseField(value = "fil_cnes")
    private String cnes;

    @DataBaseField(value = "fil_simplesnacional")
    private Boolean simplesNacional;

    /**
     * These are Boolean wrappers like the earlier flags. The email one is written through
     * setEMailAgruparMultiguia, with a capital M, and read through isEmailAgruparMultiguia.
     */
    @DataBaseField(value = "fil_agruparmultiguiasms")
    private Boolean smsAgruparMultiguia;

    @DataBaseField(value = "fil_agruparmultiguiaemail")
    private Boolean emailAgruparMultiguia;

    /**
     * Every on/off field from here down is a primitive boolean, so it defaults to false, can never
     * be null, and its getter needs no null check. This one is tagged fil_enviarpushapp and read
     * through isAplicativo.
     */
    @DataBaseField(value = "fil_enviarpushapp")
    private boolean aplicativo;

    /**
     * Tagged fil_enviarwhatsapp. Its accessors are spelled isWhatsApp and setWhatsApp with a
     * capital A, while the field itself is whatsapp.
     */
    @DataBaseField(value = "fil_enviarwhatsapp")
    private boolean whatsapp;

    @DataBaseField(value = "fil_emailagendamento")
    private boolean emailAgendamento;

    private String assuntoEmailAgendamento;

    @DataBaseField(value = "fil_fraseemailagendamento")
    private String fraseEmailAgendamento;

    @DataBaseField(value = "fil_smsagendamento")
    private boolean smsAgendamento;

    /**
     * Tagged fil_smsdiasagendamento, a different column from fil_smsagendamento just above. The
     * two are separate switches and can be set independently.
     */
    @DataBaseField(value = "fil_smsdiasagendamento")
    private boolean smsAvisoAgendamento;

    @DataBaseField(value = "fil_frasesmsagendamento")
    private String fraseSmsAgendamento;

    /**
     * naoComporNfseFisica and naoComporNfseJuridica are two independent primitive switches, and
     * both start false.
     */
    @DataBaseField(value = "fil_naocompornfsefisica")
    private boolean naoComporNfseFisica;

    @DataBaseField(value = "fil_naocompornfsejuridica")
    private boolean naoComporNfseJuridica;

    // configurações push

    @DataBaseField(value = "fil_agrupamultiguiapushapp")
    private boolean appAgruparMultiguia;

    /**
     * The explicit = false on the push and whatsapp switches matches the default for a primitive
     * boolean, so a new instance starts with every one of them off.
     */
    @DataBaseField(value = "fil_pushaniversario")
    private boolean enviarPushAniversario = false;

    @DataBaseField(value = "fil_pushresultados")
    private boolean enviarPushResultados = false;

    @DataBaseField(value = "fil_pushrecoleta")
    private boolean enviarPushRecoleta = false;

    @DataBaseField(value = "fil_pushrequisicao")
    private boolean enviarPushRequisicao = false;

    @DataBaseField(value = "fil_pushagendamento")
    private boolean enviarPushAgendamento = false;

    @DataBaseField(value = "fil_pushdiasagendamento")
    private boolean enviarPushDiasAgendamento = false;

    /**
     * The push texts and titles are plain Strings, null until set, with no length limit applied
     * here.
     */
    @DataBaseField(value = "fil_frasepushaniversario")
    private String frasePushAniversario;

    @DataBaseField(value = "fil_frasepushresultados")
    private String frasePushResultados;

    @DataBaseField(value = "fil_frasepushrecoleta")
    private String frasePushRecoleta;

    @DataBaseField(value = "fil_frasepushrequisicao")
    private String frasePushRequisicao;

    @DataBaseField(value = "fil_frasepushagendamento")
    private String frasePushAgendamento;

    @DataBaseField(value = "fil_titulopushaniversario")
    private String tituloPushAniversario;

    @DataBaseField(value = "fil_titulopushresultados")
    private String tituloPushResultados;

    @DataBaseField(value = "fil_titulopushrecoleta")
    private String tituloPushRecoleta;

    @DataBaseField(value = "fil_titulopushrequisicao")
    private String tituloPushRequisicao;

    @DataBaseField(value = "fil_titulopushagendamento")
    private String tituloPushAgendamento;

    /**
     * The push hours are Date values, stored with the same lack of ordering or date-part checks as
     * the sms hours.
     */
    @DataBaseField(value = "fil_pushhoraaniversario")
    private Date horaEnvioPushAniversario;

    @DataBaseField(value = "fil_pushhorainicial")
    private Date horaInicialEnviarPush;

    @DataBaseField(value = "fil_pushhorafinal")
    private Date horaFinalEnviarPush;

    @DataBaseField(value = "fil_pushhorariodiasagendamento")
    private Date horarioEnviarPushDiasAgendamento;

    // configurações de whatsapp
    @DataBaseField(value = "fil_agruparmultiguiawhatsapp")
    private boolean whatsappAgruparMultiguia;

    /**
     * Each whatsapp event gets its own primitive switch, separate from the sms, email and push
     * switches for the same event, so enabling one channel never enables another.
     */
    @DataBaseField(value = "fil_whatsappaniversario")
    private boolean enviarWhatsappAniversario = false;

    @DataBaseField(value = "fil_whatsappresultados")
    private boolean enviarWhatsappResultados = false;

    @DataBaseField(value = "fil_whatsappsenhaweb")
    private boolean enviarWhatsappSenhaWeb = false;

    @DataBaseField(value = "fil_whatsapprecoleta")
    private boolean enviarWhatsappRecoleta = false;

    @DataBaseField(value = "fil_whatsapprequisicao")
    private boolean enviarWhatsappRequisicao = false;

    @DataBaseField(value = "fil_whatsappagendamento")
    private boolean enviarWhatsappAgendamento = false;

    @DataBaseField(value = "fil_whatsappdiasagendamento")
    private boolean enviarWhatsappDiasAgendamento = false;

    /**
     * The financial-summary whatsapp switch works alongside horarioEnviarWhatsappResumoFinanceiro
     * and fonesWhatsappResumo further down, but nothing here requires those two to be set when the
     * switch is true.
     */
    @DataBaseField(value = "fil_whatsappresumofinanceiro")
    private boolean enviarWhatsappResumoFinanceiro = false;

    @DataBaseField(value = "fil_whatsapphoraaniversario")
    private Date horaEnvioWhatsappAniversario;

    @DataBaseField(value = "fil_whatsapphorainicial")
    private Date horaInicialEnviarWhatsapp;

    @DataBaseField(value = "fil_whatsapphorafinal")
    private Date horaFinalEnviarWhatsapp;

    @DataBaseField(value = "fil_whatsapphoradiasagendamento")
    private Date horarioEnviarWhatsappDiasAgendamento;

    @DataBaseField(value = "fil_whatsapphoraresumofinanceiro")
    private Date horarioEnviarWhatsappResumoFinanceiro;

    @DataBaseField(value = "fil_frasewhatsappaniversario")
    private String fraseWhatsappAniversario;

    @DataBaseField(value = "fil_frasewhatsappresultados")
    private String fraseWhatsappResultados;

    @DataBaseField(value = "fil_frasewhatsappsenhaweb")
    private String fraseWhatsappSenhaWeb;

    @DataBaseField(value = "fil_frasewhatsapprecoleta")
    private String fraseWhatsappRecoleta;

    @DataBaseField(value = "fil_frasewhatsapprequisicao")
    private String fraseWhatsappRequisicao;

    @DataBaseField(value = "fil_frasewhatsappagendamento")
    private String fraseWhatsappAgendamento;

    /**
     * fonesWhatsappResumo is a single String, as with foneSmsResumo, and is not split or checked
     * here.
     */
    @DataBaseField(value = "fil_foneswhatsappresumo")
    private String fonesWhatsappResumo;

    /**
     * acessosWebPrincipal is tagged fil_acessowebprincipal and, as a primitive, reads false until
     * set.
     */
    @DataBaseField(value = "fil_acessowebprincipal")
    private boolean acessosWebPrincipal;

    /**
     * Sets only codigo. The field initializers still run, so cidadeVO, bairroVO and labExternoVO
     * are non-null and every other field keeps its default. A null argument is accepted and gives
     * the same state as the no-argument constructor.
     */
    public FilialVOAux(Integer filCodigo) {
        this.codigo = filCodigo;
    }

    /**
     * Leaves codigo null, so toString yields the text null and equals treats this instance as
     * equal to any other FilialVOAux whose codigo is also null.
     */
    public FilialVOAux() {
        super();
    }
    
    /**
     * Accepts null, which getSimplesNacional then returns unchanged.
     */
    public void setSimplesNacional(Boolean simplesNacional) {
        this.simplesNacional = simplesNacional;
    }
    
    public Boolean getSimplesNacional() {
    	return simplesNacional;
    }

    /**
     * getCnpj returns the exact String stored, without formatting.
     */
    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    /**
     * getCodigo may return null for an instance built with the no-argument constructor and not yet
     * given a code.
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * Changing codigo changes both equals and hashCode. An instance held in a HashSet, or used as
     * a HashMap key, must be removed before this call and re-added afterwards, or later lookups
     * will miss it.
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Changing descricao changes hashCode, though not equals, so the same HashSet and HashMap
     * caution as setCodigo applies.
     */
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    /**
     * Stores the reference given, replacing the instance built at construction. Passing null makes
     * getCidadeVO return null from then on.
     */
    public void setCidadeVO(CidadeVO cidadeVO) {
        this.cidadeVO = cidadeVO;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    /**
     * Follows the same replacement rule as setCidadeVO, including for null.
     */
    public void setBairroVO(BairroVO bairroVO) {
        this.bairroVO = bairroVO;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }

    /**
     * Stores the wrapper as given, null included. Passing null returns this flag to its never-set
     * state.
     */
    public void setWebdevedora(Boolean webdevedora) {
        this.webdevedora = webdevedora;
    }

    public void setWebvernaoassinado(Boolean webvernaoassinado) {
        this.webvernaoassinado = webvernaoassinado;
    }

    public void setExportarexames(Boolean exportarexames) {
        this.exportarexames = exportarexames;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBaseWeb(String baseWeb) {
        this.baseWeb = baseWeb;
    }

    public void setIncompletoweb(String incompletoweb) {
        this.incompletoweb = incompletoweb;
    }

    public void setProibidoweb(String proibidoweb) {
        this.proibidoweb = proibidoweb;
    }

    public void setResponsavelWeb(String responsavelWeb) {
        this.responsavelWeb = responsavelWeb;
    }

    public void setDevedorWeb(String devedorWeb) {
        this.devedorWeb = devedorWeb;
    }

    public void setWebCpfPaciente(Boolean webCpfPaciente) {
        this.webCpfPaciente = webCpfPaciente;
    }

    public void setWebMsgPopup(Boolean webMsgPopup) {
        this.webMsgPopup = webMsgPopup;
    }

    public void setWebrstjanela(Boolean webrstjanela) {
        this.webrstjanela = webrstjanela;
    }

    public void setIntegrar(Boolean integrar) {
        this.integrar = integrar;
    }

    public void setWebEnviarCabecalho(Boolean webEnviarCabecalho) {
        this.webEnviarCabecalho = webEnviarCabecalho;
    }

    public void setWebResultadoTexto(Boolean webResultadoTexto) {
        this.webResultadoTexto = webResultadoTexto;
    }

    public void setWebStandAlone(Boolean webStandAlone) {
        this.webStandAlone = webStandAlone;
    }

    public void setTipoBase(String tipoBase) {
        this.tipoBase = tipoBase;
    }

    public void setWebPdf(Boolean webPdf) {
        this.webPdf = webPdf;
    }

    public void setWebAssinaturaExame(Boolean webAssinaturaExame) {
        this.webAssinaturaExame = webAssinaturaExame;
    }

    public void setFilApoio(Boolean filApoio) {
        this.filApoio = filApoio;
    }

    public void setWebBotaoImprimir(Boolean webBotaoImprimir) {
        this.webBotaoImprimir = webBotaoImprimir;
    }

    public void setWebMostrarAssinatura(Boolean webMostrarAssinatura) {
        this.webMostrarAssinatura = webMostrarAssinatura;
    }

    public void setWebImagemAssinatura(String webImagemAssinatura) {
        this.webImagemAssinatura = webImagemAssinatura;
    }

    public void setPerguntas(String perguntas) {
        this.perguntas = perguntas;
    }

    public void setOcultarMedicamento(Boolean ocultarMedicamento) {
        this.ocultarMedicamento = ocultarMedicamento;
    }

    public void setDevedorWebPaciente(Boolean devedorWebPaciente) {
        this.devedorWebPaciente = devedorWebPaciente;
    }

    public void setDevedorWebMedico(Boolean devedorWebMedico) {
        this.devedorWebMedico = devedorWebMedico;
    }

    public void setDevedorWebConvenio(Boolean devedorWebConvenio) {
        this.devedorWebConvenio = devedorWebConvenio;
    }

    public void setDevedorWebEntidade(Boolean devedorWebEntidade) {
        this.devedorWebEntidade = devedorWebEntidade;
    }

    public void setDevedorWebDestino(Boolean devedorWebDestino) {
        this.devedorWebDestino = devedorWebDestino;
    }

    /**
     * regimeTributacao is stored as given, with no check against a fixed list of values.
     */
    public void setRegimeTributacao(String regimeTributacao) {
        this.regimeTributacao = regimeTributacao;
    }

    public void setIncentivoCultural(Boolean incentivoCultural) {
        this.incentivoCultural = incentivoCultural;
    }

    public void setCnae(String cnae) {
        this.cnae = cnae;
    }

    public void setInscricaoMunicipal(String inscricaoMunicipal) {
        this.inscricaoMunicipal = inscricaoMunicipal;
    }

    /**
     * Stores any Integer, null included, without a range check.
     */
    public void setPadraoLayoutnfse(Integer padraoLayoutnfse) {
        this.padraoLayoutnfse = padraoLayoutnfse;
    }

    public void setWebRequisicaoPagina(Integer webRequisicaoPagina) {
        this.webRequisicaoPagina = webRequisicaoPagina;
    }

    public void setWebImagemConvenio(Boolean webImagemConvenio) {
        this.webImagemConvenio = webImagemConvenio;
    }

    public void setWebImagemDestino(Boolean webImagemDestino) {
        this.webImagemDestino = webImagemDestino;
    }

    public void setWebEmailConvenio(Boolean webEmailConvenio) {
        this.webEmailConvenio = webEmailConvenio;
    }

    public void setWebEmailDestino(Boolean webEmailDestino) {
        this.webEmailDestino = webEmailDestino;
    }

    public void setWebEmailEntidade(Boolean webEmailEntidade) {
        this.webEmailEntidade = webEmailEntidade;
    }

    public void setWebEmailMedico(Boolean webEmailMedico) {
        this.webEmailMedico = webEmailMedico;
    }

    public void setWebEmailPaciente(Boolean webEmailPaciente) {
        this.webEmailPaciente = webEmailPaciente;
    }

    /**
     * codEstoque and codCompras are the two usr_-tagged columns, and their setters treat them like
     * any other String.
     */
    public void setCodEstoque(String codEstoque) {
        this.codEstoque = codEstoque;
    }

    public void setCodCompras(String codCompras) {
        this.codCompras = codCompras;
    }

    public void setIncentivoFiscal(Boolean incentivoFiscal) {
        this.incentivoFiscal = incentivoFiscal;
    }

    public void setEnviarSMS(Boolean enviarSMS) {
        this.enviarSMS = enviarSMS;
    }

    public void setEnviarEmail(Boolean enviarEmail) {
        this.enviarEmail = enviarEmail;
    }

    public void setSmsAniversario(Boolean smsAniversario) {
        this.smsAniversario = smsAniversario;
    }

    public void setFraseSmsAniversario(String fraseSmsAniversario) {
        this.fraseSmsAniversario = fraseSmsAniversario;
    }

    public void setSmsResultados(Boolean smsResultados) {
        this.smsResultados = smsResultados;
    }

    public void setFraseSmsResultado(String fraseSmsResultado) {
        this.fraseSmsResultado = fraseSmsResultado;
    }

    public void setSmsSenhaWeb(Boolean smsSenhaWeb) {
        this.smsSenhaWeb = smsSenhaWeb;
    }

    public void setFraseSmsSenhaWeb(String fraseSmsSenhaWeb) {
        this.fraseSmsSenhaWeb = fraseSmsSenhaWeb;
    }

    public void setSmsRecoleta(Boolean smsRecoleta) {
        this.smsRecoleta = smsRecoleta;
    }

    public void setFraseSmsRecoleta(String fraseSmsRecoleta) {
        this.fraseSmsRecoleta = fraseSmsRecoleta;
    }

    public void setSmsRequisicao(Boolean smsRequisicao) {
        this.smsRequisicao = smsRequisicao;
    }

    public void setFraseSmsRequisicao(String fraseSmsRequisicao) {
        this.fraseSmsRequisicao = fraseSmsRequisicao;
    }

    public void setSmsResumoFinanceiro(Boolean smsResumoFinanceiro) {
        this.smsResumoFinanceiro = smsResumoFinanceiro;
    }

    public void setFoneSmsResumo(String foneSmsResumo) {
        this.foneSmsResumo = foneSmsResumo;
    }

    /**
     * Keeps the caller's Date object rather than a copy, so changing that Date afterwards also
     * changes the value this record holds.
     */
    public void setSmshoraResumoFinanceiro(Date smshoraResumoFinanceiro) {
        this.smshoraResumoFinanceiro = smshoraResumoFinanceiro;
    }

    /**
     * Pairs with getSmsAgendamento; the two names differ, but both use the field
     * smsHoraAgendamento.
     */
    public void setSmsHoraAgendamento(Date smsHoraAgendamento) {
        this.smsHoraAgendamento = smsHoraAgendamento;
    }

    public void setSmsHoraInicial(Date smsHoraInicial) {
        this.smsHoraInicial = smsHoraInicial;
    }

    public void setSmsHoraFinal(Date smsHoraFinal) {
        this.smsHoraFinal = smsHoraFinal;
    }

    public void setSmsHoraAniversario(Date smsHoraAniversario) {
        this.smsHoraAniversario = smsHoraAniversario;
    }

    public void setEmailAniversario(Boolean emailAniversario) {
        this.emailAniversario = emailAniversario;
    }

    public void setFraseEmailAniversario(String fraseEmailAniversario) {
        this.fraseEmailAniversario = fraseEmailAniversario;
    }

    public void setEmailResultados(Boolean emailResultados) {
        this.emailResultados = emailResultados;
    }

    public void setFraseEmailResultados(String fraseEmailResultados) {
        this.fraseEmailResultados = fraseEmailResultados;
    }

    public void setEmailSenhaWeb(Boolean emailSenhaWeb) {
        this.emailSenhaWeb = emailSenhaWeb;
    }

    public void setFraseEmailSenhaWeb(String fraseEmailSenhaWeb) {
        this.fraseEmailSenhaWeb = fraseEmailSenhaWeb;
    }

    public void setEmailRecoleta(Boolean emailRecoleta) {
        this.emailRecoleta = emailRecoleta;
    }

    public void setFraseEmailRecoleta(String fraseEmailRecoleta) {
        this.fraseEmailRecoleta = fraseEmailRecoleta;
    }

    public void setEmailRequisicao(Boolean emailRequisicao) {
        this.emailRequisicao = emailRequisicao;
    }

    public void setFraseEmailRequisicao(String fraseEmailRequisicao) {
        this.fraseEmailRequisicao = fraseEmailRequisicao;
    }

    public void setEmailProposta(Boolean emailProposta) {
        this.emailProposta = emailProposta;
    }

    public void setEmailCotacao(Boolean emailCotacao) {
        this.emailCotacao = emailCotacao;
    }

    public void setFraseEmailProposta(String fraseEmailProposta) {
        this.fraseEmailProposta = fraseEmailProposta;
    }

    public void setFraseEmailCotacao(String fraseEmailCotacao) {
        this.fraseEmailCotacao = fraseEmailCotacao;
    }

    public void setEmailNFSE(Boolean emailNFSE) {
        this.emailNFSE = emailNFSE;
    }

    public void setFraseEmailNFSE(String fraseEmailNFSE) {
        this.fraseEmailNFSE = fraseEmailNFSE;
    }

    public void setConfiguracaoEmail(String configuracaoEmail) {
        this.configuracaoEmail = configuracaoEmail;
    }

    public void setEmailHoraAniversario(Date emailHoraAniversario) {
        this.emailHoraAniversario = emailHoraAniversario;
    }

    public void setEmailAssuntoAniversario(String emailAssuntoAniversario) {
        this.emailAssuntoAniversario = emailAssuntoAniversario;
    }

    public void setEmailAssuntoRecoleta(String emailAssuntoRecoleta) {
        this.emailAssuntoRecoleta = emailAssuntoRecoleta;
    }

    public void setEmailAssuntoResultados(String emailAssuntoResultados) {
        this.emailAssuntoResultados = emailAssuntoResultados;
    }

    public void setEmailAssuntoSenhaWeb(String emailAssuntoSenhaWeb) {
        this.emailAssuntoSenhaWeb = emailAssuntoSenhaWeb;
    }

    public void setAssuntoEmailRequisicao(String assuntoEmailRequisicao) {
        this.assuntoEmailRequisicao = assuntoEmailRequisicao;
    }

    public void setAssuntoEmailProposta(String assuntoEmailProposta) {
        this.assuntoEmailProposta = assuntoEmailProposta;
    }

    public void setAssuntoEmailCotacao(String assuntoEmailCotacao) {
        this.assuntoEmailCotacao = assuntoEmailCotacao;
    }

    public void setAssuntoEmailNFSE(String assuntoEmailNFSE) {
        this.assuntoEmailNFSE = assuntoEmailNFSE;
    }

    public void setCertificadoRt(String certificadoRt) {
        this.certificadoRt = certificadoRt;
    }

    public void setCertificadoSub(String certificadoSub) {
        this.certificadoSub = certificadoSub;
    }

    /**
     * Stores the value unchanged; no encoding or masking is applied here.
     */
    public void setSenhaRt(String senhaRt) {
        this.senhaRt = senhaRt;
    }

    public void setSenhaSUB(String senhaSUB) {
        this.senhaSUB = senhaSUB;
    }

    public void setMotivoCertificado(String motivoCertificado) {
        this.motivoCertificado = motivoCertificado;
    }

    public void setLocalCertificado(String localCertificado) {
        this.localCertificado = localCertificado;
    }

    public void setLogoCertificadoRt(String logoCertificadoRt) {
        this.logoCertificadoRt = logoCertificadoRt;
    }

    public void setLogoCertificadoSub(String logoCertificadoSub) {
        this.logoCertificadoSub = logoCertificadoSub;
    }

    public void setEmailResultadoPDF(Boolean emailResultadoPDF) {
        this.emailResultadoPDF = emailResultadoPDF;
    }

    public void setFraseEmailResultadoPDF(String fraseEmailResultadoPDF) {
        this.fraseEmailResultadoPDF = fraseEmailResultadoPDF;
    }

    public void setAssuntoEmailResultadoPDF(String assuntoEmailResultadoPDF) {
        this.assuntoEmailResultadoPDF = assuntoEmailResultadoPDF;
    }

    public void setEmailCertificadoAnalise(Boolean emailCertificadoAnalise) {
        this.emailCertificadoAnalise = emailCertificadoAnalise;
    }

    public void setFraseEmailCertificadoAnalise(String fraseEmailCertificadoAnalise) {
        this.fraseEmailCertificadoAnalise = fraseEmailCertificadoAnalise;
    }

    public void setAssuntoEmailCertificadoAnalise(String assuntoEmailCertificadoAnalise) {
        this.assuntoEmailCertificadoAnalise = assuntoEmailCertificadoAnalise;
    }

    public void setEmailEntrega(Boolean emailEntrega) {
        this.emailEntrega = emailEntrega;
    }

    public void setFraseEmailEntrega(String fraseEmailEntrega) {
        this.fraseEmailEntrega = fraseEmailEntrega;
    }

    public void setAssuntoEmailEntrega(String assuntoEmailEntrega) {
        this.assuntoEmailEntrega = assuntoEmailEntrega;
    }

    public void setEmailParaContatos(Boolean emailParaContatos) {
        this.emailParaContatos = emailParaContatos;
    }

    public void setTipoCertificacao(String tipoCertificacao) {
        this.tipoCertificacao = tipoCertificacao;
    }

    public void setValidadeCertificadoRT(Date validadeCertificadoRT) {
        this.validadeCertificadoRT = validadeCertificadoRT;
    }

    /**
     * The setter keeps the capital E spelling of validadeCErtificadoSub.
     */
    public void setValidadeCErtificadoSub(Date validadeCErtificadoSub) {
        this.validadeCErtificadoSub = validadeCErtificadoSub;
    }

    public void setConfigNFSE(String configNFSE) {
        this.configNFSE = configNFSE;
    }

    /**
     * Replaces the nested LabExternoVO created at construction with the reference given.
     */
    public void setLabExternoVO(LabExternoVO labExternoVO) {
        this.labExternoVO = labExternoVO;
    }

    public void setFraseEmailSenhaWebMedico(String fraseEmailSenhaWebMedico) {
        this.fraseEmailSenhaWebMedico = fraseEmailSenhaWebMedico;
    }

    public void setEmailSenhaWebMedico(Boolean emailSenhaWebMedico) {
        this.emailSenhaWebMedico = emailSenhaWebMedico;
    }

    public void setAssuntoEmailSenhaWebMedico(String assuntoEmailSenhaWebMedico) {
        this.assuntoEmailSenhaWebMedico = assuntoEmailSenhaWebMedico;
    }

    /**
     * The getters below return stored values exactly as held, with no defaults substituted for
     * null.
     */
    public String getRazaoSocial() {
        return razaoSocial;
    }

    /**
     * Hands out the held instance itself, so edits to the returned CidadeVO show up in this
     * record.
     */
    public CidadeVO getCidadeVO() {
        return cidadeVO;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getComplemento() {
        return complemento;
    }

    public BairroVO getBairroVO() {
        return bairroVO;
    }

    public String getCep() {
        return cep;
    }

    public String getFone() {
        return fone;
    }

    public String getFax() {
        return fax;
    }

    public String getResponsavel() {
        return responsavel;
    }

    /**
     * Returns a Boolean that may be null. Callers that need a plain true or false should compare
     * with Boolean.TRUE.equals rather than unbox the value directly.
     */
    public Boolean isWebdevedora() {
        return webdevedora;
    }

    public Boolean isWebvernaoassinado() {
        return webvernaoassinado;
    }

    public Boolean isExportarexames() {
        return exportarexames;
    }

    public String getSite() {
        return site;
    }

    public String getEmail() {
        return email;
    }

    public String getBaseWeb() {
        return baseWeb;
    }

    public String getIncompletoweb() {
        return incompletoweb;
    }

    public String getProibidoweb() {
        return proibidoweb;
    }

    public String getResponsavelWeb() {
        return responsavelWeb;
    }

    public String getDevedorWeb() {
        return devedorWeb;
    }

    public Boolean isWebCpfPaciente() {
        return webCpfPaciente;
    }

    public Boolean isWebMsgPopup() {
        return webMsgPopup;
    }

    public Boolean isWebrstjanela() {
        return webrstjanela;
    }

    public Boolean isIntegrar() {
        return integrar;
    }

    public Boolean isWebEnviarCabecalho() {
        return webEnviarCabecalho;
    }

    public Boolean isWebResultadoTexto() {
        return webResultadoTexto;
    }

    public Boolean isWebStandAlone() {
        return webStandAlone;
    }

    public String getTipoBase() {
        return tipoBase;
    }

    public Boolean isWebPdf() {
        return webPdf;
    }

    public Boolean isWebAssinaturaExame() {
        return webAssinaturaExame;
    }

    public Boolean isFilApoio() {
        return filApoio;
    }

    public Boolean isWebBotaoImprimir() {
        return webBotaoImprimir;
    }

    public Boolean isWebMostrarAssinatura() {
        return webMostrarAssinatura;
    }

    public String getWebImagemAssinatura() {
        return webImagemAssinatura;
    }

    public String getPerguntas() {
        return perguntas;
    }

    public Boolean isOcultarMedicamento() {
        return ocultarMedicamento;
    }

    public Boolean isDevedorWebPaciente() {
        return devedorWebPaciente;
    }

    public Boolean isDevedorWebMedico() {
        return devedorWebMedico;
    }

    public Boolean isDevedorWebConvenio() {
        return devedorWebConvenio;
    }

    public Boolean isDevedorWebEntidade() {
        return devedorWebEntidade;
    }

    public Boolean isDevedorWebDestino() {
        return devedorWebDestino;
    }

    public String getRegimeTributacao() {
        return regimeTributacao;
    }

    public Boolean isIncentivoCultural() {
        return incentivoCultural;
    }

    public String getCnae() {
        return cnae;
    }

    public String getInscricaoMunicipal() {
        return inscricaoMunicipal;
    }

    /**
     * Unboxing this Integer to int throws NullPointerException when the value was never set.
     */
    public Integer getPadraoLayoutnfse() {
        return padraoLayoutnfse;
    }

    public Integer getWebRequisicaoPagina() {
        return webRequisicaoPagina;
    }

    public Boolean isWebImagemConvenio() {
        return webImagemConvenio;
    }

    public Boolean isWebImagemDestino() {
        return webImagemDestino;
    }

    public Boolean isWebEmailConvenio() {
        return webEmailConvenio;
    }

    public Boolean isWebEmailDestino() {
        return webEmailDestino;
    }

    public Boolean isWebEmailEntidade() {
        return webEmailEntidade;
    }

    public Boolean isWebEmailMedico() {
        return webEmailMedico;
    }

    public Boolean isWebEmailPaciente() {
        return webEmailPaciente;
    }

    public String getCodEstoque() {
        return codEstoque;
    }

    public String getCodCompras() {
        return codCompras;
    }

    public Boolean isIncentivoFiscal() {
        return incentivoFiscal;
    }

    /**
     * Same field as getEnviarSMS; either getter may be used.
     */
    public Boolean isEnviarSMS() {
        return enviarSMS;
    }

    public Boolean isEnviarEmail() {
        return enviarEmail;
    }

    public Boolean isSmsAniversario() {
        return smsAniversario;
    }

    public String getFraseSmsAniversario() {
        return fraseSmsAniversario;
    }

    public Boolean isSmsResultados() {
        return smsResultados;
    }

    public String getFraseSmsResultado() {
        return fraseSmsResultado;
    }

    public Boolean isSmsSenhaWeb() {
        return smsSenhaWeb;
    }

    public String getFraseSmsSenhaWeb() {
        return fraseSmsSenhaWeb;
    }

    public Boolean isSmsRecoleta() {
        return smsRecoleta;
    }

    public String getFraseSmsRecoleta() {
        return fraseSmsRecoleta;
    }

    public Boolean isSmsRequisicao() {
        return smsRequisicao;
    }

    public String getFraseSmsRequisicao() {
        return fraseSmsRequisicao;
    }

    public Boolean isSmsResumoFinanceiro() {
        return smsResumoFinanceiro;
    }

    public String getFoneSmsResumo() {
        return foneSmsResumo;
    }

    /**
     * Returns the stored Date instance itself, so mutating the result changes this record.
     */
    public Date getSmshoraResumoFinanceiro() {
        return smshoraResumoFinanceiro;
    }

    /**
     * Reads smsHoraAgendamento, the value written by setSmsHoraAgendamento.
     */
    public Date getSmsAgendamento() {
        return smsHoraAgendamento;
    }

    public Date getSmsHoraInicial() {
        return smsHoraInicial;
    }

    public Date getSmsHoraFinal() {
        return smsHoraFinal;
    }

    public Date getSmsHoraAniversario() {
        return smsHoraAniversario;
    }

    public Boolean isEmailAniversario() {
        return emailAniversario;
    }

    public String getFraseEmailAniversario() {
        return fraseEmailAniversario;
    }

    public Boolean isEmailResultados() {
        return emailResultados;
    }

    public String getFraseEmailResultados() {
        return fraseEmailResultados;
    }

    public Boolean isEmailSenhaWeb() {
        return emailSenhaWeb;
    }

    public String getFraseEmailSenhaWeb() {
        return fraseEmailSenhaWeb;
    }

    public Boolean isEmailRecoleta() {
        return emailRecoleta;
    }

    public String getFraseEmailRecoleta() {
        return fraseEmailRecoleta;
    }

    public Boolean isEmailRequisicao() {
        return emailRequisicao;
    }

    public String getFraseEmailRequisicao() {
        return fraseEmailRequisicao;
    }

    public Boolean isEmailProposta() {
        return emailProposta;
    }

    public Boolean isEmailCotacao() {
        return emailCotacao;
    }

    public String getFraseEmailProposta() {
        return fraseEmailProposta;
    }

    public String getFraseEmailCotacao() {
        return fraseEmailCotacao;
    }

    public Boolean isEmailNFSE() {
        return emailNFSE;
    }

    public String getFraseEmailNFSE() {
        return fraseEmailNFSE;
    }

    public String getConfiguracaoEmail() {
        return configuracaoEmail;
    }

    public Date getEmailHoraAniversario() {
        return emailHoraAniversario;
    }

    public String getEmailAssuntoAniversario() {
        return emailAssuntoAniversario;
    }

    public String getEmailAssuntoRecoleta() {
        return emailAssuntoRecoleta;
    }

    public String getEmailAssuntoResultados() {
        return emailAssuntoResultados;
    }

    public String getEmailAssuntoSenhaWeb() {
        return emailAssuntoSenhaWeb;
    }

    public String getAssuntoEmailRequisicao() {
        return assuntoEmailRequisicao;
    }

    public String getAssuntoEmailProposta() {
        return assuntoEmailProposta;
    }

    public String getAssuntoEmailCotacao() {
        return assuntoEmailCotacao;
    }

    public String getAssuntoEmailNFSE() {
        return assuntoEmailNFSE;
    }

    /**
     * The certificate getters return the Rt and Sub values separately, with no fallback from one
     * side to the other.
     */
    public String getCertificadoRt() {
        return certificadoRt;
    }

    public String getCertificadoSub() {
        return certificadoSub;
    }

    public String getSenhaRt() {
        return senhaRt;
    }

    public String getSenhaSUB() {
        return senhaSUB;
    }

    public String getMotivoCertificado() {
        return motivoCertificado;
    }

    public String getLocalCertificado() {
        return localCertificado;
    }

    public String getLogoCertificadoRt() {
        return logoCertificadoRt;
    }

    public String getLogoCertificadoSub() {
        return logoCertificadoSub;
    }

    public Boolean isEmailResultadoPDF() {
        return emailResultadoPDF;
    }

    public String getFraseEmailResultadoPDF() {
        return fraseEmailResultadoPDF;
    }

    public String getAssuntoEmailResultadoPDF() {
        return assuntoEmailResultadoPDF;
    }

    /**
     * Uses the get prefix where the neighbouring Boolean flags use is, and returns the same kind
     * of possibly-null wrapper.
     */
    public Boolean getEmailCertificadoAnalise() {
        return emailCertificadoAnalise;
    }

    public String getFraseEmailCertificadoAnalise() {
        return fraseEmailCertificadoAnalise;
    }

    public String getAssuntoEmailCertificadoAnalise() {
        return assuntoEmailCertificadoAnalise;
    }

    public Boolean isEmailEntrega() {
        return emailEntrega;
    }

    public String getFraseEmailEntrega() {
        return fraseEmailEntrega;
    }

    public String getAssuntoEmailEntrega() {
        return assuntoEmailEntrega;
    }

    public Boolean isEmailParaContatos() {
        return emailParaContatos;
    }

    public String getTipoCertificacao() {
        return tipoCertificacao;
    }

    /**
     * Returns the Date object as stored; no comparison with the current time happens here.
     */
    public Date getValidadeCertificadoRT() {
        return validadeCertificadoRT;
    }

    public Date getValidadeCErtificadoSub() {
        return validadeCErtificadoSub;
    }

    public String getConfigNFSE() {
        return configNFSE;
    }

    /**
     * Returns the nested instance, or null if setLabExternoVO was given null.
     */
    public LabExternoVO getLabExternoVO() {
        return labExternoVO;
    }

    public String getFraseEmailSenhaWebMedico() {
        return fraseEmailSenhaWebMedico;
    }

    public Boolean isEmailSenhaWebMedico() {
        return emailSenhaWebMedico;
    }

    public String getAssuntoEmailSenhaWebMedico() {
        return assuntoEmailSenhaWebMedico;
    }

    public String getCnes() {
        return cnes;
    }

    /**
     * Changing cnes changes hashCode but not equals.
     */
    public void setCnes(String cnes) {
        this.cnes = cnes;
    }

    public void setSmsAgruparMultiguia(Boolean smsAgruparMultiguia) {
        this.smsAgruparMultiguia = smsAgruparMultiguia;
    }

    /**
     * Writes emailAgruparMultiguia despite the capital M in its name, and is read back through
     * isEmailAgruparMultiguia.
     */
    public void setEMailAgruparMultiguia(Boolean emailAgruparMultiguia) {
        this.emailAgruparMultiguia = emailAgruparMultiguia;
    }

    public Boolean isSmsAgruparMultiguia() {
        return smsAgruparMultiguia;
    }

    /**
     * This is a Boolean wrapper, so it can return null, unlike the primitive push and whatsapp
     * grouping flags.
     */
    public Boolean isEmailAgruparMultiguia() {
        return emailAgruparMultiguia;
    }
    
    /**
     * Returns a primitive, so it is never null and is false until setAplicativo(true) is called.
     */
    public boolean isAplicativo() {
	return aplicativo;
    }

    public void setAplicativo(boolean aplicativo) {
	this.aplicativo = aplicativo;
    }

    /**
     * isWhatsApp reads the field whatsapp, which is tagged fil_enviarwhatsapp.
     */
    public boolean isWhatsApp() {
	return whatsapp;
    }

    public void setWhatsApp(boolean whatsApp) {
	this.whatsapp = whatsApp;
    }

    /**
     * Reads appAgruparMultiguia, tagged fil_agrupamultiguiapushapp; the accessor names do not
     * share the field's name.
     */
    public boolean isEnviarPushAgruparMultiguia() {
	return appAgruparMultiguia;
    }

    public void setEnviarPushAgruparMultiguia(boolean appAgruparMultiguia) {
	this.appAgruparMultiguia = appAgruparMultiguia;
    }

    public boolean isEmailAgendamento() {
	return emailAgendamento;
    }

    public void setEmailAgendamento(boolean emailAgendamento) {
	this.emailAgendamento = emailAgendamento;
    }

    /**
     * Returns the untagged subject field, which is null until setAssuntoEmailAgendamento stores a
     * value.
     */
    public String getAssuntoEmailAgendamento() {
	return assuntoEmailAgendamento;
    }

    public void setAssuntoEmailAgendamento(String assuntoEmailAgendamento) {
	this.assuntoEmailAgendamento = assuntoEmailAgendamento;
    }

    public String getFraseEmailAgendamento() {
	return fraseEmailAgendamento;
    }

    public void setFraseEmailAgendamento(String fraseEmailAgendamento) {
	this.fraseEmailAgendamento = fraseEmailAgendamento;
    }

    public String getFraseSmsAgendamento() {
	return fraseSmsAgendamento;
    }

    public void setFraseSmsAgendamento(String fraseSmsAgendamento) {
	this.fraseSmsAgendamento = fraseSmsAgendamento;
    }

    /**
     * isSmsAgendamento and isSmsAvisoAgendamento read two separate switches, fil_smsagendamento
     * and fil_smsdiasagendamento.
     */
    public boolean isSmsAgendamento() {
	return smsAgendamento;
    }

    public void setSmsAgendamento(boolean smsAgendamento) {
	this.smsAgendamento = smsAgendamento;
    }

    public boolean isSmsAvisoAgendamento() {
	return smsAvisoAgendamento;
    }

    public void setSmsAvisoAgendamento(boolean smsAvisoAgendamento) {
	this.smsAvisoAgendamento = smsAvisoAgendamento;
    }

    /**
     * Same field as isEnviarSMS, offered under the get prefix as well.
     */
    public Boolean getEnviarSMS() {
        return enviarSMS;
    }

    /**
     * Same field as isEnviarEmail.
     */
    public Boolean getEnviarEmail() {
        return enviarEmail;
    }

    /**
     * Primitive switch, false unless set, independent of naoComporNfseJuridica.
     */
    public boolean isNaoComporNfseFisica() {
        return naoComporNfseFisica;
    }

    public void setNaoComporNfseFisica(boolean naoComporNfseFisica) {
        this.naoComporNfseFisica = naoComporNfseFisica;
    }

    public boolean isNaoComporNfseJuridica() {
        return naoComporNfseJuridica;
    }

    public void setNaoComporNfseJuridica(boolean naoComporNfseJuridica) {
        this.naoComporNfseJuridica = naoComporNfseJuridica;
    }

    @Override
    public String toString() {
        // String.valueOf on the Integer: codigo 12 gives 12, and a null codigo gives the text null
        // rather than throwing. No other field appears in the output.
        return String.valueOf(this.codigo);
    }

    @Override
    public int hashCode() {
        // A standard multiply-by-31 fold over four fields in a fixed order (cnes, cnpj, codigo,
        // descricao). Reordering the lines changes every hash value, and int overflow wraps
        // silently without error.
        final int prime = 31;
        int result = 1;
        // A null field contributes 0, so with all four fields null the result is 31 to the fourth
        // power, 923521.
        result = prime * result + ((this.cnes == null) ? 0 : this.cnes.hashCode());
        result = prime * result + ((this.cnpj == null) ? 0 : this.cnpj.hashCode());
        // Worked example with cnes and cnpj null: the running value is 31*31 = 961 before this
        // line; codigo 7 makes it 961*31+7 = 29798, and a null descricao then gives 29798*31 =
        // 923738.
        result = prime * result + ((this.codigo == null) ? 0 : this.codigo.hashCode());
        // String.hashCode depends only on content, so equal descriptions give the same
        // contribution.
        result = prime * result + ((this.descricao == null) ? 0 : this.descricao.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference: returns true without comparing any field.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of any subclass is never equal to a
        // plain FilialVOAux, and the reverse also holds.
        if (getClass() != obj.getClass())
            return false;
        FilialVOAux other = (FilialVOAux) obj;
        // Null-safe comparison of codigo alone: null equals only null, and otherwise
        // Integer.equals compares values, so codigo 5 matches another codigo 5 even when they are
        // distinct Integer objects.
        if (this.codigo == null) {
            if (other.codigo != null)
                return false;
        } else if (!this.codigo.equals(other.codigo))
            return false;
        // Reached only when both codigo values are null or equal; descricao, cnpj and every other
        // field are ignored.
        return true;
    }

    ///Configurações push
    public boolean isEnviarPushAniversario() {
        // The push accessors below read and write the primitive switches, texts, titles and hours
        // declared under the push heading. None of them checks the others, so a switch can be on
        // while its text or hour is still null.
        return enviarPushAniversario;
    }

    public void setEnviarPushAniversario(boolean enviarPushAniversario) {
        this.enviarPushAniversario = enviarPushAniversario;
    }

    public boolean isEnviarPushResultados() {
        return enviarPushResultados;
    }

    public void setEnviarPushResultados(boolean enviarPushResultados) {
        this.enviarPushResultados = enviarPushResultados;
    }

    public boolean isEnviarPushRecoleta() {
        return enviarPushRecoleta;
    }

    public void setEnviarPushRecoleta(boolean enviarPushRecoleta) {
        this.enviarPushRecoleta = enviarPushRecoleta;
    }

    public boolean isEnviarPushRequisicao() {
        return enviarPushRequisicao;
    }

    public void setEnviarPushRequisicao(boolean enviarPushRequisicao) {
        this.enviarPushRequisicao = enviarPushRequisicao;
    }

    public boolean isEnviarPushAgendamento() {
        return enviarPushAgendamento;
    }

    public void setEnviarPushAgendamento(boolean enviarPushAgendamento) {
        this.enviarPushAgendamento = enviarPushAgendamento;
    }

    public boolean isEnviarPushDiasAgendamento() {
        return enviarPushDiasAgendamento;
    }

    public void setEnviarPushDiasAgendamento(boolean enviarPushDiasAgendamento) {
        this.enviarPushDiasAgendamento = enviarPushDiasAgendamento;
    }

    public String getFrasePushAniversario() {
        return frasePushAniversario;
    }

    public void setFrasePushAniversario(String frasePushAniversario) {
        this.frasePushAniversario = frasePushAniversario;
    }

    public String getFrasePushResultados() {
        return frasePushResultados;
    }

    public void setFrasePushResultados(String frasePushResultados) {
        this.frasePushResultados = frasePushResultados;
    }

    public String getFrasePushRecoleta() {
        return frasePushRecoleta;
    }

    public void setFrasePushRecoleta(String frasePushRecoleta) {
        this.frasePushRecoleta = frasePushRecoleta;
    }

    public String getFrasePushRequisicao() {
        return frasePushRequisicao;
    }

    public void setFrasePushRequisicao(String frasePushRequisicao) {
        this.frasePushRequisicao = frasePushRequisicao;
    }

    public String getFrasePushAgendamento() {
        return frasePushAgendamento;
    }

    public void setFrasePushAgendamento(String frasePushAgendamento) {
        this.frasePushAgendamento = frasePushAgendamento;
    }

    /**
     * Returns the stored Date itself, or null if never set.
     */
    public Date getHoraEnvioPushAniversario() {
        return horaEnvioPushAniversario;
    }

    public void setHoraEnvioPushAniversario(Date horaEnvioPushAniversario) {
        this.horaEnvioPushAniversario = horaEnvioPushAniversario;
    }

    public Date getHoraInicialEnviarPush() {
        return horaInicialEnviarPush;
    }

    /**
     * Stores the start hour as given; nothing compares it with horaFinalEnviarPush.
     */
    public void setHoraInicialEnviarPush(Date horaInicialEnviarPush) {
        this.horaInicialEnviarPush = horaInicialEnviarPush;
    }

    public Date getHoraFinalEnviarPush() {
        return horaFinalEnviarPush;
    }

    public void setHoraFinalEnviarPush(Date horaFinalEnviarPush) {
        this.horaFinalEnviarPush = horaFinalEnviarPush;
    }

    public Date getHorarioEnviarPushDiasAgendamento() {
        return horarioEnviarPushDiasAgendamento;
    }

    public void setHorarioEnviarPushDiasAgendamento(Date horarioEnviarPushDiasAgendamento) {
        this.horarioEnviarPushDiasAgendamento = horarioEnviarPushDiasAgendamento;
    }

    /**
     * Each push event has both a title and a text, held as separate Strings and set separately.
     */
    public String getTituloPushAniversario() {
        return tituloPushAniversario;
    }

    public void setTituloPushAniversario(String tituloPushAniversario) {
        this.tituloPushAniversario = tituloPushAniversario;
    }

    public String getTituloPushResultados() {
        return tituloPushResultados;
    }

    public void setTituloPushResultados(String tituloPushResultados) {
        this.tituloPushResultados = tituloPushResultados;
    }

    public String getTituloPushRecoleta() {
        return tituloPushRecoleta;
    }

    public void setTituloPushRecoleta(String tituloPushRecoleta) {
        this.tituloPushRecoleta = tituloPushRecoleta;
    }

    public String getTituloPushRequisicao() {
        return tituloPushRequisicao;
    }

    public void setTituloPushRequisicao(String tituloPushRequisicao) {
        this.tituloPushRequisicao = tituloPushRequisicao;
    }

    public String getTituloPushAgendamento() {
        return tituloPushAgendamento;
    }

    public void setTituloPushAgendamento(String tituloPushAgendamento) {
        this.tituloPushAgendamento = tituloPushAgendamento;
    }

    // configurações de whatsapp
    public boolean isWhatsappAgruparMultiguia() {
        // The whatsapp accessors follow the same plain read-and-write pattern as the push ones,
        // over primitive switches, Date hours and String texts.
        return whatsappAgruparMultiguia;
    }

    public void setWhatsappAgruparMultiguia(boolean whatsappAgruparMultiguia) {
        this.whatsappAgruparMultiguia = whatsappAgruparMultiguia;
    }

    public boolean isEnviarWhatsappAniversario() {
        return enviarWhatsappAniversario;
    }

    public void setEnviarWhatsappAniversario(boolean enviarWhatsappAniversario) {
        this.enviarWhatsappAniversario = enviarWhatsappAniversario;
    }

    public boolean isEnviarWhatsappResultados() {
        return enviarWhatsappResultados;
    }

    public void setEnviarWhatsappResultados(boolean enviarWhatsappResultados) {
        this.enviarWhatsappResultados = enviarWhatsappResultados;
    }

    public boolean isEnviarWhatsappSenhaWeb() {
        return enviarWhatsappSenhaWeb;
    }

    public void setEnviarWhatsappSenhaWeb(boolean enviarWhatsappSenhaWeb) {
        this.enviarWhatsappSenhaWeb = enviarWhatsappSenhaWeb;
    }

    public boolean isEnviarWhatsappRecoleta() {
        return enviarWhatsappRecoleta;
    }

    public void setEnviarWhatsappRecoleta(boolean enviarWhatsappRecoleta) {
        this.enviarWhatsappRecoleta = enviarWhatsappRecoleta;
    }

    public boolean isEnviarWhatsappRequisicao() {
        return enviarWhatsappRequisicao;
    }

    public void setEnviarWhatsappRequisicao(boolean enviarWhatsappRequisicao) {
        this.enviarWhatsappRequisicao = enviarWhatsappRequisicao;
    }

    public boolean isEnviarWhatsappAgendamento() {
        return enviarWhatsappAgendamento;
    }

    public void setEnviarWhatsappAgendamento(boolean enviarWhatsappAgendamento) {
        this.enviarWhatsappAgendamento = enviarWhatsappAgendamento;
    }

    public boolean isEnviarWhatsappDiasAgendamento() {
        return enviarWhatsappDiasAgendamento;
    }

    public void setEnviarWhatsappDiasAgendamento(boolean enviarWhatsappDiasAgendamento) {
        this.enviarWhatsappDiasAgendamento = enviarWhatsappDiasAgendamento;
    }

    /**
     * Switches the whatsapp financial summary. Its hour and phone list are held in separate fields
     * that are set independently.
     */
    public boolean isEnviarWhatsappResumoFinanceiro() {
        return enviarWhatsappResumoFinanceiro;
    }

    public void setEnviarWhatsappResumoFinanceiro(boolean enviarWhatsappResumoFinanceiro) {
        this.enviarWhatsappResumoFinanceiro = enviarWhatsappResumoFinanceiro;
    }

    /**
     * Returns the shared Date instance, so edits to the result change this record.
     */
    public Date getHoraEnvioWhatsappAniversario() {
        return horaEnvioWhatsappAniversario;
    }

    public void setHoraEnvioWhatsappAniversario(Date horaEnvioWhatsappAniversario) {
        this.horaEnvioWhatsappAniversario = horaEnvioWhatsappAniversario;
    }

    public Date getHoraInicialEnviarWhatsapp() {
        return horaInicialEnviarWhatsapp;
    }

    public void setHoraInicialEnviarWhatsapp(Date horaInicialEnviarWhatsapp) {
        this.horaInicialEnviarWhatsapp = horaInicialEnviarWhatsapp;
    }

    public Date getHoraFinalEnviarWhatsapp() {
        return horaFinalEnviarWhatsapp;
    }

    public void setHoraFinalEnviarWhatsapp(Date horaFinalEnviarWhatsapp) {
        this.horaFinalEnviarWhatsapp = horaFinalEnviarWhatsapp;
    }

    public Date getHorarioEnviarWhatsappDiasAgendamento() {
        return horarioEnviarWhatsappDiasAgendamento;
    }

    public void setHorarioEnviarWhatsappDiasAgendamento(Date horarioEnviarWhatsappDiasAgendamento) {
        this.horarioEnviarWhatsappDiasAgendamento = horarioEnviarWhatsappDiasAgendamento;
    }

    /**
     * Null until set; no default hour is supplied here.
     */
    public Date getHorarioEnviarWhatsappResumoFinanceiro() {
        return horarioEnviarWhatsappResumoFinanceiro;
    }

    public void setHorarioEnviarWhatsappResumoFinanceiro(Date horarioEnviarWhatsappResumoFinanceiro) {
        this.horarioEnviarWhatsappResumoFinanceiro = horarioEnviarWhatsappResumoFinanceiro;
    }

    public String getFraseWhatsappAniversario() {
        return fraseWhatsappAniversario;
    }

    public void setFraseWhatsappAniversario(String fraseWhatsappAniversario) {
        this.fraseWhatsappAniversario = fraseWhatsappAniversario;
    }

    public String getFraseWhatsappResultados() {
        return fraseWhatsappResultados;
    }

    public void setFraseWhatsappResultados(String fraseWhatsappResultados) {
        this.fraseWhatsappResultados = fraseWhatsappResultados;
    }

    public String getFraseWhatsappSenhaWeb() {
        return fraseWhatsappSenhaWeb;
    }

    public void setFraseWhatsappSenhaWeb(String fraseWhatsappSenhaWeb) {
        this.fraseWhatsappSenhaWeb = fraseWhatsappSenhaWeb;
    }

    public String getFraseWhatsappRecoleta() {
        return fraseWhatsappRecoleta;
    }

    public void setFraseWhatsappRecoleta(String fraseWhatsappRecoleta) {
        this.fraseWhatsappRecoleta = fraseWhatsappRecoleta;
    }

    public String getFraseWhatsappRequisicao() {
        return fraseWhatsappRequisicao;
    }

    public void setFraseWhatsappRequisicao(String fraseWhatsappRequisicao) {
        this.fraseWhatsappRequisicao = fraseWhatsappRequisicao;
    }

    public String getFraseWhatsappAgendamento() {
        return fraseWhatsappAgendamento;
    }

    public void setFraseWhatsappAgendamento(String fraseWhatsappAgendamento) {
        this.fraseWhatsappAgendamento = fraseWhatsappAgendamento;
    }

    /**
     * Returns the phone list String exactly as stored.
     */
    public String getFonesWhatsappResumo() {
        return fonesWhatsappResumo;
    }

    public void setFonesWhatsappResumo(String fonesWhatsappResumo) {
        this.fonesWhatsappResumo = fonesWhatsappResumo;
    }

    /**
     * A primitive, so it reads false until setAcessosWebPrincipal(true) is called.
     */
    public boolean isAcessosWebPrincipal() {
        return acessosWebPrincipal;
    }

    /**
     * Plain assignment with no side effects on any other field.
     */
    public void setAcessosWebPrincipal(boolean acessosWebPrincipal) {
        this.acessosWebPrincipal = acessosWebPrincipal;
    }

}
