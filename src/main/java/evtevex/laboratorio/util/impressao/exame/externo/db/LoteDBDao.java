/*
 * Decides whether the exams of a request still need sending to an external laboratory that uses
 * the DBV2 protocol, and lists the batch records already sent for a request. The queries widen a
 * request code into the codes of its auxiliary guides through RecepcaoUtil.verificaMultiGuias:
 * haExamesEnviarDB always does this, and verificaExamesComLote does it only when grouping applies.
 * The SQL is then built as text and run on the Statement the caller passes in. The lab's
 * configuration text is read with StringUtil.getValor, and its enviarLoteWebservice and
 * enviarLotePelaRequisicao flags gate the answer. isEnvioAutomaticoDB also probes the configured
 * web service with an HTTP GET in comunicacaoOk, which shows a warning message for every outcome
 * except status 200.
 */
package evtevex.laboratorio.util.impressao.exame.externo.db;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no fields. Every method works only on the Statement it is given, so a new query on that
 * Statement closes any ResultSet it opened before.
 */
public class LoteDBDao {
	

	
	/*
	 * Verifica se ha exames da requisicao (e de suas guias auxiliares) a enviar ao laboratorio externo DB.
	 */
	public boolean haExamesEnviarDB(
			String codigoFilial, 
			String codigoRequisicao,
			String[] exames, 
			Statement st, 
			boolean isApoioWeb) throws SQLException {
		
		Integer[] multiguia = null;
		
		try {
			// A failure here is logged to the user and then rethrown unchanged, so the caller
			// still sees the original SQLException.
			multiguia = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true, false);	/* recuperar todos os codigos das guias auxiliares */
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
					"Nâo foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
			throw e1;
		}
		
		// Sorting only fixes the order of the IN list. For example, guides {12, 10, 11} become
		// "10,11,12".
		Arrays.sort(multiguia);
		String guias = StringUtil.implode(Arrays.asList(multiguia), ",");

		StringBuilder buf = new StringBuilder();
		
		// haExame is true when the exam has no batch yet, the request batch has no web service
		// reply, or either batch was reversed. The descending order puts a true row first, so only
		// the first row is read.
		buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null or lr.leq_dataestorno is not null or lote.ler_datahoraestorno is not null) as haExame ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
		buf.append(" left join loteexternorequisicao lr on lr.fil_codigo = req.fil_codigo and lr.req_codigo = req.req_codigo and lr.lae_codigo = ele.lae_codigo");
		buf.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
		buf.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_codigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_Codigo = lote.fil_codigo ");
		// codigoNumerico rejects a null or non-numeric branch code with an SQLException before
		// anything runs, so only digits reach the SQL text.
		buf.append("  where exr.fil_codigo = ").append(codigoNumerico(codigoFilial));
		buf.append("    and req.req_codigo IN (").append(guias).append(") ");
		buf.append("    and (lr.leq_dataestorno is null or lote.ler_datahoraestorno is null)");
		buf.append("    and (not req.req_excluida or req.req_origemagendamento) ");
		buf.append("    and not exr.exr_excluido ");
		// Keeps exams that are not in a batch, or whose request batch already got a web service
		// reply.
		buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is not null) ");
		buf.append("    and exr.exr_dataloteexterno is null");
		buf.append("    and lab.lae_protocolo = '").append(Protocolo.DBV2).append("' ");
		buf.append("    and (lab.lae_inativo is null or not lab.lae_inativo) ");
		buf.append("    and exr.exa_codigo in (");
		// A single code takes the else branch. exames must hold at least one element, because
		// exames[0] is read directly when there is one or none.
		if (null != exames && exames.length > 1) {
			for (int i = 0; i < exames.length; i++) {
				if (i > 0) buf.append(",");
				buf.append(StringUtil.textoDBEscape(exames[i]));
			}
			buf.append(")");
		} else {
			buf.append(StringUtil.textoDBEscape(exames[0])).append(")");
		}
		
		// A true value sorts before false when descending, so if any matching row has haExame
		// true, rs.next() lands on it.
		buf.append(" order by haexame desc ");

		
		ResultSet rs = st.executeQuery (buf.toString());
		
		// If the first query matches nothing, the second query below is used instead.
		if (rs.next()) {
			
			String configuracaoLabExterno = rs.getString("lae_configuracao");
			
			// If the lab has no configuration text, the answer is no, whatever haExame holds.
			if (Funcoes.textoVazio(configuracaoLabExterno)) {
				return false;
			}
			
			// Boolean.valueOf counts only a case-insensitive "true" as true. A missing or empty
			// key counts as false, so "sim" and an absent key both give false.
			boolean enviarUsandoWS  = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) : false;
			boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLotePelaRequisicao")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLotePelaRequisicao")) : false;
			
			// Outside apoio web, both flags must be true. For example, enviarLoteWebservice=true
			// with enviarLotePelaRequisicao=false returns false here.
			if (!isApoioWeb && (!enviarUsandoWS || !isEnvioAutomatico)) {
				return false;
			}
			
			return rs.getBoolean("haExame");
			
		} else {
			
			// This fallback drops the reversal-date filter of the first query. It instead requires
			// the haExame expression itself in its where clause.
			StringBuilder buf2 = new StringBuilder();
			
			buf2.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null or lr.leq_dataestorno is not null) as haExame ");
			buf2.append("   from examerequisicao exr ");
			buf2.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
			buf2.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
			buf2.append(" left join loteexternorequisicao lr on lr.fil_codigo = req.fil_codigo and lr.req_codigo = req.req_codigo and lr.lae_codigo = ele.lae_codigo");
			buf2.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
			buf2.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_codigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_Codigo = lote.fil_codigo ");
			buf2.append("  where exr.fil_codigo = ").append(codigoNumerico(codigoFilial));
			buf2.append("    and req.req_codigo IN (").append(guias).append(") ");
			buf2.append("    and (not req.req_excluida or req.req_origemagendamento) ");
			buf2.append("    and not exr.exr_excluido ");
			// This condition is the haExame expression itself. Each of its parts is an IS NULL
			// test, so it never yields SQL null, and every row that passes carries haExame true.
			buf2.append("    and (lote.lex_codigo is null or lr.leq_retornows is null or lr.leq_dataestorno is not null) ");
			buf2.append("    and exr.exr_dataloteexterno is null");
			buf2.append("    and lab.lae_protocolo = '").append(Protocolo.DBV2).append("' ");
			buf2.append("    and (lab.lae_inativo is null or not lab.lae_inativo) ");
			buf2.append("    and exr.exa_codigo in (");
			if (null != exames && exames.length > 1) {
				for (int i = 0; i < exames.length; i++) {
					if (i > 0) buf2.append(",");
					buf2.append(StringUtil.textoDBEscape(exames[i]));
				}
				buf2.append(")");
			} else {
				buf2.append(StringUtil.textoDBEscape(exames[0])).append(")");
			}
			
			// Rows that have a request-batch reversal date come first. The nulls among them sort
			// first in databases that treat null as the largest value.
			buf2.append(" order by lr.leq_dataestorno desc ");
			
			ResultSet rs2 = st.executeQuery (buf2.toString());
			
			if (rs2.next()) {
				String configuracaoLabExterno = rs2.getString("lae_configuracao");
				
				if (Funcoes.textoVazio(configuracaoLabExterno)) {
					return false;
				}
				
				boolean enviarUsandoWS  = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) : false;
				boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLotePelaRequisicao")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLotePelaRequisicao")) : false;

				if (!isApoioWeb && (!enviarUsandoWS || !isEnvioAutomatico)) {
					return false;
				}
				
				// Because the where clause repeats the haExame expression, a row reaching this
				// point returns true.
				return rs2.getBoolean("haExame");
				
			} else {
				// No exam of the request or its guides matches under either query.
				return false;	
			}
			
		}
		
	}

	/*
	 * Verifica se é envio automatico pelo banco.
	 */
	 public static boolean isEnvioAutomaticoDB (LaboratorioExterno labExterno, Statement st, String filial) throws NumberFormatException, Exception {
		// A missing lab means no automatic sending. It returns before any database or network
		// access.
		if (labExterno == null) {
			return false;
		}
		
		// codigoLab must parse as an int, otherwise NumberFormatException propagates to the
		// caller.
		String xmlConfiguracao = UtilExportadores.getXMLConfiguracaoProtocolo(st, Integer.parseInt(labExterno.codigoLab), filial);
		String envioAutomatico = StringUtil.getValor(xmlConfiguracao, "enviarLotePelaRequisicao");
		String enderecoWebService = StringUtil.getValor(xmlConfiguracao, "enderecoWebService");
		
		// isEnvio is true only for a non-empty value that Boolean.valueOf reads as true.
		boolean isEnvio = !Funcoes.textoVazio(envioAutomatico) && Boolean.valueOf(envioAutomatico) ? true : false;

		try {
			// The web service is probed only when automatic sending is on. An unreachable or
			// failing service turns the answer into false.
			if (isEnvio && !comunicacaoOk(enderecoWebService)) {
				return false;
			}
		} catch (Exception e) {
			// Any exception from the probe reaches the caller wrapped in an SQLException, with the
			// original exception as its cause.
			throw new SQLException("Não foi possível localizar laboratório externo configurado.\n" + e.getMessage(),e); 
		}
		
		return isEnvio;
	}
	
	/**
	 * Returns true only for HTTP status 200. Every other status, and every exception raised inside
	 * the try, shows a warning through Funcoes.mensagem and returns false, so callers get a
	 * boolean rather than an exception.
	 */
	public static boolean comunicacaoOk(String enderecoWebService) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		try {
			URL url = new URL(enderecoWebService);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);

			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-type", "text/xml; charset=UTF-8");

			// getResponseCode below performs the request and waits for the status line. Connecting
			// first makes connection failures fall into the catch block.
			urlConnection.connect();
			
			int codigoResposta = urlConnection.getResponseCode();	// erros
			String msg = urlConnection.getResponseMessage();

			// 404, 401, 503 and 500 each get a fixed message. Any other non-200 code shows the
			// server's own reason phrase held in msg.
			if (codigoResposta == 200) {
				return true;
			}
			else if (codigoResposta == 404)	{
				Funcoes.mensagem(Laboratorio.getInstancia(), "Endereço do WebService inválido.", Funcoes.MENSAGEM_AVISO);
			} else if (codigoResposta == 401) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não autorizado.", Funcoes.MENSAGEM_AVISO);
				
			} else if (codigoResposta == 503) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Serviço indisponível.", Funcoes.MENSAGEM_AVISO);
				
			} else if (codigoResposta == 500)	{
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com o servidor.", Funcoes.MENSAGEM_AVISO); 
			}
			else
				Funcoes.mensagem(Laboratorio.getInstancia(), msg, Funcoes.MENSAGEM_AVISO);
			
			return false;
		} catch (Exception e) {
			// A malformed address is detected by the exception's text, not its type. Any other
			// failure, such as a refused connection or a timeout, gets the generic connectivity
			// message.
			if (e != null && e.toString().contains("java.net.MalformedURLException")) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Endereço de WebService inválido.\n" 
						+ "Verifique as configurações do Laboratório externo e tente novamente.", Funcoes.MENSAGEM_AVISO);
			}				
			else
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar ao servidor. Verifique sua internet.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
	}
	
	/**
	 * Encontra os registros de envio de exame para o laboratorio externo.
	 * Este método retorna os registros sem informação da requisição
	 * 
	 * @param filial filial da requisicao
	 * @param requisicao codigo da requisicao
	 * @param exames codigos dos exames a filtrar
	 * @param materiais codigos dos materiais correspondentes aos exames
	 * @return registros de lote externo com retorno do webservice e sem estorno
	 * @throws SQLException
	 */
	public static ArrayList<Registro> verificaExamesComLote(String filial, String requisicao , String [] exames, int[] materiais, Statement st, boolean agruparGuiasInterface) throws SQLException {
		// Stays empty when no batch record matches, so callers can test isEmpty rather than null.
		ArrayList<Registro> lista = new ArrayList<Registro>();
		
		// Verifica o agrupamento das guias na interface.
		String guias = codigoNumerico(requisicao);
		// Starts with the single normalized request code. The code is widened to all guide codes
		// only if the caller asks for grouping or DBUtil reports that this request groups its
		// guides.
		boolean agruparMultiguias = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, requisicao);
		
		if (agruparMultiguias) {
			Integer[] multiguia = null;
			
			try {
				multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);	/* recuperar todos os codigos das guias auxiliares */
			} catch (Exception e1) {
				throw new SQLException("Nâo foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1);
			}
			// These guide codes are not sorted here, unlike in haExamesEnviarDB. The order does
			// not change which rows IN matches.
			guias = StringUtil.implode(Arrays.asList(multiguia), ",");
		}
		
		StringBuilder buf = new StringBuilder();
		
		buf.append("select lot.lex_codigo, lotex.exa_codigo as codigoExame, ");
		buf.append("       lotex.mco_codigo as codigoMaterial, ");
		buf.append("       lot.leq_retornows as retornoWs");
		buf.append("  from loteexternorequisicao lot ");
		buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
		buf.append(" where lot.fil_codigo = ").append(codigoNumerico(filial));
		buf.append("   and lot.req_codigo in (").append(guias).append(") ");
		// Only batches that got a web service reply and were not reversed are kept. An exam-level
		// reversal also excludes the row.
		buf.append("   and lot.leq_retornows is not null ");
		buf.append("   and lot.leq_dataestorno is null ");
		buf.append("   and lotex.usr_codestorno is null ");
		
		// The exam and material filter applies only when both arrays are non-empty. Otherwise
		// every batch exam of the guides is returned.
		if (exames != null && exames.length > 0 && materiais != null && materiais.length > 0) {
			buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
			
			for (int i = 0; i < exames.length; i++) {
				if (i > 0)
					buf.append(",");
				// Pairs are matched by position, so materiais[i] belongs to exames[i] and
				// materiais must be at least as long as exames. For example, {"HB","GLI"} with
				// {1,3} gives (HB,1),(GLI,3) after escaping.
				buf.append("(").append(StringUtil.textoDBEscape(exames[i]));
				buf.append(",").append(materiais[i]).append(")");
			}
			
			buf.append(" ) ");
		}

		try {
			
			// Each row becomes a Registro holding lex_codigo, codigoExame, codigoMaterial and
			// retornoWs.
			ResultSet rs = st.executeQuery (buf.toString());
			Registro reg = null;
			
			while (rs.next()) {
				reg = new Registro(rs);
				
				lista.add(reg);
			}
			
			rs.close();
			
			return lista;
			
		} catch (Exception e) {
			// Any failure, including a Registro construction error, is wrapped in an SQLException,
			// and the result set is not closed on this path.
			throw new SQLException("Nâo foi possível verificar lote externo.\n" + e.getMessage(), e);
		}
	}
	
	/**
	 * Normalizes a code so it can be placed directly in SQL text. A null, empty, non-numeric or
	 * out-of-range value becomes an SQLException rather than a NumberFormatException.
	 */
	private static String codigoNumerico(String valor) throws SQLException {
		if (valor == null) {
			throw new SQLException("Código inválido: null");
		}
		try {
			// Parsing and printing back gives the canonical decimal form. For example, " 0042 "
			// becomes "42" and "-7" stays "-7".
			return String.valueOf(Long.parseLong(valor.trim()));
		} catch (NumberFormatException e) {
			throw new SQLException("Código inválido: " + valor, e);
		}
	}
	
}
