/*
 * Connects the laboratory system to a support laboratory's web API and exchanges "de-para"
 * mappings, which pair local exam/material codes with the laboratory's exams. It can also download
 * the laboratory's exam register and report models. To send, enviarDados pings the server, lets
 * the user pick exams, logs in for a bearer token, builds a JSON batch from a database query,
 * posts it and stores the returned batch number. To import, importarDados picks a stored batch,
 * checks its status on the server and turns each returned mapping into local exam/material/lab
 * associations and method links. The send, import and acceptance-term flows record each exchange
 * through gerarLog and gravarLog. A separate set of plain HTTP calls to another web host lists and
 * fetches report model versions.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractIntegracaoProtocolo;
import evtevex.laboratorio.util.parsers.IntegracaoProtocoloException;
import evtevex.laboratorio.util.parsers.NomeModeloWeb;
import evtevex.laboratorio.util.parsers.RetornoImportacaoCadastroModelos;
import evtevex.laboratorio.util.parsers.RetornoIntegracaoDePara;
import evtevex.model.bean.cadastro.exame.ExameLayoutMetodoBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoBean;
import evtevex.model.bean.cadastro.exame.LabExternoLogIntegracaoBean;
import evtevex.model.bean.cadastro.exame.LabExternoLotePardiniBean;
import evtevex.model.bean.cadastro.exame.LabExternoVersaoTermoBean;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoLotePardiniVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.LabExternoVersaoTermoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.service.cadastro.exame.ExameLayoutMetodoService;
import evtevex.service.cadastro.exame.ExameLayoutService;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.cadastro.exame.LabExternoLotePardiniService;
import evtevex.service.cadastro.exame.LabExternoVersaoTermoService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IntegracaoDeParaHPardini extends AbstractIntegracaoProtocolo {

	/**
	 * Sent as the Content-Type header on the ping, login and batch POST requests; the requests
	 * built with RequestBuilder.get() and setUri send no Content-Type.
	 */
	private static final String APPLICATION_JSON = "application/json";
	private static final String URL_PING_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara/ping";
	private static final String URL_POSTDE_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara";
	private static final String URL_GETDE_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara";
	private static final String URL_AUTENTICACAO_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara"
			  + "/autenticacao"
			  + "/laboratorio-conveniado";
	private static final String URL_TERMO_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara/termo-de-aceite";
	private static final String URL_STATUS_LOTE_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara/consultas/status/lote";
	private static final String URL_EXAMES_SUSPENSO_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara/consultas/historico/exames/exames-suspensos";
	private static final String URL_MODELO_EXAMES_ATUALIZADOS_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara/recursos/modelos/atualizados";
	private static final String URL_MODELO_EXAMES_TODOS_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara/recursos/modelos/pagina";
	private static final String URL_CADASTRO_EXAMES_ATUALIZADOS_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara/recursos/tabelalhpv2/atualizados";
	private static final String URL_CADASTRO_EXAMES_TODOS_HOMOLOGACAO = "https://lab2lab.grupopardini.com.br/symphony-homol/v2/depara/recursos/tabelalhpv2/pagina";
	/**
	 * Production addresses of the laboratory API used by the HTTP helpers further down; URL_POSTDE
	 * and URL_GETDE share one path and are told apart by POST versus GET.
	 */
	private static final String URL_PING = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/ping";
	private static final String URL_POSTDE = "https://lab2lab.grupopardini.com.br/symphony/v2/depara";
	private static final String URL_GETDE = "https://lab2lab.grupopardini.com.br/symphony/v2/depara";
	private static final String URL_AUTENTICACAO = "https://lab2lab.grupopardini.com.br/symphony/v2/depara"
			  + "/autenticacao"
			  + "/laboratorio-conveniado";
	private static final String URL_TERMO = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/termo-de-aceite";
	private static final String URL_STATUS_LOTE = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/consultas/status/lote";
	private static final String URL_EXAMES_SUSPENSO = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/consultas/historico/exames/exames-suspensos";
	private static final String URL_MODELO_EXAMES_ATUALIZADOS = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/recursos/modelos/atualizados";
	private static final String URL_MODELO_EXAMES_TODOS = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/recursos/modelos/pagina";
	private static final String URL_CADASTRO_EXAMES_ATUALIZADOS = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/recursos/tabelalhpv2/atualizados";
	private static final String URL_CADASTRO_EXAMES_TODOS = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/recursos/tabelalhpv2/pagina";
	private static final String URL_PRE_CONFIGURADOS = "https://lab2lab.grupopardini.com.br/symphony/v2/depara/manutencao/exames/pre-configurados";

	/**
	 * Addresses on a separate web host. BUSCAR_MODELOS is read with a plain GET by
	 * importarNomesModelosWeb, while TEM_VERSAO and PEGA_FORMATO receive form POSTs through
	 * configurarLink.
	 */
	private static final String BUSCAR_MODELOS = "https://hp.empresa.example/modelos.php";
	private static final String CRIAR_MODELO = "https://hp.empresa.example/novo-modelo.php";
	private static final String ENVIAR_FORMATO = "https://hp.empresa.example/enviar.php";
	private static final String LISTAR_EXAMES = "https://hp.empresa.example/exames.php";
	private static final String PEGA_FORMATO = "https://hp.empresa.example/formatos-evtevex.php";
	private static final String TEM_VERSAO = "https://hp.empresa.example/tem-versao.php";

	/**
	 * Sent as the User-Agent header only on the HttpURLConnection calls to the model host, not on
	 * the HttpClient requests to the laboratory API.
	 */
	public static final String USER_AGENT = "java HTTP1.1/1.2.0";
	
	/**
	 * Stack traces are printed only when a file named debug.evtevex exists in the user's home
	 * directory. This is checked once, when the instance is created.
	 */
	private boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home")+System.getProperty("file.separator")+"debug.evtevex");
	
	@Override
	protected String getPalavraChave() {
		return "PALAVRA_CHAVE_PLACEHOLDER"; 
	}

	@Override
	protected String getDiretorioIntegracaoExportar() {
		return "";
	}

	@Override
	protected String getDiretorioIntegracaoImportar() {
		return "";
	}
	
	/**
	 * Verifica se ha algum item selecionado em uma lista
	 * 
	 * @param exames
	 * @return
	 */
	private boolean temExamesParaEnviar(List<ExameSelecionado> exames) {
		// Null counts the same as an empty list, so callers need no separate null check.
		return exames != null && !exames.isEmpty();
	}
	
	/**
	 * Verifica se ha algum preconfigurado na lista
	 * 
	 * @param exames
	 * @return
	 */
	private boolean temExamesConfiguradosParaEnviar(List<ExameConfiguradoJSON> exames) {
		return exames != null && !exames.isEmpty();
	}

	/**
	 * Runs the whole outgoing send and returns the result shown to the user. It returns null when
	 * the user cancels the selection dialog, so callers must treat null as "nothing done". The
	 * ping runs before any dialog, so an unreachable server is reported at once. The token is
	 * fetched only after the selection, so a cancelled dialog costs no login. The xml argument
	 * supplies the codigoProtocolo and senhaWeb tags used for the login.
	 */
	@Override
	public RetornoIntegracaoDePara enviarDados(int filial, int labexterno, String xmlCodigoLC) {

		RetornoIntegracaoDePara retorno = new RetornoIntegracaoDePara();
		// pingar returns false for any non-200 reply, for a body whose first object is not a
		// running status, and for any I/O or SSL failure.
		if(!pingar()) {
			retorno.setSucesso(false);
			retorno.setMensagens(new String [] { "<html>Não foi possível conectar com o servidor do laboratório de apoio, "
					+ "verifique sua internet ou se possui algum bloqueio para o endereço <b>lab2lab.grupopardini.com.br</b> "
					+ "e tente novamente.</html>" });
			return retorno;
		}

		// The dialog is shown with setVisible(true) and read right after, so it is expected to
		// block until closed; isOk() false falls through to the final return null.
		SelecionarParaIntegrar sel = SelecionarParaIntegrar.novaInstancia(String.valueOf(labexterno), Laboratorio.getInstancia());
		sel.setVisible(true);
		List<ExameSelecionado> examesParaEnviar = null;
		List<ExameConfiguradoJSON> examesConfigurados = null;
		if(sel.isOk()) {
			examesParaEnviar = sel.getSelecionados();
			if(sel.enviarConfigurados()) {
				examesConfigurados = sel.getExamesConfigurados();
			}

			// There are two ways to have nothing to send: no exam chosen at all, or the
			// configured-exam option ticked with an empty configured list. Choosing exams without
			// ticking that option is valid and simply sends no configured batch.
			if(!temExamesParaEnviar(examesParaEnviar) || (sel.enviarConfigurados() && !temExamesConfiguradosParaEnviar(examesConfigurados))) {
				retorno.setSucesso(false);
				retorno.setMensagens(new String [] { "Não há exames para enviar para o laboratório de apoio" });
				return retorno;	
			}

			// An empty token afterwards covers wrong credentials, a non-200 login reply and any
			// exception caught inside loginComToken.
			String codigoLCEvtevex = StringUtil.getValor(xmlCodigoLC, "codigoProtocolo");
			String senhaEvtevex = StringUtil.getValor(xmlCodigoLC, "senhaWeb");

			String token = loginComToken(codigoLCEvtevex, senhaEvtevex);

			if(Funcoes.textoVazio(token)) {
				retorno.setSucesso(false);
				retorno.setMensagens(new String [] { "Não foi possível autenticar no servidor do laboratório de apoio, verifique o código e senha informado na " + 
						"configuração e tente novamente" });
				return retorno;	
			}

			SplashMensagem mensagem = SplashMensagem.getInstancia(Laboratorio.getInstancia());
			// The splash appears only after a successful login, so the early returns above never
			// show it; the finally block below clears it on every later path.
			mensagem.mostrar("Aguarde...");

			LabExternoLogIntegracaoBean log = null;
			String responseString = "";
			try {
				// recupera os termos de aceite do laboratorio externo
				LabExternoVersaoTermoVO lvt = getTermoDeAceite(filial, labexterno); 

				// Only exams chosen in the dialog come back. With no matching row, ojson is still
				// serialized and posted without its identification, term or exam list being set
				// here.
				ArrayList<Registro> registros = getListaExamesPardini(filial, labexterno, examesParaEnviar);
				ObjetoJSON ojson = new ObjetoJSON();
				ArrayList<ExameJSON> exames = new ArrayList<>(); 
				if(!registros.isEmpty()) {
					// Identification is built from the first row only.
					ojson.setIdentificacao(montarIdentificacao(registros.get(0)));
					// A stored term is needed here. When getTermoDeAceite returned null,
					// lvt.getTermo() throws, the catch below reports it, and retorno is returned
					// as it stood. The term text is sent Base64-encoded.
					ojson.setTermoDeAceite(new Base64().encodeAsString(lvt.getTermo().getBytes()));
					for(Registro reg : registros) {
						ExameJSON tmp = montarExame(reg);
						if(tmp != null) {
							exames.add(tmp);
						}
					}

					// Exams are assigned only when at least one row produced one; otherwise the
					// field is left as the constructor set it rather than set to an empty array.
					if(!exames.isEmpty()) {
						ojson.setExames(exames.toArray(new ExameJSON[exames.size()]));
					}
				}

				// UPPER_CAMEL_CASE capitalizes the first letter of each property name in the JSON,
				// so getTermoDeAceite is written as "TermoDeAceite" and getCodExmLab as
				// "CodExmLab".
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
				String json = mapper.writeValueAsString(ojson);

				// The log entry gets operation code "E" and the whole outgoing JSON as its envio
				// text; its start time is taken now, before any HTTP call.
				log = gerarLog(filial, labexterno, "E", json);

				// Configured exams travel in a second JSON with the same identification and term.
				// It is built only when there are selected rows, because the identification comes
				// from registros.get(0).
				String jsonConfigurados = "";
				if(null != examesConfigurados && !examesConfigurados.isEmpty()) {
					if(!registros.isEmpty()) {
						ObjetoExamesConfiguradosJSON ojsonconfigurados = new ObjetoExamesConfiguradosJSON();
						ojsonconfigurados.setIdentificacao(montarIdentificacao(registros.get(0)));
						ojsonconfigurados.setExames(examesConfigurados.toArray(new ExameConfiguradoJSON[examesConfigurados.size()]));
						ojsonconfigurados.setTermoDeAceite(new Base64().encodeAsString(lvt.getTermo().getBytes()));
						jsonConfigurados = mapper.writeValueAsString(ojsonconfigurados);
						// This replaces log with a new "C" entry. From here on the "C" entry is
						// the one updated by the replies of both posts and written by gravarLog.
						log = gerarLog(filial, labexterno, "C", jsonConfigurados);
					}
				}

				// The main batch goes out first; its outcome fills retorno and the log before the
				// configured batch is attempted.
				CloseableHttpResponse response = enviarListaDePara(token, json);
				if(response == null) {
					retorno.setSucesso(false);
					retorno.setMensagens(new String[] { "Ocorreu uma falha no servidor do laboratório e não foi possível exportar os exames" });
					log.setRetorno( "Falha no servidor do laboratório e não foi possível exportar os exames" );
					log.setSucesso(false);
				} else {
					// On HTTP 200, tratarRetornoEnvio parses the accepted count, batch number and
					// return forecast, stores the batch and builds the message; true adds the
					// batch number and forecast to that message.
					if(statusOK(response)) {
						HttpEntity entity = response.getEntity();
						responseString = EntityUtils.toString(entity);
						retorno.setSucesso(true);
						retorno.setMensagens(tratarRetornoEnvio(filial, labexterno, responseString, true));
						log.setSucesso(true);
						log.setRetorno(responseString);
					} else {
						retorno.setSucesso(false);
						log.setSucesso(false);
						int status = response.getStatusLine().getStatusCode();
						// A 401 reply means the token was refused; its body is not read.
						if(status == 401) {
							retorno.setMensagens(new String[] { "Não foi possível autenticar o laboratório ao enviar os dados, verifique o " + 
									"usuário e senha e tente novamente" });
								log.setRetorno("Falha de autenticação");
							} else {
								HttpEntity entity = response.getEntity();
								responseString = EntityUtils.toString(entity);
								// Other statuses are expected to carry a JSON array of key/value
								// objects, and only each object's value text is shown. A body that
								// is not such an array makes readValue throw; the catch below then
								// appends responseString to the log.
								ArrayList<ChaveValorJSON> cv = (ArrayList) mapper.readValue(responseString, new TypeReference<List<ChaveValorJSON>>() { });
								if(null == cv) {
									retorno.setMensagens(new String[] { "Não foi possível comunicar com o servidor do laboratório de apoio - status " + status });
									log.setRetorno("Falha de envio - status " + status);
								} else {
									ArrayList<String> mensagens = new ArrayList<>();
									for(ChaveValorJSON c : cv) {
										mensagens.add(c.getValor());	
									}
									retorno.setMensagens(mensagens.toArray(new String[mensagens.size()]));
									log.setRetorno("Mensagem recebida do servidor do laboratório de apoio");
								}
							}
						}

						// The configured batch is sent whenever its JSON was built, whether or not
						// the main post succeeded. Its messages are appended after a header line
						// to those already in retorno, so the user sees both results.
						if(!Funcoes.textoVazio(jsonConfigurados)) {
							response = enviarListaDeParaConfigurados(token, jsonConfigurados);
							if(statusOK(response)) {
								HttpEntity entity = response.getEntity();
								responseString = EntityUtils.toString(entity);
								String[] tmp = retorno.getMensagens();
								// Example: with main messages A and B and a reply accepting 2
								// exams, the result is A, B, the header, then the accepted-count
								// line without batch details, because apresentarLote is false
								// here.
								retorno.setMensagens(ArraysUtil.concatenar(tmp, ArraysUtil.concatenar(new String[] { "\nEnvio de exames configurados: \n"}, tratarRetornoEnvio(filial, labexterno, responseString, false))));
								log.setSucesso(true);
								log.setRetorno(responseString);
							} else if( null != response ) {
								int status = response.getStatusLine().getStatusCode();
								if(status == 401) {
									String[] tmp = retorno.getMensagens();
									retorno.setMensagens(
											ArraysUtil.concatenar(tmp, new String[] { "\nEnvio de exames configurados: \nNão foi possível autenticar o laboratório ao enviar os dados de exames configurados, verifique o " + 
													"usuário e senha e tente novamente" }));
									log.setRetorno("Falha de autenticação");
								} else {
									HttpEntity entity = response.getEntity();
									responseString = EntityUtils.toString(entity);
									ArrayList<ChaveValorJSON> cv = (ArrayList) mapper.readValue(responseString, new TypeReference<List<ChaveValorJSON>>() { });
									if(null == cv) {
										String[] tmp = retorno.getMensagens();
										retorno.setMensagens(ArraysUtil.concatenar(tmp, 
												new String[] { "\nEnvio de exames configurados: \nNão foi possível comunicar com o servidor do laboratório de apoio para enviar os exames configurados - status " +
														status}));
										log.setRetorno("Falha de envio de exames configurados - status " + status);
									} else {
										ArrayList<String> mensagens = new ArrayList<>();
										for(ChaveValorJSON c : cv) {
											mensagens.add(c.getValor());	
										}
										String[] tmp = retorno.getMensagens();
										retorno.setMensagens(ArraysUtil.concatenar(tmp, 
												ArraysUtil.concatenar(new String[] { "\nEnvio de exames configurados: \n"}, mensagens.toArray(new String[mensagens.size()]))));
										
										log.setRetorno("Mensagem recebida do servidor do laboratório de apoio");
									}
								}
							} else {								
								retorno.setSucesso(false);
								String[] tmp = retorno.getMensagens();
								retorno.setMensagens(ArraysUtil.concatenar(tmp, ArraysUtil.concatenar(new String[] { "\nEnvio de exames configurados: \n"}, tratarRetornoEnvio(filial, labexterno, responseString, false))));														
								log.setSucesso(false);
								log.setRetorno(responseString);
							}
						}
					}

			} catch (Exception e) {
				if(debug) {
					e.printStackTrace();
				}
				// Any failure while building, sending or parsing is shown to the user; retorno
				// keeps whatever success flag and messages were set before the exception.
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "IntegracaoDeParaHPardini (75)");
				if(log != null) {
					log.setSucesso(false);
					log.setRetorno(e.getMessage() + "\n" + responseString);
				}
			} finally {
				mensagem.apagar();	
			}

			// The log is written even after a failure; it is null only when the failure happened
			// before the first gerarLog call.
			gravarLog(log);

			return retorno;
		}

		return null;

	}

	/**
	 * Builds the SSL socket factory shared by every HttpClient in this class, from an
	 * SSLContextBuilder with no custom key or trust material added.
	 */
	private SSLConnectionSocketFactory construirSSL() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		SSLContextBuilder builder = new SSLContextBuilder();
		return new SSLConnectionSocketFactory(builder.build());
	}

	/**
	 * Turns a successful send reply into user messages and records the batch. The mapper is
	 * lenient: unknown or ignored properties are skipped, an empty JSON array where an object is
	 * expected becomes null, and comments in the body are accepted. An empty body gives one
	 * explanatory message. A parsed reply with zero accepted exams gives an empty array. A batch
	 * that cannot be stored adds a warning line before the accepted-count line.
	 */
	private String[] tratarRetornoEnvio(int filial, int labExterno, String json, boolean apresentarLote) throws IOException {
		ArrayList<String> retorno = new ArrayList<>();
		if(Funcoes.textoVazio(json)) {
			retorno.add("Não foi identificado a mensagem de retorno do servidor");
			return retorno.toArray(new String[retorno.size()]);
		}

		ObjectMapper mapper = new ObjectMapper();
		mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
		mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
		mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		RespostaRetornoEnvio retornoJson = mapper.readValue(json, RespostaRetornoEnvio.class);
		if(retornoComSucesso(retornoJson)) {
			// inserirLoteRetornoPrevisao returns false only when its database work threw; a batch
			// that is already stored still counts as stored.
			if(!inserirLoteRetornoPrevisao(filial, labExterno, String.valueOf(retornoJson.getLote()), retornoJson.getPrevisaoRetorno(), retornoJson.getAceitos())) {
				retorno.add("Não foi possível armazenar a identificação do lote " + retornoJson.getLote());
			}
			String dataRetorno = Funcoes.formataData("dd/MM/yyyy kk:mm:ss", retornoJson.getPrevisaoRetorno());
			// Example: Aceitos 5, Lote 1234 and apresentarLote true give "5 exame(s) aceito(s)
			// pelo laboratório, lote número 1234 com previsão de retorno em " followed by the
			// formatted forecast.
			retorno.add(retornoJson.getAceitos() + " exame(s) aceito(s) pelo laboratório" + (apresentarLote ? ", lote número " + retornoJson.getLote() + " com previsão de retorno em " + dataRetorno: ""));
		} else if(retornoJson == null) {
			retorno.add("Não foi possível obter a resposta do servidor ao enviar a listagem de exames");
		}
		return retorno.toArray(new String[retorno.size()]);
	}

	/**
	 * A reply that parsed but reports zero accepted exams is treated as unsuccessful.
	 */
	private boolean retornoComSucesso(RespostaRetornoEnvio r) {
		return r != null && r.getAceitos() > 0;
	}

	/**
	 * Stores a sent batch once per branch, lab and batch number, then commits on Conexao. When
	 * getLote already finds the batch, nothing is inserted, but the commit still runs and true is
	 * returned. On any exception the transaction is rolled back, the error is shown and false
	 * comes back. The forecast is saved as formatted text, and examesRecebidos becomes the
	 * quantity sent.
	 */
	private boolean inserirLoteRetornoPrevisao(int filial, int labExterno, String lote, Date previsaoRetorno,
			int examesRecebidos) {
		boolean retorno = false;
		LabExternoLotePardiniService service = new LabExternoLotePardiniService();
		try {
			LabExternoLotePardiniVO vo = service.getLote(String.valueOf(filial), String.valueOf(labExterno), lote);			 
			if(vo == null) {				
				LabExternoLotePardiniBean bean = new LabExternoLotePardiniBean();
				FilialVO f = new FilialVO();
				f.setCodigo(filial);

				LabExternoVO l = new LabExternoVO();
				l.setFilial(f);
				l.setCodigo(labExterno);
				
				bean.setFilial(f);
				bean.setLabExterno(l);
				bean.setLote(lote);
				bean.setDataHoraEnvio(Funcoes.getDataHoraServidor());
				bean.setPrevisaoRetorno(Funcoes.formataData("dd/MM/yyyy kk:mm:ss", previsaoRetorno));
				bean.setQuantidadeExamesEnviados(examesRecebidos);

				service.insert(bean, null, Variaveis.filialPadrao, "");
			}

			Conexao.arquivaSQL();
			retorno = true; 
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Ocorreu uma falha ao registrar os dados do lote enviado", e.getStackTrace());
		}
		return retorno;
	}

	/**
	 * Downloads the current acceptance term and stores it if its version is new, returning true
	 * only in that case. An already stored version, a non-200 reply or any exception returns
	 * false. Each outcome is written to a "T" log entry with its end time, and the log is saved on
	 * every path.
	 */
	private boolean solicitarTermoDeAceite(int filial, int labExterno, String token) {
		boolean retorno = false;
		LabExternoLogIntegracaoBean log = null;
		try {
			log = gerarLog(filial, labExterno, "T", "solicitar termo de aceite");
			CloseableHttpResponse response = enviarSolicitacaoTermo(token);
			if(response != null && statusOK(response)) {
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
				RespostaRetornoTermoAceite retornoJson = mapper.readValue(responseString, RespostaRetornoTermoAceite.class);
				if(retornoJson != null) {
					log.setDataHoraFim(Funcoes.getDataHoraServidor());
					log.setSucesso(true);
					log.setRetorno(responseString);

					// If the lookup fails, termoJaAdicionado answers false, so the insert is still
					// attempted.
					if(!termoJaAdicionado(filial, labExterno, retornoJson.getVersaoTermo())) {
						LabExternoVersaoTermoService service = new LabExternoVersaoTermoService();
						service.insert(versaoTermoJsonToBean(filial, labExterno, retornoJson), null, Variaveis.filialPadrao, 
								ParametrosGerais.getCopiaLabExterno());
						retorno = true;
					}
				} else {
					log.setDataHoraFim(Funcoes.getDataHoraServidor());
					log.setSucesso(false);
					log.setRetorno("Falha ao processar o retorno do termo de aceite - " + responseString);
				}

			} else {
				log.setDataHoraFim(Funcoes.getDataHoraServidor());
				log.setSucesso(false);
				log.setRetorno("Falha ao obter o retorno do servidor pardini - " + (response != null ? "statuscode " + response.getStatusLine().getStatusCode() : "response: null"));
			}
			
		} catch (Exception e) {
			if(log != null) {
				log.setDataHoraFim(Funcoes.getDataHoraServidor());
				log.setSucesso(false);
				log.setRetorno("Falha ao obter o retorno do servidor pardini " + e.getMessage());
			}		
			if(debug) {
				e.printStackTrace();
			}
		}
		
		gravarLog(log);
		return retorno;

	}

	/**
	 * Maps the server's term reply to a bean for storage. The term arrives Base64-encoded and is
	 * decoded as UTF-8 text. No acceptance date or user is set, so isTermoAceito reports a freshly
	 * stored term as not accepted until aceitarTermoAceite records one.
	 */
	public LabExternoVersaoTermoBean versaoTermoJsonToBean(int filial, int labExterno, RespostaRetornoTermoAceite json) {
		String tmp = json.getTermoDeAceite();
		String termoConvertido = new String(new Base64().decode(tmp.getBytes()), StandardCharsets.UTF_8);

		LabExternoVersaoTermoBean bean = new LabExternoVersaoTermoBean();
		FilialVO f = new FilialVO();
		f.setCodigo(filial);

		LabExternoVO l = new LabExternoVO();
		l.setCodigo(labExterno);
		l.setFilial(f);

		bean.setFilial(f);
		bean.setLabExterno(l);
		bean.setDataHoraAtualizacao(Funcoes.getDataHoraServidor());
		bean.setVersao(json.getVersaoTermo());
		bean.setTermo(termoConvertido);
		return bean;
	}

	/**
	 * Imports the mapping for one previously sent batch. The steps run in a fixed order: login,
	 * refresh of the acceptance term, choice among the batches stored for this branch and lab, a
	 * status check on that batch, then download and application of the mappings. It returns null
	 * when no batch is chosen or the status forbids import. Otherwise it returns the progress
	 * messages, the success flag and the exam/material pairs newly associated. xmlMetodo supplies
	 * the method code written on each new association.
	 */
	@Override
	public RetornoIntegracaoDePara importarDados(int filial, int labExterno, String xmlCodigoLC, String xmlMetodo) throws IntegracaoProtocoloException {

	
		SplashMensagem mensagem = SplashMensagem.getInstancia(Laboratorio.getInstancia());
		mensagem.mostrar("Aguarde...");

		RetornoIntegracaoDePara retorno = new RetornoIntegracaoDePara();
		ArrayList<String> mensagensRetorno = new ArrayList<>();
		ArrayList<ExameMatColetaVO> examesRetorno = new ArrayList<>();
		boolean sucesso = false;
		// metodoConfigurado is parsed with Integer.parseInt for each new association, so a
		// non-numeric value throws on the first new exam and ends the import;
		// validarConfiguracaoParaImportar only checks that it is not blank.
		String metodoConfigurado = StringUtil.getValor(xmlMetodo, "metodo");
		LabExternoLogIntegracaoBean log = null;
		try {
			String codigoLCEvtevex = StringUtil.getValor(xmlCodigoLC, "codigoProtocolo");
			String senhaEvtevex = StringUtil.getValor(xmlCodigoLC, "senhaWeb");
			
			mensagensRetorno.add("Solicitando token de acesso");
			String token = loginComToken(codigoLCEvtevex, senhaEvtevex);

			// Returning here skips the log write, but the finally block still removes the splash;
			// the progress messages gathered so far are not part of this retorno.
			if(Funcoes.textoVazio(token)) {
				retorno.setSucesso(false);
				retorno.setMensagens(new String [] { "Não foi possível autenticar no servidor do laboratório de apoio, verifique o código e senha informado na " + 
						"configuração e tente novamente" });
				return retorno;	
			}
					
			mensagensRetorno.add("Solicitando termo de aceite ao servidor");
			// A false result does not stop the import; it covers both an unchanged term and a
			// failed download.
			if(solicitarTermoDeAceite(filial, labExterno, token)) {
				mensagensRetorno.add("Novo termo de aceite adicionado ao laboratório");
			}
			
			mensagensRetorno.add("Solicitando lotes ao servidor");
			LabExternoLotePardiniService serviceLotes = new LabExternoLotePardiniService();
			ArrayList<LabExternoLotePardiniVO> lotes = serviceLotes.getTodosVO(String.valueOf(filial), String.valueOf(labExterno));
			
			String lote = "";
			if(lotes != null) {
				// With exactly one stored batch it is taken without asking. Any other count,
				// including zero, opens the picker dialog, and cancelling it leaves lote empty.
				if(lotes.size() == 1) {
					lote = lotes.get(0).getLote();	
				} else {
					SelecionarLoteEnviado sel = new SelecionarLoteEnviado();
					sel.setLotes(lotes);
					sel.setVisible(true);
					if(sel.getOK()) {
						lote = sel.getLoteSelecionado().getLote();
					}
				}
			}

					
			// This return and the next one happen inside try, so finally clears the splash but
			// gravarLog below is not reached. When the status blocks the import, the "R" entry
			// created after the status check is therefore not saved.
			if(Funcoes.textoVazio(lote)) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhum lote selecionado para importação", Funcoes.MENSAGEM_AVISO);
				return null;
			}
			
			// An empty string means the batch may be imported; the same empty string comes back
			// when the status request gets a non-200 reply.
			String status = verificarRetornoStatusLote(token, lote);
			boolean continuar = Funcoes.textoVazio(status);
			log = gerarLog(filial, labExterno, "R", "Solicitando lote " + lote + "\n" + status);
			if(!continuar) {
				Funcoes.mensagem(Laboratorio.getInstancia(), status, Funcoes.MENSAGEM_AVISO);
				return null;
			} 		
			
			// The log is marked successful only when the body contains neither marker checked by
			// mensagemComErro.
			CloseableHttpResponse response = enviarSolicitacaoDePara(token, lote);
			if(response != null) {
				mensagensRetorno.add("Validando dados recebidos");
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				log.setRetorno(responseString);
				log.setSucesso(!mensagemComErro(responseString));
				log.setDataHoraFim(Funcoes.getDataHoraServidor());
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
				// Backslash escaping of any character is allowed, so replies with escape sequences
				// that JSON does not define still parse.
				mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
				// An error body is read as a list of key/value objects, and each value is shown;
				// nothing is imported.
				if(!log.getSucesso()) {
					ArrayList<ChaveValorJSON> cv = (ArrayList) mapper.readValue(responseString, new TypeReference<List<ChaveValorJSON>>() { });
					for(ChaveValorJSON ch : cv) {
						mensagensRetorno.add(ch.getValor());
					}
				} 
				else {
					ExameMatColetaLabExternoService service = new ExameMatColetaLabExternoService();					
					// The body must mention codigoLc, ignoring case, before it is parsed as a
					// mapping reply; other bodies are reported with their text.
					if(jsonImportarDeParaValido(responseString)) {						
						RespostaRetornoDePara retornoJson = mapper.readValue(responseString, RespostaRetornoDePara.class);
						if(retornoJson != null) {
							
							// The laboratory code in the reply must equal the configured one,
							// ignoring case; on a mismatch nothing is imported and the received
							// code is reported.
							if(validarLC(retornoJson.getCodigoLc(), codigoLCEvtevex)) {
								for(ExameRetornoDePara exame : retornoJson.getDePara()) {
									// Entries the laboratory could not predict, or that carry no
									// local exam/material mapping, are only reported.
									if(!exame.isSemPredicao() && exame.temDeParaEvtevexConfigurado()) {
										// The first check looks at any external lab for this
										// exam/material and decides the padrao flag: the new
										// association becomes the default only when the pair had
										// none before. The second check limits the insert to pairs
										// not yet linked to this lab.
										boolean existeAlgumConfigurado = service.verificaExamePossuiAlgumaConfiguracaoLabExterno(String.valueOf(filial), exame.getCodigoExameEvtevex(), exame.getCodigoMaterialEvtevex());
										boolean existeConfiguradoParaPardini = service.verificaHaAssociacaoExameMaterialLabExterno(String.valueOf(filial), exame.getCodigoExameEvtevex(), exame.getCodigoMaterialEvtevex(), String.valueOf(labExterno));
										if(!existeConfiguradoParaPardini) {
											// The returned VO is loaded before the insert. The
											// material code arrives as text and is parsed, so a
											// non-numeric value throws and ends the import.
											examesRetorno.add(montarVOdeRetorno(filial, exame.getCodigoExameEvtevex(), Integer.parseInt(exame.getCodigoMaterialEvtevex())));
											// The new association gets zero days, zero value and
											// the mapping XML from the reply, and is created
											// blocked. The branch written is
											// Variaveis.filialPadrao, not the filial argument.
											inserirExameMaterialLabExterno(exame.getCodigoExameEvtevex(), Integer.parseInt(exame.getCodigoMaterialEvtevex()), exame.getXML(), 0, 0d, (!existeAlgumConfigurado), Integer.parseInt(metodoConfigurado), String.valueOf(labExterno));
											// Each report model of the pair gets the configured
											// method linked, keyed by branch, exam, material,
											// model and the model's age range. Existing links are
											// left alone, so a rerun does not duplicate them.
											Set<ExameLayoutVO> modelos = buscaModelosDoExame(String.valueOf(filial), exame.getCodigoExameEvtevex(), exame.getCodigoMaterialEvtevex());
											for(ExameLayoutVO modelo : modelos) {
												if(!temMetodoNoModeloDoExame(modelo.getFilial().getCodigo().toString(), modelo.getExame().getCodigo(), modelo.getMatColeta().getCodigo().toString(), modelo.getLayout().getCodigo().toString(), modelo.getIdadeIni().toString(), modelo.getIdadeIniTipo(), modelo.getIdadeFim().toString(), modelo.getIdadeFimTipo(), metodoConfigurado)) {
													ExameLayoutMetodoBean bean = montarBean(modelo.getFilial().getCodigo().toString(), modelo.getExame().getCodigo(), modelo.getMatColeta().getCodigo().toString(), modelo.getLayout().getCodigo().toString(), modelo.getIdadeIni().toString(), modelo.getIdadeIniTipo(), modelo.getIdadeFim().toString(), modelo.getIdadeFimTipo(), metodoConfigurado);
													ExameLayoutMetodoService serviceMetodo = new ExameLayoutMetodoService();
													serviceMetodo.insert(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
												}
											}
											mensagensRetorno.add(criarMensagemLog("Adicionado exame " + exame.getDescExm() + " (" + exame.getDescMat() + "), código no sistema: " + exame.getCodExmLab()));
											
										} else {
											mensagensRetorno.add("Exame " + exame.getDescExm() + " já configurado");								
										}
									} else {
										mensagensRetorno.add(criarMensagemLog("Exame " + exame.getDescExm() + " não configurado pelo laboratório"));
									}
								} 

								// Suspended exams are marked blocked on their association with
								// this lab; this runs even when the mapping list is empty.
								if(null != retornoJson.getSuspensos() && retornoJson.getSuspensos().length > 0) {
									for(ExameRetornoSuspenso suspenso : retornoJson.getSuspensos()) {
										atualizarExameMaterialLabExternoSuspenso(suspenso.getCodigoExameEvtevex(), Integer.parseInt(suspenso.getCodigoMaterialEvtevex()), String.valueOf(labExterno));
										mensagensRetorno.add(criarMensagemLog("Exame " + suspenso.getCodExmLab() + " (" + suspenso.getDescExmLab() + ", material " + suspenso.getDescMatLab() + "), suspenso pelo laboratório de apoio, motivo: " + suspenso.getDetalhesMotivoSuspensao()));
									}
								
								} 
								// The batch's receipt date is set only when at least one mapping
								// came back.
								if(retornoJson.getDePara() != null && retornoJson.getDePara().length > 0) {
									LabExternoLotePardiniService s = new LabExternoLotePardiniService();
									s.atualizarDataRecebimentoLote(String.valueOf(filial), String.valueOf(labExterno), lote, Funcoes.getDataHoraServidor());
								}
								
								// Success is reported once the loops finish, even if every entry
								// was skipped.
								sucesso = true;
							} else {
								log.setDataHoraFim(Funcoes.getDataHoraServidor());
								log.setSucesso(false);
								log.setRetorno("Código de LC incorreto, verifique a configuração do laboratório externo (recebido: " + retornoJson.getCodigoLc() + ")");
								mensagensRetorno.add(log.getRetorno());
							}
						} else {
							log.setDataHoraFim(Funcoes.getDataHoraServidor());
							log.setSucesso(false);
							log.setRetorno("Formato de retorno não esperado do servidor");		
							mensagensRetorno.add(log.getRetorno());
						}				
					} else {
						log.setDataHoraFim(Funcoes.getDataHoraServidor());
						log.setSucesso(false);
						log.setRetorno("Resposta não esperada do servidor\nMensagem apresentada: " + responseString);	
						mensagensRetorno.add(log.getRetorno());
					}					
				}				
			} else {
				log.setDataHoraFim(Funcoes.getDataHoraServidor());
				log.setSucesso(false);
				log.setRetorno("Não houve resposta do servidor");	
				mensagensRetorno.add(log.getRetorno());
			}
			
		} catch (Exception e) {
			// Any exception ends the import with sucesso still false; examesRetorno keeps the
			// pairs collected before the failure, and they are returned.
			e.printStackTrace();
			if(null != log) {
				log.setDataHoraFim(Funcoes.getDataHoraServidor());
				log.setSucesso(false);
				log.setRetorno(e.getMessage());
			}		
		} finally {
			mensagem.apagar();
		}
		
		// Reached by every path that does not return early, including failures caught above.
		gravarLog(log);
		
		RetornoIntegracaoDePara r = new RetornoIntegracaoDePara();
		r.setSucesso(sucesso);
		r.setMensagens(mensagensRetorno.toArray(new String[mensagensRetorno.size()]));
		r.setImportados(examesRetorno.toArray(new ExameMatColetaVO[examesRetorno.size()]));
		return r;
	}

	private boolean mensagemComErro(String json) {
		// Case-insensitive search for either error marker. The key/value marker must appear
		// without spaces: a body containing "Chave":"Erro" matches, while "Chave": "Erro" does
		// not.
		return json.toUpperCase().indexOf("existem erros".toUpperCase()) > -1 || json.toUpperCase().indexOf("\"chave\":\"Erro\"".toUpperCase()) > -1;
	}

	/**
	 * Builds, but does not store, a log entry for one exchange. It holds the branch, the lab, the
	 * logged-in user, a start time from the server clock and an operation code; this class uses
	 * "E", "C", "T" and "R". The caller fills in end time, success and reply, then passes the
	 * entry to gravarLog.
	 */
	private LabExternoLogIntegracaoBean gerarLog(int filial, int labExterno, String operacao, String envio) {
		LabExternoLogIntegracaoBean bean = new LabExternoLogIntegracaoBean();
		FilialVO f = new FilialVO();
		f.setCodigo(filial);

		LabExternoVO l = new LabExternoVO();
		l.setFilial(f);
		l.setCodigo(labExterno);

		UsuarioVO u = new UsuarioVO();
		u.setCodigo(Variaveis.login);

		bean.setFilial(f);
		bean.setLabExterno(l);
		bean.setUsuario(u);
		bean.setDataHoraInicio(Funcoes.getDataHoraServidor());
		bean.setTipoOperacao(operacao);
		bean.setEnvio(envio);
		return bean;
	}

	/**
	 * Inserts the log row and commits on ConexaoTemporaria rather than on Conexao. A missing end
	 * time is replaced by the current server time. On SQL failure the user is told and the
	 * temporary transaction is rolled back; the statement is closed in every case.
	 */
	private void gravarLog(LabExternoLogIntegracaoBean log) {
		if(log == null) {
			return;
		}
		Statement st = ConexaoTemporaria.getStatement();
		try {
			String sql = "insert into labexternologintegracao(fil_codigo, lae_codigo, lil_datahorainicio, lil_datahorafim, lil_sucesso, " + 
					"lil_tipooperacao, lil_envio, lil_retorno, usr_codigo) values (" + log.getFilial().getCodigo() + ", " + 
					log.getLabExterno().getCodigo() + ", " + 
					StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", log.getDataHoraInicio())) + ", " +
					StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", (log.getDataHoraFim() == null ? Funcoes.getDataHoraServidor() : log.getDataHoraFim()))) + ", " + 
					log.getSucesso() + ", " + 
					StringUtil.textoDBEscape(log.getTipoOperacao()) + ", '" + 
					StringUtil.textoDB(log.getEnvio()) + "', '" + 
					StringUtil.textoDB(log.getRetorno()) + "', " + 
					StringUtil.textoDBEscape(log.getUsuario().getCodigo()) + ")";

			st.executeUpdate(sql);
			ConexaoTemporaria.arquivaSQL();
		} catch (SQLException e1) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível gerar o log de comunicação.\n" + e1.getMessage(), Funcoes.MENSAGEM_ERRO);
			try {
				ConexaoTemporaria.anulaSQL();
			} catch (SQLException e) {}
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}		
	}

	private boolean validarLC(String recebido, String origem) {		
		// Both codes must be non-blank and equal ignoring case: "ABC12" matches "abc12", while a
		// blank configured code never matches.
		return !Funcoes.textoVazio(recebido) && !Funcoes.textoVazio(origem) && recebido.equalsIgnoreCase(origem);
	}

	private String criarMensagemLog(String mensagem) {		
		// Returns the text unchanged.
		return mensagem;
	}

	/**
	 * Builds an exam-model-method link from text keys. Branch, method, material, model and both
	 * ages go through Integer.parseInt, so any non-numeric value throws NumberFormatException. The
	 * text fields are set to empty strings rather than left null.
	 */
	private ExameLayoutMetodoBean montarBean(String filial, String exame, String material, String modelo, String idadeInicial, String tipoIdadeInicial,
			String idadeFinal, String tipoIdadeFinal, String metodo) {
		ExameLayoutMetodoBean bean = new ExameLayoutMetodoBean();
		FilialVO f = new FilialVO();
		f.setCodigo(Integer.parseInt(filial));
		
		MetodologiaVO m = new MetodologiaVO();
		m.setFilial(f);
		m.setCodigo(Integer.parseInt(metodo));
		
		ExameVO e = new ExameVO();
		e.setFilial(f);
		e.setCodigo(exame);
		
		MaterialColetaVO mat = new MaterialColetaVO();
		mat.setFilial(f);
		mat.setCodigo(Integer.parseInt(material));
		
		LayoutVO l = new LayoutVO();
		l.setFilial(f);
		l.setCodigo(Integer.parseInt(modelo));

		bean.setFilial(f);
		bean.setLayout(l);
		bean.setExame(e);
		bean.setMatColeta(mat);
		bean.setMetodologia(m);
		bean.setIdadeInicial(Integer.parseInt(idadeInicial));
		bean.setIdadeInicioTipo(tipoIdadeInicial);
		bean.setIdadeFim(Integer.parseInt(idadeFinal));
		bean.setIdadeFimTipo(tipoIdadeFinal);
		bean.setDadosBrutos("");
		bean.setExportarTexto("");
		bean.setFormato("");
		bean.setNormal("");
		bean.setMapa("");
		return bean;
	}

	/**
	 * Loads the stored exam/material pair that is reported back as imported; the service result is
	 * cast to ExameMatColetaVO.
	 */
	private ExameMatColetaVO montarVOdeRetorno(int filial, String codigoExame, int codigoMaterial) throws Exception {

		ExameMatColetaService service = new ExameMatColetaService();
		return (ExameMatColetaVO) service.getVO(String.valueOf(filial), codigoExame, String.valueOf(codigoMaterial)); 
	}

	/**
	 * Looks for a link with the same full key, including age bounds, age types and method; any row
	 * found means the method is already linked. Exam code and age types are escaped as text, while
	 * the other keys are inserted as they are and must be numeric.
	 */
	private boolean temMetodoNoModeloDoExame(String filial, String exame, String material, String modelo, String idadeInicial, String tipoIdadeInicial,
			String idadeFinal, String tipoIdadeFinal, String metodo) throws Exception {

		ExameLayoutMetodoService service = new ExameLayoutMetodoService();
		Set<ExameLayoutMetodoService> tmp = service.loadVO(" where fil_codigo = " + filial + 
				 " and exa_codigo = " + StringUtil.textoDBEscape(exame) +
				 " and mco_codigo = " + material +
				 " and lay_codigo = " + modelo +
				 " and ela_idadeini = " + idadeInicial +
				 " and ela_idadeinitipo = " + StringUtil.textoDBEscape(tipoIdadeInicial) +
				 " and ela_idadefim = " + idadeFinal +
				 " and ela_idadefimtipo = " + StringUtil.textoDBEscape(tipoIdadeFinal) +
				 " and met_codigo = " + metodo);
		return tmp != null && tmp.size() > 0;
	}

	/**
	 * Returns every report model configured for the exam and material in the branch; each carries
	 * its own age range.
	 */
	private Set<ExameLayoutVO> buscaModelosDoExame(String filial, String exame, String material) throws Exception {

		ExameLayoutService service = new ExameLayoutService();
		return service.loadVO(" where fil_codigo = " + filial + " and exa_codigo = " + StringUtil.textoDBEscape(exame) + " and mco_codigo = " + material);
	}

	/**
	 * Marks the association of the exam/material with the given lab as blocked, under
	 * Variaveis.filialPadrao; the other bean fields are not filled in.
	 */
	private void atualizarExameMaterialLabExternoSuspenso(String codigoExame, int codigoMaterial, String codigoLabExterno) throws Exception {
		ExameMatColetaLabExternoBean bean = new ExameMatColetaLabExternoBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(new Integer(Variaveis.filialPadrao));

		LabExternoVO labexterno = new LabExternoVO();
		labexterno.setCodigo(Integer.parseInt(codigoLabExterno));
		labexterno.setFilial(filial);

		ExameVO exame = new ExameVO();
		exame.setFilial(filial);
		exame.setCodigo(codigoExame);

		MaterialColetaVO material = new MaterialColetaVO();
		material.setFilial(filial);
		material.setCodigo(codigoMaterial);	

		bean.setFilial(filial);
		bean.setExame(exame);
		bean.setLaboratorioExterno(labexterno);
		bean.setMatColeta(material);
		bean.setBloqueado(true);

		new ExameMatColetaLabExternoService().update(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
	}

	/**
	 * Inserts a new exam/material association with the given lab under Variaveis.filialPadrao; it
	 * is created blocked whatever the other arguments are.
	 */
	private void inserirExameMaterialLabExterno(String codigoExame, int codigoMaterial, String xml,
			int prazoLabExt, Double valorExame, Boolean padrao, Integer metodoPadrao, String codigoLabExterno) throws Exception {

		ExameMatColetaLabExternoBean bean = new ExameMatColetaLabExternoBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(new Integer(Variaveis.filialPadrao));

		MetodologiaVO metodo = new MetodologiaVO();
		metodo.setCodigo(metodoPadrao);
		metodo.setFilial(filial);

		LabExternoVO labexterno = new LabExternoVO();
		labexterno.setCodigo(Integer.parseInt(codigoLabExterno));
		labexterno.setFilial(filial);

		ExameVO exame = new ExameVO();
		exame.setFilial(filial);
		exame.setCodigo(codigoExame);

		MaterialColetaVO material = new MaterialColetaVO();
		material.setFilial(filial);
		material.setCodigo(codigoMaterial);

		bean.setFilial(filial);
		bean.setExame(exame);
		bean.setDiasprazo(prazoLabExt);
		bean.setLaboratorioExterno(labexterno);
		bean.setMatColeta(material);
		bean.setMetodologia(metodo);
		bean.setPadrao(padrao);
		bean.setValorExame(valorExame);
		bean.setXmlLabExterno(xml);
		bean.setBloqueado(true);

		new ExameMatColetaLabExternoService().insert(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
	}

	private void inserirMetodoModelo(int codigoLayout, int codigoMetodo, String codigoExame, int codigoMaterial,
			int idadeInicial, int idadeFinal, String tipoIdadeInicial, String tipoIdadeFinal) throws Exception {

		ExameLayoutMetodoBean bean = new ExameLayoutMetodoBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(new Integer(Variaveis.filialPadrao));
		filial.setDescricao("");

		MaterialColetaVO material = new MaterialColetaVO();
		material.setCodigo(codigoMaterial);
		material.setFilial(filial);

		ExameVO exame = new ExameVO();
		exame.setCodigo(codigoExame);
		exame.setFilial(filial);

		MetodologiaVO metodo = new MetodologiaVO();
		metodo.setCodigo(codigoMetodo);
		metodo.setFilial(filial);

		LayoutVO layout = new LayoutVO();
		layout.setFilial(filial);
		layout.setCodigo(codigoLayout);

		bean.setFilial(filial);
		bean.setExame(exame);
		bean.setIdadeInicial(idadeInicial);
		bean.setIdadeInicioTipo(tipoIdadeInicial);
		bean.setIdadeFim(idadeFinal);
		bean.setIdadeFimTipo(tipoIdadeFinal);
		bean.setLayout(layout);
		bean.setMatColeta(material);
		bean.setMetodologia(metodo);
		bean.setDadosBrutos("");
		bean.setExportarTexto("");
		bean.setFormato("");
		bean.setNormal("");

		new ExameLayoutMetodoService().insert(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
	}

	/**
	 * Builds the sender identification from one query row. The CNPJ is stripped of "/", "." and
	 * "-", so "12.345.678/0001-90" becomes "12345678000190". codigolc must be numeric: the empty
	 * value that the query produces for an invalid lab configuration throws NumberFormatException.
	 * Software house, LIS and send type are fixed values.
	 */
	private IdentificacaoJSON montarIdentificacao(Registro registro) throws XMLStringBuilderException {
		IdentificacaoJSON identificacao = null;
		if(registro != null) {
			identificacao = new IdentificacaoJSON();
			identificacao.setEmail(registro.getString("email"));
			identificacao.setLaboratorioConveniado(registro.getString("razaosocial"));
			identificacao.setCNPJ(StringUtil.limpaString(registro.getString("cnpj"), new String [] { "/", ".", "-" }));
			identificacao.setCodigoLC(Integer.parseInt(registro.getString("codigolc")));
			identificacao.setNomeUsuario(Variaveis.nomeUsuario);
			identificacao.setCargoUsuario(Variaveis.nomeUsuario);
			identificacao.setSoftwareHouse("EMPRESA");
			identificacao.setLis("EVTEVEX");
			identificacao.setTipoEnvio("API");
		}
		return identificacao;
	}

	/**
	 * Only the three lab-facing fields are copied. codexmlab is the exam code and material code
	 * joined by "|", so exam "GLI" with material 3 gives "GLI|3".
	 */
	private ExameJSON montarExame(Registro registro) {
		ExameJSON exame = null;
		if(registro != null) {
			exame = new ExameJSON();
			exame.setCodExmLab(registro.getString("codexmlab"));
			exame.setDescExmLab(registro.getString("descexmlab"));
			exame.setDescMatLab(registro.getString("descmatlab"));
		}
		return exame;
	}

	/**
	 * Stops at the first entry with the same exam code and material number; the exam comparison is
	 * case-sensitive, and a null list selects nothing.
	 */
	private boolean exameFoiSelecionado(String exame, int material, List<ExameSelecionado> examesParaEnviar) {
		boolean retorno = false;
		if(null != examesParaEnviar) {
			Iterator<ExameSelecionado> iterator = examesParaEnviar.iterator();
			while(!retorno && iterator.hasNext()) {
				ExameSelecionado e = iterator.next();
				retorno = exame.equals(e.getExame()) && material == e.getMaterial();
			}
		}
		return retorno;
	}

	/**
	 * Busca os exames/materiais da filial com a configuracao do laboratorio externo, mantendo apenas os selecionados
	 */
	private ArrayList<Registro> getListaExamesPardini(int filial, int labexterno, List<ExameSelecionado> examesParaEnviar) {
		ArrayList<Registro> retorno = new ArrayList<>();
		// The left joins keep exams that have no configuration for this lab; their XML-derived
		// columns come out empty or false. Parameter 1 is the lab code and parameter 2 the branch.
		// "order by 7" sorts on the seventh output column, codigolc.
		String sql = "select distinct 'EMPRESA' as softwarehouse, 'suporte@empresa.example' as email, c.fil_cnpj as cnpj, c.fil_descricao as laboratorio, c.fil_razaosocial as razaosocial, 'View' as tipoenvio, (case when not validarxml(pegartag(f.lae_configuracao, 'hpardini')) then '' else pegarvalortag(pegartag(f.lae_configuracao, 'hpardini'), 'codigoProtocolo') end) as codigolc, (case when not validarxml(pegartag(f.lae_configuracao, 'hpardini')) then '' else pegarvalortag(pegartag(f.lae_configuracao, 'hpardini'), 'senhaWeb') end) as senhaweb, d.mco_descricao as descmatlab, (a.exa_codigo || '|' || a.mco_codigo) as codexmlab, b.exa_descricao as descexmlab, a.exa_codigo, a.mco_codigo, (case when not validarxml(e.ele_xmllabexterno) then '' else pegarvalortag(e.ele_xmllabexterno, 'codigo-exame') end) as codexm, (case when not validarxml(e.ele_xmllabexterno) then '' else pegarvalortag(e.ele_xmllabexterno, 'material-selecionado') end) as descmat, (case when not validarxml(e.ele_xmllabexterno) then '' else pegarvalortag(e.ele_xmllabexterno, 'descricao-exame') end) as descexm,'' as codigoformato,(case when not validarxml(e.ele_xmllabexterno) then 'false' else strpos(e.ele_xmllabexterno, '<info-complementar>Altura</info-complementar>') > 0 end)  as altura,false as hematocrito,(case when not validarxml(e.ele_xmllabexterno) then 'false' else strpos(e.ele_xmllabexterno, '<info-complementar>LinfocitosAbsoluto</info-complementar>') > 0 end) as linfocitosabsoluto,(case when not validarxml(e.ele_xmllabexterno) then 'false' else strpos(e.ele_xmllabexterno, '<info-complementar>Glicemia</info-complementar>') > 0 end) as glicemia,(case when not validarxml(e.ele_xmllabexterno) then 'false' else strpos(e.ele_xmllabexterno, '<info-complementar>Peso</info-complementar>') > 0 end) as peso,false as pesoamostra,false as tempoamostra,(case when not validarxml(e.ele_xmllabexterno) then 'false' else strpos(e.ele_xmllabexterno, '<info-complementar>TempoDiurese</info-complementar>') > 0 end) as tempodiurese,(case when not validarxml(e.ele_xmllabexterno) then 'false' else strpos(e.ele_xmllabexterno, '<info-complementar>VolumeDiurese</info-complementar>') > 0 end) as volumediurese,(case when not validarxml(e.ele_xmllabexterno) then '' else pegarvalortag(e.ele_xmllabexterno, 'grupo-amostra') end) as grupo, (case when not validarxml(e.ele_xmllabexterno) then '' else pegarvalortag(e.ele_xmllabexterno, 'ori-admissivel') end) as regiao, (case when not validarxml(e.ele_xmllabexterno) then '' else pegarvalortag(e.ele_xmllabexterno, 'conservante-selecionado') end) as conservante,'' as condicao,false as grafico,false as imagem, (select count(exa_codigo) from examematcoletalabextdesm where fil_codigo = a.fil_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo) > 0 as curva,coalesce(upper((case when not validarxml(e.ele_xmllabexterno) then 'nao' else pegarvalortag(e.ele_xmllabexterno, 'codigo-material') end)), 'nao') = upper('DIV') as materialdiversos,false as contrato from examematcoleta a join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo join filiais_postocoleta c on a.fil_codigo = c.fil_codigo join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo left join labexterno f on a.fil_codigo = f.fil_codigo and f.lae_codigo = ? left join examematcoletalabexterno e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo and e.lae_codigo = f.lae_codigo where a.fil_codigo = ? order by 7";
		PreparedStatement pst = Conexao.getPreparedStatement(sql);
		try {
			pst.setInt(1, labexterno);
			pst.setInt(2, filial);
			ResultSet rs = Conexao.executeQuery(pst);
			while(rs.next()) {
				// Selection is applied in Java after the query, so every exam/material of the
				// branch is read and only the chosen pairs are kept.
				if(exameFoiSelecionado(rs.getString("exa_codigo"), rs.getInt("mco_codigo"), examesParaEnviar)) {
					retorno.add(new Registro(rs));
				}
			}
			rs.close();
		} catch (Exception e) {
			// On failure the error is shown and the rows read so far are returned.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "IntegracaoDeParaHPardini (169)");
		} finally {
			Conexao.fecharStatement(new PreparedStatement[] { pst });
		}
		return retorno;
	}

	@Override
	public boolean validarConfiguracaoParaExportar(String xml) {
		// Only codigoProtocolo is checked; no password is required here.
		return  xml != null && !xml.isEmpty() && 
				!Funcoes.textoVazio(StringUtil.getValor(xml, "codigoProtocolo"));
	}

	@Override
	public boolean validarConfiguracaoParaImportar(String xml, String xmlParametros) {
		// Import also needs a non-blank metodo in the parameters XML, because each new association
		// is linked to that method.
		boolean protocoloOK = xml != null && !xml.isEmpty() && 
				!Funcoes.textoVazio(StringUtil.getValor(xml, "codigoProtocolo")); 
		boolean metodoOK = xmlParametros != null && !xmlParametros.isEmpty() && 
				!Funcoes.textoVazio(StringUtil.getValor(xmlParametros, "metodo"));

		return protocoloOK && metodoOK;
	}

	/**
	 * Checks whether this version of the term is already stored for the branch and lab; any row
	 * found means yes. On error it shows a message and answers false.
	 */
	private boolean termoJaAdicionado(int filial, int labExterno, String versao) {
		boolean retorno = false;
		Statement st = Conexao.getStatement();
		String sql = "select " + 
				"fil_codigo, " + 
				"lae_codigo, " + 
				"lat_versao, " + 
				"lat_datahoraatualizacao, " + 
				"lat_termo, " + 
				"lat_datahoraaceite, " + 
				"usr_codaceite " + 
				"from labexternoversaotermo " + 
				"where fil_codigo = " + filial + " " + 
				" and lae_codigo = " + labExterno + " " + 
				" and lat_versao = " + StringUtil.textoDBEscape(versao);
		try {
			ResultSet rs = Conexao.executeQuery(st, sql);
			retorno = rs.next();
			rs.close();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar a versão do termo de aceite", e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	/**
	 * Returns the term given by getTermoAceiteMaisNovo. A failed lookup is shown to the user and
	 * gives null rather than an exception.
	 */
	@Override
	public LabExternoVersaoTermoVO getTermoDeAceite(int filial, int labExterno) {
		LabExternoVersaoTermoVO retorno = null;

		try {
			LabExternoVersaoTermoService service = new LabExternoVersaoTermoService();
			retorno = service.getTermoAceiteMaisNovo(filial, labExterno);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Falha ao buscar o termo de aceite", e.getStackTrace());
		}
		return retorno;
	}

	/**
	 * Checks only the term that getTermoDeAceite returns; a null term counts as not accepted.
	 */
	@Override
	public boolean isTermoAceito(int filial, int labexterno) {
		LabExternoVersaoTermoVO termo = getTermoDeAceite(filial, labexterno);
		return (termo != null) && (termo.getDataHoraAceite() != null);
	}

	@Override
	public void aceitarTermoAceite(int filial, int labExterno, String versao, String usuario) throws Exception {
		LabExternoVersaoTermoService service = new LabExternoVersaoTermoService();
		service.atualizaDataAceiteTermo(String.valueOf(filial), labExterno, versao, usuario);	
	}

	/**
	 * Failures stay silent here: an empty token skips the request, and solicitarTermoDeAceite logs
	 * its own errors instead of reporting them.
	 */
	@Override
	public void importarTermoAceite(int filial, int labExterno, String codigoLC, String senhaLC) {
		String token = loginComToken(codigoLC, senhaLC);
		if(!Funcoes.textoVazio(token)) {
			solicitarTermoDeAceite(filial, labExterno, token);
		}
	}

	/**
	 * Lists model names from the model host. Each array element must have an integer codigo and a
	 * string descricao. A non-200 reply or any error is shown to the user, and the names read
	 * before an error are still returned.
	 */
	@Override
	public NomeModeloWeb[] importarNomesModelosWeb(int filial, int labExterno) {
		ArrayList<NomeModeloWeb> retorno = new ArrayList<>();
		try {
			URL url = new URL(BUSCAR_MODELOS);

			HttpURLConnection lista = (HttpURLConnection)url.openConnection();
			lista.setRequestProperty("User-Agent", USER_AGENT);
			if(lista.getResponseCode() == 200) {
				String retornoJson = inpuStreamToString(lista.getInputStream());
				if(!Funcoes.textoVazio(retornoJson)) {

					JSONArray array = new JSONArray(retornoJson);
					for(int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						NomeModeloWeb modelo = new NomeModeloWeb();
						modelo.setCodigo(json.getInt("codigo"));
						modelo.setDescricao(json.getString("descricao"));

						retorno.add(modelo);
					}


				}
			} else {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível buscar os modelos na web.\n" + lista.getResponseMessage(), Funcoes.MENSAGEM_ERRO);
			}
		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Erro ao buscar os modelos na web.\n" + e.getMessage(), Funcoes.MENSAGEM_ERRO);			 
		}
		return retorno.toArray(new NomeModeloWeb[retorno.size()]);
	}

	/**
	 * Asks the model host whether the given model version is current, sending the six values as a
	 * form POST; the answer is the boolean retorno field. Any failure shows a message and returns
	 * false.
	 */
	@Override
	public boolean verificaVersaoModeloNaWeb(String codigoLC, String codigoThread, int modelo, String exame, String material, String versao) {
		boolean retorno = false;
		try {
			// LinkedHashMap keeps insertion order, so the body always lists modelo, exame,
			// material, versao, codigothread, codigolc in that order, as in
			// modelo=5&exame=GLI&material=3&...
			Map<String, Object> params = new LinkedHashMap<>();			
			params.put("modelo", String.valueOf(modelo));
			params.put("exame", exame);
			params.put("material", material);
			params.put("versao", versao);
			params.put("codigothread", codigoThread);
			params.put("codigolc", codigoLC);

			// The request is sent by the time getResponseCode returns; a non-200 status shows the
			// server's reason phrase.
			HttpURLConnection link = configurarLink(new URL(TEM_VERSAO), params);
			if(link.getResponseCode() == 200) {
				String retornoJson = inpuStreamToString(link.getInputStream());
				if(!Funcoes.textoVazio(retornoJson)) {
					JSONObject json = new JSONObject(retornoJson);
					retorno = json != null && json.getBoolean("retorno");
				}
			} else {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível consultar a versão do modelo na web.\n" + link.getResponseMessage(), Funcoes.MENSAGEM_ERRO);
			}
		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Erro ao consultar a versão do modelo na web.\n" + e.getMessage(), Funcoes.MENSAGEM_ERRO);
		}
		return retorno;	
	}

	/**
	 * Opens a POST connection and, when there are parameters, writes them as a URL-encoded form
	 * body, so callers only read the response. Keys and values are encoded as UTF-8, so "a b"
	 * becomes "a+b". With no parameters the POST carries no body.
	 */
	private HttpURLConnection configurarLink(URL url, Map<String, Object> parametros) throws IOException {
		StringBuilder postData = new StringBuilder();
		byte[] postDataBytes = null;

		if(parametros != null && parametros.size() > 0) {
			for (Map.Entry<String, Object> param : parametros.entrySet()) {
				if (postData.length() != 0) postData.append('&');
				postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				postData.append('=');
				postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			postDataBytes = postData.toString().getBytes("UTF-8");
		}

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", USER_AGENT);
		conn.setDoOutput(true);
		if(parametros != null && parametros.size() > 0 && postDataBytes != null && postDataBytes.length > 0) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Content-Length uses the byte count, not the character count, so an accented value
			// that takes two UTF-8 bytes per letter is measured correctly.
			conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
			conn.getOutputStream().write(postDataBytes);
		}
		return conn;
	}

	/**
	 * Downloads a model version from the model host. The xml field is Base64 and is decoded as
	 * ISO-8859-1 text. An empty answer, a missing field or any failure gives an empty string, and
	 * failures are shown to the user.
	 */
	@Override
	public String importarVersaoModeloNaWeb(String codigoLC, String codigoThread, int modelo, String exame, String material, String versao)  {
		String retorno = "";
		try {
			Map<String, Object> params = new LinkedHashMap<>();			
			params.put("modelo", String.valueOf(modelo));
			params.put("exame", exame);
			params.put("material", material);
			params.put("versao", versao);
			params.put("codigothread", codigoThread);
			params.put("codigolc", codigoLC);

			HttpURLConnection link = configurarLink(new URL(PEGA_FORMATO), params);
			if(link.getResponseCode() == 200) {
				String retornoJson = inpuStreamToString(link.getInputStream());
				if(!Funcoes.textoVazio(retornoJson)) {
					JSONObject json = new JSONObject(retornoJson);
					retorno = json != null ? json.getString("xml") : "";
					if(!Funcoes.textoVazio(retorno)) {
						retorno = new String(new org.apache.commons.codec.binary.Base64().decode(retorno.getBytes()), 
								StandardCharsets.ISO_8859_1);
					}
				}
			} else {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível importar a versão do modelo na web.\n" + link.getResponseMessage(), Funcoes.MENSAGEM_ERRO);
			}
		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Erro ao importar a versão do modelo na web.\n" + e.getMessage(), Funcoes.MENSAGEM_ERRO);
		}
		return retorno;		
	}
	
	/**
	 * Reads the whole stream one byte at a time and turns each byte into the char with the same
	 * value, which decodes the text as ISO-8859-1; a UTF-8 "é" takes two bytes and so becomes two
	 * characters. Any read error discards what was read and returns an empty string.
	 */
	private String inpuStreamToString(InputStream buffer) {
		try {
			BufferedInputStream in = new BufferedInputStream(buffer);
			StringBuilder retorno = new StringBuilder();
			for(int valor = in.read(); valor != -1; valor = in.read()) {
				retorno.append((char) valor);
			}
			return retorno.toString();
		} catch (Exception e) { 
			return "";
		}
	}

	/**
	 * Unauthenticated GET to the ping endpoint. A new client is built per call, and it uses the
	 * library's default timeouts because no RequestConfig is set.
	 */
	private CloseableHttpResponse ping() throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {		
		CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get(URL_PING)
				.addHeader("Content-Type", APPLICATION_JSON)
				.setCharset(StandardCharsets.UTF_8)
				.build();
		return client.execute(request);
	}	

	/**
	 * Login request: codigoLc and senha travel as query parameters of a GET, and the reply body is
	 * expected to hold a token field.
	 */
	private CloseableHttpResponse autenticar(String usuario, String senha) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get(URL_AUTENTICACAO)
				.addHeader("Content-Type", APPLICATION_JSON)
				.setCharset(StandardCharsets.UTF_8)
				.addParameter("codigoLc", usuario)
				.addParameter("senha", senha)
				.build();
		return client.execute(request);	
	}

	/**
	 * Treats the server as up when the reply is a JSON array whose first object has status
	 * "rodando" in any letter case. An empty array or a non-array body throws JSONException, which
	 * is caught and gives false.
	 */
	private boolean processarPing(String json) {
		boolean retorno = false;		
		JSONTokener jt = new JSONTokener(json);
		if(null != jt) {
			try {
				JSONArray j = new JSONArray(jt);
				JSONObject o = j.getJSONObject(0);
				retorno = j.length() > 0 && o.has("status") ? o.getString("status").equalsIgnoreCase("rodando") : false;					
			} catch (JSONException e) {
				if(debug) {
					e.printStackTrace();
				}
			}
		}
		return retorno;
	}

	@Override
	public boolean pingar() {
		boolean retorno = false;
		try {			
			CloseableHttpResponse response = ping();
			if(statusOK(response)) {
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				retorno = processarPing(responseString);
			} 			

		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
			if(debug) {
				e.printStackTrace();
			}
		}
		return retorno;
	}

	private boolean statusOK(CloseableHttpResponse response) {
		// Only status 200 counts, so 201 or 204 are treated as failure; a null response gives
		// false rather than an exception.
		return null != response && response.getStatusLine().getStatusCode() == 200;
	}

	/**
	 * Returns the bearer token, or an empty string when the status is not 200, the body has no
	 * token field, or any parse, SSL or I/O error occurs; callers test the result with
	 * Funcoes.textoVazio.
	 */
	private String loginComToken(String codigoLc, String senha) {

		String token = "";
		try {
			CloseableHttpResponse response = autenticar(codigoLc, senha);
			if(statusOK(response)) {
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity);
				JSONTokener tk = new JSONTokener(responseString);
				JSONObject jo = new JSONObject(tk);
				if(jo.has("token")) {
					token = jo.getString("token");
				}
			}
		} catch (JSONException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
			if(debug) {
				e.printStackTrace();
			}
		}
		return token;	
	}

	/**
	 * Posts the main batch as a UTF-8 JSON body with the bearer token; unlike the GET helpers it
	 * sets no RequestConfig.
	 */
	private CloseableHttpResponse enviarListaDePara(String token, String json) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {		
		CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.post(URL_POSTDE)
				.addHeader("Content-Type", APPLICATION_JSON)
				.addHeader("Authorization", "Bearer " + token)
				.setCharset(StandardCharsets.UTF_8)
				.setEntity(new StringEntity(json, "UTF-8"))
				.build();
		return client.execute(request);
	}

	/**
	 * Same request as enviarListaDePara, sent to the pre-configured exams endpoint.
	 */
	private CloseableHttpResponse enviarListaDeParaConfigurados(String token, String json) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {		
		CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.post(URL_PRE_CONFIGURADOS)
				.addHeader("Content-Type", APPLICATION_JSON)
				.addHeader("Authorization", "Bearer " + token)
				.setCharset(StandardCharsets.UTF_8)
				.setEntity(new StringEntity(json, "UTF-8"))
				.build();
		return client.execute(request);
	}

	private RequestConfig buildRequestConfig() {
		// Sixty seconds, 60000 ms, each for connecting, for obtaining a pooled connection and for
		// waiting between response packets.
		int timeout = 60;
		return RequestConfig.custom()
				.setConnectTimeout(timeout * 1000)
				.setConnectionRequestTimeout(timeout * 1000)
				.setSocketTimeout(timeout * 1000)
				.build();
	}

	/**
	 * Fetches the current acceptance term with the bearer token, within the limits of
	 * buildRequestConfig.
	 */
	private CloseableHttpResponse enviarSolicitacaoTermo(String token) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(buildRequestConfig()).setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get()
				.setUri(URL_TERMO)
				.addHeader("Authorization", "Bearer " + token)
				.build();				

		return client.execute(request);		
	}

	/**
	 * Fetches the mapping reply for one batch, passed as the numeroLote query parameter.
	 */
	private CloseableHttpResponse enviarSolicitacaoDePara(String token, String lote) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(buildRequestConfig()).setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get()
				.setUri(URL_GETDE)
				.addHeader("Authorization", "Bearer " + token)
				.addParameter("numeroLote", lote)
				.build();		

		return client.execute(request);		
	}

	/**
	 * Asks for the status of one batch, using the same numeroLote parameter.
	 */
	private CloseableHttpResponse solicitarStatusLote(String token, String lote) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(buildRequestConfig()).setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get()
				.setUri(URL_STATUS_LOTE)
				.addHeader("Authorization", "Bearer " + token)
				.addParameter("numeroLote", lote)
				.build();		

		return client.execute(request);		
	}

	/**
	 * Returns an empty string when the batch may be imported and a user message otherwise; only
	 * statuses 70 and 80 allow the import. A non-200 or null response also gives an empty string,
	 * so the caller goes on to the download. A body that does not parse throws to the caller.
	 */
	private String verificarRetornoStatusLote(String token, String lote) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {

		String retorno = "";

		CloseableHttpResponse response = solicitarStatusLote(token, lote);
		if(response != null && statusOK(response)) {
			HttpEntity entity = response.getEntity();
			String responseString = EntityUtils.toString(entity); 
			ObjectMapper mapper = new ObjectMapper();
			mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
			RetornoStatusLoteJSON retornoJson = mapper.readValue(responseString, RetornoStatusLoteJSON.class);			
			if(null == retornoJson) {
				return "Não foi possível obter o status do lote no laboratório de apoio";
			} else if(retornoJson.getStatusLote() == 70 || retornoJson.getStatusLote() == 80) {
				return "";				
			} else {
				// The blocking message carries the server's description of the status and its
				// forecast, formatted as day/month/year hour:minute.
				return "O lote não pode ser importado, a situação atual ? \"" + retornoJson.getDescricaoStatusLote() + "\", a previsão de retorno do lote ? " + Funcoes.formataData("dd/MM/yyyy kk:mm", retornoJson.getPrevisaoRetorno());
			}						
		}
		return retorno;
	}


	/**
	 * Requests the suspended-exams history with the bearer token, within the limits of
	 * buildRequestConfig.
	 */
	private CloseableHttpResponse solicitarHistoricoExamesSuspensos(String token) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(buildRequestConfig()).setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get()
				.setUri(URL_EXAMES_SUSPENSO)
				.addHeader("Authorization", "Bearer " + token)
				.build();				

		return client.execute(request);		
	}

	/**
	 * Returns the parsed history, or null when the reply is not 200 or its body does not mention
	 * codigoLc; parse errors propagate to the caller.
	 */
	private RetornoHistoricoExameSuspensoJSON carregarHistoricoExamesSuspensos(String token) throws KeyManagementException, ClientProtocolException, NoSuchAlgorithmException, KeyStoreException, IOException {
		RetornoHistoricoExameSuspensoJSON retorno = null;

		CloseableHttpResponse response = solicitarHistoricoExamesSuspensos(token);
		if(response != null && statusOK(response)) {
			HttpEntity entity = response.getEntity();
			String responseString = EntityUtils.toString(entity);
			if(jsonHistoricoExameSuspensoValido(responseString)){
				ObjectMapper mapper = new ObjectMapper();
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
				retorno = mapper.readValue(responseString, RetornoHistoricoExameSuspensoJSON.class);					
			}			
		} 
		return retorno;
	}

	/**
	 * These checks only test, ignoring case, that a key name appears somewhere in the text; they
	 * do not parse the JSON.
	 */
	private boolean jsonImportarDeParaValido(String json) {
		return !Funcoes.textoVazio(json) && json.toUpperCase().indexOf("codigoLc".toUpperCase()) > -1;
	}
	
	private boolean jsonTabelaV2ModeloValido(String json) {
		// A full-page reply must mention both paginaAtual and exames; an updated-only reply is
		// recognised by quantidadeExames instead.
		return !Funcoes.textoVazio(json) && json.toUpperCase().indexOf("paginaAtual".toUpperCase()) > -1 && 
				json.toUpperCase().indexOf("exames".toUpperCase()) > -1;
	}

	private boolean jsonTabelaV2ModelosAtualizadosValido(String json) {
		return !Funcoes.textoVazio(json) && json.toUpperCase().indexOf("quantidadeExames".toUpperCase()) > -1 && 
				json.toUpperCase().indexOf("exames".toUpperCase()) > -1;
	}
	
	private boolean jsonHistoricoTabelaExamesValido(String json) {
		return !Funcoes.textoVazio(json) && json.toUpperCase().indexOf("quantidadeExames".toUpperCase()) > -1 && 
				json.toUpperCase().indexOf("exames".toUpperCase()) > -1;
	}
	
	private boolean jsonHistoricoExameSuspensoValido(String json) {
		return !Funcoes.textoVazio(json) && json.toUpperCase().indexOf("codigoLc".toUpperCase()) > -1;
	}

	/**
	 * The parent must be a JFrame or JDialog: messages cast it to one of the two, and the history
	 * window takes it as Frame or Dialog owner. A blank configuration or a failed login shows a
	 * warning and returns before the history is requested. The window is disposed as soon as
	 * setVisible returns.
	 */
	@Override
	public void apresentarHistoricoExamesSuspensos(Object pai, String xmlCodigoLC) {
		if(Funcoes.textoVazio(xmlCodigoLC)) {					
			Funcoes.mensagem(pai instanceof JFrame ? (JFrame) pai : (JDialog) pai, "Configurações de acesso ao servidor laboratório de apoio não informadas, verifique o código e senha informado na configuração e tente novamente", Funcoes.MENSAGEM_AVISO);
			return;
		}
		String codigoLCEvtevex = StringUtil.getValor(xmlCodigoLC, "codigoProtocolo");
		String senhaEvtevex = StringUtil.getValor(xmlCodigoLC, "senhaWeb");
		String token = loginComToken(codigoLCEvtevex, senhaEvtevex);
		if(Funcoes.textoVazio(token)) {
			Funcoes.mensagem(pai instanceof JFrame ? (JFrame) pai : (JDialog) pai, "Não foi possível autenticar no servidor do laboratório de apoio, verifique o código e senha informado na configuração e tente novamente", Funcoes.MENSAGEM_AVISO);
			return;
		} 

		try {				
			RetornoHistoricoExameSuspensoJSON historico = carregarHistoricoExamesSuspensos(token);
			if(null != historico) {
				JanelaHistoricoExamesSuspensos janela;
				if(pai instanceof Frame) {
					janela = new JanelaHistoricoExamesSuspensos((Frame) pai, historico);
				} else {
					janela = new JanelaHistoricoExamesSuspensos((Dialog) pai, historico);
				}
				
				janela.setVisible(true);
				janela.dispose();
			} else {
				Funcoes.mensagem(pai instanceof JFrame ? (JFrame) pai : (JDialog) pai, "Não foi possível obter o histórico de exames do laboratório de apoio", Funcoes.MENSAGEM_AVISO);
			}
		} catch (Exception e) {
			Funcoes.mensagem(pai instanceof JFrame ? (JFrame) pai : (JDialog) pai, "Não foi possível iniciar o histórico de exames do laboratório de apoio.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
		}
	}

	/**
	 * Replaces the whole content of the text area; a null area or a blank message leaves it
	 * unchanged.
	 */
	private void apresentarMensagens(JTextArea text, String mensagem) {
		if(null != text && !Funcoes.textoVazio(mensagem)) {
			text.setText(mensagem);
		}
	}

	/**
	 * Downloads the laboratory's exam register and returns each entry as decoded UTF-8 text:
	 * either the entries changed since data, or the whole register page by page. The login result
	 * is not checked, so an empty token goes out as "Bearer ", and a non-200 reply leaves quantity
	 * 0 with no error flag. An Exception sets the error flag, the message and the current time;
	 * any other Throwable is swallowed and the partly filled result is returned.
	 */
	@Override
	public RetornoImportacaoCadastroModelos importarCadastrosExames(JTextArea textMensagens, String codigoLC, String senha, boolean apenasAtualizados, Date data) {
		RetornoImportacaoCadastroModelos retorno = new RetornoImportacaoCadastroModelos();
		retorno.setQuantidade(0);

		apresentarMensagens(textMensagens, "Solicitando cadastro de exames");		
		try {
			String token = loginComToken(codigoLC, senha);
			CloseableHttpResponse response;
			if(apenasAtualizados) {
				response = solicitarCadastroExamesAtualizados(token, data);
			} else {
				response = solicitarCadastroExames(token, 1, 100);
			}
			if(response != null && statusOK(response)) {					
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity); 

				// In updated-only mode the count comes from the server's quantidadeExames, and
				// nothing is added when it is zero. If that reply lacks the updated-only shape,
				// the full-page check below is still tried.
				if(apenasAtualizados && jsonTabelaV2ModelosAtualizadosValido(responseString)) {
					ObjectMapper mapper = new ObjectMapper();
					mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
					RespostaTabelaV2Atualizados exames = mapper.readValue(responseString, RespostaTabelaV2Atualizados.class);
					if(null != exames && exames.getQuantidadeExames() > 0) {
						retorno.setApenasAtualizados(true);
						retorno.setDatahora(exames.getDataHoraDownloadDocumento());
						retorno.setQuantidade(exames.getQuantidadeExames());
						for(RespostaExameTabelaV2 r : exames.getExames()) {
							retorno.getRetorno().add(new String(new Base64().decode(r.getExameV2()), StandardCharsets.UTF_8));
						}
					}
				} else if(jsonTabelaV2ModeloValido(responseString)) {
					ObjectMapper mapper = new ObjectMapper();
					mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
					RespostaTabelaV2 exames = mapper.readValue(responseString, RespostaTabelaV2.class);
					retorno.setApenasAtualizados(false);
					retorno.setDatahora(exames.getDataHoraDownloadDocumento());
					apresentarMensagens(textMensagens, "Analisando retorno de cadastro de exames");		
					// Pages hold 100 entries and are requested from page 1 until temProximaPagina
					// is false, each next page being paginaAtual + 1. For 250 entries the loop
					// fetches pages 2 and 3 after the first, and the quantity set afterwards is
					// the list size, 250.
					for(RespostaExameTabelaV2 r : exames.getExames()) {
						retorno.getRetorno().add(new String(new Base64().decode(r.getExameV2()), StandardCharsets.UTF_8));
					}
					while(exames.isTemProximaPagina()) {						
						CloseableHttpResponse responseW = solicitarCadastroExames(token, exames.getPaginaAtual() + 1, 100);
						// A failed page ends the download through the Exception catch, which sets
						// the quantity to 0 and the error flag; entries already added stay in the
						// list.
						if(!statusOK(responseW)) {
							throw new IOException("Não foi possível obter a página " + (exames.getPaginaAtual() + 1) + " do cadastro de exames");
						}
						if(null != responseW && statusOK(responseW)) {							
							String responseStringW = EntityUtils.toString(responseW.getEntity());
							if(jsonTabelaV2ModeloValido(responseStringW)) {
								ObjectMapper mapperW = new ObjectMapper();
								mapperW.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
								exames = mapperW.readValue(responseStringW, RespostaTabelaV2.class);
								for(RespostaExameTabelaV2 r : exames.getExames()) {
									retorno.getRetorno().add(new String(new Base64().decode(r.getExameV2()), StandardCharsets.UTF_8));
								}
							} else {
								throw new IOException("Resposta não esperada do servidor na página " + (exames.getPaginaAtual() + 1) + " do cadastro de exames");
							}
						}						
					}
					retorno.setQuantidade(retorno.getRetorno().size());
				}
			} 

		} catch (Exception e) {
			// Error results carry the local time, not a download time from the server.
			retorno.setDatahora(new Date());
			retorno.setQuantidade(0);
			retorno.setMensagem(e.getMessage());
			retorno.setErro(true);
			e.printStackTrace();
		} catch (Throwable e) {}

		return retorno;
	}

	/**
	 * Same flow as importarCadastrosExames, for report models: tipoValorReferencia goes on every
	 * request, and each model is decoded from Base64 as UTF-8.
	 */
	@Override
	public RetornoImportacaoCadastroModelos importarModelosExames(JTextArea textMensagens, String codigoLC, String senha, boolean apenasAtualizados, Date data, String tipoValorReferencia) {
		RetornoImportacaoCadastroModelos retorno = new RetornoImportacaoCadastroModelos();
		retorno.setQuantidade(0);

		apresentarMensagens(textMensagens, "Solicitando modelos de exames");		
		try {
			String token = loginComToken(codigoLC, senha);
			CloseableHttpResponse response;
			if(apenasAtualizados) {
				response = solicitarModelosAtualizados(token, data, tipoValorReferencia);
			} else {
				response = solicitarModeloExames(token, 1, 100, tipoValorReferencia);
			}
			if(response != null && statusOK(response)) {					
				HttpEntity entity = response.getEntity();
				String responseString = EntityUtils.toString(entity); 
				// Updated-only replies are recognised by quantidadeExames and exames, the same
				// shape test used for updated register entries.
				if(apenasAtualizados && jsonTabelaV2ModelosAtualizadosValido(responseString)) {
					ObjectMapper mapper = new ObjectMapper();
					mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
					RespostaModelosAtualizados exames = mapper.readValue(responseString, RespostaModelosAtualizados.class);
					if(null != exames && exames.getQuantidadeExames() > 0) {
						retorno.setApenasAtualizados(true);
						retorno.setDatahora(exames.getDataHoraDownloadDocumento());
						retorno.setQuantidade(exames.getQuantidadeExames());
						for(RespostaExameModelo r : exames.getExames()) {
							retorno.getRetorno().add(new String(new Base64().decode(r.getModelo()), StandardCharsets.UTF_8));
						}
					}
				} else if(jsonTabelaV2ModeloValido(responseString)) {
					ObjectMapper mapper = new ObjectMapper();
					mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
					RespostaModelos exames = mapper.readValue(responseString, RespostaModelos.class);
					retorno.setApenasAtualizados(false);
					retorno.setDatahora(exames.getDataHoraDownloadDocumento());
					apresentarMensagens(textMensagens, "Analisando retorno de modelos\n");		
					for(RespostaExameModelo r : exames.getExames()) {
						retorno.getRetorno().add(new String(new Base64().decode(r.getModelo()), StandardCharsets.UTF_8));
					}
					// Pagination follows the same 100-per-page rule and sends the reference type
					// again with each page request.
					while(exames.isTemProximaPagina()) {						
						CloseableHttpResponse responseW = solicitarModeloExames(token, exames.getPaginaAtual() + 1, 100, tipoValorReferencia);
						if(!statusOK(responseW)) {
							throw new IOException("Não foi possível obter a página " + (exames.getPaginaAtual() + 1) + " dos modelos de exames");
						}
						if(null != responseW && statusOK(responseW)) {							
							String responseStringW = EntityUtils.toString(responseW.getEntity());
							if(jsonTabelaV2ModeloValido(responseStringW)) {
								ObjectMapper mapperW = new ObjectMapper();
								mapperW.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
								exames = mapperW.readValue(responseStringW, RespostaModelos.class);
								for(RespostaExameModelo r : exames.getExames()) {
									retorno.getRetorno().add(new String(new Base64().decode(r.getModelo()), StandardCharsets.UTF_8));
								}
							} else {
								throw new IOException("Resposta não esperada do servidor na página " + (exames.getPaginaAtual() + 1) + " dos modelos de exames");
							}
						}						
					}
					retorno.setQuantidade(retorno.getRetorno().size());
				}
			} 

		} catch (Exception e) {
			retorno.setDatahora(new Date());
			retorno.setQuantidade(0);
			retorno.setMensagem(e.getMessage());
			retorno.setErro(true);
			e.printStackTrace();
		} catch (Throwable e) {}

		return retorno;
	}

	/**
	 * GET for one page of the full register; pagina counts from 1, and tamanhoPagina sets how many
	 * entries the page holds.
	 */
	private CloseableHttpResponse solicitarCadastroExames(String token, int pagina, int tamanhoPagina) throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(buildRequestConfig()).setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get()
				.setUri(URL_CADASTRO_EXAMES_TODOS)
				.addHeader("Authorization", "Bearer " + token)
				.addParameter("pagina", String.valueOf(pagina))
				.addParameter("tamanhoPagina", String.valueOf(tamanhoPagina))
				.build();				

		return client.execute(request);		
	}

	/**
	 * The cut-off date is sent as dataAtualizacao in year-month-day form, without a time.
	 */
	private CloseableHttpResponse solicitarCadastroExamesAtualizados(String token, Date data) throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(buildRequestConfig()).setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get()
				.setUri(URL_CADASTRO_EXAMES_ATUALIZADOS)
				.addHeader("Authorization", "Bearer " + token)
				.addParameter("dataAtualizacao", Funcoes.formataData("yyyy-MM-dd", data))
				.build();				

		return client.execute(request);		
	}

	/**
	 * Same as solicitarCadastroExames, with the tipoValorReferencia filter added.
	 */
	private CloseableHttpResponse solicitarModeloExames(String token, int pagina, int tamanhoPagina, String tipoReferencia) throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(buildRequestConfig()).setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get()
				.setUri(URL_MODELO_EXAMES_TODOS)
				.addHeader("Authorization", "Bearer " + token)
				.addParameter("pagina", String.valueOf(pagina))
				.addParameter("tamanhoPagina", String.valueOf(tamanhoPagina))
				.addParameter("tipoValorReferencia", tipoReferencia)
				.build();				

		return client.execute(request);		
	}

	/**
	 * Asks for the models updated since the given date for the given reference type, with the date
	 * in year-month-day form.
	 */
	private CloseableHttpResponse solicitarModelosAtualizados(String token, Date data, String tipoReferencia) throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(buildRequestConfig()).setSSLSocketFactory(construirSSL()).build();
		HttpUriRequest request = RequestBuilder.get()
				.setUri(URL_MODELO_EXAMES_ATUALIZADOS)
				.addHeader("Authorization", "Bearer " + token)
				.addParameter("dataAtualizacao", Funcoes.formataData("yyyy-MM-dd", data))
				.addParameter("tipoValorReferencia", tipoReferencia)
				.build();				

		return client.execute(request);		
	}
}
