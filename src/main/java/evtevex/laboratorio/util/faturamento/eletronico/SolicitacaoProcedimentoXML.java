/*
 * Builds a SOAP envelope for an SP-SADT procedure request from values stored through the setters,
 * posts it to the address held in `address`, and returns the reply as indented text. The caller
 * fills the fields and the exam list first, then calls `enviarSolicitacaoXML`. That method calls
 * `getXML`, which writes, in order, the envelope, the header from `montaCabecalhoSolicitacao`, the
 * request from `montaSolicitacaoProcedimento` (with one entry per exam from
 * `montaProcedimentosSolicitados`), and the hash from the inherited `calculaHash`. Every element
 * name comes from a private constant read through a static getter. The getters also expose the
 * reply tags, which request building never uses.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import br.gov.ans.www.padroes.tiss.schemas.Dm_simNao;
import br.gov.ans.www.padroes.tiss.schemas.Dm_tipoTransacao;

import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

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

public class SolicitacaoProcedimentoXML extends TissWS {

	/**
	 * Written as the `Padrao` element, the last value of the header before the login block.
	 */
	private String padrao = null;
	/**
	 * Written inside `identificacaoTransacao`, together with the two fields below, in the order
	 * shown.
	 */
	private String sequencialTransacao = null;
	private String dataRegistroTransacao = null;
	private String horaRegistroTransacao = null;
	/**
	 * Written twice: under `origem/identificacaoPrestador` in the header, and again under
	 * `contratadoSolicitante` in the request.
	 */
	private String codigoPrestadorNaOperadora = null;
	/**
	 * Written twice: under `destino` in the header, and again under `cabecalhoSolicitacao`.
	 */
	private String registroANS = null;

	/**
	 * Unlike most other fields, this starts as an empty string instead of null, so an unset
	 * request date still passes a non-null value to the builder.
	 */
	private String dataSolicitacao = "";
	/**
	 * Written only under `dadosExecutante`, using the `codigonaOperadora` tag.
	 */
	private String codigoNaOperadora = null;
	private String CNES = null;
	/**
	 * Used both for the requesting contractor and for the `nomeContratado` element inside
	 * `dadosExecutante`.
	 */
	private String nomeContratado = null;

	/**
	 * Repeated inside every `procedimento` element, because every exam in the list shares this
	 * single table code.
	 */
	private String codigoTabela = null;

	private String nomeProfissional = null;
	private String conselhoProfissional = null;
	private String numeroConselhoProfissional = null;
	private String UF = null;
	private String CBOS = null;

	/**
	 * Written in `cabecalhoSolicitacao`, right after the second copy of `registroANS`.
	 */
	private String numeroGuiaPrestador = null;
	private String numeroCarteira = null;
	private String nomeBeneficiario = null;

	/**
	 * Endpoint URL passed to `SOAPConnection.call` when the request is sent.
	 */
	private String address = null;

	private String nomeContratadoExecutante = null;

	/**
	 * Each entry yields one `procedimento` element plus one `quantidadeSolicitada` element; the
	 * setter can replace this list with null, and `montaProcedimentosSolicitados` accepts that.
	 */
	private ArrayList<DadosExames> listaExames = new ArrayList<DadosExames>();

	/**
	 * The login and password go into `loginSenhaPrestador` exactly as stored; both default to
	 * empty strings.
	 */
	private String login = "";
	private String senha = "";

	public SolicitacaoProcedimentoXML() {
	}

	/**
	 * Builds the envelope, sends it synchronously, and returns the whole reply document as text;
	 * on a send or parse failure it shows an error dialog and returns "" instead of throwing.
	 */
	public String enviarSolicitacaoXML() throws Exception {

		// `getXML` does not throw: if building fails, it logs the error and returns whatever had
		// been written up to that point, and that partial text is sent.
		String requestSoap = getXML();

		// Criando a conexão soap

		SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection soapConnection = soapConnectionFactory.createConnection();

		String url = getAddress();

		// Monta o cabeçalho dessa requisição
		MimeHeaders headers = new MimeHeaders();
		// A SOAP 1.1 message is sent as text/xml, which matches the 1.1 envelope namespace
		// declared in `getXML`; the request bytes below are encoded as UTF-8.
		headers.addHeader("Content-Type", "text/xml");

		// faz o controle de envio e recebimento o xml na forma de mensagem
		MessageFactory messageFactory = MessageFactory.newInstance();

		// converte o xml para a forma de mensagem
		SOAPMessage msg = messageFactory.createMessage(headers, new ByteArrayInputStream(requestSoap.getBytes("UTF-8")));

		// Only the call and the reading of the reply are guarded here; errors from creating the
		// factories or the message earlier in the method reach the caller as an Exception.
		try {
			// Envia a mensagem ao WS e aguarda resposta

			SOAPMessage soapResponse = soapConnection.call(msg, url);

			// `getOwnerDocument` returns the full reply document, so the returned text holds the
			// whole envelope, not just the Body contents.
			Document xmlRespostaARequisicao = soapResponse.getSOAPBody().getOwnerDocument();
			// An indent of 0 still turns on indentation, so the reply comes back with line breaks
			// between elements.
			return SolicitacaoProcedimentoXML.converteXMLParaString(xmlRespostaARequisicao, 0);

		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO);
			return "";
		}
	}

	/**
	 * Serialises a DOM document to a string through an identity transform, with no XML declaration
	 * and with the given indent width; returns null if the transform fails.
	 */
	public static String converteXMLParaString(Document xml, int espacosIdentacao) {
		try {

			TransformerFactory transfac = TransformerFactory.newInstance();
			// `indent-number` is a factory attribute, not an output property, so it must be set
			// before `newTransformer` creates the transformer.
			transfac.setAttribute("indent-number", new Integer(espacosIdentacao));
			Transformer trans = transfac.newTransformer();

			// Leaving out the declaration makes the returned text start directly with the root
			// element.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			// `newTransformer()` was called with no stylesheet, so this copies the DOM unchanged
			// into the writer.
			trans.transform(new DOMSource(xml), result);
			return sw.toString();

		} catch (TransformerException e) {
			// On failure the error is shown to the user and null is returned; this differs from
			// the "" that `enviarSolicitacaoXML` returns when the connection fails.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	/**
	 * Monta a string com o XML para enviar como solicitação.
	 * 
	 * @return XML do Envelope SOAP com a Solicitação dos Procedimentos
	 */
	private String getXML() {
		// A single builder receives every element; the helper methods below append to it in call
		// order, so the order of the calls decides the document layout.
		XMLStringBuilder xml = new XMLStringBuilder();

		try {
			// The default namespace and the `ans` prefix are bound to the same schema namespace,
			// so the unprefixed tag constants and the `ans:`-prefixed reply constants name
			// elements in that one namespace.
			xml.escrever("<soapenv:Envelope " + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
					+ "xmlns=\"http://www.ans.gov.br/padroes/tiss/schemas\" "
					+ "xmlns:ans=\"http://www.ans.gov.br/padroes/tiss/schemas\" "
					+ "xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">");

			xml.abrir(getTagBody());

			xml.abrir("solicitacaoProcedimentoWS");

			// The header must come before the request body and the hash, since each call appends
			// after what is already written.
			montaCabecalhoSolicitacao(xml);

			montaSolicitacaoProcedimento(xml);

			// The hash is written last inside `solicitacaoProcedimentoWS`, after the header and
			// the request, with the value returned by the inherited `calculaHash`.
			xml.escrever(getTagHash(), calculaHash());

			xml.fechar("solicitacaoProcedimentoWS");
			xml.fechar(getTagBody());

			xml.escrever("</soapenv:Envelope>");

		} catch (Exception e) {
			// Any exception, including one from `calculaHash`, stops building here; the tags
			// opened so far are not closed, and the partial text is still returned below.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}

		return xml.getXML();
	}

	/**
	 * Public and returns the same builder it received, so the call can be chained; it only appends
	 * and does not reset the builder.
	 */
	public XMLStringBuilder montaCabecalhoSolicitacao(XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(getTagCabecalho());

		xml.abrir(getTagIdentificacaoTransacao());
		// The transaction type is always the procedure-request constant; it is not configurable
		// through any setter.
		xml.escrever(getTagTipoTransacao(), Dm_tipoTransacao.SOLICITACAO_PROCEDIMENTOS.toString());
		xml.escrever(getTagSequencialTransacao(), getSequencialTransacao());
		xml.escrever(getTagDataRegistroTransacao(), getDataRegistroTransacao());
		xml.escrever(getTagHoraRegistroTransacao(), getHoraRegistroTransacao());
		xml.fechar(getTagIdentificacaoTransacao());

		xml.abrir(getTagOrigem());
		xml.abrir(getTagIdentificacaoPrestador());
		// Same provider code that is written again as the requesting contractor's code in
		// `montaSolicitacaoProcedimento`.
		xml.escrever(getTagCodigoPrestadorNaOperadora(), getCodigoPrestadorNaOperadora());
		xml.fechar(getTagIdentificacaoPrestador());
		xml.fechar(getTagOrigem());

		xml.abrir(getTagDestino());
		xml.escrever(getTagRegistroAns(), getRegistroANS());
		xml.fechar(getTagDestino());

		// The tag value is `Padrao` with a capital P, unlike the other camel-case header tags.
		xml.escrever(getTagPadrao(), getPadrao());

		// The credentials close the header block, after the standard version value.
		xml.abrir(getTagLoginSenhaPrestador());
		xml.escrever(getTagLoginPrestador(), getLogin());
		xml.escrever(getTagSenhaPrestador(), getSenha());
		xml.fechar(getTagLoginSenhaPrestador());

		xml.fechar(getTagCabecalho());

		return xml;
	}

	/**
	 * Writes the single SP-SADT request: header, beneficiary, requester, `caraterAtendimento`,
	 * date, the procedure list, and then the executing provider, in that order.
	 */
	private XMLStringBuilder montaSolicitacaoProcedimento(XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(getTagSolicitacaoProcedimento());

		xml.abrir(getTagSolicitacaoSpsadt());

		// This inner header repeats `registroANS` from the message header, and adds the provider's
		// guide number.
		xml.abrir(getTagCabecalhoSolicitacao());
		xml.escrever(getTagRegistroAns(), getRegistroANS());
		xml.escrever(getTagNumeroGuiaPrestador(), getNumeroGuiaPrestador());
		xml.fechar(getTagCabecalhoSolicitacao());

		xml.abrir(getTagDadosBeneficiario());
		xml.escrever(getTagNumeroCarteira(), getNumeroCarteira());
		// `atendimentoRN` is always written with the `Dm_simNao.N` value; no field controls it.
		xml.escrever(getTagAtendimentoRn(), Dm_simNao.N.toString());
		xml.escrever(getTagNomeBeneficiario(), getNomeBeneficiario());
		xml.fechar(getTagDadosBeneficiario());

		xml.abrir(getTagDadosSolicitante());

		xml.abrir(getTagContratadoSolicitante());
		// The requesting contractor is identified by the same code and name that are used
		// elsewhere for this provider.
		xml.escrever(getTagCodigoPrestadorNaOperadora(), getCodigoPrestadorNaOperadora());
		xml.escrever(getTagNomeContratado(), getNomeContratado());
		xml.fechar(getTagContratadoSolicitante());

		xml.abrir(getTagProfissionalSocilitante());
		xml.escrever(getTagNomeProfissional(), getNomeProfissional());
		xml.escrever(getTagConselhoProfissional(), getConselhoProfissional());
		xml.escrever(getTagNumeroConselhoProfissional(), getNumeroConselhoProfissional());
		xml.escrever(getTagUf(), getUF());
		xml.escrever(getTagCbos(), getCBOS());
		xml.fechar(getTagProfissionalSocilitante());

		xml.fechar(getTagDadosSolicitante());

		// `caraterAtendimento` always carries the fixed constant "1"; no setter changes it.
		xml.escrever(getTagCaraterAtendimento(), CARATER_ATENDIMENTO);
		xml.escrever(getTagDataSolicitacao(), getDataSolicitacao());

		// The wrapper is opened and closed even when the exam list is null or empty, which leaves
		// an empty `procedimentosSolicitados` element.
		xml.abrir(getTagProcedimentosSolicitados());

		montaProcedimentosSolicitados(xml);

		xml.fechar(getTagProcedimentosSolicitados());

		xml.abrir(getTagDadosExecutante());
		// The tag string written here is `codigonaOperadora`, spelled as its constant spells it.
		xml.escrever(getTagCodigoNaOperaora(), getCodigoNaOperadora());
		// `nomeContratado` is written here too; `nomeContratadoExecutante` is not used while
		// building the request.
		xml.escrever(getTagNomeContratado(), getNomeContratado());
		xml.escrever(getTagCnes(), getCNES());
		xml.fechar(getTagDadosExecutante());

		xml.fechar(getTagSolicitacaoSpsadt());

		xml.fechar(getTagSolicitacaoProcedimento());

		return xml;
	}

	/**
	 * Appends a `procedimento` block for each exam, in list order, and returns the same builder.
	 */
	private XMLStringBuilder montaProcedimentosSolicitados(XMLStringBuilder xml) throws XMLStringBuilderException {
		// The local variable hides the field of the same name, but it reads the same list through
		// the getter.
		ArrayList<DadosExames> listaExames = getListaExames();

		// A null or empty list adds nothing, so the caller's open wrapper gets no children.
		if (listaExames == null || listaExames.size() == 0)
			return xml;

		for (int i = 0; i < listaExames.size(); i++) {
			String codigoProcedimento = listaExames.get(i).getCodigoAMBTabelaPreco();
			String descricaoProcedimento = listaExames.get(i).getDescricao();
			// The quantity is turned into text; for example, a quantity of 3 becomes "3".
			String quantidadeSolicitada = String.valueOf(listaExames.get(i).getQuantidadeExame());
			xml.abrir(getTagProcedimento());
			xml.escrever(getTagCodigoTabela(), getCodigoTabela());
			// The exam's price-table code goes through `StringUtil.limpaString` with "." and "-"
			// before it is written as `codigoProcedimento`.
			xml.escrever(getTagCodigoProcedimento(), StringUtil.limpaString(codigoProcedimento, new String[] { ".", "-" }));
			xml.escrever(getTagDescricaoProcedimento(), descricaoProcedimento);
			xml.fechar(getTagProcedimento());

			// `quantidadeSolicitada` is written after `procedimento` is closed, so it is a
			// sibling, not a child. Two exams produce procedimento, quantidade, procedimento,
			// quantidade.
			xml.escrever(getTagQuantidadeSolicitada(), quantidadeSolicitada);
		}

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

	public String getDataSolicitacao() {
		return dataSolicitacao;
	}

	public void setDataSolicitacao(String dataSolicitacao) {
		this.dataSolicitacao = dataSolicitacao;
	}

	public String getCodigoNaOperadora() {
		return codigoNaOperadora;
	}

	public void setCodigoNaOperadora(String codigoNaOperadora) {
		this.codigoNaOperadora = codigoNaOperadora;
	}

	public String getCNES() {
		return CNES;
	}

	public void setCNES(String cNES) {
		this.CNES = cNES;
	}

	public String getNomeContratado() {
		return nomeContratado;
	}

	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}

	public ArrayList<DadosExames> getListaExames() {
		return listaExames;
	}

	/**
	 * Stores the caller's list reference, so changes the caller makes to that list later appear in
	 * the next XML that is built.
	 */
	public void setListaExames(ArrayList<DadosExames> listaExames) {
		this.listaExames = listaExames;
	}

	public String getCodigoTabela() {
		return codigoTabela;
	}

	public void setCodigoTabela(String codigoTabela) {
		this.codigoTabela = codigoTabela;
	}

	public String getNomeProfissional() {
		return nomeProfissional;
	}

	public void setNomeProfissional(String nomeProfissional) {
		this.nomeProfissional = nomeProfissional;
	}

	public String getConselhoProfissional() {
		return conselhoProfissional;
	}

	public void setConselhoProfissional(String conselhoProfissional) {
		this.conselhoProfissional = conselhoProfissional;
	}

	public String getNumeroConselhoProfissional() {
		return numeroConselhoProfissional;
	}

	public void setNumeroConselhoProfissional(String numeroConselhoProfissional) {
		this.numeroConselhoProfissional = numeroConselhoProfissional;
	}

	public String getUF() {
		return UF;
	}

	public void setUF(String uF) {
		this.UF = uF;
	}

	public String getCBOS() {
		return CBOS;
	}

	public void setCBOS(String cBOS) {
		this.CBOS = cBOS;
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
		return address;
	}

	/**
	 * Sets the endpoint that `enviarSolicitacaoXML` posts to; it is not part of the XML content.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getNomeContratadoExecutante() {
		return nomeContratadoExecutante;
	}

	public void setNomeContratadoExecutante(String nomeContratadoExecutante) {
		this.nomeContratadoExecutante = nomeContratadoExecutante;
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
	 * Stored and written into `senhaPrestador` as given; only the login and password fields start
	 * as empty strings instead of null.
	 */
	public void setSenha(String senha) {
		this.senha = senha;
	}

	/** -------------------- Constantes de strings para o XML -------------------- **/

	private static final String CARATER_ATENDIMENTO = "1";

	// Da MENSAGEM
	private static final String TAG_BODY = "soapenv:Body";

	// Cabecalho
	private static final String TAG_CABECALHO = "cabecalho";
	/**
	 * Header tags, written in this order by `montaCabecalhoSolicitacao`.
	 */
	private static final String TAG_IDENTIFICACAO_TRANSACAO = "identificacaoTransacao";
	private static final String TAG_TIPO_TRANSACAO = "tipoTransacao";
	private static final String TAG_SEQUENCIAL_TRANSACAO = "sequencialTransacao";
	private static final String TAG_DATA_REGISTRO_TRANSACAO = "dataRegistroTransacao";
	private static final String TAG_HORA_REGISTRO_TRANSACAO = "horaRegistroTransacao";
	private static final String TAG_ORIGEM = "origem";
	private static final String TAG_IDENTIFICACAO_PRESTADOR = "identificacaoPrestador";
	private static final String TAG_CODIGO_PRESTADOR_NA_OPERADORA = "codigoPrestadorNaOperadora";
	private static final String TAG_DESTINO = "destino";
	private static final String TAG_REGISTRO_ANS = "registroANS";
	/**
	 * Holds the version or standard value taken from the `padrao` field.
	 */
	private static final String TAG_PADRAO = "Padrao";

	// Autenticação
	private static final String TAG_LOGIN_SENHA_PRESTADOR = "loginSenhaPrestador";
	/**
	 * Child tags of `loginSenhaPrestador`.
	 */
	private static final String TAG_LOGIN_PRESTADOR = "loginPrestador";
	private static final String TAG_SENHA_PRESTADOR = "senhaPrestador";

	// solicitacaoProcedimentoWS
	private static final String TAG_SOLICITACAO_PROCEDIMENTO = "solicitacaoProcedimento";

	// Solicitacao
	private static final String TAG_SOLICITACAO_SPSADT = "solicitacaoSP-SADT";
	/**
	 * Inner header of the SP-SADT request.
	 */
	private static final String TAG_CABECALHO_SOLICITACAO = "cabecalhoSolicitacao";
	private static final String TAG_NUMERO_GUIA_PRESTADOR = "numeroGuiaPrestador";

	// Beneficiario
	private static final String TAG_DADOS_BENEFICIARIO = "dadosBeneficiario";
	/**
	 * Beneficiary tags; `atendimentoRN` always receives a fixed value.
	 */
	private static final String TAG_NUMERO_CARTEIRA = "numeroCarteira";
	private static final String TAG_ATENDIMENTO_RN = "atendimentoRN";
	private static final String TAG_NOME_BENEFICIARIO = "nomeBeneficiario";

	// Dados de quem esta solicitando
	private static final String TAG_DADOS_SOLICITANTE = "dadosSolicitante";
	/**
	 * `nomeContratado` is reused inside the executing provider's block.
	 */
	private static final String TAG_CONTRATADO_SOLICITANTE = "contratadoSolicitante";
	private static final String TAG_NOME_CONTRATADO = "nomeContratado";
	private static final String TAG_PROFISSIONAL_SOCILITANTE = "profissionalSolicitante";
	private static final String TAG_NOME_PROFISSIONAL = "nomeProfissional";
	private static final String TAG_CONSELHO_PROFISSIONAL = "conselhoProfissional";
	private static final String TAG_NUMERO_CONSELHO_PROFISSIONAL = "numeroConselhoProfissional";
	private static final String TAG_UF = "UF";
	private static final String TAG_CBOS = "CBOS";

	// Dados da solicitacao
	private static final String TAG_CARATER_ATENDIMENTO = "caraterAtendimento";
	/**
	 * The request date tag, written right after `caraterAtendimento`.
	 */
	private static final String TAG_DATA_SOLICITACAO = "dataSolicitacao";

	// Procedimentos solicitados
	private static final String TAG_PROCEDIMENTOS_SOLICITADOS = "procedimentosSolicitados";
	/**
	 * `quantidadeSolicitada` sits beside `procedimento`, not inside it.
	 */
	private static final String TAG_PROCEDIMENTO = "procedimento";
	private static final String TAG_CODIGO_TABELA = "codigoTabela";
	private static final String TAG_CODIGO_PROCEDIMENTO = "codigoProcedimento";
	private static final String TAG_DESCRICAO_PROCEDIMENTO = "descricaoProcedimento";
	private static final String TAG_QUANTIDADE_SOLICITADA = "quantidadeSolicitada";

	// Dados do executante
	private static final String TAG_DADOS_EXECUTANTE = "dadosExecutante";
	/**
	 * The value keeps a lowercase "n" in `codigonaOperadora`, so it differs from the camel case of
	 * the other tags.
	 */
	private static final String TAG_CODIGO_NA_OPERAORA = "codigonaOperadora";
	private static final String TAG_CNES = "CNES";

	// Assinatura Digital
	private static final String TAG_HASH = "hash";

	// Resposta da autorizacao
	private static final String TAG_AUTORIZACAO_PROCEDIMENTO = "ans:autorizacaoProcedimento";
	/**
	 * Reply tags carry the `ans:` prefix, except `numeroGuiaOperadora`; request building never
	 * uses them.
	 */
	private static final String TAG_AUTORIZACAO_SERVICO = "ans:autorizacaoServico";
	private static final String TAG_DADOS_AUTORIZACAO = "ans:dadosAutorizacao";
	private static final String TAG_SENHA = "ans:senha";
	/**
	 * `ans:dataValidadeSenha` has two constants: this one and `TAG_DATA_VALIDADE` below.
	 */
	private static final String TAG_VALIDADE_SENHA = "ans:dataValidadeSenha";
	private static final String TAG_STATUS_AUTORIZACAO = "ans:statusSolicitacao";
	private static final String TAG_MOTIVOS_NEGATIVA = "ans:motivosNegativa";
	private static final String TAG_MOTIVO_NEGATIVA = "ans:motivoNegativa";
	private static final String TAG_NUMERO_GUIA_OPERADORA = "numeroGuiaOperadora";
	private static final String TAG_DATA_AUTORIZACAO = "ans:dataAutorizacao";
	private static final String TAG_DATA_VALIDADE = "ans:dataValidadeSenha";
	private static final String TAG_MENSAGEM_ERRO = "ans:mensagemErro";
	private static final String TAG_CODIGO_GLOSA = "ans:codigoGlosa";
	private static final String TAG_DESCRICAO_GLOSA = "ans:descricaoGlosa";

	/** -------------------- getters -------------------- **/

	// body

	public static String getTagBody() {
		// Opened and closed by `getXML` around the whole request.
		return TAG_BODY;
	}

	// Cabecalho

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

	// autenticacao

	public static String getTagLoginSenhaPrestador() {
		return TAG_LOGIN_SENHA_PRESTADOR;
	}

	public static String getTagLoginPrestador() {
		return TAG_LOGIN_PRESTADOR;
	}

	public static String getTagSenhaPrestador() {
		return TAG_SENHA_PRESTADOR;
	}

	// solicitacaoProcedimentoWS

	public static String getTagSolicitacaoProcedimento() {
		return TAG_SOLICITACAO_PROCEDIMENTO;
	}

	// Solicitacao

	public static String getTagSolicitacaoSpsadt() {
		return TAG_SOLICITACAO_SPSADT;
	}

	public static String getTagCabecalhoSolicitacao() {
		return TAG_CABECALHO_SOLICITACAO;
	}

	public static String getTagNumeroGuiaPrestador() {
		return TAG_NUMERO_GUIA_PRESTADOR;
	}

	// Beneficiario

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

	// Dados de quem esta solicitando

	public static String getTagDadosSolicitante() {
		return TAG_DADOS_SOLICITANTE;
	}

	public static String getTagContratadoSolicitante() {
		return TAG_CONTRATADO_SOLICITANTE;
	}

	public static String getTagNomeContratado() {
		return TAG_NOME_CONTRATADO;
	}

	public static String getTagProfissionalSocilitante() {
		return TAG_PROFISSIONAL_SOCILITANTE;
	}

	public static String getTagNomeProfissional() {
		return TAG_NOME_PROFISSIONAL;
	}

	public static String getTagConselhoProfissional() {
		return TAG_CONSELHO_PROFISSIONAL;
	}

	public static String getTagNumeroConselhoProfissional() {
		return TAG_NUMERO_CONSELHO_PROFISSIONAL;
	}

	public static String getTagUf() {
		return TAG_UF;
	}

	public static String getTagCbos() {
		return TAG_CBOS;
	}

	// Dados da solicitacao

	public static String getTagCaraterAtendimento() {
		return TAG_CARATER_ATENDIMENTO;
	}

	public static String getTagDataSolicitacao() {
		return TAG_DATA_SOLICITACAO;
	}

	// Procedimentos solicitados

	public static String getTagProcedimentosSolicitados() {
		return TAG_PROCEDIMENTOS_SOLICITADOS;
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

	// Dados do executante

	public static String getTagDadosExecutante() {
		return TAG_DADOS_EXECUTANTE;
	}

	public static String getTagCodigoNaOperaora() {
		return TAG_CODIGO_NA_OPERAORA;
	}

	public static String getTagCnes() {
		return TAG_CNES;
	}

	// Assinatura Digital

	public static String getTagHash() {
		// Read by `getXML` to wrap the value from `calculaHash`.
		return TAG_HASH;
	}

	// Resposta da autorizacao

	public static String getTagAutorizacaoServico() {
		return TAG_AUTORIZACAO_SERVICO;
	}

	/**
	 * Returns the same constant as `getTagNumeroGuiaOperadora` below.
	 */
	public static String getTagNumeroguiaoperadora() {
		return TAG_NUMERO_GUIA_OPERADORA;
	}

	public static String getTagDataAutorizacao() {
		return TAG_DATA_AUTORIZACAO;
	}

	/**
	 * Returns the same string as `getTagValidadeSenha`.
	 */
	public static String getTagDataValidade() {
		return TAG_DATA_VALIDADE;
	}

	public static String getTagAutorizacaoProcedimento() {
		return TAG_AUTORIZACAO_PROCEDIMENTO;
	}

	public static String getTagMensagemErro() {
		return TAG_MENSAGEM_ERRO;
	}

	public static String getTagCodigoGlosa() {
		return TAG_CODIGO_GLOSA;
	}

	public static String getTagDescricaoGlosa() {
		return TAG_DESCRICAO_GLOSA;
	}

	public static String getTagDadosAutorizacao() {
		return TAG_DADOS_AUTORIZACAO;
	}

	public static String getTagSenha() {
		return TAG_SENHA;
	}

	/**
	 * Same value as `getTagDataValidade`; either getter gives `ans:dataValidadeSenha`.
	 */
	public static String getTagValidadeSenha() {
		return TAG_VALIDADE_SENHA;
	}

	public static String getTagStatusAutorizacao() {
		return TAG_STATUS_AUTORIZACAO;
	}

	/**
	 * Identical to `getTagNumeroguiaoperadora`; this is the unprefixed `numeroGuiaOperadora` tag.
	 */
	public static String getTagNumeroGuiaOperadora() {
		return TAG_NUMERO_GUIA_OPERADORA;
	}

	public static String getTagMotivoNegativa() {
		return TAG_MOTIVO_NEGATIVA;
	}

	public static String getTagMotivosNegativa() {
		return TAG_MOTIVOS_NEGATIVA;
	}

}
