/*
 * Reads the ticket panel's base address and this station's guiche and totem from the station
 * parameters, then talks to the panel over HTTP GET. It can list guiches and totems, check that
 * the panel answers on /ok, call the next ticket, load the totem's queues, call a ticket from one
 * queue and call a patient by name. Each operation that works from the stored address first runs
 * contemConfiguracao, which checks the configuration and probes the panel, and then isURLValida.
 * Only after both pass does it build its URL from the url field and the stored ids. Errors are
 * shown to the user and turned into null or empty results. The two list queries differ: they take
 * their base address as an argument and let request and URI exceptions propagate.
 */
package evtevex.integracao.painelsenhas;

import evtevex.comum.ParametrosLocais;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.GuicheDTO;
import evtevex.integracao.painelsenhas.dto.GuichesDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.integracao.painelsenhas.dto.TotemDTO;
import evtevex.integracao.painelsenhas.dto.TotensDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.ParseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PainelSenhas {

	private static final String UTF_8 = "utf-8";
	private static final String MENSAGEM = "Mensagem";

	private static final String GUICHES = "/guiches/";
	private static final String TOTENS = "/totens/listar";

	/**
	 * Read once when the object is built, before the constructor body runs. A changed parameter is
	 * only seen by a new PainelSenhas.
	 */
	private String url = ParametrosLocais.getParametro("enderecoPainelSenhas");
	private GuicheDTO guiche;
	private TotemDTO totem;

	public PainelSenhas() {

		// A blank parameter leaves the id null. Non-numeric text makes Integer.valueOf throw
		// NumberFormatException out of the constructor.
		Integer idGuiche = Funcoes.textoVazio(ParametrosLocais.getParametro("idGuicheAtendimentoDigital")) ? null
				: Integer.valueOf(ParametrosLocais.getParametro("idGuicheAtendimentoDigital"));
		String nomeGuiche = Funcoes.textoVazio(ParametrosLocais.getParametro("guicheAtendimentoDigital")) ? null
				: ParametrosLocais.getParametro("guicheAtendimentoDigital");
		// Both id and name must be present. Otherwise the default GuicheDTO is kept, and
		// contemConfiguracao recognises it by comparing against a fresh default id.
		if (idGuiche != null && nomeGuiche != null) {
			guiche = new GuicheDTO(idGuiche, nomeGuiche);
		} else {
			guiche = new GuicheDTO();
		}

		Integer idTotem = Funcoes.textoVazio(ParametrosLocais.getParametro("idTotemAtendimentoDigital")) ? null
				: Integer.valueOf(ParametrosLocais.getParametro("idTotemAtendimentoDigital"));
		String nomeTotem = Funcoes.textoVazio(ParametrosLocais.getParametro("totemAtendimentoDigital")) ? null
				: ParametrosLocais.getParametro("totemAtendimentoDigital");
		if (idTotem != null && nomeTotem != null) {
			totem = new TotemDTO(idTotem, nomeTotem);
		} else {
			totem = new TotemDTO();
		}

	}

	/**
	 * Sends a GET to the given base plus "/guiches/", not to the url field. On a missing or
	 * zero-length body, a non-200 status or an unparsable body it shows a warning and returns an
	 * empty ArrayList.
	 */
	public List<GuicheDTO> consultarGuiches(String url) throws IOException, JSONException, URISyntaxException {
		URIBuilder uri = new URIBuilder(url + GUICHES, StandardCharsets.UTF_8);
		CloseableHttpClient client = HttpClients.custom().build();

		HttpUriRequest request = RequestBuilder.get(uri.build()).addHeader("Content-Type", "application/json").build();
		CloseableHttpResponse response;
		response = client.execute(request);
		GuicheDTO[] retorno = null;

		// getContentLength is -1 when the length is unknown, so such a body still passes. Only an
		// absent entity or an explicit zero length counts as no communication.
		if (response.getEntity() != null && response.getEntity().getContentLength() != 0) {
			String retornoRequisicao = EntityUtils.toString(response.getEntity(), UTF_8);

			// The body is read before the status is checked, so on an error status the panel's own
			// "Mensagem" value can be shown.
			if (response.getStatusLine().getStatusCode() != 200) {
				String msg = StringUtil.getValor(retornoRequisicao, MENSAGEM);
				Funcoes.mensagem(Laboratorio.getInstancia(), msg, Funcoes.MENSAGEM_AVISO);
				return new ArrayList<>();
			}

			try {
				// Parsing into a JSONArray first means a body that is not a JSON array fails here
				// and is caught. The re-serialised text is what GuichesDTO.parse receives.
				JSONArray jsonArray = new JSONArray(retornoRequisicao);
				retorno = GuichesDTO.parse(jsonArray.toString());
			} catch (JSONException e) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Falha ao processar o retorno do painel de senhas.",
						Funcoes.MENSAGEM_AVISO);
				return new ArrayList<>();
			}

		} else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível comunicar com o painel de senhas.",
					Funcoes.MENSAGEM_AVISO);
			return new ArrayList<>();
		}

		// Arrays.asList returns a fixed-size list, so callers cannot add or remove elements. The
		// error paths instead return a growable ArrayList.
		return Arrays.asList(retorno);

	}

	/**
	 * Same flow as consultarGuiches, against base plus "/totens/listar", parsed with TotensDTO.
	 */
	public List<TotemDTO> consultarTotens(String url) throws IOException, JSONException, URISyntaxException {
		URIBuilder uri = new URIBuilder(url + TOTENS, StandardCharsets.UTF_8);
		CloseableHttpClient client = HttpClients.custom().build();

		HttpUriRequest request = RequestBuilder.get(uri.build()).addHeader("Content-Type", "application/json").build();
		CloseableHttpResponse response;
		response = client.execute(request);
		TotemDTO[] retorno = null;

		if (response.getEntity() != null && response.getEntity().getContentLength() != 0) {
			String retornoRequisicao = EntityUtils.toString(response.getEntity(), UTF_8);

			if (response.getStatusLine().getStatusCode() != 200) {
				String msg = StringUtil.getValor(retornoRequisicao, MENSAGEM);
				Funcoes.mensagem(Laboratorio.getInstancia(), msg, Funcoes.MENSAGEM_AVISO);
				return new ArrayList<>();
			}

			try {
				JSONArray jsonArray = new JSONArray(retornoRequisicao);
				retorno = TotensDTO.parse(jsonArray.toString());
			} catch (JSONException e) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Falha ao processar o retorno do painel de senhas.",
						Funcoes.MENSAGEM_AVISO);
				return new ArrayList<>();
			}

		} else {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível comunicar com o painel de senhas.",
					Funcoes.MENSAGEM_AVISO);
			return new ArrayList<>();
		}

		return Arrays.asList(retorno);
	}

	/**
	 * Returns false with a warning when the address is blank or either id is null or still equals
	 * the default DTO's id. Otherwise it returns the live /ok probe, so every operation guarded by
	 * this method costs an extra request first.
	 */
	public boolean contemConfiguracao() {
		if (Funcoes.textoVazio(url) || isNull(guiche.getId(), new GuicheDTO().getId())
				|| isNull(totem.getId(), new TotemDTO().getId())) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Os campos obrigatórios ENDEREÇO, TOTEM e GUICHÊ não foram"
					+ " localizados nas Configurações da Estação para a integração. Por favor, realize"
					+ " a configuração desses campos e, em seguida, você poderá solicitar um atendimento novamente.",
					Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return isPainelAtivo(url);
	}

	/**
	 * Uses the commons-httpclient 3 API, unlike the other methods. Only status 200 counts as
	 * active, and an IOException maps to false. A blank address returns false without the "not
	 * located" warning.
	 */
	public static boolean isPainelAtivo(String endereco) {
		boolean retorno = false;

		if (!Funcoes.textoVazio(endereco)) {
			HttpClient httpclient = new HttpClient();
			GetMethod httpGet = new GetMethod(endereco + "/ok");

			httpGet.setRequestHeader("Content-Type", "application/json");

			try {
				httpclient.executeMethod(httpGet);
				retorno = httpGet.getStatusCode() == 200;
			} catch (IOException e) {
				retorno = false;
			}

			if (!retorno) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Painel de senhas não localizado.", Funcoes.MENSAGEM_AVISO);
			}
		}
		return retorno;
	}

	/**
	 * True when id is null or equals the default id compared with equals. A default id of null is
	 * covered by the first test.
	 */
	private boolean isNull(Object id, Object idPadrao) {
		return id == null || id.equals(idPadrao);
	}

	/**
	 * Trims the address and requires both the URL constructor and toURI to succeed. Any exception
	 * yields false with no message, so guarded operations then return their empty result silently.
	 */
	private boolean isURLValida() {
		try {
			new URL(this.url.trim()).toURI();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null when the configuration check or URL check fails, on a non-200 status, on an
	 * empty body, or after a reported exception. Otherwise it returns the SenhaGeradaDTO parsed
	 * from the JSON object body.
	 */
	public SenhaGeradaDTO solicitarAtendimento(boolean isRepetirSenha) {
		SenhaGeradaDTO retorno = null;

		if (contemConfiguracao() && isURLValida()) {

			CloseableHttpResponse response = null;

			try {
				URIBuilder uri = new URIBuilder(montarURLChamarSenha(isRepetirSenha), StandardCharsets.UTF_8);
				CloseableHttpClient client = HttpClients.custom().build();

				response = client.execute(RequestBuilder.get(uri.build()).build());

				// A non-200 status returns before the body is read, so nothing is parsed.
				if (response == null || response.getStatusLine().getStatusCode() != 200) {
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"Não foi possível solicitar a chamada do atendimento.\n"
									+ "Certifique-se de selecionar um toten ou guichê válido e tente novamente.",
							Funcoes.MENSAGEM_AVISO);
					return retorno;
				}

				String entity = EntityUtils.toString(response.getEntity(), UTF_8);

				if (!Funcoes.textoVazio(entity)) {
					retorno = SenhaGeradaDTO.parse(new JSONObject(entity));
				} else {
					return null;
				}

			} catch (IOException | URISyntaxException | ParseException | JSONException e) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"Não foi possível interpretar a chamada do atendimento (" + e.getMessage() + ")",
						Funcoes.MENSAGEM_AVISO);
				return retorno;
			}
		}
		return retorno;
	}

	/**
	 * Builds the path totem first, then guiche. For example, totem 3, guiche 7 and repetirSenha
	 * true give base plus "/chamar/repetir/3/7". Without repeat the result is base plus
	 * "/chamar/3/7".
	 */
	private String montarURLChamarSenha(boolean repetirSenha) {
		StringBuilder bufURL = new StringBuilder(url);

		bufURL.append("/chamar/");
		if (repetirSenha) {
			bufURL.append("repetir/");
		}
		bufURL.append(totem.getId()).append("/");
		bufURL.append(guiche.getId());

		return bufURL.toString();
	}

	/**
	 * For example, totem 5 gives base plus "/filas/toten/5".
	 */
	private String montarURLSolicitarFila(int totem) {
		StringBuilder bufURL = new StringBuilder(url);

		bufURL.append("/filas/toten/").append(totem);

		return bufURL.toString();
	}

	/**
	 * Returns a growable empty ArrayList when the checks fail, on a non-200 status or after an
	 * exception, and an immutable empty list when the body is blank. Otherwise it returns the list
	 * FilaTotemDTO parses from the JSON array body.
	 */
	public List<FilaTotemDTO> carregarFilasPorTotem() {

		List<FilaTotemDTO> retorno = new ArrayList<>();

		if (contemConfiguracao() && isURLValida()) {

			CloseableHttpResponse response = null;

			try {
				// totem.getId() is unboxed to int here. contemConfiguracao has already rejected a
				// null id.
				URIBuilder uri = new URIBuilder(montarURLSolicitarFila(this.totem.getId()), StandardCharsets.UTF_8);
				CloseableHttpClient client = HttpClients.custom().build();

				response = client.execute(RequestBuilder.get(uri.build()).build());

				if (response == null || response.getStatusLine().getStatusCode() != 200) {
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"Não foi possível solicitar as filas do totem.\n"
									+ "Certifique-se de selecionar um toten ou guichê válido e tente novamente.",
							Funcoes.MENSAGEM_AVISO);
					return retorno;
				}

				String entity = EntityUtils.toString(response.getEntity(), UTF_8);

				if (!Funcoes.textoVazio(entity)) {
					retorno = FilaTotemDTO.parse(new JSONArray(entity));
				} else {
					return Collections.emptyList();
				}
			} catch (IOException | URISyntaxException | ParseException | JSONException e) {
				// Unlike the ticket calls, failures here go through ErrorLogger with the stack
				// trace rather than a plain warning.
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível solicitar as filas do totem (" + e.getMessage() + ")", e.getStackTrace());
				return retorno;
			}

		}
		return retorno;
	}

	private String montarURLChamarSenhaFila() {
		StringBuilder bufURL = new StringBuilder(url);

		bufURL.append("/chamar/fila");

		return bufURL.toString();
	}

	/**
	 * Calls a ticket from a specific queue. It passes queue, guiche and totem as query parameters,
	 * for example fila=2, guiche=7 and toten=3 on base plus "/chamar/fila". URIBuilder encodes the
	 * values.
	 */
	public SenhaGeradaDTO solicitarAtendimentoFila(int idFila) {
		SenhaGeradaDTO retorno = null;

		if (contemConfiguracao() && isURLValida()) {

			CloseableHttpResponse response = null;
			try {
				URIBuilder uri = new URIBuilder(montarURLChamarSenhaFila(), StandardCharsets.UTF_8);
				uri.addParameter("fila", String.valueOf(idFila));
				uri.addParameter("guiche", String.valueOf(this.guiche.getId()));
				uri.addParameter("toten", String.valueOf(this.totem.getId()));

				CloseableHttpClient client = HttpClients.custom().build();

				response = client.execute(RequestBuilder.get(uri.build()).build());

				if (response == null || response.getStatusLine().getStatusCode() != 200) {
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"Não foi possível solicitar a lista de atendimentos.\n"
									+ "Certifique-se de selecionar um toten ou guichê válido e tente novamente.",
							Funcoes.MENSAGEM_AVISO);
					return retorno;
				}

				String entity = EntityUtils.toString(response.getEntity(), UTF_8);

				// A blank body returns null, the same result as a failure, so callers cannot tell
				// the two apart.
				if (!Funcoes.textoVazio(entity)) {
					retorno = SenhaGeradaDTO.parse(new JSONObject(entity));
				} else {
					return null;
				}
			} catch (IOException | URISyntaxException | ParseException | JSONException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível solicitar a lista de atendimentos (" + e.getMessage() + ")",
						e.getStackTrace());
				return retorno;
			}
		}
		return retorno;
	}

	private String montarURLChamarNomePaciente() {
		StringBuilder bufURL = new StringBuilder(url);

		bufURL.append("/chamar/nome");

		return bufURL.toString();
	}

	/**
	 * Has no return value, so the only feedback is the warning or error dialog. The name goes in
	 * the "nome" query parameter, which URIBuilder encodes. JSONException is not caught because
	 * the body is never parsed.
	 */
	public void chamarNomePaciente(String nomePaciente) {

		if (contemConfiguracao() && isURLValida()) {

			CloseableHttpResponse response = null;

			try {
				URIBuilder uri = new URIBuilder(montarURLChamarNomePaciente(), StandardCharsets.UTF_8);
				uri.addParameter("guiche", String.valueOf(this.guiche.getId()));
				uri.addParameter("nome", nomePaciente);

				CloseableHttpClient client = HttpClients.custom().build();

				response = client.execute(RequestBuilder.get(uri.build()).build());

				if (response == null || response.getStatusLine().getStatusCode() != 200) {
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"Não foi posssível chamar o nome do paciente.\n"
									+ "Certifique-se de selecionar um toten ou guichê válido e tente novamente.",
							Funcoes.MENSAGEM_AVISO);
				}

			} catch (IOException | URISyntaxException | ParseException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível chamar o nome do paciente (" + e.getMessage() + ")", e.getStackTrace());
				return;
			}

		}

	}

}
