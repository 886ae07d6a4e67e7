/*
 * Calls a lab server over HTTP. The constructor reads the server's base URL and a return path from
 * the lab's XML configuration. hostValido probes a version endpoint. enviarLote posts a batch as
 * JSON, pesquisarResultadosPorData queries results between two dates, and importarResultado asks
 * for one result by sending a batch DTO as JSON. Each call opens and closes its own HttpClient,
 * and every method catches Exception. Failures come back as a false value or as a reply DTO
 * carrying a code and a message.
 */
package evtevex.laboratorio.triagem.externo.exportadores.indlab;

import evtevex.util.StringUtil;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class IndLabComunicacao {

	/**
	 * Query parameter names used only by the results search.
	 */
	private static final String PARAM_CAMINHO = "caminho";
	private static final String PARAM_DATA_INICIAL = "dataInicial";
	private static final String PARAM_DATA_FINAL = "dataFinal";

	private static final String ENDPOINT_ENVIO = "/indlab/enviar";
	private static final String ENDPOINT_PESQUISA_RESULTADOS = "/indlab/pesquisaresultados";
	private static final String ENDPOINT_RESULTADO = "/indlab/resultado";

	private final String host;
	private final String caminhoRetorno;

	public IndLabComunicacao(String xmlConfigLabExterno) {
		String hostConfigurado = StringUtil.getValor(xmlConfigLabExterno, "linkServidor").trim();
		// remove a barra final da URL para nao duplicar ao concatenar os endpoints
		if (hostConfigurado.endsWith("/")) {
			hostConfigurado = hostConfigurado.substring(0, hostConfigurado.length() - 1);
		}
		this.host = hostConfigurado;

		// Sent as the "caminho" parameter of each results search.
		String caminhoRetornoConfigurado = StringUtil.getValor(xmlConfigLabExterno, "caminhoRetorno").trim();
		this.caminhoRetorno = caminhoRetornoConfigurado;
	}

	/**
	 * True only when GET /servidor/versao answers HTTP 200. Any other status, a connection error
	 * or a malformed URL gives false.
	 */
	public boolean hostValido() {
		boolean valida = false;

		HttpGet get = new HttpGet(host + "/servidor/versao");
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute(get)) {
			valida = response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			// Faz nada
		}

		return valida;
	}

	/**
	 * Returns the same envio it received, with respostaEnvio set whether the call worked or
	 * failed. The HTTP status is not checked: whatever body comes back is parsed.
	 */
	public EnvioServidorDto enviarLote(EnvioServidorDto envio) {
		HttpPost post = new HttpPost(host + ENDPOINT_ENVIO);
		RespostaEnvioServidorDto respostaServidor = new RespostaEnvioServidorDto();

		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			HttpEntity jsonEntity = new StringEntity(envio.toJson(), StandardCharsets.UTF_8.name());
			post.setHeader("content-type", "application/json");
			post.setEntity(jsonEntity);

			try (CloseableHttpResponse response = httpClient.execute(post)) {
				// The parsed reply replaces the placeholder object created above.
				respostaServidor = respostaServidor.fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"));
				envio.setRespostaEnvio(respostaServidor);
			}
		} catch (Exception e) {
			// Any failure in serializing, connecting, reading or parsing gives code 0, sucesso
			// false and the exception message.
			respostaServidor.setCodigo(0);
			respostaServidor.setSucesso(false);
			respostaServidor.setMensagem("Falha ao enviar lote - " + e.getMessage());
			envio.setRespostaEnvio(respostaServidor);
		}

		return envio;
	}

	/**
	 * The date strings are passed as given. URIBuilder percent-encodes them in UTF-8.
	 */
	public RespostaPesquisaServidorDto pesquisarResultadosPorData(String dataHoraInicial, String dataHoraFinal) {
		RespostaPesquisaServidorDto respostaServidor = new RespostaPesquisaServidorDto();

		try {
			URIBuilder uri = new URIBuilder(host.concat(ENDPOINT_PESQUISA_RESULTADOS),
					StandardCharsets.UTF_8);
			uri.addParameter(PARAM_CAMINHO, caminhoRetorno);
			uri.addParameter(PARAM_DATA_INICIAL, dataHoraInicial);
			uri.addParameter(PARAM_DATA_FINAL, dataHoraFinal);

			HttpGet get = new HttpGet(uri.build());

			try (CloseableHttpClient httpClient = HttpClients.createDefault();
					CloseableHttpResponse response = httpClient.execute(get)) {
				String respJson = EntityUtils.toString(response.getEntity(), "UTF-8");

				respostaServidor = respostaServidor.fromJson(respJson);
			}
		} catch (Exception e) {
			// Search failures use code -1, unlike the 0 that enviarLote uses.
			respostaServidor.setCodigo(-1);
			respostaServidor.setMensagem("Falha ao pesquisar resultados - " + e.getMessage());
		}

		return respostaServidor;
	}

	public RespostaResultadoServidorDto importarResultado(EnvioServidorDto envio) {
		RespostaResultadoServidorDto resposta = new RespostaResultadoServidorDto();
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			String uri = host + ENDPOINT_RESULTADO;
			HttpEntity jsonEntity = new StringEntity(envio.toJson(), StandardCharsets.UTF_8.name());
			// A GET that still carries a JSON body built from envio; RequestBuilder allows an
			// entity on any method.
			HttpUriRequest request = RequestBuilder.get(uri).setEntity(jsonEntity)
					.setHeader("Content-Type", "application/json").build();

			try (CloseableHttpResponse response = httpClient.execute(request)) {
				String respJson = EntityUtils.toString(response.getEntity(), "UTF-8");

				resposta = resposta.fromJson(respJson);
			}
		} catch (Exception e) {
			// As in the search, code -1 marks a failure, and the exception text is placed in the
			// message.
			resposta.setCodigo(-1);
			resposta.setMensagem("Falha ao pesquisar resultados - " + e.getMessage());
		}
		return resposta;
	}

}
