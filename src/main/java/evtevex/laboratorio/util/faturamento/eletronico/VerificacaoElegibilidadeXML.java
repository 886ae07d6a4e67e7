/*
 * Builds a TISS eligibility-check request (pedidoElegibilidadeWS) as SOAP envelope text, using
 * values set beforehand through the setters. It sends the request with SAAJ to the URL held in
 * address and returns the whole response envelope as a string. verificarElegibilidadeXML drives
 * the flow through getXML, which writes everything into one XMLStringBuilder: the header block
 * from montaCabecalhoElegibilidade, the request block from montaVerificacaoElegibilidade, then the
 * hash from the inherited calculaHash. Tag names are constants reached through static getters. The
 * ans-prefixed response tags are never written here.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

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

public class VerificacaoElegibilidadeXML extends TissWS {

    /**
     * The SOAP-ENV prefix matches the one declared on the Envelope literal in getXML. The ns3 tags
     * depend on the ns3 namespace declared on the pedidoElegibilidadeWS literal, so renaming a
     * prefix means changing that literal as well.
     */
    private static final String TAG_BODY = "SOAP-ENV:Body";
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

    // conteúdo da solicitação da verificação de elegibilidade
    private static final String TAG_NUMERO_CARTEIRA = "ns3:numeroCarteira";
    private static final String TAG_NOME_BENEFICIARIO = "ns3:nomeBeneficiario";
    private static final String TAG_NOME_CONTRATADO = "ns3:nomeContratado";

    // hash da transação
    private static final String TAG_HASH = "ns3:hash";

    // solicitação da verificação de elegibilidade
    private static final String TAG_PEDIDO_ELEGIBILIDADE = "ns3:pedidoElegibilidade";
    private static final String TAG_DADOS_PRESTADOR = "ns3:dadosPrestador";

    // respostas da verificação de elegibilidade
    private static final String TAG_RESPOSTA_ELEGIBILIDADE = "ans:respostaElegibilidade";
    private static final String TAG_MENSAGEM_ERRO = "ans:mensagemErro";
    private static final String TAG_CODIGO_GLOSA = "ans:codigoGlosa";
    private static final String TAG_DESCRICAO_GLOSA = "ans:descricaoGlosa";

    /**
     * The builder methods read these request values when verificarElegibilidadeXML runs, so set
     * them before that call.
     */
    private String padrao = null;
    private String registroANS = null;
    private String sequencialTransacao = null;
    private String dataRegistroTransacao = null;
    private String horaRegistroTransacao = null;
    private String numeroCarteira = null;
    private String nomeBeneficiario = null;
    private String nomeContratado = null;
    private String address = null;
    private String codigoPrestadorNaOperadora = null;
    // aspas vazias para não sair a palavra NULL quando imprimir
    private String login = "", senha = "";

    /**
     * Exceptions thrown while creating the connection or the message reach the caller. Once the
     * call is attempted, any failure shows an error dialog and returns "". A TransformerException
     * inside converteXMLParaString makes it return null instead, so a caller can receive "", null
     * or the response text.
     */
    public String verificarElegibilidadeXML() throws Exception {
        String requestSoap = this.getXML();

        SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
        SOAPConnection soapConnection = soapConnectionFactory.createConnection();
        String url = getAddress();
        MimeHeaders headers = new MimeHeaders();
        MessageFactory messageFactory = MessageFactory.newInstance();
        // The request is encoded as UTF-8, the encoding the parser assumes without an XML declaration.
        // The empty MimeHeaders carry no content type.
        SOAPMessage msg = messageFactory.createMessage( headers, new ByteArrayInputStream( requestSoap.getBytes( "UTF-8" ) ) );

        Document xmlRespostaARequisicao;
        try {
            SOAPMessage soapResponse = soapConnection.call( msg, url );
            // getOwnerDocument returns the document that contains the body, so the full envelope,
            // header included, is serialized rather than the body alone.
            xmlRespostaARequisicao = soapResponse.getSOAPBody().getOwnerDocument();

            // With an indent of 0, nested elements go on separate lines with no leading spaces.
            return converteXMLParaString( xmlRespostaARequisicao, 0 );
        } catch ( Exception e ) {
            Funcoes.mensagem( Laboratorio.getInstancia(), "Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO );
            return "";
        }
    }

    /**
     * Serializes a DOM document to text without an XML declaration; the indent-number attribute
     * sets the number of spaces per nesting level. On a TransformerException, the error is shown
     * through ErrorLogger and null is returned.
     */
    public static String converteXMLParaString( Document xml, int espacosIdentacao ) {
        try {
            TransformerFactory transfac = TransformerFactory.newInstance();
            transfac.setAttribute( "indent-number", new Integer( espacosIdentacao ) );
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
            trans.setOutputProperty( OutputKeys.INDENT, "yes" );

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult( sw );
            trans.transform( new DOMSource( xml ), result );

            return sw.toString();
        } catch ( TransformerException e ) {
            ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace() );
            return null;
        }
    }

    /**
     * Writes the layers in order: Envelope, empty Header, Body, pedidoElegibilidadeWS, with the
     * header block, request block and hash inside the last one. If any write throws, the error is
     * shown through ErrorLogger and the text built so far is still returned.
     */
    private String getXML() {
        XMLStringBuilder xml = new XMLStringBuilder();

        try {
            xml.escrever( "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">" );
            xml.escrever( "<SOAP-ENV:Header/>" );
            xml.abrir( getTagBody() );
            xml.escrever( "<ns3:pedidoElegibilidadeWS xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://www.ans.gov.br/padroes/tiss/schemas\">" );

            montaCabecalhoElegibilidade( xml );
            montaVerificacaoElegibilidade( xml );

            // calculaHash runs only after the header and request blocks are already in the
            // builder, and its result becomes the last child of pedidoElegibilidadeWS.
            xml.escrever( getTagHash(), calculaHash() );

            xml.escrever( "</ns3:pedidoElegibilidadeWS>" );
            xml.fechar( getTagBody() );
            xml.escrever( "</SOAP-ENV:Envelope>" );
        } catch ( Exception e ) {
            ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace() );
        }

        return xml.getXML();
    }

    /**
     * Returns the builder it received, so calls can be chained. Each abrir is matched by a fechar
     * in reverse order. This keeps identificacaoTransacao, origem with identificacaoPrestador,
     * destino and loginSenhaPrestador nested inside cabecalho.
     */
    public XMLStringBuilder montaCabecalhoElegibilidade( XMLStringBuilder xml ) throws XMLStringBuilderException {
        xml.abrir( getTagCabecalho() );

        xml.abrir( getTagIdentificacaoTransacao() );
        // The transaction type is fixed to the eligibility-check value of Dm_tipoTransacao rather
        // than read from a field.
        xml.escrever( getTagTipoTransacao(), Dm_tipoTransacao.VERIFICA_ELEGIBILIDADE.toString() );
        xml.escrever( getTagSequencialTransacao(), getSequencialTransacao() );
        xml.escrever( getTagDataRegistroTransacao(), getDataRegistroTransacao() );
        xml.escrever( getTagHoraRegistroTransacao(), getHoraRegistroTransacao() );
        xml.fechar( getTagIdentificacaoTransacao() );

        xml.abrir( getTagOrigem() );
        xml.abrir( getTagIdentificacaoPrestador() );
        // montaVerificacaoElegibilidade writes this same provider code again, inside
        // dadosPrestador.
        xml.escrever( getTagCodigoPrestadorNaOperadora(), getCodigoPrestadorNaOperadora() );
        xml.fechar( getTagIdentificacaoPrestador() );
        xml.fechar( getTagOrigem() );

        xml.abrir( getTagDestino() );
        xml.escrever( getTagRegistroAns(), getRegistroANS() );
        xml.fechar( getTagDestino() );

        xml.escrever( getTagPadrao(), getPadrao() );
        xml.abrir( getTagLoginSenhaPrestador() );
        xml.escrever( getTagLoginPrestador(), getLogin() );
        xml.escrever( getTagSenhaPrestador(), getSenha() );
        xml.fechar( getTagLoginSenhaPrestador() );
        xml.fechar( getTagCabecalho() );

        return xml;
    }

    /**
     * Writes pedidoElegibilidade with dadosPrestador first, holding the provider code and
     * contracted name, followed by the card number and the beneficiary name as direct children.
     */
    private XMLStringBuilder montaVerificacaoElegibilidade( XMLStringBuilder xml ) throws XMLStringBuilderException {
        xml.abrir( getTagPedidoElegibilidade() );
        xml.abrir( getTagDadosPrestador() );
        xml.escrever( getTagCodigoPrestadorNaOperadora(), getCodigoPrestadorNaOperadora() );
        xml.escrever( getTagNomeContratado(), getNomeContratado() );
        xml.fechar( getTagDadosPrestador() );
        xml.escrever( getTagNumeroCarteira(), getNumeroCarteira() );
        xml.escrever( getTagNomeBeneficiario(), getNomeBeneficiario() );
        xml.fechar( getTagPedidoElegibilidade() );

        return xml;
    }

    /**
     * The builder methods read the request values through these getters, not through the fields
     * directly.
     */
    public String getSequencialTransacao() {
        return sequencialTransacao;
    }

    public void setSequencialTransacao( String sequencialTransacao ) {
        this.sequencialTransacao = sequencialTransacao;
    }

    public String getDataRegistroTransacao() {
        return dataRegistroTransacao;
    }

    public void setDataRegistroTransacao( String dataRegistroTransacao ) {
        this.dataRegistroTransacao = dataRegistroTransacao;
    }

    public String getHoraRegistroTransacao() {
        return horaRegistroTransacao;
    }

    public void setHoraRegistroTransacao( String horaRegistroTransacao ) {
        this.horaRegistroTransacao = horaRegistroTransacao;
    }

    public String getCodigoPrestadorNaOperadora() {
        return codigoPrestadorNaOperadora;
    }

    public void setCodigoPrestadorNaOperadora( String codigoPrestadorNaOperadora ) {
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }

    public String getRegistroANS() {
        return registroANS;
    }

    public void setRegistroANS( String registroANS ) {
        this.registroANS = registroANS;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin( String login ) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha( String senha ) {
        this.senha = senha;
    }

    public String getPadrao() {
        return padrao;
    }

    public void setPadrao( String padrao ) {
        this.padrao = padrao;
    }

    public String getNomeContratado() {
        return nomeContratado;
    }

    public void setNomeContratado( String nomeContratado ) {
        this.nomeContratado = nomeContratado;
    }

    public String getNumeroCarteira() {
        return numeroCarteira;
    }

    public void setNumeroCarteira( String numeroCarteira ) {
        this.numeroCarteira = numeroCarteira;
    }

    public String getNomeBeneficiario() {
        return nomeBeneficiario;
    }

    public void setNomeBeneficiario( String nomeBeneficiario ) {
        this.nomeBeneficiario = nomeBeneficiario;
    }

    /**
     * verificarElegibilidadeXML reads this as the target URL for SOAPConnection.call.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress( String address ) {
        this.address = address;
    }

    /**
     * These static accessors give the tag constants without needing an instance; the request
     * builders use them rather than the constants.
     */
    public static String getTagBody() {
        return TAG_BODY;
    }

    public static String getTagNomeBeneficiario() {
        return TAG_NOME_BENEFICIARIO;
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

    public static String getTagHash() {
        return TAG_HASH;
    }

    public static String getTagNumeroCarteira() {
        return TAG_NUMERO_CARTEIRA;
    }

    public static String getTagNomeContratado() {
        return TAG_NOME_CONTRATADO;
    }

    public static String getTagPedidoElegibilidade() {
        return TAG_PEDIDO_ELEGIBILIDADE;
    }

    public static String getTagDadosPrestador() {
        return TAG_DADOS_PRESTADOR;
    }

    public static String getTagRespostaElegibilidade() {
        return TAG_RESPOSTA_ELEGIBILIDADE;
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
}
