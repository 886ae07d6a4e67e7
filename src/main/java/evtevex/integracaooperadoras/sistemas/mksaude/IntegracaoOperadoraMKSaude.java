/*
 * Exports laboratory results for one health-plan agreement to the operator's web service.
 * integrarOperadora loads the pending rows of exportaintegracaooperadora and groups them by
 * requisition. For each group it builds a JSON payload with the exams' TUSS codes and a Base64 PDF
 * of the results, posts it over HTTPS with basic authentication, and writes the returned status
 * back to those rows. Failures go into the inherited erros lists instead of stopping the run.
 * Every setting is read on demand from the configuration string xml. The static
 * insereIntegracaoOperadora creates the rows that a later run picks up.
 */
package evtevex.integracaooperadoras.sistemas.mksaude;

import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.mksaude.ConfiguradorIntegracaoOperadoraMKSaude.CamposConfiguracao;
import evtevex.integracaooperadoras.sistemas.mksaude.json.Exame;
import evtevex.integracaooperadoras.sistemas.mksaude.json.JSONBuilder;
import evtevex.integracaooperadoras.sistemas.mksaude.model.IntegracaoOperadoraMKSaudeService;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegracaoOperadoraMKSaude extends AbstractIntegracaoOperadora {

	/**
	 * These process labels go into each IntegracaoOperadoraException, so a recorded error shows
	 * which stage it came from.
	 */
	private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
	private static final String PROCESSO_LOGIN = "efetuando login no webservice";
	private static final String PROCESSO_ENVIA_RESULTADO = "enviando resultado";
	private static final String PROCESSO_MONTA_LABORATORIO = "montando dados do laboratório";
	private static final String PROCESSO_MARCA_LOG_EXPORTADO = "marcando log como exportado";
	private static final String PROCESSO_ENVIAR_RESULTADO = "enviar resultado";
	private static final String PROCESSO_RECEBER_RESPOSTA = "receber resposta do servidor";
	private static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DO MK Saúde";
	private static final String HINT_AGUARDANDO_WS = "AGUARDANDO RETORNO DO WEBSERVICE DO UPY";
	/**
	 * This code is sent as the table code of every Exame that this class builds.
	 */
	private static final String CODIGO_TABELA_TUSS = "22";
	private static final String FORMATO_ARQUIVO_PDF = "PDF";
	private static final String SISTEMA_ORIGEM = "EVTEVEX";
	private static final String MENSAGEM_EXAME_SEM_NUMERO_GUIA = "Exame não enviado por estar sem o Nº da Guia.";

	/**
	 * Evaluated once per instance at construction. When a file named debug.evtevex exists in the
	 * user's home directory, debug() prints its messages to standard output.
	 */
	private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	/**
	 * Holds the agreement's configuration. The URL, credentials and flags are each pulled out by
	 * tag through StringUtil.getValor every time they are needed, so nothing is cached.
	 */
	private final String xml;
	private final int codigoConvenio;
	/**
	 * Replaced on every integrarOperadora run. It stays null when loading the logs failed, and
	 * enviarListaLogs then does nothing.
	 */
	private ArrayList<LogIntegracaoOperadora> listaLogs;
	private final IntegracaoOperadoraMKSaudeService service;

	public IntegracaoOperadoraMKSaude(String xml, int codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
		this.xml = xml;
		this.service = new IntegracaoOperadoraMKSaudeService();
	}

	/**
	 * Synchronized, so two runs on the same instance cannot interleave over listaLogs and erros.
	 * It returns right after loading if erros already reports an error, for example a failed log
	 * query.
	 */
	@Override
	public synchronized DadosErrosIntegracaoOperadora integrarOperadora() {
		Statement st = ConexaoTemporaria.getStatement();
		listaLogs = getLogIntegracao(st, codigoConvenio);
		
		if(erros.haErros()){
			return erros;
		}
		try {
			enviarListaLogs(st);
		} catch (IntegracaoOperadoraException e) {
			// Only failures that escape the per-requisition loop land here, such as
			// marcaLogExportado failing during grouping; send failures are collected in
			// errosEnvioResultado instead.
			erros.errosProcesso.add(e);
		} finally{
			DBUtil.fecharStatement(st);
			// Runs after all sends, so the icon reflects every error recorded during this run.
			definirIconeIntegracao();
			// demais falhas do envio são descartadas; retorna os erros já registrados
			return erros;
		}
	}

	/**
	 * ICONE_PARADO is overwritten at once, so the final icon is ICONE_ERRO when any error list is
	 * non-empty and ICONE_AGUARDANDO_WS otherwise.
	 */
	private void definirIconeIntegracao(){
		Laboratorio.setIconeIntegracaoOperadora(this, ICONE_PARADO);
		if(erros.haErros()){
			Laboratorio.setIconeIntegracaoOperadora(this, ICONE_ERRO);
		}else{
			Laboratorio.setIconeIntegracaoOperadora(this, ICONE_AGUARDANDO_WS);
		}
	}
	
	/**
	 * Each requisition is sent on its own, so one rejected or failing requisition does not stop
	 * the others. The groups come out of a HashMap, so they are sent in no defined order.
	 */
	private void enviarListaLogs(Statement st) throws IntegracaoOperadoraException {
		if(listaLogs != null){
			HashMap<Integer,ArrayList<LogIntegracaoOperadora>> logPorRequisicao = separaLogPorRequisicao();			
			for (ArrayList<LogIntegracaoOperadora> log : logPorRequisicao.values()) {
			    try {
					enviarResultado(st, log);
				} catch (IntegracaoOperadoraException e) {
					erros.errosEnvioResultado.add(e);
				}
			}
		}
	}

	/**
	 * Builds requisition code to list of logs. Logs already in situation "E" are not sent again;
	 * they are only marked exported, each in its own statement. Example: logs (req 10, "E"), (req
	 * 10, "R"), (req 11, "") mark the first log and return {10: [second], 11: [third]}. If
	 * marcaLogExportado throws, the grouping stops and nothing is sent in that run.
	 */
	private HashMap<Integer,ArrayList<LogIntegracaoOperadora>> separaLogPorRequisicao() throws IntegracaoOperadoraException{
		HashMap<Integer,ArrayList<LogIntegracaoOperadora>> logByReq = new HashMap<Integer,ArrayList<LogIntegracaoOperadora>>();
		ArrayList<LogIntegracaoOperadora> aux = null;
		for (LogIntegracaoOperadora log : listaLogs) {
			//Caso o log ja tenha sido enviado com sucesso, apenas marca como exportado
			if(log.getSituacao().equals("E")){
				marcaLogExportado(log);
				continue;
			}
			//pega o codigo da requisicao, se o codigo da requisicao ja estiver no hashmap ele recupera o ArrayList e adiciona o log.
			if(logByReq.containsKey(log.getCodigoRequisicao())){
				aux = logByReq.get(log.getCodigoRequisicao());
				aux.add(log);
			}else{
				aux = new ArrayList<LogIntegracaoOperadora>();
				aux.add(log);
				logByReq.put(log.getCodigoRequisicao(),aux);
			}
		}
		return logByReq;
	}
	
	/**
	 * Requisition-level data such as filial and requisition code is taken from the first log of
	 * the group. Every group holds at least one log because separaLogPorRequisicao creates each
	 * list with one element.
	 */
	private void enviarResultado(Statement st, ArrayList<LogIntegracaoOperadora> logPorReq) throws IntegracaoOperadoraException {
		try {
			LogIntegracaoOperadora logAux = logPorReq.get(0);
			ResultSet rs = getDados(st, logAux);
			// No JSON is sent when the query failed (null) or the requisition has no non-excluded
			// exam rows. The logs stay unexported and are selected again on the next run.
			if (rs == null || !rs.next()) {
				return;
			}
			// The message is stored on the log through the service before the exception is thrown,
			// so the reason is saved even though the requisition is not sent.
			if(!podeEnviarRequisicaoSemNumeroGuia(logAux)){
				service.atualizarRetornoLog(logAux, MENSAGEM_EXAME_SEM_NUMERO_GUIA);
				throw montaExcecao(logAux, MENSAGEM_EXAME_SEM_NUMERO_GUIA, PROCESSO_ENVIAR_RESULTADO);
			}
			// The cursor is on the first row here. montarJson reads the requisition columns from
			// that row before it repositions the cursor for each exam.
			JSONObject json = montarJson(logPorReq, rs);
			rs.close();
			HttpResponse response = enviar(json);
			String mensagem = extrairMensagem(response);
			tratarResposta(st, mensagem, logPorReq);
		} catch (Exception e) {
			// Any other failure, including the NullPointerException from extrairMensagem or a JSON
			// runtime error, is wrapped with the first log and keeps the original cause.
			// Exceptions already of the integration type pass through unchanged.
			if(!(e instanceof IntegracaoOperadoraException)){
				throw montaExcecao(e,logPorReq.get(0),
						"Não foi possível enviar resultado.\nMensagem não identificada:\n"+e.getMessage(),PROCESSO_ENVIAR_RESULTADO);
			}
			throw (IntegracaoOperadoraException)e;
		}
	}

	/**
	 * Config "true" (any case) always allows sending. Any other value, or a blank one, falls back
	 * to whether the requisition's guide number is filled. Example: config "false" with a guide
	 * gives true; config "false" without a guide gives false.
	 */
	private boolean podeEnviarRequisicaoSemNumeroGuia(LogIntegracaoOperadora log) throws SQLException {
		String parametroConfig = StringUtil.getValor(xml,CamposConfiguracao.ENVIAR_RESULTADO_SEM_NUMERO_GUIA.getTag());
		boolean requisicaoComNumeroGuiaPreenchido = service.requisicaoComNumeroDeGuiaPreenchido(log);
		boolean enviarRequisicaoSemNumeroGuia = false;
		//verifica se o parametro esta em branco, se estiver ele pega o valor da requisicao
		if(!Funcoes.textoVazio(parametroConfig)){
			// The second operand reduces to requisicaoComNumeroGuiaPreenchido, so non-blank values
			// other than "true" behave exactly like a blank value.
			enviarRequisicaoSemNumeroGuia = (parametroConfig.equalsIgnoreCase("true") ||
					(!parametroConfig.equalsIgnoreCase("true") && requisicaoComNumeroGuiaPreenchido));
		}else{
			enviarRequisicaoSemNumeroGuia = requisicaoComNumeroGuiaPreenchido;
		}
		return enviarRequisicaoSemNumeroGuia;
	}

	/**
	 * Expects an object with an array retorno_operacao whose first element has a boolean status;
	 * motivo is optional. A missing or empty array or a non-boolean status raises JSONException,
	 * which is reported with the raw response text. Example:
	 * {"retorno_operacao":[{"status":true}]} yields status true and erro "null".
	 */
	private void tratarResposta(Statement st, String mensagem, ArrayList<LogIntegracaoOperadora> log) throws IntegracaoOperadoraException {
		try {
			JSONObject responseObj = new JSONObject(mensagem);
			//pegar mensagem de retorno
			String erro = responseObj.opt("motivo")==null?"null":responseObj.opt("motivo")+"";
			//pega o retorno da operação
			JSONArray retornoOperacao = responseObj.getJSONArray("retorno_operacao");
			//pega o status da operação
			Boolean status = retornoOperacao.getJSONObject(0).getBoolean("status");
			
			//mostra a requisicao e resposta do serviço no debug
			if(!status) {
				// Every log in the group has the same requisition code, so any one of them
				// identifies it.
				Optional<Integer> codReq = log.stream().map(LogIntegracaoOperadora::getCodigoRequisicao).findAny();
				codReq.ifPresent(c -> debug("requisicao: "+c));
				debug("resposta: "+ mensagem);
			}
			// Runs for both accepted and rejected results; status only chooses the situation
			// written.
			salvarErro(st, erro, log, status, retornoOperacao.toString());
		} catch (JSONException e) {
			throw montaExcecao(log.get(0),"Não foi possível montar JSON de resposta \n"+mensagem+"\n"+e.getMessage(),PROCESSO_ENVIAR_RESULTADO);
		}
	}
	
	/**
	 * Updates every log of the group in one statement. Situacao becomes "E" on success or "R" on
	 * rejection, and eio_exportado becomes true in both cases, so rejected rows are no longer
	 * selected by selectLogIntegracao. Example: logs 5 and 7 of filial 1 rejected give "...
	 * eio_situacao = 'R' ... where eio_codigo in (5,7) and fil_codigo = 1".
	 */
	private void salvarErro(Statement st, String erro, ArrayList<LogIntegracaoOperadora> logs, Boolean status, String retornoOperacao) throws IntegracaoOperadoraException {
		StringBuilder sql = new StringBuilder();
		String concat = erro+"\n"+retornoOperacao;
		String statusRetorno = status?"E":"R";
		String filial = logs.get(0).getCodigoFilial().toString();
		sql.append("update exportaintegracaooperadora set eio_situacao = '").append(statusRetorno).append("'");
		sql.append(", eio_retorno = ").append(StringUtil.textoDBEscape(concat));
		sql.append(", eio_exportado = '").append(true).append("'");
		sql.append(" where eio_codigo in (");
		for (LogIntegracaoOperadora log : logs) {
			sql.append(log.getCodigoLog()).append(",");
		}
		// Removes the comma left after the last log code; the list is never empty, so a comma
		// always exists.
		sql.deleteCharAt(sql.length()-1);
		sql.append(") ");
		sql.append("and fil_codigo = ").append(filial);
		try {
			DBUtil.executePerformance(filial, st, sql.toString(), false);
			// The update is committed explicitly on the statement's connection, so it is kept only
			// if this line is reached.
			st.getConnection().commit();
		} catch (SQLException e) {
			try {
				// If the rollback itself fails, that exception is thrown instead, and the original
				// SQL message is not reported.
				st.getConnection().rollback();
			} catch (Exception e2) {
				throw new IntegracaoOperadoraException(e2, "Falha ao anular a gravação"
						, IntegracaoOperadoraMKSaude.class.getSimpleName(), null);
			}
			throw montaExcecao(logs.get(0),"Não foi possível atualizar situação do log:\n"+e.getMessage(), PROCESSO_RECEBER_RESPOSTA);
		}
	}
	
	/**
	 * Returns the whole response body as text, using the entity's charset or, when it declares
	 * none, HttpClient's ISO-8859-1 default. The HTTP status code is not checked, so error bodies
	 * also go on to JSON parsing.
	 */
	private String extrairMensagem(HttpResponse response) throws IllegalStateException, IOException {
		if(response == null){
			throw new NullPointerException("Resposta do servidor 'VAZIA'");
		}
		return EntityUtils.toString(response.getEntity());
	}
	
	/**
	 * Builds a new SSL context and factory on every call; enviar calls it once per requisition.
	 */
	public SSLConnectionSocketFactory construirSSL() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		// sem material de confiança próprio, valida os certificados pelas autoridades padrão da JVM
		SSLContextBuilder builder = new SSLContextBuilder();
		return new SSLConnectionSocketFactory(builder.build());
	}

	/**
	 * A new client is built for each requisition. Any failure in SSL setup, connection or I/O
	 * becomes an exception carrying an empty LogIntegracaoOperadora, so it holds no requisition
	 * data.
	 */
	private HttpResponse enviar(JSONObject json) throws IntegracaoOperadoraException {
		HttpResponse response = null;
		try {
			CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build();
			response = client.execute(criarHttpPost(json));
		} catch (Exception e) {
			throw montaExcecao(new LogIntegracaoOperadora(), "Não foi possível enviar JSON.\n"+e.getMessage(),PROCESSO_ENVIA_RESULTADO);
		}
		return response;
	}

	/**
	 * The URL, user and password are read from xml when the request is built, so configuration
	 * changes in xml take effect without rebuilding the object.
	 */
	private HttpPost criarHttpPost(JSONObject json) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(getEnderecoWebService());
		// The value from AutenticacaoBasic is placed after the "Basic " prefix of the
		// Authorization header.
		String autenticacao = new AutenticacaoBasic(getUsuario(), getSenha()).getAutenticacao();
		post.setHeader("Authorization","Basic "+autenticacao);
		post.setHeader("Accept","application/json");
		post.setHeader("Content-type","application/json");
		HttpEntity entity = new StringEntity(json.toString());
		post.setEntity(entity);
		return post;
	}

	/**
	 * Blank or missing tags are passed on as read; HttpPost fails on an invalid URL, and that
	 * failure surfaces through enviar.
	 */
	private String getEnderecoWebService() {
		return StringUtil.getValor(xml,CamposConfiguracao.WEB_SERVICE.getTag());
	}
	
	private String getSenha() {
		return StringUtil.getValor(xml,CamposConfiguracao.SENHA.getTag());
	}

	private String getUsuario() {
		return StringUtil.getValor(xml,CamposConfiguracao.USUARIO.getTag());
	}

	/**
	 * The checks run in order: situation blank or not allowed, then excluded, then marked not to
	 * bill. The first check that fails throws. montarJson does not catch it, so one bad exam stops
	 * the whole requisition. Example: situation "L" prints "... não enviado com situacao Lançado"
	 * in debug and throws.
	 */
	private void verificarSituacaoExame(LogIntegracaoOperadora log, ResultSet rs) throws IntegracaoOperadoraException {
		try {
			String situacaoExame = rs.getString("situacaoExame");
			if (Funcoes.textoVazio(situacaoExame) || !situacaoPermitida(situacaoExame)) {
				debug("Requisicao: " + log.getCodigoRequisicao()+" exame: "+ log.getCodigoExame()+" não enviado com situacao "+ getDescricaoSituacao(situacaoExame));
				throw montaExcecao(log,"Situação do exame não permitida.",PROCESSO_ENVIA_RESULTADO);
			}
			if(rs.getBoolean("excluidoExame")){
				throw montaExcecao(log,"Exame removido da requisição.",PROCESSO_ENVIA_RESULTADO);
			}
			if(rs.getBoolean("naoFaturarExame")){
				debug("Requisicao: " + log.getCodigoRequisicao()+" exame: "+ log.getCodigoExame()+" não enviado - marcado para nao faturar ");
				throw montaExcecao(log,"Exame marcado para não faturar.",PROCESSO_ENVIA_RESULTADO);
			}
		} catch (SQLException e) {
			throw montaExcecao(log,"Não foi possível verificar a situação do exame.\n"+e.getMessage(),PROCESSO_ENVIA_RESULTADO);
		}
	}

	/**
	 * Used only for debug text. Unknown or blank codes give a single space.
	 */
	private String getDescricaoSituacao(String situacao)  {
		String retorno = " ";
		if (!Funcoes.textoVazio(situacao)) {
			if (situacao.equals("T")) {
				retorno = "A coletar";
			} else if (situacao.equals("F")) {
				retorno = "Falta Matrial";
			} else if (situacao.equals("R")) {
				retorno = "Recoleta";
			} else if (situacao.equals("A")) {
				retorno = "Apenas Faturamento";
			} else if (situacao.equals("P")) {
				retorno = "Salvo Parcial";
			} else if (situacao.equals("L")) {
				retorno = "Lançado";
			} else if (situacao.equals("U")) {
				retorno = "Urgente";
			} else if (situacao.equals("C")) {
				retorno = "Conferido";
			} else if (situacao.equals("O")) {
				retorno = "Repetição";
			} else if (situacao.equals("I")) {
				retorno = "Impresso";
			} else if (situacao.equals("E")) {
				retorno = "Entregue";
			} else if (situacao.equals("N")) {
				retorno = "Transporte";
			} else if (situacao.equals("")) {
				retorno = "Sem resultado";
			}
		}
		return retorno;
	}
	
	private boolean situacaoPermitida(String situacaoExame) {
		return situacaoExame.equals("C") || situacaoExame.equals("E")
				|| situacaoExame.equals("I");
	}

	/**
	 * The header (date, card, guide) comes from the current row and the configuration. Each log's
	 * exam is then located and added. A log whose exam code has no row is skipped silently, while
	 * a failed check aborts. The PDF, the padded card number and the first log's operation type
	 * close the record.
	 */
	private JSONObject montarJson(ArrayList<LogIntegracaoOperadora> logs, ResultSet rs) throws IntegracaoOperadoraException {
		JSONObject json = new JSONObject();
		try {
			// A null requisition date would make format throw a runtime exception, which
			// enviarResultado then wraps.
			String dataHora = formatarDataHora(rs.getDate("dataHora"));
			// Leading zeros are stripped here; validaNrCartaoBeneficiario may pad them back to 17
			// digits.
			String nrCartaoBeneficiario = StringUtil.removeZerosEsquerda(rs.getString("nrCartaoBeneficiario"));
			String nrAutorizacaoOperadora = rs.getString("nrAutorizacaoOperadora");
			TipoOperacaoIntegracaoOperadora tipoOperacao = logs.get(0).getTipoOperacao();
			// The getters return tag names, and the values are then read from xml.
			String operadoraOrigem = StringUtil.getValor(xml,getOperadoraOrigem());
			String prestadorOrigem = StringUtil.getValor(xml,getPrestadorOrigem());
			JSONBuilder builder = new JSONBuilder();
			builder.adicionarHeader(operadoraOrigem, prestadorOrigem, SISTEMA_ORIGEM, dataHora);
			builder.abrirRegistro();
			for (LogIntegracaoOperadora log : logs) {
				// posicionarResultSet rescans from the first row for every log, which needs a
				// scrollable ResultSet from the statement.
				if (posicionarResultSet(rs, log.getCodigoExame())) {
					verificarSituacaoExame(log, rs);
					adicionarExame(rs, builder, log);
				}
			}
			// The PDF covers every log's exam and material, including logs skipped above. A failed
			// print yields null, and that null is passed as the attachment.
			String anexo = montaPDF(logs);
			nrCartaoBeneficiario = validaNrCartaoBeneficiario(nrCartaoBeneficiario);
			builder.fecharRegistro(tipoOperacao.toString(),nrCartaoBeneficiario , nrAutorizacaoOperadora, anexo, FORMATO_ARQUIVO_PDF);
			json = builder.build();
		} catch (SQLException e) {
			throw montaExcecao(logs.get(0),"Não foi possível extrair dados do ResultSet\n"+e.getMessage(),PROCESSO_ENVIA_RESULTADO);
		} catch (JSONException e) {
			// json is still the empty object created above at this point, because it is only
			// assigned after build succeeds.
			throw montaExcecao(logs.get(0),"Não foi possível montar JSON\n\n"+json.toString()+"\n"+e.getMessage(),PROCESSO_ENVIA_RESULTADO);
		}
		return json;
	}

	/**
	 * Formats in the JVM's default time zone with a new formatter on each call.
	 */
	private String formatarDataHora(Date dataHora) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dataHora);
	}
	
	/**
	 * Pads only when ZERO_INICIAIS_BENEFICIARIO parses as true (Boolean.parseBoolean, any case).
	 * Example: "12345" becomes twelve zeros plus "12345", 17 characters. Values already 17 or more
	 * characters long are returned unchanged.
	 */
	private String validaNrCartaoBeneficiario(String nrCartao) {
		String nrCartaoBeneficiario = nrCartao;
		if (!Funcoes.textoVazio(xml)) {
			boolean considerarZerosBeneficiario = Boolean.parseBoolean(StringUtil.getValor(xml, CamposConfiguracao.ZERO_INICIAIS_BENEFICIARIO.getTag()));
			if (considerarZerosBeneficiario) {
				// Adds one zero per step, from the current length up to 16.
				for (int i = nrCartao.length(); i < 17; i++) {
					nrCartaoBeneficiario = "0" + nrCartaoBeneficiario;
				}
			}
		}
		return nrCartaoBeneficiario;
	}

	private String getPrestadorOrigem() {
		return CamposConfiguracao.PRESTADOR_ORIGEM.getTag();
	}

	private String getOperadoraOrigem() {
		return CamposConfiguracao.OPERADORA_ORIGEM.getTag();
	}

	/**
	 * quantidade is the qtde column, the number of times this exam code appears on the
	 * requisition, and it is passed in both numeric positions of Exame. A missing AMB/TUSS code
	 * aborts the requisition.
	 */
	private void adicionarExame(ResultSet rs, JSONBuilder builder, LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
		try {
			int quantidade = rs.getInt("qtde");
			String codigoAmb = rs.getString("codigoAmb");
			if (Funcoes.textoVazio(codigoAmb)) {
				throw montaExcecao(log,"Codigo AMB/TUSS não esta cadastrado\nExame:"+log.getCodigoExame(),PROCESSO_CARREGAR_PARAMETROS);
			}else{
				// Dots and hyphens are removed, so "40.30.123-4" becomes "40301234".
				codigoAmb = codigoAmb.replace(".","");
				codigoAmb = codigoAmb.replace("-","");
			}
			Exame exame = new Exame(CODIGO_TABELA_TUSS,codigoAmb, quantidade, quantidade);
			builder.adicionarExame(exame);
		} catch (SQLException | JSONException e) {
			throw montaExcecao(log,"Não foi possível adicionar exame no JSON\n"+e.getMessage(),PROCESSO_ENVIAR_RESULTADO);
		}
	}

	/**
	 * Leaves the cursor on the first row whose codigoExame matches, ignoring case. With duplicate
	 * exam codes, the first occurrence is always found. It returns false with the cursor after the
	 * last row.
	 */
	private boolean posicionarResultSet(ResultSet rs, String exame) throws SQLException {
		try {
			rs.beforeFirst();
			while (rs.next()) {
				if (exame.equalsIgnoreCase(rs.getString("codigoExame"))) {
					return true;
				}
			}
		} catch (SQLException e) {
			// Rethrows with a clearer message and keeps the original as the cause.
			throw new SQLException("Não foi possível identificar o código do exame\n"+e.getMessage(),e);
		}
		return false;
	}

	/**
	 * Exam and material arrays are index-aligned with the log order. Any printing failure is only
	 * printed to standard error, and the method then returns null.
	 */
	private String montaPDF(ArrayList<LogIntegracaoOperadora> logs) {
		LogIntegracaoOperadora logAux = logs.get(0);
		String[] exames = extraiCodigoExame(logs);
		String[] materiais = extraiCodigoMaterial(logs);
		RetornoImpressaoResultados pdf = null;
		try {
			pdf = ImpressaoResultados.imprimirExames(null, null, logAux.getCodigoFilial().toString(), logAux.getCodigoRequisicao().toString(), true, true, null, exames, materiais, true, null, true, true, null, true, "", true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String pdfBinario = null;
		if (pdf != null) {
			pdfBinario = Base64.encodeBase64String(pdf.getResultadoPdfWeb());
		}
		return pdfBinario;
	}

	/**
	 * Position i holds the material of the i-th log, matching extraiCodigoExame.
	 */
	private String[] extraiCodigoMaterial(ArrayList<LogIntegracaoOperadora> logs) {
		String[] materiais = new String[logs.size()];
		int contador = 0;
		for (LogIntegracaoOperadora log : logs) {
			materiais[contador] = log.getCodigoMaterial().toString();
			contador++;
		}
		return materiais;
	}

	private String[] extraiCodigoExame(ArrayList<LogIntegracaoOperadora> logs) {
		String[] exames = new String[logs.size()];
		int contador = 0;
		for (LogIntegracaoOperadora log : logs) {
			exames[contador] = log.getCodigoExame();
			contador++;
		}
		return exames;
	}
	
	/**
	 * Adds one Exame per child row with sequence 1, 2, 3 and so on. Running a query on st closes
	 * any ResultSet already open on that same Statement, as JDBC requires. Any failure is wrapped
	 * with the log.
	 */
	private void adicionarExamesFilhos(Statement st, JSONBuilder builder, LogIntegracaoOperadora log, int quantidade, ResultSet rs)throws JSONException, IntegracaoOperadoraException {
		ResultSet rsDesm = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(getSelectExamesFilhos());
			sql.append(getWhereExamesFilhos(log));
			rsDesm = st.executeQuery(sql.toString());
			int sequencia = 0;
			while (rsDesm.next()) {
				sequencia++;
				String codigoAmb = rsDesm.getString("codigoAmb");
				Exame exame = new Exame(CODIGO_TABELA_TUSS,codigoAmb, quantidade, sequencia);
				builder.adicionarExame(exame);
			}
			rsDesm.close();
		} catch (Exception e) {
			throw montaExcecao(log,"Não foi possível adicionar exame filho \n"+e.getMessage(),PROCESSO_CARREGAR_PARAMETROS);
		}
	}

	/**
	 * The filial and material are inserted as quoted literals, and the exam code goes through
	 * textoDBEscape.
	 */
	private Object getWhereExamesFilhos(LogIntegracaoOperadora log) {
		StringBuilder sql = new StringBuilder();
		sql.append(" WHERE desm.fil_codigo = '").append(log.getCodigoFilial().toString()).append("'");
		sql.append(" AND desm.exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame()));
		sql.append(" AND desm.mco_codigo = '").append(log.getCodigoMaterial()).append("'");
		sql.append(" AND a.emi_padrao ");
		return sql.toString();
	}

	private String getSelectExamesFilhos() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT");
		sql.append(" ac.emc_codigoamb as codigoAmb");
		sql.append(" FROM examematintdesmembrar desm");
		sql.append(" LEFT JOIN examematinterface a");
		sql.append(" ON desm.exa_codigo = a.exa_codigo");
		sql.append(" AND desm.fil_codigo = a.fil_codigo");
		sql.append(" AND desm.mco_codigo = a.mco_codigo");
		sql.append(" LEFT JOIN examematcoleta ac");
		sql.append(" ON desm.exa_kodigo = ac.exa_codigo");
		sql.append(" AND desm.fil_codigo = ac.fil_codigo");
		sql.append(" AND desm.mco_codigo = ac.mco_codigo");
		return sql.toString();
	}

	/**
	 * Returns one row per non-excluded exam of the requisition, with the requisition columns
	 * repeated on each row. qtde counts all examerequisicao rows with the same exam code, so an
	 * exam ordered twice gives qtde 2 on both of its rows. codigoAmb comes from the price table of
	 * the agreement and is null when no price entry matches.
	 */
	private ResultSet getDados(Statement st, LogIntegracaoOperadora log) {
		ResultSet rs = null;
		Integer reqCodigo = log.getCodigoRequisicao();
		Integer filCodigo = log.getCodigoFilial();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT r.req_matricula AS nrCartaoBeneficiario, ");
			sql.append("       r.req_guia AS nrAutorizacaoOperadora, ");
			sql.append("       r.req_datarequisicao AS dataHora, ");
			sql.append("       exr.exa_codigo AS codigoExame, ");
			sql.append("       exr.exr_naofaturar AS naoFaturarExame, ");
			sql.append("       exr.exr_situacao AS situacaoExame, ");
			sql.append("       exr.exr_excluido AS excluidoExame, ");
			sql.append("");
			sql.append("  (SELECT count(exa_codigo) ");	
			sql.append("   FROM examerequisicao e ");
			sql.append("   WHERE e.req_codigo = r.req_codigo ");
			sql.append("     AND e.fil_codigo = r.fil_codigo ");
			sql.append("     AND e.exa_codigo = exr.exa_codigo) AS qtde, ");
			sql.append("       coalesce(a.emi_curva, FALSE) AS curva, ");
			sql.append("       dtp.dtp_codamb AS codigoAmb, ");
			sql.append("       a.int_codigo ");
			sql.append("FROM requisicao r ");
			sql.append("LEFT JOIN paciente p ON r.pac_codigo = p.pac_codigo ");
			sql.append("AND r.fil_codigo = p.fil_codigo ");
			sql.append("LEFT JOIN examerequisicao exr ON r.req_codigo = exr.req_codigo ");
			sql.append("AND r.fil_codigo = exr.fil_codigo ");
			sql.append("LEFT JOIN examematinterface a ON exr.exa_codigo = a.exa_codigo ");
			sql.append("AND exr.fil_codigo = a.fil_codigo ");
			sql.append("AND exr.mco_codigo = a.mco_codigo ");
			sql.append("LEFT JOIN examematcoleta ac ON exr.exa_codigo = ac.exa_codigo ");
			sql.append("AND exr.fil_codigo = ac.fil_codigo ");
			sql.append("AND exr.mco_codigo = ac.mco_codigo ");
			sql.append("LEFT JOIN convenios con ON r.fil_codigo = con.fil_codigo ");
			sql.append("AND r.con_codigo = con.con_codigo ");
			sql.append("LEFT JOIN detalhetabelapreco dtp ON ac.fil_codigo = dtp.fil_codigo ");
			sql.append("AND dtp.exa_codigo = ac.exa_codigo ");
			sql.append("AND dtp.mco_codigo = ac.mco_codigo ");
			sql.append("AND dtp.tpe_codigo = con.tpe_codigo ");
			// The requisition and filial are integers appended directly to the SQL.
			sql.append("where r.req_codigo = ").append(reqCodigo);
			sql.append(" and r.fil_codigo = ").append(filCodigo);
			sql.append(" and not exr.exr_excluido ");
			rs = st.executeQuery(sql.toString());
		} catch (SQLException e) {
			throw montaExcecao(log,"Não foi possível realizar a consulta \n"+e.getMessage(),PROCESSO_CARREGAR_PARAMETROS);
		}finally{
			// em caso de falha na consulta o retorno é nulo
			return rs;
		}
	}

	/**
	 * Returns the edited XML only when the window reports OK after setVisible; otherwise the
	 * string passed in is returned unchanged.
	 */
	@Override
	public String configurar(Window parent, String xmlConfig) {
		ConfiguradorIntegracaoOperadoraMKSaude janelaConfiguracao = ConfiguradorIntegracaoOperadoraMKSaude.novaInstancia(parent);
		janelaConfiguracao.setXML(xmlConfig);
		janelaConfiguracao.setVisible(true);
		if (janelaConfiguracao.getOK()) {
			return janelaConfiguracao.getXML();
		} else {
			return xmlConfig;
		}
	}
	
	/**
	 * Delegates to ExameRequisicaoService for the log's filial, requisition, exam and material,
	 * and wraps an SQLException with that log.
	 */
	public boolean verificarRetificacao(LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
		boolean isRetificacao = false;
		try {
			isRetificacao = new ExameRequisicaoService().getExameModificadoRetificado(
					log.getCodigoFilial(), log.getCodigoRequisicao(), log.getCodigoExame(),log.getCodigoMaterial());
		} catch (SQLException e) {
			throw montaExcecao(log,"Não foi possível verificar se o resultado foi modificado/retificado.\n"+e.getMessage(), PROCESSO_ENVIA_RESULTADO);
		}
		return isRetificacao;
	}
	
	/**
	 * Changes the icon and hint only when the work runs on a thread.
	 */
	private void finalizaStatusAguardandoWS(boolean isThread) {
		if(isThread){
			Laboratorio.setIconeIntegracaoOperadora(this, ICONE_AGUARDANDO_WS);
			Laboratorio.setHintIntegracaoOperadora(this, HINT_AGUARDANDO_WS);
		}
	}
	
	/**
	 * Changes the icon and hint only when the work runs on a thread.
	 */
	private void iniciaStatusAguardandoWS(boolean isThread){
		if(isThread){
			Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
			Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);
		}	
	}
	
	/**
	 * Any failure, including a malformed log XML, is recorded in errosProcesso with the class's
	 * simple name as the process.
	 */
	private ArrayList<LogIntegracaoOperadora> getLogIntegracao(Statement st, int codigoConvenio) {
		ArrayList<LogIntegracaoOperadora> listaLogIntegracao = null;
		try {
			ResultSet rs = selectLogIntegracao(st);
			listaLogIntegracao = extrairLogIntegracao(rs);
			rs.close();
		} catch (Exception e) {
			erros.errosProcesso.add(new IntegracaoOperadoraException(e, e.getMessage()
					, getClass().getSimpleName(), null));
		}finally{
			// em caso de falha na leitura o retorno é nulo
			return listaLogIntegracao;
		}
	}

	/**
	 * codreq and codmat are parsed with Integer.parseInt from each row's operation XML, so one
	 * missing or non-numeric tag throws NumberFormatException and aborts the whole load. Example:
	 * "<codreq>10</codreq>" gives requisition 10. The patient and exam codes stay as text.
	 */
	private ArrayList<LogIntegracaoOperadora> extrairLogIntegracao(ResultSet rs) throws SQLException {
		ArrayList<LogIntegracaoOperadora> resultado = new ArrayList<LogIntegracaoOperadora>();
		while (rs.next()) {
			Integer codigoFilial = rs.getInt("codigoFilial");
			Long codigoLog = rs.getLong("codigoLog");
			String tipoOperacao = rs.getString("tipoOperacao");
			String retorno = rs.getString("retorno");
			String situacao = rs.getString("situacao");
			Integer codigoConvenio = rs.getInt("convenio");
			String xmlLog = rs.getString("xml");
			Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(xmlLog,"codreq"));
			String codigoPaciente = StringUtil.getValor(xmlLog,"codPaciente");
			String codigoExame = StringUtil.getValor(xmlLog, "codexa");
			Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(xmlLog, "codmat"));
			
			resultado.add(new LogIntegracaoOperadora(codigoFilial, codigoLog, codigoRequisicao, codigoPaciente, codigoExame, codigoMaterial, tipoOperacao, xmlLog, retorno, situacao, codigoConvenio));
		}
		return resultado;
	}
	
	/**
	 * Selects unexported rows of this agreement whose operation XML contains this protocol's name
	 * tag. Because "not r.req_excluida" is null for rows without a matching requisition, the left
	 * join still drops those rows.
	 */
	private ResultSet selectLogIntegracao(Statement st) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append(" select eio.fil_codigo as codigoFilial ");
		sql.append("       ,eio.eio_codigo as codigoLog ");
		sql.append("       ,eio.eio_operacao as xml ");
		sql.append("       ,eio.eio_tipooperacao as tipoOperacao ");
		sql.append("       ,eio.eio_retorno as retorno");
		sql.append("       ,COALESCE(eio.eio_situacao,'') as situacao ");
		sql.append("       ,eio.con_codigo as convenio ");
		sql.append("       ,eio.req_codigo as requisicao ");
		sql.append("   from exportaintegracaooperadora eio ");
		
		sql.append("   left join requisicao r ");
		sql.append("   on r.req_codigo = eio.req_codigo ");
		
		sql.append("  where eio.eio_exportado = false ");
		sql.append("    and eio.con_codigo = ").append(codigoConvenio);
		sql.append("    and eio.eio_operacao like '%<nomeintegracaooperadora>").append(ProtocoloIntegracaoOperadora.MK.getDescricao()).append("</nomeintegracaooperadora>%'");
		sql.append("    and not r.req_excluida");
		return st.executeQuery(sql.toString());
	}
	
	/**
	 * Adds one process error for each blank credential, with no log attached.
	 */
	private void verificaXML(String processo) {
		String usuario = StringUtil.getValor(xml, CamposConfiguracao.USUARIO.getTag());
		String senha = StringUtil.getValor(xml, CamposConfiguracao.SENHA.getTag());
		if (Funcoes.textoVazio(usuario)) {
			erros.errosProcesso.add(montaExcecao(null,"O usuário de login do laboratorio não foi informado nas configurações do convenio.", processo));
		}
		if (Funcoes.textoVazio(senha)) {
			erros.errosProcesso.add(montaExcecao(null,"A senha de login do laboratorio não foi informado nas configurações do convenio.",processo));
		}
	}

	/**
	 * A fresh Exception is used as the cause, so the stack trace points to where the error was
	 * detected.
	 */
	private IntegracaoOperadoraException montaExcecao(LogIntegracaoOperadora log, String mensagem, String nomeProcesso) {
		return new IntegracaoOperadoraException(new Exception(), mensagem, nomeProcesso, log);
	}
	
	private IntegracaoOperadoraException montaExcecao(Exception e, LogIntegracaoOperadora log, String mensagem, String nomeProcesso) {
		return new IntegracaoOperadoraException(e, mensagem, nomeProcesso, log);
	}
	
	/**
	 * Creates the error holder when null; otherwise it empties all three lists.
	 */
	private void limpaErros() {
		if(erros == null){
			erros = new DadosErrosIntegracaoOperadora();
		}else{
			erros.errosEnvioResultado.clear();
			erros.errosLogin.clear();
			erros.errosProcesso.clear();
		}
	}

	private void debug(String mensagem) {
		if (DEBUG) {
			System.out.println("Debug: " + mensagem);
		}
	}
	
	/**
	 * Uses its own statement, separate from the run's statement. When the escaped retorno exceeds
	 * 2000 characters, only the first 1999 characters of the original are escaped and stored. The
	 * update also copies the requisition, exam and material from the log XML into their columns.
	 */
	private void marcaLogExportado(LogIntegracaoOperadora log) throws IntegracaoOperadoraException {
		Statement st = ConexaoTemporaria.getStatement();
		String logRetorno = StringUtil.textoDBEscape(log.getRetorno());
		
		if(logRetorno.length()>2000){
			 logRetorno = StringUtil.textoDBEscape(log.getRetorno().substring(0,Math.min(1999, log.getRetorno().length())));
		}
		
		try {
			StringBuilder buf = new StringBuilder();
			//Marca a requisicao como exportado, salva o xml de retorno, a situacao, o codigo da requisicao,
			//o codigo do exame e o codigo do material.
			buf.append(" update exportaintegracaooperadora ");
			buf.append(" set eio_exportado = true ");
			buf.append(" ,eio_retorno = "+logRetorno);
			buf.append(" ,eio_situacao = "+"'"+"E"+"'");
			buf.append(" ,req_codigo = "+log.getCodigoRequisicao());
			buf.append(" ,exa_codigo = "+StringUtil.textoDBEscape(log.getCodigoExame()));
			buf.append(" ,mco_codigo = "+log.getCodigoMaterial());
			buf.append(" where fil_codigo = " + log.getCodigoFilial());
			buf.append(" and eio_codigo = " + log.getCodigoLog());
			int qtde = ConexaoTemporaria.executeUpdate(st, buf);
			// Zero updated rows raise an integration exception, not an SQLException, so anulaSQL
			// is not called in that case.
			if (qtde == 0) {
				throw montaExcecao(log,
						"Não foi possível marcar o log como exportado.",
						PROCESSO_MARCA_LOG_EXPORTADO);
			}
			ConexaoTemporaria.arquivaSQL();
		} catch (SQLException e) {
			try {
				// A failure while undoing is ignored, so the reported message is always about
				// marking the log.
				ConexaoTemporaria.anulaSQL();
			} catch (SQLException e1) {
			}
			throw montaExcecao(log,
					"Não foi possível marcar log como exportado.\n"+ e.getMessage(),
					PROCESSO_MARCA_LOG_EXPORTADO);
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}
	
	/**
	 * Método responsável por inserir uma entrada de integração com operadoras.
	 * O comando é uma lista de pares tag/valor gravados no XML da operação.
	 * @throws IntegracaoOperadoraException 
	 */
	public static void insereIntegracaoOperadora(Statement st, ProtocoloIntegracaoOperadora protocolo, String filial, String convenio, 
			String codigoRequsicao,String codigoPaciente,String codigoExame,String codigoMaterial,String tipoOperacao, String... comando) throws IntegracaoOperadoraException{
		// An odd number of command arguments means a tag without a value; it is rejected before
		// any database access. Example: ("codreq","10","codexa") throws.
		if(comando.length%2 > 0) throw new IntegracaoOperadoraException(null, "O comando informado esta incorreto"
				, IntegracaoOperadoraMKSaude.class.getSimpleName(), null);
		// Agreements that do not use operator integration get no row, and no error is raised.
		if(!AbstractIntegracaoOperadora.getConvenioUtilizaIntegracaoOperadora(st, filial, convenio)) return;
		
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir("integracaooperadora");
		xml.escrever("nomeintegracaooperadora", protocolo.getDescricao());
		// Pairs are written in order, so comando[0] is a tag and comando[1] its value, and so on.
		for(int i=0; i<comando.length; i+=2){
			xml.escrever(comando[i], comando[i+1]);
		}
		try {
			xml.fechar("integracaooperadora");
		} catch (XMLStringBuilderException e1) {
			throw new IntegracaoOperadoraException(null, "Não foi possível criar o XML do log de integração com operadora de saúde.\n"+ e1.getMessage(),
					IntegracaoOperadoraMKSaude.class.getSimpleName(), null);
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append(" insert into exportaintegracaooperadora ");
		buf.append("            (fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
		buf.append("     values (").append(filial);
		buf.append(" ,").append(convenio);
		// Uses a per-filial sequence, so filial must parse as an integer. Example: filial "3" uses
		// exportaintegracaooperadora_3_sequence.
		buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(filial)).append("_sequence') ");
		buf.append(" , current_timestamp ");
		// Line breaks are removed before storing, so the stored XML is on a single line.
		buf.append(" , ").append(StringUtil.textoDBEscape(xml.getXML().replaceAll("\n", ""))).append(" ");
		buf.append(" , ").append(StringUtil.textoDBEscape(tipoOperacao)).append(" ");
		// New rows start unexported, so selectLogIntegracao picks them up when the protocol name
		// matches.
		buf.append(" , false");
		buf.append(" , ").append(codigoRequsicao);
		buf.append(" , ").append(codigoPaciente);
		buf.append(" , ").append(StringUtil.textoDBEscape(codigoExame));
		buf.append(" , ").append(codigoMaterial).append(")");
		
		try{
			// No commit is issued in this method, so the insert belongs to whatever transaction
			// the caller's statement is in.
			DBUtil.executePerformance(filial, st, buf.toString(), false);
		}catch (SQLException e){
			throw new IntegracaoOperadoraException(null, 
					"Não foi possível inserir entrada de integração com a operadora.\n"+ e.getMessage(),
					IntegracaoOperadoraMKSaude.class.getSimpleName(), null);
		}
	}
}
