/*
 * Sends lab results to a health-plan operator's web service and records integration entries for
 * later sending. enviarResultado drives the flow: it loads the integration logs for an agreement
 * and, for each pending one, loads its operations through the DAO and reads the connection
 * settings from the configuration XML. integrarOperadora then posts one JSON message per exam over
 * HTTPS with Basic authentication, parses the reply and updates the logs through the DAO when a
 * guide number comes back. Logs that fail are marked "N" and merged into the returned list.
 * insereIntegracaoOperadora stores a new integration entry as XML, and testeLog runs the
 * log-update path with a fixed rejected reply instead of calling the service.
 */
package evtevex.integracaooperadoras.sistemas.unimed.sinos;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.models.ExameValeDosSinos;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.models.OperacaoValeDosSinos;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.models.RetornoValeDosSinos;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.models.ValeDosSinos;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All database access goes through the single DAO created in the constructor, and the logger
 * records each raw service reply.
 */
public class ValeDosSinosService {

	/**
	 * Element names for the integration XML; insereIntegracaoOperadora writes the first two as the
	 * root element and the integration-name element.
	 */
	public static final String TAG_EXPORTACAO_INTEGRACAO_OPERADORA = "integracaooperadora";
	public static final String TAG_EXPORTACAO_NOME_INTEGRACAO = "nomeintegracaooperadora";
	public static final String TAG_EXPORTACAO_FILIAL = "filial";
	public static final String TAG_EXPORTACAO_CODIGO_REQUISICAO = "codreq";
	public static final String TAG_EXPORTACAO_CODIGO_EXAME = "codexa";
	public static final String TAG_EXPORTACAO_CODIGO_MATERIAL = "codmat";
	public static final String TAG_EXPORTACAO_CODIGO_PACIENTE = "codPaciente";

	private ValeDosSinosDao dao;

	private Logger logger = Logger.getLogger(getClass().getName());

	public ValeDosSinosService() {
		this.dao = new ValeDosSinosDao();
	}

	/**
	 * Any SQLException becomes an IntegracaoOperadoraException whose message carries the SQL error
	 * text.
	 */
	public List<LogIntegracaoOperadora> buscaLogs(String codigoConvenio) throws IntegracaoOperadoraException {
		List<LogIntegracaoOperadora> lista = new ArrayList<>();
		try {
			lista = dao.buscaLogs(codigoConvenio);
		} catch (SQLException e) {
			throw new IntegracaoOperadoraException(e, "Não foi possível buscar os logs de integração.\n" + e.getMessage(), "buscando logs de integração", null);
		}
		return lista;
	}

	/**
	 * Each log is handled in its own try block, so a failure on one log does not stop the loop
	 * over the rest.
	 */
	public List<LogIntegracaoOperadora> enviarResultado(String codigoConvenio, String xmlConfiguracao) throws IntegracaoOperadoraException {
		List<LogIntegracaoOperadora> erros = new ArrayList<>();
		List<LogIntegracaoOperadora> logs = new ArrayList<>();
		List<LogIntegracaoOperadora> listaLogs = buscaLogs(String.valueOf(codigoConvenio));
		for (LogIntegracaoOperadora logIntegracaoOperadora : listaLogs) {
			try {
				List<OperacaoValeDosSinos> listaOperacoes = new ArrayList<>();
				// An empty situacao marks a pending log; logs that already have a situacao are
				// skipped.
				if (Funcoes.textoVazio(logIntegracaoOperadora.getSituacao())) {
					listaOperacoes = dao.buscarResultados(logIntegracaoOperadora, listaOperacoes);
					if (!listaOperacoes.isEmpty()) {
						// The settings are rebuilt for each log, so the header dataHora is the
						// time that log is processed.
						ValeDosSinos sinos = getValeDosSinos(xmlConfiguracao);
						// logs is replaced by the list integrarOperadora returns, and that list
						// already has every entry of erros appended.
						logs = integrarOperadora(codigoConvenio, erros, logs, listaLogs, listaOperacoes, sinos);
						// Waits 3000 ms after each log whose operations were sent before the next
						// log is handled.
						Thread.sleep(3000);
					}
				}
			} catch (IntegracaoOperadoraException e) {
				// The failed log gets the error text and situacao "N" and is kept in erros for the
				// final merge.
				logIntegracaoOperadora.setRetorno(e.getMensagemErro());
				logIntegracaoOperadora.setSituacao("N");
				erros.add(logIntegracaoOperadora);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the thread's interrupt flag so callers can still see the interruption.
				Thread.currentThread().interrupt();
			}
		}
		// Adds only the errors not already in logs; contains relies on LogIntegracaoOperadora's
		// equals.
		for (LogIntegracaoOperadora erro : erros) {
			if (!logs.contains(erro)) {
				logs.add(erro);
			}
		}
		return logs;
	}

	/**
	 * Sends one HTTPS request per exam of every operation. Any exception, including the 401 error
	 * raised by consultarIntegracao, is wrapped again with a null log reference.
	 */
	private List<LogIntegracaoOperadora> integrarOperadora(String codigoConvenio, List<LogIntegracaoOperadora> erros, List<LogIntegracaoOperadora> logs, List<LogIntegracaoOperadora> listaLogs, List<OperacaoValeDosSinos> listaOperacoes, ValeDosSinos sinos)
			throws IntegracaoOperadoraException {
		try {
			for (OperacaoValeDosSinos operacao : listaOperacoes) {
				List<ExameValeDosSinos> listaExames = operacao.getListaExames();
				for (ExameValeDosSinos exameValeDosSinos : listaExames) {
					byte[] message = montarMensagemEnvio(sinos, operacao, exameValeDosSinos);
					HttpsURLConnection conn = consultarIntegracao(listaLogs, sinos, message);
					StringBuilder respostaCompleta = getRespostaCompleta(conn);
					RetornoValeDosSinos retorno = getRetornoValeDosSinos(respostaCompleta.toString());
					conn.disconnect();

					// The logs are updated only when the reply carried nrExecucaoOperadora; an
					// empty reply leaves the guide blank and nothing is written.
					if (!Funcoes.textoVazio(retorno.getGuia())) {
						logs = dao.atualizarLogs(retorno, listaOperacoes, codigoConvenio, exameValeDosSinos);
					}
				}
			}
			// Appends erros, which can create duplicates; enviarResultado's merge step guards
			// against them.
			logs.addAll(erros);
			return logs;
		} catch (Exception e) {
			throw new IntegracaoOperadoraException(e, "Não foi possível enviar resultados. \n" + e.getMessage(), "buscando logs de integração", null);
		}
	}

	/**
	 * The Basic credential is "usuario:senha" in UTF-8, encoded in Base64; for example, "a:b"
	 * becomes "YTpi".
	 */
	private HttpsURLConnection consultarIntegracao(List<LogIntegracaoOperadora> listaLogs, ValeDosSinos sinos, byte[] json) throws IOException, IntegracaoOperadoraException {
		URL url = new URL(sinos.getUrl());
		String encoding = (Base64.encodeBase64String(sinos.getUsuario().concat(":").concat(sinos.getSenha()).getBytes(StandardCharsets.UTF_8)));
		HttpsURLConnection conn = montaConexao(url, encoding);
		conn.connect();
		OutputStream os = conn.getOutputStream();
		os.write(json);
		os.flush();
		// The status is checked before the body is read. On a 401 the first log in listaLogs, not
		// necessarily the one being sent, is marked "N". Other error codes surface as an
		// IOException when getInputStream is called.
		if (conn.getResponseCode() == 401) {
			LogIntegracaoOperadora log = listaLogs.get(0);
			log.setSituacao("N");
			throw new IntegracaoOperadoraException(new Exception("Não foi possível enviar resultados.\n"), "Erro ao enviar resultados. \n Login ou senha inválidos!", "buscando logs de integração", log);
		}
		return conn;
	}

	/**
	 * Joins the lines with no separator and decodes them with the platform default charset,
	 * because InputStreamReader is given no charset.
	 */
	private StringBuilder getRespostaCompleta(HttpsURLConnection conn) throws IOException {
		StringBuilder respostaCompleta = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
		String temp = "";
		while ((temp = br.readLine()) != null) {
			respostaCompleta.append(temp);
		}
		return respostaCompleta;
	}

	/**
	 * Builds {"message":{"header":{...},"body":{"registros":[operacao]}}} with exactly one exam
	 * per message; HashMap does not keep key order in the JSON.
	 */
	private byte[] montarMensagemEnvio(ValeDosSinos sinos, OperacaoValeDosSinos operacaoValeDosSinos, ExameValeDosSinos exameValeDosSinos) throws SQLException, JsonProcessingException {
		Map<String, Object> message = new HashMap<>();
		Map<String, Object> registros = new HashMap<>();
		Map<String, Object> operacao = new HashMap<>();
		Map<String, Object> params = new HashMap<>();
		Map<String, Object> bytesMessage = new HashMap<>();

		params.put("operadoraOrigem", sinos.getOperadoraOrigem());
		params.put("prestadorOrigem", sinos.getPrestadorOrigem());
		params.put("sistemaOrigem", sinos.getSistemaOrigem());
		params.put("dataHora", sinos.getDataHora());
		operacao.put("exames", getExameIntegracao(exameValeDosSinos));
		// The PDF is rendered for this exam alone, so a requisition with several exams produces
		// several PDFs and requests.
		operacao.put("anexo", getPDFConvertido(operacaoValeDosSinos, exameValeDosSinos));
		operacao.put("formatoArquivo", "PDF");
		operacao.put("tipoOperacao", operacaoValeDosSinos.getTipoOperacao());
		operacao.put("nrCartaoBeneficiario", StringUtil.removeCaracteresNaoNumericos(operacaoValeDosSinos.getNrCartaoBeneficiario()));
		operacao.put("nrExecucaoOperadora", operacaoValeDosSinos.getNrExecucaoOperadora());
		operacao.put("codigoProfissionalResponsavel", operacaoValeDosSinos.getCodigoProfissionalResponsavel());
		operacao.put("cbosProfissionalResponsavel", operacaoValeDosSinos.getCbosProfissionalResponsavel());
		registros.put("registros", Arrays.asList(operacao));

		message.put("header", params);
		message.put("body", registros);
		bytesMessage.put("message", message);

		return new ObjectMapper().writeValueAsBytes(bytesMessage);

	}

	/**
	 * Only configures a POST that has a request body; the caller must call connect and write that
	 * body.
	 */
	private HttpsURLConnection montaConexao(URL url, String encoding) throws IOException {
		HttpsURLConnection conexao = (HttpsURLConnection) url.openConnection();
		conexao.setRequestMethod("POST");
		conexao.setRequestProperty("Content-Type", "application/json");
		conexao.setRequestProperty("charset", "utf-8");
		conexao.setRequestProperty("Authorization", "Basic " + encoding);
		conexao.setDoOutput(true);
		return conexao;
	}

	/**
	 * Renders the requisition's results for just this exam code and material, then returns the PDF
	 * bytes as a Base64 string.
	 */
	private String getPDFConvertido(OperacaoValeDosSinos operacaoValeDosSinos, ExameValeDosSinos exame) throws SQLException {
		RetornoImpressaoResultados pdf = ImpressaoResultados.imprimirExames(null, null,
				operacaoValeDosSinos.getCodigoFilial(), operacaoValeDosSinos.getCodigoRequisicao(),
				true, true, null, new String[] { exame.getExaCodigo() }, new String[] { exame.getCodigoMaterial() },
				true, null, true, true, null, true, "", true,
				false);
		return Base64.encodeBase64String(pdf.getResultadoPdfWeb());
	}

	/**
	 * Wraps the single exam in a list because the "exames" field is sent as an array.
	 */
	private List<Map<String, Object>> getExameIntegracao(ExameValeDosSinos exameValeDosSinos) {
		Map<String, Object> exame = new HashMap<>();
		exame.put("codigoTabela", exameValeDosSinos.getCodigoTabela());
		exame.put("codigoExame", exameValeDosSinos.getCodigoExame());
		exame.put("qtde", exameValeDosSinos.getQuantidade());
		exame.put("sequencialExecucao", exameValeDosSinos.getSequencialExecucao());
		return Arrays.asList(exame);
	}

	/**
	 * A blank reply yields an empty RetornoValeDosSinos. For example, the reply
	 * {"r":[{"status":true,"nrExecucaoOperadora":" 42 ","nrProtocolo":7}]} gives status "true",
	 * guia "42" and protocolo "7".
	 */
	private RetornoValeDosSinos getRetornoValeDosSinos(String respostaCompleta) throws JSONException {
		RetornoValeDosSinos retorno = new RetornoValeDosSinos();
		if (!Funcoes.textoVazio(respostaCompleta)) {
			logger.info(respostaCompleta);
			// usa o objeto JSON contido entre o primeiro '[' e o primeiro ']' da resposta
			int inicio = respostaCompleta.indexOf("[");
			// Without a '[' the start index is 0, since indexOf returns -1. Without a ']'
			// substring throws, and integrarOperadora wraps that exception.
			int fim = respostaCompleta.indexOf("]");
			String resposta = respostaCompleta.substring(inicio + 1, fim);
			JSONObject respostaJson = new JSONObject(resposta);

			if (respostaJson.has("status")) {
				retorno.setStatus(String.valueOf(respostaJson.getBoolean("status")));
			}
			if (!respostaJson.isNull("motivo") && respostaJson.has("motivo")) {
				// Takes the chars of motivo as ISO-8859-1 bytes and decodes them as UTF-8, so "Ã£"
				// read from the stream becomes "ã".
				retorno.setMensagem(new String(respostaJson.getString("motivo").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
			if (respostaJson.has("nrExecucaoOperadora")) {
				retorno.setGuia(respostaJson.getString("nrExecucaoOperadora").trim());
			}
			if (respostaJson.has("nrProtocolo")) {
				// getInt requires nrProtocolo to be numeric, otherwise a JSONException is thrown.
				retorno.setProtoclo(String.valueOf(respostaJson.getInt("nrProtocolo")));
			}
		}
		return retorno;
	}

	/**
	 * Reads the login, senha and enderecoWebService tags into usuario, senha and url, and stamps
	 * dataHora with the current time.
	 */
	private ValeDosSinos getValeDosSinos(String xmlConfiguracao) {
		ValeDosSinos sinos = new ValeDosSinos();
		String xml = xmlConfiguracao;
		String prestadorOrigem = StringUtil.getValor(xml, "prestadorOrigem");
		String operadoraOrigem = StringUtil.getValor(xml, "operadoraOrigem");
		String sistemaOrigem = StringUtil.getValor(xml, "sistemaOrigem");
		String usuario = StringUtil.getValor(xml, "login");
		String senha = StringUtil.getValor(xml, "senha");
		String url = StringUtil.getValor(xml, "enderecoWebService");
		sinos.setUrl(url);
		sinos.setSenha(senha);
		sinos.setUsuario(usuario);
		sinos.setDataHora(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()));
		sinos.setOperadoraOrigem(operadoraOrigem);
		sinos.setPrestadorOrigem(prestadorOrigem);
		sinos.setSistemaOrigem(sistemaOrigem);
		sinos.setFormatoArquivo("PDF");
		return sinos;
	}

	/**
	 * comando holds flat name/value pairs; for example, ("codreq","10","codexa","GLI") writes
	 * codreq=10 and codexa=GLI inside the root element.
	 */
	public void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo,
			ValeDosSinosDTO valeDosSinosDTO, String tipoOperacao, String... comando) throws IntegracaoOperadoraException {

		// An odd count leaves a name without a value, so the call is rejected before any database
		// query.
		if ((comando.length % 2) > 0) {
			throw new IntegracaoOperadoraException(null, "O comando informado esta incorreto", "ValeDosSinosService", null);
		}

		// Returns silently when the agreement at this branch does not use the operator
		// integration, and nothing is inserted.
		if (!dao.getConvenioUtilizaIntegracaoOperadora(st, valeDosSinosDTO.getFilial(), valeDosSinosDTO.getConvenio())) {
			return;
		}

		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
		xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getDescricao());

		for (int i = 0; i < comando.length; i += 2) {
			xml.escrever(comando[i], comando[i + 1]);
		}
		try {
			xml.fechar(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
		} catch (XMLStringBuilderException e1) {
			throw new IntegracaoOperadoraException(null, "Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e1.getMessage(), "ValeDosSinosService", null);
		}
		dao.insereIntegracaoOperadora(st, valeDosSinosDTO, tipoOperacao, xml);
	}

	/**
	 * Uses agreement "0" and never calls the web service. Errors are shown through ErrorLogger
	 * rather than thrown.
	 */
	public void testeLog() {
		String codigoConvenio = "0";
		try {
			List<LogIntegracaoOperadora> listaLogs = buscaLogs(codigoConvenio);
			for (LogIntegracaoOperadora logIntegracaoOperadora : listaLogs) {
				// Uses the same pending-log rule as enviarResultado: situacao is null or empty.
				if (logIntegracaoOperadora.getSituacao() == null || logIntegracaoOperadora.getSituacao().equals("")) {
					List<OperacaoValeDosSinos> listaOperacoes = dao.buscarResultados(logIntegracaoOperadora, new ArrayList<>());
					if (!listaOperacoes.isEmpty()) {
						receberLogsTeste(listaOperacoes, codigoConvenio);
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível realizar o teste.\nVerifique as configurações.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Updates the logs for every exam with the same rejected test reply.
	 */
	private void receberLogsTeste(List<OperacaoValeDosSinos> listaOperacoes, String convenio) throws SQLException {
		for (OperacaoValeDosSinos operacao : listaOperacoes) {
			for (ExameValeDosSinos exame : operacao.getListaExames()) {
				RetornoValeDosSinos retorno = getRetornoTeste("R");
				dao.atualizarLogs(retorno, listaOperacoes, convenio, exame);
			}
		}
	}

	/**
	 * The guide is always "123", so the reply passes the non-empty guide check. "E" means sent
	 * with status true, "R" means rejected with status false, and any other value sets only the
	 * guide.
	 */
	private RetornoValeDosSinos getRetornoTeste(String tipo) {
		RetornoValeDosSinos retornoTeste = new RetornoValeDosSinos();
		retornoTeste.setGuia("123");
		if (tipo.equalsIgnoreCase("E")) {
			retornoTeste.setMensagem("Retorno de Teste: Enviado");
			retornoTeste.setStatus(String.valueOf(true));
		} else if (tipo.equalsIgnoreCase("R")) {
			retornoTeste.setMensagem("Retorno de Teste: Rejeitado");
			retornoTeste.setStatus(String.valueOf(false));
		}
		return retornoTeste;
	}

}
