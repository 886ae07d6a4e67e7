/*
 * Records outgoing WhatsApp messages for a lab branch as rows in logwhatsapp, after checking
 * branch, patient, insurer and exam rules. The two criaLogWhatsapp methods that take a request or
 * patient code load one row of patient, request and branch settings using SQL built once in the
 * static block. They pick the template for the requested TipoWhatsapp through the
 * isEnviar/podeEnviar checks and fill its placeholders from a map of row values. They then call
 * enviarWhatsapp to insert the log and commit or roll back the connection behind the caller's
 * Statement. Phone numbers must match one of the mobile masks to be used.
 */
package evtevex.laboratorio.util;

import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.CampoDTO;
import evtevex.laboratorio.cadastro.configurador.whatsapp.dto.TemplateDTO;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.matricial.MapaResolverExpressoesUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WhatsAppUtil {

   private static final String DD_MM_YYYY = "dd/MM/yyyy";
   /**
    * Lower-case forms of the branch and request aliases, read in podeEnviarWhatsappResultado; the
    * SELECTs spell them codigoFilial and codigoRequisicao, and JDBC column labels are matched
    * case-insensitively.
    */
   private static final String CODIGOFILIAL = "codigofilial";
   private static final String CODIGOREQUISICAO = "codigorequisicao";
   private static final String CODIGO_REQUISICAO = "codigoRequisicao";
   private static final String CODIGO_FILIAL = "codigoFilial";
   private static final String CODIGO_PACIENTE = "codigoPaciente";
   /**
    * Column aliases shared by the SELECT text and the rs.getString calls; renaming one side alone
    * breaks the lookup.
    */
   private static final String WHATSAPP_PACIENTE = "whatsappPaciente";
   private static final String CELULAR_PACIENTE = "celularPaciente";
   private static final String WHATSAPP_AGENDAMENTO = "whatsappAgendamento";
   private static final String WHATSAPP_REQUISICAO = "whatsappRequisicao";
   private static final String WHATSAPP_SENHA_WEB = "whatsappSenhaWeb";
   private static final String WHATSAPP_RESULTADO = "whatsappResultado";
   private static final String WHATSAPP_RECOLETA = "whatsappRecoleta";
   private static final String WHATSAPP_ANIVERSARIO = "whatsappAniversario";
   //mascaras que aceitam (xx) xxxxx-xxxx ou xx xxxxx xxxx e variações
   private static final String REGEX_MASCARA_CELULAR = "^\\(?\\d{2}\\)?[\\s-]?[\\s9]?\\d{4}-?\\d{4}$";
   /**
    * Same pattern with '.?' as the separator before the last four digits; an unescaped '.' in a
    * regex matches any single character, so '11 98765 4321' passes only through this mask, because
    * a space there fails the '-?' of the first one.
    */
   private static final String REGEX_MASCARA_CELULAR_PONTO = "^\\(?\\d{2}\\)?[\\s-]?[\\s9]?\\d{4}.?\\d{4}$";
   
   public static final int WPP_ENVIADO = 0;
   public static final int WPP_BLOQUEADO_PACIENTE = 1;
   public static final int WPP_JA_ENVIADO = 2;
   public static final int WPP_FILIAL_NAO_PERMITE = 3;
   
   /**
    * Selectors for podeEnviarWhatsappConvenio choosing which insurer block column is tested:
    * bloquearAniversario, bloquearRecoleta or bloquearResultado.
    */
   private static final int TIPO_BLOQUEIO_WPP_CONVENIO_ANIVERSARIO = 0;
   private static final int TIPO_BLOQUEIO_WPP_CONVENIO_RECOLETA = 1;
   private static final int TIPO_BLOQUEIO_WPP_CONVENIO_RESULTADO = 2;

   /**
    * SQL text built once in the static block; each call prepares it again on the connection it is
    * given, so the strings are shared but no statement is.
    */
   private static String sqlDadosWhatsapp = null;
   private static String sqlDadosPaciente = null;
   private static String sqlMultiguiasEnviaramWhatsapp = null;
   private static String sqlQuantidadeExamesMultiguias = null;
   private static String sqlBloqueiosEnvioWhatsappConvenio = null;

   static {
      // sqlDadosWhatsapp returns one row joining the request, its patient and its branch settings,
      // plus the appointment with situation 'A' and the highest agd_codigo; the left join keeps
      // requests without one, leaving dataAgenda and horaAgenda null.
      StringBuilder buf = new StringBuilder();
      buf.setLength(0);
      buf.append(" select pac.pac_codigo as " + CODIGO_PACIENTE + " ");
      buf.append("       ,pac.pac_cpf as cpfPaciente ");
      buf.append("       ,pac.pac_senhaweb as senhaWebPaciente ");
      buf.append("       ,pac.pac_nome as nomePaciente ");
      buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
      buf.append("       ,pac.pac_celular as " + CELULAR_PACIENTE + " ");
      buf.append("       ,pac.pac_whatsapp as " + WHATSAPP_PACIENTE + " ");
      buf.append("       ,COALESCE(pac.pac_bloquearwhatsapp, false) as bloquearWhatsappPaciente ");
      buf.append("       ,req.req_codigo as " + CODIGO_REQUISICAO + " ");
      buf.append("       ,req.req_senhaweb as senhaWebRequisicao ");
      buf.append("       ,req.req_data as dataRequisicao ");
      buf.append("       ,req.fil_codigo as " + CODIGO_FILIAL + " ");
      buf.append("       ,req.req_codigo as " + CODIGO_REQUISICAO + " ");
      buf.append("       ,req.req_dataentregaprev as dataEntregaPrevistaRequisicao ");
      buf.append("       ,req.req_horaentregaprev as horaEntregaPrevistaRequisicao ");
      // True once req_wppresultadoenviada holds a timestamp; comitaWppEnviado writes that column
      // after a RESULTADO message is logged, which blocks a second one.
      buf.append("       ,req.req_wppresultadoenviada IS NOT NULL as wppResultadoEnviado ");
      // Branch code and request code joined as text, e.g. branch 3 and request 1520 give '31520'.
      buf.append("       ,cast(req.fil_codigo as varchar) || req.req_codigo as codigoPacienteWeb ");
      buf.append("       ,COALESCE(fil.fil_enviarwhatsapp, false) as enviarWhatsapp ");
      buf.append("       ,req.con_codigo as codigoConvenio ");
      buf.append("       ,fil.fil_whatsappaniversario as enviarWhatsappAniversario ");
      buf.append("       ,fil.fil_whatsappresultados as enviarWhatsappResultado ");
      buf.append("       ,fil.fil_whatsappsenhaweb as enviarWhatsappSenhaWeb ");
      buf.append("       ,fil.fil_whatsapprecoleta as enviarWhatsappRecoleta ");
      buf.append("       ,fil.fil_whatsapprequisicao as enviarWhatsappRequisicao ");
      buf.append("       ,fil.fil_whatsappresumofinanceiro as enviarWhatsappFinanceiro ");
      buf.append("       ,fil.fil_whatsappagendamento as enviarWhatsappAgendamento ");
      buf.append("       ,fil.fil_frasewhatsappaniversario as whatsappAniversario ");
      buf.append("       ,fil.fil_frasewhatsappresultados as whatsappResultado ");
      buf.append("       ,fil.fil_frasewhatsappsenhaweb as whatsappSenhaWeb ");
      buf.append("       ,fil.fil_frasewhatsapprecoleta as whatsappRecoleta ");
      buf.append("       ,fil.fil_frasewhatsapprequisicao as whatsappRequisicao ");
      buf.append("       ,fil.fil_frasewhatsappagendamento as whatsappAgendamento ");
      buf.append("       ,cast(agd.agd_datahoraagenda as date) as dataAgenda, cast(agd.agd_datahoraagenda as time) as horaAgenda ");
      buf.append("       ,fil.fil_fone as telefoneFilial ");
      buf.append("       ,fil.fil_endereco as enderecoFilial ");
      buf.append("       ,fil.fil_descricao as descricaoFilial ");
      // Empty placeholder column; getCamposRequisicao obtains the real key from
      // ResultadosUtil.getChaveAcessoRequisicao.
      buf.append("       ,'' as chaveAcessoRequisicao ");
      buf.append("   from requisicao req ");
      buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
      buf.append("   join filiais_postocoleta fil on req.fil_codigo = fil.fil_codigo ");
      buf.append("   left join agendamento agd on req.fil_codigo = agd.fil_codigo and req.req_codigo = agd.req_codigo and agd.agd_situacao = '" + "A" + "'");
      buf.append("  where req.fil_codigo = ? ");
      buf.append("    and req.req_codigo = ? ");
      // limit 1 keeps a single row even when a request has several appointments in situation 'A'.
      buf.append(" order by agd.agd_codigo desc limit 1");
      sqlDadosWhatsapp = buf.toString();

      // sqlDadosPaciente uses the same aliases for patient and branch columns, takes the insurer
      // from the patient record, and has no request or appointment columns; its rows reach
      // getHashMapCampos with isDadosPaciente true, which skips the request fields.
      buf.setLength(0);
      buf.append(" select pac.pac_codigo as " + CODIGO_PACIENTE + " ");
      buf.append("       ,pac.pac_cpf as cpfPaciente ");
      buf.append("       ,pac.pac_senhaweb as senhaWebPaciente ");
      buf.append("       ,pac.pac_nome as nomePaciente ");
      buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
      buf.append("       ,pac.pac_celular as " + CELULAR_PACIENTE + " ");
      buf.append("       ,pac.pac_whatsapp as " + WHATSAPP_PACIENTE + " ");
      buf.append("       ,COALESCE(pac.pac_bloquearwhatsapp, false) as bloquearWhatsappPaciente ");
      buf.append("       ,COALESCE(fil.fil_enviarwhatsapp, false) as enviarWhatsapp ");
      buf.append("       ,pac.con_codigo as codigoConvenio ");
      buf.append("       ,fil.fil_codigo as " + CODIGO_FILIAL + " ");
      buf.append("       ,fil.fil_fone as telefoneFilial ");
      buf.append("       ,fil.fil_endereco as enderecoFilial ");
      buf.append("       ,fil.fil_descricao as descricaoFilial ");
      buf.append("       ,fil.fil_whatsappaniversario as enviarWhatsappAniversario ");
      buf.append("       ,fil.fil_whatsappresultados as enviarWhatsappResultado ");
      buf.append("       ,fil.fil_whatsappsenhaweb as enviarWhatsappSenhaWeb ");
      buf.append("       ,fil.fil_whatsapprecoleta as enviarWhatsappRecoleta ");
      buf.append("       ,fil.fil_whatsapprequisicao as enviarWhatsappRequisicao ");
      buf.append("       ,fil.fil_whatsappresumofinanceiro as enviarWhatsappFinanceiro ");
      buf.append("       ,fil.fil_whatsappresumofinanceiro as enviarWhatsappAgendamento ");
      buf.append("       ,fil.fil_frasewhatsappaniversario as whatsappAniversario ");
      buf.append("       ,fil.fil_frasewhatsappresultados as whatsappResultado ");
      buf.append("       ,fil.fil_frasewhatsappsenhaweb as whatsappSenhaWeb ");
      buf.append("       ,fil.fil_frasewhatsapprecoleta as whatsappRecoleta ");
      buf.append("       ,fil.fil_frasewhatsapprequisicao as whatsappRequisicao ");
      buf.append("       ,fil.fil_frasewhatsappagendamento as whatsappAgendamento ");
      buf.append("   from paciente pac ");
      buf.append("   join filiais_postocoleta fil on pac.fil_codigo = fil.fil_codigo ");
      buf.append("  where pac.fil_codigo = ? ");
      buf.append("    and pac.pac_codigo = ? ");
      sqlDadosPaciente = buf.toString();

      buf.setLength(0);
      //retorna true quando alguma requisição já enviou whatsapp
      buf.append(" select bool_or(CASE WHEN req_wppresultadoenviada is null then false else true end) as whatsappEnviado ");
      // bool_or over every requisicao row with this branch and request code; with no matching rows
      // the aggregate is SQL null, which getBoolean reads as false.
      buf.append("   from requisicao where fil_codigo = ? ");
      buf.append("    and req_codigo = ? ");
      sqlMultiguiasEnviaramWhatsapp = buf.toString();

      // Counts the request's non-deleted exams whose situation differs from the third parameter;
      // podeEnviarWhatsappResultado binds 'A'.
      buf.setLength(0);
      buf.append(" select count(*) as qtde ");
      buf.append("   from examerequisicao ");
      buf.append("  where fil_codigo  = ? ");
      buf.append("    and req_codigo  = ? ");
      buf.append("    and not exr_excluido ");
      buf.append("    and exr_situacao <> ? ");
      sqlQuantidadeExamesMultiguias = buf.toString();

      // The three per-insurer block flags for one branch and insurer code, read by
      // podeEnviarWhatsappConvenio.
      buf.setLength(0);
      buf.append(" select con_bloquearwhatsappexamepronto as bloquearResultado");
      buf.append("       ,con_bloquearwhatsapprecoleta as bloquearRecoleta ");
      buf.append("       ,con_bloquearwhatsappaniversario as bloquearAniversario ");
      buf.append("   from convenios ");
      buf.append("  where fil_codigo = ? ");
      buf.append("    and con_codigo = ? ");
      sqlBloqueiosEnvioWhatsappConvenio = buf.toString();
   }

   /**
    * Private constructor: the class has only static members.
    */
   private WhatsAppUtil() {
   }

   /**
    * Envia para gravar no logwhatsapp
    */
   public static boolean enviarWhatsapp(
         String codigoFilial,
         String celular,
         String jsonCampos,
         TipoWhatsapp tipoWhatsapp,
         Statement st,
         String codigoRequisicao,
         String codigoPaciente,
         String tipoIntegracaoFilial) throws NumberFormatException, SQLException {

      // Inserts one logwhatsapp row on the caller's connection and, for branch integration types
      // 'F' or 'W', also hands a literal copy of the insert to IntegracaoUtil.insereComandoLog. It
      // returns false only when the phone is empty after limpaCelular. Otherwise it returns true
      // once the code runs without an exception, including when preparing the local insert fails
      // and that insert is skipped. Nothing is committed here; the caller owns the transaction.
      PreparedStatement prstInsereLog = null;
      String sqlInsereLog = null;

      celular = limpaCelular(celular);

      if (!Funcoes.textoVazio(celular)) {

         //retira todos os acentos e caracteres especiais.
         jsonCampos = StringUtil.removerAcentos(jsonCampos);

         // Parsed once and used both as fil_codigo and inside the per-branch sequence name, e.g.
         // branch 7 uses nextval('logwhatsapp_7_sequence'); a non-numeric code throws
         // NumberFormatException before any insert.
         int filial = Integer.parseInt(codigoFilial);

         // Three insert shapes: FINANCEIRO and ACESSO_WEB have no patient or request column,
         // ANIVERSARIO and SENHA_WEB add pac_codigo, and RECOLETA, RESULTADO, REQUISICAO and
         // AGENDAMENTO add req_codigo and pac_codigo. No type is in two sets, so at most one
         // string is kept; a type in none leaves sqlInsereLog null.
         if (tipoWhatsapp.equals(TipoWhatsapp.FINANCEIRO) || tipoWhatsapp.equals(TipoWhatsapp.ACESSO_WEB)) {
            StringBuilder buf = new StringBuilder();
            buf.append(" insert into logwhatsapp(fil_codigo, wpp_codigo, wpp_datahora, wpp_situacao, wpp_celular, wpp_campos, wpp_origem, wpp_filial) values (");
            buf.append("?");
            buf.append(", ").append("nextval('logwhatsapp_").append(filial).append("_sequence')");
            buf.append(", ?, ?, ?, ?, ?, ?");
            buf.append(")");
            sqlInsereLog = buf.toString();
         }

         if (tipoAniversarioSenhaWeb(tipoWhatsapp)) {
            StringBuilder buf = new StringBuilder();
            buf.append(" insert into logwhatsapp ");
            buf.append("  (fil_codigo, wpp_codigo, wpp_datahora, wpp_situacao, wpp_celular, wpp_campos, wpp_origem, pac_codigo, wpp_filial) values (");
            buf.append("?");
            buf.append(", ").append("nextval('logwhatsapp_").append(filial).append("_sequence')");
            buf.append(", ?, ?, ?, ?, ?, ?, ?");
            buf.append(")");
            sqlInsereLog = buf.toString();
         }

         if (tipoRecoletaResultadoRequisicaoAgendamento(tipoWhatsapp)) {
            StringBuilder buf = new StringBuilder();
            buf.append(" insert into logwhatsapp ");
            buf.append("  (fil_codigo, wpp_codigo, wpp_datahora, wpp_situacao, wpp_celular, wpp_campos, wpp_origem, req_codigo, pac_codigo, wpp_filial) values (");
            buf.append("?");
            buf.append(", ").append("nextval('logwhatsapp_").append(filial).append("_sequence')");
            buf.append(", ?, ?, ?, ?, ?, ?, ?, ?");
            buf.append(")");
            sqlInsereLog = buf.toString();
         }

         prstInsereLog = getPreparedStatement(st.getConnection(), sqlInsereLog);
         if (prstInsereLog != null) {
            // Bind order follows the column list, e.g. for RESULTADO: branch, now, 'E', phone,
            // template JSON, type code, request, patient, then tipoIntegracaoFilial as the ninth
            // parameter; the conditional binds below must follow the shape chosen above.
            int indice = 1;
            prstInsereLog.setInt(indice++, filial);
            // wpp_datahora takes the JVM clock, not the database's.
            prstInsereLog.setTimestamp(indice++, new Timestamp(new Date().getTime()));
            prstInsereLog.setString(indice++, "E");
            prstInsereLog.setString(indice++, celular);
            prstInsereLog.setString(indice++, jsonCampos);
            // wpp_origem stores tipoWhatsapp.getCodigo() converted to text.
            prstInsereLog.setString(indice++, String.valueOf(tipoWhatsapp.getCodigo()));
            if (tipoRecoletaResultadoRequisicaoAgendamento(tipoWhatsapp)) {
               // Request and patient codes must be numeric here; a null or blank code throws
               // NumberFormatException, so the request-bound types need both.
               prstInsereLog.setInt(indice++, Integer.parseInt(codigoRequisicao));
            }
            if (tipoAniversarioSenhaWeb(tipoWhatsapp) || tipoRecoletaResultadoRequisicaoAgendamento(tipoWhatsapp)) {
               prstInsereLog.setInt(indice++, Integer.parseInt(codigoPaciente));
            }
            prstInsereLog.setString(indice++, tipoIntegracaoFilial);
            prstInsereLog.executeUpdate();
         }

         // Builds a second, literal insert for integration branches; validaPacienteRequisicao adds
         // req_codigo and pac_codigo to the column list only when non-blank, and
         // addValorPacienteRequisicao appends values under the same tests, so the two must stay in
         // step.
         if (tipoFilialIntegracao(tipoIntegracaoFilial)) {
            StringBuilder buf = new StringBuilder();
            buf.append(" insert into logwhatsapp (fil_codigo, wpp_codigo, wpp_datahora, wpp_situacao, wpp_celular, wpp_campos, wpp_origem, wpp_filial");
            validaPacienteRequisicao(codigoRequisicao, codigoPaciente, buf);
            buf.append(") values (");
            buf.append(Integer.parseInt(codigoFilial));
            buf.append(", ").append("nextval('logwhatsapp_" + filial + "_sequence')");
            // Timestamp.toString gives the 'yyyy-mm-dd hh:mm:ss.fffffffff' form, quoted here as a
            // literal.
            buf.append(", '").append(new Timestamp(new Date().getTime())).append("'");
            buf.append(", '").append("E").append("'");
            //deixa os textos no formato do DB (posgtres)
            buf.append(", '").append(StringUtil.textoDB(celular)).append("'");
            buf.append(", '").append(StringUtil.textoDB(jsonCampos)).append("'");
            buf.append(", '").append(tipoWhatsapp.getCodigo()).append("'");
            buf.append(", '").append(tipoIntegracaoFilial).append("'");
            addValorPacienteRequisicao(codigoRequisicao, codigoPaciente, buf);
            buf.append(")");
            // The branch code is passed as both the second and third argument; this method does
            // not run the text itself.
            IntegracaoUtil.insereComandoLog(st, codigoFilial, codigoFilial, buf.toString());
         }
      } else {
         //retorna false pois não pode inserir no log
         return false;
      }

      //se retornar aqui é porque enviou o whatsapp com sucesso.
      return true;
   }

   /**
    * Loads the request row, picks the template for tipoWhatsapp, fills it and logs it, then
    * commits when logged and rolls back otherwise through comitaWppEnviado. It returns false
    * without touching the transaction when the row is missing, the branch has sending off, no
    * template applies or no phone passes the mask. conferencia only changes which exam situations
    * count as ready for RESULTADO. Blank codes or a null type throw NullPointerException from
    * validaCampos.
    */
   public static boolean criaLogWhatsappComDadosRequisicao(
         String codigoFilial,
         String codigoRequisicao,
         TipoWhatsapp tipoWhatsapp,
         Statement st,
         Statement st2,
         boolean conferencia,
         int digitosTuboFilial,
         int digitosTuboRequisicao,
         String tipoIntegracaoFilial,
         String codigoBaseWeb) throws NumberFormatException, SQLException {
      PreparedStatement prstDadosWhatsapp = null;
      validaCampos(codigoFilial, codigoRequisicao, tipoWhatsapp);
      
      // If preparing fails rs stays null, and naoPossuiRetorno then ends the call with false.
      prstDadosWhatsapp = getPreparedStatement(st.getConnection(), sqlDadosWhatsapp);

      ResultSet rs = null;
      if (prstDadosWhatsapp != null) {
         prstDadosWhatsapp.setInt(1, Integer.parseInt(codigoFilial));
         prstDadosWhatsapp.setInt(2, Integer.parseInt(codigoRequisicao));
         rs = prstDadosWhatsapp.executeQuery();
      }

      //nenhum registro encontrado ou envio de whatsapp desabilitado para a filial
      if (naoPossuiRetorno(rs)) {
         return false;
      }

      String whatsApp = null;
      // Each check starts with tipoWhatsapp.equals and && short-circuits, so only the matching
      // type's rules, including their extra queries, run; a type outside these six leaves whatsApp
      // null.
      if (isEnviarWhatsAppAniversario(tipoWhatsapp, st, rs)) {
         whatsApp = rs.getString(WHATSAPP_ANIVERSARIO);
      } else if (isEnviarWhatsAppRecoleta(tipoWhatsapp, st, rs)) {
         whatsApp = rs.getString(WHATSAPP_RECOLETA);
      } else if (isEnviarWhatsAppResultado(tipoWhatsapp, st, rs, conferencia)) {
         whatsApp = rs.getString(WHATSAPP_RESULTADO);
      } else if (isEnviarWhatsAppSenhaWeb(tipoWhatsapp, rs)) {
         whatsApp = rs.getString(WHATSAPP_SENHA_WEB);
      } else if (isEnviarWhatsAppRequisicao(tipoWhatsapp, rs)) {
         whatsApp = rs.getString(WHATSAPP_REQUISICAO);
      } else if (isEnviarWhatsAppAgendamento(tipoWhatsapp, rs)) {
         whatsApp = rs.getString(WHATSAPP_AGENDAMENTO);
      }

      // Also null when the matching rule refused the send, e.g. a RESULTADO request whose exams
      // are not all ready.
      if (Funcoes.textoVazio(whatsApp)) {
         return false;
      }

      String celularPaciente = rs.getString(CELULAR_PACIENTE);
      String whatsappPaciente = rs.getString(WHATSAPP_PACIENTE);
      String codigoPaciente = rs.getString(CODIGO_PACIENTE);

      // At least one of the two numbers must pass the mobile mask; isCelularVazio then picks
      // whatsappPaciente when it passes and celularPaciente otherwise, e.g. whatsapp '123' and
      // celular '(11) 98765-4321' sends to the celular.
      if (isMensagemCelularValido(whatsApp, celularPaciente, whatsappPaciente)) {

         // getHashMapCampos reads the same row rs and uses st2 for the request-code and access-key
         // lookups; the filled template is the JSON stored as wpp_campos.
         boolean enviado = enviarWhatsapp(
               codigoFilial,
                                          //somente envia se número estiver preenchido
               isCelularVazio(whatsappPaciente)
               ? celularPaciente
               : whatsappPaciente,
                                          //retorna a mensagem formatada do cadastro
               parseCamposTemplateWhatsapp(
               whatsApp,
                                     //pega os valores que serão aplicados no template
               getHashMapCampos(
               codigoFilial,
               rs,
               st2,
               false,
               digitosTuboFilial,
               digitosTuboRequisicao,
               codigoBaseWeb)),
               tipoWhatsapp,
               st,
               codigoRequisicao,
               codigoPaciente,
               tipoIntegracaoFilial);

         // The commit or rollback covers all work done on st's connection since its last commit,
         // including work the caller did before this call.
         return comitaWppEnviado(codigoFilial, codigoRequisicao, tipoWhatsapp, st, enviado);
      }

      return false;
   }

   /**
    * On success, a RESULTADO send stamps req_wppresultadoenviada with the current time in
    * yyyy-MM-dd HH:mm:ss form before the commit; that stamp is what wppResultadoEnviado reads on
    * later calls. On failure the connection is rolled back and false returned.
    */
   private static boolean comitaWppEnviado(String codigoFilial, String codigoRequisicao, TipoWhatsapp tipoWhatsapp, Statement st, boolean enviado) throws SQLException {
      if (enviado) {
         if (tipoWhatsapp.equals(TipoWhatsapp.RESULTADO)) {
            StringBuilder buf = new StringBuilder();
            buf.append(" update requisicao ");
            buf.append("    set req_wppresultadoenviada = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
            buf.append("  where fil_codigo = ").append(Integer.parseInt(codigoFilial));
            buf.append("    and req_codigo = ").append(Integer.parseInt(codigoRequisicao));
            st.executeUpdate(buf.toString());
         }
         st.getConnection().commit();
         return true;
      } else {
         st.getConnection().rollback();
         return false;
      }
   }

   private static boolean isEnviarWhatsAppAgendamento(TipoWhatsapp tipoWhatsapp, ResultSet rs) throws SQLException {
      return tipoWhatsapp.equals(TipoWhatsapp.AGENDAMENTO)
            //validação regras de negócio para enviar o whatsapp
            && podeEnviarWhatsappAgendamento(rs);
   }

   private static boolean isEnviarWhatsAppRequisicao(TipoWhatsapp tipoWhatsapp, ResultSet rs) throws SQLException {
      return tipoWhatsapp.equals(TipoWhatsapp.REQUISICAO)
            //validação regras de negócio para enviar o whatsapp
            && podeEnviarWhatsappRequisicao(rs);
   }

   private static boolean isEnviarWhatsAppSenhaWeb(TipoWhatsapp tipoWhatsapp, ResultSet rs) throws SQLException {
      return tipoWhatsapp.equals(TipoWhatsapp.SENHA_WEB)
            //validação regras de negócio para enviar o whatsapp
            && podeEnviarWhatsappSenhaWeb(rs);
   }

   /**
    * RESULTADO also requires the request not to be stamped yet; 'wppresultadoenviado' matches the
    * wppResultadoEnviado alias since labels are case-insensitive.
    */
   private static boolean isEnviarWhatsAppResultado(TipoWhatsapp tipoWhatsapp, Statement st, ResultSet rs, boolean conferencia) throws SQLException {
      return tipoWhatsapp.equals(TipoWhatsapp.RESULTADO)
            //validação regras de negócio para enviar o whatsapp
            && podeEnviarWhatsappResultado(rs, st, conferencia)
            && !rs.getBoolean("wppresultadoenviado");
   }

   private static boolean isEnviarWhatsAppRecoleta(TipoWhatsapp tipoWhatsapp, Statement st, ResultSet rs) throws SQLException {
      return tipoWhatsapp.equals(TipoWhatsapp.RECOLETA)
            //validação regras de negócio para enviar o whatsapp
            && podeEnviarWhatsappRecoleta(rs, st);
   }

   private static boolean isEnviarWhatsAppAniversario(TipoWhatsapp tipoWhatsapp, Statement st, ResultSet rs) throws SQLException {
      return tipoWhatsapp.equals(TipoWhatsapp.ANIVERSARIO)
            //validação regras de negócio para enviar o whatsapp
            && podeEnviarWhatsappAniversario(rs, st);
   }

   private static boolean isMensagemCelularValido(String whatsApp, String celularPaciente, String whatsappPaciente) {

      return
            //somente envia se a mensagem estiver preenchida
            !Funcoes.textoVazio(whatsApp)
            //pelo menos um celular preenchido
            && (!isCelularVazio(celularPaciente)
            || !isCelularVazio(whatsappPaciente));
   }

   /**
    * Also moves rs to its first row; callers read rs only after this returns false, so it must run
    * before any rs.get call. A null rs stands for a failed prepare.
    */
   private static boolean naoPossuiRetorno(ResultSet rs) throws SQLException {
      return rs == null
            || !rs.next()
            || !rs.getBoolean("enviarWhatsapp");
   }

   //use este método qdo não possuir uma requisição ainda (somente o paciente)
   public static boolean criaLogWhatsappSemDadosRequisicao(
         String codigoFilial,
         String codigoPaciente,
         TipoWhatsapp tipoWhatsapp,
         Statement st,
         Statement st2,
         String tipoIntegracaoFilial,
         boolean conferencia,
         int digitosTuboFilial,
         int digitosTuboRequisicao,
         String baseWeb) throws NullPointerException, SQLException {

      // Same flow as the request variant, but over sqlDadosPaciente; validaCampos receives
      // codigoPaciente as its second argument, so a blank patient code throws with the
      // request-code message.
      PreparedStatement prstDadosPaciente = null;
      validaCampos(codigoFilial, codigoPaciente, tipoWhatsapp);
      
      prstDadosPaciente = getPreparedStatement(st.getConnection(), sqlDadosPaciente);
      // Unlike the request variant, a failed prepare throws NullPointerException instead of
      // returning false.
      if (prstDadosPaciente == null) {
         throw new NullPointerException("Não foi possível buscar dados do paciente.");
      }

      prstDadosPaciente.setInt(1, Integer.parseInt(codigoFilial));
      prstDadosPaciente.setInt(2, Integer.parseInt(codigoPaciente));

      ResultSet rs = prstDadosPaciente.executeQuery();
      //nenhum registro encontrado
      if (!rs.next()) {
         return false;
      }

      //envio de whatsapp desabilitado para a filial
      if (!rs.getBoolean("enviarWhatsapp")) {
         return false;
      }

      String whatsapp = null;
      if (isEnviarWhatsAppAniversario(tipoWhatsapp, st, rs)) {
         whatsapp = rs.getString(WHATSAPP_ANIVERSARIO);
      } else if (isEnviarWhatsAppRecoleta(tipoWhatsapp, st, rs)) {
         whatsapp = rs.getString(WHATSAPP_RECOLETA);
      } else if (isEnviarWhatsAppResultado(tipoWhatsapp, st, rs, conferencia)) {
         whatsapp = rs.getString(WHATSAPP_RESULTADO);
      } else if (isEnviarWhatsAppSenhaWeb(tipoWhatsapp, rs)) {
         whatsapp = rs.getString(WHATSAPP_SENHA_WEB);
      } else if (isEnviarWhatsAppRequisicao(tipoWhatsapp, rs)) {
         whatsapp = rs.getString(WHATSAPP_REQUISICAO);
      } else if (isEnviarWhatsAppAgendamento(tipoWhatsapp, rs)) {
         whatsapp = rs.getString(WHATSAPP_AGENDAMENTO);
      }

      if (Funcoes.textoVazio(whatsapp)) {
         return false;
      }

      String celularPaciente = rs.getString(CELULAR_PACIENTE);
      String whatsappPaciente = rs.getString(WHATSAPP_PACIENTE);
      // No request exists, so codigoRequisicao stays null; enviarWhatsapp can complete here only
      // for types whose insert has no req_codigo column.
      String codigoRequisicao = null;
      if (isMensagemCelularValido(whatsapp, celularPaciente, whatsappPaciente)) {

         // isDadosPaciente true: the map gets codigopacienteweb equal to the patient code and no
         // request fields.
         HashMap<String, Object> hash = getHashMapCampos(codigoFilial, rs, st2, true, digitosTuboFilial, digitosTuboRequisicao, baseWeb);
         boolean enviado = enviarWhatsapp(
               codigoFilial,
                                     //se número de whatsapp estiver preenchido no cadastro, envia com ele, caso contrário, com o número do celular.
               isCelularVazio(whatsappPaciente)
               ? celularPaciente
               : whatsappPaciente,
               parseCamposTemplateWhatsapp(whatsapp, hash),
               tipoWhatsapp,
               st,
               codigoRequisicao,
               codigoPaciente,
               tipoIntegracaoFilial);
         // Commits on success and rolls back otherwise; there is no request column to stamp.
         return arquivaEnvio(st, enviado);
      }

      return false;
   }

   /**
    * Logs an ACESSO_WEB message for someone with no patient record, using the branch's senha-web
    * phrase and a map built from the arguments. It returns false when the branch has sending or
    * senha-web off, the phrase is blank or the number fails the mask. Nothing is committed or
    * rolled back here, so the caller owns the transaction; a blank branch code throws.
    */
   public static boolean criaLogWhatsappSenhawebSemPacienteSemCommit(String codigoFilial, String celular, String nome, String cpf, String senha, Statement st, String tipoIntegracaoFilial) throws Exception {
      if (Funcoes.textoVazio(codigoFilial)) {
         throw new Exception("Código da filial não informado.");
      }

      // Both lookups pass false, so st stays open for the insert below.
      if (!isFilialEnviarWhatsappSenhaWeb(codigoFilial, st, false)) {
         return false;
      }

      // Repeats the two flag tests and returns '' when either is off, so an empty phrase also
      // covers a disabled branch.
      String whatsapp = getFraseFilialEnviarWhatsappSenhaWeb(codigoFilial, st, false);
      if (Funcoes.textoVazio(whatsapp)) {
         return false;
      }

      boolean enviado = false;

      // The same number is passed as both candidates, so it alone must match a mobile mask.
      if (isMensagemCelularValido(whatsapp, celular, celular)) {
         HashMap<String, Object> hash = new HashMap<>();
         // codigopaciente is filled with the phone number, since no patient code exists; a
         // template using [codigopaciente] shows the number.
         hash.put("codigopaciente", celular);
         hash.put("cpfpaciente", cpf);
         hash.put("senhawebpaciente", senha);
         hash.put("nomepaciente", nome);
         // First word of the name for [primeironomepaciente], e.g. 'Ana Maria Souza' gives 'Ana';
         // a blank name gives ''.
         String[] tmp = (!Funcoes.textoVazio(nome) ? nome.split(" ") : new String[]{""});
         hash.put("primeironomepaciente", tmp[0]);
         enviado = enviarWhatsapp(
               codigoFilial,
               celular,
               parseCamposTemplateWhatsapp(whatsapp, hash),
               TipoWhatsapp.ACESSO_WEB,
               st,
               null,
               null,
               tipoIntegracaoFilial);
      }

      return enviado;
   }

   /**
    * Commits or rolls back the whole connection behind st, not just the log insert.
    */
   private static boolean arquivaEnvio(Statement st, boolean enviado) throws SQLException {
      if (enviado) {
         st.getConnection().commit();
         return true;
      } else {
         st.getConnection().rollback();
         return false;
      }
   }

   /**
    * True when the request's destination or doctor has the result block set. The inner joins mean
    * a request lacking a destino or medico match yields no row and false; if several rows come
    * back, the last one read decides. Blank codes return false without a query.
    */
   public static boolean isBloquearWhatsappExamePronto(String codigoFilial, String codigRequisicao, Statement st) throws SQLException {

      boolean retorno = false;
      if (Funcoes.textoVazio(codigoFilial) || Funcoes.textoVazio(codigRequisicao)) {
         return retorno;
      }
      StringBuilder buf = new StringBuilder();
      buf.append("select d.des_bloquearwhatsappexamepronto as des_bloquearwhatsappexamepronto, m.med_bloquearwhatsappexamepronto as med_bloquearwhatsappexamepronto");
      buf.append(" from requisicao r ");
      buf.append(" inner join destino d on d.des_codigo = r.des_codigo and r.fil_codigo = d.fil_codigo");
      buf.append(" inner join medico m on m.med_crm = r.med_crm and r.fil_codigo = m.fil_codigo");
      buf.append("    and r.med_conselho= m.med_conselho and r.med_uf= m.med_uf ");
      buf.append(" where r.fil_codigo = ? ");
      buf.append(" and r.req_codigo = ? ");

      PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
      ResultSet rs = null;
      try {
         if (prstEnviar != null) {
            // Codes are trimmed before parsing, so ' 12 ' is accepted; other non-numeric text
            // throws NumberFormatException.
            prstEnviar.setInt(1, Integer.parseInt(codigoFilial.trim()));
            prstEnviar.setInt(2, Integer.parseInt(codigRequisicao.trim()));
            rs = prstEnviar.executeQuery();
            while (rs.next()) {
               retorno = rs.getBoolean("des_bloquearwhatsappexamepronto") || rs.getBoolean("med_bloquearwhatsappexamepronto");
            }
         }
      } finally {
         DBUtil.fecharResultSet(rs);
      }

      return retorno;
   }

   /**
    * Same lookup as isBloquearWhatsappExamePronto, over the recoleta block columns of destino and
    * medico.
    */
   public static boolean isBloquearWhatsappRecoleta(String codigoFilial, String codigRequisicao, Statement st) throws SQLException {

      boolean retorno = false;
      if (Funcoes.textoVazio(codigoFilial) || Funcoes.textoVazio(codigRequisicao)) {
         return retorno;
      }
      StringBuilder buf = new StringBuilder();
      buf.append("select d.des_bloquearwhatsapprecoleta as des_bloquearwhatsapprecoleta, m.med_bloquearwhatsapprecoleta as med_bloquearwhatsapprecoleta");
      buf.append(" from requisicao r ");
      buf.append(" inner join destino d on d.des_codigo = r.des_codigo and r.fil_codigo = d.fil_codigo");
      buf.append(" inner join medico m on m.med_crm = r.med_crm and r.fil_codigo = m.fil_codigo");
      buf.append("    and r.med_conselho= m.med_conselho and r.med_uf= m.med_uf ");
      buf.append(" where r.fil_codigo = ? ");
      buf.append(" and r.req_codigo = ? ");

      PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
      ResultSet rs = null;
      try {
         if (prstEnviar != null) {
            prstEnviar.setInt(1, Integer.parseInt(codigoFilial.trim()));
            prstEnviar.setInt(2, Integer.parseInt(codigRequisicao.trim()));
            rs = prstEnviar.executeQuery();
            while (rs.next()) {
               retorno = rs.getBoolean("des_bloquearwhatsapprecoleta") || rs.getBoolean("med_bloquearwhatsapprecoleta");
            }
         }
      } finally {
         DBUtil.fecharResultSet(rs);
      }

      return retorno;
   }

   /**
    * True only when the branch row has both fil_enviarwhatsapp and fil_whatsappsenhaweb true; SQL
    * nulls read as false and a missing row leaves false. When fecharStatement is true the caller's
    * st is closed in finally and must not be reused.
    */
   public static boolean isFilialEnviarWhatsappSenhaWeb(String codigoFilial, Statement st, boolean fecharStatement) throws NumberFormatException, SQLException {

      boolean retorno = false;
      StringBuilder buf = new StringBuilder();
      buf.append(" select fil_enviarwhatsapp ");
      buf.append("       ,fil_whatsappsenhaweb ");
      buf.append("   from filiais_postocoleta ");
      buf.append("  where fil_codigo = ? ");

      PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
      if (prstEnviar == null) {
         return false;
      }

      prstEnviar.setInt(1, Integer.parseInt(codigoFilial));

      ResultSet rs = null;
      try {
         rs = prstEnviar.executeQuery();

         while (rs.next()) {
            retorno = rs.getBoolean("fil_enviarwhatsapp")
                  && rs.getBoolean("fil_whatsappsenhaweb");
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
    * Returns the branch's senha-web phrase only when both flags are true, otherwise '';
    * fecharStatement closes st as in isFilialEnviarWhatsappSenhaWeb.
    */
   public static String getFraseFilialEnviarWhatsappSenhaWeb(String codigoFilial, Statement st, boolean fecharStatement) throws NumberFormatException, SQLException {

      String retorno = "";
      StringBuilder buf = new StringBuilder();
      buf.append(" select fil_enviarwhatsapp ");
      buf.append("       ,fil_whatsappsenhaweb ");
      buf.append("       ,fil_frasewhatsappsenhaweb ");
      buf.append("   from filiais_postocoleta ");
      buf.append("  where fil_codigo = ? ");

      PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
      prstEnviar.setInt(1, Integer.parseInt(codigoFilial));

      ResultSet rs = null;
      try {
         rs = prstEnviar.executeQuery();
         if (rs.next()
               && rs.getBoolean("fil_enviarwhatsapp")
               && rs.getBoolean("fil_whatsappsenhaweb")) {
            retorno = rs.getString(("fil_frasewhatsappsenhaweb"));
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
    * Parses the stored template JSON with TemplateDTO, fills every field value of the header,
    * body, footer and buttons sections through parseValores, and serialises it back with toString.
    * Map keys must be lower case, since bracket keys are lower-cased before lookup.
    */
   public static String parseCamposTemplateWhatsapp(String jsonCampos, Map<String, Object> valores) {
      TemplateDTO template = TemplateDTO.parse(jsonCampos);

      for (CampoDTO campo : template.getHeader().getCampos()) {
         campo.setValor(parseValores(valores, new StringBuilder(campo.getValor())));
      }

      for (CampoDTO campo : template.getBody().getCampos()) {
         campo.setValor(parseValores(valores, new StringBuilder(campo.getValor())));
      }

      for (CampoDTO campo : template.getFooter().getCampos()) {
         campo.setValor(parseValores(valores, new StringBuilder(campo.getValor())));
      }

      for (CampoDTO campo : template.getButtons().getCampos()) {
         campo.setValor(parseValores(valores, new StringBuilder(campo.getValor())));
      }
      return template.toString();
   }

   /**
    * A field containing '2!' goes through MapaResolverExpressoesUtil; any other field has each
    * [key] replaced by its map value, or '' when the key is absent or null.
    */
   public static String parseValores(Map<String, Object> valores, StringBuilder valorCampo) {

      //campos com expressões ("2!") são resolvidos pelo MapaResolverExpressoesUtil; os demais por substituição de [chave].
      if (valorCampo.toString().contains("2!")) {

         // The field set given to the resolver comes from SMSUtil.getInformacoesSMS over the same
         // valores map.
         StringBuilder bui = new StringBuilder();

         String[] expressoes = MapaResolverExpressoesUtil.resolverExpressoes(
               valorCampo.toString(),
               MapaResolverExpressoesUtil.getCampos(SMSUtil.getInformacoesSMS(valores)),
               null,
               valores,
               false);

         //retira acentos das strings
         for (int i = 0; i < expressoes.length; i++) {
            expressoes[i] = StringUtil.removerAcentos(expressoes[i]);
         }

         //adiciona a string no buffer.
         MapaResolverExpressoesUtil.adicionarStrings(bui, expressoes, "", false);
         // valorCampo is rebound to the new buffer, so the caller's StringBuilder is left
         // unchanged and only the returned string carries the result.
         valorCampo = bui;

      } else {

         // Rescans from the start after each replacement, e.g. 'Ola [NomePaciente]!' with
         // nomepaciente 'Ana' gives 'Ola Ana!'. A '[' with no later ']' makes indexOf return -1
         // and substring throw StringIndexOutOfBoundsException.
         int pos = -1;
         while ((pos = valorCampo.indexOf("[")) > -1) {
            int posFim = valorCampo.indexOf("]", pos);
            String chave = valorCampo.substring(pos + 1, posFim);
            // The key is trimmed and lower-cased, so '[ CPFPaciente ]' reads cpfpaciente; values
            // are cast to String, and every value this class puts in the map is a String.
            String valor = chave != null && valores.get(chave.trim().toLowerCase()) != null ? (String) valores.get(chave.trim().toLowerCase()) : "";
            valorCampo.delete(pos, posFim + 1);
            valorCampo.insert(pos, valor);
         }
      }
      return valorCampo.toString();
   }

   /**
    * Builds the lower-case placeholder map from one row of sqlDadosWhatsapp or sqlDadosPaciente.
    * Blank columns are left out, so their placeholders render as ''. nomesocialpaciente is the
    * exception: it is always set and falls back to the name.
    */
   private static HashMap<String, Object> getHashMapCampos(
         String filial,
         ResultSet rs,
         Statement st,
         boolean isDadosPaciente,
         int digitosTuboFilial,
         int digitosTuboRequisicao,
         String baseWeb) throws SQLException {

      HashMap<String, Object> mapa = new HashMap<>();

      if (!Funcoes.textoVazio(rs.getString(CODIGO_PACIENTE))) {
         mapa.put("codigopaciente", rs.getString(CODIGO_PACIENTE));
      }

      if (!isDadosPaciente) {
         // Request rows add request, date and access-key fields, using st for those lookups;
         // patient rows set codigopacienteweb to the bare patient code.
         getCamposRequisicao(filial, rs, st, mapa, digitosTuboFilial, digitosTuboRequisicao, baseWeb);
      } else {
         mapa.put("codigopacienteweb", rs.getString(CODIGO_PACIENTE));
      }

      //dados da filial
      if (!Funcoes.textoVazio(rs.getString("descricaoFilial"))) {
         mapa.put("descricaofilial", rs.getString("descricaoFilial"));
      }
      if (!Funcoes.textoVazio(rs.getString("enderecoFilial"))) {
         mapa.put("enderecofilial", rs.getString("enderecoFilial"));
      }
      // getCamposRequisicao may already have set telefonefilial, possibly to null; this put
      // replaces it only with a non-blank value.
      if (!Funcoes.textoVazio(rs.getString("telefonefilial"))) {
         mapa.put("telefonefilial", rs.getString("telefonefilial"));
      }

      //dados do paciente
      if (!Funcoes.textoVazio(rs.getString("cpfPaciente"))) {
         mapa.put("cpfpaciente", rs.getString("cpfPaciente"));
      }
      if (!Funcoes.textoVazio(rs.getString("senhaWebPaciente"))) {
         mapa.put("senhawebpaciente", rs.getString("senhaWebPaciente"));
      }
      if (!Funcoes.textoVazio(rs.getString("nomePaciente"))) {
         mapa.put("nomepaciente", rs.getString("nomePaciente"));
      }
      mapa.put("nomesocialpaciente", getNomeSocial(rs));

      return mapa;
   }

   /**
    * Prefers the social name, then the registered name, then ''.
    */
   private static String getNomeSocial(ResultSet rs) throws SQLException {
      if (!Funcoes.textoVazio(rs.getString("nomeSocialPaciente"))) {
         return rs.getString("nomeSocialPaciente");

      } else if (!Funcoes.textoVazio(rs.getString("nomePaciente"))) {
         return rs.getString("nomePaciente");

      } else {
         return "";
      }
   }

   /**
    * Dates are tested for blankness as strings, then read with getDate and formatted dd/MM/yyyy;
    * times go through formataDataHora with HH:mm. The request code shown is the one
    * IntegracaoUtil.formataCodigoRequisicao builds from the branch and the two digit counts.
    */
   private static void getCamposRequisicao(String filial, ResultSet rs, Statement st, HashMap<String, Object> mapa, int digitosTuboFilial, int digitosTuboRequisicao, String baseWeb) throws SQLException {
      if (!Funcoes.textoVazio(rs.getString(CODIGO_REQUISICAO))) {
         String codigo = IntegracaoUtil.formataCodigoRequisicao(filial, rs.getString(CODIGO_REQUISICAO), st, digitosTuboFilial, digitosTuboRequisicao);
         mapa.put("codigorequisicao", codigo);
      }

      // Always present in the map, as '' when blank.
      mapa.put("senhawebrequisicao", testaVazio(rs.getString("senhaWebRequisicao")));

      if (!Funcoes.textoVazio(rs.getString("dataRequisicao"))) {
         mapa.put("datarequisicao", Funcoes.formataData(DD_MM_YYYY, rs.getDate("dataRequisicao")));
      }
      if (!Funcoes.textoVazio(rs.getString("dataEntregaPrevistaRequisicao"))) {
         mapa.put("dataentregaprevistarequisicao", Funcoes.formataData(DD_MM_YYYY, rs.getDate("dataEntregaPrevistaRequisicao")));
      }
      if (!Funcoes.textoVazio(rs.getString("horaEntregaPrevistaRequisicao"))) {
         mapa.put("horaentregaprevistarequisicao", Funcoes.formataDataHora("HH:mm", rs.getString("horaEntregaPrevistaRequisicao")));
      }
      if (!Funcoes.textoVazio(rs.getString("dataAgenda"))) {
         mapa.put("dataagenda", Funcoes.formataData(DD_MM_YYYY, rs.getDate("dataAgenda")));
      }
      if (!Funcoes.textoVazio(rs.getString("horaAgenda"))) {
         mapa.put("horaagenda", Funcoes.formataDataHora("HH:mm", rs.getString("horaAgenda")));
      }

      // Set unconditionally, possibly null; getHashMapCampos may replace it afterwards with a
      // non-blank value.
      mapa.put("telefonefilial", rs.getString("telefonefilial"));

      //chave de acesso da requisição
      mapa.put(
            "chaveacessorequisicao",
            ResultadosUtil.getChaveAcessoRequisicao(
            st,
            filial,
            rs.getString("codigoRequisicao"),
            rs.getString("senhaWebRequisicao"),
            baseWeb,
            digitosTuboFilial,
            digitosTuboRequisicao));
   }

   private static String testaVazio(String valor) {
      return Funcoes.textoVazio(valor) ? "" : valor;
   }

   /**
    * True when the number is blank after limpaCelular or matches neither mask, so 'vazio' here
    * means unusable. The masks test the raw input, not the cleaned one: '(11) 98765-4321' passes,
    * while '+55 11 98765-4321' fails both masks because of the leading '+' and country code.
    */
   public static boolean isCelularVazio(String celular) {
      return Funcoes.textoVazio(WhatsAppUtil.limpaCelular(celular))
            //somente envia se número estiver formatado no formato mobile
            || (!celular.matches(REGEX_MASCARA_CELULAR)
            //aceita também ponto (.) no lugar do traço (-)
            && !celular.matches(REGEX_MASCARA_CELULAR_PONTO));
   }

   private static boolean podeEnviarWhatsappAgendamento(ResultSet rs) throws SQLException {
      return podeEnviarWhatsappPaciente(rs)
            && rs.getBoolean("enviarWhatsappAgendamento")
            && !Funcoes.textoVazio(rs.getString(WHATSAPP_AGENDAMENTO));
   }

   private static boolean podeEnviarWhatsappRequisicao(ResultSet rs) throws SQLException {
      return podeEnviarWhatsappPaciente(rs)
            && rs.getBoolean("enviarWhatsappRequisicao")
            && !Funcoes.textoVazio(rs.getString(WHATSAPP_REQUISICAO));
   }

   private static boolean podeEnviarWhatsappSenhaWeb(ResultSet rs) throws SQLException {
      return podeEnviarWhatsappPaciente(rs)
            && rs.getBoolean("enviarWhatsappSenhaWeb")
            && !Funcoes.textoVazio(rs.getString(WHATSAPP_SENHA_WEB));
   }

   /**
    * Blank codes or a null type are reported as NullPointerException with a message, before any
    * query runs.
    */
   private static void validaCampos(String codigoFilial, String codigoRequisicao, TipoWhatsapp tipoWhatsapp) throws NullPointerException {
      if (Funcoes.textoVazio(codigoFilial)) {
         throw new NullPointerException("Código da filial não informado.");
      }

      if (Funcoes.textoVazio(codigoRequisicao)) {
         throw new NullPointerException("Código da requisição não informado.");
      }

      if (tipoWhatsapp == null) {
         throw new NullPointerException("Tipo do Whatsapp não informado.");
      }
   }

   /**
    * Recoleta also checks the insurer's bloquearRecoleta flag besides the patient and branch
    * rules.
    */
   private static boolean podeEnviarWhatsappRecoleta(ResultSet rs, Statement st) throws SQLException {
      return podeEnviarWhatsappPaciente(rs)
            //o convênio pode bloquear o envio de recoleta pelo whatsapp
            && podeEnviarWhatsappConvenio(rs, st, TIPO_BLOQUEIO_WPP_CONVENIO_RECOLETA)
            && rs.getBoolean("enviarWhatsappRecoleta")
            && !Funcoes.textoVazio(rs.getString(WHATSAPP_RECOLETA));
   }

   /**
    * Base rule for every type: patient not blocked (null becomes false through the COALESCE) and
    * at least one of celular or whatsapp non-blank; the mask test comes later in
    * isMensagemCelularValido.
    */
   private static boolean podeEnviarWhatsappPaciente(ResultSet rs) throws SQLException {
      return !rs.getBoolean("bloquearWhatsappPaciente")
            && (!Funcoes.textoVazio(rs.getString(CELULAR_PACIENTE))
            || !Funcoes.textoVazio(rs.getString(WHATSAPP_PACIENTE)));
   }

   /**
    * Aniversario also checks the insurer's bloquearAniversario flag besides the patient and branch
    * rules.
    */
   private static boolean podeEnviarWhatsappAniversario(ResultSet rs, Statement st) throws SQLException {
      return podeEnviarWhatsappPaciente(rs)
            && podeEnviarWhatsappConvenio(rs, st, TIPO_BLOQUEIO_WPP_CONVENIO_ANIVERSARIO)
            && rs.getBoolean("enviarWhatsappAniversario")
            && !Funcoes.textoVazio(rs.getString(WHATSAPP_ANIVERSARIO));
   }

   /**
    * Prepares sql as scroll-insensitive and read-only; an SQLException is swallowed and null
    * returned, and most callers here treat null as 'do not send' and return early.
    */
   public static PreparedStatement getPreparedStatement(Connection conexao, String sql) {
      try {
         return conexao.prepareStatement(
               sql,
               ResultSet.TYPE_SCROLL_INSENSITIVE,
               ResultSet.CONCUR_READ_ONLY);
      } catch (SQLException ex) {
         return null;
      }

   }

   /**
    * A null insurer code or no convenios row means no block, so the result is true. Otherwise the
    * flag matching the selector decides, e.g. selector TIPO_BLOQUEIO_WPP_CONVENIO_RECOLETA with
    * bloquearRecoleta true gives false. A null flag reads as false and allows the send; a failed
    * prepare gives false; an unknown selector gives true.
    */
   private static boolean podeEnviarWhatsappConvenio(ResultSet rs, Statement st, int tipoBloqueioWhatsappConvenioResultado) throws SQLException {
      PreparedStatement prstBloqueiosEnvioWhatsappConvenio = null;
      if (rs.getString("codigoConvenio") == null) {
         return true;
      }

      prstBloqueiosEnvioWhatsappConvenio = getPreparedStatement(st.getConnection(), sqlBloqueiosEnvioWhatsappConvenio);

      if (prstBloqueiosEnvioWhatsappConvenio == null) {
         return false;
      }

      // Branch and insurer come from the outer row rs, which must already be on its row.
      prstBloqueiosEnvioWhatsappConvenio.setInt(1, rs.getInt(CODIGO_FILIAL));
      prstBloqueiosEnvioWhatsappConvenio.setInt(2, rs.getInt("codigoConvenio"));

      ResultSet rsBloqueioEnvioWhatsAppConvenio = null;
      try {
         rsBloqueioEnvioWhatsAppConvenio = prstBloqueiosEnvioWhatsappConvenio.executeQuery();
         if (!rsBloqueioEnvioWhatsAppConvenio.next()) {
            return true;
         }

         if (tipoBloqueioWhatsappConvenioResultado == TIPO_BLOQUEIO_WPP_CONVENIO_RESULTADO) {
            return !rsBloqueioEnvioWhatsAppConvenio.getBoolean("bloquearResultado");
         } else if (tipoBloqueioWhatsappConvenioResultado == TIPO_BLOQUEIO_WPP_CONVENIO_ANIVERSARIO) {
            return !rsBloqueioEnvioWhatsAppConvenio.getBoolean("bloquearAniversario");

         } else if (tipoBloqueioWhatsappConvenioResultado == TIPO_BLOQUEIO_WPP_CONVENIO_RECOLETA) {
            return !rsBloqueioEnvioWhatsAppConvenio.getBoolean("bloquearRecoleta");
         }

      } finally {
         if (rsBloqueioEnvioWhatsAppConvenio != null) {
            rsBloqueioEnvioWhatsAppConvenio.close();
         }
      }

      return true;
   }

   /**
    * Gate for result messages, tested in this order: patient rule, multi-guide grouping through
    * filialPermiteEnviarSeparado, ResultadosUtil.notificacaoJaEnviada and the insurer block. Next
    * comes the check that no row with this request code is stamped. Then every exam outside
    * situation 'A' must be in a ready situation, and last the branch flag and phrase must be set.
    * Any failed prepare gives false.
    */
   private static boolean podeEnviarWhatsappResultado(ResultSet rs, Statement st, boolean conferencia) throws SQLException {
      PreparedStatement prstQuantidadeExamesProntosMultiguias = null;
      String sqlQuantidadeExamesProntosMultiguias;
      PreparedStatement prstQuantidadeExamesMultiguias = null;
      PreparedStatement prstMultiguiasEnviaramWhatsapp = null;
      StringBuilder buf = new StringBuilder();
      boolean podeEnviarWhatsappPaciente = podeEnviarWhatsappPaciente(rs);

      if (!podeEnviarWhatsappPaciente) {
         return false;
      }

      // Reads branch and request through the lower-case aliases; when the branch groups
      // multi-guide requests, every related request must be ready first.
      if (!filialPermiteEnviarSeparado(rs.getInt(CODIGOFILIAL), rs.getInt(CODIGOREQUISICAO), st)) {
         return false;
      }

      //notificação já foi enviada.
      if (ResultadosUtil.notificacaoJaEnviada(rs.getInt(CODIGOFILIAL), rs.getInt(CODIGOREQUISICAO), st, "fil_agruparmultiguiawhatsapp", "req_wppresultadoenviada")) {
         return false;
      }

      boolean podeEnviaWhatsappConvenio = podeEnviarWhatsappConvenio(rs, st, TIPO_BLOQUEIO_WPP_CONVENIO_RESULTADO);
      if (!podeEnviaWhatsappConvenio) {
         return false;
      }

      prstMultiguiasEnviaramWhatsapp = getPreparedStatement(st.getConnection(), sqlMultiguiasEnviaramWhatsapp);

      prstQuantidadeExamesMultiguias = getPreparedStatement(st.getConnection(), sqlQuantidadeExamesMultiguias);

      // Ready situations are 'E', 'C' and 'I', plus 'L' when conferencia is false; the IN list
      // gets four placeholders then and three otherwise, matching the setString calls below.
      buf.setLength(0);
      buf.append(" select count(*) as qtde ");
      buf.append("   from examerequisicao ");
      buf.append("  where fil_codigo = ? ");
      buf.append("    and req_codigo = ? ");
      buf.append("    and not exr_excluido ");
      buf.append("    and exr_situacao in (?, ?, ?");
      if (conferencia == false) {
         buf.append(", ?");
      }
      buf.append(")");
      sqlQuantidadeExamesProntosMultiguias = buf.toString();

      prstQuantidadeExamesProntosMultiguias = getPreparedStatement(st.getConnection(), sqlQuantidadeExamesProntosMultiguias);

      //não envia quando alguma requisição já enviou whatsapp
      if (prstMultiguiasEnviaramWhatsapp == null) {
         return false;
      }
      prstMultiguiasEnviaramWhatsapp.setInt(1, rs.getInt(CODIGOFILIAL));
      prstMultiguiasEnviaramWhatsapp.setInt(2, rs.getInt(CODIGOREQUISICAO));

      ResultSet rsMultiguiasEnviaramWhatsapp = null;
      try {
         rsMultiguiasEnviaramWhatsapp = prstMultiguiasEnviaramWhatsapp.executeQuery();
         // bool_or yields null when no row matches, and getBoolean reads that as false, so the
         // check passes.
         if (rsMultiguiasEnviaramWhatsapp.next()
               && rsMultiguiasEnviaramWhatsapp.getBoolean("whatsappEnviado")) {
            return false;
         }
      } finally {
         if (rsMultiguiasEnviaramWhatsapp != null) {
            rsMultiguiasEnviaramWhatsapp.close();
         }
      }

      //a quantidade de exames (exceto os de situação 'A') deve ser igual à de exames prontos
      if (prstQuantidadeExamesMultiguias == null) {
         return false;
      }

      prstQuantidadeExamesMultiguias.setInt(1, rs.getInt(CODIGOFILIAL));
      prstQuantidadeExamesMultiguias.setInt(2, rs.getInt(CODIGOREQUISICAO));
      prstQuantidadeExamesMultiguias.setString(3, "A");

      if (prstQuantidadeExamesProntosMultiguias == null) {
         return false;
      }

      prstQuantidadeExamesProntosMultiguias.setInt(1, rs.getInt(CODIGOFILIAL));
      prstQuantidadeExamesProntosMultiguias.setInt(2, rs.getInt(CODIGOREQUISICAO));
      prstQuantidadeExamesProntosMultiguias.setString(3, "E");
      prstQuantidadeExamesProntosMultiguias.setString(4, "C");
      prstQuantidadeExamesProntosMultiguias.setString(5, "I");

      //sem conferência, exames de situação 'L' também contam como prontos
      if (conferencia == false) {
         prstQuantidadeExamesProntosMultiguias.setString(6, "L");
      }

      ResultSet rsTodosExames = prstQuantidadeExamesMultiguias.executeQuery();
      ResultSet rsExamesResultado = prstQuantidadeExamesProntosMultiguias.executeQuery();

      if (!rsTodosExames.next() || !rsExamesResultado.next()) {
         return false;
      }

      // e.g. 5 exams outside 'A' and 5 in the ready set passes, while 5 against 4 leaves one
      // pending and nothing is sent; 'A' is neither in the total nor in the ready list.
      if (rsTodosExames.getInt("qtde") != rsExamesResultado.getInt("qtde")) {
         return false;
      }

      // Last, the branch must enable result messages and have a non-blank phrase.
      return rs.getBoolean("enviarWhatsappResultado")
            && !Funcoes.textoVazio(rs.getString(WHATSAPP_RESULTADO));
   }

   /**
    * Appends the numeric values in the order and under the blank tests validaPacienteRequisicao
    * uses for the column names; a non-numeric code throws NumberFormatException.
    */
   private static void addValorPacienteRequisicao(String codigoRequisicao, String codigoPaciente, StringBuilder buf) {
      if (!Funcoes.textoVazio(codigoRequisicao)) {
         buf.append(", ").append(Integer.parseInt(codigoRequisicao));
      }

      if (!Funcoes.textoVazio(codigoPaciente)) {
         buf.append(", ").append(Integer.parseInt(codigoPaciente));
      }
   }

   /**
    * Returns true at once when the branch does not group multi-guide requests, a null setting or a
    * missing branch row counting as not grouping. Otherwise it gathers the related request codes
    * from RecepcaoUtil.verificaMultiGuias and returns whether every non-deleted exam across them
    * is in 'E', 'C', 'A' or 'I'. A failed prepare gives false.
    */
   private static boolean filialPermiteEnviarSeparado(int filial, int requisicao, Statement st) throws SQLException {
      String sql = "select (case when fil_agruparmultiguiawhatsapp is null then false else fil_agruparmultiguiawhatsapp end) as fil_agruparmultiguiawhatsapp "
            + "from filiais_postocoleta where fil_codigo = ?";

      PreparedStatement psMultiguia = getPreparedStatement(st.getConnection(), sql);

      if (psMultiguia == null) {
         return false;
      }

      psMultiguia.setInt(1, filial);
      ResultSet rsFilialMultiguia = null;

      try {
         rsFilialMultiguia = psMultiguia.executeQuery();
         boolean bFilialMultiguia = false;
         if (rsFilialMultiguia.next()) {
            bFilialMultiguia = rsFilialMultiguia.getBoolean("fil_agruparmultiguiawhatsapp");
         }

         //se a filial não possuir o parametro referente ao envio por multiguia, libera o resultado separadamente
         if (!bFilialMultiguia) {
            return true;
         }

         Integer[] integers;
         StringBuilder listaRequisicoes = new StringBuilder();
         integers = RecepcaoUtil.verificaMultiGuias(st, String.valueOf(filial), String.valueOf(requisicao), true);

         // Joins the codes as a comma list, e.g. {101, 102, 105} becomes '101, 102, 105', for the
         // IN clause below.
         for (Integer integer : integers) {
            int requisicaoAtual = integer;

            //somente adiciona a , antes de colocar o código, para evitar que ele coloque uma vírgula depois da ultima multiguia.
            if (!(listaRequisicoes.toString().isEmpty())) {
               listaRequisicoes.append(", ");
            }
            listaRequisicoes.append(requisicaoAtual);
         }

         // The sum counts only matching rows, so equality means all rows match; with no rows the
         // sum is null, the comparison is null and getBoolean gives false.
         StringBuilder buf = new StringBuilder("select (count(*) = sum(case when exr_situacao in ( '");
         buf.append("E").append("', '").append("C").append("', '").append("A").append("', '").append("I").append("' )");
         buf.append(" then 1 end)) as prontos from examerequisicao where fil_codigo = ").append(filial);
         buf.append(" and req_codigo in ( ").append(listaRequisicoes).append(" ) and not exr_excluido");

         // Runs on the caller's st directly, and under JDBC this closes any ResultSet st had open.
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
    * Adds req_codigo and pac_codigo to the literal insert's column list, each only when its code
    * is non-blank.
    */
   private static void validaPacienteRequisicao(String codigoRequisicao, String codigoPaciente, StringBuilder buf) {
      if (!Funcoes.textoVazio(codigoRequisicao)) {
         buf.append(", req_codigo");
      }

      if (!Funcoes.textoVazio(codigoPaciente)) {
         buf.append(", pac_codigo");
      }
   }

   private static boolean tipoAniversarioSenhaWeb(TipoWhatsapp tipoWhatsapp) {
      return tipoWhatsapp.equals(TipoWhatsapp.ANIVERSARIO)
            || tipoWhatsapp.equals(TipoWhatsapp.SENHA_WEB);
   }

   /**
    * Modes 'F' and 'W' get the extra literal insert; a null mode throws NullPointerException.
    */
   private static boolean tipoFilialIntegracao(String tipoWhatsappfilial) {
      return tipoWhatsappfilial.equals("F")
            || tipoWhatsappfilial.equals("W");
   }

   private static boolean tipoRecoletaResultadoRequisicaoAgendamento(TipoWhatsapp tipoWhatsapp) {
      return tipoWhatsapp.equals(TipoWhatsapp.RECOLETA)
            || tipoWhatsapp.equals(TipoWhatsapp.RESULTADO)
            || tipoWhatsapp.equals(TipoWhatsapp.REQUISICAO)
            || tipoWhatsapp.equals(TipoWhatsapp.AGENDAMENTO);
   }

   /**
    * Returns '' for blank input; otherwise the input goes to StringUtil.limpaString with the
    * separators ( ) - space . ; listed.
    */
   public static String limpaCelular(String celular) {
      if (!Funcoes.textoVazio(celular)) {
         return StringUtil.limpaString(
               celular,
               new String[]{"(", ")", "-", " ", ".", ";"});
      }

      return "";
   }
}
