/*
 * Sends requests to the Sinconecta web service with HTTP Basic authentication.
 * consultarPrescricoes issues a GET over a date and time window and parses the reply into a
 * JSONArray. registrarLaudo POSTs one LaudoSinconecta as JSON, with its content Base64-encoded,
 * and checks the reply for a success marker. Each call creates and closes its own HTTP client, and
 * both calls print their status code when DEBUG is on.
 */
package evtevex.integracaohospitais.util.sinconecta.service;

import evtevex.integracaohospitais.util.sinconecta.dto.IntegracaoSinconectaDto;
import evtevex.util.Funcoes;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SinconectaComunicacao {

	private static final String DATA_INICIAL = "p_data_inicial";
	private static final String DATA_FINAL = "p_data_final";
	private static final String HORA_INICIAL = "p_hora_inicial";
	private static final String HORA_FINAL = "p_hora_final";

	/**
	 * Supplies the links, login and password for every request, so it must be set through
	 * setIntegracaoDto before either call.
	 */
	private IntegracaoSinconectaDto integracaoDto;

	/**
	 * Read once when the class loads: debug output is on only if a debug.evtevex file is in the
	 * user's home folder at that moment.
	 */
	public static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home")
			+ System.getProperty("file.separator") + "debug.evtevex");

	/**
	 * Queries from midnight three days back up to the current time. Run at 14:05:30, it sends
	 * p_data_inicial as the date three days earlier with 00:00:00, and p_data_final as today with
	 * 14:05:30. Returns null for any status other than 200, so callers must handle null.
	 */
	public JSONArray consultarPrescricoes() throws Exception {
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
		URI uri = new URIBuilder(integracaoDto.getLinkConsulta())
				.addParameter(DATA_INICIAL, getDataInicial())
				.addParameter(DATA_FINAL, LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
				.addParameter(HORA_INICIAL, "00:00:00")
				.addParameter(HORA_FINAL, LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")))
				.build();
		String autenticacao = getAutenticacao();
		HttpGet get = new HttpGet(uri);
		get.setHeader("Authorization", "Basic " + autenticacao);
		// The nested resources close the response before the client.
		try (CloseableHttpResponse response = httpClient.execute(get)) {
		debug("consultar prescricoes sinconecta respondeu http cód: " + response.getStatusLine().getStatusCode());
		HttpEntity corpoResposta = response.getEntity();
		JSONArray respostaConsulta = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			String resposta = EntityUtils.toString(corpoResposta, "UTF-8");
			// Unwraps the items envelope into a bare array. {"items":[{...}]} first loses its last
			// character to become {"items":[{...}], then loses the prefix to become [{...}].
			resposta = resposta.substring(0, resposta.length() - 1).replace("{\"items\":", "");
			respostaConsulta = new JSONArray(resposta);
		}
		return respostaConsulta;
		}
		}
	}

	private String getDataInicial() {
		LocalDate dataInicial = LocalDate.now().minusDays(3L);
		return dataInicial.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/**
	 * Builds HTTP Basic credentials as the Base64 of login:senha in UTF-8. Both values must be
	 * non-null, or concat throws.
	 */
	private String getAutenticacao() {
		String autenticacao = integracaoDto.getLogin().concat(":").concat(integracaoDto.getSenha());
		return DatatypeConverter
				.printBase64Binary(autenticacao.getBytes(StandardCharsets.UTF_8));
	}

	public void setIntegracaoDto(IntegracaoSinconectaDto integracaoDto) {
		this.integracaoDto = integracaoDto;
	}

	private void debug(String mensagem) {
		if (DEBUG) {
			System.out.println("Debug: " + mensagem);
		}
	}

	/**
	 * Returns true only when the reply is 200 and its body contains the exact, case-sensitive text
	 * SUCESSO. Any other status yields false.
	 */
	public boolean registrarLaudo(String login, String senha, LaudoSinconecta laudoSinconecta) throws Exception {
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
		URI uri = new URIBuilder(integracaoDto.getLinkEnvioResultados()).build();
		String autenticacao = getAutenticacao();
		HttpPost post = new HttpPost(uri);
		post.setHeader("Authorization", "Basic " + autenticacao);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		JSONObject json = new JSONObject();
		json.put("NR_PRESCRICAO", laudoSinconecta.getNumeroPrescricao());
		json.put("NR_EXAME", laudoSinconecta.setNumeroExame());
		json.put("DATA_LIBERACAO", laudoSinconecta.getDataLiberacao());
		json.put("LAUDO", new Base64().encodeAsString(laudoSinconecta.getConteudo()));
		post.setEntity(new StringEntity(json.toString()));
		try (CloseableHttpResponse response = httpClient.execute(post)) {
		debug("registrar laudo sinconecta respondeu http cód: " + response.getStatusLine().getStatusCode());
		HttpEntity corpoResposta = response.getEntity();
		boolean respostaConsulta = false;
		if (response.getStatusLine().getStatusCode() == 200) {
			String resposta = EntityUtils.toString(corpoResposta, "UTF-8");
			respostaConsulta = resposta.contains("SUCESSO");
		}
		return respostaConsulta;
		}
		}
	}

}
