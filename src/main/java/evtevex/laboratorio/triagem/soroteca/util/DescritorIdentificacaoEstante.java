package evtevex.laboratorio.triagem.soroteca.util;

import evtevex.util.Funcoes;

/**
 * Formato do código de barras de identificação de estante: filial, geladeira e estante com zeros
 * à esquerda, nessa ordem. Com 2, 3 e 6 dígitos, filial 1, geladeira 4 e estante 25 dão
 * "01004000025".
 */
public class DescritorIdentificacaoEstante {

	private static final int DIGITOS_FILIAL = 2;
	private static final int DIGITOS_GELADEIRA = 3;
	private static final int MAX_DIGITOS_ESTANTE = 6;

	private final int filial;
	private final int geladeira;
	private final int estante;

	private DescritorIdentificacaoEstante(int filial, int geladeira, int estante) {
		this.filial = filial;
		this.geladeira = geladeira;
		this.estante = estante;
	}

	public static int getDigitosFilial() {
		return DIGITOS_FILIAL;
	}

	public static int getDigitosGeladeira() {
		return DIGITOS_GELADEIRA;
	}

	public static int getMaxDigitosEstante() {
		return MAX_DIGITOS_ESTANTE;
	}

	public static int getTamanhoIdentificacao() {
		return DIGITOS_FILIAL + DIGITOS_GELADEIRA + MAX_DIGITOS_ESTANTE;
	}

	/**
	 * Monta a identificação; valores vazios contam como zero
	 */
	public static String getIdentificacao(String filial, String geladeira, String estante) {
		return completar(filial, DIGITOS_FILIAL) + completar(geladeira, DIGITOS_GELADEIRA)
				+ completar(estante, MAX_DIGITOS_ESTANTE);
	}

	/**
	 * Lê uma identificação lida pelo leitor; null quando o tamanho ou os dígitos não conferem
	 */
	public static DescritorIdentificacaoEstante novaInstancia(String identificacao) {
		if (identificacao == null) {
			return null;
		}
		String id = identificacao.trim();
		if (id.length() != getTamanhoIdentificacao() || !id.matches("\\d+")) {
			return null;
		}
		int fil = Integer.parseInt(id.substring(0, DIGITOS_FILIAL));
		int gel = Integer.parseInt(id.substring(DIGITOS_FILIAL, DIGITOS_FILIAL + DIGITOS_GELADEIRA));
		int ett = Integer.parseInt(id.substring(DIGITOS_FILIAL + DIGITOS_GELADEIRA));
		return new DescritorIdentificacaoEstante(fil, gel, ett);
	}

	public int getFilial() {
		return filial;
	}

	public int getGeladeira() {
		return geladeira;
	}

	public int getEstante() {
		return estante;
	}

	private static String completar(String valor, int digitos) {
		String v = Funcoes.textoVazio(valor) ? "0" : valor.trim();
		StringBuilder buf = new StringBuilder();
		for (int i = v.length(); i < digitos; i++) {
			buf.append('0');
		}
		return buf.append(v).toString();
	}
}
