package evtevex.integracaohospitais.sistemas.tasy;

import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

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

public class IntegracaoHospitalTasy extends AbstractIntegracaoHospital {
	
	private String filialConf = null;
	private String estacaoConf = null;
	private String usuarioEvtevexConf = null;
	private String coletaConf = null;
	private String destinoConf = null;
	private String ipWSConf = null;
	private String portaWSConf = null;
	private String usuarioConf = null;
	private String senhaConf = null;
	private String usuarioBancoConf = null;
	private String crmMedicoConf = null;
	private String ufMedicoConf = null;
	private String conselhoMedicoConf = null;
	private String codigoEstabelecimento = null;
	private boolean isEnviarResultadoPdf = false;
	
	private String xmlConfiguracao;
	/**
	 * Evaluated once per instance: debug output is on only if a file named debug.evtevex exists in
	 * the user's home directory when the object is created.
	 */
	private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex"); 
	
	
	//metodo principal
	@Override
	public DadosErrosIntegracaoHospital integrarHospital(){
		debug("integração iniciada");
		
		Statement st = null;
		
		DadosErrosIntegracaoHospital erros = null;
		
		Laboratorio.setIconeIntegracaoHospital(ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoHospital("INTEGRANDO DADOS");

		try {
			erros = new DadosErrosIntegracaoHospital();
			
			debug("carregando configurações padrão");
			this.filialConf = StringUtil.getValor(xmlConfiguracao, "filial", true);
			this.estacaoConf = StringUtil.getValor(xmlConfiguracao, "estacao", true);
			this.usuarioEvtevexConf = StringUtil.getValor(xmlConfiguracao, "usuariojalis", true);
			this.coletaConf = StringUtil.getValor(xmlConfiguracao, "coleta", true);
			this.destinoConf = StringUtil.getValor(xmlConfiguracao, "destino", true);
			this.ipWSConf = StringUtil.getValor(xmlConfiguracao, "ipws", true);
			this.portaWSConf = StringUtil.getValor(xmlConfiguracao, "portaws", true);
			this.usuarioConf = StringUtil.getValor(xmlConfiguracao, "usuariotasy", true);
			this.senhaConf = StringUtil.getValor(xmlConfiguracao, "senhatasy", true);
			this.usuarioBancoConf = StringUtil.getValor(xmlConfiguracao, "usuariobanco", true);
			this.crmMedicoConf = StringUtil.getValor(xmlConfiguracao, "crmmed", true);
			this.ufMedicoConf = StringUtil.getValor(xmlConfiguracao, "ufmed", true);
			this.conselhoMedicoConf = StringUtil.getValor(xmlConfiguracao, "consmed", true);
			this.codigoEstabelecimento = StringUtil.getValor(xmlConfiguracao, "codEstab", true);
			String enviarPdf = StringUtil.getValor(xmlConfiguracao, "enviarresultadospdf", true);
			// A missing or empty enviarresultadospdf turns PDF sending on. Only "true", in any
			// case, keeps it on when a value is given, so "false" or "sim" turn it off.
			this.isEnviarResultadoPdf = Funcoes.textoVazio(enviarPdf) || enviarPdf.equalsIgnoreCase("true");
			
			
			// The checks stop at the first missing value, so only one configuration error is
			// reported per run. The codEstab and enviarresultadospdf values are not checked here.
			if (Funcoes.textoVazio(this.filialConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Filial não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.estacaoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Estação não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.usuarioEvtevexConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Usuário do Evtevex não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.coletaConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Coleta não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.destinoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Destino não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.ipWSConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "IP do webservice do Tasy não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.portaWSConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Porta do webservice do Tasy não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.usuarioConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Usuário do Tasy não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.senhaConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Senha do usuário do Tasy não informada na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.usuarioBancoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "Usuário do banco de dados do Tasy não informado na configuração da integração com hospital.", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.crmMedicoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "O CRM do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.ufMedicoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "O UF do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}
			if (Funcoes.textoVazio(this.conselhoMedicoConf)) {
				erros.errosProcesso.add(montaExcecao(null,"carregando parâmetros", "O conselho do médico padrão não foi informado na configuração da integração com hospital", null, null));
				return erros;
			}
			
			//obtém a conexão usada nos processos
			st = ConexaoTemporaria.getStatement();
			
			//integra
			this.integraExamesPendentes(st,erros);
			
			// integraExamesPendentes records its failures in erros instead of throwing, so a
			// failure there does not stop the steps that follow.
			this.integraExamesSuspensos(st,erros);
			
			this.integraEvtevex(st,erros);
			
			return erros;
		} finally {
			//fecha a conexão usada nos processos
			ConexaoTemporaria.fecharStatement(st);
			
			// The icon is reset to parado first and then replaced with the error icon only when
			// erros holds messages. The hint then shows their count.
			Laboratorio.setIconeIntegracaoHospital(ICONE_PARADO);
			if (erros != null && erros.haErros()) {
				Laboratorio.setIconeIntegracaoHospital(ICONE_ERRO);
				Laboratorio.setHintIntegracaoHospital(erros.getQuantidadeErros()+ " mensagens ao integrar.");
			} else {
				Laboratorio.setHintIntegracaoHospital(null);
			}
			debug("integração finalizada");
		}
	}
	

	private String getRetornoWebService(String nomeMetodo, LinkedHashMap<String, String> parametros) throws IntegracaoHospitalException {
		debug("abrindo conexão com URL");

		try {

			Laboratorio.setIconeIntegracaoHospital(ICONE_AGUARDANDO_WS);
			Laboratorio.setHintIntegracaoHospital("AGUARDANDO DADOS DO WEBSERVICE DO TASY");
			
			SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
			SOAPConnection soapConnection = soapConnectionFactory.createConnection();

			SOAPFactory soapFactory = SOAPFactory.newInstance();

			MessageFactory messageFactory = MessageFactory.newInstance();
			SOAPMessage soapMessage = messageFactory.createMessage();
			
			SOAPPart soapPart = soapMessage.getSOAPPart();
			
			// Envelope
			SOAPEnvelope envelope = soapPart.getEnvelope();
			envelope.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
			envelope.getHeader().detachNode();
			
			// Body
			SOAPBody body = envelope.getBody();
			// The method element is qualified with the endpoint URL, but the response is looked up
			// under a fixed namespace. A server that answers in another namespace yields null.
			Name nameMetodo = soapFactory.createName(nomeMetodo, "", getURLWebService());
			SOAPBodyElement metodo = body.addBodyElement(nameMetodo);
			
			// LinkedHashMap keeps insertion order, so the child elements are sent in the order the
			// callers put the parameters.
			for (String chave : parametros.keySet()) {
				QName name = new QName(chave);
				SOAPElement aux = metodo.addChildElement(name);
				aux.addTextNode(parametros.get(chave));
			}
			
			soapMessage.saveChanges();
			
			debug("invocando webservice");
			
			URLEndpoint endpoint = new URLEndpoint(getURLWebService());
			SOAPMessage resposta = soapConnection.call(soapMessage,endpoint);
			
			debug("RETORNO");
			// Unlike debug(), this prints the whole response whether or not DEBUG is set.
			resposta.writeTo(System.out);
			System.out.flush();
			debug("FIM RETORNO");
			
			debug("lendo retorno no webservice");
			
			Iterator iterator;
			envelope = resposta.getSOAPPart().getEnvelope();
			body = envelope.getBody();
			
			if (body.hasFault()) {
				debug("ERRO RETORNADO");
				//lendo o erro retornado
				debug("Mensagem de erro: \""+ body.getFault().getFaultString()+"\".");
				// This exception is also an Exception, so the catch below wraps it again. The
				// fault text reaches the caller as the cause of the generic communication error.
				throw montaExcecao(null,"comunicando-se com webservice do Tasy","Não foi possível invocar webservice: \""+ body.getFault().getFaultString()+"\".", null, null);
			}
			
			iterator = body.getChildElements(envelope.createName(nomeMetodo+"Response", "", "http://xfire.codehaus.org/WhebService"));
			// A body without the <method>Response element is not an error and returns null.
			// Callers must handle a null result.
			if (!iterator.hasNext()) {
				return null;
			}
			
			SOAPElement elementoAux = (SOAPElement) iterator.next();
			
			iterator = elementoAux.getChildElements(envelope.createName("out", "", "http://xfire.codehaus.org/WhebService"));
			// If there is no out element, next() throws NoSuchElementException, and the catch
			// below reports it as a communication failure.
			elementoAux = (SOAPElement) iterator.next();
			
			return elementoAux.getValue();
			
		} catch (Exception e) {
			throw montaExcecao(e,"comunicando-se com webservice do Tasy", "Comunicação com webservice incorreta", null, null);
		}
		finally {
			// Restores the icon and hint that integrarHospital set, whether the call succeeded or
			// failed.
			Laboratorio.setIconeIntegracaoHospital(ICONE_EXECUTANDO);
			Laboratorio.setHintIntegracaoHospital("INTEGRANDO DADOS");
		}
	}

	private String getURLWebService(){
		// For example, ipws "servidor" and portaws "8080" give plain http on servidor:8080 with
		// the path WhebWS/ws/LaboratorioWS.
		return "http://"+this.ipWSConf+":"+this.portaWSConf+"/"+"WhebWS/ws/LaboratorioWS";
	}
	
	
	
	private void debug(String mensagem){
		if (this.DEBUG) {
			System.out.println("Debug: "+mensagem);
		}
	}
	
	
	
	
	
	/**
	 * 
	 * EXAMES PENDENTES
	 * 
	 * */
	
	private void integraExamesPendentes(Statement st, DadosErrosIntegracaoHospital erros) {
		debug("integrando exames pendentes");
		try {
			String xmlExamesPendentes = this.obterListaExamesPendentes();
			this.processaXMLExamesPendentes(st, xmlExamesPendentes, erros);
		} catch (IntegracaoHospitalException e) {
			// Exceptions already built by montaExcecao are kept as they are. Any other exception
			// is wrapped with the step name.
			erros.errosHospital.add(e);
		} catch (Exception e) {
			erros.errosHospital.add(montaExcecao(e,"integra exames pendentes",null, null, null));
		}

	}


	private String obterListaExamesPendentes() throws Exception {
		debug("obtendo lista de exames pendentes");
		try {
			LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
			parametros.put("nmUsuario", this.usuarioConf);
			parametros.put("dsSenha", this.senhaConf);
			parametros.put("nmUsuarioBanco", this.usuarioBancoConf);
			parametros.put("cdEstab", this.codigoEstabelecimento);

			String xmlListaExamesPendentes = getRetornoWebService("obterListaExamesPendentesEstab", parametros);
			
			debug(Funcoes.textoVazio(xmlListaExamesPendentes) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
			debug(xmlListaExamesPendentes);

			// A null return from the web service makes contains() throw here, and the catch below
			// reports it as a failure to obtain the list.
			if (xmlListaExamesPendentes.contains("faultstring")) {
				throw new Exception(StringUtil.getValor(xmlListaExamesPendentes, "faultstring"));
			}
			return xmlListaExamesPendentes;
		} catch (Exception e) {
			throw montaExcecao(e,"obter lista exames pendentes", "Não foi possível obter lista de exames pendentes.", null, null);
		}

	}
	/**
	 * Registra no webservice do Tasy os exames integrados e retorna os erros do registro.
	 *	
	 * */
	private ArrayList<String> registraExamesIntegradosRetornaErros(Integer numeroPrescricao,ArrayList<String> listaXmlExamesIntegrados ) throws Exception {
		// Returns null, not an empty list, both when there is nothing to register and when every
		// exam was registered without error.
		if (listaXmlExamesIntegrados == null || listaXmlExamesIntegrados.isEmpty()) {
			return null; 
		}
		debug("registrando exames integrados - qtde = "+listaXmlExamesIntegrados.size());
		//montando o xml
		XMLStringBuilder xmlRegistro = new XMLStringBuilder();
		xmlRegistro.escreveHeader("1.0", "ISO-8859-1");
		xmlRegistro.abrir("LABORATORIO");
		xmlRegistro.abrir("EXAMES");
		
		for (String xml : listaXmlExamesIntegrados) {
			
			xmlRegistro.abrir("EXAME");
			// numeroPrescricao must not be null. The same prescription number is written for every
			// exam in the batch.
			xmlRegistro.escrever("NR_PRESCRICAO", numeroPrescricao.toString());
			xmlRegistro.escrever("NR_SEQUENCIA", StringUtil.getValor(xml, "NR_SEQUENCIA", true));			
			xmlRegistro.fechar("EXAME");
		}
		
		xmlRegistro.fechar("EXAMES");
		xmlRegistro.fechar("LABORATORIO");
		
		//registrando 
		LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
		parametros.put("nmUsuario", this.usuarioConf);
		parametros.put("dsSenha", this.senhaConf);
		parametros.put("dsXml", xmlRegistro.getXML());

		String xmlRetorno = getRetornoWebService("registraExamesIntegrados", parametros);
		
		debug(Funcoes.textoVazio(xmlRetorno) ? "RETORNO VAZIO" : "RETORNO RECEBIDO");
		debug(xmlRetorno);
		
		// Unlike the pending-exams call, a null return is allowed here and leads to a null result
		// with no errors.
		if (xmlRetorno != null && xmlRetorno.contains("faultstring")) {
			throw new Exception(StringUtil.getValor(xmlRetorno, "faultstring"));
		}
		
		debug(xmlRetorno);
		
		return processaXMLRetornoExamesIntegrados(numeroPrescricao, xmlRetorno);
	}
	
	
	
	
	/**
	 * Returns null for an empty response or when every EXAME answered OK, and never an empty list.
	 */
	private ArrayList<String> processaXMLRetornoExamesIntegrados(Integer numeroPrescricao, String xmlRetorno) {
		if (Funcoes.textoVazio(xmlRetorno)) {
			return null;
		}
		
		debug("processando xml de retorno de exames integrados");
		ArrayList<String> listaErros = new ArrayList<String>();
		
		//cada EXAME cujo DS_ERRO não seja OK gera uma mensagem de erro
		String[] exames = StringUtil.getValores(xmlRetorno, "EXAME");
		for (String exame : exames) {
			String sequencia = StringUtil.getValor(exame, "NR_SEQUENCIA", true);
			String erro = StringUtil.getValor(exame, "DS_ERRO", true);
			erro = this.removeCData(erro);
			
			// The match ignores case and surrounding spaces, so " ok " counts as success. Any
			// other DS_ERRO text becomes one message per exam.
			if (!erro.trim().equalsIgnoreCase("OK")) {
				StringBuilder buf = new StringBuilder();
				buf.append("ERRO AO REGISTRAR COMO INTEGRADO - ");
				buf.append("PRESCRIÇÃO = ").append(numeroPrescricao).append(", ");
				buf.append("SEQUÊNCIA = ").append(sequencia).append(", ");
				buf.append("ERRO = \"").append(erro).append("\"");
				listaErros.add(buf.toString());
			}
		}
		
		
		return !listaErros.isEmpty() ? listaErros : null;
	}
	
	/**
	 * The CDATA markers are removed wherever they occur, not only at the start and end.
	 */
	private String removeCData(String texto){
		if (Funcoes.textoVazio(texto)) {
			return texto;
		}
		texto = texto.replace("<![CDATA[", "");
		texto = texto.replace("]]>", "");
		return texto;
	}
	
	private String insereCData(String texto){
		StringBuilder buf = new StringBuilder();
		buf.append("<![CDATA[");
		if (!Funcoes.textoVazio(texto)) {
			buf.append(texto);
		}
		buf.append("]]>");
		return buf.toString();
	}
	

}
