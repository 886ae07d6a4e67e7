/*
 * Queues the laboratory's automatic e-mails in logemail and sends messages over SMTP. Each
 * criaLog* method reads the filial's switch, text and subject for the type with
 * getConfiguracaoTipo, fills a map of [campo] values from patient or requisition queries,
 * substitutes them with parseFrase, writes the row through insereLog and commits on the connection
 * of the given Statement. The criarLogParaReenvio* methods insert ready text and leave the commit
 * to the caller. enviaEmail reads server settings from an XML string, builds a JavaMail session,
 * assembles an HTML body with inline images and attachments, and sends it; it uses the database
 * only to look up the sender. All members are static except podeEnviarEmailNotaFiscal.
 */
package evtevex.laboratorio.util;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.exception.EmailUtilException;
import evtevex.util.exception.UtilException;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.codec.binary.Base64;
import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
 * E-mails automáticos do laboratório. Os métodos criaLog* montam a mensagem com o texto e o
 * assunto configurados na filial para cada {@link TipoEmail} e gravam um registro em logemail
 * com situação "E"; a thread ExportaEmail lê esses registros e os envia por {@link #enviaEmail}
 * com o servidor SMTP configurado na filial (fil_configuracaoemail).
 */
public class EmailUtil {

    /** Situação de um log ainda não enviado. */
    public static final String SITUACAO_ENVIAR = "E";

    /** Extensão do anexo com vários PDFs num XML (anexos/pdf/nome/conteudo em base64). */
    public static final String EXTENSAO_ANEXOS_XML = "xml";

    /**
     * Joins the deduplicated address list into one destino string. adicionaEmails splits on ";" as
     * well, so "a@x; b@x" splits back into the same two addresses.
     */
    private static final String SEPARADOR_EMAILS = "; ";

    /**
     * Group 1 is the field name: letters, digits and underscore only. "[nome paciente]", with a
     * space, does not match and stays in the text as written.
     */
    private static final Pattern PADRAO_CAMPO = Pattern.compile("\\[(\\w+)\\]");

    /**
     * Matches only double-quoted src attributes holding a data URI. Group 1 is the image MIME type
     * and group 2 is the base64 payload up to the closing quote.
     */
    private static final Pattern PADRAO_IMAGEM = Pattern.compile("src\\s*=\\s*\"data:(image/[a-zA-Z0-9.+-]+);base64,([^\"]*)\"");

    /**
     * Tipos de e-mail. O código é gravado em ema_origem; as colunas são as da filial com o aviso
     * ligado, o texto e o assunto do tipo.
     */
    public enum TipoEmail {
        /**
         * Codes 1 to 15 are stored in ema_origem as strings, for example "2" for RESULTADO.
         * isResultadoJaAvisado searches for that same form.
         */
        ANIVERSARIO(1, "Aniversário", "fil_emailaniversario", "fil_fraseemailaniversario", "fil_emailassuntoaniversario"),
        RESULTADO(2, "Resultado", "fil_emailresultados", "fil_fraseemailresultados", "fil_emailassuntoresultados"),
        SENHA_WEB(3, "Senha web", "fil_emailsenhaweb", "fil_fraseemailsenhaweb", "fil_emailassuntosenhaweb"),
        RECOLETA(4, "Recoleta", "fil_emailrecoleta", "fil_fraseemailrecoleta", "fil_emailassuntorecoleta"),
        REQUISICAO(5, "Requisição", "fil_emailrequisicao", "fil_fraseemailrequisicao", "fil_assuntoemailrequisicao"),
        PROPOSTA(6, "Proposta", "fil_emailproposta", "fil_fraseemailproposta", "fil_assuntoemailproposta"),
        COTACAO_FORNECEDOR(7, "Cotação fornecedor", "fil_emailcotacao", "fil_fraseemailcotacao", "fil_assuntoemailcotacao"),
        NOTA_FISCAL(8, "Nota fiscal", "fil_emailnfse", "fil_fraseemailnfse", "fil_assuntoemailnfse"),
        RESULTADO_PDF(9, "Resultado em PDF", "fil_emailresultadopdf", "fil_fraseemailresultadopdf", "fil_assuntoemailresultadopdf"),
        ATRASO_ENTREGA(10, "Atraso de entrega", "fil_emailentrega", "fil_fraseemailentrega", "fil_assuntoemailentrega"),
        SENHA_WEB_MEDICO(11, "Senha web médico", "fil_emailsenhawebmedico", "fil_fraseemailsenhawebmedico", "fil_assuntoemailsenhawebmedico"),
        RESULTADO_CERTIFICADO_ANALISE(12, "Certificado de análise", "fil_emailcertificadoanalise", "fil_fraseemailcertificadoanalise", "fil_assuntoemailcertificadoanalise"),
        /**
         * SENHA_WEB_CLIENTE reads the same three columns as SENHA_WEB, and SENHA_WEB_COLETADOR
         * reads the same columns as SENHA_WEB_MEDICO. Each pair shares one switch, text and
         * subject.
         */
        SENHA_WEB_CLIENTE(13, "Senha web cliente", "fil_emailsenhaweb", "fil_fraseemailsenhaweb", "fil_emailassuntosenhaweb"),
        SENHA_WEB_COLETADOR(14, "Senha web coletador", "fil_emailsenhawebmedico", "fil_fraseemailsenhawebmedico", "fil_assuntoemailsenhawebmedico"),
        AGENDAMENTO(15, "Agendamento", "fil_emailagendamento", "fil_fraseemailagendamento", "fil_assuntoemailagendamento");

        private final Integer codigo;
        private final String descricao;
        /**
         * These names are pasted into SQL by getConfiguracaoTipo, so each must be an existing
         * column of filiais_postocoleta.
         */
        private final String colunaEnviar;
        private final String colunaFrase;
        private final String colunaAssunto;

        TipoEmail(Integer codigo, String descricao, String colunaEnviar, String colunaFrase, String colunaAssunto) {
            this.codigo = codigo;
            this.descricao = descricao;
            this.colunaEnviar = colunaEnviar;
            this.colunaFrase = colunaFrase;
            this.colunaAssunto = colunaAssunto;
        }

        public Integer getCodigo() {
            return codigo;
        }

        public String getDescricao() {
            return descricao;
        }
    }

    /** Dados de paciente/requisição usados para montar a mensagem e o destino. */
    private static class Dados {
        /**
         * Keys are lower-cased by putCampo and null values are never stored. parseFrase therefore
         * matches names ignoring case and blanks missing ones.
         */
        Map<String, Object> campos = new HashMap<String, Object>();
        String codigoPaciente;
        String emailPaciente;
        /**
         * The queries coalesce this flag to false, so a null in paciente means not blocked.
         */
        boolean bloquearEmail;
        String codigoConvenio;
    }

    // ------------------------------------------------------------------
    // Criação dos logs
    // ------------------------------------------------------------------

    /**
     * Cria o log de e-mail de um tipo ligado a uma requisição (resultado, recoleta, agendamento,
     * atraso de entrega, requisição). Sem email, envia ao e-mail do paciente (e, no resultado de
     * filial de alimentos que envia aos contatos, também aos contatos). Devolve false quando a
     * filial não envia esse tipo, o paciente bloqueou e-mails, não há destino, ou, no resultado, os
     * exames ainda não estão prontos ou o aviso já foi gerado. Grava e confirma a transação.
     */
    public static boolean criaLogEmail(String codigoFilial, String codigoRequisicao, String email, TipoEmail tipo, Statement st,
            String tipoIntegracao, int digitosTuboFilial, int digitosTuboRequisicao, String baseWeb, String usuario, String tipoFilial)
            throws Exception {
        // Missing filial, requisition or type throws an exception. Configuration and data reasons
        // return false instead.
        validarFilial(codigoFilial);
        if (Funcoes.textoVazio(codigoRequisicao)) {
            throw new Exception("Código da requisição não informado.");
        }
        if (tipo == null) {
            throw new Exception("Tipo do e-mail não informado.");
        }
        // Element 0 is the text and element 1 is the subject. The subject is never empty, because
        // it falls back to the type's description.
        String[] configuracao = getConfiguracaoTipo(codigoFilial, tipo, st);
        if (configuracao == null) {
            return false;
        }
        // Null when the requisition is not found or has no matching paciente row, since the query
        // uses an inner join.
        Dados dados = getDadosRequisicao(codigoFilial, codigoRequisicao, st, digitosTuboFilial, digitosTuboRequisicao, baseWeb);
        if (dados == null) {
            return false;
        }

        // A given email is used as is, and the patient's bloquearEmail flag is checked only when
        // the destination is derived here.
        String destino = email;
        if (Funcoes.textoVazio(destino)) {
            if (dados.bloquearEmail) {
                return false;
            }
            List<String> emails = new ArrayList<String>();
            adicionaEmails(emails, dados.emailPaciente);
            // Contacts are added only for RESULTADO, in a food filial with fil_emailparacontatos
            // set. Duplicates are dropped, so a contact equal to the patient's address appears
            // once.
            if (tipo == TipoEmail.RESULTADO && !Funcoes.textoVazio(tipoFilial) && Tipos.isFilialAlimentos(tipoFilial)
                    && isFilialEnviaParaContatos(codigoFilial, st)) {
                for (String contato : getEmailsContatos(codigoFilial, dados.codigoPaciente, st)) {
                    adicionaEmails(emails, contato);
                }
            }
            destino = StringUtil.implode(emails, SEPARADOR_EMAILS);
        }
        if (Funcoes.textoVazio(destino)) {
            return false;
        }

        // These checks run after the destination is known and cover grouped multiguias. Both
        // getRequisicoesAviso queries repeat for each call.
        if (tipo == TipoEmail.RESULTADO) {
            if (!isExamesProntos(codigoFilial, codigoRequisicao, st) || isResultadoJaAvisado(codigoFilial, codigoRequisicao, st)) {
                return false;
            }
        }

        // Text and subject go through parseFrase with the same map. The convenio comes from the
        // requisition.
        insereLog(st, codigoFilial, destino, parseFrase(configuracao[0], dados.campos), parseFrase(configuracao[1], dados.campos),
                null, null, tipo, codigoRequisicao, dados.codigoPaciente, dados.codigoConvenio, null, tipoIntegracao);
        // Commits everything pending on this connection, not only this insert.
        st.getConnection().commit();
        return true;
    }

    /**
     * Log de e-mail sem requisição (aniversário, senha web do paciente). Sem email, usa o e-mail
     * do paciente; anexo pode ser null. Grava e confirma a transação.
     */
    public static boolean criaLogEmailSemDadosRequisicao(String codigoFilial, String codigoPaciente, String email, byte[] anexo,
            TipoEmail tipo, Statement st, boolean isReenvio, int digitosTuboFilial, int digitosTuboRequisicao, String tipoIntegracao,
            String baseWeb) throws Exception {
        // A non-numeric patient code passes this check, and Integer.parseInt in getDadosPaciente
        // then throws NumberFormatException.
        validarFilial(codigoFilial);
        validarPaciente(codigoPaciente);
        if (tipo == null) {
            throw new Exception("Tipo do e-mail não informado.");
        }
        String[] configuracao = getConfiguracaoTipo(codigoFilial, tipo, st);
        if (configuracao == null) {
            return false;
        }
        Dados dados = getDadosPaciente(codigoFilial, codigoPaciente, st);
        // isReenvio only bypasses the block flag. Unlike criaLogEmail, an explicit email here does
        // not bypass it.
        if (dados == null || (!isReenvio && dados.bloquearEmail)) {
            return false;
        }
        String destino = Funcoes.textoVazio(email) ? dados.emailPaciente : email;
        if (Funcoes.textoVazio(destino)) {
            return false;
        }
        insereLog(st, codigoFilial, destino, parseFrase(configuracao[0], dados.campos), parseFrase(configuracao[1], dados.campos),
                anexo, anexo == null ? null : "pdf", tipo, null, codigoPaciente, null, null, tipoIntegracao);
        st.getConnection().commit();
        return true;
    }

    /**
     * Log do e-mail com a senha web do médico (ou coletador). O destino é email ou, sem ele, o
     * e-mail do médico e os e-mails de contato informados. Grava e confirma a transação.
     */
    public static boolean criaLogEmailSenhaWebMedico(String codigoFilial, List<String> emailsContato, String email, TipoEmail tipo,
            Statement st, boolean isReenvio, String crm, String uf, String conselho, String baseWeb, int digitosTuboFilial,
            int digitosTuboRequisicao, String tipoIntegracao) throws Exception {
        validarFilial(codigoFilial);
        if (Funcoes.textoVazio(crm)) {
            throw new Exception("CRM do médico não informado.");
        }
        String[] configuracao = getConfiguracaoTipo(codigoFilial, tipo, st);
        if (configuracao == null) {
            return false;
        }
        // uf and conselho are optional filters. The bind order below must match the order in which
        // their placeholders are appended here.
        StringBuilder sql = new StringBuilder();
        sql.append(" select med_nome, med_crm, med_email, med_senhaweb, med_abrev ");
        sql.append("   from medico ");
        sql.append("  where fil_codigo = ? and med_crm = ? ");
        if (!Funcoes.textoVazio(uf)) {
            sql.append(" and med_uf = ? ");
        }
        if (!Funcoes.textoVazio(conselho)) {
            sql.append(" and med_conselho = ? ");
        }
        Map<String, Object> campos = new HashMap<String, Object>();
        String emailMedico = null;
        PreparedStatement ps = getPreparedStatement(st.getConnection(), sql.toString());
        try {
            int p = 1;
            ps.setInt(p++, Integer.parseInt(codigoFilial.trim()));
            ps.setString(p++, crm);
            if (!Funcoes.textoVazio(uf)) {
                ps.setString(p++, uf);
            }
            if (!Funcoes.textoVazio(conselho)) {
                ps.setString(p++, conselho);
            }
            ResultSet rs = ps.executeQuery();
            // When no doctor matches, the method returns false and nothing is inserted. If several
            // match, only the first row is read.
            if (!rs.next()) {
                return false;
            }
            emailMedico = rs.getString("med_email");
            putCampo(campos, "nomeMedico", rs.getString("med_nome"));
            putCampo(campos, "crmMedico", rs.getString("med_crm"));
            putCampo(campos, "enderecoEmailMedico", emailMedico);
            putCampo(campos, "senhaWebMedico", rs.getString("med_senhaweb"));
            putCampo(campos, "tratamentoMedico", rs.getString("med_abrev"));
            rs.close();
        } finally {
            ps.close();
        }

        // Without email, the destination is the doctor's address plus each contact list entry,
        // split and deduplicated.
        String destino = email;
        if (Funcoes.textoVazio(destino)) {
            List<String> emails = new ArrayList<String>();
            adicionaEmails(emails, emailMedico);
            if (emailsContato != null) {
                for (String contato : emailsContato) {
                    adicionaEmails(emails, contato);
                }
            }
            destino = StringUtil.implode(emails, SEPARADOR_EMAILS);
        }
        if (Funcoes.textoVazio(destino)) {
            return false;
        }
        // The log carries no requisition, patient, convenio or entity.
        insereLog(st, codigoFilial, destino, parseFrase(configuracao[0], campos), parseFrase(configuracao[1], campos), null, null,
                tipo, null, null, null, null, tipoIntegracao);
        st.getConnection().commit();
        return true;
    }

    /**
     * Log do e-mail da proposta/orçamento em PDF, para o paciente ou para o convênio. Devolve o
     * mapa com "status" = "sucesso" ou a mensagem do motivo de não enviar.
     */
    public static Map<String, String> criaLogEmailProposta(boolean isReenvio, String codigoFilial, String codigoPaciente,
            String codigoConvenio, String email, byte[] pdf, TipoEmail tipo, Statement st, boolean isConvenio, String tipoIntegracao)
            throws Exception {
        // Instead of throwing or returning false, configuration and destination problems come back
        // as the text in "status".
        Map<String, String> retorno = new HashMap<String, String>();
        validarFilial(codigoFilial);
        String[] configuracao = getConfiguracaoTipo(codigoFilial, tipo, st);
        if (configuracao == null) {
            retorno.put("status", "A filial não está configurada para enviar e-mail de " + tipo.getDescricao().toLowerCase() + ".");
            return retorno;
        }
        if (Funcoes.textoVazio(email)) {
            retorno.put("status", "E-mail de destino não informado.");
            return retorno;
        }
        Map<String, Object> campos = new HashMap<String, Object>();
        String paciente = null;
        // Patient data only fills placeholders. A blank or non-numeric code, or an unknown
        // patient, leaves the map empty, so every [campo] becomes blank.
        if (!Funcoes.textoVazio(codigoPaciente) && Funcoes.isNumeric(codigoPaciente.trim())) {
            Dados dados = getDadosPaciente(codigoFilial, codigoPaciente.trim(), st);
            if (dados != null) {
                campos = dados.campos;
                // For a convenio proposal, the log records the convenio code and not the patient.
                if (!isConvenio) {
                    paciente = codigoPaciente.trim();
                }
            }
        }
        // The email is stored as given, without splitting or deduplication.
        insereLog(st, codigoFilial, email, parseFrase(configuracao[0], campos), parseFrase(configuracao[1], campos), pdf, "pdf", tipo,
                null, paciente, isConvenio ? codigoConvenio : null, null, tipoIntegracao);
        st.getConnection().commit();
        retorno.put("status", "sucesso");
        return retorno;
    }

    /**
     * Log do e-mail da cotação em PDF para o fornecedor, na filial padrão. Devolve o mapa com
     * "status" = "sucesso" ou a mensagem do motivo de não enviar.
     */
    public static Map<String, String> criaLogEmailCotacao(EntidadeVO entidade, byte[] pdf, TipoEmail tipo, Statement st,
            String codigoCotacao, String tipoIntegracao) throws Exception {
        Map<String, String> retorno = new HashMap<String, String>();
        // Always the default filial, whatever the entity belongs to.
        String filial = Variaveis.filialPadrao;
        String[] configuracao = getConfiguracaoTipo(filial, tipo, st);
        if (configuracao == null) {
            retorno.put("status", "A filial não está configurada para enviar e-mail de cotação para fornecedor.");
            return retorno;
        }
        if (entidade == null || Funcoes.textoVazio(entidade.getEmail())) {
            retorno.put("status", "O fornecedor não possui e-mail para envio.");
            return retorno;
        }
        Map<String, Object> campos = new HashMap<String, Object>();
        putCampo(campos, "codigoCotacao", codigoCotacao);
        putCampo(campos, "nomeFornecedor", entidade.getRazaoSocial());
        insereLog(st, filial, entidade.getEmail(), parseFrase(configuracao[0], campos), parseFrase(configuracao[1], campos), pdf, "pdf",
                tipo, null, null, null, entidade.getCodigo() == null ? null : entidade.getCodigo().toString(), tipoIntegracao);
        st.getConnection().commit();
        retorno.put("status", "sucesso");
        return retorno;
    }

    /**
     * Log do e-mail com os resultados em PDF (ou certificado de análise). resultado é o XML com
     * os PDFs (anexos/pdf), enviado como vários anexos. Os e-mails e as cópias vão juntos no
     * destino. Devolve false quando a filial não envia esse tipo ou não há destino.
     */
    public static boolean criaLogEmailResultadoPDF(String codigoFilial, String codigoRequisicao, String descricaoMaterial,
            List<String> emails, List<String> emailsCopia, byte[] resultado, TipoEmail tipo, Statement st, String tipoIntegracao,
            String login, String baseWeb, int digitosTuboFilial, int digitosTuboRequisicao) throws Exception {
        validarFilial(codigoFilial);
        String[] configuracao = getConfiguracaoTipo(codigoFilial, tipo, st);
        if (configuracao == null) {
            return false;
        }
        // Main addresses and copies are merged into one TO list. The log has no separate copy
        // field.
        List<String> destinos = new ArrayList<String>();
        if (emails != null) {
            for (String e : emails) {
                adicionaEmails(destinos, e);
            }
        }
        if (emailsCopia != null) {
            for (String e : emailsCopia) {
                adicionaEmails(destinos, e);
            }
        }
        if (destinos.isEmpty()) {
            return false;
        }
        Map<String, Object> campos = new HashMap<String, Object>();
        String paciente = null;
        // Without a requisition, or when it is not found, the map holds only descricaoMaterial.
        if (!Funcoes.textoVazio(codigoRequisicao)) {
            Dados dados = getDadosRequisicao(codigoFilial, codigoRequisicao, st, digitosTuboFilial, digitosTuboRequisicao, baseWeb);
            if (dados != null) {
                campos = dados.campos;
                paciente = dados.codigoPaciente;
            }
        }
        // Added after the requisition data, into the same map object returned in dados.
        putCampo(campos, "descricaoMaterial", descricaoMaterial);
        // EXTENSAO_ANEXOS_XML marks the attachment as a bundle. adicionaAnexos splits it into one
        // PDF per anexos/pdf entry when it also starts with <anexos>.
        insereLog(st, codigoFilial, StringUtil.implode(destinos, SEPARADOR_EMAILS), parseFrase(configuracao[0], campos),
                parseFrase(configuracao[1], campos), resultado, EXTENSAO_ANEXOS_XML, tipo, codigoRequisicao, paciente, null, null,
                tipoIntegracao);
        st.getConnection().commit();
        return true;
    }

    // ------------------------------------------------------------------
    // Reenvio de logs (a mensagem já vem pronta; quem chama confirma a transação)
    // ------------------------------------------------------------------

    public static boolean criarLogParaReenvioComRequisicao(String filial, String requisicao, String destino, String mensagem,
            String assunto, TipoEmail tipo, byte[] anexo, Statement st, String tipoIntegracao, String login) throws Exception {
        // The requisition is looked up only to find its patient, using the global tube digit
        // settings. baseWeb is passed as null, so no access key is computed.
        validarFilial(filial);
        String paciente = null;
        if (!Funcoes.textoVazio(requisicao)) {
            Dados dados = getDadosRequisicao(filial, requisicao, st, ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboRequisicao(), null);
            paciente = dados == null ? null : dados.codigoPaciente;
        }
        // No commit here. The row stays pending until the caller commits.
        return reenvia(st, filial, destino, mensagem, assunto, anexo, null, tipo, requisicao, paciente, null, null, tipoIntegracao);
    }

    public static boolean criarLogParaReenvioSemRequisicao(String filial, String paciente, String destino, String mensagem,
            String assunto, TipoEmail tipo, byte[] anexo, Statement st, String tipoIntegracao) throws Exception {
        validarFilial(filial);
        // Inserts the ready message for the patient without any lookup.
        return reenvia(st, filial, destino, mensagem, assunto, anexo, null, tipo, null, paciente, null, null, tipoIntegracao);
    }

    public static boolean criarLogParaReenvioComMedico(String filial, String requisicao, String paciente, String destino,
            String mensagem, String assunto, byte[] anexo, TipoEmail tipo, Statement st, boolean isReenvio, String tipoIntegracao)
            throws Exception {
        validarFilial(filial);
        // Inserts the ready message with the requisition and patient codes as given, without any
        // lookup.
        return reenvia(st, filial, destino, mensagem, assunto, anexo, null, tipo, requisicao, paciente, null, null, tipoIntegracao);
    }

    public static boolean criarLogParaReenvioDeProposta(String filial, String paciente, String destino, String mensagem,
            String assunto, String extensao, String requisicao, byte[] anexo, TipoEmail tipo, Statement st, boolean isReenvio,
            String convenio, String entidade, String tipoIntegracao) throws Exception {
        validarFilial(filial);
        // Passes the extension through. reenvia infers it only when it is blank.
        return reenvia(st, filial, destino, mensagem, assunto, anexo, extensao, tipo, requisicao, paciente, convenio, entidade,
                tipoIntegracao);
    }

    public static boolean criarLogParaReenvioDeCotacao(String filial, String destino, String mensagem, String assunto,
            String extensao, String paciente, String requisicao, byte[] anexo, TipoEmail tipo, Statement st, String convenio,
            String entidade, String tipoIntegracao) throws Exception {
        validarFilial(filial);
        // Same path as the proposal resend, with the extension, convenio and entity codes stored
        // as given.
        return reenvia(st, filial, destino, mensagem, assunto, anexo, extensao, tipo, requisicao, paciente, convenio, entidade,
                tipoIntegracao);
    }

    /**
     * Returns false only for a blank destination. When the extension is blank and the attachment
     * is non-empty, it is inferred: content starting with <anexos> gives "xml", anything else
     * "pdf".
     */
    private static boolean reenvia(Statement st, String filial, String destino, String mensagem, String assunto, byte[] anexo,
            String extensao, TipoEmail tipo, String requisicao, String paciente, String convenio, String entidade,
            String tipoIntegracao) throws SQLException {
        if (Funcoes.textoVazio(destino)) {
            return false;
        }
        String ext = extensao;
        if (anexo != null && anexo.length > 0 && Funcoes.textoVazio(ext)) {
            ext = isXmlAnexos(anexo) ? EXTENSAO_ANEXOS_XML : "pdf";
        }
        insereLog(st, filial, destino, mensagem, assunto, anexo, ext, tipo, requisicao, paciente, convenio, entidade, tipoIntegracao);
        return true;
    }

    // ------------------------------------------------------------------
    // Consultas de permissão e bloqueio
    // ------------------------------------------------------------------

    /**
     * true quando o destino ou o médico da requisição bloqueia e-mail de resultado pronto.
     */
    public static boolean isBloquearEmailExamePronto(String codigoFilial, String codigoRequisicao, Statement st) throws UtilException {
        return isBloqueado(codigoFilial, codigoRequisicao, st, "des_bloquearemailexamepronto", "med_bloquearemailexamepronto");
    }

    /**
     * true quando o destino ou o médico da requisição bloqueia e-mail de recoleta.
     */
    public static boolean isBloquearEmailRecoleta(String codigoFilial, String codigoRequisicao, Statement st) throws UtilException {
        return isBloqueado(codigoFilial, codigoRequisicao, st, "des_bloquearemailrecoleta", "med_bloquearemailrecoleta");
    }

    /**
     * Left joins count a missing destino or médico as not blocked. An unknown requisition returns
     * false. Any failure, including a non-numeric code, is rethrown as UtilException.
     */
    private static boolean isBloqueado(String codigoFilial, String codigoRequisicao, Statement st, String colunaDestino,
            String colunaMedico) throws UtilException {
        boolean retorno = false;
        try {
            StringBuilder buf = new StringBuilder();
            // The column names are pasted into the SQL. Callers pass one fixed pair of destino and
            // médico columns.
            buf.append("select coalesce(d.").append(colunaDestino).append(", false) as bloqueioDestino, ");
            buf.append("       coalesce(m.").append(colunaMedico).append(", false) as bloqueioMedico ");
            buf.append("  from requisicao r ");
            buf.append("  left join destino d on d.des_codigo = r.des_codigo and r.fil_codigo = d.fil_codigo ");
            buf.append("  left join medico m on m.med_crm = r.med_crm and r.fil_codigo = m.fil_codigo ");
            // The doctor matches only when CRM, conselho and UF all equal the requisition's.
            buf.append("       and r.med_conselho = m.med_conselho and r.med_uf = m.med_uf ");
            buf.append(" where r.fil_codigo = ? and r.req_codigo = ? ");
            PreparedStatement ps = getPreparedStatement(st.getConnection(), buf.toString());
            try {
                ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
                ps.setInt(2, Integer.parseInt(codigoRequisicao.trim()));
                ResultSet rs = ps.executeQuery();
                // If several rows came back, only the last would count.
                while (rs.next()) {
                    retorno = rs.getBoolean("bloqueioDestino") || rs.getBoolean("bloqueioMedico");
                }
                rs.close();
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            throw new UtilException(e.getMessage(), e);
        }
        return retorno;
    }

    /**
     * true quando a filial envia e-mail e tem o e-mail de senha web ligado e com texto.
     */
    public static boolean getFilialPodeEnviarEmailSenhaWeb(String codigoFilial, Statement st, boolean fecharStatement) throws SQLException {
        // The result is computed before the finally block. The Statement is closed even when the
        // query throws, if fecharStatement is set.
        try {
            return getConfiguracaoTipo(codigoFilial, TipoEmail.SENHA_WEB, st) != null;
        } finally {
            if (fecharStatement && st != null) {
                st.close();
            }
        }
    }

    /**
     * true quando a filial envia e-mail e tem o e-mail de senha web do médico ligado e com texto.
     */
    public static boolean getFilialPodeEnviarEmailSenhaWebMedico(String codigoFilial, String crm, String uf, String email, Statement st)
            throws SQLException {
        // A blank filial returns false without querying.
        return !Funcoes.textoVazio(codigoFilial) && getConfiguracaoTipo(codigoFilial, TipoEmail.SENHA_WEB_MEDICO, st) != null;
    }

    /**
     * true quando a filial envia e-mail e tem o e-mail de NFS-e ligado e com texto.
     */
    public boolean podeEnviarEmailNotaFiscal(Statement st, String codigoFilial) throws EmailUtilException {
        // Instance method, unlike the rest. Any failure is wrapped in EmailUtilException with a
        // message.
        try {
            return !Funcoes.textoVazio(codigoFilial) && getConfiguracaoTipo(codigoFilial, TipoEmail.NOTA_FISCAL, st) != null;
        } catch (Exception e) {
            throw new EmailUtilException("Não foi possível verificar se a filial envia e-mail de NFS-e.\n" + e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------
    // Log
    // ------------------------------------------------------------------

    public static void atualizaLog(int codigoFilial, int codigoLog, String situacao, Statement st) throws SQLException {
        // Sets the situation and stamps the current time on one log. No commit is made here.
        PreparedStatement ps = getPreparedStatement(st.getConnection(),
                "update logemail set ema_situacao = ?, ema_datahora = ? where fil_codigo = ? and ema_codigo = ?");
        try {
            ps.setString(1, situacao);
            ps.setTimestamp(2, new Timestamp(new Date().getTime()));
            ps.setInt(3, codigoFilial);
            ps.setInt(4, codigoLog);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Every query in this class prepares its statements here: scroll-insensitive and read-only.
     * atualizaLog also uses it for its update.
     */
    public static PreparedStatement getPreparedStatement(Connection conexao, String sql) throws SQLException {
        return conexao.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    private static void insereLog(Statement st, String codigoFilial, String email, String mensagem, String assunto, byte[] anexo,
            String extensao, TipoEmail tipo, String codigoRequisicao, String codigoPaciente, String codigoConvenio,
            String codigoEntidade, String tipoIntegracao) throws SQLException {
        // A non-numeric filial throws NumberFormatException before any attachment or row is
        // written.
        int filial = Integer.parseInt(codigoFilial.trim());
        Connection conexao = st.getConnection();
        Long oid = null;
        // The attachment is written as a large object first so its oid can go in ema_anexo. A null
        // or empty array writes nothing and leaves ema_anexo null.
        if (anexo != null && anexo.length > 0) {
            oid = gravaAnexo(conexao, anexo);
        }
        StringBuilder sql = new StringBuilder();
        sql.append("insert into logemail (fil_codigo, ema_codigo, ema_datahora, ema_situacao, ema_email, ema_mensagem, ema_assunto, ");
        sql.append(" ema_anexo, ema_extensao, req_codigo, pac_codigo, ema_origem, con_codigo, ent_codigo) values (");
        // Each filial has its own sequence name. Filial 3 uses logemail_3_sequence, so that
        // sequence must exist.
        sql.append("?, nextval('logemail_").append(filial).append("_sequence'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        PreparedStatement ps = conexao.prepareStatement(sql.toString());
        try {
            int p = 1;
            ps.setInt(p++, filial);
            ps.setTimestamp(p++, new Timestamp(new Date().getTime()));
            ps.setString(p++, SITUACAO_ENVIAR);
            ps.setString(p++, email);
            ps.setString(p++, mensagem);
            ps.setString(p++, assunto);
            if (oid == null) {
                ps.setNull(p++, Types.BIGINT);
            } else {
                ps.setLong(p++, oid);
            }
            // The extension is stored only when an attachment oid was written.
            ps.setString(p++, oid == null ? null : extensao);
            setInteiro(ps, p++, codigoRequisicao);
            setInteiro(ps, p++, codigoPaciente);
            // The type code is written as text, for example "9" for RESULTADO_PDF.
            ps.setString(p++, String.valueOf(tipo.getCodigo()));
            setInteiro(ps, p++, codigoConvenio);
            setInteiro(ps, p++, codigoEntidade);
            ps.executeUpdate();
        } finally {
            ps.close();
        }

        // Filiais integradas recebem o comando do log (sem o anexo), como nos logs de SMS.
        if ("F".equals(tipoIntegracao) || "W".equals(tipoIntegracao)) {
            // Integrated filiais ("F" or "W") also get a literal insert statement. Text values go
            // through StringUtil.textoDB. Requisition and patient columns and values are added
            // only when they parse as integers, so the two lists stay aligned. Convenio, entity
            // and extension are not included.
            StringBuilder buf = new StringBuilder();
            buf.append("insert into logemail (fil_codigo, ema_codigo, ema_datahora, ema_situacao, ema_email, ema_mensagem, ema_assunto, ema_origem");
            buf.append(inteiroValido(codigoRequisicao) ? ", req_codigo" : "");
            buf.append(inteiroValido(codigoPaciente) ? ", pac_codigo" : "");
            buf.append(") values (").append(filial);
            buf.append(", nextval('logemail_").append(filial).append("_sequence')");
            // A separate timestamp is taken here, so it can differ slightly from the one in the
            // first insert.
            buf.append(", '").append(new Timestamp(new Date().getTime())).append("'");
            buf.append(", '").append(SITUACAO_ENVIAR).append("'");
            buf.append(", '").append(StringUtil.textoDB(email)).append("'");
            buf.append(", '").append(StringUtil.textoDB(mensagem)).append("'");
            buf.append(", '").append(StringUtil.textoDB(assunto)).append("'");
            buf.append(", '").append(tipo.getCodigo()).append("'");
            buf.append(inteiroValido(codigoRequisicao) ? ", " + Integer.parseInt(codigoRequisicao.trim()) : "");
            buf.append(inteiroValido(codigoPaciente) ? ", " + Integer.parseInt(codigoPaciente.trim()) : "");
            buf.append(")");
            IntegracaoUtil.insereComandoLog(st, codigoFilial.trim(), codigoFilial.trim(), buf.toString());
        }
    }

    /**
     * Uses the PostgreSQL driver's large object API through unwrap. Per JDBC, unwrap throws
     * SQLException if the connection cannot provide a PGConnection. The whole array is written in
     * one call.
     */
    private static long gravaAnexo(Connection conexao, byte[] anexo) throws SQLException {
        LargeObjectManager lobj = conexao.unwrap(PGConnection.class).getLargeObjectAPI();
        long oid = lobj.createLO(LargeObjectManager.READ | LargeObjectManager.WRITE);
        LargeObject obj = lobj.open(oid, LargeObjectManager.WRITE);
        try {
            obj.write(anexo, 0, anexo.length);
        } finally {
            obj.close();
        }
        return oid;
    }

    /**
     * Accepts an optional minus sign and surrounding spaces: " 7 " and "-3" pass, "1a" does not.
     * "99999999999" passes here but overflows int, so parseInt in callers throws.
     */
    private static boolean inteiroValido(String valor) {
        return !Funcoes.textoVazio(valor) && valor.trim().matches("-?\\d+");
    }

    private static void setInteiro(PreparedStatement ps, int indice, String valor) throws SQLException {
        // Blank or non-integer values become SQL null instead of failing.
        if (inteiroValido(valor)) {
            ps.setInt(indice, Integer.parseInt(valor.trim()));
        } else {
            ps.setNull(indice, Types.INTEGER);
        }
    }

    // ------------------------------------------------------------------
    // Dados para a mensagem
    // ------------------------------------------------------------------

    /**
     * {texto, assunto} do tipo, ou null quando a filial não envia e-mail, o tipo está desligado ou
     * não tem texto.
     */
    private static String[] getConfiguracaoTipo(String codigoFilial, TipoEmail tipo, Statement st) throws SQLException {
        // One query reads the global switch, the type switch, the text and the subject. Column
        // names come from the enum.
        StringBuilder sql = new StringBuilder();
        sql.append("select coalesce(fil_enviaremail, false) as enviarEmail, ");
        sql.append("       coalesce(").append(tipo.colunaEnviar).append(", false) as enviarTipo, ");
        sql.append("       ").append(tipo.colunaFrase).append(" as frase, ");
        sql.append("       ").append(tipo.colunaAssunto).append(" as assunto ");
        sql.append("  from filiais_postocoleta where fil_codigo = ?");
        PreparedStatement ps = getPreparedStatement(st.getConnection(), sql.toString());
        try {
            ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
            ResultSet rs = ps.executeQuery();
            // Returns null when the filial row is missing, either switch is false or null, or the
            // text is blank. For example, RECOLETA with an empty subject yields {text,
            // "Recoleta"}.
            if (rs.next() && rs.getBoolean("enviarEmail") && rs.getBoolean("enviarTipo") && !Funcoes.textoVazio(rs.getString("frase"))) {
                String assunto = rs.getString("assunto");
                return new String[] {rs.getString("frase"), Funcoes.textoVazio(assunto) ? tipo.getDescricao() : assunto};
            }
            return null;
        } finally {
            ps.close();
        }
    }

    /**
     * An inner join requires the patient row. Only active agendamentos ('A') join. Ordering by
     * agd_codigo descending with limit 1 keeps the newest one, so several agendamentos still give
     * one row.
     */
    private static Dados getDadosRequisicao(String codigoFilial, String codigoRequisicao, Statement st, int digitosTuboFilial,
            int digitosTuboRequisicao, String baseWeb) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append(" select pac.pac_codigo as codigoPaciente, pac.pac_cpf as cpfPaciente, pac.pac_senhaweb as senhaWebPaciente, ");
        sql.append("        pac.pac_nome as nomePaciente, pac.pac_nomesocial as nomeSocialPaciente, pac.pac_email as emailPaciente, ");
        sql.append("        coalesce(pac.pac_bloquearemail, false) as bloquearEmail, ");
        sql.append("        req.req_codigo as codigoRequisicao, req.req_senhaweb as senhaWebRequisicao, req.req_data as dataRequisicao, ");
        sql.append("        req.req_dataentregaprev as dataEntregaPrevistaRequisicao, req.req_horaentregaprev as horaEntregaPrevistaRequisicao, ");
        sql.append("        req.con_codigo as codigoConvenio, agd.agd_datahoraagenda as dataHoraAgenda ");
        sql.append("   from requisicao req ");
        sql.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        sql.append("   left join agendamento agd on req.fil_codigo = agd.fil_codigo and req.req_codigo = agd.req_codigo and agd.agd_situacao = 'A' ");
        sql.append("  where req.fil_codigo = ? and req.req_codigo = ? ");
        sql.append("  order by agd.agd_codigo desc limit 1 ");
        PreparedStatement ps = getPreparedStatement(st.getConnection(), sql.toString());
        try {
            ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
            ps.setInt(2, Integer.parseInt(codigoRequisicao.trim()));
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Dados dados = new Dados();
            preencheDadosPaciente(dados, rs);
            dados.codigoConvenio = rs.getString("codigoConvenio");
            Map<String, Object> c = dados.campos;
            putCampo(c, "codigoRequisicao", IntegracaoUtil.formataCodigoRequisicao(codigoFilial.trim(), rs.getString("codigoRequisicao"), st,
                    digitosTuboFilial, digitosTuboRequisicao));
            putCampo(c, "senhaWebRequisicao", rs.getString("senhaWebRequisicao"));
            // Dates and times are added only when present, so a missing one becomes blank in the
            // text.
            if (rs.getDate("dataRequisicao") != null) {
                putCampo(c, "dataRequisicao", Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataRequisicao")));
            }
            if (rs.getDate("dataEntregaPrevistaRequisicao") != null) {
                putCampo(c, "dataEntregaPrevistaRequisicao", Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataEntregaPrevistaRequisicao")));
            }
            if (!Funcoes.textoVazio(rs.getString("horaEntregaPrevistaRequisicao"))) {
                putCampo(c, "horaEntregaPrevistaRequisicao", Funcoes.formataDataHora("HH:mm", rs.getString("horaEntregaPrevistaRequisicao")));
            }
            if (!Funcoes.textoVazio(rs.getString("dataHoraAgenda"))) {
                putCampo(c, "dataHoraAgenda", Funcoes.formataDataEHora(rs.getString("dataHoraAgenda")));
            }
            // Padded filial and requisition codes, concatenated.
            putCampo(c, "codigoPacienteWeb", Funcoes.preencheZero(codigoFilial.trim(), digitosTuboFilial)
                    + Funcoes.preencheZero(rs.getString("codigoRequisicao"), digitosTuboRequisicao));
            // Read before rs.close, because the access key is computed after the result set is
            // closed.
            String senhaWebRequisicao = rs.getString("senhaWebRequisicao");
            rs.close();
            // A null baseWeb skips the access key; the resend path passes null.
            if (baseWeb != null) {
                putCampo(c, "chaveAcessoRequisicao", ResultadosUtil.getChaveAcessoRequisicao(st, codigoFilial.trim(), codigoRequisicao.trim(),
                        senhaWebRequisicao, baseWeb, digitosTuboFilial, digitosTuboRequisicao));
            }
            return dados;
        } finally {
            ps.close();
        }
    }

    /**
     * Here codigoPacienteWeb is the raw patient code, not the filial-plus-requisition value built
     * for requisitions.
     */
    private static Dados getDadosPaciente(String codigoFilial, String codigoPaciente, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append(" select pac_codigo as codigoPaciente, pac_cpf as cpfPaciente, pac_senhaweb as senhaWebPaciente, pac_nome as nomePaciente, ");
        sql.append("        pac_nomesocial as nomeSocialPaciente, pac_email as emailPaciente, coalesce(pac_bloquearemail, false) as bloquearEmail, ");
        sql.append("        con_codigo as codigoConvenio ");
        sql.append("   from paciente where fil_codigo = ? and pac_codigo = ? ");
        PreparedStatement ps = getPreparedStatement(st.getConnection(), sql.toString());
        try {
            ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
            ps.setInt(2, Integer.parseInt(codigoPaciente.trim()));
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Dados dados = new Dados();
            preencheDadosPaciente(dados, rs);
            dados.codigoConvenio = rs.getString("codigoConvenio");
            putCampo(dados.campos, "codigoPacienteWeb", rs.getString("codigoPaciente"));
            rs.close();
            return dados;
        } finally {
            ps.close();
        }
    }

    /**
     * A null name becomes "", and a blank nome social falls back to the trimmed name. The other
     * fields are stored untrimmed.
     */
    private static void preencheDadosPaciente(Dados dados, ResultSet rs) throws SQLException {
        dados.codigoPaciente = rs.getString("codigoPaciente");
        dados.emailPaciente = rs.getString("emailPaciente");
        dados.bloquearEmail = rs.getBoolean("bloquearEmail");
        String nome = rs.getString("nomePaciente") == null ? "" : rs.getString("nomePaciente").trim();
        String nomeSocial = rs.getString("nomeSocialPaciente");
        putCampo(dados.campos, "codigoPaciente", dados.codigoPaciente);
        putCampo(dados.campos, "cpfPaciente", rs.getString("cpfPaciente"));
        putCampo(dados.campos, "senhaWebPaciente", rs.getString("senhaWebPaciente"));
        putCampo(dados.campos, "nomePaciente", nome);
        putCampo(dados.campos, "nomeSocialPaciente", Funcoes.textoVazio(nomeSocial) ? nome : nomeSocial.trim());
    }

    /**
     * A null value is skipped, so it never overwrites a key already in the map.
     */
    private static void putCampo(Map<String, Object> campos, String chave, Object valor) {
        if (valor != null) {
            campos.put(chave.toLowerCase(), valor);
        }
    }

    /**
     * Troca cada [campo] pelo seu valor (nome sem diferença de maiúsculas); campos sem valor
     * somem. Colchetes que não cercam um nome ficam como estão.
     */
    public static String parseFrase(String frase, Map<String, Object> valores) {
        // Example: "Olá [NomePaciente] [x]" with {nomepaciente=Ana} gives "Olá Ana ".
        // quoteReplacement keeps any "$" or "\" in values literal. A null map blanks every field.
        if (frase == null) {
            return null;
        }
        Matcher m = PADRAO_CAMPO.matcher(frase);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object valor = valores == null ? null : valores.get(m.group(1).toLowerCase());
            m.appendReplacement(sb, Matcher.quoteReplacement(valor == null ? "" : valor.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Splits on commas, semicolons and whitespace, trims each piece and skips exact duplicates.
     * "a@x; b@x,a@x" adds a@x and b@x. The duplicate test is case-sensitive.
     */
    private static void adicionaEmails(List<String> lista, String emails) {
        if (Funcoes.textoVazio(emails)) {
            return;
        }
        for (String e : emails.split("[,;\\s]+")) {
            if (!Funcoes.textoVazio(e) && !lista.contains(e.trim())) {
                lista.add(e.trim());
            }
        }
    }

    /**
     * A missing filial row or a null flag gives false.
     */
    private static boolean isFilialEnviaParaContatos(String codigoFilial, Statement st) throws SQLException {
        PreparedStatement ps = getPreparedStatement(st.getConnection(),
                "select coalesce(fil_emailparacontatos, false) as contatos from filiais_postocoleta where fil_codigo = ?");
        try {
            ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
            ResultSet rs = ps.executeQuery();
            return rs.next() && rs.getBoolean("contatos");
        } finally {
            ps.close();
        }
    }

    /**
     * A blank or non-numeric patient code returns an empty list without querying. Blank contact
     * emails are filtered out in SQL.
     */
    private static List<String> getEmailsContatos(String codigoFilial, String codigoPaciente, Statement st) throws SQLException {
        List<String> emails = new ArrayList<String>();
        if (!inteiroValido(codigoPaciente)) {
            return emails;
        }
        PreparedStatement ps = getPreparedStatement(st.getConnection(),
                "select pco_email from pacientescontatos where fil_codigo = ? and pac_codigo = ? and nullif(trim(pco_email), '') is not null");
        try {
            ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
            ps.setInt(2, Integer.parseInt(codigoPaciente.trim()));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                emails.add(rs.getString("pco_email"));
            }
            rs.close();
        } finally {
            ps.close();
        }
        return emails;
    }

    /**
     * Todos os exames não excluídos da requisição, fora os só de faturamento, estão prontos
     * (E, C, I e, sem conferência obrigatória, L). Com fil_agruparmultiguiaemail vale para todas as
     * multiguias.
     */
    private static boolean isExamesProntos(String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
        // Compares all counted exams with the ready ones. Zero counted exams gives false. Example
        // with conferência on: three exams E, C and L give total 3 and prontos 2, so false; with
        // conferência off, all three count as ready.
        List<Integer> requisicoes = getRequisicoesAviso(codigoFilial, codigoRequisicao, st);
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) as total, ");
        sql.append("       count(case when exr_situacao in ('E', 'C', 'I'");
        if (!ParametrosGerais.getConferencia()) {
            sql.append(", 'L'");
        }
        sql.append(") then 1 end) as prontos ");
        // Exams with situation 'A' and excluded ones are left out. A null situation still counts
        // in the total but never as ready.
        sql.append("  from examerequisicao where fil_codigo = ? and not exr_excluido and coalesce(exr_situacao, '') <> 'A' ");
        sql.append("   and req_codigo = any (?)");
        PreparedStatement ps = getPreparedStatement(st.getConnection(), sql.toString());
        try {
            ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
            ps.setArray(2, st.getConnection().createArrayOf("integer", requisicoes.toArray()));
            ResultSet rs = ps.executeQuery();
            return rs.next() && rs.getInt("total") > 0 && rs.getInt("total") == rs.getInt("prontos");
        } finally {
            ps.close();
        }
    }

    /** Já há log de resultado para a requisição (ou para uma das multiguias agrupadas). */
    private static boolean isResultadoJaAvisado(String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
        List<Integer> requisicoes = getRequisicoesAviso(codigoFilial, codigoRequisicao, st);
        StringBuilder sql = new StringBuilder();
        // Any earlier RESULTADO log counts, sent or still pending, for the requisition or any
        // grouped multiguia.
        sql.append("select 1 from logemail where fil_codigo = ? and ema_origem = ? and req_codigo = any (?) limit 1");
        PreparedStatement ps = getPreparedStatement(st.getConnection(), sql.toString());
        try {
            ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
            ps.setString(2, String.valueOf(TipoEmail.RESULTADO.getCodigo()));
            ps.setArray(3, st.getConnection().createArrayOf("integer", requisicoes.toArray()));
            ResultSet rs = ps.executeQuery();
            return rs.next();
        } finally {
            ps.close();
        }
    }

    /**
     * The list always starts with the requisition itself. Other guias from
     * RecepcaoUtil.verificaMultiGuias are added only with fil_agruparmultiguiaemail, without
     * repeats.
     */
    private static List<Integer> getRequisicoesAviso(String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
        List<Integer> requisicoes = new ArrayList<Integer>();
        requisicoes.add(Integer.parseInt(codigoRequisicao.trim()));
        PreparedStatement ps = getPreparedStatement(st.getConnection(),
                "select coalesce(fil_agruparmultiguiaemail, false) as agrupar from filiais_postocoleta where fil_codigo = ?");
        boolean agrupar;
        try {
            ps.setInt(1, Integer.parseInt(codigoFilial.trim()));
            ResultSet rs = ps.executeQuery();
            agrupar = rs.next() && rs.getBoolean("agrupar");
        } finally {
            ps.close();
        }
        if (agrupar) {
            for (Integer guia : RecepcaoUtil.verificaMultiGuias(st, codigoFilial.trim(), codigoRequisicao.trim(), true)) {
                if (!requisicoes.contains(guia)) {
                    requisicoes.add(guia);
                }
            }
        }
        return requisicoes;
    }

    private static void validarFilial(String filial) throws Exception {
        if (Funcoes.textoVazio(filial)) {
            throw new Exception("Código da filial não informado.");
        }
    }

    private static void validarPaciente(String paciente) throws Exception {
        if (Funcoes.textoVazio(paciente)) {
            throw new Exception("Código do paciente não informado.");
        }
    }

    // ------------------------------------------------------------------
    // Envio pelo servidor SMTP
    // ------------------------------------------------------------------

    /**
     * Testa a conexão com o servidor SMTP da configuração (XML confenvio). componentePai e
     * mensagem, quando informados, mostram o erro ao usuário.
     */
    public static boolean testarEmail(Component componentePai, String mensagem, String xmlConfiguracao) {
        // Builds the same session and POP step as a real send, then connects and closes without
        // sending. With authentication, connect gets host, port, user and password explicitly. Any
        // failure returns false, and is shown only when componentePai is given.
        if (Funcoes.textoVazio(xmlConfiguracao)) {
            return false;
        }
        try {
            Session session = criaSessao(xmlConfiguracao);
            autenticaPopAntesSmtp(session, xmlConfiguracao);
            Transport transport = session.getTransport("smtp");
            try {
                if (isRequerAutenticacao(xmlConfiguracao)) {
                    transport.connect(getValor(xmlConfiguracao, "endereco"), getPorta(xmlConfiguracao),
                            getValor(xmlConfiguracao, "nomeusuario"), getValor(xmlConfiguracao, "senha"));
                } else {
                    transport.connect();
                }
            } finally {
                transport.close();
            }
            return true;
        } catch (Exception e) {
            if (componentePai != null) {
                ErrorLogger.mostraMensagem(componentePai, (mensagem == null ? "" : mensagem + "\n") + e.getMessage(), e.getStackTrace());
            }
            return false;
        }
    }

    /**
     * Envia na hora um e-mail de teste para email, com a configuração informada.
     */
    public static boolean enviaEmailTeste(String xmlConfiguracao, String codigoFilial, String assunto, String email) {
        // A non-numeric filial becomes 0, and st is null, so getRemetente skips the database and
        // the sender is the server user name. The message has no attachment or copies.
        StringBuilder mensagem = new StringBuilder();
        mensagem.append("<html><head></head><body>");
        mensagem.append("Este é um e-mail de teste enviado pelo sistema do laboratório em ");
        mensagem.append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date())).append(".");
        mensagem.append("</body></html>");
        int filial = inteiroValido(codigoFilial) ? Integer.parseInt(codigoFilial.trim()) : 0;
        return enviaEmail(false, xmlConfiguracao, email, mensagem.toString(), Funcoes.textoVazio(assunto) ? "Teste de envio" : assunto,
                null, null, filial, 0, null, false, "", false, null);
    }

    /**
     * Envia um e-mail HTML pelo servidor SMTP do XML de configuração. destinatarios e emailsCopia
     * são listas separadas por vírgula, ponto e vírgula ou espaço. Imagens embutidas em base64 no
     * HTML vão como partes inline. Com possuiAnexo, o anexo vai como arquivo nomeAnexo (ou
     * "anexo") com a extensão informada; na extensão "xml" com anexos/pdf, cada PDF vira um
     * anexo. O remetente é o usuário do servidor ou, se não for um e-mail, o e-mail da filial.
     * Devolve false se o envio falhar; mostrarErro mostra a falha ao usuário.
     */
    public static boolean enviaEmail(boolean mostrarErro, String xmlConfiguracao, String destinatarios, String mensagem, String assunto,
            byte[] anexo, String emailsCopia, int codigoFilial, int codigoLog, String extensao, boolean possuiAnexo, String nomeAnexo,
            boolean solicitarConfirmacaoLeitura, Statement st) {
        // Order matters. The message, including sender, recipients, subject and body, is fully
        // built and saveChanges is called before the POP login and the send. Any exception at any
        // step returns false.
        try {
            if (Funcoes.textoVazio(xmlConfiguracao) || Funcoes.textoVazio(destinatarios)) {
                return false;
            }
            Session session = criaSessao(xmlConfiguracao);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(getRemetente(xmlConfiguracao, codigoFilial, st));
            message.setRecipients(Message.RecipientType.TO, getEnderecos(destinatarios));
            if (!Funcoes.textoVazio(emailsCopia)) {
                message.setRecipients(Message.RecipientType.CC, getEnderecos(emailsCopia));
            }
            message.setSubject(assunto == null ? "" : assunto, "UTF-8");
            message.setSentDate(new Date());
            if (solicitarConfirmacaoLeitura) {
                // Read receipts go to the From address getRemetente has already set.
                message.setHeader("Disposition-Notification-To", message.getFrom()[0].toString());
            }

            // Without an attachment, the related part holding HTML and images is the whole
            // content. With one, it is nested as the first part of a mixed multipart.
            MimeMultipart corpo = montaCorpo(mensagem == null ? "" : mensagem);
            if (possuiAnexo && anexo != null && anexo.length > 0) {
                MimeMultipart mixed = new MimeMultipart("mixed");
                MimeBodyPart partCorpo = new MimeBodyPart();
                partCorpo.setContent(corpo);
                mixed.addBodyPart(partCorpo);
                // codigoLog is used only to name an attachment that has no name.
                adicionaAnexos(mixed, anexo, extensao, nomeAnexo, codigoLog);
                message.setContent(mixed);
            } else {
                message.setContent(corpo);
            }
            message.saveChanges();

            autenticaPopAntesSmtp(session, xmlConfiguracao);
            if (isRequerAutenticacao(xmlConfiguracao)) {
                // Credentials from the XML are given directly to send, alongside the session's
                // authenticator.
                Transport.send(message, getValor(xmlConfiguracao, "nomeusuario"), getValor(xmlConfiguracao, "senha"));
            } else {
                Transport.send(message);
            }
            return true;
        } catch (Exception e) {
            if (mostrarErro) {
                ErrorLogger.mostraMensagem(null, "Não foi possível enviar o e-mail.\n" + e.getMessage(), e.getStackTrace());
            } else {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * The port defaults to 25. The connect timeout is 30 s and the read timeout 60 s. "TLS"
     * requires STARTTLS, "SSL" uses an SSL connection from the start, and any other value sends in
     * plain text; both secure modes check the server identity.
     */
    private static Session criaSessao(String xml) {
        Properties prop = new Properties();
        String endereco = getValor(xml, "endereco");
        String porta = String.valueOf(getPorta(xml));
        String seguranca = getValor(xml, "seguranca");
        prop.put("mail.transport.protocol", "smtp");
        prop.put("mail.smtp.host", endereco);
        prop.put("mail.smtp.port", porta);
        prop.put("mail.smtp.connectiontimeout", "30000");
        prop.put("mail.smtp.timeout", "60000");
        if ("TLS".equalsIgnoreCase(seguranca)) {
            prop.put("mail.smtp.starttls.enable", "true");
            prop.put("mail.smtp.starttls.required", "true");
            prop.put("mail.smtp.ssl.checkserveridentity", "true");
        } else if ("SSL".equalsIgnoreCase(seguranca)) {
            prop.put("mail.smtp.ssl.enable", "true");
            prop.put("mail.smtp.ssl.checkserveridentity", "true");
        }
        boolean requerAutenticacao = isRequerAutenticacao(xml);
        prop.put("mail.smtp.auth", String.valueOf(requerAutenticacao));
        if (requerAutenticacao) {
            String autenticacao = getValor(xml, "autenticacao");
            // Mechanism names map to JavaMail's; CRAM-MD5 and GSSAPI go through SASL instead. Any
            // other value, such as "POP antes de SMTP", leaves the mechanism choice to JavaMail.
            if ("PLAIN".equalsIgnoreCase(autenticacao)) {
                prop.put("mail.smtp.auth.mechanisms", "PLAIN");
            } else if ("Login".equalsIgnoreCase(autenticacao)) {
                prop.put("mail.smtp.auth.mechanisms", "LOGIN");
            } else if ("NTLM/SPA".equalsIgnoreCase(autenticacao)) {
                prop.put("mail.smtp.auth.mechanisms", "NTLM");
            } else if ("DIGEST-MD5".equalsIgnoreCase(autenticacao)) {
                prop.put("mail.smtp.auth.mechanisms", "DIGEST-MD5");
            } else if ("CRAM-MD5".equalsIgnoreCase(autenticacao) || "GSSAPI".equalsIgnoreCase(autenticacao)) {
                prop.put("mail.smtp.sasl.enable", "true");
                prop.put("mail.smtp.sasl.mechanisms", autenticacao.toUpperCase());
            }
        }
        final String usuario = getValor(xml, "nomeusuario");
        final String senha = getValor(xml, "senha");
        return Session.getInstance(prop, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(usuario, senha);
            }
        });
    }

    /** "POP antes de SMTP": autentica no POP3 do mesmo servidor antes de enviar. */
    private static void autenticaPopAntesSmtp(Session session, String xml) throws MessagingException {
        // Runs only when autenticacao is this exact text, ignoring case, and requeraut is true. It
        // uses pop3s under SSL and pop3 otherwise, on the protocol's default port, because no port
        // is passed.
        if (!"POP antes de SMTP".equalsIgnoreCase(getValor(xml, "autenticacao")) || !isRequerAutenticacao(xml)) {
            return;
        }
        Store store = session.getStore("SSL".equalsIgnoreCase(getValor(xml, "seguranca")) ? "pop3s" : "pop3");
        store.connect(getValor(xml, "endereco"), getValor(xml, "nomeusuario"), getValor(xml, "senha"));
        store.close();
    }

    private static boolean isRequerAutenticacao(String xml) {
        return "true".equalsIgnoreCase(getValor(xml, "requeraut"));
    }

    /**
     * A missing or non-integer "porta" gives 25.
     */
    private static int getPorta(String xml) {
        String porta = getValor(xml, "porta");
        return inteiroValido(porta) ? Integer.parseInt(porta.trim()) : 25;
    }

    /**
     * Never returns null; a value StringUtil.getValor returns as null becomes "".
     */
    private static String getValor(String xml, String tag) {
        String valor = StringUtil.getValor(xml, tag);
        return valor == null ? "" : valor.trim();
    }

    /**
     * Sender address: the server user name if it contains "@", else the first address of
     * fil_email, else the user name as it is. The display name is fil_razaosocial in UTF-8. The
     * lookup happens only with a Statement and a filial above 0. Example: user "smtpuser" and
     * fil_email "a@lab; b@lab" give a@lab.
     */
    private static InternetAddress getRemetente(String xml, int codigoFilial, Statement st) throws Exception {
        String usuario = getValor(xml, "nomeusuario");
        String email = usuario.contains("@") ? usuario : null;
        String nome = null;
        if (st != null && codigoFilial > 0) {
            PreparedStatement ps = getPreparedStatement(st.getConnection(),
                    "select fil_razaosocial, fil_email from filiais_postocoleta where fil_codigo = ?");
            try {
                ps.setInt(1, codigoFilial);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    nome = rs.getString("fil_razaosocial");
                    if (email == null && !Funcoes.textoVazio(rs.getString("fil_email"))) {
                        // getEnderecos throws if fil_email holds no usable address, and that
                        // failure makes enviaEmail return false.
                        email = getEnderecos(rs.getString("fil_email"))[0].getAddress();
                    }
                }
            } finally {
                ps.close();
            }
        }
        if (email == null) {
            email = usuario;
        }
        return Funcoes.textoVazio(nome) ? new InternetAddress(email) : new InternetAddress(email, nome.trim(), "UTF-8");
    }

    /**
     * Each address is parsed strictly. An empty list throws, so a destination made only of
     * separators fails the send.
     */
    private static InternetAddress[] getEnderecos(String emails) throws Exception {
        List<String> lista = new ArrayList<String>();
        adicionaEmails(lista, emails);
        if (lista.isEmpty()) {
            throw new Exception("Nenhum endereço de e-mail informado.");
        }
        InternetAddress[] enderecos = new InternetAddress[lista.size()];
        for (int i = 0; i < lista.size(); i++) {
            enderecos[i] = new InternetAddress(lista.get(i), true);
        }
        return enderecos;
    }

    /** HTML da mensagem; imagens data:base64 viram partes inline referenciadas por cid. */
    private static MimeMultipart montaCorpo(String html) throws MessagingException {
        // Example: two embedded PNGs become parts with Content-IDs imagem1 and imagem2 and file
        // names imagem1.png and imagem2.png, and their src becomes cid:imagem1 and cid:imagem2.
        // Whitespace is removed from the base64 before decoding. The HTML part comes first and the
        // images follow.
        MimeMultipart related = new MimeMultipart("related");
        List<MimeBodyPart> imagens = new ArrayList<MimeBodyPart>();
        Matcher m = PADRAO_IMAGEM.matcher(html);
        StringBuffer sb = new StringBuffer();
        int contador = 0;
        while (m.find()) {
            String cid = "imagem" + (++contador);
            byte[] bytes = Base64.decodeBase64(m.group(2).replaceAll("\\s", ""));
            MimeBodyPart imagem = new MimeBodyPart();
            imagem.setDataHandler(new DataHandler(new ByteArrayDataSource(bytes, m.group(1))));
            imagem.setContentID("<" + cid + ">");
            imagem.setDisposition(MimeBodyPart.INLINE);
            imagem.setFileName(cid + "." + m.group(1).substring(m.group(1).indexOf('/') + 1));
            imagens.add(imagem);
            m.appendReplacement(sb, Matcher.quoteReplacement("src=\"cid:" + cid + "\""));
        }
        m.appendTail(sb);
        MimeBodyPart texto = new MimeBodyPart();
        texto.setContent(sb.toString(), "text/html; charset=UTF-8");
        related.addBodyPart(texto);
        for (MimeBodyPart imagem : imagens) {
            related.addBodyPart(imagem);
        }
        return related;
    }

    private static void adicionaAnexos(Multipart mixed, byte[] anexo, String extensao, String nomeAnexo, int codigoLog)
            throws MessagingException {
        // The bundle path needs both the "xml" extension and "<anexos>" in the first 200 bytes.
        // Each pdf entry is decoded from base64 and named by its nome, or resultado1.pdf,
        // resultado2.pdf and so on.
        if (EXTENSAO_ANEXOS_XML.equalsIgnoreCase(extensao) && isXmlAnexos(anexo)) {
            String xml = new String(anexo);
            String[] pdfs = StringUtil.getValores(xml, "pdf");
            for (int i = 0; pdfs != null && i < pdfs.length; i++) {
                String nome = StringUtil.getValor(pdfs[i], "nome");
                byte[] conteudo = Base64.decodeBase64(StringUtil.getValor(pdfs[i], "conteudo"));
                mixed.addBodyPart(criaAnexo(conteudo, Funcoes.textoVazio(nome) ? "resultado" + (i + 1) + ".pdf" : nome, "application/pdf"));
            }
            return;
        }
        String ext = Funcoes.textoVazio(extensao) ? "pdf" : extensao.trim();
        // Default names: "anexo_57" for log 57, or "anexo" when the code is 0. The extension is
        // appended unless the name already ends with it, ignoring case: "laudo" becomes
        // "laudo.pdf", and "laudo.PDF" stays as it is.
        String nome = !Funcoes.textoVazio(nomeAnexo) ? nomeAnexo : "anexo" + (codigoLog > 0 ? "_" + codigoLog : "");
        if (!nome.toLowerCase().endsWith("." + ext.toLowerCase())) {
            nome = nome + "." + ext;
        }
        mixed.addBodyPart(criaAnexo(anexo, nome, getTipoMime(ext)));
    }

    /**
     * Builds one attachment part from bytes, a file name and a MIME type.
     */
    private static MimeBodyPart criaAnexo(byte[] conteudo, String nome, String tipoMime) throws MessagingException {
        MimeBodyPart parte = new MimeBodyPart();
        parte.setDataHandler(new DataHandler(new ByteArrayDataSource(conteudo, tipoMime)));
        parte.setFileName(nome);
        parte.setDisposition(MimeBodyPart.ATTACHMENT);
        return parte;
    }

    /**
     * Decodes at most the first 200 bytes with the platform charset and looks for the root tag.
     */
    private static boolean isXmlAnexos(byte[] anexo) {
        int tamanho = Math.min(anexo.length, 200);
        String inicio = new String(anexo, 0, tamanho);
        return inicio.contains("<anexos>");
    }

    /**
     * Matching ignores case. Any extension not listed is sent as application/octet-stream.
     */
    private static String getTipoMime(String extensao) {
        String ext = extensao.toLowerCase();
        if (ext.equals("pdf")) {
            return "application/pdf";
        } else if (ext.equals("xml")) {
            return "application/xml";
        } else if (ext.equals("html") || ext.equals("htm")) {
            return "text/html";
        } else if (ext.equals("txt")) {
            return "text/plain";
        } else if (ext.equals("png")) {
            return "image/png";
        } else if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        } else if (ext.equals("zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }
}
