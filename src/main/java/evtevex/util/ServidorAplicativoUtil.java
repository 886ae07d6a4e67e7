package evtevex.util;

import evtevex.comum.Variaveis;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Chamadas HTTP ao servidor de aplicativo (endereço do argumento -servidoraplicativo)
 */
public class ServidorAplicativoUtil {

	private static OkHttpClient clienteHttp;

	/**
	 * Endereço do servidor mais o caminho, ex.: "http://host:8080" + "/tabelapreco/precosamb"
	 */
	public static String construirUrl(String caminho) {
		if (!Variaveis.temServidorAplicativoConfigurado()) {
			throw new IllegalStateException("Servidor de aplicativo não configurado.");
		}
		String endereco = Variaveis.getEnderecoServidorAplicativo().trim();
		while (endereco.endsWith("/")) {
			endereco = endereco.substring(0, endereco.length() - 1);
		}
		if (caminho == null || caminho.isEmpty()) {
			return endereco;
		}
		return endereco + (caminho.startsWith("/") ? caminho : "/" + caminho);
	}

	/**
	 * GET com o usuário logado e o módulo de acesso da tela nos cabeçalhos
	 */
	public static Request construirRequestGet(HttpUrl url, String usuario, long moduloAcesso) {
		return new Request.Builder()
				.url(url)
				.header("Accept", "application/json")
				.header("usuario", usuario == null ? "" : usuario)
				.header("modulo", String.valueOf(moduloAcesso))
				.get()
				.build();
	}

	/**
	 * Cliente compartilhado (pool de conexões único)
	 */
	public static synchronized OkHttpClient getClienteHttp() {
		if (clienteHttp == null) {
			clienteHttp = new OkHttpClient.Builder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS)
					.build();
		}
		return clienteHttp;
	}
}
