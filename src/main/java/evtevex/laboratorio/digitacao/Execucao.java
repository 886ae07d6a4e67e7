/*
 * Evaluates a formula or condition text at run time by pulling tokens one at a time from a parser
 * and computing values directly, with identifiers resolved through the symbol table. executar
 * folds operands and math operators left to right. It stops at a closing parenthesis, separator,
 * logical or relational token, and stores that token in tkTermExec so callers know why it stopped.
 * Each built-in function reads its opening parenthesis and then calls executar once per argument,
 * so calls follow the argument order in the text. logico links executar pairs through compara, and
 * consumirTokens skips text that must not be evaluated.
 */
package evtevex.laboratorio.digitacao;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.expressao.Sintatico;
import evtevex.laboratorio.configurador.expressao.SintaticoCondicao;
import evtevex.laboratorio.configurador.expressao.SintaticoExpressao;
import evtevex.laboratorio.configurador.expressao.Token;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.expressao.parser.ExpUtil;
import evtevex.util.logger.ErrorLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Execucao {
	private Sintatico sin;
	private TabelaSimbolos tab;
	private Token tkTermExec; // token que encerrou a ultima execucao

	/**
	 * A tipo of 0 builds an expression parser and any other value builds a condition parser. The
	 * parser advances as tokens are read, so each result method continues from wherever the
	 * previous read stopped.
	 */
	public Execucao(String expressao, TabelaSimbolos tab, int tipo) {
		if (tipo == 0) {
			sin = new SintaticoExpressao(expressao, 8);
		} else {
			sin = new SintaticoCondicao(expressao, 8);
		}
		this.tab = tab;
	}

	/**
	 * Returns null when the text starts with a terminator or holds no operand.
	 */
	public Object resultadoExpressao() {
		return executar();
	}

	public boolean resultadoCondicao() {
		return logico();
	}

	/**
	 * There is no operator precedence: for 2+3*4, res becomes 2, soma gives 5, then multiplica
	 * gives 20. An operand with no pending operator replaces res. A parser error ends the loop, is
	 * reported, and whatever was built so far is returned.
	 */
	private Object executar() {
		Object res = null;
		Token tk;
		int op = -1;

		for (tk = sin.getProxToken(); (tk.id != Token.NULO) && !tk.erro; tk = sin.getProxToken()) {
			if (tk.literal() || tk.funcao() || tk.id == Token.IDENT || tk.id == Token.ABRE) {
				switch (op) {
					case 27:
						res = soma(res, valor(tk));
						break;
					case 26:
						res = subtrai(res, valor(tk));
						break;
					case 24:
						res = multiplica(res, valor(tk));
						break;
					case 25:
						res = divide(res, valor(tk));
						break;
					case 30:
						res = eleva(res, valor(tk));
						break;
					default:
						res = valor(tk);
						break;
				}
				// Clearing the pending operator means an operand that follows with no new operator
				// replaces res instead of combining with it.
				if (op == 27 || op == 26
						|| op == 24
						|| op == 25) {
					op = -1;
				}
			} else if (tk.operadorMatematico()) {
				op = tk.id;
			} else if (tk.id == Token.FECHA
					|| tk.id == Token.PONTO_VIRGULA
					|| tk.operadorLogico()
					|| tk.operadorRelacional()) {
				// The terminator is consumed here, not pushed back, so logico reads the relational
				// or logical operator from tkTermExec rather than from the parser.
				tkTermExec = tk;
				break;
			}
		}
		if (tk.erro) {
			ErrorLogger.mostraMensagem(null, tk.erroDesc, null,
					"Execucao: 130");
		}
		return res;
	}

	/**
	 * Dispatches on the token that opened an operand. Literals become their instance, identifiers
	 * are looked up in tab, and an opening parenthesis evaluates a nested group up to its
	 * terminator. Function tokens delegate to their reader, which consumes its own argument
	 * tokens. Any exception is reported and the operand becomes null.
	 */
	private Object valor(Token tk) {
		try {
			if (tk.literal()) {
				return tk.instancia();
			} else if (tk.id == Token.IDENT) {
				return tab.getValor(tk.lexema);
			} else if (tk.id == Token.ABRE) {
				return executar();
			} else if (tk.id == Token.SE) {
				return se();
			} else if (tk.id == Token.COPIA) {
				return copia();
			} else if (tk.id == Token.VAZIO) {
				return vazio();
			} else if (tk.id == Token.ZERO) {
				return zero();
			} else if (tk.id == Token.DATA) {
				return data();
			} else if (tk.id == Token.EXTENSO) {
				return extenso();
			} else if (tk.id == Token.NUMERO) {
				return numero();
			} else if (tk.id == Token.TAMANHO) {
				return tamanho();
			} else if (tk.id == Token.LOG10) {
				return log10();
			} else if (tk.id == Token.CONVERTEDECIMAL) {
				return converteDecimal();
			} else if (tk.id == Token.VALIDARNORMAL) {
				return validarNormal();
			} else if (tk.id == Token.CONTEM) {
				return contem();
			} else if (tk.id == Token.SOMADATA) {
				return somaData();
			} else if (tk.id == Token.RAIZQUADRADA) {
				return raizQuadrada();
			} else if (tk.id == Token.LIMPAMASCARA) {
				return limpaMascara();
			} else if (tk.id == Token.NOTACAOCIENTIFICA) {
				return notaocaoCientifica();
			} else if (tk.id == Token.PEGAVALORCAMPO) {
				return pegaValorCampo();
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"Execucao: 175");
		}
		return null;
	}

    /**
     * Remove a mascara do valor para calculo numerico.
     * @return 0.0 ou o numero
     **/
	private Object limpaMascara() {
		// The result is a BigDecimal built from the cleaned text. With no opening parenthesis or a
		// null argument a Double zero is returned instead, so callers may get either number type.
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp != null) {
				tmp = StringUtil.trataPontuacaoRaiz(tmp.toString());
				return new BigDecimal(tmp.toString());
			}
		}
		return new Double(0);
	}

    /**
     * Formats the argument in scientific notation with thirteen fractional digits and splits it
     * into mantissa and exponent. It returns HTML text with the exponent in a superscript, so
     * 1234.5 yields an exponent of 3. The result is a String, so later arithmetic on it
     * concatenates.
     */
    private Object notaocaoCientifica() {
		Token tk = sin.getProxToken();

		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp != null) {
				String v = String
						.format("%.13e", Double.parseDouble(tmp.toString()));
				String[] exp = v.split("e+");
				Double total = Double.parseDouble(StringUtil.trataPontuacaoRaiz(exp[0]));
				Integer potencia = Integer.parseInt(exp[1]);

				StringBuilder buf = new StringBuilder();
				buf.append("<html>");
				buf.append(total).append(" x10");
				buf.append("<sup>").append(potencia);
				buf.append("</sup></html>");

				return buf.toString();
			}
		}
		return new Double(0);
	}

    /**
     * Busca o valor atual do campo cujo nome e informado no momento da execucao.
     */
    private Object pegaValorCampo(){
        // The field name is itself an evaluated expression, so any expression yielding a name
        // works. A name with no value gives an empty string.
        Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
            Object valor = tab.getValor(tmp.toString());
			if (valor != null) {
				return valor.toString();
			}
		}
		return "";
    }

	/**
	 * Reads a left operand, takes the relational operator from the terminator, then reads a right
	 * operand. The loop goes on only while the result can still change: after Token.E with a true
	 * result, or after Token.OU with a false one. Otherwise it stops without evaluating the rest.
	 * Unless the condition ended at a separator, the remaining tokens up to the delimiter are
	 * skipped so the caller resumes after it.
	 */
	private boolean logico() {
		boolean res = false;
		Object tmp = executar();
		int opLog;
		int opRel = tkTermExec.id;
		res = compara(tmp, executar(), opRel);
		while ((res && tkTermExec.id == Token.E) || (!res && tkTermExec.id == Token.OU)) {
			opLog = tkTermExec.id;
			tmp = executar();
			opRel = tkTermExec.id;
			// Token id 14 combines with and, any other id with or.
			if (opLog == 14) {
				res = res && compara(tmp, executar(), opRel);
			} else {
				res = res || compara(tmp, executar(), opRel);
			}
		}
		if (tkTermExec.id != Token.PONTO_VIRGULA) {
			consumirTokens(28);
		}
		return res;
	}

	/**
	 * The condition is followed by the true value and then the false value. Only the chosen branch
	 * is computed and the other is skipped by consumirTokens, so errors in the unused branch never
	 * occur. When the condition is false the true branch is skipped before the false one is read.
	 */
	private Object se() {
		Object res = null;
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			if (logico()) {
				res = executar();
				consumirTokens(17);
			} else {
				// descarta o valor do caso verdadeiro
				consumirTokens(28);
				res = executar();
			}
		}
		return res;
	}

	/**
	 * The arguments are the text, a one-based start and a count, and the count is clipped at the
	 * end of the text. For example, "abcdef" with start 3 and count 10 gets count 4 and gives
	 * "cdef". A start outside 1..length gives an empty string. With null text the two remaining
	 * arguments are skipped without being evaluated.
	 */
	private Object copia() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp == null) {
				consumirTokens(28);
				consumirTokens(17);
			} else {
				String str = tmp.toString();
				int pos = (int) valorLong(executar());
				int qtd = (int) valorLong(executar());
				if (pos > 0 && pos <= str.length()) {
					qtd = ((pos + qtd - 1) > str.length()) ? str.length() - pos
							+ 1 : qtd;
					return str.substring(pos - 1, pos + qtd - 1);
				}
			}
		}
		return "";
	}

	/**
	 * Pads the text with spaces to width tam. "c" centres it with the odd extra space at the end,
	 * "e" pads on the right, "d" pads on the left, and any other alignment leaves the text
	 * unpadded. For example, "ab" with width 5 and "c" gives " ab  ". Text already at least tam
	 * long is returned unchanged.
	 */
	private Object vazio() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp != null) {
				String str = tmp.toString();
				int tam = (int) valorLong(executar());
				String ali = (String) executar();
				if (tam > str.length()) {
					StringBuilder res = new StringBuilder(str);
					if (ali.equalsIgnoreCase("c")) {// centraliza
						for (int i = 0; i < (tam - str.length()) / 2; i++) {
							res.insert(0, " "); // inicio
							res.append(" "); // fim
						}
						if ((tam - str.length()) % 2 != 0) {
							res.append(" ");
						}
					} else if (ali.equalsIgnoreCase("e")) {// esquerda
						for (int i = 0; i < tam - str.length(); i++) {
							res.append(" "); // fim
						}
					} else if (ali.equalsIgnoreCase("d")) {// direita
						for (int i = 0; i < tam - str.length(); i++) {
							res.insert(0, " "); // inicio
						}
					}

					return res.toString();
				} else {
					return str;
				}
			} else {
				consumirTokens(28);
				consumirTokens(17);
			}
		}
		return "";
	}

	/**
	 * Left-pads with zeros, so "42" with width 5 gives "00042"; longer text is left as is. With
	 * null input the width argument is skipped without being evaluated.
	 */
	private Object zero() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp != null) {
				StringBuilder str = new StringBuilder(tmp.toString());
				int tam = (int) valorLong(executar());
				if (tam > str.length()) {
					int vzs = tam - str.length();
					for (int i = 0; i < vzs; i++) {
						str.insert(0, "0"); // inicio
					}
				}
				return str.toString();
			} else {
				consumirTokens(17);
			}
		}
		return "";
	}

	/**
	 * The mask uses a for year and h for hour, which are rewritten to the y and k letters
	 * SimpleDateFormat expects. For example, "hh:mm" becomes "kk:mm". For non-empty text, those
	 * hour masks bypass date parsing: "kk:mm" returns the first five characters and "kk:mm:sss"
	 * returns the text unchanged. Any other value goes through valorData, and a value that cannot
	 * be read as a date gives "".
	 */
	private Object data() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			String masc = (String) executar();
			masc = masc.replace('a', 'y').replace('h', 'k');
			if ((tmp instanceof String) && !Funcoes.textoVazio((String) tmp)
					&& masc.equalsIgnoreCase("kk:mm")) {
				return ((String) tmp).substring(0, 5);
			}
			if ((tmp instanceof String) && !Funcoes.textoVazio((String) tmp)
					&& masc.equalsIgnoreCase("kk:mm:sss")) {
				return (String) tmp;
			}
			Date d = valorData(tmp);
			if (d != null) {
				return new SimpleDateFormat(masc).format(d);
			}
		}
		return "";
	}

	/**
	 * Counts the characters of the value's text form and returns a Long. A null value or missing
	 * parenthesis gives 0.
	 */
	private Object tamanho() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp != null) {
				return new Long(tmp.toString().length());
			}
		}
		return new Long(0);
	}

	/**
	 * The argument's text is parsed as a double, so Math.log10 gives negative infinity for 0 and
	 * NaN for a negative value.
	 */
	private Object log10() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp != null) {
				return new Double(Math.log10(Double.parseDouble(tmp.toString())));
			}
		}
		return new Double(0);
	}

	/**
	 * A negative argument gives NaN from Math.sqrt.
	 */
	private Object raizQuadrada() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp != null) {
				return new Double(Math.sqrt(Double.parseDouble(tmp.toString())));
			}
		}
		return new Double(0);
	}

	/**
	 * When the text has both a dot and a comma after its first character, dots are dropped as
	 * thousands separators, so "1.234,56" becomes 1234.56. Otherwise commas become dots, so "3,5"
	 * gives 3.5. Text that cannot be parsed leaves the result at 0.
	 */
	private Object converteDecimal() {
		Token tk = sin.getProxToken();
		Double retorno = new Double(0);
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp != null && tmp.toString().trim().length() > 0) {
				try {
					if (tmp.toString().indexOf(".") > 0
							&& tmp.toString().indexOf(",") > 0) {
						retorno = new Double(tmp.toString()
								.replaceAll("[.]", "").replaceAll(",", "."));
					} else {
						retorno = new Double(tmp.toString().replaceAll(",", "."));
					}
				} catch (Exception e) {
				}
			}
		}
		return retorno;
	}

	/**
	 * The number passes through float before StringUtil.extenso, so values with many digits lose
	 * precision.
	 */
	private Object extenso() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();
			if (tmp instanceof Number) {
				return StringUtil.extenso(((Number) tmp).floatValue());
			} else if (tmp != null && StringUtil.validaNumero(tmp.toString())) {
				return StringUtil.extenso(Float.parseFloat(StringUtil
						.strDecimal(tmp.toString())));
			}
		}
		return "";
	}

	/**
	 * The first argument must be a Number or numeric text, and the second is a mask whose commas
	 * become dots. A mask that fails StringUtil.validaMascaraNumero falls back to a default
	 * DecimalFormat. A non-numeric first argument causes the mask argument to be skipped without
	 * being evaluated.
	 */
	private Object numero() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Object tmp = executar();

			if ((tmp != null)
					&& ((tmp instanceof Number) || StringUtil.validaNumero(tmp.toString()))) {
				String masc = (String) executar();
				BigDecimal valor = ((tmp instanceof Number)) ? new BigDecimal(
						((Number) tmp).toString()) : new BigDecimal(
						StringUtil.strDecimal(tmp.toString()));
				masc = StringUtil.trocarCaractere(masc, ',', '.');
				return StringUtil.validaMascaraNumero(masc) ? new DecimalFormat(
						masc).format(valor) : new DecimalFormat()
						.format(valor);
			} else {
				consumirTokens(17);
			}
		}
		return "";
	}

	/**
	 * The first argument is a date, and a null or unreadable one means now. The second is the
	 * number of days to add, which may be negative. Without an opening parenthesis the epoch
	 * Date(0) is returned.
	 */
	private Object somaData() {
		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {
			Calendar calendario = Calendar.getInstance();
            Date data = ExpUtil.valorData(executar());

			calendario.setTime((data == null) ? new Date() : data);
			calendario.add(Calendar.DATE, ExpUtil.valorInt(executar()));

			return calendario.getTime();
		}
		return new Date(0L);
	}

	/**
	 * Skips tokens until tokenDelim appears at parenthesis depth zero, so a delimiter inside a
	 * nested call is not taken as the end. The delimiter itself is consumed. The loop also stops
	 * at the end of input or on a parser error.
	 */
	private void consumirTokens(int tokenDelim) {
		Token tk;
		int abre = 0;
		for (tk = sin.getProxToken(); (tk.id != Token.NULO) && !tk.erro; tk = sin.getProxToken()) {
			if (tk.id == Token.ABRE) {
				abre++;
			} else if (tk.id == Token.FECHA) {
				abre--;
			} else if (tk.id == tokenDelim && abre == 0) {
				break;
			}
		}
	}

	/**
	 * Any String operand turns + into concatenation, so "A" and 1 give "A1". Two Numbers are added
	 * as BigDecimal built from their text, which keeps decimals exact. A null operand yields the
	 * other operand, and any other type pairing gives null.
	 */
	public Object soma(Object a, Object b) {
		if ((a != null) && (b != null)) {
			if ((a instanceof String) || (b instanceof String)) {
				return a.toString() + b.toString();
			}
			if ((a instanceof Number) && (b instanceof Number)) {
				return new BigDecimal(((Number) a).toString()).add(new BigDecimal(
						((Number) b).toString()));
			}
		} else {
			return (a == null) ? b : a;
		}
		return null;
	}

	public Object subtrai(Object a, Object b) {
		// operacao de subtracao entre a e b, conforme suas classes
		if ((a instanceof Number) && (b instanceof Number)) {
			return new BigDecimal(((Number) a).toString()).subtract(new BigDecimal(
					((Number) b).toString()));
		} else {
			return null;
		}
	}

	public Object multiplica(Object a, Object b) {
		// operacao de multiplicacao entre a e b, conforme suas classes
		if ((a instanceof Number) && (b instanceof Number)) {
			return new BigDecimal(((Number) a).toString()).multiply(new BigDecimal(
					((Number) b).toString()));
		} else {
			return null;
		}
	}

	/**
	 * A divisor that is zero as a float gives null. The quotient keeps 30 decimal places rounded
	 * away from zero, so 1/3 ends in ...334.
	 */
	public Object divide(Object a, Object b) {
		// operacao de divisao entre a e b, conforme suas classes
		if ((a instanceof Number) && (b instanceof Number)
				&& (((Number) b).floatValue() != 0f)) {
			return new BigDecimal(((Number) a).toString()).divide(new BigDecimal(
					((Number) b).toString()), 30, RoundingMode.UP);
		} else {
			return null;
		}
	}

	/**
	 * The power is computed in double and narrowed to Float, so results keep about seven
	 * significant digits and values beyond float range become infinity.
	 */
	public Object eleva(Object a, Object b) {
		// a elevado a b, conforme suas classes
		if ((a instanceof Number) && (b instanceof Number)) {
			return new Float(Math.pow(((Number) a).doubleValue(),
					((Number) b).doubleValue()));
		} else {
			return null;
		}
	}

	/**
	 * The result is the square root of tmp alone, but a must also be a Number or null is returned.
	 */
	public Object raiz(Object a, Object tmp) {
		// raiz quadrada de tmp
		if ((a instanceof Number) && (tmp instanceof Number)) {
			return new Double(Math.sqrt(Double.parseDouble(tmp.toString())));
		} else {
			return null;
		}

	}

	/**
	 * Each <...> segment is removed from a's text only, so "<html>5</html>" compares as "5". When
	 * either operand is a String, two valid date texts compare as dates and anything else compares
	 * as text ignoring case. Two Numbers compare as floats. Two nulls are equal, and a single null
	 * gives false.
	 */
	public boolean compara(Object a, Object b, int opRel) {
		// realiza a comparacao entre a e b
		if ((a != null) && (b != null)) {
			String strA = a.toString(), strB = b.toString();
			while ((strA.contains("<") && strA.contains(">"))
					&& (strA.indexOf("<") < strA.indexOf(">"))) {
				strA = strA.replace(strA.substring(strA.indexOf("<"),
						strA.indexOf(">") + 1), "");
				strA = strA.trim();
			}
			// Case 18 tests less-than, 20 less-or-equal, 19 greater, 21 greater-or-equal, 23
			// not-equal and 22 equal, each checking date, then text, then number.
			switch (opRel) {
				case 18:
					if ((a instanceof String) || (b instanceof String)) {
						if ((StringUtil.verificaDataValida(strA))
								&& (StringUtil.verificaDataValida(strB))) {
							return (StringUtil.getDataDeString(strA).compareTo(
									StringUtil.getDataDeString(strB)) < 0);
						} else {
							return (strA.compareToIgnoreCase(strB) < 0);
						}
					} else if ((a instanceof Number) && (b instanceof Number)) {
						return (((Number) a).floatValue() < ((Number) b)
								.floatValue());
					}
					break;
				case 20:
					if ((a instanceof String) || (b instanceof String)) {
						if ((StringUtil.verificaDataValida(strA))
								&& (StringUtil.verificaDataValida(strB))) {
							return (StringUtil.getDataDeString(strA).compareTo(
									StringUtil.getDataDeString(strB)) <= 0);
						} else {
							return (strA.compareToIgnoreCase(strB) <= 0);
						}
					} else if ((a instanceof Number) && (b instanceof Number)) {
						return (((Number) a).floatValue() <= ((Number) b)
								.floatValue());
					}
					break;
				case 19:
					if ((a instanceof String) || (b instanceof String)) {
						if ((StringUtil.verificaDataValida(strA))
								&& (StringUtil.verificaDataValida(strB))) {
							return (StringUtil.getDataDeString(strA).compareTo(
									StringUtil.getDataDeString(strB)) > 0);
						} else {
							return (strA.compareToIgnoreCase(strB) > 0);
						}
					} else if ((a instanceof Number) && (b instanceof Number)) {
						return (((Number) a).floatValue() > ((Number) b)
								.floatValue());
					}
				case 21:
					if ((a instanceof String) || (b instanceof String)) {
						if ((StringUtil.verificaDataValida(strA))
								&& (StringUtil.verificaDataValida(strB))) {
							return (StringUtil.getDataDeString(strA).compareTo(
									StringUtil.getDataDeString(strB)) >= 0);
						} else {
							return (strA.compareToIgnoreCase(strB) >= 0);
						}
					} else if ((a instanceof Number) && (b instanceof Number)) {
						return (((Number) a).floatValue() >= ((Number) b)
								.floatValue());
					}
					break;
				case 23:
					if ((a instanceof String) || (b instanceof String)) {
						if ((StringUtil.verificaDataValida(strA))
								&& (StringUtil.verificaDataValida(strB))) {
							return (StringUtil.getDataDeString(strA).compareTo(
									StringUtil.getDataDeString(strB)) != 0);
						} else {
							return !strA.equalsIgnoreCase(strB);
						}
					} else if ((a instanceof Number) && (b instanceof Number)) {
						return (((Number) a).floatValue() != ((Number) b)
								.floatValue());
					}
				case 22:
					if ((a instanceof String) || (b instanceof String)) {
						if ((StringUtil.verificaDataValida(strA))
								&& (StringUtil.verificaDataValida(strB))) {
							return (StringUtil.getDataDeString(strA)
									.compareTo(StringUtil.getDataDeString(strB)) == 0);
						} else {
							return strA.equalsIgnoreCase(strB);
						}
					} else if ((a instanceof Number) && (b instanceof Number)) {
						return (((Number) a).floatValue() == ((Number) b)
								.floatValue());
					}
					break;
								}
		} else if ((a == null) && (b == null)) {
			return true;
		}
		return false;
	}

	/**
	 * Numbers are truncated toward zero, so 3.9 gives 3; numeric text goes through float first.
	 * Any other value gives 0.
	 */
	private long valorLong(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		} else if (o instanceof String && StringUtil.validaNumero(o.toString())) {
			return (new Float(StringUtil.strDecimal(o.toString())))
					.longValue();
		} else {
			return 0L;
		}
	}

	/**
	 * A Date is returned as is. Other values are parsed from their text by
	 * StringUtil.getValorString and accepted only if that yields a Date. Errors are reported and
	 * give null.
	 */
	private Date valorData(Object o) {
		try {
			if (o instanceof Date) {
				return (Date) o;
			} else if (o == null) {
				return null;
			} else {
				Object tmp = StringUtil.getValorString(o.toString());
				if (tmp instanceof Date) {
					return (Date) tmp;
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"Execucao: 666");
		}
		return null;
	}

	/**
	 * Retorna verdadeiro se o campo informado e um Campo cujo valor nao foi alterado.
	 */
	private Object validarNormal() {
		// The field name is read as a raw token, not an evaluated expression, and one more token
		// is consumed after it. The result is true only when that field exists and its owner is a
		// Campo whose value is unchanged.
		Token tk = sin.getProxToken();
		Boolean retorno = new Boolean(false);
		if (tk.id == Token.ABRE) {

			tk = sin.getProxToken();
			if (tk != null) {
				if (tab.getCampoDigitacao(tk.lexema) != null) {
					CampoDigitacao c = tab.getCampoDigitacao(tk.lexema);

					retorno = (c.getDono() instanceof Campo) ? new Boolean(!((Campo) c.getDono()).valorAlterado()) : false;

				}
			}
			tk = sin.getProxToken();
		}
		return retorno;
	}

	/**
	 * Returns the zero-based position of the second argument in the first, ignoring case, so
	 * "Abacate" and "CAT" give 3; a missing match gives -1. Null text skips the search argument.
	 */
	private Object contem() {

		Token tk = sin.getProxToken();
		if (tk.id == Token.ABRE) {

			Object tmp = executar();
			if (tmp == null) {
				consumirTokens(17);
			} else {
				String buscar = (String) executar();
				if (tmp != null && buscar != null) {

					return new Integer(tmp.toString().toLowerCase().indexOf(
							buscar.toLowerCase()));

				}
			}

		}
		return new Integer(-1);
	}
}
