/*
 * Builds a TISS status-of-authorization SOAP request from the convênio configuration, hands it to
 * ComunicacaoUnimedAssis with the configured address, and returns the text that comes back; a
 * separate static method writes a new transaction sequence number back into the stored
 * configuration. The static entry point reads the settings, fills an instance through its setters,
 * and then getXMLAutorizacao calls the header builder and then the request builder on one shared
 * XMLStringBuilder. The password passed to setSenha is kept as a lowercase hex MD5 digest, and
 * that value fills both the header password and the hash element. A failure while sending is shown
 * through ErrorLogger, and the call then returns null.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimedassis;

import br.gov.ans.www.padroes.tiss.schemas.Dm_simNao;
import br.gov.ans.www.padroes.tiss.schemas.Dm_tipoTransacao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.TissWS;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class SolicitaStatusAutorizacaoUnimedAssis extends TissWS {

    /**
     * Evaluated once at class load. It is true when a file named debug.evtevex exists in the user's
     * home directory.
     */
    private static final boolean DEBUG = Funcoes
            .arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    private static final String TAG_BODY = "soapenv:Body";

    /**
     * Element names with the sch prefix, which the envelope opened in getXMLAutorizacao binds to
     * the TISS schemas namespace; the request builders below use them.
     */
    private static final String TAG_CABECALHO = "sch:cabecalho";
    private static final String TAG_SOLICITACAO_STATUS_AUTORIZACAO_WS = "sch:solicitacaoStatusAutorizacaoWS";
    private static final String TAG_IDENTIFICACAO_TRANSACAO = "sch:identificacaoTransacao";
    private static final String TAG_TIPO_TRANSACAO = "sch:tipoTransacao";
    private static final String TAG_SEQUENCIAL_TRANSACAO = "sch:sequencialTransacao";
    private static final String TAG_DATA_REGISTRO_TRANSACAO = "sch:dataRegistroTransacao";
    private static final String TAG_HORA_REGISTRO_TRANSACAO = "sch:horaRegistroTransacao";
    private static final String TAG_ORIGEM = "sch:origem";
    private static final String TAG_IDENTIFICACAO_PRESTADOR = "sch:identificacaoPrestador";
    private static final String TAG_CODIGO_PRESTADOR_NA_OPERADORA = "sch:codigoPrestadorNaOperadora";
    private static final String TAG_DESTINO = "sch:destino";
    private static final String TAG_REGISTRO_ANS = "sch:registroANS";
    private static final String TAG_PADRAO = "sch:Padrao";
    private static final String TAG_LOGIN_SENHA_PRESTADOR = "sch:loginSenhaPrestador";
    private static final String TAG_LOGIN_PRESTADOR = "sch:loginPrestador";
    private static final String TAG_SENHA_PRESTADOR = "sch:senhaPrestador";
    private static final String TAG_NUMERO_GUIA_PRESTADOR = "sch:numeroGuiaPrestador";

    private static final String TAG_DADOS_BENEFICIARIO = "sch:dadosBeneficiario";
    private static final String TAG_NUMERO_CARTEIRA = "sch:numeroCarteira";
    private static final String TAG_ATENDIMENTO_RN = "sch:atendimentoRN";
    private static final String TAG_HASH = "sch:hash";

    private static final String TAG_SOLICITACAO_STATUS_AUTORIZACAO = "sch:solicitacaoStatusAutorizacao";
    private static final String TAG_IDENTIFICACAO_SOLICITACAO = "sch:identificacaoSolicitacao";
    private static final String TAG_DADOS_CONTRATADO = "sch:dadosContratado";

    /**
     * Public element names with the ans prefix. TAG_VALIDADE_SENHA and TAG_DATA_VALIDADE hold the
     * same string, so both name the same element.
     */
    public static final String TAG_SERVICO_AUTORIZADO = "ans:servicoAutorizado";
    public static final String TAG_NUMERO_GUIA_OPERADORA = "ans:numeroGuiaOperadora";

    public static final String TAG_PROCEDIMENTO = "ans:procedimento";
    public static final String TAG_CODIGO_PROCEDIMENTO = "ans:codigoProcedimento";
    public static final String TAG_DESCRICAO_PROCEDIMENTO = "ans:descricaoProcedimento";
    public static final String TAG_QUANTIDADE_AUTORIZADA = "ans:quantidadeAutorizada";
    public static final String TAG_MOTIVOS_NEGATIVA = "ans:motivosNegativa";
    public static final String TAG_MOTIVO_NEGATIVA = "ans:motivoNegativa";
    public static final String TAG_CODIGO_GLOSA = "ans:codigoGlosa";
    public static final String TAG_DESCRICAO_GLOSA = "ans:descricaoGlosa";

    public static final String TAG_MENSAGEM_ERRO = "ans:mensagemErro";

    public static final String TAG_AUTORIZACAO_SERVICO = "ans:autorizacaoServico";
    public static final String TAG_DADOS_AUTORIZACAO = "ans:dadosAutorizacao";
    public static final String TAG_SENHA = "ans:senha";

    public static final String TAG_VALIDADE_SENHA = "ans:dataValidadeSenha";
    public static final String TAG_STATUS_AUTORIZACAO = "ans:statusSolicitacao";
    public static final String TAG_DATA_AUTORIZACAO = "ans:dataAutorizacao";
    public static final String TAG_DATA_VALIDADE = "ans:dataValidadeSenha";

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
    private String address = null;
    /**
     * Unlike the other fields these start as empty strings, so an unset login or password is
     * written as empty text rather than null. The default senha is not hashed; only values passed
     * through setSenha are.
     */
    private String login = "";
    private String senha = "";

    /**
     * Monta o xml com o conteúdo da solicitação para o atualiza status do
     * procedimento
     */
    private String getXMLAutorizacao() {

        // One builder is passed through both helpers, which append in call order, so the header
        // must be written before the request part for the elements to nest correctly.
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            // The envelope's opening and closing tags are written as raw text because the opening
            // tag carries the namespace declarations for the soapenv, sch and xd prefixes.
            xml.escrever("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sch=\"http://www.ans.gov.br/padroes/tiss/schemas\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">");
            xml.escrever("<soapenv:Header/>");
            xml.abrir(TAG_BODY);
            xml.abrir(TAG_SOLICITACAO_STATUS_AUTORIZACAO_WS);
            // Cabeçalho
            montaCabecalhoSolicitacaoStatusAutorizacao(xml);

            // Solicitação de atualiza status do procedimento
            montaSolicitacaoStatusAutorizacao(xml);

            // The hash element gets getSenha(), the same lowercase digest that the header already
            // carries as senhaPrestador.
            xml.escrever(TAG_HASH, getSenha());

            xml.fechar(TAG_SOLICITACAO_STATUS_AUTORIZACAO_WS);
            xml.fechar(TAG_BODY);
            xml.escrever("</soapenv:Envelope>");
        } catch (Exception e) {
            // The error is shown to the user and execution continues to the return, so the caller
            // receives whatever text the builder holds at that point.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
        return xml.getXML();

    }

    /**
     * Monta o cabeçalho com os dados da transação
     */
    public XMLStringBuilder montaCabecalhoSolicitacaoStatusAutorizacao(XMLStringBuilder xml)
            throws XMLStringBuilderException {
        // Writes, in a fixed order, the identification (type, sequence, date, time), the origin
        // provider code, the destination ANS registration, the Padrao version and the
        // login/password pair. Every value comes from the fields, so the setters must run first.
        // It returns the same builder it was given.
        xml.abrir(TAG_CABECALHO);
        xml.abrir(TAG_IDENTIFICACAO_TRANSACAO);
        // The transaction type is not configurable; it is always the text of
        // Dm_tipoTransacao.SOLICITA_STATUS_AUTORIZACAO.
        xml.escrever(TAG_TIPO_TRANSACAO, Dm_tipoTransacao.SOLICITA_STATUS_AUTORIZACAO.toString());
        xml.escrever(TAG_SEQUENCIAL_TRANSACAO, getSequencialTransacao());
        xml.escrever(TAG_DATA_REGISTRO_TRANSACAO, getDataRegistroTransacao());
        xml.escrever(TAG_HORA_REGISTRO_TRANSACAO, getHoraRegistroTransacao());
        xml.fechar(TAG_IDENTIFICACAO_TRANSACAO);
        xml.abrir(TAG_ORIGEM);
        xml.abrir(TAG_IDENTIFICACAO_PRESTADOR);
        xml.escrever(TAG_CODIGO_PRESTADOR_NA_OPERADORA, getCodigoPrestadorNaOperadora());
        xml.fechar(TAG_IDENTIFICACAO_PRESTADOR);
        xml.fechar(TAG_ORIGEM);
        xml.abrir(TAG_DESTINO);
        xml.escrever(TAG_REGISTRO_ANS, getRegistroANS());
        xml.fechar(TAG_DESTINO);
        xml.escrever(TAG_PADRAO, getPadrao());
        xml.abrir(TAG_LOGIN_SENHA_PRESTADOR);
        xml.escrever(TAG_LOGIN_PRESTADOR, getLogin());
        xml.escrever(TAG_SENHA_PRESTADOR, getSenha());
        xml.fechar(TAG_LOGIN_SENHA_PRESTADOR);
        xml.fechar(TAG_CABECALHO);

        return xml;

    }

    /**
     * Monta a solicitação de atualiza status do procedimento
     */
    private XMLStringBuilder montaSolicitacaoStatusAutorizacao(XMLStringBuilder xml) throws XMLStringBuilderException {
        // Identifies the request by the ANS registration (the same value sent in the header's
        // destination) and the provider guide number, then gives the beneficiary card number and
        // repeats the provider code under dadosContratado.
        xml.abrir(TAG_SOLICITACAO_STATUS_AUTORIZACAO);
        xml.abrir(TAG_IDENTIFICACAO_SOLICITACAO);
        xml.escrever(TAG_REGISTRO_ANS, getRegistroANS());
        xml.escrever(TAG_NUMERO_GUIA_PRESTADOR, getNumeroGuiaPrestador());
        xml.fechar(TAG_IDENTIFICACAO_SOLICITACAO);
        xml.abrir(TAG_DADOS_BENEFICIARIO);
        xml.escrever(TAG_NUMERO_CARTEIRA, getNumeroCarteira());
        // atendimentoRN always gets the text of Dm_simNao.N, whatever patient is passed in.
        xml.escrever(TAG_ATENDIMENTO_RN, Dm_simNao.N.toString());
        xml.fechar(TAG_DADOS_BENEFICIARIO);
        xml.abrir(TAG_DADOS_CONTRATADO);
        xml.escrever(TAG_CODIGO_PRESTADOR_NA_OPERADORA, getCodigoPrestadorNaOperadora());
        xml.fechar(TAG_DADOS_CONTRATADO);
        xml.fechar(TAG_SOLICITACAO_STATUS_AUTORIZACAO);

        return xml;

    }

    /**
     * Preconditions: matricula must not be null because it is trimmed, and the configured
     * sequencialTransacao must parse as an int. Otherwise the exception escapes before the splash
     * is shown. It returns the text from ComunicacaoUnimedAssis, or null if building the channel
     * or sending throws.
     */
    public static String solicitarStatusAutorizacaoUnimedAssis(FilialBean filial, String paciente, String matricula,
            String guia, String configAutorizacaoProcedimento) throws Exception {
        SplashMensagem splash = null;
        // essas informações são retiradas da tag configuracaoAutorizacao
        // do convênio
        String xmlConfigAutorizacao = StringUtil.getValor(configAutorizacaoProcedimento, "configuracaoAutorizacao");
        // Every connection setting is read from the configuracaoAutorizacao element nested inside
        // the convênio configuration, not from the outer text.
        String caminhoWSAutorizacao = StringUtil.getValor(xmlConfigAutorizacao, "caminhoWebService");
        String codigoPrestador = StringUtil.getValor(xmlConfigAutorizacao, "codigoPrestador");
        String seqTransacao = StringUtil.getValor(xmlConfigAutorizacao, "sequencialTransacao");
        String registroANS = StringUtil.getValor(xmlConfigAutorizacao, "registroANS");
        String login = StringUtil.getValor(xmlConfigAutorizacao, "login");
        String senha = StringUtil.getValor(xmlConfigAutorizacao, "senha");

        // The request uses the stored sequence plus one: a stored "41" is sent as "42". This
        // method does not save the new number; atualizaConfiguracaoStatusProcedimento does that in
        // a separate call.
        Integer seq = Integer.parseInt(seqTransacao) + 1;

        SolicitaStatusAutorizacaoUnimedAssis solicitaStatusAutorizacao = new SolicitaStatusAutorizacaoUnimedAssis();
        // The date and time come from two separate new Date() calls, formatted as yyyy-MM-dd and
        // HH:mm:ss.
        solicitaStatusAutorizacao.setDataRegistroTransacao(Funcoes.formataData("yyyy-MM-dd", new Date()));
        solicitaStatusAutorizacao.setHoraRegistroTransacao(Funcoes.formataData("HH:mm:ss", new Date()));
        solicitaStatusAutorizacao.setAddress(caminhoWSAutorizacao);
        solicitaStatusAutorizacao.setSequencialTransacao(String.valueOf(seq));
        solicitaStatusAutorizacao.setNumeroCarteira(matricula.trim());
        solicitaStatusAutorizacao.setNomeBeneficiario(paciente);
        // A null filial gives an empty contracted name instead of an exception.
        solicitaStatusAutorizacao.setNomeContratado(filial != null ? filial.getRazaoSocial() : "");
        // The TISS version sent in Padrao is fixed to the text of VersaoTiss.V_4_01_00.
        solicitaStatusAutorizacao.setPadrao(VersaoTiss.V_4_01_00.toString());
        solicitaStatusAutorizacao.setCodigoPrestadorNaOperadora(codigoPrestador);
        solicitaStatusAutorizacao.setRegistroANS(registroANS);
        solicitaStatusAutorizacao.setNumeroGuiaPrestador(guia);
        solicitaStatusAutorizacao.setLogin(login);
        // setSenha stores the digest of this plain password, not the password itself.
        solicitaStatusAutorizacao.setSenha(senha);

        String autorizacao = null;

        // The splash is shown before the request and cleared on both the success path and the
        // catch path.
        splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
        splash.mostrar("Consultando procedimentos. Aguarde...");
        try {
            // getXMLAutorizacao handles its own exceptions internally, so only errors from
            // constructing the channel or from sending reach the catch below.
            ComunicacaoUnimedAssis comunicacaoUnimedAssis = new ComunicacaoUnimedAssis(
                    solicitaStatusAutorizacao.getXMLAutorizacao(), solicitaStatusAutorizacao.getAddress());

            autorizacao = comunicacaoUnimedAssis.enviarSolicitacaoStatusAutorizacaoXML();
            splash.apagar();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());

            splash.apagar();
        }
        return autorizacao;
    }

    /**
     * Hashes the password's bytes in the platform default charset. BigInteger with signum 1 reads
     * the digest as a non-negative number, and the result is formatted as uppercase hex. If
     * anything throws, the error is shown and the argument comes back unchanged.
     */
    private String criptografaSenha(String senha) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] bytes = senha.getBytes();
            m.update(bytes, 0, bytes.length);
            BigInteger password = new BigInteger(1, m.digest());
            // Width 32 with zero padding keeps leading zero nibbles. For example, a digest whose
            // first byte is 0x0A would otherwise print as 31 digits starting "A"; the padding
            // restores the leading "0".
            senha = String.format("%1$032X", password);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
        return senha;
    }

    /**
     * Rewrites the sequencialTransacao element in the given configuration XML to the new number
     * and saves the whole XML into convenios.con_configstatustiss for the given filial and
     * convênio. For example, sequencia 42 turns <sequencialTransacao>41</sequencialTransacao> into
     * <sequencialTransacao>42</sequencialTransacao>.
     */
    public static void atualizaConfiguracaoStatusProcedimento(int sequencia, String xml, String codFilial,
            String codConvenio) {
        StringBuilder buf = new StringBuilder(xml);
        String seqAnterior = StringUtil.getValor(xml, "sequencialTransacao");
        String anterior = "<" + "sequencialTransacao" + ">" + seqAnterior
                + "</" + "sequencialTransacao" + ">";
        String novo = "<" + "sequencialTransacao" + ">" + sequencia + "</"
                + "sequencialTransacao" + ">";
        // The position comes from indexOf on the original xml, which matches buf because buf
        // starts as a copy. Only the first exact occurrence of the old element, with no spaces or
        // attributes, is replaced.
        buf.replace(xml.indexOf(anterior), xml.indexOf(anterior) + anterior.length(), String.valueOf(novo));
        xml = buf.toString();

        // The buffer is cleared and reused for the SQL. Single quotes in the XML are doubled so
        // the text stays inside the string literal.
        buf.setLength(0);
        buf.append("update convenios set con_configstatustiss = '").append(xml.replace("'", "''")).append("' ");
        buf.append(" where fil_codigo = ").append(codFilial);
        buf.append(" and con_codigo = ").append(codConvenio);

        // The statement is closed in the finally block whether the update succeeds or fails.
        Statement st = Conexao.getStatement();
        try {
            Conexao.executeUpdate(codFilial, st, buf.toString());
            // arquivaSQL runs only after a successful update. On failure the message is shown,
            // anulaSQL is called instead, and any SQLException it throws is discarded.
            Conexao.arquivaSQL();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                    "Não foi possível atualizar as configurações da solicitação de procedimento.\n" + e.getMessage(),
                    e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {

            }
        } finally {
            Conexao.fecharStatement(st);
        }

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

    public void setSenha(String senha) {
        // Stores the lowercase hex MD5 of the argument, so getSenha never returns the plain
        // password. Passing an already hashed value hashes it a second time.
        this.senha = criptografaSenha(senha).toLowerCase();
    }

}
