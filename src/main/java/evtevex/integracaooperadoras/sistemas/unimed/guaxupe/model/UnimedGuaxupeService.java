/*
 * Posts laboratory exam results as PDF files to a health-plan operator's REST API, and looks up
 * the operator's transactions for a guide number. The batch send loads pending logs from the DAO.
 * For each exam row it deletes any result posted earlier, resolves the transaction through two GET
 * lookups (guide number to sequential number, then sequential number to transaction id), renders
 * the PDF and posts it, recording the outcome on the log. The fields endereco and token are shared
 * state and must be set before any HTTP helper runs. An "Unauthorized" reply refreshes token
 * through consultarToken and makes the helper return null, so callers repeat the call once.
 */
package evtevex.integracaooperadoras.sistemas.unimed.guaxupe.model;

import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnimedGuaxupeService {

	/**
	 * Replaced by a fresh instance at the start of each batch send; the private helpers all go
	 * through this field.
	 */
	private UnimedGuaxupeDao dao = new UnimedGuaxupeDao();
	/**
	 * Bearer token sent on every request; it is overwritten from the configuration, from each exam
	 * row's own XML, and after a refresh.
	 */
	private String token;
	/**
	 * Base URL put in front of every API path; set by enviarResultado or parseExames before any
	 * request is made.
	 */
	private String endereco;
	/**
	 * Configuration XML loaded by parseExames; when getTransacaoId must refresh the token it reads
	 * this field, not its own parameter.
	 */
	private String xml;

	/**
	 * Posts grant_type client_credentials to /api/auth with HTTP Basic credentials taken from the
	 * login and senha tags. It returns a copy of the xml whose token tag holds the received
	 * access_token. Each response line is parsed as a whole JSON object, so if several lines
	 * arrive the last token wins.
	 */
	public String consultarToken(String xml) throws IOException, JSONException {

		StringBuilder buf = new StringBuilder(xml);
		String endereco = StringUtil.getValor(xml, "endereco");
		String usuario = StringUtil.getValor(xml, "login");
		String senha = StringUtil.getValor(xml, "senha");

		// Example: login "a" and senha "b" are joined as "a:b", which encodes to "YTpi".
		String encoding = Base64.encodeBase64String(usuario.concat(":").concat(senha).getBytes("UTF-8"));

		URL url = new URL(endereco + "/api/auth");
		HttpURLConnection conn = null;

		conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Authorization", "Basic " + encoding);
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("charset", "utf-8");
		conn.setDoOutput(true);
		conn.connect();
		OutputStream os = conn.getOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		Map<String, String> map = new HashMap<String, String>();
		map.put("grant_type", "client_credentials");

		JSONObject msg = new JSONObject(map);

		osw.write(msg.toString());
		osw.flush();
		osw.close();
		// Reading the status completes the request before the body is read; a 4xx or 5xx status
		// makes getInputStream throw IOException.
		conn.getResponseMessage();

		BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
		String text = "";
		while ((text = br.readLine()) != null) {

			JSONObject json = null;
			json = new JSONObject(text);
			String xmlToken = "";
			xmlToken = json.getString("access_token");
			StringUtil.setValor(buf, "token", xmlToken);

		}
		return buf.toString();
	}

	/**
	 * Writes the export record through a new DAO on the Statement the caller supplies and owns.
	 */
	public void inserirExportaIntegracao(Statement st, UnimedGuaxupeVO guaxupe) throws Exception {

		new UnimedGuaxupeDao().gravarExportaIntegracao(st, guaxupe);

	}

	/**
	 * Reads token and endereco from the configuration, then sends every pending log of the
	 * agreement. It returns that same list, with situation and return text updated on each entry,
	 * or null when the DAO found no logs.
	 */
	public List<LogIntegracaoOperadora> enviarResultado(String codigoConvenio, String xmlConfiguracao)
			throws Exception {

		dao = new UnimedGuaxupeDao();
		token = StringUtil.getValor(xmlConfiguracao, "token");
		endereco = StringUtil.getValor(xmlConfiguracao, "endereco");

		ArrayList<LogIntegracaoOperadora> listaLogs = null;
		listaLogs = dao.getLogsIntegracao(codigoConvenio);

		if (listaLogs != null) {
			for (LogIntegracaoOperadora log : listaLogs) {
				enviarResultado(log, false, xmlConfiguracao);
			}
		}

		return listaLogs;
	}

	/**
	 * Sends each exam row of one log. A row without a guide stops the log with a message. An
	 * existing idunimed is deleted at the operator first. An empty transacaoid is resolved by the
	 * two lookups. A row still without a transaction is logged and skipped.
	 */
	private void enviarResultado(LogIntegracaoOperadora log, boolean isReenvio, String xml) throws Exception {

		StringBuilder retorno = new StringBuilder();

		ArrayList<Registro> listaExames = dao.getDadosExame(log);

		if (listaExames == null) {
			return;
		}

		for (Registro dadosExames : listaExames) {

			xml = dadosExames.getString("xml");
			// Each row carries its own configuration XML, and its token replaces the field for
			// this row's requests.
			token = StringUtil.getValor(xml, "token");

			if (Funcoes.textoVazio(dadosExames.getString("guiaexame"))) {
				retorno.append("Guia do exame  ");
				retorno.append(dadosExames.getString("codigoexame"));
				retorno.append(" da filial ").append(dadosExames.getString("codigofilial"));
				retorno.append(" requisiçõa ").append(dadosExames.getString("codigorequisicao")).append(" não informado.");
				log.setRetorno(retorno.toString());
				dao.atualizarLog(log);
				// Return instead of continue: one row without a guide stops the remaining rows of
				// this log.
				return;
			}

			if (!Funcoes.textoVazio(dadosExames.getString("idunimed"))) {
				removerResultado(dadosExames.getString("idunimed"), log);
			}

			String numeroTransacao = dadosExames.getString("transacaoid");

			if (Funcoes.textoVazio(numeroTransacao)) {
				UnimedGuaxupeVO guaxupe = getSequencialTransacao(dadosExames.getString("guiaexame"), xml, log);
				// Null means the token was just refreshed after "Unauthorized", so the lookup is
				// repeated once with the new token.
				if (guaxupe == null) {
					guaxupe = getSequencialTransacao(dadosExames.getString("guiaexame"), xml, log);
				}
				// Guarded because the second attempt can also return null.
				numeroTransacao = guaxupe == null ? null : guaxupe.getNumeroTransacao();
				
				if (!Funcoes.textoVazio(numeroTransacao)) {
					List<UnimedGuaxupeVO> lista = getTransacaoId(numeroTransacao, xml, log);
					if (lista == null) {
						lista = getTransacaoId(numeroTransacao, xml, log);
					}

					if (lista != null && !lista.isEmpty()) {
						// All VOs built from one response line share the same transacaoId, so
						// taking the first is enough.
						UnimedGuaxupeVO vo = lista.get(0);
						String transacaoId = vo.getTransacaoId();
						numeroTransacao = transacaoId;
					}
				}
			}

			if (Funcoes.textoVazio(numeroTransacao)) {
				log.setRetorno("Transação da guia " + dadosExames.getString("guiaexame") + " não encontrada na operadora.");
				dao.atualizarLog(log);
				continue;
			}

			// The PDF is built from the log's identifiers, not the row's, so every row of a log
			// sends the same exam result.
			File pdf = montaExamesRealizados(log.getCodigoFilial().toString(), log.getCodigoRequisicao().toString(),
					log.getCodigoExame(), log.getCodigoMaterial().toString());

			enviarResultadoOperadora(numeroTransacao, pdf, log);
		}
	}

	/**
	 * Deletes an earlier posted result by its id. A 204 reply is recorded through the DAO. Any
	 * other status only sets the log's return text in memory; the later send saves the log.
	 */
	private void removerResultado(String transacaoId, LogIntegracaoOperadora log) throws Exception {

		URL url = new URL(endereco + "/api/postagem-resultados/" + transacaoId);
		HttpURLConnection conn = null;

		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("DELETE");
		conn.setRequestProperty("Authorization", "Bearer " + token);

		conn.connect();

		if (conn.getResponseCode() == 204) {
			dao.atualizarTransacao(transacaoId, log);
		} else {
			log.setRetorno("Não foi possível remover o reultado na operadora de saúde.");
		}
	}

	/**
	 * Posts the PDF, an empty observation and the transaction id as multipart form data. The
	 * second Content-Type replaces the first because MultipartEntity writes its own boundary, and
	 * the header must name that boundary.
	 */
	private void enviarResultadoOperadora(String numeroTransacao, File pdf, LogIntegracaoOperadora log)
			throws IOException, IntegracaoOperadoraException, SQLException, JSONException {

		StringBuilder buf = new StringBuilder();

		URL url = new URL(endereco + "/api/postagem-resultados");
		HttpURLConnection conn = null;
		String boundary = UUID.randomUUID().toString();

		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Authorization", "Bearer " + token);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("arquivos[]", new FileBody(pdf));
		entity.addPart("observacoes[]", new StringBody(""));
		entity.addPart("transacaoId", new StringBody(numeroTransacao));

		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream os = conn.getOutputStream();
		entity.writeTo(os);

		conn.getResponseMessage();
		BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
		String text = "";
		while ((text = br.readLine()) != null) {

			buf.append(text);

		}

		// This checks for the "sucesso" key in the parsed body.
		if (new JSONObject(buf.toString()).has("sucesso")) {

			// Situation "E" is set on success and "R" on rejection. The id of the first "sucesso"
			// element is stored with the transaction through gravarTransacaoId.
			log.setSituacao("E");

			JSONArray json = new JSONObject(buf.toString()).getJSONArray("sucesso");
			JSONObject obj = json.getJSONObject(0);
			String id = (String) obj.get("id");

			log.setRetorno(buf.toString());
			dao.gravarTransacaoId(numeroTransacao, log, id);
			dao.atualizarLog(log);

		} else {

			JSONObject jsonRates = new JSONObject(buf.toString());
			log.setSituacao("R");
			// The rejection text is the first element of the "erro" array; a body with neither key
			// throws JSONException.
			log.setRetorno(jsonRates.getJSONArray("erro").getString(0));

			dao.atualizarLog(log);

		}

	}

	/**
	 * Queries transactions by operator guide number. After an "Unauthorized" reply it refreshes
	 * and saves the token and returns null. Otherwise it returns a VO whose numeroTransacao is the
	 * sequencialTransacao of the last element of _embedded.transacao. Example: transactions "10"
	 * then "11" give "11"; an empty array leaves it null.
	 */
	public UnimedGuaxupeVO getSequencialTransacao(String guia, String xml, LogIntegracaoOperadora log) throws IOException, JSONException, SQLException {

		String sequencial = "";

		URL url = new URL(endereco + "/api/transacao?&numeroGuiaOperadora=" + guia);
		HttpURLConnection conn = null;

		conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Authorization", "Bearer " + token);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("charset", "utf-8");
		conn.setDoOutput(true);
		conn.connect();
		String resposta = conn.getResponseMessage();
		
		UnimedGuaxupeVO guaxupe = new UnimedGuaxupeVO();
		// An empty reason phrase skips parsing and returns the VO unfilled.
		if (!Funcoes.textoVazio(resposta)) {
			if (resposta.equals("Unauthorized")) {
				String xmlConfiguracao = consultarToken(xml);
				dao.atualizarConfiguracaoConvenio(xmlConfiguracao, log);
				token = StringUtil.getValor(xmlConfiguracao, "token");
				return null;
			} else {

				BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
				String text = "";
				while ((text = br.readLine()) != null) {

					JSONObject jsonRates = new JSONObject(text).getJSONObject("_embedded");
					JSONArray jsonTransacao = new JSONObject(jsonRates.toString()).getJSONArray("transacao");

					for (int i = 0; i < jsonTransacao.length(); i++) {
						JSONObject obj = jsonTransacao.getJSONObject(i);
						sequencial = (String) obj.get("sequencialTransacao");
						guaxupe.setNumeroTransacao(sequencial);
					}
				}
			}

		}
	
		return guaxupe;
	}

	/**
	 * Fetches one transaction and parses its xmlResposta, building one VO per servicoAutorizado.
	 * Example: 2 requested and 1 authorized gives autorizado false. It returns null after a token
	 * refresh or on an empty reason phrase, otherwise a list that may be empty. A non-numeric
	 * quantity throws NumberFormatException.
	 */
	private List<UnimedGuaxupeVO> getTransacaoId(String numeroTransacao, String xml2, LogIntegracaoOperadora log)
			throws IOException, JSONException, SQLException {

		String sequencial = "";

		URL url = new URL(endereco + "/api/transacao/" + numeroTransacao);
		HttpURLConnection conn = null;
		conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Authorization", "Bearer " + token);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("charset", "utf-8");
		conn.setDoOutput(true);
		conn.connect();
		String resposta = conn.getResponseMessage();

		List<UnimedGuaxupeVO> listaGuaxupe = null;

		if (!Funcoes.textoVazio(resposta)) {

			if (resposta.equals("Unauthorized")) {
				String xmlConfiguracao = consultarToken(this.xml);
				dao.atualizarConfiguracaoConvenio(xmlConfiguracao, log);
				token = StringUtil.getValor(xmlConfiguracao, "token");
				return null;
			} else {

				BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
				String text = "";
				listaGuaxupe = new ArrayList<>();
				while ((text = br.readLine()) != null) {

					JSONObject jsonRates = new JSONObject(text);
					String xml = (String) jsonRates.get("xmlResposta");
				
					sequencial = jsonRates.getString("sequencialTransacao");
					String xmlExames = StringUtil.getValor(xml, "servicosAutorizados");
					
					String[] xmExame = StringUtil.getValores(xmlExames, "servicoAutorizado");
					for (String ex : xmExame) {
						String solicitado =StringUtil.getValor(ex, "quantidadeSolicitada");
						String autorizada =StringUtil.getValor(ex, "quantidadeAutorizada");
						
						
						UnimedGuaxupeVO guaxupe = new UnimedGuaxupeVO();
						guaxupe.setNumeroTransacao(numeroTransacao);
						guaxupe.setTransacaoId(sequencial);
						guaxupe.setAutorizado(Integer.valueOf(solicitado).equals(Integer.valueOf(autorizada)));
						guaxupe.setCodigoAMB(StringUtil.getValor(ex, "codigoProcedimento"));
						// codigoExame receives the procedure description, not a code.
						guaxupe.setCodigoExame(StringUtil.getValor(ex, "descricaoProcedimento"));
						listaGuaxupe.add(guaxupe);
					}
				}
			}
		}
		return listaGuaxupe;
	}

	/**
	 * Renders one exam and material of a requisition as a PDF through ImpressaoResultados. It
	 * writes the PDF to a relative path named after the exam code and today's date, so sending the
	 * same exam twice in one day overwrites the file. It returns null when nothing was rendered.
	 */
	private File montaExamesRealizados(String codigoFilial, String codigoRequisicao, String codigoExame,
			String codigoMaterial) throws IntegracaoOperadoraException, SQLException, IOException {

		RetornoImpressaoResultados pdf = null;
		File file = null;

		String arquivoPDF = codigoExame + "-" + Funcoes.formataData("dd-MM-yyyy", new Date()) + ".pdf";
		String[] exames = new String[] { codigoExame };
		String[] materiais = new String[] { codigoMaterial };
		RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(null, null, codigoFilial,
				codigoRequisicao, true, true, null, exames, materiais, true, null, true, true, null, true, "", true,
				false);

		if (retorno != null) {
			file = new File(arquivoPDF);
			FileOutputStream fileOutputStream = null;

			try {
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(retorno.getResultadoPdfWeb());
			} finally {
				// The stream is closed even when the write fails.
				if (fileOutputStream != null)
					fileOutputStream.close();
			}
		}

		return file;
	}

	/**
	 * Builds a log for the branch and agreement and loads that agreement's XML into the xml and
	 * endereco fields, then resolves the guide. Non-numeric branch or agreement codes make
	 * Integer.valueOf throw. "Guia informada inválida." is thrown when the repeated lookup finds
	 * no transaction.
	 */
	public List<UnimedGuaxupeVO> parseExames(String codigoFilial, String codigoConvenio, String guia)
			throws Exception {

		LogIntegracaoOperadora log =new LogIntegracaoOperadora();
		log.setCodigoConvenio(Integer.valueOf(codigoConvenio));
		log.setCodigoFilial(Integer.valueOf(codigoFilial));
		
		List<UnimedGuaxupeVO> listaProc = new ArrayList<>();

		UnimedGuaxupeDao dao = new UnimedGuaxupeDao();
		xml = dao.getXmlConvenio(codigoFilial, codigoConvenio);
		endereco = StringUtil.getValor(xml, "endereco");

		String usuario = StringUtil.getValor(xml, "login");
		String senha = StringUtil.getValor(xml, "senha");

		token = Base64.encodeBase64String(usuario.concat(":").concat(senha).getBytes("UTF-8"));

		UnimedGuaxupeVO sequencial = getSequencialTransacao(guia, xml, log);

		if (sequencial ==null) {
			 sequencial = getSequencialTransacao(guia, xml, log);
			if (Funcoes.textoVazio(sequencial.getNumeroTransacao())) {
				throw new Exception("Guia informada inválida.");
			} else {
				listaProc = getTransacaoId(sequencial.getNumeroTransacao(), xml, log);
			}
		}

		return listaProc;
	}

	/**
	 * Delegates the search by AMB code and description to a new DAO.
	 */
	public List<Registro> getExames(String codigoFilial, String codigoConvenio, String codigoAMB, String descricao) throws Exception {
		
		UnimedGuaxupeDao dao = new UnimedGuaxupeDao();
		
		return dao.parseExames(codigoFilial, codigoConvenio, codigoAMB, descricao);
	}

	public String getXmlConvenio(String codigoFilial, String codigoConvenio) throws SQLException {
		
		return new UnimedGuaxupeDao().getXmlConvenio(codigoFilial, codigoConvenio);
	}
}
