package evtevex.util.impressao.matricial;

import evtevex.util.StringUtil;

/**
 * Codigos de controle da impressora matricial (ESC/P da Epson) e da laser (PCL).
 */
public class CharImpressao {

	public static final String ESC = "\033";

	/** Seleciona a tabela de caracteres 1 (graficos) da Epson. */
	public static final String TABELA_CHAR_1_EPSON = ESC + "t" + (char) 1;

	/** Reinicia a impressora laser (PCL). */
	public static final String RESET_LASER = ESC + "E";

	public static final String QUEBRA_LINHA_EPSON = "\n";
	public static final String QUEBRA_LINHA_LASER = "\r\n";

	/**
	 * Tamanho da pagina em linhas (ESC C n).
	 */
	public static String getStringQtdeLinhas(int linhas) {
		return ESC + "C" + (char) linhas;
	}

	/**
	 * Avanca qtde linhas em branco; zero ou menos nao avanca nada.
	 */
	public static String getStringSaltaLinhas(int qtde) {
		return qtde > 0 ? StringUtil.repeteCaractere('\n', qtde).replace("\n", "\r\n") : "";
	}

	/**
	 * Espacamento entre linhas em 1/72 de polegada (ESC A n); 12 e o espacamento normal de 6
	 * linhas por polegada.
	 */
	public static String getStringEspacamentoLinha(int espacamento) {
		return ESC + "A" + (char) espacamento;
	}
}
