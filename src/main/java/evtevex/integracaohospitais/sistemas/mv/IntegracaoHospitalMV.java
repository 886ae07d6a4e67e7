/*
 * Configures and runs the exchange with the MV system through the Evtevex SOAP webservice. The
 * outer class keeps one configuration string in xml. integrarHospital reads the Evtevex IP and
 * port from it, installs a proxy Authenticator, calls getRetornoWebService and turns the reply
 * into DadosErrosIntegracaoHospital entries through trataRetorno. configurar opens the modal
 * ConfiguradorIntegracaoMV, which loads that string with setXML, checks it with validaCampos and
 * rebuilds it with getXML. The configurator opens AssociarUsuariosMV and AssociarFiliaisMV, which
 * save their own type "U" and "F" association rows through DadosIntegracaoHospitalService.
 */
package evtevex.integracaohospitais.sistemas.mv;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.integracaohospitais.DadosIntegracaoHospitalBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.ColetaService;
import evtevex.service.cadastro.DestinoService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.service.integracaohospitais.DadosIntegracaoHospitalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.messaging.URLEndpoint;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * Classe que trata a comunicação com o sistema MV.
 */
public class IntegracaoHospitalMV extends AbstractIntegracaoHospital {	
	
	public static final String TIPO_OPERACAO_MV_CONFERENCIA_RESULTADO = "R";	

	// mensagens webservice
	public static final String MENSAGEM_METODO = "processar";
	/**
	 * Sent as arg0 inside processar to name the operation the Evtevex webservice runs.
	 */
	public static final String MENSAGEM_WEBSERVICE_INTEGRAR = "integrarHospital";
	/**
	 * trataRetorno looks this key up inside the mensagem value. Any non-empty value found there
	 * ends processing at once with no error added, even when motivoErro is also present.
	 */
	public static final String MENSAGEM_WEBSERVICE_SUCESSO = "sucesso";
	public static final String CARACTER_QUEBRA = "|";

	// erros
	public static final String ERROS_LISTA_ERROS = "listaErros";
	/**
	 * Tags trataRetorno walks in the reply: mensagem holds motivoErro, motivoErro holds
	 * listaErros, and listaErros holds repeated erro items. Each erro carries mensagemErro,
	 * xmlOperacao, xmlLog and stackTrace, and each becomes one IntegracaoHospitalException.
	 */
	public static final String ERROS_ERRO = "erro";
	public static final String ERROS_MENSAGEM = "mensagem";
	public static final String ERROS_XML_OPERACAO = "xmlOperacao";
	/**
	 * Inside an xmlLog value trataRetorno also reads logFilial, logCodigo and logTipo. logFilial
	 * must parse as an int and logCodigo as a long. For example "12" becomes Integer 12 and "3400"
	 * becomes Long 3400.
	 */
	public static final String ERROS_XML_LOG = "xmlLog";
	public static final String ERROS_MOTIVO_ERRO = "motivoErro";
	public static final String ERROS_MENSAGEM_ERRO = "mensagemErro";
	public static final String ERROS_STACK_TRACE = "stackTrace";
	public static final String SUCESSO = "sucesso";
 
	/**
	 * getURLWebService joins the http scheme, the configured IP, a colon, the port, a slash and
	 * this path. The path is fixed, so only the IP and port vary between installations.
	 */
	private static final String CAMINHO_PAGINA_WEBSERVICE = "evtevex_webservice_mv/ServidorMV";

	/**
	 * getRetornoWebService shows this hint while it waits for the SOAP reply. Its finally block
	 * puts back HINT_EXECUTANDO and the matching icon, whether the call returned normally or
	 * threw.
	 */
	private static final String HINT_AGUARDANDO_WS = "AGUARDANDO WEBSERVICE";
	private static final String HINT_EXECUTANDO = "INTEGRANDO DADOS";

	/**
	 * Evaluated once when the class loads. Debug output is on only if a file named debug.evtevex
	 * exists in the user's home directory, and the setting applies to every instance.
	 */
	public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex");
	
	/**
	 * Configuration for this instance. The constructor, setXML and configurar set it.
	 * integrarHospital reads only the Evtevex IP and port tags from it, and a null value ends
	 * integrarHospital at once with a process error.
	 */
	private String xml;
	
	/**
	 * Versions offered in the configurator's version combo. getXML stores the numeric code under
	 * versaoXML, and setXML turns that code back into a constant through getVersao.
	 */
	public enum Versao {
		
		VERSAO_1(1,"1.0");
		
		int codigo = -1;
		String descricao = "";
		
		Versao(int codigo,String descricao){
			this.codigo = codigo;
			this.descricao = descricao;
		}
		
		/**
		 * Returns the description, so the combo box displays "1.0" and not the constant name
		 * VERSAO_1.
		 */
		public String toString() {
			return descricao;
		}
		
		/**
		 * Linear search over values(). getVersao(1) gives VERSAO_1, and any other code, for
		 * example 2, gives null.
		 */
		public static Versao getVersao(int codigo) {
			
			Versao[] valores = Versao.values();
			
			for(int i=0;i<valores.length;i++) {
				if(valores[i].codigo == codigo) {
					return valores[i];
				}
			}
			
			return null;
		}
		
		/**
		 * Autoboxes the int. getXML appends it to an empty string, so VERSAO_1 is written as "1".
		 */
		public Integer getCodigo() {
			return codigo;
		}
	
	}
	
	/**
	 * Static, so the inner configurator's getXML can write it under NomeIntegracaoHospital without
	 * another lookup.
	 */
	public static String getNomeIntegracaoHospital() {
		return "MV";
	}

	/**
	 * xml may be null here. integrarHospital tests for null before it reads any tag.
	 */
	public IntegracaoHospitalMV(String xml){
		this.xml = xml;
	}
	
	/**
	 * Runs one integration round through the Evtevex webservice. Returns the error object at once
	 * when the config or the Evtevex IP or port is missing. Returns null when the webservice reports
	 * success. Returns the filled error object otherwise, including when the call itself fails.
	 */
	public DadosErrosIntegracaoHospital integrarHospital() {

		// A new holder for each call. errosProcesso collects local problems such as missing
		// configuration or a failed call. errosEvtevex collects the items the webservice reports.
		DadosErrosIntegracaoHospital erros = new DadosErrosIntegracaoHospital();
		
		// Marks the integration as running in the main window's icon and hint before any check is
		// made.
		Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoHospital(HINT_EXECUTANDO);

		// Checked first, because both tag lookups below need a configuration string. Only one
		// process error is recorded, and the holder is returned.
		if(xml == null) {
			erros.errosProcesso.add(new IntegracaoHospitalException(null,null,null,null,"Não há configuração para a integração com hospital.",null,null));
			return erros;			
		}
		
		//Carregando XML para variaveis
		String ipWSEvtevex = StringUtil.getValor(xml,ConfiguradorIntegracaoMV.IP_WEBSERVICE_EVTEVEX); 		
		// The IP and port come from the ipEvtevex and portaEvtevex tags that
		// ConfiguradorIntegracaoMV.getXML writes.
		String portaWSEvtevex = StringUtil.getValor(xml, ConfiguradorIntegracaoMV.PORTA_WEBSERVICE_EVTEVEX);

		// Either value empty ends the round with one process error. The configurator's
		// validaCampos requires both before saving, but a string passed to the constructor or
		// setXML does not go through that check.
		if(Funcoes.textoVazio(ipWSEvtevex) || Funcoes.textoVazio(portaWSEvtevex)) {
			erros.errosProcesso.add(new IntegracaoHospitalException(null,null,null,null,"IP ou porta do webservice do evtevex não informado na configuração da integração com hospital.",null,null));
			return erros;			
		}

		// The try covers the authenticator, the SOAP call and the parsing. Any exception thrown in
		// them becomes a single process error that keeps the exception and its message.
		try {
			
			//INICIALIZA SENHA DE PROXY
			Authenticator.setDefault(new Authenticator() {
			    // The java.net stack calls this when a server or proxy asks for credentials. A
			    // modal OK/Cancel dialog over the main window asks for a user and a password.
			    // Authenticator.setDefault makes this the JVM-wide default, and every
			    // integrarHospital call installs it again.
			    protected PasswordAuthentication getPasswordAuthentication() {
			    	
			    	TTextField textUsuario = new TTextField(30, TTextField.TEXTO);
				    JPasswordField passSenha = new JPasswordField();
				    
				    // JOptionPane shows each element of an Object[] message on its own row, so the
				    // user field and the password field appear stacked.
				    Object[] obj = {textUsuario, passSenha};
				    
				    if(JOptionPane.showConfirmDialog(Laboratorio.getInstancia(), obj, "Autenticação de proxy:", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION){
				    	 // OK returns the typed user and password. getPassword gives the char[]
				    	 // that PasswordAuthentication takes. Cancel returns null, so no
				    	 // credentials are supplied for that request.
				    	 return new PasswordAuthentication(textUsuario.getText(), passSenha.getPassword());
					} else {
						return null;
					}
			    }
			});
			
			// Sends integrarHospital as the operation name. The result is the SOAP fault text,
			// null when no processarResponse is found, or the text of the out element.
			String retorno = getRetornoWebService(IntegracaoHospitalMV.MENSAGEM_WEBSERVICE_INTEGRAR,ipWSEvtevex,portaWSEvtevex);		
			
			// These traces print only when the static debug flag is on.
			debug("MENSAGEM RECEBIDA");
			
			if(!Funcoes.textoVazio(retorno)) {
				debug(retorno);
			} else {
				debug("RETORNO VAZIO");
			}

			debug("FIM MENSAGEM");

			// trataRetorno adds only to errosEvtevex. A null or empty reply adds nothing, so that
			// round ends with a null result below.
			trataRetorno(retorno, erros);
		
			// null means success. Callers must treat a null result as success and a non-null
			// result as a holder to inspect.
			if(!erros.haErros()) {
				return null;
			} else {
				return erros;
			}
			
		} catch(Exception e){
			// getRetornoWebService rethrows its failures with a communication prefix, so the
			// stored message can hold both texts followed by a final period.
			erros.errosProcesso.add(new IntegracaoHospitalException(e,null,null,null,"Não foi possível requisitar o webservice do Evtevex para integração com o sistema MV. "+e.getMessage()+".",null,null));
		} 
		
		// Reached only after the catch above. The try block returns on every other path.
		return erros;
	}

	/**
	 * Writes to standard output when debug is on. The flag is fixed when the class loads and is
	 * shared by all instances.
	 */
	private void debug(String mensagem) {		
		if(debug) {
			System.out.println(mensagem);	
		}		
	}

	/**
	 * Sends one SOAP call to the Evtevex webservice: a processar body element with a single arg0
	 * child holding nomeMetodo. Returns the fault string on a SOAP fault, null when the body has
	 * no processarResponse, and otherwise the text of its first out child. Any failure is rethrown
	 * as a plain Exception.
	 */
	private String getRetornoWebService(String nomeMetodo,String ip, String porta) throws Exception{
		
		// Switches the status to waiting before the SOAP objects are built. The finally block
		// restores the executing state on every exit.
		try{
			Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_AGUARDANDO_WS);
			Laboratorio.setHintIntegracaoHospital(HINT_AGUARDANDO_WS);
			
			// Criando conexão SOAP
			SOAPConnectionFactory f_Conexao = SOAPConnectionFactory.newInstance();
			SOAPConnection soapConnection = f_Conexao.createConnection();
			
			// Criando mensagem SOAP
			SOAPFactory soapFactory = SOAPFactory.newInstance();

			MessageFactory messageFactory = MessageFactory.newInstance();
			// MessageFactory.newInstance builds a SOAP 1.1 message by default. The default factory
			// then attaches an encoding style to the envelope and detaches the header, so the
			// request carries only a body.
			SOAPMessage soapMessage = messageFactory.createMessage();   

			// Acessando envelope da mensagem
			SOAPPart soapPart = soapMessage.getSOAPPart();
			SOAPEnvelope envelope = soapPart.getEnvelope();
			
			// Adicionando encodingStyle ao envelope			
			envelope.setEncodingStyle( "http://schemas.xmlsoap.org/soap/encoding/");

			// Removendo cabeçalho
			envelope.getHeader().detachNode();

			// Adicionando corpo da mensagem SOAP
			SOAPBody body = envelope.getBody();
			
			// Adicionando metodo
			Name nameMetodo = soapFactory.createName(MENSAGEM_METODO,"","");
			// An empty prefix and an empty URI give an unqualified processar element directly
			// under the Body.
			SOAPBodyElement metodo  = body.addBodyElement(nameMetodo);
			
			// Adicionando argumentos
			QName name = new QName("arg0");
			// arg0 is the only parameter, and its text is nomeMetodo. For integrarHospital the
			// body becomes processar containing arg0 with the text integrarHospital.
			SOAPElement aux = metodo.addChildElement(name);
		    aux.addTextNode(nomeMetodo);

			// saveChanges brings the message's MIME headers and content up to date with the edited
			// parts before the message is sent.
			soapMessage.saveChanges();
			
			// URLEndpoint wraps the URL from getURLWebService. SOAPConnection.call then blocks the
			// calling thread until the reply or an error arrives.
			URLEndpoint endpoint = new URLEndpoint(getURLWebService(ip,porta));
			// Enviando mensagem SOAP e recebendo resposta
			SOAPMessage resposta = soapConnection.call(soapMessage, endpoint);
			
			// Writes the raw reply to standard output on every call, whatever the debug flag is.
			resposta.writeTo(System.out);
			
			// The envelope and body variables are reused for the reply, so from here on they no
			// longer point at the request.
			envelope = resposta.getSOAPPart().getEnvelope();
			body = envelope.getBody();
			
			//Caso ocorra um problema na execucao do webservice e necessario pegar esse erro
			if(body.hasFault()) {
				// A SOAP fault is returned as a plain string and not thrown. integrarHospital
				// passes it to trataRetorno like any other reply.
				return body.getFault().getFaultString();
			} else {
				
				// Pegando retorno do metodo
				Iterator iterator = body.getChildElements(envelope.createName("processarResponse", "", ""));
				
				// With no processarResponse in the body the result is null. integrarHospital logs
				// that as an empty reply and ends the round with no errors.
				if(!iterator.hasNext()) {
					return null;
				}
				
				// Only the first processarResponse is read. Any later ones are ignored.
				SOAPElement elementoAux = (SOAPElement)iterator.next();
					
				// The reply payload is the out child of processarResponse.
				iterator= elementoAux.getChildElements(envelope.createName("out", "", ""));			
					
				elementoAux = (SOAPElement)iterator.next();
				
				// getValue gives the element's text. That text is the tagged reply trataRetorno
				// parses.
				return elementoAux.getValue();
			}	
		} catch(Exception e){
			// Only e's message is carried into the new Exception, after a fixed prefix and a
			// newline. integrarHospital then embeds that message in its process error.
			throw new Exception("Comunicação com webservice não realizada\n"+e.getMessage());
		} finally {
			Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_EXECUTANDO);
			Laboratorio.setHintIntegracaoHospital(HINT_EXECUTANDO);	
		}
	}

	/**
	 * For example, an IP value of a and a port of 8080 give the scheme http, then a:8080, then a
	 * slash and CAMINHO_PAGINA_WEBSERVICE.
	 */
	private String getURLWebService(String ip, String porta) {
		return "http://"+ip+":"+porta+"/"+CAMINHO_PAGINA_WEBSERVICE;
	}

	/**
	 * Works through the reply in stages: mensagem, then motivoErro and sucesso inside it, then
	 * listaErros inside motivoErro, then each erro. The three getValor calls before the try can
	 * throw to integrarHospital, which records a process error. Exceptions inside the try are only
	 * printed. Entries added before such an exception stay in erros, and later items are not read.
	 */
	private void trataRetorno(String mensagem,DadosErrosIntegracaoHospital erros) throws Exception {

		debug("Iniciando tratamento");
		
		// An empty reply returns without adding anything, which integrarHospital reads as success.
		if(Funcoes.textoVazio(mensagem)) {
			debug("Mensagem de tratamento vazia");
			return;
		}

		String tagMensagem = StringUtil.getValor(mensagem, ERROS_MENSAGEM);

		debug("TAG MENSAGEM\n"+tagMensagem);

		// motivoErro and sucesso are both searched inside tagMensagem, not in the whole reply.
		// Tags found outside mensagem are therefore not seen.
		String tagMotivoErro = StringUtil.getValor(tagMensagem, ERROS_MOTIVO_ERRO);

		debug("TAG MOTIVO ERRO\n"+tagMotivoErro);
		
		String tagSucesso = StringUtil.getValor(tagMensagem, MENSAGEM_WEBSERVICE_SUCESSO);

		debug("TAG SUCESSO\n"+tagSucesso);
		
		try {
			
			// Verificando se nao houve erro na execucao do metodo
			if(!Funcoes.textoVazio(tagSucesso)) {
				// SUCESSO, PODE IGNORAR
				return;
			}
			
			// listaErros is searched inside motivoErro. For example, an erro placed directly under
			// mensagem is not found.
			String tagListaErros = StringUtil.getValor(tagMotivoErro,ERROS_LISTA_ERROS);
			
			debug("TAG LISTA ERROS\n"+tagListaErros);

			// getValores returns each erro occurrence as one element. A null array only logs LISTA
			// NULL and leaves errosEvtevex unchanged.
			String listaErros[] = StringUtil.getValores(tagListaErros,ERROS_ERRO);
				
			if(listaErros != null) {

				debug("QTDE ITENS DA LISTA = "+listaErros.length);
				
				for(String erro : listaErros) {
				
					// Each field is read from the item itself. An empty item skips the lookups and
					// gets "" for every field.
					String mensagemErro = Funcoes.textoVazio(erro) ? "" : StringUtil.getValor(erro, ERROS_MENSAGEM_ERRO);

					debug("MENSAGEM DE ERRO\n"+mensagemErro);
					
					String xmlOperacao = Funcoes.textoVazio(erro) ? "" : StringUtil.getValor(erro, ERROS_XML_OPERACAO);

					debug("XML OPERACAO\n"+xmlOperacao);
					
					String xmlLog = Funcoes.textoVazio(erro) ? "" : StringUtil.getValor(erro, ERROS_XML_LOG);
					
					debug("XML LOG\n"+xmlLog);

					String stackTrace = Funcoes.textoVazio(erro) ? "" :  StringUtil.getValor(erro,ERROS_STACK_TRACE);
					
					debug("STACK TRACE RETORNADO\n"+stackTrace);
					
					// Every erro adds exactly one entry to errosEvtevex. An empty mensagemErro is
					// replaced by a fixed text.
					if(!Funcoes.textoVazio(mensagemErro)) {
						
						// With log data the exception also carries the filial, the code and the
						// type that identify the record. Without it, only the message and the two
						// XML strings are kept.
						if(!Funcoes.textoVazio(xmlLog)) {
							
							String filialLog = StringUtil.getValor(xmlLog, "logFilial");
							String codigoLog = StringUtil.getValor(xmlLog, "logCodigo");
							String tipoLog = StringUtil.getValor(xmlLog, "logTipo");

							// Empty log values are set to null, so the constructor below gets null
							// and never an empty string. tipoLog is passed on as text.
							if(Funcoes.textoVazio(filialLog))
								filialLog=null;
							
							if(Funcoes.textoVazio(codigoLog))
								codigoLog=null;
							
							if(Funcoes.textoVazio(tipoLog))
								tipoLog=null;
							
							// Integer.parseInt and Long.parseLong throw NumberFormatException on
							// non-numeric text such as "x1". The catch below takes it, so this
							// item and all later ones are dropped.
							IntegracaoHospitalException excecao = new IntegracaoHospitalException(null,
									Funcoes.textoVazio(filialLog) ? null : Integer.parseInt(filialLog),
									Funcoes.textoVazio(codigoLog) ? null : Long.parseLong(codigoLog),
									tipoLog,
									mensagemErro,xmlOperacao,xmlLog);
							
							// The stack trace text sent by the webservice is not a constructor
							// argument, so it is attached with this setter.
							excecao.setStackTraceRetornado(stackTrace);
							
							erros.errosEvtevex.add(excecao);							
						} else { 
							erros.errosEvtevex.add(new IntegracaoHospitalException(null,null,null,null,mensagemErro,xmlOperacao,xmlLog));
						}
					} else {
						// xmlOperacao and xmlLog are still kept even when the message text is
						// replaced.
						erros.errosEvtevex.add(new IntegracaoHospitalException(null,null,null,null,"Mensagem de erro vazia.",xmlOperacao,xmlLog));
					}
				}
			} else {
				debug("LISTA NULL");
			}
				
		}catch (Exception e) {
			// The exception is only printed. The method returns normally, and integrarHospital
			// then judges success by the entries already added.
			debug(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the configuration the next integrarHospital call will read. No check is made here.
	 */
	public void setXML(String xml) {
		this.xml = xml;
	}

	public String getXML() {
		return this.xml;
	}

	/**
	 * Stores xmlConfig right away, then opens the modal configurator filled from it.
	 * setVisible(true) blocks until Salvar or Cancelar hides the dialog. Only when ok() is true is
	 * xml replaced by the dialog's rebuilt string, and that string can be null if getXML failed.
	 */
	public void configurar(Window parent, String xmlConfig,boolean configurarServidor) {

		this.xml = xmlConfig;
		
		// ConfiguradorIntegracaoMV is an inner class, so it is bound to this instance and can call
		// getNomeIntegracaoHospital and create the association dialogs.
		ConfiguradorIntegracaoMV conf = new ConfiguradorIntegracaoMV(parent);
		// Must run before setVisible. The dialog is modal, so nothing after setVisible runs until
		// the dialog is hidden.
		conf.setXML(xmlConfig);
		conf.setVisible(true);

		if(conf.ok()) {
			this.xml = conf.getXML();
		}
	}

	/**
	 * Returns true without testing anything.
	 */
	@Deprecated
	public boolean isConexaoOK() {
		return true;
	}
	
	
	/**
	 * Modal dialog that edits the integration settings. Each lookup field pairs a code with a
	 * description label: F2 or its button opens a search, and focus loss looks up the typed code.
	 * setXML fills the dialog, Salvar runs validaCampos, and getXML writes every field back under
	 * the tag constants declared here.
	 */
	public class ConfiguradorIntegracaoMV extends JDialog implements ActionListener {
		/**
		 * Tag names in the configuration string. setXML reads each of them and getXML writes each
		 * of them. integrarHospital also reads ipEvtevex and portaEvtevex.
		 */
		public static final String USUARIO_INTEGRACAO_EVTEVEX = "usrintegracao";
		public static final String USUARIO_ERRO = "usrerro";
		public static final String ESTACAO_INTEGRACAO = "estacao";
		public static final String UF = "uf";
		public static final String CRM_MEDICO = "crmmed";
		public static final String CONSELHO_MEDICO = "consmed";
		public static final String UF_MEDICO = "ufmed";
		public static final String COLETA = "coleta";
		public static final String DESTINO = "destino";
		public static final String IP_WEBSERVICE_MV = "ipMV";
		public static final String PORTA_WEBSERVICE_MV = "portaMV";
		public static final String VERSAO_XML = "versaoXML";		
		public static final String IDENTIFICACAO_CLIENTE = "identificacaoCliente";
		public static final String USUARIO_MV = "usuarioMV";
		public static final String SENHA_MV = "senhaMV";
		public static final String IP_WEBSERVICE_EVTEVEX = "ipEvtevex";
		public static final String PORTA_WEBSERVICE_EVTEVEX = "portaEvtevex";
		public static final String IGNORAR_RESULTADOS_JA_DIGITADOS = "ignorarResul";
		public static final String IGNORAR_PEDIDO_NAO_LOCALIZADO = "ignorarPedNaoLoc";
		/**
		 * The three flag tags hold "t" or "f". setXML selects a box only for "t", in either case.
		 */
		public static final String UTILIZAR_ZERO_NUMERO_GUIA = "zeroguia";
		/**
		 * Holds codigoUsuarioPadrao. getXML writes it only when it is not empty, and validaCampos
		 * refuses to save without it.
		 */
		public static final String ASSOCIACAO_USUARIO_PADRAO_MV = "assusupadraomv";

		/**
		 * Tags for one user association row: assusu wraps the Evtevex code under assusujalis and
		 * the MV code under asscodmv. AssociarUsuariosMV writes them and reads them back.
		 */
		public static final String ASSOCIACAO_USUARIO = "assusu";
		public static final String ASSOCIACAO_USUARIO_EVTEVEX = "assusujalis";
		public static final String ASSOCIACAO_USUARIO_MV = "asscodmv";

		/**
		 * Tags for one filial association row, built the same way by AssociarFiliaisMV.
		 */
		public static final String ASSOCIACAO_FILIAL = "assfil";
		public static final String ASSOCIACAO_FILIAL_EVTEVEX = "assfiljalis";
		public static final String ASSOCIACAO_FILIAL_MV = "assfilmv";

		private JLabel labelUsuarioIntegracao = new JLabel("Usuário Int.:");
		private JLabel labelEstacao = new JLabel("Estação:");
		private JLabel labelUF = new JLabel("UF Padrão:");
		private JLabel labelMedico = new JLabel("Médico:");
		private JLabel labelColeta = new JLabel("Coleta:");
		private JLabel labelDestino = new JLabel("Destino:");
		private JLabel labelUsuarioErro = new JLabel("Usuário Erro:");
		private JLabel labelIPMV = new JLabel("IP WS MV:");
		private JLabel labelPortaMV = new JLabel("Porta WS MV:");
		private JLabel labelVersao = new JLabel("Versão:");
		private JLabel labelIdentificacaoCliente = new JLabel("Ident. Cliente:");
		private JLabel labelUsuarioMV = new JLabel("Usuário:");
		private JLabel labelSenhaMV = new JLabel("Senha:");
		private JLabel labelIPEvtevex = new JLabel("IP WS Evtevex:");
		private JLabel labelPortaEvtevex = new JLabel("Porta WS Evtevex:");

		//Labels para dados complementares
		private JLabel labelVlrUsuarioIntegracao = new JLabel();
		private JLabel labelVlrEstacao= new JLabel();
		private JLabel labelVlrMedico = new JLabel();
		private JLabel labelVlrColeta = new JLabel();
		private JLabel labelVlrDestino = new JLabel();
		private JLabel labelVlrUsuarioErro = new JLabel();

		private TTextField textUsuarioIntegracao = new TTextField(20, TTextField.TEXTO);
		private TTextField textEstacao = new TTextField(12, TTextField.INTEIRO);
		private TTextField textMedico = new TTextField(10, TTextField.TEXTO);
		private TTextField textColeta = new TTextField(5, TTextField.TEXTO);
		private TTextField textDestino = new TTextField(5, TTextField.TEXTO);
		private TTextField textUsuarioErro = new TTextField(20, TTextField.TEXTO);
		private TTextField textIPMV = new TTextField(15, TTextField.TEXTO);
		private TTextField textPortaMV = new TTextField(5, TTextField.INTEIRO);
		private TTextField textIdentificacaoCliente = new TTextField(15, TTextField.TEXTO);
		private TTextField textUsuarioMV = new TTextField(20, TTextField.TEXTO);
		private TTextField textSenhaMV = new TTextField(20, TTextField.TEXTO);
		private TTextField textIPEvtevex = new TTextField(15, TTextField.TEXTO);
		private TTextField textPortaEvtevex = new TTextField(5, TTextField.INTEIRO);
		
		private JComboBox comboUF = new JComboBox(ConstantesGerais.ESTADOS);
		private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
		private JComboBox comboUFMedico = new JComboBox(ConstantesGerais.ESTADOS);
		/**
		 * Holds the only Versao constant, so the Versao cast in getXML and index 0 in setXML both
		 * refer to VERSAO_1.
		 */
		private JComboBox comboVersao = new JComboBox(new Object[] {IntegracaoHospitalMV.Versao.VERSAO_1});

		private JButton buttonUsuarioIntegracao = new JButton();
		private JButton buttonEstacao = new JButton();
		private JButton buttonMedico = new JButton();
		private JButton buttonColeta = new JButton();
		private JButton buttonDestino = new JButton();
		private JButton buttonUsuarioErro = new JButton();
		private JButton buttonAssociarUsuarios = ComponenteFactory.novoJButton("Associar Usuários", 'A', this, null, null);
		private JButton buttonAssociarFiliais = ComponenteFactory.novoJButton("Associar Filiais", 'F', this, null, null);
		private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
		
		private JCheckBox checkIgnorarResultadosDigitados = new JCheckBox("Ignorar 'falha' ao enviar resultados já digitados no MV");
		private JCheckBox checkIgnorarPedidoNaoLocalizado = new JCheckBox("Ignorar 'falha' ao processar alterações/remoções de pedidos não integrados");
		private JCheckBox checkUtilizarZeroNumeroGuia = new JCheckBox("Utilizar ZERO como número da guia das requisições e exames quando exigido pelo convênio");

		private JPanel panelEvtevex = new JPanel(new GridBagLayout());
		private JPanel panelMV = new JPanel(new GridBagLayout());
		private JPanel panelBotoes = new JPanel(new BorderLayout());

		/**
		 * Set by salvar to the validation result and by cancelar to false. configurar reads it
		 * through ok() after the modal dialog closes.
		 */
		private boolean ok = false;
		/**
		 * Loaded by setXML, passed to AssociarUsuariosMV and replaced from it when that dialog
		 * reports ok. validaCampos requires it, and getXML writes it.
		 */
		private String codigoUsuarioPadrao = null;
		
		public ConfiguradorIntegracaoMV(Window owner){
			super(owner, "Configurando MV");
			montaTela(owner);
		}

		/**
		 * Two GridBagLayout panels, Evtevex on top and MV in the centre, plus a button bar at the
		 * bottom. A single constraint object c is reused, so every row resets gridx, gridwidth,
		 * weightx and fill before adding. Each description label gets weightx 1, so it takes the
		 * spare width.
		 */
		private void montaTela(Window owner){
			
			setSize(new Dimension(610, 425));
			setResizable(false);
			setLocationRelativeTo(owner);
			// Modal, so the setVisible(true) in configurar waits here until salvar or cancelar
			// hides the dialog.
			setModal(true);

			panelEvtevex.setBorder(new TitledBorder("Evtevex"));
			panelMV.setBorder(new TitledBorder("MV"));

			setLayout(new BorderLayout());
			add(panelEvtevex, BorderLayout.NORTH);
			add(panelMV, BorderLayout.CENTER);
			add(panelBotoes, BorderLayout.SOUTH);

			ScreenUtil.setBorda(new Component[] {labelVlrUsuarioIntegracao, labelVlrEstacao, labelVlrMedico, labelVlrColeta, labelVlrDestino, labelVlrUsuarioErro}, new TitledBorder(""));

			Insets insetsNormal = new Insets(1, 0, 1, 1);
			Insets insetsEspaco = new Insets(1, 20, 1, 1);
			Dimension d;
			
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;

			labelUsuarioIntegracao.setLabelFor(textUsuarioIntegracao);
			labelUsuarioIntegracao.setDisplayedMnemonic('U');
			
			panelEvtevex.add(labelUsuarioIntegracao, c);
			
			c.gridx++;
			// d is reassigned inline and reused. Each description label below gets the preceding
			// button's 20x20 size as its minimum and preferred size.
			textUsuarioIntegracao.setMinimumSize(d = new Dimension(80, 20));
			textUsuarioIntegracao.setPreferredSize(d);
			panelEvtevex.add(textUsuarioIntegracao, c);
			
			c.gridx++;
			buttonUsuarioIntegracao.setMinimumSize(d = new Dimension(20, 20));
			buttonUsuarioIntegracao.setPreferredSize(d);
			buttonUsuarioIntegracao.setFocusable(false);
			Funcoes.imagemPesquisa(buttonUsuarioIntegracao);
			buttonUsuarioIntegracao.addActionListener(this);
			panelEvtevex.add(buttonUsuarioIntegracao, c);
			
			c.gridx++;
			// The description starts at column 3 and spans four columns, 3 to 6.
			c.gridwidth = 4;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrUsuarioIntegracao.setMinimumSize(d);
			labelVlrUsuarioIntegracao.setPreferredSize(d);
			panelEvtevex.add(labelVlrUsuarioIntegracao, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			labelEstacao.setLabelFor(textEstacao);
			labelEstacao.setDisplayedMnemonic('E');
			panelEvtevex.add(labelEstacao, c);
			
			c.gridx++;
			textEstacao.setMinimumSize(d = new Dimension(80, 20));
			textEstacao.setPreferredSize(d);
			panelEvtevex.add(textEstacao, c);
			
			c.gridx++;
			buttonEstacao.setMinimumSize(d = new Dimension(20, 20));
			buttonEstacao.setPreferredSize(d);
			buttonEstacao.setFocusable(false);
			Funcoes.imagemPesquisa(buttonEstacao);
			buttonEstacao.addActionListener(this);
			panelEvtevex.add(buttonEstacao, c);
			
			c.gridx++;
			c.gridwidth = 4;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrEstacao.setMinimumSize(d);
			labelVlrEstacao.setPreferredSize(d);
			panelEvtevex.add(labelVlrEstacao, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			labelUF.setLabelFor(comboUF);
			labelUF.setDisplayedMnemonic('F');
			panelEvtevex.add(labelUF, c);
			
			c.gridx++;
			comboUF.setPreferredSize(d = new Dimension(50, 20));
			comboUF.setMinimumSize(d);
			panelEvtevex.add(comboUF, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			// The médico mnemonic focuses the conselho combo, the first of the three médico
			// inputs.
			labelMedico.setLabelFor(comboConselho);
			labelMedico.setDisplayedMnemonic('M');
			panelEvtevex.add(labelMedico, c);
			
			// The médico row is wider: conselho spans columns 1 and 2, UF is column 3, CRM column
			// 4, the button column 5, and the description starts at column 6, where other rows
			// start theirs at column 3.
			c.gridx++;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			comboConselho.setMinimumSize(d = new Dimension(100, 20));
			comboConselho.setPreferredSize(d);
			panelEvtevex.add(comboConselho, c);
			
			// Advances by two because conselho took two columns.
			c.gridx += 2;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			comboUFMedico.setMinimumSize(d = new Dimension(50, 20));
			comboUFMedico.setPreferredSize(d);
			panelEvtevex.add(comboUFMedico, c);
			
			c.gridx++;
			textMedico.setMinimumSize(d = new Dimension(70, 20));
			textMedico.setPreferredSize(d);
			panelEvtevex.add(textMedico, c);
			
			c.gridx++;
			buttonMedico.setMinimumSize(d = new Dimension(20, 20));
			buttonMedico.setPreferredSize(d);
			buttonMedico.setFocusable(false);
			Funcoes.imagemPesquisa(buttonMedico);
			buttonMedico.addActionListener(this);
			panelEvtevex.add(buttonMedico, c);
			
			c.gridx++;
			c.gridwidth = 4;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrMedico.setMinimumSize(d);
			labelVlrMedico.setPreferredSize(d);
			panelEvtevex.add(labelVlrMedico, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			labelColeta.setLabelFor(textColeta);
			labelColeta.setDisplayedMnemonic('o');
			panelEvtevex.add(labelColeta, c);
			
			c.gridx++;
			textColeta.setMinimumSize(d = new Dimension(80, 20));
			textColeta.setPreferredSize(d);
			panelEvtevex.add(textColeta, c);
			
			c.gridx++;
			buttonColeta.setMinimumSize(d = new Dimension(20, 20));
			buttonColeta.setPreferredSize(d);
			buttonColeta.setFocusable(false);
			Funcoes.imagemPesquisa(buttonColeta);
			buttonColeta.addActionListener(this);
			panelEvtevex.add(buttonColeta, c);
			
			c.gridx++;
			c.gridwidth = 4;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrColeta.setMinimumSize(d);
			labelVlrColeta.setPreferredSize(d);
			panelEvtevex.add(labelVlrColeta, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			labelDestino.setLabelFor(textDestino);
			labelDestino.setDisplayedMnemonic('D');
			panelEvtevex.add(labelDestino, c);
			
			c.gridx++;
			textDestino.setMinimumSize(d = new Dimension(80, 20));
			textDestino.setPreferredSize(d);
			panelEvtevex.add(textDestino, c);
			
			c.gridx++;
			buttonDestino.setMinimumSize(d = new Dimension(20, 20));
			buttonDestino.setPreferredSize(d);
			buttonDestino.setFocusable(false);
			Funcoes.imagemPesquisa(buttonDestino);
			buttonDestino.addActionListener(this);
			panelEvtevex.add(buttonDestino, c);
			
			c.gridx++;
			c.gridwidth = 4;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrDestino.setMinimumSize(d);
			labelVlrDestino.setPreferredSize(d);
			panelEvtevex.add(labelVlrDestino, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			labelUsuarioErro.setLabelFor(textUsuarioErro);
			labelUsuarioErro.setDisplayedMnemonic('r');
			panelEvtevex.add(labelUsuarioErro, c);
			
			c.gridx++;
			textUsuarioErro.setMinimumSize(d = new Dimension(80, 20));
			textUsuarioErro.setPreferredSize(d);
			panelEvtevex.add(textUsuarioErro, c);
			
			c.gridx++;
			buttonUsuarioErro.setMinimumSize(d = new Dimension(20, 20));
			buttonUsuarioErro.setPreferredSize(d);
			buttonUsuarioErro.setFocusable(false);
			Funcoes.imagemPesquisa(buttonUsuarioErro);
			buttonUsuarioErro.addActionListener(this);
			panelEvtevex.add(buttonUsuarioErro, c);
			
			c.gridx++;
			c.gridwidth = 4;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelVlrUsuarioErro.setMinimumSize(d);
			labelVlrUsuarioErro.setPreferredSize(d);
			panelEvtevex.add(labelVlrUsuarioErro, c);

			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			labelIPEvtevex.setLabelFor(textIPEvtevex);
			labelIPEvtevex.setDisplayedMnemonic('I');
			panelEvtevex.add(labelIPEvtevex, c);

			c.gridx++;
			c.gridwidth = 3;
			// The IP and port fields span three columns and do not stretch, because weightx is
			// still 0.
			textIPEvtevex.setMinimumSize(d = new Dimension(125, 20));
			textIPEvtevex.setPreferredSize(d);
			panelEvtevex.add(textIPEvtevex, c);

			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			labelPortaEvtevex.setLabelFor(textPortaEvtevex);
			labelPortaEvtevex.setDisplayedMnemonic('P');
			panelEvtevex.add(labelPortaEvtevex, c);

			c.gridx++;
			c.gridwidth = 3;
			textPortaEvtevex.setMinimumSize(d = new Dimension(80, 20));
			textPortaEvtevex.setPreferredSize(d);
			panelEvtevex.add(textPortaEvtevex, c);

			c.gridy++;
			c.gridx = 0;
			// Each check box gets its own row and spans seven columns from column 0, with no fill.
			c.gridwidth = 7;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			panelEvtevex.add(checkIgnorarResultadosDigitados,c);
			
			c.gridy++;
			panelEvtevex.add(checkIgnorarPedidoNaoLocalizado,c);
			
			c.gridy++;
			panelEvtevex.add(checkUtilizarZeroNumeroGuia,c);

			
			// New constraints for the MV panel, so the gridwidth and fill left over from the
			// Evtevex rows do not carry over.
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;

			labelIPMV.setLabelFor(textIPMV);
			labelIPMV.setDisplayedMnemonic('W');
			panelMV.add(labelIPMV, c);

			c.gridx++;
			textIPMV.setMinimumSize(d = new Dimension(120, 20));
			textIPMV.setPreferredSize(d);			
			panelMV.add(textIPMV, c);

			c.gridx++;
			// insetsEspaco puts a 20 pixel gap before the second and third label of a row.
			// insetsNormal is restored before each field.
			c.insets = insetsEspaco;
			panelMV.add(labelPortaMV, c);

			c.insets = insetsNormal;
			c.gridx++;
			textPortaMV.setMinimumSize(d = new Dimension(90, 20));
			textPortaMV.setPreferredSize(d);			
			panelMV.add(textPortaMV, c);

			c.gridx++;
			c.insets = insetsEspaco;
			labelVersao.setLabelFor(comboVersao);
			labelVersao.setDisplayedMnemonic('V');
			panelMV.add(labelVersao, c);

			c.insets = insetsNormal;
			c.gridx++;
			// comboVersao reuses d from the MV port field, so it is 90x20.
			comboVersao.setMinimumSize(d);
			comboVersao.setPreferredSize(d);			
			panelMV.add(comboVersao, c);

			// An empty label with weightx 1 takes the spare width, so the MV fields stay packed to
			// the left.
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelMV.add(new JLabel(), c);		

			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			
			labelIdentificacaoCliente.setLabelFor(textIdentificacaoCliente);
			labelIdentificacaoCliente.setDisplayedMnemonic('n');
			panelMV.add(labelIdentificacaoCliente, c);
			
			c.gridx++;
			textIdentificacaoCliente.setMinimumSize(d = new Dimension(120, 20));
			textIdentificacaoCliente.setPreferredSize(d);
			panelMV.add(textIdentificacaoCliente, c);

			c.gridx++;
			c.insets = insetsEspaco;
			panelMV.add(labelUsuarioMV, c);
			
			c.gridx++;
			textUsuarioMV.setMinimumSize(d = new Dimension(120, 20));
			textUsuarioMV.setPreferredSize(d);
			c.insets = insetsNormal;
			panelMV.add(textUsuarioMV, c);

			c.gridx++;
			c.insets = insetsEspaco;
			labelSenhaMV.setLabelFor(textSenhaMV);
			labelSenhaMV.setDisplayedMnemonic('h');
			panelMV.add(labelSenhaMV, c);

			c.insets = insetsNormal;
			c.gridx++;
			textSenhaMV.setMinimumSize(d = new Dimension(90, 20));
			textSenhaMV.setPreferredSize(d);			
			panelMV.add(textSenhaMV, c);

			JPanel panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JPanel panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			
			panelBotoesEsquerda.add(buttonAssociarFiliais);
			panelBotoesEsquerda.add(buttonAssociarUsuarios);
			
			panelBotoesDireita.add(buttonSalvar);
			panelBotoesDireita.add(buttonCancelar);

			panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);
			panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);		
			
			Funcoes.montaEnter(panelMV);
			Funcoes.montaEnter(panelEvtevex);
			Funcoes.montaEnter(panelBotoes);
			
			// Runs last, after every field exists, because it attaches listeners to them.
			montaAcoesCamposTexto();
		}
		
		/**
		 * One key listener and one focus listener are shared by the six lookup fields and dispatch
		 * on the event source. F2 calls the matching pesquisa method, which opens a search dialog.
		 * Losing focus calls the matching busca method with the typed text. Both kinds update the
		 * code field and its description label.
		 */
		private void montaAcoesCamposTexto(){
			
			KeyAdapter keyAdapter = new KeyAdapter(){
				public void keyPressed(KeyEvent e) {

					if(e.getKeyCode() != KeyEvent.VK_F2)
						return;

					if(e.getSource() == textUsuarioIntegracao) {
						pesquisaUsuarioIntegracao();
					} else if(e.getSource() == textUsuarioErro) {
						pesquisaUsuarioErro();
					} else if(e.getSource() == textEstacao) {
						pesquisaEstacao();
					} else if(e.getSource() == textMedico) {
						pesquisaMedico();
					} else if(e.getSource() == textColeta) {
						pesquisaColeta();
					} else if(e.getSource() == textDestino) {
						pesquisaDestino();
					}
				}
			};

			FocusAdapter focusAdapter = new FocusAdapter(){
				public void focusLost(FocusEvent e){
					if(e.getSource() == textUsuarioIntegracao) {
						buscaUsuarioIntegracao(textUsuarioIntegracao.getText());
					} else if(e.getSource() == textUsuarioErro) {
						buscaUsuarioErro(textUsuarioErro.getText());
					} else if(e.getSource() == textEstacao) {
						buscaEstacao(textEstacao.getText());
					} else if(e.getSource() == textMedico) {
						// The médico lookup also uses the current conselho and UF choices. The
						// combos have no listener here, so changing them later does not run the
						// lookup again until textMedico loses focus.
						buscaMedico(textMedico.getText(), comboConselho.getSelectedItem().toString(), comboUFMedico.getSelectedItem().toString());
					} else if(e.getSource() == textColeta) {						
						buscaColeta(textColeta.getText());
					} else if(e.getSource() == textDestino) {
						buscaDestino(textDestino.getText());
					}
				}				
			};
			
			textUsuarioIntegracao.addKeyListener(keyAdapter);
			textEstacao.addKeyListener(keyAdapter);
			textMedico.addKeyListener(keyAdapter);
			textColeta.addKeyListener(keyAdapter);
			textDestino.addKeyListener(keyAdapter);
			textUsuarioErro.addKeyListener(keyAdapter);

			textUsuarioIntegracao.addFocusListener(focusAdapter);
			textEstacao.addFocusListener(focusAdapter);
			textMedico.addFocusListener(focusAdapter);
			textColeta.addFocusListener(focusAdapter);
			textDestino.addFocusListener(focusAdapter);
			textUsuarioErro.addFocusListener(focusAdapter);
		}
		
		/**
		 * Opens the search over DestinoService. A selected record fills the code and the
		 * description, and a null result clears both.
		 */
		private void pesquisaDestino() {
			
			DestinoService destinoService = new DestinoService();
			
			DestinoVO destinoVO = (DestinoVO) destinoService.pesquisaVO(this, new DestinoVO(), "Pesquisando destinos", true);
			
			if(destinoVO != null){
				textDestino.setText(destinoVO.getCodigo());
				labelVlrDestino.setText(destinoVO.getDescricao());
			} else {
				textDestino.clear();
				labelVlrDestino.setText("");
			}
		}

		/**
		 * Empty text clears both fields. A match rewrites the code as stored. No match keeps the
		 * typed code and shows Não cadastrado, which validaCampos rejects. A ThreadDaoException
		 * shows the error, clears the fields and moves focus back here.
		 */
		private void buscaDestino(String codigo) {
			
			if(Funcoes.textoVazio(codigo)){
				textDestino.clear();
				labelVlrDestino.setText("");
				return;
			}
			
			DestinoService destino = new DestinoService();
			
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			// The key includes Variaveis.filialPadrao, so destino, coleta and médico lookups are
			// limited to the default filial.
			chaves.put("fil_codigo", Variaveis.filialPadrao);
			chaves.put("des_codigo", codigo);

			try {
				
				DestinoVO destinoVO = (DestinoVO) destino.getVO(chaves);
				
				if(destinoVO != null){
					textDestino.setText(destinoVO.getCodigo());
					labelVlrDestino.setText(destinoVO.getDescricao());

				} else {
					labelVlrDestino.setText("Não cadastrado");
				}

			} catch(ThreadDaoException e){
				ErrorLogger.mostraMensagem(this, "Destino não identificado", e.getStackTrace());
				textDestino.clear();
				labelVlrDestino.setText("");
				ScreenUtil.requisitarFoco(textDestino);
			}
		}
		
		/**
		 * Same flow as pesquisaDestino, over ColetaService.
		 */
		private void pesquisaColeta() {

			ColetaService coletaService = new ColetaService();
			
			ColetaVO coletaVO = (ColetaVO) coletaService.pesquisaVO(this, new ColetaVO(), "Pesquisando coletas", true);
			
			if(coletaVO != null){				
				textColeta.setText(coletaVO.getCodigo());
				labelVlrColeta.setText(coletaVO.getDescricao());
			} else {
				textColeta.clear();
				labelVlrColeta.setText("");
			}
		}

		/**
		 * Same flow as buscaDestino, with the key fil_codigo plus col_codigo.
		 */
		private void buscaColeta(String codigo) {
			
			if(Funcoes.textoVazio(codigo)){
				textColeta.clear();
				labelVlrColeta.setText("");
				return;
			}
			
			ColetaService coleta = new ColetaService();
			
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", Variaveis.filialPadrao);
			chaves.put("col_codigo", codigo);

			try {
				
				ColetaVO coletaVO = (ColetaVO) coleta.getVO(chaves);
				
				if(coletaVO != null){
					textColeta.setText(coletaVO.getCodigo());
					labelVlrColeta.setText(coletaVO.getDescricao());

				} else {
					labelVlrColeta.setText("Não cadastrado");
				}

			} catch(ThreadDaoException e){
				ErrorLogger.mostraMensagem(this, "Coleta não identificada", e.getStackTrace());
				textColeta.clear();
				labelVlrColeta.setText("");
				ScreenUtil.requisitarFoco(textColeta);
			}
		}
		
		/**
		 * A selection fills the CRM and selects the record's conselho and UF in the combos. A null
		 * result clears the CRM and puts both combos back at index 0.
		 */
		private void pesquisaMedico() {

			MedicoService medicoService = new MedicoService();
			
			MedicoVO medicoVO = (MedicoVO) medicoService.pesquisaVO(this, new MedicoVO(), "Pesquisando médicos", true);
			
			if(medicoVO != null){				
				textMedico.setText(medicoVO.getCrm());
				comboConselho.setSelectedItem(medicoVO.getConselho());
				comboUFMedico.setSelectedItem(medicoVO.getUf());
				labelVlrMedico.setText(medicoVO.getNome());
			} else {
				textMedico.clear();
				comboConselho.setSelectedIndex(0);
				comboUFMedico.setSelectedIndex(0);
				labelVlrMedico.setText("");
			}
		}

		/**
		 * The key has four parts: filial, CRM, conselho and UF. On a ThreadDaoException every
		 * médico input is reset, and focus goes to the conselho combo, the first of them.
		 */
		private void buscaMedico(String codigo, String conselho, String uf) {
			
			if(Funcoes.textoVazio(codigo)){
				textMedico.clear();
				comboConselho.setSelectedIndex(0);
				comboUFMedico.setSelectedIndex(0);
				labelVlrMedico.setText("");
				return;
			}
			
			MedicoService medico = new MedicoService();
			
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", Variaveis.filialPadrao);
			chaves.put("med_crm", codigo);
			chaves.put("med_conselho", conselho);
			chaves.put("med_uf", uf);

			try {
				
				MedicoVO medicoVO = (MedicoVO) medico.getVO(chaves);
				
				if(medicoVO != null){
					textMedico.setText(medicoVO.getCrm());
					comboConselho.setSelectedItem(medicoVO.getConselho());
					comboUFMedico.setSelectedItem(medicoVO.getUf());
					labelVlrMedico.setText(medicoVO.getNome());

				} else {
					labelVlrMedico.setText("Não cadastrado");
				}

			} catch(ThreadDaoException e){
				ErrorLogger.mostraMensagem(this, "Médico não identificado", e.getStackTrace());
				textMedico.clear();
				comboConselho.setSelectedIndex(0);
				comboUFMedico.setSelectedIndex(0);
				labelVlrMedico.setText("");
				ScreenUtil.requisitarFoco(comboConselho);
			}
		}

		private void pesquisaEstacao() {

			EstacaoService estacaoService = new EstacaoService();
			
			EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
			
			if(estacaoVO != null){				
				textEstacao.setText(estacaoVO.getCodigo().toString());
				labelVlrEstacao.setText(estacaoVO.getDescricao());
			} else {
				textEstacao.clear();
				labelVlrEstacao.setText("");
			}
		}

		/**
		 * Looks up by code alone, with no filial in the key. Any Exception is caught here, not
		 * only ThreadDaoException. The code is stored back through toString, so the VO's code is
		 * not a String.
		 */
		private void buscaEstacao(String codigo) {
			
			if(Funcoes.textoVazio(codigo)){
				textEstacao.clear();
				labelVlrEstacao.setText("");
				return;
			}
			
			EstacaoService estacao = new EstacaoService();

			try {
				
				EstacaoVO estacaoVO = (EstacaoVO) estacao.getVO(codigo);
				
				if(estacaoVO != null){
					textEstacao.setText(estacaoVO.getCodigo().toString());
					labelVlrEstacao.setText(estacaoVO.getDescricao());

				} else {
					labelVlrEstacao.setText("Não cadastrado");
				}

			} catch(Exception e){
				ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
				textEstacao.clear();
				labelVlrEstacao.setText("");
				ScreenUtil.requisitarFoco(textEstacao);
			}
		}

		private void pesquisaUsuarioIntegracao() {
			
			UsuarioService usuarioService = new UsuarioService();

			UsuarioVO usuarioVO = (UsuarioVO) usuarioService.pesquisaVO(this, new UsuarioVO(), "Pesquisando usuários", true);
			
			if(usuarioVO != null){				
				textUsuarioIntegracao.setText(usuarioVO.getCodigo());
				labelVlrUsuarioIntegracao.setText(usuarioVO.getDescricao());
			} else {
				textUsuarioIntegracao.clear();
				labelVlrUsuarioIntegracao.setText("");
			}
		}

		/**
		 * Looks up the Evtevex user by code alone and catches any Exception. An unknown code
		 * leaves Não cadastrado, which blocks validaCampos.
		 */
		private void buscaUsuarioIntegracao(String codigo) {
			
			if(Funcoes.textoVazio(codigo)){
				textUsuarioIntegracao.clear();
				labelVlrUsuarioIntegracao.setText("");
				return;
			}
			
			UsuarioService usuarioService = new UsuarioService();
			
			try {
				
				UsuarioVO usuarioVO = (UsuarioVO) usuarioService.getVO(codigo);
				
				if(usuarioVO != null){
					textUsuarioIntegracao.setText(usuarioVO.getCodigo());
					labelVlrUsuarioIntegracao.setText(usuarioVO.getDescricao());

				} else {
					labelVlrUsuarioIntegracao.setText("Não cadastrado");
				}

			} catch(Exception e){
				ErrorLogger.mostraMensagem(this, "Usuário não identificado", e.getStackTrace());
				textUsuarioIntegracao.clear();
				labelVlrUsuarioIntegracao.setText("");
				ScreenUtil.requisitarFoco(textUsuarioIntegracao);
			}
		}
		
		/**
		 * Same flow as pesquisaUsuarioIntegracao, for the user stored under usrerro.
		 */
		private void pesquisaUsuarioErro() {
			
			UsuarioService usuarioService = new UsuarioService();

			UsuarioVO usuarioVO = (UsuarioVO) usuarioService.pesquisaVO(this, new UsuarioVO(), "Pesquisando usuários", true);
			
			if(usuarioVO != null){				
				textUsuarioErro.setText(usuarioVO.getCodigo());
				labelVlrUsuarioErro.setText(usuarioVO.getDescricao());
			} else {
				textUsuarioErro.clear();
				labelVlrUsuarioErro.setText("");
			}
		}

		/**
		 * Same flow as buscaUsuarioIntegracao, for the error user field.
		 */
		private void buscaUsuarioErro(String codigo) {
			
			if(Funcoes.textoVazio(codigo)){
				textUsuarioErro.clear();
				labelVlrUsuarioErro.setText("");
				return;
			}
			
			UsuarioService usuarioService = new UsuarioService();
			
			try {
				
				UsuarioVO usuarioVO = (UsuarioVO) usuarioService.getVO(codigo);
				
				if(usuarioVO != null){
					textUsuarioErro.setText(usuarioVO.getCodigo());
					labelVlrUsuarioErro.setText(usuarioVO.getDescricao());
				} else {
					labelVlrUsuarioErro.setText("Não cadastrado");
				}

			} catch(Exception e){
				ErrorLogger.mostraMensagem(this, "Usuário não reconhecido", e.getStackTrace());
				textUsuarioErro.clear();
				labelVlrUsuarioErro.setText("");
				ScreenUtil.requisitarFoco(textUsuarioErro);
			}
		}

		/**
		 * The six search buttons share the pesquisa methods with the F2 key. The other buttons
		 * close the dialog or open the association dialogs.
		 */
		public void actionPerformed(ActionEvent e) {

			if(e.getSource() == buttonUsuarioIntegracao) {
				pesquisaUsuarioIntegracao();
			} else if(e.getSource() == buttonUsuarioErro) {
				pesquisaUsuarioErro();
			} else if(e.getSource() == buttonEstacao) {
				pesquisaEstacao();
			} else if(e.getSource() == buttonMedico) {
				pesquisaMedico();
			} else if(e.getSource() == buttonColeta) {
				pesquisaColeta();
			} else if(e.getSource() == buttonDestino) {
				pesquisaDestino();
			} else if(e.getSource() == buttonCancelar) {
				cancelar();
			} else if(e.getSource() == buttonSalvar) {
				salvar();
			} else if(e.getSource() == buttonAssociarUsuarios) {
				associarUsuarios();
			} else if(e.getSource() == buttonAssociarFiliais) {
				associarFiliais();
			}
		}
		
		/**
		 * Opens the modal user association dialog with the current default MV user. That dialog
		 * saves its rows itself. Here only the default code is copied back, and only when it
		 * reports ok, so Cancelar keeps the previous value.
		 */
		private void associarUsuarios(){
			AssociarUsuariosMV janela = new AssociarUsuariosMV(this);
			
			janela.carregaDados(codigoUsuarioPadrao);
			
			janela.setVisible(true);
			
			if(janela.isOk()) {
				codigoUsuarioPadrao = janela.getCodigoUsuarioPadrao();
			}
		}

		/**
		 * Nothing is read back. The dialog saves its own rows, and validaCampos later counts the
		 * stored filial rows.
		 */
		private void associarFiliais(){
			AssociarFiliaisMV janela = new AssociarFiliaisMV(this);

			janela.carregaDados();

			janela.setVisible(true);
		}

		private void cancelar(){
			ok = false;
			setVisible(false);
		}

		/**
		 * On a failed validation the dialog stays open, and ok stays false for configurar.
		 */
		private void salvar(){
			ok = validaCampos();
			
			if(ok) {
				setVisible(false);
			}
			
		}
		
		/**
		 * Checks run in a fixed order and stop at the first failure, showing a warning and
		 * focusing the field. A lookup field fails when it is empty or when its description reads
		 * Não cadastrado. After the lookups come the Evtevex IP and port, the MV IP and port, the
		 * client identification, the MV user and password, the default MV user and the stored
		 * filial count.
		 */
		private boolean validaCampos(){
			
			if(Funcoes.textoVazio(textUsuarioIntegracao) || (labelVlrUsuarioIntegracao.getText().equals("Não cadastrado"))){
				Funcoes.mensagem(this, "O usuário da integração deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textUsuarioIntegracao);
				return false;
			}
			
			if(Funcoes.textoVazio(textEstacao) || (labelVlrEstacao.getText().equals("Não cadastrado"))){
				Funcoes.mensagem(this, "A estação da integração deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textEstacao);
				return false;
			}
			
			if(Funcoes.textoVazio(textMedico) || (labelVlrMedico.getText().equals("Não cadastrado"))){
				Funcoes.mensagem(this, "O médico da integração deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textMedico);
				return false;
			}
			
			if(Funcoes.textoVazio(textColeta) || (labelVlrColeta.getText().equals("Não cadastrado"))){
				Funcoes.mensagem(this, "A coleta da integração deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textColeta);
				return false;
			}
			
			if(Funcoes.textoVazio(textDestino) || (labelVlrDestino.getText().equals("Não cadastrado"))){
				Funcoes.mensagem(this, "O destino da integração deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDestino);
				return false;
			}
			
			if (Funcoes.textoVazio(textIPEvtevex)){
				Funcoes.mensagem(this, "O endereço IP do webservice do Evtevex deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textIPEvtevex);
				return false;
			}

			if (!textIPEvtevex.getText().matches("\\d{1,3}(\\.\\d{1,3}){3}")){
				Funcoes.mensagem(this, "O endereço IP do webservice do Evtevex é inválido.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textIPEvtevex);
				return false;
			}

			if (Funcoes.textoVazio(textPortaEvtevex)){
				Funcoes.mensagem(this, "A porta do webservice do Evtevex deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textPortaEvtevex);
				return false;
			}
			
			// Parsed only after the emptiness check. Only the upper bound is compared, so 70000 is
			// rejected and 0 passes.
			int portaAux = Integer.parseInt(textPortaEvtevex.getText());
			
			if (portaAux > 65535){
				Funcoes.mensagem(this, "A porta do webservice do Evtevex deve ser menor ou igual a 65535.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textPortaEvtevex);
				return false;
			}
			
			if (Funcoes.textoVazio(textIPMV)){
				Funcoes.mensagem(this, "O endereço IP do webservice do sistema MV deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textIPMV);
				return false;
			}

			if (!textIPMV.getText().matches("\\d{1,3}(\\.\\d{1,3}){3}")){
				Funcoes.mensagem(this, "O endereço IP do webservice do sistema MV é inválido.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textIPMV);
				return false;
			}

			if (Funcoes.textoVazio(textPortaMV)){
				Funcoes.mensagem(this, "A porta do webservice da MV deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textPortaMV);
				return false;
			}
			
			portaAux = Integer.parseInt(textPortaMV.getText());
			
			if (portaAux > 65535){
				Funcoes.mensagem(this, "A porta do webservice do sistema MV deve ser menor ou igual a 65535.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textPortaMV);
				return false;
			}
			
			if(Funcoes.textoVazio(textIdentificacaoCliente)){
				Funcoes.mensagem(this, "A identificação do cliente no sistema MV deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textIdentificacaoCliente);
				return false;
			}
			
			if(Funcoes.textoVazio(textUsuarioMV)){
				Funcoes.mensagem(this, "O código do usuário na MV deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textUsuarioMV);
				return false;
			}
			
			if(Funcoes.textoVazio(textSenhaMV)){
				Funcoes.mensagem(this, "A senha do usuário na MV deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textSenhaMV);
				return false;
			}
			
			// The default user is set in AssociarUsuariosMV and not in a field here, so focus goes
			// to the Associar Usuários button.
			if(Funcoes.textoVazio(codigoUsuarioPadrao)){
				Funcoes.mensagem(this, "O usuário padrão do MV deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(buttonAssociarUsuarios);
				return false;
			}

			DadosIntegracaoHospitalService service = new DadosIntegracaoHospitalService();

			try {
				// Counts stored "F" rows through the service, not rows in any open table. Filial
				// associations must have been saved through AssociarFiliaisMV before Salvar
				// succeeds here.
				int qtdeFiliais = service.getQuantidadeAssociacoes("F");
				
				if(qtdeFiliais == 0){
					Funcoes.mensagem(this, "Não há associações de filiais informadas.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(buttonAssociarFiliais);
					return false;
				}
				
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Erro ao verificar as associações de filiais.\n"+e.getMessage(),e.getStackTrace());
				return false;
			}

			return true;
		}
		

		/**
		 * A null string leaves every field as it is. The lookups run first, so each code and
		 * description comes from the database, and a missing tag reaches the busca methods, which
		 * clear on empty. The remaining values are copied as text, and flags become check boxes.
		 */
		public void setXML(String xml){
			
			if(xml == null)
				return;
			
			buscaUsuarioIntegracao(StringUtil.getValor(xml,USUARIO_INTEGRACAO_EVTEVEX));
			buscaEstacao(StringUtil.getValor(xml, ESTACAO_INTEGRACAO));
			buscaMedico(StringUtil.getValor(xml, CRM_MEDICO),
								 StringUtil.getValor(xml, CONSELHO_MEDICO),
								 StringUtil.getValor(xml, UF_MEDICO));
			buscaColeta(StringUtil.getValor(xml, COLETA));
			buscaDestino(StringUtil.getValor(xml, DESTINO));
			buscaUsuarioErro(StringUtil.getValor(xml, USUARIO_ERRO));
			
			// setSelectedItem on a non-editable JComboBox ignores a value that is not in its list,
			// so an unknown UF keeps the current selection.
			comboUF.setSelectedItem(StringUtil.getValor(xml, UF));

			if (!Funcoes.textoVazio(StringUtil.getValor(xml, VERSAO_XML))) {
				// Integer.parseInt throws NumberFormatException for non-numeric text such as "v1".
				// Nothing here catches it, so it reaches the caller of setXML.
				comboVersao.setSelectedItem(IntegracaoHospitalMV.Versao.getVersao(Integer.parseInt(StringUtil.getValor(xml, VERSAO_XML))));
			} else {
				comboVersao.setSelectedIndex(0);
			}
			
			textIPMV.setText(StringUtil.getValor(xml, IP_WEBSERVICE_MV));			
			textPortaMV.setText(StringUtil.getValor(xml, PORTA_WEBSERVICE_MV));
			textIdentificacaoCliente.setText(StringUtil.getValor(xml, IDENTIFICACAO_CLIENTE));
			textUsuarioMV.setText(StringUtil.getValor(xml, USUARIO_MV));
			textSenhaMV.setText(StringUtil.getValor(xml, SENHA_MV));
			textIPEvtevex.setText(StringUtil.getValor(xml, IP_WEBSERVICE_EVTEVEX));			
			textPortaEvtevex.setText(StringUtil.getValor(xml, PORTA_WEBSERVICE_EVTEVEX));

			String valorCheck = StringUtil.getValor(xml, IGNORAR_RESULTADOS_JA_DIGITADOS);
			
			// Normalised to "" so that equalsIgnoreCase is not called on a null. "t" and "T"
			// select the box, and "f" or a missing tag clears it.
			if(Funcoes.textoVazio(valorCheck))
				valorCheck = "";
			
			checkIgnorarResultadosDigitados.setSelected(valorCheck.equalsIgnoreCase("t"));
			
			valorCheck = StringUtil.getValor(xml, IGNORAR_PEDIDO_NAO_LOCALIZADO);
			
			if(Funcoes.textoVazio(valorCheck))
				valorCheck = "";
			
			checkIgnorarPedidoNaoLocalizado.setSelected(valorCheck.equalsIgnoreCase("t"));
			
			codigoUsuarioPadrao = StringUtil.getValor(xml, ASSOCIACAO_USUARIO_PADRAO_MV);

			valorCheck = StringUtil.getValor(xml, UTILIZAR_ZERO_NUMERO_GUIA);
			
			if(Funcoes.textoVazio(valorCheck))
				valorCheck = "";
			
			checkUtilizarZeroNumeroGuia.setSelected(valorCheck.equalsIgnoreCase("t"));
		}
		
		/**
		 * Opens IntegracaoHospital and writes every field under its tag in the order below. Flags
		 * become t or f, and the version becomes its code. The default MV user tag is added only
		 * when it is set. On any exception a message is shown and null is returned, and configurar
		 * stores that null when ok is true.
		 */
		public String getXML() {
			
			XMLStringBuilder xml = new XMLStringBuilder();
			
			try {
				
				xml.abrir("IntegracaoHospital");
				
				xml.escrever("NomeIntegracaoHospital",getNomeIntegracaoHospital());
				xml.escrever(USUARIO_INTEGRACAO_EVTEVEX,textUsuarioIntegracao.getText());
				xml.escrever(ESTACAO_INTEGRACAO,textEstacao.getText());
				xml.escrever(CRM_MEDICO,textMedico.getText());				
				xml.escrever(CONSELHO_MEDICO, comboConselho.getSelectedItem().toString());
				xml.escrever(UF_MEDICO, comboUFMedico.getSelectedItem().toString());
				xml.escrever(COLETA, textColeta.getText());
				xml.escrever(DESTINO, textDestino.getText());
				xml.escrever(USUARIO_ERRO,textUsuarioErro.getText());
				xml.escrever(UF, comboUF.getSelectedItem().toString());
				xml.escrever(VERSAO_XML, ""+((IntegracaoHospitalMV.Versao)comboVersao.getSelectedItem()).getCodigo());
				xml.escrever(IP_WEBSERVICE_EVTEVEX,textIPEvtevex.getText());
				xml.escrever(PORTA_WEBSERVICE_EVTEVEX,textPortaEvtevex.getText());
				xml.escrever(IP_WEBSERVICE_MV,textIPMV.getText());
				xml.escrever(PORTA_WEBSERVICE_MV,textPortaMV.getText());
				xml.escrever(IDENTIFICACAO_CLIENTE, textIdentificacaoCliente.getText());
				xml.escrever(USUARIO_MV, textUsuarioMV.getText());
				xml.escrever(SENHA_MV, textSenhaMV.getText());
				xml.escrever(IGNORAR_RESULTADOS_JA_DIGITADOS, checkIgnorarResultadosDigitados.isSelected() ? "t" : "f");
				xml.escrever(IGNORAR_PEDIDO_NAO_LOCALIZADO, checkIgnorarPedidoNaoLocalizado.isSelected() ? "t" : "f");
				xml.escrever(UTILIZAR_ZERO_NUMERO_GUIA, checkUtilizarZeroNumeroGuia.isSelected() ? "t" : "f");
				
				if(!Funcoes.textoVazio(codigoUsuarioPadrao))
					xml.escrever(ASSOCIACAO_USUARIO_PADRAO_MV,codigoUsuarioPadrao);
				
				xml.fechar("IntegracaoHospital");
					
			} catch(Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n"+e.getMessage(), e.getStackTrace());
				return null;
			}

			return xml.getXML();
		}
		
		public boolean ok() {
			return ok;
		}
	}
	
	/**
	 * Modal dialog that edits the default MV user and a table of Evtevex user to MV code pairs.
	 * Column 0 holds the UsuarioVO itself, so editing and saving read it back. Salvar checks the
	 * default user, replaces the stored "U" rows with the table and sets isOk, and then the caller
	 * reads getCodigoUsuarioPadrao.
	 */
	class AssociarUsuariosMV extends JDialog implements ActionListener{

		private static final int COLUNA_CODIGO_USUARIO_EVTEVEX = 0;
		private static final int COLUNA_NOME_USUARIO_EVTEVEX = 1;
		private static final int COLUNA_CODIGO_USUARIO_MV = 2;

		private JPanel panelUsuarioPadrao = new JPanel(new GridBagLayout());
		private JPanel panelUsuariosAssociados = new JPanel(new GridBagLayout());
		private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		private JLabel labelUsuarioPadraoMV = new JLabel("Código Usuário MV:");
		private JLabel labelUsuarioEvtevex = new JLabel("Usuário Evtevex");
		private JLabel labelCodigoMV = new JLabel("Código MV");
		private JLabel labelVlrUsuarioEvtevex = new JLabel();
		
		private TTextField textUsuarioPadrao = new TTextField(50, TTextField.TEXTO);
		private TTextField textUsuarioEvtevex = new TTextField(20, TTextField.TEXTO);
		private TTextField textUsuarioMV = new TTextField(50, TTextField.TEXTO);
		private JButton buttonBuscaUsuarioEvtevex = ComponenteFactory.novoJButton(this,true);
		private JButton buttonOKUsuario = ComponenteFactory.novoJButton("OK", 'K', this);
		private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

		private ModeloGridTable modeloUsuarios = new ModeloGridTable(new String[] {"Código","Nome Usuário Evtevex","Código MV"});
		private JTable tableUsuarios = new JTable(modeloUsuarios);
		private JScrollPane scrollUsuarios = new JScrollPane(tableUsuarios);
		
		/**
		 * Set by Cancelar to false and by Salvar to the result of validaCampos. The caller reads
		 * it after the modal setVisible returns.
		 */
		private boolean isOk = false;
		/**
		 * The Evtevex user currently chosen by search, by lookup or by the Space edit.
		 * adicionaUsuario requires it to be non-null and clears it after each add.
		 */
		private UsuarioVO usuarioAux = null;
		/**
		 * Index of the row loaded for editing, or -1 when OK should append a new row.
		 */
		private int linhaEdicao = -1;
		
		public AssociarUsuariosMV(Window owner){
			super(owner, "Associando usuários");
			montaTela(owner);
		}

		private void montaTela(Window owner){
			
			setSize(new Dimension(550, 400));
			setResizable(false);
			setLocationRelativeTo(owner);
			setModal(true);

			panelUsuarioPadrao.setBorder(new TitledBorder("Usuário Padrão"));
			panelUsuariosAssociados.setBorder(new TitledBorder("Usuários Associados"));

			setLayout(new BorderLayout());
			add(panelUsuarioPadrao, BorderLayout.NORTH);
			add(panelUsuariosAssociados, BorderLayout.CENTER);
			add(panelBotoes, BorderLayout.SOUTH);

			ScreenUtil.setBorda(new Component[] {labelVlrUsuarioEvtevex}, new TitledBorder(""));

			Insets insetsNormal = new Insets(1, 0, 1, 1);
			
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;

			labelUsuarioPadraoMV.setLabelFor(textUsuarioPadrao);
			labelUsuarioPadraoMV.setDisplayedMnemonic('U');
			
			panelUsuarioPadrao.add(labelUsuarioPadraoMV, c);		
			c.gridx++;
			
			Dimension d;
			textUsuarioPadrao.setMinimumSize(d = new Dimension(150, 20));
			textUsuarioPadrao.setPreferredSize(d);
			panelUsuarioPadrao.add(textUsuarioPadrao, c);
			
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			panelUsuarioPadrao.add(new JLabel(), c);
			
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 1;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;
			c.gridwidth = 3;

			labelUsuarioEvtevex.setLabelFor(textUsuarioEvtevex);
			labelUsuarioEvtevex.setDisplayedMnemonic('J');
			panelUsuariosAssociados.add(labelUsuarioEvtevex, c);
		
			c.gridx += 3;
			c.gridwidth = 2;
			labelCodigoMV.setLabelFor(textUsuarioMV);
			labelCodigoMV.setDisplayedMnemonic('M');
			panelUsuariosAssociados.add(labelCodigoMV, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			textUsuarioEvtevex.setMinimumSize(d = new Dimension(80, 20));
			textUsuarioEvtevex.setPreferredSize(d);
			panelUsuariosAssociados.add(textUsuarioEvtevex, c);
			
			c.gridx++;
			buttonBuscaUsuarioEvtevex.setMinimumSize(d = new Dimension(20, 20));
			buttonBuscaUsuarioEvtevex.setPreferredSize(d);
			buttonBuscaUsuarioEvtevex.setFocusable(false);
			panelUsuariosAssociados.add(buttonBuscaUsuarioEvtevex, c);
			
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			labelVlrUsuarioEvtevex.setMinimumSize(d = new Dimension(20, 20));
			labelVlrUsuarioEvtevex.setPreferredSize(d);
			panelUsuariosAssociados.add(labelVlrUsuarioEvtevex, c);
			
			c.gridx++;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			textUsuarioMV.setMinimumSize(d = new Dimension(150, 20));
			textUsuarioMV.setPreferredSize(d);
			panelUsuariosAssociados.add(textUsuarioMV, c);
			
			c.gridx++;
			buttonOKUsuario.setMinimumSize(d = new Dimension(40, 20));
			buttonOKUsuario.setPreferredSize(d);
			panelUsuariosAssociados.add(buttonOKUsuario, c);
						
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 5;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			panelUsuariosAssociados.add(scrollUsuarios, c);

			panelBotoes.add(buttonSalvar);
			panelBotoes.add(buttonCancelar);

			Funcoes.montaEnter(panelUsuarioPadrao);
			Funcoes.montaEnter(panelUsuariosAssociados);
			Funcoes.montaEnter(panelBotoes);

			modeloUsuarios.setColumnSize(new int[]{100,0,120}, tableUsuarios);
			tableUsuarios.getTableHeader().addMouseListener(modeloUsuarios);					

			textUsuarioEvtevex.addFocusListener(new FocusAdapter(){
				public void focusLost(FocusEvent e) {
					buscaUsuarioEvtevex(textUsuarioEvtevex.getText());
				}
			});
			
			textUsuarioEvtevex.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent e) {
					if(e.getKeyCode() == KeyEvent.VK_F2) {
						pesquisaUsuarioEvtevex();
					}
				}
			});

			tableUsuarios.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent e) {
					// Space loads the selected row into the edit fields: the user object, its code
					// and name, and the MV code. linhaEdicao marks that row, so OK overwrites it
					// instead of appending.
					if(e.getKeyCode() == KeyEvent.VK_SPACE) {
						linhaEdicao = tableUsuarios.getSelectedRow(); 
						
						if(linhaEdicao < 0) {
							return;
						}
						
						usuarioAux = (UsuarioVO)modeloUsuarios.getValueAt(linhaEdicao, COLUNA_CODIGO_USUARIO_EVTEVEX);
						
						textUsuarioEvtevex.setText(usuarioAux.getCodigo());
						labelVlrUsuarioEvtevex.setText(usuarioAux.getNome());
						textUsuarioMV.setText(modeloUsuarios.getValueAt(linhaEdicao, COLUNA_CODIGO_USUARIO_MV).toString());
						
						ScreenUtil.requisitarFoco(textUsuarioEvtevex);
					} else if((e.getKeyCode() == KeyEvent.VK_DELETE) && tableUsuarios.getSelectedRow() > -1) {
						if(Funcoes.mensagem(AssociarUsuariosMV.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
							modeloUsuarios.removeLine(tableUsuarios.getSelectedRow());
							ScreenUtil.requisitarFoco(textUsuarioEvtevex);
						}
					}
				}
			});
			
			// Any selection change after a row was loaded drops the edit. The fields are cleared
			// and linhaEdicao goes back to -1, so OK appends instead. usuarioAux is left as it
			// was.
			tableUsuarios.getSelectionModel().addListSelectionListener(e->{
				if(linhaEdicao > -1){
					textUsuarioEvtevex.clear();						
					labelVlrUsuarioEvtevex.setText("");
					textUsuarioMV.clear();
					linhaEdicao = -1;
				}
			});
		}

		public void actionPerformed(ActionEvent e) {

			if(e.getSource() == buttonBuscaUsuarioEvtevex) {
				pesquisaUsuarioEvtevex();
			} else if(e.getSource() == buttonCancelar) {
				isOk = false;
				setVisible(false);
			} else if(e.getSource() == buttonSalvar) {
				// isOk takes the validation result. salvarUsuariosAssociados shows its own errors
				// and returns nothing, so after a valid form the dialog closes with isOk true
				// either way.
				if(this.isOk = validaCampos()) {
					this.salvarUsuariosAssociados();
					setVisible(false);
				}
			} else if(e.getSource() == buttonOKUsuario) {
				adicionaUsuario();
			}
		}
		
		/**
		 * Only the default MV user is required. An empty association table can be saved.
		 */
		private boolean validaCampos() {
			
			if(Funcoes.textoVazio(textUsuarioPadrao)){
				Funcoes.mensagem(this, "O usuário padrão do MV deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textUsuarioPadrao);
				return false;
			}

			return true;
		}

		/**
		 * usuarioAux is non-null only after a search or lookup found a user, because a lookup that
		 * shows Não cadastrado sets it to null. An empty MV code is rejected next.
		 */
		private void adicionaUsuario(){
			
			if(usuarioAux == null){
				Funcoes.mensagem(this, "O usuário do Evtevex deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textUsuarioEvtevex);
				return;
			}
			
			if(Funcoes.textoVazio(textUsuarioMV)){
				Funcoes.mensagem(this, "O código do usuário do MV deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textUsuarioMV);
				return;
			}

			// In edit mode no duplicate check is made, so a row can be changed to a Evtevex user
			// already listed. The same MV code may appear on several rows.
			if(linhaEdicao > -1) {
				modeloUsuarios.setValueAt(usuarioAux, linhaEdicao, COLUNA_CODIGO_USUARIO_EVTEVEX);
				modeloUsuarios.setValueAt(usuarioAux.getNome(), linhaEdicao, COLUNA_NOME_USUARIO_EVTEVEX);
				modeloUsuarios.setValueAt(textUsuarioMV.getText(), linhaEdicao,COLUNA_CODIGO_USUARIO_MV);
			} else {

				//VALIDAÇÃO DE USUÁRIO JÁ ASSOCIADO
				for(int i=0;i<modeloUsuarios.getRowCount();i++){
					UsuarioVO aux = ((UsuarioVO)modeloUsuarios.getValueAt(i, COLUNA_CODIGO_USUARIO_EVTEVEX));
					
					// Compares Evtevex codes ignoring case.
					if(aux.getCodigo().equalsIgnoreCase(usuarioAux.getCodigo())) {
						Funcoes.mensagem(this, "O usuário do Evtevex já foi associado.", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(textUsuarioEvtevex);
						return;
					}
				}

				// The row stores the UsuarioVO itself, its name for display, and the MV code as
				// typed.
				modeloUsuarios.addLine(new Object[] {usuarioAux,usuarioAux.getNome(),textUsuarioMV.getText()});
			}
			
			// Resets the edit state after both an add and an edit, so the next OK starts from
			// empty fields.
			usuarioAux = null;
			textUsuarioEvtevex.clear();						
			labelVlrUsuarioEvtevex.setText("");
			textUsuarioMV.clear();
			linhaEdicao = -1;
			
			ScreenUtil.requisitarFoco(textUsuarioEvtevex);
		}
		
		/**
		 * The search result goes straight into usuarioAux, so cancelling a search also clears any
		 * earlier choice.
		 */
		private void pesquisaUsuarioEvtevex(){

			UsuarioService usuarioService = new UsuarioService();
			
			usuarioAux = (UsuarioVO) usuarioService.pesquisaVO(this, new UsuarioVO(), "Pesquisando usuários", true);
			
			if(usuarioAux != null){				
				textUsuarioEvtevex.setText(usuarioAux.getCodigo());
				labelVlrUsuarioEvtevex.setText(usuarioAux.getDescricao());
			} else {
				textUsuarioEvtevex.clear();
				labelVlrUsuarioEvtevex.setText("");
			}
		}

		/**
		 * usuarioAux is replaced by the lookup result, and becomes null when the code is not
		 * found.
		 */
		private void buscaUsuarioEvtevex(String codigo) {
			
			if(Funcoes.textoVazio(codigo)){
				textUsuarioEvtevex.clear();
				labelVlrUsuarioEvtevex.setText("");
				return;
			}
			
			UsuarioService usuarioService = new UsuarioService();
			
			try {
				
				usuarioAux = (UsuarioVO) usuarioService.getVO(codigo);
				
				if(usuarioAux != null){
					textUsuarioEvtevex.setText(usuarioAux.getCodigo());
					labelVlrUsuarioEvtevex.setText(usuarioAux.getDescricao());
				} else {
					labelVlrUsuarioEvtevex.setText("Não cadastrado");
				}

			} catch(Exception e){
				ErrorLogger.mostraMensagem(this, "Usuário não identificado", e.getStackTrace());
				textUsuarioEvtevex.clear();
				labelVlrUsuarioEvtevex.setText("");
				ScreenUtil.requisitarFoco(textUsuarioEvtevex);
			}
		}
		
		public boolean isOk() {
			return isOk;
		}

		/**
		 * Returns null for an empty field. The configurator's validaCampos treats that as a
		 * missing default user.
		 */
		public String getCodigoUsuarioPadrao() {
			
			if(!Funcoes.textoVazio(textUsuarioPadrao)){
				return textUsuarioPadrao.getText();
			}
			
			return null;
		}

		/**
		 * Calls removerAssociacoes("U") and then inserts one bean for each table row, finishing
		 * with Conexao.arquivaSQL. A failed removal or insert shows a message and returns, and a
		 * failed insert first calls Conexao.anulaSQL. A row whose XML cannot be closed is reported
		 * and skipped. If arquivaSQL fails, anulaSQL is called and no message is shown.
		 */
		public void salvarUsuariosAssociados() {
			
			DadosIntegracaoHospitalService service = new DadosIntegracaoHospitalService();

			try {
				service.removerAssociacoes("U");
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível remover as associações antigas.\n"+e.getMessage(),e.getStackTrace());
				return;
			}
						
			for(int i=0;i<modeloUsuarios.getRowCount();i++) {
				
				// The code is taken from toString of the column 0 object, and the MV code from the
				// text stored in column 2.
				String codigoUsuarioEvtevex = modeloUsuarios.getValueAt(i, COLUNA_CODIGO_USUARIO_EVTEVEX).toString();
				String codigoUsuarioMV= modeloUsuarios.getValueAt(i, COLUNA_CODIGO_USUARIO_MV).toString();
				
				XMLStringBuilder xml = new XMLStringBuilder();
				// Each row gets its own small XML: assusu holding assusujalis and asscodmv.
				// carregaDados reads back those two inner tags.
				xml.abrir(ConfiguradorIntegracaoMV.ASSOCIACAO_USUARIO);
				
				xml.escrever(ConfiguradorIntegracaoMV.ASSOCIACAO_USUARIO_EVTEVEX, codigoUsuarioEvtevex);
				xml.escrever(ConfiguradorIntegracaoMV.ASSOCIACAO_USUARIO_MV, codigoUsuarioMV);
				
				try {
					xml.fechar(ConfiguradorIntegracaoMV.ASSOCIACAO_USUARIO);
				} catch (XMLStringBuilderException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível montar XML de associação.\n"+e.getMessage(),e.getStackTrace());
					continue;
				}
				
				DadosIntegracaoHospitalBean bean = new DadosIntegracaoHospitalBean();
				
				bean.setCodigo(null);
				bean.setTipo("U");
				// The description holds the Evtevex user code here, while filial associations store
				// the MV code there.
				bean.setDescricao(codigoUsuarioEvtevex);
				bean.setConfiguracao(xml.getXML());
				
				try {
					service.insert(bean, null,Variaveis.filialPadrao, null);
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
					ErrorLogger.mostraMensagem(this, "Náo foi possível inserir associação.\n"+e.getMessage(),e.getStackTrace());
					return;
				}
			}
			
			try {
				Conexao.arquivaSQL();
			} catch (SQLException e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}
			}
		}

		/**
		 * A row whose Evtevex user cannot be loaded is reported and left out. getVO returning null
		 * ends in the same catch through getNome.
		 */
		public void carregaDados(String codigoUsuarioPadrao) {

			// An empty default code leaves the field blank, so getCodigoUsuarioPadrao returns null
			// unless the user types one.
			if(!Funcoes.textoVazio(codigoUsuarioPadrao)){
				textUsuarioPadrao.setText(codigoUsuarioPadrao);
			}
			
			ArrayList<DadosIntegracaoHospitalBean> listaDados = null;

			try{
				// On a ThreadDaoException listaDados stays null, so the table opens empty and
				// Salvar stays enabled.
				listaDados = new DadosIntegracaoHospitalService().getBeans("U");				
			} catch(ThreadDaoException e){
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados das associações.\n"+e.getMessage(), e.getStackTrace());
			}
			
			if(listaDados != null){
				
				UsuarioService usuarioService = new UsuarioService();
				
				for(DadosIntegracaoHospitalBean dados : listaDados){
					String xml = dados.getConfiguracao();
					
					// Rows with an empty configuration string are skipped without a message.
					if(Funcoes.textoVazio(xml))
						continue;
					
					String usuarioEvtevex = StringUtil.getValor(xml,ConfiguradorIntegracaoMV.ASSOCIACAO_USUARIO_EVTEVEX);
					String usuarioMV = StringUtil.getValor(xml,ConfiguradorIntegracaoMV.ASSOCIACAO_USUARIO_MV);
					
					UsuarioVO voUsuarioEvtevex = null;
					
					try {
						voUsuarioEvtevex = (UsuarioVO) usuarioService.getVO(usuarioEvtevex);
						
						modeloUsuarios.addLine(new Object[] {voUsuarioEvtevex,voUsuarioEvtevex.getNome(),usuarioMV});
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do usuário.\n"+e.getMessage(),e.getStackTrace());
					}
				}
			}
		}
	}
	
	/**
	 * Same pattern for filiais: pairs of an Evtevex filial and a numeric MV filial code, stored as
	 * "F" rows. The MV code must be unique across rows. Nothing is returned to the caller, and
	 * ConfiguradorIntegracaoMV.validaCampos later counts the stored rows.
	 */
	class AssociarFiliaisMV extends JDialog implements ActionListener{

		private static final int COLUNA_CODIGO_FILIAL_EVTEVEX = 0;
		private static final int COLUNA_DESCRICAO_FILIAL_EVTEVEX = 1;
		private static final int COLUNA_CODIGO_FILIAL_MV = 2;

		private JPanel panelFiliaisAssociadas = new JPanel(new GridBagLayout());
		private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		private JLabel labelFilialEvtevex = new JLabel("Filial Evtevex");
		private JLabel labelDescricaoFilialEvtevex = new JLabel();
		private JLabel labelCodigoMV = new JLabel("Código MV");
		
		private TTextField textFilialEvtevex = new TTextField(3, TTextField.INTEIRO);
		private TTextField textFilialMV = new TTextField(3, TTextField.INTEIRO);
		private JButton buttonBuscaFillialEvtevex = ComponenteFactory.novoJButton(this,true);
		private JButton buttonOKFilial = ComponenteFactory.novoJButton("OK", 'K', this);
		private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

		private ModeloGridTable modeloFiliais = new ModeloGridTable(new String[] {"Código","Descrição Filial Evtevex","Código MV"});
		private JTable tableFiliais = new JTable(modeloFiliais);
		private JScrollPane scrollFiliais = new JScrollPane(tableFiliais);
		
		/**
		 * Same role as usuarioAux in the user dialog: the filial chosen by search, lookup or
		 * Space, required by adicionaFilial and cleared after each add.
		 */
		private FilialVO filialAux = null;
		private int linhaEdicao = -1;
		
		public AssociarFiliaisMV(Window owner){
			super(owner, "Associando filiais");
			montaTela(owner);
		}

		private void montaTela(Window owner){
			
			setSize(new Dimension(550, 400));
			setResizable(false);
			setLocationRelativeTo(owner);
			setModal(true);

			panelFiliaisAssociadas.setBorder(new TitledBorder("Filiais Associadas"));

			setLayout(new BorderLayout());
			add(panelFiliaisAssociadas, BorderLayout.CENTER);
			add(panelBotoes, BorderLayout.SOUTH);

			ScreenUtil.setBorda(new Component[] {labelDescricaoFilialEvtevex}, new TitledBorder(""));

			Insets insetsNormal = new Insets(1, 0, 1, 1);
			
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 1;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;
			c.gridwidth = 3;

			labelFilialEvtevex.setLabelFor(textFilialEvtevex);
			labelFilialEvtevex.setDisplayedMnemonic('J');
			panelFiliaisAssociadas.add(labelFilialEvtevex, c);
		
			c.gridx += 3;
			c.gridwidth = 2;
			labelCodigoMV.setLabelFor(textFilialMV);
			labelCodigoMV.setDisplayedMnemonic('M');
			panelFiliaisAssociadas.add(labelCodigoMV, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			Dimension d;
			textFilialEvtevex.setMinimumSize(d = new Dimension(80, 20));
			textFilialEvtevex.setPreferredSize(d);
			panelFiliaisAssociadas.add(textFilialEvtevex, c);
			
			c.gridx++;
			buttonBuscaFillialEvtevex.setMinimumSize(d = new Dimension(20, 20));
			buttonBuscaFillialEvtevex.setPreferredSize(d);
			buttonBuscaFillialEvtevex.setFocusable(false);
			panelFiliaisAssociadas.add(buttonBuscaFillialEvtevex, c);
			
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			labelDescricaoFilialEvtevex.setMinimumSize(d = new Dimension(20, 20));
			labelDescricaoFilialEvtevex.setPreferredSize(d);
			panelFiliaisAssociadas.add(labelDescricaoFilialEvtevex, c);
			
			c.gridx++;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			textFilialMV.setMinimumSize(d = new Dimension(80, 20));
			textFilialMV.setPreferredSize(d);
			panelFiliaisAssociadas.add(textFilialMV, c);
			
			c.gridx++;
			buttonOKFilial.setMinimumSize(d = new Dimension(40, 20));
			buttonOKFilial.setPreferredSize(d);
			panelFiliaisAssociadas.add(buttonOKFilial, c);
						
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 5;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			panelFiliaisAssociadas.add(scrollFiliais, c);

			panelBotoes.add(buttonSalvar);
			panelBotoes.add(buttonCancelar);

			Funcoes.montaEnter(panelFiliaisAssociadas);
			Funcoes.montaEnter(panelBotoes);

			modeloFiliais.setColumnSize(new int[]{100,0,120}, tableFiliais);
			tableFiliais.getTableHeader().addMouseListener(modeloFiliais);					

			textFilialEvtevex.addFocusListener(new FocusAdapter(){
				public void focusLost(FocusEvent e) {
					buscaFilialEvtevex(textFilialEvtevex.getText());
				}
			});
			
			textFilialEvtevex.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent e) {
					if(e.getKeyCode() == KeyEvent.VK_F2) {
						pesquisaFilialEvtevex();
					}
				}
			});

			tableFiliais.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent e) {
					if(e.getKeyCode() == KeyEvent.VK_SPACE) {
						linhaEdicao = tableFiliais.getSelectedRow(); 
						
						if(linhaEdicao < 0) {
							return;
						}
						
						filialAux = (FilialVO)modeloFiliais.getValueAt(linhaEdicao, COLUNA_CODIGO_FILIAL_EVTEVEX);
						
						textFilialEvtevex.setText(filialAux.getCodigo().toString());
						labelDescricaoFilialEvtevex.setText(filialAux.getDescricao());
						textFilialMV.setText(modeloFiliais.getValueAt(linhaEdicao, COLUNA_CODIGO_FILIAL_MV).toString());
						
						ScreenUtil.requisitarFoco(textFilialEvtevex);
					} else if((e.getKeyCode() == KeyEvent.VK_DELETE) && tableFiliais.getSelectedRow() > -1) {
						if(Funcoes.mensagem(AssociarFiliaisMV.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
							modeloFiliais.removeLine(tableFiliais.getSelectedRow());
							ScreenUtil.requisitarFoco(textFilialEvtevex);
						}
					}
				}
			});
			
			// Same rule as in the user dialog: any selection change after a row was loaded drops
			// the edit and returns to add mode.
			tableFiliais.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					if(linhaEdicao > -1){
						textFilialEvtevex.clear();						
						labelDescricaoFilialEvtevex.setText("");
						textFilialMV.clear();
						linhaEdicao = -1;
					}
				}				
			});
		}

		/**
		 * Cancelar only hides the dialog. Stored rows change only through salvar.
		 */
		public void actionPerformed(ActionEvent e) {

			if(e.getSource() == buttonBuscaFillialEvtevex) {
				pesquisaFilialEvtevex();
			} else if(e.getSource() == buttonCancelar) {
				setVisible(false);
			} else if(e.getSource() == buttonSalvar) {
				if(validaCampos()) {
					salvar();
					setVisible(false);
				}
			} else if(e.getSource() == buttonOKFilial) {
				adicionaFilial();
			}
		}
		
		/**
		 * Returns true, so every Salvar click runs salvar and then hides the dialog.
		 */
		private boolean validaCampos() {
			return true;
		}

		private void adicionaFilial(){
			
			if(filialAux == null){
				Funcoes.mensagem(this, "A filial do Evtevex deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textFilialEvtevex);
				return;
			}
			
			if(Funcoes.textoVazio(textFilialMV)){
				Funcoes.mensagem(this, "A código da filial do MV deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textFilialMV);
				return;
			}

			// Stored as an Integer, so the loop below compares int values and column 2 keeps one
			// type. For example, with code 5 already on row 2, typing 5 passes only while row 2
			// itself is being edited.
			Integer filialMV = Integer.parseInt(textFilialMV.getText());
			
			// Uniqueness is on the MV filial code. The row being edited is skipped so it can keep
			// its own code. The same Evtevex filial may be listed more than once.
			for(int i=0;i<modeloFiliais.getRowCount();i++){
				if(i == linhaEdicao)
					continue;

				// The cast relies on column 2 holding an Integer, which both adicionaFilial and
				// carregaDados put there.
				Integer codigoMVAux = ((Integer)modeloFiliais.getValueAt(i, COLUNA_CODIGO_FILIAL_MV));
					
				if(filialMV.intValue() == codigoMVAux.intValue()) {
					Funcoes.mensagem(this, "A filial do MV já foi associada.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textFilialMV);
					return;
				}
			}
			
			if(linhaEdicao > -1) {
				modeloFiliais.setValueAt(filialAux, linhaEdicao, COLUNA_CODIGO_FILIAL_EVTEVEX);
				modeloFiliais.setValueAt(filialAux.getDescricao(), linhaEdicao, COLUNA_DESCRICAO_FILIAL_EVTEVEX);
				modeloFiliais.setValueAt(filialMV, linhaEdicao,COLUNA_CODIGO_FILIAL_MV);
			} else {
				modeloFiliais.addLine(new Object[] {filialAux,filialAux.getDescricao(),filialMV});
			}
			
			filialAux = null;
			textFilialEvtevex.clear();						
			labelDescricaoFilialEvtevex.setText("");
			textFilialMV.clear();
			linhaEdicao = -1;
			
			ScreenUtil.requisitarFoco(textFilialEvtevex);
		}
		
		private void pesquisaFilialEvtevex(){

			FilialService filialService = new FilialService();

			filialAux = (FilialVO) filialService.pesquisaVO(this, new FilialVO(), "Pesquisando filiais", true);
			
			if(filialAux != null){				
				textFilialEvtevex.setText(filialAux.getCodigo().toString());
				labelDescricaoFilialEvtevex.setText(filialAux.getDescricao());
			} else {
				textFilialEvtevex.clear();
				labelDescricaoFilialEvtevex.setText("");
			}
		}

		private void buscaFilialEvtevex(String codigo) {
			
			if(Funcoes.textoVazio(codigo)){
				textFilialEvtevex.clear();
				labelDescricaoFilialEvtevex.setText("");
				return;
			}
			
			FilialService filialService = new FilialService();
			
			try {
				
				filialAux = (FilialVO)filialService.getVO(codigo);
				
				if(filialAux != null){
					textFilialEvtevex.setText(filialAux.getCodigo().toString());
					labelDescricaoFilialEvtevex.setText(filialAux.getDescricao());
				} else {
					labelDescricaoFilialEvtevex.setText("Não cadastrado");
				}

			} catch(Exception e){
				ErrorLogger.mostraMensagem(this, "Filial não identificada", e.getStackTrace());
				textFilialEvtevex.clear();
				labelDescricaoFilialEvtevex.setText("");
				ScreenUtil.requisitarFoco(textFilialEvtevex);
			}
		}

		/**
		 * Same sequence as salvarUsuariosAssociados, with type "F". Here the description holds the
		 * MV code, and a failed Conexao.arquivaSQL also shows a message after calling anulaSQL.
		 */
		public void salvar() {
			
			DadosIntegracaoHospitalService service = new DadosIntegracaoHospitalService();

			try {
				service.removerAssociacoes("F");
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível remover as associações antigas.\n"+e.getMessage(),e.getStackTrace());
				return;
			}
						
			for(int i=0;i<modeloFiliais.getRowCount();i++) {
				
				String codigoFilialEvtevex = modeloFiliais.getValueAt(i, COLUNA_CODIGO_FILIAL_EVTEVEX).toString();
				String codigoFilialMV= modeloFiliais.getValueAt(i, COLUNA_CODIGO_FILIAL_MV).toString();
				
				XMLStringBuilder xml = new XMLStringBuilder();
				xml.abrir(ConfiguradorIntegracaoMV.ASSOCIACAO_FILIAL);
				
				xml.escrever(ConfiguradorIntegracaoMV.ASSOCIACAO_FILIAL_EVTEVEX, codigoFilialEvtevex);
				xml.escrever(ConfiguradorIntegracaoMV.ASSOCIACAO_FILIAL_MV, codigoFilialMV);
				
				try {
					xml.fechar(ConfiguradorIntegracaoMV.ASSOCIACAO_FILIAL);
				} catch (XMLStringBuilderException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível montar XML de associação.\n"+e.getMessage(),e.getStackTrace());
					continue;
				}
				
				DadosIntegracaoHospitalBean bean = new DadosIntegracaoHospitalBean();
				
				bean.setCodigo(null);
				bean.setTipo("F");
				bean.setDescricao(codigoFilialMV);
				bean.setConfiguracao(xml.getXML());
				
				try {
					service.insert(bean, null,Variaveis.filialPadrao, null);
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
					ErrorLogger.mostraMensagem(this, "Não foi possível inserir associação.\n"+e.getMessage(),e.getStackTrace());
					return;
				}
			}
			
			try {
				Conexao.arquivaSQL();
			} catch (SQLException e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}

				ErrorLogger.mostraMensagem(this, "Não foi possível gravar associações.\n"+e.getMessage(),e.getStackTrace());
			}
		}
		
		public void carregaDados() {

			ArrayList<DadosIntegracaoHospitalBean> listaDados = null;

			try{
				// On a failed load Salvar is disabled, so salvar cannot call
				// removerAssociacoes("F") from a table that was never filled.
				listaDados = new DadosIntegracaoHospitalService().getBeans("F");
			} catch(ThreadDaoException e){
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados das associações.\n"+e.getMessage(), e.getStackTrace());
				buttonSalvar.setEnabled(false);
			}
			
			if(listaDados != null){
				
				FilialService filialService = new FilialService();
				
				for(DadosIntegracaoHospitalBean dados : listaDados){
					String xml = dados.getConfiguracao();
					
					if(Funcoes.textoVazio(xml))
						continue;
					
					String filialEvtevex = StringUtil.getValor(xml,ConfiguradorIntegracaoMV.ASSOCIACAO_FILIAL_EVTEVEX);
					String filialMV = StringUtil.getValor(xml,ConfiguradorIntegracaoMV.ASSOCIACAO_FILIAL_MV);
					
					FilialVO voFilialEvtevex = null;
					
					try {
						voFilialEvtevex = (FilialVO) filialService.getVO(filialEvtevex);
						
						// The MV code is parsed to an Integer for the uniqueness check. A
						// non-numeric value, or a null VO reaching getDescricao, ends in the
						// catch, and that row is reported and left out.
						modeloFiliais.addLine(new Object[] {voFilialEvtevex,voFilialEvtevex.getDescricao(),Integer.parseInt(filialMV)});
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados da filial.\n"+e.getMessage(),e.getStackTrace());
					}
				}
			}
		}
	}

	@Override
	public boolean getConectarBanco() {
		return false;
	}

	/**
	 * Empty: the SOAP connection is created inside getRetornoWebService, and no connection is kept
	 * in a field.
	 */
	public void fecharConexoes(){		
	}
}
