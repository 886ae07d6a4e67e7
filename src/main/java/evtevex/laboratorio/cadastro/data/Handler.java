package evtevex.laboratorio.cadastro.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Tratador do protocolo "data:" (RFC 2397), para que o editor HTML exiba as imagens embutidas em
 * base64 no texto do e-mail. O nome do pacote termina em "data" porque o Java localiza o tratador
 * do protocolo por pacote.classe: PREFIXO.data.Handler.
 */
public class Handler extends URLStreamHandler {

	private static final String PREFIXO = "evtevex.laboratorio.cadastro";

	/**
	 * Registra o prefixo em java.protocol.handler.pkgs uma vez só.
	 */
	public static synchronized void install() {
		String pacotes = System.getProperty("java.protocol.handler.pkgs");
		if (pacotes == null || pacotes.trim().isEmpty()) {
			System.setProperty("java.protocol.handler.pkgs", PREFIXO);
		} else if (!("|" + pacotes + "|").contains("|" + PREFIXO + "|")) {
			System.setProperty("java.protocol.handler.pkgs", pacotes + "|" + PREFIXO);
		}
	}

	@Override
	protected URLConnection openConnection(URL u) {
		return new Conexao(u);
	}

	private static class Conexao extends URLConnection {
		private byte[] dados;
		private String tipo;

		Conexao(URL u) {
			super(u);
		}

		@Override
		public void connect() {
			if (connected) {
				return;
			}
			// data:[<tipo>][;base64],<dados>; the line breaks added to long base64 text are ignored.
			String s = url.toString().substring("data:".length());
			int virgula = s.indexOf(',');
			String cabecalho = virgula < 0 ? "" : s.substring(0, virgula);
			String corpo = virgula < 0 ? s : s.substring(virgula + 1);
			boolean base64 = cabecalho.endsWith(";base64");
			tipo = base64 ? cabecalho.substring(0, cabecalho.length() - ";base64".length()) : cabecalho;
			if (tipo.isEmpty()) {
				tipo = "text/plain";
			}
			if (base64) {
				dados = Base64.getMimeDecoder().decode(corpo);
			} else {
				dados = URLDecoder.decode(corpo, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
			}
			connected = true;
		}

		@Override
		public InputStream getInputStream() {
			connect();
			return new ByteArrayInputStream(dados);
		}

		@Override
		public String getContentType() {
			connect();
			return tipo;
		}

		@Override
		public int getContentLength() {
			connect();
			return dados.length;
		}
	}
}
