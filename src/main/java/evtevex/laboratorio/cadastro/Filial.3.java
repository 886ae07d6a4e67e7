package evtevex.laboratorio.cadastro;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.configurador.ConfiguradorAplicativoNovo;
import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.laboratorio.cadastro.configurador.whatsapp.ConfiguradorWhatsapp;
import evtevex.laboratorio.financeiro.faturamento.integracao.ConfiguradorIntegracao;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.ConfiguradorEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.ConfiguradorTecnospeed;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.vo.cadastro.FilialAcessoROLVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.util.Funcoes;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * Branch registration form. It listens to its own buttons and checkboxes, and it keeps the
 * settings edited in the configuration dialogs in fields so that each dialog reopens with the last
 * confirmed values.
 */
public class Filial extends FrmCadPadrao implements ActionListener
{
	private JButton buttonWeb = ComponenteFactory.novoJButton("Web", 'W', this, null, null);
	private JButton buttonExportarExame = ComponenteFactory.novoJButton("Exportar Exames",
																					'x', this, null, null);
	private JButton buttonEnviarSms = ComponenteFactory.novoJButton("Enviar SMS", '\0', this, null, null);
	private JButton buttonPerguntas = ComponenteFactory.novoJButton("Perguntas", '\0', this, null, null);
	private JButton buttonEnviarEmail = ComponenteFactory.novoJButton("Enviar E-mail", '\0', this, null, null);
	private JButton buttonAssinaturaDigital = ComponenteFactory.novoJButton("Assinatura Digital", '\0', this, null,
																					null);
	private JButton buttonConfigNfse = ComponenteFactory.novoJButton("Config. NFS-e", '\0', this, null, null);
	private JButton buttonAplicativo = ComponenteFactory.novoJButton("Aplicativo", '\0', this, null, null);
	private JButton buttonWhatsApp = ComponenteFactory.novoJButton("WhatsApp", '\0', this, null, null);

	
	//INICIO - Campos referentes ao BCO
	private TTextField txtCodigo = new TTextField( 5, 1 );
	private TTextField txtCodLabExternoPadrao = new TTextField( 5, 1 );
	private JButton buttonBuscaUsuarioCompras = new JButton();
	private JButton buttonBuscaUsuarioEstoque = new JButton();
	private JButton buttonBuscaLabExterno = new JButton();
	private JCheckBox checkExportarExames = ComponenteFactory.novoJCheckBox("Exportar exames para filiais", 'f',
																					this);
	private JCheckBox checkIntegrarFilial = ComponenteFactory.novoJCheckBox("Integrar dados entre filiais", 'd',
																					 this);
	//FIM - Campos referentes ao BCO
	
	
	private JCheckBox checkEnviarSms = ComponenteFactory.novoJCheckBox("Enviar SMS", 'E', this);
	private JCheckBox checkEnviarEmail = ComponenteFactory.novoJCheckBox("Enviar E-mail", 'n', this);
	private JCheckBox checkAplicativo = ComponenteFactory.novoJCheckBox("Enviar mensagens para aplicativo", 'n', this);
	private JCheckBox checkWhatsApp = ComponenteFactory.novoJCheckBox("Enviar Whatsapp", 'n', this);
	/**
	 * The selected standard decides which NFS-e configurator configurarNfse opens.
	 */
	private SteppedComboBox comboPadraoLayout = new SteppedComboBox(TecnospeedUtil.Padrao.values());

	//variaveis de configuração Web
	String base ;
	String fraseIncompleto ;
	String fraseProibido ;

	/**
	 * When true, carregarListaFilialAcessoROL leaves listaAcessosWeb untouched.
	 */
	private boolean usarAcessosWebFilialPrincipal = false;
	private ArrayList<FilialAcessoROLVO> listaAcessosWeb = new ArrayList<>();
	
	
	//WHATS
	private String fraseWhatsAppAniversario = "";
	private String fraseWhatsAppExamesProntos = "";
	private String fraseWhatsAppParaSenhaWeb = "";
	private String fraseWhatsAppRecoleta = "";
	private String fraseWhatsAppRequisicao = "";
	private String fraseWhatsAppAgendamento = "";
	
	private boolean enviarWhatsAppAniversario = false;
	private boolean enviarWhatsAppExamesProntos = false;
	private boolean enviarWhatsAppAgruparMultiguia = false;
	private boolean enviarWhatsAppSenhaWeb = false;
	private boolean enviarWhatsAppRecoleta = false;
	private boolean enviarWhatsAppRequisicao = false;
	private boolean enviarWhatsAppResumoFinanceiro = false;
	private boolean enviarWhatsAppAgendamento = false;
	private boolean enviarWhatsAppAvisoAgendamento = false;
	/**
	 * Phones for the financial summary are held as one string, in whatever form the dialog returns
	 * them.
	 */
	private String fonesWhatsAppResumoFinanceiro = "";
	/**
	 * Times start as null and are passed to the dialog as null until one is confirmed.
	 */
	private Date horaWhatsAppResumoFinanceiro = null;
	private Date horaInicialWhatsApp = null;
	private Date horaFinalWhatsApp = null;
	private Date horaWhatsAppEnvioAniversario = null;
	private Date horaWhatsappEnvioDiasAgendamento = null;
	
	//PUSH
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
	 * These lists have no initializer and start as null. They are handed to the dialogs as they
	 * are and replaced by whatever the dialogs return.
	 */
	private List<DiaTituloFraseDTO> frasesPushDiasAgendamento;
	private List<DiaTituloFraseDTO> frasesWhatsappDiasAgendamento;
	
	/**
	 * Starts as null and must be assigned before carregarListaFilialAcessoROL runs. A
	 * NullPointerException there is not among the caught exceptions.
	 */
	private FilialService filialService = null;
	
	/**
	 * Null until a configuration is confirmed in configurarNfse. That method sends "" in its
	 * place.
	 */
	private String xmlNfse = null;
	
	private void carregarListaFilialAcessoROL(Statement st2, String filial)
	{
		try
		{
			// When the branch uses the main branch's web accesses, the list is neither reloaded
			// nor cleared and keeps whatever it already held.
			if (!usarAcessosWebFilialPrincipal)
			{
				// Integer.parseInt rejects an empty or non-numeric branch code with
				// NumberFormatException, which the catch below handles. The service result is
				// copied into a new ArrayList, so the field is always a mutable ArrayList of its
				// own.
				listaAcessosWeb = new ArrayList<>(filialService.buscaListaAcessosFilialROL(st2, Integer.parseInt(filial)));
			}
		}
		catch (NumberFormatException | SQLException e)
		{
			ErrorLogger.mostraMensagem(this.getTopLevelAncestor(),
											   "Não foi possível carregar a lista de acessos para web."
											   + "\n" + e.getMessage(),e.getStackTrace(), "Filial (1124)");
			// After a failure the list is reset to empty, so the form never keeps accesses loaded
			// for a different record.
			listaAcessosWeb = new ArrayList<>();
		}
	}
	
	
	
	/**
	 * Dispatches on the identity of the event source. The checkboxes only enable or disable their
	 * configuration buttons, and the buttons open the matching dialogs.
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
            // The export configuration button is usable only while exporting to branches is
            // checked. The same pattern follows for SMS, e-mail, app and WhatsApp.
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
            // Integrating branches enables the default external lab code and its search button
            // together, and disabling it disables both.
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
	 * Seeds the WhatsApp dialog with the values held in this form, shows it, and keeps the edits
	 * only if it was confirmed.
	 */
	private void configurarWhatsApp()
	{
		ConfiguradorWhatsapp dadosWhatsApp =  new ConfiguradorWhatsapp((Frame)this.getTopLevelAncestor() ); 
		// The dialog receives the branch code exactly as typed, with no parsing.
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
		// The dialog receives both a text summary of the days configured for scheduling notices
		// and the list of per-day phrases below.
		dadosWhatsApp.setTextAvisoWhatsAppAgendamento(buscaDiasConfiguradosAgendamentoWhatsApp());
		dadosWhatsApp.setFrasesWhatsappDiasAgendamento(frasesWhatsappDiasAgendamento);
		dadosWhatsApp.setVisible(true);
		// Values are copied back only when the dialog reports ok(). Every field sent in above must
		// also be read back here, or an edit made in the dialog is silently lost.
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
	 * Same round trip as configurarWhatsApp for the app push settings, using titles as well as
	 * phrases.
	 */
	private void configurarAplicativo()
	{
		ConfiguradorAplicativoNovo config = ConfiguradorAplicativoNovo.novaInstancia(Laboratorio.getInstancia());
		// novaInstancia may return null, in which case nothing is shown and the push fields stay
		// as they were.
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
			
			
			// As with WhatsApp, the fields change only on confirmation, and each setter above
			// needs a matching read here.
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
			// The dialog is disposed whether it was confirmed or cancelled.
			config.dispose();
		}
	}
	
	/**
	 * The Tecnospeed configurator is always created first and is replaced only when the selected
	 * layout is ENOTAS, so each layout edits the same xmlNfse through its own screen.
	 */
	private void configurarNfse(){
		
		ConfiguradorIntegracao config = ConfiguradorTecnospeed.novaInstancia(Laboratorio.getInstancia());
		
		if (this.comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.ENOTAS)){
			config = ConfiguradorEnotas.novaInstancia(Laboratorio.getInstancia());
		}	
		// A null or empty XML is passed as "", so the configurator never receives null.
		config.setXML(!Funcoes.textoVazio(xmlNfse) ? xmlNfse : "");
        config.exibirTela(true);
        
        // The XML is replaced only when the screen was confirmed. Cancelling keeps the previous
        // value, including null.
        if (config.isOK()){
        	xmlNfse = config.getXML();
        }
		
		
	}
	
	
	/**
	 * Copies the web result settings, site and e-mail from the loaded branch record into the
	 * form's fields.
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
	 * Despite its name, this returns nothing. It assigns every e-mail subject from the branch
	 * record to the form's fields.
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
	 * Copies the e-mail body phrases from the branch record into the form's fields.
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
	 * Copies the e-mail sending flags from the branch record into the form's fields.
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
		// These five recipient flags come from the web e-mail getters of the record, not from the
		// e-mail ones.
		enviarEmailConvenio = filial.isWebEmailConvenio();
		enviarEmailDestino = filial.isWebEmailDestino();
		enviarEmailEntidade = filial.isWebEmailEntidade();
		enviarEmailMedico = filial.isWebEmailMedico();
		enviarEmailPaciente = filial.isWebEmailPaciente();
		this.enviarEmailAgendamento = filial.isEmailAgendamento();
	}

	/**
	 * Copies the SMS phrases from the branch record into the form's fields.
	 */
	private void setTextoSMS(FilialVOAux filial) {
		this.fraseSMSAniversario = filial.getFraseSmsAniversario();
		this.fraseSMSExamesProntos = filial.getFraseSmsResultado();
		this.fraseSMSParaSenhaWeb = filial.getFraseSmsSenhaWeb();
		this.fraseSMSRecoleta = filial.getFraseSmsRecoleta();
		this.fraseSMSRequisicao = filial.getFraseSmsRequisicao();
		this.fraseSMSAgendamento = filial.getFraseSmsAgendamento();
	}

}
