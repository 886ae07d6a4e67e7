/*
 * Builds a TISS procedure-request SOAP envelope as text, posts it to a web service and returns the
 * response envelope as a string. Callers fill an instance through its setters and then call
 * enviarSolicitacaoXML, which calls getXML at that moment, so every value must be set first.
 * getXML writes the envelope and then calls montaCabecalhoSolicitacao and
 * montaSolicitacaoProcedimento, which calls montaProcedimentosSolicitados to add one entry per
 * exam; the hash comes last. All of them write into one shared XMLStringBuilder, so the order of
 * the calls is the order of the elements in the output. Failures during the network call or while
 * reading the reply are shown to the user and yield an empty string.
 */
package evtevex.laboratorio.util.faturamento.eletronico.sgucard;

import br.gov.ans.www.padroes.tiss.schemas.Dm_simNao;
import br.gov.ans.www.padroes.tiss.schemas.Dm_tipoTransacao;

import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.TissWS;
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

/**
 * One instance describes one guide with its beneficiary, requester and exam list, held in mutable
 * fields that are read only when the XML is built.
 */
public class SolicitacaoProcedimentoSguCard extends TissWS {
	/**
	 * Written as the caraterAtendimento value in every request; no field or setter changes it.
	 */
	private static final String CARATER_ATENDIMENTO = "1";
	/**
	 * The SOAP-ENV prefix is bound by the literal Envelope start tag that getXML writes, so this
	 * name must keep the same prefix as that literal.
	 */
	private static final String TAG_BODY = "SOAP-ENV:Body";
	/**
	 * ns3 resolves through the xmlns:ns3 declaration on the solicitacaoProcedimentoWS start tag
	 * written in getXML; renaming the prefix here without changing that declaration leaves these
	 * elements unbound.
	 */
	private static final String TAG_CABECALHO = "ns3:cabecalho";
	private static final String TAG_IDENTIFICACAO_TRANSACAO = "ns3:identificacaoTransacao";
	private static final String TAG_TIPO_TRANSACAO = "ns3:tipoTransacao";
	private static final String TAG_SEQUENCIAL_TRANSACAO = "ns3:sequencialTransacao";
	private static final String TAG_DATA_REGISTRO_TRANSACAO = "ns3:dataRegistroTransacao";
	private static final String TAG_HORA_REGISTRO_TRANSACAO = "ns3:horaRegistroTransacao";
	private static final String TAG_ORIGEM = "ns3:origem";
	private static final String TAG_IDENTIFICACAO_PRESTADOR = "ns3:identificacaoPrestador";
	private static final String TAG_CODIGO_PRESTADOR_NA_OPERADORA = "ns3:codigoPrestadorNaOperadora";
	private static final String TAG_DESTINO = "ns3:destino";
	private static final String TAG_REGISTRO_ANS = "ns3:registroANS";
	private static final String TAG_PADRAO = "ns3:Padrao";
	private static final String TAG_LOGIN_SENHA_PRESTADOR = "ns3:loginSenhaPrestador";
	private static final String TAG_LOGIN_PRESTADOR = "ns3:loginPrestador";
	private static final String TAG_SENHA_PRESTADOR = "ns3:senhaPrestador";
	private static final String TAG_SOLICITACAO_PROCEDIMENTO = "ns3:solicitacaoProcedimento";
	private static final String TAG_SOLICITACAO_SPSADT = "ns3:solicitacaoSP-SADT";
	private static final String TAG_CABECALHO_SOLICITACAO = "ns3:cabecalhoSolicitacao";
	private static final String TAG_NUMERO_GUIA_PRESTADOR = "ns3:numeroGuiaPrestador";
	private static final String TAG_DADOS_BENEFICIARIO = "ns3:dadosBeneficiario";
	private static final String TAG_NUMERO_CARTEIRA = "ns3:numeroCarteira";
	private static final String TAG_ATENDIMENTO_RN = "ns3:atendimentoRN";
	private static final String TAG_NOME_BENEFICIARIO = "ns3:nomeBeneficiario";
	private static final String TAG_DADOS_SOLICITANTE = "ns3:dadosSolicitante";
	private static final String TAG_CONTRATADO_SOLICITANTE = "ns3:contratadoSolicitante";
	private static final String TAG_NOME_CONTRATADO = "ns3:nomeContratado";
	private static final String TAG_PROFISSIONAL_SOCILITANTE = "ns3:profissionalSolicitante";
	private static final String TAG_NOME_PROFISSIONAL = "ns3:nomeProfissional";
	private static final String TAG_CONSELHO_PROFISSIONAL = "ns3:conselhoProfissional";
	private static final String TAG_NUMERO_CONSELHO_PROFISSIONAL = "ns3:numeroConselhoProfissional";
	private static final String TAG_UF = "ns3:UF";
	private static final String TAG_CBOS = "ns3:CBOS";
	private static final String TAG_CARATER_ATENDIMENTO = "ns3:caraterAtendimento";
	private static final String TAG_DATA_SOLICITACAO = "ns3:dataSolicitacao";
	private static final String TAG_PROCEDIMENTOS_SOLICITADOS = "ns3:procedimentosSolicitados";
	private static final String TAG_PROCEDIMENTO = "ns3:procedimento";
	private static final String TAG_CODIGO_TABELA = "ns3:codigoTabela";
	private static final String TAG_CODIGO_PROCEDIMENTO = "ns3:codigoProcedimento";
	private static final String TAG_DESCRICAO_PROCEDIMENTO = "ns3:descricaoProcedimento";
	private static final String TAG_QUANTIDADE_SOLICITADA = "ns3:quantidadeSolicitada";
	private static final String TAG_DADOS_EXECUTANTE = "ns3:dadosExecutante";
	private static final String TAG_CODIGO_NA_OPERAORA = "ns3:codigonaOperadora";
	private static final String TAG_CNES = "ns3:CNES";
	private static final String TAG_HASH = "ns3:hash";
	private static final String TAG_AUTORIZACAO_PROCEDIMENTO = "ans:autorizacaoProcedimento";
	private static final String TAG_AUTORIZACAO_SERVICO = "ans:autorizacaoServico";
	private static final String TAG_DADOS_AUTORIZACAO = "ans:dadosAutorizacao";
	private static final String TAG_SENHA = "ans:senha";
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


	private String padrao = null;
	private String sequencialTransacao = null;
	private String dataRegistroTransacao = null;
	private String horaRegistroTransacao = null;
	/**
	 * Written twice: inside origem/identificacaoPrestador in the header and inside
	 * contratadoSolicitante in the request body.
	 */
	private String codigoPrestadorNaOperadora = null;
	/**
	 * Written twice: in destino in the header and in cabecalhoSolicitacao in the request body.
	 */
	private String registroANS = null;
	/**
	 * Starts as an empty string rather than null, unlike its neighbours, so an unset date still
	 * produces the dataSolicitacao element with empty text.
	 */
	private String dataSolicitacao = "";
	private String codigoNaOperadora = null;
	private String CNES = null;
	private String nomeContratado = null;
	private String codigoTabela = null;
	private String nomeProfissional = null;
	private String conselhoProfissional = null;
	private String numeroConselhoProfissional = null;
	private String UF = null;
	private String CBOS = null;
	private String numeroGuiaPrestador = null;
	private String numeroCarteira = null;
	private String nomeBeneficiario = null;
	/**
	 * Endpoint URL that enviarSolicitacaoXML passes to SOAPConnection.call.
	 */
	private String address = null;
	private String nomeContratadoExecutante = null;     

	/**
	 * Starts empty; each entry becomes one procedimento element. setListaExames can replace it
	 * with null, which montaProcedimentosSolicitados treats the same as an empty list.
	 */
	private ArrayList<DadosExames> listaExames = new ArrayList<DadosExames>();

	/**
	 * login and senha start as empty strings and are written as element values inside
	 * loginSenhaPrestador in the header.
	 */
	private String login = "";
	private String senha = "";
	/**
	 * Boxed and null until set. montaSolicitacaoProcedimento unboxes it, so it must be set before
	 * sending; otherwise a NullPointerException stops the build at atendimentoRN and is caught in
	 * getXML.
	 */
	private Boolean recemNascido;

	/**
	 * Builds the XML first and then sends it. Exceptions from creating the factories or from the
	 * UTF-8 encoding escape to the caller. Only those from the call itself or from reading the
	 * reply are caught and turned into an empty string.
	 */
	public String enviarSolicitacaoXML() throws Exception {
		String requestSoap = getXML();

		SOAPConnectionFactory soapConnectionFactory = null;
		soapConnectionFactory = SOAPConnectionFactory.newInstance();
		SOAPConnection soapConnection = soapConnectionFactory.createConnection();

		String url = getAddress();

		MimeHeaders headers = new MimeHeaders();
		MessageFactory messageFactory = MessageFactory.newInstance();
		// getBytes("UTF-8") encodes the request as UTF-8. The MIME headers are
		// passed empty.
		SOAPMessage msg = messageFactory.createMessage(headers, new  ByteArrayInputStream(requestSoap.getBytes("UTF-8")));
		SOAPMessage soapResponse;
		try {
			// Blocks until the endpoint answers; SOAPConnection.call sends the message and returns
			// the parsed reply.
			soapResponse = soapConnection.call(msg, url);

			// The owner document of the body is the whole reply, so the returned string holds the
			// full envelope with its header, not only the body's contents.
			Document xmlRespostaARequisicao = soapResponse.getSOAPBody().getOwnerDocument();

			// An indent of 0 asks for indented output with zero spaces per nesting level.
			return SolicitacaoProcedimentoSguCard.converteXMLParaString(xmlRespostaARequisicao, 0);
		} catch (Exception ex) {
			// The user sees a connection message and the caller receives an empty string, which it
			// has to tell apart from a real reply.
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO);
			return "";
		}
	}
	/**
	 * Serialises a DOM document through an identity Transformer; newTransformer without a
	 * stylesheet copies the input tree to the output. For example, espacosIdentacao 2 requests two
	 * spaces per nesting level. After a TransformerException it shows the error and returns null
	 * rather than an empty string.
	 */
	public static String converteXMLParaString(Document xml, int espacosIdentacao) {
		try {
			TransformerFactory transfac;
			Transformer trans;

			transfac = TransformerFactory.newInstance();
			// TransformerFactory.setAttribute throws IllegalArgumentException for an attribute the
			// implementation does not recognise. That exception is not a TransformerException, so
			// it reaches the caller instead of the catch below.
			transfac.setAttribute("indent-number", new Integer(espacosIdentacao));

			trans = transfac.newTransformer();

			// Without the declaration, the string starts directly with the root element.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			trans.transform(new DOMSource(xml), result);
			return sw.toString();


		} catch (TransformerException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}

		return null;

	}
	/**
	 * Writes, in order: the Envelope start, an empty Header, the Body, the WS element with its
	 * namespace bindings, the header section, the request section and the hash, then the closing
	 * tags in reverse. If anything throws, the error is logged and whatever the builder already
	 * holds is still returned and sent.
	 */
	private String getXML() {
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			//INICIALIZA O XML
			xml.escrever("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">");
			xml.escrever("<SOAP-ENV:Header/>");
			// Body is opened through the builder and closed by fechar below, while the Envelope
			// and WS tags around it are raw strings. Those raw opening and closing lines have to
			// be kept matched by hand.
			xml.abrir(getTagBody());
			//abre tag main xml schemes
			xml.escrever("<ns3:solicitacaoProcedimentoWS xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://www.ans.gov.br/padroes/tiss/schemas\">");

			montaCabecalhoSolicitacao(xml);
			montaSolicitacaoProcedimento(xml);

			// calculaHash is called only after the header and request have been written, and its
			// result lands as the last child of the WS element.
			xml.escrever(getTagHash(), calculaHash()); //HASH

			//FECHA TAGS MAIN
			xml.escrever("</ns3:solicitacaoProcedimentoWS>");
			xml.fechar(getTagBody());
			xml.escrever("</SOAP-ENV:Envelope>");

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}

		return xml.getXML();
	}

	/**
	 * Appends the cabecalho section to the given builder and returns that same builder. The order
	 * of elements is identificacaoTransacao, origem, destino, Padrao and then loginSenhaPrestador;
	 * reordering the calls reorders the output.
	 */
	public XMLStringBuilder montaCabecalhoSolicitacao(XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(getTagCabecalho());
		{
			xml.abrir(getTagIdentificacaoTransacao());
			{
				// The transaction type comes from toString of the schema enum constant, not from a
				// field.
				xml.escrever(getTagTipoTransacao(), Dm_tipoTransacao.SOLICITACAO_PROCEDIMENTOS.toString());	
				xml.escrever(getTagSequencialTransacao(), getSequencialTransacao());
				xml.escrever(getTagDataRegistroTransacao(), getDataRegistroTransacao());
				xml.escrever(getTagHoraRegistroTransacao(), getHoraRegistroTransacao());
			}
			xml.fechar(getTagIdentificacaoTransacao());

			xml.abrir(getTagOrigem());
			{
				xml.abrir(getTagIdentificacaoPrestador());
				{
					xml.escrever(getTagCodigoPrestadorNaOperadora(), getCodigoPrestadorNaOperadora());
				}
				xml.fechar(getTagIdentificacaoPrestador());

			}
			xml.fechar(getTagOrigem());

			xml.abrir(getTagDestino());
			{
				xml.escrever(getTagRegistroAns(), getRegistroANS());
			}
			xml.fechar(getTagDestino());

			xml.escrever(getTagPadrao(), getPadrao());
			
		    xml.abrir(getTagLoginSenhaPrestador());
            {
                xml.escrever(getTagLoginPrestador(), getLogin());
                xml.escrever(getTagSenhaPrestador(), getSenha());
            }
            xml.fechar(getTagLoginSenhaPrestador());
		}
		
		xml.fechar(getTagCabecalho());

		return xml;
	}

	/**
	 * Writes solicitacaoProcedimento wrapping solicitacaoSP-SADT. Inside it come the request
	 * header, the fixed authorisation stage, the beneficiary, the requester, the attendance
	 * character, the date and finally the requested procedures, in that order.
	 */
	private XMLStringBuilder montaSolicitacaoProcedimento(XMLStringBuilder xml) throws XMLStringBuilderException{
		xml.abrir(getTagSolicitacaoProcedimento());
		{
			xml.abrir(getTagSolicitacaoSpsadt());
			{
				xml.abrir(getTagCabecalhoSolicitacao());
				{
					xml.escrever(getTagRegistroAns(), getRegistroANS());
					xml.escrever(getTagNumeroGuiaPrestador(), getNumeroGuiaPrestador());
				}
				xml.fechar(getTagCabecalhoSolicitacao());

				// A one-argument escrever takes ready-made markup, here the full
				// tipoEtapaAutorizacao element from getTipoEtapaAutorizacao.
				xml.escrever(getTipoEtapaAutorizacao());

				xml.abrir(getTagDadosBeneficiario());
				{
					xml.escrever(getTagNumeroCarteira(), getNumeroCarteira());
					// Unboxes recemNascido: true writes Dm_simNao.S and false writes Dm_simNao.N.
					xml.escrever(getTagAtendimentoRn(), isRecemNascido() ? Dm_simNao.S.toString() : Dm_simNao.N.toString());
					xml.escrever(getTagNomeBeneficiario(), getNomeBeneficiario());
				}
				xml.fechar(getTagDadosBeneficiario());

				xml.abrir(getTagDadosSolicitante());
				{
					xml.abrir(getTagContratadoSolicitante());
					{
						xml.escrever(getTagCodigoPrestadorNaOperadora(), getCodigoPrestadorNaOperadora());
						xml.escrever(getTagNomeContratado(), getNomeContratado());
					}
					xml.fechar(getTagContratadoSolicitante());
					
                    xml.abrir(getTagProfissionalSocilitante());
                    {
                        xml.escrever(getTagNomeProfissional(), getNomeProfissional());
                        xml.escrever(getTagConselhoProfissional() , getConselhoProfissional());
                        xml.escrever(getTagNumeroConselhoProfissional(), getNumeroConselhoProfissional());
                        xml.escrever(getTagUf(), getUF());
                        xml.escrever(getTagCbos(), getCBOS());
                    }
                    xml.fechar(getTagProfissionalSocilitante());
				}
				xml.fechar(getTagDadosSolicitante());

				xml.escrever(getTagCaraterAtendimento(), CARATER_ATENDIMENTO);
				xml.escrever(getTagDataSolicitacao(), getDataSolicitacao());
				
                // This element is opened and closed even when there are no exams, so an empty or
                // null list yields procedimentosSolicitados with no children.
                xml.abrir(getTagProcedimentosSolicitados());
                {
                    montaProcedimentosSolicitados(xml);
                }
                xml.fechar(getTagProcedimentosSolicitados());
			}
			xml.fechar(getTagSolicitacaoSpsadt());

		}
		xml.fechar(getTagSolicitacaoProcedimento());

		return xml;
	}
	
	/**
	 * A literal element with the fixed value 1, built without the tag constants, so its ns3 prefix
	 * must follow any change to the namespace declaration in getXML.
	 */
	private String getTipoEtapaAutorizacao() {
	    return "<ns3:tipoEtapaAutorizacao>1</ns3:tipoEtapaAutorizacao>";
	}
	
	/**
	 * Loops over the exams in list order. For each one it writes a procedimento element holding
	 * the shared codigoTabela, the procedure code and the description, followed by
	 * quantidadeSolicitada. For two exams the result is procedimento, quantidade, procedimento,
	 * quantidade, all as siblings.
	 */
	private XMLStringBuilder montaProcedimentosSolicitados(XMLStringBuilder xml) throws XMLStringBuilderException{
	    ArrayList<DadosExames> listaExames = getListaExames();
	    if(listaExames == null || listaExames.size() == 0 ) return xml;

        
        for(int i=0;i<listaExames.size();i++){
            // Each exam reads its procedure code from getCodigoAMBTabelaPreco.
            String codigoProcedimento = listaExames.get(i).getCodigoAMBTabelaPreco();
            String descricaoProcedimento = listaExames.get(i).getDescricao();
            String quantidadeSolicitada = String.valueOf(listaExames.get(i).getQuantidadeExame());
            
            xml.abrir(getTagProcedimento());
            {
                // The same codigoTabela field value is written for every exam in the list.
                xml.escrever(getTagCodigoTabela(), getCodigoTabela()); 
                // Before being written, the code goes through StringUtil.limpaString together with
                // the dot and hyphen strings.
                xml.escrever(getTagCodigoProcedimento(), StringUtil.limpaString(codigoProcedimento, new String[] {".", "-"}));
                xml.escrever(getTagDescricaoProcedimento(), descricaoProcedimento);
            }
            xml.fechar(getTagProcedimento());
            // Written after fechar, so the quantity follows procedimento as a sibling instead of
            // sitting inside it.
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

	public void setCNES(String CNES) {
		this.CNES = CNES;
	}

	public String getNomeContratado() {
		return nomeContratado;
	}

	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}

    /**
     * Returns the field itself, not a copy, so adding exams to the returned list before sending
     * changes the request.
     */
    public ArrayList<DadosExames> getListaExames() {
        return listaExames;
    }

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

	public void setUF(String UF) {
		this.UF = UF;
	}

	public String getCBOS() {
		return CBOS;
	}

	public void setCBOS(String CBOS) {
		this.CBOS = CBOS;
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

	/**
	 * Read by enviarSolicitacaoXML as the endpoint URL when the message is sent.
	 */
	public String getAddress() {
		return address;
	}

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

    public void setSenha(String senha) {
        this.senha = senha;
    }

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

    public static String getTagSolicitacaoProcedimento() {
		return TAG_SOLICITACAO_PROCEDIMENTO;
	}

	public static String getTagSolicitacaoSpsadt() {
		return TAG_SOLICITACAO_SPSADT;
	}

	public static String getTagCabecalhoSolicitacao() {
		return TAG_CABECALHO_SOLICITACAO;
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

	public static String getTagCaraterAtendimento() {
		return TAG_CARATER_ATENDIMENTO;
	}

	public static String getTagDataSolicitacao() {
		return TAG_DATA_SOLICITACAO;
	}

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

	public static String getTagDadosExecutante() {
		return TAG_DADOS_EXECUTANTE;
	}

	public static String getTagCodigoNaOperaora() {
		return TAG_CODIGO_NA_OPERAORA;
	}

	public static String getTagCnes() {
		return TAG_CNES;
	}

	public static String getTagHash() {
		return TAG_HASH;
	}

	public static String getTagAutorizacaoServico() {
		return TAG_AUTORIZACAO_SERVICO;
	}

	/**
	 * Returns the same constant as getTagNumeroGuiaOperadora.
	 */
	public static String getTagNumeroguiaoperadora() {
		return TAG_NUMERO_GUIA_OPERADORA;
	}

	public static String getTagDataAutorizacao() {
		return TAG_DATA_AUTORIZACAO;
	}

	/**
	 * TAG_DATA_VALIDADE and TAG_VALIDADE_SENHA hold the same string, so this getter and
	 * getTagValidadeSenha return equal values.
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

	public static String getTagValidadeSenha() {
		return TAG_VALIDADE_SENHA;
	}

	public static String getTagStatusAutorizacao() {
		return TAG_STATUS_AUTORIZACAO;
	}

	public static String getTagNumeroGuiaOperadora() {
		return TAG_NUMERO_GUIA_OPERADORA;
	}

	public static String getTagMotivoNegativa() {
		return TAG_MOTIVO_NEGATIVA;
	}

	public static String getTagMotivosNegativa() {
		return TAG_MOTIVOS_NEGATIVA;
	}

    /**
     * Returns the boxed field, which may be null; callers that unbox it have to set it first.
     */
    public Boolean isRecemNascido() {
        return recemNascido;
    }

    public void setRecemNascido(Boolean recemNascido) {
        this.recemNascido = recemNascido;
    }
	
	
	
}
