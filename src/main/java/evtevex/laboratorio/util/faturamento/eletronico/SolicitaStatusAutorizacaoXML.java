/*
 * Builds a TISS SOAP request asking an operator for the status of an authorization, posts it to
 * the configured address and returns the reply serialized as text. Callers fill the instance
 * fields through the setters, then call enviarSolicitacaoStatusAutorizacaoXML. That method builds
 * the whole envelope through getXMLAutorizacao, which calls
 * montaCabecalhoSolicitacaoStatusAutorizacao, then montaSolicitacaoStatusAutorizacao, then writes
 * the hash. The reply document goes through converteXMLParaString, which is public and static so
 * it can serialize any DOM document.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import br.gov.ans.www.padroes.tiss.schemas.Dm_simNao;
import br.gov.ans.www.padroes.tiss.schemas.Dm_tipoTransacao;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Each instance holds the data of one request. The XML is built from the fields only when sending,
 * so every setter must be called before enviarSolicitacaoStatusAutorizacaoXML.
 */
public class SolicitaStatusAutorizacaoXML extends TissWS {

	private static final String CARATER_ATENDIMENTO = "1";

	/**
	 * Each tag name includes its prefix, soapenv or ans. The prefixes are bound to namespaces only
	 * by the envelope start tag written in getXMLAutorizacao, so renaming a prefix here also means
	 * changing that declaration.
	 */
	private static final String TAG_BODY = "soapenv:Body";
	private static final String TAG_CABECALHO = "ans:cabecalho";
	private static final String TAG_IDENTIFICACAO_TRANSACAO = "ans:identificacaoTransacao";
	private static final String TAG_TIPO_TRANSACAO = "ans:tipoTransacao";
	private static final String TAG_SEQUENCIAL_TRANSACAO = "ans:sequencialTransacao";
	private static final String TAG_DATA_REGISTRO_TRANSACAO = "ans:dataRegistroTransacao";
	private static final String TAG_HORA_REGISTRO_TRANSACAO = "ans:horaRegistroTransacao";
	private static final String TAG_ORIGEM = "ans:origem";
	private static final String TAG_IDENTIFICACAO_PRESTADOR = "ans:identificacaoPrestador";
	private static final String TAG_CODIGO_PRESTADOR_NA_OPERADORA = "ans:codigoPrestadorNaOperadora";
	private static final String TAG_DESTINO = "ans:destino";
	private static final String TAG_REGISTRO_ANS = "ans:registroANS";
	private static final String TAG_PADRAO = "ans:Padrao";
	private static final String TAG_LOGIN_SENHA_PRESTADOR = "ans:loginSenhaPrestador";
	private static final String TAG_LOGIN_PRESTADOR = "ans:loginPrestador";
	private static final String TAG_SENHA_PRESTADOR = "ans:senhaPrestador";
	private static final String TAG_NUMERO_GUIA_PRESTADOR = "ans:numeroGuiaPrestador";
	private static final String TAG_DADOS_BENEFICIARIO = "ans:dadosBeneficiario";
	private static final String TAG_NUMERO_CARTEIRA = "ans:numeroCarteira";
	private static final String TAG_ATENDIMENTO_RN = "ans:atendimentoRN";
	private static final String TAG_NOME_BENEFICIARIO = "ans:nomeBeneficiario";
	private static final String TAG_DADOS_SOLICITANTE = "ans:dadosSolicitante";
	private static final String TAG_CONTRATADO_SOLICITANTE = "ans:contratadoSolicitante";
	private static final String TAG_NOME_CONTRATADO = "ans:nomeContratado";
	private static final String TAG_CODIGO_NA_OPERAORA = "ans:codigonaOperadora";
	private static final String TAG_HASH = "ans:hash";
	private static final String TAG_CNPJ = "ans:CNPJ";
	private static final String TAG_SOLICITACAO_STATUS_AUTORIZACAO = "ans:solicitacaoStatusAutorizacao";
	private static final String TAG_IDENTIFICACAO_SOLICITACAO = "ans:identificacaoSolicitacao";
	private static final String TAG_DADOS_CONTRATADO = "ans:dadosContratado";
	
	/**
	 * None of the request builders in this class write the tags from here through
	 * TAG_MENSAGEM_ERRO. They are reachable only through their static getters.
	 */
	private static final String TAG_SITUACAO_AUTORIZACAO = "ans:situacaoAutorizacao";
	private static final String TAG_AUTORIZACAO_INTERNACAO = "ans:autorizacaoInternacao";
	private static final String TAG_AUTORIZACAO_SERVICOS = "ans:autorizacaoDosServicos";
	private static final String TAG_DADOS_AUTORIZACAO = "ans:dadosAutorizacao";
	private static final String TAG_NUMERO_GUIA_OPERADORA = "ans:numeroGuiaOperadora";
	private static final String TAG_DATA_AUTORIZACAO = "ans:dataAutorizacao";
	private static final String TAG_SENHA = "ans:senha";
	private static final String TAG_DATA_VALIDADE_SENHA = "ans:dataValidadeSenha";
	private static final String TAG_STATUS_SOLICITACAO = "ans:statusSolicitacao";
	private static final String TAG_SERVICOS_AUTORIZADOS = "ans:servicosAutorizados";
	private static final String TAG_SERVICO_AUTORIZADO = "ans:servicoAutorizado";
	private static final String TAG_PROCEDIMENTO = "ans:procedimento";
	private static final String TAG_CODIGO_TABELA = "ans:codigoTabela";
	private static final String TAG_CODIGO_PROCEDIMENTO = "ans:codigoProcedimento";
	private static final String TAG_DESCRICAO_PROCEDIMENTO = "ans:descricaoProcedimento";
	private static final String TAG_QUANTIDADE_SOLICITADA = "ans:quantidadeSolicitada";
	private static final String TAG_QUANTIDADE_AUTORIZADA = "ans:quantidadeAutorizada";
	private static final String TAG_VALOR_SOLICITADO = "ans:valorSolicitado";
	private static final String TAG_MOTIVOS_NEGATIVA = "ans:motivosNegativa";
	private static final String TAG_MOTIVO_NEGATIVA = "ans:motivoNegativa";
	private static final String TAG_CODIGO_GLOSA = "ans:codigoGlosa";
	private static final String TAG_DESCRICAO_GLOSA = "ans:descricaoGlosa";
	
	private static final String TAG_MENSAGEM_ERRO = "ans:mensagemErro";
	
	private static final String TAG_ = "";

	/**
	 * Fields from here to nomeBeneficiario start as null, while login, senha and cnpj start as
	 * empty strings. An unset body field and an unset credential therefore reach the builder with
	 * different values.
	 */
	private String padrao = null;
	private String sequencialTransacao = null;
	private String dataRegistroTransacao = null;
	private String horaRegistroTransacao = null;
	private String codigoPrestadorNaOperadora = null;

	private String registroANS = null;
	private String codigoNaOperadora = null;
	private String nomeContratado = null;

	private String numeroGuiaPrestador = null;

	private String numeroCarteira = null;
	private String nomeBeneficiario = null;

	/**
	 * Endpoint URL handed to SOAPConnection.call; it is read once per send.
	 */
	private String address = null;
	private String login = "";
	private String senha = "";
	private String cnpj = "";

	/**
	 * Failures before the try block, such as creating the factories or the message, propagate to
	 * the caller as exceptions. Failures during the call or while reading the reply show a message
	 * and yield an empty string.
	 */
	public String enviarSolicitacaoStatusAutorizacaoXML() throws Exception {

		// The request text is built first, from the field values current at this moment.
		String requestSoap = getXMLAutorizacao();
		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory
				.newInstance();
		SOAPConnection soapConnection = soapConnectionFactory.createConnection();
		String url = getAddress();

		// The default MessageFactory produces SOAP 1.1 messages, whose content type is text/xml.
		// The header tells createMessage how to read the byte stream that follows.
		MimeHeaders headers = new MimeHeaders();

		headers.addHeader("Content-Type", "text/xml");

		MessageFactory messageFactory = MessageFactory.newInstance();
		// The envelope has no XML declaration, so UTF-8 is the encoding the parser assumes.
		// Encoding the string the same way keeps accented names readable.
		SOAPMessage msg = messageFactory.createMessage(headers,
				new ByteArrayInputStream(requestSoap.getBytes("UTF-8")));
		try {
			SOAPMessage soapResponse = soapConnection.call(msg, url);
			// getOwnerDocument returns the whole document that contains the body. The resulting
			// string therefore holds the full envelope, not only the body contents.
			Document xmlRespostaARequisicao = soapResponse.getSOAPBody()
					.getOwnerDocument();

			// Zero indentation is requested. If the transformer fails, converteXMLParaString
			// returns null, so this method can also return null rather than the empty string.
			return SolicitaStatusAutorizacaoXML.converteXMLParaString(
					xmlRespostaARequisicao, 0);
		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(),
					"Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO);
		}
		return "";
	}
	
	/**
	 * Converte um documento XML para string utilizando org.w3c.dom e javax.xml.transform
	 * 
	 * @param xml
	 *            Documento XML
	 * 
	 * @param espacosIdentacao
	 *            Número de espaços para identar o XML
	 * 
	 * @return String do XML
	 */
	public static String converteXMLParaString(Document xml, int espacosIdentacao) {
		// The indentation width is set on the factory through the indent-number attribute before
		// the Transformer is created, so it applies to every transform done by that Transformer.
		try {
			TransformerFactory transfac = TransformerFactory.newInstance();
			// setAttribute throws IllegalArgumentException when the factory does not recognize
			// indent-number. Only TransformerException is caught below, so that exception reaches
			// the caller.
			transfac.setAttribute("indent-number", new Integer(espacosIdentacao));
			Transformer trans = transfac.newTransformer();
			// Omitting the declaration makes the string start directly at the root element, as the
			// request strings built in this class do.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			trans.transform(new DOMSource(xml), result);
			return sw.toString();
		} catch (TransformerException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e
					.getStackTrace());
			return null;
		}
	}

	/**
	 * Writes the envelope in a fixed order: Body, wrapper, header, request data, hash, then the
	 * closing tags in reverse. If any step throws, the message is shown and getXML still returns
	 * what had been written so far, so the caller receives an incomplete envelope rather than an
	 * exception.
	 */
	private String getXMLAutorizacao() {
		XMLStringBuilder xml = new XMLStringBuilder();


		try {
			// The start tag is written raw because it carries the namespace declarations for ans,
			// ds and soapenv. The matching end tag is likewise written raw at the end.
			xml.escrever("<soapenv:Envelope xmlns:ans=\"http://www.ans.gov.br/padroes/tiss/schemas\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">");
			xml.abrir(getTagBody());
			// The wrapper element name is a literal here and in the matching fechar call. Both
			// must change together.
			xml.abrir("ans:solicitacaoStatusAutorizacaoWS");
			montaCabecalhoSolicitacaoStatusAutorizacao(xml);
			montaSolicitacaoStatusAutorizacao(xml);
			// The hash is the last child of the wrapper, after the header and the request data,
			// and takes whatever calculaHash() returns at this point.
			xml.escrever(getTagHash(), calculaHash());
			// Elements close in the reverse order of their abrir calls so that the nesting stays
			// balanced.
			xml.fechar("ans:solicitacaoStatusAutorizacaoWS");
			xml.fechar(getTagBody());
			xml.escrever("</soapenv:Envelope>");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e
					.getStackTrace());
		}

		return xml.getXML();
	}
	
	
	/**
	 * Método que faz a montagem do cabeçalho de uma solicitação de status de
	 * autorização, os atributos já devem ter sido alimentados so método:
	 * <b>SolicitaStatusAutorizacaoXML.setPadrao()</b><br>
	 * <b>SolicitaStatusAutorizacaoXML.setSequencialTransacao()</b><br>
	 * <b>SolicitaStatusAutorizacaoXML.setDataRegistroTransacao()</b><br>
	 * <b>SolicitaStatusAutorizacaoXML.setHoraRegistroTransacao()</b><br>
	 * <b>SolicitaStatusAutorizacaoXML.setCodigoPrestadorNaOperadora()</b><br>
	 * <b>SolicitaStatusAutorizacaoXML.setCnpj()</b><br>
	 * <b>SolicitaStatusAutorizacaoXML.setLogin()</b><br>
	 * <b>SolicitaStatusAutorizacaoXML.setSenha()</b><br>
	 * 
	 * @param xml
	 *            Construtor onde o cabeçalho é escrito
	 * @return O mesmo construtor recebido
	 * @throws XMLStringBuilderException
	 */
	public XMLStringBuilder montaCabecalhoSolicitacaoStatusAutorizacao(
			XMLStringBuilder xml) throws XMLStringBuilderException {
		// Writes identificacaoTransacao, origem, destino, Padrao and loginSenhaPrestador in that
		// order. The builder is returned so calls can be chained, although getXMLAutorizacao
		// ignores the return value.
		xml.abrir(getTagCabecalho());
		xml.abrir(getTagIdentificacaoTransacao());
		// The transaction type comes from the enum constant, not from a field, so every request
		// built here declares the same type.
		xml.escrever(getTagTipoTransacao(),
				Dm_tipoTransacao.SOLICITA_STATUS_AUTORIZACAO.toString());
		// The sequence number, date and time are written exactly as set; this class neither
		// generates nor formats them.
		xml.escrever(getTagSequencialTransacao(), getSequencialTransacao());
		xml.escrever(getTagDataRegistroTransacao(), getDataRegistroTransacao());
		xml.escrever(getTagHoraRegistroTransacao(), getHoraRegistroTransacao());

		xml.fechar(getTagIdentificacaoTransacao());

		xml.abrir(getTagOrigem());
		xml.abrir(getTagIdentificacaoPrestador());
		// Origin identifies the sender by the code held in codigoPrestadorNaOperadora. The same
		// field is written again in dadosContratado in the request body.
		xml.escrever(getTagCodigoPrestadorNaOperadora(),
				getCodigoPrestadorNaOperadora());
		xml.fechar(getTagIdentificacaoPrestador());
		xml.fechar(getTagOrigem());

		xml.abrir(getTagDestino());

		// Inside destino the same identificacaoPrestador element is written again, this time
		// containing the CNPJ taken from the cnpj field.
		xml.abrir(getTagIdentificacaoPrestador());
		xml.escrever(getTagCnpj(), getCnpj());
		xml.fechar(getTagIdentificacaoPrestador());

		xml.fechar(getTagDestino());

		// Padrao sits between destino and the credentials block. Moving it changes the element
		// sequence the receiver sees.
		xml.escrever(getTagPadrao(), getPadrao());
		xml.abrir(getTagLoginSenhaPrestador());
		// Login and password are written as given; nothing in this class transforms them.
		xml.escrever(getTagLoginPrestador(), getLogin());
		xml.escrever(getTagSenhaPrestador(), getSenha());
		xml.fechar(getTagLoginSenhaPrestador());

		xml.fechar(getTagCabecalho());

		return xml;
	}
	
	
	/**
	 * Writes three groups inside solicitacaoStatusAutorizacao: the request identification (ANS
	 * registry and provider guide number), the beneficiary, and the contracted provider. Like the
	 * header builder, it returns the builder it received.
	 */
	private XMLStringBuilder montaSolicitacaoStatusAutorizacao(
			XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(getTagSolicitacaoStatusAutorizacao());
		xml.abrir(getTagIdentificacaoSolicitacao());
		xml.escrever(getTagRegistroAns(), getRegistroANS());
		xml.escrever(getTagNumeroGuiaPrestador(), getNumeroGuiaPrestador());
		xml.fechar(getTagIdentificacaoSolicitacao());

		xml.abrir(getTagDadosBeneficiario());
		xml.escrever(getTagNumeroCarteira(), getNumeroCarteira());
		// The newborn-care flag is always written as the enum's N value, whatever the fields hold.
		xml.escrever(getTagAtendimentoRn(), Dm_simNao.N.toString());
		xml.escrever(getTagNomeBeneficiario(), getNomeBeneficiario());
		xml.fechar(getTagDadosBeneficiario());

		// This uses the constant directly rather than getTagDadosContratado; both give the same
		// string.
		xml.abrir(TAG_DADOS_CONTRATADO);
		// The code written here is the same field used in the header's origem element, so the two
		// always match.
		xml.escrever(getTagCodigoPrestadorNaOperadora(),
				getCodigoPrestadorNaOperadora());
		// nomeContratado is the only other field in this block. The codigoNaOperadora field is not
		// written by any builder here.
		xml.escrever(getTagNomeContratado(), getNomeContratado());
		xml.fechar(TAG_DADOS_CONTRATADO);

		xml.fechar(getTagSolicitacaoStatusAutorizacao());
		return xml;
	}
	

	public String getPadrao() {
		return padrao;
	}

	public void setPadrao(String padrao) {
		this.padrao = padrao;
	}

	public String getSequencialTransacao() {
		return sequencialTransacao;
	}

	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}

	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}

	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}
	
	
	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	public String getRegistroANS() {
		return registroANS;
	}

	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}

	public String getCodigoNaOperadora() {
		return codigoNaOperadora;
	}

	public void setCodigoNaOperadora(String codigoNaOperadora) {
		this.codigoNaOperadora = codigoNaOperadora;
	}

	public String getNomeContratado() {
		return nomeContratado;
	}

	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}

	/**
	 * @return Retorna o numeroGuiaPrestador.
	 */
	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}
	/**
	 * @param numeroGuiaPrestador O numeroGuiaPrestador a ser configurado.
	 */
	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}
	/**
	 * @return Retorna o numeroCarteira.
	 */
	public String getNumeroCarteira() {
		return numeroCarteira;
	}
	/**
	 * @param numeroCarteira O numeroCarteira a ser configurado.
	 */
	public void setNumeroCarteira(String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}
	/**
	 * @return Retorna o nomeBeneficiario.
	 */
	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}
	/**
	 * @param nomeBeneficiario O nomeBeneficiario a ser configurado.
	 */
	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}

	/**
	 * The value is read by enviarSolicitacaoStatusAutorizacaoXML at send time and used as the SOAP
	 * endpoint.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	/**
	 * The stored value goes unchanged into ans:senhaPrestador of the header.
	 */
	public void setSenha(String senha) {
		this.senha = senha;
	}
	
	/**
	 * @return Retorna o cnpj.
	 */
	public String getCnpj() {
		return cnpj;
	}
	/**
	 * @param cnpj O cnpj a ser configurado.
	 */
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	/**
	 * Each static tag getter returns its constant unchanged. The builders call these getters, so
	 * changing a constant changes the emitted XML.
	 */
	public static String getTagBody() {
		return TAG_BODY;
	}

	public static String getTagCabecalho() {
		return TAG_CABECALHO;
	}

	public static String getTagIdentificacaoTransacao() {
		return TAG_IDENTIFICACAO_TRANSACAO;
	}

	public static String getTagTipoTransacao() {
		return TAG_TIPO_TRANSACAO;
	}

	public static String getTagSequencialTransacao() {
		return TAG_SEQUENCIAL_TRANSACAO;
	}

	public static String getTagDataRegistroTransacao() {
		return TAG_DATA_REGISTRO_TRANSACAO;
	}

	public static String getTagHoraRegistroTransacao() {
		return TAG_HORA_REGISTRO_TRANSACAO;
	}

	public static String getTagOrigem() {
		return TAG_ORIGEM;
	}

	public static String getTagIdentificacaoPrestador() {
		return TAG_IDENTIFICACAO_PRESTADOR;
	}

	public static String getTagCodigoPrestadorNaOperadora() {
		return TAG_CODIGO_PRESTADOR_NA_OPERADORA;
	}

	public static String getTagDestino() {
		return TAG_DESTINO;
	}

	public static String getTagRegistroAns() {
		return TAG_REGISTRO_ANS;
	}

	public static String getTagPadrao() {
		return TAG_PADRAO;
	}

	public static String getTagLoginSenhaPrestador() {
		return TAG_LOGIN_SENHA_PRESTADOR;
	}

	public static String getTagLoginPrestador() {
		return TAG_LOGIN_PRESTADOR;
	}

	public static String getTagSenhaPrestador() {
		return TAG_SENHA_PRESTADOR;
	}

	public static String getTagNumeroGuiaPrestador() {
		return TAG_NUMERO_GUIA_PRESTADOR;
	}

	public static String getTagDadosBeneficiario() {
		return TAG_DADOS_BENEFICIARIO;
	}

	public static String getTagNumeroCarteira() {
		return TAG_NUMERO_CARTEIRA;
	}

	public static String getTagAtendimentoRn() {
		return TAG_ATENDIMENTO_RN;
	}

	public static String getTagNomeBeneficiario() {
		return TAG_NOME_BENEFICIARIO;
	}

	/**
	 * The solicitante tags returned here and by getTagContratadoSolicitante are not used by either
	 * builder in this class.
	 */
	public static String getTagDadosSolicitante() {
		return TAG_DADOS_SOLICITANTE;
	}

	public static String getTagContratadoSolicitante() {
		return TAG_CONTRATADO_SOLICITANTE;
	}

	public static String getTagNomeContratado() {
		return TAG_NOME_CONTRATADO;
	}

	/**
	 * The spelling of both the getter and the constant is kept as is, and it yields
	 * ans:codigonaOperadora with a lowercase n.
	 */
	public static String getTagCodigoNaOperaora() {
		return TAG_CODIGO_NA_OPERAORA;
	}

	public static String getTagHash() {
		return TAG_HASH;
	}

	public static String getTagCnpj() {
		return TAG_CNPJ;
	}

	public static String getTagSolicitacaoStatusAutorizacao() {
		return TAG_SOLICITACAO_STATUS_AUTORIZACAO;
	}

	public static String getTagIdentificacaoSolicitacao() {
		return TAG_IDENTIFICACAO_SOLICITACAO;
	}

	public static String getTagDadosContratado() {
		return TAG_DADOS_CONTRATADO;
	}

	/**
	 * From here on the getters return the response-side tag names, which no builder in this class
	 * writes.
	 */
	public static String getTagSituacaoAutorizacao() {
		return TAG_SITUACAO_AUTORIZACAO;
	}

	public static String getTagAutorizacaoInternacao() {
		return TAG_AUTORIZACAO_INTERNACAO;
	}

	public static String getTagAutorizacaoServicos() {
		return TAG_AUTORIZACAO_SERVICOS;
	}

	public static String getTagDadosAutorizacao() {
		return TAG_DADOS_AUTORIZACAO;
	}

	public static String getTagNumeroGuiaOperadora() {
		return TAG_NUMERO_GUIA_OPERADORA;
	}

	public static String getTagDataAutorizacao() {
		return TAG_DATA_AUTORIZACAO;
	}

	public static String getTagSenha() {
		return TAG_SENHA;
	}

	public static String getTagDataValidadeSenha() {
		return TAG_DATA_VALIDADE_SENHA;
	}

	public static String getTagStatusSolicitacao() {
		return TAG_STATUS_SOLICITACAO;
	}

	public static String getTagServicosAutorizados() {
		return TAG_SERVICOS_AUTORIZADOS;
	}

	public static String getTagServicoAutorizado() {
		return TAG_SERVICO_AUTORIZADO;
	}

	public static String getTagProcedimento() {
		return TAG_PROCEDIMENTO;
	}

	public static String getTagCodigoTabela() {
		return TAG_CODIGO_TABELA;
	}

	public static String getTagCodigoProcedimento() {
		return TAG_CODIGO_PROCEDIMENTO;
	}

	public static String getTagDescricaoProcedimento() {
		return TAG_DESCRICAO_PROCEDIMENTO;
	}

	public static String getTagQuantidadeSolicitada() {
		return TAG_QUANTIDADE_SOLICITADA;
	}

	public static String getTagQuantidadeAutorizada() {
		return TAG_QUANTIDADE_AUTORIZADA;
	}

	public static String getTagValorSolicitado() {
		return TAG_VALOR_SOLICITADO;
	}

	public static String getTagMotivosNegativa() {
		return TAG_MOTIVOS_NEGATIVA;
	}

	public static String getTagMotivoNegativa() {
		return TAG_MOTIVO_NEGATIVA;
	}

	public static String getTagCodigoGlosa() {
		return TAG_CODIGO_GLOSA;
	}

	public static String getTagDescricaoGlosa() {
		return TAG_DESCRICAO_GLOSA;
	}

	/**
	 * Returns the prefixed error-message element name. Like the getters above it, no builder in
	 * this class writes this element.
	 */
	public static String getTagMensagemErro() {
		return TAG_MENSAGEM_ERRO;
	}

}
