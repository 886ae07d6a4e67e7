/*
 * Decides whether a lab requisition or patient may get an SMS and records each message as a row in
 * logsms; no message is transmitted from this code. The public criaLog... methods load patient,
 * requisition and branch settings with SQL built once in the static block. They apply per-type
 * rules (patient block, branch switches, convênio blocks, multi-guide readiness), fill the
 * branch's phrase with record values and pass the text to enviarSMS. enviarSMS inserts the log row
 * and, for integration types "F" and "W", also queues the insert text through IntegracaoUtil.
 * Prepared statements and the requisicaoCodigo and pacienteCodigo fields are static and reassigned
 * on each call, so every caller shares them.
 */
package evtevex.laboratorio.util;

import evtevex.laboratorio.cadastro.AvisoAgendamentoSMS;
import evtevex.laboratorio.cadastro.ConfiguradorDadosSMS;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.exception.UtilException;
import evtevex.util.impressao.matricial.MapaResolverExpressoesUtil;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the class is used without instances.
 */
public class SMSUtil {

    // EXPRESSÃO REGULAR PARA CELULAR -- Ex : (11) 98888-8888
    private static final String REGEX_MASCARA_CELULAR = "^\\(?\\d{2}\\)?[\\s-]?[\\s9]?\\d{4}-?\\d{4}$";
    /**
     * Same mask as the one above, except that any single character may separate the two four-digit
     * groups. "11 98888.8888" matches only this pattern, while "(11) 98888-8888" matches both.
     */
    private static final String REGEX_MASCARA_CELULAR_PONTO = "^\\(?\\d{2}\\)?[\\s-]?[\\s9]?\\d{4}.?\\d{4}$";
    /**
     * Status codes published for callers that report why an SMS was or was not produced; the
     * methods in this class report their outcome only as a boolean.
     */
    public static final int SMS_ENVIADO = 0;
    public static final int SMS_BLOQUEADO_PACIENTE = 1;
    public static final int SMS_JA_ENVIADO = 2;
    public static final int SMS_FILIAL_NAO_PERMITE = 3;

    /**
     * Selectors passed to podeEnviarSmsConvenio that pick which convênio block column is checked:
     * birthday, recoleta or exam-ready.
     */
    private static final int TIPO_BLOQUEIO_SMS_CONVENIO_ANIVERSARIO = 0;
    private static final int TIPO_BLOQUEIO_SMS_CONVENIO_RECOLETA = 1;
    private static final int TIPO_BLOQUEIO_SMS_CONVENIO_RESULTADO = 2;

    /**
     * Each method recreates its statement through getPreparedStatement and stores it here, so
     * these fields hold the statement from the most recent call, not a reusable cache.
     */
    private static PreparedStatement prstDadosSMS = null;
    private static PreparedStatement prstDadosPaciente = null;
    private static PreparedStatement prstMultiguiasEnviaramSms = null;
    private static PreparedStatement prstQuantidadeExamesMultiguias = null;
    private static PreparedStatement prstBloqueiosEnvioSmsConvenio = null;

    /**
     * SQL text filled once by the static initializer; the statements above are prepared from these
     * strings.
     */
    private static String sqlDadosSMS = null;
    private static String sqlDadosPaciente = null;
    private static String sqlMultiguiasEnviaramSms = null;
    private static String sqlQuantidadeExamesMultiguias = null;
    private static String sqlBloqueiosEnvioSmsConvenio = null;
    /**
     * Overwritten at the start of every enviarSMS call with the codes passed in; being static,
     * they keep the values of the latest call made by any caller.
     */
    public static String requisicaoCodigo = null;
    public static String pacienteCodigo = null;

    static {
        // One builder is reused for all five queries, which is why each query starts with
        // setLength(0).
        StringBuilder buf = new StringBuilder();

        buf.setLength(0);
        // Requisition-level query: one row joining requisition, patient and branch settings, with
        // the branch's per-type enable flags and phrases aliased to the names that
        // criaLogSmsComDadosRequisicao, the pode... checks and getHashMapCampos read.
        buf.append(" select pac.pac_codigo as codigoPaciente ");
        buf.append("       ,pac.pac_cpf as cpfPaciente ");
        buf.append("       ,pac.pac_senhaweb as senhaWebPaciente ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
        buf.append("       ,pac.pac_celular as celularPaciente ");
        // COALESCE turns a null block flag into false, so a patient with no value set is allowed
        // to receive messages.
        buf.append("       ,COALESCE(pac.pac_bloquearsms, false) as bloquearSmsPaciente ");
        buf.append("       ,req.req_codigo as codigoRequisicao ");
        buf.append("       ,req.req_senhaweb as senhaWebRequisicao ");
        buf.append("       ,req.req_data as dataRequisicao ");
        buf.append("       ,req.fil_codigo as codigoFilial ");
        buf.append("       ,req.req_codigo as codigoRequisicao ");
        buf.append("       ,req.req_dataentregaprev as dataEntregaPrevistaRequisicao ");
        buf.append("       ,req.req_horaentregaprev as horaEntregaPrevistaRequisicao ");
        // Becomes true once the requisition's req_smsresultadoenviada has been stamped after a
        // result SMS, which stops a second result SMS for the same requisition.
        buf.append("       ,req.req_smsresultadoenviada IS NOT NULL as smsResultadoEnviado ");
        // Concatenates branch and requisition codes without padding: branch 3 and requisition 45
        // give "345". getHashMapCampos builds its own padded codigopacienteweb instead of reading
        // this column.
        buf.append("       ,cast(req.fil_codigo as varchar) || req.req_codigo as codigoPacienteWeb ");
        buf.append("       ,COALESCE(fil.fil_enviarsms, false) as enviarSms ");
        buf.append("       ,req.con_codigo as codigoConvenio ");

        buf.append("       ,fil.fil_smsaniversario as enviarSmsAniversario ");
        buf.append("       ,fil.fil_smsresultados as enviarSmsResultado ");
        buf.append("       ,fil.fil_smssenhaweb as enviarSmsSenhaWeb ");
        buf.append("       ,fil.fil_smsrecoleta as enviarSmsRecoleta ");
        buf.append("       ,fil.fil_smsrequisicao as enviarSmsRequisicao ");
        buf.append("       ,fil.fil_smsresumofinanceiro as enviarSmsFinanceiro ");
        buf.append("       ,fil.fil_smsagendamento as enviarSmsAgendamento ");

        buf.append("       ,fil.fil_frasesmsaniversario as smsAniversario ");
        buf.append("       ,fil.fil_frasesmsresultados as smsResultado ");
        buf.append("       ,fil.fil_frasesmssenhaweb as smsSenhaWeb ");
        buf.append("       ,fil.fil_frasesmsrecoleta as smsRecoleta ");
        buf.append("       ,fil.fil_frasesmsrequisicao as smsRequisicao ");
        buf.append("       ,fil.fil_frasesmsagendamento as smsAgendamento ");
        buf.append("       ,agd.agd_datahoraagenda as dataHoraAgenda");
        buf.append("   from requisicao req ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join filiais_postocoleta fil on req.fil_codigo = fil.fil_codigo ");
        // The left join keeps requisitions that have no appointment; only appointments in
        // situation 'A' are joined.
        buf.append("   left join agendamento agd on req.fil_codigo = agd.fil_codigo and req.req_codigo = agd.req_codigo and agd.agd_situacao = '" + "A" + "'");
        buf.append("  where req.fil_codigo = ? ");
        buf.append("    and req.req_codigo = ? ");
        // When several active appointments exist, the join yields one row per appointment.
        // Ordering by agd_codigo descending with limit 1 keeps the one with the highest code.
        buf.append(" order by agd.agd_codigo desc limit 1");
        sqlDadosSMS = buf.toString();

        buf.setLength(0);
        // Patient-level variant used when there is no requisition. It has the same patient and
        // branch aliases but no requisition, appointment or result-sent columns, so reads of those
        // labels in getHashMapCampos fail and are skipped.
        buf.append(" select pac.pac_codigo as codigoPaciente ");
        buf.append("       ,pac.pac_cpf as cpfPaciente ");
        buf.append("       ,pac.pac_senhaweb as senhaWebPaciente ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
        buf.append("       ,pac.pac_celular as celularPaciente ");
        buf.append("       ,COALESCE(pac.pac_bloquearsms, false) as bloquearSmsPaciente ");
        buf.append("       ,COALESCE(fil.fil_enviarsms, false) as enviarSms ");
        // Here the convênio comes from the patient record, because no requisition is joined.
        buf.append("       ,pac.con_codigo as codigoConvenio ");
        buf.append("       ,fil.fil_codigo as codigoFilial ");

        buf.append("       ,fil.fil_smsaniversario as enviarSmsAniversario ");
        buf.append("       ,fil.fil_smsresultados as enviarSmsResultado ");
        buf.append("       ,fil.fil_smssenhaweb as enviarSmsSenhaWeb ");
        buf.append("       ,fil.fil_smsrecoleta as enviarSmsRecoleta ");
        buf.append("       ,fil.fil_smsrequisicao as enviarSmsRequisicao ");
        buf.append("       ,fil.fil_smsresumofinanceiro as enviarSmsFinanceiro ");
        buf.append("       ,fil.fil_smsresumofinanceiro as enviarSmsAgendamento ");

        buf.append("       ,fil.fil_frasesmsaniversario as smsAniversario ");
        buf.append("       ,fil.fil_frasesmsresultados as smsResultado ");
        buf.append("       ,fil.fil_frasesmssenhaweb as smsSenhaWeb ");
        buf.append("       ,fil.fil_frasesmsrecoleta as smsRecoleta ");
        buf.append("       ,fil.fil_frasesmsrequisicao as smsRequisicao ");
        buf.append("       ,fil.fil_frasesmsagendamento as smsAgendamento ");
        buf.append("   from paciente pac ");
        buf.append("   join filiais_postocoleta fil on pac.fil_codigo = fil.fil_codigo ");
        buf.append("  where pac.fil_codigo = ? ");
        buf.append("    and pac.pac_codigo = ? ");
        sqlDadosPaciente = buf.toString();

        buf.setLength(0);
        // bool_or is true when a matched row already carries a result-SMS timestamp. Over zero
        // rows PostgreSQL returns a single null, which getBoolean reads as false.
        buf.append(" select bool_or(CASE WHEN req_smsresultadoenviada is null then false else true end) as smsEnviado ");
        buf.append("   from requisicao ");
        buf.append("  where fil_codigo = ? ");
        buf.append("    and req_codigo = ? ");
        sqlMultiguiasEnviaramSms = buf.toString();

        buf.setLength(0);
        // Counts the requisition's non-deleted exams whose situation differs from the bound value.
        // podeEnviarSmsResultado binds 'A', so billing-only exams stay out of the total.
        buf.append(" select count(*) as qtde ");
        buf.append("   from examerequisicao ");
        buf.append("  where fil_codigo  = ? ");
        buf.append("    and req_codigo  = ? ");
        buf.append("    and not exr_excluido ");
        buf.append("    and exr_situacao <> ? ");
        sqlQuantidadeExamesMultiguias = buf.toString();

        buf.setLength(0);
        // Per-convênio switches that suppress exam-ready, recoleta and birthday messages;
        // podeEnviarSmsConvenio reads one of them according to its selector.
        buf.append(" select con_bloquearsmsexamepronto as bloquearResultado");
        buf.append("       ,con_bloquearsmsrecoleta as bloquearRecoleta ");
        buf.append("       ,con_bloquearsmsaniversario as bloquearAniversario ");
        buf.append("   from convenios ");
        buf.append("  where fil_codigo = ? ");
        buf.append("    and con_codigo = ? ");
        sqlBloqueiosEnvioSmsConvenio = buf.toString();

    }

    /**
     * Cleans the phone, prepares the message text and inserts one logsms row in situation 'E'
     * through st's connection; nothing is committed here. It returns false without writing when
     * the cleaned phone is empty, and true once the insert has run. codigoFilial must parse as an
     * int, and so must codigoPaciente for every type except FINANCEIRO and ACESSO_WEB.
     */
    public static boolean enviarSMS(Component componentePai, String codigoFilial, String celular, String mensagem, ExportaSMS.TipoSMS tipoSMS, Statement st, String codigoRequisicao, int digitosTuboFilial, int digitosTuboRequisicao, String codigoPaciente, String tipoIntegracao, boolean isOcultarApenasFaturamento, Boolean isColetaWeb) throws NumberFormatException, SQLException {
        requisicaoCodigo = codigoRequisicao;
        pacienteCodigo = codigoPaciente;
        
        // AVISO_AGENDAMENTO messages resolve against AvisoAgendamentoSMS's field list and every
        // other type uses the configurator's list. The list sets the columns of the table that the
        // expressions are resolved against.
        String[] camposBanco = tipoSMS.equals(ExportaSMS.TipoSMS.AVISO_AGENDAMENTO) ? AvisoAgendamentoSMS.CAMPOS_DISPONIVEIS : ConfiguradorDadosSMS.camposDisponiveis;
        String sqlInsereLog = null;

        // The phone is cleaned before the emptiness test, so a value made only of separators such
        // as "( ) -" counts as empty and nothing is logged.
        celular = limpaCelular(celular);
        if (!Funcoes.textoVazio(celular)) {
            // Accents are removed from the phrase before either path below processes it.
            mensagem = StringUtil.removerAcentos(mensagem);
            // FINANCEIRO and ACESSO_WEB messages, and any call without a requisition, are only
            // escaped for SQL. All others are resolved against requisition data, which requires
            // codigoRequisicao to parse as a number.
            if (tipoSMS.equals(ExportaSMS.TipoSMS.FINANCEIRO) || tipoSMS.equals(ExportaSMS.TipoSMS.ACESSO_WEB) || Funcoes.textoVazio(codigoRequisicao)) {
                // The text is escaped because it is concatenated as a quoted literal into the
                // insert below; the resolving path escapes inside getMensagemResolvida instead.
                mensagem = StringUtil.textoDB(mensagem);

            } else {
                mensagem = getMensagemResolvida(mensagem, codigoFilial, codigoRequisicao, digitosTuboFilial, digitosTuboRequisicao, camposBanco, tipoSMS, isOcultarApenasFaturamento, st, isColetaWeb);
            }

            if (tipoSMS.equals(ExportaSMS.TipoSMS.FINANCEIRO) || tipoSMS.equals(ExportaSMS.TipoSMS.ACESSO_WEB)) {
                StringBuilder buf = new StringBuilder();
                buf.append(" insert into logsms ");
                buf.append("  (fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_celular, sms_mensagem, sms_origem, sms_filial) values (");
                // sms_codigo comes from a per-branch sequence whose name is built from the branch
                // number; for example, branch 7 draws from logsms_7_sequence.
                buf.append(Integer.parseInt(codigoFilial));
                buf.append(", ").append("nextval('logsms_").append(Integer.parseInt(codigoFilial)).append("_sequence')");
                // The current time is written as the literal produced by Timestamp.toString, for
                // example "2020-01-31 14:05:09.123".
                buf.append(", '").append(new java.sql.Timestamp(new Date().getTime())).append("'");
                buf.append(", '").append("E").append("'");
                buf.append(", '").append(StringUtil.textoDB(celular)).append("'");
                buf.append(", '").append(mensagem).append("'");
                // sms_origem receives the SMS type's code and sms_filial receives tipoIntegracao,
                // in that order, in all three insert layouts.
                buf.append(", '").append(StringUtil.textoDB(String.valueOf(tipoSMS.getCodigo()))).append("'");
                buf.append(", '").append(StringUtil.textoDB(tipoIntegracao)).append("'");
                buf.append(")");
                sqlInsereLog = buf.toString();
            }

            if (tipoSMS.equals(ExportaSMS.TipoSMS.ANIVERSARIO) || tipoSMS.equals(ExportaSMS.TipoSMS.SENHA_WEB)) {
                StringBuilder buf = new StringBuilder();
                buf.append(" insert into logsms ");
                buf.append("  (fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_celular, sms_mensagem, sms_origem, pac_codigo, sms_filial) values (");
                buf.append(Integer.parseInt(codigoFilial));
                buf.append(", ").append("nextval('logsms_").append(Integer.parseInt(codigoFilial)).append("_sequence')");
                buf.append(", '").append(new java.sql.Timestamp(new Date().getTime())).append("'");
                buf.append(", '").append("E").append("'");
                buf.append(", '").append(StringUtil.textoDB(celular)).append("'");
                buf.append(", '").append(mensagem).append("'");
                buf.append(", '").append(StringUtil.textoDB(String.valueOf(tipoSMS.getCodigo()))).append("'");
                // Birthday and web-password rows carry the patient but no requisition; a
                // non-numeric codigoPaciente throws NumberFormatException before anything is
                // written.
                buf.append(", ").append(Integer.parseInt(codigoPaciente));
                buf.append(", '").append(StringUtil.textoDB(tipoIntegracao)).append("'");
                buf.append(")");
                sqlInsereLog = buf.toString();
            }

            if (tipoSMS.equals(ExportaSMS.TipoSMS.RECOLETA) || tipoSMS.equals(ExportaSMS.TipoSMS.RESULTADO) || tipoSMS.equals(ExportaSMS.TipoSMS.REQUISICAO) || tipoSMS.equals(ExportaSMS.TipoSMS.AGENDAMENTO) || tipoSMS.equals(ExportaSMS.TipoSMS.AVISO_AGENDAMENTO)) {
                StringBuilder buf = new StringBuilder();
                buf.append(" insert into logsms ");
                buf.append("  (fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_celular, sms_mensagem, sms_origem, req_codigo, pac_codigo, sms_filial) values (");
                buf.append(Integer.parseInt(codigoFilial));
                buf.append(", ").append("nextval('logsms_").append(Integer.parseInt(codigoFilial)).append("_sequence')");
                buf.append(", '").append(new java.sql.Timestamp(new Date().getTime())).append("'");
                buf.append(", '").append("E").append("'");
                buf.append(", '").append(StringUtil.textoDB(celular)).append("'");
                buf.append(", '").append(mensagem).append("'");
                buf.append(", '").append(StringUtil.textoDB(String.valueOf(tipoSMS.getCodigo()))).append("'");
                // The requisition is optional for these types: an empty code is written as SQL
                // null. The patient code is always written and must parse as an int.
                buf.append(", ").append(Funcoes.textoVazio(codigoRequisicao) ? "null" : String.valueOf(Integer.parseInt(codigoRequisicao)));
                buf.append(", ").append(Integer.parseInt(codigoPaciente));
                buf.append(", '").append(StringUtil.textoDB(tipoIntegracao)).append("'");
                buf.append(")");

                sqlInsereLog = buf.toString();
            }

            // monta o preparedstatements e executa a gravacao do log do sms.
            PreparedStatement prstInsereLog = SMSUtil.getPreparedStatement(st.getConnection(), sqlInsereLog);
            // The insert runs on the caller's connection with no commit.
            // criaLogSmsComDadosRequisicao and criaLogSmsSemDadosRequisicao commit or roll back
            // afterwards; the other callers leave that to their own callers.
            prstInsereLog.executeUpdate();

            // For integration types "F" and "W", the same log row is rebuilt as SQL text and
            // handed to IntegracaoUtil.insereComandoLog, with codigoFilial passed for both branch
            // arguments. Unlike the inserts above, req_codigo and pac_codigo are added only when
            // their codes are non-empty. Both the column list and the value list put sms_filial
            // before them, so the two lists stay aligned.
            if (tipoIntegracao.equals("F") || tipoIntegracao.equals("W")) {
                StringBuilder buf = new StringBuilder();
                buf.append(" insert into logsms (fil_codigo, sms_codigo, sms_datahora, sms_situacao, sms_celular, sms_mensagem, sms_origem, sms_filial");
                if (!Funcoes.textoVazio(codigoRequisicao)) {
                    buf.append(", req_codigo");
                }
                if (!Funcoes.textoVazio(codigoPaciente)) {
                    buf.append(", pac_codigo");
                }
                buf.append(") values (");
                buf.append(Integer.parseInt(codigoFilial));
                buf.append(", ").append("nextval('logsms_" + Integer.parseInt(codigoFilial) + "_sequence')");
                buf.append(", '").append(new java.sql.Timestamp(new Date().getTime())).append("'");
                buf.append(", '").append("E").append("'");
                buf.append(", '").append(StringUtil.textoDB(celular)).append("'");
                buf.append(", '").append(mensagem).append("'");
                buf.append(", '").append(StringUtil.textoDB(String.valueOf(tipoSMS.getCodigo()))).append("'");
                buf.append(", '").append(StringUtil.textoDB(tipoIntegracao)).append("'");
                if (!Funcoes.textoVazio(codigoRequisicao)) {
                    buf.append(", ").append(Integer.parseInt(codigoRequisicao));
                }
                if (!Funcoes.textoVazio(codigoPaciente)) {
                    buf.append(", ").append(Integer.parseInt(codigoPaciente));
                }
                buf.append(")");
                IntegracaoUtil.insereComandoLog(st, codigoFilial, codigoFilial, buf.toString());
            }

            // True means the log row was written, not that a message reached the phone.
            return true;
        }

        return false;
    }

    /**
     * Loads the requisition data table and lets MapaResolverExpressoesUtil resolve the phrase's
     * expressions against its fields. It then appends the resolved pieces into one builder and
     * escapes the result for the SQL literal in enviarSMS.
     */
    private static String getMensagemResolvida(String mensagem, String filial, String requisicao, int digitosTuboFilial, int digitosTuboRequisicao, String[] camposBanco, ExportaSMS.TipoSMS tipoSms, boolean isOcultarApenasFaturamento, Statement st, Boolean isColetaWeb) throws SQLException {
        ModeloGridTable info = getInformacoesParaMensagemExpressao(filial, requisicao, digitosTuboFilial, digitosTuboRequisicao, camposBanco, tipoSms, isOcultarApenasFaturamento, st, isColetaWeb);

        StringBuilder bui = new StringBuilder();
        String[] expressoes = MapaResolverExpressoesUtil.resolverExpressoes(mensagem, MapaResolverExpressoesUtil.getCampos(info), null, null, false);

        MapaResolverExpressoesUtil.adicionarStrings(bui, expressoes, "", false);

        mensagem = bui.toString();
        mensagem = StringUtil.textoDB(mensagem);
        return mensagem;
    }

    /**
     * Entry point for requisition-bound messages. It validates the arguments, loads the row from
     * sqlDadosSMS, applies the type's permission rule and fills [key] placeholders from
     * getHashMapCampos before calling enviarSMS. There the text is usually resolved a second time
     * through getMensagemResolvida. On success it commits, after stamping req_smsresultadoenviada
     * for result messages; when enviarSMS returns false it rolls back. Returns of false before the
     * send perform no write, commit or rollback.
     */
    public static boolean criaLogSmsComDadosRequisicao(String codigoFilial, String codigoRequisicao, ExportaSMS.TipoSMS tipoSms, Statement st, Statement st2, String tipoIntegracao, int digitosTuboFilial, int digitosTuboRequisicao, Boolean isOcultarApenasFaturamento, Boolean isColetaWeb, boolean parametroConferencia) throws Exception {

        if (Funcoes.textoVazio(codigoFilial)) {
            throw new Exception("Código da filial não informado.");
        }

        if (Funcoes.textoVazio(codigoRequisicao)) {
            throw new Exception("Código da requisição não informado.");
        }

        if (tipoSms == null) {
            throw new Exception("Tipo do SMS não informado.");
        }

        // BUSCA OS DADOS
        SMSUtil.prstDadosSMS = SMSUtil.getPreparedStatement(st.getConnection(), SMSUtil.sqlDadosSMS);

        // Both codes must be numeric; otherwise NumberFormatException escapes before any query
        // runs.
        SMSUtil.prstDadosSMS.setInt(1, Integer.parseInt(codigoFilial));
        SMSUtil.prstDadosSMS.setInt(2, Integer.parseInt(codigoRequisicao));
        ResultSet rs = SMSUtil.prstDadosSMS.executeQuery();

        // SE NÃO ACHOU DADOS.
        if (!rs.next()) {
            // No row means the requisition does not exist or has no matching patient or branch,
            // because both joins are inner joins.
            return false;
        }

        // SE A FILIAL NÃO ESTIVER PERMITINDO ENVIAR SMS retorna
        if (!rs.getBoolean("enviarSms")) {
            // The branch master switch is checked before any per-type rule.
            return false;
        }

        // Only ANIVERSARIO, RECOLETA, RESULTADO, SENHA_WEB, REQUISICAO and AGENDAMENTO pick a
        // phrase. Any other type leaves sms null and ends at the phrase check below.
        String sms = null;
        if (tipoSms.equals(ExportaSMS.TipoSMS.ANIVERSARIO)) {
            if (!SMSUtil.podeEnviarSmsAniversario(rs, st)) {
                return false;
            }
            // PEGA A FRASE  DO SMS
            sms = rs.getString("smsAniversario");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.RECOLETA)) {
            if (!SMSUtil.podeEnviarSmsRecoleta(rs, st)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsRecoleta");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.RESULTADO)) {
            if (!SMSUtil.podeEnviarSmsResultado(rs, st, parametroConferencia)) {
                return false;
            }

            // podeEnviarSmsResultado already queries the sent state. This test repeats it with the
            // flag loaded together with the row.
            if (rs.getBoolean("smsResultadoEnviado")) {
                return false;
            }

            // PEGA A FRASE DO SMS
            sms = rs.getString("smsResultado");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.SENHA_WEB)) {
            if (!SMSUtil.podeEnviarSmsSenhaWeb(rs)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsSenhaWeb");
        } else if (tipoSms.equals(ExportaSMS.TipoSMS.REQUISICAO)) {
            if (!SMSUtil.podeEnviarSmsRequisicao(rs)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsRequisicao");
        } else if (tipoSms.equals(ExportaSMS.TipoSMS.AGENDAMENTO)) {
            if (!SMSUtil.podeEnviarSmsAgendamento(rs)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsAgendamento");
        }

        // TEM QUE TER A FRASE DO SMS
        if (Funcoes.textoVazio(sms)) {
            return false;
        }

        // Besides being non-empty, the stored phone must match one of the two mask patterns
        // through isCelularVazio, which is stricter than the check in podeEnviarSmsPaciente.
        String celular = rs.getString("celularPaciente");
        String codigoPaciente = rs.getString("codigoPaciente");

        // SE NÃO TEM SMS OU O CELULAR É VAZIO NÃO ENVIA.
        if (Funcoes.textoVazio(sms) || SMSUtil.isCelularVazio(celular)) {
            return false;
        }

        // ENVIA O SMS
        boolean enviado = SMSUtil.enviarSMS(null, codigoFilial, celular, SMSUtil.parseFraseSMS(sms, SMSUtil.getHashMapCampos(codigoFilial, rs, st2, digitosTuboFilial, digitosTuboRequisicao)), tipoSms, st, codigoRequisicao, digitosTuboFilial, digitosTuboRequisicao, codigoPaciente, tipoIntegracao, isOcultarApenasFaturamento, isColetaWeb);

        // enviarSMS returns false only when the cleaned phone is empty, and that case was already
        // excluded above. In practice the rollback branch is reached only if the phone survives
        // the checks but cleans to nothing.
        if (enviado) {
            // Se o SMS for de resultado marca requisicao como ja enviada.
            if (tipoSms.equals(ExportaSMS.TipoSMS.RESULTADO)) {
                // This stamp is what sqlDadosSMS reports as smsResultadoEnviado and what
                // sqlMultiguiasEnviaramSms reads, so a later call for the same requisition stops
                // before logging again. It is written through st in the same transaction as the
                // log row and committed together with it.
                StringBuilder buf = new StringBuilder();
                buf.append(" update requisicao ");
                buf.append("    set req_smsresultadoenviada = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
                buf.append("  where fil_codigo = ").append(codigoFilial);
                buf.append("    and req_codigo = ").append(codigoRequisicao);
                st.executeUpdate(buf.toString());
            }
            st.getConnection().commit();
            return true;
        } else {
            st.getConnection().rollback();
            return false;
        }

    }

    /**
     * Used by criarLogParaReenvio. validarResultSet moves rs to its first row and checks the
     * branch switch, and the given phone is checked against the masks; tipoSms and st are not
     * consulted. Both calls always run, and getHashMapCampos relies on the cursor position left
     * behind.
     */
    private static boolean validarDadosDoSms(ResultSet rs, ExportaSMS.TipoSMS tipoSms, String celular, Statement st) throws Exception {
        boolean rsValido = SMSUtil.validarResultSet(rs);
        boolean celularEhValido = !isCelularVazio(celular);

        return rsValido && celularEhValido;
    }

    /**
     * Applies the same per-type checks as the senders, but RESULTADO uses
     * podeReenviarSmsResultado, which skips the readiness and already-sent tests. It returns true
     * whenever no check fails; the phrase read here is not returned.
     */
    private static boolean validarSms(ResultSet rs, ExportaSMS.TipoSMS tipoSms, Statement st) throws Exception {

        String sms = null;

        if (tipoSms.equals(ExportaSMS.TipoSMS.ANIVERSARIO)) {
            if (!SMSUtil.podeEnviarSmsAniversario(rs, st)) {
                return false;
            }
            // PEGA A FRASE  DO SMS
            sms = rs.getString("smsAniversario");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.RECOLETA)) {
            if (!SMSUtil.podeEnviarSmsRecoleta(rs, st)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsRecoleta");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.RESULTADO)) {
            if (!SMSUtil.podeReenviarSmsResultado(rs, st)) {
                return false;
            }


            // PEGA A FRASE DO SMS
            sms = rs.getString("smsResultado");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.SENHA_WEB)) {
            if (!SMSUtil.podeEnviarSmsSenhaWeb(rs)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsSenhaWeb");
        } else if (tipoSms.equals(ExportaSMS.TipoSMS.REQUISICAO)) {
            if (!SMSUtil.podeEnviarSmsRequisicao(rs)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsRequisicao");
        }

        return true;
    }

    /**
     * Resend rule for result messages: only the patient and convênio blocks apply. A message can
     * therefore be logged again after req_smsresultadoenviada is set or while exams are pending.
     */
    private static boolean podeReenviarSmsResultado(ResultSet rs, Statement st) throws Exception {
        boolean podeEnviarSmsPaciente = podeEnviarSmsPaciente(rs);
        boolean podeEnviaSmsConvenio = podeEnviarSmsConvenio(rs, st, TIPO_BLOQUEIO_SMS_CONVENIO_RESULTADO);

        return podeEnviarSmsPaciente && podeEnviaSmsConvenio;
    }

    /**
     * Must receive a result set that has not been read yet, because it calls next() itself and
     * leaves the cursor on the first row for later reads.
     */
    private static boolean validarResultSet(ResultSet rs) throws SQLException {
        // SE NÃO ACHOU DADOS.
        if (!rs.next()) {
            return false;
        }

        // SE A FILIAL NÃO ESTIVER PERMITINDO ENVIAR SMS retorna
        if (!rs.getBoolean("enviarSms")) {
            return false;
        }

        return true;
    }

    /**
     * Picks the query according to whether a requisition code is given. Either way the statement
     * ends up in prstDadosPaciente, the one field that criarLogParaReenvio executes.
     */
    private static void prepararStatement(String filial, String requisicao, String paciente, Statement st) throws SQLException {
        boolean requisicaoVazia = Funcoes.textoVazio(requisicao);
        if (requisicaoVazia) {
            preparaStatementeDadosPaciente(filial, paciente, st);
        } else {
            preparaStatelemteDadoSms(filial, requisicao, st);
        }
    }

    private static void preparaStatementeDadosPaciente(String filial, String paciente, Statement st) throws SQLException {
        String sql = SMSUtil.sqlDadosPaciente;

        SMSUtil.prstDadosPaciente = SMSUtil.getPreparedStatement(st.getConnection(), sql);
        SMSUtil.prstDadosPaciente.setInt(1, Integer.parseInt(filial));
        SMSUtil.prstDadosPaciente.setInt(2, Integer.parseInt(paciente));
    }

    /**
     * Binds sqlDadosSMS into prstDadosPaciente rather than prstDadosSMS, so the caller can run the
     * same field for both cases.
     */
    private static void preparaStatelemteDadoSms(String filial, String requisicao, Statement st) throws SQLException {
        String sql = SMSUtil.sqlDadosSMS;
        SMSUtil.prstDadosPaciente = SMSUtil.getPreparedStatement(st.getConnection(), sql);
        SMSUtil.prstDadosPaciente.setInt(1, Integer.parseInt(filial));
        SMSUtil.prstDadosPaciente.setInt(2, Integer.parseInt(requisicao));
    }

    /**
     * Throws the same message as the public entry points when the patient code is empty.
     */
    private static void validarPaciente(String paciente) throws Exception {
        if (Funcoes.textoVazio(paciente)) {
            throw new Exception("Código do paciente não informado.");
        }
    }

    private static void validarFilial(String filial) throws Exception {
        if (Funcoes.textoVazio(filial)) {
            throw new Exception("Código da filial não informado.");
        }
    }

    /**
     * Patient-level counterpart of criaLogSmsComDadosRequisicao. It loads sqlDadosPaciente,
     * applies the type rule, fills [key] placeholders and calls enviarSMS with a null requisition,
     * so there the text is only escaped, not resolved. AGENDAMENTO has no branch here and returns
     * false at the phrase check. No result-sent stamp is written. It commits on success and rolls
     * back when enviarSMS returns false.
     */
    public static boolean criaLogSmsSemDadosRequisicao(String codigoFilial, String codigoPaciente, ExportaSMS.TipoSMS tipoSms, Statement st, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, String tipoIntegracao, boolean conferencia, Boolean isOcultarApenasFaturamento, Boolean isColetaWeb) throws Exception {

        if (Funcoes.textoVazio(codigoFilial)) {
            throw new Exception("Código da filial não informado.");
        }

        if (Funcoes.textoVazio(codigoPaciente)) {
            throw new Exception("Código do paciente não informado.");
        }

        // BUSCA OS DADOS
        SMSUtil.prstDadosPaciente = SMSUtil.getPreparedStatement(st.getConnection(), SMSUtil.sqlDadosPaciente);

        SMSUtil.prstDadosPaciente.setInt(1, Integer.parseInt(codigoFilial));
        SMSUtil.prstDadosPaciente.setInt(2, Integer.parseInt(codigoPaciente));
        ResultSet rs = SMSUtil.prstDadosPaciente.executeQuery();

        // SE NÃO ACHOU DADOS.
        if (!rs.next()) {
            return false;
        }

        // SE A FILIAL NÃO ESTIVER PERMITINDO ENVIAR SMS retorna
        if (!rs.getBoolean("enviarSms")) {
            return false;
        }

        String sms = null;
        if (tipoSms.equals(ExportaSMS.TipoSMS.ANIVERSARIO)) {
            if (!SMSUtil.podeEnviarSmsAniversario(rs, st)) {
                return false;
            }
            // PEGA A FRASE  DO SMS
            sms = rs.getString("smsAniversario");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.RECOLETA)) {
            if (!SMSUtil.podeEnviarSmsRecoleta(rs, st)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsRecoleta");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.RESULTADO)) {
            if (!SMSUtil.podeEnviarSmsResultado(rs, st, conferencia)) {
                return false;
            }

            // PEGA A FRASE DO SMS
            sms = rs.getString("smsResultado");

        } else if (tipoSms.equals(ExportaSMS.TipoSMS.SENHA_WEB)) {
            if (!SMSUtil.podeEnviarSmsSenhaWeb(rs)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsSenhaWeb");
        } else if (tipoSms.equals(ExportaSMS.TipoSMS.REQUISICAO)) {
            if (!SMSUtil.podeEnviarSmsRequisicao(rs)) {
                return false;
            }
            // PEGA A FRASE DO SMS
            sms = rs.getString("smsRequisicao");
        }



        // TEM QUE TER A FRASE DO SMS
        if (Funcoes.textoVazio(sms)) {
            return false;
        }

        String celular = rs.getString("celularPaciente");
        // Kept null so that enviarSMS takes its escape-only path and writes req_codigo as SQL
        // null.
        String codigoRequisicao = null;

        // SE NÃO TEM SMS OU O CELULAR É VAZIO NÃO ENVIA.
        if (Funcoes.textoVazio(sms) || SMSUtil.isCelularVazio(celular)) {
            return false;
        }

        // ENVIA O SMS
        boolean enviado = SMSUtil.enviarSMS(null, codigoFilial, celular, SMSUtil.parseFraseSMS(sms, SMSUtil.getHashMapCampos(codigoFilial, rs, st2, digitosTuboFilial, digitosTuboRequisicao)), tipoSms, st, codigoRequisicao, digitosTuboFilial, digitosTuboRequisicao, codigoPaciente, tipoIntegracao, isOcultarApenasFaturamento, isColetaWeb);

        if (enviado) {
            st.getConnection().commit();
            return true;
        } else {
            st.getConnection().rollback();
            return false;
        }
    }

    /**
     * Logs a web-access message for someone with no patient record. It checks the branch's SMS and
     * web-password switches, reads the branch phrase and fills brackets from the given name, CPF,
     * password and phone. The row is logged as ACESSO_WEB, so enviarSMS stores neither patient nor
     * requisition. fecharStatement is passed as false, so st stays open, and no commit is issued.
     */
    public static boolean criaLogSmsSenhawebSemPacienteSemCommit(String codigoFilial, String celular, String nome, String cpf, String senha, Statement st, String tipoIntegracao) throws Exception {

        if (Funcoes.textoVazio(codigoFilial)) {
            throw new Exception("Código da filial não informado.");
        }

        // VERIFICA SE A FILIAL ENVIA SMS DE SENHA WEB
        if (!isFilialEnviarSMSSenhaWeb(codigoFilial, st, false)) {
            return false;
        }


        // PEGA A FRASE DO SMS
        String sms = getSMSSenhaWebFilial(codigoFilial, st, false);

        // TEM QUE TER A FRASE DO SMS
        if (Funcoes.textoVazio(sms)) {
            return false;
        }

        boolean retorno = false;
        // SE NÃO TEM SMS OU O CELULAR É VAZIO NÃO ENVIA.
        if (!Funcoes.textoVazio(sms) && !isCelularVazio(celular)) {
            // The keys are lowercase because parseFraseSMS lowercases each bracket key before the
            // lookup.
            HashMap<String, Object> campos = new HashMap<String, Object>();
            campos.put("cpfpaciente", cpf);
            campos.put("nomepaciente", nome);
            // A null or empty name yields a single empty first name instead of failing on split;
            // "Ana Maria" gives "Ana".
            String[] tmp = !Funcoes.textoVazio(nome) ? nome.split(" ") : new String[]{""};
            campos.put("primeironomepaciente", tmp[0]);
            campos.put("senhawebpaciente", senha);
            campos.put("celularpaciente", celular);
            campos.put("codigopaciente", celular);

            // ENVIA O SMS
            retorno = enviarSMS(null, codigoFilial, celular, SMSUtil.parseFraseSMS(sms, campos), ExportaSMS.TipoSMS.ACESSO_WEB, st, null, 0, 0, null, tipoIntegracao, false, false);
        }
        return retorno;
    }

    /**
     * Requires an unblocked patient with a phone, the branch's requisition switch and a non-empty
     * phrase; no convênio block applies to this type.
     */
    private static boolean podeEnviarSmsRequisicao(ResultSet rs) throws Exception {
        return SMSUtil.podeEnviarSmsPaciente(rs)
                && rs.getBoolean("enviarSmsRequisicao")
                && !Funcoes.textoVazio(rs.getString("smsRequisicao"));
    }

    /**
     * Same shape as the requisition rule but reads the enviarSmsAgendamento and smsAgendamento
     * aliases.
     */
    private static boolean podeEnviarSmsAgendamento(ResultSet rs) throws Exception {
        return SMSUtil.podeEnviarSmsPaciente(rs)
                && rs.getBoolean("enviarSmsAgendamento")
                && !Funcoes.textoVazio(rs.getString("smsAgendamento"));
    }

    /**
     * Requires an unblocked patient with a phone, the branch's web-password switch and a non-empty
     * phrase; no convênio check is made.
     */
    private static boolean podeEnviarSmsSenhaWeb(ResultSet rs) throws Exception {
        return podeEnviarSmsPaciente(rs)
                && rs.getBoolean("enviarSmsSenhaWeb")
                && !Funcoes.textoVazio(rs.getString("smsSenhaWeb"));
    }

    /**
     * Result rule, checked in order with early exits: patient not blocked; multi-guide readiness;
     * no earlier notification reported by ResultadosUtil; convênio not blocking results; no SMS
     * stamp. Finally two exam counts must be equal: non-deleted exams whose situation is not 'A',
     * and non-deleted exams in E, C, I, plus L when conferencia is false. For example, 5 and 5
     * passes and 5 and 4 fails. rs must come from sqlDadosSMS, because codigofilial and
     * codigorequisicao are read from it.
     */
    private static boolean podeEnviarSmsResultado(ResultSet rs, Statement st, boolean conferencia) throws Exception {
        StringBuilder buf = new StringBuilder();
        boolean podeEnviarSmsPaciente = podeEnviarSmsPaciente(rs);
        if (!podeEnviarSmsPaciente) {
            return false;
        }

        // For branches that do not group multi-guides this always passes. For grouping branches it
        // returns false while any grouped guide has an exam outside the finished situations.
        if (!filialPermiteEnviarSeparado(rs.getInt("codigofilial"), rs.getInt("codigorequisicao"), st)) {
            return false;
        }

        // The two column names tell ResultadosUtil which branch grouping flag and which
        // sent-timestamp column to compare.
        if (ResultadosUtil.notificacaoJaEnviada(rs.getInt("codigofilial"), rs.getInt("codigorequisicao"), st, "fil_agruparmultiguiasms", "req_smsresultadoenviada")) {
            return false;
        }

        boolean podeEnviaSmsConvenio = podeEnviarSmsConvenio(rs, st, TIPO_BLOQUEIO_SMS_CONVENIO_RESULTADO);
        if (!podeEnviaSmsConvenio) {
            return false;
        }

        // Both statements are prepared anew on every call and bound further down, after the sent
        // check.
        SMSUtil.prstMultiguiasEnviaramSms = SMSUtil.getPreparedStatement(st.getConnection(), SMSUtil.sqlMultiguiasEnviaramSms);
        SMSUtil.prstQuantidadeExamesMultiguias = SMSUtil.getPreparedStatement(st.getConnection(), SMSUtil.sqlQuantidadeExamesMultiguias);

        buf.setLength(0);
        buf.append(" select count(*) as qtde ");
        buf.append("   from examerequisicao ");
        buf.append("  where fil_codigo = ? ");
        buf.append("    and req_codigo = ? ");
        buf.append("    and not exr_excluido ");
        // The number of placeholders follows conferencia: three for E, C and I, plus a fourth for
        // L when conferencia is false, matching the setString calls below.
        buf.append("    and exr_situacao in (?, ?, ?");
        if (!conferencia) {
            buf.append(", ?");
        }
        buf.append(")");

        String sqlQuantidadeExamesProntosMultiguias = buf.toString();
        PreparedStatement prstQuantidadeExamesProntosMultiguias = SMSUtil.getPreparedStatement(st.getConnection(), sqlQuantidadeExamesProntosMultiguias);

        SMSUtil.prstMultiguiasEnviaramSms.setInt(1, rs.getInt("codigofilial"));
        SMSUtil.prstMultiguiasEnviaramSms.setInt(2, rs.getInt("codigorequisicao"));
        ResultSet rsMultiguiasEnviaramSms = null;
        try {
            rsMultiguiasEnviaramSms = prstMultiguiasEnviaramSms.executeQuery();

            // Zero matching rows give a null bool_or, which getBoolean reads as false, so a
            // missing requisition does not block at this step.
            if (rsMultiguiasEnviaramSms.next()) {
                if (rsMultiguiasEnviaramSms.getBoolean("smsEnviado")) {
                    return false;
                }
            }
        } finally {
            if (rsMultiguiasEnviaramSms != null) {
                rsMultiguiasEnviaramSms.close();
            }
        }

        SMSUtil.prstQuantidadeExamesMultiguias.setInt(1, rs.getInt("codigofilial"));
        SMSUtil.prstQuantidadeExamesMultiguias.setInt(2, rs.getInt("codigorequisicao"));
        // Binding 'A' keeps billing-only exams out of the total, so they never hold back the
        // message.
        SMSUtil.prstQuantidadeExamesMultiguias.setString(3, "A");

        prstQuantidadeExamesProntosMultiguias.setInt(1, rs.getInt("codigofilial"));
        prstQuantidadeExamesProntosMultiguias.setInt(2, rs.getInt("codigorequisicao"));
        prstQuantidadeExamesProntosMultiguias.setString(3, "E");
        prstQuantidadeExamesProntosMultiguias.setString(4, "C");
        prstQuantidadeExamesProntosMultiguias.setString(5, "I");
        if (!conferencia) {
            prstQuantidadeExamesProntosMultiguias.setString(6, "L");
        }

        ResultSet rsTodosExames = SMSUtil.prstQuantidadeExamesMultiguias.executeQuery();
        ResultSet rsExamesResultado = prstQuantidadeExamesProntosMultiguias.executeQuery();

        // If either count query returns no row, the method falls through and returns false.
        if (rsTodosExames.next() && rsExamesResultado.next()) {
            if (rsTodosExames.getInt("qtde") != rsExamesResultado.getInt("qtde")) {
                return false;
            }
            // The first two terms are already known to be true here, so only the branch result
            // switch and the phrase decide.
            return podeEnviarSmsPaciente
                    && podeEnviaSmsConvenio
                    && rs.getBoolean("enviarSmsResultado")
                    && !Funcoes.textoVazio(rs.getString("smsResultado"));
        }
        return false;
    }

    /**
     * Reports whether the requisition may get its result message given multi-guide grouping. A
     * branch flag that is false or null, or a missing branch row, returns true at once. Otherwise
     * the requisition codes from RecepcaoUtil.verificaMultiGuias are checked, and every
     * non-deleted exam across them must be in situation E, C, A or I.
     */
    private static boolean filialPermiteEnviarSeparado(int filial, int requisicao, Statement st) throws SQLException {
        String sql = "select (case when fil_agruparmultiguiasms is null then false else fil_agruparmultiguiasms end) as fil_agruparmultiguiasms from filiais_postocoleta where fil_codigo = ?";
        PreparedStatement psMultiguia = getPreparedStatement(st.getConnection(), sql);
        psMultiguia.setInt(1, filial);
        boolean bFilialMultiguia;
        ResultSet rsFilialMultiguia = null;
        try {
            rsFilialMultiguia = psMultiguia.executeQuery();
            bFilialMultiguia = false;
            if (rsFilialMultiguia.next()) {
                bFilialMultiguia = rsFilialMultiguia.getBoolean("fil_agruparmultiguiasms");
            }
            if (!bFilialMultiguia) {
                return true;
            }

            StringBuilder listaRequisicoes = new StringBuilder();
            // The codes are joined as "101, 102, 103" for the IN clause of the readiness query.
            Integer[] integers = RecepcaoUtil.verificaMultiGuias(st, String.valueOf(filial), String.valueOf(requisicao), true);
            for (int requisicaoAtual : integers) {
                if (!listaRequisicoes.toString().isEmpty()) {
                    listaRequisicoes.append(", ");
                }
                listaRequisicoes.append(requisicaoAtual);
            }

            // count(*) is compared with a sum that adds 1 only for finished exams; other exams add
            // null, which sum ignores. With 4 exams of which 3 are finished, 4 = 3 is false. With
            // no exams at all, the sum is null, the comparison is null and getBoolean returns
            // false.
            StringBuilder buf = new StringBuilder("select (count(*) = sum(case when exr_situacao in ( '");
            buf.append("E").append("', '").append("C").append("', '").append("A").append("', '").append("I").append("' )");

            buf.append(" then 1 end)) as prontos from examerequisicao where fil_codigo = ").append(filial);
            buf.append(" and req_codigo in ( ").append(listaRequisicoes).append(" ) and not exr_excluido");
            // Run directly on st, which under JDBC closes any result set st had open; the earlier
            // result set came from a prepared statement and is unaffected.
            ResultSet rsExamesProntos = st.executeQuery(buf.toString());
            if (!rsExamesProntos.next()) {
                return true;
            }

            return rsExamesProntos.getBoolean("prontos");

        } finally {
            if (rsFilialMultiguia != null) {
                rsFilialMultiguia.close();
            }
        }
    }

    /**
     * Reads only the branch's grouping flag, treating null or a missing branch as false.
     * getInformacoesParaMensagemExpressao uses it to choose between one requisition and all of its
     * multi-guides.
     */
    private static boolean agrupaMultiguiaSMS(int filial, int requisicao, Statement st) throws SQLException {
        String sql = "select (case when fil_agruparmultiguiasms is null then false else fil_agruparmultiguiasms end) as fil_agruparmultiguiasms from filiais_postocoleta where fil_codigo = ?";
        PreparedStatement psMultiguia = getPreparedStatement(st.getConnection(), sql);
        psMultiguia.setInt(1, filial);
        boolean bFilialMultiguia;
        ResultSet rsFilialMultiguia = null;
        try {
            rsFilialMultiguia = psMultiguia.executeQuery();
            bFilialMultiguia = false;
            if (rsFilialMultiguia.next()) {
                bFilialMultiguia = rsFilialMultiguia.getBoolean("fil_agruparmultiguiasms");
            }
            return bFilialMultiguia;

        } finally {
            if (rsFilialMultiguia != null) {
                rsFilialMultiguia.close();
            }
        }
    }

    /**
     * A null convênio, or a convênio with no row in convenios, allows sending. Otherwise the block
     * column chosen by the selector decides, inverted, and a selector matching none of the three
     * constants also allows sending.
     */
    private static boolean podeEnviarSmsConvenio(ResultSet rs, Statement st, int tipoBloqueioSmsConvenioResultado) throws Exception {

        // Null is tested with getString because getInt would read a null code as 0 and query
        // convênio 0.
        if (rs.getString("codigoConvenio") == null) {
            return true;
        }

        SMSUtil.prstBloqueiosEnvioSmsConvenio = SMSUtil.getPreparedStatement(st.getConnection(), SMSUtil.sqlBloqueiosEnvioSmsConvenio);
        SMSUtil.prstBloqueiosEnvioSmsConvenio.setInt(1, rs.getInt("codigoFilial"));
        SMSUtil.prstBloqueiosEnvioSmsConvenio.setInt(2, rs.getInt("codigoConvenio"));

        ResultSet rsBloqueioEnvioSmsConvenio = null;
        try {
            rsBloqueioEnvioSmsConvenio = prstBloqueiosEnvioSmsConvenio.executeQuery();

            if (!rsBloqueioEnvioSmsConvenio.next()) {
                return true;
            }

            // For example, with bloquearResultado true and the RESULTADO selector, the method
            // returns false while recoleta and birthday messages stay allowed.
            if (tipoBloqueioSmsConvenioResultado == TIPO_BLOQUEIO_SMS_CONVENIO_RESULTADO) {
                return !rsBloqueioEnvioSmsConvenio.getBoolean("bloquearResultado");
            } else if (tipoBloqueioSmsConvenioResultado == TIPO_BLOQUEIO_SMS_CONVENIO_ANIVERSARIO) {
                return !rsBloqueioEnvioSmsConvenio.getBoolean("bloquearAniversario");
            } else if (tipoBloqueioSmsConvenioResultado == TIPO_BLOQUEIO_SMS_CONVENIO_RECOLETA) {
                return !rsBloqueioEnvioSmsConvenio.getBoolean("bloquearRecoleta");
            }

            return true;

        } finally {
            if (rsBloqueioEnvioSmsConvenio != null) {
                rsBloqueioEnvioSmsConvenio.close();
            }
        }
    }

    /**
     * The && chain short-circuits, so the convênio query runs only when the patient check passes.
     */
    private static boolean podeEnviarSmsRecoleta(ResultSet rs, Statement st) throws Exception {
        return podeEnviarSmsPaciente(rs)
                && podeEnviarSmsConvenio(rs, st, TIPO_BLOQUEIO_SMS_CONVENIO_RECOLETA)
                && rs.getBoolean("enviarSmsRecoleta")
                && !Funcoes.textoVazio(rs.getString("smsRecoleta"));
    }

    /**
     * Base rule shared by every type: the patient is not flagged to block SMS and the phone column
     * is not empty. The phone's format is checked later by isCelularVazio.
     */
    private static boolean podeEnviarSmsPaciente(ResultSet rs) throws Exception {
        return !rs.getBoolean("bloquearSmsPaciente")
                && !Funcoes.textoVazio(rs.getString("celularPaciente"));
    }

    /**
     * Same order as the recoleta rule, but with the birthday selector and the branch's birthday
     * switch and phrase.
     */
    private static boolean podeEnviarSmsAniversario(ResultSet rs, Statement st) throws Exception {
        return podeEnviarSmsPaciente(rs)
                && podeEnviarSmsConvenio(rs, st, TIPO_BLOQUEIO_SMS_CONVENIO_ANIVERSARIO)
                && rs.getBoolean("enviarSmsAniversario")
                && !Funcoes.textoVazio(rs.getString("smsAniversario"));
    }

    /**
     * Builds the map used for [key] placeholders in parseFraseSMS. Keys are lowercase so they
     * match the lowercased bracket text, and a field left out of the map becomes empty text in the
     * phrase.
     */
    private static HashMap<String, Object> getHashMapCampos(String filial, ResultSet rs, Statement st, int digitosTuboFilial, int digitosTuboRequisicao) {
        HashMap<String, Object> mapa = new HashMap<String, Object>();

        // cada campo é lido separadamente; colunas ausentes na consulta são ignoradas
        try {
            // Empty values are not stored, so their placeholders resolve to empty text, not to the
            // raw column value.
            if (!Funcoes.textoVazio(rs.getString("codigoPaciente"))) {
                mapa.put("codigopaciente", rs.getString("codigoPaciente"));
            }
        } catch (SQLException e) {
        }

        try {
            StringBuilder buf = new StringBuilder();
            // The codes are padded to the tube digit widths by Funcoes.preencheZero and joined as
            // branch followed by requisition; both labels are absent from sqlDadosPaciente, so
            // patient-only maps lack this key.
            buf.append(Funcoes.preencheZero(rs.getString("codigoFilial"), digitosTuboFilial));
            buf.append(Funcoes.preencheZero(rs.getString("codigoRequisicao"), digitosTuboRequisicao));

            mapa.put("codigopacienteweb", buf.toString());
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("cpfPaciente"))) {
                mapa.put("cpfpaciente", rs.getString("cpfPaciente"));
            }
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("senhaWebPaciente"))) {
                mapa.put("senhawebpaciente", rs.getString("senhaWebPaciente"));
            }
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("nomePaciente"))) {
                mapa.put("nomepaciente", rs.getString("nomePaciente").trim());
            }
        } catch (SQLException e) {
        }

        try {
            mapa.put("nomesocialpaciente", SMSUtil.getNomeSocial(rs));
        } catch (SQLException e) {
        }

        try {
            mapa.put("nomesocialpaciente", SMSUtil.getNomeSocial(rs));
            // getPrimeiroNomeSocialPaciente falls back to the first word of the full name when the
            // social name gives no first word.
            mapa.put("primeironomepaciente", getPrimeiroNome(rs.getString("nomePaciente")));
            mapa.put("primeironomesocialpaciente", getPrimeiroNomeSocialPaciente(rs.getString("nomePaciente"), rs.getString("nomeSocialPaciente")));
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("codigoRequisicao"))) {
                // codigorequisicao holds the code formatted by
                // IntegracaoUtil.formataCodigoRequisicao, not the raw column. codigoconvenio is
                // stored only when a requisition is present, and a null convênio becomes 0 through
                // getInt.
                String codigo = IntegracaoUtil.formataCodigoRequisicao(filial, rs.getString("codigoRequisicao"), st, digitosTuboFilial, digitosTuboRequisicao);
                mapa.put("codigorequisicao", codigo);
                mapa.put("codigoconvenio", rs.getInt("codigoConvenio"));
            }
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("senhaWebRequisicao"))) {
                mapa.put("senhawebrequisicao", rs.getString("senhaWebRequisicao"));
            }
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("dataRequisicao"))) {
                mapa.put("datarequisicao", Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataRequisicao")));
            }
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("dataEntregaPrevistaRequisicao"))) {
                mapa.put("dataentregaprevistarequisicao", Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataEntregaPrevistaRequisicao")));
            }
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("horaEntregaPrevistaRequisicao"))) {
                // The appointment timestamp below goes through Funcoes.formataDataEHora and is
                // present only when the left join found an active appointment.
                mapa.put("horaentregaprevistarequisicao", Funcoes.formataDataHora("HH:mm", rs.getString("horaEntregaPrevistaRequisicao")));
            }
        } catch (SQLException e) {
        }

        try {
            if (!Funcoes.textoVazio(rs.getString("dataHoraAgenda"))) {
                mapa.put("datahoraagenda", Funcoes.formataDataEHora(rs.getString("dataHoraAgenda")));
            }
        } catch (SQLException e) {

        }

        return mapa;
    }

    /**
     * Pega o primeiro nome do nome social do paciente, se não houver nome social pega o primeiro nome do nome do paciente.
     */
    public static String getPrimeiroNomeSocialPaciente(String nomePaciente, String nomeSocialPaciente) {
        // For example, ("Maria Silva", "Ana Souza") gives "Ana", while a social name with no first
        // word falls back to "Maria".
        return !Funcoes.textoVazio(getPrimeiroNome(nomeSocialPaciente)) ? getPrimeiroNome(nomeSocialPaciente) : getPrimeiroNome(nomePaciente);
    }

    /**
     * Pega o primeiro nome de um nome completo.
     */
    public static String getPrimeiroNome(String nomeCompleto) {
        // The name is split only when it contains a space, after trimming, so " Ana" gives "Ana",
        // "Carlos " gives "Carlos" and "Ana  Maria" gives "Ana".
        String primeiroNome = nomeCompleto;
        if (!Funcoes.textoVazio(nomeCompleto) && nomeCompleto.contains(" ")) {
            primeiroNome = nomeCompleto.trim().split(" ")[0];
        }
        return !Funcoes.textoVazio(primeiroNome) ? primeiroNome.trim() : primeiroNome;
    }

    /**
     * Prefers the trimmed social name, then the trimmed full name, and otherwise returns "" rather
     * than null.
     */
    private static String getNomeSocial(ResultSet rs) throws SQLException {
        if (!Funcoes.textoVazio(rs.getString("nomeSocialPaciente"))) {
            return rs.getString("nomeSocialPaciente").trim();
        } else if (!Funcoes.textoVazio(rs.getString("nomePaciente"))) {
            return rs.getString("nomePaciente").trim();
        }
        return "";
    }

    /**
     * Loads one requisition with its patient into a map keyed by the lower-cased column names that
     * ResultSetMetaData reports. Patient values may be null because of the left join. Returns null
     * when no requisition row exists, and wraps any failure, including a non-numeric code, in
     * UtilException.
     */
    private static HashMap<String, String> getDadosParaFraseComRequisicao(String codigoFilial, String codigoRequisicao, Statement st) throws UtilException {
        HashMap<String, String> retorno = null;

        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select a.pac_codigo as codigoPaciente ");
            buf.append("       ,c.pac_cpf as cpfPaciente ");
            buf.append("       ,c.pac_senhaweb as senhaWebPaciente ");
            buf.append("       ,c.pac_nome as nomePaciente ");
            buf.append("       ,a.req_codigo as codigoRequisicao ");
            buf.append("       ,a.req_senhaweb as senhaWebRequisicao ");
            buf.append("       ,a.req_data as dataRequisicao ");
            buf.append("   from requisicao a ");
            buf.append("   left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
            buf.append("  where a.fil_codigo = ? ");
            buf.append("    and a.req_codigo = ? ");

            PreparedStatement prstDados = getPreparedStatement(st.getConnection(), buf.toString());
            prstDados.setInt(1, Integer.parseInt(codigoFilial));
            prstDados.setInt(2, Integer.parseInt(codigoRequisicao));

            ResultSet rs = null;
            try {
                rs = prstDados.executeQuery();

                if (rs.next()) {
                    ResultSetMetaData meta = rs.getMetaData();

                    retorno = new HashMap<String, String>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Every value is read with getString, so dates and numbers reach the map
                        // as their driver text.
                        retorno.put(meta.getColumnName(i).toLowerCase(), rs.getString(meta.getColumnName(i)));
                    }
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            throw new UtilException("Não foi possível buscar os dados.\n" + e.getMessage());
        }

        return retorno;
    }

    /**
     * Patient-only counterpart of the method above: returns null for an unknown patient and wraps
     * every failure in UtilException.
     */
    private static HashMap<String, String> getDadosParaFraseComPaciente(String codigoFilial, String codigoPaciente, Statement st) throws UtilException {
        HashMap<String, String> retorno = null;

        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select pac_cpf as cpfPaciente ");
            buf.append("       ,pac_senhaweb as senhaWebPaciente ");
            buf.append("       ,pac_nome as nomePaciente ");
            buf.append("   from paciente ");
            buf.append("  where fil_codigo = ? ");
            buf.append("    and pac_codigo = ? ");

            PreparedStatement prstDados = getPreparedStatement(st.getConnection(), buf.toString());
            prstDados.setInt(1, Integer.parseInt(codigoFilial));
            prstDados.setInt(2, Integer.parseInt(codigoPaciente));

            ResultSet rs = null;
            try {
                rs = prstDados.executeQuery();

                if (rs.next()) {
                    ResultSetMetaData meta = rs.getMetaData();

                    retorno = new HashMap<String, String>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        retorno.put(meta.getColumnName(i).toLowerCase(), rs.getString(meta.getColumnName(i)));
                    }
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            throw new UtilException("Não foi possível buscar os dados.\n" + e.getMessage());
        }

        return retorno;
    }

    /**
     * Keys come out in the map's iteration order. getInformacoesSMS(Map) walks entrySet of the
     * same unmodified map in that order, so header i and value i line up.
     */
    private static String[] getArray(Map<String, Object> valores) {
        String[] retorno = new String[valores.size()];
        int contador = 0;
        for (String key : valores.keySet()) {
            retorno[contador] = key;
            contador++;
        }
        return retorno;
    }

    /**
     * Turns the map into a one-row table whose column names are the keys, the shape that
     * MapaResolverExpressoesUtil.getCampos reads. A null value leaves its cell unset.
     */
    public static ModeloGridTable getInformacoesSMS(Map<String, Object> valores) {
        ModeloGridTable modelo = new ModeloGridTable(getArray(valores));
        modelo.addLine(new Object[valores.size()]);

        int contador = 0;
        for (Map.Entry<String, Object> entry : valores.entrySet()) {
            if (entry.getValue() != null) {
                modelo.setValueAt(entry.getValue(), modelo.getRowCount() - 1, contador);
            }
            contador++;
        }
        return modelo;
    }

    /**
     * Supports two phrase syntaxes. A phrase containing "2!" goes to MapaResolverExpressoesUtil
     * with the map both as a one-row table and as extra values, and accents are stripped from each
     * resolved piece. Any other phrase has each [key] replaced by the value of its trimmed,
     * lowercased key, or by empty text: with {nomepaciente=Ana}, "Ola [ NomePaciente ], [x]"
     * becomes "Ola Ana, ".
     */
    public static String parseFraseSMS(String fraseOriginal, Map<String, Object> valores) {
        StringBuilder novaFrase = new StringBuilder(fraseOriginal);
        // The test is a plain substring search, so "2!" anywhere in the phrase switches it to the
        // expression path.
        if (fraseOriginal.contains("2!")) {
            StringBuilder bui = new StringBuilder();

            String[] expressoes = MapaResolverExpressoesUtil.resolverExpressoes(fraseOriginal, MapaResolverExpressoesUtil.getCampos(getInformacoesSMS(valores)), null, valores, false);

            for (int i = 0; i < expressoes.length; i++) {
                expressoes[i] = StringUtil.removerAcentos(expressoes[i]);
            }

            MapaResolverExpressoesUtil.adicionarStrings(bui, expressoes, "", false);
            novaFrase = bui;
        } else {
            int pos = -1;
            // Each search starts again from the beginning of the text. A '[' with no later ']'
            // makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
            while ((pos = novaFrase.indexOf("[")) > -1) {
                int posFim = novaFrase.indexOf("]", pos);

                String chave = novaFrase.substring(pos + 1, posFim);
                // Values are inserted with String.valueOf, so a non-string value such as the
                // Integer codigoconvenio appears as its decimal text.
                String valor = (chave != null) && (valores.get(chave.trim().toLowerCase()) != null) ? String.valueOf(valores.get(chave.trim().toLowerCase())) : "";
                novaFrase.delete(pos, posFim + 1);
                novaFrase.insert(pos, valor);
            }
        }

        return novaFrase.toString();
    }

    /**
     * Returns true only when the branch row exists and both the master switch and the results
     * switch are set. A null column reads as false, and any failure is wrapped in UtilException.
     */
    public static boolean isFilialEnviarSMSResultadoPronto(String codigoFilial, Statement st) throws UtilException {
        boolean retorno = false;

        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select fil_enviarsms ");
            buf.append("       ,fil_smsresultados ");
            buf.append("   from filiais_postocoleta ");
            buf.append("  where fil_codigo = ? ");

            PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
            prstEnviar.setInt(1, Integer.parseInt(codigoFilial));

            ResultSet rs = null;
            try {
                rs = prstEnviar.executeQuery();

                // rs.next() is evaluated first, so a missing branch row yields false without
                // reading any column.
                retorno = (rs.next() && rs.getBoolean("fil_enviarsms") && rs.getBoolean("fil_smsresultados"));
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            throw new UtilException("Não foi possível verificar se a filial envia SMS de resultados prontos.\n" + e.getMessage());
        }

        return retorno;
    }

    /**
     * Same check as the one above, for the recoleta switch.
     */
    public static boolean isFilialEnviarSMSRecoleta(String codigoFilial, Statement st) throws UtilException {
        boolean retorno = false;

        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select fil_enviarsms ");
            buf.append("       ,fil_smsrecoleta ");
            buf.append("   from filiais_postocoleta ");
            buf.append("  where fil_codigo = ? ");

            PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
            prstEnviar.setInt(1, Integer.parseInt(codigoFilial));

            ResultSet rs = null;
            try {
                rs = prstEnviar.executeQuery();

                retorno = (rs.next() && rs.getBoolean("fil_enviarsms") && rs.getBoolean("fil_smsrecoleta"));
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            throw new UtilException(e.getMessage());
        }

        return retorno;
    }

    /**
     * Same check, for the birthday switch.
     */
    public static boolean isFilialEnviarSMSAniversario(String codigoFilial, Statement st) throws UtilException {
        boolean retorno = false;

        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select fil_enviarsms ");
            buf.append("       ,fil_smsaniversario ");
            buf.append("   from filiais_postocoleta ");
            buf.append("  where fil_codigo = ? ");

            PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
            prstEnviar.setInt(1, Integer.parseInt(codigoFilial));

            ResultSet rs = null;
            try {
                rs = prstEnviar.executeQuery();

                retorno = (rs.next() && rs.getBoolean("fil_enviarsms") && rs.getBoolean("fil_smsaniversario"));
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            throw new UtilException(e.getMessage());
        }

        return retorno;
    }

    /**
     * Both joins are inner joins, so the requisition needs both a destination row and a doctor
     * row. If either is missing, no row comes back and the result stays false.
     */
    public static boolean isBloquearSMSRecoleta(String codigoFilial, String codigRequisicao, Statement st) throws UtilException {
        boolean retorno = false;

        try {
            StringBuilder buf = new StringBuilder();
            buf.append("select d.des_bloquearsmsrecoleta as des_bloquearsmsrecoleta, m.med_bloquearsmsrecoleta as med_bloquearsmsrecoleta");
            buf.append (" from requisicao r ");
            buf.append (" inner join destino d on d.des_codigo = r.des_codigo and r.fil_codigo = d.fil_codigo");
            buf.append (" inner join medico m on m.med_crm = r.med_crm and r.fil_codigo = m.fil_codigo");
            buf.append ("    and r.med_conselho= m.med_conselho and r.med_uf= m.med_uf ");
            buf.append (" where r.fil_codigo = ? ");
            buf.append (" and r.req_codigo = ? ");
            PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
            prstEnviar.setInt(1, Integer.parseInt(codigoFilial));
            prstEnviar.setInt(2, Integer.parseInt(codigRequisicao));

            ResultSet rs = null;
            try {
                rs = prstEnviar.executeQuery();

                // Each row overwrites the result, so when several rows match, the last one read
                // decides.
                while (rs.next()) {
                    retorno = rs.getBoolean("des_bloquearsmsrecoleta") || rs.getBoolean("med_bloquearsmsrecoleta");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            throw new UtilException(e.getMessage());
        }
        return retorno;
    }

    /**
     * Same lookup as isBloquearSMSRecoleta, using the destination's and the doctor's exam-ready
     * block flags.
     */
    public static boolean isBloquearSMSExamePronto(String codigoFilial, String codigRequisicao, Statement st) throws UtilException {
        boolean retorno = false;

        try {
            StringBuilder buf = new StringBuilder();
            buf.append("select d.des_bloquearsmsexamepronto as des_bloquearsmsexamepronto, m.med_bloquearsmsexamepronto as med_bloquearsmsexamepronto");
            buf.append (" from requisicao r ");
            buf.append (" inner join destino d on d.des_codigo = r.des_codigo and r.fil_codigo = d.fil_codigo");
            buf.append (" inner join medico m on m.med_crm = r.med_crm and r.fil_codigo = m.fil_codigo");
            buf.append ("    and r.med_conselho= m.med_conselho and r.med_uf= m.med_uf ");
            buf.append (" where r.fil_codigo = ? ");
            buf.append (" and r.req_codigo = ? ");
            PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
            prstEnviar.setInt(1, Integer.parseInt(codigoFilial));
            prstEnviar.setInt(2, Integer.parseInt(codigRequisicao));

            ResultSet rs = null;
            try {
                rs = prstEnviar.executeQuery();

                while (rs.next()) {
                    retorno = rs.getBoolean("des_bloquearsmsexamepronto") || rs.getBoolean("med_bloquearsmsexamepronto");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            throw new UtilException(e.getMessage());
        }
        return retorno;
    }

    /**
     * Returns whether the branch has both the SMS switch and the web-password switch set. Unlike
     * the checks above, SQL failures propagate unwrapped.
     */
    public static boolean isFilialEnviarSMSSenhaWeb(String codigoFilial, Statement st, boolean fecharStatement) throws NumberFormatException, SQLException {
        boolean retorno = false;

        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_enviarsms ");
        buf.append("       ,fil_smssenhaweb ");
        buf.append("   from filiais_postocoleta ");
        buf.append("  where fil_codigo = ? ");

        PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
        prstEnviar.setInt(1, Integer.parseInt(codigoFilial));

        ResultSet rs = null;
        try {
            rs = prstEnviar.executeQuery();

            while (rs.next()) {
                retorno = rs.getBoolean("fil_enviarsms") && rs.getBoolean("fil_smssenhaweb");
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            // With fecharStatement true, the caller's st is closed even when the query failed, so
            // pass false to keep using it.
            if (fecharStatement && st != null) {
                st.close();
            }
        }

        return retorno;
    }

    /**
     * Returns "" when a switch is off or the branch is missing, and whatever getString gives for
     * the phrase column otherwise, which may be null; callers test the result with textoVazio.
     */
    public static String getSMSSenhaWebFilial(String codigoFilial, Statement st, boolean fecharStatement) throws NumberFormatException, SQLException {
        String retorno = "";

        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_enviarsms ");
        buf.append("       ,fil_smssenhaweb ");
        buf.append("       ,fil_frasesmssenhaweb ");
        buf.append("   from filiais_postocoleta ");
        buf.append("  where fil_codigo = ? ");

        PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
        prstEnviar.setInt(1, Integer.parseInt(codigoFilial));

        ResultSet rs = null;
        try {
            rs = prstEnviar.executeQuery();

            // The switches are checked again here, so this method alone also guarantees that an
            // enabled branch supplied the phrase.
            if (rs.next() && rs.getBoolean("fil_enviarsms") && rs.getBoolean("fil_smssenhaweb")) {
                retorno = rs.getString("fil_frasesmssenhaweb");

            }
        } finally {
            DBUtil.fecharResultSet(rs);
            if (fecharStatement) {
                DBUtil.fecharStatement(st);
            }
        }

        return retorno;
    }

    /**
     * Removes the listed separators through StringUtil.limpaString; empty input returns "" rather
     * than null, so callers can test the result directly.
     */
    public static String limpaCelular(String celular) {
        if (!Funcoes.textoVazio(celular)) {
            return StringUtil.limpaString(celular, new String[]{"(", ")", "-", " ", ".", ";"});
        } else {
            return "";
        }
    }

    /**
     * True also means badly formatted: the raw phone, not the cleaned one, must match one of the
     * two masks. "11988888888" passes, while "+55 (11) 98888-8888" counts as empty because of the
     * leading country code. && binds tighter than ||, so the masks are tested only when the
     * cleaned value is not empty.
     */
    public static boolean isCelularVazio(String celular) {
        return Funcoes.textoVazio(limpaCelular(celular)) ||
                !celular.matches(REGEX_MASCARA_CELULAR) &&
                !celular.matches(REGEX_MASCARA_CELULAR_PONTO);
    }

    /**
     * Statements are scroll-insensitive and read-only. A SQLException during preparation is
     * swallowed and null is returned instead.
     */
    public static PreparedStatement getPreparedStatement(Connection conexao, String sql) {
        try {
            return conexao.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
        }
        return null;
    }

    /**
     * Returns fixed help text for configuring an SMS modem port; it touches no state or database.
     */
    public static String ajudaInterfaceModemSms() {
        StringBuilder ajuda = new StringBuilder();
        ajuda.append("Configuração de interface de modem SMS. \n \n");
        ajuda.append("1 - Com o modem conectado abra o gerenciador \n de dispositivos no gerenciador do computador.\n");
        ajuda.append("2 - Procure por modems na lista de componentes \n e selecione o modem SMS.\n");
        ajuda.append("3 - Nas propriedades do modem na aba modem configure \n a velocidade máxima da porta.\n");
        ajuda.append("4 - Na aba diagnóstico clique sobre o botão consultar\n  modem para testar a conexão com a porta.\n");
        ajuda.append("5 - Na aba avançadas clique sobre o botão \n configurações avançadas de porta.\n");
        ajuda.append("6 - Selecione o número da porta COM.\n");
        ajuda.append("7 - Na aba avançados clique sobre o botão alterar \n preferências padrão.\n");
        ajuda.append("8 - Na aba avançado especifique as configurações \n de hardware.\n");
        ajuda.append("9 - No gerenciador de dispositivos selecione as \n a porta do modem e abra as propriedades.\n");
        ajuda.append("10  - Na aba de configurações de porta configure as \n propriedades que serão as mesmas da tela de estação.\n");
        ajuda.append("11  - Na tela de estação no campo modem sms caso não \n tenha  portas disponivel confira os arquivos de configuração .jar e .dll ou .so.\n");
        ajuda.append("12  - Na tela de configurar modem coloque as mesmas configurações da porta do modem.\n");
        ajuda.append("13  - As bibliotecas rxtxSerial e rxtxParallel são diferentes para cada SO \n e devem ser configuradas juntas.\n");
        ajuda.append("14  - A biblioteca RXTXcomm.jar que ficará dentro da pasta do jre \n também tem sua versão para cada SO.\n");
        ajuda.append("15  - Por padrão a bibliotecas .dll e .so para Linux \n devem ficar em /usr/lib e para Windows c:/Windows/system32.\n");
        ajuda.append("16  - Configurar a filial, estação e o módulo do evtevex que irá enviar SMS.\n");
        return ajuda.toString();
    }

    /**
     * Builds the table used for expression messages. It lists the requisition's exams in
     * collection order, marking billing-only ones with '^' or dropping them when
     * isOcultarApenasFaturamento is set, and appends every other multi-guide's exams in angle
     * brackets. It then queries the requisition, or all multi-guides when the branch groups them,
     * into a ModeloGridTable with campoBanco's columns. Returns null when st is null; filial and
     * requisicao must be numeric, because they are parsed and concatenated into the SQL.
     */
    public static ModeloGridTable getInformacoesParaMensagemExpressao(String filial, String requisicao, int digitosTuboFilial, int digitosTuboRequisicao, String[] campoBanco, ExportaSMS.TipoSMS tipoSms, boolean isOcultarApenasFaturamento, Statement st, Boolean isColetaWeb) throws SQLException {
        if (st == null) {
            return null;
        }

        // Integer.valueOf throws NumberFormatException for a non-numeric code before any query
        // runs.
        boolean agrupar = SMSUtil.agrupaMultiguiaSMS(Integer.valueOf(filial).intValue(), Integer.valueOf(requisicao).intValue(), st);
        StringBuilder buf = new StringBuilder("");

        // exames
        buf.append("select a.exa_codigo, coalesce(a.exr_situacao, '') as exr_situacao from examerequisicao a ");
        buf.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
        buf.append(" where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and a.req_codigo = ");
        buf.append(requisicao);
        buf.append(" and a.exr_excluido = false ");
        // This filter applies only to the requisition's own exams; exams of other guides added by
        // getExamesMultiguia keep their '^' marks.
        if (isOcultarApenasFaturamento) {
            buf.append(" and a.exr_situacao <> 'A' ");
        }
        buf.append(" order by g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");

        // Runs on st, so any later query on st closes this result set; getExamesMultiguia reuses
        // st only after this loop has finished.
        ResultSet rs = st.executeQuery(buf.toString());

        StringBuilder exm = new StringBuilder("");
        while (rs.next()) {
            if (!Funcoes.textoVazio(exm.toString())) {
                exm.append(" ");
            }
            if (rs.getString("exr_situacao").equalsIgnoreCase("A")) { //Se é apenas faturamento (exr_situacao = 'A') adiciona o sinal "^"
                exm.append(rs.getString("exa_codigo")).append("^");
            } else {
                exm.append(rs.getString("exa_codigo"));
            }
        }

        // multiguias
        Integer[] multiguiasTemp = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
        // The principal guide is the smallest code among the requisition and its multi-guides;
        // requisition 105 with guides 103 and 107 gives 103.
        String multiguiaPrincipal = requisicao;
        for (Integer i : multiguiasTemp) {
            if (i < Integer.parseInt(multiguiaPrincipal)) {
                multiguiaPrincipal = String.valueOf(i);
            }
        }

        // The guides are joined as "103, 105, 107", both for display and for the IN clause in
        // getSQLInfoSMS.
        StringBuilder multiguias = new StringBuilder("");
        for (Integer i : multiguiasTemp) {
            if (multiguias.length() > 0) {
                multiguias.append(", ");
            }
            multiguias.append(i);
        }

        // exames das multiguias
        if (multiguiasTemp.length > 0) {
            // buf and rs are handed over to be reused for each guide's query; the requisition's
            // own code is skipped there.
            getExamesMultiguia(filial, requisicao, st, buf, rs, exm, multiguiasTemp);
        }

        return getInformacoesSMS(filial, requisicao, digitosTuboFilial, digitosTuboRequisicao, campoBanco, st, agrupar, exm.toString(), multiguiaPrincipal, multiguias, tipoSms, isColetaWeb);
    }

    /**
     * Produces one table row per result row, with columns in campoBanco order. Derived fields are
     * computed rather than read: the padded web code, formatted dates and times, and first names
     * taken from the first space-separated word. Any other field is copied with getObject after
     * the null test, so every other name in campoBanco must be a column alias produced by
     * getSQLInfoSMS.
     */
    private static ModeloGridTable getInformacoesSMS(String filial, String requisicao, int digitosTuboFilial, int digitosTuboRequisicao, String[] campoBanco, Statement st, boolean agrupar, String exames, String multiguiaPrincipal, StringBuilder multiguias, ExportaSMS.TipoSMS tipoSms, Boolean isColetaWeb) throws SQLException {
        ResultSet rs = st.executeQuery(getSQLInfoSMS(filial, requisicao, agrupar, exames, multiguiaPrincipal, multiguias, tipoSms));
        String[] campos = campoBanco;
        ModeloGridTable modeloDados = new ModeloGridTable(campos);
        while (rs.next()) {
            modeloDados.addLine(new Object[campos.length]);
            // Takes the first space-separated word: "Ana Maria Souza" gives "Ana", and an empty
            // name gives "".
            String nomePaciente = Funcoes.textoVazio(rs.getString("nomePaciente")) ? "" : rs.getString("nomePaciente").split(" ")[0];
            for (int i = 0; i < campoBanco.length; i++) {
                if (campoBanco[i].equals("codigoPacienteWeb")) {
                    modeloDados.setValueAt(Funcoes.preencheZero(filial, digitosTuboFilial).concat(Funcoes.preencheZero(requisicao, digitosTuboRequisicao)), modeloDados.getRowCount() - 1, i);
                } else if (campoBanco[i].equals("dataRequisicao")) {
                    String data = Funcoes.textoVazio(rs.getString("dataRequisicao")) ? "" : Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataRequisicao"));
                    modeloDados.setValueAt(data, modeloDados.getRowCount() - 1, i);
                } else if (campoBanco[i].equals("dataHoraAgenda")) {
                    String data = Funcoes.textoVazio(rs.getString("dataHoraAgenda")) ? "" : Funcoes.formataDataEHora(rs.getString("dataHoraAgenda"));
                    modeloDados.setValueAt(data, modeloDados.getRowCount() - 1, i);
                } else if (campoBanco[i].equals("dataEntregaPrevistaRequisicao")) {
                    String dataprev = rs.getDate("dataEntregaPrevistaRequisicao") == null ? "" : Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataEntregaPrevistaRequisicao"));
                    modeloDados.setValueAt(dataprev, modeloDados.getRowCount() - 1, i);
                } else if (campoBanco[i].equals("horaEntregaPrevistaRequisicao")) {
                    String hora = Funcoes.textoVazio(rs.getString("horaEntregaPrevistaRequisicao")) ? "" : Funcoes.formataDataHora("HH:mm", rs.getString("horaEntregaPrevistaRequisicao"));
                    modeloDados.setValueAt(hora, modeloDados.getRowCount() - 1, i);
                } else if (campoBanco[i].equals("primeiroNomeSocialPaciente")) {
                    // The first social name falls back to the patient's first name when no social
                    // name is set.
                    String nomeSocial = Funcoes.textoVazio(rs.getString("nomeSocialPaciente")) ? nomePaciente : rs.getString("nomeSocialPaciente").split(" ")[0];
                    modeloDados.setValueAt(nomeSocial, modeloDados.getRowCount() - 1, i);
                } else if (campoBanco[i].equals("primeiroNomePaciente")) {
                    modeloDados.setValueAt(nomePaciente, modeloDados.getRowCount() - 1, i);
                } else if (DBUtil.campoNull(rs.getString(campoBanco[i]))) {
                    modeloDados.setValueAt(null, modeloDados.getRowCount() - 1, i);
                } else if (campoBanco[i].equals("nomeSocialPaciente")) {
                    modeloDados.setValueAt(SMSUtil.getNomeSocial(rs), modeloDados.getRowCount() - 1, i);
                } else {
                    modeloDados.setValueAt(rs.getObject(campoBanco[i]), modeloDados.getRowCount() - 1, i);
                }
            }
        }
        DBUtil.fecharResultSet(rs);
        return modeloDados;
    }

    /**
     * Builds the SQL for the data row or rows. With grouping, every row reports the principal
     * guide as codigoRequisicao, and the where clause takes all multi-guides. The exam codes and
     * the guide list are embedded as string literals, for example '10 20^ <30 40>' as
     * codigosExames. Excluded requisitions are filtered out for every type except AGENDAMENTO.
     */
    private static String getSQLInfoSMS(String filial, String requisicao, boolean agrupar, String exames, String multiguiaPrincipal, StringBuilder multiguias, ExportaSMS.TipoSMS tipoSms) {
        StringBuilder buf = new StringBuilder("select ");
        // The principal guide's number is written in as a numeric literal, so it appears
        // identically in every grouped row.
        if (agrupar) {
            buf.append(multiguiaPrincipal);
        } else {
            buf.append("a.req_codigo");
        }

        buf.append(" as codigoRequisicao, a.req_data as dataRequisicao, a.req_dataentregaprev as dataEntregaPrevistaRequisicao,");
        buf.append(" a.req_horaentregaprev as horaEntregaPrevistaRequisicao,");
        buf.append(" a.req_senhaweb as senhaWebRequisicao,");
        // exames is written between single quotes as it stands.
        buf.append("'" + exames.toString() + "' as codigosExames, ");
        buf.append(multiguiaPrincipal).append(" as codigoPrincipalMultiGuiaRequisicao, ");
        buf.append("'").append(multiguias.toString()).append("' as codigosMultiGuiaRequisicao, ");
        buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_senhaweb as senhaWebPaciente, ");
        buf.append("j.pac_cpf as cpfPaciente, ");
        buf.append("j.pac_nomesocial as nomeSocialPaciente, ");
        buf.append("agd.agd_datahoraagenda as dataHoraAgenda, a.con_codigo as codigoConvenio ");
        buf.append("from requisicao a ");
        buf.append("left join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
        buf.append("left join agendamento agd on a.fil_codigo = agd.fil_codigo and a.req_codigo = agd.req_codigo and agd.agd_situacao = '" + "A" + "' ");
        buf.append("where a.fil_codigo = ");
        buf.append(filial);
        buf.append(" and a.req_codigo");
        if (agrupar) {
            buf.append(" in ( ").append(multiguias).append(" )");
        } else {
            buf.append(" = ").append(requisicao);
        }
        // Appointment messages can still be built for a requisition flagged as excluded.
        if(!tipoSms.equals(ExportaSMS.TipoSMS.AGENDAMENTO)) {
            buf.append(" and a.req_excluida = false ");
        }
        buf.append(" order by codigoRequisicao");
        return buf.toString();
    }

    /**
     * For each multi-guide other than the requisition itself, appends that guide's exams as a
     * group such as " <30 40^>". A guide with no exams adds nothing, and billing-only exams are
     * kept with '^' here. Starting from "10 20", one guide with exams 30 and 40^ gives "10 20 <30
     * 40^>".
     */
    private static void getExamesMultiguia(String filial, String requisicao, Statement st, StringBuilder buf, ResultSet rs, StringBuilder exm, Integer[] multiguiasTemp) throws SQLException {
        for (Integer codigo : multiguiasTemp) {
            if (Integer.parseInt(requisicao) != codigo) {
                buf.delete(0, buf.length());
                buf.append("select a.exa_codigo, a.exr_situacao  from examerequisicao a ");
                buf.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
                buf.append(" where a.fil_codigo = ");
                buf.append(filial);
                buf.append(" and a.req_codigo = ");
                buf.append(codigo);
                buf.append(" and a.exr_excluido = false ");
                buf.append(" order by g.emc_pagina, g.emc_ordem, a.exa_codigo, a.mco_codigo ");
                rs = st.executeQuery(buf.toString());
                if (rs.next()) {
                    do {
                        // An open group is one where a '<' exists and the text does not end with
                        // '>'. In that case codes are separated by a space; otherwise a new group
                        // is opened.
                        if (exm.toString().indexOf("<") >= 0 && !exm.toString().trim().endsWith(">")) {
                            exm.append(" ");
                        } else {
                            exm.append(" <");
                        }

                        if ("A".equalsIgnoreCase(rs.getString("exr_situacao"))) { //Se é apenas faturamento (exr_situacao = 'A') adiciona o sinal "^"
                            exm.append(rs.getString("exa_codigo")).append("^");
                        } else {
                            exm.append(rs.getString("exa_codigo"));
                        }
                    } while (rs.next());
                    exm.append(">");
                }
                if (rs != null) {
                    rs.close();
                }
            }
        }
    }

    /**
     * Resend path using a caller-supplied text and phone. It validates the branch and patient
     * codes and prepares the requisition query, or the patient query when no requisition is given,
     * into prstDadosPaciente. It then checks the branch switch and the given phone, fills [key]
     * placeholders and calls enviarSMS. No per-type permission, sent stamp, commit or rollback
     * happens here.
     */
    public static boolean criarLogParaReenvio(String filial, String paciente, String requisicao, ExportaSMS.TipoSMS tipoSms, String numeroDestino, String mensagem, Statement st, Statement st2, String tipoIntegracao, int digitosTuboFilial, int digitosTuboRequisicao, boolean isOcultarApenasFaturamento, Boolean isColetaWeb) throws Exception {
        final String sms = mensagem;
        final String celular = numeroDestino;

        validarFilial(filial);

        validarPaciente(paciente);

        // The patient code is required even when a requisition is given, because enviarSMS parses
        // it for the requisition-related types.
        prepararStatement(filial, requisicao, paciente, st);

        ResultSet rs = SMSUtil.prstDadosPaciente.executeQuery();

        final boolean osDadosSaoValidos = validarDadosDoSms(rs, tipoSms, celular, st);
        if (!osDadosSaoValidos) {
            return false;
        }

        // The phone passed in, not the patient's stored phone, is the one validated above and
        // written to the log.
        final String fraseDoSms = SMSUtil.parseFraseSMS(sms, SMSUtil.getHashMapCampos(filial, rs, st2, digitosTuboFilial, digitosTuboRequisicao));

        return enviarSMS(null, filial, celular, fraseDoSms, tipoSms, st, requisicao, digitosTuboFilial, digitosTuboRequisicao, paciente, tipoIntegracao, isOcultarApenasFaturamento, isColetaWeb);
    }
}
