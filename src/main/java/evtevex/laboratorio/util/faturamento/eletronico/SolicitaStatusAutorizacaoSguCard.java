/*
 * Builds a TISS authorization-status request as SOAP envelope text, posts it to the operator's web
 * service, and returns the response as a string. The caller fills the instance fields through the
 * setters, then calls enviarSolicitacaoStatusAutorizacaoXML, which gets the envelope from
 * getXMLAutorizacao. That method writes the header through
 * montaCabecalhoSolicitacaoStatusAutorizacao, then the request body through
 * montaSolicitacaoStatusAutorizacao, then the hash, all into one shared XMLStringBuilder. The
 * reply document is turned back into text by the static converteXMLParaString.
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
 * Each instance holds the data for a request and nothing clears the fields after a send, so
 * sending again from the same instance reuses every earlier value unless its setter is called
 * again.
 */
public class SolicitaStatusAutorizacaoSguCard extends TissWS {

	private static final String	CARATER_ATENDIMENTO	= "1";
	/**
	 * The SOAP-ENV prefix here must match the prefix bound on the envelope element in
	 * getXMLAutorizacao, or the opened and closed body would use an undeclared prefix.
	 */
	private static final String	TAG_BODY							= "SOAP-ENV:Body";
	/**
	 * Every ns3 name below depends on the ns3 prefix that getXMLAutorizacao binds to the TISS
	 * schema namespace on the root request element, so renaming that prefix means changing all of
	 * these constants.
	 */
	private static final String	TAG_CABECALHO							= "ns3:cabecalho";
	private static final String	TAG_IDENTIFICACAO_TRANSACAO	= "ns3:identificacaoTransacao";
	private static final String	TAG_TIPO_TRANSACAO				= "ns3:tipoTransacao";
	private static final String	TAG_SEQUENCIAL_TRANSACAO		= "ns3:sequencialTransacao";
	private static final String	TAG_DATA_REGISTRO_TRANSACAO	= "ns3:dataRegistroTransacao";
	private static final String	TAG_HORA_REGISTRO_TRANSACAO	= "ns3:horaRegistroTransacao";
	private static final String	TAG_ORIGEM							= "ns3:origem";
	private static final String	TAG_IDENTIFICACAO_PRESTADOR	= "ns3:identificacaoPrestador";
	private static final String	TAG_CODIGO_PRESTADOR_NA_OPERADORA	= "ns3:codigoPrestadorNaOperadora";
	private static final String	TAG_DESTINO							= "ns3:destino";
	private static final String	TAG_REGISTRO_ANS						= "ns3:registroANS";
	private static final String	TAG_PADRAO							= "ns3:Padrao";
	private static final String	TAG_LOGIN_SENHA_PRESTADOR	= "ns3:loginSenhaPrestador";
	private static final String	TAG_LOGIN_PRESTADOR						= "ns3:loginPrestador";
	private static final String	TAG_SENHA_PRESTADOR					= "ns3:senhaPrestador";
	private static final String	TAG_NUMERO_GUIA_PRESTADOR	= "ns3:numeroGuiaPrestador";
	private static final String	TAG_DADOS_BENEFICIARIO		= "ns3:dadosBeneficiario";
	private static final String	TAG_NUMERO_CARTEIRA	= "ns3:numeroCarteira";
	private static final String	TAG_ATENDIMENTO_RN		= "ns3:atendimentoRN";
	private static final String	TAG_NOME_BENEFICIARIO		= "ns3:nomeBeneficiario";
	private static final String	TAG_DADOS_SOLICITANTE				= "ns3:dadosSolicitante";
	private static final String	TAG_CONTRATADO_SOLICITANTE						= "ns3:contratadoSolicitante";
	private static final String	TAG_NOME_CONTRATADO					= "ns3:nomeContratado";
	private static final String	TAG_CODIGO_NA_OPERAORA						= "ns3:codigonaOperadora";
	private static final String	TAG_HASH								= "ns3:hash";
	private static final String	TAG_CNPJ = "ns3:CNPJ";
	private static final String	TAG_SOLICITACAO_STATUS_AUTORIZACAO		= "ns3:solicitacaoStatusAutorizacao";
	private static final String	TAG_IDENTIFICACAO_SOLICITACAO			= "ns3:identificacaoSolicitacao";
	private static final String	TAG_DADOS_CONTRATADO					= "ns3:dadosContratado";
	private static final String	TAG_SITUACAO_AUTORIZACAO				= "ns3:situacaoAutorizacao";
	private static final String	TAG_AUTORIZACAO_INTERNACAO						= "ns3:autorizacaoInternacao";
	private static final String	TAG_AUTORIZACAO_SERVICOS				= "ns3:autorizacaoDosServicos";
	private static final String	TAG_DADOS_AUTORIZACAO							= "ns3:dadosAutorizacao";
	private static final String	TAG_NUMERO_GUIA_OPERADORA					= "ns3:numeroGuiaOperadora";
	private static final String	TAG_DATA_AUTORIZACAO						= "ns3:dataAutorizacao";
	private static final String	TAG_SENHA		= "ns3:senha";
	private static final String	TAG_DATA_VALIDADE_SENHA		= "ns3:dataValidadeSenha";
	private static final String	TAG_STATUS_SOLICITACAO= "ns3:statusSolicitacao";
	private static final String	TAG_SERVICOS_AUTORIZADOS	= "ns3:servicosAutorizados";
	private static final String	TAG_SERVICO_AUTORIZADO	= "ns3:servicoAutorizado";
	private static final String	TAG_PROCEDIMENTO	= "ns3:procedimento";
	private static final String	TAG_CODIGO_TABELA	= "ns3:codigoTabela";
	private static final String	TAG_CODIGO_PROCEDIMENTO	= "ns3:codigoProcedimento";
	private static final String	TAG_DESCRICAO_PROCEDIMENTO	= "ns3:descricaoProcedimento";
	private static final String	TAG_QUANTIDADE_SOLICITADA					= "ns3:quantidadeSolicitada";
	private static final String	TAG_QUANTIDADE_AUTORIZADA	= "ns3:quantidadeAutorizada";
	private static final String	TAG_VALOR_SOLICITADO	= "ns3:valorSolicitado";
	private static final String	TAG_MOTIVOS_NEGATIVA	= "ns3:motivosNegativa";
	private static final String	TAG_MOTIVO_NEGATIVA	= "ns3:motivoNegativa";
	private static final String	TAG_CODIGO_GLOSA	= "ns3:codigoGlosa";
	private static final String	TAG_DESCRICAO_GLOSA= "ns3:descricaoGlosa";
	private static final String	TAG_MENSAGEM_ERRO= "ns3:mensagemErro";

	/**
	 * These values start as null and are written into the request exactly as set, with no
	 * formatting or checks in this class, so dates, times and codes must already be in the form
	 * the operator expects.
	 */
	private String							padrao													= null;
	private String							sequencialTransacao			= null;
	private String							dataRegistroTransacao		= null;
	private String							horaRegistroTransacao		= null;
	private String							codigoPrestadorNaOperadora	= null;
	private String							registroANS											= null;
	private String codigoNaOperadora = null;
	private String	nomeContratado = null;
	
	private String numeroGuiaPrestador = null;
	private String numeroCarteira = null;
	private String nomeBeneficiario = null;
	
	/**
	 * Endpoint URL handed to SOAPConnection.call; it must be set before sending, since nothing
	 * here supplies a default.
	 */
	private String address			= null;
	/**
	 * Unlike the fields above, login, senha and cnpj start as empty strings rather than null.
	 */
	private String login	= "";
	private String	senha				= "";
	private String	cnpj				= "";

	/**
	 * No initializer, so this stays null until setRecemNascido is called; see the unboxing in
	 * montaSolicitacaoStatusAutorizacao.
	 */
	private Boolean							recemNascido;

	public String enviarSolicitacaoStatusAutorizacaoXML() throws Exception {

		// The envelope is built in full before any connection is opened; if building fails
		// partway, getXMLAutorizacao still returns the text written up to that point.
		String requestSoap = getXMLAutorizacao();

		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection soapConnection = soapConnectionFactory.createConnection();

		// URL do servidor do WebService
		String url = getAddress();
		MimeHeaders headers = new MimeHeaders();
		MessageFactory messageFactory = MessageFactory.newInstance();
		// The request text is re-parsed as a SOAP message from its UTF-8 bytes with empty MIME
		// headers; this happens outside the try, so malformed envelope text raises an exception to
		// the caller instead of showing the connection message.
		SOAPMessage msg = messageFactory.createMessage(headers, new ByteArrayInputStream(requestSoap.getBytes("UTF-8")));
		// Only the network call and the reading of the reply are guarded; any failure there,
		// including a SOAP fault raised by the call, ends in the error dialog and an empty string.
		try {

			SOAPMessage soapResponse = soapConnection.call(msg, url);
			// The owner document of the body is the whole reply, so the string returned includes
			// the envelope and not just the body contents.
			Document xmlRespostaARequisicao = soapResponse.getSOAPBody().getOwnerDocument();

			// Indentation width 0 is passed to converteXMLParaString, which itself returns null if
			// serialization fails, so callers can get null as well as the empty string below.
			return converteXMLParaString(xmlRespostaARequisicao, 0);

		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO);
		}
		// Reached only after the catch; an empty string is what this method returns when the
		// operator could not be reached.
		return "";
	}

	/**
	 * Serializes any DOM document with indentation turned on and no XML declaration; it is static
	 * and shares no state with the request fields.
	 */
	public static String converteXMLParaString(Document xml, int espacosIdentacao) {
		try {
			TransformerFactory transfac = TransformerFactory.newInstance();
			// Indentation width is set on the factory rather than on the transformer, so it must
			// happen before newTransformer; under JAXP an implementation that rejects this
			// attribute throws IllegalArgumentException, which the catch below does not handle.
			transfac.setAttribute("indent-number", new Integer(espacosIdentacao));
			Transformer trans = transfac.newTransformer();
			// Omitting the declaration makes the returned text start directly at the root element.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			trans.transform(new DOMSource(xml), result);
			return sw.toString();
		} catch (TransformerException e) {
			// After the error is shown the method falls through and returns null, not an empty
			// string.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	/**
	 * Writes the envelope in strict order: envelope, empty header, body, root request element,
	 * header block, request block, hash, then the closing tags in reverse. The builder emits
	 * elements in call order, so reordering these calls reorders the document.
	 */
	private String getXMLAutorizacao() {

		XMLStringBuilder xml = new XMLStringBuilder();

		try {
			// Binds the SOAP-ENV prefix that TAG_BODY and the closing envelope tag rely on.
			xml.escrever("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">");
			xml.escrever("<SOAP-ENV:Header/>");
			xml.abrir(getTagBody());

			// The root request element declares ns3 for the TISS schema namespace and ns2 for the
			// XML signature namespace; every ns3 tag written by the two montar methods sits inside
			// it.
			xml.escrever("<ns3:solicitacaoStatusAutorizacaoWS xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://www.ans.gov.br/padroes/tiss/schemas\">");
			montaCabecalhoSolicitacaoStatusAutorizacao(xml);

			montaSolicitacaoStatusAutorizacao(xml);

			// calculaHash is called only after the header and request blocks have been written,
			// and its result goes into the last child of the root request element.
			xml.escrever(getTagHash(), calculaHash());

			xml.escrever("</ns3:solicitacaoStatusAutorizacaoWS>");
			xml.fechar(getTagBody());
			xml.escrever("</SOAP-ENV:Envelope>");

		} catch (Exception e) {
			// On any failure, including a null unboxed in montaSolicitacaoStatusAutorizacao, the
			// error is shown and execution continues to the return, so the text built so far is
			// returned and later sent.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return xml.getXML();
	}

	/**
	 * Writes the cabecalho block into the given builder and returns that same builder. Each abrir
	 * is matched by a fechar of the same tag in nested order, so the block is left closed and the
	 * caller can keep appending after it.
	 */
	public XMLStringBuilder montaCabecalhoSolicitacaoStatusAutorizacao(XMLStringBuilder xml) throws XMLStringBuilderException {

		xml.abrir(getTagCabecalho());
		xml.abrir(getTagIdentificacaoTransacao());
		// The transaction type is fixed to the status-request value of Dm_tipoTransacao, whatever
		// the other fields hold.
		xml.escrever(getTagTipoTransacao(), Dm_tipoTransacao.SOLICITA_STATUS_AUTORIZACAO.toString());
		xml.escrever(getTagSequencialTransacao(), getSequencialTransacao());
		xml.escrever(getTagDataRegistroTransacao(), getDataRegistroTransacao());
		xml.escrever(getTagHoraRegistroTransacao(), getHoraRegistroTransacao());

		xml.fechar(getTagIdentificacaoTransacao());

		// The origin identifies the provider by codigoPrestadorNaOperadora, the same value written
		// again in dadosContratado.
		xml.abrir(getTagOrigem());
		xml.abrir(getTagIdentificacaoPrestador());
		xml.escrever(getTagCodigoPrestadorNaOperadora(), getCodigoPrestadorNaOperadora());
		xml.fechar(getTagIdentificacaoPrestador());
		xml.fechar(getTagOrigem());

		xml.abrir(getTagDestino());
		// registroANS fills the destination here and is repeated inside identificacaoSolicitacao,
		// so one setter drives both elements.
		xml.escrever(getTagRegistroAns(), getRegistroANS());
		xml.fechar(getTagDestino());

		xml.escrever(getTagPadrao(), getPadrao());

		xml.abrir(getTagLoginSenhaPrestador());
		// Login and password are written as set, without encoding or hashing in this method; with
		// the defaults they produce empty elements.
		xml.escrever(getTagLoginPrestador(), getLogin());
		xml.escrever(getTagSenhaPrestador(), getSenha());
		xml.fechar(getTagLoginSenhaPrestador());

		xml.fechar(getTagCabecalho());

		return xml;

	}
	
	/**
	 * Writes the solicitacaoStatusAutorizacao block in three nested groups: request
	 * identification, beneficiary data, and contracted provider data. Like the header method, it
	 * closes every tag it opens.
	 */
	private XMLStringBuilder montaSolicitacaoStatusAutorizacao(XMLStringBuilder xml) throws XMLStringBuilderException {

		xml.abrir(getTagSolicitacaoStatusAutorizacao());
		xml.abrir(getTagIdentificacaoSolicitacao());

		// Written a second time here from the same field used for the header destination.
		xml.escrever(getTagRegistroAns(), getRegistroANS());
		
		xml.escrever(getTagNumeroGuiaPrestador(), getNumeroGuiaPrestador());

		xml.fechar(getTagIdentificacaoSolicitacao());

		xml.abrir(getTagDadosBeneficiario());

		xml.escrever(getTagNumeroCarteira(), getNumeroCarteira());
		
		// isRecemNascido returns a Boolean that is unboxed by the conditional, so a never-set
		// value throws NullPointerException. getXMLAutorizacao catches it, leaving a request cut
		// off inside dadosBeneficiario; true writes the S constant and false writes N.
		xml.escrever(getTagAtendimentoRn(), isRecemNascido() ? Dm_simNao.S.toString() : Dm_simNao.N.toString());
		xml.escrever(getTagNomeBeneficiario(), getNomeBeneficiario());
		
		xml.fechar(getTagDadosBeneficiario());
		
		xml.abrir(getTagDadosContratado());
		
		// Reuses the provider code from the header origin, so both places always carry the same
		// value.
		xml.escrever(getTagCodigoPrestadorNaOperadora(), getCodigoPrestadorNaOperadora());
		xml.escrever(getTagNomeContratado(), getNomeContratado());
		
		xml.fechar(getTagDadosContratado());
		
		xml.fechar(getTagSolicitacaoStatusAutorizacao());

		return xml;
	}


	/**
	 * @return the padrao
	 */
	public String getPadrao() {
		// Value of the Padrao element written near the end of the header, just before the login
		// block.
		return padrao;
	}

	/**
	 * @param padrao the padrao to set
	 */
	public void setPadrao(String padrao) {
		this.padrao = padrao;
	}

	/**
	 * @return the sequencialTransacao
	 */
	public String getSequencialTransacao() {
		return sequencialTransacao;
	}

	/**
	 * @param sequencialTransacao the sequencialTransacao to set
	 */
	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}

	/**
	 * @return the dataRegistroTransacao
	 */
	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}

	/**
	 * @param dataRegistroTransacao the dataRegistroTransacao to set
	 */
	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	/**
	 * @return the horaRegistroTransacao
	 */
	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}

	/**
	 * @param horaRegistroTransacao the horaRegistroTransacao to set
	 */
	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	/**
	 * @return the codigoPrestadorNaOperadora
	 */
	public String getCodigoPrestadorNaOperadora() {
		// Feeds both the header origin and dadosContratado in the request body.
		return codigoPrestadorNaOperadora;
	}

	/**
	 * @param codigoPrestadorNaOperadora the codigoPrestadorNaOperadora to set
	 */
	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	/**
	 * @return the registroANS
	 */
	public String getRegistroANS() {
		// Feeds both the header destination and identificacaoSolicitacao.
		return registroANS;
	}

	/**
	 * @param registroANS the registroANS to set
	 */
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

	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}

	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}

	public String getNumeroCarteira() {
		return numeroCarteira;
	}

	public void setNumeroCarteira(String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}

	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}

	public String getAddress() {
		// Read once per send as the target URL; a null here reaches SOAPConnection.call inside the
		// try, so the failure ends in the error dialog.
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
		// Returned as is into the senhaPrestador element of the header.
		return senha;
	}
	
	
	public void setSenha(String senha) {
		this.senha = senha;
	}
	
	public String getCnpj() {
		return cnpj;
	}
	
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	
	public Boolean isRecemNascido() {
		// Returns the boxed field, so it can be null when setRecemNascido was never called or was
		// called with null.
		return recemNascido;
	}
	
	public void setRecemNascido(Boolean recemNascido) {
		// Accepts null; the value is read only when the request body is built, so a null here
		// fails at send time rather than here.
		this.recemNascido = recemNascido;
	}
	
	/**
	 * @return the tagBody
	 */
	public static String getTagBody() {
		// The tag getters from here on return their constants unchanged; because they are static,
		// other classes can use the same prefixed element names without building an instance.
		return TAG_BODY;
	}

	/**
	 * @return the tagCabecalho
	 */
	public static String getTagCabecalho() {
		return TAG_CABECALHO;
	}

	/**
	 * @return the tagIdentificacaoTransacao
	 */
	public static String getTagIdentificacaoTransacao() {
		return TAG_IDENTIFICACAO_TRANSACAO;
	}

	/**
	 * @return the tagTipoTransacao
	 */
	public static String getTagTipoTransacao() {
		return TAG_TIPO_TRANSACAO;
	}

	/**
	 * @return the tagSequencialTransacao
	 */
	public static String getTagSequencialTransacao() {
		return TAG_SEQUENCIAL_TRANSACAO;
	}

	/**
	 * @return the tagDataRegistroTransacao
	 */
	public static String getTagDataRegistroTransacao() {
		return TAG_DATA_REGISTRO_TRANSACAO;
	}

	/**
	 * @return the tagHoraRegistroTransacao
	 */
	public static String getTagHoraRegistroTransacao() {
		return TAG_HORA_REGISTRO_TRANSACAO;
	}
	
	/**
	 * @return the tagOrigem
	 */
	public static String getTagOrigem() {
		return TAG_ORIGEM;
	}

	/**
	 * @return the tagIdentificacaoPrestador
	 */
	public static String getTagIdentificacaoPrestador() {
		return TAG_IDENTIFICACAO_PRESTADOR;
	}

	/**
	 * @return the tagCodigoPrestadorNaOperadora
	 */
	public static String getTagCodigoPrestadorNaOperadora() {
		// Used for both the origin element of the header and the provider code inside
		// dadosContratado.
		return TAG_CODIGO_PRESTADOR_NA_OPERADORA;
	}

	/**
	 * @return the tagDestino
	 */
	public static String getTagDestino() {
		return TAG_DESTINO;
	}

	/**
	 * @return the tagRegistroAns
	 */
	public static String getTagRegistroAns() {
		// Used both for the header destination and within identificacaoSolicitacao.
		return TAG_REGISTRO_ANS;
	}

	/**
	 * @return the tagPadrao
	 */
	public static String getTagPadrao() {
		return TAG_PADRAO;
	}

	/**
	 * @return the tagLoginSenhaPrestador
	 */
	public static String getTagLoginSenhaPrestador() {
		return TAG_LOGIN_SENHA_PRESTADOR;
	}

	/**
	 * @return the tagLoginPrestador
	 */
	public static String getTagLoginPrestador() {
		return TAG_LOGIN_PRESTADOR;
	}

	/**
	 * @return the tagSenhaPrestador
	 */
	public static String getTagSenhaPrestador() {
		return TAG_SENHA_PRESTADOR;
	}

	/**
	 * @return the tagNumeroGuiaPrestador
	 */
	public static String getTagNumeroGuiaPrestador() {
		return TAG_NUMERO_GUIA_PRESTADOR;
	}

	/**
	 * @return the tagDadosBeneficiario
	 */
	public static String getTagDadosBeneficiario() {
		return TAG_DADOS_BENEFICIARIO;
	}

	/**
	 * @return the tagNumeroCarteira
	 */
	public static String getTagNumeroCarteira() {
		return TAG_NUMERO_CARTEIRA;
	}

	/**
	 * @return the tagAtendimentoRn
	 */
	public static String getTagAtendimentoRn() {
		// The content of this element is always one of the two Dm_simNao constants, chosen from
		// recemNascido.
		return TAG_ATENDIMENTO_RN;
	}
	
	/**
	 * @return the tagNomeBeneficiario
	 */
	public static String getTagNomeBeneficiario() {
		return TAG_NOME_BENEFICIARIO;
	}
	
	
	/**
	 * @return the tagDadosSolicitante
	 */
	public static String getTagDadosSolicitante() {
		return TAG_DADOS_SOLICITANTE;
	}
	
	/**
	 * @return the TagContratadoSolicitante
	 */
	public static String getTagContratadoSolicitante() {
		return TAG_CONTRATADO_SOLICITANTE;
	}
	
	/**
	 * @return the TagNomeContratado
	 */
	public static String getTagNomeContratado() {
		return TAG_NOME_CONTRATADO;
	}
	

	/**
	 * @return the tagCodigonaOperadora
	 */
	public static String getTagCodigoNaOperaora() {
		return TAG_CODIGO_NA_OPERAORA;
	}
	
	/**
	 * @return the tagHash
	 */
	public static String getTagHash() {
		// The hash element is written after both the header and request blocks, as the last child
		// of the root request element.
		return TAG_HASH;
	}
	
	/**
	 * @return the tagCnpj
	 */
	public static String getTagCnpj() {
		return TAG_CNPJ;
	}
	
	/**
	 * @return the tagSolicitacaoStatusAutorizacao
	 */
	public static String getTagSolicitacaoStatusAutorizacao() {
		return TAG_SOLICITACAO_STATUS_AUTORIZACAO;
	}
	
	/**
	 * @return the tagIdentificacaoSolicitacao
	 */
	public static String getTagIdentificacaoSolicitacao() {
		return TAG_IDENTIFICACAO_SOLICITACAO;
	}
	
	/**
	 * @return the tagDadosContratado
	 */
	public static String getTagDadosContratado() {
		return TAG_DADOS_CONTRATADO;
	}
	
	/**
	 * @return the tagSituacaoAutorizacao
	 */
	public static String getTagSituacaoAutorizacao() {
		// Like every name here, this is a prefixed qualified name rather than a namespace URI plus
		// local name, so matching it by string works only against markup that uses the ns3 prefix.
		return TAG_SITUACAO_AUTORIZACAO;
	}
	
	/**
	 * @return the tagAutorizacaoInternacao
	 */
	public static String getTagAutorizacaoInternacao() {
		return TAG_AUTORIZACAO_INTERNACAO;
	}
	
	/**
	 * @return the tagAutorizacaoServicos
	 */
	public static String getTagAutorizacaoServicos() {
		return TAG_AUTORIZACAO_SERVICOS;
	}
	
	/**
	 * @return the tagDadosAutorizacao
	 */
	public static String getTagDadosAutorizacao() {
		return TAG_DADOS_AUTORIZACAO;
	}
	
	/**
	 * @return the tagNumeroGuiaOperadora
	 */
	public static String getTagNumeroGuiaOperadora() {
		return TAG_NUMERO_GUIA_OPERADORA;
	}
	
	/**
	 * @return the tagDataAutorizacao
	 */
	public static String getTagDataAutorizacao() {
		return TAG_DATA_AUTORIZACAO;
	}
	
	/**
	 * @return the tagSenha
	 */
	public static String getTagSenha() {
		return TAG_SENHA;
	}
	
	/**
	 * @return the tagDataValidadeSenha
	 */
	public static String getTagDataValidadeSenha() {
		return TAG_DATA_VALIDADE_SENHA;
	}
	
	/**
	 * @return the tagStatusSolicitacao
	 */
	public static String getTagStatusSolicitacao() {
		return TAG_STATUS_SOLICITACAO;
	}
	
	/**
	 * @return the tagServicosAutorizados
	 */
	public static String getTagServicosAutorizados() {
		return TAG_SERVICOS_AUTORIZADOS;
	}
	
	/**
	 * @return the TagServicoAutorizado
	 */
	public static String getTagServicoAutorizado() {
		return TAG_SERVICO_AUTORIZADO;
	}
	
	/**
	 * @return the tagProcedimento
	 */
	public static String getTagProcedimento() {
		return TAG_PROCEDIMENTO;
	}
	
	/**
	 * @return the tagCodigoTabela
	 */
	public static String getTagCodigoTabela() {
		return TAG_CODIGO_TABELA;
	}
	
	/**
	 * @return the tagCodigoProcedimento
	 */
	public static String getTagCodigoProcedimento() {
		return TAG_CODIGO_PROCEDIMENTO;
	}
	
	/**
	 * @return the tagDescricaoProcedimento
	 */
	public static String getTagDescricaoProcedimento() {
		return TAG_DESCRICAO_PROCEDIMENTO;
	}

	/**
	 * @return the tagQuantidadeSolicitada
	 */
	public static String getTagQuantidadeSolicitada() {
		return TAG_QUANTIDADE_SOLICITADA;
	}
	
	/**
	 * @return the tagQuantidadeAutorizada
	 */
	public static String getTagQuantidadeAutorizada() {
		return TAG_QUANTIDADE_AUTORIZADA;
	}
	
	/**
	 * @return the tagValorSolicitado
	 */
	public static String getTagValorSolicitado() {
		return TAG_VALOR_SOLICITADO;
	}
	
	/**
	 * @return the tagMotivosNegativa
	 */
	public static String getTagMotivosNegativa() {
		return TAG_MOTIVOS_NEGATIVA;
	}
	
	/**
	 * @return the tagMotivoNegativa
	 */
	public static String getTagMotivoNegativa() {
		return TAG_MOTIVO_NEGATIVA;
	}
	
	/**
	 * @return the tagCodigoGlosa
	 */
	public static String getTagCodigoGlosa() {
		return TAG_CODIGO_GLOSA;
	}
	
	/**
	 * @return the tagDescricaoGlosa
	 */
	public static String getTagDescricaoGlosa() {
		return TAG_DESCRICAO_GLOSA;
	}

	/**
	 * @return the tagMensagemErro
	 */
	public static String getTagMensagemErro() {
		// Returns the constant as defined above, ns3 prefix included; changing the prefix binding
		// in getXMLAutorizacao does not update it.
		return TAG_MENSAGEM_ERRO;
	}
	
}
