package evtevex.util.impressao.matricial;

/**
 * Trata as linhas ja resolvidas do mapa/relatorio antes de ir para a impressora. Nas linhas as
 * tags de formatacao vem como &lt;n&gt;...&lt;/n&gt;, o codigo de barras como {valor} e os
 * caracteres especiais escapados com '\'.
 */
public class Util {

	/**
	 * Troca as tags de abre/fecha pelos codigos da impressora e o campo de barras pelo comando de
	 * codigo de barras, tirando os escapes.
	 */
	public static String removerTagsAbreFecha(String linha) {
		return converter(linha, false);
	}

	/**
	 * Retorna a linha com apenas os codigos de barras, nas mesmas colunas (para completar a altura
	 * das barras entre duas linhas), ou null quando a linha nao tem codigo de barras.
	 */
	public static String trataCodigoBarras(String linha) {
		if (!contemBarras(linha)) {
			return null;
		}
		return converter(linha, true);
	}

	public static boolean contemBarras(String linha) {
		if (linha == null) {
			return false;
		}
		boolean escape = false;
		for (int i = 0; i < linha.length(); i++) {
			char ch = linha.charAt(i);
			if (escape) {
				escape = false;
			} else if (ch == '\\') {
				escape = true;
			} else if (ch == '{' && linha.indexOf('}', i) > -1) {
				return true;
			}
		}
		return false;
	}

	private static String converter(String linha, boolean somenteBarras) {
		StringBuilder bui = new StringBuilder();
		if (linha == null) {
			return "";
		}
		int i = 0;
		while (i < linha.length()) {
			char ch = linha.charAt(i);
			if (ch == '\\' && i + 1 < linha.length()) {
				bui.append(somenteBarras ? ' ' : linha.charAt(i + 1));
				i += 2;
			} else if (ch == '<' && linha.indexOf('>', i) > -1) {
				int fim = linha.indexOf('>', i);
				String lexema = linha.substring(i + 1, fim);
				boolean abre = !lexema.startsWith("/");
				if (!somenteBarras) {
					bui.append(getCodigoTag(abre ? lexema : lexema.substring(1), abre));
				}
				i = fim + 1;
			} else if (ch == '{' && linha.indexOf('}', i) > -1) {
				StringBuilder valor = new StringBuilder();
				int j = i + 1;
				while (j < linha.length() && linha.charAt(j) != '}') {
					if (linha.charAt(j) == '\\' && j + 1 < linha.length()) {
						j++;
					}
					valor.append(linha.charAt(j));
					j++;
				}
				bui.append(getCodigoBarras(valor.toString()));
				i = j + 1;
			} else {
				bui.append(somenteBarras ? ' ' : ch);
				i++;
			}
		}
		return bui.toString();
	}

	/**
	 * Codigo 39 pelo comando ESC ( B do ESC/P2, com altura de uma linha e sem texto legivel.
	 */
	private static String getCodigoBarras(String valor) {
		String dados = valor.trim().toUpperCase();
		if (dados.isEmpty()) {
			return "";
		}
		int n = dados.length() + 6;
		StringBuilder bui = new StringBuilder(CharImpressao.ESC).append("(B");
		bui.append((char) (n % 256)).append((char) (n / 256));
		// tipo 5 (codigo 39), modulo 2, ajuste 0, altura 30/180 pol., controle 2 (sem texto)
		bui.append((char) 5).append((char) 2).append((char) 0).append((char) 30).append((char) 0).append((char) 2);
		return bui.append(dados).toString();
	}

	/**
	 * Codigos ESC/P das tags do GerenciadorAtributos; tag desconhecida nao gera codigo.
	 */
	private static String getCodigoTag(String lexema, boolean abre) {
		String esc = CharImpressao.ESC;
		switch (new GerenciadorAtributos().getTipo(lexema)) {
			case GerenciadorAtributos.NEGRITO:
				return esc + (abre ? "E" : "F");
			case GerenciadorAtributos.ITALICO:
				return esc + (abre ? "4" : "5");
			case GerenciadorAtributos.SUBLINHADO:
				return esc + "-" + (char) (abre ? 1 : 0);
			case GerenciadorAtributos.SOBRESCRITO:
				return abre ? esc + "S" + (char) 0 : esc + "T";
			case GerenciadorAtributos.SUBSCRITO:
				return abre ? esc + "S" + (char) 1 : esc + "T";
			case GerenciadorAtributos.EXPANDIDO:
				return esc + "W" + (char) (abre ? 1 : 0);
			case GerenciadorAtributos.COMPRIMIDO:
				return String.valueOf((char) (abre ? 0x0F : 0x12));
			case GerenciadorAtributos.OITO_LINHAS:
				return esc + (abre ? "0" : "2");
			case GerenciadorAtributos.PASSADA_DUPLA:
				return esc + (abre ? "G" : "H");
			default:
				return "";
		}
	}
}
