package evtevex.util.impressao.matricial;

import evtevex.comum.ParametrosLocais;
import evtevex.util.StringUtil;
import evtevex.util.expressao.parser.ExpUtil;
import evtevex.util.expressao.parser.Interpretador;
import evtevex.util.logger.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Resolve o texto dos modelos do mapa, relatorio, SMS e assinaturas: "[n!expressao]" (campo de n
 * colunas), "{expressao}" (codigo de barras), "¿n!campo?" (campo do resultado anterior, o k-esimo
 * campo de mesmo nome le o k-esimo resultado) e "¶n!campo|" (campo externo). Tags &lt;x&gt; sao
 * atributos e '\' escapa o caractere seguinte.
 */
public class MapaResolverExpressoesUtil {

	static final char ABRE_RES = DocumentoMapa.ABRE_RES, FECHA_RES = DocumentoMapa.FECHA_RES, ABRE_EXT = DocumentoMapa.ABRE_EXT, FECHA_EXT = DocumentoMapa.FECHA_EXT;

	/**
	 * Pares nome/valor da primeira linha da tabela, no formato do Interpretador. Sem linhas
	 * devolve os nomes com valor nulo.
	 */
	public static Object[] getCampos(TableModel tabela) {
		ArrayList<Object> campos = new ArrayList<Object>();
		if (tabela != null) {
			for (int i = 0; i < tabela.getColumnCount(); i++) {
				campos.add(tabela.getColumnName(i));
				campos.add(tabela.getRowCount() > 0 ? tabela.getValueAt(0, i) : null);
			}
		}
		return campos.toArray();
	}

	/**
	 * Devolve uma String por linha do formato. Com imprimir, cada campo ocupa exatamente a sua
	 * largura e as tags, barras e escapes ficam para a impressao (Util); sem imprimir o valor vai
	 * sem ajuste, as tags saem e as barras viram o proprio valor.
	 */
	public static String[] resolverExpressoes(String formato, Object[] dados, Map<Integer, String> resAnteriores, Map<String, Object> externos, boolean imprimir) {
		if (formato == null) {
			return new String[0];
		}
		Interpretador inter = new Interpretador();
		inter.setCampos(dados);
		Map<String, Integer> ocorrencias = new HashMap<String, Integer>();

		StringBuilder bui = new StringBuilder();
		StringBuilder num = new StringBuilder();
		StringBuilder exp = new StringBuilder();
		int i = 0;
		String texto = formato.replace("\r", "");
		while (i < texto.length()) {
			char ch = texto.charAt(i);
			if (ch == '\\' && i + 1 < texto.length()) {
				adicionarTexto(bui, texto.charAt(i + 1), imprimir);
				i += 2;
			} else if (ch == '<' && texto.indexOf('>', i) > -1) {
				int fim = texto.indexOf('>', i);
				if (imprimir) {
					bui.append(texto, i, fim + 1);
				}
				i = fim + 1;
			} else if ((ch == '[' || ch == ABRE_RES || ch == ABRE_EXT) && texto.indexOf('!', i) > -1) {
				char fecha = ch == '[' ? ']' : ch == ABRE_RES ? FECHA_RES : FECHA_EXT;
				int marca = texto.indexOf('!', i);
				int fim = texto.indexOf(fecha, marca);
				if (fim < 0 || texto.indexOf(fecha, i) < marca) {
					adicionarTexto(bui, ch, imprimir);
					i++;
					continue;
				}
				num.setLength(0);
				num.append(texto, i + 1, marca);
				exp.setLength(0);
				exp.append(texto, marca + 1, fim);
				String valor;
				if (ch == '[') {
					valor = resolver(inter, exp.toString());
				} else if (ch == ABRE_RES) {
					valor = getResultadoAnterior(exp.toString(), resAnteriores, ocorrencias);
				} else {
					valor = ExpUtil.getStringObject(externos == null ? null : externos.get(exp.toString().trim().toLowerCase()));
				}
				if (imprimir) {
					valor = ajustarTamanho(valor, num.toString());
				}
				for (int j = 0; j < valor.length(); j++) {
					adicionarTexto(bui, valor.charAt(j), imprimir);
				}
				i = fim + 1;
			} else if (ch == '{' && texto.indexOf('}', i) > -1) {
				int fim = texto.indexOf('}', i);
				String valor = resolver(inter, texto.substring(i + 1, fim));
				if (imprimir) {
					bui.append('{');
				}
				for (int j = 0; j < valor.length(); j++) {
					adicionarTexto(bui, valor.charAt(j), imprimir);
				}
				if (imprimir) {
					bui.append('}');
				}
				i = fim + 1;
			} else {
				adicionarTexto(bui, ch, imprimir);
				i++;
			}
		}
		return bui.toString().split("\n", -1);
	}

	public static void adicionarStrings(StringBuilder strBuilder, String[] strs) {
		if (strs != null) {
			adicionarStrings(strBuilder, strs, 0, strs.length);
		}
	}

	/**
	 * Grava qtde linhas a partir de pos prontas para a impressora, cada uma com a quebra de linha
	 * (laser ou Epson, pelo parametro impressaoLaserMapa). Entre duas linhas com codigo de barras
	 * a barra e repetida em meio espacamento. Posicao fora da faixa nao grava nada.
	 */
	public static void adicionarStrings(StringBuilder strBuilder, String[] strs, int pos, int qtde) {
		if ((strBuilder == null) || (strs == null) || (pos <= -1) || (pos + qtde > strs.length)) {
			return;
		}
		String quebra = CharImpressao.QUEBRA_LINHA_EPSON;
		if ((ParametrosLocais.getParametro("impressaoLaserMapa") != null) && (ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1"))) {
			quebra = CharImpressao.QUEBRA_LINHA_LASER;
		}
		for (int i = 0; i < qtde; i++) {
			String tmp = strs[pos + i] == null ? "" : strs[pos + i];
			strBuilder.append(StringUtil.getStringImpressaoMatricial(Util.removerTagsAbreFecha(tmp)));

			tmp = Util.trataCodigoBarras(tmp);
			if ((tmp != null) && (i < qtde - 1) && (Util.contemBarras(strs[pos + i + 1] == null ? "" : strs[pos + i + 1]))) {
				strBuilder.append(CharImpressao.getStringEspacamentoLinha(6));
				strBuilder.append(quebra);
				strBuilder.append(tmp);
				strBuilder.append(CharImpressao.getStringEspacamentoLinha(6));
				strBuilder.append(quebra);
				strBuilder.append(CharImpressao.getStringEspacamentoLinha(12));
			} else {
				strBuilder.append(quebra);
			}
		}
	}

	/**
	 * Junta as linhas com a quebra informada entre elas. Com imprimir as linhas passam pela
	 * conversao da impressora (tags e barras); sem ele vao como estao.
	 */
	public static void adicionarStrings(StringBuilder strBuilder, String[] strs, String quebra, boolean imprimir) {
		if ((strBuilder == null) || (strs == null)) {
			return;
		}
		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				strBuilder.append(quebra);
			}
			String tmp = strs[i] == null ? "" : strs[i];
			strBuilder.append(imprimir ? StringUtil.getStringImpressaoMatricial(Util.removerTagsAbreFecha(tmp)) : tmp);
		}
	}

	/**
	 * Texto fora dos campos: para a impressao os caracteres de marcacao voltam escapados.
	 */
	private static void adicionarTexto(StringBuilder bui, char ch, boolean imprimir) {
		if (imprimir && (ch == '\\' || ch == '<' || ch == '>' || ch == '{' || ch == '}')) {
			bui.append('\\');
		}
		bui.append(ch);
	}

	private static String resolver(Interpretador inter, String expressao) {
		if (expressao.trim().isEmpty()) {
			return "";
		}
		try {
			return ExpUtil.getStringObject(inter.resolver(expressao));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, "Expressão inválida: " + expressao + "\n" + e.getMessage(), e.getStackTrace(), "MapaResolverExpressoesUtil");
			return "";
		}
	}

	/**
	 * A k-esima ocorrencia do campo le o resultado anterior de chave k (XML do resultado, onde o
	 * campo e uma tag, como dataResultado).
	 */
	private static String getResultadoAnterior(String campo, Map<Integer, String> resAnteriores, Map<String, Integer> ocorrencias) {
		String nome = campo.trim();
		Integer k = ocorrencias.containsKey(nome.toLowerCase()) ? ocorrencias.get(nome.toLowerCase()) + 1 : 1;
		ocorrencias.put(nome.toLowerCase(), k);
		if (resAnteriores == null || nome.isEmpty() || resAnteriores.get(k) == null) {
			return "";
		}
		return StringUtil.getValor(resAnteriores.get(k), nome, true);
	}

	/**
	 * Largura do campo: corta o que passar e completa com espacos. Largura invalida deixa o valor.
	 */
	private static String ajustarTamanho(String valor, String largura) {
		int tamanho;
		try {
			tamanho = Integer.parseInt(largura.trim());
		} catch (NumberFormatException e) {
			return valor;
		}
		if (valor.length() > tamanho) {
			return valor.substring(0, Math.max(tamanho, 0));
		}
		return StringUtil.preencheString(valor, tamanho, ' ', 0);
	}
}
