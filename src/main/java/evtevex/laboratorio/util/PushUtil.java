/*
 * Records app push notifications for a patient in the logpushapp table, after checking whether the
 * branch, the patient, the insurance plan and, for results, the exam status allow the message. The
 * two criaLog methods load one row of patient and branch data, with requisition data when a
 * requisition is given, through the static SQL built at class load. They apply the gate matching
 * the TipoPush, fill a lower-case placeholder map with getHashMapCampos and expand the title and
 * text with parseFrasePush. They then call enviarPush to insert the log row and commit or roll
 * back on the connection of the given Statement. The static PreparedStatement fields and the
 * public requisicaoCodigo and pacienteCodigo fields are overwritten by every call, so calls share
 * that state. The isFilial and isBloquear methods are standalone lookups that show any error
 * through ErrorLogger and then return false.
 */
package evtevex.laboratorio.util;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.matricial.MapaResolverExpressoesUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Rotinas auxiliares para envio de push
 */
public class PushUtil {

	/**
	 * Public outcome codes for callers, with distinct values 0 to 3.
	 */
	public static final int PUSH_ENVIADO = 0;
	public static final int PUSH_BLOQUEADO_PACIENTE = 1;
	public static final int PUSH_JA_ENVIADO = 2;
	public static final int PUSH_FILIAL_NAO_PERMITE = 3;

	/**
	 * Selectors read by podeEnviarPushConvenio to pick the convenios flag: 0 reads
	 * bloquearAniversario, 1 reads bloquearRecoleta and 2 reads bloquearResultado.
	 */
	private static final int TIPO_BLOQUEIO_PUSH_CONVENIO_ANIVERSARIO = 0;
	private static final int TIPO_BLOQUEIO_PUSH_CONVENIO_RECOLETA = 1;
	private static final int TIPO_BLOQUEIO_PUSH_CONVENIO_RESULTADO = 2;

	/**
	 * Each of these holds the statement prepared by the most recent call that uses it and is
	 * replaced on the next call; no method here reads a value left by an earlier call.
	 */
	private static PreparedStatement prstDadosPush = null;
	private static PreparedStatement prstDadosPaciente = null;
	private static PreparedStatement prstMultiguiasEnviaramPush = null;
	private static PreparedStatement prstQuantidadeExamesMultiguias = null;
	private static PreparedStatement prstBloqueiosEnvioOPushConvenio = null;
	/**
	 * SQL text built once by the static initializer and prepared again on each use.
	 */
	private static String sqlDadosPush = null;
	private static String sqlDadosPaciente = null;
	private static String sqlMultiguiasEnviaramPush = null;
	private static String sqlQuantidadeExamesMultiguias = null;
	private static String sqlBloqueiosEnvioPushConvenio = null;
	/**
	 * Overwritten at the start of every enviarPush call with the codes it received, even when the
	 * token is empty and nothing is inserted.
	 */
	public static String requisicaoCodigo = null;
	public static String pacienteCodigo = null;

	static {

		// One builder is reused for every query, so each block first resets it with setLength(0);
		// without that, each SQL string would contain the text of the ones before it.
		StringBuilder buf = new StringBuilder();

		{
			buf.setLength(0);

			// Requisition query: one row joining the requisition with its patient and branch, plus
			// the newest appointment row with situation A. The limit 1 with descending agd_codigo
			// keeps a single row when several appointments match. The left join still returns the
			// requisition when there is none, with dataHoraAgenda null.
			buf.append(" select pac.pac_codigo as codigoPaciente ");
			buf.append("       ,pac.pac_cpf as cpfPaciente ");
			buf.append("       ,pac.pac_senhaweb as senhaWebPaciente ");
			buf.append("       ,pac.pac_nome as nomePaciente ");
			buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
			buf.append("       ,pac.pac_celular as celularPaciente ");
			buf.append("       ,pac.pac_tokenpushcelular as tokenPaciente ");
			// COALESCE turns a null block flag into false, so a patient with no setting is not
			// blocked.
			buf.append("       ,COALESCE(pac.pac_bloquearpushapp, false) as bloquearPushPaciente ");
			buf.append("       ,req.req_codigo as codigoRequisicao ");
			buf.append("       ,req.req_senhaweb as senhaWebRequisicao ");
			buf.append("       ,req.req_data as dataRequisicao ");
			buf.append("       ,req.fil_codigo as codigoFilial ");
			buf.append("       ,req.req_codigo as codigoRequisicao ");
			buf.append("       ,req.req_dataentregaprev as dataEntregaPrevistaRequisicao ");
			buf.append("       ,req.req_horaentregaprev as horaEntregaPrevistaRequisicao ");
			// Boolean built from whether the result timestamp is set;
			// criaLogPushComDadosRequisicao uses it to refuse a second result push for the same
			// requisition.
			buf.append("       ,req.req_pushresultadoenviado IS NOT NULL as pushResultadoEnviado ");
			buf.append("       ,cast(req.fil_codigo as varchar) || req.req_codigo as codigoPacienteWeb ");
			// A branch with no enviarpushapp value reads as false, which makes both criaLog
			// methods return false before any type check.
			buf.append("       ,COALESCE(fil.fil_enviarpushapp, false) as enviarPush ");
			buf.append("       ,req.con_codigo as codigoConvenio ");
			buf.append("       ,fil.fil_pushaniversario as enviarPushAniversario ");
			buf.append("       ,fil.fil_pushresultados as enviarPushResultado ");
			buf.append("       ,fil.fil_pushrecoleta as enviarPushRecoleta ");
			buf.append("       ,fil.fil_pushrequisicao as enviarPushRequisicao ");
			buf.append("       ,fil.fil_pushagendamento as enviarPushAgendamento ");
			buf.append("       ,fil.fil_frasepushaniversario as pushAniversario ");
			buf.append("       ,fil.fil_frasepushresultados as pushResultado ");
			buf.append("       ,fil.fil_frasepushrecoleta as pushRecoleta ");
			buf.append("       ,fil.fil_frasepushrequisicao as pushRequisicao ");
			buf.append("       ,fil.fil_frasepushagendamento as pushAgendamento ");
			buf.append("       ,fil.fil_titulopushaniversario as tituloAniversario ");
			buf.append("       ,fil.fil_titulopushresultados as tituloResultado ");
			buf.append("       ,fil.fil_titulopushrecoleta as tituloRecoleta ");
			buf.append("       ,fil.fil_titulopushrequisicao as tituloRequisicao ");
			buf.append("       ,fil.fil_titulopushagendamento as tituloAgendamento ");
			buf.append("       ,agd.agd_datahoraagenda as dataHoraAgenda");
			buf.append("   from requisicao req ");
			buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
			buf.append("   join filiais_postocoleta fil on req.fil_codigo = fil.fil_codigo ");
			buf.append("   left join agendamento agd on req.fil_codigo = agd.fil_codigo and req.req_codigo = agd.req_codigo and agd.agd_situacao = '").append("A").append("'");
			buf.append("  where req.fil_codigo = ? ");
			buf.append("    and req.req_codigo = ? ");
			buf.append(" order by agd.agd_codigo desc limit 1");

			sqlDadosPush = buf.toString();
		}

		{
			buf.setLength(0);

			// Patient-only query for pushes without a requisition. It has no requisition, agenda
			// or delivery columns, which is how possuiColuna in getHashMapCampos tells the two row
			// shapes apart. The plan code here comes from the patient, not from a requisition.
			buf.append(" select pac.pac_codigo as codigoPaciente ");
			buf.append("       ,pac.pac_cpf as cpfPaciente ");
			buf.append("       ,pac.pac_senhaweb as senhaWebPaciente ");
			buf.append("       ,pac.pac_nome as nomePaciente ");
			buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
			buf.append("       ,pac.pac_celular as celularPaciente ");
			buf.append("       ,pac.pac_tokenpushcelular as tokenPaciente ");
			buf.append("       ,COALESCE(pac.pac_bloquearpushapp, false) as bloquearPushPaciente ");
			buf.append("       ,COALESCE(fil.fil_enviarpushapp, false) as enviarPush ");
			buf.append("       ,pac.con_codigo as codigoConvenio ");
			buf.append("       ,fil.fil_codigo as codigoFilial ");
			buf.append("       ,fil.fil_pushaniversario as enviarPushAniversario ");
			buf.append("       ,fil.fil_pushresultados as enviarPushResultado ");
			buf.append("       ,fil.fil_pushrecoleta as enviarPushRecoleta ");
			buf.append("       ,fil.fil_pushrequisicao as enviarPushRequisicao ");
			buf.append("       ,fil.fil_pushresumofinanceiro as enviarPushAgendamento ");
			buf.append("       ,fil.fil_frasepushaniversario as pushAniversario ");
			buf.append("       ,fil.fil_frasepushresultados as pushResultado ");
			buf.append("       ,fil.fil_frasepushrecoleta as pushRecoleta ");
			buf.append("       ,fil.fil_frasepushrequisicao as pushRequisicao ");
			buf.append("       ,fil.fil_frasepushagendamento as pushAgendamento ");
			buf.append("       ,fil.fil_titulopushaniversario as tituloAniversario ");
			buf.append("       ,fil.fil_titulopushresultados as tituloResultado ");
			buf.append("       ,fil.fil_titulopushrecoleta as tituloRecoleta ");
			buf.append("       ,fil.fil_titulopushrequisicao as tituloRequisicao ");
			buf.append("       ,fil.fil_titulopushagendamento as tituloAgendamento ");
			buf.append("   from paciente pac ");
			buf.append("   join filiais_postocoleta fil on pac.fil_codigo = fil.fil_codigo ");
			buf.append("  where pac.fil_codigo = ? ");
			buf.append("    and pac.pac_codigo = ? ");

			sqlDadosPaciente = buf.toString();
		}

		{
			buf.setLength(0);
			// bool_or is true when at least one matching row already has the result timestamp.
			// With no matching rows it yields SQL null, which getBoolean reads as false.
			buf.append(" select bool_or(CASE WHEN req_pushresultadoenviado is null then false else true end) as pushEnviado ");
			buf.append("   from requisicao ");
			buf.append("  where fil_codigo = ? ");
			buf.append("    and req_codigo = ? ");

			sqlMultiguiasEnviaramPush = buf.toString();
		}

		{
			buf.setLength(0);

			// Counts the requisition's non-excluded exams whose situation differs from the third
			// parameter; podeEnviarPushResultado binds it to A and compares the count with the
			// count of ready exams.
			buf.append(" select count(*) as qtde ");
			buf.append("   from examerequisicao ");
			buf.append("  where fil_codigo  = ? ");
			buf.append("    and req_codigo  = ? ");
			buf.append("    and not exr_excluido ");
			buf.append("    and exr_situacao <> ? ");

			sqlQuantidadeExamesMultiguias = buf.toString();
		}

		{
			buf.setLength(0);

			// Per-plan block flags for result, recoleta and birthday pushes, keyed by branch and
			// plan code.
			buf.append(" select con_bloquearpushexamepronto as bloquearResultado");
			buf.append("       ,con_bloquearpushrecoleta as bloquearRecoleta ");
			buf.append("       ,con_bloquearpushaniversario as bloquearAniversario ");
			buf.append("   from convenios ");
			buf.append("  where fil_codigo = ? ");
			buf.append("    and con_codigo = ? ");

			sqlBloqueiosEnvioPushConvenio = buf.toString();
		}

	}

	/**
	 * Registra o push a ser enviado na tabela logpushapp
	 * 
	 * @param componentePai - Formulário solicitante
	 * @param codigoFilial Filial da Requisição
	 * @param codigoRequisicao
	 * @param codigoPaciente
	 * @param token (dispositivo a ser enviado)
	 * @param mensagem - Mensagem a ser enviada
	 * @param tipoPush - identifica o tipo do push
	 * @return Verdadeiro caso o token esteja preenchido e o push seja registrado
	 * @throws NumberFormatException
	 * @throws SQLException
	 */
	public static boolean enviarPush(Component componentePai, String codigoFilial, String token, String titulo, String mensagem, TipoPush tipoPush, Statement st, String codigoRequisicao, String codigoPaciente, String tipoIntegracao) throws NumberFormatException, SQLException {
		// Set before the token check, so these fields reflect the last call, whether or not a row
		// was inserted.
		requisicaoCodigo = codigoRequisicao;
		pacienteCodigo = codigoPaciente;

		// This value is written quoted into lpa_filial and also decides below whether the insert
		// is copied to the integration log.
		String tipoPushFilial = tipoIntegracao;
		// An empty token ends the call with false and no database access.
		if (!Funcoes.textoVazio(token)) {
			// The message passes through textoDB and then textoDBEscape before it is placed in the
			// SQL. The token and title get only textoDBEscape.
			mensagem = StringUtil.textoDB(mensagem);

			StringBuilder buf = new StringBuilder();
			buf.append(" insert into logpushapp ");
			buf.append("  (fil_codigo, lpa_codigo, lpa_datahora, lpa_situacao, lpa_token, lpa_mensagem, lpa_titulo, lpa_origem, req_codigo, pac_codigo, lpa_filial) values (");
			// The branch code must parse as an int. A non-numeric value throws
			// NumberFormatException before anything is inserted, and the patient code at the
			// codigoPaciente value has the same rule.
			buf.append(Integer.parseInt(codigoFilial));
			// Each branch has its own key sequence named from its code, for example branch 3 uses
			// nextval('logpushapp_3_sequence').
			buf.append(", ").append("nextval('logpushapp_").append(Integer.parseInt(codigoFilial)).append("_sequence')");
			buf.append(", current_timestamp");
			// Every row starts with situation E; nothing in this class changes that value.
			buf.append(", '").append("E").append("'");
			buf.append(", ").append(StringUtil.textoDBEscape(token));
			buf.append(", ").append(StringUtil.textoDBEscape(mensagem));
			buf.append(", ").append(StringUtil.textoDBEscape(titulo));
			// lpa_origem stores the push type code, which tells the kinds of push apart in the
			// log.
			buf.append(", ").append(StringUtil.textoDBEscape(tipoPush.getCodigo()));
			// An empty requisition code stores SQL null, as in the patient-only path; otherwise it
			// must parse as an int.
			buf.append(", ").append(Funcoes.textoVazio(codigoRequisicao) ? "null" : String.valueOf(Integer.parseInt(codigoRequisicao)));
			buf.append(", ").append(Integer.parseInt(codigoPaciente));
			buf.append(", '").append(tipoPushFilial).append("'");
			buf.append(")");

			String sqlInsereLog = buf.toString();
			// The SQL carries literal values, so there are no parameters to bind.
			PreparedStatement prstInsereLog = getPreparedStatement(st.getConnection(), sqlInsereLog);
			// The insert runs on the caller's connection without commit, so the criaLog methods
			// decide whether it is kept.
			prstInsereLog.executeUpdate();

			// For integration types F and W, the same insert text is also handed to
			// IntegracaoUtil.insereComandoLog, with the branch code passed as both of its branch
			// arguments.
			if (tipoPushFilial.equals("F") || tipoPushFilial.equals("W")) {
				IntegracaoUtil.insereComandoLog(st, codigoFilial, codigoFilial, buf.toString());
			}

			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param codigoFilial
	 * @param codigoRequisicao
	 * @param tipoPush
	 * @param st Usado para a consulta dos dados e para a inserção do Push na tabela LogPushApp
	 * @param st2 Usado para formatar o código da requisição
	 * @param digitosTuboFilial
	 * @param digitosTuboRequisicao
	 * @param tipoIntegracao
	 * @param exigirConferencia
	 * @return Verdadeiro caso o push seja registrado
	 * @throws Exception
	 */
	public static boolean criaLogPushComDadosRequisicao(String codigoFilial, String codigoRequisicao, TipoPush tipoPush, Statement st, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, String tipoIntegracao, boolean exigirConferencia) throws Exception {

		// Missing inputs throw with a message instead of returning false, so callers can tell bad
		// input apart from a push that is merely not allowed.
		if (Funcoes.textoVazio(codigoFilial)) {
			throw new Exception("Código da filial não informado.");
		}
		if (Funcoes.textoVazio(codigoRequisicao)) {
			throw new Exception("Código da requisição não informado.");
		}
		if (tipoPush == null) {
			throw new Exception("Tipo do Push não informado.");
		}

		// Builds a new statement for the requisition query and binds branch and requisition. Both
		// codes must be numeric, or Integer.parseInt throws.
		prstDadosPush = getPreparedStatement(st.getConnection(), sqlDadosPush);
		prstDadosPush.setInt(1, Integer.parseInt(codigoFilial));
		prstDadosPush.setInt(2, Integer.parseInt(codigoRequisicao));

		ResultSet rs = prstDadosPush.executeQuery();

		// No matching requisition returns false without commit or rollback.
		if (!rs.next()) {
			return false;
		}

		// Validação de acordo com o tipo de envio
		if (!rs.getBoolean("enviarPush")) {
			return false;
		}

		String push = null;
		String titulo = null;

		// Each type gets its own permission check and its own phrase and title columns. A type
		// with no branch here, such as SENHAWEB if it exists, leaves push null and the method
		// returns false just below.
		if (tipoPush.equals(TipoPush.ANIVERSARIO)) {
			if (!podeEnviarPushAniversario(rs, st)) {
				return false;
			}

			push = rs.getString("pushAniversario");
			titulo = rs.getString("tituloAniversario");
		} else if (tipoPush.equals(TipoPush.RECOLETA)) {
			if (!podeEnviarPushRecoleta(rs, st)) {
				return false;
			}

			push = rs.getString("pushRecoleta");
			titulo = rs.getString("tituloRecoleta");
		} else if (tipoPush.equals(TipoPush.RESULTADO)) {
			if (!podeEnviarPushResultado(rs, st, exigirConferencia)) {
				return false;
			}

			// Checked after podeEnviarPushResultado: even when the exams are ready, a requisition
			// already stamped with a result push gets no second one.
			if (rs.getBoolean("pushResultadoEnviado")) {
				return false;
			}

			push = rs.getString("pushResultado");
			titulo = rs.getString("tituloResultado");
		} else if (tipoPush.equals(TipoPush.REQUISICAO)) {
			if (!podeEnviarPushRequisicao(rs)) {
				return false;
			}

			push = rs.getString("pushRequisicao");
			titulo = rs.getString("tituloRequisicao");
		} else if (tipoPush.equals(TipoPush.AGENDAMENTO)) {
			if (!podeenviarPushAgendamento(rs)) {
				return false;
			}

			push = rs.getString("pushAgendamento");
			titulo = rs.getString("tituloAgendamento");
		}

		// A null or empty phrase means no message was chosen or configured.
		if (Funcoes.textoVazio(push)) {
			return false;
		}
		String token = rs.getString("tokenPaciente");
		String codigoPaciente = rs.getString("codigoPaciente");

		// The permission checks already require a non-empty token through podeEnviarPushPaciente;
		// this keeps the same rule before the insert.
		if (Funcoes.textoVazio(push) || isTokenVazio(token)) {
			return false;
		}

		// Efetua o "parse" dos campos que serão alterados
		HashMap<String, Object> hash = getHashMapCampos(codigoFilial, rs, st2, digitosTuboFilial, digitosTuboRequisicao);
		// Title and text are expanded with the same map, so both can use the same placeholders.
		boolean enviado = enviarPush(null, codigoFilial, token, parseFrasePush(titulo, hash), parseFrasePush(push, hash), tipoPush, st, codigoRequisicao, codigoPaciente, tipoIntegracao);
		if (enviado) {
			// A result push stamps the requisition inside the same transaction as the log insert,
			// so the commit keeps both or the rollback drops both.
			if (tipoPush.equals(TipoPush.RESULTADO)) {
				atualizarRequisicaoPushResultadoEnviado(st, codigoFilial, codigoRequisicao);
			}
			st.getConnection().commit();
			return true;
		} else {
			st.getConnection().rollback();
			return false;
		}

	}

	/**
	 * Stores the current client time as yyyy-MM-dd HH:mm:ss in req_pushresultadoenviado. Once set,
	 * pushResultadoEnviado and sqlMultiguiasEnviaramPush both read it as already sent. The branch
	 * and requisition text go straight into the SQL, so both must be numeric strings.
	 */
	private static void atualizarRequisicaoPushResultadoEnviado(Statement st, String codigoFilial, String requisicao) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" update requisicao ");
		buf.append("    set req_pushresultadoenviado = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
		buf.append("  where fil_codigo = ").append(codigoFilial);
		buf.append("    and req_codigo = ").append(requisicao);
		st.executeUpdate(buf.toString());
	}

	@SuppressWarnings("unused")
	private static boolean podeReenviarPushResultado(ResultSet rs, Statement st) throws Exception {
		boolean podeEnviarPushPaciente = podeEnviarPushPaciente(rs);
		boolean podeEnviaSmsConvenio = podeEnviarPushConvenio(rs, st, TIPO_BLOQUEIO_PUSH_CONVENIO_RESULTADO);
		return podeEnviarPushPaciente && podeEnviaSmsConvenio;
	}

	/**
	 * Moves the cursor to the first row and accepts it only when the branch sends pushes; callers
	 * must read from the current row afterwards without calling next again.
	 */
	private static boolean validarResultSet(ResultSet rs) throws SQLException {
		if (!rs.next()) {
			return false;
		}
		// Validação de acordo com o tipo de envio
		if (!rs.getBoolean("enviarPush")) {
			return false;
		}
		return true;
	}

	/**
	 * Prepara o statement de dados do paciente quando a requisição é vazia
	 * ou o de dados da requisição caso contrário.
	 * @param filial
	 * @param requisicao
	 * @param paciente
	 * @param st
	 * @throws SQLException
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
		String sql;
		sql = sqlDadosPaciente;
		prstDadosPaciente = getPreparedStatement(st.getConnection(), sql);
		prstDadosPaciente.setInt(1, Integer.parseInt(filial));
		prstDadosPaciente.setInt(2, Integer.parseInt(paciente));
	}

	private static void preparaStatelemteDadoSms(String filial, String requisicao, Statement st) throws SQLException {
		String sql;
		sql = sqlDadosPush;
		prstDadosPaciente = getPreparedStatement(st.getConnection(), sql);
		prstDadosPaciente.setInt(1, Integer.parseInt(filial));
		prstDadosPaciente.setInt(2, Integer.parseInt(requisicao));
	}

	/**
	 * Throws the same messages as the inline checks in criaLogSmsSemDadosRequisicao.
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
	 * 
	 * @param codigoFilial
	 * @param codigoPaciente
	 * @param tipoPush
	 * @param st Usado para a consulta dos dados e para a inserção do Push na tabela LogPushApp
	 * @param st2 Usado para formatar o código da requisição
	 * @param digitosTuboFilial
	 * @param digitosTuboRequisicao
	 * @param tipoIntegracao
	 * @param exigirConferencia
	 * @return Verdadeiro caso o push seja registrado
	 * @throws Exception Quando a filial ou o paciente não forem informados ou a consulta falhar
	 */
	public static boolean criaLogSmsSemDadosRequisicao(String codigoFilial, String codigoPaciente, TipoPush tipoPush, Statement st, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, String tipoIntegracao, boolean exigirConferencia) throws Exception {

		// Patient-only counterpart of criaLogPushComDadosRequisicao. It uses the patient query,
		// passes a null requisition code to enviarPush and never stamps a result timestamp.
		if (Funcoes.textoVazio(codigoFilial)) {
			throw new Exception("Código da filial não informado.");
		}
		if (Funcoes.textoVazio(codigoPaciente)) {
			throw new Exception("Código do paciente não informado.");
		}

		prstDadosPaciente = getPreparedStatement(st.getConnection(), sqlDadosPaciente);
		prstDadosPaciente.setInt(1, Integer.parseInt(codigoFilial));
		prstDadosPaciente.setInt(2, Integer.parseInt(codigoPaciente));

		ResultSet rs = prstDadosPaciente.executeQuery();

		// No patient row returns false without commit or rollback.
		if (!rs.next()) {
			return false;
		}

		// Validação de acordo com o tipo de envio
		if (!rs.getBoolean("enviarPush")) {
			return false;
		}

		String push = null;
		String titulo = null;

		// No AGENDAMENTO branch exists here, so that type ends with push null and returns false.
		if (tipoPush.equals(TipoPush.ANIVERSARIO)) {
			if (!podeEnviarPushAniversario(rs, st)) {
				return false;
			}

			push = rs.getString("pushAniversario");
			titulo = rs.getString("tituloAniversario");
		} else if (tipoPush.equals(TipoPush.RECOLETA)) {
			if (!podeEnviarPushRecoleta(rs, st)) {
				return false;
			}

			push = rs.getString("pushRecoleta");
			titulo = rs.getString("tituloRecoleta");
		} else if (tipoPush.equals(TipoPush.RESULTADO)) {
			if (!podeEnviarPushResultado(rs, st, exigirConferencia)) {
				return false;
			}

			push = rs.getString("pushResultado");
			titulo = rs.getString("tituloResultado");
		} else if (tipoPush.equals(TipoPush.REQUISICAO)) {
			if (!podeEnviarPushRequisicao(rs)) {
				return false;
			}

			push = rs.getString("pushRequisicao");
			titulo = rs.getString("tituloRequisicao");
		}

		if (Funcoes.textoVazio(push)) {
			return false;
		}
		String token = rs.getString("tokenPaciente");
		// Stays null, so the log row stores a null req_codigo.
		String codigoRequisicao = null;

		if (Funcoes.textoVazio(push) || isTokenVazio(token)) {
			return false;
		}

		// Efetua o "parse" dos campos que serão alterados
		HashMap<String, Object> hash = getHashMapCampos(codigoFilial, rs, st2, digitosTuboFilial, digitosTuboRequisicao);
		boolean enviado = enviarPush(null, codigoFilial, token, parseFrasePush(titulo, hash), parseFrasePush(push, hash), tipoPush, st, codigoRequisicao, codigoPaciente, tipoIntegracao);
		if (enviado) {
			// The commit and rollback act on the whole connection of st, including any earlier
			// uncommitted work by the caller on it.
			st.getConnection().commit();
			return true;
		}

		else {
			st.getConnection().rollback();
			return false;
		}

	}

	/**
	 * Requisition pushes need only the patient gate, the branch flag and a phrase; the plan block
	 * table is not consulted.
	 */
	private static boolean podeEnviarPushRequisicao(ResultSet rs) throws Exception {
		return podeEnviarPushPaciente(rs) && rs.getBoolean("enviarPushRequisicao") && !Funcoes.textoVazio(rs.getString("pushRequisicao"));
	}

	private static boolean podeenviarPushAgendamento(ResultSet rs) throws Exception {
		return podeEnviarPushPaciente(rs) && rs.getBoolean("enviarPushAgendamento") && !Funcoes.textoVazio(rs.getString("pushAgendamento"));
	}

	@SuppressWarnings("unused")
	private static boolean podeEnviarPushSenhaWeb(ResultSet rs) throws Exception {
		return podeEnviarPushPaciente(rs) && rs.getBoolean("enviarPushSenhaWeb") && !Funcoes.textoVazio(rs.getString("pushSenhaWeb"));
	}

	/**
	 * Result gate, in order: patient gate, multiguide readiness through
	 * filialPermiteEnviarSeparado, ResultadosUtil.notificacaoJaEnviada, plan result block,
	 * already-sent flag, then equal exam counts. The first failing step returns false, so later
	 * queries run only when earlier ones pass.
	 */
	private static boolean podeEnviarPushResultado(ResultSet rs, Statement st, boolean exigirConferencia) throws Exception {
		boolean podeEnviarPushPaciente = podeEnviarPushPaciente(rs);

		if (!podeEnviarPushPaciente) {
			return false;
		} else {
			// verifica se o push já foi enviado
			if (filialPermiteEnviarSeparado(rs.getInt("codigofilial"), rs.getInt("codigorequisicao"), st)) {
				if (ResultadosUtil.notificacaoJaEnviada(rs.getInt("codigofilial"), rs.getInt("codigorequisicao"), st, "fil_agrupamultiguiapushapp", "req_pushresultadoenviado")) {
					return false;
				}

				boolean podeEnviaPushConvenio = podeEnviarPushConvenio(rs, st, TIPO_BLOQUEIO_PUSH_CONVENIO_RESULTADO);

				if (!podeEnviaPushConvenio) {
					return false;
				}
				// Both shared statements are prepared again on every call, binding to the
				// connection of the current st.
				prstMultiguiasEnviaramPush = getPreparedStatement(st.getConnection(), sqlMultiguiasEnviaramPush);
				prstQuantidadeExamesMultiguias = getPreparedStatement(st.getConnection(), sqlQuantidadeExamesMultiguias);

				// The ready-exam query is built per call because its IN list has three or four
				// markers, depending on whether conferral is required.
				StringBuilder buf = new StringBuilder();
				buf.append(" select count(*) as qtde ");
				buf.append("   from examerequisicao ");
				buf.append("  where fil_codigo = ? ");
				buf.append("    and req_codigo = ? ");
				buf.append("    and not exr_excluido ");
				buf.append("    and exr_situacao in (?, ?, ?");

				// Without required conferral, situation L also counts as ready, which adds a
				// fourth marker bound to L below.
				if (!exigirConferencia) {
					buf.append(", ?");
				}

				buf.append(")");

				String sqlQuantidadeExamesProntosMultiguias = buf.toString();
				PreparedStatement prstQuantidadeExamesProntosMultiguias = getPreparedStatement(st.getConnection(), sqlQuantidadeExamesProntosMultiguias);

				prstMultiguiasEnviaramPush.setInt(1, rs.getInt("codigofilial"));
				prstMultiguiasEnviaramPush.setInt(2, rs.getInt("codigorequisicao"));

				{
					ResultSet rsMultiguiasEnviaramSms = null;
					try {
						rsMultiguiasEnviaramSms = prstMultiguiasEnviaramPush.executeQuery();
						// Any requisition row already carrying the result timestamp stops the
						// push.
						if (rsMultiguiasEnviaramSms.next() && rsMultiguiasEnviaramSms.getBoolean("pushEnviado")) {
							return false;
						}
					} finally {
						if (rsMultiguiasEnviaramSms != null) {
							rsMultiguiasEnviaramSms.close();
						}
					}
				}

				// Total counts the exams not in situation A. Ready counts those in E, C, I, and L
				// when conferral is not required.
				prstQuantidadeExamesMultiguias.setInt(1, rs.getInt("codigofilial"));
				prstQuantidadeExamesMultiguias.setInt(2, rs.getInt("codigorequisicao"));
				prstQuantidadeExamesMultiguias.setString(3, "A");

				prstQuantidadeExamesProntosMultiguias.setInt(1, rs.getInt("codigofilial"));
				prstQuantidadeExamesProntosMultiguias.setInt(2, rs.getInt("codigorequisicao"));
				prstQuantidadeExamesProntosMultiguias.setString(3, "E");
				prstQuantidadeExamesProntosMultiguias.setString(4, "C");
				prstQuantidadeExamesProntosMultiguias.setString(5, "I");

				if (!exigirConferencia) {
					prstQuantidadeExamesProntosMultiguias.setString(6, "L");
				}

				final ResultSet rsTodosExames = prstQuantidadeExamesMultiguias.executeQuery();
				final ResultSet rsExamesResultado = prstQuantidadeExamesProntosMultiguias.executeQuery();

				if (rsTodosExames.next() && rsExamesResultado.next()) {
					// Counts must match exactly. For example, 5 exams outside A with 4 ready gives
					// 5 ≠ 4 and returns false. With exigirConferencia false and the fifth exam in
					// L, both counts are 5 and the check goes on.
					if (rsTodosExames.getInt("qtde") != rsExamesResultado.getInt("qtde")) {
						return false;
					} else {
						// The patient and plan values are already true at this point, so only the
						// branch result flag and the phrase can still reject.
						return podeEnviarPushPaciente && podeEnviaPushConvenio && rs.getBoolean("enviarPushResultado") && !Funcoes.textoVazio(rs.getString("pushResultado"));
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Verifica se, para a requisição X e a filial W, o Push pode ser dado
	 * de forma separada.
	 * @param filial
	 * @param requisicao
	 * @param st
	 * @return verdadeiro se a filial não agrupa multiguias ou se todos os exames das multiguias estão prontos
	 * @throws SQLException
	 */
	private static boolean filialPermiteEnviarSeparado(int filial, int requisicao, Statement st) throws SQLException {
		String sql = "select coalesce(fil_agrupamultiguiapushapp, false) as fil_agrupamultiguiapushapp from filiais_postocoleta where fil_codigo = ?";
		PreparedStatement psMultiguia = getPreparedStatement(st.getConnection(), sql);
		psMultiguia.setInt(1, filial);
		ResultSet rsFilialMultiguia = null;
		try {
			rsFilialMultiguia = psMultiguia.executeQuery();
			boolean bFilialMultiguia = false;
			if (rsFilialMultiguia.next()) {
				bFilialMultiguia = rsFilialMultiguia.getBoolean("fil_agrupamultiguiapushapp");
			}
			if (!bFilialMultiguia) {
				return true;
			}

			StringBuilder listaRequisicoes = new StringBuilder();

			// Joins the codes into a comma list, for example 10, 11 and 12 become "10, 11, 12",
			// for the IN clause below.
			for (int requisicaoAtual : RecepcaoUtil.verificaMultiGuias(st, String.valueOf(filial), String.valueOf(requisicao), true)) {
				if (!listaRequisicoes.toString().isEmpty()) {
					listaRequisicoes.append(", ");
				}
				listaRequisicoes.append(requisicaoAtual);
			}

			StringBuilder buf = new StringBuilder("select (count(*) = sum(case when exr_situacao in ( '");
			buf.append("E").append("', '").append("C").append("', '").append("A").append("', '").append("I").append("' )");
			buf.append(" then 1 end)) as prontos from examerequisicao where fil_codigo = ").append(filial);
			buf.append(" and req_codigo in ( ").append(listaRequisicoes).append(" ) and not exr_excluido");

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
	 * A null plan code means no plan restriction. A plan with no convenios row, or a selector
	 * outside 0 to 2, is also allowed. A null block flag is read as false, so the push is allowed.
	 */
	private static boolean podeEnviarPushConvenio(ResultSet rs, Statement st, int tipoBloqueioSmsConvenioResultado) throws Exception {
		if (rs.getString("codigoConvenio") == null) {
			return true;
		}

		prstBloqueiosEnvioOPushConvenio = getPreparedStatement(st.getConnection(), sqlBloqueiosEnvioPushConvenio);

		prstBloqueiosEnvioOPushConvenio.setInt(1, rs.getInt("codigoFilial"));
		prstBloqueiosEnvioOPushConvenio.setInt(2, rs.getInt("codigoConvenio"));

		ResultSet rsBloqueioEnvioSmsConvenio = null;
		try {
			rsBloqueioEnvioSmsConvenio = prstBloqueiosEnvioOPushConvenio.executeQuery();

			if (!rsBloqueioEnvioSmsConvenio.next()) {
				return true;
			}

			if (tipoBloqueioSmsConvenioResultado == TIPO_BLOQUEIO_PUSH_CONVENIO_RESULTADO) {
				return !rsBloqueioEnvioSmsConvenio.getBoolean("bloquearResultado");
			} else if (tipoBloqueioSmsConvenioResultado == TIPO_BLOQUEIO_PUSH_CONVENIO_ANIVERSARIO) {
				return !rsBloqueioEnvioSmsConvenio.getBoolean("bloquearAniversario");
			} else if (tipoBloqueioSmsConvenioResultado == TIPO_BLOQUEIO_PUSH_CONVENIO_RECOLETA) {
				return !rsBloqueioEnvioSmsConvenio.getBoolean("bloquearRecoleta");
			} else {
				return true;
			}
		} finally {
			if (rsBloqueioEnvioSmsConvenio != null) {
				rsBloqueioEnvioSmsConvenio.close();
			}
		}
	}

	/**
	 * Recoleta needs the patient gate, no plan recoleta block, the branch recoleta flag and a
	 * non-empty recoleta phrase, all of them together.
	 */
	private static boolean podeEnviarPushRecoleta(ResultSet rs, Statement st) throws Exception {
		return podeEnviarPushPaciente(rs) && podeEnviarPushConvenio(rs, st, TIPO_BLOQUEIO_PUSH_CONVENIO_RECOLETA) && rs.getBoolean("enviarPushRecoleta") && !Funcoes.textoVazio(rs.getString("pushRecoleta"));
	}

	/**
	 * Base rule used by every type: the patient is not blocked and has a non-empty device token.
	 */
	private static boolean podeEnviarPushPaciente(ResultSet rs) throws Exception {
		return !rs.getBoolean("bloquearPushPaciente") && !Funcoes.textoVazio(rs.getString("tokenPaciente"));
	}

	/**
	 * Same structure as the recoleta gate, using the birthday block, flag and phrase.
	 */
	private static boolean podeEnviarPushAniversario(ResultSet rs, Statement st) throws Exception {
		return podeEnviarPushPaciente(rs) && podeEnviarPushConvenio(rs, st, TIPO_BLOQUEIO_PUSH_CONVENIO_ANIVERSARIO) && rs.getBoolean("enviarPushAniversario") && !Funcoes.textoVazio(rs.getString("pushAniversario"));
	}

	@SuppressWarnings("deprecation")
	private static HashMap<String, Object> getHashMapCampos(String filial, ResultSet rs, Statement st, int digitosTuboFilial, int digitosTuboRequisicao) throws SQLException {
		HashMap<String, Object> mapa = new HashMap<String, Object>();

		// codigoPaciente is read as text, so the value is the database code exactly as returned.
		mapa.put("codigopaciente", rs.getString("codigoPaciente"));
		StringBuilder buf = new StringBuilder();
		// codigopacienteweb is the filial code followed by the requisition code, each passed
		// through Funcoes.preencheZero with its own digit count; a row without a requisition has none.
		boolean possuiRequisicao = possuiColuna(rs, "codigoRequisicao");
		if (possuiRequisicao) {
			buf.append(Funcoes.preencheZero(rs.getString("codigoFilial"), digitosTuboFilial));
			buf.append(Funcoes.preencheZero(rs.getString("codigoRequisicao"), digitosTuboRequisicao));
			mapa.put("codigopacienteweb", buf.toString());
		}
		mapa.put("cpfpaciente", rs.getString("cpfPaciente"));
		mapa.put("senhawebpaciente", rs.getString("senhaWebPaciente"));
		mapa.put("nomepaciente", rs.getString("nomePaciente"));
		// Holds the social name when present, otherwise the plain name, otherwise an empty string.
		mapa.put("nomesocialpaciente", getNomeSocial(rs));

		// The patient-only row stops here, so requisition placeholders in its phrases resolve to
		// empty text in bracket mode.
		if (!possuiRequisicao) {
			return mapa;
		}

		// codigorequisicao is formatted by IntegracaoUtil.formataCodigoRequisicao with the second
		// Statement, which is why callers pass st2 separately.
		if (!Funcoes.textoVazio(rs.getString("codigoRequisicao"))) {
			String codigo = IntegracaoUtil.formataCodigoRequisicao(filial, rs.getString("codigoRequisicao"), st, digitosTuboFilial, digitosTuboRequisicao);
			mapa.put("codigorequisicao", codigo);
		}

		mapa.put("senhawebrequisicao", rs.getString("senhaWebRequisicao"));
		mapa.put("datarequisicao", Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataRequisicao")));

		// Optional dates, hours and agenda time are added only when present; an absent key makes
		// the bracket placeholder empty.
		if (!Funcoes.textoVazio(rs.getString("dataEntregaPrevistaRequisicao"))) {
			mapa.put("dataentregaprevistarequisicao", Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataEntregaPrevistaRequisicao")));
		}

		if (!Funcoes.textoVazio(rs.getString("horaEntregaPrevistaRequisicao"))) {
			mapa.put("horaentregaprevistarequisicao", Funcoes.formataDataHora("HH:mm", rs.getString("horaEntregaPrevistaRequisicao")));
		}

		if (!Funcoes.textoVazio(rs.getString("dataHoraAgenda"))) {
			mapa.put("datahoraagenda", Funcoes.formataDataEHora(rs.getString("dataHoraAgenda")));
		}

		return mapa;
	}

	/**
	 * Matches column labels case-insensitively over JDBC's 1-based indexes, using metadata only,
	 * so it works without reading any value.
	 */
	private static boolean possuiColuna(ResultSet rs, String coluna) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			if (coluna.equalsIgnoreCase(md.getColumnLabel(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty or null social name falls back to the registered name, then to an empty string, so the
	 * map never holds null for this key.
	 */
	private static String getNomeSocial(ResultSet rs) throws SQLException {
		if (!Funcoes.textoVazio(rs.getString("nomeSocialPaciente"))) {
			return rs.getString("nomeSocialPaciente");
		} else if (!Funcoes.textoVazio(rs.getString("nomePaciente"))) {
			return rs.getString("nomePaciente");
		}
		return "";
	}

	/**
	 * Efetua a substituição dos valores dos campos identificadores
	 * @param fraseOriginal Frase original
	 * @param valores Relação original dos valores dos campos
	 * @return String
	 */
	public static String parseFrasePush(String fraseOriginal, Map<String, Object> valores) {
		// fraseOriginal must not be null, since the StringBuilder constructor is given it
		// directly.
		StringBuilder novaFrase = new StringBuilder(fraseOriginal);
		// verifica pela sequência 2! se a frase do push é dinâmica
		if (fraseOriginal.contains("2!")) {
			StringBuilder bui = new StringBuilder();
			// Dynamic mode: MapaResolverExpressoesUtil resolves the expressions against the field
			// list that SMSUtil.getInformacoesSMS derives from the same map. Accents are stripped
			// from each piece, and the pieces are joined with no separator.
			String[] expressoes = MapaResolverExpressoesUtil.resolverExpressoes(fraseOriginal, MapaResolverExpressoesUtil.getCampos(SMSUtil.getInformacoesSMS(valores)), null, valores, false);
			for (int i = 0; i < expressoes.length; i++) {
				expressoes[i] = StringUtil.removerAcentos(expressoes[i]);
			}
			MapaResolverExpressoesUtil.adicionarStrings(bui, expressoes, "", false);
			novaFrase = bui;
		} else {
			int pos = -1;
			// Bracket mode: each [name] is replaced by the value for the trimmed, lower-cased
			// name, or by empty text. For example, "Resultado de [ NomePaciente ]" looks up
			// nomepaciente. The search restarts at the start of the text each time, so a value
			// containing [ is processed again. A [ with no later ] gives posFim -1, and substring
			// then throws.
			while ((pos = novaFrase.indexOf("[")) > -1) {
				int posFim = novaFrase.indexOf("]", pos);
				String chave = novaFrase.substring(pos + 1, posFim);
				String valor = chave != null && valores.get(chave.trim().toLowerCase()) != null ? (String) valores.get(chave.trim().toLowerCase()) : "";
				novaFrase.delete(pos, posFim + 1);
				novaFrase.insert(pos, valor);
			}
		}
		return novaFrase.toString();
	}

	/**
	 * Verifica se a filial está configurada para enviar push de resultados prontos
	 * @param codigoFilial
	 * @param st Statement a ser utilizado
	 * @return verdadeiro em caso da filial estar aprovada para enviar Push
	 */
	public static boolean isFilialEnviarPushResultadoPronto(String codigoFilial, Statement st) {
		// Returns true only when a branch row exists and both fil_enviarPush and
		// fil_pushresultados are true. Any exception, including a non-numeric code, is shown to
		// the user and leaves false.
		boolean retorno = false;
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select fil_enviarPush ");
			buf.append("       ,fil_pushresultados ");
			buf.append("   from filiais_postocoleta ");
			buf.append("  where fil_codigo = ? ");

			PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
			prstEnviar.setInt(1, Integer.parseInt(codigoFilial));
			ResultSet rs = null;
			try {
				rs = prstEnviar.executeQuery();
				if (rs.next()) {
					retorno = rs.getBoolean("fil_enviarPush") && rs.getBoolean("fil_pushresultados");
				} else {
					retorno = false;
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar se a filial envia push de resultados prontos.\n" + e.getMessage(), e.getStackTrace());
		}

		return retorno;
	}

	/**
	 * Verifica se a filial está configurada para enviar push de recoleta
	 * @param codigoFilial Código da Filial a ser verificada
	 * @param st Statement
	 */

	public static boolean isFilialEnviarPushRecoleta(String codigoFilial, Statement st) {
		// Same pattern as the result check, reading the recoleta flag. The error message is only
		// the exception text.
		boolean retorno = false;
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select fil_enviarPush ");
			buf.append("       ,fil_pushrecoleta ");
			buf.append("   from filiais_postocoleta ");
			buf.append("  where fil_codigo = ? ");

			PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
			prstEnviar.setInt(1, Integer.parseInt(codigoFilial));
			ResultSet rs = null;
			try {
				rs = prstEnviar.executeQuery();
				if (rs.next()) {
					retorno = rs.getBoolean("fil_enviarPush") && rs.getBoolean("fil_pushrecoleta");
				} else {
					retorno = false;
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return retorno;
	}

	/**
	 * Verifica se a filial está configurada para enviar push de aniversariantes
	 * @param codigoFilial Código da Filial a ser verificada
	 * @param st Statement
	 */
	public static boolean isFilialEnviarPushAniversario(String codigoFilial, Statement st) {
		// Same pattern, reading the birthday flag; a missing branch or a null flag gives false.
		boolean retorno = false;
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select fil_enviarPush ");
			buf.append("       ,fil_pushaniversario ");
			buf.append("   from filiais_postocoleta ");
			buf.append("  where fil_codigo = ? ");

			PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
			prstEnviar.setInt(1, Integer.parseInt(codigoFilial));
			ResultSet rs = null;
			try {
				rs = prstEnviar.executeQuery();
				if (rs.next()) {
					retorno = rs.getBoolean("fil_enviarPush") && rs.getBoolean("fil_pushaniversario");
				} else {
					retorno = false;
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return retorno;
	}

	/**
	 * Verifica se o destino ou o médico da requisição bloqueiam o push de recoleta
	 * 
	 * @param codigoFilial Código da Filial a ser verificada
	 * @param codigRequisicao Código da Requisição a ser verificada
	 * @param st Statement
	 */
	public static boolean isBloquearPushRecoleta(String codigoFilial, String codigRequisicao, Statement st) {
		// Both joins are inner, so a requisition missing its destination or its doctor yields no
		// row and reports not blocked. Either flag set blocks; the loop keeps the value of the
		// last row returned.
		boolean retorno = false;

		try {
			StringBuilder buf = new StringBuilder();
			buf.append("select coalesce(d.des_bloquearpushrecoleta, false) as des_bloquearpushrecoleta, coalesce(m.med_bloquearpushrecoleta, false) as med_bloquearpushrecoleta");
			buf.append(" from requisicao r ");
			buf.append(" inner join destino d on d.des_codigo = r.des_codigo and r.fil_codigo = d.fil_codigo");
			buf.append(" inner join medico m on m.med_crm = r.med_crm and r.fil_codigo = m.fil_codigo");
			buf.append("    and r.med_conselho= m.med_conselho and r.med_uf= m.med_uf ");
			buf.append(" where r.fil_codigo = ? and r.req_codigo = ? ");

			PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
			prstEnviar.setInt(1, Integer.parseInt(codigoFilial));
			prstEnviar.setInt(2, Integer.parseInt(codigRequisicao));
			ResultSet rs = null;
			try {
				rs = prstEnviar.executeQuery();
				while (rs.next()) {
					retorno = rs.getBoolean("des_bloquearpushrecoleta") || rs.getBoolean("med_bloquearpushrecoleta");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return retorno;
	}

	/**
	 * Exam-ready counterpart of isBloquearPushRecoleta, with the same joins, the same rule that
	 * either flag blocks, and false after any error.
	 */
	public static boolean isBloquearPushExamePronto(String codigoFilial, String codigRequisicao, Statement st) {
		boolean retorno = false;
		try {
			StringBuilder buf = new StringBuilder();
			buf.append("select coalesce(d.des_bloquearpushexamepronto, false) as des_bloquearpushexamepronto, coalesce(m.med_bloquearpushexamepronto, false) as med_bloquearpushexamepronto");
			buf.append(" from requisicao r ");
			buf.append(" inner join destino d on d.des_codigo = r.des_codigo and r.fil_codigo = d.fil_codigo");
			buf.append(" inner join medico m on m.med_crm = r.med_crm and r.fil_codigo = m.fil_codigo");
			buf.append("    and r.med_conselho= m.med_conselho and r.med_uf= m.med_uf ");
			buf.append(" where r.fil_codigo = ? and r.req_codigo = ? ");

			PreparedStatement prstEnviar = getPreparedStatement(st.getConnection(), buf.toString());
			prstEnviar.setInt(1, Integer.parseInt(codigoFilial));
			prstEnviar.setInt(2, Integer.parseInt(codigRequisicao));
			ResultSet rs = null;
			try {
				rs = prstEnviar.executeQuery();
				while (rs.next()) {
					retorno = rs.getBoolean("des_bloquearpushexamepronto") || rs.getBoolean("med_bloquearpushexamepronto");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
		return retorno;
	}

	/**
	 * Uses the same empty-text rule as the other checks, so the token gates and this method agree.
	 */
	public static boolean isTokenVazio(String token) {
		return Funcoes.textoVazio(token);
	}

	/**
	 * Every statement here is scroll-insensitive and read-only. On SQLException the error is
	 * dropped and null is returned, so the caller's next call on it throws NullPointerException
	 * rather than SQLException.
	 */
	public static PreparedStatement getPreparedStatement(Connection conexao, String sql) {
		try {
			return conexao.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException ex) {
			return null;
		}
	}

}
