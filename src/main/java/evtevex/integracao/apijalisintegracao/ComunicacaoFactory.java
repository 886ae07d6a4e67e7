/*
 * Chooses the HTTP or HTTPS client for an API host by comparing the text before the first colon
 * with "https". getComunicacao stores the first client it builds in a static field and returns
 * that client on every later call, while the other two methods build a new client each time.
 */
package evtevex.integracao.apijalisintegracao;

import evtevex.util.Funcoes;

public class ComunicacaoFactory {

	/**
	 * Instancia unica reaproveitada por getComunicacao.
	 */
	private static ComunicacaoAPI comunicacao = null;

	private ComunicacaoFactory() {
	}

	public static ComunicacaoAPI getComunicacao(String hostAPI) {
		comunicacao = !Funcoes.objectIsNull(comunicacao) ? comunicacao : instanciaComunicacao(hostAPI);
		return comunicacao;
	}

	public static ComunicacaoAPI instanciaComunicacao(String hostAPI) {
		boolean https = hostAPI.split(":")[0].equals("https");
		return https ? new ComunicacaoAPIHttps(hostAPI) : new ComunicacaoAPIHttp(hostAPI);
	}

	public static ComunicacaoAPI getComunicacaoAutenticada(String hostAPI, String autenticacao, String codFilial) throws Exception {
		boolean https = hostAPI.split(":")[0].equals("https");
		if (https)
			return new ComunicacaoAPIHttps(hostAPI, autenticacao, codFilial);
		return new ComunicacaoAPIHttp(hostAPI, autenticacao, codFilial);
	}
}
